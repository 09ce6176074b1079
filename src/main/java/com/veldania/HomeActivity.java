/*
 * Runs the main screen as one activity that swaps fragments for home, listings, product detail,
 * cart, wishlist, account and community pages. It keeps the toolbar, bottom bar, side drawer, bell
 * panel and pincode bar in step with whichever fragment is on top. onCreate sets up the layout,
 * registers local broadcast receivers and event bus listeners, and picks the first fragment from
 * the launch intent, a push payload or a deep link; onDestroy unregisters the receivers and
 * listeners. Most receivers and listeners only set a pending flag or store an intent or bundle,
 * and onPostResume and onResume later act on it and clear it. A back stack listener reruns
 * updateToolbarForFragment on each fragment change, while onBackPressed, onClick, the drawer
 * listeners and onActivityResult route between screens by fragment type and request code. It also
 * looks up a delivery zone from the first location fix, checks for Play updates and drives the
 * like flow started by liker links.
 */
package com.veldania;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.adobe.mobile.Visitor;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.veldania.activities.RatingThankYouActivity;
import com.veldania.activities.SearchActivity;
import com.veldania.activities.login.FacebookLoginActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.activities.login.RegistrationActivity;
import com.veldania.activities.myaccount.CluesBuckActivity;
import com.veldania.activities.myaccount.ProfileDetailActivity;
import com.veldania.adapter.home.NavigationAdapter;
import com.veldania.adapter.home.SaleBoosterAdapter;
import com.veldania.analytics.AdWordsTracker;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.home.NavigationChild;
import com.veldania.bean.home.NavigationGroup;
import com.veldania.bean.home.PushBean;
import com.veldania.bean.home.SaleBoosterData;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.community.brand.views.BrandListFragment;
import com.veldania.community.hashtag.HashTagFragment;
import com.veldania.community.hashtag.MostFollowedFragment;
import com.veldania.community.post.views.PostListFragment;
import com.veldania.db.RecentlyViewedStore;
import com.veldania.dialog.RateAppDialog;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.fragments.MarketTabsFragment;
import com.veldania.fragments.BrowserFragment;
import com.veldania.fragments.CategoryListFragment;
import com.veldania.fragments.CluesBucksFragment;
import com.veldania.fragments.CluesBucksFragment2;
import com.veldania.fragments.HomeFragment;
import com.veldania.fragments.RecentlyViewedFragment;
import com.veldania.fragments.WishlistFragment;
import com.veldania.fragments.WishlistFragment2;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.fragments.myaccount.MyAccountFragment;
import com.veldania.fragments.myaccount.ReferAndEarnFragment2;
import com.veldania.fragments.myaccount.ReferAndEarnFragment;
import com.veldania.fragments.myaccount.StaticPageFragment;
import com.veldania.fragments.order.MyOrdersFragment;
import com.veldania.fragments.order.OrderTrackingFragment;
import com.veldania.fragments.order.OrdersTabsFragment;
import com.veldania.fragments.pdp.MerchantDetailFragment;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.fragments.pdp.MoreSellersFragment;
import com.veldania.fragments.plp.NpfSearchFragment;
import com.veldania.fragments.plp.ProductListFragment;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.ContextAction;
import com.veldania.network.ClientTokenManager;
import com.veldania.network.RequestManager;
import com.veldania.parser.NavigationParser;
import com.veldania.properties.AppConfig;
import com.veldania.tracking.AccountTracker;
import com.veldania.tracking.TrackingEvents;
import com.veldania.utils.AdobeNotificationUtils;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.DeepLinkHandler;
import com.veldania.utils.FileUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NotificationRouter;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.network.GenderUpdater;
import com.veldania.utils.network.LikeManager;
import com.veldania.utils.network.NetworkRequests;
import com.veldania.utils.network.WishlistApi;
import com.veldania.utils.ui.CartHelper;
import com.veldania.utils.ui.DeepLinkRouter;
import com.veldania.utils.ui.LoginGate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the cart item, click, fused location, Google API connection, update-info success and
 * context callbacks itself. Registrations below pass this, and the matching methods near the end
 * of the class receive the calls.
 */
