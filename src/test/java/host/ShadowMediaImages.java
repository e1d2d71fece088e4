/*
 * Part of the Android host: Robolectric's own shadow of MediaStore.Images.Media answers getBitmap
 * with a blank 100x100 bitmap. This shadow replaces it and implements nothing, so the framework's
 * real getBitmap decodes the stream of the uri, as on a device.
 */
package host;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {
}
