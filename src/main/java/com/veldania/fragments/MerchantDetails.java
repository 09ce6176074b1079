/*
 * A fragment that shows one merchant's profile. onCreate reads a JSON payload, three rating
 * numbers and a company id from its arguments. onActivityCreated then calls populateViews, which
 * fills the inflated layout with sub-ratings, store statistics, the logo, the top-rated badge and
 * the rating distribution. The lifecycle order matters: onAttach stores the activity before
 * onCreate uses it to set up the image loader, and onCreateView must inflate the layout before
 * populateViews calls getView(). The two "view store" links open the store page for companyId.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.NumberUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantDetails extends Fragment implements View.OnClickListener
{
	/**
	 * Set in onAttach. onCreate uses it for the image loader context, and onClick passes it to
	 * page opening and event tracking.
	 */
	private Activity activity;
	/**
	 * Parsed from the "data" argument. It stays null if parsing fails, and then populateViews
	 * throws on its first access and its catch leaves the layout unfilled.
	 */
	JSONObject json;
	/**
	 * Shared singleton; onCreate initialises it and populateViews uses it to load the logo.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions = null;
	/**
	 * These three values come directly from the fragment arguments rather than from the JSON
	 * payload.
	 */
	float merchantRating = 0.0f;
	int positiveRating = 0;
	int totalRating = 0;
	/**
	 * Passed to CommonUtils.companyStoreParams when either store link is clicked.
	 */
	String companyId = "";
		
	/**
	 * Every view lookup goes through getView(), so this only works after onCreateView returned a
	 * layout. The whole body runs in one try block, so any missing JSON key stops filling at that
	 * step and leaves the later views as they were inflated.
	 */
	public void populateViews()
	{
		try
		{
			RatingBar sellerRating = (RatingBar)getView().findViewById(R.id.ratings);
			sellerRating.setRating(merchantRating);
			TextView sellerName = (TextView)getView().findViewById(R.id.company_name);
			ImageView sellerImage = (ImageView)getView().findViewById(R.id.seller_image);
			
			TextView merchantSince = (TextView)getView().findViewById(R.id.merchantsince);
			TextView productsInStock = (TextView)getView().findViewById(R.id.instock);
			TextView location = (TextView)getView().findViewById(R.id.location);
			TextView productsSold = (TextView)getView().findViewById(R.id.products_sold);
			TextView description = (TextView)getView().findViewById(R.id.description_text);
			
			// The integer digit is optional and exactly one decimal is kept, so 4.0 prints as
			// "4.0" and 0.5 prints as ".5".
			DecimalFormat decimalFormat = new DecimalFormat("#.0");
			
			// Set product and seller rating
			JSONObject productOb = json.getJSONArray("merchant_rating").getJSONObject(0);
			float ship_time = NumberUtils.parseFloatOrZero(productOb.getString("shipping_time"));
			float ship_cost = NumberUtils.parseFloatOrZero(productOb.getString("shipping_cost"));
			float product_quality = NumberUtils.parseFloatOrZero(productOb.getString("product_quality"));
			float valueForMoney = NumberUtils.parseFloatOrZero(productOb.getString("value_for_money"));
			float overall = NumberUtils.parseFloatOrZero(productOb.getString("overall"));
			
			// Each sub-score is shown twice: as stars in a RatingBar and as one-decimal text
			// beside it.
			RatingBar shiping_time_ratings = (RatingBar)getView().findViewById(R.id.shiping_time_ratings);
			TextView shiping_time_text = (TextView)getView().findViewById(R.id.shiping_time_text);
			RatingBar shiping_cost_ratings = (RatingBar)getView().findViewById(R.id.shiping_cost_ratings);
			TextView shiping_cost_text = (TextView)getView().findViewById(R.id.shiping_cost_text);
			RatingBar shiping_quality_ratings = (RatingBar)getView().findViewById(R.id.shiping_quality_ratings);
			TextView shiping_quality_text = (TextView)getView().findViewById(R.id.shiping_quality_text);
			RatingBar shiping_value_ratings = (RatingBar)getView().findViewById(R.id.shiping_value_ratings);
			TextView shiping_value_text = (TextView)getView().findViewById(R.id.shiping_value_text);
			
			shiping_time_ratings.setRating(ship_time);
			shiping_time_text.setText(decimalFormat.format(ship_time));
			shiping_cost_ratings.setRating(ship_cost);
			shiping_cost_text.setText(decimalFormat.format(ship_cost));
			shiping_quality_ratings.setRating(product_quality);
			shiping_quality_text.setText(decimalFormat.format(product_quality));
			shiping_value_ratings.setRating(valueForMoney);
			shiping_value_text.setText(decimalFormat.format(valueForMoney));
			
			// Set other values
			String merchantLocation	= json.getString("merchant_location");
			String mercantSinceValue = json.getString("merchant_since");
			String totalProductSold = json.getString("total_product_sold");
			String istrm = json.getJSONObject("company_data").getString("is_trm");
			String merchantDescription = json.getJSONObject("company_data").getString("company_description");
			
			// The whole description container is toggled, not just the text view, so an empty
			// description leaves no blank section.
			if(merchantDescription != null && !merchantDescription.equals(""))
			{
				getView().findViewById(R.id.description).setVisibility(View.VISIBLE);
				description.setText(merchantDescription);
			}
			else
			{
				getView().findViewById(R.id.description).setVisibility(View.GONE);
				
			}  
			
			String totalProductsInStock	= json.getString("total_product");
			
			String companyName = json.getJSONObject("company_data").getString("company");
			
			// This inner try means a failure while building the four statistic lines still lets
			// the company name, logo and later sections be filled.
			try
			{
				// Html.fromHtml renders the <b> tags, so only the value after each label appears
				// in bold.
				if(mercantSinceValue != null) merchantSince.setText(Html.fromHtml("Merchant since: <b>" + mercantSinceValue +  "</b>"));
				if(merchantLocation != null) location.setText(Html.fromHtml("Location: <b>" + merchantLocation +  "</b>"));
				if(totalProductsInStock != null) productsInStock.setText(Html.fromHtml("Total products in stock: <b>" + totalProductsInStock + "</b>"));
				if(totalProductSold != null) productsSold.setText(Html.fromHtml("Total products sold till date: <b>" + totalProductSold + "</b>"));
			}
			catch(Exception e){e.printStackTrace();}
			
			sellerName.setText(companyName);
			
			// Set seller logo
			if(json.getJSONObject("company_data").has("logos_data"))
			{
				try
				{
					JSONObject logoData = json.getJSONObject("company_data").getJSONObject("logos_data");
					if(logoData.has("Customer_logo"))
					{
						// The filename is trimmed before it is appended to the fixed image base
						// path.
						String logoImage = "http://cdn.store.example/images/" + logoData.getJSONObject("Customer_logo").getString("filename").trim();
						sellerImage.setVisibility(View.VISIBLE);
						// displayOptions from onCreate shows a loading icon while fetching and an
						// error icon if the request is empty or fails.
						imageLoader.displayImage(logoImage, sellerImage, displayOptions);
					}
					else
					{
						sellerImage.setVisibility(View.GONE);
					}
				}
				catch(Exception e)
				{ 
					sellerImage.setVisibility(View.GONE); 
				}
			}
			else
			{
				sellerImage.setVisibility(View.GONE);
			}
			
			// Display is TRM
			if(istrm.equals("Y"))
			{
				TextView isTRMText = (TextView)getView().findViewById(R.id.seller_text);
				isTRMText.setText(Html.fromHtml("<b>Top Rated Merchant</b> \nMerchant exhibits prompt delivery and the highest standards for customer service, return, pricing, brands/selection."));
				
				TextView positiveRatingText = (TextView)getView().findViewById(R.id.tv_positive_reviews);
				// positiveRating comes from the arguments; for example, 97 is shown as "97%".
				positiveRatingText.setText(positiveRating + "%");
			}
			else
			{
				getView().findViewById(R.id.seller_istrm).setVisibility(View.GONE);
			}
			
			// Display distribution if it exists
			TextView totalRatingText = (TextView)getView().findViewById(R.id.tv_total_rating);
			TextView totalReviewText = (TextView)getView().findViewById(R.id.tv_total_reviews);
			
			// isNull is true both for a missing key and for a JSON null. In either case both
			// headers and the table are hidden.
			if(json.isNull("merchant_distribution_rating"))
			{
				((TextView)getView().findViewById(R.id.headerBlack)).setVisibility(View.GONE);
				getView().findViewById(R.id.headerBlackBottom).setVisibility(View.GONE);
				
				TableLayout tableLayout = (TableLayout)getView().findViewById(R.id.tableLayout);
				tableLayout.setVisibility(View.GONE);
			}
			else
			{
				// The review count comes from this object, while the rating count shown comes from
				// totalRating in the arguments.
				JSONObject distributionOb = json.getJSONObject("merchant_distribution_rating");
				float totalRatings = NumberUtils.parseFloatOrZero(distributionOb.getString("total_ratings_count"));
				
				sellerRating.setRating(merchantRating);
				totalRatingText.setText(""+totalRating);
				totalReviewText.setText(""+distributionOb.getString("total_reviews"));
			}
			
			((TextView)getView().findViewById(R.id.view_store)).setOnClickListener(this);
			((TextView)getView().findViewById(R.id.view_store_mini)).setOnClickListener(this);
		}
		catch(Exception e){ e.printStackTrace(); }
	}
	
	/**
	 * populateViews runs here because the layout from onCreateView is attached by now.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);	
		populateViews();
	}
	
	@Override
	public void onAttach(Activity act)
	{
		super.onAttach(act);
		activity = act;
	}

	/**
	 * Either store link opens the store page for companyId. The tracking call sits outside the if,
	 * so it fires for any click routed to this listener.
	 */
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.view_store || v.getId() == R.id.view_store_mini)
		{
			// go to store on clicking on view store
			CommonUtils.openPage(activity, CommonUtils.companyStoreParams(companyId), this, 4, true);	
		}
		GoogleTracker.trackEvent("MerchantDetails", "Click", "View Store", activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// If parsing "data" throws, the remaining reads are skipped and the fields keep their
		// defaults of 0, 0, 0 and "".
		Bundle bundle = getArguments();

		try
		{
			json = new JSONObject(bundle.getString("data"));
			merchantRating = bundle.getFloat("merchant_rating_value");
			positiveRating = bundle.getInt("positive_rating_value");
			totalRating = bundle.getInt("total_rating_value");
			companyId = bundle.getString("company_id");
		}
		catch(JSONException e){ e.printStackTrace(); }
		
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel. Downloaded logos
		// are also cached on disk.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_icon)
		.showImageForEmptyUri(R.drawable.ic_error_transparent)
		.showImageOnFail(R.drawable.ic_error_transparent)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// The default configuration is built from the activity saved in onAttach, which always
		// runs before onCreate.
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getBaseContext()));	
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With no container the fragment has no view, and the getView() calls in populateViews
		// then fail inside its try.
		return container == null ? null : inflater.inflate(R.layout.merchant_detail, container, false);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Records a screen view each time the fragment starts.
		GoogleTracker.trackScreen(activity, "MerchantDetails");
	}
}
