package com.dalnenex.videomake.util;

import android.graphics.Bitmap;

import com.dalnenex.videomake.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Static state handed from one screen to the next.
 */
public class Constant {
    public static int allowedImages = 8;
    // Not final, so the "== 720" checks in the activities stay as written.
    public static int VIDEO_WIDTH = 720;
    public static int VIDEO_HEIGHT = 720;

    public static String audioPath;
    public static ArrayList<String> allyrics = new ArrayList<>();
    public static int selectedAudio;
    // The R.raw ids in R.raw.class.getFields() order, the same order AudioListActivity lists them.
    public static int[] audioId;
    public static ArrayList<String> alswap;
    // Names of the fonts under assets/fonts, without ".ttf".
    public static String[] font = {"DejaVuSans", "DejaVuSerif", "DejaVuSansMono"};
    public static String fontname;
    public static int fps;
    public static int from;
    public static Bitmap frame;
    /**
     * Base name of the silent video in the working folder; AudioMovieMaker reads it as videoName +
     * ".mp4".
     */
    public static String videoName = "lyrics_video";

    static {
        Field[] fields = R.raw.class.getFields();
        audioId = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            try {
                // Each R.raw field is a static int resource id, so getInt(null) reads it. A field
                // that cannot be read leaves 0 in its slot.
                audioId[i] = fields[i].getInt(null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