public class HomeActivity
        extends FacebookLoginActivity
        implements CartItemListener,
        View.OnClickListener,
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        OnSuccessListener<AppUpdateInfo>,
        GoogleApiClient.OnConnectionFailedListener, ContextAction {

    private static final String TAG = "com.veldania.HomeActivity";

    /**
     * True only between the bookmark menu item sending a logged-out user to LoginActivity with
     * request code 9003 and the matching onActivityResult. That method clears it and opens the
     * saved posts if the user is then logged in.
     */
    private boolean awaitingSavePostLogin = false;
    /**
     * Last count given to updateWishlistCount; kept even when the badge is hidden because the
     * count is zero.
     */
    public int wishlistCount = 0;
    /**
     * Set by the bottom bar tabs and cleared by the bookmark item and by onPrepareOptionsMenu for
     * ordinary screens. updateToolbarForFragment reads it to decide whether product lists, browser
     * pages and the wishlist show the drawer icon and bottom bar, or a back arrow.
     */
    public boolean bottomNavActive = false;
    /**
     * Drawer list position of the group last opened by a click, or -1 when none. The group click
     * listener toggles it, and collapseExpandedGroup resets it when the drawer closes.
     */
    private int expandedGroupPosition = -1;
    private View expandedGroupView;
    /**
     * Value handed to the home fragment as home_page_source. resolveHomePageSource replaces it
     * with "Direct" when a deep link came in, or with "Push Notification" when only a push did.
     */
    private String homePageSource = "Direct";
    public DrawerLayout drawerLayout;
    public View searchLayout;
    public Toolbar toolbar;

    // View related to Location dialog.
    private View locationDialogView;
    /**
     * fasterDeliveryText also marks whether the pincode entry is open. togglePincodeBar and
     * setPincodeBarVisible read its visibility before changing the pincode field, submit button
     * and progress bar along with it.
     */
    private TextView fasterDeliveryText;
    private EditText pincodeField;
    private TextView submitPincodeView;
    private ProgressBar progressBar;
    private TextView locationNameView;

    /**
     * Drawer list. populateNavigation gives it a new adapter each time, and the click listeners
     * convert its positions with navigationAdapter.toDataIndex before indexing navigationGroups.
     */
    private ExpandableListView leftDrawerList;
    private NavigationAdapter navigationAdapter;
    /**
     * Built and connected only by connectLocationClient when no zone is stored, so it and
     * locationUpdateRequest can be null. onConnected, stopLocationUpdates and onDestroy each check
     * the client before using it.
     */
    private GoogleApiClient locationApiClient;
    private LocationRequest locationUpdateRequest;
    /**
     * Push payload and deep link found by NotificationRouter in onCreate. showInitialFragment
     * handles whichever is set and then nulls it, so it is handled once.
     */
    private PushBean pushBean;
    private Uri deepLinkUri;
    /**
     * showInitialFragment returns without adding the home fragment while this is true. It is set
     * from NotificationRouter.navigated in onCreate and by notifyvisitor intents in onNewIntent.
     */
    private boolean skipHomeFragment = false;
    /**
     * Number of bell notifications from the last populateBellNotifications. showBellNotification
     * resets it to 0 whenever the panel is toggled.
     */
    private int notificationCount;
    /**
     * Set by a broadcast receiver or by onNewIntent and consumed in onPostResume. onPostResume
     * clears each one before acting, so a later resume does not repeat the same navigation.
     */
    private boolean placeOrderReceived = false, openPdpPending = false, newIntentPending = false;
    /**
     * Intent of the last open_pdp broadcast. Its extras become the arguments of the product detail
     * fragment that onPostResume adds.
     */
    private Intent pdpIntent = null;
    /**
     * Set by the location_click bus event so that updateLocationViews opens the bar with the
     * pincode entry showing. Group clicks, goHome and hideLocationDialog clear it again.
     */
    private boolean locationClickPending;
    /**
     * Created in onCreate before super.onCreate. onResume queries it for update info each time,
     * and the answer arrives in onSuccess.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Groups shown in the drawer, replaced by each populateNavigation. It is indexed by data index
     * rather than list position, because the adapter's header row also occupies a list position.
     */
    public List<NavigationGroup> navigationGroups;
    /**
     * Intent from the last onNewIntent, handled by onPostResume through handleNewIntentData. The
     * notifyvisitor branches of onNewIntent null it after opening their screen themselves.
     */
    private Intent pendingIntent;
    /**
     * Repeating timer started in onCreate by startCartRefreshTimer. It stays null when the
     * configured period is 0 or less, and onDestroy cancels it.
     */
    private Timer cartRefreshTimer;
    /**
     * returnFiledPending is consumed by onResume when the orders tabs are on top, which reload
     * their tabs. showOrderListingPending is consumed by onPostResume, which adds the orders tabs.
     */
    private boolean returnFiledPending = false, showOrderListingPending;
    /**
     * Set by the request_profile_data listener unless that event was posted with Boolean.TRUE.
     * onResume clears it to refresh My Account after a login, or to reload a static page's URL.
     */
    private boolean profileDataPending = false;
    /**
     * Last update info delivered to onSuccess, whatever its availability. startPendingUpdate
     * launches the immediate update flow from it and does nothing while it is null.
     */
    private AppUpdateInfo appUpdateInfo;
    /**
     * Set by the open_cart_screen bus event; onPostResume opens the cart and clears it.
     */
    private boolean openCartPending;
    /**
     * Set by the open_cb_screen bus event; onPostResume adds the CluesBucks fragment and clears
     * it.
     */
    private boolean openCbPending;
    /**
     * Each listener is kept in a field so onDestroy can unregister exactly the instance this
     * activity registered, leaving other listeners for the same event in place.
     */
    private EventListener genderListener, openCartListener, openCbListener, profileListener, profileRequestListener,
            orderListingListener, moveToPageListener, returnFiledListener, wishListListener, locationClickListener;

    /**
     * Drives the toolbar's home icon. showDrawerIcon and showBackArrow switch between the drawer
     * image and the back arrow, and closing the drawer collapses the expanded group.
     */
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

    /**
     * Badge views inside the cart and bell action views. They are null until onCreateOptionsMenu
     * inflates them, so updateCartCount and populateBellNotifications check for null and
     * updateBellCount relies on its catch.
     */
    private TextView cartCountView = null, bellCountView = null;
    /**
     * Panel listing the bell notifications. While it is visible, a back press or a tap on the
     * panel only hides it.
     */
    private View bellNotificationView;
    /**
     * bottomBarView's tag names the selected bottom tab. It is compared with "wishlist" and
     * "category" to decide whether a wishlist or browser screen counts as a tab page or as a
     * deeper page.
     */
    private View upwardSeparatorView, bottomBarView;
    /**
     * Once the bell item has been shown, it stays in the menu even after the count drops back to
     * 0.
     */
    private boolean bellShown = false;
    private List<Integer> itemIds = new ArrayList<>();
    /**
     * Bundle from the last move_to_page event, holding object_id, object_type and seo_name.
     * onPostResume routes to that page.
     */
    private Bundle moveToPageBundle;
    /**
     * Login state copied from the login_status_new preference. It is re-read on group clicks,
     * activity results and menu preparation, because logins happen in other activities.
     */
    private boolean isLoggedIn;

    private boolean moveToPagePending;

    /**
     * Set by the referapp broadcast. onPostResume then opens Refer and Earn, unless that screen is
     * already on top.
     */
    private boolean referNEarnPending = false;

    /**
     * Full-screen overlay that holds the onboarding card. It is hidden when there is nothing to
     * show, and a back press while it is visible only hides it.
     */
    private FrameLayout overlayFrame;

    // MoEngage notification permission

    private void requestNotificationPermission() {
        // Asks only on API 33 and above, where posting notifications needs a runtime permission.
        // 109 is the request code passed to checkPermissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPermissions(this::onNotificationPermissionResult, false, 109);
        }
    }

    /**
     * Counts denials in notification_per_denied_count and passes both the count and the answer to
     * MoEngage; notification channels are set up only when the permission is granted. onCreate
     * asks only while the stored count is at most 2, so denials stored as 1, 2 and 3 give three
     * prompts in all, and then no more.
     */
    private void onNotificationPermissionResult(boolean isGranted) {
        if (!isGranted) {
            int count = PrefsHelper.getInt(this, "notification_per_denied_count", 0) + 1;
            Log.d("COUNT", "count" + count);
            PrefsHelper.putInt(this, "notification_per_denied_count", count);
            com.moengage.pushbase.MoEPushHelper.getInstance().updatePushPermissionRequestCount(getApplicationContext(), count);
        }
        com.moengage.pushbase.MoEPushHelper.getInstance().pushPermissionResponse(getApplicationContext(), isGranted);
        if (isGranted) {
            com.moengage.pushbase.MoEPushHelper.getInstance().setUpNotificationChannels(this);
        }
    }

    /**
     * Listens for the action_place_order broadcast and refreshes the cart
     * information on the UI thread.
     */
    private BroadcastReceiver placeOrderReceiver = new BroadcastReceiver() {
        // Sets placeOrderReceived so the next onPostResume pops all fragments, then refreshes the
        // cart count. Any failure is printed, not rethrown.
        private void onPlaceOrder() {
            try {
                LogUtils.logCrashlytics("Home Activity onPlaceOrder called");
                placeOrderReceived = true;
                CartApi2.fetchCartCount(HomeActivity.this);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Posts the work to the UI thread, where the flag read by onPostResume is set and
                // the cart count request starts.
                HomeActivity.this.runOnUiThread(() -> onPlaceOrder());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    /**
     * Displays the wishlist screen when the show_wishlist broadcast is received.
     */
    private BroadcastReceiver showWishlistReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Opens the wishlist without push tracking, because no push bean or bundle is
                // passed.
                HomeActivity.this.showWishlist(false, null, null);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Sets the referNEarnPending flag when the referapp broadcast is received.
     */
    private BroadcastReceiver referAppReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the request; the navigation itself happens in onPostResume.
            referNEarnPending = true;
        }
    };

    private BroadcastReceiver rateAppReceiver = new BroadcastReceiver() {

        // Shows the RateAppDialog when the rate_the_app broadcast is received.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                HomeActivity.this.showRateDialog();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    private BroadcastReceiver openPdpReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the intent is stored here. The product page opens later in onPostResume, which
            // reads pdpIntent and then clears it.
            openPdpPending = true;
            pdpIntent = intent;
        }
    };

    /**
     * Schedules a repeating task whose first delay and period both equal mfc_timer_value_in_min
     * minutes in milliseconds; the default 10 gives 10 * 60 * 1000 = 600000 ms. A stored value of
     * 0 or less leaves cartRefreshTimer null. The task runs on the Timer's own thread, not the UI
     * thread, and each run reads cart_updation_time before it may call fetchSalesBooster.
     */
    private void startCartRefreshTimer() {
        try {
            int periodMs = PrefsHelper.getInt(this, "mfc_timer_value_in_min", 10) * 60 * 1000;
            if (periodMs > 0) {
                this.cartRefreshTimer = new Timer();
                this.cartRefreshTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        long elapsedMs = System.currentTimeMillis() - PrefsHelper.getLong(HomeActivity.this, "cart_updation_time", 0L);
                        if (elapsedMs >= 30) {
                            NetworkRequests.fetchSalesBooster(HomeActivity.this);
                        }
                    }
                }, periodMs, periodMs);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Groupview click listener
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        // Handles the login header first, then leaf groups, which navigate and return false. It
        // then expands or collapses groups with children itself and returns true to mark the click
        // as handled.
        @Override
        public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
            try {
                // Sets AppConfig.isCredentialSaving when the click happens while the
                // CategoryListFragment is on top. An exception during the lookup is only logged.
                if (AppUtils2.getCurrentFragment(HomeActivity.this) instanceof CategoryListFragment) {
                    AppConfig.isCredentialSaving = true;
                }
            } catch (Exception exception) {
                LogUtils.logException(exception);
            }
            // Every group click drops the saved state and the pending location click, and re-reads
            // the login state, before deciding where to go.
            AppConfig.savedState = null;
            locationClickPending = false;
            isLoggedIn = PrefsHelper.getBoolean(HomeActivity.this, "login_status_new", false);
            // With the header visible, position 0 is the login or profile row rather than a group.
            // Logged-in users get My Account after all fragments are popped, and other users go to
            // LoginActivity. Nothing opens when My Account is already on top or no fragment is
            // current, but the drawer still closes.
            if (navigationAdapter.isHeaderVisible() && groupPosition == 0) {
                AnalyticsTracker.trackAppClick(HomeActivity.this, "Home", "Side Navigation-Login/SignUp");
                Fragment fragment = AppUtils2.getCurrentFragment(HomeActivity.this);
                if (fragment != null && !(fragment instanceof MyAccountFragment)) {
                    if (isLoggedIn) {
                        HomeActivity.this.popAllFragments();
                        HomeActivity.this.addFragmentWithAnimation(new MyAccountFragment(), MyAccountFragment.class.getName(), true, 1);
                    } else {
                        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                        HomeActivity.this.startActivity(intent);
                    }
                }
                HomeActivity.this.closeDrawer();
                return false;
            }
            // Converts the list position to a data index before indexing navigationGroups, the
            // same conversion used by openGroupNavigation's caller below.
            NavigationGroup navigationGroup = navigationGroups.get(navigationAdapter.toDataIndex(groupPosition));
            if (navigationGroup != null) {
                List<NavigationChild> navigationChildren = navigationGroup.children;
                // A group with no children is a leaf. Leaves whose appUrlType is qoo10 hand
                // dynamicUrl to ClientTokenManager with the user id when logged in, or open it in
                // Chrome otherwise. All other leaves pop all fragments and route through
                // openGroupNavigation.
                if (navigationChildren == null || navigationChildren.size() == 0) {
                    if ("qoo10".equalsIgnoreCase(navigationGroup.appUrlType)) {
                        if (isLoggedIn) {
                            String loginUserId = PrefsHelper.getString(HomeActivity.this, "user_id", "");
                            ClientTokenManager.getInstance().requestClientToken(loginUserId, HomeActivity.this, navigationGroup.dynamicUrl);
                        } else {
                            AppUtils2.openInChrome(navigationGroup.dynamicUrl, HomeActivity.this);
                        }
                        HomeActivity.this.closeDrawer();
                    } else {
                        HomeActivity.this.popAllFragments();
                        HomeActivity.this.openGroupNavigation(navigationGroup, navigationAdapter.toDataIndex(groupPosition));
                    }
                    return false;
                }
            }
            // Tracks the group last opened by a click. Clicking the same group again resets the
            // tracking to -1, so collapseExpandedGroup has nothing to collapse.
            if (expandedGroupPosition != groupPosition) {
                expandedGroupPosition = groupPosition;
                expandedGroupView = view;
            } else {
                expandedGroupView = null;
                expandedGroupPosition = -1;
            }
            // Expands or collapses the group by hand and returns true, so the list does not apply
            // its own toggle a second time. Only expansion sends the MoEngage meta category event.
            if (!expandableListView.isGroupExpanded(groupPosition)) {
                expandableListView.expandGroup(groupPosition);
                MoEngageTracker.sendMoeEventWithJson("Meta category tapped", new JSONObject(), HomeActivity.this);
            } else {
                expandableListView.collapseGroup(groupPosition);
            }
            expandableListView.setSelectedGroup(groupPosition);
            return true;
        }
    };

    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        /**
         * Called when a child view is clicked within an ExpandableListView.
         */
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
            // A child row whose name reads "view more" switches the adapter to show all children;
            // onGroupExpand switches it back when a group is opened. Any other child pops all
            // fragments, routes to its category and collapses its group.
            if (!((TextView) view.findViewById(R.id.tv_name)).getText().toString().equalsIgnoreCase("view more")) {
                HomeActivity.this.popAllFragments();
                HomeActivity.this.openChildNavigation(navigationAdapter.toDataIndex(groupPosition), childPosition);
                leftDrawerList.collapseGroup(groupPosition);
            } else {
                navigationAdapter.setShowAll(true);
            }
            return false;
        }
    };

    private BroadcastReceiver fbDeeplinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the fb_deferred_deeplink action and hands the fbTargetUri extra to the
            // router unchanged.
            if (AppUtils2.isNotEmpty(intent) && intent.getAction() != null && intent.getAction().equals("fb_deferred_deeplink")) {
                String deeplink = intent.getStringExtra("fbTargetUri");
                DeepLinkRouter.getInstance().openUrl(HomeActivity.this, deeplink);
            }
        }
    };

    private BroadcastReceiver deferredDeeplinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the deferred_deeplink action, where the AppsFlyer conversion data
            // arrives as a serializable Map extra.
            if ((AppUtils2.isNotEmpty(intent)) && (intent.getAction() != null) && (intent.getAction().equals("deferred_deeplink"))) {
                try {
                    Map conversionDataMap = (Map) intent.getSerializableExtra("conversionDataMap");
                    // A failed cast or routing error is only logged, so a bad payload does not
                    // affect the screen.
                    DeepLinkRouter.getInstance().handleAppsFlyerLink(HomeActivity.this, conversionDataMap);
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        }
    };

    /**
     * Callback for the permission check that starts when request 90 is cancelled. On a grant it
     * puts gps_status "true" or "false", from the GPS provider state, in a fresh intent and
     * forwards it with the original codes to a current product list fragment. A denial, a missing
     * location service or any other fragment sends nothing.
     */
    private void onGpsCheckResult(int requestCode, int resultCode, boolean granted) {
        if (granted) {
            Fragment fragment = AppUtils2.getCurrentFragment(this);
            LocationManager locationManager = (LocationManager) HomeActivity.this.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                if (gpsEnabled) {
                    bundle.putString("gps_status", "true");
                    intent.putExtras(bundle);
                } else {
                    bundle.putString("gps_status", "false");
                    intent.putExtras(bundle);
                }
                if (fragment instanceof ProductListFragment) {
                    fragment.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    /**
     * Enable opens the system screen where exact alarms are granted. Disable stores
     * key_alarm_disable, after which checkExactAlarmPermission stops asking.
     */
    private void onEnableAlarmClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
        startActivity(intent);
    }

    private void onDisableAlarmClick(DialogInterface dialog, int which) {
        PrefsHelper.putBoolean(HomeActivity.this, "key_alarm_disable", true);
        dialog.dismiss();
    }

    private void showLocationDialogView() {
        this.locationDialogView
                .setVisibility(View.VISIBLE);

    }

    /**
     * Function used to display the Rate Dialog
     */
    private void showRateDialog() {
        GoogleTracker.trackEvent("Menu Drawer", "Click", "Rate The App", this);
        new RateAppDialog().show(this);
    }

    /**
     * Routes the five bottom tabs to onClick, which tells them apart by view id, then sets the
     * account tab's label through updateProfileUi.
     */
    private void setupBottomNav() {
        findViewById(R.id.tv_bottom_nav_home).setOnClickListener(this);
        findViewById(R.id.rl_wishlist).setOnClickListener(this);
        findViewById(R.id.tv_bottom_nav_refer).setOnClickListener(this);
        findViewById(R.id.tv_bottom_nav_account).setOnClickListener(this);
        findViewById(R.id.tv_bottom_nav_cat).setOnClickListener(this);
        updateProfileUi();
    }

    /**
     * Finds the pincode bar views, wires their listeners and syncs the bar with the stored zone.
     * The watcher enables the submit button only while the trimmed text is non-empty; for example,
     * two spaces leave it disabled with the outline style at alpha 0.34. submitPincode still
     * checks the raw length itself.
     */
    private void initLocationViews() {
        this.fasterDeliveryText = (TextView) findViewById(R.id.faster_delivery_text);
        this.pincodeField = (EditText) findViewById(R.id.pincode);
        this.submitPincodeView = (TextView) findViewById(R.id.submit_pincode);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.locationNameView = (TextView) findViewById(R.id.location_name);
        this.locationNameView.setOnClickListener(view -> this.onLocationNameClick(view));

        this.submitPincodeView.setOnClickListener(view -> this.onSubmitPincodeClick(view));

        findViewById(R.id.close_dialog).setOnClickListener(view -> this.onCloseDialogClick(view));

        // Returns false so the touch still reaches the field and focuses it after the background
        // changes.
        this.pincodeField.setOnTouchListener((view, motionEvent) -> this.onPincodeTouch(view, motionEvent));
        this.pincodeField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (pincodeField.getText().toString().trim().length() > 0) {
                    submitPincodeView.setEnabled(true);
                    submitPincodeView.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
                    submitPincodeView.setTextColor(ContextCompat.getColor(HomeActivity.this,
                            R.color.white));
                    submitPincodeView.setAlpha(1.0f);
                } else {
                    submitPincodeView.setEnabled(false);
                    submitPincodeView.setBackgroundResource(R.drawable.bg_btn_teal_border);
                    submitPincodeView.setTextColor(ContextCompat.getColor(HomeActivity.this,
                            R.color.teal_primary));
                    submitPincodeView.setAlpha(0.34f);
                }
            }
        });
        // updateLocationViews only acts while the home fragment is on top, so during onCreate it
        // may do nothing.
        updateLocationViews();

    }

    /**
     * Installs the drawer toggle with its default indicator off and the drawer image as the
     * home-as-up icon, and collapses any expanded group when the drawer closes. It also hooks the
     * back stack so every fragment change reruns updateToolbarForFragment.
     */
    private void setupDrawerToggle() {
        this.drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, this.drawerLayout,
                this.toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                HomeActivity.this.collapseExpandedGroup();
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
        };
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        this.drawerToggle.setDrawerIndicatorEnabled(false);
        this.drawerToggle.setHomeAsUpIndicator(R.drawable.ic_action_drawer);
        this.drawerToggle.syncState();
        // This back stack listener is the only trigger of updateToolbarForFragment; screens
        // changed without a back stack change keep the previous toolbar look.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> this.updateToolbarForFragment());

        // Replaces the navigation listener that onCreate sets just before calling this method, so
        // the toolbar ends up with onToolbarNavClick, which goes back on deep screens and
        // otherwise opens the drawer.
        this.toolbar.setNavigationOnClickListener(view -> this.onToolbarNavClick(view));
    }

    /**
     * Handles two cases. An install from a referral invite, with utm source install_referrer plus
     * a stored code and inviter name, goes straight to registration and stores a validity of the
     * current date key plus 90. Otherwise, a positive cb_onregister amount fills the overlay with
     * the register-to-earn card, and an amount of 0 or less leaves the overlay hidden.
     */
    private void showOnboarding() {
        String installReferrerUtmSource = PrefsHelper.getString(this, "app_install_utm_source", "");
        String installReferrerCode = PrefsHelper.getString(this, "inviter_referral_code", "");
        String installReferrerName = PrefsHelper.getString(this, "inviter_name", "");
        if (AppUtils2.isNotEmpty(installReferrerUtmSource) && installReferrerUtmSource.equalsIgnoreCase("install_referrer") && AppUtils2.isNotEmpty(installReferrerCode) && AppUtils2.isNotEmpty(installReferrerName)) {
            this.overlayFrame.setVisibility(View.GONE);
            try {
                // A failure to store the validity is logged and registration still opens.
                PrefsHelper.putInt(this, "referral_code_validity_duration", AppUtils.getCurrentDateKey() + 90);
            } catch (Exception exception) {
                LogUtils.logException(exception);
            }
            try {
                Intent installReferrerIntent = new Intent(this, RegistrationActivity.class);
                installReferrerIntent.putExtra("is_from_register_now_n_earn", true);
                startActivity(installReferrerIntent);
                overridePendingTransition(0, 0);
            } catch (Exception exception) {
                LogUtils.logException(exception);
                LogUtils.logCrashlytics("Error in install referrer invite");
            }
        } else {
            int onRegisterCbNew = PrefsHelper.getInt(this, "cb_onregister", 0);
            boolean onRegisterCbStatus = PrefsHelper.getBoolean(this, "is_cb_onregister", false);
            if (onRegisterCbNew > 0) {
                this.overlayFrame.setVisibility(View.VISIBLE);
                // Inflated into overlayFrame and added to it, so the activity-level findViewById
                // calls below reach the card's views.
                View view = getLayoutInflater().inflate(R.layout.new_onboard_screen, this.overlayFrame, false);
                this.overlayFrame.addView(view);
                String headerLogoUrl = null;
                try {
                    ImageView headerLogoImageView = view.findViewById(R.id.iv_veldania_icon);
                    headerLogoUrl = PrefsHelper.getPrefs(this).getString("header_logo_url", "");
                    // A failure to load the header logo is ignored, and the card shows without it.
                    RequestManager.loadImage(this, headerLogoUrl, headerLogoImageView, R.drawable.ic_header_logo, R.drawable.ic_header_logo);
                } catch (Exception e) {

                }

                findViewById(R.id.tv_skip).setOnClickListener(v -> this.onOnboardSkipClick(v));

                String cbText;
                TextView onboardCbTextview = findViewById(R.id.tv_onboard_cb);
                TextView cbCalInfoTextview = findViewById(R.id.tv_cb_cal_info);
                Button registerButton = findViewById(R.id.btn_register);
                TextView cbMessageTextview = findViewById(R.id.tv_message);
                // is_cb_onregister picks the wording. True shows CLUESBUCKS at one rupee each and
                // a register-to-earn amount; false shows CluesBucks+ with the 10% claim text. For
                // an amount of 100, the heading reads REGISTER TO EARN 100 followed by the chosen
                // currency name.
                if (onRegisterCbStatus) {
                    cbText = "<font color=#000000>REGISTER TO EARN </font> <font color=#16a6b1>" + onRegisterCbNew + " CLUESBUCKS</font>";
                    cbCalInfoTextview.setText("1 CluesBucks = " + this.getString(R.string.rupee_symbol) + "1");
                    registerButton.setText("REGISTER TO EARN " + this.getString(R.string.rupee_symbol) + onRegisterCbNew);
                    cbMessageTextview.setText(this.getString(R.string.claim_100_cluesbucks_discount_on_next_order));
                } else {
                    cbText = "<font color=#000000>REGISTER TO EARN </font> <font color=#16a6b1>" + onRegisterCbNew + " CluesBucks+</font>";
                    cbCalInfoTextview.setText(Html.fromHtml("1 CluesBucks+ = " + this.getString(R.string.rupee_symbol) + "1"));
                    registerButton.setText(Html.fromHtml("REGISTER TO CLAIM " + onRegisterCbNew + " CluesBucks+"));
                    cbMessageTextview.setText(Html.fromHtml("Claim 10% discount of order value as CluesBucks+"));
                }
                onboardCbTextview.setText(Html.fromHtml(cbText));

                registerButton.setOnClickListener(v -> this.onOnboardRegisterClick(v));

                // Tracked only when the card is actually shown, not on the referral path or when
                // the amount is 0.
                TrackingEvents.trackCbrScreen(this);
            } else {
                this.overlayFrame.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Stores the groups and builds a fresh adapter with the login header row shown. It gives the
     * list a top margin equal to the status bar height and attaches the click listeners.
     */
    private void populateNavigation(List<NavigationGroup> list) {
        navigationGroups = list;
        navigationAdapter = new NavigationAdapter(this, navigationGroups);
        navigationAdapter.setHeaderVisible(true);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) leftDrawerList.getLayoutParams();
        if (marginLayoutParams != null) {
            int statusBarHeight = AppUtils.getStatusBarHeight(this);
            marginLayoutParams.setMargins(0, statusBarHeight, 0, 0);
            leftDrawerList.setLayoutParams(marginLayoutParams);
        }
        leftDrawerList.setAdapter(navigationAdapter);
        leftDrawerList.setOnGroupClickListener(groupClickListener);
        leftDrawerList.setOnChildClickListener(childClickListener);
        // The expand listener keeps a single group open by collapsing the one expanded before it.
        // It also resets "view more", so a newly opened group shows its short list.
        leftDrawerList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int lastExpanded = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                navigationAdapter.setShowAll(false);
                if (groupPosition != lastExpanded) {
                    leftDrawerList.collapseGroup(lastExpanded);
                }
                lastExpanded = groupPosition;
            }
        });
    }

    /**
     * Runs from API 31 onward unless the user chose disable earlier. It shows the dialog when the
     * alarm service is missing or exact alarms cannot be scheduled, and does nothing otherwise.
     */
    private void checkExactAlarmPermission() {
        boolean isAlarmDisable = PrefsHelper.getBoolean(
                this,
                "key_alarm_disable",
                false
        );
        if (!isAlarmDisable && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = ContextCompat.getSystemService(this, AlarmManager.class);
            if (alarmManager != null && alarmManager.canScheduleExactAlarms()) {
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(HomeActivity.this.getString(R.string.alarm_permission_msg));
                builder.setTitle(getString(R.string.alarm_permission_header));
                builder.setPositiveButton(HomeActivity.this.getString(R.string.enable), (dialog, which) -> this.onEnableAlarmClick(dialog, which));
                builder.setNegativeButton(HomeActivity.this.getString(R.string.disable), (dialog, which) -> this.onDisableAlarmClick(dialog, which));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Rejects an empty field and anything under six characters with a toast. Otherwise it hides
     * the keyboard, swaps the button text for the progress bar and sends the pincode. The length
     * counts raw characters, so "56001" is rejected and a seven-character entry is sent as typed.
     * resetSubmitButton restores the button text and hides the progress bar.
     */
    private void submitPincode() {
        String pincode = this.pincodeField.getText().toString();
        if (pincode.length() == 0) {
            Toast.makeText(HomeActivity.this.getApplicationContext(), "Enter pincode.", Toast.LENGTH_SHORT).show();
        } else if (pincode.length() < 6) {
            Toast.makeText(HomeActivity.this.getApplicationContext(), "Enter correct pincode.", Toast.LENGTH_SHORT).show();
        } else {
            AppUtils2.hideKeyboard(HomeActivity.this);
            this.progressBar.setVisibility(View.VISIBLE);
            this.submitPincodeView.setText("");
            NetworkRequests.applyPincode(HomeActivity.this, pincode, true, null);
        }
    }

    /**
     * groupIndex is a data index into navigationGroups, not a list position, and childIndex is the child index.
     * Both must be in range. Offline, only a toast is shown and the drawer still closes.
     */
    private void openChildNavigation(int groupIndex, int childIndex) {
        // The drawer closes before the network check, so it closes even offline. A null child list
        // does nothing. Otherwise the leaf click is tracked, routed with the child's heading URL
        // and numeric category id, and recorded again as a level-2 home menu click with the group
        // and child names.
        closeDrawer();
        if (AppUtils2.isNetworkAvailable(HomeActivity.this.getApplicationContext())) {
            List<NavigationChild> list = navigationGroups.get(groupIndex).children;
            if (list != null) {
                NavigationChild navigationChild = list.get(childIndex);
                TrackingEvents.trackLeafClick(this, navigationChild);
                String headingUrl = navigationChild.getResolvedHeadingUrl();
                int headingId = NumberUtils.parseIntOrZero(navigationChild.categoryId);
                DeepLinkRouter.getInstance().routeCategoryOrSearch(this, navigationChild.appUrlType, headingUrl, headingId, false, "", navigationGroups.get(groupIndex).name, navigationGroups.get(groupIndex).children.get(childIndex).headingName);
                TrackingEvents.trackHomeMenuClick(this, 2, childIndex, navigationGroups.get(groupIndex).name, navigationGroups.get(groupIndex).children.get(childIndex).headingName);
            }
        } else {
            Toast.makeText(this.getApplicationContext(),
                    this.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * groupIndex is a data index into navigationGroups, the same index used to look up the group name for
     * tracking.
     */
    private void openGroupNavigation(NavigationGroup navigationGroup, int groupIndex) {
        // Closes the drawer first, then tracks the category click and routes by appUrlType with
        // the resolved SEO name. It records a level-1 home menu click with the group name passed
        // as both names. Offline, only the network toast shows.
        HomeActivity.this.closeDrawer();
        if (AppUtils2.isNetworkAvailable(HomeActivity.this.getApplicationContext())) {
            TrackingEvents.trackCategoryClick(this, navigationGroup);
            String seoName = navigationGroup.getResolvedSeoName();
            int headingId = NumberUtils.parseIntOrZero(navigationGroup.categoryId);
            DeepLinkRouter.getInstance().routeCategoryOrSearch(HomeActivity.this, navigationGroup.appUrlType, seoName, headingId, false, "", navigationGroup.name, "");
            TrackingEvents.trackHomeMenuClick(HomeActivity.this, 1, groupIndex, navigationGroups.get(groupIndex).name, navigationGroups.get(groupIndex).name);
        } else {
            Toast.makeText(HomeActivity.this.getApplicationContext(),
                    HomeActivity.this.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the search bar only on the home fragment. Elsewhere the bar is hidden and given 12 dp
     * side and bottom margins, the toolbar is forced visible, and the upward separator is hidden
     * on product detail.
     */
    private void updateSearchLayout() {
        Fragment fragment = AppUtils2.getCurrentFragment(this);
        boolean homeFragment = fragment instanceof HomeFragment;
        LogUtils.logVerbose("showsearchlayout " + homeFragment);
        if (homeFragment) {
            this.searchLayout.setVisibility(View.VISIBLE);
        } else {
            this.searchLayout.setVisibility(View.GONE);
            if (fragment instanceof ProductDetailFragment) {
                upwardSeparatorView.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.searchLayout.getLayoutParams();
            int margin = AppUtils2.dpToPx(this, 12.0f);
            layoutParams.setMargins(margin, 0, margin, margin);
            this.searchLayout.setLayoutParams(layoutParams);
            this.toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on every back stack change and picks the toolbar look for the fragment on top: drawer
     * icon or back arrow, logo visibility, title, bottom bar state and location bar. Branches are
     * tested in order and the first matching type wins. Any exception is printed, and the search
     * bar is still updated at the end.
     */
    private void updateToolbarForFragment() {
        try {
            Fragment fragment;
            // Each pass starts from the header separator update, a blank title and the bottom bar
            // off; branches that want the bottom bar call updateBottomBar again.
            updateHeaderSeparator();
            AppUtils2.setTitleSpan(getSupportActionBar(), "");
            AppUtils.updateBottomBar(this, false);

            fragment = AppUtils2.getCurrentFragment(this);

            if (locationDialogView != null)
                locationDialogView.setVisibility(View.GONE);

            if (fragment != null && getSupportActionBar() != null) {
                LogUtils.logDebugTag("Veldania", "Fragment: " + fragment.getClass().getSimpleName());

                // The category list from the plp package is a different class from the imported
                // CategoryListFragment handled further down, and each has its own branch.
                if (fragment instanceof com.veldania.fragments.plp.CategoryListFragment) {
                    drawerToggle.setDrawerIndicatorEnabled(false);
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                    ((com.veldania.fragments.plp.CategoryListFragment) fragment).updateBreadCrumbTitle();
                } else if (fragment instanceof ProductListFragment) {
                    invalidateOptionsMenu();
                    // A product list reached from a bottom tab behaves like a tab page, with the
                    // drawer icon and bottom bar. Otherwise it gets the back arrow and shows its
                    // own title.
                    if (bottomNavActive) {
                        findViewById(R.id.iv_veldania_icon).setVisibility(View.VISIBLE);
                        showDrawerIcon();
                        AppUtils.updateBottomBar(this, true);
                    } else {
                        drawerToggle.setDrawerIndicatorEnabled(false);
                        showBackArrow();
                        findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                        AppUtils.updateBottomBar(this, false);

                        ((ProductListFragment) fragment).showActionBarTitle();
                        invalidateOptionsMenu();
                    }
                    locationDialogView.setVisibility(View.GONE);
                } else if (fragment instanceof CartFragment) {
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                    ((CartFragment) fragment).updateCartTitle();
                } else if (fragment instanceof ReferAndEarnFragment2) {
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                    ((ReferAndEarnFragment2) fragment).setToolbarTitle();
                } else if (fragment instanceof RecentlyViewedFragment) {
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                    AppUtils2.setTitleSpan(getSupportActionBar(), "Recently Viewed Deal");
                } else if (fragment instanceof BrowserFragment) {
                    invalidateOptionsMenu();
                    // Show hamburger from the bottom bar or on all categories
                    if (bottomNavActive ||
                            "all-categories".equalsIgnoreCase(
                                    ((BrowserFragment) fragment).getPageTitle()
                            )) {
                        findViewById(R.id.iv_veldania_icon).setVisibility(View.VISIBLE);
                        showDrawerIcon();
                        AppUtils.updateBottomBar(this, true);
                    } else {
                        showBackArrow();
                        findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                        AppUtils.updateBottomBar(this, false);
                    }

                    locationDialogView.setVisibility(View.GONE);
                } else if (fragment instanceof CategoryListFragment) {
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                } else if (fragment instanceof CluesBucksFragment2 || fragment instanceof CluesBucksFragment) {
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                    AppUtils2.setTitleSpan(getSupportActionBar(), "My CluesBucks");
                } else if (fragment instanceof ProductDetailFragment) {
                    showBackArrow();

                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                    // Product detail keeps an empty title and the bottom bar off, and refreshes
                    // its VIP Gold switch each time it comes back on top.
                    getSupportActionBar().setTitle("");
                    ((ProductDetailFragment) fragment).refreshVipGoldSwitch();
                    AppUtils.updateBottomBar(this, false);
                } else if (fragment instanceof MyAccountFragment) {
                    invalidateOptionsMenu();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.VISIBLE);
                    showDrawerIcon();
                    locationDialogView.setVisibility(View.GONE);
                    ((MyAccountFragment) fragment).refreshAll();
                    // My Account is a tab page: drawer icon, logo, refreshed content and the
                    // bottom bar on.
                    AppUtils.updateBottomBar(this, true);
                } else if (fragment instanceof OrdersTabsFragment) {
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                    AppUtils2.setTitleSpan(getSupportActionBar(), "My Orders");
                } else if (fragment instanceof StaticPageFragment) {
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                    ((StaticPageFragment) fragment).setActionBarTitle();
                } else if (fragment instanceof WishlistFragment2) {
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    // The saved-items wishlist also hides the bell action view, which other
                    // branches leave to onPrepareOptionsMenu.
                    findViewById(R.id.action_bell_notification).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    AppUtils2.setTitleSpan(getSupportActionBar(), "Wishlist");
                } else if (fragment instanceof WishlistFragment) {
                    invalidateOptionsMenu();
                    TextView textView = (TextView) findViewById(R.id.tv_bottom_nav_wishlist);
                    // The wishlist tab label may read Offers; it is reset to the wishlist string
                    // whenever this fragment comes on top.
                    if ("Offers".equalsIgnoreCase(textView.getText().toString())) {
                        textView.setText(getString(R.string.wishlist));
                    }
                    // Show hamburger icon if we're in the main tab
                    if (bottomNavActive ||
                            (bottomBarView.getTag() != null && "wishlist".equalsIgnoreCase((String) bottomBarView.getTag()))) {
                        // Reached as a tab, either through bottomNavActive or a bottom bar tag of
                        // "wishlist", the wishlist keeps the drawer icon and bottom bar. Otherwise
                        // it is Saved Items with a back arrow.
                        findViewById(R.id.iv_veldania_icon).setVisibility(View.VISIBLE);
                        showDrawerIcon();
                        AppUtils2.setTitleSpan(getSupportActionBar(), "");
                        AppUtils.updateBottomBar(this, true);
                    } else { // show back arrow
                        showBackArrow();
                        findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                        AppUtils2.setTitleSpan(getSupportActionBar(), "Saved Items");
                        AppUtils.updateBottomBar(this, false);
                    }
                    locationDialogView.setVisibility(View.GONE);
                } else if (fragment instanceof NpfSearchFragment) {
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                    AppUtils2.setTitleSpan(getSupportActionBar(), "No Product Found");
                } else if (fragment instanceof BrandListFragment) {
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                    AppUtils2.setTitleSpan(getSupportActionBar(), ((BrandListFragment) fragment).getTitle());
                } else if (fragment instanceof HashTagFragment) {
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                    AppUtils2.setTitleSpan(getSupportActionBar(), ((HashTagFragment) fragment).getTagName());
                } else if (fragment instanceof MostFollowedFragment) {
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                    AppUtils2.setTitleSpan(getSupportActionBar(), ((MostFollowedFragment) fragment).getTitle());
                } else if (fragment instanceof MoreSellersFragment) {
                    ((MoreSellersFragment) fragment).scheduleActionBarHide();
                } else if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).refreshRows();
                    // Home refreshes its rows and the location bar; updateLocationViews acts only
                    // while this fragment is on top.
                    showDrawerIcon();
                    getSupportActionBar().setTitle("");
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.VISIBLE);
                    updateLocationViews();
                    invalidateOptionsMenu();
                } else if (fragment instanceof PostListFragment) {
                    invalidateOptionsMenu();
                    // The community feed without filters is a tab page. A filtered feed shows the
                    // back arrow and its header title, with the bottom bar off.
                    if (!((PostListFragment) fragment).hasFilters()) {
                        findViewById(R.id.iv_veldania_icon).setVisibility(View.VISIBLE);
                        showDrawerIcon();
                        findViewById(R.id.iv_veldania_icon).setVisibility(View.VISIBLE);
                        AppUtils2.setTitleSpan(getSupportActionBar(), "");
                        AppUtils.updateBottomBar(this, true);
                    } else { // show back arrow
                        showBackArrow();
                        findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                        AppUtils2.setTitleSpan(getSupportActionBar(), ((PostListFragment) fragment).getHeaderTitle());
                        AppUtils.updateBottomBar(this, false);
                    }
                    locationDialogView.setVisibility(View.GONE);
                } else if (fragment instanceof ReferAndEarnFragment) {
                    invalidateOptionsMenu();
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    AppUtils2.setTitleSpan(getSupportActionBar(), "Make Money");
                    AppUtils.updateBottomBar(this, false);
                    locationDialogView.setVisibility(View.GONE);
                } else if (fragment instanceof MerchantDetailFragment) {
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                    AppUtils2.setTitleSpan(getSupportActionBar(), "About Seller");
                    // The seller page keeps the bottom bar on while showing the back arrow.
                    AppUtils.updateBottomBar(this, true);
                } else if (fragment instanceof OrderTrackingFragment) {
                    showBackArrow();
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
                    locationDialogView.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                    AppUtils2.setTitleSpan(getSupportActionBar(), "Track Order");
                } else {
                    // Any other fragment type falls back to the drawer icon, the logo and an empty
                    // title.
                    getSupportActionBar().setTitle("");
                    findViewById(R.id.iv_veldania_icon).setVisibility(View.VISIBLE);
                    showDrawerIcon();
                    invalidateOptionsMenu();
                }

                // Cart, product detail and more-sellers pan the window for the keyboard instead of
                // resizing it. Both modes keep the keyboard hidden on entry.
                if (fragment instanceof CartFragment || fragment instanceof ProductDetailFragment || fragment instanceof MoreSellersFragment) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
                // Re-syncs the toggle after the indicator settings changed above.
                drawerToggle.syncState();

                // Only home, the imported CategoryListFragment, product lists and browser pages
                // keep the location bar. Every other fragment hides it through hideLocationDialog,
                // which also clears a pending location click.
                if (!(fragment instanceof CategoryListFragment) &&
                        !(fragment instanceof HomeFragment) &&
                        !(fragment instanceof ProductListFragment) &&
                        !(fragment instanceof BrowserFragment) &&
                        fragment.getActivity() != null) {
                    ((HomeActivity) fragment.getActivity()).hideLocationDialog();
                }

                // Enable slide drawer menu only for Home Tab and Category section (Product listing page)
                if (fragment instanceof HomeFragment ||
                        (fragment instanceof BrowserFragment &&
                                "all-categories".equalsIgnoreCase(((BrowserFragment) fragment).getPageTitle()))) {
                    // Forces the bottom bar on for home and for the all-categories browser page,
                    // whatever the branch above set.
                    AppUtils.updateBottomBar(this, true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        updateSearchLayout();

    }

    /**
     * Called from onPostResume for the intent saved by onNewIntent. An Adobe push is tracked and
     * leaves the deep link empty; otherwise the intent's data string is the deep link. With a
     * fragment on top, a deep link goes to DeepLinkHandler after the referrer is tracked, and an
     * intent with extras but no link goes to NotificationRouter. With no fragment on top, nothing
     * happens.
     */
    private void handleNewIntentData(Intent intent) {
        String deeplink = "";
        Bundle bundle = intent.getExtras();
        if (AdobeNotificationUtils.isAdobePush(intent)) {
            AdobeNotificationUtils.trackAcsPush(bundle, this, 2);
        } else if (intent.getData() != null)
            deeplink = intent.getData().toString();

        Fragment currentFragment = AppUtils2.getCurrentFragment(this);
        if (AppUtils2.isNotEmpty(currentFragment)) {
            if (!deeplink.equals("")) {
                try {
                    // A failure in referrer tracking is printed and the deep link is still
                    // handled.
                    AdWordsTracker.getInstance(HomeActivity.this).trackReferrer(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                DeepLinkHandler deepLinkHandler = new DeepLinkHandler(HomeActivity.this);
                deepLinkHandler.handleDeepLink(deeplink, currentFragment, true, "", true, false);
            } else if (bundle != null) {
                new NotificationRouter(HomeActivity.this).handleIntent(currentFragment, bundle, true);
            } else {
                super.onNewIntent(intent);
            }
        }
    }

    /**
     * Counts location prompts in a cycle of three. The stored value goes 1, 2, 0, 1 and so on; for
     * example, a stored 2 becomes 3 and is written back as 0.
     */
    private void incrementPermissionPopupCount() {
        int count = PrefsHelper.getInt(HomeActivity.this, "permission_popup_count", 0) + 1;
        if (count >= 3) {
            count = 0;
        }
        PrefsHelper.putInt(HomeActivity.this, "permission_popup_count", count);
    }

    /**
     * Hides the bell panel and adds Refer and Earn with a back stack entry, unless it is already
     * on top or no fragment is current. Errors are printed.
     */
    private void openReferNEarn() {
        try {
            bellNotificationView.setVisibility(View.GONE);
            Fragment cFragment = AppUtils2.getCurrentFragment(this);
            if (cFragment != null) {
                if (!(cFragment instanceof ReferAndEarnFragment)) {
                    HomeActivity.this.addFragmentOptionalBackStack(new ReferAndEarnFragment(), "refer_n_earn", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * runUpdateFlow runs on a new thread, and its result comes back to onActivityResult with
     * request code 1234.
     */
    private void startUpdateFlow(AppUpdateInfo info) {

        new Thread(() -> runUpdateFlow(info, this)).start();
    }

    /**
     * Turns off the action bar's home and up display and sets the toggle's home-as-up image to the
     * drawer icon; showBackArrow is the counterpart.
     */
    private void showDrawerIcon() {
        drawerToggle.setDrawerIndicatorEnabled(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_action_drawer);
    }

    /**
     * Stops fused location updates for this listener. onLocationChanged calls it once a fix
     * arrives while no zone is stored.
     */
    private void stopLocationUpdates() {

        try {
            GoogleApiClient client = this.locationApiClient;

            if (client != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
            }
        } catch (Exception exc) {

            LogUtils.logException(exc);
        }
    }

    /**
     * Shows the up arrow with the custom arrow image. The toolbar's navigation click then goes
     * back through onToolbarNavClick while isDeepScreen holds.
     */
    private void showBackArrow() {
        drawerToggle.setDrawerIndicatorEnabled(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_drawer_arrow);
        }
    }

    /**
     * Uses the faster-delivery text's visibility as the open state of the pincode entry.
     */
    private void togglePincodeBar() {
        if (this.fasterDeliveryText.getVisibility() == View.VISIBLE) {
            setPincodeBarVisible(false);
        } else {
            setPincodeBarVisible(true);
        }
    }

    /**
     * Most screens get a flat toolbar, and the header wrapper gets elevation 14, each call also
     * passing the shared separator to setElevationAndHideOther. Product lists, order tabs and
     * Refer and Earn flatten the activity header and hide its separator instead. Those screens
     * give elevation 14 to the header inside the fragment's own view once that view exists. Errors
     * are only logged.
     */
    private void updateHeaderSeparator() {
        try {
            Fragment fragment = AppUtils2.getCurrentFragment(this);
            if (!(fragment instanceof ProductListFragment) && !(fragment instanceof OrdersTabsFragment) && !(fragment instanceof ReferAndEarnFragment)) {
                AppUtils.setElevationAndHideOther(findViewById(R.id.toolbar),
                        findViewById(R.id.view_layout_separator), 0.0f);
                AppUtils.setElevationAndHideOther(findViewById(R.id.ll_headerWrap),
                        findViewById(R.id.view_layout_separator), 14.0f);
            } else {
                AppUtils.setViewElevation(findViewById(R.id.toolbar), 0.0f);
                AppUtils.setViewElevation(findViewById(R.id.ll_headerWrap), 0.0f);
                findViewById(R.id.view_layout_separator).setVisibility(View.GONE);
                // The fragment draws its own header separator
                if (fragment.getView() != null) {
                    AppUtils.setElevationAndHideOther(fragment.getView().findViewById(R.id.ll_headerWrap),
                            fragment.getView().findViewById(R.id.view_layout_separator), 14.0f);
                }
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
    }

    /**
     * Keeps the current value when neither a push nor a deep link came in. A deep link takes
     * precedence over a push and yields "Direct"; a push alone yields "Push Notification". The
     * result is stored as well as returned.
     */
    private String resolveHomePageSource() {

        if (this.pushBean == null && this.deepLinkUri == null) {
            return this.homePageSource;
        }

        String source = this.deepLinkUri != null ? "Direct" : "Push Notification";

        this.homePageSource = source;
        return source;
    }

    /**
     * A nonzero count shows the badge and puts the count in the panel header; for example, 3 gives
     * "Notifications (3)". Zero hides the badge with INVISIBLE. If the badge view is still null
     * before the menu exists, the catch absorbs the error.
     */
    private void updateBellCount() {

        try {
            if (this.notificationCount != 0) {
                this.bellCountView.setVisibility(View.VISIBLE);
                this.bellCountView.setText("" + this.notificationCount);
                ((TextView) findViewById(R.id.tv_header_sales_booster))
                        .setText("Notifications (" + this.notificationCount + ")");
                return;
            }

            this.bellCountView.setVisibility(View.INVISIBLE);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * FileUtils returns the text "nofile" when the cache is absent, and that case is skipped.
     * Otherwise the cached JSON array is parsed into groups and shown. Parse failures are only
     * logged and leave the drawer as it was.
     */
    private void loadNavigationFromCache() {
        try {
            String cachedNavigation = FileUtils.readFileText(this.getCacheDir().toString(), "left_navigation_cache_items.cache");
            if (!cachedNavigation.equalsIgnoreCase("nofile")) {
                JSONArray jsonArray = new JSONArray(cachedNavigation);
                this.populateNavigation(new NavigationParser().parseGroups(jsonArray));
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
    }

    /**
     * Fetches the wishlist count unless the wishlist fragment itself is on top; called after an OK
     * result for request 400, right after the cart count fetch.
     */
    private void refreshCartIfNeeded() {

        if (!(AppUtils2.getCurrentFragment(this) instanceof WishlistFragment))
            WishlistApi.fetchWishlistCount(this);
    }

    /**
     * Shows onboarding only while is_frist_launch is true, which is its default, then stores false
     * so later launches hide the overlay. Any failure also hides it. The onboarding flag is stored
     * as true in every case.
     */
    private void handleFirstLaunch() {
        try {
            boolean isFirstLaunch = PrefsHelper.getBoolean(this, "is_frist_launch", true);

            if (isFirstLaunch) {
                showOnboarding();
                PrefsHelper.putBoolean(this, "is_frist_launch", false);
            } else {
                overlayFrame.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            overlayFrame.setVisibility(View.GONE);
        }

        PrefsHelper.putBoolean(this, "onboarding", true);
    }

    /**
     * Collapses the group tracked by the group click listener and resets the tracking to -1.
     * Called from the toggle whenever the drawer closes.
     */
    private void collapseExpandedGroup() {

        try {
            int position = this.expandedGroupPosition;

            if (position != -1) {
                this.leftDrawerList.collapseGroup(position);
            }

            if (this.expandedGroupView != null) {

                this.expandedGroupView = null;
            }

            this.expandedGroupPosition = -1;

        } catch (Exception exc) {

            exc.printStackTrace();
        }

    }

    /**
     * Starts location only while no currentZone is stored. It builds a high-accuracy request every
     * 10 s, at most every 2 s, on a client whose callbacks are this activity. onConnected then
     * asks for updates, and onLocationChanged stops them once a zone lookup starts.
     */
    private void connectLocationClient() {
        String currentZone = PrefsHelper.getString(this, "currentZone", null);
        try {
            if (!AppUtils2.isNotEmpty(currentZone)) {
                LocationRequest locationRequest = this.locationUpdateRequest = new LocationRequest();
                locationRequest.setInterval(10000L);
                locationRequest.setFastestInterval(2000L);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                this.locationApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                        .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
                this.locationApiClient.connect();
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
    }

    /**
     * Decides the first screen, and adds nothing when the launch intent already navigated. With no
     * push and no deep link, the given home fragment gets home_page_source and replaces the
     * container. With a deep link, a new home fragment replaces the container, a liker link is
     * tried first, and otherwise the link goes to DeepLinkHandler. A push takes the same steps
     * through NotificationRouter. Each handled link or push is cleared.
     */
    private void showInitialFragment(Fragment fragment) {

        if (this.skipHomeFragment) {

            return;
        }

        if (this.pushBean == null && this.deepLinkUri == null) {
            Bundle bundle = new Bundle();
            bundle.putString("home_page_source", this.homePageSource);

            fragment.setArguments(bundle);

            this.replaceFragment(fragment, "new_home_fragment");

        } else if (this.deepLinkUri != null) {
            replaceFragment(new HomeFragment(), "new_home_fragment");
            String deepLinkUriString = this.deepLinkUri.toString();
            boolean isLikeHandled = handleLikerDeepLink(deepLinkUriString);
            if (!isLikeHandled) {
                DeepLinkHandler deepLinkHandler = new DeepLinkHandler(HomeActivity.this);
                deepLinkHandler.handleDeepLink(deepLinkUriString, null, false, "", true, false);
            }

            this.deepLinkUri = null;

        } else {
            replaceFragment(new HomeFragment(), "new_home_fragment");
            NotificationRouter notificationRouter = new NotificationRouter(this);
            notificationRouter.handlePush(this.pushBean, fragment, true);
            this.pushBean = null;
        }
    }

    /**
     * Lists the screens where the toolbar's navigation button means back rather than opening the
     * drawer. The wishlist counts only when the bottom tab tag is not "wishlist", a browser page
     * only when it is not "category", and the community feed only when filtered.
     */
    private boolean isDeepScreen() {
        String selectedBottomTab = (String) this.bottomBarView.getTag();
        Fragment fragment = AppUtils2.getCurrentFragment(this);
        return fragment instanceof CartFragment
                || fragment instanceof OrdersTabsFragment
                || fragment instanceof ReferAndEarnFragment2
                || fragment instanceof StaticPageFragment
                || (fragment instanceof WishlistFragment && !"wishlist".equalsIgnoreCase(selectedBottomTab))
                || fragment instanceof ProductDetailFragment
                || fragment instanceof WishlistFragment2
                || fragment instanceof com.veldania.fragments.plp.CategoryListFragment
                || fragment instanceof ProductListFragment
                || (fragment instanceof BrowserFragment && !"category".equalsIgnoreCase(selectedBottomTab))
                || fragment instanceof ReferAndEarnFragment
                || (fragment instanceof PostListFragment && ((PostListFragment) fragment).hasFilters())
                || fragment instanceof MerchantDetailFragment
                || fragment instanceof OrderTrackingFragment
                || fragment instanceof NpfSearchFragment
                || fragment instanceof CategoryListFragment
                || fragment instanceof CluesBucksFragment2
                || fragment instanceof CluesBucksFragment
                || fragment instanceof RecentlyViewedFragment
                || fragment instanceof BrandListFragment
                || fragment instanceof HashTagFragment
                || fragment instanceof MostFollowedFragment;
    }

    /**
     * landingPage 1 opens the cart, 2 the WishlistFragment2 list and 3 the product detail for the
     * item; any other value only hides the panel. The list holds SaleBoosterData items, which the
     * cast relies on.
     */
    private void onBellItemClick(List list, AdapterView<?> adapterView, View view, int position, long id) {
        bellNotificationView.setVisibility(View.GONE);
        SaleBoosterData data = (SaleBoosterData) list.get(position);
        if (data.landingPage == 1) {
            AnalyticsTracker.trackHome(HomeActivity.this, "Home", "Bell:Cart");
            HomeActivity.this.openCart(false, null);
        } else if (data.landingPage == 2) {
            AnalyticsTracker.trackHome(HomeActivity.this, "Home", "Bell:Wishlist");
            HomeActivity.this.addFragment(new WishlistFragment2(), "favourite_items");
        } else if (data.landingPage == 3) {
            AnalyticsTracker.trackHome(HomeActivity.this, "Home", "Bell:PDP");
            AppUtils2.openProductDetail(HomeActivity.this, data.productId, data.name, "", "HomePage");
        }
    }

    private void onLocationNameClick(View view) {

        this.togglePincodeBar();
    }

    private void onSubmitPincodeClick(View view) {
        this.submitPincode();
    }

    private void onCloseDialogClick(View view) {

        this.hideLocationDialog();
    }

    /**
     * Marks the field as selected with its bottom-line background and returns false, so the touch
     * is still handled by the field.
     */
    private boolean onPincodeTouch(View view, MotionEvent motionEvent) {
        this.pincodeField.setBackgroundResource(R.drawable.bg_bottom_line_selected);
        return false;
    }

    /**
     * Skip hides the overlay and logs CBR:Skip, the same event a back press over the overlay logs.
     */
    private void onOnboardSkipClick(View v) {
        overlayFrame.setVisibility(View.GONE);
        AnalyticsTracker.trackHome(HomeActivity.this, "Home", "CBR:Skip");
    }

    /**
     * Opens registration without extras and hides the overlay behind it, then logs the attribution
     * event.
     */
    private void onOnboardRegisterClick(View v) {
        Intent onboardIntent = new Intent(this, RegistrationActivity.class);
        startActivity(onboardIntent);
        overlayFrame.setVisibility(View.GONE);
        AnalyticsTracker.trackHomeAttribution(this, "CBR:Register", "Home", true);
    }

    /**
     * An errorCode of 0 means success. Any other code falls back to the cached menu, so a failed
     * fetch still shows the last saved drawer.
     */
    private void onNavigationLoaded(List list, int errorCode) {

        if (errorCode == 0) {

            this.populateNavigation(list);
        } else {

            this.loadNavigationFromCache();
        }
    }

    /**
     * Records the recommendation click with all its fields, then routes by object type with pid as
     * the id and title and dynamicUrl as the names.
     */
    private void openObjectDetail(String objectType, int pid, int cid, String slug, String type, String dynamicUrl, String so, int recCount, String la, String title, View v) {
        LogUtils.logDebugTag("object type ", objectType + "objectid " + pid);
        NetworkRequests.trackRecommendation(this, pid, objectType, cid, slug, type, dynamicUrl, so, recCount, la);
        DeepLinkRouter.getInstance().routeCategoryOrSearch(this, objectType, title, pid, false, la, dynamicUrl, "");
    }

    private void onToolbarBackClick(View v) {
        finish();
    }

    private void hideBellNotification(View v) {
        bellNotificationView.setVisibility(View.GONE);
    }

    private void onReferNowClick(View v) {
        openReferNEarn();
    }

    /**
     * Opens the CluesBucks activity without a transition animation; used by the custom action view
     * of the CluesBucks menu item.
     */
    private void onCbMenuClick(View v) {
        Intent intent = new Intent(this, CluesBuckActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Runs on a background thread started by onStart. It reads the Adobe marketing cloud id and
     * stores it, so onStart stops fetching once a non-empty id is saved. It then sends the id to
     * Google Analytics as custom dimension 8 and sets the also-viewed experiment number from it.
     */
    private void fetchOmnitureVisitorId() {
        try {
            String vid = Visitor.getMarketingCloudId();
            PrefsHelper.putString(this, "omniture_visiter_marketing_id", vid);

            GoogleTracker.trackCustomDimensionOmnitureId(HomeActivity.this.getApplication(), vid, 8);

            AppUtils.setAlsoViewedExpNum(this, vid);

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Goes back on deep screens and otherwise opens the drawer if it is closed. With no fragment
     * on top, only the drawer branch can run.
     */
    private void onToolbarNavClick(View v) {
        Fragment currentFragment = AppUtils2.getCurrentFragment(this);
        if (currentFragment != null && isDeepScreen()) {
            this.onBackPressed();
        } else if (this.drawerLayout != null && !this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Starts an immediate Play update for the given info with request code 1234. A failure to send
     * the intent is printed.
     */
    private void runUpdateFlow(AppUpdateInfo info, Activity activity) {
        try {

            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, 1234);

        } catch (
                IntentSender.SendIntentException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Labels the account tab by membership, checking VIP Gold before VIP Club, then refreshes the
     * drawer and posts profile_data_fetched. A failed post is logged without undoing the label.
     */
    private void updateAccountLabel() {

        try {
            TextView accountTabTextView = (TextView) HomeActivity.this.findViewById(R.id.tv_bottom_nav_account);
            if (CartHelper.isLcgUser(this)) {
                accountTabTextView.setText(HomeActivity.this.getString(R.string.vip_gold));
            } else if (CartHelper.isLcUser(this)) {
                accountTabTextView.setText(HomeActivity.this.getString(R.string.vip_club));
            } else {
                accountTabTextView.setText(HomeActivity.this.getString(R.string.my_account));
            }
            if (HomeActivity.this.navigationAdapter != null) {
                HomeActivity.this.navigationAdapter.notifyDataSetChanged();
            }

            try {
                EventBus.getInstance().post("profile_data_fetched", null);
            } catch (IllegalStateException e) {
                LogUtils.logException(e);
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
    }

    /**
     * Treats a link as a liker link when its unique code splits on "_" into exactly three parts.
     * It stores the second part as liker_user_id and the third as liker_pid, so "x_12_34" stores
     * 12 and 34. Logged-in users continue to requestLocationIfAllowed, and others go to
     * registration. Returns true only in that case, so callers skip normal deep link handling; an
     * empty code or another part count returns false.
     */
    private boolean handleLikerDeepLink(String url) {
        try {
            String uniqueCode = AppUtils.getUniqueCodeFromUrl(this, url);
            if (uniqueCode.length() > 0) {
                String[] parts = uniqueCode.split("_");
                if (parts.length == 3) {
                    LogUtils.logDebugTag(TAG, parts[1] + " " + parts[2]);
                    PrefsHelper.putString(this, "liker_user_id", parts[1]);
                    PrefsHelper.putString(this, "liker_pid", parts[2]);
                    if (LoginGate.getInstance().isLoggedIn(this)) {
                        this.requestLocationIfAllowed();
                    } else {
                        LoginGate.getInstance().openRegistration(this);
                    }
                    return true;
                }
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
        return false;
    }

    /**
     * Also clears the pending location click, so the next updateLocationViews does not reopen the
     * pincode entry.
     */
    public void hideLocationDialog() {
        try {
            this.locationClickPending = false;
            if (this.locationDialogView != null && this.locationDialogView.getVisibility() == View.VISIBLE) {

                this.locationDialogView.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The push is tracked only when isFromNotification is true and both pushBean and bundle are given. A second
     * wishlist is not pushed when one is already current.
     */
    public void showWishlist(boolean isFromNotification, PushBean pushBean, Bundle bundle) {

        if (isFromNotification && pushBean != null && bundle != null) {

            TrackingEvents.trackPushNotificationLanding(HomeActivity.this, pushBean, true);
        }
        // The drawer closes whether or not a new wishlist fragment is added.
        this.closeDrawer();
        Fragment fragment = AppUtils2.getCurrentFragment(HomeActivity.this);
        try {
            if (!(fragment instanceof WishlistFragment)) {
                HomeActivity.this.addFragment(new WishlistFragment(), "favourite_items");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Does nothing when the drawer is closed or not yet found; errors are printed.
     */
    public void closeDrawer() {
        try {
            if (HomeActivity.this.drawerLayout != null && HomeActivity.this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                HomeActivity.this.drawerLayout.closeDrawer(GravityCompat.START);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Resets the tab label to the wishlist string and picks the active icon only while the
     * wishlist is on top. It shows the badge for counts above 0, so 4 shows "4", and hides it for
     * 0 or less.
     */
    public void updateWishlistCount(int count) {
        try {
            TextView wishlistTabView = (TextView) HomeActivity.this.findViewById(R.id.tv_bottom_nav_wishlist);
            HomeActivity.this.wishlistCount = count;
            TextView wishlistCountView = (TextView) HomeActivity.this.findViewById(R.id.tv_wishlist_count);
            wishlistTabView.setText(HomeActivity.this.getString(R.string.wishlist));
            Fragment fragment = AppUtils2.getCurrentFragment(HomeActivity.this);
            if (fragment instanceof WishlistFragment) {
                wishlistTabView.setCompoundDrawablesWithIntrinsicBounds(null, HomeActivity.this.getResources().getDrawable(R.drawable.ic_bottomnav_wishlist_active), null, null);
            } else {
                wishlistTabView.setCompoundDrawablesWithIntrinsicBounds(null, HomeActivity.this.getResources().getDrawable(R.drawable.ic_bottomnav_wishlist_inactive), null, null);
            }
            if (count > 0) {
                wishlistCountView.setVisibility(View.VISIBLE);
                wishlistCountView.setText("" + count);
                return;
            }
            wishlistCountView.setVisibility(View.GONE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Acts only while home is on top. It fills the pincode field from pinCodeForZone with the
     * cursor at the end. A pending location click then shows the bar with the entry open, plus the
     * city line when a city is known. Otherwise a known zoneCityName shows only the city line, and
     * no city shows the entry. The final hide runs only when AppUtils2.isNotEmpty rejects the
     * preferences object.
     */
    public void updateLocationViews() {
        if (!(AppUtils2.getCurrentFragment(HomeActivity.this) instanceof HomeFragment)) {
            return;
        }
        this.pincodeField.setText(PrefsHelper.getString(this, "pinCodeForZone", ""));
        this.pincodeField.setSelection(this.pincodeField.getText().length());
        if (this.locationClickPending) {
            this.showLocationDialogView();
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(HomeActivity.this, "zoneCityName", ""))) {
                this.setLocationNameVisible(true);
                this.showZoneCity();
            } else {
                this.setLocationNameVisible(false);
            }
            this.setPincodeBarVisible(true);
            return;
        }
        if (AppUtils2.isNotEmpty(PrefsHelper.getPrefs(this))) {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(HomeActivity.this, "zoneCityName", ""))) {
                this.showLocationDialogView();
                this.setLocationNameVisible(true);
                this.setPincodeBarVisible(false);
                this.showZoneCity();
                return;
            }
            this.showLocationDialogView();
            this.setLocationNameVisible(false);
            this.setPincodeBarVisible(true);
            return;
        }
        this.hideLocationDialog();
    }

    public void setLocationNameVisible(boolean visible) {
        try {
            if (!visible) {
                this.locationNameView.setVisibility(View.GONE);
            } else {
                this.locationNameView.setVisibility(View.VISIBLE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Changes nothing when the entry is already in the requested state, judged by
     * fasterDeliveryText. Closing hides all four views. Opening shows three of them and hides the
     * progress bar only when a city name is stored.
     */
    public void setPincodeBarVisible(boolean visible) {
        try {
            if (!visible) {
                if (this.fasterDeliveryText.getVisibility() == View.VISIBLE) {
                    this.fasterDeliveryText.setVisibility(View.GONE);
                    this.pincodeField.setVisibility(View.GONE);
                    this.submitPincodeView.setVisibility(View.GONE);
                    this.progressBar.setVisibility(View.GONE);
                }
            } else if (this.fasterDeliveryText.getVisibility() != View.VISIBLE) {
                this.fasterDeliveryText.setVisibility(View.VISIBLE);
                this.pincodeField.setVisibility(View.VISIBLE);
                this.submitPincodeView.setVisibility(View.VISIBLE);
                if (PrefsHelper.getString(this, "zoneCityName", "").trim().length() > 0) {
                    this.progressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Undoes the loading state set by submitPincode; does nothing before initLocationViews has
     * found the views.
     */
    public void resetSubmitButton() {
        try {
            if (this.progressBar != null && this.submitPincodeView != null) {
                this.progressBar.setVisibility(View.GONE);
                this.submitPincodeView.setText(this.getResources().getString(R.string.Submit));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Posts updateAccountLabel to the UI thread, so callers on other threads can request the
     * refresh.
     */
    public void updateProfileUi() {
        this.runOnUiThread(() -> this.updateAccountLabel());
    }

    /**
     * Online, fetches the drawer groups and handles the answer in onNavigationLoaded. Offline, it
     * shows the cached copy at once.
     */
    public void loadNavigation() {
        if (AppUtils2.isNetworkAvailable(this)) {
            NetworkRequests.fetchNavigationGroups(this, (list, errorCode) -> this.onNavigationLoaded(list, errorCode));
        } else {
            this.loadNavigationFromCache();
        }
    }

    /**
     * Reads AppConfig.cartCount: 0 hides the badge with INVISIBLE, and any other value is shown as
     * text. Does nothing until onCreateOptionsMenu has set the badge view.
     */
    public void updateCartCount() {
        try {
            if (this.cartCountView != null) {
                if (AppConfig.cartCount != 0) {
                    this.cartCountView.setVisibility(View.VISIBLE);
                    this.cartCountView.setText("" + AppConfig.cartCount);
                } else {
                    this.cartCountView.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Closes the drawer, then leaves the cart navigation and any push tracking to DeepLinkRouter.
     */
    public void openCart(boolean isFromNotification, PushBean pushBean) {
        this.closeDrawer();
        DeepLinkRouter.getInstance().openCart(this, pushBean, isFromNotification);
    }

    /**
     * Sends a local broadcast whose action is ProfileDetailActivity's class name. It then sets the
     * city line to "Hi, You are in" followed by the bold, underlined zoneCityName.
     */
    public void showZoneCity() {
        try {
            Intent intent = new Intent(ProfileDetailActivity.class.getName());
            androidx.localbroadcastmanager.content.LocalBroadcastManager
                    .getInstance(this)
                    .sendBroadcast(intent);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("<font color='")
                    .append(ContextCompat.getColor(HomeActivity.this, R.color.seller_secondary_text))
                    .append("'>").append("Hi, You are in </font>")
                    .append("<b><font color='")
                    .append(ContextCompat.getColor(HomeActivity.this, R.color.teal_primary))
                    .append("'><u>")
                    .append(PrefsHelper.getString(HomeActivity.this, "zoneCityName", ""))
                    .append("</u></font></b>");
            HomeActivity.this.locationNameView.setText(Html.fromHtml(stringBuilder.toString()));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Tracks a push landing only when a push bean is given, then adds the recently viewed fragment
     * with the drawer closed.
     */
    public void openRecentlyViewed(PushBean pushBean) {
        if (pushBean != null) {
            TrackingEvents.trackPushNotificationLanding(HomeActivity.this, pushBean, false);
        }
        try {
            HomeActivity.this.closeDrawer();
            HomeActivity.this.addFragment(new RecentlyViewedFragment(), "recently_view");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Ends the like flow at once when LikeManager reports the same user; otherwise LikeManager
     * performs an automatic like.
     */
    public void requestLocationAccess() {
        if (LikeManager.getInstance().isSameUser(this)) {
            this.onLikeFlowComplete();
        } else {
            LikeManager.getInstance().autoLike(this);
        }
    }

    /**
     * Both load outcomes hide placeholderView and show the card. Returning false lets
     * Glide go on to set the image or the error drawable. placeholderView must not be null, while
     * cardView may be.
     */
    public void loadImageWithCallback(String imageUrl, ImageView imageView, String requestId, String pageName, String categoryName, ImageView placeholderView, CardView cardView) {
        // A null imageView skips loading, leaving the placeholder and card as they are.
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            RequestManager.loadImageWithListener(this, imageUrl, imageView, new com.bumptech.glide.request.RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model,
                        com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    placeholderView.setVisibility(View.GONE);
                    if (cardView != null) {
                        cardView.setVisibility(View.VISIBLE);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object model,
                        com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    placeholderView.setVisibility(View.GONE);
                    if (cardView != null) {
                        cardView.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Phone-verified users continue to requestLocationAccess, and others go to OTP verification.
     * onActivityResult resumes this flow for request codes 115 and 116.
     */
    public void requestLocationIfAllowed() {
        if (LoginGate.getInstance().isPhoneVerified(this)) {
            this.requestLocationAccess();
        } else {
            LoginGate.getInstance().openOtpVerification(this);
        }
    }

    /**
     * Last step of the like flow. It opens the stored liker category as type C when one is stored,
     * then clears the liker data in every case.
     */
    @Override
    public void onLikeFlowComplete() {
        String likerCatId = PrefsHelper.getString(this, "liker_cat_id", "");
        if (AppUtils2.isNotEmpty(likerCatId)) {
            DeepLinkRouter.openByType("C", this, NumberUtils.parseIntOrZero(likerCatId), "", "");
        }
        AppUtils.clearLikerData(this.getContext());
    }

    /**
     * On each finger-down outside the focused text field, clears the field's focus and hides the
     * keyboard. The field's visible screen rectangle is compared with the raw screen coordinates,
     * so touches inside the field pass through untouched. If dispatch itself throws, the error is
     * logged and the event is reported as consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        try {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    // Clear focus and hide the keyboard when touching outside the focused field
                    View currentFocus = getCurrentFocus();
                    if (currentFocus instanceof EditText) {
                        Rect rect = new Rect();
                        currentFocus.getGlobalVisibleRect(rect);
                        if (!rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                            currentFocus.clearFocus();
                            AppUtils2.hideKeyboard(this);
                        }
                    }
                } catch (Exception exception) {
                    LogUtils.logException(exception);
                }
            }
            return super.dispatchTouchEvent(motionEvent);
        } catch (Exception exception) {
            LogUtils.logException(exception);
            return true;
        }
    }

    /**
     * Forwarded only when the cart is on top; on other screens the error is dropped.
     */
    @Override
    public void onCartError(int position) {
        Fragment fragment = AppUtils2.getCurrentFragment(this);
        if (fragment instanceof CartFragment) {
            ((CartFragment) fragment).onCartError(position);
        }
    }

    /**
     * Marks a header navigation click in AppConfig, tracks the cart icon tap and opens the cart
     * without push data.
     */
    public void goCartScreen(View view) {
        AppConfig.headerNavClicked = true;
        AnalyticsTracker.trackAppClick(this, "Home", "Top Navigation- Cart Icon");
        openCart(false, null);
    }

    /**
     * Dispatches results by result code, then by request code. Cancelled results handle 90, 114,
     * 115, 1810 and 7281; OK results handle their own codes, and 110 to 114 go to the product
     * detail fragment. Request 1234 reports the update flow, and every other code is also offered
     * to a current CluesBucks fragment and the superclass. Login state is re-read first, because a
     * login activity may have just finished.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        isLoggedIn = PrefsHelper.getBoolean(this, "login_status_new", false);
        try {
            if (resultCode == RESULT_CANCELED) {
                if (requestCode == 90) {
                    if (overlayFrame.getVisibility() != View.VISIBLE) {
                        // Runs the permission check whose answer reaches onGpsCheckResult, but
                        // only when no onboarding overlay is showing.
                        checkPermissions(granted -> this.onGpsCheckResult(requestCode, resultCode, granted), false, 100);
                    }
                } else if (requestCode == 114) {
                    Fragment fragment = AppUtils2.getCurrentFragment(this);
                    if (fragment instanceof ProductDetailFragment) {
                        // Request 114 is forwarded to product detail as RESULT_OK although it was
                        // cancelled.
                        fragment.onActivityResult(requestCode, RESULT_OK, intent);
                    }
                } else if (requestCode == 115) {
                    // A cancelled step of the like flow: logged-in users go through the check
                    // again, and others end the flow.
                    if (LoginGate.getInstance().isLoggedIn(this)) {
                        requestLocationIfAllowed();
                    } else {
                        onLikeFlowComplete();
                    }
                } else if (requestCode == 1810) {
                    Fragment fragment = AppUtils2.getCurrentFragment(this);
                    if (fragment instanceof ProductDetailFragment) {
                        fragment.onActivityResult(requestCode, resultCode, intent);
                    }
                } else if (requestCode == 7281) {
                    // Request 7281 opens the thank-you screen and posts return_filed for either
                    // result code, so the orders tabs reload on the next onResume.
                    startActivity(new Intent(this, RatingThankYouActivity.class));
                    EventBus.getInstance().post("return_filed", "");
                }
            }
            if (resultCode == RESULT_OK) {
                // Request 400 refreshes the cart count and then the wishlist count.
                if (requestCode == 400) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    CartApi2.fetchCartCount(this);
                    refreshCartIfNeeded();
                } else if (requestCode == 2106) {
                    DeepLinkRouter.getInstance().openOrderFromPush(this, false, null, null);
                } else if (requestCode == 2107) {
                    DeepLinkRouter.getInstance().openProductReview(this, false, null, null);
                } else if (requestCode == 2789) {
                    // Posts request_profile_data with an empty string. The listener's Boolean cast
                    // fails on it, so profileDataPending is set and onResume refreshes the My
                    // Account screen added next.
                    EventBus.getInstance().post("request_profile_data", "");
                    addFragmentWithAnimation(new MyAccountFragment(), MyAccountFragment.class.getName(), true, 1);
                } else if (requestCode == 6162) {
                    Fragment fragment = AppUtils2.getCurrentFragment(this);
                    if (fragment instanceof ProductListFragment) {
                        fragment.onActivityResult(requestCode, resultCode, intent);
                    }
                } else if (requestCode == 1001) {
                    // Result of SearchActivity, which the search bar and the search menu item both
                    // start with 1001.
                    DeepLinkRouter.getInstance().handleSearchIntent(this, intent);
                } else if (requestCode == 9002) {
                    // Order results reach MyOrdersFragment directly or, inside the orders tabs,
                    // each MyOrdersFragment child.
                    Fragment fragment = AppUtils2.getCurrentFragment(this);
                    if (fragment instanceof MyOrdersFragment) {
                        fragment.onActivityResult(requestCode, resultCode, intent);
                    } else if (fragment instanceof OrdersTabsFragment) {
                        // the orders list is a page of the tabs fragment there
                        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                            if (child instanceof MyOrdersFragment) child.onActivityResult(requestCode, resultCode, intent);
                        }
                    }
                } else if (requestCode == 119) {
                    Fragment fragment = AppUtils2.getCurrentFragment(this);
                    if (fragment instanceof CartFragment) {
                        fragment.onActivityResult(requestCode, resultCode, intent);
                    }
                } else if (requestCode == 120) {
                    Fragment fragment = AppUtils2.getCurrentFragment(this);
                    if (fragment instanceof CartFragment) {
                        fragment.onActivityResult(requestCode, resultCode, intent);
                    }
                } else if (requestCode == 107) {
                    Fragment fragment = AppUtils2.getCurrentFragment(this);
                    if (fragment instanceof CartFragment) {
                        fragment.onActivityResult(requestCode, resultCode, intent);
                    }
                } else if (requestCode == 108) {
                    Fragment fragment = AppUtils2.getCurrentFragment(this);
                    if (fragment instanceof ReferAndEarnFragment) {
                        fragment.onActivityResult(requestCode, resultCode, intent);
                    }
                } else if (requestCode == 109) {
                    // Opens the orders tabs and passes the intent on only for logged-in users;
                    // otherwise the result is dropped.
                    if (isLoggedIn) {
                        addFragmentWithAnimation(new OrdersTabsFragment(), OrdersTabsFragment.class.getName(), true, 1);
                        DeepLinkRouter.getInstance().handleOrderIntent(this, intent);
                    }
                } else if (requestCode != 111 && requestCode != 110 && requestCode != 112 && requestCode != 114 && requestCode != 113) {
                    // Request 115 re-runs the phone check of the like flow, and 116 skips straight
                    // to the like step.
                    if (requestCode == 115) {
                        requestLocationIfAllowed();
                    } else if (requestCode == 116) {
                        requestLocationAccess();
                    } else if (requestCode == 1810) {
                        Fragment fragment = AppUtils2.getCurrentFragment(this);
                        if (fragment instanceof ProductDetailFragment) {
                            fragment.onActivityResult(requestCode, resultCode, intent);
                        }
                    } else if (requestCode == 7281) {
                        startActivity(new Intent(this, RatingThankYouActivity.class));
                        EventBus.getInstance().post("return_filed", "");
                    } else if (requestCode == 9003) {
                        // The first 9003 after the bookmark click opens the saved posts if logged
                        // in. Any other 9003 result goes to a community fragment on top.
                        if (awaitingSavePostLogin) {
                            awaitingSavePostLogin = false;
                            if (isLoggedIn) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_from_save_post", true);
                                Fragment fragment = new PostListFragment();
                                fragment.setArguments(bundle);
                                addFragmentWithAnimation(fragment, "favourite_items", true, 1);
                            }
                        } else {
                            Fragment fragment = AppUtils2.getCurrentFragment(this);
                            if (fragment instanceof PostListFragment
                                    || fragment instanceof BrandListFragment
                                    || fragment instanceof MostFollowedFragment
                                    || fragment instanceof HashTagFragment) {
                                fragment.onActivityResult(requestCode, resultCode, intent);
                            }
                        }
                    }
                } else {
                    // Codes 110 to 114 are all forwarded to a current product detail fragment.
                    Fragment fragment = AppUtils2.getCurrentFragment(this);
                    if (fragment instanceof ProductDetailFragment) {
                        fragment.onActivityResult(requestCode, resultCode, intent);
                    }
                }
            }
            // Result of the in-app update flow
            if (requestCode == 1234) {
                // Only shows a toast and logs; nothing else reacts to the update result.
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getContext(), "Update flow completed!", Toast.LENGTH_SHORT).show();
                    Log.i(HomeActivity.class.getSimpleName(), "Update flow completed! Result code: " + resultCode);
                } else {
                    Toast.makeText(getContext(), "Update flow failed", Toast.LENGTH_SHORT).show();
                    Log.e(HomeActivity.class.getSimpleName(), "Update flow failed! Result code: " + resultCode);
                }
            } else {
                // All other codes, including ones already handled above, are offered to a current
                // CluesBucks fragment and then to the superclass.
                Fragment fragment = AppUtils2.getCurrentFragment(this);
                if (fragment instanceof CluesBucksFragment) {
                    fragment.onActivityResult(requestCode, resultCode, intent);
                }
                super.onActivityResult(requestCode, resultCode, intent);
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
    }

    /**
     * Back presses are consumed in order by an open bell panel, a visible banner on the product
     * page, the onboarding overlay and the drawer. Only then does the fragment on top decide, and
     * home shows the exit dialog instead of leaving. After a fragment-level back, the toolbar and
     * separator are shown again, and updateSearchLayout runs unless an earlier step returned.
     */
    @Override
    public void onBackPressed() {
        if (bellNotificationView.getVisibility() == View.VISIBLE) {
            bellNotificationView.setVisibility(View.GONE);
            return;
        }
        try {
            // Product detail's banner closes first and consumes the press; errors in this check
            // are printed and the press continues.
            if (AppUtils2.getCurrentFragment(this) instanceof ProductDetailFragment) {
                if (((ProductDetailFragment) AppUtils2.getCurrentFragment(this)).getBannerLayout() != null && ((ProductDetailFragment) AppUtils2.getCurrentFragment(this)).getBannerLayout().getVisibility() == View.VISIBLE) {
                    ((ProductDetailFragment) AppUtils2.getCurrentFragment(this)).getBannerLayout().setVisibility(View.GONE);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Skipping the overlay by back logs the same CBR:Skip event as the skip button.
            if (overlayFrame.getVisibility() == View.VISIBLE) {
                overlayFrame.setVisibility(View.GONE);
                AnalyticsTracker.trackHome(this, "Home", "CBR:Skip");
                return;
            }
        } catch (Exception e) {

        }

        try {
            AppUtils2.setTitleSpan(getSupportActionBar(), "");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            // Refreshes the drawer rows before deciding, so labels changed elsewhere show the next
            // time it opens.
            if (navigationAdapter != null) {
                navigationAdapter.notifyDataSetChanged();
            }
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                Fragment fragment = AppUtils2.getCurrentFragment(this);
                if (fragment instanceof HomeFragment) {
                    findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

                    // Enable slide menu on Home
                    AppUtils.updateBottomBar(this, true);

                    // Home never pops itself; the exit dialog decides whether the app closes.
                    DeepLinkRouter.getInstance().showExitDialog(this);
                } else if (AppUtils2.getCurrentFragment(this) instanceof MarketTabsFragment) {
                    // Market tabs get the first chance to handle back; the superclass back runs
                    // only when they did not handle it.
                    if (!((MarketTabsFragment) AppUtils2.getCurrentFragment(this)).handleBack()) {
                        super.onBackPressed();
                    }
                } else if (fragment instanceof CartFragment) {
                    ((CartFragment) fragment).reportPaymentFailure();
                    // The cart reports a payment failure before it is left.
                    super.onBackPressed();
                } else {
                    if (fragment instanceof ProductDetailFragment) {
                        // Product detail first tries restoring its main view, which consumes the
                        // press when it succeeds; otherwise it runs its own back step before the
                        // pop.
                        if (((ProductDetailFragment) fragment).restoreMainView()) {
                            return;
                        }
                        ((ProductDetailFragment) fragment).onBack();
                    } else if (fragment instanceof CategoryListFragment) {
                        ((CategoryListFragment) fragment).onBack();
                    } else if (fragment instanceof MyAccountFragment) {
                        // My Account, the wishlist and Refer and Earn turn the bottom bar back on
                        // before the pop.
                        AccountTracker.trackAccountBack(this);
                        ((MyAccountFragment) fragment).refreshAll();
                        AppUtils.updateBottomBar(this, true);
                    } else if (fragment instanceof WishlistFragment) {
                        AppUtils.updateBottomBar(this, true);
                    } else if (fragment instanceof ReferAndEarnFragment) {
                        AppUtils.updateBottomBar(this, true);
                    }
                    super.onBackPressed();
                }
                findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

                if (findViewById(R.id.seperator_view) != null) {
                    findViewById(R.id.seperator_view).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        updateSearchLayout();
    }

    /**
     * Tells the clicked views apart by id. The logo goes home, the search bar opens SearchActivity
     * for result 1001, the wishlist tab opens the wishlist, and the switch handles the account,
     * categories, community and home tabs; other ids are ignored. Tabs other than home pop all
     * fragments and set bottomNavActive before adding their page.
     */
    @Override
    public void onClick(View view) {
        Fragment currentFragment = AppUtils2.getCurrentFragment(this);
        int id = view.getId();
        if (id != R.id.iv_veldania_icon) {
            if (id != R.id.rl_searchlayout) {
                if (id != R.id.rl_wishlist) {
                    switch (id) {
                        default:
                            return;
                        case R.id.tv_bottom_nav_account:
                            // Skips when My Account is already on top or no fragment is on top.
                            if (currentFragment != null && !(currentFragment instanceof MyAccountFragment)) {
                                this.popAllFragments();
                                bottomNavActive = true;
                                AnalyticsTracker.trackPageClick(HomeActivity.this, "Home", "Bottom Bar- Account", true);
                                this.addFragmentWithAnimation(new MyAccountFragment(), MyAccountFragment.class.getName(), true, 1);
                                return;
                            }
                            return;
                        case R.id.tv_bottom_nav_cat:
                            // Skips only when the all-categories browser page is already on top;
                            // other browser pages still open it.
                            if (currentFragment != null && (!(currentFragment instanceof BrowserFragment) || !"all-categories".equalsIgnoreCase(((BrowserFragment) currentFragment).getPageTitle()))) {
                                this.popAllFragments();
                                bottomNavActive = true;
                                DeepLinkRouter.getInstance().openAllCategories(this, currentFragment);
                                return;
                            }
                            return;
                        case R.id.tv_bottom_nav_refer:
                            // The community tab always reopens the feed with from_tab set, even
                            // when the feed is already on top.
                            this.popAllFragments();
                            bottomNavActive = true;
                            AnalyticsTracker.trackPageClick(HomeActivity.this, "Home", "Bottom Bar- community", true);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("from_tab", true);
                            Fragment fragment = new PostListFragment();
                            fragment.setArguments(bundle);
                            this.addFragmentWithAnimation(fragment, "favourite_items", true, 1);
                            return;
                        case R.id.tv_bottom_nav_home:
                            // Nothing to do when home is already on top or no fragment is on top.
                            if (currentFragment == null || currentFragment instanceof HomeFragment) {
                                return;
                            }
                            this.popAllFragments();
                            AnalyticsTracker.trackAppClick(HomeActivity.this, "Home", "Bottom Bar- Home");
                            this.goHome();
                            return;
                    }
                } else {
                    TextView bottomWishlistTextview = (TextView) findViewById(R.id.tv_bottom_nav_wishlist);
                    // Acts only while the label reads Wishlist and the wishlist is not already on
                    // top. A tab labelled otherwise does nothing.
                    if (!(currentFragment instanceof WishlistFragment) && "Wishlist".equalsIgnoreCase(bottomWishlistTextview.getText().toString())) {
                        this.popAllFragments();
                        bottomNavActive = true;
                        AnalyticsTracker.trackPageClick(HomeActivity.this, "Home", "Bottom Bar- Wishlist", true);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("from_tab", true);
                        Fragment fragment = new WishlistFragment();
                        fragment.setArguments(bundle);
                        this.addFragmentWithAnimation(fragment, "favourite_items", true, 1);
                    }
                    return;
                }
            } else {
                this.startActivityForResult(new Intent(this, SearchActivity.class), 1001);
                this.overridePendingTransition(0, 0);
                return;
            }
        } else {
            // The logo marks a header click and goes home through goHome, which sets autofill on
            // again.
            AppConfig.isAutoFillEnabled = false;
            AppConfig.headerNavClicked = true;
            this.goHome();
            return;
        }
    }

    /**
     * Counts the prompt and requests updates with the request built in connectLocationClient. Only
     * a client created there leads here, so locationApiClient is set.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (this.locationApiClient != null) {
            incrementPermissionPopupCount();
            LocationServices.FusedLocationApi.requestLocationUpdates(this.locationApiClient, this.locationUpdateRequest, this);
        }
    }

    /**
     * Steps run in this order: the update manager and device registration before super.onCreate,
     * then bus events and most listeners, then the layout and views. The launch intent is routed
     * only after the receivers and location views exist. An intent that only brought the task to
     * the front restarts from SplashActivity in a cleared task and returns early, skipping
     * everything after that point.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        AppUtils.setTransparentStatusBar(this);
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        AppsFlyerLib.getInstance().setDebugLog(AppConfig.isLoginPending);
        NetworkRequests.sendDeviceRegistration(this);
        AppUtils.setTransparentStatusBar(this);
        super.onCreate(bundle);
        AnalyticsTracker.configureAdobe(getApplicationContext());
        AnalyticsTracker.registerPushAsync(this);
        this.isLoggedIn = PrefsHelper.getBoolean(this, "login_status_new", false);
        // Each event name is created before any register or post below uses it, including
        // WISH_LIST_UPDATE and location_click, which are registered later.
        EventBus.getInstance().createEvent("location_click");
        EventBus.getInstance().createEvent("WISH_LIST_UPDATE");
        EventBus.getInstance().createEvent("update_gender");
        EventBus.getInstance().createEvent("profile_data_fetched");
        EventBus.getInstance().createEvent("request_profile_data");
        EventBus.getInstance().createEvent("return_filed");
        EventBus.getInstance().createEvent("OK_OTP");
        EventBus.getInstance().createEvent("show_order_listing");
        EventBus.getInstance().createEvent("move_to_page");
        EventBus.getInstance().createEvent("open_cart_screen");
        EventBus.getInstance().createEvent("open_cb_screen");
        EventBus.getInstance().register("update_gender", genderListener = new EventListener() {

            @Override
            protected void onEvent(Object object) {
                // The bus object must be an Integer; the gender update is left to GenderUpdater.
                new GenderUpdater().updateGender(HomeActivity.this, (Integer) object);
            }
        });
        EventBus.getInstance().register("open_cart_screen", openCartListener = new EventListener() {

            @Override
            protected void onEvent(Object object) {
                openCartPending = true;
            }
        });
        EventBus.getInstance().register("open_cb_screen", openCbListener = new EventListener() {

            @Override
            protected void onEvent(Object object) {
                openCbPending = true;
            }
        });
        EventBus.getInstance().register("profile_data_fetched", profileListener = new EventListener() {

            @Override
            protected void onEvent(Object object) {
                if (HomeActivity.this.navigationAdapter != null) {
                    HomeActivity.this.navigationAdapter.notifyDataSetChanged();
                }
                boolean bl = AppUtils2.getCurrentFragment(HomeActivity.this) instanceof MyAccountFragment;
            }
        });
        EventBus.getInstance().register("request_profile_data", profileRequestListener = new EventListener() {

            @Override
            protected void onEvent(Object object) {
                // Fetches the profile only when logged in. Posting Boolean.TRUE skips the pending
                // flag, as onCreate does. False, an empty string or any other object leaves
                // profileDataPending set, so onResume refreshes the screen that asked.
                if (PrefsHelper.getBoolean(HomeActivity.this, "login_status_new", false)) {
                    NetworkRequests.fetchProfileData(HomeActivity.this);
                    try {
                        if (!((Boolean) object).booleanValue()) {
                            HomeActivity.this.profileDataPending = true;
                        }
                    } catch (Exception exception) {
                        HomeActivity.this.profileDataPending = true;
                    }
                }
            }
        });
        EventBus.getInstance().register("show_order_listing", orderListingListener = new EventListener() {

            @Override
            protected void onEvent(Object object) {
                showOrderListingPending = true;
            }
        });
        EventBus.getInstance().register("move_to_page", moveToPageListener = new EventListener() {

            @Override
            protected void onEvent(Object object) {
                moveToPagePending = true;
                // The object must be a Bundle; onPostResume reads object_id, object_type and
                // seo_name from it.
                moveToPageBundle = (Bundle) object;
            }
        });
        EventBus.getInstance().register("return_filed", returnFiledListener = new EventListener() {

            @Override
            protected void onEvent(Object object) {
                returnFiledPending = true;
            }
        });
        try {
            if (this.isLoggedIn) {
                try {
                    // TRUE keeps the listener from setting profileDataPending at startup; a bus
                    // IllegalStateException is logged and startup continues.
                    EventBus.getInstance().post("request_profile_data", Boolean.TRUE);
                } catch (IllegalStateException illegalStateException) {
                    LogUtils.logException(illegalStateException);
                }
            }
            TrackingEvents.trackLoginType(HomeActivity.this, this.isLoggedIn);
            TrackingEvents.trackHomeLaunched(this);
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
        LogUtils.logCrashlytics("Home Launched");
        this.setContentView(R.layout.activity_new_home);

        ((TextView) this.findViewById(R.id.tv_versionNumber)).setText("v " + AppUtils2.getAppVersionName(this));
        this.searchLayout = findViewById(R.id.rl_searchlayout);

        locationDialogView = findViewById(R.id.location_dialog);

        ((TextView) findViewById(R.id.tv_search_hint)).setText(
                PrefsHelper.getString(this, "search_input_hint_text", getString(R.string.what_are_you_looking))
        );
        findViewById(R.id.leftDrawer).getLayoutParams().width = AppUtils.getBlockWidth(this, 1.15f);

        drawerLayout = (DrawerLayout) this.findViewById(R.id.mDrawerLayout);

        leftDrawerList = (ExpandableListView) this.findViewById(R.id.left_drawer);
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        upwardSeparatorView = this.findViewById(R.id.view_layout_seperator_upward);
        bottomBarView = this.findViewById(R.id.bottombar);
        overlayFrame = (FrameLayout) this.findViewById(R.id.overlay_frame);

        handleFirstLaunch();

        this.setSupportActionBar(this.toolbar);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(null);
            this.getSupportActionBar().setSubtitle(null);

            // setupDrawerToggle, called two steps below, sets its own navigation listener, which
            // takes the place of this one.
            this.toolbar.setNavigationOnClickListener(view -> this.onToolbarBackClick(view));

        }

        setupDrawerToggle();
        this.searchLayout.setOnClickListener(this);
        CartApi2.fetchCartCount(this);
        // Cart and wishlist counts are requested before the wishlist listener below is registered.
        WishlistApi.fetchWishlistCount(this);
        EventBus.getInstance().register("WISH_LIST_UPDATE", wishListListener = new EventListener() {

            @Override
            protected void onEvent(Object object) {
                try {
                    // Only non-empty payloads update the badge, and the cast requires an Integer
                    // count.
                    if (AppUtils2.isNotEmpty(object)) {
                        HomeActivity.this.updateWishlistCount((Integer) object);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        ImageView iv_veldaniaIcon = (ImageView) findViewById(R.id.iv_veldania_icon);

        iv_veldaniaIcon.setVisibility(View.VISIBLE);
        iv_veldaniaIcon.setOnClickListener(this);
        String headerLogoUrl = PrefsHelper.getPrefs(this).getString("header_logo_url", "");
        // Loads the logo from header_logo_url, with the bundled header logo as placeholder and
        // error image.
        RequestManager.loadImage(this, headerLogoUrl, iv_veldaniaIcon, R.drawable.ic_header_logo, R.drawable.ic_header_logo);

        int flags = getIntent().getFlags();
        // When the intent only brought an existing task forward, the activity hands over to a
        // fresh SplashActivity in a cleared task and returns. Receivers, the initial fragment,
        // navigation and the location client are then not set up.
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            LogUtils.logCrashlytics("Activity was brought to front and not created");
            Intent intent = new Intent(HomeActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // Opens the recently-viewed store and loads its active products into AppConfig; onDestroy
        // closes the store.
        AppConfig.database = new RecentlyViewedStore(this.getApplicationContext());
        AppConfig.products = AppConfig.database.getActiveProducts();

        TrackingEvents.trackSubscriptionType(this);

        IntentFilter showWishlistFilter = new IntentFilter("show_wishlist");
        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(this.showWishlistReceiver, showWishlistFilter);

        // Finds and wires the pincode bar before any fragment or bus event can ask for it.
        this.initLocationViews();

        IntentFilter placeOrderFilter = new IntentFilter("action_place_order");
        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(this.placeOrderReceiver, placeOrderFilter);

        IntentFilter rateAppFilter = new IntentFilter("rate_the_app");
        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(this.rateAppReceiver, rateAppFilter);

        IntentFilter referFilter = new IntentFilter("referapp");
        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(this.referAppReceiver, referFilter);

        IntentFilter openPdpFilter = new IntentFilter("open_pdp");
        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(this.openPdpReceiver, openPdpFilter);

        IntentFilter deferredDeeplinkFilter = new IntentFilter("deferred_deeplink");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                .registerReceiver(this.deferredDeeplinkReceiver, deferredDeeplinkFilter);

        IntentFilter fbDeeplinkFilter = new IntentFilter("fb_deferred_deeplink");
        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(this.fbDeeplinkReceiver, fbDeeplinkFilter);

        // The home fragment is created before routing, because NotificationRouter receives it and
        // showInitialFragment may add it.
        HomeFragment homeFragment = new HomeFragment();
        this.homePageSource = "Direct";
        Bundle intentData = this.getIntent().getExtras();

        if (AdobeNotificationUtils.isAdobePush(this.getIntent())) {
            AdobeNotificationUtils.trackAcsPush(intentData, this, 2);
        }
        NotificationRouter notificationRouter = new NotificationRouter(this);
        notificationRouter.handleIntent(homeFragment, intentData, false);
        // The router's results are read back after handleIntent: whether it already navigated, a
        // push bean and a deep link. The home page source is then derived from the last two.
        this.skipHomeFragment = notificationRouter.navigated;
        this.pushBean = notificationRouter.pushBean;
        this.deepLinkUri = notificationRouter.deepLinkUri;
        this.homePageSource = resolveHomePageSource();

        this.showInitialFragment(homeFragment);

        // Registered after the initial fragment is chosen. Each click opens the pincode entry on
        // home, and with no fragment yet the user is asked to try later.
        EventBus.getInstance().register("location_click", locationClickListener = new EventListener() {

            @Override
            protected void onEvent(Object object) {
                locationClickPending = true;
                try {
                    // updateLocationViews still ignores the click unless home is the fragment on
                    // top, though the pending flag stays set for later.
                    if (AppUtils2.getCurrentFragment(HomeActivity.this) != null) {
                        HomeActivity.this.updateLocationViews();
                    } else {
                        Toast.makeText(HomeActivity.this, "Try after sometime.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        loadNavigation();

        // Deferred deep links are handled after the initial fragment and navigation load have
        // started.
        DeepLinkRouter.getInstance().handleDeferredDeeplink(this, homeFragment);
        setupBottomNav();

        bellNotificationView = this.findViewById(R.id.rl_bell_notification);

        bellNotificationView.setOnClickListener(view -> this.hideBellNotification(view));

        // Starts the location client only when no zone is stored yet.
        connectLocationClient();

        AppConfig.isDebugMode = PrefsHelper.getBoolean(this, "nonfatal_crash_log", false);
        DeepLinkRouter.getInstance().updateAppIndexing(this);

        this.startCartRefreshTimer();

        // Referral updates

        ((TextView) findViewById(R.id.tv_refer_n_earn_cb)).setText("Earn " + this.getResources().getString(R.string.rupee_symbol) + PrefsHelper.getInt(HomeActivity.this, "invite_referral_cb_new", 0) + " " + AppUtils.getReferralCbText(this));

        findViewById(R.id.tv_refer_now).setOnClickListener(view -> this.onReferNowClick(view));

        NetworkRequests.fetchExitImage(this);

        // notification permission pop up
        if (PrefsHelper.getInt(this, "notification_per_denied_count", 0) <= 2) {
            // Asked on each launch until three denials have been counted.
            requestNotificationPermission();
        }
        // alarm permission popup
        checkExactAlarmPermission();

    }

    /**
     * Inflates the menu and gives the cart, bell and CluesBucks items custom action views, each in
     * its own try so one failure does not block the others. The badge views are kept and filled at
     * once from the current counts.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            this.getMenuInflater().inflate(R.menu.main, menu);
            MenuItem cartItem = menu.findItem(R.id.action_cart);
            MenuItemCompat.setActionView(cartItem, getLayoutInflater().inflate(R.layout.cart_menu, null));
            this.cartCountView = (TextView) MenuItemCompat.getActionView(cartItem).findViewById(R.id.tvcart_count);
            this.updateCartCount();
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
        try {
            MenuItem bellItem = menu.findItem(R.id.action_bell_notification);
            MenuItemCompat.setActionView(bellItem, getLayoutInflater().inflate(R.layout.bell_menu, null));
            this.bellCountView = (TextView) MenuItemCompat.getActionView(bellItem).findViewById(R.id.tv_bell_count);
            this.updateBellCount();
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
        try {
            MenuItem cbItem = menu.findItem(R.id.action_cb);
            MenuItemCompat.setActionView(cbItem, getLayoutInflater().inflate(R.layout.cb_menu, null));
            // The CluesBucks action view gets its own click listener, because a custom action view
            // does not reach onOptionsItemSelected on its own.
            MenuItemCompat.getActionView(cbItem).setOnClickListener(view -> this.onCbMenuClick(view));
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The recently-viewed store opened in onCreate is closed here. All seven receivers registered
     * there are unregistered, and its bus listeners leave the bus one by one, so the listeners of a
     * home created since stay. The timer cancel is wrapped because cartRefreshTimer is null when no
     * period was set.
     */
    @Override
    protected void onDestroy() {

        // Closes the shared recently-viewed store before the superclass teardown; a failure is
        // printed and teardown continues.
        try {
            if (AppConfig.database != null) {

                AppConfig.database.close();
            }

        } catch (Exception exc) {

            exc.printStackTrace();
        }

        super.onDestroy();

        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(this.showWishlistReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(this.placeOrderReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(this.rateAppReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(this.openPdpReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(this.deferredDeeplinkReceiver);

        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(this.fbDeeplinkReceiver);

        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(this.referAppReceiver);
        EventBus.getInstance().unregister("update_gender", genderListener);
        EventBus.getInstance().unregister("open_cart_screen", openCartListener);
        EventBus.getInstance().unregister("open_cb_screen", openCbListener);
        EventBus.getInstance().unregister("profile_data_fetched", profileListener);
        EventBus.getInstance().unregister("request_profile_data", profileRequestListener);
        EventBus.getInstance().unregister("show_order_listing", orderListingListener);
        EventBus.getInstance().unregister("move_to_page", moveToPageListener);
        EventBus.getInstance().unregister("return_filed", returnFiledListener);
        EventBus.getInstance().unregister("WISH_LIST_UPDATE", wishListListener);
        EventBus.getInstance().unregister("location_click", locationClickListener);
        try {
            this.cartRefreshTimer.cancel();

        } catch (Exception exc) {
            exc.printStackTrace();
        }
        try {
            if (this.locationApiClient != null) {
                this.locationApiClient.disconnect();
            }

        } catch (Exception exc) {

            exc.printStackTrace();
        }
    }

    /**
     * Acts only while no zone is stored. It stops updates and fetches the zone for this location;
     * fixes arriving after a zone is saved are ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
        String currentZone = PrefsHelper.getString(this, "currentZone", null);
        if (location != null && !AppUtils2.isNotEmpty(currentZone)) {
            this.stopLocationUpdates();
            NetworkRequests.fetchZoneForLocation(this, location);
        }
    }

    /**
     * Saves the UTM source and tries the liker link from the intent's data, then stores the intent
     * for onPostResume. While the notify_visitor preference is on, which is its default, intents
     * with source notifyvisitor are opened here by fragmentName: a category list, home, a product
     * page or a listing by object type. Each of those clears pendingIntent, so onPostResume does
     * not handle it again; newIntentPending stays set until a later intent fills pendingIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getData() != null) {
            AppUtils.saveUtmSource(this, intent.getData());

            handleLikerDeepLink(intent.getData().toString());
        }
        this.pendingIntent = intent;
        this.newIntentPending = true;

        if (PrefsHelper.getBoolean(this, "notify_visitor", true) && intent != null) {
            if (intent.getStringExtra("source") != null) {
                if ("notifyvisitor".equalsIgnoreCase(intent.getStringExtra("source"))) {
                    this.skipHomeFragment = true;
                    String fragmentName = intent.getStringExtra("fragmentName");
                    if (fragmentName != null && fragmentName.equals("NewHomeCategoryFragment")) {
                        try {
                            String categoryId = intent.getStringExtra("category_id");
                            String categoryName = intent.getStringExtra("category_name");
                            // The category list opens as type C with group position 0 and no data
                            // array.
                            CategoryListFragment categoryListFragment = new CategoryListFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "C");
                            bundle.putString("groupposition", "0");
                            bundle.putString("category", categoryName);
                            bundle.putString("category_id", categoryId);
                            bundle.putParcelableArray("data", null);
                            categoryListFragment.setArguments(bundle);
                            this.pendingIntent = null;
                            this.replaceFragment(categoryListFragment, "category");
                            return;
                        } catch (Exception exception) {
                            LogUtils.logException(exception);
                        }
                        return;
                    }
                    if (fragmentName != null && fragmentName.equals("NewHomeFragment")) {
                        this.pendingIntent = null;
                        // Home opens under the tag "category", the same tag the other
                        // notifyvisitor screens use.
                        this.replaceFragment(new HomeFragment(), "category");
                        return;
                    }
                    if (fragmentName != null && fragmentName.equals(
                            "ProductDetailsFragment")) {
                        try {
                            String productId = intent.getStringExtra("product_id");
                            String productName = intent.getStringExtra("product_name");
                            ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("product_name", productName);
                            bundle.putString("product_id", productId);
                            productDetailFragment.setArguments(bundle);
                            this.pendingIntent = null;
                            this.replaceFragment(productDetailFragment, "category");
                            return;
                        } catch (Exception exception) {
                            LogUtils.logException(exception);
                        }
                        return;
                    }

                    if (fragmentName != null && fragmentName.equals("PLPFragment")) {
                        try {

                            String categoryId = intent.getStringExtra("category_id");
                            String objectType = intent.getStringExtra("object_type");
                            this.pendingIntent = null;
                            // A listing link routes by the object_type extra, with the category id
                            // converted to a number.
                            DeepLinkRouter.openByType(objectType, this, NumberUtils.parseIntOrZero(categoryId), "", "");
                        } catch (Exception exception) {
                            LogUtils.logException(exception);
                        }

                    }

                }
            }
        }

    }

    /**
     * The bookmark opens saved posts for logged-in users and otherwise starts login for request
     * 9003. The CluesBucks item opens its activity, and the search bar starts SearchActivity for
     * result 1001. The superclass result is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        if (id != R.id.action_bookmark) {
            if (id != R.id.action_cb) {
                if (id == R.id.action_search_bar) {
                    String baseApiName = null;
                    Intent searchActivityIntent = new Intent(this, SearchActivity.class);
                    // The current title is passed to search unless a product list whose
                    // baseApiName is set and not "search" is on top. A null or "search"
                    // baseApiName, or any other fragment, sends the title along.
                    if (getSupportActionBar() != null && getSupportActionBar().getTitle() != null) {
                        Fragment fragment = AppUtils2.getCurrentFragment(this);
                        if (fragment instanceof ProductListFragment) {
                            baseApiName = ((ProductListFragment) fragment).baseApiName;
                        }
                        if (baseApiName == null || baseApiName.equalsIgnoreCase("search")) {
                            searchActivityIntent.putExtra("title", getSupportActionBar().getTitle().toString());
                        }

                    }
                    HomeActivity.this.startActivityForResult(searchActivityIntent, 1001);
                    this.overridePendingTransition(0, 0);
                }
            } else {
                Intent intent = new Intent(this, CluesBuckActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(0, 0);
            }
        } else {
            // Clears bottomNavActive, so the saved posts screen is treated as a page reached from
            // the menu rather than a tab.
            bottomNavActive = false;
            if (isLoggedIn) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_from_save_post", true);
                Fragment fragment = new PostListFragment();
                fragment.setArguments(bundle);
                this.addFragmentWithAnimation(fragment, "favourite_items", true, 1);
            } else {
                awaitingSavePostLogin = true;
                Intent intent = new Intent(this, LoginActivity.class);
                this.startActivityForResult(intent, 9003);
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Acts on what the receivers, bus listeners and onNewIntent stored while the activity was
     * away, in this order: order placed, new intent, product page, order listing, move to page,
     * cart, CluesBucks, Refer and Earn, and the offline cart. Each flag is cleared before its
     * action, except newIntentPending, which stays set until a stored intent is present.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppUtils2.hideKeyboard(this);
        // An order just placed pops all fragments before any other pending screen opens.
        if (this.placeOrderReceived) {
            this.placeOrderReceived = false;
            this.popAllFragments();
        }

        if (this.newIntentPending) {

            Intent intent = this.pendingIntent;

            if (intent != null) {

                this.newIntentPending = false;
                this.handleNewIntentData(intent);
            }
        }

        if (this.openPdpPending) {

            this.openPdpPending = false;

            Intent intent = this.pdpIntent;

            if (intent != null) {

                // The broadcast's extras are used directly as the product fragment's arguments.
                // Without extras nothing opens, and the stored intent is dropped either way.
                Bundle extras = intent.getExtras();

                if (extras != null) {

                    Fragment productDetailFragment = new ProductDetailFragment();
                    extras.getString("product_name");
                    extras.getString("product_id");
                    productDetailFragment.setArguments(extras);
                    this.addFragment(productDetailFragment, "product_detail");
                }
                this.pdpIntent = null;
            }
        }
        if (this.showOrderListingPending) {
            this.showOrderListingPending = false;
            this.addFragmentWithAnimation(new OrdersTabsFragment(), OrdersTabsFragment.class.getName(), true, 1);
        }

        // Needs both the flag and the bundle; object_id reads as 0 when the key is absent.
        if (this.moveToPagePending && this.moveToPageBundle != null) {
            this.moveToPagePending = false;
            int objectId = this.moveToPageBundle.getInt("object_id");
            String objectType = this.moveToPageBundle.getString("object_type");
            String seoName = this.moveToPageBundle.getString("seo_name");
            DeepLinkRouter.getInstance().routeCategoryOrSearch(this, objectType, seoName,
                    objectId, false, "", "", "");
        }

        if (this.openCartPending) {

            this.openCartPending = false;
            this.openCart(false, null);
        }

        if (this.openCbPending) {

            this.openCbPending = false;
            this.addFragmentWithAnimation(new CluesBucksFragment(), CluesBucksFragment.class.getName(), true, 1);
        }

        if (this.referNEarnPending) {

            this.referNEarnPending = false;
            // Open Refer N Earn Screen
            Fragment currentFragment = AppUtils2.getCurrentFragment(this);

            if (currentFragment != null) {

                if (!(currentFragment instanceof ReferAndEarnFragment)) {
                    // Uses the same guard as openReferNEarn but leaves the bell panel as it is.
                    this.addFragmentOptionalBackStack(new ReferAndEarnFragment(), "refer_n_earn", true);
                }
            }

        }

        // Opens the cart once when is_offline_screen_displayed was stored as false, setting it
        // back to true first. The default of true means nothing happens when the key is absent.
        if (!PrefsHelper.getBoolean(this, "is_offline_screen_displayed", true)) {
            PrefsHelper.putBoolean(this, "is_offline_screen_displayed", true);
            this.addFragment(new CartFragment(), "cart");
        }
    }

    /**
     * Runs on each invalidateOptionsMenu. Account-style screens hide search, cart and bell. All
     * other screens clear bottomNavActive, hide the search bar only on home, show the cart, and
     * show the bell once there are notifications or it has been shown before. The old search item
     * stays visible only on the orders tabs, and the bookmark only on the unfiltered community
     * feed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {

            Fragment currentFragment = AppUtils2.getCurrentFragment(this);
            menu.findItem(R.id.action_bell_notification).setVisible(true);
            if (!(currentFragment instanceof OrdersTabsFragment) && menu.findItem(R.id.action_search) != null) {

                menu.findItem(R.id.action_search).setVisible(false);
            }

            String currentBottomNavigationSelected = (String) this.bottomBarView.getTag();

            if (currentFragment instanceof CartFragment || currentFragment instanceof CluesBucksFragment2 || currentFragment instanceof CluesBucksFragment || currentFragment instanceof StaticPageFragment ||
                    (currentFragment instanceof WishlistFragment && !"wishlist".equalsIgnoreCase(currentBottomNavigationSelected))
                    || currentFragment instanceof ReferAndEarnFragment || currentFragment instanceof PostListFragment
                    || currentFragment instanceof MerchantDetailFragment
                    || currentFragment instanceof OrderTrackingFragment
                    || currentFragment instanceof BrandListFragment
                    || currentFragment instanceof HashTagFragment
                    || currentFragment instanceof MostFollowedFragment
            ) {
                // Search, Cart and bell not available for above fragments.
                if (menu.findItem(R.id.action_search) != null) {

                    menu.findItem(R.id.action_search).setVisible(false);
                }
                menu.findItem(R.id.action_search_bar).setVisible(false);
                menu.findItem(R.id.action_cart).setVisible(false);
                menu.findItem(R.id.action_bell_notification).setVisible(false);
            } else { // All other Fragments
                bottomNavActive = false;

                if (currentFragment instanceof HomeFragment) {
                    menu.findItem(R.id.action_search_bar).setVisible(false);

                } else {
                    menu.findItem(R.id.action_search_bar).setVisible(true);

                }

                menu.findItem(R.id.action_cart).setVisible(true);


                // After the first time the bell is shown, bellShown keeps it visible at count 0.
                if (this.notificationCount == 0 && !bellShown) {
                    menu.findItem(R.id.action_bell_notification).setVisible(false);
                } else {
                    bellShown = true;
                    menu.findItem(R.id.action_bell_notification).setVisible(true);
                }
            }

            isLoggedIn = PrefsHelper.getBoolean(this, "login_status_new", false);

            // The bookmark is shown only on the community feed without filters.
            if ((currentFragment instanceof PostListFragment && !((PostListFragment) currentFragment).hasFilters())) {
                menu.findItem(R.id.action_bookmark).setVisible(true);
            } else {
                menu.findItem(R.id.action_bookmark).setVisible(false);
            }


            if (currentFragment instanceof CluesBucksFragment2 && isLoggedIn) {
                menu.findItem(R.id.action_cb).setVisible(false);
            } else {
                menu.findItem(R.id.action_cb).setVisible(false);
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    /**
     * Checks for a Play update on each resume, with onSuccess as the listener, then handles work
     * left pending. That covers cart tracking unless the previous page was checkout success,
     * reloading the order tabs after a filed return, refreshing My Account, and reopening a static
     * page's URL after a profile fetch. profileDataPending is cleared by whichever of My Account
     * or a static page is on top.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this);
            this.updateHeaderSeparator();
            AppUtils2.hideKeyboard(this);

            try {

                AdWordsTracker.getInstance(HomeActivity.this).enableUsageReporting();

            } catch (Exception exc) {

                LogUtils.logException(exc);
            }
            Fragment currentFragment = AppUtils2.getCurrentFragment(this);
            // The cart state is tracked on each resume of the cart, except directly after the
            // checkout success page.
            if (currentFragment instanceof CartFragment
                    && !"Home:Checkout:Success".equalsIgnoreCase(AnalyticsTracker.previousPageName)) {
                ((CartFragment) currentFragment).trackCartState("cart");
            }
            if (currentFragment instanceof OrdersTabsFragment && returnFiledPending) {
                ((OrdersTabsFragment) currentFragment).reloadTabs();
                returnFiledPending = false;
            }
            if (AppUtils2.getCurrentFragment(this) instanceof MyAccountFragment) {
                MyAccountFragment myAccountFragment = (MyAccountFragment) AppUtils2.getCurrentFragment(this);
                if (profileDataPending) {
                    profileDataPending = false;
                    myAccountFragment.refreshAfterLogin();
                }
                myAccountFragment.refreshAll();

            }
            if (currentFragment instanceof StaticPageFragment
                    && !((StaticPageFragment) currentFragment).getCurrentUrl().equalsIgnoreCase("")) {
                if (profileDataPending) {
                    profileDataPending = false;
                    ((StaticPageFragment) currentFragment).openUrl(((StaticPageFragment) currentFragment).getCurrentUrl());
                }

            }


        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
    }

    /**
     * Tags logged-in users in Google Analytics and fetches the Adobe visitor id on a background
     * thread until one is stored. MoEngage may then show an in-app message.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (PrefsHelper.getBoolean(HomeActivity.this, "login_status_new", false)) {
                GoogleTracker.trackCustomDimension(this, "HomeScreen", "LoggedIn User", 1);
            }
            if (!AppUtils2.isNotEmpty(PrefsHelper.getString(this, "omniture_visiter_marketing_id", ""))) {
                new Thread(() -> this.fetchOmnitureVisitorId()).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.moengage.inapp.MoEInAppHelper.getInstance().showInApp(this);
    }

    /**
     * Resets the count and hides the badge, then toggles the panel.
     */
    public void showBellNotification(View v) {
        this.notificationCount = 0;

        this.updateBellCount();

        if (this.bellNotificationView.getVisibility() == View.VISIBLE) {
            this.bellNotificationView.setVisibility(View.GONE);
            return;
        }
        this.bellNotificationView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the cart is told about updates, always with isError passed as false. On the product
     * page, a toast reports that the VIP Gold subscription was removed.
     */
    @Override
    public void onCartUpdated(CartBean cartBean, int position, boolean isReloadPage, boolean isError) {
        Fragment fragment = AppUtils2.getCurrentFragment(this);
        if (fragment instanceof CartFragment) {
            ((CartFragment) fragment).onCartUpdated(cartBean, position, isReloadPage, false);
        } else if (fragment instanceof ProductDetailFragment) {

            Toast.makeText(this, "VIP Gold Subscription Removed from Cart", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached from the logo and the home tab. It clears the saved state and pending location
     * click, turns autofill on, closes the drawer and enables the bottom bar before popping all
     * fragments.
     */
    public void goHome() {
        AppConfig.savedState = null;
        locationClickPending = false;
        AppConfig.isAutoFillEnabled = true;
        this.closeDrawer();

        // Enable slide drawer for home
        AppUtils.updateBottomBar(this, true);

        popAllFragments();

        this.updateSearchLayout();
    }

    /**
     * The merged list's size becomes the bell count, and the menu is invalidated so
     * onPrepareOptionsMenu can show the bell. A positive count shows the badge, header count and
     * list and hides the empty text; zero does the opposite. Item clicks go to onBellItemClick
     * with this same list.
     */
    public void populateBellNotifications(final SalesBoosterBean salesBoosterBean) {
        ListView listView = (ListView) this.findViewById(R.id.lv_bell);
        TextView textView = (TextView) this.findViewById(R.id.tv_bell);
        final List list = DeepLinkRouter.getInstance().mergeSaleBoosterData(salesBoosterBean);
        notificationCount = list.size();
        invalidateOptionsMenu();
        try {
            if (this.notificationCount > 0) {
                if (this.bellCountView != null) {
                    this.bellCountView.setText("" + this.notificationCount);
                    ((TextView) this.findViewById(R.id.tv_header_sales_booster)).setText("Notifications (" + this.notificationCount + ")");
                    this.bellCountView.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            } else {
                if (this.bellCountView != null) {
                    this.bellCountView.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }

        if (this.notificationCount > 0) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
        // A new adapter and click listener are set on each call, so the panel always reflects the
        // latest merged list.
        listView.setAdapter(new SaleBoosterAdapter(this, list));
        listView.setOnItemClickListener((parent, view, position, id) -> this.onBellItemClick(list, parent, view, position, id));
    }

    /**
     * The arguments are reordered on the way to openObjectDetail, which takes the same values
     * under the same names. Keep this mapping in step with any change to either signature.
     */
    public View.OnClickListener createObjectClickListener(final String objectType, final int pid, final String title, final int cid, final String so, final int recCount, final String la, final String dynamicUrl, final String type, final String slug) {
        return view -> this.openObjectDetail(objectType, pid, cid, slug, type, dynamicUrl, so, recCount, la, title, view);
    }

    /**
     * Does nothing until onSuccess has stored update info.
     */
    public void startPendingUpdate() {

        AppUpdateInfo savedPendingInfo =
                appUpdateInfo;

        if (savedPendingInfo != null) {
            startUpdateFlow(savedPendingInfo);

        }
    }

    /**
     * Only page 1 does anything: it starts Facebook login with the given fixed flags.
     */
    public void handlePageRequest(int page) {
        if (page == 1) {
            this.startFacebookLogin(1, false, true, null, false, false, false,
                    false, false);
        }
    }

    /**
     * Connection failures are ignored, so no location updates start and no zone is looked up.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Stores any non-null info, and flags an update as available when one is offered or a
     * developer-triggered update is already in progress. Other states leave the flag as it was.
     */
    @Override
    public void onSuccess(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo != null) {
            this.appUpdateInfo = appUpdateInfo;

            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                AppUtils.setAppUpdateAvailable(this, true);
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                AppUtils.setAppUpdateAvailable(this, true);
            }
        }
    }

    /**
     * Lets ContextAction callers use the activity itself as the context, as onLikeFlowComplete
     * does when clearing liker data.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Whether the home screen shows, as the older tab containers (BaseControllerFragment) report
     * when they show another screen.
     */
    private static boolean homeScreenVisible = true;

    /**
     * Static, so the value is shared by every instance of this activity rather than stored per
     * screen.
     */
    public static void setHomeScreenVisible(boolean visible) {
        homeScreenVisible = visible;
    }

}
