/*
 * Opens product pages inside HomeActivity through the deep-link handler and checks what they show
 * and start, using the server address from the veldania.server system property. home builds a
 * fresh HomeActivity after making a session id, openProduct waits until the page fragment has
 * bound and its progress bar is hidden, and started pops the next started intent while skipping
 * permission requests. row lays out a RecyclerView so that a holder exists for a position, and
 * texts flattens a screen's texts so one contains check can cover them. These helpers are also
 * used by the other test classes in this package.
 */
package com.veldania.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.FullScreenImageActivity;
import com.veldania.activities.SizeChartActivity;
import com.veldania.activities.VideoViewActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.listener.CartItemListener;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.DeepLinkHandler;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The product page, opened from a product link inside HomeActivity, against the replacement server. */
public class ProductPageTest extends ServerTestBase {

    static HomeActivity home() {
        // a guest's wishlist and cart are keyed by the session id that SplashActivity makes at start
        AppUtils2.initSessionId(RuntimeEnvironment.getApplication());
        // setup runs the whole create, start and resume sequence, so the returned activity is
        // ready for fragment changes.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Opens a product link the way a tapped app link does, and waits for the page to bind. */
    static View openProduct(HomeActivity home, String seo) {
        // The link is the server base address plus the product's slug, so the handler resolves it
        // the same way as a link from outside the app.
        new DeepLinkHandler(home).handleDeepLink(System.getProperty("veldania.server") + seo, null, false, "", true, false);
        // Waiting on both the fragment type and its view skips the moment when the fragment is
        // added but its view is not yet created.
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof ProductDetailFragment
                && AppUtils2.getCurrentFragment(home).getView() != null);
        View page = AppUtils2.getCurrentFragment(home).getView();
        // The page counts as bound once pb_pdp stops being visible.
        waitFor(() -> page.findViewById(R.id.pb_pdp).getVisibility() != View.VISIBLE);
        return page;
    }

