/*
 * Holds two static helpers: one finds where to insert into the LayerManager by tag, and the other
 * loads a bundled resource as text of two-byte characters.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.game.LayerManager;

public final class Resources {
    public static int findLayerIndex(LayerManager manager, int layerId) {
        // Searches from the top end so the highest matching index wins.
        for (int i = manager.getSize() - 1; i >= 0; --i) {
            if (manager.getLayerAt(i) instanceof TaggedSprite &&
                    ((TaggedSprite) manager.getLayerAt(i)).getTag() == layerId) {
                return i;
            }
        }

        // Falls back to index 1 when no layer carries the tag.
        return 1;
    }

    public static String readResource(String name) {
        String result = "";

        try {
            InputStream stream = Game.midlet.getClass().getResourceAsStream(name);
            StringBuffer buffer = new StringBuffer();
            DataInputStream data = new DataInputStream(stream);
            StreamStringReader reader = new StreamStringReader(data);
            // Two bytes per character
            int length = data.available() / 2;

            buffer.setLength(length);
            reader.readChars(buffer, length);
            result = buffer.toString();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The first character read is dropped from the returned text.
        return result.substring(1);
    }
}
