/*
 * Lists products waiting for a review, each with an image, a name, a rating bar and a remove
 * button. Tapping a row or changing its rating opens RateProductActivity with the order id, the
 * product id and a star rating. The remove button posts the order and product ids through
 * TokenRequester and drops the row locally without waiting for the reply. Once no rows remain, the
 * title and list views held by the footer SectionViewHolder are hidden.
 */
package com.veldania.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.myaccount.RateProductActivity;
import com.veldania.bean.home.HomeRatingNReviewBean;
import com.veldania.network.RequestManager;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.List;

import org.json.JSONObject;

public class ReviewRatingAdapter extends RecyclerView.Adapter<ReviewRatingAdapter.ReviewViewHolder> {

    private Activity activity;
    private List<HomeRatingNReviewBean> reviewList;
    private HomeAdapter.SectionViewHolder footerViews;

    ReviewRatingAdapter(Activity activity, List<HomeRatingNReviewBean> ratingNReviewBeen, HomeAdapter.SectionViewHolder footerViews) {
        this.activity = activity;
        reviewList = ratingNReviewBeen;
        this.footerViews = footerViews;
    }

    /**
     * sendRemoveRequest must run before the removal because it reads the ids from reviewList at
     * this position. notifyDataSetChanged rebinds every row, which rebuilds the listeners with the
     * shifted positions. When the list is already empty, the section views are only hidden.
     */
    private void removeReview(int position, View view) {
        try {
            if (!reviewList.isEmpty()) {
                sendRemoveRequest(position);
                reviewList.remove(position);
                if (reviewList.isEmpty()) {
                    footerViews.reviewTitleView.setVisibility(View.GONE);
                    footerViews.reviewListView.setVisibility(View.GONE);
                }
                notifyDataSetChanged();
            } else {
                footerViews.reviewTitleView.setVisibility(View.GONE);
                footerViews.reviewListView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void onRateClicked(int position, float rating, View view) {
        openRateScreen(position, rating);
    }

    /**
     * fromUser is not checked, so any rating change after the listener is attached opens the rate
     * screen with the new value.
     */
    private void onRatingChanged(int position, RatingBar ratingBar, float value, boolean fromUser) {
        openRateScreen(position, value);
    }

    @Override
    public int getItemCount() {
        return reviewList.size();
    }

    @Override
    public ReviewRatingAdapter.ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.layout_home_review_n_rating, parent, false);
        return new ReviewViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(final ReviewViewHolder holder, final int position) {
        final HomeRatingNReviewBean item = reviewList.get(position);

        if (AppUtils2.isNotEmpty(item.getProductName())) {
            holder.productName.setText(item.getProductName());
        }
        if (AppUtils2.isNotEmpty(item.imageUrl)) {
            RequestManager.loadImageWithPlaceholder(activity, item.imageUrl, holder.productImage, R.drawable.loading_icon, R.drawable.loading_icon);
        }
        // The old listener is cleared before the rating is reset to 0, so resetting a recycled row
        // does not open the rate screen for the previous item.
        holder.ratingBar.setOnRatingBarChangeListener(null);
        holder.ratingBar.setRating(0);

        // The rating is read right after the reset, so tapping the row opens the rate screen with
        // 0 stars.
        holder.rootView.setOnClickListener(createRateListener(position, holder.ratingBar.getRating()));
        holder.crossButton.setOnClickListener(createRemoveListener(position));
        holder.ratingBar.setOnRatingBarChangeListener(createRatingChangeListener(position));
    }

    private View.OnClickListener createRemoveListener(final int position) {
        return v -> removeReview(position, v);
    }

    private View.OnClickListener createRateListener(final int position, final float rating) {
        return v -> onRateClicked(position, rating, v);
    }

    private RatingBar.OnRatingBarChangeListener createRatingChangeListener(final int position) {
        return (ratingBar, value, fromUser) -> onRatingChanged(position, ratingBar, value, fromUser);
    }


    private String parseResponse(String response) {
        return "";
    }

    /**
     * The JSON body holds platform, user_id read from PrefsHelper with "" as the default,
     * order_id, product_id and key, and is posted to ServiceUrls.ignoreFeedbacksUrl. Exceptions,
     * including those from JSONObject.put, are caught and logged.
     */
    private void sendRemoveRequest(final int position) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("platform", "A");
            jsonObject.put("user_id", PrefsHelper.getString(activity, "user_id", ""));
            jsonObject.put("order_id", reviewList.get(position).getOrderId());
            jsonObject.put("product_id", reviewList.get(position).getProductId());
            jsonObject.put("key", "YOUR_API_KEY");
            RatingSubmitCallback callback = new RatingSubmitCallback();
            TokenRequester httpRequester = new TokenRequester(activity, callback);
            httpRequester.setMethod(Request.Method.POST);
            httpRequester.setRequestBody(jsonObject.toString());
            httpRequester.fetch(ServiceUrls.ignoreFeedbacksUrl);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The ids and rating (keys orderId, product_id, star_rating) go into a Bundle stored under the
     * "data" extra, not directly on the intent.
     */
    private void openRateScreen(int position, float rating) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("orderId", reviewList.get(position).getOrderId());
            bundle.putString("product_id", reviewList.get(position).getProductId());
            bundle.putFloat("star_rating", rating);
            Intent intent = new Intent(activity, RateProductActivity.class);
            intent.putExtra("data", bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    static class ReviewViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView productName;
        View rootView;
        RatingBar ratingBar;
        ImageButton crossButton;

        ReviewViewHolder(View view) {
            super(view);
            productImage = view.findViewById(R.id.iv_product_image);
            productName = view.findViewById(R.id.tv_product_name);
            rootView = view.findViewById(R.id.rl_main);
            crossButton = view.findViewById(R.id.ibtn_cross);
            ratingBar = view.findViewById(R.id.product_rating);
        }
    }

    /**
     * Neither onResponse nor onError touches the adapter, so the server's reply does not affect
     * the row that was already removed. parseResponse returns null for a null response and
     * otherwise returns the outer parseResponse result, which is the empty string.
     */
    private class RatingSubmitCallback implements TokenRequester.Listener<String> {

        @Override
        public void onResponse(String response) {

        }

        @Override
        public String parseResponse(String response) {
            if (response != null) {
                return ReviewRatingAdapter.this.parseResponse(response);
            }
            return null;
        }

        @Override
        public void onError(VolleyError error) {

        }
    }
}
