// Small replacement, in stubs/, of outside filter code that no registry serves (the
// haoran.ellatix.filters image filters), written from this app's callers in applyFilter.
package haoran.ellatix.filters;

/**
 * Base of the filters here: process sets every pixel's red, green and blue to pixel(...), which
 * reads the unworked pixels, and keeps its alpha.
 */
abstract class PixelFilter {
    public Image process(Image image) {
        int[] worked = new int[image.pixels.length];
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = image.pixels[y * image.width + x];
                worked[y * image.width + x] = argb & 0xFF000000
                        | pixel(image, x, y, argb >> 16 & 255, argb >> 8 & 255, argb & 255);
            }
        }
        image.pixels = worked;
        return image;
    }

    /** Returns the worked RGB of the pixel at (x, y), built with rgb(...). */
    abstract int pixel(Image image, int x, int y, int red, int green, int blue);

    /** Packs red, green and blue, each rounded and clamped to 0-255. */
    static int rgb(double red, double green, double blue) {
        return clamp(red) << 16 | clamp(green) << 8 | clamp(blue);
    }

    static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    static double luminance(int red, int green, int blue) {
        return 0.299 * red + 0.587 * green + 0.114 * blue;
    }

    /** Grain in [-1, 1) hashed from the position, so the same picture always gets the same grain. */
    static double noise(int x, int y) {
        int hash = x * 73856093 ^ y * 19349663;
        hash ^= hash >>> 13;
        hash *= 0x5BD1E995;
        hash ^= hash >>> 15;
        return (hash & 0xFFFF) / 32768.0 - 1;
    }

    /** Distance of (x, y) from the picture's centre: 0 there, nearly 1 in the corners. */
    static double corner(Image image, int x, int y) {
        double across = (2.0 * x + 1 - image.width) / image.width;
        double down = (2.0 * y + 1 - image.height) / image.height;
        return Math.sqrt((across * across + down * down) / 2);
    }
}
