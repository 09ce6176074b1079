/*
 * Shows a user's CluesBucks or CluesBucks+ balance, the expiry entry at the head of the list,
 * lifetime totals and recent activity, plus a page section loaded from a separate service. The
 * mode comes from two boolean arguments read in onCreate; onViewCreated binds the views, sets them
 * up for that mode, and then issues two independent network requests. The records request's
 * parseData stores balanceDetails, and its onResponse reveals the main layout and calls
 * setUserDetails with it; the "how to use" click handler reads the same field. The page request
 * fills the array field, which its onResponse passes to a NewHomeAdapter.
 */
package com.veldania.myaccount;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.NewHomeAdapter;
import com.veldania.adapter.myaccount.CluesBucksAdapter;
import com.veldania.bean.CluesBucksBalanceDetails;
import com.veldania.bean.CluesBucksBalanceInfo;
import com.veldania.bean.CluesBucksBean;
import com.veldania.bean.NewHomeBean;
import com.veldania.fragments.HowToUseCBBottomSheetFragment;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.Utils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Works in three modes: CluesBucks, CluesBucks+, or neither flag set. The neither case falls back
 * to the CluesBucks texts and fields in every branch. If both flags are true, showCluesBucks wins,
 * because it is always tested first.
 */
public class CluesBucksFragment extends Fragment {

    private RecyclerView recyclerView;

    private RecyclerView rv_recentCluesbucks;

    private ProgressBar mainProgressBar;

    /**
     * Argument key for selectedPos; ARG_PARAM2 below is the key for tokenUrl.
     */
    private static final String ARG_PARAM1 = "pos";
    private int selectedPos = 0;
    private static final String ARG_PARAM2 = "url";
    private String tokenUrl = "";
    private TextView cbBalanceAmount;
    public static final String OMNI_PAGE_NAME = "Home:My Account:Clues Bucks";
    private LinearLayout llCluesBook;
    private TextView viewOlderActivity;
    private RelativeLayout parentRelativeLayout;
    private TextView expiringDateAndAmount;
    /**
     * Page items parsed by getData's parseData and handed to the NewHomeAdapter in its onResponse;
     * null until a page response parses.
     */
    private List<NewHomeBean> array;
    private TextView earnedTillDateTxtView, savedOnDealsTxtView;
    /**
     * Filled by the records request's parseData; stays null until then, so the readers below check
     * it first.
     */
    private CluesBucksBalanceDetails balanceDetails;
    private TextView howToUseCbPlus;
    /**
     * Replaced wholesale by the list returned from the records request, not appended to.
     */
    private ArrayList<CluesBucksBean> cluesBucksBeanArrayList = new ArrayList<>();
    private View llRecentCb, llRecentCbPlus;
    private TextView recentCBPlusTextView, recentCBTextView, cluesbucksLabel;
    /**
     * Read from the arguments in onCreate; they pick labels, icons, request parameters and which
     * balance fields are shown.
     */
    private boolean showCluesBucks = false,showCluesBucksPlus=false;
    private LinearLayout cluesBucksInformationBlock, cluesBucksPlusBlock2;

    public CluesBucksFragment() {
    }

