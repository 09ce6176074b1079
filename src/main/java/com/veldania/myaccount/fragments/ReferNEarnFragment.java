/*
 * Hosts three referral pages (refer now, friends referred and leaderboard) in a tabbed ViewPager,
 * and passes its "from_tab" argument on to each of them. In onViewCreated it builds a presenter
 * and hands it the view. The Views methods such as initViews, setViewPager and the progress dialog
 * methods are callbacks the presenter can invoke. Two triggers refresh the pages in the same way:
 * a LOGOUT bus event, and an activity result with request code 108 and RESULT_OK. Either one
 * reloads the leaderboard with "w" and resets the other two pages to their default UI.
 */
package com.veldania.myaccount.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldania.R;
import com.veldania.adapter.CustomViewPagerAdapter;
import com.veldania.contracters.ReferNEarnFragmentContracter;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.presenters.ReferNEarnFragmentPresenter;
import com.veldania.utils.LogUtils;
import com.veldania.view.LoadingDialog;

public class ReferNEarnFragment extends Fragment implements ReferNEarnFragmentContracter.Views {
    private ReferNEarnFragmentPresenter presenter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Context context;
    private LoadingDialog customProgressDialog;
    /**
     * Stays false when the fragment has no arguments; its value is copied into the arguments of
     * every child page.
     */
    private boolean isFromTab = false;

    private YourFriendsReferredFragment yourFriendsReferredFragment;
    private ReferNowFragment referNowFragment;
    private LeaderBoardFragment leaderboardFragment;
    private EventListener logoutListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the "refer_n_earn_fragment" event is removed in onDestroy; the LOGOUT listener is
        // removed separately in onDestroyView.
        EventBus.getInstance().createEvent("refer_n_earn_fragment");
        EventBus.getInstance().createEvent("LOGOUT");
        if (getArguments() != null)
            isFromTab = getArguments().getBoolean("from_tab");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_refer_n_earn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter exists only after the view is created, so getReferralTinyUrl, takeToLogin
        // and registerObserver fail with a null presenter before then; only
        // shareReferralPlaystoreTinyUrl checks for null.
        presenter = new ReferNEarnFragmentPresenter(this);
        presenter.initViews(view);
    }

    @Override
    public void initViews(View view) {
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabslayout);
    }

    @Override
    public void setViewPager() {
        // The adapter must be set before setupWithViewPager so the tabs can take their titles from
        // it.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager makes the pages children of this fragment, not of the
        // activity.
        CustomViewPagerAdapter customViewPagerAdapter = new CustomViewPagerAdapter(getChildFragmentManager());
        referNowFragment = new ReferNowFragment();
        // A single Bundle is shared as the arguments of all three pages.
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_tab", isFromTab);
        referNowFragment.setArguments(bundle);

        yourFriendsReferredFragment = new YourFriendsReferredFragment();
        yourFriendsReferredFragment.setArguments(bundle);

        leaderboardFragment = new LeaderBoardFragment();
        leaderboardFragment.setArguments(bundle);


        // The order of addFragment sets the tab positions: refer at 0, friends at 1 and
        // leaderboard at 2.
        customViewPagerAdapter.addFragment(referNowFragment, "REFER & EARN");
        customViewPagerAdapter.addFragment(yourFriendsReferredFragment, "YOUR FRIENDS");
        customViewPagerAdapter.addFragment(leaderboardFragment, "LEADER BOARD");

        // With only three pages, a limit of 3 keeps every page alive while the user swipes between
        // them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(customViewPagerAdapter);

        // Each run of setupViewPager adds an observer, which onDestroyView removes again. On logout
        // it reloads the leaderboard with "w" and resets both other pages, and any exception is
        // only logged.
        EventBus.getInstance().register("LOGOUT", logoutListener = new EventListener() {
            @Override
            protected void onEvent(Object data) {
                try {
                    leaderboardFragment.getLBData("w");
                    //Refer and earn fragment make logout user interface
                    referNowFragment.showDefaultUI();
                    yourFriendsReferredFragment.showDefaultUI();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    @Override
    public void getReferralTinyUrl() {
        // The dialog is shown before the presenter request; dismissProgressDialog is its
        // counterpart.
        setProgressDialog();
        presenter.getReferralTinyUrl();
    }

    @Override
    public void shareReferralPlaystoreTinyUrl(String urlPlayStore) {
        if (presenter != null)
            presenter.shareReferralPlaystoreTinyUrl(urlPlayStore);
    }

    @Override
    public void takeToLogin() {
        presenter.takeToLogin();
    }

    @Override
    public void registerObserver() {
        presenter.registerObserver();
    }

    @Override
    public Context getContextValue() {
        return context;
    }

    @Override
    public void setProgressDialog() {
        // Each call overwrites customProgressDialog, so only the most recent dialog can be
        // dismissed.
        customProgressDialog = LoadingDialog.show(context);
    }

    @Override
    public void dismissProgressDialog() {
        LoadingDialog.dismiss(customProgressDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This does the same refresh as the LOGOUT listener, but here nothing catches an
        // exception.
        if (requestCode == 108)
            if (resultCode == Activity.RESULT_OK) {
                leaderboardFragment.getLBData("w");
                referNowFragment.showDefaultUI();
                yourFriendsReferredFragment.showDefaultUI();
            }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the exact listener instance that setupViewPager stored in logoutListener.
        EventBus.getInstance().unregister("LOGOUT", logoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister("refer_n_earn_fragment");

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Event object names for the tiny-URL request and the login redirect.
     */
    public interface EVENT_OBJ_NAME {
        String GET_TINY_URL = "getReferralTinyUrl";
        String TAKE_TO_LOGIN = "takeToLogin";
    }
}
