import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A tank: the player (element 0 of Game.characters) and the AI tanks (Soldier). It moves tile by
 * tile through GridWalker, fires the equipped weapon, carries items and takes damage from shells,
 * explosions and mines. Items by id: 1 shell (unlimited), 2..6 other shells, 7 missile, 8 mortar,
 * 9..14 mines and timed bombs, 15 air strike, 16 repair, 17 steered rocket, 18 freeze clock,
 * 19 rocket, 20 map (1 map, 2 map with enemies), 21..23 kept only.
 */
public class Character extends GridWalker {
    /** Index into Game.characters of the tank on each cell, -1 for none. */
    public static int[][] cellIndex;
    /** AI tanks waiting to choose their next step; a few are served each frame. */
    public static Vector pathQueue = new Vector();
    /** Mission time of each campaign level. */
    public static int[] levelTimes;
    /** One entry per item id. */
    public static char[] itemSlots = new char[24];
    /** Start tile and totals of an online game. */
    public static int spawnX, spawnY, totalCoins, totalStars;

    /** Strength and reload ticks of the weapons 1..6, which fire the shell kinds 1..6. */
    private static int[] weaponStrengths = {0, 1, 2, 1, 2, 3, 4};
    private static int[] weaponReloads = {0, 12, 16, 14, 18, 20, 24};

    /** Ally rank 0..3. */
    public int tier;
    /** Tank kind: 0 the player or a ranked ally, 1..8 the kinds of the pools. */
    public int typeId;
    public int health, maxHealth, armor, maxArmor;
    public int coins, bonusPoints, score;
    /** The player's rank level. */
    public int level;
    /** Repair amount minus 1. */
    public int repairBonus = 1;
    /** Count of each item id. */
    public char[] items = new char[24];
    /** Upgrade levels: [2] mines, [8] air strikes. */
    public char[] stats = new char[9];
    /** The equipped item, the last weapon (1..8) and the item to go back to after a cursor. */
    public int selectedItem = 1, altItem = 1, spareItem = 1;
    public boolean destroyed = false;
    /** A timed pickup (Creature kind 0) is carried; it guards against damage. */
    public boolean guarded = false;
    public Vector effects = new Vector();
    public int creatureCount, animState, charge;
    public int[] slotOffsets = new int[1];
    public int missionTime, totalMissionTime, levelTime, totalLevelTime, actionCount;
    public long missionStartTick, levelStartTick;
    /** How many allies of rank 1..3 the player may have. */
    public int allyQuota1, allyQuota2, allyQuota3;
    public int lives, rank;
    /** Values of a downloaded map's header (GameCanvas) and of the score report. */
    public int tileX, tileY, reloadTime, bulletSpeed, armorBonus, shieldBonus, damage, ammo;
    public int kills, deaths, money, experience, stars, shields, bombs, bonuses, shotsHit, shotsFired, reload, firepower;
    public char[] weapons = new char[0], upgrades = new char[0];
    /** Coins paid for destroying this tank. */
    public int reward = 20;
    protected int reloadTicks = 0;
    private int startX, startY;

    public Character(Image image, int x, int y, int frameWidth, int frameHeight, int frames, int kind, boolean active) {
        super(image, x, y, -(frameWidth - 20) / 2, -(frameHeight - 20) / 2, false, frameWidth, frameHeight, frames);
        this.typeId = kind;
        this.active = active;
        this.startX = x;
        this.startY = y;
        this.maxHealth = 10;
        this.health = 10;
        this.setSpeed(2);
        this.configure(2, frames / 4, -2);
        this.defineCollisionRectangle(-this.offsetX + 2, -this.offsetY + 2, 16, 16);
    }

    /** Tanks lie in the band of tag 7 and are listed in Game.characters. */
    protected void register() {
        Game.layers.insert(this, Resources.findLayerIndex(Game.layers, 7));
        Game.characters.addElement(this);
    }

    protected void unregister() {
        super.unregister();
        this.removed = true;
    }

