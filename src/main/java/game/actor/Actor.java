package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The encounter data of a world actor (shop keeper, inn, boss door): the dialogs shown before and
 * after its action, the action itself, and the item value it gives per selected index.
 */
public class Actor
{
    protected String name;
    private int nextWin;
    private int nextLose;
    private int exitDialog;
    public int actionType;
    private int actionParam;
    private int requiredItem;
    public byte itemIndices[];
    public int itemValues[];

    public Actor()
    {
    }

    /**
     * Reads UTF name, short nextWin, short nextLose, short exitDialog, byte actionType, short
     * actionParam, short requiredItem, byte n, then n pairs of byte index and int value.
     */
    public void read(DataInputStream dis) throws IOException
    {
        name = dis.readUTF();
        nextWin = dis.readShort();
        nextLose = dis.readShort();
        exitDialog = dis.readShort();
        actionType = dis.readByte();
        actionParam = dis.readShort();
        requiredItem = dis.readShort();
        // Read as a signed byte: a count above 127 is negative, and the array allocation then
        // throws.
        int n = dis.readByte();
        // Replaced on every read. itemIndices[i] pairs with itemValues[i].
        itemIndices = new byte[n];
        itemValues = new int[n];
        for(int i = 0; i < n; i++)
        {
            itemIndices[i] = dis.readByte();
            itemValues[i] = dis.readInt();
        }
    }

    public String getName()
    {
        return name;
    }

    public int getNextWin()
    {
        return nextWin;
    }

    public int getNextLose()
    {
        return nextLose;
    }

    public int getExitDialog()
    {
        return exitDialog;
    }

    public int getActionParam()
    {
        return actionParam;
    }

    public int getRequiredItem()
    {
        return requiredItem;
    }

    /**
     * Called when the selected index changes; the base encounter keeps nothing per index.
     */
    public void onSelectedIndexChanged(int index)
    {
    }

    public void refresh()
    {
    }
}
