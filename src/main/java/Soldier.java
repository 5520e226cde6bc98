import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * An AI tank: an enemy (not active) or an ally (active). Enemies head for the origin of the
 * distance map (the player's start) and chase a tank of the other side that comes within
 * chaseRange tiles; allies hunt in the same way or roam. Both fire at tanks and guns of the other
 * side in a straight line of sight.
 */
public final class Soldier extends Character {
    public static int originX, originY;
    /** Tiles within which a tank of the other side is chased. */
    public static int chaseRange = 4;
    /** Percent of the steps that follow the plan; the others go a random way. */
    public static int chaseThreshold = 60;
    /** Steps from each cell to the origin over open cells. */
    private static int[][] distance;
    private static final int FAR = 9999;

    /** By kind: 0 a ranked ally, 1..8 the kinds of the pools. */
    private static int[] kindHealth = {4, 2, 3, 4, 5, 6, 8, 10, 12};
    private static int[] kindWeapon = {1, 1, 1, 3, 2, 4, 5, 0, 6};
    private static int[] kindStrength = {1, 1, 1, 1, 2, 2, 3, 3, 4};
    private static int[] kindSpeed = {2, 1, 2, 1, 1, 2, 1, 1, 1};
    private static int[] kindReload = {30, 40, 35, 35, 40, 40, 45, 60, 60};
    private static int[] kindReward = {20, 20, 25, 30, 35, 40, 45, 50, 70};

    /** AI mode set by the script: 1 holds its tile, 2 roams at random, the others hunt. */
    public int substate = 0;
    private boolean queued = false;

    private Soldier(Image image, int x, int y, int frameWidth, int frameHeight, int frames, int kind, boolean active, int rank) {
        super(image, x, y, frameWidth, frameHeight, frames, kind, active);
        this.tier = rank;
        this.maxHealth = kindHealth[kind] + rank * 2;
        this.health = this.maxHealth;
        this.reward = kindReward[kind];
        this.setSpeed(kindSpeed[kind]);
        this.setDirection(active ? 2 : 0);
        this.reloadTicks = kindReload[kind];
    }

    /** Wall cells that tanks drive through (and crush) and that do not block sight. */
    public static boolean isWalkableCell(int wallCell) {
        return wallCell >= 14;
    }

    private static boolean isOpen(int col, int row) {
        int cell = Game.wallLayer.getCell(col, row);
        return (cell == 0 || isWalkableCell(cell)) && (Game.waterLayer == null || Game.waterLayer.getCell(col, row) == 0);
    }

    public static void resetDistanceMap(int col, int row) {
        originX = col;
        originY = row;
        distance = new int[Game.mapWidth][Game.mapHeight];
        for (int c = 0; c < Game.mapWidth; c++) {
            for (int r = 0; r < Game.mapHeight; r++) {
                distance[c][r] = FAR;
            }
        }
    }

    /** One relaxation pass over the map (forwards, then backwards) from the cell (col, row). */
    public static void floodDistance(int col, int row) {
        if (distance == null || distance.length != Game.mapWidth) {
            resetDistanceMap(col, row);
        }
        if (!GameScreen.isInBounds(col, row)) {
            return;
        }
        distance[col][row] = 0;
        int cells = Game.mapWidth * Game.mapHeight;
        for (int pass = 0; pass < 2; pass++) {
            for (int n = 0; n < cells; n++) {
                int i = pass == 0 ? n : cells - 1 - n;
                int c = i % Game.mapWidth;
                int r = i / Game.mapWidth;
                if (!isOpen(c, r)) {
                    continue;
                }
                int best = distance[c][r];
                if (c > 0 && distance[c - 1][r] + 1 < best) {
                    best = distance[c - 1][r] + 1;
                }
                if (c < Game.mapWidth - 1 && distance[c + 1][r] + 1 < best) {
                    best = distance[c + 1][r] + 1;
                }
                if (r > 0 && distance[c][r - 1] + 1 < best) {
                    best = distance[c][r - 1] + 1;
                }
                if (r < Game.mapHeight - 1 && distance[c][r + 1] + 1 < best) {
                    best = distance[c][r + 1] + 1;
                }
                distance[c][r] = best;
            }
        }
    }

    /**
     * Spawns count tanks of the kind; x of -2 picks a free armed spawn point (Trigger) of the same
     * side at random. Each tank is taken from its pool. False when none could spawn.
     */
    public static boolean spawnUnit(int x, int y, int frameWidth, int frameHeight, int frames, int kind, boolean active, int rank, Image image, int count) {
        boolean spawned = false;
        for (int n = 0; n < count; n++) {
            int px = x;
            int py = y;
            if (x == -2) {
                Vector free = new Vector();
                for (int k = 1; k < Game.triggers.size(); k++) {
                    Trigger point = (Trigger) Game.triggers.elementAt(k);
                    if (point.armed && point.active == active && point.findCollidingUnit() == null) {
                        free.addElement(point);
                    }
                }
                if (free.size() == 0) {
                    return spawned;
                }
                Trigger point = (Trigger) free.elementAt(Game.random(0, free.size()));
                px = point.x;
                py = point.y;
            }
            new Soldier(image, px, py, frameWidth, frameHeight, frames, kind, active, rank);
            if (kind > 0) {
                takeFromPool(kind - 1, active);
            }
            if (!active) {
                Game.screen.reserveCount--;
            } else if (kind > 0) {
                Game.screen.spawnBudget--;
            }
            spawned = true;
        }
        rebuildIndex();
        return spawned;
    }

    private static void takeFromPool(int pool, boolean ally) {
        switch (pool) {
            case 0:
                if (ally) { if (Game.allyPool0 > 0) Game.allyPool0--; } else if (Game.enemyPool0 > 0) Game.enemyPool0--;
                break;
            case 1:
                if (ally) { if (Game.allyPool1 > 0) Game.allyPool1--; } else if (Game.enemyPool1 > 0) Game.enemyPool1--;
                break;
            case 2:
                if (ally) { if (Game.allyPool2 > 0) Game.allyPool2--; } else if (Game.enemyPool2 > 0) Game.enemyPool2--;
                break;
            case 3:
                if (ally) { if (Game.allyPool3 > 0) Game.allyPool3--; } else if (Game.enemyPool3 > 0) Game.enemyPool3--;
                break;
            case 4:
                if (ally) { if (Game.allyPool4 > 0) Game.allyPool4--; } else if (Game.enemyPool4 > 0) Game.enemyPool4--;
                break;
            case 5:
                if (ally) { if (Game.allyPool5 > 0) Game.allyPool5--; } else if (Game.enemyPool5 > 0) Game.enemyPool5--;
                break;
            case 6:
                if (ally) { if (Game.allyPool6 > 0) Game.allyPool6--; } else if (Game.enemyPool6 > 0) Game.enemyPool6--;
                break;
            case 7:
                if (ally) { if (Game.allyPool7 > 0) Game.allyPool7--; } else if (Game.enemyPool7 > 0) Game.enemyPool7--;
                break;
        }
    }

    public void update() {
        super.update();
        if (this.destroyed || this.removed || this.isHeld() || this.cooldown > 2) {
            return;
        }
        if (this.cooldown == 0 && !this.queued) {
            this.queued = true;
            pathQueue.addElement(this);
        }
        if (this.reloadTicks == 0 && GameScreen.tickCount % 5L == 0L) {
            int aim = this.findTarget();
            if (aim == this.direction) {
                if (this.fire(kindWeapon[this.typeId], kindStrength[this.typeId])) {
                    this.reloadTicks = kindReload[this.typeId];
                }
            } else if (aim >= 0 && this.cooldown == 0) {
                this.turnTo(aim);
            }
        }
    }

    /** Direction of the first tank or gun of the other side in a straight line of sight, or -1. */
    private int findTarget() {
        int col = this.x / 20;
        int row = this.y / 20;
        for (int dir = 0; dir < 4; dir++) {
            int dx = dir == 1 ? -1 : (dir == 3 ? 1 : 0);
            int dy = dir == 0 ? 1 : (dir == 2 ? -1 : 0);
            for (int step = 1; step <= chaseRange + 4; step++) {
                int c = col + dx * step;
                int r = row + dy * step;
                if (!GameScreen.isInBounds(c, r)) {
                    break;
                }
                int cell = Game.wallLayer.getCell(c, r);
                if (cell != 0 && !isWalkableCell(cell)) {
                    break;
                }
                int k = cellIndex == null ? -1 : cellIndex[c][r];
                if (k > -1 && k < Game.characters.size()) {
                    Character other = (Character) Game.characters.elementAt(k);
                    if (other.active != this.active && !other.destroyed && (other != Game.screen.player || !Game.screen.delayedActive)) {
                        return dir;
                    }
                }
                for (int u = 0; u < Game.units.length; u++) {
                    if (Game.units[u] != null && Game.units[u].active != this.active && Game.units[u].isAtTile(c, r)) {
                        return dir;
                    }
                }
            }
        }
        return -1;
    }

    /** The nearest tank of the other side within chaseRange tiles, or null. */
    private Character findPrey() {
        Character prey = null;
        int best = chaseRange + 1;
        for (int k = 0; k < Game.characters.size(); k++) {
            Character other = (Character) Game.characters.elementAt(k);
            int steps = Math.abs(other.x / 20 - this.x / 20) + Math.abs(other.y / 20 - this.y / 20);
            if (other.active != this.active && !other.destroyed && !other.removed && steps < best
                    && (other != Game.screen.player || !Game.screen.delayedActive)) {
                prey = other;
                best = steps;
            }
        }
        return prey;
    }

    /** Picks the next step: towards the prey, else down the distance map (enemies), else at random. */
    protected void choosePath() {
        this.queued = false;
        if (this.substate == 1 || this.destroyed || this.cooldown != 0) {
            return;
        }
        int col = this.x / 20;
        int row = this.y / 20;
        Character prey = this.substate == 2 ? null : this.findPrey();
        boolean planned = this.substate != 2 && Game.random(0, 100) < chaseThreshold;
        int best = -1;
        int bestScore = Integer.MAX_VALUE;
        for (int dir = 0; dir < 4; dir++) {
            if (!this.canEnter(dir, false)) {
                continue;
            }
            int c = col + (dir == 1 ? -1 : (dir == 3 ? 1 : 0));
            int r = row + (dir == 0 ? 1 : (dir == 2 ? -1 : 0));
            int score = Game.random(0, 100);
            if (planned && prey != null) {
                score = Math.abs(prey.x / 20 - c) + Math.abs(prey.y / 20 - r);
            } else if (planned && !this.active && distance != null && distance.length == Game.mapWidth) {
                score = distance[c][r];
            }
            if (score < bestScore) {
                bestScore = score;
                best = dir;
            }
        }
        if (best >= 0) {
            this.requestTurn(best, false);
        }
    }
}
