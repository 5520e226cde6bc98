import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.wireless.messaging.MessageConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/**
 * Registration and purchases, all unpaid: the unlock-code entry, the WAP billing purchase (screens 23 and 30), the
 * SMS to a typed number. The game is never registered here: no key is made or typed that could pass.
 */
public class RegistrationTest {
    private static GameCanvas canvas;

    /** The game as a user starts it (sound question answered "no music"), on its main menu. */
    @BeforeClass
    public static void startTheGame() throws Exception {
        new Thread(() -> Emu.start()).start();
        assertTrue(Emu.waitFor(20000, () -> Game.splash != null && Game.gameState == 1));
        Thread.sleep(300);
        Game.canvas.keyPressed(Canvas.KEY_NUM1);
        assertTrue(Emu.waitFor(60000, () -> Game.gameState == 3 && Game.screen != null));
        canvas = Game.canvas;
    }

    /** Waits for the menu to settle on a screen, then puts it on screen id with the given rows and row. */
    private static void show(int id, String[] rows, int row) throws Exception {
        assertTrue(Emu.waitFor(5000, () -> canvas.screenId == canvas.nextScreen));
        Thread.sleep(500);
        canvas.screenId = id;
        canvas.nextScreen = id;
        canvas.currentLabels = rows;
        canvas.cursor2 = row;
    }

    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static String captured(ByteArrayOutputStream out, PrintStream old) {
        System.out.flush();
        System.setOut(old);
        return out.toString();
    }

    @Test
    public void aWrongUnlockCodeIsRefusedAndNothingIsStored() throws Exception {
        // a phone with no IMEI and no device number (temp 1): no typed code can pass the check
        Game.saveInt("temp", 1, 0);
        // screen 9, row 2 "enter code"
        show(9, canvas.alertItems, 2);
        canvas.keyPressed(Game.keyOk);
        final OverlayScreen entry = Game.overlayScreen;
        assertTrue(Emu.waitFor(3000, () -> Game.display.getCurrent() == entry));

        // without digit keys, down/up pick the digit and right starts the next one
        Game.numericKeysUsed = false;
        entry.keyPressed(Game.keyDown);
        entry.keyPressed(Game.keyDown);
        entry.keyPressed(Game.keyRight);
        assertEquals("10", field(OverlayScreen.class, entry, "input"));
        entry.keyPressed(-8);
        entry.keyPressed(-8);

        int[] digits = {Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5,
                Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9};
        for (int i = 0; i < digits.length; i++) {
            entry.keyPressed(digits[i]);
        }
        assertEquals("eight digits at most", "12345678", field(OverlayScreen.class, entry, "input"));
        entry.keyPressed(-8);
        assertEquals("C deletes the last digit", "1234567", field(OverlayScreen.class, entry, "input"));
        entry.keyPressed(Canvas.KEY_NUM0);
        entry.keyPressed(Game.keyOk);

        assertEquals("the code is refused", 2, field(OverlayScreen.class, entry, "stage"));
        assertEquals("no key is stored", 0, Game.loadInt("temp", 2, 0));

        entry.keyPressed(Game.bindA5);
        assertTrue("back returns to the menu", Emu.waitFor(3000, () -> Game.display.getCurrent() == canvas));
    }

    @Test
    public void aWapPurchaseEndsUnpaidOnScreen30() throws Exception {
        // screen 23, row 0 "buy": no server is configured for the purchase, so it fails at once (code 3)
        Game.configuredServer = null;
        show(23, canvas.exitTexts, 0);
        canvas.keyPressed(Game.keyOk);
        assertTrue(Emu.waitFor(5000, () -> canvas.screenId == 30));
        assertEquals("screen 30 tells of the failure", Game.codeInvalidText, field(GameCanvas.class, null, "lastUrl"));
        assertEquals(0, Game.loadInt("temp", 2, 0));

        canvas.keyPressed(Game.keyOk);
        assertTrue("OK returns to the purchase screen", Emu.waitFor(5000, () -> canvas.screenId == 23));
    }

