// Small replacement, in stubs/, of outside filter code that no registry serves (the
// instagram.filters looks), written from this app's callers in applyFilter.
package instagram.filters;

import android.graphics.Bitmap;

/** Amaro look: bright and airy (lifted by 25, contrast 0.9), a little cooler, soft corners. */
public class Amaro {
    public Bitmap transform(Bitmap picture) {
        return Look.draw(picture, 1.1f, 0.9f, 0.95f, 1.05f, 25, 60);
    }
}
