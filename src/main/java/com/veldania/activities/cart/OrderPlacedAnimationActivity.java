/*
 * Shows an order-placed screen with a green status bar and an optional savings line built from the
 * cart's applied amounts. After a fixed delay it opens PaymentResultActivity with the same cart
 * and payment bundle and finishes. If the intent has no cart, it finishes without opening
 * anything.
 */
package com.veldania.activities.cart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

public class OrderPlacedAnimationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Status-bar styling sits in a try block so a failure is only logged and the layout
            // still loads.
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.green_shade3));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        setContentView(R.layout.activity_order_placed_animation);

        TextView cbView = (TextView) findViewById(R.id.tv_cb);
        final CartBean cart = getIntent().getParcelableExtra("extra_cart");
        final Bundle paymentBundle = getIntent().getBundleExtra("extra_payment");

        // The savings line shows only when status > 0 and the applied CB + CB+ > 0. For
        // example, 100 and 50 show 150 with both names.
        if (cart != null && cart.status > 0) {
            // Both amounts are whole numbers taken from the cart; their sum decides whether the
            // line shows, and which are positive picks the wording.
            int cb = cart.appliedSegregationNonCbPlus;
            int cbPlus = cart.appliedSegregationCbPlus;
            if (cb + cbPlus > 0) {
                if (cbPlus > 0 && cb > 0) {
                    cbView.setText("\uD83C\uDF89 You saved ₹" + AppUtils2.formatThousands(cb + cbPlus) + " by using CluesBucks & CluesBucks+");
                } else if (cbPlus > 0) {
                    cbView.setText("\uD83C\uDF89 You saved ₹" + AppUtils2.formatThousands(cb + cbPlus) + "  by using CluesBucks+");
                } else {
                    cbView.setText("\uD83C\uDF89 You saved ₹" + AppUtils2.formatThousands(cb + cbPlus) + "  by using CluesBucks");
                }
            } else {
                cbView.setVisibility(View.GONE);
            }
        } else {
            cbView.setVisibility(View.GONE);
        }

        // open the payment result screen after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (cart != null) {
                    // The payment bundle is forwarded as it came, even when it is null.
                    Intent intent = new Intent(OrderPlacedAnimationActivity.this, PaymentResultActivity.class);
                    intent.putExtra("extra_payment", paymentBundle);
                    intent.putExtra("extra_cart", cart);
                    startActivity(intent);
                    overridePendingTransition(R.anim.order_placed_enter, R.anim.order_placed_exit);
                }
                // Runs whether or not the result screen was opened, so this screen never stays
                // after the delay.
                finish();


            }
        }, 4500);
    }
}
