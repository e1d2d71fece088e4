/*
 * Replacement for the Android Image Cropper library (package com.theartofdev.edmodo.cropper),
 * which no registry here serves. A small working cropper written from this app's callers
 * (ActSecondMenu.cropImage and its onActivityResult); it holds only the members they use.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Entry point: opens CropImageActivity on a picture and reads back what it returned. */
public final class CropImage {
    /** Request code the crop activity is started with. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /** Result code of a crop that failed; the result then carries the exception. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_ERROR = "com.theartofdev.edmodo.cropper.ERROR";

    private CropImage() {
    }

    /** Starts building a crop of the picture at source. */
    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /** Reads the result the crop activity returned: the cropped file's uri, or the error. */
    public static ActivityResult getActivityResult(Intent data) {
        // Reads the uri and the error straight from the intent; a null intent throws here, where
        // the library returns null.
        return new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri source;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** ON, the only mode, is what the crop view always does. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            // The argument is ignored here; the library stores the mode for its crop view.
            return this;
        }

        /** Opens the crop activity; its result comes back to activity with request code 203. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .setData(source);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The file:// uri of the cropped JPEG, or null after an error. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
