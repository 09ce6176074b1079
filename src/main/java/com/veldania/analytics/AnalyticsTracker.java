/*
 * Collects screen and click analytics and sends them to the Adobe Mobile SDK and Firebase
 * Analytics. When the "is_logger_enable" preference is on, it also sends a pixel GET and a JSON
 * POST. Page views are built in PageEventBuilder and passed to trackState, which adds user,
 * device, date, filter and previous-page values, merges queued parameters, and then calls
 * Analytics.trackState and logAndSendEvent. Link events are built in LinkEventBuilder and go to
 * trackAction (Adobe) or trackFirebaseEvent. Static state links calls: previousPageName and
 * previousPageType carry one page's values into the next trackState, and pendingParams holds
 * values from pending Firebase calls until the next trackState uses them. Push registration reads
 * a cached token or asks FirebaseMessaging, and both paths end in handleRegistrationToken.
 */
package com.veldania.analytics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Visitor;
import com.adobe.mobile.VisitorID;
import com.adobe.mobile.Config;
import com.android.volley.Request;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.veldania.R;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.network.TokenRequester;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is static, so the fields below are shared by all callers and keep their values
 * between events for the life of the process.
 */
public class AnalyticsTracker {

    /**
     * Written at the end of each trackState from that call's page name and sent as
     * myapp.prevpagename by the next call. It is reset to "" when the enrichment step throws.
     */
    public static String previousPageName = "";
    /**
     * Taken from the "cat.pageType" value of the last trackState and sent as myapp.prevpagetype by
     * the next call. It keeps its old value when that call has no page type.
     */
    private static String previousPageType = "";
    private static boolean isNewSession = false;


    /**
     * Each call starts a new thread, so the preference read and the FirebaseMessaging request run
     * off the caller's thread. Any Adobe calls reached from here run on that thread too, or on the
     * task's completion thread.
     */
    public static void registerPushAsync(Activity activity) {
        new Thread(() -> fetchPushToken(activity)).start();
    }

    private static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ipAddress = "";
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();

