/*
 * Shows the user's bank accounts, or the screen for adding one, and can convert a CluesBucks
 * refund into a bank transfer. Outside return mode, onCreate first GETs the list of all bank names
 * and caches it in preferences. It then POSTs for the user's own accounts, and one
 * BankingDetailsResponseListener, switched on requestType, chains these two calls. parseResponse
 * stores the accounts in bankDetailsArray, and onSuccess then picks the fragment: the account list
 * when there are accounts, otherwise an add-account screen. A refresh_this_page event repeats the
 * whole load, and transferCbToNeft ends in a confirmation dialog that posts EventBus events and
 * closes the activity.
 */
package com.veldania.activities.myaccount;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.myaccount.BankAccountBean;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.fragments.myaccount.AddBankAccountFragment;
import com.veldania.fragments.myaccount.BankingDetailsFragment;
import com.veldania.fragments.myaccount.BankingDetailsFragment2;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankingDetailsActivity extends BaseActivity {

    private LoadingDialog loadingDialog;
    /**
     * Written by parseBankDetailsResponse while a type-1 response is being parsed, then read in
     * onSuccess to choose between the account list and the add-account screen.
     */
    private JSONArray bankDetailsArray;
    private boolean isFromC2b;
    private String productId;
    private String priceResale;
    private boolean isForReturn = false;
    private boolean isBankEditReturn = false;
    private String refundId;
    private String addressId;
    private boolean isForRefund = false;
    /**
     * Only used to word the refund confirmation dialog; 0 when the intent has no CB_TO_NEFT_AMOUNT
     * extra.
     */
    private int cbToNeftAmount;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Intentionally does not call super, so fragment state is not saved
    }

    /**
     * Entry point for the two-step load. The dialog is not cancelable, and it is dismissed by the
     * type-1 success or by any error.
     */
    private void showLoadingAndLoadBanks() {
        try {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            loadingDialog.setCancelable(false);
            // Only starts the bank-names request; the user-details request is chained from its
            // success callback.
            fetchBankNamesList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchUserBankDetails() {
        // The user ID comes from preferences; an empty string is sent when none is stored.
        String userId = PrefsHelper.getString(this, "user_id", "");
        // Request type 1 makes parseResponse run parseBankDetailsResponse and makes onSuccess
        // choose the fragment.
        TokenRequester<String> fetchBankDetailReq = new TokenRequester<>(this, new BankingDetailsResponseListener(1));
        fetchBankDetailReq.setMethod(Request.Method.POST);//POST

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("key", "YOUR_API_KEY");
            requestBody.put("platform", "A");
            requestBody.put("user_id", userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        fetchBankDetailReq.setRequestBody(requestBody.toString());
        // The listener below serves both requests: type 0 for all bank names and type 1 for the
        // user's accounts.
        fetchBankDetailReq.setUseTokenParams(true);
        fetchBankDetailReq.fetch(ServiceUrls.bankDetailsUrl);
    }

    class BankingDetailsResponseListener implements TokenRequester.Listener<String> {

        private int requestType;

        BankingDetailsResponseListener(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onSuccess(String response) {
            if (requestType == 0) {
                // all bank names requested
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("status")) {
                            String status = JsonUtils.optString("status", jsonObject);
                            // The list is cached only when status is "200" (case-insensitive);
                            // otherwise any earlier cached list stays.
                            if (status != null && status.equalsIgnoreCase("200")) {
                                PrefsHelper.putString(BankingDetailsActivity.this, "bank_names_list", jsonObject.toString());
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                // Runs after every bank-names success, even when the response was null or
                // unparsable; only onError stops the chain.
                fetchUserBankDetails();
            } else if (requestType == 1) {
                // user bank details requested
                LoadingDialog.dismiss(loadingDialog);
                // parseResponse has already turned the body into "success" or "fail". On "fail"
                // the dialog is dismissed and no fragment is shown.
                if ("success".equalsIgnoreCase(response)) {
                    if (bankDetailsArray != null && bankDetailsArray.length() > 0) {
                        try {
                            BankingDetailsFragment2 bankingDetailsFragment2 = new BankingDetailsFragment2();
                            Bundle bundle = new Bundle();
                            // Converts the stored JSON accounts into parcelable beans for the list
                            // fragment, along with the refund and C2B context.
                            List<BankAccountBean> accountBeenList = BankAccountBean.parseAccounts(bankDetailsArray, false);
                            bundle.putParcelableArrayList("user_bank_details_list", (ArrayList<? extends Parcelable>) accountBeenList);
                            bundle.putBoolean("is_for_refund", isForRefund);
                            bundle.putString("refund_id", refundId);
                            bundle.putString("address_id", addressId);
                            bundle.putBoolean("is_from_c2b", isFromC2b);
                            bundle.putString("product_id", productId);
                            bundle.putString("price_resale", priceResale);
                            bankingDetailsFragment2.setArguments(bundle);
                            // commitAllowingStateLoss lets the commit go through even if the
                            // response arrives after the activity's state was saved.
                            getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, bankingDetailsFragment2).commitAllowingStateLoss();
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    } else {
                        //Open Add Account Page
                        try {
                            // With no saved accounts, the C2B flow goes straight to the
                            // add-account form on the back stack; other flows show
                            // BankingDetailsFragment in place of the container.
                            if (isFromC2b) {
                                //Open Add Account Page
                                AddBankAccountFragment addBankAccountFragment = new AddBankAccountFragment();
                                addBankAccountFragment.setArguments(null);
                                getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, addBankAccountFragment).addToBackStack(AddBankAccountFragment.class.getName()).commitAllowingStateLoss();
                            } else {
                                BankingDetailsFragment2.trackEvent(BankingDetailsActivity.this, "Bank Details Add", "Add bank account clicked");
                                BankingDetailsFragment bankingDetailsFragment = new BankingDetailsFragment();
                                bankingDetailsFragment.setArguments(null);
                                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, bankingDetailsFragment, BankingDetailsFragment.class.getName()).commitAllowingStateLoss();
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            }
        }

        @Override
        public String parseResponse(String responseString) {
            // Type 0 passes the raw body through for onSuccess to inspect; type 1 reduces it to
            // "success" or "fail".
            if (requestType == 0)
                return responseString;
            else if (requestType == 1)
                return parseBankDetailsResponse(responseString);
            return responseString;
        }

        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(loadingDialog);
            // Both requests share this handler, so a failed bank-names call ends the chain without
            // fetching user details.
            if (AppUtils2.isNetworkAvailable(BankingDetailsActivity.this)) {
                Toast.makeText(BankingDetailsActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BankingDetailsActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs when OK is tapped in the refund dialog. The two events are posted only when a
     * return_filed event has been created, and the activity finishes either way.
     */
    private void onRefundConfirmed(View v) {
        if (EventBus.getInstance().hasEvent("return_filed")) {
            EventBus.getInstance().post("return_filed", "");
            EventBus.getInstance().post("close_this_page", null);
        }
        finish();
    }

    /**
     * Returns "success" only for status 200, after bankDetailsArray is set from
     * response.bank_details. A null body, a parse error or any other status gives "fail" and
     * leaves the previous array unchanged.
     */
    private String parseBankDetailsResponse(String allBanksJson) {
        if (allBanksJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(allBanksJson);
                int status = JsonUtils.optInt("status", jsonObject);
                if (status == 200) {
                    JSONObject responseObj = JsonUtils.getJsonObject("response", jsonObject);
                    bankDetailsArray = JsonUtils.getJsonArray("bank_details", responseObj);

                    return "success";
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return "fail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate.
        AppUtils.setTransparentStatusBar(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banking_details);

        isForReturn = getIntent().getBooleanExtra("IS_FOR_RETURN", false);
        isBankEditReturn = getIntent().getBooleanExtra("IS_BANK_EDIT_RETURN", false);
        // Return plus bank-edit mode passes every intent extra on to BankingDetailsFragment and
        // adds it to the back stack; onBackPressed then finishes the activity from that fragment.
        if (isForReturn && isBankEditReturn) {
            try {
                setupDrawerToolbar("Bank Account Details");
                Bundle bn = getIntent().getExtras();
                if (bn != null) {
                    BankingDetailsFragment bankingDetailsFragment = new BankingDetailsFragment();
                    bn.putBoolean("extra_is_from_return", isForReturn);
                    bankingDetailsFragment.setArguments(bn);
                    getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, bankingDetailsFragment).addToBackStack(BankingDetailsFragment.class.getName()).commit();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

        } else if (isForReturn) {
            try {
                setupDrawerToolbar("Bank Account Details");

                BankingDetailsFragment2.trackEvent(this, "Bank Details Add", "Add bank account clicked");
                BankingDetailsFragment bankingDetailsFragment = new BankingDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_is_from_return", isForReturn);
                bankingDetailsFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, bankingDetailsFragment, BankingDetailsFragment.class.getName()).commit();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else {
            // The requests start before the extras below are read; those fields are only read once
            // the responses are handled.
            showLoadingAndLoadBanks();

            isFromC2b = getIntent().getBooleanExtra("is_from_c2b", false);
            productId = getIntent().getStringExtra("product_id");
            priceResale = getIntent().getStringExtra("price_resale");
            isForRefund = getIntent().getBooleanExtra("IS_FOR_REFUND", false);
            refundId = getIntent().getStringExtra("REFUND_ID");
            cbToNeftAmount = getIntent().getIntExtra("CB_TO_NEFT_AMOUNT", 0);
            addressId = getIntent().getStringExtra("address_id");


            isForRefund = getIntent().getBooleanExtra("IS_FOR_REFUND", false);
            refundId = getIntent().getStringExtra("REFUND_ID");
            cbToNeftAmount = getIntent().getIntExtra("CB_TO_NEFT_AMOUNT", 0);
            if (isForRefund) {
                setupDrawerToolbar("Select Bank");
            } else {
                setupDrawerToolbar("Bank Account Details");
            }
            // Only this branch registers the listener; onDestroy unregisters in every mode and
            // logs any exception.
            EventBus.getInstance().createEvent("refresh_this_page");
            EventBus.getInstance().register("refresh_this_page", new EventListener() {
                @Override
                protected void onEvent(Object arg) {
                    showLoadingAndLoadBanks();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getInstance().unregister("refresh_this_page");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Public entry point for converting a refund to a bank transfer. The refund ID and the chosen
     * account ID are added as query parameters.
     */
    public void transferCbToNeft(String refundId, String userNeftId) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setCancelable(false);

        TokenRequester<JSONObject> request = new TokenRequester<>(this, new TokenRequester.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.logError(jsonObject.toString());
                int status = JsonUtils.optInt("status", jsonObject);
                JSONObject responseJson = JsonUtils.getJsonObject("response", jsonObject);
                int success = JsonUtils.optInt("success", responseJson);
                // Success needs both status 200 at the top level and success 1 inside response;
                // otherwise the server's top-level message is shown.
                if (status == 200 && success == 1) {
                    try {
                        new AnalyticsTracker.PageEventBuilder().setPage("CB to NEFT End");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    showNeftSuccessDialog();
                } else {
                    Toast.makeText(BankingDetailsActivity.this, JsonUtils.optString("message", jsonObject), Toast.LENGTH_SHORT).show();
                }
                LoadingDialog.dismiss(loadingDialog);
            }

            @Override
            public JSONObject parseResponse(String responseString) throws JSONException {
                // Malformed JSON throws here instead of being caught inside the listener.
                return new JSONObject(responseString);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(loadingDialog);
                if (AppUtils2.isNetworkAvailable(BankingDetailsActivity.this)) {
                    Toast.makeText(BankingDetailsActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BankingDetailsActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Plain concatenation with no encoding, so both IDs are sent exactly as given.
        String urlTransferCBToNEFT = ServiceUrls.changeRefundModeUrl + "&refund_id=" + refundId + "&user_neft_id=" + userNeftId;
        request.fetch(urlTransferCBToNEFT);

    }


    private void showNeftSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_refund_cb_neft, null);
        builder.setView(dialogView);
        Dialog dialog = builder.show();
        ((TextView) dialogView.findViewById(R.id.tv_heading)).setText(R.string.thankyou);
        TextView tvInfo = ((TextView) dialogView.findViewById(R.id.tv_info));
        // For example, an amount of 150 reads "We will refund 150 CluesBucks…"; zero or a negative
        // amount gives the sentence without a number.
        if (cbToNeftAmount > 0) {
            tvInfo.setText("We will refund " + cbToNeftAmount + " CluesBucks in the bank detail provided by you.");
        } else {
            tvInfo.setText("We will refund CluesBucks in the bank detail provided by you.");
        }

        dialogView.findViewById(R.id.tv_ok).setOnClickListener(view -> onRefundConfirmed(view));

        dialog.show();
    }

    private void fetchBankNamesList() {
        //fetch all bank names from veldania server
        TokenRequester<String> allBankNamesRequester = new TokenRequester<>(BankingDetailsActivity.this, new BankingDetailsResponseListener(0));
        allBankNamesRequester.setMethod(Request.Method.GET);
        allBankNamesRequester.setUseTokenParams(true);
        allBankNamesRequester.fetch(ServiceUrls.allBanksUrl);
    }


    /**
     * Lets hosted fragments check whether the screen was opened to pick an account for a refund.
     */
    public boolean isRefundMode() {
        return isForRefund;
    }

    @Override
    public void onBackPressed() {
        // Captured before any pop below, so the final step uses the back-stack size from before
        // the press.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        try {
            AppUtils2.hideKeyboard(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (AppUtils2.getCurrentFragment(this) instanceof AddBankAccountFragment) {
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                // If the first fragment in the manager is BankingDetailsFragment, the add form
                // sits on top of the start screen, and Back closes the whole activity.
                boolean isFragPresent = AppUtils2.isNotEmpty(fragmentList) && fragmentList.get(0).getClass().getName().equals(BankingDetailsFragment.class.getName());
                if (isFragPresent) {
                    finish();
                    return;
                } else {
                    // Otherwise, pops back to and including the BankingDetailsFragment entry. In
                    // the C2B flow, where the add form was the only fragment, the activity
                    // finishes.
                    getSupportFragmentManager().popBackStack(BankingDetailsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    if (isFromC2b && fragmentList.size() == 1) {
                        finish();
                        return;
                    }
                }
            } else if (isForReturn && isBankEditReturn && AppUtils2.getCurrentFragment(this) instanceof BankingDetailsFragment) {
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // With an empty back stack, the default behaviour finishes the activity; otherwise
            // only the top fragment is popped.
            if (count == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStackImmediate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
