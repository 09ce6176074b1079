/*
 * Shows the notification screen: the layout, a transparent status bar and a toolbar titled "My
 * Goodybag". Each time the screen resumes, it records an account page view.
 */
package com.veldania.activities.myaccount;

import android.os.Bundle;

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.tracking.AccountTracker;
import com.veldania.utils.AppUtils;

public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setupDrawerToolbar("My Goodybag");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountTracker.trackAccountPage(this, "Home:My Account:Notification");
    }
}
