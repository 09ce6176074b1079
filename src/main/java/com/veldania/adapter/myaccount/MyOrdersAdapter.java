/*
 * Feeds a RecyclerView with a customer's orders and mixes in extra rows for one banner ad, one
 * recommended-products block and an optional loading footer. The ad and the recommendations are
 * fake OrderItemBean entries placed inside the same ordersList and told apart by their orderId, so
 * getItemViewType, onCreateViewHolder and onBindViewHolder all index into that one list. Each
 * order row is built from bean fields: status and delivery text, a payment summary, a capped set
 * of action buttons and a return/refund section. Taps are tracked and then forwarded with an
 * integer option code to the fragment's OnOrderOptionClick. Payment details are fetched lazily
 * through CartUtils, stored back on the bean, and the row is then rebound. The ad and the
 * recommendations load asynchronously and refresh the whole list when they arrive.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.PersonalizeProductAdapter;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.OrderPaymentInfo;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.listener.PersonalizeListener;
import com.veldania.myaccount.CluesBucksFragment;
import com.veldania.myaccount.OrderActions;
import com.veldania.myaccount.OrderDetailsActivity;
import com.veldania.myaccount.fragments.MyOrdersFragment;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.tracking.AccountTracker;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * The view types are told apart only by position: the footer is the slot one past the end of
 * ordersList, and the ad and cross-sell rows are list entries whose orderId matches a marker
 * constant.
 */
