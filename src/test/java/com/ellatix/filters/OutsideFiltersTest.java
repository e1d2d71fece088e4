package com.ellatix.filters;

import static com.ellatix.filters.FiltersTest.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import haoran.ellatix.filters.HslModifyFilter;
import haoran.ellatix.filters.Image;

/** Issue 5: the replacements of outside filter code in stubs/, as applyFilter uses them. */
@RunWith(RobolectricTestRunner.class)
public class OutsideFiltersTest {
    static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Brightness of the corner over that of the centre. */
    static double cornerShade(Bitmap b) {
        return lum(b.getPixel(0, 0)) / (double) lum(b.getPixel(20, 15));
    }

    static Bitmap hue(Bitmap b, float degrees) {
        Image image = new HslModifyFilter(degrees).process(new Image(b));
        image.copyPixelsFromBuffer();
        return image.getImage();
    }

    // Issue 5: haoran: posterize (49) leaves 2 levels per channel, sepia (51) is brown, lomo (22) darkens corners; hue 360 keeps colours, 180 makes red cyan
    @Test
    public void haoran() {
        applyFilter af = new applyFilter(activity());
        Bitmap in = picture(40, 30);
        af.applyFilters(in, 49);
        Set<Integer> levels = new HashSet<>();
        for (int p : px(af.filtered)) levels.addAll(Arrays.asList(Color.red(p), Color.green(p), Color.blue(p)));
        assertEquals(new HashSet<>(Arrays.asList(0, 255)), levels);
        af.applyFilters(in, 51);
        for (int p : px(af.filtered)) assertTrue(Color.red(p) > Color.green(p) && Color.green(p) > Color.blue(p));
        af.applyFilters(solid(Color.GRAY), 22);
        assertTrue(cornerShade(af.filtered) < 0.5);
        assertArrayEquals(px(in), px(hue(in, 360)));
        int cyan = hue(solid(Color.RED), 180).getPixel(5, 5);
        assertTrue(Color.red(cyan) < 20 && Color.green(cyan) > 150 && Color.blue(cyan) > 150);
    }

    // Issue 5: instagram looks: Amaro (67) brighter, EarlyBird (68) warmer, LomoFi (71) dark corners
    @Test
    public void instagram() {
        applyFilter af = new applyFilter(activity());
        Bitmap in = picture(40, 30);
        af.applyFilters(in, 67);
        assertTrue(mean(af.filtered, -1) > mean(in, -1) + 10);
        af.applyFilters(in, 68);
        assertTrue(mean(af.filtered, 16) - mean(af.filtered, 0) > mean(in, 16) - mean(in, 0) + 20);
        af.applyFilters(solid(Color.GRAY), 71);
        assertTrue(cornerShade(af.filtered) < 0.5);
    }

    // Issue 5: channel mixes: 21 moves blue most of the way to green, 20 green towards the red-blue mix; the rest and alpha kept
    @Test
    public void channelMix() {
        applyFilter af = new applyFilter(activity());
        Bitmap in = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        in.setPixel(0, 0, Color.rgb(200, 100, 40));
        in.setPixel(1, 0, Color.argb(128, 200, 100, 40));
        af.applyFilters(in, 21);
        int p = af.filtered.getPixel(0, 0);
        assertTrue(Color.red(p) == 200 && Color.green(p) == 100 && Color.blue(p) > 85 && Color.blue(p) < 100);
        assertEquals(128, Color.alpha(af.filtered.getPixel(1, 0)));
        af.applyFilters(in, 20);
        p = af.filtered.getPixel(0, 0);
        assertTrue(Color.red(p) == 200 && Color.blue(p) == 40 && Color.green(p) > 140 && Color.green(p) < 166);
        assertEquals(128, Color.alpha(af.filtered.getPixel(1, 0)));
    }
}
