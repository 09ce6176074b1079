/*
 * Shows a list of completed feedback entries, one row per FeedbackBean, followed by one footer row
 * that acts as a loading indicator. Each row shows the product image, name, five ratings and the
 * buyer's review, plus a merchant review section the user can expand or collapse. That choice is
 * stored on the bean, so recycled rows redraw in the same state. Images come through the shared
 * Volley image loader, and the view's tag is used to drop responses meant for an earlier binding.
 * The context is captured in onCreateViewHolder, so binding and image loading depend on a holder
 * having been created first.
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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.myaccount.FeedbackBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.ViewAnimations;
import com.veldania.utils.LogUtils;

import java.util.List;

/**
 * Class to show full feedback data
 */

public class CompleteFeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list shared with the caller: addFeedBackBeans appends to this same object, and its
     * size also fixes where the footer row sits.
     */
    private List<FeedbackBean> feedbackBeanList;
    private Context context;
    /**
     * View types returned by getItemViewType: the footer uses PROGRESS_VIEW and every data row
     * uses NORMAL_VIEW.
     */
    private static final int NORMAL_VIEW = 0, PROGRESS_VIEW = 1;
    /**
     * Read only when the footer row is bound, so a change takes effect on the next refresh, which
     * showProgressBar triggers.
     */
    private boolean isProgressVisible = false;
    private OnOrderIdClick onOrderIdClick;

    /**
     * No context is taken here; it is filled in when the first view holder is created.
     */
    public CompleteFeedbackAdapter(List<FeedbackBean> feedbackBeans, OnOrderIdClick orderIdClick) {
        feedbackBeanList = feedbackBeans;
        this.onOrderIdClick = orderIdClick;
    }

    /**
     * Replaces the list without notifying RecyclerView, so a refresh such as showProgressBar is
     * needed before the new rows appear.
     */
    public void setFeedbackBeanList(List<FeedbackBean> feedbackBeanList) {
        this.feedbackBeanList = feedbackBeanList;
    }

    /**
     * A null batch is ignored; otherwise rows are appended in place to the current list, again
     * without a notify call.
     */
    public void addFeedBackBeans(List<FeedbackBean> feedbackBeans) {
        if (feedbackBeans != null)
            feedbackBeanList.addAll(feedbackBeans);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer: with three beans the count is 4 and position 3 is the
        // progress row.
        return feedbackBeanList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to the list size, which is always the last one, is the footer.
        if (position == feedbackBeanList.size())
            return PROGRESS_VIEW;
        return NORMAL_VIEW;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) == PROGRESS_VIEW) {
            // When hidden, the footer gets zero height and GONE so it takes no space; showing it
            // restores wrap-content height.
            if (isProgressVisible) {
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                holder.itemView.setVisibility(View.GONE);
            }
        } else {
            final FbViewHolderComplete fbViewHolderComplete = (FbViewHolderComplete) holder;
            // Clears the bitmap from a previous binding so a recycled row does not show another
            // product's image while the new one loads.
            fbViewHolderComplete.ivProductImage.setImageBitmap(null);
            loadImage(feedbackBeanList.get(position).mainImage, fbViewHolderComplete.ivProductImage);
            // The literal text "null" in the name, and likewise in the review below, hides that
            // field instead of showing the word.
            if (feedbackBeanList.get(position).productName.equals("null")){
                fbViewHolderComplete.tvName.setVisibility(View.GONE);
            }else{
                fbViewHolderComplete.tvName.setVisibility(View.VISIBLE);
                fbViewHolderComplete.tvName.setText(feedbackBeanList.get(position).productName);
            }

            fbViewHolderComplete.tvShowDetails.setText(context.getResources().getString(R.string.full_review));
            // Restores the expanded or collapsed merchant section from the flag saved on the bean,
            // because this holder may last have been toggled for a different item.
            if (feedbackBeanList.get(position).showReview) {
                fbViewHolderComplete.llMerchantReview.setVisibility(View.VISIBLE);
                fbViewHolderComplete.tvShowDetails.setText(context.getResources().getString(R.string.hide_full_review));
            } else {
                fbViewHolderComplete.llMerchantReview.setVisibility(View.GONE);
                fbViewHolderComplete.tvShowDetails.setText(context.getResources().getString(R.string.full_review));
            }
            fbViewHolderComplete.rbShippingRating.setRating(feedbackBeanList.get(position).shippingTime);
            fbViewHolderComplete.rbShippingCostRating.setRating(feedbackBeanList.get(position).shippingCost);
            fbViewHolderComplete.rbProductQualityRating.setRating(feedbackBeanList.get(position).productQuality);
            fbViewHolderComplete.rbValueMoneyRating.setRating(feedbackBeanList.get(position).valueForMoney);
            fbViewHolderComplete.rbProductRating.setRating(feedbackBeanList.get(position).productRating);
            if (feedbackBeanList.get(position).review.equals("null")){
                fbViewHolderComplete.tvProductReview.setVisibility(View.GONE);
            }else{
                fbViewHolderComplete.tvProductReview.setVisibility(View.VISIBLE);
                fbViewHolderComplete.tvProductReview.setText(feedbackBeanList.get(position).review);
            }
            fbViewHolderComplete.tvMerchantReview.setText(feedbackBeanList.get(position).merchantReview);
            // A new listener is set on each bind so it refers to the bean at the current position.
            fbViewHolderComplete.tvShowDetails.setOnClickListener(setOnShowReviewClick(fbViewHolderComplete, feedbackBeanList.get(position)));
        }
    }

    /**
     * Builds the toggle for the review section. It decides by the section's current visibility
     * rather than the bean flag, then writes the new state back to the bean so onBindViewHolder
     * can restore it later. On collapse it sets no visibility itself and leaves that to
     * ViewAnimations.collapse.
     */
    private View.OnClickListener setOnShowReviewClick(final FbViewHolderComplete fbViewHolderComplete, final FeedbackBean feedbackBean) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fbViewHolderComplete.llMerchantReview.getVisibility() == View.GONE) {
                    ViewAnimations.expand(fbViewHolderComplete.llMerchantReview);
                    fbViewHolderComplete.llMerchantReview.setVisibility(View.VISIBLE);
                    fbViewHolderComplete.tvShowDetails.setText("Hide Your Reviews");
                    feedbackBean.showReview = true;
                } else {
                    ViewAnimations.collapse(fbViewHolderComplete.llMerchantReview);
                    fbViewHolderComplete.tvShowDetails.setText("View Your Reviews");
                    feedbackBean.showReview = false;
                }
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored here because the constructor receives no context; onBindViewHolder and loadImage
        // both read it.
        context = parent.getContext();
        if (viewType == PROGRESS_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_layout, parent, false);
            return new ProgressViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_complete, parent, false);
        return new FbViewHolderComplete(view);

    }

    /**
     * Looks up the row's views once per holder; only the shipping rating bar has its star count
     * set in code.
     */
    private class FbViewHolderComplete extends RecyclerView.ViewHolder {
        private ImageView ivProductImage;
        private TextView tvName, tvShowDetails, tvProductReview, tvMerchantReview;
        private RatingBar rbShippingRating, rbShippingCostRating, rbProductQualityRating, rbValueMoneyRating, rbProductRating;
        private LinearLayout llMerchantReview;

        public FbViewHolderComplete(View view) {
            super(view);
            ivProductImage = (ImageView) view.findViewById(R.id.iv_product_image);
            rbShippingRating = (RatingBar) view.findViewById(R.id.rb_shipping);
            rbShippingRating.setNumStars(5);
            rbShippingCostRating = (RatingBar) view.findViewById(R.id.rb_cost);
            rbProductQualityRating = (RatingBar) view.findViewById(R.id.rb_quality);
            rbValueMoneyRating = (RatingBar) view.findViewById(R.id.rb_value_for_money);
            rbProductRating = (RatingBar) view.findViewById(R.id.rb_productRating);
            tvProductReview = (TextView) view.findViewById(R.id.tv_productReview);
            tvMerchantReview = (TextView) view.findViewById(R.id.tv_merchantReview);
            tvName = (TextView) view.findViewById(R.id.tv_product_name);
            tvShowDetails = (TextView) view.findViewById(R.id.tv_showDetails);
            llMerchantReview = (LinearLayout) view.findViewById(R.id.ll_merchantReview);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Builds a click listener that passes the order item id to the registered callback and does
     * nothing when no callback was given.
     */
    public View.OnClickListener onClickOrderId(final String orderItemId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOrderIdClick != null)
                    onOrderIdClick.onOrderClick(orderItemId);
            }
        };
    }

    /**
     * Tags the view with the URL before the request, so a late response is applied only if the
     * view still holds that same String object. A view rebound to another product gets a new tag
     * and ignores the old image.
     */
    private void loadImage(final String productUrl, final ImageView productImageView) {
        productImageView.setTag(productUrl);
        VolleySingleton.getInstance(context).getImageLoader().get(productUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logException(error);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's image loader may call back at once without a bitmap when the image is
                // not cached; the null check skips that call and waits for the loaded image.
                if((response.getBitmap()!=null)&&(productImageView.getTag()==productUrl)){
                    productImageView.setImageBitmap(response.getBitmap());
                }
            }
        });
    }

    /**
     * Sets the footer state and redraws the whole list, which also shows any rows added earlier
     * without a notify.
     */
    public void showProgressBar(boolean visible) {
        this.isProgressVisible = visible;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the screen that needs to react to an order item id from a row.
     */
    public interface OnOrderIdClick {
        void onOrderClick(String orderItemId);
    }

}
