/*
 * Collects the app's picture operations: mostly instance methods with no state, plus the static
 * rotateBitmap and changeToRelief. Colour looks build a ColorMatrix that applyColorMatrix
 * evaluates per pixel in Java. Blends go through combine, which first stretches the second picture
 * to the first one's size. Neighbour filters use mapPixels, which passes the unchanged input array
 * so reads never see already written pixels, and blurs run on packed ints through blurLines.
 * Colour results are clamped to 0..255 when packed, and alpha is carried over from the source.
 */
package com.ellatix.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import zalbeza.BilateralFilter2;

/**
 * Picture operations used by every screen. Each one reads the input's pixels and returns a new
 * ARGB_8888 bitmap; the input is never changed, and only the scaling methods change the size.
 */
public class ImageFilters {

    /** Reads a pixel array and builds the result from it; op gets all pixels and the index. */
    private interface PixelOp {
        /**
         * The whole array is passed so an operation can read neighbours; i is the row-major index,
         * with x = i % width and y = i / width.
         */
        int apply(int[] pixels, int index);
    }

    /** Maps one channel value (0..255) to another. */
    private interface Curve {
        int apply(int value);
    }

    /** Combines a channel value of the base with the same channel of the top picture. */
    private interface ChannelOp {
        int apply(int base, int top);
    }

    // ---- size and orientation ----

    public static Bitmap rotateBitmap(Bitmap src, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The matrix form of createBitmap is used, with filtering. At 90 and 270 degrees width and
        // height swap, so 400x300 gives 300x400.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /** Fits the picture inside maxWidth x maxHeight, keeping its aspect ratio. */
    public Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight) {
        return scaleBitmapMax(src, maxWidth, maxHeight, true);
    }

    /** Same fit as scaleBitmap; filter chooses bilinear filtering. */
    public Bitmap scaleBitmapMax(Bitmap src, int maxWidth, int maxHeight, boolean filter) {
        // The smaller factor wins, and pictures are scaled up as well as down. 4000x3000 into
        // 1080x1920 takes 0.27 and gives 1080x810, and 500x500 into 1000x1000 gives 1000x1000.
        float factor = Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
        return scaled(src, Math.round(src.getWidth() * factor), Math.round(src.getHeight() * factor),
                filter);
    }

    /** Exactly newWidth x newHeight; note the height comes first. */
    public Bitmap ResizeBitmap(Bitmap src, int newHeight, int newWidth) {
        return scaled(src, newWidth, newHeight, true);
    }

    public Bitmap ResizeBitmap(Bitmap src, float factor) {
        // Sizes are rounded, so factor 0.5 on 1001x600 gives 501x300.
        return scaled(src, Math.round(src.getWidth() * factor), Math.round(src.getHeight() * factor), true);
    }

    // ---- adjustments (the adjust screen's seek bars) ----

    /** Adds value (-127..128) to each colour channel; 0 leaves the picture as it is. */
    public Bitmap BrightnessWithMatrix(Bitmap src, int value) {
        // Offsets are clamped per channel when packed: value 50 takes red 220 to 255 and red 100
        // to 150.
        return applyColorMatrix(src, gains(1, 1, 1, value, value, value));
    }

    /** value 0..255 scales contrast around mid-grey by (value + 65) / 130, so 65 is unchanged. */
    public Bitmap ContrastWithMatrix(Bitmap src, int value) {
        // Value 195 gives scale 2, so 100 becomes 2 * 100 - 128 = 72 and 200 clamps at 255; value
        // 0 gives scale 0.5.
        return applyColorMatrix(src, contrast((value + 65) / 130f));
    }

    /** value -250..450 maps to saturation 0..2, so 100 is unchanged. */
    public Bitmap SaturationWithMatrix(Bitmap src, int value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation((value + 250) / 350f);
        return applyColorMatrix(src, matrix);
    }

