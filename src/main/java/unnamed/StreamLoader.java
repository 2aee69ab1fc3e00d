package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

/**
 * Lê todos os bytes restantes de um stream, sem prefixo de tamanho: o conteúdo após a tag -121 de
 * uma resposta do servidor, ou um arquivo inteiro de recurso.
 */
public final class StreamLoader
{
    private byte[] data;

    /**
     * Reads until the end of the stream. No checked exception is declared, so an IOException is
     * rethrown unchanged through sneakyThrow.
     */
    public final void read(final DataInputStream input) {
        try {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            data = output.toByteArray();
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final byte[] getData() {
        return data;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
