package engine.ui;

/** Fixed-point numbers with 16 fraction bits (16.16), as TextEffect reads its speeds. */
public class Fixed {
    public static final int SHIFT = 16;

    /** Parses a decimal such as "12" or "6.5" into 16.16 fixed point. */
    public static long parse(String s) {
        int dot = s.indexOf('.');
        if (dot < 0) {
            return Long.parseLong(s) << SHIFT;
        }
        long value = Long.parseLong(s.substring(0, dot)) << SHIFT;
        String fraction = s.substring(dot + 1);
        long digits = 0;
        long scale = 1;
        for (int i = 0; i < fraction.length(); i++) {
            // "6.5": 6 << 16 = 393216, digits 5, scale 10.
            digits = digits * 10 + (fraction.charAt(i) - '0');
            scale *= 10;
        }
        // Shifting before dividing keeps the fraction bits: 327680 / 10 = 32768, total 425984. The
        // result rounds down.
        return value + (digits << SHIFT) / scale;
    }
}
