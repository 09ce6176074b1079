/*
 * Lists return requests in a RecyclerView with an optional loading row after the last entry.
 * getItemCount adds that row only while footerShown is set, and getItemViewType marks index
 * returns.size() as the footer (type 2). Each entry row shows product, order and return details,
 * an expandable details section whose open state lives in the bean's enabled flag, and cancel and
 * courier links whose visibility follows the bean's flags and status. Taps on the row, the cancel
 * link and the courier link reach the listener as codes 0, 1 and 2, together with the bean and its
 * current adapter position.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.order.ReturnItemBean;
import com.veldania.fragments.order.ReturnOrdersFragment;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;

import java.util.List;

public class ReturnsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ReturnItemBean> returns;
    private Context context;
    /**
     * Changed only by showLoadingFooter and hideLoadingFooter, which do not notify; the change
     * shows on the next refresh, such as the one from addReturns.
     */
    private boolean footerShown = false;
    private ReturnOrdersFragment.OnReturnActionListener listener;

    /**
     * The context is replaced in onCreateViewHolder by the parent's context.
     */
    public ReturnsAdapter(List<ReturnItemBean> returns, Context context) {
        this.returns = returns;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // E.g. 5 returns give 6 rows with the footer shown and 5 without.
        return footerShown ? returns.size() + 1 : returns.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return 2;
        }
        return 1;
    }

    /**
     * Position returns.size() is reachable only while the footer is counted.
     */
    private boolean isFooterPosition(int pos) {
        return pos == returns.size();
    }

    /**
     * Appends to the same list passed to the constructor and refreshes all rows.
     */
    public void addReturns(List<ReturnItemBean> orderItemBeans) {
        returns.addAll(orderItemBeans);
        notifyDataSetChanged();
    }

    /**
     * Returns the held list itself, so a caller's changes affect the rows after the next refresh.
     */
    public List<ReturnItemBean> getReturns() {
        return returns;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keeps the parent's context for the string lookups in binding and in toggleDetails.
        context = parent.getContext();
        if (viewType == 2) {
            return new ReturnFooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false));
        }
        return new ReturnItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_return, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 2) {
            return;
        }
        ReturnItemHolder returnHolder = (ReturnItemHolder) holder;
        // The footer check above keeps position inside the list here.
        ReturnItemBean item = returns.get(position);
        returnHolder.productName.setText(item.productName);
        returnHolder.orderId.setText(item.orderId);
        returnHolder.orderStatus.setText(item.statusText);
        if (AppUtils2.isNotEmpty(item.optionsText)) {
            returnHolder.variants.setText(item.optionsText);
            returnHolder.variants.setVisibility(View.VISIBLE);
        } else {
            returnHolder.variants.setVisibility(View.GONE);
        }

        // The product row is hidden when the product name is empty.
        if (!AppUtils2.isNotEmpty(item.productName))
            returnHolder.itemRow.setVisibility(View.GONE);
        else
            returnHolder.itemRow.setVisibility(View.VISIBLE);
        // The second setText replaces the first, so the row ends up showing "Qty: " followed by
        // the amount, e.g. an amount of 2 reads "Qty: 2".
        returnHolder.items.setText(item.amount);
        returnHolder.items.setText("Qty: " + item.amount);
        returnHolder.returnId.setText(item.returnId);
        returnHolder.deliveryDate.setText("Return Requested On " + item.returnDate);

        // enabled holds whether the details section is open; binding restores it so a recycled row
        // matches the user's last choice.
        if (item.enabled) {
            returnHolder.toggleDetailsButton.setText(context.getString(R.string.see_less_details));
            returnHolder.toggleDetailsButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
            returnHolder.detailsLayout.setVisibility(View.VISIBLE);
        } else {
            returnHolder.toggleDetailsButton.setText(context.getString(R.string.see_more_details));
            returnHolder.toggleDetailsButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
            returnHolder.detailsLayout.setVisibility(View.GONE);
        }

        // The row, cancel and courier taps read the holder's adapter position when tapped, not the
        // bound position; the details toggle uses the bean captured at bind time.
        returnHolder.toggleDetailsButton.setOnClickListener(view -> toggleDetails(item, returnHolder, view));
        returnHolder.courier.setOnClickListener(view -> onActionTwoClick(returnHolder, view));
        returnHolder.cancelReturn.setOnClickListener(view -> onActionOneClick(returnHolder, view));

        // The top border goes with the cancel link; the courier block below may turn it back on.
        if (item.cancelReturnLink) {
            returnHolder.cancelReturn.setVisibility(View.VISIBLE);
            returnHolder.topBorder.setVisibility(View.VISIBLE);
        } else {
            returnHolder.cancelReturn.setVisibility(View.GONE);
            returnHolder.topBorder.setVisibility(View.GONE);
        }
        // With both links shown, the divider between them (courierView) is made visible; with the
        // courier link alone, the top border shows instead.
        if (item.uploadTrackLink) {
            if (returnHolder.cancelReturn.getVisibility() == View.VISIBLE)
                returnHolder.courierView.setVisibility(View.VISIBLE);
            else
                returnHolder.topBorder.setVisibility(View.VISIBLE);
            returnHolder.courier.setVisibility(View.VISIBLE);
        } else {
            returnHolder.courier.setVisibility(View.GONE);
        }
        // A status of "w" in either case hides the cancel link even when cancelReturnLink is set;
        // it runs after the border logic, so the border and divider set above stay as they are.
        if ("w".equalsIgnoreCase(item.status)) {
            returnHolder.cancelReturn.setVisibility(View.GONE);
        }
        returnHolder.itemLayout.setOnClickListener(view -> onItemClick(returnHolder, view));
        // The image URL is passed to RequestManager without an emptiness check.
        loadImage(returnHolder.productImage, item.imagePath);
    }

    private void onItemClick(ReturnItemHolder viewHolder, View view) {
        // Row taps also check the upper bound, so a position past the list, such as the footer's,
        // is ignored; the listener gets code 0.
        if (listener != null && viewHolder.getAdapterPosition() >= 0 && viewHolder.getAdapterPosition() < returns.size()) {
            listener.onAction(returns.get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition(), 0);
        }
    }

    /**
     * Cancel link tap, code 1; RecyclerView.NO_POSITION (-1) is skipped when the holder has no
     * current position.
     */
    private void onActionOneClick(ReturnItemHolder viewHolder, View view) {
        if (listener != null && viewHolder.getAdapterPosition() != -1) {
            listener.onAction(returns.get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition(), 1);
        }
    }

    /**
     * Courier link tap, code 2, with the same guard as the cancel tap.
     */
    private void onActionTwoClick(ReturnItemHolder viewHolder, View view) {
        if (listener != null && viewHolder.getAdapterPosition() != -1) {
            listener.onAction(returns.get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition(), 2);
        }
    }

    /**
     * Flips the bean's enabled flag and applies the same label, arrow and section visibility that
     * onBindViewHolder uses for that state, without a rebind.
     */
    private void toggleDetails(ReturnItemBean item, ReturnItemHolder returnHolder, View v) {
        if (!item.enabled) {
            item.enabled = true;
            returnHolder.toggleDetailsButton.setText(context.getString(R.string.see_less_details));
            returnHolder.toggleDetailsButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
            returnHolder.detailsLayout.setVisibility(View.VISIBLE);
        } else {
            item.enabled = false;
            returnHolder.toggleDetailsButton.setText(context.getString(R.string.see_more_details));
            returnHolder.toggleDetailsButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
            returnHolder.detailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Until this is set, row, cancel and courier taps are ignored.
     */
    public void setListener(ReturnOrdersFragment.OnReturnActionListener listener) {
        this.listener = listener;
    }

    private void loadImage(ImageView imageView, String imageUrl) {
        RequestManager.loadImage(context, imageUrl, imageView);
    }

    public void showLoadingFooter() {
        this.footerShown = true;
    }

    public void hideLoadingFooter() {
        this.footerShown = false;
    }

    private static class ReturnFooterHolder extends RecyclerView.ViewHolder {
        ReturnFooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * detailsLayout, itemRow, itemLayout, topBorder and courierView are kept as plain View because
     * only their visibility or clicks are used.
     */
    private static class ReturnItemHolder extends RecyclerView.ViewHolder {
        View detailsLayout;
        TextView toggleDetailsButton;
        TextView variants;
        TextView items;
        TextView productName;
        TextView orderId;
        TextView orderStatus;
        TextView deliveryDate;
        TextView returnId;
        TextView cancelReturn;
        View itemRow;
        View itemLayout;
        ImageView productImage;
        View topBorder;
        View courierView;
        TextView courier;

        ReturnItemHolder(View itemView) {
            super(itemView);
            detailsLayout = itemView.findViewById(R.id.ll_more_details);
            toggleDetailsButton = (TextView) itemView.findViewById(R.id.tv_see_more_details);
            variants = (TextView) itemView.findViewById(R.id.tv_variants);
            items = (TextView) itemView.findViewById(R.id.tv_items);
            productName = (TextView) itemView.findViewById(R.id.tv_product_name);
            orderId = (TextView) itemView.findViewById(R.id.tv_orderId);
            orderStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
            deliveryDate = (TextView) itemView.findViewById(R.id.tv_delivery_date);
            returnId = (TextView) itemView.findViewById(R.id.tv_returnId);
            cancelReturn = (TextView) itemView.findViewById(R.id.tv_cancelReturn);
            itemRow = itemView.findViewById(R.id.rl_item);
            itemLayout = itemView.findViewById(R.id.ll_item);
            productImage = (ImageView) itemView.findViewById(R.id.iv_product_image);
            topBorder = itemView.findViewById(R.id.v_topBorder);
            courierView = itemView.findViewById(R.id.v_courier);
            courier = (TextView) itemView.findViewById(R.id.tv_courier);
        }
    }
}
