package game.scene;

import engine.core.Rect;
import engine.core.Resource;
import engine.core.ResourcePack;
import engine.core.SpriteData;
import engine.gfx.Sprite;
import game.EffectManager;
import game.Stage;
import game.logic.Command;
import game.logic.Counter;
import game.objects.Door;
import game.objects.EntryPoint;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A moving world object with an action state, a facing (3 = left, 4 = right), health and the
 * physics of the player and the enemies. Play state 1 is on the ground, 2 in the air and 6
 * frozen. Subclasses pick the animation of an action in setAnimFor.
 */
public class Actor extends Entity
{

    /**
     * Keyed by spriteName: actors with the same name load the files once and build their own
     * Sprite from the cached one.
     */
    private static Hashtable spriteCache = new Hashtable();
    public int actorType;
    /**
     * A new Counter holds 0 with max 99999999. Until health is set, any damage() call starts
     * dying.
     */
    public Counter health = new Counter();
    public PlayerActions actions = new PlayerActions(this);
    public Entity feetMatch;
    public boolean isDead;
    public boolean stunned;
    public short resetX;
    public short resetY;
    /**
     * Pixels per frame for a walk started by walkTo.
     */
    public int walkSpeed = 4;
    public int runSpeed;
    public int jumpSpeedUp;
    public int jumpSpeedDown;
    public int climbSpeedUp;
    public int climbSpeedDown;
    // The sprite of the actor: /r11 <spriteName>.png and .sprite.
    public String spriteName = "player";
    /**
     * Starts facing right.
     */
    protected byte direction = 4;
    private byte action;
    private byte subAction;
    private byte playState = 1;
    private int actionTicks;
    private int animDelay;
    private boolean needsUpdate;
    private boolean dying;
    private int recovery;
    private int pauseTicks;
    private int vx;
    private int vy;
    private int airTicks;
    private boolean landed;
    private int slideSpeed;
    private int slideDecay;
    private byte slideDir;
    private boolean walking;
    private int walkTargetX;
    /**
     * -1 matches no frame, so frame 0 of a new action can strike.
     */
    private int lastStrikeFrame = -1;
    private boolean eventResult;

    public Actor()
    {
        // Default body box of 20 by 40 pixels; getFeetBoxNow uses the same width.
        width = 20;
        height = 40;
    }

    // Tile column t to the pixel x of its centre.
    public static int tileToPixelX(int t)
    {
        // With 16 px tiles, column 3 gives 3 * 16 + 8 = 56.
        return t * map.getTileSize() + map.getTileSize() / 2;
    }

    // Tile row t to the pixel y of its bottom, where the feet stand.
    public static int tileToPixelY(int t)
    {
        // With 16 px tiles, row 3 gives 64, the first pixel below that row.
        return (t + 1) * map.getTileSize();
    }

    public static void updateAll(Vector list)
    {
        // size is read each pass, so an entity added during the loop is updated in the same pass.
        for(int i = 0; i < list.size(); i++)
            ((Entity)list.elementAt(i)).update();
    }

    public static void paintAll(Graphics g, Vector list)
    {
        for(int i = 0; i < list.size(); i++)
            ((Entity)list.elementAt(i)).paint(g);
    }

    // Drops the removed objects from the list.
    public static void resolveAll(Vector list)
    {
        // Walks from the end so that removing an element does not skip the next one.
        for(int i = list.size() - 1; i >= 0; i--)
        {
            if(((Entity)list.elementAt(i)).isRemoved())
                list.removeElementAt(i);
        }
    }

    public int getTileX()
    {
        return x / map.getTileSize();
    }

    public int getTileY()
    {
        // y is the first pixel below the feet, so y - 1 lies inside the row: y 64 with 16 px tiles
        // is row 3, matching tileToPixelY.
        return (y - 1) / map.getTileSize();
    }

    // ---- action state ----

