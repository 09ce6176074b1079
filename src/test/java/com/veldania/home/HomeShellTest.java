/*
 * Drives each job of the home shell from the HomeActivity that HomeTestBase opens: drawer
 * navigation, pincode and location zones, the offers bell, the toolbar cart, app links and push
 * payloads, recently viewed products, the exit dialog, the offline screen, the error page, the
 * rate-app prompt and the in-app update. Tests act through views, intents and broadcasts, then
 * wait with waitForScreen or waitFor until the current fragment, a saved preference or a view
 * shows the outcome. Shared state passes through PrefsHelper preferences and AppConfig statics
 * such as neverSaveAccounts and products, which product pages fill and the bell and recently
 * viewed tests wait on.
 */
package com.veldania.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.cart.OfflineActivity;
import com.veldania.activities.myaccount.RateAppFeedbackActivity;
import com.veldania.adapter.home.NavigationAdapter;
import com.veldania.dialog.ExitDialogFragment;
import com.veldania.fragments.BrowserFragment;
import com.veldania.fragments.ErrorPageFragment;
import com.veldania.fragments.HomeFragment;
import com.veldania.fragments.RecentlyViewedFragment;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.fragments.myaccount.MyAccountFragment;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.fragments.plp.ProductListFragment;
import com.veldania.properties.AppConfig;
import com.veldania.receivers.AlarmReceiver;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.NetworkRequests;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the home shell, each from HomeActivity as the app starts it, against the replacement server. */
public class HomeShellTest extends HomeTestBase {

    @Test
    public void drawerChildOpensItsCategory() {
        ExpandableListView drawer = home.findViewById(R.id.left_drawer);
        waitFor(() -> drawer.getExpandableListAdapter() != null);
        NavigationAdapter menu = (NavigationAdapter) drawer.getExpandableListAdapter();
        assertEquals("v 1.0", ((TextView) home.findViewById(R.id.tv_versionNumber)).getText().toString()); // the manifest's version
        drawer.performItemClick(null, 1, 0); // the first group under the header expands
        // The row count rises above the group count only once the expanded group's children are
        // shown as rows.
        waitFor(() -> drawer.getCount() > menu.getGroupCount());
        // Flat positions are header 0, group 1 and, after expansion, group 1's first child at 2;
        // the view passed in is that child as the adapter builds it.
        drawer.performItemClick(menu.getChildView(1, 0, false, null, drawer), 2, 0);
        waitForScreen(ProductListFragment.class);
    }

    @Test
    public void pincodeSetsTheZoneAndShowsTheCity() {
        ((EditText) home.findViewById(R.id.pincode)).setText("560001");
        home.findViewById(R.id.submit_pincode).performClick();
        // The city is saved only after the server's answer, so the test waits on the preference
        // before checking the label.
        waitFor(() -> "Bengaluru".equals(PrefsHelper.getString(home, "zoneCityName", "")));
        assertTrue(home.findViewById(R.id.location_name).isShown());
        assertTrue(((TextView) home.findViewById(R.id.location_name)).getText().toString().contains("Bengaluru"));
    }