    /**
     * The Bundle is empty, so onCreate finds non-null arguments with no keys: getInt gives 0,
     * getString gives null and both getBoolean calls give false. A fragment made this way runs in
     * the neither mode.
     */
    public static CluesBucksFragment newInstance() {
        CluesBucksFragment fragment = new CluesBucksFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the field defaults stay: position 0, an empty tokenUrl and both flags
        // false.
        if (getArguments() != null) {
            selectedPos = getArguments().getInt(ARG_PARAM1);
            tokenUrl = getArguments().getString(ARG_PARAM2);
            // These mode keys are literal strings, separate from the ARG_PARAM constants, so
            // callers must use exactly "from_cluesbucks" and "from_cluesbucks_plus".
            showCluesBucks=getArguments().getBoolean("from_cluesbucks");
            showCluesBucksPlus=getArguments().getBoolean("from_cluesbucks_plus");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clues_bucks, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_user_log);
        mainProgressBar = (ProgressBar) view.findViewById(R.id.pb_main);
        // The spinner stays up until the records request answers. onResponse and onError are the
        // only places that hide it.
        mainProgressBar.setVisibility(View.VISIBLE);

        rv_recentCluesbucks = (RecyclerView) view.findViewById(R.id.recent_cluesbucks);

        howToUseCbPlus = view.findViewById(R.id.cb_plus_how_to_use);
        cbBalanceAmount = (TextView) view.findViewById(R.id.cb_balance_amt);
        expiringDateAndAmount = view.findViewById(R.id.expiring_date_amount);
        parentRelativeLayout = view.findViewById(R.id.rl_main);
        // The main content stays hidden until the records response arrives, so the user never sees
        // placeholder balances.
        parentRelativeLayout.setVisibility(View.GONE);
        earnedTillDateTxtView = view.findViewById(R.id.earned_till_date);
        savedOnDealsTxtView = view.findViewById(R.id.saved_on_deals);

        // Both icons are loaded up front, but only the branch below that matches the mode uses
        // one; in the neither mode the layout's own drawable is kept.
        Drawable cbPlusIcon = cbBalanceAmount.getContext().getResources().getDrawable(R.drawable.ic_cb_plus_coin);
        Drawable cbIcon = cbBalanceAmount.getContext().getResources().getDrawable(R.drawable.ic_cb_coin_36dp);
        llRecentCbPlus = view.findViewById(R.id.ll_recent_cb_plus);
        llRecentCb = view.findViewById(R.id.ll_recent_cb);
        recentCBPlusTextView = view.findViewById(R.id.recent_cb_plus_textView);
        recentCBTextView = view.findViewById(R.id.recent_cb_textView);
        cluesBucksInformationBlock = view.findViewById(R.id.cluesbucks_information_block);
        cluesbucksLabel = view.findViewById(R.id.cb_balance_label);
        cluesBucksPlusBlock2 = view.findViewById(R.id.cluesbucks_plus_block_2);

        // Only the two flagged modes change these views; with neither flag, label, link text,
        // blocks and icon keep what the layout defines.
        if (showCluesBucks) {
            cluesbucksLabel.setText("CluesBucks Balance");
            howToUseCbPlus.setText("How to use it?");
            // OR-ing in UNDERLINE_TEXT_FLAG keeps any paint flags already set, such as
            // anti-aliasing, and adds the underline.
            howToUseCbPlus.setPaintFlags(howToUseCbPlus.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            llRecentCb.setVisibility(View.VISIBLE);
            llRecentCbPlus.setVisibility(View.GONE);
            cluesBucksPlusBlock2.setVisibility(View.GONE);
            cluesBucksInformationBlock.setVisibility(View.VISIBLE);
            cbBalanceAmount.setCompoundDrawablesWithIntrinsicBounds(cbIcon, null, null, null);
        }
        else if (showCluesBucksPlus) {
            cluesbucksLabel.setText("CluesBucks+ Balance");
            howToUseCbPlus.setText(R.string.how_to_use_it_cb_plus_underline);
            llRecentCb.setVisibility(View.GONE);
            llRecentCbPlus.setVisibility(View.VISIBLE);
            cluesBucksPlusBlock2.setVisibility(View.VISIBLE);
            cluesBucksInformationBlock.setVisibility(View.GONE);
            cbBalanceAmount.setCompoundDrawablesWithIntrinsicBounds(cbPlusIcon, null, null, null);
        }

        // Opens the bottom sheet with the mode passed as two booleans. In CluesBucks+ mode it adds
        // the percentage, but only once balanceDetails has loaded. In the neither mode the Bundle
        // goes out empty.
        howToUseCbPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HowToUseCBBottomSheetFragment howToUseFragment = HowToUseCBBottomSheetFragment.newInstance();
                Bundle args = new Bundle();
                if (showCluesBucks) {
                    args.putBoolean("show_cluesbucks", true);
                    args.putBoolean("show_cluesbucks_plus", false);
                }
                else if (showCluesBucksPlus) {
                    args.putBoolean("show_cluesbucks", false);
                    args.putBoolean("show_cluesbucks_plus", true);
                    if (balanceDetails != null)
                        args.putInt("percentage", balanceDetails.percent);
                }
                howToUseFragment.setArguments(args);
                howToUseFragment.show(getActivity().getSupportFragmentManager(), HowToUseCBBottomSheetFragment.TAG);
            }
        });

        rv_recentCluesbucks.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with an empty list so the RecyclerView has an adapter before any data exists.
        // onResponse swaps in a new adapter set up the same way.
        cluesBucksAdapter = new CluesBucksAdapter(getActivity(), new ArrayList<CluesBucksBean>());
        rv_recentCluesbucks.setNestedScrollingEnabled(false);
        rv_recentCluesbucks.setHasFixedSize(true);
        // Same calls, in the same order, as on the replacement adapter in onResponse, so the list
        // looks the same before and after data arrives.
        cluesBucksAdapter.showTopThreeCb();
        if (showCluesBucksPlus)
            cluesBucksAdapter.showRecentCbPlus();
        rv_recentCluesbucks.setAdapter(cluesBucksAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        llCluesBook = (LinearLayout) view.findViewById(R.id.ll_clues_book);

        recyclerView.setNestedScrollingEnabled(false);

        viewOlderActivity = (TextView) view.findViewById(R.id.view_older_activity);
        llCluesBook.setVisibility(View.GONE);

        // Opens the full activity screen. The mode goes as show_cb and show_cb_plus extras, and
        // both are set explicitly to false in the neither case.
        viewOlderActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new Intent(getContext(), CluesBuckActivity.class));
                if (showCluesBucks) {
                    intent.putExtra("show_cb", true);
                    intent.putExtra("show_cb_plus", false);
                }
                else if (showCluesBucksPlus) {
                    intent.putExtra("show_cb", false);
                    intent.putExtra("show_cb_plus", true);
                }
                else {
                    intent.putExtra("show_cb", false);
                    intent.putExtra("show_cb_plus", false);
                }
                startActivity(intent);
            }
        });

        // When offline, the method returns before either request starts: the spinner stays
        // visible, the main layout stays hidden, and only the toast tells the user why.
        if (!AppUtils2.isNetworkAvailable(getActivity())) {
            String message = getActivity().getResources().getString(R.string.error_network_issue);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            return;
        }

        parentRelativeLayout.setVisibility(View.GONE);

        // The two requests are independent and can finish in either order; neither callback
        // touches the other's views or fields.
        getUserCbRecords();
        getData();
    }

    /**
     * Builds the page URL from the stored zone code and city id. Missing preferences fall back to
     * "0000" and to an empty string.
     */
    private void getData() {
        String url = ServiceUrls.mobilePageUrl + "B&sc_z="
                + PrefsHelper.getString(getActivity(), Constants.currentZoneCode, "0000") + "&sc_p="
                + PrefsHelper.getString(getActivity(), Constants.currentCityId, "");

        NetworkRequest<String> genericeRequest = new NetworkRequest<String>(getActivity(), new NetworkRequest.ResponseListener<String>() {

            // Parses into the array field rather than returning a value. If parsing throws, the
            // exception is logged and array keeps its previous value, which is null on the first
            // load.
            @Override
            public String parseData(String data) {
                try {
                    JSONArray jsonArray2 = new JSONArray(data);
                    Map<String, String> abTestingData = AppUtils2.getAbResultMap(getActivity());
                    array = Utils.doParseNewHomeBean(jsonArray2, abTestingData);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(String response) {
                // Reveals the section and binds a fresh adapter over whatever array holds after
                // parseData.
                llCluesBook.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                NewHomeAdapter newHomeAdapter = new NewHomeAdapter(getActivity(), array, CluesBucksFragment.this, 0, false, "", false, 0, "CLUESBUCKS",false,null);
                recyclerView.setAdapter(newHomeAdapter);

                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

        genericeRequest.setRequestMethod(Request.Method.GET);
        genericeRequest.execute(url);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Declared here but first assigned in onViewCreated, and replaced in the records request's
     * onResponse.
     */
    private CluesBucksAdapter cluesBucksAdapter;


    /**
     * Copies the balance JSON into a CluesBucksBalanceDetails. Expiry lists come from the nested
     * datewise_cb_expiry_data object, percent and max cap from user_applicable_configurations, and
     * the partial-use total from cb_used_segregation.
     */
    private CluesBucksBalanceDetails parseCbBalance(JSONObject responseJson) {
        CluesBucksBalanceDetails cbInfo = new CluesBucksBalanceDetails();
        cbInfo.cb = JsonUtils.optInt("non_cb_plus_total", responseJson);
        cbInfo.totalCbPlusEarned = JsonUtils.optString("total_cb_plus_earned", responseJson);
        cbInfo.cbPlus = JsonUtils.optInt("cb_plus_total", responseJson);
        JSONObject expiryJson = JsonUtils.getJsonObject("datewise_cb_expiry_data", responseJson);
        cbInfo.cbInfo = parseInfo(JsonUtils.getJsonArray("non_cb_plus_expiry_data", expiryJson));
        cbInfo.cbPlusInfo = parseInfo(JsonUtils.getJsonArray("cb_plus_expiry_data", expiryJson));
        JSONObject cbConfigJson = JsonUtils.getJsonObject("user_applicable_configurations", responseJson);
        cbInfo.percent = JsonUtils.optInt("percent", cbConfigJson);
        cbInfo.maxCb = JsonUtils.optInt("max_cap", cbConfigJson);
        JSONObject usedJson = JsonUtils.getJsonObject("cb_used_segregation", responseJson);
        cbInfo.totalPartialCbUsed = JsonUtils.optString("total_partial_cb_used", usedJson);
        return cbInfo;
    }

    /**
     * Turns each element into an info holding the expiring amount and date, keeping array order. A
     * null or empty array gives an empty list, so setUserDetails can call size() without a null
     * check. For example, [{"expiring_cb":"50","expiring_date":"d"}] yields one entry with
     * expiryCb "50".
     */
    private List<CluesBucksBalanceInfo> parseInfo(JSONArray arrayJson) {
        List<CluesBucksBalanceInfo> latestBalanceInfo = new ArrayList<>();
        if (arrayJson != null && arrayJson.length() > 0)
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject latestBalanceJson = JsonUtils.optJsonObjectAt(i, arrayJson);
                CluesBucksBalanceInfo latestInfo = new CluesBucksBalanceInfo();
                latestInfo.expiryCb = JsonUtils.optString("expiring_cb", latestBalanceJson);
                latestInfo.expiryCbDate = JsonUtils.optString("expiring_date", latestBalanceJson);
                latestBalanceInfo.add(latestInfo);
            }
        return latestBalanceInfo;
    }

    private void getUserCbRecords() {


        NetworkRequest<List> networkRequest = new NetworkRequest<>(getActivity(),
                List.class, new NetworkRequest.ResponseListener<List>() {

            @Override
            public List parseData(String response) {


                try {
                    // Walks response → response → cb_balance_details. balanceDetails is stored
                    // before the activity list is parsed, so if CluesBucksBean.parseData throws,
                    // the balance is still shown but null is returned and the "No … Activity"
                    // branch runs.
                    JSONObject json = new JSONObject(response);
                    JSONObject responseJson = JsonUtils.getJsonObject("response", json);
                    JSONObject cbBalanceDetails = JsonUtils.getJsonObject("cb_balance_details", responseJson);
                    //setting CB values here
                    balanceDetails = parseCbBalance(cbBalanceDetails);

                    return CluesBucksBean.parseData(responseJson);

                } catch (Exception ex) {
                    LogUtils.logDebug(ex.toString());
                }

                return null;
            }

            @Override
            public void onResponse(List response) {
                // The callback can arrive after the fragment is detached; without this check, the
                // view and action-bar calls below would run with no activity.
                if (getActivity() == null)
                    return;

                parentRelativeLayout.setVisibility(View.VISIBLE);
                mainProgressBar.setVisibility(View.GONE);
                // The neither mode gets the same title as CluesBucks mode.
                if(showCluesBucks)
                    AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(),
                            "My CluesBucks");
                else if (showCluesBucksPlus)
                    AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(),
                            "My CluesBucks+");
                else
                    AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(),
                            "My CluesBucks");

                // A null list, from a parse failure, and an empty list both fall through to the
                // "No … Activity" texts for the current mode.
                if (response!=null && response.size() !=0 ){
                    if(showCluesBucks) {
                        recentCBTextView.setText("Recent CluesBucks Activity");
                        llRecentCb.setVisibility(View.VISIBLE);
                        llRecentCbPlus.setVisibility(View.GONE);
                    }
                    else if (showCluesBucksPlus) {
                        recentCBPlusTextView.setText("Recent CluesBucks+ Activity");
                        llRecentCbPlus.setVisibility(View.VISIBLE);
                        llRecentCb.setVisibility(View.GONE);
                    }
                    else {
                        recentCBTextView.setText("Recent CluesBucks Activity");
                        llRecentCb.setVisibility(View.VISIBLE);
                        llRecentCbPlus.setVisibility(View.GONE);
                    }

                    // A new adapter is built around the response list, configured like the
                    // placeholder, and replaces it on the RecyclerView.
                    cluesBucksBeanArrayList = (ArrayList<CluesBucksBean>) response;
                    cluesBucksAdapter = new CluesBucksAdapter(getActivity(), cluesBucksBeanArrayList);
                    cluesBucksAdapter.showTopThreeCb();
                    if (showCluesBucksPlus) {
                        cluesBucksAdapter.showRecentCbPlus();
                    }
                    rv_recentCluesbucks.setAdapter(cluesBucksAdapter);
                    cluesBucksAdapter.notifyDataSetChanged();
                } else if(showCluesBucks) {
                    recentCBTextView.setText("No CluesBucks Activity");
                    llRecentCb.setVisibility(View.VISIBLE);
                    llRecentCbPlus.setVisibility(View.GONE);
                } else if (showCluesBucksPlus) {
                    recentCBPlusTextView.setText("No CluesBucks+ Activity");
                    llRecentCbPlus.setVisibility(View.VISIBLE);
                    llRecentCb.setVisibility(View.GONE);
                } else {
                    recentCBTextView.setText("No CluesBucks Activity");
                    llRecentCb.setVisibility(View.VISIBLE);
                    llRecentCbPlus.setVisibility(View.GONE);
                }
                // When the balance failed to parse, the balance, expiry and totals views keep
                // their layout defaults.
                if (balanceDetails != null)
                    setUserDetails(balanceDetails);
            }

            @Override
            public void onError(VolleyError error) {
                // On failure both the spinner and the main layout are hidden, leaving only the
                // toast.
                if (getContext() == null)
                    return;
                mainProgressBar.setVisibility(View.GONE);
                parentRelativeLayout.setVisibility(View.GONE);
                Toast.makeText(getContext(), "No data Found", Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        });

        // Marks the request as secure before executing it; the URL carries the stored user id, ttl
        // and token.
        networkRequest.setSecureRequest(true);
        String userId = PrefsHelper.getString(getActivity(), "user_id", "");
        PrefsHelper.getString(getActivity(), "user_segment", "");
        // Every mode requests 20 records per page with the same credentials; only the group_id
        // differs, and the neither mode sends none.
        String Url = "";
        // group_id 2 selects CluesBucks records, 3 selects CluesBucks+ records
        if(showCluesBucks)
            Url = ServiceUrls.userCbRecordsUrl + "&user_id=" + userId + "&per_page_record=20&ttl=" + PrefsHelper.getString(getActivity(), "ttl", "") + "&token=" + PrefsHelper.getString(getActivity(), "token", "") + "&group_id=2";
        else if (showCluesBucksPlus)
            Url = ServiceUrls.userCbRecordsUrl + "&user_id=" + userId + "&per_page_record=20&ttl=" + PrefsHelper.getString(getActivity(), "ttl", "") + "&token=" + PrefsHelper.getString(getActivity(), "token", "") + "&group_id=3";
        else
            Url = ServiceUrls.userCbRecordsUrl + "&user_id=" + userId + "&per_page_record=20&ttl=" + PrefsHelper.getString(getActivity(), "ttl", "") + "&token=" + PrefsHelper.getString(getActivity(), "token", "");
        networkRequest.execute(Url);

    }


    /**
     * Shows the balance for the current mode: cb for CluesBucks and the neither mode, cbPlus for
     * CluesBucks+. Any amount of 0 or less shows as "0"; for example, cb = -5 shows the currency
     * symbol followed by 0. Only the first expiry entry is displayed.
     */
    public void setUserDetails(CluesBucksBalanceDetails data) {

        if(showCluesBucks) {
            if (data.cb > 0) {
                cbBalanceAmount.setText("\u20B9" + data.cb);
            } else
                cbBalanceAmount.setText("\u20B9" + "0");

            if(data.cbInfo.size()>0) {
                expiringDateAndAmount.setVisibility(View.VISIBLE);
                expiringDateAndAmount.setText(data.cbInfo.get(0).getCbInfo());
            } else
                expiringDateAndAmount.setVisibility(View.GONE);
        }
        else if(showCluesBucksPlus) {
            if (data.cbPlus > 0) {
                cbBalanceAmount.setText("\u20B9" + data.cbPlus);
            } else
                cbBalanceAmount.setText("\u20B9" + "0");
            if(data.cbPlusInfo.size()>0) {
                expiringDateAndAmount.setVisibility(View.VISIBLE);
                expiringDateAndAmount.setText(data.cbPlusInfo.get(0).getCbInfo());
            } else
                expiringDateAndAmount.setVisibility(View.GONE);
        } else {
            if (data.cb > 0) {
                cbBalanceAmount.setText("\u20B9" + data.cb);
            } else
                cbBalanceAmount.setText("\u20B9" + "0");

            if(data.cbInfo.size()>0) {
                expiringDateAndAmount.setVisibility(View.VISIBLE);
                expiringDateAndAmount.setText(data.cbInfo.get(0).getCbInfo());
            } else
                expiringDateAndAmount.setVisibility(View.GONE);
        }

        // A null or empty string counts as zero; any other string, even a non-numeric one, is
        // shown as it is.
        if (data.totalCbPlusEarned != null && !data.totalCbPlusEarned.equals("")) {
            earnedTillDateTxtView.setText("\u20B9" + data.totalCbPlusEarned);
        }
        else {
            earnedTillDateTxtView.setText("\u20B9" + "0");
        }
        if (data.totalPartialCbUsed != null && !data.totalPartialCbUsed.equals("")) {
            savedOnDealsTxtView.setText("\u20B9" + data.totalPartialCbUsed);
        }
        else {
            savedOnDealsTxtView.setText("\u20B9" + "0");
        }
        // In CluesBucks+ mode with a positive percent, the link text is replaced by a note with
        // the link underlined through HTML. For example, percent 10 gives "* Max 10% redeemable of
        // your total order value." followed by an underlined "How to use it?".
        if(showCluesBucksPlus && (data.percent >0))
        howToUseCbPlus.setText(Html.fromHtml("* Max "+data.percent+ "% redeemable of your total order value. " + "<u>How to use it?</u>"));
    }



}
