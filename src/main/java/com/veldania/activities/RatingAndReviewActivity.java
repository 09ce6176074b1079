/*
 * Shows a product's reviews in a paged vertical list, with bottom sheets for sorting and
 * star-rating filters. onCreate reads the product id from the intent, requests page 1 and, as the
 * user scrolls down, loadMoreReviews fetches further pages through ProductDetailUtils. The fields
 * mPageIndex, rating, mTotalItemsCount and loading are shared by the scroll listener, both sheets
 * and the response callback, and together they decide whether another page may be requested. The
 * sort and filter sheets reset mPageIndex to 2 because page 1 is always fetched directly rather
 * than by scrolling.
 */
package com.veldania.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.cocosw.bottomsheet.BottomSheet;
import com.veldania.R;
import com.veldania.adapter.RatingAndReviewAdapter;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.listener.VolleyListener;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;

public class RatingAndReviewActivity extends VeldaniaBaseActivity {

    private RatingAndReviewAdapter ratingAndReviewAdapter;

    /**
     * Next page the scroll listener will request. It starts at 2 because onCreate, the sort sheet
     * and the filter sheet always request page 1 themselves.
     */
    private int mPageIndex = 2;
    int firstVisibleItem, visibleItemCount, totalItemsCount, firstVisiblesItems;
    /**
     * Star filter sent with every request: 1 to 5 from the filter sheet, or 0 for no filter.
     */
    private int rating = 0;
    private RatingAndReviewBean ratingAndReviewBean;

    private boolean isLoading = false;

    /**
     * Used only for the scroll threshold: a new page is requested when the last visible row is
     * within mPageSize / 2 = 5 rows of the end.
     */
    private int mPageSize = 10;
    /**
     * Total review count from the last response that had reviews. Paging continues only while the
     * adapter holds fewer items than this, so setting it to 0 stops paging.
     */
    private int mTotalItemsCount = 0;

    private LoadingDialog mProgress;

    private String productId = null;
    private String productName = null;
    private String imageUrls = null;

