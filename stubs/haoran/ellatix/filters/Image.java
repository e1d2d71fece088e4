// Small replacement, in stubs/, of outside filter code that no registry serves (the
// haoran.ellatix.filters image filters), written from this app's callers in applyFilter.
package haoran.ellatix.filters;

import android.graphics.Bitmap;

/** Holds a picture's ARGB pixels, row by row, for the filters; the given Bitmap is never changed. */
public class Image {
    int width;
    int height;
    int[] pixels;
    private Bitmap image;

    public Image(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        image = bitmap;
    }

    /** Writes the worked pixels into a mutable ARGB_8888 copy, which getImage then returns. */
    public void copyPixelsFromBuffer() {
        image = image.copy(Bitmap.Config.ARGB_8888, true);
        image.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public Bitmap getImage() {
        return image;
    }
}