    public byte currentAction()
    {
        return action;
    }

    public byte getDirection()
    {
        return direction;
    }

    /**
     * Keeps the current facing.
     */
    public void moveTo(byte a)
    {
        changeAction(a, direction);
    }

    // Enters action a with the given facing and restarts its animation.
    public void changeAction(byte a, byte dir)
    {
        action = a;
        direction = dir;
        actionTicks = 0;
        animDelay = 0;
        // Re-arms striking, so the new action can hit on its first frame even if the index matches
        // the old one.
        lastStrikeFrame = -1;
        // Before loadImages there is no sprite; loadImages sets the animation then.
        if(sprite != null)
            setAnimFor(a, subAction);
    }

    public void setPlayerStep(byte a, byte dir)
    {
        changeAction(a, dir);
    }

    // Once the animation ends, goes on to action next with the sub-action sub.
    public void setAction2(byte sub, byte next)
    {
        // Needs a loaded sprite.
        if(sprite.isAnimationDone())
        {
            // Set before moveTo so that setAnimFor sees the new sub-action.
            subAction = sub;
            moveTo(next);
        }
    }

    public void tryAction(byte next)
    {
        if(sprite.isAnimationDone())
            moveTo(next);
    }

    public void setAnimDelay(int frames)
    {
        animDelay = frames;
    }

    // Called every frame: goes on to action next once the delay set by setAnimDelay has run out.
    public void setAnimCommand(byte next)
    {
        // setAnimDelay(3) moves on at the third call; a delay of 0 moves at once. moveTo clears
        // the delay again.
        if(animDelay > 0)
            animDelay--;
        if(animDelay <= 0)
            moveTo(next);
    }

    public void setSubAction(byte sub)
    {
        subAction = sub;
    }

    public void setSpriteSet(short set)
    {
    }

    // Frames spent in the current action.
    public int getIdleCount()
    {
        return actionTicks;
    }

    public void initTimers()
    {
        actionTicks = 0;
        animDelay = 0;
        pauseTicks = 0;
    }

    public void tickPlayer()
    {
        actionTicks++;
    }

    public void setStateFlag(boolean flag)
    {
    }

    // All the state flags at once, the death ones too: the player's start clears them, so a
    // retry after death begins alive.
    public void setStateFlags(boolean flag)
    {
        dying = flag;
        isDead = flag;
    }

    // The hook that sets the animation of an action.
    public void setAnimFor(byte a, byte sub)
    {
        sprite.setAnimation(0);
    }

    /**
     * The per-frame base step: recovery, hit-stop and a walk started by walkTo.
     */
    public void updateBase()
    {
        // Both timers stop at 0.
        if(recovery > 0)
            recovery--;
        if(pauseTicks > 0)
            pauseTicks--;
        if(walking)
        {
            int dx = walkTargetX - x;
            // Reaching the exact target ends the walk.
            if(dx == 0)
            {
                walking = false;
            } else
            {
                direction = dx < 0 ? (byte)3 : (byte)4;
                // min keeps the last step from overshooting: dx 10 at speed 4 moves 4, 4, then 2.
                int step = Math.min(Math.abs(dx), walkSpeed);
                // A blocked step ends the walk where it stopped.
                if(!moveBy(directed(step, direction), 1))
                    walking = false;
            }
        }
    }

    public void setNeedsUpdate(boolean needsUpdate)
    {
        this.needsUpdate = needsUpdate;
    }

    /**
     * Applies the current frame: a strike box (kind 3) strikes once per frame it shows up in.
     */
    public void applyFrame()
    {
        // Runs once per setNeedsUpdate(true).
        if(!needsUpdate || sprite == null)
            return;
        needsUpdate = false;
        int frame = sprite.getFrameIndex();
        Rect box = sprite.getBox(0, 3);
        if(box == null)
        {
            // A frame without a strike box re-arms striking, so the same index hits again when it
            // comes back.
            lastStrikeFrame = -1;
            return;
        }
        // A frame shown for several ticks strikes only once.
        if(frame == lastStrikeFrame)
            return;
        lastStrikeFrame = frame;
        Attack attack = new Attack(2);
        attack.damage = getStrikeDamage();
        Entity.strike(this, box, attack, false);
        // Only actorType 1 hits walls and chests, with the box mirrored to its facing.
        if(actorType == 1)
            hitObjects(toWorldFacing(box));
    }

