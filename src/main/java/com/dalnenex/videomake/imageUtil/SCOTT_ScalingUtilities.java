package com.dalnenex.videomake.imageUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Bitmap scaling for the video frames: centre crop to the video size, and the blurred-fill frame
 * (the photo fitted over a blurred copy of itself).
 */
public class SCOTT_ScalingUtilities {

    /**
     * Scales the source so it covers newWidth x newHeight and keeps the middle. Always returns a
     * new bitmap, so the caller may recycle the source.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // The larger of the two factors makes the image cover the whole target.
        float scale = Math.max((float) newWidth / sourceWidth, (float) newHeight / sourceHeight);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Example: 720x540 into 720x720 gives scale 1.333, 960x720, left -120, top 0.
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }

    /**
     * A w x h frame: cropped blurred as the background, original fitted within w x h and centred
     * on it. The inputs are not recycled here.
     */
    public static Bitmap ConvetrSameSizeNew(Context context, Bitmap original, Bitmap cropped, int w, int h) {
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // Background: shrink to about 1/16 by halving (each step filtered), box blur the small
        // copy, then stretch it back over the whole frame with filtering.
        Bitmap small = cropped;
        for (int i = 0; i < 4; i++) {
            int sw = Math.max(1, small.getWidth() / 2);
            int sh = Math.max(1, small.getHeight() / 2);
            Bitmap next = Bitmap.createScaledBitmap(small, sw, sh, true);
            if (small != cropped && small != next) {
                small.recycle();
            }
            small = next;
        }
        Bitmap blurred = boxBlur(small, 2);
        if (small != cropped) {
            small.recycle();
        }
        canvas.drawBitmap(blurred, null, new RectF(0, 0, w, h), paint);
        blurred.recycle();

        // Foreground: the original fitted inside w x h, keeping its aspect, centred.
        float scale = Math.min((float) w / original.getWidth(), (float) h / original.getHeight());
        float ow = original.getWidth() * scale;
        float oh = original.getHeight() * scale;
        float left = (w - ow) / 2;
        float top = (h - oh) / 2;
        canvas.drawBitmap(original, null, new RectF(left, top, left + ow, top + oh), paint);
        return result;
    }

    // Two passes (horizontal then vertical) of a box blur of the given radius, on a new bitmap.
    private static Bitmap boxBlur(Bitmap src, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        int[] tmp = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int k = -radius; k <= radius; k++) {
                    int xx = Math.min(w - 1, Math.max(0, x + k));
                    int c = in[y * w + xx];
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                tmp[y * w + x] = 0xff000000 | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int k = -radius; k <= radius; k++) {
                    int yy = Math.min(h - 1, Math.max(0, y + k));
                    int c = tmp[yy * w + x];
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                in[y * w + x] = 0xff000000 | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(in, 0, w, 0, 0, w, h);
        return out;
    }
}
