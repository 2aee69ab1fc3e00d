package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads an image resource; a missing or broken file is thrown on unchecked.
 */
public final class ImageLoader {

    public static final Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            throw new RuntimeException(path);
        }
    }
}