    /**
     * Stops a second scroll-triggered request while one is pending. It is cleared when the
     * request is not sent, completes or fails.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(RatingAndReviewActivity.this);
        setContentView(R.layout.activity_rating_and_review);

        // Enter animation for this screen; the close button plays the matching exit animation.
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);

        try {
            CommonUtils.setElevationOnView(findViewById(R.id.toolbar), findViewById(R.id.view_layout_seperator_downward), 14);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        findViewById(R.id.img_cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_in_down);

            }
        });

        // With no "product_info" bundle, productId stays null and is still passed to the first
        // request.
        Bundle productInfoBundle = getIntent().getBundleExtra("product_info");
        if (productInfoBundle != null) {
            productId = productInfoBundle.getString("product_id");
            productName = productInfoBundle.getString("product_name");
            imageUrls = productInfoBundle.getString("product_image_url");
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // Page 1, unfiltered; scroll-triggered loading then continues from mPageIndex = 2.
        loadMoreReviews(1, 0);
        ratingAndReviewAdapter = new RatingAndReviewAdapter(RatingAndReviewActivity.this, null, true);
        recyclerView.setAdapter(ratingAndReviewAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can trigger a load.
                if (dy > 0) //check for scroll down
                {
                    firstVisibleItem = llm.findFirstVisibleItemPosition();
                    visibleItemCount = llm.getChildCount();
                    totalItemsCount = llm.getItemCount();
                    // Example: 20 items loaded, 45 in total, first visible 12, 4 visible: 12 + 4 =
                    // 16 >= 20 - 5 = 15, so page mPageIndex is requested unless a request is
                    // already pending.
                    if ((totalItemsCount < mTotalItemsCount) && (firstVisibleItem + visibleItemCount) >= (totalItemsCount - (mPageSize / 2)) && (!loading)) {
                        Log.d("Review", "Page: " + mPageIndex);
                        loading = true;
                        loadMoreReviews(mPageIndex, rating);
                        // loadMoreReviews clears loading at once when offline. In that case the
                        // page index is not advanced, and the same page is retried on the next
                        // qualifying scroll.
                        if (loading) {
                            mPageIndex++;
                        }
                    }
                }
            }
        });

        final String productId = this.productId;
        final String productName = this.productName;
        final String imageUrls = this.imageUrls;
        this.ratingAndReviewAdapter.setOnItemClickListener(new RatingAndReviewAdapter.OnItemClickListener() {
            @Override
            public void applySorting() {
                prepareDataForSorting();
            }

            @Override
            public void applyFilters() {
                prepareDataForFilter();
            }
        });

    }

    private void prepareDataForSorting() {
        BottomSheet.Builder builder = new BottomSheet.Builder(RatingAndReviewActivity.this);
        builder.sheet(0, "All Reviews");
        builder.sheet(1, "Useful Reviews");
        builder.sheet(2, "Rated Reviews");

        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Does nothing when AppUtils2.isNotEmpty rejects ratingAndReviewBean, which is
                // only assigned once a response containing reviews has arrived.
                if (!AppUtils2.isNotEmpty(ratingAndReviewBean)) {
                    return;
                }
                switch (which) {
                    // Clears the filter, empties the list and reloads page 1 from the server, so
                    // paging restarts.
                    case 0:
                        rating = 0;
                        mPageIndex = 2;
                        if (!AppUtils2.isNotEmpty(ratingAndReviewBean.allReviews)) {
                            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.empty_view).setVisibility(View.GONE);
                        }
                        ratingAndReviewAdapter.setList(ratingAndReviewBean, new ArrayList<>(), true, true);
                        ratingAndReviewAdapter.notifyDataSetChanged();
                        loadMoreReviews(1, rating);
                        break;

                    // Shows the usefulReviews list already held in the stored bean without a
                    // request. Setting mTotalItemsCount to 0 stops the scroll listener from
                    // appending unfiltered pages to it.
                    case 1:
                        rating = 0;
                        mPageIndex = 2;
                        if (!AppUtils2.isNotEmpty(ratingAndReviewBean.usefulReviews)) {
                            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.empty_view).setVisibility(View.GONE);
                        }
                        ratingAndReviewAdapter.setList(ratingAndReviewBean, ratingAndReviewBean.usefulReviews, true, true);
                        mTotalItemsCount = 0;
                        ratingAndReviewAdapter.notifyDataSetChanged();
                        break;

                    // Same as case 1, but for the ratedReviews list from the stored bean.
                    case 2:
                        rating = 0;
                        mPageIndex = 2;
                        if (!AppUtils2.isNotEmpty(ratingAndReviewBean.ratedReviews)) {
                            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.empty_view).setVisibility(View.GONE);
                        }
                        ratingAndReviewAdapter.setList(ratingAndReviewBean, ratingAndReviewBean.ratedReviews, true, true);
                        mTotalItemsCount = 0;
                        ratingAndReviewAdapter.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    private void prepareDataForFilter() {
        BottomSheet.Builder builder = new BottomSheet.Builder(RatingAndReviewActivity.this);
        builder.sheet(0, "5 Rating");
        builder.sheet(1, "4 Rating");
        builder.sheet(2, "3 Rating");
        builder.sheet(3, "2 Rating");
        builder.sheet(4, "1 Rating");

        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sheet positions 0 to 4 map to ratings 5 down to 1. Any other position clears the
                // filter.
                switch (which) {
                    case 0:
                        rating = 5;
                        break;
                    case 1:
                        rating = 4;
                        break;
                    case 2:
                        rating = 3;
                        break;
                    case 3:
                        rating = 2;
                        break;
                    case 4:
                        rating = 1;
                        break;
                    default:
                        rating = 0;
                        break;
                }
                // A new filter restarts from page 1. Later scrolls continue from page 2 and keep
                // the same rating.
                mPageIndex = 2;
                loadMoreReviews(1, rating);
            }
        });
        builder.show();
    }

    /**
     * Requests one page of reviews for productId and applies the result to the adapter. index is
     * the page number, sent as a string. Every path ends with loading cleared, whether the device
     * is offline, a response arrives or the request fails.
     */
    private void loadMoreReviews(final int index, final int rating) {
        if (!AppUtils2.isNetworkAvailable(RatingAndReviewActivity.this)) {
            Toast.makeText(this, "Internet Not Connected", Toast.LENGTH_LONG).show();
            loading = false;
            return;
        }
        // The loading dialog depends on mPageIndex being at most 1, not on the index argument.
        if (mPageIndex <= 1) {
            mProgress = LoadingDialog.show(RatingAndReviewActivity.this, "", "");
        }
        ProductDetailUtils.getInstance(RatingAndReviewActivity.this).getReviews(productId, index + "", rating, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                if (response != null) {
                    RatingAndReviewBean mRatingAndReviewBean = (RatingAndReviewBean) response;

                    // A response with no reviews leaves the stored bean as it was; on page 1 it
                    // empties the list and shows the empty view.
                    if (mRatingAndReviewBean.allReviews != null && mRatingAndReviewBean.allReviews.size() > 0) {
                        findViewById(R.id.empty_view).setVisibility(View.GONE);
                        ratingAndReviewBean = mRatingAndReviewBean;
                        mTotalItemsCount = ratingAndReviewBean.totalReviews;
                        // Reads the activity field rating rather than the parameter of the same
                        // name. A filtered first page takes the four-argument setList, the same
                        // form the sort sheet uses to reset the list.
                        if (RatingAndReviewActivity.this.rating > 0 && index == 1) {
                            ratingAndReviewAdapter.setList(ratingAndReviewBean, ratingAndReviewBean.allReviews, true, true);
                        } else {
                            ratingAndReviewAdapter.setList(ratingAndReviewBean, ratingAndReviewBean.allReviews, true);
                        }

                        ratingAndReviewAdapter.notifyDataSetChanged();
                        loading = false;
                    } else if (index == 1) {
                        mTotalItemsCount = 0;
                        ratingAndReviewAdapter.setList(mRatingAndReviewBean, new ArrayList<>(), true, true);
                        ratingAndReviewAdapter.notifyDataSetChanged();
                        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    }
                }
                // Cleared on every response, including a null one, so scrolling can trigger the
                // next request.
                loading = false;
                LoadingDialog.dismiss(mProgress);
            }

            @Override
            public void onError(VolleyError error) {
                loading = false;
                LoadingDialog.dismiss(mProgress);
            }
        });
    }
}