    /** Unsharp mask; level 1..10 sets the strength. */
    public Bitmap applyFilter_sharpen(Bitmap src, int level) {
        // Radius 1 keeps the blur to near neighbours. Level 4 gives amount 2, so a value of 150
        // beside a blur of 140 becomes 170.
        return localContrast(src, 1, level * 0.5f);
    }

    /** Box blur run twice in each direction (close to a Gaussian); edges are clamped. */
    public Bitmap fastblur(Bitmap src, int radius) {
        int w = src.getWidth(), h = src.getHeight();
        int[] p = pixels(src), tmp = new int[p.length];
        // Two passes of a box blur of radius r, each doing rows then columns, weight nearby pixels
        // more than far ones. tmp holds the row result and p is overwritten with the column
        // result. Alpha is blurred like the colours, and radius 0 copies the picture.
        for (int pass = 0; pass < 2; pass++) {
            blurLines(p, tmp, h, w, 1, w, radius);
            blurLines(tmp, p, w, h, w, 1, radius);
        }
        return fromPixels(p, w, h);
    }

    // ---- blends of two pictures ----

    /** Draws overlay, stretched to base's size, over base with a PorterDuff mode. */
    public Bitmap changeOverlayWithXfer(Bitmap base, Bitmap overlay, Mode mode) {
        // The copy is drawn on, so base keeps its pixels. A null source rectangle draws the whole
        // overlay stretched over the copy, with filtering.
        Bitmap out = base.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(mode));
        new Canvas(out).drawBitmap(overlay, null, new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
        return out;
    }

    /** The overlay blend computed per pixel: multiply in the darks, screen in the lights. */
    public Bitmap changeOverlayWithCode(Bitmap base, Bitmap overlay) {
        // The maths is integer per channel: base 100 with top 200 gives 2*100*200/255 = 156, and
        // base 200 with top 100 gives 255 - 2*55*155/255 = 189.
        return combine(base, overlay,
                (b, t) -> b < 128 ? 2 * b * t / 255 : 255 - 2 * (255 - b) * (255 - t) / 255);
    }

    /** The additive blend computed per pixel. */
    public Bitmap changeAddOverlayWithCode(Bitmap base, Bitmap overlay) {
        // Sums past 255 clamp when packed, so 200 plus 100 gives 255.
        return combine(base, overlay, (b, t) -> b + t);
    }

    /** Colour dodge of base by blend: base brightened by 1 / (1 - blend). */
    public Bitmap ColorDodgeBlend(Bitmap blend, Bitmap base) {
        // The parameters come blend first, then base, while base sets the size. A blend of 255
        // would divide by zero and maps to 255 instead. Base 100 with blend 128 gives 25500 / 127
        // = 200.
        return combine(base, blend, (b, t) -> t == 255 ? 255 : b * 255 / (255 - t));
    }

    // ---- grey, tone and colour looks ----

    public Bitmap change2Gray(Bitmap src) {
        // Saturation 0 makes each channel the same weighted grey, and the rest of the look is
        // identity.
        return look(src, 0, 1, 1, 1, 1, 0, 0, 0);
    }

    /** Black and white as if shot through a red filter: the red channel becomes the grey. */
    public Bitmap redBW(Bitmap src) {
        return applyColorMatrix(src, new ColorMatrix(new float[] {
                1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0}));
    }

    public Bitmap ChangeAnsel(Bitmap src) {
        // Grey with contrast 1.5: 200 becomes 300 - 64 = 236 and 50 becomes 75 - 64 = 11.
        return look(src, 0, 1.5f, 1, 1, 1, 0, 0, 0);
    }

    public Bitmap applyInvertEffect(Bitmap src) {
        // Each channel becomes 255 minus itself; the alpha row is identity, so transparency is
        // kept.
        return applyColorMatrix(src, gains(-1, -1, -1, 255, 255, 255));
    }

