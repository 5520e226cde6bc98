package server;

/*
 * A stand-in for the game's web server (not part of the game, not the real server): a small HTTP
 * server on loopback that answers the requests the game sends to its "*.example" URLs, in the
 * formats the game's parsers read (GameCanvas.2 to .9, HttpFetcher, BillingThread, LoaderThread).
 * The game reaches it as an HTTP proxy (java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT ...),
 * so requests come with absolute URIs; it routes on the last path segment whatever the host.
 * The https addresses (auth.php and menu.php, which carry the login and password) reach it as an
 * HTTPS proxy on PORT+1 (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT+1): each CONNECT is
 * joined to a TLS side of this server, whose key and certificate for www.arcade.example the JDK's
 * keytool makes at start in a new key store (the game trusts it with -Djavax.net.ssl.trustStore).
 *
 *   auth.php?lg=L&pw=P&rg=1|0...   accounts kept in memory. rg=1 (register): "nouser" when the name
 *                                  was free (the account is made), "userok" when taken. rg=0 (log in):
 *                                  "authok", "nouser" (no such name) or "badpass". Raw ASCII.
 *   menu.php?...&m=M&a=A           a=0/3/6 (or no a): a menu list, UTF-16BE "Header;row;...;#;",
 *                                  rows "Text|a|m"; m=1 (logged in) or 97 (guest) is the root,
 *                                  m=-1 goes back to the root, "Exit|-1|-1" leaves online mode.
 *                                  a=7: UTF-16BE "0"+text. a=5: PNG bytes. a=2: a map (ASCII
 *                                  header fields ending in ';', byte 0xFF, then the level body).
 *   menu.php POST ...&endm=...     the score report: stored, printed to stdout, empty reply.
 *   chkupd.php                     UTF-16BE "0" (no update).
 *   getnumbersdat.php?..&dn=D&lg=L the ways to register (Game.countFilledSlots reads the format), UTF-16BE
 *                                  after a BOM: an SMS entry and a WAP-billing entry whose purchase
 *                                  address is this server's purchase.php; the texts name L and D.
 *   purchase.php                   a new transaction id (ASCII digits), which the game hands to billing.
 *   empty.php                      empty reply (the keep-alive ping).
 *   wap_billing.php and any path with "billing" in it: "0" (unpaid; never a key or code).
 *   anything else: 404.
 * Menu replies come after MENU_DELAY_MS, as over a phone network (the game's list slide expects it).
 *
 * Usage: java -cp <classes> server.GameServer [port]
 * (default port 8080, and 8081 for HTTPS; it prints the game's settings; the map is the game's
 * /levels/level1.map, from the classpath).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServer implements HttpHandler {

    /** Header of a downloaded map: fields 1..21 (see GameCanvas.2, requestType 2). */
    static final String MAP_HEADER = "1;2;2;0;3;2;10;4;1,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,0,0,0;3;0;0;0;50;0;0;0;100;0;1;";

    /** How long a menu reply waits, as a phone network would. */
    static final int MENU_DELAY_MS = 400;

    /** The key store's password. */
    public static final String KEYSTORE_PASSWORD = "stand-in";

    private final HttpServer http;
    private final HttpsServer https;
    /** The HTTPS proxy: takes CONNECT and joins the connection to the TLS side. */
    private final ServerSocket tunnel;
    /** The TLS side's key and certificate (PKCS12), for a client's javax.net.ssl.trustStore. */
    public final java.io.File keystore;
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final java.util.concurrent.atomic.AtomicInteger nextTransaction = new java.util.concurrent.atomic.AtomicInteger(4710);
    /** Score reports received: "query | body". */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    /** The requests that came over plain HTTP, not TLS. */
    public final List<String> plainRequests = Collections.synchronizedList(new ArrayList<String>());

    public GameServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        java.io.File folder = java.nio.file.Files.createTempDirectory("gameserver").toFile();
        folder.deleteOnExit();
        keystore = new java.io.File(folder, "gameserver.p12");
        keystore.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", KEYSTORE_PASSWORD,
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=www.arcade.example", "-ext", "SAN=dns:www.arcade.example").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new java.io.IOException("keytool failed");
        }
        java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
        InputStream in = new java.io.FileInputStream(keystore);
        try {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this);
        tunnel = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getLoopbackAddress());
    }

    public void start() {
        http.start();
        https.start();
        Thread accept = new Thread() {
            public void run() {
                try {
                    while (true) {
                        final Socket client = tunnel.accept();
                        new Thread() {
                            public void run() {
                                connect(client);
                            }
                        }.start();
                    }
                } catch (java.io.IOException e) {
                    // closed by stop()
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (java.io.IOException e) {
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Points this JVM's HTTP and HTTPS at this server, with the settings main prints. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(getTlsPort()));
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
    }

    /** The HTTPS proxy's port (-Dhttps.proxyPort). */
    public int getTlsPort() {
        return tunnel.getLocalPort();
    }

    /** A CONNECT: its head is read and answered, then the bytes go both ways to the TLS side. */
    void connect(final Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuffer head = new StringBuffer();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    break;
                }
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                client.getOutputStream().write(ascii("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n"));
                client.close();
                return;
            }
            final Socket side = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
            client.getOutputStream().write(ascii("HTTP/1.1 200 Connection established\r\n\r\n"));
            new Thread() {
                public void run() {
                    try {
                        pump(side.getInputStream(), client.getOutputStream());
                        client.close();
                        side.close();
                    } catch (java.io.IOException e) {
                    }
                }
            }.start();
            pump(in, side.getOutputStream());
            side.shutdownOutput();
        } catch (Exception e) {
            try {
                client.close();
            } catch (java.io.IOException e2) {
            }
        }
    }

    private static void pump(InputStream from, OutputStream to) {
        byte[] buf = new byte[4096];
        try {
            int n;
            while ((n = from.read(buf)) > 0) {
                to.write(buf, 0, n);
                to.flush();
            }
        } catch (java.io.IOException e) {
            // the other side closed
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        GameServer server = new GameServer(port);
        server.start();
        System.out.println("GameServer (stand-in) ready on 127.0.0.1:" + server.getPort() + " and " + server.getTlsPort()
                + "; start the game with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.getTlsPort()
                + " -Djavax.net.ssl.trustStore=" + server.keystore + " -Djavax.net.ssl.trustStorePassword=" + KEYSTORE_PASSWORD);
    }

    public void handle(HttpExchange ex) throws java.io.IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> p = params(query);
            byte[] body = readAll(ex.getRequestBody());
            System.out.println("GameServer: " + ex.getRequestMethod() + " " + ex.getRequestURI());
            if (!(ex instanceof HttpsExchange)) {
                plainRequests.add(ex.getRequestURI().toString());
            }
            byte[] reply;
            if (name.equals("auth.php")) {
                reply = ascii(auth(p.get("lg"), p.get("pw"), "1".equals(p.get("rg"))));
            } else if (name.equals("menu.php") && (body.length > 0 || p.containsKey("endm"))) {
                String report = query + " | " + new String(body, "ISO-8859-1");
                reports.add(report);
                System.out.println("GameServer: score report: " + report);
                reply = new byte[0];
            } else if (name.equals("menu.php")) {
                // A phone network takes a while to answer: the game slides the old list out
                // (GameCanvas.advanceState, about 150 ms) before it expects the new one.
                Thread.sleep(MENU_DELAY_MS);
                reply = menu(p);
            } else if (name.equals("chkupd.php")) {
                reply = utf16("0");
            } else if (name.equals("getnumbersdat.php")) {
                String host = ex.getRequestURI().getHost() == null ? ex.getRequestHeaders().getFirst("Host")
                        : ex.getRequestURI().getHost();
                reply = utf16("\uFEFF" + numbers(p.get("lg"), p.get("dn"), host));
            } else if (name.equals("purchase.php")) {
                reply = ascii(String.valueOf(nextTransaction.incrementAndGet()));
            } else if (name.equals("empty.php")) {
                reply = new byte[0];
            } else if (path != null && path.indexOf("billing") != -1) {
                reply = ascii("0");
            } else {
                reply = null;
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
                OutputStream out = ex.getResponseBody();
                out.write(reply);
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /**
     * The ways to register: entries ending with ';', fields ending with '|': label, number, text, amount,
     * price, currency prefix, currency suffix, stamp, base, billing address. Each stamp is
     * (base + 255) << 3, the check the game makes on an entry.
     */
    static String numbers(String language, String device, String host) {
        String text = "TANKS " + (device == null || device.length() == 0 ? "-" : device);
        return "SMS (" + language + ")|1171|" + text + "|1 SMS|3||EUR|" + ((17 + 255) << 3) + "|17||;"
                + "WAP billing (" + language + ")|||||||" + ((29 + 255) << 3) + "|29|" + host
                + "/online/ver2/purchase.php|;";
    }

    /** The reply words GameCanvas.2 compares (screen 21). */
    synchronized String auth(String login, String password, boolean register) {
        if (login == null) {
            login = "";
        }
        if (password == null) {
            password = "";
        }
        String known = accounts.get(login);
        if (register) {
            if (known != null) {
                return "userok";
            }
            accounts.put(login, password);
            return "nouser";
        }
        if (known == null) {
            return "nouser";
        }
        return known.equals(password) ? "authok" : "badpass";
    }

    private byte[] menu(Map<String, String> p) throws Exception {
        int m = number(p.get("m"), 1);
        // a missing a is a menu list
        int a = number(p.get("a"), 0);
        boolean guest = !"1".equals(p.get("sec"));
        String login = p.get("lg");
        if (a == 7) {
            // '0': a line in the status bar; '1' would show the text as a page
            return utf16("0Hello from the stand-in server.");
        }
        if (a == 5) {
            return png();
        }
        if (a == 2) {
            return map();
        }
        if (a != 0 && a != 1 && a != 3 && a != 6) {
            return null;
        }
        String list;
        if (m == 2) {
            list = "News;"
                    + "Plain text row;"
                    + "Not selectable|0;"
                    + "Server message|7|4;"
                    + "Picture|5|5;"
                    + "Back|0|-1;";
        } else if (m == 3) {
            list = "This stand-in server keeps accounts in memory only. It answers with a list, a text, "
                    + "a picture and a map to play.;"
                    + "Play the map|2|6;"
                    + "Back|0|-1;";
        } else {
            list = (guest || login == null || login.length() == 0 ? "Guest" : "Player " + login) + ";"
                    + "News|0|2;"
                    + "About|3|3;"
                    + "Server message|7|4;"
                    + "Picture|5|5;"
                    + "Play a map|2|6;"
                    + "Exit|-1|-1;";
        }
        return utf16(list + "#;");
    }

    /** A small PNG made in code (reply to a=5). */
    static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x203040));
        g.fillRect(0, 0, 64, 48);
        g.setColor(new Color(0x60A040));
        g.fillRect(20, 16, 24, 18);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, 63, 47);
        g.fillRect(30, 6, 4, 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Reply to a=2: header fields, then the level body, which starts with the 0xFF marker. */
    byte[] map() throws Exception {
        byte[] level = levelBody();
        String header = MAP_HEADER;
        int start = 3 + 3 * (level[1] & 0xFF) * (level[2] & 0xFF);
        if (level.length > start + 1) {
            // fields 2 and 3: the player's start tile, taken from the body
            header = header.substring(0, 2) + (level[start] & 0xFF) + ";" + (level[start + 1] & 0xFF)
                    + header.substring(5);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.getBytes("ISO-8859-1"));
        out.write(level);
        return out.toByteArray();
    }

    /** The level body: the built-in level /levels/level1.map from the classpath. */
    byte[] levelBody() throws Exception {
        InputStream in = GameServer.class.getResourceAsStream("/levels/level1.map");
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> p = new HashMap<String, String>();
        if (rawQuery == null) {
            return p;
        }
        String[] pairs = rawQuery.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                // a later duplicate wins: the guest URL holds lg=<language> before lg=<login>
                p.put(pairs[i].substring(0, eq), decode(pairs[i].substring(eq + 1)));
            }
        }
        return p;
    }

    /** %XX escapes as UTF-8 bytes; '+' stays as it is (the game's encoder writes spaces as %20). */
    private static String decode(String s) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '%' && i + 2 < s.length()) {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                } else {
                    out.write(String.valueOf(c).getBytes("UTF-8"));
                }
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static byte[] ascii(String s) throws Exception {
        return s.getBytes("ISO-8859-1");
    }

    private static byte[] utf16(String s) throws Exception {
        return s.getBytes("UTF-16BE");
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
