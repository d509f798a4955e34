package game.scene;

import game.World;
import game.power.PowerTable;
import game.shop.ItemCell;
import game.shop.ItemGrid;
import game.shop.MenuScreen;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An item of propType.std and what using it does to the player.
 */
public class ItemData
{
    public ItemInfo info;

    public ItemData(ItemInfo info)
    {
        this.info = info;
    }

    /**
     * One row: short id, UTF name, UTF description, byte effectType, int price, int amount, short
     * statusId, int expCost, short skillId.
     */
    public static ItemData read(DataInputStream in) throws IOException
    {
        // The fields are read in file order. The id is a signed short.
        int id = in.readShort();
        String name = in.readUTF();
        String description = in.readUTF();
        int effectType = in.readByte();
        int price = in.readInt();
        int amount = in.readInt();
        int statusId = in.readShort();
        int expCost = in.readInt();
        int skillId = in.readShort();
        // The constructor sets code to the item's own id.
        return new ItemData(new ItemInfo(id, name, description, effectType, price, amount, statusId,
                expCost, skillId));
    }

    /**
     * Applies the effect to the player. The shop has checked beforehand that it can be used.
     */
    public void use()
    {
        PlayScreen player = World.getInstance().player;
        // Effect types not listed here do nothing.
        switch(info.effectType)
        {
        case 3:
            player.health.add(info.getAmount());
            break;

        case 4:
            // kept until the player falls to 0 health, then it heals getHealAmount
            player.addPendingId(info.code);
            player.setSelectedId(info.code);
            break;

        case 5:
            player.power.add(info.getAmount());
            break;

        case 7:
            PowerTable.get().setValue(1001, 4);
            break;

        case 11:
            // The status id is narrowed to a byte and indexes StatusBar's 32 flags.
            player.statuses.remove((byte)info.getStatusId());
            break;

        case 12:
            // a skill book is bought: its price and experience are paid and the skill unlocked
            player.spendCoins(info.getPrice());
            player.score.subtract(info.getExpCost());
            PowerTable.get().setValue(info.getSkillId(), 1);
            break;
        }
    }

    /**
     * Puts n more into the bag: onto the bag cell that holds this item, or into the first empty
     * (or used up) one.
     */
    public void add(int n)
    {
        ItemGrid bag = MenuScreen.getInstance().bagGrid;
        // An existing stack of the same id is filled before any empty cell.
        ItemCell cell = bag.cells.findItem(info.id);
        for(int i = 0; cell == null && i < bag.cells.size(); i++)
            if(!bag.cells.get(i).isValid())
                cell = bag.cells.get(i);
        // With no stack and no free cell, nothing is added.
        if(cell == null)
            return;
        // A used-up cell is relabelled with this id, and its count continues from getCount().
        cell.setId(info.id);
        cell.setValue(cell.getCount() + n);
    }

    public int getHealAmount()
    {
        return info.getAmount();
    }
}
