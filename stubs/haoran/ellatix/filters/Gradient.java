// Small replacement, in stubs/, of outside filter code that no registry serves (the
// haoran.ellatix.filters image filters), written from this app's callers in applyFilter.
package haoran.ellatix.filters;

/** Colours spread evenly from position 0 to position 1. */
public class Gradient {
    private final int[] colors;

    private Gradient(int... colors) {
        this.colors = colors;
    }

    /** Dusk: orange, rose, violet. */
    public static Gradient Scene3() {
        return new Gradient(0xFFFFA040, 0xFFFF6080, 0xFF8060C0);
    }

    /** A channel (shift 16 red, 8 green, 0 blue) at a position in 0-1, blended from the nearest two colours. */
    double channel(double position, int shift) {
        double place = position * (colors.length - 1);
        int index = Math.min((int) place, colors.length - 2);
        double part = place - index;
        return (colors[index] >> shift & 255) * (1 - part) + (colors[index + 1] >> shift & 255) * part;
    }
}
