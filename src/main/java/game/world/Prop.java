package game.world;

import game.scene.Actor;

/**
 * An object spawned by a script (ObjectManager.spawn): a prop with its type, an id the script
 * finds it by, and two parameters. Art: /r11 prop<type>.png/.sprite, animation = parameter A.
 */
public class Prop extends Actor {
    public int paramA;

    /**
     * The layer argument is not read. The art name is built from the type, so type 3 loads prop3.
     */
    public Prop(int type, int x, int y, byte layer) {
        this.setPosition(x, y);
        this.spriteName = "prop" + type;
        this.loadImages();
    }

    public void setId(int id) {
        // The id is narrowed to a byte, so ids above 127 wrap (200 becomes -56). Script ids must
        // stay within -128 to 127.
        this.id = (byte) id;
    }

    public void setParamA(int value) {
        this.paramA = value;
        // Parameter A is also the animation index, so setting it switches the animation at once.
        this.sprite.setAnimation(value);
    }

    public void setParamB(int value) {
    }

    public void setAnimFor(byte action, byte sub) {
        // Whatever the action, a prop keeps showing the animation chosen by parameter A.
        this.sprite.setAnimation(this.paramA);
    }

    // A prop does not fall or fight; its animation plays.
    public void update() {
        if (!this.isInactive()) {
            this.sprite.tick();
        }
    }
}