    public static void rebuildIndex() {
        if (cellIndex == null || cellIndex.length != Game.mapWidth || cellIndex.length > 0 && cellIndex[0].length != Game.mapHeight) {
            cellIndex = new int[Game.mapWidth][Game.mapHeight];
        }
        for (int col = 0; col < Game.mapWidth; col++) {
            for (int row = 0; row < Game.mapHeight; row++) {
                cellIndex[col][row] = -1;
            }
        }
        for (int k = 0; k < Game.characters.size(); k++) {
            Character tank = (Character) Game.characters.elementAt(k);
            if (!tank.removed && !tank.destroyed && GameScreen.isInBounds(tank.x / 20, tank.y / 20)) {
                cellIndex[tank.x / 20][tank.y / 20] = k;
            }
        }
    }

    /** Serves at most two waiting AI tanks per frame. */
    public static void processPathQueue() {
        for (int n = 0; n < 2 && pathQueue.size() > 0; n++) {
            Character tank = (Character) pathQueue.elementAt(0);
            pathQueue.removeElementAt(0);
            if (!tank.removed) {
                tank.choosePath();
            }
        }
    }

    protected void choosePath() {
    }

    /** Everything stands while a cursor is up; the freeze stops the enemies (but kind 6). */
    protected boolean isHeld() {
        return Game.screen.objectsPaused || Game.screen.bonusRunning && !this.active && this.typeId != 6;
    }

    public void setHealth(int value) {
        this.health = value < 0 ? 0 : (value > this.maxHealth ? this.maxHealth : value);
    }

    public int getLevelDivisor() {
        return this.level / 4 + 1;
    }

    /** A move or a turn starts only towards a tile that the tank may enter. */
    public boolean requestTurn(int newDirection, boolean allowReverse) {
        if (this.destroyed || this.cooldown > 2) {
            return false;
        }
        if (this.cooldown == 0 && newDirection == this.direction && !this.canEnter(newDirection, allowReverse)) {
            return false;
        }
        return super.requestTurn(newDirection, allowReverse);
    }

    /** Free ground: no wall (but for walkable ones), water, tank, gun or tower on the next tile. */
    public boolean canEnter(int dir, boolean reverse) {
        int col = this.x / 20;
        int row = this.y / 20;
        int step = reverse ? -1 : 1;
        switch (dir) {
            case 0:
                row += step;
                break;
            case 1:
                col -= step;
                break;
            case 2:
                row -= step;
                break;
            case 3:
                col += step;
                break;
        }
        if (!GameScreen.isInBounds(col, row)) {
            return false;
        }
        int cell = Game.wallLayer.getCell(col, row);
        if (cell != 0 && !Soldier.isWalkableCell(cell) || Game.waterLayer != null && Game.waterLayer.getCell(col, row) != 0) {
            return false;
        }
        for (int k = 0; k < Game.characters.size(); k++) {
            Character other = (Character) Game.characters.elementAt(k);
            if (other != this && !other.removed && !other.destroyed && other.occupiesCell(col, row)) {
                return false;
            }
        }
        for (int k = 0; k < Game.units.length; k++) {
            if (Game.units[k] != null && Game.units[k].isAtTile(col, row)) {
                return false;
            }
        }
        for (int k = 0; k < Game.towers.length; k++) {
            if (Game.towers[k] != null && Game.towers[k].isAtTile(col, row)) {
                return false;
            }
        }
        return true;
    }

    /** On each tile: crush a walkable wall cell and note the tank in cellIndex. */
    public void onArrive() {
        int col = this.x / 20;
        int row = this.y / 20;
        if (Soldier.isWalkableCell(Game.wallLayer.getCell(col, row))) {
            Game.wallLayer.setCell(col, row, 0);
        }
        rebuildIndex();
    }

