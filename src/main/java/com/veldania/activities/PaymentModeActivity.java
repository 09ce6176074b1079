/*
 * Builds the checkout payment screen: it fetches payment methods from the server, inflates one row
 * per method into llPaymentOption, and lets the user pick a method and option before placing the
 * order. The current choice lives in shared fields (selectedPaymentTypeId, selectedOption,
 * paymentOptionId, paymentOptionName, emiId), written by the radio, spinner, grid-tile and EMI
 * listeners and read by payBtnClick. payBtnClick either places the order through CartUtils or,
 * when the screen was reopened from a payment result, forwards to PaymentGatewayActivity. Card
 * types under seamless mode, and UPI, load an iframe in the row's MomoeWebview or a PayU custom
 * browser; its JavaScript bridge calls createOrder, then submitForm, and URL interception opens
 * the result screen. The row helpers walk llPaymentOption's children, so they only work once the
 * payment data response has built the rows.
 */
package com.veldania.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.payu.custombrowser.Bank;
import com.payu.custombrowser.CustomBrowser;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.PayUWebChromeClient;
import com.payu.custombrowser.PayUWebViewClient;
import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.BankOffers;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.DowntimeMsg;
import com.veldania.bean.cart.GiftCert;
import com.veldania.bean.cart.Installment;
import com.veldania.bean.cart.Momoe;
import com.veldania.bean.cart.PaymentMethod;
import com.veldania.bean.cart.PaymentMethodBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.bean.cart.UpiRequestBean;
import com.veldania.bean.cart.request.MomoeIframeRequest;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.NetworkRequest.ResponseListener;
import com.veldania.network.VolleySingleton;
import com.veldania.parser.CartJsonParser;
import com.veldania.parser.PaymentMethodParser;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.ImageGetter;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.UpiUtil;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;
import com.veldania.view.MomoeWebview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentModeActivity extends VeldaniaBaseActivity implements View.OnClickListener {
	/**
	 * These type ids are matched against the tag stored on each row's radio button, which is the
	 * server's paymentMethodTypeId. Rows are therefore identified by these strings rather than by
	 * their position in the list.
	 */
	public static final String PAYMENT_METHOD_TYPE_ID_FOR_NET_BANKING = "1";
	public static final String PAYMENT_METHOD_TYPE_ID_FOR_CC = "2";
	public static final String PAYMENT_METHOD_TYPE_ID_FOR_DC = "3";
	public static final String PAYMENT_METHOD_TYPE_ID_FOR_CASH_CARE = "13";
	public static final String PAYMENT_METHOD_TYPE_ID_FOR_COD = "4";
	public static final String PAYMENT_METHOD_TYPE_ID_FOR_CASH_CARD = "5";
	public static final String PAYMENT_METHOD_TYPE_ID_FOR_EMI = "6";
	public static final String PAYMENT_METHOD_TYPE_ID_FOR_DHPAY = "10";
	public static final String PAYMENT_METHOD_TYPE_ID_FOR_PAYTM = "23";
	public static final String PAYMENT_METHOD_TYPE_ID_FOR_UPI = "18";
	public static final String PAYMENT_METHOD_TYPE_ID_FOR_TEZ = "19";
	public static final String PAYMENT_METHOD_TYPE_ID_FOR_PAYTM_SEAMLESS = "27";
	public static final String PAYMENT_METHOD_TYPE_ID_FOR_GIFT_CARD = "14";

	/**
	 * Tag of the row the user last clicked. It picks the branch in payBtnClick, the ref id used in
	 * createOrder, and whether the iframe or the custom browser is used.
	 */
	private String selectedPaymentTypeId;
	private PaymentMethodBean paymentMethodBean;
	/**
	 * Null means no concrete option has been chosen yet; payBtnClick then shows a toast instead of
	 * placing the order. It is cleared at the start of every row click and refilled from the
	 * spinner, a grid tile or a fixed per-type value.
	 */
	private String paymentOptionId;
	private ImageLoader imageLoader;
	private String paymentOptionName;
	private ProgressBar progressBar;
	private LinearLayout llPaymentOption;
	private CartBean cartBean;
	private TextView tvRewardPoints;
	/**
	 * Text of the checked radio button, passed along to the order and result screens.
	 * setDefaultChecked replaces it with "paytm" when the first row is of the PAYTM_SEAMLESS type.
	 */
	private String selectedOption;
	private String orderId;
	private String productId;
	private String phoneNumber;
	/**
	 * Set only by tapping an EMI plan row in getEmiUI, and cleared whenever a row or spinner item
	 * changes. The EMI branch of payBtnClick refuses to continue while it is null.
	 */
	private String emiId;
	private ImageView ivBankOffer;
	private TextView tvBankOffer;
	private String muid;
	private boolean isCOD;
	private TextView tvPayNow;
	private boolean isSeamlessEnable;
	private View rlBankOffer;
	private LinearLayout llBankOffersList;
	private WebView payUWebView;
	/**
	 * When true, non-UPI iframe payments open in the PayU custom browser rather than in the row's
	 * MomoeWebview.
	 */
	boolean isCBShown;
	private MomoeWebview wvMomoe;
	private Momoe momoe;
	/**
	 * Iframe URL saved in getMomoeIframe so setCBProperties can load it once the custom browser
	 * supplies its web view.
	 */
	private String momoeResponseUrl;
	/**
	 * Separate ref ids for the two card types, so createOrder sends the id that matches the type
	 * selected at that moment, even if both iframes were loaded.
	 */
	private String momoeRefIdCC;
	private String momoeRefIdDC;
	/**
	 * Id of the HTML form reported by the page through createOrder; submitForm later submits that
	 * form.
	 */
	private String formId;
	private UpiRequestBean upiRequestBean;

	private static final String URL_SUCCESS = "acart/orderconfirmation";
	private static final String URL_FAIL = "acart/paymentfailed";
	/**
	 * Read from preferences; it gates the eCOD message strip in setCodData and the fee suffix on
	 * the COD label.
	 */
	private boolean isEcodEnable;
	/**
	 * Set when the caller is the payment result screen. It adds change=1 to the payment data
	 * request, changes the amounts shown, disables gift cards, and routes the pay button to
	 * PaymentGatewayActivity.
	 */
	private boolean isFromPaymentResult;
	/**
	 * Lower bound from the payment data; displayPaymentMode disables the EMI row when the cart
	 * total minus shipping falls below it.
	 */
	private float minEmiAmount;
	/**
	 * Toast text shown when the pay button is pressed with no option chosen. Each row click resets
	 * it to the wallet, bank or card-type wording for that method.
	 */
	private String errroMsg;
	/**
	 * Wallet summary card, inflated only when the CASH_CARD row is built, so it stays null if the
	 * server sends no such method.
	 */
	private View walletBalanceView;
	private TextView tvAddWalletBalanceTitle;
	private TextView tvAddWalletBalanceValue;
	private TextView tvWalletBalanceUsed;
	private TextView tvOrderValueWallet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.changeStatusBarColor(this);
		setContentView(R.layout.activity_payment_mode);
		setToolBar(getString(R.string.title_payment_mode));

		// Default text until a row click picks a method-specific message.
		errroMsg = getString(R.string.plz_select_card_type);

		rlBankOffer = findViewById(R.id.rl_bank_offer);
		ivBankOffer = findViewById(R.id.im_bank_offer_icon);
		tvBankOffer = findViewById(R.id.tv_bank_offer_text);

		imageLoader = VolleySingleton.getInstance(this).getImageLoader();

		// Percentage substituted for <CB_EARN> in parseEcodMsg; with the default "0" those lines
		// are dropped.
		additionalCbEarned = PrefsHelper.getString(this, "config_additional_cb_per", "0");

		isEcodEnable = PrefsHelper.getBoolean(this, "ecod_enable_for_android", false);
		isSeamlessEnable = PrefsHelper.getBoolean(this, "config_seamless", false);

		isFromPaymentResult = getIntent().getBooleanExtra("extra_from_payment_result", false);

		llPaymentOption = findViewById(R.id.ll_payment_option);
		tvPayNow = findViewById(R.id.tv_pay_now);
		// The pay button starts dimmed and disabled. A row click, or a COD row without conflicting
		// coupons, enables it.
		tvPayNow.setEnabled(false);
		tvPayNow.setAlpha(0.4f);
		tvRewardPoints = (TextView) findViewById(R.id.tv_vip_club);
		progressBar = (ProgressBar) findViewById(R.id.pb_payment);
		tvPayNow.setOnClickListener(this);
		orderId = getIntent().getStringExtra("orderId");
		muid = getIntent().getStringExtra("extra_muid");
		// Defaults to true, so COD stays available unless the caller passes false.
		isCOD = getIntent().getBooleanExtra("is_cod", true);
		cartBean = getIntent().getParcelableExtra("extra_cart");
		phoneNumber = getIntent().getStringExtra("extra_phone");
		isGuestLogin = getIntent().getBooleanExtra("extra_is_guest_login", false);

		// Instant payments use cart service id 4 instead of 1. The id is sent in the payment data,
		// iframe, cart, gift certificate and order requests.
		if (getIntent().getBooleanExtra("is_instant_payment", false)) {
			cartServiceId = 4;
		}

		isCBShown = PrefsHelper.getBoolean(this, "custom_browser", false);
		isCBShown = false;

		// Product id comes from the first cart product when a cart was passed, otherwise from the
		// intent; the order and result calls use it.
		if (cartBean != null) {
			if (cartBean.cartProductList != null && cartBean.cartProductList.size() > 0 && cartBean.cartProductList.get(0) != null)
				productId = cartBean.cartProductList.get(0).product_id;
			tvPayNow.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + cartBean.total));
		} else {
			productId = getIntent().getStringExtra("product_id");
		}
		// Asynchronous; the rows, default selection and bank offers are all set up in its
		// response, so nothing row-based can run before then.
		getPaymentData();

		findViewById(R.id.tv_view_all_bank_offer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bottomSheetDialog.show();
			}
		});


	}

	/**
	 * Sent as the COD-not-available reason in the tracking call; empty strings are reported as
	 * empty.
	 */
	private String codError = "";

	private boolean isPaymentDataSet = false;
	/**
	 * eCOD lines rendered as the strip inside the COD row by setCodData.
	 */
	private List<String> eCODmsg = new ArrayList<>();
	private String additionalCbEarned = "";

	/**
	 * Expands the option description, a JSON array of strings, into eCOD lines. A <COD_FEE> line
	 * takes the cart's codApplicableFee, or else the option's, and is dropped when both are 0. A
	 * <CB_EARN> line takes additionalCbEarned plus "%". Any other line is kept as is. With fee 40
	 * and "5", "Pay <COD_FEE> extra" becomes "Pay ₹40 extra" and "Earn <CB_EARN>" becomes "Earn
	 * 5%".
	 */
	private void parseEcodMsg(PaymentOption paymentOption) {
		try {
			// The isEmpty check means the list is filled only on the first call, so repeated calls
			// do not add the lines twice.
			if (AppUtils2.isNotEmpty(paymentOption.description) && eCODmsg.isEmpty()) {
				JSONArray jsonArray = new JSONArray(paymentOption.description);
				for (int i = 0; i < jsonArray.length(); i++) {
					if (jsonArray.getString(i).contains("<COD_FEE>")) {
						if (cartBean.codApplicableFee != 0) {
							String ecodMsg = jsonArray.getString(i).replace("<COD_FEE>", getString(R.string.rupee_symbol) + cartBean.codApplicableFee);
							eCODmsg.add(ecodMsg);
						} else if (paymentOption.codApplicableFee != 0) {
							String ecodMsg = jsonArray.getString(i).replace("<COD_FEE>", getString(R.string.rupee_symbol) + paymentOption.codApplicableFee);
							eCODmsg.add(ecodMsg);
						}
					} else if (jsonArray.getString(i).contains("<CB_EARN>")) {
						// A zero or unparsable percentage suppresses the cashback line instead of
						// showing "0%".
						if (NumberUtils.parseIntOrZero(additionalCbEarned) != 0) {
							String cbEarned = jsonArray.getString(i).replace("<CB_EARN>", additionalCbEarned + "%");
							eCODmsg.add(cbEarned);
						}
					} else {
						String staticMsg = jsonArray.getString(i);
						eCODmsg.add(staticMsg);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}

	/**
	 * Records the order id and muid that the later result callbacks use, then submits the form
	 * named by formId. runOnUiThread is needed because WebView methods must run on the main
	 * thread, which lets callers invoke this from any thread.
	 */
	public void submitForm(String orderId, String muid) {
		this.orderId = orderId;
		this.muid = muid;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isCBShown && !PAYMENT_METHOD_TYPE_ID_FOR_UPI.equalsIgnoreCase(selectedPaymentTypeId)) {
					// Submits the form inside the PayU web view by loading a javascript: URL built
					// from the id reported to createOrder.
					String urlPost = "javascript:document.getElementById('" + formId + "').submit()";
					payUWebView.loadUrl(urlPost);
				} else {
					wvMomoe.submitForm(formId);
				}
			}
		});

	}

	/**
	 * Makes this row's web view the activity's current iframe, then gives it a hardware layer on
	 * KitKat and later, the "app" bridge, and a client that turns success and failure URLs into
	 * the result screen.
	 */
	private void setupMomoeWebView(MomoeWebview wvMomoeTemp) {
		wvMomoe = wvMomoeTemp;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			wvMomoe.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			wvMomoe.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		JavaScriptInterface jsInterface = new JavaScriptInterface();
		// Page scripts reach createOrder through the object exposed under the name "app".
		wvMomoe.addJavascriptInterface(jsInterface, "app");
		wvMomoe.setWebViewClient(new WebViewClient() {
			// This flag belongs to this client instance alone, not to the activity field of the
			// same name. Once it is set, every later page finish for this view takes the fallback
			// path.
			boolean isErrorOccured = false;

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.logDebugTag("Payment", "Url: " + url);
				if (url != null) {
					// A success or failure URL opens the result screen and closes this activity.
					// Any other URL is loaded into the same view. Returning true keeps the WebView
					// from navigating on its own.
					if (CartUtils.isPaymentSuccess(url)) {
						new CartUtils().openPaymentResult(PaymentModeActivity.this, orderId, productId, "success", selectedOption, cartBean, paymentOptionName, paymentOptionId, muid, isGuestLogin);
						finish();
					} else if (CartUtils.isPaymentFail(url)) {
						new CartUtils().openPaymentResult(PaymentModeActivity.this, orderId, productId, "failed", selectedOption, cartBean, paymentOptionName, paymentOptionId, muid, isGuestLogin);
						finish();
					} else {
						view.loadUrl(url);
					}

				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// After a load error, seamless mode is switched off and the same row is clicked
				// again. For a card type isShowSpinnerSeamless is then true, so the row falls back
				// to the spinner panel instead of the iframe.
				if (isErrorOccured) {
					isSeamlessEnable = false;
					setCheckedItem(selectedPaymentTypeId);
				} else {
					// When loading succeeded, the script from MomoeWebview.getJs() is injected
					// after every finished page.
					String js = MomoeWebview.getJs();
					view.loadUrl(js);
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				isErrorOccured = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			;
		});
	}

	/**
	 * Receives PayU custom browser events. The shared isPaymentResultSet flag lets only the first
	 * success, failure, termination or error open the result screen, so two callbacks cannot open
	 * it twice.
	 */
	class VeldaniaCustomBrowser extends PayUCustomBrowserCallback {

		@Override
		public void onPaymentFailure(String message, String request) {
			if (!isPaymentResultSet) {
				isPaymentResultSet = true;
				new CartUtils().openPaymentResult(PaymentModeActivity.this, orderId, productId, "failed", selectedOption, cartBean, paymentOptionName, paymentOptionId, isGuestLogin);
				finish();
			}
		}

		@Override
		public void onPaymentTerminate() {
			// A termination counts as a failure only once orderId is known; before an order exists
			// it is ignored.
			if (!isPaymentResultSet && orderId != null) {
				isPaymentResultSet = true;
				new CartUtils().openPaymentResult(PaymentModeActivity.this, orderId, productId, "failed", selectedOption, cartBean, paymentOptionName, paymentOptionId, isGuestLogin);
				finish();
			}
		}

		@Override
		public void onPaymentSuccess(String payuId, String request) {
			if (!isPaymentResultSet) {
				isPaymentResultSet = true;
				new CartUtils().openPaymentResult(PaymentModeActivity.this, orderId, productId, "success", selectedOption, cartBean, paymentOptionName, paymentOptionId, isGuestLogin);
				finish();
			}
		}

		@Override
		public void onCBErrorReceived(int code, String errormsg) {
			//Error received while processing the payment.
			if (!isPaymentResultSet) {
				isPaymentResultSet = true;
				new CartUtils().openPaymentResult(PaymentModeActivity.this, orderId, productId, "failed", selectedOption, cartBean, paymentOptionName, paymentOptionId, isGuestLogin);
				finish();
			}
		}

		@Override
		public void setCBProperties(WebView payuWebView, Bank bank) {
			payUWebView = payuWebView;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				payUWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				payUWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			JavaScriptInterface jsInterface = new JavaScriptInterface();
			// Adding the JS interface
			payUWebView.addJavascriptInterface(
					jsInterface, "app");

			payuWebView.setWebChromeClient(new PayUWebChromeClient(bank));
			payuWebView.setWebViewClient(new MomoePayuWebClient(bank, "analyticsKey"));
			payuWebView.loadUrl(momoeResponseUrl);

		}

		@Override
		public void onBackDismiss() {
			super.onBackDismiss();
		}

		@Override
		public void onBackApprove() {

		}

		@Override
		public void onBackButton(AlertDialog.Builder builder) {
			super.onBackButton(builder);
		}

	}

	public class JavaScriptInterface {
		@JavascriptInterface
		public void createOrder(String formId) {
			// The form id is kept so submitForm can submit this exact form once the order exists.
			PaymentModeActivity.this.formId = formId;
			if (wvMomoe != null) {
				wvMomoe.reArangeMomoeWebview(PaymentModeActivity.this);
			}
			// A credit card selection uses the CC ref id; every other type falls back to the DC
			// ref id.
			String refId = PAYMENT_METHOD_TYPE_ID_FOR_CC.equalsIgnoreCase(selectedPaymentTypeId) ? momoeRefIdCC : momoeRefIdDC;
			// Places the order with an empty first argument and the current orderId, passing the
			// ref id of the iframe that produced the form.
			new CartUtils().placeMomoeOrder(PaymentModeActivity.this, "", paymentOptionId, productId, cartBean.userProfileId, cartBean.pincode, selectedOption, cartBean, paymentOptionName, phoneNumber, refId, orderId);

		}
	}

	/**
	 * Web client for the PayU browser view. It adds result-URL interception and one-time script
	 * injection on top of PayU's own handling.
	 */
	private class MomoePayuWebClient extends PayUWebViewClient {


		/**
		 * The constructor resets the activity-level flag, isErrorOccured and isPaymentResultSet,
		 * so each new custom browser session starts with a clean state.
		 */
		public MomoePayuWebClient(Bank bank, String analyticsKey) {
			super(bank, analyticsKey);
			flag = true;
			isErrorOccured = false;
			isPaymentResultSet = false;
		}

		/**
		 * On a success or failure URL the result screen opens once, guarded by isPaymentResultSet.
		 * Then the browser activity that owns the view and this activity are both finished. Every
		 * URL is still passed to PayU's client.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.logDebugTag("Payment", "Url: " + url);
			if (url != null) {
				if (CartUtils.isPaymentSuccess(url)) {
					if (!isPaymentResultSet) {
						isPaymentResultSet = true;
						new CartUtils().openPaymentResult(PaymentModeActivity.this, orderId, productId, "success", selectedOption, cartBean, paymentOptionName, paymentOptionId, muid, isGuestLogin);
					}
					((Activity) view.getContext()).finish();
					finish();
				} else if (CartUtils.isPaymentFail(url)) {
					if (!isPaymentResultSet) {
						isPaymentResultSet = true;
						new CartUtils().openPaymentResult(PaymentModeActivity.this, orderId, productId, "failed", selectedOption, cartBean, paymentOptionName, paymentOptionId, muid, isGuestLogin);
					}
					((Activity) view.getContext()).finish();
					finish();
				}

			}
			// Passing the URL to super keeps PayU's own URL handling in place for every
			// navigation.
			return super.shouldOverrideUrlLoading(view, url);
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (isErrorOccured) {
				isSeamlessEnable = false;
				setCheckedItem(selectedPaymentTypeId);
			} else {
				// The flag limits script injection to the first finished page of this session.
				if (flag) {
					flag = false;
					String js = MomoeWebview.getJs();
					view.loadUrl(js);
				}
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Seamless mode is disabled at once, so the onPageFinished that follows re-clicks the
			// row into the spinner layout.
			isErrorOccured = true;
			isSeamlessEnable = false;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		;
	}

	/**
	 * If the iframe reports a failed payment, leaving opens the failed result screen. Otherwise
	 * the caller gets RESULT_OK with is_wallet_link, telling it whether a wallet was linked on
	 * this screen.
	 */
	@Override
	public void onBackPressed() {
		if (wvMomoe != null && wvMomoe.isPaymentFail()) {
			new CartUtils().openPaymentResult(PaymentModeActivity.this, orderId, productId, "failed", selectedOption, cartBean, paymentOptionName, paymentOptionId, isGuestLogin);
		} else {
			Intent intent = new Intent();
			intent.putExtra("is_wallet_link", isWalletLinked);
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
		// Passing 0 for both resources turns off the transition animation on exit.
		overridePendingTransition(0, 0);
	}

	public void openUpiSdk(String orderId) {
		this.orderId = orderId;
	}


	/**
	 * Stores the order id, then starts the TEZ flow through UpiUtil with the request bean fetched
	 * earlier by getUpiRequestData.
	 */
	public void openTezSdk(String orderId) {
		this.orderId = orderId;
		new UpiUtil().openTezSdk(PaymentModeActivity.this, upiRequestBean, orderId, productId, selectedOption, cartBean, paymentOptionName, paymentOptionId, isGuestLogin);
	}

	/**
	 * Requests the payment iframe for a card or UPI row. A response with error code 0 and a URL
	 * stores the ref id for the type and loads the URL into either the custom browser or the row's
	 * web view. A missing URL or an error code turns seamless off and re-clicks the row, just as a
	 * load error does.
	 */
	private void getMomoeIframe(String selectedPaymentTypeId, MomoeWebview webView) {
		// Clearing the previous response means the listener can only read the Momoe object
		// returned by this request.
		momoe = null;
		final LoadingDialog progressDialog = LoadingDialog.show(this, "", "");
		// The web view is prepared before the request, so the bridge and client are already
		// attached when the URL arrives.
		if (isCBShown && !PAYMENT_METHOD_TYPE_ID_FOR_UPI.equalsIgnoreCase(selectedPaymentTypeId)) {

		} else {
			setupMomoeWebView(webView);
		}

		NetworkRequestListener momoeListener = new NetworkRequestListener<Momoe>() {
			@Override
			public void onResponse(Momoe momoeTemp, int errorCode) {
				PaymentModeActivity.this.momoe = momoeTemp;
				LoadingDialog.dismiss(progressDialog);
				// Error code 0 is the only case in which the response is used; any other code
				// takes the fallback path.
				if (errorCode == 0) {
					if (momoe.url != null) {
						if (PAYMENT_METHOD_TYPE_ID_FOR_CC.equalsIgnoreCase(selectedPaymentTypeId)) {
							momoeRefIdCC = momoe.refId;
						} else {
							momoeRefIdDC = momoe.refId;
						}
						// The same condition as above decides where the URL is shown, so the
						// custom browser path and the row web view path stay consistent.
						if (isCBShown && !PAYMENT_METHOD_TYPE_ID_FOR_UPI.equalsIgnoreCase(selectedPaymentTypeId)) {
							momoeResponseUrl = momoe.url;
							payUCustomBrowser(momoe.url);
						} else {
							webView.setVisibility(View.VISIBLE);
							webView.loadUrl(momoe.url);
						}
					} else {
						isSeamlessEnable = false;
						setCheckedItem(selectedPaymentTypeId);
					}
				} else {
					isSeamlessEnable = false;
					setCheckedItem(selectedPaymentTypeId);
				}
			}
		};
		// payAgain and savedCard are sent as 0 for every iframe request made here.
		MomoeIframeRequest request = new MomoeIframeRequest();
		request.orderId = orderId;
		request.paymentOptionId = paymentOptionId;
		request.muid = muid;
		request.payAgain = 0;
		request.savedCard = 0;
		request.cartServiceId = cartServiceId;
		// tempInvalidCouponList holds coupons taken off by removeDiscount. Option "61" sends the
		// cart without them, while any other option adds them back. With applied [SAVE10, FLAT50]
		// and FLAT50 removed, "61" sends [SAVE10] and "162" sends [SAVE10, FLAT50].
		if (AppUtils2.isNotEmpty(tempInvalidCouponList) && cartBean != null) {
			if (cartBean.appliedCoupon == null) {
				cartBean.appliedCoupon = new AppliedCoupon();
			}
			if (cartBean.appliedCoupon.cart == null) {
				cartBean.appliedCoupon.cart = new ArrayList<>();
			}

			if ("61".equals(paymentOptionId)) {
				cartBean.appliedCoupon.cart.removeAll(tempInvalidCouponList);
			} else {
				cartBean.appliedCoupon.cart.addAll(tempInvalidCouponList);
			}
		}
		new CartUtils().getMomoeIframe(this, cartBean, request, momoeListener);
	}

	/**
	 * Fetches the request data for the TEZ flow; the listener only stores the bean for openTezSdk
	 * and closes the loading dialog.
	 */
	private void getUpiRequestData(String paymentOptionId) {
		final LoadingDialog progressDialog = LoadingDialog.show(this, "", "");
		NetworkRequestListener upiListener = new NetworkRequestListener<UpiRequestBean>() {

			@Override
			public void onResponse(UpiRequestBean resultObj, int errorCode) {
				upiRequestBean = resultObj;
				LoadingDialog.dismiss(progressDialog);
			}
		};
		new CartUtils().getUpiRequestData(this, cartBean, paymentOptionId, orderId, productId, selectedOption, paymentOptionName, phoneNumber, upiListener, false, isGuestLogin, 1);
	}

	/**
	 * Cart service id sent with every cart-related request; it is 1 unless onCreate saw an instant
	 * payment.
	 */
	private int cartServiceId = 1;
	private boolean isGuestLogin = false;
	/**
	 * Coupons removed by removeDiscount, kept so that getCart and getMomoeIframe can send or
	 * withhold them depending on the option.
	 */
	private List<String> tempInvalidCouponList = new ArrayList<>();
	/**
	 * These three package-private fields are shared state for MomoePayuWebClient and
	 * VeldaniaCustomBrowser; the client's constructor resets them for each session.
	 */
	boolean flag = true;
	boolean isErrorOccured = false;
	boolean isPaymentResultSet = false;

	/**
	 * The first offer also fills the summary strip on the main screen, and every offer, including
	 * the first, gets a row in the bottom-sheet list. llBankOffersList must already point into the
	 * sheet, as getPaymentData arranges. An empty list hides the strip, and a null list throws and
	 * is only logged.
	 */
	private void setBankOffers(List<BankOffers> bankOffers) {
		try {
			if (bankOffers.size() > 0) {

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ImageLoader imageLoader = VolleySingleton.getInstance(this).getImageLoader();
				rlBankOffer.setVisibility(View.VISIBLE);
				// Clearing the list first means a second call rebuilds the rows instead of adding
				// to them.
				llBankOffersList.removeAllViews();

				for (int i = 0; i < bankOffers.size(); i++) {
					if (i == 0) {
						imageLoader.get(bankOffers.get(i).banOfferImage, ImageLoader.getImageListener(ivBankOffer, R.drawable.default_image, R.drawable.default_image));
						tvBankOffer.setText(Html.fromHtml(bankOffers.get(i).bankOfferText.trim()));
						rlBankOffer.setVisibility(View.VISIBLE);
					}
					View view = inflater.inflate(R.layout.bank_offers_row, llBankOffersList, false);
					imageLoader.get(bankOffers.get(i).banOfferImage, ImageLoader.getImageListener((ImageView) view.findViewById(R.id.im_bank_offer_icon), R.drawable.loading_icon, R.drawable.loading_icon));
					((TextView) view.findViewById(R.id.tv_bank_offer_text)).setText(Html.fromHtml(bankOffers.get(i).bankOfferText.trim()));
					llBankOffersList.addView(view);
				}

			} else {
				rlBankOffer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Posts the user, cart service, platform, guest flag, SDK list and profile to the payment data
	 * endpoint. The response builds the rows and the default selection, then the optional
	 * bank-offer sheet and the failure strip. A network error shows a toast and closes the screen.
	 */
	private void getPaymentData() {
		ResponseListener resultListener = new ResponseListener<PaymentMethodBean>() {
			@Override
			public PaymentMethodBean parseData(String response) {
				try {
					JSONObject data = new JSONObject(response).getJSONObject("response");
					PaymentMethodParser parser = new PaymentMethodParser();
					return parser.getPaymentData(data);
				} catch (Exception e) {
					LogUtils.logException(e);
				}
				return null;
			}

			@Override
			public void onResponse(final PaymentMethodBean resultBean) {
				try {
					paymentMethodBean = resultBean;

					minEmiAmount = resultBean.minEmiAmount;

					displayPaymentMode();

					progressBar.setVisibility(View.GONE);

					// The initial selection is chosen in priority order. An explicit payment
					// option in the intent selects its row and turns the custom browser off.
					// Otherwise, with seamless off the first row is checked. With seamless on, the
					// gift card checkbox is ticked when certificates are already applied.
					final PaymentOption paymentOptionForCBCard = (PaymentOption) getIntent().getParcelableExtra("extra_payment_option");

					if (paymentOptionForCBCard != null) {
						isCBShown = false;
						setDefaultSelected(paymentOptionForCBCard);
					} else if (!isSeamlessEnable) {
						setDefaultChecked();
					} else if (cartBean != null && cartBean.giftCertificates != null && cartBean.giftCertificates.giftCerts != null && cartBean.giftCertificates.giftCerts.size() > 0) {
						// This branch assumes the gift card row is the last child; it only ticks
						// the box after the tag check confirms the type.
						int count = llPaymentOption.getChildCount();
						View view = llPaymentOption.getChildAt(count - 1);
						RadioButton rbPaymentOption = view.findViewById(R.id.rb_payment_mode);
						CheckBox cbPaymentOption = view.findViewById(R.id.cb_payment_mode);
						if (rbPaymentOption.getTag() != null && rbPaymentOption.getTag().toString().equalsIgnoreCase(PAYMENT_METHOD_TYPE_ID_FOR_GIFT_CARD)) {
							cbPaymentOption.setChecked(true);
						}
					}

					View containerVipClub = findViewById(R.id.view_vip_club1);
					View ivVipClub = findViewById(R.id.iv_vip_club);
					View tvVipClub = findViewById(R.id.tv_vip_club_title);

					setRewardPoints(containerVipClub, tvRewardPoints, ivVipClub, tvVipClub);

					isPaymentDataSet = true;

					// The sheet and its list exist only when offers exist; bottomSheetDialog stays
					// null otherwise.
					if (paymentMethodBean != null && paymentMethodBean.bankOffersList != null && paymentMethodBean.bankOffersList.size() > 0) {
						View bottomSheetView = (View) getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_bank_offer, null);
						llBankOffersList = bottomSheetView.findViewById(R.id.ll_bank_offers_list);
						setBankOffers(paymentMethodBean.bankOffersList);

						bottomSheetDialog = new BottomSheetDialog(PaymentModeActivity.this);
						bottomSheetDialog.setCancelable(false);
						bottomSheetDialog.setCanceledOnTouchOutside(true);
						// Back dismisses the sheet. Returning true consumes every key the sheet
						// receives.
						bottomSheetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialogInterface.dismiss();
								}
								return true;
							}
						});
						bottomSheetDialog.setContentView(bottomSheetView);

						bottomSheetView.findViewById(R.id.iv_cross).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								bottomSheetDialog.dismiss();
							}
						});

						final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());


						// When the sheet is dragged fully closed, its state is reset to collapsed
						// before dismissing, so the next show does not start hidden.
						bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
							@Override
							public void onStateChanged(View bottomSheet, int newState) {
								if (newState == BottomSheetBehavior.STATE_HIDDEN) {
									bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
									bottomSheetDialog.dismiss();
								}
							}

							@Override
							public void onSlide(View bottomSheet, float slideOffset) {

							}
						});

					}
					// The failure strip stays for 15000 ms; a row click hides it earlier.
					if (getIntent().getBooleanExtra("show_payment_fail_strip", false)) {
						findViewById(R.id.rl_payment_fail).setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.rl_payment_fail).setVisibility(View.GONE);
							}
						}, 15000l);
					}
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}

			@Override
			public void onError(VolleyError error) {
				// Without payment data the screen cannot work, so an error closes it after the
				// toast.
				progressBar.setVisibility(View.GONE);
				Toast.makeText(PaymentModeActivity.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();
				finish();
			}
		};

		// Exceptions while building the body are only printed, and the request is sent with
		// whatever fields were added.
		JSONObject body = new JSONObject();
		try {
			body.put("user_id", PrefsHelper.getString(this, "user_id", ""));
			body.put("cart_service_id", cartServiceId);
			body.put("platform", "A");
			if (isGuestLogin) {
				body.put("guestUser", 1);
			} else {
				body.put("guestUser", 0);
			}

			// TEZ is listed among the enabled SDKs only when the package named in the check is
			// installed; the other two SDKs are always listed.
			if (AppUtils2.isPackageInstalled(this, "com.google.android.apps.nbu.paisa.user")) {
				JSONArray jsonArray = new JSONArray();
				jsonArray.put("TEZ");
				jsonArray.put("MOBIKWIKSEAMLESS");
				jsonArray.put("PAYTMSEAMLESS");
				body.put("enabled_platform_based_sdk", jsonArray);
			} else {
				JSONArray jsonArray = new JSONArray();
				jsonArray.put("MOBIKWIKSEAMLESS");
				jsonArray.put("PAYTMSEAMLESS");
				body.put("enabled_platform_based_sdk", jsonArray);
			}
			if (cartBean != null) {
				body.put("profileId", cartBean.userProfileId);
				body.put("pincode", cartBean.pincode);
			}
			// For a changed payment on an existing order, change=1 and the order id go in the
			// body, and change=1 also goes in the URL.
			if (isFromPaymentResult) {
				body.put("change", "1");
				body.put("order_id", orderId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetworkRequest request = new NetworkRequest(PaymentModeActivity.this, String.class, resultListener);
		request.setSecureRequest(true);
		request.setRequestMethod(Request.Method.POST);
		request.setBody(body.toString());
		// The profile id is sent both in the query string and in the body.
		String url = ServiceUrls.paymentDataUrl;
		if (cartBean != null) {
			url = url + "&profileId=" + cartBean.userProfileId;
		}
		if (isFromPaymentResult) {
			url = url + "&change=1";
		}

		request.execute(url);
	}


	/**
	 * Posts a generate_otp event with the option id and phone number. Both listener callbacks
	 * ignore the outcome.
	 */
	private void generateOtp(final String phoneNo, String paymentOptionId) {
		ResponseListener resultListener = new ResponseListener<String>() {
			@Override
			public String parseData(String response) {
				try {
					JSONObject data = new JSONObject(response).getJSONObject("response");
					String status = JsonUtils.optString("status", data);
					return status;
				} catch (Exception e) {
					LogUtils.logException(e);
				}
				return null;
			}

			@Override
			public void onResponse(String resultObj) {
			}

			@Override
			public void onError(VolleyError error) {
			}
		};

		JSONObject body = new JSONObject();
		try {
			body.put("user_id", PrefsHelper.getString(this, "user_id", ""));
			body.put("event", "generate_otp");
			body.put("payment_option_id", paymentOptionId);
			body.put("phone_no", phoneNo);
			body.put("platform", "A");
		} catch (Exception e) {
			e.printStackTrace();
		}

		NetworkRequest request = new NetworkRequest(PaymentModeActivity.this, String.class, resultListener);
		request.setSecureRequest(true);
		request.setRequestMethod(Request.Method.POST);
		request.setBody(body.toString());
		request.execute(ServiceUrls.paymentGenerateOtpUrl);
	}

	/**
	 * Re-fetches the cart priced for the current option. Coupons are adjusted as in
	 * getMomoeIframe. The new cart keeps the local profile id, pincode and applied coupons, and
	 * the COD row at pos is then redrawn. A null cart or an error only closes the dialog.
	 */
	private void getCart(int pos) {
		// The option id is written into the cart first, so the server prices the cart for that
		// option.
		cartBean.paymentOptionId = paymentOptionId;
		final LoadingDialog progressDialog = LoadingDialog.show(PaymentModeActivity.this, "", "");
		if (AppUtils2.isNotEmpty(tempInvalidCouponList) && cartBean != null) {
			if (cartBean.appliedCoupon == null) {
				cartBean.appliedCoupon = new AppliedCoupon();
			}
			if (cartBean.appliedCoupon.cart == null) {
				cartBean.appliedCoupon.cart = new ArrayList<>();
			}
			if ("61".equals(paymentOptionId)) {
				cartBean.appliedCoupon.cart.removeAll(tempInvalidCouponList);
			} else {
				cartBean.appliedCoupon.cart.addAll(tempInvalidCouponList);
			}
		}
		CartUtils.getCart(PaymentModeActivity.this, ServiceUrls.cartUrl, cartBean, new GetCartListener() {
			@Override
			public void onGetCartResponse(CartBean cartBeanTemp, int errorCode, boolean isNetworkError, boolean isCartWaiting) {
				LoadingDialog.dismiss(progressDialog);
				// The applied coupons from the old cart replace the server's copy, so the local
				// coupon adjustments survive the refresh.
				if (cartBeanTemp != null) {
					if (PaymentModeActivity.this.cartBean != null) {
						cartBeanTemp.userProfileId = PaymentModeActivity.this.cartBean.userProfileId;
						cartBeanTemp.pincode = PaymentModeActivity.this.cartBean.pincode;
						cartBeanTemp.appliedCoupon = PaymentModeActivity.this.cartBean.appliedCoupon;
					}
					PaymentModeActivity.this.cartBean = cartBeanTemp;
					setCodData(pos);
				}
			}

			@Override
			public void onGetCartError(int error) {
				LoadingDialog.dismiss(progressDialog);
			}
		}, -1, cartServiceId);
	}

	/**
	 * Runs from the "remove discount" button in the COD row. Applied coupons that are also in the
	 * invalid COD list are moved into tempInvalidCouponList and removed from the cart. For
	 * example, applied [SAVE10, FLAT50] with invalid [FLAT50] leaves applied [SAVE10] and temp
	 * [FLAT50].
	 */
	private void removeDiscount(int pos) {
		cartBean.paymentOptionId = paymentOptionId;
		// The temp list is rebuilt only when a conflict exists; otherwise it keeps its earlier
		// contents.
		if (isInvalidCoupon()) {
			tempInvalidCouponList.clear();
			for (String invalidCoupon : cartBean.paymentConditionPriceChange.invalidCodCoupons) {
				if (cartBean.appliedCoupon != null && cartBean.appliedCoupon.cart != null) {
					for (String applied : cartBean.appliedCoupon.cart) {
						if (applied.equalsIgnoreCase(invalidCoupon)) {
							tempInvalidCouponList.add(invalidCoupon);
						}
					}
					cartBean.appliedCoupon.cart.removeAll(tempInvalidCouponList);
				}
			}
		}
		// The displayed total is the cart's existing total; no new cart is fetched here.
		setTotalAmt(cartBean.total);
		// Clearing the invalid list makes isInvalidCoupon false, so setCodData draws the normal
		// COD breakdown and enables the pay button.
		cartBean.paymentConditionPriceChange.invalidCodCoupons.clear();
		setCodData(pos);
	}

	/**
	 * Redraws the row at index pos, which is the tag displayPaymentMode gave it. Non-COD rows only
	 * refresh the pay button total. A COD row shows either the coupon-conflict prompt or the eCOD
	 * strip with the fee breakdown.
	 */
	private void setCodData(int pos) {
		try {
			View view = llPaymentOption.getChildAt(pos);
			RadioButton rbPayment = view.findViewById(R.id.rb_payment_mode);
			String paymentMethodtypeId = "";
			if (rbPayment != null && rbPayment.getTag() != null) {
				paymentMethodtypeId = rbPayment.getTag().toString();
			}


			LinearLayout llStrip = view.findViewById(R.id.ll_ecod_msg);
			TextView tvGrandTotal = view.findViewById(R.id.tv_grand_total);
			TextView tvCodProcessingFee = view.findViewById(R.id.tv_cod_processing_fee);
			TextView tvPayableAmount = view.findViewById(R.id.tv_payable_amount);
			TextView tvShippingFee = view.findViewById(R.id.tv_shipping_fee);
			TextView tvShippingFeeValue = view.findViewById(R.id.tv_shipping_fee_value);
			View rlShippingFee = view.findViewById(R.id.rl_shipping_fee);
			View rlCodProcessingFee = view.findViewById(R.id.rl_cod_processing_fee);
			View llUserSegment = view.findViewById(R.id.ll_user_segment);
			// For COD the option panel and gift card panels are hidden, and the COD panel is
			// shown.
			if (paymentMethodtypeId.equalsIgnoreCase(PAYMENT_METHOD_TYPE_ID_FOR_COD)) {
				view.findViewById(R.id.ll_payment_mode).setVisibility(View.GONE);
				view.findViewById(R.id.ll_cod).setVisibility(View.VISIBLE);
				view.findViewById(R.id.ll_gc).setVisibility(View.GONE);
				view.findViewById(R.id.rl_gc).setVisibility(View.GONE);

				TextView tvRemoveDiscountMsg = view.findViewById(R.id.tv_remove_discount_msg);
				TextView tvGenerateOtp = view.findViewById(R.id.tv_generate_otp);
				TextView tvRemoveMoreInfo = view.findViewById(R.id.tv_remove_more_info);
				// A conflict disables the pay button until the user removes the discount; the text
				// lists the conflicting coupons joined by commas.
				if (isInvalidCoupon()) {
					tvPayNow.setEnabled(false);
					tvPayNow.setAlpha(0.4f);
					tvRemoveDiscountMsg.setText(String.format(getString(R.string.msg_cod_invalid_coupon), getString(R.string.rupee_symbol) + cartBean.total));
					tvRemoveMoreInfo.setText("Discount not applicable on Coupon: " + getInvalidCoupons());
					tvRemoveMoreInfo.setVisibility(View.VISIBLE);
					tvRemoveDiscountMsg.setVisibility(View.VISIBLE);
					tvRemoveDiscountMsg.setBackgroundResource(R.drawable.bg_btn_red_border);
					tvGenerateOtp.setText(getString(R.string.remove_discount));
					tvGenerateOtp.setVisibility(View.VISIBLE);
					if (cartBean.appliedCoupon == null) {
						cartBean.appliedCoupon = new AppliedCoupon();
					}
					if (cartBean.appliedCoupon.cart == null) {
						cartBean.appliedCoupon.cart = new ArrayList<>();
					}
					// Removing and then adding back the invalid coupons puts each of them once at
					// the end of the applied list, however often this runs.
					cartBean.appliedCoupon.cart.removeAll(cartBean.paymentConditionPriceChange.invalidCodCoupons);
					cartBean.appliedCoupon.cart.addAll(cartBean.paymentConditionPriceChange.invalidCodCoupons);
					setTotalAmt(cartBean.total);
				} else {
					// The strip is cleared first so that redrawing the row does not repeat the
					// messages.
					llStrip.removeAllViews();
					if (isEcodEnable && AppUtils2.isNotEmpty(eCODmsg)) {
						for (String message : eCODmsg) {
							TextView tvCodMsg = (TextView) getLayoutInflater().inflate(R.layout.row_ecod_msg, llStrip, false);
							tvCodMsg.setText(Html.fromHtml(message));
							llStrip.addView(tvCodMsg);
						}
					}

					tvPayNow.setEnabled(true);
					tvPayNow.setAlpha(1.0f);
					tvRemoveDiscountMsg.setText("");
					tvRemoveDiscountMsg.setVisibility(View.GONE);
					tvRemoveMoreInfo.setVisibility(View.GONE);
					tvGenerateOtp.setVisibility(View.GONE);
					setTotalAmt(cartBean.total);
					// The user_offer preference decides whether shipping is shown as waived for
					// prepaid orders.
					String userOffer = PrefsHelper.getString(this, "user_offer", null);
					// The grand total leaves out the COD fee and, under FREE_SHIPPING_PREPAID, the
					// shipping as well. With total 1040, codFee 40 and shipping 50 it shows ₹950
					// with the offer and ₹1000 without it.
					if ("FREE_SHIPPING_PREPAID".equalsIgnoreCase(userOffer)) {
						tvGrandTotal.setText(getString(R.string.rupee_symbol) + (cartBean.total - cartBean.codFee - cartBean.totalShipping));
					} else {
						tvGrandTotal.setText(getString(R.string.rupee_symbol) + (cartBean.total - cartBean.codFee));
					}
					rlCodProcessingFee.setVisibility(View.VISIBLE);
					tvCodProcessingFee.setText(getString(R.string.rupee_symbol) + cartBean.codApplicableFee);
					// The COD fee is added only on the payment-result path. With total 1000 and
					// fee 40 that path shows ₹1040; otherwise ₹1000 is shown.
					if (isFromPaymentResult) {
						tvPayableAmount.setText(getString(R.string.rupee_symbol) + (cartBean.total + cartBean.codApplicableFee));
					} else {
						tvPayableAmount.setText(getString(R.string.rupee_symbol) + cartBean.total);
					}

					// The shipping row appears only when shipping is charged and the prepaid offer
					// applies.
					if (cartBean.totalShipping > 0 && "FREE_SHIPPING_PREPAID".equalsIgnoreCase(userOffer)) {
						rlShippingFee.setVisibility(View.VISIBLE);
						tvShippingFee.setText(Html.fromHtml("Place <font color='#0ABA77'>Pre-Paid</font> Order & Get shipping fee  <font color='#0ABA77'>FREE.</font>"));
						tvShippingFeeValue.setText(getString(R.string.rupee_symbol) + cartBean.totalShipping);
					} else {
						rlShippingFee.setVisibility(View.GONE);
					}
					llUserSegment.setVisibility(View.VISIBLE);
				}
			} else {
				setTotalAmt(cartBean.total);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the labels of the PAYTM_SEAMLESS row from its stored wallet balance. Row index i is
	 * used as the method list index because the rows were added in list order. Option index 1
	 * skips the placeholder at index 0. Total 1200 with balance 1000 gives "Add ₹200 and Place
	 * Order". Only the first matching row is handled.
	 */
	private void setPaytmData() {
		try {
			for (int i = 0; i < llPaymentOption.getChildCount(); i++) {
				View view = llPaymentOption.getChildAt(i);
				RadioButton rbPayment = view.findViewById(R.id.rb_payment_mode);
				String paymentMethodtypeId = "";
				if (rbPayment != null && rbPayment.getTag() != null) {
					paymentMethodtypeId = rbPayment.getTag().toString();
				}
				TextView tvNew = view.findViewById(R.id.tv_new);
				if (paymentMethodtypeId.equalsIgnoreCase(PAYMENT_METHOD_TYPE_ID_FOR_PAYTM_SEAMLESS)) {
					// A balance that covers the total only needs the normal order label; anything
					// less asks the user to add the difference.
					if (cartBean.total <= paymentMethodBean.paymentMethodList.get(i).paymentOptionList.get(1).balance) {
						tvPayNow.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + cartBean.total));
						return;
					} else {
						rbPayment.setText(Html.fromHtml("<img src='paytm_rec.png'/><br>Add <b>" + getString(R.string.rupee_symbol) + (cartBean.total - paymentMethodBean.paymentMethodList.get(i).paymentOptionList.get(1).balance) + "</b> in your Paytm Wallet to place the Order.", new ImageGetter(PaymentModeActivity.this), null));
						tvPayNow.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - paymentMethodBean.paymentMethodList.get(i).paymentOptionList.get(1).balance) + " and Place Order");
						return;
					}
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the cart with a server response while keeping the local profile id and pincode,
	 * then refreshes the pay button. Unlike getCart, the applied coupons from the response are
	 * kept. A null response changes nothing.
	 */
	private void doAfterGetCartData(CartBean cartBeanTemp) {
		if (cartBeanTemp != null) {
			cartBeanTemp.userProfileId = cartBean.userProfileId;
			cartBeanTemp.pincode = cartBean.pincode;
			cartBean = cartBeanTemp;

			setTotalAmt(cartBeanTemp.total);
		}

	}

	/**
	 * A zero total shows the plain "place order" label. On the payment-result path, option "61"
	 * adds codApplicableFee, so 1000 plus 40 shows ₹1040. On that path option "316" leaves the
	 * label unchanged; any other case shows the total. The reward strip is refreshed every time.
	 */
	private void setTotalAmt(int total) {
		if (total != 0) {
			if (isFromPaymentResult && "61".equalsIgnoreCase(paymentOptionId)) {
				tvPayNow.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + (total + cartBean.codApplicableFee)));
			} else if (!isFromPaymentResult || !"316".equalsIgnoreCase(paymentOptionId)) {
				tvPayNow.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + total));
			}
		} else {
			tvPayNow.setText(getString(R.string.place_order));
		}
		View containerVipClub = findViewById(R.id.view_vip_club1);
		View ivVipClub = findViewById(R.id.iv_vip_club);
		View tvVipClub = findViewById(R.id.tv_vip_club_title);
		setRewardPoints(containerVipClub, tvRewardPoints, ivVipClub, tvVipClub);
	}

	/**
	 * The cashback container is hidden only when both the message and its title are empty; each
	 * missing part is hidden on its own. VIP styling applies only when cartRewardPointsCod is
	 * non-zero and picks the gold or the club look. Outside VIP, the icon is hidden under the same
	 * condition.
	 */
	private void setRewardPoints(View containerVipClub, TextView tvRewardPoints, View ivVipClub, View tvVipClubTitle) {
		boolean isToHide = true;
		// With no cart, the first block is skipped and the views keep their current visibility.
		if (cartBean != null) {
			if (AppUtils2.isNotEmpty(cartBean.cashbackMsg)) {
				isToHide = false;
				tvRewardPoints.setText(Html.fromHtml(cartBean.cashbackMsg));
			} else {
				tvRewardPoints.setVisibility(View.GONE);
			}
			if (AppUtils2.isNotEmpty(cartBean.cashbackMsgTitle)) {
				isToHide = false;
				((TextView) tvVipClubTitle).setText(cartBean.cashbackMsgTitle);
			} else {
				tvVipClubTitle.setVisibility(View.GONE);
			}

			if (isToHide) {
				containerVipClub.setVisibility(View.GONE);
			} else {
				containerVipClub.setVisibility(View.VISIBLE);
			}
		}

		if (CartUtils.isVipClubInCart(cartBean)) {
			if (cartBean != null && cartBean.cartRewardPointsCod != 0) {
				if (CartUtils.isVipGoldInCart(cartBean)) {
					((ImageView) ivVipClub).setImageResource(R.drawable.vip_gold);
					((TextView) tvVipClubTitle).setTextColor(getResources().getColor(R.color.gold));
					// The container itself carries the view_vip_club1 id, and View.findViewById
					// returns the view itself when its own id matches, so the background is set on
					// the container.
					containerVipClub.findViewById(R.id.view_vip_club1).setBackgroundResource(R.drawable.bg_dotted_cart_vip_gold);
				} else {
					((ImageView) ivVipClub).setImageResource(R.drawable.vip_club);
					((TextView) tvVipClubTitle).setTextColor(getResources().getColor(R.color.teal_color));
					containerVipClub.findViewById(R.id.view_vip_club1).setBackgroundResource(R.drawable.bg_dotted_cart_vip_club);
				}
			}
		} else {
			if (cartBean != null && cartBean.cartRewardPointsCod != 0) {
				ivVipClub.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Set by applyGC so the next card-type click requests a fresh iframe instead of reusing a
	 * loaded one, since the amount may have changed.
	 */
	private boolean isGcApplyOrRemove = false;

	/**
	 * Adds a certificate (code plus pin) when removeGC is false, or deletes the certificate with
	 * that code when it is true. The body mirrors the current cart: coupons, cashback used,
	 * applied certificates, segment, profile and pincode. The reply is parsed into a new cart, a
	 * server message, or null.
	 */
	private void applyGC(boolean removeGC, String code, String pin, TextView tvGcError, EditText etGc, EditText etPin, TextView tvGcMsg, CheckBox cbGC) {
		// The flag is set before the network check, so even a call that fails offline makes the
		// next card click reload the iframe.
		isGcApplyOrRemove = true;
		if (!AppUtils2.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
			return;
		}
		final LoadingDialog progressDialog = LoadingDialog.show(PaymentModeActivity.this, "", "");

		JSONObject body = new JSONObject();
		try {
			body.put("user_id", PrefsHelper.getString(this, "user_id", ""));
			if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(this))) {
				body.put("session_id", AppUtils2.getSessionId(this));
			}
			body.put("cart_service_id", cartServiceId);
			body.put("platform", "A");
			body.put("return_cart", 1);
			// The option id recorded on the cart by getCart or removeDiscount is sent so the
			// server prices against it.
			if (cartBean != null && cartBean.paymentOptionId != null) {
				body.put("payment_option_id", cartBean.paymentOptionId);
			}

			JSONArray couponArray = new JSONArray();
			if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.cart != null) {

				for (String coupon : cartBean.appliedCoupon.cart) {
					couponArray.put(coupon);
				}
			}
			if (couponArray.length() > 0) {
				body.put("coupon_codes", couponArray);
			}
			if (cartBean != null && cartBean.cbUsed != 0) {
				body.put("clues_bucks_applied", cartBean.cbUsed);
			}

			// Every applied certificate is sent with its code and id, together with the amount
			// already used, so the server can recompute the balance.
			if(cartBean != null && cartBean.giftCertificates != null && cartBean.giftCertificates.giftCerts != null) {
				JSONObject gcObject = new JSONObject();
				JSONArray gcArray = new JSONArray();
				for (GiftCert gc: cartBean.giftCertificates.giftCerts) {
					JSONObject addObject = new JSONObject();
					addObject.put("code", gc.code);
					addObject.put("id", gc.id);
					gcArray.put(addObject);
				}
				gcObject.put("gift_certificates", gcArray);
				gcObject.put("amount_used", cartBean.giftCertificates.amountUsed);
				body.put("gift_certificates", gcObject);
			}

			String segment = PrefsHelper.getString(this, "user_segment", null);
			if (segment != null) {
				body.put("user_segment", segment);
			}
			if(cartBean != null && cartBean.userProfileId != null) {
				body.put("user_profile_id", cartBean.userProfileId);
			}
			// The cart pincode is preferred; the zone pincode from preferences is the fallback,
			// and neither is sent when both are missing.
			if (cartBean != null && cartBean.pincode != null) {
				body.put("pincode", cartBean.pincode);
			} else {
				String pincodeForZone = PrefsHelper.getString(this, Constants.pincodeForZone, null);
				if(pincodeForZone != null) {
					body.put("pincode", pincodeForZone);
				}
			}

			// With a null code, neither the new nor the delete field is sent.
			if (code != null) {
				if (!removeGC) {
					JSONObject addObject = new JSONObject();
					addObject.put("code", code);
					addObject.put("pin", pin);
					body.put("new_gift_certificate", addObject);
				}else{
					body.put("delete_gift_certificate", code);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ResponseListener resultListener = new ResponseListener<Object>() {
			@Override
			public Object parseData(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only status 200 with a "response" object yields a cart; any other reply
					// returns the server's "message", and a parse failure returns null.
					if (json.getInt("status") == 200 && json.has("response")) {
						CartJsonParser cartParser = new CartJsonParser();
						return cartParser.getCartBeanFromResponse(PaymentModeActivity.this, json.getJSONObject("response"));
					}
					return json.getString("message");

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onResponse(Object resultObj) {
				LoadingDialog.dismiss(progressDialog);
				// A successful add locks the checkbox. If the certificate covers the whole order
				// (total 0), every other option is disabled and the gift card row is re-selected.
				// Otherwise the others stay usable but COD is disabled. For example, a 500
				// certificate on a 1500 order asks for ₹1000 by another option.
				if (resultObj != null && resultObj instanceof CartBean) {
					doAfterGetCartData((CartBean) resultObj);
					if (!removeGC) {
						cbGC.setEnabled(false);
						String message = "";
						try {
							// The try block covers a cart without certificate data; the same
							// missing data makes the amountUsed check below fail.
							if (cartBean.total == 0) {
								message = "<font color='#5ac55f'>" + getString(R.string.rupee_symbol) + cartBean.giftCertificates.amountUsed + " has been used from Gift Certificate.</font>";
								disableAllOption(true);
							} else {
								disableAllOption(false);
								message = "<font color='#5ac55f'>" + getString(R.string.rupee_symbol) + cartBean.giftCertificates.amountUsed + " has been used from Gift Certificate.</font>" + "<br><font color='#db0505'>Choose a different payment option to pay " + getString(R.string.rupee_symbol) + cartBean.total + "</font>";
								disableCODOption();
							}
						} catch (Exception e) {

						}

						if (cartBean.giftCertificates.amountUsed > 0) {
							tvGcMsg.setText(Html.fromHtml(message));
							tvGcMsg.setVisibility(View.VISIBLE);
						} else {
							tvGcMsg.setText("");
							tvGcMsg.setVisibility(View.GONE);
						}
						etGc.setText("");
						etPin.setText("");
					} else {
						// After a removal, options are re-enabled under the COD and EMI rules, and
						// disableAllOption(false) re-selects the gift card row without disabling
						// anything.
						cbGC.setEnabled(true);
						enableAllOption();
						disableAllOption(false);
					}
				} else {
					// A failed add shows the server message, or a default one, under the input. A
					// failed removal only shows a toast.
					if (!removeGC) {
						String message = getString(R.string.error_gc);
						if (resultObj != null && resultObj instanceof String) {
							message = (String) resultObj;
						}
						tvGcError.setText(message);
						tvGcError.setVisibility(View.VISIBLE);
						tvGcError.setTextColor(getResources().getColor(R.color.error_color));
					} else {
						tvGcError.setText("");
						tvGcError.setVisibility(View.GONE);
						Toast.makeText(PaymentModeActivity.this, "Error in removing Gift Card. Please try again.", Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void onError(VolleyError error) {
				LoadingDialog.dismiss(progressDialog);
			}
		};
		NetworkRequest request = new NetworkRequest(PaymentModeActivity.this, String.class, resultListener);
		request.setRequestMethod(Request.Method.POST);
		// This request states a JSON content type explicitly and picks the apply or remove
		// endpoint from removeGC.
		Map header = new HashMap();
		header.put("Content-Type", "application/json; charset=UTF-8");
		request.setHeader(header);
		request.setBody(body.toString());
		if (!removeGC) {
			request.execute(ServiceUrls.applyGiftCertificateUrl);
		} else {
			request.execute(ServiceUrls.removeGiftCertificateUrl);
		}
	}

	/**
	 * Clears every row, then checks the first row unless it is COD, in which case nothing is
	 * selected. It sets the type and option text but not paymentOptionId, and the pay button stays
	 * disabled until the user taps a row.
	 */
	private void setDefaultChecked() {
		try {
			View view = llPaymentOption.getChildAt(0);
			manageVisibility();
			RadioButton rbPayment = view.findViewById(R.id.rb_payment_mode);
			if (!PAYMENT_METHOD_TYPE_ID_FOR_COD.equalsIgnoreCase(rbPayment.getTag().toString())) {
				rbPayment.setChecked(true);
				selectedOption = rbPayment.getText().toString();
				selectedPaymentTypeId = rbPayment.getTag().toString();
				// The PAYTM_SEAMLESS type reports the fixed text "paytm" instead of its image-only
				// label.
				if (selectedPaymentTypeId.equals(PAYMENT_METHOD_TYPE_ID_FOR_PAYTM_SEAMLESS)) {
					selectedOption = "paytm";
				}
				// Under seamless mode the card types show the iframe rather than the spinner
				// panel, so the panel stays hidden for them.
				if (isSeamlessEnable && (PAYMENT_METHOD_TYPE_ID_FOR_CC.equalsIgnoreCase(selectedPaymentTypeId) || PAYMENT_METHOD_TYPE_ID_FOR_DC.equalsIgnoreCase(selectedPaymentTypeId))) {
					view.findViewById(R.id.ll_payment_mode).setVisibility(View.GONE);
				} else {
					view.findViewById(R.id.ll_payment_mode).setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clicks the first row whose tag matches, which runs the whole row click handler again; an
	 * unmatched tag does nothing.
	 */
	private void setCheckedItem(String defaultCheckedTag) {
		for (int i = 0; i < llPaymentOption.getChildCount(); i++) {
			View view = llPaymentOption.getChildAt(i);
			RadioButton rbPayment = view.findViewById(R.id.rb_payment_mode);
			if (defaultCheckedTag.equalsIgnoreCase(rbPayment.getTag().toString())) {
				rbPayment.performClick();
				break;
			}
		}
	}


	/**
	 * Builds one row per payment method, in server order. Each row gets its labels, downtime text,
	 * gift card inputs and validation, a grid of up to six tiles for net banking and cash card,
	 * wallet balance fetches, and a spinner whose index 0 is a placeholder. It also gets the
	 * enable rules for COD, gift card and EMI, plus the click and spinner listeners that write the
	 * shared selection fields.
	 */
	private void displayPaymentMode() {
		if (paymentMethodBean != null && paymentMethodBean.paymentMethodList != null) {
			int pos = 0;
			LayoutInflater layoutInflater = getLayoutInflater();
			for (final PaymentMethod paymentMethod : paymentMethodBean.paymentMethodList) {
				final View view = layoutInflater.inflate(R.layout.layout_payment_mode, llPaymentOption, false);
				// The row index stored as the tag is what setCodData and getCart receive as pos.
				view.setTag(pos);
				pos++;

				final View layoutDowntime = view.findViewById(R.id.ll_downtime_msg);
				final TextView tvDowntimeTitle = view.findViewById(R.id.tv_downtime_title);
				final TextView tvDowntimeDesc = view.findViewById(R.id.tv_downtime_desc);
				final MomoeWebview wvMomoe = view.findViewById(R.id.wv_momoe);
				final Spinner spinnerPaymentMode = view.findViewById(R.id.spinner_payment_mode);

				final LinearLayout llPaymentMode = view.findViewById(R.id.ll_payment_mode);
				final LinearLayout llCod = view.findViewById(R.id.ll_cod);
				final TableLayout tableLayout = view.findViewById(R.id.tl_payment_mode);
				final RadioButton rbPaymentOption = view.findViewById(R.id.rb_payment_mode);

				LinearLayout llGC = view.findViewById(R.id.ll_gc);
				LinearLayout rlGC = view.findViewById(R.id.rl_gc);
				EditText etGC = view.findViewById(R.id.et_gc);
				EditText etPin = view.findViewById(R.id.et_pin);
				TextView btnApply = view.findViewById(R.id.tv_apply);
				final TextView tvGcError = view.findViewById(R.id.tv_error_apply_coupon);
				TextView tvNew = view.findViewById(R.id.tv_new);
				LinearLayout llPaymentRow = view.findViewById(R.id.ll_payment_row);
				CheckBox cbGC = view.findViewById(R.id.cb_payment_mode);
				btnApply.setAlpha(0.4f);
				TextView tvGenerateOtp = view.findViewById(R.id.tv_generate_otp);
				TextView tvGcMsg = view.findViewById(R.id.tv_gc_msg);
				final RecyclerView rvPaymentBlock = view.findViewById(R.id.rv_payment_block);

				// Downtime texts are filled now but shown only when the row is clicked;
				// manageVisibility hides them again.
				if (paymentMethodBean.downtimeMsgMap != null) {
					DowntimeMsg downtimeMsg = paymentMethodBean.downtimeMsgMap.get(paymentMethod.paymentMethodTypeId);
					if (downtimeMsg != null) {
						tvDowntimeTitle.setText(Html.fromHtml(downtimeMsg.title));
						tvDowntimeDesc.setText(Html.fromHtml(downtimeMsg.desc));
					} else {
						tvDowntimeTitle.setVisibility(View.GONE);
						tvDowntimeDesc.setVisibility(View.GONE);
					}
				}
				// This view acts as the "remove discount" button once setCodData gives it that
				// text; it does nothing unless a coupon conflict exists.
				tvGenerateOtp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tvPayNow.setAlpha(1.0f);
						if (isInvalidCoupon()) {
							removeDiscount((int) view.getTag());
						}
					}
				});
				// A non-numeric code must start with "gc" in any case and be 17 characters long,
				// and is sent without checking the pin. A numeric code needs 16 digits and a
				// 6-digit pin. An empty code does nothing.
				btnApply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!etGC.getText().toString().trim().equals("") && !NumberUtils.isNumber(etGC.getText().toString().trim())) {
							if (etGC.getText().toString().toLowerCase().startsWith("gc") && etGC.getText().length() == 17) {
								applyGC(false, etGC.getText().toString().trim(), etPin.getText().toString().trim(), tvGcError, etGC, etPin, tvGcMsg, cbGC);
								AppUtils2.hideKeyboard(PaymentModeActivity.this);
							} else {
								tvGcError.setText("Please enter valid 17 digit code.");
								tvGcError.setVisibility(View.VISIBLE);
							}
						} else if (!etGC.getText().toString().trim().equals("") && !etPin.getText().toString().trim().equals("")) {
							if (etGC.getText().length() == 16 && etPin.getText().length() == 6) {
								applyGC(false, etGC.getText().toString().trim(), etPin.getText().toString().trim(), tvGcError, etGC, etPin, tvGcMsg, cbGC);
								AppUtils2.hideKeyboard(PaymentModeActivity.this);
							} else {
								tvGcError.setText("Please enter valid 16 digit code and 6 digit pin.");
								tvGcError.setVisibility(View.VISIBLE);
							}
						}

					}
				});

				// A non-numeric entry hides the pin and activates Apply. A numeric entry longer
				// than one character shows the pin field, and Apply stays dim until a pin is
				// typed. Anything else hides the pin and dims Apply. Every edit clears the error.
				etGC.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

					}

					@Override
					public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					}

					@Override
					public void afterTextChanged(Editable editable) {
						if (editable.toString().length() > 0 && !NumberUtils.isNumber(editable.toString())) {
							etPin.setVisibility(View.GONE);
							btnApply.setAlpha(1f);
						} else if (editable.toString().length() > 1 && NumberUtils.isNumber(editable.toString())) {
							etPin.setVisibility(View.VISIBLE);
						} else {
							etPin.setVisibility(View.GONE);
							btnApply.setAlpha(0.4f);
						}
						tvGcError.setText("");
						tvGcError.setVisibility(View.GONE);
					}
				});

				etPin.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

					}

					@Override
					public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					}

					@Override
					public void afterTextChanged(Editable editable) {
						if (editable.toString().length() > 0) {
							btnApply.setAlpha(1f);
						} else {
							btnApply.setAlpha(0.4f);
						}
					}
				});

				// The PAYTM_SEAMLESS label is an image resolved by ImageGetter. The COD label gets
				// the cod_fee_text preference as a grey second line when it is set.
				if (paymentMethod.paymentMethodTypeId.equals(PAYMENT_METHOD_TYPE_ID_FOR_PAYTM_SEAMLESS)) {
					rbPaymentOption.setText(Html.fromHtml("<img src='paytm.png'/>", new ImageGetter(PaymentModeActivity.this), null));
				} else if (paymentMethod.paymentMethodTypeId.equals(PAYMENT_METHOD_TYPE_ID_FOR_COD)) {

					String codFeeText = PrefsHelper.getString(this, "cod_fee_text", null);
					if (AppUtils2.isNotEmpty(codFeeText)) {
						rbPaymentOption.setText(Html.fromHtml("<b>" + paymentMethod.paymentMethodName + "</b><br><font face='sans-serif-medium' color='#777777'>" + codFeeText + "</font>"));
					} else {
						rbPaymentOption.setText(Html.fromHtml("<b>" + paymentMethod.paymentMethodName + "</b>"));
					}

				} else {
					rbPaymentOption.setText(Html.fromHtml("<b>" + paymentMethod.paymentMethodName + "</b>"));
				}

				llPaymentOption.addView(view);
				final List<PaymentOption> paymentOptionList = paymentMethod.paymentOptionList;
				// This tag is the row's identity for every helper that searches rows by type.
				rbPaymentOption.setTag("" + paymentMethod.paymentMethodTypeId);

				// The gift card row replaces its radio button with a checkbox that carries the
				// same label. The hidden radio still holds the tag and runs the click logic.
				if (PAYMENT_METHOD_TYPE_ID_FOR_GIFT_CARD.equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
					cbGC.setText(rbPaymentOption.getText());
					rbPaymentOption.setVisibility(View.GONE);
					cbGC.setVisibility(View.VISIBLE);

					CardView cardView = view.findViewById(R.id.cv_payment_option);
					// On the payment-result path, a gift card row without applied certificates is
					// hidden entirely.
					if (isFromPaymentResult && (cartBean.giftCertificates == null || cartBean.giftCertificates.giftCerts == null || cartBean.giftCertificates.giftCerts.size() <= 0)) {
						llPaymentRow.setVisibility(View.GONE);
						view.findViewById(R.id.ll_payment_row).setVisibility(View.GONE);
					}

					final NestedScrollView scrollView = findViewById(R.id.sv_payment);

					// 10dp side and bottom margins plus 3dp for elevation, with compat padding,
					// keep the card's shadow visible.
					int margin = AppUtils2.dpToPxTyped(this, 10);
					int elevationMargin = AppUtils2.dpToPxTyped(this, 3);
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
					params.setMargins(margin, elevationMargin, margin, margin + elevationMargin);
					cardView.requestLayout();
					cardView.setUseCompatPadding(true);

					// Ticking scrolls to the bottom after 100 ms, once the panel has laid out, and
					// clicks the hidden radio to run the selection logic. Unticking hides the
					// inputs only when no certificates are applied.
					cbGC.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								scrollView.postDelayed(new Runnable() {
									@Override
									public void run() {
										scrollView.fullScroll(View.FOCUS_DOWN);
									}
								}, 100);
								rbPaymentOption.performClick();
							} else {
								if (cartBean == null || cartBean.giftCertificates == null || cartBean.giftCertificates.giftCerts == null || cartBean.giftCertificates.giftCerts.size() <= 0) {
									llGC.setVisibility(View.GONE);
									rlGC.setVisibility(View.GONE);
								}
							}
						}
					});
				}

				// Net banking and cash card move their first six options into a two-column tile
				// grid; the spinner keeps the rest. With 10 banks, 6 become tiles and 4 stay in
				// the spinner behind the placeholder.
				if (PAYMENT_METHOD_TYPE_ID_FOR_NET_BANKING.equalsIgnoreCase(paymentMethod.paymentMethodTypeId) || PAYMENT_METHOD_TYPE_ID_FOR_CASH_CARD.equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
					List<PaymentOption> topSixList = new ArrayList<>();
					int count = paymentMethod.paymentOptionList.size();
					if (count > 6) {
						count = 6;
					}
					for (int i = 0; i < count; i++) {
						topSixList.add(paymentMethod.paymentOptionList.get(i));
					}
					// Removing the tiles from the spinner list means each option appears either as
					// a tile or in the spinner, not both.
					paymentMethod.paymentOptionList.removeAll(topSixList);
					rvPaymentBlock.setLayoutManager(new GridLayoutManager(PaymentModeActivity.this, 2));
					PaymentBlockAdapter adapter = new PaymentBlockAdapter(topSixList, spinnerPaymentMode);
					rvPaymentBlock.setAdapter(adapter);

					// For linked seamless wallets among the tiles, the balance is fetched; a blank
					// reply marks the wallet unlinked with balance 0.
					for (PaymentOption option : topSixList) {
						if (option.isSeamless == 1 && option.isLinked == 1) {
							CartUtils.fetchWalletBalance(PaymentModeActivity.this, isGuestLogin, option.paymentOptionId, 0, new NetworkRequestListener<String>() {
								@Override
								public void onResponse(String balance, int errorCode) {
									if (AppUtils2.isNotEmpty(balance)) {
										option.balance = NumberUtils.parseIntOrZero(balance);
										option.isLinked = 1;
										adapter.notifyDataSetChanged();

										// The callback runs after the loop has inflated the wallet
										// card for the cash card row, so the summary views exist
										// by then. Total 1200 with balance 1000 shows ₹1000 used
										// and ₹200 to add; a balance of 1500 shows ₹1200 used.
										walletBalanceView.setTag(1);
										if (cartBean.total < option.balance) {
											tvWalletBalanceUsed.setText(getString(R.string.rupee_symbol) + cartBean.total);
										} else {
											tvWalletBalanceUsed.setText(getString(R.string.rupee_symbol) + option.balance);
											int addBalance = cartBean.total - option.balance;
											if (addBalance > 0) {
												tvAddWalletBalanceValue.setText(getString(R.string.rupee_symbol) + addBalance);
												tvAddWalletBalanceValue.setVisibility(View.VISIBLE);
												tvAddWalletBalanceTitle.setVisibility(View.VISIBLE);
											}
										}
										tvOrderValueWallet.setText(getString(R.string.rupee_symbol) + cartBean.total);
									} else {
										option.balance = 0;
										option.isLinked = 0;
										adapter.notifyDataSetChanged();
									}
								}
							});
						}
					}

				}

				if (PAYMENT_METHOD_TYPE_ID_FOR_TEZ.equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
					rbPaymentOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tez, 0, 0, 0);
				} else {
					rbPaymentOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}

				// This check runs before the placeholder is inserted, so index 0 here is the first
				// real option; later code reaches that same option at index 1.
				if (PAYMENT_METHOD_TYPE_ID_FOR_PAYTM_SEAMLESS.equalsIgnoreCase(paymentMethod.paymentMethodTypeId) && paymentMethod.paymentOptionList.get(0).isSeamless == 1 && paymentMethod.paymentOptionList.get(0).isLinked == 1) {

					rbPaymentOption.setText(Html.fromHtml("<img src='paytm_rec.png'/>", new ImageGetter(PaymentModeActivity.this), null));

				}

				if (PAYMENT_METHOD_TYPE_ID_FOR_COD.equalsIgnoreCase(rbPaymentOption.getTag().toString())) {
				}


				// Every method gets a placeholder at index 0, so spinner position 0 means "nothing
				// chosen" and all option reads use index 1 or higher. Only the cash card row also
				// receives the wallet summary card.
				if (PAYMENT_METHOD_TYPE_ID_FOR_CASH_CARD.equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
					paymentOptionList.add(0, new PaymentOption(getString(R.string.select_wallets)));
					View walletView = layoutInflater.inflate(R.layout.layout_wallet_balance, llPaymentOption, false);
					walletBalanceView = walletView.findViewById(R.id.cv_wallet_balance);
					tvOrderValueWallet = walletView.findViewById(R.id.tv_total_order_value_wallet);
					tvAddWalletBalanceValue = walletView.findViewById(R.id.tv_add_balance_value_wallet);
					tvAddWalletBalanceTitle = walletView.findViewById(R.id.tv_add_balance_wallet);
					tvWalletBalanceUsed = walletView.findViewById(R.id.tv_wallet_balance_used_value);
					walletBalanceView.setVisibility(View.GONE);
					llPaymentRow.addView(walletView);
				} else if (PAYMENT_METHOD_TYPE_ID_FOR_NET_BANKING.equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
					paymentOptionList.add(0, new PaymentOption("Select Other Bank"));
				} else if (PAYMENT_METHOD_TYPE_ID_FOR_EMI.equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
					paymentOptionList.add(0, new PaymentOption(getString(R.string.select_bank)));
				} else {
					paymentOptionList.add(0, new PaymentOption(getString(R.string.select_card_type)));

				}
				final Spinner spinnerItem = spinnerPaymentMode;
				final Spinner spinnerClick = spinnerPaymentMode;
				final List<PaymentOption> paymentOption=paymentOptionList;
				final RecyclerView  rvPaymentBlock1=rvPaymentBlock;
				// ArrayAdapter displays each PaymentOption through its toString.
				ArrayAdapter bankAdapter = new ArrayAdapter(PaymentModeActivity.this, R.layout.spinner_item, paymentOptionList);
				bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerItem.setAdapter(bankAdapter);
				final TextView tvGcErrorFinal = tvGcError;
				final EditText etGcFinal = etGC;
				final EditText etPinFinal = etPin;
				final CheckBox cbGCFinal = cbGC;

				// COD is disabled when the caller disallowed it or the first real option has isCod
				// 0; the cart is then marked COD-unavailable.
				if ((PAYMENT_METHOD_TYPE_ID_FOR_COD.equalsIgnoreCase(rbPaymentOption.getTag().toString()) && !isCOD) || (PAYMENT_METHOD_TYPE_ID_FOR_COD.equalsIgnoreCase(rbPaymentOption.getTag().toString()) && paymentOptionList.get(1).isCod == 0)) {
					if (cartBean != null) {
						cartBean.isCODAvailable = false;
					}
					view.setEnabled(false);
					rbPaymentOption.setEnabled(false);
				} else if ((!isEcodEnable && PAYMENT_METHOD_TYPE_ID_FOR_COD.equalsIgnoreCase(rbPaymentOption.getTag().toString()))) {
					// Without eCOD, a non-zero COD fee is appended to the label instead of being
					// shown in the strip.
					if (cartBean != null && cartBean.codApplicableFee != 0) {
						rbPaymentOption.setText(Html.fromHtml("<b>" + paymentMethod.paymentMethodName + "</b><br>(" + getString(R.string.rupee_symbol) + cartBean.codApplicableFee + " extra will be applicable on COD)"));
					}
				}
				// On the payment-result path, gift cards cannot be chosen.
				if(PAYMENT_METHOD_TYPE_ID_FOR_GIFT_CARD.equalsIgnoreCase(rbPaymentOption.getTag().toString()) && isFromPaymentResult) {
					view.setEnabled(false);
					rbPaymentOption.setEnabled(false);
				}

				// EMI needs the total without shipping to reach the minimum. With a minimum of
				// 3000, a total of 3200 and shipping of 300, the value is 2900, so EMI is
				// disabled.
				if (cartBean != null && PAYMENT_METHOD_TYPE_ID_FOR_EMI.equalsIgnoreCase(rbPaymentOption.getTag().toString()) && (cartBean.total - cartBean.totalShipping) < minEmiAmount) {
					view.setEnabled(false);
					rbPaymentOption.setEnabled(false);
				}

				final CheckBox cbPaymentOption = cbGC;
				// Core selection handler. It resets the error state, derives the option id from
				// the spinner, the grid or a fixed per-type value, and shows the method's panel,
				// iframe, COD or gift card section. It finally redraws the COD data or re-fetches
				// the cart depending on how the option changed.
				rbPaymentOption.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						findViewById(R.id.rl_payment_fail).setVisibility(View.GONE);
						tvPayNow.setEnabled(true);
						tvPayNow.setAlpha(1.0f);
						tvPayNow.setTag(null);
						if (PAYMENT_METHOD_TYPE_ID_FOR_CASH_CARD.equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
							errroMsg = getString(R.string.plz_select_wallets);
						} else if (PAYMENT_METHOD_TYPE_ID_FOR_NET_BANKING.equalsIgnoreCase(paymentMethod.paymentMethodTypeId) || PAYMENT_METHOD_TYPE_ID_FOR_EMI.equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
							errroMsg = getString(R.string.plz_select_bank);
						} else {
							errroMsg = getString(R.string.plz_select_card_type);
						}

						// The previous option id is kept so the end of the handler can tell
						// whether the option changed.
						String prevItem = paymentOptionId;
						paymentOptionId = null;
						paymentOptionName = null;
						emiId = null;

						// A selection already made in this row's spinner is reused instead of
						// being lost when the row is clicked again.
						if (spinnerClick.getSelectedItemPosition() != 0) {
							paymentOptionId = paymentOption.get(spinnerClick.getSelectedItemPosition()).paymentOptionId;
							paymentOptionName = paymentOption.get(spinnerClick.getSelectedItemPosition()).name;
						}

						selectedOption = rbPaymentOption.getText().toString();
						selectedPaymentTypeId = rbPaymentOption.getTag().toString();
						// All rows are unchecked and collapsed first, and this row then opens its
						// own sections.
						manageVisibility();

						// The grid is shown with no tile highlighted, so the user must pick a tile
						// or a spinner item again.
						if (PAYMENT_METHOD_TYPE_ID_FOR_NET_BANKING.equalsIgnoreCase(paymentMethod.paymentMethodTypeId) || PAYMENT_METHOD_TYPE_ID_FOR_CASH_CARD.equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
							rvPaymentBlock1.setVisibility(View.VISIBLE);
							((PaymentBlockAdapter) rvPaymentBlock1.getAdapter()).setSelectedPosition(-1);
						}

						// For the PAYTM_SEAMLESS type, a linked wallet fetches its balance and
						// labels the button by whether it covers the total; an unlinked one shows
						// "Continue".
						if (PAYMENT_METHOD_TYPE_ID_FOR_PAYTM_SEAMLESS.equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
							if (paymentMethod.paymentOptionList.get(1).isSeamless == 1 && paymentMethod.paymentOptionList.get(1).isLinked == 1) {
								CartUtils.fetchWalletBalance(PaymentModeActivity.this,isGuestLogin,paymentMethod.paymentOptionList.get(1).paymentOptionId, cartBean.total, new NetworkRequestListener<String>() {
									@Override
									public void onResponse(String balance, int errorCode) {
										if (AppUtils2.isNotEmpty(balance)) {
											paymentMethod.paymentOptionList.get(1).balance = NumberUtils.parseIntOrZero(balance);
											paymentMethod.paymentOptionList.get(1).isLinked = 1;
											if (cartBean.total <= paymentMethod.paymentOptionList.get(1).balance) {
												tvPayNow.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + cartBean.total));
											} else {
												rbPaymentOption.setText(Html.fromHtml("<img src='paytm_rec.png'/><br>Add <b>" + getString(R.string.rupee_symbol) + (cartBean.total - paymentMethod.paymentOptionList.get(1).balance) + "</b> in your Paytm Wallet to place the Order.", new ImageGetter(PaymentModeActivity.this), null));
												tvPayNow.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - paymentMethod.paymentOptionList.get(1).balance) + " and Place Order");
											}
										}
									}
								});
							} else {
								tvPayNow.setText("Continue");
							}
						} else {
							if (cartBean != null) {
								tvPayNow.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + cartBean.total));
							}
						}

						if (paymentMethodBean.downtimeMsgMap != null && paymentMethodBean.downtimeMsgMap.get(paymentMethod.paymentMethodTypeId) != null) {
							layoutDowntime.setVisibility(View.VISIBLE);
						}


						// Iframe types hide the pay button and its divider, because payment then
						// proceeds from inside the iframe.
						if (isShowSpinnerSeamless(rbPaymentOption)) {
							findViewById(R.id.divider_bottom).setVisibility(View.VISIBLE);
							tvPayNow.setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.divider_bottom).setVisibility(View.GONE);
							tvPayNow.setVisibility(View.GONE);
						}

						// Spinner types outside the iframe flow show the option panel. Iframe
						// types get a fixed option id per type ("2" gives "162", "3" gives "163",
						// any other "183"). They reuse an iframe that has already loaded unless a
						// gift card change happened since, in which case a new one is requested.
						if (isShowSpinner(rbPaymentOption)) {
							if (isShowSpinnerSeamless(rbPaymentOption)) {
								llPaymentMode.setVisibility(View.VISIBLE);
							} else {
								if ("2".equals(selectedPaymentTypeId)) {
									paymentOptionId = "162";
								} else if ("3".equals(selectedPaymentTypeId)) {
									paymentOptionId = "163";
								} else {
									paymentOptionId = "183";
								}

								if (wvMomoe.isIframeLoaded() && !isGcApplyOrRemove) {
									wvMomoe.setVisibility(View.VISIBLE);
									PaymentModeActivity.this.wvMomoe = wvMomoe;
								} else {
									isGcApplyOrRemove = false;
									getMomoeIframe(rbPaymentOption.getTag().toString(), wvMomoe);
								}
							}
						} else {
							// Types without a spinner (COD, DHPAY, PAYTM, PAYTM_SEAMLESS,
							// CASH_CARE, gift card) use their first real option.
							if (paymentOption.size() > 1) {
								paymentOptionId = paymentOption.get(1).paymentOptionId;
								paymentOptionName = paymentOption.get(1).name;
							}
						}

						// UPI and TEZ override whatever id was chosen above with their fixed ids
						// and hide the option panel.
						if (PAYMENT_METHOD_TYPE_ID_FOR_UPI.equals(selectedPaymentTypeId)) {
							paymentOptionId = "183";
							llPaymentMode.setVisibility(View.GONE);
						}

						if (PAYMENT_METHOD_TYPE_ID_FOR_TEZ.equals(selectedPaymentTypeId)) {
							paymentOptionId = "187";
							llPaymentMode.setVisibility(View.GONE);
						}

						if (PAYMENT_METHOD_TYPE_ID_FOR_COD.equalsIgnoreCase(rbPaymentOption.getTag().toString())) {
							llCod.setVisibility(View.VISIBLE);
						} else {
							llCod.setVisibility(View.GONE);
						}

						// For gift cards, each applied certificate is listed with a remove button,
						// and the add field appears only while the limit allows more. When an
						// amount is used, the checkbox is ticked and locked.
						if (PAYMENT_METHOD_TYPE_ID_FOR_GIFT_CARD.equalsIgnoreCase(rbPaymentOption.getTag().toString())) {

							llGC.setVisibility(View.VISIBLE);
							if (isMoreGcAllow()) {
								rlGC.setVisibility(View.VISIBLE);
							} else {
								rlGC.setVisibility(View.GONE);
							}
							llGC.removeAllViews();
							if (cartBean.giftCertificates != null && cartBean.giftCertificates.giftCerts != null) {
								for (GiftCert gc : cartBean.giftCertificates.giftCerts) {
									View layoutGc = LayoutInflater.from(PaymentModeActivity.this).inflate(R.layout.layout_gc, null);
									final EditText etCoupon = layoutGc.findViewById(R.id.et_coupon);
									View tvRemove = layoutGc.findViewById(R.id.tv_remove);
									tvRemove.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											applyGC(true, etCoupon.getText().toString(), null, tvGcErrorFinal, etGcFinal, etPinFinal, tvGcMsg, cbGCFinal);
										}
									});

									if (isFromPaymentResult) {
										tvRemove.setVisibility(View.GONE);
									}
									etCoupon.setText("" + gc.code);
									llGC.addView(layoutGc);
								}
								String message = "";
								if (cartBean.total == 0) {
									message = "<font color='#5ac55f'>" + getString(R.string.rupee_symbol) + cartBean.giftCertificates.amountUsed + " has been used from Gift Certificate.</font>";
								} else {
									message = "<font color='#5ac55f'>" + getString(R.string.rupee_symbol) + cartBean.giftCertificates.amountUsed + " has been used from Gift Certificate.</font>" + "<br><font color='#db0505'>Choose a different payment option to pay " + getString(R.string.rupee_symbol) + cartBean.total + "</font>";
								}
								if (cartBean.giftCertificates.amountUsed > 0) {
									cbPaymentOption.setChecked(true);
									cbPaymentOption.setEnabled(false);
									tvGcMsg.setText(Html.fromHtml(message));
									tvGcMsg.setVisibility(View.VISIBLE);
								} else {
									tvGcMsg.setText("");
									tvGcMsg.setVisibility(View.GONE);
								}
							} else {
								// With no certificates applied, the inputs are cleared only when
								// the option id changed from the previous one.
								if (prevItem == null || !prevItem.equals(paymentOptionId)) {
									etGcFinal.setText("");
									etPinFinal.setText("");
								}
							}
						} else {
							rlGC.setVisibility(View.GONE);
							llGC.setVisibility(View.GONE);
						}

						// Checking here, after manageVisibility cleared all rows, keeps a single
						// row checked.
						rbPaymentOption.setChecked(true);
						// Re-selecting the same option, or any click on the payment-result path,
						// redraws the COD data locally. Moving to or away from option "61"
						// re-fetches the cart first. Any other change does neither.
						if ((prevItem != null && prevItem.equals(paymentOptionId)) || isFromPaymentResult) {
							setCodData((int) view.getTag());
						} else if ((prevItem != null && prevItem.equals("61"))
								|| (paymentOptionId != null && paymentOptionId.equals("61"))) {
							getCart((int) view.getTag());
						}
					}
				});

				// Each selection rebuilds the EMI table and clears the EMI plan and pending
				// message. A real item sets the option, hides the wallet card and clears the tile
				// highlight. The placeholder clears the option only when no tile is highlighted,
				// so a tile choice survives the spinner being reset to 0.
				spinnerItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
						try {
							tableLayout.removeAllViews();
							emiId = null;
							tvPayNow.setTag(null);
							if (pos != 0) {
								if (walletBalanceView != null) {
									walletBalanceView.setVisibility(View.GONE);
								}
								paymentOptionId = paymentOption.get(pos).paymentOptionId;
								paymentOptionName = paymentOption.get(spinnerItem.getSelectedItemPosition()).name;
								if (PAYMENT_METHOD_TYPE_ID_FOR_EMI.equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
									// The EMI plan table is built only for the EMI method, from
									// the chosen bank's plans and installment map.
									getEmiUI(tableLayout, paymentOption.get(pos).options, paymentOption.get(pos).installment);
								}
								if (rvPaymentBlock1.getAdapter() != null) {
									((PaymentBlockAdapter) rvPaymentBlock1.getAdapter()).setSelectedPosition(-1);
								}
							} else if (rvPaymentBlock1.getAdapter() == null || ((PaymentBlockAdapter) rvPaymentBlock1.getAdapter()).selectedPosition < 0) {
								paymentOptionId = null;
							}
						} catch (Exception e) {
							LogUtils.logException(e);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});
			}
			// Tracking is sent once the rows exist; the earlier onResume call skipped it because
			// the data was still null.
			trackPaymentModeAcivityState();
		}
	}

	/**
	 * The limit comes from the prefs_limit preference and defaults to 1. With limit 1 and one
	 * certificate applied this returns false, and the add field is hidden.
	 */
	private boolean isMoreGcAllow() {
		int limit = PrefsHelper.getInt(this, "prefs_limit", 1);
		return limit > (cartBean != null && cartBean.giftCertificates != null && cartBean.giftCertificates.giftCerts != null ? cartBean.giftCertificates.giftCerts.size() : 0);
	}

	/**
	 * True for every type except DHPAY, COD, PAYTM, PAYTM_SEAMLESS, CASH_CARE and gift card.
	 */
	private boolean isShowSpinner(RadioButton rbPaymentOption) {
		return !PAYMENT_METHOD_TYPE_ID_FOR_DHPAY.equalsIgnoreCase(rbPaymentOption.getTag().toString())
				&& !PAYMENT_METHOD_TYPE_ID_FOR_COD.equalsIgnoreCase(rbPaymentOption.getTag().toString())
				&& !PAYMENT_METHOD_TYPE_ID_FOR_PAYTM.equalsIgnoreCase(rbPaymentOption.getTag().toString())
				&& !PAYMENT_METHOD_TYPE_ID_FOR_PAYTM_SEAMLESS.equalsIgnoreCase(rbPaymentOption.getTag().toString())
				&& !PAYMENT_METHOD_TYPE_ID_FOR_CASH_CARE.equalsIgnoreCase(rbPaymentOption.getTag().toString())
				&& !PAYMENT_METHOD_TYPE_ID_FOR_GIFT_CARD.equalsIgnoreCase(rbPaymentOption.getTag().toString());
	}

	/**
	 * False for UPI, and for CC and DC while seamless is on; true otherwise. False means the row
	 * uses the iframe and the pay button is hidden.
	 */
	private boolean isShowSpinnerSeamless(RadioButton rbPaymentOption) {

		if (!isSeamlessEnable || (!PAYMENT_METHOD_TYPE_ID_FOR_CC.equalsIgnoreCase(rbPaymentOption.getTag().toString()) && !PAYMENT_METHOD_TYPE_ID_FOR_DC.equalsIgnoreCase(rbPaymentOption.getTag().toString())))
			return !PAYMENT_METHOD_TYPE_ID_FOR_UPI.equalsIgnoreCase(rbPaymentOption.getTag().toString());

		return false;
	}

	/**
	 * Resets every row before one is opened: it hides the panels, downtime, COD, coupon prompts,
	 * web view and grid, hides the wallet card, and unchecks the radios. Errors are only logged.
	 */
	private void manageVisibility() {
		try {
			for (int i = 0; i < llPaymentOption.getChildCount(); i++) {
				View view = llPaymentOption.getChildAt(i);
				view.findViewById(R.id.ll_downtime_msg).setVisibility(View.GONE);
				view.findViewById(R.id.ll_payment_mode).setVisibility(View.GONE);
				// Gift card sections are kept while the gift card row is selected or any
				// certificate is applied; otherwise they are hidden and the checkbox is cleared.
				if (selectedPaymentTypeId != null && !selectedPaymentTypeId.equalsIgnoreCase(PAYMENT_METHOD_TYPE_ID_FOR_GIFT_CARD) && (cartBean == null || cartBean.giftCertificates == null || cartBean.giftCertificates.giftCerts == null || cartBean.giftCertificates.giftCerts.size() <= 0)) {
					view.findViewById(R.id.ll_gc).setVisibility(View.GONE);
					view.findViewById(R.id.rl_gc).setVisibility(View.GONE);
					view.findViewById(R.id.tv_gc_msg).setVisibility(View.GONE);
					((CheckBox) view.findViewById(R.id.cb_payment_mode)).setChecked(false);
				}
				view.findViewById(R.id.ll_cod).setVisibility(View.GONE);
				view.findViewById(R.id.tv_remove_discount_msg).setVisibility(View.GONE);
				view.findViewById(R.id.tv_remove_more_info).setVisibility(View.GONE);
				view.findViewById(R.id.tv_generate_otp).setVisibility(View.GONE);
				if (view.findViewById(R.id.wv_momoe) != null) {
					view.findViewById(R.id.wv_momoe).setVisibility(View.GONE);
				}
				view.findViewById(R.id.rv_payment_block).setVisibility(View.GONE);

				if (walletBalanceView != null) {
					walletBalanceView.setVisibility(View.GONE);
				}

				((RadioButton) view.findViewById(R.id.rb_payment_mode)).setChecked(false);

			}

		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Hides every row's sections, then clicks the row whose tag matches the option's payment type.
	 * With no match, or a null option, row 0 is clicked.
	 */
	private void setDefaultSelected(PaymentOption paymentOption) {
		try {
			int selectedPos = 0;
			for (int i = 0; i < llPaymentOption.getChildCount(); i++) {
				View view = llPaymentOption.getChildAt(i);
				view.findViewById(R.id.ll_downtime_msg).setVisibility(View.GONE);
				view.findViewById(R.id.ll_payment_mode).setVisibility(View.GONE);
				view.findViewById(R.id.ll_gc).setVisibility(View.GONE);
				view.findViewById(R.id.rl_gc).setVisibility(View.GONE);
				view.findViewById(R.id.ll_cod).setVisibility(View.GONE);
				view.findViewById(R.id.tv_remove_discount_msg).setVisibility(View.GONE);
				view.findViewById(R.id.tv_remove_more_info).setVisibility(View.GONE);
				view.findViewById(R.id.tv_generate_otp).setVisibility(View.GONE);
				view.findViewById(R.id.tv_gc_msg).setVisibility(View.GONE);

				view.findViewById(R.id.wv_momoe).setVisibility(View.GONE);
				RadioButton rbPaymentOption = view.findViewById(R.id.rb_payment_mode);
				rbPaymentOption.setChecked(false);
				if (paymentOption != null && paymentOption.paymentTypeId.equalsIgnoreCase(rbPaymentOption.getTag().toString())) {
					selectedPos = i;
				}
			}
			View layoutPaymentMode = llPaymentOption.getChildAt(selectedPos);
			RadioButton rbPaymentOption = layoutPaymentMode.findViewById(R.id.rb_payment_mode);
			rbPaymentOption.performClick();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Unchecks and disables the COD radio wherever it appears; the row view itself stays enabled.
	 */
	private void disableCODOption() {
		for (int i = 0; i < llPaymentOption.getChildCount(); i++) {
			View view = llPaymentOption.getChildAt(i);
			RadioButton rbPaymentOption = view.findViewById(R.id.rb_payment_mode);
			if (PAYMENT_METHOD_TYPE_ID_FOR_COD.equalsIgnoreCase(rbPaymentOption.getTag().toString())) {
				rbPaymentOption.setChecked(false);
				rbPaymentOption.setEnabled(false);
			}

		}
	}

	/**
	 * The gift card row is checked, enabled and clicked again so its handler redraws it. Every
	 * other row is unchecked, and it is also disabled when isDiable is true.
	 */
	private void disableAllOption(boolean isDiable) {
		for (int i = 0; i < llPaymentOption.getChildCount(); i++) {
			View view = llPaymentOption.getChildAt(i);
			RadioButton rbPaymentOption = view.findViewById(R.id.rb_payment_mode);
			if (PAYMENT_METHOD_TYPE_ID_FOR_GIFT_CARD.equalsIgnoreCase(rbPaymentOption.getTag().toString())) {
				rbPaymentOption.setChecked(true);
				rbPaymentOption.setEnabled(true);
				rbPaymentOption.performClick();
			} else {
				rbPaymentOption.setChecked(false);
				if (isDiable) {
					view.setEnabled(false);
					rbPaymentOption.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Re-enables every radio and reapplies the COD rule (caller flag, first real option's isCod)
	 * and the EMI minimum. When no COD method exists, the isCod value stays -1 and only the caller
	 * flag can disable COD.
	 */
	private void enableAllOption() {
		int codPaymentTypeId = -1;
		try {
			for (PaymentMethod paymentMethod : paymentMethodBean.paymentMethodList) {
				if (PAYMENT_METHOD_TYPE_ID_FOR_COD.equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
					codPaymentTypeId = paymentMethod.paymentOptionList.get(1).isCod;
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < llPaymentOption.getChildCount(); i++) {
			View view = llPaymentOption.getChildAt(i);
			RadioButton rbPaymentOption = view.findViewById(R.id.rb_payment_mode);
			rbPaymentOption.setChecked(false);
			rbPaymentOption.setEnabled(true);
			if ((PAYMENT_METHOD_TYPE_ID_FOR_COD.equalsIgnoreCase(rbPaymentOption.getTag().toString()) && !isCOD) ||
					(PAYMENT_METHOD_TYPE_ID_FOR_COD.equalsIgnoreCase(rbPaymentOption.getTag().toString()) && codPaymentTypeId == 0)) {
				view.setEnabled(false);
				rbPaymentOption.setEnabled(false);
			}
			if (cartBean != null && PAYMENT_METHOD_TYPE_ID_FOR_EMI.equalsIgnoreCase(rbPaymentOption.getTag().toString()) && cartBean.total < minEmiAmount) {
				view.setEnabled(false);
				rbPaymentOption.setEnabled(false);
			}
		}
	}

	/**
	 * True when any applied coupon matches an invalid COD coupon, ignoring case; false whenever
	 * either list is missing or empty.
	 */
	private boolean isInvalidCoupon() {
		if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.cart != null && cartBean.appliedCoupon.cart.size() > 0 && cartBean.paymentConditionPriceChange != null && cartBean.paymentConditionPriceChange.invalidCodCoupons != null && cartBean.paymentConditionPriceChange.invalidCodCoupons.size() > 0) {
			for (String invalidCoupon : cartBean.paymentConditionPriceChange.invalidCodCoupons) {
				for (String applied : cartBean.appliedCoupon.cart) {
					if (invalidCoupon != null && invalidCoupon.equalsIgnoreCase(applied)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Joins the invalid coupons with ", ", so [A, B] gives "A, B". An empty list returns null, and
	 * so does any failure.
	 */
	private String getInvalidCoupons() {
		try {
			String total = null;
			Iterator itr = cartBean.paymentConditionPriceChange.invalidCodCoupons.iterator();
			while (itr.hasNext()) {
				String element = (String) itr.next();
				if (total == null) {
					total = element;
				} else {
					total = total + ", " + element;
				}
			}
			return total;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unchecks every row in the table, the header included, so only one plan can be checked.
	 */
	private void manageEMIClicks(TableLayout tableLayout) {
		for (int i = 0; i < tableLayout.getChildCount(); i++) {
			View view = tableLayout.getChildAt(i);
			RadioButton radioButton = view.findViewById(R.id.rb_emi_option);
			radioButton.setChecked(false);
		}
	}


	/**
	 * Adds a header row, then one row per plan, with the installment and interest looked up in the
	 * map by plan id. A plan id missing from the map throws inside the spinner listener's try
	 * block, where it is only logged.
	 */
	private void getEmiUI(TableLayout tableLayout, List<PaymentOption> options, LinkedHashMap<String, Installment> installment) {
		LayoutInflater inflater = getLayoutInflater();
		TableRow headerRow = (TableRow) inflater.inflate(R.layout.view_emi_table_row, null);
		RadioButton radioButtonHeader = headerRow.findViewById(R.id.rb_emi_option);
		radioButtonHeader.setText(R.string.emi_plans);
		radioButtonHeader.setButtonDrawable(android.R.color.transparent);
		// The header row's button is made transparent and its start padded so the label lines up
		// with the plan rows.
		radioButtonHeader.setPadding(31, AppUtils2.dpToPxTyped(this, 10), 0, AppUtils2.dpToPxTyped(this, 10));
		((TextView) headerRow.findViewById(R.id.tv_installment)).setText(R.string.installments);
		((TextView) headerRow.findViewById(R.id.tv_interest)).setText(R.string.interest);
		headerRow.setBackgroundColor(getResources().getColor(R.color.bg_light));

		tableLayout.addView(headerRow);
		for (int i = 0; i < options.size(); i++) {
			PaymentOption paymentOption = options.get(i);
			TableRow tableRow = (TableRow) inflater.inflate(R.layout.view_emi_table_row, null);
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
			// A negative top margin of one density-scaled pixel makes adjacent rows overlap so
			// their borders look like single lines.
			params.setMargins(0, (int) (-1 * Resources.getSystem().getDisplayMetrics().density), 0, 0);
			tableRow.setLayoutParams(params);
			((TextView) tableRow.findViewById(R.id.tv_installment)).setText(getString(R.string.rupee_symbol) + installment.get(paymentOption.id).installment);
			((TextView) tableRow.findViewById(R.id.tv_interest)).setText(getString(R.string.rupee_symbol) + installment.get(paymentOption.id).interest);
			RadioButton radioButton = tableRow.findViewById(R.id.rb_emi_option);
			radioButton.setText(paymentOption.name);
			radioButton.setTag(paymentOption.id);
			// Tapping a plan makes it the only checked row and stores its id as the emiId sent
			// with the order.
			radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					manageEMIClicks(tableLayout);
					((RadioButton) view).setChecked(true);
					emiId = view.getTag().toString();
				}
			});
			tableLayout.addView(tableRow);
		}
	}


	private void changePaymentStatus() {
		openPaymentGateway(orderId, productId);
	}

	/**
	 * Hands the current selection to PaymentGatewayActivity for the payment-result path and closes
	 * this screen.
	 */
	private void openPaymentGateway(String orderId, String productId) {
		Intent intent = new Intent(this, PaymentGatewayActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("product_id", productId);
		intent.putExtra("selected_payment_option", selectedOption);
		intent.putExtra("extra_cart", cartBean);
		intent.putExtra("selected_payment_option_name", paymentOptionName);
		intent.putExtra("payment_option_id", paymentOptionId);
		intent.putExtra("emi_id", emiId);
		intent.putExtra("extra_is_guest_login", isGuestLogin);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_pay_now) {
			payBtnClick();
		}
	}

	private void bankOfferClick() {
		try {
			if (findViewById(R.id.ll_bank_offers_list).getVisibility() == View.VISIBLE) {
				findViewById(R.id.ll_bank_offers_list).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_bank_offers_list).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	private BottomSheetDialog bottomSheetDialog;

	/**
	 * Dispatches the pay button. It needs a selected row that is not the gift card and a non-zero
	 * total. Then EMI requires a plan, TEZ fetches its request data, and PAYTM_SEAMLESS links the
	 * wallet first when needed. Any other type places the order, or changes the payment when
	 * coming from a result.
	 */
	private void payBtnClick() {
		// Failing this check falls through to the last branch: a zero total places the order with
		// option "0", while any other total with no valid selection shows a toast.
		if (selectedOption != null && !PAYMENT_METHOD_TYPE_ID_FOR_GIFT_CARD.equalsIgnoreCase(selectedPaymentTypeId) && cartBean.total != 0) {
			// A missing option id ends at the message branch below instead of placing an order.
			if (paymentOptionId != null) {
				if (PAYMENT_METHOD_TYPE_ID_FOR_EMI.equalsIgnoreCase(selectedPaymentTypeId)) {
					if (emiId != null) {
						if (!isFromPaymentResult) {
							new CartUtils().placeOrder(PaymentModeActivity.this, emiId, paymentOptionId, productId, cartBean.userProfileId, cartBean.pincode, selectedOption, cartBean, paymentOptionName, phoneNumber, cartServiceId);
						} else {
							changePaymentStatus();
						}
					} else {
						Toast.makeText(PaymentModeActivity.this, getString(R.string.plz_select_emi_plans), Toast.LENGTH_SHORT).show();
					}
				} else if (PAYMENT_METHOD_TYPE_ID_FOR_UPI.equalsIgnoreCase(selectedPaymentTypeId)) {
				} else if (PAYMENT_METHOD_TYPE_ID_FOR_TEZ.equalsIgnoreCase(selectedPaymentTypeId)) {
					getUpiRequestData(paymentOptionId);
				} else if (PAYMENT_METHOD_TYPE_ID_FOR_PAYTM_SEAMLESS.equalsIgnoreCase(selectedPaymentTypeId)) {
					// The PAYTM_SEAMLESS option is read from the first method's list at index 1,
					// past the placeholder.
					PaymentOption option = paymentMethodBean.paymentMethodList.get(0).paymentOptionList.get(1);
					// An unlinked seamless wallet opens the link dialog. A reply of "place" runs
					// this method again; any other non-empty reply is the new balance, which
					// updates the wallet card and button text.
					if (option.isSeamless == 1 && option.isLinked == 0) {
						tvPayNow.setTag("Please link your Wallet and pay.");
						new CartUtils().linkWalletDialog(PaymentModeActivity.this, isGuestLogin, phoneNumber, option, cartBean.total, new NetworkRequestListener<String>() {
							@Override
							public void onResponse(String resultObj, int errorCode) {
								if (AppUtils2.isNotEmpty(resultObj)) {
									if (resultObj.equalsIgnoreCase("place")) {
										payBtnClick();

									} else {
										isWalletLinked = true;
										option.balance = NumberUtils.parseIntOrZero(resultObj);
										option.isLinked = 1;
										walletBalanceView.setVisibility(View.VISIBLE);
										if (option.balance < cartBean.total) {
											tvPayNow.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - option.balance) + " and Place Order");
										} else {
											tvPayNow.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + cartBean.total));
										}
										tvPayNow.setTag(null);
										walletBalanceView.setTag(1);
										if (cartBean.total < option.balance) {
											tvWalletBalanceUsed.setText(getString(R.string.rupee_symbol) + cartBean.total);
										} else {
											tvWalletBalanceUsed.setText(getString(R.string.rupee_symbol) + option.balance);
											int addBalance = cartBean.total - option.balance;
											if (addBalance > 0) {
												tvAddWalletBalanceValue.setText(getString(R.string.rupee_symbol) + addBalance);
												tvAddWalletBalanceValue.setVisibility(View.VISIBLE);
												tvAddWalletBalanceTitle.setVisibility(View.VISIBLE);
											}
										}
										tvOrderValueWallet.setText(getString(R.string.rupee_symbol) + cartBean.total);
										setPaytmData();
									}
								}
							}
						});
					} else {
						tvPayNow.setTag(null);
						if (!isFromPaymentResult) {
							new CartUtils().placeOrder(PaymentModeActivity.this, emiId, paymentOptionId, productId, cartBean.userProfileId, cartBean.pincode, selectedOption, cartBean, paymentOptionName, phoneNumber, cartServiceId);
						} else {
							changePaymentStatus();
						}
					}
				} else {
					if (!isFromPaymentResult) {
						new CartUtils().placeOrder(PaymentModeActivity.this, emiId, paymentOptionId, productId, cartBean.userProfileId, cartBean.pincode, selectedOption, cartBean, paymentOptionName, phoneNumber, cartServiceId);
					} else {
						changePaymentStatus();
					}
				}

			} else {
				// For iframe card types the missing option stays silent, because the pay button is
				// hidden. Otherwise a pending tag message such as the wallet-link prompt takes
				// precedence over errroMsg.
				if (!isSeamlessEnable || (!PAYMENT_METHOD_TYPE_ID_FOR_CC.equalsIgnoreCase(selectedPaymentTypeId) && !PAYMENT_METHOD_TYPE_ID_FOR_DC.equalsIgnoreCase(selectedPaymentTypeId))) {
					String msg = (String) tvPayNow.getTag();
					if (AppUtils2.isNotEmpty(msg)) {
						Toast.makeText(PaymentModeActivity.this, msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PaymentModeActivity.this, errroMsg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {
			// Only a fully covered order (total 0) is placed without a payment option.
			if (cartBean.total == 0) {
				new CartUtils().placeOrder(PaymentModeActivity.this, emiId, "0", productId, cartBean.userProfileId, cartBean.pincode, selectedOption, cartBean, paymentOptionName, phoneNumber, cartServiceId);
			} else {
				Toast.makeText(PaymentModeActivity.this, getString(R.string.plz_select_payment_mode), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The toolbar's home button goes through onBackPressed, so it returns the wallet-link result
	 * too.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * On the first resume the payment data has not arrived yet and tracking is skipped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		trackPaymentModeAcivityState();
	}

	/**
	 * Sends checkout page tracking with the cart products and a seller discount string. The string
	 * has one "company|product|amount," entry per product with a positive discount; for example
	 * "12|345|50," for a single discounted item. Failures are printed, and a fixed log message is
	 * written on every call.
	 */
	private void trackPaymentModeAcivityState() {
		try {
			if (paymentMethodBean != null && paymentMethodBean.paymentMethodList != null) {
				OmnitureTrackingHelper omnitureHelper = new OmnitureTrackingHelper();
				final OmnitureTrackingHelper.OmnituereDataBuilder omnitureBuilder = omnitureHelper.new OmnituereDataBuilder();
				String email = PrefsHelper.getString(this, "email", "");
				String sellerDiscountString = "";
				if (cartBean != null && cartBean.cartProductList != null) {
					for (int i = 0; i < cartBean.cartProductList.size(); i++) {
						if (cartBean.cartProductList.get(i).sellerDiscountAmount > 0) {
							sellerDiscountString += cartBean.cartProductList.get(i).company_id + "|" +
									cartBean.cartProductList.get(i).product_id + "|" +
									cartBean.cartProductList.get(i).sellerDiscountAmount + ",";
						}
					}
				}
				omnitureBuilder
						.codNotAvailReason(AppUtils2.isNotEmpty(codError) ? codError : "")
						.setPageName("Home:Checkout:Payment")
						.metaLevProp("Checkout")
						.subLevpPop("Checkout:Payment")
						.leafLevpPop("Checkout:Payment")
						.setPageType("Checkout:Step 4")
						.setEvents("event3")
						.seEmailId(email)
						.setProductsString(cartBean.cartProductList)
						.setSellerDiscount(sellerDiscountString)
						.omniTrackState(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			LogUtils.logException("PayemntActivity trackPaymentModeAcivityState");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Starts the PayU custom browser, posting to the iframe URL; setCBProperties later receives
	 * the browser's web view and loads that same URL.
	 */
	private void payUCustomBrowser(String postUrl) {
		VeldaniaCustomBrowser customBrowser = new VeldaniaCustomBrowser();
		// The transaction id is the current time in milliseconds followed by a fixed suffix.
		String txnId = System.currentTimeMillis() + "3.6.28";
		CustomBrowserConfig mCustomBrowserConfig = new CustomBrowserConfig("YOUR_PAYU_MERCHANT_KEY", txnId);
		// Auto-approve, auto OTP selection and magic retry are off, SMS permission and the
		// back-button dialog stay on, and the post data is empty.
		mCustomBrowserConfig.setViewPortWideEnable(false);
		mCustomBrowserConfig.setAutoApprove(false);
		mCustomBrowserConfig.setAutoSelectOTP(false);
		mCustomBrowserConfig.setDisableBackButtonDialog(false);
		mCustomBrowserConfig.setStoreOneClickHash(1);
		mCustomBrowserConfig.setMerchantSMSPermission(true);
		mCustomBrowserConfig.setmagicRetry(false);
		mCustomBrowserConfig.setPostURL(postUrl);
		mCustomBrowserConfig.setPayuPostData("");

		new CustomBrowser().addCustomBrowser(
				PaymentModeActivity.this, mCustomBrowserConfig, customBrowser);

	}

	/**
	 * Request code 107 is the UPI app's reply. With RESULT_OK and extras, every non-null extra is
	 * sent on as a string map; with no extras the failed result screen opens. Other results are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result returned by the UPI app
		if (resultCode == RESULT_OK && requestCode == 107) {
			if (data != null && data.getExtras() != null) {
				Bundle bundle = data.getExtras();
				HashMap<String, String> responseData = new HashMap<>();
				for (String key : bundle.keySet()) {
					// Null extras are skipped, and each remaining value is converted with
					// toString.
					if (bundle.get(key) != null) {
						responseData.put(key, bundle.get(key).toString());
					}
				}
				new CartUtils().sendUpiResponse(this, responseData, orderId, productId, selectedOption, cartBean, paymentOptionName, paymentOptionId, isGuestLogin);
			} else {
				new CartUtils().openPaymentResult(PaymentModeActivity.this, orderId, productId, "failed", selectedOption, cartBean, paymentOptionName, paymentOptionId, isGuestLogin);
			}
		}
	}

	/**
	 * Reported back through onBackPressed; it becomes true once a wallet link returns a balance.
	 */
	private boolean isWalletLinked = false;

	/**
	 * Tile grid for the first six net banking or wallet options. selectedPosition is -1 when no
	 * tile is chosen, and the spinner of the same row is reset when a tile is tapped, so only one
	 * of the two holds a choice.
	 */
	public class PaymentBlockAdapter extends RecyclerView.Adapter<PaymentBlockAdapter.ViewHolder> {
		private List<PaymentOption> items;
		public int selectedPosition = -1;
		private Spinner spinner;

		/**
		 * Changing the highlight redraws every tile.
		 */
		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
			notifyDataSetChanged();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public TextView text;
			public TextView tvBalance;
			public ImageView image;
			public View llPaymentBlock;
			public ImageView ivLink;

			public ViewHolder(View v) {
				super(v);
				image = (ImageView) v.findViewById(R.id.iv_payment);
				text = (TextView) v.findViewById(R.id.tv_payment);
				tvBalance = (TextView) v.findViewById(R.id.tv_balance);
				llPaymentBlock = v.findViewById(R.id.ll_payment_block);
				ivLink = v.findViewById(R.id.iv_wallet_link);
			}
		}

		public PaymentBlockAdapter(List<PaymentOption> items, Spinner spinnerPaymentMode) {
			this.items = items;
			spinner = spinnerPaymentMode;
		}

		@Override
		public PaymentBlockAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(PaymentModeActivity.this).inflate(R.layout.item_payment_block, parent, false);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(final PaymentBlockAdapter.ViewHolder holder, final int position) {
			final PaymentOption option = items.get(position);
			holder.text.setText(option.name);
			// The position is stored as a tag because the click listener reads it back from the
			// tapped view.
			holder.itemView.setTag(position);
			if (option.imageUrl != null) {
				imageLoader.get(option.imageUrl, ImageLoader.getImageListener(holder.image, R.drawable.default_image, R.drawable.default_image));
			}
			holder.llPaymentBlock.setTag(position);
			if (position == selectedPosition) {
				holder.llPaymentBlock.setBackgroundResource(R.drawable.bg_btn_orange_border);
			} else {
				holder.llPaymentBlock.setBackgroundResource(R.drawable.bg_btn_grey_border);
			}
			// Unlinked seamless wallets show the link icon, and linked ones show their balance;
			// other options show neither.
			if (option.isSeamless == 1 && option.isLinked == 0) {
				holder.ivLink.setVisibility(View.VISIBLE);
			} else {
				holder.ivLink.setVisibility(View.GONE);
			}

			if (option.isSeamless == 1 && option.isLinked == 1) {
				holder.tvBalance.setText(getString(R.string.rupee_symbol) + option.balance);
				holder.tvBalance.setVisibility(View.VISIBLE);
			} else {
				holder.tvBalance.setText("");
				holder.tvBalance.setVisibility(View.GONE);
			}

			// Tapping a tile resets the spinner to its placeholder and highlights the tile. An
			// unlinked wallet opens the link dialog and leaves the option null until linking
			// succeeds. Any other tile sets the option at once and updates the wallet card and
			// button text.
			holder.llPaymentBlock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					spinner.setSelection(0);
					selectedPosition = (Integer) view.getTag();

					notifyDataSetChanged();

					final PaymentOption option = items.get(selectedPosition);
					// While linking is pending, the tag message is what payBtnClick shows if the
					// user presses pay.
					if (option.isSeamless == 1 && option.isLinked == 0) {
						paymentOptionId = null;
						tvPayNow.setTag("Please link your Wallet and pay.");
						new CartUtils().linkWalletDialog(PaymentModeActivity.this, isGuestLogin, phoneNumber, option, cartBean.total, new NetworkRequestListener<String>() {
							@Override
							public void onResponse(String resultObj, int errorCode) {
								if (AppUtils2.isNotEmpty(resultObj)) {
									isWalletLinked = true;
									option.balance = NumberUtils.parseIntOrZero(resultObj);
									option.isLinked = 1;
									walletBalanceView.setVisibility(View.VISIBLE);
									notifyItemChanged(selectedPosition);
									if (option.balance < cartBean.total) {
										tvPayNow.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - option.balance) + " and Place Order");
									} else {
										tvPayNow.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + cartBean.total));
									}
									tvPayNow.setTag(null);
									// The option is set only after a successful link, so paying
									// cannot start with an unlinked wallet.
									paymentOptionId = items.get(selectedPosition).paymentOptionId;
									paymentOptionName = items.get(selectedPosition).name;

									walletBalanceView.setTag(1);
									if (cartBean.total < option.balance) {
										tvWalletBalanceUsed.setText(getString(R.string.rupee_symbol) + cartBean.total);
									} else {
										tvWalletBalanceUsed.setText(getString(R.string.rupee_symbol) + option.balance);
										int addBalance = cartBean.total - option.balance;
										if (addBalance > 0) {
											tvAddWalletBalanceValue.setText(getString(R.string.rupee_symbol) + addBalance);
											tvAddWalletBalanceValue.setVisibility(View.VISIBLE);
											tvAddWalletBalanceTitle.setVisibility(View.VISIBLE);
										}
									}
									tvOrderValueWallet.setText(getString(R.string.rupee_symbol) + cartBean.total);
								}
							}
						});
					} else {
						tvPayNow.setTag(null);
						paymentOptionId = items.get(selectedPosition).paymentOptionId;
						paymentOptionName = items.get(selectedPosition).name;
						// A linked wallet with balance 800 on a 1000 order shows "Add ₹200 and
						// Place Order"; a balance covering the order shows the normal label.
						if (option.isSeamless == 1 && option.isLinked == 1) {
							walletBalanceView.setVisibility(View.VISIBLE);
							if (option.balance < cartBean.total) {
								tvPayNow.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - option.balance) + " and Place Order");
							} else {
								tvPayNow.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + cartBean.total));
							}
						} else {
							walletBalanceView.setVisibility(View.GONE);
							tvPayNow.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + cartBean.total));
						}
					}
				}
			});
		}


		/**
		 * The count is capped at six, matching the six tiles displayPaymentMode moves out of the
		 * spinner list.
		 */
		@Override
		public int getItemCount() {
			return items.size() <= 6 ? items.size() : 6;
		}
	}


}
