/*
 * Shows dialog entries loaded from a packed resource, each with text pages, an optional sprite, a
 * position code and an unlocked flag. startLevel picks an entry, lays out either the sliding panel
 * of mode 1 or the entry sprite beside the dialog frame, opens the entry's pages and starts a
 * state machine whose state 0 means inactive. Mode 1 slides a panel in with the scroll bar, turns
 * OK and BACK into arrow button triggers, and slides out. Mode 2 moves to the next page on its own
 * after each page completes plus a 10-update countdown, and any other mode pages on OK and closes
 * on BACK. loadLevels must fill the entries before loadResources, which loads one sprite per
 * distinct sprite id.
 */
package game;

import engine.core.Input;
import engine.core.Rect;
import engine.core.Resource;
import engine.core.ResourcePack;
import engine.gfx.Screen;
import engine.gfx.Sprite;
import engine.core.SpriteData;
import engine.core.Utils;
import engine.input.Keys;
import engine.text.DialogBook;
import engine.text.TextListener;
import engine.ui.TextBlock;
import engine.ui.TextRenderer;

import game.data.SpriteInfo;
import game.screen.ScrollBar;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelMapView {

    // Sprite id of entries that show no sprite
    private static final int NO_SPRITE = "no".hashCode();
    /**
     * Pages for each entry, keyed by entry id.
     */
    private DialogBook dialogs;
    /**
     * Maps an Integer entry id to its StageEntry.
     */
    private Hashtable entries;
    private Sprite stageSprite;
    /**
     * Sprites and their SpriteInfo, each keyed by Integer sprite id; spriteIds holds the same ids
     * in the order they were loaded.
     */
    private Hashtable sprites;
    private Hashtable spriteInfos;
    private Vector spriteIds;
    private int spriteX;
    private int spriteY;
    private StageEntry currentEntry;
    private static int entryPosition = 0;
    /**
     * 1 selects the sliding panel and 2 the self-advancing dialog; every other value takes the OK
     * and BACK driven path in update and draw.
     */
    private byte mode;
    private boolean leftArrowVisible;
    private byte leftArrowButton;
    private short leftTarget;
    private boolean rightArrowVisible;
    private byte rightArrowButton;
    private short rightTarget;
    /**
     * 0 is inactive, 1 is starting, 2 shows a page, 3 counts down (mode 2 only) and 4 is closing
     * or sliding out.
     */
    private byte state = 0;
    private byte countdown;
    private Rect panelRect;
    private Rect textRect;
    private TextRenderer renderer;
    private TextListener listener;
    private ScrollBar scrollBar = new ScrollBar();
    private static Image frameImage;
    private static Image frameEdgeImage;
    private DialogFrame frame;
    /**
     * Static and created only while null; releaseResources nulls it, so the next load rebuilds it.
     */
    private static Sprite cursorSprite;

    /**
     * Reads entries through collectSpriteInfos, so loadLevels must come first. Each distinct
     * sprite id loads the pair name.png and name.sprite from the same pack.
     */
    public void loadResources()
    {
        ResourcePack pack = new ResourcePack("/r12", false);
        Resource res[] = pack.loadAll(new String[] {
            "ui54.png", "ui54.sprite", "uid11.png", "uid13.png"
        });
        if(cursorSprite == null)
        {
            Image image = res[0].toImage();
            SpriteData data = new SpriteData(res[1]);
            cursorSprite = new Sprite(image, data);
        }
        frameImage = res[2].toImage();
        frameEdgeImage = res[3].toImage();
        frame = new DialogFrame(frameImage, frameEdgeImage);
        // The frame's x is 5, its y is Screen.height - 113, its width is Screen.width - 10 and its
        // height is 80; on a 240 by 320 screen that places it at (5, 207) and 230 pixels wide.
        frame.layout(5, Screen.height - 113, Screen.width - 10, 80, 3, 0);
        sprites = new Hashtable();
        collectSpriteInfos();
        for(int i1 = 0; i1 < spriteInfos.size(); i1++)
        {
            Integer integer = (Integer)spriteIds.elementAt(i1);
            SpriteInfo info = (SpriteInfo)spriteInfos.get(integer);
            String s = (new StringBuffer()).append(info.name).append(".png").toString();
            String s1 = (new StringBuffer()).append(info.name).append(".sprite").toString();
            String as[] = new String[2];
            as[0] = s;
            as[1] = s1;
            res = pack.loadAll(as);
            Image image1 = res[0].toImage();
            SpriteData data1 = new SpriteData(res[1]);
            Sprite sprite = new Sprite(image1, data1);
            sprites.put(integer, sprite);
        }

    }

    /**
     * Nulls every loaded table and image, including the statics shared by all instances, as well
     * as the dialogs and entries made by the constructor.
     */
    public void releaseResources()
    {
        dialogs = null;
        entries = null;
        frameImage = null;
        frameEdgeImage = null;
        cursorSprite = null;
        frame = null;
        stageSprite = null;
        sprites = null;
        spriteInfos = null;
        spriteIds = null;
    }

    public LevelMapView()
    {
        dialogs = new DialogBook();
        entries = new Hashtable();
    }

    /**
     * The record format is a short count, then for each entry a short id, a UTF label, a short
     * page count, an int sprite id, a UTF position code, a boolean unlocked flag and that many UTF
     * pages. On an IOException the error is printed, and records read before the failure stay
     * added.
     */
    public void loadLevels(String s, String s1)
    {
        try
        {
            Resource resource = new ResourcePack(s, false).load(s1);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(resource.getBytes()));
            short count = in.readShort();
            for(int i1 = 0; i1 < count; i1++)
            {
                short id = in.readShort();
                String label = in.readUTF();
                short pageCount = in.readShort();
                int spriteId = in.readInt();
                int position = parseLevelMode(in.readUTF());
                boolean unlocked = in.readBoolean();
                String pages[] = new String[pageCount];
                for(int i2 = 0; i2 < pageCount; i2++)
                    pages[i2] = in.readUTF();

                dialogs.addPages(id, pages);
                addEntry(id, spriteId, position, unlocked, label);
            }

            in.close();
        }
        catch(IOException e)
        {
            Utils.printError(e);
        }
    }

    /**
     * "1" maps to 1 and any other text maps to 3, so loaded entries only ever carry position 1 or
     * 3.
     */
    private int parseLevelMode(String s)
    {
        int mode;
        if(s.equals("1"))
            mode = 1;
        else
            mode = 3;
        return mode;
    }

    /**
     * Gathers the distinct sprite ids of all entries, skipping NO_SPRITE, in Hashtable enumeration
     * order, and looks up each one's SpriteInfo in GameData.
     */
    private void collectSpriteInfos()
    {
        spriteInfos = new Hashtable();
        spriteIds = new Vector();
        for(Enumeration enumeration = entries.elements(); enumeration.hasMoreElements();)
        {
            StageEntry entry = (StageEntry)enumeration.nextElement();
            if(entry.level != NO_SPRITE)
                Utils.addUnique(spriteIds, entry.level);
        }

        for(int i1 = 0; i1 < spriteIds.size(); i1++)
        {
            Integer integer = (Integer)spriteIds.elementAt(i1);
            SpriteInfo info = GameData.getInstance().getSpriteInfo(integer.intValue());
            spriteInfos.put(integer, info);
        }

    }

    public void setRenderer(TextRenderer textBox)
    {
        renderer = textBox;
    }

    public void setListener(TextListener textListener)
    {
        listener = textListener;
    }

    public boolean isModeOpen()
    {
        return mode == 1 || mode == 3;
    }

    /**
     * State is reset to 0 before the lookup, so an unknown id returns false and leaves the view
     * inactive.
     */
    public boolean startLevel(int i1, byte newMode)
    {
        StageEntry entry = findEntry(i1);
        state = 0;
        if(entry == null)
            return false;
        currentEntry = entry;
        mode = newMode;
        if(newMode == 1)
        {
            // For example, on a 240 pixel wide screen the panel is 224 wide and 70 high, and the
            // text area inset by 6 is 212 by 58; the scroll bar starts at the panel origin.
            panelRect = new Rect();
            panelRect.x = 8;
            panelRect.y = (short)Panel.getInstance().centerY(70) - 16;
            panelRect.width = Screen.width - panelRect.x * 2;
            panelRect.height = 70;
            textRect = new Rect();
            textRect.x = 6;
            textRect.y = 6;
            textRect.width = panelRect.width - textRect.x * 2;
            textRect.height = panelRect.height - textRect.y * 2;
            scrollBar.setX(panelRect.x);
            scrollBar.setY(panelRect.y);
        } else
        {
            int marginX = 5;
            int marginY = 4;
            int offset = 40;
            int spriteId = entry.level;
            // The sprite is placed only for entries that have one; a position outside 1 to 4
            // leaves spriteX and spriteY from the previous entry.
            if(spriteId != NO_SPRITE)
            {
                stageSprite = (Sprite)sprites.get(new Integer(spriteId));
                SpriteInfo info = (SpriteInfo)spriteInfos.get(new Integer(spriteId));
                stageSprite.setFrame(info.frame);
                entryPosition = entry.position;
                switch(entryPosition)
                {
                case 2:
                    spriteX = frame.bounds.x + marginX + offset;
                    spriteY = frame.bounds.y + marginY;
                    break;

                // Position 1 puts the sprite at frame x + 45 and frame y + 1, since the margin of
                // -4 plus 5 gives 1.
                case 1:
                    spriteX = frame.bounds.x + marginX + offset;
                    spriteY = (frame.bounds.y - marginY) + 5;
                    break;

                case 4:
                    spriteX = Screen.width - marginX - offset - frame.textArea.x;
                    spriteY = frame.textArea.y + marginY;
                    break;

                case 3:
                    spriteX = (frame.bounds.x + frame.bounds.width) - offset - 10;
                    spriteY = (frame.bounds.y - marginY) + 5;
                    break;
                }
            }
        }
        applyScreenColors(newMode);
        // The page layout uses the frame's text area size in every mode, including mode 1, whose
        // text is drawn at textRect.
        dialogs.init(listener, frame.textArea.width, frame.textArea.height);
        dialogs.open(i1);
        dispatchStart();
        return true;
    }

    public void applyScreenColors(byte byte0)
    {
        if(byte0 == 1)
            renderer.setColor(0xc4c4c4);
        else
            renderer.setColor(0xc4c4c4);
        renderer.setShadowColor(0x393939);
        renderer.setOutlineColor(0x808080);
        renderer.setStyle(0);
    }

    /**
     * Must run after each page change so the renderer shows the current page.
     */
    private void refreshData()
    {
        TextBlock page = dialogs.currentPage();
        renderer.setContent(page);
    }

    public boolean isActive()
    {
        return state != 0;
    }

    /**
     * Modes other than 1 both start in state 1, and their next update shows the first page.
     */
    private void dispatchStart()
    {
        if(mode == 1)
            startSlide();
        else
        if(mode == 2)
            setStateOne();
        else
            resetToStart();
    }

    private void dispatchStep()
    {
        if(mode == 1)
            beginSlideOut();
        else
            setStateFour();
    }

    /**
     * Ignored when inactive or already in state 4; mode 1 slides out, and other modes go to state
     * 4 and close on the next update.
     */
    public void tryFinish()
    {
        if(!isActive())
            return;
        if(state != 4)
            dispatchStep();
    }

    public void closeLevel()
    {
        dialogs.close();
        state = 0;
    }

    public void update()
    {
        if(!isActive())
            return;
        if(mode == 1)
            updateStart();
        else
        if(mode == 2)
            updateMode2();
        else
            updateMode3();
    }

    public void draw(Graphics g2)
    {
        if(!isActive())
            return;
        if(mode == 1)
            drawStart(g2);
        else
        if(mode == 2)
            drawMode2(g2);
        else
        {
            drawMode3(g2);
            GameView2.getInstance().paintButton(g2, (byte)1, (byte)3);
            GameView2.getInstance().paintButton(g2, (byte)2, (byte)4);
        }
    }

    /**
     * The button id is painted and triggered in mode 1, and target is the map used by exitLeft;
     * setRightArrow serves BACK and exitRight the same way.
     */
    public void setLeftArrow(boolean flag, byte button, short target)
    {
        leftArrowVisible = flag;
        leftArrowButton = button;
        leftTarget = target;
    }

    public void setRightArrow(boolean flag, byte button, short target)
    {
        rightArrowVisible = flag;
        rightArrowButton = button;
        rightTarget = target;
    }

    private void updateStart()
    {
        switch(state)
        {
        case 1:
            stepSlideIn();
            break;

        case 2:
            handleRewards();
            break;

        case 4:
            stepSlideOut();
            break;
        }
    }

    /**
     * The panel follows the scroll bar position, so it moves during slides; text appears only in
     * state 2, after the slide-in.
     */
    private void drawStart(Graphics g2)
    {
        int i1 = scrollBar.getX();
        int j1 = scrollBar.getY();
        Panel.getInstance().drawLabel(g2, i1, j1, panelRect.width, panelRect.height);
        if(state == 2)
        {
            int k1 = i1 + textRect.x;
            int l1 = j1 + textRect.y;
            renderer.draw(g2, k1, l1, Graphics.TOP | Graphics.LEFT);
        }
        if(leftArrowVisible)
            GameView2.getInstance().paintButton(g2, (byte)1, leftArrowButton);
        if(rightArrowVisible)
            GameView2.getInstance().paintButton(g2, (byte)2, rightArrowButton);
    }

    private void startSlide()
    {
        scrollBar.startSlideIn(Screen.width);
        state = 1;
    }

    /**
     * Scroll bar state 1 marks the end of the slide-in; finishSlide then snaps to panelRect.x and
     * loads the first page.
     */
    private void stepSlideIn()
    {
        scrollBar.step(true, (byte)1);
        if(scrollBar.getState() == 1)
            finishSlide();
    }

    private void finishSlide()
    {
        scrollBar.stopAt(panelRect.x);
        refreshData();
        state = 2;
    }

    /**
     * OK triggers the left button with 10 and BACK the right button with 11. Each key is consumed
     * and gives feedback even when its arrow is hidden, but then nothing is triggered.
     */
    private void handleRewards()
    {
        if(Input.keys.isPressed(Keys.OK) || GameView2.getInstance().isKeyPressed(Keys.OK))
        {
            Input.keys.clear(Keys.OK);
            Input.feedback.trigger();
            if(leftArrowVisible)
                GameView2.getInstance().getButton(leftArrowButton).trigger(10);
        } else
        if(Input.keys.isPressed(Keys.BACK) || GameView2.getInstance().isKeyPressed(Keys.BACK))
        {
            Input.keys.clear(Keys.BACK);
            Input.feedback.trigger();
            if(rightArrowVisible)
                GameView2.getInstance().getButton(rightArrowButton).trigger(11);
        }
    }

    /**
     * Closes the dialog before changing map, so the view is inactive during the map change.
     */
    public void exitLeft()
    {
        closeLevel();
        World.getInstance().changeMap(leftTarget);
    }

    public void exitRight()
    {
        closeLevel();
        World.getInstance().changeMap(rightTarget);
    }

    /**
     * Slides out over textRect.width; stepSlideOut closes the level once the scroll bar reports
     * state 0.
     */
    private void beginSlideOut()
    {
        scrollBar.startSlideOut(textRect.width);
        state = 4;
    }

    private void stepSlideOut()
    {
        scrollBar.step(true, (byte)0);
        if(scrollBar.getState() == 0)
            closeLevel();
    }

    private void updateMode2()
    {
        switch(state)
        {
        case 1:
            runMode2Step();
            break;

        case 2:
            checkDone();
            break;

        case 3:
            tickCountdown();
            break;

        case 4:
            closeFromMode();
            break;
        }
    }

    /**
     * The frame is painted whenever the view is active, but the sprite and text only in states 2
     * and 3. Unlocked entries switch their sprite to animation 2, and the sprite advances one tick
     * per draw.
     */
    private void drawMode2(Graphics g2)
    {
        frame.paintFrame(g2, true);
        if(state == 2 || state == 3)
        {
            if(currentEntry.level != NO_SPRITE)
            {
                if(currentEntry.unlocked)
                    stageSprite.setAnimation(2);
                stageSprite.draw(g2, spriteX, spriteY);
                stageSprite.tick();
            }
            // Mode 2 paints in its frame (textRect is built by mode 1 only).
            renderer.draw(g2, frame.textArea.x, frame.textArea.y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void setStateOne()
    {
        state = 1;
    }

    private void runMode2Step()
    {
        startWait();
    }

    private void startWait()
    {
        refreshData();
        state = 2;
    }

    /**
     * With 10 steps, a completed page stays on screen for 10 more updates before the next page or
     * close.
     */
    private void startCountdown()
    {
        countdown = 10;
        state = 3;
    }

    /**
     * When no page remains, state 4 makes the next update close the level.
     */
    private void tickCountdown()
    {
        countdown--;
        if(countdown <= 0)
            if(dialogs.hasNext())
            {
                dialogs.next();
                refreshData();
                startWait();
            } else
            {
                setStateFour();
            }
    }

    private void checkDone()
    {
        if(renderer.isComplete())
            startCountdown();
    }

    private void setStateFour()
    {
        state = 4;
    }

    private void closeFromMode()
    {
        closeLevel();
    }

    /**
     * handleInput runs on every update before the state switch, so OK and BACK are handled in
     * every state.
     */
    private void updateMode3()
    {
        handleInput();
        switch(state)
        {
        case 1:
            runStep();
            break;

        case 2:
            handleInput();
            break;

        case 4:
            closeMode3();
            break;
        }
    }

    private void closeMode3()
    {
        closeLevel();
    }

    private void handleInput()
    {
        if(Input.keys.isPressed(Keys.OK) || GameView2.getInstance().isKeyPressed(Keys.OK))
            confirmSelection();
        else
        if(Input.keys.isPressed(Keys.BACK) || GameView2.getInstance().isKeyPressed(Keys.BACK))
            closeLevel();
        Input.keys.clear();
    }

    private void runStep()
    {
        beginStep();
    }

    private void resetToStart()
    {
        state = 1;
    }

    private void beginStep()
    {
        refreshData();
        state = 2;
    }

    /**
     * While the page text is still appearing, OK only skips to its end. Once it is complete, OK
     * moves to the next page, or on the last page calls tryFinish.
     */
    public void confirmSelection()
    {
        Input.keys.clear(Keys.OK);
        Input.feedback.trigger();
        if(renderer.isComplete())
            if(dialogs.hasNext())
            {
                dialogs.next();
                refreshData();
            } else
            {
                tryFinish();
            }
        else
            renderer.skip();
    }

    /**
     * The sprite is drawn before the frame, so the frame overlaps it. The cursor sits 9 pixels in
     * from the text area's right edge and 1 pixel above its bottom.
     */
    private void drawMode3(Graphics g2)
    {
        if(state == 2 || state == 3)
        {
            if(currentEntry.level != NO_SPRITE)
            {
                if(currentEntry.unlocked)
                    stageSprite.setAnimation(2);
                stageSprite.draw(g2, spriteX, spriteY);
                stageSprite.tick();
            }
            frame.paintFrame(g2, true);
            int i1 = frame.textArea.x;
            int l1 = frame.textArea.y;
            renderer.draw(g2, i1, l1, Graphics.TOP | Graphics.LEFT);
            if(showExtra())
                drawCursor(g2, i1 + frame.textArea.width - 9, l1 + frame.textArea.height - 1);
        }
    }

    /**
     * Hides the cursor while the game view is in state 13 and LevelController is in state 2.
     */
    private boolean showExtra()
    {
        if(GameView.getInstance().getState() == 13 && LevelController.getInstance().getState() == 2)
            return false;
        return true;
    }

    private void drawCursor(Graphics g2, int i1, int j1)
    {
        cursorSprite.draw(g2, i1, j1);
        cursorSprite.tick();
    }

    /**
     * A repeated id replaces the earlier entry.
     */
    private void addEntry(int i1, int j1, int k1, boolean flag, String s)
    {
        Integer integer = new Integer(i1);
        StageEntry entry = new StageEntry();
        entry.level = j1;
        entry.position = k1;
        entry.label = s;
        entry.unlocked = flag;
        entries.put(integer, entry);
    }

    /**
     * Returns null for an id with no entry.
     */
    private StageEntry findEntry(int i1)
    {
        Integer integer = new Integer(i1);
        return (StageEntry)entries.get(integer);
    }

    private class StageEntry {

        /**
         * Holds the entry's sprite id, which is compared with NO_SPRITE; position is the parsed
         * placement code.
         */
        private int level;
        private int position;
        private boolean unlocked;
        private String label;
    }
}
