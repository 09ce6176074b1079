/*
 * Opens the screens behind account and drawer menu items, starting from the activity that hosts
 * the menu. Each method that takes an activity does nothing for null, records analytics events
 * where it has them, and then starts an activity, adds a fragment through BaseActivity, or
 * launches a browser or share chooser. The web page items all go to WebViewActivity with a page
 * title and one row of ServiceUrls.pageLinks. Login and registration are started for a result with
 * the same request code. The class holds no state besides its lazily created single instance.
 */
package com.veldania.utils.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.activities.login.RegistrationActivity;
import com.veldania.activities.myaccount.NotificationActivity;
import com.veldania.activities.myaccount.VipClubActivity;
import com.veldania.activities.myaccount.WebViewActivity;
import com.veldania.bean.myaccount.MenuItem2;
import com.veldania.fragments.CluesBucksFragment2;
import com.veldania.fragments.myaccount.ReferAndEarnFragment;
import com.veldania.fragments.myaccount.StaticPageFragment;
import com.veldania.fragments.order.OrdersTabsFragment;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.AccountTracker;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;

import java.util.List;

/*
 * Maps menu item clicks to the screen or fragment they open.
 */
public class MenuNavigator {

    /**
     * Created lazily by getInstance; there are no other fields, so every caller shares an object
     * without state.
     */
    private static MenuNavigator instance;

    private MenuNavigator() {
    }

    public static MenuNavigator getInstance() {
        if (instance == null) {
            instance = new MenuNavigator();
        }
        return instance;
    }