public class MyOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The four view-type ids (footer 2, ad 3, cross-sell 4 and order item 1) must stay distinct,
     * because onCreateViewHolder picks the layout by comparing against them.
     */
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CROSS_SELL_WIDGET = 4;
    public static final int TYPE_ADS_1 = 3;
    /**
     * This is the orderId of the fake entry that marks the ad slot; isPositionAd compares it
     * ignoring case.
     */
    public static final String AD_ITEM_ID = "Ads";
    /**
     * This is the orderId of the fake entry that marks the recommendations slot;
     * getPersonalizeBlock inserts it and isPositionCrossSell detects it.
     */
    public static final String CROSS_SELL_ITEM_ID = "crossSell";
    /**
     * Static, so the response is shared by every instance of this adapter and survives the adapter
     * itself. onCreateViewHolder reads whatever value was stored last.
     */
    private static PersonalizeParentBean personalizeParentBean;
    /**
     * Caps the action buttons counted in onBindViewHolder. Track, support and reorder are shown
     * only while the running count is still at or below this value.
     */
    private static final int MAX_BUTTON_COUNT = 5;
    /**
     * Holds real orders and the ad and cross-sell marker entries side by side, so positions passed
     * to notify calls and click listeners are positions in this mixed list.
     */
    private List<OrderItemBean> ordersList = new ArrayList<>();
    /**
     * When true, getItemCount reports one extra slot, and that slot is rendered as the loading
     * footer.
     */
    private boolean toShowLoading = false;
    private Context context;
    private OrderActions orderActions;
    private PublisherAdView publisherAdView1;
    private String productIdCorssSell;

    /**
     * Read again from preferences each time a holder is created. When false, the eCod button stays
     * hidden in every bound row.
     */
    private boolean isECodConfig = false;
    /**
     * Both flags are overwritten on every order bind, so outside this class they reflect only the
     * most recently bound row, not any particular order.
     */
    public boolean isReturnOrRefund = false;
    public boolean isRefund = false;
    public boolean toShowReorder = false;

    /**
     * May be null. The click listeners then still track the tap but forward nothing.
     */
    private MyOrdersFragment.OnOrderOptionClick onOrderOptionClick;
    /**
     * Used in the refund section to ask the order type through getTypeOfOrder.
     */
    private MyOrdersFragment fragment;
    private static final int TYPE_ITEM = 1;

    /**
     * The list reference is stored, not copied, so later inserts by setOrdersList or
     * getPersonalizeBlock also change the caller's list.
     */
    public MyOrdersAdapter(List<OrderItemBean> ordersList, Context context, MyOrdersFragment fragment) {
        this.ordersList = ordersList;
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Neither footer toggle calls a notify method, so the footer appears or disappears only on the
     * next notify issued by the caller or by this adapter.
     */
    public void showLoadingFooter() {
        this.toShowLoading = true;
    }

    public void hideLoadingFooter() {
        this.toShowLoading = false;
    }

    public List<OrderItemBean> getOrdersList() {
        return ordersList;
    }

    /**
     * Replaces the data with a fresh page. It inserts the ad marker and starts the recommendations
     * request, which later inserts its own marker asynchronously.
     */
    public void setOrdersList(List<OrderItemBean> ordersList) {
        // Adds marker entries into the list object the caller passed in; it is the same object and
        // not a copy.
        this.ordersList = ordersList;

        // Ad Block
        if (this.ordersList.size() > 3) {
            // The ad takes index 3 only when there are more than three entries. With five orders
            // the ad lands between the third and fourth order, giving six entries; with exactly
            // three orders no ad is added.
            OrderItemBean adItemBean = new OrderItemBean();
            adItemBean.orderId = AD_ITEM_ID;
            this.ordersList.add(3, adItemBean);
        }

        // Cross Sell Block
        getPersonalizeBlock();

        // Refreshes right away with the ad marker. The recommendations marker arrives later
        // through its own notifyDataSetChanged.
        notifyDataSetChanged();
    }

    /**
     * Appends the next page as it is and inserts no ad or recommendations markers, so those appear
     * only in the data passed to setOrdersList.
     */
    public void addOrdersList(List<OrderItemBean> ordersList) {
        this.ordersList.addAll(ordersList);
        notifyDataSetChanged();
    }

    public void setOnOrderOptionClick(MyOrdersFragment.OnOrderOptionClick onOrderOptionClick) {
        this.onOrderOptionClick = onOrderOptionClick;
    }

    /**
     * Only slot 1 has an ad unit, read from string resources. Any other slot number returns null.
     */
    private String getAdUnitId(int adSlotNum) {
        if (adSlotNum == 1) {
            return context.getString(R.string.ad_key_app_myaccount_320_100);
        } else {
            return null;
        }
    }

    /**
     * Configures the shared ad view, starts one request and refreshes the list once the ad
     * arrives. Any exception thrown during setup is logged and swallowed.
     */
    private void loadAd(final String adUnitId, PublisherAdView publisherAdView) {
        try {
            // Allows both banner sizes. The placeholder background is shown until a creative fills
            // the view.
            publisherAdView.setAdSizes(AdSize.LARGE_BANNER, AdSize.BANNER);
            publisherAdView.setBackgroundResource(R.drawable.ad_default_veldania_logo_large_banner);
            publisherAdView.setAdUnitId(adUnitId);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            publisherAdView.loadAd(adRequest);

            // The listener is attached after loadAd is called, so its callbacks depend on the load
            // not finishing before this point.
            publisherAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    LogUtils.logDebugTag(AD_ITEM_ID, "ad load success for " + adUnitId);
                    // Rebinds every row so the ad row can pick up the size of the loaded creative.
                    notifyDataSetChanged();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    LogUtils.logDebugTag(AD_ITEM_ID, "ad load Fail");
                }
            });

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * The checks run in order. The footer check comes first because the footer position equals
     * ordersList.size(), and reading the list at that index would fail; the ad and cross-sell
     * checks guard against it as well.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position))
            return TYPE_FOOTER;
        else if (isPositionAd(position)) {
            return TYPE_ADS_1;
        } else if (isPositionCrossSell(position)) {
            return TYPE_CROSS_SELL_WIDGET;
        }

        return TYPE_ITEM;
    }

    /**
     * True only for the slot just past the last list entry, which exists only while the loading
     * footer is on.
     */
    private boolean isPositionFooter(int position) {
        return position == ordersList.size();
    }

    /**
     * The position is range-checked before the list read, so asking about the footer slot returns
     * false instead of throwing.
     */
    private boolean isPositionCrossSell(int position) {
        return ordersList.size() > position && CROSS_SELL_ITEM_ID.equalsIgnoreCase(ordersList.get(position).orderId);
    }

    private boolean isPositionAd(int position) {
        return ordersList.size() > position && AD_ITEM_ID.equalsIgnoreCase(ordersList.get(position).orderId);
    }

    /**
     * Also re-reads context from the parent, so later binds and listeners use the RecyclerView's
     * context instead of the constructor's.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflate the layout
        context = parent.getContext();
        // The eCod flag comes from preferences with a default of false and is refreshed each time
        // any holder is created.
        isECodConfig = PrefsHelper.getBoolean(context, "ecod_enable_for_android", false);
        // The footer holder has no fields and is never bound, since onBindViewHolder handles only
        // order holders.
        if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false);
            return new MyLoadingFooter(v);
        } else if (viewType == TYPE_ADS_1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_adview_plp_fragment_one, parent, false);
            LinearLayout adViewLayout1 = view.findViewById(R.id.adViewLayout);
            view.findViewById(R.id.line).setVisibility(View.GONE);
            // A single ad view is created once per adapter and loaded only once. Later ad holders
            // reuse that same instance.
            if (publisherAdView1 == null) {
                publisherAdView1 = new PublisherAdView(parent.getContext());
                String adUnit = getAdUnitId(1);
                loadAd(adUnit, publisherAdView1);
            }
            // A view can have only one parent, so the shared ad view is first removed from the row
            // that last held it. removeAllViews clears that old container completely.
            if (publisherAdView1.getParent() != null) {
                ((ViewGroup) publisherAdView1.getParent()).removeAllViews();
            }
            adViewLayout1.addView(publisherAdView1);
            return new AdsViewHolder(view);
        } else if (viewType == TYPE_CROSS_SELL_WIDGET) {
            // The recommendations are filled in at creation time, not at bind time. A holder
            // created before the response arrives shows the layout unfilled until a notify makes a
            // new holder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_personalized_block, parent, false);
            CrossSellHolder crossSellHolder = new CrossSellHolder(view);

            // Fills the block only when the stored response has a product list that passes
            // AppUtils2.isNotEmpty.
            if (AppUtils2.isNotEmpty(personalizeParentBean) && AppUtils2.isNotEmpty(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
                displayPersonalizeBlock(personalizeParentBean, productIdCorssSell, "ALSO_BOUGHT", crossSellHolder);
            }
            return crossSellHolder;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_order, parent, false);
            return new MyOrdersViewHolder(v);
        }
    }


    /**
     * Only order rows are bound here. Ad, cross-sell and footer holders are left exactly as
     * onCreateViewHolder built them. Each order must have at least one productItems entry, because
     * the first product supplies the name, quantity, variant and image.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder parentHolder, final int position) {

        // The rupee symbol comes from resources and prefixes every amount shown in the row.
        final String rupeeSymbol = context.getString(R.string.rupee_symbol);
        if (parentHolder instanceof MyOrdersViewHolder) {
            // position indexes the mixed list, which is fine here because marker entries never
            // reach this branch.
            final OrderItemBean orderItemBean = ordersList.get(position);
            final MyOrdersViewHolder holder = (MyOrdersViewHolder) parentHolder;
            // Only the first product of the order is shown, with its name, quantity and variant.
            holder.tvProductName.setText(orderItemBean.productItems.get(0).productName);
            holder.tvOrderId.setText(String.valueOf(orderItemBean.orderId));
            holder.tvItems.setText("Qty: " + orderItemBean.productItems.get(0).amount);

            if (AppUtils2.isNotEmpty(orderItemBean.productItems.get(0).variantTxt)) {
                holder.tvVariants.setText(orderItemBean.productItems.get(0).variantTxt);
                holder.tvVariants.setVisibility(View.VISIBLE);
            } else {
                holder.tvVariants.setVisibility(View.GONE);
            }

            // When paymentId is exactly "6", the payable row shows total passed through
            // NumberUtils.parseIntOrZero; any other value hides the row.
            if ("6".equals(orderItemBean.paymentId)) {
                holder.tvCodPayable.setText(rupeeSymbol + NumberUtils.parseIntOrZero(orderItemBean.total));
                holder.llCodPayable.setVisibility(View.VISIBLE);
            } else {
                holder.llCodPayable.setVisibility(View.GONE);
            }

            // The prepay button needs both the AppUtils2.isCodPrepaidEligible check on the status
            // and a non-empty codToPrepaidUrl. The URL is opened from the tvPrePayNow listener.
            if (AppUtils2.isCodPrepaidEligible(context, orderItemBean.status) && AppUtils2.isNotEmpty(orderItemBean.codToPrepaidUrl)) {
                holder.llCodBtn.setVisibility(View.VISIBLE);
                // Status "n" shows the bare amount; any other status prefixes it with "COD: ".
                if ("n".equalsIgnoreCase(orderItemBean.status)) {
                    holder.tvCodTotal.setText(rupeeSymbol + NumberUtils.parseIntOrZero(orderItemBean.total));
                } else {
                    holder.tvCodTotal.setText("COD: " + rupeeSymbol + NumberUtils.parseIntOrZero(orderItemBean.total));
                }

                // A fee of 40 renders as "Save ₹40. Prepay Now". A zero or unparseable fee falls
                // back to the plain "Prepay Now".
                final int codFee = NumberUtils.parseIntOrZero(orderItemBean.codFee);
                if (codFee > 0) {
                    holder.tvPrePayNow.setText("Save " + rupeeSymbol + codFee + ". Prepay Now");
                } else {
                    holder.tvPrePayNow.setText("Prepay Now");
                }
            } else {
                holder.llCodBtn.setVisibility(View.GONE);
            }

            // Shows cbUsed minus totalPartialPaidAmount, and only when the result is positive. For
            // example, 150 and 50 show 100, while 50 and 50 hide the row.
            if (orderItemBean.cbUsed - orderItemBean.totalPartialPaidAmount > 0) {
                holder.llCbUsed.setVisibility(View.VISIBLE);
                holder.tvCbUsed.setText(rupeeSymbol + (orderItemBean.cbUsed - orderItemBean.totalPartialPaidAmount));
            } else {
                holder.llCbUsed.setVisibility(View.GONE);
            }


            // Payment Settings
            if (AppUtils2.isNotEmpty(orderItemBean.paymentInfo)) {
                // The first payment entry supplies the method name and the date. Later entries
                // appear only in the bottom sheet.
                OrderPaymentInfo paymentInfo = orderItemBean.paymentInfo.get(0);

                // When orderIds is non-empty and paymentId is "6", only the partial amount is
                // shown. Otherwise the total and the partial amount are added, so a total of "499"
                // with 100 partial shows 599.
                if (AppUtils2.isNotEmpty(orderItemBean.orderIds) && "6".equalsIgnoreCase(orderItemBean.paymentId)) {
                    holder.tvPaymentMade.setText(rupeeSymbol + orderItemBean.totalPartialPaidAmount);
                } else {
                    holder.tvPaymentMade.setText(rupeeSymbol + (NumberUtils.parseIntOrZero(orderItemBean.total) + orderItemBean.totalPartialPaidAmount));
                }
                holder.llPaymentMade.setVisibility(View.VISIBLE);

                // With several entries, the method shows the first name plus a coloured count of
                // the rest: three entries give "+2more". Tapping it opens the full breakdown in
                // showBottomSheet.
                if (orderItemBean.paymentInfo.size() > 1) {
                    holder.tvPaymentMethod.setText(Html.fromHtml(paymentInfo.paymentName + "  <font color='#24a3b5'>+" + (orderItemBean.paymentInfo.size() - 1) + "more</font>"));
                    holder.tvPaymentMethod.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showBottomSheet(orderItemBean.paymentInfo);
                        }
                    });
                } else {
                    // An "EMI" payment type, after trimming, is appended in brackets. Any other
                    // type shows only the name.
                    if (AppUtils2.isNotEmpty(paymentInfo.udfPaymentType)) {
                        if (paymentInfo.udfPaymentType.trim().length() > 0 && paymentInfo.udfPaymentType.trim().equals("EMI")) {
                            holder.tvPaymentMethod.setText(paymentInfo.paymentName + " (" + paymentInfo.udfPaymentType + ")");
                        } else {
                            holder.tvPaymentMethod.setText(paymentInfo.paymentName);
                        }
                    } else {
                        holder.tvPaymentMethod.setText(paymentInfo.paymentName);
                    }
                }
                holder.llPaymentMethod.setVisibility(View.VISIBLE);
                holder.tvPaymentDate.setText(paymentInfo.paymentDate);

                holder.llPaymentDate.setVisibility(View.VISIBLE);

            } else {
                holder.llPaymentMade.setVisibility(View.GONE);
                holder.llPaymentMethod.setVisibility(View.GONE);
                holder.llPaymentDate.setVisibility(View.GONE);
            }


            // When EDD display is on and an edd string exists, the status line shows the delivery
            // promise and the secondary line shows statusName. The parse below can then replace
            // the promise with today, tomorrow or a delay label.
            if (orderItemBean.toShowEddPdd && AppUtils2.isNotEmpty(orderItemBean.edd)) {
                holder.tvExpectedDelivery.setVisibility(View.VISIBLE);
                holder.tvOrderStatus.setText("Delivering on " + orderItemBean.edd);
                holder.tvExpectedDelivery.setText(orderItemBean.statusName);
                try {
                    // edd must match the pattern "EEE, dd MMM yyyy" in US English. A string that
                    // does not parse throws, the error is logged, and the line keeps "Delivering
                    // on" followed by the raw edd.
                    Date date = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).parse(orderItemBean.edd);
                    if (DateUtils.isToday(date.getTime())) {
                        if (orderItemBean.isShipped) {
                            holder.tvOrderStatus.setText("Delivering Today");
                        } else {
                            holder.tvOrderStatus.setText("Shipment Delay");
                        }
                    } else if (DateUtils.isToday(date.getTime() - 86400000L)) {
                        if (orderItemBean.isShipped) {
                            holder.tvOrderStatus.setText("Delivering Tomorrow");
                        } else {
                            holder.tvOrderStatus.setText("Shipment Delay");
                        }
                    } else if (date.before(new Date())) {
                        if (orderItemBean.isShipped) {
                            holder.tvOrderStatus.setText("Transit Delay");
                        } else {
                            holder.tvOrderStatus.setText("Shipment Delay");
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            } else if (AppUtils2.isNotEmpty(orderItemBean.edd) && (orderItemBean.status.equalsIgnoreCase("H") || "C".equalsIgnoreCase(orderItemBean.status))) {
                // This branch is reached only when EDD display is off or edd is empty, and the
                // status is "H" or "C" ignoring case. The status is read without a null check, so
                // it must be non-null here.
                String deliveredDate = "";
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                try {
                    if (AppUtils2.isNotEmpty(orderItemBean.orderDeliveryDate)) {
                        deliveredDate = (dateFormat.format(new Date(Long.parseLong(orderItemBean.orderDeliveryDate) * 1000)));
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                // orderDeliveryDate is parsed as epoch seconds and multiplied by 1000. If it is
                // empty or not a number, the row falls back to statusName.
                if (AppUtils2.isNotEmpty(deliveredDate)) {
                    holder.tvOrderStatus.setText("Delivered on " + deliveredDate);
                    holder.tvExpectedDelivery.setVisibility(View.GONE);
                } else {
                    holder.tvOrderStatus.setText(orderItemBean.statusName);
                    holder.tvExpectedDelivery.setVisibility(View.GONE);
                }

            } else {
                // Every other order simply shows statusName and hides the secondary delivery line.
                holder.tvOrderStatus.setText(orderItemBean.statusName);
                holder.tvExpectedDelivery.setVisibility(View.GONE);
            }

            holder.tvDeliveryAddress.setText(orderItemBean.address);

            // Refund data wins over return data: an order with both ends with isRefund true. The
            // later refund section reads isRefund, so these three checks must run before it.
            if (orderItemBean.hasReturnData) {
                isReturnOrRefund = true;
                isRefund = false;
            }
            if (orderItemBean.hasRefundData) {
                isReturnOrRefund = true;
                isRefund = true;
            }
            if (!orderItemBean.hasReturnData && !orderItemBean.hasRefundData) {
                isReturnOrRefund = false;
                isRefund = false;
            }

            // The expanded state lives on the bean rather than on the holder, so a recycled holder
            // restores the correct state for whichever order it now shows.
            if (orderItemBean.expanded) {
                holder.tvSeeMoreDetails.setText(context.getString(R.string.see_less_details));
                holder.tvSeeMoreDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
                holder.llMOreDetails.setVisibility(View.VISIBLE);
            } else {
                holder.tvSeeMoreDetails.setText(context.getString(R.string.see_more_details));
                holder.tvSeeMoreDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
                holder.llMOreDetails.setVisibility(View.GONE);
            }


            // Toggles the details open or closed and then asks for payment info. getPaymentInfo
            // sends a request only when the row is now expanded and no payment info is stored yet.
            holder.tvSeeMoreDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!orderItemBean.expanded) {
                        orderItemBean.expanded = true;
                        holder.tvSeeMoreDetails.setText(context.getString(R.string.see_less_details));
                        holder.tvSeeMoreDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
                        holder.llMOreDetails.setVisibility(View.VISIBLE);
                    } else {
                        orderItemBean.expanded = false;
                        holder.tvSeeMoreDetails.setText(context.getString(R.string.see_more_details));
                        holder.tvSeeMoreDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
                        holder.llMOreDetails.setVisibility(View.GONE);
                    }
                    // On success the request stores the data and calls notifyItemChanged with the
                    // position captured when this row was bound.
                    getPaymentInfo(orderItemBean, position, false);
                }
            });


            // Opens the prepay URL captured from this row's bean through AppUtils2.openInChrome.
            holder.tvPrePayNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils2.openInChrome(orderItemBean.codToPrepaidUrl, context);
                }
            });


            holder.tvOrderDate.setText(orderItemBean.orderDate);
            // The total shown is total passed through parseIntOrZero plus totalPartialPaidAmount,
            // the same sum the payment-made row uses for most orders.
            holder.tvTotal.setText(rupeeSymbol + (NumberUtils.parseIntOrZero(orderItemBean.total) + orderItemBean.totalPartialPaidAmount));
            // Each listener is built with the holder's adapter position at bind time and a fixed
            // option code that the fragment interprets. The third argument is the tracking label.
            holder.tvReturn.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 3, "Home:My Orders:return"));
            holder.ivProductImage.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 6, "Home:My Orders:Product Detail"));
            holder.tvTrackOrder.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 1, "Home:My Orders:track Order"));
            // A non-empty cancellationText switches the cancel tap to option 9 instead of 2. The
            // visibility block below also greys the button text in that case.
            if (!"".equalsIgnoreCase(orderItemBean.cancellationText)) {
                holder.tvCancelOrder.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 9, "Home:My Orders:cancel disabled"));
            } else {
                holder.tvCancelOrder.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 2, "Home:My Orders:cancel"));
            }
            // The listener and the visibility below share this condition, so the button is shown
            // only when it also has a listener. cancellationMessage must be non-null for trim to
            // work.
            if (orderItemBean.isCancellationAllowed == 0 && orderItemBean.cancellationMessage.trim().length() > 0) {

                holder.tvCancelOrderTb.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 14, "Home:My Orders:cancel:Truebalance"));
            }
            holder.tvSupport.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 4, "Home:My Orders:support"));
            holder.rlMainItem.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 0, "Home:My Order:Order Detail"));
            holder.tvRate.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 5, "Home:My Orders:Rating"));
            holder.tvECod.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 7, "Home:My Orders:isECodEligible"));
            // retryPayment equal to 1 turns the reorder button into a retry action with option 13
            // and, further down, the "Retry Payment" label.
            if (orderItemBean.retryPayment == 1) {
                holder.tvReOrder.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 13, "Home:My Orders:Retry Payment"));
            } else {
                holder.tvReOrder.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 8, "Home:My Orders:ReOrder"));
            }
            holder.tvEditOrder.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 10, "Home:My Orders:EditOrder"));

            // isNeftEligible takes priority over isCbToNeft. If neither is set, no listener is
            // attached here and the button is hidden further down.
            if (orderItemBean.isNeftEligible) {
                holder.tvRefundToBank.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 12, "Home:My Orders:Refund To Bank"));
            } else if (orderItemBean.isCbToNeft) {

                holder.tvRefundToBank.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 11, "Home:My Orders:Add Bank Account"));
            }


            // These separators are reset first because some branches below, such as the track
            // button's hidden case, never hide their own separator.
            holder.vEcod.setVisibility(View.GONE);
            holder.vRateBorder.setVisibility(View.GONE);
            holder.vCancelBorder.setVisibility(View.GONE);
            holder.vReturnBorder.setVisibility(View.GONE);
            holder.vTrackBorder.setVisibility(View.GONE);

            // Counts the buttons made visible so far. Track, support and reorder check this count
            // against MAX_BUTTON_COUNT before they show.
            int buttonCount = 0;

            // Return, cancel, rate, eCod, edit and refund-to-bank each add one when shown, so the
            // count can reach six before track is considered.
            if (orderItemBean.isReturnAllowed) {
                holder.tvReturn.setVisibility(View.VISIBLE);
                holder.vReturnBorder.setVisibility(View.VISIBLE);
                buttonCount++;
            } else {
                holder.tvReturn.setVisibility(View.GONE);
                holder.vReturnBorder.setVisibility(View.GONE);
            }

            // Cancel is hidden only when cancellationText is empty and isCancellationAllowed is
            // not 1. Non-empty text keeps it visible even when cancellation is not allowed, and
            // greys it.
            if ("".equalsIgnoreCase(orderItemBean.cancellationText) && orderItemBean.isCancellationAllowed != 1) {
                holder.tvCancelOrder.setVisibility(View.GONE);
                holder.vCancelBorder.setVisibility(View.GONE);

            } else {
                holder.tvCancelOrder.setVisibility(View.VISIBLE);
                holder.vCancelBorder.setVisibility(View.VISIBLE);
                if (!"".equalsIgnoreCase(orderItemBean.cancellationText)) {
                    holder.tvCancelOrder.setTextColor(Color.parseColor("#777676"));
                }
                buttonCount++;
            }
            // This button does not add to buttonCount, so it never pushes track, support or
            // reorder out.
            if (orderItemBean.isCancellationAllowed == 0 && orderItemBean.cancellationMessage.trim().length() > 0) {
                holder.tvCancelOrderTb.setVisibility(View.VISIBLE);
                holder.vCancelTbBorder.setVisibility(View.VISIBLE);

            } else {
                holder.tvCancelOrderTb.setVisibility(View.GONE);
                holder.vCancelTbBorder.setVisibility(View.GONE);

            }

            // Rating is offered for status "H" or "C", compared after trimming and ignoring case,
            // when no feedback is recorded. The status must be non-null.
            if ((orderItemBean.status.trim().equalsIgnoreCase("H") || orderItemBean.status.trim().equalsIgnoreCase("C")) && !orderItemBean.feedbackStatus) {
                holder.tvRate.setVisibility(View.VISIBLE);
                holder.vRateBorder.setVisibility(View.VISIBLE);
                buttonCount++;

            } else {
                holder.tvRate.setVisibility(View.GONE);
                holder.vRateBorder.setVisibility(View.GONE);
            }

            //unpaid
            if (isECodConfig && orderItemBean.eCodPaymentStatus.equalsIgnoreCase("unpaid")
                    && AppUtils2.isNotEmpty(orderItemBean.eCodPaymentUrl.trim()) && orderItemBean.isECodEligible) {
                // All of these are required: the preference flag, an "unpaid" eCod status, a
                // non-blank eCod URL and eligibility. eCodPaymentStatus and eCodPaymentUrl must be
                // non-null.
                holder.vEcod.setVisibility(View.VISIBLE);
                holder.tvECod.setVisibility(View.VISIBLE);
                buttonCount++;
            } else {
                holder.vEcod.setVisibility(View.GONE);
                holder.tvECod.setVisibility(View.GONE);
            }

            // Edit button
            if (orderItemBean.isOrderEditable) {
                // An editable order adds one more button to the count.
                holder.vEditOrder.setVisibility(View.VISIBLE);
                holder.tvEditOrder.setVisibility(View.VISIBLE);
                buttonCount++;
            } else {
                holder.vEditOrder.setVisibility(View.GONE);
                holder.tvEditOrder.setVisibility(View.GONE);
            }

            // Refund to bank button
            if (orderItemBean.isNeftEligible) {
                // The label matches the option chosen for the listener above: refund for
                // NEFT-eligible orders, add-account for isCbToNeft orders.
                holder.tvRefundToBank.setText("Refund to Bank");
                holder.tvRefundToBank.setVisibility(View.VISIBLE);
                holder.vRefundToBank.setVisibility(View.VISIBLE);
                buttonCount++;
            } else if (orderItemBean.isCbToNeft) {
                holder.tvRefundToBank.setText("Add Bank Account");
                holder.tvRefundToBank.setVisibility(View.VISIBLE);
                holder.vRefundToBank.setVisibility(View.VISIBLE);
                buttonCount++;
            } else {
                holder.tvRefundToBank.setVisibility(View.GONE);
                holder.vRefundToBank.setVisibility(View.GONE);
            }

            // For example, return, cancel, rate and edit give 4, so track shows and the count
            // becomes 5. Support then shows because 5 is still within the cap, making 6, and
            // reorder is hidden.
            if (buttonCount <= MAX_BUTTON_COUNT && orderItemBean.isOrderTrackable) {
                holder.tvTrackOrder.setVisibility(View.VISIBLE);
                holder.vTrackBorder.setVisibility(View.VISIBLE);
                buttonCount++;
            } else {
                holder.tvTrackOrder.setVisibility(View.GONE);
            }

            // Support has no other condition and shows whenever the count is still within the cap.
            if (buttonCount <= MAX_BUTTON_COUNT) {
                holder.tvSupport.setVisibility(View.VISIBLE);
                buttonCount++;
            } else {
                holder.tvSupport.setVisibility(View.GONE);
            }

            // Reorder needs room under the cap and either a wholeSaleFlag other than 1 or a
            // pending payment retry. It does not add to the count because nothing comes after it.
            if (buttonCount <= MAX_BUTTON_COUNT && (orderItemBean.wholeSaleFlag != 1 || orderItemBean.retryPayment == 1)) {
                holder.vReOrder.setVisibility(View.VISIBLE);
                holder.tvReOrder.setVisibility(View.VISIBLE);
            } else {
                holder.vReOrder.setVisibility(View.GONE);
                holder.tvReOrder.setVisibility(View.GONE);
            }


            // The label always follows retryPayment, even when the button is hidden.
            if (orderItemBean.retryPayment == 1) {
                holder.tvReOrder.setText("Retry Payment");
            } else {
                holder.tvReOrder.setText("Reorder");
            }

            // textColor is taken from the bean as a colour int and applied directly.
            holder.tvOrderStatus.setTextColor(orderItemBean.textColor);
            // The image is requested for the first product. loadImage clears any old bitmap first,
            // so a recycled row never shows the previous order's picture.
            loadImage(holder.ivProductImage, orderItemBean.productItems.get(0).productImage);

            /********************************************************Return Refund****************************************************************/
            if (isRefund) {
                // Every refund row is first made visible, except pickup address, and the checks
                // below then hide the rows whose data is empty.
                holder.llReturnCreatedOn.setVisibility(View.VISIBLE);
                holder.llReturnId.setVisibility(View.VISIBLE);
                holder.llReturnReason.setVisibility(View.VISIBLE);
                holder.llReturnShipping.setVisibility(View.VISIBLE);
                holder.llPickUpAddress.setVisibility(View.GONE);
                holder.llAskedFor.setVisibility(View.VISIBLE);
                holder.llExpectedDateOfRefund.setVisibility(View.VISIBLE);
                holder.llModeOfRefund.setVisibility(View.VISIBLE);
                holder.llRefundAmount.setVisibility(View.VISIBLE);
                holder.llExpectedDateToReflectInAccount.setVisibility(View.VISIBLE);
                holder.llRefundStatus.setVisibility(View.VISIBLE);

                // The creation time comes only from timestamp, read as epoch seconds by getDate,
                // and only when return data exists.
                if(orderItemBean.hasReturnData){
                    holder.tvReturnCreatedOn.setText(getDate(orderItemBean.timestamp,"dd MMM yyyy hh:mm a"));
                    holder.llReturnCreatedOn.setVisibility(View.VISIBLE);
                } else {
                    holder.llReturnCreatedOn.setVisibility(View.GONE);
                }

                if(AppUtils2.isNotEmpty(orderItemBean.returnId)) {
                    holder.tvReturn_Id.setText(orderItemBean.returnId);
                    holder.llReturnId.setVisibility(View.VISIBLE);
                } else {
                    holder.llReturnId.setVisibility(View.GONE);
                }

                if(AppUtils2.isNotEmpty(orderItemBean.refundStatus)) {
                    holder.tvRefundStatus.setText(orderItemBean.refundStatus);
                    holder.llRefundStatus.setVisibility(View.VISIBLE);
                } else {
                    holder.llRefundStatus.setVisibility(View.GONE);
                }

                if(AppUtils2.isNotEmpty(orderItemBean.reason)) {
                    holder.tvReturnReason.setText(orderItemBean.reason);
                    holder.llReturnReason.setVisibility(View.VISIBLE);
                } else {
                    holder.llReturnReason.setVisibility(View.GONE);
                }

                // "Y" chooses the pickup wording; any other non-empty value chooses the
                // customer-ships wording.
                if(AppUtils2.isNotEmpty(orderItemBean.pickUpFromMyShippingAddress)) {
                    holder.llReturnShipping.setVisibility(View.VISIBLE);
                    if (orderItemBean.pickUpFromMyShippingAddress.equals("Y")) {
                        holder.tvReturnShipping.setText("I want veldania to pickup this product");
                    } else {
                        holder.tvReturnShipping.setText("Customer will send product");
                    }

                } else {
                    holder.llReturnShipping.setVisibility(View.GONE);
                }

                // The pickup address text is filled even though its row stays hidden in this
                // section.
                holder.tvPickUpAddress.setText(orderItemBean.address);

                if(AppUtils2.isNotEmpty(orderItemBean.actionDescription)) {
                    holder.tvAskedFor.setText(orderItemBean.actionDescription);
                    holder.llAskedFor.setVisibility(View.VISIBLE);
                } else {
                    holder.llAskedFor.setVisibility(View.GONE);
                }

                holder.tvExpectedDateOfRefund.setText(orderItemBean.expectedRefundDate);

                // The refund mode is compared after lower-casing, so "CluesBucks" and "cluesbucks"
                // both match. Together with cbToNeftEligibility it shows the fixed label in the
                // accent colour, which also makes the tap handler below open the
                // CluesBucksFragment.
                if(orderItemBean.refundMode.toLowerCase().equals("cluesbucks") && orderItemBean.cbToNeftEligibility){
                    holder.tvModeOfRefund.setText("CluesBucks");
                    holder.tvModeOfRefund.setTextColor(context.getResources().getColor(R.color.teal_primary));
                }
                else{
                    // Otherwise the text is built piece by piece. Payment names are joined with
                    // "/", then refundMode is added for paymentId "6", then the label if cbUsed is
                    // positive, and refundMode is used alone if the text is still empty.
                    holder.tvModeOfRefund.setTextColor(context.getResources().getColor(R.color.black_primary));
                    // For entries A and B the loop yields "A/B". With paymentId "6", refundMode
                    // "X" and cbUsed 20, the text ends as "A/B/X/CluesBucks".
                    if (orderItemBean.paymentInfo != null) {
                        holder.tvModeOfRefund.setText("");
                        for (int j = 0; j < orderItemBean.paymentInfo.size(); j++) {
                            if (j == (orderItemBean.paymentInfo.size() - 1)) {
                                holder.tvModeOfRefund.append(orderItemBean.paymentInfo.get(j).paymentName);
                            } else {
                                holder.tvModeOfRefund.append(orderItemBean.paymentInfo.get(j).paymentName + "/");
                            }
                        }
                    }
                    // paymentId and refundMode are dereferenced without null checks, so both must
                    // be non-null in this section.
                    if (orderItemBean.paymentId.equals("6") && !orderItemBean.refundMode.toLowerCase().equals("cluesbucks")) {
                        if (holder.tvModeOfRefund.getText().toString().trim().length() == 0) {
                            holder.tvModeOfRefund.setText(orderItemBean.refundMode);
                        } else {
                            holder.tvModeOfRefund.append("/" + orderItemBean.refundMode);
                        }
                    }
                    if (orderItemBean.cbUsed > 0) {
                        if (holder.tvModeOfRefund.getText().toString().trim().length() == 0) {
                            holder.tvModeOfRefund.setText("CluesBucks");
                        } else {
                            holder.tvModeOfRefund.append("/CluesBucks");
                        }
                    }

                    // Used only when no payment names, refund mode or cbUsed produced any text.
                    if (holder.tvModeOfRefund.getText().toString().trim().length() == 0) {
                        holder.tvModeOfRefund.setText(orderItemBean.refundMode);
                    }
                }

                // Eligible orders drop the reflect-date row and make the amount tappable with
                // option 15. Others clear that listener so a recycled holder cannot keep it.
                if(orderItemBean.cbToNeftEligibility) {
                    holder.llExpectedDateToReflectInAccount.setVisibility(View.GONE);
                    holder.tvRefundAmount.setOnClickListener(onClick(parentHolder.getAdapterPosition(), 15, "Home:My Orders:CB to NEFT"));
                    // The amount is round(parseFloat(total) + round(cbUsed)): total "499.6" and
                    // cbUsed 20.4 give 499.6 + 20 = 519.6, shown as 520. The link text depends on
                    // the fragment calling the order "Prepaid".
                    if(fragment.getTypeOfOrder(orderItemBean).equals("Prepaid")){
                        holder.tvRefundAmount.setText(Html.fromHtml("\u20b9" + Math.round(Float.parseFloat(orderItemBean.total) + Math.round(orderItemBean.cbUsed)) + "<font color='#24a3b5'>   Transfer CB to Original Source</font>"));
                    } else {
                        holder.tvRefundAmount.setText(Html.fromHtml("\u20b9" + Math.round(Float.parseFloat(orderItemBean.total) + Math.round(orderItemBean.cbUsed)) + "<font color='#24a3b5'>   Transfer CB to Bank</font>"));
                    }
                }else {
                    // total must parse as a float here. Float.parseFloat throws on a null or
                    // non-numeric value, and nothing in this method catches it.
                    holder.tvRefundAmount.setOnClickListener(null);
                    holder.llExpectedDateToReflectInAccount.setVisibility(View.VISIBLE);
                    holder.tvExpectedDateToReflect.setText(orderItemBean.expectedRefundDate);
                    holder.tvRefundAmount.setText("\u20b9" + Math.round(Float.parseFloat(orderItemBean.total) + Math.round(orderItemBean.cbUsed)));
                    holder.tvModeOfRefund.setTextColor(context.getResources().getColor(R.color.black_primary));
                }

                // A refund row replaces the payment summary, total and delivery address, so those
                // rows are hidden even if earlier code made them visible.
                holder.llPaymentDate.setVisibility(View.GONE);
                holder.llPaymentMethod.setVisibility(View.GONE);
                holder.llPaymentMade.setVisibility(View.GONE);
                holder.llCbUsed.setVisibility(View.GONE);
                holder.llCodPayable.setVisibility(View.GONE);
                holder.llTotal.setVisibility(View.GONE);
                holder.llDeliveryAddress.setVisibility(View.GONE);

            } else {
                // Rows without refund data hide the whole refund section and restore the total and
                // address rows, which a previous refund bind may have hidden.
                holder.llReturnCreatedOn.setVisibility(View.GONE);
                holder.llReturnId.setVisibility(View.GONE);
                holder.llReturnReason.setVisibility(View.GONE);
                holder.llReturnShipping.setVisibility(View.GONE);
                holder.llPickUpAddress.setVisibility(View.GONE);
                holder.llAskedFor.setVisibility(View.GONE);
                holder.llExpectedDateOfRefund.setVisibility(View.GONE);
                holder.llModeOfRefund.setVisibility(View.GONE);
                holder.llRefundAmount.setVisibility(View.GONE);
                holder.llExpectedDateToReflectInAccount.setVisibility(View.GONE);
                holder.llRefundStatus.setVisibility(View.GONE);
                holder.llTotal.setVisibility(View.VISIBLE);
                holder.llDeliveryAddress.setVisibility(View.VISIBLE);
            }

            // Attached on every bind, even when the section is hidden, so the check reads the
            // label at tap time and not at bind time.
            holder.tvModeOfRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the CluesBucks screen only when the mode text is exactly "CluesBucks".
                    // context must be a VeldaniaBaseActivity for the cast.
                    if(holder.tvModeOfRefund.getText().toString().trim().equals("CluesBucks")){
                        ((VeldaniaBaseActivity) context).addFragment(new CluesBucksFragment(),"default",true);
                    }
                }
            });
        }
    }

    /**
     * Returns true only when a payment request is actually started. It returns false when the row
     * is collapsed and this is not a click, when paymentInfo already exists, when no ids can be
     * built, or when building them throws.
     */
    private boolean getPaymentInfo(final OrderItemBean orderItemBean, final int position, final boolean fromClick) {
        JSONArray ids = null;
        try {
            // A collapse toggle, which arrives with expanded false and fromClick false, sends
            // nothing.
            if (!orderItemBean.expanded && !fromClick) {
                return false;
            }
            // Payment info is fetched at most once per bean. After it is stored, every later call
            // returns false here.
            if (orderItemBean.paymentInfo != null) {
                return false;
            }

            // For paymentId "6" only a non-empty orderIds list is used. Without it, ids stays null
            // and the check below returns false.
            if ("6".equals(orderItemBean.paymentId) && AppUtils2.isNotEmpty(orderItemBean.orderIds)) {
                ids = new JSONArray(orderItemBean.orderIds);
            } else if (!"6".equals(orderItemBean.paymentId)) {
                // Other payment ids start from orderIds or else paidOrderId, then always add the
                // order's own id. For example, paidOrderId ["11","12"], orderId "13" and
                // parentOrderId "0" give ["11","12","13"].
                if (AppUtils2.isNotEmpty(orderItemBean.orderIds)) {
                    ids = new JSONArray(orderItemBean.orderIds);
                } else if (AppUtils2.isNotEmpty(orderItemBean.paidOrderId)) {
                    ids = new JSONArray();
                    for (String id : orderItemBean.paidOrderId) {
                        ids.put(id);
                    }
                }
                // With neither source present, the array still starts empty so the order's own id
                // can be added.
                if (ids == null) {
                    ids = new JSONArray();
                }
                ids.put(orderItemBean.orderId);

                // A parentOrderId that parses to 0, or is passed through parseIntOrZero as
                // unreadable, is left out.
                if (NumberUtils.parseIntOrZero(orderItemBean.parentOrderId) != 0) {
                    ids.put(orderItemBean.parentOrderId);
                }
            }
            // Nothing is requested when the id array fails the AppUtils2.isNotEmpty check.
            if (!AppUtils2.isNotEmpty(ids)) {
                return false;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
            return false;
        }
        try {
            // The response arrives through this listener. Exceptions thrown while setting up the
            // call are only logged, and true is still returned, so the click path then waits for a
            // response.
            new CartUtils().getPaymentData(context, ids, new NetworkRequestListener<ArrayList<OrderPaymentInfo>>() {
                @Override
                public void onResponse(ArrayList<OrderPaymentInfo> data, int errorCode) {
                    try {
                        // Only error code 0 stores the data and rebinds the row at the position
                        // captured when the request started.
                        if (errorCode == 0) {
                            orderItemBean.paymentInfo = data;
                            notifyItemChanged(position);
                        }

                        // A click opens the details screen whatever the error code, passing the
                        // bean and its flags as extras, so it opens even if payment info did not
                        // arrive.
                        if (fromClick) {
                            Intent intent = new Intent(context, OrderDetailsActivity.class);
                            intent.putExtra("orderData", orderItemBean);
                            intent.putExtra("orderId", orderItemBean.orderId);
                            intent.putExtra("order_qr_flag", orderItemBean.flagForQrCode);
                            intent.putExtra("to_show_edd_pdd", orderItemBean.toShowEddPdd);
                            context.startActivity(intent);
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        // Reaching this point means a request was started. onClick relies on this so it does not
        // also forward option 0 to the listener.
        return true;
    }

    /**
     * Builds one listener per button. The position and option are frozen at bind time, and the tap
     * is tracked before any checks run.
     */
    private View.OnClickListener onClick(final int pos, final int option, final String trackScreen) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountTracker.trackMenuItemClick(context, false, trackScreen);
                // Taps are dropped when no listener is set, when the bind-time position was -1, or
                // when the list has since shrunk below that position.
                if (onOrderOptionClick == null || pos <= -1 || pos >= ordersList.size()) {
                    return;
                }
                // Option 0 opens details. It first tries to fetch payment info and lets the
                // activity launch happen in the response; only if no request starts does it
                // forward to the fragment.
                if (option == 0) {
                    if (!getPaymentInfo(ordersList.get(pos), pos, true)) {
                        onOrderOptionClick.onOptionClicked(ordersList.get(pos), pos, option);
                    }
                } else {
                    onOrderOptionClick.onOptionClicked(ordersList.get(pos), pos, option);
                }
            }
        };
    }

    /**
     * Loads a product image through the shared Volley ImageLoader into a view that may be
     * recycled.
     */
    private void loadImage(final ImageView imageView, String imageUrl) {
        imageView.setImageDrawable(null);
        // The URL is stored as the view's tag so a response meant for an earlier row can be
        // recognised and ignored.
        imageView.setTag(imageUrl);
        VolleySingleton singleton = VolleySingleton.getInstance(context);
        ImageLoader imageLoader = singleton.getImageLoader();
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley may first call back with isImmediate true and a null bitmap when nothing
                // is cached. The bitmap is applied only when the request URL still matches the
                // tag, compared ignoring case.
                if (((String) imageView.getTag()).equalsIgnoreCase(response.getRequestUrl())) {
                    imageView.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logException(error);
            }
        });
    }

    /**
     * The count includes marker entries, plus one slot for the footer while it is on.
     */
    @Override
    public int getItemCount() {
        return (toShowLoading ? ordersList.size() + 1 : ordersList.size());
    }

    /**
     * Starts a recommendations request based on the first order's first product and, on the
     * response, inserts the cross-sell marker after the first row.
     */
    private void getPersonalizeBlock() {
        if (ordersList == null || ordersList.size() <= 0) {
            return;
        }

        // Index 0 is always a real order here, because setOrdersList puts the ad at index 3.
        // productItems must be non-null for isEmpty to work.
        OrderItemBean itemBean = ordersList.get(0);
        if (!AppUtils2.isNotEmpty(itemBean) || itemBean.productItems.isEmpty() || !AppUtils2.isNotEmpty(itemBean.productItems.get(0).productId)) {
            return;
        }

        try {
            // The product id is kept in a field because onCreateViewHolder later passes it to the
            // tracker bean when it fills the block.
            productIdCorssSell = itemBean.productItems.get(0).productId;
            if (AppUtils2.isNotEmpty(productIdCorssSell)) {
                PersonalizeProductsUtils.getInstance().personalizeNetworkRequest(context, productIdCorssSell, "PDP", new PersonalizeListener<PersonalizeParentBean>() {
                    @Override
                    public void loadPersonalizeBlock(PersonalizeParentBean personalizeParentBeanResp) {
                        // The response is stored in the static field, so every adapter instance
                        // sees it.
                        personalizeParentBean = personalizeParentBeanResp;
                        // position after first list item to show cross sell after 1st list item.
                        if (ordersList.size() > 0) {
                            // The marker goes in at index 1 whatever the response contains,
                            // shifting later entries, including the ad, down by one. With five
                            // orders the ad moves from index 3 to 4. onCreateViewHolder fills the
                            // block only when the response has products.
                            OrderItemBean crossSellItemBean = new OrderItemBean();
                            crossSellItemBean.orderId = CROSS_SELL_ITEM_ID;
                            ordersList.add(1, crossSellItemBean);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Fills the block with a horizontal list backed by a new PersonalizeProductAdapter. Tracking
     * always uses the "ALSO_BOUGHT" block name.
     */
    private void displayPersonalizeBlock(PersonalizeParentBean personalizeParentBean, String productId, String blockName, CrossSellHolder holder) {
        holder.viewPersonalizeBlock.setVisibility(View.VISIBLE);
        holder.tvPersonalizeTitle.setText("Recommended Products");

        // A new layout manager and adapter are set on each call. onCreateViewHolder makes that
        // call once per created holder.
        holder.rvMoreProductList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        holder.rvMoreProductList.setItemAnimator(new DefaultItemAnimator());
        PersonalizeProductAdapter personalizeProductAdapter = new PersonalizeProductAdapter(context, personalizeParentBean, getPersonalizeTrackerBean(productId, "ALSO_BOUGHT"));
        holder.rvMoreProductList.setAdapter(personalizeProductAdapter);
        personalizeProductAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the three views of the recommendations block. They are filled once in
     * onCreateViewHolder and never rebound.
     */
    private class CrossSellHolder extends RecyclerView.ViewHolder {
        View viewPersonalizeBlock;
        TextView tvPersonalizeTitle;
        RecyclerView rvMoreProductList;

        public CrossSellHolder(@NonNull View itemView) {
            super(itemView);
            viewPersonalizeBlock = itemView.findViewById(R.id.rl_personalize_block);
            tvPersonalizeTitle = itemView.findViewById(R.id.tv_personalize_title);
            rvMoreProductList = itemView.findViewById(R.id.rv_more_product_list);
        }
    }

    // ------------------ Custom Personalize Tracker ----------------------------------

    private PersonalizeTrackerBean getPersonalizeTrackerBean(final String productId, final String blockName) {
        // Tags recommendation clicks with page "MyOrders", the block name and the product the
        // block was built from.
        PersonalizeTrackerBean bean = new PersonalizeTrackerBean();
        bean.pageName = "MyOrders";
        bean.blockName = blockName;
        bean.blockProductId = productId;
        return bean;
    }

    /**
     * Holds no views of its own, because the shared ad view is attached to its layout in
     * onCreateViewHolder.
     */
    private class AdsViewHolder extends RecyclerView.ViewHolder {

        public AdsViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows each payment entry with its amount in a bottom sheet. It does nothing for null or
     * single-entry lists, matching the "+N more" label shown only when there is more than one
     * entry.
     */
    private void showBottomSheet(ArrayList<OrderPaymentInfo> paymentInfos) {
        if (paymentInfos == null || paymentInfos.size() <= 1) {
            return;
        }

        // The layout is inflated with no parent, and the dialog supplies its container once
        // setContentView runs.
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_order_payment_info, null);

        TextView textView = (TextView) view.findViewById(R.id.tv_total);
        // The header total is taken from the first entry's totalAmount, not summed across the
        // entries.
        textView.setText(context.getString(R.string.rupee_symbol) + paymentInfos.get(0).totalAmount);

        LinearLayout parentLayout = view.findViewById(R.id.ll_payment_info);

        if (AppUtils2.isNotEmpty(paymentInfos)) {
            for (OrderPaymentInfo paymentInfo : paymentInfos) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_order_details_payment_info, parentLayout, false);
                TextView tvName = itemView.findViewById(R.id.tv_name);
                TextView tvAmount = itemView.findViewById(R.id.tv_amount);

                ImageView ivPayment = itemView.findViewById(R.id.iv_payment);
                // Each row uses the same name rule as the list: "EMI" after trimming adds a
                // bracketed suffix. The payment icon is always hidden.
                if (AppUtils2.isNotEmpty(paymentInfo.udfPaymentType)) {
                    if (paymentInfo.udfPaymentType.trim().length() > 0 && paymentInfo.udfPaymentType.trim().equals("EMI")) {

                        tvName.setText(paymentInfo.paymentName + " (" + paymentInfo.udfPaymentType + ")");
                    } else {

                        tvName.setText(paymentInfo.paymentName);
                    }
                } else {
                    tvName.setText(paymentInfo.paymentName);
                }
                tvAmount.setText(context.getString(R.string.rupee_symbol) + paymentInfo.paymentAmount);
                ivPayment.setVisibility(View.GONE);

                parentLayout.addView(itemView);
            }
        }
        // A new dialog is built on every call, so each tap inflates fresh rows instead of reusing
        // earlier ones.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        // Not cancelable, yet canceled on outside touch. The key listener below then handles back
        // by dismissing explicitly.
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        // Returns true for every key, so all key events are consumed here and only back does
        // anything.
        bottomSheetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });
        bottomSheetDialog.setContentView(view);

        view.findViewById(R.id.iv_cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        // The behaviour is looked up from the view's parent, which exists only after
        // setContentView. Moving this above that call would find no sheet container.
        final BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A swipe to hidden resets the sheet to collapsed before dismissing, so the dialog
                // closes instead of staying open with an invisible sheet.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetDialog.dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Has no fields and is never bound, because onBindViewHolder ignores every holder except order
     * holders.
     */
    private class MyLoadingFooter extends RecyclerView.ViewHolder {

        public MyLoadingFooter(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Static nested holder that looks up every view once at creation. onBindViewHolder then only
     * sets text, listeners and visibility on these references.
     */
    static class MyOrdersViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderDate;
        TextView tvReturnCreatedOn;
        TextView tvReturn_Id;
        TextView tvReturnReason;
        TextView tvReturnShipping;
        TextView tvPickUpAddress;
        TextView tvAskedFor;
        TextView tvExpectedDateOfRefund;
        TextView tvModeOfRefund;
        TextView tvRefundAmount;
        TextView tvExpectedDateToReflect;
        TextView tvRefundStatus;
        TextView tvItems, tvProductName, tvOrderId, tvOrderStatus, tvExpectedDelivery, tvTrackOrder, tvCancelOrder, tvCancelOrderTb, tvSupport;
        ImageView ivProductImage;
        View orderOptions;
        TextView tvReturnId, tvCancelReturn;
        TextView tvRate, tvReturn, tvECod, tvReOrder, tvRefundToBank, tvEditOrder;
        TextView tvPaymentDate, tvPaymentMethod, tvPaymentMade, tvCodPayable, tvTotal, tvDeliveryAddress;
        View rlMainItem, llPaymentDate, llPaymentMethod, llPaymentMade, llCodPayable, llTotal, llDeliveryAddress,
                vCancelBorder, vCancelTbBorder, vTrackBorder, vReturnBorder, vRateBorder, vEcod, vReOrder, vEditOrder, vRefundToBank;

        TextView tvSeeMoreDetails;
        View llMOreDetails,llCbUsed, llCodBtn;
        TextView tvCbUsed, tvVariants, tvCodTotal, tvPrePayNow;

        LinearLayout llReturnCreatedOn, llReturnId, llReturnReason, llReturnShipping, llPickUpAddress, llAskedFor,llExpectedDateOfRefund,llModeOfRefund,llRefundAmount,llExpectedDateToReflectInAccount,llRefundStatus;
        /**
         * Every lookup targets the item_my_order layout. A view id missing from that layout leaves
         * its field null, and the bind code would fail when it uses that field.
         */
        MyOrdersViewHolder(View itemView) {
            super(itemView);
            llMOreDetails = itemView.findViewById(R.id.ll_more_details);
            tvSeeMoreDetails = itemView.findViewById(R.id.tv_see_more_details);
            tvOrderDate = itemView.findViewById(R.id.tv_date);
            tvReturnCreatedOn = itemView.findViewById(R.id.tv_return_created_on);
            tvReturn_Id = itemView.findViewById(R.id.tv_return_id);
            tvReturnReason = itemView.findViewById(R.id.tv_return_reason);
            tvReturnShipping = itemView.findViewById(R.id.tv_return_shipping);
            tvPickUpAddress = itemView.findViewById(R.id.tv_pickup_address);
            tvAskedFor = itemView.findViewById(R.id.tv_asked_for);
            tvExpectedDateOfRefund = itemView.findViewById(R.id.tv_expected_date_of_refund);
            tvModeOfRefund = itemView.findViewById(R.id.tv_mode_of_refund);
            tvRefundAmount = itemView.findViewById(R.id.tv_refund_amount);
            tvExpectedDateToReflect = itemView.findViewById(R.id.tv_expected_date_to_reflect_in_account);
            tvRefundStatus = itemView.findViewById(R.id.tv_refund_status);
            tvItems = itemView.findViewById(R.id.tv_items);
            tvProductName = itemView.findViewById(R.id.tv_product_name);
            tvOrderId = itemView.findViewById(R.id.tv_orderId);
            tvOrderStatus = itemView.findViewById(R.id.tv_order_status);
            tvExpectedDelivery = itemView.findViewById(R.id.tv_delivery_date);
            tvTrackOrder = itemView.findViewById(R.id.tv_trackOrder);
            tvCancelOrder = itemView.findViewById(R.id.tv_cancelOrder);
            tvCancelOrderTb = itemView.findViewById(R.id.tv_cancelOrdertb);
            tvSupport = itemView.findViewById(R.id.tv_supportOrder);
            ivProductImage = itemView.findViewById(R.id.iv_product_image);
            orderOptions = itemView.findViewById(R.id.ll_orderOptions);
            tvReturnId = itemView.findViewById(R.id.tv_returnId);
            tvCancelReturn = itemView.findViewById(R.id.tv_cancelReturn);
            tvRate = itemView.findViewById(R.id.tv_rateOrder);
            tvReturn = itemView.findViewById(R.id.tv_returnOrder);
            tvECod = itemView.findViewById(R.id.tv_eCod);
            tvReOrder = itemView.findViewById(R.id.tv_reOrder);
            tvRefundToBank = itemView.findViewById(R.id.tv_refundToBank);
            tvEditOrder = itemView.findViewById(R.id.tv_editOrder);

            tvPaymentDate = itemView.findViewById(R.id.tv_payment_date);
            tvPaymentMethod = itemView.findViewById(R.id.tv_payment_method);
            tvPaymentMade = itemView.findViewById(R.id.tv_payment_made);
            tvCodPayable = itemView.findViewById(R.id.tv_cod_payable);
            tvTotal = itemView.findViewById(R.id.tv_total);
            tvDeliveryAddress = itemView.findViewById(R.id.tv_delivery_address);

            rlMainItem = itemView.findViewById(R.id.rl_item);
            llPaymentDate = itemView.findViewById(R.id.ll_payment_date);
            llPaymentMethod = itemView.findViewById(R.id.ll_payment_method);
            llPaymentMade = itemView.findViewById(R.id.ll_payment_made);
            llCodPayable = itemView.findViewById(R.id.ll_cod_payable);
            llTotal = itemView.findViewById(R.id.ll_total);
            llDeliveryAddress = itemView.findViewById(R.id.ll_delivery_address);

            vCancelBorder = itemView.findViewById(R.id.v_cancelBorder);
            vCancelTbBorder = itemView.findViewById(R.id.v_cancelBordertb);
            vTrackBorder = itemView.findViewById(R.id.v_trackBorder);
            vReturnBorder = itemView.findViewById(R.id.v_returnBorder);
            vRateBorder = itemView.findViewById(R.id.v_rateBorder);
            vEcod = itemView.findViewById(R.id.v_eCod);
            vReOrder = itemView.findViewById(R.id.v_reOrder);
            vEditOrder = itemView.findViewById(R.id.v_editOrder);
            vRefundToBank = itemView.findViewById(R.id.v_refundToBank);
            llCodBtn = itemView.findViewById(R.id.ll_cod_btn);
            llCbUsed = itemView.findViewById(R.id.ll_cb_used);
            tvCbUsed = itemView.findViewById(R.id.tv_cb_used);
            tvVariants = itemView.findViewById(R.id.tv_variants);
            tvCodTotal = itemView.findViewById(R.id.tv_cod_fee);
            tvPrePayNow = itemView.findViewById(R.id.tv_prepay_now);

            llReturnCreatedOn = itemView.findViewById(R.id.ll_return_created_on);
            llReturnId = itemView.findViewById(R.id.ll_return_id);
            llReturnReason = itemView.findViewById(R.id.ll_return_reason);
            llReturnShipping = itemView.findViewById(R.id.ll_return_shipping);
            llPickUpAddress = itemView.findViewById(R.id.ll_pickup_address);
            llAskedFor = itemView.findViewById(R.id.ll_asked_for);
            llExpectedDateOfRefund = itemView.findViewById(R.id.ll_expected_date_of_refund);
            llModeOfRefund = itemView.findViewById(R.id.ll_mode_of_refund);
            llRefundAmount = itemView.findViewById(R.id.ll_refund_amount);
            llExpectedDateToReflectInAccount = itemView.findViewById(R.id.ll_expected_date_to_reflect_in_account);
            llRefundStatus= itemView.findViewById(R.id.ll_refund_status);
        }
    }

    /**
     * Converts epoch seconds to text in the given pattern, using an English-locale calendar.
     */
    private String getDate(long time, String dateTimeFormat) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // The seconds value is multiplied by 1000 because Calendar expects milliseconds, so 90
        // becomes 90000.
        cal.setTimeInMillis((long) (time * 1000));
        String date = DateFormat.format(dateTimeFormat, cal).toString();
        return date;
    }
}
