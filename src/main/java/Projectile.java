import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class Projectile extends GridWalker {

   public GameSprite owner;   public int strength = 1;
   public int kind = 1;
   public boolean heavy = false;
   // -128 means no fuse is running.
   public byte fuse = -128;
   private byte fuseMax = -128;
   public boolean marked = false;
   private boolean unregistered = false;
   public boolean inserting = false;
   public boolean gated = false;
   private int maxRange = 1000;
   private int reachRange = 2;
   public float velocity = 0.0F;
   private int maxStep = 4;
   // Set when a kind 9 shot turns; stops acceleration until the direction changes again.
   private boolean stalled = false;
   // Trail sprites used by kind 7; null otherwise.
   private Sprite[] trail = null;
   private int trailPhase = 0;
   private int startX = 0;
   private int startY = 0;
   private boolean claimed = false;
   private int lastTileX = 0;
   private int lastTileY = 0;

   public final GameSprite getTarget() {
      return this.owner;
   }


   public Projectile(Image image, int posX, int posY, int offsetX, int offsetY, boolean centered, int frameWidth, int frameHeight, int animDelay, GameSprite owner, int strength, int kind) {
      super(image, posX, posY, offsetX, offsetY, centered, 24, 24, animDelay);
      this.owner = owner;
      this.active = owner.active;
      this.strength = strength;
      this.kind = kind;
      this.stalled = false;
      this.trailPhase = -1;
      switch(kind) {
      case 0:
      case 9:
         this.frameBase = 8;
         this.velocity = 0.0F;
         break;
      case 1:
      case 3:
         this.frameBase = 0;
         break;
      case 2:
      case 4:
         this.frameBase = 4;
         break;
      case 5:
      case 6:
         this.heavy = true;
         this.frameBase = 13;
         break;
      case 7:
         this.setFuse(60);
         this.frameBase = 12;
         this.trail = new Sprite[4];

         for(int ix = 0; ix < 4; ++ix) {
            this.trail[ix] = new Sprite(Game.bulletImage, 24, 24);
            this.trail[ix].setFrame(ix + 19);
            this.trail[ix].setPosition(posX, posY);
            this.trail[ix].setVisible(false);
            Game.layers.insert(this.trail[ix], Resources.findLayerIndex(Game.layers, 9) - 1);
         }

         this.trail[0].setVisible(true);
         this.trailPhase = 0;
         this.startX = posX;
         this.startY = posY;
         break;
      case 8:
         this.heavy = true;
         this.frameBase = 8;
         this.velocity = 0.0F;
         break;
      case 15:
         this.frameBase = 17;
         break;
      case 24:
         this.frameBase = 18;
         break;
      default:
         this.setFrame(kind);
      }

      this.claimed = false;
      this.defineCollisionRectangle(9, 9, 6, 6);
   }

   public final void setSpeed(int step) {
      super.setSpeed(step);
      this.maxStep = step;
   }

   protected final void unregister() {
      this.unregistered = true;
      if(this.trail != null) {
         for(int ix = 0; ix < this.trail.length; ++ix) {
            if(this.trail[ix] != null) {
               Game.layers.remove(this.trail[ix]);
            }

            this.trail[ix] = null;
         }
      }

      this.trail = null;
      super.unregister();
      Game.removedProjectiles.addElement(this);


      if(this.marked && this == Game.screen.focused) {
         this.marked = false;
         new BackgroundTask(1, 300L, "");
      }
   }

   protected final void register() {
      Game.layers.insert(this, Resources.findLayerIndex(Game.layers, 9));
      Game.projectiles.addElement(this);
   }

   protected final void onCollide(int px, int py, GameSprite other, TiledLayer layer) {
      if(this.kind != 9 && this.kind != 8) {
         int tileX = 0;
         int tileY = 0;
         switch(this.direction) {
         case 0:
            tileX = (px + this.cellWidth / 2) / 20;
            tileY = (py + 20) / 20;
            break;
         case 1:
            tileX = (px + this.cellWidth - 20 - 2) / 20;
            tileY = (py + this.cellHeight / 2) / 20;
            break;
         case 2:
            tileX = (px + this.cellWidth / 2) / 20;
            tileY = (py + this.cellHeight - 20 - 2) / 20;
            break;
         case 3:
            tileX = (px + 20) / 20;
            tileY = (py + this.cellHeight / 2) / 20;
         }

         if(tileX < Game.mapWidth && tileY < Game.mapHeight && tileX >= 0 && tileY >= 0) {
            int cell = 0;
            if(layer == Game.wallLayer) {
               cell = Game.wallLayer.getCell(tileX, tileY);
               if(this.owner instanceof Unit && Game.wallsOnly && (cell < 12 || cell > 13)) {
                  return;
               }

               if(cell >= 9 && cell <= 13) {
                  switch(this.kind) {
                  case 0:
                     Explosion.createExplosion(tileX * 20, tileY * 20, 2, 0, this.owner);
                     break;
                  case 1:
                  case 3:
                     Explosion.createExplosion(px, py, 0, 0, this.owner);
                     break;
                  case 2:
                  case 4:
                     Explosion.createExplosion(px, py, 1, 0, this.owner);
                     break;
                  case 5:
                  case 6:
                     Explosion.createExplosion(px, py, 4, 0, this.owner);
                  }

                  this.unregister();
                  return;
               }

               if(this.strength <= 0) {
                  this.strength = 0;
                  this.unregister();
                  return;
               }

               int newCell;
               if((newCell = cell + 2 * this.strength) < 9 && cell > 0) {

                  Game.wallLayer.setCell(tileX, tileY, newCell);
                  switch(this.kind) {
                  case 0:
                     Explosion.createExplosion(px, py, 2, 0, this.owner);
                     break;
                  case 1:
                  case 3:
                     Explosion.createExplosion(px, py, 0, 0, this.owner);
                     break;
                  case 2:
                  case 4:
                     Explosion.createExplosion(px, py, 1, 0, this.owner);
                     break;
                  case 5:
                  case 6:
                     Explosion.createExplosion(px, py, 4, 0, this.owner);
                  }

                  this.unregister();
                  return;
               }

               if(cell > 0) {

                  if(Game.bonusScoring && cell > 12 && this.owner == Game.screen.player) {
                     Game.score += 5;
                  }

                  if(!this.heavy) {
                     this.unregister();
                  } else {
                     if(cell > 12) {
                        --this.strength;
                     } else if(cell <= 7) {
                        this.strength -= (8 - cell) / 2 + 1;
                     }

                     if(this.strength <= 0) {
                        this.unregister();
                     }
                  }

                  if(Game.random(0, 2) == 0) {
                     GameScreen.replaceTerrain(tileX, tileY);
                  }

                  Explosion explosion = null;
                  if(this.kind != 2 && this.kind != 4) {
                     if(this.kind != 5 && this.kind != 6) {
                        explosion = Explosion.createExplosion(tileX * 20, tileY * 20, 2, 0, this.owner);
                        if(Game.detailLevel >= 2) {
                           explosion = Explosion.createExplosion(tileX * 20 + Game.random(0, 13) - 7, tileY * 20 + Game.random(0, 13) - 7, 0, 0, this.owner);
                        }

                        if(Game.detailLevel >= 3) {
                           Marker2.create(tileX * 20 + 10, tileY * 20 + 10, 5, 0);
                        }
                     } else {
                        Explosion.createExplosion(tileX * 20 + Game.random(0, 13) - 7, tileY * 20 + Game.random(0, 13) - 7, 4, 0, this.owner);
                        explosion = Explosion.createExplosion(tileX * 20, tileY * 20, 2, 0, this.owner);
                        if(Game.detailLevel >= 2) {
                           explosion = Explosion.createExplosion(tileX * 20 + Game.random(0, 13) - 7, tileY * 20 + Game.random(0, 13) - 7, 0, 0, this.owner);
                        }

                        if(Game.detailLevel >= 3) {
                           Marker2.create(tileX * 20 + 10, tileY * 20 + 10, 5, 0);
                        }
                     }
                  } else {
                     Explosion.createExplosion(tileX * 20 + Game.random(0, 13) - 7, tileY * 20 + Game.random(0, 13) - 7, 3, 0, this.owner);
                     explosion = Explosion.createExplosion(tileX * 20 + Game.random(0, 13) - 7, tileY * 20 + Game.random(0, 13) - 7, 3, 0, this.owner);
                     if(Game.detailLevel >= 2) {
                        explosion = Explosion.createExplosion(tileX * 20 + Game.random(0, 13) - 7, tileY * 20 + Game.random(0, 13) - 7, 1, 0, this.owner);
                     }
                  }

                  explosion.damage = 1;
                  explosion.alreadyHit = true;
                  explosion.hitsEveryFrame = this.heavy;
                  if(cell < 14) {
                     Game.screen.shakeTicks = 8;
                     Game.screen.shakeAmount = 7;
                  }
               }
            }

         }
      } else {
         this.detonate(false);
      }
   }

   public final void checkCollisions() {
      if(this.fuse == -128 && !this.inserting) {
         super.checkCollisions();
         if(this.kind == 9) {
            return;
         }

         int idx;
         Character character;
         for(idx = 0; idx < Game.characters.size(); ++idx) {
            if((character = (Character)Game.characters.elementAt(idx)) != this.owner && (!Game.teamsEnabled || character.active != this.owner.active) && (character != Game.screen.player || !Game.screen.delayedActive) && this.collidesWith(character, false)) {
               if(this.kind == 8) {
                  this.detonate(false);
                  return;
               }

               character.onHit(this.x, this.y, this);
               return;
            }
         }

         for(idx = 0; idx < 40; ++idx) {
            if(Game.units[idx] != this.owner && Game.units[idx] != null && (!Game.teamsEnabled || Game.units[idx].active != this.active) && this.collidesWith(Game.units[idx], false)) {
               int effect = this.kind;
               switch(this.kind) {
               case 0:
                  effect = 2;
                  break;
               case 1:
               case 3:
                  effect = 0;
                  break;
               case 2:
               case 4:
                  effect = 1;
                  break;
               case 5:
               case 6:
                  effect = 4;
                  break;
               case 8:
                  this.detonate(false);
                  return;
               }

               Explosion.createExplosion(this.x, this.y, effect, 0, this.owner);
               if(Game.units[idx].active == this.active && this.kind != 0 && !Game.keepTerrain) {
                  this.unregister();
               } else {
                  int damage = this.strength;
                  if(Game.units[idx].health >= this.strength) {
                     this.unregister();
                  } else {
                     this.strength -= Game.units[idx].health;
                  }

                  Game.units[idx].onHit(this.x, this.y, damage, false, effect, this.owner == Game.screen.player);
               }
            }
         }

         for(idx = 0; idx < Game.projectiles.size(); ++idx) {
            Projectile other;
            if(!(other = (Projectile)Game.projectiles.elementAt(idx)).unregistered && other != this && !other.inserting && other.kind != 9 && other.fuse == -128 && other.active != this.active && this.collidesWith(other, false)) {

               other.onHit(other.x, other.y, this);
               return;
            }
         }

         for(idx = 0; idx < 20; ++idx) {
            if(Game.towers[idx] != null && this.collidesWith(Game.towers[idx], false)) {
               if(this.kind == 8 && Game.towers[idx].active == !this.active) {
                  this.detonate(false);
                  return;
               }

               Game.towers[idx].attack(this, this.strength, this.owner == Game.screen.player);
               return;
            }
         }
      }

   }

   protected final boolean isBlocked(int px, int py) {
      if(this.kind == 7) {
         if(px < -(this.cellWidth << 1) || py < -(this.cellHeight << 1) || px >= (Game.mapWidth + 2) * 20 || py > (Game.mapHeight + 2) * 20) {
            return true;
         }
      } else if(px <= -this.cellWidth + 5 || py <= -this.cellHeight + 5 || px >= Game.mapWidth * 20 || py > Game.mapHeight * 20) {
         return true;
      }

      return false;
   }

   /**
    * Resolves a hit between this projectile and another one, trading off
    * their strengths and spawning the matching explosion.
    */
   public final void onHit(int px, int py, Projectile other) {
      if(other.fuse == -128 && this.fuse == -128) {
         if(this.strength == 0) {
            this.unregister();
            return;
         }

         if(!this.heavy && !other.heavy && this.kind != 0 && other.kind != 0) {
            this.unregister();
            other.unregister();
         } else {
            int diff;
            if((diff = this.strength - other.strength) == 0) {
               this.unregister();
               other.unregister();
            }

            if(diff > 0) {
               other.unregister();
               this.strength -= other.strength;
            }

            if(diff < 0) {
               this.unregister();
               other.strength -= this.strength;
            }
         }

         if(other.kind != 5 && other.kind != 6 && this.kind != 5 && this.kind != 6) {
            if(other.kind != 2 && other.kind != 4 && this.kind != 2 && this.kind != 4) {
               Explosion.createExplosion(px + Game.random(0, 7) - 3, py + Game.random(0, 7) - 3, 0, 0, this.owner);
               Explosion.createExplosion(px + Game.random(0, 7) - 3, py + Game.random(0, 7) - 3, 0, 0, this.owner);
            } else {
               Explosion.createExplosion(px, py, 3, 0, this.owner);
            }
         } else {
            Explosion.createExplosion(px, py, 4, 0, this.owner);
            if(Game.detailLevel >= 3) {
               Marker2.create(px + 10, py + 10, 5, 0);
            }
         }

         Game.screen.shakeTicks = 0;
         Game.screen.shakeAmount = 0;
      }
   }

   public final void update() {
      if(this.unregistered) {
         return;
      }

      if(this.kind == 7 && this.trail != null) {
         int idx = 0;
         int arc = 0;
         float scale = 1.0F;
         int dx = 0;
         int dy = 0;
         int trailX = this.startX;
         int trailY = this.startY;
         switch(this.direction) {
         case 0:
            dy = -1;
            break;
         case 1:
            dx = 1;
            break;
         case 2:
            dy = 1;
            break;
         case 3:
            dx = -1;
         }

         // Each trail sprite follows an arc, lagging behind the head.
         for(idx = 0; idx < this.trail.length; ++idx) {
            if((arc = this.fuseMax - this.fuse - (4 - idx - 1) * 5) < 0) {
               arc = 0;
            } else if(arc > this.fuseMax) {
               arc = this.fuseMax;
            }

            arc = (int)(45.0 * Math.sin(arc * 3.14 / this.fuseMax));
            if(this.trailPhase > (4 - idx - 1) * 5) {
               if(this.fuse <= 0) {
                  scale = (20 + this.fuse) / 20.0F;
               }

               trailX = this.x + (int)(dx * (4 - idx - 1) * 5 * scale);
               trailY = this.y + (int)(dy * (4 - idx - 1) * 5 * scale);
            }

            this.trail[idx].setPosition(trailX - 3 - arc / 5, trailY - 5 - arc);
         }

         if(this.trailPhase < this.trail.length && this.trail[this.trailPhase] != null) {
            this.trail[this.trailPhase].setVisible(true);
         }

         ++this.trailPhase;
      }

      if(Game.detailLevel >= 5 && !Game.screen.objectsPaused && (this.kind == 0 || this.kind == 9 || this.kind == 8) && GameScreen.tickCount % 5L == 0L) {
         Puff.spawn(this.x + 5, this.y + 4, 3);
      }

      boolean ownerExempt = this.owner instanceof Character && ((Character)this.owner).typeId == 6;
      if(Game.screen.bonusRunning && !this.active && !ownerExempt || Game.screen.objectsPaused && this.kind != 24 && this.kind != 15) {
         return;
      }

      if(this.kind == 0 || this.kind == 9 || this.kind == 8) {
         if(!this.stalled) {
            this.velocity += 0.09F;
         }

         this.speed = (int)this.velocity;
         if(this.speed > this.maxStep) {
            this.speed = this.maxStep;
         }
      }

      int oldDirection = this.direction;
      if((this.kind != 7 || this.fuse >= 0) && (this.trailPhase == -1 || this.trailPhase > 4)) {
         super.update();
      }

      if(oldDirection != this.direction) {
         this.stalled = false;
      }

      // Marks matching slots on the tile the player's shot passes over, once per tile.
      if(this.kind >= 1 && this.kind <= 6 && this.owner == Game.screen.player) {
         int tileX = (this.x + 10) / 20;
         int tileY = (this.y + 10) / 20;
         if(tileX != this.lastTileX || tileY != this.lastTileY) {
            this.claimed = false;
         }

         if(!this.claimed) {
            for(int slot = 0; slot < Game.objType.length; ++slot) {
               if(Game.objState[slot] == '\u0001' && (Game.objFlags[slot] & 8) == 8 && Game.objX[slot] == tileX && Game.objY[slot] == tileY) {
                  Game.objState[slot] = '\u0003';
                  Game.refreshObject(slot);
                  this.claimed = true;
                  this.lastTileX = tileX;
                  this.lastTileY = tileY;
               } else if(Game.objState[slot] == 'd') {
                  break;
               }
            }
         }
      }

      if(this.trailPhase > 4 && this.fuse != -128) {
         this.fuse -= this.speed;
         if(this.fuse == -6) {
            if(this.direction == 1) {
               this.x += 10;
            }

            Turret.fireBurst(this.x, this.y, this.strength == 17 ? 3 : 2, this.strength, 2, false, false, false, this.owner);
            Game.screen.shakeTicks = 10;
            Game.screen.shakeAmount = 10;
         }

         if(this.fuse <= -15) {
            this.fuse = -128;
            this.unregister();
         }
      }

   }

   public final void setFuse(int ticks) {
      this.fuse = (byte)ticks;
      this.fuseMax = this.fuse;
   }

   public final void detonate(boolean cancelled) {
      if(this.unregistered) {
         return;
      }

      switch(this.kind) {
      case 8:
      case 9:
         if(!cancelled) {
            this.unregister();
            int offX = 0;
            int offY = 0;
            switch(this.direction) {
            case 0:
               offY = this.cellHeight / 2;
               break;
            case 3:
               offX = this.cellWidth / 2;
            }

            Turret.fireBurst(this.x + offX, this.y + offY, this.kind == 9 ? 2 : 1, this.strength, 1, this.kind == 9, this.kind == 9, false, this.owner);
            Game.screen.shakeTicks = 15;
            Game.screen.shakeAmount = 15;
            if(this.kind == 9) {
               int cellX = (this.x + offX) / 20;
               int cellY = (this.y + offY) / 20;
               if(Game.wallLayer.getCell(cellX, cellY) != 0 && Game.wallLayer.getCell(cellX, cellY) != 12 && Game.wallLayer.getCell(cellX, cellY) != 13) {
                  Game.wallLayer.setCell(cellX, cellY, 0);
               }
            }
         }
         break;
      case 15:
         if(Game.screen.strikeCursorActive) {
            Game.screen.strikeCursorActive = false;
            Game.screen.objectsPaused = false;
            if(cancelled) {
               Game.screen.focused.unregister();
               Game.screen.focused = Game.screen.player;
            } else {
               Game.screen.launched = true;
               ((Character)this.owner).items[15]--;
               new BackgroundTask(4, 250L, Turret.getRangeForTarget(this.owner, false), Turret.getCooldownForTarget(this.owner, false) * 10);
               Game.screen.player.equip(Game.screen.player.spareItem);
            }
         }
         break;
      case 24:
         if(Game.screen.healCursorActive) {
            boolean healed = false;
            if(!cancelled) {
               boolean found = false;

               int idx;
               for(idx = 0; idx < Game.characters.size(); ++idx) {
                  Character character;
                  if(Math.abs((character = (Character)Game.characters.elementAt(idx)).x - this.x) < 15 && Math.abs(character.y - this.y) < 15) {
                     if(character.active) {
                        if(character.health < character.maxHealth) {
                           int newHp;
                           if((newHp = character.health + Game.screen.player.repairBonus + 1) > character.maxHealth) {
                              newHp = character.maxHealth;
                           }

                           character.setHealth(newHp);
                           ((Character)this.owner).items[16]--;
                           healed = true;
                        } else {
                           Game.screen.messageText = Game.notDamagedText;
                           Game.screen.messageTicks = 30;
                        }
                     } else {
                        Game.screen.messageText = Game.notOwnText;
                        Game.screen.messageTicks = 30;
                     }

                     found = true;
                     break;
                  }
               }

               if(!found) {
                  for(idx = 0; idx < Game.towers.length; ++idx) {
                     if(Game.towers[idx] != null && this.x >= Game.towers[idx].x && this.x <= Game.towers[idx].x + 25 && this.y >= Game.towers[idx].y && this.y <= Game.towers[idx].y + 25) {
                        if(Game.towers[idx].active) {
                           if(Game.towers[idx].health < Game.towers[idx].maxHealth) {
                              int newHealth;
                              if((newHealth = Game.towers[idx].health + Game.screen.player.repairBonus + 1) > Game.towers[idx].maxHealth) {
                                 newHealth = Game.towers[idx].maxHealth;
                              }

                              Game.towers[idx].setHealth(newHealth);
                              ((Character)this.owner).items[16]--;
                              healed = true;
                           } else {
                              Game.screen.messageText = Game.notDamagedText;
                              Game.screen.messageTicks = 30;
                           }
                        } else {
                           Game.screen.messageText = Game.notOwnText;
                           Game.screen.messageTicks = 30;
                        }

                        found = true;
                        break;
                     }
                  }
               }

               if(!found) {
                  for(idx = 0; idx < Game.units.length; ++idx) {
                     if(Game.units[idx] != null && this.x == Game.units[idx].x && this.y == Game.units[idx].y) {
                        if(Game.units[idx].active) {
                           if(Game.units[idx].health < Game.units[idx].maxHealth) {
                              int newHealth;
                              if((newHealth = Game.units[idx].health + Game.screen.player.repairBonus + 1) > Game.units[idx].maxHealth) {
                                 newHealth = Game.units[idx].maxHealth;
                              }

                              Game.units[idx].setHealth(newHealth, Game.units[idx].maxHealth);
                              ((Character)this.owner).items[16]--;
                              healed = true;
                           } else {
                              Game.screen.messageText = Game.notDamagedText;
                              Game.screen.messageTicks = 30;
                           }
                        } else {
                           Game.screen.messageText = Game.notOwnText;
                           Game.screen.messageTicks = 30;
                        }

                        found = true;
                        break;
                     }
                  }
               }

               if(!found) {
                  Game.screen.messageText = Game.nothingToRepairText;
                  Game.screen.messageTicks = 30;
               }
            }

            if(healed || cancelled) {
               this.unregister();
               Game.screen.healCursorActive = false;
               Game.screen.objectsPaused = false;
               Game.screen.focused = Game.screen.player;
               Game.screen.player.cooldown = 30;
               Game.screen.messageText = "";
               Game.screen.messageTicks = 0;
            }
         }
      }

      if(this.kind != 8 && this.owner instanceof Character) {
         ((Character)this.owner).cooldown = 10;
      }

   }

   public final boolean requestTurn(int dir, boolean allowReverse) {
      if((this.kind == 15 || this.kind == 24) && this.direction == dir) {
         switch(dir) {
         case 0:
            if(this.y / 20 == Game.mapHeight - 1) {
               return false;
            }
            break;
         case 1:
            if(this.x / 20 == 0) {
               return false;
            }
            break;
         case 2:
            if(this.y / 20 == 0) {
               return false;
            }
            break;
         case 3:
            if(this.x / 20 == Game.mapWidth - 1) {
               return false;
            }
         }

         int targetX = this.x;
         int targetY = this.y;
         switch(this.direction) {
         case 0:
            targetY += 20;
            break;
         case 1:
            targetX -= 20;
            break;
         case 2:
            targetY -= 20;
            break;
         case 3:
            targetX += 20;
         }

         int dist = Math.max(Math.abs(this.owner.x - targetX), Math.abs(this.owner.y - targetY));
         if(!(this.kind == 15?dist <= this.maxRange * 20:(this.kind == 24?dist <= this.reachRange * 20:true))) {
            return false;
         }
      }

      this.setVisible(true);
      if(this.direction != dir && this.kind == 9) {
         this.velocity = 1.0F;
         this.stalled = true;
      }

      return super.requestTurn(dir, false);
   }

   public static Projectile create(int posX, int posY, int strength, int kind, int speed, int direction, GameSprite owner, boolean marked, boolean passThrough) {
      int offsetX = -1;
      int offsetY = -1;
      switch(kind) {
      case 3:
      case 4:
         offsetX = -1;
         break;
      case 7:
         offsetX = -3;
         offsetY = -7;
         break;
      case 8:
         offsetX = -2;
         offsetY = -3;
         break;
      case 9:
         offsetX = -2;
         offsetY = -3;
      }

      Projectile shot;
      (shot = new Projectile(Game.bulletImage, posX, posY, offsetX, offsetY, true, 24, 24, 4, owner, strength, kind)).marked = marked;
      shot.setSpeed(speed);
      shot.configure(direction, 0, 0);
      if(!passThrough) {
         shot.obstacles.addElement(Game.wallLayer);
      }

      if(kind == 5 || kind == 6 || kind == 0 && (!(owner instanceof Unit) || ((Unit)owner).level != 9)) {
		shot.heavy = true;
      }

      shot.inserting = true;
      shot.requestTurn(direction, false);
      shot.update();
      shot.inserting = false;
      return shot;
   }
}
