import javax.microedition.lcdui.Image;

public final class Explosion extends GameSprite {
	private int lifeFrames;
	private int startDelay = 1;
	private int spawnCounter = 0;
	public boolean alreadyHit = false;
	public int damage = 0;
	private int blastLevel = 0;
	private boolean drainsArmor = false;
	private boolean clearsWalls = false;
	private boolean destroysAll = false;
	private boolean plateTriggered = false;
	public boolean hitsEveryFrame;
	private GameSprite owner;

	private Explosion(
		Image image,
		int x,
		int y,
		int offsetX,
		int offsetY,
		boolean loopAnimation,
		int width,
		int height,
		int frameCount,
		int mode,
		int spawnCounter,
		GameSprite owner
	) {
		super(image, x, y, offsetX, offsetY, true, width, height, frameCount);
		lifeFrames = 1;
		setFrame(0);
		setVisible(spawnCounter >= 0);
		this.spawnCounter = spawnCounter;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		startDelay = 1;
		damage = 0;
		drainsArmor = false;
		clearsWalls = false;
		destroysAll = false;
		plateTriggered = false;
		this.owner = owner;
	}

	public final void update() {
		if (spawnCounter < 0) {
			spawnCounter++;
			return;
		}

		if (spawnCounter == 0) {
			setVisible(true);
			spawnCounter++;
		}

		super.update();

		if (startDelay == 0) {
			if (GameScreen.tickCount % 1L == 0L) {
				nextFrame();

				if (getFrame() == 0) {
					lifeFrames--;
					if (lifeFrames <= 0) {
						unregister();
						return;
					}
				}
			}
		} else {
			startDelay--;
		}

		if (Game.detailLevel >= 5 && blastLevel > 0 && getFrame() == depth - 4) {
			Puff.spawn(x + offsetX, y + offsetY, 2);
		}

		if ((damage > 0 || destroysAll) && (getFrame() == 4 || hitsEveryFrame)) {
			int cellX = (x + 10) / 20;
			int cellY = (y + 10) / 20;

			if (!alreadyHit) {
				for (int i = 0; i < Game.characters.size(); i++) {
					if ((Character) Game.characters.elementAt(i) != null && ((Character) Game.characters.elementAt(i)).isAtTile(cellX, cellY)) {
						if (drainsArmor) {
							((Character) Game.characters.elementAt(i)).armor -= 8;
							if (((Character) Game.characters.elementAt(i)).armor < 0) {
								((Character) Game.characters.elementAt(i)).armor = 0;
							}
						}
						((Character) Game.characters.elementAt(i)).takeHit(damage, owner, x, y);
					}
				}
			}

			for (int i = 0; i < Game.projectiles.size(); i++) {
				if (((Projectile) Game.projectiles.elementAt(i)).isAtTile(cellX, cellY)
						&& ((Projectile) Game.projectiles.elementAt(i)).kind != 7
						&& ((Projectile) Game.projectiles.elementAt(i)).kind != 8
						&& ((Projectile) Game.projectiles.elementAt(i)).kind != 9
						&& ((Projectile) Game.projectiles.elementAt(i)).kind != 5
						&& ((Projectile) Game.projectiles.elementAt(i)).kind != 6
						&& ((Projectile) Game.projectiles.elementAt(i)).kind != 24
						&& ((Projectile) Game.projectiles.elementAt(i)).kind != 15) {
					((Projectile) Game.projectiles.elementAt(i)).unregister();
				}
			}

			for (int i = 0; i < Game.creatures.size(); i++) {
				if (((Creature) Game.creatures.elementAt(i)).isAtTile(cellX, cellY)) {
					((Creature) Game.creatures.elementAt(i)).unregister();
				}
			}

			for (int i = 0; i < Game.turretCount; i++) {
				if (Game.turrets[i] != null
						&& Game.turrets[i].isAtTile(cellX, cellY)
						&& !Game.turrets[i].firing) {
					Game.turrets[i].unregister();
				}
			}

			if (GameScreen.isInBounds(cellX, cellY)) {
				if (destroysAll || Game.wallLayer.getCell(cellX, cellY) < 9
					|| (Game.wallLayer.getCell(cellX, cellY) == 11 && clearsWalls)
					|| Game.wallLayer.getCell(cellX, cellY) >= 14
				) {
					Game.wallLayer.setCell(cellX, cellY, 0);
				}

				if (clearsWalls && Game.waterLayer.getCell(cellX, cellY) != 0) {
					Game.waterLayer.setCell(cellX, cellY, 0);
				}

				for (int i = 0; i < 20; i++) {
					if (Game.towers[i] != null) {
						if (Game.towers[i].isAtTile(cellX, cellY)) {
							Game.towers[i].attack(null, damage, owner == Game.screen.player);
						}
					}
				}
			}

			for (int i = 0; i < 40; i++) {
				if (Game.units[i] != null && Game.units[i].isAtTile(cellX, cellY)) {
					Game.units[i].onHit(cellX, cellY, damage << 1, false, 0, owner == Game.screen.player);
				}
			}

			damage = 0;
		}

		if (getFrame() == 1 && !plateTriggered) {
			int cellX = (x + 10) / 20;
			int cellY = (y + 10) / 20;

			// trigger an armed pressure-plate entry on this cell; the 'd' state ends the list
			for (int i = 0; i < Game.objType.length; i++) {
				if (Game.objState[i] == '\u0001' && (Game.objFlags[i] & 0x10) == 16) {
					if (Game.objX[i] == cellX && Game.objY[i] == cellY) {
						Game.objState[i] = '\u0003';
						Game.refreshObject(i);
						plateTriggered = true;
					}
				} else if (Game.objState[i] == 'd') {
					break;
				}
			}
		}
	}

