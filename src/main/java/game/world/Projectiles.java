package game.world;

/**
 * The enemies' shots. GameView loads the shot art of the level's id list (load step 65); this
 * game's list is empty and no enemy shoots, so there is nothing to prepare.
 */
public class Projectiles {
    /**
     * Nothing is loaded here because this game's shot list is empty.
     */
    public static void load() {
    }
}
