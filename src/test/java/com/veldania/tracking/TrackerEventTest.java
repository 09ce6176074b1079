/*
 * Checks the event sent when a product page is viewed. Preferences are set as the app would hold
 * them, a session id is made, and HomeActivity opens a product by deep link. The test then
 * searches the server's recorded events for one whose parameters carry &&products.
 */
package com.veldania.tracking;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.veldania.HomeActivity;
import com.veldania.ServerTestBase;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.DeepLinkHandler;
import com.veldania.utils.PrefsHelper;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The first-party tracker's events, as the replacement server records them. */
public class TrackerEventTest extends ServerTestBase {

    /** The body of the last tracked event whose parameters hold the key. */
    private static Map<?, ?> lastTracked(String key) {
        Map<?, ?> last = null;
        // Later matches overwrite earlier ones, so the last matching event wins; the result is
        // null if none matches.
        for (Map<String, Object> e : server.events()) {
            Object params = ((Map<?, ?>) e.get("params")).get("parameters");
            if (params instanceof Map && ((Map<?, ?>) params).containsKey(key)) last = (Map<?, ?>) e.get("params");
        }
        return last;
    }

    @Test
    public void openingAProductSendsItsPageView() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putBoolean(app, "is_logger_enable", true); // the start config's switch
        PrefsHelper.putString(app, "currentZone", "S01");
        PrefsHelper.putString(app, "pinCodeForZone", "560001"); // a zone the shopper picked by pincode
        AppUtils2.initSessionId(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The base URL comes from the veldania.server system property, so the product path
        // resolves against the test server.
        new DeepLinkHandler(home).handleDeepLink(System.getProperty("veldania.server") + "nokta-n5-smartphone-64-gb",
                null, false, "", true, false);
        waitFor(() -> lastTracked("&&products") != null);
        Map<?, ?> event = lastTracked("&&products");
        assertEquals("Android_Track", event.get("event_type"));
        Map<?, ?> page = (Map<?, ?>) event.get("parameters");
        assertEquals("Product View", page.get("cat.pageType"));
        assertEquals(";1001;1;9999;;eVar36=Mobile Phones", page.get("&&products"));
        assertEquals("Nokta N5 Smartphone 64 GB - In stock", page.get("myapp.p_info"));
        // Loc.Attr is the currentZone from preferences, S01, followed by Manual.
        assertEquals("S01|Manual", page.get("Loc.Attr"));
    }
}
