package game;

import engine.core.Resource;
import engine.core.ResourcePack;
import engine.core.SpriteData;
import game.scene.Actor;
import game.world.Effect;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The running effects (hit flashes, dust, shop sparkles). Their art is one sprite, /r9 fx, whose
 * animation index is the effect kind. Effects spawned during play are world effects, painted in
 * front of the actors; those spawned on another screen (the shop, the bag) are screen effects,
 * painted on top of that screen. The floating numbers are updated and painted with them.
 */
public class EffectManager {
    private static EffectManager instance;
    private Vector effects = new Vector();
    private Image image;
    private SpriteData data;

    public static EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }
        return instance;
    }

    /**
     * The art loads on the first spawn. reset(true) drops it, so the next spawn reads /r9 again.
     */
    private void load() {
        if (this.image == null) {
            Resource[] res = new ResourcePack("/r9", false).loadAll(new String[]{"fx.png", "fx.sprite"});
            this.image = res[0].toImage();
            this.data = new SpriteData(res[1]);
        }
    }

    // The second value is the facing (3 left, 4 right) of the effect.
    public Effect spawn(byte kind, byte facing, int x, int y) {
        this.load();
        byte state = GameView.getInstance().getState();
        // Only states 2, 16 and 18 give a world effect. Any other state gives a screen effect,
        // painted by paintScreen.
        boolean onScreen = state != 2 && state != 16 && state != 18;
        Effect effect = new Effect(this.image, this.data, kind, facing, onScreen);
        effect.setPosition(x, y);
        this.effects.addElement(effect);
        return effect;
    }

    // The effect follows the owner while it runs.
    public Effect spawnOn(byte kind, byte facing, Actor owner) {
        Effect effect = this.spawn(kind, facing, owner.getX(), owner.getY());
        effect.follow(owner);
        return effect;
    }

    public Effect find(int kind, int id) {
        for (int i = 0; i < this.effects.size(); ++i) {
            Effect effect = (Effect) this.effects.elementAt(i);
            // The first match wins. null is returned when no effect matches.
            if (effect.getEffectKind() == kind && effect.getId() == id) {
                return effect;
            }
        }
        return null;
    }

    public void update() {
        // The loop runs backwards so removing an element does not skip the one after it.
        for (int i = this.effects.size() - 1; i >= 0; --i) {
            Effect effect = (Effect) this.effects.elementAt(i);
            effect.update();
            if (effect.isRemoved()) {
                this.effects.removeElementAt(i);
            }
        }
        // The floating numbers advance once per effect update.
        Popups.update();
    }

    // Nothing is painted behind the actors; every world effect is a front one.
    public void paintBack(Graphics g) {
    }

    public void paintFront(Graphics g) {
        this.paintLayer(g, false);
        Popups.paint(g);
    }

    public void paintScreen(Graphics g) {
        this.paintLayer(g, true);
    }

    private void paintLayer(Graphics g, boolean onScreen) {
        for (int i = 0; i < this.effects.size(); ++i) {
            Effect effect = (Effect) this.effects.elementAt(i);
            if (effect.isOnScreen() == onScreen) {
                effect.paint(g);
            }
        }
    }

    public void reset(boolean fromLoading) {
        // reset(false) clears the running effects but keeps the loaded art.
        this.effects.removeAllElements();
        Popups.reset();
        if (fromLoading) {
            this.image = null;
            this.data = null;
        }
    }
}
