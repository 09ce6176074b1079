/*
 * Shows an order's tracking history in a bottom-sheet dialog by chaining two network requests.
 * onCreateView binds the views and calls fetchShipmentData, which posts the order id to the
 * order-status service. Its parser turns status_info into timeline entries, works out the highest
 * stage reached, fills the horizontal BazookaFirst checkpoints from estimated_dates, and stores
 * the entries in orderTrackingBeanList. When that request succeeds or fails, fetchOrderTrack asks
 * for scan data, and parseData merges the scans with the stored entries, newest first. onResponse
 * then inflates one timeline row per entry into the vertical list, or leaves that list hidden when
 * nothing came back.
 */
package com.veldania.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.veldania.R;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.ReasonItem;
import com.veldania.network.NetworkRequest;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.AppUtils2;
import com.veldania.view.BazookaFirst;
import com.veldania.view.VerticalBazooka;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the second request, so parseData, onResponse and onError
 * below belong to fetchOrderTrack, while fetchShipmentData uses an anonymous listener.
 */
public class TrackBazookaFragment extends BottomSheetDialogFragment implements View.OnClickListener, NetworkRequest.ResponseListener<List<TrackBazookaFragment.OrderTrackingBean>> {

    /**
     * Root of the inflated layout. onResponse and createBazooka find the timeline containers
     * through it, so it must be set in onCreateView before any response arrives.
     */
    View view, triangleView;
    private ImageView closeDialog;
    private View rlVerticalBazooka;
    private VerticalBazooka verticalBazooka;
    private ProgressBar progressBar;
    private boolean isFromDetail = false;
    private ArrayList<ReasonItem> reasonItems;
    /**
     * Highest stage reached in status_info: 0 for none, 1 for L or 104, 2 for A, 3 for H or 117.
     * It chooses the labels from texts and sets how many checkpoints are selected.
     */
    private int bazookaValue;
    private BazookaFirst bazooka;
    /**
     * For each checkpoint position, the label for a stage already reached and the label for one
     * still ahead; estimated_dates entries pick a row by their order.
     */
    private String[][] texts = {{"Approved", "To approve"}, {"Processed", "To process"}, {"Shipped", "To Ship"}, {"Delivered", "To Deliver"}};
    static String orderID;
    private String trackOrderId;
    private OrderItemBean orderItemBean;
    private boolean isDetailVisible = false;
    /**
     * Entries from the order-status response, kept so mergeTrackingList can combine them with the
     * scan entries of the second request; the list stays empty until that parse succeeds.
     */
    private List<OrderTrackingBean> orderTrackingBeanList = new ArrayList<>();
    /**
     * Milliseconds of the last matching shipped or delivered status processed, 0 when there is
     * none; they replace the estimated dates of checkpoints 2 and 3.
     */
    private long shippedDate = 0;
    private long deliveredDate = 0;
    /**
     * Set by a J status and cleared by a C status. Because status_info is walked from its end,
     * whichever of the two is nearer the start of the array decides the final value.
     */
    private boolean isRTOOrder = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the id from the arguments set by newInstance and falls back to the static orderID
        // only when the fragment has no arguments.
        trackOrderId = getArguments() != null ? getArguments().getString("order_id") : orderID;
    }

    /**
     * orderID is static and holds the id from the most recent newInstance call; each instance
     * reads its own id from its arguments.
     */
    public static TrackBazookaFragment newInstance(String orderId) {
        orderID = orderId;
        TrackBazookaFragment dialogFragment = new TrackBazookaFragment();
        Bundle args = new Bundle();
        args.putString("order_id", orderId);
        dialogFragment.setArguments(args);
        // Back presses and outside taps do not close the sheet; the close icon handled in onClick
        // is the way to dismiss it.
        dialogFragment.setCancelable(false);
        return dialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_track_bazooka, container, false);
        closeDialog = (ImageView) view.findViewById(R.id.close_dialog);
        TextView detailButton = (TextView) view.findViewById(R.id.tv_showDetails);
        verticalBazooka = (VerticalBazooka) view.findViewById(R.id.verticalBazooka);
        rlVerticalBazooka = view.findViewById(R.id.rl_bazooka);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loadingTrack);
        bazooka = (BazookaFirst) view.findViewById(R.id.bazooka_1);
        triangleView = view.findViewById(R.id.triangle);
        // Started only after every view above is bound, because both parsers and the callbacks
        // write to bazooka, progressBar and the timeline containers.
        fetchShipmentData();

        closeDialog.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Posts the order id to the order-status service. Both of its callbacks call fetchOrderTrack,
     * so the scan request follows either outcome and sees orderTrackingBeanList as this parse left
     * it.
     */
    private void fetchShipmentData() {
        NetworkRequest<List<OrderTrackingBean>> networkRequest = new NetworkRequest<List<OrderTrackingBean>>(getContext(), new NetworkRequest.ResponseListener<List<OrderTrackingBean>>() {
            @Override
            public void onResponse(List<OrderTrackingBean> response) {

                fetchOrderTrack();
            }

            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // A failed status request still moves on to the scan request, with
                // orderTrackingBeanList left empty.
                fetchOrderTrack();
                LogUtils.logException(error);
            }

            @Override
            public List<OrderTrackingBean> parseData(String response) throws JSONException {
                List<OrderTrackingBean> orderTrackingBeanList = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONObject("data").getJSONArray("status_info");
                // Walks status_info from last to first. Example: statuses [A, A, L] keep index 2
                // (L) and index 0 (A) and skip index 1. Each entry is compared with the one before
                // it, so only the first of a run of equal statuses survives.
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    OrderTrackingBean orderTrackingBean = new OrderTrackingBean();
                    orderTrackingBean.status = jsonArray.getJSONObject(i).getString("status");
                    if (orderTrackingBean.status.equalsIgnoreCase("J")) {
                        // This runs before the duplicate skip, so every J marks the order, even
                        // one inside a repeated run.
                        isRTOOrder = true;
                    }
                    if (i != 0 && orderTrackingBean.status.equalsIgnoreCase(jsonArray.getJSONObject(i - 1).getString("status"))) {
                        continue;
                    }
                    // C entries only clear the flag and never become timeline entries.
                    if (orderTrackingBean.status.equalsIgnoreCase("C")) {
                        isRTOOrder = false;
                        continue;
                    }
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                    orderTrackingBean.type = 2;
                    try {
                        // The service sends seconds, and multiplying by 1000 gives the
                        // milliseconds that Date expects. If the text is not a number, timeStamp
                        // is 0 and changedDate stays null, so the entry sorts last in
                        // mergeTrackingList.
                        orderTrackingBean.timeStamp = Long.parseLong(jsonArray.getJSONObject(i).getString("timestamp")) * 1000;
                        orderTrackingBean.changedDate = simpleDateFormat.format(new Date(orderTrackingBean.timeStamp));

                    } catch (NumberFormatException e) {
                        LogUtils.logException(e);
                        orderTrackingBean.timeStamp = 0;
                    }
                    orderTrackingBean.description = jsonArray.getJSONObject(i).getString("description");
                    // Entries that AppUtils2.isNotEmpty rejects are dropped before they can raise
                    // bazookaValue or set shippedDate and deliveredDate.
                    if (!AppUtils2.isNotEmpty(orderTrackingBean.description)) {
                        continue;
                    }

                    int value = 0;
                    if (orderTrackingBean.status.equalsIgnoreCase("L") || orderTrackingBean.status.equalsIgnoreCase("104")) {
                        orderTrackingBean.type = 1;
                        value = 1;
                    }
                    // H and 117 match both this test and the next, so they set shippedDate and
                    // deliveredDate to the same time and end at value 3.
                    if (orderTrackingBean.status.equalsIgnoreCase("A") || orderTrackingBean.status.equalsIgnoreCase("H") || orderTrackingBean.status.equalsIgnoreCase("C") || orderTrackingBean.status.equalsIgnoreCase("117")) {
                        orderTrackingBean.type = 1;
                        value = 2;
                        shippedDate = orderTrackingBean.timeStamp;
                    }

                    if (orderTrackingBean.status.equalsIgnoreCase("H") || orderTrackingBean.status.equalsIgnoreCase("C") || orderTrackingBean.status.equalsIgnoreCase("117")) {
                        orderTrackingBean.type = 1;
                        value = 3;
                        deliveredDate = orderTrackingBean.timeStamp;
                    }

                    // Keeps the maximum, so the order in the array does not matter. Statuses L, A
                    // and H give values 1, 2 and 3 and a bazookaValue of 3, and a later L cannot
                    // lower it.
                    if (bazookaValue < value) {
                        bazookaValue = value;
                    }

                    orderTrackingBeanList.add(orderTrackingBean);

                }

                JSONObject estDateObj = jsonObject.getJSONObject("response").getJSONObject("data").getJSONObject("estimated_dates");
                Iterator<String> iterator = estDateObj.keys();
                // Clears the view's existing checkpoints before the new list is set below.
                bazooka.getCheckPoints().clear();
                List<BazookaFirst.CheckPoint> points = new ArrayList<BazookaFirst.CheckPoint>();
                int counter = 0;
                // Each estimated_dates key becomes one checkpoint in iteration order, with counter
                // as its stage position. quality_check is left out and does not advance counter.
                while (iterator.hasNext()) {
                    BazookaFirst.CheckPoint checkPoint = new BazookaFirst.CheckPoint();
                    String key = iterator.next();
                    if (key.equalsIgnoreCase("quality_check")) {
                        continue;
                    }
                    checkPoint.title = key;

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM", Locale.US);
                    try {
                        String timestamp = estDateObj.getString(key);
                        Long tsLong = Long.parseLong(timestamp);
                        // Positions up to bazookaValue get the reached label. Example: a
                        // bazookaValue of 2 gives Approved, Processed and Shipped, then To
                        // Deliver. Positions 4 and beyond keep the raw key as their title.
                        if (counter < texts.length && counter <= bazookaValue) {
                            checkPoint.title = texts[counter][0];
                        } else if (counter < texts.length) {
                            checkPoint.title = texts[counter][1];
                        }

                        checkPoint.estDate = simpleDateFormat.format(new Date(tsLong * 1000));
                        LogUtils.logDebugTag(getClass().getName(), "date====" + new Date(tsLong * 1000) + "  formatted date==" + checkPoint.estDate + "timestamp " + estDateObj.getString(key));
                        // Actual dates override the estimates: position 2 shows shippedDate and
                        // position 3 shows deliveredDate when those are non-zero.
                        if (counter == 2 && shippedDate != 0) {
                            checkPoint.estDate = simpleDateFormat.format(new Date(shippedDate));
                        }
                        if (counter == 3 && deliveredDate != 0) {
                            checkPoint.estDate = simpleDateFormat.format(new Date(deliveredDate));
                        }
                        // For a returned order the delivery checkpoint shows no date and the
                        // not-yet label, even when deliveredDate was set.
                        if (counter == 3 && isRTOOrder) {
                            checkPoint.estDate = "";
                            checkPoint.title = texts[counter][1];
                        }
                        counter++;
                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE);
                        checkPoint.estDate = "";
                    }

                    points.add(checkPoint);
                }
                // A returned order shows two selected checkpoints whatever stage was reached.
                if (isRTOOrder) {
                    bazooka.setSelectedCount(2);
                } else {
                    bazooka.setSelectedCount(bazookaValue);
                }
                bazooka.setChecksPoints(points);
                // Saves the parsed entries on the fragment. fetchOrderTrack runs only from this
                // request's callbacks, so mergeTrackingList sees them there.
                TrackBazookaFragment.this.orderTrackingBeanList = orderTrackingBeanList;
                return orderTrackingBeanList;
            }
        });
        // Sent as a POST whose JSON body holds the order id, a key and the platform code A.
        networkRequest.setRequestMethod(Request.Method.POST);
        JSONObject body = new JSONObject();
        try {
            body.put("order_id", trackOrderId);
            body.put("key", "YOUR_ORDER_STATUS_KEY");
            body.put("platform", "A");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        networkRequest.setBody(body.toString());
        networkRequest.execute(ServiceUrls.orderStatusUrl);
    }

    /**
     * Requests scan data for the same order from the host given by SOAUrlBuilder; the fragment's
     * own parseData, onResponse and onError handle the reply.
     */
    private void fetchOrderTrack() {
        NetworkRequest<List<OrderTrackingBean>> networkRequest = new NetworkRequest<>(getContext(), this);
        networkRequest.setSoaRequest(true);
        networkRequest.execute(new SOAUrlBuilder().getHostNameOAuth() + "v1/Trackorder?order_id=" + trackOrderId);

    }

    /**
     * Reads data.scans and uses only the array under its first key; each scan becomes an entry
     * whose description is its status plus its location. Whatever is found, the result is merged
     * with the order-status entries, so a reply without data still returns those.
     */
    @Override
    public List<OrderTrackingBean> parseData(String response) throws JSONException {
        List<OrderTrackingBean> orderTrackingBeanList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("data")) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            if (dataObject.has("url")) {
                dataObject.getJSONObject("url");
            } else if (dataObject.has("scans")) {
                JSONObject scans = dataObject.getJSONObject("scans");
                Iterator<String> keys = scans.keys();
                if (keys.hasNext()) {
                    try {
                        // An exception anywhere in the loop stops reading further scans but keeps
                        // the entries already added.
                        JSONArray scanArray = scans.getJSONArray(keys.next());
                        for (int i = 0; i < scanArray.length(); i++) {
                            OrderTrackingBean orderTrackingBean = new OrderTrackingBean();
                            orderTrackingBean.status = scanArray.getJSONObject(i).getString("status");
                            orderTrackingBean.description = scanArray.getJSONObject(i).getString("status") + " " + scanArray.getJSONObject(i).getString("location");
                            orderTrackingBean.type = 2;

                            // Scans that pass the shipped, delivered or processing checks below,
                            // ignoring case, become type 1, which createBazooka draws with a
                            // filled point.
                            if ("shipped".equalsIgnoreCase(orderTrackingBean.description)) {
                                orderTrackingBean.type = 1;
                            }
                            if (orderTrackingBean.description.toLowerCase().contains("delivered")) {
                                orderTrackingBean.type = 1;
                            }

                            if (orderTrackingBean.description.toLowerCase().contains("processing")) {
                                orderTrackingBean.type = 1;
                            }
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            try {
                                // Date and time are joined with a space to fit the pattern, and
                                // missing fields become empty strings. On a ParseException the
                                // entry is still added, with timeStamp 0 and no changedDate.
                                Date date = simpleDateFormat.parse(JsonUtils.optString("date", scanArray.getJSONObject(i), "") + " " + JsonUtils.optString("time", scanArray.getJSONObject(i), ""));
                                orderTrackingBean.timeStamp = date.getTime();
                                orderTrackingBean.changedDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(date);
                            } catch (ParseException e) {
                                LogUtils.logException(e);
                            }

                            orderTrackingBeanList.add(orderTrackingBean);
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }


                }
            }
            return mergeTrackingList(orderTrackingBeanList);
        }
        return mergeTrackingList(orderTrackingBeanList);
    }

    @Override
    public void onResponse(List<OrderTrackingBean> response) {
        try {
            progressBar.setVisibility(View.GONE);

            if (!response.isEmpty()) {
                rlVerticalBazooka.setVisibility(View.VISIBLE);
                createBazooka(response);
                view.findViewById(R.id.ll_bazookaWrap).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error) {
        LogUtils.logException(error);
        onResponse(mergeTrackingList(new ArrayList<OrderTrackingBean>()));
    }

    /**
     * Returns a new list of the stored order-status entries followed by list, sorted by timeStamp
     * with the newest first. Example: stored 3000 and 1000 plus a scan at 2000 give 3000, 2000,
     * 1000. Entries with timeStamp 0 fall to the end, and because Collections.sort is stable,
     * equal timestamps keep stored entries ahead of scans.
     */
    private List<OrderTrackingBean> mergeTrackingList(List<OrderTrackingBean> list) {
        List<OrderTrackingBean> list1 = new ArrayList<>();
        list1.addAll(orderTrackingBeanList);
        list1.addAll(list);
        Collections.sort(list1, new Comparator<OrderTrackingBean>() {
            @Override
            public int compare(OrderTrackingBean o1, OrderTrackingBean o2) {
                if (o1.timeStamp < o2.timeStamp) {
                    return 1;
                } else if (o1.timeStamp > o2.timeStamp) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return list1;
    }

    /**
     * Appends one row per entry with a description to ll_bazooka, without removing existing rows.
     * Index 0 uses the first-item layout, and the last index hides its connecting line.
     */
    private void createBazooka(List<OrderTrackingBean> list) {
        if (list != null && list.size() > 0) {
            LinearLayout llBazooka = (LinearLayout) view.findViewById(R.id.ll_bazooka);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < list.size(); i++) {
                OrderTrackingBean orderTrackingBean = list.get(i);
                if (orderTrackingBean != null && orderTrackingBean.description != null) {
                    View view = null;
                    if (i == 0) {
                        view = inflater.inflate(R.layout.item_bazooka_first, llBazooka, false);
                    } else {
                        view = inflater.inflate(R.layout.item_bazooka, llBazooka, false);
                    }

                    TextView textView = (TextView) view.findViewById(R.id.tv_status);
                    ImageView imageView = (ImageView) view.findViewById(R.id.point);
                    View line = view.findViewById(R.id.line);
                    if (orderTrackingBean.type == 1) {
                        imageView.setImageResource(R.drawable.circle_bazooka_fill);
                    }
                    if (i == list.size() - 1) {
                        line.setVisibility(View.GONE);
                    }

                    // The date appears in grey parentheses before the description, and
                    // Html.fromHtml also reads the description as HTML.
                    textView.setText(Html.fromHtml("<font color ='#777777'>(" + orderTrackingBean.changedDate + ")</font> " + orderTrackingBean.description));
                    llBazooka.addView(view);

                }
            }

        }
    }

    /**
     * type 1 marks a milestone drawn with a filled point and 2 an ordinary step. timeStamp is in
     * milliseconds since the epoch, 0 when unknown, and decides the sort in mergeTrackingList.
     */
    public class OrderTrackingBean {
        public String changedDate;
        public String description;
        public String status;
        public int type;
        public long timeStamp;

        @Override
        public String toString() {
            return description;
        }
    }
}