    public void update() {
        if (this.destroyed || this.removed) {
            return;
        }
        for (int k = this.effects.size() - 1; k >= 0; k--) {
            ((Creature) this.effects.elementAt(k)).update();
        }
        // the repair cursor (Projectile) spends the kits: after the last one the weapon held before comes back
        if (this.selectedItem == 16 && this.items[16] == 0) {
            this.equip(this.altItem);
        }
        if (this.isHeld()) {
            return;
        }
        if (this.reloadTicks > 0) {
            this.reloadTicks--;
        }
        // After a cursor the tank waits: cooldown counts down from 10 or 30, then a move cut
        // short goes on.
        if (this.cooldown > 2) {
            if (--this.cooldown == 2) {
                this.cooldown = this.x % 20 == 0 && this.y % 20 == 0 ? 0 : 1;
            }
            return;
        }
        super.update();
        if (this.removed) {
            return;
        }
        Puff.spawnChance(this.x, this.y, this.health, this.maxHealth, this.lastHitTick, 500);
        // Mines of the other side are hidden, and hidden sprites never collide: the tile is compared.
        for (int k = 0; k < Game.turretCount; k++) {
            Turret mine = Game.turrets[k];
            if (mine != null && !mine.firing && mine.ownerActive != this.active && mine.isAtTile((this.x + 10) / 20, (this.y + 10) / 20)) {
                mine.onCollide(mine.x, mine.y, this, null);
                if (this.destroyed || this.removed) {
                    return;
                }
            }
        }
        for (int k = 0; k < Game.creatures.size(); k++) {
            Creature pickup = (Creature) Game.creatures.elementAt(k);
            if (!pickup.removed && this.collidesWith(pickup, false)) {
                this.pickUp(pickup);
            }
        }
    }

    /** Pickups: 0 guard for a while, 1 coins, 2 freeze, 3 health, 4 armor, 5 bonus; 6 and up are scenery. */
    private void pickUp(Creature pickup) {
        switch (pickup.kind) {
            case 0:
                pickup.attach(this, 1125 + this.slotOffsets[0] * 25 * 15 + 25 - 1);
                break;
            case 1:
                this.coins += 10;
                break;
            case 2:
                if (this.active) {
                    Game.screen.bonusRunning = true;
                    Game.screen.bonusCountdown = 10 * 25;
                }
                break;
            case 3:
                this.setHealth(this.maxHealth);
                break;
            case 4:
                this.armor = this.maxArmor;
                break;
            case 5:
                this.bonusPoints++;
                break;
            default:
                return;
        }
        pickup.onCollide(this);
    }

    /** Shoots the equipped weapon 1..6; item counts are its ammunition, item 1 never runs out. */
    public void fire() {
        if (this.destroyed || this.reloadTicks > 0 || this.cooldown > 2 || this.selectedItem > 6) {
            return;
        }
        int item = this.selectedItem;
        if (item > 1 && this.items[item] == 0) {
            return;
        }
        if (super.fire(item, weaponStrengths[item])) {
            this.reloadTicks = weaponReloads[item];
            this.actionCount++;
            this.shotsFired++;
            if (item > 1 && --this.items[item] == 0) {
                this.equip(1);
            }
        }
    }

    public void useItem(int item) {
        if (this.destroyed || this.items[item] == 0 || this.cooldown > 2) {
            return;
        }
        Projectile shot;
        switch (item) {
            case 7:
            case 8:
                if (this.reloadTicks > 0) {
                    return;
                }
                if (item == 7) {
                    super.fire(0, 4);
                } else {
                    Projectile.create(this.x - 1, this.y - 3, 10, 7, 3, this.direction, this, false, true);
                }
                this.reloadTicks = 25;
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                if (Turret.createAt(this, item) == null) {
                    return;
                }
                break;
            case 15:
                if (Game.screen.launched) {
                    return;
                }
                // The cursor is paid for when the strike is confirmed (Projectile.detonate).
                this.spareItem = this.altItem;
                shot = Projectile.create(this.x, this.y, 0, 15, 4, this.direction, this, false, true);
                // A cursor stops on each tile and touches nothing.
                shot.gated = true;
                shot.inserting = true;
                Game.screen.focused = shot;
                Game.screen.strikeCursorActive = true;
                Game.screen.objectsPaused = true;
                return;
            case 16:
                shot = Projectile.create(this.x, this.y, 0, 24, 4, this.direction, this, false, true);
                shot.gated = true;
                shot.inserting = true;
                Game.screen.focused = shot;
                Game.screen.healCursorActive = true;
                Game.screen.objectsPaused = true;
                return;
            case 17:
                Game.screen.focused = Projectile.create(this.x - 2, this.y - 3, 12, 9, 3, this.direction, this, true, false);
                break;
            case 18:
                Game.screen.bonusRunning = true;
                Game.screen.bonusCountdown = 15 * 25;
                break;
            case 19:
                Projectile.create(this.x - 2, this.y - 3, 10, 8, 4, this.direction, this, false, false);
                break;
            default:
                return;
        }
        this.actionCount++;
        if (--this.items[item] == 0) {
            this.equip(this.altItem);
        }
    }

