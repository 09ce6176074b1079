package com.veldania.fragments;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.adapter.RatingAndReviewAdapter;
import com.veldania.adapter.SponsoredProductAdapter;
import com.veldania.adapter.UnBoxingVideosAdapter;
import com.veldania.bean.PDP.EMIBean;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.PDP.PDPFriendsLikerListBean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.SponseredProductsBean;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.listener.PDPGetLikDiscountListner;
import com.veldania.listener.PDPLikerListListner;
import com.veldania.listener.VolleyListener;
import com.veldania.utils.CircleAngleAnimation;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LinearAnimation;
import com.veldania.utils.Logger;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;
import com.veldania.view.RatingCircle;
import com.veldania.view.Ratingbar;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Product detail screen. It holds the friends-likes discount block, the EMI line, the rating and
 * review summary, customer videos and sponsored products. Each block is filled by its own network
 * callback.
 */
public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

    private String productId;
    private TextView tvGetFriendsLikesTitle;
    private TextView tvGetFriendsLikesMessage;
    private Button btnLikeNow;
    private TextView tvPDPEmiOption;
    private LinearLayout viewRlReviewAndRating;
    private TextView tvReadAllReviews;
    private RatingAndReviewBean ratingAndReviewBean;
    private View viewRlReviewBlock, viewRlWriteAReview;
    //Rating and Review
    private RatingCircle ratingCircle;
    private TextView tvCircleRating;
    private TextView tvProductReviewCount;
    private TextView tvProductRatingCount;
    private TextView tvRating;
    private TextView tvRatingCountNew;
    private TextView tvRatingNew;
    private TextView tvRatingCounts;
    private TextView tvReviewCounts;
    private View viewLLLikedNow;
    private RatingAndReviewAdapter ratingAndReviewAdapter;
    private RatingBar ratingBarNew, rbProductRating, productRating;
    private View ratingDivider;
    private CustomProgressDialog mProgress;
    private EMIBean emiBean;
    private ProductInfoBean productInfoBean;
    private FriendsLikesInviteCartInfo friendsLikesInviteCartInfo;
    private Activity activity;
    private CounterClass counterClassMakeUserInviter;
    private LinearLayout ll_unBoxingVideos;
    private TextView unBoxingVideosHeader;
    private RecyclerView unBoxingVideosThumbnail;

    //We need to make sure that we track sponsored products only once.
    private boolean isSponsordProductTracked = false;

    //Sponsored Ads
    private RecyclerView rvCbnxAds;
    private View viewllCbnxAds;
    private ScrollView nestedScrollView;

    /**
     * Claims the like discount for the current user. On success, the like button is swapped for
     * the thank-you message and the stored liker details are reset.
     */
    private void getUserLikedResponse() {

        final String LoggedInUserID = SharedPrefUtils.getString(activity, "user_id", "");
        final String inviter_user_id = SharedPrefUtils.getString(activity, "liker_user_id", "");

        mProgress = CustomProgressDialog.show(activity);

        // When the inviter is the logged-in user, the request is skipped and block state 2 is
        // shown directly.
        if (LoggedInUserID.equalsIgnoreCase(inviter_user_id)) {
            showGetFriendsLikedBlock(2);
        } else {


            ProductDetailUtils.getInstance(activity).getlikeDiscount(new PDPGetLikDiscountListner() {
                @Override
                public void onResponse(Map<String, String> mapResponse) {

                    CustomProgressDialog.dismiss(mProgress);

                    // A null or empty response only closes the dialog and leaves the block
                    // unchanged.
                    if (mapResponse == null || mapResponse.isEmpty()) {

                        return;
                    }

                    if (Utils.objectValidator(mapResponse.get("failed")))
                        try {
                            Toast.makeText(activity, mapResponse.get("failed"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Logger.log(e);
                        }

                    btnLikeNow.setVisibility(View.GONE);
                    viewLLLikedNow.setVisibility(View.VISIBLE);
                    tvGetFriendsLikesTitle.setText("Thanks! Your Friend got " + activity.getResources().getString(R.string.rupee_symbol) + friendsLikesInviteCartInfo.discountPerLike + " Discount");
                    tvGetFriendsLikesMessage.setText("You too can earn amazing like discount");
                    CommonUtils.resetLikerDetails(activity);

                    counterClassMakeUserInviter = new CounterClass(3, 7000L, 1000L);
                    counterClassMakeUserInviter.start();

                }

                @Override
                public void onError(VolleyError error) {
                    CustomProgressDialog.dismiss(mProgress);
                }
            });
        }

    }


    /**
     * Loads the friends who liked this product and shows them in a bottom sheet.
     */
    private void getLikerList() {

        ProductDetailUtils.getInstance(activity).getFriendsLikerList(activity, productId, new PDPLikerListListner() {
            @Override
            public void response(ArrayList<PDPFriendsLikerListBean> pdpFriendsLikerListBeans) {
                CustomProgressDialog.dismiss(mProgress);
                // Nothing is shown when the list is null or empty.
                if (pdpFriendsLikerListBeans == null || pdpFriendsLikerListBeans.isEmpty()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list", pdpFriendsLikerListBeans);
                PDPGetLikesBottomSheetFragment pdpGetLikesBottomSheetFragment = new PDPGetLikesBottomSheetFragment();
                pdpGetLikesBottomSheetFragment.setArguments(bundle);

                // The child fragment manager ties the sheet to this fragment's lifecycle.
                pdpGetLikesBottomSheetFragment.show(getChildFragmentManager(), "add_liker_dialog_fragment");
            }

            @Override
            public void onGetError(VolleyError error) {
                CustomProgressDialog.dismiss(mProgress);
            }
        });


    }

    /**
     * Requests the EMI plans for this product at salePrice and shows the lowest starting amount.
     * Errors are ignored.
     */
    private void loadEmiInfoBlock(final String salePrice) {
        // When offline, a toast is shown and the EMI line keeps whatever visibility it had.
        if (!Utils.checkInternetConnection(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }

        ProductDetailUtils.getInstance(activity).getEmiDetails(productId, salePrice, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {

                emiBean = (EMIBean) response;


                // A missing bean or minimum amount hides the EMI line.
                if (!Utils.objectValidator(emiBean)
                        || !Utils.objectValidator(emiBean.EMIMinAmout)) {
                    tvPDPEmiOption.setVisibility(View.GONE);
                    return;
                }

                try {
                    tvPDPEmiOption.setVisibility(View.VISIBLE);
                    // At most one decimal digit, with locale grouping. For example, "1234.56"
                    // shows as "1,234.6" in an English locale.
                    DecimalFormat format = new DecimalFormat();
                    format.setMaximumFractionDigits(1);
                    String productPrice = format.format(Double.parseDouble(emiBean.EMIMinAmout));
                    tvPDPEmiOption.setText("EMI Start at " + activity.getResources().getString(R.string.rupee_symbol) + productPrice);

                } catch (Exception e) {
                    Logger.log(e);
                    tvPDPEmiOption.setText("EMI Start at " + activity.getResources().getString(R.string.rupee_symbol) + emiBean.EMIMinAmout);
                }

            }

            @Override
            public void onError(VolleyError error) {

            }
        });


    }

    /**
     * This fetches reviews and fills the rating summary, the per-star bars and at most two review
     * rows. Any error hides the section.
     */
    private void loadRatingAndReview(final View parentView) {
        if (!Utils.checkInternetConnection(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        ProductDetailUtils.getInstance(activity).getReviews(productInfoBean.productId, "0", 0, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {

                ratingAndReviewBean = (RatingAndReviewBean) response;
                if (Utils.objectValidator(ratingAndReviewBean) && Utils.objectValidator(productInfoBean)) {
                    // The whole block is hidden only when there are no reviews and no ratings.
                    if (ratingAndReviewBean.totalReviews <= 0 && ratingAndReviewBean.totalRatings <= 0) {
                        viewRlReviewBlock.setVisibility(View.GONE);
                        viewRlReviewAndRating.setVisibility(View.GONE);
                    } else {
                        viewRlReviewAndRating.setVisibility(View.VISIBLE);
                        setUpRatingAndReviewBlock(parentView);
                        viewRlWriteAReview.setVisibility(View.VISIBLE);
                        viewRlReviewBlock.setVisibility(View.VISIBLE);
                    }
                    //Reviews: show at most the first two
                    if (Utils.objectValidator(ratingAndReviewBean.allReviews)) {
                        List ratingAndReviewArrayList = new ArrayList<>();
                        // With more than two reviews, only the first two are listed and "Read all"
                        // appears, provided there is a productId to open.
                        if (ratingAndReviewBean.allReviews.size() >= 2) {
                            ratingAndReviewArrayList.clear();
                            ratingAndReviewArrayList.add(ratingAndReviewBean.allReviews.get(0));
                            ratingAndReviewArrayList.add(ratingAndReviewBean.allReviews.get(1));
                            if (ratingAndReviewBean.allReviews.size() != 2) {
                                if (Utils.objectValidator(productInfoBean.productId))
                                    tvReadAllReviews.setVisibility(View.VISIBLE);
                                else
                                    tvReadAllReviews.setVisibility(View.GONE);
                            } else {
                                tvReadAllReviews.setVisibility(View.GONE);
                            }
                        } else {
                            // With fewer than two reviews, the adapter is given the bean's own
                            // list rather than a copy.
                            ratingAndReviewArrayList = ratingAndReviewBean.allReviews;
                            tvReadAllReviews.setVisibility(View.GONE);
                        }

                        ratingAndReviewAdapter.setList(ratingAndReviewBean, ratingAndReviewArrayList, false);
                        // The adapter is only refreshed while the fragment is attached.
                        if (isAdded())
                            ratingAndReviewAdapter.notifyDataSetChanged();
                    } else {
                        tvReadAllReviews.setVisibility(View.GONE);
                    }
                } else
                    viewRlReviewAndRating.setVisibility(View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                viewRlReviewAndRating.setVisibility(View.GONE);
            }
        });

    }

    /**
     * This fills the rating texts, the circle, the per-star bars and the unboxing-videos strip
     * from ratingAndReviewBean. The caller only calls it when there is at least one rating or
     * review.
     */
    private void setUpRatingAndReviewBlock(View view) {

        StringBuilder ratingCountText = new StringBuilder();
        boolean hasRatingCount = false;


        if (Utils.objectValidator(ratingAndReviewBean.averageRating)) {
            // A rating of "0" leaves the rating text and bars in their current state.
            if (!Utils.getRating(ratingAndReviewBean.averageRating).equalsIgnoreCase("0")) {
                tvRating.setText(Utils.getRating(ratingAndReviewBean.averageRating));
                tvRating.setVisibility(View.VISIBLE);
                tvRatingNew.setText(Utils.getRating(ratingAndReviewBean.averageRating));
                tvRatingNew.setVisibility(View.VISIBLE);
                try {
                    // The bars take their value from productInfoBean.averageRating, while the text
                    // above uses the review bean's averageRating.
                    productRating.setRating(Utils.parseFloat(productInfoBean.averageRating));
                    productRating.setVisibility(View.VISIBLE);
                    ratingBarNew.setRating(Utils.parseFloat(productInfoBean.averageRating));
                    ratingBarNew.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    productRating.setRating(0);
                    ratingBarNew.setRating(0);
                    Logger.log(e);
                }

            }
        }

        if (ratingAndReviewBean.totalRatings > 0) {
            hasRatingCount = true;
            // For example, 12 ratings and 5 reviews produce "12 ratings | 5 reviews" in
            // tvRatingCountNew.
            tvProductRatingCount.setText(" ("+ratingAndReviewBean.totalRatings+")");
            tvProductRatingCount.setVisibility(View.VISIBLE);
            ratingCountText.append(ratingAndReviewBean.totalRatings+" ratings");
        } else {
            tvProductRatingCount.setVisibility(View.GONE);
        }
        if (ratingAndReviewBean.totalReviews > 0) {
            tvProductReviewCount.setText(ratingAndReviewBean.totalReviews + " Reviews");
            tvProductReviewCount.setVisibility(View.VISIBLE);
            // The divider separates the rating count from the review count, so it shows only when
            // both are present.
            if(hasRatingCount)
                ratingDivider.setVisibility(View.VISIBLE);
            else
                ratingDivider.setVisibility(View.GONE);

            ratingCountText.append(" | "+ratingAndReviewBean.totalReviews + " reviews");
        } else {
            tvProductReviewCount.setVisibility(View.GONE);
        }

        // With no ratings and no reviews the text is empty, and tvRatingCountNew keeps its
        // previous state.
        if (Utils.objectValidator(ratingCountText.toString())) {
            tvRatingCountNew.setText(ratingCountText.toString());
            tvRatingCountNew.setVisibility(View.VISIBLE);
        }



        final Ratingbar rbFivestarDefault = (Ratingbar) view.findViewById(R.id.rb_fivestar_default);
        final Ratingbar rbFourstarDefault = (Ratingbar) view.findViewById(R.id.rb_fourstar_default);
        final Ratingbar rbThreestarDefault = (Ratingbar) view.findViewById(R.id.rb_threestar_default);
        final Ratingbar rbTwostarDefault = (Ratingbar) view.findViewById(R.id.rb_twostar_default);
        final Ratingbar rbOnestarDefault = (Ratingbar) view.findViewById(R.id.rb_onestar_default);
        final Ratingbar rbFivestar = (Ratingbar) view.findViewById(R.id.rb_fivestar);
        final Ratingbar rbFourstar = (Ratingbar) view.findViewById(R.id.rb_fourstar);
        final Ratingbar rbThreestar = (Ratingbar) view.findViewById(R.id.rb_threestar);
        final Ratingbar rbTwostar = (Ratingbar) view.findViewById(R.id.rb_twostar);
        final Ratingbar rbOnestar = (Ratingbar) view.findViewById(R.id.rb_onestar);
        final TextView tvFiveStarCount = (TextView) view.findViewById(R.id.tv_fivestarcount);
        final TextView tvFourStarCount = (TextView) view.findViewById(R.id.tv_fourstarcount);
        final TextView tvThreeStarCount = (TextView) view.findViewById(R.id.tv_threestarcount);
        final TextView tvTwoStarCount = (TextView) view.findViewById(R.id.tv_twostarcount);
        final TextView tvOneStarCount = (TextView) view.findViewById(R.id.tv_onestarcount);

        int sweepAnglePercentage = 0;
        if (Utils.objectValidator(ratingAndReviewBean)) {
            // 72 is 360 / 5, so a 5.0 average sweeps the full circle. A 4.5 average gives 324
            // degrees, and the int cast drops any fraction.
            sweepAnglePercentage = (int) (ratingAndReviewBean.averageRating * 72);
        }
        // This uses the same 1500 ms as the per-star bars, so the circle and the bars finish
        // together.
        final CircleAngleAnimation animation = new CircleAngleAnimation(ratingCircle, sweepAnglePercentage);
        animation.setDuration(1500);
        ratingCircle.startAnimation(animation);

        if (Utils.objectValidator(ratingAndReviewBean)) {
            tvCircleRating.setText("" + Utils.getRating(ratingAndReviewBean.averageRating));
        }

        final HashMap detailRating = ratingAndReviewBean.detailRating;
        // This must be computed from the map before the runnable runs, because the runnable
        // empties the map.
        final int maxRatingCount = returnMaxRatingCount(ratingAndReviewBean.detailRating);
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // The default bars are filled to the full width as background tracks. The
                    // coloured bars then animate over them in proportion to the largest count.
                    float mWidth = (float) rbFivestarDefault.getWidth();
                    rbFivestarDefault.setProgress(mWidth);
                    rbFivestarDefault.requestLayout();
                    rbFourstarDefault.setProgress(mWidth);
                    rbFourstarDefault.requestLayout();
                    rbThreestarDefault.setProgress(mWidth);
                    rbThreestarDefault.requestLayout();
                    rbTwostarDefault.setProgress(mWidth);
                    rbTwostarDefault.requestLayout();
                    rbOnestarDefault.setProgress(mWidth);
                    rbOnestarDefault.requestLayout();
                    Iterator iterator = detailRating.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();

                        // Keys are compared as strings "1" to "5". Any other key is skipped but
                        // still removed below.
                        if (entry.getKey().toString().equalsIgnoreCase((1 + ""))) {
                            tvOneStarCount.setText("" + entry.getValue());
                            LinearAnimation linearAnimation = new LinearAnimation(rbOnestar, returnBarProgress(maxRatingCount, entry.getValue(), mWidth));
                            linearAnimation.setDuration(1500);
                            rbOnestar.startAnimation(linearAnimation);
                        } else if (entry.getKey().toString().equalsIgnoreCase((2 + ""))) {
                            tvTwoStarCount.setText("" + entry.getValue());
                            LinearAnimation linearAnimation = new LinearAnimation(rbTwostar, returnBarProgress(maxRatingCount, entry.getValue(), mWidth));
                            linearAnimation.setDuration(1500);
                            rbTwostar.startAnimation(linearAnimation);
                        } else if (entry.getKey().toString().equalsIgnoreCase((3 + ""))) {
                            tvThreeStarCount.setText("" + entry.getValue());
                            LinearAnimation linearAnimation = new LinearAnimation(rbThreestar, returnBarProgress(maxRatingCount, entry.getValue(), mWidth));
                            linearAnimation.setDuration(1500);
                            rbThreestar.startAnimation(linearAnimation);
                        } else if (entry.getKey().toString().equalsIgnoreCase((4 + ""))) {
                            tvFourStarCount.setText("" + entry.getValue());
                            LinearAnimation linearAnimation = new LinearAnimation(rbFourstar, returnBarProgress(maxRatingCount, entry.getValue(), mWidth));
                            linearAnimation.setDuration(1500);
                            rbFourstar.startAnimation(linearAnimation);
                        } else if (entry.getKey().toString().equalsIgnoreCase((5 + ""))) {
                            tvFiveStarCount.setText("" + entry.getValue());
                            LinearAnimation linearAnimation = new LinearAnimation(rbFivestar, returnBarProgress(maxRatingCount, entry.getValue(), mWidth));
                            linearAnimation.setDuration(1500);
                            rbFivestar.startAnimation(linearAnimation);
                        }
                        // Each entry is removed once drawn, which empties the bean's own
                        // detailRating map. A second run over the same bean finds no entries, and
                        // the count labels and bars keep their earlier values. maxRatingCount is
                        // taken at 356, before this runnable is posted, so the removal does not
                        // affect it.
                        iterator.remove();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Posting queues the runnable until after the pending layout pass, so getWidth() returns
        // the measured bar width rather than 0.
        rbFivestarDefault.post(runnable);
        rbProductRating.setRating(ratingAndReviewBean.averageRating);
        tvRatingCounts.setText(ratingAndReviewBean.totalRatings + " Ratings");
        tvReviewCounts.setText(ratingAndReviewBean.totalReviews + " Reviews");


        if (productInfoBean.unBoxingVideosBeanArrayList.size() > 0) {
            ll_unBoxingVideos.setVisibility(View.VISIBLE);
            unBoxingVideosHeader.setText("Customer images and videos");

            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            UnBoxingVideosAdapter unBoxingVideosAdapter = new UnBoxingVideosAdapter(getActivity(), productInfoBean.unBoxingVideosBeanArrayList);
            unBoxingVideosThumbnail.setLayoutManager(layoutManager);
            unBoxingVideosThumbnail.setAdapter(unBoxingVideosAdapter);

        } else {
            ll_unBoxingVideos.setVisibility(View.GONE);
        }


    }

    private int returnBarProgress(final int maxRatingCount, final Object ratingCount, final float mWidth) {
        // This reduces to count / max * width. For example, a max of 200, a count of 50 and a
        // width of 400 give 25% and a progress of 100. When the max is 0, 0f / 0 is NaN and the
        // int cast yields 0, so the bar stays empty.
        float amountReduced = ((float) Utils.parseFloat(ratingCount.toString()) / maxRatingCount) * 100;
        return (int) (amountReduced / 100 * mWidth);
    }


    /**
     * Returns the largest per-star count, or 0 for an empty map. It is the denominator for every
     * bar's length.
     */
    private int returnMaxRatingCount(HashMap<String, Integer> detailRating) {
        int max = 0;
        for (Map.Entry entry : detailRating.entrySet()) {
            if (max < Utils.parseInt(entry.getValue().toString()))
                max = Utils.parseInt(entry.getValue().toString());
        }
        return max;
    }

    /**
     * Requests sponsored products only when both the leaf category and productId are present.
     */
    private void setUpSponsoredBlock() {
        // Without an activity, neither the request nor the adapter can be built.
        if (activity == null) {
            return;
        }
        try {
            if (Utils.objectValidator(productInfoBean.leafCategoryId) &&
                    Utils.objectValidator(productId)
             ) {
                ProductDetailUtils.getInstance(activity).getSponsoredProductData(productInfoBean.showInHouseAdzone,
                        activity, productInfoBean.leafCategoryId, productId, new NetworkRequestListener<ArrayList<SponseredProductsBean>>() {
                    @Override
                    public void onResponse(ArrayList<SponseredProductsBean> sponseredProductsBeen, int errorCode) {
                        // A nonzero errorCode or an invalid list leaves the sponsored block in its
                        // current state.
                        if (!Utils.objectValidator(sponseredProductsBeen) || errorCode != 0)
                            return;
                        displaySponsoredBlock(sponseredProductsBeen, rvCbnxAds, viewllCbnxAds);
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Binds the sponsored list and makes its container visible. Unless it is an in-house ad zone,
     * it also arranges one-time impression tracking.
     */
    private void displaySponsoredBlock(final ArrayList<SponseredProductsBean> sponseredProductsBeen, final RecyclerView rvSponsordProducts, View viewRlCbnxAds) {
        if (!Utils.objectValidator(sponseredProductsBeen)) {
            return;
        }
        SponsoredProductAdapter mRecyclerviewSponsoredProductAdapter = new SponsoredProductAdapter(activity, sponseredProductsBeen, productInfoBean.showInHouseAdzone);


        CommonUtils.setRecyclerViewLayoutManager(activity, rvSponsordProducts, 1);
        rvSponsordProducts.setAdapter(mRecyclerviewSponsoredProductAdapter);

        viewRlCbnxAds.setVisibility(View.VISIBLE);

        // In-house ad zones are shown but get no impression tracking.
        if (productInfoBean.showInHouseAdzone) {
            return;
        }


        // Impressions are sent on the first scroll that brings the list into view, not when the
        // list is displayed.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                try {
                    Rect visibleRect = new Rect();
                    nestedScrollView.getHitRect(visibleRect);
                    // This is true as soon as any part of the sponsored list is within the visible
                    // area.
                    if (rvSponsordProducts.getLocalVisibleRect(visibleRect)) {
                        if (!isSponsordProductTracked) {
                            // The flag is set before the loop, so a tracker that throws is not
                            // retried on later scrolls. The listener is never removed and keeps
                            // firing, but this guard stops any repeat tracking.
                            isSponsordProductTracked = true;
                            for (int i = 0; i < sponseredProductsBeen.size(); i++) {
                                try {
                                    // Each impression is tracked in its own try block, so one
                                    // failing tracker does not stop the rest.
                                    Utils.trackSponsorProduct(sponseredProductsBeen.get(i).impTracker, activity, true);
                                } catch (Exception e) {
                                    Logger.log(e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        });
    }







}
