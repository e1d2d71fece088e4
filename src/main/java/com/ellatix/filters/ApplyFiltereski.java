/*
 * Builds new bitmaps from existing ones: overlay stacks two images, and four channel-mix helpers
 * each set up a ChannelMixFilter with fixed weights plus the caller's value. Each helper then runs
 * filterRGB over every input pixel and writes the results into a mutable ARGB_8888 copy, so the
 * input bitmap is only read.
 */
package com.ellatix.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import filter.ChannelMixFilter;

public class ApplyFiltereski {
    static ImageFilters filters = new ImageFilters();

    /**
     * The result takes bmp1's size and config; bmp1 is drawn first and bmp2 over it at the origin
     * with identity matrices, so any part of bmp2 beyond bmp1's bounds is clipped.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, new Matrix(), null);
        return bmOverlay;
    }

    public static Bitmap applyFilter_ChannelMix(Bitmap inputImage, int value) {
        // Copying with mutable set to true gives a writable target for the later setPixels call.
        Bitmap returnedBitmap = inputImage.copy(Bitmap.Config.ARGB_8888, true);
        ChannelMixFilter filter = new ChannelMixFilter();
        filter.setIntoR(0);
        filter.setIntoG(value);
        filter.setIntoB(0);
        // The blue-green weight falls as value rises: value 100 gives 255 - 100 = 155, and value
        // 255 gives 0.
        filter.setBlueGreen(255 - value);
        filter.setGreenRed(200);
        filter.setRedBlue(0);

        int w = inputImage.getWidth();
        int h = inputImage.getHeight();

        int[] pix = new int[w * h];
        int[] pix1 = new int[w * h];
        // Pixels are packed row by row with stride w, so pixel (x, y) sits at index y * w + x; in
        // a 3-pixel-wide image, (1, 2) is at 7.
        inputImage.getPixels(pix, 0, w, 0, 0, w, h);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Results go into a separate array, so every filterRGB call sees the original
                // pixel, and it also receives the pixel's coordinates.
                pix1[y * w + x] = filter.filterRGB(x, y, pix[y * w + x]);
            }
        }

        returnedBitmap.setPixels(pix1, 0, w, 0, 0, w, h);
        return returnedBitmap;
    }

    public static Bitmap applyFilter_channelMixR(Bitmap inputImage, int value) {
        Bitmap returnedBitmap = inputImage.copy(Bitmap.Config.ARGB_8888, true);
        ChannelMixFilter filter = new ChannelMixFilter();
        filter.setIntoR(value);
        filter.setIntoG(0);
        filter.setIntoB(0);
        filter.setBlueGreen(0);
        // Only the red input weight follows value here; green-red is fixed at 127 and the other
        // cross weights are zero.
        filter.setGreenRed(127);
        filter.setRedBlue(0);

        int w = inputImage.getWidth();
        int h = inputImage.getHeight();

        int[] pix = new int[w * h];
        int[] pix1 = new int[w * h];
        inputImage.getPixels(pix, 0, w, 0, 0, w, h);

        for (int y = 0; y < inputImage.getHeight(); y++) {
            for (int x = 0; x < inputImage.getWidth(); x++) {
                pix1[y * w + x] = filter.filterRGB(x, y, pix[y * w + x]);
            }
        }
        returnedBitmap.setPixels(pix1, 0, w, 0, 0, w, h);

        return returnedBitmap;
    }

    public static Bitmap applyFilter_channelMixG(Bitmap inputImage, int value) {
        Bitmap returnedBitmap = inputImage.copy(Bitmap.Config.ARGB_8888, true);
        ChannelMixFilter filter = new ChannelMixFilter();
        filter.setIntoR(0);
        filter.setIntoG(value);
        filter.setIntoB(0);
        filter.setBlueGreen(0);
        filter.setGreenRed(0);
        // The red-blue weight mirrors value: value 55 gives 200.
        filter.setRedBlue(255 - value);

        int w = inputImage.getWidth();
        int h = inputImage.getHeight();

        int[] pix = new int[w * h];
        int[] pix1 = new int[w * h];
        inputImage.getPixels(pix, 0, w, 0, 0, w, h);

        for (int y = 0; y < inputImage.getHeight(); y++) {
            for (int x = 0; x < inputImage.getWidth(); x++) {
                pix1[y * w + x] = filter.filterRGB(x, y, pix[y * w + x]);
            }
        }
        returnedBitmap.setPixels(pix1, 0, w, 0, 0, w, h);
        return returnedBitmap;
    }

    public static Bitmap applyFilter_channelMixB(Bitmap inputImage, int value) {
        Bitmap returnedBitmap = inputImage.copy(Bitmap.Config.ARGB_8888, true);
        ChannelMixFilter filter = new ChannelMixFilter();
        filter.setIntoR(0);
        filter.setIntoG(0);
        // Only the blue input weight comes from value; all three cross-channel weights are zero.
        filter.setIntoB(value);
        filter.setBlueGreen(0);
        filter.setGreenRed(0);
        filter.setRedBlue(0);
        int w = inputImage.getWidth();
        int h = inputImage.getHeight();

        int[] pix = new int[w * h];
        int[] pix1 = new int[w * h];
        inputImage.getPixels(pix, 0, w, 0, 0, w, h);

        for (int y = 0; y < inputImage.getHeight(); y++) {
            for (int x = 0; x < inputImage.getWidth(); x++) {
                pix1[y * w + x] = filter.filterRGB(x, y, pix[y * w + x]);
            }
        }

        returnedBitmap.setPixels(pix1, 0, w, 0, 0, w, h);

        return returnedBitmap;
    }

}
