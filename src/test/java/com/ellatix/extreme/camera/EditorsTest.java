/*
 * Opens each picture editor from the hub and checks its effect through numbers and pixels rather
 * than exact images. hub() writes a generated picture, launches the host and taps refresh to reach
 * the hub; measure() reduces a bitmap to luminance, spread, chroma, neighbour step and cast, so
 * each edit can be compared with the start. filtered() runs the filter library directly to get the
 * expected OK result, answer() handles the question back asks after a change, and assertCompare()
 * toggles tbSee twice. The frames test replaces the AsyncTask executor and must switch it back to
 * immediate running before the tasks it holds are run.
 */
package com.ellatix.extreme.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellatix.controls.TransparentProgressDialog;
import com.ellatix.filters.ImageFilters;
import com.ellatix.filters.applyFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The five picture editors (jobs 6-10), each opened from the hub reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by hub(); every test starts there.
     */
    AppHost host;

    /** The hub (refresh button) on a dull, warm-cast, textured 64x48 picture. */
    ActSecondMenu hub() throws Exception {
        return hub(64, 48);
    }

    /** The same picture drawn at the given size, in blocks when larger. */
    ActSecondMenu hub(int w, int h) throws Exception {
        int[] p = new int[w * h];
        for (int i = 0; i < p.length; i++) {
            // Maps each pixel to a 64x48 grid, so larger sizes repeat each cell in blocks: at w =
            // 600, column 300 gives x = 300·64/600 = 32.
            int x = i % w * 64 / w, y = i / w * 48 / h;
            // Red 130 to 151, green 100 to 116 and blue 80 to 87 give a warm cast (red minus blue
            // about 50 to 70) and a narrow brightness range, while the modulo terms add the fine
            // texture that sharpen and blur change.
            p[i] = Color.rgb(130 + x / 4 + x * y % 7, 100 + y / 4 + (x + y) % 5, 80 + x % 8);
        }
        AppHost.write(Bitmap.createBitmap(p, w, h, Bitmap.Config.ARGB_8888), folder.newFile("photo.png"));
        host = new AppHost(folder.getRoot());
        host.launch();
        return (ActSecondMenu) host.tap("ibRefresh");
    }

    /** The pictures of the buttons in the row of the first one; each also has a label word. */
    static List<Bitmap> previews(View first) {
        ViewGroup row = (ViewGroup) first.getParent();
        List<Bitmap> list = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            ViewGroup button = (ViewGroup) row.getChildAt(i);
            // Child 1 of each button holds the label and child 0 the picture.
            assertFalse(((TextView) button.getChildAt(1)).getText().toString().trim().isEmpty());
            list.add(AppHost.shown((ImageView) button.getChildAt(0)));
        }
        return list;
    }

    static void assertDistinct(List<Bitmap> list) {
        for (int i = 0; i < list.size(); i++)
            for (int j = i + 1; j < list.size(); j++)
                assertFalse(i + "=" + j, list.get(i).sameAs(list.get(j)));
    }

    /** Answers the apply-changes question that back asks, and follows. */
    void answer(int which) {
        AlertDialog dialog = (AlertDialog) host.dialog();
        // The message is checked first, so a different dialog fails instead of being answered.
        assertEquals(host.top().getString(R.string.apply_changes), shadowOf(dialog).getMessage());
        host.tap(dialog.getButton(which));
    }

    /** The compare toggle shows the picture before the edit, then the edited one again. */
    void assertCompare(ImageView view, Bitmap before, Bitmap edited) {
        host.tap("tbSee");
        // The earlier picture may be a new copy, so pixels are compared; the edited one must be
        // the very same object.
        assertTrue(AppHost.shown(view).sameAs(before));
        host.tap("tbSee");
        assertSame(edited, AppHost.shown(view));
    }

    /** Mean luminance, its spread (std), mean chroma (max - min channel), mean step between neighbours, red minus blue. */
    static double[] measure(Bitmap b) {
        int w = b.getWidth(), n = w * b.getHeight();
        int[] p = new int[n];
        b.getPixels(p, 0, w, 0, 0, w, b.getHeight());
        // m[0] mean luminance, m[1] mean square then spread, m[2] chroma, m[3] horizontal step,
        // m[4] red minus blue.
        double[] lum = new double[n], m = new double[5];
        for (int i = 0; i < n; i++) {
            int r = Color.red(p[i]), g = Color.green(p[i]), bl = Color.blue(p[i]);
            // Luma from the Rec. 601 weights.
            lum[i] = 0.299 * r + 0.587 * g + 0.114 * bl;
            m[0] += lum[i] / n;
            m[1] += lum[i] * lum[i] / n;
            m[2] += (Math.max(r, Math.max(g, bl)) - Math.min(r, Math.min(g, bl))) / (double) n;
            // Only left neighbours count; the first column adds zero but still divides by n.
            m[3] += i % w > 0 ? Math.abs(lum[i] - lum[i - 1]) / n : 0;
            m[4] += (r - bl) / (double) n;
        }
        // Spread from variance = mean of squares minus squared mean.
        m[1] = Math.sqrt(m[1] - m[0] * m[0]);
        return m;
    }

    /** Same size, and each channel within 1 (rounding). */
    static void assertAlike(Bitmap a, Bitmap b) {
        assertEquals(a.getWidth(), b.getWidth());
        assertEquals(a.getHeight(), b.getHeight());
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                assertNear(a.getPixel(x, y), b.getPixel(x, y), 1);
    }

    static void assertNear(int p, int q, int tolerance) {
        // Shifts 0, 8, 16 and 24 pick blue, green, red and alpha; each must be within tolerance.
        for (int shift = 0; shift < 32; shift += 8)
            assertTrue(Integer.toHexString(p) + " " + Integer.toHexString(q), Math.abs((p >> shift & 255) - (q >> shift & 255)) <= tolerance);
    }

    /** The library's result of that code on the picture. */
    Bitmap filtered(Bitmap picture, int code) {
        // The library needs a context and leaves its result in its filtered field.
        applyFilter library = new applyFilter(host.top());
        library.applyFilters(picture, code);
        return library.filtered;
    }

    // A labelled preview per button; a filter runs behind the spinner on the preview; compare; OK returns it run on the whole picture.
    @Test
    public void filters() throws Exception {
        // A 600x800 picture makes the 480x640 preview differ from the whole picture.
        ActSecondMenu hub = hub(600, 800);
        Bitmap before = hub.bitmap;
        ActFilters filters = (ActFilters) host.tap("llFiltersMenu");
        assertEquals(76, previews(filters.btn1).size());
        // performClick, not a host tap, so the spinner can be seen showing before follow() runs
        // the pending work.
        filters.btn2.performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof TransparentProgressDialog && spinner.isShowing());
        host.follow();
        assertFalse(spinner.isShowing());
        // The expected preview is the hub picture scaled by 0.8, to 480x640.
        Bitmap brown = AppHost.shown(filters.iwPhoto), preview = new ImageFilters().scaleBitmap(before, 480, 640);
        assertFalse(brown.sameAs(preview));
        assertCompare(filters.iwPhoto, preview, brown);
        assertSame(hub, host.tap("ibOk"));
        // OK gives filter code 2 run on the full-size picture, not the scaled preview.
        assertTrue(hub.bitmap.sameAs(filtered(before, 2)));
        assertSame(hub.bitmap, AppHost.shown(hub.ivPhoto));
    }

    // Ten distinct previews; one applied changes the picture; back asks only after a change (No keeps, Yes returns it run on the whole picture).
    @Test
    public void effects() throws Exception {
        ActSecondMenu hub = hub(600, 800);
        Bitmap before = hub.bitmap;
        host.tap("llEffectsMenu");
        // Back with no change returns to the hub without a question.
        assertSame(hub, host.back());
        ActEffects effects = (ActEffects) host.tap("llEffectsMenu");
        List<Bitmap> icons = previews(effects.btnE1);
        assertEquals(10, icons.size());
        assertDistinct(icons);
        host.tap("btnE3");
        assertFalse(AppHost.shown(effects.iwPhoto).sameAs(before));
        host.back();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // No keeps the hub's very bitmap object.
        assertSame(before, hub.bitmap);
        effects = (ActEffects) host.tap("llEffectsMenu");
        host.tap("btnE3");
        host.back();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertSame(hub, host.top());
        // Button E3 is the library's code 203.
        assertTrue(hub.bitmap.sameAs(filtered(before, 203)));
    }

    // No slider; each correction, on the hub's dull warm-cast picture, moves it the right way; OK returns it.
    @Test
    public void fix() throws Exception {
        ActSecondMenu hub = hub();
        double[] start = measure(hub.bitmap);
        String[] items = {"llFixLevelsMenu", "llFixColorsMenu", "llFixContrastMenu", "llFixAllMenu", "llMakeUpMenu"};
        Bitmap[] out = new Bitmap[5];
        double[][] m = new double[5][];
        ActFix fix = null;
        for (int i = 0; i < 5; i++) {
            fix = (ActFix) host.tap("llFixMenu");
            // The slider stays hidden for every correction.
            assertFalse(fix.sbAdjust.isShown()); // its listener does nothing
            host.tap(items[i]);
            out[i] = AppHost.shown(fix.ivPhoto);
            m[i] = measure(out[i]);
            // The first four are left with back and No, so each correction starts from the hub
            // picture; the fifth stays open for compare and OK.
            if (i < 4) {
                host.back();
                answer(DialogInterface.BUTTON_NEGATIVE);
            }
        }
        assertTrue(m[0][1] > start[1] * 2); // levels widen the range
        assertTrue(Math.abs(m[1][4]) < Math.abs(start[4]) / 4); // colours neutralise the cast
        assertTrue(m[2][1] > start[1] * 2); // contrast stretches brightness
        // Fix all both widens the range and neutralises the cast.
        assertTrue(m[3][1] > start[1] * 2 && Math.abs(m[3][4]) < Math.abs(start[4]) / 4);
        assertTrue(Math.abs(m[4][4]) < Math.abs(start[4]) / 4 && m[4][3] < m[3][3]); // make-up also smooths
        assertCompare(fix.ivPhoto, hub.bitmap, out[4]);
        host.tap("ibOk");
        assertSame(out[4], hub.bitmap);
    }

    // Brightness, then contrast, saturation, sharpen and blur each on top of the last; OK returns it.
    @Test
    public void adjust() throws Exception {
        ActSecondMenu hub = hub();
        double[] start = measure(hub.bitmap);
        ActAdjust adjust = (ActAdjust) host.tap("llAdjustMenu");
        host.tap("llBrightnessMenu");
        adjust.sbAdjust.setProgress(170);
        Bitmap last = AppHost.shown(adjust.ivPhoto);
        // Brightness must raise mean luminance by more than 30.
        assertTrue(measure(last)[0] > start[0] + 30);
        host.tap("llContrastMenu");
        // Changing control alone leaves the picture alike, so the brightened one is the base for
        // contrast.
        assertAlike(last, AppHost.shown(adjust.ivPhoto));
        adjust.sbAdjust.setProgress(150);
        double[] m = measure(AppHost.shown(adjust.ivPhoto));
        // Contrast must raise spread by 20% over the brightened picture while keeping its
        // brightness gain.
        assertTrue(m[1] > measure(last)[1] * 1.2 && m[0] > start[0] + 30);
        last = AppHost.shown(adjust.ivPhoto);
        host.tap("llSaturationMenu");
        adjust.sbAdjust.setProgress(500);
        assertTrue(measure(AppHost.shown(adjust.ivPhoto))[2] > measure(last)[2] * 1.2);
        last = AppHost.shown(adjust.ivPhoto);
        host.tap("llSharpenMenu");
        // Sharpen and blur are driven through release(), with a touch start and stop around the
        // change, unlike the earlier controls.
        release(adjust.sbAdjust, 5);
        assertTrue(measure(AppHost.shown(adjust.ivPhoto))[3] > measure(last)[3] * 1.2);
        last = AppHost.shown(adjust.ivPhoto);
        host.tap("llBlurMenu");
        release(adjust.sbAdjust, 3);
        // Blur must at least halve the neighbour step left by sharpen.
        assertTrue(measure(AppHost.shown(adjust.ivPhoto))[3] < measure(last)[3] / 2);
        last = AppHost.shown(adjust.ivPhoto);
        assertCompare(adjust.ivPhoto, hub.bitmap, last);
        host.tap("ibOk");
        assertSame(last, hub.bitmap);
    }

    /** Moves the bar to the value and lifts the finger. */
    static void release(SeekBar bar, int value) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        // Stopping the touch comes after the new value, as with a real drag; settle then runs work
        // queued by the listener.
        listener.onStopTrackingTouch(bar);
        AppHost.settle();
    }

    // Adjust rule: each control's starting position (and going back to brightness) leaves the picture as it is.
    @Test
    public void adjustStartsAreIdentities() throws Exception {
        ActSecondMenu hub = hub();
        ActAdjust adjust = (ActAdjust) host.tap("llAdjustMenu");
        for (String item : new String[]{"llContrastMenu", "llSaturationMenu", "llSharpenMenu", "llBlurMenu", "llBrightnessMenu"}) {
            host.tap(item);
            // Each control's start, brightness last as the return, keeps every channel within 1 of
            // the hub picture.
            assertAlike(hub.bitmap, AppHost.shown(adjust.ivPhoto));
        }
    }

    // A frame picked before the previews are made; thirteen distinct previews; each frame covers the border and keeps the photo in the middle; OK returns it.
    @Test
    public void frames() throws Exception {
        ActSecondMenu hub = hub();
        Bitmap photo = hub.bitmap;
        int w = photo.getWidth(), h = photo.getHeight();
        List<Runnable> later = new ArrayList<>();
        // AsyncTasks are held instead of run, so no previews exist when frame 2 is tapped, yet it
        // must still apply.
        ShadowPausedAsyncTask.overrideExecutor(later::add);
        ActFrames frames = (ActFrames) host.tap("llFrameMenu");
        host.tap("btnF2");
        assertFalse(AppHost.shown(frames.iwPhoto).sameAs(photo));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The executor is put back to immediate running first, so tasks started by the held ones
        // run too.
        later.forEach(Runnable::run);
        AppHost.settle();
        List<Bitmap> icons = previews(frames.btnE1);
        assertEquals(13, icons.size());
        assertDistinct(icons);
        Bitmap framed = null;
        for (int i = 1; i <= 13; i++) {
            host.tap("btnF" + i);
            framed = AppHost.shown(frames.iwPhoto);
            assertEquals(w, framed.getWidth());
            assertEquals(h, framed.getHeight());
            int corner = framed.getPixel(0, 0);
            // The corner must be opaque and differ from the photo's corner by at least 8 in red or
            // blue, so the frame covers it.
            assertEquals("frame " + i, 255, Color.alpha(corner));
            assertFalse("frame " + i, Math.abs(Color.red(corner) - Color.red(photo.getPixel(0, 0))) < 8
                    && Math.abs(Color.blue(corner) - Color.blue(photo.getPixel(0, 0))) < 8);
            // The middle stays within 16 per channel of the photo.
            assertNear(photo.getPixel(w / 2, h / 2), framed.getPixel(w / 2, h / 2), 16);
        }
        assertCompare(frames.iwPhoto, photo, framed);
        host.tap("ibOk");
        // OK hands the last frame's very bitmap to the hub.
        assertSame(framed, hub.bitmap);
    }
}
