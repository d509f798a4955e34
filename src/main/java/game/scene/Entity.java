package game.scene;

import engine.core.Rect;
import engine.gfx.Sprite;
import game.MapView;
import game.World;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The base of every world object. (x, y) is the feet point in map pixels; the box is centred on x
 * and reaches up from y. Objects are drawn at (x, y) minus the map's scroll.
 */
public class Entity
{

    // The level map, 16-pixel tiles.
    public static MapView map;
    // Pixels per frame added to the vertical speed in the air.
    public static final int GRAVITY = 2;
    // Horizontal speed lost in the air every eight frames.
    public static final int FRICTION = 1;
    // Speed lost per frame by a decaying slide.
    public static final int DECAY = 1;
    public int x;
    public int y;
    public int width = 16;
    public int height = 16;
    public short kind;
    public byte id;
    public Sprite sprite;
    private boolean active = true;
    private boolean visible = true;
    private boolean removed;

    // dir 3 is left: the value changes sign.
    public static int directed(int value, byte dir)
    {
        // Any dir other than 3 counts as right and keeps the sign.
        return dir == 3 ? -value : value;
    }

    public static byte opposite(byte dir)
    {
        // Every dir but 3 maps to 3, so this flips only between 3 and 4.
        return dir == 3 ? (byte)4 : (byte)3;
    }

    /**
     * Hits with the attacker's box (relative to its feet, mirrored when it faces left). The player
     * hits the level's actors and the objects hit by onHit; any other attacker hits the player.
     * A target that deflects the attack takes nothing.
     */
    public static void strike(Actor attacker, Rect box, Attack attack, boolean fromObject)
    {
        if(box == null)
            return;
        Rect area = attacker.toWorldFacing(box);
        World world = World.getInstance();
        Vector targets;
        if(attacker == world.player)
        {
            targets = world.findActorsIn(area);
        } else
        {
            // An attacker other than the player can hit only the player, never other actors.
            targets = new Vector();
            if(world.player != null && world.player.getBounds().intersects(area))
                targets.addElement(world.player);
        }
        for(int i = 0; i < targets.size(); i++)
        {
            Actor target = (Actor)targets.elementAt(i);
            // The attacker never hits itself. Targets that are not hittable or are recovering take
            // no damage, stun or push.
            if(target == attacker || !target.isHittable() || target.isRecovering())
                continue;
            if(target.canDeflect(attack))
                continue;
            target.damage(attack.damage);
            target.pause(attack.stun);
            // The push speed is twice the strength and loses DECAY per frame. For example,
            // strength 5 starts the push at 10.
            target.knockBack(attacker.getDirection(), attack.strength * 2, DECAY);
        }
    }

    // Keeps the actor inside the camera view.
    public static void track(Actor actor)
    {
        Rect view = map.getView().getBounds();
        // x is the box centre, so clamping by half the width keeps the whole box on screen. With
        // view x 0, width 240 and a 16-px box, x stays in 8..232.
        int half = actor.getBounds().width / 2;
        if(actor.x < view.x + half)
            actor.x = view.x + half;
        if(actor.x > view.x + view.width - half)
            actor.x = view.x + view.width - half;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public Rect getBounds()
    {
        // The box is centred on x and ends at the feet. For example, x 40, y 100 and 16x16 give
        // (32, 84, 16, 16).
        return new Rect(x - width / 2, y - height, width, height);
    }

    public short getKind()
    {
        return kind;
    }

    public byte getId()
    {
        return id;
    }

    public boolean isInactive()
    {
        // A removed entity stays inactive even if setActive(true) is called later.
        return !active || removed;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void remove()
    {
        removed = true;
        active = false;
    }

    public boolean isRemoved()
    {
        return removed;
    }

    // Called when an attack of the player reaches this object (a wall or a chest breaks).
    public void onHit(Actor attacker)
    {
    }

    public void update()
    {
        // An inactive entity's sprite stops animating, but paint still draws it while it is
        // visible and not removed.
        if(isInactive())
            return;
        if(sprite != null)
            sprite.tick();
    }

    public void paint(Graphics g)
    {
        if(!visible || removed || sprite == null)
            return;
        // Map pixels become screen pixels by subtracting the scroll.
        sprite.draw(g, x - map.getScrollX(), y - map.getScrollY());
    }
}
