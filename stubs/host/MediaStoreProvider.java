/*
 * Stand-in for the device's media store, the "media" content provider of the Android host, which
 * Robolectric does not have. It keeps the image rows in SQLite with the columns the app reads and
 * writes; each row's picture is a plain file. The start command and the tests register it under
 * the authority "media" (Robolectric.setupContentProvider); the app's manifest does not.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    static final String TABLE = "images";
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER,"
                        + " mime_type TEXT, title TEXT, description TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** Adds a picture file as a row: its folder is its bucket, its file time its date. */
    public Uri addPicture(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
        return insertRow(file, values);
    }

    Uri insertRow(File file, ContentValues values) {
        File folder = file.getAbsoluteFile().getParentFile();
        values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(folder.getAbsolutePath().hashCode()));
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
        if (!values.containsKey(MediaStore.Images.Media.DATE_ADDED))
            values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
        long id = db.insert(TABLE, null, values);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** Like the real provider, a new row gets a new file under the pictures folder. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        String title = values.getAsString(MediaStore.Images.Media.TITLE);
        File file = new File(folder, title != null ? title : System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        return insertRow(file, values);
    }

    /**
     * The whole table, or the one row of .../media/N. The selection is wrapped in parentheses
     * as the real provider does.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = selection == null ? null : "(" + selection + ")";
        if (isRow(uri)) {
            where = "_id = ?" + (where == null ? "" : " AND " + where);
            String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            args[0] = uri.getLastPathSegment();
            if (selectionArgs != null)
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            selectionArgs = args;
        }
        // Any Uri reads the same images table in this stub, whatever volume or collection it
        // names, while Android's media provider picks what to read from the Uri itself.
        return db.query(TABLE, projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            if (!isRow(uri) || !cursor.moveToFirst())
                throw new FileNotFoundException(uri.toString());
            File file = new File(cursor.getString(0));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always returns 0 and leaves every row as it was in this stub, unlike Android's media
        // provider, which updates the matching rows and returns how many it changed.
        return 0;
    }

    /** Like the real provider, a removed row's file goes with it. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try (Cursor rows = query(uri, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, selection, selectionArgs, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(1)).delete();
                count += db.delete(TABLE, "_id = ?", new String[]{rows.getString(0)});
            }
        }
        return count;
    }

    static boolean isRow(Uri uri) {
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }
}
