/*
 * Tests the cart and checkout of a logged-in user under Robolectric. Each test logs in first. One
 * test adds a product through CartFlowTest.add, reads the server's cart and passes it to the
 * checkout screen under "cart_bean". There it waits for the saved default address in the list
 * header and for pay to become enabled. The other opens the cart on the home screen, uses
 * CluesBucks and checks the amount shown.
 */
package com.veldania.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.cart.CheckoutActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A logged-in user's cart and checkout: CluesBucks, the saved default address and the summary, against the replacement server. */
public class CheckoutTest extends ServerTestBase {

    @Before
    public void loggedIn() {
        // The login comes from ServerTestBase, so the cart and address belong to that user.
        logInAsAsha();
    }

    /**
     * Asks the adapter for group 0 with no view to reuse, so the header shows the adapter's
     * current data even though the list is never drawn.
     */
    private static TextView headerText(ExpandableListView list, int id) {
        return list.getAdapter().getView(0, null, list).findViewById(id);
    }

    @Test
    public void checkoutShowsTheDefaultAddressAndEnablesPay() {
        Context app = RuntimeEnvironment.getApplication();
        CartFlowTest.add(app, "1004", 1);
        CartBean cart = CartFlowTest.serverCart(app);
        // The cart read back from the server is passed in under "cart_bean" as the opened screen's
        // input.
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, new Intent().putExtra("cart_bean", cart)).setup().get();
        ExpandableListView list = checkout.findViewById(R.id.elv_checkout);
        waitFor(() -> list.getAdapter() != null && headerText(list, R.id.tv_address).getText().length() > 0);
        String address = headerText(list, R.id.tv_address).getText().toString();
        // Only the start and end of the address are fixed, so the middle parts may change without
        // breaking the test.
        assertTrue(address, address.startsWith("12 Janpath, Near Metro, New Delhi, "));
        assertTrue(address, address.endsWith(", 110001"));
        waitFor(() -> checkout.findViewById(R.id.tv_pay_now).isEnabled());
    }

    @Test
    public void redeemInTheCartUsesTheCluesBucksAndCbPlus() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        CartFlowTest.add(home, "1001", 1);
        home.goCartScreen(null);
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof CartFragment);
        RecyclerView list = AppUtils2.getCurrentFragment(home).getView().findViewById(R.id.rv_cart_list);
        // The redeem view is inside the cart list, so the test waits until both a product row and
        // that view exist.
        waitFor(() -> CartFlowTest.productRow(list) != null && list.findViewById(R.id.tv_redeem) != null);
        TextView redeem = list.findViewById(R.id.tv_redeem);
        waitFor(redeem::isEnabled);
        redeem.performClick();
        // The success toast shows that the server accepted the redeem. The amount shown is read
        // only after that.
        waitFor(() -> home.getString(R.string.cb_applied_succ).equals(ShadowToast.getTextOfLatestToast()));
        // the balance is 250 CluesBucks and 100 CB+, under the cap of 10% of the cart
        assertEquals("Used ₹350 CB/CB+ balance", ((TextView) list.findViewById(R.id.tv_clues_bucks)).getText().toString());
    }
}
