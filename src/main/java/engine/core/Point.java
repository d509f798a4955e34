/*
 * Holds a mutable x, y pair; Sprite.getAnchor returns one per call.
 */
package engine.core;

/** A point. */
public class Point {
    public int x;
    public int y;

    public Point() {
    }
}
