package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Keeps each loaded image by its path until release drops it, so its memory can be reclaimed.
 */
public final class ImageLoader {

    private static Hashtable images = new Hashtable();

    /**
     * A failed load prints its trace and returns null.
     */
    public static Image load(String path) {
        Image image = (Image) images.get(path);
        if (image == null) {
            try {
                image = Image.createImage(path);
                images.put(path, image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    public static void release(String path) {
        images.remove(path);
    }
}
