// Small replacement, in stubs/, of outside filter code that no registry serves (the
// haoran.ellatix.filters image filters), written from this app's callers in applyFilter.
package haoran.ellatix.filters;

/**
 * Comic look: each channel flattened to 4 levels (0, 85, 170, 255), and black where the
 * brightness differences to the neighbours left/right plus up/down exceed 60.
 */
public class ComicFilter extends PixelFilter {
    int pixel(Image image, int x, int y, int red, int green, int blue) {
        double edge = Math.abs(grey(image, x + 1, y) - grey(image, x - 1, y))
                + Math.abs(grey(image, x, y + 1) - grey(image, x, y - 1));
        if (edge > 60) {
            return 0;
        }
        return rgb(Math.round(red / 85.0) * 85, Math.round(green / 85.0) * 85,
                Math.round(blue / 85.0) * 85);
    }

    /** Brightness of the unworked pixel at (x, y), taken from the nearest edge outside the picture. */
    private static double grey(Image image, int x, int y) {
        x = Math.max(0, Math.min(image.width - 1, x));
        y = Math.max(0, Math.min(image.height - 1, y));
        int argb = image.pixels[y * image.width + x];
        return luminance(argb >> 16 & 255, argb >> 8 & 255, argb & 255);
    }
}
