package game.scene;

import engine.core.Rect;
import game.Stage;

import java.util.Vector;

/**
 * The player's hand actions that have no key of their own: breaking a wall or a chest in front
 * (action 13), the jump-attack landing (68), the side dash of mode 2 and the item/skill pages
 * (97, 98). It sets the animations of these actions.
 */
public class PlayerMenu
{

    private static final int ANIM_BREAK = 36;
    private static final int ANIM_LAND_ATTACK = 37;
    private static final int ANIM_PAGE = 39;
    public int itemsPage = 1;
    public int skillsPage = 2;
    private PlayScreen player;
    /**
     * The menu starts closed. A swing or a page opens it, and the end of the player's animation
     * closes it again.
     */
    private boolean closed = true;

    public PlayerMenu(PlayScreen player)
    {
        this.player = player;
    }

    public void init()
    {
        closed = true;
    }

    // Once the animation of the menu action has ended, the menu counts as closed.
    public void update()
    {
        // The menu closes on whichever animation is current. If another animation replaces it,
        // that one decides when the menu closes.
        if(player.sprite.isAnimationDone())
            closed = true;
    }

    public boolean isClosed()
    {
        return closed;
    }

    // Breaks the wall in front (the swing itself hits through its attack box).
    public void open()
    {
        // The action and animation are set first. The walls in reach break at once, not when the
        // animation ends.
        swing();
        breakInFront(Stage.get().walls);
    }

    // Breaks the chest in front.
    public void openChest()
    {
        swing();
        breakInFront(Stage.get().chests);
    }

    public void enterAlt()
    {
        player.sprite.setAnimation(ANIM_LAND_ATTACK);
    }

    // A double tap in mode 2 dashes like mode 1 does.
    public void onSideKey()
    {
        player.moveTo((byte)14);
    }

    public void showPage(int page)
    {
        closed = false;
        player.sprite.setAnimation(ANIM_PAGE);
    }

    private void swing()
    {
        closed = false;
        player.moveTo((byte)13);
        player.sprite.setAnimation(ANIM_BREAK);
    }

    // The same reach as PlayScreen's item check: the body box widened by 15 px to the front.
    private void breakInFront(Vector items)
    {
        Rect box = player.getBounds();
        // Facing right, the box grows 15 px at its right edge. A 16-px box at x 32 then covers 32
        // to 63.
        Rect area = new Rect(box.x, box.y, box.width + 15, box.height);
        if(player.getDirection() == 3)
            area = new Rect(box.x - 15, box.y, box.width + 15, box.height);
        for(int i = 0; i < items.size(); i++)
        {
            Entity item = (Entity)items.elementAt(i);
            // Inactive and removed objects are passed over.
            if(!item.isInactive() && item.getBounds().intersects(area))
                item.onHit(player);
        }
    }
}
