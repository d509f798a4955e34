/*
 * Holds the player's numbers in plain public fields. The copy constructor and copyFrom duplicate
 * each of the sixteen fields one by one, so a captured state stays apart from later changes to the
 * source.
 */
package game.scene;

/**
 * A snapshot of the player, passed to PlayScreen.start and returned by captureState. A health of 0 means full health.
 */
public class PlayerData
{

    public short entryId;
    public short savePointId;
    public byte mode;
    public int kind;
    public int flags;
    public int maxHealth;
    public int health;
    public int power;
    public int lives;
    public int coins;
    public int score;
    public int idleLimit;
    public int checkpoint;
    public int kills;
    public int collected;
    public int stage;

    public PlayerData()
    {
    }

    /**
     * Builds a copy of other; other must not be null, since copyFrom reads its fields.
     */
    public PlayerData(PlayerData other)
    {
        copyFrom(other);
    }

    /**
     * Copies field by field, so a field added to the class must also be added here, or copies will
     * keep its default of zero.
     */
    public void copyFrom(PlayerData other)
    {
        entryId = other.entryId;
        savePointId = other.savePointId;
        mode = other.mode;
        kind = other.kind;
        flags = other.flags;
        maxHealth = other.maxHealth;
        health = other.health;
        power = other.power;
        lives = other.lives;
        coins = other.coins;
        score = other.score;
        idleLimit = other.idleLimit;
        checkpoint = other.checkpoint;
        kills = other.kills;
        collected = other.collected;
        stage = other.stage;
    }
}
