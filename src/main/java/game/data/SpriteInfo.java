package game.data;

/** A dialog stage sprite: the /r12 file base name and the frame shown. */
public class SpriteInfo {
    public String name;
    public int frame;

    /**
     * Only stores the name and frame; no file is opened here.
     */
    public SpriteInfo(String name, int frame) {
        this.name = name;
        this.frame = frame;
    }
}