            ipAddress = Formatter.formatIpAddress(ip);

        }
        return ipAddress;
    }

    /**
     * Looks for the interface named wlan0 (ignoring case) and formats its hardware address. It
     * returns "" when that interface has no hardware address, and the fixed fallback string when
     * no wlan0 exists or the lookup throws.
     */
    private static String getWlanMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = intf.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder buf = new StringBuilder();
                    for (byte mac : macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon; negative bytes
                        // are formatted as their unsigned value. For example, bytes 0x1A and 0xF0
                        // give "1A:F0:" before the last colon is removed.
                        buf.append(String.format("%02X:", mac));
                    }
                    // The length guard matters only for a zero-length address, which would
                    // otherwise make deleteCharAt fail on an empty buffer.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Filled by trackFirebaseEvent calls made with isPending true; a later value overwrites an
     * earlier one with the same key. trackState copies the entries into its next event and then
     * replaces the map with a new empty one, so each queued value is sent to Adobe at most once.
     */
    private static Map<String, Object> pendingParams = new HashMap<>();

    /**
     * Passes the context to the Adobe Config and turns SDK debug logging on or off with
     * AppConfig.isLoginPending. The same flag makes logAndSendEvent log every key and value.
     */
    public static void configureAdobe(Context context) {
        Config.setContext(context);
        Config.setDebugLogging(AppConfig.isLoginPending);
    }

    /**
     * A non-blank token cached under "registration_token_updated" is used at once. Otherwise
     * FirebaseMessaging is asked for one, and TokenRegistrationListener caches it and continues.
     * Both paths reach handleRegistrationToken, the second only when the task succeeds. Exceptions
     * are printed, and no registration happens on that call.
     */
    private static void fetchPushToken(Activity activity) {
        try {
            final String token = PrefsHelper.getString(activity, "registration_token_updated", "");
            if (token.trim().length() == 0) {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenRegistrationListener(activity));

            } else {
                handleRegistrationToken(token, activity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Pauses Adobe lifecycle data collection; an exception from the SDK is only printed, so
     * callers never see a failure.
     */
    public static void flushAdobeQueue() {
        try {
            Config.pauseCollectingLifecycleData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The event name is always logged with the buffer, which holds KEY/VALUE lines only when the
     * preference and AppConfig.isLoginPending are both true. The pixel and JSON requests are made
     * only for non-null params with the preference on. The loop derives values from map entries
     * whose iteration order is not fixed, so when several branches set kew, the one that runs last
     * wins.
     */
    private static void logAndSendEvent(String event, Map<String, Object> params, Context context) {
        final boolean isLogEnable = PrefsHelper.getBoolean(context, "is_logger_enable", false);

        StringBuilder buffer = new StringBuilder();
        if (params != null && isLogEnable) {
            String pageName = "";
            String prodId = "";
            String appAttr = "";
            String mid = "";
            String catIdPlp = "";
            String catId = "";
            String kew = "";
            // For example, on page "Home:Product List", a "cat.category_id" entry of "55" sets kew
            // to "page_plp|cat_55", then "page_clp|cat_55", then "page_plp|cat_55". The last form
            // is what survives that entry.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (AppConfig.isLoginPending) {
                    // Values are converted with toString, so a null value in a HashMap passed from
                    // trackAction would throw here, outside the per-entry try, and end the method.
                    buffer.append(" KEY = ").append(entry.getKey()).append(" VALUE = ").append(entry.getValue().toString()).append("\n");
                }

                try {
                    if ("pageName.page".equalsIgnoreCase(entry.getKey())) {
                        pageName = entry.getValue().toString();
                    }
                    if ("cat.pageType".equalsIgnoreCase(entry.getKey())) {
                        // A "Product View" page type turns "Home" into "Home:PDP" in the page
                        // name. kew uses prodId, which is still "" if the "prod.id" entry has not
                        // been reached yet.
                        if ("Product View".equalsIgnoreCase(entry.getValue().toString())) {
                            pageName = pageName.replace("Home", "Home:PDP");
                            kew = "page_pdp|pid_" + prodId;
                        }
                    }
                    if ("prod.id".equalsIgnoreCase(entry.getKey())) {
                        prodId = entry.getValue().toString();
                        // This makes the PDP key depend on order: it is set here only when the
                        // page name was already rewritten by an earlier page-type entry.
                        if (pageName.contains(":PDP")) {
                            kew = "page_pdp|pid_" + entry.getValue().toString();
                        }
                    }
                    if ("appAttribution".equalsIgnoreCase(entry.getKey())) {
                        // Sets both the search kv and appAttr, which the following check reuses
                        // for every later entry on a search results page.
                        kew = "page_search|kew_" + entry.getValue().toString();
                        appAttr = entry.getValue().toString();
                    }
                    // This check runs for each entry, not just a matching key. Once the page name
                    // contains "Search Results Page", each later entry resets kew to the search
                    // form with the latest appAttr.
                    if (pageName.contains("Search Results Page")) {
                        kew = "page_search|kew_" + appAttr;
                    }
                    if ("cat.category_id".equalsIgnoreCase(entry.getKey())) {
                        catIdPlp = entry.getValue().toString();
                        if (pageName.contains(":Product List")) {
                            kew = "page_plp|cat_" + entry.getValue().toString();
                        }
                    }
                    // On a page name containing ":CLP", each later entry resets kew using catId,
                    // which stays "" until a "cat.category_id" entry has been read.
                    if (pageName.contains(":CLP")) {
                        kew = "page_clp|cat_" + catId;
                    }
                    // The same key is read again to fill catId. On a ":Product List" page, the kew
                    // set here is replaced at once by the check that follows.
                    if ("cat.category_id".equalsIgnoreCase(entry.getKey())) {
                        catId = entry.getValue().toString();
                        if (pageName.contains(":Product List")) {
                            kew = "page_clp|cat_" + entry.getValue().toString();
                        }
                    }
                    if (pageName.contains(":Product List")) {
                        kew = "page_plp|cat_" + catIdPlp;
                    }
                    // mid is taken as is and later appended to the pixel URL without encoding.
                    if ("mid".equalsIgnoreCase(entry.getKey())) {
                        mid = entry.getValue().toString();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            try {
                // The pixel is sent only when both the base URL preference and the derived page
                // name are non-empty. Fields are appended with "&", so the base URL must already
                // contain a query string. Only the page name goes through URLEncoder; email, user
                // id, MAC, IP, mid, Android id and kv are appended as they are.
                String baseUrl = PrefsHelper.getString(context, "qoo10_pixel_base_url", "");
                if (AppUtils2.isNotEmpty(baseUrl) && AppUtils2.isNotEmpty(pageName)) {
                    String qoo10Pixel = baseUrl +
                            "&prl=" + URLEncoder.encode(pageName) +
                            "&lg=" + PrefsHelper.getString(context, "email", "") +
                            "&cn=" + PrefsHelper.getString(context, "user_id", "") +
                            "&mac_address=" + getWlanMacAddress() +
                            "&app_code=android" +
                            "&ip=" + getWifiIpAddress(context) +
                            "&cv=" + System.currentTimeMillis() +
                            "&mid=" + mid + "&adi=" +
                            AppUtils2.getAndroidId(context)
                            + "&kv=" + kew;
                    LogUtils.logDebugTag("qoo10", qoo10Pixel);
                    // This is a GET without token params or a JSON content type; nothing in this
                    // method reads the response.
                    TokenRequester requester = new TokenRequester<>(context, null);
                    requester.setUseTokenParams(false);
                    requester.setMethod(Request.Method.GET);
                    requester.setSendJsonContentType(false);
                    requester.fetch(qoo10Pixel);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // The envelope fields are fixed values; only "parameters" changes from call to
                // call, built from the same params map sent to Adobe.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("session_id", "0:0:0");
                jsonObject.put("event_id", "A");
                jsonObject.put("is_new_party", true);
                jsonObject.put("is_new_session", true);
                jsonObject.put("client_timestamp_iso", "2018-03-24T13:29:39.412+02:00");
                jsonObject.put("event_type", "Android_Track");
                JSONObject jsonObjectParam = new JSONObject(params);
                jsonObject.put("parameters", jsonObjectParam);
                TokenRequester requester = new TokenRequester<>(context, null);
                requester.setUseTokenParams(false);
                requester.setMethod(Request.Method.POST);
                LogUtils.logDebugTag(event, jsonObject.toString());
                requester.setRequestBody(jsonObject.toString());
                requester.setSendJsonContentType(false);
                // The tracker address is passed through ServiceUrls.server before the request is
                // made. A failure while building or sending is only printed and does not affect
                // the Adobe call, which has already been made by the caller.
                requester.fetch(ServiceUrls.server("https://tracker.store.example/app_event?track_id=0:0:0"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // This runs whether or not the extra requests were made; with logging off, the buffer is
        // empty and only the event name is logged.
        LogUtils.logDebugTag(event, buffer.toString());
    }

    /**
     * Sets the token as the Adobe push identifier and starts lifecycle collection with
     * "acspushregistration" set to "1". The "adobe_pii_updated" counter only goes from 0 to 1, so
     * it records that a token was handled once; later calls leave it at 1. This method is
     * package-private so TokenRegistrationListener can reach it.
     */
    static void handleRegistrationToken(String token, Activity activity) {
        int update = PrefsHelper.getInt(activity, "adobe_pii_updated", 0);
        Map<String, Object> lifeCycleData = new HashMap<>();
        lifeCycleData.put("acspushregistration", "1");
        Config.setPushIdentifier(token);
        if (update == 0) {
            update += 1;
            PrefsHelper.putInt(activity, "adobe_pii_updated", update);
        }
        Config.collectLifecycleData(activity, lifeCycleData);
        Config.setSmallIconResourceId(R.mipmap.ic_launcher_round);
        LogUtils.logErrorTag("registration", token);
    }

    /**
     * Does nothing unless AppConfig.isAutoFillEnabled is set. The unchecked cast means the
     * caller's own map is changed: mid, the Adobe PII values and platform are written into it
     * before it is sent. An immutable map would throw on the first put, and the outer catch would
     * drop the event.
     */
    public static void trackAction(Context context, String event, Map<String, ?> values) {
        @SuppressWarnings("unchecked") Map<String, Object> params = (Map<String, Object>) values;
        try {
            if (AppConfig.isAutoFillEnabled) {

                String mid = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(mid)) {
                    params.put("mid", mid);
                }

                // A failure while fetching the PII values is logged on its own, so the action is
                // still sent without them.
                try {
                    params.putAll(AppUtils2.getAdobePiiParams(context));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                params.put("platform", "Android APP");
                Analytics.trackAction(event, params);
                logAndSendEvent("omniTrackAction", params, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Firebase event is always logged as "HOME_TRACKER"; the event argument does not change
     * the name. Each value is stored as a string, and null becomes "null". With isPending, the
     * values are also queued for the next trackState, which sends them to Adobe. Without it, this
     * call never reaches Adobe.
     */
    public static void trackFirebaseEvent(Context context, String event, Map<String, Object> params, boolean isPending) {
        try {

            if (isPending) {
                pendingParams.putAll(params);
            }
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Concatenating with "" turns a Long 5 into "5" and a null value into "null",
                    // so no Bundle entry is left untyped.
                    bundle.putString(entry.getKey(), entry.getValue() + "");
                }
                firebaseAnalytics.logEvent("HOME_TRACKER", bundle);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swaps the argument order for trackHomeAttribution and does not queue: the attribution
     * becomes the parameter value, and event is not used further on.
     */
    public static void trackHome(Context context, String event, String attribution) {
        trackHomeAttribution(context, attribution, event, false);
    }

    /**
     * The key here is lowercase "appattribution". It differs from the "appAttribution" key that
     * logAndSendEvent checks, and both may reach Adobe after a pending merge.
     */
    public static void trackHomeAttribution(Context context, String attribution, String event, boolean isPendingTrack) {
        Map<String, Object> params = new HashMap<>();
        params.put("appattribution", attribution);
        trackFirebaseEvent(context, "Home", params, isPendingTrack);
    }

    /**
     * The arguments are swapped on the way through: this method's event argument becomes the
     * "appclick" value, and appClick is passed as the event name, which trackFirebaseEvent
     * ignores.
     */
    public static void trackAppClick(Context context, String event, String appClick) {
        trackPageClick(context, appClick, event, false);
    }

    /**
     * Puts the event argument under "appclick" and passes appClick as the event name. Nothing is
     * queued unless isPendingTrack is true.
     */
    public static void trackPageClick(Context context, String appClick, String event, boolean isPendingTrack) {
        Map<String, Object> params = new HashMap<>();
        params.put("appclick", event);
        trackFirebaseEvent(context, appClick, params, isPendingTrack);
    }

    /**
     * Builds a banner click attribution string and sends it either through the pending Firebase
     * queue or straight to Adobe, then always to GoogleTracker unless an earlier step throws. A
     * null string argument throws inside the try, so nothing is tracked and the error is only
     * printed.
     */
    public static void trackHotDealBanner(Activity context, int position, String titlename, int imsgeposition, String title, String categoryid, String campaignid,
                                          String bannername, int click, String url, String clpname, String dealid, String tagid, boolean isPendingTrack) {
        try {
            String tag;
            // The zone comes from imsgeposition: 0 to 9 (and any negative value) is the hero
            // banner, 10 to 17 is the middle section, and 18 and above is the bottom. For example,
            // 12 gives "home.middle_section".
            if (imsgeposition <= 9)
                tag = "home.hero_banner";
            else if (imsgeposition <= 17)
                tag = "home.middle_section";
            else
                tag = "home.bottom_section";

            String attr;
            // Only positions 2 and below count as top contents; for example, 3 gives
            // "HomeMidContents" even though it is still in the hero zone.
            if (imsgeposition <= 2)
                attr = "HomeTopContents";
            else
                attr = "HomeMidContents";

            Hashtable<String, Object> params = new Hashtable<>();
            // Fields are cut to fixed lengths and joined with "|". For example, title "sale",
            // categoryid "1234567890", imsgeposition 3, click 0, clpname "x", dealid "d1", tagid
            // "t1", position 2, url "u" and bannername "b" give "S|1234567|B4P1|x|d1|t1|2|u|b".
            String attribution = (title.length() >= 1 ? title.substring(0, 1).toUpperCase() : title.toUpperCase()) + "|" +
                    (categoryid.length() >= 7 ? categoryid.substring(0, 7) : categoryid) + "|" + "B" + (imsgeposition + 1)
                    + "P" + (click + 1) + "|" +
                    (clpname.length() >= 11 ? clpname.substring(0, 11) : clpname) + "|" +
                    (dealid.length() >= 8 ? dealid.substring(0, 8) : dealid) +
                    "|" + (tagid.length() >= 8 ? tagid.substring(0, 8) : tagid) + "|" + position
                    + "|" + (url.length() >= 25 ? url.substring(0, 25) : url) + "|" + (bannername.length() >= 15 ? bannername.substring(0, 15) : bannername);

            // A category id of "SUBCAT" (any case) is reported as a click, and all others as an
            // attribution, under the key logAndSendEvent reads.
            if (categoryid.equalsIgnoreCase("SUBCAT"))
                params.put("appclick", attribution);
            else
                params.put("appAttribution", attribution);

            // The zone tag is the key and the literal text "currentZone" is the value.
            params.put(tag, "currentZone");
            params.put("myapp.pfm", attr);
            LogUtils.logErrorTag("tag ", tag + "," + campaignid + "|" + bannername + (click + 1) + "|" + url + "|Position" + (imsgeposition + 1));

            // The pending path only logs to Firebase and queues for the next page view. The direct
            // path goes through trackAction and is dropped when AppConfig.isAutoFillEnabled is
            // off.
            if (isPendingTrack)
                trackFirebaseEvent(context, tag, params, true);
            else
                trackAction(context, tag, params);

            // The label is the position and the full URL; for example, position 2 and url "u" give
            // "2 - u".
            GoogleTracker.trackEvent("HomeScreen Featured Hot Deals Banner", "Click", position + " - " + url, context);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The attribution is queued as pending, so it is also attached to the next trackState event
     * sent to Adobe.
     */
    public static void trackOfflineNotification(Context context) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("appAttribution", "offline notification display");
            trackFirebaseEvent(context, "offline notificaation", params, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds to the caller's map in place, then sends it to Adobe as a state with this event name.
     * All the enrichment steps share one try, so an exception partway skips the steps after it,
     * but the event is still merged with pending values and sent. previousPageName and
     * previousPageType are updated last, after this event's own previous values have been
     * recorded.
     */
    public static void trackState(Context context, String event, Map<String, Object> params) {
        try {
            if (isNewSession) {
                isNewSession = false;
            }


            String userId = PrefsHelper.getString(context, "user_id", "");
            String guestUserId = PrefsHelper.getString(context, "guest_user_id", "");
            // A logged-in user id takes priority over a guest id; when both preferences are empty,
            // "user.id" is left out.
            if (!userId.equals("")) {
                params.put("user.id", userId);
            } else if (!guestUserId.equals("")) {
                params.put("user.id", guestUserId);
            }

            try {
                // The timestamp is in whole seconds since the epoch; for example, 1700000000123 ms
                // becomes 1700000000.
                Long tsLong = System.currentTimeMillis() / 1000;
                params.put("myapp.model", Build.MODEL);
                params.put("myapp.manufacturer", Build.MANUFACTURER);
                params.put("myapp.ts", tsLong);
                params.put("platform", "Android APP");
                params.put("myapp.deviceandroidid", AppUtils2.getAndroidId(context));

                String mid = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");

                // With an email stored, the visitor state object is put into the params along with
                // the email.
                boolean email = AppUtils2.isNotEmpty(PrefsHelper.getString(context, "email", ""));
                if (email) {
                    params.put("email_id", PrefsHelper.getString(context, "email", ""));
                    params.put("visitorIdentifiers", VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED);
                }

                boolean loginStatusNew = PrefsHelper.getBoolean(context, "login_status_new", false);

                // Identifiers are synced on each call, authenticated when "login_status_new" is
                // true and logged out otherwise. The stored email is used either way, and it is ""
                // when none is saved.
                final Map<String, String> map = new HashMap<>();
                if (loginStatusNew) {
                    map.put("email_id", PrefsHelper.getString(context, "email", ""));
                    Visitor.syncIdentifiers(map, VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED);
                } else {
                    map.put("email_id", PrefsHelper.getString(context, "email", ""));
                    Visitor.syncIdentifiers(map, VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_LOGGED_OUT);
                }

                if (AppUtils2.isNotEmpty(mid)) {
                    params.put("mid", mid);
                }

                try {
                    // Only 1 and 2 are mapped; any other stored value, including the default 0,
                    // leaves "user.gender" out.
                    int gender = PrefsHelper.getInt(context, "Gender", 0);
                    if (gender == 1) {
                        params.put("user.gender", "Male");
                    } else if (gender == 2) {
                        params.put("user.gender", "Female");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The cohort is formatted as day, English three-letter month and four-digit year,
                // and user.day is the full English weekday name such as "Monday". Both come from
                // the same Calendar instant.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Calendar c = Calendar.getInstance();

                String visitcohort = AppUtils2.isNotEmpty(sdf.format(c.getTime())) ? sdf.format(c.getTime()) : "";
                params.put("myapp.visitcohort", visitcohort);
                SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                String userday = AppUtils2.isNotEmpty(sdf2.format(c.getTime())) ? sdf2.format(c.getTime()) : "";
                params.put("user.day", userday);

                // The selected filters are joined with a trailing comma in the set's iteration
                // order; for example, "a" and "b" give "a,b,". The set is then replaced, so each
                // selection is reported on one page view only.
                StringBuilder sortfilter = new StringBuilder();
                Iterator<String> iterator = AppConfig.selectedFilters.iterator();
                while (iterator.hasNext()) {
                    sortfilter.append(iterator.next()).append(",");
                }
                if (!sortfilter.toString().equalsIgnoreCase(""))
                    params.put("myapp.soldout_new1", sortfilter.toString());
                AppConfig.selectedFilters = new HashSet<>();

                // These hold the page from the previous call, because they are overwritten only at
                // the end of this block.
                params.put("myapp.prevpagename", previousPageName);
                params.put("myapp.prevpagetype", previousPageType);

                params.put("user.pincode", PrefsHelper.getString(context, "pinCodeForZone", ""));

                // The permission summary is sent once after the flag is set and then cleared. Each
                // entry shows the stored value or "NA", as in
                // "Location:NA|SMS:NA|Storage:NA|Camera:NA".
                if (PrefsHelper.getBoolean(context, "is_permission_updated", false)) {
                    String permission = "Location:" + PrefsHelper.getString(context, Manifest.permission.ACCESS_FINE_LOCATION, "NA");
                    permission = permission + "|" + "SMS:" + PrefsHelper.getString(context, Manifest.permission.READ_SMS, "NA");
                    permission = permission + "|" + "Storage:" + PrefsHelper.getString(context, Manifest.permission.READ_EXTERNAL_STORAGE, "NA");
                    permission = permission + "|" + "Camera:" + PrefsHelper.getString(context, Manifest.permission.CAMERA, "NA");
                    params.put("myapp.homenotification", permission);
                    PrefsHelper.putBoolean(context, "is_permission_updated", false);
                }
                try {
                    // The reinstall marker is a one-time value: the flag is cleared as soon as it
                    // has been added.
                    if (PrefsHelper.getBoolean(context, "IS_MCID_RETAINED", false)) {
                        params.put("reinstall", "1");
                        PrefsHelper.putBoolean(context, "IS_MCID_RETAINED", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing "cat.pageType" throws here. The catch then sets previousPageName to ""
                // and leaves previousPageType unchanged. The builders' lowercase "pagename.page"
                // is preferred over "pageName.page".
                previousPageType = params.get("cat.pageType").toString();
                previousPageName = (AppUtils2.isNotEmpty(params.get("pagename.page")) ? params.get("pagename.page") : params.get("pageName.page")).toString();
            } catch (Exception ex) {
                previousPageName = "";
            }

            // Queued values overwrite keys of the same name, except "appfiltersort", which is
            // joined with the queued value first. For example, queued "price" and current "brand"
            // give "price,brand". The queue is then replaced with an empty map.
            if (pendingParams != null && pendingParams.size() > 0) {
                for (Map.Entry<String, Object> entry : pendingParams.entrySet()) {
                    if ("appfiltersort".equalsIgnoreCase(entry.getKey())) {
                        params.put(entry.getKey(), AppUtils2.isNotEmpty(params.get("appfiltersort")) ? entry.getValue() + "," + params.get("appfiltersort") : entry.getValue());
                    } else
                        params.put(entry.getKey(), entry.getValue());
                }
                pendingParams = new HashMap<>();
            }

            // The UTM source is added to a single event: the flag is cleared right after use.
            if (AppConfig.isPaymentPending) {
                params.put("utm_source", "msite_amp");
                AppConfig.isPaymentPending = false;
            }

            try {
                // The Firebase user id and "user_id" property are set to the marketing id on each
                // page view, and to "" when none is stored.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                String marketingId = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                firebaseAnalytics.setUserProperty("user_id", marketingId);
                firebaseAnalytics.setUserId(marketingId);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            // The Adobe call comes before logAndSendEvent, so the pixel and JSON requests see the
            // same, fully enriched map.
            Analytics.trackState(event, params);
            logAndSendEvent("omniTrackState", params, context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The value is "zone|locattr|pagename", with the zone defaulting to "0000"; for example,
     * "0000|gps|Home". It goes through trackState, so it gets the full enrichment and any queued
     * values.
     */
    public static void trackLocationChange(Activity context, String locattr, String pagename) {
        try {
            String loc = PrefsHelper.getString(context, "currentZone", "0000") + "|" + locattr + "|" + pagename;
            Map<String, Object> params = new HashMap<>();
            params.put("Loc.Change", loc);
            AnalyticsTracker.trackState(context, "Loc.Change", params);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    /**
     * Collects page-view values in a Hashtable, which rejects null keys and values with a
     * NullPointerException. Setters avoid this with null checks or catch and print it;
     * setLoginRegister is an exception. track passes this same map to trackState, so the values
     * added there end up in the builder too.
     */
    public static class PageEventBuilder {
        Map<String, Object> params;

        public PageEventBuilder() {
            params = new Hashtable<>();
        }

        /**
         * The page name also fills the meta, sub and leaf category slots. A later setMetaCategory,
         * setSubCategory or setLeafCategory replaces them, and calling this afterwards overwrites
         * those calls.
         */
        public PageEventBuilder setPageName(String page) {
            try {
                params.put("pagename.page", page);
                params.put("cat.metalevprop", page);
                params.put("cat.sublevprop", page);
                params.put("cat.leaflevprop", page);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public PageEventBuilder setPageInfo(String page) {

            try {
                params.put("myapp.p_info", page);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        /**
         * Empty or null categories are skipped, so an earlier value under that key is kept.
         */
        public PageEventBuilder setPageTypeCategory(String category) {

            try {
                if (AppUtils2.isNotEmpty(category)) {
                    params.put("cat.pagetypecategory", category);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return this;
        }

        public PageEventBuilder setAppClick(String appClick) {

            if (appClick != null)
                try {
                    params.put("appclick", appClick);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        public PageEventBuilder setAppAttribution(String attr) {

            if (attr != null)
                try {
                    params.put("appAttribution", attr);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        public PageEventBuilder setPageType(String type) {
            if (type != null)
                try {
                    params.put("cat.pageType", type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        /**
         * Unlike setPageName, this sets only "pagename.page" and leaves the category slots as they
         * are.
         */
        public PageEventBuilder setPage(String page) {

            try {
                params.put("pagename.page", page);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return this;
        }

        public PageEventBuilder setSeoName(String seo) {

            if (seo != null)
                try {
                    params.put("plp.seoname", seo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        /**
         * Search values are stored in lower case, and a null query is skipped.
         */
        public PageEventBuilder setSearchQuery(String query) {

            if (query != null)
                try {
                    params.put("query", query.toLowerCase());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        public PageEventBuilder setSearchResults(String searchResults) {

            if (searchResults != null)
                try {
                    params.put("myapp.searchresults", searchResults);
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            return this;
        }

        public PageEventBuilder setSpellCorrect(String spellcorrect) {

            if (spellcorrect != null)
                try {
                    params.put("spellcorrect", spellcorrect.toLowerCase());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }


        public PageEventBuilder setCategoryId(String categoryId) {
            if (categoryId != null)
                try {
                    params.put("cat.category_id", categoryId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        public PageEventBuilder setMerchantDiscount(String discount) {

            try {
                if (AppUtils2.isNotEmpty(discount)) {
                    params.put("merchantdiscount", discount);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return this;

        }

        public PageEventBuilder setSearchAs(String searchAs) {
            if (searchAs != null)
                try {
                    params.put("searchAS", searchAs.toLowerCase());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        public PageEventBuilder setInternalCampaign(String campaign) {
            if (campaign != null)
                try {
                    params.put("cat.intcamp", campaign);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        public PageEventBuilder setLocationAttribute(String loc) {
            if (loc != null)
                try {
                    params.put("Loc.Attr", loc);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }


        public PageEventBuilder setPrepaidCompany(String prepaidco) {
            if (prepaidco != null)
                try {
                    params.put("myapp.prepaidco", prepaidco);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        public PageEventBuilder setCodCompany(String codco) {
            if (codco != null)
                try {
                    params.put("myapp.codco", codco);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        public PageEventBuilder setShippingCompany(String shippingco) {
            if (shippingco != null)
                try {
                    params.put("myapp.shippingco", shippingco);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        /**
         * Any card type containing "cash on delivery", in any case, is normalized to "Cash on
         * Delivery". A null card type throws inside the try, and no value is stored.
         */
        public PageEventBuilder setCardType(String cardType) {

            try {
                if (cardType.toLowerCase().contains("cash on delivery")) {
                    params.put("myapp.cardtype", "Cash on Delivery");
                } else {
                    params.put("myapp.cardtype", cardType);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public PageEventBuilder setCouponCode(String couponCode) {

            try {
                params.put("coupon.code", couponCode);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }


        /**
         * Keys starting with "&&" are read by the Adobe Mobile SDK as the events and products
         * variables, not as context data.
         */
        public PageEventBuilder setEvents(String events) {
            if (events != null)
                try {
                    params.put("&&events", events);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        public PageEventBuilder setEmail(String email) {
            if (email != null)
                try {
                    params.put("user.emailId", email);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        public PageEventBuilder setSubCategory(String subCategory) {
            if (subCategory != null)
                try {
                    params.put("cat.sublevprop", subCategory);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        public PageEventBuilder setLeafCategory(String leafCatId) {
            if (leafCatId != null)
                try {
                    params.put("cat.leaflevprop", leafCatId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        public PageEventBuilder setMetaCategory(String metaCatId) {
            if (metaCatId != null)
                try {
                    params.put("cat.metalevprop", metaCatId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        /**
         * A null or empty list leaves the builder unchanged. Category ids are gathered only for
         * products with categoryInfo, so the id lists can be shorter than the product list.
         */
        public PageEventBuilder addCartProducts(List<CartProductBean> products) {
            StringBuilder metaCatIds;
            StringBuilder subCatIds;
            StringBuilder leafCatIds;
            try {
                if (!AppUtils2.isNotEmpty(products)) {
                    return this;
                }
                StringBuilder productBuilder = new StringBuilder();
                metaCatIds = new StringBuilder();
                subCatIds = new StringBuilder();
                leafCatIds = new StringBuilder();
                // Each product adds ";id;qty;qty*price;event17=qty*shipping", an optional eVar116
                // part and a trailing comma. With id 101, qty 2, price 50 and shipping 5 this gives
                // ";101;2;100;event17=10,".
                for (int pos = 0; pos < products.size(); ++pos) {
                    CartProductBean productBean = products.get(pos);
                    try {
                        productBuilder.append(";");
                        productBuilder.append(productBean.productId);
                        productBuilder.append(";");
                        productBuilder.append(productBean.quantity);
                        productBuilder.append(";").append(productBean.quantity * productBean.sellingPrice);
                        // The event17 amount is quantity times maxOrder; for example, quantity 2
                        // and maxOrder 5 give "event17=10".
                        productBuilder.append(";event17=").append(productBean.quantity * productBean.maxOrder);

                        try {

                            if (productBean.categoryInfo != null) {
                                metaCatIds.append(",").append(productBean.categoryInfo.metaCatId);
                                subCatIds.append(",").append(productBean.categoryInfo.subCatId);
                                leafCatIds.append(",").append(productBean.categoryInfo.leafCatId);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The eVar116 part is added only when the seller discount is greater than zero.
                        if (productBean.warrantyMonths > 0)
                            productBuilder.append(";eVar116=").append(productBean.sellerName).append("_").append(productBean.productId).append("_").append(productBean.warrantyMonths);

                        // Each product ends with a comma, so the final string also ends with one;
                        // for example, two items give ";1;1;50;event17=5,;2;1;30;event17=5,".
                        productBuilder.append(",");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                params.put("&&products", productBuilder.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                // If building the product string fails, "productDetails" is not built either.
                return this;
            }

            try {
                JSONObject object = new JSONObject();
                // substring(1) removes the leading comma, so ",10,20" becomes "10,20". With no ids
                // collected, it throws on the empty builder and "productDetails" is left out.
                object.put("metaCat_id", metaCatIds.substring(1));
                object.put("subCat_id", subCatIds.substring(1));
                object.put("leafCat_id", leafCatIds.substring(1));
                params.put("productDetails", object.toString());
            } catch (Exception ex) {
                // no category ids were collected
            }
            return this;
        }


        /**
         * Builds the same product string as addCartProducts but with no event17. For example, id
         * 101, quantity 2, couponDiscount 30, warranty 12 and seller "s" give
         * ";101;2;60;;eVar116=s_101_12,".
         */
        public PageEventBuilder addOrderProducts(List<CartProductBean> products) {
            StringBuilder mataCatIds;
            StringBuilder subCatIds;
            StringBuilder leafCatIds;
            try {
                if (!AppUtils2.isNotEmpty(products)) {
                    return this;
                }
                StringBuilder productBuilder = new StringBuilder();
                mataCatIds = new StringBuilder();
                subCatIds = new StringBuilder();
                leafCatIds = new StringBuilder();
                for (int pos = 0; pos < products.size(); ++pos) {
                    CartProductBean productBean = products.get(pos);
                    try {
                        productBuilder.append(";");
                        productBuilder.append(productBean.productId);
                        productBuilder.append(";");
                        productBuilder.append(productBean.quantity);
                        // Order lines use the pre-price total and carry no event17. The optional eVar116 part here
                        // follows two semicolons instead of one.
                        productBuilder.append(";").append(productBean.quantity * productBean.couponDiscount);

                        try {
                            if (productBean.categoryInfo != null) {
                                mataCatIds.append(",").append(productBean.categoryInfo.metaCatId);
                                subCatIds.append(",").append(productBean.categoryInfo.subCatId);
                                leafCatIds.append(",").append(productBean.categoryInfo.leafCatId);
                            }
                            try {
                                if (productBean.warrantyMonths > 0)
                                    productBuilder.append(";;eVar116=").append(productBean.sellerName).append("_").append(productBean.productId).append("_").append(productBean.warrantyMonths);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        productBuilder.append(",");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                params.put("&&products", productBuilder.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                return this;
            }

            try {
                JSONObject object = new JSONObject();
                object.put("metaCat_id", mataCatIds.substring(1));
                object.put("subCat_id", subCatIds.substring(1));
                object.put("leafCat_id", leafCatIds.substring(1));
                params.put("productDetails", object.toString());
            } catch (Exception ex) {
                // no category ids were collected
            }
            return this;
        }

        /**
         * This has no null check or try, so a null value makes the Hashtable throw a
         * NullPointerException to the caller.
         */
        public PageEventBuilder setLoginRegister(String logReg) {
            params.put("user.logreg", logReg);
            return this;
        }

        /**
         * A pair is stored only when both key and value are non-null; an existing key is
         * overwritten.
         */
        public PageEventBuilder setCustomParam(String key, String value) {
            if (key != null && value != null)
                try {
                    params.put(key, value);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }


        public PageEventBuilder setUserType(String usertype) {
            try {
                params.put("myapp.usertype", usertype);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }


        public PageEventBuilder setPaymentMethod(String paymentMethod) {
            try {
                params.put("myapp.paymentmethod", paymentMethod);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        /**
         * The event name is "pagename.page" when it is non-empty, and "" otherwise. The builder's
         * own map is passed, so it gets the enrichment and later calls see those values.
         */
        public void track(Context context) {
            try {
                if (AppUtils2.isNotEmpty(params.get("pagename.page"))) {
                    trackState(context, params.get("pagename.page").toString(), params);
                } else {
                    trackState(context, "", params);
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public PageEventBuilder setPurchaseCohort(String premiumCohort) {
            try {
                params.put("myapp.purchasecohort", premiumCohort);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        /**
         * A null value is skipped, so an earlier value is kept.
         */
        public PageEventBuilder setServerAB(String serverAB) {
            if (serverAB != null)
                try {
                    params.put("myapp.serverAB", serverAB);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            return this;
        }

        public PageEventBuilder setPurchaseId(String purchaseId) {
            try {
                params.put("order.purchaseid", purchaseId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public PageEventBuilder setPageCodeName(String codeName) {
            try {
                params.put("pagename.codna", codeName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }


    }


    /**
     * Collects click/link values in a Hashtable. Most setters have no null check, so a null value
     * throws a NullPointerException straight to the caller. Tracking happens only when
     * "myapp.linkname" has been set.
     */
    public static class LinkEventBuilder {
        Map<String, Object> params;

        public LinkEventBuilder() {
            params = new Hashtable<>();
        }

        public LinkEventBuilder setEvents(String events) {
            params.put("&&events", events);
            return this;
        }

        public LinkEventBuilder setHomeNotification(String notification) {
            params.put("myapp.homenotification", notification);
            return this;
        }

        public LinkEventBuilder setLoginRegister(String logReg) {
            params.put("user.logreg", logReg);
            return this;
        }

        public LinkEventBuilder setProductInfo(String p_info) {
            params.put("myapp.p_info", p_info);
            return this;
        }

        /**
         * An empty or null page type is skipped, so an earlier value is kept.
         */
        public LinkEventBuilder setPageType(String type) {

            try {

                if (AppUtils2.isNotEmpty(type)) {
                    params.put("cat.pageType", type);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return this;
        }

        public LinkEventBuilder setLinkName(String linkName) {
            params.put("myapp.linkname", linkName);
            return this;
        }

        public LinkEventBuilder setLinkPageName(String pageName) {
            params.put("myapp.linkpagename", pageName);
            return this;
        }

        /**
         * Stores a single product and replaces any earlier "&&products" value. For example, id
         * 101, quantity 2 and price 50 give ";101;2;100,". If the string cannot be built, "" is
         * stored.
         */
        public LinkEventBuilder addProduct(CartProductBean productBean) {
            try {
                if (AppUtils2.isNotEmpty(productBean)) {
                    String product = "";
                    try {
                        product = ";" + productBean.productId + ";" + productBean.quantity + ";" + productBean.quantity * productBean.sellingPrice + ",";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    params.put("&&products", product);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        /**
         * Each wishlist entry becomes ";id;1;price,". For example, an empty price with list price
         * "499" and id 7 gives ";7;1;499,". Any earlier "&&products" value is replaced.
         */
        public LinkEventBuilder addWishlistProducts(List<WishlistBean> products) {
            try {
                if (AppUtils2.isNotEmpty(products)) {
                    StringBuilder productBuilder = new StringBuilder();
                    for (int pos = 0; pos < products.size(); ++pos) {
                        WishlistBean wishlistBean = products.get(pos);
                        try {
                            String image = "";
                            // The price falls back to the list price and stays empty when both are
                            // empty.
                            if (AppUtils2.isNotEmpty(wishlistBean.price)) {
                                image = wishlistBean.price;
                            } else if (AppUtils2.isNotEmpty(wishlistBean.listPrice)) {
                                image = wishlistBean.listPrice;
                            } else if (AppUtils2.isNotEmpty(wishlistBean.price)) {
                                image = wishlistBean.price;
                            }

                            productBuilder.append(";");
                            productBuilder.append(wishlistBean.productId);
                            productBuilder.append(";");
                            // Wishlist quantity is always 1, and the third field carries the unit
                            // price instead of an amount.
                            productBuilder.append("1");
                            productBuilder.append(";");
                            productBuilder.append(image);
                            productBuilder.append(",");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    params.put("&&products", productBuilder.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        /**
         * Unlike addProduct, this has no outer try, but each product is built inside its own try.
         * A product that fails partway can leave a partial entry in the string.
         */
        public LinkEventBuilder addProducts(List<CartProductBean> products) {
            if (AppUtils2.isNotEmpty(products)) {
                StringBuilder productBuilder = new StringBuilder();
                for (int pos = 0; pos < products.size(); ++pos) {
                    CartProductBean productBean = products.get(pos);
                    try {
                        productBuilder.append(";");
                        productBuilder.append(productBean.productId);
                        productBuilder.append(";");
                        productBuilder.append(productBean.quantity);
                        productBuilder.append(";").append(productBean.quantity * productBean.sellingPrice);
                        productBuilder.append(",");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                params.put("&&products", productBuilder.toString());
            }
            return this;
        }

        public LinkEventBuilder setRecommendation(String recommendation) {
            params.put("myapp.reco", recommendation);
            return this;
        }

        public LinkEventBuilder setInteCampAttribute(String campAttr) {
            params.put("inte.camp_attr", campAttr);
            return this;
        }

        public LinkEventBuilder setAppClick(String appClick) {
            try {
                if (AppUtils2.isNotEmpty(appClick)) {
                    params.put("appclick", appClick);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public LinkEventBuilder setAppAttribution(String appAttr) {
            params.put("appattribution", appAttr);
            return this;
        }

        /**
         * All entries are merged in and overwrite keys of the same name. A null value in the
         * merged map makes the Hashtable throw to the caller.
         */
        public LinkEventBuilder addParams(Map<String, Object> newParams) {
            if (newParams != null && newParams.size() > 0)
                params.putAll(newParams);
            return this;
        }

        /**
         * The link name is used as the Adobe action name, and the action is still subject to the
         * AppConfig.isAutoFillEnabled check in trackAction.
         */
        public void trackLink(Context context) {
            try {
                if (params.get("myapp.linkname") != null) {
                    trackAction(context, params.get("myapp.linkname").toString(), params);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Sends to Firebase only; with isPending true, the values also go into the next trackState
         * event sent to Adobe.
         */
        public void trackLinkWithMode(Context context, boolean isPending) {
            try {
                if (params.get("myapp.linkname") != null) {
                    trackFirebaseEvent(context, params.get("myapp.linkname").toString(), params, isPending);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    }

}
