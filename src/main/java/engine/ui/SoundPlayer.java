package engine.ui;

import engine.core.Resource;
import engine.core.ResourcePack;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound channel, the music (main) or the effects. Its thread does the blocking MMAPI work:
 * play only posts a request. A sound that cannot load or play is printed and skipped, so no
 * sound, and no sound file, ever stops the game.
 */
public class SoundPlayer implements Runnable {
    // name -> Resource
    private Hashtable sounds = new Hashtable();
    private Player player;
    private String currentName;
    private String requestName;
    private int requestLoops;
    /**
     * True while the thread loads or starts a request, so isReady stays false until the play has
     * been tried.
     */
    private boolean busy;
    private int volume = 100;
    private boolean enabled = true;
    private boolean paused;
    private boolean closed;

    /** main tells the music channel from the effects channel; both work the same. */
    public SoundPlayer(boolean main) {
    }

    public void run() {
        // Takes requests one at a time; plays made meanwhile keep only the latest name and loops.
        while (true) {
            String name;
            int loops;
            synchronized (this) {
                // Rechecks after every wake, so interrupts and spurious wakeups just wait again.
                while (requestName == null && !closed) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (closed) {
                    return;
                }
                name = requestName;
                loops = requestLoops;
                // Cleared before the work starts, so a play during the load becomes a new request
                // that runs next.
                requestName = null;
                busy = true;
            }
            // Outside the lock: realize and prefetch block, and play, pause and stop must not wait
            // for them.
            start(name, loops);
            synchronized (this) {
                busy = false;
            }
        }
    }

    /** Adds the named sounds of a pack; sounds loaded before stay. The ids are always 1. */
    public void load(String pack, String[] names, int[] ids) {
        ResourcePack resources = new ResourcePack(pack, false);
        for (int i = 0; i < names.length; i++) {
            add(resources, names[i]);
        }
    }

    public void loadEntry(String pack, String name, int id) {
        // Opens the pack for this one sound; the id is not used.
        add(new ResourcePack(pack, false), name);
    }

    private void add(ResourcePack resources, String name) {
        try {
            // A name loaded again replaces the earlier sound.
            sounds.put(name, resources.load(name));
        } catch (IllegalArgumentException e) {
            // A missing sound file only means silence
            System.out.println(e.getMessage());
        }
    }

    /** Plays a loaded sound: loops -1 repeats forever, 1 plays once. It replaces the sound before. */
    public synchronized void play(String name, int loops) {
        // Set at once, before the thread starts the sound, and kept even if it never plays.
        currentName = name;
        requestName = name;
        requestLoops = loops;
        // Wakes the sound thread; a request not yet taken is overwritten, so of quick calls only
        // the last plays.
        notify();
    }

    // On the sound thread
    private void start(String name, int loops) {
        synchronized (this) {
            // The sound before ends first, even when the new one is missing or the channel is off.
            closePlayer();
        }
        Resource sound = (Resource) sounds.get(name);
        // An unknown name or a switched-off channel leaves silence.
        if (sound == null || !enabled) {
            return;
        }
        try {
            Player next = sound.createPlayer();
            next.realize();
            next.prefetch();
            // The loop count is set while the player is not started, as MMAPI requires.
            next.setLoopCount(loops);
            synchronized (this) {
                // close may have run during the load; then this player is closed instead of
                // started.
                if (closed) {
                    next.close();
                    return;
                }
                player = next;
                // Volume goes on before start, so the sound begins at the set level.
                applyVolume();
                player.start();
            }
        } catch (IOException e) {
            System.out.println("sound " + name + ": " + e);
        } catch (MediaException e) {
            System.out.println("sound " + name + ": " + e);
        } catch (RuntimeException e) {
            // A device without an audio line fails here; the game goes on in silence
            System.out.println("sound " + name + ": " + e);
        }
    }

    private void closePlayer() {
        if (player != null) {
            player.close();
            player = null;
        }
        // A closed player cannot resume, so the pause mark goes with it.
        paused = false;
    }

    private void applyVolume() {
        if (player != null) {
            // A device may offer no volume control; then the volume is only stored.
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
        }
    }

    public synchronized void setVolume(int volume) {
        this.volume = volume;
        applyVolume();
    }

    /** Stops a sound that is playing; resume starts it again. */
    public synchronized void pause() {
        // Only a started player is stopped, so pausing twice or pausing silence marks nothing for
        // resume.
        if (player != null && player.getState() == Player.STARTED) {
            try {
                player.stop();
                paused = true;
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    /** Does nothing unless pause stopped a sound, so it may be called every frame. */
    public synchronized void resume() {
        if (paused && player != null) {
            paused = false;
            try {
                player.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    /** Ends the current sound and any request not yet started; the loaded sounds stay. */
    public synchronized void stop() {
        // Drops a request not yet taken; one the thread already took still starts afterwards.
        requestName = null;
        closePlayer();
    }

    /** Ends the thread and frees the player and the sounds. */
    public synchronized void close() {
        // Set under the lock, so a load in progress sees it and closes its player.
        closed = true;
        requestName = null;
        closePlayer();
        sounds.clear();
        // Wakes the thread so it sees closed and returns.
        notify();
    }

    public synchronized boolean isReady() {
        // Ready when nothing is queued or loading; a sound may still be sounding.
        return requestName == null && !busy;
    }

    /** 0 switches the channel off (the current sound ends), any other value on. */
    public void setEnabled(int enable) {
        // The thread checks enabled only when it starts a request, so one already past that check
        // still plays.
        enabled = enable != 0;
        if (!enabled) {
            stop();
        }
    }

    public String getCurrentName() {
        // The last name passed to play, even if it failed to load, was stopped or the channel is
        // off.
        return currentName;
    }

    /** True while the channel is switched on: enabled with a volume above 0. */
    public boolean isPlaying() {
        // Says nothing about whether a sound is sounding now.
        return enabled && volume > 0;
    }
}
