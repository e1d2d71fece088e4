/*
 * Replacement for the Android Image Cropper library's activity (package
 * com.theartofdev.edmodo.cropper), which no registry here serves. Own small code written from
 * this app's callers; its views are built in code since the stand-ins have no resources.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picture of the intent's uri in a CropImageView. Done writes the part inside the
 * window as a JPEG in the cache folder and returns its file uri with RESULT_OK; back leaves the
 * default RESULT_CANCELED. A picture that cannot be read returns the error code and the exception.
 */
public class CropImageActivity extends Activity {
    private Bitmap picture;
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // The whole picture is decoded at full size; the library samples large pictures down
            // and applies their EXIF rotation.
            picture = BitmapFactory.decodeStream(in);
            if (picture == null) throw new IOException("Cannot decode a picture from " + source);
        } catch (IOException e) {
            finishWithError(e);
            return;
        }
        cropImageView = new CropImageView(this);
        cropImageView.setImageBitmap(picture);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                crop();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /** Writes the picture inside the crop window to a new cache file and returns its uri. */
    private void crop() {
        Rect window = cropImageView.getCropRect();
        Bitmap cropped = Bitmap.createBitmap(picture, window.left, window.top, window.width(), window.height());
        try {
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 100 here, where the library's default JPEG quality is 90.
                cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        } catch (IOException e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }
}
