/*
 * Shows the user's CluesBucks or CluesBucks+ balance screen, with the mode picked by two boolean
 * arguments. If both are false, a default mode behaves like CluesBucks, but the request sends no
 * group_id. onViewCreated binds the views, applies the mode's labels and icons, and, when the
 * network is available, starts two independent requests. loadCluesBucks parses the balance details
 * into a shared field during parsing and then fills the recent-activity list and balance texts in
 * onSuccess. loadUserLogData fills the user log list through showUserLog. The mode flags also
 * decide what the how-to-use dialog and the older-activity screen receive.
 */
package com.veldania.fragments;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.myaccount.CluesBuckActivity;
import com.veldania.adapter.home.HomeAdapter;
import com.veldania.adapter.myaccount.CluesBucksAdapter;
import com.veldania.bean.CluesBucksBalanceDetails;
import com.veldania.bean.CluesBucksBalanceInfo;
import com.veldania.bean.CluesBucksBean;
import com.veldania.dialog.CashbucksHowToUseDialog;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.NetworkRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CluesBucksFragment2 extends Fragment {

    private ProgressBar progressBar;
    private RecyclerView recentRecycler, userLogRecycler;
    private CluesBucksAdapter recentAdapter;
    /**
     * Written by parseResponse on each parse that reaches the "cb_balance_details" step, and read
     * by onSuccess, bindBalanceDetails and showHowToUseDialog; stays null until a response parses
     * that far.
     */
    private CluesBucksBalanceDetails balanceDetails;
    private TextView balanceText, savedText, earnedText, expiringDateText;
    private TextView recentCbPlusHeading;
    private TextView recentCbHeading;
    private View recentCbPlusLayout;
    private View recentCbLayout;
    private TextView howToUseText;
    private RelativeLayout mainLayout;
    private LinearLayout cluesBookLayout;

    /**
     * Replaced by the list from each non-empty successful response.
     */
    private ArrayList<CluesBucksBean> cluesBucks = new ArrayList<>();
    /**
     * Read from the "from_cluesbucks" argument. Every branch in this class tests this flag before
     * fromCluesBucksPlus, so if both are true the CluesBucks mode wins.
     */
    private boolean fromCluesBucks = false;
    private boolean fromCluesBucksPlus = false;

    private void loadUserLogData() {

        // The A/B result map and the literal "B" are passed through to the home-items request
        // unchanged; the callback forwards the log list and subscription value to showUserLog.
        Map abResultsMap = AppUtils2.getAbResultMap(getActivity());

        NetworkRequests.loadHomeItems(getActivity(), "B", null, null, abResultsMap, false, (UserLog, is_subscribed) -> showUserLog(UserLog, is_subscribed));

    }

    /**
     * Builds one request whose parseResponse extracts both the balance details and the activity
     * list; onSuccess then shows the main layout, sets the title and headings for the current
     * mode, and binds the list and balances.
     */
    private void loadCluesBucks() {
        TokenRequester<List<CluesBucksBean>> tokenRequester = new TokenRequester<>(getActivity(),
                new TokenRequester.Listener<List<CluesBucksBean>>() {

                    @Override
                    public void onSuccess(List<CluesBucksBean> list) {
                        // The answer can arrive after the fragment has left its host; getString,
                        // getActivity and the views below need it attached.
                        if (isAdded()) {
                            mainLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            if (getActivity() != null) {
                                if (fromCluesBucks) {
                                    AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "My CluesBucks");
                                } else if (fromCluesBucksPlus) {
                                    AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "My CluesBucks+");
                                } else {
                                    AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "My CluesBucks");
                                }
                            }

                            // A null list, which parseResponse returns when parsing throws, takes
                            // the same "no activity" path as an empty one.
                            if (list != null && list.size() != 0) {
                                if (fromCluesBucks) {
                                    recentCbHeading.setText(getString(R.string.recent_cb_activity));
                                    recentCbLayout.setVisibility(View.VISIBLE);
                                    recentCbPlusLayout.setVisibility(View.GONE);
                                } else if (fromCluesBucksPlus) {
                                    recentCbHeading.setText(getString(R.string.recent_cb_plus_activity));
                                    recentCbPlusLayout.setVisibility(View.VISIBLE);
                                    recentCbLayout.setVisibility(View.GONE);
                                } else {
                                    recentCbHeading.setText(getString(R.string.recent_cb_activity));
                                    recentCbLayout.setVisibility(View.VISIBLE);
                                    recentCbPlusLayout.setVisibility(View.GONE);
                                }


                                // The cast requires the runtime list to be an ArrayList, which
                                // here is whatever CluesBucksBean.parseList returned.
                                cluesBucks = (ArrayList<CluesBucksBean>) list;
                                // A new adapter replaces the empty one from onViewCreated; it is
                                // collapsed before it is attached, as in onViewCreated.
                                recentAdapter = new CluesBucksAdapter(getActivity(), cluesBucks);
                                recentAdapter.collapse();
                                recentRecycler.setAdapter(recentAdapter);
                                recentAdapter.notifyDataSetChanged();
                            } else {
                                if (fromCluesBucks) {
                                    recentCbHeading.setText(getString(R.string.no_cb_activity));
                                    recentCbLayout.setVisibility(View.VISIBLE);
                                    recentCbPlusLayout.setVisibility(View.GONE);
                                } else if (fromCluesBucksPlus) {
                                    recentCbPlusHeading.setText(getString(R.string.no_cb_plus_activity));
                                    recentCbPlusLayout.setVisibility(View.VISIBLE);
                                    recentCbLayout.setVisibility(View.GONE);
                                } else {
                                    recentCbHeading.setText(getString(R.string.no_cb_activity));
                                    recentCbLayout.setVisibility(View.VISIBLE);
                                    recentCbPlusLayout.setVisibility(View.GONE);
                                }

                            }

                            // Null here means parsing failed before the balance details were read,
                            // so the balance texts keep their layout values.
                            if (balanceDetails != null) {
                                bindBalanceDetails(balanceDetails);
                            }
                        }
                    }

                    @Override
                    public List<CluesBucksBean> parseResponse(String response) {
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            JSONObject responseObject = JsonUtils.getJsonObject("response", mainObject);
                            JSONObject balanceDetailsObject = JsonUtils.getJsonObject("cb_balance_details",
                                    responseObject);
                            // Stored as a side effect so that onSuccess, which receives only the
                            // list, can bind the balances too.
                            balanceDetails = parseBalanceDetails(balanceDetailsObject);

                            return CluesBucksBean.parseList(responseObject);
                        } catch (Exception e) {
                            LogUtils.logDebug(e.toString());
                        }
                        return null;
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On failure both the spinner and the main layout are hidden, so only the
                        // toast is left on screen.
                        if (isAdded()) {
                            progressBar.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "No data Found", Toast.LENGTH_SHORT).show();
                            error.printStackTrace();
                        }
                    }

                });
        tokenRequester.setUseTokenParams(true);

        // Missing user id, ttl or token values are sent as empty strings. The query asks for 20
        // records; group_id is 2 in CluesBucks mode and 3 in CluesBucks+ mode, and is left out in
        // the default mode.
        String userId = PrefsHelper.getString(getActivity(), "user_id", "");
        String uri;
        if (fromCluesBucks) {
            uri = ServiceUrls.userCbRecordsUrl + "&user_id=" + userId + "&per_page_record=20&ttl="
                    + PrefsHelper.getString(getActivity(), "ttl", "") + "&token=" + PrefsHelper.getString(getActivity(), "token",
                    "") + "&group_id=2";
        } else if (fromCluesBucksPlus) {
            uri = ServiceUrls.userCbRecordsUrl + "&user_id=" + userId + "&per_page_record=20&ttl="
                    + PrefsHelper.getString(getActivity(), "ttl", "") + "&token=" + PrefsHelper.getString(getActivity(), "token",
                    "") + "&group_id=3";
        } else {
            uri = ServiceUrls.userCbRecordsUrl + "&user_id=" + userId + "&per_page_record=20&ttl="
                    + PrefsHelper.getString(getActivity(), "ttl", "") + "&token=" + PrefsHelper.getString(getActivity(), "token", "");

        }
        tokenRequester.fetch(uri);
    }

    /**
     * Skipped when the fragment is detached; otherwise the hidden log block is revealed and a new
     * HomeAdapter is attached on each call.
     */
    private void showUserLog(List UserLog, int is_subscribed) {
        if (isAdded()) {
            cluesBookLayout.setVisibility(View.VISIBLE);
            userLogRecycler.setVisibility(View.VISIBLE);

            HomeAdapter adapter = new HomeAdapter(getActivity(), UserLog, this, 0, false, "", false, 0, "CLUESBUCKS", false, null);
            userLogRecycler.setAdapter(adapter);
            userLogRecycler.setItemAnimator(new DefaultItemAnimator());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getBoolean yields false for a missing key, so without arguments, or with neither key
        // set, the fragment runs in the default mode.
        Bundle arguments = getArguments();
        if (arguments != null) {
            fromCluesBucks = arguments.getBoolean("from_cluesbucks");
            fromCluesBucksPlus = arguments.getBoolean("from_cluesbucks_plus");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is not attached here; the fragment manager adds it to the container.
        return inflater.inflate(R.layout.fragment_clues_bucks, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userLogRecycler = view.findViewById(R.id.rv_user_log);
        progressBar = view.findViewById(R.id.pb_main);
        // The spinner stays visible and the main layout hidden until loadCluesBucks answers; with
        // no network they stay that way.
        progressBar.setVisibility(View.VISIBLE);
        recentRecycler = view.findViewById(R.id.recent_cluesbucks);
        howToUseText = view.findViewById(R.id.cb_plus_how_to_use);
        balanceText = view.findViewById(R.id.cb_balance_amt);
        expiringDateText = view.findViewById(R.id.expiring_date_amount);
        mainLayout = view.findViewById(R.id.rl_main);
        mainLayout.setVisibility(View.GONE);

        earnedText = view.findViewById(R.id.earned_till_date);
        savedText = view.findViewById(R.id.saved_on_deals);

        // Both coin icons are loaded up front so that the mode branch below can set either one as
        // the balance text's leading drawable.
        Drawable cbPlusCoin = balanceText.getContext().getResources().getDrawable(R.drawable.ic_cb_plus_coin_36dp);
        Drawable cbCoin = balanceText.getContext().getResources().getDrawable(R.drawable.ic_cb_coin_36dp);

        recentCbPlusLayout = view.findViewById(R.id.ll_recent_cb_plus);
        recentCbLayout = view.findViewById(R.id.ll_recent_cb);
        recentCbPlusHeading = view.findViewById(R.id.recent_cb_plus_textView);
        recentCbHeading = view.findViewById(R.id.recent_cb_textView);

        LinearLayout infoBlock = view.findViewById(R.id.cluesbucks_information_block);
        TextView cbBalanceLabel = view.findViewById(R.id.cb_balance_label);
        LinearLayout cbPlusBlock = view.findViewById(R.id.cluesbucks_plus_block_2);
        // In the default mode neither branch runs, so labels, icons and block visibility keep
        // their layout values.
        if (fromCluesBucks) {
            cbBalanceLabel.setText(getString(R.string.cb_balance));
            howToUseText.setText(getString(R.string.how_to_use_it));
            // Only the CluesBucks text is underlined with a paint flag. In CluesBucks+ mode
            // bindBalanceDetails may later replace this text with HTML that underlines part of it.
            howToUseText.setPaintFlags(howToUseText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            recentCbLayout.setVisibility(View.VISIBLE);
            recentCbPlusLayout.setVisibility(View.GONE);
            cbPlusBlock.setVisibility(View.GONE);
            infoBlock.setVisibility(View.VISIBLE);
            balanceText.setCompoundDrawablesWithIntrinsicBounds(cbCoin, null, null, null);
        } else if (fromCluesBucksPlus) {
            cbBalanceLabel.setText(getString(R.string.cluesbucks_plus_balance));
            howToUseText.setText(R.string.how_to_use_it_cb_plus_underline);
            recentCbLayout.setVisibility(View.GONE);
            recentCbPlusLayout.setVisibility(View.VISIBLE);
            cbPlusBlock.setVisibility(View.VISIBLE);
            infoBlock.setVisibility(View.GONE);
            balanceText.setCompoundDrawablesWithIntrinsicBounds(cbPlusCoin, null, null, null);
        }

        howToUseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHowToUseDialog(v);
            }
        });
        // An empty adapter is attached first so the list has an adapter before any data arrives;
        // onSuccess swaps in a filled one.
        recentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recentAdapter = new CluesBucksAdapter(getActivity(), new ArrayList<CluesBucksBean>());
        recentRecycler.setNestedScrollingEnabled(false);
        recentRecycler.setHasFixedSize(true);
        recentAdapter.collapse();
        recentRecycler.setAdapter(recentAdapter);

        userLogRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        cluesBookLayout = view.findViewById(R.id.ll_clues_book);
        userLogRecycler.setNestedScrollingEnabled(false);

        TextView viewOlderActivity = view.findViewById(R.id.view_older_activity);
        // Kept hidden until showUserLog receives the log data.
        cluesBookLayout.setVisibility(View.GONE);
        viewOlderActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOlderActivity(v);
            }
        });

        // When offline, a toast is shown and neither request starts. The check also needs a host
        // activity, so without one the requests are still made.
        if (!AppUtils2.isNetworkAvailable(getActivity()) && getActivity() != null) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_network_issue), Toast
                    .LENGTH_SHORT).show();
            return;
        }
        mainLayout.setVisibility(View.GONE);
        loadCluesBucks();
        loadUserLogData();
    }

    /**
     * In CluesBucks+ mode the redemption percentage is passed only once balance details have
     * loaded. In the default mode the dialog gets an empty bundle.
     */
    private void showHowToUseDialog(View v){
        CashbucksHowToUseDialog cluesbucksRedeemDialog = CashbucksHowToUseDialog.newInstance();
        Bundle args = new Bundle();
        if (fromCluesBucks) {
            args.putBoolean("show_cluesbucks", true);
            args.putBoolean("show_cluesbucks_plus", false);
        } else if (fromCluesBucksPlus) {
            args.putBoolean("show_cluesbucks", false);
            args.putBoolean("show_cluesbucks_plus", true);
            if (balanceDetails != null) {
                args.putInt("percentage", balanceDetails.redemptionLimit);
            }
        }
        cluesbucksRedeemDialog.setArguments(args);
        if (getActivity() != null) {
            cluesbucksRedeemDialog.show(getActivity().getSupportFragmentManager(), CashbucksHowToUseDialog.TAG);
        }
    }
    private void openOlderActivity(View v) {
        // The inner intent targets CluesBuckActivity, and the outer one copies it.
        Intent intent = new Intent(new Intent(getContext(), CluesBuckActivity.class));
        // The default mode sends false for both extras, just as when neither flag is set.
        if (fromCluesBucks) {
            intent.putExtra("show_cb", true);
            intent.putExtra("show_cb_plus", false);
        } else if (fromCluesBucksPlus) {
            intent.putExtra("show_cb", false);
            intent.putExtra("show_cb_plus", true);
        } else {
            intent.putExtra("show_cb", false);
            intent.putExtra("show_cb_plus", false);
        }
        startActivity(intent);
    }

    /**
     * Maps JSON keys onto fields whose names differ from the keys: balance comes from
     * "non_cb_plus_total", pendingBalance from "cb_plus_total", footerText from
     * "total_cb_plus_earned", redemptionLimit from "percent", expiredBalance from "max_cap" and
     * infoText from "total_partial_cb_used".
     */
    private CluesBucksBalanceDetails parseBalanceDetails(JSONObject balanceDetailsObject) {
        CluesBucksBalanceDetails details = new CluesBucksBalanceDetails();
        details.balance = JsonUtils.optInt("non_cb_plus_total", balanceDetailsObject);
        details.footerText = JsonUtils.optString("total_cb_plus_earned", balanceDetailsObject);
        details.pendingBalance = JsonUtils.optInt("cb_plus_total", balanceDetailsObject);

        JSONObject dataCobject = JsonUtils.getJsonObject("datewise_cb_expiry_data", balanceDetailsObject);
        JSONArray nonCbPlusDataArray = JsonUtils.getJsonArray("non_cb_plus_expiry_data", dataCobject);
        JSONArray cbPlusDataArray = JsonUtils.getJsonArray("cb_plus_expiry_data", dataCobject);
        // balanceInfos holds the non-CB+ expiry entries, shown in CluesBucks and default modes;
        // expiryInfos holds the CB+ ones.
        details.balanceInfos = parseExpiryInfos(nonCbPlusDataArray);
        details.expiryInfos = parseExpiryInfos(cbPlusDataArray);

        JSONObject configObject = JsonUtils.getJsonObject("user_applicable_configurations", balanceDetailsObject);
        details.redemptionLimit = JsonUtils.optInt("percent", configObject);
        details.expiredBalance = JsonUtils.optInt("max_cap", configObject);

        JSONObject cbUsedSegregation = JsonUtils.getJsonObject("cb_used_segregation", balanceDetailsObject);
        details.infoText = JsonUtils.optString("total_partial_cb_used", cbUsedSegregation);

        return details;
    }

    /**
     * Always returns a list, which is empty for a null or empty array, so bindBalanceDetails can
     * call size() without a null check. Each element yields one info holding the "expiring_cb" and
     * "expiring_date" strings.
     */
    private List<CluesBucksBalanceInfo> parseExpiryInfos(JSONArray expiresData) {
        List<CluesBucksBalanceInfo> infos = new ArrayList<>();
        if (expiresData != null && expiresData.length() > 0) {
            for (int i = 0; i < expiresData.length(); i++) {
                JSONObject dataCobject = JsonUtils.optJsonObjectAt(i, expiresData);
                CluesBucksBalanceInfo info = new CluesBucksBalanceInfo();
                info.amount = JsonUtils.optString("expiring_cb", dataCobject);
                info.expiryDate = JsonUtils.optString("expiring_date", dataCobject);
                infos.add(info);
            }
        }
        return infos;
    }

    /**
     * CluesBucks and default modes show balance and the first balanceInfos entry; CluesBucks+
     * shows pendingBalance and the first expiryInfos entry. A zero or negative amount shows "₹0",
     * and with no expiry entry the expiry line is hidden.
     */
    private void bindBalanceDetails(CluesBucksBalanceDetails balanceDetails) {
        if (fromCluesBucks) {
            if (balanceDetails.balance > 0) {
                balanceText.setText("₹" + AppUtils2.formatThousands(balanceDetails.balance));
            } else {
                balanceText.setText("₹0");
            }

            if (balanceDetails.balanceInfos.size() > 0) {
                expiringDateText.setVisibility(View.VISIBLE);
                expiringDateText.setText(balanceDetails.balanceInfos.get(0).getDisplayText());
            } else {
                expiringDateText.setVisibility(View.GONE);
            }
        } else if (fromCluesBucksPlus) {
            if (balanceDetails.pendingBalance > 0) {
                balanceText.setText("₹" + AppUtils2.formatThousands(balanceDetails.pendingBalance));
            } else {
                balanceText.setText("₹0");
            }

            if (balanceDetails.expiryInfos.size() > 0) {
                expiringDateText.setVisibility(View.VISIBLE);
                expiringDateText.setText(balanceDetails.expiryInfos.get(0).getDisplayText());
            } else {
                expiringDateText.setVisibility(View.GONE);
            }
        } else {
            if (balanceDetails.balance > 0) {
                balanceText.setText("₹" + AppUtils2.formatThousands(balanceDetails.balance));
            } else {
                balanceText.setText("₹0");
            }

            if (balanceDetails.balanceInfos.size() > 0) {
                expiringDateText.setVisibility(View.VISIBLE);
                expiringDateText.setText(balanceDetails.balanceInfos.get(0).getDisplayText());
            } else {
                expiringDateText.setVisibility(View.GONE);
            }
        }

        // Earned and saved amounts are the same in every mode; a null or empty string shows "₹0",
        // otherwise the string is passed through formatPrice.
        if (balanceDetails.footerText != null && !balanceDetails.footerText.equals("")) {
            earnedText.setText("₹" + AppUtils2.formatPrice(balanceDetails.footerText));
        } else {
            earnedText.setText("₹0");
        }

        if (balanceDetails.infoText != null && !balanceDetails.infoText.equals("")) {
            savedText.setText("₹" + AppUtils2.formatPrice(balanceDetails.infoText));
        } else {
            savedText.setText("₹0");
        }

        // With a CluesBucks+ percent of 20, for example, the text becomes "* Max 20% redeemable of
        // your total order value. How to use it?", with the last part underlined. The click
        // listener set in onViewCreated still applies.
        if (fromCluesBucksPlus && balanceDetails.redemptionLimit > 0) {
            howToUseText.setText(Html.fromHtml("* Max " + balanceDetails.redemptionLimit + "% redeemable of your " +
                    "total order value. <u>How to use it?</u>"));
        }
    }

}
