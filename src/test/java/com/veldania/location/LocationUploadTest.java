package com.veldania.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.veldania.ServerTestBase;
import com.veldania.db.SQLiteDbHelper;
import com.veldania.receivers.StartLocationReceiver;
import com.veldania.services.SendUserLocationToServerDBService;
import com.veldania.utils.PrefsHelper;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A fix from the location stand-in is stored for the signed-in user and sent to the server. */
public class LocationUploadTest extends ServerTestBase {

    private static List<?> lastUpload() {
        Object last = null;
        for (Map<String, Object> e : server.events()) {
            if ("v1/geo/usergeo".equals(e.get("path"))) last = e.get("params");
        }
        return (List<?>) last;
    }

    private static Intent tick(Application app) {
        new StartLocationReceiver().onReceive(app, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void fixIsSentToTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putString(app, "user_id", "7");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();

        Intent upload = tick(app);
        assertEquals(SendUserLocationToServerDBService.class.getName(), upload.getComponent().getClassName());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        Robolectric.buildIntentService(SendUserLocationToServerDBService.class, upload).create().handleIntent();
        waitFor(() -> lastUpload() != null);
        Map<?, ?> sent = (Map<?, ?>) lastUpload().get(0);
        assertEquals("7", sent.get("uid"));
        Map<?, ?> point = (Map<?, ?>) ((List<?>) sent.get("geoPoint")).get(0);
        assertEquals("12.97", String.valueOf(point.get("lat")));
        waitFor(() -> SQLiteDbHelper.getInstance(app).getUserLatLonData() == null);
    }
}
