/*
 * Shows the account menu as a RecyclerView list built from the bundled asset my_account.json,
 * parsed into MyAccountBean items that are handed to MyAccountListAdapter. Taps are routed through
 * positionClicked, which maps each bean id to an activity, a fragment added on the host, a web
 * page, a dialog or an expand/collapse of child rows. Entries that need login go through
 * loginCheck, which starts LoginActivity for a result, and onActivityResult then calls
 * afterLoggedIn to refresh the state. Badge counts for notifications, the two bucks totals and the
 * wishlist come from preferences, the unread message count and EventBus payloads, and refreshCount
 * re-reads them all. The list and adapter only exist after onActivityCreated, which runs after
 * onCreateView, and onDestroyView removes the three listeners kept in fields.
 */
package com.veldania.myaccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.RegistrationActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.activities.VipClubActivity;
import com.veldania.adapter.myaccount.MyAccountListAdapter;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.MoEngageTrack;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.MyAccountBean;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.fragments.MyWebClassFragment;
import com.veldania.fragments.WishlistFragment;
import com.veldania.helpers.OnRecyclerItemClickListener;
import com.veldania.helpers.RecyclerItemClickListener;
import com.veldania.listener.HeaderButtonClickListener;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.ExecuteUpdateGender;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.tracking.AccountTracker;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.network.NetworkRequests;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Implements the adapter's update callback so that the adapter can ask the host HomeActivity to
 * start an update, through onUpdateSelected.
 */
public class MyAccountFragment extends Fragment implements MyAccountListAdapter.OnUpdateListener {

    /**
     * Used as the page name and as a prefix for analytics labels, for example "Home:My
     * Account:Help & Support".
     */
    private static final String OMNI_PAGE_NAME = "Home:My Account";

    /**
     * Request code used for both login and registration, so that onActivityResult handles either
     * result the same way through afterLoggedIn.
     */
    public static final int MY_ACCOUNT = 2789;
    public static final int NOT_SET = 0, MALE = 1, FEMALE = 2;
    public static final String KEY_GENDER = "Gender", KEY_CLUES_BUCKS = "total_cluesbucks";

    /**
     * Created and listened to in onActivityCreated; on each post, the wishlist badge is reset to 0
     * and the list scrolls to the top.
     */
    public static final String EVENT_LOGIN_CHANGE = "event_login_change_my_acc";
    public static final String EVENT_UPDATE_GENDER = "update_gender";
    /**
     * When posted, the two bucks badges are re-read from the "non_cb_plus_total" and
     * "cb_plus_total" preferences.
     */
    public static final String EVENT_PROFILE_DATA_FETCHED = "profile_data_fetched";
    /**
     * Posted after a successful login result so that whatever listens can fetch profile data; its
     * answer arrives as EVENT_PROFILE_DATA_FETCHED.
     */
    public static final String EVENT_REQUEST_PROFILE_DATA = "request_profile_data";
    /**
     * Set to the tapped adapter position at the start of positionClicked and reset to -1 at its
     * end; afterLoggedIn replays positionClicked only when this is above 0.
     */
    private int notLoggedInPosition = -1;
    public static final String EVENT_LOCATION_CLICK = "location_click";
    /**
     * Backing list of menu rows given to the adapter; adapter position p shows the bean at index p
     * - 1, because positionClicked ignores position 0 and indexes with position - 1.
     */
    private List<MyAccountBean> myAccountBeanList;
    private RecyclerView rvMyAccountList;
    private LinearLayoutManager linearLayoutManager;
    private MyAccountListAdapter myAccountListAdapter;
    /**
     * Badge value for the "my_favourite" row: seeded from HomeActivity, replaced by
     * WISH_LIST_UPDATE payloads and reset to 0 on a login change.
     */
    private int wishlistCount;
    /**
     * Cached copy of the "login_status_new" preference, refreshed by refreshLoginStatus;
     * loginCheck and refreshCount read this copy, while the vip_club branch and
     * loginCheckForReferNEarn read the preference directly.
     */
    private boolean isLoggedIn = false;
    private MyAccountListAdapter.OnUpdateListener onUpdateListener;
    /**
     * Kept in fields only so that onDestroyView can unregister these exact instances.
     */
    private EventListener genderListener, profileListener, wishListListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored so that the adapter created in onActivityCreated receives this fragment as its
        // update listener.
        onUpdateListener = this;
        // A non-empty payload is cast to int and becomes the new wishlist count; an empty payload
        // keeps the old count, and the badges are re-read either way.
        EventBus.getInstance().register("WISH_LIST_UPDATE", wishListListener = new EventListener() {
            @Override
            protected void onEvent(Object data) {
                if (AppUtils2.isNotEmpty(data))
                    wishlistCount = (int) data;

                refreshCount();
                myAccountListAdapter.notifyDataSetChanged();
            }
        });
        // The host must be a HomeActivity, because its public wishlistCount field gives the badge
        // its starting value.
        if (getActivity() != null)
            wishlistCount = ((HomeActivity) getActivity()).wishlistCount;
        // The layout is inflated without attaching it; the RecyclerView inside it is looked up
        // later, in onActivityCreated.
        return inflater.inflate(R.layout.fragment_my_account, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The activity listens to these events too, so only this view's listeners are removed.
        EventBus.getInstance().unregister(EVENT_UPDATE_GENDER, genderListener);
        EventBus.getInstance().unregister(EVENT_PROFILE_DATA_FETCHED, profileListener);
        EventBus.getInstance().unregister("WISH_LIST_UPDATE", wishListListener);
    }

