/*
 * Moves a sprite along a 20-pixel grid one leg at a time: requestTurn queues or applies a turn, or
 * arms a leg by setting cooldown to 1, and update then calls move each tick until the sprite lands
 * on a grid corner, where cooldown returns to 0. Direction 0 moves down, 1 left, 2 up and 3 right,
 * and step flips the sign. After each move the sprite is tested against the obstacle layers.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class GridWalker extends Walker {
	protected int speed = 0;
	protected int extraSpeed = 0;
	public Vector obstacles;
	protected int step = 1;
	public int pendingSpeed = 0;
	public int queuedDirection = -1;
	public int waitTicks = 0;
	protected boolean turnLocked = false;

	public void setSpeed(int newSpeed) {
		this.speed = newSpeed;
	}

	public GridWalker(Image image, int x, int y, int offsetX, int offsetY, boolean solid, int cellWidth, int cellHeight, int depth) {
		super(image, x, y, offsetX, offsetY, solid, cellWidth, cellHeight, depth);
		obstacles = new Vector();
		this.pendingSpeed = 0;
		extraSpeed = 0;
		turnLocked = false;
	}

	/**
	 * While a leg is under way and turns are not locked the turn is only queued; otherwise a new
	 * facing is taken without moving, and only a request matching the current facing with no
	 * waitTicks starts a leg and returns true.
	 */
	public boolean requestTurn(int newDirection, boolean allowReverse) {
		if (cooldown != 0 && !turnLocked) {
			queuedDirection = newDirection;
			return false;
		}

		if (newDirection != direction) {
			turnTo(newDirection);
			return false;
		}

		if (waitTicks > 0) {
			return false;
		}

		step = allowReverse ? -1 : 1;
		cooldown = 1;
		return true;
	}

	public void onArrive() {
	}

	public void checkCollisions() {
		for (int i = 0; i < this.obstacles.size(); i++) {
			if (this.collidesWith((TiledLayer) this.obstacles.elementAt(i), false)) {
				this.onCollide(this.x, this.y, null, (TiledLayer) this.obstacles.elementAt(i));
				break;
			}
		}
	}

	/**
	 * Checks the top-left cell and, when the sprite sits between cells along its axis of travel,
	 * the next cell right or below; for example x=30 facing right covers columns 1 and 2.
	 */
	public final boolean occupiesCell(int cellX, int cellY) {
		int topLeftX = x;
		int topLeftY = y;
		int bottomRightX = x;
		int bottomRightY = y;

		if (x % 20 != 0) {
			if (direction == 3 || direction == 1) {
				bottomRightX += 20;
			}
		}

		if (y % 20 != 0) {
			if (direction == 0 || direction == 2) {
				bottomRightY += 20;
			}
		}

		int tileLeft = topLeftX / 20;
		int tileTop = topLeftY / 20;
		int tileRight = bottomRightX / 20;
		int tileBottom = bottomRightY / 20;

		if (
			(tileLeft == cellX && tileTop == cellY)
			|| (tileRight == cellX && tileBottom == cellY)
		) {
			return true;
		}

		return false;
	}

	public void move() {
		int effectiveSpeed = speed + extraSpeed;

		if (effectiveSpeed <= 0) {
			// Speed 0 steps one pixel every 2 ticks, speed -1 every 3.
			if (GameScreen.tickCount % (2 - effectiveSpeed) != 0L) {
				return;
			}

			switch (direction) {
			case 0:
				y += step;
				break;
			case 1:
				x -= step;
				break;
			case 2:
				y -= step;
				break;
			case 3:
				x += step;
				break;
			}
		} else {
			// at speed 3, snap positions that land one pixel off back onto the 20-pixel grid
			switch (direction) {
			case 0:
				y += step * effectiveSpeed;
				if (effectiveSpeed == 3) {
					// Java's % keeps the sign, so -1 % 20 is -1 and needs its own test; moving up
					// from 20 by 3 reaches -1 and snaps to 0.
					if (y == -1) {
						y = 0;
					} else if (y % 20 == 19) {
						y++;
					} else if (y % 20 == 1) {
						y--;
					}
				}
				break;
			case 1:
				x -= step * effectiveSpeed;
				if (effectiveSpeed == 3) {
					if (x == -1) {
						x = 0;
					} else if (x % 20 == 19) {
						x++;
					} else if (x % 20 == 1) {
						x--;
					}
				}
				break;
			case 2:
				y -= step * effectiveSpeed;
				if (effectiveSpeed == 3) {
					if (y == -1) {
						y = 0;
					} else if (y % 20 == 19) {
						y++;
					} else if (y % 20 == 1) {
						y--;
					}
				}
				break;
			case 3:
				x += step * effectiveSpeed;
				if (effectiveSpeed == 3) {
					if (x == -1) {
						x = 0;
					} else if (x % 20 == 19) {
						x++;
					} else if (x % 20 == 1) {
						x--;
					}
				}
				break;
			default:
				break;
			}
		}

		setPosition(x, y);

		boolean wasSolid = solid;
		if (this instanceof Projectile && wasSolid && Game.screen.focused == this) {
			solid = false;
		}

		// Reaching a corner ends the leg; a focused projectile that is not gated re-arms at once,
		// taking any queued turn, so it keeps moving.
		if (!solid && x % 20 == 0 && y % 20 == 0) {
			cooldown = 0;

			boolean canTurnProjectile = this instanceof Projectile
				&& Game.screen.focused == this
				&& !((Projectile) this).gated;

			if (canTurnProjectile) {
				if (queuedDirection != -1) {
					setDirection(queuedDirection);
					queuedDirection = -1;
				}
				requestTurn(direction, false);
				return;
			}

			onArrive();

			if (pendingSpeed != 0) {
				speed += pendingSpeed;
				pendingSpeed = 0;
				if (speed + extraSpeed > 5) {
					speed = 5 - extraSpeed;
				}
			}
		}

		checkCollisions();
	}

	public void update() {
		super.update();

		if (cooldown == 1) {
			move();
		}
	}
}
