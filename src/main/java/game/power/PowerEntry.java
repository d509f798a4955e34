package game.power;

// One power/skill entry: 1001 is the upgrade level, 1..14 the learned skills.
public class PowerEntry
{

    public int id;
    public int value;
    /**
     * Only stored here; PowerTable.setValue neither reads nor enforces it.
     */
    public int max;

    public PowerEntry()
    {
    }
}
