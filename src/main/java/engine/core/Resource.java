package engine.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/** One file of a resource pack: its name and bytes. */
public class Resource {
    private final String name;
    private final byte[] bytes;

    public Resource(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public Image toImage() {
        // Decodes the bytes on every call; keep the Image if it is needed again.
        return Image.createImage(bytes, 0, bytes.length);
    }

    /** A player for a sound file; the type follows the file extension. */
    public Player createPlayer() throws IOException, MediaException {
        // The match is case-sensitive; every name not ending in ".wav" is given to the player as
        // MIDI.
        String type = name.endsWith(".wav") ? "audio/x-wav" : "audio/midi";
        return Manager.createPlayer(new ByteArrayInputStream(bytes), type);
    }
}
