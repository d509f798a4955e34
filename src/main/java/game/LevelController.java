/*
 * Runs the sequence that follows entering a level as a single shared state machine. load copies an
 * actor's follow-up dialog ids, action type and action parameter, and then enterState puts the
 * game view in state 13 and starts at state 1. States 1 and 3 wait for the level map view to
 * finish the dialogs next_Win and next_Lose. State 2 runs the action through ShopView or a rest
 * prompt, and state 4 leaves through an exit dialog or a transition. Events of type 1000 also set
 * a selected index, and each change is pushed to every world actor.
 */
package game;

import engine.core.Input;
import engine.core.Resource;
import engine.core.ResourcePack;
import engine.gfx.Sprite;
import engine.core.SpriteData;
import engine.input.Keys;

import game.actor.Actor;
import game.event.EventListener;
import game.event.GameEvent;
import game.shop.ShopView;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelController implements EventListener
{

    /**
     * Dialog entry ids opened when entering states 1 and 3; -1 means no dialog, so setState skips
     * straight on to state 2 or state 4.
     */
    private int next_Win;
    private int next_Lose;
    private int actionType;
    private int actionParam;
    /**
     * Entry opened on reaching state 4; -1 closes the game dialog and starts a transition instead.
     */
    private int exitDialog;
    /**
     * One of 1 to 4 as handled in setState; it stays 0 until the first load.
     */
    private byte state;
    private static LevelController instance;
    /**
     * Last index pushed to actors, so setSelectedIndex notifies only on a real change; because it
     * starts at 0, a first event carrying 0 notifies nothing.
     */
    private int lastIndex;
    public int selectedIndex;
    /**
     * Filled by findItemValue during load, but canEnter overwrites it with the actor's required
     * item id.
     */
    private int itemValue;
    public static Sprite uiSprite;
    /**
     * 0 means idle, 1 is set when a type 4 action starts, and 2 follows the first OK; draw paints
     * the panel frame only in 2.
     */
    private byte promptState;
    private boolean uiLoaded;

    public static LevelController getInstance()
    {
        if(instance == null)
            instance = new LevelController();
        return instance;
    }

    private LevelController()
    {
    }

    /**
     * Does nothing when the world has no actor list.
     */
    public void notifyIndexChanged()
    {
        Vector vector = World.getInstance().actors;
        if(vector != null)
        {
            int size = vector.size();
            for(int j1 = 0; j1 < size; j1++)
                ((Actor)vector.elementAt(j1)).onSelectedIndexChanged(selectedIndex);

        }
    }

    /**
     * Every actor is refreshed before any of them gets the index notification.
     */
    public void notifyAllAndRefresh()
    {
        Vector vector = World.getInstance().actors;
        if(vector != null)
        {
            int size = vector.size();
            for(int j1 = 0; j1 < size; j1++)
                ((Actor)vector.elementAt(j1)).refresh();

        }
        notifyIndexChanged();
    }

    /**
     * The fields must be filled before enterState, because setState(1) reads next_Win at once and
     * may chain straight into doActionNext.
     */
    public void load(Actor actor)
    {
        next_Win = actor.getNextWin();
        next_Lose = actor.getNextLose();
        exitDialog = actor.getExitDialog();
        actionType = actor.actionType;
        actionParam = actor.getActionParam();
        findItemValue(actor);
        enterState();
    }

    /**
     * Finds the first position in itemIndices equal to selectedIndex and reads itemValues at that
     * same position, so the two arrays must line up. Since the entries are bytes, only indices
     * from -128 to 127 can match. With no match, itemValue keeps its previous value.
     */
    private void findItemValue(Actor actor)
    {
        byte indices[] = actor.itemIndices;
        int length = indices.length;
        for(int k1 = 0; k1 < length; k1++)
            if(indices[k1] == selectedIndex)
            {
                itemValue = actor.itemValues[k1];
                break;
            }

    }

    public byte getState()
    {
        return state;
    }

    /**
     * The state is stored before the switch, so nested calls leave the last state stored. For
     * example, with next_Win, actionParam and next_Lose all -1, setState(1) leads to setState(2),
     * then doActionNext, then setState(3) and setState(4), ending in exitToMap with state 4.
     */
    public void setState(byte newState)
    {
        GameView gameview = GameView.getInstance();
        state = newState;
        switch(newState)
        {
        case 1:
            if(next_Win != -1)
            {
                gameview.openLevelEntry(next_Win, (byte)3);
                break;
            }
            setState((byte)2);
            break;

        case 2:
            doActionNext();
            break;

        case 3:
            if(next_Lose != -1)
            {
                gameview.openLevelEntry(next_Lose, (byte)3);
                break;
            }
            setState((byte)4);
            break;

        case 4:
            exitToMap();
            break;
        }
    }

    /**
     * Returns true only when checkRequirements passes, the required item id is positive and the
     * world flag with that id is on; an id of 0 or below always gives false.
     */
    public boolean canEnter(Actor actor)
    {
        itemValue = actor.getRequiredItem();
        if(!checkRequirements(actor))
            return false;
        if(itemValue > 0 && World.getInstance().getFlag(itemValue).isOn())
            return true;
        return false;
    }

    /**
     * Actors named "boss3" and "boss4" need game switches 516 and 519 on; every other name passes.
     */
    private boolean checkRequirements(Actor actor)
    {
        if(actor.getName().equals("boss3"))
        {
            if(!GameData.getInstance().getSwitch(516).isOn())
                return false;
        } else
        if(actor.getName().equals("boss4") && !GameData.getInstance().getSwitch(519).isOn())
            return false;
        return true;
    }

    private void exitToMap()
    {
        if(exitDialog != -1)
        {
            GameView.getInstance().openLevelEntry(exitDialog, (byte)3);
        } else
        {
            GameView.getInstance().closeGameDialog();
            Transition.getInstance().start(true);
        }
    }

    /**
     * A parameter of -1 skips the action and goes to state 3. Types 1 and 2 open ShopView in modes
     * 2 and 3, type 4 arms the prompt and opens entry actionParam in the level map view, and type
     * 3 sets a shop category. Any other type opens nothing here, and updateAction's default then
     * moves to state 3.
     */
    private void doActionNext()
    {
        if(actionParam != -1)
        {
            if(actionType == 1)
                ShopView.getInstance().open((byte)2, actionParam);
            else
            if(actionType == 2)
                ShopView.getInstance().open((byte)3, actionParam);
            else
            if(actionType == 4)
            {
                promptState = 1;
                GameView.getInstance().levelMapView.startLevel(actionParam, (byte)3);
            } else
            if(actionType == 3)
                ShopView.getInstance().setCategory(actionParam);
        } else
        {
            setState((byte)3);
        }
    }

    /**
     * Advances by one step per call. States 1, 3 and 4 keep stepping the level map view until its
     * dialog closes.
     */
    public void updateState()
    {
        LevelMapView levelmapview = GameView.getInstance().levelMapView;
        switch(state)
        {
        case 1:
            levelmapview.update();
            if(!levelmapview.isActive())
                setState((byte)2);
            break;

        case 2:
            Hud.getInstance().update();
            GameView.getInstance().handleExitKey();
            updateAction();
            break;

        case 3:
            levelmapview.update();
            if(!levelmapview.isActive())
                setState((byte)4);
            break;

        case 4:
            levelmapview.update();
            if(!levelmapview.isActive())
            {
                GameView.getInstance().closeGameDialog();
                Transition.getInstance().start(true);
            }
            break;
        }
        // Consumes all key presses, so none carry over into the next call.
        Input.keys.clear();
    }

    private void updateAction()
    {
        switch(actionType)
        {
        case 1:
        case 2:
            updateActionTalk();
            break;

        case 3:
            updateActionWait();
            break;

        case 4:
            updatePrompt();
            break;

        // An unknown action type ends the action at once.
        default:
            setState((byte)3);
            break;
        }
    }

    private void updateActionTalk()
    {
        ShopView.getInstance().update();
        if(ShopView.getInstance().isFinished())
            setState((byte)3);
    }

    /**
     * The finish check runs before tick, so a tick that finishes the view is only acted on in the
     * next call.
     */
    private void updateActionWait()
    {
        if(ShopView.getInstance().isFinished())
            setState((byte)3);
        ShopView.getInstance().tick();
    }

    private void enterState()
    {
        // showExtra in LevelMapView checks game view state 13 together with this controller's
        // state 2 to hide its cursor.
        GameView.getInstance().setState((byte)13);
        setState((byte)1);
    }

    /**
     * Paints the world, then the level map dialog on top, then the action UI only in state 2; the
     * prompt frame comes last, so it overlays everything.
     */
    public void draw(Graphics g2)
    {
        GameView.getInstance().paintWorld(g2);
        GameView.getInstance().levelMapView.draw(g2);
        switch(state)
        {
        case 2:
            drawAction(g2);
            break;

        default:
            break;
        }
        if(promptState == 2)
            Panel.getInstance().drawFrame(g2);
    }

    private void drawAction(Graphics g2)
    {
        switch(actionType)
        {
        case 1:
            ShopView.getInstance().paint(g2);
            break;

        case 2:
            ShopView.getInstance().paintList(g2);
            break;

        case 3:
            ShopView.getInstance().paintPanel(g2);
            break;

        // A type 4 action draws nothing here; its prompt is drawn through promptState in draw.
        case 4:
            break;

        // An unknown type also moves to state 3 from inside the draw call.
        default:
            setState((byte)3);
            break;
        }
    }

    /**
     * The uiLoaded guard makes repeat calls cheap; unloadUi clears it, so the next call reloads
     * the sprite.
     */
    public void loadUi()
    {
        if(uiLoaded)
            return;
        ResourcePack pack = new ResourcePack("/r12", false);
        Resource res[] = pack.loadAll(new String[] {
            "ui52.png", "ui52.sprite"
        });
        Image image = res[0].toImage();
        SpriteData data = new SpriteData(res[1]);
        uiSprite = new Sprite(image, data);
        uiLoaded = true;
    }

    public void unloadUi()
    {
        uiSprite = null;
        uiLoaded = false;
    }

    public void onEvent(GameEvent event)
    {
        if(event.type == 1000)
            setSelectedIndex(event.value);
    }

    private void setSelectedIndex(int j1)
    {
        selectedIndex = j1;
        if(lastIndex != selectedIndex)
        {
            notifyIndexChanged();
            lastIndex = selectedIndex;
        }
    }

    /**
     * The first OK, given promptState 1, sets the panel title and moves to 2. The second OK
     * finishes the level and adds health: 100 for parameter 100, 200 for 101 and 0 otherwise. It
     * then goes to state 3.
     */
    private void updatePrompt()
    {
        switch(promptState)
        {
        case 1:
            if(Input.keys.isPressed(Keys.OK)
                    || GameView2.getInstance().isKeyPressed(Keys.OK))
            {
                Panel.getInstance().setTitle("是否需要休息？");
                promptState = 2;
            }
            break;

        case 2:
            if(Input.keys.isPressed(Keys.OK)
                    || GameView2.getInstance().isKeyPressed(Keys.OK))
            {
                GameView.getInstance().finishLevel();
                int amount = 0;
                if(actionParam == 100)
                    amount = 100;
                else
                if(actionParam == 101)
                    amount = 200;
                World.getInstance().player.health.add(amount);
                World.getInstance().player.health.refresh();
                promptState = 0;
                setState((byte)3);
            }
            break;

        default:
            break;
        }
        // BACK is checked on every call whatever the prompt state, cancelling the prompt and
        // ending the action.
        if(Input.keys.isPressed(Keys.BACK)
                || GameView2.getInstance().isKeyPressed(Keys.BACK))
        {
            promptState = 0;
            setState((byte)3);
        }
        // Keys are cleared before the level map view steps, so it sees none of this call's
        // Input.keys presses while it keeps its dialog running.
        Input.keys.clear();
        GameView.getInstance().levelMapView.update();
    }
}
