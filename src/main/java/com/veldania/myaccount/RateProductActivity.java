/*
 * Lets a user rate and review one product from an order. onCreate reads the product id, the order
 * id and a preset star value from the "data" bundle, starts the detail request and then binds the
 * views with the form hidden. The activity itself listens for that request: parseData builds the
 * merchant and product beans from the first element of the response array. onResponse then either
 * reveals the form with the product name and image, or shows the already-reviewed notice when
 * neither bean was built. The submit click posts the rating and review, and
 * MyNetworkResponseForRating finishes with RESULT_OK only when the server returns status "200".
 */
package com.veldania.myaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.eventbus.EventBus;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;
import com.veldania.utils.NumberUtils;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateProductActivity extends VeldaniaBaseActivity implements NetworkRequest.ResponseListener<JSONObject> {

    private EditText etProductComment;
    private MerchantInfoBean merchantInfoBean;
    private ProductDetailsBean productDetailsBean;
    private String productId = "";
    private String companyId = "";
    private String orderId = "";
    private RatingBar rbProductRating;
    private RatingBar rbShippingRating;
    private RatingBar rbCostRating;
    private RatingBar rbQualityRating;
    private RatingBar rbCommunicationRating;
    private TextView tvProductName;
    private ImageView ivProductImage;
    private EditText etMerchantComment;
    private TextView tvAlreadyReviewed;
    private ProgressBar pbLoadingData;
    private ScrollView svMain;
    /**
     * Preset star value from the caller; displayContent copies it into the product rating bar, so
     * the submit check passes without a tap when it is above zero.
     */
    private float ratingaValue;
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(RateProductActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_product);
        Bundle extras;
        // Without the bundle, the ids stay "" and the preset rating stays 0, so the user must pick
        // stars before submitting.
        if ((extras = getIntent().getBundleExtra("data")) != null) {
            productId = extras.getString("product_id");
            orderId = extras.getString("order_id");
            ratingaValue = extras.getFloat("star_rating", 0.0f);
        }
        setToolBar("Write Review");
        // The request starts before displayContent binds the views that onResponse later uses,
        // such as pbLoadingData, svMain and tvProductName.
        fetchRateProductDetail();
        displayContent();
    }

    public void displayContent() {

        svMain = (ScrollView) findViewById(R.id.sv_main);
        TextView submit = (TextView) findViewById(R.id.Submit);
        ivProductImage = (ImageView) findViewById(R.id.product_image);
        tvProductName = (TextView) findViewById(R.id.product_name);
        rbProductRating = (RatingBar) findViewById(R.id.product_rating);
        rbShippingRating = (RatingBar) findViewById(R.id.shipping_rating);
        rbCostRating = (RatingBar) findViewById(R.id.cost_rating);
        rbQualityRating = (RatingBar) findViewById(R.id.quality_rating);
        rbCommunicationRating = (RatingBar) findViewById(R.id.communication_rating);
        etProductComment = (EditText) findViewById(R.id.product_comment);
        etMerchantComment = (EditText) findViewById(R.id.merchant_comment);
        tvAlreadyReviewed = (TextView) findViewById(R.id.tv_alreadyReviewed);
        pbLoadingData = (ProgressBar) findViewById(R.id.pb_loadingData);
        // The form stays hidden until onResponse confirms that details exist; pbLoadingData is
        // visible meanwhile.
        svMain.setVisibility(View.GONE);
        submit.setOnClickListener(click);
        rbProductRating.setRating(ratingaValue);

    }


    @Override
    public void onStart() {
        super.onStart();
        Hashtable<String, Object> stateParams = new Hashtable<String, Object>();
        stateParams.put("pageName.page", "Review Page:Feedback");
        OmnitureTrackingHelper.trackState(this, "pageName.page", stateParams, true);
        try {
            GoogleTracker.trackScreen(this, "RateProductAndMerchant");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void fetchRateProductDetail() {

        NetworkRequest<JSONObject> request = new NetworkRequest<JSONObject>(this, this);
        request.setSecureRequest(true);
        // The values are joined as-is, so orderId lands directly after the base URL string and
        // nothing is URL-encoded.
        String url = ServiceUrls.rateProductDetailsUrl + orderId + "&product_id=" + productId + "&key=YOUR_API_KEY" + "&user_id=" + PrefsHelper.getString(this, "user_id", "");
        request.execute(url);
    }

    // Fills the bean fields; onResponse reads them rather than the returned value.
    @Override
    public JSONObject parseData(String data) {
        try {
            if (AppUtils2.isNotEmpty(data)) {
                JSONObject json = new JSONObject(data);
                // Only an array-valued "response" is read, and only its first element. Any other
                // shape leaves both beans null, which onResponse shows as already reviewed.
                if (json.get("response") instanceof JSONArray) {
                    merchantInfoBean = new MerchantInfoBean(json.getJSONArray("response").getJSONObject(0).getJSONObject("merchant_details"));
                    productDetailsBean = new ProductDetailsBean(json.getJSONArray("response").getJSONObject(0).getJSONObject("product_details"));
                }
            }
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
        return null;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The two beans decide what appears. Both null shows the already-reviewed notice; if
        // either one exists, the form is revealed, with the name and image filled only when
        // productDetailsBean exists.
        pbLoadingData.setVisibility(View.GONE);

        if (merchantInfoBean != null) {
            companyId = merchantInfoBean.companyId;
        }

        if (productDetailsBean != null) {
            loadImage(productDetailsBean.productImage, ivProductImage);
            tvProductName.setText(productDetailsBean.productName);
        }

        if ((merchantInfoBean == null) && (productDetailsBean == null)) {
            tvAlreadyReviewed.setVisibility(View.VISIBLE);
        } else {
            svMain.setVisibility(View.VISIBLE);
        }

    }

    private void loadImage(String url, final ImageView imageView) {
        // Volley's ImageLoader may first call onResponse with no bitmap while the image downloads,
        // hence the null check before setting it.
        VolleySingleton.getInstance(this).getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    imageView.setImageBitmap(response.getBitmap());
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logException(error);
            }
        });
    }

    /**
     * Failures of the detail request are only logged, so the loading bar stays visible and the
     * form stays hidden.
     */
    @Override
    public void onError(VolleyError error) {
        LogUtils.logException(error);
    }

    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // A zero rating blocks submission; the review text is optional and is sent
                // trimmed, possibly empty.
                if (rbProductRating.getRating() == 0) {
                    Toast.makeText(RateProductActivity.this, "Please rate the product.", Toast.LENGTH_LONG).show();
                } else {
                    GoogleTracker.trackEvents("RateProductAndMerchant", "Click", "Submit Form", RateProductActivity.this);
                    JSONObject json = new JSONObject();
                    json.put("product_id", productId);
                    json.put("order_id", orderId);
                    json.put("user_id", PrefsHelper.getString(RateProductActivity.this, "user_id", null));
                    // Sent as the bar's float value; for example, four stars posts 4.0.
                    json.put("product_rating", rbProductRating.getRating());
                    json.put("review", etProductComment.getText().toString().trim());
                    json.put("platform", "A");
                    json.put("key", "YOUR_API_KEY");
                    submitRatingForMerchantAndProduct(RateProductActivity.this, json);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    public void submitRatingForMerchantAndProduct(Activity context, JSONObject requestData) {
        AppUtils2.hideKeyboard(context);
        // The dialog is stored in the field so that both callbacks of MyNetworkResponseForRating
        // can dismiss it.
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        // A new listener is created for each submit, so the message field never carries over from
        // an earlier attempt.
        NetworkRequest<String> networkRequest = new NetworkRequest<String>(context, String.class, new MyNetworkResponseForRating());
        networkRequest.setRequestMethod(Request.Method.POST);
        networkRequest.setBody(requestData.toString());
        networkRequest.execute(ServiceUrls.addFeedbacksUrl);
    }

    class MyNetworkResponseForRating implements NetworkRequest.ResponseListener<String> {

        /**
         * Stays null unless parseData saw status "200"; onResponse branches on this field instead
         * of on its argument.
         */
        String message;

        @Override
        public String parseData(String data) {
            try {
                if (data != null) {
                    JSONObject response = new JSONObject(data);
                    // The status is compared as text, so a body whose status field reads "200"
                    // counts as success.
                    if ("200".equalsIgnoreCase(JsonUtils.optString("status", response))) {
                        message = "Thanks for giving product review.";
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            return message;
        }

        @Override
        public void onResponse(String data) {
            LoadingDialog.dismiss(progressDialog);
            if (message != null) {
                // On success, the "return_filed" event is posted to the event bus, and the caller
                // receives RESULT_OK with IS_UPDATED set to true before the screen closes.
                GoogleTracker.trackEvents("Rate Product and Merchant", "Click", "Feedback posted on VeldaNia", RateProductActivity.this);
                EventBus.getInstance().post("return_filed", "");
                Intent intent = new Intent();
                intent.putExtra("IS_UPDATED", true);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Covers a null body, unparseable JSON and any non-200 status alike.
                Toast.makeText(RateProductActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(progressDialog);
            if (AppUtils2.isNetworkAvailable(RateProductActivity.this)) {
                Toast.makeText(RateProductActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RateProductActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Built from the "merchant_details" object; in the code shown, only companyId is read
     * afterwards.
     */
    class MerchantInfoBean {
        String companyId;
        String companyName;
        String merchantCity;
        String merchantLogoUrl;
        float merchantRating;

        /**
         * Every missing key becomes "", and the rating is run through
         * NumberUtils.parseFloatOrZero.
         */
        public MerchantInfoBean(JSONObject mercahntInfo) {
            companyId = JsonUtils.optString("company_id", mercahntInfo, "");

            companyName = JsonUtils.optString("company_name", mercahntInfo, "");

            merchantCity = JsonUtils.optString("merchant_city", mercahntInfo, "");

            merchantLogoUrl = JsonUtils.optString("merchant_logo_url", mercahntInfo, "");

            merchantRating = NumberUtils.parseFloatOrZero(JsonUtils.optString("merchant_rating", mercahntInfo, ""));

        }
    }

    /**
     * Built from the "product_details" object; onResponse reads productName and productImage from
     * it.
     */
    class ProductDetailsBean {
        String productName;
        String productImage;
        String total;
        String status;
        String saleDate;
        float productRating;

        public ProductDetailsBean(JSONObject productDetails) {
            productName = JsonUtils.optString("product_name", productDetails, "");

            productImage = JsonUtils.optString("product_image", productDetails, "");

            total = JsonUtils.optString("total", productDetails, "");

            status = JsonUtils.optString("status", productDetails, "");


            saleDate = JsonUtils.optString("sale_date", productDetails, "");

            productRating = NumberUtils.parseFloatOrZero(JsonUtils.optString("product_rating", productDetails, ""));

        }

    }

}
