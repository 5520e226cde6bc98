import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A cloud (a frame of the clouds picture) drawn as two layers: this sprite, offset by perspective,
 * and a second sprite at the ground position on a lower layer.
 */
public final class Tank extends ImageSprite {

    private Sprite sprite = null;
    private int frameIndex = 0;
    // positions are kept in hundredths of a pixel
    private int posX = 0;
    private int posY = 0;

    public final int getPosX()
    {
        return this.posX;
    }

    public final void setPosX(int posX)
    {
        this.posX = posX;
    }

    public final int getPosY()
    {
        return this.posY;
    }

    public final void setPosY(int posY)
    {
        this.posY = posY;
    }
    public static Vector instances = null;

    public Tank(Image sourceImage, int frameIndex){
        super(sourceImage, 120, 80);

        this.frameIndex = frameIndex;
        setFrame(this.frameIndex);
        // Inserted at the layer index that Resources finds for 16; the ground sprite later goes to
        // the index found for 13.
        Game.layers.insert(this, Resources.findLayerIndex(Game.layers, 16));
        // The random pixel value is scaled by 100 into the hundredths unit; e.g. pixel 37 is
        // stored as 3700.
        this.posX = Game.random(0, (Game.mapWidth * 20 + Game.screenWidth / 2)) * 100;
        this.posY = Game.random(0, (Game.mapHeight * 20 + Game.screenHeight / 2)) * 100;
        kind = 0;

        // pick new random positions until this cloud no longer overlaps another one
        if(Tank.instances != null){
            boolean clear = false;

            // Caps the retries so a crowded map cannot loop forever; after 3000 tries the cloud may
            // still overlap another.
            int iterations = 3000;

            while(!clear && iterations > 0){

                clear = true;
                iterations--;

                for(int i = 0 ; i < Tank.instances.size(); i++){
                    // Distances are turned back into pixels and compared with this sprite's own
                    // size, 120 by 80.
                    if(Math.abs(posX - ((Tank) Tank.instances.elementAt(i)).getPosX()) / 100 < getWidth()){
                        if(Math.abs(posY - ((Tank) Tank.instances.elementAt(i)).getPosY()) / 100 < getHeight()){
                            clear = false;
                            posX = Game.random(0, (Game.mapWidth * 20 + Game.screenWidth / 2)) * 100;
                            posY = Game.random(0, (Game.mapHeight * 20 + Game.screenHeight / 2)) * 100;
                            // After moving, the scan starts over from the first cloud, since the
                            // new spot may hit any of them.
                            break;
                        }
                    }
                }
            }
        }

        sprite = new Sprite(sourceImage, 120, 80);
        // The ground sprite uses the frame after this sprite's frame in the same sheet.
        sprite.setFrame(this.frameIndex + 1);

        updateScreenPosition();

        Game.layers.insert(sprite, Resources.findLayerIndex(Game.layers, 13));

        
    }

    public final void setPos(int x, int y){
        this.posX = x;
        this.posY = y;
    }

    /**
     * The width arguments are unused; the result depends only on x and the camera, whose values
     * are held in tenths of a pixel.
     */
    public static int toScreenX(int x, int width, int spriteWidth){
        x = ((x - Game.screen.viewX / 10 - Game.screenWidth / 2 + 20) * 25 / (Game.screenWidth / 2) - 11);
        return x;
    }

    public static int toScreenY(int y, int height, int spriteHeight){
        y = ((y - Game.screen.viewY / 10 - Game.screenHeight / 2 + 20) * 25 / (Game.screenHeight / 2) - 17);
        return y;
    }

    public final void updateScreenPosition()
    {
        int img_w = this.getWidth();
        int img_h = this.getHeight();
        
        // shift away from the ground position by the distance to the screen centre
        float x = (float) (posX / 100.0);
        x = x - Game.screen.viewX / 10 - Game.screenWidth / 2 + img_w / 2;
        x = (float) (posX / 100.0 + (float) (x * 80 / (Game.screenWidth / 2) - 36.0));
        
        float y = (float) (posY / 100.0);
        y = y - Game.screen.viewY / 10 - Game.screenHeight / 2 + img_h / 2;
        y = (float) (posY / 100.0 + (float) (y * 80 / (Game.screenHeight / 2) - 56.0));
        
        this.setPosition((int) x, (int) y);
        
        this.sprite.setPosition(posX / 100,
                                posY / 100);
    }

    /**
     * Removes both layers and the list entry; instances must not be null here.
     */
    public final synchronized void removeFromWorld(){
        Game.layers.remove(this.sprite);
        Game.layers.remove(this);
        Tank.instances.removeElement(this);
        
    }
}
