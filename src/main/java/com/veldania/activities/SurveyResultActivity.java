/*
 * Shows a survey result screen that displays the "message" extra from the launching intent under a
 * thank-you back toolbar, and closes when the submit view is tapped.
 */
package com.veldania.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldania.R;

public class SurveyResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sarvey_result_acivity);
        String message;
        // Without extras, tv_msg keeps whatever text the layout gives it.
        if (getIntent().getExtras() != null) {
            message = (getIntent().getExtras().getString("message"));
            ((TextView) findViewById(R.id.tv_msg)).setText(message);
        }
        findViewById(R.id.tv_submit).setOnClickListener(this::onSubmitClicked);
        setupBackToolbar(getString(R.string.thankyou));

    }

    /**
     * Finishing returns the user to the screen below on the back stack.
     */
    private void onSubmitClicked(View view) {
        finish();
    }

}
