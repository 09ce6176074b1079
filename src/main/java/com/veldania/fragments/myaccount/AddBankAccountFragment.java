/*
 * Collects a bank account (holder name, account number typed twice, IFSC code) in a form, checks
 * it locally, and posts it to a service to add a new account or edit an existing one. Arguments
 * read in onCreate choose edit mode and supply a JSON payload whose bank_details entries seed
 * bankId, bankName and branchName and, in onCreateView, prefill the inputs. Those three bank
 * fields are rewritten whenever an 11-character IFSC triggers fetchBankByIfsc, or when the IFSC
 * finder dialog returns through onActivityResult with request code 11. The save click sends
 * whatever values they hold at that moment. On a successful save it posts refresh events, sets the
 * profile refresh flag, and finishes the activity or pops its fragments.
 */
package com.veldania.fragments.myaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.myaccount.BankingDetailsActivity;
import com.veldania.activities.myaccount.ProfileDetailActivity;
import com.veldania.dialog.IfscFinderDialog;
import com.veldania.eventbus.EventBus;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.WordUtils;
import com.veldania.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so the save button, the find-IFSC link and the terms text all
 * arrive at the single onClick, which branches on the view id.
 */
public class AddBankAccountFragment extends Fragment implements View.OnClickListener {

    private TextView addAccountButton;
    private CheckBox tncCheckBox;
    private TextInputLayout confirmAccountNumberLayout;
    private EditText confirmAccountNumberInput;
    private TextInputLayout accountNumberLayout;
    private EditText accountNumberInput;
    private TextInputLayout ifscLayout;
    private EditText ifscInput;
    private TextInputLayout accountHolderLayout;
    private EditText accountHolderInput;
    private TextInputLayout tncLayout;
    /**
     * Raw JSON from the "edit_bank_json" argument, read as {"response":{"bank_details":[...]}}; it
     * is parsed once in onCreate for bank ids and again in onCreateView for the visible fields.
     */
    private String bankDetailsJson;
    /**
     * Read from the "extra_is_from_return" argument; the success handler reads that same argument
     * again to decide whether to finish the host activity.
     */
    private Boolean isFromReturn = false;
    private Boolean isEditMode = false;
    /**
     * Set only while prefilling from bankDetailsJson and sent as user_neft_id only on edit saves;
     * it stays null when nothing was prefilled.
     */
    private String neftId;
    /**
     * bankId, branchName and bankName have three writers: onCreate, the IFSC lookup response and
     * the finder dialog result. Whichever ran last supplies the values that get saved.
     */
    private String bankId;
    private String branchName;
    private String bankName;

    /**
     * @return true if all fields validated successfully, else false
     */
    private boolean validateInputs() {
        // Every check runs even after an earlier one fails, so all bad fields show their errors
        // together. Each failure calls focusView, so focus ends on the last failing field, which
        // is the terms checkbox whenever it is unchecked.
        boolean isValidate = false;
        if (accountNumberInput.getText().toString().trim().isEmpty()) {
            accountNumberLayout.setError(getResources().getString(R.string.empty_account_number));
            focusView(accountNumberInput);
        } else {
            isValidate = true;
            accountNumberLayout.setError(null);
        }

        // The trimmed length must be between 6 and 28. For example, "12345" fails and "123456"
        // passes. An empty field fails here too, so this message replaces the empty-number message
        // set just above.
        if (accountNumberInput.getText().toString().trim().isEmpty() || accountNumberInput.getText().toString().trim().length() < 6 || accountNumberInput.getText().toString().trim().length() > 28) {
            isValidate = false;
            if (getActivity() != null) {
                accountNumberLayout.setError(getActivity().getResources().getString(R.string.invalid_banking_bankaccnumber));
            }
            focusView(accountNumberInput);
        } else {
            accountNumberLayout.setError(null);
        }

        // Both values are trimmed before comparing, so "123456 " and "123456" count as a match.
        if (!(accountNumberInput.getText().toString().trim()).
                equals(confirmAccountNumberInput.getText().toString().trim())) {
            isValidate = false;
            focusView(confirmAccountNumberInput);
            if (getActivity() != null) {
                confirmAccountNumberLayout.setError(getActivity().getResources().getString(R.string.account_number_mismatch));
            }
        }

        // The whole trimmed string must be four letters or '*', then the digit 0, then six
        // letters, digits or '*', which makes 11 characters in all. "ABCD0123456" passes, and
        // "ABCD1123456" fails at the fifth character. Lower case is accepted.
        if (ifscInput.getText().toString().trim().isEmpty() || !ifscInput.getText().toString().trim().matches("[A-Za-z*]{4}[0][0-9A-Za-z*]{6}")) {
            ifscLayout.setError(getResources().getString(R.string.invalid_banking_bankifsccode));
            focusView(ifscInput);
            isValidate = false;
        } else {
            ifscLayout.setError(null);
        }

        if (accountHolderInput.getText().toString().trim().isEmpty()) {
            isValidate = false;
            accountHolderLayout.setError(getResources().getString(R.string.account_holder_name));
            focusView(accountHolderInput);
        } else {
            accountHolderLayout.setError(null);
        }

        // An unchecked box dims the save button to 0.2 alpha but does not disable it, so clicks
        // still reach this method and are rejected here.
        if (!tncCheckBox.isChecked()) {
            tncLayout.setError("Please accept Terms and conditions");
            focusView(tncCheckBox);
            addAccountButton.setAlpha(0.2f);
            isValidate = false;
        } else {
            tncLayout.setError(null);
            tncLayout.setError(null);
            addAccountButton.setAlpha(1f);
        }
        return isValidate;
    }

