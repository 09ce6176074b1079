/*
 * Checks a laid-out view tree the way a touch reaches it, and saves pictures of it. faults walks
 * the tree, carrying whether an ancestor scrolls down or across. For each visible app view with an
 * id that is clickable or shows text, it reports a zero size, a place off the root, or a middle
 * point whose touch goes elsewhere. hit and reaches imitate touch dispatch for that last check,
 * and tap applies the same test before sending real down and up events. save writes a PNG and a
 * text tree with the faults appended.
 */
package com.veldania.screens;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Looks at a screen as a shopper's finger would: where each of the app's views lies, and whether a tap reaches it. */
public final class ScreenCheck {

    private ScreenCheck() {
    }

    /**
     * The app's views on the screen (id in com.veldania, shown; texts and controls) that are 0 px though they hold a word or a
     * picture or are a bare control, that lie off the screen, or that a tap on their middle doesn't reach.
     */
    public static List<String> faults(View root) {
        List<String> faults = new ArrayList<>();
        collect(root, root, false, false, faults);
        return faults;
    }

    /**
     * An invisible view ends the walk for its whole subtree. The three checks exclude each other.
     * A zero size is reported only for a view that holds content or is a bare control, since an
     * empty group or an empty text hides nothing.
     */
    private static void collect(View root, View v, boolean scrollsDown, boolean scrollsAcross, List<String> faults) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() != View.NO_ID && "com.veldania".equals(packageOf(v)) && (v.isClickable() || v instanceof TextView && ((TextView) v).length() > 0)) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            if ((v.getWidth() == 0 || v.getHeight() == 0) && (holdsContent(v) || !(v instanceof ViewGroup) && !(v instanceof TextView))) {
                faults.add(name(v) + " is " + v.getWidth() + "x" + v.getHeight() + " px");
            } else if (!scrollsAcross && (at[0] < 0 || at[0] + v.getWidth() > root.getWidth()) || !scrollsDown && (at[1] < 0 || at[1] >= root.getHeight())) {
                faults.add(name(v) + " is off the screen at " + at[0] + "," + at[1]);
            } else if (!scrollsDown && at[1] + v.getHeight() / 2 < root.getHeight() && v.isClickable() && !reaches(root, v)) {
                faults.add(name(v) + " is covered");
            }
        }
        if (v instanceof ViewGroup) {
            // A RecyclerView counts as scrolling down only while it can still scroll down; across
            // needs a layout manager that scrolls horizontally.
            boolean down = scrollsDown || v instanceof ScrollView || v instanceof NestedScrollView || v instanceof AbsListView
                    || v instanceof RecyclerView && v.canScrollVertically(1);
            boolean across = scrollsAcross || v instanceof HorizontalScrollView || v instanceof ViewPager || v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager() != null
                    && ((RecyclerView) v).getLayoutManager().canScrollHorizontally();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (!hidden(((ViewGroup) v).getChildAt(i))) collect(root, ((ViewGroup) v).getChildAt(i), down, across, faults);
            }
        }
    }

    /** Whether the view, or a shown view inside it, has a word or a picture to show (an empty group or text of 0 px hides nothing). */
    private static boolean holdsContent(View v) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView) return ((TextView) v).length() > 0;
        if (v instanceof ImageView) return ((ImageView) v).getDrawable() != null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (holdsContent(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /** Whether a later sibling with a background covers the whole view (a screen added over another in one container). */
    private static boolean hidden(View v) {
        ViewGroup parent = (ViewGroup) v.getParent();
        // A DrawerLayout child with no gravity is the content. It counts as hidden while the start
        // drawer is visible even in part.
        if (parent instanceof DrawerLayout && ((DrawerLayout.LayoutParams) v.getLayoutParams()).gravity == Gravity.NO_GRAVITY) {
            return ((DrawerLayout) parent).isDrawerVisible(GravityCompat.START); // the screen under an open drawer
        }
        for (int i = parent.indexOfChild(v) + 1; i < parent.getChildCount(); i++) {
            View above = parent.getChildAt(i);
            // Later children draw on top. A visible one with a background whose bounds, in parent
            // coordinates, contain v's bounds covers it.
            if (above.getVisibility() == View.VISIBLE && above.getBackground() != null && above.getLeft() <= v.getLeft() && above.getTop() <= v.getTop()
                    && above.getRight() >= v.getRight() && above.getBottom() >= v.getBottom()) return true;
        }
        return false;
    }

    /** Whether a tap on the middle of target goes to it or to a view inside it: no view drawn above it takes the touch first. */
    static boolean reaches(View root, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Walks up from the view that takes the touch at target's middle, so a hit on target or on
        // any view inside it counts.
        for (View taker = hit(root, at[0] + target.getWidth() / 2, at[1] + target.getHeight() / 2, target); taker != null; ) {
            if (taker == target) return true;
            taker = taker.getParent() instanceof View ? (View) taker.getParent() : null;
        }
        return false;
    }

    /** The view that takes a touch at x,y in the window, walking the tree as ViewGroup.dispatchTouchEvent does; null if none does. */
    private static View hit(View v, int x, int y, View target) {
        if (v.getVisibility() != View.VISIBLE) return null;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Left and top are inclusive, right and bottom exclusive: an 80 px wide view at x 10 takes
        // x from 10 to 89.
        if (x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Children are tried from last to first, because the last-drawn child gets the touch
            // first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View taker = hit(group.getChildAt(i), x, y, target);
                if (taker != null) return taker;
            }
        }
        // A view that handles no clicks returns null, so the touch goes on to earlier siblings and
        // then the parent; the target itself always counts.
        return v == target || v.isClickable() || v.isLongClickable() ? v : null;
    }

    /** Taps the middle of the view with a finger's down and up, through its window (an activity's or a dialog's), as a shopper does. */
    public static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        // Fails with the view's size and place instead of sending a tap that would miss or land on
        // another view.
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0 || at[1] + v.getHeight() / 2 >= root.getHeight() || !reaches(root, v)) {
            throw new AssertionError("a tap can't reach " + name(v) + " (" + v.getWidth() + "x" + v.getHeight() + " at " + at[0] + "," + at[1] + ")");
        }
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // Lets the handlers the click posted run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String name(View v) {
        try {
            // getResourceEntryName throws a RuntimeException for an id that is no resource, and
            // then the raw number is used.
            return v.getClass().getSimpleName() + " " + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return v.getClass().getSimpleName() + " #" + v.getId();
        }
    }

    private static String packageOf(View v) {
        try {
            // An id that is no resource yields "", so such views never count as app views in
            // collect.
            return v.getResources().getResourcePackageName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A PNG of the window that shows the view, and a list of its shown views with their place and size, under target/screens (for a reader). */
    public static void save(View shown, String name) throws IOException {
        View v = shown.getRootView();
        // At least 1 by 1 px, so a tree not yet laid out still gives a bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder list = new StringBuilder();
        describe(v, "", list);
        for (String fault : faults(v)) list.append("FAULT ").append(fault).append('\n');
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
            out.write(list.toString().getBytes("UTF-8"));
        }
    }

    private static void describe(View v, String indent, StringBuilder list) {
        if (v.getVisibility() != View.VISIBLE) return;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        list.append(indent).append(v.getId() != View.NO_ID ? name(v) : v.getClass().getSimpleName()).append(" @").append(at[0]).append(',').append(at[1])
                .append(' ').append(v.getWidth()).append('x').append(v.getHeight());
        if (v instanceof TextView) list.append(" '").append(((TextView) v).getText()).append('\'');
        list.append(v.isClickable() ? " [tap]\n" : "\n");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), indent + "  ", list);
        }
    }
}
