/*
 * Tests a guest's cart screen against the test server. Each test starts a guest session and a home
 * screen, puts a product into the server cart through add(), opens the cart fragment, and clicks
 * inside the row that productRow() finds after forcing a layout. Results are checked both on
 * screen and in the server's own cart. The last test checks the cart parser on a fixed JSON
 * answer, with no server involved.
 */
package com.veldania.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.login.LoginActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.listener.CartItemListener;
import com.veldania.parser.CartResponseParser;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.network.CartApi2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart screen of a guest: list, quantity, remove and move to wishlist, against the replacement server. */
public class CartFlowTest extends ServerTestBase {

    /**
     * Built fresh for each test by guestSession and shared by the helpers that open the cart and
     * read its fragment.
     */
    private HomeActivity home;

    @Before
    public void guestSession() {
        // a guest cart is keyed by the session id the app makes (as after a logout)
        AppUtils2.initSessionId(RuntimeEnvironment.getApplication());
        // An empty intent starts home without any link to follow.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
    }

    /** Adds through the app's add-to-cart call (as the product page does) and waits for the server's cart. */
    static CartBean add(Context context, String productId, int quantity) {
        // A one-element array lets the listener hand its cart back out of the anonymous class.
        CartBean[] result = new CartBean[1];
        CartProductBean bean = new CartProductBean();
        bean.productId = productId;
        bean.quantity = quantity;
        CartApi2.addToCart(context, new CartItemListener() {
            @Override
            public void onCartError(int position) {
            }

            @Override
            public void onCartUpdated(CartBean cart, int position, boolean reload, boolean error) {
                result[0] = cart;
            }
        }, bean, null, false, -1, false, 0, "", "");
        waitFor(() -> result[0] != null);
        return result[0];
    }

    private RecyclerView openCart() {
        home.goCartScreen(null);
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof CartFragment);
        return AppUtils2.getCurrentFragment(home).getView().findViewById(R.id.rv_cart_list);
    }

    static View productRow(RecyclerView list) {
        // The list lays out no rows until it is measured and laid out; an exact width of 1080 and
        // a height of at most 20000 give room for every row at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Header rows such as the offers row lack an item name, so the first row that has one
            // is the product. The method returns null until the product row has been laid out, and
            // callers wait on that.
            if (row.findViewById(R.id.tv_cart_item_name) != null) {
                return row;
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private View emptyView() {
        return AppUtils2.getCurrentFragment(home).getView().findViewById(R.id.rl_emptyview);
    }

    @Test
    public void cartListsTheProductAndPlusRaisesItsQuantity() {
        add(home, "1004", 1);
        RecyclerView list = openCart();
        // The cart loads from the server after the fragment opens, so the row is awaited before it
        // is read.
        waitFor(() -> productRow(list) != null);
        assertEquals("Zento 20W Fast Charger", text(productRow(list), R.id.tv_cart_item_name));
        assertEquals("1", text(productRow(list), R.id.tv_quantity));

        productRow(list).findViewById(R.id.tv_plus).performClick();
        // The row is looked up again on each check because an update can rebind or replace the
        // view the click used.
        waitFor(() -> productRow(list) != null && "2".equals(text(productRow(list), R.id.tv_quantity)));
        // The server cart must hold the new quantity too, not only the screen.
        assertEquals(2, serverCart(home).products.get(0).quantity);
    }

    @Test
    public void removeInTheDialogEmptiesTheCart() {
        add(home, "1004", 1);
        RecyclerView list = openCart();
        waitFor(() -> productRow(list) != null);
        productRow(list).findViewById(R.id.img_cart_item_delete).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_remove) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_remove).performClick();
        waitFor(() -> emptyView().getVisibility() == View.VISIBLE);
        CartBean left = serverCart(home);
        // An emptied cart may come back with no product list at all or with an empty one; both
        // count as empty.
        assertTrue(left.products == null || left.products.isEmpty());
    }

    @Test
    public void moveToWishlistTakesTheProductOutOfTheCart() {
        add(home, "1004", 1);
        RecyclerView list = openCart();
        waitFor(() -> productRow(list) != null);
        productRow(list).findViewById(R.id.img_cart_item_delete).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_move_to_wishlist) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_move_to_wishlist).performClick();
        waitFor(() -> emptyView().getVisibility() == View.VISIBLE);
        waitFor(() -> AppConfig.WishlistIds.contains("1004")); // the wishlist answer may come after the cart's
        assertTrue(AppConfig.WishlistIds.contains("1004"));
    }

    @Test
    public void plusBeyondTheStockShowsTheStockMessageAndSendsNothing() {
        // Eight of product 1002 are added so that the next plus goes past the stock the toast
        // reports.
        add(home, "1002", 8);
        RecyclerView list = openCart();
        waitFor(() -> productRow(list) != null);
        productRow(list).findViewById(R.id.tv_plus).performClick();
        assertEquals("Only 8 quantity left in stock.", ShadowToast.getTextOfLatestToast());
        // The server still holds 8, showing that the refused plus sent no update.
        assertEquals(8, serverCart(home).products.get(0).quantity);
    }

    @Test
    public void guestCheckoutAsksForLoginFirst() {
        add(home, "1004", 1);
        RecyclerView list = openCart();
        waitFor(() -> productRow(list) != null);
        View placeOrder = AppUtils2.getCurrentFragment(home).getView().findViewById(R.id.tv_place_order);
        // The place-order button is enabled only once the cart has loaded, so clicking earlier
        // would do nothing.
        waitFor(placeOrder::isEnabled);
        placeOrder.performClick();
        Intent next;
        // Other screens may have been started before the login screen, so intents are taken until
        // one targets LoginActivity or the queue runs empty; the null check below then fails if
        // login never started.
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        assertTrue(next.getBooleanExtra("extra_is_from_cart", false));
    }

    @Test
    public void eachCartOfferIsListedOnceInTheHeader() {
        CartBean cart = add(home, "1004", 1);
        RecyclerView list = openCart();
        waitFor(() -> productRow(list) != null);
        View offers = list.findViewById(R.id.ll_promotion);
        assertNotNull(offers);
        // A missing message list counts as zero, so the header must hold exactly one view per
        // promotion and per message, with none repeated.
        int messages = cart.cartMessages == null ? 0 : cart.cartMessages.size();
        assertEquals(cart.promotions.size() + messages, ((ViewGroup) offers).getChildCount());
    }

    @Test
    public void aParserMarksTheCouponProductAgainOnItsNextCart() throws Exception {
        // One coupon whose applicable products name 1004, and a cart holding only 1004.
        JSONObject json = new JSONObject("{\"applicable_cart_promotion\":{\"categories\":[{\"coupon_code\":\"WELCOME10\","
                + "\"applicable_products\":[\"1004\"]}]},\"products\":[{\"product_id\":\"1004\"}]}");
        CartResponseParser parser = new CartResponseParser();
        assertTrue(parser.parseCart(home, json).products.get(0).isSelected);
        // The same parser parses the same answer a second time and must still mark the product, so
        // nothing it keeps from the first call may clear the mark.
        assertTrue(parser.parseCart(home, json).products.get(0).isSelected);
    }
}
