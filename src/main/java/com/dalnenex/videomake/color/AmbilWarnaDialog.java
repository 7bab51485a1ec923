/*
 * Builds an HSV colour picker in code and reports the choice through OnAmbilWarnaListener. The
 * three-element hsv array is the only shared state: the saturation/value square writes hsv[1] and
 * hsv[2], and the hue strip writes hsv[0]. Each touch calls colorChanged, which redraws both views
 * from hsv and repaints the new-colour swatch. OK converts hsv back to an opaque colour int when
 * pressed, while Cancel, Back and an outside tap all report onCancel. Callers construct the
 * dialog, then call show().
 */
package com.dalnenex.videomake.color;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Colour picker dialog: a saturation/value square for the current hue, a vertical hue strip, and
 * the old and new colour side by side. OK hands back the picked colour (opaque;
 * supportsAlpha is accepted but no alpha slider is shown).
 */
public class AmbilWarnaDialog {

    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);

        void onOk(AmbilWarnaDialog dialog, int color);
    }

    final AlertDialog dialog;
    final OnAmbilWarnaListener listener;
    // Current colour as hue (0..360), saturation (0..1), value (0..1).
    final float[] hsv = new float[3];

    SatValView viewSatVal;
    HueView viewHue;
    View viewNewColor;

    /**
     * The initial colour is split into hue, saturation and value; its alpha is lost, because
     * HSVToColor rebuilds an opaque colour.
     */
    public AmbilWarnaDialog(Context context, boolean supportsAlpha, int color, OnAmbilWarnaListener listener) {
        this.listener = listener;
        Color.colorToHSV(color, hsv);

        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Sizes are laid out for a 1080-pixel-wide screen and scaled to the real width,
        // multiplying before the integer division: on a 720 px screen the square is 400, the strip
        // 60 and the gap 26 (40*720/1080 = 26.67, truncated).
        int square = 600 * width / 1080;
        int strip = 90 * width / 1080;
        int gap = 40 * width / 1080;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(gap, gap, gap, gap);

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        viewSatVal = new SatValView(context);
        top.addView(viewSatVal, new LinearLayout.LayoutParams(square, square));
        viewHue = new HueView(context);
        LinearLayout.LayoutParams hueParams = new LinearLayout.LayoutParams(strip, square);
        hueParams.leftMargin = gap;
        top.addView(viewHue, hueParams);
        root.addView(top);

        // Preview: old colour on the left, new colour on the right.
        LinearLayout preview = new LinearLayout(context);
        preview.setOrientation(LinearLayout.HORIZONTAL);
        View viewOldColor = new View(context);
        // The old swatch is painted once here and never updated, so it keeps showing the colour
        // the dialog opened with.
        viewOldColor.setBackgroundColor(Color.HSVToColor(hsv));
        viewNewColor = new View(context);
        viewNewColor.setBackgroundColor(Color.HSVToColor(hsv));
        preview.addView(viewOldColor, new LinearLayout.LayoutParams(0, 110 * width / 1080, 1));
        preview.addView(viewNewColor, new LinearLayout.LayoutParams(0, 110 * width / 1080, 1));
        // Spanning square + gap + strip lines the preview up with the picker row above it; the two
        // swatches split that width equally through weight 1 each.
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(square + gap + strip, LinearLayout.LayoutParams.WRAP_CONTENT);
        previewParams.topMargin = gap;
        root.addView(preview, previewParams);

        dialog = new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        AmbilWarnaDialog.this.listener.onOk(AmbilWarnaDialog.this, Color.HSVToColor(hsv));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                // Back (or a tap outside) cancels the dialog as well.
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Invalidating schedules onDraw for both views, which read hsv afresh; a hue change must
     * recolour the square even though only the strip was touched.
     */
    void colorChanged() {
        viewSatVal.invalidate();
        viewHue.invalidate();
        viewNewColor.setBackgroundColor(Color.HSVToColor(hsv));
    }

    // Saturation left to right, value top to bottom, for the current hue.
    class SatValView extends View {
        final Paint paint = new Paint();
        final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);

        SatValView(Context context) {
            super(context);
            marker.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int w = getWidth();
            int h = getHeight();
            int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
            Shader val = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            Shader sat = new LinearGradient(0, 0, w, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
            // MULTIPLY combines the white-to-black vertical ramp with the white-to-hue horizontal
            // ramp, so the top-left is white, the top-right is the pure hue and the bottom edge is
            // black, matching saturation along x and value along y.
            paint.setShader(new ComposeShader(val, sat, PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(0, 0, w, h, paint);

            // The marker inverts the touch mapping: on a 400 px square, saturation 0.25 and value
            // 0.75 put it at (100, 100).
            float x = hsv[1] * w;
            float y = (1f - hsv[2]) * h;
            float r = w / 30f;
            marker.setStrokeWidth(w / 150f + 1);
            marker.setColor(Color.BLACK);
            // A black ring drawn one stroke width outside a white ring keeps the marker visible on
            // both light and dark areas.
            canvas.drawCircle(x, y, r + marker.getStrokeWidth(), marker);
            marker.setColor(Color.WHITE);
            canvas.drawCircle(x, y, r, marker);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            // Returning true on ACTION_DOWN is what makes the view receive the following MOVE and
            // UP events; UP is handled too, so the lift point is applied.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                // Clamping keeps saturation and value within 0..1 when the finger slides past the
                // edges.
                float x = Math.max(0f, Math.min(event.getX(), getWidth()));
                float y = Math.max(0f, Math.min(event.getY(), getHeight()));
                hsv[1] = x / getWidth();
                hsv[2] = 1f - y / getHeight();
                colorChanged();
                return true;
            }
            return super.onTouchEvent(event);
        }
    }

    // Hue from 0 at the top to 360 at the bottom.
    class HueView extends View {
        final Paint paint = new Paint();
        final Paint marker = new Paint();

        HueView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int w = getWidth();
            int h = getHeight();
            int[] colors = new int[7];
            for (int i = 0; i < colors.length; i++) {
                // Seven stops at 0, 60 ... 360 degrees; the last equals the first red, so the
                // strip runs through the full hue circle.
                colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
            }
            paint.setShader(new LinearGradient(0, 0, 0, h, colors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);

            float y = hsv[0] / 360f * h;
            // Bar thickness grows with height but never drops below 2 px; the black bar is three
            // times as tall as the white one drawn over it, leaving a black border.
            float t = Math.max(2f, h / 150f);
            marker.setColor(Color.BLACK);
            canvas.drawRect(0, y - t * 1.5f, w, y + t * 1.5f, marker);
            marker.setColor(Color.WHITE);
            canvas.drawRect(0, y - t / 2, w, y + t / 2, marker);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                float y = Math.max(0f, Math.min(event.getY(), getHeight()));
                // A touch at y = 100 on a 400 px strip sets hue 90; saturation and value stay as
                // they were.
                hsv[0] = y / getHeight() * 360f;
                colorChanged();
                return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
