/*
 * Draws one collage picture inside a padding band whose background colour acts as its border, and
 * on request overlays four L-shaped corner marks with a six-pixel stroke. The constructor applies
 * the default width of 5 as padding, so the border shows before any setter is called.
 */
package com.ellatix.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * One picture of the collage. The border is the background colour showing through an equal
 * padding; corner marks are drawn while the picture is touched.
 */
public class collageImageView extends ImageView {
    private static final int CORNER_STROKE = 6;
    private int borderWidth = 5;
    private int cornerVisibility = GONE;
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public collageImageView(Context context) {
        super(context);
        cornerPaint.setColor(0xFF33B5E5);
        cornerPaint.setStrokeWidth(CORNER_STROKE);
        setBorderWidth(borderWidth);
    }

    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        // Equal padding on all sides shrinks the area the image is drawn in, which uncovers the
        // background as the border. The stored width is only read back by getBorderWidth.
        setPadding(width, width, width, width);
    }

    public void setBorderColor(int color) {
        setBackgroundColor(color);
    }

    /** View.VISIBLE shows the corner marks, anything else hides them. */
    public void setCornerVisibilty(int visibility) {
        cornerVisibility = visibility;
        // The marks are drawn in onDraw, so a redraw is requested for the change to show.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cornerVisibility != VISIBLE)
            return;
        // An L of a fifth of the shorter side at each corner, inset by half the stroke.
        float s = CORNER_STROKE / 2f;
        float right = getWidth() - s;
        float bottom = getHeight() - s;
        float length = Math.min(getWidth(), getHeight()) / 5f;
        // Each group of four floats is one segment, two per corner. In a 300x200 view the length
        // is 40, and the top-left marks run from (3,3) to (43,3) and from (3,3) to (3,43).
        canvas.drawLines(new float[] {
                s, s, s + length, s, s, s, s, s + length,
                right, s, right - length, s, right, s, right, s + length,
                s, bottom, s + length, bottom, s, bottom, s, bottom - length,
                right, bottom, right - length, bottom, right, bottom, right, bottom - length
        }, cornerPaint);
    }
}
