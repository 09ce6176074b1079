/*
 * Shows a merchant's profile screen from a JSON payload and rating numbers passed in the fragment
 * arguments. onCreate parses the arguments into fields, onCreateView inflates the layout, and
 * onActivityCreated then calls displayView, which fills ratings, address, description, logo,
 * top-rated badge and the rating-distribution circle from those fields. The "view store" label is
 * wired to onClick, which asks PLPNetworkUtils to open that merchant's product listing using the
 * stored company id. Screen views and store clicks are reported through GoogleTracker.
 */
package com.veldania.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CircleAngleAnimation;
import com.veldania.properties.AppConfig;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.view.RatingCircle;
import com.veldania.utils.NumberUtils;
import com.veldania.properties.ServiceUrls;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class MerchantDetailsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Parsed from the "data" argument in onCreate; it stays null if parsing fails or no arguments
	 * were given, and displayView reads it for nearly every field.
	 */
	private JSONObject jsonObject;
	private ImageLoader imageLoader;
	/**
	 * These three rating values come straight from the arguments and stay 0 when no arguments are
	 * supplied.
	 */
	private float merchant_rating_value = 0;
	private int positive_rating_value = 0;
	private int total_rating_value = 0;

	/**
	 * Used only by onClick to build the store URL; it becomes null if the arguments carry no
	 * "company_id" string.
	 */
	private String company_id = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
		Bundle arg = getArguments();

		if (arg != null) {
			try {
				// A malformed or absent "data" string is only logged, so the fragment still loads
				// with a null jsonObject.
				jsonObject = new JSONObject(arg.getString("data"));
			} catch (Exception e) {
				LogUtils.logException(e);
			}
			merchant_rating_value = arg.getFloat("merchant_rating_value");
			positive_rating_value = arg.getInt("positive_rating_value");
			total_rating_value = arg.getInt("total_rating_value");

			company_id = arg.getString("company_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without a parent there is no view, so getView() stays null and displayView returns at
		// its first check.
		if (container == null) {
			return null;
		}
		return inflater.inflate(R.layout.merchant_detail, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the inflated layout and the fields parsed in onCreate are
		// both available here.
		displayView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Called on each start, so returning to this screen logs another screen view.
		GoogleTracker.trackScreen(getActivity(), "MerchantDetails");
	}

	/**
	 * Any JSONException from a required key, or a null jsonObject, jumps to the outer catch,
	 * leaving every view after the failing step with its layout defaults.
	 */
	public void displayView() {
		try {
			if (getView() == null)
				return;

			RatingBar ratings = (RatingBar) getView().findViewById(R.id.ratings);
			ratings.setRating(merchant_rating_value);

			TextView company = (TextView) getView().findViewById(R.id.company_name);

			ImageView seller_image = (ImageView) getView().findViewById(R.id.seller_image);
			TextView tvMerchantSince = (TextView) getView().findViewById(R.id.merchantsince);
			TextView tvInstock = (TextView) getView().findViewById(R.id.instock);

			TextView tvlocation = (TextView) getView().findViewById(R.id.location);
			TextView tvProductsSold = (TextView) getView().findViewById(R.id.products_sold);
			TextView descriptionTxt = (TextView) getView().findViewById(R.id.description_text);

			// "#.0" always prints one decimal and no forced leading zero: 4 becomes "4.0" and 0.5
			// becomes ".5".
			DecimalFormat df = new DecimalFormat("#.0");

			// Only the first entry of merchant_rating is read; a missing or empty array throws and
			// ends the display here.
			JSONObject merchantRating = jsonObject.getJSONArray("merchant_rating").getJSONObject(0);

			// Each sub-score falls back to 0 when its string does not parse, so the bar and text
			// then show 0 and ".0".
			float shippingPrice = NumberUtils.parseFloatOrZero(merchantRating.getString("shipping_time"));
			float shippingCost = NumberUtils.parseFloatOrZero(merchantRating.getString("shipping_cost"));
			float productQuality = NumberUtils.parseFloatOrZero(merchantRating.getString("product_quality"));
			float valueForMoney = NumberUtils.parseFloatOrZero(merchantRating.getString("value_for_money"));

			RatingBar ratings_shiping_time = (RatingBar) getView().findViewById(R.id.shiping_time_ratings);
			TextView shiping_time_txt = (TextView) getView().findViewById(R.id.shiping_time_text);

			RatingBar ratings_shiping_cost = (RatingBar) getView().findViewById(R.id.shiping_cost_ratings);
			TextView shiping_cost_txt = (TextView) getView().findViewById(R.id.shiping_cost_text);

			RatingBar ratings_quality = (RatingBar) getView().findViewById(R.id.shiping_quality_ratings);
			TextView quality_txt = (TextView) getView().findViewById(R.id.shiping_quality_text);

			RatingBar ratings_value = (RatingBar) getView().findViewById(R.id.shiping_value_ratings);
			TextView value_txt = (TextView) getView().findViewById(R.id.shiping_value_text);

			ratings_shiping_time.setRating(shippingPrice);
			shiping_time_txt.setText(df.format(shippingPrice));

			ratings_shiping_cost.setRating(shippingCost);
			shiping_cost_txt.setText(df.format(shippingCost));

			ratings_quality.setRating(productQuality);
			quality_txt.setText(df.format(productQuality));

			ratings_value.setRating(valueForMoney);
			value_txt.setText(df.format(valueForMoney));

			String strloc = JsonUtils.optString("merchant_location", jsonObject);
			String strSince = JsonUtils.optString("merchant_since", jsonObject);
			String totalProductSold = JsonUtils.optString("total_product_sold", jsonObject);
			JSONObject comObj = JsonUtils.getJsonObject("company_data", jsonObject);
			String isTrm = JsonUtils.optString("is_trm", comObj);
			String description = JsonUtils.optString("company_description", comObj);
			String superState = JsonUtils.optString("state", comObj);
			String seoName = JsonUtils.optString("seo_name", comObj);
			String requestAccName = JsonUtils.optString("request_account_name", comObj);

			JSONObject merchantWareAdd =  JsonUtils.optJsonObjectAt(0,JsonUtils.getJsonArray("merchant_warehouse_address", jsonObject));
			String address1=JsonUtils.optString("warehouse_address1", merchantWareAdd);
			String address2=JsonUtils.optString("warehouse_address2", merchantWareAdd);
			String address3=JsonUtils.optString("warehouse_city", merchantWareAdd);
			String address4=JsonUtils.optString("warehouse_state", merchantWareAdd);
			String address5=JsonUtils.optString("warehouse_pin", merchantWareAdd);
			
			// Each non-empty part adds itself plus ", ", for example "12 Main St", "Pune" and
			// "411001" give "12 Main St, Pune, 411001"; if the pin is empty the text ends with ",
			// ".
			String tempAdd = "";
			if (AppUtils2.isNotEmpty(address1)) {
			    tempAdd += address1 + ", ";
			}
			
			if (AppUtils2.isNotEmpty(address2)) {
			    tempAdd += address2 + ", ";
			}
			
			if (AppUtils2.isNotEmpty(address3)) {
			    tempAdd += address3 + ", ";
			}
			
			if (AppUtils2.isNotEmpty(address4)) {
			    try {
			    	address4 = AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(address4));
			    } catch (Exception e) {
			    	// unknown state code: keep the raw value
			    }
			    tempAdd += address4 + ", ";
			}
			
			if (AppUtils2.isNotEmpty(address5)) {
			    tempAdd += address5;
			}

			// Only when all five warehouse parts are empty does the address fall back to
			// merchant_location, adding the state name looked up from company_data's state code; a
			// failed lookup keeps just the location.
			if(!AppUtils2.isNotEmpty(tempAdd)){
				try {
					if (AppUtils2.isNotEmpty(superState)) {
						tempAdd = strloc + ", " + AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(superState));
					} else {
						tempAdd = strloc;
					}
				} catch (Exception e) {
					LogUtils.logException(e);
					tempAdd = strloc;
				}
			}
			
			TextView tv_address = (TextView) getView().findViewById(R.id.tv_address);
			TextView tv_name = (TextView) getView().findViewById(R.id.tv_name);
			TextView tv_website = (TextView) getView().findViewById(R.id.tv_website);
			
			tv_address.setText(Html.fromHtml("<b>Address:</b> <font color='#000000'>" + tempAdd));
			tv_name.setText(Html.fromHtml("<b>Name:</b> <font color='#000000'>" + requestAccName));

			if(AppUtils2.isNotEmpty(seoName)){
				// The webpage line is built from seo_name as a subdomain; without one the row is
				// hidden, 8 being the value of View.GONE.
				tv_website.setText(Html.fromHtml("<b>Webpage:</b> https://" + seoName + ".storefront.example"));
			}
			else{
				tv_website.setVisibility(8);
			}
			
			// The whole description block is shown or hidden, not just its text, so an empty
			// description leaves no blank heading.
			if (AppUtils2.isNotEmpty(description)) {
				getView().findViewById(R.id.description).setVisibility(View.VISIBLE);
				descriptionTxt.setText(description.trim());
			} else {
				getView().findViewById(R.id.description).setVisibility(View.GONE);
			}

			// Unlike the optString reads above, getString throws when total_product or
			// company_data.company is missing, ending the display before the info lines below are
			// set.
			String total_product = jsonObject.getString("total_product");
			String companyTitle = jsonObject.getJSONObject("company_data").getString("company");

			// This inner catch only guards the four info lines, so a failure there still lets the
			// company name, logo and ratings be shown.
			try {
				if (strSince != null) {
					tvMerchantSince.setText(Html.fromHtml("<b>Merchant since: </b><font color='#000000'>"+strSince));
				}
				if (strloc != null) {
					tvlocation.setText(Html.fromHtml("<b>Location: </b><font color='#000000'>"+strloc));
				}
				if (total_product != null) {
					tvInstock.setText(Html.fromHtml("<b>Total products in stock: </b><font color='#000000'>"	+ total_product));
				}
				if (totalProductSold != null) {
					tvProductsSold.setText(Html.fromHtml("<b>Total products sold till date: </b><font color='#000000'>"+ totalProductSold));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			company.setText(companyTitle);
			// The logo is shown only when logos_data has a Customer_logo entry; its trimmed
			// filename is appended to the image base URL, and any lookup failure hides the image.
			if (jsonObject.getJSONObject("company_data").has("logos_data")) {
				try {
					JSONObject imageUrlData = jsonObject.getJSONObject("company_data").getJSONObject("logos_data");
					if (imageUrlData.has("Customer_logo")) {
						String image = "http://cdn.storefront.example/images/" + imageUrlData.getJSONObject("Customer_logo").getString("filename").trim();
						seller_image.setVisibility(View.VISIBLE);
						// The loading icon is used both as placeholder and as the error image, so
						// a failed download keeps showing it.
						imageLoader.get(image, ImageLoader.getImageListener(seller_image,R.drawable.loading_icon, R.drawable.loading_icon));
					} else {
						seller_image.setVisibility(8);
					}
				} catch (Exception e) {
					seller_image.setVisibility(8);
				}
			} else {
				seller_image.setVisibility(8);
			}

			// Only the exact string "Y" shows the top-rated badge and the positive-review
			// percentage; any other value, including null, hides the seller_istrm block.
			if ("Y".equals(isTrm)) {
				TextView seller_text = (TextView) getView().findViewById(R.id.seller_text);
				seller_text.setText(Html.fromHtml("<b><font color='#000000'>Top Rated Merchant</font></b><br>Merchant exhibits prompt delivery and the highest standards for customer service, return, pricing, brands/selection."));
				TextView tvPostive_reviews = (TextView) getView().findViewById(R.id.tv_positive_reviews);
				tvPostive_reviews.setText(positive_rating_value + "%");
			} else {
				getView().findViewById(R.id.seller_istrm).setVisibility(View.GONE);
			}

			TextView tv_total_rating = (TextView) getView().findViewById(R.id.tv_total_rating);
			TextView tv_total_rating_review = (TextView) getView().findViewById(R.id.tv_total_reviews);
			// isNull is true both for a missing key and for an explicit JSON null, and either
			// hides the distribution header and table.
			if (jsonObject.isNull("merchant_distribution_rating")) {
				getView().findViewById(R.id.headerBlack).setVisibility(View.GONE);
				getView().findViewById(R.id.tableLayout).setVisibility(View.GONE);
			} else {
				JSONObject ratingData = jsonObject.getJSONObject("merchant_distribution_rating");
				String totalRatingCount = JsonUtils.optString("total_ratings_count", ratingData);
				
				// Sets the same merchant_rating_value as at the top, while the count text uses
				// total_rating_value from the arguments rather than the JSON.
				ratings.setRating(merchant_rating_value);
				tv_total_rating.setText(total_rating_value+"");
				tv_total_rating_review.setText(ratingData.getString("total_reviews")+"");
			
				// 72 degrees per rating point, so a rating of 5 fills the circle
				int totalRating = (int) (72 * NumberUtils.parseFloatOrZero(totalRatingCount));
				
				RatingCircle _view = (RatingCircle) getView().findViewById(R.id.rc_outercircle);
				TextView tvRatigInsideCircle = (TextView) getView().findViewById(R.id.tv_circle_rating);
				
				CircleAngleAnimation animation = new CircleAngleAnimation(_view, totalRating);
				animation.setDuration(1500);
				// The animation runs for 1.5 seconds each time displayView reaches this branch.
				_view.startAnimation(animation);
				tvRatigInsideCircle.setText(AppUtils2.formatDecimal(NumberUtils.parseFloatOrZero(totalRatingCount)) + "");
			}

			TextView tvViewStore = (TextView) getView().findViewById(R.id.view_store);
			// The listener is attached last, so if any earlier required field fails the store link
			// is never wired.
			tvViewStore.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		// Builds a MERCHANT_STORE request whose base URL is merchantStoreUrl followed by the
		// company id, and passes the id again as extraVal for the listing screen.
		if (v.getId() == R.id.view_store) {
			final String companyId = company_id;
			String pageurl = ServiceUrls.merchantStoreUrl + companyId;
			LogUtils.logDebugTag("DS", "NEW PLP code companyId=" + companyId);

			GetProductHelperBean temp = new GetProductHelperBean();
			temp.baseUrlType = "MERCHANT_STORE";
			temp.baseUrl = pageurl;
			temp.isOpenNewPLP = true;
			temp.extraVal = companyId+"";
			// Passing null as the third argument and isOpenNewPLP true hands the request to
			// PLPNetworkUtils, which loads the products for that store.
			PLPNetworkUtils.getInstance(getActivity()).getProduct(getActivity(), temp, null);
		}
		// Sits outside the id check, so any click routed to this listener is logged as "View
		// Store".
		GoogleTracker.trackEvents("MerchantDetails", "Click", "View Store", getActivity());
	}
}
