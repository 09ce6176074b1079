/*
 * Shows a thank-you screen after a rating, with two choices. Continue shopping sends a local
 * "action_place_order" broadcast, which listeners in the app can use to reset order state, and
 * then closes. Feedback closes this screen and opens RateYourPurchaseActivity.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldania.R;
import com.veldania.activities.myaccount.RateYourPurchaseActivity;

public class RatingThankYouActivity extends BaseActivity {
    private void onContinueShoppingClicked(final View v) {
        Intent resetInfo = new Intent("action_place_order");
        // Sent before finish() through the application context, so the broadcast does not depend
        // on this activity staying alive.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resetInfo);
        finish();
    }

    private void onFeedbackClicked(final View v) {
        finish();
        Intent intent = new Intent(RatingThankYouActivity.this, RateYourPurchaseActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_thankyou);

        TextView tvContinueShopping = findViewById(R.id.tvContinueShopping);
        TextView tvFeedback = findViewById(R.id.tvFeedback);

        setupDrawerToolbar(getString(R.string.rate_your_purchase));

        tvContinueShopping.setOnClickListener(this::onContinueShoppingClicked);
        tvFeedback.setOnClickListener(this::onFeedbackClicked);
    }
}
