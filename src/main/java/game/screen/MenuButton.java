package game.screen;

import engine.gfx.FrameStrip;

import game.GameView2;
import game.InputLock;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A soft button drawn from one frame of a strip (or from a whole image). trigger shows the press
 * for a few frames with input locked, then hands its command id to GameView2.runCommand.
 */
public class MenuButton {

    // Frames the press is shown before the command runs.
    private static final int PRESS_FRAMES = 3;

    private FrameStrip strip;
    private Image image;
    private int frame;
    private InputLock lock;
    private int pressTimer;
    private int command;

    public MenuButton(FrameStrip strip, int frame) {
        this.strip = strip;
        this.frame = frame;
    }

    public MenuButton(Image image) {
        this.image = image;
    }

    public void bind(InputLock lock) {
        this.lock = lock;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    /**
     * Starts the press. The command runs when the press has been drawn for PRESS_FRAMES frames.
     */
    public void trigger(int command) {
        this.command = command;
        // The pressed image is drawn PRESS_FRAMES times, and the command runs during the last of
        // those draws.
        pressTimer = PRESS_FRAMES;
        if (lock != null) {
            lock.locked = true;
        }
        // Only the latest triggered button is pending. An earlier button still counting down
        // releases its lock but does not run its command.
        GameView2.getInstance().pendingEvent = this;
    }

    /**
     * Draws the button (pressed buttons sit 2 pixels lower) and advances the press.
     */
    public void draw(Graphics graphics, int x, int y, int anchor) {
        int dy = pressTimer > 0 ? 2 : 0;
        if (strip != null) {
            int columns = strip.getColumns();
            // Frames run row by row. With 4 columns, frame 6 is column 2 of row 1.
            strip.drawFrame(graphics, frame % columns, frame / columns, x, y + dy, anchor);
        } else if (image != null) {
            graphics.drawImage(image, x, y + dy, anchor);
        }
        // The countdown advances only here. A button that is no longer drawn never releases, and
        // its lock stays set.
        if (pressTimer > 0) {
            --pressTimer;
            if (pressTimer == 0) {
                release();
            }
        }
    }

    private void release() {
        if (lock != null) {
            // The lock is freed even when the command is dropped.
            lock.locked = false;
        }
        GameView2 canvas = GameView2.getInstance();
        // A press dropped by onPause does not run its command.
        if (canvas.pendingEvent == this) {
            canvas.pendingEvent = null;
            canvas.runCommand(command);
        }
    }
}
