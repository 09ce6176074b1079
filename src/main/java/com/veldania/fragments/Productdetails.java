/*
 * Renders a product detail page from the JSON handed to this fragment and turns the shopper's
 * choices into cart data. onCreate keeps the "response" object from the "data" argument.
 * onActivityCreated creates the option maps and the image loader, then setupViews wires the
 * gallery, promotions, EMI lookup and listeners before it calls showProductInfo, which fills the
 * price, option, quantity, seller, rating and shipping sections. buildCartJson merges the selected
 * options and quantity into the cart read from a local file. The many listener and task classes
 * are built with this fragment and work through its package-visible fields and methods. onStart
 * and onStop send analytics events.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.ErrorReporter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.veldania.R;
import com.veldania.adapter.BrandAdapter;
import com.veldania.adapter.ProductImagePagerAdapter;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.AnalyticsSession;
import com.veldania.analytics.CategoryTracker;
import com.veldania.analytics.EventLogger;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.analytics.ScreenTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.bean.ProductBean;
import com.veldania.utils.AppConfig;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.RequestQueueManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Productdetails extends Fragment implements View.OnClickListener {

	/**
	 * Host activity stored in onAttach; used as the Context for toasts, inflaters, dialogs and
	 * adapters.
	 */
	Activity activity;
	/**
	 * Holds the "response" object parsed in onCreate. While it is null, onActivityCreated skips
	 * setupViews, so no section is filled.
	 */
	JSONObject productJson = null;
	/**
	 * Quantity is kept as a string. buildCartJson reads it leniently with parseIntOrZero, but
	 * onStart uses Integer.parseInt, so a non-numeric value ends onStart's tracking early.
	 */
	String quantity = "1";
	/**
	 * The four maps below are keyed by the keys of "product_options". variantIds and variantNames
	 * hold parallel lists in variant order, so one index picks the same variant in both.
	 * selectedIndexes holds the chosen index per option, and optionNames maps each key to its
	 * display "option_name".
	 */
	LinkedHashMap<String, ArrayList<String>> variantIds = null;
	LinkedHashMap<String, ArrayList<String>>  variantNames = null;
	LinkedHashMap<String,Integer> selectedIndexes = null;
	LinkedHashMap<String,String> optionNames = null;
	ProgressBar progressBar;
	LinearLayout optionsList;
	/**
	 * Parsed from product_info "amount". A value of zero or less marks the product out of stock,
	 * which hides the options, the quantity selector and the pincode check.
	 */
	int stockAmount = 0;
	int defaultQty = 1;
	WebView descriptionWebView;
	WebView featureWebView;
	TextView textDescription;
	TextView textFeatures;
	String breadcrumb;
	TextView buttonViewAll,textSellerInfo,textReviews;
	LinearLayout layoutSellerInfo,  reviewsMainLayout, reviewsSubLayout;
	private ImageView imageViewSave;
	private LayoutInflater layoutInflater;
	private RelativeLayout rlTncNeighborhood;

	/**
	 * Formatted price strings set in showProductInfo. finalPrice is the price shown as current,
	 * and mrpPrice is the last price drawn struck through.
	 */
	String finalPrice;
	String mrpPrice;
	/**
	 * Set from product_info "prices" only when a bulk discount applies. It stays null otherwise,
	 * and getSlabPrice then returns null.
	 */
	JSONArray priceSlabs;
	RecyclerView recyclerView;
	TextView checkPinButton;
	EditText pinCodeInput;
	/**
	 * Tracks whether the promotions list is open. setupViews resets it to false when it collapses
	 * that list.
	 */
	boolean promoExpanded=false;

	// Rounds n to the nearest multiple of multipleOf.
	private int roundToMultiple(int n,int multipleOf)
	{
		// A divisor of zero is replaced by one, so the % below cannot throw ArithmeticException.
		if(multipleOf==0)
			multipleOf = 1;
		int r = n % multipleOf;
		// A remainder above half the divisor rounds up and anything else rounds down, so exact
		// halves go down. For example, n=18 and multipleOf=5 give r=3>2, which returns 20. n=10
		// and multipleOf=4 give r=2, which is not >2, so the result is 8.
		return r > (multipleOf/2) ? n + (multipleOf-r) : n - r;
	}

	// Returns the formatted price of the highest slab whose lower limit the quantity reaches.
	private String getSlabPrice(JSONArray arrayTable,int qty)
	{
		try {
			// Scans from the last slab backwards, so with slabs in ascending lower_limit order the
			// first match is the highest tier reached. For lower limits 1, 10 and 50 with qty 12,
			// slab 50 fails and slab 10 matches, so slab 10's price is returned.
			for(int i=arrayTable.length()-1; i>=0;--i)
			{
				int lowerLimit=Integer.parseInt(arrayTable.getJSONObject(i).getString("lower_limit"));
				if(qty>=lowerLimit){
					return AppUtils2.formatPrice(arrayTable.getJSONObject(i).getString("price"));
				}
			}

		} catch(NumberFormatException e)
		{e.printStackTrace();}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Integer prices truncated from the product's float strings in showProductInfo; 0 means the
	 * price is absent or not numeric.
	 */
	int thirdPrice;
	int price;
	int listPrice;


	/**
	 * Builds the whole cart object for this product. It returns null when any option has no
	 * selection (with a toast only if showError is true) or when the final insert fails. Otherwise
	 * it returns the stored cart with this product's entry replaced.
	 */
	private JSONObject buildCartJson(boolean showError){

		String pid;
		try {
			pid = productJson.getJSONObject("product_info")
					.getString("product_id");
		} catch (JSONException e1) {
			e1.printStackTrace();
			// A missing product id leaves pid empty, and the entry is then stored under the empty
			// key.
			pid = "";
		}

		JSONObject variants = new JSONObject();
		JSONObject poptions = new JSONObject();

		// Each child is an option TextView created in showProductInfo, and its tag holds the
		// option key used in all four maps.
		if (optionsList.getChildCount() > 0) {
			for (int i = 0; i < optionsList.getChildCount(); i++) {
				TextView childView = (TextView) optionsList
						.getChildAt(i);
				try {
					// An option with no entry in selectedIndexes stops the build, so every option
					// must be chosen before the product can go to the cart.
					if (!selectedIndexes.containsKey(childView.getTag()
							.toString())) {
						if(showError ){
							Toast.makeText(activity,
									"Please select " + childView.getText().toString(),
									Toast.LENGTH_LONG).show();}
						return null;
					}
					// poptions maps option key to the chosen variant id. variants maps the display
					// option name to the chosen variant name, and both use the same selected
					// index.
					poptions.put(childView.getTag().toString(), variantIds
							.get(childView.getTag().toString()).get(
									selectedIndexes.get(childView.getTag().toString())));

					variants.put(optionNames.get(childView.getTag().toString()),
							variantNames.get(childView.getTag().toString()).get(
									selectedIndexes.get(childView.getTag().toString())));
				} catch (Exception e) {
					// Errors for one option are only printed, so that option is left out of both
					// objects while the loop continues.
					e.printStackTrace();

				}
			}
		}
		String optionsString = "";
		if (!poptions.toString().trim().equalsIgnoreCase("{}")) {
			optionsString = "\"options\" : " + poptions + ",";
		}

		// readFile's result "nofile" is treated as no stored cart, so a fresh object is started
		// instead of being parsed.
		String file_content = CommonUtils.readFile(activity,
				"localCartJson.txt");
		JSONObject childObject = new JSONObject();
		JSONObject currentProductAdditionObj = new JSONObject();
		JSONObject object = null;


		try {
			JSONObject cartProductsJsonObj = null;
			if (file_content.equals("nofile")) {
				object = new JSONObject();
			} else {
				object = new JSONObject(file_content);
				cartProductsJsonObj = object
						.getJSONObject("cart_products");
			}
			int qty = 0;
			// Copies every stored product except this one into the new product map. For this
			// product it only captures the stored amount, so the new entry replaces the old one.
			// Keys are matched ignoring case.
			if (cartProductsJsonObj != null) {
				Iterator<?> keys = cartProductsJsonObj.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					if (key.equalsIgnoreCase(pid)) {
						qty = cartProductsJsonObj.getJSONObject(
								key).getInt("amount");
					} else {
						currentProductAdditionObj.put(key,
								cartProductsJsonObj.getJSONObject(key));
					}
				}
			}
			// The chosen quantity is added to any amount already in the cart. For example, a
			// stored amount of 2 and a quantity of "3" give 5, and a non-numeric quantity adds 0.
			qty = NumberUtils.parseIntOrZero(quantity) + qty;

			// The user id comes from preferences and is empty when none has been stored.
			childObject.put("user_id",
					AppConfig.preferences.getString("user_id", ""));
			childObject.put("product_id", pid);
			childObject.put("variants",variants);
			childObject.put("product_options", poptions);
			childObject.put("key",
					"YOUR_API_KEY");
			childObject.put("list_price", productJson.getJSONObject(
					"product_info").getString("list_price"));
			childObject.put("timestamp", productJson.getJSONObject(
					"product_info").getString("timestamp"));
			childObject.put("free_shipping", productJson
					.getJSONObject("product_info").getString(
							"free_shipping"));
			childObject.put("website_link", productJson
					.getJSONObject("product_info").getString(
							"website_link"));

			// The amount is stored as a string, not a number.
			childObject.put("amount", "" + qty);
			childObject.put("deals_index", 0);
			childObject.put("feature_index",
					productJson.getJSONObject("product_info")
							.getString("feature_index"));
			childObject.put("special_offer_text", poptions);
			childObject.put("promotion_id",
					productJson.getJSONObject("product_info")
							.getString("promotion_id"));
			childObject.put("price_see_inside", poptions);
			childObject.put("deal_inside_badge",
					productJson.getJSONObject("product_info")
							.getString("deal_inside_badge"));
			childObject.put("special_offer_badge", poptions);
			childObject.put("freebee_inside", quantity);
			childObject.put("product", productJson
					.getJSONObject("product_info").getString(
							"product"));
			childObject.put("price", productJson.getJSONObject(
					"product_info").getString("price"));
			childObject.put("short_description", "");
			childObject.put("image_url",
					productJson.getJSONObject("product_info")
							.getString("image_path"));
			childObject.put("image_path",
					productJson.getJSONObject("product_info")
							.getString("image_path"));
			childObject.put(
					"social_share_msg",
					productJson.getJSONObject("product_info")
							.getString("social_share_msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Coupon fields sit in their own try block, so a product without coupon keys still gets a
		// cart entry.
		try {
			// adding couponCode related detail to local json
			childObject.put("coupon_code", productJson
					.getJSONObject("product_info").getString(
							"coupon_code"));
			childObject.put("coupon_on_cod",
					productJson.getJSONObject("product_info")
							.getString("coupon_on_cod"));
			childObject.put(
					"coupon_once_per_user",
					productJson.getJSONObject("product_info")
							.getString("coupon_once_per_user"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// third_price is copied only when present, so cart entries without it fall back to the
			// other prices wherever they are read.
			if (productJson.getJSONObject("product_info").has(
					"third_price")) {
				childObject.put("third_price", productJson
						.getJSONObject("product_info").getString(
								"third_price"));
			}
			// The entry is filed under pid, and the rebuilt product map replaces "cart_products"
			// in the object that is returned.
			currentProductAdditionObj.put(pid, childObject);
			object.put("cart_products", currentProductAdditionObj);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}


		return object;

	}

	private void loadSimilarItems(int limit) {
		// Starts SimilarItemsTask with the item limit and this fragment, so the task can reach the
		// fragment's views and state when it runs.
		new SimilarItemsTask(this, limit).execute(new Void[0]);
	}



	/**
	 * Opens a collapsible section. It swaps the arrow to the collapse drawable, thickens the
	 * divider to 5 px and shows the hidden content.
	 */
	private void expandReviews(View hiddenView, View textView,
							   View divReviews) {
		((TextView) textView).setCompoundDrawablesWithIntrinsicBounds(0,
				0, R.drawable.collaplse, 0);
		divReviews.getLayoutParams().height = 5;
		hiddenView.setVisibility(View.VISIBLE);
		// For reviews, only the first two (in reviewsMainLayout) show at first. The rest stay in
		// reviewsSubLayout behind "View More", which appears only when reviewCount exceeds two.
		if (hiddenView.getId() == R.id.reviews_main_layout
				&& reviewCount > 2) {
			buttonViewAll.setText("View More");
			buttonViewAll.setVisibility(View.VISIBLE);
			reviewsSubLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Review total checked by addUserReviews and expandReviews; it is a separate field from the
	 * size of the list passed in.
	 */
	int reviewCount = 0;
	String companyId = "";
	/**
	 * Seller state from showProductInfo. sellerRating, positivePercent and ratingCount are passed
	 * to the merchant details view in onClick.
	 */
	boolean hasSellerInfo = true;
	private float sellerRating = 0.0f;
	private int positivePercent = 0;
	private int ratingCount = 0;
	/**
	 * Sorts reviews with ReviewDateComparator, then inflates one row per review. The first two go
	 * into the visible layout and the rest into the sub layout. Afterwards it collapses the
	 * section when reviewCount is 0 and expands it otherwise.
	 */
	private void addUserReviews(LinearLayout reviewLayoutFirst,
								LinearLayout reviewLayoutSub, ArrayList<ReviewItem> reviewsList) {
		LayoutInflater inflate = activity.getLayoutInflater();
		Collections.sort(reviewsList, new ReviewDateComparator(this));
		for (int index = 0; index < reviewsList.size(); index++) {
			ReviewItem reviewObj = reviewsList.get(index);
			View userReview = inflate.inflate(
					R.layout.user_rating_view, null);
			TextView textViewPostedBy = (TextView) userReview
					.findViewById(R.id.text_posted_by);
			TextView textViewDate = (TextView) userReview
					.findViewById(R.id.text_date);
			RatingBar ratingTotal = (RatingBar) userReview
					.findViewById(R.id.user_ratings);
			TextView textViewComments = (TextView) userReview
					.findViewById(R.id.text_user_comments);
			textViewPostedBy.setText(Html.fromHtml("<b>Posted by:</b> "
					+ reviewObj.postedBy));
			textViewDate.setText(Html.fromHtml("<b>Date:</b> "
					+ reviewObj.date));
			ratingTotal.setRating(reviewObj.rating);
			textViewComments.setText(reviewObj.comment);
			// The last row hides its divider, so no line is drawn below the final review.
			if (index == reviewsList.size() - 1) {
				userReview.findViewById(R.id.divider).setVisibility(
						View.GONE);
			}
			if (index < 2)
				reviewLayoutFirst.addView(userReview);
			else
				reviewLayoutSub.addView(userReview);
		}
		if (reviewCount == 0) {
			textReviews.setVisibility(View.GONE);
			collapseReviews(reviewsMainLayout, textReviews, getView()
					.findViewById(R.id.div_reviews));
		} else {
			expandReviews(reviewsMainLayout, textReviews, getView()
					.findViewById(R.id.div_reviews));
		}
	}

	/**
	 * Adds one block per section key whose list is non-empty. Each block has an upper-cased title
	 * and up to six product cards, and the outer layout is made visible only once a section has
	 * items. Nothing is drawn once the fragment has no activity.
	 */
	private void showSimilarProducts(
			HashMap<String, ArrayList<ProductBean>> productList) {
		if (activity != null) {
			for (String key : productList.keySet()) {
				ArrayList<ProductBean> productsList = productList.get(key);
				if(productsList.size()>0){
					similarItemsLayout
					.setVisibility(View.VISIBLE);
					View listPosition = activity.getLayoutInflater().inflate(
							R.layout.similar_item_layout, null);
					LinearLayout firstItemsLayout = (LinearLayout) listPosition
							.findViewById(R.id.you_may_like_item_first);
					
					TextView similar_widget_title_first = (TextView) listPosition
							.findViewById(R.id.widget_title_first);
					similar_widget_title_first.setText(key.toUpperCase());

					int itemCount = 0;
					for (ProductBean productBean : productsList) {
						// itemCount starts at 0 and the loop breaks when it passes 5, so at most
						// six cards are added per section.
						if (itemCount > 5)
							break;
						try {

							SimilarItemHolder toHold = new SimilarItemHolder(this);
							
							View item_view = activity.getLayoutInflater().inflate(R.layout.simillars_items_item, null);

							toHold.image = (ImageView) item_view.findViewById(R.id.image);
							toHold.productName = (TextView) item_view.findViewById(R.id.product_name);
							toHold.currentPrice = (TextView) item_view.findViewById(R.id.current_price);
							toHold.textMrp = (TextView) item_view.findViewById(R.id.text_mrp);
							toHold.textMrp1 = (TextView) item_view.findViewById(R.id.text_mrp1);
							toHold.textMrp2 = (TextView) item_view.findViewById(R.id.text_mrp2);

							toHold.productName.setText(productBean.getProductName());
							// Prices are parsed as floats and truncated to int before formatting,
							// so "1299.50" is shown as 1299.
							float flListPrice = NumberUtils.parseFloatOrZero(productBean.getListPrice());
							String list = AppUtils2.formatPrice(String.valueOf((int) flListPrice));
							float flprice = NumberUtils.parseFloatOrZero(productBean.getPrice());
							String price = String.valueOf((int) flprice);
							price = AppUtils2.formatPrice(price);
							float fl3price = 0;
							String third_price = "";
							try {
								fl3price = NumberUtils.parseFloatOrZero(productBean.getThirdPrice());
								
								third_price = String.valueOf((int) fl3price);
								third_price = AppUtils2.formatPrice(third_price);

							} catch (Exception e) {

							}
							// The price shown as current is third_price when non-zero, else price,
							// else list price, and the higher ones are struck through. With list
							// 2000, price 1500 and third 1200, the card shows Rs.1200 with Rs.2000
							// and Rs.1500 struck. Without a third price, it shows Rs.1500 with
							// Rs.2000 struck.
							if (fl3price != 0) {
								toHold.currentPrice.setText("Rs." + third_price);
								if (flListPrice != 0) {
									toHold.textMrp.setText("MRP:");
									toHold.textMrp1.setText("Rs." + list);
									toHold.textMrp1.setPaintFlags(toHold.textMrp1.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
									if (flprice != 0) {
										toHold.textMrp2.setText("Rs." + price);
										toHold.textMrp2.setPaintFlags(toHold.textMrp2.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
									}
								} else {
									if (flprice != 0) {
										toHold.textMrp.setText("MRP:");
										toHold.textMrp1.setText("Rs." + price);
										toHold.textMrp1.setPaintFlags(toHold.textMrp2.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
									}
								}
							} else {
								if (flprice != 0) {
									toHold.currentPrice.setText("Rs." + price);
									if (flListPrice != 0) {
										toHold.textMrp.setText("MRP:");
										toHold.textMrp1.setText("Rs." + list);
										toHold.textMrp1.setPaintFlags(toHold.textMrp1.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
									}
								} else {
									if (flListPrice != 0) {
										toHold.currentPrice.setText("Rs." + list);
									}
								}

							}
							
							// The holder on the view's tag gives the shared
							// similarItemClickListener the clicked product and its section title.
							toHold.productBean = productBean;
							toHold.sectionTitle = key;
							item_view.setTag(toHold);
							item_view.setOnClickListener(similarItemClickListener);
							imageLoader.displayImage(
									productBean.getImageUrl(), toHold.image, displayOptions);
							firstItemsLayout.addView(item_view);

						} catch (Exception e) {
							e.printStackTrace();
						}
						// The count also rises for a card that failed to build, so failures still
						// use up one of the six slots.
						++itemCount;
					}
					// Clicking a section title hands that section's full list to
					// SimilarTitleClickListener, including items beyond the six shown.
					similar_widget_title_first
							.setOnClickListener(new SimilarTitleClickListener(this,
									productsList, similar_widget_title_first));
					this.similarItemsLayout.addView(listPosition);
				}

			}
		}

	}

	/* Analytics related data */
	Hashtable<String, Object> analyticsParams;
	String productName;
	/**
	 * Chat and location details. hbId and sellerName are filled only when chat with the seller is
	 * enabled, and sellerLocation only from the merchant's "state" object.
	 */
	String hbId = "";
	String sellerName = "";
	String sellerLocation = "";

	/**
	 * Fills almost every product section from the response. The steps run inside one outer try, so
	 * a failure such as a missing "merchant_info" skips every section after it. The delayed
	 * runnable and the wishlist icon are handled after the outer catch, so they run either way.
	 */
	private void showProductInfo(JSONObject jsonObject) {
		try {
			TextView textViewProductInfo = (TextView) getView().findViewById(
					R.id.product_name);

			productName = jsonObject.getJSONObject("product_info").getString(
					"product");
			textViewProductInfo.setText(productName);

			String couponCode = jsonObject.getJSONObject("product_info")
					.getString("coupon_code");
			// A coupon code of "NOT ACTIVE" (any case, trimmed) hides the coupon section; any
			// other value is shown as is.
			if (couponCode.trim().equalsIgnoreCase("NOT ACTIVE")) {
				getView().findViewById(R.id.layout_coupon_code).setVisibility(
						View.GONE);
			} else {
				TextView textViewCouponCode = (TextView) getView()
						.findViewById(R.id.coupon_code);
				textViewCouponCode.setText(couponCode);
			}
			// Each price is truncated to int and then formatted. The int fields keep the raw
			// values for other methods and listeners.
			int listprice=(int)NumberUtils.parseFloatOrZero(jsonObject.getJSONObject("product_info").getString("list_price"));
			String list_price = AppUtils2.formatPrice(String.valueOf(listprice));
			listPrice=listprice;
			int priceint=(int)NumberUtils.parseFloatOrZero(jsonObject.getJSONObject("product_info").getString("price"));
			String price = AppUtils2.formatPrice(String.valueOf(priceint));
			this.price=priceint;
			int thirdint = (int)NumberUtils.parseFloatOrZero(jsonObject.getJSONObject("product_info").getString("third_price"));
			String third_price = AppUtils2.formatPrice(String.valueOf(thirdint));
			this.thirdPrice=thirdint;
			// finalPrice starts from the third price and is overwritten by the branch below that
			// matches. If all three prices are zero it keeps this initial value.
			finalPrice = AppUtils2.formatPrice(String.valueOf(thirdPrice));
			mrpPrice = "";

			// Index 0 of the result is shown as the amount saved and index 1 as the percentage
			// saved.
			float saveMoney[] = CommonUtils.calculateSavings(listprice,priceint,thirdint);
			float totalAmount=saveMoney[0];
			float savedPercent=saveMoney[1];

			TextView textViewCurrentPrice = (TextView) getView()
					.findViewById(R.id.current_price);
			TextView textViewMRP = (TextView) getView().findViewById(
					R.id.text_mrp);
			TextView textViewMRP1 = (TextView) getView().findViewById(
					R.id.text_mrp1);
			TextView textViewMRP2 = (TextView) getView().findViewById(
					R.id.text_mrp2);
			TextView tv_retial_price = (TextView) getView().findViewById(
					R.id.tv_retial_price);
			// Same tiers as the similar-item cards. With all three prices non-zero, mrpPrice ends
			// as price, not list price, because the later assignment wins.
			if (thirdint != 0) {
				textViewCurrentPrice.setText("Rs." + third_price);
				finalPrice = third_price;
				if (listprice != 0) {
					textViewMRP.setText("MRP:");
					textViewMRP1.setText("Rs." + list_price);
					textViewMRP1.setPaintFlags(textViewMRP1.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);
					mrpPrice = list_price;
					if (priceint != 0) {
						textViewMRP2.setText("Rs." + price);
						textViewMRP2.setPaintFlags(textViewMRP2
								.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
						mrpPrice=price;
					}
				} else {
					if (priceint != 0) {
						textViewMRP.setText("MRP:");
						textViewMRP1.setText("Rs." + price);
						textViewMRP1.setPaintFlags(textViewMRP1
								.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
						mrpPrice = price;
					}
				}
			} else {
				if (priceint != 0) {
					textViewCurrentPrice.setText("Rs." + price);
					finalPrice = price;
					if (listprice!= 0) {
						textViewMRP.setText("MRP:");
						textViewMRP1.setText("Rs." + list_price);
						textViewMRP1.setPaintFlags(textViewMRP1
								.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
						mrpPrice = list_price;
					}
				} else {
					// When only a list price exists, the whole struck-price block is hidden and
					// the list price becomes the current price.
					if (listprice != 0) {
						getView().findViewById(R.id.list_pricing).setVisibility(
								View.GONE);
						textViewCurrentPrice.setText("Rs." + list_price);
						finalPrice = list_price;
					}
				}

			}

			// Wholesale products with a "prices" array show the first slab's retail_price struck
			// through when it is positive. A non-numeric value hides it, and zero or a negative
			// value leaves it as laid out.
			if (jsonObject.getJSONObject("product_info").has("is_wholesale_product") && 
					jsonObject.getJSONObject("product_info").getString("is_wholesale_product").equalsIgnoreCase("1") && 
					jsonObject.getJSONObject("product_info").has("prices")){

				JSONArray priceArr = jsonObject.getJSONObject("product_info").getJSONArray("prices");
				if(priceArr.length()>0 &&priceArr.getJSONObject(0).has("retail_price")){
					tv_retial_price.setPaintFlags(tv_retial_price
							.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
					String retail_price = priceArr.getJSONObject(0).getString("retail_price").trim();

					try{
						if(Float.parseFloat(retail_price)>0){
							tv_retial_price.setText("Rs." + AppUtils2.formatPrice(priceArr.getJSONObject(0).getString("retail_price")));
							tv_retial_price.setVisibility(View.VISIBLE);
						}
					}catch(Exception e){
						tv_retial_price.setVisibility(View.GONE);}
				}
				else
				{
					tv_retial_price.setVisibility(View.GONE);
				}
			}

			TextView textViewSavePrice = (TextView) getView().findViewById(
					R.id.save_price);
			TextView textViewSavePricePercentage = (TextView) getView()
					.findViewById(R.id.save_price_percentage);

			// The float is concatenated as it is, so a saving of 500 shows as "You Save ₹500.0".
			textViewSavePrice.setText("You Save ₹" + totalAmount);
			if (savedPercent == 0) {
				textViewSavePricePercentage.setVisibility(View.GONE);
			} else
				textViewSavePricePercentage.setText((int) savedPercent + "% OFF");

			try {
				stockAmount = NumberUtils.parseIntOrZero(jsonObject.getJSONObject(
						"product_info").getString("amount"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			TextView shareTextView = (TextView) getView().findViewById(
					R.id.share);
			shareTextView.setOnClickListener(new ShareClickListener(this));

			// Out of stock, the status turns red and the pincode header and input are hidden. In
			// stock, a saved pin code is filled in and checked at once by clicking the button that
			// setupViews wired.
			if (stockAmount <= 0) {
				TextView textViewStatus = (TextView) getView().findViewById(
						R.id.in_stock);
				textViewStatus.setText("Not In Stock");
				textViewStatus.setTextColor(Color.parseColor("#FF0000"));

				((TextView)getView().findViewById(
						R.id.pincode_layout_header)).setVisibility(View.GONE);
				((LinearLayout)getView().findViewById(
						R.id.pincode_layout)).setVisibility(View.GONE);
			} else {

				String selectedPinCode = AppConfig.preferences.getString("pin_code","");
				if(!selectedPinCode.equalsIgnoreCase(""))
				{
					pinCodeInput.setText(selectedPinCode);
					checkPinButton.performClick();
				}
			}

			TextView isCOD = (TextView) getView().findViewById(R.id.is_cod);
			// Only "N" changes the cash-on-delivery text; any other value keeps the layout's
			// default text.
			if (jsonObject.getJSONObject("product_info").getString("is_cod")
					.trim().equalsIgnoreCase("N"))
				isCOD.setText(this.getResources().getString(
						R.string.CashonDeliveryNot));

			LinearLayout layoutOptionsList = (LinearLayout) getView()
					.findViewById(R.id.options_list);
			JSONObject productOptionsJSON;
			JSONObject option = null;

			try {

				// A product without "product_options" leaves the options row empty, and no
				// selection is then required in buildCartJson.
				productOptionsJSON = jsonObject.getJSONObject("product_info")
						.getJSONObject("product_options");
			} catch (Exception e) {
				e.printStackTrace();
				productOptionsJSON = null;
			}
			try {

				if (productOptionsJSON != null
						&& productOptionsJSON.length() > 0) {
					// For each option, variant names and ids are read in the same iteration order,
					// so their indexes match. The option becomes a bold drop-down TextView tagged
					// with its key, and OptionClickListener receives the name list, the view, the
					// option name and the key.
					int index = 1;
					Iterator<?> keysp = productOptionsJSON.keys();
					while (keysp.hasNext()) {
						String keyp = (String) keysp.next();
						option = productOptionsJSON.getJSONObject(keyp);
						ArrayList<String> listOptionVariantsId = new ArrayList<String>();
						ArrayList<String> listOptionVariants = new ArrayList<String>();

						JSONObject variants = option
								.getJSONObject("variants");

						Iterator<?> keys = variants.keys();
						while (keys.hasNext()) {
							String key = (String) keys.next();
							JSONObject variant = variants
									.getJSONObject(key);
							listOptionVariants.add(variant
									.getString("variant_name"));
							listOptionVariantsId.add(variant
									.getString("variant_id"));

						}
						variantIds.put(keyp, listOptionVariantsId);
						variantNames.put(keyp, listOptionVariants);

						String option_namee=option.getString("option_name");
						optionNames.put(keyp,option_namee);
						ArrayAdapter<String> optionsAdapter = new ArrayAdapter<String>(
								activity,
								android.R.layout.simple_spinner_item,
								listOptionVariants);
						optionsAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						TextView textViewOption = new TextView(activity);
						textViewOption.setTypeface(null, Typeface.BOLD);
						textViewOption.setText(option.getString("option_name"));
						textViewOption.setSingleLine(true);
						textViewOption.setTag(keyp);
						textViewOption.setBackgroundResource(R.drawable.drop_down);
						textViewOption.setPadding(AppUtils2.dpToPx(activity, 10.0f), AppUtils2.dpToPx(activity, 5.0f), AppUtils2.dpToPx(activity, 30.0f), AppUtils2.dpToPx(activity, 5.0f));
						
						// An option with a single variant is pre-selected at index 0 and shows
						// that variant's name instead of the option name.
						if(listOptionVariants.size()==1){
							textViewOption.setText(listOptionVariants.get(0));
							selectedIndexes.put(keyp, 0);
						}
						textViewOption
								.setOnClickListener(new OptionClickListener(this,
										listOptionVariants, textViewOption, option_namee, keyp));

						LinearLayout.LayoutParams buttonLayout2Params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						buttonLayout2Params.setMargins(0, 0,
								AppUtils2.dpToPx(activity, 10.0f), 0);
						textViewOption.setLayoutParams(buttonLayout2Params);
						textViewOption.setGravity(Gravity.CENTER);
						textViewOption.setMinHeight(AppUtils2.dpToPx(activity,
								35.0f));
						index++;
						layoutOptionsList.addView(textViewOption);
						// Set when at least one option row is built; it marks the recently viewed
						// entry as having options.
						hasOptions = true;
						if (stockAmount <= 0) {
							layoutOptionsList.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			  // Builds a ProductBean from the shown prices for the product-view analytics event
			  // and the recently viewed store. The event is sent only when preferences mark the
			  // user as logged in.
			  try {
			    ProductBean similarProductsBean = new ProductBean();
			    similarProductsBean.setProductName(productName);
			    similarProductsBean.setProductId(productJson.getJSONObject(
 					      "product_info").getString("product_id"));
			    similarProductsBean.setListPrice("" + listprice);
			    similarProductsBean.setPrice("" + priceint);
			    similarProductsBean.setThirdPrice("" + thirdint);
			    similarProductsBean
 					      .setImageUrl(productJson.getJSONObject("product_info")
 									    .getString("image_path"));
			    similarProductsBean.setAverageRating(productJson.getJSONObject(
 					      "product_info").getString("average_rating"));
					try{
					if(AppConfig.preferences.getBoolean("login_status", false)){
						AnalyticsSession.getInstance().trackProductView(similarProductsBean.getProductId(),
			    similarProductsBean.getProductName(),
 					      similarProductsBean.getListPrice(), similarProductsBean.getPrice(),
 					      similarProductsBean.getThirdPrice());
					}}catch(Exception e){
						e.printStackTrace();
					}
			    if (hasOptions)
			     similarProductsBean.setHasOptions("1");
			    AppConfig.recentlyViewed.add(productName,
 					      productJson.getJSONObject("product_info")
									    .getString("product_id"),
 					      "" + listprice, "" + priceint,
 					      "" + thirdint, productJson.getJSONObject(
 								    "product_info")
 								    .getString("image_path"),
 					      productJson.getJSONObject("product_info")
 								    .getString("average_rating"),
 					      similarProductsBean.getHasOptions());
			    // The cached list is refreshed from the store right after the add, so it includes
			    // this product.
			    AppConfig.recentlyViewedList = AppConfig.recentlyViewed.getAll();
			  } catch (Exception e) {
			   e.printStackTrace();
			  }

			ArrayList<String> quantities = new ArrayList<String>();
			// Defaults for the order rules: a minimum of 1 unit in steps of 1. Integer.parseInt
			// failing on "min_qty" or "qty_step" jumps to the catch below, skipping the wholesale
			// label and bulk table.
			int min_odr_qty = 1;
			int qty_steps = 1;
			ArrayList<HashMap<String, String>> blkList = new ArrayList<HashMap<String, String>>();
			try {
				if (productJson.getJSONObject("product_info").has(
						"product_on_bulk_discount"))
					bulkDiscountValue = productJson.getJSONObject("product_info")
							.getInt("product_on_bulk_discount");

				if (productJson.getJSONObject("product_info").has("min_qty"))
					min_odr_qty = Integer.parseInt(productJson
							.getJSONObject("product_info").getString("min_qty"));
				else
					min_odr_qty = 1;
				if (productJson.getJSONObject("product_info").has("qty_step"))
					qty_steps = Integer.parseInt(productJson
							.getJSONObject("product_info").getString("qty_step"));
				else
					qty_steps = 1;
				if (productJson.getJSONObject("product_info").has(
						"is_wholesale_product"))
					wholesaleFlag = productJson.getJSONObject(
							"product_info").getString("is_wholesale_product");
				if (productJson.getJSONObject("product_info").has("wholesale_type"))
					productJson.getJSONObject("product_info").getString(
							"wholesale_type");

				// Only a wholesale flag of "1" shows the minimum order quantity label.
				if (AppUtils2.isNotEmpty(wholesaleFlag)) {

					if (wholesaleFlag.equalsIgnoreCase("1")) {

						((TextView) getView().findViewById(R.id.tv_min_odr_qty))
								.setVisibility(View.VISIBLE);
						((TextView) getView().findViewById(R.id.tv_min_odr_qty))
								.setText(getString(R.string.str_min_order_qty)
										+ min_odr_qty);
					}
					
				}

				// The bulk table is built only when "product_on_bulk_discount" is positive and
				// "bulk_discount" exists. Its first row is a header, and data rows are read from
				// either a JSON object or a JSON array.
				if(bulkDiscountValue>0 	&& productJson.getJSONObject("product_info").has("bulk_discount")){
				
				priceSlabs=productJson.getJSONObject("product_info").getJSONArray("prices");
				HashMap<String, String> items = new HashMap<String, String>();

				items.put("qty_range", "Quantity");
				items.put("price", "Price/Unit");
				items.put("shipping_charge", "Shipping Cost/Unit");
				blkList.add(items);

				if (productJson.getJSONObject("product_info").get(
						"bulk_discount") instanceof JSONObject) {
					JSONObject jsonObject2 = productJson.getJSONObject(
							"product_info").getJSONObject("bulk_discount");
					Iterator<?> keys = jsonObject2.keys();
					while (keys.hasNext()) {
						if (bulkDiscountValue > 0) {
							HashMap<String, String> items1 = new HashMap<String, String>();
							Object ob = jsonObject2.get(keys.next().toString());
							if (ob instanceof JSONObject) {
								if (((JSONObject) ob).has("qty_range"))
									items1.put("qty_range",
											((JSONObject) ob)
													.getString("qty_range"));
								if (((JSONObject) ob).has("price"))
									items1.put("price", ((JSONObject) ob)
											.getString("price"));
								if (((JSONObject) ob)
										.has("shipping_charge"))
									items1.put(
											"shipping_charge",
											((JSONObject) ob)
													.getString("shipping_charge"));
								blkList.add(items1);

							}

						}
					}

				} else if (productJson.getJSONObject("product_info").get(
						"bulk_discount") instanceof JSONArray) {
					JSONArray jarray = productJson.getJSONObject("product_info")
							.getJSONArray("bulk_discount");
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject object = jarray.getJSONObject(i);
						if (bulkDiscountValue > 0) {
							HashMap<String, String> items1 = new HashMap<String, String>();
							if (object.has("qty_range"))
								items1.put("qty_range",
										object.getString("qty_range"));
							if (object.has("price"))
								items1.put("price", object.getString("price"));
							if (object.has("shipping_charge"))
								items1.put("shipping_charge", object.getString("shipping_charge")
								);
							blkList.add(items1);
						}
					}
				}

				// The bulk discount link appears only when at least one data row follows the
				// header, so a size of 1 (header only) keeps it hidden.
				if (blkList != null && blkList.size() > 1 && min_odr_qty >= 0 && qty_steps >= 0){
					((TextView) getView().findViewById(R.id.tv_blk_disc)).setVisibility(View.VISIBLE);
					((TextView) getView().findViewById(R.id.tv_blk_disc)).setOnClickListener(new BulkDiscountClickListener(this, blkList));

				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Builds at most five quantity choices and never more than stockAmount. For wholesale,
			// a minimum of 10 with step 5 gives 10, 15, 20, 25 and 30, and a stock of 3 gives 10,
			// 15 and 20. Otherwise the choices are 1 up to min(stock, 5), and a stock of zero or
			// less gives an empty list.
			if (AppUtils2.isNotEmpty(wholesaleFlag)
					&& wholesaleFlag.contentEquals("1") && min_odr_qty >= 0 && qty_steps >= 0) {
				for (int i = 0; i < stockAmount && i < 5; i++) {
					// A step of 0 is treated as 1, so the choices still rise from the minimum
					// instead of repeating it.
					if (qty_steps == 0)
						qty_steps = 1;
					quantities.add("" + (qty_steps * i + min_odr_qty));
				}
			}
			else
			{
				for (int i = 0; i < stockAmount && i < 5; i++) {
					int step = (i + 1);
					quantities.add("" + step);
				}
			}
			TextView qntySelect = (TextView) getView().findViewById(
					R.id.qnty_select);
			try {
				// Wholesale products start the quantity at the minimum order. The current price is
				// then replaced by the slab price for that quantity, when a slab applies.
				if (AppUtils2.isNotEmpty(wholesaleFlag)
						&& wholesaleFlag.equalsIgnoreCase("1")){
					qntySelect.setText("" + min_odr_qty);
					if(getSlabPrice(priceSlabs, min_odr_qty)!=null)
						((TextView) getView().findViewById(R.id.current_price)).setText("Rs."+getSlabPrice(priceSlabs, min_odr_qty));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (stockAmount <= 0) {
				qntySelect.setVisibility(View.GONE);
			}

			qntySelect.setOnClickListener(new QuantityClickListener(this, quantities, qntySelect));

			// getJSONObject throws when "merchant_info" is missing, and that ends the outer try,
			// so the seller, rating, location and shipping sections stay as laid out.
			JSONObject merchantInfo = jsonObject
					.getJSONObject("merchant_info");
			JSONObject vendorInfo = null;
			JSONObject ratings = null;
			JSONObject location;

			// Vendor, rating and state objects are each optional. A missing one leaves its
			// variable null, and later steps check for it.
			try {
				vendorInfo = merchantInfo.getJSONObject("vendor_info");
			} catch (Exception e) {

				e.printStackTrace();

			}
			try {

				ratings = merchantInfo.getJSONObject("detail_rating");
			} catch (Exception e) {

				e.printStackTrace();

			}
			try {

				location = merchantInfo.getJSONObject("state");
			} catch (Exception e) {

				e.printStackTrace();
				location = null;

			}
			try {
				TextView companyName = (TextView) getView().findViewById(
						R.id.company_name);
				if (vendorInfo != null) {
					companyName.setText(Html.fromHtml("<b>Sold by: </b>"
							+ vendorInfo.getString("company")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				RatingBar sellerRating = (RatingBar) getView()
						.findViewById(R.id.seller_ratings);
				sellerRating.setRating(NumberUtils.parseFloatOrZero(merchantInfo.getString("rating")));
				this.sellerRating = NumberUtils.parseFloatOrZero(merchantInfo.getString("rating"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Without vendor info, all seller sections are hidden. For vendors with is_trm "Y",
			// the positive percentage and rating count are shown and kept for the merchant details
			// view. Any failure hides the is_trm layout.
			try {
				if (vendorInfo == null) {
					hasSellerInfo = false;
					getView().findViewById(R.id.layout_seller_info)
							.setVisibility(View.GONE);
					getView().findViewById(R.id.div_seller_info)
							.setVisibility(View.GONE);
					getView().findViewById(R.id.text_seller_info)
							.setVisibility(View.GONE);

				} else {
					if (vendorInfo.getString("is_trm").equals("Y")) {

						hasSellerInfo = true;

						getView().findViewById(R.id.layout_seller_info_trm)
								.setVisibility(View.VISIBLE);
						TextView positiveTV = (TextView) getView().findViewById(R.id.tv_positive_reviews);
						TextView totalRatingsTv = (TextView) getView().findViewById(R.id.tv_total_rating);

						JSONObject reviews = merchantInfo
								.getJSONObject("detail_rating");
						positivePercent = reviews.getInt("positive");
						ratingCount = reviews.getInt("count");
						positiveTV.setText(reviews
								.getInt("positive") + "%");
						totalRatingsTv.setText("" + reviews
								.getInt("count"));

					} else {
						getView().findViewById(R.id.layout_seller_info_trm)
								.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				getView().findViewById(R.id.layout_seller_info_trm)
						.setVisibility(View.GONE);
				e.printStackTrace();
			}

			TextView textViewMerchantDetails = (TextView) getView()
					.findViewById(R.id.text_merchant_details);
			// The merchant details toggle starts hidden, and onClick opens it with companyId and
			// the stored seller ratings.
			textViewMerchantDetails.setOnClickListener(this);
			merchantDetailsLayout = getView().findViewById(
					R.id.layout_merchant_details);
			merchantDetailsLayout.setVisibility(View.GONE);
			if (vendorInfo != null)
				companyId = vendorInfo.getString("company_id");

			RatingBar productRatings = (RatingBar) getView()
					.findViewById(R.id.ratings);

			// Chat needs both chat preferences set to true and is never shown to merchant users.
			// It also needs vendor hb_id and hb_enable that are not the text "null" and hb_enable
			// equal to "1". The click listener is attached in every case inside this branch, even
			// when the button is hidden.
			if (AppConfig.preferences.getBoolean("chat_enable", false)&&AppConfig.preferences.getBoolean("chat_button_visible", false)
					) {
				if(!AppConfig.preferences.getBoolean("isMerchant", false)&&vendorInfo != null&&vendorInfo.has("hb_id")&&vendorInfo.has("hb_enable")){
					if ((vendorInfo.getString("hb_id") == null || vendorInfo.getString("hb_id").equalsIgnoreCase("null"))
							|| (vendorInfo.getString("hb_enable") == null || vendorInfo.getString("hb_enable").equalsIgnoreCase("null"))
					) {
						((LinearLayout) getView().findViewById(R.id.ll_chat_with_seller)).setVisibility(View.GONE);

					} else {
						if (vendorInfo.getString("hb_enable").equalsIgnoreCase("1")) {
							((LinearLayout) getView().findViewById(R.id.ll_chat_with_seller)).setVisibility(View.VISIBLE);

							hbId = vendorInfo.getString("hb_id");
							sellerName = vendorInfo.getString("company");
						} else {
							((LinearLayout) getView().findViewById(R.id.ll_chat_with_seller)).setVisibility(View.GONE);

						}
					}
				}
				else
					((LinearLayout) getView().findViewById(R.id.ll_chat_with_seller)).setVisibility(View.GONE);

				((LinearLayout) getView().findViewById(R.id.ll_chat_with_seller)).setOnClickListener(new ChatWithSellerClickListener(this, merchantInfo));
			} else {
				getView().findViewById(R.id.ll_chat_with_seller).setVisibility(View.GONE);
			}

			try {
				productRatings.setRating(NumberUtils.parseFloatOrZero(jsonObject
						.getJSONObject("product_info").getString(
								"average_rating")));
			} catch (Exception e) {
				productRatings.setRating(0.0f);
				e.printStackTrace();
			}

			// Builds the ratings line from the ratings and reviews totals. "12" ratings and "0"
			// reviews give "Ratings: 12", and both non-zero give "Ratings: 12 | 3 User Reviews".
			// When both are "0" the line is hidden, and any error also hides it.
			String userReviews = "", ratingNo = "";

			TextView ratingNos = (TextView) getView().findViewById(
					R.id.rating_nombers);
			try {
				if (jsonObject.getJSONObject("product_info").has(
						"total_ratings"))
					ratingNo = jsonObject.getJSONObject("product_info")
							.getString("total_ratings");
				else
					ratingNo = "0";
				if (jsonObject.getJSONObject("product_info").has(
						"all_reviews"))
					userReviews = jsonObject.getJSONObject("product_info")
							.getString("total_reviews");
				else
					userReviews = "0";

				String ratings_userview = "";
				// Counts are compared as strings to "0", so only the exact text "0" counts as
				// none.
				if (!ratingNo.equals("0") && !userReviews.equals("0"))
					ratings_userview = "<b>Ratings: </b>" + ratingNo
							+ " | <b>" + userReviews + "</b> User Reviews";
				else if (!ratingNo.equals("0"))
					ratings_userview = "<b>Ratings: </b>" + ratingNo;
				else if (!userReviews.equals("0"))
					ratings_userview = "<b>" + userReviews
							+ "</b> User Reviews";
				else if (ratingNo.equals("0") && userReviews.equals("0")) {
					ratingNos.setVisibility(View.GONE);
				}

				ratingNos.setText(Html.fromHtml(ratings_userview));
				ratingNos.setOnClickListener(new RatingsClickListener(this));
			} catch (Exception e) {
				ratingNos.setVisibility(View.GONE);
				e.printStackTrace();
			}

			try {
				TextView locationText = (TextView) getView()
						.findViewById(R.id.location);
				// Joins city and state with a comma, skipping either one when it holds the text
				// "null". A city of "Springfield" and a state of "Ohio" give "Springfield, Ohio".
				if (location != null) {

					if (location.getString("city") != null
							&& !location.getString("city")
									.equalsIgnoreCase("null"))
						sellerLocation = location.getString("city");
					if (location.getString("state") != null
							&& !location.getString("state")
									.equalsIgnoreCase("null")) {
						if (sellerLocation.length() > 0)
							sellerLocation = sellerLocation
									+ ", "
									+ location.getString("state");
						else
							sellerLocation = location.getString("state");
					}
					locationText.setText(Html.fromHtml("<b>Location: </b>"
							+ sellerLocation));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				TextView textShippingInfo = (TextView) getView()
						.findViewById(R.id.shipping_freight);

				TextView textShippingNeighborhood = (TextView) getView()
						.findViewById(R.id.shipping_freight_neighborhood);

				/*FOR USER LATLONG*/

				double latitudeUser=0.0,longitudeUser=0.0;
				String runningmanflag = "false";
				String showmapflag = "false";

				// The user position is a "lat, long" string split on a comma with optional spaces,
				// so "12.9, 77.6" gives 12.9 and 77.6. On a parse error, values parsed so far are
				// kept and the rest stay 0.0.
				String userlatlong = AppConfig.userLatLong;
				if(userlatlong!=null) {
					try {
						String[] parts = userlatlong.split("\\s*,\\s*");
						if (AppUtils2.isNotEmpty(parts) && AppUtils2.isNotEmpty(parts[0]))
							latitudeUser = Double.parseDouble(parts[0]);
						if (AppUtils2.isNotEmpty(parts) && AppUtils2.isNotEmpty(parts[1]))
							longitudeUser = Double.parseDouble(parts[1]);


					} catch (Exception e) {
						ErrorReporter.report(e);
					}
				}

				double calcDistance = 0;



				// The neighbourhood treatment applies only when the merchant marks both the
				// product and itself as neighbourhood. Otherwise the plain free-shipping or charge
				// text is used.
				if (productJson.getJSONObject("merchant_info")
						.getString("is_neighbourhood_product").equalsIgnoreCase("1")
						&& productJson.getJSONObject("merchant_info")
						.getString("is_neighbourhood_merchant").equalsIgnoreCase("1")) {

					String merchantposition = productJson.getJSONObject("merchant_info")
							.getString("merchant_latlong");
					if (merchantposition!=null){
						try {
							String[] parts = merchantposition.split("\\s*,\\s*");
							if (AppUtils2.isNotEmpty(parts) && AppUtils2.isNotEmpty(parts[0]))
								latitudeMerchant = Double.parseDouble(parts[0]);
							if (AppUtils2.isNotEmpty(parts) && AppUtils2.isNotEmpty(parts[1]))
								longitudeMerchant = Double.parseDouble(parts[1]);


						}catch(Exception e)
						{
							ErrorReporter.report(e);
						}
					}
					// Distance between user and merchant, computed by CommonUtils.distance with
					// unit code 'K'. It is compared below with the "configNeighborhoodDistance"
					// preference, which defaults to 0.
					calcDistance = CommonUtils.distance(latitudeUser, longitudeUser, latitudeMerchant, longitudeMerchant, 'K');
					LogUtils.logDebugTag("latlon Product details", "latmerch " + latitudeMerchant + "  ,  longmerch " + longitudeMerchant + "  .lat user   " + latitudeUser + "   lon user  " + longitudeUser + "  distance  " + calcDistance);
					layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout ll_tnc_neighborhood_parentview = (LinearLayout) getView().findViewById(R.id.ll_tnc_neighborhood_parentview);

					String configNeighborhoodTnC = AppConfig.preferences.getString("configNeighborhoodTermsnConditions", null);
					// A distance within the configured limit sets the running-man flag. For
					// example, a limit of 5 and a distance of 3.2 qualify.
					if (calcDistance <= AppConfig.preferences.getInt("configNeighborhoodDistance",0)) {
						runningmanflag = "true";
					}
					if (AppConfig.preferences.getBoolean("configShowMapNeighborhood",false))
						showmapflag = "true";
					// The neighbourhood delivery line, icon and terms show only when the merchant
					// is within the limit and the map preference is on. Otherwise the terms are
					// hidden and the normal shipping text is set.
					if (runningmanflag.equalsIgnoreCase("true") && showmapflag.equalsIgnoreCase("true")) {
						textShippingNeighborhood.setCompoundDrawablesWithIntrinsicBounds(R.drawable.runnung_man_icn_orrange, 0, 0, 0);

						// Each value of the terms JSON becomes a bulleted HTML line in one
						// inflated view. An empty terms preference leaves the terms layouts as
						// they were.
						if (AppUtils2.isNotEmpty(configNeighborhoodTnC)) {
							rlTncNeighborhood.setVisibility(View.VISIBLE);
							ll_tnc_neighborhood_parentview.setVisibility(View.VISIBLE);
							JSONObject jsonObject_ = new JSONObject(configNeighborhoodTnC);

							Iterator<?> iterator = jsonObject_.keys();
							String key = "";
							String TnBandC = "";
							while (iterator.hasNext()) {
								key = (String) iterator.next();
								if(jsonObject_.getString(key) instanceof String)
									TnBandC = TnBandC + "<b><font size='10'>" + "\u2022 " + "</font></b>" +
											jsonObject_.getString(key) + "<br>";
							}
							View view = layoutInflater.inflate(R.layout.custom_textview_show_neighborhood_conditions, null);
							TextView text = (TextView) view.findViewById(R.id.tv_tnc_neighborhood);
							text.setText(Html.fromHtml(TnBandC));
							ll_tnc_neighborhood_parentview.addView(view);

						}
						textShippingNeighborhood.setText(" FREE 24 hours Delivery ");
					} else {
						rlTncNeighborhood.setVisibility(View.GONE);
						ll_tnc_neighborhood_parentview.setVisibility(View.GONE);
						if (jsonObject.getJSONObject(
								"product_info").has(
								"free_shipping")
								&& "Y".equalsIgnoreCase(jsonObject
								.getJSONObject(
										"product_info")
								.getString(
										"free_shipping"))) {
							textShippingInfo
									.setText(getResources()
											.getString(
													R.string.ShippingFree));
							
						} else {
							textShippingInfo
									.setText(getResources()
											.getString(
													R.string.ShippingCharge));
							// The shipping charge is truncated to int, so a freight of "49.99" is
							// appended as 49.
							textShippingInfo.append(""
									+ (int) NumberUtils.parseFloatOrZero(jsonObject
											.getJSONObject(
													"product_info")
											.getString(
													"shipping_freight")));
						}
					}
				} else {

					if (jsonObject.getJSONObject("product_info")
							.has("free_shipping")
							&& "Y".equalsIgnoreCase(jsonObject
							.getJSONObject("product_info")
							.getString("free_shipping"))) {
						textShippingInfo.setText(getResources()
								.getString(R.string.ShippingFree));

					} else {
						textShippingInfo.setText(getResources()
								.getString(R.string.ShippingCharge));
						textShippingInfo
								.append(""
										+ (int) NumberUtils.parseFloatOrZero(jsonObject
										.getJSONObject(
												"product_info")
										.getString(
												"shipping_freight")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			// Runs delayedRunnable 10 ms later on this thread's looper, after the views are
			// filled. It is posted even when the steps above failed.
			new Handler().postDelayed(delayedRunnable, 10L);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			imageViewSave = (ImageView) getView().findViewById(
					R.id.imageView_save);

			// The wishlist icon reflects whether the product id is already saved;
			// SaveProductClickListener receives the full response for toggling it.
			if (AppConfig.wishList.isSaved(productJson.getJSONObject("product_info").getString("product_id")))
				imageViewSave
						.setImageResource(R.drawable.favourite_selected_page);
			else
				imageViewSave.setImageResource(R.drawable.favourite_page);

			imageViewSave.setOnClickListener(new SaveProductClickListener(this, jsonObject));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty wholesale flag means a regular product. A bulk discount value of 0 means no bulk
	 * table and no price slabs.
	 */
	String wholesaleFlag = "";
	int bulkDiscountValue = 0;

	int counter = 0;

	/**
	 * Created once per fragment instance and posted each time showProductInfo runs.
	 */
	Runnable delayedRunnable = new DelayedUpdateRunnable(this);

	/**
	 * Reverses expandReviews. It restores the expand arrow, thins the divider to 1 px and hides
	 * the content. For reviews it also hides "View More" and the extra reviews.
	 */
	final void collapseReviews(View hiddenView, View textView,
							   View divReviews) {
		((TextView) textView).setCompoundDrawablesWithIntrinsicBounds(0,
				0, R.drawable.expands, 0);
		divReviews.getLayoutParams().height = 1;
		hiddenView.setVisibility(View.GONE);
		if (hiddenView.getId() == R.id.reviews_main_layout) {
			buttonViewAll.setVisibility(View.GONE);
			reviewsSubLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The merchant position keeps 0.0 when "merchant_latlong" cannot be parsed, and that value
	 * then feeds the distance check.
	 */
	private double latitudeMerchant = 0.0;
	private double longitudeMerchant = 0.0;
	/**
	 * True after attach and after the view is destroyed. onStart passes it to
	 * PageTracker.trackState and then clears it, so the flag is set once per attach or view
	 * recreation.
	 */
	private boolean needsAnalytics = false;
	/**
	 * One listener shared by every similar-item card; it reads the clicked card's
	 * SimilarItemHolder from the view tag.
	 */
	View.OnClickListener  similarItemClickListener = new SimilarItemClickListener(this);

	/**
	 * Requests a shipping estimate for this product id. The same isAsync flag goes to both the
	 * request and ShippingEstimateListener, so the listener knows which of the two requests
	 * answered.
	 */
	private void loadShippingEstimate(boolean isAsync) {
		try {
			CommonUtils.requestShippingEstimate(productJson
					  .getJSONObject("product_info").getString(
								  "product_id"), activity, isAsync, new ShippingEstimateListener(this, isAsync));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The first action string picks the flow: "C" adds to cart, "P" starts buy now, and anything
	 * else also adds to cart. Without a network connection it only shows a toast.
	 */
	public void addToCartOrBuy(int position,
							   String selectedOption, int id, String... action) {
			if(AppUtils2.isNetworkAvailable(activity)) {
				if (action[0].equalsIgnoreCase("C")) {

					CommonUtils.addToCart(activity, id, Productdetails.this, 0, true);
				} else if (action[0].equalsIgnoreCase("P")) {
					// Process to buy
					CommonUtils.buyNow(activity, Productdetails.this, id, true);
				} else
					CommonUtils.addToCart(activity, id, Productdetails.this, 0, true);
			}
			else
			{
				Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
			}
	}

	/**
	 * Attached to both the buy now and add to cart buttons in setupViews.
	 */
	View.OnClickListener buyClickListener = new BuyClickListener(this);

	String productId = "";


	/**
	 * The option maps and the image loader must exist before setupViews, because showProductInfo
	 * fills the maps and the gallery uses the loader. The similar-products toggle is wired even
	 * when the product data failed to parse.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		variantIds = new LinkedHashMap<String, ArrayList<String>>();
		variantNames = new LinkedHashMap<String, ArrayList<String>>();
		selectedIndexes = new LinkedHashMap<String,Integer>();
		optionNames = new LinkedHashMap<String, String>();

		initImageLoader();

		if (productJson != null) {
			try {
				analyticsParams = new Hashtable<String, Object>();
				analyticsParams.put("prod.id", productJson.getJSONObject(
						"product_info").getString("product_id"));
				setupViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		setupSimilarToggle();
	}

	/**
	 * Keeps the activity for later Context use and marks the next onStart to report the page state
	 * as new.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		needsAnalytics = true;
	}

	/**
	 * Only the merchant details link is routed here; other clicks use dedicated listener classes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_merchant_details:
			CommonUtils.showMerchantDetails(activity, Productdetails.this, companyId,
					merchantDetailsLayout, sellerRating, positivePercent, ratingCount);
			break;
		}
	}

	/**
	 * Expects a "data" argument holding JSON with a "response" object. If "response" is missing,
	 * productJson stays as the outer object; if "data" is not valid JSON, it stays null. The
	 * breadcrumb is optional.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle argumentsBundle = getArguments();
			productJson = new JSONObject(argumentsBundle.getString("data"));
			productJson = productJson.getJSONObject("response");
			if (productJson.has("breadcrumb")) {
				breadcrumb = productJson.getString("breadcrumb");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, no view is created.
		if (container == null) {
			return null;
		}
		View viewProductDetails = inflater.inflate(
				R.layout.products_details, container, false);
		// When "configSimiliarProductAndroid" is on, a shipping estimate is requested twice, first
		// with isAsync false and then with true, before the view is returned.
		if (AppConfig.preferences.getBoolean("configSimiliarProductAndroid", false)) {
			loadShippingEstimate(false);
			loadShippingEstimate(true);
		}
		return viewProductDetails;

	}

	ImageLoader imageLoader;

	private DisplayImageOptions displayOptions;

	private LinearLayout similarItemsLayout;

	private View merchantDetailsLayout;

	/**
	 * Display options show the loading icon while loading, for empty URLs and on failure, cache in
	 * memory and on disk, stretch to the view, decode as RGB_565 and fade in over 300 ms. The
	 * shared singleton is destroyed and re-initialised with the default configuration on each
	 * call.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_icon)
				.showImageForEmptyUri(R.drawable.loading_icon)
				.showImageOnFail(R.drawable.loading_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		imageLoader.destroy();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity
				.getBaseContext()));

	}

	/**
	 * Marks the page state to be reported again the next time the fragment starts with a new view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		needsAnalytics = true;
	}

	/**
	 * Set by showProductInfo when any option row is built; it is stored with the recently viewed
	 * entry.
	 */
	boolean hasOptions = false;

	/**
	 * Builds the listener for one promotion's terms link, carrying that promotion's "TC" text.
	 */
	View.OnClickListener createTcClickListener(String tcString) {
		return new TermsClickListener(this, tcString);
	}

	/**
	 * Sends an add-to-cart event with the breadcrumb, the current quantity and product fields. A
	 * missing field stops filling but the event is still logged with what was added.
	 */
	public void trackAddToCart() {
		JSONObject cartEvent = new JSONObject();
		try {
			cartEvent.put("BreadCrumb", breadcrumb);
			cartEvent.put("product_id", productJson.getJSONObject("product_info").getString("product_id"));
			cartEvent.put("list_price", productJson.getJSONObject("product_info").getString("list_price"));
			cartEvent.put("free_shipping", productJson.getJSONObject("product_info").getString("free_shipping"));
			cartEvent.put("website_link", productJson.getJSONObject("product_info").getString("website_link"));
			cartEvent.put("quantity", "" + quantity);
			cartEvent.put("product", productJson.getJSONObject("product_info").getString("product"));
			cartEvent.put("price", productJson.getJSONObject("product_info").getString("price"));
			cartEvent.put("image_url", productJson.getJSONObject("product_info").getString("image_path"));
			cartEvent.put("image_path", productJson.getJSONObject("product_info").getString("image_path"));
			if (productJson.getJSONObject("product_info").has("third_price")) {
				cartEvent.put("third_price", productJson.getJSONObject("product_info").getString("third_price"));
			}
		} catch (JSONException e) {
		}
		EventLogger.trackEvent("Product added to cart", cartEvent, activity);
	}

	/**
	 * Sends the product-view analytics. Any parse failure, such as a non-numeric price or
	 * quantity, ends the remaining tracking calls in this block.
	 */
	@Override
	public void onStart() {
		super.onStart();

		try {
            SessionTracker.start(activity);

			String currentBreadCrumb = "";
			if (breadcrumb != null) {
				currentBreadCrumb = breadcrumb.replaceAll("///", "/");

				GoogleTracker.trackScreen(this.activity, "ProductDetail" + "/" + currentBreadCrumb);
				
			}
            try{
            	if (productJson != null) {
 					productId = productJson.getJSONObject("product_info").getString("product_id");
 				}
            }catch(Exception e){}
			HashMap<String, String> analyticsParams = new HashMap<String, String>();
			analyticsParams.put("Product name", productName);
			Hashtable<String, Object> omParams = new Hashtable<String, Object>();

			Float totalAmount = Float
					.parseFloat(productJson.getJSONObject("product_info")
							.getString("price"))
					* Integer.parseInt(quantity);
			// The products variable is ";<productId>;1;<price>"; the quantity is always 1 here.
			omParams.put(AppConfig.productsVariable, ";"
					+ productId + ";1;"
					+ productJson.getJSONObject("product_info").getString("price"));

			LogTracker.log("Product details fragment onStart | Product: " + productName);
			try {
				if (productJson != null) {
					productId = productJson
							.getJSONObject("product_info").getString(
									"product_id");
					analyticsParams.put("Product ID", productId);
					omParams.put("prod.id", productId);
					LogTracker.log("Product details | Product ID: " + productId);
				}
				omParams.put("prod.breadcrumb", currentBreadCrumb);
			} catch (Exception ej) {
			}
			omParams.put("a.action", "product view");
			omParams.put("prod.viewed", 1);


			// The breadcrumb's "///" separators become "/" and then ":". For example,
			// "Home///Electronics///Mobiles" becomes "Home:Electronics:Mobiles". toCategoryLevels
			// then supplies the three levels read at indexes 0 to 2.
			String correctBC = currentBreadCrumb.replace("/", ":");
			String[] catArr = CommonUtils.toCategoryLevels(correctBC.split(":"));
			omParams.put("cat.metaLevProp", catArr[0]);
			omParams.put("cat.subLevProp", catArr[1]);
			omParams.put("cat.leafLevProp", catArr[2]);
			omParams.put("cat.metaLevel", catArr[0]);
			omParams.put("cat.subLevel", catArr[1]);
			omParams.put("cat.leafLevel", catArr[2]);
			omParams.put("cat.pageType", "Product View");
			// The page name is "Home:" plus the category path and the product id, while the
			// tracked state uses the product name in place of the id.
			omParams.put("pageName.page", "Home:" + correctBC + ":"
 					+ productId);
            omParams.put("cat.productName", productName);
            
			PageTracker.trackState("Home:" + correctBC + ":" + productName, omParams, needsAnalytics);
			needsAnalytics = false;

			EventTracker.getInstance(activity).trackAction("product details page", productId,
 					Float.parseFloat(productJson.getJSONObject("product_info")
 							.getString("price")), correctBC);
			Map<String, Object> actionTrackerParams = new HashMap<String, Object>();
			actionTrackerParams.put("action_type", "product details page");
			actionTrackerParams.put("action_value", productId);
			actionTrackerParams.put("price", Float.parseFloat(productJson
					.getJSONObject("product_info").getString("price")));
			actionTrackerParams.put("desc", correctBC);
			
			ActionTracker.getInstance(activity)
					.track(actionTrackerParams);
          
			SessionTracker.logEvent("product detail opened",
					analyticsParams);
			
			CategoryTracker.track(activity,"Product detail",actionTrackerParams);
			
			// Writes the breadcrumb into product_info, so the page event and any later reader of
			// productJson see it.
			productJson.getJSONObject("product_info").put(
 					"breadCrumb", breadcrumb);
			EventLogger.trackPageEvent(activity, 
					"Product Page opened", null,
					productJson.getJSONObject("product_info"));

			// Starts screen timing for the product and its formatted website link; onStop ends it
			// with the same values.
			if (productJson.has("website_link")) {
				String website = CommonUtils.formatWebsiteLink(productJson
						.getString("website_link"));
				ScreenTracker.getInstance(activity).start(productName, website);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the session and closes the screen timing that onStart opened for the same product and
	 * link.
	 */
	@Override
	public void onStop() {
		super.onStop();
		SessionTracker.stop(activity);
		try {
			if (productJson.has("website_link")) {
				String website = CommonUtils.formatWebsiteLink(productJson
						.getString("website_link"));
				ScreenTracker.getInstance(activity).end(productName, website);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds every static section, then calls showProductInfo and loadSimilarItems(10). The pincode
	 * views are assigned before showProductInfo because it may click the check button.
	 */
	private void setupViews() {

		try {
			String product_id = productJson.getJSONObject("product_info")
					.getString("product_id");
			TextView product_id_txt = (TextView) getView().findViewById(
					R.id.product_id);
			product_id_txt.setText("PRODUCT ID : " + product_id);
			showCluesBucks();
			// A missing "promotion_text" throws here, and that skips the promotions and
			// loadEmiOptions, leaving those sections as laid out.
			if (productJson.getJSONArray("promotion_text") != null
					&& productJson.getJSONArray("promotion_text").length() > 0) {
			
				LinearLayout layout_offers_toggle=(LinearLayout) getView().findViewById(
						R.id.offers_layout);
				LinearLayout layout_offers_inner=(LinearLayout) getView().findViewById(
						R.id.offers_layout_inner);
				// The collapsed header shows the first promotion's description; the full list
				// starts hidden with a "+" toggle.
				layout_offers_inner.removeAllViews();
			
				((TextView)getView().findViewById(
						R.id.text_how_hide)).setText(Html.fromHtml(productJson.getJSONArray("promotion_text").getJSONObject(0).getString("short_description")));
				layout_offers_inner.setVisibility(View.GONE);
				((TextView)getView().findViewById(
						R.id.tv_show_list)).setText("+");
				promoExpanded=false;
				
				((TextView)getView().findViewById(
						R.id.tv_show_list)).setOnClickListener(new OffersToggleClickListener(this,
								layout_offers_inner, layout_offers_toggle));
				
				for (int i = 0; i < productJson.getJSONArray("promotion_text")
						.length(); i++) {

					View showListItem = activity.getLayoutInflater().inflate(
							R.layout.product_detail_promotion_box, null);
					((TextView) showListItem.findViewById(R.id.offer_text)).setText(Html.fromHtml(productJson.getJSONArray("promotion_text").getJSONObject(i).getString("short_description")));
					// Promotions with an empty description get no row. The last promotion hides
					// its bottom line.
					if (productJson.getJSONArray("promotion_text").getJSONObject(i).getString("short_description") != null && !productJson.getJSONArray("promotion_text").getJSONObject(i).getString("short_description").toString().equalsIgnoreCase("")) {
						layout_offers_inner.addView(showListItem);
					
						((TextView) showListItem.findViewById(R.id.offer_text)).setOnClickListener(new OfferTextClickListener(this, layout_offers_inner));
						showListItem.findViewById(R.id.offer_tc)
								.setOnClickListener(createTcClickListener(productJson
										.getJSONArray("promotion_text")
										.getJSONObject(i).getString("TC")));
						if(i==(productJson.getJSONArray("promotion_text").length()-1))
							showListItem.findViewById(R.id.textView_line_bottom).setVisibility(View.GONE);
					}
					// The offers block becomes visible once at least one promotion row has been
					// added.
					if(layout_offers_inner.getChildCount()>0){
					
						layout_offers_toggle.setVisibility(View.VISIBLE);
					}
				}
			
			} else {
				getView().findViewById(R.id.offers_layout).setVisibility(
						View.GONE);
			}

			loadEmiOptions();
			
		} catch (Exception eg) {
			eg.printStackTrace();
		}

		similarItemsLayout = (LinearLayout) getView().findViewById(
				R.id.similar_item_main_layout);
		similarItemsLayout.setVisibility(View.GONE);
		progressBar = (ProgressBar) getView().findViewById(R.id.prograss_bar);
		optionsList = (LinearLayout) getView().findViewById(
				R.id.options_list);
		TextView buyButton = (TextView) getView().findViewById(R.id.buynow);
		buyButton.setOnClickListener(buyClickListener);
		TextView addToCartButton = (TextView) getView().findViewById(
				R.id.add_to_cart);
		addToCartButton.setOnClickListener(buyClickListener);
		textDescription = (TextView) getView().findViewById(
				R.id.text_description);
		textFeatures = (TextView) getView().findViewById(R.id.text_features);
		textReviews = (TextView) getView().findViewById(R.id.text_reviews);
		textSellerInfo = (TextView) getView().findViewById(
				R.id.text_seller_info);
		layoutSellerInfo = (LinearLayout) getView().findViewById(
				R.id.layout_seller_info);
		descriptionWebView = (WebView) getView().findViewById(
				R.id.description_webview);
		featureWebView = (WebView) getView().findViewById(
				R.id.feature_webview);
		reviewsMainLayout = (LinearLayout) getView().findViewById(
				R.id.reviews_main_layout);
		reviewsSubLayout = (LinearLayout) getView().findViewById(
				R.id.reviews_sub_layout);
		buttonViewAll = (TextView) getView().findViewById(
				R.id.button_view_all);
		buttonViewAll.setOnClickListener(viewAllClickListener);

		rlTncNeighborhood = (RelativeLayout) getView().findViewById(R.id.rl_tnc_neighborhood);

		// The gallery URL list has the main "image_path" at index 0, followed by each extra image.
		// An extra uses its "320X320" URL, or the value under its last key when that size is
		// missing.
		JSONArray extraImages = new JSONArray();
		try {
			extraImages = productJson.getJSONObject("product_info")
					.getJSONArray("extra_images");
		} catch (Exception e) {

		}
		String[] imageUrls = new String[extraImages.length() + 1];
		try {
			imageUrls[0] = productJson.getJSONObject("product_info")
					.getString("image_path");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < extraImages.length(); i++) {
			try {

				JSONObject obObject = extraImages.getJSONObject(i);
				if (obObject.has("320X320"))
					imageUrls[i + 1] = obObject.getString("320X320");
				else {
					// Falls back to the last available size key.
					Iterator<?> keys = obObject.keys();
					String lastKey = null;
					while (keys.hasNext()) {
						lastKey = (String) keys.next();
					}
					imageUrls[i + 1] = obObject.getString(lastKey);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// With only the main image, the thumbnail strip is hidden.
		if (imageUrls.length == 1) {
			getView().findViewById(R.id.extra_images).setVisibility(
					View.GONE);
		}
		View[] childArray = new View[imageUrls.length];

		ViewPager pager = (ViewPager) getView().findViewById(
				R.id.main_image_pager);
		ProductImagePagerAdapter productImagePagerAdapter = new ProductImagePagerAdapter(
				activity, imageUrls, imageLoader, displayOptions,
				productJson);
		pager.setAdapter(productImagePagerAdapter);
		// Opens on the second page. With a single image, ViewPager clamps this to the first page.
		pager.setCurrentItem(1);

		HorizontalScrollView horizontalScrollView = (HorizontalScrollView) getView()
				.findViewById(R.id.horizontal_scroll_view);
		LinearLayout linearLayout = (LinearLayout) getView().findViewById(
				R.id.all_images_item);
		ImageView leftButton = (ImageView) getView().findViewById(
				R.id.backward_button);
		ImageView rightButton = (ImageView) getView().findViewById(
				R.id.forword_button);

		leftButton.setOnClickListener(new PreviousImageClickListener(this, imageUrls,
				productImagePagerAdapter, pager));
		rightButton.setOnClickListener(new NextImageClickListener(this, imageUrls,
				productImagePagerAdapter, pager));

		// Each thumbnail is tagged with its index and the first one starts selected. childArray
		// goes to the page change listener so it can update the selection and scroll the strip.
		for (int i = 0; i < imageUrls.length; i++) {
			View listPosition = activity.getLayoutInflater().inflate(
					R.layout.product_all_images_items, null);
			ImageView image = (ImageView) listPosition
					.findViewById(R.id.image);
			childArray[i] = listPosition;
			image.setTag(i);
			imageLoader.displayImage(imageUrls[i], image, displayOptions);

			linearLayout.addView(listPosition);
			if (i == 0) {
				image.setSelected(true);
			}
			image
					.setOnClickListener(new ChnageProductDetailsImageOnClick(this,
							pager));

		}

		pager.addOnPageChangeListener(new ImagePageChangeListener(this,
				productImagePagerAdapter, pager, imageUrls, horizontalScrollView, childArray));
		try{
		// A factory outlet flag of "1" shows the outlet badge; missing or other values leave it
		// hidden.
		if (productJson.getJSONObject("product_info").has("is_factory_outlet_product"))
			if(productJson.getJSONObject("product_info").getString("is_factory_outlet_product").equals("1"))
				getView().findViewById(R.id.fo_image).setVisibility(
						View.VISIBLE);}catch(Exception e){e.printStackTrace();}

		// The pincode button and input are assigned here, before showProductInfo, which may fill
		// the saved pin code and click the button.
		checkPinButton = ((TextView) getView()
				.findViewById(R.id.checkPin));
		pinCodeInput = ((EditText) getView().findViewById(
				R.id.PinCode));


		checkPinButton
				.setOnClickListener(new PinCheckClickListener(this));
		textSellerInfo.setOnClickListener(new SellerInfoClickListener(this));

		getView().findViewById(R.id.tv_emiOptions).setOnClickListener(new EmiOptionsClickListener(this));
		textDescription.setOnClickListener(new DescriptionClickListener(this));
		textFeatures.setOnClickListener(new FeaturesClickListener(this));
		textReviews.setOnClickListener(new ReviewsClickListener(this));
		showProductInfo(productJson);
		loadSimilarItems(10);

	}

	/**
	 * Runs after setupViews and also when the product data failed, since it is called outside the
	 * null check in onActivityCreated.
	 */
	private void setupSimilarToggle() {
		((ImageView)getView().findViewById(R.id.iv_similar_products_toggle)).setOnClickListener(new SimilarToggleClickListener(this));
		
	}

	View.OnClickListener viewAllClickListener = new ViewAllReviewsClickListener(this);

	/**
	 * Shows a cancelable list dialog of the given items. SortItemClickListener receives the
	 * dialog, the target TextView and the compare value to handle a pick.
	 */
	public void showSortDialog(ArrayList<String> items,
							   TextView selectedItem, String dialogTitle,
							   String compare) {
		Dialog dialog = new Dialog(activity);

		dialog.setContentView(R.layout.sort);
		ListView lv = (ListView) dialog.findViewById(R.id.lv);

		BrandAdapter sortAdapter = new BrandAdapter(activity, items,
				8);
		lv.setAdapter(sortAdapter);
		lv.setCacheColorHint(0);
		lv.setOnItemClickListener(new SortItemClickListener(this, dialogTitle, items,
				selectedItem, compare, dialog));

		dialog.setCancelable(true);
		dialog.setTitle(dialogTitle);
		dialog.show();
	}

	/**
	 * Hides the EMI info label, then fills the bank spinner with each entry's "name" and reveals
	 * the EMI options link. Nothing is shown for an empty or null array or when the view is gone.
	 */
	public void showEmiBanks(JSONArray responseJsonArray) {
		if (getView() != null)
			getView().findViewById(R.id.tv_emi_info).setVisibility(View.GONE);
		if (responseJsonArray != null && responseJsonArray.length() > 0 && getView() != null) {
			Spinner bankSpinner = (Spinner) getView().findViewById(R.id.spn_emiBankOptions);
			ArrayList<String> bankNames = new ArrayList<String>();
			for (int p = 0; p < responseJsonArray.length(); p++) {
				try {
					bankNames.add(responseJsonArray.getJSONObject(p).getString("name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, bankNames);
			dataAdapter.setDropDownViewResource(R.layout.emi_spinner_dropdown_item);
			bankSpinner.setAdapter(dataAdapter);
			bankSpinner.setSelection(0);
			bankSpinner.setOnItemSelectedListener(new EmiBankSelectedListener(this, bankNames, responseJsonArray));
			getView().findViewById(R.id.tv_emiOptions).setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Rebuilds the EMI table: it clears the table, adds one header row, then one row per plan with
	 * its name, installment and interest. A plan missing a field is skipped without its row.
	 */
	public void showEmiTable(int position, JSONArray responseJsonArray)
	{
		if (responseJsonArray != null && responseJsonArray.length() > 0) {
			try {
				LayoutInflater factory = LayoutInflater.from(getActivity());
				TableLayout tableLayout = (TableLayout) getView().findViewById(R.id.tl_emi_option_layout);
				tableLayout.removeAllViews();
				tableLayout.addView(factory.inflate(R.layout.row_emi_table, null));
				// create a view for each plans
				for (int iPlan = 0; iPlan < responseJsonArray.length(); iPlan++) {
					TableRow tableRow = (TableRow) factory.inflate(R.layout.row_emi_table, null);

					tableRow.setBackgroundResource(R.drawable.emi_options_table_bg);
					try {

						((TextView) tableRow.findViewById(R.id.tv_emi_plans)).setText(responseJsonArray.getJSONObject(iPlan).getString("name"));
						((TextView) tableRow.findViewById(R.id.tv_installment)).setText("₹ " + responseJsonArray.getJSONObject(iPlan).getJSONObject("installment").getString("installment"));
						((TextView) tableRow.findViewById(R.id.tv_intrest)).setText("₹ " + responseJsonArray.getJSONObject(iPlan).getJSONObject("installment").getString("interest"));

						tableLayout.addView(tableRow);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * A bulk quantity dialog with a cancel and OK footer. The footer is added before setAdapter
	 * because ListView requires that on older platform versions. Both the footer and item
	 * listeners receive the price slabs and the current price view so they can update the price.
	 */
	public void showBulkDiscountDialog(ArrayList<String> items,
			TextView selectedItem, String dialogTitle,
			String compare, JSONArray prices, TextView textViewCurrentPrice) {
		Dialog dialog = new Dialog(activity);

		dialog.setContentView(R.layout.sort);
		ListView lv = (ListView) dialog.findViewById(R.id.lv);
		View footerView = activity.getLayoutInflater().inflate(
				R.layout.view_bulk_disc_dlg_footer, null);
		
		((TextView)footerView.findViewById(R.id.tv_cancel)).setOnClickListener(new DialogCancelClickListener(this, dialog));
		((TextView)footerView.findViewById(R.id.tv_ok)).setOnClickListener(new BulkQuantityOkClickListener(this,
				footerView, selectedItem, prices, textViewCurrentPrice, dialog));
		
		lv.addFooterView(footerView);
		BrandAdapter sortAdapter = new BrandAdapter(activity, items,
				8);
		lv.setAdapter(sortAdapter);
		lv.setCacheColorHint(0);
		lv.setOnItemClickListener(new BulkQuantityItemClickListener(this, dialogTitle, items,
				selectedItem, compare, prices, textViewCurrentPrice, dialog));

		dialog.setCancelable(true);
		dialog.setTitle(dialogTitle);
		
		dialog.show();
		
	}
	/**
	 * Plays the shake animation from R.anim.shake on the given view.
	 */
	public void shake(View view) {

		Animation shake = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				R.anim.shake);
		view.startAnimation(shake);

	}

	/**
	 * Shows the reward line for this purchase. A "pure_amount" of "0" or a missing "points_info"
	 * keeps it hidden. Type "P" is a percentage of the first non-zero price among third price,
	 * price and list price, and type "A" is a fixed amount.
	 */
	public   void showCluesBucks()
	{
		String rewardCluesBucksApplicable = "GET 2% CLUESBUCKS ON THIS PURCHASE";
		TextView tv_clues_bucks = (TextView)getView().findViewById(R.id.tv_clues_bucks);
		try {
			if (productJson.has("product_info") &&productJson.getJSONObject("product_info").has("points_info")) {
				JSONObject reward = productJson.getJSONObject("product_info").getJSONObject("points_info").getJSONObject("reward");
				if (!reward.getString("pure_amount").equalsIgnoreCase("0")) {
					if (reward.getString("amount_type").equalsIgnoreCase("P")) {
						int percentage = Integer.parseInt(reward.getString("pure_amount"));
						float ammount = 0;
						if (productJson.getJSONObject("product_info").has("third_price") && NumberUtils.parseFloatOrZero(productJson.getJSONObject("product_info").getString("third_price")) != 0) {
							// For example, pure_amount "5" and third_price "999" give 49.95, which
							// Math.round turns into ₹50. A non-integer pure_amount fails
							// Integer.parseInt, so the line stays hidden.
							ammount = percentage * Float.parseFloat(productJson.getJSONObject("product_info").getString("third_price")) / 100.0f;
						}
						else if (productJson.getJSONObject("product_info").has("price") && NumberUtils.parseFloatOrZero(productJson.getJSONObject("product_info").getString("price")) != 0) {
							ammount = percentage * Float.parseFloat(productJson.getJSONObject("product_info").getString("price")) / 100.0f;
						}
						else if (productJson.getJSONObject("product_info").has("list_price") && NumberUtils.parseFloatOrZero(productJson.getJSONObject("product_info").getString("list_price")) != 0) {
							ammount = percentage * Float.parseFloat(productJson.getJSONObject("product_info").getString("list_price")) / 100.0f;
						}
						rewardCluesBucksApplicable = "GET " + reward.getString("pure_amount") +
								"% " + "( " + "₹"+Math.round(ammount) + " ) " + "CLUESBUCKS ON THIS PURCHASE";
					} else if (reward.getString("amount_type").equalsIgnoreCase("A")) {
						rewardCluesBucksApplicable = "GET " + "₹"+reward.getString("pure_amount") + " CLUESBUCKS ON THIS PURCHASE";
					}
					tv_clues_bucks.setText(rewardCluesBucksApplicable);
					tv_clues_bucks.setVisibility(View.VISIBLE);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Requests EMI options for the first non-zero price among third price, price and list price.
	 * It returns early when the truncated total does not exceed "emi_min_amount" (default 0), so a
	 * product with no price sends no request. For example, 4999.9 with a minimum of 3000 becomes a
	 * cart total of 4999 and proceeds.
	 */
	public void loadEmiOptions(){
		getView().findViewById(R.id.tv_emi_info).setVisibility(View.GONE);

		String URL = "", cartTotalPrice = "";
		try { 		 
			try {
				if (productJson.getJSONObject("product_info").has("third_price") && NumberUtils.parseFloatOrZero(productJson.getJSONObject("product_info").getString("third_price")) != 0)
				{ cartTotalPrice = productJson.getJSONObject("product_info").getString("third_price");}
				else if (productJson.getJSONObject("product_info").has("price") && NumberUtils.parseFloatOrZero(productJson.getJSONObject("product_info").getString("price")) != 0)
				{ cartTotalPrice = productJson.getJSONObject("product_info").getString("price"); }
				else if (productJson.getJSONObject("product_info").has("list_price") && NumberUtils.parseFloatOrZero(productJson.getJSONObject("product_info").getString("list_price")) != 0)
				{ cartTotalPrice = productJson.getJSONObject("product_info").getString("list_price"); }
				if ((int) NumberUtils.parseFloatOrZero(cartTotalPrice) <= AppConfig.preferences.getInt("emi_min_amount",0)) {
					return;
				}
				if(!cartTotalPrice.equalsIgnoreCase("")) {
					URL = "https://api.store.example/api/v9/emi_options?key=YOUR_API_KEY&product_id_string=" +  productJson.getJSONObject("product_info").getString("product_id")+"&carttotal="+(int) NumberUtils.parseFloatOrZero(cartTotalPrice);
				}
			}catch (JSONException e) {e.printStackTrace();}
			
			// The request goes through the shared RequestQueueManager; EmiResponseListener and
			// EmiErrorListener receive this fragment to handle the reply.
			com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(URL,
					new EmiResponseListener(this), new EmiErrorListener(this));
			RequestQueueManager.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
