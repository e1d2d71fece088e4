/*
 * Reads the picture into one ARGB int array, runs the enabled steps on it in place and builds the
 * result from the array. Each step first measures the array as the previous step left it, then
 * rewrites every pixel through per-channel lookup tables. All three switches start off, and then
 * the result is a plain copy.
 */
package com.ellatix.filters;

import android.graphics.Bitmap;

/**
 * Automatic picture correction with three switchable steps, run in this order: levels stretch each
 * colour channel to the full range, colours neutralise a cast (grey world: every channel gets the
 * same mean), contrast stretches brightness to the full range (one curve for all three channels).
 * filter returns a new bitmap.
 */
public class AutoCorrectionFilter {
    private boolean levels, colors, contrast;

    public void setLevels(boolean levels) {
        this.levels = levels;
    }

    public void setColors(boolean colors) {
        this.colors = colors;
    }

    public void setContrast(boolean contrast) {
        this.contrast = contrast;
    }

    public Bitmap filter(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] p = new int[w * h];
        src.getPixels(p, 0, w, 0, 0, w, h);
        if (levels) {
            int[][] tables = new int[3][];
            for (int c = 0; c < 3; c++) {
                int[] histogram = new int[256];
                for (int pixel : p) histogram[channel(pixel, c)]++;
                // Each channel gets its own table, so a channel that uses a narrower range is
                // stretched more, which also shifts the colour balance.
                tables[c] = stretchTable(histogram, p.length);
            }
            remap(p, tables);
        }
        if (colors) {
            double[] sums = new double[3];
            for (int pixel : p) for (int c = 0; c < 3; c++) sums[c] += channel(pixel, c);
            double grey = (sums[0] + sums[1] + sums[2]) / 3;
            int[][] tables = new int[3][256];
            for (int c = 0; c < 3; c++)
                for (int v = 0; v < 256; v++) tables[c][v] = clamp((int) Math.round(v * grey / sums[c]));
            remap(p, tables);
        }
        if (contrast) {
            // One table from all channels' values, so the colours keep their balance.
            int[] histogram = new int[256];
            for (int pixel : p) for (int c = 0; c < 3; c++) histogram[channel(pixel, c)]++;
            // Each pixel added three values, so the count for the cut points is three times the
            // pixel count.
            int[] table = stretchTable(histogram, 3 * p.length);
            remap(p, new int[][] {table, table, table});
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(p, 0, w, 0, 0, w, h);
        return out;
    }

    /** Channel 0 red, 1 green, 2 blue. */
    private static int channel(int pixel, int c) {
        // Shift binds more loosely than subtraction and & more loosely than shift, so this reads
        // (pixel >> (16 - 8c)) & 0xFF, with shifts 16, 8 and 0.
        return pixel >> 16 - 8 * c & 0xFF;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    /** Maps the darkest and brightest 0.5% cut points of the histogram to 0 and 255. */
    private static int[] stretchTable(int[] histogram, int count) {
        int clip = count / 200, low = 0, high = 255;
        // low stops at the first value where the count from the dark end passes clip, and the
        // bound of 255 keeps the index inside the array. For example, 1,000,000 values give a clip
        // of 5000.
        for (int sum = histogram[0]; low < 255 && sum <= clip; sum += histogram[++low]);
        for (int sum = histogram[255]; high > 0 && sum <= clip; sum += histogram[--high]);
        int[] table = new int[256];
        // With low 20 and high 230, 125 maps to 105 * 255 / 210 = 127, and values outside that
        // range are clamped. A picture of one single value gives high <= low and the identity
        // table.
        for (int v = 0; v < 256; v++) table[v] = high <= low ? v : clamp((v - low) * 255 / (high - low));
        return table;
    }

    /** Replaces each colour channel through its table; alpha is kept. */
    private static void remap(int[] p, int[][] tables) {
        for (int i = 0; i < p.length; i++) {
            int out = p[i] & 0xFF000000;
            for (int c = 0; c < 3; c++) out |= tables[c][channel(p[i], c)] << 16 - 8 * c;
            p[i] = out;
        }
    }
}