    public void equip(int item) {
        this.selectedItem = item;
        if (item <= 8) {
            this.altItem = item;
        }
    }

    /** Steps through the items held: wrapping steps go round, the others stop at the ends. */
    public void cycleItem(boolean forward, boolean wrap) {
        int item = this.selectedItem;
        for (int n = 0; n < this.items.length; n++) {
            item += forward ? 1 : -1;
            if (item < 1 || item >= this.items.length) {
                if (!wrap) {
                    return;
                }
                item = forward ? 1 : this.items.length - 1;
            }
            if (this.items[item] > 0) {
                this.selectedItem = item;
                return;
            }
        }
    }

    /** Hit by a shell: the shell is spent unless a heavy one goes on through a weaker tank. */
    public void onHit(int hitX, int hitY, Projectile shot) {
        super.onHit(hitX, hitY, shot);
        int damage = shot.strength;
        if (shot.heavy && damage > this.health + this.armor) {
            shot.strength -= this.health + this.armor;
        } else {
            shot.unregister();
        }
        int effect = shot.kind == 0 ? 2 : (shot.kind == 2 || shot.kind == 4 ? 1 : (shot.kind == 5 || shot.kind == 6 ? 4 : 0));
        Explosion.createExplosion(hitX, hitY, effect, 0, shot.owner);
        if (shot.owner == Game.screen.player) {
            Game.screen.player.shotsHit++;
        }
        this.hurt(damage, shot.owner);
    }

    /** Hurt by an explosion. */
    public void takeHit(int damage, GameSprite by, int hitX, int hitY) {
        this.lastHitTick = GameScreen.tickCount;
        this.hurt(damage, by);
    }

    /** Drove onto a mine of the kind shotType. */
    public void hitBy(int shotType, Turret mine, int hitX, int hitY) {
        this.lastHitTick = GameScreen.tickCount;
        this.hurt(shotType, mine.owner);
    }

    /** A wall or water appeared on the tank's tile. */
    public void bury() {
        this.die(null);
    }

    /** Armor takes the damage first; a guarding pickup stops it. */
    protected void hurt(int damage, GameSprite by) {
        if (damage <= 0 || this.destroyed || this.removed || this.guarded) {
            return;
        }
        if (by == Game.screen.player && this != Game.screen.player) {
            Game.screen.hovered = this;
        }
        int absorbed = damage < this.armor ? damage : this.armor;
        this.armor -= absorbed;
        this.setHealth(this.health - (damage - absorbed));
        if (this.health <= 0) {
            this.die(by);
        }
    }

    /**
     * Explodes. The player pays the reward for an enemy it destroyed. The player waits to respawn
     * while lives are left; other tanks leave the map.
     */
    protected void die(GameSprite by) {
        Character hero = Game.screen.player;
        if (by == hero && hero != null && this.active != hero.active) {
            hero.coins += this.reward / hero.getLevelDivisor();
            hero.score++;
            hero.kills++;
        }
        Explosion.createExplosion(this.x, this.y, 2, 0, null);
        if (Game.detailLevel >= 2) {
            Explosion.createExplosion(this.x + Game.random(0, 13) - 7, this.y + Game.random(0, 13) - 7, 0, 0, null);
        }
        if (Game.detailLevel >= 3) {
            Marker2.create(this.x + 10, this.y + 10, 5, 0);
        }
        GameScreen.replaceTerrain(this.x / 20, this.y / 20);
        Game.screen.shakeTicks = 20;
        Game.screen.shakeAmount = 12;
        if (Game.screen.hovered == this) {
            Game.screen.hovered = null;
        }
        if (this == hero) {
            this.destroyed = true;
            this.deaths++;
            this.setVisible(false);
            if (this.lives > 0) {
                this.lives--;
                Game.screen.delayedActive = true;
                Game.screen.delayUntil = GameScreen.tickCount + 100;
            }
        } else {
            this.unregister();
        }
        rebuildIndex();
    }

