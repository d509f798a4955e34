package game.scene;

/**
 * The record of an item or a title: its id, name and description, and for items the effect
 * type, price, effect amount, cured status, experience cost and taught skill.
 */
public class ItemInfo
{
    public int id;
    public String name;
    public String description;
    // 3 heal, 4 revive item, 5 fill power, 7 hyper state, 11 cure status, 12 skill book
    public int effectType;
    // the id the player keeps for a revive item
    public int code;
    private int price;
    private int amount;
    private int statusId;
    private int expCost;
    private int skillId;

    /**
     * Titles use this form, so effectType, code and every number stay 0.
     */
    public ItemInfo(int id, String name, String description)
    {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public ItemInfo(int id, String name, String description, int effectType, int price, int amount,
            int statusId, int expCost, int skillId)
    {
        this(id, name, description);
        this.effectType = effectType;
        // code starts as the item's own id. A revive item gives this id to the player.
        this.code = id;
        this.price = price;
        this.amount = amount;
        this.statusId = statusId;
        this.expCost = expCost;
        this.skillId = skillId;
    }

    public int getPrice()
    {
        return price;
    }

    public int getAmount()
    {
        return amount;
    }

    public int getStatusId()
    {
        return statusId;
    }

    public int getExpCost()
    {
        return expCost;
    }

    public int getSkillId()
    {
        return skillId;
    }
}
