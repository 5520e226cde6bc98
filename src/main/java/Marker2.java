/*
 * Creates and animates short-lived overlay sprites cut from the 100-by-100 frames of
 * /overlays.png. create loads that image once into Game.overlayImage, builds a marker, inserts it
 * into Game.layers and records it in the static glows list. advance is called once per step: it
 * plays kinds 4 and 5 through their frame sequences and finally calls remove, which takes the
 * marker out of both Game.layers and glows.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Marker2 extends Sprite {
    private int kind = 0;
    private int step = 0;
    /**
     * Filled only by create, which also makes the Vector on first use.
     */
    public static Vector glows = null;
    private boolean stopped = false;
    
    public static Marker2 create(int x, int y, int kind, int step) {
        if(glows == null) glows = new Vector();
        Marker2 marker = null;
        
        
        // Markers are built only at detail level 3 or higher; otherwise null is returned, so
        // callers must handle null.
        if(Game.detailLevel >= 3 || Game.detailLevel >= 5) {
            if(Game.overlayImage == null) {
                try {try {
                    Game.overlayImage = Image.createImage("/overlays.png");
                
            } catch(java.lang.OutOfMemoryError e) {
                throw new Exception();
            }
                } catch(Exception e) {
                    if(Game.detailLevel > 0) Game.detailLevel--;
                }
            }
            if(Game.overlayImage != null) {
                marker = new Marker2(Game.overlayImage, x, y, kind, step);
                glows.addElement(marker);
                
            }
        }
        return marker;
    }
    
    private Marker2(Image img, int x, int y, int kind, int step) {
        super(img, 100, 100);
        this.step = step;
        stopped = false;
        this.kind = kind;
        // A negative step hides the marker and acts as a delay: advance counts it up and shows it
        // on reaching 0. For example, step -3 stays hidden for three calls and shows on the
        // fourth.
        setVisible(step >= 0);
        // Centres the 100-pixel frame on (x, y).
        setPosition(x-(getWidth()/2), y-(getHeight()/2));
        
        
        // Kinds 4 and 5 start on frame 2, the first frame of their sequences in advance. A kind
        // outside 1 to 5 keeps the Sprite's default frame 0.
        switch(kind) {
            case 1: {
                setFrame(0);
                break;
            }
            case 2: {
                setFrame(1);
                break;
            }
            case 3: {
                setFrame(4);
                break;
            }
            case 4: {
                setFrame(2);
                break;
            }
            case 5: {
                setFrame(2);
                
                break;
            }
        }
        // Kind 5 is inserted at the layer index found for 11 and the others at the one found for
        // 5, which sets where it is drawn among the other layers.
        if(this.kind == 5) {
            Game.layers.insert(this, Resources.findLayerIndex(Game.layers, 11));
        } else {
            Game.layers.insert(this, Resources.findLayerIndex(Game.layers, 5));
        }
    }
    
    /**
     * Kinds 1 to 3 are not animated here and stay until removed elsewhere. Kind 5 plays frames 2,
     * 3, 4, 4, 4, 3, 2 and removes itself at step 7; later calls match no case.
     */
    final void advance() {
        if(kind == 5) {
            switch(step) {
                case 0: {
                    setVisible(true);
                    setFrame(2);
                    break;
                } 
                case 1: {
                    setFrame(3);
                    break;
                } 
                case 2:
                case 3:
                case 4: {
                    setFrame(4);
                    break;
                }
                case 5: {
                    setFrame(3);
                    break;
                }
                case 6: {
                    setFrame(2);
                    break;
                }
                case 7: {
                    remove();
                    break;
                }
            }	
            step++;
            return;
        } else if(kind == 4) {
            // Kind 4 rises through frames 2 and 3 to frame 4, falls back through 3 and 2 once
            // released, and removes itself at step 5.
            switch(step) {
                case 0: {
                    setVisible(true);
                    setFrame(2);
                    break;
                } 
                case 1: {
                    setFrame(3);
                    break;
                } 
                case 2: {
                    setFrame(4);
                    break;
                }
                case 3: {
                    setFrame(3);
                    break;
                }
                case 4: {
                    setFrame(2);
                    break;
                }
                case 5: {
                    remove();
                    break;
                }
            }	
            // holds on the middle frame until stop() is called
            if(step < 2 || stopped)
                step++;
            return;
        } 
    }
    
    final void stop() {
        stopped = true;
    }
    
    /**
     * Relies on glows existing, which create ensures since the constructor is private.
     */
    public final void remove() {
        Game.layers.remove(this);
        glows.removeElement(this);
    }
    
}
