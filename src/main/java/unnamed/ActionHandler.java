/*
 * Handles presses of a TransferProgressForm's cancel button: on event type 7 it picks an action by
 * the button's current caption, which setTitle sets, and swallows any exception the action throws,
 * so the event is still consumed.
 */
package unnamed;

class ActionHandler implements Listener {
    private final TransferProgressForm screen;

    ActionHandler(TransferProgressForm screen) {
        this.screen = screen;
    }

    public void handleEvent(Event event) {
        System.out.println(event);
        switch (event.type) {
            case 7:
                try {

                    // Caption string 2 activates the current screen's selection, which needs that
                    // screen to be a MenuScreen; caption 7 closes the app's view, and any other
                    // caption sends key 0xff0002.
                    if (screen.cancelButton.getText().equals(GameApp.getString(2))) {
                        System.out.println("A");
                        ((MenuScreen) GameApp.getDisplay().getCurrentScreen()).activateSelected();
                    } else if (screen.cancelButton.getText().equals(GameApp.getString(7))) {
                        System.out.println("B");
                        GameApp.closeAndReturn();
                    } else {
                        System.out.println("C");
                        GameApp.getDisplay().pressKey(0xff0002);
                    }
                } catch (Exception e) {
                }
                // The screens registered on the button see no second "back".
                event.consume();
                break;
        }
    }
}
