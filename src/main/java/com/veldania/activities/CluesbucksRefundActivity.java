/*
 * Shows a refund summary for an order paid partly in advance and partly cash on delivery, then
 * loads the user's bank accounts so the remaining amount can be refunded to one of them. onCreate
 * reads amounts and flags from the launching Intent, fills four labels, and starts a chain of two
 * requests. The bank-name list is fetched and cached in preferences, and only after that response
 * is the user's own bank-detail list posted for. A successful detail response is parsed into the
 * shared bankDetailArray field and handed to a BankingDetailsFragment placed in the container.
 * changeRefundType submits a chosen refund id and NEFT account id and shows a thank-you dialog on
 * success; a single loading-dialog field is reused by every request.
 */
package com.veldania.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.BankAccountBean;
import com.veldania.bean.myaccount.OrderPaymentInfo;
import com.veldania.eventbus.EventBus;
import com.veldania.myaccount.fragments.AddNewBankAccountFragment;
import com.veldania.myaccount.fragments.BankingCredentialsFragment;
import com.veldania.myaccount.fragments.BankingDetailsFragment;
import com.veldania.network.NetworkRequest;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CluesbucksRefundActivity extends VeldaniaBaseActivity {

    private TextView totalAmountTxt;
    private TextView originalPaymentSourceTxt;
    private TextView finalAmountTxt;
    private TextView finalAmountPaymentSourceTxt;
    private FrameLayout frameLayout;
    private String finalAmountPaymentSource;
    /**
     * Whole-rupee part of the TOTAL_AMOUNT extra, shown as the remaining COD amount and reused in
     * the success dialog text.
     */
    private int finalAmount;
    /**
     * Replaced in onCreate by the Intent's list, which can be null when the extra is absent.
     */
    ArrayList<OrderPaymentInfo> paymentInfoDetail = new ArrayList<OrderPaymentInfo>();

    private boolean isForRefund;
    private String refundID;
    private boolean isFromOrderDetail;
    /**
     * Starts as the CB_TO_NEFT_AMOUNT extra but is overwritten by the first payment entry's amount
     * when one exists; it is also passed to the fragment.
     */
    private int neftAmount;
    private String originalPaymentSource;
    /**
     * Tags telling the shared listener class which of the two chained requests it is handling.
     */
    private static final int GET_BANK_NAME = 0;
    private static final int GET_BANK_DETAIL = 1;
    public static final String REFRESH_THIS_PAGE = "refresh_this_page";
    /**
     * Defaults used when the launching Intent does not carry these flags.
     */
    private static final boolean CB_REFUND_PREPAID = false;
    private static final boolean CB_REFUND_PREPAID_PARTIAL = false;
    private static final boolean CB_REFUND_PREPAID_AND_COD = false;
    private boolean isCbRefundPrepaid, isCbRefundPrepaidPartial, isCbRefundPrepaidAndCod;
    /**
     * Written while parsing the bank-detail response and read when that response is delivered; it
     * is only used after a "success" parse.
     */
    private JSONArray bankDetailArray;
    /**
     * Reassigned by each request that shows a loader, so every dismiss acts on whichever dialog is
     * stored at that moment.
     */
    private LoadingDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cluesbucks_refund);
        totalAmountTxt = (TextView) findViewById(R.id.total_amount_txt);
        originalPaymentSourceTxt = (TextView) findViewById(R.id.original_payment_source);
        finalAmountTxt = (TextView) findViewById(R.id.final_amount_txt);
        finalAmountPaymentSourceTxt = (TextView) findViewById(R.id.final_amount_payment_source);
        frameLayout = (FrameLayout) findViewById(R.id.container_fragment);

        setToolBar(getString(R.string.refund_cluesbucks));
        Intent intent = getIntent();
        isForRefund = intent.getBooleanExtra("IS_FOR_REFUND", false);
        refundID = intent.getStringExtra("REFUND_ID");
        finalAmountPaymentSource = intent.getStringExtra("FINAL_PAYMENT");
        isFromOrderDetail = intent.getBooleanExtra("IS_FROM_ORDER_DETAIL", false);
        neftAmount = intent.getIntExtra("CB_TO_NEFT_AMOUNT", 0);

        // Casting truncates toward zero, so "499.75" becomes 499. The extra must be present and
        // numeric, or parsing throws and the screen is not created.
        finalAmount = (int) Double.parseDouble(intent.getStringExtra("TOTAL_AMOUNT"));

        isCbRefundPrepaid = intent.getBooleanExtra("CB_REFUND_PREPAID", CB_REFUND_PREPAID);
        isCbRefundPrepaidPartial = intent.getBooleanExtra("CB_REFUND_PREPAID_PARTIAL", CB_REFUND_PREPAID_PARTIAL);
        isCbRefundPrepaidAndCod = intent.getBooleanExtra("CB_REFUND_PREPAID_AND_COD", CB_REFUND_PREPAID_AND_COD);

        paymentInfoDetail = intent.getParcelableArrayListExtra("PAYMENT_INFO");
        // The first payment entry wins over CB_TO_NEFT_AMOUNT. With a null or empty list,
        // neftAmount keeps the Intent value and originalPaymentSource stays null, so the label
        // ends in "null".
        if (AppUtils2.isNotEmpty(paymentInfoDetail) && paymentInfoDetail.size() > 0) {
            neftAmount = paymentInfoDetail.get(0).paymentAmount;
            originalPaymentSource = paymentInfoDetail.get(0).paymentType;
        }


        totalAmountTxt.setVisibility(View.VISIBLE);
        originalPaymentSourceTxt.setVisibility(View.VISIBLE);
        finalAmountTxt.setVisibility(View.VISIBLE);
        finalAmountPaymentSourceTxt.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.VISIBLE);

        // For example, a first payment of 300 gives "Paid Partial Amount - ₹300".
        String amount = "Paid Partial Amount - ₹" +
                neftAmount;
        totalAmountTxt.setText(amount);

        String refundPaymentSource = "Refund will be made to original payment source - " + originalPaymentSource;
        originalPaymentSourceTxt.setText(refundPaymentSource);

        String finalAmountStr = "Remaining COD Amount - ₹" + finalAmount;
        finalAmountTxt.setText(finalAmountStr);

        finalAmountPaymentSourceTxt.setText("Please select a bank account in which you want to refund remaining amount");

        // Starts the request chain; the summary stays visible whether or not the bank list loads.
        executeGetAllBankingAccounts();
    }

    public void executeGetAllBankingAccounts() {

        // The loader cannot be cancelled; it is dismissed only when the detail response arrives or
        // either request fails.
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        updateBankDetails();
    }

    private void updateBankDetails() {

        // The GET_BANK_NAME listener's onResponse triggers getBankingAccountDetail, so the two
        // requests always run in this order.
        MyNetworkResponseForBankingDetail bankingNetworkResponse = new MyNetworkResponseForBankingDetail(GET_BANK_NAME);
        NetworkRequest<String> request = new NetworkRequest<>(this, String.class, bankingNetworkResponse);
        request.setRequestMethod(Request.Method.GET);
        request.setSecureRequest(true);
        request.execute(ServiceUrls.allBanksUrl);
    }

    private void getBankingAccountDetail() {
        // Falls back to an empty user id when none is stored, and the request is still sent.
        String userId = PrefsHelper.getString(CluesbucksRefundActivity.this, "user_id", "");
        MyNetworkResponseForBankingDetail bankingNetworkResponse = new MyNetworkResponseForBankingDetail(GET_BANK_DETAIL);
        NetworkRequest<String> request = new NetworkRequest<>(this, String.class, bankingNetworkResponse);
        request.setRequestMethod(Request.Method.POST);
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("key", "YOUR_API_KEY");
            bodyJson.put("platform", "A");
            bodyJson.put("user_id", userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        request.setBody(bodyJson.toString());
        request.setSecureRequest(true);
        request.execute(ServiceUrls.bankDetailsUrl);
    }

    @Override
    public void onBackPressed() {

        // Counted before any pop below, so the final decision uses the stack size from the start
        // of the press.
        int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
        try {
            AppUtils2.hideKeyboard(CluesbucksRefundActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<Fragment> fragmentList = null;
        try {
            // From the add-account screen, the activity closes if the first managed fragment is
            // the credentials screen; otherwise the stack is popped down to and including the
            // credentials entry. Control then still reaches the block below.
            if (AppUtils2.getCurrentFragment(CluesbucksRefundActivity.this) instanceof AddNewBankAccountFragment) {
                fragmentList = getSupportFragmentManager().getFragments();
                if (AppUtils2.isNotEmpty(fragmentList) && fragmentList.get(0).getClass().getName().equals(BankingCredentialsFragment.class.getName())) {
                    this.finish();
                    return;
                } else {
                    getSupportFragmentManager().popBackStack(BankingCredentialsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

                }
            } else if (AppUtils2.getCurrentFragment(CluesbucksRefundActivity.this) instanceof BankingCredentialsFragment) {
                this.finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // With no back-stack entries the default behaviour closes the activity; otherwise one
            // entry is popped.
            if (fragmentCount == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a marker instead of data. For example,
     * {"status":200,"response":{"bank_details":[...]}} stores the array and yields "success". A
     * null response, malformed JSON or any other status yields "fail".
     */
    private String parseBankDetailData(String response) {

        JSONObject json;
        if (response != null) {
            try {
                json = new JSONObject(response);
                int status = JsonUtils.optInt("status", json);
                if (status == 200) {
                    JSONObject responseJSON = JsonUtils.getJsonObject("response", json);
                    bankDetailArray = JsonUtils.getJsonArray("bank_details", responseJSON);
                    return "success";
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return "fail";
    }

    /**
     * One listener class serves both chained requests; the type field picks how each response is
     * parsed and handled.
     */
    class MyNetworkResponseForBankingDetail implements NetworkRequest.ResponseListener<String> {

        private int type;

        public MyNetworkResponseForBankingDetail(int type) {
            this.type = type;
        }

        @Override
        public String parseData(String response) {
            if (type == GET_BANK_NAME) {
                return response;
            } else if (type == GET_BANK_DETAIL) {
                return parseBankDetailData(response);
            }
            return response;
        }

        @Override
        public void onResponse(String response) {
            if (type == GET_BANK_NAME) {
                if (null != response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("status")) {
                            String status = JsonUtils.optString("status", json);
                            // The list is cached only when the status reads as "200", ignoring
                            // case; otherwise the earlier cached value is left alone.
                            if (status != null && status.equalsIgnoreCase("200")) {
                                PrefsHelper.putString(CluesbucksRefundActivity.this, "bank_names_list", json.toString());
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                // Runs even when the bank-name response was null, malformed or not 200, so the
                // detail request is always attempted. The loader stays up until that request
                // finishes.
                getBankingAccountDetail();
            } else if (type == GET_BANK_DETAIL) {
                // Dismissed before the result is checked, so a "fail" result leaves only the
                // summary labels, with no fragment and no message.
                LoadingDialog.dismiss(progressDialog);
                // The array check guards against a 200 response that lacked a bank_details array.
                if (response != null && response.equalsIgnoreCase("success") && bankDetailArray != null) {
                    try {
                        BankingDetailsFragment bankingDetailFragment = new BankingDetailsFragment();
                        Bundle bundle = new Bundle();

                        // The fragment receives the parsed accounts plus the refund flags and
                        // amounts under these keys.
                        bundle.putParcelableArrayList("user_bank_details_list", (ArrayList<? extends Parcelable>) BankAccountBean.parseActiveBankAccountData(bankDetailArray, false));
                        bundle.putBoolean("is_for_refund", isForRefund);
                        bundle.putString("refund_id", refundID);
                        bundle.putInt("neftAmount", neftAmount);
                        bundle.putBoolean("isFromOrderDetail", isFromOrderDetail);
                        bankingDetailFragment.setArguments(bundle);
                        // Uses replace without adding to the back stack, so back presses do not
                        // pop this fragment.
                        getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, bankingDetailFragment).commit();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        }

        @Override
        public void onError(VolleyError error) {
            // Shared by both requests; if the bank-name request fails, the detail request never
            // runs.
            LoadingDialog.dismiss(progressDialog);
            // Chooses between a server-error toast and a no-connection toast based on current
            // connectivity.
            if (AppUtils2.isNetworkAvailable(CluesbucksRefundActivity.this)) {
                Toast.makeText(CluesbucksRefundActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CluesbucksRefundActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows its own non-cancelable loader, which is dismissed on every response and error path.
     */
    public void changeRefundType(String refundId, String userNeftId) {
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        NetworkRequest<JSONObject> networkRequest = new NetworkRequest<>(this, new NetworkRequest.ResponseListener<JSONObject>() {
            @Override
            public JSONObject parseData(String response) throws JSONException {
                return new JSONObject(response);
            }

            @Override
            public void onResponse(JSONObject networkResponse) {
                LogUtils.logError(networkResponse.toString());
                int status, success = 0;
                status = JsonUtils.optInt("status", networkResponse);

                JSONObject res = JsonUtils.getJsonObject("response", networkResponse);
                // success defaults to whatever JsonUtils returns when the key is missing, and only
                // the value 1 counts as success.
                success = JsonUtils.optInt("success", res);
                // Both checks must pass. For example, status 200 with success 0 shows the server's
                // message as a toast instead of the dialog.
                if (status == 200 && success == 1) {
                    try {
                        OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
                        omnitureTrackingHelper.new OmnituereDataBuilder()
                                .setPageName("CB to NEFT End");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    showCBtoNeftSuccess();
                } else {
                    String msg = JsonUtils.optString("message", networkResponse);
                    Toast.makeText(CluesbucksRefundActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

                // Runs on both branches, after the success dialog has been shown.
                LoadingDialog.dismiss(progressDialog);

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
        // Both ids are appended to the query string exactly as passed in.
        String url = ServiceUrls.changeRefundModeUrl + "&refund_id=" + refundId + "&user_neft_id=" + userNeftId;
        networkRequest.execute(url);
    }

    private void showCBtoNeftSuccess() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View convertView = LayoutInflater.from(this).inflate(R.layout.dialog_refund_cb_neft, null, false);
        alertDialog.setView(convertView);
        AlertDialog alert = alertDialog.show();
        TextView tv_heading = (TextView) convertView.findViewById(R.id.tv_heading);
        tv_heading.setText(R.string.thankyou);
        TextView tv_info = (TextView) convertView.findViewById(R.id.tv_info);
        // The wording is chosen by neftAmount but prints finalAmount. For example, neftAmount 300
        // and finalAmount 499 give "We will refund ₹499 CluesBucks…"; a neftAmount of zero or less
        // gives the text without a figure.
        if (neftAmount > 0) {
            tv_info.setText("We will refund ₹" + finalAmount + " CluesBucks in the bank detail provided by you.");
        } else {
            tv_info.setText("We will refund CluesBucks in the bank detail provided by you.");
        }
        TextView tv_ok = (TextView) convertView.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Events are posted only when something has registered for "return_filed"; the
                // activity closes either way.
                if (EventBus.getInstance().hasEvent("return_filed")) {
                    EventBus.getInstance().post("return_filed", "");
                    EventBus.getInstance().post("close_this_page", null);

                }

                CluesbucksRefundActivity.this.finish();
            }
        });
        alert.show();

    }
}
