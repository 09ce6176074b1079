/*
 * Shows an offline screen and sends the user back to the home screen once the network is
 * reachable. On creation, if the network is already available, it clears the
 * "is_offline_screen_displayed" preference, launches HomeActivity with a "pop_all_fragment" entry
 * point and finishes. Otherwise it records an analytics page view. The shop-now button takes the
 * same return path only after a fresh connectivity check, and the go-online button opens system
 * settings. onResume shows or hides that button by current connectivity.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;

import java.util.HashMap;

public class OfflineActivity extends VeldaniaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_offline);
        // Even when this branch calls finish(), execution continues and the button listeners below
        // are still attached, because finish() only schedules teardown.
        if (AppUtils2.isNetworkAvailable(this)) {
            PrefsHelper.putBoolean(this, "is_offline_screen_displayed", false);
            Intent intent = new Intent(OfflineActivity.this, HomeActivity.class);
            intent.putExtra("entry_point", "pop_all_fragment");
            // With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
            // activities above it are closed, instead of a new instance being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Passing zero for both animation resources suppresses the transition animation.
            overridePendingTransition(0, 0);
            // Analytics errors are swallowed so a tracking failure cannot stop finish() from
            // running.
            try {
                HashMap<String, Object> attributes = new HashMap<String, Object>();
                attributes.put("appAttribution", "offline cart open");
                OmnitureTrackingHelper.trackAction(OfflineActivity.this, "offline cart click", attributes, true);
            } catch (Exception exception) {
            }
            finish();

        } else {
            try {
                HashMap<String, Object> pageAttributes = new HashMap<String, Object>();
                pageAttributes.put("myapp.homenotification", "offline page open");
                OmnitureTrackingHelper.trackState(this, "offline page", pageAttributes, true);
            } catch (Exception ignored) {
            }
        }

        findViewById(R.id.btn_shop_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked again at click time because it may have changed since
                // onCreate.
                if (!AppUtils2.isNetworkAvailable(OfflineActivity.this)) {
                    Toast.makeText(OfflineActivity.this, getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
                    return;
                }
                PrefsHelper.putBoolean(OfflineActivity.this, "is_offline_screen_displayed", false);
                Intent intent = new Intent(OfflineActivity.this, HomeActivity.class);
                intent.putExtra("entry_point", "pop_all_fragment");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
                try {
                    HashMap<String, Object> pageAttribute = new HashMap<String, Object>();
                    pageAttribute.put("appAttribution", "offline shopnow click");
                    OmnitureTrackingHelper.trackAction(OfflineActivity.this, "offline shopnow", pageAttribute, true);
                } catch (Exception exception) {
                }
                finish();
            }
        });
        findViewById(R.id.btn_go_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the device's settings screen. When the user returns, onResume re-evaluates
                // this button's visibility.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
                try {
                    HashMap<String, Object> attribute = new HashMap<String, Object>();
                    attribute.put("appAttribution", "offline setting click");
                    OmnitureTrackingHelper.trackAction(OfflineActivity.this, "offline setting", attribute, true);
                } catch (Exception exception) {
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate and again on returning from settings, so the button disappears
        // once a connection exists.
        if (AppUtils2.isNetworkAvailable(this)) {
            findViewById(R.id.btn_go_online).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_go_online).setVisibility(View.VISIBLE);
        }
    }
}
