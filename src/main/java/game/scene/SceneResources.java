package game.scene;

/** The one-time set-up of the scene shared by every level, run by the main-menu loading bar. */
public class SceneResources {
    public static void loadAll() {
        // Runs once before any level: the keys first, then the shop images before its lists.
        PlayScreen.initKeys();
        // the shop, bag and title screens' panels, fonts and number fields
        game.shop.ShopMenu.getInstance().loadImages();
        game.shop.ShopMenu.getInstance().initLists();
    }
}
