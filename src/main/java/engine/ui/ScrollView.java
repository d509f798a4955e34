package engine.ui;

import engine.core.Rect;

/**
 * A vertical scroll window over a TextBlock. The scroll is kept as the offset of the content top
 * below the bounds top (0 or less); getScrollY gives the absolute y where the content is drawn.
 */
public class ScrollView {
    private TextBlock content;
    private Rect bounds = new Rect();
    private int offset;
    private int savedOffset;

    public void setContent(TextBlock content) {
        this.content = content;
    }

    public TextBlock getContent() {
        return content;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public Rect getBounds() {
        return bounds;
    }

    /** Brings the scroll back into range for the current content and remembers it for restore. */
    public void update() {
        clampScroll();
        // Remembered after clamping, so restore returns to an in-range offset.
        savedOffset = offset;
    }

    public void scrollToTop() {
        offset = 0;
    }

    /** Back to the offset remembered by the last update. */
    public void restore() {
        offset = savedOffset;
        // Clamped again, since the content may have changed since update.
        clampScroll();
    }

    public int getScrollY() {
        return bounds.y + offset;
    }

    public void setScrollY(int y) {
        // Kept relative to the bounds, so moving the bounds moves the content with them.
        offset = y - bounds.y;
    }

    public void scrollBy(int dy) {
        // Not clamped: isOutOfRange tells when a drag went past either end, and clampScroll brings
        // it back.
        offset += dy;
    }

    /** Puts the content just below the bottom of the bounds, to scroll up from there. */
    public void start() {
        // This offset is out of range, so update or clampScroll would snap it back to 0.
        offset = bounds.height;
    }

    /** True once the content has scrolled wholly above the top of the bounds. */
    public boolean isFinished() {
        // Content 100 high finishes once the offset is below -100.
        return content == null || offset + content.getHeight() < 0;
    }

    public boolean isOutOfRange() {
        return offset > 0 || offset < lowest();
    }

    public void clampScroll() {
        if (offset < lowest()) {
            offset = lowest();
        }
        if (offset > 0) {
            offset = 0;
        }
    }

    // The lowest offset: the content bottom at the bounds bottom (0 when the content fits)
    private int lowest() {
        // Content 300 high in a 200-high window may scroll from 0 down to -100.
        int extra = content != null ? content.getHeight() - bounds.height : 0;
        return extra > 0 ? -extra : 0;
    }
}
