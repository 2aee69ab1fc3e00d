package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Envia requisições HTTP POST ao servidor, cada uma em sua própria thread. O progresso, a resposta
 * e as falhas chegam ao RequestListener com o id da requisição: onEvent com as etapas 0 a 7 (3, 5 e 6
 * levam um Integer), onBytes com o corpo da resposta e onChange com a etapa e a exceção.
 */
public final class Network implements Runnable
{
    // requisições em andamento, por id
    private static final Hashtable pending = new Hashtable();
    private static int lastId = -1;

    private final int id;
    private final String url;
    private final byte[] body;
    private final RequestListener listener;
    private HttpConnection connection;

    private Network(final int id, final String url, final byte[] body, final RequestListener listener) {
        this.id = id;
        this.url = url;
        this.body = body;
        this.listener = listener;
    }

    /**
     * Returns at once with the request id; the exchange runs on its own thread. The last argument
     * is always false in the callers and is not used.
     */
    public static final int post(final String url, final byte[] body, final RequestListener listener, final boolean flag) {
        final Network request;
        synchronized (pending) {
            request = new Network(++lastId, url, body, listener);
            pending.put(new Integer(request.id), request);
        }
        new Thread(request).start();
        return request.id;
    }

    /**
     * No callback follows for a cancelled request.
     */
    public static final void cancel(final int id) {
        final Network request = (Network) pending.remove(new Integer(id));
        if (request != null) {
            request.close();
        }
    }

    public final void run() {
        int stage = 0;
        try {
            report(0, null);
            connection = (HttpConnection) Connector.open(url);
            stage = 1;
            report(1, null);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            stage = 2;
            report(2, null);
            final OutputStream output = connection.openOutputStream();
            output.write(body);
            output.close();
            stage = 3;
            final int code = connection.getResponseCode();
            report(3, new Integer(code));
            if (code != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            stage = 4;
            report(4, null);
            final InputStream input = connection.openInputStream();
            stage = 5;
            report(5, new Integer((int) connection.getLength()));
            stage = 6;
            final ByteArrayOutputStream reply = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
                report(6, new Integer(reply.size()));
            }
            input.close();
            close();
            report(7, null);
            if (pending.remove(new Integer(id)) != null) {
                listener.onBytes(id, reply.toByteArray());
            }
        }
        catch (Exception e) {
            close();
            if (pending.remove(new Integer(id)) != null) {
                listener.onChange(id, stage, e);
            }
        }
    }

    // Progress goes out only while the request is still pending.
    private final void report(final int stage, final Object payload) {
        if (pending.containsKey(new Integer(id))) {
            listener.onEvent(id, stage, payload);
        }
    }

    private final void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        }
        catch (IOException e) {}
    }
}
