package game.scene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The titles (TitleData.std): ids from 1, which ones the player has obtained and the one
 * equipped.
 */
public class ItemCatalog
{
    private static ItemCatalog instance;
    private ItemInfo titles[] = new ItemInfo[0];
    private boolean obtained[] = new boolean[0];
    private int equipped;

    public static ItemCatalog getInstance()
    {
        if(instance == null)
            instance = new ItemCatalog();
        return instance;
    }

    private ItemCatalog()
    {
    }

    /**
     * short n, then per title: UTF name, UTF description, boolean obtained at the start.
     */
    public void readStateFrom(DataInputStream in) throws IOException
    {
        // The count is a signed short, and the fields must be read in exactly this order.
        int n = in.readShort();
        titles = new ItemInfo[n];
        obtained = new boolean[n];
        for(int i = 0; i < n; i++)
        {
            // Ids start at 1, so title i is stored at index i - 1.
            titles[i] = new ItemInfo(i + 1, in.readUTF(), in.readUTF());
            obtained[i] = in.readBoolean();
        }
    }

    public int getCount()
    {
        return titles.length;
    }

    /**
     * The title when the player has obtained it, else null.
     */
    public ItemInfo find(int id)
    {
        // id must be 1..getCount(). 0 or a larger id throws ArrayIndexOutOfBoundsException.
        if(obtained[id - 1])
            return titles[id - 1];
        return null;
    }

    public ItemInfo getInfo(int id)
    {
        return titles[id - 1];
    }

    public void equip(int id)
    {
        // The id is stored as given, without checking it against obtained.
        equipped = id;
    }

    /**
     * The "title" record: int equipped, short n, n obtained flags.
     */
    public void writeTitles(DataOutputStream out) throws IOException
    {
        out.writeInt(equipped);
        out.writeShort(obtained.length);
        for(int i = 0; i < obtained.length; i++)
            out.writeBoolean(obtained[i]);
    }

    public void readTitles(DataInputStream in) throws IOException
    {
        equipped = in.readInt();
        int n = in.readShort();
        // Only the first getCount() flags are stored, so readStateFrom must run first. Titles
        // beyond the saved count keep their starting flag.
        for(int i = 0; i < n && i < obtained.length; i++)
            obtained[i] = in.readBoolean();
    }
}