    @Test
    public void theNumbersDataListsTheWaysToRegisterAndAWapPurchaseEndsUnpaid() throws Exception {
        GameServer server = new GameServer(0);
        server.start();
        server.useAsProxy();
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        String[] mainMenu = (String[]) field(GameCanvas.class, canvas, "mainMenuLabels");
        try {
            // online once (main menu row 5, as a guest): the numbers data arrive and are kept
            show(0, mainMenu, 5);
            canvas.keyPressed(Game.keyOk);
            assertTrue(Emu.waitFor(15000, () -> Game.numbersState == 1));
            assertEquals(Game.numbersData, Game.loadString("numbersdat", 1, null));

            // Register (main menu row 1) lists the entries; the SMS entry shows its number, text and price
            show(0, mainMenu, 1);
            canvas.keyPressed(Game.keyOk);
            assertTrue(Emu.waitFor(5000, () -> canvas.screenId == 16));
            assertEquals(4, canvas.currentLabels.length);
            canvas.keyPressed(Game.keyOk);
            assertTrue(Emu.waitFor(5000, () -> canvas.screenId == 9));
            assertEquals("SMS (rus): send TANKS - to 1171 (1 SMS, 3 EUR) to register the game.", Game.rulesText);

            // "other ways" goes back to the list; the WAP-billing entry buys at the server's purchase address
            show(9, canvas.alertItems, 3);
            canvas.keyPressed(Game.keyOk);
            assertTrue(Emu.waitFor(5000, () -> canvas.screenId == 16));
            show(16, canvas.currentLabels, 1);
            canvas.keyPressed(Game.keyOk);
            assertTrue(Emu.waitFor(5000, () -> canvas.screenId == 23));
            show(23, canvas.exitTexts, 0);
            canvas.keyPressed(Game.keyOk);
            assertTrue(Emu.waitFor(15000, () -> canvas.screenId == 30 && Game.codeInvalidText.equals(field(GameCanvas.class, null, "lastUrl"))));
        } finally {
            String printed = captured(out, old);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            server.stop();
            assertTrue("the guest's request has its own parameters", printed.indexOf("&lg=rus&a=1&m=97") != -1);
            assertTrue(printed, printed.indexOf("/online/ver2/purchase.php") != -1 && printed.indexOf("wap_billing.php?text=") != -1
                    && printed.indexOf("&tid=4711&tariff=1") != -1);
        }
        assertEquals("unpaid: no key is stored", 0, Game.loadInt("temp", 2, 0));
    }

    @Test
    public void anUnpaidShopPurchaseTellsTheShopAndAddsNoCoins() throws Exception {
        int coins = Game.screen.player == null ? 0 : Game.screen.player.coins;
        GameCanvas.applyPurchase((byte) 4, null, false);
        assertEquals(Boolean.TRUE, field(Menu.class, Game.menu, "failed"));
        assertEquals(coins, Game.screen.player == null ? 0 : Game.screen.player.coins);
        assertEquals(0, Game.loadInt("temp", 2, 0));
    }

    @Test
    public void aTextMessageGoesToTheTypedNumber() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        String printed;
        try {
            // the number entry (screen 14, row 0): "+" is there, the digits are typed, OK sends
            OverlayScreen entry = new OverlayScreen(canvas, false, false);
            entry.keyPressed(Canvas.KEY_NUM4);
            entry.keyPressed(Canvas.KEY_NUM9);
            entry.keyPressed(Canvas.KEY_NUM1);
            entry.keyPressed(Canvas.KEY_NUM7);
            entry.keyPressed(Game.keyOk);
            assertTrue("the menu is shown again", Emu.waitFor(3000, () -> Game.display.getCurrent() == canvas));
            Emu.waitFor(5000, () -> out.toString().indexOf("SMS to") != -1);
        } finally {
            printed = captured(out, old);
        }
        assertFalse(SmsSender.failed);
        assertTrue(printed, printed.indexOf("SMS to +4917: " + Game.moreGamesText) != -1);
    }

    @Test
    public void aMessageThatArrivesAfterASendIsReceivedOnItsOwnConnection() throws Exception {
        SmsSender.send("+4917", Game.moreGamesText);
        SmsSender receiver = new SmsSender();
        receiver.notifyIncomingMessage((MessageConnection) Connector.open("sms://:5000"));
        // the stand-in's receive fails (no message comes here), which ends the receiving loop
        receiver.run();
    }
}
