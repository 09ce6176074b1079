/*
 * Lists pending-feedback orders in a RecyclerView and adds one extra footer row at the end as a
 * loading indicator. getItemCount reports one more than the list, and getItemViewType marks that
 * last position as type 1. Creation and binding branch on that type. setProgressVisible shows or
 * collapses the footer and then rebinds every row. The context is captured when holders are
 * created. The review button passes product and order data to the ActionCallback given to
 * setListener.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.myaccount.FeedbackBean;
import com.veldania.network.RequestManager;

import java.util.List;

public class FeedbackAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so addItems appends to the caller's list.
     */
    private List<FeedbackBean> items;
    /**
     * Stays null until onCreateViewHolder first runs. Binding reads it for strings and image
     * loading, so it relies on a holder having been created first.
     */
    private Context context;
    private ActionCallback listener;
    /**
     * Read only when the footer row is bound. Changing it takes effect through
     * setProgressVisible's full rebind.
     */
    private boolean loadingVisible = false;
    /**
     * Passed unchanged as the first argument of onReviewRequested.
     */
    private boolean footerEnabled;
    /**
     * Caches the views of item_feedback_pending so binding does not repeat the id lookups.
     */
    private static class PendingViewHolder extends RecyclerView.ViewHolder {
        private TextView orderNo, amountPaid, productName, status, orderDate, detailsButton;
        private ImageView productImage;
        private LinearLayout orderNumberRow;

        PendingViewHolder(View view) {
            super(view);
            productImage = (ImageView) view.findViewById(R.id.product_image);
            orderDate = (TextView) view.findViewById(R.id.order_date);
            orderNo = (TextView) view.findViewById(R.id.order_no);
            amountPaid = (TextView) view.findViewById(R.id.tv_amount_paid);
            productName = (TextView) view.findViewById(R.id.name);
            status = (TextView) view.findViewById(R.id.status);
            detailsButton = (TextView) view.findViewById(R.id.tv_showDetails);
            orderNumberRow = (LinearLayout) view.findViewById(R.id.tr_orderNumber);
        }
    }

    /**
     * Holds no view references, because binding only resizes and hides or shows the whole footer.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    public FeedbackAdapter2(List<FeedbackBean> items, boolean footerEnabled, FeedbackListener listener) {
        this.items = items;
        this.footerEnabled = footerEnabled;
    }

    /**
     * A null list is ignored. No notify call is made here, so new rows appear only after a later
     * notify, such as the one in setProgressVisible.
     */
    public void addItems(List<FeedbackBean> list) {
        if (list != null) {
            items.addAll(list);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, positions 0 to 2 return 0 and position 3, the footer, returns 1.
        return position == items.size() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty list still reports 1 item.
        return items.size() + 1;
    }

    private void onOrderClick(String orderId, View v) {
        // no action on order number click
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    public void setProgressVisible(boolean value) {
        loadingVisible = value;
        // Rebinds all rows, including the footer, which then reads the new loadingVisible value.
        notifyDataSetChanged();
    }

    private void loadImage(String url, ImageView holder) {
        RequestManager.loadImage(context, url, holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int type = getItemViewType(position);
        if (type == 1) {
            if (loadingVisible) {
                // Visible footer spans the full width and takes its content height.
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                // Zero height together with GONE makes the hidden footer take no space at the end
                // of the list.
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                holder.itemView.setVisibility(View.GONE);
            }
        } else {
            // The cast holds because onCreateViewHolder builds a PendingViewHolder for every view
            // type other than 1.
            PendingViewHolder pendingView = (PendingViewHolder) holder;
            // Clears the picture left over from a recycled row before the new image is requested.
            pendingView.productImage.setImageBitmap(null);
            loadImage(items.get(position).mainImage, pendingView.productImage);
            pendingView.productName.setText(items.get(position).productName);
            pendingView.orderNo.setText(items.get(position).orderId);
            pendingView.amountPaid.setText(items.get(position).total);
            pendingView.orderDate.setText(items.get(position).saleDate);
            pendingView.orderNumberRow.setOnClickListener(createOrderClickListener(items.get(position).orderId));

            // A status of "C" in any case shows the localized completed text, and any other status
            // is shown as it is. A null status throws here.
            if (items.get(position).status.equalsIgnoreCase("C")) {
                pendingView.status.setText(context.getString(R.string.completed));
            } else {
                pendingView.status.setText(items.get(position).status);
            }
            pendingView.detailsButton.setText(context.getString(R.string.write_a_review));
            // The lambda captures the bind-time position, so a click reads whatever item is at
            // that index when it happens.
            pendingView.detailsButton.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("product_id", items.get(position).productId);
                bundle.putString("orderId", items.get(position).orderId);
                bundle.putString("product_name", items.get(position).productName);
                // Needs setListener to have run before the click, or listener is null.
                listener.onReviewRequested(footerEnabled, bundle);
                /* send analytics click event */
                AnalyticsTracker.trackAppClick(context, "appclick", "PostFeedback-PendingScreen");
            });
        }
    }

    private View.OnClickListener createOrderClickListener(String orderId) {
        // Binds the order id into a listener that routes to onOrderClick.
        return view -> FeedbackAdapter2.this.onOrderClick(orderId, view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stores the parent's context for later use when binding.
        context = parent.getContext();
        // Any view type other than 1 gets the pending-order layout. Type 1 gets the progress
        // footer.
        if (viewType != 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_pending, parent, false);
            return new PendingViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_layout, parent, false);
            return new ProgressViewHolder(view);
        }
    }


    /* interfaces */
    public interface FeedbackListener {
    }
    /**
     * Implemented by the screen that opens the review flow. The bundle carries product_id, orderId
     * and product_name.
     */
    public interface ActionCallback {
        void onReviewRequested(boolean allReviewed, Bundle bundle);
    }
}
