/*
 * Shows one order's details screen. The order comes from the launching intent, and full details
 * come from the server through a TokenRequester that uses this activity as its listener:
 * parseResponse builds an OrderDetailBean, and onSuccess turns it into status text, adapter flags
 * and the price, payment, shipment, return and refund sections. The shared fields orderItem,
 * orderDetail, reasons and paymentInfos are then read by the click handlers, which route track,
 * cancel, return, support, rating, edit and refund actions either through OrderNavigator or
 * through local dialogs. A return can pass through a QR scan whose result comes back in
 * onActivityResult and triggers a fresh fetch. A bank refund runs through a chain of dialogs that
 * ends in requestNeftRefund, which posts event-bus keys that close this screen.
 */
package com.veldania.activities.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.RatingThankYouActivity;
import com.veldania.activities.myaccount.CluesbucksRefundActivity;
import com.veldania.activities.myaccount.WebViewActivity;
import com.veldania.activities.qrcode.QRCodeHelperActivity;
import com.veldania.activities.qrcode.QRCodeScanActivity;
import com.veldania.adapter.ProductCarouselAdapter;
import com.veldania.adapter.RefundConfirmationAdapter;
import com.veldania.adapter.myaccount.OrderListAdapter2;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.order.OrderDetailBean;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.bean.myaccount.OrderPaymentInfo;
import com.veldania.bean.order.OrderProductBean;
import com.veldania.bean.order.ReasonItem;
import com.veldania.bean.order.RefundInfo;
import com.veldania.dialog.CancelOrderBottomSheet;
import com.veldania.dialog.OutOfStockSheet;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.RequestManager;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.AccountTracker;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.HtmlImageGetter;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.OrderNavigator;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.TooltipHelper;
import com.veldania.utils.network.CartPaymentApi;
import com.veldania.utils.network.PersonalizeNetwork;
import com.veldania.utils.ui.OrderUiHelper;
import com.veldania.view.LoadingDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the context and the response listener for the order-detail request, so
 * parseResponse and onSuccess below are its callbacks.
 */
public class OrderDetailsActivity extends BaseActivity implements TokenRequester.Listener<OrderDetailBean> {

    /**
     * Taken from the intent's order item, or from the "orderId" extra when there is no item; it is
     * used in the request URL, the toolbar title and the invoice download.
     */
    private String orderId;
    private ProgressBar progressBar;
    private OrderDetailBean orderDetail;
    private RecyclerView moreProductList;
    private TextView personalizeTitle;
    private View personalizeBlock;
    /**
     * Starts as the intent item's paymentStatus and is replaced by the server's orderDateText when
     * that is non-empty; the delivery-confirm dialog also shows it.
     */
    private String orderDate = "";
    /**
     * qrEnabled comes from an intent flag and is cleared once a scan returns, so the next return
     * request skips the QR path; showEddPdd switches the status line to estimated-delivery
     * wording.
     */
    private boolean qrEnabled = false, showEddPdd = false;

    /**
     * Filled asynchronously by the payment-info call in bindOrderDetails; it stays empty until
     * that call returns, and whether it is empty changes how onRefundClicked routes a tap.
     */
    private ArrayList<OrderPaymentInfo> paymentInfos = new ArrayList<>();
    /**
     * Created fresh for each bank-refund request and dismissed by both of that request's
     * callbacks.
     */
    private LoadingDialog progressDialog;
    /**
     * Cancel-reason list that is passed to the cancel and track screens; it comes from the intent
     * and falls back to the server's list when the intent gave none.
     */
    private ArrayList<ReasonItem> reasons;
    private OrderListAdapter2 orderAdapter;
    /**
     * Either parcelled in from the intent or, when the screen was opened with only an id, derived
     * from the fetched bean in onSuccess.
     */
    private OrderItemBean orderItem;
    /**
     * Created in onCreate, which runs before any response can arrive, so every callback can use
     * it.
     */
    private OrderNavigator actionHelper;

