package game.screen;

/**
 * A one-dimensional slide: the value x moves from one end to the other with a speed that changes
 * by accel each step. y is the resting value. States: 0 out, 1 at rest, 2 and 4 moving in, 3 and
 * 5 moving out (6 to 9 are the same moves for step(false, ..)).
 */
public class ScrollBar {

    private int x;
    private int y;
    private int from;
    private int to;
    private int speed;
    private int accel;
    private byte state;
    private int wait;
    // Where setX placed the bar; slides in end there.
    private int home;

    public int getX() {
        return x;
    }

    /**
     * Places the bar, which also becomes its resting value.
     */
    public void setX(int x) {
        this.x = x;
        this.y = x;
        this.home = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public int getTargetY() {
        return to;
    }

    public void setPosition(int y, int x) {
        this.y = y;
        this.x = x;
    }

    /**
     * Starts a move from one value to another in the given moving state.
     */
    public void animate(int from, int to, int speed, int accel, byte movingState) {
        this.from = from;
        this.to = to;
        this.x = from;
        this.speed = speed;
        this.accel = accel;
        this.state = movingState;
        this.wait = 0;
    }

    /**
     * One step of the move. When x reaches or passes the end it stops there (snap) and the state
     * becomes doneState. A delay set with delay() is counted down first.
     */
    public void step(boolean snap, byte doneState) {
        // A pending delay takes the whole step: nothing moves, and the step that counts it down to
        // 0 only sets doneState.
        if (wait > 0) {
            --wait;
            if (wait == 0) {
                state = doneState;
            }
            return;
        }
        // Speed is added before accel changes it, so the first step moves by exactly the starting
        // speed.
        x += speed;
        speed += accel;
        // The comparison follows the direction of the move, so moves toward lower values end
        // correctly too.
        boolean arrived = to >= from ? x >= to : x <= to;
        if (arrived) {
            if (snap) {
                x = to;
            }
            state = doneState;
        }
    }

    /**
     * Waits the given number of steps before the next step ends the wait.
     */
    public void delay(int frames) {
        // Setting a delay does not touch the state or the move.
        wait = frames;
    }

    /**
     * Slides in from the given value to where setX placed the bar, in about 8 steps (state 4).
     */
    public void startSlideIn(int start) {
        // For example, home 100 and start -60 give 160 / 8 = 20, then 21. The extra 1 keeps the
        // speed above 0 when the distance is under 8, so the slide always ends.
        int speed = (home - start) / 8;
        speed += speed < 0 ? -1 : 1;
        animate(start, home, speed, 0, (byte)4);
    }

    /**
     * Slides out by the given distance to the left (state 5).
     */
    public void startSlideOut(int distance) {
        // The speed grows each step (-8, -14, -20, ...), so a distance of 30 is passed on the
        // third step.
        animate(x, x - distance, -8, -6, (byte)5);
    }

    public void stopAt(int x) {
        this.x = x;
    }
}
