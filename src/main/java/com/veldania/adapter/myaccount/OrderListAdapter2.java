/*
 * Lists an order's products, or its returned products in return mode, and in normal mode adds a
 * footer row of order actions after the products. The owning screen pushes state through setters:
 * order details, permission flags, delivery date and a fallback image URL. Product and footer
 * binding then read those fields, so setOrderDetail must come before any bind. Footer taps reach
 * the ActionListener as integer codes. Product images load through RequestManager's Volley
 * ImageLoader, with a configurable fallback URL.
 */
package com.veldania.adapter.myaccount;

import android.annotation.SuppressLint;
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
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.bean.order.OrderDetailBean;
import com.veldania.bean.order.OrderProductBean;
import com.veldania.bean.myaccount.ProductVariant;
import com.veldania.bean.order.ReturnProductBean;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<OrderProductBean> products;
    /**
     * Starts empty so getItemCount and getItemViewType work in return mode even before
     * setReturnProducts is called.
     */
    private List<ReturnProductBean> returnProducts = new ArrayList();
    private OrderDetailsActivity.ActionListener listener;
    private Context context;
    /**
     * Switches every row between returnProducts and products, and removes the footer slot from the
     * count.
     */
    private boolean returnMode;
    /**
     * Read without null checks by product rows and the footer, so it must be set before the
     * adapter binds.
     */
    private OrderDetailBean orderDetail;


    /**
     * Action flags set by the owner. bind() uses them to decide which footer buttons and dividers
     * show. onClick uses partialCancel, retryPayment, bankRefund and refundable to choose the code
     * it sends.
     */
    private boolean canCancel = false;
    private boolean partialCancel = false;
    private boolean canEdit = false;
    private boolean canReturn = false;
    private boolean canTrack = false;
    private boolean canRate = false;
    private boolean refundable = false;
    private boolean bankRefund = false;
    private boolean retryPayment = false;

    /**
     * Loaded in place of a product image that fails or returns no bitmap; null or empty turns the
     * fallback off.
     */
    private String fallbackImageUrl = "";


    private String statusNote = "";
    private String footerNote = "";
    private String deliveryDate = "";
    /**
     * Only the value 1 is checked, in bind(), where it shows the free sample layout.
     */
    private int statusType;


    //constructor
    public OrderListAdapter2(List<OrderProductBean> products) {
        this.products = products;
    }

    /**
     * Always true, so bind() always shows the options layout.
     */
    private boolean canShowOptions() {
        return true;
    }

    /**
     * Opens orderDetail.ecodLink through AppUtils2.openInChrome; the prepay button is wired only
     * when that link is non-empty.
     */
    private void openPrepay(View view) {
        AppUtils2.openInChrome(orderDetail.ecodLink, context);
    }

    /**
     * Null paths are ignored. Relative paths get a fixed CDN base prepended, e.g. "p/1.jpg"
     * becomes the base followed by "p/1.jpg". Anything containing "http" is used unchanged.
     */
    private void loadImage(final ImageView imageView, final String imgUrl) {
        if (imgUrl == null) return;
        String imgUrl1;
        if (!imgUrl.contains("http"))
            imgUrl1 = "http://cdn1.images.example/" + imgUrl;
        else
            imgUrl1 = imgUrl;
        RequestManager.getInstance(context).getImageLoader(context).get(imgUrl1, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                imageView.setImageBitmap(container.getBitmap());
                // Volley calls onResponse with a null bitmap when the image is not yet cached; that
                // immediate call does not lead to the fallback. The inequality test stops the
                // fallback from reloading itself.
                if (!isImmediate && fallbackImageUrl != null && !fallbackImageUrl.isEmpty() && !fallbackImageUrl.equalsIgnoreCase(imgUrl) && container.getBitmap() == null) {
                    loadImage(imageView, fallbackImageUrl);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logException(error);
                // On error, the fallback is loaded unless the failing URL is the fallback itself;
                // a failing fallback is only logged.
                if (fallbackImageUrl != null && !fallbackImageUrl.isEmpty() && !fallbackImageUrl.equalsIgnoreCase(imgUrl)) {
                    loadImage(imageView, fallbackImageUrl);
                }
            }
        });
    }


    /**
     * Stored as refundable; onClick sends 11 for the refund view only when bankRefund is false and
     * this flag is true.
     */
    public void setReturnRequested(boolean visible) {
        this.refundable = visible;
    }

    public void setSubtitle(String date) {
        this.deliveryDate = date;
    }

    /**
     * Stores statusType, which bind() reads only to toggle the free sample layout.
     */
    public void setRating(int statusType) {
        this.statusType = statusType;
    }

    public void setSupportEnabled(boolean support) {
    }

    public void setOutOfStock(boolean tracking) {
    }

    public void setFallbackImageUrl(String url) {
        fallbackImageUrl = url;
    }

    public void setSupportNote(String note) {
    }

    /**
     * Stored as bankRefund, which takes precedence over refundable in onClick: when true, the
     * refund view sends 12.
     */
    public void setRefunded(boolean visible) {
        this.bankRefund = visible;

    }

    public void setActionListener(OrderDetailsActivity.ActionListener listener) {
        this.listener = listener;
    }

    public void setOrderDetail(OrderDetailBean orderDetail) {
        this.orderDetail = orderDetail;
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must trigger the
     * refresh.
     */
    public void setProducts(List<OrderProductBean> products) {
        this.products = products;
    }

    public void setReturnProducts(List<ReturnProductBean> returnProducts) {
        this.returnProducts = returnProducts;
    }

    /**
     * Changes the data source and the item count; no notify call is made here, so the caller
     * refreshes afterwards.
     */
    public void setReturnMode(boolean returnMode) {
        this.returnMode = returnMode;
    }

    public void setCancelEnabled(boolean canCancel) {
        this.canCancel = canCancel;
    }

    /**
     * True keeps the cancel button visible with a fixed text color, and its tap sends 9 instead of
     * 2.
     */
    public void setCancelDisabled(boolean partialCancel) {
        this.partialCancel = partialCancel;
    }

    public void setEditEnabled(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setRatingEnabled(boolean canRate) {
        this.canRate = canRate;
    }

    public void setReturnEnabled(boolean canReturn) {
        this.canReturn = canReturn;
    }

    public void setTrackEnabled(boolean canTrack) {
        this.canTrack = canTrack;
    }


    public void setInfoText(String footerNote) {

        this.footerNote = footerNote;
    }

    public void setStatusText(String statusNote) {
        this.statusNote = statusNote;
    }

    public void setInfoVisible(boolean footerVisible) {
    }

    public void setRetryPaymentEnabled(boolean payment) {
        retryPayment = payment;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is kept for binding, image loading and the prepay link.
        context = parent.getContext();
        // Type 1 is a product row; any other type, which means 0 for the footer slot, gets the
        // footer layout.
        if (viewType == 1)
            return new ProductViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_product, parent, false));
        return new OrderOptionsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_order_list, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the active list is the footer (type 0); e.g. with 3 products,
        // position 3 is the footer.
        if (returnMode) {
            return position == returnProducts.size() ? 0 : 1;
        } else

            return position == products.size() ? 0 : 1;
    }

    @Override
    public int getItemCount() {

        // Return mode counts only returned products, with no footer slot. Normal mode adds one
        // footer row after the products, e.g. 3 products give 4 items. An empty list shows
        // nothing, not even the footer.
        if (returnMode) {
            if (returnProducts.isEmpty())
                return 0;
            return returnProducts.size();
        } else {
            if (products.isEmpty())
                return 0;
            return products.size() + 1;
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer reads only adapter fields, so bind() needs no position.
        if (getItemViewType(position) == 0) {
            ((OrderOptionsViewHolder) holder).bind();
        } else {
            ProductViewHolder product = (ProductViewHolder) holder;
            if (returnMode) {
                // Return rows take the name from returnStatus and the price from returnReasonName,
                // passed through parseIntOrZero and formatThousands. The quantity comes from
                // returnType.
                product.nameView.setText(returnProducts.get(position).returnStatus);
                product.priceView.setVisibility(View.VISIBLE);
                product.priceView.setText("Price: " + context.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(NumberUtils.parseIntOrZero(returnProducts.get(position).returnReasonName)) + " | Qty: " + returnProducts.get(position).returnType);
                StringBuilder variants = new StringBuilder();
                // The images map is joined as "key: value" pairs separated by " |  "; unlike the
                // product branch, no entry is skipped.
                if (returnProducts.get(position).images.size() > 0) {

                    for (Map.Entry entry : returnProducts.get(position).images
                            .entrySet()) {
                        if (variants.length() > 0) {
                            variants.append(" |  ").append(entry.getKey()).append(": ").append(entry.getValue());
                        } else {
                            variants = new StringBuilder(entry.getKey() + ": " + entry.getValue());
                        }

                    }

                }
                if (AppUtils2.isNotEmpty(variants.toString())) {
                    product.variantsView.setText(variants.toString());
                    product.variantsView.setVisibility(View.VISIBLE);
                } else {
                    product.variantsView.setVisibility(View.GONE);
                }

            } else {
                product.nameView.setText(products.get(position).productName);
                product.priceView.setVisibility(View.VISIBLE);
                // The price line is the rupee string resource, then sellingPrice run through
                // parseIntOrZero and formatThousands, then " | Qty: " and the amount.
                product.priceView.setText("Price: " + context.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(NumberUtils.parseIntOrZero(products.get(position).sellingPrice)) + " | Qty: " + products.get(position).amount);
                StringBuilder variants = new StringBuilder();
                // Builds the same summary as the return branch but from variantMap, leaving out
                // entries whose variantName is empty.
                if (products.get(position).variantMap.size() > 0) {

                    for (Map.Entry<String, ProductVariant> entry : products.get(position).variantMap
                            .entrySet()) {
                        ProductVariant variant = entry.getValue();
                        if (variants.length() > 0) {
                            if (AppUtils2.isNotEmpty(variant.variantName))
                                variants.append(" |  ").append(variant.optionName).append(": ").append(variant.variantName);
                        } else {
                            if (AppUtils2.isNotEmpty(variant.variantName))
                                variants = new StringBuilder(variant.optionName + ": " + variant.variantName);
                        }

                    }
                }
                if (AppUtils2.isNotEmpty(variants.toString())) {
                    product.variantsView.setText(variants.toString());
                    product.variantsView.setVisibility(View.VISIBLE);
                } else
                    product.variantsView.setVisibility(View.GONE);

                // The COD block appears only when AppUtils2.isCodPrepaidEligible accepts the order
                // status and an ecodLink exists. Otherwise it is hidden, so a recycled row does
                // not keep an earlier block.
                if (AppUtils2.isCodPrepaidEligible(context, orderDetail.status) && AppUtils2.isNotEmpty(orderDetail.ecodLink)) {
                    product.codLayout.setVisibility(View.VISIBLE);
                    // Status "n" shows the bare total; any other status prefixes the total with
                    // "COD: ".
                    if ("n".equalsIgnoreCase(orderDetail.status))
                        product.codFeeView.setText(context.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(NumberUtils.parseIntOrZero(orderDetail.total)));
                    else
                        product.codFeeView.setText("COD: " + context.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(NumberUtils.parseIntOrZero(orderDetail.total)));
                    // A positive codFee is shown as the saving, e.g. codFee "40" gives "Save ",
                    // the symbol, the formatted 40 and ". Prepay Now". Zero or less shows plain
                    // Prepay Now.
                    if (NumberUtils.parseIntOrZero(orderDetail.codFee) > 0)
                        product.prepayButton.setText("Save " + context.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(NumberUtils.parseIntOrZero(orderDetail.codFee)) + ". Prepay Now");
                    else {
                        product.prepayButton.setText("Prepay Now");
                    }
                    product.prepayButton.setOnClickListener(view -> {
                        openPrepay(view);
                    });
                } else
                    product.codLayout.setVisibility(View.GONE);


            }
            // The image always comes from products; in return mode from the first order product
            // with the returned product's id (refundMode holds it). The size check skips positions
            // past that list, and the catch keeps a loading failure from breaking the bind.
            try {
                // The loop runs backward and overwrites index on each match, e.g. ids [A, B, A]
                // with refundMode A give index 0. With no match, index stays at the row position.
                int index = position;
                if (returnMode)
                    for (int i = products.size() - 1; i >= 0; i--)
                        if (products.get(i).productId.equalsIgnoreCase(returnProducts.get(position).refundMode)) index = i;
                if (products != null && products.size() > index) {
                    loadImage(product.imageView, products.get(index).imagePath);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }


    }

    /**
     * Views of one product row, including the price line and the prepay block that codLayout
     * wraps.
     */
    private static class ProductViewHolder extends RecyclerView.ViewHolder {

        //Order Product
        TextView nameView;
        ImageView imageView;
        TextView priceView;
        TextView variantsView;
        TextView codFeeView;
        TextView prepayButton;
        View codLayout;

        ProductViewHolder(View pView) {
            super(pView);

            nameView = (TextView) pView.findViewById(R.id.tv_product_name);
            imageView = (ImageView) pView.findViewById(R.id.iv_product_image);
            priceView = (TextView) pView.findViewById(R.id.tv_selling_price);
            variantsView = (TextView) pView.findViewById(R.id.tv_variants);
            codFeeView = (TextView) pView.findViewById(R.id.tv_cod_fee);
            prepayButton = (TextView) pView.findViewById(R.id.tv_prepay_now);
            codLayout = pView.findViewById(R.id.ll_cod_btn);
        }
    }

    /**
     * Non-static so bind() and onClick can read the adapter's flags, orderDetail and listener
     * directly.
     */
    private class OrderOptionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View optionsLayout;
        TextView trackButton;
        TextView cancelButton;
        TextView returnButton;
        TextView rateButton;
        TextView deliveryDateView;
        View cancelBorder;
        View trackBorder;
        TextView editButton;
        View returnBorder;
        TextView orderStatusView;
        TextView descriptionView;
        LinearLayout freeSampleLayout;
        View editBorder;
        TextView retryButton;
        View retryBorder;
        TextView supportButton;

        OrderOptionsViewHolder(View pView) {
            super(pView);
            optionsLayout = pView.findViewById(R.id.ll_orderOptions);
            trackButton = (TextView) pView.findViewById(R.id.tv_trackOrder);
            cancelButton = (TextView) pView.findViewById(R.id.tv_cancelOrder);
            returnButton = (TextView) pView.findViewById(R.id.tv_returnOrder);
            rateButton = (TextView) pView.findViewById(R.id.tv_rateOrder);
            deliveryDateView = (TextView) pView.findViewById(R.id.tv_delivery_date);
            cancelBorder = pView.findViewById(R.id.v_cancelBorder);
            trackBorder = pView.findViewById(R.id.v_trackBorder);
            editButton = (TextView) pView.findViewById(R.id.tv_editOrder);
            returnBorder = pView.findViewById(R.id.v_returnBorder);
            orderStatusView = (TextView) pView.findViewById(R.id.tv_orderStatus);
            descriptionView = (TextView) pView.findViewById(R.id.tv_desc);
            freeSampleLayout = pView.findViewById(R.id.ll_free_sample);
            editBorder = pView.findViewById(R.id.v_editOrder);
            retryButton = (TextView) pView.findViewById(R.id.tv_retry_payment);
            retryBorder = pView.findViewById(R.id.v_retry_payment);
            supportButton = (TextView) pView.findViewById(R.id.tv_supportOrder);
        }

        /**
         * Fills the footer from the orderDetail headings and the flags, then wires each action
         * button to this holder's onClick.
         */
        void bind() {
            if (AppUtils2.isNotEmpty(orderDetail.deliveryHeading)) {
                orderStatusView.setText(orderDetail.deliveryHeading);
                orderStatusView.setVisibility(View.VISIBLE);
            } else {
                orderStatusView.setVisibility(View.GONE);
            }
            if (AppUtils2.isNotEmpty(orderDetail.deliverySubHeading)) {
                descriptionView.setText(orderDetail.deliverySubHeading);
                descriptionView.setVisibility(View.VISIBLE);
            } else
                descriptionView.setVisibility(View.GONE);

            if (statusType == 1) {
                freeSampleLayout.setVisibility(View.VISIBLE);
            } else {
                freeSampleLayout.setVisibility(View.GONE);
            }
            // A color string that parseColor cannot read makes it throw, and the catch leaves the
            // current text color in place.
            try {
                orderStatusView.setTextColor(Color.parseColor(orderDetail.deliveryClassColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // All dividers start hidden and are switched on below only for the flag combinations
            // that need them.
            trackBorder.setVisibility(View.GONE);

            cancelBorder.setVisibility(View.GONE);
            returnBorder.setVisibility(View.GONE);
            // When tracking is allowed only the listener is set; the button's visibility is left
            // as it is.
            if (canTrack) {
                trackButton.setOnClickListener(this);
                trackBorder.setVisibility(View.VISIBLE);
            } else {
                trackButton.setVisibility(View.GONE);
                trackBorder.setVisibility(View.GONE);
            }
            // The most specific combination is tested first. Because && binds tighter than ||, the
            // third test means (cancel-or-partial and return) or (return and rate). Example:
            // cancel and return without rate or edit reach that branch and show only the return
            // divider.
            if ((canCancel || partialCancel) && canReturn && canRate && canEdit) {
                trackBorder.setVisibility(View.VISIBLE);
                cancelBorder.setVisibility(View.VISIBLE);
                returnBorder.setVisibility(View.VISIBLE);
                editBorder.setVisibility(View.VISIBLE);

            } else if ((canCancel || partialCancel) && canReturn && canRate) {
                trackBorder.setVisibility(View.VISIBLE);
                cancelBorder.setVisibility(View.VISIBLE);
                returnBorder.setVisibility(View.VISIBLE);

            } else if ((canCancel || partialCancel) && canReturn || canReturn && canRate) {
                returnBorder.setVisibility(View.VISIBLE);

            } else if ((canCancel || partialCancel) && canRate) {
                cancelBorder.setVisibility(View.VISIBLE);

            } else if ((canCancel || partialCancel) && canEdit) {
                editBorder.setVisibility(View.VISIBLE);

            } else {
                trackBorder.setVisibility(View.GONE);
            }
            // Tracking shown next to any other action always gets its divider, overriding the else
            // branch above.
            if (canTrack && (canCancel || canReturn || canRate || partialCancel)) {
                trackBorder.setVisibility(View.VISIBLE);
            }
            // Full cancel keeps the default text color and sends 2. Partial cancel uses a fixed
            // color and sends 9.
            if (canCancel) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(this);
            } else if (partialCancel) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setTextColor(Color.parseColor("#777676"));
                cancelButton.setOnClickListener(this);

            } else {
                cancelButton.setVisibility(View.GONE);
                cancelButton.setOnClickListener(this);
            }
            // Rate and return are only switched on here; nothing in bind() hides them.
            if (canRate) {
                rateButton.setVisibility(View.VISIBLE);
                rateButton.setOnClickListener(this);
            }
            if (canReturn) {
                returnButton.setVisibility(View.VISIBLE);
                returnButton.setOnClickListener(this);
            }
            supportButton.setOnClickListener(this);
            if (canEdit) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(this);
            } else {
                editButton.setVisibility(View.GONE);
                editButton.setOnClickListener(this);
            }
            // The retry slot is always shown. It reads Retry Payment and sends code 13 when
            // retryPayment is set, and otherwise reads Reorder and sends code 8.
            if (retryPayment) {
                retryButton.setText("Retry Payment");

                retryButton.setVisibility(View.VISIBLE);
                retryBorder.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(this);
            } else {
                retryButton.setText("Reorder");

                retryButton.setOnClickListener(this);
                retryBorder.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
            }
            if (canShowOptions()) {
                optionsLayout.setVisibility(View.VISIBLE);

            } else {
                optionsLayout.setVisibility(View.GONE);
            }
            if (AppUtils2.isNotEmpty(deliveryDate)) {
                deliveryDateView.setText(deliveryDate);
                deliveryDateView.setVisibility(View.VISIBLE);
            } else
                deliveryDateView.setVisibility(View.GONE);
        }

        /**
         * Translates the tapped view into the integer code expected by
         * ActionListener.onItemPicked; when there is no listener, taps are ignored.
         */
        @Override
        public void onClick(View v) {
            if (listener == null) return;
            switch (v.getId()) {
                case R.id.tv_trackOrder:
                    listener.onItemPicked(1);
                    break;
                case R.id.tv_cancelOrder:
                    if (partialCancel)
                        listener.onItemPicked(9);
                    else
                        listener.onItemPicked(2);
                    break;
                case R.id.tv_editOrder:

                        listener.onItemPicked(10);

                    break;
                case R.id.tv_retry_payment:
                    if (retryPayment) {
                        listener.onItemPicked(13);

                    } else
                        listener.onItemPicked(8);
                    break;
                case R.id.tv_rateOrder:
                    listener.onItemPicked(5);
                    break;
                case R.id.tv_returnOrder:
                    listener.onItemPicked(3);
                    break;
                // bankRefund wins over refundable: 12 when it is set, otherwise 11 when
                // refundable, otherwise nothing is sent.
                case R.id.tv_refundToBank:
                    if (bankRefund)
                        listener.onItemPicked(12);
                    else {
                        if (refundable)
                            listener.onItemPicked(11);
                    }
                    break;
                case R.id.tv_supportOrder:
                    listener.onItemPicked(4);
                    break;
                default:
                    break;
            }
        }
    }
}
