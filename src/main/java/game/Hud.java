package game;

import engine.core.Input;
import engine.core.Resource;
import engine.core.ResourcePack;
import engine.core.SpriteData;
import engine.gfx.FrameStrip;
import engine.gfx.Screen;
import engine.gfx.Sprite;
import game.scene.PlayScreen;
import game.screen.MenuButton;
import game.ui.MessageBox;
import game.world.Boss;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The play HUD: health and power bars, lives, coins and score, and on touch screens the task,
 * dodge, combo and fly-kick buttons, and a timed boss's countdown. The touch areas and the area buttons are PointerZones';
 * the HUD lays them out and draws them. Art: /r7 hudicon.png (4 icons, a normal and a lit row)
 * with one .sprite per icon (animation 0 normal, 1 lit).
 */
public class Hud {
    private static final int ICON = 24;
    private static Hud instance;
    public static MenuButton taskButton;
    public Sprite comboIcon;
    public Sprite kickIcon;
    public Sprite taskIcon;
    public Sprite avoidIcon;
    // The sparks of Particles, {x, y, vx, vy, age} each.
    public Vector particleLayer = new Vector();
    private Image iconImage;

    public static Hud getInstance() {
        if (instance == null) {
            instance = new Hud();
        }
        return instance;
    }

    public void load() {
        // Loading twice does nothing. release() clears iconImage, so the next load reads /r7
        // again.
        if (this.iconImage != null) {
            return;
        }
        ResourcePack pack = new ResourcePack("/r7", false);
        Resource[] res = pack.loadAll(new String[]{"hudicon.png", "hudcombo.sprite", "hudkick.sprite", "hudtask.sprite", "hudavoid.sprite"});
        this.iconImage = res[0].toImage();
        this.comboIcon = new Sprite(this.iconImage, new SpriteData(res[1]));
        this.kickIcon = new Sprite(this.iconImage, new SpriteData(res[2]));
        this.taskIcon = new Sprite(this.iconImage, new SpriteData(res[3]));
        this.avoidIcon = new Sprite(this.iconImage, new SpriteData(res[4]));
        // The strip has 4 columns and 2 rows, normal and lit. Each button's index is its icon
        // column: combo 0, kick 1, task 2, dodge 3.
        FrameStrip strip = FrameStrip.create(this.iconImage, 4, 2);
        taskButton = new MenuButton(strip, 2);
        PointerZones.dodgeButton = new MenuButton(strip, 3);
        PointerZones.comboButton = new MenuButton(strip, 0);
        PointerZones.kickButton = new MenuButton(strip, 1);
        InputLock lock = InputLock.getInstance();
        // All four share one lock, so while any button shows its press, input pauses for all of
        // them.
        taskButton.bind(lock);
        PointerZones.dodgeButton.bind(lock);
        PointerZones.comboButton.bind(lock);
        PointerZones.kickButton.bind(lock);
    }

    public void release() {
        this.iconImage = null;
        this.comboIcon = null;
        this.kickIcon = null;
        this.taskIcon = null;
        this.avoidIcon = null;
        // The static buttons are cleared too, so nothing keeps the released image alive.
        taskButton = null;
        PointerZones.dodgeButton = null;
        PointerZones.comboButton = null;
        PointerZones.kickButton = null;
    }

    // Every icon back to normal and every touch area to its place.
    public void reset() {
        // This needs load() first, since the icons are null until then.
        this.comboIcon.setAnimation(0);
        this.kickIcon.setAnimation(0);
        this.taskIcon.setAnimation(0);
        this.avoidIcon.setAnimation(0);
        this.particleLayer.removeAllElements();
        // The area indices match paintButton: 0 task, 2 dodge, 3 combo, 4 kick.
        setArea(0, 4, 34);
        // On a 240x320 screen, combo sits at (208, 266) and kick at (208, 234), one icon plus 8
        // pixels above it.
        setArea(3, Screen.width - ICON - 8, Screen.height - ICON - 30);
        setArea(4, Screen.width - ICON - 8, Screen.height - ICON * 2 - 38);
        this.layoutAvoid();
    }

    private static void setArea(int index, int x, int y) {
        int[] area = PointerZones.areas[index];
        area[0] = x;
        area[1] = y;
        area[2] = ICON;
        area[3] = ICON;
    }

