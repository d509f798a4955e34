package game;

import engine.core.Rect;
import engine.core.Resource;
import engine.core.ResourcePack;
import game.data.ActorConfig;
import game.objects.EntryPoint;
import game.objects.Npc;
import game.scene.Actor;
import game.scene.PlayScreen;
import game.scene.StatusBar;
import game.world.Boss;
import game.world.Enemy;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The current level's actors: the player, the enemies with the boss, and the NPC encounters.
 * The .gdf sections read here are listed in the read methods.
 */
public class World {
    private static World instance;
    public PlayScreen player;
    public Vector enemies = new Vector();
    // The NPC encounters (game.objects.Npc, which LevelController sees as game.actor.Actor).
    public Vector actors = new Vector();
    public Vector exitZones = new Vector();
    public Boss boss;
    public boolean followPlayer = true;
    public boolean bossBarHidden;
    public boolean bossKind1;
    public boolean bossKind2;
    public boolean bossKind3;
    public boolean bossKind4;
    public boolean bossKind5;
    public Image leftArrow;
    public Image rightArrow;
    public ActorConfig[] configs;
    public StatusBar statusBar;
    // The enemy rows of the .gdf: type, id, x, y, hp, damage, range, facing.
    private short[][] enemyRows = new short[0][];
    // The boss row: kind, id, x, y, hp, armor, shield, damage, time limit; null without a boss.
    private short[] bossRow;

    public static World getInstance() {
        if (instance == null) {
            instance = new World();
        }
        return instance;
    }

    private World() {
        this.player = new PlayScreen();
    }

    /**
     * Reads boolean followPlayer, short n, then n NPCs, each its place and then its data. The list
     * from the previous level is replaced.
     */
    public void readActors(DataInputStream dis) throws IOException {
        this.followPlayer = dis.readBoolean();
        this.actors.removeAllElements();
        int count = dis.readShort();
        for (int i = 0; i < count; ++i) {
            Npc npc = new Npc();
            npc.readPlace(dis);
            npc.read(dis);
            this.actors.addElement(npc);
        }
    }

    /**
     * Reads short n and n rows of seven shorts plus a facing byte. Then comes a boolean; when true
     * it is followed by byte kind, boolean bar hidden and eight shorts (id to time limit).
     */
    public void readEnemies(DataInputStream dis) throws IOException {
        int count = dis.readShort();
        this.enemyRows = new short[count][];
        for (int i = 0; i < count; ++i) {
            short[] row = new short[8];
            for (int j = 0; j < 7; ++j) {
                row[j] = dis.readShort();
            }
            row[7] = dis.readByte();
            this.enemyRows[i] = row;
        }
        this.bossRow = null;
        if (dis.readBoolean()) {
            short[] row = new short[10];
            row[0] = dis.readByte();
            // Set only when there is a boss, so without one the previous value stays.
            this.bossBarHidden = dis.readBoolean();
            for (int j = 1; j < 9; ++j) {
                row[j] = dis.readShort();
            }
            this.bossRow = row;
        }
        // Kind 0 when there is no boss, so every bossKind flag is false.
        int kind = this.bossRow == null ? 0 : this.bossRow[0];
        this.bossKind1 = kind == 1;
        this.bossKind2 = kind == 2;
        this.bossKind3 = kind == 3;
        this.bossKind4 = kind == 4;
        this.bossKind5 = kind == 5;
    }

    public void readObjects(DataInputStream dis) throws IOException {
        Stage.get().read(dis, false);
    }

    public void readTriggers(DataInputStream dis) throws IOException {
        Stage.get().read(dis, true);
    }

    public void prepareStart(int kind) {
        this.player.setVisible(true);
    }

    // Places the player at the entry of this kind until the session spawns it.
    public void placeStart(int kind) {
        EntryPoint entry = Stage.get().getEntry(this.getEntryPoint(kind));
        if (entry != null) {
            this.player.setPosition(entry.x, entry.y);
        }
    }

    public short getEntryPoint(int kind) {
        Vector entries = Stage.get().entries;
        for (int i = 0; i < entries.size(); ++i) {
            EntryPoint entry = (EntryPoint) entries.elementAt(i);
            if (entry.kind == kind) {
                return (short) entry.id;
            }
        }
        // 0 when no entry has this kind; placeStart then asks Stage for entry 0.
        return 0;
    }

    // The enemies load their own art (/r11) when created; the off-screen arrows are loaded here.
    public void loadEnemyData() {
        // Loaded once and kept until releaseAll clears them.
        if (this.leftArrow == null) {
            Resource[] res = new ResourcePack("/r7", false).loadAll(new String[]{"arrowl.png", "arrowr.png"});
            this.leftArrow = res[0].toImage();
            this.rightArrow = res[1].toImage();
        }
    }

