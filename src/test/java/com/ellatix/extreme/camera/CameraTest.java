/*
 * Checks the in-app camera screen against Robolectric's fake cameras. Each test starts the app
 * through AppHost with an empty media store and taps the menu's camera button, so camera is the
 * screen on top and host follows what it starts. The tests then drive the preview, shoot, zoom,
 * focus, switch, settings and gallery controls and check the camera parameters, saved files and
 * hub screen that result.
 */
package com.ellatix.extreme.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.DeviceCamera;

/** The in-app camera, opened from the main menu's camera button. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    AppHost host;
    ActCamera camera;

    @Before
    public void openCamera() {
        // No picture folder and no device apps installed, so starts outside the app stay queued
        // for the test.
        host = new AppHost(null);
        host.launch();
        camera = (ActCamera) host.tap("ibCamera");
    }

    // The preview runs; a shot is turned upright, saved and opened in the hub
    @Test
    public void shotOpensInHub() throws Exception {
        ShadowCamera device = shadowOf(camera.mCamera);
        // Id 0 is the back camera, as AppHost registers cameras by facing.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(device.isPreviewing());
        SurfaceHolder holder = camera.camView.getHolder();
        // Tells each registered callback that the surface exists, so the camera is handed the
        // holder as its display.
        for (SurfaceHolder.Callback callback : shadowOf(camera.camView).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        assertEquals(holder, device.getPreviewDisplay());
        // the device focuses and hands over its landscape card, dark on the left
        Camera.Size size = camera.mCamera.getParameters().getPictureSize();
        // a second tap while the camera focuses for the first takes no second picture
        View shoot = camera.findViewById(R.id.btnshoot);
        // Cleared so that, once follow consumes the hub's start, any start left over would be a
        // second picture's.
        shadowOf(camera).clearNextStartedActivities();
        for (int tap = 0; tap < 2; tap++) {
            AppHost.touch(shoot, MotionEvent.ACTION_DOWN, 10, 10);
            AppHost.touch(shoot, MotionEvent.ACTION_UP, 10, 10);
            // Idling between taps lets the first tap's work run before the second tap arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Opens the hub the camera started; the finishing camera stays below it, since follow pops
        // only a finishing top.
        ActSecondMenu hub = (ActSecondMenu) host.follow();
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertTrue(camera.isFinishing());
        // turned clockwise: the left side is now on top
        assertEquals(size.height, hub.bitmap.getWidth());
        assertEquals(size.width, hub.bitmap.getHeight());
        int w = hub.bitmap.getWidth(), h = hub.bitmap.getHeight();
        // Sampled on the middle column a quarter from the top and from the bottom; a margin of 60
        // in red tells the dark half from the light one.
        assertTrue(Color.red(hub.bitmap.getPixel(w / 2, h / 4)) + 60 < Color.red(hub.bitmap.getPixel(w / 2, h * 3 / 4)));
        // Only .jpg files in that folder are counted, so exactly one means the second tap saved
        // nothing.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Extreme Camera").listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        // The saved file is upright too: its height is the camera's picture width.
        assertEquals(size.width, BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
    }

    // Zoom bar, tap to focus (where tapped on the turned preview), switch camera, back to the main menu; a busy camera
    @Test
    public void zoomFocusSwitchAndBack() {
        assertEquals(View.VISIBLE, camera.vsbZoom.getVisibility());
        assertEquals(10, camera.vsbZoom.getMax());
        // a touch a tenth down the upright bar
        camera.vsbZoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, camera.vsbZoom.getHeight() / 10f, 0));
        assertEquals(9, camera.vsbZoom.getProgress());
        // a quarter down the middle of the portrait screen is the left of the camera's picture
        AppHost.touch(camera.camView, MotionEvent.ACTION_DOWN, camera.camView.getWidth() / 2f, camera.camView.getHeight() / 4f);
        assertTrue(shadowOf(camera.mCamera).hasRequestedAutoFocus());
        // On the camera's -1000 to 1000 focus scale this rectangle is 600 on a side and centred at
        // (-500, 0): a quarter along the picture's long side and midway across.
        assertEquals(new Rect(-800, -300, -200, 300), camera.mCamera.getParameters().getFocusAreas().get(0).rect);
        // A successful focus; settle lets the focus mark reach full alpha.
        shadowOf(camera.mCamera).invokeAutoFocusCallback(true, camera.mCamera);
        AppHost.settle();
        ImageView focus = camera.findViewById(R.id.ivFocus);
        assertEquals(R.mipmap.focusrectangle, shadowOf(focus.getDrawable()).getCreatedFromResId());
        assertEquals(1f, focus.getAlpha(), 0.01f);
        // Kept to check that switching releases the back camera.
        Camera back = camera.mCamera;
        host.tap("img_switch_camera");
        assertTrue(shadowOf(back).isReleased());
        // Id 1 is the front camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera.mCamera).isPreviewing());
        assertTrue(host.back() instanceof ActMainMenu);
        // Read with a default of true, so this holds only if the menu's intent carries startcamera
        // set to false.
        assertFalse(host.stack.getLast().intent().getBooleanExtra("startcamera", true));
        // the closed screen listens to the accelerometer no more
        ActCamera closed = Robolectric.buildActivity(ActCamera.class).setup().destroy().get();
        assertFalse(shadowOf((SensorManager) closed.getSystemService(Context.SENSOR_SERVICE)).hasListener(closed));

        // another app holds the camera: a toast, and taps on the preview, shoot and a setting do nothing
        DeviceCamera.busy = true;
        camera = (ActCamera) host.tap("ibCamera");
        DeviceCamera.busy = false;
        assertNull(camera.mCamera);
        assertEquals(camera.getString(R.string.cant_connect_camera), ShadowToast.getTextOfLatestToast());
        host.tap("surface");
        // tap returns the top activity, so getting the camera back means shoot started nothing.
        assertSame(camera, host.tap("btnshoot"));
        host.tap("btnsettings");
        // A settings entry with no camera must neither fail nor leave the screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertSame(camera, host.top());
    }

    // Each settings menu entry opens its choice dialog, and a choice sets the camera parameter
    @Test
    public void settingsMenuSetsParameters() {
        // Parallel arrays: menu entry i sets parameter keys[i], and item 1 of its choice list must
        // read chosen[i].
        String[] keys = {"effect", "whitebalance", "flash-mode", "focus-mode", "scene-mode", "preview-size", "exposure-compensation"};
        String[] chosen = {"mono", "daylight", "on", "macro", "night", "640x480", "-5"};
        for (int entry = 0; entry < keys.length; entry++) {
            host.tap("btnsettings");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
            ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            // Spaces are removed from the shown label before it is compared with the parameter's
            // value.
            assertEquals(chosen[entry], choice.getAdapter().getItem(1).toString().replace(" ", ""));
            choice.clickOnItem(1);
            assertEquals(chosen[entry], camera.mCamera.getParameters().get(keys[entry]));
        }
    }

    // The gallery button offers a picture chooser, and its picture opens in the hub
    @Test
    public void galleryOpensHub() throws Exception {
        host.tap("btngallery");
        // With no device apps installed the chooser stays queued after tap, so it can be read
        // here.
        Intent chooser = shadowOf(camera).getNextStartedActivity();
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // A 48 by 64 JPEG in the app's cache, added to the store to get a content URI.
        File file = AppHost.write(Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888), new File(camera.getCacheDir(), "a.jpg"));
        Uri uri = host.mediaStore.addPicture(file);
        // The test answers the chooser itself, as a picker returning that URI would.
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // The hub is opened here, since receiveResult alone does not run follow.
        ActSecondMenu hub = (ActSecondMenu) host.open(shadowOf(camera).getNextStartedActivity());
        assertEquals(uri, hub.imageUri);
        // A height of 64 shows the hub decoded the picked file and not some other picture.
        assertEquals(64, hub.bitmap.getHeight());
    }
}
