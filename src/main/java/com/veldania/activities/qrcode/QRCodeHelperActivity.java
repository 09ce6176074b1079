/*
 * Explains where to find the return QR code, colours the words "QR Code" in the message, and holds
 * the order item received as "ORDER_ITEM". Continue runs the permission check, and if permission
 * is granted it opens QRCodeScanActivity for the same order. The helper finishes in both cases.
 */
package com.veldania.activities.qrcode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.bean.order.OrderItemBean;

public class QRCodeHelperActivity extends BaseActivity {

    public OrderItemBean orderItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_helper);
        TextView secondLine = (TextView) findViewById(R.id.tv_second_line);
        orderItem = getIntent().getParcelableExtra("ORDER_ITEM");
        String colouredText = "Please scan or enter the QR Code on your shipping label to initiate return";
        Spannable spannable = new SpannableString(colouredText);
        // Indices 25 to 33 span "QR Code " in the fixed text, with the end index exclusive, so
        // they must change if the sentence is reworded.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFB01619")), 25, 33,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        secondLine.setText(spannable);
        TextView continueClicked = (TextView) findViewById(R.id.tv_continue);
        continueClicked.setOnClickListener(v -> onContinueClicked(v));
    }

    private void onContinueClicked(View v) {
        checkPermissions(r -> launchScanner(r), false, 107);
    }

    private void launchScanner(boolean granted) {
        if (granted) {
            Intent intent = new Intent(this, QRCodeScanActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            intent.putExtra("ORDER_ITEM", orderItem);
            // Brings an existing QRCodeScanActivity in the task forward instead of stacking a new
            // one, which matters when the scanner opened this helper via Learn more.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 9002);
        }
        finish();
    }
}
