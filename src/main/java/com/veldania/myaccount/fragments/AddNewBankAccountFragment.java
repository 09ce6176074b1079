/*
 * Runs the form for adding or editing a bank account, checking the IFSC as it is typed and posting
 * the account to the server. In onCreate the bundle arguments decide add or edit mode and seed the
 * bank id, name and branch from the edit JSON. Those three fields are later overwritten by the
 * IFSC bottom sheet result and by each successful IFSC lookup. They are then copied into the save
 * payload. onClick validates the form, builds the JSON body for the current mode and hands it to
 * addBankAccountRequest. On success that method notifies other screens through EventBus and closes
 * the flow.
 */
package com.veldania.myaccount.fragments;

import android.app.Activity;
import android.content.Context;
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
import com.veldania.eventbus.EventBus;
import com.veldania.fragments.FindIfscBottomSheetFragment;
import com.veldania.myaccount.BankingDetailsActivity;
import com.veldania.myaccount.ProfileDetailActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.WordUtils;
import com.veldania.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the save button, the terms text and the find-IFSC link, and
 * routes each view id in onClick.
 */
public class AddNewBankAccountFragment extends Fragment implements View.OnClickListener {
    /**
     * Sent as the key field in both the save body and the IFSC lookup body.
     */
    private static final String PASSKEY = "YOUR_API_KEY";
    private EditText editText_account_holder_name, editText_bankaccountnumber, editText_confirm_bankaccountnumber, editText_enter_ifsc;
    private TextView btnAddUpdate;
    private String userDataToEdit;
    private TextInputLayout textInputLayout_bankacccountnumber, textInputLayout_confirm_bankacccountnumber, textInputLayout_enter_ifsc;
    private TextInputLayout textInputLayout_account_holder_name;
    private CheckBox checkBoxTnc;
    private TextInputLayout tilCheckBoxTnc;
    private TextView tvTnc;
    private TextView find_ifsc_textView;
    /**
     * Only the IFSC lookup, the bottom sheet result or the edit JSON fill these, never the form.
     * Whichever of those wrote last supplies bank_id, bank_name and bank_branch in the save
     * payload.
     */
    private String bankName, bankBranch, bankId, userBankId, refundId;
    /**
     * Ties the IFSC bottom sheet to this fragment as its target, so its result comes back to
     * onActivityResult with this code.
     */
    private static final int REQUESTCODE = 11;
    private boolean isCbsToNeft = false;
    /**
     * Picks between the edit and add payloads in onClick and the edit or add toast after saving,
     * and makes onCreateView prefill the form.
     */
    private Boolean isEditBankingDetails = false;
    String userNeftId;
    String isActive;
    private Boolean from_return_flag = false;
    private FindIfscBottomSheetFragment bottomSheet;
    String ifsc;
    int flag = 0;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional: with no bundle the fragment stays in add mode, with every bank
        // field null until an IFSC is looked up or picked.
        Bundle bundle = getArguments();
        if (AppUtils2.isNotEmpty(bundle)) {
            userDataToEdit = bundle.getString("edit_bank_json");
            from_return_flag = bundle.getBoolean("extra_is_from_return");
            isEditBankingDetails = bundle.getBoolean("isedit_bankingdetails");
            userBankId = bundle.getString("user_bank_id");
            refundId = bundle.getString("refund_id");
            isCbsToNeft = bundle.getBoolean("is_for_refund");

            if (userDataToEdit != null) {
                JSONObject bankDetail = null;
                try {
                    JSONObject jSONObject = new JSONObject(userDataToEdit);
                    JSONObject responseJson = JsonUtils.getJsonObject("response", jSONObject);
                    JSONArray userDetailArray = JsonUtils.getJsonArray("bank_details", responseJson);
                    // Each pass overwrites bankDetail, so after the loop it holds the last entry
                    // of bank_details. That last entry's bank id, branch and name are what get
                    // read below.
                    for (int i = 0; i < userDetailArray.length(); i++) {
                        bankDetail = userDetailArray.getJSONObject(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs outside the try, so these reads still happen after a parse failure, with
                // bankDetail still null.
                bankId = JsonUtils.optString("bank_id", bankDetail);
                bankBranch = JsonUtils.optString("bank_branch", bankDetail);
                bankName = JsonUtils.optString("bank_name", bankDetail);

            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.banking_details_add_new_account, container, false);
        tvTnc = v.findViewById(R.id.tv_bankingdetails_tnc);
        btnAddUpdate = v.findViewById(R.id.btn_bankingdetails_addaccount);
        checkBoxTnc = v.findViewById(R.id.checkbox_bankingdetails_tnc);
        tilCheckBoxTnc = v.findViewById(R.id.til_checkbox_bankingdetails_tnc);
        find_ifsc_textView = v.findViewById(R.id.find_ifsc);

        textInputLayout_confirm_bankacccountnumber = v.findViewById(R.id.til_confirm_bankacccountnumber);
        editText_confirm_bankaccountnumber = v.findViewById(R.id.et_confirm_bankaccountnumber);
        textInputLayout_bankacccountnumber = v.findViewById(R.id.til_bankacccountnumber);
        editText_bankaccountnumber = v.findViewById(R.id.et_bankaccountnumber);
        textInputLayout_enter_ifsc = v.findViewById(R.id.til_enter_ifsc);
        editText_enter_ifsc = v.findViewById(R.id.et_enter_ifsc);
        textInputLayout_account_holder_name = v.findViewById(R.id.til_account_holder_name);
        editText_account_holder_name = v.findViewById(R.id.et_account_holder_name);

        // The button starts as SAVE in both add and edit mode.
        btnAddUpdate.setText("SAVE");
        btnAddUpdate.setOnClickListener(this);
        tvTnc.setOnClickListener(this);
        find_ifsc_textView.setOnClickListener(this);
        // The watcher clears the IFSC error on every change, so an earlier validation or lookup
        // error disappears as soon as the user edits the code.
        editText_enter_ifsc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                textInputLayout_enter_ifsc.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (textInputLayout_enter_ifsc != null)
                    textInputLayout_enter_ifsc.setError(null);

                // a complete IFSC code has 11 characters
                if (editable.length() == 11) {
                    // setText also fires this watcher. An 11-character code prefilled in edit mode
                    // or returned by the bottom sheet therefore starts a lookup too, and a
                    // successful lookup overwrites bankId, bankName and bankBranch.
                    checkIfscCode(editable.toString());
                }
            }
        });

        // Only the button's look changes here: alpha 1 when terms are accepted, 0.2 when not. The
        // button stays clickable, and isFormValidated rejects the save while the box is unchecked.
        checkBoxTnc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    btnAddUpdate.setAlpha(1f);
                } else {
                    btnAddUpdate.setAlpha(0.2f);
                }
            }
        });
        // Fills the form from the edit JSON passed in onCreate. Setting the account number into
        // both fields lets the confirmation check pass without retyping.
        if (isEditBankingDetails) {
            try {
                if (from_return_flag) { // opened from the return flow
                    JSONObject jSONObject = new JSONObject(userDataToEdit);
                    JSONObject responseJson = JsonUtils.getJsonObject("response", jSONObject);
                    JSONArray userDetailArray = JsonUtils.getJsonArray("bank_details", responseJson);
                    // With several entries each pass overwrites the fields, so the form shows the
                    // last entry. userNeftId is later sent to identify the record being edited.
                    for (int i = 0; i < userDetailArray.length(); i++) {
                        JSONObject bankDetail = userDetailArray.getJSONObject(i);
                        editText_account_holder_name.setText(bankDetail.getString("account_holder_name"));
                        editText_bankaccountnumber.setText(bankDetail.getString("account_no"));
                        editText_confirm_bankaccountnumber.setText(bankDetail.getString("account_no"));
                        editText_enter_ifsc.setText(bankDetail.getString("ifsc_code"));
                        userNeftId = bankDetail.getString("user_neft_id");
                        isActive = bankDetail.getString("is_active");
                    }

                } else { //simple edit banking details case
                    JSONObject jSONObject = new JSONObject(userDataToEdit);
                    JSONObject responseJson = JsonUtils.getJsonObject("response", jSONObject);
                    JSONArray userDetailArray = JsonUtils.getJsonArray("bank_details", responseJson);
                    for (int i = 0; i < userDetailArray.length(); i++) {
                        JSONObject bankDetail = userDetailArray.getJSONObject(i);
                        editText_account_holder_name.setText(bankDetail.getString("account_holder_name"));
                        editText_bankaccountnumber.setText(bankDetail.getString("account_no"));
                        editText_confirm_bankaccountnumber.setText(bankDetail.getString("account_no"));
                        editText_enter_ifsc.setText(bankDetail.getString("ifsc_code"));
                        userNeftId = bankDetail.getString("user_neft_id");
                        isActive = bankDetail.getString("is_active");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // Builds and sends a request only when isFormValidated returns true. Otherwise the field
        // errors it set stay on screen.
        if (v.getId() == R.id.btn_bankingdetails_addaccount) {
            if (isFormValidated()) {
                JSONObject jsonObject = new JSONObject();
                // The edit body carries the same fields as the add body, plus user_neft_id taken
                // from the edit JSON. login_user_id is the stored user_id parsed to a long, while
                // user_id goes as the raw string.
                if (isEditBankingDetails) {
                    try {
                        jsonObject.put("user_id", PrefsHelper.getString(getActivity(), "user_id", ""));
                        jsonObject.put("user_neft_id", userNeftId);
                        jsonObject.put("account_name", editText_account_holder_name.getText().toString().trim());
                        jsonObject.put("bank_id", bankId);
                        jsonObject.put("bank_branch", bankBranch);
                        jsonObject.put("bank_name", bankName);
                        jsonObject.put("account_no", editText_bankaccountnumber.getText().toString().trim());
                        jsonObject.put("ifsc_code", editText_enter_ifsc.getText().toString().trim());
                        jsonObject.put("bank_account_type", "Savings");
                        jsonObject.put("source", "A");
                        jsonObject.put("login_user_id", Long.parseLong(PrefsHelper.getString(getActivity(), "user_id", "")));
                        jsonObject.put("key", PASSKEY);
                        jsonObject.put("rquest", "atom\\/user\\/addBankDetails");
                        jsonObject.put("platform", "A");
                        jsonObject.put("ttl", PrefsHelper.getString(getActivity(), "ttl", ""));
                        jsonObject.put("token", PrefsHelper.getString(getActivity(), "token", ""));


                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else {
                    try {
                        jsonObject.put("user_id", PrefsHelper.getString(getActivity(), "user_id", ""));
                        jsonObject.put("source", "A");
                        jsonObject.put("login_user_id", Long.parseLong(PrefsHelper.getString(getActivity(), "user_id", "")));
                        jsonObject.put("bank_name", bankName);
                        jsonObject.put("bank_branch", bankBranch);
                        jsonObject.put("account_name", editText_account_holder_name.getText().toString().trim());
                        jsonObject.put("bank_account_type", "Savings");
                        jsonObject.put("account_no", editText_bankaccountnumber.getText().toString().trim());
                        jsonObject.put("ifsc_code", editText_enter_ifsc.getText().toString().trim());
                        jsonObject.put("rquest", "atom\\/user\\/addBankDetails");
                        jsonObject.put("key", PASSKEY);
                        jsonObject.put("platform", "A");
                        jsonObject.put("bank_id", bankId);
                        jsonObject.put("ttl", PrefsHelper.getString(getActivity(), "ttl", ""));
                        jsonObject.put("token", PrefsHelper.getString(getActivity(), "token", ""));
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                // The keyboard is hidden before the loading dialog from addBankAccountRequest
                // appears.
                AppUtils2.hideKeyboard(getActivity());
                addBankAccountRequest(isEditBankingDetails, jsonObject);
            }
        } else if (v.getId() == R.id.find_ifsc) {
            // Setting this fragment as target with REQUESTCODE lets the sheet return its choice
            // through onActivityResult.
            bottomSheet = FindIfscBottomSheetFragment.newInstance();
            bottomSheet.setTargetFragment(AddNewBankAccountFragment.this, REQUESTCODE);
            bottomSheet.show(getFragmentManager(), FindIfscBottomSheetFragment.TAG);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes or a non-OK result are ignored and leave the form
        // unchanged.
        if (requestCode == REQUESTCODE) {
            if (resultCode == Activity.RESULT_OK) {
                flag = 1;
                Bundle bundle = data.getExtras();
                // The bank id, branch and name are copied even when ifsc is null. Otherwise
                // setting the code retriggers the 11-character lookup, which may replace them
                // again.
                ifsc = bundle.getString("ifsc_code");
                bankId = bundle.getString("bank_id");
                bankBranch = bundle.getString("bank_branch");
                bankName = bundle.getString("bank_name");
                if (ifsc != null) {
                    editText_enter_ifsc.setText(ifsc);
                } else
                    Toast.makeText(getActivity(), "No IFSC found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void addBankAccountRequest(final boolean isEditBankingDetails, JSONObject jSONObject) {
        // The dialog is dismissed in both onResponse and onError, so it closes whether the request
        // succeeds or fails.
        final LoadingDialog progressBar = LoadingDialog.show(getActivity(), "", "Adding details");
        NetworkRequest.ResponseListener param = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) {
                return response;
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss(progressBar);
                // A null response only closes the dialog and gives no message.
                if (response != null) {
                    try {
                        JSONObject jSONObject = new JSONObject(response);

                        String statusCode = JsonUtils.optString("status", jSONObject);
                        // The status is compared as text ignoring case, so "200" from the server
                        // counts as success. Any other status, or a missing one, shows the server
                        // message instead.
                        if (statusCode != null && statusCode.equalsIgnoreCase("200")) {
                            if (!isEditBankingDetails) {
                                Toast.makeText(getActivity(), "Banking account added successfully", Toast.LENGTH_SHORT).show();

                                // The refund step runs only for a new account while hosted by
                                // BankingDetailsActivity, and startRefundToBankProcess checks that
                                // activity's refund flag.
                                if (getActivity() instanceof BankingDetailsActivity) {
                                    startRefundToBankProcess();
                                }

                            } else {
                                Toast.makeText(getActivity(), "Banking details edited successfully", Toast.LENGTH_SHORT).show();

                            }
                            // The static flag and both EventBus posts tell other screens to reload
                            // bank data. Each post has its own try, so a failing post does not
                            // stop the steps after it.
                            ProfileDetailActivity.isBankDetailAdded = true;
                            try {
                                EventBus.getInstance().post("refresh_this_page", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {

                                EventBus.getInstance().post("refresh_bank_list", null);
                                // When the screen was opened from the return flow, the whole
                                // activity finishes after saving instead of only popping back.
                                if (getArguments() != null) {
                                    Bundle bundle = getArguments();
                                    if (bundle.getBoolean("extra_is_from_return")) {
                                        getActivity().finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The cast only works when hosted by BankingDetailsActivity. In any
                            // other host the ClassCastException is logged and the fragment stays.
                            try {
                                ((BankingDetailsActivity) getActivity()).popAllFragment();

                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        } else {
                            // Example: a server message "account already exists" is shown as
                            // "Account Already Exists" after capitalize.
                            String message = JsonUtils.optString("message", jSONObject);
                            Toast.makeText(getActivity(), WordUtils.capitalize(message), Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network failures only close the dialog, with no message, and the form keeps its
                // entered values.
                LoadingDialog.dismiss(progressBar);
            }
        };
        // The response is kept as a raw String, so parseData passes it through and onResponse
        // parses the JSON itself.
        NetworkRequest request = new NetworkRequest<>(getActivity(), String.class, param);
        request.setRequestMethod(Request.Method.POST);
        request.setBody(jSONObject.toString());
        request.setSecureRequest(true);
        request.execute(ServiceUrls.addBankDetailsUrl);
    }

    private void startRefundToBankProcess() {
        // Posts return_filed only when the host activity reports it was opened for a refund.
        if (((BankingDetailsActivity) getActivity()).isForRefund()) {
            EventBus.getInstance().post("return_filed", "");
        }
    }

    /**
     * Every check runs even after one fails, so all invalid fields show errors at once. Each
     * failing check calls requestFocus, so focus ends on the last failing field in the order
     * account number, confirmation, IFSC, holder name, terms.
     */
    private boolean isFormValidated() {
        boolean isValidate = true;


        if (editText_bankaccountnumber.getText().toString().trim().isEmpty()) {
            textInputLayout_bankacccountnumber.setError(getResources().getString(R.string.empty_account_number));
            requestFocus(editText_bankaccountnumber);
            isValidate = false;
        } else {
            textInputLayout_bankacccountnumber.setError(null);
        }

        // This check repeats the empty test, so an empty account number gets this invalid-number
        // error, replacing the empty-number error just set. Trimmed lengths from 6 to 28 pass:
        // "12345" fails, "123456" passes.
        if (editText_bankaccountnumber.getText().toString().trim().isEmpty()
                || editText_bankaccountnumber.getText().toString().trim().length() < 6
                || editText_bankaccountnumber.getText().toString().trim().length() > 28) {
            textInputLayout_bankacccountnumber.setError(getActivity().getResources().getString(R.string.invalid_banking_bankaccnumber));
            requestFocus(editText_bankaccountnumber);
            isValidate = false;
        } else {
            textInputLayout_bankacccountnumber.setError(null);
        }
        // Only this check sets the confirmation error, after trimming both fields. Note that a "
        // 1234567" against "1234567" pair matches.
        if (!editText_bankaccountnumber.getText().toString().trim().equals(editText_confirm_bankaccountnumber.getText().toString().trim())) {
            requestFocus(editText_confirm_bankaccountnumber);
            textInputLayout_confirm_bankacccountnumber.setError(getActivity().getResources().getString(R.string.account_number_mismatch));
            isValidate = false;
        }

        // The pattern needs four letters or asterisks, a literal 0, then six letters, digits or
        // asterisks, 11 characters in all. "ABCD0123456" passes, while "ABCD1123456" fails at the
        // fifth character.
        if (editText_enter_ifsc.getText().toString().trim().isEmpty() || !editText_enter_ifsc.getText().toString().trim().matches("[A-Za-z*]{4}[0][0-9A-Za-z*]{6}")) {
            textInputLayout_enter_ifsc.setError(getResources().getString(R.string.invalid_banking_bankifsccode));
            requestFocus(editText_enter_ifsc);
            isValidate = false;
        } else {
            textInputLayout_enter_ifsc.setError(null);
        }

        if (editText_account_holder_name.getText().toString().trim().isEmpty()) {
            textInputLayout_account_holder_name.setError(getResources().getString(R.string.account_holder_name));
            requestFocus(editText_account_holder_name);
            isValidate = false;
        } else {
            textInputLayout_account_holder_name.setError(null);
        }

        // An unchecked box sets the button alpha to 0.2 here as well, matching the checkbox
        // listener.
        if (!checkBoxTnc.isChecked()) {
            tilCheckBoxTnc.setError("Please accept Terms and conditions");
            requestFocus(checkBoxTnc);
            btnAddUpdate.setAlpha(0.2f);
            isValidate = false;
        } else {
            tilCheckBoxTnc.setError(null);
            tilCheckBoxTnc.setError(null);
            btnAddUpdate.setAlpha(1f);

        }
        return isValidate;

    }

    /**
     * The soft keyboard is forced visible only when the view actually takes focus. When
     * requestFocus returns false the window's input mode stays as it was.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Called from the IFSC watcher at 11 characters. On success the lookup is the source of
     * bankId, bankName and bankBranch for the next save.
     */
    private void checkIfscCode( String ifscCode) {

        final LoadingDialog progressBar = LoadingDialog.show(getActivity());
        NetworkRequest.ResponseListener param = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) {
                return response;
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss(progressBar);
                if (response != null) {
                    try {
                        JSONObject jSONObject = new JSONObject(response);

                        String statusCode = JsonUtils.optString("status", jSONObject);
                        JSONObject bankdetails = jSONObject.optJSONObject("response");
                        // A missing or empty response object is treated as an unknown IFSC
                        // whatever the status. That check comes before the status test.
                        if (bankdetails == null || bankdetails.length() == 0) {
                            textInputLayout_enter_ifsc.setError("Please Enter Valid IFSC");
                        } else if (statusCode != null && statusCode.equalsIgnoreCase("200")) {
                            // The bank id and name come from response.bank and the branch name
                            // from response.branch, replacing any values picked earlier.
                            JSONObject bankdetailsobj = JsonUtils.getJsonObject("response", jSONObject);
                            JSONObject bankObj = JsonUtils.getJsonObject("bank", bankdetailsobj);
                            JSONObject bankBranchObj = JsonUtils.getJsonObject("branch", bankdetailsobj);
                            bankId = JsonUtils.optString("bank_id", bankObj);
                            bankName = JsonUtils.optString("bank_name", bankObj);
                            bankBranch = JsonUtils.optString("branch_name", bankBranchObj);

                        } else {
                            // A non-200 status with a non-empty response object gets both the
                            // field error and a toast of the capitalized server message.
                            String message = JsonUtils.optString("message", jSONObject);
                            textInputLayout_enter_ifsc.setError(("Please Enter Valid IFSC"));
                            Toast.makeText(getActivity(), WordUtils.capitalize(message), Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On failure only the dialog closes. No error is set, and the bank fields keep
                // their previous values.
                LoadingDialog.dismiss(progressBar);
            }
        };
        NetworkRequest request = new NetworkRequest<>(getActivity(), String.class, param);
        request.setRequestMethod(Request.Method.POST);
        // This request declares a form-urlencoded content type, while the save request uses
        // setSecureRequest and leaves its content type at the NetworkRequest default.
        request.setBodyContentType(false);
        request.setSetBodyContentType("application/x-www-form-urlencoded");
        request.setSecureParam(true);
        // The body is a JSON string holding the typed code, the platform marker A and the key.
        JSONObject BodyContent = new JSONObject();
        try {
            BodyContent.put("ifsc_code", ifscCode);
            BodyContent.put("platform", "A");
            BodyContent.put("key", PASSKEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setBody(BodyContent.toString());
        request.execute("https://api.store.example/api/v11/atom/user/getIfscCode");
    }

}
