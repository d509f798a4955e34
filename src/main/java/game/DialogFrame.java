package game;

import engine.core.Rect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The frame of the story dialog: the frame image tiled over the bounds and the edge image at both
 * ends (mirrored on the right). textArea is the part inside the frame where the text goes.
 */
public class DialogFrame {

    public Rect bounds = new Rect();
    public Rect textArea = new Rect();
    private Image frameImage;
    private Image edgeImage;

    public DialogFrame(Image frame, Image edge)
    {
        frameImage = frame;
        edgeImage = edge;
    }

    /**
     * The text area is the bounds inset by padding on every side, and by top more at the top.
     */
    public void layout(int x, int y, int width, int height, int padding, int top)
    {
        bounds.x = x;
        bounds.y = y;
        bounds.width = width;
        bounds.height = height;
        // For example, layout(0, 0, 100, 60, 4, 10) gives a text area at (4, 14), 92 wide and 42
        // high.
        textArea.x = x + padding;
        textArea.y = y + padding + top;
        textArea.width = width - padding * 2;
        textArea.height = height - padding * 2 - top;
    }

    /**
     * With filled false only the two edges are drawn.
     */
    public void paintFrame(Graphics g, boolean filled)
    {
        // The caller's clip is saved here and restored at the end, because clipRect only narrows
        // it.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Tiles and edges that run past the bounds are cut off by this clip.
        g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
        if(filled)
        {
            // Tiles are laid from the top-left corner. The last column and row are cut by the
            // clip.
            int stepX = frameImage.getWidth();
            int stepY = frameImage.getHeight();
            for(int y = bounds.y; y < bounds.y + bounds.height; y += stepY)
                for(int x = bounds.x; x < bounds.x + bounds.width; x += stepX)
                    g.drawImage(frameImage, x, y, Graphics.TOP | Graphics.LEFT);

        }
        int edgeWidth = edgeImage.getWidth();
        int edgeHeight = edgeImage.getHeight();
        // The edge repeats down both sides, one image per step.
        for(int y = bounds.y; y < bounds.y + bounds.height; y += edgeHeight)
        {
            g.drawImage(edgeImage, bounds.x, y, Graphics.TOP | Graphics.LEFT);
            // The TOP | RIGHT anchor puts the mirrored edge's right side on the right edge of the
            // bounds.
            g.drawRegion(edgeImage, 0, 0, edgeWidth, edgeHeight, Sprite.TRANS_MIRROR, bounds.x + bounds.width, y, Graphics.TOP | Graphics.RIGHT);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
