/*
 * Reuses SeekBar's horizontal drawing and thumb logic in an upright view. Width and height are
 * swapped at every layout step and the canvas is rotated, while touch handling is redone here so
 * that dragging along the height sets the progress.
 */
package com.ellatix.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright, 0 at the bottom: it is measured and laid out with width and height
 * swapped, drawn turned by -90 degrees and dragged along its height. The camera's zoom bar.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass lays out its track and thumb for a width equal to this view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 turn the drawing's x runs up the screen; shifting by -height puts x = 0 at
        // the bottom edge and x = height at the top.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /** Maps the finger's height to the progress; setProgress tells the change listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The top of the view gives max and the bottom gives 0: with max 100 and height
                // 400, y = 100 gives 100 - 25 = 75. A finger dragged past either end gives a value
                // that setProgress clamps to 0..max.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                // The thumb is placed for the unturned width; this lays it out along the height.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        return true;
    }
}
