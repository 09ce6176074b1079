/*
 * Shows the bank accounts saved for the user whose id is in preferences, and lets them pick, add
 * or edit one, choosing which fragment fills the container from intent extras and two chained
 * network calls. On a normal launch, onCreate sends a GET for the list of bank names, caches a
 * successful response in preferences, and then sends a POST for the user's own accounts. That
 * second response either hands the parsed accounts to a list fragment or, when there are none,
 * opens an add-account screen. Both return modes skip the network and open the credentials form
 * directly. A shared EventBus event lets other screens ask for a reload, and the public
 * changeRefundType switches a refund to a bank account and confirms it in a dialog.
 */
package com.veldania.myaccount;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.BankAccountBean;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.myaccount.fragments.AddNewBankAccountFragment;
import com.veldania.myaccount.fragments.BankingCredentialsFragment;
import com.veldania.myaccount.fragments.BankingDetailsFragment;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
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

public class BankingDetailsActivity extends VeldaniaBaseActivity {

    /**
     * One loading dialog reference is shared by the accounts load and changeRefundType. Each call
     * replaces it with a new dialog, and the response handlers dismiss whichever one is current.
     */
    private LoadingDialog progressDialog;
    /**
     * These type codes tell the shared response listener which of the two chained requests it is
     * handling. A GET_BANK_NAME response always leads on to a GET_BANK_DETAIL request.
     */
    private static final int GET_BANK_NAME = 0;
    private static final int GET_BANK_DETAIL = 1;
    /**
     * Set by parseBankDetailData while the detail response is parsed, then read in onResponse. It
     * keeps its earlier value, or null, when parsing fails.
     */
    private JSONArray bankDetailArray;
    private boolean isFromResale;
    private String pIdResaleProduct;
    private String priceResaleProd;
    private boolean isForRefund = false;
    private String refundId,addressId;
    private boolean isFromProfile = false;
    /**
     * Only used to word the success dialog; when the extra is absent it is 0, which selects the
     * text with no amount.
     */
    private int cbtoNeftEligibileAmount;
    private boolean isFromReturn = false,isFromReturnEditBank = false;
    /**
     * Event name shared with other screens; posting it makes this activity reload all accounts.
     */
    public static final String REFRESH_THIS_PAGE="refresh_this_page";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banking_details);
        // Return mode is decided first. In either return branch no other extras are read, no
        // network call starts and no refresh listener is registered, so onDestroy's unregister
        // then has no matching register.
        isFromReturn = getIntent().getBooleanExtra("IS_FOR_RETURN", false);
        isFromReturnEditBank = getIntent().getBooleanExtra("IS_BANK_EDIT_RETURN", false);

        // Edit case: the launching intent's own extras are forwarded to the credentials form with
        // the return flag added. onBackPressed finishes the activity directly while this form is
        // on top, instead of popping this back-stack entry.
        if (isFromReturn && isFromReturnEditBank){
            try {
                setToolBar("Bank Account Details");
                // getExtras is not null here, because the two booleans just read as true must have
                // come from extras.
                Bundle bundle = getIntent().getExtras();
                BankingCredentialsFragment returnBankingDetailsFragment = new BankingCredentialsFragment();
                bundle.putBoolean("extra_is_from_return", isFromReturn);
                returnBankingDetailsFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, returnBankingDetailsFragment)
                        .addToBackStack(BankingCredentialsFragment.class.getName()).commit();
            } catch (Exception e) {
                LogUtils.logException(e);
            }


        } else if (isFromReturn) {
            try {
                setToolBar("Bank Account Details");
                BankingDetailsFragment.trackOmnitureBankAccount(this, "Bank Details Add", "Add bank account clicked");
                BankingCredentialsFragment returnBankingDetailsFragment = new BankingCredentialsFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_is_from_return", isFromReturn);
                returnBankingDetailsFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, returnBankingDetailsFragment, BankingCredentialsFragment.class.getName()).commit();
            } catch (Exception e) {
                LogUtils.logException(e);
            }

        } else {
            // Starts the two-step load; the fields set below are only read later, when the second
            // response builds the list fragment's arguments.
            executeGetAllBankingAccounts();
            isFromResale = getIntent().getBooleanExtra("is_from_c2b", false);
            pIdResaleProduct = getIntent().getStringExtra("product_id");
            priceResaleProd = getIntent().getStringExtra("price_resale");
            isForRefund = getIntent().getBooleanExtra("IS_FOR_REFUND", false);
            refundId = getIntent().getStringExtra("REFUND_ID");
            isFromProfile = getIntent().getBooleanExtra("ID_FROM_PROFILE", false);
            cbtoNeftEligibileAmount = getIntent().getIntExtra("CB_TO_NEFT_AMOUNT", 0);
            addressId = getIntent().getStringExtra("address_id");
            isForRefund = getIntent().getBooleanExtra("IS_FOR_REFUND", false);
            refundId = getIntent().getStringExtra("REFUND_ID");
            isFromProfile = getIntent().getBooleanExtra("ID_FROM_PROFILE", false);
            cbtoNeftEligibileAmount = getIntent().getIntExtra("CB_TO_NEFT_AMOUNT", 0);
            if (isForRefund) {
                setToolBar("Select Bank");
            } else {
                setToolBar("Bank Account Details");
            }
            // The event is created before the listener is registered, and each post reruns the
            // whole chain, bank names included.
            EventBus.getInstance().createEvent(REFRESH_THIS_PAGE);
            EventBus.getInstance().register(REFRESH_THIS_PAGE, new EventListener() {
                @Override
                protected void onEvent(Object data) {
                    executeGetAllBankingAccounts();
                }
            });
        }
    }

    public boolean isForRefund() {
        return isForRefund;
    }

    public boolean isFromProfile() {
        return isFromProfile;
    }

    /**
     * Each call shows a new loading dialog that cannot be cancelled and stays up across both
     * requests. It is dismissed only in the GET_BANK_DETAIL response or in onError.
     */
    public void executeGetAllBankingAccounts() {
        try {
            progressDialog = new LoadingDialog(this);
            progressDialog.show();
            progressDialog.setCancelable(false);
            updateBankDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET for all bank names with no body, keeping the reply as a raw string. The per-user
     * request follows whatever the status is.
     */
    private void updateBankDetails() {
        NetworkRequest<String> networkRequest = new NetworkRequest<>(this, String.class, new MyNetworkResponseForBankingDetail(GET_BANK_NAME));
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.setSecureRequest(true);
        networkRequest.execute(ServiceUrls.allBanksUrl);
    }

    /**
     * One listener class serves both requests and branches on type in parseData and onResponse.
     * For GET_BANK_DETAIL, parseData stores bankDetailArray as a side effect and reduces the body
     * to "success" or "fail" before onResponse sees it.
     */
    class MyNetworkResponseForBankingDetail implements NetworkRequest.ResponseListener<String> {
        private int type;

        public MyNetworkResponseForBankingDetail(int type) {
            super();
            this.type = type;
        }

        @Override
        public String parseData(String s) {
            // An unknown type falls through to returning the raw string.
            switch (type) {
                case GET_BANK_NAME:
                    return s;
                case GET_BANK_DETAIL:
                    return parseBankDetailData(s);
            }
            return s;
        }

        @Override
        public void onResponse(String s) {
            switch (type) {
                case GET_BANK_NAME:
                    // On getting bank names successful
                    if (s != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Here the status is compared as a string. For example,
                            // {"status":"200",...} is cached whole under bank_names_list, while
                            // any other status leaves the earlier cache as it was.
                            if (jsonObject.has("status")) {
                                String status = JsonUtils.optString("status", jsonObject);
                                if (status != null && status.equalsIgnoreCase("200")) {
                                    // On bank names successful save the list to preferences
                                    PrefsHelper.putString(BankingDetailsActivity.this, "bank_names_list", jsonObject.toString());
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                    // This call sits outside the null check and the try, so the account request
                    // goes out even after a null body or a parse failure.
                    getBankingAccountDetail();
                    break;

                case GET_BANK_DETAIL:
                    // The dialog is dismissed before anything else is decided, so on "fail"
                    // nothing further happens here.
                    LoadingDialog.dismiss(progressDialog);
                    if (s != null && s.equalsIgnoreCase("success")) {
                        // A non-empty array opens the list fragment with the parsed accounts and
                        // the refund and resale extras. The cast needs the parser to return an
                        // ArrayList; if it does not, the exception is caught and logged.
                        if (bankDetailArray != null && bankDetailArray.length() > 0) {
                            try {
                                BankingDetailsFragment bankingDetailsFragment = new BankingDetailsFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("user_bank_details_list", (ArrayList<? extends Parcelable>) BankAccountBean.parseActiveBankAccountData(bankDetailArray, false));
                                bundle.putBoolean("is_for_refund", isForRefund);
                                bundle.putString("refund_id", refundId);
                                bundle.putString("address_id",addressId);
                                bundle.putBoolean("is_from_c2b", isFromResale);
                                bundle.putString("product_id", pIdResaleProduct);
                                bundle.putString("price_resale", priceResaleProd);
                                bankingDetailsFragment.setArguments(bundle);
                                // replace adds no back-stack entry, so back from this list falls
                                // to the default handling.
                                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, bankingDetailsFragment).commit();
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        } else {
                            // here came if we dont have any existing bank account detail of user
                            try {
                                // Resale adds the add-account fragment onto the back stack under
                                // its class name. Otherwise the credentials form replaces the
                                // container, tagged with its class name, and adds no entry.
                                if (isFromResale) {
                                    AddNewBankAccountFragment addNewBankAccountFragment = new AddNewBankAccountFragment();
                                    addNewBankAccountFragment.setArguments(null);
                                    getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, addNewBankAccountFragment).addToBackStack(AddNewBankAccountFragment.class.getName()).commit();

                                } else {
                                    BankingDetailsFragment.trackOmnitureBankAccount(BankingDetailsActivity.this, "Bank Details Add", "Add bank account clicked");
                                    BankingCredentialsFragment bankingCredentialsFragment = new BankingCredentialsFragment();
                                    bankingCredentialsFragment.setArguments(null);
                                    getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, bankingCredentialsFragment, BankingCredentialsFragment.class.getName()).commit();
                                }
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onError(VolleyError volleyError) {
            LoadingDialog.dismiss(progressDialog);
            // A server failure is told apart from being offline by checking connectivity only
            // after the error arrives.
            if (AppUtils2.isNetworkAvailable(BankingDetailsActivity.this))
                Toast.makeText(BankingDetailsActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(BankingDetailsActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The user id is read from preferences, with "" if unset, and posted as JSON with platform "A"
     * and the key field.
     */
    private void getBankingAccountDetail() {
        String userId = PrefsHelper.getString(BankingDetailsActivity.this, "user_id", "");
        NetworkRequest<String> networkRequest = new NetworkRequest<>(this, String.class, new MyNetworkResponseForBankingDetail(GET_BANK_DETAIL));
        networkRequest.setRequestMethod(Request.Method.POST);
        JSONObject json = new JSONObject();
        try {
            json.put("key", "YOUR_API_KEY");
            json.put("platform", "A");
            json.put("user_id", userId);

        } catch (Exception se) {
            LogUtils.logException(se);
        }
        // If a put threw, the partly filled object is still sent.
        networkRequest.setBody(json.toString());
        networkRequest.setSecureRequest(true);
        networkRequest.execute(ServiceUrls.bankDetailsUrl);
    }

    @Override
    public void onBackPressed() {
        // The count is captured before any pop below, so the final fallback uses the depth from
        // the moment back was pressed.
        int countStack = getSupportFragmentManager().getBackStackEntryCount();
        try {
            AppUtils2.hideKeyboard(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // With the add-account screen on top, the activity closes when the first fragment held
            // is the credentials form. Otherwise popBackStack with flag 1
            // (POP_BACK_STACK_INCLUSIVE) pops up to and including the entry named after
            // BankingCredentialsFragment.
            if (AppUtils2.getCurrentFragment(this) instanceof AddNewBankAccountFragment) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (AppUtils2.isNotEmpty(fragments) && fragments.get(0).getClass().getName().equals(BankingCredentialsFragment.class.getName())) {
                    finish();
                    return;
                }
                getSupportFragmentManager().popBackStack(BankingCredentialsFragment.class.getName(), 1);
                // fragments was captured before the pop, so a size of 1 in resale means the add
                // screen was the only fragment. In every other case control falls through to the
                // generic handling below.
                if (isFromResale && fragments.size() == 1) {
                    finish();
                    return;
                }
            }else if (isFromReturn && isFromReturnEditBank &&  (AppUtils2.getCurrentFragment(this) instanceof BankingCredentialsFragment)){
                    finish();
                    return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // With no entries the default back behaviour runs; otherwise one entry is popped.
            if (countStack == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs inside parseData and compares the status as an int, unlike the names response, which
     * compares a string. For example, {"status":200,"response":{"bank_details":[...]}} stores that
     * array and gives "success".
     */
    private String parseBankDetailData(String s) {
        // Stores the bank details array (if available) and returns "success", otherwise "fail"
        try {
            if (s == null) {
                return "fail";
            }
            JSONObject responseJson = new JSONObject(s);
            if (JsonUtils.optInt("status", responseJson) != 200) {
                return "fail";
            }
            bankDetailArray = JsonUtils.getJsonArray("bank_details", JsonUtils.getJsonObject("response", responseJson));
            return "success";

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return "fail";
    }

    /**
     * The refund id and the chosen account id are appended with "&", so changeRefundModeUrl must
     * already carry a query string. Success needs both a top-level status of 200 and
     * response.success equal to 1; anything else toasts the server's message.
     */
    public void changeRefundType(String refund_id, String neft_id) {
        progressDialog = new LoadingDialog(BankingDetailsActivity.this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        NetworkRequest<JSONObject> networkRequest = new NetworkRequest<>(this, new NetworkRequest.ResponseListener<JSONObject>() {
            @Override
            public JSONObject parseData(String s) throws JSONException {
                return new JSONObject(s);
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // Logs the whole response body before any checks.
                LogUtils.logError(jsonObject.toString());
                int status = JsonUtils.optInt("status", jsonObject);
                int success = JsonUtils.optInt("success", JsonUtils.getJsonObject("response", jsonObject));
                if (status == 200 && success == 1) {
                    try {
                        // Tracking is wrapped in its own try, so a failure there cannot stop the
                        // success dialog.
                        new OmnitureTrackingHelper().new OmnituereDataBuilder().setPageName("CB to NEFT End");
                    }catch (Exception e){
                        LogUtils.logException(e);
                    }
                    showCBtoNeftSuccess();
                } else {
                    Toast.makeText(BankingDetailsActivity.this, JsonUtils.optString("message", jsonObject), Toast.LENGTH_SHORT).show();
                }
                // Reached after either outcome, so the loading dialog closes once the dialog or
                // toast is up.
                LoadingDialog.dismiss(progressDialog);
            }

            @Override
            public void onError(VolleyError volleyError) {
                LoadingDialog.dismiss(progressDialog);
                if (AppUtils2.isNetworkAvailable(BankingDetailsActivity.this))
                    Toast.makeText(BankingDetailsActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(BankingDetailsActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        });
        networkRequest.execute(ServiceUrls.changeRefundModeUrl + "&refund_id=" + refund_id + "&user_neft_id=" + neft_id);
    }

    /**
     * The confirmation uses a custom layout, and its heading and text are filled in after the
     * builder has shown it.
     */
    private void showCBtoNeftSuccess() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_refund_cb_neft, null, false);
        dialogBuilder.setView(view);
        AlertDialog dialog = dialogBuilder.show();
        ((TextView) view.findViewById(R.id.tv_heading)).setText(R.string.thankyou);
        TextView infoTV = ((TextView) view.findViewById(R.id.tv_info));
        // A positive amount is written into the sentence; for example, 150 gives "We will refund
        // 150 ...". Zero or less uses the wording with no amount.
        if (cbtoNeftEligibileAmount > 0) {
            infoTV.setText("We will refund " + cbtoNeftEligibileAmount + " CluesBucks in the bank detail provided by you.");
        } else {
            infoTV.setText("We will refund CluesBucks in the bank detail provided by you.");
        }
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when "return_filed" exists on the bus is it posted, followed by
                // "close_this_page". The activity finishes either way.
                if(EventBus.getInstance().hasEvent("return_filed")){
                    EventBus.getInstance().post("return_filed", "");
                    EventBus.getInstance().post("close_this_page", null);
                }

                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the refresh listener so the bus stops calling this activity. In both return
        // modes nothing was registered, and any exception is logged.
        try {
            EventBus.getInstance().unregister(REFRESH_THIS_PAGE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
