package game;

import engine.core.Rect;
import engine.gfx.FrameStrip;
import engine.gfx.Sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The popup frame of the settings, help and about screens and of the help and task pages in play.
 * It opens by growing from its middle and closes by shrinking. update() reports 4 while opening,
 * 1 when open, 5 while closing and 0 once closed.
 */
public class PopupMenu {

    public static PopupMenu instance;

    /**
     * These are the values update returns, so callers compare against 0, 1, 4 and 5.
     */
    private static final byte CLOSED = 0;
    private static final byte OPEN = 1;
    private static final byte OPENING = 4;
    private static final byte CLOSING = 5;
    // Steps of the open and close animation.
    private static final int STEPS = 5;
    // Height of the title plate at the top of the frame.
    private static final int TITLE_HEIGHT = 30;

    private static Image frameImage;
    private static FrameStrip titleStrip;

    // The frame as drawn now.
    public Rect frame = new Rect();
    // The frame when fully open; its centre is the popup's centre.
    public Rect layout = new Rect();

    private byte phase;
    private int progress;
    // Counts draws, so the animation advances once per frame however often update is called.
    private int drawCount;
    /**
     * Starts below drawCount, so the first update advances even before any draw.
     */
    private int advancedAt = -1;

    public static PopupMenu getInstance() {
        if (instance == null) {
            instance = new PopupMenu();
        }
        return instance;
    }

    /**
     * The frame plate and the title strip (settings, help, about from top to bottom).
     */
    public static void setImages(Image frame, Image titles) {
        frameImage = frame;
        titleStrip = FrameStrip.create(titles, 1, 3);
    }

    /**
     * Lays the popup out in a screen area: most of its width and three quarters of its height,
     * a little above the middle to leave the soft keys free.
     */
    public void setArea(Rect area) {
        // With a 240 x 320 area, the open frame is 220 x 240 at (area.x + 10, area.y + 30).
        layout.width = area.width - 20;
        layout.height = area.height * 3 / 4;
        layout.x = area.x + (area.width - layout.width) / 2;
        layout.y = area.y + (area.height - layout.height) / 2 - 10;
        frame.x = layout.x;
        frame.width = layout.width;
        // The drawn frame is resized only here, so setArea or measure must run each frame for the
        // animation to show. At progress 2 of 5, a 240-high layout draws 96 high, centred.
        frame.height = layout.height * progress / STEPS;
        frame.y = layout.centerY() - frame.height / 2;
    }

    /**
     * The text area inside the frame, below the title and above the page number.
     */
    public Rect measure(Rect area) {
        setArea(area);
        // Leaves the title plate above and 20 pixels for the page number. The height is clamped to
        // 0 while the frame is still small.
        int height = frame.height - TITLE_HEIGHT - 20;
        if (height < 0) {
            height = 0;
        }
        return new Rect(frame.x + 10, frame.y + TITLE_HEIGHT, frame.width - 20, height);
    }

    public void open() {
        // Restarts from a zero-height frame even when the popup is already open.
        phase = OPENING;
        progress = 0;
    }

    /**
     * Starts closing.
     */
    public void reset() {
        // A closed popup stays closed instead of playing a close.
        if (phase != CLOSED) {
            phase = CLOSING;
        }
    }

    public void setOpening(boolean opening) {
    }

    public void setClosing(boolean closing) {
    }

    public boolean isAnimating() {
        return phase == OPENING || phase == CLOSING;
    }

    /**
     * Advances the animation (once per frame) and reports the phase. The call that ends an
     * animation still reports it (4 or 5), so the caller sees 1 or 0 only afterwards.
     */
    public int update() {
        // drawCount moves only in draw, so several updates between two draws advance once.
        if (advancedAt != drawCount) {
            advancedAt = drawCount;
            if (phase == OPENING) {
                ++progress;
                if (progress >= STEPS) {
                    progress = STEPS;
                    phase = OPEN;
                    return OPENING;
                }
            } else if (phase == CLOSING) {
                --progress;
                if (progress <= 0) {
                    progress = 0;
                    phase = CLOSED;
                    return CLOSING;
                }
            }
        }
        return phase;
    }

    /**
     * Draws the frame: a dimmed box with a bevel and the plate at its top.
     */
    public void draw(Graphics graphics) {
        // Counted before the zero-height return, so a frame still 0 high lets the animation
        // advance.
        ++drawCount;
        if (frame.height <= 0) {
            return;
        }
        Panel.getInstance().drawBorder(graphics, frame.x, frame.y, frame.width, frame.height);
        // The plate and the titles wait until the opening has ended.
        if (frameImage != null && phase == OPEN) {
            graphics.drawImage(frameImage, layout.centerX(), frame.y + 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Draws title 0 (settings), 1 (help) or 2 (about) on the plate once the popup is open.
     */
    public void drawTitle(Graphics graphics, int title) {
        if (phase == OPEN) {
            titleStrip.drawFrame(graphics, 0, title, layout.centerX(), frame.y + 6, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Draws "current/total" at the bottom of the frame.
     */
    public void drawPage(Graphics graphics, int current, int total) {
        if (phase == OPEN) {
            GameView2.getInstance().paintPageNumber(graphics, current, total, layout.centerX(), frame.y + frame.height - 16);
        }
    }

    /**
     * Draws the scroll arrows where the text goes on beyond the top or bottom of the text area.
     * With animate the arrows run their animation.
     */
    public void drawMore(Graphics graphics, Sprite arrow, boolean animate) {
        if (phase != OPEN) {
            return;
        }
        Panel panel = Panel.getInstance();
        int x = frame.x + frame.width - 12;
        // Both arrows share one frame index, so they animate in step. tick moves it only after
        // both are drawn.
        int frameIndex = arrow.getFrameIndex();
        if (!panel.startVisible) {
            // transform 1 flips the arrow to point up
            arrow.drawFrame(graphics, frameIndex, 1, x, frame.y + TITLE_HEIGHT);
        }
        if (!panel.endVisible) {
            arrow.drawFrame(graphics, frameIndex, 0, x, frame.y + frame.height - 20);
        }
        if (animate) {
            arrow.tick();
        }
    }
}
