/*
 * A lazily created single instance counts down frames: show() arms it, and each paint() call while
 * frames remain spends one and draws the text centred in a bordered box sized to the current font.
 */
package game.ui;

import engine.gfx.Screen;

import javax.microedition.lcdui.Graphics;

/**
 * The short notice of a locked door, painted by the HUD for a second and a half.
 */
public class MessageBox {
    private static final String TEXT = "\u95e8\u9501\u7740";
    private static MessageBox instance;
    private int frames;

    public static MessageBox get() {
        if (instance == null) {
            instance = new MessageBox();
        }
        return instance;
    }

    public void show() {
        // Each paint call uses one frame, so calling show again restarts the full count.
        this.frames = 45;
    }

    public void paint(Graphics g) {
        if (this.frames <= 0) {
            return;
        }
        --this.frames;
        // The margins are 10 pixels each side and 5 above and below the text.
        int w = g.getFont().stringWidth(TEXT) + 20;
        int h = g.getFont().getHeight() + 10;
        int x = Screen.centerX - w / 2;
        int y = Screen.centerY - h / 2;
        g.setColor(0);
        g.fillRect(x, y, w, h);
        g.setColor(16766038);
        // drawRect covers one pixel more than its size, so w - 1 and h - 1 keep the border on the
        // filled box.
        g.drawRect(x, y, w - 1, h - 1);
        g.drawString(TEXT, Screen.centerX, y + 5, Graphics.TOP | Graphics.HCENTER);
    }
}
