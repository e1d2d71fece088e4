// Small replacement, in stubs/, of outside filter code that no registry serves (the
// haoran.ellatix.filters image filters), written from this app's callers in applyFilter.
package haoran.ellatix.filters;

/**
 * Hue shift by the given degrees: each colour is rotated about the grey axis of the RGB cube
 * (red towards green for positive degrees), so greys stay and 360 gives back the same colours.
 */
public class HslModifyFilter extends PixelFilter {
    // Weights of the rotation matrix: a channel's own value, the next channel's and the previous one's.
    private final double same, next, previous;

    public HslModifyFilter(float hue) {
        double angle = Math.toRadians(hue), cos = Math.cos(angle), sin = Math.sin(angle) / Math.sqrt(3);
        same = cos + (1 - cos) / 3;
        next = (1 - cos) / 3 - sin;
        previous = (1 - cos) / 3 + sin;
    }

    int pixel(Image image, int x, int y, int red, int green, int blue) {
        return rgb(same * red + next * green + previous * blue,
                previous * red + same * green + next * blue,
                next * red + previous * green + same * blue);
    }
}
