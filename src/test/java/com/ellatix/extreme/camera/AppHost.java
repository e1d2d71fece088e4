/*
 * Drives the app's activities under Robolectric as a user would: the constructor fakes two cameras
 * and fills a media store provider, launch opens the launcher activity and grants what it asks,
 * and tap, back and follow move between screens. The stack records each activity with the intent
 * and request code that started it. follow is the one place that pops finished activities, passes
 * their results down and opens what the top one started, so every user action ends in it. settle
 * drives the main looper between steps, and screenshot, write and shown read back what is
 * displayed.
 */
package com.ellatix.extreme.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import host.DeviceCamera;
import host.MediaStoreProvider;

/**
 * Runs the app under Robolectric as its user does: the host's media store holding a folder's
 * pictures, the permission dialog answered with Allow, taps that follow the activity they start
 * and hand results back to the one that asked, and screenshots of what is shown.
 */
final class AppHost {
    /**
     * An activity on screen with the intent that started it and its request code; -1
     * (startActivity) gets no result, as on a device.
     */
    record Started(Activity activity, Intent intent, int requestCode) {
    }

    /** The activities on screen, the top one last. */
    final ArrayDeque<Started> stack = new ArrayDeque<>();
    /**
     * Filled by the constructor; tests can also add pictures to it directly and get their content
     * URIs back.
     */
    MediaStoreProvider mediaStore;
    /** Whether the device's own apps answer what the app asks of them. */
    boolean deviceApps;

