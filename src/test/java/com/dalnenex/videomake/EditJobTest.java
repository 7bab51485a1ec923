/*
 * Exercises EditVideoActivity, where the lyrics are styled over the photos, the styled frames are
 * cached in temp/, and Next opens PlayActivity. setUp recreates what the earlier steps leave
 * behind: eight solid-colour 720x720 JPEGs in blur/ listed in SwapActivity.alBlurPath, the
 * happy_day lyrics loaded through LyricsLoadTask, and the raw track copied into audio/ with shadow
 * media info. It then builds the activity and waits until the first photo is shown. waitFor moves
 * the main looper forward together with real time, because the cache work runs on background
 * threads while the slides and lyric animations run on the looper clock.
 */
package com.dalnenex.videomake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.dalnenex.videomake.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Style the lyrics in EditVideoActivity, cache the frames in temp/, Next to PlayActivity. */
@RunWith(RobolectricTestRunner.class)
public class EditJobTest {
    android.content.Context ctx = RuntimeEnvironment.getApplication();
    /**
     * work is the app's working directory and temp is where the activity writes the cached frames.
     */
    File work = new File(Helper.getPath(ctx)), temp = new File(work, "temp");
    EditVideoActivity a;

    /**
     * Each photo index gets its own colour; for example i = 2 gives rgb(60, 60, 100) and i = 7
     * gives rgb(210, 60, 50), all within 0..255.
     */
    static int photo(int i) { return Color.rgb(30 * i, 60, 120 - 10 * i); }

