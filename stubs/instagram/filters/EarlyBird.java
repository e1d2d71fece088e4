// Small replacement, in stubs/, of outside filter code that no registry serves (the
// instagram.filters looks), written from this app's callers in applyFilter.
package instagram.filters;

import android.content.res.Resources;
import android.graphics.Bitmap;

/** Early Bird look: muted (saturation 0.6), warm (red up, blue down), lifted, dark corners. */
public class EarlyBird {
    /** The resources are taken as the app passes them; this replacement draws its corners itself. */
    public Bitmap transform(Bitmap picture, Resources resources) {
        return Look.draw(picture, 0.6f, 1.0f, 1.15f, 0.8f, 20, 140);
    }
}
