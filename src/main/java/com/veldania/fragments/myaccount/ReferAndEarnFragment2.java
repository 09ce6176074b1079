/*
 * Shows two tabs, a referred-friends list and a leaderboard, as child fragments in a ViewPager,
 * and passes both the same from_tab flag taken from its arguments. The BrandView callbacks
 * delegate as coded: showProgress dismisses the loading dialog, hideProgress shows one and
 * unregisters the presenter, showError forwards its text to shareReferralLink, loadData calls
 * openLogin, and refresh registers the event listener. The presenter is created in onViewCreated,
 * after onCreateView has built the tabs.
 */
package com.veldania.fragments.myaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldania.R;
import com.veldania.adapter.TabFragmentAdapter;
import com.veldania.contracters.BrandView;
import com.veldania.eventbus.EventBus;
import com.veldania.presenters.ReferNEarnNewPresenter;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

public class ReferAndEarnFragment2 extends Fragment implements BrandView {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ReferredFriendsFragment referredFriendsFragment;
    private LeaderBoardFragment leaderboardFragment;
    /**
     * Context captured in onAttach, used for the loading dialog and returned by getContext2.
     */
    private Context hostContext;
    private LoadingDialog progressDialog;
    private ReferNEarnNewPresenter presenter;
    private boolean fromTab = false;

    private void setupTabs() {

        TabFragmentAdapter adapter = new TabFragmentAdapter(getChildFragmentManager());

        // A single Bundle instance serves as the arguments of both tab fragments.
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_tab", fromTab);

        referredFriendsFragment = new ReferredFriendsFragment();
        leaderboardFragment = new LeaderBoardFragment();

        referredFriendsFragment.setArguments(bundle);
        leaderboardFragment.setArguments(bundle);

        tabLayout.addTab(tabLayout.newTab().setText("Your Friends"));
        tabLayout.addTab(tabLayout.newTab().setText("Leaderboard"));

        adapter.addFragment(referredFriendsFragment, "Your Friends");
        adapter.addFragment(leaderboardFragment, "Leaderboard");

        // Tapping a tab moves the pager to the same index.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // A limit of 2 keeps both pages alive, so switching tabs does not recreate either
        // fragment.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tab strip from the pager's adapter and keeps tabs and
        // pages in sync from then on.
        tabLayout.setupWithViewPager(viewPager);
    }

    // BrandView
    public Context getContext2() {
        return hostContext;
    }

    @Override
    public void showProgress() {
        LoadingDialog.dismiss(progressDialog);
    }

    @Override
    public void onViewClick(View view) {
        // Looks up the tab layout and pager again from the given view.
        tabLayout = (TabLayout) view.findViewById(R.id.tabslayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    @Override
    public void showError(String error) {
        // Ignored when called before onViewCreated has created the presenter.
        if (presenter != null)
            presenter.shareReferralLink(error);
    }

    @Override
    public void hideProgress() {
        createProgressDialog();
        // Needs the presenter, so it is only valid after onViewCreated.
        presenter.unregister();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        presenter = new ReferNEarnNewPresenter(this);
        presenter.onClick(view);

    }

    @Override
    public void loadData() {
        presenter.openLogin();

    }

    @Override
    public void refresh() {
        presenter.registerEventListener();
    }

    // Fragment life cycle methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_refer_n_earn_new, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabslayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        setupTabs();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 108 reloads the leaderboard with "w" and runs the friends
        // tab's hideProgress.
        if (requestCode == 108) {
            if (resultCode == Activity.RESULT_OK) {
                leaderboardFragment.loadData("w");
                if (referredFriendsFragment != null)
                    referredFriendsFragment.hideProgress();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the two named events; onDestroy unregisters only the first one.
        EventBus.getInstance().createEvent("refer_n_earn_fragment_new");
        EventBus.getInstance().createEvent("LOGOUT");

        // from_tab is false when no arguments are passed.
        if (getArguments() != null) {
            fromTab = getArguments().getBoolean("from_tab");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister("refer_n_earn_fragment_new");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewPager != null) {
            viewPager = null;
        }
        if (tabLayout != null)
            tabLayout = null;

        // With this reference cleared, onActivityResult skips the friends tab once the view is
        // destroyed.
        if (referredFriendsFragment != null)
            referredFriendsFragment = null;

    }

    public void createProgressDialog() {
        progressDialog = LoadingDialog.show(hostContext);
    }

    public void setToolbarTitle() {
        if (getActivity() != null)
            AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Refer & Earn");
    }

}
