/*
 * Tests play rules that live in the static Game state and in GameScreen: which trigger is the exit
 * tile, how a plate's ground cell follows its object state, where a glow may go, that a scheduler
 * tick leaves obstacles in place, and how evaluateMission reports won (1), running (0) or lost
 * (-1). Before each test, emptyWorld rebuilds a 10 by 10 world of 20-pixel tiles, because every
 * Game field is static and would otherwise carry over from the previous test. The last four tests
 * start campaign level 1 and let it tick. They then stop its thread, edit the world, restart the
 * loop and poll with Emu.waitFor until the expected change shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of play that live in GameScreen and the world model: winning and losing, the exit, plates, glows, wind. */
public class GameScreenTest {

    @BeforeClass
    public static void boot() {
        Emu.boot();
    }

    @Before
    public void emptyWorld() {
        // The shared static state is cleared first and then given fixed values, so no test depends
        // on the order in which JUnit runs them.
        Game.resetLevelState();
        Game.mapWidth = 10;
        Game.mapHeight = 10;
        Game.screenWidth = 176;
        Game.screenHeight = 176;
        // Per MIDP's TiledLayer, a 1800 by 20 source image cut into 20 by 20 tiles gives 90 tiles,
        // so any cell index from 1 to 90 set below, such as the plate tiles or 5, is a valid tile.
        Game.groundLayer = new TiledLayer(10, 10, Image.createImage(20 * 90, 20), 20, 20);
        // A timeLeft of 0 means defeat, as the defeat test shows. The win test passes with -1
        // here, so -1 does not end the mission.
        Game.timeLeft = -1;
        // With every pool at 0, no enemy is waiting to come. The running test below shows that a
        // pool above 0, together with a reserve, keeps the mission going.
        Game.enemyPool0 = Game.enemyPool1 = Game.enemyPool2 = Game.enemyPool3 = Game.enemyPool4 = Game.enemyPool5 = Game.enemyPool6 = Game.enemyPool7 = 0;
        Game.screen = new GameScreen();
        Game.screen.reserveCount = 0;
    }

    @Test
    public void theExitIsTheFirstTrigger() {
        Game.triggerImage = Image.createImage(20, 40);
        // At 20 pixels a tile, (60, 40) is tile (3, 2). Because it is created first, it is the
        // exit tile, while the second trigger at tile (5, 5) is not.
        Trigger.create(60, 40, true);
        Trigger.create(100, 100, true);
        assertTrue(Game.isHomeTile(3, 2));
        assertFalse(Game.isHomeTile(5, 5));
        // Tile (2, 2) lies next to the exit but is not the exit, so the match is on the exact tile
        // only.
        assertFalse(Game.isHomeTile(2, 2));
    }

    @Test
    public void aPlateShowsPressedThenArmedThenOff() {
        // Object 0 sits on tile (1, 1), switched on (state 1) with highlight 9. Object 1 sits on
        // tile (4, 4), switched on with highlight 0.
        Game.objX = new char[] {1, 4};
        Game.objY = new char[] {1, 4};
        Game.objState = new char[] {1, 1};
        Game.objHighlight = new char[] {9, 0};
        Game.groundLayer.setCell(1, 1, Game.PLATE_OFF);
        Game.groundLayer.setCell(4, 4, 5);

        // State on with a non-zero highlight gives PRESSED. Clearing the highlight gives ARMED.
        // State 0 gives OFF, whatever the highlight.
        Game.refreshObject(0);
        assertEquals(Game.PLATE_PRESSED, Game.groundLayer.getCell(1, 1));
        Game.objHighlight[0] = 0;
        Game.refreshObject(0);
        assertEquals(Game.PLATE_ARMED, Game.groundLayer.getCell(1, 1));
        Game.objState[0] = 0;
        Game.refreshObject(0);
        assertEquals(Game.PLATE_OFF, Game.groundLayer.getCell(1, 1));

        // ground that shows no plate is left alone
        Game.refreshObject(1);
        assertEquals(5, Game.groundLayer.getCell(4, 4));
    }

