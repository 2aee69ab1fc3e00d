/*
 * Fills GameApp's profile list from a record stream: a count byte, then a current-index byte when
 * the count is above 0, then that many records. write does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

final class ProfileReader implements Storable
{
    @Override
    public final void write(final DataOutputStream dataOutputStream) {
    }
    
    @Override
    public final void read(final DataInputStream dataInputStream) {
        try {
            final byte count = dataInputStream.readByte();
            // The array is installed before any record is read, so a failure midway leaves null
            // slots that ensureLoaded later drops.
            GameApp.setProfiles(new CustomerRecord[count]);
            if (count > 0) {
                final byte currentIndex = dataInputStream.readByte();
                for (byte b = 0; b < GameApp.getProfileArray().length; ++b) {
                    GameApp.getProfileArray()[b] = new CustomerRecord();
                    GameApp.getProfileArray()[b].read(dataInputStream);
                }
                // A negative index keeps the current profile as it was.
                if (currentIndex >= 0) {
                    GameApp.setCurrentProfile(GameApp.getProfileArray()[currentIndex]);
                }
            }
        }
        catch (Throwable thrown) {
            // Errors reach ensureLoaded's catch unchanged.
            throw sneakyThrow(thrown);
        }
    }
    
    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
