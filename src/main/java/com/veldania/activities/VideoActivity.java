/*
 * Shows a swipeable pager of review videos or images taken from the "data" intent list, opening at
 * "position", with a horizontal strip of the same items underneath. Picking an item in the strip
 * does not change the pager page. Instead the fragment on the current page is rebound to the
 * chosen item. An arrow button slides the strip's container down and back up, and the header text
 * depends on the "isImage" extra.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.veldania.R;
import com.veldania.adapter.RelatedVideoAdapter;
import com.veldania.adapter.UnboxingVideosPagerAdapter;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.fragments.VideoFragment;
import com.veldania.utils.AppUtils;

import java.util.ArrayList;

public class VideoActivity extends AppCompatActivity {

    /**
     * The empty list is replaced by the intent's "data" list in onCreate, which may be null if
     * that extra is absent.
     */
    private ArrayList<UnBoxingVideosBean> videos = new ArrayList<>();
    private ImageView arrowButton;
    private RecyclerView relatedVideosList;
    private boolean isExpanded = false;
    private LinearLayout bottomSlider;
    private ViewPager2 viewPager;
    private int startPosition;
    private boolean isImage;

    private void onBackClick(View view) {
        finish();
    }

    /**
     * isExpanded true means the container is moved 400 px down and the arrow points up. Each call
     * flips the flag, the icon and the offset together, so the three stay in step.
     */
    private void toggleBottomSlider(View view) {
        if (isExpanded) {
            isExpanded = false;
            arrowButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_white_down));
            bottomSlider.animate().translationY(0);
        } else {
            isExpanded = true;
            arrowButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_white_arrow_up));
            bottomSlider.animate().translationY(400);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        AppUtils.setTransparentStatusBar(this);
        viewPager = findViewById(R.id.viewPagerVideos);
        arrowButton = findViewById(R.id.iv_arrow);
        relatedVideosList = findViewById(R.id.rv_related_videos);
        TextView header = findViewById(R.id.tv_header);
        bottomSlider = findViewById(R.id.bottom_slider);
        Intent intent = getIntent();
        if (intent != null) {
            videos = intent.getParcelableArrayListExtra("data");
            startPosition = intent.getIntExtra("position", 0);
            isImage = intent.getBooleanExtra("isImage", false);
        }
        if (isImage) {
            header.setText(getString(R.string.reviews_with_images));
        } else {
            header.setText(getString(R.string.reviews_with_videos));
        }
        UnboxingVideosPagerAdapter unboxingVideosPagerAdapter = new UnboxingVideosPagerAdapter(this);
        unboxingVideosPagerAdapter.setVideos(videos);
        viewPager.setAdapter(unboxingVideosPagerAdapter);
        // Set after the adapter so the pager has pages to move to; an out-of-range start index is
        // left to ViewPager2 to handle.
        viewPager.setCurrentItem(startPosition);
        setupRelatedVideos(videos);
        findViewById(R.id.iv_close).setOnClickListener(this::onBackClick);
        arrowButton.setOnClickListener(this::toggleBottomSlider);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
    }

    private void setupRelatedVideos(ArrayList<UnBoxingVideosBean> videos) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        // The strip and the pager share the same list, so a strip position indexes the same item
        // the pager would show at that page.
        RelatedVideoAdapter relatedVideoAdapter = new RelatedVideoAdapter(videos, this, position -> onRelatedVideoSelected(videos, position));
        relatedVideosList.setLayoutManager(layoutManager);
        relatedVideosList.setAdapter(relatedVideoAdapter);
    }

    /**
     * Looks up the fragment tagged "f" plus the current page index, the tag FragmentStateAdapter
     * gives its fragments when item ids equal positions, and binds it to the picked item. If no
     * fragment has that tag nothing happens; a failed cast or a bad index is caught and printed.
     */
    private void onRelatedVideoSelected(ArrayList videoList, int pos) {
        try {
            String tag = "f" + viewPager.getCurrentItem();
            VideoFragment playerFragment = (VideoFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (playerFragment != null) {
                playerFragment.bind((UnBoxingVideosBean) videoList.get(pos));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-method callback that receives the position of a clicked item.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
