/*
 * Part of the Android host: the device's camera. Robolectric's camera offers no zoom, keeps the
 * auto-focus callback until a test calls it and hands over no picture. This one, like a device,
 * also offers zoom, colour effects, white balance, scenes and macro focus, finishes focusing and
 * takes a picture of the set picture size: a plain test card, dark on its left half and light on
 * its right, so a turned shot shows which way it was turned. While another app holds the cameras
 * (busy), none opens.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    /**
     * Robolectric injects the Camera this shadow stands behind; the focus and picture callbacks
     * below hand it back as their camera argument.
     */
    @RealObject
    Camera camera;
    /** Whether another app holds the cameras, so that opening one fails as on a device. */
    public static boolean busy;

    @Implementation
    protected static Camera open(int cameraId) {
        // Checked before delegating, so while busy no Camera is created and every open fails,
        // whatever the id.
        if (busy)
            throw new RuntimeException("Fail to connect to camera service");
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        // The zoom flag marks parameters that were already extended, so the keys are added only
        // once even if the same Parameters object comes back on a later call. unflatten clears the
        // map and reparses the whole string, so the original keys survive only because flatten()
        // comes first in it.
        if (!parameters.isZoomSupported())
            parameters.unflatten(parameters.flatten() + ";zoom-supported=true;max-zoom=10;effect-values=none,mono"
                    + ";whitebalance-values=auto,daylight;scene-mode-values=auto,night;focus-mode-values=auto,macro");
        return parameters;
    }

    /** Focusing succeeds half a second later, as on a device. */
    @Implementation
    @Override
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        // Keeping super's call leaves the callback stored as Robolectric keeps it, so a test can
        // still fire it by hand.
        super.autoFocus(callback);
        // Runs only once the main looper has advanced 500 ms, and always reports success.
        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onAutoFocus(true, camera), 500);
    }

    /** The JPEG callback receives the test card a moment later. */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        // The card follows the picture size currently in the parameters: a 640x480 setting gives a
        // 640x480 JPEG.
        Camera.Size size = getParameters().getPictureSize();
        byte[] card = testCard(size.width, size.height);
        // Posted rather than called, so jpeg runs after takePicture returns; shutter and raw are
        // never called.
        new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(card, camera));
    }

    /** The camera's picture as JPEG: dark on its left half, light on its right. */
    public static byte[] testCard(int width, int height) {
        // width and height must be positive, or createBitmap throws IllegalArgumentException.
        Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.LTGRAY);
        Canvas canvas = new Canvas(card);
        // Only the left half is painted dark: width 641 gives 320 dark columns (0 to 319) and 321
        // light ones.
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.DKGRAY);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG is lossy, so decoded pixels only come close to the two greys, most of all near the
        // middle boundary.
        card.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }
}
