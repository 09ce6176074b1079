/*
 * Package-private helpers used by the tooltip code: finding the Activity behind a Context,
 * debug-only formatted logging, null-safe equality and a rectangle containment check with a
 * margin.
 */
package com.veldania.tooltips;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;

/**
 * Various utility methods used internally in {@link Tooltip}s.
 */
final class Utils {

    private Utils() {}

    @Nullable
    static Activity getActivity(@Nullable Context cont) {
        if(cont == null) return null;
        // Unwraps ContextWrapper layers recursively until an Activity is found. A chain whose base
        // is neither an Activity nor a wrapper yields null.
        return cont instanceof Activity ? (Activity) cont : cont instanceof ContextWrapper ? getActivity(((ContextWrapper) cont).getBaseContext()) : null;
    }

    static void log(String tag, int type, String msg, Object... fmtArgs) {
        // Nothing is formatted or logged unless Tooltip.dbg is set. Unknown levels fall back to
        // verbose.
        if(!Tooltip.dbg) return;
        switch(type) {
            case Log.DEBUG: Log.d(tag, String.format(msg, fmtArgs)); break;
            case Log.INFO: Log.i(tag, String.format(msg, fmtArgs)); break;
            case Log.WARN: Log.w(tag, String.format(msg, fmtArgs)); break;
            case Log.ERROR: Log.e(tag, String.format(msg, fmtArgs)); break;
            default: Log.v(tag, String.format(msg, fmtArgs)); break;
        }
    }

    static boolean equals(@Nullable Object a, @Nullable Object b) {
        if (a == null) return b == null;
        return a.equals(b);
    }

    /**
     * Shrinks the child by tolerance on every side before testing. For example, a parent of
     * (0,0,100,100) and a child of (-5,0,100,100) with a tolerance of 5 gives (0,5,95,95), which
     * is contained.
     */
    static boolean rectContainsRectWithTolerance(@NonNull Rect parent, @NonNull Rect child, int tolerance) {
        return parent.contains(child.left + tolerance, child.top + tolerance, child.right - tolerance, child.bottom - tolerance);
    }
    
}
