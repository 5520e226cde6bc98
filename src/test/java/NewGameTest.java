/*
 * Plays a new game through the emulator and the canvas's key handlers, and each test picks up the
 * game in the state the previous one left it in. The game runs on its own threads, so every check
 * polls with Emu.waitFor. To set the world up, a test calls stop to end the loop, edits fields,
 * then resumes play with startThread. Comparing gameThread with the thread seen before tells a
 * newly started level from the old one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new game as a user plays it: the story, level 1, a kill, a win that leads to level 2, the shop at the base and a repair,
 * a defeat with its retry, and the ending after the last level. One emulator serves the class, so the tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {

    private static void press(int key) {
        // Pressing and releasing at once keeps the key from counting as held.
        Game.canvas.keyPressed(key);
        Game.canvas.keyReleased(key);
    }

    /** Stops the game loop, so the test can set the world up, and returns the screen. */
    private static GameScreen stop() throws Exception {
        GameScreen s = Game.screen;
        // The thread is read before stopping, since stop may be called before any level has
        // started, when it is still null.
        Thread loop = s.gameThread;
        s.stopRequested = true;
        if (loop != null) {
            loop.join(5000);
        }
        return s;
    }

    /** No enemy is left to come; the enemies on the map are buried, as a scripted wall does it. */
    private static void clearEnemies(GameScreen s) {
        // Zeroing the reserve and all eight pools means no enemy remains to come.
        s.reserveCount = 0;
        Game.enemyPool0 = Game.enemyPool1 = Game.enemyPool2 = Game.enemyPool3 = Game.enemyPool4 = Game.enemyPool5 = Game.enemyPool6 = Game.enemyPool7 = 0;
        // Index 0 is the player, as loadLevelData places it, so the walk stops before it. Inactive
        // characters are the enemies, and each is buried.
        for (int k = Game.characters.size() - 1; k > 0; k--) {
            Character c = (Character) Game.characters.elementAt(k);
            if (!c.active) {
                c.bury();
            }
        }
        // Inactive units and towers are cleared the same way, so no enemy is left for the win
        // check.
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
    }

    @Test
    public void a_newGameTellsTheStoryThenLevelOnePlays() throws Exception {
        // Emu.start gets a thread of its own, so the test can go on and poll the game while it
        // runs.
        new Thread(() -> Emu.start()).start();
        assertTrue(Emu.waitFor(20000, () -> Game.splash != null && Game.gameState == 1));
        Thread.sleep(300);
        // The key is pressed with no release to leave the intro. The wait that follows ends on the
        // main menu, in state 3 and screen 0.
        Game.canvas.keyPressed(Canvas.KEY_NUM1);
        assertTrue(Emu.waitFor(60000, () -> Game.gameState == 3 && Game.screen != null && Game.canvas.screenId == 0));

        // the highest detail, fixed, as the settings set it: every picture the level uses must load
        Game.autoDetail = false;
        Game.detailLevel = 7;
        press(Game.keyOk);
        assertTrue("Play opens its submenu", Emu.waitFor(5000, () -> Game.canvas.screenId == 1));
        // The pause lets the menu settle before the next key, so the press reaches the new screen.
        Thread.sleep(500);
        press(Game.keyOk);
        assertTrue("New game tells the story", Emu.waitFor(5000, () -> Game.canvas.screenId == 11));
        Thread.sleep(500);
        press(Game.keyOk);
        assertTrue("then level 1 plays", Emu.waitFor(10000, () -> Game.gameState == 2 && Game.screen.gameThread != null));
        // Index 0 is level 1.
        assertEquals(0, Game.screen.levelIndex);
        final long start = GameScreen.tickCount;
        assertTrue(Emu.waitFor(5000, () -> GameScreen.tickCount > start + 20));
    }

    @Test
    public void b_aTankDestroyedByThePlayersShellsCounts() throws Exception {
        assertTrue("an enemy arrives", Emu.waitFor(10000,
                () -> Game.characters.size() > 1 && !((Character) Game.characters.elementAt(1)).active));
        GameScreen s = stop();
        Character player = s.player;
        Character enemy = (Character) Game.characters.elementAt(1);
        // the enemy stands two tiles ahead of the player (who faces up), held by the freeze bonus
        enemy.setPosition(player.x, player.y - 40);
        enemy.x = player.x;
        enemy.y = player.y - 40;
        Character.rebuildIndex();
        s.bonusRunning = true;
        s.bonusCountdown = 500;
        // The enemies still to beat are the reserve plus countOther, the number the HUD shows.
        final int left = s.reserveCount + s.countOther;
        final int score = player.score;
        s.startThread();

        // Fire is held down until the enemy is removed, and released in finally so no held key
        // carries into later tests.
        Game.canvas.keyPressed(Game.bindA4);
        try {
            assertTrue("the shells destroy it", Emu.waitFor(10000, () -> enemy.removed));
        } finally {
            Game.canvas.keyReleased(Game.bindA4);
        }
        assertTrue("the HUD counts one enemy less", Emu.waitFor(5000, () -> s.reserveCount + s.countOther == left - 1));
        assertEquals(score + 1, player.score);
        assertEquals("no picture was missing", 7, Game.detailLevel);
    }

    @Test
    public void c_winningLevelOneStartsLevelTwo() throws Exception {
        GameScreen s = stop();
        clearEnemies(s);
        s.startThread();
        assertTrue("the mission is won", Emu.waitFor(10000, () -> s.missionDone));
        final Thread won = s.gameThread;
        // bindA6 moves on from the won mission to the between-levels screen (state 4), and from
        // there to level 2 at index 1.
        press(Game.bindA6);
        assertTrue("the between-levels screen comes", Emu.waitFor(5000, () -> Game.gameState == 4));
        assertTrue("then level 2", Emu.waitFor(8000, () -> Game.gameState == 2 && s.gameThread != won && s.gameThread != null));
        assertEquals(1, s.levelIndex);
        assertTrue(!s.missionDone);
    }

    @Test
    public void d_aVisitToTheBaseSellsItemsForCoinsAndTheLevelGoesOn() throws Exception {
        assertTrue("an enemy arrives", Emu.waitFor(10000,
                () -> Game.characters.size() > 1 && !((Character) Game.characters.elementAt(1)).active));
        GameScreen s = stop();
        Character player = s.player;
        Character enemy = (Character) Game.characters.elementAt(1);
        // Hurting the enemy for 1000 destroys it once the loop runs again.
        enemy.hurt(1000, player);
        s.startThread();
        assertTrue("an enemy is destroyed before the visit", Emu.waitFor(5000, () -> enemy.removed));
        stop();
        final int left = s.reserveCount + s.countOther;
        final int score = player.score;
        // The first trigger is the exit tile, so the player is moved onto it with 50 coins before
        // opening the pause menu.
        GameSprite home = (GameSprite) Game.triggers.elementAt(0);
        player.x = home.x;
        player.y = home.y;
        player.coins = 50;
        s.messageTicks = 0;
        press(Game.bindA5);
        assertTrue("the pause menu", Emu.waitFor(5000, () -> Game.gameState == 3 && Game.canvas.screenId == 8));
        // Row 1 of the pause menu (screen 8) leads to the base.
        Game.canvas.cursor2 = 1;
        press(Game.keyOk);
        assertTrue("to the base: the shop", Emu.waitFor(5000, () -> Game.gameState == 4));
        Thread.sleep(2500);
        assertEquals("it waits for a key", 4, Game.gameState);
        // From k = 2 to 14 is 13 presses of bindA3, which moves the shop cursor to the air strike.
        for (int k = 2; k < 15; k++) {
            press(Game.bindA3);
        }
        // An air strike costs 30, so 50 coins become 20. A second buy with 20 coins changes
        // nothing, and items[15] stays at 1.
        press(Game.bindA4);
        assertEquals("an air strike for 30 coins", 20, player.coins);
        press(Game.bindA4);
        assertEquals("too few coins buy nothing", 20, player.coins);
        assertEquals(1, player.items[15]);
        // One more bindA3 moves to the repair kit. At 20 coins it uses the last 20, which is why
        // coins are 0 afterwards.
        press(Game.bindA3);
        press(Game.bindA4);
        assertEquals("a repair kit for 20", 1, player.items[16]);

        final Thread before = s.gameThread;
        // bindA7 leaves the shop. The level goes on in a new loop with the player, score, items
        // and enemy count unchanged.
        press(Game.bindA7);
        assertTrue("another key: the level goes on", Emu.waitFor(8000, () -> Game.gameState == 2 && s.gameThread != before && s.gameThread != null));
        assertEquals("on the base tile", home.x, player.x);
        assertEquals(home.y, player.y);
        assertEquals(0, player.coins);
        assertEquals(1, player.items[15]);
        assertEquals(score, player.score);
        assertEquals("the destroyed enemy stays gone", left, s.reserveCount + s.countOther);

        // the last repair kit mends the tank; then FIRE shoots a shell again
        stop();
        // With health one below maximum, the kit has something to mend. The last column and
        // direction 3 set up the map-edge case from the comment above.
        player.setHealth(player.maxHealth - 1);
        // a tank facing the map's edge: the repair cursor cannot step off its tile
        player.x = (Game.mapWidth - 1) * 20;
        player.setDirection(3);
        // Item 16 is the repair kit bought at the base.
        player.equip(16);
        s.startThread();
        press(Game.bindA4);
        // The first fire puts focus on the repair cursor, a Projectile. The second fire uses the
        // kit and sets items[16] back to 0.
        assertTrue("the repair cursor", Emu.waitFor(5000, () -> s.focused instanceof Projectile));
        press(Game.bindA4);
        assertTrue("mends the tank", Emu.waitFor(5000, () -> player.health == player.maxHealth && player.items[16] == 0));
        // After the repair, item 1 is selected again, and fire must raise shotsFired.
        assertTrue("the weapon held before comes back", Emu.waitFor(2000, () -> player.selectedItem == 1));
        final int shots = player.shotsFired;
        Game.canvas.keyPressed(Game.bindA4);
        try {
            assertTrue("FIRE shoots", Emu.waitFor(5000, () -> player.shotsFired > shots));
        } finally {
            Game.canvas.keyReleased(Game.bindA4);
        }
    }

    @Test
    public void e_aDefeatOffersRetry() throws Exception {
        GameScreen s = stop();
        // With one unit of time left, the running loop soon reaches the time-out defeat.
        Game.timeLeft = 1;
        s.startThread();
        assertTrue("the time runs out", Emu.waitFor(10000, () -> s.defeated));
        final Thread lost = s.gameThread;
        // bindA6 retries the level. A new loop with defeated cleared and the same index, 1, shows
        // it is the same level.
        press(Game.bindA6);
        assertTrue("the key retries the level", Emu.waitFor(10000, () -> Game.gameState == 2 && s.gameThread != lost && !s.defeated));
        assertEquals(1, s.levelIndex);
    }

    @Test
    public void f_winningTheLastLevelShowsTheEnding() throws Exception {
        GameScreen s = stop();
        final Thread before = s.gameThread;
        Game.canvas.gameThread = null;
        // Index 39 is the last of the 40 campaign levels.
        Game.menu.loadLevel(39, false, false, false);
        assertTrue(Emu.waitFor(8000, () -> Game.gameState == 2 && s.gameThread != before && s.gameThread != null));
        assertEquals(39, s.levelIndex);
        stop();
        clearEnemies(s);
        // the last level wants the exit reached: its exit object allows the victory
        Game.victoryAllowed = true;
        s.startThread();
        assertTrue(Emu.waitFor(10000, () -> s.missionDone));
        press(Game.bindA6);
        // Screen 24 shows the ending and plays final.mid. Two OK presses then lead back to the
        // main menu, screen 0.
        assertTrue("the ending follows", Emu.waitFor(5000, () -> Game.gameState == 3 && Game.canvas.screenId == 24));
        assertTrue(Emu.waitFor(5000, () -> "final.mid".equals(Game.currentMusic)));
        press(Game.keyOk);
        press(Game.keyOk);
        assertTrue("a key leads to the main menu", Emu.waitFor(5000, () -> Game.canvas.screenId == 0));
    }
}