    /**
     * Appends the saved zone city to the "location" row title; for example, a city of
     * "Springfield" gives "Location  ( Springfield )", with two spaces before the parenthesis.
     */
    public void setLocation() {
        String ULoc = PrefsHelper.getString(getActivity(), Constants.zoneCityName, "");
        // The lookup goes through the adapter's own item list rather than myAccountBeanList, so
        // the title is changed on whatever list the adapter returns.
        int ulocPos = getBeanById(myAccountListAdapter.getMyAccountItemList(), "location");

        // An empty city or a missing "location" row leaves the title exactly as parsed from the
        // asset.
        if (!"".equalsIgnoreCase(ULoc) && ulocPos != -1) {
            myAccountListAdapter.getMyAccountItemList().get(ulocPos).title = "Location" + "  ( " + PrefsHelper.getString(getActivity(), Constants.zoneCityName, "") + " )";
            myAccountListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The payload must be an Integer; it is passed unchanged, together with the current
        // context, to ExecuteUpdateGender.
        EventBus.getInstance().register(EVENT_UPDATE_GENDER, genderListener = new EventListener() {
            @Override
            protected void onEvent(Object data) {
                new ExecuteUpdateGender().updateGender(getContext(), (Integer) data);
            }
        });

        EventBus.getInstance().createEvent(EVENT_LOGIN_CHANGE);
        // Unlike the gender, profile and wishlist listeners, this one is not kept in a field, so
        // onDestroyView does not remove it.
        EventBus.getInstance().register(EVENT_LOGIN_CHANGE, new EventListener() {
            @Override
            protected void onEvent(Object data) {
                // after logout if user is on home page(My Account)
                try {
                    // If the list is null or has no "my_favourite" row, the get call throws, and
                    // the outer catch logs it before any change is notified.
                    int wishlistIndex = getBeanById(myAccountBeanList, "my_favourite");
                    wishlistCount = 0;
                    myAccountBeanList.get(wishlistIndex).setCount(wishlistCount);
                    myAccountListAdapter.notifyDataSetChanged();
                    // The scroll has its own try block so that the badge reset and the
                    // notification above still take effect if scrolling fails.
                    try {
                        linearLayoutManager.scrollToPosition(0);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });

        if (getView() != null)
            rvMyAccountList = getView().findViewById(R.id.rv_my_account_list);
        // A vertical layout manager must be set before the adapter so that the rows can be laid
        // out.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        rvMyAccountList.setLayoutManager(linearLayoutManager);

        try {
            if (getActivity() != null) {
                // The whole asset is read into a string by readText and parsed as a JSON array;
                // MyAccountBean.parseMyAccountItemList turns it into the menu rows, with ids such
                // as "my_profile" and "legal".
                InputStream is = getActivity().getAssets().open("my_account.json");
                myAccountBeanList = MyAccountBean.parseMyAccountItemList(new JSONArray(readText(is)), getActivity());

                int pos = getBeanById(myAccountBeanList, "my_notifications");
                // The badge is only overwritten when there are unread messages; otherwise the row
                // keeps the count that was parsed from the asset.
                if (MoEngageTrack.getUnreadMessagesCount(getActivity()) > 0)
                    myAccountBeanList.get(pos).setCount(MoEngageTrack.getUnreadMessagesCount(getActivity()));

                int wishlistIndex = getBeanById(myAccountBeanList, "my_favourite");
                myAccountBeanList.get(wishlistIndex).setCount(wishlistCount);

                // The adapter receives the same list object that positionClicked and
                // toggleChildren later read and change.
                myAccountListAdapter = new MyAccountListAdapter(myAccountBeanList, onUpdateListener);
                rvMyAccountList.setAdapter(myAccountListAdapter);
                myAccountListAdapter.setClickedOnce(false);
                myAccountListAdapter.notifyDataSetChanged();
                // Both header buttons start their screen for a result with MY_ACCOUNT, so a
                // successful sign-in or sign-up ends up in afterLoggedIn.
                myAccountListAdapter.setHeaderButtonOnClick(new HeaderButtonClickListener() {
                    @Override
                    public void onButtonClick(int btnId) {
                        if (btnId == R.id.btn_header_signin) {
                            takeMeToLogin();
                        } else if (btnId == R.id.btn_header_signup)
                            takeMeToRegister();
                    }

                    @Override
                    public void onReferClick(int position) {
                        try {
                            ((VeldaniaBaseActivity) getActivity()).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                });

                // The cached login flag is read before item taps are wired, so the first tap
                // already sees the current login state.
                refreshLoginStatus();

                // Item touches are turned into adapter positions and sent to positionClicked,
                // which does all the per-row routing.
                rvMyAccountList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), rvMyAccountList, new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        positionClicked(position);
                    }
                }));
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        EventBus.getInstance().register(EVENT_PROFILE_DATA_FETCHED, profileListener = new EventListener() {
            @Override
            protected void onEvent(Object data) {
                // Unlike refreshCount, this handler does not zero the plus total when the user is
                // logged out.
                int cbIndex = getBeanById(myAccountBeanList, "my_cluebucks");
                int cbPIndex = getBeanById(myAccountBeanList, "my_cluebucks_plus");
                try {

                    myAccountBeanList.get(cbIndex).setCount(PrefsHelper.getInt(getContext(), "non_cb_plus_total", 0));
                    myAccountBeanList.get(cbPIndex).setCount(PrefsHelper.getInt(getContext(), "cb_plus_total", 0));
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
                myAccountListAdapter.notifyDataSetChanged();
            }
        });
        // Runs last, because it needs the adapter that was created inside the try block above.
        setLocation();
    }

    /**
     * Returns true when logged in; otherwise it starts LoginActivity for a MY_ACCOUNT result and
     * returns false, so the caller skips its navigation.
     */
    private boolean loginCheck() {
        if (!isLoggedIn) {
            takeMeToLogin();
            return false;
        }
        return true;
    }

    /**
     * Opens the wishlist with its own header hidden; no login check is made on this path.
     */
    private void openWishList() {
        WishlistFragment wishlistFragment = new WishlistFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("HIDE_WISH_LIST_HEADER", true);
        wishlistFragment.setArguments(bundle);
        ((VeldaniaBaseActivity) getActivity()).addFragment(wishlistFragment, WishlistFragment.class.getName(), true, 1);
    }

    private void giveFeedBack() {
        AccountTracker.trackMenuItemClick(getActivity(), true, "Menu Items:Feedback on App");
        Intent intent = new Intent(getActivity(), RateAppFeedbackActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Maps a tapped adapter position to its bean and acts on the bean id; for example, a tap at
     * position 3 reads bean index 2, and position 0 returns before any other work. Activities
     * chosen in the switch are kept in intent and started once, with a fade, after the switch,
     * while fragments and dialogs are opened inside their case.
     */
    private void positionClicked(int position) {
        notLoggedInPosition = position;
        Intent intent = null;
        if (position < 1)
            return;
        // The string switch matches ids exactly, unlike getBeanById, which ignores case, so an id
        // with different casing in the asset falls through without any action.
        switch (myAccountBeanList.get(position - 1).id) {
            case "my_profile":
                if (loginCheck())
                    intent = new Intent(getActivity(), ProfileDetailActivity.class);
                break;
            case "my_cluebucks":
                // Both bucks rows open CluesBucksFragment; only the two boolean arguments differ,
                // and they tell it which total to show.
                if (loginCheck()) {
                    CluesBucksFragment cbFrag = new CluesBucksFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_cluesbucks_plus", false);
                    bundle.putBoolean("from_cluesbucks", true);
                    cbFrag.setArguments(bundle);
                    ((VeldaniaBaseActivity) getActivity()).addFragment(cbFrag, "default", true);
                }
                break;
            case "my_cluebucks_plus":
                if (loginCheck()) {
                    CluesBucksFragment cbFrag = new CluesBucksFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_cluesbucks_plus", true);
                    bundle.putBoolean("from_cluesbucks", false);
                    cbFrag.setArguments(bundle);
                    ((VeldaniaBaseActivity) getActivity()).addFragment(cbFrag, "default", true);
                }
                break;
            case "my_orders":
                if (loginCheck())
                    ((VeldaniaBaseActivity) getActivity()).addFragment(new MyOrdersReturnFragment(), MyOrdersReturnFragment.class.getName(), true, 1);
                break;
            case "vip_club":
                // Logged-in users get VipClubActivity; others see a web page whose address comes
                // from the "user_offer_link" preference, with a fixed page as the default.
                if (PrefsHelper.getBoolean(getActivity(), "login_status_new", false))
                    startActivity(new Intent(getActivity(), VipClubActivity.class));
                else {
                    String pararms = PrefsHelper.getString(getActivity(), "user_offer_link", "https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
                    // The fixed page is also used when the preference exists but holds an empty
                    // value.
                    String value = (!AppUtils2.isNotEmpty(pararms) ? "https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html" : pararms);
                    Intent webintent = new Intent(getActivity(), WebViewActivity.class);
                    webintent.putExtra("page_name", "VIP Club Member");
                    webintent.putExtra("value", value);
                    webintent.putExtra("to_open_url", true);
                    startActivity(webintent);
                    getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
                break;

            // No login check: the pincode dialog is open to every user.
            case "location":
                AccountTracker.trackMenuItemClick(getActivity(), true, "Menu Items:Change Location");
                updateLocation();
                break;

            case "my_favourite":
                openWishList();
                break;

            case "my_notifications":
                AccountTracker.trackMenuItemClick(getActivity(), true, "Menu Items:Notifications");
                GoogleTracker.trackEvents("Notifications", "drop down pressed", "Notifications", getActivity());
                intent = new Intent(getActivity(), NotificationActivity.class);
                break;


            case "my_refer_n_earn":
                ((VeldaniaBaseActivity) getActivity()).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);
                break;
            case "give_feedback":
                giveFeedBack();
                break;
            case "rate_purchase":
                if (loginCheck())
                    intent = new Intent(getActivity(), RateYourPurchaseActivity.class);
                break;
            case "help_support":
                try {
                    AccountTracker.trackMenuItemClick(getActivity(), false, "Customer Support");
                    AccountTracker.trackAccountPage(getActivity(), OMNI_PAGE_NAME + ":Help & Support");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                ((VeldaniaBaseActivity) getActivity()).addFragment(MyWebClassFragment.newInstance(5), MyWebClassFragment.class.getName(), true, 1);
                break;
            case "rate_app":
                AccountTracker.trackMenuItemClick(getActivity(), true, "Menu Items:Rate the App");
                rateTheAppAlertDialog();
                break;
            case "share_app":
                AccountTracker.trackMenuItemClick(getActivity(), true, OMNI_PAGE_NAME + ":Share App");
                shareApp();
                break;
            case "sell_with_us":
                AccountTracker.trackMenuItemClick(getActivity(), true, "Menu Items:Sell With Us");
                sellWithUs();
                break;
            case "about":
                aboutUs();
                break;
            case "chat":
                ((HomeActivity) getActivity()).merchantChat(null);
                break;
            case "buyer_central":
                openBuyerCentral();
                break;
            case "contact":
                openContactUs();
                break;
            case "t_and_c":
                openTerms();
                break;
            case "privacy_policy":
                openPrivacyPolicy();
                break;
            case "App-faq":
                openFaq();
                break;
            case "legal":
                // Both expandable group rows share toggleChildren, which receives the adapter
                // position, not the list index.
                toggleChildren(position);
                break;
            case "more":
                toggleChildren(position);
                break;

        }

        // Reset after every tap, including taps whose login check has just started LoginActivity.
        notLoggedInPosition = -1;
        if (intent != null) {
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    /**
     * Returns true when the preference says the user is logged in; otherwise it starts login with
     * request code 108 and a refer-and-earn flag, and returns false.
     */
    private boolean loginCheckForReferNEarn() {
        if (PrefsHelper.getBoolean(getContext(), "login_status_new", false))
            return true;
        else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("is_from_register_now_n_earn", true);
            startActivityForResult(intent, 108);
            getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            return false;
        }
    }

    /**
     * First collapses the first expanded group it finds, removing its children from the list and
     * shifting position down by their count when that group lies above the tapped row. For
     * example, if "legal" at index 4 has 3 children open and "more" is tapped at position 10,
     * position becomes 7, so index 6 is "more" again.
     */
    private void toggleChildren(int position) {
        for (int i = 0; i < myAccountBeanList.size(); i++) {
            if (myAccountBeanList.get(i).isChildVisible) {
                myAccountBeanList.get(i).isChildVisible = false;
                if (i < position)
                    position = position - myAccountBeanList.get(i).children.size();
                myAccountBeanList.removeAll(myAccountBeanList.get(i).children);
                myAccountListAdapter.notifyDataSetChanged();
                break;
            }
        }

        final int finalPos = position;

        //at first time Handler used to notify after removing
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // finalPos - 1 is the tapped group's list index after the shift, so its children
                // are inserted at finalPos, directly below it.
                if (!myAccountBeanList.get(finalPos - 1).isChildVisible) {

                    myAccountBeanList.get(finalPos - 1).isChildVisible = true;
                    myAccountBeanList.addAll(finalPos, myAccountBeanList.get(finalPos - 1).children);
                    myAccountListAdapter.notifyDataSetChanged();
                    // The children end up at list indexes finalPos to finalPos + n - 1, that is,
                    // adapter positions finalPos + 1 to finalPos + n, so this scrolls to the last
                    // child.
                    rvMyAccountList.smoothScrollToPosition(finalPos + myAccountBeanList.get(finalPos - 1).children.size());
                } else {
                    myAccountBeanList.get(finalPos - 1).isChildVisible = false;
                    myAccountBeanList.removeAll(myAccountBeanList.get(finalPos - 1).children);
                    // The removed range starts at adapter position finalPos + 1, the first child
                    // row under the group.
                    myAccountListAdapter.notifyItemRangeRemoved(finalPos + 1, myAccountBeanList.get(finalPos - 1).children.size());
                }
            }
        }, 100);
    }

    /**
     * The result comes back to onActivityResult with MY_ACCOUNT, which triggers afterLoggedIn.
     */
    private void takeMeToLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("extra_is_from_cart", false);
        startActivityForResult(intent, MY_ACCOUNT);
        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    private void takeMeToRegister() {
        Intent intent = new Intent(getActivity(), RegistrationActivity.class);
        // Both flags are false because this registration is not started from the cart.
        intent.putExtra("extra_cart", false);
        intent.putExtra("isFromCart", false);
        startActivityForResult(intent, MY_ACCOUNT);
        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    public void refreshLoginStatus() {
        // The only place isLoggedIn is written; it defaults to false when the preference is
        // missing.
        isLoggedIn = PrefsHelper.getBoolean(getContext(), "login_status_new", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with MY_ACCOUNT refreshes the login state and asks for profile data;
        // an IllegalStateException thrown by the post is logged.
        if (resultCode == Activity.RESULT_OK && requestCode == MY_ACCOUNT) {
            afterLoggedIn();
            try {
                EventBus.getInstance().post(MyAccountFragment.EVENT_REQUEST_PROFILE_DATA, null);
            } catch (IllegalStateException ex) {
                LogUtils.logException(ex);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 108) {
            startActivity(new Intent(getActivity(), ReferNEarnFragment.class));
            getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    /**
     * Refreshes the cached login flag, fetches the wishlist product ids and replays a stored tap
     * when notLoggedInPosition is above 0, then redraws the list.
     */
    public void afterLoggedIn() {
        refreshLoginStatus();
        CartUtils.getWishlistProoductIds(getActivity());
        if (notLoggedInPosition > 0) {
            positionClicked(notLoggedInPosition);
        }
        myAccountListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the index of the first bean whose id matches, ignoring case, or -1 when the list is
     * null or has no match; callers index with the result directly.
     */
    public int getBeanById(List<MyAccountBean> list, String uid) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (uid.equalsIgnoreCase(list.get(i).id))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Copies the stream one byte at a time and decodes the bytes with the platform default
     * charset; the stream is closed only when reading finishes without an IOException, and after
     * an IOException the bytes read so far are returned.
     */
    public String readText(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            is.close();
        } catch (IOException e) {
            LogUtils.logException(e);
        }
        return bo.toString();
    }


    /**
     * Called from onResume so that the login flag and the badges are current each time the
     * fragment becomes visible.
     */
    public void refreshData() {
        refreshLoginStatus();
        refreshCount();
    }

    public void trackMyAccount() {
        try {
            // Omniture context keys: the page name, plus the same "My Account" value for the page
            // type and each category level.
            Hashtable<String, Object> map = new Hashtable<String, Object>();

            map.put("pageName.page", OMNI_PAGE_NAME);
            map.put("cat.pageType", "My Account");
            map.put("cat.subLevProp", "My Account");
            map.put("cat.metaLevProp", "My Account");
            map.put("cat.leafLevProp", "My Account");
            OmnitureTrackingHelper.trackState(getContext(), OMNI_PAGE_NAME, map);

            LogUtils.logException("My Account Fragment Opened.");

        } catch (Exception e) {
            LogUtils.logDebug(e.toString());
        }
    }

    /**
     * Builds a plain-text send intent with a recipient and subject, then pins it to a mail
     * activity whose package ends in ".gm" or whose activity name contains "gmail"; if none
     * matches, the system picks the handler for the implicit intent.
     */
    public void shareToGMail(final String email, final String subject) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setType("text/plain");

        final PackageManager pm = getActivity().getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
        ResolveInfo best = null;
        // There is no break, so the last match in the query result wins.
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * No-op until the list exists; otherwise it re-reads every badge and notifies once at the end.
     */
    public void refreshCount() {
        if (myAccountBeanList != null) {
            int pos = getBeanById(myAccountBeanList, "my_notifications");
            // When there are no unread messages, the notification badge keeps whatever value it
            // had before.
            if (MoEngageTrack.getUnreadMessagesCount(getActivity()) > 0)
                myAccountBeanList.get(pos).setCount(MoEngageTrack.getUnreadMessagesCount(getActivity()));

            int cbIndex = getBeanById(myAccountBeanList, "my_cluebucks");
            myAccountBeanList.get(cbIndex).setCount(PrefsHelper.getInt(getContext(), "non_cb_plus_total", 0));

            int cbPIndex = getBeanById(myAccountBeanList, "my_cluebucks_plus");
            myAccountBeanList.get(cbPIndex).setCount(PrefsHelper.getInt(getContext(), "cb_plus_total", 0));

            // Overrides the plus total just read from preferences, so a logged-out user always
            // sees 0 there.
            if (!isLoggedIn)
                myAccountBeanList.get(cbPIndex).setCount(0);

            int wishlistIndex = getBeanById(myAccountBeanList, "my_favourite");
            myAccountBeanList.get(wishlistIndex).setCount(wishlistCount);

            myAccountListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackMyAccount();
        refreshData();
        // The keyboard is hidden 300 ms after resume rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils2.hideKeyboard(getActivity());
            }
        }, 300);
    }

    /**
     * Shows a custom two-button dialog: the positive button goes to the store listing, the
     * negative one to the feedback screen, and each closes the dialog first.
     */
    private void rateTheAppAlertDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        final View rateTheAppCustomAlertBoxView = layoutInflater.inflate(R.layout.rate_the_app_custom_alert_box, null, false);
        Button btnPositive = (Button) rateTheAppCustomAlertBoxView.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) rateTheAppCustomAlertBoxView.findViewById(R.id.btnNegative);

        builder.setView(rateTheAppCustomAlertBoxView);

        final Dialog alertDialog = builder.create();
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                btnRateAppOnClick();
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                AccountTracker.trackMenuItemClick(getActivity(), false, "Home:My Account:Rate the app:Feedback");
                Intent intent = new Intent(getActivity(), RateAppFeedbackActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });

        alertDialog.show();
        myAccountListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false only when no activity can handle the intent, letting the caller try a
     * fallback; other exceptions are not caught.
     */
    private boolean myStartActivity(Intent intent) {
        try {
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.logException(e);
            return false;
        }
    }

    /**
     * Tries the store app's market: link first, then the web store page for the same package name,
     * and shows a toast only when neither can be opened.
     */
    private void btnRateAppOnClick() {
        AccountTracker.trackMenuItemClick(getActivity(), true, "Home:My Account:Rate the app:Rate 5 star");

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
        if (!myStartActivity(intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
            // if that didn't work
            if (!myStartActivity(intent)) {
                Toast.makeText(getActivity(),
                        "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void shareApp() {
        //Track Analytics Event
        GoogleTracker.trackEvents("Menu Drawer", "Click", "Share App With Friends", getActivity());

        // The chooser always lets the user pick the target app for the fixed share text.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Hi, Looking for best deals online? Download VeldaNia Android app for FREE from http://goo.gl/0hHIKZ");
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "Share using"));

    }

    /**
     * Reports the tap to three analytics trackers, then opens the seller site in whatever app
     * handles the view intent.
     */
    private void sellWithUs() {
        //Track Analytics event
        GoogleTracker.trackEvents("Menu Drawer", "Click", "Sell With Us", getActivity());

        //Track Omniture Event
        Hashtable<String, Object> map = new Hashtable<String, Object>();
        map.put("pageName.page", "Home: My Account: " + "Sell With Us");
        map.put("cat.metaLevProp", "Sell With Us");
        map.put("cat.subLevProp", "Sell With Us");
        map.put("cat.leafLevProp", "Sell With Us");
        map.put("cat.pageType", "Sell With Us");

        OmnitureTrackingHelper.trackState(getContext(), "Home : Sell With Us", map);

        //Track Ad Words Remarketing event
        Map<String, Object> additionalParams = new HashMap<String, Object>();
        additionalParams.put("action_type", "Sell With Us");
        AdWordsRemarketingTracker.getAdWordsRemarketingTracker(getActivity()).reportWithConversionId(additionalParams);

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://seller.store.example/")));
    }

    private void aboutUs() {
        //Track Analytics event
        GoogleTracker.trackEvents("Menu Drawer", "Click", "About Us", getActivity());

        //Track Ad Words Remarketing event
        Map<String, Object> additionalParams = new HashMap<String, Object>();
        additionalParams.put("action_type", "About Us");
        AdWordsRemarketingTracker.getAdWordsRemarketingTracker(getActivity()).reportWithConversionId(additionalParams);

        //Launch About Us page
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("page_name", "About Us");
        // Each ServiceUrls.pageLinks row holds a key name at index 0 and a page value at index 1;
        // About Us uses row 1, Buyer Central 0, Contact 2, Privacy 3, Terms 4 and FAQ 11.
        intent.putExtra("value", ServiceUrls.pageLinks[1][1]);
        intent.putExtra("key_name", ServiceUrls.pageLinks[1][0]);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    private void openBuyerCentral() {
        GoogleTracker.trackEvents("Menu Drawer", "Click", "Buyer Central", getActivity());

        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("page_name", "Buyer Central");
        intent.putExtra("value", ServiceUrls.pageLinks[0][1]);
        intent.putExtra("key_name", ServiceUrls.pageLinks[0][0]);
        startActivity(intent);
    }

    private void openContactUs() {
        AccountTracker.trackMenuItemClick(getActivity(), true, "Menu Items:Contact us");

        GoogleTracker.trackEvents("Menu Drawer", "Click", "Contact Us", getActivity());

        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("page_name", "Contact Us");
        intent.putExtra("value", ServiceUrls.pageLinks[2][1]);
        intent.putExtra("key_name", ServiceUrls.pageLinks[2][0]);
        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        GoogleTracker.trackEvents("Menu Drawer", "Click", "Privacy Policy", getActivity());

        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("page_name", "Privacy Policy");
        intent.putExtra("value", ServiceUrls.pageLinks[3][1]);
        intent.putExtra("key_name", ServiceUrls.pageLinks[3][0]);
        startActivity(intent);
    }

    private void openFaq() {
        GoogleTracker.trackEvents("Menu Drawer", "Click", "Faq (Help)", getActivity());

        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("page_name", "Faq (Help)");
        intent.putExtra("value", ServiceUrls.pageLinks[11][1]);
        intent.putExtra("key_name", ServiceUrls.pageLinks[11][0]);
        startActivity(intent);
    }

    private void openTerms() {
        GoogleTracker.trackEvents("Menu Drawer", "Click", "Terms Of Use", getActivity());

        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("page_name", "User Agreement");
        intent.putExtra("value", ServiceUrls.pageLinks[4][1]);
        intent.putExtra("key_name", ServiceUrls.pageLinks[4][0]);
        startActivity(intent);
    }

    /**
     * Shows a pincode dialog; submit checks only the trimmed length, so "" gives "Please enter
     * pincode", "4110" gives "Enter correct pincode", and six or more characters are sent to
     * NetworkRequests.applyPincode after the dialog closes and the keyboard is hidden.
     */
    private void updateLocation() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        final View updateLocationView = layoutInflater.inflate(R.layout.layout_dialog_update_location, null, false);
        TextView tv_cancel = (TextView) updateLocationView.findViewById(R.id.tv_cancel);
        TextView tv_submit = (TextView) updateLocationView.findViewById(R.id.tv_submit);
        final EditText etPincode = (EditText) updateLocationView.findViewById(R.id.et_pincode);

        etPincode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                etPincode.setBackgroundResource(R.drawable.bg_bottom_line_selected);
                // Returning false lets the normal touch handling, such as focus and the keyboard,
                // still run after the underline is highlighted.
                return false;
            }
        });

        builder.setView(updateLocationView);
        final Dialog alertDialog = builder.create();
        // Outside taps do not dismiss the dialog, so only cancel or a valid submit closes it.
        alertDialog.setCanceledOnTouchOutside(false);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                try {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String pincode = etPincode.getText().toString().trim();
                    if (pincode.length() == 0) {
                        Toast.makeText(getActivity(), "Please enter pincode", Toast.LENGTH_SHORT).show();
                    } else if (pincode.length() < 6) {
                        Toast.makeText(getActivity(), "Enter correct pincode", Toast.LENGTH_SHORT).show();
                    } else {
                        alertDialog.cancel();
                        try {
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        NetworkRequests.applyPincode(getActivity(), pincode, false, null);
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });
        alertDialog.show();
    }

    @Override
    public void onUpdateSelected() {
        ((HomeActivity) getActivity()).callStartUpdate();
    }
}
