/*
 * Moves the game's world objects a little on each timer tick, working on the shared static lists
 * Obstacle.registry, Tank.instances and Game.puffs. Each run first updates every obstacle. At
 * detail level 5 or higher it then lets a heading (angle) and a strength (radius) drift at random
 * every third tick, and uses them to push each Tank and Puff by a fraction of a pixel before
 * syncing where they are drawn. The constructor replaces both registries with empty Vectors, and
 * the two static clear methods empty one list each after disposing of its entries.
 */
import java.util.TimerTask;
import java.util.Vector;

public final class GameTimerTask extends TimerTask implements Runnable
{
      /**
       * Heading in degrees; run keeps it within 0 to 360 and changes it by angleStep every third
       * tick.
       */
      private int angle;
      private int angleStep;
      /**
       * Push strength; run clamps it to 30..80. This, angle and both steps carry over from tick to
       * tick.
       */
      private int radius;
      private int radiusStep;

      
      /**
       * Restores the starting strength of 50, the same value the constructor sets.
       */
      public final void resetRadius(int limit) {
    this.radius = 50;
}

      /**
       * Calls destroy() on every registered obstacle, then empties Obstacle.registry.
       */
      public static void clearObstacles() {
        if(Obstacle.registry != null) {
        for(int i=0; i<Obstacle.registry.size(); i++) {
            ((Obstacle)Obstacle.registry.elementAt(i)).destroy();
        }
        }
        Obstacle.registry.removeAllElements();
    }
    
    /**
     * Works on Tank.instances: each entry is taken out of the world with removeFromWorld, then the
     * list is emptied.
     */
    public static void clearClouds() {
        if(Tank.instances != null) {
        for(int i=0; i<Tank.instances.size(); i++) {
            ((Tank)Tank.instances.elementAt(i)).removeFromWorld();
        }
        }
        Tank.instances.removeAllElements();
    }


      /**
       * Starts at heading 45 and strength 50, with strength rising by 1 per update. Installs fresh
       * empty registries, so anything registered before is no longer reached by run or by the
       * clear methods.
       */
      public GameTimerTask(ImageSprite imagesprite) {
    this.angle = 45;
    this.angleStep = 0;
    this.radius = 50;
    this.radiusStep = 1;
        Tank.instances = new Vector();
        Obstacle.registry = new Vector();
    }


