package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the layout ProfileReader expects: count byte, current index (-1 when none; only when the
 * count is above 0), then each record in list order.
 */
final class ProfileWriter implements Storable
{
    @Override
    public final void write(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeByte(GameApp.getProfileArray().length);
        if (GameApp.getProfileArray().length > 0) {
            dataOutputStream.writeByte(GameApp.getCurrentIndex());
        }
        for (int i = 0; i < GameApp.getProfileArray().length; ++i) {
            GameApp.getProfileArray()[i].write(dataOutputStream);
        }
    }
    
    @Override
    public final void read(final DataInputStream dataInputStream) {
    }
}
