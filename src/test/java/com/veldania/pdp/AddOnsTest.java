/*
 * Buys add-on items from product pages and checks the carts the server then holds. cartOnServer
 * asks the server for one cart type through the app's own cart call and turns the answer into
 * product ids, and each test polls it until the expected count shows up. The warranty and
 * insurance tests check the buy-now cart, and the two combo tests check the shopping cart. Ids are
 * sorted before comparing so the server's order does not matter.
 */
package com.veldania.pdp;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.listener.CartItemListener;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Items bought with a product from its page: an extended warranty, a frequently-bought-together combo; an insurance cover. */
public class AddOnsTest extends ServerTestBase {

    /** The products of a cart as the server holds it: 1 the shopping cart, 4 the buy-now cart. */
    static List<String> cartOnServer(HomeActivity home, int service) {
        // A one-slot array lets the listener, which runs later, hand the cart back to this method,
        // because an anonymous class can only capture effectively final locals.
        CartBean[] cart = new CartBean[1];
        // The listener below ignores the position it gets back, so -1 is passed; service alone
        // picks which cart is fetched.
        CartApi2.fetchCartWithService(home, ServiceUrls.cartUrl, new CartBean(), new CartItemListener() {
            // Errors are ignored, so only onCartUpdated ends the wait below.
            @Override
            public void onCartError(int position) {
            }

            @Override
            public void onCartUpdated(CartBean c, int position, boolean reload, boolean error) {
                cart[0] = c;
            }
        }, -1, service);
        waitFor(() -> cart[0] != null);
        List<String> ids = new ArrayList<>();
        // A cart with no products list gives an empty list rather than null.
        if (cart[0].products != null) for (CartProductBean p : cart[0].products) ids.add(p.productId);
        return ids;
    }

    @Test
    public void extendedWarrantyIsBoughtWithThePhone() {
        HomeActivity home = ProductPageTest.home();
        View page = ProductPageTest.openProduct(home, "nokta-n9-pro-smartphone-128-gb");
        // The warranty block must be visible before its first plan row is read.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_main_extended_warranty).getVisibility());
        View plan = ProductPageTest.row(page.findViewById(R.id.rv_items), 0).itemView;
        assertEquals("1 Year Extended Warranty", ((TextView) plan.findViewById(R.id.tv_warranty_label)).getText().toString());
        // The plan comes ticked, so buying now includes it without a click.
        assertEquals(true, ((CheckBox) plan.findViewById(R.id.cb_extendedWarranty)).isChecked());
        assertEquals("BUY NOW for \u20b918198", ProductPageTest.text(page, R.id.btn_buy_now_for)); // 17499 with the plan's 699

        page.findViewById(R.id.btn_buy_now_for).performClick(); // buy now with the warranty
        // Each poll fetches the buy-now cart anew; two products mean the add-on went in with the
        // phone.
        waitFor(() -> cartOnServer(home, 4).size() == 2);
        List<String> bought = cartOnServer(home, 4);
        Collections.sort(bought);
        assertEquals(List.of("1002", "9101"), bought);
    }

    @Test
    public void frequentlyBoughtTogetherComboIsBoughtAtOnce() {
        // the shop's start-up settings, which the splash screen loads, switch the combo block on
        homeStartedBy(Robolectric.buildActivity(com.veldania.SplashActivity.class, new android.content.Intent()).setup().get());
        HomeActivity home = ProductPageTest.home();
        View page = ProductPageTest.openProduct(home, "nokta-n9-pro-smartphone-128-gb");
        // The combo button exists only once the page binds the combo block, so the test waits for
        // it.
        waitFor(() -> page.findViewById(R.id.btn_combo) != null);
        page.findViewById(R.id.btn_combo).performClick();
        // the phone and the product most bought with it (Nokta N5, seed orders), in the cart
        waitFor(() -> cartOnServer(home, 1).size() == 2);
        List<String> bought = cartOnServer(home, 1);
        Collections.sort(bought);
        assertEquals(List.of("1001", "1002"), bought);
    }

