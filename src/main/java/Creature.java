/*
 * Manages a tile-sized animated sprite that either sits on the map or, once attached to a
 * Character, acts as a timed effect on that character. The factory methods place it on a free tile
 * and may give it a glow marker, and register() then adds it to the layer manager and to
 * Game.creatures. update() runs each tick and either cycles a three-frame animation or counts down
 * the attached lifetime. Collisions and projectile hits end in unregister(), which also passes new
 * markers to nearby creatures that had none.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Creature extends GameSprite {
    /**
     * Kinds 0 to 5 animate within their own group of three frames, while kind 6 and above keep one
     * random frame and are skipped entirely by update().
     */
    public int kind;
    /**
     * Ticks between animation steps, from Game.random(3, 6).
     */
    private int frameDelay;
    private int frameTimer;
    private int frame;
    private boolean attached;
    /**
     * Stays -1 until attach() sets it; counted down only while attached.
     */
    public int lifetime;
    private Character owner;
    private Marker2 target = null;

    public final void register() {
        // Inserts at the index of the topmost layer tagged 4, or at 1 when none is tagged.
        Game.layers.insert(this, Resources.findLayerIndex(Game.layers, 4));
        Game.creatures.addElement(this);
    }

    public final void onCollide(Character who) {
        if (who == Game.screen.player && Game.buzzEnabled) {
            Game.vibrate(10);
        }
        unregister();
    }

    public final void unregister() {
        super.unregister();
        removed = true;

        if (target != null) {
            target.stop();
            Vector creatureList = Game.creatures;

            if (creatureList != null) {
                // Half the marker height is used as the square's half side; for a marker 80 high
                // the range is 20, so another creature counts only if it lies strictly within 19
                // pixels on both axes.
                int centerX = (target.getX() - 10) + (target.getWidth() >> 1);
                int centerY = (target.getY() - 10) + (target.getHeight() >> 1);
                int range = target.getHeight() >> 2;

                // Room for every other creature, as all of them may stand in range.
                Creature[] creatures = new Creature[creatureList.size()];
                int count = 0;

                // Collect the other creatures standing close to the released marker
                for (int i = 0; i < creatureList.size(); i++) {
                    int x = ((Creature) creatureList.elementAt(i)).x;
                    int y = ((Creature) creatureList.elementAt(i)).y;

                    if ((Creature) creatureList.elementAt(i) != this && x > centerX - range && x < centerX + range && y > centerY - range && y < centerY + range) {
                        creatures[count] = (Creature) creatureList.elementAt(i);
                        ++count;
                    }
                }

                // Hand a new marker to each of them that can still reach it
                for (int i = 0; count > 0; ++i) {
                    Creature cr;

                    // The released marker is passed to canPlaceGlow, so the check can take the old
                    // glow into account.
                    if ((cr = creatures[i]) != null && !cr.removed && cr.target == null && Game.canPlaceGlow(cr.x / 20, cr.y / 20, target, 2, 3, 4)) {
                        cr.target = Marker2.create(cr.x + 10, cr.y + 10, 4, 0);
                    }

                    creatures[i] = null;
                    --count;
                }
            }

            // Clearing the marker means a second unregister() skips this whole block.
            target = null;
        }
    }

    private Creature(Image image, int pixelX, int pixelY, int offsetX, int offsetY, int cellWidth, int cellHeight, int depth, int type, int animSpeed) {
        // Kinds 6 and above get a small random offset on each axis so they do not line up exactly.
        super(image, pixelX, pixelY, offsetX + (type >= 6 ? Game.random(0, 4) - 1 : 0),
                offsetY + (type >= 6 ? Game.random(0, 4) - 1 : 0), true, 20, 20, 19);
        attached = false;
        lifetime = -1;
        target = null;
        kind = type;

        if (type <= 5) {
            // For example kind 2 starts at frame 6 and cycles 6, 7, 8.
            frame = type * 3;
        } else {
            frame = Game.random(18, 20);
        }

        setFrame(frame);
        solid = true;
        frameDelay = animSpeed;
        frameTimer = 0;
        // A 2x2 box in the middle of the 20x20 cell, so only near-central contact collides.
        defineCollisionRectangle(9, 9, 2, 2);
    }

    public final void attach(Character character, int duration) {
        // An unguarded character takes this creature as its effect and becomes guarded; in the
        // other branch this creature is never attached.
        if (!character.guarded) {
            ++character.creatureCount;
            character.animState = 5;
            owner = character;
            attached = true;
            lifetime = duration;
            character.effects.addElement(this);
            character.guarded = true;
        } else {
            int kind0Index = -1;

            for (int i = 0; i < character.effects.size(); i++) {
                if (((Creature) character.effects.elementAt(i)).kind == 0) {
                    kind0Index = i;
                    break;
                }
            }

            // Already carrying one: renew the lifetime of the kind 0 creature instead
            if (kind0Index != -1) {
                ((Creature) character.effects.elementAt(kind0Index)).lifetime =
                        1125 + character.slotOffsets[0] * 25 * 15 + 25 - 1;
            }
        }
    }

    public final void update() {
        if (kind >= 6) {
            return;
        }

        ++frameTimer;

        if (attached) {
            // While the owner's charge is negative, every third tick is skipped, so the lifetime
            // lasts about 1.5 times as long.
            if (owner.charge >= 0 || GameScreen.tickCount % 3 != 0) {
                --lifetime;
            }

            if (lifetime <= 0) {
                // Only kind 0 undoes the guarded state that attach() set.
                switch (kind) {
                    case 0:
                        if (owner.guarded) {
                            --owner.creatureCount;
                            owner.animState = 0;
                            owner.guarded = false;
                        }
                        break;
                }

                attached = false;
                // Leaves the owner's effect list but the sprite itself is not unregistered here.
                owner.effects.removeElement(this);
            }

            return;
        }

        if (frameTimer >= frameDelay) {
            // The last frame of a group wraps to its first, e.g. 8 goes back to 6.
            if (frame % 3 == 2) {
                frame -= 2;
            } else {
                ++frame;
            }

            setFrame(frame);
            frameTimer = 0;
        }
    }

    public final void onHit(int x, int y, Projectile weapon) {
        // Heavy projectiles pass through and keep flying; others are spent on the hit.
        if (!weapon.heavy) {
            weapon.unregister();
        }

        Explosion.createExplosion(x, y, 2, 0, null);
        unregister();
    }

    public static Creature spawnRandom() {
        int kind = 0;
        // Rolls up to 250 give kind 0, 251 to 450 kind 0 or 2, 451 to 650 kind 3, 651 to 750 kind
        // 5, 751 to 850 kind 4, and the rest kind 1 unless the roll is above 1000 minus
        // skipChance.
        int roll = Game.random(0, 1001);
        int skipChance = 100;

        if (Game.screen.player != null) {
            // At level 3 skipChance is 45, so rolls above 955 spawn nothing; from level 7 on it is
            // 110, so rolls above 890 spawn nothing.
            skipChance = Game.screen.player.level < 7 ? Game.screen.player.level * 15 : 110;
        }

        if (roll <= 250) {
            kind = 0;
        } else if (roll <= 450) {
            kind = Game.blockerCount > 0 ? 0 : 2;
        } else if (roll <= 650) {
            kind = 3;
        } else if (roll <= 750) {
            kind = 5;
        } else if (roll <= 850) {
            kind = 4;
        } else if (roll > 1000 - skipChance) {
            return null;
        } else {
            kind = 1;
        }

        // Picks the candidate tile into pickupX and pickupY, which the checks below read.
        Game.screen.spawnRandomPickup();
        byte tries = 0;

        // Look for a free tile, picking another one a limited number of times
        do {
            boolean blocked = false;
            int index;

            for (index = 0; index < Game.flags.length; index++) {
                // Flags, units and triggers are compared by pixel position, towers by column and
                // row.
                if (Game.flags[index] != null && Game.flags[index].x == Game.screen.pickupX * 20 && Game.flags[index].y == Game.screen.pickupY * 20) {
                    blocked = true;
                    break;
                }
            }

            for (index = 0; index < Game.units.length; index++) {
                if (Game.units[index] != null && Game.units[index].x == Game.screen.pickupX * 20 && Game.units[index].y == Game.screen.pickupY * 20) {
                    blocked = true;
                    break;
                }
            }

            for (index = 0; index < Game.triggers.size(); index++) {
                Trigger trigger;

                if ((trigger = (Trigger) Game.triggers.elementAt(index)) != null && trigger.x == Game.screen.pickupX * 20 && trigger.y == Game.screen.pickupY * 20) {
                    blocked = true;
                    break;
                }
            }

            for (index = 0; index < Game.towers.length; index++) {
                if (Game.towers[index] != null && Game.towerCol[index] == Game.screen.pickupX && Game.towerRow[index] == Game.screen.pickupY) {
                    blocked = true;
                    break;
                }
            }

            if (blocked) {
                Game.screen.spawnRandomPickup();
                ++tries;
            } else {
                // The creature is returned without calling register(); the caller does that.
                Creature creature = new Creature(Game.creatureImage, Game.screen.pickupX * 20, Game.screen.pickupY * 20, 0, 0, 20, 20, 19, kind, Game.random(3, 6));

                // A marker is only placed when the tile is reachable and the detail level is
                // at least 5.
                if (Game.canPlaceGlow(Game.screen.pickupX, Game.screen.pickupY, null, 2, 3, 4) && Game.detailLevel >= 5) {
                    creature.target = Marker2.create(Game.screen.pickupX * 20 + 10, Game.screen.pickupY * 20 + 10, 4, 0);
                }

                return creature;
            }
        } while (tries <= 10);

        return null;
    }

    public static Creature spawnAt(int tileX, int tileY, int kind) {
        Creature creature = new Creature(Game.creatureImage, tileX * 20, tileY * 20, 0, 0, 20, 20, 19, kind, Game.random(3, 6));

        // Kinds 6 to 8 never receive a marker here.
        if (Game.canPlaceGlow(tileX, tileY, null, 2, 3, 4) && kind != 6 && kind != 7 && kind != 8 && Game.detailLevel >= 5) {
            creature.target = Marker2.create(tileX * 20 + 10, tileY * 20 + 10, 4, 0);
        }

        return creature;
    }

    public final void claimTile() {
        if (target == null && Game.canPlaceGlow(x / 20, y / 20, null, 2, 3, 4) && Game.detailLevel >= 5) {
            // Dividing and multiplying by 20 snaps to the tile origin; x of 47 gives 40 and a
            // marker at 50.
            target = Marker2.create(x / 20 * 20 + 10, y / 20 * 20 + 10, 4, 0);
        }
    }
}
