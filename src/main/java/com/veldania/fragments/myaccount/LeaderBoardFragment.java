/*
 * Shows a ranked leaderboard with a Weekly, Daily or Monthly period picker, plus either the
 * viewer's rank, a login prompt or a refer button. onAttach stores the context, and onViewCreated
 * calls initViews, which wires the views and adapter and then fetches the weekly board. Each fetch
 * through loadData shows the progress bar and passes updateLeaderBoard to UserNetwork as the
 * callback. That callback fills the adapter and sets which rank, login and refer views are
 * visible, using the stored login flag and the rank string. Spinner picks and a successful login
 * result start new fetches.
 */
package com.veldania.fragments.myaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.activities.login.LoginActivity;
import com.veldania.adapter.myaccount.DropDownTextAdapter;
import com.veldania.adapter.myaccount.LeaderboardAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.myaccount.LBDataBean;
import com.veldania.eventbus.EventBus;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.UserNetwork;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LeaderBoardFragment extends Fragment implements Spinner.OnItemSelectedListener {
    private Context context;
    private View rankLayout;
    private TextView loginView;
    private TextView rankView;
    private View referLayout;
    /**
     * Cached copy of the "login_status_new" preference, re-read in initViews and on every
     * leaderboard result.
     */
    private boolean loggedIn = false;
    private LeaderboardAdapter adapter;
    private TextView subtitleView;
    private TextView spinnerItemView;
    private ProgressBar progressBar;

    /**
     * Same parameter list as updateLeaderBoard, which loadData hands over as a method reference.
     */
    public interface LeaderBoardCallback {
        void onDataLoaded(List<LBDataBean> entries, String assignedRank);
    }

    private boolean isLoggedIn() {
        return PrefsHelper.getBoolean(context, "login_status_new", false);
    }

    /**
     * The progress bar is hidden before the empty check, so it also goes away when the result is
     * empty. In that case the adapter and the rank views keep what the previous fetch set.
     * assignedRank is dereferenced, so it must be non-null whenever entries has items.
     */
    private void updateLeaderBoard(List<LBDataBean> entries, String assignedRank) {
        progressBar.setVisibility(View.GONE);
        if (AppUtils2.isNotEmpty(entries) && entries.size() > 0) {
            adapter.setItems(entries);
            loggedIn = PrefsHelper.getBoolean(context, "login_status_new", false);
            // A rank of "0" is handled on its own: a logged-in user sees the refer layout instead
            // of the rank layout, and a logged-out user sees the rank layout with the login
            // prompt.
            if (assignedRank.equalsIgnoreCase("0")) {
                if (loggedIn) {
                    rankLayout.setVisibility(View.GONE);
                    referLayout.setVisibility(View.VISIBLE);
                    rankView.setVisibility(View.VISIBLE);
                    loginView.setVisibility(View.GONE);
                } else {
                    rankLayout.setVisibility(View.VISIBLE);
                    referLayout.setVisibility(View.GONE);
                    rankView.setVisibility(View.GONE);
                    loginView.setVisibility(View.VISIBLE);
                }
            } else {
                // A nonzero rank always shows the rank layout, and the login flag only decides
                // between the rank number and the login prompt.
                rankView.setText(AppUtils2.formatPrice(assignedRank));
                rankLayout.setVisibility(View.VISIBLE);
                referLayout.setVisibility(View.GONE);
                if (loggedIn) {
                    rankView.setVisibility(View.VISIBLE);
                    loginView.setVisibility(View.GONE);
                } else {
                    rankView.setVisibility(View.GONE);
                    loginView.setVisibility(View.VISIBLE);
                }
            }

            // The subtitle appears only for a positive stored referral amount. For an amount of 50
            // the text is "Get Free ", the rupee_symbol string resource, "50 " and then
            // AppUtils.getReferralCbText.
            if (PrefsHelper.getInt(context, "invite_referral_cb_new", 0) > 0) {
                subtitleView.setVisibility(View.VISIBLE);
                String msg = ("Get Free " + context.getResources().getString(R.string.rupee_symbol)) + PrefsHelper.getInt(context, "invite_referral_cb_new", 0) + " " + AppUtils.getReferralCbText(context);
                subtitleView.setText(msg);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The adapter and progress bar must be assigned before loadData runs, because loadData and
     * updateLeaderBoard use both.
     */
    private void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        rankView = view.findViewById(R.id.tv_rank);
        loginView = view.findViewById(R.id.tv_login);
        subtitleView = view.findViewById(R.id.tv_subtitle);
        rankLayout = view.findViewById(R.id.rl_rank);
        referLayout = view.findViewById(R.id.rl_refer);
        progressBar = view.findViewById(R.id.progressbar);

        AppUtils.setRecyclerLayoutManager(context, recyclerView, 2);
        adapter = new LeaderboardAdapter(context);
        recyclerView.setAdapter(adapter);

        spinnerItemView = view.findViewById(R.id.tv_spinner_item);
        Spinner spinner = view.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);

        List<String> itemList = new ArrayList<>();
        itemList.add("Weekly");
        itemList.add("Daily");
        itemList.add("Monthly");

        spinnerItemView.setText(itemList.get(0));
        loggedIn = PrefsHelper.getBoolean(context, "login_status_new", false);

        loginView.setOnClickListener(this::openLoginForResult);
        // The separate dropdown icon opens the spinner by simulating a tap on it.
        view.findViewById(R.id.iv_dropdown).setOnClickListener(v -> openSpinner(spinner, v));
        view.findViewById(R.id.btn_refer_more).setOnClickListener(this::onReferMoreClick);

        ArrayAdapter<String> spinnerAdapter = new DropDownTextAdapter(context, R.layout.lb_spinner, itemList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(spinnerAdapter);

        loadData("w");

        // Missing arguments count the same as from_tab being false, and in both cases the ll_btn
        // margins are set to zero. The cast assumes ll_btn sits in a RelativeLayout.
        boolean hasTab = getArguments() != null && getArguments().getBoolean("from_tab");
        if (!hasTab) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.findViewById(R.id.ll_btn).getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onAttach, so context is already set when initViews uses it.
        initViews(view);
    }

    /**
     * Starts the login screen from this fragment. Any failure to start it is logged and does not
     * crash.
     */
    private void openLoginForResult(View view) {
        try {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("is_from_register_now_n_earn", true);
            intent.putExtra("selected_page", "2");
            // Request code 108 is the one onActivityResult checks before it fetches the weekly
            // board again.
            startActivityForResult(intent, 108);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Any exception from performClick is logged rather than thrown.
     */
    private static void openSpinner(Spinner spinner, View v) {
        try {
            spinner.performClick();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leader_board, container, false);
    }

    /**
     * period is "w", "d" or "m". The progress bar stays visible until the callback reaches
     * updateLeaderBoard.
     */
    void loadData(String period) {
        progressBar.setVisibility(View.VISIBLE);
        UserNetwork.getInstance().fetchLeaderboard(context, period, this::updateLeaderBoard);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful login the weekly board is fetched again so
        // the rank reflects the user.
        if (requestCode == 108 && resultCode == Activity.RESULT_OK) {
            loadData("w");
        }
    }

    private void onReferMoreClick(View view) {
        trackReferNowClick();
    }

    /**
     * Analytics and the event post are in separate try blocks, so a tracking failure still lets
     * the event go out. Login is read fresh from preferences here, not from the cached field. Both
     * outcomes post to "refer_n_earn_fragment_new", with "getReferralTinyUrl" when logged in and
     * "takeToLogin" otherwise.
     */
    private void trackReferNowClick() {
        try {
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("appattribution", "RFS:Refer Now");
            AnalyticsTracker.trackFirebaseEvent(context, "RFS:Refer Now", params, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isLoggedIn()) {
            try {
                EventBus.getInstance().post("refer_n_earn_fragment_new", "getReferralTinyUrl");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else {
            try {
                EventBus.getInstance().post("refer_n_earn_fragment_new", "takeToLogin");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Every other method reads this stored context.
        this.context = context;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String selectedItem = adapterView.getItemAtPosition(i).toString();
        spinnerItemView.setText(selectedItem);
        // Maps the spinner label to the period code passed to fetchLeaderboard
        String period;
        // The labels are compared ignoring case. "Daily" gives "d", "Monthly" gives "m" and
        // "Weekly" gives "w", and any other label also ends up as "d".
        if (!selectedItem.equalsIgnoreCase("Daily")) {
            if (selectedItem.equalsIgnoreCase("Monthly")) {
                period = "m";
            } else {
                period = selectedItem.equalsIgnoreCase("Weekly") ? "w" : "d";
            }
        } else {
            period = "d";
        }
        loadData(period);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
