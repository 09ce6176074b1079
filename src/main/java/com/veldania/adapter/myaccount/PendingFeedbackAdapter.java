/*
 * Feeds a RecyclerView with feedback rows and one extra footer slot that acts as a loading
 * indicator. getItemCount reports the list size plus one, getItemViewType marks the last slot as
 * the footer, and the create and bind methods inflate and fill either the row layout or the
 * progress layout to match. Row images load through the shared Volley image loader; each
 * ImageView's tag holds its pending request so that a recycled view can cancel the old load. Taps
 * on the review button and on the order number go to two callback interfaces supplied by the host.
 * The Context used for images and analytics is only set once onCreateViewHolder has run.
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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.FeedbackBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.LogUtils;

import java.util.Hashtable;
import java.util.List;

public class PendingFeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private static final int NORMAL_VIEW = 0;
    private static final int PROGRESS_VIEW = 1;
    private List<FeedbackBean> feedbackBeanList;
    private OnFeedbackButtonClick onFeedbackButtonClick;
    /**
     * isPendingFrag is handed back unchanged through onFeedClick; isProgressVisible decides
     * whether the footer slot is shown or collapsed.
     */
    private boolean isPendingFrag = false, isProgressVisible = false;
    private OnOrderIdClick onOrderIdClick;


    /*Getting normal list and tag boolean to know whether it is for pending or for completed*/
    public PendingFeedbackAdapter(List<FeedbackBean> data, boolean b, OnOrderIdClick onOrderIdClicks) {
        // The list is kept by reference, so addFeedBackBeans later appends to the caller's own
        // list object.
        this.feedbackBeanList = data;
        this.isPendingFrag = b;
        this.onOrderIdClick = onOrderIdClicks;
    }


    /**
     * Only swaps the reference and does not notify the RecyclerView, so the caller has to trigger
     * the refresh.
     */
    public void setFeedbackBeanList(List<FeedbackBean> feedbackBeanList) {
        this.feedbackBeanList = feedbackBeanList;
    }

    public void addFeedBackBeans(List<FeedbackBean> feedbackBeanList) {
        // A null page is ignored. Neither branch notifies, so the host refreshes after appending.
        if (feedbackBeanList != null) {
            this.feedbackBeanList.addAll(feedbackBeanList);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer. For example, 3 beans give 4 items: rows at 0–2 and the
        // footer at 3. An empty list still gives 1 item, the footer alone.
        return feedbackBeanList.size() + 1;
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot one past the last bean equals the list size, so exactly one footer exists.
        if (position == feedbackBeanList.size())
            return PROGRESS_VIEW;
        else return NORMAL_VIEW;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == PROGRESS_VIEW) {
            // A hidden footer gets zero height as well as GONE, so it takes no space at the end of
            // the list.
            if (isProgressVisible) {
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                holder.itemView.setVisibility(View.GONE);
            }
        } else
        {
            // The cast is valid because every non-footer slot was created as FbViewHolderPending
            // in onCreateViewHolder.
            final FbViewHolderPending holder2 = (FbViewHolderPending) holder;
            /*Setting image*/
            holder2.productImage.setImageBitmap(null);
            // The bitmap is cleared first so that a recycled holder does not show the previous
            // product's image while the new one loads.
            loadImage(feedbackBeanList.get(position).mainImage, holder2.productImage);

            /*Setting name*/
            holder2.name.setText(feedbackBeanList.get(position).productName);

            /*Setting order number*/
            holder2.orderNo.setText(feedbackBeanList.get(position).orderId);

            /*Setting amount paid*/
            holder2.amountPaid.setText(feedbackBeanList.get(position).total);

            /*Setting order date*/
            holder2.orderDate.setText(feedbackBeanList.get(position).saleDate);

            // The order id is captured at bind time, so the tap reports the id the row was bound
            // with.
            holder2.trOrderNumber.setOnClickListener(onClickOrderId(feedbackBeanList.get(position).orderId));


            // A status of "C" in either case is shown as Completed. Any other status text is shown
            // as it arrives.
            if (feedbackBeanList.get(position).status.equalsIgnoreCase("C"))
                holder2.status.setText("Completed");
            else
                holder2.status.setText(feedbackBeanList.get(position).status);

            holder2.tvShowDetails.setText("Write a Review");

            // The click reads the list at the position captured when the row was bound. If the
            // list changes without a rebind, it reads whatever bean now sits at that index.
            holder2.tvShowDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("product_id", feedbackBeanList.get(position).productId);
                    bundle.putString("order_id", feedbackBeanList.get(position).orderId);
                    bundle.putString("product_name", feedbackBeanList.get(position).productName);
                    // The button sends product id, order id and product name in a Bundle. The
                    // analytics action is recorded after the host callback returns.
                    onFeedbackButtonClick.onFeedClick(isPendingFrag, bundle);

                    Hashtable<String, Object> props = new Hashtable<>();
                    props.put("appclick", "PostFeedback-PendingScreen");
                    OmnitureTrackingHelper.trackAction(context, "appclick", props);

                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is stored here because loadImage and the analytics call use it and the
        // constructor receives none.
        context = parent.getContext();
        if (viewType == PROGRESS_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_layout, parent, false);
            return new ProgressViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_pending, parent, false);
            return new FbViewHolderPending(view);
        }
    }


    /**
     * Taps do nothing when no OnOrderIdClick was passed to the constructor.
     */
    public View.OnClickListener onClickOrderId(final String orderIdSelected) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOrderIdClick != null) {
                    onOrderIdClick.onOrderClick(orderIdSelected);
                }
            }
        };
    }

    /*View Holder For Pending Feedback*/
    private class FbViewHolderPending extends RecyclerView.ViewHolder {
        private ImageView productImage;
        private TextView orderDate, orderNo, amountPaid, name, status, tvShowDetails;
        private LinearLayout trOrderNumber;

        public FbViewHolderPending(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.product_image);
            orderDate = (TextView) itemView.findViewById(R.id.order_date);
            orderNo = (TextView) itemView.findViewById(R.id.order_no);
            amountPaid = (TextView) itemView.findViewById(R.id.tv_amount_paid);
            name = (TextView) itemView.findViewById(R.id.name);
            status = (TextView) itemView.findViewById(R.id.status);
            tvShowDetails = itemView.findViewById(R.id.tv_showDetails);
            trOrderNumber = itemView.findViewById(R.id.tr_orderNumber);
        }
    }

    private void loadImage(String url, final ImageView imageView) {
        // The tag holds the ImageContainer of the last request made for this view. Cancelling it
        // stops a late response for an old URL from overwriting the image of the row now bound.
        Object previous = imageView.getTag();
        if (previous instanceof ImageLoader.ImageContainer)
            ((ImageLoader.ImageContainer) previous).cancelRequest();
        imageView.setTag(VolleySingleton.getInstance(context).getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logException(error);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader can call onResponse right away with a null bitmap while the
                // image is still being fetched, so only a non-null bitmap is applied.
                if (response.getBitmap() != null)
                    imageView.setImageBitmap(response.getBitmap());
            }
        }));
    }

    public void setOnFeedBackClickListener(OnFeedbackButtonClick onFeedbackButtonClick) {
        this.onFeedbackButtonClick = onFeedbackButtonClick;
    }
    /**
     * Rebinding everything lets onBindViewHolder expand or collapse the footer according to the
     * new flag.
     */
    public void showProgressBar(boolean b) {
        this.isProgressVisible = b;
        notifyDataSetChanged();
    }

    public interface OnFeedbackButtonClick {

        void onFeedClick(boolean isPending, Bundle feedbacks);
    }

    public interface OnOrderIdClick {
        void onOrderClick(String orderId);
    }

}
