/*
 * Runs on its own thread: it preloads sounds, loads all resources, then passes the target screen
 * to the owner's loading listener. Any Throwable sends the game to screen 4 instead.
 */
package unnamed;

import screens.GameMIDlet;

class LoaderThread extends Thread {
    private final DotsLoadingScreen target;
    private final DotsLoadingScreen owner;

    LoaderThread(DotsLoadingScreen owner, DotsLoadingScreen target) {
        this.owner = owner;
        this.target = target;
    }

    public final void run() {
        try {
            SoundPlayer.preload();
            DateUtil.trim();
            // Runs on this worker thread, not the UI thread.
            DotsLoadingScreen.getListener(owner).perform(target);
        } catch (Throwable t) {
            GameMIDlet.setScreen(4);
        }
    }
}
