/*
 * Sits between the ViewPager and the caller's listener. Scroll events pass straight through,
 * selected positions are mapped to real indices, and the idle state triggers the silent jump off a
 * padding page. It works only when it is registered on the pager and the adapter supplies the two
 * padding pages.
 */
package com.veldania.listener;

import androidx.viewpager.widget.ViewPager;

/**
 * Page listener for a wrap-around pager whose adapter pads the pages as [last, 1..n, first]: when
 * scrolling settles on a padding page it jumps to the real page, and the listener set here is told
 * the real index (0..n-1).
 */
public class LoopPageChangeListener implements ViewPager.OnPageChangeListener {
    private final ViewPager viewPager;
    /**
     * Optional; every forwarding step checks it for null.
     */
    private ViewPager.OnPageChangeListener listener;

    public LoopPageChangeListener(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int pageCount() {
        // A missing adapter counts as zero pages, which disables both the mapping and the jump.
        return viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        int count = pageCount();
        // With count pages there are count-2 real ones. Adding count-2 before the modulo keeps
        // position 0 from going negative, because Java's % keeps the sign. For example, with count
        // 5: 0→2, 1→0, 3→2, 4→0. The count<3 guard also keeps the divisor from being zero.
        int real = count < 3 ? position : (position - 1 + count - 2) % (count - 2);
        if (listener != null) listener.onPageSelected(real);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int count = pageCount();
        // Jumps only once scrolling has settled, so the swipe animation onto the padding page
        // finishes first.
        if (state == ViewPager.SCROLL_STATE_IDLE && count >= 3) {
            if (viewPager.getCurrentItem() == 0) {
                // Page 0 is the copy of the last real page, so it jumps to that page without
                // animation. The resulting onPageSelected maps to the same real index again.
                viewPager.setCurrentItem(count - 2, false);
            } else if (viewPager.getCurrentItem() == count - 1) {
                // The final page is the copy of the first real page, so it jumps back to position
                // 1.
                viewPager.setCurrentItem(1, false);
            }
        }
        // Forwarded after the jump, so the caller's listener sees IDLE with the pager already on a
        // real page.
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
