/*
 * Charge placed on the tile under a character, which counts down and then bursts into a diamond of
 * explosions. createAt refuses an occupied tile or a full Game.turrets table, then maps the level
 * to a frame and shot type. register takes the first free table slot. update, while firing, spends
 * one shot per call, flashes frames 3 and 4, and at zero unregisters, calls fireBurst and shakes
 * the screen. The static getters read player stats, or Game.defaultStats when there is no player.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class Turret extends GameSprite {
	public boolean ownerActive;
	public Character owner;
	public boolean firing = false;
	public int shotsLeft = 100;
	public int shotType;
	private boolean showsFrames = true;
	public boolean ready = false;
	public final GameSprite getTarget() { return this.owner; }

	public Turret(Image image, int x, int y, int offsetX, int offsetY, int cellWidth, int cellHeight, int depth, Character owner, boolean ownerActive, boolean isFiring, boolean showsFrames) {
		super(image, x, y, 0, 0, true, 20, 20, 0);
		this.owner = owner;
		this.ownerActive = ownerActive;
		this.firing = isFiring;
		this.setFrame(depth);
		this.setVisible((ownerActive || isFiring) && showsFrames);
		this.showsFrames = showsFrames;
		this.cooldown = 0;
		// Sets a 2×2 hit box at the centre of the 20-pixel cell.
		this.defineCollisionRectangle(9, 9, 2, 2);
		++Game.lastTurret;
		this.shotsLeft = 100;
	}

	public static int getFireRange() {
		char[] stats;
		if ((stats = Game.screen.player != null ? Game.screen.player.stats : null) == null) {
			stats = Game.defaultStats;
		}

		// Range from stats[2]: 5 or more gives 17, 4 gives 14, 2–3 gives 11, lower gives 9.
		return stats[2] >= 5 ? 17 : (stats[2] >= 4 ? 14 : (stats[2] >= 2 ? 11 : 9));
	}

	public static int getFireDelay() {
		char[] stats;
		if ((stats = Game.screen.player != null ? Game.screen.player.stats : null) == null) {
			stats = Game.defaultStats;
		}

		return stats[2] >= 3 ? 5 : 4;
	}

	public static int getBurstRadius(int turretLevel) {
		// For example, level 10 gives radius 2 and level 16 gives radius 3.
		return turretLevel >= 16 ? 3 : (turretLevel >= 5 ? 2 : 1);
	}

	public static int getSpreadForTarget(int turretLevel, GameSprite owner) {
		if (owner == Game.screen.player) {
			char[] stats;
			if ((stats = Game.screen.player != null ? Game.screen.player.stats : null) == null) {
				stats = Game.defaultStats;
			}

			// Only the player with stats[8] below 2 gets spread 2.
			if (stats[8] < 2) {
				return 2;
			}
		}

		return 3;
	}

	public static int getRangeForTarget(GameSprite owner, boolean isDeployed) {
		// Owners other than the player that are not deployed get the top range of 21; otherwise
		// stats[8] gives 21, 18 or 11.
		if (owner != Game.screen.player && !isDeployed) {
			return 21;
		} else {
			char[] stats;
			if ((stats = Game.screen.player != null ? Game.screen.player.stats : null) == null) {
				stats = Game.defaultStats;
			}

			return stats[8] >= 3 ? 21 : (stats[8] >= 2 ? 18 : 11);
		}
	}

	public static int getCooldownForTarget(GameSprite owner, boolean isDeployed) {
		// The same rule gives cooldown 7, or 5 when the player's stats[8] is below 3.
		if (owner != Game.screen.player && !isDeployed) {
			return 7;
		} else {
			char[] stats;
			if ((stats = Game.screen.player != null ? Game.screen.player.stats : null) == null) {
				stats = Game.defaultStats;
			}

			return stats[8] >= 3 ? 7 : 5;
		}
	}

	public static Turret createAt(Character origin, int turretLevel) {
		int slot = -1;
		int i = 0;
		int newY = 0;
		int gridX = origin.x / 20;
		int gridY = origin.y / 20;

		// Stops with null if any turret sits on this tile. slot only proves a free entry exists;
		// register picks the slot itself.
		for (i = 0; i < Game.turretCount; ++i) {
			if (Game.turrets[i] != null && Game.turrets[i].isAtTile(gridX, gridY)) {
				return null;
			}

			if (Game.turrets[i] == null) {
				slot = i;
			}
		}

		if (slot == -1) {
			return null;
		} else {
			int shotType;
			int frame;
			switch (turretLevel) {
			case 10:
				frame = 1;
				shotType = 5;
				break;
			case 11:
				frame = 2;
				shotType = 9;
				break;
			case 12:
				frame = 3;
				shotType = 7;
				break;
			case 13:
				frame = 3;
				shotType = 10;
				break;
			case 14:
				frame = 3;
				shotType = 19;
				break;
			default:
				frame = 0;
				shotType = 3;
			}

			// Inactive owners show frame 0 unless the frame is 3 (levels 12–14).
			if (!origin.active && frame < 3) {
				frame = 0;
			}

			Turret turret;
			(turret = new Turret(Game.turretImage, gridX * 20, gridY * 20, 0, 0, 20, 20, frame, origin, origin.active, turretLevel >= 12, true)).shotType = shotType;
			turret.ready = false;
			return turret;
		}
	}

	protected final void register() {
		Game.layers.insert(this, Resources.findLayerIndex(Game.layers, 17));

		for (int slot = 0; slot < Game.turretCount; ++slot) {
			if (Game.turrets[slot] == null) {
				Game.turrets[slot] = this;
				return;
			}
		}

		// With no free slot the turret is taken back out of the layers, so it is neither drawn nor
		// tracked.
		Game.layers.remove(this);
	}

	protected final void unregister() {
		Game.layers.remove(this);

		for (int slot = 0; slot < Game.turretCount; ++slot) {
			if (Game.turrets[slot] == this) {
				Game.turrets[slot] = null;
				return;
			}
		}

	}

	/**
	 * Unregisters first, so a second collision finds no slot. other is cast to Character and must
	 * be one.
	 */
	protected final void onCollide(int newX, int newY, GameSprite other, TiledLayer layer) {
		this.unregister();
		Explosion.createExplosion(newX, newY, 2, 0, this.owner);
		if (Game.detailLevel >= 3) {
			Marker2.create(newX + 10, newY + 10, 5, 0);
		}

		((Character)other).hitBy(this.shotType, this, newX, newY);
	}

	/**
	 * Replaces terrain at the centre tile, plus its four neighbours from level 14. It then spawns
	 * an explosion on every cell within Manhattan distance radius. Damage is level minus distance
	 * × step; level 10 with step 1 gives 10, 9 and 8.
	 */
	public static void fireBurst(int x, int y, int radius, int turretLevel, int step, boolean fragments, boolean clearGlass, boolean damageOrigin, GameSprite owner) {
		int gridX = x / 20;
		int gridY = y / 20;
		GameScreen.replaceTerrain(gridX, gridY);
		if (turretLevel >= 14) {
			GameScreen.replaceTerrain(gridX + 1, gridY);
			GameScreen.replaceTerrain(gridX - 1, gridY);
			GameScreen.replaceTerrain(gridX, gridY + 1);
			GameScreen.replaceTerrain(gridX, gridY - 1);
		}

		for (int cellX = gridX - radius; cellX <= gridX + radius; ++cellX) {
			for (int cellY = gridY - radius; cellY <= gridY + radius; ++cellY) {
				int deltaX = Math.abs(gridX - cellX);
				int deltaY = Math.abs(gridY - cellY);
				// deltaX and deltaY are offsets, not map coordinates, so this bounds only the offset
				// size and not the map edges.
				if (deltaX < Game.mapWidth && deltaY < Game.mapHeight && deltaX >= 0 && deltaY >= 0 && deltaX + deltaY <= radius) {
					int explosionDamage = turretLevel - (deltaX + deltaY) * step;
					// Outer-ring cells use scale 0, except for levels 10, 17, 19, 21 and 32, which
					// use 2 everywhere.
					int scale = deltaX + deltaY == radius && turretLevel != 10 && turretLevel != 32 && turretLevel != 19 && turretLevel != 21 && turretLevel != 17 ? 0 : 2;
					// Jitters each spot by −4 to +4 pixels. The fourth argument is 0 at the centre
					// and otherwise random(0,3) − 3 − d².
					Explosion.spawn(cellX * 20 + Game.random(0, 9) - 4, cellY * 20 + Game.random(0, 9) - 4, scale, deltaX + deltaY == 0 ? 0 : Game.random(0, 3) - 3 - (deltaX + deltaY) * (deltaX + deltaY), explosionDamage, clearGlass, fragments, damageOrigin && cellX == gridX && cellY == gridY, owner);
					if (Game.detailLevel >= 3 && deltaX + deltaY == 1) {
						// At detail level 3 or higher, adds scorch markers on the four cells at
						// distance 1 only.
						Marker2.create(cellX * 20 + 10, cellY * 20 + 10, 5, Game.random(0, 10) - 10);
					}
				}
			}
		}

	}

	public final void update() {
		if (this.firing) {
			--this.shotsLeft;
			if (this.showsFrames) {
				// Switches between frames 3 and 4 every third tick.
				if (GameScreen.tickCount % 3L == 0L) {
					if (this.getFrame() == 3) {
						this.setFrame(4);
					} else {
						this.setFrame(3);
					}
				}
			} else if (this.isVisible()) {
				this.setVisible(false);
			}

			if (this.shotsLeft == 0) {
				this.unregister();
				int radius = getBurstRadius(this.shotType);
				// Radius comes from getBurstRadius(shotType). Step is 1 up to type 10 and 2
				// above.
				fireBurst(this.x, this.y, radius, this.shotType, this.shotType <= 10 ? 1 : 2, this.firing, this.firing, this.ready, this.owner);
				// Shake grows with shot type: up to 7 gives 10 ticks of strength 10, 8–9 gives 20
				// and 15, higher gives 35 and 25.
				if (this.shotType <= 7) {
					Game.screen.shakeTicks = 10;
					Game.screen.shakeAmount = 10;
				} else if (this.shotType <= 9) {
					Game.screen.shakeTicks = 20;
					Game.screen.shakeAmount = 15;
				} else {
					Game.screen.shakeTicks = 35;
					Game.screen.shakeAmount = 25;
				}
			}
		}

	}
}
