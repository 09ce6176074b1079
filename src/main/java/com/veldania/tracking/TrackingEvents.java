/*
 * Collects app-wide analytics calls for home, menu, banner, deep link, push notification and login
 * screens. Each static method turns its arguments and stored preferences into a map and passes it
 * to one or more trackers: AnalyticsTracker, GoogleTracker, AppsFlyerTracker or MoEngage
 * Properties through MoEngageTracker. Apart from preferences read through PrefsHelper, the methods
 * share only AppConfig.pendingReferrer, which the deep-link and push paths overwrite with the
 * bean's type. Some methods catch their own exceptions, and others let them reach the caller.
 */
package com.veldania.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.bean.home.NavigationChild;
import com.veldania.bean.home.NavigationGroup;
import com.veldania.bean.home.PushBean;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ui.CartHelper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class TrackingEvents {
    /**
     * Uses lower-case category keys and no page name key, unlike the other state maps. There is no
     * try/catch.
     */
    public static void trackCbrScreen(Context ctx){
        Map<String, Object> adobe_params = new HashMap<String, Object>();
        adobe_params.put("cat.metalevprop", "CBR:Screen");
        adobe_params.put("cat.sublevprop", "CBR:Screen");
        adobe_params.put("cat.leaflevprop", "CBR:Screen");

        AnalyticsTracker.trackState(ctx, "CBR", adobe_params);
    }

    /**
     * childPos is zero-based and shifted by one for the label, while parentPos is used as given.
     * For parent 2, child 0, title "Shoes" and seo "shoes", the value is
     * "HOME|CT2P1|Shoes|shoes||||CT@shoes".
     */
    public static void trackHomeMenuClick(Context ctx, int parentPos, int childPos, String menuTitle, String menuSeoName){
        try {
            Hashtable<String, Object> tracking_data = new Hashtable<>();
            tracking_data.put("home.menu_items", "Menu Items:Shop by Categories:" + menuTitle);
            tracking_data.put("appclick", "HOME|CT" + parentPos + "P" + (childPos + 1) + "|" + menuTitle + "|" + menuSeoName + "||||CT@" + menuSeoName);
            tracking_data.put("appAttribution", "HOME|CT" + parentPos + "P" + (childPos + 1) + "|" + menuTitle + "|" + menuSeoName + "||||CT@" + menuSeoName);
            tracking_data.put("myapp.pfm", "SideNavigation");
            AnalyticsTracker.trackFirebaseEvent(ctx,"Home Page Menu Items", tracking_data, true);
            // The cast to Activity throws if ctx is some other Context. The menu event has already
            // been sent by then, and the catch only prints the trace.
            GoogleTracker.trackEvent("Category Item", "Click",menuTitle, (Activity) ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackExitBannerClick(Context ctx){
        Map<String, Object> adobe_params = new HashMap<String, Object>();
        adobe_params.put("exitbannerclick", "true");
        AnalyticsTracker.trackFirebaseEvent(ctx, "exitbannerclick", adobe_params, true);
    }

    public static void trackExitPopup(Context ctx, String status){
        Map<String, Object> adobe_params = new HashMap<String, Object>();
        adobe_params.put("androidexitpopup", status);
        AnalyticsTracker.trackAction(ctx, "androidexitpopup", adobe_params);
    }

    public static void trackHomeScreen(Activity ctx, String source){
        // An empty source skips all tracking. A null source does not match here and goes on, but
        // it does not match "Direct" later either.
        if ("".equalsIgnoreCase(source)) {
            return;
        }
        try {
            GoogleTracker.trackScreen(ctx, "HomeScreen");

            // The zone is tagged Manual when a pin code is stored and Auto otherwise. With no
            // stored zone, this gives "0000|Auto".
            String is_loc_manual = PrefsHelper.getString(ctx, "pinCodeForZone", "");
            String loc_zone = PrefsHelper.getString(ctx, "currentZone", "0000");
            if (is_loc_manual.length() > 0) {
                loc_zone += "|Manual";
            } else {
                loc_zone += "|Auto";
            }
            Map<String, Object> adobe_params = new HashMap<>();
            adobe_params.put("pageName.page", "Home");
            adobe_params.put("cat.metaLevProp", "Home");
            adobe_params.put("cat.subLevProp", "Home");
            adobe_params.put("cat.leafLevProp", "Home");
            adobe_params.put("cat.pageType", "Home");
            adobe_params.put("Loc.Attr", loc_zone);
            adobe_params.put("cat.intcamp", "Campaign-other");

            // A failure while reading the A/B map is logged on its own, so the home view is still
            // sent. Each entry is sent with a "cd_" prefix, so key "x" becomes "cd_x".
            try {
                Map<String, String> abTestingLog = AppUtils2.getAbResultMap(ctx);
                if (AppUtils2.isNotEmpty(abTestingLog)) {
                    for (Map.Entry<String, String> entry : abTestingLog.entrySet()) {
                        adobe_params.put("cd_" + entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            // The new-install flag is added only when consumeNewInstall returns true for this
            // call.
            if (AppUtils.consumeNewInstall(ctx)) {
                adobe_params.put("init_android_id", "1");
            }
            // Install-source fields are added only for a "Direct" source, case-insensitively. With
            // a stored source "newsletter" and platform "web", utm_source is "newsletter - web";
            // with no platform, it is just "newsletter".
            if ("Direct".equalsIgnoreCase(source)) {
                adobe_params.put("tracking_Direct", source);

                if (AppUtils2.isNotEmpty(PrefsHelper.getString(ctx, "app_install_utm_source", ""))) {
                    if (AppUtils2.isNotEmpty(PrefsHelper.getString(ctx, "platform", ""))) {
                        adobe_params.put("utm_source", PrefsHelper.getString(ctx, "app_install_utm_source", "") + " - " + PrefsHelper.getString(ctx, "platform", ""));
                    } else {
                        adobe_params.put("utm_source", PrefsHelper.getString(ctx, "app_install_utm_source", ""));
                    }
                }
            }

            AnalyticsTracker.trackState(ctx, "Home", adobe_params);
            AppsFlyerTracker.trackEventWithValue(ctx,"HomeScreen", "");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void trackDeepLinkLanding(Activity activity, String deepLinkUrl, String tracking_code, PushBean bean, String aff_id){
        // A null tracking code skips everything, so the put below never gets a null value. An
        // empty deep-link URL also skips everything.
        if(tracking_code == null) return;

        if (AppUtils2.isNotEmpty(deepLinkUrl)) {
            Hashtable<String, Object> tracking_data = new Hashtable<String, Object>();
            tracking_data.put("tracking_code", tracking_code);
            PrefsHelper.putString(activity, "tracking_code", tracking_code);
            // Hashtable rejects null values, so the first bean getter that returns null throws
            // here. The remaining utm fields and pendingReferrer are then skipped, but the event
            // is still sent. A null bean skips the whole block the same way.
            try {
                if (AppUtils2.isNotEmpty(bean.getSound())) {
                    tracking_data.put("user.emailid", bean.getSound());
                }

                tracking_data.put("utm_source", bean.getType());
                tracking_data.put("utm_medium", bean.getExpiry());
                tracking_data.put("utm_term", bean.getPriority());
                tracking_data.put("utm_campaign", bean.getChannel());
                tracking_data.put("utm_content", bean.getPayload());

                AppConfig.pendingReferrer = bean.getType();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // aff_id is compared case-insensitively, so "PS" gives "Paid Search". A null or
            // unknown value leaves "Others".
            String marketingChannel = "Others";
            if(aff_id!=null){
                if(aff_id.equalsIgnoreCase("ps")) marketingChannel = "Paid Search";
                else if(aff_id.equalsIgnoreCase("dsp")) marketingChannel = "Display";
                else if(aff_id.equalsIgnoreCase("sn")) marketingChannel = "Social Network";
                else if(aff_id.equalsIgnoreCase("aff")) marketingChannel = "Affiliates";
                else if(aff_id.equalsIgnoreCase("push")) marketingChannel = "Push Notification";
            }

            // Store the Channel Details in Shared Pref
            SharedPreferences sp = PrefsHelper.getPrefs(activity);
            // Both the seven-day and one-day keys store the same channel value and tracking code,
            // each with its own offset date parsed to an int. apply() writes them in the
            // background without waiting.
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("marketingchannel_sevendaysupdatetime", NumberUtils.parseIntOrZero(AppUtils2.formatDateOffset("yyyyMMddHH", 7)));
                // Channel value and detail are those sent below.
                editor.putString("marketingchannel_sevendayschannelvalue", marketingChannel);
                editor.putString("marketingchannel_sevendayschanneldetail", tracking_code);

                editor.putInt("marketingchannel_onedaysupdatetime", NumberUtils.parseIntOrZero(AppUtils2.formatDateOffset("yyyyMMddHH", 30)));
                editor.putString("marketingchannel_onedayschannelvalue", marketingChannel);
                editor.putString("marketingchannel_onedayschanneldetail", tracking_code);
                editor.apply();
            }

            // These map keys repeat the channel and code that were just saved, so the sent event
            // and the stored preferences agree.
            tracking_data.put("myapp.channelvalue7", marketingChannel);
            tracking_data.put("myapp.channeldetail7", tracking_code);

            tracking_data.put("myapp.channelvalue1", marketingChannel);
            tracking_data.put("myapp.channeldetail1", tracking_code);

            AnalyticsTracker.trackAction(activity, "Deep Linking Landing", tracking_data);
            // Sends the tracking code to GoogleTracker only after the action event, and only when
            // the URL is not empty.
            GoogleTracker.trackCustomDimension(activity, "Deep Linking Landing", tracking_code, 5);
        }
    }

    public static void trackBannerClick(Activity activity, String screenName, int bannerId, String bannerName, String pageName){
        try {
            com.moengage.core.Properties properties = new com.moengage.core.Properties();
            properties.addAttribute("banner_name", bannerName);
            properties.addAttribute("page_url", screenName);
            // The banner id is turned into a string by concatenation, so 42 is sent as "42".
            properties.addAttribute("banner_id", bannerId + "");
            properties.addAttribute("page_name", pageName);
            MoEngageTracker.sendMoeEvent("banner_clicked", properties, activity);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logCrashlytics("Exception in Banner clicked Tracking");
        }
    }

    public static void trackCategoryClick(Activity ctx, NavigationGroup data){
        try {
            com.moengage.core.Properties properties = new com.moengage.core.Properties();
            properties.addAttribute("category_name", data.name);
            properties.addAttribute("category_id", data.categoryId);
            properties.addAttribute("seo_name", data.seoName);
            MoEngageTracker.sendMoeEvent("category_clicked", properties, ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no stored install time, the default of 0 is used for installTime.
     */
    public static void trackHomeLaunched(Activity activity){
        try {
            com.moengage.core.Properties properties = new com.moengage.core.Properties();
            long currentTime = System.currentTimeMillis();
            long _7daysDiff, dayCount, time = 0;
            long installTime = PrefsHelper.getLong(activity, "new_install_time", time);
            if (AppUtils2.isNotEmpty(currentTime) && AppUtils2.isNotEmpty(installTime)) {
                _7daysDiff = currentTime - installTime;
                // Only reported during the first week after install
                if (_7daysDiff <= 604800000) {
                    // Whole days since install come from integer division. 3.5 days, or 302400000
                    // ms, gives 3 and the label "D3".
                    dayCount = _7daysDiff / 86400000;
                    properties.addAttribute("Day", "D" + dayCount);
                    MoEngageTracker.sendMoeEvent("Home Launched", properties, activity);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void trackLeafClick(Activity ctx, NavigationChild data){
        try {
            com.moengage.core.Properties properties = new com.moengage.core.Properties();
            properties.addAttribute("leaf_name", data.headingName);
            properties.addAttribute("leaf_id", data.categoryId);
            properties.addAttribute("seo_name", data.seoName);
            MoEngageTracker.sendMoeEvent("leaf_clicked", properties, ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Gold check runs first, so a user who passes both checks is reported as "VIP Gold". There
     * is no try/catch here.
     */
    public static void trackSubscriptionType(Activity activity){
        com.moengage.core.Properties properties = new com.moengage.core.Properties();
        if(CartHelper.isLcgUser(activity)){
            properties.addAttribute("subscription_type", "VIP Gold");
        }else if(CartHelper.isLcUser(activity)){
            properties.addAttribute("subscription_type", "VIP Club");
        }else{
            properties.addAttribute("subscription_type", "Other");
        }
        MoEngageTracker.sendMoeEvent("user_subscription_type", properties, activity);
    }

    public static void trackPushNotificationLanding(final Context context, PushBean bean, boolean isDeepLink){
        try{
            String tracking_code = "";
            // Joins six bean fields with ":", where a null field becomes "null". If the bean is
            // null, the code stays empty, but it is still stored and sent.
            try {
                tracking_code = bean.getCampaignId() + ":" + bean.getType() + ":" + bean.getExpiry() + ":" + bean.getChannel() + ":" + bean.getTimestamp() + ":" + bean.getPayload();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The code is saved to preferences before the event is built, so it is stored even if
            // sending fails later.
            PrefsHelper.putString(context, "tracking_code", tracking_code);

            Hashtable<String, Object> tracking_data = new Hashtable<String, Object>();
            // A deep-link landing is sent under cat.appCTA, and any other landing under appclick.
            if(isDeepLink){
                tracking_data.put("cat.appCTA", "PushNotification");
            }else{
                tracking_data.put("appclick", "PushNotification");
            }
            tracking_data.put("tracking_code", tracking_code);
            // As in trackDeepLinkLanding, a null getter value makes Hashtable.put throw here. The
            // rest of this block is skipped, but the event is still sent.
            try {
                if (AppUtils2.isNotEmpty(bean.getSound())) {
                    tracking_data.put("user.emailid", bean.getSound());
                }
                tracking_data.put("utm_source", bean.getType());
                tracking_data.put("utm_medium", bean.getExpiry());
                tracking_data.put("utm_term", bean.getPriority());
                tracking_data.put("utm_campaign", bean.getChannel());
                tracking_data.put("utm_content", bean.getPayload());
                AppConfig.pendingReferrer = bean.getType();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tracking_data.put("appAttribution", "PushNotification");
            AnalyticsTracker.trackAction(context, "Push Notification Landing", tracking_data);
        }catch (Exception m){
            m.printStackTrace();
        }
    }

    public static void trackLoginType(Context ctx, boolean status){
        try{
            Hashtable<String, Object> adobe_params = new Hashtable<>();
            // When no login type is stored, a logged-in user is sent as "Logged In - " with
            // nothing after the dash.
            String loginType = PrefsHelper.getString(ctx, "last_login_type", "");
            if(status){
                adobe_params.put("logintype", "Logged In - "+loginType);
            }else{
                adobe_params.put("logintype", "Logged Out");
            }
            AnalyticsTracker.trackFirebaseEvent(ctx, "user login type", adobe_params, true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