    /**
     * Receives the bean built by parseResponse. It sets the adapter flags, composes the status,
     * subtitle and info text, runs any deep-link action from the intent and finally binds the
     * detail sections.
     */
    @Override
    public void onSuccess(OrderDetailBean response) {
        // parseResponse returns null both for a "failed" status and for malformed JSON, so either
        // case closes the screen.
        if (response == null) {
            finish();
            return;
        }
        progressBar.setVisibility(View.GONE);
        // The invoice card appears only when downloadInvoiceFlag is exactly 1.
        if (orderDetail.downloadInvoiceFlag == 1) {
            findViewById(R.id.cv_download_invoice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cv_download_invoice).setVisibility(View.GONE);
        }
        // Rating is offered only when the status is H or C (case-insensitive; only response.status
        // is trimmed) and feedbackEnabled is false.
        boolean canRate = (("H".equalsIgnoreCase(orderDetail.status)
                || "C".equalsIgnoreCase(response.status.trim()))
                && !response.feedbackEnabled);

        orderDate = response.orderDateText;
        // An empty date string keeps whatever title onCreate set.
        if (!"".equalsIgnoreCase(orderDate)) {
            setActionBarTitle(orderDate);
        }
        // When the screen was opened with only an order id, the item is derived from the fetched
        // bean here, because the navigation calls and bindOrderDetails read orderItem.
        if (this.orderItem == null) {
            this.orderItem = this.orderDetail.toItemBean();
        }
        orderAdapter.setOrderDetail(response);
        orderAdapter.setProducts(response.products);

        // Any non-zero allowCancellation enables the cancel action, but the "cancelOrder"
        // deep-link branch further down requires it to equal exactly 1.
        orderAdapter.setCancelEnabled(response.allowCancellation != 0);
        // A non-empty cancellationText marks cancel as disabled; action 9 later shows that same
        // text in a dialog.
        orderAdapter.setCancelDisabled(!"".equalsIgnoreCase(response.cancellationText));
        orderAdapter.setReturnEnabled(response.allowReturn);
        orderAdapter.setRatingEnabled(canRate);
        orderAdapter.setRetryPaymentEnabled(response.paymentRetryEligible == 1);
        orderAdapter.setTrackEnabled(this.orderDetail.trackOrder);
        // The status definition is shown only for orders with no return and no refund, because the
        // refund branch below replaces the info text and forces it visible.
        orderAdapter.setInfoVisible(AppUtils2.isNotEmpty(response.statusDefinition)
                && !orderDetail.hasReturn && !orderDetail.hasRefund);
        orderAdapter.setInfoText(response.statusDefinition);
        orderAdapter.setStatusText(this.orderDetail.displayStatus);
        orderAdapter.setEditEnabled(this.orderDetail.eligibleForEdit);

        orderAdapter.setRefunded(orderDetail.hasRefund);
        orderAdapter.setReturnRequested(orderDetail.hasReturn);
        orderAdapter.setOutOfStock(orderDetail.outOfStock);
        orderAdapter.setSupportEnabled(orderDetail.supportEnabled);
        // Without an order item the rating shown is 0.
        if (AppUtils2.isNotEmpty(orderItem)) {
            orderAdapter.setRating(orderItem.rating);
        } else {
            orderAdapter.setRating(0);
        }
        // parseResponse already stored the bean it returned in orderDetail, so the earlier reads
        // of orderDetail in this method see the same object as response.
        this.orderDetail = response;


        // Each later check overwrites the status, so the last one that applies wins: the
        // displayStatus default, then estimated-delivery or delivered wording, then return, then
        // refund. An order with both a return and a refund therefore shows the refund status.
        String status = this.orderDetail.displayStatus;

        // The first wording uses response.estimatedDeliveryDate, but the day comparisons below
        // parse orderItem.expectedDeliveryDate. Each day case then splits on isShipped: shipped
        // items get "Delivering Today", "Delivering Tomorrow" or "Transit Delay", and unshipped
        // ones get "Shipment Delay".
        if (showEddPdd && AppUtils2.isNotEmpty(response.estimatedDeliveryDate)) {
            status = "Delivering on " + orderDetail.estimatedDeliveryDate;

            try {
                // A date that does not match this pattern makes parse throw; the catch logs it and
                // keeps the "Delivering on" text.
                DateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                if (AppUtils2.isNotEmpty(orderItem.expectedDeliveryDate)) {
                    Date date = sdf.parse(orderItem.expectedDeliveryDate);
                    if (DateUtils.isToday(date.getTime())) {
                        if (orderItem.isShipped) {
                            status = "Delivering Today";
                        } else {
                            status = "Shipment Delay";
                        }
                    } else if (DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS)) {
                        if (orderItem.isShipped) {
                            status = "Delivering Tomorrow";
                        } else {
                            status = "Shipment Delay";
                        }
                    } else if (date.before(new Date())) {
                        if (orderItem.isShipped) {
                            status = "Transit Delay";
                        } else {
                            status = "Shipment Delay";
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else if (this.orderDetail.status.equalsIgnoreCase("H") || "C".equalsIgnoreCase(this.orderDetail.status)) {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
            String deliveredOn = "";
            try {
                if (AppUtils2.isNotEmpty(this.orderDetail.deliveryDate)) {
                    deliveredOn = sdf.format(new Date(Long.parseLong(this.orderDetail.deliveryDate) * 1000));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            status = (AppUtils2.isNotEmpty(deliveredOn) ? "Delivered on " + deliveredOn : "Delivered");

        }


        // A return overrides any delivery wording.
        if (this.orderDetail.hasReturn) {
            status = "Return Requested on " + this.orderDetail.returnDate;
        }
        String subtitle = "";
        String refundText = "";
        // Only the first refund entry drives the status. Within the SLA, a non-empty expectedDate
        // gives an "Expected refund" subtitle, while an empty one switches the status to "Refund
        // processed on" plus processingDate. Outside the SLA the raw refundStatus stays and there
        // is no subtitle.
        if (this.orderDetail.hasRefund && AppUtils2.isNotEmpty(this.orderDetail.refunds)) {

            status = this.orderDetail.refunds.get(0).refundStatus;
            if (this.orderDetail.refunds.get(0).isWithinSla) {
                if (!this.orderDetail.refunds.get(0).expectedDate.equalsIgnoreCase("")) {
                    subtitle = "Expected refund in your account by " + orderDetail.refunds.get(0).expectedDate;
                } else {
                    status = "Refund processed on " + this.orderDetail.refunds.get(0).processingDate;
                    subtitle = "";
                }
            }

        }

        orderAdapter.setSubtitle(subtitle);
        orderAdapter.setStatusText(status);
        // Builds the refund info line. The check for a UTR reads the first refund entry, but the
        // number printed comes from refundInfo. A non-empty expectedDate appends the "It will
        // reflect" sentence.
        if (this.orderDetail.hasRefund && AppUtils2.isNotEmpty(this.orderDetail.refunds) && AppUtils2.isNotEmpty(this.orderDetail.refundInfo)) {
            String ecn = "";

            if (!AppUtils2.isNotEmpty(this.orderDetail.refunds.get(0).expectedDate)) {
                ecn = "";
            } else {
                ecn = " It will reflect in your account by " + this.orderDetail.refunds.get(0).expectedDate + ".";
            }

            if (!this.orderDetail.refunds.get(0).utrNumber.equalsIgnoreCase("")) {
                refundText = "Refund of \u20B9 " + this.orderDetail.refundInfo.totalRefund + " has been processed." + ecn + "\nFor further details on refund, contact your bank with transaction number: " + this.orderDetail.refundInfo.utrNumber + ".";

            } else if (!this.orderDetail.refunds.get(0).statusCode.equalsIgnoreCase("P")
                    && !this.orderDetail.refundInfo.statusCode.equalsIgnoreCase("S")) {
                if (this.orderDetail.refunds.get(0).statusCode.equalsIgnoreCase("R")) {
                    refundText = "Refund of \u20B9 " + this.orderDetail.refundInfo.totalRefund + " initiates." + ecn;
                }
            } else {
                refundText = "Refund of \u20B9 " + this.orderDetail.refundInfo.totalRefund + " has been processed." + ecn;
            }
            // This replaces the status-definition text and shows the info row even when refundText
            // ended up empty.
            orderAdapter.setInfoText(refundText);
            orderAdapter.setInfoVisible(true);

        }
        // All the setters above only store values; this one call redraws the list.
        orderAdapter.notifyDataSetChanged();
        // The server's reason list is used only when the intent supplied none, so an
        // intent-supplied list takes precedence.
        if (reasons == null || reasons.isEmpty()) {
            reasons = this.orderDetail.reasons;
        }

        // Optional deep-link action from the launching intent. Each action runs only when the
        // fetched order allows it, for example cancel only when allowCancellation is 1 and return
        // only when allowReturn is set; unknown actions do nothing.
        if (getIntent() != null) {
            final String action = getIntent().getStringExtra("action");
            if (action != null) {
                if ("support".equalsIgnoreCase(action)) {
                    actionHelper.openCustomerSupport(this.orderItem, false);
                } else if ("modifyOrder".equalsIgnoreCase(action) && orderDetail.eligibleForEdit) {
                    actionHelper.openEditOrder(this.orderItem, false);
                } else if ("cancelOrder".equalsIgnoreCase(action) && orderDetail.allowCancellation == 1) {

                    // Same cancel screen and extras as action code 2 uses for non-gift orders.
                    Intent intent = new Intent(this, CancelOrderActivity.class);
                    intent.putExtra("orderItemBean", this.orderItem);
                    intent.putExtra("reasons_list", reasons);
                    startActivity(intent);
                    overridePendingTransition(0, 0);

                } else if ("return".equalsIgnoreCase(action) && this.orderDetail.allowReturn) {
                    handleReturnRequest(this.orderDetail.products);
                } else if ("track".equalsIgnoreCase(action) && this.orderDetail.trackOrder) {
                    actionHelper.openTrackOrder(this.orderItem, reasons);
                }
            }
        }
        // Runs last, once orderItem is guaranteed to be set, because bindOrderDetails reads
        // several orderItem fields without a null check.
        bindOrderDetails(response);
    }


    /**
     * Converts the raw body into the bean that onSuccess receives. It stores that bean in
     * orderDetail as a side effect.
     */
    @Override
    public OrderDetailBean parseResponse(String data) {
        try {
            JSONObject response = new JSONObject(data);
            String status = JsonUtils.optString("status", response);
            String message = JsonUtils.optString("msg", response);
            // A "failed" status shows the server's msg as a toast, when there is one, and yields
            // null, which makes onSuccess close the screen.
            if ("failed".equalsIgnoreCase(status)) {
                if (AppUtils2.isNotEmpty(message)) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                return null;
            }
            // Missing order_info or shipments objects default to empty JSON objects, so fromJson
            // still runs and leaves the bean with whatever defaults it has.
            JSONObject orderInfo = JsonUtils.getJsonObject("order_info", response, new JSONObject());
            JSONObject shipmentInfo = JsonUtils.getJsonObject("shipments", response, new JSONObject());
            orderDetail = new OrderDetailBean();
            orderDetail.fromJson(orderInfo, shipmentInfo);
            return orderDetail;
        } catch (JSONException e) {
            // A JSON error is logged and falls through to the null return below.
            LogUtils.logException(e);
        }
        return null;
    }


    /**
     * A network failure leaves the screen open, hides the spinner and shows a connection message
     * in tv_msg instead of content.
     */
    @Override
    public void onError(VolleyError e) {
        LogUtils.logException(e);
        progressBar.setVisibility(View.GONE);
        TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
        if (tvMsg != null) {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText("Something went wrong.\nPlease check your internet connection.");
        }
    }

    /**
     * Handles the QR-scan result and the result for request code 7281.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9002 is the request code startQrScan uses. Only a RESULT_CANCELED result that carries
        // data is treated as a returned scan; other outcomes are only logged.
        if (requestCode == 9002) {
            if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    // return_filed is posted only when some listener is registered for it.
                    if (EventBus.getInstance().hasEvent("return_filed")) {
                        EventBus.getInstance().post("return_filed", "");
                    }
                    // Clearing the flag makes later return requests skip the QR path for the rest
                    // of this screen's life.
                    qrEnabled = false;
                    if (AppUtils2.isNotEmpty(orderItem)) {

                        if (orderItem.products != null) {
                            // A single product goes straight to the return request; more than one
                            // opens the picker dialog.
                            if (orderItem.products.size() < 2) {
                                actionHelper.openReturnRequest(orderItem, orderItem.products.get(0));
                            } else {
                                showReturnProductDialog(orderItem.products);
                            }
                        }
                    }
                    try {
                        // The refetch runs onSuccess again, which rebinds every section with the
                        // latest server state.
                        fetchOrderDetails();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.logDebugTag("Test1234567", "Barcode data null");
                }
            } else {
                LogUtils.logDebugTag("Test1234567", "Barcode NOT SUCCESS");
            }
        } else if (requestCode == 7281 && resultCode == RESULT_OK) {
            Intent mIntent = new Intent(this, RatingThankYouActivity.class);
            startActivity(mIntent);
            EventBus.getInstance().post("return_filed", "");
            finish();
        }
    }

    /**
     * Reads the intent, registers the event-bus listeners, starts the fetch and wires up the
     * static views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the transparent status bar is in place before the base
        // activity sets itself up.
        AppUtils.setTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        if (getIntent() != null) {
            orderItem = getIntent().getParcelableExtra("orderData");
            reasons = getIntent().getParcelableArrayListExtra("reasons_list");
            qrEnabled = getIntent().getBooleanExtra("order_qr_flag", false);
            showEddPdd = getIntent().getBooleanExtra("to_show_edd_pdd", false);
            // With no parcelled item, only the "orderId" extra identifies the order; with an item,
            // its paymentStatus is used as the first title until the server date arrives.
            if (orderItem == null) {
                orderId = getIntent().getStringExtra("orderId");
            } else {
                orderId = orderItem.orderId;
                orderDate = orderItem.paymentStatus;
            }
            // Guarantees a non-null reasons list whenever an intent is present; onSuccess may
            // later replace the empty list with the server's one.
            if (reasons == null) {
                reasons = new ArrayList<>();
            }
        }

        actionHelper = new OrderNavigator(this);

        EventBus.getInstance().unregister("close_this_page");
        EventBus.getInstance().unregister("refresh_this_page");
        // Both keys simply finish this screen. onRefundAcknowledged posts refresh_this_page after
        // a bank-refund request, which closes this screen.
        EventBus.getInstance().register("close_this_page", new EventListener() {
            @Override
            protected void onEvent(Object data) {
                finish();
            }
        });
        EventBus.getInstance().register("refresh_this_page", new EventListener() {
            @Override
            protected void onEvent(Object data) {
                finish();
            }
        });
        // A null or blank id shows "Invalid Order Id" and hides the spinner without sending a
        // request.
        if (orderId == null || orderId.trim().equalsIgnoreCase("")) {
            TextView msg = (TextView) findViewById(R.id.tv_msg);
            msg.setVisibility(View.VISIBLE);
            msg.setText("Invalid Order Id");
            findViewById(R.id.pb_loading).setVisibility(View.GONE);
        } else {
            // The request starts before progressBar and orderAdapter are assigned further down.
            // onSuccess and onError use both, so they depend on the response arriving after
            // onCreate has finished.
            fetchOrderDetails();
        }
        setupDrawerToolbar("Order ID " + orderId);
        setActionBarTitle(orderDate);
        getToolbar().setSubtitleTextColor(Color.parseColor("#222222"));
        getToolbar().setSubtitleTextAppearance(OrderDetailsActivity.this, R.style.SubtitleStyle);


        RecyclerView productList = (RecyclerView) findViewById(R.id.rv_product_list);
        progressBar = findViewById(R.id.pb_loading);

        productList.setLayoutManager(new LinearLayoutManager(this));
        personalizeBlock = findViewById(R.id.rl_personalize_block);
        personalizeTitle = findViewById(R.id.tv_personalize_title);
        moreProductList = findViewById(R.id.rv_more_product_list);

        // The adapter starts empty; onSuccess supplies products, flags and texts.
        orderAdapter = new OrderListAdapter2(new ArrayList<>());
        orderAdapter.setStatusText("");

        productList.setAdapter(orderAdapter);
        findViewById(R.id.tv_customer_support).setOnClickListener(this::onSupportClicked);
        // The adapter reports integer action codes, which onActionSelected maps to screens and
        // dialogs.
        orderAdapter.setActionListener(this::onActionSelected);

        String ecodTextValue = getString(R.string.ecod_info);
        SpannableString ecodTextSpan = new SpannableString(ecodTextValue);
        try {
            // The span covers fixed characters 12 to 36 of the string resource. If the string is
            // shorter than that, setSpan throws, the error is logged and the text is shown
            // unstyled.
            ecodTextSpan.setSpan(new TypefaceSpan("sans-serif-medium"), 12, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        ((TextView) findViewById(R.id.tv_info)).setText(ecodTextSpan);
        ((TextView) findViewById(R.id.tv_info2)).setText(Html.fromHtml("For hassle free cashless Delivery &amp; save COD Shipping Fee, pay using <font color='#353535'><b>Credit Card, Debit Card</b></font> or <font color='#353535'><b>Net Banking</b></font>"));
        findViewById(R.id.tv_payECod).setOnClickListener(this::onPrepayECodClicked);

        // The "also bought" request runs only when the screen was opened with an order item, and
        // only for that item's first product id; results arrive in onAlsoBoughtLoaded.
        if (AppUtils2.isNotEmpty(orderItem) && !orderItem.products.isEmpty() && AppUtils2.isNotEmpty(orderItem.products.get(0).productId)) {
            try {
                String productId = orderItem.products.get(0).productId;
                if (AppUtils2.isNotEmpty(productId))
                    PersonalizeNetwork.getInstance().requestPersonalize(this, productId, "PDP", (data, health) -> onAlsoBoughtLoaded(productId, data, health));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        // The invoice card itself is shown or hidden in onSuccess from downloadInvoiceFlag.
        findViewById(R.id.ll_download_invoice).setOnClickListener(this::onInvoiceDownloadClicked);
    }
    /**
     * Backs the single-choice product list in the return dialog. It keeps one selectedPosition,
     * starting at 0 so the first row is checked when the dialog opens; onReturnItemSelected moves
     * the selection and redraws.
     */
    public static class ReturnProductAdapter extends BaseAdapter {

        private List<OrderProductBean> productList;
        private int selectedPosition = 0;

        public ReturnProductAdapter(List<OrderProductBean> users, Context mContext) {
            this.productList = users;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem(int position) {
            return productList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from each product's hashCode.
            return productList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ReturnItemViewHolder holder;
            // Inflates a row only when there is no recycled view, keeping the looked-up child
            // views in a holder stored as the view's tag.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_return_dialog, parent, false);
                holder = new ReturnItemViewHolder();
                holder.radioButton = view.findViewById(R.id.rb_product);
                holder.nameView = view.findViewById(R.id.tv_productName);
                holder.imageView = view.findViewById(R.id.iv_product);
                view.setTag(holder);
            } else {
                holder = (ReturnItemViewHolder) view.getTag();
            }


            // The checked state is set on every bind, because a recycled row still carries the
            // state of the product it last showed.
            if (position == selectedPosition) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            String variantName = productList.get(position).productName;
            try {
                // A non-empty option summary is appended in parentheses, so a name "Shirt" with
                // summary "Size M" shows as "Shirt (Size M)".
                if (AppUtils2.isNotEmpty(productList.get(position).optionSummary)) {
                    variantName = variantName + " (" + productList.get(position).optionSummary + ")";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestManager.loadImage(holder.imageView.getContext(), productList.get(position).imagePath, holder.imageView);
            holder.nameView.setText(variantName);
            return view;
        }

        /**
         * Caches the three child views of one row so getView does not repeat findViewById.
         */
        static class ReturnItemViewHolder {
            TextView nameView;
            RadioButton radioButton;
            ImageView imageView;
        }
    }

    /**
     * Fills the price breakdown, payment, shipment, return and refund sections from the fetched
     * bean. It also starts the payment-info request that fills paymentInfos for the refund flow.
     */
    private void bindOrderDetails(OrderDetailBean response) {
        String rupeeSymbol = getString(R.string.rupee_symbol);
        findViewById(R.id.ll_content).setVisibility(View.VISIBLE);

        // The pay-online card needs all four conditions: isEcod, the stored
        // "ecod_enable_for_android" preference, a payment status of "unpaid" and a non-blank
        // paymentUrl.
        if (response.isEcod && PrefsHelper.getBoolean(this, "ecod_enable_for_android", false) && response.paymentStatus.equalsIgnoreCase("unpaid") && AppUtils2.isNotEmpty(response.paymentUrl.trim())) {
            findViewById(R.id.cv_eCod).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cv_eCod).setVisibility(View.GONE);
        }

        TextView orderVal = (TextView) findViewById(R.id.tv_order_val);
        TextView shippingCost = (TextView) findViewById(R.id.tv_shipping_cost);
        TextView clubsBucksRedeem = (TextView) findViewById(R.id.tv_bucks_redeem);
        TextView clubsBucksPlusRedeem = (TextView) findViewById(R.id.tv_bucks_plus_redeem);
        TextView txtRedeemedCbPlus = (TextView) findViewById(R.id.tv_txt_bucks_plus_redeemed);

        ImageView info = (ImageView) findViewById(R.id.iv_cb_info);

        TextView giftCardRedeem = (TextView) findViewById(R.id.tv_gift_card);
        TextView codFee = (TextView) findViewById(R.id.tv_cod_fee);
        TextView emiFee = (TextView) findViewById(R.id.tv_emi_fee);
        TextView total = (TextView) findViewById(R.id.tv_grand_total);
        TextView paymentMode = (TextView) findViewById(R.id.tv_payment_method);
        TextView address = (TextView) findViewById(R.id.tv_address);
        TextView mobile = (TextView) findViewById(R.id.tv_phone);
        TextView email = (TextView) findViewById(R.id.tv_email);


        if (response.cluesbucks == 0
                && response.cluesbucksPlus == 0) {
            info.setVisibility(View.GONE);
        }
        // The CluesBucks+ label links to a terms page, and the info icon opens a tooltip built
        // from the response's redeemed amounts.
        txtRedeemedCbPlus.setOnClickListener(this::openCluesBucksTerms);
        info.setOnClickListener(v -> showCluesBucksInfo(response, info, v));

        // shippingCost is a string, parsed with parseIntOrZero before formatting.
        orderVal.setText(rupeeSymbol + AppUtils2.formatThousands(response.subtotal));
        shippingCost.setText(rupeeSymbol + AppUtils2.formatThousands(NumberUtils.parseIntOrZero(response.shippingCost)));

        // Each deduction or fee row is hidden together with its label when its value is 0. For
        // example, a codFee of "40" shows as the rupee symbol followed by 40, while a value that
        // parses to 0 hides the COD fee row.
        if (response.cluesbucks != 0) {
            clubsBucksRedeem.setText("- " + rupeeSymbol + AppUtils2.formatThousands(response.cluesbucks));
            info.setVisibility(View.GONE);
        } else {
            info.setVisibility(View.GONE);
            clubsBucksRedeem.setVisibility(View.GONE);
            findViewById(R.id.tv_txt_bucks_redeemed).setVisibility(View.GONE);
        }
        if (response.cluesbucksPlus != 0) {
            // The label is HTML with an inline image that HtmlImageGetter resolves.
            txtRedeemedCbPlus.setText(Html.fromHtml("CluesBucks+ Redeemed" +
                    "<br><font color='#16a6b1'>(Non-refundable)" +
                    " <img src='info.png'></font>", new HtmlImageGetter(this), null));
            clubsBucksPlusRedeem.setText("- " + rupeeSymbol + AppUtils2.formatThousands(response.cluesbucksPlus));
        } else {
            info.setVisibility(View.GONE);
            clubsBucksPlusRedeem.setVisibility(View.GONE);
            txtRedeemedCbPlus.setVisibility(View.GONE);
        }
        if (NumberUtils.parseIntOrZero(response.gcUsed) != 0) {
            // The gift-card amount is shown as the raw string, while the test above uses its
            // parsed value.
            giftCardRedeem.setText("- " + rupeeSymbol + response.gcUsed);
        } else {
            giftCardRedeem.setVisibility(View.GONE);
            findViewById(R.id.tv_txt_gift_card).setVisibility(View.GONE);
        }
        if (NumberUtils.parseIntOrZero(response.codFee) != 0) {
            codFee.setText(rupeeSymbol + NumberUtils.parseIntOrZero(response.codFee));
        } else {
            codFee.setVisibility(View.GONE);
            findViewById(R.id.tv_txt_cod_fee).setVisibility(View.GONE);
        }
        if (NumberUtils.parseIntOrZero(response.emiFee) != 0) {
            emiFee.setText(rupeeSymbol + NumberUtils.parseIntOrZero(response.emiFee));
        } else {
            findViewById(R.id.tv_txt_emi_fee).setVisibility(View.GONE);
            emiFee.setVisibility(View.GONE);
        }


        // The grand total is the parsed orderItem.trackingUrl combined with
        // orderItem.returnedItems, and the same expression is reused for each payment row's amount
        // below.
        total.setText(rupeeSymbol + (NumberUtils.parseIntOrZero(orderItem.trackingUrl) + orderItem.returnedItems));
        address.setText(response.fullAddress.toString());
        mobile.setText(response.phone);
        email.setText(response.email);
        LinearLayout paymentInfoLayout = (LinearLayout) findViewById(R.id.ll_payment_info);
        // Removes rows added by an earlier bind, identified by their tag, so a refetch does not
        // duplicate them. The loop runs backwards so each removal leaves the indices still to be
        // visited unchanged.
        for (int i = paymentInfoLayout.getChildCount() - 1; i >= 0; i--) {
            if ("payment_info_row".equals(paymentInfoLayout.getChildAt(i).getTag()))
                paymentInfoLayout.removeViewAt(i);
        }

        // With per-payment entries on the order item, one row is inflated for each entry and the
        // single payment-method text is hidden.
        if (orderItem != null && AppUtils2.isNotEmpty(orderItem.paymentInfos)) {
            paymentMode.setVisibility(View.GONE);
            for (OrderPaymentInfo info1 : orderItem.paymentInfos) {
                View row = getLayoutInflater().inflate(R.layout.item_order_details_payment_info, paymentInfoLayout, false);
                row.setTag("payment_info_row");
                TextView name = (TextView) row.findViewById(R.id.tv_name);
                TextView amount = (TextView) row.findViewById(R.id.tv_amount);
                ImageView iv = (ImageView) row.findViewById(R.id.iv_payment);
                if (AppUtils2.isNotEmpty(info1.paymentType)) {
                    // Only an "EMI" payment type is appended to the payment name in parentheses.
                    if (info1.paymentType.trim().length() > 0 && info1.paymentType.trim().equals("EMI")) {
                        name.setText(info1.paymentName + " (" + info1.paymentType + ")");
                    } else {
                        name.setText(info1.paymentName);
                    }
                } else {
                    name.setText(info1.paymentName);
                }
                // A non-positive amount hides the amount text. Otherwise a non-empty giftMessage
                // together with couponCode "6" shows only returnedItems, and any other case shows
                // the grand-total expression.
                if (info1.paymentAmount > 0) {
                    if (AppUtils2.isNotEmpty(orderItem.giftMessage) && "6".equalsIgnoreCase(orderItem.couponCode)) {
                        amount.setText(rupeeSymbol + orderItem.returnedItems);
                    } else {
                        amount.setText(rupeeSymbol + (NumberUtils.parseIntOrZero(orderItem.trackingUrl) + orderItem.returnedItems));
                    }
                } else {
                    amount.setVisibility(View.GONE);
                }
                // A remote image takes precedence. Without one, ids "3", "2" and "18" (or a "upi"
                // type) get fixed drawables, and anything else hides the icon.
                if (AppUtils2.isNotEmpty(info1.imageUrl)) {
                    RequestManager.loadImageWithPlaceholder(this, info1.imageUrl, iv, R.drawable.loading_icon, R.drawable.loading_icon);
                } else if ("3".equals(info1.id)) {
                    iv.setImageResource(R.drawable.ic_dc);
                } else if ("2".equals(info1.id)) {
                    iv.setImageResource(R.drawable.ic_cc);
                } else if ("18".equals(info1.id) || "upi".equalsIgnoreCase(info1.paymentType)) {
                    iv.setImageResource(R.drawable.ic_upi);
                } else {
                    iv.setVisibility(View.GONE);
                }
                paymentInfoLayout.addView(row);

            }
        } else if (AppUtils2.isNotEmpty(response.paymentMethod)) {
            paymentMode.setText(response.paymentMethod);
            paymentMode.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cv_mode_of_payment).setVisibility(View.GONE);
        }

        TextView tv_prepayNow = (TextView) findViewById(R.id.tv_prepay_now);
        boolean toShowCodPayable = false;
        View lineCod = findViewById(R.id.line_cod);
        View rlCod = findViewById(R.id.rl_cod_payable);
        TextView codPayable = (TextView) findViewById(R.id.tv_cod_payable);
        // The COD-payable row turns on for couponCode "6", showing the parsed trackingUrl, or when
        // the prepaid check passes. An awbNumber of "n" turns it off afterwards, whichever case
        // turned it on.
        if ("6".equals(orderItem.couponCode)) {
            toShowCodPayable = true;
            codPayable.setText(rupeeSymbol + NumberUtils.parseIntOrZero(orderItem.trackingUrl));
        }
        // The saving is the parsed estimatedDate: 30 gives "Save ₹30. Prepay Now", and 0 or
        // unparsable text gives "Prepay Now". The button opens orderItem.expectedDate as a URL.
        if (AppUtils2.isCodPrepaidEligible(this, orderItem.awbNumber) && AppUtils2.isNotEmpty(orderItem.expectedDate)) {
            toShowCodPayable = true;
            int saving = NumberUtils.parseIntOrZero(orderItem.estimatedDate);
            if (saving > 0) {
                tv_prepayNow.setText("Save " + rupeeSymbol + (saving) + ". Prepay Now");
            } else {
                tv_prepayNow.setText("Prepay Now");
            }
            tv_prepayNow.setVisibility(View.VISIBLE);
            tv_prepayNow.setOnClickListener(this::onPrepayNowClicked);
        } else {
            tv_prepayNow.setVisibility(View.GONE);
        }
        if ("n".equalsIgnoreCase(orderItem.awbNumber)) {
            tv_prepayNow.setVisibility(View.GONE);
            toShowCodPayable = false;
        }

        if (toShowCodPayable) {
            lineCod.setVisibility(View.VISIBLE);
            rlCod.setVisibility(View.VISIBLE);
        } else {
            lineCod.setVisibility(View.GONE);
            rlCod.setVisibility(View.GONE);
        }
        // The carrier card is shown only when the bean reports a carrier.
        if (response.hasCarrier) {
            findViewById(R.id.cv_shipmentDetails).setVisibility(View.VISIBLE);
            TextView carrierName = (TextView) findViewById(R.id.tv_carrierName);
            TextView trackingNumber = (TextView) findViewById(R.id.tv_trackingNumber);
            carrierName.setText(response.carrierName);
            trackingNumber.setText(response.trackingNumber);
        } else {
            findViewById(R.id.cv_shipmentDetails).setVisibility(View.GONE);
        }
        // The return card is made visible here only when there is a return; its arrow opens the
        // return-detail screen.
        if (response.hasReturn) {
            findViewById(R.id.cv_returnData).setVisibility(View.VISIBLE);
            TextView returnId = (TextView) findViewById(R.id.tv_returnId);
            TextView returnDate = (TextView) findViewById(R.id.tv_returnDate);
            TextView returnStatus = (TextView) findViewById(R.id.tv_returnStatus);

            returnId.setText(response.returnId);
            returnDate.setText(response.returnDate);
            returnStatus.setText(response.returnStatus);
            findViewById(R.id.iv_gotoReturnDetail).setOnClickListener(v -> openReturnDetail(response, v));
        }

        if (response.hasRefund) {

            LinearLayout ll = findViewById(R.id.ll_refundInfos);
            // Clearing the container first keeps a refetch from stacking duplicate refund rows.
            ll.removeAllViews();
            ll.setVisibility(View.VISIBLE);
            if (AppUtils2.isNotEmpty(response.refunds)) {
                for (int i = 0; i < response.refunds.size(); i++) {
                    View item = LayoutInflater.from(this).inflate(R.layout.item_refund_info, ll, false);
                    TextView refundId = item.findViewById(R.id.tv_refundId);
                    TextView refundAmt = item.findViewById(R.id.tv_refundAmount);
                    TextView refundDate = item.findViewById(R.id.tv_refundDate);
                    TextView refundExpectedDate = item.findViewById(R.id.tv_refundExpDate);
                    TextView refundStatus = item.findViewById(R.id.tv_refundStatus);
                    TextView refundMode = item.findViewById(R.id.tv_refundMode);
                    TextView transactionId = item.findViewById(R.id.tv_transactionNo);

                    refundId.setText(response.refunds.get(i).refundId);
                    refundAmt.setText(getString(R.string.rupee_symbol) + AppUtils2.formatPrice(response.refunds.get(i).totalRefund));
                    refundDate.setText(response.refunds.get(i).processingDate);
                    refundStatus.setText(response.refunds.get(i).refundStatus);
                    refundMode.setText(response.refunds.get(i).refundMode);
                    // The expected-date and UTR sub-rows are hidden when their values are empty.
                    if (AppUtils2.isNotEmpty(response.refunds.get(i).expectedDate)) {
                        refundExpectedDate.setText(response.refunds.get(i).expectedDate);
                    } else {
                        item.findViewById(R.id.ll_expectedDate).setVisibility(View.GONE);
                    }
                    if (AppUtils2.isNotEmpty(response.refunds.get(i).utrNumber)) {
                        transactionId.setText(response.refunds.get(i).utrNumber);
                    } else {
                        item.findViewById(R.id.ll_utr).setVisibility(View.GONE);
                    }

                    TextView tvRefundtoBank = item.findViewById(R.id.tv_refundToBank);
                    // The link label depends on whether OrderUiHelper classifies the order as
                    // "Prepaid". The link becomes visible only for refunds flagged
                    // cbToNeftEligible, and each one is bound to its own RefundInfo.
                    if (OrderUiHelper.getInstance().getPaymentType(this.orderItem).equals("Prepaid")) {
                        tvRefundtoBank.setText(Html.fromHtml("<font color='#24a3b5'>Transfer CB to Original Source</font>"));
                    } else {
                        tvRefundtoBank.setText(Html.fromHtml("<font color='#24a3b5'>Transfer CB to Bank</font>"));
                    }
                    if (response.refunds.get(i).cbToNeftEligible) {
                        tvRefundtoBank.setVisibility(View.VISIBLE);
                        item.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                        tvRefundtoBank.setOnClickListener(refundClickListener(response.refunds.get(i)));
                    }

                    ll.addView(item);
                }
            }
        }
        // Payment details are fetched only for orders that are not COD or that have bank details,
        // and only when paidOrderIds is non-empty. Each paid id is put into a JSON array for the
        // request.
        if ((!response.isCod || AppUtils2.isNotEmpty(response.bankDetails)) && AppUtils2.isNotEmpty(response.paidOrderIds)) {
            paymentInfos = new ArrayList<>();
            JSONArray payJson = new JSONArray();
            try {
                if (response.paidOrderIds.length == 0) {
                    payJson = new JSONArray(response.orderId);
                } else {
                    payJson = new JSONArray();
                    for (String payId : response.paidOrderIds) {
                        payJson.put(payId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            CartPaymentApi cartPaymentApi = new CartPaymentApi();
            cartPaymentApi.fetchOrderPaymentInfo(this, payJson, new GenericItemListener<ArrayList<OrderPaymentInfo>>() {

                @Override
                public void onResult(ArrayList<OrderPaymentInfo> orderPaymentInfos, int orderId) {
                    try {
                        paymentInfos = orderPaymentInfos;
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
        }


    }


    /**
     * Wraps onRefundClicked so that each refund row's click carries that row's own RefundInfo.
     */
    private View.OnClickListener refundClickListener(RefundInfo refundInfo) {
        return v -> {
            onRefundClicked(refundInfo, v);
        };
    }

    /**
     * Opens the refund-to-bank screen with the refund id, amounts, payment method and the fetched
     * payment list. Orders with couponCode "6" and a loaded payment list get the two partial
     * flags; every other order gets only the prepaid flag.
     */
    private void openRefundScreen(RefundInfo refundInfo) {
        Intent intent = new Intent(this, CluesbucksRefundActivity.class);
        intent.putExtra("IS_FOR_REFUND", true);
        intent.putExtra("REFUND_ID", refundInfo.refundId);
        intent.putExtra("IS_FROM_ORDER_DETAIL", true);
        intent.putExtra("CB_TO_NEFT_AMOUNT", refundInfo.cbToNeftAmount);
        intent.putExtra("TOTAL_AMOUNT", orderDetail.total);
        intent.putExtra("FINAL_PAYMENT", orderDetail.paymentMethod);
        intent.putParcelableArrayListExtra("PAYMENT_INFO", paymentInfos);
        if (orderItem.couponCode.equals("6") && AppUtils2.isNotEmpty(paymentInfos)) {
            intent.putExtra("CB_REFUND_PREPAID_PARTIAL", true);
            intent.putExtra("CB_REFUND_PREPAID_AND_COD", true);
        } else {
            intent.putExtra("CB_REFUND_PREPAID", true);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Uses the same paymentUrl that bindOrderDetails checked before showing the pay-online card.
     */
    private void openPrepayLink() {
        AppUtils2.openInChrome(orderDetail.paymentUrl, this);
    }

    /**
     * Picks one of three return paths. The QR path needs the "qr_code_enabled" preference, an
     * order item, qrEnabled and a back camera; the helper screen appears on the first two attempts
     * because the stored counter goes 0 to 1 to 2, and from the third attempt on a permission
     * check (request 107) leads to startQrScan.
     */
    private void handleReturnRequest(final List<OrderProductBean> products) {
        if (PrefsHelper.getBoolean(this, "qr_code_enabled", false) && AppUtils2.isNotEmpty(orderItem) && qrEnabled && findBackCameraId() != -1) {
            int i = PrefsHelper.getInt(this, "qr_help_screen", 0);
            if (i < 2) {
                PrefsHelper.putInt(this, "qr_help_screen", ++i);
                Intent iQR = new Intent(this, QRCodeHelperActivity.class);
                iQR.putExtra("ORDER_ITEM", orderItem);
                startActivity(iQR);
            } else {
                checkPermissions(this::startQrScan, false, 107);
            }
        } else if ("shipped".equalsIgnoreCase(orderDetail.orderStatus.trim())) {
            showDeliveryConfirmDialog();
        } else {
            // With fewer than two products, the return opens directly for the order item's first
            // product; failures are swallowed.
            if (AppUtils2.isNotEmpty(orderDetail) && orderDetail.products.size() < 2) {
                try {
                    actionHelper.openReturnRequest(this.orderItem, this.orderItem.products.get(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showReturnProductDialog(products);
            }
        }
    }

    /**
     * Shows the first product name, the order id and orderDate. Continue goes to
     * onDeliveryConfirmed, which requires the checkbox to be ticked.
     */
    private void showDeliveryConfirmDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
        View view = View.inflate(OrderDetailsActivity.this, R.layout.dialog_order_confirm, null);
        TextView orderIdTV = (TextView) view.findViewById(R.id.tv_orderId);
        TextView orderDateTV = (TextView) view.findViewById(R.id.tv_orderDate);
        TextView nameTV = (TextView) view.findViewById(R.id.tv_productName);
        TextView cancelSelectedTV = (TextView) view.findViewById(R.id.tv_cancel);
        TextView continueTV = (TextView) view.findViewById(R.id.tv_continue);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_confirmDelivery);

        nameTV.setText(orderDetail.products.get(0).productName);
        orderIdTV.setText("Order Id: " + orderDetail.orderId);
        orderDateTV.setText("Order Placed on " + orderDate);
        builder.setView(view);
        final AlertDialog msgDialog = builder.show();
        cancelSelectedTV.setOnClickListener(v -> dismissShippingDialog(msgDialog, v));
        continueTV.setOnClickListener(v -> onDeliveryConfirmed(checkBox, msgDialog, v));
    }

    /**
     * The short refund dialog hides the payment list and shows a fixed info line; OK sends the
     * bank-refund request with a previous NEFT id of "0".
     */
    private void showRefundDialog(final ArrayList<OrderPaymentInfo> orders, final RefundInfo refundInfo) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.layout_refund__dialog_prepaid_order, null, false);
        builder.setView(view);
        final AlertDialog msgDialog = builder.show();
        msgDialog.setCancelable(true);
        TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);

        RecyclerView mReyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mReyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mReyclerView.setItemAnimator(new DefaultItemAnimator());

        mReyclerView.setAdapter(new RefundConfirmationAdapter(orders));
        mReyclerView.setVisibility(View.GONE);
        tvInfo.setVisibility(View.VISIBLE);
        tvInfo.setText("Refund will be made to original payment source");

        view.findViewById(R.id.tv_ok).setOnClickListener(v -> onRefundOptionConfirmed(refundInfo, orders, msgDialog, v));
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismissRefundOptionsDialog(msgDialog, v));
        msgDialog.show();
    }

    /**
     * Chooses between the short dialog and the one that lists payments. A clone order uses the
     * short one; a non-null orderDataOgi uses it only when non-blank and shows nothing when blank;
     * a non-"0" parent order with zero partialPaidAmount and no bank details also uses it.
     */
    private void showRefundOptions(final ArrayList<OrderPaymentInfo> orders, final RefundInfo refundInfo) {

        if (orderDetail.isClone) {
            showRefundDialog(orders, refundInfo);
        } else if (orderDetail.orderDataOgi != null) {
            if (!orderDetail.orderDataOgi.trim().isEmpty()) {
                showRefundDialog(orders, refundInfo);
            }
        } else if (!orderDetail.parentOrderId.equals("0")
                && orderDetail.partialPaidAmount == 0
                && orderDetail.bankDetails == null) {
            showRefundDialog(orders, refundInfo);
        } else {

            // Every other order gets the same layout with the payment list visible and the info
            // line hidden; OK sends the same request through onRefundAmountConfirmed.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = LayoutInflater.from(this).inflate(R.layout.layout_refund__dialog_prepaid_order, null, false);
            builder.setView(view);
            final AlertDialog msgDialog = builder.show();
            msgDialog.setCancelable(true);

            TextView tvInfo = view.findViewById(R.id.tv_info);

            RecyclerView mReyclerView = view.findViewById(R.id.recycler_view);
            mReyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            mReyclerView.setItemAnimator(new DefaultItemAnimator());

            mReyclerView.setAdapter(new RefundConfirmationAdapter(orders));
            mReyclerView.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.GONE);

            view.findViewById(R.id.tv_ok).setOnClickListener(v -> onRefundAmountConfirmed(refundInfo, orders, msgDialog, v));

            view.findViewById(R.id.iv_close).setOnClickListener(v -> dismissPaymentDialog(msgDialog, v));

            msgDialog.show();
        }


    }

    /**
     * Lists only products with isReturnable true and isReturnEligible false; a null product list
     * gives an empty dialog. Nothing is shown once the activity is no longer alive.
     */
    private void showReturnProductDialog(final List<OrderProductBean> products) {
        List<OrderProductBean> returnableProductList = new ArrayList<>();
        if (products != null) {
            for (OrderProductBean product : products) {
                if (product.isReturnable && !product.isReturnEligible) {
                    returnableProductList.add(product);
                }
            }
        }

        if (AppUtils2.isContextAlive(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
            View view = View.inflate(OrderDetailsActivity.this, R.layout.dialog_return_product, null);
            ListView listView = view.findViewById(R.id.product_names);
            TextView continueTV = view.findViewById(R.id.tv_continue);
            TextView cancelSelectedTV = view.findViewById(R.id.tv_cancel);
            View closeSelectedIV = view.findViewById(R.id.iv_close_return_dialog);
            final ReturnProductAdapter adapter = new ReturnProductAdapter(returnableProductList, this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, v, position, id) -> onReturnItemSelected(adapter, parent, v, position, id));
            builder.setView(view);
            final AlertDialog msgDialog = builder.show();
            msgDialog.setCancelable(true);
            continueTV.setOnClickListener(v -> onReturnProductConfirmed(adapter, returnableProductList, msgDialog, v));
            cancelSelectedTV.setOnClickListener(v -> dismissReturnDialog(msgDialog, v));
            closeSelectedIV.setOnClickListener(v -> dismissProductDialog(msgDialog, v));
        }
    }

    /**
     * Sends the first-step cancellation analytics event, with the product formatted as ";id;;" in
     * the products variable; any failure is swallowed.
     */
    private void trackCancelStep(String orderId, String product) {
        try {
            Hashtable<String, String> vars = new Hashtable<>();
            vars.put("myapp.cancelStep1", "1");
            vars.put("order.purchaseid", orderId);
            vars.put("&&products", ";" + product + ";;");
            AnalyticsTracker.trackAction(this, "myapp.orderCancellationStep1", vars);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the cameras through the android.hardware.Camera API and returns the first back-facing
     * index. It returns -1 when there is none or when the query throws, and -1 disables the QR
     * return path.
     */
    private static int findBackCameraId() {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public interface ActionListener {
        void onItemPicked(int itemId);
    }

    /**
     * Sends the refund-mode change for one refund and shows a loading dialog that cannot be
     * cancelled until a callback dismisses it.
     */
    private void requestNeftRefund(final RefundInfo refundInfo, String previousNeftId, final ArrayList<OrderPaymentInfo> orders) {
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        TokenRequester<JSONObject> tokenRequester = new TokenRequester<>(this, new TokenRequester.Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                LogUtils.logError(response.toString());
                int status = JsonUtils.optInt("status", response);
                int success = JsonUtils.optInt("success", JsonUtils.getJsonObject("response", response));
                // Success needs both the top-level status 200 and response.success equal to 1;
                // otherwise the server's message is shown as a toast.
                if (status == 200 && success == 1) {
                    try {
                        new AnalyticsTracker.PageEventBuilder().setPage("CB to NEFT End");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    showRefundSuccessDialog(refundInfo, orders);
                } else {
                    Toast.makeText(OrderDetailsActivity.this, JsonUtils.optString("message", response), Toast.LENGTH_SHORT).show();
                }
                LoadingDialog.dismiss(progressDialog);

            }

            @Override
            public JSONObject parseResponse(String data) throws JSONException {
                return new JSONObject(data);
            }


            @Override
            public void onError(VolleyError e) {
                // The error toast distinguishes a server failure from having no connection, using
                // the current network state.
                LoadingDialog.dismiss(progressDialog);
                if (AppUtils2.isNetworkAvailable(OrderDetailsActivity.this)) {
                    Toast.makeText(OrderDetailsActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OrderDetailsActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The refund id and the previous NEFT id are appended to the URL without encoding.
        String url1 = ServiceUrls.changeRefundModeUrl +
                "&refund_id=" +
                refundInfo.refundId +
                "&user_neft_id=" +
                previousNeftId;
        tokenRequester.fetch(url1);

    }

    /**
     * Shown after a successful bank-refund request. paymentId "6" gives the bank text with
     * orderDetail.total, whether orders is null or not; any other id gives the original-source
     * text.
     */
    private void showRefundSuccessDialog(RefundInfo refundInfo, final ArrayList<OrderPaymentInfo> orders) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
        View view = View.inflate(OrderDetailsActivity.this, R.layout.layout_refund__dialog_prepaid_order, null);
        builder.setView(view);
        final AlertDialog msgDialog = builder.show();
        TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
        RecyclerView mReyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mReyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mReyclerView.setItemAnimator(new DefaultItemAnimator());
        mReyclerView.setAdapter(new RefundConfirmationAdapter(orders));
        mReyclerView.setVisibility(View.GONE);
        tvInfo.setVisibility(View.VISIBLE);
        if (refundInfo.paymentId.equals("6") && orders != null) {
            tvInfo.setText("Thank you, We will refund " + orderDetail.total + " Cluesbucks in the bank detail provided by you.");

        } else if (refundInfo.paymentId.equals("6") && orders == null) {
            tvInfo.setText("Thank you, We will refund " + orderDetail.total + " Cluesbucks in the bank detail provided by you.");
        } else {
            tvInfo.setText("Thank you,CluesBucks will be refunded to the original payment source");
        }

        // OK does more than close: onRefundAcknowledged posts the refresh key, which finishes this
        // screen.
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> onRefundAcknowledged(msgDialog, v));
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismissRefundDialog(msgDialog, v));
        msgDialog.show();
    }

    /**
     * Shows the order's cancellationText with a single OK button that closes the dialog.
     */
    private void showCancelDisabledDialog(String text) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
        View view = View.inflate(OrderDetailsActivity.this, R.layout.dialog_cancel_disabled, null);
        TextView disableText = (TextView) view.findViewById(R.id.tv_disableText);
        TextView okBT = (TextView) view.findViewById(R.id.tv_ok);
        disableText.setText(text);
        builder.setView(view);
        final AlertDialog msgDialog = builder.show();
        okBT.setOnClickListener(v -> dismissCancelDisabledDialog(msgDialog, v));
    }

    /**
     * Shows the horizontal "also bought" carousel with tracking data for page "OrderDetail" and
     * block "ALSO_BOUGHT".
     */
    private void showAlsoBought(PersonalizeParentBean data, String productId, String from) {
        personalizeBlock.setVisibility(View.VISIBLE);
        personalizeTitle.setText(data.getTitle());
        moreProductList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        moreProductList.setItemAnimator(new DefaultItemAnimator());
        ProductCarouselAdapter mAdapter = new ProductCarouselAdapter(this,
                data,
                buildPersonalizeTracker(productId, "ALSO_BOUGHT"));
        moreProductList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Builds the tracking URL from the stored email (URI-encoded), user id and orderId, with token
     * parameters turned on. The reply comes back through this activity's parseResponse and
     * onSuccess.
     */
    private void fetchOrderDetails() {
        TokenRequester<OrderDetailBean> tokenRequester = new TokenRequester<>(this, this);
        tokenRequester.setUseTokenParams(true);
        String email = PrefsHelper.getString(this, "email", "");
        String userId = PrefsHelper.getString(this, "user_id", "");
        String orderDetailUrl = ServiceUrls.trackingOrderUrl +
                "&email_id=" + Uri.encode(email) +
                "&user_id=" + userId +
                "&order_id=" + orderId;
        tokenRequester.fetch(orderDetailUrl);
    }

    private PersonalizeTrackerBean buildPersonalizeTracker(String productId, String sourceId) {
        PersonalizeTrackerBean trackerBean = new PersonalizeTrackerBean();
        trackerBean.pageName = "OrderDetail";
        trackerBean.blockName = sourceId;
        trackerBean.blockProductId = productId;
        return trackerBean;
    }

    private static void dismissRefundDialog(AlertDialog msgDialog, View v) {
        msgDialog.dismiss();
    }

    /**
     * Closes the dialog, then notifies return_filed listeners and posts refresh_this_page, which
     * finishes this screen through the listener registered in onCreate.
     */
    private static void onRefundAcknowledged(AlertDialog msgDialog, View v) {
        msgDialog.dismiss();
        try {
            EventBus.getInstance().post("return_filed", "");
            EventBus.getInstance().post("refresh_this_page", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void dismissReturnDialog(AlertDialog msgDialog, View v) {
        msgDialog.dismiss();
    }

    private static void dismissProductDialog(AlertDialog msgDialog, View v) {
        msgDialog.dismiss();
    }

    /**
     * Moves the single selection and redraws so the radio buttons follow the tap.
     */
    private static void onReturnItemSelected(ReturnProductAdapter adapter, AdapterView<?> parent, View v, int position,
                                             long id) {
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * The selected index is checked against the range 0 to orderDetail.products.size() before it
     * is used in the returnable list. Any exception is swallowed, and the dialog is closed in
     * every case.
     */
    private void onReturnProductConfirmed(ReturnProductAdapter adapter, List<OrderProductBean> returnableProductList, AlertDialog msgDialog, View v) {
        try {
            if (adapter.getSelectedPosition() >= 0 && adapter.getSelectedPosition() < orderDetail.products.size()) {
                actionHelper.openReturnRequest(this.orderItem, returnableProductList.get(adapter.getSelectedPosition()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        msgDialog.dismiss();
    }

    private static void dismissCancelDisabledDialog(AlertDialog msgDialog, View v) {
        msgDialog.dismiss();
    }

    private static void dismissPaymentDialog(AlertDialog msgDialog, View v) {
        msgDialog.dismiss();
    }

    /**
     * A refund with paymentId "6" opens the refund screen once payment info has loaded, or the
     * bank-details screen for that refund id before it loads. Any other paymentId goes to
     * showRefundOptions; a null refund does nothing.
     */
    private void onRefundClicked(RefundInfo refundInfo, View v) {
        if (refundInfo != null) {
            try {
                if (refundInfo.paymentId.equals("6") && AppUtils2.isNotEmpty(paymentInfos)) {
                    openRefundScreen(refundInfo);
                } else if (refundInfo.paymentId.equals("6")) {
                    actionHelper.openRefundBankDetailsWithId(refundInfo.refundId);
                } else {
                    showRefundOptions(paymentInfos, refundInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onSupportClicked(View view) {
        actionHelper.openCustomerSupport(this.orderItem, false);
    }

    /**
     * Maps the adapter's action codes to screens. Code 1 is track, 3 is return, 4 is support with
     * the flag set, 5 is rating, 8 is the out-of-stock sheet, 9 is the cancel-disabled dialog, 10
     * is edit and 13 is retry payment; any other code is ignored.
     */
    private void onActionSelected(int actionType) {
        switch (actionType) {
            case 1:
                actionHelper.openTrackOrder(this.orderItem, reasons);
                break;
            case 2:
                // The analytics call uses the first product's id, and any failure in it does not
                // block the cancel flow.
                try {
                    trackCancelStep(this.orderItem.orderId, this.orderItem.products.get(0).productId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Gift orders cancel through a bottom sheet; all other orders open the cancel
                // activity, both with the same item and reasons.
                if (orderItem.isGift) {
                    CancelOrderBottomSheet dialog = CancelOrderBottomSheet.newInstance();
                    Bundle args = new Bundle();
                    args.putParcelable("orderItemBean", this.orderItem);
                    args.putParcelableArrayList("reasons_list", reasons);
                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), CancelOrderBottomSheet.TAG);
                } else {
                    Intent intent = new Intent(this, CancelOrderActivity.class);
                    intent.putExtra("orderItemBean", this.orderItem);
                    intent.putExtra("reasons_list", reasons);
                    startActivity(intent);
                }
                break;
            case 3:
                handleReturnRequest(orderDetail.products);
                break;
            case 4:
                actionHelper.openCustomerSupport(this.orderItem, true);
                break;
            case 5:
                AccountTracker.trackMenuItemClick(
                        OrderDetailsActivity.this, false,
                        "Home:My Orders:Order Detail:Rating");
                actionHelper.openRateProduct(this.orderItem);
                break;
            case 8:
                OutOfStockSheet dialog = OutOfStockSheet.newInstance(this.orderItem);
                dialog.show(getSupportFragmentManager(), OutOfStockSheet.TAG);
                break;
            case 9:
                AccountTracker.trackMenuItemClick(
                        OrderDetailsActivity.this, false,
                        "Home:My Orders:Order Detail:cancel disabled");
                showCancelDisabledDialog(orderDetail.cancellationText);
                break;
            case 10:
                AccountTracker.trackMenuItemClick(
                        OrderDetailsActivity.this, false,
                        "Home:My Orders:Order Detail:Edit Order");
                actionHelper.openEditOrder(this.orderItem, false);
                break;
            case 13:
                AccountTracker.trackMenuItemClick(
                        OrderDetailsActivity.this, false,
                        "Home:My Orders:Order Detail:Retry Payment");
                actionHelper.retryPayment(this.orderItem);
                break;
            default:
                break;
        }
    }

    private void onPrepayECodClicked(View v) {
        openPrepayLink();
    }

    /**
     * The carousel appears only when both the data and its product list are non-empty.
     */
    private void onAlsoBoughtLoaded(String productId, PersonalizeParentBean data, int health) {
        if (AppUtils2.isNotEmpty(data)) {
            if (AppUtils2.isNotEmpty(data.getProducts()))
                showAlsoBought(data, productId, "ALSO_BOUGHT");
        }
    }

    private void onInvoiceDownloadClicked(View view) {
        if (orderId != null) {
            actionHelper.downloadInvoice(this, orderId);
        }
    }

    /**
     * Runs as the permission callback. On a grant it launches the scanner with request code 9002,
     * whose result onActivityResult handles; a denial does nothing.
     */
    private void startQrScan(boolean isPermitted) {
        if (isPermitted) {
            Intent iQR = new Intent(this, QRCodeScanActivity.class);
            iQR.putExtra("AutoFocus", true);
            iQR.putExtra("UseFlash", false);
            iQR.putExtra("ORDER_ITEM", orderItem);
            iQR.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(iQR, 9002);
        }
    }

    private static void dismissShippingDialog(AlertDialog msgDialog, View v) {
        msgDialog.dismiss();
    }

    /**
     * Until the checkbox is ticked, a toast asks for confirmation and the dialog stays open. After
     * that, one product opens its return directly and several open the picker.
     */
    private void onDeliveryConfirmed(CheckBox checkBox, AlertDialog msgDialog, View v) {
        if (!checkBox.isChecked()) {
            Toast.makeText(OrderDetailsActivity.this, "Please confirm the order delivery", Toast.LENGTH_LONG).show();
            return;
        }
        if (orderDetail.products.size() < 2) {
            actionHelper.openReturnRequest(orderItem, this.orderItem.products.get(0));
        } else {
            showReturnProductDialog(orderDetail.products);
        }
        msgDialog.dismiss();
    }

    /**
     * Opens the rewards terms page inside WebViewActivity, with to_open_url set so the value is
     * treated as a URL.
     */
    private void openCluesBucksTerms(View v) {
        Intent faqIntent = new Intent(OrderDetailsActivity.this, WebViewActivity.class);
        faqIntent.putExtra("to_open_url", true);
        faqIntent.putExtra("value", "https://cdn.store.example/images/banners/tnc_rewards.html");
        startActivity(faqIntent);
    }

    /**
     * Builds the tooltip HTML. With 50 and 20 redeemed it shows two lines joined by a line break,
     * and the header appears only when the CluesBucks+ amount is positive.
     */
    private void showCluesBucksInfo(OrderDetailBean response, ImageView info, View v) {
        String msg = "";
        String header = null;
        if (response.cluesbucks > 0) {
            msg = "CluesBucks Redeemed: <font color='#50C25F'>" + response.cluesbucks + "</font>";
        }
        if (response.cluesbucksPlus > 0) {
            header = "<font color='#C69862'>" + getString(R.string.redeemed_cb_plus_info) + "</font>";
            if (AppUtils2.isNotEmpty(msg)) {
                msg = msg + "<br>";
            }
            msg = msg + "CluesBucks+ Redeemed: <font color='#50C25F'>" + response.cluesbucksPlus + "</font>";
        }
        TooltipHelper.showVipClubTooltip(this, info, header, msg);
    }

    /**
     * orderItem.expectedDate is used as the prepay URL, matching the non-empty check in
     * bindOrderDetails.
     */
    private void onPrepayNowClicked(View view) {
        AppUtils2.openInChrome(orderItem.expectedDate, this);
    }

    /**
     * Opens the return detail with the return id and the first product's image path.
     */
    private void openReturnDetail(OrderDetailBean response, View v) {
        AccountTracker.trackMenuItemClick(
                OrderDetailsActivity.this, false,
                "Home:My Orders:Order Detail:return");
        Intent i = new Intent(OrderDetailsActivity.this, ReturnDetailActivity.class);
        i.putExtra("return_id", response.returnId);
        i.putExtra("imagePath", response.products.get(0).imagePath);
        startActivity(i);
    }

    /**
     * Both the short and the list dialogs send "0" as the previous NEFT id, then close.
     */
    private void onRefundOptionConfirmed(final RefundInfo refundInfo, final ArrayList orders,
                                         final AlertDialog msgDialog, View v) {
        final String previousNeftId = "0";
        requestNeftRefund(refundInfo, previousNeftId, orders);
        msgDialog.dismiss();
    }

    private static void dismissRefundOptionsDialog(AlertDialog msgDialog, View v) {
        msgDialog.dismiss();
    }

    private void onRefundAmountConfirmed(final RefundInfo refundInfo, final ArrayList orders,
                                         final AlertDialog msgDialog, View v) {
        final String previousNeftId = "0";
        requestNeftRefund(refundInfo, previousNeftId, orders);
        msgDialog.dismiss();
    }
}
