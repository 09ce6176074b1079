/*
 * Checks the product page's refusals and limits: pincode input, delivery answers for out-of-stock
 * and prepaid-only products, an option that must be picked, buy now by a guest, and a product id
 * the server does not know. Each test opens its own HomeActivity through ProductPageTest's helpers
 * and reads toasts or view texts. Answers that come from the server are awaited, and local checks
 * are asserted at once.
 */
package com.veldania.pdp;

import static com.veldania.pdp.ProductPageTest.home;
import static com.veldania.pdp.ProductPageTest.openProduct;
import static com.veldania.pdp.ProductPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.login.LoginActivity;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.utils.AppUtils2;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product page's rules: pincode checks, delivery outcomes, required options, login for buy now, missing products. */
public class ProductPageRulesTest extends ServerTestBase {

    /**
     * Fills the delivery field and taps the check button, the one input path every pincode case
     * uses.
     */
    private static void checkPincode(View page, String pincode) {
        ((EditText) page.findViewById(R.id.et_check_delivery)).setText(pincode);
        page.findViewById(R.id.btn_check_delivery).performClick();
    }

    @Test
    public void pincodeMustBeSixDigitsAndKnown() {
        View page = openProduct(home(), "nokta-n5-smartphone-64-gb");
        // A single space is refused like an empty field.
        checkPincode(page, " ");
        assertEquals("Please enter the pincode", ShadowToast.getTextOfLatestToast());
        // Five digits fail the length check locally, so the toast is asserted without waiting.
        checkPincode(page, "11000");
        assertEquals(page.getContext().getString(R.string.pin_code_must_be_6_digit), ShadowToast.getTextOfLatestToast());
        // Six digits pass the local checks, and the server does not know this one; the check
        // button stays visible so another pincode can be tried.
        checkPincode(page, "999999");
        waitFor(() -> "Pincode Not Found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_check_delivery).getVisibility());
    }

    @Test
    public void deliveryTellsOutOfStockAndNoCod() {
        View oos = openProduct(home(), "zento-z2-phone-32-gb");
        assertEquals("This product is out of stock", text(oos, R.id.overlay_out_of_stock));
        // An out-of-stock product hides its buy buttons, yet the delivery check still answers.
        assertEquals(View.GONE, oos.findViewById(R.id.ll_btn).getVisibility());
        checkPincode(oos, "110001");
        waitFor(() -> text(oos, R.id.tv_delivery_date).equals("Product can not be shipped to this Pincode."));

        View prepaid = openProduct(home(), "saanjh-cotton-anarkali-kurta");
        checkPincode(prepaid, "400001");
        // the delivery answer writes "COD not available", then the COD answer the page asks for next writes its own text
        waitFor(() -> text(prepaid, R.id.tv_cod_availability).equals(prepaid.getContext().getString(R.string.cash_on_delivery_not_available)));
        assertTrue(text(prepaid, R.id.tv_delivery_date).startsWith("Delivery between"));
    }

    @Test
    public void optionMustBePickedBeforeContinuing() {
        HomeActivity home = home();
        View page = openProduct(home, "nokta-n5-smartphone-64-gb");
        page.findViewById(R.id.btn_add_to_cart).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Continue with nothing picked keeps the sheet open and leaves the add-to-cart label
        // unchanged.
        sheet.findViewById(R.id.tv_continue).performClick();
        assertEquals("Please select Options", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        assertEquals(home.getString(R.string.add_to_cart), text(page, R.id.btn_add_to_cart));
    }

    @Test
    public void guestBuyNowAsksToLogIn() {
        HomeActivity home = home();
        View page = openProduct(home, "zento-20w-fast-charger");
        // A guest's buy now starts LoginActivity marked as coming from buy now instead of adding
        // to the cart.
        page.findViewById(R.id.btn_buy_now).performClick();
        Intent login = ProductPageTest.started(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("is_from_buy_now", false));
    }

    @Test
    public void missingProductSaysSo() {
        HomeActivity home = home();
        // An id with no product still opens the page fragment; the failure shows only as a toast.
        AppUtils2.openProductDetail(home, "9999", "", "", "Home");
        waitFor(() -> "Product information not found, try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppUtils2.getCurrentFragment(home) instanceof ProductDetailFragment);
    }
}
