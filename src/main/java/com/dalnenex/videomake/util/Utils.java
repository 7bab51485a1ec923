package com.dalnenex.videomake.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ad placement ids and ad click times, kept in the "myprefadmob" preferences.
 */
public class Utils {
    /**
     * 60 × 60 × 1000 = 3,600,000 ms.
     */
    private static final long ONE_HOUR = 60 * 60 * 1000L;
    private SharedPreferences prefs;

    public Utils(Activity activity) {
        prefs = activity.getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);
    }

    public String fbadId() {
        // Null until an id has been stored.
        return prefs.getString("fbadId", null);
    }

    public String fbbanneradId() {
        return prefs.getString("fbbanneradId", null);
    }

    public void setLastTimeBf() {
        prefs.edit().putLong("lastTimeBf", System.currentTimeMillis()).apply();
    }

    public void setLastTimef() {
        prefs.edit().putLong("lastTimef", System.currentTimeMillis()).apply();
    }

    /**
     * True when no banner was clicked in the last hour.
     */
    public boolean checkTimeBf() {
        // With no stored time the default is 0, so the difference is the whole current time and
        // the check passes.
        return System.currentTimeMillis() - prefs.getLong("lastTimeBf", 0) > ONE_HOUR;
    }
}
