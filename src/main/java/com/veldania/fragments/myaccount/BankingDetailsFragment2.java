/*
 * Shows the user's saved bank accounts, passed in through the fragment arguments, in a list, and
 * drives every action on them. Row clicks open add or edit screens, or toggle an account's active
 * flag through a POST after a confirmation dialog. The continue button either hands the refund id
 * and the selected account to the host activity, or, in C2B mode, updates a cart line and then
 * places an order. The edit, status and C2B requests all show and dismiss the one shared
 * progressDialog field.
 */
package com.veldania.fragments.myaccount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.myaccount.BankingDetailsActivity;
import com.veldania.activities.myaccount.CluesbucksRefundActivity;
import com.veldania.adapter.myaccount.BankAccountAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.AnalyticsTracker.PageEventBuilder;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.myaccount.BankAccountBean;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public class BankingDetailsFragment2 extends Fragment {

    //member variables declaration
    private String userId;
    /**
     * Taken from the arguments and given to the adapter as is; stays null when no arguments were
     * passed. Edit and status actions index into it by adapter position.
     */
    private ArrayList<BankAccountBean> bankAccounts;
    /**
     * When true, the continue button is shown and the adapter is told not to allow selection; when
     * false, the button is hidden.
     */
    private boolean isForRefund = false;
    private BankAccountAdapter adapter;
    /**
     * Passed unchanged to the host activity's transfer call when continue is pressed outside C2B
     * mode.
     */
    private String refundId;
    /**
     * Each request replaces this field before it starts, and that request's callback dismisses it.
     */
    private LoadingDialog progressDialog;
    /**
     * In C2B mode continue places an order, and add/edit open AddBankAccountFragment instead of
     * BankingDetailsFragment.
     */
    private boolean isFromC2b = false;
    /**
     * Used only in C2B mode: addressId becomes user_profile_id of the order, priceResale goes into
     * the button label, and productId into the cart update.
     */
    private String addressId;
    private String priceResale;
    private String productId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to an empty string when no id is stored; the status toggle request sends this
        // value.
        userId = PrefsHelper.getString(getActivity(), "user_id", "");

        Bundle bundle = getArguments();
        setHasOptionsMenu(true);


        // With no arguments every field keeps its default, so both modes are off and the list
        // stays null.
        if (AppUtils2.isNotEmpty(bundle)) {
            bankAccounts = bundle.getParcelableArrayList("user_bank_details_list");
            refundId = bundle.getString("refund_id");
            isForRefund = bundle.getBoolean("is_for_refund");

            addressId = bundle.getString("address_id");
            isFromC2b = bundle.getBoolean("is_from_c2b");
            priceResale = bundle.getString("price_resale");
            productId = bundle.getString("product_id");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.banking_details_main, container, false);

        RecyclerView bankingRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_bankingdetails);
        adapter = new BankAccountAdapter(getActivity(), bankAccounts);
        bankingRecyclerView.setAdapter(adapter);
        bankingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Selection is enabled only outside refund mode.
        adapter.setSelectable(!isForRefund);

        adapter.setOnItemClickListener((View clickedView, int position) -> onItemAction(clickedView, position));

        TextView continueTextView = (TextView) view.findViewById(R.id.tv_continue);

        if (isForRefund)
            continueTextView.setVisibility(View.VISIBLE);
        else
            continueTextView.setVisibility(View.GONE);
        // In C2B mode the label changes only when a price is present: priceResale "1500" gives
        // "PLACE ORDER  @ ₹ 1500". Otherwise the layout's own text stays. Outside C2B mode the
        // label is always the continue string.
        if (isFromC2b) {
            if (AppUtils2.isNotEmpty(priceResale))
                continueTextView.setText("PLACE ORDER " + " " + "@" + " " + "\u20B9" + " " + priceResale);
        } else
            continueTextView.setText(getString(R.string.continue_btn));
        continueTextView.setOnClickListener((View v) -> onContinueClick(v));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracking errors are caught and printed, so resuming never fails because of analytics.
        try {
            Hashtable<String, Object> map = new Hashtable<>();
            String pageNameStr = "Home:My Account:Bank Details";

            String pageType = "My Account:My Profile:Bank Details";
            map.put("pageName.page", pageNameStr);
            map.put("cat.pageType", pageType);
            map.put("cat.metaLevProp", "My Profile:Bank Details");
            map.put("cat.subLevProp", "Bank Details");
            map.put("cat.leafLevProp", "Bank Details");
            AnalyticsTracker.trackState(getContext(), pageNameStr, map);
            LogUtils.logCrashlytics("Bank Details Fragment Opened.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onItemAction(View clickedView, int position) {
        // One listener serves every clickable row view, and the clicked view's id picks the
        // action.
        if (clickedView.getId() == R.id.cardview_bankingdetails_add_new_account) {
            if (isFromC2b) {
                Fragment fragment = new AddBankAccountFragment();
                // The add screen opened from C2B mode gets no arguments.
                Bundle bundle = null;
                fragment.setArguments(bundle);

                if (getActivity() != null) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // add keeps this list underneath, and the back stack entry lets back return to
                    // it.
                    fragmentTransaction.add(R.id.container_fragment, fragment);
                    fragmentTransaction.addToBackStack(AddBankAccountFragment.class.getName()).commit();
                }
            } else
                openAddAccount();
        } else if (clickedView.getId() == R.id.tv_bankingdetails_editaccount) {
            try {
                trackEvent(getContext(), "Bank Details Edit", "Edit bank account clicked");

                if (AppUtils2.isNotEmpty(bankAccounts)) {
                    // Only accounts flagged "Y" (active) may be edited; the others only get a
                    // toast.
                    if (bankAccounts.get(position).activeFlag
                            .equalsIgnoreCase("Y"))
                        openEditAccount(bankAccounts.get(position).neftId);
                    else {
                        Toast.makeText(getActivity(),
                                "Activate account to edit",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (clickedView.getId() == R.id.tv_bankingdetails_deactivateacc) {
            try {
                // The text stays empty if the flag is neither Y nor N or the activity is gone; the
                // prompt is shown anyway.
                String statusPromt = "";
                if (AppUtils2.isNotEmpty(bankAccounts.get(position))) {
                    if (bankAccounts.get(position).activeFlag.equalsIgnoreCase("N")) {
                        trackEvent(getContext(), "BankAccActivated", "Activate bank account clicked");
                        if (getActivity() != null)
                            statusPromt = getActivity().getResources().getString(R.string.alert_banking_activate);

                    } else if (bankAccounts.get(position).activeFlag
                            .equalsIgnoreCase("Y")) {
                        trackEvent(getContext(), "BankAccDeactivated", "Deactivate bank account clicked");

                        if (getActivity() != null)
                            statusPromt = getActivity().getResources().getString(R.string.alert_banking_deactivate);

                    }
                    showStatusPrompt(position, bankAccounts.get(position),
                            statusPromt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onContinueClick(View clickedView) {

        // An empty id means no account is selected.
        if (adapter.getSelectedAccountId().equalsIgnoreCase("")) {
            Toast.makeText(getContext(), "Please select a Bank to continue or add new bank account.", Toast.LENGTH_SHORT).show();
        } else {
            if (isFromC2b) {
                if (AppUtils2.isNotEmpty(adapter.getSelectedAccountId())) {
                    verifyAccount(adapter.getSelectedAccountId());
                } else {
                    Toast.makeText(getContext(), "Please select a Bank to continue or add new bank account.", Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    PageEventBuilder pageEventBuilder = new PageEventBuilder();
                    pageEventBuilder.setPage("CB to NEFT start");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                if (AppUtils2.isNotEmpty(adapter.getSelectedAccountId())) {
                    // CluesbucksRefundActivity is checked first; any other attached host is cast
                    // to BankingDetailsActivity.
                    if (getActivity() instanceof CluesbucksRefundActivity) {
                        ((CluesbucksRefundActivity) getActivity()).submitCbToNeft(refundId, adapter.getSelectedAccountId());
                    } else if (getActivity() != null) {
                        BankingDetailsActivity bankingDetailsActivity = (BankingDetailsActivity) getActivity();
                        bankingDetailsActivity.transferCbToNeft(refundId, adapter.getSelectedAccountId());
                    }
                } else {

                    Toast.makeText(getContext(), getString(R.string.error_occur), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                }

            }

        }


    }

    /**
     * Callback for the edit fetch; it keeps the bank id so the edit screen can be told which
     * account it edits.
     */
    class EditAccountListener implements TokenRequester.Listener<String> {
        private String bankId;

        EditAccountListener(String bankId) {
            this.bankId = bankId;
        }

        @Override
        public String parseResponse(String response) {
            return response;
        }

        @Override
        public void onSuccess(String response) {
            LoadingDialog.dismiss(progressDialog);
            if (null != response) {
                try {
                    // Parsing and then serialising again means a body that is not a JSON object
                    // throws, is logged, and opens no screen.
                    JSONObject jsonResponse = new JSONObject(response);

                    Bundle bundle = new Bundle();
                    bundle.putString("edit_bank_json", jsonResponse.toString());
                    bundle.putBoolean("isedit_bankingdetails", true);
                    bundle.putString("user_bank_id", bankId);

                    if (isFromC2b) {
                        Fragment fragment = new AddBankAccountFragment();
                        fragment.setArguments(bundle);
                        if (getActivity() != null) {
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(R.id.container_fragment, fragment);
                            // The response may arrive after state is saved; a plain commit would
                            // throw IllegalStateException in that case.
                            fragmentTransaction.addToBackStack(AddBankAccountFragment.class.getName()).commitAllowingStateLoss();
                        }
                    } else {
                        Fragment fragment = new BankingDetailsFragment();
                        fragment.setArguments(bundle);
                        if (getActivity() != null) {
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(R.id.container_fragment, fragment);
                            fragmentTransaction.addToBackStack(BankingDetailsFragment.class.getName()).commitAllowingStateLoss();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }

        @Override
        public void onError(VolleyError error) {
            // Dismissed before the isAdded check, so the dialog closes even when the fragment is
            // detached; getString below needs the fragment attached.
            LoadingDialog.dismiss(progressDialog);
            if (!isAdded())
                return;
            String errMsg;
            if (AppUtils2.isNetworkAvailable(getActivity()))
                errMsg = getString(R.string.error_server);
            else
                errMsg = getString(R.string.noInternetConn);

            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private static void onDialogCancel(final Dialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * Confirms both activation and deactivation, since the same prompt serves both.
     */
    private void onDeactivateConfirmed(final Dialog dialog, final int pos, final BankAccountBean reqParams, View view) {
        dialog.cancel();
        toggleAccountStatus(pos, reqParams);
    }

    private void openAddAccount() {
        trackEvent(getContext(), "Bank Details Add", "Add bank account clicked");

        // Only the extra_is_from_return flag is forwarded; without arguments the new fragment gets
        // none.
        Fragment fragment = new BankingDetailsFragment();
        Bundle bundle = null;
        if (getArguments() != null) {
            bundle = new Bundle();
            bundle.putBoolean("extra_is_from_return", getArguments().getBoolean("extra_is_from_return"));
            fragment.setArguments(bundle);
        }

        if (getActivity() != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container_fragment, fragment);
            fragmentTransaction.addToBackStack(BankingDetailsFragment.class.getName()).commit();
        }
    }

    private void openEditAccount(String bankId) {
        // Stored in the field so EditAccountListener can dismiss it.
        progressDialog = LoadingDialog.show(getActivity(), "", "");
        String userId = PrefsHelper.getString(getActivity(), "user_id", "");
        EditAccountListener dataListener = new EditAccountListener(bankId);
        TokenRequester<String> rq = new TokenRequester<>(getActivity(), dataListener);
        rq.setMethod(Request.Method.POST);
        JSONObject objToSend = new JSONObject();
        try {
            objToSend.put("key", "YOUR_API_KEY");
            objToSend.put("platform", "A");
            objToSend.put("user_id", userId);
            objToSend.put("user_neft_id", bankId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // The POST body carries the user and account ids; the token parameters are added through
        // setUseTokenParams.
        rq.setRequestBody(objToSend.toString());
        rq.setUseTokenParams(true);
        rq.fetch(ServiceUrls.bankDetailsUrl);
    }

    private void showStatusPrompt(final int pos, final BankAccountBean rq, String msg) {

        // Returns without a dialog when the fragment or its activity is no longer usable, since
        // the builder needs a live window.
        if (!(isAdded() && AppUtils2.isContextAlive(getActivity())))
            return;

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        View popUpView1 = View.inflate(getActivity(),
                R.layout.banking_details_prompt, null);

        View promtPositiveButton = popUpView1.findViewById(R.id.btn_positive);
        View promtNegativeButton = popUpView1.findViewById(R.id.btn_negative);

        TextView promtMsg = (TextView) popUpView1
                .findViewById(R.id.tv_banking_promptmsg);
        promtMsg.setText(msg);

        builder1.setView(popUpView1);
        final Dialog ad1 = builder1.create();

        // Positive toggles the account status after closing the dialog; negative only closes it.
        promtPositiveButton.setOnClickListener((View clicked) -> onDeactivateConfirmed(ad1, pos, rq, clicked));
        promtNegativeButton.setOnClickListener((View clicked) -> onDialogCancel(ad1, clicked));

        ad1.show();
    }

    private void toggleAccountStatus(final int position, final BankAccountBean reqParams) {

        progressDialog = new LoadingDialog(getActivity());
        progressDialog.show();

        TokenRequester.Listener<String> dataListener = new TokenRequester.Listener<String>() {
            @Override
            public String parseResponse(String response) {
                return response;
            }

            @Override
            public void onSuccess(String response) {

                LoadingDialog.dismiss(progressDialog);

                if (null != response) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // Only a "status" of "200" changes local state; any other value leaves the
                        // row as it was.
                        String statusCode = JsonUtils.optString(
                                "status", jsonResponse);

                        if ((statusCode != null)
                                && statusCode.equalsIgnoreCase("200")) {

                            // Reads the adapter's list at the position captured when the prompt
                            // opened.
                            BankAccountBean currObject = adapter.getAccounts()
                                    .get(position);
                            // Flips the flag locally instead of reloading. For example, "Y"
                            // becomes "N" after a successful deactivate, and notifyItemChanged
                            // redraws just that row.
                            if (AppUtils2.isNotEmpty(currObject)
                                    && currObject.activeFlag
                                    .equalsIgnoreCase("Y"))
                                currObject.activeFlag = "N";
                            else if (AppUtils2.isNotEmpty(currObject)
                                    && currObject.activeFlag
                                    .equalsIgnoreCase("N"))
                                currObject.activeFlag = "Y";

                            adapter.notifyItemChanged(position);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

                LoadingDialog.dismiss(progressDialog);
                if (!isAdded())
                    return;

                if (AppUtils2.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(),
                            getString(R.string.error_server),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.noInternetConn),
                            Toast.LENGTH_SHORT).show();
                }

            }
        };

        // If reqParams is empty, the body sent is "{}".
        JSONObject objToSend = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(reqParams)) {
                objToSend = new JSONObject();
                objToSend.put("user_id", userId);
                objToSend.put("user_neft_id", reqParams.neftId);
                objToSend.put("update_account_status", 1);
                objToSend.put("platform",
                        "A");
                // Requests the opposite of the current flag: "N" asks for "Y", and anything else
                // asks for "N".
                if (reqParams.activeFlag
                        .equalsIgnoreCase("N"))
                    objToSend.put("is_active", "Y");

                else
                    objToSend.put("is_active", "N");

            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        TokenRequester<String> rq = new TokenRequester<>(getActivity(), dataListener);
        rq.setMethod(Request.Method.POST);
        rq.setRequestBody(objToSend.toString());
        rq.setUseTokenParams(true);
        rq.fetch(ServiceUrls.addBankDetailsUrl);
    }


    /**
     * Updates the cart line for productId first. The refund order follows from onNeftVerified,
     * only when that update succeeded (code 0); CartApi has already shown its error otherwise.
     */
    private void verifyAccount(String accountId) {

        progressDialog = LoadingDialog.show(getActivity(), "", "");

        CartProductBean cartProductBean = new CartProductBean();
        cartProductBean.productId = productId;
        cartProductBean.mrp = 1;
        cartProductBean.discountPercent = 1;
        // The cart callback's error code decides whether the order is submitted.
        CartApi.getInstance().updateCartProduct(getActivity(), cartProductBean, null, 0, (String response, int errorCode) -> onNeftVerified(accountId, response, errorCode));
    }

    private void onNeftVerified(String accountId, String response, int statusCode) {
        LoadingDialog.dismiss(progressDialog);
        // Any nonzero code ends the flow here after the dialog is dismissed.
        if (statusCode == 0)
            submitRefundRequest(accountId);
    }

    private void submitRefundRequest(String accountId) {
        try {

            // The order body uses fixed service, payment and shipping values, with addressId as
            // the profile id; the chosen account travels inside order_flags under "BDI".
            JSONObject reqobj = new JSONObject();
            reqobj.put("user_id", PrefsHelper.getString(getActivity(), "user_id", ""));
            reqobj.put("cart_service_id", 5);
            reqobj.put("platform", "A");
            reqobj.put("payment_option_id", 61);
            reqobj.put("user_profile_id", addressId);
            reqobj.put("self_shipped", 1);

            JSONObject metaDataObj = new JSONObject();
            metaDataObj.put("C2B", 5);
            metaDataObj.put("BDI", accountId);
            reqobj.put("order_flags", metaDataObj);
            CartApi.getInstance().placeC2BOrder(getActivity(), reqobj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action string is both the tracked action name and the "appclick" value; errors are
     * printed and swallowed so callers carry on.
     */
    public static void trackEvent(Context context, String action, String log) {
        try {
            Hashtable<String, Object> ctxData = new Hashtable<>();
            ctxData.put("appclick", action);
            AnalyticsTracker.trackAction(context, action, ctxData);
            LogUtils.logCrashlytics(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
