/*
 * Remembers which stories were viewed, as boolean flags keyed by name in a private
 * SharedPreferences file.
 */
package com.veldania.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoryViewPrefs {
    /**
     * These fields are static, so each new instance replaces the prefs and editor that all
     * instances use.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public StoryViewPrefs(Context context) {
        prefs = context.getSharedPreferences("storyview_cache_pref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.apply();
    }

    /**
     * A name never marked reads as false.
     */
    public boolean isSeen(String name) {
        return prefs.getBoolean(name, false);
    }

    public void markSeen(String name) {
        editor.putBoolean(name, true);
        editor.apply();
    }
}
