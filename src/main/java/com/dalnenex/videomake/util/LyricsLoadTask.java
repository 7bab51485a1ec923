/*
 * Loads one song's lyric lines from the app assets on a background thread and hands them to a
 * callback on the main thread. doInBackground reads "lyrics/<name>.txt" as UTF-8, trims each line
 * and keeps only non-empty ones, and onPostExecute passes that list to OnFinished.
 */
package com.dalnenex.videomake.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads assets/lyrics/<name>.txt (one lyric line per photo, blank lines skipped) off the main
 * thread and hands the lines to OnFinished on the main thread.
 */
public class LyricsLoadTask extends AsyncTask<Void, Void, ArrayList<String>> {
    Context context;
    String name;
    OnFinished onFinished;

    public LyricsLoadTask(Context context, String name, OnFinished onFinished) {
        this.context = context;
        this.name = name;
        this.onFinished = onFinished;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... voids) {
        // On an IOException the error is logged and whatever was gathered is returned, so the
        // callback gets a list, empty when the file cannot be opened, rather than null.
        ArrayList<String> lines = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("lyrics/" + name + ".txt"), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty()) {
                        lines.add(line);
                    }
                }
            } finally {
                // Closing in finally releases the asset stream even when readLine throws.
                reader.close();
            }
        } catch (IOException e) {
            Helper.showLog("EEE", e.toString());
        }
        return lines;
    }

    @Override
    protected void onPostExecute(ArrayList<String> lines) {
        super.onPostExecute(lines);
        onFinished.onFinished(lines);
    }

    public interface OnFinished {
        void onFinished(ArrayList<String> lines);
    }
}
