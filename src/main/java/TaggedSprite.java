/*
 * Sprite that starts hidden and carries a fixed integer tag returned by getTag.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TaggedSprite extends Sprite {
	private int tag = 0;
	public TaggedSprite(int tag, Image image) {
		super(image);
		setVisible(false);
		this.tag = tag;
	}
	public final int getTag() {
		return tag;
	}
}
