// Small replacement, in stubs/, of outside filter code that no registry serves (the
// haoran.ellatix.filters image filters), written from this app's callers in applyFilter.
package haoran.ellatix.filters;

/** Each channel rounded to the nearest of levels evenly spaced values from 0 to 255. */
public class PosterizeFilter extends PixelFilter {
    private final double step;

    public PosterizeFilter(int levels) {
        step = 255.0 / (levels - 1);
    }

    int pixel(Image image, int x, int y, int red, int green, int blue) {
        return rgb(Math.round(red / step) * step, Math.round(green / step) * step,
                Math.round(blue / step) * step);
    }
}
