/*
 * Bottom sheet that narrows a bank branch through four cascading spinners (state, city, bank,
 * branch), each filled from a server request, and hands an IFSC code with bank details back to the
 * target fragment. States load by GET when the view opens. Every later choice posts to the IFSC
 * endpoint with a mode that selects cities, banks, branches or the code itself. Each spinner shows
 * sorted display names, and a matching id-to-name map turns the selected text back into an id.
 * Choosing Other as bank or branch switches to typed fields. Submit then returns the fetched code,
 * returns the typed values, or requests the code.
 */
package com.veldania.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.bean.myaccount.BankIdentifier;
import com.veldania.bean.myaccount.BankStatus;
import com.veldania.bean.myaccount.BankReference;
import com.veldania.bean.myaccount.StateEntry;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IfscFinderDialog extends BottomSheetDialogFragment {

    public static final String TAG = "com.veldania.dialog.IfscFinderDialog";

    /**
     * Cascading pickers: each one's selection drives the request that fills the next.
     */
    private Spinner stateSpinner, citySpinner, bankSpinner, branchSpinner;
    private ArrayAdapter<String> stateAdapter;
    private ArrayAdapter<String> cityAdapter;
    private ArrayAdapter<String> bankAdapter;
    private ArrayAdapter<String> branchAdapter;
    /**
     * Display names backing the spinner adapters, with a prompt at index 0 and, for banks and
     * branches, Other appended last. resetSpinner edits them in place and relies on the adapter
     * wrapping the same list.
     */
    private List<String> states = new ArrayList<>();
    private List<String> cities = new ArrayList<>();
    private List<String> banks = new ArrayList<>();
    private List<String> branches = new ArrayList<>();

    /**
     * Id-to-name maps from the latest responses. Selected names are turned back into ids through
     * findKeyByValue, so two entries with the same name resolve to whichever one iteration meets
     * first.
     */
    private HashMap<String, String> stateMap = new HashMap<>();
    private HashMap<String, String> cityMap = new HashMap<>();
    private HashMap<String, String> bankMap = new HashMap<>();
    private HashMap<String, String> branchMap = new HashMap<>();
    private TextView addAccountButton;
    /**
     * Filled by lookupBankDetails and returned by onSubmitClicked together with the fetched code.
     */
    private String bankId, bankName, branchName;
    /**
     * Non-null only after a mode 4 response carried a code for the current selection. Every
     * spinner selection sets it back to null.
     */
    private String ifscCode = null;
    private TextView ifscCodeView;
    private TextInputLayout tilBankName, tilBranchName, tilIfscCode;
    /**
     * True while Other is the chosen bank or branch. onSubmitClicked then returns the typed values
     * instead of requesting a code.
     */
    private boolean otherSelected = false;
    private EditText ifscCodeInput, bankNameInput, branchNameInput;

    // mode: 1 = cities, 2 = banks, 3 = branches, 4 = IFSC code of the selected branch
    private void fetchBankOptions(final String stateId, final String cityId, final String bankId, final String branchId, final int mode) {

        // parseResponse builds the id-to-name map for modes 1 to 3 and returns it, while mode 4
        // stores ifscCode and returns null. onSuccess therefore refills a spinner for a non-null
        // map and handles the code only when values is null and the mode is 4.
        TokenRequester<HashMap<String, String>> requester = new TokenRequester<HashMap<String, String>>(getActivity(), new TokenRequester.Listener<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> values) {
                if (values != null) {
                    // A new city list invalidates any bank and branch choice, so both go back to
                    // their prompts. Example: a map {12=Pune, 7=Agra} gives the list Select City,
                    // Agra, Pune.
                    if (mode == 1) {
                        ifscCodeView.setVisibility(View.GONE);
                        cities.clear();
                        cities.add(0, "Select City");
                        cityMap = values;
                        resetSpinner(bankSpinner, bankAdapter, banks, "Select Bank");
                        resetSpinner(branchSpinner, branchAdapter, branches, "Select Branch");
                        ArrayList valueSet = new ArrayList(values.values());
                        Collections.sort(valueSet);
                        // Inserting at index 1 keeps the prompt at index 0, which every item
                        // listener treats as no choice.
                        cities.addAll(1, valueSet);
                        if (cities != null) {
                            cityAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, cities);
                            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            citySpinner.setAdapter(cityAdapter);
                        }
                    } else if (mode == 2) {
                        ifscCodeView.setVisibility(View.GONE);
                        banks.clear();
                        banks.add(0, "Select Bank");
                        bankMap = values;
                        // A new bank list resets only the branches; the chosen city stays.
                        resetSpinner(branchSpinner, branchAdapter, branches, "Select Branch");
                        ArrayList valueSet = new ArrayList(values.values());
                        Collections.sort(valueSet);
                        banks.addAll(1, valueSet);
                        // Other sits after the sorted names and has no map entry, so its reverse
                        // lookup gives null. The bank and branch listeners match it by text to
                        // switch to typed entry.
                        banks.add(banks.size(), "Other");
                        if (banks != null) {
                            bankAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, banks);
                            bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            bankSpinner.setAdapter(bankAdapter);
                        }

                    } else if (mode == 3) {
                        ifscCodeView.setVisibility(View.GONE);
                        branches.clear();
                        branches.add(0, "Select Branch");
                        branchMap = values;
                        ArrayList valueSet = new ArrayList(values.values());
                        Collections.sort(valueSet);
                        branches.addAll(1, valueSet);
                        branches.add(branches.size(), "Other");
                        if (branches != null) {
                            branchAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, branches);
                            branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            branchSpinner.setAdapter(branchAdapter);
                        }

                    }
                }
                // Mode 4 arrives here with values null. A found code is shown, the button is
                // relabeled, and lookupBankDetails fetches the bank id and names that
                // onSubmitClicked returns with it. A missing code shows a toast instead.
                if (values == null && mode == 4) {
                    if (ifscCode != null) {
                        ifscCodeView.setVisibility(View.VISIBLE);
                        ifscCodeView.setText(ifscCode);
                        addAccountButton.setText("SELECT THIS IFSC CODE");
                        lookupBankDetails();
                    } else {
                        ifscCodeView.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "No Data Found!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public HashMap<String, String> parseResponse(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                if (mode == 1) {
                    // Each map is cleared before refilling, so ids from an earlier state, city or
                    // bank cannot match the new names. A response without the response array
                    // leaves the map empty, so the spinner ends up with just its prompt, plus
                    // Other for banks and branches.
                    cityMap.clear();
                    JSONArray jsonArray = JsonUtils.getJsonArray("response", jsonObject);
                    if (jsonArray != null) {
                        BankReference entry;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            entry = new BankReference();
                            // Each element must have both city_id and city_name, because getString
                            // throws JSONException when either is missing; the same holds for the
                            // bank and branch keys below.
                            entry.reference = jsonArray.getJSONObject(i).getString("city_id");
                            entry.description = jsonArray.getJSONObject(i).getString("city_name");
                            cityMap.put(entry.reference, entry.description);
                        }
                    }
                    return cityMap;
                } else if (mode == 2) {
                    bankMap.clear();
                    JSONArray jsonArray = JsonUtils.getJsonArray("response", jsonObject);
                    if (jsonArray != null) {
                        BankIdentifier entry;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            entry = new BankIdentifier();
                            entry.code = jsonArray.getJSONObject(i).getString("bank_id");
                            entry.label = jsonArray.getJSONObject(i).getString("bank_name");
                            bankMap.put(entry.code, entry.label);
                        }
                    }
                    return bankMap;
                } else if (mode == 3) {
                    branchMap.clear();
                    JSONArray jsonArray = JsonUtils.getJsonArray("response", jsonObject);

                    if (jsonArray != null) {
                        BankStatus entry;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            entry = new BankStatus();
                            entry.status = jsonArray.getJSONObject(i).getString("branch_id");
                            entry.message = jsonArray.getJSONObject(i).getString("branch_name");
                            branchMap.put(entry.status, entry.message);
                        }
                    }
                    return branchMap;
                } else if (mode == 4) {
                    JSONObject object = JsonUtils.getJsonObject("response", jsonObject);
                    // ifscCode is cleared when the response holds no object.
                    ifscCode = null;
                    if (object != null) {
                        ifscCode = JsonUtils.optString("ifsc_code", object);
                    }
                }
                // Modes 1 to 3 return above, so only mode 4 and unknown modes reach this null.
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                // Failures are only logged, and no spinner or label changes.
                LogUtils.logException(error);
            }
        });

        // Every mode posts to the same URL. The body grows with the mode and always carries
        // platform A; for example, mode 3 sends state_id, city_id, bank_id and platform.
        // JSONObject.put with a null value removes the key, so an id whose name was not found is
        // left out of the body.
        requester.setMethod(Request.Method.POST);
        JSONObject requestObject = new JSONObject();

        if (mode == 1) {
            try {
                requestObject.put("state_id", stateId);
                requestObject.put("platform", "A");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (mode == 2) {
            try {
                requestObject.put("state_id", stateId);
                requestObject.put("city_id", cityId);
                requestObject.put("platform", "A");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (mode == 3) {
            try {
                requestObject.put("state_id", stateId);
                requestObject.put("city_id", cityId);
                requestObject.put("bank_id", bankId);
                requestObject.put("platform", "A");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (mode == 4) {
            try {
                requestObject.put("state_id", stateId);
                requestObject.put("city_id", cityId);
                requestObject.put("bank_id", bankId);
                requestObject.put("branch_id", branchId);
                requestObject.put("platform", "A");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        requester.setRequestBody(requestObject.toString());
        requester.fetch(ServiceUrls.ifscCodeUrl);
    }

    /**
     * Loads the state list once the view exists. It is the only GET here and the only request not
     * sent to the IFSC endpoint.
     */
    private void fetchStates() {
        TokenRequester<HashMap<String, String>> requester = new TokenRequester<HashMap<String, String>>(getActivity(), new TokenRequester.Listener<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> values) {
                if (values != null) {
                    stateMap = values;
                    ArrayList valueSet = new ArrayList(values.values());
                    Collections.sort(valueSet);
                    // Relies on onCreateView having put the Select State prompt at index 0,
                    // because addAll at index 1 on an empty list would throw.
                    states.addAll(1, valueSet);
                    if (states != null) {
                        stateAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, states);
                        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        stateSpinner.setAdapter(stateAdapter);
                    }
                }

            }

            @Override
            public HashMap<String, String> parseResponse(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = JsonUtils.getJsonArray("response", jsonObject);
                return StateEntry.parseStateMap(jsonArray);
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logException(error);
            }
        });
        requester.setMethod(Request.Method.GET);
        requester.fetch(ServiceUrls.statesUrl);
    }

    /**
     * Called after a code is found. It shows a loading dialog, posts the current ids together with
     * the code, and stores the bank id, bank name and branch name from the response's bank and
     * branch objects. The loading dialog is dismissed on both success and error.
     */
    private void lookupBankDetails() {
        final LoadingDialog loadingDialog = LoadingDialog.show(getActivity());
        TokenRequester<String> requester = new TokenRequester<String>(getActivity(), new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(loadingDialog);
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject object = JsonUtils.getJsonObject("bank", jsonObject);
                        bankId = JsonUtils.optString("bank_id", object);
                        bankName = JsonUtils.optString("bank_name", object);
                        object = JsonUtils.getJsonObject("branch", jsonObject);
                        branchName = JsonUtils.optString("branch_name", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String parseResponse(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                // Passes on only the response object as text, which onSuccess parses again.
                return JsonUtils.getJsonObject("response", jsonObject).toString();
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(loadingDialog);
                LogUtils.logException(error);
            }
        });
        requester.setMethod(Request.Method.POST);
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("key", "YOUR_API_KEY");
            requestObject.put("platform", "A");
            // Each id comes from the spinner's displayed name, so a prompt or Other maps to null
            // and that key is dropped from the body.
            requestObject.put("state_id", findKeyByValue(stateMap, stateSpinner.getSelectedItem().toString()));
            requestObject.put("city_id", findKeyByValue(cityMap, citySpinner.getSelectedItem().toString()));
            requestObject.put("branch_id", findKeyByValue(branchMap, branchSpinner.getSelectedItem().toString()));
            requestObject.put("bank_id", findKeyByValue(bankMap, bankSpinner.getSelectedItem().toString()));
            requestObject.put("ifsc_code", ifscCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requester.setRequestBody(requestObject.toString());
        requester.fetch(ServiceUrls.ifscCodeUrl);
    }

    /**
     * Linear scan that returns the key of the first entry whose value equals the given one, or
     * null when none does, as for a prompt or Other. Example: {12=Pune} with Pune gives 12. The
     * value must be non-null because equals is called on it.
     */
    private static <K, V> K findKeyByValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Clears the backing list in place, puts the prompt back, and notifies the adapter so the
     * spinner shows only the prompt, selected.
     */
    private void resetSpinner(Spinner spinner, ArrayAdapter<String> adapter, List<String> items, String prompt) {
        items.clear();
        items.add(prompt);
        adapter.notifyDataSetChanged();
        spinner.setSelection(0);
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onSubmitClicked(View v) {
        // A fetched code is checked before otherSelected. Any change of state, city, bank or
        // branch clears it first.
        if (ifscCode != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ifsc_code", ifscCode);
            bundle.putString("bank_id", bankId);
            bundle.putString("bank_branch", branchName);
            bundle.putString("bank_name", bankName);
            // The result goes straight to the target fragment's onActivityResult with RESULT_OK
            // and the target request code, so a target fragment must be set before this path runs.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtras(bundle));
            dismiss();
        } else {
            if (otherSelected) {
                Bundle bundle = new Bundle();
                // The typed code and names are trimmed, while bankId keeps whatever an earlier
                // lookup set. The bank name comes from the spinner when only the branch is Other.
                bundle.putString("ifsc_code", ifscCodeInput.getText().toString().trim());
                bundle.putString("bank_id", bankId);
                bundle.putString("bank_branch", branchNameInput.getText().toString().trim());
                bundle.putString("bank_name", tilBankName.getVisibility() == View.VISIBLE ? bankNameInput.getText().toString().trim() : bankSpinner.getSelectedItem().toString());
                if (getTargetFragment() != null)
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtras(bundle));
                dismiss();
            } else {
                // With no code yet and no Other, pressing the button requests the code for the
                // current selection. A found code relabels the button, and the next press returns
                // it.
                fetchBankOptions(findKeyByValue(stateMap, stateSpinner.getSelectedItem().toString()), findKeyByValue(cityMap, citySpinner.getSelectedItem().toString()), findKeyByValue(bankMap, bankSpinner.getSelectedItem().toString()), findKeyByValue(branchMap, branchSpinner.getSelectedItem().toString()), 4);
            }
        }
    }

    public static IfscFinderDialog newInstance() {
        IfscFinderDialog ifscFinderDialog = new IfscFinderDialog();
        // Not cancelable, so back presses and outside touches do not close it; only the cancel
        // button or a completed submit dismisses it.
        ifscFinderDialog.setCancelable(false);
        return ifscFinderDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_find_ifsc_bottom_sheet, container, false);
        ImageView cancelButton = (ImageView) v.findViewById(R.id.cancel_button);
        stateSpinner = (Spinner) v.findViewById(R.id.select_state);
        citySpinner = (Spinner) v.findViewById(R.id.select_city);
        bankSpinner = (Spinner) v.findViewById(R.id.select_bank);
        branchSpinner = (Spinner) v.findViewById(R.id.select_branch);
        addAccountButton = (TextView) v.findViewById(R.id.btn_banking_details_add_account);
        ifscCodeView = (TextView) v.findViewById(R.id.ifsc_code);
        tilBankName = (TextInputLayout) v.findViewById(R.id.til_bank_name);
        tilBranchName = (TextInputLayout) v.findViewById(R.id.til_branch_name);
        tilIfscCode = (TextInputLayout) v.findViewById(R.id.til_ifsc_code);
        ifscCodeInput = (EditText) v.findViewById(R.id.et_ifsc_code);
        bankNameInput = (EditText) v.findViewById(R.id.et_bank_name);
        branchNameInput = (EditText) v.findViewById(R.id.et_branch_name);
        // Each list starts with its prompt so that index 0 means no choice. fetchStates depends on
        // the state prompt being there.
        states.add(0, "Select State");
        stateAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, states);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);
        cities.add(0, "Select City");
        cityAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, cities);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
        banks.add(0, "Select Bank");
        bankAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, banks);
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankSpinner.setAdapter(bankAdapter);
        branches.add(0, "Select Branch");
        branchAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, branches);
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        branchSpinner.setAdapter(branchAdapter);

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                {
                    // Any selection clears ifscCode first, so a code from an earlier choice cannot
                    // be returned. The prompt at index 0 then stops here.
                    ifscCode = null;
                    if (i == 0) {
                        return;
                    }
                    // The state id is found from the displayed name and used to request that
                    // state's cities.
                    String selectedStateId = findKeyByValue(stateMap, stateSpinner.getSelectedItem().toString());
                    fetchBankOptions(selectedStateId, null, null, null, 1);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                ifscCode = null;
                if (i == 0) {
                    return;
                }
                String selectedStateId = findKeyByValue(stateMap, stateSpinner.getSelectedItem().toString());
                String selectedCityId = findKeyByValue(cityMap, citySpinner.getSelectedItem().toString());
                // The city choice sends both the state and city ids, because the bank request
                // needs both.
                fetchBankOptions(selectedStateId, selectedCityId, null, null, 2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                {
                    ifscCode = null;
                    if (i == 0) {
                        return;
                    }
                    // Other as bank hides the branch spinner and shows the bank, branch and IFSC
                    // text fields for manual entry.
                    if (bankSpinner.getSelectedItem().toString().equals("Other")) {
                        otherSelected = true;
                        branchSpinner.setVisibility(View.GONE);
                        tilBankName.setVisibility(View.VISIBLE);
                        tilBranchName.setVisibility(View.VISIBLE);
                        tilIfscCode.setVisibility(View.VISIBLE);
                    } else {
                        // A real bank hides the text fields again, shows the branch spinner, and
                        // requests that bank's branches.
                        otherSelected = false;
                        branchSpinner.setVisibility(View.VISIBLE);
                        tilBankName.setVisibility(View.GONE);
                        tilBranchName.setVisibility(View.GONE);
                        tilIfscCode.setVisibility(View.GONE);
                        String selectedStateId = findKeyByValue(stateMap, stateSpinner.getSelectedItem().toString());
                        String selectedCityId = findKeyByValue(cityMap, citySpinner.getSelectedItem().toString());
                        String selectedBankId = findKeyByValue(bankMap, bankSpinner.getSelectedItem().toString());
                        fetchBankOptions(selectedStateId, selectedCityId, selectedBankId, null, 3);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                {
                    ifscCode = null;
                    if (i == 0) {
                        return;
                    }
                    // Other as branch shows the branch and IFSC fields but leaves the bank name
                    // field hidden, so submit takes the bank name from the spinner.
                    if (branchSpinner.getSelectedItem().toString().equals("Other")) {
                        otherSelected = true;
                        tilBranchName.setVisibility(View.VISIBLE);
                        tilIfscCode.setVisibility(View.VISIBLE);
                    } else {
                        otherSelected = false;
                        tilBranchName.setVisibility(View.GONE);
                        tilIfscCode.setVisibility(View.GONE);
                        String selectedStateId = findKeyByValue(stateMap, stateSpinner.getSelectedItem().toString());
                        String selectedCityId = findKeyByValue(cityMap, citySpinner.getSelectedItem().toString());
                        String selectedBankId = findKeyByValue(bankMap, bankSpinner.getSelectedItem().toString());
                        String selectedBranchId = findKeyByValue(branchMap, branchSpinner.getSelectedItem().toString());
                        // A real branch requests its code at once, so the code appears without
                        // pressing the button.
                        fetchBankOptions(selectedStateId, selectedCityId, selectedBankId, selectedBranchId, 4);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cancelButton.setOnClickListener(v1 -> onCancelClicked(v1));

        addAccountButton.setOnClickListener(v1 -> onSubmitClicked(v1));

        // Without a network only a toast shows and the spinners keep their prompts. States are
        // fetched nowhere else in this sheet.
        if (!AppUtils2.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
        } else {
            fetchStates();
        }
        return v;
    }
}
