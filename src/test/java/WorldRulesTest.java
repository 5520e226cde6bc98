/*
 * Checks combat and movement rules on a bare 10x10 map rebuilt before each test. Pieces are placed
 * with the game's own constructors and spawn calls, and play advances shells and explosions in the
 * game loop's order. Results are read from health, coins, items, layer cells and the game's lists.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the tanks, shells, explosions and mines. */
public class WorldRulesTest {

    @BeforeClass
    public static void boot() {
        Emu.boot();
    }

    @Before
    public void emptyWorld() {
        Game.screen = new GameScreen();
        Game.resetLevelState();
        Game.mapWidth = 10;
        Game.mapHeight = 10;
        // Each blank strip holds width/20 tiles: 90 ground, 18 wall and 3 water. A TiledLayer
        // refuses a cell index above its tile count, so the wall values 1, 3 and 9 used below need
        // the 18 wall tiles.
        Game.groundLayer = new TiledLayer(10, 10, Image.createImage(20 * 90, 20), 20, 20);
        Game.wallLayer = new TiledLayer(10, 10, Image.createImage(20 * 18, 20), 20, 20);
        Game.waterLayer = new TiledLayer(10, 10, Image.createImage(20 * 3, 20), 20, 20);
        Game.detailLevel = 1;
        Game.teamsEnabled = false;
        Game.bulletImage = Image.createImage(24 * 23, 24);
        Game.explosionImage = Image.createImage(15 * 17, 15);
        Game.bigExplosionImage = Image.createImage(35 * 28, 35);
        Game.unitImage = Image.createImage(24 * 16, 24);
        Game.turretImage = Image.createImage(20 * 5, 20);
    }

    private static Character tank(int col, int row, boolean active) {
        // Tiles are 20 pixels, so tile (5,5) puts the tank at (100,100).
        Character tank = new Character(Game.unitImage, col * 20, row * 20, 24, 24, 16, 0, active);
        Character.rebuildIndex();
        return tank;
    }

    /** Runs shells and explosions the way the game loop does. */
    private static void play(int ticks) {
        for (int t = 0; t < ticks; t++) {
            // Shells marked removed in one tick leave the list only at the start of the next tick,
            // before any update runs.
            for (int k = 0; k < Game.removedProjectiles.size(); k++) {
                Game.projectiles.removeElement(Game.removedProjectiles.elementAt(k));
            }
            Game.removedProjectiles.removeAllElements();
            for (int k = 0; k < Game.projectiles.size(); k++) {
                ((Projectile) Game.projectiles.elementAt(k)).update();
            }
            for (int k = 0; k < Game.explosions.size(); k++) {
                ((Explosion) Game.explosions.elementAt(k)).update();
                // The k-- keeps the next explosion from being skipped after a removal shifts the
                // list.
                if (((Explosion) Game.explosions.elementAt(k)).removed) {
                    Game.explosions.removeElementAt(k--);
                }
            }
            GameScreen.tickCount++;
        }
    }

    @Test
    public void aShellStepsTheDamageStageOfABrickWall() {
        Game.wallLayer.setCell(5, 2, 1);
        Character player = tank(5, 5, true);
        Game.screen.player = player;

        player.fire();
        play(40);

        // The wall at (5,2) lies in the shell's path from the tank at (5,5), and the hit moves the
        // cell from 1 to 3.
        assertEquals(3, Game.wallLayer.getCell(5, 2));
        // Counts the shells still live, since removed ones stay in projectiles until the next
        // tick.
        assertEquals(0, Game.projectiles.size() - Game.removedProjectiles.size());
    }

    @Test
    public void anExplosionHurtsATankInRangeOnly() {
        Character near = tank(3, 3, false);
        Character far = tank(6, 3, false);

        // The blast at (60,60) is on near's tile (3,3), while far sits 60 pixels away at (120,60).
        // Near drops from 10 to 7 and far keeps 10.
        Explosion.spawn(60, 60, 0, 0, 3, false, false, false, null);
        play(10);

        assertEquals(7, near.health);
        assertEquals(10, far.health);
    }

