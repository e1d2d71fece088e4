/*
 * Drives a camera's preview from the three surface callbacks of the holder it is registered on.
 * Creation points the camera at the surface and starts the preview, a change stops and restarts it
 * on the same surface, and destruction stops it. The camera and the holder are handed in and are
 * never opened or released here, so the caller owns both.
 */
package com.ellatix.controls;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Shows a camera's preview on a surface holder: started when the surface is created, restarted
 * when it changes and stopped when it goes away.
 */
public class CameraPreview implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";
    private final Camera mCamera;
    private final SurfaceHolder mHolder;

    public CameraPreview(Context context, Camera camera, SurfaceHolder holder) {
        mCamera = camera;
        mHolder = holder;
    }

    /** The holder this preview was made for, so the caller can remove it as a callback. */
    public SurfaceHolder getHolder() {
        return mHolder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview is stopped before the surface is handed to the camera again. Errors from
        // either step are only logged, so a failed restart leaves the preview off.
        stopPreview();
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    // Stopping can throw when the camera was released meanwhile.
    private void stopPreview() {
        try {
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            Log.d(TAG, "Error stopping camera preview: " + e.getMessage());
        }
    }
}
