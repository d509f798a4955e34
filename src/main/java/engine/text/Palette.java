package engine.text;

import engine.ui.TextRenderer;

/** The dialog renderer handed to the level script: a TextRenderer that types its text out. */
public class Palette extends TextRenderer {

    public Palette() {
        // Each draw reveals one more character instead of the whole text.
        typewriter = true;
    }
}
