/*
 * Drives a push payload through the real messaging service and checks what it posts and where
 * tapping it leads. moengagePush builds the payload Bundle. deliver hands that Bundle to a freshly
 * set-up service and reads back every notification held by the application's NotificationManager.
 * tap replays a notification's content intent into a fully set-up HomeActivity. The tests then
 * check the title shown, the fragment opened, the sender filter and the tracking values saved in
 * prefs.
 */
package com.veldania.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.veldania.HomeActivity;
import com.veldania.ServerTestBase;
import com.veldania.VeldaniaBaseMessagingService;
import com.veldania.fragments.RecentlyViewedFragment;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A push payload delivered to the messaging service, as the push stand-in hands it over, and its routing. */
public class PushNotificationTest extends ServerTestBase {

    /**
     * Every payload carries the sender, title, alert text and target activity, and extra is read
     * as key/value pairs, so ("view", "recently_viewed") adds view=recently_viewed, while an odd
     * count throws on extra[i + 1].
     */
    private static Bundle moengagePush(String... extra) {
        Bundle data = new Bundle();
        data.putString("push_from", "moengage");
        data.putString("gcm_title", "Still thinking?");
        data.putString("gcm_alert", "Your recently viewed products");
        data.putString("gcm_activityName", HomeActivity.class.getName());
        for (int i = 0; i < extra.length; i += 2) data.putString(extra[i], extra[i + 1]);
        return data;
    }

    /**
     * A new service is set up on each call, but the notification manager belongs to the
     * application, so notifications posted by earlier calls in the same test are still in the
     * returned list.
     */
    private static List<Notification> deliver(Bundle data) {
        VeldaniaBaseMessagingService service = Robolectric.setupService(VeldaniaBaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * getSavedIntent recovers the Intent wrapped inside the PendingIntent, and setup() takes the
     * activity through create, start and resume so it handles that intent as it would after a real
     * tap.
     */
    private static HomeActivity tap(Notification notification) {
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(HomeActivity.class, open).setup().get();
    }

    @Test
    public void pushOpensItsTargetScreen() {
        List<Notification> shown = deliver(moengagePush("view", "recently_viewed"));
        assertEquals(1, shown.size());
        assertEquals("Still thinking?", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        HomeActivity home = tap(shown.get(0));
        // The fragment switch may land after setup returns, so the test waits for it before
        // asserting.
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof RecentlyViewedFragment);
        assertTrue(AppUtils2.getCurrentFragment(home) instanceof RecentlyViewedFragment);
    }

    @Test
    public void pushFromAnotherSenderShowsNothing() {
        // Two rejections are checked, first a payload with no sender field and then the expected
        // sender plus the uninstall-tracking flag, and the second check only means something
        // because the first posted nothing into the shared manager.
        Bundle data = moengagePush("view", "recently_viewed");
        data.remove("push_from");
        assertTrue(deliver(data).isEmpty());
        data.putString("push_from", "moengage");
        data.putString("af-uinstall-tracking", "1");
        assertTrue(deliver(data).isEmpty());
    }

    @Test
    public void pushCampaignFieldsMakeTheTrackingCode() {
        HomeActivity home = tap(deliver(moengagePush("mcid", "c42", "utm_source", "moengage", "utm_medium", "push",
                "utm_campaign", "sale", "icid", "t9", "utm_content", "home")).get(0));
        // The six campaign fields are joined with colons in the order mcid, utm_source,
        // utm_medium, utm_campaign, icid, utm_content, so c42, the source, push, sale, t9 and home
        // become one colon-separated string.
        assertEquals("c42:moengage:push:sale:t9:home", PrefsHelper.getString(home, "tracking_code", ""));
        // the marketing channel kept for the next days: an unknown mcid is "Others", the detail is the tracking code
        assertEquals("Others", PrefsHelper.getString(home, "marketingchannel_sevendayschannelvalue", ""));
        assertEquals("c42:moengage:push:sale:t9:home", PrefsHelper.getString(home, "marketingchannel_onedayschanneldetail", ""));
    }

    @Test
    public void aProductPushOpensThatProduct() {
        // Object type P with an object_id is expected to open the product page, with the id handed
        // on as the fragment's product_id argument.
        HomeActivity home = tap(deliver(moengagePush("object_type", "P", "object_id", "1001")).get(0));
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof ProductDetailFragment);
        assertEquals("1001", AppUtils2.getCurrentFragment(home).getArguments().getString("product_id"));
    }
}
