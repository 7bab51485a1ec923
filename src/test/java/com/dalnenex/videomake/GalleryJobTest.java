/*
 * Drives photo selection in GalleryActivity against a fake media store registered under the
 * "media" authority. Media serves ROWS through a projection, an optional one-column "col = ?"
 * selection and an optional one-column sort. setUp writes ten JPEGs in two folders under the cache
 * directory, lists them in ROWS, grants read permission and reaches the gallery through
 * HomeActivity's create button. Taps are sent as real DOWN/UP touch events through
 * RecyclerTouchListener, and the tests cover the eight-photo limit, switching folders,
 * deselecting, removing from the selected strip, and an empty store.
 */
package com.dalnenex.videomake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import java.io.*;
import java.time.Duration;
import java.util.*;

/** Pick 8 photos across the media store's folders, then Next to SwapActivity. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {
    /**
     * The toast shown both for a ninth pick and for Next with fewer than eight photos.
     */
    static final String LIMIT = "Select total 8 images to make a video";
    /**
     * Static, so the provider instance Robolectric creates reads the same rows setUp wrote.
     */
    static final List<Object[]> ROWS = new ArrayList<>();      // the media store's rows, in COLS

    /** The media store (Images.Media): projection, "col = ?" selection, "col DESC" sort. */
    public static class Media extends ContentProvider {
        static final String[] COLS = {"bucket_id", "bucket_display_name", "_data", "date_added"};

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<Object[]> rows = new ArrayList<>();
            for (Object[] r : ROWS)
                if (selection == null || String.valueOf(r[col(selection.split("=")[0].trim())]).equals(args[0])) rows.add(r);
            if (sort != null) {
                // The sort column must hold Long values; rows are sorted ascending and then
                // reversed when the order ends in DESC.
                int c = col(sort.split(" ")[0]);
                rows.sort(Comparator.comparing(r -> (Long) r[c]));
                if (sort.toUpperCase().endsWith("DESC")) Collections.reverse(rows);
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] r : rows) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                // Copies columns in the order the projection requests them; each name must appear
                // in COLS.
                for (String c : projection) row.add(r[col(c)]);
            }
            return cursor;
        }

        static int col(String name) { return Arrays.asList(COLS).indexOf(name); }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    Application app = RuntimeEnvironment.getApplication();
    GalleryActivity gallery;

    @Before
    public void setUp() throws Exception {
        GalleryActivity.alselected.clear();
        ROWS.clear();
        // Dates rise by one per photo, so Trips gets 1000 to 1004 and Camera 1005 to 1009, which
        // makes Camera's photos the newest.
        long date = 1000;
        for (String folder : new String[]{"Trips", "Camera"}) {     // Camera is newest: the first bucket
            new File(app.getCacheDir(), "DCIM/" + folder).mkdirs();
            for (int i = 0; i < 5; i++) {
                File f = new File(path(folder, i));
                // Widths from 40 to 80 px and a colour taken from the date make every file
                // different.
                Bitmap b = Bitmap.createBitmap(40 + 10 * i, 60, Bitmap.Config.ARGB_8888);
                b.eraseColor(0xff000000 | (int) (date * 7919));
                try (FileOutputStream os = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, os); }
                // The bucket id is the folder name's hash, shared by all of that folder's rows.
                ROWS.add(new Object[]{(long) folder.hashCode(), folder, f.getPath(), date++});
            }
        }
        Robolectric.setupContentProvider(Media.class, "media");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Granted before the click so Home can go straight to the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.btncreate).performClick();
        open(shadowOf(home).getNextStartedActivity());
    }

    void open(Intent intent) throws Exception {
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s until the photo grid becomes visible, which it does once loading
        // has finished.
        while (rv(R.id.rcvphotos).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle();
    }

    void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }

    @After
    public void tearDown() { Glide.tearDown(); }

    String path(String folder, int i) { return new File(app.getCacheDir(), "DCIM/" + folder + "/p" + i + ".jpg").getPath(); }

    RecyclerView rv(int id) { return gallery.findViewById(id); }

    View cell(int id, int position) { return rv(id).findViewHolderForAdapterPosition(position).itemView; }

    /** A real tap (DOWN, UP) at the middle of the cell, through the list's RecyclerTouchListener. */
    void tap(int id, int position) {
        View c = cell(id, position);
        // The centre of the cell, in the list's own coordinates.
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv(id).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));     // quick taps, as a user picks
    }

    boolean overlay(int p) { return cell(R.id.rcvphotos, p).findViewById(R.id.relselected).getVisibility() == View.VISIBLE; }

    @Test
    public void pickEightAcrossTwoFoldersThenNext() {
        assertEquals(2, rv(R.id.rcvfolder).getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) cell(R.id.rcvfolder, 0).findViewById(R.id.tvfname)).getText().toString());
        assertEquals(5, rv(R.id.rcvphotos).getAdapter().getItemCount());
        List<String> picked = new ArrayList<>();
        // Newest first, so position p is file p(4 - p); for example position 3 is p1.jpg with date
        // 1006.
        for (int p : new int[]{0, 3, 1}) {                 // Camera, newest first
            tap(R.id.rcvphotos, p);
            picked.add(path("Camera", 4 - p));
            assertTrue(overlay(p));
        }
        assertEquals(View.VISIBLE, rv(R.id.rcvselected).getVisibility());

        tap(R.id.rcvfolder, 1);                            // Trips
        for (int p = 0; p < 5; p++) {
            tap(R.id.rcvphotos, p);
            picked.add(path("Trips", 4 - p));
        }
        gallery.findViewById(R.id.ivoption).performClick();
        assertEquals(SwapActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        // The selection keeps the order of the taps across both folders.
        assertEquals(picked, GalleryActivity.alselected);
    }

    @Test
    public void ninthIsRefusedAndNextNeedsEight() {
        for (int p = 0; p < 5; p++) tap(R.id.rcvphotos, p);
        gallery.findViewById(R.id.ivoption).performClick();      // 5 of 8
        assertEquals(LIMIT, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        tap(R.id.rcvfolder, 1);
        for (int p = 0; p < 3; p++) tap(R.id.rcvphotos, p);
        List<String> eight = new ArrayList<>(GalleryActivity.alselected);
        ShadowToast.reset();
        tap(R.id.rcvphotos, 4);                                   // the ninth
        assertEquals(LIMIT, ShadowToast.getTextOfLatestToast());
        assertEquals(eight, GalleryActivity.alselected);
        assertEquals(8, eight.size());
        // The refused photo gets no selection overlay.
        assertFalse(overlay(4));
        assertEquals(8, rv(R.id.rcvselected).getAdapter().getItemCount());
    }

    @Test
    public void deselectAndRemoveFromTheStrip() {
        for (int p : new int[]{0, 2, 1}) tap(R.id.rcvphotos, p);
        tap(R.id.rcvphotos, 1);                                   // a quick second tap: deselect
        // Positions 0 and 2 are p4 and p2; position 1 was tapped twice, so it was removed.
        assertEquals(Arrays.asList(path("Camera", 4), path("Camera", 2)), GalleryActivity.alselected);
        assertFalse(overlay(1));
        assertEquals(2, rv(R.id.rcvselected).getAdapter().getItemCount());

        idle();
        cell(R.id.rcvselected, 0).findViewById(R.id.ivclose).performClick();   // strip's close button
        idle();
        assertEquals(Collections.singletonList(path("Camera", 2)), GalleryActivity.alselected);
        // Removing from the strip also clears that photo's overlay in the grid and leaves the
        // other one selected.
        assertFalse(overlay(0));
        assertTrue(overlay(2));
        cell(R.id.rcvselected, 0).findViewById(R.id.ivclose).performClick();
        assertTrue(GalleryActivity.alselected.isEmpty());
        // The strip is hidden once nothing is selected.
        assertEquals(View.GONE, rv(R.id.rcvselected).getVisibility());
    }

    @Test
    public void withNoPhotosTheGalleryOpensEmpty() throws Exception {
        // Cleared after setUp has opened the first gallery, so the newly opened one queries an
        // empty store.
        ROWS.clear();
        open(new Intent(app, GalleryActivity.class));
        // The grid is shown even with no photos, meaning loading finished normally.
        assertEquals(View.VISIBLE, rv(R.id.rcvphotos).getVisibility());
        assertEquals(0, rv(R.id.rcvfolder).getAdapter().getItemCount());
        assertEquals(0, rv(R.id.rcvphotos).getAdapter().getItemCount());
    }
}
