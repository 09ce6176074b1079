/*
 * Drives a started home screen, kept as home and controller by the shared test base, through its
 * edge cases. These are a guest's drawer header, local and server pincode checks, location
 * requests once a zone is stored, an empty offers bell, leaving without an exit banner, and rating
 * the app with nothing able to open it. Two tests post on the event bus after the home, or its
 * feed, has gone. Each test acts through views, broadcasts, the event bus or the activity
 * controller, then reads toasts, dialogs, started activities, preferences or the shadow location
 * manager's listeners.
 */
package com.veldania.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.eventbus.EventBus;
import com.veldania.fragments.CategoryListFragment;
import com.veldania.activities.login.LoginActivity;
import com.veldania.properties.AppConfig;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.NetworkRequests;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the home shell's jobs rest on. */
public class HomeShellRulesTest extends HomeTestBase {

    @Test
    public void drawerHeaderAsksAGuestToLogIn() {
        ExpandableListView drawer = home.findViewById(R.id.left_drawer);
        // Clicks only once the drawer has an adapter, since before then there is no row at
        // position 0 to hit; as a guest that row must start the login screen.
        waitFor(() -> drawer.getExpandableListAdapter() != null);
        drawer.performItemClick(null, 0, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pincodeIsCheckedHereThenByTheServer() {
        EditText pin = home.findViewById(R.id.pincode);
        // Three inputs in order: an empty field and a four-digit code are each refused on the spot
        // with their own toast, read at once; a six-digit code passes locally and the server's
        // answer comes later, hence the wait.
        pin.setText("");
        home.findViewById(R.id.submit_pincode).performClick();
        assertEquals("Enter pincode.", ShadowToast.getTextOfLatestToast());
        pin.setText("5600");
        home.findViewById(R.id.submit_pincode).performClick();
        assertEquals("Enter correct pincode.", ShadowToast.getTextOfLatestToast());
        pin.setText("999999");
        home.findViewById(R.id.submit_pincode).performClick();
        waitFor(() -> "Pincode Not Found.".equals(ShadowToast.getTextOfLatestToast()));
        // A not-found answer must leave no zone city name stored.
        assertEquals("", PrefsHelper.getString(home, "zoneCityName", ""));
    }

    @Test
    public void withAZoneNoLocationIsRequested() {
        LocationManager gps = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // Counts the listeners the first home registered, then builds a second home with a zone
        // already stored; the count must not grow.
        waitFor(() -> !shadowOf(gps).getRequestLocationUpdateListeners().isEmpty());
        int asking = shadowOf(gps).getRequestLocationUpdateListeners().size();
        PrefsHelper.putString(home, "currentZone", "N01");
        Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        // Gives the second home's startup a pass before the counts are compared.
        waitFor(() -> true);
        assertEquals(asking, shadowOf(gps).getRequestLocationUpdateListeners().size());
    }

    @Test
    public void bellWithoutOffersSaysSo() {
        AppConfig.neverSaveAccounts.add("1002"); // a viewed product with no sales booster
        NetworkRequests.fetchSalesBooster(home);
        waitFor(() -> ((ListView) home.findViewById(R.id.lv_bell)).getAdapter() != null);
        // The wait on the adapter makes sure the answer was handled; with no offers the list is
        // hidden and the text view is shown in its place.
        assertEquals(View.GONE, home.findViewById(R.id.lv_bell).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_bell).getVisibility());
    }

    @Test
    public void withoutAnExitBannerBackLeavesAtOnce() {
        // Waits until an exit banner address has been stored, then clears it, so back finds none
        // and the activity must finish at once.
        waitFor(() -> !PrefsHelper.getString(home, "exit_image_url", "").isEmpty());
        PrefsHelper.putString(home, "exit_image_url", "");
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateAppWithoutAStoreSaysSo() {
        shadowOf(home.getApplication()).checkActivities(true); // no Play Store, no browser
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("rate_the_app"));
        // The rating dialog shows asynchronously; its positive button is clicked once present, and
        // with no activity able to take the intent a toast is expected.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertEquals("Could not open Google Play Store, please install the Google Play app.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedHomeNoLongerHearsTheBus() {
        TextView badge = home.findViewById(R.id.tv_wishlist_count);
        // The full teardown runs before the post, so the badge can only change if the destroyed
        // home still listens on the bus.
        controller.pause().stop().destroy();
        EventBus.getInstance().post("WISH_LIST_UPDATE", 7); // as the wishlist API posts a new count
        // Only checks that the posted count did not appear, not what the badge holds.
        assertNotEquals("7", badge.getText().toString());
    }

    @Test
    public void aHomeFeedThatWasReplacedNoLongerHearsTheBus() {
        RecyclerView feed = current().getView().findViewById(R.id.recyclerView);
        waitFor(() -> feed.getAdapter() != null);
        // A one-element array lets the anonymous observer set a flag the test can read.
        boolean[] redrawn = {false};
        feed.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        // a push that opens a category as the new root, in place of home
        controller.newIntent(new Intent().putExtra("source", "notifyvisitor").putExtra("fragmentName", "NewHomeCategoryFragment")
                .putExtra("category_id", "1").putExtra("category_name", "Mobiles")).postResume();
        // Waits until the category screen is current, so the old feed has been replaced before the
        // post.
        waitForScreen(CategoryListFragment.class);
        EventBus.getInstance().post("bell_update", ""); // as the bell's sales booster answer posts
        // The replaced feed's adapter must get no change notice from the post.
        assertFalse(redrawn[0]);
    }
}
