/*
 * Keeps a second, finer position alongside the Sprite's own, so callers can move the sprite in
 * sub-pixel steps. The whole-pixel result reaches the Sprite only when syncPosition is called.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ImageSprite extends Sprite {
    public ImageSprite(Image img, int width, int height) {
        super(img, width, height);
    }
    
    public int getFixedX() {
        return x;
    }
    
    public void setX(int value) {
        x = value;
    }
    
    public int getFixedY() {
        return y;
    }
    
    public void setY(int value) {
        y = value;
    }
    
    public void moveTo(int _x, int _y) {
        x = _x;
        y = _y;
    }
    
    /**
     * Integer division truncates toward zero, so 250 becomes 2 and -150 becomes -1, not -2.
     */
    public void syncPosition() {
        setPosition(x/100, y/100);
    }
    
    // position in hundredths of a pixel
    private int x = 0;
    private int y = 0;

    public int kind = 0;
    
}