    public void createEnemies() {
        this.enemies.removeAllElements();
        for (int i = 0; i < this.enemyRows.length; ++i) {
            short[] row = this.enemyRows[i];
            Enemy enemy = new Enemy();
            enemy.setup(row[0], row[1], row[2], row[3], row[4], row[5], row[6], (byte) row[7]);
            this.enemies.addElement(enemy);
        }
        this.boss = null;
        if (this.bossRow != null) {
            short[] row = this.bossRow;
            this.boss = new Boss();
            // Row: kind, id, x, y, hp, armor, shield, damage, time limit.
            this.boss.setup(row[0], row[1], row[2], row[3], row[4], row[7], 60, (byte) 3);
            this.boss.setShields(row[5], row[6], row[8]);
            // The boss also goes into enemies, so updateActors, findActorsIn and findActor kind 1
            // cover it.
            this.enemies.addElement(this.boss);
        }
    }

    // The placed objects are plain boxes; only the doors have art, which Stage.loadData loads.
    public void loadObjectData() {
    }

    // The items are the bag's (the shop data), loaded with the records.
    public void loadItemData() {
    }

    // The NPCs are plain boxes with no art.
    public void loadNpcData() {
    }

    // The NPCs join the stage's npc list, where the player finds them.
    public void createObjects() {
        Vector npcs = Stage.get().npcs;
        // Cleared first, so calling this again does not add the NPCs twice.
        npcs.removeAllElements();
        for (int i = 0; i < this.actors.size(); ++i) {
            npcs.addElement(this.actors.elementAt(i));
        }
    }

    public boolean isBossLevel() {
        return this.boss != null;
    }

    /**
     * Throws on a level without a boss; check isBossLevel first.
     */
    public void startBoss() {
        this.boss.start();
    }

    // Moves the enemies; the dead ones leave the list once their dying ends.
    public void updateActors() {
        // Walks backwards so that removing an element does not skip the next one.
        for (int i = this.enemies.size() - 1; i >= 0; --i) {
            Enemy enemy = (Enemy) this.enemies.elementAt(i);
            enemy.update();
            if (enemy.isRemoved()) {
                this.enemies.removeElementAt(i);
            }
        }
    }

    public void paint(Graphics g) {
        Stage.get().paintNpcs(g);
    }

    // The enemies whose box meets the area (the player's attack area).
    public Vector findActorsIn(Rect area) {
        Vector found = new Vector();
        for (int i = 0; i < this.enemies.size(); ++i) {
            Enemy enemy = (Enemy) this.enemies.elementAt(i);
            if (enemy.getBounds().intersects(area)) {
                found.addElement(enemy);
            }
        }
        return found;
    }

    /**
     * Finds an actor for a script command: kind 0 is the player, kind 1 an enemy (the boss too)
     * with this id, kind 2 an ObjectManager object with this id. The third value is not used.
     */
    public Actor findActor(int kind, int id, int unused) {
        if (kind == 0) {
            return this.player;
        }
        // Any kind other than 0 or 1 searches the ObjectManager objects. Both lists must hold
        // Actors, or the cast throws.
        Vector list = kind == 1 ? this.enemies : ObjectManager.getInstance().objects;
        for (int i = 0; i < list.size(); ++i) {
            Actor actor = (Actor) list.elementAt(i);
            if (actor.getId() == id) {
                return actor;
            }
        }
        // null when no actor has this id.
        return null;
    }

    // The event switch with this id: an encounter needs its required one to be on.
    public GameData.Switch getFlag(int id) {
        return GameData.getInstance().getSwitch(id);
    }

    public boolean isCutscene() {
        return GameView.getInstance().levelMapView != null && GameView.getInstance().levelMapView.isActive();
    }

    // The exit arrows of a script page lead to the portal with this id.
    public void changeMap(short portalId) {
        GameView.getInstance().enterPortal(portalId);
    }

    public void releaseActors(boolean fromLoading) {
        this.actors.removeAllElements();
        this.exitZones.removeAllElements();
    }

    public void releaseEnemies(boolean fromLoading) {
        this.enemies.removeAllElements();
        this.boss = null;
    }

    public void releaseObjects(boolean fromLoading) {
        Stage.get().reset(fromLoading);
    }

    /**
     * Keeps the player and the current enemies. createEnemies called before the next readEnemies
     * creates none.
     */
    public void releaseAll() {
        this.leftArrow = null;
        this.rightArrow = null;
        this.enemyRows = new short[0][];
        this.bossRow = null;
    }
}
