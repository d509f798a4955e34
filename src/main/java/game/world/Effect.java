package game.world;

import engine.core.SpriteData;
import engine.gfx.Sprite;
import game.scene.Actor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One running effect: an animation of the effects sprite (animation = kind) that plays its loops
 * (-1 = for ever) and goes, following its owner when it has one.
 */
public class Effect extends Actor {
    private int effectKind;
    private int animationCount;
    private int animation;
    private boolean onScreen;
    private int loops = 1;
    private Actor owner;

    public Effect(Image image, SpriteData data, int kind, byte facing, boolean onScreen) {
        this.effectKind = kind;
        this.onScreen = onScreen;
        this.direction = facing;
        this.sprite = new Sprite(image, data);
        this.animationCount = data.getAnimationCount();
        // The kind wraps around the animation count. For example, kind 7 with 5 animations plays
        // animation 2.
        this.animation = kind % this.animationCount;
        this.sprite.setAnimation(this.animation);
    }

    public int getEffectKind() {
        return this.effectKind;
    }

    public boolean isOnScreen() {
        return this.onScreen;
    }

    public void setId(int id) {
        // Only the low 8 bits of the id are kept.
        this.id = (byte) id;
    }

    // 0 plays once, like 1.
    public void setLoops(int loops) {
        // A negative count is kept as it is. Loops only counts down from above 0, so it never ends
        // the effect.
        this.loops = loops == 0 ? 1 : loops;
    }

    public void follow(Actor owner) {
        this.owner = owner;
    }

    // Action n plays the animation n places after the kind's own.
    public void setAnimFor(byte action, byte sub) {
        // sub is ignored, and the sum wraps like the kind.
        this.animation = (this.effectKind + action) % this.animationCount;
        this.sprite.setAnimation(this.animation);
    }

    public void update() {
        if (this.isRemoved()) {
            return;
        }
        if (this.owner != null) {
            // The effect follows the owner's drawn position each frame, before the animation
            // advances.
            this.setPosition(this.owner.getDrawX(), this.owner.getDrawY());
        }
        this.sprite.tick();
        if (this.sprite.isAnimationDone()) {
            if (this.loops > 0) {
                --this.loops;
            }
            if (this.loops == 0) {
                this.remove();
            } else {
                // The animation restarts for the next loop.
                this.sprite.setAnimation(this.animation);
            }
        }
    }

    // A screen effect is drawn where it was spawned, a world effect at its place in the level.
    public void paint(Graphics g) {
        if (this.isRemoved() || !this.isVisible()) {
            return;
        }
        if (this.onScreen) {
            this.sprite.draw(g, this.x, this.y);
        } else {
            super.paint(g);
        }
    }
}