      public final void run() {
    // Obstacles move on every tick at any detail level. Entries are cast to Obstacle, so the
    // registry must hold only Obstacle objects.
    if(Obstacle.registry != null) {
        ImageSprite sprite = null;
        for(int i=0; i<Obstacle.registry.size(); i++) {
            
            sprite=(ImageSprite)Obstacle.registry.elementAt(i);
            if(sprite != null) ((Obstacle)sprite).updatePosition();
        }
    }
    // Below detail level 5 the drift, tank and puff motion below are skipped entirely.
    if(Game.detailLevel < 5) return;
    // Wrap bounds in pixels are the larger of the map extent (mapWidth*20) and the screen, so on a
    // map smaller than the screen objects wrap at the screen edge.
    int maxX = (Game.mapWidth*20) < Game.screenWidth ? Game.screenWidth : (Game.mapWidth*20);
    int maxY = (Game.mapHeight*20) < Game.screenHeight ? Game.screenHeight : (Game.mapHeight*20);
    
    // Heading and strength change only every third tick, which slows the drift.
    if(GameScreen.tickCount % 3L == 0L) {
        this.angle += this.angleStep;
        
        // Wraps past either end: -1 becomes 360 and 361 becomes 0.
        if(this.angle < 0)
            this.angle = 360;
        else if(this.angle > 360)
            this.angle = 0;
        
        // A heading at rest occasionally starts turning with step random(0, 3)-1, and a turning
        // one occasionally stops.
        if(this.angleStep == 0 && Game.random(0, 140) == 0)
        {
            this.angleStep = Game.random(0, 3)-1;
        } else if(this.angleStep != 0 && Game.random(0, 100) == 0)
        {
            this.angleStep = 0;
        }
        
        this.radius += this.radiusStep;
        
        // Clamped rather than wrapped, so the strength stays between 30 and 80.
        if(this.radius <= 30)
            this.radius = 30;
        else if(this.radius > 80) 
            this.radius = 80;
        
        if(this.radiusStep == 0 && Game.random(0, 80) == 0)
        {
            this.radiusStep = Game.random(0, 4)-2;
        } else if(this.radiusStep != 0 && Game.random(0, 20) == 0)
        {
            this.radiusStep = 0;
        }
    }
    
    // Tanks are moved only while GameScreen.paused is set.
    if(GameScreen.paused)
    {
        ImageSprite imagesprite = null;
        if(Tank.instances != null) {
            for(int i=0; i<Tank.instances.size(); i++) {
                
                imagesprite=(ImageSprite)Tank.instances.elementAt(i);
                if(imagesprite != null) {
                    if(!Game.screen.objectsPaused) {
                        if(GameScreen.tickCount % 5L == 0) {
                            // Checked only every fifth tick, so a tank may run several updates
                            // past the bound before it jumps. Positions are in hundredths of a
                            // pixel while maxX, maxY and sizes are in pixels, hence the /100 and
                            // *100.
                            if(imagesprite.getFixedX()/100 > maxX) {
                                //wrap around to the opposite edge
                                imagesprite.setX(-imagesprite.getWidth() * 100);
                            }
                            if(imagesprite.getFixedY()/100 > maxY) {
                                imagesprite.setY(-imagesprite.getHeight() * 100);
                            }
                            if(imagesprite.getFixedX()/100 < -imagesprite.getWidth()) {
                                imagesprite.setX(maxX * 100);
                            }
                            if(imagesprite.getFixedY()/100 < -imagesprite.getHeight()) {
                                imagesprite.setY(maxY * 100);
                            }
                        }
                        
                        // The offset is radius * sin(angle*6/360) hundredths of a pixel. For angle
                        // 45 and radius 50: 0.75 rad gives 50*0.682 = 34.08, truncated to 34, and
                        // cos gives 36.58, truncated to 36, about a third of a pixel per tick.
                        Double xRounded = new Double(
                                ((double)this.radius/100)
                                * Math.sin((double)this.angle/360*6.0)*100.0);
                        Double yRounded = new Double(
                                ((double)this.radius/100)
                                * Math.cos((double)this.angle/360*6.0)*100.0);
                        
                        imagesprite.moveTo((imagesprite.getFixedX()+xRounded.intValue())
                                ,(imagesprite.getFixedY()+yRounded.intValue()));
                    }
                    
                    // Synced even while objects are paused, so the drawn position keeps matching
                    // the stored one.
                    imagesprite.syncPosition();
                }
            }
            }
    }
    
    Puff puff = null;
    if(Game.puffs != null) {
        for(int i=0; i<Game.puffs.size(); i++) {
            
            puff=(Puff)Game.puffs.elementAt(i);
            if(puff != null) {
                if(!Game.screen.objectsPaused) {
                
                    // Age grows toward radius plus 70 for kind 1 (by 3 per tick), plus 20 for kind
                    // 2, or plus 0 for other kinds (by 1 per tick). For example, radius 50, kind 2
                    // and age 60 gives 70 > 60, so age becomes 61.
                    int extraAge = 0;
                    if(puff.kind == 2) extraAge = 20;
                    if(puff.kind == 1) extraAge = 70;
                    if(this.radius+extraAge > puff.age)
                        puff.age += puff.kind == 1?3:1;
                    
                    // Same direction as the tanks but scaled by the puff's age instead of radius,
                    // so older puffs drift faster.
                    Double xRounded = new Double(
                            ((double)puff.age/100)
                            * Math.sin((double)this.angle/360*6.0)*100.0);
                    Double yRounded = new Double(
                            ((double)puff.age/100)
                            * Math.cos((double)this.angle/360*6.0)*100.0);

                    puff.moveTo((puff.getFixedX()+xRounded.intValue())
                            ,(puff.getFixedY()+yRounded.intValue()));
                }
                
                puff.syncPosition();
            }
        }
        }
    }
}
