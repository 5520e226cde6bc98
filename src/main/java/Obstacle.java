/*
 * Places a static obstacle sprite and a separate shadow sprite on the shared Game.layers stack,
 * keeping the obstacle's world position in hundredths of a pixel. The constructor clamps the type,
 * picks frames, inserts both sprites at layer positions found by Resources.findLayerIndex and
 * places them once through updatePosition. Code that moves the view or the obstacle calls
 * updatePosition again to re-place them. destroy takes both sprites off the layers and drops the
 * obstacle from the static registry vector.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Obstacle extends ImageSprite {
    private Sprite shadowSprite = null;
    private int type = 0;
    private int x = 0;
    private int y = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    public static Vector registry = null;

    public final int getWorldX() {
        return this.x;
    }

    public final void setWorldX(int x) {
        this.x = x;
    }

    public final int getWorldY() {
        return this.y;
    }

    public final void setWorldY(int y) {
        this.y = y;
    }

    public Obstacle(Image image, int type, int column, int row) {
        super(image, 88, 88);
        // Types above 2 become 2, so this class gives the obstacle frames 0 to 2 and only the
        // shadow frames 3 and 4.
        if (type > 2) {
            type = 2;
        }

        this.type = type;
        this.setFrame(this.type);
        Game.layers.insert(this, Resources.findLayerIndex(Game.layers, 15));
        // One map cell is 2000 world units, which is 20 pixels once updatePosition divides by 100;
        // column 3 gives x 6000 and pixel 60.
        this.x = column * 2000;
        this.y = row * 2000;
        this.offsetX = -8;
        this.offsetY = -15;
        this.kind = 0;
        this.shadowSprite = new Sprite(image, 88, 88);
        if (this.type == 0) {
            this.shadowSprite.setFrame(3);
        } else {
            this.shadowSprite.setFrame(4);
        }

        this.updatePosition();
        Game.layers.insert(this.shadowSprite, Resources.findLayerIndex(Game.layers, 18));
    }

    public final void setCoordinates(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void updatePosition() {
        // the obstacle is shifted away from the screen centre to fake some depth; the shadow stays put
        double baseX = this.x / 100.0D;
        float posX = (float)(this.x / 100.0D);
        int width = this.getWidth();
        float shiftX = posX - Game.screen.viewX / 10 - Game.screenWidth / 2 + width / 2;
        // The shift is scaled by 13 over half the screen width and then moved back 11.05 pixels;
        // with shiftX 0 and x 10000, drawX is 88.95, cast to 88, then 80 after offsetX.
        float drawX = (float)(baseX + (float)(shiftX * 13 / (Game.screenWidth / 2) - 1105 / 100.0D));
        double baseY = this.y / 100.0D;
        float posY = (float)(this.y / 100.0D);
        int height = this.getHeight();
        float shiftY = posY - Game.screen.viewY / 10 - Game.screenHeight / 2 + height / 2;
        float drawY = (float)(baseY + (float)(shiftY * 13 / (Game.screenHeight / 2) - 1105 / 100.0D));
        this.setPosition((int)drawX + this.offsetX, (int)drawY + this.offsetY);
        this.shadowSprite.setPosition(this.x / 100 + this.offsetX, this.y / 100 + this.offsetY);
    }

    public final synchronized void destroy() {
        Game.layers.remove(this.shadowSprite);
        Game.layers.remove(this);
        registry.removeElement(this);
    }
}
