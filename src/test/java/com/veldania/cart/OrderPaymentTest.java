/*
 * Walks a logged-in user's order from the cart through payment. Each test adds a product on a
 * HomeActivity and reaches PaymentModeActivity through openPaymentModes, then picks a method and
 * follows the screens the app starts. Every next screen is built by next from the intent the
 * previous one started, so the chain of activities is replayed by hand. payInGateway plays the
 * gateway step by posting the gateway's form over HTTP and feeding the page's redirect to the
 * WebView client. listedStatus checks each order's state against the server's order list, and the
 * server's payment approval flag is reset after every test.
 */
package com.veldania.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.cart.CheckoutActivity;
import com.veldania.activities.cart.GenerateOTPActivity;
import com.veldania.activities.cart.OrderPlacedAnimationActivity;
import com.veldania.activities.cart.PaymentResultActivity;
import com.veldania.activities.cart.PaymentGatewayActivity;
import com.veldania.activities.cart.PaymentModeActivity;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.utils.AppUtils2;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A logged-in user's order from the cart: payment mode, COD OTP, gift card, the gateway page and its result. */
public class OrderPaymentTest extends ServerTestBase {

    /**
     * Phone number the wallet-link dialog is expected to hold; the server's last OTP is looked up
     * under it.
     */
    private static final String PHONE = "9876543210";

    /**
     * Built fresh for each test after login; openPaymentModes starts the whole flow from it.
     */
    private HomeActivity home;

    @Before
    public void loggedInHome() {
        // Login must come first so that the home screen is created as the logged-in user.
        logInAsAsha();
        home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
    }

    /** The gateway's bank answers unpaid unless a test approves. */
    @After
    public void unapproved() {
        // The flag lives on the server shared by all tests, so without this reset one approving
        // test would make later gateway payments succeed.
        server.setPaymentApproved(false);
    }

