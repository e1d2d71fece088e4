// Small replacement, in stubs/, of outside filter code that no registry serves (the
// instagram.filters looks), written from this app's callers in applyFilter.
package instagram.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/** Shared drawing of the looks; the given picture is never changed. */
final class Look {
    /**
     * Draws the picture into a new ARGB_8888 bitmap of its size through a colour matrix (saturation,
     * then contrast about mid-grey, red and blue scaled, all channels lifted), then darkens the
     * corners with black rising from clear at half the radius to cornerAlpha at the corners.
     */
    static Bitmap draw(Bitmap picture, float saturation, float contrast, float red, float blue,
            float lift, int cornerAlpha) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        float offset = 128 * (1 - contrast) + lift;
        matrix.postConcat(new ColorMatrix(new float[] {
                red * contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, blue * contrast, 0, offset,
                0, 0, 0, 1, 0}));
        Bitmap result = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(picture, 0, 0, paint);

        float width = result.getWidth(), height = result.getHeight();
        Paint shade = new Paint();
        shade.setShader(new RadialGradient(width / 2, height / 2, (float) Math.hypot(width, height) / 2,
                new int[] {0, 0, cornerAlpha << 24}, new float[] {0, 0.5f, 1}, Shader.TileMode.CLAMP));
        // SRC_ATOP shades only where the picture is, so its alpha is kept.
        shade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawRect(0, 0, width, height, shade);
        return result;
    }
}
