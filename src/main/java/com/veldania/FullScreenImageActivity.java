/*
 * Shows a full-screen, swipeable gallery of image URLs that arrive in the launching Intent extras
 * "mPosition" and "mImageArray". onCreate sets up the shared image loader and its display options
 * and hands them to AutoScrollPageAdaptor. It then picks the start page and installs a listener
 * that jumps between edge pages after each swipe, which makes the gallery wrap around. Pause and
 * resume are reported to PageTracker.
 */
package com.veldania;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.veldania.adapter.AutoScrollPageAdaptor;
import com.veldania.analytics.PageTracker;

public class FullScreenImageActivity extends Activity {

    private int position;
    private String[] imageUrls;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private TextView closeButton;

    /**
     * Empty URIs and failed loads both show ic_error_transparent. Images are cached in memory and
     * on disk and decoded as RGB_565 (2 bytes per pixel instead of 4) to cut memory use. They
     * appear with a 300 ms fade-in.
     */
    private void initImageLoader() {

        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_error_transparent)
                .showImageOnFail(R.drawable.ic_error_transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();

        imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.full_screen_image_activity);

        Intent intent = getIntent();

        if (intent != null) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // If the Intent has no extras, position stays 0 and imageUrls stays null.
                position = bundle.getInt("mPosition");
                imageUrls = bundle.getStringArray("mImageArray");
            }
        } else {
            this.finish();
        }

        initImageLoader();

        final ViewPager pager = (ViewPager) findViewById(R.id.main_image_pager);
        final AutoScrollPageAdaptor adaptor = new AutoScrollPageAdaptor(this, imageUrls, imageLoader, displayOptions);
        pager.setAdapter(adaptor);

        // The count is read after setAdapter so that it reflects the adaptor that was just
        // attached.
        int count = adaptor.getCount();

        // Edge positions map onto the pager's wrap-around pages
        if (position == 0) {

            // With a count of 5, a start position of 0 opens page 3.
            count = count - 2;
            pager.setCurrentItem(count, false);
        } else if (position == (count - 1)) {

            // With a count of 5, a start position of 4 opens page 1.
            pager.setCurrentItem(1, false);
        } else {

            pager.setCurrentItem(position, false);
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // currentPage is kept up to date by onPageSelected so that onPageScrollStateChanged
            // knows where the swipe landed.
            private int currentPage = 0;
            private int mDirection = 0;

            @Override
            public void onPageScrollStateChanged(int state) {

                if (state == ViewPager.SCROLL_STATE_IDLE) {

                    // mDirection still holds the previous scroll state here, so the wrap jump runs
                    // when idle follows dragging or settling.
                    if (mDirection == ViewPager.SCROLL_STATE_DRAGGING
                            || mDirection == ViewPager.SCROLL_STATE_SETTLING) {

                        final int totalPageNumber = adaptor.getCount();

                        // With 6 pages, landing on page 5 jumps to page 1 and landing on page 0
                        // jumps to page 4. Passing false jumps without animation, and the jump
                        // fires onPageSelected, which updates currentPage.
                        if (currentPage == totalPageNumber - 1)
                            pager.setCurrentItem(1, false);
                        else if (currentPage == 0)
                            pager.setCurrentItem(totalPageNumber - 2, false);
                    }
                }

                // The state is stored after the check, so the next call compares against this one.
                mDirection = state;

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                currentPage = position;
            }

        });

        closeButton = (TextView) findViewById(R.id.close_image);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onActivityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onActivityResumed();
    }
}
