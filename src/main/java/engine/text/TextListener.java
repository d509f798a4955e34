package engine.text;

/** Listens to a DialogBook; used only as a type. */
public interface TextListener {
}
