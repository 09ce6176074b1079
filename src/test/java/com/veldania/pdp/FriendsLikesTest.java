/*
 * Robolectric tests cover sharing a product for likes. The sharer's invite button on the product
 * page starts a share aimed at a chat app, a second user who opens the shared link records a like,
 * and the sharer's liker sheet then lists that user. installWhatsApp makes a text share to the
 * com.whatsapp package resolvable, and the tests scan the activities started for result for the
 * intent aimed at that package. Another test waits for that share to carry the product picture
 * written to the cache. A last test builds a referrer link by hand for a sharer with no account
 * and checks that the like is refused by toast without a crash.
 */
package com.veldania.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.login.LoginActivity;
import com.veldania.dialog.LikerListDialogFragment;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** "Get likes, get a discount": a friend likes through the shared link, and the sharer sees who liked. */
public class FriendsLikesTest extends ServerTestBase {


    /**
     * Without this entry the package manager has no activity for a text/plain ACTION_SEND limited
     * to com.whatsapp, so a share aimed at that package would not resolve.
     */
    private static void installWhatsApp(HomeActivity sharer) {
        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.packageName = "com.whatsapp";
        whatsApp.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(sharer.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp"), whatsApp);
    }

    /**
     * End to end: the link the sharer sends, once opened by a second user, gives one like, and the
     * sharer's liker sheet shows it.
     */
    @Test
    public void aFriendsLikeThroughTheLinkShowsInTheSharersLikerList() {
        // Asha (9001) invites friends to like the phone 1001 from its page, on WhatsApp
        logInAs("asha@example.com", "secret123");
        HomeActivity sharer = ProductPageTest.home();
        View product = ProductPageTest.openProduct(sharer, "nokta-n5-smartphone-64-gb");
        installWhatsApp(sharer);
        product.findViewById(R.id.btn_invite_now).performClick();
        Intent[] share = new Intent[1];
        // Each poll moves the main looper on 100 ms, then drains the activities started for result
        // until one whose intent targets com.whatsapp turns up; other started activities are
        // skipped.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the share waits for the cashback picture's answer, handed on 100 ms later
            for (org.robolectric.shadows.ShadowActivity.IntentForResult i; share[0] == null && (i = shadowOf(sharer).getNextStartedActivityForResult()) != null; )
                if ("com.whatsapp".equals(i.intent.getPackage())) share[0] = i.intent;
            return share[0] != null;
        });
        // The link is the first run of non-whitespace characters starting with http in the shared
        // text.
        Matcher shared = Pattern.compile("http\\S+").matcher(share[0].getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(shared.find());

        // Ravi opens the link she shared
        logInAs("ravi@example.com", "pass1234");
        // The second user follows the link by starting home with an ACTION_VIEW of it; the like is
        // done once the is_auto_like_success preference turns true.
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(shared.group()))).setup();
        waitFor(() -> PrefsHelper.getBoolean(RuntimeEnvironment.getApplication(), "is_auto_like_success", false));

        logInAs("asha@example.com", "secret123");
        HomeActivity home = ProductPageTest.home();
        View page = ProductPageTest.openProduct(home, "nokta-n5-smartphone-64-gb");
        page.findViewById(R.id.tv_liked_count_message).performClick();
        // The liker sheet is a child fragment of the product page's fragment and is found by its
        // tag.
        Fragment pdp = AppUtils2.getCurrentFragment(home);
        waitFor(() -> pdp.getChildFragmentManager().findFragmentByTag("add_liker_dialog_fragment") != null);
        LikerListDialogFragment sheet = (LikerListDialogFragment) pdp.getChildFragmentManager().findFragmentByTag("add_liker_dialog_fragment");
        waitFor(() -> sheet.getView() != null);
        assertEquals("1 People Liked", ((TextView) sheet.getView().findViewById(R.id.tv_liker_count)).getText().toString());
        RecyclerView who = sheet.getView().findViewById(R.id.recyclerview);
        // Measuring and laying the list out in a fixed 480 by 800 box makes it bind its first row,
        // which the test then reads.
        who.measure(0, 0);
        who.layout(0, 0, 480, 800);
        assertEquals("ravi@example.com", ((TextView) who.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_email)).getText().toString());
    }

    /**
     * The invite waits for the product picture: the share that is started carries an image/jpg
     * stream, and the picture has been written to product_whatsapp.jpg in the external cache.
     */
    @Test
    public void theWhatsAppInviteWaitsForTheCashbackPictureAndSharesIt() throws Exception {
        logInAs("asha@example.com", "secret123");
        HomeActivity sharer = ProductPageTest.home();
        View product = ProductPageTest.openProduct(sharer, "nokta-n5-smartphone-64-gb");
        installWhatsApp(sharer);
        // the picture's host is not this machine: its request goes to the replacement server's pictures, and nothing is cached
        com.android.volley.RequestQueue pictures = com.android.volley.toolbox.Volley.newRequestQueue(sharer, new com.android.volley.toolbox.HurlStack(
                url -> url.replace("https://images.store.example/images/", System.getProperty("veldania.server") + "img/")));
        // The singleton's private imageLoader field is swapped by reflection, so the app's image
        // requests go through that queue.
        java.lang.reflect.Field loader = com.veldania.network.VolleySingleton.class.getDeclaredField("imageLoader");
        loader.setAccessible(true);
        loader.set(com.veldania.network.VolleySingleton.getInstance(sharer), new com.android.volley.toolbox.ImageLoader(pictures, new com.android.volley.toolbox.ImageLoader.ImageCache() {
            public android.graphics.Bitmap getBitmap(String url) { return null; }
            public void putBitmap(String url, android.graphics.Bitmap bitmap) { }
        }));
        try {
            product.findViewById(R.id.btn_invite_now).performClick();
            Intent[] share = new Intent[1];
            waitFor(() -> {
                for (org.robolectric.shadows.ShadowActivity.IntentForResult i; share[0] == null && (i = shadowOf(sharer).getNextStartedActivityForResult()) != null; )
                    if ("com.whatsapp".equals(i.intent.getPackage())) share[0] = i.intent;
                // The looper is moved on only while no share has been found, which covers the
                // loader's delivery delay.
                if (share[0] == null) shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // Volley's image loader hands a picture on 100 ms after it has it
                return share[0] != null;
            });
            // when WhatsApp is started, the picture it is handed is in its file
            assertEquals("image/jpg", share[0].getType());
            assertTrue(share[0].getParcelableExtra(Intent.EXTRA_STREAM) != null);
            // A non-empty file shows the picture bytes were on disk by the time the share started.
            assertTrue(new java.io.File(sharer.getExternalCacheDir(), "product_whatsapp.jpg").length() > 0);
        } finally {
            // The queue is stopped in finally, so its threads end even when an assertion fails.
            pictures.stop();
        }
    }

    /**
     * A link from a sharer with no account fails on the server, and the app shows a login toast
     * instead of crashing.
     */
    @Test
    public void aLinkFromASharerWithNoAccountIsRefusedWithoutACrash() {
        // Karan (9003) has no account, so both the discount and the like requests fail
        logInAs("ravi@example.com", "pass1234");
        Base64.Encoder b64 = Base64.getEncoder();
        // The link holds two layers of Base64: the inner one encodes the like_9003_1001 code and
        // the outer one encodes unique_code= followed by the inner text; user 9003 has no account.
        String code = b64.encodeToString("like_9003_1001".getBytes(StandardCharsets.UTF_8));
        String referrer = b64.encodeToString(("unique_code=" + code).getBytes(StandardCharsets.UTF_8));
        // URL-encoding keeps the Base64 characters +, / and = intact inside the referrer query
        // parameter.
        Uri link = Uri.parse("http://127.0.0.1:" + server.port() + "/nokta-n5-smartphone-64-gb?referrer="
                + URLEncoder.encode(referrer, StandardCharsets.UTF_8));
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        waitFor(() -> "Please login to like this product".equals(ShadowToast.getTextOfLatestToast()));
        // The auto-like preference stays false, so no like was recorded.
        assertFalse(PrefsHelper.getBoolean(RuntimeEnvironment.getApplication(), "is_auto_like_success", false));
    }
}
