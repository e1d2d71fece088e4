// Small replacement, in stubs/, of outside filter code that no registry serves (the
// haoran.ellatix.filters image filters), written from this app's callers in applyFilter.
package haoran.ellatix.filters;

/** Faded warm print: colours half way to grey, red up and blue down, pressed into 40-244. */
public class VintageFilter extends PixelFilter {
    int pixel(Image image, int x, int y, int red, int green, int blue) {
        double grey = luminance(red, green, blue);
        return rgb(40 + 0.8 * ((red + grey) / 2 + 20), 40 + 0.8 * (green + grey) / 2,
                40 + 0.8 * ((blue + grey) / 2 - 25));
    }
}
