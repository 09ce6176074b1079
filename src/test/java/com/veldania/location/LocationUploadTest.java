/*
 * Checks the location pipeline: a start broadcast asks for the upload service, a reading from the
 * shadow location manager is stored for the signed-in user and posted to the test server, and GPS
 * coming on triggers one address lookup through a shadowed geocoder. It also checks that a
 * network-only reading is taken once, that the map fragment survives recreation, and that the
 * account menu's pincode dialog sets or keeps the delivery zone. Static location service state is
 * cleared before each test. The main looper is idled after each step so queued callbacks have run
 * before anything is asserted.
 */
package com.veldania.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.db.SQLiteDbHelper;
import com.veldania.fragments.MapMerchantsFragment;
import com.veldania.properties.AppConfig;
import com.veldania.receivers.StartLocationReceiver;
import com.veldania.services.FusedLocationService;
import com.veldania.services.SendUserLocationToServerDBService;
import com.veldania.utils.Constants;
import com.veldania.utils.PrefsHelper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A fix from the location stand-in is stored for the signed-in user and sent to the server; GPS coming on looks up
 * the fix's address; the account menu's pincode dialog sets the delivery zone.
 */
public class LocationUploadTest extends ServerTestBase {

    /** The location service's client and manager are static and live on in the test JVM, bound to an earlier test's app. */
    @Before
    public void freshLocationClient() throws Exception {
        // getDeclaredField plus setAccessible reaches each field whatever its access, and null is
        // passed as the target because both fields are static.
        java.lang.reflect.Field client = FusedLocationService.class.getDeclaredField("googleApiClient");
        client.setAccessible(true);
        client.set(null, null);
        java.lang.reflect.Field manager = FusedLocationService.class.getDeclaredField("locationManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** The platform geocoder: one address, in three lines, for any point. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // The arguments are ignored, so every point gets this same three-line address.
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "12 MG Road");
            address.setAddressLine(1, "Ashok Nagar, Bengaluru");
            address.setAddressLine(2, "Karnataka 560001");
            return Collections.singletonList(address);
        }
    }

    /**
     * Builds a GPS-provider location at the given point, stamped with the current time; callers
     * may change its provider afterwards.
     */
    private static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /**
     * Scans every recorded server event and keeps the params of the last one on the geo upload
     * path, so a later upload wins; returns null until one is seen.
     */
    private static List<?> lastUpload() {
        Object last = null;
        for (Map<String, Object> e : server.events()) {
            if ("v1/geo/usergeo".equals(e.get("path"))) last = e.get("params");
        }
        return (List<?>) last;
    }

    /**
     * Delivers the receiver's broadcast directly, idles the main looper so any posted work runs,
     * and returns the next service the app asked to start, or null if none.
     */
    private static Intent tick(Application app) {
        new StartLocationReceiver().onReceive(app, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void fixIsSentToTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        // The upload must carry this id as uid.
        PrefsHelper.putString(app, "user_id", "7");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned on and the looper idled, so provider-change callbacks have run before the
        // broadcast.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();

        // The broadcast must ask for the upload service; its intent is kept and run by hand once a
        // reading has arrived.
        Intent upload = tick(app);
        assertEquals(SendUserLocationToServerDBService.class.getName(), upload.getComponent().getClassName());
        // The simulated reading reaches the registered listener only once the looper is idled.
        shadowOf(manager).simulateLocation(fix(12.97, 77.59));
        shadowOf(Looper.getMainLooper()).idle();

        // handleIntent runs the service's work on the test thread with the saved intent.
        Robolectric.buildIntentService(SendUserLocationToServerDBService.class, upload).create().handleIntent();
        waitFor(() -> lastUpload() != null);
        // Params are a list whose first entry holds uid and a geoPoint list; lat is compared
        // through String.valueOf so the stored number type does not matter.
        Map<?, ?> sent = (Map<?, ?>) lastUpload().get(0);
        assertEquals("7", sent.get("uid"));
        Map<?, ?> point = (Map<?, ?>) ((List<?>) sent.get("geoPoint")).get(0);
        assertEquals("12.97", String.valueOf(point.get("lat")));
        // After the upload the local store must end up with no saved point.
        waitFor(() -> SQLiteDbHelper.getInstance(app).getUserLatLonData() == null);
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void switchingGpsOnLooksUpTheAddressOfTheFix() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Turning GPS off first shows that no listener is registered; a lookup is expected only
        // when GPS comes on.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty()); // only GPS coming on starts a lookup
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(manager).simulateLocation(fix(12.97, 77.59));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12 MG Road Ashok Nagar", Constants.currentAddress);
        assertEquals("Ashok Nagar, Bengaluru", Constants.currentLocationAddress);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty()); // one fix is enough
    }

    @Test
    public void withGpsOffOneNetworkFixIsEnough() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // GPS off and network on; the reading's provider is then switched to network to match the
        // only enabled provider.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        tick(app);
        Location fix = fix(12.97, 77.59);
        fix.setProvider(LocationManager.NETWORK_PROVIDER);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Stored as latitude and longitude joined by a comma with no space, so 12.97 and 77.59
        // give the string compared here.
        assertEquals("12.97,77.59", Constants.USER_LOCATION_CORDINATES);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty()); // one fix is enough
    }

    @Test
    public void theNeighbourhoodMapComesBackWhenItsActivityIsRecreated() {
        Application app = RuntimeEnvironment.getApplication();
        // Static AppConfig fields are set before the fragment exists: the name is what its text
        // field must show, the preferences are where deliver-here must save it.
        AppConfig.preferences = app.getSharedPreferences("veldania", 0);
        AppConfig.locationName = "Ashok Nagar";
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment under the tag map before the recreate; most constructor
        // arguments are null or empty.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                new MapMerchantsFragment(host.get(), null, null, null, null, null, null, null, "", null), "map").commitNow();
        host.recreate(); // a rotation
        // Recreate builds a new activity whose fragment manager restores the fragment, so it is
        // looked up again by tag rather than kept from before.
        Fragment map = host.get().getSupportFragmentManager().findFragmentByTag("map");
        assertEquals("Ashok Nagar", ((TextView) map.getView().findViewById(R.id.et_currentlocation)).getText().toString());
        map.getView().findViewById(R.id.btn_deliver_here).performClick();
        waitFor(() -> "Ashok Nagar".equals(AppConfig.preferences.getString("locationName", "")));
    }

    /** Lets queued frames run, so the menu lays out its rows. */
    private static boolean drawn() {
        // Advances the main looper by 100 ms of simulated time and returns true so it can lead an
        // && inside a waitFor condition.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return true;
    }

    /** Opens the account tab's "Change Location" link (a guest's second row), and returns the pincode dialog it shows. */
    private static Dialog changeLocation() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The account list and its location row are built after the click, hence the two waits,
        // each advancing the looper on every check.
        home.findViewById(R.id.tv_bottom_nav_account).performClick();
        waitFor(() -> drawn() && home.findViewById(R.id.rv_my_account_list) != null);
        RecyclerView menu = home.findViewById(R.id.rv_my_account_list);
        waitFor(() -> drawn() && menu.findViewById(R.id.location) != null);
        menu.findViewById(R.id.location).performClick();
        // The latest dialog shown anywhere is taken as the pincode dialog.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The caller keeps the dialog, so repeated submits go through the same one.
     */
    private static void submit(Dialog dialog, String pincode) {
        ((EditText) dialog.findViewById(R.id.et_pincode)).setText(pincode);
        dialog.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // a phone: the default screen is too short for the account menu to lay out its second row
    public void aPincodeFromTheAccountMenuSetsTheZone() {
        Dialog dialog = changeLocation();
        // A six-digit code the server knows closes the dialog at once; zone and city come later
        // from the server's answer, hence the wait before the city is read.
        submit(dialog, "560001");
        assertFalse(dialog.isShowing());
        waitFor(() -> "S01".equals(PrefsHelper.getString(RuntimeEnvironment.getApplication(), "currentZone", "")));
        assertEquals("Bengaluru", PrefsHelper.getString(RuntimeEnvironment.getApplication(), "zoneCityName", ""));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // a phone: the default screen is too short for the account menu to lay out its second row
    public void aMissingOrShortPincodeKeepsTheOldZone() {
        // A prior zone is stored first so the test can show it survives both refused codes.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "currentZone", "N01");
        Dialog dialog = changeLocation();
        // An empty field and a four-digit code each get their own toast, and the dialog stays open
        // for another try.
        submit(dialog, "");
        assertEquals("Please enter pincode", ShadowToast.getTextOfLatestToast());
        submit(dialog, "5600");
        assertEquals("Enter correct pincode", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Gives pending work a pass before checking that the stored zone is unchanged.
        waitFor(() -> true);
        assertEquals("N01", PrefsHelper.getString(RuntimeEnvironment.getApplication(), "currentZone", ""));
    }
}
