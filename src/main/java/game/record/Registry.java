package game.record;

import game.event.EventListener;
import game.event.GameEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The event values of the game (start values from /r15 EventData.std, saved in the "events"
 * record) and the listeners told of them.
 */
public class Registry {

    private static Registry instance;
    private Vector listeners = new Vector();
    // Event types and their values, at the same index
    private Vector types = new Vector();
    private Vector values = new Vector();

    public static Registry getInstance()
    {
        if(instance == null)
            instance = new Registry();
        return instance;
    }

    private Registry()
    {
    }

    public void add(EventListener listener)
    {
        // There is no duplicate check: a listener added twice is told twice per post.
        listeners.addElement(listener);
    }

    /**
     * Sets the value of an event type without telling the listeners.
     */
    public void define(int type, int value)
    {
        // indexOf matches by Integer.equals. A second define of a type replaces its value in place
        // and keeps its index.
        Integer key = new Integer(type);
        int index = types.indexOf(key);
        if(index < 0)
        {
            types.addElement(key);
            values.addElement(new Integer(value));
        } else
        {
            values.setElementAt(new Integer(value), index);
        }
    }

    public int getValue(int type)
    {
        int index = types.indexOf(new Integer(type));
        // An undefined type reads as 0, the same as one defined as 0.
        if(index < 0)
            return 0;
        return ((Integer)values.elementAt(index)).intValue();
    }

    /**
     * Tells every listener every event value.
     */

    public void apply()
    {
        // Posts in the order the types were first defined.
        for(int i = 0; i < types.size(); i++)
            post(((Integer)types.elementAt(i)).intValue(), ((Integer)values.elementAt(i)).intValue());

    }

    public void post(int type, int value)
    {
        GameEvent event = new GameEvent();
        event.type = type;
        event.value = value;
        // Every listener gets the same event object, so a change one listener makes is seen by the
        // next.
        for(int i = 0; i < listeners.size(); i++)
            ((EventListener)listeners.elementAt(i)).onEvent(event);

    }

    /**
     * Listeners go too. They must be added again after clear, or later posts reach nobody.
     */
    public void clear()
    {
        listeners.removeAllElements();
        types.removeAllElements();
        values.removeAllElements();
    }

    public void writeEvents(DataOutputStream dos) throws IOException
    {
        // The count is a short, so readEvents reads back at most 32767 types.
        dos.writeShort(types.size());
        for(int i = 0; i < types.size(); i++)
        {
            dos.writeInt(((Integer)types.elementAt(i)).intValue());
            dos.writeInt(((Integer)values.elementAt(i)).intValue());
        }

    }

    /**
     * The read order must match writeEvents. Each saved value is set and posted.
     */
    public void readEvents(DataInputStream dis) throws IOException
    {
        int count = dis.readShort();
        for(int i = 0; i < count; i++)
        {
            int type = dis.readInt();
            int value = dis.readInt();
            // define runs before post, so a listener calling getValue during the post sees the
            // saved value.
            define(type, value);
            post(type, value);
        }

    }
}
