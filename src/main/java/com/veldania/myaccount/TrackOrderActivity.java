/*
 * Shows the shipment progress of one order passed in the launching Intent, as a horizontal
 * checkpoint bar plus a vertical timeline of status entries. onCreate fills the header from the
 * order and starts a request to the order status endpoint. That request's parser builds a list of
 * status entries, fills the checkpoint bar and stores the list in orderTrackingBeanList. Whether
 * that request succeeds or fails, a second request to the carrier tracking endpoint follows, and
 * this activity is its listener. Its parser merges the carrier scans with the stored list by time,
 * and onResponse renders the timeline and current status.
 */
package com.veldania.myaccount;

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
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.ReasonItem;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.AppUtils2;
import com.veldania.view.MyBazooka;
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

public class TrackOrderActivity extends VeldaniaBaseActivity implements NetworkRequest.ResponseListener<List<TrackOrderActivity.OrderTrackingBean>> {


    private OrderItemBean orderItemBean;
    private String url;
    private TextView tvUrl;
    private VerticalBazooka verticalBazooka;
    private MyBazooka bazooka;
    /**
     * Highest step reached by any kept status entry, from 0 to 3; it picks done or pending
     * checkpoint labels and sets how many checkpoints are selected.
     */
    private int bazookaValue;
    private View rlVerticalBazooka;
    private boolean isFromDetail = false;
    /**
     * One row per checkpoint position k: column 0 is the label once the step is reached, column 1
     * the pending label.
     */
    private String[][] texts = {{"Approved","To approve"},{"Processed","To process"},{"Shipped","To Ship"},{"Delivered","To Deliver"}};
    /**
     * Tracks whether the vertical timeline is expanded, so the toggle can flip it.
     */
    private boolean isDetailVisible = false;
    private String carrierStatus = "";
    /**
     * Starts empty, so if the status request fails the merge uses only the carrier scans.
     */
    private List<OrderTrackingBean> orderTrackingBeanList = new ArrayList<>();
    /**
     * Milliseconds of the latest handled shipped or delivered status; 0 means none was seen, and
     * the estimated date is kept.
     */
    private long shippedDate = 0;
    private long deliveredDate = 0;
    private ArrayList<ReasonItem> reasonItems;
    private ProgressBar progressBar;
    /**
     * Set by a J status and cleared by a C status handled after it, that is at a lower array
     * index; when set, the delivery checkpoint shows as pending and the bar stops at step 2.
     */
    private boolean isRTOOrder = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_order);
        setToolBar("Track Order");
        orderItemBean = getIntent().getParcelableExtra("orderData");
        isFromDetail = getIntent().getBooleanExtra("fromDetails",false);
        reasonItems = getIntent().getParcelableArrayListExtra("reasonList");
        setOrderData();
        fetchShipmentData();
        verticalBazooka = (VerticalBazooka) findViewById(R.id.verticalBazooka);
        rlVerticalBazooka = findViewById(R.id.rl_bazooka);
        final TextView tvShowDetails = (TextView) findViewById(R.id.tv_showDetails);
        tvUrl = (TextView) findViewById(R.id.tv_url);

        tvUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              AppUtils2.openInChrome(url,TrackOrderActivity.this);
            }
        });

        // Shows or hides the timeline block and its pointer triangle together, and keeps the
        // button text in step with isDetailVisible.
        tvShowDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDetailVisible) {
                    findViewById(R.id.triangle).setVisibility(View.GONE);
                    rlVerticalBazooka.setVisibility(View.GONE);
                    tvShowDetails.setText("Show Details");
                    isDetailVisible = false;
                }else {
                    rlVerticalBazooka.setVisibility(View.VISIBLE);
                    findViewById(R.id.triangle).setVisibility(View.VISIBLE);
                    tvShowDetails.setText("Hide Details");
                    isDetailVisible = true;
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.pb_loadingTrack);
        TextView tvOrderDetails = (TextView) findViewById(R.id.tv_orderDetails);
        tvOrderDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from the details screen, finishing returns to it instead of stacking
                // another details screen.
                if(isFromDetail){
                    finish();
                }else{
                    openOrderDetails();
                }
            }
        });
    }


    /**
     * Passes the same extra keys that onCreate reads, so the details screen receives the same
     * order and reason list.
     */
    private void openOrderDetails(){
        Intent intent = new Intent(TrackOrderActivity.this,OrderDetailsActivity.class);
        intent.putExtra("orderData",orderItemBean);
        intent.putParcelableArrayListExtra("reasonList",reasonItems);
        startActivity(intent);
    }


    /**
     * One timeline entry. type 1 is drawn with a filled point and 2 with the default point.
     * timeStamp is in milliseconds and is the sort key; it stays 0 when the time can't be parsed,
     * and changedDate then stays null.
     */
    public class OrderTrackingBean {
        public String description;
        public int type;
        public String changedDate;
        public String status;
        public long timeStamp;


        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Does nothing when there is no order, so neither request runs.
     */
    private void fetchShipmentData(){
        if(orderItemBean == null)
            return;
        NetworkRequest<List<OrderTrackingBean>> shipmentRequest = new NetworkRequest<List<OrderTrackingBean>>(this,new NetworkRequest.ResponseListener<List<OrderTrackingBean>>() {
            @Override
            public List<OrderTrackingBean> parseData(String rawData) throws JSONException {
                List<OrderTrackingBean> shipmentItemBeenList = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(rawData);
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray status_info = data.getJSONArray("status_info");
                // Walk the status history from newest to oldest, skipping repeated statuses
                for(int i=status_info.length()-1;i>=0;i--){
                    OrderTrackingBean trackingBean = new OrderTrackingBean();
                    trackingBean.status = status_info.getJSONObject(i).getString("status");
                    if(trackingBean.status.equalsIgnoreCase("J")){
                        isRTOOrder = true;
                    }
                    // Compares with the entry at i-1, which is handled next. In a run of equal
                    // statuses at indexes 3, 4 and 5, index 5 and index 4 are skipped and only
                    // index 3 is kept.
                    if(i!=0){
                      String status  = status_info.getJSONObject(i-1).getString("status");
                        if(trackingBean.status.equalsIgnoreCase(status))
                            continue;
                    }
                    // C entries are never added to the list; they only clear the return flag.
                    if(trackingBean.status.equalsIgnoreCase("C")){
                        isRTOOrder = false;
                        continue;
                    }
                    int type = 0;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                    // Entries default to type 2 and become 1 only when their status matches one of
                    // the step lists below.
                    trackingBean.type = 2 ;

                    try {
                        // The timestamp is in seconds; "120" becomes 120000 ms.
                        trackingBean.timeStamp = Long.parseLong(status_info.getJSONObject(i).getString("timestamp"))*1000;
                        trackingBean.changedDate = simpleDateFormat.format(new Date(trackingBean.timeStamp));
                    }catch (NumberFormatException e){
                        LogUtils.logException(e);
                        trackingBean.timeStamp = 0;
                    }
                    trackingBean.description = status_info.getJSONObject(i).getString("description");
                    // Entries with an empty description are dropped and also don't move the step
                    // or the shipped and delivered dates.
                    if(AppUtils2.isNotEmpty(trackingBean.description)) {
                        // The three checks cascade, each overriding the one before it. L or 104
                        // reach step 1; A reaches step 2 and records the shipped time; H or 117
                        // reach step 3 and record both the shipped and delivered times. Example:
                        // status H passes all three, so type ends at 3 and both dates take its
                        // timestamp.
                        if (trackingBean.status.equalsIgnoreCase("L") || trackingBean.status.equalsIgnoreCase("104") || trackingBean.status.equalsIgnoreCase("A") ||
                                trackingBean.status.equalsIgnoreCase("H") || trackingBean.status.equalsIgnoreCase("C") ||
                                trackingBean.status.equalsIgnoreCase("117")) {
                            trackingBean.type = 1;
                            type = 1;
                        }
                        if (trackingBean.status.equalsIgnoreCase("A")|| trackingBean.status.equalsIgnoreCase("H") || trackingBean.status.equalsIgnoreCase("C") ||
                                trackingBean.status.equalsIgnoreCase("117")) {
                            trackingBean.type = 1;
                            shippedDate = trackingBean.timeStamp;
                            type = 2;
                        }
                        if (trackingBean.status.equalsIgnoreCase("H") || trackingBean.status.equalsIgnoreCase("C") ||
                                trackingBean.status.equalsIgnoreCase("117")) {
                            trackingBean.type = 1;
                            deliveredDate = trackingBean.timeStamp;
                            type = 3;
                        }
                        // Keeps the maximum over all entries, so an older entry with a lower step
                        // can't lower the bar.
                        if (bazookaValue < type) {
                            bazookaValue = type;
                        }
                        shipmentItemBeenList.add(trackingBean);
                    }
                }

                // Each key here gives one checkpoint, and its position k comes from the order the
                // keys iterate in.
                JSONObject estimated_dates = data.getJSONObject("estimated_dates");

                Iterator<String> keys = estimated_dates.keys();
                MyBazooka.CheckPoint checkPoint;
                // Clears old checkpoints; the new list is set only after every key is read.
                bazooka.getCheckPoints().clear();
                List<MyBazooka.CheckPoint> list = new ArrayList<>();
                int k=0;
                while(keys.hasNext()){
                    checkPoint = new MyBazooka.CheckPoint();
                    String key = keys.next();
                    // This key gets no checkpoint and doesn't use up a position.
                    if(key.equalsIgnoreCase("quality_check")){
                        continue;
                    }
                    checkPoint.label = key;
                    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM", Locale.US);
                    Date date = null;
                    try {
                        // A non-numeric value throws before any label is set, so that checkpoint
                        // keeps the raw key as its label and gets an empty date.
                        long timeStamp = Long.parseLong(estimated_dates.getString(key));
                        // Positions up to bazookaValue get the done label, later ones the pending
                        // label. With bazookaValue 2, positions 0 to 2 read Approved, Processed,
                        // Shipped and position 3 reads To Deliver. Positions past the table keep
                        // the raw key.
                        if(k<texts.length && k <= bazookaValue){
                            checkPoint.label = texts[k][0];
                        }else if(k<texts.length){
                            checkPoint.label = texts[k][1];
                        }
                        date = new Date(timeStamp*1000);
                        checkPoint.detail = formatter.format(date);
                        LogUtils.logDebugTag(getClass().getName(),"date===="+date+"  formatted date=="+checkPoint.detail+"timestamp "+estimated_dates.getString(key));
                        // At positions 2 and 3, the recorded shipped or delivered time replaces
                        // the estimate.
                        if(k == 2){
                            if(shippedDate != 0){
                                checkPoint.detail = formatter.format(new Date(shippedDate));
                            }
                        }
                        if(k == 3){
                            if(deliveredDate != 0){
                                checkPoint.detail = formatter.format(new Date(deliveredDate));
                            }
                        }
                        // For a returned order the delivery checkpoint is pending and has no date,
                        // even when a delivered time was recorded.
                        if(k==3 && isRTOOrder){
                            checkPoint.detail = "";
                            checkPoint.label = texts[k][1];
                        }
                        // Only checkpoints with a valid date advance the step index
                        k++;
                    }catch (NumberFormatException e){
                        checkPoint.detail = "";
                    }
                    list.add(checkPoint);
                }
                if(isRTOOrder){
                    bazooka.setSelectedCount(2);
                }else {
                    bazooka.setSelectedCount(bazookaValue);
                }

                if(orderItemBean.status.equalsIgnoreCase("I") || orderItemBean.status.equalsIgnoreCase("41")){
                    for(int i=1;i<list.size();i++){

                        list.get(i).detail = "";
                    }
                }
                bazooka.setChecksPoints(list);
                // Stored so the carrier tracking parser can merge with it.
                orderTrackingBeanList = shipmentItemBeenList;
                return orderTrackingBeanList;
            }

            @Override
            public void onResponse(List<OrderTrackingBean> response) {
                // The carrier request is chained here, so the two requests never run at the same
                // time. The progress bar stays until the carrier response is handled.
                fetchOrderTrack();
            }

            @Override
            public void onError(VolleyError error) {
                // A failed status request still leads to the carrier request; the stored list then
                // keeps its earlier value.
                progressBar.setVisibility(View.GONE);
                fetchOrderTrack();
                LogUtils.logException(error);
            }
        });
        shipmentRequest.setSoaRequest(true);
        shipmentRequest.execute(new SOAUrlBuilder().getHostNameOAuth()+"ordertracking/orderstatus?order_id="+orderItemBean.orderId);
    }

    /**
     * Joins the status entries and the carrier scans into a new list, newest first by timeStamp.
     * Collections.sort is stable, so on equal times status entries stay ahead of scans. Entries
     * with timeStamp 0 go last.
     */
    private List<OrderTrackingBean> mergeTrackingList(List<OrderTrackingBean> list){

        List<OrderTrackingBean> finalList = new ArrayList<>();
        finalList.addAll(orderTrackingBeanList);
        finalList.addAll(list);
        // Newest entries first
        Collections.sort(finalList, new Comparator<OrderTrackingBean>() {
            @Override
            public int compare(OrderTrackingBean lhs, OrderTrackingBean rhs) {
                // Compares instead of subtracting, so millisecond values can't overflow an int
                // result.
                if(lhs.timeStamp < rhs.timeStamp) return 1;
                if(lhs.timeStamp > rhs.timeStamp) return -1;
                return 0;
            };
        });
        return finalList;
    }

    /**
     * bazooka is assigned even without an order, because the status parser uses it.
     */
    private void setOrderData(){
        if(orderItemBean != null) {
            ((TextView) findViewById(R.id.tv_orderId)).setText("Order ID: "+orderItemBean.orderId);
            ((TextView) findViewById(R.id.tv_date)).setText("Order placed on "+orderItemBean.placedDate);
            if(AppUtils2.isNotEmpty(orderItemBean.productItems)) {
                // Only the first product's image and name are shown.
                loadImage((ImageView) findViewById(R.id.iv_productImage), orderItemBean.productItems.get(0).productImage);
                ((TextView) findViewById(R.id.tv_productName)).setText(orderItemBean.productItems.get(0).productName);
            }
        }
        bazooka = (MyBazooka) findViewById(R.id.bazooka_1);
    }

    /**
     * Volley may call onResponse at once with a null bitmap while loading; setting null just
     * leaves the view empty until the real call arrives.
     */
    private void loadImage(final ImageView imageView, String imageUrl){
        ImageLoader imageLoader = VolleySingleton.getInstance(TrackOrderActivity.this).getImageLoader();
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                imageView.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logException(error);
            }
        });
    }

    /**
     * Returns the value under whichever key the iterator yields first, or an empty string when the
     * object has no keys or the read fails.
     */
    private String getUrl(JSONObject object){
        Iterator<String> keys = object.keys();
        if(keys.hasNext()){
            try {
                return object.getString(keys.next());
            } catch (JSONException e) {
                LogUtils.logException(e);
            }
        }
        return "";
    }

    /**
     * This activity is the listener, so the response goes to its parseData, onResponse and
     * onError.
     */
    private void fetchOrderTrack(){
        NetworkRequest<List<OrderTrackingBean>> request = new NetworkRequest<List<OrderTrackingBean>>(this,this);
        request.setSoaRequest(true);
        request.execute(new SOAUrlBuilder().getHostNameOAuth()+"v1/Trackorder?order_id="+orderItemBean.orderId);
    }

    @Override
    public List<OrderTrackingBean> parseData(String rawData) throws JSONException {
        List<OrderTrackingBean> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(rawData);
        if(jsonObject.has("data")){
            JSONObject data = jsonObject.getJSONObject("data");
            if(data.has("url")){
                url = getUrl(data.getJSONObject("url"));
            }else if(data.has("scans")){
                JSONObject scans = data.getJSONObject("scans");
                Iterator<String> keys = scans.keys();
                // Only the array under the first key of scans is read.
                if(keys.hasNext()){
                    try {
                        JSONArray trackArray = scans.getJSONArray(keys.next());
                        for (int i=0 ; i<trackArray.length() ; i++){
                            OrderTrackingBean orderTrackingBean = new OrderTrackingBean();
                            orderTrackingBean.status = trackArray.getJSONObject(i).getString("status");
                            // The description joins status and location, and the type checks below
                            // run on that joined text. Example: "Delivered Pune" contains
                            // "delivered", so it gets a filled point.
                            orderTrackingBean.description = trackArray.getJSONObject(i).getString("status")+" "+trackArray.getJSONObject(i).getString("location");
                            orderTrackingBean.type = 2;
                            if("shipped".equalsIgnoreCase(orderTrackingBean.description)){
                                orderTrackingBean.type = 1;
                            }
                            if(orderTrackingBean.description.toLowerCase().contains("delivered")){
                                orderTrackingBean.type = 1;
                            }
                            if(orderTrackingBean.description.toLowerCase().contains("processing")){
                                orderTrackingBean.type = 1;
                            }
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            try {
                                // Date and time are joined as "yyyy-MM-dd HH:mm:ss". When either
                                // is missing, parsing fails and timeStamp stays 0 with no display
                                // date.
                                Date parsedDate = simpleDateFormat.parse(JsonUtils.optString("date",trackArray.getJSONObject(i),"")+" "+JsonUtils.optString("time",trackArray.getJSONObject(i),""));
                                orderTrackingBean.timeStamp = parsedDate.getTime();
                                orderTrackingBean.changedDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(parsedDate);
                            } catch (ParseException e) {
                                LogUtils.logException(e);
                            }
                            list.add(orderTrackingBean);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
            return mergeTrackingList(list);
        }
        return mergeTrackingList(list);
    }

    @Override
    public void onResponse(List<OrderTrackingBean> response) {
        // An empty merged list means neither request gave any entry, so all tracking views are
        // hidden and an error toast is shown.
        if(response.isEmpty()){
            findViewById(R.id.tv_status).setVisibility(View.GONE);
            findViewById(R.id.tv_currentStatus).setVisibility(View.GONE);
            rlVerticalBazooka.setVisibility(View.GONE);
            tvUrl.setVisibility(View.GONE);
            findViewById(R.id.tv_showDetails).setVisibility(View.GONE);
            findViewById(R.id.tv_txt_url).setVisibility(View.GONE);
            Toast.makeText(this,"Something went wrong.",Toast.LENGTH_LONG).show();
            return;
        }
        createBazooka(response);
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.ll_bazookaWrap).setVisibility(View.VISIBLE);

        tvUrl.setText(url);
        // After the sort, the first entry is the newest, and it becomes the current status.
        carrierStatus = response.get(0).description;
        ((TextView)findViewById(R.id.tv_status)).setText(carrierStatus);

        // The link row is hidden when the response gave no link, including when url is still null.
        if(!AppUtils2.isNotEmpty(url)){
            findViewById(R.id.tv_txt_url).setVisibility(View.GONE);
            tvUrl.setVisibility(View.GONE);
        }
        if(response.isEmpty()){
            findViewById(R.id.tv_status).setVisibility(View.GONE);
            findViewById(R.id.tv_currentStatus).setVisibility(View.GONE);
            rlVerticalBazooka.setVisibility(View.GONE);
            tvUrl.setVisibility(View.GONE);
            findViewById(R.id.tv_showDetails).setVisibility(View.GONE);
            findViewById(R.id.tv_txt_url).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the tracking views even when the status request did give entries, since they are only
     * shown through this listener's onResponse.
     */
    @Override
    public void onError(VolleyError error) {
        LogUtils.logException(error);
        findViewById(R.id.tv_status).setVisibility(View.GONE);
        findViewById(R.id.tv_currentStatus).setVisibility(View.GONE);
        rlVerticalBazooka.setVisibility(View.GONE);
        tvUrl.setVisibility(View.GONE);
        findViewById(R.id.tv_showDetails).setVisibility(View.GONE);
        findViewById(R.id.tv_txt_url).setVisibility(View.GONE);
        Toast.makeText(this,"Something went wrong.",Toast.LENGTH_LONG).show();
    }

    /**
     * Adds one row per entry, newest first, under the ll_bazooka layout. Rows for null entries or
     * entries without a description are skipped.
     */
    private void createBazooka(List<OrderTrackingBean> list){
        if(list != null && list.size() >0){
            LinearLayout llBazooka = (LinearLayout) findViewById(R.id.ll_bazooka);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            for(int i=0;i<list.size();i++){
                OrderTrackingBean orderTrackingBean = list.get(i);
                if(orderTrackingBean == null || orderTrackingBean.description == null){
                    continue;
                }
                View view = layoutInflater.inflate(R.layout.item_bazooka,llBazooka,false);
                TextView textView = (TextView) view.findViewById(R.id.tv_status);
                ImageView imageView = (ImageView) view.findViewById(R.id.point);
                View line = view.findViewById(R.id.line);
                // Entries that reached a step, or that matched a carrier keyword, get the filled
                // point.
                if(orderTrackingBean.type == 1){
                    imageView.setImageResource(R.drawable.circle_bazooka_fill);
                }
                // The last row has no connecting line below it. This is judged by list index, so
                // if the last entry is skipped, the row before it keeps its line.
                if(i == list.size()-1){
                    line.setVisibility(View.GONE);
                }
                // The date is shown grey in parentheses before the description; an entry without a
                // parsed date shows "(null)".
                textView.setText(Html.fromHtml("<font color ='#777777'>("+orderTrackingBean.changedDate+")</font> "+orderTrackingBean.description));
                llBazooka.addView(view);
            }
        }
    }
}
