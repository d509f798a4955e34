package game;

import game.objects.Door;

/**
 * The story hook of doors: true when the story takes the door over. No door of this game's data
 * carries a story, so every door goes on to the transition.
 */
public class Story {
    private static Story instance;

    public static Story get() {
        if (instance == null) {
            instance = new Story();
        }
        return instance;
    }

    /**
     * Always false, so no door is ever taken over by the story.
     */
    public boolean onDoor(Door door) {
        return false;
    }
}
