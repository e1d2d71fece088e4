/*
 * Checks the image filter library the way the app's screens call it. This covers applyFilter by
 * numeric code and through its button row, applyFrame by code, the static helpers of
 * ApplyFiltereski, ColoredNoisy, BilateralFilter2 on int grids, and the scaling and colour
 * matrices of ImageFilters. The helpers build a known gradient picture, read its pixels as a
 * row-major int array and reduce it to channel means, ranges and red-blue distance. Each filter is
 * therefore judged by a measurable change rather than by exact pixels. Most tests also check that
 * the input bitmap or grid is left as it was.
 */
package com.ellatix.filters;

import static com.ellatix.filters.ApplyFiltereski.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellatix.controls.LabeledImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import zalbeza.BilateralFilter2;

/** The filter library as the screens call it, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    static Activity activity() {
        // A plain Activity, built and set up only to serve as the Context the filter classes take.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A colourful gradient with every channel in 50..200. */
    static Bitmap picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Red runs from 50 up to 199 left to right, green from 60 up to 189 top to bottom, and
        // blue from 190 down towards 50 along the diagonal. On 40x30, (0, 0) is (50, 60, 190) and
        // (39, 29) is (196, 185, 54).
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                b.setPixel(x, y, Color.rgb(50 + 150 * x / w, 60 + 130 * y / h, 190 - 140 * (x + y) / (w + h)));
        return b;
    }

    static int[] px(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        // A stride equal to the width gives a row-major array, so pixel (x, y) is at index y * w +
        // x.
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    static int lum(int p) {
        // Integer luma with weights of 299, 587 and 114 per thousand. For example, (50, 60, 190)
        // gives (14950 + 35220 + 21660) / 1000 = 71.
        return (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
    }

    /** Mean of a channel (shift 16 red, 8 green, 0 blue; -1 luminance). */
    static double mean(Bitmap b, int shift) {
        double s = 0;
        // A negative shift selects luminance; otherwise shift 16, 8 or 0 picks red, green or blue
        // from the packed pixel.
        for (int p : px(b)) s += shift < 0 ? lum(p) : p >> shift & 255;
        return s / b.getWidth() / b.getHeight();
    }

    /** Max minus min of a channel (as in mean). */
    static int range(Bitmap b, int shift) {
        // Starting lo at 255 and hi at 0 lets the first pixel set both; a picture of one colour
        // gives 0.
        int lo = 255, hi = 0;
        for (int p : px(b)) {
            int v = shift < 0 ? lum(p) : p >> shift & 255;
            lo = Math.min(lo, v);
            hi = Math.max(hi, v);
        }
        return hi - lo;
    }

    static double chroma(Bitmap b) {
        double s = 0;
        // Mean absolute difference between red and blue, used as a rough measure of saturation; a
        // grey picture gives 0.
        for (int p : px(b)) s += Math.abs(Color.red(p) - Color.blue(p));
        return s / b.getWidth() / b.getHeight();
    }

    static void assertSize(String what, Bitmap expected, Bitmap actual) {
        assertEquals(what, expected.getWidth() + "x" + expected.getHeight(), actual.getWidth() + "x" + actual.getHeight());
    }

    // Codes 0-93 with a body and 201-210 give a changed picture of the input's size (grey/warm looks as named); 0 is the input, empty codes keep the last result
    @Test
    public void everyFilterCode() {
        applyFilter af = new applyFilter(activity());
        // Codes in empty must leave filtered as it was. Grey codes must give r = g = b in every
        // pixel. Warm codes must raise the mean red-minus-blue gap by more than 20 over the
        // input's.
        List<Integer> empty = Arrays.asList(82, 83, 84, 87, 89), grey = Arrays.asList(31, 50, 79), warm = Arrays.asList(2, 43, 51, 64, 88);
        // Run on a landscape and a portrait picture, so a filter that mixes up width and height
        // fails the size check.
        for (Bitmap in : new Bitmap[] {picture(40, 30), picture(30, 40)}) {
            int[] before = px(in);
            double warmth = mean(in, 16) - mean(in, 0);
            // The step jumps from 93 straight to 201, so codes 94 to 200 are never tried; the loop
            // ends after 210.
            for (int code = 0; code <= 210; code = code == 93 ? 201 : code + 1) {
                // The result from before this call, for the codes that must keep it.
                Bitmap previous = af.filtered;
                af.applyFilters(in, code);
                if (code == 0) {
                    // Code 0 must hand back the very input bitmap, not a copy.
                    assertSame(in, af.filtered);
                } else if (empty.contains(code)) {
                    assertSame("" + code, previous, af.filtered);
                } else {
                    assertSize("" + code, in, af.filtered);
                    // Every other code must change at least one pixel.
                    assertFalse(code + " unchanged", Arrays.equals(before, px(af.filtered)));
                    for (int p : px(af.filtered))
                        assertTrue(code + " grey", !grey.contains(code) || Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
                    assertTrue(code + " warm", !warm.contains(code) || mean(af.filtered, 16) - mean(af.filtered, 0) > warmth + 20);
                }
            }
            // After all the codes, the input's pixels are exactly as before, so no filter drew
            // into it.
            assertArrayEquals(before, px(in));
        }
    }

    // setBitmap, addButton adds a labelled button with its filter's icon; tapping each button applies its filter
    @Test
    public void buttonRow() {
        Activity activity = activity();
        applyFilter af = new applyFilter(activity);
        Bitmap in = picture(40, 30);
        // setBitmap gives the buttons the picture they will filter when tapped.
        af.setBitmap(in);
        LinearLayout row = new LinearLayout(activity);
        // Each addButton appends one button to the row, labelled with the text and bound to the
        // filter code.
        af.addButton("Sepia", row, 51);
        af.addButton("Relief", row, 50);
        assertEquals(2, row.getChildCount());
        LabeledImageButton sepia = (LabeledImageButton) row.getChildAt(0);
        // Child 1 of the button is its label and child 0 its icon image.
        assertEquals("Sepia", ((TextView) sepia.getChildAt(1)).getText().toString());
        Bitmap icon = ((BitmapDrawable) ((ImageView) sepia.getChildAt(0)).getDrawable()).getBitmap();
        // The icon is a 70-wide preview that is already filtered: sepia's mean red is more than 40
        // above its mean blue.
        assertEquals(70, icon.getWidth());
        assertTrue(mean(icon, 16) > mean(icon, 0) + 40);
        sepia.performClick();
        assertSize("sepia", in, af.filtered);
        assertTrue(mean(af.filtered, 16) > mean(af.filtered, 0) + 40);
        row.getChildAt(1).performClick();
        assertSize("relief", in, af.filtered);
        // Relief is a grey code, so the red and blue means are equal with zero tolerance.
        assertEquals(mean(af.filtered, 16), mean(af.filtered, 0), 0);
    }

    // Frames 101-113 keep the size (also of the 60x70 preview), cover the edge and show the picture inside
    @Test
    public void frames() {
        applyFrame frame = new applyFrame(activity());
        // A flat grey 60x70 picture the size of a preview, where the frame's change at the corner
        // stands out against one colour.
        Bitmap preview = Bitmap.createBitmap(60, 70, Bitmap.Config.ARGB_8888);
        preview.eraseColor(Color.GRAY);
        for (Bitmap in : new Bitmap[] {picture(40, 30), picture(30, 40), preview}) {
            int[] before = px(in);
            for (int code = 101; code <= 113; code++) {
                frame.applyFrames(in, code);
                assertSize("" + code, in, frame.filtered);
                int[] after = px(frame.filtered);
                assertFalse(code + " unchanged", Arrays.equals(before, after));
                // centre is the row-major index of the middle pixel: 30 / 2 * 40 + 40 / 2 = 620
                // for 40x30, and 70 / 2 * 60 + 30 = 2130 for the 60x70 preview.
                int w = in.getWidth(), centre = in.getHeight() / 2 * w + w / 2;
                // The frame must change the top-left pixel by more than 30 in some channel, while
                // the middle pixel stays within 20, so the picture still shows inside.
                assertTrue(code + " corner", distance(before[0], after[0]) > 30);
                assertTrue(code + " centre", distance(before[centre], after[centre]) <= 20);
            }
        }
    }

    static int distance(int p, int q) {
        // The largest difference in any single channel, not the sum that near uses.
        return Math.max(Math.abs(Color.red(p) - Color.red(q)), Math.max(Math.abs(Color.green(p) - Color.green(q)), Math.abs(Color.blue(p) - Color.blue(q))));
    }

    // overlay draws the second picture over the first at its top-left, clipped; the channel mixes take the mix fully at weight 255 and keep the channel at 0
    @Test
    public void applyFiltereski() {
        // The top layer is narrower (10) and taller (50) than the base. It therefore leaves part
        // of the base uncovered and must be clipped at the base's height of 30.
        Bitmap base = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), top = Bitmap.createBitmap(10, 50, Bitmap.Config.ARGB_8888);
        base.eraseColor(Color.RED);
        top.eraseColor(Color.BLUE);
        top.setPixel(5, 5, Color.TRANSPARENT);
        Bitmap o = overlay(base, top);
        assertSize("overlay", base, o);
        // (9, 29) lies inside both layers, at the top's last column and the base's last row, so it
        // shows blue. (10, 0) is past the top's width and stays red. (5, 5) is the top's
        // transparent pixel, so red shows through.
        assertEquals(Color.BLUE, o.getPixel(9, 29));
        assertEquals(Color.RED, o.getPixel(10, 0));
        assertEquals(Color.RED, o.getPixel(5, 5));
        Bitmap in = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        in.setPixel(0, 0, Color.rgb(200, 100, 40));
        // From (200, 100, 40) at weight 255: the R mix sets red to 40, the blue value; the G mix
        // sets green to 200, the red value; the B mix sets blue to 100, the green value.
        // ChannelMix matches the G mix.
        assertEquals(Color.rgb(40, 100, 40), applyFilter_channelMixR(in, 255).getPixel(0, 0));
        assertEquals(Color.rgb(200, 200, 40), applyFilter_channelMixG(in, 255).getPixel(0, 0));
        assertEquals(Color.rgb(200, 100, 100), applyFilter_channelMixB(in, 255).getPixel(0, 0));
        assertEquals(Color.rgb(200, 200, 40), applyFilter_ChannelMix(in, 255).getPixel(0, 0));
        // At weight 0, each mix returns the input pixel unchanged.
        for (Bitmap mix : new Bitmap[] {applyFilter_channelMixR(in, 0), applyFilter_channelMixG(in, 0), applyFilter_channelMixB(in, 0), applyFilter_ChannelMix(in, 0)})
            assertEquals(in.getPixel(0, 0), mix.getPixel(0, 0));
    }

    // ColoredNoisy gives opaque random colours of the input's size, new each time
    @Test
    public void coloredNoise() {
        Bitmap in = picture(40, 30);
        // Two separate instances run on the same input, so a difference between their outputs
        // shows the noise is not fixed.
        Bitmap a = new ColoredNoisy().apply(in), b = new ColoredNoisy().apply(in);
        assertSize("noise", in, a);
        Set<Integer> colours = new HashSet<>();
        for (int p : px(a)) {
            assertEquals(255, Color.alpha(p));
            colours.add(p);
        }
        // More than 1100 distinct colours among 1200 pixels, so nearly every pixel differs.
        assertTrue(colours.size() > 1100);
        assertFalse(Arrays.equals(px(a), px(b)));
    }

    // BilateralFilter2 on 5x9 and 9x5 grids, reading back its own output: noise smoothed, the edge kept, no exception
    @Test
    public void bilateralNonSquare() {
        // A fixed seed makes the noise the same on every run.
        Random random = new Random(7);
        for (int[] size : new int[][] {{5, 9}, {9, 5}}) {
            // The grid is indexed [row][column]: first 5 rows of 9, then 9 rows of 5.
            int[][] grid = new int[size[0]][size[1]];
            for (int[] line : grid)
                for (int x = 0; x < line.length; x++) line[x] = (x < line.length / 2 ? 40 : 210) + random.nextInt(41) - 20;
            int[] before = spread(grid);
            // The filter must handle grids that are not square without throwing.
            int[] after = spread(new BilateralFilter2(grid, 4, 4).runFilter());
            // Both sides must be flatter than before, while the gap must stay above 100, so the
            // edge is not blurred away.
            assertTrue(after[0] < before[0] && after[1] < before[1]);
            assertTrue(after[2] > 100);
        }
    }

    // BilateralFilter2 keeps the input grid, the window is whole (a mirrored grid gives the mirrored result), sigmas below 1 keep every value
    @Test
    public void bilateralWindowAndInput() {
        Random random = new Random(3);
        int[][] grid = new int[9][12], mirror = new int[9][12];
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 12; x++) mirror[y][11 - x] = grid[y][x] = random.nextInt(41);
        int[][] before = new int[9][];
        // Cloning row by row makes a deep copy, so any change the filter made to grid would show.
        for (int y = 0; y < 9; y++) before[y] = grid[y].clone();
        int[][] a = new BilateralFilter2(grid, 2, 2).runFilter(), b = new BilateralFilter2(mirror, 2, 2).runFilter();
        assertTrue(Arrays.deepEquals(before, grid));
        assertFalse(Arrays.deepEquals(before, a));
        // Only rows from 1 and columns 1 to 10 are compared. Row and column 0 of each result are
        // left as they are, and column 11 of a mirrors column 0 of b.
        for (int y = 1; y < 9; y++)
            for (int x = 1; x < 11; x++) assertEquals(x + "," + y, a[y][x], b[y][11 - x]);
        // With both sigmas at 0.5, the result must equal the input in every cell.
        assertTrue(Arrays.deepEquals(before, new BilateralFilter2(grid, 0.5, 0.5).runFilter()));
    }

    /** Spread of the left and right sides of a grid and the gap between them; row and column 0 stay as they are. */
    static int[] spread(int[][] grid) {
        // Index 0 is the left side and index 1 the right.
        int[] lo = {255, 255}, hi = {0, 0};
        for (int y = 1; y < grid.length; y++)
            for (int x = 1; x < grid[y].length; x++) {
                // For width 9, columns 1 to 3 are left and 4 to 8 right; for width 5, column 1 is
                // left and 2 to 4 right.
                int side = x < grid[y].length / 2 ? 0 : 1;
                lo[side] = Math.min(lo[side], grid[y][x]);
                hi[side] = Math.max(hi[side], grid[y][x]);
            }
        // Returns the left spread, the right spread and the gap from the left maximum to the right
        // minimum; the gap is negative if the sides overlap.
        return new int[] {hi[0] - lo[0], hi[1] - lo[1], lo[1] - hi[0]};
    }

    // Scaling fits the box keeping aspect, ResizeBitmap is height first, larger values brighten/add contrast/saturate, input kept
    @Test
    public void imageFiltersRules() {
        ImageFilters f = new ImageFilters();
        Bitmap in = picture(40, 30);
        int[] before = px(in);
        // These pictures are built only for their sizes. 40x30 fitted into 100x100 grows to
        // 100x75, and 30x40 grows to 75x100.
        assertSize("fit", picture(100, 75), f.scaleBitmap(in, 100, 100));
        assertSize("fit", picture(75, 100), f.scaleBitmap(picture(30, 40), 100, 100));
        // A limit of 20 on the width shrinks 40x30 to 20x15, keeping 4:3.
        assertSize("fit", picture(20, 15), f.scaleBitmapMax(in, 20, 100, false));
        // ResizeBitmap takes the height first, so (50, 20) gives 20 wide by 50 high.
        assertSize("height first", picture(20, 50), f.ResizeBitmap(in, 50, 20));
        assertSize("factor", picture(20, 15), f.ResizeBitmap(in, 0.5f));
        // Brightness 40 must lift mean luma by more than 30, contrast 120 must widen the luma
        // range by more than 20, and saturation 250 must raise the red-blue distance by more than
        // 20.
        assertTrue(mean(f.BrightnessWithMatrix(in, 40), -1) > mean(in, -1) + 30);
        assertTrue(range(f.ContrastWithMatrix(in, 120), -1) > range(in, -1) + 20);
        assertTrue(chroma(f.SaturationWithMatrix(in, 250)) > chroma(in) + 20);
        assertArrayEquals(before, px(in));
    }
}
