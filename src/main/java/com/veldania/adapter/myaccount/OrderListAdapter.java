/*
 * Feeds a RecyclerView of orders that has three kinds of row: order cards, one
 * recommended-products carousel and a loading footer. setOrders stores the list and requests
 * personalization for the first order's first product. When that result arrives, a placeholder
 * order with orderId "crossSell" is inserted at index 1, and getItemViewType maps it to the
 * carousel row. Binding an order card picks the visible fields and action buttons from the order's
 * flags and strings. Each button reports the order, its position and an integer tag to the
 * fragment's ItemActionListener; tag 0 first tries fetchPaymentInfo, which can open the details
 * screen itself. The orders list, the static personalizeData and the per-bind detailsExpanded flag
 * are shared across these paths, and showFooter or hideFooter need a later notify from the caller.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.adapter.ProductCarouselAdapter;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.bean.myaccount.OrderPaymentInfo;
import com.veldania.fragments.CluesBucksFragment2;
import com.veldania.fragments.order.MyOrdersFragment;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartPaymentApi;
import com.veldania.utils.network.PersonalizeNetwork;
import com.veldania.utils.ui.OrderUiHelper;
import com.veldania.tracking.AccountTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Rows are the orders list in order, with the optional footer appended after them, so the row
 * position equals the list index for every non-footer row.
 */
