/*
 * Loads the game's twelve MIDI sounds, named /0.mid to /11.mid, then the scroll panel images and
 * gallery sprites. Only after all of these are loaded does it end the loading animation and move
 * to screen 0.
 */
package unnamed;

import screens.GameMIDlet;

public class SoundLoadAction implements Action {

    private final GameMIDlet midlet;

    public SoundLoadAction(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void perform(DotsLoadingScreen loading) {
        // sons do jogo
        final byte TOTAL_SONGS = 12;
        String[] sounds = new String[TOTAL_SONGS];
        for (byte i = 0; i < sounds.length; ++i) {
        	sounds[i] = "/" + i + ".mid";
        }
        SoundPlayer.loadSounds("N", 1, sounds);

        ScrollPanel.loadImages();
        GirlGalleryScreen.loadSprites();

        loading.setAnimating(false);
        DateUtil.setScreen(0);
    }
}
