/*
 * Static wrappers around the single private SharedPreferences file named "veldania", shared by
 * every caller. Readers return the given default when the context is null. Putters return the
 * result of a synchronous commit, or false when the context is null, the key is null or empty, or
 * an exception occurs. Only getString catches errors on read, so getBoolean, getInt and getLong
 * let a ClassCastException escape when the key holds another type, which is why ApiUrls wraps its
 * getInt call.
 */
package com.veldania.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsHelper {

    /**
     * To fetch String value from Shared Pref
     *
     * @return String
     */
    public static String getString(Context context, String key, String defaultValue) {
        // value starts as the default, so a null context or an exception during the read both
        // return it.
        String value = defaultValue;
        try {
            if (context != null) {
                SharedPreferences pref = context.getSharedPreferences("veldania", Context.MODE_PRIVATE);
                if (pref != null) {
                    value = pref.getString(key, defaultValue);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return value;
    }

    /**
     * To fetch Shared Pref
     *
     * @return SharedPreferences
     */
    public static SharedPreferences getPrefs(Context context) {
        // There is no null check here: a null context throws, so callers must pass a live context.
        return context.getSharedPreferences("veldania", Context.MODE_PRIVATE);
    }

    /**
     * To put String value to Shared Pref
     *
     * @return boolean
     */
    public static boolean putString(Context context, String key, String val) {
        try {
            if (context != null) {
                SharedPreferences pref = context.getSharedPreferences("veldania", Context.MODE_PRIVATE);
                // TextUtils.isEmpty rejects both null and empty keys, so such writes return false
                // without touching the file.
                if (pref != null && !TextUtils.isEmpty(key)) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(key, val);
                    // commit writes to disk before returning and reports whether it succeeded,
                    // blocking the calling thread while it does so.
                    return editor.commit();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * To fetch boolean value from Shared Pref
     *
     * @return boolean
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        boolean value = defaultValue;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("veldania", Context.MODE_PRIVATE);
            if (pref != null) {
                // Throws ClassCastException if the key holds a non-boolean value; this method has
                // no catch.
                value = pref.getBoolean(key, defaultValue);
            }
        }
        return value;
    }

    /**
     * To fetch int value from Shared Pref
     *
     * @return int
     */
    public static int getInt(Context context, String key, int defaultValue) {
        int value = defaultValue;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("veldania", Context.MODE_PRIVATE);
            if (pref != null) {
                // As in getBoolean, a non-int value under the key throws rather than returning the
                // default.
                value = pref.getInt(key, defaultValue);
            }
        }
        return value;
    }

    /**
     * To fetch long value from Shared Pref
     *
     * @return long
     */
    public static long getLong(Context context, String key, long defaultValue) {
        long value = defaultValue;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("veldania", Context.MODE_PRIVATE);
            if (pref != null) {
                value = pref.getLong(key, defaultValue);
            }
        }
        return value;
    }

    /**
     * To put boolean value to Shared Pref
     *
     * @return boolean
     */
    public static boolean putBoolean(Context context, String key, boolean val) {
        try {
            if (context != null) {
                SharedPreferences pref = context.getSharedPreferences("veldania", Context.MODE_PRIVATE);
                if (pref != null && !TextUtils.isEmpty(key)) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean(key, val);
                    return editor.commit();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * To put int value to Shared Pref
     *
     * @return boolean
     */
    public static boolean putInt(Context context, String key, int val) {
        try {
            if (context != null) {
                SharedPreferences pref = context.getSharedPreferences("veldania", Context.MODE_PRIVATE);
                if (pref != null && !TextUtils.isEmpty(key)) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(key, val);
                    return editor.commit();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * To put long value to Shared Pref
     *
     * @return boolean
     */
    public static boolean putLong(Context context, String key, long val) {
        try {
            // Unlike the other putters there is no context check; a null context throws inside the
            // try, and the method prints the trace and returns false.
            SharedPreferences pref = context.getSharedPreferences(
                    "veldania", Context.MODE_PRIVATE);
            if (pref != null && !TextUtils.isEmpty(key)) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putLong(key, val);
                return editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * To remove key value from Shared Pref
     *
     * @param key     key to be removed
     * @return boolean
     */
    public static boolean remove(Context context, String key) {
        try {
            if (context != null) {
                SharedPreferences pref = context.getSharedPreferences("veldania", Context.MODE_PRIVATE);
                if (pref != null && !TextUtils.isEmpty(key)) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.remove(key);
                    editor.apply();
                    // The value returned is the result of the commit call.
                    return editor.commit();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }
}
