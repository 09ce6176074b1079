/*
 * Shows product reviews as rows with a rating, title, message, date and verified-buyer badge. Long
 * messages are cut to 150 characters with a teal "...Read More" tail, and tapping the message
 * switches between the full text and the cut text. The constructor copies the given reviews into
 * the adapter's own list. appendReviews adds to that list, and replaceReviews swaps the whole
 * list. Neither method notifies RecyclerView, so new rows appear only after the caller issues a
 * notify call.
 */
package com.veldania.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.BeanConverter;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RatingAndReviewAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Starts as an empty list, so getItemCount and appendReviews work even when the constructor
     * receives null.
     */
    private List<BeanConverter.OfferItem> reviews = new ArrayList<>();
    private BeanConverter reviewInfo;
    private Context context;
    private boolean showVerifiedOnly;


    public RatingAndReviewAdapter(Context context, List<BeanConverter.OfferItem> reviews, boolean showVerifiedOnly) {
        if(reviews != null) {
            this.reviews.addAll(reviews);
        }
        this.context = context;
        this.showVerifiedOnly = showVerifiedOnly;
    }

    /**
     * A message longer than 150 characters becomes its first 150 characters plus " ...Read More",
     * and the 13-character suffix at positions 150–163 is coloured teal. The cast to String only
     * works while the view holds plain text. If the view already holds a Spannable, the cast
     * throws, the exception is caught, and the text is left unchanged.
     */
    private void truncateText(TextView textView){
        try {
            String text = (String) textView.getText();
            if(text.length() > 150) {
                String text2 = text.substring(0, 150);
                int textLength = text2.length();
                text = text2 + " ...Read More";
                Spannable spannable = new SpannableString(text);
                spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.teal_primary)), textLength, textLength + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannable);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Takes epoch milliseconds and formats them as day, short English month and four-digit year.
     * Any failure returns an empty string.
     */
    private String formatDate(long time) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            return dateFormat.format(new Date(time));
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Adds to the existing list rather than replacing it. reviewInfo and showVerifiedOnly are
     * overwritten on every call.
     */
    public void appendReviews(BeanConverter reviewInfo, List<BeanConverter.OfferItem> offerItems, boolean showVerifiedOnly) {
        if (offerItems != null) {
            reviews.addAll(offerItems);
        }
        this.reviewInfo = reviewInfo;
        this.showVerifiedOnly = showVerifiedOnly;
    }

    @Override
    public int getItemCount() {
        int listsize = 0;
        if(reviews != null){
            listsize =  reviews.size();
        } else {
            LogUtils.logDebugTag("Test123", "List Size 0");
        }
        return listsize;
    }

    /**
     * Unlike the constructor, this keeps the caller's list object itself, so later changes the
     * caller makes to that list show up in this adapter.
     */
    public void replaceReviews(BeanConverter reviewInfo, List<BeanConverter.OfferItem> reviews, boolean showVerifiedOnly, boolean swipeRefresh) {
        this.reviews = reviews;
        this.reviewInfo = reviewInfo;
        this.showVerifiedOnly = showVerifiedOnly;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof ReviewViewHolder) {
            LogUtils.logDebugTag("Test12345", "Holder Position = " + position);
            // The last row hides its bottom divider and every other row shows it; both branches
            // are set because rows are recycled.
            if(position == reviews.size() - 1){
                ((ReviewViewHolder) viewHolder).divider.setVisibility(View.GONE);
            } else {
                ((ReviewViewHolder) viewHolder).divider.setVisibility(View.VISIBLE);
            }
            BeanConverter.OfferItem reviewObject = reviews.get(position);
            if(AppUtils2.isNotEmpty(reviewObject)) {
                if(AppUtils2.isNotEmpty(reviewObject.ratingValue)) {
                    ((ReviewViewHolder) viewHolder).ratingView.setText(reviewObject.ratingValue);
                }

                if(AppUtils2.isNotEmpty(reviewObject.name)) {
                    ((ReviewViewHolder) viewHolder).titleView.setText(reviewObject.name);
                    ((ReviewViewHolder) viewHolder).titleView.setVisibility(View.VISIBLE);
                }
                ((ReviewViewHolder) viewHolder).title2View.setText("");
                if(AppUtils2.isNotEmpty(reviewObject.message)) {
                    ((ReviewViewHolder) viewHolder).descriptionView.setText(reviewObject.message);
                }
                // Truncate Text
                ((ReviewViewHolder) viewHolder).descriptionView.setText(reviewObject.message);
                // Truncation is applied only when the layout sets ellipsize to END. The
                // "TruncateAtEnd" tag marks the message as collapsed for the click handler below.
                if(((ReviewViewHolder) viewHolder).descriptionView.getEllipsize() == TextUtils.TruncateAt.END) {
                    ((ReviewViewHolder) viewHolder).descriptionView.setTag("TruncateAtEnd");
                    truncateText(((ReviewViewHolder) viewHolder).descriptionView);
                }

                ((ReviewViewHolder) viewHolder).descriptionView.setOnClickListener(v -> {
                    // The tag drives the toggle. When collapsed, a tap lifts the line limit,
                    // removes ellipsizing and reloads the full message for this position. When
                    // expanded, a tap restores 4 lines, cuts the text again and marks the view
                    // collapsed.
                    if (v.getTag().toString().equalsIgnoreCase("TruncateAtEnd")) {
                        ((TextView) v).setMaxLines(999999);
                        ((TextView) v).setEllipsize(null);
                        ((TextView) v).setText(reviews.get(position).message);
                        v.setTag("");
                    } else {
                        ((TextView) v).setMaxLines(4);
                        ((TextView) v).setEllipsize(TextUtils.TruncateAt.END);
                        truncateText((TextView) v);
                        v.setTag("TruncateAtEnd");
                    }
                });

                ((ReviewViewHolder) viewHolder).usernameView.setVisibility(View.GONE);
                // The timestamp is in seconds and is multiplied by 1000 for formatDate, so "1000"
                // becomes 1,000,000 ms. A non-null but empty timestamp hides the date view.
                if(reviewObject.timestamp != null) {
                    if(AppUtils2.isNotEmpty(reviewObject.timestamp)) {
                        ((ReviewViewHolder) viewHolder).dateView.setText(formatDate(Long.parseLong(reviewObject.timestamp)*1000));
                    } else {
                        ((ReviewViewHolder) viewHolder).dateView.setVisibility(View.GONE);
                    }
                }

                // Only the exact value "0", ignoring case, hides the badge; any other value shows
                // it.
                if(reviewObject.isCertifiedBuyer.equalsIgnoreCase("0")) {
                    ((ReviewViewHolder) viewHolder).verifiedBuyerLayout.setVisibility(View.GONE);
                } else {
                    ((ReviewViewHolder) viewHolder).verifiedBuyerLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(!AppUtils2.isNotEmpty(null)){
            return;
        }
        int id = view.getId();
        if(id == R.id.ll_filter) {
            throw null;
        } else if (id == R.id.ll_sort) {
            throw null;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LogUtils.logDebugTag("Test123", "RatingAndReviewAdapter onCreateViewHolder View Type = " + viewType);
        // Only view type 1 inflates a row, and getItemViewType returns 1 for every position.
        if(viewType == 1) {
            try {
                View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rating_and_review_item, viewGroup, false);
                return new RatingAndReviewAdapter.ReviewViewHolder(rootView);
            } catch (Exception e){
                e.printStackTrace();
                LogUtils.logCrashlytics("RatingAndReviewAdapter onCreateViewHolder View Type = " + viewType);
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    /**
     * Holds the row's views, which are found once when the row is inflated so each bind skips the
     * lookups.
     */
    private static class ReviewViewHolder extends RecyclerView.ViewHolder {
        private TextView ratingView;
        private TextView titleView;
        private TextView title2View;
        private TextView descriptionView;
        private TextView usernameView;
        private TextView dateView;
        private LinearLayout verifiedBuyerLayout;
        private View divider;

        ReviewViewHolder(View view) {
            super(view);
            ratingView = view.findViewById(R.id.tv_rating);
            titleView = view.findViewById(R.id.tv_review_title);
            title2View = view.findViewById(R.id.tv_review_title2);
            descriptionView = view.findViewById(R.id.tv_review_description);
            usernameView = view.findViewById(R.id.tv_username);
            dateView = view.findViewById(R.id.tv_date_time);
            verifiedBuyerLayout = view.findViewById(R.id.ll_verified_buyer);
            divider = view.findViewById(R.id.divider_bottom);
        }
    }
}
