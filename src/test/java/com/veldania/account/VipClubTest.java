/*
 * Checks what the VIP Club screen offers for a given membership. Before each test, the user logs
 * in and the splash screen runs until it has stored vip_gold_pid. Each test calls
 * server.setMembership before opening, so the screen reads that membership on its first load.
 * openVipClub reaches the screen through menu row 7 of the account tab and waits until a price is
 * shown. A Club member's buy tap must lead to checkout with product 9201 in the server cart. A
 * Gold member with 3 days left sees the renewal text and the day count.
 */
package com.veldania.account;

import static com.veldania.account.AccountMenuTest.open;
import static com.veldania.account.AccountMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.SplashActivity;
import com.veldania.activities.cart.CheckoutActivity;
import com.veldania.activities.myaccount.VipClubActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.listener.CartItemListener;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi2;

import org.junit.Before;
import org.junit.Test;

/** The VIP Club screen against the replacement server: a Club member buys VIP Gold, a Gold member near the end renews. */
@org.robolectric.annotation.Config(qualifiers = "h1400dp")
public class VipClubTest extends ServerTestBase {

    @Before
    public void logIn() {
        new AccountMenuTest().logIn();
        // the VIP Gold product's id comes with the start-up config the splash screen loads
        SplashActivity splash = open(SplashActivity.class, new Intent());
        // The wait ends only when the stored vip_gold_pid is non-empty, so no test opens the
        // screen before the config has arrived.
        waitFor(() -> !PrefsHelper.getString(splash, "vip_gold_pid", "").isEmpty());
    }

    /** The screen that the account menu's VIP Club row opens, once the membership and the Gold offer have arrived. */
    private static VipClubActivity openVipClub() {
        HomeActivity home = AccountMenuTest.openAccountTab();
        AccountMenuTest.menuRow(home, 7, R.id.vipClub).performClick();
        // Robolectric only records the intent the menu row started. The test checks its target and
        // builds VipClubActivity from it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VipClubActivity.class.getName(), intent.getComponent().getClassName());
        VipClubActivity vip = open(VipClubActivity.class, intent);
        // A non-empty price shows that both the membership and the Gold offer have been loaded
        // into the screen.
        waitFor(() -> !text(vip, R.id.tv_price).isEmpty());
        return vip;
    }

    @Test
    public void clubMemberPutsVipGoldInTheCart() {
        server.setMembership("9001", "LC", 200);
        VipClubActivity vip = openVipClub();
        // For this membership the not-active-or-gold section is hidden.
        assertEquals(View.GONE, vip.findViewById(R.id.ll_vip_club_not_active_or_gold).getVisibility());
        assertEquals("₹99", text(vip, R.id.tv_price));
        assertEquals("250 CluesBucks", text(vip, R.id.tv_cb));
        assertEquals("100 CluesBucks+", text(vip, R.id.tv_cb_plus));
        vip.findViewById(R.id.rl_buy_vip_gold).performClick();
        // Each poll takes the next started intent, so any other activity started along the way is
        // passed over until checkout appears.
        waitFor(() -> {
            Intent next = shadowOf(vip).getNextStartedActivity();
            return next != null && next.getComponent() != null && CheckoutActivity.class.getName().equals(next.getComponent().getClassName());
        });
        boolean carted = false;
        // The server's cart is scanned for any product with id 9201. The order and quantity are
        // not checked.
        for (CartProductBean p : serverCart(vip).products) carted |= "9201".equals(p.productId);
        assertTrue(carted);
    }

    @Test
    public void goldMemberNearTheEndIsOfferedTheRenewal() {
        server.setMembership("9001", "LCG", 3);
        VipClubActivity vip = openVipClub();
        assertEquals(vip.getString(R.string.renew_vip_gold_membership), text(vip, R.id.tv_buy_vip_gold));
        // The 3 given to setMembership above appears as the day count in this text.
        assertEquals("Expire in 3 Days", text(vip, R.id.tv_expire_in));
    }
}
