import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A building of 2x2 tiles with health. Shells and explosions hurt it, the repair cursor mends it;
 * at no health it blows up and leaves Game.towers. Frame 0 shows an active (allied) tower, 1 an
 * enemy one.
 */
public final class Tower extends GameSprite {
    public int health;
    public int maxHealth;

    /** Two 40x40 frames: active, enemy. */
    private static Image image;

    public Tower(int col, int row, boolean active, int health) throws IOException {
        super(loadImage(), col * 20, row * 20, 0, 0, true, 40, 40, 0);
        this.active = active;
        this.maxHealth = health;
        this.health = health;
        this.setFrame(active ? 0 : 1);
    }

    private static Image loadImage() throws IOException {
        if (image == null) {
            image = Image.createImage("/tower.png");
        }
        return image;
    }

    /** Tower bands share the guns' tag 6; the first free slot of Game.towers is taken. */
    protected final void register() {
        Game.layers.insert(this, Resources.findLayerIndex(Game.layers, 6));
        for (int k = 0; k < Game.towers.length; k++) {
            if (Game.towers[k] == null) {
                Game.towers[k] = this;
                Game.towerCol[k] = this.x / 20;
                Game.towerRow[k] = this.y / 20;
                return;
            }
        }
    }

    protected final void unregister() {
        super.unregister();
        this.removed = true;
        for (int k = 0; k < Game.towers.length; k++) {
            if (Game.towers[k] == this) {
                Game.towers[k] = null;
            }
        }
        if (Game.screen.hovered == this) {
            Game.screen.hovered = null;
        }
    }

    /** The footprint is 2x2 tiles from the top left one. */
    public final boolean isAtTile(int gridX, int gridY) {
        return (gridX == this.x / 20 || gridX == this.x / 20 + 1) && (gridY == this.y / 20 || gridY == this.y / 20 + 1);
    }

    public final void setHealth(int value) {
        this.health = value > this.maxHealth ? this.maxHealth : value;
    }

    /**
     * A shell (source) is spent unless it is heavy; a shell of the tower's own side does no harm.
     * Explosions pass a null source.
     */
    public final void attack(GameSprite source, int damage, boolean byHero) {
        if (source instanceof Projectile) {
            Projectile shot = (Projectile) source;
            if (!shot.heavy) {
                shot.unregister();
            }
            Explosion.createExplosion(shot.x, shot.y, 0, 0, shot.owner);
            if (shot.active == this.active) {
                return;
            }
        }
        if (damage <= 0 || this.removed) {
            return;
        }
        this.lastHitTick = GameScreen.tickCount;
        if (byHero) {
            Game.screen.hovered = this;
        }
        this.setHealth(this.health - damage);
        if (this.health <= 0) {
            Character hero = Game.screen.player;
            if (byHero && hero != null && this.active != hero.active) {
                hero.coins += this.maxHealth * 5 / hero.getLevelDivisor();
                hero.score++;
            }
            Explosion.createExplosion(this.x + 10, this.y + 10, 2, 0, null);
            Explosion.createExplosion(this.x + 2, this.y + 2, 2, -6, null);
            if (Game.detailLevel >= 3) {
                Marker2.create(this.x + 20, this.y + 20, 5, 0);
            }
            for (int k = 0; k < 4; k++) {
                GameScreen.replaceTerrain(this.x / 20 + k % 2, this.y / 20 + k / 2);
            }
            Game.screen.shakeTicks = 25;
            Game.screen.shakeAmount = 15;
            this.unregister();
        }
    }

    /** Smoke rises from a damaged tower. */
    public final void update() {
        Puff.spawnChance(this.x + 10, this.y + 10, this.health, this.maxHealth, this.lastHitTick, 500);
    }
}