	protected final void register() {
		Game.layers.insert(this, Resources.findLayerIndex(Game.layers, 10));
		Game.explosions.addElement(this);
	}

	protected final void unregister() {
		super.unregister();
		alreadyHit = false;
		removed = true;
	}

	public static Explosion createExplosion(int x, int y, int type, int spawnCounter, GameSprite owner) {
		Explosion explosion = null;

		switch (type) {
			case 0:
				explosion = new Explosion(Game.explosionImage, x, y, 3, 3, true, 15, 15, 17, 1, spawnCounter, owner);
				break;

			case 1:
				if (Game.detailLevel >= 2) {
					if (Game.plasmaImage == null) {
						try {
							try {
								Game.plasmaImage = Image.createImage("/expl_plasma.png");
							} catch (OutOfMemoryError e) {
								throw new Exception();
							}
						} catch (Exception e) {
							Game.detailLevel--;
							return null;
						}
					}

					if (Game.plasmaImage != null) {
						explosion = new Explosion(Game.plasmaImage, x, y, 3, 3, true, 15, 15, 13, 1, spawnCounter, owner);
					}
				} else {
					explosion = new Explosion(Game.explosionImage, x, y, 3, 3, true, 15, 15, 17, 1, spawnCounter, owner);
				}
				break;

			case 2:
				explosion = new Explosion(Game.bigExplosionImage, x, y, -8, -8, true, 35, 35, 28, 1, spawnCounter, owner);
				explosion.blastLevel = 2;
				break;

			case 3:
				if (Game.detailLevel >= 2) {
					if (Game.bigPlasmaImage == null) {
						try {
							try {
								Game.bigPlasmaImage = Image.createImage("/expl_big_plasma.png");
							} catch (OutOfMemoryError e) {
								throw new Exception();
							}
						} catch (Exception e) {
							return null;
						}
					}

					explosion = new Explosion(Game.bigPlasmaImage, x, y, -8, -8, true, 40, 40, 12, 1, spawnCounter, owner);
				} else {
					explosion = new Explosion(Game.bigExplosionImage, x, y, -8, -8, true, 35, 35, 28, 1, spawnCounter, owner);
				}
				break;

			case 4:
				if (Game.detailLevel >= 2) {
					if (Game.bigRedImage == null) {
						try {
							try {
								Game.bigRedImage = Image.createImage("/expl_big_red.png");
							} catch (OutOfMemoryError e) {
								throw new Exception();
							}
						} catch (Exception e) {
							return null;
						}
					}

					explosion = new Explosion(Game.bigRedImage, x, y, -8, -8, true, 40, 40, 12, 1, spawnCounter, owner);
				} else {
					explosion = new Explosion(Game.bigExplosionImage, x, y, -8, -8, true, 35, 35, 28, 1, spawnCounter, owner);
				}
				break;
		}

		return explosion;
	}

	public static void spawn(
		int x,
		int y,
		int type,
		int spawnCounter,
		int damage,
		boolean drainsArmor,
		boolean clearsWalls,
		boolean destroysAll,
		GameSprite owner
	) {
		Explosion explosion = createExplosion(x, y, type, spawnCounter, owner);

		if (explosion != null) {
			explosion.damage = damage;
			explosion.drainsArmor = drainsArmor;
			explosion.clearsWalls = clearsWalls;
			explosion.destroysAll = destroysAll;
		}
	}
}
