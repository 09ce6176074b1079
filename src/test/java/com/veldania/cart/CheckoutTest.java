package com.veldania.cart;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.cart.CheckoutActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Checkout of a logged-in user: the saved default address and the cart's summary, against the replacement server. */
public class CheckoutTest extends ServerTestBase {

    @Before
    public void loggedIn() {
        logIn();
    }

    static void logIn() {
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "disable_login_via_password", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile_number_or_emailid)).setText("asha@example.com");
        login.findViewById(R.id.tv_login_via_password).performClick();
        ((EditText) login.findViewById(R.id.et_password)).setText("secret123");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> PrefsHelper.getBoolean(login, "login_status_new", false));
    }

    private static TextView headerText(ExpandableListView list, int id) {
        return list.getAdapter().getView(0, null, list).findViewById(id);
    }

    @Test
    public void checkoutShowsTheDefaultAddressAndEnablesPay() {
        Context app = RuntimeEnvironment.getApplication();
        CartFlowTest.add(app, "1004", 1);
        CartBean cart = CartFlowTest.serverCart(app);
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, new Intent().putExtra("cart_bean", cart)).setup().get();
        ExpandableListView list = checkout.findViewById(R.id.elv_checkout);
        waitFor(() -> list.getAdapter() != null && headerText(list, R.id.tv_address).getText().length() > 0);
        String address = headerText(list, R.id.tv_address).getText().toString();
        assertTrue(address, address.startsWith("12 Janpath, Near Metro, New Delhi, "));
        assertTrue(address, address.endsWith(", 110001"));
        waitFor(() -> checkout.findViewById(R.id.tv_pay_now).isEnabled());
    }
}
