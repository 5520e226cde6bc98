/*
 * Flies a strike diagonally across the map past a target, dropping bursts as it passes. Position
 * is kept in tenths of a pixel and advances 15 right and 15 up each tick; a second sprite on layer
 * 13 follows the raw position while this one is offset through Tank.toScreenX and toScreenY.
 * Game.screen.strike points at the strike until unregister.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Strike extends GameSprite {
	private Sprite sprite;
	private int shotGroup;
	private int originX;
	private int originY;
	private int weaponType = 0;
	private int posX = 0;
	private int posY = 0;
	private int prevX = 0;
	private int range = 50;
	private GameSprite owner;

	public Strike(Image image, int group, int x, int y, int weaponType, int targetRange, GameSprite owner) {
		super(image, x - 300, y + 300, 0, 0, true, 84, 84, 1);
		this.owner = owner;
		// The start lies at least 150 pixels down-left of the target; for x=100, y=100 on a
		// 10-column map both terms are 100, so 150 is used and posX starts at -500.
		int hOffset = x > Game.mapWidth * 20 - y ? x : Game.mapWidth * 20 - y;
		if (hOffset < 150) hOffset = 150;
		posX = 10 * (x - hOffset);
		posY = 10 * (y + hOffset);
		setPosition(posX / 10 - 32 + Tank.toScreenX(posX / 10 - 32, 40, 25), posY / 10 - 32 + Tank.toScreenY(posY / 10 - 32, 40, 25));
		setFrame(0);
		this.weaponType = weaponType;
		shotGroup = 0;
		originX = x;
		originY = y;
		range = targetRange;
		sprite = new Sprite(image, 84, 84);
		sprite.setPosition(posX / 10 - 32, posY / 10 - 32);
		sprite.setFrame(1);
		Game.layers.insert(sprite, Resources.findLayerIndex(Game.layers, 13));
		Game.screen.strike = this;
	}

	public final void update() {
		prevX = posX;
		posX += 15;
		posY -= 15;
		setPosition(posX / 10 - 32 + Tank.toScreenX(posX / 10 - 32, 40, 25), posY / 10 - 32 + Tank.toScreenY(posY / 10 - 32, 40, 25));
		sprite.setPosition(posX / 10 - 32, posY / 10 - 32);
		// Fires only when posX enters a new 20-pixel band and the position shifted by (-40, +40),
		// where the burst lands, is within range of the target on each axis.
		if (prevX / 200 != posX / 200 && Math.abs(posX / 10 - originX - 40) <= range && Math.abs(posY / 10 - originY + 40) <= range && shotGroup == 0) {
			int baseWeapon = weaponType == 0 ? 10 : weaponType;
			int radius = Turret.getSpreadForTarget(baseWeapon, owner);
			Turret.fireBurst(posX / 10 - 40, posY / 10 + 40, radius, baseWeapon, 0, true, false, false, owner);
			Game.screen.shakeTicks = 15;
			Game.screen.shakeAmount = 10;
		}
		// Passing 100 pixels above the map clears launched, and a cleared launched removes the
		// strike.
		if (posY / 10 < -100) {
			Game.screen.launched = false;
		}
		if (!Game.screen.launched) {
			unregister();
		}
	}

	protected final void register() {
		Game.layers.insert(this, Resources.findLayerIndex(Game.layers, 14));
	}

	protected final void unregister() {
		super.unregister();
		Game.layers.remove(sprite);
		Game.screen.strike = null;
	}
}
