/*
 * Drives the third checkout screen, where the shopper picks a payment method, applies coupon, gift
 * and reward codes, and sees the order totals. onCreate unpacks the arguments bundle into a cached
 * cart response and inflates a header and footer that persist across view rebuilds, and
 * onCreateView starts CheckoutLoadTask and opens the "payment_option" preferences.
 * bindCheckoutData builds the payment radio group from "payment_methods" and hands off to
 * bindCartView, which fills the product list, totals, messages and EMI table. The chosen payment
 * id, EMI plan id and radio index live in those preferences, while applied coupon codes live in
 * the static appliedCoupons list.
 */
package com.veldania.checkout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.BrandAdapter;
import com.veldania.adapter.CartItemListener;
import com.veldania.adapter.RemovedItemsAdapter;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.CategoryTracker;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.bean.CheckoutBean;
import com.veldania.bean.ProductBean;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;
import com.veldania.utils.AppConfig;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.view.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart adapters report clicks and removals back through CartItemListener; bindCartView passes this
 * fragment into BrandAdapter for that purpose.
 */
public class ThirdStage extends Fragment implements CartItemListener {
	/**
	 * Static, so every instance shares one list and it outlives the fragment; bindCartView
	 * replaces it from server messages, addCoupon appends to it, onCartItemRemoved prunes it and
	 * applySelectedPayment clears it.
	 */
	public static ArrayList<String> appliedCoupons = new ArrayList<String>();
	/**
	 * Filled by bindCartView from the "cart_products" and "cart" parts of a response;
	 * orderProducts points at this same list object.
	 */
	ArrayList<ProductBean> cartProducts;
	/**
	 * Coupon codes from products whose coupon_on_cod is "Y", gathered by collectCouponCodes.
	 */
	ArrayList<String> prepaidCouponCodes;
	/**
	 * Every product coupon code collected by collectCouponCodes, whichever coupon_on_cod value it
	 * had.
	 */
	ArrayList<String> allCouponCodes;
	/**
	 * Holds the same list object as cartProducts after bindCartView, so removing an item here also
	 * shrinks cartProducts.
	 */
	private ArrayList<ProductBean> orderProducts;

	public ThirdStage() {
	}

	/**
	 * When true, onActivityCreated binds initialResponse, onCreateView skips the network load, and
	 * bindCartView skips message handling once and then resets the flag.
	 */
	boolean restoring;
	/**
	 * Opened in onCreateView only when a container exists; bindCheckoutData and
	 * applySelectedPayment read and write through it, so they must run after that.
	 */
	SharedPreferences paymentPrefs;
	/**
	 * Recomputed on each bindCartView as shipping plus discounted subtotal minus reward points and
	 * gift certificate, plus any COD fee.
	 */
	int payableTotal;
	private int selectedIndex;
	private RadioButton radioButton;
	/**
	 * cartJson is the "cart" object of the last response with products; cachedResponse is parsed
	 * from the arguments and stands in whenever bindCartView receives null.
	 */
	JSONObject cartJson, initialResponse, cachedResponse;
	boolean initialized = false;
	/**
	 * Created once by bindCheckoutData; most other methods dereference it and so depend on
	 * bindCheckoutData having run first.
	 */
	CheckoutViews viewHolder = null;
	/**
	 * originalSubtotal is read only when the radio buttons are first built, and
	 * companyDiscountTotal is reset and re-summed on every bindCartView.
	 */
	private int originalSubtotal, companyDiscountTotal;
	private String shippingCostText;

	/**
	 * Taken from the arguments bean; when true, bindCartView hides the reward layout after filling
	 * it.
	 */
	boolean hideCluesBuck = false;
	View.OnClickListener headerClickListener = new HeaderClickListener(this);
	CheckoutBean checkoutBean = null;

	/**
	 * Raised on attach and on view destruction, passed once to PageTracker.trackState, then
	 * lowered.
	 */
	boolean trackingPending = false;
	String userId = "";
	String emiInterest;
	String paymentLabel;
	ListView productsList;
	RelativeLayout footerLayout;
	LinearLayout headerLayout;
	String cartId = "";
	public static String[] paymentOptionArray = null;
	/**
	 * Both EMI settings are overwritten by each payment method that carries them, so the last such
	 * method wins; "N" keeps EMI disqualified until a method sends "Y".
	 */
	private int emiMinimumAmount;
	private String emiEnabledFlag = "N";
	View.OnClickListener continueClickListener = new ContinueClickListener(this);

	Typeface headerTypeface;
	ProgressDialog progressDialog;
	String currencyCode = "";
	private String pendingLabel = "";
	String referralCode = "";
	String giftCertificateCode = "";
	String couponCode = "";
	String pendingCode = "";
	/**
	 * Null until restored from preferences or matched from the spinner; the coupon methods refuse
	 * to send while it is null and show a toast instead.
	 */
	String selectedPaymentId = null;
	/**
	 * Id of the checked EMI plan row, also saved under the "eprd" preference.
	 */
	String emiPlanId = null;
	int retryCount = 0;
	boolean emiChosen = false;
	private boolean radioCreated = false;
	private boolean radiosInflated = false;
	ArrayAdapter<String> paymentAdapter = null;
	/**
	 * programmaticCheck is raised around radioGroup.check calls in bindCheckoutData so
	 * applySelectedPayment returns at once; analyticsSent makes trackCheckoutStep send only once
	 * until something resets it.
	 */
	boolean couponApplied = false, programmaticCheck = false, analyticsSent = false;
	private ArrayList<String> codCouponCodes;
	private ArrayList<String> paymentMethodNames;
	/**
	 * Maps a payment_option_id to its "emi_options" array; showEmiPlans draws the array for
	 * selectedPaymentId.
	 */
	Map<String, JSONArray> emiOptionsById = null;
	Set optionKeys = null;
	/**
	 * Keyed by the method's number as text, "1" for "method1" and so on, each value mapping option
	 * ids to option names.
	 */
	Map<String, Map<String, String>> paymentMethodsByIndex = null;
	Map<String, String> paymentMapCache = null;
	/**
	 * Rebuilt for each payment method, so after the loop it holds the last method's options.
	 */
	Map<String, String> optionNamesById = null;
	Iterator pendingIterator = null;
	ArrayList<String> pendingCoupons = null;
	/**
	 * Last EMI row passed to showEmiPlans; bindCartView redraws the table with it so the choice
	 * survives a re-bind.
	 */
	int emiSelectedIndex = 0;
	Activity activity;
	AdapterView.OnItemSelectedListener paymentSpinnerListener = new PaymentSpinnerListener(this);
	/**
	 * Set true by checkCodAvailable once any cart product has is_cod "N"; bindCheckoutData then
	 * disables radio id 4 with a note.
	 */
	boolean codUnavailable = false;

	/**
	 * Scans keys in the map's own iteration order and returns the first whose value equals the
	 * target, or null when none does; for {"a":"x","b":"y"} and "y" it returns "b". A null value
	 * stored in the map throws NullPointerException.
	 */
	public static Object findKeyByValue(Map map, Object value) {
		Object object = null;
		for (Iterator keys = map.keySet().iterator(); keys.hasNext();) {
			Object eachKey = keys.next();
			if (map.get(eachKey).equals(value))
				return eachKey;
		}
		return object;
	}

