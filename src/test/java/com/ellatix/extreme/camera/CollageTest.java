package com.ellatix.extreme.camera;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellatix.controls.collageImageView;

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

/** Collage picker (job 14) and collage (job 15), from the launcher's collage button. */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    AppHost host;

    /** Media store: Screenshots with two pictures, then Camera with three; opens the picker. */
    ActGallery picker() throws IOException {
        host = new AppHost(null);
        for (String folder : new String[]{"Screenshots", "Camera"}) {
            File dir = temp.newFolder(folder);
            for (int i = 0; i < (folder.equals("Camera") ? 3 : 2); i++) {
                Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(60 * i, 200, 0));
                host.mediaStore.addPicture(AppHost.write(bitmap, new File(dir, i + ".jpg")));
            }
        }
        host.launch();
        return (ActGallery) host.tap("ibCollage");
    }

    /** Taps picture i of the grid and waits for its thumbnail in the strip. */
    static void pick(ActGallery gallery, int i) {
        int count = gallery.llhsvContainer.getChildCount();
        gallery.gvImages.performItemClick(null, i, 0);
        for (int k = 0; k < 100 && gallery.llhsvContainer.getChildCount() == count; k++)
            AppHost.settle();
        assertEquals(count + 1, gallery.llhsvContainer.getChildCount());
    }

    ActCollage collage() throws IOException {
        ActGallery gallery = picker();
        pick(gallery, 0);
        pick(gallery, 1);
        return (ActCollage) host.tap("btnDone");
    }

    /** Taps tab i of the background panel; answers the grid it shows. */
    static GridView tab(ActCollage collage, int i) {
        collage.tabHost.getTabWidget().getChildTabViewAt(i).performClick();
        GridView grid = (GridView) collage.tabHost.getCurrentView();
        assertEquals(View.VISIBLE, grid.getVisibility());
        return grid;
    }

    static ViewGroup canvas(ActCollage collage) {
        return collage.findViewById(R.id.rlCanvas);
    }

    static List<collageImageView> pictures(ActCollage collage) {
        List<collageImageView> list = new ArrayList<>();
        for (int i = 1; i < canvas(collage).getChildCount(); i++)
            list.add((collageImageView) canvas(collage).getChildAt(i));
        return list;
    }

    /** The canvas's pixel near its corner, where no picture lies. */
    static int corner(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }

    /** Job 14: one entry per folder (Camera first and opened), a folder's pictures, Done opens the two picked. */
    @Test
    public void pickerOpensCollageWithPickedPictures() throws IOException {
        ActGallery gallery = picker();
        assertEquals(2, gallery.gvDirectories.getCount());
        assertEquals("Scree..ots(2)", ((TextView) gallery.gvDirectories.getChildAt(1).findViewById(R.id.tvText)).getText().toString());
        assertEquals(3, gallery.gvImages.getCount());
        gallery.gvDirectories.performItemClick(null, 1, 0);
        AppHost.settle();
        assertEquals(2, gallery.gvImages.getCount());
        pick(gallery, 0);
        pick(gallery, 1);
        List<String> picked = new ArrayList<>(gallery.imageList);
        ActCollage collage = (ActCollage) host.tap("btnDone");
        assertEquals(picked, collage.getIntent().getStringArrayListExtra("images"));
        assertEquals(2, pictures(collage).size());
        for (collageImageView picture : pictures(collage)) {
            assertEquals(80, picture.getDrawable().getIntrinsicWidth());
            assertTrue(picture.getPaddingLeft() > 0);
            assertEquals(Color.BLACK, ((ColorDrawable) picture.getBackground()).getColor());
        }
    }

    /** Job 14 rules: Done only from two picks; tapping a picked thumbnail drops that very picture. */
    @Test
    public void doneFromTwoPicksAndDropKeepsTheRest() throws IOException {
        ActGallery gallery = picker();
        List<String> images = gallery.imageList;
        pick(gallery, 0);
        assertEquals("1", gallery.tvCounter.getText().toString());
        assertFalse(gallery.btnDone.isEnabled());
        pick(gallery, 1);
        pick(gallery, 2);
        assertTrue(gallery.btnDone.isEnabled());
        gallery.llhsvContainer.getChildAt(1).performClick();
        assertEquals("2", gallery.tvCounter.getText().toString());
        assertTrue(gallery.btnDone.isEnabled());
        gallery.llhsvContainer.getChildAt(0).performClick();
        assertFalse(gallery.btnDone.isEnabled());
        pick(gallery, 1);
        ActCollage collage = (ActCollage) host.tap("btnDone");
        assertEquals(Arrays.asList(images.get(2), images.get(1)), collage.getIntent().getStringArrayListExtra("images"));
    }

    /** Job 15: OK opens the collage, the canvas's size with its background colour, in the hub. */
    @Test
    public void okOpensCollageInHub() throws IOException {
        ActCollage collage = collage();
        host.tap("llBackgroundMenu");
        tab(collage, 1).performItemClick(null, 0, 0);
        ActSecondMenu hub = (ActSecondMenu) host.tap("ibOk");
        assertEquals(canvas(collage).getWidth(), hub.bitmap.getWidth());
        assertEquals(canvas(collage).getHeight(), hub.bitmap.getHeight());
        assertEquals(Color.RED, hub.bitmap.getPixel(4, 4));
    }

    /** Job 15: a drag moves a picture with the finger and raises it; a pinch scales and turns it. */
    @Test
    public void dragAndPinchMoveAPicture() throws IOException {
        ActCollage collage = collage();
        View picture = canvas(collage).getChildAt(1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) picture.getLayoutParams();
        int left = params.leftMargin, top = params.topMargin;
        AppHost.touch(picture, MotionEvent.ACTION_DOWN, 50, 50);
        assertSame(picture, canvas(collage).getChildAt(2));
        AppHost.touch(picture, MotionEvent.ACTION_MOVE, 90, 20);
        AppHost.touch(picture, MotionEvent.ACTION_UP, 90, 20);
        AppHost.settle();
        assertEquals(left + 40, picture.getLeft());
        assertEquals(top - 30, picture.getTop());
        // second finger 100 px below, then 150 px away and turned by 30 degrees, then held there
        AppHost.touch(picture, MotionEvent.ACTION_DOWN, 10, 10);
        AppHost.touch(picture, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 10, 10, 110);
        for (int i = 0; i < 2; i++)
            AppHost.touch(picture, MotionEvent.ACTION_MOVE, 10, 10, -65, 10 + 75 * (float) Math.sqrt(3));
        assertEquals(1.5f, picture.getScaleX(), 0.01f);
        assertEquals(1.5f, picture.getScaleY(), 0.01f);
        assertEquals(30f, picture.getRotation(), 0.01f);
    }

    /** Job 15: background picture, colour and gradient; back closes the panel; frame colour; ratio toast. */
    @Test
    public void backgroundsFrameColourAndRatio() throws IOException {
        ActCollage collage = collage();
        View canvas = canvas(collage);
        host.tap("llBackgroundMenu");
        assertEquals(View.VISIBLE, collage.rlBackground.getVisibility());
        collage.gvBackground.performItemClick(null, 0, 0);
        int first = corner(canvas);
        collage.gvBackground.performItemClick(null, 1, 0);
        assertNotEquals(first, corner(canvas));
        tab(collage, 1).performItemClick(null, 0, 0);
        assertEquals(Color.RED, corner(canvas));
        tab(collage, 2).performItemClick(null, 0, 0);
        assertEquals(View.GONE, collage.gvBackground.getVisibility());
        int gradient = corner(canvas);
        assertTrue(Color.blue(gradient) > Color.red(gradient) + 60);
        assertSame(collage, host.back());
        assertEquals(View.GONE, collage.rlBackground.getVisibility());
        host.tap("llColorsMenu");
        collage.gvFrameColor.performItemClick(null, 0, 0);
        for (collageImageView picture : pictures(collage))
            assertEquals(Color.RED, ((ColorDrawable) picture.getBackground()).getColor());
        host.tap("llRatioMenu");
        assertEquals(collage.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
    }

    /** Job 15: the border dialog previews its sliders, changes borders only on Done, reopens at the current sizes. */
    @Test
    public void borderDialogChangesBordersOnDone() throws IOException {
        ActCollage collage = collage();
        int border = pictures(collage).get(0).getPaddingLeft();
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            host.tap("llBordersMenu");
            AlertDialog dialog = (AlertDialog) host.dialog();
            SeekBar main = dialog.findViewById(R.id.sbMainborder);
            SeekBar image = dialog.findViewById(R.id.sbImageborder);
            assertEquals(0, main.getProgress());
            assertEquals(border, image.getProgress());
            main.setProgress(12);
            image.setProgress(9);
            assertEquals(12, dialog.findViewById(R.id.ivMainborder).getPaddingLeft());
            dialog.getButton(button).performClick();
            AppHost.settle();
        }
        assertEquals(12, canvas(collage).getPaddingLeft());
        for (collageImageView picture : pictures(collage))
            assertEquals(9, picture.getPaddingLeft());
        host.tap("llBordersMenu");
        assertEquals(9, ((SeekBar) host.dialog().findViewById(R.id.sbImageborder)).getProgress());
    }
}
