/*
 * Shows the user's saved wallets. On creation it posts a secure request for payment data, parses
 * the "response" object into a PaymentMethodBean, and adds one row per wallet option to llWallet.
 * Each row fetches its balance when the option is already linked. Its link label switches between
 * linking through CartUtils.linkWalletDialog and unlinking through unlinkWallet after a
 * confirmation dialog. paymentMethodBean is set only by the network callback, right before
 * displayPaymentMode reads it, and a server error on either request shows a toast and closes the
 * screen.
 */
package com.veldania.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.cart.PaymentMethodBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.parser.PaymentMethodParser;
import com.veldania.utils.CartUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveWalletActivity extends VeldaniaBaseActivity {

	/**
	 * One of the two option IDs that get a row; the other, 316, is written inline in
	 * displayPaymentMode and its click handlers, and both are compared case-insensitively against
	 * paymentOptionId.
	 */
	private static final String PAYMENT_OPTION_ID_FOR_MOBIKWIK_SEAMLESS = "304";
	private ProgressBar progressBar;
	private LinearLayout llWallet;
	private PaymentMethodBean paymentMethodBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_wallet);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		llWallet = (LinearLayout) findViewById(R.id.ll_wallet);
		setToolBar("Wallets");
		// The request is asynchronous, so onCreate returns with the progress bar still showing; it
		// is hidden when the response or error arrives.
		getPaymentData();
	}
	
	/**
	 * Builds rows only from the first entry of paymentMethodList; if that list is empty, get(0)
	 * throws and the caller's catch logs it. Rows are appended without clearing llWallet first.
	 */
	private void displayPaymentMode() {
		List<PaymentOption> paymentOptions = paymentMethodBean.paymentMethodList.get(0).paymentOptionList;
		ImageLoader mImageLoader = VolleySingleton.getInstance(SaveWalletActivity.this).getImageLoader();
		for (int i = 0; i < paymentOptions.size(); i++) {
			final PaymentOption paymentOption = paymentOptions.get(i);
			// Every other option is skipped, so options with IDs 304, 210 and 316 yield two rows,
			// and a method with neither ID leaves the list empty.
			if (PAYMENT_OPTION_ID_FOR_MOBIKWIK_SEAMLESS.equalsIgnoreCase(paymentOption.paymentOptionId) || "316".equalsIgnoreCase(paymentOption.paymentOptionId)) {
				// Inflated against llWallet for its layout params but with attachToRoot false, so
				// the row is added explicitly at the end of this block.
				View paymentModeView = LayoutInflater.from(this).inflate(R.layout.item_saved_wallet, llWallet, false);
				final TextView tvName = (TextView) paymentModeView.findViewById(R.id.tv_wallet_name);
				final TextView tvBalance = (TextView) paymentModeView.findViewById(R.id.tv_wallet_balance);
				final TextView tvLink = (TextView)paymentModeView.findViewById(R.id.tv_link);
				ImageView iv_wallet = (ImageView) paymentModeView.findViewById(R.id.iv_wallet);
				tvName.setText(paymentOption.name);
				// With a URL, the default drawable shows while loading and on failure; without
				// one, the ImageView keeps what the layout sets.
				if (paymentOption.imageUrl != null) {
					mImageLoader.get(paymentOption.imageUrl, ImageLoader.getImageListener(iv_wallet, R.drawable.default_image, R.drawable.default_image));
				}
				// A linked wallet gets the unlink label and a balance fetch; that label text is
				// what the click handler later reads to choose between link and unlink.
				if (paymentOption.isLinked == 1) {
					tvLink.setVisibility(View.VISIBLE);
					tvLink.setText(R.string.unlink);
					CartUtils.fetchWalletBalance(this, false, paymentOption.paymentOptionId, 0, new NetworkRequestListener<String>() {
						@Override
						public void onResponse(String response, int requestStatus) {
							// Status 0 is the success code in these listeners; on any other status
							// the balance stays as inflated. An empty balance clears the text
							// rather than showing the bare rupee symbol.
							if (requestStatus == 0) {
								if (AppUtils2.isNotEmpty(response)) {
									tvBalance.setText(getString(R.string.rupee_symbol) + response);
								}
								else {
									tvBalance.setText("");
								}
							}
						}
					});
				}
				else {
					// An unlinked 316 option gets no link control; an unlinked 304 option keeps
					// the link view as the layout defines it.
					if ("316".equalsIgnoreCase(paymentOption.paymentOptionId)) {
						tvLink.setVisibility(View.GONE);
					}
				}
				tvLink.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The current label decides the action: text equal to the link string
						// starts linking, anything else is treated as unlink. The row's state
						// lives in this TextView, so labels set elsewhere must match these string
						// resources.
						if (tvLink.getText().toString().equalsIgnoreCase(getString(R.string.link))) {
							// The stored phone number, or an empty string if none is saved, is
							// passed to the link dialog.
							String phone = PrefsHelper.getString(SaveWalletActivity.this, "phone", "");
							new CartUtils().linkWalletDialog(SaveWalletActivity.this, false, phone,paymentOption,0, new NetworkRequestListener<String>() {
								@Override
								public void onResponse(String response, int requestStatus) {
									if (requestStatus == 0) {
										if (AppUtils2.isNotEmpty(response)) {
											tvBalance.setText(getString(R.string.rupee_symbol) + response);
										}
										else {
											tvBalance.setText("");
										}
										// On success the label flips to unlink so the next tap
										// takes the unlink branch.
										tvLink.setText(getString(R.string.unlink));
										Toast.makeText(SaveWalletActivity.this, "Wallet linked successfully", Toast.LENGTH_LONG).show();
									}
								}
							});
						}
						else {
							new AlertDialog.Builder(v.getContext())
									.setTitle("Unlink Wallet")
									.setMessage("Are you sure to unlink "+paymentOption.name+" wallet?")
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Runs only after the user confirms; the negative
											// button leaves the wallet linked.
											unlinkWallet(paymentOption.paymentOptionId, new NetworkRequestListener<String>() {
												@Override
												public void onResponse(String response, int requestStatus) {
													// Runs for any response regardless of content,
													// resetting the row to its unlinked look; for 316
													// the control is hidden, matching how an unlinked
													// 316 row is first drawn.
													tvBalance.setText("");
													tvLink.setText(getString(R.string.link));
													if("316".equalsIgnoreCase(paymentOption.paymentOptionId))
														tvLink.setVisibility(View.GONE);
												}
											});

										}
									})
									.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// do nothing
										}
									})
									.show();
						}
					}
				});
				llWallet.addView(paymentModeView);
			}
		}
	}
	
	/**
	 * Gets the payment data.
	 *
	 */
	private void getPaymentData() {
		NetworkRequest.ResponseListener<PaymentMethodBean> responseListener = new NetworkRequest.ResponseListener<PaymentMethodBean>() {
			@Override
			public PaymentMethodBean parseData(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject result = jsonObject.getJSONObject("response");
					PaymentMethodParser parser = new PaymentMethodParser();
					return parser.getPaymentData(result);
				} catch (Exception e) {
					LogUtils.logException(e);
				}
				return null;
			}

			@Override
			public void onResponse(PaymentMethodBean response) {
				try {
					// The progress bar is hidden only after rendering completes without throwing;
					// a null bean or an empty method list throws, and the exception is logged.
					paymentMethodBean = response;
					displayPaymentMode();
					progressBar.setVisibility(View.GONE);
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}

			@Override
			public void onError(VolleyError error) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(SaveWalletActivity.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();
				// Without payment data there is nothing to show, so the activity closes.
				finish();
			}
		};
		// Body: the stored user ID (empty string when absent), platform "A", guestUser 0 and a
		// payment_types array holding the single value 5.
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", PrefsHelper.getString(SaveWalletActivity.this, "user_id", ""));
			params.put("platform", "A");
			params.put("guestUser", 0);
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(5);
			params.put("payment_types", jsonArray);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		NetworkRequest<PaymentMethodBean> request = new NetworkRequest<PaymentMethodBean>(SaveWalletActivity.this, String.class, responseListener);
		request.setSecureRequest(true);
		// 1 equals Volley's Request.Method.POST, the method SavedCardActivity passes by name.
		request.setRequestMethod(1);
		request.setBody(params.toString());
		request.execute(ServiceUrls.myPaymentDataUrl);
	}

	/**
	 * Posts an unlink request for one option while a loading dialog covers the screen.
	 * requestCallback gets status 0 on success; on error the dialog is dismissed and the activity
	 * finishes without calling it.
	 */
	private void unlinkWallet(String paymentId, final NetworkRequestListener<String> requestCallback) {
		final LoadingDialog progressDialog = LoadingDialog.show(SaveWalletActivity.this, "", "");
		NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {
			@Override
			public String parseData(String response) {
				// No parsing is done; the only caller's callback does not read the response.
				return null;
			}

			@Override
			public void onResponse(String response) {
				try {
					// The caller's UI reset runs first; if it throws, the dismiss and toast below
					// are skipped and the exception is logged.
					requestCallback.onResponse(response, 0);
					LoadingDialog.dismiss(progressDialog);
					Toast.makeText(SaveWalletActivity.this, "Wallet unlinked successfully", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}

			@Override
			public void onError(VolleyError error) {
				LoadingDialog.dismiss(progressDialog);
				Toast.makeText(SaveWalletActivity.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();
				finish();
			}
		};
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", PrefsHelper.getString(SaveWalletActivity.this, "user_id", ""));
			params.put("platform", "A");
			params.put("guestUser", 0);
			params.put("payment_option_id", paymentId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		NetworkRequest<String> request = new NetworkRequest<String>(SaveWalletActivity.this, String.class, responseListener);
		request.setSecureRequest(true);
		request.setRequestMethod(1);
		request.setBody(params.toString());
		request.execute(ServiceUrls.delinkWalletUrl);

	}
	
}
