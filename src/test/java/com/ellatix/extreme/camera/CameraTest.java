package com.ellatix.extreme.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Job 4: the in-app camera, opened from the main menu's camera button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.DeviceCamera.class)
public class CameraTest {
    AppHost host;
    ActCamera camera;

    /** Robolectric's camera, also offering zoom, colour effects, white balance, scenes, macro focus. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            if (!parameters.isZoomSupported())
                parameters.unflatten(parameters.flatten() + ";zoom-supported=true;max-zoom=10;effect-values=none,mono"
                        + ";whitebalance-values=auto,daylight;scene-mode-values=auto,night;focus-mode-values=auto,macro");
            return parameters;
        }
    }

    @Before
    public void openCamera() {
        host = new AppHost(null);
        host.launch();
        camera = (ActCamera) host.tap("ibCamera");
    }

    // Job 4: the preview runs; a shot is turned upright, saved and opened in the hub
    @Test
    public void shotOpensInHub() throws Exception {
        ShadowCamera device = shadowOf(camera.mCamera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(device.isPreviewing());
        SurfaceHolder holder = camera.camView.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(camera.camView).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        assertEquals(holder, device.getPreviewDisplay());
        host.tap("btnshoot");
        device.invokeAutoFocusCallback(true, camera.mCamera);
        // Robolectric's camera hands over no bytes
        assertEquals(camera.getString(R.string.picture_not_taken), ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
        // a landscape shot, red on the left
        Bitmap shot = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(shot);
        canvas.clipRect(0, 0, 80, 120);
        canvas.drawColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        camera.mPicture.onPictureTaken(jpeg.toByteArray(), camera.mCamera);
        assertTrue(camera.isFinishing());
        ActSecondMenu hub = (ActSecondMenu) host.open(shadowOf(camera).getNextStartedActivity());
        // turned clockwise: the left side is now on top
        assertEquals(120, hub.bitmap.getWidth());
        assertEquals(160, hub.bitmap.getHeight());
        assertTrue(Color.red(hub.bitmap.getPixel(60, 40)) > Color.blue(hub.bitmap.getPixel(60, 40)));
        assertTrue(Color.red(hub.bitmap.getPixel(60, 120)) < Color.blue(hub.bitmap.getPixel(60, 120)));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Extreme Camera").listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertEquals(160, BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
    }

    // Job 4: zoom bar, tap to focus, switch camera, back to the main menu
    @Test
    public void zoomFocusSwitchAndBack() {
        assertEquals(View.VISIBLE, camera.vsbZoom.getVisibility());
        assertEquals(10, camera.vsbZoom.getMax());
        // a touch a tenth down the upright bar
        camera.vsbZoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, camera.vsbZoom.getHeight() / 10f, 0));
        assertEquals(9, camera.vsbZoom.getProgress());
        camera.camView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertTrue(shadowOf(camera.mCamera).hasRequestedAutoFocus());
        assertEquals(1, camera.mCamera.getParameters().getFocusAreas().size());
        shadowOf(camera.mCamera).invokeAutoFocusCallback(true, camera.mCamera);
        AppHost.settle();
        ImageView focus = camera.findViewById(R.id.ivFocus);
        assertEquals(R.mipmap.focusrectangle, shadowOf(focus.getDrawable()).getCreatedFromResId());
        assertEquals(1f, focus.getAlpha(), 0.01f);
        Camera back = camera.mCamera;
        host.tap("img_switch_camera");
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera.mCamera).isPreviewing());
        assertTrue(host.back() instanceof ActMainMenu);
        assertFalse(host.intents.getLast().getBooleanExtra("startcamera", true));
    }

    // Job 4: each settings menu entry opens its choice dialog, and a choice sets the camera parameter
    @Test
    public void settingsMenuSetsParameters() {
        String[] keys = {"effect", "whitebalance", "flash-mode", "focus-mode", "scene-mode", "preview-size", "exposure-compensation"};
        String[] chosen = {"mono", "daylight", "on", "macro", "night", "640x480", "-5"};
        for (int entry = 0; entry < keys.length; entry++) {
            host.tap("btnsettings");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
            ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(chosen[entry], choice.getAdapter().getItem(1).toString().replace(" ", ""));
            choice.clickOnItem(1);
            assertEquals(chosen[entry], camera.mCamera.getParameters().get(keys[entry]));
        }
    }

    // Job 4: the gallery button offers a picture chooser, and its picture opens in the hub
    @Test
    public void galleryOpensHub() throws Exception {
        host.tap("btngallery");
        Intent chooser = shadowOf(camera).getNextStartedActivity();
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        File file = new File(camera.getCacheDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = host.mediaStore.addPicture(file);
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        ActSecondMenu hub = (ActSecondMenu) host.open(shadowOf(camera).getNextStartedActivity());
        assertEquals(uri, hub.imageUri);
        assertEquals(64, hub.bitmap.getHeight());
    }
}
