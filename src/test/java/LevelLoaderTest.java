/*
 * Checks level loading against the bytes of a level file, walks all 40 campaign levels for the
 * basics a mission needs, and starts a custom map the way the menu does. boot builds one shared
 * canvas, screen, resource set and scheduler for the class. Tests that start a level call
 * exitLevel in finally, so the next test finds no level running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The level loader: built-in levels and random maps go through Game.restore. */
public class LevelLoaderTest {

    @BeforeClass
    public static void boot() {
        Emu.boot();
        Game.canvas = new GameCanvas();
        Game.screen = new GameScreen();
        Game.initResources();
        Game.scheduler = new GameTimerTask(null);
        Game.screenWidth = 176;
        Game.screenHeight = 208;
    }

    @Test
    public void aCampaignLevelStartsAndItsEnemiesArrive() throws Exception {
        // Index 0 is the first campaign level. The wait ends once a second character exists and is
        // not active, that is, once an enemy has been placed.
        Game.screen.startLevel(false, false, false, true, 0);
        try {
            assertSame(Game.screen.player, Game.screen.focused);
            assertTrue(Emu.waitFor(5000, new Callable<Boolean>() {
                public Boolean call() {
                    return Boolean.valueOf(Game.characters.size() > 1 && !((Character) Game.characters.elementAt(1)).active);
                }
            }));
        } finally {
            Game.screen.exitLevel(false, false);
        }
    }

    private static byte[] file(String name) throws Exception {
        InputStream in = LevelLoaderTest.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void aLevelLoadsAsItsFileSays() throws Exception {
        // The file level2.map is loaded as index 1, so level indexes count from 0.
        byte[] data = file("/levels/level2.map");
        Game.resetLevelState();
        Game.loadLevelData(1, false);
        Game.loadScript(1, true);

        // The file layout, as checked here: byte 1 is the width and byte 2 the height, then three
        // w by h layers start at byte 3. The second layer is the walls and the third is the water.
        // For a 10 by 10 map, walls start at byte 103 and water at byte 203.
        int w = data[1] & 0xff;
        int h = data[2] & 0xff;
        assertEquals(w, Game.mapWidth);
        assertEquals(h, Game.mapHeight);
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                assertEquals(data[3 + w * h + row * w + col] & 0xff, Game.wallLayer.getCell(col, row));
                assertEquals(data[3 + 2 * w * h + row * w + col] & 0xff, Game.waterLayer.getCell(col, row));
            }
        }
        // After the layers come the player's column and row in tiles, turned into pixels by times
        // 20. The third player byte is skipped.
        int at = 3 + 3 * w * h;
        assertSame(Game.screen.player, Game.characters.elementAt(0));
        assertEquals((data[at] & 0xff) * 20, Game.screen.player.x);
        assertEquals((data[at + 1] & 0xff) * 20, Game.screen.player.y);
        at += 3;
        // A count byte follows, then 4 bytes per trigger: column, row and flags, where bit 0 means
        // active and bit 1 means armed.
        assertEquals(data[at++], Game.triggers.size());
        for (int k = 0; k < Game.triggers.size(); k++, at += 4) {
            Trigger spawn = (Trigger) Game.triggers.elementAt(k);
            assertEquals((data[at] & 0xff) * 20, spawn.x);
            assertEquals((data[at + 1] & 0xff) * 20, spawn.y);
            assertEquals((data[at + 2] & 1) != 0, spawn.active);
            assertEquals((data[at + 2] & 2) != 0, spawn.armed);
        }
        // After the loop, at points past the last trigger. Going back 4 bytes per trigger reaches
        // the first trigger's column and row, which must be the exit tile.
        assertTrue(Game.isHomeTile((data[at - 4 * Game.triggers.size()] & 0xff), data[at + 1 - 4 * Game.triggers.size()] & 0xff));
        assertTrue(Game.screen.reserveCount > 0);
        assertTrue(Game.objType.length > 0);
        // Each object's starting state is bit 0 of its flags.
        assertEquals(Game.objFlags[0] & 1, Game.objState[0]);
        assertTrue(Game.messages[0].startsWith("Level 2"));
    }

    @Test
    public void everyCampaignLevelHasAPlayerAnExitAndEnemies() throws Exception {
        // Indexes 0 to 39 cover every campaign level, and 39 is the one NewGameTest starts as the
        // last. Each must put the player first on a tile with no wall, and have at least 3
        // triggers, enemies in reserve and pool 0, a result of 0 at the start, and a last object
        // of type 20.
        for (int level = 0; level < 40; level++) {
            Game.resetLevelState();
            Game.loadLevelData(level, false);
            Game.loadScript(level, true);

            assertSame(Game.screen.player, Game.characters.elementAt(0));
            assertEquals(0, Game.wallLayer.getCell(Game.screen.player.x / 20, Game.screen.player.y / 20));
            assertTrue(Game.triggers.size() >= 3);
            assertTrue(Game.screen.reserveCount > 0 && Game.enemyPool0 > 0);
            assertEquals(0, Game.evaluateMission());
            assertEquals(20, Game.objType[Game.objType.length - 1]);
        }
    }

    @Test
    public void aCustomMapStartsAsTheMenuStartsItWithItsSizeAStartAndAnExit() {
        // Play > Custom map (the play menu's row 5)
        Game.screen.startLevel(false, true, false, false, 0);
        try {
            // A custom map has level index -1.
            assertEquals(-1, Game.screen.levelIndex);
            assertEquals(Game.customWidth, Game.mapWidth);
            assertEquals(Game.customHeight, Game.mapHeight);
            // The player starts in the middle column of the bottom row, and the exit is on row 1
            // two columns from the right with no wall on it.
            assertEquals(Game.customWidth / 2 * 20, Game.screen.player.x);
            assertEquals((Game.customHeight - 1) * 20, Game.screen.player.y);
            assertTrue(Game.isHomeTile(Game.customWidth - 2, 1));
            assertEquals(0, Game.wallLayer.getCell(Game.customWidth - 2, 1));
            assertEquals(0, Game.objType.length);
            assertTrue(Game.screen.reserveCount > 0);
        } finally {
            Game.screen.exitLevel(false, false);
        }
    }
}
