/*
 * Produces a square ARGB_8888 bitmap the size of the picture's shorter side. Only a centred disc
 * of the picture is opaque and the rest stays transparent, with an optional white ring on the rim.
 */
package com.ellatix.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/** Makes the round thumbnail the main menu shows on its refresh button. */
public class roundimage {

    /**
     * Crops the centre square of the picture to a circle; with withBorder a white ring of the
     * given width is drawn along its edge.
     */
    public static Bitmap circleimage(Bitmap bitmap, int border, boolean withBorder) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        float radius = size / 2f;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The disc is drawn first; SRC_IN then keeps the picture only where the disc is.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The centre square is cut from the longer side: 400x300 gives size 300, left 50, top 0
        // and radius 150.
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);

        if (withBorder) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(border);
            ring.setColor(Color.WHITE);
            // A stroke is centred on its path, so the radius is cut by half the width to keep the
            // ring inside the bitmap: border 10 draws on radius 145 and covers 140 to 150.
            canvas.drawCircle(radius, radius, radius - border / 2f, ring);
        }
        return output;
    }
}
