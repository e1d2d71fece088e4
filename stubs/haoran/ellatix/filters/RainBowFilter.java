// Small replacement, in stubs/, of outside filter code that no registry serves (the
// haoran.ellatix.filters image filters), written from this app's callers in applyFilter.
package haoran.ellatix.filters;

/** Rainbow wash: 40% of a rainbow whose hues run once diagonally across the picture. */
public class RainBowFilter extends PixelFilter {
    int pixel(Image image, int x, int y, int red, int green, int blue) {
        double angle = 2 * Math.PI * (x + y) / (image.width + image.height);
        return rgb(0.6 * red + 51 * (1 + Math.sin(angle)),
                0.6 * green + 51 * (1 + Math.sin(angle + 2 * Math.PI / 3)),
                0.6 * blue + 51 * (1 + Math.sin(angle + 4 * Math.PI / 3)));
    }
}
