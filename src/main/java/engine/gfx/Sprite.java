package engine.gfx;

import engine.core.Point;
import engine.core.Rect;
import engine.core.SpriteData;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image with frames and animations (SpriteData). It plays one animation at a time; tick()
 * advances it by one game frame, honouring the step durations.
 */
public class Sprite {
    private final Image image;
    private final SpriteData data;
    private int animation;
    private int step;
    private int stepTime;
    private boolean done;
    /** A frame fixed by setFrame, or -1 while the animation plays. */
    private int fixedFrame = -1;
    private int x;
    private int y;
    private boolean visible = true;

    public Sprite(Image image, SpriteData data) {
        this.image = image;
        this.data = data;
    }

    /** A copy sharing image and data, with its own animation state. */
    public Sprite(Sprite other) {
        // Step, timing, done and position are not copied: the copy starts from its first step at
        // (0, 0), visible.
        this(other.image, other.data);
        animation = other.animation;
        fixedFrame = other.fixedFrame;
    }

    /**
     * Selects an animation and restarts it. Asking again for the animation that is playing lets
     * it run on, so callers may set it every frame; a finished one-shot starts again.
     */
    public void setAnimation(int index) {
        // The done test restarts a finished one-shot when asked again; asking for any animation
        // also clears a fixed frame.
        if (index == animation && !done && fixedFrame < 0) {
            return;
        }
        animation = index;
        release();
        fixedFrame = -1;
    }

    /** Lets go of the animation state: the animation starts again from its first step. */
    public void release() {
        step = 0;
        stepTime = 0;
        done = false;
    }

    /** Freezes the sprite on one frame. */
    public void setFrame(int frame) {
        fixedFrame = frame;
    }

    /** Advances the animation by one game frame. */
    public void tick() {
        // A fixed frame or a sprite with no animations never advances.
        if (fixedFrame >= 0 || data.getAnimationCount() == 0) {
            return;
        }
        short[] frames = data.stepFrames[animation];
        if (frames.length == 0) {
            return;
        }
        // With durations {3, 1}, step 0 stays 3 ticks and step 1 one tick; durations of 0 or less
        // act as 1.
        stepTime++;
        if (stepTime < data.stepDurations[animation][step]) {
            return;
        }
        stepTime = 0;
        if (step + 1 < frames.length) {
            step++;
        } else if (data.loops[animation]) {
            // A looping animation wraps to step 0 and never sets done.
            step = 0;
        } else {
            // A one-shot stays on its last step; done holds until setAnimation or release.
            done = true;
        }
    }

    /** True when a one-shot animation has ended. */
    public boolean isAnimationDone() {
        return done;
    }

    /** The frame shown now. */
    public int getFrameIndex() {
        if (fixedFrame >= 0) {
            return fixedFrame;
        }
        if (data.getAnimationCount() == 0 || data.stepFrames[animation].length == 0) {
            // With no animations or an empty one, frame 0 is shown.
            return 0;
        }
        return data.stepFrames[animation][step];
    }

    /** The step index in the current animation. */
    public int getFrame() {
        return step;
    }

    /** The number of steps in the current animation. */
    public int getFrameCount() {
        if (data.getAnimationCount() == 0) {
            // A sprite without animations counts as one step.
            return 1;
        }
        return data.stepFrames[animation].length;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Draws the current frame at the stored position. */
    public void paint(Graphics g) {
        draw(g, x, y);
    }

    /** Draws the current frame with its origin at (x, y). */
    public void draw(Graphics g, int x, int y) {
        drawFrame(g, getFrameIndex(), 0, x, y);
    }

    /** Draws any frame with a whole-frame MIDP transform (Sprite.TRANS_*). */
    public void drawFrame(Graphics g, int frame, int transform, int x, int y) {
        // f is {sx, sy, w, h, ox, oy} as read by SpriteData.
        short[] f = data.frames[frame];
        int w = f[2];
        int h = f[3];
        int ox = f[4];
        int oy = f[5];
        // A mirror puts the piece on the other side of the origin.
        if (transform == javax.microedition.lcdui.game.Sprite.TRANS_MIRROR || transform == javax.microedition.lcdui.game.Sprite.TRANS_ROT180) {
            // Width 20 and ox -5 span -5..15; mirrored, ox = 5 - 20 = -15, spanning -15..5.
            ox = -ox - w;
        }
        // TRANS_MIRROR_ROT180 flips vertically, so only oy moves; ROT180 moves both. Other
        // transforms keep the offsets.
        if (transform == javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180 || transform == javax.microedition.lcdui.game.Sprite.TRANS_ROT180) {
            oy = -oy - h;
        }
        // Frames with no size draw nothing.
        if (w > 0 && h > 0) {
            g.drawRegion(image, f[0], f[1], w, h, transform, x + ox, y + oy, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The bounds of a frame relative to the origin. */
    public Rect getFrameBounds(int frame) {
        short[] f = data.frames[frame];
        // The rect takes its x and y from ox and oy, not from the source position.
        return new Rect(f[4], f[5], f[2], f[3]);
    }

    /** Area i of the current frame, offset by the position. */
    public Rect getArea(int i) {
        Rect r = data.getRect(getFrameIndex(), i, 0);
        if (r == null) {
            // A frame without this area gives an empty rect at the sprite position, never null.
            r = new Rect();
        }
        r.x += x;
        r.y += y;
        return r;
    }

    /** Anchor point i of the current frame, offset by the position. */
    public Point getAnchor(int i) {
        // Only x and y of the anchor rect are used; a missing anchor gives the position itself.
        Rect r = data.getRect(getFrameIndex(), i, 1);
        Point p = new Point();
        if (r != null) {
            p.x = r.x;
            p.y = r.y;
        }
        p.x += x;
        p.y += y;
        return p;
    }

    /** The i-th rect of the given kind in the current frame, relative to the origin; null if none. */
    public Rect getBox(int i, int kind) {
        // Unlike getArea, not offset by the position, and null when the frame has no such rect.
        return data.getRect(getFrameIndex(), i, kind);
    }

    /** The i-th collision box (kind 2) of the current frame. */
    public Rect getFrameBox(int i) {
        return getBox(i, 2);
    }
}
