import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.GameServer;

/** The stand-in web server, reached as a proxy with the game's own URLs. */
public class GameServerTest {
    private GameServer server;
    private Proxy proxy;

    @Before
    public void start() throws Exception {
        server = new GameServer(0, null);
        server.start();
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort()));
    }

    @After
    public void stop() {
        server.stop();
    }

    private byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    private String auth(String login, String password, int register) throws Exception {
        return new String(get("http://www.portal.example/online/ver2/auth.php?lg=" + login + "&pw=" + password
                + "&sx=0&rg=" + register + "&cd=0&rk=0&dn=Device-1"), "ISO-8859-1");
    }

    @Test
    public void registerThenLogIn() throws Exception {
        assertEquals("nouser", auth("tanker", "secret", 1));
        assertEquals("userok", auth("tanker", "other", 1));
        assertEquals("authok", auth("tanker", "secret", 0));
        assertEquals("badpass", auth("tanker", "wrong", 0));
        assertEquals("nouser", auth("nobody", "secret", 0));
    }

    @Test
    public void guestMenuIsUtf16ListEndingWithMarker() throws Exception {
        String list = new String(get("http://www.portal.example/online/ver2/menu.php?sec=2&dn=0&cd=0&vr=1&lg=ena=1&m=97"),
                "UTF-16BE");
        assertTrue(list, list.endsWith(";#;"));
        assertTrue(list, list.indexOf("|-1|-1;") > 0);
    }

    @Test
    public void mapIsHeaderFieldsThenMarkerThenBody() throws Exception {
        byte[] map = get("http://www.portal.example/online/ver2/menu.php?sec=1&vr=1&lg=tanker&pw=secret&m=6&a=2");
        int marker = 0;
        while ((map[marker] & 0xFF) != 0xFF) {
            marker++;
        }
        String[] fields = new String(map, 0, marker, "ISO-8859-1").split(";", -1);
        assertEquals(22, fields.length); // 21 fields, each ending with ';'
        assertTrue(fields[9].indexOf(',') > 0);
        int player = marker + 3 + 3 * (map[marker + 1] & 0xFF) * (map[marker + 2] & 0xFF);
        assertEquals(fields[1], String.valueOf(map[player] & 0xFF)); // start tile as in the body
        assertEquals(fields[2], String.valueOf(map[player + 1] & 0xFF));
    }

    @Test
    public void billingIsNeverPaid() throws Exception {
        assertEquals("0", new String(get("http://billing.example/wap_billing.php?text=x&tid=1&tariff=1"), "ISO-8859-1"));
    }
}
