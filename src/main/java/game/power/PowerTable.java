package game.power;

import java.util.Vector;

/**
 * The power and skill entries of the player. setValue never
 * clamps to max: entry 1001 is registered with max 3 and later set to 4.
 */
public class PowerTable
{

    private static PowerTable instance;
    private Vector entries = new Vector();
    private Vector listeners = new Vector();

    public static PowerTable get()
    {
        if(instance == null)
            instance = new PowerTable();
        return instance;
    }

    // An entry with the same id is replaced.
    public void addEntry(PowerEntry entry)
    {
        // addEntry tells no listener, unlike setValue.
        PowerEntry old = getEntry(entry.id);
        if(old != null)
            entries.removeElement(old);
        entries.addElement(entry);
    }

    public void addListener(PowerListener listener)
    {
        // A second add of the same listener is ignored, so it is told once per change.
        if(!listeners.contains(listener))
            listeners.addElement(listener);
    }

    public PowerEntry getEntry(int id)
    {
        // First match wins. addEntry and setValue keep at most one entry per id.
        for(int i = 0; i < entries.size(); i++)
        {
            PowerEntry entry = (PowerEntry)entries.elementAt(i);
            if(entry.id == id)
                return entry;
        }

        return null;
    }

    // A skill is unlocked once its entry holds a value above 0.
    public boolean isUnlocked(int id)
    {
        PowerEntry entry = getEntry(id);
        // A missing entry, or a value of 0 or below, counts as locked.
        return entry != null && entry.value > 0;
    }

    /**
     * Sets the value (an unknown id gets a new entry) and tells every listener. No clamp.
     */
    public void setValue(int id, int value)
    {
        PowerEntry entry = getEntry(id);
        if(entry == null)
        {
            entry = new PowerEntry();
            entry.id = id;
            // A new entry has max 0.
            entries.addElement(entry);
        }
        entry.value = value;
        // Listeners run in the order added. size is read each pass, so one added during the loop
        // is told in the same pass.
        for(int i = 0; i < listeners.size(); i++)
            ((PowerListener)listeners.elementAt(i)).onPowerUpdate(entry);
    }
}
