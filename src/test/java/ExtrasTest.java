import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Music, device info, pause when hidden, touch: the game started as a user starts it, with music chosen on the intro.
 * One emulator serves the class, so the tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExtrasTest {

    @Test
    public void a_musicChosenOnTheIntroPlaysThroughMmapi() throws Exception {
        new Thread(() -> Emu.start()).start();
        assertTrue(Emu.waitFor(20000, () -> Game.splash != null && Game.gameState == 1));
        Thread.sleep(300);
        // the right keys answer the sound question with "music"
        Game.canvas.keyPressed(Canvas.KEY_NUM3);
        assertTrue(Emu.waitFor(60000, () -> Game.gameState == 3 && Game.screen != null));
        assertTrue(Game.soundAllowed);
        assertTrue("the menu plays the intro track", Emu.waitFor(5000, () -> Game.musicPlayer != null));
        assertEquals("intro.mid", Game.currentMusic);

        // the volume row of the settings switches the music off and on
        Game.canvas.cursor2 = 2;
        Game.canvas.keyPressed(Game.keyOk);
        assertTrue(Emu.waitFor(5000, () -> Game.canvas.screenId == 3));
        Game.canvas.cursor2 = 0;
        Game.canvas.keyPressed(Game.keyOk);
        assertFalse(Game.soundAllowed);
        assertEquals("music off stops it", null, Game.musicPlayer);
        Game.canvas.keyPressed(Game.keyOk);
        assertTrue("music on plays again", Emu.waitFor(5000, () -> Game.musicPlayer != null));
    }

    @Test
    public void b_hashOnTheSettingsShowsTheDeviceInfoOnlyInTheDebugMode() throws Exception {
        Game.canvas.keyPressed('#');
        Thread.sleep(300);
        assertTrue(Game.display.getCurrent() == Game.canvas);
        Game.screen.cheatEnabled = true;
        Game.canvas.keyPressed('#');
        assertTrue(Emu.waitFor(3000, () -> Game.display.getCurrent() instanceof DeviceInfoCanvas));
        // back returns to the settings; the menu does not arm the pause menu
        ((DeviceInfoCanvas) Game.display.getCurrent()).keyPressed(Game.bindA5);
        assertTrue(Emu.waitFor(3000, () -> Game.display.getCurrent() == Game.canvas && !Game.paused));
        assertFalse(Game.midlet.start_menu_when_awake);
        assertEquals(3, Game.canvas.screenId);
        Game.screen.cheatEnabled = false;
    }

    @Test
    public void c_hidingDuringPlayPausesAndShowingOpensThePauseMenu() throws Exception {
        Game.canvas.gameThread = null;
        Game.menu.loadLevel(0, false, false, false);
        assertTrue(Emu.waitFor(8000, () -> Game.gameState == 2 && Game.screen.gameThread != null));
        assertTrue("the level plays its track", Emu.waitFor(5000, () -> "level0.mid".equals(Game.currentMusic) && Game.musicPlayer != null));

        // another screen takes the display, as a call would: the platform hides the canvas
        Game.display.setCurrent(new Canvas() {
            protected void paint(Graphics g) {
            }
        });
        assertTrue("hiding stops the level", Emu.waitFor(3000, () -> Game.screen.stopRequested && Game.midlet.start_menu_when_awake));
        assertTrue(Game.paused);
        assertEquals("the music stops", null, Game.musicPlayer);

        Game.display.setCurrent(Game.canvas);
        assertTrue("showing opens the pause menu", Emu.waitFor(3000, () -> Game.gameState == 3 && Game.canvas.screenId == 8 && !Game.paused));
        assertFalse(Game.midlet.start_menu_when_awake);
    }

    @Test
    public void d_aTapInTheBottomLeftQuarterIsTheLeftSoftKey() throws Exception {
        // on the pause menu the left soft key takes the first row, "continue"
        assertEquals(0, Game.canvas.cursor2);
        Game.canvas.pointerPressed(2, Game.screenHeight - 2);
        Game.canvas.pointerReleased(2, Game.screenHeight - 2);
        assertTrue("the level goes on", Emu.waitFor(3000, () -> Game.gameState == 2 && !Game.screen.stopRequested));
    }
}