    @Test
    public void noGlowGoesNextToAGlowOfTheSameFrames() {
        Game.detailLevel = 5;
        Game.overlayImage = Image.createImage(500, 100);
        // The glow's pixel point (50, 50) is the centre of tile (2, 2).
        Marker2 glow = Marker2.create(2 * 20 + 10, 2 * 20 + 10, 1, 0);  // frame 0
        // A glow with frame 0 is refused on the glow's own tile and on the neighbouring tile (3,
        // 2). It is allowed at (6, 6), with other frames (1), or when the existing glow is passed
        // as the third argument.
        assertFalse(Game.canPlaceGlow(2, 2, null, 0, -1, -1));
        assertFalse(Game.canPlaceGlow(3, 2, null, 0, -1, -1));
        assertTrue(Game.canPlaceGlow(6, 6, null, 0, -1, -1));
        assertTrue(Game.canPlaceGlow(2, 2, null, 1, -1, -1));
        assertTrue(Game.canPlaceGlow(2, 2, glow, 0, -1, -1));
    }

    @Test
    public void theWindLeavesObstaclesWhereTheyStand() {
        Game.detailLevel = 1;
        Game.scheduler = new GameTimerTask(null);
        Obstacle tree = new Obstacle(Image.createImage(440, 88), 0, 3, 3);
        Obstacle.registry.addElement(tree);
        int x = tree.getX();
        int y = tree.getY();
        assertTrue(x > 20);

        // One tick of the scheduler runs on the test thread itself, with no timer. The obstacle
        // must stay on the spot it was built at.
        Game.scheduler.run();
        assertEquals(x, tree.getX());
        assertEquals(y, tree.getY());
    }

    private static Character tank(int col, int row, boolean ally) {
        // Building a Character puts it in Game.characters, so a test that wants a tank gone
        // removes it from that vector by hand.
        return new Character(Image.createImage(96, 96), col * 20, row * 20, 24, 24, 16, 1, ally);
    }

    @Test
    public void theMissionIsWonWhenNoEnemyIsLeft() {
        Game.screen.player = tank(1, 1, true);
        // One ally and no enemy anywhere, with reserve and pools at 0 from emptyWorld, is a win.
        assertEquals(1, Game.evaluateMission());
    }

    @Test
    public void anEnemyOnTheMapOrStillToComeKeepsTheMissionRunning() {
        Game.screen.player = tank(1, 1, true);
        Character enemy = tank(5, 5, false);
        assertEquals(0, Game.evaluateMission());

        Game.characters.removeElement(enemy);
        // With no enemy on the map, a reserve of 3 and enemyPool2 of 3 still keep the result at 0.
        Game.screen.reserveCount = 3;
        Game.enemyPool2 = 3;
        assertEquals(0, Game.evaluateMission());
    }

    @Test
    public void theMissionIsLostWhenThePlayerIsDestroyedForGoodOrTheTimeRunsOut() {
        Game.screen.player = tank(1, 1, true);
        tank(5, 5, false);
        Game.screen.player.destroyed = true;
        // While delayedActive is true, a destroyed player does not lose yet. Once it is false, the
        // same state gives -1.
        Game.screen.delayedActive = true;
        assertEquals(0, Game.evaluateMission());
        Game.screen.delayedActive = false;
        assertEquals(-1, Game.evaluateMission());

        Game.screen.player.destroyed = false;
        // A timeLeft of 0 loses even with the player intact.
        Game.timeLeft = 0;
        assertEquals(-1, Game.evaluateMission());
    }

    /** Starts campaign level 1 and stops its loop once it runs, so that a test can set the world up. */
    private static GameScreen levelOne() throws Exception {
        Game.initResources();
        Game.canvas = new GameCanvas();
        GameScreen screen = Game.screen;
        // The final 0 selects the level at index 0, which NewGameTest's levelIndex check shows is
        // level 1.
        screen.startLevel(false, false, false, true, 0);
        final long start = GameScreen.tickCount;
        // tickCount is static and counts loop ticks, so passing start + 5 proves the game thread
        // is running.
        assertTrue("the level runs", Emu.waitFor(10000, () -> GameScreen.tickCount > start + 5));
        stop(screen);
        return screen;
    }

    private static void stop(GameScreen screen) throws Exception {
        // The loop must have ended before a test writes objects or triggers, or the loop could
        // read half-set arrays. join waits at most 5 s.
        screen.stopRequested = true;
        screen.gameThread.join(5000);
    }

