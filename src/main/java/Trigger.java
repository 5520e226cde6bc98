/*
 * Floor trigger on the 20-pixel grid, with counters for hits, charges and stage. create builds one
 * with the shared trigger image, shows frame 0 when active or frame 1 when not, and adds it to
 * Game.triggers. findCollidingUnit scans Game.characters in order with rectangle collision
 * (pixel-level off). The constructor takes its frame from depth and is active only for depth 0,
 * but create overrides both through setActive.
 */
import javax.microedition.lcdui.Image;

public final class Trigger extends GameSprite {
	public int countdown;
	public int hits;
	public int charges;
	public int stage;
	public boolean armed;
	public boolean triggered;

	public Trigger(Image image, int x, int y, int offsetX, int offsetY, int cellWidth, int cellHeight, int depth) {
		super(image, x, y, 0, 0, true, 20, 20, 0);
		this.setFrame(depth);
		this.cooldown = 0;
		this.countdown = 0;
		this.hits = 0;
		this.charges = 0;
		this.stage = 0;
		this.armed = true;
		this.triggered = false;
		this.active = depth == 0;
	}

	/**
	 * Returns the first colliding character. The hero is skipped while Game.screen.delayedActive is set.
	 */
	public final Character findCollidingUnit() {
		for (int i = 0; i < Game.characters.size(); ++i) {
			Character unit = (Character)Game.characters.elementAt(i);
			if (this.collidesWith(unit, false)) {
				if (unit == Game.screen.player && Game.screen.delayedActive) {
					continue;
				}

				return unit;
			}
		}

		return null;
	}

	public final void setActive(boolean active) {
		this.active = active;
		if (active) {
			this.setFrame(0);
		} else {
			this.setFrame(1);
		}

	}

	public static Trigger create(int gridX, int gridY, boolean active) {
		Trigger tr;
		(tr = new Trigger(Game.triggerImage, gridX, gridY, 0, 0, 20, 20, 0)).setActive(active);
		Game.triggers.addElement(tr);
		return tr;
	}
}
