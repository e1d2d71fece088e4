// Small replacement, in stubs/, of outside filter code that no registry serves (the
// haoran.ellatix.filters image filters), written from this app's callers in applyFilter.
package haoran.ellatix.filters;

/**
 * Old print: brightness faded into 50-220, grain of up to 25 levels from noise(x, y), then toned
 * brown (red +30, green +10, blue -20).
 */
public class OldPhotoFilter extends PixelFilter {
    int pixel(Image image, int x, int y, int red, int green, int blue) {
        double grey = 50 + luminance(red, green, blue) * 170 / 255 + 25 * noise(x, y);
        return rgb(grey + 30, grey + 10, grey - 20);
    }
}
