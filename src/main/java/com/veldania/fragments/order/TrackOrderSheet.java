/*
 * Shows an order's tracking history in a bottom sheet that back press and outside touches cannot
 * dismiss, by chaining two network calls. When the view is created, fetchOrderStatus posts the
 * order id to the status service, and its local listener turns the status list into events, fills
 * the stage bar's checkpoints and keeps the events in statusEvents. Whether that call succeeds or
 * fails, fetchTrackOrder then asks for courier scans. This class's parseResponse merges those
 * scans with statusEvents, newest first, before onSuccess draws one row per event. highestStage,
 * shipTimestamp, deliveryTimestamp and cancelled are written while the status list is parsed and
 * read when its checkpoints are built.
 */
package com.veldania.fragments.order;

import android.app.Dialog;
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
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.ApiUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.view.BazookaFirst;

import java.text.DateFormat;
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

public class TrackOrderSheet extends BottomSheetDialogFragment implements View.OnClickListener, TokenRequester.Listener<List<TrackOrderSheet.TrackEvent>> {

    public static final String CLASS_NAME = "com.veldania.fragments.order.TrackOrderSheet";
    /**
     * Label pairs for the four checkpoints in order; column 0 is used once a checkpoint's index is
     * at or below highestStage, column 1 otherwise.
     */
    private String[][] stageLabels = {{"Approved", "To approve"}, {"Processed", "To process"}, {"Shipped", "To Ship"}, {"Delivered", "To Deliver"}};
    private View statusLayout;
    /**
     * Starts empty so a merge before or without the status call still works; parsing a status
     * response replaces the list rather than appending to it.
     */
    private List<TrackEvent> statusEvents = new ArrayList<>();
    private ProgressBar loadingProgress;
    private BazookaFirst bazooka;
    private View rootView;
    /**
     * Highest stage reached among status events, from 0 up to 3; it only grows while a response is
     * parsed and decides how many checkpoints show their reached label.
     */
    private int highestStage;
    /**
     * Millisecond times taken from status events; 0 means none was found, and the checkpoint then
     * keeps its estimated date.
     */
    private long shipTimestamp = 0;
    private long deliveryTimestamp = 0;
    /**
     * Read from the arguments, so a sheet restored by the system keeps its own order.
     */
    private String orderId;
    /**
     * Set by a status event with code J and cleared by a later-processed event with code C; when
     * true, the last checkpoint shows its pending label with no date and the stage bar is pinned
     * at 2.
     */
    private boolean cancelled = false;

    /**
     * The order id goes into the arguments, where onCreate reads it back; with cancelable off, the
     * close button is the way to dismiss the sheet.
     */
    public static TrackOrderSheet newInstance(String orderId) {
        TrackOrderSheet fragment = new TrackOrderSheet();
        Bundle args = new Bundle();
        args.putString("order_id", orderId);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }


    /**
     * Adds one row per event in the given order. Index 0 uses the first-row layout, events with
     * stage type 1 get a filled point, and the last index hides its connecting line. Null events,
     * or events without a description, are skipped but still count for these index checks.
     */
    private void addStatusViews(List<TrackEvent> trackEvents) {
        if (trackEvents != null && trackEvents.size() > 0) {
            LinearLayout bazookaParent = rootView.findViewById(R.id.ll_bazooka);
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            for (int i = 0; i < trackEvents.size(); i++) {
                TrackEvent event = trackEvents.get(i);
                if (event == null || event.description == null) {
                    continue;
                }
                View view;
                if (i == 0) {
                    view = layoutInflater.inflate(R.layout.item_bazooka_first, bazookaParent, false);
                } else {
                    view = layoutInflater.inflate(R.layout.item_bazooka, bazookaParent, false);
                }
                TextView textView = view.findViewById(R.id.tv_status);
                ImageView imStatus = view.findViewById(R.id.point);
                View divider = view.findViewById(R.id.line);
                if (event.stageType == 1) {
                    imStatus.setImageResource(R.drawable.circle_bazooka_fill);
                }
                if (i == trackEvents.size() - 1) {
                    divider.setVisibility(View.GONE);
                }
                String formattedText = "<font color ='#777777'>(" + event.formattedDate + ")</font> " + event.description;
                textView.setText(Html.fromHtml(formattedText));
                bazookaParent.addView(view);
            }
        }
    }

