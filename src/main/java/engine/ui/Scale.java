package engine.ui;

/** Scales a world coordinate into minimap pixels: v * num / den. */
public class Scale {
    private int num;
    private int den;

    public Scale(int num, int den) {
        this.num = num;
        this.den = den;
    }

    public int toMap(int worldCoord) {
        // Multiplies first, so 15 at 3/8 gives 45 / 8 = 5, not 0; division rounds toward zero.
        return worldCoord * num / den;
    }
}
