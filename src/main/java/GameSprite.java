/*
 * Base sprite that keeps a logical position (x, y) apart from the drawn position, which is shifted
 * by offsetX/offsetY. Subclasses supply blocking, collision, layer registration, per-tick update
 * and target lookup by overriding the empty hooks. setPosition removes a sprite whose new spot is
 * blocked. The constructor registers the sprite in Game.layers only when its start spot is free.
 * Removal always goes through remove, then unregister.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class GameSprite extends Sprite {
	public int x;
	public int y;
	public int offsetX;
	public int offsetY;
	public int cooldown = 0;
	public boolean solid = false;
	public int cellWidth;
	public int cellHeight;
	public int depth;
	public int pendingX;
	public int pendingY;
	public boolean active = false;
	public int timer = 0;
	public int phase = 0;
	public int frames = 0;
	public long lastHitTick = 0L;
	public boolean removed = false;
	/**
	 * The base never blocks, so setPosition always moves a plain sprite.
	 */
	protected boolean isBlocked(int newX, int newY) { return false; }
	protected void onCollide(int newX, int newY, GameSprite other, TiledLayer layer) {}
	/**
	 * Index 0 in a MIDP LayerManager is the layer drawn closest to the viewer.
	 */
	protected void register() { Game.layers.insert(this, 0); }
	protected void unregister() { Game.layers.remove(this); }
	public void remove() { this.unregister(); }

	public void setPosition(int x, int y) {
		// cellWidth is 0 only while the Sprite constructor places the layer at (0, 0) (MicroEmulator
		// does so); a sprite not yet built is never blocked.
		if (this.cellWidth != 0 && this.isBlocked(x, y)) {
			this.remove();
		} else {
			this.x = x;
			this.y = y;
			super.setPosition(x + this.offsetX, y + this.offsetY);
		}
	}

	/**
	 * A sprite whose start position is blocked is never registered.
	 */
	public GameSprite(Image image, int x, int y, int offsetX, int offsetY, boolean solid, int cellWidth, int cellHeight, int depth) {
		super(image, cellWidth, cellHeight);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.solid = solid;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.depth = depth;
		// setPosition runs before the blocked check, so a blocked start calls remove on a sprite
		// that was never registered.
		this.setPosition(x, y);
		if (!this.isBlocked(x, y)) {
			this.register();
		}
	}

	public void update() {}

	public void onHit(int newX, int newY, Projectile shot) {
		this.lastHitTick = GameScreen.tickCount;
	}

	public boolean isAtTile(int gridX, int gridY) {
		// Tiles are 20 pixels; for example, x = 45 maps to column 2.
		return this.x / 20 == gridX && this.y / 20 == gridY;
	}

	public GameSprite getTarget() {
		return null;
	}

	/**
	 * Returns the Manhattan distance, so dx 3 and dy 4 give 7; a null target counts as infinitely
	 * far.
	 */
	public final int distanceTo(GameSprite other) {
		if (other == null) {
			return Integer.MAX_VALUE;
		} else {
			int dx = Math.abs(other.x - this.x);
			int dy = Math.abs(other.y - this.y);
			return Math.abs(dx + dy);
		}
	}
}
