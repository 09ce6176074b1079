/*
 * Loads one ordered product's details for review, lets the user give a star rating and comment,
 * and posts the review. onCreate reads product and order ids from the "data" bundle, starts the
 * detail request, then binds views. parseResponse fills productDetails and merchantDetails as a
 * side effect and returns null, so onSuccess reads those fields rather than its argument.
 * Submitting runs from submitClickListener to submitReview; on a "200" status its
 * ReviewSubmitListener returns RESULT_OK with IS_UPDATED and finishes.
 */
package com.veldania.activities.myaccount;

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
import com.veldania.R;
import com.veldania.VeldaniaApplication;
import com.veldania.analytics.GoogleTracker;
import com.veldania.activities.BaseActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.eventbus.EventBus;
import com.veldania.network.RequestManager;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateProductActivity extends BaseActivity implements TokenRequester.Listener<JSONObject> {

	/**
	 * Both are set only by parseResponse, and only when the response holds a JSON array; if both
	 * stay null, onSuccess shows the already-reviewed message instead of the form.
	 */
	private MerchantInfo merchantDetails;
	private ProductInfo productDetails;
	private String orderId = "";
	private String productId = "";
	private LoadingDialog progressDialog;
	private ImageView productImage;
	private TextView productNameView;
	private TextView alreadyReviewedView;
	private RatingBar ratingBar;
	private EditText commentField;
	/**
	 * Star value passed in by the caller (0 when absent), placed on the rating bar in initViews.
	 */
	private float initialRating;
	private ScrollView mainScroll;
	private ProgressBar loadingBar;

	/**
	 * Product block of the detail response: missing keys become empty strings, and the rating
	 * arrives as text converted through NumberUtils.parseFloatOrZero.
	 */
	static class ProductInfo {
		String productName; 
		String productImage; 
		String total; 
		String status; 
		String saleDate; 
		float productRating;

		ProductInfo(JSONObject jsonObject) {
			productName = JsonUtils.optString("product_name", jsonObject, "");
			productImage = JsonUtils.optString("product_image", jsonObject, "");
			total = JsonUtils.optString("total", jsonObject, "");
			status = JsonUtils.optString("status", jsonObject, "");
			saleDate = JsonUtils.optString("sale_date", jsonObject, "");
			productRating = NumberUtils.parseFloatOrZero(JsonUtils.optString("product_rating", jsonObject, ""));
		}
	}

	/**
	 * Merchant block of the same response, read the same way as ProductInfo.
	 */
	static class MerchantInfo {
		String company_id;
		String company_name;
		String merchantCity;
		String merchant_logo_url;
		float merchantRating;

		MerchantInfo(JSONObject b) {
			company_id = JsonUtils.optString("company_id", b, "");
			company_name = JsonUtils.optString("company_name", b, "");
			merchantCity = JsonUtils.optString("merchant_city", b, "");
			merchant_logo_url = JsonUtils.optString("merchant_logo_url", b, "");
			merchantRating = NumberUtils.parseFloatOrZero(JsonUtils.optString("merchant_rating", b, ""));
		}
	}

	private View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// A rating of 0 means no star was chosen, so submission stops here with a toast.
				if (ratingBar.getRating() == 0) {
					Toast.makeText(RateProductActivity.this, "Please rate the product.", Toast.LENGTH_LONG).show();
					return;
				}
				GoogleTracker.trackEvent("RateProductAndMerchant", "Click", "Submit Form", RateProductActivity.this);
				JSONObject postData = new JSONObject();
				postData.put("product_id", productId);
				postData.put("order_id", orderId);
				// With no stored user id the default is null, and org.json's put then drops the
				// key instead of storing a value.
				postData.put("user_id", PrefsHelper.getString(RateProductActivity.this, "user_id", null));
				postData.put("product_rating", ratingBar.getRating());
				postData.put("review", commentField.getText().toString().trim());
				postData.put("platform", "A");
				postData.put("key", "YOUR_API_KEY");
				MoEngageTracker.trackRating(RateProductActivity.this, productId, orderId, ratingBar.getRating());
				submitReview(RateProductActivity.this, postData);
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.setTransparentStatusBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_product);
		// All values come from a nested bundle under "data". Without it, productId and orderId
		// stay empty and initialRating stays 0.
		Bundle data = getIntent().getBundleExtra("data");
		if (data != null) {
			productId = data.getString("product_id");
			orderId = data.getString("orderId");
			initialRating = data.getFloat("star_rating", 0);
			// Callers may pass the order id as "orderId" or "order_id"; the second is read only
			// when the first is missing or empty.
			if (!AppUtils2.isNotEmpty(orderId)) {
				orderId = data.getString("order_id");
			}
		}

		setupDrawerToolbar("Write Review");
		// The detail request is started before initViews assigns the views that onSuccess touches.
		loadProductDetails();
		initViews();
	}

	private void initViews() {
		mainScroll = (ScrollView) findViewById(R.id.sv_main);
		TextView Submit = (TextView) findViewById(R.id.Submit);
		productImage = (ImageView) findViewById(R.id.product_image);
		productNameView = (TextView) findViewById(R.id.product_name);
		ratingBar = (RatingBar) findViewById(R.id.product_rating);
		commentField = (EditText) findViewById(R.id.product_comment);
		alreadyReviewedView = (TextView) findViewById(R.id.tv_alreadyReviewed);
		loadingBar = (ProgressBar) findViewById(R.id.pb_loadingData);
		
		// The form stays hidden until onSuccess finds parsed details.
		mainScroll.setVisibility(View.GONE);
		Submit.setOnClickListener(submitClickListener);
		ratingBar.setRating(initialRating);
	}

	private void loadProductDetails() {
		TokenRequester<JSONObject> requester = new TokenRequester<JSONObject>(this, this);
		requester.setCacheEnabled(true);
		// The order id is appended directly after rateProductDetailsUrl, followed by product id,
		// key and user id, and the response may be served from cache.
		requester.fetch(ServiceUrls.rateProductDetailsUrl + orderId + "&product_id=" + productId + "&key=YOUR_API_KEY&user_id="
						+ PrefsHelper.getString(this, "user_id", ""));
	}

	/**
	 * The argument is not used. If only part of the response parsed, for example merchant details
	 * present but product details missing, the form is shown without name or image.
	 */
	@Override
	public void onSuccess(JSONObject c) {
		loadingBar.setVisibility(View.GONE);
		if (null != productDetails) {
			loadImage(productDetails.productImage, productImage);
			productNameView.setText(productDetails.productName);
	    }
		if (merchantDetails != null || productDetails != null) {
			mainScroll.setVisibility(View.VISIBLE);
		} else {
			alreadyReviewedView.setVisibility(View.VISIBLE);
		}
	}

	private void loadImage(String url, ImageView imageView) {
		RequestManager.loadImage(this, url, imageView);
	}

	/**
	 * Only the first element of the "response" array is used. A missing "response" key, an empty
	 * array or a missing details object throws JSONException, which is logged; a field assigned
	 * before the failure keeps its value.
	 */
	@Override
	public JSONObject parseResponse(String response) {
		try {
			if (AppUtils2.isNotEmpty(response)) {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.get("response") instanceof JSONArray) {
					merchantDetails = new MerchantInfo(jsonObject.getJSONArray("response")
							.getJSONObject(0).getJSONObject("merchant_details"));
					productDetails = new ProductInfo(jsonObject.getJSONArray("response")
							.getJSONObject(0).getJSONObject("product_details"));
				}
			}
		} catch (JSONException e) {
			LogUtils.logException(e);
		}
		return null;
	}

    /**
     * A new instance is made for each submit, so successMessage starts null every time.
     * parseResponse sets it only for a status of "200", and onSuccess decides on that field, not
     * on its argument.
     */
    class ReviewSubmitListener implements TokenRequester.Listener<String> {
        String successMessage;

        @Override
        public void onSuccess(String response) {
            LoadingDialog.dismiss(progressDialog);

            if (successMessage != null) {
            	GoogleTracker.trackEvent("Rate Product and Merchant", "Click",
						"Feedback posted on VeldaNia",RateProductActivity.this);
            	EventBus.getInstance().post("return_filed", "");
				Intent intent = new Intent();
				intent.putExtra("IS_UPDATED", true);
				// RESULT_OK is the code RateYourPurchaseActivity.onActivityResult checks before
				// opening its thank-you screen.
				setResult(RESULT_OK, intent);
				RateProductActivity.this.finish();
            } else {
                Toast.makeText(RateProductActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public String parseResponse(String response) {
            try {
				// A null body, a non-JSON body or any other status leaves successMessage null,
				// which onSuccess reports as a server error.
				if (response != null && "200".equalsIgnoreCase(JsonUtils.optString("status", new JSONObject(response)))) {
                	successMessage = "Thanks for giving product review.";
                }
            } catch (Exception x) {
            	LogUtils.logException(x);
            }
            return successMessage;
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

	@Override
	public void onError(VolleyError error) {
		// A failed detail load is only logged: the loading bar stays visible, and neither the form
		// nor the already-reviewed message is shown.
		LogUtils.logException(error);
	}

	@Override
	public void onStart() {
		super.onStart();
		Hashtable<String, Object> filed = new Hashtable<>();
		filed.put("pageName.page", "Review Page:Feedback");
		AnalyticsTracker.trackState(this, "pageName.page", filed);
		// Screen tracking errors are caught so they cannot stop onStart.
		try {
			GoogleTracker.trackScreen(this, "RateProductAndMerchant");
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * The keyboard is hidden and a non-cancelable dialog shown before the POST;
	 * ReviewSubmitListener dismisses the dialog on success or error.
	 */
	private void submitReview(Activity activity, JSONObject postData) {
		AppUtils2.hideKeyboard(activity);
		progressDialog = new LoadingDialog(this);
		progressDialog.show();
		progressDialog.setCancelable(false);
		ReviewSubmitListener responseListener = new ReviewSubmitListener();
		TokenRequester<String> requestReview = new TokenRequester<String>(activity, responseListener);
		requestReview.setMethod(Request.Method.POST);
		requestReview.setRequestBody(postData.toString());
		requestReview.fetch(ServiceUrls.addFeedbacksUrl);
	}

}
