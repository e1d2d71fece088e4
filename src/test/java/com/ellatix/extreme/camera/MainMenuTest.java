/*
 * Runs the main menu under Robolectric through AppHost and covers several behaviours. These are
 * the blurred background and round thumbnail made from the newest picture, what happens when
 * storage permission is refused, every button and the screen each opens, the double back that
 * exits, the rate dialog that can stop that exit, and the settings switches that send the camera
 * button to an outside capture app. Pictures are solid-colour files with set modification times,
 * so which one is newest is fixed. Colours are checked with near because blur, scaling and JPEG
 * shift them. Preferences are written with commit before a launch so the next start reads them.
 */
package com.ellatix.extreme.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.ellatix.controls.Globals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;

/** The main menu (jobs 1 and 2) and the rate counter its double back goes through. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Makes a 64x48 file of one colour, with the modification time set so that the test decides
     * which picture counts as newest.
     */
    File picture(String name, int color, long time) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = AppHost.write(bitmap, folder.newFile(name));
        file.setLastModified(time);
        return file;
    }

    /**
     * Finds the view by the name of its resource id and takes its background bitmap; the
     * background must be a BitmapDrawable or the cast fails.
     */
    static Bitmap background(Activity menu, String id) {
        return ((BitmapDrawable) menu.findViewById(menu.getResources().getIdentifier(id, "id", menu.getPackageName()))
                .getBackground()).getBitmap();
    }

    /**
     * Reads the middle pixel, where blur and rounding at the borders have the least effect.
     */
    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Whether the pixel is near that colour (blur, scaling and JPEG shift it a little). */
    static boolean near(int pixel, int color) {
        // Sums the three channel differences. For example, (250, 5, 5) against pure red gives 5 +
        // 5 + 5 = 15 and counts as near, while a shift of 30 in two channels gives 60 and does
        // not.
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
    }

    static SharedPreferences settings() {
        // The app's default preferences, read from the Robolectric application so tests can change
        // them between launches.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // Texture without pictures, then the newest picture blurred (cached, redone every 10th start) and round
    @Test
    public void backgroundAndThumbnail() throws Exception {
        AppHost host = new AppHost(folder.getRoot());
        ActMainMenu menu = host.launch();
        Bitmap texture = BitmapFactory.decodeResource(menu.getResources(), R.mipmap.texture25);
        // With no pictures yet, the background must look like the texture25 resource.
        int bg = centre(background(menu, "rlMainWindow")), tx = centre(texture);
        assertTrue(near(bg, tx));
        // The starter file is written on the first start even with no pictures, and later starts
        // reuse it.
        File starter = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Extreme Camera/starter.ext");
        assertTrue(starter.isFile());
        // With no picture to open, refresh leaves the menu in front.
        assertSame(menu, host.tap("ibRefresh"));                // nothing to open

        host.mediaStore.addPicture(picture("old.jpg", Color.RED, 1000000000000L));
        // The blue picture has the later time, so it is the newest.
        host.mediaStore.addPicture(picture("new.jpg", Color.BLUE, 1100000000000L));
        menu = host.launch();
        Bitmap round = background(menu, "ibRefresh");
        assertEquals(round.getWidth(), round.getHeight());
        // Square, with a fully transparent corner pixel: the thumbnail is cut round rather than
        // being the plain 64x48 picture.
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertTrue(near(centre(round), Color.BLUE));
        // The background still comes from the cached starter, not from the new blue picture,
        // because the counter is not yet due.
        assertTrue(near(centre(background(menu, "rlMainWindow")), tx));   // cached starter

        // Setting the counter to 9 makes the coming start the tenth. That start must rebuild the
        // background from the newest picture, rewrite starter.ext in blue and reset the counter to
        // 0.
        settings().edit().putLong("starter_usage", 9).commit();
        menu = host.launch();
        assertTrue(near(centre(background(menu, "rlMainWindow")), Color.BLUE));
        assertTrue(near(centre(BitmapFactory.decodeFile(starter.getPath())), Color.BLUE));
        assertEquals(0, settings().getLong("starter_usage", -1));
    }

    // The camera allowed and storage denied: nothing is read, no background picture and no thumbnail
    @Test
    public void storageDenied() throws Exception {
        picture("new.jpg", Color.BLUE, 1100000000000L);
        AppHost host = new AppHost(folder.getRoot());
        // Opened straight from the launcher Intent; the permission request the menu raises is
        // answered by hand below.
        ActMainMenu menu = (ActMainMenu) host.open(AppHost.launcher());
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        // Only camera and coarse location are granted. Every other permission the menu asked for,
        // storage among them, stays denied.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
        int[] results = new int[request.requestedPermissions.length];
        // Each result comes from checkSelfPermission, so the answers match the grants made just
        // above.
        for (int i = 0; i < results.length; i++)
            results[i] = menu.checkSelfPermission(request.requestedPermissions[i]);
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Lets queued work run before the test checks that nothing was read: there must be no
        // refresh Uri and no starter file.
        AppHost.settle();
        assertNull(menu.refreshUri);
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Extreme Camera/starter.ext").exists());
    }

    // Refresh, gallery pick, in-app camera, collage, settings, no-camera toast, camera at start-up (after a collage)
    @Test
    public void buttons() throws Exception {
        picture("old.jpg", Color.RED, 1000000000000L);
        picture("new.jpg", Color.BLUE, 1100000000000L);
        AppHost host = new AppHost(folder.getRoot());
        ActMainMenu menu = host.launch();
        // Refresh opens the newest picture, the blue one.
        ActSecondMenu hub = (ActSecondMenu) host.tap("ibRefresh");
        assertTrue(near(centre(hub.bitmap), Color.BLUE));
        host.back();

        host.tap("ibGalery");
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        // The gallery button starts a chooser that wraps an ACTION_PICK Intent.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(menu).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        hub = (ActSecondMenu) host.follow();
        assertTrue(near(centre(hub.bitmap), Color.RED));
        host.back();

        assertTrue(host.tap("ibCollage") instanceof ActGallery);
        host.back();
        assertTrue(host.tap("ibSettings") instanceof ActSettings);
        host.back();
        assertTrue(host.tap("ibCamera") instanceof ActCamera);
        // Back from the in-app camera is expected to start a fresh menu rather than return to the
        // old one, so menu is reassigned.
        menu = (ActMainMenu) host.back();                      // the camera's back opens a new menu

        // With the camera feature turned off, the camera button must keep the menu in front and
        // toast there_is_nocamera.
        shadowOf(menu.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        host.tap("ibCamera");
        assertSame(menu, host.top());
        assertEquals(menu.getString(R.string.there_is_nocamera), ShadowToast.getTextOfLatestToast());

        shadowOf(menu.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Camera at start-up is on, so the next launch goes straight to ActCamera.
        settings().edit().putBoolean("camera_startup", true).commit();
        // a collage left in the hub before this start: the camera's gallery opens the picked picture
        Bitmap collage = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A green collage with fromCollage set is left in Globals. The gallery pick made from the
        // camera must still open the picked red picture, not this collage.
        collage.eraseColor(Color.GREEN);
        ((Globals) menu.getApplication()).setGlobalBitmap(collage);
        ((Globals) menu.getApplication()).setfromCollage(true);
        host.launch();
        ActCamera camera = (ActCamera) host.follow();
        host.tap("btngallery");
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertTrue(near(centre(((ActSecondMenu) host.follow()).bitmap), Color.RED));
    }

    /**
     * Starts the menu and presses back twice in a row, which exits unless the rate dialog is due.
     * It returns the menu so callers can check isFinishing or handle the dialog.
     */
    ActMainMenu doubleBack(AppHost host) {
        ActMainMenu menu = host.launch();
        host.back();
        host.back();
        return menu;
    }

    // Back and the rate counter: second back within 2 s exits; the dialog keeps the menu open once due
    @Test
    public void doubleBackAndRater() {
        AppHost host = new AppHost(null);
        ActMainMenu menu = host.launch();
        host.back();
        // The first back only shows the doubleback toast.
        assertEquals(menu.getString(R.string.doubleback), ShadowToast.getTextOfLatestToast());
        // After the two settles, the next back does not exit, so it counts as a first back again;
        // the back straight after it exits.
        AppHost.settle();
        AppHost.settle();
        host.back();
        assertFalse(menu.isFinishing());
        host.back();
        assertTrue(menu.isFinishing());

        // The rate counter lives in its own preferences file, apprater, separate from the default
        // settings.
        SharedPreferences rater = menu.getSharedPreferences("apprater", 0);
        // old is four days back: 4 * 24 * 3600 * 1000 = 345,600,000 ms before now.
        long now = System.currentTimeMillis(), old = now - 4 * 24 * 3600 * 1000L;
        // A launch count of 6 with the first launch just now: there are enough launches, but the
        // days have not passed, so there is no dialog and the double back exits.
        rater.edit().putLong("launch_count", 6).putLong("date_firstlaunch", now).commit();
        assertTrue(doubleBack(host).isFinishing());            // days not yet passed
        // Five launches with the old first date: this launch brings the count to 6, still not due.
        rater.edit().putLong("launch_count", 5).putLong("date_firstlaunch", old).commit();
        assertTrue(doubleBack(host).isFinishing());            // sixth launch
        // The seventh launch with the old first date is due, so the dialog holds the menu open.
        menu = doubleBack(host);                               // seventh: due
        assertFalse(menu.isFinishing());
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();   // later
        // After the neutral button, which puts rating off, the next double back exits again.
        AppHost.settle();
        assertTrue(doubleBack(host).isFinishing());

        // With the count raised to 9, the dialog is due again.
        rater.edit().putLong("launch_count", 9).commit();
        menu = doubleBack(host);
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // The positive button opens the store page for this package through a market: Uri.
        assertEquals("market://details?id=" + menu.getPackageName(),
                shadowOf(menu).getNextStartedActivity().getDataString());
        // Even with the count set back to 9, no dialog shows once the user has rated.
        rater.edit().putLong("launch_count", 9).commit();
        assertTrue(doubleBack(host).isFinishing());            // never again after rate

        // Clearing the file forgets the earlier rating, so the dialog is due once more.
        rater.edit().clear().putLong("launch_count", 9).putLong("date_firstlaunch", old).commit();
        assertFalse(doubleBack(host).isFinishing());
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // never
        AppHost.settle();
        // After the negative button, which turns rating off, a count of 9 no longer brings the
        // dialog back.
        rater.edit().putLong("launch_count", 9).commit();
        assertTrue(doubleBack(host).isFinishing());
    }

    // The switches, saved on back, turn the menu to the capture app (PNG row, also after the menu is made anew) and camera at start-up
    @Test
    public void settingsSwitches() throws Exception {
        AppHost host = new AppHost(null);
        ActMainMenu menu = host.launch();
        ActSettings screen = (ActSettings) host.tap("ibSettings");
        // The defaults are in-app camera on, camera at start-up off and PNG format off.
        assertTrue(screen.chkAppcamera.isChecked());
        assertFalse(screen.chkStartup.isChecked() || screen.tbFormat.isChecked());
        // Each tap flips one switch: in-app camera off, start-up on and PNG on. They are saved
        // when back leaves the screen, which returns the same menu.
        host.tap("chkAppcamera");
        host.tap("chkStartup");
        host.tap("tbFormat");
        assertSame(menu, host.back());

        // Registers an outside activity for ACTION_IMAGE_CAPTURE, so the camera button, with the
        // in-app camera off, has a capture app to start.
        ResolveInfo capture = new ResolveInfo();
        capture.activityInfo = new ActivityInfo();
        capture.activityInfo.packageName = "com.android.camera";
        capture.activityInfo.name = "Capture";
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), capture);
        host.tap("ibCamera");
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        // EXTRA_OUTPUT is a media-store row made for the shot; the PNG switch makes its MIME type
        // image/png.
        Uri row = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (Cursor cursor = menu.getContentResolver().query(row, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("image/png", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
        }
        Bitmap shot = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        // Writing a 48x64 green PNG into that row plays the capture app's work before its result
        // arrives.
        try (OutputStream out = menu.getContentResolver().openOutputStream(row)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data, so the menu must open the row it created; the hub then shows
        // a green picture 64 high.
        shadowOf(menu).receiveResult(intent, Activity.RESULT_OK, null);
        ActSecondMenu hub = (ActSecondMenu) host.follow();
        assertEquals(64, hub.bitmap.getHeight());
        assertTrue(near(centre(hub.bitmap), Color.GREEN));

        // the menu is made anew (the screen turned) while the capture app is in front
        settings().edit().putBoolean("camera_startup", false).commit();
        // camera_startup was just turned off so that the recreated menu below does not start a
        // capture on its own. Back leaves the hub and returns to the menu.
        host.back();
        host.tap("ibCamera");
        intent = shadowOf(menu).getNextStartedActivity();
        // Recreating replaces the menu that started the capture; the new instance must still know
        // the output row.
        menu.recreate();
        AppHost.settle();
        // The recreated instance is read from the shadow's controller field through reflection.
        ActMainMenu again = ReflectionHelpers.<ActivityController<ActMainMenu>>getField(shadowOf(menu), "controller").get();
        // Request code 2 delivers the capture result to the new instance. It must start the hub
        // with picUri set to the row the old instance asked the capture app to fill.
        again.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(),
                shadowOf(again).getNextStartedActivity().getStringExtra("picUri"));
        settings().edit().putBoolean("camera_startup", true).commit();

        // With camera at start-up back on, a fresh launch must start ACTION_IMAGE_CAPTURE at once,
        // which goes to the outside app because the in-app camera is still off.
        menu = host.launch();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(menu).getNextStartedActivity().getAction());
    }
}
