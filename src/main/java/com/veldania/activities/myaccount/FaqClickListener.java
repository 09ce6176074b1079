package com.veldania.activities.myaccount;

import android.content.Intent;
import android.view.View;

import com.veldania.activities.order.CancelOrderActivity;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.activities.order.ReturnDetailActivity;
import com.veldania.bean.FaqData;
import com.veldania.dialog.OutOfStockSheet;
import com.veldania.eventbus.EventBus;
import com.veldania.utils.AppUtils2;

/**
 * Runs the action button of an FAQ answer on handler.this$0, the CustomerSupportActivity. Ids 10
 * and 4 do the same as the "modify order" name. Id 11 opens buttonAction only when it is
 * non-empty. Any other id falls back to order details.
 */
class FaqClickListener implements View.OnClickListener {
    final FaqData faqData;
    final FaqResponseHandler handler;

    FaqClickListener(FaqResponseHandler handler, FaqData faqData) {
        this.handler = handler;
        this.faqData = faqData;
    }

    @Override
    public void onClick(View v) {
        FaqData faqData = this.faqData;
        int buttonId = faqData.btnId;

        if (buttonId == 1) {
            this.handler.this$0.helper.openTrackOrder(this.handler.this$0.orderItem, null);
        } else if (buttonId == 10 || buttonId == 4) {
            this.handler.this$0.helper.openEditOrder(this.handler.this$0.orderItem, false);
        } else if (buttonId == 5) {
            Intent intent = new Intent(this.handler.this$0, CancelOrderActivity.class);
            intent.putExtra("orderItemBean", this.handler.this$0.orderItem);
            this.handler.this$0.startActivity(intent);
        } else if (buttonId == 6) {
            Intent intent = new Intent(this.handler.this$0, ReturnDetailActivity.class);
            intent.putExtra("return_id", this.handler.this$0.orderItem.returnId);
            // Expects orderItem to hold at least one product, since an empty list throws here.
            intent.putExtra("imagePath", this.handler.this$0.orderItem.products.get(0).imagePath);
            this.handler.this$0.startActivity(intent);
        } else if (buttonId == 8) {
            this.handler.this$0.helper.downloadInvoice(this.handler.this$0, this.handler.this$0.orderId);
        } else if (buttonId == 12) {
            OutOfStockSheet.newInstance(this.handler.this$0.orderItem).show(this.handler.this$0.getSupportFragmentManager(), OutOfStockSheet.TAG);
        } else if (buttonId == 9) {
            Intent intent = new Intent(this.handler.this$0, ProfileDetailActivity.class);
            this.handler.this$0.startActivity(intent);
        } else if (buttonId == 2) {
            // Posts open_cb_screen and closes the support screen.
            EventBus.getInstance().post("open_cb_screen", null);
            this.handler.this$0.finish();
        } else if (faqData.btnName.equalsIgnoreCase("modify order")) {
            this.handler.this$0.helper.openEditOrder(this.handler.this$0.orderItem, false);
        } else if (this.faqData.btnId == 11 && AppUtils2.isNotEmpty(this.faqData.btnAction)) {
            AppUtils2.openInChrome(this.faqData.btnAction, this.handler.this$0);
        } else {
            Intent intent = new Intent(this.handler.this$0, OrderDetailsActivity.class);
            intent.putExtra("orderData", this.handler.this$0.orderItem);
            intent.putExtra("orderId", this.handler.this$0.orderItem.orderId);
            intent.putExtra("order_qr_flag", this.handler.this$0.orderItem.isPromoted);
            intent.putExtra("to_show_edd_pdd", this.handler.this$0.orderItem.isRefundable);
            this.handler.this$0.startActivity(intent);
        }
    }
}
