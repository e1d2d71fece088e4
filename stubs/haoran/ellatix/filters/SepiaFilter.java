// Small replacement, in stubs/, of outside filter code that no registry serves (the
// haoran.ellatix.filters image filters), written from this app's callers in applyFilter.
package haoran.ellatix.filters;

/** Brown tone: the pixel's brightness with red raised by 40, green by 20 and blue lowered by 20. */
public class SepiaFilter extends PixelFilter {
    int pixel(Image image, int x, int y, int red, int green, int blue) {
        double grey = luminance(red, green, blue);
        return rgb(grey + 40, grey + 20, grey - 20);
    }
}
