/*
 * Drives the photo hub end to end under Robolectric. Pictures are written as real JPEG files in a
 * temporary folder and reach the hub through the media store, a gallery pick or a document
 * provider; the hub's bitmap, shown view, saved files and started intents are then checked. The
 * helpers are shared steps: picture makes a file that needs an EXIF turn, pick feeds a chosen Uri
 * back through the main menu's chooser and returns the hub it starts, and save taps save and reads
 * the written file back. AppHost carries the running activities from tap to tap, so each step acts
 * on whatever the previous one left in front.
 */
package com.ellatix.extreme.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.ellatix.controls.Globals;
import com.ellatix.controls.bitmapHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** The editing hub, its picture sources and its save, share and donate buttons. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A landscape JPEG whose EXIF orientation 6 says it must be turned 90 degrees. */
    File picture(String name, int width, int height) throws IOException {
        // The bitmap is blank; only its width, its height and the EXIF tag matter to the tests.
        File file = AppHost.write(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), folder.newFile(name));
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        // Without saveAttributes the orientation tag stays in memory, and the file on disk would
        // open unturned.
        exif.saveAttributes();
        return file;
    }

    /** Taps save: the toast names the file written in Pictures/Extreme Camera; returns its type. */
    static String save(AppHost host, ActSecondMenu hub) {
        host.tap("ibSave");
        // The toast is expected as the image_saved string, then " : ", then the full path, so the
        // path is everything after that prefix.
        String prefix = hub.getString(R.string.image_saved) + " : ";
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast.startsWith(prefix));
        File file = new File(toast.substring(prefix.length()));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Extreme Camera"),
                file.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads just the header: decodeFile returns no bitmap but fills
        // outWidth and outMimeType, which is all save needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // The fixed 240 holds only for the 320x240 picture of hubSavesSharesAndDonates, which the
        // hub turns to 240 wide.
        assertEquals(240, options.outWidth);
        return options.outMimeType;
    }

    /** Picks the picture in the main menu's gallery chooser; returns the hub it opens. */
    static ActSecondMenu pick(AppHost host, ActMainMenu menu, Uri picture) {
        host.tap("ibGalery");
        // The tap only starts the chooser. Handing its own Intent back with RESULT_OK and the
        // picture as data plays the user's choice, and the hub the menu starts in reply is the
        // next started activity.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picture));
        return (ActSecondMenu) host.open(shadowOf(menu).getNextStartedActivity());
    }

    // A media-store picture opens EXIF-turned; before/after; save JPEG, then PNG; share; donate
    @Test
    public void hubSavesSharesAndDonates() throws Exception {
        // The picture exists before the host is built on this folder, so the refresh button has a
        // picture to open.
        picture("a.jpg", 320, 240);
        AppHost host = new AppHost(folder.getRoot());
        host.launch();
        ActSecondMenu hub = (ActSecondMenu) host.tap("ibRefresh");
        // Orientation 6 on a 320x240 file means the hub must hold the picture as 240x320.
        assertEquals(240, hub.bitmap.getWidth());
        assertEquals(320, hub.bitmap.getHeight());
        // an editor hands back its result
        Bitmap edited = hub.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        ((Globals) hub.getApplication()).setGlobalBitmap(edited);
        // The result Intent is null, so the edited copy is placed in Globals first. The call with
        // request code 1 plays the editor's return, and the hub must take the edited picture from
        // Globals.
        hub.onActivityResult(1, Activity.RESULT_OK, null);
        // The first tap of tbSee shows the picture as it was before editing, and the second goes
        // back to the edited one. assertSame checks that these are the very instances, not just
        // equal pixels.
        host.tap("tbSee");
        assertSame(hub.orjinalbitmap, AppHost.shown(hub.ivPhoto));
        host.tap("tbSee");
        assertSame(edited, AppHost.shown(hub.ivPhoto));
        assertEquals("image/jpeg", save(host, hub));
        // commit writes the preference at once, so the next save already reads is_png as true.
        PreferenceManager.getDefaultSharedPreferences(hub).edit().putBoolean("is_png", true).commit();
        assertEquals("image/png", save(host, hub));
        host.tap("ibShare");
        // Share starts a chooser whose EXTRA_INTENT is the real ACTION_SEND; its EXTRA_STREAM must
        // point at a file that exists on disk.
        Intent send = shadowOf(hub).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).isFile());
        assertTrue(host.tap("ibDonate") instanceof ActDonate);
    }

    // A picked file:// picture is scaled and EXIF-turned; an undecodable or missing one toasts and closes;
    // a document the media store has no row for opens as it is; a collage opens
    @Test
    public void pickedFilesAndCollage() throws Exception {
        AppHost host = new AppHost(null);
        ActMainMenu menu = host.launch();
        // 1600x1200 turned upright is 1200x1600. The expected 960x1280 is that size times 0.8 on
        // both sides, so the shape is kept.
        ActSecondMenu big = pick(host, menu, Uri.fromFile(picture("big.jpg", 1600, 1200)));
        assertEquals(960, big.bitmap.getWidth());
        assertEquals(1280, big.bitmap.getHeight());
        host.back();
        // newFile creates an empty broken.jpg, which has no image to decode, and missing.jpg is
        // never created. Both must toast picture_not_taken and close the hub.
        for (File bad : new File[]{folder.newFile("broken.jpg"), new File(folder.getRoot(), "missing.jpg")}) {
            // Cleared each round, so the toast checked is the one this pick raised.
            ShadowToast.reset();
            assertTrue(pick(host, menu, Uri.fromFile(bad)).isFinishing());
            assertEquals(menu.getString(R.string.picture_not_taken), ShadowToast.getTextOfLatestToast());
            host.back();
        }
        // The provider reads this static field when opened, so it must be set before the pick. The
        // 32x24 picture still carries orientation 6, yet it is expected to stay 32 wide, unturned.
        Documents.file = picture("document.jpg", 32, 24);
        Robolectric.setupContentProvider(Documents.class, "documents");
        // %3A is the encoded colon, so the document id in the path is image:99, which has no
        // media-store row.
        ActSecondMenu document = pick(host, menu, Uri.parse("content://documents/document/image%3A99"));
        assertFalse(document.isFinishing());
        assertSame(document.bitmap, AppHost.shown(document.ivPhoto));
        assertEquals(32, document.bitmap.getWidth());
        Bitmap collage = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ((Globals) menu.getApplication()).setGlobalBitmap(collage);
        ((Globals) menu.getApplication()).setfromCollage(true);
        // With fromCollage set, the hub opened straight from an Intent must show the collage
        // instance itself.
        ActSecondMenu hub = (ActSecondMenu) host.open(new Intent(menu, ActSecondMenu.class));
        assertSame(collage, AppHost.shown(hub.ivPhoto));
    }

    /** A document provider as the system picker has: its document "image:99" is no media-store row. */
    public static class Documents extends ContentProvider {
        /**
         * Shared by every instance of the provider and set by the test before any open.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same single document_id row, whatever Uri, projection or
            // selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"document_id"});
            cursor.addRow(new Object[]{"image:99"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each open hands out a fresh read-only descriptor on the static file; a file that
            // does not exist makes open throw FileNotFoundException.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert gives no Uri, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // Rule: the sample size is the largest power of two keeping the decode at least the requested size
    @Test
    public void sampleSizeKeepsRequestedSize() {
        // Each row is width, height, requested width, requested height and the expected sample
        // size. For 4000x3000 against 960x1280, halving gives 2000x1500, still at least the
        // request, while quartering gives 750 high, under 1280, so the answer is 2. 1919/2 is 959,
        // under 960, so 1. 5200/4 is 1300, enough for both, but 5200/8 is 650, so 4. 1280x1706
        // over 8 is 160x213.25, just meeting 160x213, while over 16 the width is 80, so 8.
        int[][] cases = {{4000, 3000, 960, 1280, 2}, {1919, 5000, 960, 1280, 1},
                {5200, 5200, 960, 1280, 4}, {1280, 1706, 160, 213, 8}};
        for (int[] c : cases) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = c[0];
            options.outHeight = c[1];
            // Only outWidth and outHeight are set, so the helper must work from the bounds alone.
            assertEquals(c[4], bitmapHelper.calculateInSampleSize(options, c[2], c[3]));
        }
    }
}
