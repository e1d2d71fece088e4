/*
 * Builds a vertical button from an image view stacked over a single-line label, so the whole
 * layout takes the click. init runs first in both constructors, so the child views exist before
 * the attribute constructor sets the label text.
 */
package com.ellatix.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The filter, effect and frame button: a picture above a small label. In layouts the label is
 * given as android:text; android:tag and android:onClick work as on any view.
 */
public class LabeledImageButton extends LinearLayout {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private ImageView image;
    private TextView label;

    public LabeledImageButton(Context context) {
        super(context);
        init(context);
    }

    public LabeledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // A text given as a string resource reference is looked up. getAttributeResourceValue
        // returns 0 for anything else, and then the literal attribute value is used, or null when
        // there is none, which leaves the label empty.
        int textId = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
        setLabel(textId != 0 ? context.getString(textId) : attrs.getAttributeValue(ANDROID_NS, "text"));
    }

    // The picture takes the height the label leaves.
    private void init(Context context) {
        setOrientation(VERTICAL);
        // The layout itself is made clickable and focusable because the plain child views take no
        // clicks, so presses fall through to it.
        setClickable(true);
        setFocusable(true);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public void setLabel(String text) {
        label.setText(text);
    }
}
