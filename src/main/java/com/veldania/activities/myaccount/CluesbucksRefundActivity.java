/*
 * Shows a refund summary built from the launching intent and then loads the user's saved bank
 * accounts into a fragment where the refund account is chosen. The load is a chain:
 * showLoaderAndFetchBanks shows a loader and starts fetchBankNames. That request's
 * BankRequestHandler (type 0) then calls fetchUserBankDetails, whose handler (type 1) reads the
 * bankDetails field that parseBankDetails filled and dismisses the loader. submitCbToNeft sends
 * the chosen account for a refund, and on success showRefundSuccessDialog offers an OK button that
 * runs closeRefundPage. The progressDialog field is shared and reassigned by each flow that shows
 * a loader.
 */
package com.veldania.activities.myaccount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.analytics.AnalyticsTracker.PageEventBuilder;
import com.veldania.bean.myaccount.BankAccountBean;
import com.veldania.bean.myaccount.OrderPaymentInfo;
import com.veldania.fragments.myaccount.AddBankAccountFragment;
import com.veldania.fragments.myaccount.BankingDetailsFragment;
import com.veldania.fragments.myaccount.BankingDetailsFragment2;
import com.veldania.eventbus.EventBus;
import com.veldania.network.RequestManager;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CluesbucksRefundActivity extends BaseActivity {
    /**
     * Loader for whichever request is running; reassigned by showLoaderAndFetchBanks and
     * submitCbToNeft and dismissed from the request callbacks, so only the most recent one is
     * reachable.
     */
    private LoadingDialog progressDialog;
    /**
     * Filled by parseBankDetails while the type-1 response is parsed, then read in
     * BankRequestHandler.onSuccess; stays null when the status is not 200 or parsing throws.
     */
    private JSONArray bankDetails;
    private boolean isForRefund;
    private String refundId;
    private boolean isFromOrderDetail;
    /**
     * Starts from the CB_TO_NEFT_AMOUNT extra (0 if absent) and is overwritten by the first
     * PAYMENT_INFO entry's paymentAmount when that list has items.
     */
    private int cbToNeftAmount;
    private int totalAmount;
    private String originalPaymentSource;

    /**
     * The loader is made non-cancelable because it is dismissed only at the end of the chain
     * (type-1 success) or on an error.
     */
    private void showLoaderAndFetchBanks() {
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        fetchBankNames();
    }

    /**
     * Second step of the chain, reached only from the type-0 success callback; user_id comes from
     * preferences and is an empty string when none is saved.
     */
    private void fetchUserBankDetails() {

        String userId = PrefsHelper.getString(this, "user_id", "");

        // Type 1 makes parseResponse reduce the body to "success" or "fail" through
        // parseBankDetails, so onSuccess never sees the raw JSON.
        BankRequestHandler handler = new BankRequestHandler(1);

        TokenRequester requester = new TokenRequester<>(this, handler);

        requester.setMethod(Request.Method.POST);

        JSONObject postParams = new JSONObject();
        try {
            postParams.put("key", "YOUR_API_KEY");
            postParams.put("platform", "A");
            postParams.put("user_id", userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        requester.setRequestBody(postParams.toString());
        requester.setUseTokenParams(true);
        requester.fetch(ServiceUrls.bankDetailsUrl);
    }

    /**
     * Click target for the dialog's OK button. The two events are posted only when a
     * "return_filed" event is registered; the page finishes either way.
     */
    private void closeRefundPage(View view) {
        if (EventBus.getInstance().hasEvent("return_filed")) {
            EventBus.getInstance().post("return_filed", "");
            EventBus.getInstance().post("close_this_page", null);
        }
        finish();
    }

    /**
     * Returns "success" only when the top-level status is 200, storing response.bank_details in
     * bankDetails as a side effect. A null response, any other status or a JSON exception returns
     * "fail".
     */
    private String parseBankDetails(String response) {

        String result = "fail";

        try {

            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);

                int status = JsonUtils.optInt("status", jsonObject);

                if (status == 200) {

                    bankDetails = JsonUtils.getJsonArray("bank_details", JsonUtils.getJsonObject("response", jsonObject));
                    result = "success";
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return result;
    }

    private void showRefundSuccessDialog() {
        // Skipped when the activity context is no longer alive, so no dialog is attached to a
        // finishing window.
        if (AppUtils2.isContextAlive(this)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            View view = View.inflate(this, R.layout.dialog_refund_cb_neft, null);
            alert.setView(view);
            Dialog dialog = alert.show();

            TextView headingTv = view.findViewById(R.id.tv_heading);
            headingTv.setText(R.string.thankyou);

            TextView infoTv = view.findViewById(R.id.tv_info);

            // The amount in the message is totalAmount, but it is shown only when cbToNeftAmount
            // is above zero; for example 300 and 200 give "₹200".
            if (cbToNeftAmount > 0) {
                infoTv.setText("We will refund ₹" + totalAmount + " CluesBucks in the bank detail provided by you.");
            } else {
                infoTv.setText("We will refund CluesBucks in the bank detail provided by you.");
            }

            view.findViewById(R.id.tv_ok).setOnClickListener(this::closeRefundPage);

            dialog.show();
        }
    }

    /**
     * First step of the chain: the GET response passes through parseResponse unchanged for type 0.
     */
    private void fetchBankNames() {
        BankRequestHandler handler = new BankRequestHandler(0);

        TokenRequester requester = new TokenRequester<>(this, handler);

        requester.setMethod(Request.Method.GET);

        requester.setUseTokenParams(true);
        requester.fetch(ServiceUrls.allBanksUrl);
    }

    /**
     * Requests a change of refund mode for refundId to the bank account neftId. Success needs both
     * status 200 and response.success equal to 1; otherwise the server's message is toasted. The
     * loader is dismissed on every outcome.
     */
    public void submitCbToNeft(String refundId, String neftId) {
        progressDialog = LoadingDialog.show(this);
        TokenRequester<JSONObject> requester = new TokenRequester<>(this, new TokenRequester.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                LogUtils.logError(response.toString());

                int status = JsonUtils.optInt("status", response);

                JSONObject resObj = JsonUtils.getJsonObject("response", response);
                int success = JsonUtils.optInt("success", resObj);

                if (status == 200 && success == 1) {
                    // The analytics call is wrapped so a failure there still lets the success
                    // dialog appear.
                    try {
                        new PageEventBuilder().setPage("CB to NEFT End");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    showRefundSuccessDialog();
                } else {
                    String message = JsonUtils.optString("message", response);
                    Toast.makeText(CluesbucksRefundActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                LoadingDialog.dismiss(progressDialog);
            }

            @Override
            public JSONObject parseResponse(String responseCache) throws JSONException {
                return new JSONObject(responseCache);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(progressDialog);

                if (AppUtils2.isNetworkAvailable(CluesbucksRefundActivity.this)) {
                    Toast.makeText(CluesbucksRefundActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CluesbucksRefundActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both ids are appended as query parameters; for example refundId "R1" and neftId "7" add
        // "&refund_id=R1&user_neft_id=7" to changeRefundModeUrl.
        requester.fetch(ServiceUrls.changeRefundModeUrl + "&refund_id=" + refundId + "&user_neft_id=" + neftId);
    }

    @Override
    public void onBackPressed() {
        // Read before any popping below, so the count-based step uses the back stack size as it
        // was on entry.
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        try {
            AppUtils2.hideKeyboard(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // From AddBankAccountFragment the page closes when the first listed fragment is
            // BankingDetailsFragment. Otherwise popBackStack is called with that class name and handling
            // falls through to the count-based step.
            if (AppUtils2.getCurrentFragment(this) instanceof AddBankAccountFragment) {

                List<Fragment> list = getSupportFragmentManager().getFragments();
                if (AppUtils2.isNotEmpty(list) && list.get(0).getClass().getName().equals(BankingDetailsFragment.class.getName())) {
                    finish();
                    return;
                } else {
                    // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry named after
                    // BankingDetailsFragment is popped together with everything above it.
                    getSupportFragmentManager().popBackStack(BankingDetailsFragment.class.getName(), 1);
                }
            } else if (AppUtils2.getCurrentFragment(this) instanceof BankingDetailsFragment) {
                finish();
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // With no back stack entries the default back handling runs; otherwise only the top
            // entry is popped.
            if (backStackEntryCount == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cluesbucks_refund);

        TextView totalAmountTxt = findViewById(R.id.total_amount_txt);
        TextView originalPaymentSourceTxt = findViewById(R.id.original_payment_source);
        TextView finalAmountTxt = findViewById(R.id.final_amount_txt);
        TextView finalAmountPayText = findViewById(R.id.final_amount_payment_source);
        FrameLayout containerFragment = findViewById(R.id.container_fragment);
        setupDrawerToolbar(getString(R.string.refund_cluesbucks));

        Intent intent = getIntent();
        // These extras are kept in fields because they are passed into the fragment's arguments
        // once the bank details arrive.
        isForRefund = intent.getBooleanExtra("IS_FOR_REFUND", false);
        refundId = intent.getStringExtra("REFUND_ID");
        isFromOrderDetail = intent.getBooleanExtra("IS_FROM_ORDER_DETAIL", false);
        cbToNeftAmount = intent.getIntExtra("CB_TO_NEFT_AMOUNT", 0);
        totalAmount = NumberUtils.parseIntOrZero(intent.getStringExtra("TOTAL_AMOUNT"));
        ArrayList<OrderPaymentInfo> paymentInfoList = intent.getParcelableArrayListExtra("PAYMENT_INFO");
        // Only the first payment entry is used, both for the paid amount and for the original
        // payment source text.
        if (AppUtils2.isNotEmpty(paymentInfoList) && paymentInfoList.size() > 0) {
            cbToNeftAmount = paymentInfoList.get(0).paymentAmount;
            originalPaymentSource = paymentInfoList.get(0).paymentType;
        }

        totalAmountTxt.setVisibility(View.VISIBLE);
        originalPaymentSourceTxt.setVisibility(View.VISIBLE);
        finalAmountTxt.setVisibility(View.VISIBLE);
        finalAmountPayText.setVisibility(View.VISIBLE);
        containerFragment.setVisibility(View.VISIBLE);

        // For example cbToNeftAmount 300 and totalAmount 200 show "Paid Partial Amount - ₹300" and
        // "Remaining COD Amount - ₹200".
        totalAmountTxt.setText("Paid Partial Amount - ₹"+cbToNeftAmount);
        originalPaymentSourceTxt.setText("Refund will be made to original payment source - "+ originalPaymentSource);

        finalAmountTxt.setText("Remaining COD Amount - ₹"+totalAmount);
        finalAmountPayText.setText("Please select a bank account in which you want to refund remaining amount");

        // Started after the summary views are filled, so the summary is visible under the loader.
        showLoaderAndFetchBanks();

        ImageView veldaNiaHeaderImage = findViewById(R.id.iv_veldania_icon);
        SharedPreferences preferences = PrefsHelper.getPrefs(this);
        // Header logo URL saved under "header_logo_url"; an empty string is passed when none was
        // saved.
        String imageUrl = preferences.getString("header_logo_url", "");
        RequestManager.loadImageWithPlaceholder(this, imageUrl, veldaNiaHeaderImage, R.drawable.ic_header_logo, R.drawable.ic_header_logo);
    }

    /**
     * One listener class serves both chained requests. requestType, fixed at construction, picks
     * how the body is parsed and what happens next.
     */
    class BankRequestHandler implements TokenRequester.Listener<String> {

        // 0: bank names list, 1: user's saved bank details
        private int requestType;

        BankRequestHandler(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onSuccess(String response) {

            if (requestType == 0) {

                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("status")) {
                            String status = JsonUtils.optString("status",json);
                            if (status != null && status.equalsIgnoreCase("200")) {
                                // The whole response is cached as a string under
                                // "bank_names_list", but only when the status text equals "200"
                                // ignoring case.
                                PrefsHelper.putString(CluesbucksRefundActivity.this, "bank_names_list", json.toString());

                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                // Called after any type-0 success, even when the body was null, unparseable or not
                // status 200, so the user's details are still requested.
                fetchUserBankDetails();

            } else if (requestType == 1) {

                // End of the chain: the loader is dismissed before the result is checked, so it
                // also closes when the result is "fail".
                LoadingDialog.dismiss(progressDialog);

                if ("success".equalsIgnoreCase(response)) {
                    if (bankDetails != null) {
                        try {
                            Fragment frgmnt = new BankingDetailsFragment2();
                            Bundle bundle = new Bundle();
                            // The bundle keys here must match the ones BankingDetailsFragment2
                            // reads from its arguments.
                            bundle.putParcelableArrayList("user_bank_details_list", (ArrayList<? extends Parcelable>) BankAccountBean.parseActiveAccounts(bankDetails, false));
                            bundle.putBoolean("is_for_refund", isForRefund);
                            bundle.putString("refund_id", refundId);
                            bundle.putInt("neftAmount", cbToNeftAmount);
                            bundle.putBoolean("isFromOrderDetail", isFromOrderDetail);
                            frgmnt.setArguments(bundle);

                            // The fragment is replaced without being added to the back stack, so
                            // onBackPressed's entry count does not grow here.
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container_fragment, frgmnt)
                                    .commit();

                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            }
        }

        @Override
        public String parseResponse(String responseCache) {

            // Runs before onSuccess. Type 0 returns the raw body; type 1 returns "success" or
            // "fail" and sets bankDetails.
            if (requestType == 0) {
                return responseCache;
            } else if (requestType == 1) {
                return parseBankDetails(responseCache);
            }
            return responseCache;
        }

        @Override
        public void onError(VolleyError error) {
            // An error in either step stops the chain: after a failed bank-names request the
            // user's details are never fetched. The toast tells a server error from missing
            // connectivity.
            LoadingDialog.dismiss(progressDialog);

            if (AppUtils2.isNetworkAvailable(CluesbucksRefundActivity.this)) {
                Toast.makeText(CluesbucksRefundActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CluesbucksRefundActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
