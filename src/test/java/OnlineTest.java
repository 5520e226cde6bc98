import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * Online (screens 18 to 22) against the stand-in server, reached through the proxy settings as the README says:
 * an account is made and logged in with the form's keys, a wrong password gets its message, a downloaded map
 * starts a game and winning it sends the score report. One canvas serves the class, so the tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {
    private static GameServer server;
    private static GameCanvas c;

    @BeforeClass
    public static void start() throws Exception {
        server = new GameServer(0);
        server.start();
        server.useAsProxy();
        Emu.boot();
        if (Game.display == null) {
            Game.display = Display.getDisplay(Emu.instance);
        }
        // what tanksMidlet.startApp builds before the main menu
        Game.setDefaultKeys();
        Game.canvas = c = new GameCanvas();
        Game.initScreen();
        Game.reloadGraphics(); // also replaces images other test classes in this JVM may have set
        Game.menu = new Menu();
        Game.gameState = 3;
        c.enterState(false, false, false);
        Game.screen = new GameScreen();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            c.keyPressed(codes[i]);
            c.keyReleased(codes[i]);
        }
    }

    /** Moves the cursor down to the row, as the user does. */
    private static void row(int r) {
        for (int i = 0; i < 10 && c.cursor2 != r; i++) {
            keys(Game.keyDown);
        }
        assertEquals(r, c.cursor2);
    }

    private static void open(int screen) throws Exception {
        keys(Game.keyOk);
        assertTrue("screen " + screen, Emu.waitFor(5000, () -> c.screenId == screen));
    }

    private static Object field(String name) throws Exception {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(c);
    }

    @Test
    public void a_newAccountThenLogInWithAWrongAndTheRightPassword() throws Exception {
        row(0);
        open(1); // Play
        row(2);
        open(22); // online with an account
        row(1);
        open(21); // a new account
        // the on-screen keyboard starts on "done"; up twice is '0', up once 'p'
        keys(Game.keyOk, Game.keyUp, Game.keyUp, Game.keyOk, Game.keyOk, Game.keyOk, Game.keyOk, Game.keyDown, Game.keyDown,
                Game.keyOk);
        keys(Game.keyOk, Game.keyUp, Game.keyOk, Game.keyOk, Game.keyOk, Game.keyOk, Game.keyDown, Game.keyOk);
        keys(Game.bindA6);
        assertTrue("the new account gets the server's list", Emu.waitFor(15000, () -> c.screenId == 19));
        assertEquals("Exit|-1|-1", c.currentLabels[c.currentLabels.length - 1]);

        keys(Game.bindA5);
        assertTrue("back leaves online mode", Emu.waitFor(5000, () -> c.screenId == 1 && c.cursor2 == 2));
        open(22);
        row(0);
        open(21); // log in with the saved name
        keys(Game.keyDown, Game.keyOk, Game.keyUp, Game.keyLeft, Game.keyOk, Game.keyOk, Game.keyOk, Game.keyOk, Game.keyDown,
                Game.keyRight, Game.keyOk, Game.bindA6);
        assertTrue("a wrong password shows its message",
                Emu.waitFor(15000, () -> ("^A " + Game.textBadPassword).equals(field("infoTab")) && field("request") == null));
        assertEquals(21, c.screenId);
        keys(Game.keyOk, Game.keyUp, Game.keyOk, Game.keyOk, Game.keyOk, Game.keyOk, Game.keyDown, Game.keyOk, Game.bindA6);
        assertTrue("the right one logs in", Emu.waitFor(15000, () -> c.screenId == 19));
        for (String uri : server.plainRequests) {
            assertEquals("the password goes over TLS only: " + uri, -1, uri.indexOf("pw="));
        }
    }

    @Test
    public void b_aDownloadedMapStartsAGameAndWinningItSendsTheReport() throws Exception {
        assertTrue(Emu.waitFor(5000, () -> c.screenId == 19));
        row(4);
        assertEquals("Play a map|2|6", c.currentLabels[c.cursor2]);
        keys(Game.keyOk);
        assertTrue("the map starts a game", Emu.waitFor(15000, () -> Game.gameState == 2 && Game.challengeMode));
        assertTrue(Emu.waitFor(5000, () -> Game.screen.gameThread != null && Game.screen.player != null));

        Game.screen.missionDone = true;
        keys(Game.bindA6);
        assertTrue("the report reaches the server", Emu.waitFor(15000, () -> server.reports.size() == 1));
        assertTrue(server.reports.get(0), server.reports.get(0).indexOf("&endm=y&") > 0);
        // the report call waits 10 s after sending (GameCanvas.sendRequest), then the server's list comes back
        assertTrue(Emu.waitFor(20000, () -> !Game.pendingLogin));
        assertTrue(Emu.waitFor(5000, () -> Game.gameState == 3 && c.screenId == 19 && field("request") == null));
    }
}