    /** Registers the media store holding the pictures of the folder and its subfolders, and runs tasks at once. */
    AppHost(File folder) {
        // AsyncTask work runs on the calling thread as soon as it is executed, so a task's result
        // is ready once the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the device: a back and a front camera, their sensors turned as a phone's are
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Each camera is registered under the id equal to its facing constant, so the back camera
        // is id 0 and the front id 1, which CameraTest checks through getLastOpenedCameraId.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // Registered under the authority media, the one MediaStore URIs use, so the app's queries
        // and deviceApp's reach this provider.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // With no folder the store stays empty; the cameras are set up either way.
        if (folder == null)
            return;
        try (Stream<Path> walk = Files.walk(folder.toPath())) {
            // Files only, oldest modification first, so pictures enter the store in the order they
            // were last changed.
            walk.map(Path::toFile).filter(File::isFile).sorted(Comparator.comparingLong(File::lastModified))
                    .forEach(mediaStore::addPicture);
        } catch (IOException e) {
            // An unreadable folder fails construction rather than leaving a partly filled store.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the app anew from the launcher; the permission request is answered as a user taps
     * Allow.
     */
    ActMainMenu launch() {
        // Activities from an earlier launch are dropped, so top and follow see only the new ones.
        stack.clear();
        ActMainMenu menu = (ActMainMenu) open(launcher());
        // Null when the menu asked for nothing; then no result is sent.
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        if (request != null) {
            // Granted in the shadow first, so permission checks the app makes after the callback
            // agree with the results it receives.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // One PERMISSION_GRANTED per requested name, matching the lengths the callback
            // expects.
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        settle();
        return menu;
    }

    /** The launcher's intent for the app. */
    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Builds and shows the activity that the intent names, on top of the others. */
    Activity open(Intent intent) {
        // A request code of -1 marks a plain start: follow hands no result to the activity below
        // when this one finishes.
        return open(intent, -1);
    }

    Activity open(Intent intent, int requestCode) {
        try {
            // The intent must name its component, and the class is loaded from the test's
            // classpath, so only the app's own activities can be opened.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start and resume and makes the window visible, so views are
            // measured and taps reach them.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            stack.addLast(new Started(activity, intent, requestCode));
            // Lets work posted by the new screen run before the caller inspects it.
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws NoSuchElementException until launch or open has put something on the stack.
     */
    Activity top() {
        return stack.getLast().activity();
    }

    /**
     * Taps the view of that id name (in the dialog on top, if one shows), or item N of the list
     * or grid named "id:N", and follows the result.
     */
    Activity tap(String idName) {
        Activity activity = top();
        // "grid:3" splits into the id name grid and item 3; a plain name gives one element.
        String[] item = idName.split(":");
        // An unknown name gives id 0, which matches no view and ends in the exception below.
        int id = activity.getResources().getIdentifier(item[0], "id", activity.getPackageName());
        Dialog dialog = dialog();
        // The dialog is searched first, so a view in it wins over one with the same id in the
        // activity beneath.
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null)
            view = activity.findViewById(id);
        if (view == null)
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getLocalClassName());
        if (item.length > 1) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Children exist only for items on screen and are counted from the first visible one:
            // item 7 with item 5 first visible is child 2.
            view = list.getChildAt(Integer.parseInt(item[1]) - list.getFirstVisiblePosition());
        }
        return tap(view);
    }

    /**
     * Taps the view as a finger does: scrolled into sight, down and up at its middle through its
     * window (a disabled or covered view takes no click); follows the result.
     */
    Activity tap(View view) {
        // Scrolls any scrolling parent so the whole view is in sight; settle lets the scroll land
        // before the view's window position is read for the touch.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        return follow();
    }

    /** Presses back on the top activity and follows the result. */
    Activity back() {
        // Finishing is up to the activity; follow pops it only if it did finish.
        top().onBackPressed();
        return follow();
    }

    /**
     * After a user action: opens an activity it started within the app, and closes finished ones,
     * handing each result to the activity below.
     */
    Activity follow() {
        // Runs pending work first, so finish and start calls made by the action have already
        // happened.
        settle();
        Activity activity = top();
        // Pops while the top is finishing but always keeps one entry, so a finished activity at
        // the bottom stays top.
        while (activity.isFinishing() && stack.size() > 1) {
            Started started = stack.removeLast();
            Activity below = top();
            // Only entries opened with a request code of 0 or more hand back their result code and
            // data, matched to the intent that started them.
            if (started.requestCode() >= 0)
                shadowOf(below).receiveResult(started.intent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            // Lets the activity below react to the result before it is itself checked for
            // finishing or starting.
            settle();
            activity = below;
        }
        // Only peeked: a start that is neither in the app nor answered stays queued for the test
        // to read, as galleryOpensHub does.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        boolean inApp = next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(activity.getPackageName());
        // Starts outside the app are answered only after installDeviceApps; a null answer leaves
        // them queued.
        Intent answer = !inApp && next != null && deviceApps ? deviceApp(next) : null;
        if (inApp || answer != null) {
            // Consumes the start from the plain list; the for-result list is kept separately and
            // searched next.
            shadowOf(activity).getNextStartedActivity();
            // the same intent in the list of request codes (-1 for startActivity)
            ShadowActivity.IntentForResult started;
            // Compared by identity, since both lists hold the same intent object; entries before
            // it are discarded.
            do
                started = shadowOf(activity).getNextStartedActivityForResult();
            while (started.intent != next);
            if (inApp)
                return open(next, started.requestCode);
            // The device app's reply arrives as RESULT_OK; following again opens whatever the app
            // starts with it, such as the hub after a pick.
            shadowOf(activity).receiveResult(next, Activity.RESULT_OK, answer);
            return follow();
        }
        return activity;
    }

    /** Installs the device's gallery and camera apps (the start command), see deviceApp. */
    void installDeviceApps() {
        // From now on follow consults deviceApp for starts outside the app.
        deviceApps = true;
        // One activity registered for the capture action, so a package manager lookup of that
        // intent finds a camera app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /**
     * The device's own apps, answering as their user would: the gallery picks the newest picture,
     * the camera app writes its picture into the given row. Answers the result, or null for any
     * other request.
     */
    Intent deviceApp(Intent started) {
        // A chooser is unwrapped to the intent it offers, so chooser and direct requests are
        // answered alike.
        Intent request = Intent.ACTION_CHOOSER.equals(started.getAction())
                ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (Intent.ACTION_PICK.equals(request.getAction()) || Intent.ACTION_GET_CONTENT.equals(request.getAction())) {
            // Sorted by DATE_TAKEN descending, so the first row is the newest picture.
            try (Cursor newest = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
                // An empty store gives no answer, and the request stays unanswered.
                if (newest == null || !newest.moveToFirst())
                    return null;
                // The answer carries the content URI of that row, as a gallery returns it.
                return new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newest.getLong(0)));
            }
        }
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            // The app must pass EXTRA_OUTPUT naming the row to fill; the test card's bytes are
            // written there.
            try (OutputStream out = resolver.openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(DeviceCamera.testCard(640, 480));
                // An empty result intent: the picture is in the output row, not in the reply.
                return new Intent();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /**
     * Lets a second pass on the main thread (animations and delayed posts run) and lets image
     * loader threads post their results.
     */
    static void settle() {
        // Ten rounds of 100 ms of looper time, a second in all, with 10 ms of real sleep between
        // so threads outside the looper can post their results.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps settling.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog that the top activity shows, if any. */
    Dialog dialog() {
        // Only the most recently created dialog is considered; an older one still showing is not
        // found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        Context context = dialog.getContext();
        // A dialog's context wraps the activity's; unwrapping reaches the activity that owns it.
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        // A dialog of an activity below the top is ignored.
        return context == top() ? dialog : null;
    }

    /** Writes a PNG of the top window (the dialog, when one shows) under target/screens. */
    File screenshot(String name) throws IOException {
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView()
                : top().getWindow().getDecorView();
        // Sizes are at least 1 because createBitmap rejects a zero width or height, as a window
        // not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // The first draw starts cross-fades; the second shows them half a second on.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; the folder is created if missing.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        return write(bitmap, file).getAbsoluteFile();
    }

    /** Writes the picture into the file: PNG when its name ends in .png, else JPEG. */
    static File write(Bitmap bitmap, File file) throws IOException {
        // Any other name, such as .jpg, gets JPEG at quality 90; PNG is lossless and ignores the
        // 100.
        boolean png = file.getName().endsWith(".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out);
        }
        return file;
    }

    /** The picture an image view shows; of a cross-fade, the picture it fades to. */
    static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Layer 1 is the picture faded to, layer 0 the one faded from.
        if (drawable instanceof TransitionDrawable)
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        // The drawable must hold a bitmap; any other kind fails the cast.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * A touch event of the given action with one pointer per x, y pair, at those points of the
     * view (its untransformed place), sent through its window as the device sends it.
     */
    static void touch(View view, int action, float... xy) {
        // Numbers come in pairs: (10, 10) gives one pointer, and an odd last number is dropped.
        int n = xy.length / 2;
        int[] at = new int[2];
        // The window location is added because the root dispatches in window coordinates: a view
        // at (0, 200) touched at (5, 5) gets a pointer at (5, 205).
        view.getLocationInWindow(at);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0 to n-1 in order.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + xy[2 * i];
            coords[i].y = at[1] + xy[2 * i + 1];
        }
        // Times 0, no meta or button state, precision 1, device 0, no edge flags; the touchscreen
        // source makes views treat it as a finger.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
