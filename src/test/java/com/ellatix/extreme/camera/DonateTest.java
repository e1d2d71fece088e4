/*
 * Reaches the donate activity from the launcher through refresh to the hub and then donate, and
 * checks the toasts the billing answers produce. donate() first writes a picture into the folder
 * the host is built on, so the hub has a picture to open on. IabHelper.setPaidForTests is a static
 * switch shared by every test, so paid() turns it back off in a finally block even when the tap
 * fails.
 */
package com.ellatix.extreme.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ellatix.biling.IabHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Donations from the hub's donate button, with the billing stand-in answering unpaid or (set by the test) paid. */
@RunWith(RobolectricTestRunner.class)
public class DonateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    AppHost host;

    Activity donate() throws Exception {
        // The picture must exist before the host is made on the folder's root.
        AppHost.write(Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888), folder.newFile("picture.png"));
        host = new AppHost(folder.getRoot());
        host.launch();
        host.tap("ibRefresh");
        Activity donate = host.tap("ibDonate");
        assertTrue(donate instanceof ActDonate);
        return donate;
    }

    /** Unpaid: each of the five buttons shows the purchase-error toast and the screen stays. */
    @Test
    public void unpaid() throws Exception {
        Activity donate = donate();
        for (String size : new String[]{"small", "medium", "large", "xl", "xxl"}) {
            // Cleared per button, so each button's own toast is checked rather than the previous
            // one's.
            ShadowToast.reset();
            host.tap("donate_button_" + size);
            assertTrue(size, ShadowToast.getTextOfLatestToast().startsWith("Purchase error: "));
            // An error must not close the donate screen.
            assertFalse(donate.isFinishing());
        }
    }

    /** Paid (set only by this test): the small button's purchase is consumed and thanked for. */
    @Test
    public void paid() throws Exception {
        Activity donate = donate();
        // Turned on only after the screen is open, so just the purchase tap sees the paid answer.
        IabHelper.setPaidForTests(true);
        try {
            host.tap("donate_button_small");
        } finally {
            IabHelper.setPaidForTests(false);
        }
        assertEquals(donate.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());
    }
}