    /** The product's video comes in its own answer, after the images. */
    static void waitForVideo(View page) {
        ViewPager pager = page.findViewById(R.id.viewpager_productimage);
        waitFor(() -> {
            // Only the pager's attached children are checked, so the video page is found once the
            // pager has created it.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).findViewById(R.id.rl_videolayout).getVisibility() == View.VISIBLE) return true;
            }
            return false;
        });
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String texts(View v) {
        // Each TextView, including buttons and edit fields, adds its text in brackets, and groups
        // add their children's texts depth-first; other views add nothing. For example, cells M
        // then 36 give "[M][36]".
        if (v instanceof TextView) return "[" + ((TextView) v).getText() + "]";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static RecyclerView.ViewHolder row(RecyclerView rows, int position) {
        // measure(0, 0) passes unspecified specs, and the 480 by 2000 layout gives rows room to be
        // bound; positions outside that area give null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        return rows.findViewHolderForAdapterPosition(position);
    }

    /** The next screen the app starts, past the notification-permission request of a first start. */
    static Intent started(android.app.Activity activity) {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the popped intent; permission requests are
        // popped and skipped, so the wait goes on until a real screen start shows up.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction()));
        return next[0];
    }

    @Test
    public void productDetailsShowGalleryPriceOffersBadgesAndKeyFeatures() {
        View page = openProduct(home(), "nokta-n5-smartphone-64-gb");
        assertEquals("Nokta N5 Smartphone 64 GB", text(page, R.id.tv_product_name1));
        assertEquals("₹9,999", text(page, R.id.tv_third_price));
        // 12,999 down to 9,999 is 3,000 off, or 23.08%, which the page shows as the 23% checked
        // next.
        assertTrue(text(page, R.id.tv_first_price).contains("12,999"));
        assertEquals("23% off", text(page, R.id.tv_offer_percent));
        // main image, the product's video and three more images, one dot each
        waitForVideo(page);
        assertEquals(5, ((ViewGroup) page.findViewById(R.id.ll_pager_indicator)).getChildCount());
        assertEquals("2 Offers available for you", text(page, R.id.tv_offers_header));
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.ll_first_row_offer)).getChildCount());
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.ll_badge)).getChildCount());
        // Key features can fill later than the rest of the page, so they are awaited.
        waitFor(() -> text(page, R.id.tv_key_features).length() > 0);
        assertEquals("• Model : N5\n• SIM : Dual", text(page, R.id.tv_key_features));
    }

    @Test
    public void variantIsPickedBeforeAddToCart() {
        HomeActivity home = home();
        View page = openProduct(home, "nokta-n5-smartphone-64-gb");
        page.findViewById(R.id.btn_add_to_cart).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The first option row's radio group holds the colours, and its second button is picked.
        ViewGroup colours = row(sheet.findViewById(R.id.rv_sbvariant), 0).itemView.findViewById(R.id.radio_group);
        colours.getChildAt(1).performClick();
        sheet.findViewById(R.id.tv_continue).performClick();
        // After continuing, the buttons switch to shop more and go to cart, which shows the item
        // was added.
        waitFor(() -> text(page, R.id.btn_add_to_cart).equals(home.getString(R.string.shop_more)));
        assertEquals(home.getString(R.string.go_to_cart), text(page, R.id.btn_buy_now));
        assertTrue(!sheet.isShowing());
        // the server's cart now holds the phone
        CartBean cart = serverCart(home);
        // serverCart reads the cart the server now holds: one line, quantity 1, for the phone's
        // id.
        assertEquals("1001", cart.products.get(0).productId);
        assertEquals(1, cart.products.get(0).quantity);
    }

    @Test
    public void sizeChartOpensFromTheSizeOption() {
        HomeActivity home = home();
        View page = openProduct(home, "urbano-cotton-round-neck-t-shirt");
        RecyclerView options = page.findViewById(R.id.rv_sbvariant1);
        // The size option row and its size-chart link appear only after the options bind, so both
        // are awaited.
        waitFor(() -> row(options, 0) != null && row(options, 0).itemView.findViewById(R.id.tv_size_chart).getVisibility() == View.VISIBLE);
        row(options, 0).itemView.findViewById(R.id.tv_size_chart).performClick();
        Intent intent = started(home);
        // Robolectric records started intents without launching them, so the chart activity is
        // built from the intent by hand.
        SizeChartActivity chart = Robolectric.buildActivity(SizeChartActivity.class, intent).setup().get();
        String table = texts(chart.getWindow().getDecorView());
        // The bracketed texts keep the cell order, so each size must be followed by its value; the
        // assert message prints the whole table on failure.
        assertTrue(table, table.contains("[M][36][L][38][XL][40]"));
    }

    @Test
    public void pincodeShowsDeliveryDateAndCod() {
        View page = openProduct(home(), "nokta-n5-smartphone-64-gb");
        ((EditText) page.findViewById(R.id.et_check_delivery)).setText("110001");
        page.findViewById(R.id.btn_check_delivery).performClick();
        // The delivery date comes from the server's answer, and the COD and availability lines are
        // filled along with it.
        waitFor(() -> text(page, R.id.tv_delivery_date).startsWith("Delivery between"));
        assertEquals("Prepaid and COD available", text(page, R.id.tv_cod_availability));
        assertEquals(page.getContext().getString(R.string.item_availability_atpincode), text(page, R.id.tv_item_available_text));
        assertEquals("110001", text(page, R.id.tv_pincode));
    }

    @Test
    public void galleryOpensImagesFullScreenAndPlaysTheVideo() {
        HomeActivity home = home();
        View page = openProduct(home, "nokta-n5-smartphone-64-gb");
        ViewPager pager = page.findViewById(R.id.viewpager_productimage);
        waitForVideo(page);
        View image = null, video = null;
        // Each pager child is either the video page or an image page; the last image page seen is
        // kept.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (p.findViewById(R.id.rl_videolayout).getVisibility() == View.VISIBLE) video = p.findViewById(R.id.im_youtube);
            else image = p.findViewById(R.id.iv_product_image);
        }
        image.performClick();
        Intent full = started(home);
        // The viewer gets all five gallery entries and shows one indicator dot for each.
        assertEquals(5, full.getStringArrayExtra("mImageArray").length);
        FullScreenImageActivity viewer = Robolectric.buildActivity(FullScreenImageActivity.class, full).setup().get();
        assertEquals(5, ((ViewGroup) viewer.findViewById(R.id.ll_pager_indicator_fullscreen)).getChildCount());

        video.performClick();
        Intent play = started(home);
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        // The video code goes to VideoViewActivity, whose web view loads an embed page for it.
        assertEquals("n5unbox01", play.getStringExtra("yt_code"));
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        WebView embed = player.findViewById(R.id.wv_youtube);
        assertTrue(shadowOf(embed).getLastLoadDataWithBaseURL().data.contains("/embed/n5unbox01?"));
    }

    @Test
    public void tappedImageOpensFullScreenOnThatImage() {
        HomeActivity home = home();
        View page = openProduct(home, "nokta-n5-smartphone-64-gb");
        ViewPager pager = page.findViewById(R.id.viewpager_productimage);
        View image = null;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).findViewById(R.id.rl_videolayout).getVisibility() != View.VISIBLE) image = pager.getChildAt(i).findViewById(R.id.iv_product_image);
        image.performClick();
        Intent full = started(home);
        String[] urls = full.getStringArrayExtra("mImageArray");
        ViewPager shown = Robolectric.buildActivity(FullScreenImageActivity.class, full).setup().get().findViewById(R.id.main_image_pager);
        // The full-screen pager's current item is one ahead of the image index, so one is
        // subtracted with wrap-around; adding urls.length first keeps Java's % from going
        // negative, e.g. item 0 of 5 gives (0 - 1 + 5) % 5 = 4, the last url.
        assertEquals(image.getTag(), urls[(shown.getCurrentItem() - 1 + urls.length) % urls.length]);
    }

    @Test
    public void wishlistAddsAndRemoves() {
        View page = openProduct(home(), "nokta-n5-smartphone-64-gb");
        ImageView heart = page.findViewById(R.id.img_wishlist);
        heart.performClick();
        // The drawable's source resource id shows the heart's state; each click toggles it, and
        // the change is awaited because it does not happen at once.
        waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_pdp_wishlist_active);
        heart.performClick();
        waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_pdp_wishlist);
    }

    @Test
    public void buyNowAddsToCartAndOpensIt() {
        logInAsAsha();
        HomeActivity home = home();
        View page = openProduct(home, "zento-20w-fast-charger");
        page.findViewById(R.id.btn_buy_now).performClick();
        // A logged-in buy now lands on the cart page, unlike the guest case that asks to log in.
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof CartFragment);
    }

    @Test
    public void shareSendsTheProductNamePriceAndLink() {
        HomeActivity home = home();
        View page = openProduct(home, "zento-20w-fast-charger");
        page.findViewById(R.id.img_share).performClick();
        // the chooser waits for the product picture, which Volley's image loader hands on 100 ms after it has it
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms; intents at the head that are not the
            // chooser are popped, and the loop ends once the chooser is at the head, still queued
            // for started() below.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(home).peekNextStartedActivity();
            if (next != null && !Intent.ACTION_CHOOSER.equals(next.getAction())) shadowOf(home).getNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Have a look at Zento 20W Fast Charger", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the name, "For", the price, a line break and the product link built from the
        // server base and slug.
        assertEquals("Zento 20W Fast Charger For ₹449\n" + System.getProperty("veldania.server") + "zento-20w-fast-charger",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void offerTermsAndBadgeInfoShowInDialogs() {
        View page = openProduct(home(), "nokta-n5-smartphone-64-gb");
        ((ViewGroup) page.findViewById(R.id.ll_first_row_offer)).getChildAt(0).findViewById(R.id.offer_tc).performClick();
        // This is the dialog opened by tapping the terms link of the first offer in the first
        // offer row.
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        WebView web = terms.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("Valid on orders above Rs."));
        // Dismissed so that the next getLatestDialog returns the badge dialog, not this one.
        terms.dismiss();

        ((ViewGroup) page.findViewById(R.id.ll_badge)).getChildAt(0).findViewById(R.id.ll_badge_layout).performClick();
        Dialog badge = ShadowDialog.getLatestDialog();
        assertTrue(badge.isShowing());
        // The badge dialog's text is compared with the app's own string resource.
        assertEquals(page.getContext().getString(R.string.badge_info_best), text(badge.getWindow().getDecorView(), R.id.tv_badgeInfo));
    }
}