    /**
     * For an empty list only the progress bar is hidden and the status and list areas stay as laid
     * out; otherwise both are shown after the rows are added. Exceptions while drawing are
     * printed, not rethrown.
     */
    @Override
    public void onSuccess(List<TrackEvent> result) {
        try {
            loadingProgress.setVisibility(View.GONE);
            if (result.isEmpty())
                return;
            statusLayout.setVisibility(View.VISIBLE);
            addStatusViews(result);
            View bazookaWrap = rootView.findViewById(R.id.ll_bazookaWrap);
            bazookaWrap.setVisibility(View.VISIBLE);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    @Override
    public void onError(VolleyError error) {
        LogUtils.logException(error);
        // The scan call failed, so the status events are drawn alone; merging an empty list just
        // returns statusEvents sorted newest first.
        onSuccess(mergeAndSortEvents(new ArrayList<>()));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onClick(View v) {
        // Every click this listener receives closes the sheet; it is registered only on the close
        // button.
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = requireArguments().getString("order_id");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up before fetchOrderStatus starts, since its callbacks use
        // loadingProgress and bazooka.
        rootView = inflater.inflate(R.layout.fragment_track_bazooka, container, false);
        ImageView ivCloseBtn = rootView.findViewById(R.id.close_dialog);
        statusLayout = rootView.findViewById(R.id.rl_bazooka);
        loadingProgress = rootView.findViewById(R.id.pb_loadingTrack);
        bazooka = rootView.findViewById(R.id.bazooka_1);
        fetchOrderStatus();
        ivCloseBtn.setOnClickListener(this);

        return rootView;
    }

    /**
     * Parses the courier scan response and returns statusEvents merged with any scans read.
     * Without "data", or when "data" has "url", no scans are added; otherwise only the array under
     * the first key of "scans" is read. A scan gets stage type 1 when its text contains
     * "delivered" or "processing", ignoring case, and 2 otherwise. A bad date leaves that scan
     * with timestamp 0, so it sorts last; any other error stops reading the remaining scans but
     * keeps those already added.
     */
    @Override
    @Nullable
    public List<TrackEvent> parseResponse(String result) throws JSONException {
        List<TrackEvent> events = new ArrayList<>();
        JSONObject rawData = new JSONObject(result);
        JSONObject data;
        if (rawData.has("data")) {
            data = rawData.getJSONObject("data");
        } else {
            return mergeAndSortEvents(events);
        }
        if (data.has("url")) {
            JSONObject url = data.getJSONObject("url");
        } else if (data.has("scans")) {
            JSONObject scans = data.getJSONObject("scans");
            Iterator<String> i = scans.keys();
            if (i.hasNext()) {
                try {
                    JSONArray validScans = scans.getJSONArray(i.next());
                    for (int j = 0; j < validScans.length(); j++) {
                        TrackEvent event = new TrackEvent();
                        event.statusCode = validScans.getJSONObject(j).getString("status");
                        event.description = validScans.getJSONObject(j).getString("status") + " " + validScans.getJSONObject(j).getString("location");
                        event.stageType = 2;
                        if ("shipped".equalsIgnoreCase(event.description)) {
                            event.stageType = 1;
                        }
                        if (event.description.toLowerCase().contains("delivered")) {
                            event.stageType = 1;
                        }
                        if (event.description.toLowerCase().contains("processing")) {
                            event.stageType = 1;
                        }
                        SimpleDateFormat sdfServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        try {
                            Date date = sdfServer.parse(JsonUtils.optString("date", validScans.getJSONObject(j), "") + " " + JsonUtils.optString("time", validScans.getJSONObject(j), ""));
                            event.timestamp = date.getTime();
                            SimpleDateFormat sdfText = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                            event.formattedDate = sdfText.format(date);
                        } catch (ParseException e) {
                            LogUtils.logException(e);
                        }
                        events.add(event);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

        }
        return mergeAndSortEvents(events);
    }


    /**
     * Courier scan request with token auth and the order id as a query parameter. Its result goes
     * to this class's parseResponse and onSuccess.
     */
    private void fetchTrackOrder() {
        TokenRequester<List<TrackEvent>> requester = new TokenRequester<>(getContext(), this);
        requester.setTokenAuth(true);
        String url = new ApiUrls().baseUrl() + "v1/Trackorder" + "?order_id=" + orderId;
        requester.fetch(url);
    }


    /**
     * Both the success and error paths of the local listener go on to fetchTrackOrder, so the scan
     * request starts only after the status call has finished and statusEvents is ready to merge.
     */
    private void fetchOrderStatus() {
        class Me implements TokenRequester.Listener<List<TrackEvent>> {

            @Override
            public void onSuccess(List<TrackEvent> result) {
                fetchTrackOrder();
            }

            @Override
            public List<TrackEvent> parseResponse(String result) throws JSONException {
                int stageType;
                List<TrackEvent> events = new ArrayList<>();
                JSONObject rawData = new JSONObject(result);
                JSONObject data = rawData.getJSONObject("response").getJSONObject("data");
                JSONObject estimatedDates;
                JSONArray validScans = data.getJSONArray("status_info");
                // Walks status_info from the last element to the first. An element whose status
                // equals that of the element at index i - 1 is skipped, so a run of equal codes
                // keeps only its lowest-index entry; for example, codes [A, A, H] keep indices 0
                // and 2.
                for (int i = validScans.length() - 1; i >= 0; i--) {
                    stageType = 0;
                    TrackEvent event = new TrackEvent();
                    event.statusCode = validScans.getJSONObject(i).getString("status");
                    // J is checked before the duplicate test, so even a skipped repeat sets the
                    // cancelled flag.
                    if (event.statusCode.equalsIgnoreCase("J")) {
                        cancelled = true;
                    }
                    if (i != 0 && event.statusCode.equalsIgnoreCase(validScans.getJSONObject(i - 1).getString("status"))) {
                        continue;
                    }
                    // C clears the cancelled flag and is never added as an event.
                    if (event.statusCode.equalsIgnoreCase("C")) {
                        cancelled = false;
                        continue;
                    }
                    SimpleDateFormat sdfText = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                    event.stageType = 2;
                    try {
                        // The server time is in seconds and is scaled to milliseconds; if it is
                        // not a number, the event keeps timestamp 0 and no formatted date.
                        event.timestamp = Long.parseLong(validScans.getJSONObject(i).getString("timestamp")) * 1000;
                        event.formattedDate = sdfText.format(new Date(event.timestamp));
                    } catch (NumberFormatException e) {
                        LogUtils.logException(e);
                        event.timestamp = 0;
                    }
                    event.description = validScans.getJSONObject(i).getString("description");
                    // Only events with a description are kept, and only they can raise
                    // highestStage or set the ship and delivery times.
                    if (AppUtils2.isNotEmpty(event.description)) {
                        // The three checks run in order, and each later one overrides the local
                        // stage: L or 104 gives 1, A gives 2 and records the ship time, and H or
                        // 117 gives 3 and records both times. For example, H sets 1, then 2, then
                        // 3, so highestStage becomes 3. Matching events are drawn filled. Because
                        // events are walked from the last to the first, the times kept come from
                        // the lowest-index match.
                        if (event.statusCode.equalsIgnoreCase("L") || event.statusCode.equalsIgnoreCase("104") || event.statusCode.equalsIgnoreCase("A") || event.statusCode.equalsIgnoreCase("H") || event.statusCode.equalsIgnoreCase("C")
                                || event.statusCode.equalsIgnoreCase("117")) {
                            stageType = 1;
                            event.stageType = stageType;
                        }
                        if (event.statusCode.equalsIgnoreCase("A") || event.statusCode.equalsIgnoreCase("H") || event.statusCode.equalsIgnoreCase("C")
                                || event.statusCode.equalsIgnoreCase("117")) {
                            stageType = 2;
                            event.stageType = 1;
                            shipTimestamp = event.timestamp;
                        }
                        if (event.statusCode.equalsIgnoreCase("H") || event.statusCode.equalsIgnoreCase("C") || event.statusCode.equalsIgnoreCase("117")) {
                            stageType = 3;
                            event.stageType = 1;
                            deliveryTimestamp = event.timestamp;
                        }
                        if (highestStage < stageType) {
                            highestStage = stageType;
                        }
                        events.add(event);
                    }
                }
                // Estimated-date keys become checkpoints in the JSON object's iteration order,
                // skipping quality_check; j counts only keys whose value parsed as a number, so it
                // indexes stageLabels and selects the overrides below.
                estimatedDates = rawData.getJSONObject("response").getJSONObject("data").getJSONObject("estimated_dates");
                Iterator<String> keys = estimatedDates.keys();
                // The old checkpoints are cleared before the new list is built and handed over at
                // the end.
                bazooka.getCheckPoints().clear();
                List<BazookaFirst.CheckPoint> checkPoints = new ArrayList<>();
                for (int j = 0; keys.hasNext(); ) {
                    BazookaFirst.CheckPoint checkPoint = new BazookaFirst.CheckPoint();
                    String key = keys.next();
                    if (!key.equalsIgnoreCase("quality_check")) {
                        checkPoint.title = key;
                        SimpleDateFormat sdfText = new SimpleDateFormat("dd MMM", Locale.US);
                        long ts;
                        try {
                            ts = Long.parseLong(estimatedDates.getString(key));

                            // A checkpoint whose index is at or below highestStage uses its
                            // reached label, and a later one its pending label; with highestStage
                            // 2, indices 0 to 2 read Approved, Processed and Shipped, and index 3
                            // reads To Deliver. Beyond four keys, the raw key stays as the title.
                            if (j < stageLabels.length && j <= highestStage) {
                                checkPoint.title = stageLabels[j][0];
                            } else if (j < stageLabels.length) {
                                checkPoint.title = stageLabels[j][1];
                            }
                            // The estimate is in seconds and is shown as "dd MMM"; at indices 2
                            // and 3, a real ship or delivery time from the status events replaces
                            // it.
                            checkPoint.subtitle = sdfText.format(new Date(ts=ts * 1000));
                            LogUtils.logDebugTag(getClass().getName(), "date====" + new Date(ts) + "  formatted date==" + checkPoint.subtitle + "timestamp " + estimatedDates.getString(key));
                            if (j == 2 && shipTimestamp != 0) {
                                checkPoint.subtitle = sdfText.format(new Date(shipTimestamp));
                            }
                            if (j == 3 && deliveryTimestamp != 0) {
                                checkPoint.subtitle = sdfText.format(new Date(deliveryTimestamp));
                            }
                            // A cancelled order shows the last checkpoint as pending with no date,
                            // whatever was set above.
                            if (j == 3 && cancelled) {
                                checkPoint.subtitle = "";
                                checkPoint.title = stageLabels[j][1];
                            }
                            j++;
                        } catch (Exception ex) {
                            // A value that is not a number leaves the raw key as the title with an
                            // empty subtitle; the checkpoint is still added, but j does not
                            // advance.
                            loadingProgress.setVisibility(View.GONE);
                            checkPoint.subtitle = "";
                        }
                        checkPoints.add(checkPoint);
                    }
                }
                // The selected count follows highestStage, except that a cancelled order is fixed
                // at 2.
                if (cancelled) {
                    bazooka.setSelectedCount(2);
                } else {
                    bazooka.setSelectedCount(highestStage);
                }
                bazooka.setChecksPoints(checkPoints);
                statusEvents = events;
                return statusEvents;
            }

            @Override
            public void onError(VolleyError error) {
                // On a failed status call the scan request still runs, with statusEvents left as
                // it was.
                loadingProgress.setVisibility(View.GONE);
                fetchTrackOrder();
                LogUtils.logException(error);
            }
        }
        TokenRequester<List<TrackEvent>> requester = new TokenRequester<>(getContext(), new Me());
        // The body carries the order id, a key and a platform field; a JSONException while
        // building it is only printed, and the request is sent with the fields already put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", orderId);
            jsonObject.put("key", "YOUR_TRACK_ORDER_KEY");
            jsonObject.put("platform", "A");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requester.setRequestBody(jsonObject.toString());
        requester.setMethod(Request.Method.POST);
        requester.fetch(ServiceUrls.orderStatusUrl);
    }

    // newest first
    private static int compareByTimestamp(TrackEvent o1, TrackEvent o2) {
        // Returns 1 when o1 is older, so later times sort first; for 1000 against 2000 it gives 1
        // and 2000 goes ahead. Comparing instead of subtracting avoids the overflow that casting a
        // long difference to an int could cause.
        long t1 = o1.timestamp;
        long t2 = o2.timestamp;
        return (t1 < t2) ? 1 : ((t1 == t2) ? 0 : -1);
    }

    /**
     * Copies statusEvents, then the given events, into a new list and sorts it newest first;
     * Collections.sort is stable, so on equal timestamps status events stay ahead of scans, and
     * neither input list is changed.
     */
    private List<TrackEvent> mergeAndSortEvents(List<TrackEvent> events) {
        List<TrackEvent> all = new ArrayList<>();
        all.addAll(statusEvents);
        all.addAll(events);
        Collections.sort(all, (first, second) -> compareByTimestamp(first, second));

        return all;
    }

    /**
     * One row of tracking history; stageType 1 draws a filled point and any other value the
     * default one, and toString returns only the description.
     */
    static class TrackEvent {
        String statusCode;
        String description;
        String formattedDate;
        long timestamp;
        int stageType;

        @Override
        public String toString() {
            return description;
        }
    }
}
