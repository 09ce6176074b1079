/*
 * Shows an order's products as rows in a RecyclerView, with one footer row of order status and
 * action buttons after them. In normal mode each row comes from productBeanList, and the row at
 * position productBeanList.size() is the footer. In return-detail mode the rows come from
 * productBeanListReturn, and there is no footer. Images still come from productBeanList, matched
 * by product id. The caller sets the flags, texts and listener through setters; the row binders
 * read them only when a row binds, and footer taps are passed to onOptionClick as an int code.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.graphics.Color;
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
import com.veldania.bean.order.ReturnProductBean;
import com.veldania.bean.myaccount.OrderDetailBean;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.bean.myaccount.ProductVariant;
import com.veldania.myaccount.OrderDetailsActivity;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only the value 1 shows the free-sample block in the footer; any other value hides it.
     */
    private int freeSampleFlag;
    /**
     * Like the other show flags, this is read by FooterHolder.bindData and onClick when they run,
     * so a change appears only after the footer row binds again.
     */
    private boolean showReturn = false;
    private boolean isReturnDetail;
    private boolean showCancel = false;
    private boolean showRate = false;
    private boolean showTrack = false;
    private boolean showDisabledCancel = false;
    private boolean showEditOrder = false;
    private boolean isCbToNeft = false;
    private boolean isNeftEligible = false;
    private boolean retryPayment = false;
    private String statusName = "";
    private String statusDesc = "";
    private String dateInfo = "";
    /**
     * Drives the rows in normal mode, and is also the image source for return rows.
     */
    private List<OrderProductBean> productBeanList;
    /**
     * Starts empty so that getItemCount returns 0 in return mode until a list is set.
     */
    private List<ReturnProductBean> productBeanListReturn = new ArrayList<>();
    private OrderDetailsActivity.OnOptionClick onOptionClick;
    /**
     * Fallback image address that loadImage tries when a product image fails or comes back without
     * a bitmap.
     */
    public String imagePath = "";
    /**
     * Set in onCreateViewHolder and then used by onBindViewHolder and loadImage, which therefore
     * rely on a holder having been created first.
     */
    private Context context;
    /**
     * Read on every normal-mode product bind for the COD-to-prepaid block, so it must be set
     * before those rows bind.
     */
    private OrderDetailBean orderDetailBean;

    public OrderItemsAdapter(List<OrderProductBean> productBeanList) {
        this.productBeanList = productBeanList;
    }

    public void setOrderProductBean(OrderDetailBean orderDetailBean) {
        this.orderDetailBean = orderDetailBean;
    }

    public void setDateInfo(String dateInfo) {
        this.dateInfo = dateInfo;
    }

    public void setCbToNeft(boolean cbToNeft) {
        isCbToNeft = cbToNeft;
    }

    public void setNeftEligible(boolean neftEligible) {
        isNeftEligible = neftEligible;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public void setShowTrack(boolean showTrack) {
        this.showTrack = showTrack;
    }

    public void setShowRate(boolean showRate) {
        this.showRate = showRate;
    }

    public void setrRetryPayment(boolean retryPayment) {
        this.retryPayment = retryPayment;
    }

    public void setShowReturn(boolean showReturn) {
        this.showReturn = showReturn;
    }

    public void setShowEditOrder(boolean showEditOrder) {
        this.showEditOrder = showEditOrder;
    }


    public void setShowDisabledCancel(boolean showDisabledCancel) {
        this.showDisabledCancel = showDisabledCancel;
    }

    public void setFreeSampleFlag(int freeSampleFlag) {
        this.freeSampleFlag = freeSampleFlag;
    }

    public void setOnOptionClick(OrderDetailsActivity.OnOptionClick onOptionClick) {
        this.onOptionClick = onOptionClick;
    }

    public void setProductBeanList(List<OrderProductBean> productBeanList) {
        this.productBeanList = productBeanList;
    }

    public void setProductBeanListReturn(List<ReturnProductBean> productBeanListReturn) {
        this.productBeanListReturn = productBeanListReturn;
    }

    /**
     * Switches which list drives getItemCount, getItemViewType and the product text, and removes
     * the footer while true.
     */
    public void setReturnDetail(boolean returnDetail) {
        isReturnDetail = returnDetail;
    }

    public void setItems(String codFrom) {

    }

    public void setHasReturnData(boolean hasReturnData) {
    }

    public void setHasRefundData(boolean hasRefundData) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keeps the parent's context for later string lookups and image loading.
        context = parent.getContext();
        // getItemViewType returns 1 for product rows and 0 for the footer, so any value other than
        // 1 gets the footer layout.
        switch (viewType) {
            case 1:
                OrderItemHolder holder = new OrderItemHolder(LayoutInflater
                        .from(parent.getContext()).inflate(R.layout
                                .item_order_product, parent,
                        false));
                return holder;
            default:
                FooterHolder fh = new FooterHolder(LayoutInflater
                        .from(parent.getContext()).inflate(R.layout
                                .footer_order_list, parent,
                        false));
                return fh;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 0 only occurs at position productBeanList.size() in normal mode, so the cast to
        // FooterHolder matches the holder built in onCreateViewHolder.
        if (getItemViewType(position) == 0) {
            FooterHolder fh = (FooterHolder) holder;
            fh.bindData();
        } else {
            OrderItemHolder oh = (OrderItemHolder) holder;
            // Return rows show only name, price, quantity and options; the COD block is handled
            // only in the normal branch.
            if (isReturnDetail){
                oh.tvProductName.setText(productBeanListReturn.get(position).name);
                oh.tvSellingPrice.setVisibility(View.VISIBLE);
                // The price string goes through NumberUtils.parseIntOrZero before display, e.g. a
                // price "499" and quantity 2 give "Price: ₹499 | Qty: 2".
                oh.tvSellingPrice.setText("Price: "+context.getString(R.string.rupee_symbol) + NumberUtils.parseIntOrZero(productBeanListReturn.get(position).price) + " | " + "Qty: " + productBeanListReturn.get(position).quantity);
                String optionValue = "";
                // Joins every option as "key: value" with " |  " between entries, in the map's
                // iteration order, e.g. Size=M, Color=Red gives "Size: M |  Color: Red".
                if(productBeanListReturn.get(position).options.size() > 0){
                    for(Map.Entry entry : productBeanListReturn.get(position).options.entrySet()) {
                        if(optionValue.length() > 0 ) {
                                optionValue += " |  "+entry.getKey() + ": " +entry.getValue();
                        } else {
                            optionValue += entry.getKey() + ": " +entry.getValue();
                        }
                    }
                }
                if (AppUtils2.isNotEmpty(optionValue)){
                    oh.tvVariants.setText(optionValue);
                    oh.tvVariants.setVisibility(View.VISIBLE);
                } else {
                    oh.tvVariants.setVisibility(View.GONE);
                }
            }else {
                oh.tvProductName.setText(productBeanList.get(position).productName);
                oh.tvSellingPrice.setVisibility(View.VISIBLE);
                oh.tvSellingPrice.setText("Price: " + context.getString(R.string.rupee_symbol) + NumberUtils.parseIntOrZero(productBeanList.get(position).itemPrice) + " | " + "Qty: " + productBeanList.get(position).amount);
                String optionValue = "";
                // Unlike return rows, a variant whose variantName is empty is skipped, so an order
                // whose variants are all empty hides tvVariants.
                if(productBeanList.get(position).options.size() > 0){
                    for(Map.Entry<String,ProductVariant> entry : productBeanList.get(position).options.entrySet()) {
                        ProductVariant pv = entry.getValue();
                        if(optionValue.length() > 0 ) {
                            if (AppUtils2.isNotEmpty(pv.variantName))
                                optionValue += " |  "+pv.optionName + ": " +pv.variantName;
                        } else {
                            if (AppUtils2.isNotEmpty(pv.variantName))
                                optionValue = pv.optionName + ": " +pv.variantName;
                        }
                    }
                }
                if (AppUtils2.isNotEmpty(optionValue)){
                    oh.tvVariants.setText(optionValue);
                    oh.tvVariants.setVisibility(View.VISIBLE);
                } else {
                    oh.tvVariants.setVisibility(View.GONE);
                }
                // The prepay block appears only when AppUtils2 judges the order status eligible
                // and the order has a non-empty codToPrepaidUrl; otherwise the block is hidden on
                // this row.
                if (AppUtils2.isCodPrepaidEligible(context,orderDetailBean.orderStatus) && AppUtils2.isNotEmpty(orderDetailBean.codToPrepaidUrl)){
                    oh.llCodBtn.setVisibility(View.VISIBLE);
                    // Status "n", in any case, shows the bare total; any other eligible status
                    // prefixes it with "COD: ", e.g. total "1200" gives "COD: ₹1200".
                    if ("n".equalsIgnoreCase(orderDetailBean.orderStatus))
                        oh.tvCodTotal.setText(context.getString(R.string.rupee_symbol)+NumberUtils.parseIntOrZero(orderDetailBean.total));
                    else oh.tvCodTotal.setText("COD: "+context.getString(R.string.rupee_symbol)+NumberUtils.parseIntOrZero(orderDetailBean.total));

                    // A positive fee is shown as a saving, e.g. codFee "40" gives "Save ₹40.
                    // Prepay Now"; a zero or unparsed fee leaves just "Prepay Now".
                    if (NumberUtils.parseIntOrZero(orderDetailBean.codFee)>0){
                        oh.tvPrePayNow.setText("Save "+context.getString(R.string.rupee_symbol)+NumberUtils.parseIntOrZero(orderDetailBean.codFee)+". Prepay Now");
                    }else {
                        oh.tvPrePayNow.setText("Prepay Now");
                    }
                    oh.tvPrePayNow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils2.openInChrome(orderDetailBean.codToPrepaidUrl, context);
                        }
                    });

                }else {
                    oh.llCodBtn.setVisibility(View.GONE);
                }
            }
            // An exception from image loading is only logged, so the text already set on the row
            // stays in place. A returned product shows the first order product with its id.
            try {
                // Scans from the end down to 0 and overwrites index on each match, so the lowest
                // matching index wins. If no id matches, index stays at the row position.
                int index = position;
                if (isReturnDetail)
                    for (int i = productBeanList.size() - 1; i >= 0; i--)
                        if (productBeanList.get(i).productId.equalsIgnoreCase(productBeanListReturn.get(position).productId)) index = i;
                loadImage(oh.ivProductImage, productBeanList.get(index).productImage);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    private void loadImage(final ImageView imageView, final String url) {
        // A null address loads nothing and leaves whatever the view already shows.
        if (url == null) {
            return;
        }

        String imageUrl;
        // An address without "http" anywhere in it is treated as a path on the fixed CDN base; any
        // other address is used as given.
        if (!url.contains("http"))
            imageUrl = "http://cdn1.storefront.example/" + url;
        else
            imageUrl = url;

        ImageLoader imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        // Volley's ImageLoader first calls onResponse with isImmediate true, with a bitmap only if
        // it is cached, and then later with the loaded result or calls onErrorResponse.
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                // The bitmap is set even when null, so the view is cleared rather than keeping an
                // image from a recycled row.
                imageView.setImageBitmap(imageContainer.getBitmap());
                // fall back to the shared image path when this image yields no bitmap
                if (!isImmediate && imagePath != null && !imagePath.equalsIgnoreCase(url) && imageContainer.getBitmap() == null) {
                    loadImage(imageView, imagePath);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.logException(volleyError);
                // A failed product image falls back to imagePath when that is an "http:" address.
                // A failed load of imagePath itself is not tried again.
                if (imagePath != null && imagePath.contains("http:") && !imagePath.equalsIgnoreCase(url)) {
                    loadImage(imageView, imagePath);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows, so in normal mode the footer appears only when there is at
        // least one product; otherwise it adds one row for the footer, e.g. 3 products give 4
        // rows.
        if (isReturnDetail){
            return productBeanListReturn.isEmpty() ? 0 : productBeanListReturn.size();
        }else {
            return productBeanList.isEmpty() ? 0 : productBeanList.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to the list size is a footer. In return mode the count equals
        // the size, so that position never occurs and every row is type 1.
        int itemPosition = 0;
        if (isReturnDetail)
            itemPosition = (position != productBeanListReturn.size()) ? 1 : 0;
        else
        itemPosition = (position != productBeanList.size()) ? 1 : 0;
        return itemPosition;
    }

    /**
     * Always true, so bindData always shows the order options bar.
     */
    private boolean toShowFooter() {
        return true;
    }

    public void setToShowDesc(boolean toShowDesc) {

    }

    /**
     * Static, since product rows need nothing from the adapter beyond what onBindViewHolder sets
     * on its views.
     */
    private static class OrderItemHolder extends RecyclerView.ViewHolder {
        TextView tvProductName, tvSellingPrice, tvVariants,
                tvCodTotal, tvPrePayNow;
        View llCodBtn;
        ImageView ivProductImage;

        OrderItemHolder(View v) {
            super(v);
            tvProductName = (TextView) v.findViewById(R.id.tv_product_name);
            ivProductImage = (ImageView) v.findViewById(R.id.iv_product_image);
            tvSellingPrice = (TextView) v.findViewById(R.id.tv_selling_price);
            tvVariants = (TextView) v.findViewById(R.id.tv_variants);
            tvCodTotal = (TextView) v.findViewById(R.id.tv_cod_fee);
            tvPrePayNow = (TextView) v.findViewById(R.id.tv_prepay_now);
            llCodBtn = (View) v.findViewById(R.id.ll_cod_btn);
        }
    }

    /**
     * An inner class, not static, because bindData and onClick read the adapter's flags, texts and
     * onOptionClick directly.
     */
    private class FooterHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView tvTrackOrder;
        TextView tvCancelOrder;
        TextView tvReturnOrder;
        TextView tvRateOrder;
        TextView tvDeliveryDate;
        View vTrackBorder, vCancelBorder, vReturnBorder, vEditOrder, vRetryPayment;
        View llOrderOptions;
        View vDesc, vRefundToBank;
        TextView tvStatus;
        TextView tvStatusDesc;
        TextView tvRefundToBank;
        TextView tvEditOrder;
        TextView tvRetryPayment;
        TextView tvSupport;
        View vSupport;
        LinearLayout llFreeSample;

        FooterHolder(View view) {
            super(view);
            llOrderOptions = (View) view.findViewById(R.id.ll_orderOptions);
            tvTrackOrder = (TextView) view.findViewById(R.id.tv_trackOrder);
            tvCancelOrder = (TextView) view.findViewById(R.id.tv_cancelOrder);
            tvReturnOrder = (TextView) view.findViewById(R.id.tv_returnOrder);
            tvRateOrder = (TextView) view.findViewById(R.id.tv_rateOrder);
            tvDeliveryDate = (TextView) view.findViewById(R.id.tv_delivery_date);
            vCancelBorder = (View) view.findViewById(R.id.v_cancelBorder);
            vTrackBorder = (View) view.findViewById(R.id.v_trackBorder);
            tvEditOrder = (TextView) view.findViewById(R.id.tv_editOrder);
            tvRefundToBank = (TextView) view.findViewById(R.id.tv_refundToBank);
            // Wired once here rather than in bindData; onClick decides at tap time whether a
            // refund code is sent.
            tvRefundToBank.setOnClickListener(this);
            vReturnBorder = (View) view.findViewById(R.id.v_returnBorder);
            tvStatus = (TextView) view.findViewById(R.id.tv_orderStatus);
            tvStatusDesc = (TextView) view.findViewById(R.id.tv_desc);
            llFreeSample = view.findViewById(R.id.ll_free_sample);
            vDesc = (View) view.findViewById(R.id.ll_desc);
            vEditOrder = (View) view.findViewById(R.id.v_editOrder);
            vRefundToBank = (View) view.findViewById(R.id.v_refundToBank);
            tvRetryPayment = (TextView) view.findViewById(R.id.tv_retry_payment);
            vRetryPayment = (View) view.findViewById(R.id.v_retry_payment);
            vSupport = (View) view.findViewById(R.id.v_supportOrder);
            tvSupport = (TextView) view.findViewById(R.id.tv_supportOrder);
        }

        /**
         * Sets every footer view from the adapter's current state; each call decides visibility
         * again because the holder may be rebound.
         */
        void bindData() {

            // An empty status name hides the status line; an empty description hides its whole
            // container.
            if (!AppUtils2.isNotEmpty(statusName)) {
                tvStatus.setVisibility(View.GONE);
            } else {
                tvStatus.setText(statusName);
                tvStatus.setVisibility(View.VISIBLE);
            }
            if (!AppUtils2.isNotEmpty(statusDesc)) {
                vDesc.setVisibility(View.GONE);
            } else {
                tvStatusDesc.setText(statusDesc);
                vDesc.setVisibility(View.VISIBLE);
            }

            if(freeSampleFlag == 1) {
                llFreeSample.setVisibility(View.VISIBLE);
            } else {
                llFreeSample.setVisibility(View.GONE);
            }


            // Matching is case-insensitive and "cancel" is tested first, so a name holding both
            // words gets the cancel color; any other name gets the dark default.
            if (statusName.toLowerCase().contains("cancel")) {
                tvStatus.setTextColor(Color.parseColor("#ff4e33"));
            } else if (statusName.toLowerCase().contains("delivered")) {
                tvStatus.setTextColor(Color.parseColor("#00b36b"));
            } else {
                tvStatus.setTextColor(Color.parseColor("#212121"));
            }

            // All three separators are reset before the cascade below, so only the first matching
            // branch decides which appear.
            vTrackBorder.setVisibility(View.GONE);
            vCancelBorder.setVisibility(View.GONE);
            vReturnBorder.setVisibility(View.GONE);


            if (showTrack) {
                tvTrackOrder.setOnClickListener(this);
                vTrackBorder.setVisibility(View.VISIBLE);
            } else {
                tvTrackOrder.setVisibility(View.GONE);
                vTrackBorder.setVisibility(View.GONE);
            }

            // Only the first true combination applies, e.g. cancel and return without rate hit the
            // third branch and show just the return separator. A disabled cancel counts the same
            // as an active one here.
            if ((showCancel || showDisabledCancel) && showReturn && showRate && showEditOrder) {
                vTrackBorder.setVisibility(View.VISIBLE);
                vCancelBorder.setVisibility(View.VISIBLE);
                vReturnBorder.setVisibility(View.VISIBLE);
                vEditOrder.setVisibility(View.VISIBLE);
            } else if ((showCancel || showDisabledCancel) && showReturn && showRate) {
                vTrackBorder.setVisibility(View.VISIBLE);
                vCancelBorder.setVisibility(View.VISIBLE);
                vReturnBorder.setVisibility(View.VISIBLE);
            } else if ((showCancel || showDisabledCancel) && showReturn) {
                vReturnBorder.setVisibility(View.VISIBLE);
            } else if (showReturn && showRate) {
                vReturnBorder.setVisibility(View.VISIBLE);
            } else if ((showCancel || showDisabledCancel) && showRate) {
                vCancelBorder.setVisibility(View.VISIBLE);
            } else if ((showCancel || showDisabledCancel) && showEditOrder) {
                vEditOrder.setVisibility(View.VISIBLE);
            } else {
                vTrackBorder.setVisibility(View.GONE);
            }


            // Runs after the cascade, so a visible track button next to any other option always
            // gets its separator, whatever the cascade set.
            if (showTrack && (showCancel || showReturn || showRate || showDisabledCancel)) {
                vTrackBorder.setVisibility(View.VISIBLE);
            }

            // An active cancel takes precedence over a disabled one; the disabled form is greyed
            // but stays tappable and sends a different code. The listener is attached even when
            // hidden, which has no effect while the view is GONE.
            if (showCancel) {
                tvCancelOrder.setVisibility(View.VISIBLE);
                tvCancelOrder.setOnClickListener(this);
            } else if (showDisabledCancel) {
                tvCancelOrder.setVisibility(View.VISIBLE);
                tvCancelOrder.setTextColor(Color.parseColor("#777676"));
                tvCancelOrder.setOnClickListener(this);
            } else {
                tvCancelOrder.setVisibility(View.GONE);
                tvCancelOrder.setOnClickListener(this);
            }
            if (showRate) {
                tvRateOrder.setVisibility(View.VISIBLE);
                tvRateOrder.setOnClickListener(this);
            }
            if (showReturn) {
                tvReturnOrder.setVisibility(View.VISIBLE);
                tvReturnOrder.setOnClickListener(this);
            }
            tvSupport.setOnClickListener(this);

            // The edit button has its listener attached whether shown or not; only its visibility
            // follows showEditOrder.
            if (showEditOrder) {
                tvEditOrder.setVisibility(View.VISIBLE);
                tvEditOrder.setOnClickListener(this);
            } else {
                tvEditOrder.setVisibility(View.GONE);
                tvEditOrder.setOnClickListener(this);
            }

            // The same button is always visible: "Retry Payment" when a retry is allowed,
            // otherwise "Reorder", and onClick sends 13 or 8 to match the label.
            if (retryPayment) {
                tvRetryPayment.setText("Retry Payment");
                tvRetryPayment.setVisibility(View.VISIBLE);
                vRetryPayment.setVisibility(View.VISIBLE);
                tvRetryPayment.setOnClickListener(this);
            } else {
                tvRetryPayment.setText("Reorder");
                tvRetryPayment.setOnClickListener(this);
                vRetryPayment.setVisibility(View.VISIBLE);
                tvRetryPayment.setVisibility(View.VISIBLE);
            }


            if (toShowFooter()) {
                llOrderOptions.setVisibility(View.VISIBLE);
            } else {
                llOrderOptions.setVisibility(View.GONE);
            }
            // The delivery-date line shows only when dateInfo is non-empty.
            if (!AppUtils2.isNotEmpty(dateInfo))
                tvDeliveryDate.setVisibility(View.GONE);
            else {
                tvDeliveryDate.setText(dateInfo);
                tvDeliveryDate.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps on the footer do nothing.
            if (onOptionClick == null) return;
            switch (view.getId()) {
                case R.id.tv_trackOrder:
                    onOptionClick.onOptionClicked(1);
                    break;
                case R.id.tv_cancelOrder:
                    // Reads showDisabledCancel at tap time, so a greyed cancel sends 9 and an
                    // active one sends 2.
                    if (showDisabledCancel) {
                        onOptionClick.onOptionClicked(9);
                    } else
                        onOptionClick.onOptionClicked(2);
                    break;
                case R.id.tv_returnOrder:
                    onOptionClick.onOptionClicked(3);
                    break;
                case R.id.tv_supportOrder:
                    onOptionClick.onOptionClicked(4);
                    break;
                case R.id.tv_rateOrder:
                    onOptionClick.onOptionClicked(5);
                    break;
                case R.id.tv_editOrder:
                    onOptionClick.onOptionClicked(10);
                    break;
                case R.id.tv_retry_payment:
                    if (retryPayment)
                        onOptionClick.onOptionClicked(13);
                    else
                        onOptionClick.onOptionClicked(8);
                    break;
                case R.id.tv_refundToBank:
                    // NEFT eligibility takes precedence over cbToNeft; with neither flag set, a
                    // refund tap sends nothing.
                    if (isNeftEligible) {
                        onOptionClick.onOptionClicked(12);
                    } else if (isCbToNeft) {
                        onOptionClick.onOptionClicked(11);
                    }
                    break;
            }
        }


    }


}
