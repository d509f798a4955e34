package game.data;

/**
 * Item ids of the two placeholder cells appended to the bag grid after its layout.
 */
public class MenuIds
{
    /**
     * Not final, so each use reads the current value rather than an inlined constant.
     */
    public static int primary = 1;
    public static int secondary = 2;
}
