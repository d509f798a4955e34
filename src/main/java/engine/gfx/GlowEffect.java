package engine.gfx;

/**
 * A glowing colour band: a ramp whose top runs between two colours and whose bottom runs
 * between two others, pulsing back and forth over a period of frames.
 */
public class GlowEffect {
    private ColorRamp ramp;
    private int top0;
    private int top1;
    private int bottom0;
    private int bottom1;
    private int period;
    private int phase;

    /**
     * period must be above 0: build divides by it and update takes the phase modulo 2 * period.
     */
    public void init(int top0, int top1, int bottom0, int bottom1, int period, int height) {
        this.top0 = top0;
        this.top1 = top1;
        this.bottom0 = bottom0;
        this.bottom1 = bottom1;
        this.period = period;
        phase = 0;
        ramp = new ColorRamp(height, false);
        build();
    }

    public ColorRamp getRamp() {
        return ramp;
    }

    /** Moves the glow on by one frame. */
    public void update() {
        // With period 10 the phase runs 0..19, so k rises 0..10 and falls back 9..1.
        phase = (phase + 1) % (2 * period);
        build();
    }

    private void build() {
        // The phase rises to the period and falls back, so the glow pulses.
        int k = phase <= period ? phase : 2 * period - phase;
        int top = ColorRamp.mix(top0, top1, k, period);
        int bottom = ColorRamp.mix(bottom0, bottom1, k, period);
        // Rebuilds every entry each frame: the first gets top, the last gets bottom.
        ramp.fill(0, ramp.getHeight() - 1, top, bottom);
    }
}
