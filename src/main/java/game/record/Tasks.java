package game.record;

import game.event.EventListener;
import game.event.GameEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The task progress: current is the index of the task whose briefing the task page shows
 * (Config.taskPages). Event type 1001 sets it.
 */
public class Tasks implements EventListener {

    private static Tasks instance;
    public int current;

    public static Tasks getInstance()
    {
        if(instance == null)
            instance = new Tasks();
        return instance;
    }

    private Tasks()
    {
    }

    public void reset()
    {
        // Only the field is reset; the registry's 1001 value stays as it is.
        current = 0;
    }

    public void onEvent(GameEvent event)
    {
        // Other types are ignored, and the value is taken as given.
        if(event.type == 1001)
            current = event.value;
    }

    public void writeTasks(DataOutputStream dos) throws IOException
    {
        dos.writeInt(current);
    }

    /**
     * Must read what writeTasks wrote: a single int.
     */
    public void readTasks(DataInputStream dis) throws IOException
    {
        current = dis.readInt();
    }
}
