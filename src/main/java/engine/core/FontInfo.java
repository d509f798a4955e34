package engine.core;

/** The metrics of a font used by laid-out text. */
public class FontInfo {
    public int height;

    public FontInfo(int height) {
        this.height = height;
    }
}
