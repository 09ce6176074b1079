/*
 * Stores a login in preferences and opens the checkout screen, both through a lazily created
 * singleton. saveLoginDetails writes several preference keys together, and openCheckout starts
 * CheckoutActivity with a profile id and a fixed address type.
 */
package com.veldania.utils.ui;

import android.app.Activity;
import android.content.Intent;

import com.veldania.activities.cart.CheckoutActivity;
import com.veldania.properties.AppConfig;
import com.veldania.utils.PrefsHelper;

public class CheckoutSessionHelper {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CheckoutSessionHelper instance;

    private CheckoutSessionHelper() {
    }

    public static CheckoutSessionHelper getInstance() {
        if (instance == null) {
            instance = new CheckoutSessionHelper();
        }
        return instance;
    }

    /**
     * Saves the login details to shared preferences.
     */
    public void saveLoginDetails(final Activity context, String userName,
                                 String token, String sId) {
        // The keys are used as given: the token is stored under user_id and sId under email.
        PrefsHelper.putString(context, "user_name", userName);
        PrefsHelper.putString(context, "user_id", token);
        PrefsHelper.putString(context, "email", sId);
        // Records the login type as VELDANIA and sets login_status_new to false.
        PrefsHelper.putString(context,
                "last_login_type",
                AppConfig.LoginType.VELDANIA.toString());
        PrefsHelper.putBoolean(context, "login_status_new", false);
    }

    /**
     * Open checkout activity.
     */
    public void openCheckout(final Activity context, String emailId) {
        // A null activity does nothing; emailId travels as extra_profile_id, and the address type
        // is always "New".
        if (null != context) {
            final Intent intent = new Intent(context, CheckoutActivity.class);
            intent.putExtra("extra_profile_id", emailId);
            intent.putExtra("address_type_selected", "New");
            context.startActivity(intent);
        }
    }
}
