/*
 * Static helpers shared by the screens. They cover folder locations under the app's external files
 * directory, recursive deletion, toasts and debug logging, bitmap resizing, file copying, media
 * duration lookup, video sharing, and MediaStore queries over image folders. The folder getters
 * create their folder on every call, so callers can write into the returned path right away. The
 * two MediaStore queries work as a pair: getImageBuckets supplies each folder's id, which
 * getImagesByBucket takes to list that folder's photos.
 */
package com.dalnenex.videomake.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

public class Helper {
    private static final String TAG = "LyricsVideo";

    /**
     * The working folder (blur/, temp/, audio/ and the intermediate videos); PlayActivity deletes
     * it whole once a video is saved.
     */
    public static String getPath(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "LyricsWork");
        // mkdirs returns false when the folder already exists; the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The folder of the saved videos, outside the working folder.
     */
    public static String getOutputPath(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "MyCreation");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Deletes a file, or a folder with everything in it (the folder itself too).
     */
    public static void deleteFolder(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted before the folder itself, since File.delete fails on a non-empty
        // directory.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the folder cannot be listed, so it is checked before
            // looping.
            if (children != null) {
                for (File child : children) {
                    deleteFolder(child);
                }
            }
        }
        file.delete();
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void showLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Scales the bitmap up or down to fit within w x h, keeping its aspect ratio.
     */
    public static Bitmap resize(Bitmap bitmap, int w, int h) {
        // The smaller factor makes the whole image fit: 1080x1920 into 720x720 gives ratio 0.375
        // and a 405x720 result.
        float ratio = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        // At least 1 px on each side, since createScaledBitmap rejects a zero width or height.
        int nw = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int nh = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
    }

    public static Bitmap getBitmapResize(Context context, Bitmap bitmap, int w, int h) {
        // The context is not used; this only delegates to resize.
        return resize(bitmap, w, h);
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buff = new byte[8192];
            int read;
            // read returns -1 at the end of the file, which ends the loop; dst is created or
            // overwritten by the output stream.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Duration of the media file in ms, 0 when it cannot be read.
     */
    public static long getDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The retriever reports duration as a decimal string of milliseconds; a missing key
            // gives 0, just as a read failure does.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            showLog("EEE", e.toString());
            return 0;
        } finally {
            try {
                // Released in finally, so the retriever is freed on both the success and failure
                // paths.
                retriever.release();
            } catch (Exception e) {
                showLog("EEE", e.toString());
            }
        }
    }

    public static void shareVideo(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, "Share Video"));
    }

    /**
     * One Bucket per image folder, newest first; a bucket's thumbnail is its newest photo.
     */
    public static ArrayList<Bucket> getImageBuckets(Context context) {
        ArrayList<Bucket> buckets = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        String[] projection = {MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return buckets;
        }
        try {
            int idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int nameCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String id = cursor.getString(idCol);
                // HashSet.add returns false for an id already seen, so each bucket is added once,
                // in order of its newest photo.
                if (seen.add(id)) {
                    buckets.add(new Bucket(id, cursor.getString(nameCol), cursor.getString(dataCol)));
                }
            }
        } finally {
            cursor.close();
        }
        return buckets;
    }

    /**
     * The photo paths of one bucket, newest first.
     */
    public static ArrayList<String> getImagesByBucket(Context context, String bucketId) {
        ArrayList<String> paths = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{bucketId},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor from the resolver yields an empty list.
        if (cursor == null) {
            return paths;
        }
        try {
            int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(dataCol));
            }
        } finally {
            cursor.close();
        }
        return paths;
    }
}
