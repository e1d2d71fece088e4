/*
 * Writes pictures to the shared Pictures folder under a timestamp name and tells the media scanner
 * about them. It also picks a decode sample size from the picture size held in a
 * BitmapFactory.Options.
 */
package com.ellatix.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bitmap helpers shared by the hub and the collage: saving a picture to the app's folder and
 * choosing the sample size for a decode.
 */
public class bitmapHelper {

    /**
     * Writes the bitmap into Pictures/Extreme Camera, named by date and time, as PNG when the
     * is_png setting is on and JPEG otherwise, and hands it to the media scanner.
     * Returns the written file, or null when it could not be written.
     */
    public static File saveBitmap(Context context, Bitmap bitmap) {
        boolean png = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_png", false);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Extreme Camera");
        if (!folder.exists())
            folder.mkdirs();
        String extension = png ? ".png" : ".jpg";
        // Names have one-second resolution, so two saves in the same second get the same name and
        // the second overwrites the first.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(folder, name + extension);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 95 applies to JPEG only, since PNG is lossless and ignores it. A
            // false return from compress or a write error gives null, and the try block closes the
            // stream either way.
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out))
                return null;
        } catch (IOException e) {
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
        return file;
    }

    /**
     * The largest power of two that, as inSampleSize, still decodes the picture (sized in
     * options.outWidth/outHeight) at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // Halves of the size are compared, so the decoded picture never falls below the request.
        // For 4000x3000 with a request of 1000x750, the loop passes at 1 and 2 and stops at 4,
        // which decodes to 1000x750. A picture smaller than the request gives 1.
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight)
            inSampleSize *= 2;
        return inSampleSize;
    }
}
