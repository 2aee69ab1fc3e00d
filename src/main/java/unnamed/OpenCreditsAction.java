/*
 * Switches off the key map and caches, for this midlet, the screen GameApp.showScreen builds from
 * the platform code. It then stops the loading animation and moves to screen 21.
 */
package unnamed;

import screens.GameMIDlet;

public class OpenCreditsAction implements Action {

    private final GameMIDlet midlet;

    public OpenCreditsAction(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void perform(DotsLoadingScreen loading) {
    	GameMIDlet.fillKeyMap(false);
        GameMIDlet.setCachedScreen(midlet, GameApp.showScreen(GameMIDlet.getPlatformCode(), "APP_ID",
        		26, 102));
        loading.setAnimating(false);
        DateUtil.setScreen(21);
    }
}
