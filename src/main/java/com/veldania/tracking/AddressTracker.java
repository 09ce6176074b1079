/*
 * Sends analytics for the address screens. Page views go through
 * AnalyticsTracker.PageEventBuilder, the manual-location choice goes to Firebase, and new address
 * details go to MoEngage. The methods share no state: each call reads the user's email, and where
 * needed the login type, from PrefsHelper. Each call also wraps its work in try/catch, so a
 * failure in tracking is printed or logged and never reaches the calling screen.
 */
package com.veldania.tracking;

import android.app.Activity;

import com.moengage.core.Properties;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.properties.AppConfig;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

public class AddressTracker {

    public void trackAddAddress(Activity context, boolean fromCheckout, boolean isGuestFlow) {
        try {
            AnalyticsTracker.PageEventBuilder pageTrack = new AnalyticsTracker.PageEventBuilder();
            // Falls back to "VELDANIA" when no login is saved; this value is used only in the
            // checkout branch.
            String loginType = PrefsHelper.getString(context, "last_login_type", AppConfig.LoginType.VELDANIA.toString());
            String email = PrefsHelper.getString(context, "email", "");
            // The profile page is tracked only when both flags are false. A guest coming from the
            // profile (fromCheckout false, isGuestFlow true) still goes to the checkout branch.
            if (!fromCheckout && !isGuestFlow) {
                pageTrack.setPageType("Add Address").setPage("Home:My Account:My Profile:Add Address").setMetaCategory("My Profile:Add Address")
                        .setSubCategory("My Profile:Add Address").setLeafCategory("My Profile:Add Address").setEmail(email)
                        .track(context);
            } else {
                // "Guest" replaces the stored login type for guest flows, and "event11" is sent
                // only on this checkout path.
                pageTrack.setPageType("Checkout:Step 2").setPageName("Checkout:Address").setEmail(email)
                        .setUserType(isGuestFlow ? "Guest" : loginType)
                        .setEvents("event11").track(context);
            }
        }catch (Exception exception){exception.printStackTrace();}
    }

    public void trackSavedAddress(Activity context, boolean fromCheckout) {
        try {
            AnalyticsTracker.PageEventBuilder pageTrack = new AnalyticsTracker.PageEventBuilder();
            String email = PrefsHelper.getString(context, "email", "");
            // The flag picks between a Checkout page path and a My Profile page path; the page
            // type is "Saved Address" in both.
            if (fromCheckout) {
                pageTrack.setPageType("Saved Address").setPage("Home:Checkout:Saved Address")
                        .setMetaCategory("Checkout").setSubCategory("Checkout:Saved Address")
                        .setLeafCategory("Checkout:Saved Address").setEmail(email)
                        .track(context);
            } else {
                pageTrack.setPageType("Saved Address").setPage("Home:My Account:My Profile:Saved Address")
                        .setMetaCategory("My Profile:Saved Address").setSubCategory("My Profile:Saved Address")
                        .setLeafCategory("My Profile:Saved Address").setEmail(email)
                        .track(context);
            }

            // Runs after either branch, so the Crashlytics breadcrumb and the "AddressBook" screen
            // hit are sent for both entry points.
            LogUtils.logCrashlytics("Address Book fragment onStart");
            GoogleTracker.trackScreen(context, "AddressBook");
        }catch(Exception e){e.printStackTrace();}
    }

    public void trackManualLocation(Activity context){
        try {
            Map<String, Object> eventMap = new HashMap<>();
            // The event name is also put in the map as the key, with "manual_location" as its
            // value.
            eventMap.put("myapp.p_info", "manual_location");
            AnalyticsTracker.trackFirebaseEvent(context, "myapp.p_info", eventMap, true);
        }catch(Exception e){LogUtils.logException(e);}
    }

    /**
     * The four values are added to MoEngage as they are, with no checks, under the "add_address"
     * event.
     */
    public void sendAddressToMoEngage(Activity context, String name, String pinCode, String address1, String address2){
        try{
            Properties moProperties = new Properties();
            moProperties.addAttribute("full_name", name);
            moProperties.addAttribute("address_1", address1);
            moProperties.addAttribute("address_2", address2);
            moProperties.addAttribute("pin_code", pinCode);
            MoEngageTracker.sendMoeEvent("add_address", moProperties, context);
        }catch(Exception e){e.printStackTrace();}
    }
}
