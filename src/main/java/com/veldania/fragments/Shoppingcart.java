/*
 * Shows the shopping cart screen. Once the view exists, it wires the cart list and its buttons and
 * starts a CartFetchTask to load the cart; showDeals builds a strip of deal banners. When opened
 * with isFromNotification, onActivityCreated first checks the stored login flag and sends a
 * logged-out user to VeldaniaLoginActivity, and a later RESULT_OK in onActivityResult runs the
 * same setup and fetch. refreshCart asks the server for deals only while cartProducts holds items,
 * and proceedToFirstStage hands productList to the FirstStage checkout fragment through the parent
 * controller. The lifecycle methods and removeProduct report to several analytics trackers, and
 * pendingTrack carries a one-shot flag into trackCartScreen.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.VeldaniaLoginActivity;
import com.veldania.adapter.CartItemListener;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.CategoryTracker;
import com.veldania.analytics.EventLogger;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.bean.DealsBean;
import com.veldania.bean.ProductBean;
import com.veldania.checkout.FirstStage;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;
import com.veldania.utils.AppConfig;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.RequestQueueManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class Shoppingcart extends Fragment implements CartItemListener {

	JSONObject cartData = null;
	/**
	 * Static, so every instance shares these values; trackCartScreen sends them with the page-view
	 * data.
	 */
	public static String productId = "";
	public static String productName = "";
	ArrayList<ProductBean> cartProducts = null;
	ArrayList<ProductBean> productList = null;
	Activity activity;

	ListView cartItemsList = null;
	String cartStatus = "";
	String referrer = "";

	private boolean isFromNotification = false;
	/**
	 * Set on attach and when the view is destroyed, and cleared by trackCartScreen after it passes
	 * the flag to PageTracker, so only the first page track after either event carries true.
	 */
	private boolean pendingTrack = false;

	LinearLayout galleryLayout;
	RelativeLayout cartFooter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private View.OnClickListener createDealClickListener(DealsBean deal) {
		return new DealClickListener(this, deal);
	}

	private void showDeals(ArrayList<DealsBean> photos) {
		// A null or empty list changes nothing, so earlier banners stay; a missing gallery layout
		// makes the method return before any view is added.
		if (photos != null && photos.size() > 0) {
			if (galleryLayout != null)
				galleryLayout.removeAllViews();
			else
				return;
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			float width = metrics.widthPixels;
			float density = metrics.density;
			float padding = 10 * density;
			// banner width: screen width minus the side paddings
			int screenWidth = (int) (width - 2 * padding - (padding / 2));

			for (int i = 0; i < photos.size(); i++) {
				// Each banner has its own try block, so an inflation or loading error skips only
				// that deal and the remaining ones are still added.
				try {
					DealImageHolder holder;
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_gallery_strip_medium, null);
					holder = new DealImageHolder(Shoppingcart.this);
					holder.image = (ImageView) view.findViewById(R.id.image);
					holder.loading = (ProgressBar) view
							.findViewById(R.id.loading);

					// Height keeps a width-to-height ratio of 4.52: with widthPixels 1080 and
					// density 3, padding is 30, width is 1080 - 60 - 15 = 1005 and height is
					// (int)(1005 / 4.52) = 222.
					holder.image.getLayoutParams().height = (int) (screenWidth / 4.52);
					holder.image.getLayoutParams().width = screenWidth;

					// The image loader fetches the URL and sets the bitmap into the view
					// asynchronously, so the loop does not wait for downloads.
					com.nostra13.universalimageloader.core.ImageLoader.getInstance()
							.displayImage(photos.get(i).getImageUrl(),
									holder.image);

					// Each banner gets a listener bound to its own DealsBean, so a tap identifies
					// the deal without a position lookup.
					view.setOnClickListener(createDealClickListener(photos
							.get(i)));
					galleryLayout.addView(view);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	private void setupViews() {

		cartItemsList = (ListView) getView().findViewById(R.id.cart_items_list);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated without a parent and is not attached to the list here; only the
		// field keeps it.
		cartFooter = (RelativeLayout) inflater.inflate(R.layout.cart_footer,
				null, false);

		// A zero cache colour hint makes the list's scrolling cache transparent, so its background
		// shows through while scrolling.
		cartItemsList.setCacheColorHint(0);
		// Each listener receives this fragment so it can reach its state and methods; getView()
		// must be non-null here, so this runs only after onCreateView has produced a view.
		cartItemsList.setOnItemClickListener(new CartItemClickListener(this));

		((TextView) getView().findViewById(R.id.continueshopping))
				.setOnClickListener(new ContinueShoppingClickListener(this));
		((TextView) getView().findViewById(R.id.place_order))
				.setOnClickListener(new PlaceOrderClickListener(this));

		((TextView) getView().findViewById(R.id.clear_button))
				.setOnClickListener(new ClearCartClickListener(this));

	}

	/**
	 * Needs a non-null cartProducts and a parent fragment that is a BaseControllerFragment;
	 * otherwise the clear or the cast throws.
	 */
	final void proceedToFirstStage() {
		Bundle arguments = new Bundle();
		FirstStage firstStage = new FirstStage();

		// Checkout receives productList, while the separate cartProducts list is emptied before
		// switching, so a later refreshCart would only clear the banner strip.
		arguments.putParcelableArrayList("productBeanlist",
				productList);

		firstStage.setArguments(arguments);
		cartProducts.clear();

		((BaseControllerFragment) getParentFragment())
				.showFragmentWithTag(firstStage, true,
						"firststage");
	}

	final void refreshCart() {
		// A null list is treated like an empty one: there is nothing to fetch deals for, so the
		// banner strip is just cleared.
		if (cartProducts != null && cartProducts.size() > 0) {
			// This Volley constructor without a method argument sends a GET; the two listeners
			// receive the response or the error on the main thread.
			com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
					AppConfig.CART_DEALS_URL,
					new CartRefreshListener(this),
					new CartRefreshErrorListener(this));
			RequestQueueManager.getInstance(getActivity()).addToRequestQueue(request);
		} else {
			if (galleryLayout != null) {
				galleryLayout.removeAllViews();
			}
		}
	}

	public void fetchCartWithDialog(ProgressDialog dialog) {

		new CartFetchTask(this, dialog).execute();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// Only a notification launch checks login; a normal launch goes straight to setup and
			// fetch.
			if (isFromNotification) {
				// without stored preferences the user is asked to log in
				boolean isLoggedIn = false;
				if (AppConfig.sharedPreferences != null)
					isLoggedIn = AppConfig.sharedPreferences.getBoolean("login_status", false);

				if (!isLoggedIn) {
					Intent intent = new Intent(getActivity(),
							VeldaniaLoginActivity.class);
					// The login screen is started from the host activity with request code 9090,
					// and onActivityResult does not look at the code, so any RESULT_OK it receives
					// repeats the setup and fetch.
					getActivity().startActivityForResult(intent,
							9090);
				} else {
					setupViews();
					new CartFetchTask(this).execute();
				}
			} else {
				setupViews();
				new CartFetchTask(this).execute();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes leave the views unwired and the cart unloaded.
		if (resultCode == Activity.RESULT_OK) {
			setupViews();
			new CartFetchTask(this).execute();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		pendingTrack = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The flag is read here, before onActivityCreated consults it; without arguments it stays
		// false.
		if (getArguments() != null)
			isFromNotification = getArguments().getBoolean(
					"isFromNotification");
		// Without a container no view is built and galleryLayout stays null, which showDeals and
		// refreshCart check for.
		if (container == null) {
			return null;
		}

		View v = inflater.inflate(R.layout.shopingcart, container, false);
		galleryLayout = (LinearLayout) v.findViewById(R.id.gallery);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		pendingTrack = true;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any analytics failure is swallowed so it cannot interrupt onStart.
		try {
			SessionTracker.startSession(activity);
			GoogleTracker.trackScreen(activity, "ShoppingCart");
			SessionTracker.logEvent("shopping cart opened");
			// An empty JSON object is sent as the event's properties.
			JSONObject eventLogger = new JSONObject();
			EventLogger.logEvent("Shopping Cart opened", eventLogger, activity);

		} catch (NullPointerException e) {

		} catch (Exception e) {

		}
	}

	public void trackCartScreen() {
		Hashtable<String, Object> progressHash = new Hashtable<String, Object>();
		progressHash.put("pageName.page", "Home:Cart Contents");
		progressHash.put("cat.metaLevProp", "Cart Contents");
		progressHash.put("cat.subLevProp", "Cart Contents");
		progressHash.put("cat.leafLevProp", "Cart Contents");
		progressHash.put("cat.pageType", "Cart Contents");
		progressHash.put("cart.views", 1);
		progressHash.put(AppConfig.PRODUCT_IDS_KEY, productId);
		progressHash.put("cat.productName", productName);

		// The flag is passed before being cleared, so true reaches PageTracker only once per
		// attach or view rebuild.
		PageTracker.trackPage("Home:Cart Contents", progressHash, pendingTrack);
		pendingTrack = false;
		EventTracker.getInstance(activity).trackEvent("Cart Contents", "", 0.0f);
		CategoryTracker.trackScreen(activity, "Cart screen","");

		Map<String, Object> actionMap = new HashMap<String, Object>();
		actionMap.put("action_type", "Cart Contents");


		ActionTracker.getInstance(activity).trackAction(actionMap);

		LogTracker.log("Shopping cart fragment onStart");

	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Pairs with startSession in onStart; failures are ignored the same way.
			SessionTracker.endSession(activity);
		} catch (NullPointerException e) {

		} catch (Exception e) {

		}

	}

	@Override
	public void removeProduct(final int position) {
		// This method only records the removal in analytics; cartProducts itself is not changed
		// here.
		GoogleTracker.trackEvent("ShoppingCart",
				"Click", "Remove Product From Cart", activity);

		SessionTracker.logEvent("shopping cart product removed");

		// A position outside the list, or a null list, throws inside the try and only skips the
		// tracking.
		try {
			Hashtable<String, Object> progressHash = new Hashtable<String, Object>();
			progressHash.put("prod.id", cartProducts.get(position).getProductId());
			progressHash.put("cart.remove", 1);
			// A one-item list lets the list-based CommonUtils helpers build the ID and name values
			// for just the removed product.
			ArrayList<ProductBean> rprod = new ArrayList<ProductBean>();
			rprod.add(cartProducts.get(position));

			progressHash.put(AppConfig.PRODUCT_IDS_KEY, CommonUtils.getProductIds(rprod));
			progressHash.put("cat.productName", CommonUtils.getProductNames(rprod));

			PageTracker.trackAction("Cart product removed", progressHash);
			LogTracker.log("Product removed from cart | Product ID: "+cartProducts.get(position).getProductId());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onQuantityChanged(int position, int quantity) {

	}

}