    /** The classic sepia matrix. */
    public Bitmap setSepiaColorFilter(Bitmap src) {
        // Rows can sum above 1, so light colours clip: white gives red of about 1.351 * 255 = 345,
        // which is clamped to 255.
        return applyColorMatrix(src, new ColorMatrix(new float[] {
                0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Grey toned warm: lifted reds, lowered blues. */
    public Bitmap applySepia(Bitmap src) {
        // Grey 100 becomes red 140, green 120 and blue 80.
        return look(src, 0, 1, 1, 1, 1, 40, 20, -20);
    }

    public Bitmap changeToBrown(Bitmap src) {
        return look(src, 0.2f, 1, 1, 0.8f, 0.55f, 25, 10, 0);
    }

    public Bitmap changeToBrown2(Bitmap src) {
        return look(src, 0.35f, 1.15f, 0.9f, 0.7f, 0.5f, 20, 5, 0);
    }

    public Bitmap changeWoodFilter(Bitmap src) {
        return look(src, 0.4f, 1.3f, 1.15f, 0.85f, 0.55f, 25, 5, -5);
    }

    public Bitmap changeToYellow1(Bitmap src) {
        return look(src, 1, 1, 1, 1, 0.7f, 15, 15, 0);
    }

    public Bitmap changeToYellow2(Bitmap src) {
        return look(src, 0.8f, 1.1f, 1.1f, 1.05f, 0.6f, 10, 10, -10);
    }

    public Bitmap changeToYellow3(Bitmap src) {
        return look(src, 1.2f, 0.9f, 1, 1, 0.55f, 30, 25, 10);
    }

    /** Punchy colours with dark corners. */
    public Bitmap changeToLomo(Bitmap src) {
        // The look runs first and the vignette darkens its result; strength 0.8 leaves a fifth of
        // the brightness at the corners.
        return vignette(look(src, 1.3f, 1.3f, 1.05f, 1.05f, 0.9f, 0, 0, 10), 0.8f);
    }

    /** Warm orange with raised contrast and dark corners. */
    public Bitmap Toaster(Bitmap src) {
        return vignette(look(src, 1.1f, 1.2f, 1.15f, 0.95f, 0.75f, 25, 5, -10), 0.5f);
    }

    /** Strong yellow-orange cast with lifted blacks. */
    public Bitmap LordKelvin(Bitmap src) {
        return look(src, 1, 1.1f, 1.2f, 1.05f, 0.6f, 30, 15, 10);
    }

    /** Saturated, contrasty and slightly warm, with dark corners. */
    public Bitmap changeHefeFilter(Bitmap src) {
        return vignette(look(src, 1.3f, 1.3f, 1.08f, 1, 0.85f, 0, 0, 0), 0.5f);
    }

    /** Peach highlights over bluish, lifted shadows. */
    public Bitmap changeNashvilleFilter(Bitmap src) {
        return look(src, 0.9f, 0.85f, 1.1f, 0.95f, 0.8f, 20, 15, 45);
    }

    public Bitmap changeNashvilleFilter2(Bitmap src) {
        return vignette(look(src, 0.8f, 0.9f, 1.15f, 0.9f, 0.75f, 35, 20, 55), 0.4f);
    }

    /** Washed-out yellow. */
    public Bitmap changeWaldeFilter(Bitmap src) {
        return look(src, 0.8f, 0.9f, 1.05f, 1.05f, 0.8f, 30, 30, 10);
    }

    /** Bright, warm and faded. */
    public Bitmap ChangeGeorgia(Bitmap src) {
        return look(src, 1.1f, 0.9f, 1.05f, 1, 0.95f, 25, 15, 10);
    }

    public Bitmap applyGeorgia(Bitmap src) {
        return look(src, 1.2f, 1, 1.1f, 0.95f, 1, 35, 15, 25);
    }

    /** Faded pink-red. */
    public Bitmap NinthenSeventeSeven(Bitmap src) {
        return look(src, 1.1f, 0.9f, 1.15f, 0.9f, 0.95f, 35, 5, 20);
    }

    /** Faded, low saturation, green-blue shadows. */
    public Bitmap ChangeRetro(Bitmap src) {
        return look(src, 0.6f, 0.85f, 0.95f, 1.05f, 0.85f, 20, 25, 30);
    }

    public Bitmap applyRetro(Bitmap src) {
        return vignette(look(src, 0.7f, 1.1f, 1.1f, 0.95f, 0.7f, 10, 10, 30), 0.5f);
    }

    /** Dusty desert warmth. */
    public Bitmap ChangeSahara(Bitmap src) {
        return look(src, 0.7f, 0.9f, 1.05f, 0.95f, 0.8f, 35, 25, 10);
    }

    public Bitmap applySahara(Bitmap src) {
        return vignette(look(src, 0.8f, 1.1f, 1.15f, 0.95f, 0.7f, 25, 10, 0), 0.4f);
    }

    /** Cool violet. */
    public Bitmap ChangeOrpudan(Bitmap src) {
        return look(src, 1.1f, 1.1f, 1.05f, 0.85f, 1.15f, 10, 0, 20);
    }

    /** Teal-toned black and white. */
    public Bitmap ChangeTaichi(Bitmap src) {
        return look(src, 0, 1.1f, 0.85f, 1, 1, 0, 20, 30);
    }

    /** Green tint. */
    public Bitmap ChangeSorgun(Bitmap src) {
        return look(src, 1, 1.05f, 0.9f, 1.1f, 0.9f, 0, 15, 0);
    }

    /** Saturated cyan-blue. */
    public Bitmap ChangeUmbrella(Bitmap src) {
        return look(src, 1.3f, 1, 0.85f, 1, 1.15f, 0, 10, 25);
    }

    /** Rotates the channels: red takes green, green takes blue, blue takes red. */
    public Bitmap changeToInterest(Bitmap src) {
        return applyColorMatrix(src, new ColorMatrix(new float[] {
                0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Swaps the red and blue channels. */
    public Bitmap changeToInterest2(Bitmap src) {
        return applyColorMatrix(src, new ColorMatrix(new float[] {
                0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Cross processing: S-curves on red and green, flattened and lifted blue, dark corners. */
    public Bitmap applyXPro(Bitmap src) {
        return vignette(curves(src, v -> sCurve(v, 0.8f), v -> sCurve(v, 0.6f), v -> 40 + v * 7 / 10), 0.5f);
    }

    /** Maps brightness onto three tones: deep violet shadows, crimson midtones, cream lights. */
    public Bitmap triTone(Bitmap src) {
        // The tones are packed RGB without alpha; the loop below takes their bytes at shifts 0, 8
        // and 16.
        int[] tones = {0x2A1B5C, 0xC2405A, 0xFFE9A8};
        return mapPixels(src, (p, i) -> {
            // t runs from 0 to 2: below 1 the colour mixes the first two tones, and from 1 up it
            // mixes the last two. Luminance 64 gives t of about 0.5, halfway between the first two
            // tones; 255 gives t = 2 and exactly the third tone.
            float t = luminance(p[i]) / 127.5f;
            int from = tones[t < 1 ? 0 : 1], to = tones[t < 1 ? 1 : 2];
            float f = t < 1 ? t : t - 1;
            int out = p[i] & 0xFF000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                out |= Math.round((from >> shift & 0xFF) * (1 - f) + (to >> shift & 0xFF) * f) << shift;
            }
            return out;
        });
    }

    // ---- local filters ----

    /** Local contrast boost: detail against a wide blur is doubled. */
    public Bitmap HDRFilter(Bitmap src) {
        // A radius of 10 makes the blur wide, and amount 1 adds the difference once more, so base
        // 150 over a blur of 120 becomes 180.
        return localContrast(src, 10, 1);
    }

    /** Shadows lifted by a gamma curve, then fine detail boosted. */
    public Bitmap applyHDR(Bitmap src) {
        // Gamma 0.75 raises the darks most: 64 becomes about 90, while 0 and 255 stay put.
        Curve lift = v -> (int) Math.round(255 * Math.pow(v / 255.0, 0.75));
        return localContrast(curves(src, lift, lift, lift), 3, 1.5f);
    }

    /** Soft focus: half the picture, half its blur. */
    public Bitmap changeToSoftness(Bitmap src) {
        // The blur already has the picture's size, and each channel becomes the integer mean of
        // the picture and its blur.
        return combine(src, fastblur(src, 5), (b, t) -> (b + t) / 2);
    }

    /** Sepia with a glow: screen blend of the sepia picture and its blur. */
    public Bitmap changeBeatifulSepiaWithGlow(Bitmap src) {
        Bitmap sepia = setSepiaColorFilter(src);
        // The screen blend only brightens: sepia 100 with glow 150 gives 255 - 155 * 105 / 255 =
        // 192.
        return combine(sepia, fastblur(sepia, 8), (b, t) -> 255 - (255 - b) * (255 - t) / 255);
    }

    /** Grey emboss: the brightness step from the upper-left neighbour around mid-grey. */
    public static Bitmap changeToRelief(Bitmap src) {
        int w = src.getWidth();
        return mapPixels(src, (p, i) -> {
            // The neighbour is up-left. On the top row it falls back to the left pixel, in the
            // first column to the pixel above, and pixel 0 compares with itself. Flat areas give
            // 128, and luminance 150 after 100 gives 178.
            int previous = i - (i >= w ? w : 0) - (i % w > 0 ? 1 : 0);
            return grey(p[i] >>> 24, 128 + luminance(p[i]) - luminance(p[previous]));
        });
    }

    /** Black ink lines on white; an edge of threshold or more brightness steps is fully black. */
    public Bitmap inkSketch(Bitmap src, int threshold) {
        int w = src.getWidth();
        return mapPixels(src, (p, i) -> {
            int x = i % w;
            // Neighbours outside the picture are replaced by the pixel itself, so border pixels
            // see only the difference on their inner side.
            int left = x > 0 ? i - 1 : i, right = x < w - 1 ? i + 1 : i;
            int up = i >= w ? i - w : i, down = i + w < p.length ? i + w : i;
            int edge = Math.abs(luminance(p[right]) - luminance(p[left]))
                    + Math.abs(luminance(p[down]) - luminance(p[up]));
            // With threshold 60, an edge of 30 gives 255 - 127 = 128, and an edge of 60 or more
            // clamps to black.
            return grey(p[i] >>> 24, 255 - edge * 255 / threshold);
        });
    }

    /** Make-up smoothing: the edge-preserving bilateral filter on each colour channel. */
    public Bitmap SoftBilateral(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] p = pixels(src), out = new int[p.length];
        // Alpha is copied first, and each pass below ORs one smoothed channel into its byte.
        for (int i = 0; i < p.length; i++) out[i] = p[i] & 0xFF000000;
        // Shift 0 is blue, 8 green and 16 red. Each channel is copied into a height-by-width grid,
        // with row y holding pixels y * w to y * w + w - 1, smoothed by BilateralFilter2 and
        // written back at the same shift.
        for (int shift = 0; shift <= 16; shift += 8) {
            int[][] grid = new int[h][w];
            for (int i = 0; i < p.length; i++) grid[i / w][i % w] = p[i] >> shift & 0xFF;
            int[][] smooth = new BilateralFilter2(grid, 4, 4).runFilter();
            for (int i = 0; i < p.length; i++) out[i] |= smooth[i / w][i % w] << shift;
        }
        return fromPixels(out, w, h);
    }

    // ---- helpers ----

    private static int[] pixels(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] p = new int[w * h];
        // Row-major with stride w, so pixel (x, y) is at y * w + x.
        src.getPixels(p, 0, w, 0, 0, w, h);
        return p;
    }

    private static Bitmap fromPixels(int[] p, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(p, 0, w, 0, 0, w, h);
        return out;
    }

    private static Bitmap mapPixels(Bitmap src, PixelOp op) {
        int[] in = pixels(src), out = new int[in.length];
        // Results go to a separate array, so op always reads the original neighbours.
        for (int i = 0; i < in.length; i++) out[i] = op.apply(in, i);
        return fromPixels(out, src.getWidth(), src.getHeight());
    }

    private static Bitmap scaled(Bitmap src, int w, int h, boolean filter) {
        // createBitmap throws for a width or height of 0, which a tiny scale factor can round to.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        new Canvas(out).drawBitmap(src, null, new Rect(0, 0, w, h), paint);
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    private static int argb(int a, int r, int g, int b) {
        // Only the colour channels are clamped; a must already be 0..255, which holds for alpha
        // read from a pixel and for the alpha applyColorMatrix clamps first.
        return a << 24 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int grey(int a, int v) {
        return argb(a, v, v, v);
    }

    private static int luminance(int p) {
        // Uses the usual 0.299, 0.587 and 0.114 weights in thousandths with integer division;
        // white gives 255000 / 1000 = 255.
        return ((p >> 16 & 0xFF) * 299 + (p >> 8 & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
    }

    /** Applies a 4x5 colour matrix (offsets in 0..255 units) to every pixel, in Java. */
    private static Bitmap applyColorMatrix(Bitmap src, ColorMatrix matrix) {
        // The 20 floats are four rows of five: rows start at 0 for red, 5 for green, 10 for blue
        // and 15 for alpha, and each holds weights for r, g, b and a followed by an offset.
        float[] m = matrix.getArray();
        return mapPixels(src, (p, i) -> {
            int a = p[i] >>> 24, r = p[i] >> 16 & 0xFF, g = p[i] >> 8 & 0xFF, b = p[i] & 0xFF;
            return argb(clamp(row(m, 15, r, g, b, a)),
                    row(m, 0, r, g, b, a), row(m, 5, r, g, b, a), row(m, 10, r, g, b, a));
        });
    }

    /** One output channel: the matrix row starting at index k applied to r, g, b, a. */
    private static int row(float[] m, int k, int r, int g, int b, int a) {
        return Math.round(m[k] * r + m[k + 1] * g + m[k + 2] * b + m[k + 3] * a + m[k + 4]);
    }

    /** Per-channel gain and offset. */
    private static ColorMatrix gains(float red, float green, float blue,
                                     float redOffset, float greenOffset, float blueOffset) {
        // The alpha row 0, 0, 0, 1, 0 copies alpha unchanged.
        return new ColorMatrix(new float[] {
                red, 0, 0, 0, redOffset, 0, green, 0, 0, greenOffset,
                0, 0, blue, 0, blueOffset, 0, 0, 0, 1, 0});
    }

    /** Scales the distance from mid-grey by scale. */
    private static ColorMatrix contrast(float scale) {
        // The offset keeps 128 fixed, since 128 * scale + 128 * (1 - scale) = 128. Scale 2 takes
        // 200 to 272 and 50 to -28 before clamping.
        float offset = 128 * (1 - scale);
        return gains(scale, scale, scale, offset, offset, offset);
    }

    /** A colour look: saturation, then contrast, then a per-channel gain and offset. */
    private static Bitmap look(Bitmap src, float saturation, float contrast, float red, float green,
                               float blue, float redOffset, float greenOffset, float blueOffset) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        // postConcat applies the given matrix after the current one, so contrast works on the
        // desaturated colours and the gains come last. Offsets are in 0..255 units throughout.
        matrix.postConcat(contrast(contrast));
        matrix.postConcat(gains(red, green, blue, redOffset, greenOffset, blueOffset));
        return applyColorMatrix(src, matrix);
    }

    /** One curve (0..255 to 0..255) per colour channel; alpha is kept. */
    private static Bitmap curves(Bitmap src, Curve red, Curve green, Curve blue) {
        return mapPixels(src, (p, i) -> argb(p[i] >>> 24, red.apply(p[i] >> 16 & 0xFF),
                green.apply(p[i] >> 8 & 0xFF), blue.apply(p[i] & 0xFF)));
    }

    /** Moves v by amount (0..1) towards a cosine S-curve: darker darks, lighter lights. */
    private static int sCurve(int v, float amount) {
        // s keeps 0 and 255 fixed and pulls other values towards the ends. For 64, s is about
        // 37.6, and amount 0.8 gives 64 + 0.8 * (37.6 - 64), about 43.
        double s = 127.5 - 127.5 * Math.cos(Math.PI * v / 255);
        return (int) Math.round(v + amount * (s - v));
    }

    /** Each colour channel of base combined with the same channel of top, stretched to base's size. */
    private static Bitmap combine(Bitmap base, Bitmap top, ChannelOp channel) {
        // top is always redrawn at base's size, even when the sizes already match; alpha comes
        // from base, and results are clamped when packed.
        int[] t = pixels(scaled(top, base.getWidth(), base.getHeight(), true));
        return mapPixels(base, (p, i) -> argb(p[i] >>> 24,
                channel.apply(p[i] >> 16 & 0xFF, t[i] >> 16 & 0xFF),
                channel.apply(p[i] >> 8 & 0xFF, t[i] >> 8 & 0xFF),
                channel.apply(p[i] & 0xFF, t[i] & 0xFF)));
    }

    /** Unsharp mask: each channel pushed away from its blur by amount. */
    private Bitmap localContrast(Bitmap src, int radius, float amount) {
        // The blur uses the given radius, and amount scales the difference pushed back: with
        // amount 1.5, 150 over a blur of 140 becomes 165.
        return combine(src, fastblur(src, radius), (b, t) -> b + Math.round((b - t) * amount));
    }

    /** Darkens towards the corners; strength is the darkening at the very corner (0..1). */
    private static Bitmap vignette(Bitmap src, float strength) {
        int w = src.getWidth(), h = src.getHeight();
        return mapPixels(src, (p, i) -> {
            // dx and dy run from -0.5 to 0.5 across pixel centres. The factor is 1 at the centre
            // and 1 - strength at the corners, where dx² + dy² is 0.5. With strength 0.5, a pixel
            // halfway to a corner keeps 0.875.
            float dx = (i % w + 0.5f) / w - 0.5f, dy = (i / w + 0.5f) / h - 0.5f;
            float f = 1 - strength * 2 * (dx * dx + dy * dy);
            return argb(p[i] >>> 24, Math.round((p[i] >> 16 & 0xFF) * f), Math.round((p[i] >> 8 & 0xFF) * f),
                    Math.round((p[i] & 0xFF) * f));
        });
    }

    /**
     * Sliding-window box blur along count lines of length pixels, from in into out. Pixels of a
     * line are step apart and lines start lineStep apart; reads beyond a line's ends are clamped.
     */
    private static void blurLines(int[] in, int[] out, int count, int length, int step, int lineStep,
                                  int radius) {
        int size = 2 * radius + 1;
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            int[] sum = new int[4];
            for (int k = -radius; k <= radius; k++) {
                // The first window holds the line's first radius + 1 pixels, with the first pixel
                // repeated radius times for the part before the start.
                add(sum, in[start + Math.max(0, Math.min(length - 1, k)) * step], 1);
            }
            for (int j = 0; j < length; j++) {
                int v = 0;
                for (int c = 0; c < 4; c++) v |= (sum[c] + size / 2) / size << 8 * c;
                out[start + j * step] = v;
                // The window slides by adding the pixel entering on the right and removing the one
                // leaving on the left, both clamped to the line, so each output costs constant
                // work whatever the radius.
                add(sum, in[start + Math.min(length - 1, j + radius + 1) * step], 1);
                add(sum, in[start + Math.max(0, j - radius) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        // The unsigned shift with the mask reads byte c as 0..255, so alpha never comes out
        // negative.
        for (int c = 0; c < 4; c++) sum[c] += sign * (pixel >>> 8 * c & 0xFF);
    }
}