	/**
	 * Matches the spinner's selected text against each option name, stores the matching key as the
	 * payment option id, and then, if an id is set, redraws the EMI plans from row 0, starts
	 * CheckoutLoadTask in mode 2 and forgets applied coupons.
	 */
	private void applySelectedPayment(Map<String, String> id_plan) {
		// Radio checks made by bindCheckoutData raise this flag, so restoring a saved choice
		// doesn't write preferences or start another load.
		if ((programmaticCheck)) {
			return;
		}

		for (Entry<String, String> entry : id_plan.entrySet()) {

			// equalsIgnoreCase makes the upper-casing of the option name irrelevant; a spinner
			// item "Net Banking" matches a stored "NET BANKING".
			if (((viewHolder.placeSpinner.getSelectedItem().toString())).equalsIgnoreCase(entry.getValue().toString().toUpperCase())) {
				selectedPaymentId = (entry.getKey().toString());
				Editor editor = paymentPrefs.edit();
				editor.putString("payment_option_id", selectedPaymentId);
				editor.commit();
				break;
			}
		}
		// Runs whether or not the loop matched; with no match the previous id is written again,
		// and a null id removes the key, as SharedPreferences treats putString with null like
		// remove.
		Editor editor = paymentPrefs.edit();
		editor.putString("payment_option_id", selectedPaymentId);
		editor.commit();
		if ((selectedPaymentId) != null) {
			try {
				// The second read parses the whole preference map's text as JSON; if that parse or
				// lookup throws, the catch keeps the value from the plain getString.
				selectedPaymentId = paymentPrefs.getString("payment_option_id", null);
				selectedPaymentId = new JSONObject(paymentPrefs.getAll().toString()).getString("payment_option_id");
			} catch (Exception exc) {
				exc.printStackTrace();
			}

			try {
				if (emiOptionsById != null) {
					// A new payment choice redraws the plan table with its first row checked.
					showEmiPlans(0);
				}

			} catch (Exception exc) {
				exc.printStackTrace();
			}
			// After the reload starts, the shared coupon list and flag are cleared, so coupons
			// applied under the old payment choice are not sent again.
			new CheckoutLoadTask(this, 2).execute();

			appliedCoupons.clear();
			couponApplied = false;
		}

	}

