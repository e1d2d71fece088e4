/*
 * Holds the one bitmap being edited and two flags for where it came from, for as long as the
 * application process lives. Screens read and replace them through the getters and setters, with
 * no copying or locking, so the last setter wins.
 */
package com.ellatix.controls;

import android.app.Application;
import android.graphics.Bitmap;

/**
 * The application object. The hub and every editor hand the picture that is being edited, and
 * where it came from, on through it.
 */
public class Globals extends Application {
    private Bitmap globalBitmap;            //picture shared between the hub and the editors
    /**
     * Both flags start false and stay as last set until a screen sets them again.
     */
    private boolean fromCollage = false;    //picture comes from the collage
    private boolean fromNativeCamera = false;//picture comes from the in-app camera

    public Bitmap getGlobalBitmap() {
        return globalBitmap;
    }

    public void setGlobalBitmap(Bitmap bitmap) {
        globalBitmap = bitmap;
    }

    public boolean getfromCollage() {
        return fromCollage;
    }

    public void setfromCollage(boolean value) {
        fromCollage = value;
    }

    public boolean getfromNativeCamera() {
        return fromNativeCamera;
    }

    public void setfromNativeCamera(boolean value) {
        fromNativeCamera = value;
    }
}
