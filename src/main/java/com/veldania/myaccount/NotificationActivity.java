/*
 * Activity for the notification screen: it colours the status bar before the base onCreate,
 * inflates its layout under a titled toolbar, and logs a page view on resume.
 */
package com.veldania.myaccount;

import android.os.Bundle;

import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.utils.CommonUtils;
import com.veldania.tracking.AccountTracker;

public class NotificationActivity extends VeldaniaBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setToolBar("My Goodybag");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen counts.
        AccountTracker.trackAccountPage(this,"Home:My Account:Notification");

    }
}