    // The damage of the attack boxes of the sprite.
    protected int getStrikeDamage()
    {
        return 5;
    }

    // The walls and chests inside the area are hit.
    private void hitObjects(Rect area)
    {
        Stage stage = Stage.get();
        hitIn(stage.walls, area);
        hitIn(stage.chests, area);
    }

    private void hitIn(Vector items, Rect area)
    {
        for(int i = 0; i < items.size(); i++)
        {
            Entity item = (Entity)items.elementAt(i);
            // Items already inactive are skipped.
            if(!item.isInactive() && item.getBounds().intersects(area))
                item.onHit(this);
        }
    }

    public boolean isPaused()
    {
        return pauseTicks > 0;
    }

    public void pause(int frames)
    {
        pauseTicks = frames;
    }

    public boolean isInactive()
    {
        // Disabled actions make update skip this actor entirely.
        return super.isInactive() || !actions.isEnabled();
    }

    public boolean canAct()
    {
        return !dying && !isDead;
    }

    // Called by the charged attack; nothing reads it back.
    public void setLocked(boolean locked)
    {
    }

    public void setRecovery(int frames)
    {
        recovery = frames;
    }

    public boolean isRecovering()
    {
        return recovery > 0;
    }

    public void initFonts()
    {
    }

    // Loads /r11 <spriteName>.png and .sprite once; every actor gets its own Sprite on it.
    public void loadImages()
    {
        Sprite shared = (Sprite)spriteCache.get(spriteName);
        if(shared == null)
        {
            // The name order fixes res[0] as the image and res[1] as the sprite data.
            Resource[] res = (new ResourcePack("/r11", false)).loadAll(new String[] {
                spriteName + ".png", spriteName + ".sprite"
            });
            Image image = res[0].toImage();
            shared = new Sprite(image, new SpriteData(res[1]));
            spriteCache.put(spriteName, shared);
        }
        // Each call builds a new Sprite for this actor from the cached one.
        sprite = new Sprite(shared);
        setAnimFor(action, subAction);
    }

    // ---- position ----

    public void setLevelView(int x, int y)
    {
        setPosition(x, y);
    }

    public int getDrawX()
    {
        return x;
    }

    public int getDrawY()
    {
        // y is the feet, so a 40 px body at y 200 draws around 180.
        return y - getBounds().height / 2;
    }

    public Rect getBounds()
    {
        return getBodyBoxNow();
    }

    public Rect getBodyBoxNow()
    {
        return super.getBounds();
    }

    public Rect getFeetBoxNow()
    {
        // A 4 px strip just above y, as wide as the body.
        return new Rect(x - width / 2, y - 4, width, 4);
    }

    public Rect toWorld(Rect local)
    {
        return new Rect(x + local.x, y + local.y, local.width, local.height);
    }

    // Like toWorld, mirrored around x when the actor faces left.
    public Rect toWorldFacing(Rect local)
    {
        // With x 100, local x 10 and width 20: facing right spans 110 to 130, facing left 70 to
        // 90.
        if(direction == 3)
            return new Rect(x - local.x - local.width, y + local.y, local.width, local.height);
        return toWorld(local);
    }

    // Walks to the pixel x (a script command).
    public void walkTo(int px)
    {
        walkTargetX = px;
        walking = true;
    }

