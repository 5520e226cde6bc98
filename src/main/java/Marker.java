/*
 * Shows a timed marker on the 20-pixel tile under a character and keeps every live marker in the
 * static markers vector and in Game.layers. The variant picks a starting frame in a shared strip.
 * Each update call counts the lifetime down, steps the frame at fixed lifetimes and unregisters
 * the marker from both lists at zero.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Marker extends GameSprite {
	private Character owner;
	private int lifetime;
	public static Vector markers;
	private int frame = 0;
	private int baseFrame = 0;
	private int variant = 0;
	private Marker(Image image, int x, int y, int variant, Character owner) {
		super(image, x, y, 0, 0, true, 20, 20, 6);
		this.owner = owner;
		this.variant = variant;
		// Variants 0 and 1 animate over frames 0–3 and 4–7; variants 2–5 start at 8, 11, 14 and 17
		// and advance at most two frames. Any other variant keeps frame 0.
		switch(variant) {
			case 0:
				this.frame = 0;
				break;
			case 1:
				this.frame = 4;
				break;
			case 2:
				this.frame = 8;
				break;
			case 3:
				this.frame = 11;
				break;
			case 4:
				this.frame = 14;
				break;
			case 5:
				this.frame = 17;
		}

		this.baseFrame = this.frame;
		this.setFrame(this.frame);
		this.setVisible(true);
		if (markers == null) {
			markers = new Vector();
		}

		markers.addElement(this);
		this.register();
		// At detail level 4 or higher a marker lasts 150 updates, otherwise 80.
		this.lifetime = Game.detailLevel >= 4 ? 150 : 80;
	}

	public final GameSprite getTarget() { return this.owner; }

	public static Marker createFor(Character source, int type) {
		int gridX = source.x / 20;
		int gridY = source.y / 20;
		// Snaps the position to its tile, so a character at x = 47 gets a marker at x = 40.
		return new Marker(Game.markerImage, gridX * 20, gridY * 20, type, source);
	}

	protected final synchronized void register() {
		try {
			// If Resources.findLayerIndex gives an index out of range, the trace is printed, and
			// the marker stays in markers but is not drawn.
			Game.layers.insert(this, Resources.findLayerIndex(Game.layers, 3));
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

	}

	public final synchronized void unregister() {
		markers.removeElement(this);
		Game.layers.remove(this);
	}

	public final void update() {
		--this.lifetime;
		if (this.lifetime <= 0) {
			this.lifetime = 0;
			this.setVisible(false);
			this.unregister();
		} else {
			if (this.variant == 0 || this.variant == 1) {
				// Variants 0 and 1 advance at lifetimes 75, 50 and 25 and are clamped to their
				// last frame, 3 or 7.
				if (this.lifetime == 75 || this.lifetime == 50 || this.lifetime == 25) {
					++this.frame;
					if (this.variant == 1) {
						if (this.frame >= 7) {
							this.frame = 7;
						}
					} else if (this.frame >= 3) {
						this.frame = 3;
					}

					this.setFrame(this.frame);
					return;
				}
			} else if (this.variant >= 2 && (this.lifetime == 75 || this.lifetime == 35)) {
				++this.frame;
				// Later variants advance only at lifetimes 75 and 35, capped at baseFrame + 2;
				// base 8 goes to 9, then 10.
				if (this.frame - this.baseFrame > 2) {
					this.frame = this.baseFrame + 2;
				}

				this.setFrame(this.frame);
			}

		}
	}
}
