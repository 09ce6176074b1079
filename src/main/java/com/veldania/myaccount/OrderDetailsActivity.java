/*
 * Shows one order's details and lets the user act on it. The order comes from intent extras, and
 * fetchOrderDetails requests its details with this activity as the ResponseListener. parseData
 * builds an OrderDetailBean and stores it in orderDetailBean. onResponse sets the
 * OrderItemsAdapter flags and status text, then setData fills the price, payment, shipment, return
 * and refund sections. Option clicks from the adapter are dispatched by numeric id to
 * OrderActions, dialogs, bottom sheets and the return flow. orderItemBean, orderDetailBean and
 * paymentInfoDetail are shared by the request callbacks, click handlers and dialogs, so most
 * handlers only work once a response has arrived.
 */
package com.veldania.myaccount;

import android.app.Activity;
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
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.CancelOrderActivity;
import com.veldania.activities.CluesbucksRefundActivity;
import com.veldania.activities.RatingThankYouActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.CBtoNEFTRefundDialogAdapter;
import com.veldania.adapter.PersonalizeProductAdapter;
import com.veldania.adapter.myaccount.OrderItemsAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.activities.qrcode.QRCodeHelperActivity;
import com.veldania.activities.qrcode.QRCodeScanActivity;
import com.veldania.activities.myaccount.WebViewActivity;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.myaccount.OrderDetailBean;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.OrderPaymentInfo;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.bean.myaccount.ReasonItem;
import com.veldania.bean.myaccount.RefundInfo;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.fragments.CancelOrderBottomSheetFragment;
import com.veldania.fragments.ReorderOutofStockBottomSheetFragment;
import com.veldania.helpers.CancelTask;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.listener.PermissionCheckListener;
import com.veldania.listener.PersonalizeListener;
import com.veldania.myaccount.fragments.MyOrdersFragment;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.ImageGetter;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.tracking.AccountTracker;
import com.veldania.view.LoadingDialog;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.TooltipHelper;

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
 * Activity for a single order's detail page; it also serves as the parse and response listener for
 * its own detail request.
 */
@SuppressWarnings("JavaDoc")
public class OrderDetailsActivity extends VeldaniaBaseActivity implements NetworkRequest.ResponseListener<OrderDetailBean> {

