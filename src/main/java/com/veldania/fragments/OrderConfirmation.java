/*
 * Shows the result of a placed order: a header and hint chosen from the "status" argument, a
 * referral prompt, and a list of ordered items with totals read from orderJson. onCreate reads
 * status, order id and the anonymous flag from the arguments. onCreateView inflates the layout and
 * starts a LoadOrderTask with this fragment, and onActivityCreated fills the static parts through
 * populateViews. loadOrderItems adds one row per item to the given layout and writes the totals,
 * and navigateHome pops the fragment stacks back toward the home container.
 */
package com.veldania.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.EventLogger;
import com.veldania.analytics.PageTracker;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;
import com.veldania.fragmentcontainer.HomeContainerFragment;
import com.veldania.utils.AppConfig;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.NumberUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmation extends Fragment {

	View rootView;
	Bundle arguments;
	/**
	 * Read by loadOrderItems, which needs its "items" object and total fields, so it must be set
	 * before that call.
	 */
	JSONObject orderJson;
	/**
	 * When true, onCreateView navigates home and returns no view instead of inflating the layout.
	 */
	boolean redirect = false;
	com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	DisplayImageOptions displayOptions = null;
	boolean isLoaded = false;
	boolean anonymous = false;

	String status = "";
	String orderId = "";

	/**
	 * Expanded state shows a minus icon on the header's right and a 5-pixel divider.
	 * collapseSection reverses this with a plus icon and a 1-pixel divider.
	 */
	final void expandSection(View container, View section, View div) {
		((TextView) section).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.minus, 0);
		div.getLayoutParams().height = 5;
		container.setVisibility(View.VISIBLE);
	}

	final void collapseSection(View container, View section, View div) {
		((TextView) section).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plus, 0);
		div.getLayoutParams().height = 1;
		container.setVisibility(View.GONE);
	}

	public void populateViews() {

		TextView referMsg = (TextView) rootView.findViewById(R.id.refer_message);
		referMsg.setText(AppConfig.prefs.getString("configPrefReferralLabelTxt","Now that you've loved shopping on SC, why not share with friends and earn cash"));
		
		TextView friend = (TextView) rootView.findViewById(R.id.refer_to_friend);
		friend.setText(AppConfig.prefs.getString("configPrefReferralButtonTxt","REFER A FRIEND"));
		
		// The referral text and button are hidden unless the preference is exactly "1". Its
		// default is "1", so they show when the preference was never set. The listener is attached
		// either way.
		String refChkOutVar = AppConfig.prefs.getString("configPrefReferralChckoutEnabled", "1");
		if(!refChkOutVar.equals("1")){	
			friend.setVisibility(View.GONE);
			referMsg.setVisibility(View.GONE);
		}
		friend.setOnClickListener(new ReferFriendClickListener(this));
		
		((TextView) rootView.findViewById(R.id.continueButton)).setOnClickListener(new ContinueClickListener2(this));

		try {
			// The address section starts collapsed; a failure such as a missing view is printed
			// and the rest still runs.
			collapseSection(rootView.findViewById(R.id.layout_address_info), rootView.findViewById(R.id.text_header), rootView.findViewById(R.id.div_address_info));
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView message = (TextView) rootView.findViewById(R.id.hintmessage);
		String header = "";
		// Letter codes are compared ignoring case, but "=" must match exactly. Any other status
		// leaves the header empty and the hint message as the layout has it.
		if(status.equalsIgnoreCase("F")) {
			header = "Payment Unsuccessful";
			message.setText(getString(R.string.F_message));
		} else if(status.equalsIgnoreCase("P")) {
			header = "Payment Successful";

			// clear out the local cart data
			HomeActivity.cartItemCount = 0;
			// The cart file lives in the app's private "mydir" directory. The order id is then
			// shown after the P message and passed to CommonUtils.onOrderPlaced.
			String directory = getActivity().getDir("mydir", Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
			CommonUtils.deleteFile(directory + "localCartJson.txt");

			message.setText(getString(R.string.P_message) + " " + orderId);

			CommonUtils.onOrderPlaced(orderId, getActivity());
		} else if(status.equalsIgnoreCase("K")) {
			header = "Payment Pending";
			// no hint message when the order is pending
			message.setVisibility(View.GONE);
		} else if(status.equals("=")) {
			header = "Payment Unsuccessful";
			message.setText(getString(R.string.Blank_message));
		} else if(status.equalsIgnoreCase("D")) {
			header = "Payment Failed";
			message.setText(getString(R.string.D_message));
		}

		((TextView) rootView.findViewById(R.id.message)).setText(header);
	}

	void loadOrderItems(final LinearLayout layout) {
		int count = 0;
		// The options and loader setup run on every call. Images show a loading icon, show an
		// error icon for an empty or failing URL, are cached on disk and are decoded as RGB_565.
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_icon).showImageForEmptyUri(R.drawable.ic_error_transparent).showImageOnFail(R.drawable.ic_error_transparent).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(getActivity().getBaseContext()));
		// A JSONException anywhere in this block stops the loop, so later items, the cart count
		// update and all totals are skipped.
		try{
			JSONObject items = orderJson.getJSONObject("items");
			JSONObject currentObj = null;
			// One row is inflated per key, in the order items.keys() returns them.
			for (Iterator<String> iter = items.keys(); iter.hasNext();) {
				currentObj= items.getJSONObject(iter.next());
				count = count +1;
				View view = getActivity().getLayoutInflater().inflate(R.layout.order_summary_products, null);
				OrderItemViews itemViews = new OrderItemViews(this);
				itemViews.itemImage = (ImageView) view.findViewById(R.id.item_image);
				itemViews.productName = (TextView) view.findViewById(R.id.ProductName);
				itemViews.productQuantity = (TextView) view.findViewById(R.id.ProductQuantity);
				itemViews.finalSubtotal = (TextView) view.findViewById(R.id.finalsubtotal);
				itemViews.price = (TextView) view.findViewById(R.id.price);
				
				// The struck-through price shows the selling price and is hidden when the item's
				// discount is 0.
				itemViews.price.setPaintFlags(itemViews.price.getPaintFlags() |    Paint.STRIKE_THRU_TEXT_FLAG);

				// smaller price text on low-density screens
				try{
					float x = getActivity().getResources().getDisplayMetrics().density;
					
					// A display density below 2 shrinks both price texts to 12sp.
					if(x<2){
						itemViews.finalSubtotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						itemViews.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				itemViews.productName.setText(currentObj.getString("product_name"));
				itemViews.productQuantity.setText(currentObj.getString("amount"));
				
				if(currentObj.getInt("discount")==0)
					itemViews.price.setVisibility(View.GONE);
				else
					itemViews.price.setText("Rs. "+currentObj.getString("selling_price"));
				
				// Multiplication binds before string concatenation, so amount "2" and price "150"
				// display as "Rs. 300".
				itemViews.finalSubtotal.setText("Rs. "+NumberUtils.parseIntOrZero(currentObj.getString("amount")) * NumberUtils.parseIntOrZero(currentObj.getString("price")));
				
				if(currentObj.has("images")) {
					JSONArray imageArray = currentObj.getJSONObject("images").getJSONArray("image_path");
					String imageUrl = "";
					// Uses the first image path; an empty array leaves an empty URL, which shows
					// the empty-URI image.
					if(imageArray.length() >= 1)
						imageUrl = imageArray.getString(0);
					imageLoader.displayImage(imageUrl, itemViews.itemImage, displayOptions);
				}
				layout.addView(view);
			}
			
			// Each listed item lowers the static cart count by one, so three items take 5 down to
			// 2. The new count is then sent as the Cart_Count property.
			AppConfig.cartCount -= count;
			EventLogger.logEvent("On Order Confirmation Fragment", null, getActivity());
			EventLogger.setProperty(getActivity(),"Cart_Count", ""+AppConfig.cartCount);
			TextView sub_total = (TextView) rootView.findViewById(R.id.subtotal);
			TextView clue_buck = (TextView) rootView.findViewById(R.id.cb_used);
			TextView gift_code = (TextView) rootView.findViewById(R.id.gc_used);
			TextView shippin_cost = (TextView) rootView.findViewById(R.id.shipping);
			TextView tens = (TextView) rootView.findViewById(R.id.final_total);
			TextView dis = (TextView)rootView.findViewById(R.id.discount);
			sub_total.setText("Rs. "+orderJson.getString("subtotal"));
			clue_buck.setText(orderJson.getString("cb_used"));
			gift_code.setText(orderJson.getString("gc_used"));
			shippin_cost.setText("Rs. "+orderJson.getString("shipping_cost"));
			tens.setText("Rs. "+orderJson.getString("total"));
			dis.setText("Rs. "+orderJson.getString("discount"));
		}catch(JSONException e){
			e.printStackTrace();
		}

	}

	public void navigateHome() {
		// return to root
		BaseControllerFragment base = (BaseControllerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container_fragment);
		// The entry count is read once, and the container's child stack is popped that many times.
		int counter = base.getChildFragmentManager().getBackStackEntryCount();
		while(counter > 0) {
			base.popBackStackIfAny();
			counter--;
		}

		// When the current container is not the home one, the reset flag is set and the activity's
		// back stack is popped once.
		if(!(base instanceof HomeContainerFragment)) {
			HomeContainerFragment.needsHomeReset = true;
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		populateViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		arguments = getArguments();
		if(arguments != null) {
			status = arguments.getString("status");
			orderId = arguments.getString("order_id");
			anonymous = arguments.getBoolean("anonymous");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(redirect) {
			navigateHome();
			return null;
		} else {
			rootView = inflater.inflate(R.layout.confirmation_fragment, container, false);
			new LoadOrderTask(this).execute();
		}

		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		Hashtable<String, Object> attr = new Hashtable<String, Object>();
		attr.put("order.status", status);
		attr.put("order.Id", orderId);
		attr.put("pageName.page", "Home:Your order has been received");
		attr.put("cat.metaLevProp", "Your order has been received");
		attr.put("cat.subLevProp", "Your order has been received");
		attr.put("cat.leafLevProp", "Your order has been received");
		attr.put("cat.pageType", "Your order has been received");
		PageTracker.trackPage("Home:Your order has been received",attr);
	}
}