    // Places the actor at the level's entry point.
    public void loadLevel(int entry)
    {
        EntryPoint point = Stage.get().getEntry(entry);
        setPosition(point.x, point.y);
        // Takes the entry's facing and keeps the current action.
        changeAction(action, point.facing);
        setGroundState((byte)1);
    }

    // ---- physics ----

    public byte getPlayState()
    {
        return playState;
    }

    public void setGroundState(byte state)
    {
        playState = state;
        // Only state 1 zeroes the speed. setSpeed relies on this: it sets vx and vy before
        // switching to 2.
        if(state == 1)
        {
            vx = 0;
            vy = 0;
        }
    }

    /**
     * Moves dx pixels, one at a time, and stops at a blocking tile, a wall object, a closed gate
     * or the map edge. Returns false when blocked.
     */
    public boolean moveBy(int dx, int mode)
    {
        int step = dx < 0 ? -1 : 1;
        // Steps one pixel at a time so a fast move cannot pass through a thin wall. dx 0 moves
        // nothing and returns true.
        for(int i = Math.abs(dx); i > 0; i--)
        {
            if(isBlockedAt(x + step))
                return false;
            x += step;
        }

        return true;
    }

    private boolean isBlockedAt(int nx)
    {
        Rect box = getBounds();
        // The body's leading edge after the step: the right edge when moving right, the left one
        // when moving left.
        int edge = nx > x ? nx - x + box.x + box.width - 1 : nx - x + box.x;
        int top = box.y + 2;
        // Tests three heights: 2 px below the head, 1 px above the feet, and midway. The ground
        // row under the feet never blocks.
        int bottom = y - 1;
        if(map.isSolid(edge, bottom) || map.isSolid(edge, top) || map.isSolid(edge, (top + bottom) / 2))
            return true;
        Rect next = new Rect(box.x + nx - x, box.y, box.width, box.height);
        return isWallIn(Stage.get().walls, box, next) || isWallIn(Stage.get().doors, box, next);
    }

    // An active wall, or a closed gate (a Door), that the box would walk into.
    private static boolean isWallIn(Vector walls, Rect box, Rect next)
    {
        for(int i = 0; i < walls.size(); i++)
        {
            Entity wall = (Entity)walls.elementAt(i);
            // Open gates let the actor pass.
            if(wall instanceof Door && ((Door)wall).isOpen())
                continue;
            // Only a wall the box would enter blocks; one it already overlaps does not, so an
            // actor inside a wall can move out.
            if(!wall.isInactive() && wall.getBounds().intersects(next) && !wall.getBounds().intersects(box))
                return true;
        }

        return false;
    }

    // Starts a ballistic move: vx along the facing, vy upward.
    public void setSpeed(int speedX, int speedY)
    {
        vx = directed(speedX, direction);
        vy = -speedY;
        airTicks = 0;
        landed = false;
        setGroundState((byte)2);
    }

    // Goes airborne without a push (the ground was lost).
    protected void startJump()
    {
        vx = 0;
        vy = 0;
        airTicks = 0;
        landed = false;
        setGroundState((byte)2);
    }

    // A hook for a jump started in the air; true when it started one.
    protected boolean tryAirJump()
    {
        return false;
    }

    /**
     * One airborne step: gravity, friction, the horizontal move, then the vertical move. A
     * falling actor stops on the first support; a rising one stops under a blocking tile.
     */
    public void setPlayerPosSimple(int gravity, int friction)
    {
        tryAirJump();
        airTicks++;
        vy += gravity;
        // Falling speed is capped at 16 px per frame.
        if(vy > 16)
            vy = 16;
        // Friction applies every 8th air frame and never crosses 0: vx 5 with friction 2 becomes
        // 3, then 1, then 0.
        if((airTicks & 7) == 0 && vx != 0)
            vx -= vx > 0 ? Math.min(friction, vx) : -Math.min(friction, -vx);
        // A blocked horizontal move ends the horizontal speed.
        if(vx != 0 && !moveBy(vx, 1))
            vx = 0;
        if(vy < 0)
        {
            int top = getBounds().height;
            for(int i = -vy; i > 0; i--)
            {
                // Only the column at x is tested, one pixel above the head.
                if(map.isSolid(x, y - top - 1))
                {
                    vy = 0;
                    break;
                }
                y--;
            }
        } else
        {
            // Ground is tested before each pixel and once more after the last: vy + 1 checks for
            // at most vy pixels of fall, so vy 0 still tests the current spot.
            for(int i = vy; i >= 0; i--)
            {
                if(findGround())
                {
                    landed = true;
                    vy = 0;
                    break;
                }
                if(i > 0)
                    y++;
            }
        }
    }