    /**
     * Starts the given activity without a transition animation.
     */
    public void openScreen(Activity activity, Class<?> clazz) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, clazz));
            // Zero for both animation resources turns off the open transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    public void openNotifications(Activity activity) {
        if (activity != null) {
            AccountTracker.trackMenuItemClick(activity, true, "Menu Items:Notifications");
            GoogleTracker.trackEvent("Notifications", "drop down pressed", "Notifications", activity);
            activity.startActivity(new Intent(activity, NotificationActivity.class));
            // Fade resources replace the default transition, where openScreen passes zeros
            // instead.
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    /**
     * Assumes the activity is a BaseActivity; any other Activity makes the cast throw
     * ClassCastException. The same holds for openOrders, openCluesBucks and openCustomerSupport.
     */
    public void openReferAndEarn(Activity activity) {
        if (activity != null) {
            ((BaseActivity) activity).addFragmentOptionalBackStack(new ReferAndEarnFragment(), "refer_n_earn", true);
        }
    }

    public void openOrders(Activity activity) {
        if (activity != null) {
            ((BaseActivity) activity).addFragmentWithAnimation(new OrdersTabsFragment(), OrdersTabsFragment.class.getName(), true, 1);
        }
    }

    public void openCluesBucks(Activity activity, boolean isRefer) {
        if (activity != null) {
            Fragment cluesBucksFragment = new CluesBucksFragment2();
            Bundle bundle = new Bundle();
            // The two flags are always opposite: isRefer true sets from_cluesbucks and clears
            // from_cluesbucks_plus, and false does the reverse.
            bundle.putBoolean("from_cluesbucks_plus", !isRefer);
            bundle.putBoolean("from_cluesbucks", isRefer);
            cluesBucksFragment.setArguments(bundle);
            ((BaseActivity) activity).addFragmentOptionalBackStack(cluesBucksFragment, "default", true);
        }
    }

    public void openVipClub(Activity activity) {
        if (activity != null) {
            // The stored login flag decides the path: a logged-in user gets the VIP activity
            // directly, without the fade used for the web page below.
            if (PrefsHelper.getBoolean(activity, "login_status_new", false)) {
                activity.startActivity(new Intent(activity, VipClubActivity.class));
            } else {
                String offerLink = PrefsHelper.getString(activity, "user_offer_link",
                        "https://cdn.market.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
                // Replaces an empty result from preferences with the same default link.
                if (!AppUtils2.isNotEmpty(offerLink)) {
                    offerLink = "https://cdn.market.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html";
                }
                Intent intent = new Intent(activity, WebViewActivity.class);
                // Unlike the pageLinks items, this web page gets no key_name extra, only a title,
                // the link and to_open_url.
                intent.putExtra("page_name", "VIP Club Member");
                intent.putExtra("value", offerLink);
                intent.putExtra("to_open_url", true);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        }
    }

    public void openBuyerCentral(Activity activity) {
        if (activity != null) {
            GoogleTracker.trackEvent("Menu Drawer", "Click", "Buyer Central", activity);
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("page_name", "Buyer Central");
            // Each pageLinks row is used as a pair: column 1 is the value the web view loads and
            // column 0 is the key_name. The rows used here are 0 Buyer Central, 1 About Us, 2
            // Contact Us, 3 Privacy Policy, 4 Terms and 12 FAQ.
            intent.putExtra("value", ServiceUrls.pageLinks[0][1]);
            intent.putExtra("key_name", ServiceUrls.pageLinks[0][0]);
            // Unlike openAboutUs, this item and the FAQ, Contact Us, Privacy Policy and Terms
            // items start without overriding the transition.
            activity.startActivity(intent);
        }
    }

    public void openCustomerSupport(Activity activity) {
        if (activity != null) {
            // Records both a menu-item click and an account page view before the support fragment
            // is added.
            AccountTracker.trackMenuItemClick(activity, false, "Customer Support");
            AccountTracker.trackAccountPage(activity, "Home:My Account:Help & Support");
            ((BaseActivity) activity).addFragmentWithAnimation(StaticPageFragment.newInstance(5), StaticPageFragment.class.getName(), true, 1);
        }
    }

    public void openAboutUs(Activity activity) {
        if (activity != null) {
            GoogleTracker.trackEvent("Menu Drawer", "Click", "About Us", activity);
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("page_name", "About Us");
            intent.putExtra("value", ServiceUrls.pageLinks[1][1]);
            intent.putExtra("key_name", ServiceUrls.pageLinks[1][0]);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    public void openFaq(Activity activity) {
        if (activity != null) {
            GoogleTracker.trackEvent("Menu Drawer", "Click", "Faq (Help)", activity);
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("page_name", "Faq (Help)");
            intent.putExtra("value", ServiceUrls.pageLinks[12][1]);
            intent.putExtra("key_name", ServiceUrls.pageLinks[12][0]);
            activity.startActivity(intent);
        }
    }

    public void openContactUs(Activity activity) {
        if (activity != null) {
            AccountTracker.trackMenuItemClick(activity, true, "Menu Items:Contact us");
            GoogleTracker.trackEvent("Menu Drawer", "Click", "Contact Us", activity);
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("page_name", "Contact Us");
            intent.putExtra("value", ServiceUrls.pageLinks[2][1]);
            intent.putExtra("key_name", ServiceUrls.pageLinks[2][0]);
            activity.startActivity(intent);
        }
    }

    public void openPrivacyPolicy(Activity activity) {
        if (activity != null) {
            GoogleTracker.trackEvent("Menu Drawer", "Click", "Privacy Policy", activity);
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("page_name", "Privacy Policy");
            intent.putExtra("value", ServiceUrls.pageLinks[3][1]);
            intent.putExtra("key_name", ServiceUrls.pageLinks[3][0]);
            activity.startActivity(intent);
        }
    }

    public void openTermsOfUse(Activity activity) {
        if (activity != null) {
            GoogleTracker.trackEvent("Menu Drawer", "Click", "Terms Of Use", activity);
            Intent intent = new Intent(activity, WebViewActivity.class);
            // The title shown is User Agreement while the tracked event label is Terms Of Use.
            intent.putExtra("page_name", "User Agreement");
            intent.putExtra("value", ServiceUrls.pageLinks[4][1]);
            intent.putExtra("key_name", ServiceUrls.pageLinks[4][0]);
            activity.startActivity(intent);
        }
    }

    public void openSellWithUs(Activity activity) {
        if (activity != null) {
            // Tracking runs in its own try block, so a tracking failure still lets the browser
            // open.
            try {
                AccountTracker.trackMenuItemClick(activity, true, "Menu Items:Sell With Us");
                GoogleTracker.trackEvent("Menu Drawer", "Click", "Sell With Us", activity);
                AccountTracker.trackSellWithUs(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // An implicit view intent; when no app can handle it, startActivity throws
                // ActivityNotFoundException and a short toast is shown instead.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://seller.market.example/")));
            } catch (Exception e) {
                Toast.makeText(activity, "Browser application not found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void shareApp(Activity activity) {
        if (activity != null) {
            AccountTracker.trackMenuItemClick(activity, true, "Home:My Account:Share App");
            GoogleTracker.trackEvent("Menu Drawer", "Click", "Share App With Friends", activity);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi, Looking for best deals online? Download Bazaarly Android app for FREE from http://goo.gl/0hHIKZ");
            sendIntent.setType("text/plain");
            // The chooser makes the user pick the target app each time rather than using a saved
            // default.
            activity.startActivity(Intent.createChooser(sendIntent, "Share using"));
        }
    }

    public void openLogin(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("extra_is_from_cart", false);
            // Request code 2789 is shared with openRegistration, so the result handler cannot tell
            // the two apart by code alone.
            activity.startActivityForResult(intent, 2789);
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    public void openRegistration(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, RegistrationActivity.class);
            // Registration gets two cart flags, both false, under keys different from the
            // extra_is_from_cart key used for login.
            intent.putExtra("extra_cart", false);
            intent.putExtra("isFromCart", false);
            activity.startActivityForResult(intent, 2789);
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    /**
     * Returns the index of the item whose id equals the key, ignoring case, or -1.
     */
    public static int findIndexByKey(List<MenuItem2> items, String key) {
        // Null items gives -1; key must be non-null when the list has entries, since it receives
        // the equalsIgnoreCase call. The first match wins when ids repeat, and an item with a null
        // id never matches.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (key.equalsIgnoreCase(items.get(i).id)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
