/*
 * Smoke puff effect, created only at detail level 5 or above and kept in both Game.puffs and
 * Game.layers. Coordinates handed to the ImageSprite base are in hundredths of a pixel. Each
 * animate call counts life down. Meanwhile the puff plays frames backward from its start frame to
 * its target frame. Once life reaches 0 it plays frames forward every second tick until the frame
 * wraps to 0, then removes itself. moveTo also removes it once it leaves the map.
 */
import javax.microedition.lcdui.Image;

public final class Puff extends ImageSprite {
	private int life = 100;
	private boolean fading = false;
	private boolean reversing = false;
	public int kind = 0;
	private int targetFrame = 0;
	public int age = 0;
	private Puff(Image image, int x, int y, int cellWidth, int cellHeight, int endFrame, int startFrame, int kind) {
		super(image, cellWidth, cellHeight);
		this.setFrame(startFrame);
		this.setX(x * 100);
		this.setY(y * 100);
		super.syncPosition();
		this.kind = kind;
		this.fading = false;
		// Small puffs run backward from 16 to 9. Large puffs run from 27 to a random end, so an
		// end equal to the start would skip the backward phase.
		this.reversing = endFrame != startFrame;
		this.targetFrame = endFrame;
		this.age = 0;
		this.setVisible(true);
		switch(kind) {
			case 1:
				this.life = 30;
				break;
			case 2:
				this.life = 300 + Game.random(0, 50);
				break;
			case 3:
				this.life = 55;
				break;
			default:
				this.life = 30;
				break;
		}

	}

	/**
	 * Emits damage smoke on every sixth tick. The rate grows as hp falls: 3 at half, 4 at a third,
	 * 5 at a quarter. It drops by 1 for each 100 ticks past the grace period since the last hit.
	 * For example, with maxHp 99 (100 after the increment) and hp 20, the rate is 5; 300 ticks
	 * past grace cut it to 2, and no puff is made.
	 */
	public static void spawnChance(int x, int y, int hp, int maxHp, long lastHitTick, int grace) {
		if (Game.detailLevel >= 5) {
			if (GameScreen.tickCount % 6L != 0L) {
				return;
			}

			if (!Game.screen.objectsPaused) {
				long delay = 0L;
				if (GameScreen.tickCount - lastHitTick > grace) {
					delay = (GameScreen.tickCount - lastHitTick - grace) / 100L;
				}

				maxHp++;
				int spawnRate = 0;
				if (hp <= maxHp / 2) {
					spawnRate = 3;
					if (hp <= maxHp / 4) {
						spawnRate = 5;
					} else if (hp <= maxHp / 3) {
						spawnRate = 4;
					}
				}

				if ((spawnRate = (int)(spawnRate - delay)) <= 2) {
					return;
				}

				// The rate must exceed 2 to get here, then a random roll against it decides.
				if (Game.random(0, 5) < spawnRate) {
					spawn(x + 4, y + 4, 1);
				}

			}
		}
	}

	public static void spawn(int x, int y, int kind) {
		if (Game.detailLevel >= 5) {
			Puff spawnedPuff = null;
			int randomEndFrame;
			switch(kind) {
				case 1:
				case 3:
					spawnedPuff = new Puff(Game.smallPuffImage, x, y, 15, 15, 9, 16, kind);
					break;
				case 2:
					// Caps large puffs at 25 below detail level 6 and at 75 at any level.
					if (Game.puffs.size() > 25 && Game.detailLevel < 6 || Game.puffs.size() > 75) {
						return;
					}

					randomEndFrame = 28 - Game.random(4, 7);
					spawnedPuff = new Puff(Game.largePuffImage, x, y, 35, 35, randomEndFrame, 27, kind);
			}

			if (Game.puffs != null) {
				Game.puffs.addElement(spawnedPuff);
				Game.layers.insert(spawnedPuff, Resources.findLayerIndex(Game.layers, 12));
			}

		}
	}

	public final void animate() {
		if (this.life == 0) {
			this.fading = true;
		} else {
			--this.life;
		}

		if (this.reversing && GameScreen.tickCount % 1L == 0L) {
			this.prevFrame();
			if (this.getFrame() == this.targetFrame) {
				this.reversing = false;
			}
		}

		if (this.fading && GameScreen.tickCount % 2L == 0L) {
			this.nextFrame();
			if (this.getFrame() == 0) {
				this.remove();
			}
		}

	}

	public final void moveTo(int x, int y) {
		super.moveTo(x, y);
		// Converts to pixels; the bounds let a puff go one sprite size past the left or top edge
		// before it is removed.
		int pixelX = x / 100;
		int pixelY = y / 100;
		if (pixelX < -this.getWidth() || pixelX > Game.mapWidth * 20 || pixelY < -this.getHeight() || pixelY > Game.mapHeight * 20) {
			this.remove();
		}

	}

	private void remove() {
		Game.layers.remove(this);
		Game.puffs.removeElement(this);
	}
}
