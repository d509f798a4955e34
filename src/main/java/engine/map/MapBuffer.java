package engine.map;

import javax.microedition.lcdui.Image;

/** An offscreen image for the cached map rows; MapView draws into it. */
public class MapBuffer {
    public Image image;

    public MapBuffer(int width, int height) {
        // Image.createImage with a size gives a mutable image that can be drawn into.
        image = Image.createImage(width, height);
    }
}
