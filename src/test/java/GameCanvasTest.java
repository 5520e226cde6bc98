import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The menu canvas: the main menu (screen 0), its navigation, and the settings screen it leads to. */
public class GameCanvasTest {
    private static GameCanvas canvas;

    /** One canvas for the class, shown on the main menu as the game shows it after the intro. */
    private static GameCanvas mainMenu() {
        Emu.boot();
        if (canvas == null) {
            Game.display = Display.getDisplay(Emu.instance);
            Game.setDefaultKeys();
            Game.canvas = canvas = new GameCanvas();
        }
        canvas.enterState(false, false, false);
        return canvas;
    }

    /** A key pressed and let go, so that no held-key repeat moves the menu on. */
    private static void press(GameCanvas c, int key) {
        c.keyPressed(key);
        c.keyReleased(key);
    }

    /** The number of bands of light (text) pixels from top to bottom of the painted frame. */
    private static int textRows(GameCanvas c) {
        Image frame = Image.createImage(c.getWidth(), c.getHeight());
        c.paint(frame.getGraphics());
        int[] line = new int[frame.getWidth()];
        int rows = 0;
        int gap = 9;
        for (int y = 0; y < frame.getHeight(); y++) {
            frame.getRGB(line, 0, frame.getWidth(), 0, y, frame.getWidth(), 1);
            boolean text = false;
            for (int x = 0; x < line.length; x++) {
                int p = line[x];
                text |= (p >> 16 & 0xff) > 150 && (p >> 8 & 0xff) > 150 && (p & 0xff) > 150;
            }
            if (text && gap > 2) {
                rows++;
            }
            gap = text ? 0 : gap + 1;
        }
        return rows;
    }

    @Test
    public void mainMenuPaintsItsRowsAndFireOpensTheChosenRow() throws Exception {
        final GameCanvas c = mainMenu();
        assertEquals(3, Game.gameState);
        assertEquals(0, c.screenId);
        assertEquals("the seven rows of the main menu are drawn", 7, textRows(c));

        press(c, Game.keyDown);
        press(c, Game.keyDown);
        assertEquals("down moves to the settings row", 2, c.cursor2);
        press(c, Game.keyOk);
        assertTrue("fire opens the settings", Emu.waitFor(5000, () -> c.screenId == 3));
        assertEquals(Game.textControls, c.currentLabels[4]);
        assertTrue("the settings rows slide in", Emu.waitFor(3000, () -> textRows(c) == 6));
    }

    @Test
    public void settingsKeepTheVolumeAndBackReturnsToTheSettingsRow() throws Exception {
        final GameCanvas c = mainMenu();
        c.cursor2 = 2;
        press(c, Game.keyOk);
        assertTrue(Emu.waitFor(5000, () -> c.screenId == 3));
        Game.volume = 50;
        c.cursor2 = 0;
        press(c, Game.bindA1);
        assertEquals("right raises the volume by 10", 60, Game.volume);

        press(c, Game.bindA5);
        assertTrue("back returns to the main menu", Emu.waitFor(5000, () -> c.screenId == 0));
        assertEquals("on the settings row", 2, c.cursor2);
        assertEquals("the volume is kept", 60, Game.loadInt("options", 7, -1));
    }
}
