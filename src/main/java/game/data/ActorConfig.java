/*
 * Holds an actor's movement, box, health and sprite-set settings, copied by the constructor from
 * one flat int row in a fixed column order. The constructor is the only logic here; every field is
 * public and read directly by callers.
 */
package game.data;

/**
 * One row of playerType.std: the movement, box, health and sprite-set values of an actor. The
 * row's ints come in the order of the fields below.
 */
public class ActorConfig {
    public int walkSpeed;
    public int walkSpeedFast;
    public int walkSpeedUpgraded;
    public int jumpSpeedX;
    public int jumpSpeedY;
    public int jumpSpeedXFast;
    public int jumpSpeedYFast;
    public int jumpSpeedXUpgraded;
    public int jumpSpeedYUpgraded;
    public int dashSpeed;
    public int pushSpeed;
    public int bounceSpeedX;
    public int bounceSpeedY;
    public int airDrag;
    public int bounceDrag;
    public int ledgeStep;
    public int bodyWidth;
    public int bodyHeight;
    public int feetWidth;
    public int feetHeight;
    public int healthCap;
    public int startHealth;
    public int powerCap;
    public int attackDamage;
    public int knockback;
    public int recoverTime;
    public int chargeFrame;
    public short spriteSet;
    public short spriteSetNormal;
    public short spriteSetFast;
    public short spriteSetUpgraded;

    /**
     * Reads exactly 31 values, at indices 0 to 30. A shorter row throws
     * ArrayIndexOutOfBoundsException, and any entries past index 30 are ignored.
     */
    public ActorConfig(int[] row) {
        // The cursor moves on once per field, so reordering these assignments changes which column
        // each field takes.
        int i = 0;
        walkSpeed = row[i++];
        walkSpeedFast = row[i++];
        walkSpeedUpgraded = row[i++];
        jumpSpeedX = row[i++];
        jumpSpeedY = row[i++];
        jumpSpeedXFast = row[i++];
        jumpSpeedYFast = row[i++];
        jumpSpeedXUpgraded = row[i++];
        jumpSpeedYUpgraded = row[i++];
        dashSpeed = row[i++];
        pushSpeed = row[i++];
        bounceSpeedX = row[i++];
        bounceSpeedY = row[i++];
        airDrag = row[i++];
        bounceDrag = row[i++];
        ledgeStep = row[i++];
        bodyWidth = row[i++];
        bodyHeight = row[i++];
        feetWidth = row[i++];
        feetHeight = row[i++];
        healthCap = row[i++];
        startHealth = row[i++];
        powerCap = row[i++];
        attackDamage = row[i++];
        knockback = row[i++];
        recoverTime = row[i++];
        chargeFrame = row[i++];
        // The sprite-set ids are narrowed to short, keeping only the low 16 bits; for example,
        // 70000 would become 4464.
        spriteSet = (short) row[i++];
        spriteSetNormal = (short) row[i++];
        spriteSetFast = (short) row[i++];
        spriteSetUpgraded = (short) row[i++];
    }
}
