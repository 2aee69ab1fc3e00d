/*
 * Serialises the game save into a byte array and posts it with Network.post, passing the target
 * midlet along. If writing or sending fails, it stops the loading animation and switches to screen
 * 4.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import screens.GameMIDlet;

public class NewsRefreshAction implements Action {

    private final GameMIDlet midlet;
    private final GameMIDlet owner;

    public NewsRefreshAction(GameMIDlet owner, GameMIDlet target) {
        this.owner = owner;
        this.midlet = target;
    }

    public final void perform(DotsLoadingScreen loading) {
        try {
            ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(outputBytes);
            GameApp.writeSave(output);
            // Flush pushes any buffered data into outputBytes before its bytes are taken.
            output.flush();
            Network.post("http://news.example/news_feeds/refresh", outputBytes.toByteArray(), midlet, false);
        } catch (Exception e) {
            loading.setAnimating(false);
            DateUtil.setScreen(4);
        }
    }
}