    // The dodge area sits bottom left, except on boss levels, where GameView places it under the
    // boss bar and draws its button one icon lower than the HUD does, so the area covers both.
    public void layoutAvoid() {
        if (!World.getInstance().isBossLevel()) {
            setArea(2, 8, Screen.height - ICON - 30);
        } else {
            // Only the size is set here; the position comes from GameView. The area is two icons
            // high.
            PointerZones.areas[2][2] = ICON;
            PointerZones.areas[2][3] = ICON * 2;
        }
    }

    public void update() {
        this.comboIcon.tick();
        this.kickIcon.tick();
        this.taskIcon.tick();
        this.avoidIcon.tick();
    }

    public void paint(Graphics g) {
        PlayScreen player = World.getInstance().player;
        this.paintBar(g, 4, 4, player.health.getValue(), player.health.getMax(), new int[]{10518847, 14828616, 16747146, 10518847});
        this.paintBar(g, 4, 12, player.power.getValue(), player.power.getMax(), new int[]{677462, 2262405, 4042175, 677462});
        g.setColor(16777215);
        g.drawString("x" + player.lives.getValue(), 90, 2, Graphics.TOP | Graphics.LEFT);
        g.setColor(16766038);
        g.drawString("\u91d1" + player.coins.getValue(), 4, 18, Graphics.TOP | Graphics.LEFT);
        g.setColor(16777215);
        g.drawString("" + player.score.getValue(), 60, 18, Graphics.TOP | Graphics.LEFT);
        this.paintCountdown(g);
        if (Screen.touch) {
            this.paintButton(g, taskButton, 0);
            this.paintButton(g, PointerZones.dodgeButton, 2);
            this.paintButton(g, PointerZones.comboButton, 3);
            this.paintButton(g, PointerZones.kickButton, 4);
        }
        // The message box is drawn last, on top of the HUD.
        MessageBox.get().paint(g);
    }

    // The time left to beat a timed boss, as minutes and seconds at the top centre.
    private void paintCountdown(Graphics g) {
        Boss boss = World.getInstance().boss;
        if (boss == null || boss.timeLeft <= 0 || !boss.isAlive()) {
            return;
        }
        // timeLeft counts frames. For example, 900 frames at 50 ms gives 45 seconds.
        int seconds = boss.timeLeft * Input.frameMillis / 1000;
        // Seconds are zero padded, so 65 seconds shows as "1:05".
        String text = seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
        g.setColor(seconds < 30 ? 16725116 : 16777215);
        g.drawString(text, Screen.centerX, 2, Graphics.TOP | Graphics.HCENTER);
    }

    private void paintButton(Graphics g, MenuButton button, int index) {
        int[] area = PointerZones.areas[index];
        button.draw(g, area[0], area[1], Graphics.TOP | Graphics.LEFT);
    }

    // A bar 80 pixels wide at full value, drawn in its frame.
    private void paintBar(Graphics g, int x, int y, int value, int max, int[] colors) {
        g.setColor(0);
        // The 82x6 black frame leaves a one-pixel border around the 80x4 fill.
        g.fillRect(x, y, 82, 6);
        if (max > 0) {
            // For example, 30 of a max of 120 fills 20 pixels. With max 0 only the empty frame is
            // drawn, which avoids a division by zero.
            this.fillBar(g, x + 1, y + 1, value * 80 / max, colors);
        }
    }

    // Four rows of one pixel, one colour each, w pixels long.
    public void fillBar(Graphics g, int x, int y, int w, int[] colors) {
        for (int i = 0; i < 4; ++i) {
            g.setColor(colors[i]);
            g.fillRect(x, y + i, w, 1);
        }
    }

    public void paintComboHint(Graphics g, boolean lit) {
        this.paintHint(g, this.comboIcon, 3, lit);
    }

    public void paintKickHint(Graphics g, boolean lit) {
        this.paintHint(g, this.kickIcon, 4, lit);
    }

    public void paintTaskHint(Graphics g, boolean lit) {
        this.paintHint(g, this.taskIcon, 0, lit);
    }

    public void paintAvoidHint(Graphics g, boolean lit) {
        this.paintHint(g, this.avoidIcon, 2, lit);
    }

    // The icon over its touch area, lit (animation 1) or not.
    private void paintHint(Graphics g, Sprite icon, int index, boolean lit) {
        int[] area = PointerZones.areas[index];
        // When lit, the icon keeps whatever animation was set elsewhere. Only the unlit case
        // forces animation 0.
        if (!lit) {
            icon.setAnimation(0);
        }
        icon.draw(g, area[0], area[1]);
        // Each paint also advances the icon, on top of the tick in update().
        icon.tick();
    }
}
