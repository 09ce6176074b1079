/*
 * Answers login and phone-verification checks by reading stored preferences, and launches the
 * registration or OTP-verification screens for a result. Callers supply a ContextProvider whose
 * context must be an Activity for the launch methods. One lazily created instance is shared.
 */
package com.veldania.utils.ui;

import android.app.Activity;
import android.content.Intent;

import com.veldania.activities.login.RegistrationActivity;
import com.veldania.activities.login.VerifyOtpActivity;
import com.veldania.listener.ContextProvider;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import kotlin.TypeCastException;

public class LoginGate {

    private static LoginGate instance;

    /**
     * Private, so getInstance is the only way to obtain the shared object.
     */
    private LoginGate() {
    }

    public static LoginGate getInstance() {
        if (instance == null) {
            instance = new LoginGate();
        }
        return instance;
    }

    /**
     * True only when phone_verify is stored as exactly "1". A missing value falls back to the
     * default and counts as unverified.
     */
    public boolean isPhoneVerified(ContextProvider provider) {
        return PrefsHelper.getString(provider.getContext(), "phone_verify", "").equals("1")
                ? true : false;
    }

    /**
     * Reads the same login_status_new flag that DeepLinkRouter checks before opening orders or
     * reviews.
     */
    public boolean isLoggedIn(ContextProvider provider) {
        return PrefsHelper.getBoolean(provider.getContext(), "login_status_new", false) ? true : false;
    }

    /**
     * Request code 115 lets the calling activity recognise the registration result in
     * onActivityResult. A context that is not an Activity raises ClassCastException, which the
     * generic catch logs along with any launch failure.
     */
    public void openRegistration(ContextProvider provider){
        try {
            Intent intent = new Intent(provider.getContext(), RegistrationActivity.class);
            intent.putExtra("is_from_home_like_now", true);
            ((Activity) provider.getContext()).startActivityForResult(intent, 115);
        } catch (TypeCastException e) {
            throw new TypeCastException("Context can't be converted to activity");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Follows the same pattern with request code 116, passing OTP type 1 and the verify-phone flag
     * to the screen.
     */
    public void openOtpVerification(ContextProvider provider){
        try {
            Intent intent = new Intent(provider.getContext(), VerifyOtpActivity.class);
            intent.putExtra("is_from_home_like_verify_phone", true);
            intent.putExtra("verify_otp_type", 1);
            ((Activity) provider.getContext()).startActivityForResult(intent, 116);
        } catch (TypeCastException e) {
            throw new TypeCastException("Context can't be converted to activity");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
