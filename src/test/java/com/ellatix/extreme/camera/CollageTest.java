/*
 * Drives the collage feature from the launcher under Robolectric, from a temporary media store of
 * two folders, through the picker activity and its strip of picks, to the collage activity, its
 * canvas, its background panel, its menus and its border dialog. The helpers build on each other
 * in order: picker() creates the host and its pictures, pick() taps one grid cell and waits for
 * the strip to grow, and collage() makes two picks and taps Done. tab(), canvas(), pictures() and
 * corner() then read the collage screen back. Only picker() sets the host field, so every test
 * starts through picker() or collage().
 */
package com.ellatix.extreme.camera;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellatix.controls.collageImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Collage picker and collage, from the launcher's collage button. */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    /**
     * Each test gets its own folders, removed afterwards, so pictures written by one test never
     * reach another test's media store.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Null until picker() runs; every helper that taps relies on it.
     */
    AppHost host;

    /** Media store: Screenshots with two pictures, then Camera with three; opens the picker. */
    ActGallery picker() throws IOException {
        // Built with null, where the editor tests pass a folder root; here the pictures reach the
        // app only through the media store entries added below.
        host = new AppHost(null);
        for (String folder : new String[]{"Screenshots", "Camera"}) {
            File dir = temp.newFolder(folder);
            // Camera gets three pictures (i = 0, 1, 2) and Screenshots two, the counts the grids
            // are later checked against.
            for (int i = 0; i < (folder.equals("Camera") ? 3 : 2); i++) {
                Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
                // Red steps by 60 per index (0, 60, 120), so pictures within a folder differ in
                // red, while green 200 and blue 0 give the green-high, blue-low middle checked on
                // folder thumbnails.
                bitmap.eraseColor(Color.rgb(60 * i, 200, 0));
                host.mediaStore.addPicture(AppHost.write(bitmap, new File(dir, i + ".jpg")));
            }
        }
        host.launch();
        // The collage button opens the picker; the cast holds only if tap answers the activity
        // then on top.
        return (ActGallery) host.tap("ibCollage");
    }

    /** Taps picture i of the grid and waits for its thumbnail in the strip. */
    void pick(ActGallery gallery, int i) {
        // The strip's size before the tap is what shows when the new thumbnail has arrived.
        int count = gallery.llhsvContainer.getChildCount();
        host.tap("gvImages:" + i);
        // The thumbnail may appear only after later work, so settle is repeated until the strip
        // grows or 100 rounds pass.
        for (int k = 0; k < 100 && gallery.llhsvContainer.getChildCount() == count; k++)
            AppHost.settle();
        // Exactly one thumbnail per pick: none or two both fail here.
        assertEquals(count + 1, gallery.llhsvContainer.getChildCount());
    }

    /**
     * Picks cells 0 and 1 of the folder open at start and taps Done, which opens the collage only
     * once two pictures are picked.
     */
    ActCollage collage() throws IOException {
        ActGallery gallery = picker();
        pick(gallery, 0);
        pick(gallery, 1);
        return (ActCollage) host.tap("btnDone");
    }

    /** Taps tab i of the background panel; answers the grid it shows. */
    GridView tab(ActCollage collage, int i) {
        // Taps the tab's indicator, then casts the tab's content view to a grid, so every tab used
        // must show a GridView.
        host.tap(collage.tabHost.getTabWidget().getChildTabViewAt(i));
        GridView grid = (GridView) collage.tabHost.getCurrentView();
        assertEquals(View.VISIBLE, grid.getVisibility());
        return grid;
    }

    static ViewGroup canvas(ActCollage collage) {
        return collage.findViewById(R.id.rlCanvas);
    }

    static List<collageImageView> pictures(ActCollage collage) {
        List<collageImageView> list = new ArrayList<>();
        // Starts at 1, skipping child 0, and casts every later child, so anything other than a
        // collageImageView after index 0 throws ClassCastException.
        for (int i = 1; i < canvas(collage).getChildCount(); i++)
            list.add((collageImageView) canvas(collage).getChildAt(i));
        return list;
    }

    /** The canvas's pixel near its corner, where no picture lies. */
    static int corner(View view) {
        // Draws the view into a bitmap of its current size; a view not yet laid out has width 0,
        // and createBitmap then throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // (4, 4) is also the pixel the hub bitmap is checked at, so panel and hub results can be
        // compared the same way.
        return bitmap.getPixel(4, 4);
    }

    /** One entry per folder (Camera first and opened) with its first picture framed, a folder's pictures (a cell the grid reuses shows its new one), Done opens the two picked. */
    @Test
    public void pickerOpensCollageWithPickedPictures() throws IOException {
        ActGallery gallery = picker();
        // One entry per folder, whatever the number of pictures in it.
        assertEquals(2, gallery.gvDirectories.getCount());
        // Entry 1 is Screenshots, Camera being first; the 11-letter name is shown as its first
        // five letters, "..", its last three, then the count: "Scree" + ".." + "ots" + "(2)".
        assertEquals("Scree..ots(2)", ((TextView) gallery.gvDirectories.getChildAt(1).findViewById(R.id.tvText)).getText().toString());
        for (int k = 0; k < 2; k++) {
            ImageView folder = gallery.gvDirectories.getChildAt(k).findViewById(R.id.ivImage);
            // Waits up to 50 rounds for the white frame pixel at (1, 1), which shows the thumbnail
            // has been drawn.
            for (int wait = 0; wait < 50 && AppHost.shown(folder).getPixel(1, 1) != Color.WHITE; wait++)
                AppHost.settle();
            Bitmap thumbnail = AppHost.shown(folder);
            assertEquals(Color.WHITE, thumbnail.getPixel(1, 1));
            int middle = thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2);
            // The limits leave room for JPEG loss around the written green 200 and blue 0; the hex
            // colour is the failure message.
            assertTrue(Integer.toHexString(middle), Color.green(middle) > 150 && Color.blue(middle) < 60);
        }
        // The Camera folder is the one open at start, with its three pictures.
        assertEquals(3, gallery.gvImages.getCount());
        // the grid reuses a cell for picture 1 (in memory) while picture 0 (not) still loads into it
        ImageLoader.getInstance().clearMemoryCache();
        ListAdapter images = gallery.gvImages.getAdapter();
        images.getView(1, null, gallery.gvImages);
        AppHost.settle();
        View cell = images.getView(0, null, gallery.gvImages);
        // The cell made for picture 0, whose load is still running, is reused for picture 1; after
        // settling, it must show picture 1, not the late result for picture 0.
        images.getView(1, cell, gallery.gvImages);
        for (int wait = 0; wait < 5; wait++)
            AppHost.settle();
        int shown = AppHost.shown(cell.findViewById(R.id.ivImage)).getPixel(5, 5);
        // Picture 1 has red 60 and picture 0 red 0, so a tolerance of 12 covers JPEG loss yet
        // tells them apart.
        assertEquals(Color.red(BitmapFactory.decodeFile(gallery.imageList.get(1)).getPixel(5, 5)), Color.red(shown), 12);
        // Opens Screenshots, which replaces the grid's two-picture list.
        host.tap("gvDirectories:1");
        assertEquals(2, gallery.gvImages.getCount());
        pick(gallery, 0);
        pick(gallery, 1);
        // Copied before Done; it equals the extra only because both Screenshots pictures were
        // picked in grid order, imageList holding the open folder's paths.
        List<String> picked = new ArrayList<>(gallery.imageList);
        ActCollage collage = (ActCollage) host.tap("btnDone");
        assertEquals(picked, collage.getIntent().getStringArrayListExtra("images"));
        assertEquals(2, pictures(collage).size());
        for (collageImageView picture : pictures(collage)) {
            // 80 is the width the pictures were written at, so the collage shows them unscaled.
            assertEquals(80, picture.getDrawable().getIntrinsicWidth());
            assertTrue(picture.getPaddingLeft() > 0);
            // Before any colour is chosen, the frame is black padding around each picture.
            assertEquals(Color.BLACK, ((ColorDrawable) picture.getBackground()).getColor());
        }
    }

    /** Picker rules: Done only from two picks; tapping a picked thumbnail drops that very picture. */
    @Test
    public void doneFromTwoPicksAndDropKeepsTheRest() throws IOException {
        ActGallery gallery = picker();
        // The grid's path list, read before any pick; it names the expected paths at the end.
        List<String> images = gallery.imageList;
        pick(gallery, 0);
        assertEquals("1", gallery.tvCounter.getText().toString());
        assertFalse(gallery.btnDone.isEnabled());
        // With one pick, Done leaves the picker on top.
        assertSame(gallery, host.tap("btnDone"));
        pick(gallery, 1);
        pick(gallery, 2);
        assertTrue(gallery.btnDone.isEnabled());
        // Strip child 1 is the pick of cell 1, so cells 0 and 2 stay picked and the counter reads
        // 2.
        host.tap(gallery.llhsvContainer.getChildAt(1));
        assertEquals("2", gallery.tvCounter.getText().toString());
        assertTrue(gallery.btnDone.isEnabled());
        // Dropping strip child 0 (cell 0) leaves only cell 2, too few for Done.
        host.tap(gallery.llhsvContainer.getChildAt(0));
        assertFalse(gallery.btnDone.isEnabled());
        // Cell 1 is added after cell 2, so the extra follows strip order, [2, 1], not grid order.
        pick(gallery, 1);
        ActCollage collage = (ActCollage) host.tap("btnDone");
        assertEquals(Arrays.asList(images.get(2), images.get(1)), collage.getIntent().getStringArrayListExtra("images"));
    }

    /** OK opens the collage, the canvas's size with its background colour, in the hub. */
    @Test
    public void okOpensCollageInHub() throws IOException {
        ActCollage collage = collage();
        host.tap("llBackgroundMenu");
        // The first cell of the colour tab is red, which the hub's pixel then shows.
        host.tap(tab(collage, 1).getChildAt(0));
        ActSecondMenu hub = (ActSecondMenu) host.tap("ibOk");
        // The hub gets a bitmap the size of the canvas, not of either picture.
        assertEquals(canvas(collage).getWidth(), hub.bitmap.getWidth());
        assertEquals(canvas(collage).getHeight(), hub.bitmap.getHeight());
        assertEquals(Color.RED, hub.bitmap.getPixel(4, 4));
    }

    /**
     * With touches through the window: a drag moves a picture with the finger; a touch
     * raises a picture; a pinch scales and turns the picture with the fingers, move after move.
     */
    @Test
    public void dragAndPinchMoveAPicture() throws IOException {
        ActCollage collage = collage();
        ViewGroup canvas = canvas(collage);
        // Children 1 and 2 are the two pictures; child 2, drawn last, is on top.
        View other = canvas.getChildAt(1), picture = canvas.getChildAt(2);
        int left = picture.getLeft(), top = picture.getTop();
        // drag the top picture by its middle into the right half, clear of the other one
        float x = left + picture.getWidth() / 2f, y = top + picture.getHeight() / 2f;
        // Target: the picture's left edge 200 px from the canvas's right edge and its top at half
        // the canvas height; the move goes in two halves, so more than one MOVE event is handled.
        int dx = canvas.getWidth() - 200 - left, dy = canvas.getHeight() / 2 - top;
        AppHost.touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        AppHost.touch(canvas, MotionEvent.ACTION_MOVE, x + dx / 2f, y + dy / 2f);
        AppHost.touch(canvas, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        AppHost.touch(canvas, MotionEvent.ACTION_UP, x + dx, y + dy);
        AppHost.settle();
        // The picture moves by the finger's exact offset.
        assertEquals(left + dx, picture.getLeft());
        assertEquals(top + dy, picture.getTop());
        float ox = other.getLeft() + other.getWidth() / 2f, oy = other.getTop() + other.getHeight() / 2f;
        AppHost.touch(canvas, MotionEvent.ACTION_DOWN, ox, oy);
        // Touching the lower picture makes it the last child, so it is now drawn on top.
        assertSame(other, canvas.getChildAt(2));
        AppHost.touch(canvas, MotionEvent.ACTION_UP, ox, oy);
        // one finger on its middle, the second 50 px below, then 60, 75, 100 px away turned by 10, 20, 30 degrees
        x += dx;
        y += dy;
        AppHost.touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        // The second finger is pointer index 1, shifted into the action bits; its 50 px distance
        // from the first is the base every scale is measured from.
        AppHost.touch(canvas, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x, y + 50);
        float[] spread = {60, 75, 100};
        for (int i = 0; i < 3; i++) {
            double turn = Math.toRadians(10 * (i + 1));
            // Moving the second finger to (x - spread·sin θ, y + spread·cos θ) turns it from
            // straight below by θ, clockwise on a y-down screen, which is the direction of
            // positive View rotation.
            AppHost.touch(canvas, MotionEvent.ACTION_MOVE, x, y, x - spread[i] * (float) Math.sin(turn), y + spread[i] * (float) Math.cos(turn));
            // Scale is spread over the first 50 px, each step against the gesture's start: 60/50 =
            // 1.2, 75/50 = 1.5, 100/50 = 2.0.
            assertEquals(spread[i] / 50, picture.getScaleX(), 0.01f);
            assertEquals(spread[i] / 50, picture.getScaleY(), 0.01f);
            assertEquals(10f * (i + 1), picture.getRotation(), 0.01f);
        }
    }

    /** Background picture, colour and gradient; back closes the panel; frame colour; ratio toast. */
    @Test
    public void backgroundsFrameColourAndRatio() throws IOException {
        ActCollage collage = collage();
        View canvas = canvas(collage);
        host.tap("llBackgroundMenu");
        assertEquals(View.VISIBLE, collage.rlBackground.getVisibility());
        // Only the picture background's effect is checked: cells 0 and 1 must give different
        // corner pixels.
        host.tap("gvBackground:0");
        int first = corner(canvas);
        host.tap("gvBackground:1");
        assertNotEquals(first, corner(canvas));
        host.tap(tab(collage, 1).getChildAt(0));
        assertEquals(Color.RED, corner(canvas));
        host.tap(tab(collage, 2).getChildAt(0));
        // The gradient tab hides the picture-background grid.
        assertEquals(View.GONE, collage.gvBackground.getVisibility());
        int gradient = corner(canvas);
        // The gradient's corner leans blue by more than 60 over red.
        assertTrue(Color.blue(gradient) > Color.red(gradient) + 60);
        // Back with the panel open closes the panel and stays in the collage.
        assertSame(collage, host.back());
        assertEquals(View.GONE, collage.rlBackground.getVisibility());
        host.tap("llColorsMenu");
        // The first frame colour is red and applies to every picture's padding.
        host.tap("gvFrameColor:0");
        for (collageImageView picture : pictures(collage))
            assertEquals(Color.RED, ((ColorDrawable) picture.getBackground()).getColor());
        host.tap("llRatioMenu");
        assertEquals(collage.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
    }

    /** The border dialog previews its sliders, changes borders only on Done, reopens at the current sizes. */
    @Test
    public void borderDialogChangesBordersOnDone() throws IOException {
        ActCollage collage = collage();
        // The pictures' starting padding is the image border the dialog should open at.
        int border = pictures(collage).get(0).getPaddingLeft();
        // Cancel first, then OK: the second pass still expects 0 and the old border, so Cancel
        // must change nothing.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            host.tap("llBordersMenu");
            AlertDialog dialog = (AlertDialog) host.dialog();
            SeekBar main = dialog.findViewById(R.id.sbMainborder);
            SeekBar image = dialog.findViewById(R.id.sbImageborder);
            assertEquals(0, main.getProgress());
            assertEquals(border, image.getProgress());
            main.setProgress(12);
            image.setProgress(9);
            // The preview follows the main slider at once, before any button is tapped.
            assertEquals(12, dialog.findViewById(R.id.ivMainborder).getPaddingLeft());
            host.tap(dialog.getButton(button));
        }
        // Only the OK pass is applied: the canvas padding becomes 12 and every picture's padding
        // 9.
        assertEquals(12, canvas(collage).getPaddingLeft());
        for (collageImageView picture : pictures(collage))
            assertEquals(9, picture.getPaddingLeft());
        host.tap("llBordersMenu");
        // Reopened, the dialog starts from the sizes now in use.
        assertEquals(9, ((SeekBar) host.dialog().findViewById(R.id.sbImageborder)).getProgress());
    }
}
