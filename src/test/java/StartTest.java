import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start: tanksMidlet in MicroEmulator, the intro with its sound question, the main menu; exit with save. One emulator serves the class, so the tests run in name order.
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
    public void b_exitSavesTheOptions() throws Exception {
        Game.volume = 30;
        Game.detailLevel = 5;
        Game.midlet.Exit();
        assertEquals("exit saves the volume", 30, Game.loadInt("options", 7, -1));
        assertEquals("exit saves the detail level", 5, Game.loadInt("options", 4, -1));
        assertTrue("exit drops the screens", Game.canvas == null && Game.menu == null);
    }
}
