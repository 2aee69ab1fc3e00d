/*
 * Stops sound and switches off the key map, then caches the screen GameApp.show builds from the
 * language code. It ends the loading animation and moves to screen 20.
 */
package unnamed;

import screens.GameMIDlet;

public class OpenMenuAction implements Action {

    private final GameMIDlet midlet;

    public OpenMenuAction(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void perform(DotsLoadingScreen loading) {
    	SoundPlayer.stop();
    	GameMIDlet.fillKeyMap(false);
        GameMIDlet.setCachedScreen(midlet, GameApp.show(GameMIDlet.getLanguageCode(), "APP_ID", 4));
        loading.setAnimating(false);
        DateUtil.setScreen(20);
    }
}
