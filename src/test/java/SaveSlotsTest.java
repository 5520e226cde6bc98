/*
 * Drives the save slots, the key settings and a base visit through one GameCanvas. Each test sets
 * cursor2, presses OK, and waits until screenId reaches the expected screen. The canvas,
 * GameScreen and Menu are built once for the class, and every test shares the static Game state
 * and the stored slots, so each test that reads a slot saves into it first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

/** Save slots (screen 4): save, load, delete; key bindings kept over a restart. */
public class SaveSlotsTest {
    private static GameCanvas c;

    @BeforeClass
    public static void boot() {
        // Stands in for the midlet's start-up: the display, default keys, resources, scheduler and
        // a 176x208 screen are all set here by hand.
        Emu.boot();
        Game.display = Display.getDisplay(Emu.instance);
        Game.setDefaultKeys();
        Game.canvas = c = new GameCanvas();
        Game.screen = new GameScreen();
        Game.menu = new Menu();
        Game.initResources();
        Game.scheduler = new GameTimerTask(null);
        Game.screenWidth = 176;
        Game.screenHeight = 208;
    }

    /** The slot list in load mode, as the play menu's "Load game" row opens it. */
    private static void openSlots() throws Exception {
        // Row 0 of the menu that enterState shows opens screen 1, and its row 3 opens the slot
        // list, screen 4. Each wait confirms that a screen is up before cursor2 is set for it.
        c.enterState(false, false, false);
        c.cursor2 = 0;
        c.keyPressed(Game.keyOk);
        assertTrue(Emu.waitFor(5000, () -> c.screenId == 1));
        c.cursor2 = 3;
        c.keyPressed(Game.keyOk);
        assertTrue(Emu.waitFor(5000, () -> c.screenId == 4));
    }

    @Test
    public void aSavedGameLoadsBackThePlayersState() throws Exception {
        Game.screen.startLevel(false, false, false, true, 1);
        Game.screen.exitLevel(false, false);
        Character hero = Game.screen.player;
        int x = hero.x;
        int y = hero.y;
        // Finds the first tile with no wall and no water that lies more than 60 pixels (Manhattan
        // distance) from the start; tile (4,3), for example, gives (80,60). Because the spot
        // differs from the start, the x and y checks show the position was read from the slot.
        for (int row = 0; row < Game.mapHeight && x == hero.x; row++) {
            for (int col = 0; col < Game.mapWidth && x == hero.x; col++) {
                if (Game.wallLayer.getCell(col, row) == 0 && Game.waterLayer.getCell(col, row) == 0
                        && Math.abs(col * 20 - hero.x) + Math.abs(row * 20 - hero.y) > 60) {
                    x = col * 20;
                    y = row * 20;
                }
            }
        }
        hero.setPosition(x, y);
        hero.setDirection(1);
        hero.coins = 321;
        hero.score = 12;
        hero.items[7] = 4;
        hero.setHealth(6);
        // Slot 3 is listed on row 2, since each row is the slot number minus one.
        Game.saveSlot(3);

        openSlots();
        // The level index 1 started above is listed as level 2.
        assertTrue("the slot shows its level", c.currentLabels[2].endsWith(Game.levelLabel + ": 2"));
        assertTrue("and the player's score", c.currentLabels[2].startsWith(Game.scoreLabel + ": 12 "));
        c.cursor2 = 2;
        c.keyPressed(Game.keyOk);
        assertTrue("the saved level starts", Emu.waitFor(8000, () -> Game.gameState == 2 && Game.screen.gameThread != null));
        Game.screen.exitLevel(false, false);
        Character loaded = Game.screen.player;
        // A different object with the same field values shows that the state was read back from
        // the slot rather than kept.
        assertNotSame(hero, loaded);
        assertEquals(1, Game.screen.levelIndex);
        assertEquals(321, loaded.coins);
        assertEquals(12, loaded.score);
        assertEquals(4, loaded.items[7]);
        assertEquals(6, loaded.health);
        assertEquals(x, loaded.x);
        assertEquals(y, loaded.y);
        assertEquals(1, loaded.direction);
    }

    @Test
    public void aDeletedSlotListsAsEmpty() throws Exception {
        Game.saveSlot(5);
        openSlots();
        // Slot 5 was just saved, so row 4 is not empty before the delete.
        assertTrue(c.currentLabels[4].indexOf(Game.textEmptySlot) == -1);
        c.cursor2 = 4;
        c.keyPressed(Game.keyRight);
        assertTrue("left or right asks to delete", Emu.waitFor(5000, () -> c.screenId == 28));
        c.cursor2 = 0;
        c.keyPressed(Game.keyOk);
        assertTrue(Emu.waitFor(5000, () -> c.screenId == 4));
        assertEquals(Game.textEmptySlot, c.currentLabels[4]);
    }

    @Test
    public void aNewKeyIsKeptOverARestart() throws Exception {
        c.enterState(false, false, false);
        c.cursor2 = 2;
        c.keyPressed(Game.keyOk);
        assertTrue(Emu.waitFor(5000, () -> c.screenId == 3));
        c.cursor2 = 4;
        c.keyPressed(Game.keyOk);
        assertTrue(Emu.waitFor(5000, () -> c.screenId == 15));
        // Row 7 takes the next key as its binding: pressing 57 binds it and takes it off action
        // 10, which is left at -10000.
        c.cursor2 = 7;
        c.keyPressed(Game.keyOk);
        c.keyPressed(57);
        assertEquals("the key left action 10", -10000, Game.bindA10);
        c.cursor2 = 18;
        c.keyPressed(Game.keyOk);
        assertTrue("the save row goes back to the settings", Emu.waitFor(5000, () -> c.screenId == 3));

        // a restart: the midlet's constructor sets the default keys, startApp makes the GameScreen
        Game.init();
        // init alone restores the default 49, and only the new GameScreen reads the saved 57 back.
        // The defaults are saved again at the end, so later starts begin with them.
        assertEquals(49, Game.bindA7);
        new GameScreen();
        assertEquals("the new key is read back", 57, Game.bindA7);
        Game.setDefaultKeys();
        Game.saveSettings();
    }

    @Test
    public void aVisitToTheBaseSavesIntoASlotAndGoesOnWithTheLevel() throws Exception {
        Game.screen.startLevel(false, false, false, true, 1);
        Game.screen.exitLevel(false, false);
        Game.screen.player.coins = 77;
        Game.menu.loadLevel(1, true, false, false);
        c.keyPressed(Game.bindA6);
        assertTrue("the left soft key opens the slots", Emu.waitFor(5000, () -> c.screenId == 4 && Game.gameState == 3));
        // Row 6 is slot 7. Choosing it saves there and the level goes on; loadSlot(7) then shows
        // that the slot holds level 1 and the 77 coins, in campaignProgress[35].
        c.cursor2 = 6;
        c.keyPressed(Game.keyOk);
        assertTrue("the level goes on", Emu.waitFor(8000, () -> Game.gameState == 2 && Game.screen.gameThread != null));
        Game.screen.exitLevel(false, false);
        assertEquals(1, Game.screen.levelIndex);
        Game.loadSlot(7);
        assertEquals(1, Game.screen.pendingLevel);
        assertEquals(77, Game.campaignProgress[35]);
    }
}