    // A hook ticked after each air step.
    public void updateSpecialTimer()
    {
    }

    /**
     * Rise or fall action by the vertical speed; on landing, ground state 1 and the land action.
     */
    public void updateAirAnim(byte rise, byte fall, byte land)
    {
        // Landing takes the frame: the land action starts instead of rise or fall.
        if(landed)
        {
            landed = false;
            setGroundState((byte)1);
            moveTo(land);
            return;
        }
        byte next = vy < 0 ? rise : fall;
        // Switches only on a change, so the rise or fall animation is not restarted every frame.
        if(action != next)
            moveTo(next);
    }

    /**
     * The grounded end of a frame: the decaying slide, then the support check.
     */
    public void handleMoveEnd()
    {
        if(slideSpeed > 0)
        {
            moveBy(directed(slideSpeed, slideDir), 1);
            // Speed 6 with decay 2 slides 6, 4, then 2 pixels. The slide ends once the speed is 0
            // or below.
            slideSpeed -= slideDecay;
        }
        // Losing support hands over to checkLanding, which by default goes airborne.
        if(!findGround())
            checkLanding();
    }

    // A slide along the facing that loses decay each frame.
    public void setBlockRange(int speed, int decay)
    {
        slideSpeed = speed;
        slideDecay = decay;
        // The direction is fixed at the call; a later turn does not bend the slide.
        slideDir = direction;
    }

    public void knockBack(byte dir, int force, int decay)
    {
        slideSpeed = force;
        slideDecay = decay;
        slideDir = dir;
    }

    // A blocking tile under the feet.
    public boolean hasGround()
    {
        Rect feet = getFeetBoxNow();
        // Tests the centre and both ends of the feet, on the pixel row just below them.
        return map.isSolid(x, y) || map.isSolid(feet.x, y) || map.isSolid(feet.x + feet.width - 1, y);
    }

    public boolean isOnGround()
    {
        return playState == 1;
    }

    // The hook that finds the support of the feet: map ground only.
    protected boolean findGround()
    {
        return hasGround();
    }

    // The hook called when the support is lost.
    protected void checkLanding()
    {
        startJump();
    }

    // The active object whose top the feet rest on (within 3 pixels).
    public Entity findStanding(Vector list)
    {
        Rect feet = getFeetBoxNow();
        for(int i = 0; i < list.size(); i++)
        {
            Entity e = (Entity)list.elementAt(i);
            if(e.isInactive())
                continue;
            Rect b = e.getBounds();
            // Feet up to 3 px below an object's top count as standing on it. The snap below lifts
            // them onto it.
            if(y >= b.y && y <= b.y + 3 && feet.x < b.x + b.width && feet.x + feet.width > b.x)
            {
                y = b.y;
                return e;
            }
        }

        return null;
    }

    // The active object the body overlaps.
    public Entity findAt(Vector list)
    {
        Rect box = getBounds();
        for(int i = 0; i < list.size(); i++)
        {
            Entity e = (Entity)list.elementAt(i);
            if(!e.isInactive() && e.getBounds().intersects(box))
                return e;
        }

        return null;
    }

