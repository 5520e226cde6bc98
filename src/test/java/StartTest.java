import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start: tanksMidlet in MicroEmulator, the intro with its sound question, the main menu; the between-levels
 * screen; exit with save. One emulator serves the class, so the tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a_startsThroughTheIntroToTheMainMenu() throws Exception {
        // startApp runs the whole intro on the calling thread, as the emulator does; keys come from the test
        new Thread(() -> Emu.start()).start();
        assertTrue("the intro starts", Emu.waitFor(20000, () -> Game.splash != null && Game.gameState == 1));
        assertEquals("the descriptor gives the version", "1.0.0", Game.version);
        assertFalse("the descriptor keeps the full game", Game.demoMode);
        Thread.sleep(300);
        // the left keys answer the sound question with "no music"
        Game.canvas.keyPressed(Canvas.KEY_NUM1);
        assertTrue("the main menu comes after the intro", Emu.waitFor(60000, () -> Game.gameState == 3 && Game.screen != null));
        assertFalse("no music was chosen", Game.soundAllowed);
        // the first start is over: later starts may skip the intro, and the volume was reset to 50
        assertFalse(Game.loadBoolean("options", 2, true));
        assertEquals(50, Game.loadInt("options", 7, -1));
    }

    @Test
    public void b_theBetweenLevelsScreenStartsTheLevel() throws Exception {
        // the callers stop the menu canvas's thread first
        Game.canvas.gameThread = null;
        Game.menu.loadLevel(0, true, false, false);
        assertEquals(4, Game.gameState);
        Thread.sleep(2500);
        assertEquals("a visit to the base waits for a key", 4, Game.gameState);
        Game.canvas.keyPressed(Canvas.KEY_NUM5);
        Game.canvas.keyReleased(Canvas.KEY_NUM5);
        assertTrue("the key starts the level", Emu.waitFor(5000, () -> Game.gameState == 2));

        Game.screen.stopRequested = true;
        final Thread played = Game.screen.gameThread;
        Game.menu.loadLevel(0, false, true, false);
        assertEquals(4, Game.gameState);
        assertTrue("after a level the next one starts by itself",
                Emu.waitFor(8000, () -> Game.gameState == 2 && Game.screen.gameThread != played && Game.screen.gameThread != null));
        assertEquals(0, Game.screen.levelIndex);
    }

    @Test
    public void c_exitSavesTheOptions() throws Exception {
        Game.volume = 30;
        Game.detailLevel = 5;
        Game.midlet.Exit();
        assertEquals("exit saves the volume", 30, Game.loadInt("options", 7, -1));
        assertEquals("exit saves the detail level", 5, Game.loadInt("options", 4, -1));
        assertTrue("exit drops the screens", Game.canvas == null && Game.menu == null);
    }
}
