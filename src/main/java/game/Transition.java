package game;

import game.objects.Door;

/**
 * Leaving an overlay or a level: start(true) opens the view onto play again; enter(door, ..)
 * takes the player through a door, which GameView treats as its portal.
 */
public class Transition {
    private static Transition instance;

    public static Transition getInstance() {
        if (instance == null) {
            instance = new Transition();
        }
        return instance;
    }

    /**
     * true fades the view in; false fades it out and then resumes.
     */
    public void start(boolean open) {
        if (open) {
            GameView.getInstance().startFadeIn();
        } else {
            GameView.getInstance().startFadeOutToResume();
        }
    }

    // The level is saved first (GameView.enterPortal); a closed door lets nobody through.
    public void enter(Door door, boolean save) {
        // The save flag is not read; the door's portal id alone chooses the destination.
        GameView.getInstance().enterPortal(door.getPortalId());
    }
}
