package game.world;

import engine.core.Rect;
import engine.map.Shaker;
import game.MapView;
import game.scene.Actor;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Moves the view over the map: it follows an actor (the player, or one named by the level or a
 * script) or pans to a point, keeps the view inside the map, and runs the shaker.
 */
public class Camera {
    /** The view's top-left when nothing is followed, from the level file. */
    private static int startX;
    private static int startY;
    private Rect viewport;
    private MapView map;
    private Shaker shaker;
    private int left;
    private int top;
    private Actor target;
    private boolean smooth;
    private boolean panning;
    private int panLeft;
    private int panTop;
    private int panSpeedX;
    private int panSpeedY;
    private Rect bounds = new Rect();

    public Camera(Rect viewport, MapView map, Shaker shaker) {
        this.viewport = viewport;
        this.map = map;
        this.shaker = shaker;
        // The start comes from the last readState(), which therefore has to run before
        // construction.
        left = startX;
        top = startY;
        map.setCamera(this);
        apply();
    }

    /** The .gdf section: short startX, short startY. */
    public static void readState(DataInputStream in) throws IOException {
        startX = in.readShort();
        startY = in.readShort();
    }

    /** With snap the view jumps to the actor at once; otherwise it glides there. */
    public void follow(Actor actor, boolean snap) {
        target = actor;
        panning = false;
        // With snap, smooth stays false, so later updates keep jumping straight to the actor.
        smooth = !snap;
        if (snap) {
            left = clampLeft(targetLeft());
            top = clampTop(targetTop());
            apply();
        }
    }

    /** Moves the view's centre to (x, y) by (speedX, speedY) a frame; with snap at once. */
    public void pan(int x, int y, int speedX, int speedY, boolean snap) {
        target = null;
        // The goal is clamped up front, so the pan ends inside the map.
        panLeft = clampLeft(x - viewport.width / 2);
        panTop = clampTop(y - viewport.height / 2);
        // The speed is made positive because approach() picks the direction itself.
        panSpeedX = Math.abs(speedX);
        panSpeedY = Math.abs(speedY);
        panning = true;
        if (snap) {
            left = panLeft;
            top = panTop;
            panning = false;
            apply();
        }
    }

    public boolean isSettled() {
        if (panning) {
            return false;
        }
        // With no actor followed and no pan running, the camera counts as settled.
        return target == null || (left == clampLeft(targetLeft()) && top == clampTop(targetTop()));
    }

    public void update() {
        if (panning) {
            left = approach(left, panLeft, panSpeedX);
            top = approach(top, panTop, panSpeedY);
            // The pan ends once both axes reach their goal. With no target the view then stays
            // there.
            panning = left != panLeft || top != panTop;
        } else if (target != null) {
            int wantLeft = clampLeft(targetLeft());
            int wantTop = clampTop(targetTop());
            if (smooth) {
                // For example, 40 pixels to go moves 10, then 7 (of 30), and so on, while 3 to go
                // moves all 3.
                left += glide(wantLeft - left);
                top += glide(wantTop - top);
            } else {
                left = wantLeft;
                top = wantTop;
            }
        }
        shaker.update();
        apply();
    }

    public int getLeft() {
        return left;
    }

    public int getWidth() {
        return viewport.width;
    }

    /** The visible part of the world. */
    public Rect getBounds() {
        bounds.setPosition(left, top);
        bounds.setSize(viewport.width, viewport.height);
        return bounds;
    }

    /** The shake moves the whole view, map and objects together. */
    private void apply() {
        // The shake offset is added after clamping, so a shake may show past the map edge.
        map.setScroll(left + shaker.getOffsetX(), top + shaker.getOffsetY());
    }

    /** The actor stands at the middle, two thirds down the view (its y is its feet). */
    private int targetLeft() {
        return target.getX() - viewport.width / 2;
    }

    private int targetTop() {
        return target.getY() - viewport.height * 2 / 3;
    }

    private int clampLeft(int value) {
        // For example, map left 0, right 200 and view 240 give max -40, so the view starts at -20
        // and the map is centred.
        int max = map.getRight() - viewport.width;
        if (max < map.getLeft()) {
            // A map narrower than the view is centred in it.
            return (map.getLeft() + max) / 2;
        }
        return Math.max(map.getLeft(), Math.min(value, max));
    }

    private int clampTop(int value) {
        // For example, map height 100 and view 160 give -60, so top is -30.
        int max = map.getPixelHeight() - viewport.height;
        if (max < 0) {
            // A map lower than the view is centred in it.
            return max / 2;
        }
        return Math.max(0, Math.min(value, max));
    }

    /** A quarter of the way each frame, the last pixels at once. */
    private static int glide(int distance) {
        if (distance > -4 && distance < 4) {
            return distance;
        }
        // Java division rounds toward zero, so -10 gives -2.
        return distance / 4;
    }

    private static int approach(int value, int goal, int speed) {
        // A speed of 0 jumps to the goal at once.
        if (speed == 0 || Math.abs(goal - value) <= speed) {
            return goal;
        }
        return value < goal ? value + speed : value - speed;
    }
}
