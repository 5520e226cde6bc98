/*
 * A four-direction sprite that turns by stepping through its frames, keeps the camera ahead of it
 * and fires projectiles. configure sets up the frame layout and facing. turnTo records a target
 * direction and sets cooldown to 2, after which each update steps one frame until the target
 * facing is reached and cooldown drops to 0. fire refuses while that turn is in progress.
 * scrollCamera computes a target view from position and facing and eases Game.screen.viewX/viewY
 * toward it. Those view values are kept in tenths of a pixel.
 */
import javax.microedition.lcdui.Image;

public class Walker
        extends GameSprite {
    
    protected int direction = -1;
    protected int frameBase = 0;
    private int frameDelay = 0;
    protected int delayOffset = 0;
    protected int framesPerDirection = 0;
    private boolean cyclic = false;
    private int playDirection = 0;
    private int targetDirection = -1;
    /**
     * Indexed [current][target]: 0 means already facing it, 1 step frames forward, -1 step
     * backward, and 2 means the opposite side, which is reached either way. For example, turning
     * from 0 to 1 gives 1, so update calls nextFrame.
     */
    private int[][] turnTable = {
        {0, 1, 2, -1},
        {-1, 0, 1, 2},
        {2, -1, 0, 1},
        {1, 2, -1, 0}
    };
    
    public final void scrollCamera(final int displayWidth, final int displayHeight) {
        // The look-ahead is 10 plus a fifth of the display, e.g. 10 + 240/5 = 58 pixels across a
        // 240-wide screen. It grows by 80 once lookingAhead has been held for holdThreshold ticks.
        int moveY = 10 + displayHeight / 5;
        int moveX = 10 + displayWidth / 5;
        if ((Game.screen.lookingAhead) && (GameScreen.tickCount - Game.screen.pressStart >= Game.screen.holdThreshold)) {
            moveX += 80;
            moveY += 80;
        }
        // The target view first centres the sprite, then shifts toward its facing: 0 moves the
        // view down, 1 left, 2 up and 3 right.
        this.pendingX = x - displayWidth / 2;
        this.pendingY = y - displayHeight / 2;
        switch (this.direction) {
            case 0:
                this.pendingY += moveY;
                break;
            case 1:
                this.pendingX -= moveX;
                break;
            case 2:
                this.pendingY -= moveY;
                break;
            case 3:
                this.pendingX += moveX;
                break;
        }
        
        // Tiles are 20 pixels. A map narrower than the display is centred and the view jumps there
        // at once. For example, 10 tiles = 200 pixels on a 240-wide display gives pendingX = -(120
        // - 100) = -20. Otherwise the target may overhang each map edge by at most 20 pixels.
        final int mapWidthPix = Game.mapWidth * 20;
        if (mapWidthPix < displayWidth) {
            this.pendingX = -(displayWidth / 2 - mapWidthPix / 2);
            Game.screen.viewX = this.pendingX * 10;
        } else if (this.pendingX < -20) {
            this.pendingX = -20;
        } else if (this.pendingX + displayWidth > mapWidthPix + 20) {
            this.pendingX = mapWidthPix - displayWidth + 20;
        }
        final int mapHeightPix = Game.mapHeight * 20;
        if (mapHeightPix < displayHeight) {
            this.pendingY = -(displayHeight / 2 - mapHeightPix / 2);
            Game.screen.viewY = this.pendingY * 10;
        } else if (this.pendingY < -20) {
            this.pendingY = -20;
        } else if (this.pendingY + displayHeight > mapHeightPix + 20) {
            this.pendingY = mapHeightPix - displayHeight + 20;
        }
        // Differences of 22 tenths (2.2 pixels) or less are ignored. Larger ones close 1/20 of the
        // gap per call, e.g. a 400 gap moves the view 20. The view itself is then clamped to the
        // map, so the 20-pixel overhang only affects the target.
        if (Math.abs(this.pendingX * 10 - Game.screen.viewX) > 22) {
            Game.screen.viewX += (this.pendingX * 10 - Game.screen.viewX) / 20;
            if (Game.screen.viewX < 0) {
                Game.screen.viewX = 0;
            } else if (Game.screen.viewX / 10 + displayWidth > mapWidthPix) {
                Game.screen.viewX = (mapWidthPix - displayWidth) * 10;
            }
            
        }
        if (Math.abs(this.pendingY * 10 - Game.screen.viewY) > 22) {
            Game.screen.viewY += (this.pendingY * 10 - Game.screen.viewY) / 20;
            if (Game.screen.viewY < 0) {
                Game.screen.viewY = 0;
            } else if (Game.screen.viewY / 10 + displayHeight > mapHeightPix) {
                Game.screen.viewY = (mapHeightPix - displayHeight) * 10;
            }
        }
    }
    
    /**
     * -1 only clears the pending turn target. Otherwise the frame is the first of the direction's
     * block when not cyclic, e.g. direction 2 with 3 frames per direction gives frame 6. In cyclic
     * mode it is frameBase + direction, except frameBase 12 or 17 and above, which show frameBase
     * alone.
     */
    public final void setDirection(int d) {
        setVisible(false);
        if (d == -1) {
            this.targetDirection = -1;
            return;
        }
        direction = d;
        if (!cyclic) {
            setFrame(direction * framesPerDirection);
        } else if ((frameBase != 12) && (frameBase < 17)) {
            setFrame(direction + frameBase);
        } else {
            setFrame(frameBase);
        }
        setVisible(true);
    }
    
    /**
     * A framesPerDir of 0 selects cyclic mode, where turns are instant and frameDelay is left
     * untouched. Otherwise the frame sequence is 0 to 4 × framesPerDir − 1, the frame numbering
     * that update divides back into a direction.
     */
    public final void configure(final int d, final int framesPerDir,
            final int frameDuration) {
        this.framesPerDirection = framesPerDir;
        if (framesPerDir == 0) {
            cyclic = true;
        } else {
            frameDelay = frameDuration;
            // Turns step through the frames and must wrap after the fourth direction, also on a
            // sheet with more frames.
            int[] sequence = new int[framesPerDir * 4];
            for (int i = 0; i < sequence.length; i++) {
                sequence[i] = i;
            }
            setFrameSequence(sequence);
        }
        setDirection(d);
    }
    
    /**
     * Ignored when already facing d or while cooldown is non-zero. The random playDirection only
     * matters for the opposite-side case, where it picks the way round.
     */
    public final void turnTo(final int d) {
        
        if ((d == direction) || (cooldown != 0)) {
            return;
        }
        if (cyclic) {
            setDirection(d);
        } else {
            this.targetDirection = d;
            if (Game.random(0, 100) > 50) {
                this.playDirection = 1;
            } else {
                this.playDirection = -1;
            }
            cooldown = 2;
        }
    }
    
    /**
     * Returns false only while a turn is running (cooldown 2), and otherwise true even for types
     * that spawn nothing. Speeds: type 1 is 4, type 2 is 7, types 5, 6 and 0 are 5, type 3 is 4
     * and type 4 is 7.
     */
    public final boolean fire(final int projectileType, final int strength) {
        if (cooldown == 2) {
            return false;
        }
        
        // cases fall through; the first speed that is set is kept
        int speed = 0;
        switch (projectileType) {
            case 1:
                speed = 4;
            case 2:
                if (speed == 0) {
                    speed = 7;
                }
            case 5:
                if (speed == 0) {
                    speed = 5;
                }
            case 6:
                if (speed == 0) {
                    speed = 5;
                }
            case 0:
                if (speed == 0) {
                    speed = 5;
                }
                Projectile.create(x - 1, y - 3, strength, projectileType,
                        speed, direction, this, false, false);
                
                break;
            case 3:
                speed = 4;
                
            case 4:
                if (speed == 0) {
                    speed = 7;
                }
                // Types 3 and 4 fire a pair offset 3 pixels to each side, across the facing: a
                // shot going left or right (1, 3) is split vertically, and one going up or down
                // horizontally.
                int xOffset = 0;
                int yOffset = 0;
                switch (direction) {
                    case 1:
                    case 3:
                        yOffset = 3;
                        break;
                    case 0:
                    case 2:
                        xOffset = 3;
                        break;
                    
                }
                Projectile.create(x - 1 - xOffset, y - 2 - yOffset,
                        strength, projectileType, speed,
                        direction, this, false, false);
                
                Projectile.create(x - 1 + xOffset, y - 2 + yOffset,
                        strength, projectileType, speed,
                        direction, this, false, false);
                break;
            default:
                break;
        }
        return true;
    }
    
    public Walker(Image image, int x, int y, int offsetX, int offsetY, boolean solid,
            int cellWidth, int cellHeight, int depth) {
        super(image, x, y, offsetX, offsetY, solid, cellWidth, cellHeight, depth);
        frameBase = 0;
    }
    
    /**
     * Acts only during a turn (cooldown 2), and a frameDelay of -10 ends the turn at once. If
     * frameDelay + delayOffset is 0 or more, a frame is stepped every tick. If it is negative, a
     * step happens every -(sum) ticks, e.g. -4 steps when tickCount % 4 == 0. The >= 0 test runs
     * first, so a sum of 0 never reaches the modulo.
     */
    public void update() {
        super.update();
        if (cooldown != 2) {
            return;
        }
        if (frameDelay == -10) {
            this.targetDirection = -1;
            cooldown = 0;
            return;
        }
        if (((frameDelay + delayOffset >= 0) || (GameScreen.tickCount % (-frameDelay - delayOffset) == 0L)) &&
                (this.targetDirection != -1)) {
            int turn = this.turnTable[direction][this.targetDirection];
            if (turn == 2) {
                turn = playDirection == 1 ? 1 : -1;
            }
            if (turn == 1) {
                nextFrame();
            } else {
                prevFrame();
            }
            // A frame that is a multiple of framesPerDirection is a resting facing, e.g. frame 9
            // with 3 per direction is direction 3. When that facing is the target, the turn ends,
            // and a focused Projectile has its queued direction cleared and a turn requested.
            if (getFrame() % framesPerDirection == 0) {
                setDirection(getFrame() / framesPerDirection);
                if (direction == this.targetDirection) {
                    this.targetDirection = -1;
                    cooldown = 0;
                    if ((this instanceof Projectile) &&
                        (Game.screen.focused == this)) {
                        ((Projectile) this).queuedDirection = -1;
                        ((Projectile) this).requestTurn(direction, false);
                    }
                }
            }
        }
    }
}
