/*
 * Shows a product's rating summary and its reviews, loading the reviews page by page from
 * VeldaniaApiClient. onCreate reads the product id and the image and video lists from the intent
 * bundle, builds the horizontal media strips and requests page 1. Every response goes through
 * onReviewsLoaded, which stores it in ratingSummary, refreshes the average circle and the five
 * star bars, and appends the reviews to the adapter. Scrolling the NestedScrollView to its end
 * requests pageNumber, gated by isLoading and canLoadMore. The two bottom-sheet dialogs reset
 * paging, then either reload page 1 with a star filter or show the useful or rated lists from the
 * last response.
 */
package com.veldania.activities.pdp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cocosw.bottomsheet.BottomSheet;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.RatingAndReviewAdapter;
import com.veldania.adapter.UnboxingMediaAdapter;
import com.veldania.adapter.UnboxingMediaAdapter2;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.bean.BeanConverter;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.RatingBarAnimation;
import com.veldania.utils.RatingCircleAnimation;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.utils.ui.ProductShareHelper;
import com.veldania.view.RatingCircle;
import com.veldania.view.Ratingbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as the click listener for the ll_sort and ll_filter headers, which onClick sends to the two
 * dialogs.
 */
public class RatingAndReviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the last response whose totalRatings was above zero and feeds populateRatingSummary
     * and onFilterSelected; it stays null until such a response arrives, and while it is null
     * onFilterSelected does nothing.
     */
    private BeanConverter ratingSummary;
    private RatingCircle ratingCircle;
    private TextView averageRatingText;
    private TextView ratingCountsText;
    private TextView reviewCountsText;
    private View dividerBottom;
    private ProgressBar progressBar;
    private ProgressBar loadMoreProgressBar;
    private RatingBar productRatings;
    /**
     * Starts at 2 because onCreate loads page 1 itself; each scroll-triggered load uses this value,
     * and it is incremented once that page has loaded.
     */
    private int pageNumber = 2;
    /**
     * 0 means no star filter, and 1 to 5 is the star rating set by onSortSelected; it is sent with
     * every review request.
     */
    private int sortFilterIndex = 0;
    /**
     * Stays null when the intent carries no "product_info" bundle, and is then passed as null to
     * the review request.
     */
    private String productId = null;
    private RatingAndReviewAdapter reviewAdapter;
    /**
     * Blocks overlapping page requests. It is set in onScrolledToBottom and cleared when a
     * response arrives or when no request can be made.
     */
    private boolean isLoading = false;
    /**
     * False while the list shows useful or rated reviews, which are not loaded page by page.
     */
    private boolean canLoadMore = true;
    private LinearLayout reviewAndRatingLayout;
    /**
     * Both media lists start empty, so the strips are hidden unless the bundle replaces them with
     * non-empty lists.
     */
    private ArrayList<UnBoxingVideosBean> images = new ArrayList<>();
    private ArrayList<UnBoxingVideosBean> videos = new ArrayList<>();
    /**
     * This list object is handed to the adapter when the adapter is created.
     */
    private ArrayList<BeanConverter.OfferItem> reviews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_rating_and_review);
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);
        setupDrawerToolbar(getString(R.string.rating_reviews));
        findViewById(R.id.ll_sort).setOnClickListener(this);
        findViewById(R.id.ll_filter).setOnClickListener(this);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        loadMoreProgressBar = findViewById(R.id.load_more_progressBar);

        // The bundle carries the product id and the unboxing image and video lists that the
        // previous screen put in it.
        Bundle arguments = getIntent().getBundleExtra("product_info");
        if (arguments != null) {
            productId = arguments.getString("product_id");
            images = arguments.getParcelableArrayList("images");
            videos = arguments.getParcelableArrayList("videos");
        }

        reviewAndRatingLayout = (LinearLayout) findViewById(R.id.rl_review_and_rating);
        ratingCircle = (RatingCircle) findViewById(R.id.rc_outercircle);
        averageRatingText = (TextView) findViewById(R.id.tv_circle_rating);
        productRatings = (RatingBar) findViewById(R.id.product_ratings);
        ratingCountsText = (TextView) findViewById(R.id.tv_rating_counts);
        reviewCountsText = (TextView) findViewById(R.id.tv_review_counts);
        dividerBottom = findViewById(R.id.divider_bottom);

        RecyclerView reviewsList = (RecyclerView) findViewById(R.id.rc_reviews);

        LinearLayout unboxingVideosWrapper = (LinearLayout) findViewById(R.id.ll_unboxing_videos);
        TextView videoHeaderText = (TextView) findViewById(R.id.header_txtView);
        RecyclerView videosList = (RecyclerView) findViewById(R.id.rc_recycler_view);

        View viewLine = (View) findViewById(R.id.view);
        LinearLayout unboxingImageWrapper = (LinearLayout) findViewById(R.id.ll_unboxing_images);
        TextView imageHeaderText = (TextView) findViewById(R.id.tv_header);
        RecyclerView imagesList = (RecyclerView) findViewById(R.id.rv_images);

        // The video strip is shown only when at least one video was passed; otherwise its wrapper
        // is removed from the layout.
        if (videos.size() > 0) {
            unboxingVideosWrapper.setVisibility(View.VISIBLE);
            videoHeaderText.setText(getString(R.string.reviews_with_videos));

            LinearLayoutManager videosManager = new LinearLayoutManager(RatingAndReviewActivity.this,
                                                                        LinearLayoutManager.HORIZONTAL, false);
            UnboxingMediaAdapter2 videosAdapter = new UnboxingMediaAdapter2(RatingAndReviewActivity.this, videos);
            videosList.setLayoutManager(videosManager);
            videosList.setAdapter(videosAdapter);
        } else {
            unboxingVideosWrapper.setVisibility(View.GONE);
        }

        if (images.size() > 0) {
            unboxingImageWrapper.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            imageHeaderText.setText(getString(R.string.reviews_with_images));

            // With HORIZONTAL orientation the span count of 2 means two rows that scroll sideways,
            // so the span sizes below choose between half height and full height.
            GridLayoutManager imagesManager = new GridLayoutManager(RatingAndReviewActivity.this,
                                                                    2, LinearLayoutManager.HORIZONTAL, false);
            final UnboxingMediaAdapter imagesAdapter = new UnboxingMediaAdapter(RatingAndReviewActivity.this, images);
            imagesManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // View type 1 spans one row, view type 2 spans both rows
                    switch (imagesAdapter.getItemViewType(position)) {
                        case 1:
                            return 1;

                        case 2:
                            return 2;

                        default:
                            return -1;
                    }
                }
            });
            imagesList.setLayoutManager(imagesManager);
            imagesList.setAdapter(imagesAdapter);
        } else {
            unboxingImageWrapper.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }

        // Page 1 is requested here directly, which is why pageNumber starts at 2 for the first
        // scroll-triggered load.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        reviewsList.setLayoutManager(layoutManager);
        loadReviews(1, sortFilterIndex);
        reviewAdapter = new RatingAndReviewAdapter(this, reviews, true);
        reviewsList.setAdapter(reviewAdapter);
        // With nested scrolling off, the list does not scroll by itself and moves with the outer
        // NestedScrollView, whose scroll listener drives paging.
        ViewCompat.setNestedScrollingEnabled(reviewsList, false);

        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nsv);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                onScrolledToBottom(v, scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });
    }

    /**
     * Called on every scroll change of the outer view, and requests the next page only when the
     * rest of the check below passes.
     */
    private void onScrolledToBottom(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        try {
            // The last child of the scroll view is its content, and its measured height is
            // compared with the viewport height below.
            View view = (View) v.getChildAt(v.getChildCount() - 1);
            if (view == null) {
                return;
            }

            // diff is the largest scrollY the view can reach; for example, content 3000 px tall in
            // a 1800 px viewport gives 1200, so a downward scroll reaching 1200 triggers a load.
            int diff = (view.getMeasuredHeight() - v.getMeasuredHeight());

            // Load the next page once the user scrolls down to the end of the content
            if (!isLoading && canLoadMore && scrollY >= diff && scrollY > oldScrollY) {
                loadMoreProgressBar.setVisibility(View.VISIBLE);
                isLoading = true;
                loadReviews(pageNumber, sortFilterIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The sortFilterIndex parameter shadows the field. Without a network no request is made and
     * onReviewsLoaded never runs, so isLoading is cleared and the load-more bar hidden here.
     */
    private void loadReviews(final int loadingPageNumber, final int sortFilterIndex) {
        if (!AppUtils2.isNetworkAvailable(this)) {
            isLoading = false;
            loadMoreProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Internet Not Connected",
                           Toast.LENGTH_LONG).show();
            return;
        }

        // The page number is sent as a string, and the lambda captures loadingPageNumber so the
        // response handler knows which page it answers.
        VeldaniaApiClient.getInstance()
                          .fetchProductReviews(this, productId, "" + loadingPageNumber, sortFilterIndex,
                                               (beanConverter, resultCode) ->
                                                       onReviewsLoaded(loadingPageNumber, beanConverter, resultCode));
    }

    private void onReviewsLoaded(final int loadingPageNumber, BeanConverter beanConverter, int resultCode) {
        try {
            // Both spinners are hidden on every response, including a null one, so the first-load
            // and load-more indicators never stay up after an answer.
            loadMoreProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            // A null response or one with no ratings changes nothing else apart from clearing
            // isLoading.
            if (beanConverter != null && beanConverter.totalRatings > 0) {
                ratingSummary = beanConverter;

                // The outer check already guarantees totalRatings > 0, so this amounts to
                // totalReviews > 0 or page 1; a later page with no reviews hides the summary
                // block.
                if (ratingSummary.totalReviews > 0 || (ratingSummary.totalRatings > 0 && loadingPageNumber == 1)) {
                    reviewAndRatingLayout.setVisibility(View.VISIBLE);

                    // This runs again on every accepted page, so the summary views and their
                    // animations are refreshed with each newer response.
                    populateRatingSummary();

                    dividerBottom.setVisibility(View.VISIBLE);
                    // Reviews are appended, not replaced; the dialogs clear the adapter before
                    // they request page 1 again.
                    reviewAdapter.appendReviews(ratingSummary, beanConverter.allReviews, false);

                    // With ratings but no written reviews, the sort and filter bar is hidden,
                    // because there is nothing to reorder.
                    if (ratingSummary.totalReviews <= 0) {
                        findViewById(R.id.ll_sortfilter).setVisibility(View.GONE);
                    }
                } else {
                    reviewAndRatingLayout.setVisibility(View.GONE);
                }
                reviewAdapter.notifyDataSetChanged();
                // Only a response for the page the scroll logic asked for advances the counter;
                // for example, with pageNumber 2, a page 2 response makes it 3, while a page 1
                // response after a dialog choice leaves it at 2.
                if (loadingPageNumber == pageNumber) {
                    pageNumber++;
                }
            }
            isLoading = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the summary block from ratingSummary, so it must run only after a response has been
     * stored there.
     */
    private void populateRatingSummary() {
        final Ratingbar fiveStarRatingBarDefault = (Ratingbar) findViewById(R.id.rb_fivestar_default);
        final Ratingbar fourStarRatingBarDefault = (Ratingbar) findViewById(R.id.rb_fourstar_default);
        final Ratingbar threeStarRatingBarDefault = (Ratingbar) findViewById(R.id.rb_threestar_default);
        final Ratingbar twoStarRatingBarDefault = (Ratingbar) findViewById(R.id.rb_twostar_default);
        final Ratingbar oneStarRatingBarDefault = (Ratingbar) findViewById(R.id.rb_onestar_default);

        final Ratingbar fiveStarRatingBar = (Ratingbar) findViewById(R.id.rb_fivestar);
        final Ratingbar fourStarRatingBar = (Ratingbar) findViewById(R.id.rb_fourstar);
        final Ratingbar threeStarRatingBar = (Ratingbar) findViewById(R.id.rb_threestar);
        final Ratingbar twoStarRatingBar = (Ratingbar) findViewById(R.id.rb_twostar);
        final Ratingbar oneStarRatingBar = (Ratingbar) findViewById(R.id.rb_onestar);

        final TextView fiveStarCount = (TextView) findViewById(R.id.tv_fivestarcount);
        final TextView fourStarCount = (TextView) findViewById(R.id.tv_fourstarcount);
        final TextView threeStarCount = (TextView) findViewById(R.id.tv_threestarcount);
        final TextView twoStarCount = (TextView) findViewById(R.id.tv_twostarcount);
        final TextView oneStarCount = (TextView) findViewById(R.id.tv_onestarcount);

        // The 0 to 5 average is scaled so that 5.0 gives 360; for example, 4.2 gives 302.4, which
        // the int cast makes 302.
        Animation ratingCircleAnimation = new RatingCircleAnimation(ratingCircle,
                                                                    AppUtils2.isNotEmpty(ratingSummary) ?
                                                                            (int) (ratingSummary.averageRating * 72) : 0);
        ratingCircleAnimation.setDuration(1500);
        ratingCircle.startAnimation(ratingCircleAnimation);

        if (AppUtils2.isNotEmpty(ratingSummary)) {
            averageRatingText.setText("" + AppUtils2.formatDecimal(ratingSummary.averageRating));
        }

        // rawTotal is passed on as the barWidth argument of animateStarBars, which in turn uses it
        // as the divisor (total) in computeBarWidth.
        HashMap<String, Integer> ratingCounts = ratingSummary.detailRating;
        final int rawTotal = ProductShareHelper.getInstance().getMaxIntValue(ratingCounts);
        // This is the same map object as ratingSummary.detailRating, and animateStarBars removes
        // every entry while iterating, so the map is empty once the bars have been animated.
        final HashMap<String, Integer> finalRatingCounts = ratingCounts;
        // The bars can only be sized once the default bar has been laid out
        fiveStarRatingBarDefault.post(
                () -> animateStarBars(fiveStarRatingBarDefault, fourStarRatingBarDefault,
                        threeStarRatingBarDefault, twoStarRatingBarDefault, oneStarRatingBarDefault,
                        finalRatingCounts, oneStarCount, oneStarRatingBar, rawTotal,
                        twoStarCount, twoStarRatingBar,
                        threeStarCount, threeStarRatingBar,
                        fourStarCount, fourStarRatingBar,
                        fiveStarCount, fiveStarRatingBar)
        );

        // The small star bar shows the same average as the circle, and the two count labels are
        // written next to each other, hence the trailing "&".
        productRatings.setRating(ratingSummary.averageRating);
        ratingCountsText.setText(ratingSummary.totalRatings + " Ratings &");
        reviewCountsText.setText(ratingSummary.totalReviews + " Reviews");
    }

    /**
     * Scales the bar width by count / total in float arithmetic, and the * 100 / 100 cancels out;
     * for example, a count of 30, a total of 60 and a width of 400 give 0.5 * 400 = 200. With a
     * total of 0, a non-zero count yields Infinity, which the int cast turns into
     * Integer.MAX_VALUE, and a zero count yields NaN, which becomes 0.
     */
    private int computeBarWidth(int total, Object count, float barWidth) {
        return (int) (((NumberUtils.parseFloatOrZero(count.toString()) / total) * 100 / 100) * barWidth);
    }

    /**
     * The parameter named barWidth receives rawTotal from populateRatingSummary and is used only
     * as the divisor, while the real pixel width is read from the five-star default bar.
     */
    private void animateStarBars(Ratingbar fiveStarRatingBarDefault,
                                 Ratingbar fourStarRatingBarDefault,
                                 Ratingbar threeStarRatingBarDefault,
                                 Ratingbar twoStarRatingBarDefault,
                                 Ratingbar oneStarRatingBarDefault,
                                 HashMap<String, Integer> ratingCounts,
                                 TextView oneStarCount,
                                 Ratingbar oneStarRatingBar,
                                 int barWidth,
                                 TextView twoStarCount,
                                 Ratingbar twoStarRatingBar,
                                 TextView threeStarCount,
                                 Ratingbar threeStarRatingBar,
                                 TextView fourStarCount,
                                 Ratingbar fourStarRatingBar,
                                 TextView fiveStarCount,
                                 Ratingbar fiveStarRatingBar) {
        try {
            Animation fiveAnimation;
            Animation fourAnimation;
            Animation threeAnimation;
            Animation twoAnimation;
            Animation oneAnimation;

            // The five-star default bar's laid-out width is used for all five bars, so the layout
            // must give the five bars equal widths.
            float rawWidth = fiveStarRatingBarDefault.getWidth();
            // Each default bar is filled to its full width, giving a full-length background for
            // the animated coloured bar drawn over it.
            fiveStarRatingBarDefault.setProgress(rawWidth);
            fiveStarRatingBarDefault.requestLayout();

            fourStarRatingBarDefault.setProgress(rawWidth);
            fourStarRatingBarDefault.requestLayout();

            threeStarRatingBarDefault.setProgress(rawWidth);
            threeStarRatingBarDefault.requestLayout();

            twoStarRatingBarDefault.setProgress(rawWidth);
            twoStarRatingBarDefault.requestLayout();
            oneStarRatingBarDefault.setProgress(rawWidth);
            oneStarRatingBarDefault.requestLayout();

            // The raw Iterator and Map.Entry types mean keys and values are handled as Object,
            // hence the toString calls and the string concatenation.
            Iterator it = ratingCounts.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();

                // Only keys "1" to "5" set a label and start an animation; any other key is
                // skipped but still removed, and a star level missing from the map keeps its
                // previous label and bar.
                if (pair.getKey().toString().equalsIgnoreCase("1")) {
                    oneStarCount.setText(pair.getValue() + "");
                    oneAnimation = new RatingBarAnimation(oneStarRatingBar, computeBarWidth(barWidth, pair.getValue(),
                                                                                            rawWidth));
                    // Each bar animates for 1500 ms, the same duration as the average circle, so
                    // all the summary animations finish together.
                    oneAnimation.setDuration(1500);
                    oneStarRatingBar.startAnimation(oneAnimation);
                } else if (pair.getKey().toString().equalsIgnoreCase("2")) {
                    twoStarCount.setText(pair.getValue() + "");
                    twoAnimation = new RatingBarAnimation(twoStarRatingBar, computeBarWidth(barWidth, pair.getValue(),
                                                                                            rawWidth));
                    twoAnimation.setDuration(1500);
                    twoStarRatingBar.startAnimation(twoAnimation);
                } else if (pair.getKey().toString().equalsIgnoreCase("3")) {
                    threeStarCount.setText(pair.getValue() + "");
                    threeAnimation = new RatingBarAnimation(threeStarRatingBar,
                                                            computeBarWidth(barWidth, pair.getValue(), rawWidth));
                    threeAnimation.setDuration(1500);
                    threeStarRatingBar.startAnimation(threeAnimation);
                } else if (pair.getKey().toString().equalsIgnoreCase("4")) {
                    fourStarCount.setText(pair.getValue() + "");
                    fourAnimation = new RatingBarAnimation(fourStarRatingBar, computeBarWidth(barWidth, pair.getValue(),
                                                                                              rawWidth));
                    fourAnimation.setDuration(1500);
                    fourStarRatingBar.startAnimation(fourAnimation);
                } else if (pair.getKey().toString().equalsIgnoreCase("5")) {
                    fiveStarCount.setText(pair.getValue() + "");
                    fiveAnimation = new RatingBarAnimation(fiveStarRatingBar, computeBarWidth(barWidth, pair.getValue(),
                                                                                              rawWidth));
                    fiveAnimation.setDuration(1500);
                    fiveStarRatingBar.startAnimation(fiveAnimation);
                }
                // Removing through the iterator, rather than through the map, keeps the loop going
                // while the entries are removed.
                it.remove();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Offers three list views, and the listener sends the chosen position to onFilterSelected.
     */
    private void showSortDialog() {
        BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.sheet(0, "All Reviews");
        builder.sheet(1, "Useful Reviews");
        builder.sheet(2, "Rated Reviews");
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onFilterSelected(dialog, which);
            }
        });
        builder.show();
    }

    /**
     * Does nothing until a response has been stored in ratingSummary, and ignores any position
     * other than 0 to 2.
     */
    private void onFilterSelected(DialogInterface dialog, int which) {
        if (AppUtils2.isNotEmpty(ratingSummary)) {
            switch (which) {
                case 0:
                    // "All Reviews" also drops any star filter, because sortFilterIndex goes back
                    // to 0 before page 1 is requested again.
                    sortFilterIndex = 0;
                    pageNumber = 2;
                    canLoadMore = true;

                    // The empty view reflects allReviews of the last stored response, which is not
                    // necessarily page 1.
                    if (!AppUtils2.isNotEmpty(ratingSummary.allReviews)) {
                        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.empty_view).setVisibility(View.GONE);
                    }

                    // The adapter is emptied first so that the page 1 response, which appends,
                    // starts a fresh list.
                    reviewAdapter.replaceReviews(ratingSummary, new ArrayList<BeanConverter.OfferItem>(), true, true);
                    reviewAdapter.notifyDataSetChanged();
                    loadReviews(1, sortFilterIndex);
                    break;

                case 1:
                    // Useful reviews come from the stored response without a network call, and
                    // canLoadMore false stops the scroll handler from appending pages under them.
                    sortFilterIndex = 0;
                    pageNumber = 2;
                    canLoadMore = false;

                    if (!AppUtils2.isNotEmpty(ratingSummary.usefulReviews)) {
                        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.empty_view).setVisibility(View.GONE);
                    }

                    reviewAdapter.replaceReviews(ratingSummary, ratingSummary.usefulReviews, true, true);
                    reviewAdapter.notifyDataSetChanged();
                    break;

                case 2:
                    // Rated reviews follow the same path as useful reviews, using
                    // ratingSummary.ratedReviews instead.
                    sortFilterIndex = 0;
                    pageNumber = 2;
                    canLoadMore = false;

                    if (!AppUtils2.isNotEmpty(ratingSummary.ratedReviews)) {
                        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.empty_view).setVisibility(View.GONE);
                    }

                    reviewAdapter.replaceReviews(ratingSummary, ratingSummary.ratedReviews, true, true);
                    reviewAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Offers the five star levels from 5 down to 1, and the listener sends the chosen position to
     * onSortSelected.
     */
    private void showRatingFilterDialog() {
        BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.sheet(0, "5 Rating");
        builder.sheet(1, "4 Rating");
        builder.sheet(2, "3 Rating");
        builder.sheet(3, "2 Rating");
        builder.sheet(4, "1 Rating");
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSortSelected(dialog, which);
            }
        });
        builder.show();
    }

    private void onSortSelected(DialogInterface dialog, int which) {
        // Maps the selected dialog position to the star rating to filter by
        switch (which) {
            case 0:
                sortFilterIndex = 5;
                break;

            case 1:
                sortFilterIndex = 4;
                break;

            case 2:
                sortFilterIndex = 3;
                break;

            case 3:
                sortFilterIndex = 2;
                break;

            case 4:
                sortFilterIndex = 1;
                break;

            // Any position outside 0 to 4 clears the star filter.
            default:
                sortFilterIndex = 0;
                break;
        }

        // Paging restarts so that the first scroll after the page 1 response asks for page 2 with
        // the new filter.
        pageNumber = 2;
        canLoadMore = true;
        // The list is emptied here, and it is redrawn when onReviewsLoaded calls
        // notifyDataSetChanged for the page 1 response.
        reviewAdapter.replaceReviews(ratingSummary, new ArrayList<BeanConverter.OfferItem>(), true, true);
        loadReviews(1, sortFilterIndex);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any view other than the two headers are ignored.
        switch (v.getId()) {
            case R.id.ll_sort:
                showSortDialog();
                break;

            case R.id.ll_filter:
                showRatingFilterDialog();
                break;
        }
    }
}