    /** The next screen of the given class that {@code from} starts (waiting for network answers), set up. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-element array lets the lambda hand the matching intent out.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains every intent started so far, skipping those for other screens; skipped
            // intents are consumed and no later call sees them.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The screen is created from the started intent itself, so every extra the app put in
        // reaches it as in a real launch.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Cart, place order, checkout's pay now: the payment-mode screen with its methods drawn. */
    private PaymentModeActivity openPaymentModes(String productId) {
        CartFlowTest.add(home, productId, 1);
        home.goCartScreen(null);
        // Fragment changes and cart loading finish later, so each step waits for what the next
        // click needs: the cart fragment, a product row, then an enabled place-order button.
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof CartFragment);
        RecyclerView list = AppUtils2.getCurrentFragment(home).getView().findViewById(R.id.rv_cart_list);
        waitFor(() -> CartFlowTest.productRow(list) != null);
        View placeOrder = AppUtils2.getCurrentFragment(home).getView().findViewById(R.id.tv_place_order);
        waitFor(placeOrder::isEnabled);
        placeOrder.performClick();
        CheckoutActivity checkout = next(home, CheckoutActivity.class);
        // Checkout's pay now is tapped only once checkout has enabled it.
        waitFor(() -> checkout.findViewById(R.id.tv_pay_now).isEnabled());
        checkout.findViewById(R.id.tv_pay_now).performClick();
        PaymentModeActivity modes = next(checkout, PaymentModeActivity.class);
        ViewGroup options = modes.findViewById(R.id.ll_payment_option);
        // Option rows are drawn after the server answers, so the screen is returned only once at
        // least one row exists.
        waitFor(() -> options.getChildCount() > 0);
        return modes;
    }

    /** Taps the payment method of the given type id (the radio button's tag) and returns its row. */
    private static View choose(PaymentModeActivity modes, String typeId) {
        ViewGroup options = modes.findViewById(R.id.ll_payment_option);
        // Each option row holds a radio button tagged with its method's type id; the first row
        // whose tag equals typeId is clicked and returned.
        for (int i = 0; i < options.getChildCount(); i++) {
            View rb = options.getChildAt(i).findViewById(R.id.rb_payment_mode);
            if (typeId.equals(rb.getTag())) {
                rb.performClick();
                return options.getChildAt(i);
            }
        }
        // An assertion error names the missing id when the drawn methods lack it.
        throw new AssertionError("no payment method " + typeId);
    }

    /** Taps the option block at {@code position} of a method shown as blocks (cards, wallets). */
    private static void tapBlock(PaymentModeActivity modes, String typeId, int position) {
        RecyclerView blocks = choose(modes, typeId).findViewById(R.id.rv_payment_block);
        // The nested RecyclerView has never been laid out in the test, so it has no children;
        // measuring it 1080 wide and at most 2000 high and laying it out makes it bind rows, so
        // getChildAt(position) finds the block.
        blocks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        blocks.layout(0, 0, 1080, blocks.getMeasuredHeight());
        blocks.getChildAt(position).findViewById(R.id.ll_payment_block).performClick();
    }

    /** In the wallet-link dialog the app shows: sends the OTP to the prefilled phone and enters it. */
    private static Dialog linkWithOtp() {
        Dialog link = ShadowDialog.getLatestDialog();
        // The OTP held before sending lets the wait see when the server has issued a new one;
        // Objects.equals copes with there being none yet.
        String before = server.lastOtp(PHONE);
        link.findViewById(R.id.tv_get_otp).performClick();
        waitFor(() -> !Objects.equals(before, server.lastOtp(PHONE)));
        ((EditText) link.findViewById(R.id.et_mobile)).setText(server.lastOtp(PHONE));
        link.findViewById(R.id.tv_get_otp).performClick();
        return link;
    }

    /** Pays with the first option of a method shown as blocks, linking a wallet first when the app asks: the gateway page. */
    private static PaymentGatewayActivity payByFirstBlock(PaymentModeActivity modes, String typeId) {
        tapBlock(modes, typeId, 0);
        // Only a dialog still showing that has a mobile field counts as the link request, because
        // getLatestDialog may also return an older, closed dialog.
        Dialog asked = ShadowDialog.getLatestDialog();
        if (asked != null && asked.isShowing() && asked.findViewById(R.id.et_mobile) != null) {
            Dialog link = linkWithOtp();
            // Pay now is tapped only after the dialog has closed, that is, once the link is done.
            waitFor(() -> !link.isShowing());
        }
        modes.findViewById(R.id.tv_pay_now).performClick();
        return next(modes, PaymentGatewayActivity.class);
    }

    private static void applyGiftCard(View card, String code, String pin) {
        ((EditText) card.findViewById(R.id.et_gc)).setText(code);
        ((EditText) card.findViewById(R.id.et_pin)).setText(pin);
        card.findViewById(R.id.tv_apply).performClick();
    }

    private static void enterOtp(GenerateOTPActivity otp, String code) {
        // Four single-digit fields; code needs at least four characters or substring throws.
        int[] digits = {R.id.et_otp_1, R.id.et_otp_2, R.id.et_otp_3, R.id.et_otp_4};
        for (int i = 0; i < 4; i++) {
            ((EditText) otp.findViewById(digits[i])).setText(code.substring(i, i + 1));
        }
        otp.findViewById(R.id.tv_verify).performClick();
    }

    /** Plays the browser: posts the gateway's form to its URL and hands the page's redirect to the app's web client. */
    private static void payInGateway(PaymentGatewayActivity gateway) throws Exception {
        // Robolectric's WebView loads nothing, so the test sends the activity's private postData
        // itself to the initiate-payment URL taken from ServiceUrls.
        HttpURLConnection http = (HttpURLConnection) new URL(com.veldania.properties.ServiceUrls.initiatePaymentUrl).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(ReflectionHelpers.<String>getField(gateway, "postData").getBytes(StandardCharsets.UTF_8));
        }
        String page = read(http.getInputStream());
        // The page must carry url= followed by text up to a closing quote; the assertion prints
        // the whole page when it does not.
        Matcher m = Pattern.compile("url=([^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        WebView web = gateway.findViewById(R.id.wv_payment);
        // Handing that URL to the app's WebViewClient stands for the browser following the
        // redirect, and it is there that the app acts on the payment.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
    }

    private static String read(InputStream in) throws Exception {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The status of an order in the user's order list as the server gives it, null when it is not listed. */
    private static String listedStatus(String orderId) throws Exception {
        // Reads the server's order list for user 9001 directly, without going through the app.
        JSONArray orders = new JSONObject(read(new URL("http://127.0.0.1:" + server.port() + "/orders?user_id=9001").openStream()))
                .getJSONArray("summary");
        for (int i = 0; i < orders.length(); i++) {
            if (orderId.equals(orders.getJSONObject(i).getString("order_id"))) {
                return orders.getJSONObject(i).getString("status");
            }
        }
        return null;
    }

    /** The order-placed animation the gateway opens, and the result screen it hands on to once it has played. */
    private static PaymentResultActivity resultAfterAnimation(Activity from) {
        OrderPlacedAnimationActivity placed = next(from, OrderPlacedAnimationActivity.class);
        // The animation screen moves on only after a delay, so the main looper's clock is moved
        // 4.5 seconds ahead before the next screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        return next(placed, PaymentResultActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void codOrderIsConfirmedWithTheOtpAfterAWrongOne() throws Exception {
        PaymentModeActivity modes = openPaymentModes("1004");
        // Confirming type id 4 must lead to the OTP screen for the newly created order.
        choose(modes, "4");
        modes.findViewById(R.id.tv_pay_now).performClick();
        GenerateOTPActivity otp = next(modes, GenerateOTPActivity.class);
        String orderId = otp.getIntent().getStringExtra("orderId");
        // The server keeps the OTP it issued under the order id.
        String code = server.lastOtp(orderId);
        // Picks whichever of 0000 and 1111 differs from the real code, so the first try is wrong
        // whatever the server issued.
        enterOtp(otp, code.equals("0000") ? "1111" : "0000");
        waitFor(() -> otp.getString(R.string.error_verify_otp).equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code must leave the order listed as Q; only the right code followed by the
        // gateway turns it into O.
        assertEquals("Q", listedStatus(orderId));
        enterOtp(otp, code);
        PaymentGatewayActivity gateway = next(otp, PaymentGatewayActivity.class);
        payInGateway(gateway);
        assertEquals("O", listedStatus(orderId));
        PaymentResultActivity result = resultAfterAnimation(gateway);
        assertEquals("Order Confirmed", text(result, R.id.tv_header_title));
    }

    @Test
    public void giftCardIsRefusedWithAShortCodeOrAWrongPinThenPaysTheWholeOrder() throws Exception {
        PaymentModeActivity modes = openPaymentModes("1005");
        ViewGroup options = modes.findViewById(R.id.ll_payment_option);
        // The gift card row is taken as the last option row, and ticking its checkbox shows the
        // code and pin fields.
        View card = options.getChildAt(options.getChildCount() - 1);
        ((CheckBox) card.findViewById(R.id.cb_payment_mode)).setChecked(true);
        TextView error = card.findViewById(R.id.tv_error_apply_coupon);
        applyGiftCard(card, "400012341234", "246810");
        // A 12-digit code is refused on the device, checked without waiting; the next try has 16
        // digits but a wrong pin, so it waits for the server's message.
        assertEquals(modes.getString(R.string.plz_enter_valid_16_digit_code), error.getText().toString());
        applyGiftCard(card, "4000123412341234", "135790");
        waitFor(() -> "Invalid gift certificate code or pin".equals(error.getText().toString()));

        applyGiftCard(card, "4000123412341234", "246810");
        TextView used = card.findViewById(R.id.tv_gc_msg);
        waitFor(() -> used.getText().length() > 0);
        // Once the right pin is accepted, the row reports the amount taken from the card; the
        // order then goes through the gateway and must be listed as P.
        assertEquals("₹229 has been used from Gift Certificate.", used.getText().toString());
        modes.findViewById(R.id.tv_pay_now).performClick();
        PaymentGatewayActivity gateway = next(modes, PaymentGatewayActivity.class);
        payInGateway(gateway);
        assertEquals("P", listedStatus(gateway.getIntent().getStringExtra("orderId")));
    }

    @Test
    public void walletLinkedWhilePayingIsPaidInTheGatewayThenOrderPlacedAndResultShow() throws Exception {
        PaymentModeActivity modes = openPaymentModes("2002");
        // Taps the second block of type 5, which is expected to open the link dialog that
        // linkWithOtp completes.
        tapBlock(modes, "5", 1);
        TextView linkButton = linkWithOtp().findViewById(R.id.tv_get_otp);
        // Once linked, the dialog's button turns into one whose text starts with Add, and pay now
        // must show the add-and-place text formatted with 699.
        waitFor(() -> linkButton.getText().toString().startsWith("Add "));
        TextView payNow = modes.findViewById(R.id.tv_pay_now);
        assertEquals(String.format(modes.getString(R.string.add_and_place_order), "699"), payNow.getText().toString());
        linkButton.performClick();
        // Approval is set only after linking, just before the payment.
        server.setPaymentApproved(true);
        payNow.performClick();
        PaymentGatewayActivity gateway = next(modes, PaymentGatewayActivity.class);
        assertEquals("316", gateway.getIntent().getStringExtra("payment_option_id"));
        payInGateway(gateway);
        PaymentResultActivity result = resultAfterAnimation(gateway);
        assertEquals(result.getString(R.string.payment_successful), text(result, R.id.tv_header_title));
        assertEquals("P", listedStatus(gateway.getIntent().getStringExtra("orderId")));
    }

    @Test
    public void upiOrderIsHandedToTheUpiAppWhoseAnswerPaysIt() throws Exception {
        PaymentModeActivity modes = openPaymentModes("3002");
        choose(modes, "19");
        modes.findViewById(R.id.tv_pay_now).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult[] upi = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult consumes what it returns, so the array keeps the entry
        // whose request code is 107 while other entries are skipped.
        waitFor(() -> (upi[0] = shadowOf(modes).getNextStartedActivityForResult()) != null && upi[0].requestCode == 107);
        assertEquals("com.google.android.apps.nbu.paisa.user", upi[0].intent.getPackage());
        Uri pay = upi[0].intent.getData();
        assertEquals("upi://pay", pay.getScheme() + "://" + pay.getAuthority());
        assertEquals("shop@upi", pay.getQueryParameter("pa"));
        assertEquals("1299", pay.getQueryParameter("am"));
        // No intent here carries the order id, so it is read from the activity's private field.
        String orderId = ReflectionHelpers.getField(modes, "orderId");
        assertEquals("Q", listedStatus(orderId));
        server.setPaymentApproved(true);
        // Delivers the UPI app's answer as an activity result with this response string, after
        // which the app must go on to the animation and the result screen.
        shadowOf(modes).receiveResult(upi[0].intent, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T1&responseCode=00&Status=SUCCESS"));
        PaymentResultActivity result = resultAfterAnimation(modes);
        assertEquals(result.getString(R.string.payment_successful), text(result, R.id.tv_header_title));
        assertEquals("P", listedStatus(orderId));
    }

    @Test
    public void emiPlanOnTheOrderTotalIsPaidInTheGateway() throws Exception {
        server.setPaymentApproved(true);
        PaymentModeActivity modes = openPaymentModes("1002");
        View emi = choose(modes, "6");
        ((Spinner) emi.findViewById(R.id.spinner_payment_mode)).setSelection(1);
        TableLayout plans = emi.findViewById(R.id.tl_payment_mode);
        waitFor(() -> plans.getChildCount() == 5);
        View sixMonths = plans.getChildAt(2);
        assertEquals("₹3,029", ((TextView) sixMonths.findViewById(R.id.tv_installment)).getText().toString());
        modes.findViewById(R.id.tv_pay_now).performClick();
        // Paying before any plan is picked must be refused with a toast, checked at once.
        assertEquals(modes.getString(R.string.plz_select_emi_plans), ShadowToast.getTextOfLatestToast());
        sixMonths.findViewById(R.id.rb_emi_option).performClick();
        modes.findViewById(R.id.tv_pay_now).performClick();
        PaymentGatewayActivity gateway = next(modes, PaymentGatewayActivity.class);
        assertEquals("601_6", gateway.getIntent().getStringExtra("emi_id"));
        payInGateway(gateway);
        PaymentResultActivity result = resultAfterAnimation(gateway);
        assertEquals(result.getString(R.string.payment_successful), text(result, R.id.tv_header_title));
        assertEquals("P", listedStatus(gateway.getIntent().getStringExtra("orderId")));
    }

    @Test
    public void cardIsPaidInTheCustomBrowserThenOrderPlacedAndResultShow() throws Exception {
        server.setPaymentApproved(true);
        // No payInGateway here: the result is expected to follow from the gateway screen, already
        // approved, on its own.
        PaymentGatewayActivity gateway = payByFirstBlock(openPaymentModes("2003"), "1");
        PaymentResultActivity result = resultAfterAnimation(gateway);
        assertEquals(result.getString(R.string.payment_successful), text(result, R.id.tv_header_title));
        assertEquals("P", listedStatus(gateway.getIntent().getStringExtra("orderId")));
    }

    @Test
    public void unapprovedCardPaymentFailsAndOffersTheModesAgain() throws Exception {
        PaymentGatewayActivity gateway = payByFirstBlock(openPaymentModes("2004"), "1");
        // Unapproved, the gateway's result screen must hand on to a new payment-mode screen with
        // the failure block shown, and the order must be listed as F.
        PaymentModeActivity retry = next(next(gateway, PaymentResultActivity.class), PaymentModeActivity.class);
        assertEquals(View.VISIBLE, retry.findViewById(R.id.rl_payment_fail).getVisibility());
        assertEquals("F", listedStatus(gateway.getIntent().getStringExtra("orderId")));
    }

    @Test
    public void unpaidGatewayShowsTheFailureThenTheOrderGoesCashOnDelivery() throws Exception {
        PaymentGatewayActivity gateway = payByFirstBlock(openPaymentModes("3001"), "5");
        String orderId = gateway.getIntent().getStringExtra("orderId");
        payInGateway(gateway);
        PaymentResultActivity failed = next(gateway, PaymentResultActivity.class);
        assertEquals(failed.getString(R.string.payment_failed), text(failed, R.id.tv_header_title));
        // The failed result screen must start a second result screen whose help text mentions Cash
        // On Delivery, and the order must be listed as O.
        PaymentResultActivity cod = next(failed, PaymentResultActivity.class);
        assertTrue(text(cod, R.id.tv_payment_helptext), text(cod, R.id.tv_payment_helptext).contains("via Cash On Delivery"));
        assertEquals("O", listedStatus(orderId));
    }

    @Test
    public void failedPaymentWithoutCodOffersTheModesAgainAndTheRetryPays() throws Exception {
        PaymentGatewayActivity gateway = payByFirstBlock(openPaymentModes("1005"), "5");
        String orderId = gateway.getIntent().getStringExtra("orderId");
        payInGateway(gateway);
        assertEquals("F", listedStatus(orderId));
        PaymentModeActivity retry = next(next(gateway, PaymentResultActivity.class), PaymentModeActivity.class);
        waitFor(() -> ((ViewGroup) retry.findViewById(R.id.ll_payment_option)).getChildCount() > 0);
        assertEquals(View.VISIBLE, retry.findViewById(R.id.rl_payment_fail).getVisibility());
        server.setPaymentApproved(true);
        PaymentGatewayActivity again = payByFirstBlock(retry, "5");
        // The retry must keep the same order id instead of creating another order, and paying it
        // must turn that order to P.
        assertEquals(orderId, again.getIntent().getStringExtra("orderId"));
        payInGateway(again);
        assertEquals("P", listedStatus(orderId));
    }
}
