package com.ixronix.coffee.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Makes a blurred, reduced copy of a bitmap with a box blur run across the rows and then down the
 * columns, twice. The original is left unchanged.
 */
public class BlurBuilder {

    private static final float BITMAP_SCALE = 0.4f;
    private static final int BLUR_RADIUS = 8;

    /**
     * Returns null when the copy cannot be made.
     */
    public static Bitmap blur(Context context, Bitmap image) {
        try {
            // Hardware bitmaps (Glide may hand one over) cannot be read pixel by pixel.
            if (image.getConfig() != Bitmap.Config.ARGB_8888) {
                image = image.copy(Bitmap.Config.ARGB_8888, false);
            }
            int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
            int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
            Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);

            int[] pixels = new int[width * height];
            small.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] buffer = new int[pixels.length];
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(pixels, buffer, width, height, 1, width);
                boxBlur(buffer, pixels, height, width, width, 1);
            }

            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            output.setPixels(pixels, 0, width, 0, 0, width, height);
            return output;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Averages each pixel with its neighbours within BLUR_RADIUS along one direction: "lines" runs
     * of "length" pixels, "step" apart inside a run and "lineStep" apart between runs.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
                    int pixel = in[start + k * step];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                    count++;
                }
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
