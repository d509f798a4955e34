package game.world;

import engine.core.Input;
import game.GameView;
import game.Stage;
import game.World;
import game.logic.Counter;
import game.scene.PlayScreen;

/**
 * The level's boss (TimedBoss too): an enemy with a shield and armor that take hits before its
 * health, bars that flash when it is hit, and for a timed boss a countdown that ends the
 * player's life when it runs out. It waits until start(); its death opens the gate with its id.
 * Art: /r11 boss<kind>.png/.sprite, animations as the enemy's.
 */
public class Boss extends Enemy {
    // The health counter, under the name the boss bar reads.
    public Counter hp = this.health;
    public int armor;
    public int armorMax;
    public int shield;
    public int shieldMax;
    // Frames left of the countdown; 0 without one.
    public int timeLeft;
    private boolean started;
    private int flashTimer;

    public void setup(int kind, int id, int x, int y, int hp, int damage, int range, byte facing) {
        super.setup(kind, id, x, y, hp, damage, range, facing);
        this.width = 32;
        this.height = 56;
        this.sight = 200;
        this.reach = 34;
    }

    protected String spriteBase() {
        return "boss";
    }

    // The time limit is in seconds.
    public void setShields(int armor, int shield, int timeLimit) {
        this.armor = armor;
        this.armorMax = armor;
        this.shield = shield;
        this.shieldMax = shield;
        // Seconds are turned into frames with integer division. For example, 60 s at 50 ms a frame
        // gives 1200.
        this.timeLeft = timeLimit * 1000 / Input.frameMillis;
    }

    public void start() {
        this.started = true;
    }

    public boolean isAlive() {
        return this.canAct();
    }

    public boolean isFlashing() {
        return this.flashTimer > 0;
    }

    // The shield takes the hit first, then the armor, then the health.
    public void damage(int amount) {
        // The flash starts even when the shield or armor absorbs the whole hit.
        this.flashTimer = 6;
        int rest = amount;
        // Only one layer is hit each time. For example, shield 5, armor 10 and a hit of 8 leave
        // the shield at 0 and pass 3 to health, with the armor untouched.
        if (this.shield > 0) {
            int taken = Math.min(this.shield, rest);
            this.shield -= taken;
            rest -= taken;
        } else if (this.armor > 0) {
            int taken = Math.min(this.armor, rest);
            this.armor -= taken;
            rest -= taken;
        }
        super.damage(rest);
    }

    public void onDamaged(int amount) {
        // An amount of 0 (fully absorbed) skips the enemy's popup and stun.
        if (amount > 0) {
            super.onDamaged(amount);
        }
    }

    public void update() {
        // The flash runs out even before start().
        if (this.flashTimer > 0) {
            --this.flashTimer;
        }
        if (!this.started) {
            return;
        }
        super.update();
        this.countDown(World.getInstance().player);
    }

    private void countDown(PlayScreen player) {
        // A timeLeft of 0 means no countdown. Frames are counted only in play state 1.
        if (this.timeLeft <= 0 || !this.isAlive() || GameView.getInstance().getPlayState() != 1) {
            return;
        }
        --this.timeLeft;
        if (this.timeLeft == 0) {
            // The damage equals the player's current health, so it empties it.
            player.damage(player.health.getValue());
        }
    }

    protected void onDeathEnd() {
        super.onDeathEnd();
        Stage.get().fire(this.id);
    }
}