    @Test
    public void withoutZoneTheDeviceLocationPicksTheNearestZone() {
        LocationManager gps = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        waitFor(() -> !shadowOf(gps).getRequestLocationUpdateListeners().isEmpty());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9);
        here.setLongitude(77.6);
        // The fix carries the current time, so it is a fresh position.
        here.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(here);
        // The fix at 12.9, 77.6 must end with zone S01 saved as currentZone.
        waitFor(() -> "S01".equals(PrefsHelper.getString(home, "currentZone", "")));
        assertTrue(shadowOf(gps).getRequestLocationUpdateListeners().isEmpty()); // one fix is enough
    }

    @Test
    public void bellListsBoostedProductsAndOpensOne() {
        // Opening a product page from HomePage is what puts 1003 among the viewed products the
        // bell asks about.
        AppUtils2.openProductDetail(home, "1003", "Zento Z2 Phone 32 GB", "", "HomePage");
        waitFor(() -> AppConfig.neverSaveAccounts.contains("1003")); // the product page queues what was viewed
        home.onBackPressed();
        waitForScreen(HomeFragment.class);
        NetworkRequests.fetchSalesBooster(home); // the refresh timer's call
        ListView bell = home.findViewById(R.id.lv_bell);
        // The bell list is filled asynchronously; at least one row must be there before the bell
        // is opened and clicked.
        waitFor(() -> bell.getAdapter() != null && bell.getAdapter().getCount() > 0);
        toolbarAction(R.id.action_bell_notification).performClick();
        assertTrue(home.findViewById(R.id.rl_bell_notification).isShown());
        // Row 0 is clicked with its view as the adapter builds it, and the product page it opens
        // must carry product_id 1003.
        bell.performItemClick(bell.getAdapter().getView(0, null, bell), 0, 0);
        waitForScreen(ProductDetailFragment.class);
        assertEquals("1003", current().getArguments().getString("product_id"));
    }

    @Test
    public void toolbarCartOpensTheCart() {
        toolbarAction(R.id.action_cart).performClick();
        waitForScreen(CartFragment.class);
    }

    @Test
    public void appLinkOpensItsProduct() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.veldania.com/nokta-n5-smartphone-64-gb.html"))
                .addCategory(Intent.CATEGORY_BROWSABLE); // as a browser or another app sends it
        // The manifest routes a browsable link on this host to HomeActivity, so a new activity
        // with the link as its launch intent is what a user would get.
        assertEquals(HomeActivity.class.getName(), home.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        waitForScreen(ProductDetailFragment.class);
        // The product page slug resolves to product id 1001.
        assertEquals("1001", current().getArguments().getString("product_id"));
        // an insurance cover's link opens the cover's page
        home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.veldania.com/personal-accident-cover.html"))).setup().get();
        waitForScreen(ProductDetailFragment.class);
        assertEquals("9301", current().getArguments().getString("product_id"));
    }

    @Test
    public void pushPayloadOpensItsWebPageInTheApp() {
        String page = System.getProperty("veldania.server") + "pages?page=about_us";
        // Object type "W" with a URL as object_id is the payload form that opens the in-app
        // browser.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("object_type", "W").putExtra("object_id", page)).setup().get();
        waitForScreen(BrowserFragment.class);
        // The WebView loads exactly the URL from the payload.
        assertEquals(page, shadowOf((WebView) current().getView().findViewById(R.id.WebView_browser)).getLastLoadedUrl());
    }

    @Test
    public void recentlyViewedListsTheViewedProduct() {
        RecyclerView feed = current().getView().findViewById(R.id.recyclerView);
        // Position 4 must exist before the Recently Viewed row can be read.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 4);
        row(feed, 4); // the feed's Recently Viewed row as home first shows it, before any product is viewed
        AppUtils2.openProductDetail(home, "1001", "Nokta N5 Smartphone 64 GB", "", "HomePage");
        // AppConfig.products fills once the product page has loaded, which marks the view as
        // recorded.
        waitFor(() -> AppConfig.products != null && !AppConfig.products.isEmpty());
        home.onBackPressed();
        waitForScreen(HomeFragment.class);
        waitFor(() -> {
            // row binds afresh on each poll, so the inner list reflects the store at that moment
            // until it holds the one viewed product.
            RecyclerView recent = row(feed, 4).findViewById(R.id.rv_section);
            return recent.getAdapter() != null && recent.getAdapter().getItemCount() == 1;
        });
        // newIntent on the running controller followed by postResume delivers the link to the
        // activity already open instead of starting a new one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.veldania.com/recently_viewed"))).postResume();
        waitForScreen(RecentlyViewedFragment.class);
        RecyclerView grid = current().getView().findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getItemCount());
        // The grid's only item is the product viewed above, shown with its title.
        assertEquals("Nokta N5 Smartphone 64 GB", ((TextView) row(grid, 0).findViewById(R.id.tv_productName)).getText().toString());
    }

    /** The action view of a toolbar item, once the activity has made its menu. */
    View toolbarAction(int item) {
        Toolbar bar = home.findViewById(R.id.toolbar);
        // Polls until both the menu item and its action view exist, then returns that view for the
        // caller to click.
        waitFor(() -> bar.getMenu().findItem(item) != null && bar.getMenu().findItem(item).getActionView() != null);
        return bar.getMenu().findItem(item).getActionView();
    }

    @Test
    public void backOnHomeAsksBeforeExit() {
        // The exit dialog is shown only once startup has saved an exit banner URL, so the test
        // waits for it first.
        waitFor(() -> !PrefsHelper.getString(home, "exit_image_url", "").isEmpty());
        home.onBackPressed();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(ExitDialogFragment.TAG) != null);
        // No closes the dialog, and the activity stays open once the fragment is gone.
        home.getSupportFragmentManager().findFragmentByTag(ExitDialogFragment.TAG).getView().findViewById(R.id.tv_no).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(ExitDialogFragment.TAG) == null);
        assertTrue(!home.isFinishing());
        home.onBackPressed();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(ExitDialogFragment.TAG) != null);
        // Yes finishes the activity.
        home.getSupportFragmentManager().findFragmentByTag(ExitDialogFragment.TAG).getView().findViewById(R.id.tv_yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineScreenWaitsForTheNetworkThenOpensTheCart() {
        // Marking the payment as not done lets the reminder post its notification.
        PrefsHelper.putBoolean(home, "is_payment_done", false);
        new AlarmReceiver().onReceive(home, new Intent()); // the unpaid-cart reminder
        NotificationManager notes = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent is unwrapped to the intent it would start, which opens
        // the offline screen.
        Intent open = shadowOf(shadowOf(notes).getAllNotifications().get(0).contentIntent).getSavedIntent();
        ConnectivityManager net = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // No active network means offline; the original info is kept so it can be restored below.
        shadowOf(net).setActiveNetworkInfo(null);
        OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class, open).setup().get();
        assertTrue(offline.findViewById(R.id.btn_go_online).isShown());
        offline.findViewById(R.id.btn_shop_now).performClick();
        // While offline, Shop Now only shows the network error toast and stays on the screen.
        assertEquals(home.getString(R.string.error_network_issue), ShadowToast.getTextOfLatestToast());
        shadowOf(net).setActiveNetworkInfo(online);
        offline.findViewById(R.id.btn_shop_now).performClick();
        // Once online again, Shop Now finishes the offline screen and starts the next activity,
        // which the test then launches as a new home screen that lands on the cart.
        assertTrue(offline.isFinishing());
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(offline).getNextStartedActivity()).setup().get();
        waitForScreen(CartFragment.class);
    }

    @Test
    public void unreadableLinkShowsTheErrorPageThatGoesHome() {
        // A link in a scheme the app cannot read goes to the error page, whose Continue Shopping
        // button returns home.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("veldania:myorders"))).postResume();
        waitForScreen(ErrorPageFragment.class);
        current().getView().findViewById(R.id.continue_shopping).performClick();
        waitForScreen(HomeFragment.class);
    }

    @Test
    public void rateAppPromptOffersFeedback() {
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("rate_the_app")); // sent after a paid order
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnNegative).performClick();
        // The negative button opens the feedback screen.
        assertEquals(RateAppFeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("rate_the_app"));
        // A second broadcast must show a new dialog, so the test waits until the latest dialog is
        // no longer the first one.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // The positive button opens the store page for this app's package.
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void updatePromptStartsTheImmediateUpdate() throws Exception {
        FakeAppUpdateManager play = new FakeAppUpdateManager(home);
        // The fake reports an immediate update to version code 1000.
        play.setUpdateAvailable(1000, AppUpdateType.IMMEDIATE);
        Field manager = HomeActivity.class.getDeclaredField("appUpdateManager"); // what AppUpdateManagerFactory gave
        manager.setAccessible(true);
        // The private field is replaced after setup, so it is the resume below that asks the fake.
        manager.set(home, play);
        // Pausing and resuming makes the activity run its update check again, now against the
        // fake.
        controller.pause().resume();
        waitFor(() -> AppUtils.isAppUpdateAvailable(home));
        home.findViewById(R.id.tv_bottom_nav_account).performClick();
        waitForScreen(MyAccountFragment.class);
        RecyclerView menu = current().getView().findViewById(R.id.rv_my_account_list);
        waitFor(() -> menu.getAdapter() != null);
        View header = row(menu, 0);
        // The account list's header row (row 0) shows the update panel once an update is known.
        assertEquals(View.VISIBLE, header.findViewById(R.id.in_app_update_ll).getVisibility());
        header.findViewById(R.id.btn_update).performClick();
        // The update button must start the immediate flow, which the fake reports as visible.
        waitFor(play::isImmediateFlowVisible);
    }
}
