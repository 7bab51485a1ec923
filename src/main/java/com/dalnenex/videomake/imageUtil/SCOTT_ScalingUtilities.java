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
        // A null source rect means the whole source. Whatever falls outside targetRect is cut off
        // by the bitmap's edges.
        canvas.drawBitmap(source, null, targetRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }

    /**
     * A w x h frame: cropped blurred as the background, original fitted within w x h and centred
     * on it. The inputs are not recycled here.
     */
    public static Bitmap convertSameSizeNew(Context context, Bitmap original, Bitmap cropped, int w, int h) {
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // Background: shrink to 1/32 by halving (each step filtered), then stretch it back over
        // the whole frame with filtering, which blurs it.
        Bitmap small = cropped;
        // Five halvings: 720x720 becomes 360, 180, 90, 45 and then 22x22. Math.max(1, ...) stops
        // tiny inputs from reaching a size of 0, which createScaledBitmap rejects.
        for (int i = 0; i < 5; i++) {
            Bitmap next = Bitmap.createScaledBitmap(small, Math.max(1, small.getWidth() / 2), Math.max(1, small.getHeight() / 2), true);
            // Only the intermediate bitmaps are recycled here, never the caller's cropped.
            if (small != cropped) {
                small.recycle();
            }
            small = next;
        }
        canvas.drawBitmap(small, null, new RectF(0, 0, w, h), paint);
        small.recycle();

        // Foreground: the original fitted inside w x h, keeping its aspect, centred.
        float scale = Math.min((float) w / original.getWidth(), (float) h / original.getHeight());
        float ow = original.getWidth() * scale;
        float oh = original.getHeight() * scale;
        float left = (w - ow) / 2;
        float top = (h - oh) / 2;
        canvas.drawBitmap(original, null, new RectF(left, top, left + ow, top + oh), paint);
        return result;
    }
}
