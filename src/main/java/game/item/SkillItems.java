package game.item;

/**
 * Item ids of the skill books. Book n teaches skill n (the item's skill id is n). propType.std
 * holds books 1-5 (31-35), those the skill shop sells; ShopMenu.hasLearned names the others too.
 */
public class SkillItems
{
    /**
     * Each id is 30 plus its book number: book 1 is 31, book 14 is 44.
     */
    public static final int SKILL_BOOK_1 = 31;
    public static final int SKILL_BOOK_2 = 32;
    public static final int SKILL_BOOK_3 = 33;
    public static final int SKILL_BOOK_4 = 34;
    public static final int SKILL_BOOK_5 = 35;
    public static final int SKILL_BOOK_6 = 36;
    public static final int SKILL_BOOK_7 = 37;
    public static final int SKILL_BOOK_8 = 38;
    public static final int SKILL_BOOK_9 = 39;
    public static final int SKILL_BOOK_10 = 40;
    public static final int SKILL_BOOK_11 = 41;
    public static final int SKILL_BOOK_14 = 44;
}
