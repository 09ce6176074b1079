/*
 * Drives the phone-selling flow through Robolectric activities against the test server. open()
 * follows the sell link from a fresh home screen, openWithBrandAndModel() then picks a brand and
 * its first model, and quoted() answers both questions and submits, so each helper builds on the
 * one before. next() carries control from screen to screen by taking the intent the current
 * activity started, which means every click that leaves a screen must queue that intent first.
 * Pick-up orders are read straight from the server's store by reflection and compared with a count
 * taken first, so orders already in the store do not change the result.
 */
package com.veldania.c2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.account.AccountMenuTest;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.c2b.C2BActivity;
import com.veldania.activities.c2b.C2BOrderPlacedActivity;
import com.veldania.activities.myaccount.BankingDetailsActivity;
import com.veldania.bean.c2b.FormField;
import com.veldania.utils.DeepLinkHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Selling an old phone (the app's sell-your-mobile link): brand, model and condition give a quote, then a pick-up order. */
public class C2BQuoteTest extends ServerTestBase {

    private static C2BActivity open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // getNextStartedActivity removes one queued intent per call, so this empty loop throws
        // away everything the home screen started during setup; without it next() would see one of
        // those intents instead of the C2B screen.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home screen itself started
        }
        new DeepLinkHandler(home).handleDeepLink(System.getProperty("veldania.server") + "sell-used-mobile-phones.html", null, false, "", true, false);
        C2BActivity activity = next(home, C2BActivity.class);
        ViewGroup questions = activity.findViewById(R.id.question_layout);
        // The two children are the two condition questions that quoted() answers by index 0 and 1,
        // so their arrival shows the form has loaded.
        waitFor(() -> questions.getChildCount() == 2);
        return activity;
    }

    private static C2BActivity openWithBrandAndModel() {
        C2BActivity activity = open();
        Spinner brand = activity.findViewById(R.id.more_questions_spinner_brand);
        // The listener is called directly with position 1, and that choice starts the model lookup
        // awaited below.
        brand.getOnItemSelectedListener().onItemSelected(brand, null, 1, 1); // Nokta
        Spinner model = activity.findViewById(R.id.more_questions_spinner_model);
        // Two models must arrive for the chosen brand; the first one's value "1001" is the product
        // id that the pick-up order later carries.
        waitFor(() -> model.getAdapter().getCount() == 2);
        assertEquals("1001", ((FormField) model.getAdapter().getItem(0)).value);
        model.getOnItemSelectedListener().onItemSelected(model, null, 0, 0);
        return activity;
    }

    private static C2BActivity quoted() {
        C2BActivity activity = openWithBrandAndModel();
        ViewGroup questions = activity.findViewById(R.id.question_layout);
        // mode_1 and mode_2 are the answer buttons inside each question row; which one is clicked
        // decides the quote.
        questions.getChildAt(0).findViewById(R.id.mode_1).performClick(); // switches on: yes
        questions.getChildAt(1).findViewById(R.id.mode_2).performClick(); // screen broken: no
        TextView submit = activity.findViewById(R.id.tv_submit);
        submit.performClick();

        ViewGroup header = activity.findViewById(R.id.ll_header_c2b);
        // The quote header stays empty until the priced answer comes back, so a child in it marks
        // the quote as shown.
        waitFor(() -> header.getChildCount() > 0);
        return activity;
    }

    /**
     * Takes the next intent the given activity started, checks that it targets the expected class,
     * and builds that class from it. If nothing was started, the intent is null and getComponent
     * fails with a NullPointerException.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Continue on the quote: the terms dialog, ticked and accepted, opens the pick-up address book. */
    private static AddressBookActivity acceptTerms(C2BActivity activity) {
        // On a quoted screen the same submit button now opens the terms dialog rather than asking
        // for a new quote.
        activity.findViewById(R.id.tv_submit).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        ((CheckBox) terms.findViewById(R.id.term_check)).setChecked(true);
        terms.findViewById(R.id.tvsubmit).performClick();
        AddressBookActivity addresses = next(activity, AddressBookActivity.class);
        // The address list view may not exist yet and its rows load from the server, so both must
        // hold before a row is clicked.
        waitFor(() -> addresses.findViewById(R.id.lv_address) != null
                && ((ListView) addresses.findViewById(R.id.lv_address)).getCount() > 0);
        return addresses;
    }

    /** The pick-up orders the replacement server holds (it keeps them apart from the shop's orders). */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> pickups() {
        try {
            // The server keeps its data in a private field "store", which is read here and passed
            // to the static method pickups of ShopResale; invoke(null, ...) works only because
            // that method is static.
            Field store = server.getClass().getDeclaredField("store");
            store.setAccessible(true);
            Method pickups = Class.forName("com.veldania.stubserver.ShopResale").getDeclaredMethod("pickups", store.getType());
            pickups.setAccessible(true);
            return (Map<String, Map<String, Object>>) pickups.invoke(null, store.get(server));
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, such as a renamed field or method, becomes an
            // AssertionError, so the test fails without needing checked exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void answeredPhoneGetsItsPrice() {
        C2BActivity activity = quoted();
        ViewGroup header = activity.findViewById(R.id.ll_header_c2b);
        TextView submit = activity.findViewById(R.id.tv_submit);
        // 45% of the N5's 9,999, to the nearest ten
        assertTrue(((TextView) header.findViewById(R.id.tv_Price)).getText().toString().contains("4500/-"));
        // Once a price is shown, the submit button's label changes to the continue text.
        assertEquals(activity.getString(R.string.continue_btn), submit.getText().toString());
    }

    /** A quote accepted and Asha's home address picked for the pick-up: the bank account screen that places the order. */
    private static BankingDetailsActivity bankScreen() {
        C2BActivity activity = quoted();
        AddressBookActivity addresses = acceptTerms(activity);
        TextView sell = addresses.findViewById(R.id.button_save);
        ListView book = addresses.findViewById(R.id.lv_address);
        // Clicks the first row with no view, which is enough to select the address.
        book.performItemClick(null, 0, 0); // Asha's home address
        sell.performClick();
        // peekNextStartedActivity leaves the intent in the queue, so next() below can still take
        // it.
        waitFor(() -> shadowOf(addresses).peekNextStartedActivity() != null);

        BankingDetailsActivity banks = next(addresses, BankingDetailsActivity.class);
        waitFor(() -> banks.findViewById(R.id.tv_continue) != null);
        return banks;
    }

    @Test
    public void soldPhoneIsPickedUpAndPaidIntoTheBank() {
        // Each test here that places or counts pick-up orders logs in first.
        new AccountMenuTest().logIn();
        int before = pickups().size();
        BankingDetailsActivity banks = bankScreen();
        TextView placeOrder = banks.findViewById(R.id.tv_continue);
        assertEquals("PLACE ORDER  @ \u20B9 4500", placeOrder.getText().toString());
        placeOrder.performClick();
        waitFor(() -> shadowOf(banks).peekNextStartedActivity() != null);

        C2BOrderPlacedActivity placed = next(banks, C2BOrderPlacedActivity.class);
        List<Map<String, Object>> pickups = new ArrayList<>(pickups().values());
        assertEquals(before + 1, pickups.size());
        // The new order is read at index before, which holds only if the store's map keeps its
        // orders in insertion order.
        Map<String, Object> pickup = pickups.get(before);
        assertEquals("Order ID : " + pickup.get("order_id"), ((TextView) placed.findViewById(R.id.tv_orderId)).getText().toString());
        assertEquals("1001", pickup.get("product_id"));
        assertEquals(4500, pickup.get("payout"));
    }

    /** The phone goes into the C2B cart first: when that call fails, no pick-up order follows and the screen stays to retry. */
    @Test
    @SuppressWarnings("unchecked")
    public void failedCartUpdatePlacesNoOrder() throws Exception {
        new AccountMenuTest().logIn();
        int before = pickups().size();
        BankingDetailsActivity banks = bankScreen();
        Field routesField = server.getClass().getDeclaredField("routes");
        routesField.setAccessible(true);
        Map<String, Object> routes = (Map<String, Object>) routesField.get(server);
        // Removing the route makes the cart call fail while the bank screen is already open.
        Object addToCart = routes.remove("atom/cart/addproducttocart"); // the cart service answers 404
        try {
            banks.findViewById(R.id.tv_continue).performClick();
            waitFor(() -> banks.getString(R.string.error_server).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The route goes back in finally, so later tests on the same server still reach the
            // cart service even if the wait fails.
            routes.put("atom/cart/addproducttocart", addToCart);
        }
        // The last dialog is closed and no next screen is queued, so the user stays on the bank
        // screen to try again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(banks).peekNextStartedActivity());
        assertEquals(before, pickups().size());
    }

    @Test
    public void termsAndAPickUpAddressMustBeChosen() {
        new AccountMenuTest().logIn();
        int before = pickups().size();
        C2BActivity activity = quoted();
        activity.findViewById(R.id.tv_submit).performClick();
        // Accepting without ticking the box must only show a toast and start nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvsubmit).performClick();
        assertEquals("Please check Terms & Conditions.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        AddressBookActivity addresses = acceptTerms(activity);
        // With no address row clicked, save must refuse and place no order.
        addresses.findViewById(R.id.button_save).performClick(); // no address picked
        waitFor(() -> addresses.getString(R.string.plz_select_address).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(addresses).peekNextStartedActivity());
        assertEquals(before, pickups().size());
    }

    @Test
    public void missingBrandOrAnswerIsNamed() {
        // Submitting with no brand gives the brand message first; with brand and model chosen but
        // no answers, the message names the first unanswered question.
        open().findViewById(R.id.tv_submit).performClick();
        assertEquals("Please select valid Brand", ShadowToast.getTextOfLatestToast());
        openWithBrandAndModel().findViewById(R.id.tv_submit).performClick();
        assertEquals("Please answer 'Does your mobile switch on? '", ShadowToast.getTextOfLatestToast());
    }
}
