/*
 * Part of the Android host: Robolectric's own shadows of TabHost and TabSpec keep the tabs in a
 * list and build no tab views, so every tab's content shows at once and no tab can be tapped.
 * These shadows replace them and implement nothing, so the framework's real TabHost runs.
 */
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /**
     * Empty for the same reason: TabSpec's real methods run and set up each tab's indicator and
     * content.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