    /**
     * Event names created in onCreate, with a listener registered on each; posting either one
     * finishes this activity. confirmationDialog posts REFRESH_THIS_PAGE after a refund mode
     * change succeeds.
     */
    public static final String EVENT_CLOSE_PAGE = "close_this_page";
    public static final String REFRESH_THIS_PAGE = "refresh_this_page";
    /**
     * orderId comes from the order parcelable or from the plain "orderId" extra and can be null
     * when neither is present. date is the toolbar subtitle: it stays empty when only the id was
     * passed, and onResponse overwrites it with the fetched placedDate.
     */
    private String orderId = "", date = "";
    /**
     * Read from the "order_qr_flag" extra and required by the QR-scan branch of
     * openReturnActivity. onActivityResult clears it once the scanner returns, so later return
     * taps skip the scanner.
     */
    private boolean isQRScanEnable = false;
    /**
     * Null until the first response. parseData assigns it and onResponse reassigns it, so the
     * handlers for option ids 3 and 9, the eCod pay button and the refund dialogs all read the
     * latest fetched order.
     */
    private OrderDetailBean orderDetailBean;
    private ProgressBar progressBar;
    /**
     * Taken from the "orderData" extra. When that extra is absent, onResponse fills it from the
     * fetched bean before setData reads its totals, payment id and status.
     */
    private OrderItemBean orderItemBean;
    private OrderActions orderActions;
    private OrderItemsAdapter orderItemsAdapter;
    /**
     * Cancellation reasons handed on to the cancel screens. The list is never left null after
     * onCreate, and onResponse swaps in the response's list when no reasons came with the intent.
     */
    private ArrayList<ReasonItem> reasonList;
    private TextView tvPersonalizeTitle;
    private RecyclerView rvMoreProductList;
    private View viewPersonalizeBlock;
    /**
     * Payment breakdown used by the refund-to-bank flow. Null and empty mean different things:
     * getTypeOfOrder and confirmationDialog test for null, while onClickRefundToBank and
     * openAddBankAccount test for emptiness. setData resets it to an empty list and then replaces
     * it with the CartUtils result.
     */
    ArrayList<OrderPaymentInfo> paymentInfoDetail = new ArrayList<>();
    private String paymentId;
    private LoadingDialog progressDialog;
    private boolean toClose = false;
    /**
     * From the "to_show_edd_pdd" extra; when set and the order has an edd, onResponse builds the
     * status text from the delivery estimate instead of the order status.
     */
    private boolean toShowEddPdd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(OrderDetailsActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // Extras are read before anything else because the order id decides below whether a
        // request is made at all.
        if (getIntent() != null) {
            orderItemBean = getIntent().getParcelableExtra("orderData");
            reasonList = getIntent().getParcelableArrayListExtra("reasons_list");
            isQRScanEnable = getIntent().getBooleanExtra("order_qr_flag",false);
            toShowEddPdd = getIntent().getBooleanExtra("to_show_edd_pdd",false);
            // The parcelable order takes priority; the bare id extra is only a fallback, and in
            // that case no date is known until the response arrives.
            if (orderItemBean == null) {
                orderId = getIntent().getStringExtra("orderId");
            } else {
                orderId = orderItemBean.orderId;
                date = orderItemBean.placedDate;
            }
            // Guarantees a non-null list, so it can be put into the bundle and intents of the
            // cancel flows without a check.
            if (reasonList == null) {
                reasonList = new ArrayList<>();
            }
        }
        orderActions = new OrderActions(OrderDetailsActivity.this);
        // Each event is created before its listener is registered; both listeners simply finish
        // the page.
        EventBus.getInstance().createEvent(EVENT_CLOSE_PAGE);
        EventBus.getInstance().createEvent(REFRESH_THIS_PAGE);
        EventBus.getInstance().register(EVENT_CLOSE_PAGE, new EventListener() {
            @Override
            protected void onEvent(Object arg) {
                finish();
            }
        });
        EventBus.getInstance().register(REFRESH_THIS_PAGE, new EventListener() {
            @Override
            protected void onEvent(Object arg) {
                finish();
            }
        });
        // A null or blank id skips the network call, shows a message and hides the spinner. The
        // progressBar field is not assigned yet at this point, so the spinner is looked up
        // directly.
        if (orderId == null || orderId.trim().equalsIgnoreCase("")) {
            TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText("Invalid Order Id");
            findViewById(R.id.pb_loading).setVisibility(View.GONE);
        } else {
            // onResponse and onError use progressBar and orderItemsAdapter, which are assigned
            // further down in this method.
            fetchOrderDetails();
        }
        setToolBar("Order ID " + orderId);
        setActionBarSubtitle(date);
        getToolbar().setSubtitleTextColor(Color.parseColor("#222222"));
        getToolbar().setSubtitleTextAppearance(OrderDetailsActivity.this, R.style.SubtitleStyle);

        RecyclerView rvProductList = (RecyclerView) findViewById(R.id.rv_product_list);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        rvProductList.setLayoutManager(new LinearLayoutManager(this));
        //personalize block
        viewPersonalizeBlock = findViewById(R.id.rl_personalize_block);
        tvPersonalizeTitle = (TextView) findViewById(R.id.tv_personalize_title);
        rvMoreProductList = (RecyclerView) findViewById(R.id.rv_more_product_list);

        // Starts with an empty list and an empty status; onResponse later supplies the products,
        // the visibility flags and the status text.
        orderItemsAdapter = new OrderItemsAdapter(new ArrayList<OrderProductBean>());
        orderItemsAdapter.setStatusName("");
        rvProductList.setAdapter(orderItemsAdapter);
        findViewById(R.id.tv_customer_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderActions.openSupport(orderItemBean, false);
            }
        });

        // Dispatches adapter options by id: 1 track, 2 cancel, 3 return, 4 support with the flag
        // set, 5 rate, 8 reorder bottom sheet, 9 disabled-cancel notice, 10 edit order and 13
        // retry payment. Any other id does nothing.
        orderItemsAdapter.setOnOptionClick(new OnOptionClick() {
            @Override
            public void onOptionClicked(int optionId) {
                switch (optionId) {
                    case 4:
                        orderActions.openSupport(orderItemBean, true);
                        break;
                    case 1:
                        orderActions.openTrackActivity(orderItemBean);
                        break;
                    case 2:
                        // Any exception from tracking, such as one from an empty productItems
                        // list, is swallowed so the cancel flow still runs.
                        try {
                            trackCancleButtonClick(orderItemBean.orderId, orderItemBean.productItems.get(0).productId);
                        } catch (Exception ignored) {
                        }
                        // Editable orders get the cancel bottom sheet with the order and reasons
                        // as fragment arguments; other orders open CancelOrderActivity with the
                        // same two keys as intent extras.
                        if(orderItemBean.isOrderEditable){
                            CancelOrderBottomSheetFragment cancelOrderBottomSheetFragment =
                                    CancelOrderBottomSheetFragment.newInstance();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("orderItemBean", orderItemBean);
                            bundle.putParcelableArrayList("reasons_list", reasonList);
                            cancelOrderBottomSheetFragment.setArguments(bundle);
                            cancelOrderBottomSheetFragment.show(getSupportFragmentManager(), CancelOrderBottomSheetFragment.TAG);
                        }else {
                            Intent intent = new Intent(OrderDetailsActivity.this, CancelOrderActivity.class);
                            intent.putExtra("orderItemBean", orderItemBean);
                            intent.putExtra("reasons_list", reasonList);
                            startActivity(intent);
                        }
                        break;
                    case 3:
                        // The return flow gets the fetched product list rather than the one from
                        // the intent's order.
                        openReturnActivity(orderDetailBean.productItems);
                        break;
                    case 5:
                        AccountTracker.trackMenuItemClick(OrderDetailsActivity.this,false,"Home:My Orders:Order Detail:Rating");
                        orderActions.openRate(orderItemBean);
                        break;
                    case 10:
                        AccountTracker.trackMenuItemClick(OrderDetailsActivity.this,false, "Home:My Orders:Order Detail:Edit Order");
                        orderActions.openEditOrder(orderItemBean, false);
                        break;
                    case 9:
                        AccountTracker.trackMenuItemClick(OrderDetailsActivity.this,false, "Home:My Orders:Order Detail:cancel disabled");
                        disabledCancel(orderDetailBean.cancellationText);
                        break;
                    case 13:
                        AccountTracker.trackMenuItemClick(OrderDetailsActivity.this,false,"Home:My Orders:Order Detail:Retry Payment");
                        orderActions.retryPayment(orderItemBean);
                        break;
                    case 8:
                        ReorderOutofStockBottomSheetFragment reorderOutofStockBottomSheetFragment
                                = ReorderOutofStockBottomSheetFragment.newInstance(orderItemBean);
                        reorderOutofStockBottomSheetFragment.show(getSupportFragmentManager(), ReorderOutofStockBottomSheetFragment.TAG);
                        break;
                }
            }
        });

        String ecodInfo = getString(R.string.ecod_info);
        SpannableString spannableInfo = new SpannableString(ecodInfo);
        try {
            // The span covers characters 12 to 36 of the ecod_info string; if the string is
            // shorter, setSpan throws and the text is shown without the span.
            spannableInfo.setSpan(new TypefaceSpan("sans-serif-medium"), 12, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        ((TextView) findViewById(R.id.tv_info)).setText(spannableInfo);
        ((TextView) findViewById(R.id.tv_info2)).setText(Html.fromHtml("For hassle free cashless Delivery &amp; save COD Shipping Fee, pay using <font color='#353535'><b>Credit Card, Debit Card</b></font> or <font color='#353535'><b>Net Banking</b></font>"));
        // The handler reads orderDetailBean; the eCod card that holds this button is only made
        // visible by setData after a response.
        findViewById(R.id.tv_payECod).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaymentUrl();
            }
        });
        //personalize Block
        if (AppUtils2.isNotEmpty(orderItemBean) && !orderItemBean.productItems.isEmpty() &&
                AppUtils2.isNotEmpty(orderItemBean.productItems.get(0).productId)) {
            // The also-bought block is requested with the first product's id; the callback shows
            // the block only when the returned product list is non-empty, and any exception is
            // logged so the page still opens.
            try {
                final String productId = orderItemBean.productItems.get(0).productId;
                if (AppUtils2.isNotEmpty(productId)) {
                    PersonalizeProductsUtils.getInstance().personalizeNetworkRequest(this, productId, "PDP", new PersonalizeListener<PersonalizeParentBean>() {
                        @Override
                        public void loadPersonalizeBlock(PersonalizeParentBean personalizeBlockBeen) {
                            if (AppUtils2.isNotEmpty(personalizeBlockBeen) && AppUtils2.isNotEmpty(personalizeBlockBeen.getPersonalizeProductBeanArrayList()))
                                displayPersonalizeBlock(personalizeBlockBeen, productId, "ALSO_BOUGHT");
                        }
                    });
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        findViewById(R.id.ll_download_invoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipped when no id is known; otherwise OrderActions fetches the tax invoice for
                // this order.
                if(orderId!=null){
                    orderActions.getOrderTaxInvoice(OrderDetailsActivity.this , orderId);
                }
            }
        });
    }

    /**
     * Chooses which refund dialog to show, checking the conditions in this order. Cloned orders
     * get the generic message. A non-null ogi gets the generic message only when it is non-blank;
     * a blank ogi shows nothing. An order whose parentOrderId is not "0", with zero partially paid
     * amount and null doi, also gets the generic message. Every other order gets the dialog that
     * lists the payment breakdown. Both dialogs call changeRefundType with mode "0" on OK.
     */
    private void showRefundInfo(ArrayList<OrderPaymentInfo> paymentInfoDetail, RefundInfo refundInfo) {
        if(orderDetailBean.isClone){
            showGenericMessageDialog(paymentInfoDetail, refundInfo);
        } else if (orderDetailBean.ogi != null) {
            if(!orderDetailBean.ogi.trim().isEmpty()){
                showGenericMessageDialog(paymentInfoDetail, refundInfo);
            }
        } else if (!orderDetailBean.parentOrderId.equals("0") && orderDetailBean.totalPartialPaidAmount == 0 &&  orderDetailBean.doi == null) {
            showGenericMessageDialog(paymentInfoDetail, refundInfo);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflates the same layout as the generic dialog, but shows the payment list and hides
            // the info text.
            View dialogView = inflater.inflate(R.layout.layout_refund__dialog_prepaid_order, null, false);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.show();
            dialog.setCancelable(true);
            TextView tvInfo = (TextView) dialogView.findViewById(R.id.tv_info);
            RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(new CBtoNEFTRefundDialogAdapter(paymentInfoDetail, this.getApplicationContext()));
            recyclerView.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.GONE);
            dialogView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The server call runs first and the dialog is then dismissed; success leads
                    // on to confirmationDialog.
                    changeRefundType(refundInfo, "0", paymentInfoDetail);
                    dialog.dismiss();
                }
            });
            dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reuses the prepaid refund layout: the payment list is hidden and a fixed message is shown.
     * OK still submits refund mode "0" for this refund.
     */
    private void showGenericMessageDialog(ArrayList<OrderPaymentInfo> paymentInfoDetail, RefundInfo refundInfo){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.layout_refund__dialog_prepaid_order, null, false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);
        TextView tvInfo = (TextView) dialogView.findViewById(R.id.tv_info);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new CBtoNEFTRefundDialogAdapter(paymentInfoDetail, this.getApplicationContext()));
        recyclerView.setVisibility(View.GONE);
        tvInfo.setVisibility(View.VISIBLE);
        tvInfo.setText("Refund will be made to original payment source");

        dialogView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeRefundType(refundInfo, "0", paymentInfoDetail);
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shown after a successful refund mode change. For payment id "6" the text quotes the order
     * total whether or not paymentInfoDetail is null; any other id gets the original-source
     * message.
     */
    private void confirmationDialog( final RefundInfo refundInfo , final ArrayList<OrderPaymentInfo> paymentInfoDetail) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.layout_refund__dialog_prepaid_order, null, false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.show();
        TextView tvInfo = (TextView) dialogView.findViewById(R.id.tv_info);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new CBtoNEFTRefundDialogAdapter(paymentInfoDetail,this.getApplicationContext()));
        recyclerView.setVisibility(View.GONE);
        tvInfo.setVisibility(View.VISIBLE);
        if(refundInfo.paymentId.equals("6") && paymentInfoDetail!=null ){
            tvInfo.setText("Thank you, We will refund "+orderDetailBean.total+" Cluesbucks in the bank detail provided by you.");
        }else if(refundInfo.paymentId.equals("6") && paymentInfoDetail==null ){
            tvInfo.setText("Thank you, We will refund "+orderDetailBean.total+" Cluesbucks in the bank detail provided by you.");
        }else{
            tvInfo.setText("Thank you,CluesBucks will be refunded to the original payment source");
        }
        dialogView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting REFRESH_THIS_PAGE triggers the listener registered in onCreate, which
                // finishes this activity. "return_filed" is posted first, so its listeners see it
                // before the page closes.
                dialog.dismiss();
                try {
                    EventBus.getInstance().post("return_filed", "");
                    EventBus.getInstance().post(REFRESH_THIS_PAGE, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the bank-details refund screen with the refund id, the amount eligible for transfer,
     * the order total, the payment method and the payment breakdown.
     */
    private void openAddBankAccount(RefundInfo refundInfo){
        Intent in = new Intent(OrderDetailsActivity.this, CluesbucksRefundActivity.class);
        in.putExtra("IS_FOR_REFUND", true);
        in.putExtra("REFUND_ID", refundInfo.refundId);
        in.putExtra("IS_FROM_ORDER_DETAIL", true);
        in.putExtra("CB_TO_NEFT_AMOUNT", refundInfo.cbtoNeftEligibileAmount);
        in.putExtra("TOTAL_AMOUNT", orderDetailBean.total);
        in.putExtra("FINAL_PAYMENT", orderDetailBean.paymentMethod);
        in.putParcelableArrayListExtra("PAYMENT_INFO",paymentInfoDetail);
        // The payment id tested here is the order's, while onClickRefundToBank routes by the
        // refund's payment id. The two partial flags are sent only when that id is "6" and payment
        // data has loaded.
        if(orderItemBean.paymentId.equals("6") && AppUtils2.isNotEmpty(paymentInfoDetail)){
            in.putExtra("CB_REFUND_PREPAID_PARTIAL", true);
            in.putExtra("CB_REFUND_PREPAID_AND_COD", true);
        }else{
            in.putExtra("CB_REFUND_PREPAID", true);
        }
        OrderDetailsActivity.this.startActivity(in);
        OrderDetailsActivity.this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Opens the eCod payment URL through AppUtils2. setData only shows the button when this URL is
     * non-blank and the order is unpaid.
     */
    private void openPaymentUrl() {
        AppUtils2.openInChrome(orderDetailBean.eCodPaymentUrl,this);
    }

    /**
     * Request code 9002 is the QR scanner started from openReturnActivity. Only a RESULT_CANCELED
     * result that carries data continues the return: it notifies "return_filed" listeners, turns
     * off the QR path, opens the return request, and refetches the order. Every other outcome is
     * only logged. Request 7281 with -1 (Activity.RESULT_OK) shows the rating thank-you screen and
     * closes this page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9002) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    if(EventBus.getInstance().hasEvent("return_filed")) {
                        EventBus.getInstance().post("return_filed", "");
                    }
                    // Cleared so that a later return tap from this page goes straight to the
                    // request or chooser and not back to the scanner.
                    isQRScanEnable = false;
                    if(AppUtils2.isNotEmpty(orderItemBean) && orderItemBean.productItems!=null) {
                        // With one product the request opens directly; with two or more the user
                        // picks one in showReturnDialog.
                        if (orderItemBean.productItems.size() < 2) {
                            orderActions.openReturnRequest(orderItemBean, orderItemBean.productItems.get(0));
                        }else {
                            showReturnDialog(orderItemBean.productItems);
                        }
                    }
                    try {
                        // Refetching reruns onResponse and setData, so status and return data
                        // reflect the filed return.
                        fetchOrderDetails();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    LogUtils.logDebugTag("Test1234567","Barcode data null");
                }
            }else{
                LogUtils.logDebugTag("Test1234567","Barcode NOT SUCCESS");
            }
        }else if(requestCode == 7281 && resultCode == -1){
            startActivity(new Intent(this, RatingThankYouActivity.class));
            EventBus.getInstance().post("return_filed","");
            finish();
        }
    }

    /**
     * Picks the return path, checking conditions in this order. The QR path needs the
     * "qr_code_enabled" pref, an order bean, the intent's QR flag and a back camera. Failing that,
     * a shipped order asks the user to confirm delivery first. Failing that, an order with fewer
     * than two products opens the request directly. Any other order shows the product chooser.
     */
    private void openReturnActivity(List<OrderProductBean> productBeanList) {
        if(PrefsHelper.getBoolean(this,"qr_code_enabled",false)
                && AppUtils2.isNotEmpty(orderItemBean) && isQRScanEnable && getIdForRequestedCamera() != -1){ // check for is qr code enable
          // The help screen is shown on the first two attempts, then the scanner is used. Example:
          // a stored count of 0 becomes 1 and shows help; 1 becomes 2 and shows help; at 2 the
          // permission check runs and the scanner opens.
          int timeCount = PrefsHelper.getInt(this, "qr_help_screen",0);
          if(timeCount<2) {
              PrefsHelper.putInt(this, "qr_help_screen",timeCount+1);
              Intent qrHelpIntent = new Intent(this,QRCodeHelperActivity.class);
              qrHelpIntent.putExtra("ORDER_ITEM",orderItemBean);
              startActivity(qrHelpIntent);
          }else{
              // 107 is the request code passed to the base permission check; the scanner only
              // starts if the callback reports the permission granted.
              checkPermissions(new PermissionCheckListener() {
                  @Override
                  public void onPermissionGranted(boolean granted) {
                      if(granted){
                          Intent intent = new Intent(OrderDetailsActivity.this, QRCodeScanActivity.class);
                          intent.putExtra("AutoFocus", true);
                          intent.putExtra("UseFlash", false);
                          intent.putExtra("ORDER_ITEM",orderItemBean);
                          intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                          // Started for result so onActivityResult can continue the return once
                          // scanning ends.
                          startActivityForResult(intent, 9002);
                      }
                  }
              },false,107);
          }
        } else if("shipped".equalsIgnoreCase(orderDetailBean.orderStatusName.trim())){
            orderConfirmDialog();
        } else if (AppUtils2.isNotEmpty(orderDetailBean) && orderDetailBean.productItems.size() < 2) {
            try {
                orderActions.openReturnRequest(orderItemBean, orderItemBean.productItems.get(0));
            }catch (Exception e){
               e.printStackTrace();
            }
        } else {
            showReturnDialog(productBeanList);
        }
    }
    private void openCancelDialog(){
        MyOrdersFragment.cancelReason(orderItemBean, OrderDetailsActivity.this, reasonList, new CancelTask.OnCancelTaskListener() {
            @Override
            public void onCancelListener(boolean hasFailed, boolean atRetailStore) {
                if (hasFailed) {
                    return;
                }
                showAfterCancelDialog(atRetailStore);
                if (EventBus.getInstance().hasEvent("return_filed")) {
                    EventBus.getInstance().post("return_filed", "");
                }
                orderItemsAdapter.setShowEditOrder(false);
                orderItemsAdapter.setShowCancel(false);
                orderItemsAdapter.setStatusDesc("");
                orderItemsAdapter.setToShowDesc(false);
                if (atRetailStore){
                    orderItemsAdapter.setStatusName("Order on Hold - Cancellation Requested by Customer");
                }
                else {
                    orderItemsAdapter.setStatusName("Refund Requested");
                }
                orderItemsAdapter.notifyDataSetChanged();

                findViewById(R.id.cv_eCod).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Confirms a cancellation; the text depends on whether it was placed at a retail store, where
     * no refund message is given.
     */
    private void showAfterCancelDialog(boolean atRetailStore) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_after_cancel, null, false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.show();
        TextView tvInfo = (TextView) dialogView.findViewById(R.id.tv_info);
        if(!atRetailStore){
            tvInfo.setText("Your order has been cancelled and refund has been initiated. It will reflect in your account soon.");
        }else{
            tvInfo.setText("Your order has been cancelled.");
        }
        dialogView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirmation gate used for shipped orders before a return. It shows the first product's
     * name, the order id and the placed date, which is empty until a response sets it.
     */
    public void orderConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The root layout is passed only so the dialog view gets layout params; it is not attached
        // because attachToRoot is false.
        View dialogView = inflater.inflate(R.layout.dialog_order_confirm, (ViewGroup) findViewById(R.id.cl_main), false);

        final TextView tvOrderId = (TextView) dialogView.findViewById(R.id.tv_orderId);
        final TextView tvOrderDate = (TextView) dialogView.findViewById(R.id.tv_orderDate);
        final TextView tvProductName = (TextView) dialogView.findViewById(R.id.tv_productName);
        final TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        final TextView tvContinue = (TextView) dialogView.findViewById(R.id.tv_continue);
        final CheckBox cbConfirmDelivery = (CheckBox) dialogView.findViewById(R.id.cb_confirmDelivery);

        tvProductName.setText(orderDetailBean.productItems.get(0).productName);
        tvOrderId.setText("Order Id: " + orderDetailBean.orderId);
        tvOrderDate.setText("Order Placed on " + date);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.show();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing but show a toast until the delivery checkbox is ticked;
                // the dialog stays open in that case.
                if (!cbConfirmDelivery.isChecked()) {
                    Toast.makeText(OrderDetailsActivity.this, "Please confirm the order delivery", Toast.LENGTH_LONG).show();
                } else {
                    // One product opens the return request directly; two or more go to the
                    // chooser. The request itself uses orderItemBean's products.
                    if (orderDetailBean.productItems.size() < 2) {
                        orderActions.openReturnRequest(orderItemBean, orderItemBean.productItems.get(0));
                    } else {
                        showReturnDialog(orderDetailBean.productItems);
                    }
                    dialog.dismiss();
                }
            }
        });
    }
    /**
     * Returns the index of the first back-facing camera, or -1 when there is none or when the
     * camera query throws. Example: cameras ordered front, back give 1. openReturnActivity treats
     * -1 as "no scanner".
     */
    private static int getIdForRequestedCamera() {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return i;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Builds the tracking URL from the stored email and user id plus this order's id. The email is
     * percent-encoded with Uri.encode because it can hold characters such as '@' and '+'. The
     * reply comes back through parseData and then onResponse or onError.
     */
    private void fetchOrderDetails() {
        NetworkRequest<OrderDetailBean> networkRequest = new NetworkRequest<>(this, this);
        networkRequest.setSecureRequest(true);
        String email = PrefsHelper.getString(this, "email", "");
        String userId = PrefsHelper.getString(this, "user_id", "");
        networkRequest.execute(ServiceUrls.trackingOrderUrl + "&email_id=" + Uri.encode(email) + "&user_id=" + userId + "&order_id=" + orderId);

    }

    /**
     * A status of "failed", in any case, shows the server message if there is one and returns
     * null, which makes onResponse finish the page. Any other status parses order_info and
     * shipments, each defaulting to an empty object when missing. Besides returning the bean, it
     * stores it in orderDetailBean. A JSONException is logged and also returns null.
     */
    @Override
    public OrderDetailBean parseData(String data) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
            String status = JsonUtils.optString("status", jsonObject);
            String msg = JsonUtils.optString("msg", jsonObject);
            if (!"failed".equalsIgnoreCase(status)) {

                JSONObject orderInfo = JsonUtils.getJsonObject("order_info", jsonObject, new JSONObject());
                JSONObject orderShipmentInfo = JsonUtils.getJsonObject("shipments", jsonObject, new JSONObject());
                orderDetailBean = new OrderDetailBean();
                orderDetailBean.parseJSONData(orderInfo, orderShipmentInfo);
                return orderDetailBean;
            } else {
                if (AppUtils2.isNotEmpty(msg))
                    Toast.makeText(OrderDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            LogUtils.logException(e);
        }
        return null;
    }


    /**
     * Fills every non-header section from the fetched order. It is rerun on each refetch, so
     * sections that add rows first remove the rows added before. Totals, payment id and status
     * come from orderItemBean, while the other fields come from orderDetail.
     */
    public void setData(final OrderDetailBean orderDetail) {
        String rupee = getString(R.string.rupee_symbol);
        findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
        // The eCod card needs all four conditions: the order is eligible, the
        // "ecod_enable_for_android" pref is on, the payment status is "unpaid" in any case, and
        // the trimmed payment URL is non-empty. Otherwise it is hidden.
        if (orderDetail.isECodEligible && PrefsHelper.getBoolean(this, "ecod_enable_for_android", false)) {
            if (orderDetail.eCodPaymentStatus.equalsIgnoreCase("unpaid") && AppUtils2.isNotEmpty(orderDetail.eCodPaymentUrl.trim())) {
                findViewById(R.id.cv_eCod).setVisibility(View.VISIBLE);
            } else{
                findViewById(R.id.cv_eCod).setVisibility(View.GONE);
            }
        }else{
            findViewById(R.id.cv_eCod).setVisibility(View.GONE);
        }

        TextView tvOrderVal = (TextView) findViewById(R.id.tv_order_val);
        TextView tvShippingCost = (TextView) findViewById(R.id.tv_shipping_cost);
        TextView tvBucksRedeem = (TextView) findViewById(R.id.tv_bucks_redeem);
        TextView tvBucksPlusRedeem = (TextView) findViewById(R.id.tv_bucks_plus_redeem);
        TextView tvTxtBucksPlusRedeemed = (TextView) findViewById(R.id.tv_txt_bucks_plus_redeemed);
        ImageView ivCbInfo = (ImageView)findViewById(R.id.iv_cb_info);
        TextView tvGiftCard = (TextView) findViewById(R.id.tv_gift_card);
        TextView tvCodFee = (TextView) findViewById(R.id.tv_cod_fee);
        TextView tvEmiFee = (TextView) findViewById(R.id.tv_emi_fee);
        TextView tvGrandTotal = (TextView) findViewById(R.id.tv_grand_total);
        TextView tvPaymentMethod = (TextView) findViewById(R.id.tv_payment_method);

        TextView tvAddress = (TextView) findViewById(R.id.tv_address);
        TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
        TextView tvEmail = (TextView) findViewById(R.id.tv_email);

        if(orderDetail.cb == 0 && orderDetail.cbPlus == 0) {
            ivCbInfo.setVisibility(View.GONE);
        }
        tvTxtBucksPlusRedeemed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View events) {
                Intent webViewIntent = new Intent(OrderDetailsActivity.this, WebViewActivity.class);
                webViewIntent.putExtra("to_open_url", true);
                webViewIntent.putExtra("value", "https://cdn.store.example/banners/terms.html");
                startActivity(webViewIntent);
            }
        });
        // Builds the tooltip on each tap. The cb line comes first; the cbPlus line is joined to it
        // with <br>, and a title is set only when cbPlus is positive. Example: cb 50 and cbPlus 20
        // give two lines plus a title, while cb 50 alone gives one line and no title.
        ivCbInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = "",title = null;
                if(orderDetail.cb>0)
                    message = "CluesBucks Redeemed: <font color='#50C25F'>" + orderDetail.cb+"</font>";
                if(orderDetail.cbPlus>0){
                    title = "<font color='#C69862'>"+getString(R.string.redeemed_cb_plus_info)+"</font>";
                    if(AppUtils2.isNotEmpty(message))
                        message += "<br>";
                    message += "CluesBucks+ Redeemed: <font color='#50C25F'>" + orderDetail.cbPlus+"</font>";
                }

                TooltipHelper.showVipClubTooltip(OrderDetailsActivity.this,ivCbInfo,title,message);
            }
        });

        tvOrderVal.setText(rupee + orderDetail.subtotal);
        tvShippingCost.setText(rupee + NumberUtils.parseIntOrZero(orderDetail.shippingCharge));

        // A zero cb hides both the amount and its label; otherwise the amount is shown with a
        // minus sign.
        if (orderDetail.cb != 0) {
            tvBucksRedeem.setText("- " + rupee + orderDetail.cb);
            ivCbInfo.setVisibility(View.GONE);
        } else {
            ivCbInfo.setVisibility(View.GONE);
            tvBucksRedeem.setVisibility(View.GONE);
            findViewById(R.id.tv_txt_bucks_redeemed).setVisibility(View.GONE);
        }

        // The cbPlus label is HTML with an inline image resolved by ImageGetter; a zero value
        // hides the amount and its label.
        if (orderDetail.cbPlus != 0) {
            tvTxtBucksPlusRedeemed.setText(Html.fromHtml("CluesBucks+ Redeemed<br><font color='#16a6b1'>(Non-refundable) <img src='info.png'></font>", new ImageGetter(this), null));
            tvBucksPlusRedeem.setText("- " + rupee + orderDetail.cbPlus);
        } else {
            ivCbInfo.setVisibility(View.GONE);
            tvBucksPlusRedeem.setVisibility(View.GONE);
            tvTxtBucksPlusRedeemed.setVisibility(View.GONE);
        }

        // The gift card, COD fee and EMI fee rows below each hide their value and label when the
        // parsed amount is 0.
        if (NumberUtils.parseIntOrZero(orderDetail.giftCardRedeemed) != 0)
            tvGiftCard.setText("- " + rupee + orderDetail.giftCardRedeemed);
        else {
            tvGiftCard.setVisibility(View.GONE);
            findViewById(R.id.tv_txt_gift_card).setVisibility(View.GONE);
        }


        if (NumberUtils.parseIntOrZero(orderDetail.codFee) != 0)
            tvCodFee.setText(rupee + NumberUtils.parseIntOrZero(orderDetail.codFee));
        else {
            tvCodFee.setVisibility(View.GONE);
            findViewById(R.id.tv_txt_cod_fee).setVisibility(View.GONE);
        }

        if (NumberUtils.parseIntOrZero(orderDetail.emiFee) != 0)
            tvEmiFee.setText(rupee + NumberUtils.parseIntOrZero(orderDetail.emiFee));
        else {
            findViewById(R.id.tv_txt_emi_fee).setVisibility(View.GONE);
            tvEmiFee.setVisibility(View.GONE);
        }
        // Grand total is the order's total string parsed to an int plus the partially paid amount;
        // example: "500" and 200 show 700 after the rupee symbol.
        tvGrandTotal.setText(rupee + (NumberUtils.parseIntOrZero(orderItemBean.total) + orderItemBean.totalPartialPaidAmount));

        tvAddress.setText(orderDetail.sAddress.toString());
        tvPhone.setText(orderDetail.phone);
        tvEmail.setText(orderDetail.email);
        LinearLayout llPaymentInfo = (LinearLayout) findViewById(R.id.ll_payment_info);
        // Removes payment rows added by a previous setData, identified by their tag. The loop runs
        // backwards so removing a child does not shift the indices still to be visited; other
        // children of the layout are kept.
        for (int i = llPaymentInfo.getChildCount() - 1; i >= 0; i--) {
            if ("payment_info_row".equals(llPaymentInfo.getChildAt(i).getTag()))
                llPaymentInfo.removeViewAt(i);
        }
        // Per-method rows from orderItemBean replace the single payment-method text. Without them,
        // orderDetail's payment method is shown, and when that is empty too, the whole payment
        // card is hidden.
        if(orderItemBean!=null && AppUtils2.isNotEmpty(orderItemBean.paymentInfo)){
            tvPaymentMethod.setVisibility(View.GONE);
            for(OrderPaymentInfo paymentInfo : orderItemBean.paymentInfo) {
                View paymentInfoView = getLayoutInflater().inflate(R.layout.item_order_details_payment_info, llPaymentInfo, false);
                paymentInfoView.setTag("payment_info_row");
                TextView tvName = (TextView) paymentInfoView.findViewById(R.id.tv_name);
                TextView tvAmount = (TextView) paymentInfoView.findViewById(R.id.tv_amount);
                ImageView ivPayment = (ImageView) paymentInfoView.findViewById(R.id.iv_payment);
                //EMI text changes
                if(AppUtils2.isNotEmpty(paymentInfo.udfPaymentType)) {
                    // The type is appended in parentheses only when it equals "EMI" exactly after
                    // trimming; example: a name with type "EMI" shows as "<name> (EMI)".
                    if (paymentInfo.udfPaymentType.trim().length()>0 && paymentInfo.udfPaymentType.trim().equals("EMI")) {
                        tvName.setText(paymentInfo.paymentName+" ("+paymentInfo.udfPaymentType+")");
                    }else {
                        tvName.setText(paymentInfo.paymentName);
                    }
                }else {
                    tvName.setText(paymentInfo.paymentName);
                }

                // Rows with a positive amount do not show that amount. When the order has orderIds
                // and payment id "6", they show the partially paid amount; otherwise they show
                // total plus partially paid. Rows with zero or negative amounts hide the amount.
                if(paymentInfo.paymentAmount>0){
                    if(AppUtils2.isNotEmpty(orderItemBean.orderIds) && "6".equalsIgnoreCase(orderItemBean.paymentId))
                        tvAmount.setText(rupee + orderItemBean.totalPartialPaidAmount);
                    else
                        tvAmount.setText(rupee + (NumberUtils.parseIntOrZero(orderItemBean.total) + orderItemBean.totalPartialPaidAmount ));
                }
                else
                    tvAmount.setVisibility(View.GONE);
                // A remote icon loads through the Volley ImageLoader, with loading_icon as both
                // the placeholder and the error image. Without a URL, ids "3", "2" and "18", or a
                // "upi" payment type in any case, pick a local drawable; any other row hides its
                // icon.
                if(AppUtils2.isNotEmpty(paymentInfo.imageUrl)) {
                    VolleySingleton.getInstance(this).getImageLoader().get(paymentInfo.imageUrl, ImageLoader.getImageListener(ivPayment, R.drawable.loading_icon, R.drawable.loading_icon));
                }else{
                    if("3".equals(paymentInfo.id)){
                        ivPayment.setImageResource(R.drawable.ic_dc);
                    }else if("2".equals(paymentInfo.id)){
                        ivPayment.setImageResource(R.drawable.ic_cc);
                    } else if("18".equals(paymentInfo.id) || "upi".equalsIgnoreCase(paymentInfo.paymentType)){
                        ivPayment.setImageResource(R.drawable.ic_upi);
                    }else {
                        ivPayment.setVisibility(View.GONE);
                    }
                }
                llPaymentInfo.addView(paymentInfoView);
            }
        }else if (AppUtils2.isNotEmpty(orderDetail.paymentMethod)) {
            tvPaymentMethod.setText(orderDetail.paymentMethod);
            tvPaymentMethod.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cv_mode_of_payment).setVisibility(View.GONE);
        }

        TextView tvPrepayNow = (TextView) findViewById(R.id.tv_prepay_now);
        View viewLineCod = findViewById(R.id.line_cod);
        View rlCodPayable = findViewById(R.id.rl_cod_payable);
        TextView tvCodPayable = (TextView) findViewById(R.id.tv_cod_payable);

        // The COD-payable row is shown for payment id "6", with the payable set to the order
        // total. It is also shown when the order can be prepaid and has a prepay URL. An order
        // status of "n" overrides both cases and hides the row and the prepay button. Example:
        // payment id "6" with status "n" shows neither.
        boolean showCod = false;
        if ("6".equals(orderItemBean.paymentId)) {
            showCod = true;
            tvCodPayable.setText(rupee + NumberUtils.parseIntOrZero(orderItemBean.total));
        }

        if (AppUtils2.isCodPrepaidEligible(this, orderItemBean.status) && AppUtils2.isNotEmpty(orderItemBean.codToPrepaidUrl)) {
            showCod = true;
            // A positive COD fee is advertised as the saving; example: a fee "40" gives "Save "
            // followed by the rupee symbol, 40 and ". Prepay Now".
            int codToPrepaidDiscount = NumberUtils.parseIntOrZero(orderItemBean.codFee);
            if (codToPrepaidDiscount > 0) {
                tvPrepayNow.setText("Save " + rupee + codToPrepaidDiscount + ". Prepay Now");
            } else {
                tvPrepayNow.setText("Prepay Now");
            }
            tvPrepayNow.setVisibility(View.VISIBLE);
            tvPrepayNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils2.openInChrome(orderItemBean.codToPrepaidUrl,OrderDetailsActivity.this);
                }
            });
        } else {
            tvPrepayNow.setVisibility(View.GONE);
        }

        if ("n".equalsIgnoreCase(orderItemBean.status)) {
            showCod = false;
            tvPrepayNow.setVisibility(View.GONE);
        }
        if (showCod) {
            viewLineCod.setVisibility(View.VISIBLE);
            rlCodPayable.setVisibility(View.VISIBLE);
        } else {
            viewLineCod.setVisibility(View.GONE);
            rlCodPayable.setVisibility(View.GONE);
        }


        // The carrier and tracking number are shown only when the bean says shipping applies.
        if (orderDetail.toShowShipping) {
            findViewById(R.id.cv_shipmentDetails).setVisibility(View.VISIBLE);
            TextView tvCarrierName = (TextView) findViewById(R.id.tv_carrierName);
            TextView tvTrackingNumber = (TextView) findViewById(R.id.tv_trackingNumber);
            tvCarrierName.setText(orderDetail.carrierName);
            tvTrackingNumber.setText(orderDetail.trackingNumber);
        } else {
            findViewById(R.id.cv_shipmentDetails).setVisibility(View.GONE);
        }

        // Add return data to the layout
        if (orderDetail.hasReturnData) {
            findViewById(R.id.cv_returnData).setVisibility(View.VISIBLE);
            TextView tvReturnId = (TextView) findViewById(R.id.tv_returnId);
            TextView tvReturnDate = (TextView) findViewById(R.id.tv_returnDate);
            TextView tvReturnStatus = (TextView) findViewById(R.id.tv_returnStatus);

            tvReturnId.setText(orderDetail.returnId);
            tvReturnDate.setText(orderDetail.returnDate);
            tvReturnStatus.setText(orderDetail.returnStatus);

            findViewById(R.id.iv_gotoReturnDetail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountTracker.trackMenuItemClick(OrderDetailsActivity.this,false,"Home:My Orders:Order Detail:return");
                    Intent intent = new Intent(OrderDetailsActivity.this, ReturnDetailActivity.class);
                    intent.putExtra("return_id", orderDetail.returnId);
                    intent.putExtra("imagePath", orderDetail.productItems.get(0).productImage);
                    startActivity(intent);
                }
            });
        }

        // Add refund data
        if (orderDetail.hasRefundData) {
            LinearLayout llRefundInfos = (LinearLayout) findViewById(R.id.ll_refundInfos);
            llRefundInfos.removeAllViews();
            llRefundInfos.setVisibility(View.VISIBLE);
            if (AppUtils2.isNotEmpty(orderDetail.refundInfoList)) {
                for (int i = 0; i < orderDetail.refundInfoList.size(); i++) {
                    final View refundInfoView = LayoutInflater.from(this).inflate(R.layout.item_refund_info, llRefundInfos, false);

                    TextView tvRefundId = (TextView) refundInfoView.findViewById(R.id.tv_refundId);
                    TextView tvRefundAmount = (TextView) refundInfoView.findViewById(R.id.tv_refundAmount);
                    TextView tvRefundDate = (TextView) refundInfoView.findViewById(R.id.tv_refundDate);
                    TextView tvRefundExpDate = (TextView) refundInfoView.findViewById(R.id.tv_refundExpDate);
                    TextView tvRefundStatus = (TextView) refundInfoView.findViewById(R.id.tv_refundStatus);
                    TextView tvRefundMode = (TextView) refundInfoView.findViewById(R.id.tv_refundMode);
                    TextView tvTransactionNo = (TextView) refundInfoView.findViewById(R.id.tv_transactionNo);

                    tvRefundId.setText(orderDetail.refundInfoList.get(i).refundId);
                    tvRefundAmount.setText(getString(R.string.Rs) + orderDetail.refundInfoList.get(i).totalRefund);
                    tvRefundDate.setText(orderDetail.refundInfoList.get(i).refundProcessingDate);
                    tvRefundStatus.setText(orderDetail.refundInfoList.get(i).refundStatus);
                    tvRefundMode.setText(orderDetail.refundInfoList.get(i).refundMode);

                    if(AppUtils2.isNotEmpty(orderDetail.refundInfoList.get(i).expectedRefundDate))
                        tvRefundExpDate.setText(orderDetail.refundInfoList.get(i).expectedRefundDate);
                    else
                        refundInfoView.findViewById(R.id.ll_expectedDate).setVisibility(View.GONE);
                    if (AppUtils2.isNotEmpty(orderDetail.refundInfoList.get(i).UTR))
                        tvTransactionNo.setText(orderDetail.refundInfoList.get(i).UTR);
                    else
                        refundInfoView.findViewById(R.id.ll_utr).setVisibility(View.GONE);

                    TextView tvRefundToBank = (TextView) refundInfoView.findViewById(R.id.tv_refundToBank);
                      // The link text depends on getTypeOfOrder, which reads paymentInfoDetail as
                      // it stands before the reload further down this method.
                      if(getTypeOfOrder(orderItemBean).equals("Prepaid")){
                        tvRefundToBank.setText(Html.fromHtml(
                                "<font color='#24a3b5'>Transfer CB to Original Source</font>"));
                    }
                        else{
                        tvRefundToBank.setText(Html.fromHtml(
                                "<font color='#24a3b5'>Transfer CB to Bank</font>"));
                    }

                    // The transfer link is only shown, with its divider, when the refund allows
                    // adding bank details or is eligible for transfer; each link's listener is
                    // bound to its own row's RefundInfo.
                    if (orderDetail.refundInfoList.get(i).addBankToDetails ||
                            orderDetail.refundInfoList.get(i).cbsToNeftEligible) {
                        tvRefundToBank.setVisibility(View.VISIBLE);
                        refundInfoView.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                        tvRefundToBank.setOnClickListener(onClickRefundToBank(orderDetail.refundInfoList.get(i)));
                    }
                    llRefundInfos.addView(refundInfoView);
                }
            }
        }
        // Payment data is loaded for non-COD orders or orders with a doi, and only when there are
        // paid order ids. The ids are sent as a JSON array.
        if ((!orderDetail.isCodOrder || AppUtils2.isNotEmpty(orderDetail.doi))
                && AppUtils2.isNotEmpty(orderDetail.paidOrderId)) {
            // Reset to an empty list, so refund clicks made before CartUtils answers see no
            // payment data.
            paymentInfoDetail = new ArrayList<>();
            JSONArray orderIds= new JSONArray();
            try {
                // With no paid ids, the order id string itself is parsed as a JSON array; if
                // parsing fails, the exception is printed and an empty array is sent.
                if (orderDetail.paidOrderId.length == 0) {
                    orderIds = new JSONArray(orderDetail.orderId);
                } else {
                    JSONArray array = new JSONArray();
                    for(String orderId: orderDetail.paidOrderId){
                        array.put(orderId);
                    }
                    orderIds = array;
                }
               }catch (Exception e){
                e.printStackTrace();
            }
            new CartUtils().getPaymentData(OrderDetailsActivity.this,
                    orderIds, new NetworkRequestListener<ArrayList<OrderPaymentInfo>>() {
                @Override
                public void onResponse(ArrayList<OrderPaymentInfo> dataList, int type) {
                    try {
                        paymentInfoDetail = dataList;
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Routes a refund-to-bank tap by the refund's payment id. With id "6" and payment data loaded,
     * the local bank screen opens with full extras. With id "6" and no payment data, OrderActions
     * opens the bank screen with only the refund id. Any other id goes to showRefundInfo. A null
     * refund does nothing, and exceptions are printed.
     */
    public View.OnClickListener onClickRefundToBank( final RefundInfo refundInfo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(refundInfo!=null) {
                        if (refundInfo.paymentId.equals("6") && AppUtils2.isNotEmpty(paymentInfoDetail)) {
                            openAddBankAccount(refundInfo);
                        }else  if (refundInfo.paymentId.equals("6")) {
                            orderActions.openAddBankAccount(refundInfo.refundId);
                        } else {
                            showRefundInfo(paymentInfoDetail, refundInfo);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Classifies by payment id and by whether paymentInfoDetail is null, not by whether it is
     * empty. Example: id "6" with an empty list gives "Partial", id "6" with null gives "Cod", and
     * any other id gives "Prepaid".
     */
    public String getTypeOfOrder(OrderItemBean orderItemBean){
        if(orderItemBean.paymentId.equals("6") && paymentInfoDetail!=null)
            return "Partial";
        else if(orderItemBean.paymentId.equals("6") && paymentInfoDetail==null)
            return "Cod";
        else
            return "Prepaid";
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (toClose)
            finish();
    }

    @Override
    public void onResponse(OrderDetailBean data) {
        // A null bean means parseData rejected the reply, so the page closes.
        if (data == null) {
            finish();
            return;
        }
        progressBar.setVisibility(View.GONE);

        if (orderDetailBean.downloadInvoice == 1)
            findViewById(R.id.cv_download_invoice).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.cv_download_invoice).setVisibility(View.GONE);

        String statusDesc = "";
        String statustoshow = "";
        String DateInfo;
        // Rating is offered for orders in status H or C, compared ignoring case, that have no
        // feedback yet.
        boolean showRate = ("H".equalsIgnoreCase(orderDetailBean.orderStatus) || "C".equalsIgnoreCase(data.orderStatus.trim()))
                && !data.feedbackStatus;
        date = data.placedDate;
        if (!"".equalsIgnoreCase(date)) {
            setActionBarSubtitle(date);
        }

        // Filled before the adapter's free-sample flag and setData read it.
        if (orderItemBean == null)
            orderItemBean = orderDetailBean.getOrderItemBean();
        orderItemsAdapter.setOrderProductBean(data);
        orderItemsAdapter.setProductBeanList(data.productItems);
        // Adapter flags come straight from the fetched order: cancel shows when the allowed value
        // is non-zero, and the disabled-cancel notice shows when there is cancellation text.
        orderItemsAdapter.setShowCancel(data.isCancellationAllowed != 0);
        orderItemsAdapter.setShowDisabledCancel(!"".equalsIgnoreCase(data.cancellationText));
        orderItemsAdapter.setShowReturn(data.isReturnAllowed);
        orderItemsAdapter.setShowRate(showRate);
        orderItemsAdapter.setrRetryPayment(data.paymentRetryEligibile == 1);
        orderItemsAdapter.setShowTrack(orderDetailBean.isOrderTrackable);
        orderItemsAdapter.setToShowDesc(AppUtils2.isNotEmpty(data.statusDesc));
        orderItemsAdapter.setToShowDesc(!orderDetailBean.hasReturnData);
        orderItemsAdapter.setToShowDesc(!orderDetailBean.hasRefundData);
        orderItemsAdapter.setStatusDesc(data.statusDesc);
        orderItemsAdapter.setStatusName(orderDetailBean.statusToShow);
        orderItemsAdapter.setShowEditOrder(orderDetailBean.isOrderEditable);
        orderItemsAdapter.setHasRefundData(orderDetailBean.hasRefundData);
        orderItemsAdapter.setHasReturnData(orderDetailBean.hasReturnData);
        orderItemsAdapter.setNeftEligible(orderDetailBean.isNeftEligible);
        orderItemsAdapter.setCbToNeft(orderDetailBean.isCbToNeft);
        if (AppUtils2.isNotEmpty(orderItemBean)) {
            orderItemsAdapter.setFreeSampleFlag(orderItemBean.wholeSaleFlag);
        } else {
            orderItemsAdapter.setFreeSampleFlag(0);
        }
        // Reassigns the field to this response's bean; parseData stored the same object there when
        // it built it.
        orderDetailBean = data;
        statustoshow = orderDetailBean.statusToShow;
        // Status text is chosen in layers. The delivery estimate or the delivered date is picked
        // first. Return data then overrides it, and refund data overrides that, so the most
        // advanced state wins.
        if(toShowEddPdd && AppUtils2.isNotEmpty(orderDetailBean.edd)){
            statustoshow = "Delivering on " + orderDetailBean.edd;
            try {
                // The estimate is parsed from orderItemBean's edd in the "EEE, dd MMM yyyy" US
                // format. An edd of today or tomorrow reads "Delivering Today" or "Delivering
                // Tomorrow" when shipped. A past edd reads "Transit Delay" when shipped. Each of
                // those reads "Shipment Delay" when not shipped. A later edd keeps "Delivering on"
                // plus the edd, and a parse failure is logged and keeps that text too.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                if(AppUtils2.isNotEmpty(orderItemBean.edd)) {
                    Date edd = simpleDateFormat.parse(orderItemBean.edd);
                    if (DateUtils.isToday(edd.getTime())) {
                        if(orderItemBean.isShipped){
                            statustoshow = "Delivering Today";
                        }else{
                            statustoshow = "Shipment Delay";
                        }
                    } else if (DateUtils.isToday(edd.getTime() - 86400000L)) {
                        if(orderItemBean.isShipped){
                            statustoshow = "Delivering Tomorrow";
                        }else{
                            statustoshow = "Shipment Delay";
                        }
                    } else if (edd.before(new Date())) {
                        if(orderItemBean.isShipped){
                            statustoshow = "Transit Delay";
                        }else{
                            statustoshow = "Shipment Delay";
                        }
                    }
                }
            }catch (Exception e){
                LogUtils.logException(e);
            }
        }else if (orderDetailBean.orderStatus.equalsIgnoreCase("H") ||
                "C".equalsIgnoreCase(orderDetailBean.orderStatus)) {

            // The delivery date is in seconds and is multiplied by 1000 for Date. A missing or
            // unparsable value leaves the text as plain "Delivered".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
            String deliveradDate = "";
            try {
                if (AppUtils2.isNotEmpty(orderDetailBean.orderDeliveryDate))
                    deliveradDate = simpleDateFormat.format(new Date(Long.parseLong(orderDetailBean.orderDeliveryDate) * 1000L));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            if (AppUtils2.isNotEmpty(deliveradDate))
                statustoshow = "Delivered on " + deliveradDate;
            else
                statustoshow = "Delivered";
        }
        if (orderDetailBean.hasReturnData) {
            statustoshow = "Return Requested on " + orderDetailBean.returnDate;
        }
        DateInfo = "";
        // The first refund's status replaces the text. When that refund shows an expected date, a
        // non-empty date goes into the date line; an empty date switches the status to the
        // processing date instead.
        if (orderDetailBean.hasRefundData && AppUtils2.isNotEmpty(orderDetailBean.refundInfoList)) {
            statustoshow = orderDetailBean.refundInfoList.get(0).refundStatus;
            if (orderDetailBean.refundInfoList.get(0).toShowExpected) {
                if (!orderDetailBean.refundInfoList.get(0).expectedRefundDate.equalsIgnoreCase(""))
                    DateInfo = "Expected refund in your account by " + orderDetailBean.refundInfoList.get(0).expectedRefundDate;
                else {
                    statustoshow = "Refund processed on " + orderDetailBean.refundInfoList.get(0).refundProcessingDate;
                }
            }
        }
        orderItemsAdapter.setDateInfo(DateInfo);
        orderItemsAdapter.setStatusName(statustoshow);

        // The description is chosen in this order. A non-empty UTR on the first refund gives
        // processed plus the transaction number. Otherwise, status "P" on the first refund or "S"
        // on refundInfo gives processed. Otherwise, "R" gives initiated. Any other status leaves
        // it empty. The amount and UTR come from refundInfo, the expected date from the first list
        // entry.
        if (orderDetailBean.hasRefundData && AppUtils2.isNotEmpty(orderDetailBean.refundInfoList) &&
                AppUtils2.isNotEmpty(orderDetailBean.refundInfo)) {
            String expectedRefundDate;
            expectedRefundDate = " It will reflect in your account by " + orderDetailBean.refundInfo.expectedRefundDate + ".";
            String expectedRefundDate2;
            if (!AppUtils2.isNotEmpty(orderDetailBean.refundInfoList.get(0).expectedRefundDate)) {
                expectedRefundDate2 = "";
            } else {
                expectedRefundDate2 = " It will reflect in your account by " + orderDetailBean.refundInfoList.get(0).expectedRefundDate + ".";
            }

            if (!orderDetailBean.refundInfoList.get(0).UTR.equalsIgnoreCase("")) {
                statusDesc = "Refund of ₹ " + orderDetailBean.refundInfo.totalRefund + " has been processed." + expectedRefundDate2 + "\nFor further details on refund, contact your bank with transaction number: " + orderDetailBean.refundInfo.UTR + ".";
            } else if (orderDetailBean.refundInfoList.get(0).statusCode.equalsIgnoreCase("P") ||
                    orderDetailBean.refundInfo.statusCode.equalsIgnoreCase("S")) {
                statusDesc = "Refund of ₹ " + orderDetailBean.refundInfo.totalRefund + " has been processed." + expectedRefundDate2;
            } else if (orderDetailBean.refundInfoList.get(0).statusCode.equalsIgnoreCase("R")) {
                statusDesc = "Refund of ₹ " + orderDetailBean.refundInfo.totalRefund + " initiates." + expectedRefundDate2;
            }

            orderItemsAdapter.setStatusDesc(statusDesc);
            orderItemsAdapter.setToShowDesc(true);
        }
        orderItemsAdapter.notifyDataSetChanged();

        // The intent's reasons take priority; the response's list is used only when none came with
        // the intent.
        if (reasonList == null || reasonList.isEmpty()) {
            reasonList = orderDetailBean.reasonList;
            if (reasonList != null) {
                ReasonItem defaultItem = new ReasonItem();
            }
        }
        // The optional "action" extra triggers one follow-up once the data is loaded. Each action
        // is gated by the fetched order's own flags, and unknown actions are ignored.
        if (getIntent() != null) {
            String action = getIntent().getStringExtra("action");
            if (action != null) {
                if ("support".equalsIgnoreCase(action)) {
                    orderActions.openSupport(orderItemBean, false);
                } else if ("modifyOrder".equalsIgnoreCase(action)) {
                    if (orderDetailBean.isOrderEditable)
                        orderActions.openEditOrder(orderItemBean, false);
                } else if ("cancelOrder".equalsIgnoreCase(action)) {
                    if (orderDetailBean.isCancellationAllowed == 1) {
                        Intent intent = new Intent(OrderDetailsActivity.this, CancelOrderActivity.class);
                        intent.putExtra("orderItemBean", orderItemBean);
                        intent.putExtra("reasons_list", reasonList);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                } else if ("return".equalsIgnoreCase(action)) {
                    if (orderDetailBean.isReturnAllowed)
                        openReturnActivity(orderDetailBean.productItems);
                } else if ("track".equalsIgnoreCase(action)) {
                    if (orderDetailBean.isOrderTrackable)
                        orderActions.openTrackActivity(orderItemBean);
                }
            }
        }
        // Runs last so orderItemBean is set before setData reads it.
        setData(data);
    }

    @Override
    public void onError(VolleyError error) {
        // Hides the spinner and shows a connection message in place of the content, which stays
        // hidden.
        LogUtils.logException(error);
        progressBar.setVisibility(View.GONE);
        TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
        if (tvMsg != null) {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText("Something went wrong.\nPlease check your internet connection.");
        }
    }

    /**
     * List adapter for the return product chooser. It keeps one selected index, starting at 0 so
     * the first product is preselected. Item ids are the products' hash codes.
     */
    public static class DialogAdapter extends BaseAdapter {
        private int selectedPosition = 0;
        private List<OrderProductBean> orderProductBeans = new ArrayList<>();

        public DialogAdapter(List<OrderProductBean> orderProductBeans) {
            this.orderProductBeans = orderProductBeans;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            return orderProductBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return orderProductBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return orderProductBeans.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a ViewHolder, so the radio state is set on every bind; a
            // reused row would otherwise keep its old check.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_return_dialog, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.rbProduct = (RadioButton) convertView.findViewById(R.id.rb_product);
                viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tv_productName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (position == selectedPosition) {
                viewHolder.rbProduct.setChecked(true);
            } else {
                viewHolder.rbProduct.setChecked(false);
            }
            // A non-empty variant is appended in parentheses; example: name "Shirt" with variant
            // "L" shows "Shirt (L)".
            String productName = orderProductBeans.get(position).productName;
            try {
                if (AppUtils2.isNotEmpty(orderProductBeans.get(position).variantTxt)) {
                    productName += " (" + orderProductBeans.get(position).variantTxt + ")";
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.tvProductName.setText(productName);
            return convertView;
        }

        static class ViewHolder {
            RadioButton rbProduct;
            TextView tvProductName;
        }
    }

    /**
     * Lets the user pick one product to return; a tap on a row moves the radio selection.
     */
    public void showReturnDialog(final List<OrderProductBean> orderProductBeans) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_return_product, null, false);

        final ListView productsList = (ListView) dialogView.findViewById(R.id.product_names);
        final TextView tvContinue = (TextView) dialogView.findViewById(R.id.tv_continue);
        final TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);

        final DialogAdapter dialogAdapter = new DialogAdapter(orderProductBeans);
        productsList.setAdapter(dialogAdapter);
        productsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogAdapter.setSelectedPosition(position);
                dialogAdapter.notifyDataSetChanged();
            }
        });

        builder.setView(dialogView);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The selection is bounds-checked against orderDetailBean's products but used
                    // as an index into orderItemBean's products. Exceptions are printed, and the
                    // dialog closes either way.
                    if (dialogAdapter.getSelectedPosition() >= 0 && dialogAdapter.getSelectedPosition() < orderDetailBean.productItems.size())
                        orderActions.openReturnRequest(orderItemBean, orderItemBean.productItems.get(dialogAdapter.getSelectedPosition()));
                }catch (Exception e){
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Callback from OrderItemsAdapter's option buttons; the ids are handled in the switch in
     * onCreate.
     */
    public interface OnOptionClick {
        void onOptionClicked(int type);
    }

    /**
     * Explains why cancellation is unavailable, using the fetched order's cancellation text; OK
     * only dismisses.
     */
    private void disabledCancel(String disableText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_cancel_disabled, null, false);
        TextView tvDisableText = (TextView) dialogView.findViewById(R.id.tv_disableText);
        TextView tvOk = (TextView) dialogView.findViewById(R.id.tv_ok);
        tvDisableText.setText(disableText);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.show();
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Shows the also-bought block as a horizontal list; the tracker bean records this page and the
     * product the block was built from.
     */
    private void displayPersonalizeBlock(PersonalizeParentBean personalizeBlockBeen, String productId, String blockType) {
        viewPersonalizeBlock.setVisibility(View.VISIBLE);
        tvPersonalizeTitle.setText(personalizeBlockBeen.getBlockTitle());
        rvMoreProductList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvMoreProductList.setItemAnimator(new DefaultItemAnimator());
        PersonalizeProductAdapter adapter = new PersonalizeProductAdapter(this, personalizeBlockBeen, getPersonalizeTrackerBean(productId, "ALSO_BOUGHT"));
        rvMoreProductList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private PersonalizeTrackerBean getPersonalizeTrackerBean(String blockProductId, String blockName) {
        PersonalizeTrackerBean personalizeTrackerBean = new PersonalizeTrackerBean();
        personalizeTrackerBean.pageName = "OrderDetail";
        personalizeTrackerBean.blockName = blockName;
        personalizeTrackerBean.blockProductId = blockProductId;
        return personalizeTrackerBean;
    }

    /**
     * Sends the new refund mode for one refund. A non-cancelable loading dialog stays up until the
     * request answers. Success needs top-level status 200 and "success" 1 inside "response"; it
     * then sets the tracking page name and opens confirmationDialog. Any other reply toasts the
     * server's message.
     */
    public void changeRefundType(RefundInfo refundInfo, String refundMode, final ArrayList<OrderPaymentInfo> paymentInfoDetail) {

        progressDialog = new LoadingDialog(OrderDetailsActivity.this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        new NetworkRequest<JSONObject>(OrderDetailsActivity.this, new NetworkRequest.ResponseListener<JSONObject>() {

            @Override
            public JSONObject parseData(String s) throws JSONException {
                return new JSONObject(s);
            }

            @Override
            public void onResponse(JSONObject data) {
                LogUtils.logError(data.toString());
                int status = JsonUtils.optInt("status", data);
                JSONObject jsonObject = JsonUtils.getJsonObject("response", data);
                int success = JsonUtils.optInt("success", jsonObject);
                if (status == 200 && success == 1) {
                    try {
                        OmnitureTrackingHelper tracker = new OmnitureTrackingHelper();
                        tracker.new OmnituereDataBuilder().setPageName("CB to NEFT End");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    OrderDetailsActivity.this.confirmationDialog(refundInfo, paymentInfoDetail);

                } else {
                    Toast.makeText(OrderDetailsActivity.this, JsonUtils.optString("message", data), Toast.LENGTH_SHORT).show();
                }
                LoadingDialog.dismiss(progressDialog);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // The loading dialog is dismissed before the toast. The message tells a server
                // error apart from having no network.
                LoadingDialog.dismiss(progressDialog);
                if (AppUtils2.isNetworkAvailable(OrderDetailsActivity.this)) {

                    Toast.makeText(OrderDetailsActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(OrderDetailsActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }

        }).execute( ServiceUrls.changeRefundModeUrl + "&refund_id=" + refundInfo.refundId + "&user_neft_id=" + refundMode);
    }


    /**
     * Records the first cancellation step with the order id and the product id wrapped in
     * semicolons. Any failure is swallowed so it never blocks the cancel flow.
     */
    private void trackCancleButtonClick(String orderId,String productId){
        try{
            Hashtable values = new Hashtable();
            values.put("myapp.cancelStep1", "1");
            values.put("order.purchaseid", orderId);
            values.put("&&products", ";"+productId+";;");
            OmnitureTrackingHelper.trackAction(this, "myapp.orderCancellationStep1", values);
        }catch (Exception e){

        }
    }
}
