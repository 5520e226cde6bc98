/*
 * Runs one armed unit on the tile map. It tracks health and its side through the active flag,
 * scans straight lines for units of the other side, turns toward them and fires, and on death pays
 * coins, spawns effects and releases its map state. Construction enters the unit in the static
 * occupancy grid, the side counters and a health bar sprite, and unregister undoes each of these
 * and hands its claim marker to neighbours without one. Per-level stats come from parallel static
 * tables indexed by level, and update acts only when GameScreen.tickCount mod 10 is 8.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Unit extends Walker {
    /**
     * Updates left before the next shot; lowered once per unfrozen update and raised by the
     * level's cooldown after each shot.
     */
    private long fireCooldown;
    public int maxHealth;
    private Sprite healthBar;
    /**
     * Claim marker owned by this unit, made only when Game.canPlaceGlow allows it and detailLevel
     * is at least 4; removed or handed over in unregister.
     */
    private Marker2 claim;
    public int level;
    public int health;
    private int shotKind;
    /**
     * True while update scans and fires on its own; chooseFacing clears it so update only turns to
     * facing, and wake sets it again.
     */
    public boolean idle;
    private int facing;
    /**
     * Each level table has 11 entries indexed by level, so level must be 0 to 10; index 0 holds
     * zero in every table.
     */
    private static int[] levelDamage = new int[]{0, 1, 1, 1, 1, 1, 1, 3, 4, 6, 8};
    private static int[] levelCooldowns = new int[]{0, 30, 30, 20, 20, 30, 24, 35, 35, 30, 60};
    private static int[] levelRanges = new int[]{0, 8, 15, 8, 15, 15, 15, 20, 25, 35, 50};
    private static int[] levelUpkeep = new int[]{0, 5, 10, 5, 10, 10, 10, 12, 12, 15, 15};
    private static int[] levelRewards = new int[]{0, 20, 25, 25, 30, 35, 40, 45, 50, 50, 70};
    /**
     * Indexed [column][row] over 20-pixel cells: -1 free, 1 an active unit, 0 any other unit. The
     * first Unit constructed allocates it and all units share it.
     */
    public static int[][] occupancy = null;
    /**
     * Live unit counts per side, raised in the constructor and lowered in unregister without going
     * below zero.
     */
    public static int playerCount = 0;
    public static int enemyCount = 0;

    /**
     * Builds the unit at pixelX, pixelY, whose cell (pixel / 20) must lie inside the map because
     * it indexes occupancy. Starting health comes from levelUpkeep for active units and
     * levelRanges otherwise.
     */
    private Unit(Image image, int pixelX, int pixelY, int offsetX, int offsetY, boolean flipped, int frameWidth, int frameHeight, int frameCount, int level, boolean active) {
        super(image, pixelX, pixelY, 0, -3, false, 22, 26, 16);
        this.fireCooldown = 0L;
        this.maxHealth = 0;
        this.idle = true;
        this.facing = 0;
        this.claim = null;
        this.level = level;
        if (active) {
            this.health = levelUpkeep[this.level];
        } else {
            this.health = levelRanges[this.level];
        }

        // Levels outside 1 to 10 leave shotKind at its default of 0.
        switch(this.level) {
        case 1:
            this.shotKind = 1;
            break;
        case 2:
            this.shotKind = 1;
            break;
        case 3:
            this.shotKind = 2;
            break;
        case 4:
            this.shotKind = 2;
            break;
        case 5:
            this.shotKind = 3;
            break;
        case 6:
            this.shotKind = 4;
            break;
        case 7:
            this.shotKind = 5;
            break;
        case 8:
            this.shotKind = 6;
            break;
        case 9:
            this.shotKind = 0;
            break;
        case 10:
            this.shotKind = 0;
        }

        this.active = active;
        ++Game.lastUnit;
        if (this.active) {
            ++playerCount;
        } else {
            ++enemyCount;
        }

        // The grid is sized from Game.mapWidth and Game.mapHeight at the first construction and
        // reused by later units.
        if (occupancy == null) {
            if (occupancy == null) {
                occupancy = new int[Game.mapWidth][Game.mapHeight];
            }

            for(int column = 0; column < Game.mapWidth; ++column) {
                for(int row = 0; row < Game.mapHeight; ++row) {
                    occupancy[column][row] = -1;
                }
            }
        }

        // A unit at pixel 60, 40 marks cell [3][2].
        occupancy[pixelX / 20][pixelY / 20] = this.active ? 1 : 0;
        if (this.active) {
            this.healthBar = new Sprite(Game.playerImage, 24, 4);
        } else {
            this.healthBar = new Sprite(Game.enemyImage, 24, 4);
        }

        if (this.healthBar != null) {
            Game.layers.insert(this.healthBar, Resources.findLayerIndex(Game.layers, 8));
        }

        if (this.healthBar != null) {
            this.healthBar.setPosition(pixelX - 2, pixelY - 7);
            // Passing the health twice makes maxHealth equal to it, so the bar starts full at
            // frame 11, or at frame 0 for level 0, whose health is 0.
            this.setHealth(this.health, this.health);
        }

        this.idle = true;
    }

    /**
     * Maps health to one of 12 bar frames, clamped to 0 to 11, treating a maxHealth of 0 as 100;
     * health 7 of 15 gives 77 / 15 = frame 5, and negative health gives frame 0.
     */
    public final void setHealth(int health, int maxHealth) {
        this.health = health;
        this.maxHealth = maxHealth;
        int frame;
        if ((frame = this.health * 11 / (this.maxHealth == 0 ? 100 : this.maxHealth)) > 11) {
            frame = 11;
        } else if (frame < 0) {
            frame = 0;
        }

        if (this.healthBar != null) {
            this.healthBar.setFrame(frame);
        }

    }

    /**
     * Damage 0 runs only the base hit handling and the hovered update. For units that are not
     * active, phase counts every damaging hit and timer the hero's, so a kill not made by the hero
     * can still pay the hero a share.
     */
    public final void onHit(int hitX, int hitY, int damage, boolean splash, int effectType, boolean byHero) {
        super.onHit(hitX, hitY, null);
        if (byHero) {
            Game.screen.hovered = this;
        }

        if (damage != 0) {
            if (!this.active) {
                if (byHero) {
                    ++this.timer;
                }

                ++this.phase;
            }

            this.setHealth(this.health - damage, this.maxHealth);
            if (this.health <= 0) {
                // The hero earns the full reward only for a unit of the other side; a level 3 kill
                // pays 25 divided by getLevelDivisor, and with showRewards also 50 + 2 * 5 = 60
                // gold.
                if (byHero && this.active != Game.screen.player.active) {
                    Game.screen.player.coins += levelRewards[this.level] / Game.screen.player.getLevelDivisor();
                    Game.screen.player.score++;
                    if (Game.showRewards) {
                        Game.addGold(50 + (this.level - 1) * 5);
                    }
                } else if (!this.active && this.timer != 0) {
                    // phase is never 0 here because this hit already incremented it; e.g. 3 hero
                    // hits of 4 gives a share (frames) of 75.
                    this.frames = this.timer * 100 / this.phase;
                    // Coins rise by share percent of the divided reward; share 75 with a divided
                    // reward of 20 adds 15.
                    Game.screen.player.coins += this.frames * (levelRewards[this.level] / Game.screen.player.getLevelDivisor()) / 100.0D;
                }

                // Death effects grow with Game.detailLevel: one explosion always, two more at
                // random offsets from level 2, and two Marker2 effects from level 3.
                Explosion.createExplosion(this.x, this.y, 2, 0, null);
                if (Game.detailLevel >= 2) {
                    Explosion.createExplosion(this.x + Game.random(0, 13) - 7, this.y + Game.random(0, 13) - 7, 2, -8, null);
                    Explosion.createExplosion(this.x + Game.random(0, 13) - 7, this.y + Game.random(0, 13) - 7, 0, 0, null);
                }

                if (Game.detailLevel >= 3) {
                    Marker2.create(this.x + 10, this.y + 10, 5, -8);
                    Marker2.create(this.x + 10, this.y + 10, 5, 0);
                }

                GameScreen.replaceTerrain(this.x / 20, this.y / 20);
                Game.screen.shakeTicks = 20;
                Game.screen.shakeAmount = 12;
                // unregister comes last, after the effects and terrain change have used this.x and
                // this.y, since it frees the occupancy cell at that same position.
                this.unregister();
            } else {
                // A surviving unit only shows the caller's effectType at the hit point.
                Explosion.createExplosion(hitX, hitY, effectType, 0, null);
            }
        }
    }

    /**
     * Undoes the constructor and register: frees the occupancy cell at the current position,
     * removes the health bar, releases or hands over the claim, lowers the side counter and clears
     * the roster slot and hover.
     */
    protected final void unregister() {
        occupancy[this.x / 20][this.y / 20] = -1;
        super.unregister();
        if (this.healthBar != null) {
            Game.layers.remove(this.healthBar);
        }

        if (this.claim != null) {
            this.claim.stop();
            Unit[] units = Game.units;
            // The search square is centred on the claim sprite's centre moved back 10 pixels on
            // each axis, with half-width a quarter of the claim height; a claim at 100, 100 of
            // size 40 by 40 gives centre 110, 110 and radius 10, with strict bounds.
            int centerX = this.claim.getX() - 10 + (this.claim.getWidth() >> 1);
            int centerY = this.claim.getY() - 10 + (this.claim.getHeight() >> 1);
            int radius = this.claim.getHeight() >> 2;
            int found = 0;
            // Room for every other unit, as all of them may stand inside the square.
            Unit[] nearby = new Unit[units.length];

            for(int index = 0; index < units.length; ++index) {
                if (units[index] != null) {
                    int unitX = units[index].x;
                    int unitY = units[index].y;
                    if (units[index] != this && unitX > centerX - radius && unitX < centerX + radius && unitY > centerY - radius && unitY < centerY + radius) {
                        nearby[found] = units[index];
                        ++found;
                    }
                }
            }

            // hand the released claim area over to nearby units that have no claim yet
            int slot = 0;
            // found counts down while slot counts up, so the loop visits exactly the filled
            // entries of nearby.
            while (found > 0) {
                Unit other;
                // The released claim is passed to canPlaceGlow so its own area does not block the
                // neighbour taking it over.
                if ((other = nearby[slot]) != null && other.claim == null && Game.canPlaceGlow(other.x / 20, other.y / 20, this.claim, other.active ? 0 : 1, -1, -1)) {
                    other.claim = Marker2.create(other.x + 10, other.y + 10, other.active ? 1 : 2, 0);
                }

                nearby[slot] = null;
                --found;
                ++slot;
            }

            // The marker is removed only after the hand-over, since canPlaceGlow was given it as
            // the area to ignore.
            this.claim.remove();
            this.claim = null;
        }

        if (this.active) {
            if (playerCount > 0) {
                --playerCount;
            }
        } else if (enemyCount > 0) {
            --enemyCount;
        }

        // Only the 40 slots that register fills are searched.
        for(int index = 0; index < 40; ++index) {
            if (Game.units[index] == this) {
                Game.units[index] = null;
                if (Game.screen.hovered == this) {
                    Game.screen.hovered = null;
                }
                break;
            }
        }

    }

    /**
     * Adds the unit to the layer stack at the index found for 6 and to the first empty slot of the
     * 40-entry Game.units roster.
     */
    protected final void register() {
        Game.layers.insert(this, Resources.findLayerIndex(Game.layers, 6));

        // Takes the first free roster slot and returns at once, so the health bar layer insert below
        // only runs when all 40 slots are full.
        for(int index = 0; index < 40; ++index) {
            if (Game.units[index] == null) {
                Game.units[index] = this;
                return;
            }
        }

        if (this.healthBar != null) {
            Game.layers.insert(this.healthBar, Resources.findLayerIndex(Game.layers, 6) - 1);
        }

    }

    /**
     * Returns the unit to idle scanning in update.
     */
    public final void wake() {
        this.idle = true;
    }

    /**
     * Leaves idle mode and picks the direction update will turn to. An active unit takes direction
     * + 2 wrapped into 0 to 3, so direction 3 gives 5 and then 1. Other units use the larger axis
     * of the offset to the player: positive x gives 1, negative x 3, positive y 2, otherwise 0;
     * equal axes take the y choice.
     */
    public final void chooseFacing() {
        this.idle = false;
        if (this.active) {
            this.facing = this.direction + 2;
            if (this.facing > 3) {
                this.facing -= 4;
            }

        } else {
            int dx = Game.screen.player.x - this.x;
            int dy = Game.screen.player.y - this.y;
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx > 0) {
                    this.facing = 1;
                } else {
                    this.facing = 3;
                }

            } else if (dy > 0) {
                this.facing = 2;
            } else {
                this.facing = 0;
            }
        }
    }

    /**
     * Puff.spawnChance runs before the freeze check, so it is still called while the unit is
     * frozen.
     */
    public final void update() {
        Puff.spawnChance(this.x, this.y, this.health, this.maxHealth, this.lastHitTick, 500);
        // Units that are not active freeze while bonusRunning is set; every unit freezes while
        // objects are paused.
        if (Game.screen.bonusRunning && !this.active || Game.screen.objectsPaused) {
            return;
        }

        // A level 3 cooldown of 20 needs 20 unfrozen updates before the next shot.
        if (this.fireCooldown > 0L) {
            this.fireCooldown -= 1L;
        } else {
            this.fireCooldown = 0L;
        }

        super.update();
        if (this.cooldown == 0 && GameScreen.tickCount % 10L == 8L) {
            if (this.idle) {
                int column = this.x / 20;
                int row = this.y / 20;
                // direction of the first enemy in a straight line of sight, -1 if none
                int targetDirection = -1;
                int cell;

                search: {
                    // Each of the four loops walks outward one cell at a time for at most
                    // searchRange - 1 cells, stopping at the map edge, at a wall cell that is
                    // neither 0 nor walkable unless Game.passAll is set, and always at cell values
                    // 12 and 13. Directions are tried in the order +x (3), -x (1), +y (0), -y (2),
                    // and the first enemy found ends the search.
                    for(int step = 1; step < Game.searchRange && column + step < Game.mapWidth && ((cell = Game.wallLayer.getCell(column + step, row)) == 0 || Soldier.isWalkableCell(cell) || Game.passAll) && (cell < 12 || cell >= 14); ++step) {
                        // A cell holds a target when Character.cellIndex points at an existing
                        // entry of Game.characters whose active flag differs from this unit's.
                        if (Character.cellIndex[column + step][row] > -1 && Character.cellIndex[column + step][row] < Game.characters.size() && (Character)Game.characters.elementAt(Character.cellIndex[column + step][row]) != null && ((Character)Game.characters.elementAt(Character.cellIndex[column + step][row])).active != this.active) {
                            targetDirection = 3;
                            break search;
                        }
                    }

                    for(int step = 1; step < Game.searchRange && column - step >= 0 && ((cell = Game.wallLayer.getCell(column - step, row)) == 0 || Soldier.isWalkableCell(cell) || Game.passAll) && (cell < 12 || cell >= 14); ++step) {
                        if (Character.cellIndex[column - step][row] > -1 && Character.cellIndex[column - step][row] < Game.characters.size() && (Character)Game.characters.elementAt(Character.cellIndex[column - step][row]) != null && ((Character)Game.characters.elementAt(Character.cellIndex[column - step][row])).active != this.active) {
                            targetDirection = 1;
                            break search;
                        }
                    }

                    for(int step = 1; step < Game.searchRange && row + step < Game.mapHeight && ((cell = Game.wallLayer.getCell(column, row + step)) == 0 || Soldier.isWalkableCell(cell) || Game.passAll) && (cell < 12 || cell >= 14); ++step) {
                        if (Character.cellIndex[column][row + step] > -1 && Character.cellIndex[column][row + step] < Game.characters.size() && (Character)Game.characters.elementAt(Character.cellIndex[column][row + step]) != null && ((Character)Game.characters.elementAt(Character.cellIndex[column][row + step])).active != this.active) {
                            targetDirection = 0;
                            break search;
                        }
                    }

                    for(int step = 1; step < Game.searchRange && row - step >= 0 && ((cell = Game.wallLayer.getCell(column, row - step)) == 0 || Soldier.isWalkableCell(cell) || Game.passAll) && (cell < 12 || cell >= 14); ++step) {
                        if (Character.cellIndex[column][row - step] > -1 && Character.cellIndex[column][row - step] < Game.characters.size() && (Character)Game.characters.elementAt(Character.cellIndex[column][row - step]) != null && ((Character)Game.characters.elementAt(Character.cellIndex[column][row - step])).active != this.active) {
                            targetDirection = 2;
                            break search;
                        }
                    }
                }

                if (targetDirection >= 0) {
                    // The unit fires only when already facing the target; otherwise this scan is
                    // spent turning.
                    if (targetDirection == this.direction) {
                        if (this.fireCooldown <= 0L) {
                            super.fire(this.shotKind, levelDamage[this.level]);
                            this.fireCooldown += levelCooldowns[this.level];
                        }
                    } else {
                        this.turnTo(targetDirection);
                    }
                } else if (Game.random(0, 5) == 0) {
                    this.turnTo(Game.random(0, 4));
                }
            } else if (this.direction != this.facing) {
                this.turnTo(this.facing);
            }

        }
    }

    /**
     * Creates a unit of the given level at cell column, row, 20 pixels per cell. The claim marker
     * is added only when the cell allows it and detailLevel is at least 4, and configure gets -10
     * for a raised unit and -2 otherwise.
     */
    public static void spawn(int level, int column, int row, boolean raised, int kind, boolean active) {
        Unit unit = new Unit(Game.unitImage, column * 20, row * 20, 0, -3, false, 22, 26, 16, level, active);
        if (Game.canPlaceGlow(column, row, null, active ? 0 : 1, -1, -1) && Game.detailLevel >= 4) {
            unit.claim = Marker2.create(column * 20 + 10, row * 20 + 10, active ? 1 : 2, 0);
        }

        if (raised) {
            unit.configure(kind, 4, -10);
        } else {
            unit.configure(kind, 4, -2);
        }

    }

    /**
     * Adds a claim to a unit that has none, under the same conditions as spawn, snapped to the
     * centre of its current cell; x 47 gives 40 + 10 = 50.
     */
    public final void createClaim() {
        if (this.claim == null) {
            if (Game.canPlaceGlow(this.x / 20, this.y / 20, null, this.active ? 0 : 1, -1, -1) && Game.detailLevel >= 4) {
                this.claim = Marker2.create(this.x / 20 * 20 + 10, this.y / 20 * 20 + 10, this.active ? 1 : 2, 0);
            }

        }
    }
}
