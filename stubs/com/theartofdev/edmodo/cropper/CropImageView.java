/*
 * Replacement for the Android Image Cropper library's view (package
 * com.theartofdev.edmodo.cropper), which no registry here serves. Own small code written from
 * this app's callers: it shows a picture scaled to fit with a crop window the user drags.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture scaled to fit and centred, with a rectangular crop window that starts as the
 * whole picture. Dragging near an edge or corner resizes the window, dragging inside moves it.
 * The window is kept in picture pixels.
 */
public class CropImageView extends View {
    /** The rule-of-thirds lines inside the window are always drawn. */
    public enum Guidelines { ON }

    private static final float GRAB_DISTANCE_DP = 24;

    private final Paint shadePaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF window = new RectF();
    private Bitmap bitmap;
    // Fit of the picture in the view: view = offset + picture * scale.
    private float scale, offsetX, offsetY;
    // State of the drag in progress (positions in picture pixels).
    private boolean dragLeft, dragTop, dragRight, dragBottom, moving;
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
        shadePaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Shows bitmap with the window over the whole picture. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /** The crop window in picture pixels. */
    public Rect getCropRect() {
        Rect rect = new Rect();
        window.round(rect);
        return rect;
    }

    private void fit() {
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        fit();
        RectF picture = new RectF(offsetX, offsetY, offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, picture, null);
        RectF w = new RectF(offsetX + window.left * scale, offsetY + window.top * scale,
                offsetX + window.right * scale, offsetY + window.bottom * scale);
        // Shade the picture outside the window.
        canvas.drawRect(picture.left, picture.top, picture.right, w.top, shadePaint);
        canvas.drawRect(picture.left, w.bottom, picture.right, picture.bottom, shadePaint);
        canvas.drawRect(picture.left, w.top, w.left, w.bottom, shadePaint);
        canvas.drawRect(w.right, w.top, picture.right, w.bottom, shadePaint);
        canvas.drawRect(w, linePaint);
        for (int i = 1; i < 3; i++) {
            float x = w.left + w.width() * i / 3, y = w.top + w.height() * i / 3;
            canvas.drawLine(x, w.top, x, w.bottom, linePaint);
            canvas.drawLine(w.left, y, w.right, y, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        fit();
        float x = (event.getX() - offsetX) / scale, y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float grab = GRAB_DISTANCE_DP * getResources().getDisplayMetrics().density / scale;
                boolean besideY = y > window.top - grab && y < window.bottom + grab;
                boolean besideX = x > window.left - grab && x < window.right + grab;
                dragLeft = besideY && Math.abs(x - window.left) < grab;
                dragRight = besideY && !dragLeft && Math.abs(x - window.right) < grab;
                dragTop = besideX && Math.abs(y - window.top) < grab;
                dragBottom = besideX && !dragTop && Math.abs(y - window.bottom) < grab;
                moving = !(dragLeft || dragRight || dragTop || dragBottom) && window.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                moveWindow(x - lastX, y - lastY);
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Applies a drag of (dx, dy) picture pixels, keeping the window inside the picture and at least 1 pixel. */
    private void moveWindow(float dx, float dy) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        if (moving) {
            window.offset(clamp(dx, -window.left, width - window.right), clamp(dy, -window.top, height - window.bottom));
            return;
        }
        // The window can shrink to 1 picture pixel here; the library keeps a larger minimum crop
        // window.
        if (dragLeft) window.left = clamp(window.left + dx, 0, window.right - 1);
        if (dragRight) window.right = clamp(window.right + dx, window.left + 1, width);
        if (dragTop) window.top = clamp(window.top + dy, 0, window.bottom - 1);
        if (dragBottom) window.bottom = clamp(window.bottom + dy, window.top + 1, height);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
