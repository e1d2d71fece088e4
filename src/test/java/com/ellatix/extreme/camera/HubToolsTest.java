/*
 * Opens the hub through the launcher on a picture of four coloured quadrants, then runs its
 * rotate, resize and crop tools and checks the size and quadrant colours after each. hub() writes
 * the picture into a temporary folder, builds the AppHost on it and taps refresh; the tests then
 * tap through the host it stores in the field, so hub() must run first in each test.
 * assertQuadrants samples one point in the middle of each quadrant, and assertColour compares
 * channels with a tolerance, because scaling and cropping blend colours near the quadrant edges.
 */
package com.ellatix.extreme.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * The hub's rotate, resize and crop tools, run from the launcher on a 48x64 picture of four coloured
 * quadrants (portrait, since the hub turns a landscape picture without EXIF upright).
 */
@RunWith(RobolectricTestRunner.class)
public class HubToolsTest {
    static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, WHITE = Color.WHITE;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by hub() and used by the tests and count(); it is null until hub() has run.
     */
    AppHost host;

    /** Opens the hub on a picture whose quadrants are red, green (top), blue, white (bottom). */
    ActSecondMenu hub() throws Exception {
        Bitmap picture = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        int[] colours = {RED, GREEN, BLUE, WHITE};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colours[i]);
            // i % 2 picks the column and i / 2 the row. i=0 fills 0..24 x 0..32 red, 1 fills
            // 24..48 x 0..32 green, 2 fills 0..24 x 32..64 blue, and 3 fills 24..48 x 32..64
            // white.
            canvas.drawRect(i % 2 * 24, i / 2 * 32, i % 2 * 24 + 24, i / 2 * 32 + 32, paint);
        }
        AppHost.write(picture, folder.newFile("quadrants.png"));
        host = new AppHost(folder.getRoot());
        host.launch();
        return (ActSecondMenu) host.tap("ibRefresh");
    }

    /** Asserts the picture's size and the colours at the centres of its quadrants (TL, TR, BL, BR). */
    static void assertQuadrants(Bitmap bitmap, int width, int height, int... colours) {
        // Comparing the sizes as one WxH string shows both numbers in a failure message.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
        // Quadrant i is sampled at its centre: x is 1/4 or 3/4 of the width and y is 1/4 or 3/4 of
        // the height. On 48x64 that gives (12, 16), (36, 16), (12, 48) and (36, 48), well away
        // from the edges where colours blend.
        for (int i = 0; i < 4; i++)
            assertColour(colours[i], bitmap.getPixel((i % 2 * 2 + 1) * width / 4, (i / 2 * 2 + 1) * height / 4));
    }

    static void assertColour(int expected, int pixel) {
        // Shifts 0, 8 and 16 take blue, green and red in turn. Alpha is not compared, each channel
        // may be off by up to 40, and the failure message is the pixel in hex.
        for (int shift = 0; shift <= 16; shift += 8)
            assertEquals(Integer.toHexString(pixel), expected >> shift & 255, pixel >> shift & 255, 40);
    }

    /** Right + OK turns the hub's picture clockwise, two lefts 180 degrees, back + No keeps it. */
    @Test
    public void rotate() throws Exception {
        ActSecondMenu hub = hub();
        assertQuadrants(AppHost.shown(hub.ivPhoto), 48, 64, RED, GREEN, BLUE, WHITE);
        // The tap must open ActRotate. There, btnRight turns the preview, and ibOk brings the
        // turned picture back to the same hub instance.
        assertTrue(host.tap("llRotateMenu") instanceof ActRotate);
        host.tap("btnRight");
        assertSame(hub, host.tap("ibOk"));
        // A clockwise quarter turn makes the 48x64 picture 64x48. Blue moves from bottom-left to
        // top-left, red to top-right, white to bottom-left and green to bottom-right.
        assertQuadrants(AppHost.shown(hub.ivPhoto), 64, 48, BLUE, RED, WHITE, GREEN);
        host.tap("llRotateMenu");
        host.tap("btnLeft");
        host.tap("btnLeft");
        host.tap("ibOk");
        // Two left quarter turns make a half turn, so each colour swaps with the one diagonally
        // across and the size stays 64x48.
        assertQuadrants(AppHost.shown(hub.ivPhoto), 64, 48, GREEN, WHITE, RED, BLUE);
        Bitmap kept = AppHost.shown(hub.ivPhoto);
        host.tap("llRotateMenu");
        host.tap("btnRight");
        // Leaving with an unsaved turn raises a dialog. Its negative button drops the turn and
        // returns to the hub.
        host.back();
        assertSame(hub, host.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)));
        // Both the shown bitmap and the hub's field must still be the exact object from before,
        // not a copy.
        assertSame(kept, AppHost.shown(hub.ivPhoto));
        assertSame(kept, hub.bitmap);
    }

    /** The width slider keeps the aspect ratio; typed sizes give exactly that size; one empty field keeps it. */
    @Test
    public void resize() throws Exception {
        ActSecondMenu hub = hub();
        host.tap("llResizeMenu");
        AlertDialog dialog = (AlertDialog) host.dialog();
        SeekBar size = dialog.findViewById(R.id.sbSize);
        EditText width = dialog.findViewById(R.id.etWidth), height = dialog.findViewById(R.id.etHeight);
        // The width field starts at the picture's 48.
        assertEquals("48", width.getText().toString());
        // Slider 24 sets the width to 24, and keeping 48:64 gives a height of 24 * 64 / 48 = 32.
        size.setProgress(24);
        assertEquals("24 x 32", width.getText() + " x " + height.getText());
        width.setText("64");
        height.setText("48");
        // Typed sizes win over the ratio: 64x48 stretches the quadrants but keeps their order.
        host.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertQuadrants(hub.bitmap, 64, 48, RED, GREEN, BLUE, WHITE);
        assertSame(hub.bitmap, AppHost.shown(hub.ivPhoto));
        host.tap("llResizeMenu");
        dialog = (AlertDialog) host.dialog();
        ((EditText) dialog.findViewById(R.id.etHeight)).setText("");
        // With the height field emptied, OK must leave the picture at its current 64x48 rather
        // than fail or change it.
        host.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(64, hub.bitmap.getWidth());
        assertEquals(48, hub.bitmap.getHeight());
    }

    /** Crop writes a media-store row, the dragged window comes back cut from its place; back keeps the picture; the row goes either way. */
    @Test
    public void crop() throws Exception {
        ActSecondMenu hub = hub();
        Bitmap before = AppHost.shown(hub.ivPhoto);
        // This count is the baseline. The crop tool writes a media-store row when it opens, and
        // that row must be gone after both OK and back.
        int rows = count();
        CropImageActivity cropper = (CropImageActivity) host.tap("llCropMenu");
        assertEquals(rows + 1, count());
        ViewGroup layout = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        View view = layout.getChildAt(0);
        // the picture fits the view and is centred: drag its top-left corner to picture point (12, 16)
        float scale = Math.min(view.getWidth() / 48f, view.getHeight() / 64f);
        float left = (view.getWidth() - 48 * scale) / 2, top = (view.getHeight() - 64 * scale) / 2;
        AppHost.touch(view, MotionEvent.ACTION_DOWN, left, top);
        // The drag passes through picture point (6, 8) before it stops at (12, 16), so the view
        // receives a sequence of moves rather than one jump.
        AppHost.touch(view, MotionEvent.ACTION_MOVE, left + 6 * scale, top + 8 * scale);
        AppHost.touch(view, MotionEvent.ACTION_MOVE, left + 12 * scale, top + 16 * scale);
        AppHost.touch(view, MotionEvent.ACTION_UP, left + 12 * scale, top + 16 * scale);
        // The layout's second child confirms the crop. Tapping it returns to the same hub, and the
        // row written when cropping began is gone.
        assertSame(hub, host.tap(layout.getChildAt(1)));
        assertEquals(rows, count());
        // the window 12..48 x 16..64, its pixels from there (sampled away from colour edges)
        Bitmap cropped = AppHost.shown(hub.ivPhoto);
        // The window from x 12 to 48 and y 16 to 64 is 36 wide and 48 high.
        assertEquals("36x48", cropped.getWidth() + "x" + cropped.getHeight());
        // Cropped (x, y) must match the original at (x + 12, y + 16). Columns 4, 20 and 30 read
        // original columns 16, 32 and 42, at least 8 from the colour edge at 24. Rows 6, 26 and 40
        // read original rows 22, 42 and 56, at least 10 from the edge at 32.
        for (int x : new int[]{4, 20, 30})
            for (int y : new int[]{6, 26, 40})
                assertColour(before.getPixel(x + 12, y + 16), cropped.getPixel(x, y));
        host.tap("llCropMenu");
        // Backing out of a second crop returns the hub with the cropped picture untouched and the
        // row still removed.
        assertSame(hub, host.back());
        assertSame(cropped, AppHost.shown(hub.ivPhoto));
        assertEquals(rows, count());
    }

    int count() {
        // Counts every row of the host's media store for external images. Try-with-resources
        // closes the cursor even when getCount throws.
        try (Cursor rows = host.mediaStore.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return rows.getCount();
        }
    }
}