    /**
     * Called on every checkbox toggle, so the button's alpha follows the box without waiting for a
     * save attempt.
     */
    private void updateTncAlpha(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            addAccountButton.setAlpha(1f);
        } else {
            addAccountButton.setAlpha(0.2f);
        }
    }

    /**
     * @param view The error view for which focus is adjusted
     */
    private void focusView(View view) {
        // Skipped when the fragment is detached. The soft keyboard is forced visible only when the
        // view actually accepted focus.
        if (getActivity() != null) {
            if (view.requestFocus()) {
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 11 matches the request code given to the finder dialog in onClick. The three bank
        // fields are overwritten from the extras even when ifsc_code is absent, which leaves them
        // possibly null while the IFSC text stays unchanged.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            final Bundle extras = data.getExtras();
            if (extras != null) {
                String ifsc = extras.getString("ifsc_code");
                bankId = extras.getString("bank_id");
                branchName = extras.getString("bank_branch");
                bankName = extras.getString("bank_name");

                if (ifsc != null) {
                    // Setting an 11-character code fires the IFSC watcher, which calls
                    // fetchBankByIfsc. If that lookup succeeds, its bank values replace the ones
                    // just taken from the dialog.
                    ifscInput.setText(ifsc);
                } else {
                    Toast.makeText(getActivity(),"No IFSC found",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.banking_details_add_new_account, container, false);

        TextView tncTextView = (TextView) view.findViewById(R.id.tv_banking_details_tnc);
        addAccountButton = (TextView) view.findViewById(R.id.btn_banking_details_add_account);
        tncCheckBox = (CheckBox) view.findViewById(R.id.checkbox_banking_details_tnc);
        tncLayout = (TextInputLayout) view.findViewById(R.id.til_checkbox_banking_details_tnc);
        TextView findIfsc = (TextView) view.findViewById(R.id.find_ifsc);

        confirmAccountNumberLayout = (TextInputLayout) view.findViewById(R.id.til_confirm_bank_account_number);
        confirmAccountNumberInput = (EditText) view.findViewById(R.id.et_confirm_bank_account_number);
        accountNumberLayout = (TextInputLayout) view.findViewById(R.id.til_bank_account_number);
        accountNumberInput = (EditText) view.findViewById(R.id.et_bank_account_number);
        ifscLayout = (TextInputLayout) view.findViewById(R.id.til_enter_ifsc);
        ifscInput = (EditText) view.findViewById(R.id.et_enter_ifsc);
        accountHolderLayout = (TextInputLayout) view.findViewById(R.id.til_account_holder_name);
        accountHolderInput = (EditText) view.findViewById(R.id.et_account_holder_name);

        addAccountButton.setText(getString(R.string.save).toUpperCase());
        addAccountButton.setOnClickListener(this);
        tncTextView.setOnClickListener(this);
        findIfsc.setOnClickListener(this);

        // This listener is registered before the edit-mode prefill below, so prefilling an
        // 11-character IFSC also starts a lookup.
        ifscInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Both callbacks clear the error, so any server or validation message vanishes on
                // the first keystroke.
                ifscLayout.setError(null);

            }


            @Override
            public void afterTextChanged(Editable editable) {
                if (ifscLayout != null) {
                    ifscLayout.setError(null);
                }
                int c = editable.length();
                // A complete IFSC code has 11 characters
                if (c == 11) {
                    // A request goes out each time the length becomes 11, including after deleting
                    // and retyping a character. The regex in validateInputs is not applied first.
                    fetchBankByIfsc(editable.toString());
                }
            }
        });

        tncCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> updateTncAlpha(compoundButton,isChecked));
        // For each entry, every field is overwritten, so the last entry's values are what remain,
        // matching the entry onCreate used for the bank ids. A missing key makes getString throw,
        // and fields after it in that entry keep their earlier values.
        if (isEditMode) {
            try {
                if (isFromReturn) {
                    JSONObject jsonObject = new JSONObject(bankDetailsJson);
                    JSONObject primaryNode = JsonUtils.getJsonObject("response", jsonObject);
                    JSONArray bankDetailsArray = JsonUtils.getJsonArray("bank_details", primaryNode);
                    if (bankDetailsArray != null) {
                        for (int j = 0; j < bankDetailsArray.length(); j++) {
                            JSONObject object = bankDetailsArray.getJSONObject(j);
                            accountHolderInput.setText(object.getString("account_holder_name"));
                            accountNumberInput.setText(object.getString("account_no"));
                            confirmAccountNumberInput.setText(object.getString("account_no"));
                            ifscInput.setText(object.getString("ifsc_code"));
                            neftId = object.getString("user_neft_id");
                        }
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(bankDetailsJson);
                    JSONObject primaryNode = JsonUtils.getJsonObject("response", jsonObject);
                    JSONArray bankDetailsArray = JsonUtils.getJsonArray("bank_details", primaryNode);
                    if (bankDetailsArray != null) {
                        for (int j = 0; j < bankDetailsArray.length(); j++) {
                            JSONObject object = bankDetailsArray.getJSONObject(j);
                            accountHolderInput.setText(object.getString("account_holder_name"));
                            accountNumberInput.setText(object.getString("account_no"));
                            confirmAccountNumberInput.setText(object.getString("account_no"));
                            ifscInput.setText(object.getString("ifsc_code"));
                            neftId = object.getString("user_neft_id");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_banking_details_add_account) {
            // No request is built unless every field passes, so a rejected click only shows
            // errors.
            if (validateInputs()) {
                JSONObject jsonObject = new JSONObject();
                // Both payloads carry the same keys, except that only the edit payload includes
                // user_neft_id.
                if (isEditMode) {
                    try {
                        jsonObject.put("user_id", PrefsHelper.getString(getActivity(), "user_id", ""));
                        jsonObject.put("user_neft_id", neftId);
                        jsonObject.put("account_name", accountHolderInput.getText().toString().trim());
                        jsonObject.put("bank_id", bankId);
                        jsonObject.put("bank_branch", branchName);
                        jsonObject.put("bank_name", bankName);
                        jsonObject.put("account_no", accountNumberInput.getText().toString().trim());
                        jsonObject.put("ifsc_code", ifscInput.getText().toString().trim());
                        jsonObject.put("bank_account_type", "Savings");
                        jsonObject.put("source", "A");
                        // Long.parseLong throws NumberFormatException when the stored user_id is
                        // empty or not numeric. The catch only logs, so the keys after this line
                        // are missing and the partly built object is still submitted.
                        jsonObject.put("login_user_id", Long.parseLong(PrefsHelper.getString(getActivity(), "user_id", "")));
                        jsonObject.put("key", "YOUR_API_KEY");
                        // The value holds a literal backslash before each slash, because each "\\"
                        // in the Java literal is one backslash character.
                        jsonObject.put("rquest", "atom\\/user\\/addBankDetails");
                        jsonObject.put("platform", "A");
                        jsonObject.put("ttl", PrefsHelper.getString(getActivity(), "ttl", ""));
                        jsonObject.put("token", PrefsHelper.getString(getActivity(), "token", ""));
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                } else {
                    try {
                        jsonObject.put("user_id", PrefsHelper.getString(getActivity(), "user_id", ""));
                        jsonObject.put("source", "A");
                        jsonObject.put("login_user_id", Long.parseLong(PrefsHelper.getString(getActivity(), "user_id", "")));
                        jsonObject.put("bank_name", bankName);
                        jsonObject.put("bank_branch", branchName);
                        jsonObject.put("account_name", accountHolderInput.getText().toString().trim());
                        jsonObject.put("bank_account_type", "Savings");
                        jsonObject.put("account_no", accountNumberInput.getText().toString().trim());
                        jsonObject.put("ifsc_code", ifscInput.getText().toString().trim());
                        jsonObject.put("rquest", "atom\\/user\\/addBankDetails");
                        jsonObject.put("key", "YOUR_API_KEY");
                        jsonObject.put("platform", "A");
                        jsonObject.put("bank_id", bankId);
                        jsonObject.put("ttl", PrefsHelper.getString(getActivity(), "ttl", ""));
                        jsonObject.put("token", PrefsHelper.getString(getActivity(), "token", ""));
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
                // The keyboard is hidden before the request starts, so it is not left over the
                // loading dialog.
                AppUtils2.hideKeyboard(getActivity());
                submitBankDetails(isEditMode, jsonObject);
            }
        } else if (view.getId() == R.id.find_ifsc) {
            if (getActivity() != null) {
                IfscFinderDialog ifscFinderDialog = IfscFinderDialog.newInstance();
                // Registering this fragment as target with code 11 routes the dialog's result to
                // onActivityResult.
                ifscFinderDialog.setTargetFragment(AddBankAccountFragment.this, 11
                );
                ifscFinderDialog.show(getActivity().getSupportFragmentManager(), IfscFinderDialog.TAG);
            }
        }
    }

    private void notifyReturnToBanking() {
        if (getActivity() != null) {
            // Casts without checking the activity type. The only caller guards it with an
            // instanceof check first.
            boolean isRefund = ((BankingDetailsActivity) getActivity()).isRefundMode();
            if (isRefund) {
                // The "return_filed" event is posted only when the host activity reports refund
                // mode.
                EventBus.getInstance().post("return_filed", "");
            }
        }
    }

    private void submitBankDetails(final boolean isEdit, JSONObject jsonObject) {
        // Both onSuccess and onError dismiss this dialog, so it is closed on either outcome.
        final LoadingDialog loadingDialog = LoadingDialog.show(getActivity(), "", "Adding details");
        final TokenRequester.Listener<String> callback = new TokenRequester.Listener<String>() {

            @Override
            public void onSuccess(String string) {
                LoadingDialog.dismiss(loadingDialog);
                JSONObject jsonObject;
                if (string != null) {
                    try {
                        jsonObject = new JSONObject(string);
                        String result = JsonUtils.optString("status", jsonObject);
                        // The status is compared as text with "200", ignoring case. Any other
                        // value, or a missing status, shows the server's message, capitalized,
                        // instead.
                        if (result != null && result.equalsIgnoreCase("200")) {
                            // The notification back to the banking screen happens only after an
                            // add, not after an edit.
                            if (!isEdit) {
                                Toast.makeText(getActivity(), "Banking account added successfully", Toast.LENGTH_SHORT).show();
                                if (getActivity() instanceof BankingDetailsActivity) {
                                    notifyReturnToBanking();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Banking details edited successfully", Toast.LENGTH_SHORT).show();
                            }
                            // This static flag is set for ProfileDetailActivity to read when it
                            // next reloads.
                            ProfileDetailActivity.refreshRequested = true;

                            // Each post-success step has its own try block, so an exception in one
                            // event post or navigation step does not skip the steps after it.
                            try {
                                EventBus.getInstance().post("refresh_this_page", null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                EventBus.getInstance().post("refresh_bank_list", null);
                                if (getActivity() != null) {
                                    // Finishes the host activity only when the fragment was opened
                                    // with extra_is_from_return set. popAllFragments is still
                                    // attempted afterwards.
                                    if (getArguments() != null && getArguments().getBoolean("extra_is_from_return")) {
                                        getActivity().finish();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                if (getActivity() != null) {
                                    ((BaseActivity) getActivity()).popAllFragments();
                                }
                            } catch (Exception ex) {
                                LogUtils.logException(ex);
                            }
                        } else {
                            String message = JsonUtils.optString("message", jsonObject);
                            Toast.makeText(getActivity(), WordUtils.capitalize(message), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e1) {
                        LogUtils.logException(e1);
                    }
                }
            }

            @Override
            public String parseResponse(final String string) {
                // Returns the body unchanged, so onSuccess receives the raw response text to parse
                // itself.
                return string;
            }

            @Override
            public void onError(VolleyError error) {
                // On a network failure the only visible effect is the dismissed dialog; no message
                // is shown and no fields change.
                LoadingDialog.dismiss(loadingDialog);
            }


        };
        TokenRequester tokenRequester = new TokenRequester<String>
                (getActivity(), callback);
        tokenRequester.setMethod(Request.Method.POST);
        tokenRequester.setRequestBody(jsonObject.toString());
        tokenRequester.setUseTokenParams(true);
        tokenRequester.fetch(ServiceUrls.addBankDetailsUrl);
    }



    private void fetchBankByIfsc(final String ifscCode) {
        // This loading dialog is shown without a message, unlike the one shown for saving.
        final LoadingDialog loadingDialog = LoadingDialog.show(getActivity());
        final TokenRequester.Listener<String> callback = new TokenRequester.Listener<String>() {

            @Override
            public void onSuccess(String string) {
                LoadingDialog.dismiss(loadingDialog);
                JSONObject jsonObject;
                if (string != null) {
                    try {
                        jsonObject = new JSONObject(string);
                        String result = JsonUtils.optString("status", jsonObject);
                        JSONArray jsonArray = JsonUtils.getJsonArray("response", jsonObject);
                        // An empty "response" array means the code matched no branch. The error is
                        // shown and bankId, bankName and branchName keep their previous values.
                        // Anything else in "response" goes on to the status check.
                        if (jsonArray != null && jsonArray.length() == 0){
                            ifscLayout.setError("Please Enter Valid IFSC");
                            return;
                        }
                        if (result != null && result.equalsIgnoreCase("200")) {
                            // On success "response" is read as an object holding "bank" and
                            // "branch" nodes. Only the three bank fields are updated here; the
                            // IFSC text itself is left as typed.
                            JSONObject primaryNode = JsonUtils.getJsonObject("response", jsonObject);
                            JSONObject bankNode = JsonUtils.getJsonObject("bank", primaryNode);
                            JSONObject branchNode = JsonUtils.getJsonObject("branch", primaryNode);

                            bankId = JsonUtils.optString("bank_id", bankNode);
                            bankName = JsonUtils.optString("bank_name", bankNode);
                            branchName = JsonUtils.optString("branch_name", branchNode);
                        }
                        else {
                            String message = JsonUtils.optString("message", jsonObject);
                            // A non-200 status both marks the field and shows the server message,
                            // so the user sees the error in two places.
                            ifscLayout.setError("Please Enter Valid IFSC");
                            Toast.makeText(getActivity(), WordUtils.capitalize(message), Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e1) {
                        LogUtils.logException(e1);
                    }
                }
            }

            @Override
            public String parseResponse(final String string) {
                return string;
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(loadingDialog);
            }
        };
        TokenRequester tokenRequester = new TokenRequester<String>
                (getActivity(), callback);
        tokenRequester.setMethod(Request.Method.POST);
        // Unlike the save request, this call is sent form-encoded rather than as JSON, and its
        // fields are built as a JSON object that is then handed to TokenRequester as the body
        // string.
        tokenRequester.setSendJsonContentType(false);
        tokenRequester.setContentType("application/x-www-form-urlencoded");
        tokenRequester.setAppendToParams(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ifsc_code", ifscCode);
            jsonObject.put("platform", "A");
            jsonObject.put("key", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tokenRequester.setRequestBody(jsonObject.toString());
        tokenRequester.fetch(ServiceUrls.ifscCodeUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the bank ids are already set when the inputs are
        // prefilled and the IFSC watcher fires.
        Bundle arguments = getArguments();
        // When there are no arguments, every flag stays false and the fragment opens in add mode
        // with empty bank fields.
        if (AppUtils2.isNotEmpty(arguments)) {
            bankDetailsJson = arguments.getString("edit_bank_json");
            isFromReturn = arguments.getBoolean("extra_is_from_return");
            isEditMode = arguments.getBoolean("isedit_bankingdetails");
            if (bankDetailsJson != null) {
                JSONObject bankObject = null;
                try {
                    JSONObject jsonObject = new JSONObject(bankDetailsJson);
                    JSONObject primaryNode = JsonUtils.getJsonObject("response", jsonObject);
                    JSONArray bankDetailsArray = JsonUtils.getJsonArray("bank_details", primaryNode);
                    if (bankDetailsArray != null) {
                        // The last entry of the list is used
                        for (int j = 0; j < bankDetailsArray.length(); j++) {
                            bankObject = bankDetailsArray.getJSONObject(j);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // bankObject is still null if parsing failed or the array was empty or absent, so
                // these three reads then receive a null object.
                bankId = JsonUtils.optString("bank_id", bankObject);
                branchName = JsonUtils.optString("bank_branch", bankObject);
                bankName = JsonUtils.optString("bank_name", bankObject);
            }

        }
    }
}