    @Test
    public void productTickedAmongTheSuggestionsJoinsTheCombo() {
        HomeActivity home = ProductPageTest.home();
        // Instead of running the splash screen, this test switches the combo block on by writing
        // the preference directly.
        PrefsHelper.putBoolean(home, "is_combo_enable", true);
        View page = ProductPageTest.openProduct(home, "nokta-n9-pro-smartphone-128-gb");
        waitFor(() -> page.findViewById(R.id.recycler_view_combo) != null);
        // The suggestion cards sit in a RecyclerView beside the combo list and are reached through
        // the combo list's parent.
        RecyclerView suggestions = ((View) page.findViewById(R.id.recycler_view_combo).getParent()).findViewById(R.id.recyclerview);
        View charger = null;
        for (int i = 0; i < suggestions.getAdapter().getItemCount() && charger == null; i++) {
            // Scrolling to each position first lets row() lay out and bind that card; the loop
            // stops at the first card whose name matches.
            suggestions.scrollToPosition(i);
            View card = ProductPageTest.row(suggestions, i).itemView;
            if ("Zento 20W Fast Charger".equals(ProductPageTest.text(card, R.id.tv_productName))) charger = card;
        }
        // Ticking the card's checkbox adds it to the combo, so the cart should then hold three
        // products.
        charger.findViewById(R.id.cb_product_combo).performClick();
        page.findViewById(R.id.btn_combo).performClick();
        waitFor(() -> cartOnServer(home, 1).size() == 3);
        List<String> bought = cartOnServer(home, 1);
        Collections.sort(bought);
        assertEquals(List.of("1001", "1002", "1004"), bought);
    }

    @Test
    public void insuranceCoverIsBoughtWithTheInsuredsDetails() {
        logInAsAsha();
        HomeActivity home = ProductPageTest.home();
        AppUtils2.openProductDetail(home, "9301", "", "", "Home"); // an insurance page (pdp_type R), as home rows open products
        // The insurance page is a ProductDetailFragment like any product, and the wait also needs
        // its view.
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof ProductDetailFragment && AppUtils2.getCurrentFragment(home).getView() != null);
        View page = AppUtils2.getCurrentFragment(home).getView();
        // The price text is awaited because the page's details arrive after it opens.
        waitFor(() -> ProductPageTest.text(page, R.id.tv_insurance_price).length() > 0);
        assertEquals("Premium Payable: \u20B9499", ProductPageTest.text(page, R.id.tv_insurance_price));
        assertEquals("1 Year", ProductPageTest.text(page, R.id.tv_tenure));
        // Proceed reveals the form for the insured's details and moves the premium onto the pay
        // button.
        page.findViewById(R.id.tv_proceed).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_insurance_content).getVisibility());
        assertEquals("Proceed to Pay \u20B9499", ProductPageTest.text(page, R.id.tv_proceed_to_pay));
        ((EditText) page.findViewById(R.id.et_name)).setText("Asha Rao");
        ((EditText) page.findViewById(R.id.et_contact)).setText("9876543210");
        // With name and contact filled but no birth date, paying is refused with the toast below.
        page.findViewById(R.id.tv_proceed_to_pay).performClick();
        assertEquals("Please select Date of Birth", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.et_dob).performClick();
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 shows as 05 in the field.
        dob.updateDate(1990, 4, 15);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(); // the dialog hands the button's click on through the main looper
        assertEquals("15/05/1990", ProductPageTest.text(page, R.id.et_dob));
        // Gender and the consent checkbox complete the form; paying then goes straight to the
        // cart.
        page.findViewById(R.id.rb_female).performClick();
        ((CheckBox) page.findViewById(R.id.cb_insurance)).setChecked(true);
        page.findViewById(R.id.tv_proceed_to_pay).performClick();
        // the server keeps the details, then the cover is bought at once
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof CartFragment);
        // The buy-now cart holds the cover alone.
        assertEquals(List.of("9301"), cartOnServer(home, 4));
    }
}
