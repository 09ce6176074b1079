/*
 * Drives three screens straight through Robolectric against the server behind ServerTestBase, each
 * test starting with a fresh session id. The coupon tests build a real cart on the server through
 * the CartFlowTest helpers, read it back, and hand it with a minimal address to CouponActivity.
 * The OTP and saved-cards tests start their screens from hand-built intents. They check a refusal
 * made on the device and the URL the WebView is given.
 */
package com.veldania.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.cart.CouponActivity;
import com.veldania.activities.cart.GenerateOTPActivity;
import com.veldania.activities.myaccount.SavedCardActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.myaccount.Address;
import com.veldania.utils.AppUtils2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Coupons on a guest cart, the COD OTP screen's checks and the saved-cards page, against the replacement server. */
public class CouponAndPaymentScreensTest extends ServerTestBase {

    @Before
    public void guestSession() {
        // Runs before every test, so the session id is set before openCoupons adds to the cart and
        // reads it back through the app's calls.
        AppUtils2.initSessionId(RuntimeEnvironment.getApplication());
    }

    /** The coupon screen as the cart footer opens it: the loaded cart and the shipping address. */
    private static CouponActivity openCoupons(String productId) {
        Context context = RuntimeEnvironment.getApplication();
        CartFlowTest.add(context, productId, 1);
        CartBean cart = CartFlowTest.serverCart(context);
        // Only id and zipcode are filled in; the coupon screen receives this address as an extra
        // beside the cart.
        Address address = new Address();
        address.id = "1";
        address.zipcode = "110001";
        Intent intent = new Intent().putExtra("cart_bean", cart).putExtra("extra_address", address);
        // setup() takes the activity through create, start and resume, so the returned screen is
        // ready for clicks.
        return Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
    }

    @Test
    public void typedCouponIsAppliedAndTheCartReturned() {
        CouponActivity coupons = openCoupons("1002");
        ((EditText) coupons.findViewById(R.id.et_coupon)).setText("WELCOME10");
        coupons.findViewById(R.id.tv_apply).performClick();
        // Applying the coupon waits on the server's answer, so the test waits until the activity
        // finishes itself, which is how it hands the updated cart back to its caller.
        waitFor(coupons::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
        CartBean result = shadowOf(coupons).getResultIntent().getParcelableExtra("cart_bean");
        assertTrue(result.appliedCoupon.codes.contains("WELCOME10"));
        // The total in the returned cart must already reflect the coupon, written here as 300 off
        // 17499.
        assertEquals(17499 - 300, result.total);
    }

    @Test
    public void couponBelowItsMinimumShowsTheServerMessageAndStays() {
        CouponActivity coupons = openCoupons("1004");
        ((EditText) coupons.findViewById(R.id.et_coupon)).setText("FLAT100");
        coupons.findViewById(R.id.tv_apply).performClick();
        TextView error = coupons.findViewById(R.id.tv_error);
        // The error view starts empty, so any text at all marks the server's reply; after it the
        // screen must still be open.
        waitFor(() -> error.getText().length() > 0);
        assertEquals("Add products worth Rs.550 more to use FLAT100", error.getText().toString());
        assertFalse(coupons.isFinishing());
    }

    private static GenerateOTPActivity openOtp() {
        Intent intent = new Intent().putExtra("orderId", "555").putExtra("extra_phone", "9876543210")
                .putExtra("extra_cart", new CartBean()).putExtra("payment_option_id", "61");
        return Robolectric.buildActivity(GenerateOTPActivity.class, intent).setup().get();
    }

    @Test
    public void emptyOtpIsRefused() {
        GenerateOTPActivity otp = openOtp();
        ((EditText) otp.findViewById(R.id.et_otp_1)).setText("1");
        // Only the first of the digit fields is filled, and the toast is checked without waiting,
        // so the refusal has to happen on the click itself.
        otp.findViewById(R.id.tv_verify).performClick();
        assertEquals(otp.getString(R.string.plz_enter_otp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedCardsPageIsLoadedFromTheServer() {
        SavedCardActivity cards = Robolectric.buildActivity(SavedCardActivity.class, new Intent()).setup().get();
        WebView web = cards.findViewById(R.id.webview);
        // The shadow records the last URL handed to the WebView and gives null until the first
        // load, which comes after the screen has asked the server.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("acart/savedcards"));
    }
}
