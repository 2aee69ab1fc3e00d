/*
 * A plain stand-in for the game's server, so the game's online requests can run locally. It is not
 * the real server: it answers the seven URLs the game posts to, in the format GameApp.parseSave and
 * each handler read, keeping customers and ranking rows in memory only. News channels and pages
 * come from stubs/news.txt, read again on every request.
 *
 * Run from the project root:  java stubs/GameServer.java [port] [news file]   (Java 11+, default
 * port 8080). It listens on 127.0.0.1 and is reached as an HTTP proxy: start the game's JVM with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080. Requests are routed by path; the host is ignored.
 * The profile requests are https: port + 1 is their proxy (-Dhttps.proxyHost/-Dhttps.proxyPort), with a
 * self-signed certificate for service.example in target/stand-in.p12 (made with keytool when missing)
 * that the game's JVM trusts through -Djavax.net.ssl.trustStore.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class GameServer {

    static final byte[] HEADER = { -119, 78, 65, 78, 79, 13, 10, 26, 10 };
    // Time given to confirm an e-mail address.
    static final long CONFIRM_TIME = 7L * 24 * 3600 * 1000;
    static final int TOP = 10;
    static final String KEYSTORE = "target/stand-in.p12", KEYSTORE_PASSWORD = "stand-in";

    static class Customer {
        int id;
        String name = "", email = "", password = "", phone = "", city = "", postalCode = "";
        long birth = -1, serverTime, deadline;
        char gender = 'n';
    }

    // What the common request prefix (GameApp.writeSaveData) carries.
    static class Request {
        int profileId = -1;
        String clientId = "";
        long lastNewsUpdate;
        int[] savedIds = new int[0];
        byte[] payload = new byte[0];
    }

    static Path newsFile;
    static final Map<Integer, Customer> customers = new HashMap<>();
    static int nextId = 1;
    // ranking id -> (profile id -> value)
    static final Map<Integer, Map<Integer, Long>> rankings = new HashMap<>();
    // client id -> last ranking id it sent
    static final Map<String, Integer> lastRanking = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        newsFile = Paths.get(args.length > 1 ? args[1] : "stubs/news.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        startTunnels(port);
        System.out.println("GameServer stand-in on 127.0.0.1:" + port + " (https proxy " + (port + 1) + "), news from " + newsFile);
    }

    // The https proxy: each CONNECT is answered 200, then TLS as service.example carries its requests to the plain port.
    static void startTunnels(int port) throws Exception {
        if (!Files.exists(Paths.get(KEYSTORE))) {
            Files.createDirectories(Paths.get(KEYSTORE).getParent());
            new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                    "-keystore", KEYSTORE, "-storetype", "PKCS12", "-storepass", KEYSTORE_PASSWORD, "-alias", "service.example",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=service.example", "-ext", "SAN=dns:service.example")
                    .inheritIO().start().waitFor();
        }
        System.setProperty("javax.net.ssl.keyStore", KEYSTORE);
        System.setProperty("javax.net.ssl.keyStorePassword", KEYSTORE_PASSWORD);
        ServerSocket proxy = new ServerSocket(port + 1, 0, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, port)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    static void tunnel(Socket client, int port) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1; ) head.append((char) c);
            if (!head.toString().startsWith("CONNECT ")) {
                client.close();
                return;
            }
            System.out.println(head.substring(0, head.indexOf("\r")) + " -> TLS");
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Socket tls = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(client, null, true);
            Socket plain = new Socket("127.0.0.1", port);
            new Thread(() -> pipe(tls, plain)).start();
            pipe(plain, tls);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException closed) {
        }
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        try {
            Request request = parseRequest(exchange.getRequestBody().readAllBytes());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(HEADER);
            if (path.endsWith("/news_feeds/refresh")) {
                reply(out, 0, request);
                writeNews(out, request.lastNewsUpdate);
            } else if (path.endsWith("/ranking_entries/submit")) {
                submitRanking(out, request);
            } else if (path.endsWith("/customers/add") || path.endsWith("/customers/refresh")) {
                saveCustomer(out, request, path.endsWith("/refresh"));
            } else if (path.endsWith("/customers/revalidate")) {
                revalidate(out, request);
            } else if (path.endsWith("/customers/remember_password")) {
                rememberPassword(out, request);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            reply = bytes.toByteArray();
            System.out.println(path + " <- " + reply.length + " bytes");
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(reply);
        }
    }

    static Request parseRequest(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        Request request = new Request();
        in.readFully(new byte[HEADER.length]);
        while (true) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 0x80: case 0x81: case 0x83:
                    String text = in.readUTF();
                    if (tag == 0x81) request.clientId = text;
                    break;
                case 0x82: in.readByte(); break;
                case 0x85: request.profileId = in.readInt(); break;
                case 0x8A: in.readLong(); break;
                case 0x88:
                    in.readByte();
                    in.readUTF();
                    for (int sub; (sub = in.readByte()) != 0x0B; ) {
                        if (sub == 0) request.lastNewsUpdate = in.readLong();
                        else if (sub == 1) in.readUTF();
                    }
                    break;
                case 0x8B:
                    request.savedIds = new int[in.readUnsignedByte()];
                    for (int i = 0; i < request.savedIds.length; ++i) request.savedIds[i] = in.readInt();
                    break;
                case 0x87:
                    request.payload = in.readAllBytes();
                    return request;
                default:
                    throw new IOException("unknown request tag " + tag);
            }
        }
    }

    // Status, then the server times of the client's saved profiles that are known here.
    static void reply(DataOutputStream out, int status, Request request) throws IOException {
        out.writeByte(0x84);
        out.writeShort(status);
        List<Customer> known = new ArrayList<>();
        for (int id : request.savedIds) if (customers.containsKey(id)) known.add(customers.get(id));
        if (!known.isEmpty()) {
            out.writeByte(0x8B);
            out.writeByte(known.size());
            for (Customer c : known) {
                out.writeInt(c.id);
                out.writeLong(c.serverTime);
            }
        }
    }

    // news.txt: "channel|id|active|name|note" and "page|channel|yyyy-MM-dd HH:mm|title|body|link".
    static void writeNews(DataOutputStream out, long lastUpdate) throws Exception {
        List<String[]> channels = new ArrayList<>(), pages = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (String line : Files.readAllLines(newsFile, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("channel")) channels.add(f);
            else if (f[0].equals("page") && format.parse(f[2]).getTime() > lastUpdate) pages.add(f);
        }
        // Newest first, as the client keeps them.
        pages.sort((a, b) -> b[2].compareTo(a[2]));
        out.writeByte(0x88);
        out.writeByte(0x0F);
        out.writeShort(channels.size());
        for (String[] f : channels) {
            out.writeByte(0x04); out.writeUTF(f[3]);
            out.writeByte(0x0D); out.writeInt(Integer.parseInt(f[1]));
            out.writeByte(0x0E); out.writeBoolean(Boolean.parseBoolean(f[2]));
            out.writeByte(0x11); out.writeUTF(f[4]);
            out.writeByte(0x10);
        }
        out.writeByte(0x08);
        out.writeByte(Math.min(pages.size(), 127));
        for (String[] f : pages.subList(0, Math.min(pages.size(), 127))) {
            out.writeByte(0x03); out.writeLong(format.parse(f[2]).getTime());
            out.writeByte(0x05); out.writeUTF(f[3]);
            out.writeByte(0x06); out.writeUTF(f[4].replace("\\n", "\n"));
            out.writeByte(0x07); out.writeUTF(f[5]);
            out.writeByte(0x0D); out.writeInt(Integer.parseInt(f[1]));
            out.writeByte(0x0A);
        }
        out.writeByte(0x0B);
    }

    /*
     * Payload: 00 short n; when the box is ticked, 01 byte ±rankingId, n x (int id, long value,
     * long lastSeen), then maybe 02 short k, k x int id. A negative id means lower values rank
     * better. The client clears its rows once answered, so the boards it adds up (GameMIDlet.indexOf
     * type 2: 0 and 3) and board 2 (one row of 1 per million won) add what is sent; board 1 keeps
     * each profile's best value. Without a ranking id, the client's last one is answered.
     */
    static void submitRanking(DataOutputStream out, Request request) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request.payload));
        in.readByte();
        int n = in.readShort();
        int ranking = lastRanking.getOrDefault(request.clientId, 0);
        boolean lowerBetter = ranking < 0;
        List<Integer> mine = new ArrayList<>();
        mine.add(request.profileId);
        for (int id : request.savedIds) mine.add(id);
        if (in.available() > 0 && in.readByte() == 1) {
            ranking = in.readByte();
            lowerBetter = ranking < 0;
            lastRanking.put(request.clientId, ranking);
            Map<Integer, Long> rows = rankings.computeIfAbsent(Math.abs(ranking), k -> new HashMap<>());
            for (int i = 0; i < n; ++i) {
                int id = in.readInt();
                long value = in.readLong();
                in.readLong();
                mine.add(id);
                Long old = rows.get(id);
                if (Math.abs(ranking) != 1) rows.put(id, old == null ? value : old + value);
                else if (old == null || (lowerBetter ? value < old : value > old)) rows.put(id, value);
            }
        }
        Map<Integer, Long> rows = rankings.getOrDefault(Math.abs(ranking), new HashMap<>());
        List<Integer> order = new ArrayList<>(rows.keySet());
        final boolean lower = lowerBetter;
        order.sort((a, b) -> lower ? Long.compare(rows.get(a), rows.get(b)) : Long.compare(rows.get(b), rows.get(a)));
        reply(out, 0, request);
        out.writeByte(0x87);
        out.writeByte(0);
        int top = Math.min(order.size(), TOP);
        out.writeShort(top);
        for (int i = 0; i < top; ++i) writeRow(out, order.get(i), rows);
        List<Integer> others = new ArrayList<>();
        for (int i = top; i < order.size(); ++i) if (mine.contains(order.get(i))) others.add(i);
        out.writeByte(2);
        out.writeShort(others.size());
        for (int i : others) {
            writeRow(out, order.get(i), rows);
            out.writeInt(i + 1);
        }
        out.writeByte(3);
    }

    static void writeRow(DataOutputStream out, int id, Map<Integer, Long> rows) throws IOException {
        out.writeInt(id);
        out.writeLong(rows.get(id));
        out.writeUTF(customers.containsKey(id) ? customers.get(id).name : "----");
    }

    /*
     * customers/add and customers/refresh: tagged fields up to 08 (CustomerForm). A name or e-mail
     * used by another customer gives status 1 or 15. refresh keeps the id it was sent; a refresh
     * without an id logs in by name and password (status -2 when they do not match).
     */
    static void saveCustomer(DataOutputStream out, Request request, boolean refresh) throws IOException {
        Customer sent = readCustomer(request.payload);
        if (refresh && sent.id < 0) {
            for (Customer c : customers.values()) {
                if (c.name.equalsIgnoreCase(sent.name) && c.password.equals(sent.password)) {
                    reply(out, 0, request);
                    writeCustomer(out, c, true);
                    return;
                }
            }
            reply(out, -2, request);
            return;
        }
        for (Customer c : customers.values()) {
            if (c.id != sent.id && c.name.equalsIgnoreCase(sent.name)) {
                reply(out, 1, request);
                return;
            }
            if (c.id != sent.id && c.email.equalsIgnoreCase(sent.email)) {
                reply(out, 15, request);
                return;
            }
        }
        Customer old = refresh ? customers.get(sent.id) : null;
        if (!refresh) sent.id = nextId++;
        nextId = Math.max(nextId, sent.id + 1);
        sent.deadline = (old != null && old.email.equalsIgnoreCase(sent.email)) ? old.deadline : System.currentTimeMillis() + CONFIRM_TIME;
        sent.serverTime = System.currentTimeMillis();
        customers.put(sent.id, sent);
        reply(out, 0, request);
        writeCustomer(out, sent, false);
    }

    static Customer readCustomer(byte[] payload) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        Customer c = new Customer();
        c.id = -1;
        for (int tag; (tag = in.readByte()) != 8; ) {
            switch (tag) {
                case 0: c.name = in.readUTF(); break;
                case 1: c.phone = in.readUTF(); break;
                case 2: c.city = in.readUTF(); break;
                case 3: c.postalCode = in.readUTF(); break;
                case 4: c.email = in.readUTF(); break;
                case 6: c.password = in.readUTF(); break;
                case 9: c.gender = in.readChar(); break;
                case 10: c.birth = in.readLong(); break;
                case 11: c.id = in.readInt(); break;
                case 12: in.readLong(); break;
            }
        }
        return c;
    }

    // The customer block CustomerRecord.load reads: 5 = blocked, 7 = e-mail confirmation deadline.
    static void writeCustomer(DataOutputStream out, Customer c, boolean withPassword) throws IOException {
        out.writeByte(0x87);
        out.writeByte(11); out.writeInt(c.id);
        out.writeByte(0); out.writeUTF(c.name);
        out.writeByte(4); out.writeUTF(c.email);
        out.writeByte(1); out.writeUTF(c.phone);
        out.writeByte(2); out.writeUTF(c.city);
        out.writeByte(3); out.writeUTF(c.postalCode);
        out.writeByte(10); out.writeLong(c.birth);
        out.writeByte(9); out.writeChar(c.gender);
        out.writeByte(12); out.writeLong(c.serverTime);
        out.writeByte(5); out.writeBoolean(false);
        out.writeByte(7); out.writeLong(c.deadline);
        if (withPassword) {
            out.writeByte(6); out.writeUTF(c.password);
        }
        out.writeByte(8);
    }

    // Payload 0B int id: a new confirmation deadline.
    static void revalidate(DataOutputStream out, Request request) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request.payload));
        in.readByte();
        Customer c = customers.get(in.readInt());
        if (c == null) {
            reply(out, -1, request);
            return;
        }
        c.deadline = System.currentTimeMillis() + CONFIRM_TIME;
        reply(out, 0, request);
        writeCustomer(out, c, false);
    }

    // Payload 00 UTF name: answers 04 UTF e-mail 08, or status 1 for an unknown name.
    static void rememberPassword(DataOutputStream out, Request request) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request.payload));
        in.readByte();
        String name = in.readUTF();
        for (Customer c : customers.values()) {
            if (c.name.equalsIgnoreCase(name)) {
                System.out.println("password reminder for " + c.name + " sent to " + c.email);
                reply(out, 0, request);
                out.writeByte(0x87);
                out.writeByte(4);
                out.writeUTF(c.email);
                out.writeByte(8);
                return;
            }
        }
        reply(out, 1, request);
    }
}
