package engine.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The frames and animations of a sprite, read from a .sprite file (big-endian):
 * short frameCount; per frame: short sx, sy, w, h (source rect in the image), short ox, oy (where
 * the piece goes relative to the origin), byte rectCount, per rect: byte kind, short x, y, w, h
 * (kind 0 = area, 1 = anchor, 2.. = boxes). short animCount; per animation: byte loop,
 * short stepCount, per step: short frame, byte duration (game frames).
 */
public class SpriteData {
    public short[][] frames;
    public byte[][] rectKinds;
    public short[][][] rects;
    public boolean[] loops;
    public short[][] stepFrames;
    public byte[][] stepDurations;

    public SpriteData(Resource res) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(res.getBytes()));
        try {
            // Counts are signed shorts; a value over 32767 reads negative and the array allocation
            // throws.
            int frameCount = in.readShort();
            // Each row is {sx, sy, w, h, ox, oy}; Sprite reads indexes 2..5 for size and offset.
            frames = new short[frameCount][6];
            rectKinds = new byte[frameCount][];
            rects = new short[frameCount][][];
            for (int i = 0; i < frameCount; i++) {
                for (int j = 0; j < 6; j++) {
                    frames[i][j] = in.readShort();
                }
                // readByte is signed, so a rect count over 127 reads negative.
                int rectCount = in.readByte();
                rectKinds[i] = new byte[rectCount];
                rects[i] = new short[rectCount][4];
                for (int r = 0; r < rectCount; r++) {
                    rectKinds[i][r] = in.readByte();
                    for (int j = 0; j < 4; j++) {
                        rects[i][r][j] = in.readShort();
                    }
                }
            }
            int animCount = in.readShort();
            loops = new boolean[animCount];
            stepFrames = new short[animCount][];
            stepDurations = new byte[animCount][];
            for (int a = 0; a < animCount; a++) {
                // Any nonzero byte makes the animation loop.
                loops[a] = in.readByte() != 0;
                int steps = in.readShort();
                stepFrames[a] = new short[steps];
                stepDurations[a] = new byte[steps];
                for (int s = 0; s < steps; s++) {
                    stepFrames[a][s] = in.readShort();
                    // Signed byte: 1..127 frames; Sprite.tick moves on every tick for 0 or less.
                    stepDurations[a][s] = in.readByte();
                }
            }
            in.close();
        } catch (IOException e) {
            // A truncated file ends in an EOFException, an IOException, and is reported as bad
            // data.
            throw new IllegalArgumentException("bad sprite data");
        }
    }

    public int getAnimationCount() {
        return loops.length;
    }

    /** The i-th rect of the given kind in a frame, relative to the origin; null if none. */
    public Rect getRect(int frame, int index, int kind) {
        // Only rects of the asked kind are counted: index 1 of kind 0 with kinds {0, 2, 0} gives
        // the third rect.
        byte[] kinds = rectKinds[frame];
        for (int r = 0; r < kinds.length; r++) {
            if (kinds[r] == kind) {
                if (index == 0) {
                    short[] v = rects[frame][r];
                    // A new Rect each call, so callers may move it.
                    return new Rect(v[0], v[1], v[2], v[3]);
                }
                index--;
            }
        }
        return null;
    }
}