    @Test
    public void aHeavyShellThatDestroysAGunFliesOnWithTheStrengthLeft() {
        Game.unitImage = Image.createImage(22 * 12, 26 * 12);
        Game.enemyImage = Image.createImage(24, 4 * 12);
        Character player = tank(5, 8, true);
        Game.screen.player = player;
        // Two guns stand in the tank's column, at rows 5 and 2 above the tank at row 8. The nearer
        // gun is left with 2 health, so the one shot of item 5 destroys it and still reaches the
        // gun behind, which ends one below its maximum.
        Unit.spawn(1, 5, 5, false, 0, false);
        Unit.spawn(1, 5, 2, false, 0, false);
        Unit damaged = Game.units[0];
        Unit behind = Game.units[1];
        damaged.setHealth(2, damaged.maxHealth);
        player.selectedItem = 5;
        player.items[5] = 1;

        player.fire();
        play(60);

        assertNull(Game.units[0]);
        assertEquals(behind.maxHealth - 1, behind.health);
    }

    @Test
    public void anAirStrikeLeavesNothingBehindWhenItEnds() {
        Game.screenWidth = 176;
        Game.screenHeight = 176;
        int layers = Game.layers.getSize();
        Game.screen.launched = true;

        new Strike(Image.createImage(84 * 2, 84), 0, 100, 100, 0, 50, null);
        // The loop is bounded at 400 ticks, so a strike that never ends fails the null check
        // instead of hanging. play(60) then lets the remaining explosions finish before the layer
        // count is compared.
        for (int t = 0; t < 400 && Game.screen.strike != null; t++) {
            Game.screen.strike.update();
            play(1);
        }
        play(60);

        assertNull(Game.screen.strike);
        assertEquals(layers, Game.layers.getSize());
    }

    @Test
    public void aPickupGoneAmongManyOthersPassesItsGlowOn() throws Exception {
        Game.detailLevel = 5;
        Game.overlayImage = Image.createImage(500, 100);
        Game.creatureImage = Image.createImage(20 * 20, 20);
        Creature taken = Creature.spawnAt(5, 5, 0);
        Creature gone = Creature.spawnAt(4, 4, 0);
        // Places eight more pickups around tiles 4 to 6, so there are others for the glow to pass
        // to; only one glow exists at first.
        for (int k = 1; k < 9; k++) {
            Creature.spawnAt(4 + k % 3, 4 + k / 3, 0);
        }
        assertEquals(1, Marker2.glows.size());
        gone.unregister(); // taken earlier in the same tick: still in the list

        taken.unregister();

        assertTrue(taken.removed);
        assertTrue("the glow passes on", Marker2.glows.size() > 1);
        java.lang.reflect.Field target = Creature.class.getDeclaredField("target");
        target.setAccessible(true);
        assertNull("none for a pickup already gone", target.get(gone));
    }

    @Test
    public void aMineHurtsTheTankThatDrivesOntoIt() {
        // The mine sits at (60,40), tile (3,2), just above the tank at (3,3); direction 2 moves
        // toward row 2, as aWallStopsATank also shows. Driving onto the mine takes health from 10
        // to 7 and empties its turrets slot.
        Turret mine = new Turret(Game.turretImage, 60, 40, 0, 0, 20, 20, 0, null, false, false, true);
        mine.shotType = 3;
        Character player = tank(3, 3, true);

        assertTrue(player.requestTurn(2, false));
        for (int t = 0; t < 12; t++) {
            player.update();
        }

        assertEquals(7, player.health);
        assertNull(Game.turrets[0]);
    }

    @Test
    public void aWallStopsATank() {
        Game.wallLayer.setCell(3, 2, 9);
        Character player = tank(3, 3, true);

        // requestTurn returns false when the wall tile blocks the move, and y stays at 60 (row 3).
        assertFalse(player.requestTurn(2, false));
        assertEquals(60, player.y);
    }

    @Test
    public void aDestroyedEnemyPaysThePlayerItsReward() {
        Character player = tank(5, 8, true);
        Game.screen.player = player;
        Game.screen.reserveCount = 1;
        // The enemy at (100,40) is straight up the column from the player at (100,160), and it is
        // element 1, after the player. One shot of item 2 leaves 4 of the 5 and pays 20 coins and
        // 1 point.
        assertTrue(Soldier.spawnUnit(100, 40, 24, 24, 16, 1, false, 0, Game.unitImage, 1));
        Character enemy = (Character) Game.characters.elementAt(1);
        player.selectedItem = 2;
        player.items[2] = 5;

        player.fire();
        play(60);

        assertTrue(enemy.removed);
        assertEquals(20, player.coins);
        assertEquals(1, player.score);
        assertEquals(4, player.items[2]);
    }
}
