/*
 * Exercises AudioListActivity under Robolectric: the song list built from R.raw, each row's
 * play/pause button, and picking a row. A pick loads that song's lyrics, copies its raw track into
 * the app's audio folder and starts EditVideoActivity. setUp clears the shared Constant fields and
 * the audio folder, then registers media info for every raw resource so the shadow MediaPlayer can
 * open them, and records each player it creates. The helpers build expected lyrics and track bytes
 * straight from assets and resources, so the checks do not depend on the code under test.
 */
package com.dalnenex.videomake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnenex.videomake.util.Constant;
import com.dalnenex.videomake.util.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Pick a song in AudioListActivity (preview, lyrics, copied track, editor). */
@RunWith(RobolectricTestRunner.class)
public class AudioJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rows are indexed through this reflected array, so the tests rely on the list following the
     * same order, which the row test asserts.
     */
    private final Field[] raw = R.raw.class.getFields();
    /**
     * Set by the create listener to the shadow of the most recently created MediaPlayer, so a test
     * can inspect whichever player a button press made.
     */
    private ShadowMediaPlayer lastPlayer;

    @Before
    public void setUp() throws Exception {
        // These Constant fields are static and outlive a test, so resetting them keeps one test's
        // pick from satisfying another test's assertions.
        Constant.allyrics = new ArrayList<>();
        Constant.selectedAudio = -1;
        Constant.audioPath = null;
        // assertCopied expects the audio folder to hold exactly one file, so any copy left by an
        // earlier test must be removed first.
        Helper.deleteFolder(new File(Helper.getPath(app), "audio"));
        // MediaPlayer.create(context, id) opens "android.resource://<package>/<id>"
        for (Field f : raw) {
            // Gives each raw track a 40000 ms duration and no preparation delay in the shadow
            // player.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + app.getPackageName() + "/" + f.getInt(null)), new ShadowMediaPlayer.MediaInfo(40000, 0));
        }
        // Every MediaPlayer created from here on overwrites lastPlayer.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
    }

    private AudioListActivity open() {
        AudioListActivity a = Robolectric.buildActivity(AudioListActivity.class,
                new Intent(app, AudioListActivity.class)).setup().get();
        // setup() runs create, start and resume; idling afterwards delivers whatever the activity
        // posted to the main looper.
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The pick finishes off the main thread, so this polls for up to 10 s, sleeping real time and
     * idling the looper so results posted back get handled. getNextStartedActivity removes the
     * intent it returns.
     */
    private Intent pick(AudioListActivity a, int row) throws Exception {
        ListView lv = a.findViewById(R.id.lvsongs);
        lv.performItemClick(lv.getChildAt(row), row, 0);
        long end = System.currentTimeMillis() + 10000;
        Intent next;
        while ((next = shadowOf(a).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull("no screen opened after picking row " + row, next);
        return next;
    }

    /**
     * Applies the same trim-and-skip-blank rule as LyricsLoadTask, giving the expected lyric list
     * without calling it.
     */
    private List<String> lyricLines(String name) throws Exception {
        List<String> lines = new ArrayList<>();
        BufferedReader r = new BufferedReader(new InputStreamReader(app.getAssets().open("lyrics/" + name + ".txt"), "UTF-8"));
        for (String l; (l = r.readLine()) != null; ) if (!l.trim().isEmpty()) lines.add(l.trim());
        r.close();
        return lines;
    }

    private byte[] rawBytes(int id) throws Exception {
        try (InputStream in = app.getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    /**
     * Checks three things: Constant.audioPath points to <audio>/<raw name>.mp3, the folder holds
     * only that file (so a previous pick's copy was replaced), and its bytes equal the raw
     * resource.
     */
    private void assertCopied(Field f) throws Exception {
        File dir = new File(Helper.getPath(app), "audio");
        File track = new File(dir, f.getName() + ".mp3");
        assertEquals(track.toString(), Constant.audioPath);
        assertArrayEquals(new String[]{track.getName()}, dir.list());
        assertArrayEquals(rawBytes(f.getInt(null)), java.nio.file.Files.readAllBytes(track.toPath()));
    }

    /**
     * Returns the resource id the row button's drawable was made from, for comparison with
     * R.drawable.play or R.drawable.pause.
     */
    private static int icon(ListView lv, int row) {
        ImageView iv = lv.getChildAt(row).findViewById(R.id.ivgo);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickingASongLoadsItsLyricsCopiesItAndOpensTheEditor() throws Exception {
        AudioListActivity a = open();
        ListView lv = a.findViewById(R.id.lvsongs);
        // Starting a preview before picking lets the test check that leaving the list releases it.
        lv.getChildAt(1).findViewById(R.id.ivgo).performClick();         // its preview playing
        ShadowMediaPlayer preview = lastPlayer;
        Intent next = pick(a, 1);

        // END is the shadow state after release().
        assertEquals(ShadowMediaPlayer.State.END, preview.getState());  // released on leaving
        assertEquals(EditVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, Constant.selectedAudio);
        assertEquals(lyricLines(raw[1].getName()), Constant.allyrics);
        // The editor needs one lyric line per photo, so the song must supply at least
        // allowedImages lines.
        assertTrue(Constant.allyrics.size() >= Constant.allowedImages);
        assertCopied(raw[1]);
        // The progress overlay shown during the pick must be hidden again once the editor opens.
        assertEquals(View.GONE, a.findViewById(R.id.relpbar).getVisibility());

        // back from the editor, the same row's button plays its clip again
        lv.getChildAt(1).findViewById(R.id.ivgo).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer.getState());
        assertEquals(raw[1].getInt(null), lastPlayer.getSourceResId());
    }

    @Test
    public void aTrackThatCannotBeCopiedIsReportedAndTheListStays() throws Exception {
        AudioListActivity a = open();
        File work = new File(Helper.getPath(app));
        Helper.deleteFolder(work);
        // With a plain file where the working directory should be, the audio folder cannot be
        // created, so the copy fails.
        assertTrue(work.createNewFile());                               // storage that can't be written
        ListView lv = a.findViewById(R.id.lvsongs);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        long end = System.currentTimeMillis() + 10000;
        // On failure no screen opens, so the wait is for the toast instead.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        // Removed before the assertions so a failed check does not leave the blocking file behind
        // for later tests.
        work.delete();
        assertEquals("Error while saving audio", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.relpbar).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rowsFollowRawOrderAndTheirButtonPlaysPausesAndSwitches() throws Exception {
        Map<String, String> titles = new HashMap<>();
        titles.put("happy_day", "Happy day");
        titles.put("morning_light", "Morning light");
        titles.put("summer_night", "Summer night");
        AudioListActivity a = open();
        ListView lv = a.findViewById(R.id.lvsongs);
        // One row per raw resource, and Constant.audioId has the same length.
        assertEquals(raw.length, lv.getAdapter().getCount());
        assertEquals(raw.length, Constant.audioId.length);

        ShadowMediaPlayer previous = null;
        for (int n = 0; n < raw.length; n++) {
            assertEquals(titles.get(raw[n].getName()), ((TextView) lv.getChildAt(n).findViewById(R.id.tvlist)).getText().toString());
            assertEquals(raw[n].getInt(null), Constant.audioId[n]);
            // first press plays, each later one switches from the playing row
            lv.getChildAt(n).findViewById(R.id.ivgo).performClick();
            idle();
            assertEquals(raw[n].getInt(null), lastPlayer.getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer.getState());
            // Switching rows makes a new player and releases the previous one rather than reusing
            // it.
            if (previous != null) assertTrue(previous != lastPlayer && previous.getState() == ShadowMediaPlayer.State.END);
            previous = lastPlayer;
            // Only the row that is playing shows the pause icon; every other row shows play.
            for (int r = 0; r < raw.length; r++) {
                assertEquals("row " + r, r == n ? R.drawable.pause : R.drawable.play, icon(lv, r));
            }
        }
        int last = raw.length - 1;
        ShadowMediaPlayer playing = lastPlayer;
        // Pressing the playing row's button again pauses that same player, and a third press
        // resumes it without creating another.
        lv.getChildAt(last).findViewById(R.id.ivgo).performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, playing.getState());
        assertEquals(R.drawable.play, icon(lv, last));
        lv.getChildAt(last).findViewById(R.id.ivgo).performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        assertEquals(R.drawable.pause, icon(lv, last));
    }

    @Test
    public void eachPickLoadsThatSongsLyricsAndReplacesTheCopiedTrack() throws Exception {
        AudioListActivity a = open();
        HashSet<String> firstLines = new HashSet<>();
        for (int n = 0; n < raw.length; n++) {
            pick(a, n);
            assertEquals(n, Constant.selectedAudio);
            assertEquals(lyricLines(raw[n].getName()), Constant.allyrics);
            // Each bundled song has exactly allowedImages lyric lines.
            assertEquals(Constant.allowedImages, Constant.allyrics.size());
            firstLines.add(Constant.allyrics.get(0));
            assertCopied(raw[n]);
        }
        // Every pick produced a different first line, showing that each song's own file was read
        // rather than a list kept from an earlier pick.
        assertEquals(raw.length, firstLines.size());
    }
}
