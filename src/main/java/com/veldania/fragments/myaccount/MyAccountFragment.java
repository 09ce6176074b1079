/*
 * Builds an account menu from the bundled my_account.json asset. Per-item counts (notifications,
 * two balances and the wishlist size) are stored through setSortOrder and refreshed when events
 * arrive. onCreateView registers the wishlist listener and takes the starting count from
 * HomeActivity. onActivityCreated registers the gender, login-change and profile listeners, parses
 * the menu and builds the adapter, and onResume re-reads login state and the counts.
 * myAccountItems, adapter, wishlistCount and loggedIn are shared between the lifecycle methods and
 * the event listeners, and onDestroyView removes three of those listeners.
 */
package com.veldania.fragments.myaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.myaccount.AccountAdapter;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.bean.myaccount.MenuItem2;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.listener.ItemActionListener;
import com.veldania.tracking.AccountTracker;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.FileUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.GenderUpdater;
import com.veldania.utils.network.WishlistApi;
import com.veldania.utils.ui.MenuNavigator;

import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;

public class MyAccountFragment extends Fragment implements AccountAdapter.AccountActionListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AccountAdapter adapter;
    /**
     * Set to this fragment in onCreateView, before onActivityCreated passes it to the
     * AccountAdapter.
     */
    private AccountAdapter.AccountActionListener itemListener;
    /**
     * These instances are kept so onDestroyView can unregister exactly these listeners. The
     * login-change listener is not stored and is cleared by key instead.
     */
    private EventListener genderListener, profileListener, wishListListener;
    private List<MenuItem2> myAccountItems;
    private boolean loggedIn = false;
    private int selectedIndex = -1;
    /**
     * Comes from HomeActivity at view creation, is replaced by WISH_LIST_UPDATE events and is
     * reset to 0 on a login change.
     */
    private int wishlistCount;
    private ProgressBar progressBar;

    private void hideKeyboard() {
        AppUtils2.hideKeyboard(getActivity());
    }

    private void refreshLoginState() {
        loggedIn = PrefsHelper.getBoolean(getContext(), "login_status_new", false);
    }

    /**
     * Needs the adapter that onActivityCreated creates. It starts a wishlist count request through
     * WishlistApi and redraws with the new login state.
     */
    public void refreshAfterLogin() {
        refreshLoginState();
        WishlistApi.fetchWishlistCount(getActivity());
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until the menu has been parsed. The indexes are used without a -1 check, so
     * every key looked up here must exist in the menu asset.
     */
    public void updateCounters() {
        if (myAccountItems != null) {
            int remindersMenuIndex = MenuNavigator.findIndexByKey(myAccountItems, "my_notifications");
            // The notification count is only written when it is positive. If it was 3 and later
            // reads 0, the item keeps 3.
            if (MoEngageTracker.getNoopLong(getActivity()) > 0) {
                myAccountItems.get(remindersMenuIndex)
                        .setSortOrder(MoEngageTracker.getNoopLong(getActivity()));
            }

            int nonCbMenuIndex = MenuNavigator.findIndexByKey(myAccountItems, "my_cluebucks");
            myAccountItems.get(nonCbMenuIndex)
                    .setSortOrder(PrefsHelper.getInt(getContext(), "non_cb_plus_total", 0));

            int cbPlusMenuIndex = MenuNavigator.findIndexByKey(myAccountItems, "my_cluebucks_plus");
            myAccountItems.get(cbPlusMenuIndex)
                    .setSortOrder(PrefsHelper.getInt(getContext(), "cb_plus_total", 0));

            // A logged-out user sees 0 for the plus balance whatever total is stored, but the
            // other balance is left as stored.
            if (!loggedIn) {
                myAccountItems.get(cbPlusMenuIndex).setSortOrder(0);
            }

            int wishlistMenuIndex = MenuNavigator.findIndexByKey(myAccountItems, "my_favourite");
            myAccountItems.get(wishlistMenuIndex).setSortOrder(wishlistCount);

            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Login state is refreshed first so that updateCounters checks the current value.
     */
    public void refreshAll() {
        refreshLoginState();
        updateCounters();
    }

    public void updateLocation() {
        String cityName = PrefsHelper.getString(getActivity(), "zoneCityName", "");
        // Unlike updateCounters, this checks for -1, so a menu without a "location" item is left
        // unchanged.
        int locationMenuIndex = MenuNavigator.findIndexByKey(adapter.getItems(), "location");

        if (!"".equalsIgnoreCase(cityName) && locationMenuIndex != -1) {
            ((MenuItem2) adapter.getItems().get(locationMenuIndex)).title = "Location  ( " + PrefsHelper.getString(getActivity(), "zoneCityName", "") + " )";
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAccountAction() {
        // The host activity is cast to HomeActivity.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).startPendingUpdate();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        EventBus.getInstance().register("update_gender", genderListener = new EventListener() {

            @Override
            protected void onEvent(Object data) {

                GenderUpdater gu = new GenderUpdater();
                // The event payload must be an Integer.
                gu.updateGender(getContext(), (Integer) data);

            }
        });

        // This listener is not kept in a field, so its key is cleared before each registration
        // instead of in onDestroyView.
        EventBus.getInstance().unregister("event_login_change_my_acc");
        EventBus.getInstance().register("event_login_change_my_acc", new EventListener() {


            @Override
            protected void onEvent(Object data) {
                try {
                    int wishlistMenuIndex = MenuNavigator.findIndexByKey(myAccountItems, "my_favourite");
                    // A login change resets the wishlist count to 0 and scrolls the list back to
                    // the top.
                    wishlistCount = 0;
                    myAccountItems.get(wishlistMenuIndex).setSortOrder(wishlistCount);
                    adapter.notifyDataSetChanged();
                    try {
                        layoutManager.scrollToPosition(0);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

        });

        // The progress bar starts hidden, and onContentReady hides it again when content is shown.
        if (getView() != null) {
            recyclerView = getView().findViewById(R.id.rv_my_account_list);
            progressBar = getView().findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
        }


        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        try {
            if (getActivity() != null) {
                // Reading or parsing problems are logged by the catch below and leave
                // myAccountItems null, which makes updateCounters skip its work.
                InputStream is = getActivity().getAssets().open("my_account.json");
                JSONArray jsonArray = new JSONArray(FileUtils.readStream(is));
                myAccountItems = MenuItem2.parseList(jsonArray, getActivity());

                int remindersMenuIndex = MenuNavigator.findIndexByKey(myAccountItems, "my_notifications");
                if (MoEngageTracker.getNoopLong(getActivity()) > 0) {
                    myAccountItems.get(remindersMenuIndex).setSortOrder(MoEngageTracker.getNoopLong(getActivity()));
                }

                // wishlistCount already holds the value seeded in onCreateView, which runs before
                // this method.
                int wishlistMenuIndex = MenuNavigator.findIndexByKey(myAccountItems, "my_favourite");
                myAccountItems.get(wishlistMenuIndex).setSortOrder(wishlistCount);

                adapter = new AccountAdapter(myAccountItems, itemListener, null);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                adapter.setAccountListener(new ItemActionListener() {
                    @Override
                    public void onItemClick(int position) {
                        try {
                            // Any item click opens ReferAndEarnFragment, whatever the position.
                            if (getActivity() != null) {
                                ((BaseActivity) getActivity()).addFragmentOptionalBackStack(new ReferAndEarnFragment(), "refer_n_earn", true);
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }

                    @Override
                    public void onHeaderButtonClick(int buttonId) {
                        if (buttonId == R.id.btn_header_signin) {
                            MenuNavigator.getInstance().openLogin(getActivity());
                        } else if (buttonId == R.id.btn_header_signup) {
                            MenuNavigator.getInstance().openRegistration(getActivity());
                        }
                    }

                    @Override
                    public void onContentReady() {
                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onContentEmpty() {

                    }
                });

                // The balance counts are not set here. They come from a profile_data_fetched event
                // or from refreshAll in onResume.
                refreshLoginState();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        EventBus.getInstance().register("profile_data_fetched", profileListener = new EventListener() {
            @Override
            protected void onEvent(Object data) {
                // Unlike updateCounters, this listener does not force the plus balance to 0 for
                // logged-out users.
                int nonCbMenuIndex = MenuNavigator.findIndexByKey(myAccountItems, "my_cluebucks");
                int cbPlusMenuIndex = MenuNavigator.findIndexByKey(myAccountItems, "my_cluebucks_plus");
                try {
                    myAccountItems.get(nonCbMenuIndex)
                            .setSortOrder(PrefsHelper.getInt(getContext(), "non_cb_plus_total", 0));
                    myAccountItems.get(cbPlusMenuIndex)
                            .setSortOrder(PrefsHelper.getInt(getContext(), "cb_plus_total", 0));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Runs last because it reads the adapter built above.
        updateLocation();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2789 refreshes login-dependent state and posts request_profile_data. The
        // balances update when a profile_data_fetched event arrives.
        if (resultCode == Activity.RESULT_OK && requestCode == 2789) {

            refreshAfterLogin();

            try {
                EventBus.getInstance().post("request_profile_data", null);
            } catch (IllegalStateException e) {
                LogUtils.logException(e);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 108) {


            // Request code 108 opens the refer-and-earn screen through MenuNavigator.
            MenuNavigator.getInstance().openReferAndEarn(getActivity());


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        itemListener = this;

        EventBus.getInstance().register("WISH_LIST_UPDATE", wishListListener = new EventListener() {
            @Override
            protected void onEvent(Object data) {
                // The count is replaced only when the payload passes AppUtils2.isNotEmpty,
                // otherwise the old count is shown again.
                if (AppUtils2.isNotEmpty(data))
                    wishlistCount = (Integer) data;

                MyAccountFragment.this.updateCounters();
                MyAccountFragment.this.adapter.notifyDataSetChanged();
            }
        });

        if (getActivity() != null) {
            // The host activity is cast to HomeActivity to read its current wishlist count.
            wishlistCount = ((HomeActivity) getActivity()).wishlistCount;
        }

        return inflater.inflate(R.layout.fragment_my_account, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The activity listens to these events too, so only this view's listeners are removed.
        EventBus.getInstance().unregister("update_gender", genderListener);
        EventBus.getInstance().unregister("profile_data_fetched", profileListener);
        EventBus.getInstance().unregister("WISH_LIST_UPDATE", wishListListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        AccountTracker.trackMyAccountPage(getActivity());

        refreshAll();
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // hideKeyboard runs there 300 ms later.
        new Handler().postDelayed(this::hideKeyboard, 300);
    }
}