    @Before
    public void setUp() throws Exception {
        // Frame counts in temp/ must come only from this test's activity.
        Helper.deleteFolder(temp);
        new File(work, "blur").mkdirs();
        new File(work, "audio").mkdirs();
        // The list is static, so without clearing it each test would append another eight paths.
        SwapActivity.alBlurPath.clear();
        for (int i = 0; i < 8; i++) {   // what the arrange step leaves
            Bitmap b = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
            b.eraseColor(photo(i));
            File f = new File(work, "blur/image" + i + ".jpg");
            try (OutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, o); }
            SwapActivity.alBlurPath.add(f.getPath());
        }
        ArrayList<ArrayList<String>> got = new ArrayList<>();   // what the song step leaves
        // got::add receives the callback's list; since onPostExecute runs on the main looper,
        // waitFor has to idle it before the list arrives.
        new LyricsLoadTask(ctx, "happy_day", got::add).execute();
        waitFor(() -> !got.isEmpty());
        Constant.allyrics = got.get(0);
        File song = new File(work, "audio/happy_day.mp3");
        try (InputStream in = ctx.getResources().openRawResource(R.raw.happy_day); OutputStream o = new FileOutputStream(song)) { in.transferTo(o); }
        Constant.audioPath = song.getPath();
        // Lets a MediaPlayer opened on the copied file report a 40 s track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(40000, 0));
        Constant.fontname = null;
        // Set to -1 so the later checks for 0 and 4 show that Next assigned them.
        Constant.fps = Constant.from = -1;
        a = Robolectric.buildActivity(EditVideoActivity.class, new Intent()).setup().get();
        waitFor(() -> a.ivmain.getDrawable() != null);
    }

    @After
    public void tearDown() {
        if (!a.isFinishing()) a.onBackPressed();   // cancels the cache tasks
    }

    void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails the test after 120 s rather than hanging when the condition never comes true.
        for (long end = System.currentTimeMillis() + 120_000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);   // the clock moves with real time, as the lyric animations need
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Adds the absolute differences of the blue, green and red bytes and ignores alpha; a total
     * under 30 counts as the same colour, which absorbs JPEG drift. Example: 0xFF3C3C64 against
     * 0xFF3E3A64 differs by 2 + 2 + 0 = 4, so they match.
     */
    static boolean near(int c, int d) {
        int s = 0;
        for (int k = 0; k < 24; k += 8) s += Math.abs((c >> k & 255) - (d >> k & 255));
        return s < 30;
    }

    /**
     * Counts matching pixels in a 360-row band across the full 720-pixel width; fromY 0 is the
     * upper half of a frame and 360 the lower half.
     */
    static int count(Bitmap f, int color, int fromY) {
        int n = 0;
        for (int y = fromY; y < fromY + 360; y++) for (int x = 0; x < 720; x++) if (near(color, f.getPixel(x, y))) n++;
        return n;
    }

    /**
     * two == null means the second lyric view must be hidden.
     */
    static void lyric(TextView t1, TextView t2, String one, String two) {
        assertEquals(one, t1.getText().toString());
        assertEquals(two == null ? View.GONE : View.VISIBLE, t2.getVisibility());
        if (two != null) assertEquals(two, t2.getText().toString());
    }

    AlertDialog colorDialog(int button) {
        a.findViewById(button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void styleTheLyricsAndGoNext() throws Exception {
        Bitmap shown = ((BitmapDrawable) a.ivmain.getDrawable()).getBitmap();
        assertTrue(near(photo(0), shown.getPixel(100, 100)));
        // The first lyric is split after its period, and the second part keeps its leading space.
        lyric(a.tvlyrics, a.tvlyrics2, "Wake up.", " The sun is calling");
        assertTrue(a.mp.isPlaying());
        a.findViewById(R.id.ivplay).performClick();
        assertFalse(a.mp.isPlaying());
        a.findViewById(R.id.ivplay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.mp.isPlaying());

        a.findViewById(R.id.ivtextpos).performClick();
        a.findViewById(R.id.ivbright).performClick();
        int[] rules = ((RelativeLayout.LayoutParams) a.llyricsh.getLayoutParams()).getRules();
        // RelativeLayout.TRUE is -1, so the AND equals TRUE only when both bottom and right rules
        // are set.
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM] & rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(new PorterDuffColorFilter(0xFFE91E63, PorterDuff.Mode.SRC_ATOP), a.ivbr.getColorFilter());   // colorPrimary

        a.findViewById(R.id.ivfont).performClick();
        Dialog fonts = ShadowDialog.getLatestDialog();
        ListView list = fonts.findViewById(R.id.spinlist);
        assertEquals(Constant.font.length, list.getAdapter().getCount());
        for (int i = 0; i < Constant.font.length; i++)   // each row in its own font from assets/fonts
            assertNotEquals(Typeface.DEFAULT, ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvitem)).getTypeface());
        // Row 1's font, which must be applied to both the visible lyric view and its off-screen
        // copy.
        list.performItemClick(null, 1, 0);
        assertEquals("DejaVuSerif", Constant.fontname);
        assertFalse(fonts.isShowing());
        assertSame(a.tvlyrics.getTypeface(), a.tvlyricsh.getTypeface());
        assertNotEquals(Typeface.DEFAULT, a.tvlyrics.getTypeface());

        AlertDialog picker = colorDialog(R.id.ivtcolor);
        // Walks the picker's custom view down to its saturation/value square, which only has a
        // size after layout, so the test waits for that.
        ViewGroup top = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        View sv = ((ViewGroup) top.getChildAt(0)).getChildAt(0);   // saturation/value square
        waitFor(() -> sv.getWidth() > 0);
        // A touch at the square's top-right corner with the starting hue yields pure red, as
        // asserted below.
        sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sv.getWidth(), 0, 0));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, a.tvlyrics.getCurrentTextColor());
        assertEquals(Color.RED, a.tvlyrics2h.getCurrentTextColor());

        a.findViewById(R.id.ivoption).performClick();   // Next before the cache is done
        // The progress overlay stays up and no screen opens until the background cache finishes.
        assertEquals(View.VISIBLE, a.relpbar.getVisibility());
        assertNull(shadowOf(a).peekNextStartedActivity());
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(PlayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Constant.from);
        assertEquals(4, Constant.fps);

        // 272 frames = 8 batches of 34; frame 34n+33 is the last frame of batch n, for example
        // image67 for photo 1.
        assertEquals(272, temp.list().length);
        for (int n = 0; n < 8; n++) {   // batch n: photo n, in the style chosen
            Bitmap f = BitmapFactory.decodeFile(temp + "/image" + (34 * n + 33) + ".jpg");
            assertTrue("frame " + n, f.getWidth() == 720 && near(photo(n), f.getPixel(100, 100)));
        }
        Bitmap f0 = BitmapFactory.decodeFile(temp + "/image33.jpg");   // lyric slid in
        // More than 100 red pixels in the lower half show that the chosen position and text colour
        // reached the cached frames.
        assertTrue("red lyric in the lower half", count(f0, Color.RED, 360) > 100);
    }

    @Test
    public void lyricSplitsAfterLastPeriodAndPreviewAdvances() throws Exception {
        // Changed before the preview reaches slide 2, to test splitting a line that has more than
        // one period.
        Constant.allyrics.set(2, "One. Two. Three");
        // Slide 1's lyric has no period and stays on one line; "One. Two. Three" splits after its
        // last period.
        String[][] want = {{"Open the window wide", null}, {"One. Two.", " Three"}};
        for (int i = 1; i < 8; i++) {
            // Each slide lasts 4 s, so advancing the looper by 4 s shows the next photo.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertTrue(near(photo(i), ((BitmapDrawable) a.ivmain.getDrawable()).getBitmap().getPixel(10, 10)));
            if (i < 3) lyric(a.tvlyrics, a.tvlyrics2, want[i - 1][0], want[i - 1][1]);
        }
        // A line whose only period is at the end is not split.
        lyric(a.tvlyrics, a.tvlyrics2, "It is a happy day.", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // after the last slide it stops
        assertFalse(a.mp.isPlaying());
    }

    @Test
    public void styleChangeRestartsCacheAndBackDeletesTemp() throws Exception {
        // The off-screen lyric views move on to slide 1's line once batch 0 has been saved.
        BooleanSupplier batch1 = () -> a.tvlyricsh.getText().toString().startsWith("Open");
        waitFor(batch1);   // batch 0 saved
        colorDialog(R.id.ivbcolor).getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // whitetrans, made opaque
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, ((ColorDrawable) a.tvlyrics.getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) a.tvlyrics2h.getBackground()).getColor());
        // A style change empties temp/ and resets the off-screen views to the first lyric before
        // rebuilding.
        assertEquals(0, temp.list().length);
        lyric(a.tvlyricsh, a.tvlyrics2h, "Wake up.", " The sun is calling");
        waitFor(batch1);
        Bitmap f0 = BitmapFactory.decodeFile(temp + "/image33.jpg");
        // Over 5000 white pixels in the upper half show the opaque background was used in the
        // rebuilt frames.
        assertTrue("opaque white behind the lyric", count(f0, Color.WHITE, 0) > 5000);

        a.findViewById(R.id.ivback).performClick();
        // Back removes the whole temp folder as well as closing the screen.
        assertFalse(temp.exists());
        assertTrue(a.isFinishing());
    }
}
