/*
 * Shows one return request. The return id from the launching intent drives a detail request, and
 * parseData turns the reply into a ReturnDetailBean. onResponse then passes that bean to the item
 * adapter and to setData, which fills the header, refund card, uploaded images and comment button.
 * In parallel, fetchComments loads the conversation thread into MessageBean objects, and
 * setCommentData turns them into chat bubbles. addComment posts a new form-encoded comment using
 * the ticket id and customer names from the bean kept by parseData, so it relies on the detail
 * having been parsed, and it reloads the thread when the server reports success.
 */
package com.veldania.myaccount;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.veldania.R;
import com.veldania.activities.FullScreenImageActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.myaccount.OrderItemsAdapter;
import com.veldania.bean.myaccount.ReturnDetailBean;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnDetailActivity extends VeldaniaBaseActivity implements NetworkRequest.ResponseListener<ReturnDetailBean> {

    /**
     * Set from the "return_id" extra; it is part of both request URLs and is shown as the return
     * number in setData.
     */
    private String returnId = "";
    private String imagePath = "";
    /**
     * Assigned in parseData rather than in onResponse, and read later by addComment for the ticket
     * id and the customer's first and last name.
     */
    private ReturnDetailBean returnDetailBean;
    private ProgressBar progressBar;
    private TextView username;
    private TextView address;

    /**
     * Raw "items" extra handed to the adapter; onResponse later replaces it with the first
     * returned product's quantity.
     */
    private String items;

    private OrderItemsAdapter orderItemsAdapter;
    private LoadingDialog customProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_return_details);
        setToolBar("Return Details");
        if (getIntent()!=null){
            returnId = getIntent().getStringExtra("return_id");
            imagePath = getIntent().getStringExtra("imagePath");
            items = getIntent().getStringExtra("items");
        }
        // A null, empty or all-blank id skips the detail request and shows an error instead of the
        // content, but the views below and the comment request are still set up either way.
        if (returnId != null && !returnId.trim().equalsIgnoreCase("")) {
            fetchReturnDetails();
        } else {
            TextView tv_msg = findViewById(R.id.tv_msg);

            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText("Invalid Return Id");

            findViewById(R.id.pb_loading).setVisibility(View.GONE);
        }

        RecyclerView rv_product_list = findViewById(R.id.rv_product_list);
        progressBar = findViewById(R.id.pb_loading);
        username = (TextView) findViewById(R.id.tv_username);
        address = (TextView) findViewById(R.id.tv_address);
        rv_product_list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and in return mode; onResponse supplies the ordered and
        // returned product lists once the detail arrives.
        orderItemsAdapter = new OrderItemsAdapter(new ArrayList<>());
        orderItemsAdapter.setImagePath(imagePath);
        orderItemsAdapter.setReturnDetail(true);
        orderItemsAdapter.setItems(items);
        rv_product_list.setAdapter(orderItemsAdapter);

        // Runs before customProgressDialog is created on the next line, so this first comment load
        // shows no dialog; later calls made from addComment do show it.
        fetchComments();

        customProgressDialog = new LoadingDialog(this);

    }

    /**
     * Goes through the shared Volley image loader, which may call onResponse once with an empty
     * container before the bitmap is ready; errors are only logged and the view keeps no image.
     */
    private void loadImage(final ImageView imageView, String url) {
        VolleySingleton.getInstance(this).getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                imageView.setImageBitmap(imageContainer.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.logException(volleyError);
            }
        });
    }

    private void fetchReturnDetails() {
        NetworkRequest networkRequest = new NetworkRequest<ReturnDetailBean>(this
                , this);
        networkRequest.setSecureRequest(true);
        final String UserID = PrefsHelper.getString(this, "user_id", "");
        // The random "rand" parameter makes each URL almost surely new, so Volley's URL-keyed
        // cache does not hand back an earlier detail response.
        networkRequest.execute(ServiceUrls.returnByIdUrl + returnId + "&user_id=" + UserID + "&rand=" + new Random().nextInt());
    }

    @Override
    public ReturnDetailBean parseData(String response) {
        // Any failure, from malformed JSON to a bean parse error, is logged and becomes null,
        // which onResponse treats as a missing return and closes the screen.
        try {
            JSONObject jsonObject = new JSONObject(response);
            returnDetailBean = new ReturnDetailBean();
            returnDetailBean.parseReturnFromData(jsonObject);
            return returnDetailBean;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Clears the container before adding bubbles, so a reload after a new comment replaces the
     * thread instead of appending to it.
     */
    private void setCommentData(List<MessageBean> comments) {
        LinearLayout ll_comments = findViewById(R.id.ll_comments);
        RelativeLayout rv;
        TextView tv_comment;
        LinearLayout ll_content;
        TextView tv_time;
        ll_comments.removeAllViews();
        for (int i = 0; i < comments.size(); i++) {
            // Type "R" uses the left-side layout; every other type, "M" included, uses the
            // right-side one.
            if (comments.get(i).type.equalsIgnoreCase("R")) {
                rv = (RelativeLayout) LayoutInflater.from(ReturnDetailActivity.this).inflate(R.layout.item_comment, ll_comments, false);
            } else {
                rv = (RelativeLayout) LayoutInflater.from(ReturnDetailActivity.this).inflate(R.layout.item_comment_right, ll_comments, false);
            }
            // Each bubble takes 66 percent of the full display width from system metrics; on a
            // 1080 px wide screen that is 1080 * 66 / 100 = 712 px.
            rv.getLayoutParams().width = ((Resources.getSystem().getDisplayMetrics().widthPixels) * 66 / 100);
            tv_comment = rv.findViewById(R.id.tv_comment);
            // Only bodies containing a '<' are parsed as HTML; plain text is set as is, so
            // characters such as '&' stay literal.
            if (comments.get(i).body.contains("<")){
                tv_comment.setText(Html.fromHtml(comments.get(i).body));
            } else {
                tv_comment.setText(comments.get(i).body);
            }
            ll_content = rv.findViewById(R.id.ll_content);
            tv_time = rv.findViewById(R.id.tv_time);
            tv_time.setText(comments.get(i).ago);

            // Only "R" and "M" get a bubble background; any other type keeps the layout's default.
            if (comments.get(i).type.equalsIgnoreCase("R")) {
                ll_content.setBackgroundResource(R.drawable.bubble_incoming_return);
            } else if (comments.get(i).type.equalsIgnoreCase("M")) {
                ll_content.setBackgroundResource(R.drawable.bubble_outgoing_return);
            }
            ll_comments.addView(rv);
        }
    }

    /**
     * Fills the static parts of the detail screen. It is called inside onResponse's try block, so
     * a null sub-object here, such as the reason or action item, ends in the generic error message
     * instead of a crash.
     */
    private void setData(ReturnDetailBean returnDetail) {
        this.findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
        TextView tv_number = findViewById(R.id.tv_number);
        TextView tv_refundMode = findViewById(R.id.tv_refundMode);
        TextView tv_reason = findViewById(R.id.tv_reason);
        TextView tv_askedFor = findViewById(R.id.tv_askedFor);
        TextView tv_created_date = findViewById(R.id.tv_created_date);
        TextView tv_return_status = findViewById(R.id.tv_return_status);
        TextView tv_addComment = findViewById(R.id.tv_addComment);
        TextView tv_ship = findViewById(R.id.tv_ship);

        TextView tv_order_status = findViewById(R.id.tv_order_status);
        TextView tv_order_date = findViewById(R.id.tv_order_date);
        TextView tv_order_id = findViewById(R.id.tv_order_id);

        tv_order_status.setText(returnDetail.orderStatus);
        tv_order_id.setText(returnDetail.orderId);

        // Without order detail, the whole date row is hidden rather than left blank.
        if (AppUtils2.isNotEmpty(returnDetail.orderDetailItem)) {
            tv_order_date.setText(returnDetail.orderDetailItem.placedDate);
        } else {
            this.findViewById(R.id.ll_order_date).setVisibility(View.GONE);
        }


        tv_number.setText(returnId);
        tv_refundMode.setText(returnDetail.mode);
        tv_created_date.setText(returnDetail.returnCreatedOn);
        tv_reason.setText(returnDetail.returnReason.property);
        tv_askedFor.setText(returnDetail.actionItem.property);
        tv_return_status.setText(returnDetail.statusDesc);
        tv_ship.setText(returnDetail.returnShipped);

        LinearLayout ll = findViewById(R.id.ll_refundInfo);
        // An empty refund list hides the card; otherwise only the first refund entry is shown,
        // even if the list holds more.
        if (returnDetail.refundInfoList.isEmpty()) {
            this.findViewById(R.id.cv_refundDetails).setVisibility(View.GONE);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View layout = layoutInflater.inflate(R.layout.item_refund_detail, ll, false);
            final TextView tv_refundVal = layout.findViewById(R.id.tv_refundVal);
            final TextView tv_refundId = layout.findViewById(R.id.tv_refundId);
            final TextView tv_refundStatus = layout.findViewById(R.id.tv_refundStatus);
            final TextView tv_expectedDate = layout.findViewById(R.id.tv_expectedDate);

            // The currency string resource is prefixed directly to the refund total.
            tv_refundVal.setText(getString(R.string.Rs) + returnDetail.refundInfoList.get(0).totalRefund);
            tv_refundId.setText(returnDetail.refundInfoList.get(0).refundId);
            tv_refundStatus.setText(returnDetail.refundInfoList.get(0).refundStatus);
            tv_expectedDate.setText(returnDetail.refundInfoList.get(0).refundProcessingDate);

            ll.addView(layout);
        }

        tv_addComment.setOnClickListener(v -> addComment());

        final LinearLayout ll_uploadedImages = findViewById(R.id.ll_uploadedImages);
        final LinearLayout ll_productImages = findViewById(R.id.ll_productImages);
        final TextView txt_productImages = findViewById(R.id.tv_txt_productImages);

        // Each URL gets a 50 dp square thumbnail, and its tag keeps the URL for the click handler
        // below.
        if (!returnDetail.imageUrls.isEmpty()) {
            for (int i = 0; i < returnDetail.imageUrls.size(); i++) {
                final ImageView img = new ImageView(this);
                img.setPadding(5, 5, 5, 5);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(AppUtils2.dpToPx(this, 50.0F),
                        AppUtils2.dpToPx(this, 50.0F));
                img.setLayoutParams(params);
                loadImage(img, returnDetail.imageUrls.get(i).url);
                img.setTag(returnDetail.imageUrls.get(i).url);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String imageUrl = (String) img.getTag();
                        if (AppUtils2.isNotEmpty(imageUrl)) {

                            // The full-screen viewer gets a one-element array at position 0, so it
                            // shows only the tapped image.
                            String mImageArray[];
                            mImageArray = new String[1];
                            mImageArray[0] = imageUrl;

                            int mPosition = 0;  // index to tag the current image position
                            Intent startFullImage;
                            startFullImage = new Intent(ReturnDetailActivity.this, FullScreenImageActivity.class);

                            startFullImage.putExtra("mPosition", mPosition);
                            startFullImage.putExtra("mImageArray", mImageArray);

                            startActivity(startFullImage);
                        }

                    }
                });
                ll_productImages.addView(img);
            }
            ll_uploadedImages.setVisibility(View.VISIBLE);
        } else {
            txt_productImages.setVisibility(View.GONE);
            ll_productImages.setVisibility(View.GONE);
            ll_uploadedImages.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the comment thread for the current return id. parseData maps each element of the
     * top-level "response" array to a MessageBean and throws JSONException if that array is
     * missing.
     */
    private void fetchComments() {
        if (customProgressDialog!=null){
            customProgressDialog.show();
        }
        NetworkRequest<List<MessageBean>> networkRequest = new NetworkRequest<>(this, new NetworkRequest.ResponseListener<List<MessageBean>>() {

            @Override
            public List<MessageBean> parseData(String response) throws JSONException {
                List<MessageBean> comments = new ArrayList<>();
                JSONObject root = new JSONObject(response);
                JSONArray messageList = root.getJSONArray("response");
                for (int i = 0; i < messageList.length(); i++) {
                    JSONObject jsonObject = JsonUtils.optJsonObjectAt(i, messageList);
                    comments.add(new MessageBean(jsonObject));
                }
                return comments;
            }

            @Override
            public void onResponse(List<MessageBean> response) {
                // Dismisses the dialog whether it was opened here or by addComment, so after a
                // posted comment it stays up until the reloaded thread arrives.
                if (customProgressDialog!=null){
                    customProgressDialog.dismiss();
                }
                setCommentData(response);
            }

            @Override
            public void onError(VolleyError e) {
                LogUtils.logException(e);
                if (customProgressDialog!=null){
                    customProgressDialog.dismiss();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        networkRequest.setRequestMethod(Request.Method.GET);
        // The random "rand" value again keeps each URL distinct, so a reload after posting fetches
        // fresh comments instead of a cached list.
        networkRequest.execute(ServiceUrls.commentsZendeskUrl + returnId + "&and=1" + "&rand=" + new Random().nextInt());
    }


    /**
     * Posts the typed comment and rebuilds the thread on success; it reads ticketId and
     * orderDetailItem from the parsed bean.
     */
    private void addComment() {
        final Map<String, String> postParams = new HashMap<>();
        String emailAddress = PrefsHelper.getString(this, "email", "");
        final EditText etComment = findViewById(R.id.et_comment);
        // Only whitespace counts as empty; the untrimmed text is what gets sent.
        if (etComment.getText().toString().trim().length() > 0) {
            postParams.put("ticket_id", returnDetailBean.ticketId);
            postParams.put("comment", etComment.getText().toString());
            postParams.put("email_id", emailAddress);
            postParams.put("firstname", returnDetailBean.orderDetailItem.firstName);
            postParams.put("lastname", returnDetailBean.orderDetailItem.lastName);
            postParams.put("key", "YOUR_API_KEY");
            // The field is cleared before the request is queued, so a failed post does not restore
            // the typed text.
            etComment.setText("");
            final Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            // Stays open until the comment reload dismisses it after success, or until one of the
            // failure paths below does.
            customProgressDialog.show();
            StringRequest addCommentRequest = new StringRequest(ServiceUrls.addCommentsUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                // On "success" the thread is refetched, and the dialog is
                                // dismissed by that fetch's handlers rather than here.
                                if (status.equalsIgnoreCase("success")) {
                                    fetchComments();
                                    etComment.setText("");
                                    Toast.makeText(ReturnDetailActivity.this, "Comment Added", Toast.LENGTH_SHORT).show();
                                } else {
                                    LoadingDialog.dismiss(customProgressDialog);
                                    Toast.makeText(ReturnDetailActivity.this, "Unable to add comment", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                LogUtils.logException(e);
                                LoadingDialog.dismiss(customProgressDialog);
                                Toast.makeText(ReturnDetailActivity.this, "Unable to add comment", Toast.LENGTH_SHORT).show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.logException(error);
                            if (customProgressDialog!=null){
                                customProgressDialog.dismiss();
                            }
                            Toast.makeText(ReturnDetailActivity.this, "Unable to add comment", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                // Volley form-encodes the returned map into the POST body, matching the
                // Content-Type header set above.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    if (postParams != null) {
                        // only the parameter names are logged, the values hold the key and user data
                        LogUtils.logDebug("Request Body: " + postParams.keySet().toString());
                    }
                    return postParams;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headers;
                }

                @Override
                public int getMethod() {
                    return Method.POST;
                }
            };
            // A 30 s timeout with zero retries and no backoff means Volley sends the post only
            // once, so a slow reply cannot add the comment twice through retries.
            addCommentRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 0));
            VolleySingleton.getInstance(this).addToRequestQueue(addCommentRequest);
        } else {
            Toast.makeText(this, "Please add a comment", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(ReturnDetailBean returnDetailBean) {
        if (returnDetailBean==null){
            Toast.makeText(this,"Return not found", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            progressBar.setVisibility(View.GONE);
            username.setText(returnDetailBean.username);
            address.setText(returnDetailBean.address);
            try {
                // Any exception while binding, such as get(0) on an empty returnProductList, is
                // caught and shown as a generic message instead of crashing.
                orderItemsAdapter.setProductBeanList(returnDetailBean.orderDetailItem.productItems);
                orderItemsAdapter.setProductBeanListReturn(returnDetailBean.returnProductList);
                orderItemsAdapter.notifyDataSetChanged();
                // Runs after notifyDataSetChanged, overwriting the intent's items value with the
                // first returned product's quantity.
                orderItemsAdapter.setItems(returnDetailBean.returnProductList.get(0).quantity+"");
                setData(returnDetailBean);
            }catch (Exception e){
                e.printStackTrace();
                TextView tv_msg = findViewById(R.id.tv_msg);
                if(tv_msg != null) {
                    tv_msg.setVisibility(View.VISIBLE);
                    tv_msg.setText("Some thing went wrong.\n");
                }
            }

        }
    }


    @Override
    public void onError(VolleyError error) {
        LogUtils.logException(error);
        progressBar.setVisibility(View.GONE);
        TextView tv_msg = findViewById(R.id.tv_msg);
        if (tv_msg != null) {
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText("Some thing went wrong.\nPlease check your internet connection.");
        }
    }


    /**
     * One comment in the thread. Missing JSON fields become empty strings, and ago is computed
     * once at construction and never refreshed.
     */
    private class MessageBean {
        String body;
        String type;
        String createdAt;
        String poster;
        String ago;

        MessageBean(JSONObject jsonObject) {
            body = JsonUtils.optString("body", jsonObject, "");
            type = JsonUtils.optString("type", jsonObject, "");
            createdAt = JsonUtils.optString("created", jsonObject, "");
            poster = JsonUtils.optString("poster", jsonObject, "");

            // relative "time ago" label for the comment
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            long time = 0L;
            try {
                time = simpleDateFormat.parse(createdAt).getTime();
                long now = System.currentTimeMillis();
                long diff = now - time;
                long diffSec = diff / 1000;
                long diffMinute = diffSec / 60;
                long diffHour = diffMinute / 60;
                long diffDay = diffHour / 24;

                // A zero or negative difference reads "few secs ago"; otherwise the unit steps up
                // by floor division. For example, 90 minutes gives diffSec 5400, diffMinute 90,
                // diffHour 1 and "1 hour ago".
                if (diff < 1) {
                    ago = "few secs ago";
                } else if (diffSec < 60) {
                    ago = diffSec + ((diffSec > 1) ? " secs ago" : " sec ago");
                } else if (diffMinute < 60)
                    ago = diffMinute + ((diffMinute > 1) ? " mins ago" : " min ago");
                else if (diffHour < 24)
                    ago = diffHour + ((diffHour > 1) ? " hours ago" : " hour ago");
                else {
                    ago = diffDay + ((diffDay == 1) ? " day ago" : " days ago");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


}