    /** Back at the start tile with full health. */
    public void respawn() {
        Game.screen.delayedActive = false;
        this.destroyed = false;
        this.cooldown = 0;
        this.setHealth(this.maxHealth);
        this.armor = this.maxArmor;
        this.setPosition(this.startX, this.startY);
        this.setDirection(2);
        Game.screen.focused = this;
        rebuildIndex();
    }

    /** Per-level start: the camera follows this tank and the clocks start. */
    public void initialize() {
        Game.screen.focused = this;
        this.startX = this.x;
        this.startY = this.y;
        this.destroyed = false;
        this.missionStartTick = GameScreen.totalTicks;
        this.levelStartTick = GameScreen.tickCount;
        pathQueue.removeAllElements();
        rebuildIndex();
    }

    /** 0 campaign, 1 custom map: the kept progress is loaded; 2 restored game: kept as restored. */
    public void setStartMode(int mode) {
        if (mode != 2) {
            this.resetProgress();
        }
    }

    /** A new tank for a downloaded map, before the map's header sets its values. */
    public void reset() {
        for (int k = 0; k < this.items.length; k++) {
            this.items[k] = 0;
        }
        this.items[1] = 1;
        this.equip(1);
        this.armor = 0;
        this.destroyed = false;
        this.kills = 0;
        this.deaths = 0;
        this.shotsFired = 0;
        this.shotsHit = 0;
    }

    /** Puts the header into play: the upgrades are the tank's stats and it starts on the header's tile. */
    public void applyStats() {
        for (int k = 0; k < this.upgrades.length && k < this.stats.length; k++) {
            this.stats[k] = this.upgrades[k];
        }
        this.startX = this.tileX * 20;
        this.startY = this.tileY * 20;
        this.setPosition(this.startX, this.startY);
    }

    /** Writes the player's kept state into Game.progress. */
    public void storeProgress() {
        char[] p = Game.progress;
        for (int k = 0; k < this.items.length; k++) {
            p[k] = this.items[k];
        }
        for (int k = 0; k < this.stats.length; k++) {
            p[24 + k] = this.stats[k];
        }
        p[33] = (char) this.maxHealth;
        p[34] = (char) this.maxArmor;
        p[35] = (char) this.coins;
        p[36] = (char) (this.coins >> 16);
        p[37] = (char) this.score;
        p[38] = (char) this.bonusPoints;
        p[39] = (char) this.level;
        p[40] = (char) this.repairBonus;
        p[41] = (char) this.lives;
        p[42] = (char) this.allyQuota1;
        p[43] = (char) this.allyQuota2;
        p[44] = (char) this.allyQuota3;
        p[45] = (char) this.slotOffsets[0];
        p[46] = (char) this.totalMissionTime;
        p[47] = (char) (this.totalMissionTime >> 16);
        p[48] = (char) this.totalLevelTime;
        p[49] = (char) (this.totalLevelTime >> 16);
    }

    /** Reloads the kept state from Game.progress; empty progress gives a new tank. */
    public void resetProgress() {
        char[] p = Game.progress;
        if (p[33] == 0) {
            p[1] = 1;
            p[33] = 10;
            p[40] = 1;
            p[41] = 2;
        }
        for (int k = 0; k < this.items.length; k++) {
            this.items[k] = p[k];
        }
        for (int k = 0; k < this.stats.length; k++) {
            this.stats[k] = p[24 + k];
        }
        this.maxHealth = p[33];
        this.maxArmor = p[34];
        this.coins = p[35] | p[36] << 16;
        this.score = p[37];
        this.bonusPoints = p[38];
        this.level = p[39];
        this.repairBonus = p[40];
        this.lives = p[41];
        this.allyQuota1 = p[42];
        this.allyQuota2 = p[43];
        this.allyQuota3 = p[44];
        this.slotOffsets[0] = p[45];
        this.totalMissionTime = p[46] | p[47] << 16;
        this.totalLevelTime = p[48] | p[49] << 16;
        this.health = this.maxHealth;
        this.armor = this.maxArmor;
        this.selectedItem = 1;
        this.altItem = 1;
        this.spareItem = 1;
    }
}
