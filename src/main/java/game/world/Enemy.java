package game.world;

import game.Particles;
import game.Popups;
import game.World;
import game.scene.Actor;
import game.scene.PlayScreen;

/**
 * An enemy: it patrols around its place, chases the player in sight, attacks at close range
 * (the kind-2 box of its attack frames strikes the player), is hurt by hits, and dies, dropping
 * its coins and giving score. Art: /r11 enemy<type>.png/.sprite with animations 0 idle, 1 walk,
 * 2 attack, 3 hurt, 4 die.
 */
public class Enemy extends Actor {
    /**
     * These are action codes. setAnimFor maps them to animations 0 to 4.
     */
    protected static final byte IDLE = 1;
    protected static final byte WALK = 2;
    protected static final byte ATTACK = 3;
    protected static final byte HURT = 4;
    protected static final byte DIE = 24;
    protected int homeX;
    protected int range;
    protected int strikeDamage;
    protected int sight = 100;
    protected int reach = 26;
    private int cooldown;

    public void setup(int type, int id, int x, int y, int hp, int damage, int range, byte facing) {
        this.id = (byte) id;
        this.setPosition(x, y);
        this.homeX = x;
        this.range = range;
        this.strikeDamage = damage;
        // Cap, max and value are all set to hp, so an enemy starts at full health.
        this.health.setCap(hp);
        this.health.setMax(hp);
        this.health.setValue(hp);
        this.direction = facing;
        // Boss overrides spriteBase(), so the same setup loads its boss<type> art.
        this.spriteName = this.spriteBase() + type;
        this.loadImages();
        this.changeAction(IDLE, facing);
    }

    protected String spriteBase() {
        return "enemy";
    }

    public void setAnimFor(byte action, byte sub) {
        int animation = 0;
        if (action == WALK) {
            animation = 1;
        } else if (action == ATTACK) {
            animation = 2;
        } else if (action == HURT) {
            animation = 3;
        } else if (action == DIE) {
            animation = 4;
        }
        this.sprite.setAnimation(animation);
    }

    protected int getStrikeDamage() {
        return this.strikeDamage;
    }

    public void update() {
        // Actor's update runs first, even for an inactive enemy.
        super.update();
        if (this.isInactive()) {
            return;
        }
        if (this.cooldown > 0) {
            --this.cooldown;
        }
        this.think(World.getInstance().player);
    }

    protected void think(PlayScreen player) {
        byte action = this.currentAction();
        if (action == DIE) {
            if (this.sprite.isAnimationDone()) {
                // Boss's override of onDeathEnd also fires the gate with its id.
                this.onDeathEnd();
            }
            return;
        }
        if (action == ATTACK || action == HURT) {
            // Either way, the enemy does nothing else this step.
            this.tryAction(IDLE);
            return;
        }
        int dx = player.getX() - this.x;
        int dy = player.getY() - this.y;
        // Sight is a box: within sight horizontally and under 48 pixels vertically.
        boolean inSight = Math.abs(dx) < this.sight && Math.abs(dy) < 48 && !player.isFinished();
        if (inSight && Math.abs(dx) <= this.reach) {
            // In the tutorial the first strikes wait for the back dodge hints (GameView state 9).
            if (this.cooldown == 0 && !player.handleTutorialFlags()) {
                // After a strike, 30 updates pass before the next one.
                this.cooldown = 30;
                // Direction 3 is left and 4 is right, matching moveBy below.
                this.changeAction(ATTACK, dx < 0 ? (byte) 3 : (byte) 4);
            }
            return;
        }
        byte dir;
        if (inSight) {
            dir = dx < 0 ? (byte) 3 : (byte) 4;
        } else {
            // Patrol: turn at the ends of the range around home.
            dir = this.direction;
            if (this.x <= this.homeX - this.range) {
                dir = 4;
            } else if (this.x >= this.homeX + this.range) {
                dir = 3;
            }
        }
        // Walk is restarted only on a change, so the walk animation is not reset every frame.
        if (action != WALK || dir != this.direction) {
            this.changeAction(WALK, dir);
        }
        // When blocked, the enemy turns around.
        if (!this.moveBy(dir == 3 ? -1 : 1, 1)) {
            this.changeAction(WALK, dir == 3 ? (byte) 4 : (byte) 3);
        }
    }

    // A hit shows its damage and sparks, and stuns unless it kills.
    public void onDamaged(int amount) {
        Popups.show(-amount, this.x, this.y - this.height, 16725116);
        Particles.spawn(this.x, this.y - this.height / 2, 4);
        // A killing hit does not switch to HURT, which leaves the death action in place.
        if (this.health.getValue() > 0) {
            this.moveTo(HURT);
        }
    }

    // The score of a beaten enemy is its health.
    protected void die() {
        super.die();
        // For example, an enemy with max health 90 gives 90 score.
        World.getInstance().player.addScore(this.health.getMax());
    }

    protected void onDeathEnd() {
        Particles.spawn(this.x, this.y - this.height / 2, 8);
        // The coins are a third of max health, rounded down. For example, 100 gives 33, and under
        // 3 gives 0, which drop() ignores.
        Loot.getInstance().drop(this.x, this.y, this.health.getMax() / 3);
        this.remove();
    }
}
