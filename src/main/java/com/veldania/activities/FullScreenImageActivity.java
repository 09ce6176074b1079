/*
 * Shows a set of media URLs from the launching intent in a full-screen pager that wraps around,
 * with a row of dot or video indicators beneath it. onCreate reads the start position and URL
 * array, sets up the pager and picks the starting page, then builds the indicators only when there
 * are at least two items. The page-change listener keeps the indicators in step with the current
 * page and jumps from the edge pages to their inner counterparts. isCurrentPage links pager pages
 * to URL indices, so the indicator code and the wrap logic both depend on its off-by-one mapping.
 */
package com.veldania.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.veldania.R;
import com.veldania.adapter.pdp.MediaPagerAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.utils.AppUtils;
import com.veldania.utils.LogUtils;

/**
 * Close button exits with a slide-down animation paired with the slide-up used on entry.
 */
public class FullScreenImageActivity extends BaseActivity {
    /**
     * Start index read from the "mPosition" extra; it is 0 when the extra is missing.
     */
    private int position;
    private ViewPager viewPager;
    /**
     * URLs from the "mImageArray" extra; they drive both the adapter and the indicator count, and
     * stay null when there are no extras.
     */
    private String[] imageUrls;
    /**
     * Holds one inflated indicator per URL, in URL order, so child i always stands for
     * imageUrls[i].
     */
    private LinearLayout indicatorLayout;

    // The pager has an extra leading page, so page 1 maps to the first image.
    private boolean isCurrentPage(int i) {
        // Example with 3 URLs: pager item 1 gives index 0 and item 3 gives index 2. Item 0 gives
        // -1, because Java's % keeps the sign, so no indicator is selected while the pager sits on
        // the leading page.
        return i == (viewPager.getCurrentItem() - 1) % imageUrls.length;
    }

    /**
     * A URL counts as video when it ends in .mp4 or .3gp or contains youtube.com, ignoring case;
     * null gives false.
     */
    private boolean isVideo(String url) {
        return url != null && (url.toLowerCase().endsWith(".mp4")
                || url.toLowerCase().endsWith(".3gp")
                || url.toLowerCase().contains("youtube.com"));
    }

    private void onCloseClicked(View v) {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
    }

    // Jumps from the edge pages to their counterparts so the pager wraps around.
    private void handleScrollStateChange(int state) {
        // The item is read before the idle check but is used only once scrolling has settled.
        int currentPage = viewPager.getCurrentItem();
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Example: with an adapter count of 5, maxIdx is 4. Settling on page 4 jumps to page
            // 1, and settling on page 0 jumps to page 3. The jump is not animated (false), so the
            // wrap is not visible.
            int maxIdx = viewPager.getAdapter() != null
                    ? viewPager.getAdapter().getCount() - 1 : 0;

            if (currentPage == maxIdx) {
                viewPager.setCurrentItem(1, false);
            } else if (currentPage == 0) {
                viewPager.setCurrentItem(maxIdx - 1, false);
            }
        }
    }

    /**
     * Resets every indicator's drawable instead of only the old and new ones, so it relies on
     * createIndicators having added exactly imageUrls.length children.
     */
    private void updateIndicators() {
        if (imageUrls != null) {
            for (int i = 0; i < imageUrls.length; i++) {
                View v = indicatorLayout.getChildAt(i);
                ImageView iv = v.findViewById(R.id.view_pager_indicator_unselected);
                if (isCurrentPage(i)) {
                    if (isVideo(imageUrls[i])) {
                        iv.setImageResource(R.drawable.ic_video_indicator_selected);
                    } else {
                        iv.setImageResource(R.drawable.background_indicator);
                    }
                } else {
                    if (isVideo(imageUrls[i])) {
                        iv.setImageResource(R.drawable.ic_video_indicator);
                    } else {
                        iv.setImageResource(R.drawable.background_indicator_unselected);
                    }
                }
            }
        }
    }

    /**
     * Must run after the pager's start item is set, because each indicator's first drawable comes
     * from isCurrentPage.
     */
    private void createIndicators() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (imageUrls != null) {
                for (int i = 0; i < imageUrls.length; i++) {
                    if (inflater != null) {
                        // Inflated with attachToRoot false so the layout params come from
                        // indicatorLayout, and then added by hand below.
                        View v = inflater.inflate(R.layout.selected_view_pager_indicator,
                                this.indicatorLayout, false);
                        ImageView iv = v.findViewById(R.id.view_pager_indicator_unselected);

                        if (isCurrentPage(i)) {
                            if (isVideo(imageUrls[i])) {
                                iv.setImageResource(R.drawable.ic_video_indicator_selected);
                            } else {
                                iv.setImageResource(R.drawable.background_indicator);
                            }
                        } else {
                            if (isVideo(imageUrls[i])) {
                                iv.setImageResource(R.drawable.ic_video_indicator);
                            } else {
                                iv.setImageResource(R.drawable.background_indicator_unselected);
                            }
                        }
                        indicatorLayout.addView(v);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.full_screen_image_activity);
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);

        ImageView cross = findViewById(R.id.img_cross);
        cross.setOnClickListener(this::onCloseClicked);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                position = extras.getInt("mPosition");
                imageUrls = extras.getStringArray("mImageArray");
            }
        } else {
            finish();
        }

        viewPager = findViewById(R.id.main_image_pager);
        MediaPagerAdapter mediaPagerAdapter = new MediaPagerAdapter(this, imageUrls);
        indicatorLayout = findViewById(R.id.ll_pager_indicator_fullscreen);
        viewPager.setAdapter(mediaPagerAdapter);

        int maxSize = mediaPagerAdapter.getCount();

        // Start position 0 and the last adapter index are moved onto their counterpart pages,
        // matching the jumps in handleScrollStateChange. Other positions are used as pager items
        // directly.
        if (position == 0) {
            viewPager.setCurrentItem(maxSize - 2, false);
        } else if (position == (maxSize - 1)) {
            viewPager.setCurrentItem(1, false);
        } else {
            viewPager.setCurrentItem(position, false);
        }

        // With zero or one URL the indicators are hidden and no listener is set, so single items
        // get no wrap jumps or indicator updates. With a null array the else branch still runs,
        // and createIndicators then adds nothing.
        if (imageUrls != null && imageUrls.length <= 1) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
            createIndicators();

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Errors in the indicator refresh are logged so that a page change cannot
                    // crash the activity.
                    try {
                        updateIndicators();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    handleScrollStateChange(state);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.flushAdobeQueue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.registerPushAsync(this);
    }
}
