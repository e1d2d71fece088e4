/*
 * Fills a new bitmap of the input's size and config with random opaque colours; the input's pixels
 * are read but do not affect the output.
 */
package com.ellatix.filters;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

public class ColoredNoisy {

    public Bitmap apply(Bitmap bitmap) {
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();

        int[] pix = new int[w * h];
        int[] pixresult = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        Random rand = new Random();


        // Color the canvas
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // pixresult starts as all zeros, so |= acts as plain assignment; Color.rgb sets
                // alpha to 255, and each channel is drawn from 0 to 254.
                pixresult[y * w + x] |= Color.rgb(rand.nextInt(255), rand.nextInt(255), rand.nextInt(255));
            }
        }

        Bitmap bitmap1;
        bitmap1 = Bitmap.createBitmap(w, h, bitmap.getConfig());
        bitmap1.setPixels(pixresult, 0, w, 0, 0, w, h);

        return bitmap1;
    }

}
