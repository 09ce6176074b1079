/*
 * Sends My Account screen views and menu-click actions to AnalyticsTracker, each time building a
 * new Hashtable of fixed category keys plus a page or click label. The methods share no state and
 * can be called in any order. Most of them catch any exception and pass it to LogUtils, so a
 * tracking failure does not reach the calling screen.
 */
package com.veldania.tracking;

import android.app.Activity;
import android.content.Context;

import com.veldania.analytics.AnalyticsTracker;
import com.veldania.utils.LogUtils;

import java.util.Hashtable;

public class AccountTracker {

    /**
     * Every category key gets the same "My Account" label, and the state name given to trackState
     * repeats the page name value.
     */
    public static void trackMyAccountPage(Activity ctx){
        try {
            Hashtable<String, Object> tracking_data = new Hashtable<String, Object>();
            tracking_data.put("pageName.page", "Home:My Account");
            tracking_data.put("cat.pageType", "My Account");
            tracking_data.put("cat.subLevProp", "My Account");
            tracking_data.put("cat.metaLevProp", "My Account");
            tracking_data.put("cat.leafLevProp", "My Account");
            AnalyticsTracker.trackState(ctx, "Home:My Account", tracking_data);
        } catch (Exception e){
            LogUtils.logDebug(e.toString());
        }
    }

    /**
     * When atHome is true, both values get the "Menu Items:" prefix, so a title of "Orders" is
     * sent as "Menu Items:Orders". Otherwise the title is sent unchanged. Hashtable rejects null
     * values, so a null title with atHome false throws in put and is logged instead of sent.
     */
    public static void trackMenuItemClick(Context context, boolean atHome, String title){
        try{
            Hashtable<String, Object> adobe_params = new Hashtable<>();
            if(atHome){
                adobe_params.put("home.menu_items", "Menu Items:"+title);
                adobe_params.put("appclick", "Menu Items:"+title);
            }else{
                adobe_params.put("home.menu_items", title);
                adobe_params.put("appclick", title);
            }
            AnalyticsTracker.trackAction(context, "Home Page Menu Items", adobe_params);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Back pressed on My Account, sent as a menu-items click.
     */
    public static void trackAccountBack(Activity activity){
        // Passes atHome as false, so "My Account:Back" reaches both keys without the menu prefix.
        trackMenuItemClick(activity, false, "My Account:Back");
    }

    /**
     * pageName is both a value in the map and the state name. A null pageName makes Hashtable.put
     * throw, which is logged, and nothing is sent.
     */
    public static void trackAccountPage(Context ctx, String pageName){
        try {
            Hashtable<String, Object> tracking_data = new Hashtable<String, Object>();
            tracking_data.put("pagename.page", pageName);
            tracking_data.put("cat.pageType", "My Account");
            tracking_data.put("cat.subLevProp", "My Account");
            tracking_data.put("cat.metaLevProp", "My Account");
            tracking_data.put("cat.leafLevProp", "My Account");
            AnalyticsTracker.trackState(ctx, pageName, tracking_data);
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * There is no try/catch here, so any exception raised while building or sending the event goes
     * to the caller.
     */
    public static void trackSellWithUs(Activity activity) {
        Hashtable<String, Object> cmHashtable = new Hashtable();
        cmHashtable.put("pageName.page", "Home: My Account: Sell With Us");
        cmHashtable.put("cat.metaLevProp", "Sell With Us");
        cmHashtable.put("cat.subLevProp", "Sell With Us");
        cmHashtable.put("cat.leafLevProp", "Sell With Us");
        cmHashtable.put("cat.pageType", "Sell With Us");
        AnalyticsTracker.trackState(activity, "Home : Sell With Us", cmHashtable);
    }
}
