/*
 * Reports the community home screen to AnalyticsTracker as state "Home:Community", with the page
 * name and every category level set in the context data. One shared INSTANCE is exposed, and the
 * private constructor stops others from being created. Failures are only written to the debug log.
 */
package com.veldania.tracking;

import android.app.Activity;

import com.veldania.analytics.AnalyticsTracker;
import com.veldania.utils.LogUtils;

import java.util.Hashtable;
import java.util.Map;

public final class CommunityTracker {

    public static final CommunityTracker INSTANCE = new CommunityTracker();

    private CommunityTracker() {
    }

    public final void trackCommunityPage(Activity context) {
        try {
            // Hashtable rejects null keys and values, which holds here because every entry is a
            // constant.
            Map<String, Object> map = new Hashtable<>();
            map.put("pageName.page", "Home:Community");
            map.put("cat.pageType", "Community");
            map.put("cat.subLevProp", "Community");
            map.put("cat.metaLevProp", "Community");
            map.put("cat.leafLevProp", "Community");
            AnalyticsTracker.trackState(context, "Home:Community", map);
        } catch (Exception e) {
            LogUtils.logDebug(e.toString());
        }
    }

}
