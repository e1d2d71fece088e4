/*
 * Runs the app once from the launcher and screenshots each screen, taking the picture folder and
 * the taps from system properties. Each step goes through AppHost, whose follow brings the
 * resulting screen on top before its PNG is taken.
 */
package com.ellatix.extreme.camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start command (see README): runs the app as a user starts it, with the media store holding
 * the pictures of -Dpictures=FOLDER, and writes a PNG of the screen. -Dtaps=id,id,... then taps
 * those views one after another ("back" presses back, "grid:N" taps item N of a list or grid),
 * with a PNG after each step. The device's
 * gallery app picks the newest picture; its camera app takes the camera's test card.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // An unset property gives an empty media store.
        String folder = System.getProperty("pictures", "");
        AppHost host = new AppHost(folder.isEmpty() ? null : new File(folder));
        host.installDeviceApps();
        host.launch();
        System.out.println("screen: " + host.screenshot("0-" + host.top().getLocalClassName()));
        int step = 0;
        // Blank entries, including the one an unset property gives, are skipped and take no step
        // number.
        for (String name : System.getProperty("taps", "").split(",")) {
            if (name.trim().isEmpty())
                continue;
            if (name.trim().equals("back"))
                host.back();
            else
                host.tap(name.trim());
            step++;
            // Colons become underscores in the file name: step 2 tapping grid:3 on ActMainMenu
            // writes 2-grid_3-ActMainMenu.png.
            System.out.println("screen: " + host.screenshot(step + "-" + name.trim().replace(':', '_') + "-" + host.top().getLocalClassName()));
        }
    }
}
