/*
 * Shows one order's tracking screen: order and shipment details, the user's credit balance and
 * expiry, and a feed of home-page products below them. The order request is built from the query
 * parameters of the "url" argument and sent as a POST body. Its parsed result fills the product
 * list and detail views and supplies the user id for the balance request. The feed loads through
 * NetworkRequests and goes either to HomeAdapter or to an empty view. A swipe-to-refresh gesture,
 * and one automatic first run posted to the refresh layout, repeat all three requests through
 * refreshData.
 */
package com.veldania.fragments.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.TrackingItemAdapter;
import com.veldania.adapter.home.HomeAdapter;
import com.veldania.bean.CluesBucksBalanceDetails;
import com.veldania.bean.CluesBucksBalanceInfo;
import com.veldania.bean.EmptyViewBean;
import com.veldania.bean.home.ProductDetail;
import com.veldania.bean.TrackingGetOrderBean;
import com.veldania.bean.TrackingGetOrderBeanItem;
import com.veldania.network.ImageLoader;
import com.veldania.network.TokenRequester;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.NetworkRequests;
import com.veldania.view.CustomSwipeToRefresh;
import com.veldania.view.LoadingDialog;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both click handling for its own views and the pull-to-refresh callback, so the same
 * instance is passed as listener to several views and to the swipe layout.
 */
