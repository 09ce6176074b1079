/*
 * Shows a list of product feedback entries, each with five rating bars, the product and its
 * review, and an expandable merchant review section, followed by one trailing progress row. The
 * footer row always exists at index feedbacks.size(); setFooterVisible only switches it between
 * full height and zero height with GONE. onCreateViewHolder stores the parent's context, which
 * onBindViewHolder, loadImage and toggleReviews use afterwards, so binding relies on a holder
 * having been created first. Each entry's verified flag doubles as the stored expand state:
 * binding reads it to decide whether the merchant review shows, and toggleReviews writes it back
 * on each tap.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.myaccount.FeedbackBean;
import com.veldania.network.RequestManager;
import com.veldania.utils.ViewAnimations;

import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; addFeedbacks appends to this same list.
     */
    private List<FeedbackBean> feedbacks;
    private Context context;
    private boolean footerVisible = false;

    public FeedbackAdapter(List<FeedbackBean> feedbacks) {
        this.feedbacks = feedbacks;
    }

    /**
     * Skips null or empty batches and does not notify, so new entries appear only after a later
     * refresh, such as the one setFooterVisible sends.
     */
    public void addFeedbacks(List<FeedbackBean> feedbacks) {
        if (feedbacks != null && feedbacks.size() > 0) this.feedbacks.addAll(feedbacks);
    }

    @Override
    public int getItemCount() {
        // One extra row is always counted for the footer, visible or not; an empty list still has
        // one row.
        return feedbacks.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position one past the last entry is the footer, type 1; e.g. with 3 entries,
        // position 3.
        if (position == feedbacks.size())
            return 1;
        return 0;
    }


    /**
     * Refreshes all rows so the footer's new height and visibility take effect at once.
     */
    public void setFooterVisible(boolean isVisible) {
        footerVisible = isVisible;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            if (footerVisible) {
                // WRAP_CONTENT with VISIBLE shows the footer; the else branch pairs a height of 0
                // with GONE to collapse it.
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                holder.itemView.setVisibility(View.GONE);
            }
            return;
        }
        FeedbackHolder feedbackHolder = (FeedbackHolder) holder;
        // Clears the picture of a recycled row before the new image is requested, so the previous
        // product's image does not linger while loading.
        feedbackHolder.productImage.setImageBitmap(null);
        loadImage(feedbacks.get(position).mainImage, feedbackHolder.productImage);
        // The literal text "null" counts as no value and hides the field.
        if (feedbacks.get(position).productName.equals("null")) {
            feedbackHolder.productName.setVisibility(View.GONE);
        } else {
            feedbackHolder.productName.setVisibility(View.VISIBLE);
            feedbackHolder.productName.setText(feedbacks.get(position).productName);
        }
        // The label set here is overwritten in both branches below according to the verified flag.
        String moreReviews = context.getResources().getString(R.string.full_review);
        feedbackHolder.showDetails.setText(moreReviews);
        // verified holds whether the merchant review is expanded; toggleReviews flips it, so a
        // rebound row reopens as the user left it.
        if (feedbacks.get(position).verified) {
            feedbackHolder.merchantReviewLayout.setVisibility(View.VISIBLE);
            moreReviews = context.getResources().getString(R.string.hide_full_review);
            feedbackHolder.showDetails.setText(moreReviews);
        } else {
            feedbackHolder.merchantReviewLayout.setVisibility(View.GONE);
            moreReviews = context.getResources().getString(R.string.full_review);
            feedbackHolder.showDetails.setText(moreReviews);
        }
        // Ratings go straight to the bars; only the shipping bar has its star count fixed at five,
        // in the holder.
        feedbackHolder.shipping.setRating(feedbacks.get(position).shippingTime);
        feedbackHolder.cost.setRating(feedbacks.get(position).shippingCost);
        feedbackHolder.quality.setRating(feedbacks.get(position).productQuality);
        feedbackHolder.valueForMoney.setRating(feedbacks.get(position).valueForMoney);
        feedbackHolder.productRating.setRating(feedbacks.get(position).productRating);
        if (feedbacks.get(position).review.equals("null")) {
            feedbackHolder.productReview.setVisibility(View.GONE);
        } else {
            feedbackHolder.productReview.setVisibility(View.VISIBLE);
            feedbackHolder.productReview.setText(feedbacks.get(position).review);
        }
        feedbackHolder.merchantReview.setText(feedbacks.get(position).merchantReview);
        // A new listener is built on each bind so it captures this row's holder and current bean.
        feedbackHolder.showDetails.setOnClickListener(reviewToggleListener(feedbackHolder, feedbacks.get(position)));
    }

    private View.OnClickListener reviewToggleListener(FeedbackHolder feedbackHolder, FeedbackBean feedback) {
        return v -> toggleReviews(feedbackHolder, feedback, v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored here because the constructor takes no context; every later use of context in this
        // adapter depends on it.
        context = parent.getContext();
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_layout, parent, false);
            return new FeedbackFooterHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_complete, parent, false);
        return new FeedbackHolder(view);
    }

    private static class FeedbackHolder extends RecyclerView.ViewHolder {
        private ImageView productImage;
        private TextView productName;
        private TextView showDetails;
        private RatingBar shipping, cost, quality, valueForMoney, productRating;
        private TextView productReview, merchantReview;
        private LinearLayout merchantReviewLayout;

        FeedbackHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.iv_product_image);
            shipping = (RatingBar) itemView.findViewById(R.id.rb_shipping);
            shipping.setNumStars(5);
            cost = (RatingBar) itemView.findViewById(R.id.rb_cost);
            quality = (RatingBar) itemView.findViewById(R.id.rb_quality);
            valueForMoney = (RatingBar) itemView.findViewById(R.id.rb_value_for_money);
            productRating = (RatingBar) itemView.findViewById(R.id.rb_productRating);
            productReview = (TextView) itemView.findViewById(R.id.tv_productReview);
            merchantReview = (TextView) itemView.findViewById(R.id.tv_merchantReview);
            productName = (TextView) itemView.findViewById(R.id.tv_product_name);
            showDetails = (TextView) itemView.findViewById(R.id.tv_showDetails);
            merchantReviewLayout = (LinearLayout) itemView.findViewById(R.id.ll_merchantReview);
        }
    }

    /**
     * Passes the URL to RequestManager with the context saved in onCreateViewHolder, without an
     * emptiness check.
     */
    private void loadImage(String imageUrl, ImageView image) {
        RequestManager.loadImage(context, imageUrl, image);
    }

    /**
     * Reads the current state from the section's visibility, not from the bean, then animates,
     * updates the label and stores the new state in feedback.verified for later binds. The
     * collapse path leaves the final visibility to ViewAnimations.collapse.
     */
    private void toggleReviews(FeedbackHolder feedbackHolder, FeedbackBean feedback, View v) {

        if (feedbackHolder.merchantReviewLayout.getVisibility() == View.GONE) {
            ViewAnimations.expand(feedbackHolder.merchantReviewLayout);
            feedbackHolder.merchantReviewLayout.setVisibility(View.VISIBLE);
            feedbackHolder.showDetails.setText(context.getString(R.string.hide_your_reviews));
            feedback.verified = true;
        } else {
            ViewAnimations.collapse(feedbackHolder.merchantReviewLayout);
            feedbackHolder.showDetails.setText(context.getString(R.string.view_your_reviews));
            feedback.verified = false;
        }
    }

    static class FeedbackFooterHolder extends RecyclerView.ViewHolder {
        FeedbackFooterHolder(View itemView) {
            super(itemView);
        }
    }
}
