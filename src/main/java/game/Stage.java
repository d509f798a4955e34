package game;

import engine.core.Resource;
import engine.core.ResourcePack;
import engine.core.SpriteData;
import engine.gfx.Sprite;
import game.entity.SavePoint;
import game.logic.Command;
import game.objects.Door;
import game.objects.EntryPoint;
import game.objects.Lever;
import game.objects.Npc;
import game.objects.Pickup;
import game.scene.PlayScreen;
import game.world.Loot;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The objects and triggers placed on the level: entry points, doors,
 * levers, ladders, platforms, chests, bridges, blocks, walls, save points, exit zones and the
 * script triggers, with the command runner that plays a script trigger's commands.
 *
 * The .gdf object and trigger sections have one record layout: short count, then per record
 * byte kind, short id, short x, short y, short w, short h, short a, short b, short c, short d
 * ((x, y) = the feet point; d = the object's Entity kind). A script trigger (kind 40) is followed
 * by its commands: short n, then per command short type, byte argc, argc ints.
 */
public class Stage {
    /**
     * Values of the record's kind byte. Kinds not listed here still become plain objects.
     */
    public static final int ENTRY = 1;
    public static final int DOOR = 14;
    public static final int SAVE_POINT = 16;
    public static final int LEVER = 20;
    public static final int LADDER = 21;
    public static final int PLATFORM = 22;
    public static final int CHEST = 23;
    public static final int GATE = 24;
    public static final int BRIDGE = 25;
    public static final int BLOCK = 26;
    public static final int WALL = 27;
    public static final int EXIT_ZONE = 30;
    public static final int SCRIPT = 40;
    private static Stage instance;
    public Vector entries = new Vector();
    public Vector doors = new Vector();
    public Vector levers = new Vector();
    public Vector ladders = new Vector();
    public Vector platforms = new Vector();
    public Vector chests = new Vector();
    public Vector bridges = new Vector();
    public Vector blocks = new Vector();
    public Vector walls = new Vector();
    public Vector npcs = new Vector();
    public Vector savePoints = new Vector();
    // Every placed object, in record order.
    private Vector objects = new Vector();
    // The records of the .gdf object and trigger sections: {kind, id, x, y, w, h, a, b, c, d}.
    private Vector objectRows = new Vector();
    private Vector triggerRows = new Vector();
    // The commands of each script trigger row, by the row.
    private Vector scriptRows = new Vector();
    private Vector scripts = new Vector();
    // The running script: its commands, the current one and whether it has been applied.
    private Vector running;
    private int runIndex;
    private boolean applied;
    private Image doorImage;
    private SpriteData doorData;

    public static Stage get() {
        if (instance == null) {
            instance = new Stage();
        }
        return instance;
    }

    // The object section reads into the object rows, the trigger section into the trigger rows.
    public void read(DataInputStream dis, boolean triggers) throws IOException {
        // Both sections feed the same script lists, so fire finds script triggers from either
        // section.
        Vector rows = triggers ? this.triggerRows : this.objectRows;
        int count = dis.readShort();
        for (int i = 0; i < count; ++i) {
            short[] row = new short[10];
            // The kind is a signed byte and the other nine fields are shorts: 19 bytes per record
            // before any commands.
            row[0] = dis.readByte();
            for (int j = 1; j < 10; ++j) {
                row[j] = dis.readShort();
            }
            rows.addElement(row);
            // The commands sit straight after their record, so they must be read here to keep the
            // stream in step.
            if (row[0] == SCRIPT) {
                this.scriptRows.addElement(row);
                // scripts stays parallel to scriptRows: entry i holds the commands of row i.
                this.scripts.addElement(Stage.readCommands(dis));
            }
        }
    }

    private static Vector readCommands(DataInputStream dis) throws IOException {
        Vector commands = new Vector();
        int count = dis.readShort();
        for (int i = 0; i < count; ++i) {
            Command command = new Command(dis.readShort());
            // The argument count is a signed byte, so 0 to 127 arguments of 4 bytes each.
            command.args = new int[dis.readByte()];
            for (int j = 0; j < command.args.length; ++j) {
                command.args[j] = dis.readInt();
            }
            commands.addElement(command);
        }
        return commands;
    }

    // The door art, /r7 door.png and door.sprite (animation 0 closed, 1 open).
    public void loadData() {
        // Loaded once and kept across levels. Only reset(true) drops it.
        if (this.doorImage == null) {
            Resource[] res = new ResourcePack("/r7", false).loadAll(new String[]{"door.png", "door.sprite"});
            this.doorImage = res[0].toImage();
            this.doorData = new SpriteData(res[1]);
        }
    }

    public void create() {
        // Doors take their sprite from the door art, so loadData must run before create.
        this.createRows(this.objectRows);
    }

    public void loadExtra() {
    }

    public void createExtra() {
        this.createRows(this.triggerRows);
    }

    private void createRows(Vector rows) {
        for (int i = 0; i < rows.size(); ++i) {
            this.createObject((short[]) rows.elementAt(i));
        }
    }

    private void createObject(short[] row) {
        short kind = row[0];
        // Narrowed to a byte, so ids keep only -128 to 127: 200 becomes -56.
        byte id = (byte) row[1];
        int x = row[2];
        int y = row[3];
        int w = row[4];
        int h = row[5];
        if (kind == ENTRY) {
            // Entry points are kept only in entries, not in objects, so findObject never returns
            // them.
            this.entries.addElement(new EntryPoint(id, row[8], x, y, (byte) row[6], row[7]));
            return;
        }
        Pickup object;
        if (kind == DOOR || kind == GATE) {
            Door door = new Door(kind, id, x, y, w, h);
            door.sprite = new Sprite(this.doorImage, this.doorData);
            // Starts on the open or the closed animation to match the door's state.
            door.sprite.setAnimation(door.isOpen() ? 1 : 0);
            this.doors.addElement(door);
            object = door;
        } else if (kind == LEVER) {
            object = new Lever(kind, id, x, y, w, h);
            this.levers.addElement(object);
        } else if (kind == SAVE_POINT) {
            object = new SavePoint(kind, id, x, y, w, h);
            this.savePoints.addElement(object);
        } else {
            object = new Pickup(kind, id, x, y, w, h, Stage.colorOf(kind));
            this.listOf(kind).addElement(object);
        }
        // Every object except entry points gets the last four fields. The field d is stored as the
        // object's Entity kind.
        object.paramA = row[6];
        object.paramB = row[7];
        object.paramC = row[8];
        object.kind = row[9];
        // objects holds every kind except entries, including the script triggers that touchScripts
        // scans.
        this.objects.addElement(object);
    }

    private Vector listOf(int kind) {
        switch (kind) {
            case LADDER:
                return this.ladders;
            case PLATFORM:
                return this.platforms;
            case CHEST:
                return this.chests;
            case BRIDGE:
                return this.bridges;
            case BLOCK:
                return this.blocks;
            case WALL:
                return this.walls;
            case EXIT_ZONE:
                return World.getInstance().exitZones;
            // Kinds with no list go into a fresh Vector that is dropped, so only objects holds
            // them.
            default:
                // Script triggers are areas only.
                return new Vector();
        }
    }

    /**
     * Draw colours of plain objects by kind. All other kinds share the default.
     */
    private static int colorOf(int kind) {
        switch (kind) {
            case LADDER:
                return 10053171;
            case CHEST:
                return 13408512;
            case BLOCK:
                return 8421504;
            case WALL:
                return 3381606;
            default:
                return 7829367;
        }
    }

    // The entry with this id; an unknown id gives the first entry.
    public EntryPoint getEntry(int id) {
        for (int i = 0; i < this.entries.size(); ++i) {
            EntryPoint entry = (EntryPoint) this.entries.elementAt(i);
            if (entry.id == id) {
                return entry;
            }
        }
        // Null when the level has no entry points.
        return this.entries.isEmpty() ? null : (EntryPoint) this.entries.firstElement();
    }

    public void setArea(int area) {
    }

    public Object findObject(int kind, int id) {
        // The first match in record order wins. Every element must be a Pickup.
        for (int i = 0; i < this.objects.size(); ++i) {
            Pickup object = (Pickup) this.objects.elementAt(i);
            if (object.type == kind && object.id == id) {
                return object;
            }
        }
        return null;
    }

    public Object find(int kind, short id) {
        return this.findObject(kind, id);
    }

    /**
     * Script command 10: opens the gates and doors with this id and starts the script trigger
     * with this id.
     */
    public void fire(int id) {
        // Every door and gate with this id opens, not only the first.
        for (int i = 0; i < this.doors.size(); ++i) {
            Door door = (Door) this.doors.elementAt(i);
            if (door.id == id) {
                door.open();
            }
        }
        // run replaces the running script, so when several script triggers share the id, only the
        // last one runs.
        for (int i = 0; i < this.scriptRows.size(); ++i) {
            if (((short[]) this.scriptRows.elementAt(i))[1] == id) {
                this.run((Vector) this.scripts.elementAt(i));
            }
        }
    }

    public void run(Vector commands) {
        // Restarts at the first command. The list must not be empty, as runCommands reads element
        // 0 straight away.
        this.running = commands;
        this.runIndex = 0;
        this.applied = false;
    }

    public void update() {
        for (int i = 0; i < this.objects.size(); ++i) {
            ((Pickup) this.objects.elementAt(i)).update();
        }
        PlayScreen player = World.getInstance().player;
        // Triggers are checked before commands run, so a script fired this frame applies its first
        // command in the same frame.
        this.touchSavePoints(player);
        this.touchScripts(player);
        this.runCommands(player);
        Loot.getInstance().update();
    }

    // The first touch of a save point makes it the active one.
    private void touchSavePoints(PlayScreen player) {
        for (int i = 0; i < this.savePoints.size(); ++i) {
            SavePoint point = (SavePoint) this.savePoints.elementAt(i);
            if (!point.isActivated() && point.getBounds().intersects(player.getBounds())) {
                GameView.getInstance().selectItem(point.id);
            }
        }
    }

    // A script trigger runs once, when the player first walks into it.
    private void touchScripts(PlayScreen player) {
        // Only one script runs at a time. A trigger touched meanwhile stays armed and fires once
        // the script ends, if the player is still inside.
        if (this.running != null) {
            return;
        }
        for (int i = 0; i < this.objects.size(); ++i) {
            Pickup object = (Pickup) this.objects.elementAt(i);
            if (object.type == SCRIPT && !object.isInactive() && object.getBounds().intersects(player.getBounds())) {
                // Disabled before firing, so it never fires again.
                object.setActive(false);
                this.fire(object.id);
                return;
            }
        }
    }

    /**
     * Each frame the current command is applied once and then checked until it is done; types
     * below 100 are GameView's, the others the player's.
     */
    private void runCommands(PlayScreen player) {
        // A finished command lets the next one start in the same frame. A command not yet done
        // ends this frame's work and is checked again next frame.
        while (this.running != null) {
            Command command = (Command) this.running.elementAt(this.runIndex);
            // The type alone decides who handles the command: below 100 GameView, from 100 the
            // player.
            boolean world = command.type < 100;
            if (!this.applied) {
                if (world) {
                    GameView.getInstance().applyCommand(command);
                } else {
                    player.onEvent(command);
                }
                this.applied = true;
            }
            boolean done = world ? GameView.getInstance().checkCommand(command) : player.runEvent(command);
            if (!done) {
                return;
            }
            // Cleared so the next command is applied exactly once.
            this.applied = false;
            ++this.runIndex;
            if (this.runIndex >= this.running.size()) {
                this.running = null;
            }
        }
    }

    public void paintGround(Graphics g) {
        this.paintList(g, this.platforms);
        this.paintList(g, this.bridges);
        this.paintList(g, this.blocks);
    }

    // No object casts a shadow.
    public void paintShadows(Graphics g) {
    }

    // The ladders are drawn over the map: a buffered map (1_3) hides what is painted before it.
    public void paintObjects(Graphics g) {
        this.paintList(g, this.ladders);
        this.paintList(g, this.doors);
        this.paintList(g, this.levers);
        this.paintList(g, this.savePoints);
        this.paintList(g, this.chests);
        this.paintList(g, this.walls);
        Loot.getInstance().paint(g);
    }

    // Nothing is drawn over the actors.
    public void paintTop(Graphics g) {
    }

    public void paintNpcs(Graphics g) {
        for (int i = 0; i < this.npcs.size(); ++i) {
            ((Npc) this.npcs.elementAt(i)).paint(g);
        }
    }

    private void paintList(Graphics g, Vector list) {
        for (int i = 0; i < list.size(); ++i) {
            ((Pickup) list.elementAt(i)).paint(g);
        }
    }

    // Drops the placed objects; the rows go too, as the .gdf is read again before the next create.
    public void reset(boolean fromLoading) {
        this.entries.removeAllElements();
        this.doors.removeAllElements();
        this.levers.removeAllElements();
        this.ladders.removeAllElements();
        this.platforms.removeAllElements();
        this.chests.removeAllElements();
        this.bridges.removeAllElements();
        this.blocks.removeAllElements();
        this.walls.removeAllElements();
        this.npcs.removeAllElements();
        this.savePoints.removeAllElements();
        this.objects.removeAllElements();
        this.objectRows.removeAllElements();
        this.triggerRows.removeAllElements();
        this.scriptRows.removeAllElements();
        this.scripts.removeAllElements();
        this.running = null;
        // The door art survives an ordinary reset. loadData reloads it only after a reset while
        // loading.
        if (fromLoading) {
            this.doorImage = null;
            this.doorData = null;
        }
    }
}
