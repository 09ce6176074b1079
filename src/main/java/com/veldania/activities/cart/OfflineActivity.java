/*
 * Shows an offline screen that sends the user to HomeActivity once the network is available. The
 * network is checked on create, again on each resume to show or hide the go-online button, and
 * again when shop-now is tapped. Going home clears the is_offline_screen_displayed preference,
 * clears the back stack above HomeActivity, skips the transition animation, logs an event and
 * finishes.
 */
package com.veldania.activities.cart;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.tracking.CartTracker;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;

public class OfflineActivity extends BaseActivity {

    /**
     * Used when the network is already available on create; it does what shopNowIfOnline does on
     * success, but logs different analytics labels.
     */
    private void openHomeScreen() {
        PrefsHelper.putBoolean(this, "is_offline_screen_displayed", false);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("entry_point", "pop_all_fragment");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
        AnalyticsTracker.trackHome(this, "offline cart click", "offline cart open");
        finish();
    }

    private void onShopNowClicked(View view){
        shopNowIfOnline();
    }

    private void onGoOnlineClicked(View view){
        openNetworkSettings();
    }

    /**
     * Opens the device settings screen.
     */
    private void openNetworkSettings() {
        // Request code 0 has no result handler here; on return, onResume re-checks the network and
        // updates the button.
        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
        AnalyticsTracker.trackHome(this, "offline setting", "offline setting click");
    }

    /**
     * Leaves for home only when the network is available; otherwise it shows a network-error toast
     * and stays.
     */
    private void shopNowIfOnline() {
        if (AppUtils2.isNetworkAvailable(OfflineActivity.this)) {
            PrefsHelper.putBoolean(OfflineActivity.this, "is_offline_screen_displayed", false);
            Intent intent = new Intent(OfflineActivity.this, HomeActivity.class);
            intent.putExtra("entry_point", "pop_all_fragment");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
            AnalyticsTracker.trackHome(OfflineActivity.this, "offline shopnow", "offline shopnow click");
            finish();
        } else {
            Toast.makeText(OfflineActivity.this, getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_offline);

        // finish() does not end onCreate, so the click listeners below are still attached when the
        // screen goes home at once.
        if (AppUtils2.isNetworkAvailable(OfflineActivity.this)) {
            openHomeScreen();
        } else {
            CartTracker.trackOfflinePageOpen(this);
        }

        findViewById(R.id.btn_shop_now).setOnClickListener((v) -> {
            onShopNowClicked(v);
        });

        findViewById(R.id.btn_go_online).setOnClickListener((v) -> {
           onGoOnlineClicked(v);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // if network still not connected, show the button immediately
        if (AppUtils2.isNetworkAvailable(OfflineActivity.this)) {
            // With a connection the button is hidden, leaving only shop-now to continue.
            findViewById(R.id.btn_go_online).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_go_online).setVisibility(View.VISIBLE);
        }
    }
}