    // No ground at x + probe, neither at the feet nor one tile lower.
    public boolean isCliffDown(int probe)
    {
        int px = x + probe;
        // Both the feet row and one tile lower must be empty.
        return !map.isSolid(px, y) && !map.isSolid(px, y + map.getTileSize());
    }

    // A lever is in reach when it overlaps the body widened by 15 pixels on each side.
    public boolean isNearTrigger(Entity lever)
    {
        Rect box = getBounds();
        // A 20 px body reaches levers within a 50 px wide zone.
        return lever.getBounds().intersects(new Rect(box.x - 15, box.y, box.width + 30, box.height));
    }

    public void showEffect(int type, int x, int y)
    {
        EffectManager.getInstance().spawn((byte)type, direction, x, y);
    }

    // ---- combat ----

    // The hook: can this actor be hit now.
    public boolean isHittable()
    {
        return canAct() && !isInactive();
    }

    public boolean canDeflect(Attack attack)
    {
        return false;
    }

    /**
     * Takes the damage, runs onDamaged, and starts dying when no health is left afterwards.
     */
    public void damage(int amount)
    {
        health.subtract(amount);
        // onDamaged runs for a fatal hit too, before die.
        onDamaged(amount);
        // The dying flag keeps die() from running again on later hits.
        if(health.getValue() <= 0 && !dying)
        {
            dying = true;
            die();
        }
    }

    // The hook run after the health changed.
    public void onDamaged(int amount)
    {
    }

    // Starts the death action 24.
    protected void die()
    {
        moveTo((byte)24);
    }

    public void setAttacker(Actor attacker)
    {
    }

    // ---- script events (Command types 100 to 119) ----

    // Back to idle.
    public void handleReset(Command event)
    {
        moveTo((byte)1);
    }

    public void handleFlagEvent(Command event)
    {
    }

    public void handleUseEvent(Command event)
    {
    }

    public boolean checkFlagState(Command event)
    {
        return true;
    }

    public boolean checkEventResult(Command event)
    {
        return eventResult;
    }

    public boolean checkGoto(Command event)
    {
        return true;
    }

    public void setEventResult(boolean result)
    {
        eventResult = result;
    }

    // v is in pixels when the flag is set, else a tile column.
    public int passThrough(int v, boolean pixels)
    {
        return pixels ? v : tileToPixelX(v);
    }

    // v is in pixels when the flag is set, else a tile row.
    public int checkRange(int v, boolean pixels)
    {
        return pixels ? v : tileToPixelY(v);
    }

    // ---- frame ----

    /**
     * The default step of a non-player actor: base timers, physics and the sprite.
     */
    public void update()
    {
        if(isInactive())
            return;
        updateBase();
        tickPlayer();
        // Any other state, such as frozen, skips physics but still animates.
        if(playState == 1)
        {
            handleMoveEnd();
        } else
        if(playState == 2)
        {
            setPlayerPosSimple(GRAVITY, FRICTION);
            // Unlike updateAirAnim, a landing here sets no land action.
            if(landed)
            {
                landed = false;
                setGroundState((byte)1);
            }
        }
        // A dying or dead actor does not strike.
        if(canAct())
        {
            setNeedsUpdate(true);
            applyFrame();
        }
        // Hit-stop (pause) freezes the animation.
        if(sprite != null && !isPaused())
            sprite.tick();
    }

    // Draws the sprite mirrored when facing left; it blinks while recovering.
    public void paint(Graphics g)
    {
        if(!isVisible() || isRemoved() || sprite == null)
            return;
        // Blinks while recovering: of recovery 7 down to 0, the actor is hidden at 7, 6, 3 and 2.
        if(recovery > 0 && (recovery & 2) != 0)
            return;
        int sx = x - map.getScrollX();
        int sy = y - map.getScrollY();
        if(direction == 3)
            sprite.drawFrame(g, sprite.getFrameIndex(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, sx, sy);
        else
            sprite.draw(g, sx, sy);
    }
}
