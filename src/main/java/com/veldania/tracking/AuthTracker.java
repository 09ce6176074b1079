/*
 * Turns login, registration, OTP, password and mobile-update steps into analytics events. Each
 * instance method builds an AnalyticsTracker.LinkEventBuilder, for an action with a link name and
 * page, or a PageEventBuilder, for a page view, from fixed labels and sends it. Any exception is
 * passed to LogUtils.logException, so callers never see a failure. Instance methods are reached
 * through the lazily created shared instance from getInstance. The static sendUserProfile instead
 * sends a MoEngage event and profile, then records in preferences that this was done.
 */
package com.veldania.tracking;

import android.app.Activity;

import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.Map;

public class AuthTracker {

    /**
     * Created on the first getInstance call and kept for the life of the process; the class holds
     * no other state.
     */
    private static AuthTracker instance = null;

    /**
     * Creates the instance only when none exists yet, so every later call returns the same object.
     */
    public static AuthTracker getInstance() {
        if (instance == null) {
            instance = new AuthTracker();
        }
        return instance;
    }

    private AuthTracker() {
    }

    /**
     * The caller's email string becomes the link name as it is, under the fixed "Login" page.
     */
    public void trackLogin(Activity activity, String email) {
        try {
            AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder()
                    .setLinkName(email)
                    .setLinkPageName("Login");
            linkEventBuilder.trackLink(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * fromSmartLock only chooses between two fixed link names; the page is "Login" either way.
     */
    public void trackLoginFailure(Activity activity, boolean fromSmartLock) {
        try {
            String email;
            if (fromSmartLock) {
                email = "Login | failure | Email-smartlock";
            } else {
                email = "Login | failure | Email";
            }
            AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder()
                    .setLinkName(email)
                    .setLinkPageName("Login");
            linkEventBuilder.trackLink(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Both branches send the email as page name with the "Login Incomplete" type. Only the phone
     * branch also sets the events value "event10" on the builder.
     */
    public void trackLoginIncomplete(Activity activity, String email, boolean phone) {
        try {
            if (phone) {
                AnalyticsTracker.PageEventBuilder pageEventBuilder = new AnalyticsTracker.PageEventBuilder()
                        .setPageName(email)
                        .setPageType("Login Incomplete")
                        .setEvents("event10");
                pageEventBuilder.track(activity);
            } else {
                AnalyticsTracker.PageEventBuilder pageEventBuilder = new AnalyticsTracker.PageEventBuilder()
                        .setPageName(email)
                        .setPageType("Login Incomplete");
                pageEventBuilder.track(activity);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void trackGuestLogin(Activity activity) {
        try {
            AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder()
                    .setLinkName("Login | Success | Guest | New")
                    .setLinkPageName("Login");
            linkEventBuilder.trackLink(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The builder is filled step by step instead of chained. The link name depends on mobile, and
     * the page name is set after either branch, before trackLink.
     */
    public void trackLoginOtpSuccess(Activity activity, boolean mobile) {
        try {
            AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder();
            if (mobile) {
                linkEventBuilder.setLinkName("Login | success | Mobile OTP | Old");
            } else {
                linkEventBuilder.setLinkName("Login | success | Email OTP | Old");
            }
            linkEventBuilder.setLinkPageName("Login");
            linkEventBuilder.trackLink(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Sends the fixed link name "OTP Fail" under the "Verify OTP" page, with no extra parameters.
     */
    public void trackOtpFailure(Activity activity) {
        try {
            AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder();
            linkEventBuilder.setLinkName("OTP Fail");
            linkEventBuilder.setLinkPageName("Verify OTP");
            linkEventBuilder.trackLink(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Fetches the parameter map first, so if getAdobePiiParams throws, nothing is sent and the
     * exception is logged.
     */
    public void trackOtpSuccess(Activity activity) {
        try {
            Map<String, Object> params = AppUtils2.getAdobePiiParams(activity);
            AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder();
            linkEventBuilder.setLinkName("OTP Success");
            linkEventBuilder.setLinkPageName("Verify OTP");
            // Adds the fetched map to the builder before trackLink, so those parameters go with
            // this OTP success event.
            linkEventBuilder.addParams(params);
            linkEventBuilder.trackLink(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void trackRegistrationFailure(Activity activity) {
        try {
            AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder()
                    .setLinkName("Registration | failure | Email")
                    .setLinkPageName("Register");
            linkEventBuilder.trackLink(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void trackRegistrationIncomplete(Activity activity, String email) {
        try {
            AnalyticsTracker.PageEventBuilder pageEventBuilder = new AnalyticsTracker.PageEventBuilder()
                    .setPageName(email)
                    .setPageType("Registration Incomplete");
            pageEventBuilder.track(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * emailOtp chooses between the "Email OTP" and "Email password" success labels; both use the
     * "Register" page.
     */
    public void trackRegistrationSuccess(Activity activity, boolean emailOtp) {
        try {
            if (emailOtp) {
                AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder()
                        .setLinkName("Registration | success | Email OTP")
                        .setLinkPageName("Register");
                linkEventBuilder.trackLink(activity);
            } else {
                AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder()
                        .setLinkName("Registration | success | Email password")
                        .setLinkPageName("Register");
                linkEventBuilder.trackLink(activity);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Records a resend request on the "Verify OTP" page; it uses the same page name as the OTP
     * success and failure events.
     */
    public void trackResendOtp(Activity activity) {
        try {
            AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder();
            linkEventBuilder.setLinkName("Resend OTP");
            linkEventBuilder.setLinkPageName("Verify OTP");
            linkEventBuilder.trackLink(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * This and trackForgotPasswordReset share the "Change password" page and differ only in the
     * link name.
     */
    public void trackForgotPasswordOtp(Activity activity) {
        try {
            AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder();
            linkEventBuilder.setLinkName("Login | Success | Forgot password OTP | Old");
            linkEventBuilder.setLinkPageName("Change password");
            linkEventBuilder.trackLink(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Sends a page view with only a page name set; no page type or events are added.
     */
    public void trackResetPassword(Activity activity) {
        try {
            AnalyticsTracker.PageEventBuilder pageEventBuilder = new AnalyticsTracker.PageEventBuilder()
                    .setPageName("Reset Password");
            pageEventBuilder.track(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void trackForgotPasswordReset(Activity activity) {
        try {
            AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder();
            linkEventBuilder.setLinkName("Login | Success | Forgot password reset | Old");
            linkEventBuilder.setLinkPageName("Change password");
            linkEventBuilder.trackLink(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The caller chooses the page name, so the same "Show password" link can be credited to
     * whichever screen shows the toggle.
     */
    public void trackShowPassword(Activity activity, String param) {
        try {
            AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder();
            linkEventBuilder.setLinkName("Show password");
            linkEventBuilder.setLinkPageName(param);
            linkEventBuilder.trackLink(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void trackUpdateMobile(Activity activity) {
        try {
            AnalyticsTracker.PageEventBuilder pageEventBuilder = new AnalyticsTracker.PageEventBuilder()
                    .setPageName("Update mobile");
            pageEventBuilder.track(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The link page here is "Update phone", while trackUpdateMobile's page view is named "Update
     * mobile".
     */
    public void trackMobileUpdateSuccess(Activity activity) {
        try {
            AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder();
            linkEventBuilder.setLinkName("mobile update success");
            linkEventBuilder.setLinkPageName("Update phone");
            linkEventBuilder.trackLink(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void trackOtpVerification(Activity activity) {
        try {
            AnalyticsTracker.PageEventBuilder pageEventBuilder = new AnalyticsTracker.PageEventBuilder()
                    .setPageName("OTP verification");
            pageEventBuilder.track(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Static, unlike the other methods, so it can be called without getInstance. eventName is
     * chosen by the caller and sent with email, phone and full name as MoEngage attributes.
     */
    public static void sendUserProfile(Activity context, String firstName, String lastName, String email, String phone, String eventName) {
        try {
            // moengage
            com.moengage.core.Properties properties = new com.moengage.core.Properties();
            properties.addAttribute("email", email);
            properties.addAttribute("phone_number", phone);
            // String concatenation turns a null part into the text "null", so a missing last name
            // gives "Ann null".
            String fullName = firstName + " " + lastName;
            properties.addAttribute("full_name", fullName);
            MoEngageTracker.sendMoeEvent(eventName, properties, context);

            // moengage
            MoEngageTracker.setUserProfile(context, firstName, lastName, email);

            // The flag is written only when both MoEngage calls return without an exception. After
            // any failure it keeps its earlier value.
            PrefsHelper.putBoolean(context, "is_moengage_data_send", true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
