// Small replacement, in stubs/, of outside filter code that no registry serves (the
// instagram.filters looks), written from this app's callers in applyFilter.
package instagram.filters;

import android.graphics.Bitmap;

/** Lomo-Fi look: saturated (1.6) and contrasty (1.4), with heavy dark corners. */
public class LomoFi {
    public Bitmap transform(Bitmap picture) {
        return Look.draw(picture, 1.6f, 1.4f, 1.0f, 1.0f, 0, 180);
    }
}
