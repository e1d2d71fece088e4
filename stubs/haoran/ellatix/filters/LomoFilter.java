// Small replacement, in stubs/, of outside filter code that no registry serves (the
// haoran.ellatix.filters image filters), written from this app's callers in applyFilter.
package haoran.ellatix.filters;

/** Lomo look: saturation 1.5 and contrast 1.3, then corners darkened by up to 70%. */
public class LomoFilter extends PixelFilter {
    int pixel(Image image, int x, int y, int red, int green, int blue) {
        double grey = luminance(red, green, blue), distance = corner(image, x, y);
        double shade = 1 - 0.7 * distance * distance;
        return rgb(shade * strong(red, grey), shade * strong(green, grey), shade * strong(blue, grey));
    }

    private static double strong(int value, double grey) {
        return (grey + 1.5 * (value - grey) - 128) * 1.3 + 128;
    }
}
