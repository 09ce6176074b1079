/*
 * Shows a bottom sheet that cannot be cancelled, where the user narrows state, city, bank and
 * branch through four chained spinners to look up an IFSC code, then hands the result to its
 * target fragment. Each spinner choice sends a POST through getAllCities. Its type constant
 * decides both the request fields and how the reply is parsed, and the reply fills the next
 * spinner while clearing the ones below it. Names shown in the spinners are mapped back to ids
 * with getKey over id-to-name maps that the parse and UI callbacks share. Once a code is found,
 * getCompleteData fetches the bank and branch names and the add-account button returns them, while
 * choosing "Other" switches to typed entry instead.
 */
package com.veldania.fragments;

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
import com.veldania.bean.BankBean;
import com.veldania.bean.BranchBean;
import com.veldania.bean.CityBean;
import com.veldania.bean.StatesBean;
import com.veldania.network.NetworkRequest;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindIfscBottomSheetFragment extends BottomSheetDialogFragment{

    public static final String TAG = FindIfscBottomSheetFragment.class.getName();
    /**
     * Request types passed to getAllCities; each one selects which ids go in the body, how the
     * reply is parsed and which spinner the result fills.
     */
    public static final int GET_CITY_LIST = 1;
    public static final int GET_BANK_LIST = 2;
    public static final int GET_BRANCH_LIST = 3;
    public static final int GET_IFSC_CODE = 4;
    /**
     * Display lists behind the four spinners; index 0 holds a "Select ..." placeholder so position
     * 0 means no choice, and once loaded the bank and branch lists end with an "Other" entry.
     */
    List<String> stateslist = new ArrayList<>();
    List<String> citieslist = new ArrayList<>();
    List<String> banklist = new ArrayList<>();
    List<String> branchlist = new ArrayList<>();
    List<String> state_id_list = new ArrayList<>();
    List<String> city_id_list = new ArrayList<>();
    List<String> bank_id_list = new ArrayList<>();
    List<String> branch_id_list = new ArrayList<>();
    ArrayAdapter<String> stateArrayAdapter;
    ArrayAdapter<String> cityArrayAdapter;
    ArrayAdapter<String> bankArrayAdapter;
    ArrayAdapter<String> branchArrayAdapter;
    FindIfscBottomSheetFragment fragment;
    /**
     * Maps state id to state name from the states request; keys are sent as state_id and values
     * are what the state spinner shows.
     */
    HashMap<String, String > hashMap = new HashMap<>();
    /**
     * City, bank and branch id-to-name maps, cleared and refilled in place by the parse step of
     * getAllCities and read back by getKey when a selection is turned into an id.
     */
    HashMap<String, String> cityHashMap = new HashMap<>();
    HashMap<String, String > bankHashMap = new HashMap<>();
    HashMap<String, String> branchHashMap = new HashMap<>();
    private ImageView cancel_button_textView;
    private Spinner select_state_spinner, select_city_spinner, select_bank_spinner, select_branch_spinner;
    private TextView txt_ifsc_code, txt_bankingdetails_addaccount;
    /**
     * Stays null until an IFSC lookup reply carries a code, and is cleared again whenever a
     * selection changes. The add-account button uses it to
     * choose between returning a result and running the lookup.
     */
    String ifscCode = null;
    /**
     * Bank id, bank name and branch name of the found IFSC code, filled by the getCompleteData
     * reply and returned by the add-account button.
     */
    String bank_id, bank_name, bank_branch;
    private TextInputLayout textInputLayout_bank_name, textInputLayout_branch_name, textInputLayout_ifsc_code;
    private EditText editText_bank_name, editText_branch_name, editText_ifsc_code;
    /**
     * True in manual-entry mode, set when the bank or branch spinner picks "Other"; the
     * add-account button then returns the typed fields instead of running a lookup.
     */
    boolean flag = false;

    /**
     * Turns cancelling off, so back presses and outside touches do not close the sheet; in this
     * code only the close icon or a returned result dismisses it.
     */
    public static FindIfscBottomSheetFragment newInstance(){
        FindIfscBottomSheetFragment findIfscBottomSheetFragment = new FindIfscBottomSheetFragment();
        findIfscBottomSheetFragment.setCancelable(false);
        return findIfscBottomSheetFragment;
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_find_ifsc_bottom_sheet, viewGroup, false);

        cancel_button_textView = (ImageView) view.findViewById(R.id.cancel_button);
        select_state_spinner = (Spinner) view.findViewById(R.id.select_state);
        select_city_spinner = (Spinner) view.findViewById(R.id.select_city);
        select_bank_spinner = (Spinner) view.findViewById(R.id.select_bank);
        select_branch_spinner = (Spinner) view.findViewById(R.id.select_branch);
        txt_bankingdetails_addaccount = (TextView) view.findViewById(R.id.btn_bankingdetails_addaccount);
        txt_ifsc_code = (TextView) view.findViewById(R.id.ifsc_code);

        textInputLayout_bank_name = (TextInputLayout) view.findViewById(R.id.til_bank_name);
        editText_bank_name = (EditText) view.findViewById(R.id.et_bank_name);
        textInputLayout_branch_name = (TextInputLayout) view.findViewById(R.id.til_branch_name);
        editText_branch_name = (EditText) view.findViewById(R.id.et_branch_name);
        textInputLayout_ifsc_code = (TextInputLayout) view.findViewById(R.id.til_ifsc_code);
        editText_ifsc_code = (EditText) view.findViewById(R.id.et_ifsc_code);

        // Each spinner starts with just its placeholder row; the state list fills once
        // getAllStates replies, and the others fill as earlier choices are made.
        stateslist.add(0, "Select State");
        stateArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, stateslist);
        stateArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_state_spinner.setAdapter(stateArrayAdapter);

        citieslist.add(0, "Select City");
        cityArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, citieslist);
        cityArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_city_spinner.setAdapter(cityArrayAdapter);

        banklist.add(0, "Select Bank");
        bankArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, banklist);
        bankArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_bank_spinner.setAdapter(bankArrayAdapter);

        branchlist.add(0, "Select Branch");
        branchArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, branchlist);
        branchArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_branch_spinner.setAdapter(branchArrayAdapter);

        select_state_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the placeholder, which a spinner also reports when an adapter is
                // first set, so no request goes out for it.
                if(position == 0 )
                    return;
                // A new state makes any code found earlier stale, so the add-account button falls
                // back to running a lookup.
                ifscCode = null;
                state_id_list = new ArrayList<String>(hashMap.keySet());
                // The selected name is turned back into its id; for example, with hashMap
                // {"12":"Kerala"}, choosing Kerala sends state_id "12".
                getAllCities(getKey(hashMap, select_state_spinner.getSelectedItem().toString()),
                        null, null, null, GET_CITY_LIST);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        select_city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if(position == 0)
                    return;
                ifscCode = null;
                city_id_list = new ArrayList<String>(cityHashMap.keySet());
                // Sends the state and city ids, read from the current selections, to load the
                // banks for that city.
                getAllCities(getKey(hashMap, select_state_spinner.getSelectedItem().toString()),
                        getKey(cityHashMap, select_city_spinner.getSelectedItem().toString()), null, null, GET_BANK_LIST);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        select_bank_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if(position == 0)
                    return;
                ifscCode = null;
                // "Other" is the last entry that the bank-list reply appends; choosing it hides
                // the branch spinner and shows fields for typing the bank, branch and IFSC code.
                if(select_bank_spinner.getSelectedItem().toString().equals("Other")){
                    flag = true;
                    select_branch_spinner.setVisibility(View.GONE);
                    textInputLayout_bank_name.setVisibility(View.VISIBLE);
                    textInputLayout_branch_name.setVisibility(View.VISIBLE);
                    textInputLayout_ifsc_code.setVisibility(View.VISIBLE);
                }else {
                    // A listed bank leaves manual mode, hides the typed fields and loads that
                    // bank's branches.
                    flag = false;
                    select_branch_spinner.setVisibility(View.VISIBLE);
                    textInputLayout_bank_name.setVisibility(View.GONE);
                    textInputLayout_branch_name.setVisibility(View.GONE);
                    textInputLayout_ifsc_code.setVisibility(View.GONE);
                    bank_id_list = new ArrayList<String>(bankHashMap.keySet());
                    getAllCities(getKey(hashMap, select_state_spinner.getSelectedItem().toString()),
                            getKey(cityHashMap, select_city_spinner.getSelectedItem().toString()),
                            getKey(bankHashMap, select_bank_spinner.getSelectedItem().toString()), null, GET_BRANCH_LIST);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        select_branch_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if(position == 0)
                    return;
                ifscCode = null;
                // An "Other" branch keeps the chosen bank but asks for a typed branch name and
                // IFSC code; the bank-name field stays hidden, so the spinner's bank name is
                // returned.
                if(select_branch_spinner.getSelectedItem().toString().equals("Other")){
                    flag = true;
                    textInputLayout_branch_name.setVisibility(View.VISIBLE);
                    textInputLayout_ifsc_code.setVisibility(View.VISIBLE);
                }else {
                    flag = false;
                    textInputLayout_branch_name.setVisibility(View.GONE);
                    textInputLayout_ifsc_code.setVisibility(View.GONE);
                    branch_id_list = new ArrayList<String>(branchHashMap.keySet());
                    // All four ids go out to look up the IFSC code of this branch.
                    getAllCities(getKey(hashMap, select_state_spinner.getSelectedItem().toString()),
                            getKey(cityHashMap, select_city_spinner.getSelectedItem().toString()),
                            getKey(bankHashMap, select_bank_spinner.getSelectedItem().toString()),
                            getKey(branchHashMap, select_branch_spinner.getSelectedItem().toString()),GET_IFSC_CODE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        cancel_button_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        txt_bankingdetails_addaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A found code returns its fields through the target fragment's onActivityResult,
                // so the caller must set a target fragment before showing the sheet.
                if(ifscCode != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("ifsc_code", ifscCode);
                    bundle.putString("bank_id", bank_id);
                    bundle.putString("bank_branch", bank_branch);
                    bundle.putString("bank_name", bank_name);

                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtras(bundle));
                    dismiss();
                }else {
                    // In manual-entry mode the typed IFSC code and branch name are returned, with the
                    // typed bank name when the bank is "Other" and the chosen bank otherwise.
                    if(flag){
                        Bundle bundle = new Bundle();
                        bundle.putString("ifsc_code", editText_ifsc_code.getText().toString().trim());
                        // bank_id comes from the bank spinner's text; when that text is "Other"
                        // and no loaded bank has that name, getKey gives null.
                        bundle.putString("bank_id", getKey(bankHashMap, select_bank_spinner.getSelectedItem().toString()));
                        bundle.putString("bank_branch", editText_branch_name.getText().toString().trim());
                        // The bank-name field is visible only after picking the "Other" bank, so
                        // its typed text is used then; after an "Other" branch the spinner's bank
                        // name is used.
                        bundle.putString("bank_name", textInputLayout_bank_name.getVisibility() == View.VISIBLE
                                ? editText_bank_name.getText().toString().trim() : select_bank_spinner.getSelectedItem().toString());

                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtras(bundle));
                        dismiss();
                    }else {
                        // Without a code and outside manual mode, the button reruns the IFSC
                        // lookup for the current selections; the reply only relabels the button,
                        // so a second tap is needed to return the code.
                        branch_id_list = new ArrayList<String>(branchHashMap.keySet());
                        getAllCities(getKey(hashMap, select_state_spinner.getSelectedItem().toString()),
                                getKey(cityHashMap, select_city_spinner.getSelectedItem().toString()),
                                getKey(bankHashMap, select_bank_spinner.getSelectedItem().toString()),
                                getKey(branchHashMap, select_branch_spinner.getSelectedItem().toString()),GET_IFSC_CODE);
                    }
                }

            }
        });

        // Without a network the sheet still opens, but states are never requested here, so the
        // state spinner shows only its placeholder.
        if(!AppUtils2.isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(), getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
        }else {
            getAllStates();
        }

        return view;

    }

    private void getAllStates() {
        // Fetches the state id-to-name map with a GET and fills the state spinner; on error it
        // only logs, leaving the placeholder alone.
        NetworkRequest<HashMap<String, String>> networkRequest = new NetworkRequest<HashMap<String, String>>(getActivity(), new NetworkRequest.ResponseListener<HashMap<String, String>>() {
            @Override
            public HashMap<String, String> parseData(String s) throws JSONException {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = JsonUtils.getJsonArray("response", jsonObject);
                return StatesBean.parseData(jsonArray);
            }

            @Override
            public void onResponse(HashMap<String, String> stateMap) {
                if(stateMap != null){
                    // The new map replaces hashMap, which every later state-to-id lookup through
                    // getKey reads.
                    hashMap = stateMap;
                    List<String > answer = new ArrayList<>();
                    answer.addAll(hashMap.values());
                    // Names are sorted and inserted after the placeholder; for example, values Goa
                    // and Assam give Select State, Assam, Goa.
                    Collections.sort(answer);
                    stateslist.addAll(1, answer);
                    if (stateslist != null) {
                        // A fresh adapter is set so the spinner shows the grown list.
                        stateArrayAdapter = new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_spinner_item, stateslist);
                        stateArrayAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        select_state_spinner.setAdapter(stateArrayAdapter);
                    }

                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                LogUtils.logException(volleyError);
            }
        });

        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.execute(ServiceUrls.statesUrl);
    }


    // Loads cities, banks, branches or the IFSC code, depending on type.
    private void getAllCities(final String state_id, final String city_id, final String bank_id, final String branch_id, final int type){
        // The four request types share this method: the type picks the body fields built below and
        // the branch taken in parseData and onResponse, and every request goes to the same URL.
        NetworkRequest<HashMap<String, String>> networkRequest = new NetworkRequest<HashMap<String, String>>(getActivity(), new NetworkRequest.ResponseListener<HashMap<String, String>>() {
            @Override
            public HashMap<String, String> parseData(String s) throws JSONException {
                JSONObject jsonObject = new JSONObject(s);
                // Each list reply is parsed into the shared map for its level, cleared first so
                // entries from an earlier choice do not linger, and that same map object is what
                // onResponse receives.
                if(type == GET_CITY_LIST){
                    cityHashMap.clear();
                    JSONArray jsonArray = JsonUtils.getJsonArray("response", jsonObject);
                    for(int i = 0; i< jsonArray.length();i++){
                        CityBean cityBean = new CityBean();
                        cityBean.city_id = jsonArray.getJSONObject(i).getString("city_id");
                        cityBean.city_name = jsonArray.getJSONObject(i).getString("city_name");
                        // Names become map values keyed by id; two entries with one name both
                        // appear in the list, and getKey returns whichever id it meets first.
                        cityHashMap.put(cityBean.city_id, cityBean.city_name);
                    }
                    return cityHashMap;
                }else if(type == GET_BANK_LIST){
                    bankHashMap.clear();
                    JSONArray jsonArray = JsonUtils.getJsonArray("response", jsonObject);
                    for(int i = 0; i< jsonArray.length();i++){
                        BankBean bankBean = new BankBean();
                        bankBean.bank_id = jsonArray.getJSONObject(i).getString("bank_id");
                        bankBean.bank_name = jsonArray.getJSONObject(i).getString("bank_name");
                        bankHashMap.put(bankBean.bank_id, bankBean.bank_name);
                    }
                    return bankHashMap;
                }else if(type == GET_BRANCH_LIST){
                    branchHashMap.clear();
                    JSONArray jsonArray = JsonUtils.getJsonArray("response", jsonObject);
                    for(int i = 0; i< jsonArray.length();i++){
                        BranchBean branchBean = new BranchBean();
                        branchBean.branch_id = jsonArray.getJSONObject(i).getString("branch_id");
                        branchBean.branch_name = jsonArray.getJSONObject(i).getString("branch_name");
                        branchHashMap.put(branchBean.branch_id, branchBean.branch_name);
                    }
                    return branchHashMap;
                }else if(type == GET_IFSC_CODE){
                    JSONObject jsonObject1 = JsonUtils.getJsonObject("response", jsonObject);
                    // ifscCode is reset first, so a reply without a "response" object reads as not
                    // found.
                    ifscCode = null;
                    if(jsonObject1 != null){
                        ifscCode = JsonUtils.optString("ifsc_code", jsonObject1);
                    }
                }
                return null;
            }

            @Override
            public void onResponse(HashMap<String, String> hashMap) {
                if(hashMap != null){
                    if(type == GET_CITY_LIST){
                        // Hiding the code view on each list reload keeps an old code from showing
                        // beside new choices.
                        txt_ifsc_code.setVisibility(View.GONE);
                        citieslist.clear();
                        citieslist.add(0, "Select City");
                        cityHashMap = hashMap;
                        // The banks and branches of the old city no longer apply.
                        banklist.subList(1, banklist.size()).clear();
                        // Setting the adapter again makes the bank spinner redraw its trimmed
                        // list, which now holds only the placeholder.
                        select_bank_spinner.setAdapter(bankArrayAdapter);
                        branchlist.subList(1, branchlist.size()).clear();
                        select_branch_spinner.setAdapter(branchArrayAdapter);
                        List<String > answer = new ArrayList<>();
                        answer.addAll(cityHashMap.values());
                        Collections.sort(answer);
                        citieslist.addAll(1, answer);
                        if (citieslist != null) {
                            cityArrayAdapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_item, citieslist);
                            cityArrayAdapter
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            select_city_spinner.setAdapter(cityArrayAdapter);
                        }
                    }else if(type == GET_BANK_LIST){
                        txt_ifsc_code.setVisibility(View.GONE);
                        banklist.clear();
                        banklist.add(0, "Select Bank");
                        bankHashMap = hashMap;
                        // A new bank list also clears the branches, keeping only their
                        // placeholder.
                        branchlist.subList(1, branchlist.size()).clear();
                        select_branch_spinner.setAdapter(branchArrayAdapter);
                        List<String > answer = new ArrayList<>();
                        answer.addAll(bankHashMap.values());
                        Collections.sort(answer);
                        banklist.addAll(1, answer);
                        // "Other" is appended after the sorted names so it sits last; for example,
                        // banks B and A give Select Bank, A, B, Other.
                        banklist.add(banklist.size(), "Other");
                        if (banklist != null) {
                            bankArrayAdapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_item, banklist);
                            bankArrayAdapter
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            select_bank_spinner.setAdapter(bankArrayAdapter);
                        }
                    }else if(type == GET_BRANCH_LIST){
                        txt_ifsc_code.setVisibility(View.GONE);
                        branchlist.clear();
                        branchlist.add(0, "Select Branch");
                        branchHashMap = hashMap;
                        List<String > answer = new ArrayList<>();
                        answer.addAll(branchHashMap.values());
                        Collections.sort(answer);
                        branchlist.addAll(1, answer);
                        // Branches likewise end with "Other", which the branch listener treats as
                        // manual entry.
                        branchlist.add(branchlist.size(), "Other");
                        if (branchlist != null) {
                            branchArrayAdapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_item, branchlist);
                            branchArrayAdapter
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            select_branch_spinner.setAdapter(branchArrayAdapter);
                        }

                    }
                }else if(hashMap == null && type == GET_IFSC_CODE){
                    if(ifscCode != null){
                        txt_ifsc_code.setVisibility(View.VISIBLE);
                        txt_ifsc_code.setText(ifscCode);
                        txt_bankingdetails_addaccount.setText("SELECT THIS IFSC CODE");
                        getCompleteData();
                    }else{
                        // With no code, the view is hidden and a toast is shown; ifscCode stays
                        // null, so the button keeps running lookups.
                        txt_ifsc_code.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "No Data Found!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Errors are only logged, and the spinners keep their previous contents.
                LogUtils.logException(volleyError);
            }
        });

        // Each type sends the ids of its own level and the levels above it, plus platform "A":
        // cities need state_id, banks add city_id, branches add bank_id and the IFSC lookup adds
        // branch_id.
        networkRequest.setRequestMethod(Request.Method.POST);
        JSONObject jsonObject = new JSONObject();
        if(type == GET_CITY_LIST){
            try {
                jsonObject.put("state_id", state_id);
                jsonObject.put("platform", "A");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(type == GET_BANK_LIST){
            try {
                jsonObject.put("state_id", state_id);
                jsonObject.put("city_id", city_id);
                jsonObject.put("platform", "A");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(type == GET_BRANCH_LIST){
            try {
                jsonObject.put("state_id", state_id);
                jsonObject.put("city_id", city_id);
                jsonObject.put("bank_id", bank_id);
                jsonObject.put("platform", "A");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(type == GET_IFSC_CODE){
            try {
                jsonObject.put("state_id", state_id);
                jsonObject.put("city_id", city_id);
                jsonObject.put("bank_id", bank_id);
                jsonObject.put("branch_id", branch_id);
                jsonObject.put("platform", "A");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        networkRequest.setBody(jsonObject.toString());
        networkRequest.execute(ServiceUrls.ifscCodeUrl);
    }

    /**
     * Scans the map for the first entry whose value equals value and returns its key, or null when
     * none matches, as for placeholder text; value must not be null because equals is called on
     * it. For example, {"7":"Pune"} with "Pune" gives "7".
     */
    public static <K, V> K getKey(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Runs after a code is found: it posts the current ids and the code, shows a loading dialog
     * until a reply or an error arrives, and fills bank_id, bank_name and bank_branch from the
     * reply's bank and branch objects.
     */
    private void getCompleteData() {
        final LoadingDialog progressDialog = LoadingDialog.show(getActivity());
        NetworkRequest<String> networkRequest = new NetworkRequest<String>(getActivity(), new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String s) throws JSONException {
                JSONObject jsonObject = new JSONObject(s);
                JSONObject jsonObject1 = JsonUtils.getJsonObject("response", jsonObject);
                // Only the "response" object is passed on, as text that onResponse parses again.
                return jsonObject1.toString();
            }

            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                if(s != null){
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject jsonObject1 = JsonUtils.getJsonObject("bank", jsonObject);
                        bank_id = JsonUtils.optString("bank_id", jsonObject1);
                        bank_name = JsonUtils.optString("bank_name", jsonObject1);
                        JSONObject jsonObject2 = JsonUtils.getJsonObject("branch", jsonObject);
                        bank_branch = JsonUtils.optString("branch_name", jsonObject2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // The dialog is dismissed on error as well, so a failed request does not leave it
                // showing.
                progressDialog.dismiss();
                LogUtils.logException(volleyError);
            }
        });
        networkRequest.setRequestMethod(Request.Method.POST);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("platform", "A");
            // Ids are read again from the spinners' current text, so they match what the IFSC
            // lookup sent only if no selection changed in between.
            jsonObject.put("state_id", getKey(hashMap, select_state_spinner.getSelectedItem().toString()));
            jsonObject.put("city_id", getKey(cityHashMap, select_city_spinner.getSelectedItem().toString()));
            jsonObject.put("branch_id", getKey(branchHashMap, select_branch_spinner.getSelectedItem().toString()));
            jsonObject.put("bank_id", getKey(bankHashMap, select_bank_spinner.getSelectedItem().toString()));
            jsonObject.put("ifsc_code", ifscCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        networkRequest.setBody(jsonObject.toString());
        networkRequest.execute(ServiceUrls.ifscCodeUrl);
    }
}
