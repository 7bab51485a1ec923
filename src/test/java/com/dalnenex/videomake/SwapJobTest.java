/*
 * Tests the photo-arranging screen. setUp writes eight photos of mixed shapes, each a colour block
 * inside a black border one tenth of its shorter side, puts their paths in the gallery's static
 * selection and opens SwapActivity. Drags are made from real touch events sent to the
 * DynamicGridView. Next's output is checked by decoding each written frame and sampling pixels
 * against the photo colours with a tolerance. Static lists shared with the activities are cleared
 * first, and Glide is torn down after each test.
 */
package com.dalnenex.videomake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalnenex.videomake.dynamicGrid.DynamicGridView;
import com.dalnenex.videomake.util.Constant;
import com.dalnenex.videomake.util.Helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Arrange the 8 picked photos by dragging, then Next writes the 720x720 blurred-fill frames. */
@RunWith(RobolectricTestRunner.class)
public class SwapJobTest {
    // portrait, landscape and square photos, each one colour inside a black border
    static final int[][] SIZES = {{300, 600}, {640, 320}, {400, 400}, {240, 480}, {600, 400}, {360, 540}, {500, 250}, {320, 320}};
    /**
     * Colour k belongs to photo k, so the centre colour of a frame tells which photo it came from.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN, 0xffff8000, 0xff8000ff};

    Application app = RuntimeEnvironment.getApplication();
    List<String> photos = new ArrayList<>();
    SwapActivity swap;
    DynamicGridView grid;

    @Before
    public void setUp() throws Exception {
        // These static lists carry state between activities, so clearing them keeps one test's
        // picks and frames out of the next.
        GalleryActivity.alselected.clear();
        SwapActivity.alBlurPath.clear();
        Constant.alswap = null;
        for (int i = 0; i < 8; i++) {
            // The border b is a tenth of the shorter side, for example 30 px for 300x600 and 32 px
            // for 640x320.
            int w = SIZES[i][0], h = SIZES[i][1], b = Math.min(w, h) / 10;
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.BLACK);
            Paint p = new Paint();
            p.setColor(COLORS[i]);
            new Canvas(bmp).drawRect(b, b, w - b, h - b, p);
            File f = new File(app.getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream os = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.JPEG, 95, os); }
            photos.add(f.getPath());
        }
        GalleryActivity.alselected.addAll(photos);       // as the gallery leaves it
        swap = Robolectric.buildActivity(SwapActivity.class, new Intent(app, SwapActivity.class)).setup().get();
        grid = swap.findViewById(R.id.swapgv);
        // Running 200 ms of main-looper time lets the first layout and any posted work happen
        // before a test starts.
        idle(200);
    }

    @After
    public void tearDown() {
        // Glide's singleton is reset so its requests and cache do not carry into the next test.
        Glide.tearDown();
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    MotionEvent at(long down, int action, int position) {
        // Child views are indexed from the first visible position, so the adapter position is
        // shifted before lookup; the event lands on the centre of the cell.
        View c = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, c.getLeft() + c.getWidth() / 2f, c.getTop() + c.getHeight() / 2f, 0);
    }

    /** Finger down on the cell and held past the long-press time: the grid's own long press. */
    long pressAndHold(int position) {
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(at(down, MotionEvent.ACTION_DOWN, position));
        // One second of looper time exceeds the long-press timeout, so the grid enters edit mode
        // while the finger is still down.
        idle(1000);
        return down;
    }

    List<String> order(int... idx) {
        List<String> l = new ArrayList<>();
        for (int i : idx) l.add(photos.get(i));
        return l;
    }

