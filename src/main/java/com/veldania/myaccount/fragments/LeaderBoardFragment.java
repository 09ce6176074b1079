/*
 * Shows a referral leader board for a period picked from a Spinner, together with the user's rank
 * and a referral offer line. initViews wires the views and the Spinner, then loads the weekly
 * board. Each period change, and each successful return from LoginActivity, goes through
 * getLBData. getLBData asks ReferNEarnUtils for the list and rank and updates the views in the
 * callback. The login state is read from the "login_status_new" preference each time it is needed,
 * so these paths always see the current value.
 */
package com.veldania.myaccount.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.adapter.myaccount.LBAdapter;
import com.veldania.adapter.myaccount.LBSpinner;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.LBDataBean;
import com.veldania.eventbus.EventBus;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.ReferNEarnUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Fragment that shows the referral leader board for a selectable period
 */
public class LeaderBoardFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onViewCreated, so initViews and
     * every later callback can use it.
     */
    private Context context;

    private RecyclerView recyclerView;
    private LBAdapter lbAdapter;
    private TextView rankTextView;
    private TextView loginTextView;
    private TextView subTitleTextView;
    private View rankView;
    private View referView;
    private ProgressBar progressbar;
    /**
     * Cached "login_status_new" flag; it is read again in each leader board response, so a login
     * made after initViews is reflected.
     */
    private boolean isLoggedIn = false;
    /**
     * Label showing the current period; initViews and onItemSelected both write it, so it stays in
     * step with the last request.
     */
    private TextView tvSpinnerItem;

    /**
     * Maps the chosen label to the duration code sent to the server: "Daily" gives "d", "Monthly"
     * gives "m", "Weekly" gives "w". Any other label keeps the default "d", and the comparison
     * ignores case, so "monthly" also gives "m".
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String lbSelected = adapterView.getItemAtPosition(i).toString();
        tvSpinnerItem.setText(lbSelected);
        String duration = "d";
        if (!lbSelected.equalsIgnoreCase("Daily")) {
            if (lbSelected.equalsIgnoreCase("Monthly")) {
                duration = "m";
            } else if (lbSelected.equalsIgnoreCase("Weekly")) {
                duration = "w";
            }
        }
        getLBData(duration);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leader_board, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {

        recyclerView = view.findViewById(R.id.recyclerview);
        rankTextView = view.findViewById(R.id.tv_rank);
        loginTextView = view.findViewById(R.id.tv_login);
        subTitleTextView = view.findViewById(R.id.tv_subtitle);
        rankView = view.findViewById(R.id.rl_rank);
        referView = view.findViewById(R.id.rl_refer);

        progressbar = view.findViewById(R.id.progressbar);

        CommonUtils.setRecyclerViewLayoutManager(context, recyclerView, 2);
        lbAdapter = new LBAdapter(context);
        recyclerView.setAdapter(lbAdapter);

        tvSpinnerItem = view.findViewById(R.id.tv_spinner_item);

        Spinner spinner = view.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        // "Weekly" sits at index 0, so the label set below and the first getLBData("w") call match
        // the Spinner's initial selection.
        final List<String> spinnerArray =  new ArrayList<>();
        spinnerArray.add("Weekly");
        spinnerArray.add("Daily");
        spinnerArray.add("Monthly");
        tvSpinnerItem.setText(spinnerArray.get(0));

        isLoggedIn = PrefsHelper.getBoolean(context, "login_status_new", false);

        // Opens LoginActivity with request code 108; onActivityResult reloads the board when that
        // request returns RESULT_OK. Any exception while starting it is logged rather than thrown.
        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("is_from_register_now_n_earn", true);
                    intent.putExtra("selected_page", "2");
                    LeaderBoardFragment.this.startActivityForResult(intent, 108);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        // The dropdown icon opens the same Spinner, so selection still goes through
        // onItemSelected.
        view.findViewById(R.id.iv_dropdown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    spinner.performClick();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        // The refer button only reaches trackButton, which records the action and then posts a
        // login-dependent event.
        view.findViewById(R.id.btn_refer_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackButton("RFS:Refer Now");
            }
        });

        LBSpinner adapter = new LBSpinner(context,
                R.layout.lb_spinner, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The first load uses the weekly period to match the label set above.
        getLBData("w");

        // Without arguments, or when "from_tab" is false, the button row's margins are set to
        // zero. The margins are changed only when the fragment is shown from a tab.
        boolean shouldShow = true;
        if (getArguments() != null) {
            shouldShow = !getArguments().getBoolean("from_tab");
        }
        if (shouldShow) {
            View llbtn = view.findViewById(R.id.ll_btn);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llbtn.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 108 with RESULT_OK reloads the board, and it always reloads the weekly
        // period.
        if (requestCode == 108 && resultCode == Activity.RESULT_OK) {
            getLBData("w");
        }
    }

    /**
     * Shows the progress bar, then asks ReferNEarnUtils for the board of the given duration. The
     * callback hides the bar and, only for a non-empty list, fills the adapter and sets the rank
     * and login views. For a null or empty list the previous list and views stay as they were.
     * initViews must have run first, because the views used here are assigned there.
     */
    public void getLBData(String duration) {
        progressbar.setVisibility(View.VISIBLE);
        ReferNEarnUtils.getInstance().getLeaderData(context, duration, new LbdataCommunicator() {
            @Override
            public void onResponse(List<LBDataBean> response, String rank) {
                progressbar.setVisibility(View.GONE);
                if (AppUtils2.isNotEmpty(response) && response.size() > 0) {
                    lbAdapter.setList(response);
                    isLoggedIn = PrefsHelper.getBoolean(context, "login_status_new", false);
                    // A rank of "0" means the user has no place on the board. In that case a
                    // logged-in user sees the refer view, and a logged-out user sees the rank row
                    // with the login link. Any other rank is written into the rank row, and the
                    // login link replaces it only when the user is logged out.
                    if (rank.equalsIgnoreCase("0")) {
                        if (isLoggedIn) {
                            // user rank not computed
                            rankView.setVisibility(View.GONE);
                            referView.setVisibility(View.VISIBLE);
                            rankTextView.setVisibility(View.VISIBLE);
                            loginTextView.setVisibility(View.GONE);
                        } else {
                            // user not logged in
                            rankView.setVisibility(View.VISIBLE);
                            referView.setVisibility(View.GONE);
                            rankTextView.setVisibility(View.GONE);
                            loginTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // our user is in list
                        rankTextView.setText(rank);
                        rankView.setVisibility(View.VISIBLE);
                        referView.setVisibility(View.GONE);
                        if (isLoggedIn) {
                            rankTextView.setVisibility(View.VISIBLE);
                            loginTextView.setVisibility(View.GONE);
                        } else {
                            rankTextView.setVisibility(View.GONE);
                            loginTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The offer line appears only for a positive "invite_referral_cb_new" value.
                    // For example, 50 gives "Get Free " plus the rupee symbol, "50 " and the
                    // referral text.
                    if(PrefsHelper.getInt(context, "invite_referral_cb_new", 0) > 0){
                        subTitleTextView.setVisibility(View.VISIBLE);
                        String subtitle = "Get Free "+context.getResources().getString(R.string.rupee_symbol)+PrefsHelper.getInt(context, "invite_referral_cb_new", 0) + " " + CommonUtils.getReferralText(context);
                        subTitleTextView.setText(subtitle);
                    }else{
                        subTitleTextView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Callback used by getLeaderData to pass back the board entries and the user's rank as a
     * string.
     */
    public interface LbdataCommunicator {
        void onResponse(List<LBDataBean> response, String rank);
    }

    /**
     * Sends the analytics action first, in its own try block, so a tracking failure does not stop
     * the event. It then posts "getReferralTinyUrl" to "refer_n_earn_fragment" when the user is
     * logged in, or "takeToLogin" otherwise.
     */
    private void trackButton(String pageName) {
        try {
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("appattribution", pageName);
            OmnitureTrackingHelper.trackAction(context, pageName, hashtable, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (checkLoginStatus()) {
            try {
                EventBus.getInstance().post("refer_n_earn_fragment", "getReferralTinyUrl");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else {
            try {
                EventBus.getInstance().post("refer_n_earn_fragment", "takeToLogin");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Reads the preference on every call instead of the cached isLoggedIn field.
     */
    public boolean checkLoginStatus() {
        return PrefsHelper.getBoolean(context, "login_status_new", false);
    }
}
