/*
 * Keeps a single TabStrip child that holds one TextView per page. setViewPager rebuilds the strip.
 * selectTab keeps the strip's selected index, the tabs' selected state and the scroll position in
 * step. TabStrip draws the indicator in onDraw from that index, and asks the TabColorizer for the
 * colour when one is set. distributeEvenly is read only while setViewPager builds the tabs, and
 * tabStyleEnabled only in selectTab, so set both before setViewPager.
 */
package com.veldania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs, one per page title of a ViewPager, with a line under the selected tab. A tab tap
 * moves the pager; a page change moves the line.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private boolean distributeEvenly;
    private boolean tabStyleEnabled;
    private TabColorizer tabColorizer;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the strip stretch to the full width, which the even weights need when
        // all tabs together are narrower than the view.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * With the style on, the selected tab's title is bold and dark, the others grey.
     */
    public void setTabStyleEnabled(boolean enabled) {
        this.tabStyleEnabled = enabled;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Old tabs are dropped on every call, also when the pager is null, which leaves an empty
        // strip.
        tabStrip.removeAllViews();
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        // No adapter means no tabs; selectTab below still runs with the pager's current item.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // With even distribution each tab has width 0 and weight 1, so three tabs each take a
            // third of the strip. Otherwise each tab is as wide as its title plus padding.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabStrip.addView(tab, lp);
        }
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        tabStrip.selected = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            child.setSelected(i == position);
            if (tabStyleEnabled && child instanceof TextView) {
                ((TextView) child).setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
                ((TextView) child).setTextColor(i == position ? Color.BLACK : Color.GRAY);
            }
        }
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Scrolls so the selected tab's left edge reaches the view's left edge. A position
            // with no tab leaves the scroll where it is.
            smoothScrollTo(tab.getLeft(), 0);
        }
        // The indicator is drawn from selected in TabStrip.onDraw, so the strip must redraw after
        // every change.
        tabStrip.invalidate();
    }

    private class TabStrip extends LinearLayout {
        int selected;
        private final Paint paint = new Paint();

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // A LinearLayout skips onDraw by default; this turns drawing on so the indicator
            // appears.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            if (tab == null) {
                return;
            }
            paint.setColor(tabColorizer != null ? tabColorizer.getIndicatorColor(selected) : Color.DKGRAY);
            // The line is 3 dp thick and runs from the selected tab's left edge to its right edge
            // at the strip's bottom; at density 2 it is 6 px.
            float thickness = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - thickness, tab.getRight(), getHeight(), paint);
        }
    }
}