    /** Next, then wait for the frames and the song screen. */
    Intent next() throws Exception {
        swap.findViewById(R.id.ivoption).performClick();
        long end = System.currentTimeMillis() + 60000;
        Intent started = null;
        // The next screen starts only after the frames are written, so this polls the
        // started-activity queue for up to 60 s while draining the looper.
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(swap).getNextStartedActivity();
        }
        assertNotNull(started);
        return started;
    }

    Bitmap frame(int k) {
        String path = Helper.getPath(swap) + "/blur/image" + k + ".jpg";
        // Frame k must be listed at index k of alBlurPath and must decode at the video size.
        assertEquals(path, SwapActivity.alBlurPath.get(k));
        Bitmap b = BitmapFactory.decodeFile(path);
        assertEquals(Constant.VIDEO_WIDTH, b.getWidth());
        assertEquals(Constant.VIDEO_HEIGHT, b.getHeight());
        return b;
    }

    boolean allShown() {
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.ivgrid)).getDrawable() == null) return false;
        // A grid with no children counts as not shown.
        return grid.getChildCount() > 0;
    }

    static void near(int expected, int actual) {
        // The sum of absolute RGB differences must stay under 60, which tolerates JPEG and scaling
        // error while still separating the test colours.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("%08x vs %08x", expected, actual), d < 60);
    }

    @Test
    public void dragReordersThenNextWritesTheFrames() throws Exception {
        // Thumbnails load asynchronously, so the drag waits until every cell has a drawable.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !allShown(); ) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue("every cell shows its photo", allShown());
        long down = pressAndHold(0);
        assertTrue(grid.isEditMode());
        // Moving the held cell 0 onto position 3 and lifting removes it from the front and inserts
        // it at index 3, which gives the order 1, 2, 3, 0, 4, 5, 6, 7.
        grid.dispatchTouchEvent(at(down, MotionEvent.ACTION_MOVE, 3));      // onto the 4th cell
        idle(100);
        grid.dispatchTouchEvent(at(down, MotionEvent.ACTION_UP, 3));
        idle(100);
        assertFalse(grid.isEditMode());

        List<String> arranged = order(1, 2, 3, 0, 4, 5, 6, 7);
        assertEquals(arranged, SwapActivity.alpath);
        for (int i = 0; i < 8; i++) assertEquals(arranged.get(i), grid.getAdapter().getItem(i));

        assertEquals(AudioListActivity.class.getName(), next().getComponent().getClassName());
        // Next passes the arranged order on in Constant.alswap and writes one frame per photo in
        // that order.
        assertEquals(arranged, Constant.alswap);
        assertEquals(8, SwapActivity.alBlurPath.size());
        for (int k = 0; k < 8; k++) {
            near(COLORS[photos.indexOf(arranged.get(k))], frame(k).getPixel(360, 360));
        }
    }

    @Test
    public void backInEditModeOnlyEndsEditMode() {
        pressAndHold(2);
        assertTrue(grid.isEditMode());
        swap.onBackPressed();
        // The first back only leaves edit mode and keeps the order; the second closes the screen.
        assertFalse(grid.isEditMode());
        assertFalse(swap.isFinishing());
        assertEquals(photos, SwapActivity.alpath);
        swap.onBackPressed();
        assertTrue(swap.isFinishing());
    }

    @Test
    public void portraitAndLandscapeFittedAndCentredOnBlurredFill() throws Exception {
        next();
        // portrait 300x600 -> 360x720 at x 180..540: its own black border (36 px) sharp at the sides
        // and top; around it the fill, red, darkening smoothly to the frame's edge (the blurred border)
        Bitmap p = frame(0);
        near(Color.RED, p.getPixel(360, 360));
        // The 30 px border scales by 720/600 = 1.2 to 36 px, so x 198 (180 + 18) and x 522 (540 −
        // 18) fall in its middle, while x 230 is inside the red.
        near(Color.BLACK, p.getPixel(198, 360));
        near(Color.RED, p.getPixel(230, 360));
        near(Color.BLACK, p.getPixel(522, 360));
        near(Color.BLACK, p.getPixel(360, 18));
        // x 130 and x 590 lie outside the photo, in the blurred fill.
        near(Color.RED, p.getPixel(130, 360));
        near(Color.RED, p.getPixel(590, 360));
        assertTrue(Color.red(p.getPixel(60, 360)) > 40 && Color.red(p.getPixel(60, 360)) < 200);
        // landscape 640x320 -> 720x360 at y 180..540
        Bitmap l = frame(1);
        near(Color.GREEN, l.getPixel(360, 360));
        // 640x320 scales by 720/640 = 1.125, which turns its 32 px border into 36 px, so y 198 and
        // y 522 sit in the border.
        near(Color.BLACK, l.getPixel(360, 198));
        near(Color.GREEN, l.getPixel(360, 230));
        near(Color.BLACK, l.getPixel(360, 522));
        near(Color.BLACK, l.getPixel(18, 360));
        near(Color.GREEN, l.getPixel(360, 130));
        near(Color.GREEN, l.getPixel(360, 590));
        assertTrue(Color.green(l.getPixel(360, 60)) > 40 && Color.green(l.getPixel(360, 60)) < 200);
    }

    @Test
    public void photosThatCannotBeReadAreLeftOut() throws Exception {
        assertTrue(new File(photos.get(0)).delete());                          // gone since it was picked
        assertEquals(AudioListActivity.class.getName(), next().getComponent().getClassName());
        // The deleted first photo is skipped, which leaves seven frames coloured like photos 1 to
        // 7, in order.
        assertEquals(7, SwapActivity.alBlurPath.size());
        for (int k = 0; k < 7; k++) near(COLORS[k + 1], frame(k).getPixel(360, 360));
    }
}
