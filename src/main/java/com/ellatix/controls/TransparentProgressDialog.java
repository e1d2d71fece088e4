/*
 * Builds a modal, frameless spinner dialog: the constructor sets up a transparent window holding
 * one centred image, and each call to show starts that image turning.
 */
package com.ellatix.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A frameless, see-through dialog that spins the given image while work runs. */
public class TransparentProgressDialog extends Dialog {
    private final ImageView spinner;

    public TransparentProgressDialog(Context context, int imageResource) {
        super(context);
        // The title feature has to be requested before setContentView adds content, or the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither back nor a touch outside dismisses it, so whoever shows it must call dismiss
        // when the work ends.
        setCancelable(false);
        spinner = new ImageView(context);
        spinner.setImageResource(imageResource);
        setContentView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Shows the dialog and turns the image once a second about its centre until dismissed. */
    @Override
    public void show() {
        super.show();
        // A new animation replaces the old one on every show, and the pivot at half the image's
        // own width and height keeps it turning in place.
        RotateAnimation rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setDuration(1000);
        spinner.startAnimation(rotation);
    }
}
