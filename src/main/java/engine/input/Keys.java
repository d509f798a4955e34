package engine.input;

/**
 * Key bits (long masks). The values start at bit 8, so no key and no OR of keys is one of
 * GameView2's touch codes 100..106. Several names share a bit where they mean the same key.
 */
public class Keys {
    /**
     * Each base key has its own bit from 8 up, so one long mask can hold any mix of pressed keys
     * and each is tested with &.
     */
    public static final long UP = 1L << 8;
    public static final long DOWN = 1L << 9;
    public static final long LEFT = 1L << 10;
    public static final long RIGHT = 1L << 11;
    /** Game action FIRE (Enter in MicroEmulator) and key 5. */
    public static final long FIRE = 1L << 12;
    public static final long SOFT_LEFT = 1L << 13;
    public static final long SOFT_RIGHT = 1L << 14;
    public static final long NUM0 = 1L << 15;
    public static final long NUM1 = 1L << 16;
    public static final long NUM3 = 1L << 17;
    public static final long NUM7 = 1L << 18;
    public static final long NUM9 = 1L << 19;
    public static final long POUND = 1L << 20;

    /** The left soft key confirms (CONFIRM, the help's confirm key, is FIRE too), the right soft key goes back. */
    public static final long OK = SOFT_LEFT;
    /**
     * Two bits: a test with & is true when either the left soft key or FIRE is down.
     */
    public static final long CONFIRM = SOFT_LEFT | FIRE;
    public static final long BACK = SOFT_RIGHT;
    /**
     * BACK, SELECT and STAR are the same bit, so one press of the right soft key matches all
     * three.
     */
    public static final long SELECT = SOFT_RIGHT;
    /** In play the star key and the right soft key both open the bag (GameView pairs them). */
    public static final long STAR = SOFT_RIGHT;
    /** In play the down key (crouch, slide, dodge, talk) joins OK. */
    public static final long CENTER = DOWN;
    public static final long UP_LEFT = NUM1;
    public static final long UP_RIGHT = NUM3;
    public static final long HELP = NUM9;
    public static final long SKIP = NUM7;
    public static final long MENU = POUND;
}
