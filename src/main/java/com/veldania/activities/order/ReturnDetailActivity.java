/*
 * Shows one product return: its details, products, refund, uploaded photos and a comment thread,
 * with a field to add comments. onCreate reads the return id, image path and item note from the
 * intent, sets up the product list adapter and starts two separate requests. Return details come
 * back through this activity's own listener methods, parseResponse then onSuccess or onError;
 * comments use an inline listener. parseResponse stores the parsed return in a field that
 * postComment later reads for the ticket id and customer names, and the add-comment button is only
 * wired once details are shown.
 */
package com.veldania.activities.order;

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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.FullScreenImageActivity;
import com.veldania.adapter.myaccount.OrderListAdapter2;
import com.veldania.bean.order.ReturnDetailBean;
import com.veldania.network.RequestManager;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnDetailActivity extends BaseActivity implements TokenRequester.Listener<ReturnDetailBean> {

    private OrderListAdapter2 productAdapter;
    private String returnId = "";
    private TextView usernameView, addressView;
    /**
     * Filled by parseResponse on a worker path and read by postComment; it stays null until the
     * detail response has parsed.
     */
    private ReturnDetailBean returnDetail;
    private LoadingDialog loadingDialog;
    private String imagePath = "";
    private String items;
    private ProgressBar loadingBar;

    /**
     * Sends the typed comment as a form-encoded POST; blank or whitespace-only input only shows a
     * toast. Requires returnDetail and its orderDetail to be loaded, which holds because the
     * button is attached in showReturnDetails.
     */
    private void postComment() {
        final HashMap<String, String> params = new HashMap<>();
        String email = PrefsHelper.getString(this, "email", "");
        final EditText etComment = findViewById(R.id.et_comment);
        if (etComment.getText().toString().trim().length() > 0) {
            params.put("ticket_id", returnDetail.ticketId);
            params.put("comment", etComment.getText().toString());
            params.put("email_id", email);
            params.put("firstname", returnDetail.orderDetail.firstName);
            params.put("lastname", returnDetail.orderDetail.lastName);
            params.put("key", "YOUR_API_KEY");
            // The field is cleared as soon as the request is built, before any reply arrives, so a
            // failed post loses the typed text.
            etComment.setText("");

            final HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            loadingDialog.show();
            // The success path goes to onCommentPosted, which decides success from the JSON status
            // rather than from the HTTP result.
            StringRequest request = new StringRequest(ServiceUrls.addCommentsUrl, (s) -> ReturnDetailActivity.this.onCommentPosted(etComment, s), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogUtils.logException(volleyError);
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    Toast.makeText(ReturnDetailActivity.this, "Unable to add comment", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public int getMethod() {
                    return Request.Method.POST;
                }

                @Override
                protected Map<String, String> getParams() {
                    LogUtils.logDebug("Request Body: " + params.keySet());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    return headers;
                }
            };

            // Volley's policy: a 30-second timeout, zero retries and no backoff multiplier, so a
            // slow post fails once instead of being resent.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));
            RequestManager.getInstance(ReturnDetailActivity.this).addToRequestQueue(ReturnDetailActivity.this, request);
        } else {
            Toast.makeText(ReturnDetailActivity.this, "Please add a comment", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the full comment thread with a GET and redraws it through showComments; it runs at
     * startup and after each successful post.
     */
    private void loadComments() {
        if (loadingDialog != null)
            loadingDialog.show();
        TokenRequester<List<ReturnComment>> commentsRequest = new TokenRequester<>(
                ReturnDetailActivity.this,
                new TokenRequester.Listener<List<ReturnComment>>() {
                    @Override
                    public void onSuccess(List<ReturnComment> response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        showComments(response);
                    }

                    @Override
                    public List<ReturnComment> parseResponse(String response) throws JSONException {
                        List<ReturnComment> comments = new ArrayList<>();
                        JSONObject data = new JSONObject(response);
                        JSONArray commentsArray = data.getJSONArray("response");
                        for (int i = 0; i < commentsArray.length(); i++) {
                            comments.add(new ReturnComment(JsonUtils.optJsonObjectAt(i, commentsArray)));
                        }
                        return comments;
                    }

                    @Override
                    public void onError(VolleyError error) {
                        LogUtils.logException(error);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingBar.setVisibility(View.GONE);
                        }
                    }
                });
        commentsRequest.setMethod(Request.Method.GET);
        // A random integer is appended so each request URL differs from the one before.
        String url = ServiceUrls.commentsZendeskUrl +
                returnId + "&and=1&rand=" + new Random().nextInt();
        commentsRequest.fetch(url);
    }

    /**
     * Hands the request to TokenRequester with this activity as listener, so the reply arrives in
     * parseResponse, onSuccess or onError below.
     */
    private void loadReturnDetails() {

        TokenRequester<ReturnDetailBean> returnRequest = new TokenRequester<>(
                ReturnDetailActivity.this,
                this);
        returnRequest.setUseTokenParams(true);
        String userId = PrefsHelper.getString(ReturnDetailActivity.this, "user_id", "");
        String url = ServiceUrls.returnByIdUrl +
                returnId + "&user_id=" + userId + "&rand=" + new Random().nextInt();
        returnRequest.fetch(url);
    }

    /**
     * A reply counts as success only when its "status" equals "success" in any letter case; any
     * other status, or unparsable JSON, shows the same failure toast.
     */
    private void onCommentPosted(EditText etComment, String response) {
        try {

            JSONObject jb = new JSONObject(response);
            String status = jb.getString("status");
            if (status.equalsIgnoreCase("success")) {
                // The dialog is not dismissed here, because loadComments shows it and its own
                // callbacks dismiss it.
                loadComments();
                etComment.setText("");
                Toast.makeText(ReturnDetailActivity.this, "Comment Added", Toast.LENGTH_SHORT).show();

            } else {
                LoadingDialog.dismiss(loadingDialog);
                Toast.makeText(ReturnDetailActivity.this, "Unable to add comment", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            LogUtils.logException(e);
            LoadingDialog.dismiss(loadingDialog);
            Toast.makeText(ReturnDetailActivity.this, "Unable to add comment", Toast.LENGTH_SHORT).show();
        }
    }

    private void onAddCommentClicked(View view) {
        postComment();
    }

    private void loadImage(ImageView imageView, String url) {
        RequestManager.loadImage(this, url, imageView);
    }

    /**
     * Rebuilds the thread from scratch: all existing bubbles are removed first, so calling it
     * again after a post does not duplicate comments.
     */
    private void showComments(List<ReturnComment> returnComments) {
        LinearLayout llCommentsContainer = findViewById(R.id.ll_comments);
        llCommentsContainer.removeAllViews();
        for (int i = 0; i < returnComments.size(); i++) {
            RelativeLayout cv;
            // Type "R" uses the left-aligned layout; every other type, including an empty one,
            // uses the right-aligned layout.
            if (returnComments.get(i).type.equalsIgnoreCase("R")) {
                cv = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_comment,
                        llCommentsContainer, false);
            } else {
                cv = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_comment_right,
                        llCommentsContainer, false);
            }

            // Each bubble is set to 66% of the screen width with integer maths; for example 1080
            // px becomes 1080 * 66 / 100 = 712 px.
            cv.getLayoutParams().width = (int) Resources.getSystem().getDisplayMetrics().widthPixels * 66 / 100;

            TextView textView = cv.findViewById(R.id.tv_comment);
            // A body containing "<" is treated as HTML; anything else is shown as plain text.
            if (returnComments.get(i).body.contains("<")) {
                textView.setText(Html.fromHtml(returnComments.get(i).body));
            } else {
                textView.setText(returnComments.get(i).body);
            }
            LinearLayout linearLayout = cv.findViewById(R.id.ll_content);
            TextView tvTime = cv.findViewById(R.id.tv_time);
            tvTime.setText(returnComments.get(i).timeAgo);

            // Only "R" and "M" get a bubble drawable; any other type keeps the layout's default
            // background.
            if (returnComments.get(i).type.equalsIgnoreCase("R")) {
                linearLayout.setBackgroundResource(R.drawable.bubble_incoming_return);
            } else if (returnComments.get(i).type.equalsIgnoreCase("M")) {
                linearLayout.setBackgroundResource(R.drawable.bubble_outgoing_return);
            }
            llCommentsContainer.addView(cv);
        }
    }

    /**
     * Fills the summary, refund card and photo strip from a parsed return. It runs inside
     * onSuccess's try block, so an exception here shows the generic error text.
     */
    private void showReturnDetails(ReturnDetailBean returnDetail) {
        findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
        TextView tvNumber = findViewById(R.id.tv_number);
        TextView tvRefundMode = findViewById(R.id.tv_refundMode);
        TextView tvReason = findViewById(R.id.tv_reason);
        TextView tvAskedFor = findViewById(R.id.tv_askedFor);
        TextView tvCreatedDate = findViewById(R.id.tv_created_date);
        TextView tvReturnStatus = findViewById(R.id.tv_return_status);
        TextView tvAddComment = findViewById(R.id.tv_addComment);
        TextView tvship = findViewById(R.id.tv_ship);
        TextView tvOrderStatus = findViewById(R.id.tv_order_status);
        TextView tvOrderDate = findViewById(R.id.tv_order_date);
        TextView tvOrderId = findViewById(R.id.tv_order_id);

        tvOrderStatus.setText(returnDetail.customerFacingName);
        tvOrderId.setText(returnDetail.orderId);
        // Without order details the whole order-date row is hidden rather than left blank.
        if (AppUtils2.isNotEmpty(returnDetail.orderDetail)) {
            tvOrderDate.setText(returnDetail.orderDetail.orderDateText);
        } else findViewById(R.id.ll_order_date).setVisibility(View.GONE);
        tvNumber.setText(returnId);
        tvRefundMode.setText(returnDetail.refundMode);
        tvCreatedDate.setText(returnDetail.returnDate);
        tvReason.setText(returnDetail.returnReason.property);
        tvAskedFor.setText(returnDetail.actionReason.property);
        tvReturnStatus.setText(returnDetail.returnStatus);
        tvship.setText(returnDetail.pickupMethod);
        LinearLayout llRefundData = findViewById(R.id.ll_refundInfo);
        // Only the first refund entry is shown; any further entries in the list are ignored.
        if (returnDetail.refunds.isEmpty()) {
            findViewById(R.id.cv_refundDetails).setVisibility(View.GONE);
        } else {
            View refundView = LayoutInflater.from(this).inflate(R.layout.item_refund_detail, llRefundData, false);
            TextView tvRefundVal = refundView.findViewById(R.id.tv_refundVal);
            tvRefundVal.setText(getString(R.string.rupee_symbol)
                    + (AppUtils2.formatPrice(returnDetail.refunds.get(0).totalRefund)));
            TextView tvRefundId = refundView.findViewById(R.id.tv_refundId);
            tvRefundId.setText(returnDetail.refunds.get(0).refundId);
            TextView tvRefundStatus = refundView.findViewById(R.id.tv_refundStatus);
            tvRefundStatus.setText(returnDetail.refunds.get(0).refundStatus);
            TextView tvRefundDate = refundView.findViewById(R.id.tv_expectedDate);
            tvRefundDate.setText(returnDetail.refunds.get(0).expectedDate);
            llRefundData.addView(refundView);
        }

        tvAddComment.setOnClickListener(this::onAddCommentClicked);

        LinearLayout llUploadedImages = findViewById(R.id.ll_uploadedImages);
        LinearLayout llProductImages = findViewById(R.id.ll_productImages);
        TextView txtProductImages = findViewById(R.id.tv_txt_productImages);

        // Each uploaded image becomes a 50 dp thumbnail whose tag holds its URL; tapping it opens
        // the full-screen viewer with a one-element array at position 0.
        if (!(returnDetail.uploadedImages.isEmpty())) {
            for (int i = 0; i < returnDetail.uploadedImages.size(); i++) {
                final ImageView thumbnail = new ImageView(this);
                thumbnail.setPadding(5, 5, 5, 5);
                thumbnail.setLayoutParams(new ViewGroup.LayoutParams(
                        AppUtils2.dpToPxTyped(this, 50.0F),
                        AppUtils2.dpToPxTyped(this, 50.0F)));
                loadImage(thumbnail, returnDetail.uploadedImages.get(i).imageUrl);
                thumbnail.setTag(returnDetail.uploadedImages.get(i).imageUrl);
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = (String) thumbnail.getTag();
                        if (AppUtils2.isNotEmpty(url)) {
                            Intent intent = new Intent(ReturnDetailActivity.this, FullScreenImageActivity.class);
                            intent.putExtra("mPosition", 0);
                            intent.putExtra("mImageArray", new String[]{url});
                            startActivity(intent);
                        }
                    }
                });
                llProductImages.addView(thumbnail);
            }
            llUploadedImages.setVisibility(View.VISIBLE);
        } else {
            txtProductImages.setVisibility(View.GONE);
            llProductImages.setVisibility(View.GONE);
            llUploadedImages.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(ReturnDetailBean response) {
        // parseResponse returns null on any parsing exception, so a malformed reply closes the
        // screen with a toast.
        if (response == null) {
            Toast.makeText(this, "Return not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadingBar.setVisibility(View.GONE);
        usernameView.setText(response.customerName);
        addressView.setText(response.pickupAddress);
        try {
            // Any exception while filling the adapter or views, such as an empty returnProducts
            // list at get(0), is caught and turned into the generic error message.
            productAdapter.setProducts(response.orderDetail.products);
            productAdapter.setReturnProducts(response.returnProducts);
            productAdapter.notifyDataSetChanged();
            // Appending an empty string turns the return type into text whatever its type; this
            // replaces the note set from the intent in onCreate.
            productAdapter.setSupportNote(response.returnProducts.get(0).returnType + "");
            showReturnDetails(response);
        } catch (Exception e) {
            e.printStackTrace();
            TextView error = findViewById(R.id.tv_msg);
            if (error != null) {
                error.setVisibility(View.VISIBLE);
                error.setText("Some thing went wrong.\n");
            }
        }
    }

    @Override
    public ReturnDetailBean parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Stored in the field as well as returned, so postComment can read the ticket id
            // later.
            returnDetail = new ReturnDetailBean();
            returnDetail.parseResponse(jsonObject);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
        return returnDetail;
    }

    @Override
    public void onError(VolleyError error) {
        LogUtils.logException(error);
        loadingBar.setVisibility(View.GONE);
        TextView error1 = findViewById(R.id.tv_msg);
        if (error1 != null) {
            error1.setVisibility(View.VISIBLE);
            error1.setText("Some thing went wrong.\nPlease check your internet connection.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_return_details);

        setupDrawerToolbar("Return Details");

        Intent intent = getIntent();
        if (intent != null) {
            returnId = getIntent().getStringExtra("return_id");
            imagePath = getIntent().getStringExtra("imagePath");
            items = getIntent().getStringExtra("items");
        }
        // A missing or blank id shows an error and hides the spinner; the comments request further
        // down still runs either way.
        if (returnId == null || returnId.trim().equalsIgnoreCase("")) {
            TextView error = findViewById(R.id.tv_msg);
            error.setVisibility(View.VISIBLE);
            error.setText("Invalid Return Id");
            findViewById(R.id.pb_loading).setVisibility(View.GONE);
        } else {
            loadReturnDetails();
        }

        RecyclerView rvProducts = findViewById(R.id.rv_product_list);
        loadingBar = findViewById(R.id.pb_loading);
        usernameView = findViewById(R.id.tv_username);
        addressView = findViewById(R.id.tv_address);

        rvProducts.setLayoutManager(new LinearLayoutManager(this));
        productAdapter = new OrderListAdapter2(new ArrayList<>());
        // The image path from the intent is passed to the adapter as its fallback image URL.
        productAdapter.setFallbackImageUrl(imagePath);
        productAdapter.setReturnMode(true);
        productAdapter.setSupportNote(items);
        rvProducts.setAdapter(productAdapter);

        loadComments();
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * One parsed comment; every field defaults to an empty string when its key is missing, except
     * timeAgo, which stays null if the date cannot be parsed.
     */
    private static class ReturnComment {
        String body;
        String type;
        String created;
        String poster;
        String timeAgo;

        ReturnComment(JSONObject commentObj) {
            this.body = JsonUtils.optString("body", commentObj, "");
            this.type = JsonUtils.optString("type", commentObj, "");
            this.created = JsonUtils.optString("created", commentObj, "");
            this.poster = JsonUtils.optString("poster", commentObj, "");
            Date date = null;
            // Timestamps are expected as "yyyy-MM-dd HH:mm:ss" and are read in the device's
            // default time zone.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                date = format.parse(created);
                long timeOfComment = date.getTime();
                long diff = System.currentTimeMillis() - timeOfComment;
                long secs, mins, hours, days;
                secs = diff / 1000;
                mins = secs / 60;
                hours = mins / 60;
                days = hours / 24;
                // Units are chosen from smallest to largest using whole-number division; for
                // example, diff = 90,000 ms gives secs = 90 and mins = 1, so the result is "1 min
                // ago". A timestamp at or after the current time gives diff < 1 and "few secs
                // ago".
                if (diff < 1) {
                    timeAgo = "few secs ago";
                } else if (secs < 60) {
                    timeAgo = secs + (secs > 1 ? " secs" : " sec") + " ago";
                } else if (mins < 60) {
                    timeAgo = mins + (mins > 1 ? " mins" : " min") + " ago";
                } else if (hours < 24) {
                    timeAgo = hours + (hours > 1 ? " hours" : " hour") + " ago";
                } else {
                    // A day count of exactly 1 is singular; larger counts are plural.
                    timeAgo = days + (days == 1 ? " day" : " days") + " ago";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }
}
