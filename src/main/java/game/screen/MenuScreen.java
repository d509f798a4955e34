/*
 * Runs a startup splash and, in a second mode, exit and link dialogs, as a small state machine
 * driven by update and paint. The boolean constructor shows the logo for 1.5 s (state 1). In the
 * full version it then asks a yes/no question (state 2) whose answer sets accessGranted and may
 * start music. Next it plays a timed three-slot logo animation from the steps table (state 3) and
 * ends in state 4, which isFinished reports. The Rect constructor starts at the exit confirmation
 * (state 5); states 6 and 7 show further dialogs whose soft keys go back, open the game site or
 * release assets through GameView2. One timer in hasWaited is shared by the loading and animation
 * states, and images are loaded in stages and dropped when the animation ends.
 */
package game.screen;

import game.GameView2;
import game.App;
import engine.input.Keys;
import engine.core.Rect;
import engine.gfx.Draw;
import engine.core.Platform;
import engine.core.Resource;
import engine.core.ResourcePack;
import engine.gfx.Screen;
import game.Settings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MenuScreen {
   /**
    * Vertical pixel offsets added to a slot's top y; the rows feed them in the order 16, 14, 5, 1,
    * -3, -2 and finally 2, so a frame moves up, overshoots and settles 2 px below the slot's top.
    */
   private short[] offsets = {16, 14, 5, 1, -3, -2, 2};
   /**
    * Codes used in place of an offset when a slot shows frame 5: 18 draws logo51Image, 15 draws
    * logoFrames[5], -2 draws logo52Image and 0 draws nothing, while a frame of -1 leaves the slot
    * empty. The steps table below reads defaultVolume, which as a static field is already 40 when
    * this instance initializer runs, so 32 of its 34 rows last 40 ms, the first 500 and the last
    * 1000, at least 2780 ms in total.
    */
   private short[] kinds = {18, 15, -2, 0};
   // Each row: three (frame, y offset or kind) pairs followed by the step duration in ms.
   // Frame 5 picks its image by the kind instead of using an offset.
   private short[][] steps = {{2, offsets[6], 0, offsets[6], 1, offsets[6], 500}, {2, offsets[2], 0, offsets[2], 1, offsets[2], defaultVolume},
         {2, offsets[1], 0, offsets[1], 1, offsets[1], defaultVolume}, {2, offsets[0], 0, offsets[0], 1, offsets[0], defaultVolume, 2},
         {-1, kinds[0], -1, kinds[0], -1, kinds[0], defaultVolume}, {-1, kinds[0], 5, kinds[0], -1, kinds[0], defaultVolume},
         {-1, kinds[0], 5, kinds[1], -1, kinds[0], defaultVolume}, {-1, kinds[0], 5, kinds[2], -1, kinds[0], defaultVolume},
         {-1, kinds[0], 5, kinds[3], -1, kinds[0], defaultVolume}, {-1, kinds[0], 5, kinds[0], -1, kinds[0], defaultVolume},
         {-1, kinds[0], 5, kinds[1], 5, kinds[0], defaultVolume, 1}, {-1, kinds[0], 5, kinds[2], 5, kinds[1], defaultVolume},
         {5, kinds[0], 5, kinds[3], 5, kinds[2], defaultVolume}, {5, kinds[1], 5, kinds[0], 5, kinds[3], defaultVolume},
         {5, kinds[2], 5, kinds[1], 5, kinds[0], defaultVolume}, {5, kinds[3], 5, kinds[2], 5, kinds[1], defaultVolume},
         {5, kinds[0], 5, kinds[3], 5, kinds[2], defaultVolume}, {5, kinds[1], 5, kinds[0], 5, kinds[3], defaultVolume},
         {5, kinds[2], 2, offsets[0], 5, kinds[0], defaultVolume}, {5, kinds[3], 2, offsets[1], 5, kinds[1], defaultVolume},
         {5, kinds[0], 2, offsets[2], 5, kinds[2], defaultVolume}, {5, kinds[1], 2, offsets[3], 5, kinds[3], defaultVolume},
         {5, kinds[2], 2, offsets[4], 5, kinds[0], defaultVolume}, {5, kinds[3], 2, offsets[5], 5, kinds[1], defaultVolume},
         {3, offsets[0], 2, offsets[6], 5, kinds[2], defaultVolume}, {3, offsets[1], 2, offsets[6], 5, kinds[3], defaultVolume},
         {3, offsets[2], 2, offsets[6], 5, kinds[0], defaultVolume}, {3, offsets[3], 2, offsets[6], 5, kinds[1], defaultVolume},
         {3, offsets[4], 2, offsets[6], 5, kinds[2], defaultVolume}, {3, offsets[5], 2, offsets[6], 5, kinds[3], defaultVolume},
         {3, offsets[6], 2, offsets[6], 4, offsets[0], defaultVolume}, {3, offsets[6], 2, offsets[6], 4, offsets[1], defaultVolume},
         {3, offsets[6], 2, offsets[6], 4, offsets[2], defaultVolume}, {3, offsets[6], 2, offsets[6], 4, offsets[6], 1000}};
   /**
    * Set true only when the left soft key answers the confirmation in state 2; otherwise it keeps
    * its false default.
    */
   public boolean accessGranted = false;
   /**
    * Decides whether the yes/no button images are loaded and whether the confirmation state comes
    * before the animation.
    */
   private boolean fullVersion;
   private byte state;
   private Image logoImage;
   private Image yesImage;
   private Image noImage;
   private Image yesNoImage;
   private Image lineImage;
   private Image logo51Image;
   private Image logo52Image;
   private Image backgroundImage;
   private Image[] logoFrames;
   private Player music;
   /**
    * Settings.volume as it was before applyVolume replaced it, written back by restoreVolume when
    * the animation ends.
    */
   private int savedVolume;
   private static short defaultVolume = 40;
   /**
    * State of the single timer behind hasWaited; loading and animation share it, which works
    * because a timer that fires clears itself before the next state starts one.
    */
   private boolean timerRunning = false;
   private long startTime;
   private int duration;
   /**
    * Index of the current steps row; it only grows, and reaching steps.length ends the animation.
    */
   private int step = 0;
   private Rect bounds;
   /**
    * Guard flags so each loader reads its resources at most once per instance.
    */
   private boolean baseLoaded;
   private boolean extrasLoaded;
   private static final String[] visitPrompts = {"你确定要访问", "游戏频道", "并退出游戏吗？"};
   private static final String[] exitPrompts = {"确认退出"};
   private static final String[] menuItems = {"更多精彩游戏", "尽在游戏频道", "wap.mobilegames.example"};
   /**
    * Area the dialog text is centred in; only set through setArea, so it stays null for instances
    * made with the boolean constructor.
    */
   public Rect screenArea;
   private Image footerImage;

   /**
    * Loads the logo (plus button images when full), places the animation box and starts in the
    * loading state; the heavier animation images wait until the loading delay is over.
    */
   public MenuScreen(boolean fullVersion) {
      this.fullVersion = fullVersion;
      this.loadBaseImages();
      this.layoutBounds();
      this.setState((byte)1);
   }

   // Places the logo box for the known screen types, otherwise centers it.
   private void layoutBounds() {
      // The box is always 156 x 112; for the listed models its top-left is a per-model offset plus
      // centerX or centerY minus a per-model constant, e.g. model 8 with centerX 120 gives x = 26
      // + 120 - 104 = 42.
      int squareX = 26;
      int squareY = 36;
      int smallX = 9;
      int smallY = 58;
      int portraitX = 42;
      int portraitY = 95;
      int landscapeX = 82;
      int landscapeY = 58;
      int boxWidth = 156;
      int boxHeight = 112;
      int x;
      int y;
      switch(Screen.model) {
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
         x = smallX + Screen.centerX - 88;
         y = smallY + Screen.centerY - 110;
         break;
      case 8:
         x = squareX + Screen.centerX - 104;
         y = squareY + Screen.centerY - 104;
         break;
      case 10:
      case 11:
      case 13:
         x = portraitX + Screen.centerX - 120;
         y = portraitY + Screen.centerY - 160;
         break;
      case 12:
         x = landscapeX + Screen.centerX - 160;
         y = landscapeY + Screen.centerY - 120;
         break;
      default:
         // Shift binds looser than subtraction, so this is (width - 156) / 2; a 240 px wide screen
         // gives x = 42.
         x = Screen.width - boxWidth >> 1;
         y = Screen.height - boxHeight >> 1;
      }

      this.bounds = new Rect(x, y, boxWidth, boxHeight);
   }

   private void loadBaseImages() {
      if (!this.baseLoaded) {
         // In the non-full version only the logo is loaded, so the yes, no, prompt and line images
         // stay null; paintButtons runs only in state 2, which is only reached when fullVersion is
         // set.
         ResourcePack loader = new ResourcePack("/r0", false);
         Resource[] resources;
         if (this.fullVersion) {
            resources = loader.loadAll(new String[]{"gameLogo.png", "yes.png", "no.png", "yesorno.png", "line.png"});
            this.logoImage = resources[0].toImage();
            this.yesImage = resources[1].toImage();
            this.noImage = resources[2].toImage();
            this.yesNoImage = resources[3].toImage();
            this.lineImage = resources[4].toImage();
         } else {
            resources = loader.loadAll(new String[]{"gameLogo.png"});
            this.logoImage = resources[0].toImage();
         }

         this.baseLoaded = true;
      }
   }

   private void loadLogoFrames() {
      if (!this.extrasLoaded) {
         ResourcePack loader = new ResourcePack("/r0", false);
         // Reads logo0.png to logo5.png so that logoFrames[k] is frame number k as used in steps,
         // then the background and the two extra logo images.
         String[] names = new String[6];
         this.logoFrames = new Image[6];

         int i;
         for(i = 0; i < names.length; ++i) {
            names[i] = "logo" + i + ".png";
         }

         Resource[] resources = loader.loadAll(names);

         for(i = 0; i < resources.length; ++i) {
            this.logoFrames[i] = resources[i].toImage();
         }

         resources = loader.loadAll(new String[]{"bg.png", "logo51.png", "logo52.png"});
         this.backgroundImage = resources[0].toImage();
         this.logo51Image = resources[1].toImage();
         this.logo52Image = resources[2].toImage();
         // Lowers the shared volume setting here, once per instance thanks to extrasLoaded, so
         // savedVolume holds the earlier value for restoreVolume.
         this.applyVolume();
         this.extrasLoaded = true;
      }
   }

   private void releaseImages() {
      // Drops the splash images and closes any player once the animation is over; the yes, no,
      // prompt and line images are kept.
      this.logoImage = null;
      this.backgroundImage = null;
      this.logoFrames = null;
      this.logo51Image = null;
      this.logo52Image = null;
      if (this.music != null) {
         this.music.close();
         this.music = null;
      }

   }

   private void startMusic() {
      try {
         ResourcePack loader = new ResourcePack("/r0", false);
         // Any exception is printed and swallowed, so music may stay null and playMusic then does
         // nothing. realize and prefetch move the player through its MMAPI states before start,
         // and level 60 on the 0-100 VolumeControl scale is set only if the player offers that
         // control.
         this.music = loader.load("sound.mid").createPlayer();
         this.music.realize();
         this.music.prefetch();
         VolumeControl control = (VolumeControl)((Controllable)this.music).getControl("VolumeControl");
         if (control != null) {
            control.setLevel(60);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void playMusic() {
      try {
         if (this.music != null) {
            this.music.start();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void applyVolume() {
      this.savedVolume = Settings.volume;
      Settings.volume = defaultVolume;
   }

   private void restoreVolume() {
      Settings.volume = this.savedVolume;
   }

   // Starts a timer on the first call and reports true once the given time has passed.
   private boolean hasWaited(int millis) {
      // The millis argument is read only when the timer starts; later calls compare against the
      // stored duration, and the first call always returns false, so a wait lasts at least one
      // extra call.
      if (!this.timerRunning) {
         this.startTime = System.currentTimeMillis();
         this.duration = millis;
         this.timerRunning = true;
      } else if (System.currentTimeMillis() - this.startTime >= this.duration) {
         // Clearing the flag lets the next caller start a fresh timer with its own duration.
         this.timerRunning = false;
         return true;
      }

      return false;
   }

   private void drawLogo(Graphics graphics) {
      graphics.drawImage(this.logoImage, Screen.centerX, Screen.centerY, Graphics.VCENTER | Graphics.HCENTER);
   }

   /**
    * Only stores the new state with no entry work, so callers load what a state needs before
    * switching, as loadLogoFrames precedes state 3.
    */
   public void setState(byte state) {
      this.state = state;
      switch(this.state) {
      default:
      }
   }

   /**
    * State 1's timing is driven from paint rather than here, and state 4 has no work in either
    * method.
    */
   public void update() {
      switch(this.state) {
      case 2:
         this.checkAccess();
         break;
      case 3:
         this.updateAnimation();
         break;
      case 5:
         this.updateExit();
         break;
      case 6:
         this.updateMoreMenus();
         break;
      case 7:
         this.updateGameChannel();
      case 4:
      }

   }

   public void paint(Graphics graphics) {
      switch(this.state) {
      case 1:
         this.paintLoading(graphics);
         this.updateLoading();
         break;
      case 2:
         this.paintConfirm(graphics);
         break;
      case 3:
         this.paintAnimation(graphics);
         break;
      case 5:
         this.paintExitConfirm(graphics);
         break;
      case 6:
         this.paintExitDialog(graphics);
         break;
      case 7:
         this.paintMoreMenu(graphics);
      case 4:
      }

   }

   private void updateLoading() {
      // After 1.5 s the full version asks for confirmation first; otherwise the animation images
      // load here and the animation starts directly.
      if (this.hasWaited(1500)) {
         if (this.fullVersion) {
            this.setState((byte)2);
         } else {
            this.loadLogoFrames();
            this.setState((byte)3);
         }
      }

   }

   private void paintLoading(Graphics graphics) {
      Draw.clear(graphics);
      this.drawLogo(graphics);
   }

   private void checkAccess() {
      // Each key is checked in both Settings.store and GameView2, and the left soft key wins when
      // both are held. Either answer loads the animation images and moves to state 3, but only the
      // left one grants access and starts the music.
      if (!Settings.store.isPressed(Keys.SOFT_LEFT) && !GameView2.getInstance().isKeyPressed(Keys.SOFT_LEFT)) {
         if (Settings.store.isPressed(Keys.SOFT_RIGHT) || GameView2.getInstance().isKeyPressed(Keys.SOFT_RIGHT)) {
            this.accessGranted = false;
            this.loadLogoFrames();
            this.setState((byte)3);
         }
      } else {
         this.accessGranted = true;
         this.loadLogoFrames();
         this.startMusic();
         this.playMusic();
         this.setState((byte)3);
      }

   }

   private void paintConfirm(Graphics graphics) {
      Draw.clear(graphics);
      this.drawLogo(graphics);
      this.paintButtons(graphics);
   }

   private void paintButtons(Graphics graphics) {
      int marginX = 2;
      int marginY = 2;
      int lineGap = 4;
      int promptGap = 4;
      int leftX = marginX;
      int rightX = Screen.width - marginX;
      int buttonY = Screen.height - marginY;
      // Layout runs bottom up: buttons 2 px above the bottom, the line strip's bottom 4 px above
      // the no button's top, and the prompt's bottom 4 px above the strip's top.
      int lineY = buttonY - this.noImage.getHeight() - lineGap;
      int promptY = lineY - this.lineImage.getHeight() - promptGap;
      if (Screen.softKeysSwapped) {
         // Yes and no swap corners in landscape, matching drawButtons.
         graphics.drawImage(this.yesImage, rightX, buttonY, Graphics.BOTTOM | Graphics.RIGHT);
         graphics.drawImage(this.noImage, leftX, buttonY, Graphics.BOTTOM | Graphics.LEFT);
      } else {
         graphics.drawImage(this.yesImage, leftX, buttonY, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawImage(this.noImage, rightX, buttonY, Graphics.BOTTOM | Graphics.RIGHT);
      }

      // Tiles start at x 0 and continue while a tile's left edge is on screen, so the last may
      // overhang; a 50 px tile on a 240 px screen draws five tiles covering 250 px.
      for(int i = 0; i * this.lineImage.getWidth() < Screen.width; ++i) {
         graphics.drawImage(this.lineImage, i * this.lineImage.getWidth(), lineY, Graphics.BOTTOM | Graphics.LEFT);
      }

      graphics.drawImage(this.yesNoImage, Screen.centerX, promptY, Graphics.BOTTOM | Graphics.HCENTER);
   }

   private void updateAnimation() {
      if (this.hasWaited(this.steps[this.step][6])) {
         ++this.step;
      }

      // Checked right after the increment so state 4 is set before paint could index steps past
      // its end; volume restore and image release follow that switch.
      if (this.step >= this.steps.length) {
         this.setState((byte)4);
         this.restoreVolume();
         this.releaseImages();
      }

   }

   private void paintAnimation(Graphics graphics) {
      Draw.clear(graphics);
      graphics.drawImage(this.backgroundImage, Screen.centerX, Screen.centerY, Graphics.VCENTER | Graphics.HCENTER);
      this.paintLogoSequence(graphics);
   }

   private void paintLogoSequence(Graphics graphics) {
      int y = this.bounds.getY();
      int anchor = Graphics.VCENTER | Graphics.HCENTER;

      for(int i = 0; i < 3; ++i) {
         // The box is split into three equal columns with each slot centred in one: for width 156
         // the centres sit 26, 78 and 130 px right of the box's left edge.
         int x = this.bounds.getX() + this.bounds.getWidth() / 6 + i * (this.bounds.getWidth() / 3);
         if (this.steps[this.step][i * 2] != -1) {
            // For frame 5 the second entry is a kind, and the image is drawn at the box top with
            // no vertical shift; kinds[3] matches no branch and leaves the slot empty.
            if (this.steps[this.step][i * 2] == 5) {
               int[] shifts = new int[]{0, 0, 0};
               if (this.steps[this.step][i * 2 + 1] == this.kinds[0]) {
                  graphics.drawImage(this.logo51Image, x + shifts[i], y, anchor);
               } else if (this.steps[this.step][i * 2 + 1] == this.kinds[1]) {
                  graphics.drawImage(this.logoFrames[this.steps[this.step][i * 2]], x, y, anchor);
               } else if (this.steps[this.step][i * 2 + 1] == this.kinds[2]) {
                  graphics.drawImage(this.logo52Image, x + shifts[i], y, anchor);
               }
            } else {
               // Other frames index logoFrames directly and move down by the row's offset, e.g.
               // offset 16 draws the frame 16 px below the box top.
               graphics.drawImage(this.logoFrames[this.steps[this.step][i * 2]], x, this.steps[this.step][i * 2 + 1] + y, anchor);
            }
         }
      }

   }

   public boolean isFinished() {
      return this.state == 4;
   }

   private void openGameSite() {
      String url = "http://games.example/gamecms/go/jpgd";
      if (url != null) {
         // Hands the link to the platform layer together with the running MIDlet.
         Platform.instance().openUrl(App.getMidlet(), url);
      }

   }

   public static void drawMenuList(Graphics graphics, String[] lines, Rect area, int lineHeight, int spacing) {
      // Lines are stacked lineHeight + spacing apart and the block is centred using only the
      // area's height, starting from zero: three 16 px lines with spacing 2 make a 52 px block, so
      // a 200 px tall area starts them at 74. Each line is centred on the area's centre x.
      int count = lines.length;
      int step = lineHeight + spacing;
      int startY = area.height - (step * count - spacing) >> 1;
      int x = area.centerX();
      int y = startY;

      for(int i = 0; i < count; ++i) {
         Draw.drawText(graphics, lines[i], x, y, Graphics.TOP | Graphics.HCENTER);
         y += step;
      }

   }

   private void drawMenu(Graphics graphics, String[] lines) {
      int lineHeight = Draw.textSize;
      int spacing = 2;
      // Style is set only for the list, and the text size is put back to 0 afterwards so later
      // text is not left at size 2.
      Draw.setTextSize(2);
      Draw.setBackColor(15790136);
      Draw.setTextColor(8402984);
      drawMenuList(graphics, lines, this.screenArea, lineHeight, spacing);
      Draw.setTextSize(0);
   }

   public void setArea(Rect area) {
      // The area is copied, so later changes to the caller's Rect do not move the menu.
      this.screenArea = new Rect(area);
   }

   public void loadFooter() {
      // Loads the footer only when absent, so repeated calls do nothing; releaseFooter lets it
      // load again.
      if (this.footerImage == null) {
         ResourcePack loader = new ResourcePack("/r0", false);
         this.footerImage = loader.load("last.png").toImage();
      }

   }

   public void releaseFooter() {
      this.footerImage = null;
   }

   private void drawFooter(Graphics graphics) {
      // Dialogs can paint before loadFooter runs, so a missing footer is skipped.
      if (this.footerImage != null) {
         graphics.drawImage(this.footerImage, Screen.centerX, Screen.centerY, Graphics.VCENTER | Graphics.HCENTER);
      }

   }

   public MenuScreen(Rect area) {
      // Dialog entry point: no splash images are loaded and fullVersion stays false, so only
      // states 5 to 7 are meant to be used.
      this.setArea(area);
      this.setState((byte)5);
   }

   public void openAndExit() {
      // The site is opened before GameView2 releases its assets.
      this.openGameSite();
      GameView2.getInstance().releaseAssets();
   }

   private void updateExit() {
      // Left soft key opens the site and releases assets; right soft key hands control back
      // through handleBack.
      if (!Settings.store.isPressed(Keys.SOFT_LEFT) && !GameView2.getInstance().isKeyPressed(Keys.SOFT_LEFT)) {
         if (Settings.store.isPressed(Keys.SOFT_RIGHT) || GameView2.getInstance().isKeyPressed(Keys.SOFT_RIGHT)) {
            GameView2.getInstance().handleBack();
         }
      } else {
         this.openAndExit();
      }

   }

   private void paintExitConfirm(Graphics graphics) {
      Draw.clear(graphics);
      this.drawFooter(graphics);
      this.drawMenu(graphics, visitPrompts);
      this.drawButtons(graphics, "确认", "返回");
   }

   private void updateMoreMenus() {
      // The store is queried with combined key masks, soft-left with key 1 and soft-right with
      // keys 3 and 9; left goes back, right moves to the game-channel dialog in state 7.
      if (!Settings.store.isPressed(Keys.SOFT_LEFT | Keys.NUM1) && !GameView2.getInstance().isKeyPressed(Keys.SOFT_LEFT)) {
         if (Settings.store.isPressed(Keys.SOFT_RIGHT | Keys.NUM3 | Keys.NUM9) || GameView2.getInstance().isKeyPressed(Keys.SOFT_RIGHT)) {
            this.setState((byte)7);
         }
      } else {
         GameView2.getInstance().handleBack();
      }

   }

   private void paintExitDialog(Graphics graphics) {
      Draw.clear(graphics);
      this.drawMenu(graphics, exitPrompts);
      this.drawButtons(graphics, "否", "是");
   }

   private void updateGameChannel() {
      // Left opens the site and releases assets; right only releases assets without opening
      // anything.
      if (!Settings.store.isPressed(Keys.SOFT_LEFT) && !GameView2.getInstance().isKeyPressed(Keys.SOFT_LEFT)) {
         if (Settings.store.isPressed(Keys.SOFT_RIGHT) || GameView2.getInstance().isKeyPressed(Keys.SOFT_RIGHT)) {
            GameView2.getInstance().releaseAssets();
         }
      } else {
         this.openAndExit();
      }

   }

   private void paintMoreMenu(Graphics graphics) {
      Draw.clear(graphics);
      this.drawFooter(graphics);
      this.drawMenu(graphics, menuItems);
      this.drawButtons(graphics, "确认", "退出");
   }

   // The first label goes to the right corner in landscape, to the left one otherwise.
   public void drawButtons(Graphics graphics, String firstLabel, String secondLabel) {
      // Both labels sit 2 px in from their side and 2 px above the bottom, drawn as shadow text
      // with the same colour pair the dialog list uses.
      int firstX;
      int firstAnchor;
      int secondX;
      int secondAnchor;
      if (Screen.softKeysSwapped) {
         firstX = Screen.width - 2;
         firstAnchor = Graphics.BOTTOM | Graphics.RIGHT;
         secondX = 2;
         secondAnchor = Graphics.BOTTOM | Graphics.LEFT;
      } else {
         secondX = Screen.width - 2;
         secondAnchor = Graphics.BOTTOM | Graphics.RIGHT;
         firstX = 2;
         firstAnchor = Graphics.BOTTOM | Graphics.LEFT;
      }

      int y = Screen.height - 2;
      Draw.drawShadowText(graphics, secondLabel, secondX, y, 15790136, 8402984, secondAnchor);
      Draw.drawShadowText(graphics, firstLabel, firstX, y, 15790136, 8402984, firstAnchor);
   }
}
