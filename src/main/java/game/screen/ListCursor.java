package game.screen;

/**
 * A selection in a list of count entries of which visible are shown at once. The window of shown
 * entries follows the selection.
 */
public class ListCursor {

    private int count;
    private int visible;
    private int selected;
    private int previous;
    private int first;

    public ListCursor(int count, int visible) {
        this.count = count;
        // visible is capped at count, so the window never outgrows the list.
        this.visible = visible < count ? visible : count;
        reset();
    }

    public void reset() {
        selected = 0;
        previous = 0;
        first = 0;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * The entry selected before the last move.
     */
    public int getPrevious() {
        return previous;
    }

    public int getVisibleCount() {
        return visible;
    }

    public int getFirstVisible() {
        return first;
    }

    public int getLastVisible() {
        // The last shown index is first + visible - 1. For example, first 4 and visible 4 give 7.
        return first + visible - 1;
    }

    /**
     * Moves down one entry, wrapping from the last to the first.
     */
    public void next() {
        moveNext(1);
    }

    public void previous() {
        movePrevious(1);
    }

    public void moveNext(int steps) {
        // count must be above 0, because an empty list makes % divide by zero.
        select((selected + steps) % count);
    }

    public void movePrevious(int steps) {
        // Java's % keeps the sign, so count is added back. From 0 in a list of 5, one step back
        // gives (-1 % 5 + 5) % 5 = 4.
        select(((selected - steps) % count + count) % count);
    }

    private void select(int index) {
        previous = selected;
        selected = index;
        // Keep the selection inside the shown window.
        if (selected < first) {
            first = selected;
        } else if (selected > first + visible - 1) {
            // The window scrolls so the selection becomes its last row. For example, selected 7
            // with visible 4 gives first 4.
            first = selected - visible + 1;
        }
    }
}
