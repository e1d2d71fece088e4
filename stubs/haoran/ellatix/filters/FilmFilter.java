// Small replacement, in stubs/, of outside filter code that no registry serves (the
// haoran.ellatix.filters image filters), written from this app's callers in applyFilter.
package haoran.ellatix.filters;

/**
 * Film look of a strength in 0-100: an S-shaped tone curve, a warm cast (red up, blue down by 12)
 * and grain of up to 8 levels, each scaled by strength / 100.
 */
public class FilmFilter extends PixelFilter {
    private final double amount;

    public FilmFilter(float strength) {
        amount = strength / 100.0;
    }

    int pixel(Image image, int x, int y, int red, int green, int blue) {
        double grain = 8 * amount * noise(x, y);
        return rgb(curve(red) + 12 * amount + grain, curve(green) + grain,
                curve(blue) - 12 * amount + grain);
    }

    private double curve(int value) {
        double level = value / 255.0;
        return value + amount * (255 * level * level * (3 - 2 * level) - value);
    }
}