	@SuppressLint("NewApi")
	private void showEmiPlans(int selected) {

		try {

			emiSelectedIndex = selected;
			for (Entry<String, JSONArray> entry : emiOptionsById.entrySet()) {

				JSONArray plan = new JSONArray();
				if (selectedPaymentId.equalsIgnoreCase(entry.getKey().toString())) {
					try {
						plan = new JSONArray(entry.getValue().toString());
					} catch (JSONException e) {

						e.printStackTrace();
					}
				} else {
					continue;
				}

				((LinearLayout) headerLayout.findViewById(R.id.emi_option_layout)).removeAllViews();
				((TableLayout) headerLayout.findViewById(R.id.emi_option_layout)).removeAllViews();

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// The header reuses the plan row layout, with its radio drawable made transparent,
				// padding in place of the button, and a grey background.
				TableRow textRow = (TableRow) inflater.inflate(R.layout.view_emi_table_row, null);

				final RadioButton rb = (RadioButton) textRow.findViewById(R.id.rb_emi_option);
				rb.setText("EMI Plans");
				rb.setButtonDrawable(android.R.color.transparent);
				rb.setPadding(31, 0, 0, 0);
				((TextView) textRow.findViewById(R.id.tv_installment)).setText("Installments");
				((TextView) textRow.findViewById(R.id.tv_interest)).setText("Interest");
				textRow.setBackgroundColor(Color.parseColor("#cccccc"));

				((TableLayout) headerLayout.findViewById(R.id.emi_option_layout)).addView(textRow);

				// Reset before the loop so the note shows an empty amount when selected is past
				// the last plan.
				emiInterest = "";
				// Created before the loop so every row's click listener is built with this same
				// note view, which is added below the rows.
				TextView tvInstruction = new TextView(getActivity());
				for (int i = 0; i < plan.length(); i++) {

					TableRow tableRow = (TableRow) inflater.inflate(R.layout.view_emi_table_row, null);
					try {
						tableRow.setDividerDrawable(getActivity().getResources().getDrawable(R.drawable.light_black_));
					} catch (Exception e) {
						e.printStackTrace();
					}
					((TextView) tableRow.findViewById(R.id.tv_installment)).setText("Rs." + plan.getJSONObject(i).getJSONObject("installment").getString("installment"));
					((TextView) tableRow.findViewById(R.id.tv_interest)).setText("Rs." + plan.getJSONObject(i).getJSONObject("installment").getString("interest"));
					RadioButton radioButton = (RadioButton) tableRow.findViewById(R.id.rb_emi_option);
					radioButton.setText(plan.getJSONObject(i).getString("name") + " EMIs." + "@" + (plan.getJSONObject(i).getString("interest_rate")) + " p." + "a");

					// With selected 0 the first plan is checked and its id is written to
					// preferences at once, before the rest of the table is built.
					if (selected == i) {
						emiChosen = true;
						radioButton.setChecked(true);
						emiPlanId = plan.getJSONObject(i).getString("id");
						Editor editor = paymentPrefs.edit();
						editor.putString("eprd", emiPlanId);
						editor.commit();
						emiInterest = plan.getJSONObject(i).getJSONObject("installment").getString("interest");
					}

					// Each row keeps its index as a tag, and a separate listener is attached to
					// each radio.
					radioButton.setTag(i);
					((TableLayout) headerLayout.findViewById(R.id.emi_option_layout)).addView(tableRow);

					radioButton.setOnClickListener(new EmiOptionClickListener(this, tvInstruction));

				}

				TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = 5;
				tvInstruction.setLayoutParams(params);
				tvInstruction.setTextSize(CommonUtils.getScaledTextSize(getActivity(), 5f));
				tvInstruction.setText("*You will pay Rs." + emiInterest + "(estimated) as interest to the bank on the order amount. Taxes will be applicable on the interest paid to bank.");
				((TableLayout) headerLayout.findViewById(R.id.emi_option_layout)).addView(tvInstruction);
				if (textRow.getChildCount() > 0)
					((TableLayout) headerLayout.findViewById(R.id.emi_option_layout)).setVisibility(View.VISIBLE);
				else
					((TableLayout) headerLayout.findViewById(R.id.emi_option_layout)).setVisibility(View.GONE);
				// Only the first matching entry is drawn.
				break;
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts product coupon codes into three lists by the product's coupon_on_cod flag; products
	 * without that key are skipped, and an exception stops the scan with the lists holding
	 * whatever was gathered so far.
	 */
	private void collectCouponCodes(JSONObject response) {
		try {

			allCouponCodes = new ArrayList<String>();
			codCouponCodes = new ArrayList<String>();
			prepaidCouponCodes = new ArrayList<String>();

			JSONObject jsonObject = response.getJSONObject("cart");
			JSONObject products = jsonObject.getJSONObject("products");

			for (Iterator<String> iter = products.keys(); iter.hasNext(); /**/) {
				String key = iter.next();
				JSONObject product = products.getJSONObject(key);
				if (product.has("coupon_on_cod")) {
					String coupon_on_cod = product.getString("coupon_on_cod");
					// A JSON null read with getString comes back as the text "null", which this
					// skips.
					if (!product.getString("coupon_code").equalsIgnoreCase("null") && product.getString("coupon_code") != null) {
						// "N" codes go to codCouponCodes and "Y" codes to prepaidCouponCodes; any
						// other value only reaches allCouponCodes.
						if ((coupon_on_cod).equals("N")) {
							codCouponCodes.add(product.getString("coupon_code"));
						} else if ((coupon_on_cod).equals("Y")) {
							prepaidCouponCodes.add(product.getString("coupon_code"));
						}
						allCouponCodes.add(product.getString("coupon_code"));
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Stops at the first product whose is_cod is "N"; a product lacking is_cod throws, and the
	 * catch ends the scan with the flag unchanged.
	 */
	private void checkCodAvailable(JSONObject response) {
		try {

			JSONObject jsonObject = response.getJSONObject("cart");
			JSONObject products = jsonObject.getJSONObject("products");

			for (Iterator<String> iter = products.keys(); iter.hasNext(); /**/) {
				String key = iter.next();
				JSONObject product = products.getJSONObject(key);
				String is_cod = product.getString("is_cod");

				if (is_cod != null && is_cod.equals("N")) {
					codUnavailable = true;
					break;
				}

			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Static switch read by bindCartView: when true the reward line is filled but kept invisible,
	 * and BrandAdapter receives its negation.
	 */
	public static boolean plainRewardText = true;

	/**
	 * Sends the step-3 page state, a logged event and an action once per reset of analyticsSent,
	 * with the cart products, the checked payment label, the discount total and the shipping text.
	 */
	public void trackCheckoutStep() {
		try {

			if (!analyticsSent) {
				// The flag is raised before any work, so a failure further down still counts as
				// sent until reloadCheckout, a coupon action or onCreateView clears it.
				analyticsSent = true;
				/* Tracking Code */
				Hashtable<String, Object> contextDataBundle = new Hashtable<String, Object>();
				contextDataBundle.put("cat.metaLevProp", "Checkout Step 3");
				contextDataBundle.put("cat.subLevProp", "Checkout Step 3");
				contextDataBundle.put("cat.leafLevProp", "Checkout Step 3");
				contextDataBundle.put("cat.pageType", "Checkout Step 3");
				contextDataBundle.put("co.step3", 1);
				contextDataBundle.put("pageName.page", "Home:CheckoutStep 3");
				contextDataBundle.put(AppConfig.PRODUCTS_KEY, CommonUtils.getProductsEventData(cartProducts));

				// With no radio checked, getCheckedRadioButtonId is -1, the lookup yields no view,
				// and the catch ends the method.
				String selectedPayment = ((RadioButton) viewHolder.radioGroup.findViewById(viewHolder.radioGroup.getCheckedRadioButtonId())).getText().toString();
				if (AppUtils2.isNotEmpty((Object) selectedPayment)) {
					contextDataBundle.put("co.step3_payment_mode", selectedPayment);
				}
				contextDataBundle.put("co.coupon_value", companyDiscountTotal);
				contextDataBundle.put("co.shipping_value", shippingCostText);

				// The pending flag goes out with this first state only and is then lowered.
				PageTracker.trackState("Home:CheckoutStep 3", contextDataBundle, trackingPending);
				trackingPending = false;

				EventTracker.getInstance(getActivity()).logEvent("Checkout Step 3", "", 0f);

				Map<String, Object> eventData = new HashMap<String, Object>();
				eventData.put("action_type", "Checkout Step 3");
				ActionTracker.getInstance(getActivity()).sendAction(eventData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a dialog listing the items removed from the order, with a close button and a "view
	 * more" link wired to the dialog's own view.
	 */
	private void showRemovedItemsDialog(ArrayList<ProductBean> nssItems) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.nss_view_layout, null);

		alertDialog.setView(dialogView);

		alertDialog.setPositiveButton("CLOSE", new NssCloseListener(this));
		alertDialog.create().show();

		// The views are looked up and filled after show(); they belong to the inflated view the
		// dialog already holds, so the changes appear in it.
		ListView listView = (ListView) dialogView.findViewById(R.id.listView_nss_items);

		// One item gives "Item removed from order(1)", three give "Items removed from order(3)".
		if (nssItems.size() == 1) {
			TextView textView = (TextView) dialogView.findViewById(R.id.textView_nss_header);
			textView.setText("Item removed from order(" + nssItems.size() + ")");
		} else {
			TextView textView = (TextView) dialogView.findViewById(R.id.textView_nss_header);
			textView.setText("Items removed from order(" + nssItems.size() + ")");
		}

		View viewMore = dialogView.findViewById(R.id.textView_nss_view_more);
		viewMore.setOnClickListener(new NssMoreListener(this, dialogView));

		listView.setAdapter(new RemovedItemsAdapter(nssItems, getActivity()));
	}

	/**
	 * Treats radio child 5 as the EMI button. When EMI is off or cartAmount is below the minimum,
	 * it appends the reason, disables and unchecks the button, hides the plan layout and moves the
	 * check; otherwise it restores the plain "EMI" label and shows the plan table only if the
	 * button is checked.
	 */
	private void updateEmiOption(int cartAmount) {
		RadioButton emiRadioButton = (RadioButton) viewHolder.radioGroup.getChildAt(5);
		if (emiRadioButton.getText().toString().toUpperCase(Locale.US).startsWith("EMI")) {
			if (emiRadioButton.getText().toString().toUpperCase(Locale.US).startsWith("EMI")) {
				String str = "";
				if (emiRadioButton.getText().toString().toUpperCase(Locale.US).startsWith("EMI")) {

					// With the flag "Y", a minimum of 3000 and cartAmount 2500, the note reads
					// "EMI is available for order above Rs.3000"; with any other flag it reads
					// that the order does not qualify.
					if (!((emiEnabledFlag.equalsIgnoreCase("Y") && (cartAmount >= emiMinimumAmount)))) {

						if (!emiEnabledFlag.equalsIgnoreCase("Y")) {
							str = "\n *Your order does not qualify for EMI payment";
						} else {
							str = "\n *" + "EMI is available for order above Rs." + emiMinimumAmount;
						}

						// A label that already carries the note no longer equals "EMI", so the
						// note is not appended twice.
						if (emiRadioButton.getText().toString().equalsIgnoreCase("EMI")) {
							try {
								headerTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/header_font.ttf");
								String boldexpstr = "EMI" + str;
								Spannable s = new SpannableString(String.format(boldexpstr));
								// "EMI" gets the header font on indexes 0 to 3; colour and size
								// start at index 4, skipping the newline at index 3, and run to
								// the end.
								s.setSpan(new CustomTypefaceSpan("", headerTypeface), 0, ("" + "EMI").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								s.setSpan(new ForegroundColorSpan(Color.parseColor("#EA7E00")), ("" + "EMI").length() + 1, boldexpstr.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								s.setSpan(new AbsoluteSizeSpan((int) (activity.getResources().getDimension(R.dimen.text_size_10))), ("" + "EMI").length() + 1,
										boldexpstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								emiRadioButton.setText(s);
							} catch (Exception exc) {
								exc.printStackTrace();
							}
						}
						emiRadioButton.setEnabled(false);
						emiRadioButton.setChecked(false);

						((LinearLayout) headerLayout.findViewById(R.id.emi_option_layout)).setVisibility(View.GONE);
						// Radio ids equal their child indexes, as set in bindCheckoutData, so
						// getChildAt(checkedId) finds the checked button; with nothing checked the
						// first button is checked.
						int checkedId = viewHolder.radioGroup.getCheckedRadioButtonId();
						if (checkedId == -1 || (!emiRadioButton.isEnabled() && checkedId == 5)) {
							viewHolder.radioGroup.check(viewHolder.radioGroup.getChildAt(0).getId());
						} else {
							viewHolder.radioGroup.check(viewHolder.radioGroup.getChildAt(checkedId).getId());
						}

					} else {
						SpannableString SS = new SpannableString(String.format("EMI"));
						SS.setSpan(new CustomTypefaceSpan("", headerTypeface), 0, ("" + "EMI").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Qualifying again re-enables the button and drops the earlier note.
						emiRadioButton.setEnabled(true);
						emiRadioButton.setText("EMI");
						if (emiRadioButton.isChecked()) {
							((TableLayout) headerLayout.findViewById(R.id.emi_option_layout)).setVisibility(View.VISIBLE);
						} else {
							((TableLayout) headerLayout.findViewById(R.id.emi_option_layout)).setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	@Override
	public void onCartItemClick(int position) {
		
	}

	@Override
	public void onCartItemRemoved(int position, int askForReplace) {
		selectedIndex = position;
		// The value held in productId is the product's coupon code.
		String productId = orderProducts.get(position).getCouponCode();
		if (appliedCoupons.contains(productId))
			appliedCoupons.remove(productId);

		try {
			Hashtable<String, Object> contextDataBundle = new Hashtable<String, Object>();
			contextDataBundle.put("prod.id", orderProducts.get(position).getProductId());
			contextDataBundle.put("cart.remove", 1);
			ArrayList<ProductBean> productBeans = new ArrayList<ProductBean>();
			productBeans.add(orderProducts.get(position));
			contextDataBundle.put(AppConfig.PRODUCTS_KEY, CommonUtils.getProductsEventData(productBeans));
			PageTracker.trackAction("Cart product removed", contextDataBundle);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Removal comes after tracking so the tracked bean is still in the list; because
		// orderProducts is cartProducts, the cart list shrinks too.
		orderProducts.remove(position);
		RadioButton cod_radio;
		// This local hides the field of the same name, so the field keeps its value.
		boolean codUnavailable = false;
		for (int i = 0; i < orderProducts.size(); i++) {
			if (orderProducts.get(i).getIsCod().equals("N")) {
				codUnavailable = true;
				break;
			}
		}

		// Child 4 is the button that bindCheckoutData labels and disables when COD is unavailable.
		cod_radio = (RadioButton) viewHolder.radioGroup.getChildAt(4);

		if (!codUnavailable) {
			headerTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/header_font.ttf");
			cod_radio.setText("Cash on Delivery");
			cod_radio.setTypeface(headerTypeface);
			cod_radio.setTextColor(Color.BLACK);
			cod_radio.setEnabled(true);
		}
	}

	/**
	 * Clears the analytics flag so the next bind tracks again, then starts CheckoutLoadTask in
	 * mode 1.
	 */
	public void reloadCheckout(ProgressDialog progressDialog) {
		analyticsSent = false;
		new CheckoutLoadTask(this, 1).execute();
	}

	/**
	 * Walks the fragment list from the top down and asks the parent BaseControllerFragment to pop
	 * its back stack once for each non-null fragment above the one tagged whichFragment. With [A,
	 * B, C] and tag "A", C and B give two pops, then the loop stops at A; an absent tag pops once
	 * per non-null fragment. The parent must be a BaseControllerFragment, or the cast throws.
	 */
	public void popToFragment(String whichFragment) {
		FragmentManager fm = getFragmentManager();
		List<Fragment> fragmentList = fm.getFragments();
		int len = fragmentList.size();
		for (int i = len - 1; i >= 0; i--) {
			Fragment fragment = fragmentList.get(i);
			if (fragment != null) {
				if (fragment.getTag() != null && fragment.getTag().equals(whichFragment)) {
					break;
				} else {
					((BaseControllerFragment) getParentFragment()).popBackStackIfAny();
				}
			}
		}
	}

	/**
	 * Packs the given list, which hides the static field of the same name, into a JSON object
	 * keyed by position, so ["AB","CD"] becomes {"0":"AB","1":"CD"}, then starts CouponApplyTask
	 * with the gift and coupon codes and an empty product code. Without a payment choice only a
	 * toast is shown.
	 */
	public void applyCoupons(ArrayList<String> appliedCoupons) {
		analyticsSent = false;

		if ((selectedPaymentId) != null) {
			try {
				JSONObject coupons = new JSONObject();
				for (int i = 0; i < appliedCoupons.size(); i++)
					coupons.put("" + i, appliedCoupons.get(i));

				couponApplied = true;
				Hashtable<String, Object> contextDataBundle = new Hashtable<String, Object>();
				contextDataBundle.put("cart.coupon_code", 1);
				PageTracker.trackAction("Coupon applied", null);
				new CouponApplyTask(ThirdStage.this, 0, coupons, giftCertificateCode, couponCode, "").execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(activity, "Please select the payment type", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Restores the saved payment id, builds the view holder once, parses "payment_methods" into
	 * option maps, creates one radio per method when the group is empty, attaches listeners, binds
	 * the cart, and re-checks the saved radio index while suppressing applySelectedPayment.
	 */
	public void bindCheckoutData(JSONObject response) {

		try {
			selectedPaymentId = paymentPrefs.getString("payment_option_id", null);
			selectedPaymentId = new JSONObject(paymentPrefs.getAll().toString()).getString("payment_option_id");
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		// Index of the saved radio button; 0 unless the preference read below succeeds.
		int spinnerSelId = 0;
		try {
			initialized = true;
			// Views are looked up only on the first bind; later binds reuse the holder and the
			// listeners set inside this block.
			if (viewHolder == null) {
				viewHolder = new CheckoutViews(this);

				viewHolder.radioGroup = (RadioGroup) headerLayout.findViewById(R.id.radioGroup);
				viewHolder.placeSpinner = (Spinner) headerLayout.findViewById(R.id.spinnerplace);

				TextView apply_all = (TextView) headerLayout.findViewById(R.id.apply_all);
				apply_all.setOnClickListener(new ApplyAllClickListener(this));

				viewHolder.giftExpand = (TextView) footerLayout.findViewById(R.id.gift_expand);
				viewHolder.couponExpand = (TextView) footerLayout.findViewById(R.id.coupancode_expand);
				viewHolder.applyCouponButton = (TextView) footerLayout.findViewById(R.id.applyButton1);
				viewHolder.applyGiftButton = (TextView) footerLayout.findViewById(R.id.applyButton2);
				viewHolder.applyClueButton = (TextView) footerLayout.findViewById(R.id.applyButton3);
				viewHolder.subtotalView = (TextView) footerLayout.findViewById(R.id.subtotal_value);
				viewHolder.shippingCostView = (TextView) footerLayout.findViewById(R.id.shippingCost_value);
				viewHolder.totalView = (TextView) footerLayout.findViewById(R.id.total_value);
				viewHolder.orderDiscountView = (TextView) footerLayout.findViewById(R.id.order_discount_value);
				viewHolder.priceAfterDiscountView = (TextView) footerLayout.findViewById(R.id.price_after_discount);

				viewHolder.cluesBuckInUseView = (TextView) footerLayout.findViewById(R.id.cluesBuckInUse);
				viewHolder.totalCluebuckView = (TextView) footerLayout.findViewById(R.id.total_cluebuck);

				viewHolder.earnBucksView = (TextView) footerLayout.findViewById(R.id.EarnBucksInformation);
				viewHolder.giftCertInUseView = (TextView) footerLayout.findViewById(R.id.GFInUse);
				viewHolder.continueButton = (TextView) footerLayout.findViewById(R.id.continueButtonForScreen3);

				viewHolder.continueButton.setTag(3);

				viewHolder.continueButton.setOnClickListener(continueClickListener);
				viewHolder.couponCodeInput = (EditText) footerLayout.findViewById(R.id.CouponCode);
				viewHolder.giftCodeInput = (EditText) footerLayout.findViewById(R.id.GiftCertificateCode);
				viewHolder.clueCodeInput = (EditText) footerLayout.findViewById(R.id.clueCode);
				viewHolder.codFeeView = (TextView) footerLayout.findViewById(R.id.cod_fee);
				viewHolder.shippingDiscountView = (TextView) footerLayout.findViewById(R.id.shippingCost_Discountvalue);
				viewHolder.codFeeLayout = (LinearLayout) footerLayout.findViewById(R.id.cod_fee_layout);
				viewHolder.discountDetailLayout = (LinearLayout) footerLayout.findViewById(R.id.discout_detail_layout);

				viewHolder.orderDetailButton = (TextView) footerLayout.findViewById(R.id.order_detail_button);
			}

		} catch (NullPointerException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Radio buttons creation/inflation
		paymentMethodsByIndex = new HashMap<String, Map<String, String>>();
		// The option maps and names are rebuilt on every bind from the current response.
		paymentMethodNames = new ArrayList<String>();
		// Runs before the radios are built so the COD button can be created disabled with its
		// note.
		checkCodAvailable(response);
		// Methods are keyed "method1", "method2" and so on, so i starts at 1; after the loop it is
		// one past the last method read, and later bounds the saved radio index.
		int i = 1;
		JSONObject paymentMethods = null;
		if (response != null && response.has("payment_methods")) {
			try {
				paymentMethods = response.getJSONObject("payment_methods");

				if (paymentMethods != null && paymentMethods.has("count")) {
					paymentMethods.getInt("count");
				}

				int methodIndex = 0;
				JSONArray paymentOptions = null;
				// Methods are read in key order; a missing "methodN" key throws and the catch ends
				// the loop, keeping the methods already stored.
				for (; methodIndex < paymentMethods.length(); ++i, ++methodIndex) {
					optionNamesById = new HashMap<String, String>();
					JSONObject paymentMethodObj = paymentMethods.getJSONObject("method" + i);
					paymentMethodNames.add(paymentMethodObj.getString("name").toString());
					paymentOptions = paymentMethodObj.getJSONArray("options");

					if (paymentMethodObj.has("emi_minimum_amount")) {
						emiMinimumAmount = paymentMethodObj.getInt("emi_minimum_amount");
					}

					if (paymentMethodObj.has("emi_enabled")) {
						emiEnabledFlag = paymentMethodObj.getString("emi_enabled");
					}

					// The map is created only when a method's first option carries "emi_options",
					// and a later such method replaces it, dropping earlier entries.
					try {
						if (paymentOptions.getJSONObject(0).has("emi_options"))
							emiOptionsById = new HashMap<String, JSONArray>();

					} catch (Exception e) {
						e.printStackTrace();
					}
					for (int q = 0; q < paymentOptions.length(); ++q) {
						String str1 = paymentOptions.getJSONObject(q).getString("payment_option_id").toString();
						String str2 = paymentOptions.getJSONObject(q).getString("name").toString();
						optionNamesById.put(str1, str2);

						// Options without "emi_options", or a map that was never created, throw
						// here and are skipped without affecting the name map.
						try {
							JSONArray emiOptions = paymentOptions.getJSONObject(q).getJSONArray("emi_options");
							emiOptionsById.put(str1, emiOptions);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// For example, "1" maps to the option ids and names of "method1".
					paymentMethodsByIndex.put(String.valueOf(i), optionNamesById);
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			// After the first build, the button reference is dropped before any rebuild.
			if (radioCreated) {
				radioButton = null;
			}

			// Buttons are created only when the group is empty, so a re-bind keeps the existing
			// buttons and their labels and enabled states.
			if (viewHolder.radioGroup.getChildCount() == 0) {

				try {

					// The subtotal used for the EMI checks is read only here, when buttons are
					// first built.
					originalSubtotal = CommonUtils.parseAmount(response.getJSONObject("cart").getString("original_subtotal"));

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				if (!radiosInflated || radioCreated) {
					for (int indexOfOption = 0; indexOfOption < paymentMethodNames.size(); ++indexOfOption) {

						radioButton = new RadioButton(activity);
						// Each id equals its index; other code relies on this, reaching buttons
						// through getChildAt(id), with COD at id 4 and EMI at id 5.
						radioButton.setId(indexOfOption);
						Typeface tfface = Typeface.createFromAsset(activity.getAssets(), "fonts/header_font.ttf");

						// A method named "COD" has length 3, so its name takes the header font on
						// indexes 0 to 3 and the note is coloured and resized from index 4, after
						// the newline, to the end.
						if (radioButton.getId() == 4 && codUnavailable) {
							String expstr = paymentMethodNames.get(indexOfOption);
							String boldexpstr = expstr + "\n *One or more items in the cart are not available on COD";
							Spannable s = new SpannableString(String.format(boldexpstr));

							s.setSpan(new CustomTypefaceSpan("", tfface), 0, expstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							s.setSpan(new ForegroundColorSpan(Color.parseColor("#EA7E00")), expstr.length() + 1, boldexpstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							s.setSpan(new AbsoluteSizeSpan((int) (activity.getResources().getDimension(R.dimen.text_size_10))), expstr.length() + 1, boldexpstr.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							radioButton.setText(s);
							radioButton.setEnabled(false);

						} else if (paymentMethodNames.get(indexOfOption).toString().equalsIgnoreCase("EMI")
								&& !((emiEnabledFlag.equalsIgnoreCase("Y") && (originalSubtotal >= emiMinimumAmount)))) {

							// EMI is disabled when the flag isn't "Y" or the subtotal is short;
							// with flag "Y", a minimum of 5000 and a subtotal of 4200, the note
							// names Rs.5000.
							String expstr = paymentMethodNames.get(indexOfOption);
							String str = "";
							if (!emiEnabledFlag.equalsIgnoreCase("Y")) {
								str = "\n *Your order does not qualify for EMI payment";
							} else {
								str = "\n *" + "EMI is available for order above Rs." + emiMinimumAmount;
							}

							String boldexpstr = expstr + str;
							Spannable s = new SpannableString(String.format(boldexpstr));

							s.setSpan(new CustomTypefaceSpan("", tfface), 0, expstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							s.setSpan(new ForegroundColorSpan(Color.parseColor("#EA7E00")), expstr.length() + 1, boldexpstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							s.setSpan(new AbsoluteSizeSpan((int) (activity.getResources().getDimension(R.dimen.text_size_10))), expstr.length() + 1, boldexpstr.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							radioButton.setText(s);
							radioButton.setEnabled(false);

							((LinearLayout) headerLayout.findViewById(R.id.emi_option_layout)).setVisibility(View.GONE);
						}

						else {

							radioButton.setText(paymentMethodNames.get(indexOfOption));
							radioButton.setTypeface(tfface);

						}

						// Every button gets black text, whichever branch built its label.
						radioButton.setTextColor(Color.BLACK);
						viewHolder.radioGroup.addView(radioButton);
					}

					radiosInflated = true;
					radioCreated = true;
				}
			}
		}

		// Listeners are attached on every bind; the checked-change listener is given this call's
		// response.
		viewHolder.radioGroup.setOnCheckedChangeListener(new PaymentCheckedListener(this, response));
		viewHolder.applyCouponButton.setOnClickListener(new ApplyCouponListener(this));
		viewHolder.applyGiftButton.setOnClickListener(new ApplyGiftListener(this));
		viewHolder.applyClueButton.setOnClickListener(new ApplyClueListener(this));
		viewHolder.giftExpand.setOnClickListener(new ExpandGiftListener(this));
		viewHolder.couponExpand.setOnClickListener(new ExpandCouponListener(this));

		viewHolder.orderDetailButton.setOnClickListener(new OrderDetailListener(this));

		bindCartView(response);

		collectCouponCodes(response);

		try {
			// The saved radio index goes through the same two-step read as the payment id, keeping
			// the getInt value if the JSON read fails.
			spinnerSelId = paymentPrefs.getInt("radioGroup_checkedId", 0);
			spinnerSelId = new JSONObject(paymentPrefs.getAll().toString()).getInt("radioGroup_checkedId");
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		// Restores the saved choice only when the index is below i; the check is wrapped in
		// programmaticCheck so applySelectedPayment ignores it.
		if (i > spinnerSelId) {
			try {

				// With COD unavailable, a saved index of 4 is not restored; in both branches the
				// subtotal must reach the EMI minimum before any restore happens.
				if (codUnavailable) {

					if (spinnerSelId != 4 && (originalSubtotal >= emiMinimumAmount)) {

						programmaticCheck = true;
						viewHolder.radioGroup.check(viewHolder.radioGroup.getChildAt(spinnerSelId).getId());
						programmaticCheck = false;
					}

				} else {
					if (originalSubtotal >= emiMinimumAmount) {

						programmaticCheck = true;
						viewHolder.radioGroup.check(viewHolder.radioGroup.getChildAt(spinnerSelId).getId());
						programmaticCheck = false;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		couponApplied = true;
		trackCheckoutStep();
	}

	/**
	 * Works like applyCoupons but sends the static appliedCoupons list, passes prodCouponCode to
	 * CouponApplyTask, and sends no page tracking action.
	 */
	public void applyCouponsForInfCart(String prodCouponCode) {
		analyticsSent = false;

		if ((selectedPaymentId) != null) {
			try {
				JSONObject coupons = new JSONObject();
				for (int i = 0; i < appliedCoupons.size(); i++)
					coupons.put("" + i, appliedCoupons.get(i));

				couponApplied = true;
				Hashtable<String, Object> contextDataBundle = new Hashtable<String, Object>();
				contextDataBundle.put("cart.coupon_code", 1);
				new CouponApplyTask(ThirdStage.this, 0, coupons, giftCertificateCode, couponCode, prodCouponCode).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(activity, "Please select the payment type", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills the list header, footer and adapter from a response: discounts, product list,
	 * removed-item notice, totals, reward and gift lines, server messages and coupon detail rows.
	 * It then redraws the EMI plans and always ends with trackCheckoutStep, even after a failure.
	 */
	public void bindCartView(JSONObject response) {

		try {

			if (response == null)
				response = cachedResponse;

			// If both response and cachedResponse are null, this throws, and the outer catch skips
			// straight to trackCheckoutStep before any view is touched.
			response.toString();
			// Reset so the sum reflects only this response.
			companyDiscountTotal = 0;
			if (getView() != null) {
				productsList = (ListView) getView().findViewById(R.id.ProductsPurchasedList);
				productsList.setCacheColorHint(0);
				// The header and footer are added only when none exist yet, so repeated binds
				// don't stack copies.
				if (productsList.getHeaderViewsCount() == 0) {
					productsList.addHeaderView(headerLayout);
				}
				if (productsList.getFooterViewsCount() == 0) {
					productsList.addFooterView(footerLayout);
				}
			}

			boolean adapter = false;
			BrandAdapter brandAdapter = null;
			if (response.has("cart_products")) {
				try {
					JSONObject cartProds = response.getJSONObject("cart_products");
					cartJson = response.getJSONObject("cart");
					JSONObject products = cartJson.getJSONObject("products");
					// Company discount parts are summed, then the cart "discount" is added; parts
					// of 150 and 50 plus a discount of 100 give 300.
					if (cartJson.has("company_discount")) {
						JSONObject company_discounts = cartJson.getJSONObject("company_discount");
						if (company_discounts != null) {
							for (Iterator<String> iter = company_discounts.keys(); iter.hasNext(); /**/) {
								String key = iter.next();
								JSONObject itDiscount = company_discounts.getJSONObject(key);
								if (itDiscount.has("total_company_discount_part") && !itDiscount.getString("total_company_discount_part").equals("")) {
									companyDiscountTotal += CommonUtils.parseAmount(itDiscount.getString("total_company_discount_part"));
								}
							}
						}
					}
					if (cartJson.has("discount") && !cartJson.getString("discount").equalsIgnoreCase("null")) {
						companyDiscountTotal += CommonUtils.parseAmount(cartJson.getString("discount"));
					}

					ArrayList<ProductBean> nssItems = new ArrayList<ProductBean>();
					ArrayList<ProductBean> plainProductBeans = new ArrayList<ProductBean>();

					cartProducts = CommonUtils.parseCartProducts(plainProductBeans, cartProds, products);

					
					if (cartJson.has("nss_products"))
						CommonUtils.parseNssProducts(nssItems, cartJson.getJSONObject("nss_products"));

					// The notice and its "view items" link appear only when the cart lists removed
					// products.
					if (nssItems.size() > 0) {
						footerLayout.findViewById(R.id.nss_message_layout).setVisibility(View.VISIBLE);
						footerLayout.findViewById(R.id.view_items).setOnClickListener(new ViewItemsClickListener(this, nssItems));
					} else {
						footerLayout.findViewById(R.id.nss_message_layout).setVisibility(View.GONE);
					}

					// The shared cart count and the activity's counter view follow the parsed
					// product count.
					HomeActivity.cartCount = cartProducts.size();
					((TextView) (activity.findViewById(R.id.nom_product))).setText(HomeActivity.cartCount + "");
					orderProducts = cartProducts;
					try {
						// The "apply all" row appears only with more than one product.
						if (cartProducts.size() > 1) {
							headerLayout.findViewById(R.id.apply_all_layout).setVisibility(View.VISIBLE);
						} else {
							headerLayout.findViewById(R.id.apply_all_layout).setVisibility(View.GONE);
						}

						TextView productsInOrderView = (TextView) headerLayout.findViewById(R.id.ProductsInOrderHeading);

						productsInOrderView.setText("PRODUCTS IN YOUR ORDER " + "(" + cartProducts.size() + ")");

					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						brandAdapter = new BrandAdapter(activity, cartProducts, 5, response.getJSONObject("cart").getJSONObject("user_data").getString("user_id"), this, userId, cartId,
								cartJson, !plainRewardText);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter = true;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			if (response.has("cart")) {
				try {
					String cart = response.getString("cart").toString();
					System.out.println(cart);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					// Stays 0 when "original_subtotal" is missing, so the shown discounted price
					// is then 0.
					int final_sub_total = 0;

					// subtotal value
					if (response.getJSONObject("cart").has("original_subtotal")) {
						viewHolder.subtotalView.setText("Rs."
								+ AppUtils2.formatPrice(response.getJSONObject("cart").getString("original_subtotal")));
						final_sub_total = CommonUtils.parseAmount(response.getJSONObject("cart").getString("original_subtotal"));
					}

					// discount value
					viewHolder.orderDiscountView.setText("Rs." + AppUtils2.formatPrice(String.valueOf(companyDiscountTotal)));

					if (response.getJSONObject("cart").has("original_subtotal")) {
						// An original subtotal of 2000 less a 300 discount shows 1700 as the price
						// after discount.
						final_sub_total = CommonUtils.parseAmount(response.getJSONObject("cart").getString("original_subtotal")) - companyDiscountTotal;
					}

					viewHolder.priceAfterDiscountView.setText("Rs." + AppUtils2.formatPrice(String.valueOf(final_sub_total)));

					// Cluesbucks in use
					int cbPts = 0;
					if (response.getJSONObject("cart").has("points_info")) {
						if (response.getJSONObject("cart").getJSONObject("points_info").has("in_use")) {
							viewHolder.cluesBuckInUseView.setText("Rs." + AppUtils2.formatPrice(response.getJSONObject("cart").getJSONObject("points_info").getJSONObject("in_use").getString("points")));
							cbPts = CommonUtils.parseAmount(response.getJSONObject("cart").getJSONObject("points_info").getJSONObject("in_use").getString("points"));
							Hashtable<String, Object> contextDataBundle = new Hashtable<String, Object>();
							contextDataBundle.put("co.cluebucks_value", cbPts);
							PageTracker.trackAction("ClueBucks Value", contextDataBundle);

						} else {
							viewHolder.cluesBuckInUseView.setText("Rs.0");
						}
					}

					// Gift certificate in use
					int giftCertAmt = 0;

					// The gift certificate is read when "points_info" or "use_gift_certificates" is
					// present. It is looked up under giftCertificateCode, so a code the cart does
					// not hold throws and ends this block.
					if (response.getJSONObject("cart").has("points_info") || response.getJSONObject("cart").has("use_gift_certificates")) {
						if (response.getJSONObject("cart").has("use_gift_certificates")) {
							String gcVal = response.getJSONObject("cart").getJSONObject("use_gift_certificates").getJSONObject(giftCertificateCode).getString("cost");
							// A cost of "499.50" is cut to "499" before it is parsed and shown.
							if (gcVal.contains(".")) {
								gcVal = gcVal.substring(0, gcVal.indexOf("."));
								giftCertAmt = CommonUtils.parseAmount(gcVal);
								gcVal = AppUtils2.formatPrice(gcVal);
								viewHolder.giftCertInUseView.setText("Rs." + gcVal);
							} else {
								giftCertAmt = CommonUtils.parseAmount(gcVal);
								gcVal = AppUtils2.formatPrice(gcVal);
								viewHolder.giftCertInUseView.setText("Rs." + gcVal);
							}
							Hashtable<String, Object> contextDataBundle = new Hashtable<String, Object>();
							contextDataBundle.put("co.gf_value", gcVal);
							PageTracker.trackAction("Gift Certificate Discount Amount ", contextDataBundle);

						} else {
							viewHolder.giftCertInUseView.setText("Rs.0");
						}
					}

					if (response.getJSONObject("cart").has("shipping_cost")) {
						if (AppUtils2.isNotEmpty(Boolean.valueOf(response.getJSONObject("cart").has("shipping_cost")))) {
							String shippingValue = AppUtils2.formatPrice(response.getJSONObject("cart").getString("shipping_cost"));
							viewHolder.shippingCostView.setText("Rs." + shippingValue);
							if (!shippingValue.equals("0") && response.getJSONObject("cart").has("neighbourhood_marketplace_shipping_cost_discount") && AppUtils2.isNotEmpty((Object) response.getJSONObject("cart")
									.getString("neighbourhood_marketplace_shipping_cost_discount")) && !response.getJSONObject("cart").getString("neighbourhood_marketplace_shipping_cost_discount").equals("0")) {
								// With shipping 40 and a discount of 60, the struck-through price
								// is Rs.100. Both values are read as decimal numbers and the
								// fraction of the sum is cut.
								int shippingCostBeforeDiscount = (int) (Double.parseDouble(response.getJSONObject("cart").getString("neighbourhood_marketplace_shipping_cost_discount"))
										+ Double.parseDouble(response.getJSONObject("cart").getString("shipping_cost")));
								viewHolder.shippingCostView.setText("Rs." + shippingCostBeforeDiscount);
								viewHolder.shippingCostView.setPaintFlags(viewHolder.shippingCostView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
								viewHolder.shippingDiscountView.setText(response.getJSONObject("cart").getString("neighbourhood_marketplace_shipping_cost_discount"));
							} else {
								// Clears every paint flag, removing a strike-through left by an
								// earlier bind.
								viewHolder.shippingCostView.setPaintFlags(0);
							}
						}
					}

					// The label is set once more to the plain shipping cost, and the raw value is
					// kept for trackCheckoutStep.
					if (response.getJSONObject("cart").has("shipping_cost")) {
						viewHolder.shippingCostView.setText("Rs." + AppUtils2.formatPrice(response.getJSONObject("cart").getString("shipping_cost")));
						shippingCostText = response.getJSONObject("cart").getString("shipping_cost");
					}

					// Total value
					payableTotal = (CommonUtils.parseAmount(response.getJSONObject("cart").optString("shipping_cost", "0"))
							+ final_sub_total - cbPts - giftCertAmt);

					try {
						// A fee Integer.parseInt can't read, such as "30.00", lands in the catch:
						// the total is shown without it and the fee row keeps its earlier state.
						if (response.getJSONObject("cart").has("cod_fee") && !response.getJSONObject("cart").getString("cod_fee").equalsIgnoreCase("")) {
							payableTotal += Integer.parseInt(response.getJSONObject("cart").getString("cod_fee"));
							viewHolder.codFeeLayout.setVisibility(View.VISIBLE);
							viewHolder.codFeeView.setText("Rs." + response.getJSONObject("cart").getString("cod_fee"));
						} else {
							viewHolder.codFeeLayout.setVisibility(View.GONE);
							viewHolder.codFeeView.setText("");
						}

					} catch (Exception exc) {
						viewHolder.totalView.setText("Rs." + AppUtils2.formatPrice(String.valueOf(payableTotal)));
					}
					viewHolder.totalView.setText("Rs." + AppUtils2.formatPrice(String.valueOf(payableTotal)));

					// The checkout-initiated events are sent on every bind, each time with the
					// current payable total.
					Bundle params = new Bundle();
					params.putString("fb_content_type", "Shipping Amount");

					if (cartProducts != null) {
						params.putString("fb_num_items", String.valueOf(cartProducts.size()));
					}
					params.putString("fb_content_id", response.getJSONObject("cart").getJSONObject("user_data").getString("user_id"));

					EventTracker.getInstance(getActivity()).logValueEvent("fb_mobile_initiated_checkout", payableTotal, params);

					Map<String, Object> eventData = new HashMap<String, Object>();

					eventData.put("action_type", "initiated_checkout");
					if (cartProducts != null) {
						eventData.put("num_items", String.valueOf(cartProducts.size()));
					}
					eventData.put("action_value", response.getJSONObject("cart").getJSONObject("user_data").getString("user_id"));
					eventData.put("price", payableTotal);
					ActionTracker.getInstance(getActivity()).sendAction(eventData);

					CategoryTracker.logEvent(getActivity(), "Checkout initiated", payableTotal + "");

					if (response.getJSONObject("cart").has("user_data")) {
						String clue = response.getJSONObject("cart").getJSONObject("user_data").getString("points");
						// A balance of "0" hides the reward block; otherwise the balance is shown
						// in bold.
						if (clue.trim().equalsIgnoreCase("0")) {
							footerLayout.findViewById(R.id.cluesbuck_layout).setVisibility(View.GONE);
						} else {
							clue = "Your available Cluesbucks are : <b>" + clue + "</b>";
							viewHolder.totalCluebuckView.setText(Html.fromHtml(clue));
						}
					} else {
						String clue = "Your available Cluesbucks are : <b>0</b>";
						viewHolder.totalCluebuckView.setText(Html.fromHtml(clue));
						footerLayout.findViewById(R.id.cluesbuck_layout).setVisibility(View.GONE);
					}

					// In this mode the line is filled only when "points_info" exists, and it is
					// kept INVISIBLE.
					if (plainRewardText) {
						if (response.getJSONObject("cart").has("points_info"))
							viewHolder.earnBucksView.setText("On order completion, you will earn Cluesbucks: "
								+ response.getJSONObject("cart").getJSONObject("points_info").getString("reward"));
						viewHolder.earnBucksView.setVisibility(View.INVISIBLE);
					} else if (response.getJSONObject("cart").has("points_info")) {
						String earnBucks = "On order completion, you will earn Cluesbucks: " + "<b>"
								+ response.getJSONObject("cart").getJSONObject("points_info").getString("reward") + "</b>";
						viewHolder.earnBucksView.setText(Html.fromHtml(earnBucks));
					} else {
						viewHolder.earnBucksView.setText(Html.fromHtml("On order completion, you will earn Cluesbucks: " + "<b>" + "01" + "</b>"));
					}

					ArrayList<String> appliedCodes = new ArrayList<String>();
					String toastText = "";
					// A restore skips message handling once, so stored messages aren't toasted
					// again.
					if (restoring) {
						restoring = false;
					} else {
						// Every coupon whose message contains "successfully applied" goes into
						// appliedCodes. The static appliedCoupons is then replaced by a copy of
						// that list.
						if (response.has("msg") && response.getJSONObject("msg").has("coupon")) {
							JSONObject msgs = response.getJSONObject("msg").getJSONObject("coupon");
							String successMsg = "";
							for (Iterator<String> iter = msgs.keys(); iter.hasNext(); /**/) {
								String key = iter.next();
								successMsg = successMsg + "\n" + msgs.getString(key);
								if (msgs.getString(key).contains("successfully applied")) {
									appliedCodes.add(key);
								}
							}
							appliedCoupons.clear();
							appliedCoupons = new ArrayList<String>(appliedCodes);
							toastText = successMsg;
							Toast.makeText(activity, successMsg, Toast.LENGTH_LONG).show();
						}

						// Reward and gift messages are appended to the running text, so each new
						// toast repeats the lines before it.
						if (response.has("msg") && response.getJSONObject("msg").has("cb")) {
							toastText = toastText + "\n" + response.getJSONObject("msg").getString("cb");
							Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show();
						}

						if (response.has("msg") && response.getJSONObject("msg").has("gc")) {
							toastText = toastText + "\n" + response.getJSONObject("msg").getString("gc");
							Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show();
						}

						// Error texts extend the same running text, and keys reporting success
						// join the same appliedCodes, which appliedCoupons then refers to
						// directly.
						if (response.has("error") && response.getJSONObject("error").has("coupon")) {
							JSONObject msgs = response.getJSONObject("error").getJSONObject("coupon");
							String errorMsg = toastText;
							for (Iterator<String> iter = msgs.keys(); iter.hasNext(); /**/) {
								String key = iter.next();
								errorMsg = errorMsg + "\n" + msgs.getString(key);
								if (msgs.getString(key).contains("successfully applied")) {
									appliedCodes.add(key);
								}
							}
							appliedCoupons.clear();
							appliedCoupons = appliedCodes;
							toastText = errorMsg;
							Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show();
						}

						// Clearing couponCode and giftCertificateCode after an error keeps them
						// out of the next CouponApplyTask.
						if (response.has("error") && response.getJSONObject("error").has("cb")) {
							toastText = toastText + "\n" + response.getJSONObject("error").getString("cb");
							couponCode = "";
							Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show();
						}

						if (response.has("error") && response.getJSONObject("error").has("gc")) {
							toastText = toastText + "\n" + response.getJSONObject("error").getString("gc");
							giftCertificateCode = "";
							Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show();
						}

						// The detail button is hidden and the rows cleared on each bind; both come
						// back only when the cart lists coupons.
						viewHolder.orderDetailButton.setVisibility(View.GONE);
						viewHolder.discountDetailLayout.removeAllViews();
						// Each coupon maps to an array whose first number keys a promotion, so
						// {"X":[12]} shows promotions["12"].total_discount, or the first bonus's
						// discount_value when that key is absent.
						if ((response.getJSONObject("cart").has("coupons") && response.getJSONObject("cart").get("coupons") instanceof JSONObject)) {
							JSONObject coupons = (JSONObject) response.getJSONObject("cart").get("coupons");
							Iterator<String> couponKeys = coupons.keys();

							Typeface.createFromAsset(activity.getAssets(), "fonts/header_font.ttf");

							while (couponKeys.hasNext()) {
								viewHolder.orderDetailButton.setVisibility(View.VISIBLE);
								String key = couponKeys.next();

								LinearLayout layout = new LinearLayout(activity);
								layout.setOrientation(LinearLayout.HORIZONTAL);
								layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

								TextView descView = new TextView(activity);
								descView.setTypeface(headerTypeface);
								TextView amountView = new TextView(activity);
								amountView.setGravity(Gravity.RIGHT);
								amountView.setTypeface(headerTypeface);
								descView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								amountView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

								if ((response.getJSONObject("cart").has("promotions") && response.getJSONObject("cart").get("promotions") instanceof JSONObject)) {
									JSONObject promotions = (JSONObject) response.getJSONObject("cart").get("promotions");

									descView.setText("Coupon " + key);
									if (promotions.getJSONObject(coupons.getJSONArray(key).getInt(0) + "").has("total_discount")) {
										amountView.setText("Rs. " + promotions.getJSONObject(coupons.getJSONArray(key).getInt(0) + "").get("total_discount"));
									} else {
										amountView.setText("Rs. " + promotions.getJSONObject(coupons.getJSONArray(key).getInt(0) + "").getJSONArray("bonuses").getJSONObject(0)
												.getInt("discount_value"));
									}
								}

								layout.addView(descView);
								layout.addView(amountView);

								viewHolder.discountDetailLayout.addView(layout);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The adapter is set only when the product block was reached, after the totals are
			// filled.
			if (adapter)
				productsList.setAdapter(brandAdapter);

			// The arguments flag hides the reward block even when the response would show it.
			if (hideCluesBuck) {
				footerLayout.findViewById(R.id.cluesbuck_layout).setVisibility(View.GONE);
			}

			// Redraws the plan table with the last chosen row, since binding may run after a
			// payment change.
			showEmiPlans(emiSelectedIndex);

		}

		catch (Exception exc) {
			exc.printStackTrace();
		}

		trackCheckoutStep();
	}

	/**
	 * Appends a non-empty code to the shared list and sends the whole list, so ["A"] plus "B" goes
	 * out as {"0":"A","1":"B"}. An empty code does nothing, a repeated code is added again, and
	 * without a payment choice the code is not stored and a toast is shown.
	 */
	public void addCoupon(String prodCouponCode) {

		analyticsSent = false;

		if ((selectedPaymentId) != null) {
			if (!(prodCouponCode.equalsIgnoreCase(""))) {
				try {
					appliedCoupons.add(prodCouponCode);
					JSONObject coupons = new JSONObject();
					for (int i = 0; i < appliedCoupons.size(); i++)
						coupons.put("" + i, appliedCoupons.get(i));

					couponApplied = true;
					Hashtable<String, Object> contextDataBundle = new Hashtable<String, Object>();
					contextDataBundle.put("cart.coupon_code", 1);
					PageTracker.trackAction("Coupon applied", null);
					LogTracker.log("Coupon applied on checkout step 3");
					new CouponApplyTask(ThirdStage.this, 0, coupons, giftCertificateCode, couponCode, "").execute();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(activity, "Please select the payment type", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		if (restoring)
			bindCheckoutData(initialResponse);
	}

	@Override
	public void onAttach(Activity paramActivity) {
		// Marks the next page state sent by trackCheckoutStep as pending.
		super.onAttach(paramActivity);
		trackingPending = true;
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Object argsBundle = getArguments();
		activity = getActivity();
		restoring = false;
		if ((argsBundle != null)) {
			try {
				checkoutBean = (CheckoutBean) ((Bundle) argsBundle).getParcelable("result");

				if (checkoutBean != null) {
					hideCluesBuck = checkoutBean.getCashOnDelivery();
					// If parsing throws, the fields after it stay at their defaults.
					cachedResponse = new JSONObject(checkoutBean.getShippingMethod());
					userId = checkoutBean.getCity();
					cartId = checkoutBean.getPhone();
					referralCode = checkoutBean.getState();
					currencyCode = checkoutBean.getZipCode();
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		// Null checks keep the same header and footer across view recreation, together with the
		// views the holder found in them.
		if (headerLayout == null) {
			headerLayout = (LinearLayout) ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.third_stage_header, null, false);
		}

		if (footerLayout == null) {
			footerLayout = (RelativeLayout) ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.third_stage_footer, null, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentContainer, Bundle savedInstanceState) {
		View view = null;
		analyticsSent = false;
		if (parentContainer == null) {
			view = null;
		} else {
			view = inflater.inflate(R.layout.third_stage, parentContainer, false);
			CommonUtils.setupCheckoutSteps(3, view, activity, headerClickListener);
			if (!restoring) {
				try {
					progressDialog = new ProgressDialog(activity);
					new CheckoutLoadTask(this, 0).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			paymentPrefs = activity.getSharedPreferences("payment_option", 0);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		trackingPending = true;
	}

	@Override
	public void onStart() {
		super.onStart();

		GoogleTracker.trackScreen(activity, "CheckOutStep3");
	}

	@Override
	public void onStop() {
		super.onStop();

	}
}
