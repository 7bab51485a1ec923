/*
 * Checks the saved-videos flow end to end under Robolectric. Helpers build real MP4 files in the
 * output folder with the ffmpeg command-line tool and register a solid-colour thumbnail frame for
 * each with the shadow metadata retriever. The tests then open the list from the home screen and
 * open a cell in PlayActivity. All tests share the working and output folders and the static
 * Constant fields, so setUp empties both folders and resets from and audioPath before each test.
 * Background work is awaited by polling a condition while draining the main looper.
 */
package com.dalnenex.videomake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalnenex.videomake.util.Constant;
import com.dalnenex.videomake.util.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** My creations lists the saved videos; one opens in PlayActivity to play, share, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationJobTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both folders are removed so that files from an earlier test never show up in the list or
        // in the empty-working-folder check of assertPlays.
        Helper.deleteFolder(new File(Helper.getPath(ctx)));
        Helper.deleteFolder(new File(Helper.getOutputPath(ctx)));
        // from and audioPath are static and outlive a test, so resetting them keeps one test's
        // PlayActivity mode and song out of the next.
        Constant.from = 0;
        Constant.audioPath = null;
    }

    /** A saved 1 s video, and the thumbnail frame the device's retriever would give for it. */
    private File saved(String name, int colour) throws Exception {
        File f = new File(Helper.getOutputPath(ctx), name + ".mp4");
        // ffmpeg must be on the PATH, and a non-zero exit fails the test here rather than later
        // with an unreadable file; the lavfi colour source gives a 72x72 clip one second long.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=s=72x72:d=1",
                "-pix_fmt", "yuv420p", f.getPath()).start().waitFor());
        Bitmap frame = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
        frame.eraseColor(colour);
        // Registers the bitmap for this absolute path at time 5000, so a thumbnail read of the
        // file there returns a frame filled with the given colour; the list test tells the cells
        // apart by that colour.
        ShadowMediaMetadataRetriever.addFrame(f.getAbsolutePath(), 5000, frame);
        return f;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // Polls every 20 ms for up to 60 s; idling the main looper each round runs the callbacks
        // that background work posted, which is what lets the condition become true.
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Home -> "my creations", as the user opens it. */
    private MyCreationActivity openList() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnmycreation).performClick();
        // The list activity is built from the intent that home actually started, so the test fails
        // if the button stops leading to MyCreationActivity.
        return Robolectric.buildActivity(MyCreationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Taps grid cell i; returns PlayActivity started with the list's intent. */
    private PlayActivity open(MyCreationActivity list, int i) {
        GridView gv = list.findViewById(R.id.gvvideo);
        // getChildAt takes a child index, which equals the adapter position here only because
        // every cell is laid out and the grid is not scrolled.
        gv.performItemClick(gv.getChildAt(i), i, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    /** Plays the file without making a video (no progress, nothing in the working folder). */
    private static void assertPlays(PlayActivity play, String path) {
        assertEquals(View.VISIBLE, play.findViewById(R.id.linearVideo).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.linearProg).getVisibility());
        assertEquals(path, shadowOf((VideoView) play.findViewById(R.id.videoView)).getVideoURIString());
        // An empty working folder shows that the file was played as given and that no new video
        // was rendered for it.
        assertEquals(0, new File(Helper.getPath(play)).list().length);
    }

    @Test
    public void listsOpensSharesAndDeletesASavedVideo() throws Exception {
        File first = saved("1700000000000", Color.RED), second = saved("1700000001000", Color.BLUE);
        MyCreationActivity list = openList();
        GridView gv = list.findViewById(R.id.gvvideo);
        assertEquals(View.VISIBLE, gv.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.tvnodata).getVisibility());
        // Two adapter items and two laid-out children mean one cell per saved file.
        assertEquals(2, gv.getAdapter().getCount());
        assertEquals(2, gv.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView iv = gv.getChildAt(i).findViewById(R.id.ivlist);
            // The test does not fix the listing order, so the expected colour comes from which
            // file the adapter holds at i: the first file was given red and the second blue.
            int colour = gv.getAdapter().getItem(i).equals(first.getAbsolutePath()) ? Color.RED : Color.BLUE;
            // Thumbnails arrive asynchronously, so a cell is checked only once its drawable has
            // become a bitmap.
            waitFor(() -> iv.getDrawable() instanceof BitmapDrawable);
            assertEquals(colour, ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(1, 1));
        }

        String path = (String) gv.getAdapter().getItem(1);
        PlayActivity play = open(list, 1);
        assertEquals(path, play.getIntent().getStringExtra("path"));
        assertPlays(play, path);
        assertEquals(View.VISIBLE, play.findViewById(R.id.lineards).getVisibility());

        play.findViewById(R.id.ivshare).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT carries the ACTION_SEND; that intent's
        // stream URI must resolve to the file being played.
        Intent send = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(path, new File(uri.getPath()).getAbsolutePath());

        play.findViewById(R.id.ivdelete).performClick();
        assertFalse(new File(path).exists());
        assertEquals("Video Deleted", ShadowToast.getTextOfLatestToast());
        // Deleting removes the file, shows the toast and closes the player.
        assertTrue(play.isFinishing());

        GridView again = openList().findViewById(R.id.gvvideo);
        // Whichever file was opened at cell 1, the other one must still exist and be the only item
        // of a freshly opened list.
        File other = path.equals(first.getAbsolutePath()) ? second : first;
        assertTrue(other.exists());
        assertEquals(1, again.getAdapter().getCount());
        assertEquals(other.getAbsolutePath(), again.getAdapter().getItem(0));
    }

    @Test
    public void emptyListShowsTheNothingText() {
        MyCreationActivity list = openList();
        TextView nothing = list.findViewById(R.id.tvnodata);
        // Because setUp emptied both folders, the list has nothing to show and displays the
        // nothing string in place of the grid.
        assertEquals(View.VISIBLE, nothing.getVisibility());
        assertEquals(list.getString(R.string.nothing), nothing.getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.gvvideo).getVisibility());
    }

    @Test
    public void savedVideoPlaysAfterAVideoWasMadeInTheSameRun() throws Exception {
        // the editor's frames (Constant.from = 0, no song), made into a video by PlayActivity
        File temp = new File(Helper.getPath(ctx), "temp");
        temp.mkdirs();
        Bitmap bmp = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 8; i++) {
            bmp.eraseColor(Color.rgb(30 * i, 0, 0));
            try (FileOutputStream out = new FileOutputStream(new File(temp, "image" + i + ".jpg"))) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
        Constant.fps = 4;
        // Without a path extra, PlayActivity renders the frames in temp into a new video.
        PlayActivity made = Robolectric.buildActivity(PlayActivity.class, new Intent(ctx, PlayActivity.class)).setup().get();
        waitFor(() -> made.findViewById(R.id.linearVideo).getVisibility() == View.VISIBLE);
        made.onBackPressed(); // to home; Constant.from stays 0, as the editor left it
        assertEquals(HomeActivity.class.getName(), shadowOf(made).getNextStartedActivity().getComponent().getClassName());

        MyCreationActivity list = openList();
        String path = (String) ((GridView) list.findViewById(R.id.gvvideo)).getAdapter().getItem(0);
        // A render earlier in the same run must not stop a saved video from being played as it is.
        PlayActivity play = open(list, 0);
        assertPlays(play, path);
        // Back returns to the list instead of opening home
        play.onBackPressed();
        assertTrue(play.isFinishing());
        // No next started activity means back only finished the player and returned to the list
        // beneath it.
        assertNull(shadowOf(play).getNextStartedActivity());
    }
}
