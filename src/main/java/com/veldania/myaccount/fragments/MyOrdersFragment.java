/*
 * Shows the order history for the user id kept in preferences as a paged, searchable list, and
 * routes each per-order action to a dialog, bottom sheet or another screen. fetchData builds a GET
 * request from the user id, page number and query; parseResponseData reads the total count and the
 * cancel reasons, and doAfterResponse either replaces the adapter's list ("itemRequest") or
 * appends to it ("pageRequest"). LoadMoreListener asks for the next page when the last row comes
 * into view, gated by the shared loading flag and the totalItems count. The adapter reports taps
 * through OnOrderOptionClick with one of the OPTION_ codes, and the refund, return and QR-scan
 * paths chain further dialogs and requests, some of which end by reloading the list.
 */
package com.veldania.myaccount.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.CancelOrderActivity;
import com.veldania.activities.CluesbucksRefundActivity;
import com.veldania.activities.PaymentModeActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.CBtoNEFTRefundDialogAdapter;
import com.veldania.adapter.myaccount.MyOrdersAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.activities.qrcode.QRCodeHelperActivity;
import com.veldania.activities.qrcode.QRCodeScanActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.OrderPaymentInfo;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.bean.myaccount.ReasonItem;
import com.veldania.fragments.CancelOrderBottomSheetFragment;
import com.veldania.fragments.CartFragment;
import com.veldania.fragments.ReorderOutofStockBottomSheetFragment;
import com.veldania.helpers.CancelTask;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.listener.PermissionCheckListener;
import com.veldania.myaccount.OrderActions;
import com.veldania.myaccount.OrderDetailsActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.ViewAnimations;
import com.veldania.utils.CartUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrdersFragment extends Fragment {

    public static final String OMNI_PAGE_NAME = "Home:My Account:My Orders";

    /**
     * Codes the adapter passes as the option argument of OnOrderOptionClick; the switch in
     * onCreateView maps each code to its action, so a new code needs a matching case there.
     */
    public static final int OPTION_ORDER_DETAIL = 0;
    public static final int OPTION_TRACK_ORDER = 1;
    public static final int OPTION_CANCEL_ORDER = 2;
    public static final int OPTION_RETURN_ORDER = 3;
    public static final int OPTION_SUPPORT = 4;
    public static final int OPTION_RATE = 5;
    public static final int OPTION_IMAGE = 6;
    public static final int OPTION_E_COD = 7;
    public static final int OPTION_REORDER = 8;
    public static final int OPTION_CANCEL_ORDER_DISABLED = 9;
    public static final int OPTION_EDIT_ORDER = 10;
    public static final int OPTION_ADD_BANK_DETAILS = 11;
    public static final int OPTION_REFUND_TO_BANK = 12;
    public static final int OPTION_RETRY_PAYMENT = 13;
    public static final int OPTION_SHOW_TB_DIALOG = 14;
    public static final int OPTION_TRANSFER_TO_BANK = 15;
    public static final int OPTION_SELECT_ORDER_DETAILS = 16;


    /**
     * Callback the adapter uses to report which action was tapped on which row; the fragment
     * installs it in onCreateView.
     */
    public interface OnOrderOptionClick {
        void onOptionClicked(OrderItemBean orderItemBean, int position, int option);
    }

    ArrayList<OrderPaymentInfo> paymentInfoDetail = new ArrayList<>() ;
    /**
     * True while another page may be requested. LoadMoreListener clears it before a page request,
     * and doAfterResponse sets it again only when a non-empty list arrives, so an empty page or an
     * error leaves paging off.
     */
    private boolean loading = true;
    /**
     * Next page to request. It starts at 1, refreshScrollData sets it back to 1 after any
     * replacing load, and LoadMoreListener increments it before each page request.
     */
    private int pageNo = 1;
    /**
     * Total order count reported by the server; -1 means no count has been read yet, which
     * LoadMoreListener treats as "stop paging".
     */
    private int totalItems = -1;
    private ProgressBar pbLoadingOrders;
    private LinearLayoutManager linearLayoutManager;
    private MyOrdersAdapter myOrdersAdapter;
    private ProgressDialog progressDialog;
    private LoadingDialog customProgressDialog;
    private LoadingDialog qrProgress;
    /**
     * Cancel reasons from the latest orders response; it is refilled on every parse and handed to
     * the cancel sheet or cancel screen.
     */
    private ArrayList<ReasonItem> reasonList = new ArrayList<>();
    private boolean isSearchVisible = false;
    private View searchLayout;
    private ImageButton ibtnSearchClear;
    /**
     * Query of the most recent fetchData call, so later page requests and reloads keep the same
     * filter; "" means no filter.
     */
    private String searchQuery = "";
    private CancelOrderBottomSheetFragment cancelOrderBottomSheetFragment;
    private ReorderOutofStockBottomSheetFragment reorderOutofStockBottomSheetFragment;
    /**
     * Set when a QR scan returns, so that the next successful list load opens the return flow for
     * orderItemForQRCode; it is cleared after that load or on error.
     */
    private boolean isFromQRCode = false;
    private OrderActions orderActions;
    private OrderItemBean orderItemForQRCode;
    public static MyOrdersFragment newInstance() {
        MyOrdersFragment myOrdersFragment = new MyOrdersFragment();
        return myOrdersFragment;
    }

    /**
     * Called after a replacing load, so the following scroll requests page 2 whatever page number
     * the replacing request used.
     */
    private void refreshScrollData() {
        pageNo = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called, which drive the
        // search bar toggle.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_orders, container, false);
        orderActions = new OrderActions(getActivity());

        linearLayoutManager = new LinearLayoutManager(getContext());
        progressDialog = new ProgressDialog(getContext());
        customProgressDialog = new LoadingDialog(getContext());
        pbLoadingOrders = view.findViewById(R.id.pb_loading);
        RecyclerView recyclerView = view.findViewById(R.id.rv_my_orders);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts empty and receives this fragment; rows appear only once the first
        // fetchData response reaches doAfterResponse.
        myOrdersAdapter = new MyOrdersAdapter(new ArrayList<OrderItemBean>(), getActivity(), this);

        recyclerView.setAdapter(myOrdersAdapter);
        // First load with pageNo 1 and an empty query, so no search dialog is shown and no search
        // parameter is sent.
        fetchData(pageNo, searchQuery, false);

        searchLayout = view.findViewById(R.id.searchlay);
        ImageButton ibtnSearch = searchLayout.findViewById(R.id.ibtn_search);
        final AutoCompleteTextView searchView = searchLayout.findViewById(R.id.actv_search);

        ibtnSearchClear = view.findViewById(R.id.ibtn_search_clear);

        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Enter always reloads from page 0 with the typed text, unlike the search
                    // button, which skips a query equal to the current one.
                    fetchData(0, searchView.getText().toString(), false);
                    return true;
                }
                return false;
            }
        });

        ibtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comparison trims and ignores case, so "Shoes " after a search for "shoes"
                // does nothing; the untrimmed text is what gets sent otherwise.
                if(searchView.getText().toString().trim().equalsIgnoreCase(searchQuery)) {
                    return;
                }
                ibtnSearchClear.setVisibility(View.VISIBLE);
                fetchData(0, searchView.getText().toString(), false);
                AppUtils2.hideKeyboard(getActivity());
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Hides the clear button once the box is blank, but does not reload; the full list
                // comes back only through the clear button or a new search.
                if(searchView.getText().toString().trim().length() == 0) {
                    ibtnSearchClear.setVisibility(View.GONE);
                }
            }
        });

        ibtnSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the full list from page 0. The loading dialog shown below is dismissed
                // by doAfterResponse or doAfterError when that request ends.
                fetchData(0, "", false);
                searchView.setText("");
                view.setVisibility(View.GONE);
                AppUtils2.hideKeyboard(getActivity());
                customProgressDialog.show();
            }
        });


        recyclerView.addOnScrollListener(new LoadMoreListener());

        myOrdersAdapter.setOnOrderOptionClick(new OnOrderOptionClick() {
            @Override
            public void onOptionClicked(OrderItemBean orderItemBean, int itemPos, int optionPos) {
                // Drops callbacks whose row index no longer fits the adapter's list, for example
                // after the list was replaced by a newer load.
                if (itemPos >= 0 && itemPos < myOrdersAdapter.getOrdersList().size()) {

                    switch (optionPos) {
                        case OPTION_ORDER_DETAIL:
                            orderActions.openOrderDetail(orderItemBean);
                            break;
                        case OPTION_TRACK_ORDER:
                            orderActions.openTrackActivity(orderItemBean);
                            break;
                        case OPTION_CANCEL_ORDER:
                        // Analytics only; the empty catch keeps the cancel flow going even if
                        // productItems is empty and get(0) throws.
                        try{
                            trackCancleButtonClick(orderItemBean.orderId,orderItemBean.productItems.get(0).productId);
                        }catch (Exception e){}

                            // Editable orders get the cancel bottom sheet; others open the full
                            // cancel screen. Both receive the same order and the reasons from the
                            // latest response.
                            if (orderItemBean.isOrderEditable) {
                                cancelOrderBottomSheetFragment = CancelOrderBottomSheetFragment.newInstance();
                                // Create and show the bottom sheet dialog fragment
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("orderItemBean", orderItemBean);
                                bundle.putParcelableArrayList("reasons_list", reasonList);
                                cancelOrderBottomSheetFragment.setArguments(bundle);
                                cancelOrderBottomSheetFragment.show(getFragmentManager(), CancelOrderBottomSheetFragment.TAG);
                            } else {
                                Intent intent = new Intent(getActivity(), CancelOrderActivity.class);
                                intent.putExtra("orderItemBean", orderItemBean);
                                intent.putExtra("reasons_list", reasonList);
                                startActivity(intent);
                            }
                            break;

                        case OPTION_RETURN_ORDER:
                            openReturnActivity(orderItemBean, orderItemBean.productItems);
                            break;
                        case OPTION_SUPPORT:
                            orderActions.openSupport(orderItemBean, true);
                            break;
                        case OPTION_RATE:
                            orderActions.openRate(orderItemBean);
                            break;

                        case OPTION_IMAGE:
                            orderActions.openProductDetail(orderItemBean);
                            break;

                        case OPTION_E_COD:
                            orderActions.openPaymentUrl(orderItemBean);
                            break;

                        case OPTION_REORDER:
                            reOrder(orderItemBean);
                            break;

                        case OPTION_CANCEL_ORDER_DISABLED:
                            disabledCancel(orderItemBean);
                            break;

                        case OPTION_EDIT_ORDER:
                            orderActions.openEditOrder(orderItemBean,true);
                            break;
                        case OPTION_ADD_BANK_DETAILS:
                            showRefundInfo(false);
                            break;
                        case OPTION_REFUND_TO_BANK:
                            showRefundInfo(true);
                            break;
                        case OPTION_RETRY_PAYMENT:
                            retryPayment(orderItemBean);
                            break;
                        case OPTION_SHOW_TB_DIALOG:
                            showTrueBalanceOrderCancelDialog(orderItemBean.cancellationMessage);
                            break;
                        case OPTION_TRANSFER_TO_BANK:
                            transferToBank(orderItemBean);
                            break;
                        case OPTION_SELECT_ORDER_DETAILS:
                            {
                                getTypeOfOrder(orderItemBean);
                                break;}
                    }
                }
            }
        });


        return view;
    }

    /**
     * Loads the order's cart and, when the listener reports status 0, reopens the payment mode
     * screen with that cart and the order id; any other status shows a toast.
     */
    private void retryPayment(final OrderItemBean orderItemBean) {
        new CartUtils().getOrderDetails(getContext(), orderItemBean.orderId, new NetworkRequestListener<CartBean>() {
            @Override
            public void onResponse(CartBean cartBean, int status) {

                if(status == 0) {
                    Intent intent = new Intent(getActivity(), PaymentModeActivity.class);
                    intent.putExtra("extra_from_payment_result", true);
                    intent.putExtra("orderId", orderItemBean.orderId);
                    intent.putExtra("extra_cart", cartBean);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "Error in retry payment. Please try again later.", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The flag only chooses the heading; in both cases OK opens the add-bank-account screen and
     * closes the dialog.
     */
    private void showRefundInfo(boolean showRefundText) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_refund_cb_neft, null, false);
        alertDialog.setView(layout);
        final AlertDialog dialog = alertDialog.show();

        TextView tv_heading = layout.findViewById(R.id.tv_heading);
        if (!showRefundText){
            tv_heading.setText("Add Bank Account");
        }else {
            tv_heading.setText("Refund to Bank");
        }

        TextView tv_info = layout.findViewById(R.id.tv_info);
        if (!showRefundText){
            tv_info.setText("Please provide the bank details. We will transfer CluesBucks in your bank account.");
        }else {
            tv_info.setText("Please provide the bank details. We will transfer CluesBucks in your bank account.");
        }
        layout.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderActions.openAddBankAccount();
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Shows the server-supplied cancellationText explaining why cancelling is not possible, with a
     * single OK button.
     */
    private void disabledCancel(OrderItemBean orderItemBean){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cancel_disabled, null, false);
        TextView disableText = layout.findViewById(R.id.tv_disableText);
        TextView ok = layout.findViewById(R.id.tv_ok);

        disableText.setText(orderItemBean.cancellationText);

        alertDialog.setView(layout);
        final AlertDialog alert = alertDialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 9002 is the request code openReturnActivity uses for the QR scan screen, so only scan
        // results are handled here.
        if(requestCode == 9002){  // QR code returns
            if(resultCode == CommonStatusCodes.SUCCESS){

                if(intent != null){
                    // The list is reloaded first and the return flow itself is opened from
                    // doAfterResponse once that load succeeds, using the order item sent back by
                    // the scanner.
                    isFromQRCode = true;
                    try {
                        fetchData(0, "", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // qrProgress is assigned only on this path; doAfterResponse and doAfterError
                    // dismiss it inside a try so loads with no scan in progress carry on.
                    qrProgress = LoadingDialog.show(getActivity(), "", "");
                    orderItemForQRCode = intent.getParcelableExtra("ORDER_ITEM");

                } else
                    LogUtils.logDebugTag("Test1234567", "Barcode read Fail ");
            } else
                LogUtils.logDebugTag("Test1234567", "Barcode read Fail outer else");
        }
    }

    /**
     * Chooses how a return starts. With QR returns enabled in preferences, the order flagged for
     * QR and a back camera present, it goes to the help screen or the scanner; otherwise shipped
     * orders need a delivery confirmation first, and the rest go straight to the return request or
     * the product chooser. productItems must hold at least one entry.
     */
    private void openReturnActivity(final OrderItemBean orderItemBean, List<OrderProductBean> productItems) {

        boolean isQrEnabled = PrefsHelper.getBoolean(getActivity(), "qr_code_enabled", false);
        if(isQrEnabled && AppUtils2.isNotEmpty(orderItemBean) && orderItemBean.flagForQrCode && getIdForRequestedCamera() != -1) {

            // The help screen is shown while the stored count is below 2, so the first two QR
            // returns see it (counts 0 and 1) and the third onward goes directly to the scanner.
            final int helpShownCount = PrefsHelper.getInt(getActivity(), "qr_help_screen", 0);
            if (helpShownCount < 2) {

                // Redirect to QR Code help screen
                PrefsHelper.putInt(getActivity(), "qr_help_screen", helpShownCount + 1);
                Intent intent = new Intent(getActivity(), QRCodeHelperActivity.class);
                intent.putExtra("ORDER_ITEM", orderItemBean);
                startActivity(intent);

            } else {

                // Redirect to QR Code Scan screen
                ((VeldaniaBaseActivity) getActivity()).checkPermissions(new PermissionCheckListener() {
                    @Override
                    public void onPermissionGranted(boolean isGranted) {
                        if(isGranted) {
                            Intent intent = new Intent(getActivity(), QRCodeScanActivity.class);
                            intent.putExtra("AutoFocus", true);
                            intent.putExtra("UseFlash", false);
                            intent.putExtra("ORDER_ITEM", orderItemBean);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityForResult(intent, 9002);
                        }
                    }
                }, false, 107);
            }

        } else {

            // Status names are compared after trimming and ignoring case, so " Shipped" also asks
            // for delivery confirmation.
            if ("shipped".equalsIgnoreCase(orderItemBean.statusName.trim())) {

                orderConfirmDialog(orderItemBean);

            } else {

                // A single product skips the chooser and uses productItems.get(0) directly.
                if (productItems.size() < 2) {
                    orderActions.openReturnRequest(orderItemBean, orderItemBean.productItems.get(0));
                } else {
                    showReturnDialog(orderItemBean, productItems);
                }

            }
        }

    }

    /**
     * Function determine back facing camera id on different devices
     * @return id of the back facing camera, or -1 if none is found
     */
    private static int getIdForRequestedCamera() {
        // Returns the index of the first back-facing camera; -1 means none exists or the camera
        // query threw, which turns the QR path off in openReturnActivity.
        try {

            Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, mCameraInfo);
                if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Asks the user to confirm delivery before a return. Continue does nothing but show a toast
     * until the checkbox is ticked, then follows the same single-product or chooser split as
     * openReturnActivity.
     */
    public void orderConfirmDialog(OrderItemBean orderItemBeans){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_order_confirm, (ViewGroup) this.getView(), false);

        final TextView orderId = layout.findViewById(R.id.tv_orderId);
        final TextView orderDate = layout.findViewById(R.id.tv_orderDate);
        final TextView productName = layout.findViewById(R.id.tv_productName);
        TextView cancel = layout.findViewById(R.id.tv_cancel);
        TextView cont = layout.findViewById(R.id.tv_continue);
        final CheckBox notConfirm = layout.findViewById(R.id.cb_confirmDelivery);

        productName.setText(orderItemBeans.productItems.get(0).productName);
        orderId.setText("Order Id: "+orderItemBeans.orderId);
        orderDate.setText("Order Placed on "+orderItemBeans.placedDate);

        alertDialog.setView(layout);

        final AlertDialog dialog = alertDialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!notConfirm.isChecked()) {
                    Toast.makeText(getContext(), "Please confirm the order delivery", Toast.LENGTH_LONG).show();
                } else {
                    if (orderItemBeans.productItems.size() < 2) {
                        orderActions.openReturnRequest(orderItemBeans, orderItemBeans.productItems.get(0));
                    } else {
                        showReturnDialog(orderItemBeans, orderItemBeans.productItems);
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * pageNo 0 is used for fresh loads from search, clear, QR and refund confirmation, and also
     * hides the bottom progress bar. Non-paging searches with text show a blocking "Searching for"
     * dialog. isPageRequest picks the request id that later decides between appending and
     * replacing the list.
     */
    private void fetchData(int pageNo, final String searchQuery, final boolean isPageRequest) {

        if(pageNo == 0) {
            pbLoadingOrders.setVisibility(View.GONE);
        }

        if(!"".equalsIgnoreCase(searchQuery) && !isPageRequest) {
            progressDialog.setMessage("Searching for "+searchQuery);
            progressDialog.show();
        }

        // Passed to both parse and response callbacks, so one request's id cannot be mixed with
        // another's.
        final String finalRequestId = isPageRequest ? "pageRequest" : "itemRequest";
        NetworkRequest<List<OrderItemBean>> networkRequest = new NetworkRequest<>(getContext(), new NetworkRequest.ResponseListener<List<OrderItemBean>>() {
            @Override
            public List<OrderItemBean> parseData(String responseString) throws JSONException {
                return parseResponseData(responseString, finalRequestId);
            }

            @Override
            public void onResponse(List<OrderItemBean> orderItemBeans) {
                doAfterResponse(orderItemBeans, finalRequestId);
            }

            @Override
            public void onError(VolleyError volleyError) {
                doAfterError(volleyError);
            }
        });
        networkRequest.setSecureRequest(true);
        networkRequest.setRequestMethod(Request.Method.GET);

        String userId = PrefsHelper.getString(getContext(), "user_id", "");

        // Pages hold 10 orders each, newest order id first. For example page 2 with user 42 ends
        // "&user_id=42&page=2&limit=10&sort_by=order_id&sort_order=desc".
        String urlString = ServiceUrls.ordersUrl + "&user_id=" + userId + "&page=" + pageNo + "&limit=" + 10 + "&sort_by=order_id&sort_order=desc";
        // The left side is always the empty string, so this means "searchQuery is non-empty". Only
        // then is the query sent; the field always remembers the latest query, including "".
        if(!"".trim().equalsIgnoreCase(searchQuery)) {
            urlString += "&orderedproductsearch=" + Uri.encode(searchQuery);
        }
        this.searchQuery = searchQuery;
        networkRequest.execute(urlString);
    }

    /**
     * Reads the order count and cancel reasons, then parses the orders from the same response. A
     * JSON error is logged and an empty list is returned, which doAfterResponse treats like "no
     * orders".
     */
    private List<OrderItemBean> parseResponseData(String responseString, String requestId) {

        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // Page requests keep the count from the first load, while every replacing load
            // (search, clear, reload) reads it again because the total changes with the filter.
            if(totalItems == -1 || requestId.equalsIgnoreCase("itemRequest")) {
                totalItems = NumberUtils.parseIntOrZero(JsonUtils.optString("total_count", jsonObject));
            }

            JSONArray reasonsArr = JsonUtils.getJsonArray("reasons", jsonObject, new JSONArray());
            // Cleared before refilling, so the reasons always come from the latest response and
            // never accumulate duplicates.
            reasonList.clear();
            for (int i = 0; i < reasonsArr.length(); i++) {
                ReasonItem reasonItem = new ReasonItem();
                reasonItem.id = JsonUtils.optString("reason_id", JsonUtils.optJsonObjectAt(i, reasonsArr));
                reasonItem.reason = JsonUtils.optString("reason", JsonUtils.optJsonObjectAt(i, reasonsArr));

                reasonList.add(reasonItem);
            }

            return OrderItemBean.parseData(new JSONObject(responseString));

        } catch (JSONException e) {
            LogUtils.logException(e);
        }
        return new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Page-view analytics keyed by OMNI_PAGE_NAME; any failure is logged so it cannot
            // break the resume.
            Hashtable<String, Object> contextData = new Hashtable<String, Object>();
            contextData.put("pageName.page", OMNI_PAGE_NAME);
            contextData.put("cat.pageType", "My Orders");
            contextData.put("cat.subLevProp", "My Orders");
            contextData.put("cat.metaLevProp", "My Account: My Orders");
            contextData.put("cat.leafLevProp", "My Orders");
            OmnitureTrackingHelper.trackState(getContext(), OMNI_PAGE_NAME, contextData);
            LogUtils.logException("Order History Fragment Opened.");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Ends every list request. It stops early if the fragment's view is gone, closes whichever
     * loading indicators are showing, shows the empty state or a toast, then replaces or appends
     * rows, and finally runs a pending QR return.
     */
    public void doAfterResponse(final List<OrderItemBean> orderItemBeans, String requestId) {
        if(getView() == null) {
            return;
        }

        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if(customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }

        pbLoadingOrders.setVisibility(View.GONE);

        // The empty message is shown only when nothing is listed yet. If rows exist, an empty
        // result shows "No order found" instead, which also happens when a later page comes back
        // empty.
        if(this.myOrdersAdapter.getOrdersList().isEmpty()) {
            if(orderItemBeans.isEmpty()) {
                TextView tvNoReturns = getView().findViewById(R.id.tv_noReturns);
                tvNoReturns.setText("You have not placed any order yet.");
                tvNoReturns.setVisibility(View.VISIBLE);
            }
        } else {
            if(orderItemBeans.isEmpty()) {
                Toast.makeText(getActivity(), "No order found", Toast.LENGTH_SHORT).show();
                ibtnSearchClear.setVisibility(View.GONE);
            }
        }

        // An empty result changes neither the list nor the loading flag, so after an empty page
        // LoadMoreListener requests nothing more.
        if(AppUtils2.isNotEmpty(orderItemBeans)) {
            if(requestId.equalsIgnoreCase("itemRequest")) {
                refreshScrollData();
                myOrdersAdapter.setOrdersList(orderItemBeans);
                loading = true;
            } else {
                myOrdersAdapter.addOrdersList(orderItemBeans);
                loading = true;
            }
        }

        try{
            qrProgress.dismiss();
        }catch (Exception e){}

        // Opens the return flow for the order the scanner sent back, with the same single-product
        // or chooser rule as elsewhere, then clears the flag so later loads do not repeat it.
        if (AppUtils2.isNotEmpty(orderItemForQRCode) && isFromQRCode) {
            if (orderItemForQRCode.productItems.size() < 2) {
                orderActions.openReturnRequest(orderItemForQRCode, orderItemForQRCode.productItems.get(0));
            } else {
                showReturnDialog(orderItemForQRCode, orderItemForQRCode.productItems);
            }
            isFromQRCode = false;
        }

    }

    /**
     * Closes every loading indicator and drops any pending QR return. If rows are shown the user
     * gets a server-error toast; otherwise the empty-order message takes their place.
     */
    public void doAfterError(VolleyError volleyError) {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if(customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }

        try{
            qrProgress.dismiss();
        }catch (Exception e){}
        isFromQRCode = false;

        pbLoadingOrders.setVisibility(View.GONE);
        LogUtils.logException(volleyError);
        if(getView() != null) {
            if(myOrdersAdapter.getOrdersList().size() > 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                pbLoadingOrders.setVisibility(View.GONE);
                TextView tvNoReturns = getView().findViewById(R.id.tv_noReturns);
                tvNoReturns.setText("You have not placed any order yet.");
                tvNoReturns.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The host menu's search, cart and notification items are hidden so only this fragment's
        // own search action shows.
        menu.findItem(R.id.action_search_bar).setVisible(false);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_bell_notification).setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_myorder, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search action toggles the search bar; isSearchVisible tracks which animation to run
        // next.
        if(item.getItemId() == R.id.action_search) {
            if(isSearchVisible) {
                ViewAnimations.collapse(searchLayout);
                isSearchVisible = false;
            } else {
                expand(searchLayout);
                isSearchVisible = true;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Grows the view from 1 px to 55 dp. The height must be set before VISIBLE so the first frame
     * is not drawn at full size.
     */
    public void expand(final View v) {
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int targetHeight = AppUtils2.dpToPx(getActivity(), 55.0F);

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime runs from 0 to 1, so the height climbs linearly to
                // targetHeight; the clamp below guards against overshoot.
                v.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                v.requestLayout();
                if(v.getLayoutParams().height > targetHeight ) {
                    v.getLayoutParams().height = targetHeight;
                    v.clearAnimation();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration in milliseconds equals the target height in dp; for example, if dpToPx gives
        // 110 px on a density-2 screen, the animation lasts 55 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Lists the order's products in a single-choice list. Continue opens the return request only
     * when the selected position lies inside productItems; otherwise it just closes the dialog.
     */
    public void showReturnDialog(final OrderItemBean orderItemBean, final List<OrderProductBean> productItems) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_return_product, null, false);
        ListView productNames = layout.findViewById(R.id.product_names);
        TextView cont = layout.findViewById(R.id.tv_continue);
        TextView cancel = layout.findViewById(R.id.tv_cancel);

        final OrderDetailsActivity.DialogAdapter dialogAdapter = new OrderDetailsActivity.DialogAdapter(productItems);
        productNames.setAdapter(dialogAdapter);
        productNames.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialogAdapter.setSelectedPosition(i);
                dialogAdapter.notifyDataSetChanged();
            }
        });

        alertDialog.setView(layout);

        final AlertDialog dialog = alertDialog.show();

        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialogAdapter.getSelectedPosition() >= 0 && dialogAdapter.getSelectedPosition() < productItems.size()) {
                orderActions.openReturnRequest(orderItemBean, productItems.get(dialogAdapter.getSelectedPosition()));
            }
                dialog.dismiss();
        }
    });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The bottom sheet receives the order; it is kept in a field and shown under its own TAG.
     */
    private void reOrder(OrderItemBean orderItemBean){
        reorderOutofStockBottomSheetFragment = ReorderOutofStockBottomSheetFragment.newInstance(orderItemBean);
        reorderOutofStockBottomSheetFragment.show(getFragmentManager(), ReorderOutofStockBottomSheetFragment.TAG);
    }

    /**
     * Records the reorder analytics action and then opens the cart inside the host. The host must
     * be a HomeActivity; any failure, including a failed cast, is only logged.
     */
    public void goCartScreen(Activity activity){

        try {
            Hashtable<String, Object> contextData = new Hashtable<String, Object>();
            String action = "Reorder from order history";
            OmnitureTrackingHelper.trackAction(activity, action, contextData);
            LogUtils.logException(action);
            ((HomeActivity)activity).addFragment(new CartFragment(), "cart");

        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Returns at once if the fragment is detached; the flag only picks which of two messages is
     * shown.
     */
    private void showAfterCancelDialog(boolean refundInitiate) {

        if(getContext() == null) {
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_after_cancel, null, false);
        alertDialog.setView(layout);
        final AlertDialog dialog = alertDialog.show();

        TextView tv_info = layout.findViewById(R.id.tv_info);
        if(!refundInitiate){
            tv_info.setText("Your order has been cancelled and refund has been initiated.");
        } else {
            tv_info.setText("Your order has been cancelled.");
        }

        layout.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the server-supplied cancellation message; a detached fragment shows nothing.
     */
    private void showTrueBalanceOrderCancelDialog(String msg) {
        if (getContext() == null)
            return;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_truebalance_cancel_order, null, false);
        alertDialog.setView(layout);
        final AlertDialog dialog = alertDialog.show();

        TextView tv_info = layout.findViewById(R.id.tv_info);
        tv_info.setText(msg);

        layout.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Requests the next page when scrolling down brings the last row into view. Example: 10 rows,
     * first visible at 4 and 6 visible gives 4 + 6 >= 10, so page 2 is fetched unless totalItems
     * is -1 or already reached.
     */
    private class LoadMoreListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if(dy > 0) {
                if(loading) {
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int pastVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                    if((visibleItemCount + pastVisibleItem) >= totalItemCount) {
                        // When the count is unknown (-1) or every row is loaded, the footer is
                        // hidden and no request is made; a count of 0 therefore also stops paging.
                        if(totalItems == -1 || (totalItemCount >= totalItems)) {
                            if(myOrdersAdapter != null) {
                                myOrdersAdapter.hideLoadingFooter();
                                // notifyDataSetChanged is posted rather than called directly
                                // because RecyclerView rejects adapter changes while it is
                                // dispatching a scroll.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        myOrdersAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            return;
                        }
                        if(myOrdersAdapter != null) {
                            myOrdersAdapter.showLoadingFooter();
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    myOrdersAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // Cleared before the request so further scroll events cannot fire
                        // duplicate page requests until doAfterResponse sets it again.
                        loading = false;
                        pageNo++;
                        if(myOrdersAdapter != null) {
                            myOrdersAdapter.showLoadingFooter();
                        }
                        fetchData(pageNo, searchQuery, true);
                    }
                }
            }
        }
    }


    public static void cancelReason(OrderItemBean orderItemBean, final Activity activity, final ArrayList<ReasonItem> reasonList, final CancelTask.OnCancelTaskListener onCancelTaskListener) {
    }

    /**
     * Picks the refund path from the payment id and paymentInfo: id "6" with payment info opens
     * the refund screen, id "6" without it opens add-bank-account with the refund id, and any
     * other id shows the refund dialogs.
     */
    private void transferToBank(OrderItemBean orderItemBean) {
        if (orderItemBean.paymentId.equals("6") && orderItemBean.paymentInfo!=null){
            openAddBankAccount(orderItemBean);
        } else if (orderItemBean.paymentId.equals("6") && orderItemBean.paymentInfo==null){
            orderActions.openAddBankAccount(orderItemBean.refundId);
        } else {
            showRefundInfo(orderItemBean.paymentInfo, orderItemBean);
        }
    }

    /**
     * Labels the order with the same three-way test transferToBank uses: id "6" with payment info
     * is "Partial", id "6" without it is "Cod", any other id is "Prepaid".
     */
    public String getTypeOfOrder(OrderItemBean orderItemBean){
        String text="";
        if(orderItemBean.paymentId.equals("6")&&orderItemBean.paymentInfo!=null){
            text = "Partial";
        }else if(orderItemBean.paymentId.equals("6")&&orderItemBean.paymentInfo==null){
            text = "Cod";
        }else {
            text = "Prepaid";

        }return text;
    }

    /**
     * Opens the refund screen with the refund id, amounts and payment info. From transferToBank
     * the payment id is always "6", so whether the two partial flags or the prepaid flag is sent
     * rests on the isNotEmpty check of paymentInfo.
     */
    private void openAddBankAccount(OrderItemBean orderItemBean) {
        Intent intent = new Intent(getActivity(), CluesbucksRefundActivity.class);
        intent.putExtra("IS_FOR_REFUND", true);
        intent.putExtra("REFUND_ID", orderItemBean.refundId);
        intent.putExtra("IS_FROM_ORDER_DETAIL", true);
        intent.putExtra("CB_TO_NEFT_AMOUNT", orderItemBean.cbToNeftEligibilityAmount);
        intent.putExtra("TOTAL_AMOUNT", orderItemBean.total);
        intent.putExtra("FINAL_PAYMENT", orderItemBean.subtotal);
        intent.putParcelableArrayListExtra("PAYMENT_INFO", orderItemBean.paymentInfo);
        if (orderItemBean.paymentId.equals("6") && AppUtils2.isNotEmpty(orderItemBean.paymentInfo)) {
            intent.putExtra("CB_REFUND_PREPAID_PARTIAL", true);
            intent.putExtra("CB_REFUND_PREPAID_AND_COD", true);
        } else
        intent.putExtra("CB_REFUND_PREPAID", true);



        startActivity(intent);
    }

    /**
     * Clone orders, orders with a non-blank ogi other than the text "null", and child orders with
     * nothing partially paid and no orderIds get the plain "original payment source" message. A
     * blank ogi shows nothing at all. Every other order gets the payment breakdown list. In the
     * two dialogs, OK sends the refund-mode change with user_neft_id "0".
     */
    private void showRefundInfo(ArrayList<OrderPaymentInfo> paymentInfo, final OrderItemBean orderItemBean) {
        if (orderItemBean.isClone){
            showGenericMessageDialog(orderItemBean.paymentInfo, orderItemBean);
        }else if (!orderItemBean.ogi.equals("null")) {
            if (orderItemBean.ogi.trim().isEmpty()){
            }else {
                showGenericMessageDialog(orderItemBean.paymentInfo, orderItemBean);
            }
        } else if (!orderItemBean.parentOrderId.equals("0") && orderItemBean.totalPartialPaidAmount==0 && orderItemBean.orderIds==null ){
            showGenericMessageDialog(orderItemBean.paymentInfo, orderItemBean);
        }else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_refund__dialog_prepaid_order, null, false);
            alertDialog.setView(layout);
            final AlertDialog dialog = alertDialog.show();
            dialog.setCancelable(true);

            TextView tvInfo = layout.findViewById(R.id.tv_info);
            ImageView imgClose = layout.findViewById(R.id.iv_close);
            RecyclerView recyclerView = layout.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(new CBtoNEFTRefundDialogAdapter(orderItemBean.paymentInfo, getActivity()));
            recyclerView.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.GONE);

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            layout.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeRefundType(orderItemBean, "0", orderItemBean.paymentInfo);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Same layout as the breakdown dialog, but with the list hidden and a fixed message in its
     * place.
     */
    private void showGenericMessageDialog(ArrayList<OrderPaymentInfo> paymentInfo, final OrderItemBean orderItemBean) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_refund__dialog_prepaid_order, null, false);
        alertDialog.setView(layout);
        final AlertDialog dialog = alertDialog.show();
        dialog.setCancelable(true);

        TextView tvInfo = layout.findViewById(R.id.tv_info);
        RecyclerView recyclerView = layout.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new CBtoNEFTRefundDialogAdapter(orderItemBean.paymentInfo, getActivity()));
        recyclerView.setVisibility(View.GONE);
        tvInfo.setVisibility(View.VISIBLE);
        String result = "Refund will be made to original payment source";
        tvInfo.setText(result);

        layout.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeRefundType(orderItemBean, "0", orderItemBean.paymentInfo);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the refund-mode change for the order's refund id. A fresh, non-cancelable loading
     * dialog replaces the shared field and is dismissed on every outcome.
     */
    public void changeRefundType(final OrderItemBean orderItemBean, final String userNeftId, final ArrayList<OrderPaymentInfo> paymentInfo) {
        customProgressDialog = new LoadingDialog(getContext());
        customProgressDialog.show();
        customProgressDialog.setCancelable(false);
        NetworkRequest<JSONObject> networkRequest = new NetworkRequest<>(getActivity(), new NetworkRequest.ResponseListener<JSONObject>() {
            @Override
            public JSONObject parseData(String responseString) throws JSONException {
                JSONObject jsonObject = new JSONObject(responseString);
                return jsonObject;
            }

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logError(response.toString());
                int statusJson = JsonUtils.optInt("status", response);
                JSONObject jsonObjectResponse = JsonUtils.getJsonObject("response", response);
                int success = JsonUtils.optInt("success", jsonObjectResponse);

                // Success needs both the outer status 200 and response.success 1; anything else
                // shows the server's message as a toast.
                if (statusJson == 200 && success == 1) {
                    String eventName = "CB to NEFT End";
                    try {
                        OmnitureTrackingHelper helper = new OmnitureTrackingHelper();
                        helper.new OmnituereDataBuilder()
                                .setPageName(eventName);

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    confirmationDialog(orderItemBean, orderItemBean.paymentInfo);
                } else {
                    String message = JsonUtils.optString("message", response);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                LoadingDialog.dismiss(customProgressDialog);
            }

            @Override
            public void onError(VolleyError volleyError) {
                LoadingDialog.dismiss(customProgressDialog);
                // Tells a server failure apart from having no connection, so the toast can name
                // the right cause.
                if (AppUtils2.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
                }
            }
        });
        String url = ServiceUrls.changeRefundModeUrl + "&refund_id=" + orderItemBean.refundId + "&user_neft_id=" + userNeftId;
        networkRequest.execute(url);
    }
    /**
     * Confirms the refund choice. Payment id "6" shows the order total in the message, and other
     * ids show a fixed text. OK clears the list and reloads it from page 0 with the current query,
     * so the updated refund state is fetched.
     */
    private void confirmationDialog(final OrderItemBean orderItemBean, final ArrayList<OrderPaymentInfo> paymentInfo){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_refund__dialog_prepaid_order, null, false);
        alertDialog.setView(layout);
        final AlertDialog dialog = alertDialog.show();

        TextView tvInfo = layout.findViewById(R.id.tv_info);
        ImageView imgClose = layout.findViewById(R.id.iv_close);
        RecyclerView recyclerView = layout.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new CBtoNEFTRefundDialogAdapter(orderItemBean.paymentInfo, getActivity()));
        recyclerView.setVisibility(View.GONE);
        tvInfo.setVisibility(View.VISIBLE);
        if (orderItemBean.paymentId.equals("6") && orderItemBean.paymentInfo != null) {
            tvInfo.setText("Thank you, We will refund " + orderItemBean.total + " Cluesbucks in the bank detail provided by you.");
        } else if (orderItemBean.paymentId.equals("6") && orderItemBean.paymentInfo == null) {
            tvInfo.setText("Thank you, We will refund " + orderItemBean.total + " Cluesbucks in the bank detail provided by you.");
        }else {
            String value = "Thank you,CluesBucks will be refunded to the original payment source";
            tvInfo.setText(value);
        }

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        layout.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // pageNo 0 makes fetchData hide the bottom bar, and the replacing response then
                // resets paging to 1 through refreshScrollData.
                pageNo = 0;
                myOrdersAdapter.setOrdersList(new ArrayList<OrderItemBean>());
                myOrdersAdapter.notifyDataSetChanged();
                fetchData(pageNo, searchQuery, false);
            }
        });
        dialog.show();
    }
    /**
     * Sends the first cancel-step analytics action. The products value wraps the id in separators,
     * so product "123" becomes ";123;;". Any failure is ignored so the cancel flow goes on.
     */
    private void trackCancleButtonClick(String orderId,String productId){
        try {
        Hashtable<String, Object> contextData = new Hashtable<String, Object>();
            String listProps="";
            contextData.put("myapp.cancelStep1","1");
            contextData.put("order.purchaseid",orderId);
            listProps=";"+productId+";;";
            contextData.put("&&products",listProps);
            OmnitureTrackingHelper.trackAction(getContext(),"myapp.orderCancellationStep1",contextData);
        }  catch (Exception e){

        }
    }




}
