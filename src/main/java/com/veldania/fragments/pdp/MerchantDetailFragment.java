/*
 * Shows a merchant's profile on a product page, from a JSON object passed in the fragment
 * arguments. onCreate reads that JSON and the rating values from the arguments, onCreateView
 * inflates the layout only when a container is given, and onActivityCreated fills the views from
 * the stored data. The View Store link, wired last, opens the merchant's product list. Each click
 * and each start of the fragment is reported to the analytics tracker.
 */
package com.veldania.fragments.pdp;

import com.veldania.analytics.GoogleTracker;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldania.R;
import com.veldania.VeldaniaApplication;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.network.RequestManager;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.RatingCircleAnimation;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.network.PlpApiClient;
import com.veldania.view.RatingCircle;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class MerchantDetailFragment extends Fragment implements OnClickListener {

	/**
	 * Parsed from the "data" argument; it stays null when that argument is absent or not valid
	 * JSON, and filling the views then stops at the first read.
	 */
	private JSONObject merchantData;
	/**
	 * Taken from the arguments; Bundle getters give 0 for missing keys.
	 */
	private float merchantRating=0.0f;
	private int positiveRating=0, totalRating=0;
	/**
	 * Replaced by the "company_id" argument when a bundle is present, and becomes null if the
	 * bundle lacks that key.
	 */
	private String companyId="";

	/**
	 * All reads and view updates run in one try block, so the first exception stops everything
	 * after it, leaving later views as laid out and the View Store link without a listener; the
	 * exception is only printed.
	 */
	private void populateMerchantDetails() {
		try {
            // Without a view, for example when onCreateView returned null for a missing container,
            // there is nothing to fill.
            if(getView()==null) {
                return;
            }
			RatingBar rating = (RatingBar) getView().findViewById(R.id.ratings);
			rating.setRating(this.merchantRating);
			
			TextView companyName = (TextView) getView().findViewById(R.id.company_name);
			ImageView sellerLogo = (ImageView) getView().findViewById(R.id.seller_image);
			TextView merchantSince = (TextView) getView().findViewById(R.id.merchantsince);
			TextView merchantInStock = (TextView) getView().findViewById(R.id.instock);
			TextView location = (TextView) getView().findViewById(R.id.location);
			TextView productSold = (TextView) getView().findViewById(R.id.products_sold);
			TextView description = (TextView) getView().findViewById(R.id.description_text);
			// One decimal place, so a score of 4 shows as "4.0" and 3.75 as "3.8".
			DecimalFormat df = new DecimalFormat("#.0");
			
			// Only the first entry of merchant_rating is read; each of its four scores sets both a
			// bar and a one-decimal label.
			JSONObject ms_rating = merchantData.getJSONArray("merchant_rating").getJSONObject(0);
			float shipping_time =NumberUtils.parseFloatOrZero(ms_rating.getString("shipping_time"));
			float shipping_cost =NumberUtils.parseFloatOrZero(ms_rating.getString("shipping_cost"));
			float product_quality =NumberUtils.parseFloatOrZero(ms_rating.getString("product_quality"));
			float value_for_money =NumberUtils.parseFloatOrZero(ms_rating.getString("value_for_money"));
			RatingBar shippingTimeBar = (RatingBar) getView().findViewById(R.id.shiping_time_ratings);
			TextView shippingTimeText = (TextView) getView().findViewById(R.id.shiping_time_text);
			RatingBar shippingCostBar = (RatingBar) getView().findViewById(R.id.shiping_cost_ratings);
			TextView shippingCostText = (TextView) getView().findViewById(R.id.shiping_cost_text);
			RatingBar productQualityBar = (RatingBar) getView().findViewById(R.id.shiping_quality_ratings);
			TextView productQualityText = (TextView) getView().findViewById(R.id.shiping_quality_text);
			RatingBar valueMoneyBar = (RatingBar) getView().findViewById(R.id.shiping_value_ratings);		
			TextView valueMoneyText = (TextView) getView().findViewById(R.id.shiping_value_text);
			shippingTimeBar.setRating(shipping_time);
			shippingTimeText.setText(df.format(shipping_time));
			shippingCostBar.setRating(shipping_cost);
			shippingCostText.setText(df.format(shipping_cost));			
			productQualityBar.setRating(product_quality);
			productQualityText.setText(df.format(product_quality));
			valueMoneyBar.setRating(value_for_money);
			valueMoneyText.setText(df.format(value_for_money));

            String loc = JsonUtils.optString("merchant_location", merchantData);
            String since = JsonUtils.optString("merchant_since", merchantData);
            String prodSold = JsonUtils.optString("total_product_sold", merchantData);
            JSONObject companyDataObject = JsonUtils.getJsonObject("company_data", merchantData);
            String isTrm = JsonUtils.optString("is_trm", companyDataObject);
            String companyDesc = JsonUtils.optString("company_description", companyDataObject);
            String state = JsonUtils.optString("state", companyDataObject);
            String website = JsonUtils.optString("seo_name", companyDataObject);

            String cName = JsonUtils.optString("request_account_name", companyDataObject);
            // Only the first warehouse address is used.
            JSONObject warehouse = JsonUtils.optJsonObjectAt(0, JsonUtils.getJsonArray("merchant_warehouse_address", merchantData));
            String warehouseAddress1 = JsonUtils.optString("warehouse_address1", warehouse);
            String warehouseAddress2 = JsonUtils.optString("warehouse_address2", warehouse);
            String warehouseCity = JsonUtils.optString("warehouse_city", warehouse);
            String warehouseState = JsonUtils.optString("warehouse_state", warehouse);
            String warehousePin = JsonUtils.optString("warehouse_pin", warehouse);

            // Each non-empty part is followed by ", " except the pin, so parts A1, C and P give
            // "A1, C, P", and a missing pin leaves a trailing ", ".
            String address = "";
            if (AppUtils2.isNotEmpty(warehouseAddress1)) {
                address += warehouseAddress1 + ", ";
            }
            if (AppUtils2.isNotEmpty(warehouseAddress2)) {
                address += warehouseAddress2 + ", ";
            }
            if (AppUtils2.isNotEmpty(warehouseCity)) {
                address += warehouseCity + ", ";
            }
            if (AppUtils2.isNotEmpty(warehouseState)) {
                // The state code becomes a name through its index in AppConfig.stateCodes, looked
                // up in AppConfig.stateNames; if that lookup throws, for example when indexOf
                // returns -1, the code itself is used.
                try {
                    address += AppConfig.stateNames
                            .get(AppConfig.stateCodes.indexOf(warehouseState)) + ", ";
                } catch (Exception e) {
                    address += warehouseState + ", ";
                }
            }
            if (AppUtils2.isNotEmpty(warehousePin)) {
                address += warehousePin;
            }

            // With no warehouse parts, the merchant location is used, followed by the company
            // state's name when one is set; a failed state lookup is logged and leaves just the
            // location.
            if (!AppUtils2.isNotEmpty(address)) {
                try {
                    if (AppUtils2.isNotEmpty(state)) {
                        address = loc + ", " + AppConfig.stateNames
                                .get(AppConfig.stateCodes.indexOf(state));
                    } else {
                        address = loc;
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    address = loc;
                }
            }
            TextView tvAddress = (TextView) getView().findViewById(R.id.tv_address);
            TextView tvName = (TextView) getView().findViewById(R.id.tv_name);
            TextView tvWebsite = (TextView) getView().findViewById(R.id.tv_website);
            tvAddress.setText(Html.fromHtml("<b>Address:</b> <font color='#000000'>" + address));
            tvName.setText(Html.fromHtml("<b>Name:</b> <font color='#000000'>" + cName));
            // The webpage row is built from seo_name and is hidden when seo_name is empty.
            if (AppUtils2.isNotEmpty(website)) {
                tvWebsite.setText(Html.fromHtml("<b>Webpage:</b> https://" + website + ".store.example"));
            } else {
                tvWebsite.setVisibility(View.GONE);
            }

            if (AppUtils2.isNotEmpty(companyDesc)) {
                getView().findViewById(R.id.description).setVisibility(View.VISIBLE);
                description.setText(companyDesc.trim());
            } else {
                getView().findViewById(R.id.description).setVisibility(View.GONE);
            }

			// getString throws when total_product or company_data.company is missing, which ends
			// filling here and skips everything below.
			String total_inStock = merchantData.getString("total_product");
			String companyNameText = merchantData.getJSONObject("company_data")
					.getString("company");


			// The four text rows are set in their own try, so a failure there is printed and the
			// rest still runs.
			try {
				merchantSince.setText(Html.fromHtml("<b>Merchant since: </b>" + "<font color='#000000'>" + since));
				location.setText(Html.fromHtml("<b>Location: </b>" + "<font color='#000000'>" + loc));
				merchantInStock.setText(Html.fromHtml("<b>Total products in stock: </b>" + "<font color='#000000'>" + total_inStock));
				productSold.setText(Html.fromHtml("<b>Total products sold till date: </b>" + "<font color='#000000'>" + prodSold));
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			companyName.setText(companyNameText);
			// The logo shows only when company_data has logos_data with a Customer_logo entry; its
			// trimmed file name is appended to the CDN path, and any error while reading it hides
			// the logo.
			if (merchantData.getJSONObject("company_data").has("logos_data")) {
				try {
					JSONObject logosData = merchantData.getJSONObject("company_data").getJSONObject("logos_data");
					
					if (logosData.has("Customer_logo")) {
						String imgUrl = "http://cdn.store.example/images/" + logosData.getJSONObject("Customer_logo").getString("filename").trim();
						sellerLogo.setVisibility(View.VISIBLE);
                        RequestManager.loadImageWithPlaceholder(getActivity(), imgUrl, sellerLogo, R.drawable.loading_icon, R.drawable.loading_icon);
					} else {
						sellerLogo.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					sellerLogo.setVisibility(View.GONE);
				}
			} else {
				sellerLogo.setVisibility(View.GONE);
			}
			// The top-rated text, with positiveRating as a percentage, shows only when is_trm is
			// exactly "Y"; otherwise that block is hidden.
			if("Y".equals(isTrm)){
				TextView sellerText = (TextView) getView().findViewById(R.id.seller_text);
				sellerText.setText(Html
						.fromHtml("<b><font color='#000000'>Top Rated Merchant</font></b><br>"
								+ "Merchant exhibits prompt delivery and the highest standards for customer service, "
								+ "return, pricing, brands/selection."));
				TextView positiveReviewsText = (TextView) getView().findViewById(R.id.tv_positive_reviews);
				positiveReviewsText.setText(positiveRating+"%");		
				
			} else {
				getView().findViewById(R.id.seller_istrm).setVisibility(View.GONE);
			}
			
			
			TextView tatalRateText = (TextView) getView().findViewById(R.id.tv_total_rating);			
			TextView totalRevText = (TextView) getView().findViewById(R.id.tv_total_reviews);
			// isNull is true both for a missing key and for a JSON null, and either one hides the
			// rating header and table.
			if(merchantData.isNull("merchant_distribution_rating")){
				getView().findViewById(R.id.headerBlack).setVisibility(View.GONE);
				getView().findViewById(R.id.tableLayout).setVisibility(View.GONE);
			} else {				
				JSONObject merchantDistribution = merchantData.getJSONObject("merchant_distribution_rating");
				String totalRateCount = JsonUtils.optString("total_ratings_count", merchantDistribution);
	            rating.setRating(this.merchantRating);
	            tatalRateText.setText(this.totalRating+ "");
	            totalRevText.setText(merchantDistribution.getString("total_reviews") + "");

                // The circle's animation target is total_ratings_count times 72, cut to an int, so
                // 4.5 gives 324 and 4.2 gives 302; the animation lasts 1500 ms, and the text
                // beside it shows the count itself.
                int outerCircleValue = (int) (NumberUtils.parseFloatOrZero(totalRateCount) * 72);
                RatingCircle outerCircle = (RatingCircle) getView().findViewById(R.id.rc_outercircle);
                TextView ratingCircleText = (TextView) getView().findViewById(R.id.tv_circle_rating);
                Animation animation = new RatingCircleAnimation(outerCircle, outerCircleValue);
                animation.setDuration(1500);
                outerCircle.startAnimation(animation);
                ratingCircleText.setText(AppUtils2.formatDecimal(
                        NumberUtils.parseFloatOrZero(totalRateCount)) + "");

			}
			// The listener is set last, so it exists only when no earlier step threw.
			TextView storeLink = (TextView) getView().findViewById(R.id.view_store);
			storeLink.setOnClickListener(this);
		}
		 catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	/**
	 * Views are filled after onCreate has read the arguments and onCreateView has made the view.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		populateMerchantDetails();
	}
	
	@Override
	public void onClick(View view) {
		// Only the View Store link opens the product list, through a helper marked as a merchant
		// store whose URL ends in companyId and which asks for a new list screen.
		if (view.getId()==R.id.view_store) {
			String companyID = companyId;
			LogUtils.logDebugTag("DS", "NEW PLP code companyId=" + companyID);
			String merchantUrl = ServiceUrls.merchantStoreUrl+companyID;			
			GetProductHelperBean helper = new GetProductHelperBean();
			helper.baseUrlType = "MERCHANT_STORE";
			helper.baseUrl = merchantUrl;
            helper.isOpenNewPLP = true;
            helper.extraVal = "" + companyID;
			PlpApiClient.getInstance().loadProductList(getActivity(), helper, null);	
		}
		
		// The analytics event is sent for every click this listener receives, outside the id
		// check.
		GoogleTracker.trackEvent("MerchantDetails", "Click", "View Store", getActivity());
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // A missing bundle leaves all fields at their defaults; a bad "data" string is logged and
		 // leaves merchantData null, while the rating values are still read.
		 Bundle bundle = this.getArguments();
		 if (bundle != null) {
			try {
				String merchant_D = bundle.getString("data");
				if (merchant_D!=null) {
				merchantData = new JSONObject(merchant_D);}
			} catch (Exception e) {
                LogUtils.logException(e);
			}
		    merchantRating = bundle.getFloat("merchant_rating_value");
		    positiveRating = bundle.getInt("positive_rating_value");
		    totalRating = bundle.getInt("total_rating_value");
		    companyId = bundle.getString("company_id");		    
		 }
		 
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container no view is made, so getView returns null and populateMerchantDetails
		// returns early.
		if(container==null) return null;
		return inflater.inflate(R.layout.merchant_detail, container, false);	
	}

	@Override
	public void onStart() {
		super.onStart();
        // The screen view is reported each time the fragment starts, not only on first creation.
        GoogleTracker.trackScreen(getActivity(), "MerchantDetails");
	}

}