public class OrderTrackingFragment extends Fragment
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private CustomSwipeToRefresh swipeRefresh;
    private LoadingDialog loadingDialog;
    /**
     * Cleared by RefreshRunnable on its first run, so the automatic refresh posted from
     * onCreateView happens at most once per instance.
     */
    private boolean firstLoad = true;
    private RecyclerView recyclerView;
    private TextView cluesbucksamount;
    /**
     * Order link taken from the fragment arguments; its query string becomes the JSON body of the
     * order request.
     */
    private String url;
    private Activity activity;
    private TextView seeMoreText;
    private TextView deliveryStatus;
    private TextView customerName;
    private TextView orderDate;
    private TextView orderNumber;
    private TextView trackingPartner;
    private TextView trackingNumber;
    private TextView totalAmount;
    private TextView deliveryAddress;
    private TextView cluesBucksExpiry;
    /**
     * Holds the home product feed, while recyclerView holds the products of the order itself.
     */
    private RecyclerView itemsRecycler;
    /**
     * Layout manager of itemsRecycler; ScrollListener reads its first fully visible position to
     * decide whether pull-to-refresh is allowed.
     */
    private LinearLayoutManager layoutManager;
    private ImageView emptyIcon;
    private TextView emptyMessageText;
    private TextView emptyRetryText;
    /**
     * Adapter for recyclerView, replaced with a new one each time order details arrive.
     */
    private TrackingItemAdapter mAdapter;
    private RelativeLayout extendedDetail;
    private RelativeLayout rl_main;
    /**
     * Set as a side effect of parseTrackingOrder from the order number and passed to
     * TrackOrderSheet when the track button is tapped.
     */
    private String orderId;
    /**
     * Also set as a side effect of parseTrackingOrder; the balance request appends it to its URL.
     */
    private String userId;
    private View ll_empty;
    /**
     * Only showItems assigns this, so it stays null until the first non-empty feed arrives.
     */
    private HomeAdapter mHomeAdapter;


    private List<TrackingGetOrderBeanItem> items = new ArrayList<>();

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment may not be attached yet, so the action bar is touched only when an activity
        // is present.
        if (getActivity() != null) {
            // The title goes through AppUtils2.setTitleSpan and the action bar's subtitle is then
            // blanked with setSubtitle(""), so only the span title is shown.
            AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Track Order");
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
            }
        }

        // Inflated without attaching to container; the framework adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_new_tracking, container, false);
        // Without arguments url stays null, and fetchOrderDetails then fails inside its try block
        // while parsing it.
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }

        cluesbucksamount = (TextView) rootView.findViewById(R.id.cluesbuck_amount);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager productsLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(productsLayoutManager);

        mAdapter = new TrackingItemAdapter(items, getActivity());
        recyclerView.setAdapter(mAdapter);
        extendedDetail = (RelativeLayout) rootView.findViewById(R.id.extended_detail);
        cluesBucksExpiry = (TextView) rootView.findViewById(R.id.cluebucks_expiry_date_and_amount);

        activity = getActivity();
        seeMoreText = (TextView) rootView.findViewById(R.id.see_more_txt);
        deliveryStatus = (TextView) rootView.findViewById(R.id.delivery_status);
        customerName = (TextView) rootView.findViewById(R.id.customer_facing_name);
        orderDate = (TextView) rootView.findViewById(R.id.order_date_txt);
        orderNumber = (TextView) rootView.findViewById(R.id.order_no_txt);
        trackingPartner = (TextView) rootView.findViewById(R.id.tracking_partner_txt);
        trackingNumber = (TextView) rootView.findViewById(R.id.tracking_no_txt);
        totalAmount = (TextView) rootView.findViewById(R.id.total_amount_txt);
        deliveryAddress = (TextView) rootView.findViewById(R.id.tv_delivery_address);

        ll_empty = rootView.findViewById(R.id.ll_empty);
        itemsRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        itemsRecycler.setLayoutManager(layoutManager);

        ll_empty = rootView.findViewById(R.id.ll_empty);
        emptyIcon = (ImageView) rootView.findViewById(R.id.iv_icon_empty_view);
        emptyMessageText = (TextView) rootView.findViewById(R.id.tv_message_empty_view);
        emptyRetryText = (TextView) rootView.findViewById(R.id.tv_try_again_empty_view);

        // Added before swipeRefresh is assigned; the listener reads that field only when scrolling
        // happens.
        itemsRecycler.addOnScrollListener(new ScrollListener());
        swipeRefresh = (CustomSwipeToRefresh) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        swipeRefresh.setOnRefreshListener(this);
        // Posting defers the first refreshData until the layout is attached, so setRefreshing on
        // the swipe layout takes effect.
        swipeRefresh.post(new RefreshRunnable());


        ImageView logoImage = (ImageView) rootView.findViewById(R.id.iv_veldania_icon);
        // The logo URL comes from shared preferences, with an empty default; ImageLoader is given
        // the header drawable as both placeholder and error image.
        String logoUrl = PrefsHelper.getPrefs(activity).getString("header_logo_url", "");
        ImageLoader.loadImage(activity, logoUrl, logoImage, R.drawable.ic_header_logo, R.drawable.ic_header_logo);


        ll_empty.setOnClickListener(this);
        seeMoreText.setOnClickListener(this);
        // The track button is forced visible here whatever the layout declares.
        rootView.findViewById(R.id.trackBazookaClick).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.trackBazookaClick).setOnClickListener(this);
        // Order details are requested here and again from the posted RefreshRunnable; the
        // loading-dialog check in fetchOrderDetails makes the second call return while the first
        // is still showing its dialog.
        if (AppUtils2.isNetworkAvailable(getActivity())) {
            fetchOrderDetails(getActivity(), url);
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }


        fetchHomeItems(false);
        if (AppUtils2.isNetworkAvailable(getActivity())) {
            fetchCluesBucksBalance(userId);
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }

        rl_main = (RelativeLayout) rootView.findViewById(R.id.rl_main);
        // The main content stays hidden until order details parse successfully; onSuccess makes it
        // visible.
        rl_main.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onRefresh() {
        // A user pull passes true, which forces the spinner on and rebuilds the feed adapter in
        // showItems.
        refreshData(true);
    }

    @Override
    public void onClick(View view) {
        // Tapping the empty view retries only the home feed, not the order or balance requests.
        if (view.getId() == R.id.ll_empty) {
            fetchHomeItems(false);
        } else if (view.getId() == R.id.see_more_txt) {
            // Toggles the extra details section and swaps the arrow icon and label so they match
            // the new state; any other visibility, such as INVISIBLE, leaves everything unchanged.
            if (extendedDetail.getVisibility() == View.VISIBLE) {
                extendedDetail.setVisibility(View.GONE);
                Drawable img =
                        getResources()
                                .getDrawable(R.drawable.ic_down_arrow);

                seeMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                seeMoreText.setText(getString(R.string.see_more_details));
            } else if (extendedDetail.getVisibility() == View.GONE) {
                extendedDetail.setVisibility(View.VISIBLE);

                Drawable img =
                        getResources()
                                .getDrawable(R.drawable.ic_up_arrow);

                seeMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                seeMoreText.setText(getString(R.string.see_less_details));
            }
        } else if (view.getId() == R.id.trackBazookaClick) {
            showBazookaDialog();
        }

    }

    /**
     * Requests the user's credit total and nearest expiry. The response's "response" object is
     * parsed on success, a null parse result is ignored by showCluesBucksBalance, and network
     * errors are ignored.
     */
    private void fetchCluesBucksBalance(String userId) {
        TokenRequester.Listener<CluesBucksBalanceDetails> tokenListener = new TokenRequester.Listener<CluesBucksBalanceDetails>() {
            @Override
            public void onSuccess(CluesBucksBalanceDetails result) {
                try {
                    // Display errors are logged rather than thrown, so one bad field cannot crash
                    // the callback.
                    showCluesBucksBalance(result);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public CluesBucksBalanceDetails parseResponse(String outputResponse) {
                try {
                    JSONObject json = JsonUtils.getJsonObject("response", new JSONObject(outputResponse));
                    return parseCluesBucksBalance(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        TokenRequester tokenRequester = new TokenRequester<>(getActivity(), tokenListener);
        String url = ServiceUrls.userCbPlusInfoUrl + "&user_id=" + userId;
        Log.i("Cluesbucks Url", url);
        tokenRequester.fetch(url);
    }

    /**
     * Run once through swipeRefresh.post; later refreshes come only from onRefresh.
     */
    class RefreshRunnable implements Runnable {

        @Override
        public void run() {
            if (firstLoad) {
                firstLoad = false;
                refreshData(false);
            }
        }
    }

    /**
     * Hides the empty view before loading, so showEmptyView, which fills it only while it is GONE,
     * can show it again when the new result is empty.
     */
    private void fetchHomeItems(boolean isRefresh) {
        ll_empty.setVisibility(View.GONE);
        Map<String, String> abResultMap = AppUtils2.getAbResultMap(getActivity());
        // The same A/B result map is handed to the request and to the callback so HomeAdapter gets
        // the map the items were loaded with.
        NetworkRequests.loadHomeItems(
                getActivity(),
                "T",
                null,
                null,
                abResultMap,
                false,
                (itemsL, totalCount) -> {
                    onItemsFetched(isRefresh, abResultMap, itemsL, totalCount);
                });
    }

    /**
     * Guards against overlapping requests: a new loading dialog is shown only if none is showing,
     * otherwise the call returns at once. Every path through the listener dismisses the dialog,
     * which lets the next call through.
     */
    private void fetchOrderDetails(Context context, String url) {
        // Show progress bar Dialog.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.show(getActivity(), "", "");
        } else {
            return;
        }

        TokenRequester.Listener<TrackingGetOrderBean> tokenListener =
                new TokenRequester.Listener<TrackingGetOrderBean>() {
                    @Override
                    public void onSuccess(TrackingGetOrderBean result) {
                        if (result != null) {
                            // The new adapter holds result.trackingGetOrderBeanItemList. The adapter built on the
                            // field items is replaced, and that list stays empty.
                            mAdapter = new TrackingItemAdapter(result.trackingGetOrderBeanItemList, getActivity());
                            recyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                            try {
                                showOrderDetails(result);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                            // Taken from the parsed result, then used at once to refresh the
                            // balance with the order's user.
                            userId = result.user_id;
                            LoadingDialog.dismiss(loadingDialog);
                            // The main layout becomes visible only on a non-null result; a failed
                            // parse or a network error keeps it hidden.
                            rl_main.setVisibility(View.VISIBLE);
                            fetchCluesBucksBalance(userId);
                        } else {
                            LoadingDialog.dismiss(loadingDialog);
                        }
                    }

                    @Override
                    public TrackingGetOrderBean parseResponse(String outputResponse) {
                        try {
                            JSONObject response =
                                    JsonUtils.getJsonObject("response", new JSONObject(outputResponse));
                            return parseTrackingOrder(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        LoadingDialog.dismiss(loadingDialog);
                    }
                };
        // Each query parameter becomes a JSON string field after URL-decoding. For example
        // "?a=1&b=x%20y" gives {"a":"1","b":"x y","platform":"A"}. A parameter without "=" makes
        // substring throw, which skips the rest of the parameters and the "platform" entry, though
        // keys already added are still sent.
        JSONObject jsonobj = new JSONObject();
        try {
            Uri uri = Uri.parse(url);
            String query = uri.getEncodedQuery();
            if (query != null) {
                for (String param : query.split("&")) {
                    String key = param.substring(0, param.indexOf("="));
                    String value = param.substring(param.indexOf("=") + 1);
                    key = URLDecoder.decode(key, "UTF-8");
                    value = URLDecoder.decode(value, "UTF-8");
                    jsonobj.put(key, value);
                }
            }
            // Added after the query keys, so a "platform" parameter in the URL is overwritten with
            // "A".
            jsonobj.put("platform", "A");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        TokenRequester tokenRequester = new TokenRequester<>(context, tokenListener);
        tokenRequester.setRequestBody(jsonobj.toString());
        tokenRequester.setMethod(Request.Method.POST);
        tokenRequester.fetch(ServiceUrls.orderDetailByTokenUrl);
    }

    private void onItemsFetched(boolean isRefresh, Map<String, String> abResultMap, List<ProductDetail> itemsL, int totalCount) {
        // The feed callback can arrive after the fragment is detached; isAdded stops any view or
        // resource access then.
        if (isAdded()) {
            // Both a null list and an empty list lead to the empty view.
            if (itemsL != null && itemsL.size() > 0) {
                showItems(itemsL, isRefresh, abResultMap);
            } else {
                showEmptyView();
            }
        }
    }

    /**
     * Runs the feed, order and balance requests in that order. Any exception is logged, so a
     * failure while one request is being started skips the ones after it.
     */
    private void refreshData(boolean isRefresh) {
        try {
            ll_empty.setVisibility(View.GONE);
            AppConfig.isOfflineMode = false;

            // For the automatic first load the spinner is switched on if idle, and switched off if
            // it was somehow already running; a user pull (isRefresh true) always turns it on.
            if (!isRefresh && swipeRefresh != null && !swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
            } else if (!isRefresh) {
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
            }

            if (isRefresh) {
                swipeRefresh.setRefreshing(true);
            }
            fetchHomeItems(isRefresh);

            if (AppUtils2.isNetworkAvailable(getActivity())) {
                fetchOrderDetails(getActivity(), url);
            } else {
                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            }

            if (AppUtils2.isNetworkAvailable(getActivity())) {
                // Uses the userId from the last parsed order, so on a first run before any order
                // arrives it is whatever the field still holds.
                fetchCluesBucksBalance(userId);
            } else {
                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    private void scrollToTop() {
        itemsRecycler.scrollToPosition(0);
    }

    /**
     * Keeps the total from "cb_plus_total" and only the first entry of "cb_plus_expiry_data"
     * inside "datewise_cb_expiry_data"; an absent or empty array leaves balanceInfos empty, which
     * showCluesBucksBalance displays as a zero balance.
     */
    private CluesBucksBalanceDetails parseCluesBucksBalance(JSONObject json) {
        CluesBucksBalanceDetails balance = new CluesBucksBalanceDetails();
        balance.pendingBalance = JsonUtils.optInt("cb_plus_total", json);
        List<CluesBucksBalanceInfo> infos = new ArrayList<>();
        CluesBucksBalanceInfo info = new CluesBucksBalanceInfo();
        JSONObject jsonObject = JsonUtils.getJsonObject("datewise_cb_expiry_data", json);
        JSONArray array = JsonUtils.getJsonArray("cb_plus_expiry_data", jsonObject);
        if (array != null && array.length() > 0) {
            JSONObject obj = JsonUtils.optJsonObjectAt(0, array);
            info.amount = JsonUtils.optString("expiring_cb", obj);
            info.expiryDate = JsonUtils.optString("expiring_date", obj);
            infos.add(info);
        }
        balance.balanceInfos = infos;
        return balance;
    }

    /**
     * Maps the "response" object onto a TrackingGetOrderBean, and as side effects stores userId
     * and orderId in fields. Items are built from a keyed "products" object rather than an array,
     * in the iteration order of its keys.
     */
    private TrackingGetOrderBean parseTrackingOrder(JSONObject response) {

        userId = JsonUtils.optString("user_id", response);
        TrackingGetOrderBean trackOrder = new TrackingGetOrderBean();
        List<TrackingGetOrderBeanItem> items = new ArrayList<>();

        trackOrder.user_id = userId;
        try {
            // A missing "status" throws JSONException, which is caught and leaves status null; a
            // non-string value throws ClassCastException, which escapes to parseResponse and turns
            // the whole result into null.
            trackOrder.status = (String) response.get("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        trackOrder.isShipped = JsonUtils.optBoolean("is_shipped", response);

        JSONObject details = JsonUtils.getJsonObject("shipment_tracking_details", response);
        // The delivery status is read from "customer_facing_name" on the top-level response, while
        // tracking number and carrier come from "shipment_tracking_details".
        trackOrder.delivery_status = JsonUtils.optString("customer_facing_name", response);
        trackOrder.delivery_heading = JsonUtils.optString("deliveryHeading", response);
        trackOrder.delivery_subheading = JsonUtils.optString("deliverySubHeading", response);
        trackOrder.delivery_class = JsonUtils.optString("deliveryClass", response);
        trackOrder.tracking_no = JsonUtils.optString("tracking_number", details);
        trackOrder.tracking_partner = JsonUtils.optString("carrier_name", details);

        JSONObject productObj = JsonUtils.getJsonObject("products", response);
        if (productObj != null) {
            Iterator<String> each = productObj.keys();
            while (each.hasNext()) {
                String key = each.next();
                JSONObject obj = JsonUtils.getJsonObject(key, productObj);
                TrackingGetOrderBeanItem item = new TrackingGetOrderBeanItem();
                item.product_name = JsonUtils.optString("product_name", obj);
                item.product_image = JsonUtils.optString("product_image_path", obj);
                item.product_qty = JsonUtils.optString("amount", obj);
                item.product_prize = JsonUtils.optString("price", obj);
                item.product_options = JsonUtils.optString("product_options", obj);
                items.add(item);
            }
        }

        JSONObject deliveryObj = JsonUtils.getJsonObject("order_delivery_info", response);
        try {
            // "edd" is first read as Unix seconds and multiplied by 1000 for Date. A non-numeric
            // value falls through to the "yyyy-MM-dd HH:mm:ss" parser, and if that also fails the
            // delivery time is the empty string. Both paths format as "EEE, dd MMM yyyy" in
            // Locale.US.
            long epoch = Long.parseLong(JsonUtils.optString("edd", deliveryObj, "0"));
            trackOrder.delivery_time = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date(epoch * 1000));
        } catch (NumberFormatException e) {
            try {
                SimpleDateFormat fr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date date = fr.parse(JsonUtils.optString("edd", deliveryObj, ""));
                trackOrder.delivery_time = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(date);
            } catch (NumberFormatException ex) {
                trackOrder.delivery_time = "";
            } catch (ParseException ex) {
                trackOrder.delivery_time = "";
            }
        }
        // Joins address, second line, city and state with ", ", then the zip code with a plain
        // space and the phone with ", "; empty parts are skipped. Any exception here leaves
        // trackOrder.address unassigned.
        try {
            String address = JsonUtils.optString("s_address", response);
            String address2 = JsonUtils.optString("s_address_2", response);
            if (AppUtils2.isNotEmpty(address2))
                address += ", " + address2;
            String city = JsonUtils.optString("s_city", response);
            if (AppUtils2.isNotEmpty(city))
                address += ", " + city;
            String state = JsonUtils.optString("s_state", response);
            if (AppUtils2.isNotEmpty(state))
                address +=
                        ", "
                                + AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(state));
            String zipcode = JsonUtils.optString("s_zipcode", response);
            if (AppUtils2.isNotEmpty(zipcode))
                address += " " + zipcode;
            String phone = JsonUtils.optString("s_phone", response);
            if (AppUtils2.isNotEmpty(phone))
                address += ", " + phone;
            trackOrder.address = address;
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackOrder.total_amount = JsonUtils.optString("total", response);
        // The order number comes from "order_delivery_info", not from the top-level response.
        trackOrder.order_no = JsonUtils.optString("order_id", deliveryObj);

        try {
            // Same two-step date handling as the delivery estimate, applied to "timestamp".
            long epoch = Long.parseLong(JsonUtils.optString("timestamp", response, "0"));
            trackOrder.order_date = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date(epoch * 1000));
        } catch (NumberFormatException e) {
            try {
                SimpleDateFormat fr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date date = fr.parse(JsonUtils.optString("timestamp", response, ""));
                trackOrder.order_date = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(date);
            } catch (NumberFormatException ex) {
                trackOrder.order_date = "";
            } catch (ParseException ex) {
                trackOrder.order_date = "";
            }
        }
        orderId = trackOrder.order_no;

        trackOrder.setTrackingGetOrderBeanItemList(items);
        return trackOrder;
    }

    /**
     * Fills the empty view from AppUtils.getEmptyViewBean only when it is hidden, so repeated
     * empty results do not redo the work, and it always stops the refresh spinner.
     */
    private void showEmptyView() {

        if (ll_empty.getVisibility() == View.GONE) {
            EmptyViewBean emptyViewBean = AppUtils.getEmptyViewBean(activity);
            if (emptyViewBean != null) {
                emptyIcon.setImageResource(emptyViewBean.getIconId());
                emptyMessageText.setText(emptyViewBean.getTitle());
                emptyRetryText.setText(emptyViewBean.getMessage());
                emptyRetryText.setVisibility(View.VISIBLE);
            }
            ll_empty.setVisibility(View.VISIBLE);
            itemsRecycler.setVisibility(View.GONE);
        }
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * A new HomeAdapter is built when the feed has no child views yet or on a user refresh;
     * otherwise the existing adapter is only notified. That path depends on mHomeAdapter having
     * been set by an earlier call, since this is the only place it is assigned.
     */
    private void showItems(List<ProductDetail> itemsL, boolean isRefresh, Map<String, String> abResultMap) {

        if (itemsRecycler.getChildCount() <= 0 || isRefresh) {
            mHomeAdapter = new HomeAdapter(activity, itemsL, this, 0, isRefresh, "",
                    false, 0, "Tracking", true, abResultMap);
            itemsRecycler.setAdapter(mHomeAdapter);
            itemsRecycler.setItemAnimator(new DefaultItemAnimator());

            try {
                final Handler handler = new Handler();
                // The scroll to the top waits 1000 ms, so the new adapter has time to lay out its
                // rows first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToTop();
                    }
                }, 1000);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        swipeRefresh.setRefreshing(false);
        mHomeAdapter.notifyDataSetChanged();
        mHomeAdapter.onDataSetUpdated();
    }

    private void showBazookaDialog() {
        try {
            if (getActivity() != null) {
                TrackOrderSheet.newInstance(orderId).show(getActivity().getSupportFragmentManager(), TrackOrderSheet.CLASS_NAME);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Returns early when detached or given null details. The rupee total is shown only when an
     * expiry entry exists; with no entries the balance shows the zero string and the expiry line
     * is hidden.
     */
    private void showCluesBucksBalance(CluesBucksBalanceDetails details) {
        if (!isAdded() || getActivity() == null || details == null) return;

        if (details.balanceInfos.size() > 0) {
            cluesBucksExpiry.setVisibility(View.VISIBLE);
            cluesbucksamount.setText(getActivity().getString(R.string.rupee_symbol) + details.pendingBalance);
            cluesBucksExpiry.setText(details.balanceInfos.get(0).getSummary());
        } else {
            cluesbucksamount.setText(getString(R.string.rupee_zero));
            cluesBucksExpiry.setVisibility(View.GONE);
        }
    }

    /**
     * Missing or empty carrier and tracking number show the "not available" string; for the
     * tracking number the text colour also changes.
     */
    private void showOrderDetails(TrackingGetOrderBean result) {
        if (!isAdded()) return;
        orderDate.setText(result.order_date);
        orderNumber.setText(result.order_no);
        if (result.tracking_partner != null && !result.tracking_partner.isEmpty()) {
            trackingPartner.setText(result.tracking_partner);
        } else {
            trackingPartner.setText(getString(R.string.not_available));
        }
        if (result.tracking_no != null && !result.tracking_no.isEmpty()) {
            trackingNumber.setText(result.tracking_no);
        } else {
            trackingNumber.setText(getString(R.string.not_available));
            trackingNumber.setTextColor(getResources().getColor(R.color.black_primary));
        }
        // The total is shown as the rupee symbol followed by NumberUtils.parseIntOrZero of the raw
        // "total" string.
        totalAmount.setText(getActivity().getString(R.string.rupee_symbol) + NumberUtils.parseIntOrZero(result.total_amount));
        deliveryStatus.setText(result.delivery_heading);
        deliveryAddress.setText(result.address);
        customerName.setText(result.delivery_subheading);
        // "success" and "error" (any case) pick green and red, and any other non-empty class picks
        // gray; a null or empty class leaves the current colour.
        if (result.delivery_class != null && !result.delivery_class.isEmpty()) {
            if (result.delivery_class.equalsIgnoreCase("success")) {
                deliveryStatus.setTextColor(getResources().getColor(R.color.new_green));
            } else if (result.delivery_class.equalsIgnoreCase("error")) {
                deliveryStatus.setTextColor(getResources().getColor(R.color.new_red));
            } else {
                deliveryStatus.setTextColor(getResources().getColor(R.color.new_gray));
            }
        }
    }

    /**
     * Couples feed scrolling to other controls: pull-to-refresh is enabled only when the first
     * feed item is fully visible, and the activity's bottom bar is shown or hidden by scroll
     * direction.
     */
    class ScrollListener extends RecyclerView.OnScrollListener {

        boolean isScrollingUp;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            swipeRefresh.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            // A dy of zero counts as scrolling up, so a scroll event with no vertical movement
            // shows the bottom bar.
            isScrollingUp = dy <= 0;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            try {
                // Acts on each scroll-state change using the direction from the last onScrolled;
                // hiding looks the bar and separator up in the host activity, and a missing view
                // there throws and is logged.
                if (isScrollingUp) {
                    AppUtils.updateBottomBar(getActivity(), true);
                } else {
                    activity.findViewById(R.id.bottombar).setVisibility(View.GONE);
                    activity.findViewById(R.id.view_layout_seperator_upward).setVisibility(View.GONE);

                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
}