    @Test
    public void anAreaSwitchArmsTheSpawnPointsInItsRangeOnly() throws Exception {
        GameScreen screen = levelOne();
        // Tile (3, 2) is one tile from the switch at (2, 2), and (8, 8) is six tiles away. Both
        // start unarmed, so only the switch can arm them.
        Trigger near = Trigger.create(3 * 20, 2 * 20, false);
        Trigger far = Trigger.create(8 * 20, 8 * 20, false);
        near.armed = false;
        far.armed = false;
        // at (2, 2), switched on: arm the points up to one tile away, and wait while none changes (0x80)
        Game.objX = new char[] {2};
        Game.objY = new char[] {2};
        Game.objType = new char[] {15};
        Game.objParam = new char[] {0x81};
        Game.objFlags = new char[] {0};
        Game.objTimer = new char[] {0};
        Game.objTimerReset = new char[] {0};
        Game.objHighlight = new char[] {0};
        // All nine object arrays get one entry, so every per-object field the loop reads exists
        // for index 0.
        Game.objState = new char[] {3};
        screen.startThread();
        try {
            // The switch has done its work once its state drops from 3 to 0.
            assertTrue("the switch works", Emu.waitFor(5000, () -> Game.objState[0] == 0));
        } finally {
            // The stop sits in finally, so a failed wait does not leave the loop running into the
            // next test.
            stop(screen);
        }
        assertTrue(near.armed);
        assertFalse(far.armed);
    }

    @Test
    public void noMoreRankedAlliesComeThanThePlayersQuota() throws Exception {
        GameScreen screen = levelOne();
        screen.player.allyQuota1 = 1;
        Game.rapidSpawn = true;
        for (int col = 13; col <= 17; col += 2) {
            // Spawn points go at tiles (13, 9), (15, 9) and (17, 9). With rapidSpawn on and 60
            // ticks, each gets time to send tanks.
            Trigger.create(col * 20, 9 * 20, true);
        }
        screen.startThread();
        final long start = GameScreen.tickCount;
        try {
            assertTrue(Emu.waitFor(10000, () -> GameScreen.tickCount > start + 60));
        } finally {
            stop(screen);
        }
        int ranked = 0;
        for (int k = 0; k < Game.characters.size(); k++) {
            Character tank = (Character) Game.characters.elementAt(k);
            // Only active characters of tier 1 are counted against allyQuota1, which was set to 1.
            if (tank.active && tank.tier == 1) {
                ranked++;
            }
        }
        assertEquals(1, ranked);
    }

    /** A campaign level starts and runs, and is won once its enemies are gone. */
    @Test
    public void aCampaignLevelRunsAndIsWonWhenItsEnemiesAreGone() throws Exception {
        Game.initResources();
        Game.canvas = new GameCanvas();
        final GameScreen screen = Game.screen;
        screen.startLevel(false, false, false, true, 0);
        final long start = GameScreen.tickCount;
        assertTrue("the level runs", Emu.waitFor(10000, () -> GameScreen.tickCount > start + 30));
        assertFalse(screen.missionDone || screen.defeated);
        assertTrue("the first level has enemies", screen.reserveCount > 0);

        // stop the loop; the play field and the HUD draw
        screen.stopRequested = true;
        screen.gameThread.join(5000);
        // Each mode paints once into an off-screen image of the screen size, first the play field
        // and then the map view. mapMode is then put back.
        screen.paint(Image.createImage(Game.screenWidth, Game.screenHeight).getGraphics());
        screen.mapMode = true;
        screen.paint(Image.createImage(Game.screenWidth, Game.screenHeight).getGraphics());
        screen.mapMode = false;

        // take the enemies away and go on
        screen.reserveCount = 0;
        // Inactive characters are removed walking from the end, so removeElementAt does not shift
        // an element that is still to be checked.
        for (int k = Game.characters.size() - 1; k >= 0; k--) {
            if (!((Character) Game.characters.elementAt(k)).active) {
                Game.characters.removeElementAt(k);
            }
        }
        // Inactive units and towers are also cleared, so nothing but the player's side remains for
        // evaluateMission.
        for (int k = 0; k < Game.units.length; k++) {
            if (Game.units[k] != null && !Game.units[k].active) {
                Game.units[k] = null;
            }
        }
        for (int k = 0; k < Game.towers.length; k++) {
            if (Game.towers[k] != null && !Game.towers[k].active) {
                Game.towers[k] = null;
            }
        }
        screen.startThread();
        try {
            assertTrue("the mission is won", Emu.waitFor(10000, () -> screen.missionDone));
            assertFalse(screen.defeated);
        } finally {
            // The loop is only told to stop here, with no join, since the mission is already won.
            screen.stopRequested = true;
        }
    }
}
