/*
 * Drives PlayActivity through its whole render job. A helper lays down what the editor leaves:
 * numbered JPEG frames in temp and, optionally, a song in audio with Constant.audioPath set. It
 * also tells the shadow retriever how long the silent video lasts. Each test starts the activity
 * without a path and polls until the video area is shown. Results are then checked with ffprobe on
 * disk (stream types, size, seconds) and through the status texts, the VideoView's URI, toasts and
 * posted notifications.
 */
package com.dalnenex.videomake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** PlayActivity after the editor makes the MP4, saves it, plays and shares it. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both folders are emptied and the static Constant fields reset, so each test begins from
        // the same editor state.
        Helper.deleteFolder(new File(Helper.getPath(ctx)));
        Helper.deleteFolder(new File(Helper.getOutputPath(ctx)));
        Constant.from = 0;
        Constant.fps = 4;
        Constant.audioPath = null;
    }

    /** What the editor leaves: temp/image0..n-1.jpg (720x720, 8 colours) and the song in audio/. */
    private void editorLeaves(int frames, boolean song) throws Exception {
        File temp = new File(Helper.getPath(ctx), "temp");
        temp.mkdirs();
        Bitmap bmp = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < frames; i++) {
            File f = new File(temp, "image" + i + ".jpg");
            // Every 34th frame gets a new colour and the rest copy the coloured frame before them,
            // so 272 frames hold 8 colours with hues 0, 45, …, 315, and all 17 frames of the short
            // tests have hue 0.
            if (i % 34 == 0) {
                bmp.eraseColor(Color.HSVToColor(new float[]{i / 34 * 45f, 1, 1}));
                try (FileOutputStream out = new FileOutputStream(f)) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
            } else {
                Files.copy(new File(temp, "image" + (i - i % 34) + ".jpg").toPath(), f.toPath());
            }
        }
        if (song) {
            File audio = new File(Helper.getPath(ctx), "audio/happy_day.mp3");
            audio.getParentFile().mkdirs();
            try (InputStream in = ctx.getResources().openRawResource(R.raw.happy_day)) {
                Files.copy(in, audio.toPath());
            }
            Constant.audioPath = audio.getPath();
        }
        // the silent video's length as the device's retriever reports it (frames at 272/32 per second)
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(Helper.getPath(ctx) + "/" + Constant.videoName + ".mp4"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(frames * 32000L / 272));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms, draining the main looper each round, and fails after 90 s.
        long end = System.currentTimeMillis() + 90000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static PlayActivity runUntilShown(ActivityController<PlayActivity> c) throws Exception {
        PlayActivity a = c.get();
        waitFor(() -> a.findViewById(R.id.linearVideo).getVisibility() == View.VISIBLE);
        return a;
    }

    /** ffprobe lines "video,w,h,seconds" / "audio,seconds" of each stream. */
    private static List<String> probe(File f) throws Exception {
        // csv=p=0 prints one comma-separated line per stream with no section name, so splitting
        // the trimmed output on whitespace gives one entry per stream, with video first for these
        // files.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height,duration",
                "-of", "csv=p=0", f.getPath()).start();
        return List.of(new String(p.getInputStream().readAllBytes()).trim().split("\\s+"));
    }

    private File onlySaved() {
        File[] saved = new File(Helper.getOutputPath(ctx)).listFiles();
        assertEquals(1, saved.length);
        // Exactly one file may be in the output folder, and its name must be digits followed by
        // .mp4.
        assertTrue(saved[0].getName().matches("\\d+\\.mp4"));
        return saved[0];
    }

    private static List<Notification> posted(Context c) {
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void makesSavesPlaysAndSharesTheVideo() throws Exception {
        editorLeaves(272, true);
        File work = new File(Helper.getPath(ctx));
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, new Intent(ctx, PlayActivity.class)).setup();
        TextView tv = c.get().findViewById(R.id.tv);
        List<String> texts = new ArrayList<>();
        texts.add(tv.getText().toString());
        // The initial text is recorded first and every later change is appended, so the list holds
        // the status texts in the order they were shown.
        tv.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int d) { }
            public void onTextChanged(CharSequence s, int a, int b, int d) { }
            public void afterTextChanged(android.text.Editable s) { texts.add(s.toString()); }
        });
        PlayActivity a = runUntilShown(c);

        // With a song, the status passes through creating, attaching audio and the final text, in
        // that order.
        assertEquals(List.of(a.getString(R.string.createvid), a.getString(R.string.attachaudio), a.getString(R.string.vidlast)), texts);
        File saved = onlySaved();
        List<String> streams = probe(saved);
        assertEquals(2, streams.size());
        // The video stream is 720x720 and lasts a little over 32 s; with the retriever's 32000 ms,
        // the song cut is 32 + 1 = 33 s.
        assertTrue(streams.get(0), streams.get(0).startsWith("video,720,720,32."));
        // AudioMovieMaker cut the song (40 s) to the seconds it was given: the video's whole seconds + 1
        assertTrue(streams.get(1), streams.get(1).startsWith("audio,33."));
        // The working folder is gone once the video has been saved.
        assertFalse(work.exists());
        assertEquals(saved.getAbsolutePath(), shadowOf((VideoView) a.findViewById(R.id.videoView)).getVideoURIString());
        // The user stayed on the screen the whole time, so no notification is posted.
        assertEquals(0, posted(a).size());

        a.findViewById(R.id.ivshares).performClick();
        // Sharing opens a chooser around an ACTION_SEND whose stream URI must point to the saved
        // file.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(saved.getAbsolutePath(), new File(uri.getPath()).getAbsolutePath());

        a.onBackPressed();
        // Back after a freshly made video goes to HomeActivity and closes this screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutSongTheSilentVideoIsFinal() throws Exception {
        editorLeaves(17, false);
        PlayActivity a = runUntilShown(Robolectric.buildActivity(PlayActivity.class, new Intent(ctx, PlayActivity.class)).setup());
        List<String> streams = probe(onlySaved());
        // Without a song, only the silent video stream is saved, lasting 2 s for 17 frames, and
        // the status goes straight to the final text.
        assertEquals(1, streams.size());
        assertTrue(streams.get(0).startsWith("video,720,720,2."));
        assertEquals(a.getString(R.string.vidlast), ((TextView) a.findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void notificationOnlyWhenTheUserLeftBeforeTheEnd() throws Exception {
        editorLeaves(17, false);
        // the song comes through a pipe, so the join waits until the user has left
        File song = new File(Helper.getPath(ctx), "audio/happy_day.mp3");
        song.getParentFile().mkdirs();
        // mkfifo makes a named pipe at the song path, and ffmpeg's read of it blocks until a
        // writer opens the pipe.
        assertEquals(0, new ProcessBuilder("mkfifo", song.getPath()).start().waitFor());
        Constant.audioPath = song.getPath();
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, new Intent(ctx, PlayActivity.class)).setup();
        // The activity is paused and stopped before the writer thread starts, so the join can only
        // finish while the user is away.
        c.pause().stop();
        new Thread(() -> {
            try (InputStream in = ctx.getResources().openRawResource(R.raw.happy_day); OutputStream out = new FileOutputStream(song)) {
                in.transferTo(out);
            } catch (IOException e) { /* ffmpeg stops reading after the cut */ }
        }).start();
        // The video area is still shown once the work completes, and exactly one notification is
        // posted; its content intent opens HomeActivity.
        List<Notification> posted = posted(runUntilShown(c));
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(probe(onlySaved()).get(1).startsWith("audio,3.")); // 17 frames: 2 s + 1
    }

    @Test
    public void aFailedMakeOrSaveIsShownAndNothingIsLost() throws Exception {
        // no frames: ffmpeg fails, the user is told and goes back to the editor
        PlayActivity failed = Robolectric.buildActivity(PlayActivity.class, new Intent(ctx, PlayActivity.class)).setup().get();
        // With no frames in temp, the activity finishes on its own after showing the error toast.
        waitFor(failed::isFinishing);
        assertEquals("Error while creating video", ShadowToast.getTextOfLatestToast());

        // the output folder can't be made: the render is played from the working folder, which stays
        editorLeaves(17, false);
        File out = new File(Helper.getOutputPath(ctx));
        Helper.deleteFolder(out);
        // A plain file where the output folder belongs means the folder cannot be created, so
        // saving fails.
        assertTrue(out.createNewFile());
        PlayActivity a = runUntilShown(Robolectric.buildActivity(PlayActivity.class, new Intent(ctx, PlayActivity.class)).setup());
        assertEquals("Error while saving video", ShadowToast.getTextOfLatestToast());
        String render = Helper.getPath(ctx) + "/" + Constant.videoName + ".mp4";
        // After the failed save, the non-empty render in the working folder is what plays.
        assertEquals(render, shadowOf((VideoView) a.findViewById(R.id.videoView)).getVideoURIString());
        assertTrue(new File(render).length() > 0);
        // Removing the blocking file leaves the output path free again.
        out.delete();
    }
}
