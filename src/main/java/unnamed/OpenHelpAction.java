/*
 * Stops sound and switches off the key map, then caches the screen GameApp.showScreen builds from
 * the store code. It ends the loading animation and moves to screen 20.
 */
package unnamed;

import screens.GameMIDlet;

public class OpenHelpAction implements Action {

    private final GameMIDlet midlet;

    public OpenHelpAction(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void perform(DotsLoadingScreen loading) {
    	SoundPlayer.stop();
    	GameMIDlet.fillKeyMap(false);
        GameMIDlet.setCachedScreen(midlet, GameApp.showScreen( GameMIDlet.getStoreCode(), "APP_ID",
        		4, 114));
        loading.setAnimating(false);
        DateUtil.setScreen(20);
    }
}
