/*
 * Returns the camera's preview sizes with a fallback, so callers always get a list with at least
 * one entry to choose from.
 */
package com.ellatix.controls;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/** Camera queries whose answers differ between devices. */
public class Compatibility {

    /**
     * The camera's supported preview sizes; where it lists none, its current preview size alone.
     */
    public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters parameters) {
        // The camera's own list is returned as it is when it has entries; only the fallback is a
        // new list.
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            sizes = new ArrayList<>();
            sizes.add(parameters.getPreviewSize());
        }
        return sizes;
    }
}
