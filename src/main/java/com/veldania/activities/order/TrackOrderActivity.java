/*
 * Shows tracking progress for the order passed in the launching intent: a header with order id,
 * date and first product, a checkpoint bar, and a newest-first timeline of status rows. Loading
 * uses two requests chained through listener callbacks. The order-status call parses status_info
 * into timeline items and estimated_dates into checkpoints, and stores the items in statusList.
 * Whether that call succeeds or fails, it then starts the track-order call. The track-order call
 * parses either a tracking URL or courier scans, merges them with statusList sorted by time, and
 * its success callback builds the timeline views.
 */
package com.veldania.activities.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.bean.order.ReasonItem;
import com.veldania.network.RequestManager;
import com.veldania.network.TokenRequester;
import com.veldania.utils.ApiUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.view.MyBazooka;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the track-order request; the order-status request uses its own
 * anonymous listener inside fetchOrderStatus.
 */
public class TrackOrderActivity extends BaseActivity implements TokenRequester.Listener<List<TrackOrderActivity.StatusItem>> {
    // Sorts newest first
    private static int compareByTime(StatusItem a1, StatusItem a2) {
        // Compares timestamps in reverse, e.g. items at 2000 and 1000 ms sort as 2000 then 1000;
        // items whose time could not be parsed keep 0 and sink to the end.
        return a2.timestamp < a1.timestamp ? -1
                : a2.timestamp > a1.timestamp ? 1
                : 0;
    }

    private OrderItemBean orderItem;
    private String trackingUrl;

    /**
     * This variable tells to get to order details or to go back to previous page
     */
    private boolean fromDetails = false;

    /**
     * Indexed by the running checkpoint count in the estimated-dates loop: column 0 is used once
     * that count is within maxStage, column 1 is the pending label otherwise.
     */
    private String[][] statusLabels = {
            {"Approved", "To approve"},
            {"Processed", "To process"},
            {"Shipped", "To Ship"},
            {"Delivered", "To Deliver"}
    };

    /**
     * Highest stage, from 0 to 3, seen in status_info; it is also the selected checkpoint count
     * when the order is not on hold.
     */
    private int maxStage;
    private boolean detailsExpanded = false;
    private View detailsView;
    private TextView urlView;
    private ArrayList<ReasonItem> reasons;

    /**
     * Items parsed from the order-status response; mergeWithExisting adds them to the track-order
     * items, so the timeline shows both.
     */
    private List<StatusItem> statusList = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Epoch milliseconds recorded from status entries, 0 when none was seen; they replace the
     * estimated dates of the third and fourth counted checkpoints.
     */
    private long processTime = 0;
    private long shippedTime = 0;
    /**
     * Set by a J status and cleared by a kept C status; while set, the fourth checkpoint shows as
     * pending and selection stops at 2.
     */
    private boolean onHold = false;
    private MyBazooka bazooka;