public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to differ from each other.
     */
    private static final int ITEM = 1;
    private static final int FOOTER = 2;
    private static final int PERSONALIZE = 4;
    /**
     * Static, so one carousel data set is shared by every instance of the adapter. It is written
     * by onPersonalizeLoaded and read only when a carousel holder is created.
     */
    private static PersonalizeParentBean personalizeData;
    /**
     * Receives every button action except a tag 0 tap that fetchPaymentInfo handles itself; while
     * it is null, taps are only tracked.
     */
    private MyOrdersFragment.ItemActionListener listener;
    /**
     * The caller's list object is kept, not copied, so addOrders and the crossSell insertion also
     * change the list the caller holds.
     */
    private List<OrderItemBean> orders;
    /**
     * Starts as the constructor's context and is replaced by the parent's context each time a
     * holder is created.
     */
    private Context context;
    private MyOrdersFragment fragment;
    /**
     * When true, one extra row is counted at index orders.size() and rendered as the loading
     * footer.
     */
    private boolean hasFooter = false;
    /**
     * First product id of the first order, saved by loadPersonalization and later handed to the
     * carousel tracker.
     */
    private String productId = null;
    /**
     * Read again from preferences on every holder creation and required for the e-COD button to
     * show.
     */
    private boolean ecodEnabled = false;
    /**
     * Adapter-wide flag that each order bind recomputes and then reads; it switches a card between
     * the return/refund block and the payment and total rows.
     */
    private boolean detailsExpanded = false;

    /**
     * No personalization request is made here; it starts only when setOrders is called.
     */
    public OrderListAdapter(List<OrderItemBean> orders, Context context, MyOrdersFragment fragment) {
        this.orders = orders;
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Must be set before taps can reach the fragment, because createClickListener reads this field
     * when the click happens, not when the listener is built.
     */
    public void setListener(MyOrdersFragment.ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * @param item position of the order in the list
     * @param tag  Type of Action(Like Press on cancel button , return button)
     * @return View.OnClickListener
     */
    private View.OnClickListener createClickListener(final int item, final int tag, final String trackerText) {
        // The position is captured when the row is bound and checked against the current list size
        // only when the row is tapped.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking runs before the listener and range checks, so a tap is recorded even
                // when no action follows.
                AccountTracker.trackMenuItemClick(context, false, trackerText);
                if (listener != null) {
                    // getAdapterPosition returns -1 (NO_POSITION) for a holder that is not
                    // attached to the adapter, and the list can shrink between bind and tap, so
                    // both bounds are checked before the order is read.
                    if (item > -1 &&
                            item < orders.size()) {
                        if (tag == 0) {
                            // For tag 0, fetchPaymentInfo returns true only when it started a
                            // request whose callback opens the details screen itself, so the
                            // listener is skipped. When payment info is already loaded or no ids
                            // could be built, it returns false and the listener handles the tap.
                            if (!fetchPaymentInfo(orders.get(item), item, true)) {
                                listener.onItemAction(orders.get(item), item, tag);
                            }
                        } else {
                            listener.onItemAction(orders.get(item), item, tag);
                        }
                    }
                }
            }
        };
    }

    /**
     * The old drawable is cleared first so a recycled view shows no earlier product while the new
     * image loads. The URL is stored as the view's tag before the load is requested.
     */
    private void loadImage(ImageView view, String imageUrl) {
        view.setImageDrawable(null);
        view.setTag(imageUrl);
        RequestManager.loadImage(context, imageUrl, view);
    }


    /**
     * Each call sends a new personalization request. Each reply inserts its own crossSell
     * placeholder at index 1 of whatever list is held at that moment.
     */
    public void setOrders(List<OrderItemBean> orders) {
        this.orders = orders;
        loadPersonalization();
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag. The caller must notify the adapter for the extra row to appear.
     */
    public void showFooter() {
        hasFooter = true;
    }

    /**
     * Only clears the flag. The caller must notify the adapter for the row count to drop.
     */
    public void hideFooter() {
        hasFooter = false;
    }

    @Override
    public int getItemCount() {
        // Example: 10 orders with the footer flag set give 11 rows, and position 10 becomes the
        // footer.
        return hasFooter ? orders.size() + 1 : orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is tested first because position orders.size() lies outside the list.
        // isCrossSell also guards the size, so it is safe at any position.
        if (isFooterPosition(position)) {
            return FOOTER;
        } else if (isCrossSell(position)) {
            return PERSONALIZE;
        } else return ITEM;
    }

    /**
     * Appends to the held list, so a crossSell placeholder inserted earlier stays at index 1 and
     * the new orders follow the existing ones.
     */
    public void addOrders(List<OrderItemBean> items) {
        this.orders.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The currency symbol comes from resources and is prefixed to every amount on the card.
        final String rupee = context.getString(R.string.rupee_symbol);

        // Footer and carousel holders get nothing here. The carousel is filled once, at creation
        // in onCreateViewHolder.
        if (viewHolder instanceof OrderViewHolder) {
            // Every order field used below is read inside this try. A null string that is trimmed
            // or compared, an empty product list, or an unparsable number aborts the bind at that
            // point and hides the row.
            viewHolder.itemView.setVisibility(View.VISIBLE);
            try {
                final OrderItemBean order = orders.get(position);
                final OrderViewHolder holder = (OrderViewHolder) viewHolder;

                // Only the first product of an order is shown on the card: its name, quantity,
                // option summary and image.
                holder.productName.setText(order.products.get(0).productName);

                holder.orderId.setText(String.valueOf(order.orderId));

                holder.items.setText("Qty: " + order.products.get(0).amount);

                if (AppUtils2.isNotEmpty(order.products.get(0).optionSummary)) {
                    holder.variants.setText(order.products.get(0).optionSummary);
                    holder.variants.setVisibility(View.VISIBLE);
                } else {
                    holder.variants.setVisibility(View.GONE);
                }

                // When couponCode equals "6", the COD payable row shows order.trackingUrl read as
                // an integer amount.
                if ("6".equals(order.couponCode)) {
                    holder.codPayable.setText(rupee + AppUtils2.formatThousands(NumberUtils.parseIntOrZero(order.trackingUrl)));
                    holder.codPayableLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.codPayableLayout.setVisibility(View.GONE);
                }

                // The COD button row needs the payment mode accepted by
                // AppUtils2.isCodPrepaidEligible and a non-empty expectedDate, because
                // expectedDate is the address the Prepay Now button opens.
                if (!AppUtils2.isCodPrepaidEligible(context, order.paymentMode) || !AppUtils2.isNotEmpty(order.expectedDate)) {
                    holder.codButtonLayout.setVisibility(View.GONE);
                } else {
                    holder.codButtonLayout.setVisibility(View.VISIBLE);

                    // Payment mode "n", matched in either case, shows the bare amount; every other
                    // eligible mode gets a "COD: " prefix.
                    if ("n".equalsIgnoreCase(order.paymentMode)) {
                        holder.codFee.setText(rupee + AppUtils2.formatThousands(NumberUtils.parseIntOrZero(order.trackingUrl)));
                    } else {
                        holder.codFee.setText("COD: " + rupee + AppUtils2.formatThousands(NumberUtils.parseIntOrZero(order.trackingUrl)));
                    }

                    // estimatedDate holds the saving. For example "50" gives "Save " plus the
                    // symbol and the formatted 50, then ". Prepay Now"; zero or a negative value
                    // leaves only "Prepay Now".
                    int savePrice = NumberUtils.parseIntOrZero(order.estimatedDate);
                    if (savePrice > 0) {
                        holder.prepayNow.setText("Save " + rupee + AppUtils2.formatThousands(savePrice) + ". Prepay Now");
                    } else {
                        holder.prepayNow.setText("Prepay Now");
                    }
                }

                // The amount shown is totalItems minus returnedItems. For example 300 and 100 show
                // 200, while a difference of zero or less hides the row.
                if (order.totalItems - order.returnedItems > 0) {
                    holder.cbUsedLayout.setVisibility(View.VISIBLE);
                    holder.cbUsed.setText(rupee + AppUtils2.formatThousands(order.totalItems - order.returnedItems));
                } else {
                    holder.cbUsedLayout.setVisibility(View.GONE);
                }

                // paymentInfos stays null until fetchPaymentInfo fills it, so these three rows
                // appear only after a successful fetch and the rebind that follows.
                if (AppUtils2.isNotEmpty(order.paymentInfos)) {
                    final OrderPaymentInfo payment = order.paymentInfos.get(0);

                    // With a giftMessage and couponCode "6" (either case), only returnedItems is
                    // shown. Otherwise trackingUrl plus returnedItems is shown, so "500" and 100
                    // give 600, the same sum as the total on this card.
                    if (AppUtils2.isNotEmpty(order.giftMessage) && "6".equalsIgnoreCase(order.couponCode)) {
                        holder.paymentMade.setText(rupee + AppUtils2.formatThousands(order.returnedItems));
                    } else {
                        holder.paymentMade.setText(rupee + AppUtils2.formatThousands(NumberUtils.parseIntOrZero(order.trackingUrl) + order.returnedItems));
                    }

                    holder.paymentMadeLayout.setVisibility(View.VISIBLE);

                    // With several payments, only the first name is shown, followed by a coloured
                    // count of the rest. Three entries give "+2more", and tapping the text opens
                    // the payment sheet.
                    if (order.paymentInfos.size() > 1) {
                        holder.paymentMethod.setText(Html.fromHtml(payment.paymentName
                                + "  <font color='#24a3b5'>+" + (order.paymentInfos.size() - 1) + "more</font>"));
                        holder.paymentMethod.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPaymentSheet(order.paymentInfos);
                            }
                        });
                    } else {
                        // Only a trimmed paymentType of exactly "EMI" adds the type in brackets.
                        // Any other or empty type shows the name alone, the same rule the payment
                        // sheet uses.
                        if (AppUtils2.isNotEmpty(payment.paymentType)) {
                            if (payment.paymentType.trim().length() > 0 && payment.paymentType.trim().equals("EMI")) {
                                holder.paymentMethod.setText(payment.paymentName + " (" + payment.paymentType + ")");
                            } else {
                                holder.paymentMethod.setText(payment.paymentName);
                            }
                        } else {
                            holder.paymentMethod.setText(payment.paymentName);
                        }
                    }
                    holder.paymentMethodLayout.setVisibility(View.VISIBLE);

                    // The date string is shown as received, with no parsing or reformatting.
                    holder.paymentDate.setText(payment.paymentDate);
                    holder.paymentDateLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.paymentMadeLayout.setVisibility(View.GONE);
                    holder.paymentMethodLayout.setVisibility(View.GONE);
                    holder.paymentDateLayout.setVisibility(View.GONE);
                }



                if ((!order.isRefundable || !AppUtils2.isNotEmpty(order.deliveryNote))
                        && AppUtils2.isNotEmpty(order.deliveryNote)
                        && (order.paymentMode.equalsIgnoreCase("H") || "C".equalsIgnoreCase(order.paymentMode))) {
                    java.text.DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                    String formattedDate = "";
                    try {
                        if (AppUtils2.isNotEmpty(order.returnReason)) {
                            formattedDate = df.format(new Date(Long.parseLong(order.returnReason) * 1000));
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    AppUtils2.isNotEmpty(formattedDate);
                }

                // The delivery address text is always set, but its row is hidden again further
                // down when the card shows return details.
                holder.deliveryAddress.setText(order.deliveryAddress);

                // These three checks leave detailsExpanded equal to hasReturns. hasReturns is
                // applied after isExchangeable, so an order with both flags still expands, and an
                // order with neither collapses.
                if (order.isExchangeable)
                    this.detailsExpanded = false;
                if (order.hasReturns)
                    this.detailsExpanded = true;
                if (!(order.isExchangeable || order.hasReturns))
                    this.detailsExpanded = false;

                // isPrepaid serves as the open or closed state of the "see more details" section.
                // It is stored on the order, so a rebind restores the section as the user left it.
                if (order.isPrepaid) {
                    holder.seeMoreDetails.setText(context.getString(R.string.see_less_details));
                    holder.seeMoreDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
                    holder.moreDetailsLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.seeMoreDetails.setText(context.getString(R.string.see_more_details));
                    holder.seeMoreDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
                    holder.moreDetailsLayout.setVisibility(View.GONE);
                }

                // The tap flips the state and updates the label, arrow and section directly,
                // without a rebind.
                holder.seeMoreDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!order.isPrepaid) {
                            order.isPrepaid = true;
                            holder.seeMoreDetails.setText(context.getString(R.string.see_less_details));
                            holder.seeMoreDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
                            holder.moreDetailsLayout.setVisibility(View.VISIBLE);
                        } else {
                            order.isPrepaid = false;
                            holder.seeMoreDetails.setText(context.getString(R.string.see_more_details));
                            holder.seeMoreDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
                            holder.moreDetailsLayout.setVisibility(View.GONE);
                        }
                        // After an expand, isPrepaid is true, so a missing paymentInfos is fetched
                        // and the callback rebinds this position to show the payment rows. After a
                        // collapse, isPrepaid is false and isDetails is false, so nothing is
                        // requested.
                        fetchPaymentInfo(order, position, false);
                    }
                });

                // Opens order.expectedDate through an AppUtils2 helper; the button row is only
                // visible when that string is non-empty.
                holder.prepayNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        AppUtils2.openInChrome(order.expectedDate, context);
                    }
                });

                holder.orderDate.setText(order.orderDate);
                // The total is trackingUrl read as an integer plus returnedItems, the same sum
                // paymentMade uses in its usual case.
                holder.total.setText(rupee + AppUtils2.formatThousands(NumberUtils.parseIntOrZero(order.trackingUrl) + order.returnedItems));
                // Click listeners are rebuilt on every bind, so a recycled holder never keeps an
                // earlier order's position. Each button gets its own tag, and the text is the
                // label passed to tracking.
                holder.returnOrder.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 3, "Home:My Orders:return"));
                holder.productImage.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 6, "Home:My Orders:Product Detail"));
                holder.trackOrder.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 1, "Home:My Orders:track Order"));

                // "".equalsIgnoreCase(null) is false, so a null statusLabel takes the disabled
                // path with tag 9, the same as any non-empty label. Only an empty label gives tag
                // 2.
                if (!"".equalsIgnoreCase(order.statusLabel))
                    holder.cancelOrder.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 9, "Home:My Orders:cancel disabled"));
                else holder.cancelOrder.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 2, "Home:My Orders:cancel"));

                // This listener is only set when the second cancel button is shown by the matching
                // check further down.
                if (order.returnCount == 0 && order.trackingStatus.trim().length() > 0)
                    holder.cancelOrderTb.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 14, "Home:My Orders:cancel:Truebalance"));

                holder.supportOrder.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 4, "Home:My Orders:support"));
                holder.itemLayout.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 0, "Home:My Order:Order Detail"));
                holder.rateOrder.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 5, "Home:My Orders:Rating"));
                holder.eCod.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 7, "Home:My Orders:isECodEligible"));

                // A reviewCount of 1 turns the reorder button into Retry Payment with tag 13; its
                // label is set to match further down.
                if (order.reviewCount == 1)
                    holder.reOrder.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 13, "Home:My Orders:Retry Payment"));
                else
                    holder.reOrder.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 8, "Home:My Orders:ReOrder"));

                holder.editOrder.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 10, "Home:My Orders:EditOrder"));

                // isTrackable takes priority over isInsured. When neither is set, the button keeps
                // its old listener but is hidden further down.
                if (order.isTrackable)
                    holder.refundToBank.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 12, "Home:My Orders:Refund To Bank"));
                else if (order.isInsured)
                    holder.refundToBank.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 11, "Home:My Orders:Add Bank Account"));

                // Holders are recycled, so every divider is hidden first and only re-shown by the
                // checks that make its button visible.
                holder.eCodBorder.setVisibility(View.GONE);
                holder.rateBorder.setVisibility(View.GONE);
                holder.cancelBorder.setVisibility(View.GONE);
                holder.returnBorder.setVisibility(View.GONE);
                holder.trackBorder.setVisibility(View.GONE);

                // number of action buttons shown so far
                int flag = 0;
                // A cancellable order shows the return button, and that button counts toward flag.
                if (order.isCancellable) {
                    holder.returnOrder.setVisibility(View.VISIBLE);
                    holder.returnBorder.setVisibility(View.VISIBLE);
                    flag++;
                } else {
                    holder.returnOrder.setVisibility(View.GONE);
                    holder.returnBorder.setVisibility(View.GONE);
                }


                // The cancel button shows for a non-empty or null statusLabel, or when returnCount
                // is 1. It turns grey only in the statusLabel case, which uses the disabled tag.
                if (!"".equalsIgnoreCase(order.statusLabel) || order.returnCount == 1) {
                    holder.cancelOrder.setVisibility(View.VISIBLE);
                    holder.cancelBorder.setVisibility(View.VISIBLE);
                    if (!"".equalsIgnoreCase(order.statusLabel))
                        holder.cancelOrder.setTextColor(Color.parseColor("#777676"));
                    flag++;
                } else {
                    holder.cancelOrder.setVisibility(View.GONE);
                    holder.cancelBorder.setVisibility(View.GONE);
                }


                // The second cancel button never increments flag, so it does not use up space in
                // the button limit below.
                if (order.returnCount == 0 && order.trackingStatus.trim().length() > 0) {
                    holder.cancelOrderTb.setVisibility(View.VISIBLE);
                    holder.cancelBorderTb.setVisibility(View.VISIBLE);
                } else {
                    holder.cancelOrderTb.setVisibility(View.GONE);
                    holder.cancelBorderTb.setVisibility(View.GONE);
                }

                // The rate button needs payment mode H or C (trimmed, either case) and isVisible
                // false. A null paymentMode throws and hides the whole row.
                if ((order.paymentMode.trim().equalsIgnoreCase("H") || order.paymentMode.trim().equalsIgnoreCase("C")) && !order.isVisible) {
                    holder.rateOrder.setVisibility(View.VISIBLE);
                    holder.rateBorder.setVisibility(View.VISIBLE);
                    flag++;
                } else {
                    holder.rateOrder.setVisibility(View.GONE);
                    holder.rateBorder.setVisibility(View.GONE);
                }

                // e-COD needs the preference flag, a paymentStatus of "unpaid" in any case, a
                // non-empty trimmed deliveryMode and isCodOrder. A null paymentStatus or
                // deliveryMode throws and hides the row.
                if (ecodEnabled && order.paymentStatus.equalsIgnoreCase("unpaid") &&
                        (AppUtils2.isNotEmpty(order.deliveryMode.trim())) && order.isCodOrder) {
                    holder.eCodBorder.setVisibility(View.VISIBLE);
                    holder.eCod.setVisibility(View.VISIBLE);
                    flag++;
                } else {
                    holder.eCodBorder.setVisibility(View.GONE);
                    holder.eCod.setVisibility(View.GONE);

                }

                // Only gift orders show the edit button, and it counts toward flag.
                if (order.isGift) {
                    holder.editOrderBorder.setVisibility(View.VISIBLE);
                    holder.editOrder.setVisibility(View.VISIBLE);
                    flag++;
                } else {
                    holder.editOrderBorder.setVisibility(View.GONE);
                    holder.editOrder.setVisibility(View.GONE);
                }

                // One button serves two actions. isTrackable shows Refund to Bank; otherwise
                // isInsured shows Add Bank Account; if neither is set, the button and divider are
                // hidden.
                if (order.isTrackable) {
                    holder.refundToBank.setText("Refund to Bank");
                    holder.refundToBank.setVisibility(View.VISIBLE);
                    holder.refundToBankBorder.setVisibility(View.VISIBLE);
                    flag++;
                } else if (!order.isInsured) {
                    holder.refundToBank.setVisibility(View.GONE);
                    holder.refundToBankBorder.setVisibility(View.GONE);
                } else {
                    holder.refundToBank.setText("Add Bank Account");
                    holder.refundToBank.setVisibility(View.VISIBLE);
                    holder.refundToBankBorder.setVisibility(View.VISIBLE);
                    flag++;
                }


                // The six buttons above can bring flag to at most 6. Track, support and reorder
                // each need flag at most 5. Example: five buttons shown means track shows and
                // makes flag 6, so support and reorder are hidden; four shown lets track and
                // support show but hides reorder.
                if (flag <= 5 && order.trackOrderFlag) {
                    holder.trackOrder.setVisibility(View.VISIBLE);
                    holder.trackBorder.setVisibility(View.VISIBLE);
                    flag++;
                } else {
                    holder.trackOrder.setVisibility(View.GONE);
                }


                // Support shows whenever the limit allows, with no further condition.
                if (flag <= 5) {
                    holder.supportOrder.setVisibility(View.VISIBLE);
                    flag++;
                } else {
                    holder.supportOrder.setVisibility(View.GONE);
                }

                // Reorder also needs a rating other than 1, or a reviewCount of 1 for Retry
                // Payment. It does not increment flag, since no check follows it.
                if (flag <= 5 && (order.rating != 1 || order.reviewCount == 1)) {
                    holder.reOrderBorder.setVisibility(View.VISIBLE);
                    holder.reOrder.setVisibility(View.VISIBLE);
                } else {
                    holder.reOrderBorder.setVisibility(View.GONE);
                    holder.reOrder.setVisibility(View.GONE);
                }

                if (order.reviewCount == 1) {
                    holder.reOrder.setText("Retry Payment");
                } else {
                    holder.reOrder.setText("Reorder");
                }


                // deliveryHeading is parsed as HTML, so markup in the server text controls the
                // status styling.
                holder.orderStatus.setText(Html.fromHtml(order.deliveryHeading));
                if (AppUtils2.isNotEmpty(order.deliverySubHeading)) {
                    holder.deliveryDate.setVisibility(View.VISIBLE);
                    holder.deliveryDate.setText(Html.fromHtml(order.deliverySubHeading));
                } else {
                    holder.deliveryDate.setText("");
                    holder.deliveryDate.setVisibility(View.GONE);
                }

                // Color.parseColor throws for a null or unrecognised colour string. The fallback
                // keeps the status readable instead of hiding the whole row through the outer
                // catch.
                try {
                    holder.orderStatus.setTextColor(Color.parseColor(order.deliveryClassColor));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    holder.orderStatus.setTextColor(Color.parseColor("#212121"));
                }

                loadImage(holder.productImage, order.products.get(0).imagePath);

                // In this mode the return and refund rows show and the payment, total and delivery
                // rows are hidden at the end. The pickup address row stays hidden in both modes,
                // even though its text is filled.
                if (detailsExpanded) {
                    holder.returnCreatedOnLayout.setVisibility(View.VISIBLE);
                    holder.returnIdLayout.setVisibility(View.VISIBLE);
                    holder.returnReasonLayout.setVisibility(View.VISIBLE);
                    holder.returnShippingLayout.setVisibility(View.VISIBLE);
                    holder.pickupAddressLayout.setVisibility(View.GONE);
                    holder.askedForLayout.setVisibility(View.VISIBLE);
                    holder.expectedRefundLayout.setVisibility(View.VISIBLE);
                    holder.modeOfRefundLayout.setVisibility(View.VISIBLE);
                    holder.refundAmountLayout.setVisibility(View.VISIBLE);
                    holder.reflectDateLayout.setVisibility(View.VISIBLE);
                    holder.refundStatusLayout.setVisibility(View.VISIBLE);

                    //If exchangeable, show the return creation date
                    if (order.isExchangeable) {
                        // createdTime is in seconds; formatDate multiplies it by 1000 before
                        // formatting it as day, month, year and 12-hour time.
                        holder.returnCreatedOn.setText(formatDate(order.createdTime, "dd MMM yyyy hh:mm a"));
                        holder.returnCreatedOnLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.returnCreatedOnLayout.setVisibility(View.GONE);
                    }

                    if (AppUtils2.isNotEmpty(order.returnId)) {
                        holder.returnId.setText(order.returnId);
                        holder.returnIdLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.returnIdLayout.setVisibility(View.GONE);
                    }

                    // The pickupDate string fills the refund status row.
                    if (AppUtils2.isNotEmpty(order.pickupDate)) {
                        holder.refundStatus.setText(order.pickupDate);
                        holder.refundStatusLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.refundStatusLayout.setVisibility(View.GONE);
                    }

                    // The refundReference string fills the return reason row.
                    if (AppUtils2.isNotEmpty(order.refundReference)) {
                        holder.returnReason.setText(order.refundReference);
                        holder.returnReasonLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.returnReasonLayout.setVisibility(View.GONE);
                    }

                    if (AppUtils2.isNotEmpty(order.shippingName)) {
                        holder.returnShippingLayout.setVisibility(View.VISIBLE);

                        // Only an exact, case-sensitive "Y" selects the pickup text; any other
                        // non-empty value shows the customer-sends text.
                        if (order.shippingName.equals("Y"))
                            holder.returnShipping.setText("I want VeldaNia to pickup this product");
                        else
                            holder.returnShipping.setText("Customer will send product");
                    } else {
                        holder.returnShippingLayout.setVisibility(View.GONE);
                    }

                    holder.pickupAddress.setText(order.deliveryAddress);
                    if (AppUtils2.isNotEmpty(order.supportPhone)) {
                        holder.askedFor.setText(order.supportPhone);
                        holder.askedForLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.askedForLayout.setVisibility(View.GONE);
                    }

                    // The refundMode string fills the expected refund date row and, later, the
                    // reflect date row.
                    holder.expectedRefundDate.setText(order.refundMode);
                    // A refundStatus of "cluesbucks" in any case, together with isCancelRequested,
                    // shows only "CluesBucks" in teal. A null refundStatus throws and hides the
                    // row.
                    if (order.refundStatus.toLowerCase().equals("cluesbucks") && order.isCancelRequested) {
                        holder.refundMode.setText("CluesBucks");
                        holder.refundMode.setTextColor(context.getResources().getColor(R.color.teal_primary));
                    } else {

                        holder.refundMode.setTextColor(context.getResources().getColor(R.color.black_primary));
                        // Payment names are joined with "/". For example, "Card" and "Wallet" give
                        // "Card/Wallet". The first name replaces the old text and the rest are
                        // appended.
                        if (order.paymentInfos != null) {
                            for (int i = 0; i < order.paymentInfos.size(); i++) {
                                String paymentName;
                                if (i == order.paymentInfos.size() - 1) {
                                    paymentName = order.paymentInfos.get(i).paymentName;
                                } else {
                                    paymentName = order.paymentInfos.get(i).paymentName + "/";
                                }
                                if (i == 0) {
                                    holder.refundMode.setText(paymentName);
                                } else {
                                    holder.refundMode.append(paymentName);
                                }
                            }
                        }

                        // For couponCode "6", refundStatus is added, either as the whole text or
                        // after a "/". A null couponCode throws here.
                        if (order.couponCode.equals("6") && !order.refundStatus.toLowerCase().equals("cluesbucks")) {
                            if (holder.refundMode.getText().toString().trim().length() == 0) {
                                holder.refundMode.setText(order.refundStatus);
                            } else {
                                String status = "/";
                                status = status + order.refundStatus;
                                holder.refundMode.append(status);
                            }
                        }
                        // A positive totalItems adds CluesBucks. For example, "Card" becomes
                        // "Card/CluesBucks", and an empty text becomes "CluesBucks".
                        if (order.totalItems > 0) {
                            if (holder.refundMode.getText().toString().trim().length() == 0) {
                                holder.refundMode.setText("CluesBucks");
                            } else {
                                holder.refundMode.append("/" + "CluesBucks");
                            }
                        }

                        // If nothing was built, refundStatus is shown on its own.
                        if (holder.refundMode.getText().toString().trim().length() == 0) {
                            holder.refundMode.setText(order.refundStatus);
                        }
                    }
                    // When cancellation is requested, the reflect date is hidden and the refund
                    // amount becomes a tag 15 button. Its link text depends on whether
                    // OrderUiHelper reports the payment type as "Prepaid".
                    if (order.isCancelRequested) {
                        holder.reflectDateLayout.setVisibility(View.GONE);
                        holder.refundAmount.setOnClickListener(createClickListener(viewHolder.getAdapterPosition(), 15, "Home:My Orders:CB to NEFT"));
                        if (OrderUiHelper.getInstance().getPaymentType(order).equals("Prepaid")) {
                            // Unlike the integer parsing elsewhere, trackingUrl is parsed as a
                            // float here. For example, "499.6" with totalItems 100 gives
                            // round(599.6) = 600. A null or non-numeric value throws and hides the
                            // row.
                            holder.refundAmount.setText(Html.fromHtml("\u20B9" + Math.round(Float.parseFloat(order.trackingUrl) + Math.round(order.totalItems)) + "<font color='#24a3b5'>   Transfer CB to Original Source</font>"));
                        } else
                            holder.refundAmount.setText(Html.fromHtml("\u20B9" + Math.round(Float.parseFloat(order.trackingUrl) + Math.round(order.totalItems)) + "<font color='#24a3b5'>   Transfer CB to Bank</font>"));
                    } else {
                        // The click handler is removed so a recycled holder does not keep the
                        // transfer action for an order without a cancellation request.
                        holder.refundAmount.setOnClickListener(null);
                        holder.reflectDateLayout.setVisibility(View.VISIBLE);
                        holder.reflectDate.setText(order.refundMode);
                        holder.refundAmount.setText("\u20B9" + Math.round(Float.parseFloat(order.trackingUrl) + Math.round(order.totalItems)));
                        holder.refundMode.setTextColor(context.getResources().getColor(R.color.black_primary));
                    }

                    // These rows were made visible earlier in this bind; in return mode they are
                    // hidden again, so this block must stay after the payment and total code.
                    holder.paymentDateLayout.setVisibility(View.GONE);
                    holder.paymentMethodLayout.setVisibility(View.GONE);
                    holder.paymentMadeLayout.setVisibility(View.GONE);
                    holder.cbUsedLayout.setVisibility(View.GONE);
                    holder.codPayableLayout.setVisibility(View.GONE);
                    holder.totalLayout.setVisibility(View.GONE);
                    holder.deliveryAddressLayout.setVisibility(View.GONE);
                } else {
                    // In the collapsed mode every return row is hidden, and the total and delivery
                    // address rows are restored in case a recycled holder had hidden them.
                    holder.returnCreatedOnLayout.setVisibility(View.GONE);
                    holder.returnIdLayout.setVisibility(View.GONE);
                    holder.returnReasonLayout.setVisibility(View.GONE);
                    holder.returnShippingLayout.setVisibility(View.GONE);
                    holder.pickupAddressLayout.setVisibility(View.GONE);
                    holder.askedForLayout.setVisibility(View.GONE);
                    holder.expectedRefundLayout.setVisibility(View.GONE);
                    holder.modeOfRefundLayout.setVisibility(View.GONE);
                    holder.refundAmountLayout.setVisibility(View.GONE);
                    holder.reflectDateLayout.setVisibility(View.GONE);
                    holder.refundStatusLayout.setVisibility(View.GONE);

                    holder.totalLayout.setVisibility(View.VISIBLE);
                    holder.deliveryAddressLayout.setVisibility(View.VISIBLE);
                }

                // Only a text of exactly "CluesBucks" after trimming opens the CluesBucks screen;
                // a combined text such as "Card/CluesBucks" does nothing. The cast assumes the
                // adapter's context is a BaseActivity.
                holder.refundMode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.refundMode.getText().toString().trim().equals("CluesBucks")) {
                            ((BaseActivity) context).addFragmentOptionalBackStack(new CluesBucksFragment2(), "default", true);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // Because VISIBLE is set again at the start of every bind, a recycled holder
                // hidden here shows again when a later bind succeeds.
                viewHolder.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the held list itself, which includes any crossSell placeholder that has been
     * inserted.
     */
    public List<OrderItemBean> getOrders() {
        return orders;
    }

    /**
     * Context and the e-COD preference are refreshed on every holder creation, so a changed
     * preference only affects cards bound in new holders.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        ecodEnabled = PrefsHelper.getBoolean(context, "ecod_enable_for_android", false);
        if (viewType == FOOTER) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false));
        } else if (viewType == PERSONALIZE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_personalized_block, parent, false);

            PersonalizeViewHolder holder = new PersonalizeViewHolder(view);

            // The carousel is filled only here, once per holder, from the static data as it is at
            // that moment. onPersonalizeLoaded sets that data before it notifies, so the
            // placeholder row is created after the data arrives.
            if (AppUtils2.isNotEmpty(personalizeData) && AppUtils2.isNotEmpty(personalizeData.getProducts())) {
                bindPersonalizedBlock(personalizeData, productId, "ALSO_BOUGHT", holder);
            }
            return holder;
        } else return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_order, parent, false));
    }

    /**
     * Sets up a horizontal list backed by ProductCarouselAdapter, with a tracker for the block;
     * the tracker is always built with the "ALSO_BOUGHT" block name.
     */
    private void bindPersonalizedBlock(PersonalizeParentBean data, String prodId, String type, PersonalizeViewHolder headerHolder) {
        headerHolder.blockLayout.setVisibility(View.VISIBLE);
        headerHolder.titleView.setText("Recommended Products");
        headerHolder.productList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        headerHolder.productList.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.Adapter adapter = new ProductCarouselAdapter(context, data, buildTracker(prodId, "ALSO_BOUGHT"));
        headerHolder.productList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * unixTime is in seconds, so 90 becomes 90000 ms. The pattern is applied by Android's
     * DateFormat to a Calendar created with the English locale.
     */
    private String formatDate(long unixTime, String outputFormat) {
        // Create a Calendar object and set the time in milliseconds
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(unixTime * 1000); // unixtime in seconds, so convert to millis
        return DateFormat.format(outputFormat, cal).toString();
    }

    /**
     * Loads the payment info of an order when it is not loaded yet.
     *
     * @return true if a request was started
     */
    private boolean fetchPaymentInfo(final OrderItemBean order, final int position, final boolean isDetails) {
        boolean fetch = false;
        try {
            if ((order.isPrepaid || isDetails) && order.paymentInfos == null) {
                JSONArray orderIds = null;

                // With couponCode "6", giftMessage must hold a JSON array of ids; without a
                // giftMessage, no ids are built, no request is made and false is returned.
                if ("6".equals(order.couponCode) && AppUtils2.isNotEmpty(order.giftMessage)) {
                    // its COD
                    orderIds = new JSONArray(order.giftMessage);
                } else if (!"6".equals(order.couponCode)) {
                    // For other coupon codes, the ids come from the giftMessage JSON array, or
                    // else from itemIds, and the order's own id is always appended. A malformed
                    // giftMessage throws, is logged, and false is returned.
                    if (AppUtils2.isNotEmpty(order.giftMessage)) {
                        orderIds = new JSONArray(order.giftMessage);
                    } else if (AppUtils2.isNotEmpty(order.itemIds)) {
                        orderIds = new JSONArray();
                        for (String itemId : order.itemIds) {
                            orderIds.put(itemId);
                        }
                    }
                    if (orderIds == null) {
                        orderIds = new JSONArray();
                    }
                    orderIds.put(order.orderId);
                    // The parent order id is added only when it parses to a non-zero integer. For
                    // example, itemIds "a" and "b" with orderId "100" and parent "0" give
                    // ["a","b","100"].
                    if (NumberUtils.parseIntOrZero(order.parentOrderId) != 0) {
                        orderIds.put(order.parentOrderId);
                    }
                }

                if (AppUtils2.isNotEmpty(orderIds)) {
                    fetch = true;
                    new CartPaymentApi().fetchOrderPaymentInfo(context, orderIds,
                            new GenericItemListener<ArrayList<OrderPaymentInfo>>() {
                                @Override
                                public void onResult(ArrayList<OrderPaymentInfo> data, int errorCode) {
                                    try {
                                        // On a non-zero errorCode, paymentInfos stays null, so the
                                        // next expand or tap requests it again. Only a success
                                        // stores the data and rebinds the position captured when
                                        // the request started.
                                        if (errorCode == 0) {
                                            order.paymentInfos = data;
                                            notifyItemChanged(position);
                                        }

                                        // The details screen is opened for a details tap whatever
                                        // the errorCode, so the order is passed on with or without
                                        // payment info.
                                        if (isDetails) {
                                            Intent intent = new Intent(context, OrderDetailsActivity.class);
                                            intent.putExtra("orderData", order);
                                            intent.putExtra("orderId", order.orderId);
                                            intent.putExtra("order_qr_flag", order.isPromoted);
                                            intent.putExtra("to_show_edd_pdd", order.isRefundable);
                                            context.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        LogUtils.logException(e);
                                    }
                                }
                            });
                }
            }
        } catch (
                Exception e) {
            LogUtils.logException(e);
        }

        return fetch;
    }

    /**
     * Uses the first product of the first order; an empty or null list sends no request. The
     * result arrives through onPersonalizeLoaded.
     */
    private void loadPersonalization() {
        if (orders != null && orders.size() > 0) {
            final OrderItemBean order = orders.get(0);
            if (AppUtils2.isNotEmpty(order) && !order.products.isEmpty() && AppUtils2.isNotEmpty(order.products.get(0).productId)) {
                try {
                    productId = order.products.get(0).productId;
                    if (AppUtils2.isNotEmpty(productId)) {
                        PersonalizeNetwork.getInstance().requestPersonalize(
                                context,
                                productId,
                                "PDP",
                                this::onPersonalizeLoaded
                        );
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    /**
     * Identifies the block for carousel tracking: a fixed page name, the block type and the
     * product the recommendations are based on.
     */
    private PersonalizeTrackerBean buildTracker(String productId, String personalizeType) {
        PersonalizeTrackerBean tracker = new PersonalizeTrackerBean();
        tracker.pageName = "MyOrders";
        tracker.blockName = personalizeType;
        tracker.blockProductId = productId;
        return tracker;
    }

    /**
     * The size check makes the footer position, and any position past the list, return false.
     */
    private boolean isCrossSell(int position) {
        return orders.size() > position && "crossSell".equalsIgnoreCase(orders.get(position).orderId);
    }

    /**
     * This only marks the footer when hasFooter is set; otherwise getItemCount never reaches this
     * position.
     */
    private boolean isFooterPosition(int position) {
        return position == orders.size();
    }

    /**
     * The data is stored and the placeholder is inserted whatever the errorCode. Example: orders
     * o0, o1, o2 become o0, crossSell, o1, o2, so the carousel shows after the first order.
     * onCreateViewHolder then fills the block only if the data has products.
     */
    private void onPersonalizeLoaded(PersonalizeParentBean data, int errorCode) {
        personalizeData = data;
        if (orders.size() > 0) {
            OrderItemBean orderItemBean = new OrderItemBean();
            orderItemBean.orderId = "crossSell";
            orders.add(1, orderItemBean);
        }
        notifyDataSetChanged();
    }

    /**
     * A single payment is shown inline on the card, so the sheet needs at least two. The total
     * comes from the first entry's totalAmount.
     */
    private void showPaymentSheet(ArrayList<OrderPaymentInfo> paymentInfos) {
        if (paymentInfos == null || paymentInfos.size() <= 1) {
            return;
        }
        final View paymentDialogView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_order_payment_info, null);
        TextView totalTxt = (TextView) paymentDialogView.findViewById(R.id.tv_total);
        totalTxt.setText(context.getString(R.string.rupee_symbol)
                + AppUtils2.formatThousands(paymentInfos.get(0).totalAmount));
        LinearLayout paymentInfoContainer = (LinearLayout) paymentDialogView.findViewById(R.id.ll_payment_info);
        if (AppUtils2.isNotEmpty(paymentInfos)) {
            // Each payment gets an inflated row with the same EMI naming rule as the card, its own
            // amount and a hidden icon.
            for (OrderPaymentInfo payInfo : paymentInfos) {
                View paymentInfoView = LayoutInflater.from(context).inflate(R.layout.item_order_details_payment_info, paymentInfoContainer, false);
                TextView nameTxt = (TextView) paymentInfoView.findViewById(R.id.tv_name);
                TextView amountTxt = (TextView) paymentInfoView.findViewById(R.id.tv_amount);
                ImageView paymentIcon = (ImageView) paymentInfoView.findViewById(R.id.iv_payment);

                if (AppUtils2.isNotEmpty(payInfo.paymentType)) {
                    if (payInfo.paymentType.trim().length() > 0 && payInfo.paymentType.trim().equals("EMI"))
                        nameTxt.setText(payInfo.paymentName + " (" + payInfo.paymentType + ")");
                    else
                        nameTxt.setText(payInfo.paymentName);
                } else {
                    nameTxt.setText(payInfo.paymentName);
                }
                amountTxt.setText(context.getString(R.string.rupee_symbol)
                        + AppUtils2.formatThousands(payInfo.paymentAmount));
                paymentIcon.setVisibility(View.GONE);

                paymentInfoContainer.addView(paymentInfoView);
            }
        }

        // The back key is handled by dismissOnBack, and the close icon and a drag-to-hidden both
        // dismiss the dialog.
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(OrderListAdapter::dismissOnBack);
        dialog.setContentView(paymentDialogView);

        View btnClose = paymentDialogView.findViewById(R.id.iv_cross);
        btnClose.setOnClickListener(view -> dismissDialog(dialog, view));

        // paymentDialogView only has a parent after setContentView, so this lookup must follow it.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) paymentDialogView.getParent());
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // A drag to hidden resets the sheet to collapsed before dismissing it.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    dialog.dismiss();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        dialog.show();

    }

    /**
     * Returns true for every key, so the dialog consumes all key events and closes only on back.
     */
    private static boolean dismissOnBack(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
        }
        return true;
    }

    /**
     * The view argument is ignored; it exists only to match the click listener signature used
     * above.
     */
    private static void dismissDialog(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Looks up every view once when the holder is created. The casts assume the item layout uses
     * these widget types for these ids.
     */
    static class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView orderDate;

        TextView returnCreatedOn;
        TextView returnId;
        TextView returnReason;
        TextView returnShipping;
        TextView pickupAddress;
        TextView askedFor;
        TextView expectedRefundDate;
        TextView refundMode;
        TextView refundAmount;
        TextView reflectDate;
        TextView refundStatus;

        TextView items;
        TextView productName;
        TextView orderId;
        TextView orderStatus;
        TextView deliveryDate;
        TextView trackOrder;
        TextView cancelOrder;
        TextView cancelOrderTb;
        TextView supportOrder;
        ImageView productImage;
        TextView rateOrder;
        TextView returnOrder;
        TextView eCod;
        TextView reOrder;
        TextView refundToBank;
        TextView editOrder;
        View itemLayout;
        View moreDetailsLayout;
        TextView seeMoreDetails;
        TextView paymentDate;
        TextView paymentMethod;
        TextView paymentMade;
        TextView codPayable;
        TextView total;
        TextView deliveryAddress;
        TextView codFee;
        TextView prepayNow;
        TextView cbUsed;
        TextView variants;

        View paymentDateLayout;
        View paymentMethodLayout;
        View paymentMadeLayout;
        View codPayableLayout;
        View totalLayout;
        View deliveryAddressLayout;

        View cancelBorder;
        View cancelBorderTb;
        View trackBorder;
        View returnBorder;
        View rateBorder;
        View eCodBorder;
        View reOrderBorder;
        View editOrderBorder;
        View refundToBankBorder;
        View codButtonLayout;
        View cbUsedLayout;

        LinearLayout returnCreatedOnLayout;
        LinearLayout returnIdLayout;
        LinearLayout returnReasonLayout;
        LinearLayout returnShippingLayout;
        LinearLayout pickupAddressLayout;
        LinearLayout askedForLayout;
        LinearLayout expectedRefundLayout;
        LinearLayout modeOfRefundLayout;
        LinearLayout refundAmountLayout;
        LinearLayout reflectDateLayout;
        LinearLayout refundStatusLayout;

        OrderViewHolder(View itemView) {
            super(itemView);
            moreDetailsLayout = itemView.findViewById(R.id.ll_more_details);
            seeMoreDetails = (TextView) itemView.findViewById(R.id.tv_see_more_details);

            orderDate = (TextView) itemView.findViewById(R.id.tv_date);

            returnCreatedOn = (TextView) itemView.findViewById(R.id.tv_return_created_on);
            returnId = (TextView) itemView.findViewById(R.id.tv_return_id);
            returnReason = (TextView) itemView.findViewById(R.id.tv_return_reason);
            returnShipping = (TextView) itemView.findViewById(R.id.tv_return_shipping);
            pickupAddress = (TextView) itemView.findViewById(R.id.tv_pickup_address);
            askedFor = (TextView) itemView.findViewById(R.id.tv_asked_for);
            expectedRefundDate = (TextView) itemView.findViewById(R.id.tv_expected_date_of_refund);
            refundMode = (TextView) itemView.findViewById(R.id.tv_mode_of_refund);
            refundAmount = (TextView) itemView.findViewById(R.id.tv_refund_amount);
            reflectDate = (TextView) itemView.findViewById(R.id.tv_expected_date_to_reflect_in_account);
            refundStatus = (TextView) itemView.findViewById(R.id.tv_refund_status);

            items = (TextView) itemView.findViewById(R.id.tv_items);
            productName = (TextView) itemView.findViewById(R.id.tv_product_name);
            orderId = (TextView) itemView.findViewById(R.id.tv_orderId);
            orderStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
            deliveryDate = (TextView) itemView.findViewById(R.id.tv_delivery_date);
            trackOrder = (TextView) itemView.findViewById(R.id.tv_trackOrder);
            cancelOrder = (TextView) itemView.findViewById(R.id.tv_cancelOrder);
            cancelOrderTb = (TextView) itemView.findViewById(R.id.tv_cancelOrdertb);
            supportOrder = (TextView) itemView.findViewById(R.id.tv_supportOrder);
            productImage = (ImageView) itemView.findViewById(R.id.iv_product_image);
            rateOrder = (TextView) itemView.findViewById(R.id.tv_rateOrder);
            returnOrder = (TextView) itemView.findViewById(R.id.tv_returnOrder);
            eCod = (TextView) itemView.findViewById(R.id.tv_eCod);
            reOrder = (TextView) itemView.findViewById(R.id.tv_reOrder);
            refundToBank = (TextView) itemView.findViewById(R.id.tv_refundToBank);
            editOrder = (TextView) itemView.findViewById(R.id.tv_editOrder);

            paymentDate = (TextView) itemView.findViewById(R.id.tv_payment_date);
            paymentMethod = (TextView) itemView.findViewById(R.id.tv_payment_method);
            paymentMade = (TextView) itemView.findViewById(R.id.tv_payment_made);
            codPayable = (TextView) itemView.findViewById(R.id.tv_cod_payable);
            total = (TextView) itemView.findViewById(R.id.tv_total);
            deliveryAddress = (TextView) itemView.findViewById(R.id.tv_delivery_address);

            itemLayout = itemView.findViewById(R.id.rl_item);
            paymentDateLayout = itemView.findViewById(R.id.ll_payment_date);
            paymentMethodLayout = itemView.findViewById(R.id.ll_payment_method);
            paymentMadeLayout = itemView.findViewById(R.id.ll_payment_made);
            codPayableLayout = itemView.findViewById(R.id.ll_cod_payable);
            totalLayout = itemView.findViewById(R.id.ll_total);
            deliveryAddressLayout = itemView.findViewById(R.id.ll_delivery_address);


            cancelBorder = itemView.findViewById(R.id.v_cancelBorder);
            cancelBorderTb = itemView.findViewById(R.id.v_cancelBordertb);
            trackBorder = itemView.findViewById(R.id.v_trackBorder);
            returnBorder = itemView.findViewById(R.id.v_returnBorder);
            rateBorder = itemView.findViewById(R.id.v_rateBorder);
            eCodBorder = itemView.findViewById(R.id.v_eCod);
            reOrderBorder = itemView.findViewById(R.id.v_reOrder);
            editOrderBorder = itemView.findViewById(R.id.v_editOrder);
            refundToBankBorder = itemView.findViewById(R.id.v_refundToBank);

            codButtonLayout = itemView.findViewById(R.id.ll_cod_btn);
            cbUsedLayout = itemView.findViewById(R.id.ll_cb_used);

            cbUsed = (TextView) itemView.findViewById(R.id.tv_cb_used);
            variants = (TextView) itemView.findViewById(R.id.tv_variants);
            codFee = (TextView) itemView.findViewById(R.id.tv_cod_fee);
            prepayNow = (TextView) itemView.findViewById(R.id.tv_prepay_now);

            returnCreatedOnLayout = (LinearLayout) itemView.findViewById(R.id.ll_return_created_on);
            returnIdLayout = (LinearLayout) itemView.findViewById(R.id.ll_return_id);
            returnReasonLayout = (LinearLayout) itemView.findViewById(R.id.ll_return_reason);
            returnShippingLayout = (LinearLayout) itemView.findViewById(R.id.ll_return_shipping);
            pickupAddressLayout = (LinearLayout) itemView.findViewById(R.id.ll_pickup_address);
            askedForLayout = (LinearLayout) itemView.findViewById(R.id.ll_asked_for);
            expectedRefundLayout = (LinearLayout) itemView.findViewById(R.id.ll_expected_date_of_refund);
            modeOfRefundLayout = (LinearLayout) itemView.findViewById(R.id.ll_mode_of_refund);
            refundAmountLayout = (LinearLayout) itemView.findViewById(R.id.ll_refund_amount);
            reflectDateLayout = (LinearLayout) itemView.findViewById(R.id.ll_expected_date_to_reflect_in_account);
            refundStatusLayout = (LinearLayout) itemView.findViewById(R.id.ll_refund_status);
        }
    }

    /**
     * Holds the carousel container, its title and the inner list; onCreateViewHolder fills it only
     * when recommendation data is present.
     */
    private static class PersonalizeViewHolder extends RecyclerView.ViewHolder {
        View blockLayout;
        TextView titleView;
        RecyclerView productList;

        PersonalizeViewHolder(View itemView) {
            super(itemView);
            blockLayout = itemView.findViewById(R.id.rl_personalize_block);
            titleView = (TextView) itemView.findViewById(R.id.tv_personalize_title);
            productList = (RecyclerView) itemView.findViewById(R.id.rv_more_product_list);
        }
    }

    /**
     * Has no fields of its own; the footer layout is shown as inflated and never bound.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
