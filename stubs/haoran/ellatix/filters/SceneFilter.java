// Small replacement, in stubs/, of outside filter code that no registry serves (the
// haoran.ellatix.filters image filters), written from this app's callers in applyFilter.
package haoran.ellatix.filters;

/**
 * Tints the picture with a gradient laid across it at the given angle in degrees (0 runs left to
 * right): each channel is scaled by 0.4 + 0.6 * the gradient's channel / 255 at that place.
 */
public class SceneFilter extends PixelFilter {
    private final double cos, sin;
    private final Gradient gradient;

    public SceneFilter(float angle, Gradient gradient) {
        cos = Math.cos(Math.toRadians(angle));
        sin = Math.sin(Math.toRadians(angle));
        this.gradient = gradient;
    }

    int pixel(Image image, int x, int y, int red, int green, int blue) {
        double along = (x + 0.5) / image.width * cos + (y + 0.5) / image.height * sin;
        double position = (along - Math.min(0, cos) - Math.min(0, sin)) / (Math.abs(cos) + Math.abs(sin));
        return rgb(red * (0.4 + 0.6 * gradient.channel(position, 16) / 255),
                green * (0.4 + 0.6 * gradient.channel(position, 8) / 255),
                blue * (0.4 + 0.6 * gradient.channel(position, 0) / 255));
    }
}