    /**
     * Appends one inflated row per item to ll_bazooka in list order, which is newest first once
     * merged; null items and items without a description get no row.
     */
    private void addBazookaItems(List<StatusItem> items) {
        if (items != null && items.size() > 0) {
            LinearLayout parent = findViewById(R.id.ll_bazooka);
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < items.size(); i++) {
                StatusItem item = items.get(i);
                if (item == null || item.description == null)
                    continue;
                View view = inflater.inflate(R.layout.item_bazooka, parent, false);
                TextView status = view.findViewById(R.id.tv_status);
                ImageView point = view.findViewById(R.id.point);
                View line = view.findViewById(R.id.line);
                // Level 1 marks a reached milestone with a filled dot; other rows keep the
                // layout's default point.
                if (item.level == 1) {
                    point.setImageResource(R.drawable.circle_bazooka_fill);
                }
                // The connector below a row is removed for the item at the last list index, so the
                // timeline ends without a trailing line.
                if (i == items.size() - 1) {
                    line.setVisibility(View.GONE);
                }
                status.setText(Html.fromHtml("<font color ='#777777'>(" + item.dateText + ")</font> " + item.description));
                parent.addView(view);
            }
        }
    }

    /**
     * Second request in the chain; its parse and result callbacks are the ones on this activity.
     */
    private void fetchTrackOrder() {
        ApiUrls urls = new ApiUrls();
        TokenRequester<List<StatusItem>> request = new TokenRequester<>(this, this);
        request.setTokenAuth(true);
        request.fetch(urls.baseUrl() + "v1/Trackorder?order_id=" + orderItem.orderId);
    }

    private void fetchOrderStatus() {
        if (orderItem == null) {
            return;
        }
        ApiUrls urls = new ApiUrls();
        // The anonymous listener parses and records state; both its success and its failure go on
        // to fetchTrackOrder.
        TokenRequester<List<StatusItem>> request = new TokenRequester<>(this, new TokenRequester.Listener<List<StatusItem>>() {
            @Override
            public void onSuccess(List<StatusItem> statusItems) {
                fetchTrackOrder();
            }

            @Override
            public List<StatusItem> parseResponse(String jsonContent) throws JSONException {
                List<StatusItem> items = new ArrayList<>();
                JSONObject json = new JSONObject(jsonContent);

                JSONObject dataJson = json.getJSONObject("data");
                JSONArray data = dataJson.getJSONArray("status_info");
                // Walks status_info from the last entry to the first, so when several entries set
                // processTime, shippedTime or onHold, the entry with the lowest index is applied
                // last and wins.
                for (int i = data.length() - 1; i >= 0; i--) {
                    StatusItem item = new StatusItem();
                    item.status = data.getJSONObject(i).getString("status");

                    // Checked before the repeat filter, so every J entry sets the flag, even one
                    // later skipped as a repeat.
                    if (item.status.equalsIgnoreCase("J")) {
                        onHold = true;
                    }

                    // Skip consecutive entries with the same status
                    if (i == 0 || (!item.status.equalsIgnoreCase(data.getJSONObject(i - 1).getString("status")))) {
                        // A kept C entry clears the hold and adds no timeline row; with statuses
                        // [C, J], J at index 1 sets onHold first, and C at index 0 then clears it.
                        if (item.status.equalsIgnoreCase("C")) {
                            onHold = false;
                            continue;
                        }
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                        item.level = 2;
                        try {
                            // The server time is read as seconds and scaled to milliseconds; a
                            // non-numeric value leaves timestamp 0 and dateText unset.
                            item.timestamp = Long.parseLong(data.getJSONObject(i).getString("timestamp")) * 1000;
                            item.dateText = simpleDateFormat.format(new Date(item.timestamp));
                        } catch (NumberFormatException e) {
                            LogUtils.logException(e);
                            item.timestamp = 0;
                        }

                        item.description = data.getJSONObject(i).getString("description");
                        // Entries whose description AppUtils2.isNotEmpty rejects are dropped, but
                        // a hold flag set above still stands.
                        if (!AppUtils2.isNotEmpty(item.description)) {
                            continue;
                        }
                        // The three checks cascade so later ones override: L or 104 gives stage 1;
                        // A, H and 117 give at least stage 2 and record processTime; H and 117
                        // reach stage 3 and also record shippedTime. Any other code stays at stage
                        // 0 with level 2.
                        int stage = 0;
                        if (item.status.equalsIgnoreCase("L") || item.status.equalsIgnoreCase("104") || item.status.equalsIgnoreCase("A") ||
                                item.status.equalsIgnoreCase("H") || item.status.equalsIgnoreCase("C") || item.status.equalsIgnoreCase("117")) {
                            stage = 1;
                            item.level = 1;
                        }

                        if (item.status.equalsIgnoreCase("A") || item.status.equalsIgnoreCase("H") || item.status.equalsIgnoreCase("C") ||
                                item.status.equalsIgnoreCase("117")) {
                            stage = 2;
                            item.level = 1;
                            processTime = item.timestamp;
                        }

                        if (item.status.equalsIgnoreCase("H") || item.status.equalsIgnoreCase("C") || item.status.equalsIgnoreCase("117")) {
                            stage = 3;
                            item.level = 1;
                            shippedTime = item.timestamp;
                        }
                        // maxStage only grows here and is not reset in this method.
                        if (maxStage < stage) {
                            maxStage = stage;
                        }
                        items.add(item);
                    }
                }

                JSONObject obj = json.getJSONObject("data");
                JSONObject estimatedDates = obj.getJSONObject("estimated_dates");
                // Keys are visited in the order keys() yields them, and that order decides which
                // checkpoint gets which label.
                Iterator<String> iter = estimatedDates.keys();

                // Checkpoints already on the view are cleared before the new list is built and
                // set.
                bazooka.getCheckPoints().clear();
                List<MyBazooka.CheckPoint> checkPointList = new ArrayList<>();

                int count = 0;
                while (iter.hasNext()) {
                    MyBazooka.CheckPoint checkPoint = new MyBazooka.CheckPoint();
                    String key = iter.next();
                    // quality_check gets no checkpoint and does not advance count.
                    if (!key.equalsIgnoreCase("quality_check")) {
                        checkPoint.label = key;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM", Locale.US);
                        try {
                            // Parsed first, so a non-numeric date skips the relabelling and
                            // count++ below: that checkpoint keeps the raw key as its label and an
                            // empty detail, and the next checkpoint takes its count.
                            long timestamp = Long.parseLong(estimatedDates.getString(key));
                            // E.g. with maxStage 2, counts 0 to 2 get Approved, Processed and
                            // Shipped, and count 3 gets To Deliver; counts from 4 on keep the key
                            // as label.
                            if (count < statusLabels.length && count <= maxStage) {
                                checkPoint.label = statusLabels[count][0];
                            } else if (count < statusLabels.length) {
                                checkPoint.label = statusLabels[count][1];
                            }

                            Date date = new Date(timestamp * 1000);
                            checkPoint.detail = simpleDateFormat.format(date);
                            LogUtils.logDebugTag(getClass().getName(), "date====" + date + "  formatted date==" + checkPoint.detail + "timestamp " + estimatedDates.getString(key));
                            // At count 2 a recorded processTime replaces the estimate; it is
                            // already in milliseconds, so it is not scaled.
                            if (count == 2) {
                                if (processTime != 0) {
                                    date = new Date(processTime);
                                    checkPoint.detail = simpleDateFormat.format(date);
                                }
                            }

                            if (count == 3) {
                                if (shippedTime != 0) {
                                    date = new Date(shippedTime);
                                    checkPoint.detail = simpleDateFormat.format(date);
                                }

                                // On hold, the fourth checkpoint loses its date and shows the
                                // pending label regardless of maxStage.
                                if (onHold) {
                                    checkPoint.detail = "";
                                    checkPoint.label = statusLabels[count][1];
                                }
                            }

                            count++;
                        } catch (NumberFormatException e) {
                            checkPoint.detail = "";
                        }


                        checkPointList.add(checkPoint);
                    }
                }

                // On hold, the bar is selected up to 2 whatever maxStage is.
                if (onHold) {
                    int i = 2;
                    bazooka.setSelectedCount(i);
                } else {
                    bazooka.setSelectedCount(maxStage);
                }

                // For these two awbNumber values, every checkpoint after the first loses its date.
                if (orderItem.awbNumber.equalsIgnoreCase("I") || orderItem.awbNumber.equalsIgnoreCase("41")) {
                    for (int j = 1; j < checkPointList.size(); j++) {
                        checkPointList.get(j).detail = "";
                    }
                }

                bazooka.setChecksPoints(checkPointList);
                // Stored so the track-order parse can merge these items into its result.
                statusList = items;
                return statusList;
            }

            @Override
            public void onError(VolleyError error) {
                // A failed status call still hides the spinner and goes on to the track-order
                // call, which merges with whatever statusList already holds.
                progressBar.setVisibility(View.GONE);
                fetchTrackOrder();
                LogUtils.logException(error);
            }
        });
        request.setTokenAuth(true);
        request.fetch(urls.baseUrl() + "ordertracking/orderstatus?order_id=" + orderItem.orderId);
    }

    /**
     * Returns the value of the first key keys() yields, or an empty string when the object is
     * empty or the read throws.
     */
    private String firstValue(JSONObject json) {
        Iterator<String> iter = json.keys();
        if (!iter.hasNext()) {
            return "";
        }
        try {
            String key = iter.next();
            return json.getString(key);
        } catch (JSONException e) {
            LogUtils.logException(e);
            return "";
        }
    }

    /**
     * Uses trackingUrl as last set by parseResponse; the clicked view is not used.
     */
    private void openUrl(View view) {
        AppUtils2.openInChrome(trackingUrl, this);
    }

    /**
     * Flips detailsExpanded, shows or hides the details panel and its triangle together, and swaps
     * the button text between show and hide.
     */
    private void toggleDetails(TextView showDetails, View arrow) {
        if (detailsExpanded) {
            findViewById(R.id.triangle).setVisibility(View.GONE);
            detailsView.setVisibility(View.GONE);
            showDetails.setText(getString(R.string.show_details));
            detailsExpanded = false;
        } else {
            detailsView.setVisibility(View.VISIBLE);
            findViewById(R.id.triangle).setVisibility(View.VISIBLE);
            showDetails.setText(getString(R.string.hide_details));
            detailsExpanded = true;
        }
    }

    /**
     * When opened from the details screen, finishing returns to it instead of starting another
     * copy.
     */
    private void goBackOrDetails(View view) {
        if (fromDetails) {
            finish();
        } else {
            openOrderDetails();
        }
    }

    private void loadProductImage(ImageView imageView, String url) {
        RequestManager.loadImage(this, url, imageView);
    }

    /**
     * Puts the order-status items before the new ones, then sorts newest first. Collections.sort
     * is stable, so items with equal timestamps keep that order, e.g. two items at 0 stay with the
     * status item first.
     */
    private List<StatusItem> mergeWithExisting(List<StatusItem> newList) {
        List<StatusItem> items = new ArrayList<>();
        items.addAll(statusList);
        items.addAll(newList);
        Collections.sort(items, (a1, a2) -> compareByTime(a1, a2));
        return items;
    }

    /**
     * Passes the order and reasons under the same extra keys onCreate reads.
     */
    private void openOrderDetails() {
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        intent.putExtra("orderData", orderItem);
        intent.putParcelableArrayListExtra("reasonList", reasons);
        startActivity(intent);
    }

    /**
     * Fills the header from the first product only. bazooka is assigned here, before onCreate
     * calls fetchOrderStatus, whose parse writes checkpoints to it.
     */
    private void bindHeader() {
        if (orderItem != null) {
            TextView orderId = findViewById(R.id.tv_orderId);
            orderId.setText(("Order ID: " + orderItem.orderId));

            TextView orderDate = findViewById(R.id.tv_date);
            orderDate.setText(("Order placed on " + orderItem.placedDate));

            if (AppUtils2.isNotEmpty(orderItem.products)) {
                ImageView productImage = findViewById(R.id.iv_productImage);
                loadProductImage(productImage, orderItem.products.get(0).imagePath);

                TextView productName = findViewById(R.id.tv_productName);
                productName.setText(orderItem.products.get(0).productName);
            }
        }
        bazooka = findViewById(R.id.bazooka_1);
    }

    @Override
    public void onSuccess(List<StatusItem> statusList) {
        if (statusList.isEmpty()) {
            findViewById(R.id.tv_status).setVisibility(View.GONE);
            findViewById(R.id.tv_currentStatus).setVisibility(View.GONE);
            detailsView.setVisibility(View.GONE);
            urlView.setVisibility(View.GONE);
            findViewById(R.id.tv_showDetails).setVisibility(View.GONE);
            findViewById(R.id.tv_txt_url).setVisibility(View.GONE);

            Toast.makeText(this, "Something went wrong.", Toast.LENGTH_LONG).show();
        } else {
            addBazookaItems(statusList);
            progressBar.setVisibility(View.GONE);
            findViewById(R.id.ll_bazookaWrap).setVisibility(View.VISIBLE);
            urlView.setText(trackingUrl);
            // Index 0 is the newest item after the sort, so its description becomes the current
            // status text.
            String date = statusList.get(0).description;
            TextView statuTextView = findViewById(R.id.tv_status);
            statuTextView.setText(date);

            // Without a tracking URL, the url label and link are hidden.
            if (!AppUtils2.isNotEmpty(trackingUrl)) {
                findViewById(R.id.tv_txt_url).setVisibility(View.GONE);
                urlView.setVisibility(View.GONE);
            }

            if (statusList.isEmpty()) {
                findViewById(R.id.tv_status).setVisibility(View.GONE);
                findViewById(R.id.tv_currentStatus).setVisibility(View.GONE);
                detailsView.setVisibility(View.GONE);
                urlView.setVisibility(View.GONE);
                findViewById(R.id.tv_showDetails).setVisibility(View.GONE);
                findViewById(R.id.tv_txt_url).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public List<StatusItem> parseResponse(String jsonContent) throws JSONException {
        List<StatusItem> items = new ArrayList<>();
        JSONObject json = new JSONObject(jsonContent);
        if (!json.has("data")) {
            return mergeWithExisting(items);
        }

        JSONObject data = json.getJSONObject("data");
        // A url object supplies only the tracking link and no rows; scans are read only when url
        // is absent.
        if (data.has("url")) {
            trackingUrl = firstValue(data.getJSONObject("url"));
        } else if (data.has("scans")) {
            data = data.getJSONObject("scans");
            // Only the first key under scans is read; its array holds the scan entries.
            Iterator<String> iter = data.keys();
            if (iter.hasNext()) {
                try {
                    JSONArray jsonArray = data.getJSONArray(iter.next());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        StatusItem item = new StatusItem();
                        item.status = jsonArray.getJSONObject(i).getString("status");
                        // The description joins status and location with a space; rows whose
                        // description mentions delivered or processing are marked level 1 below.
                        item.description = jsonArray.getJSONObject(i).getString("status") + " " + jsonArray.getJSONObject(i).getString("location");

                        item.level = 2;

                        if ("shipped".equalsIgnoreCase(item.description)) {
                            item.level = 1;
                        }

                        if (item.description.toLowerCase().contains("delivered")) {
                            item.level = 1;
                        }

                        if (item.description.toLowerCase().contains("processing")) {
                            item.level = 1;
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                        // Date and time are joined and parsed in the default time zone; on failure
                        // timestamp stays 0 and dateText stays unset, so the row sorts last.
                        String dateString = JsonUtils.optString("date", jsonArray.getJSONObject(i), "") + " " + JsonUtils.optString("time", jsonArray.getJSONObject(i), "");
                        try {
                            Date date = sdf.parse(dateString);
                            item.timestamp = date.getTime();

                            SimpleDateFormat annotateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                            item.dateText = annotateFormat.format(date);
                        } catch (ParseException e) {
                            LogUtils.logException(e);
                        }
                        items.add(item);
                    }
                } catch (Exception exception) {
                    LogUtils.logException(exception);
                }
            }

        }
        return mergeWithExisting(items);
    }

    @Override
    public void onError(VolleyError error) {
        // A failed track-order call hides the status, url and details views and shows a toast.
        LogUtils.logException(error);

        findViewById(R.id.tv_status).setVisibility(View.GONE);
        findViewById(R.id.tv_currentStatus).setVisibility(View.GONE);
        detailsView.setVisibility(View.GONE);
        urlView.setVisibility(View.GONE);
        findViewById(R.id.tv_showDetails).setVisibility(View.GONE);
        findViewById(R.id.tv_txt_url).setVisibility(View.GONE);
        Toast.makeText(this, "Something went wrong.", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_order);
        setupDrawerToolbar("Track Order");
        orderItem = getIntent().getParcelableExtra("orderData");
        fromDetails = getIntent().getBooleanExtra("fromDetails", false);
        reasons = getIntent().getParcelableArrayListExtra("reasonList");

        bindHeader();
        fetchOrderStatus();

        detailsView = findViewById(R.id.rl_bazooka);
        TextView showDetails = findViewById(R.id.tv_showDetails);

        final TrackOrderActivity activity = this;
        urlView = findViewById(R.id.tv_url);
        urlView.setOnClickListener(view -> activity.openUrl(view));

        showDetails.setOnClickListener(view -> activity.toggleDetails(showDetails, view));

        progressBar = findViewById(R.id.pb_loadingTrack);

        TextView orderDetails = findViewById(R.id.tv_orderDetails);
        orderDetails.setOnClickListener(e -> activity.goBackOrDetails(e));
    }

    /**
     * One timeline row: level 1 draws a filled dot, timestamp is epoch milliseconds or 0 when
     * unparsed, and toString gives the description.
     */
    public static class StatusItem {
        public String description;
        public String dateText;
        public int level;
        String status;
        long timestamp;

        @Override
        public String toString() {
            return description;
        }
    }
}
