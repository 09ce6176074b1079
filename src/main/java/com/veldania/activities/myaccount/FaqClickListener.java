/*
 * Turns a tap on an FAQ answer's action button into navigation for the support screen. Each
 * instance is made by FaqResponseHandler.showFaqAnswer for one answer, and it reaches the screen's
 * helper, orderItem and orderId through handler.activity. The checks run in a fixed order, so the
 * name and id-11 tests apply only to ids not matched earlier.
 */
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
 * Runs the action button of an FAQ answer on handler.activity, the CustomerSupportActivity. Ids 10
 * and 4 do the same as the "modify order" name. Id 11 opens buttonAction only when it is
 * non-empty. Any other id falls back to order details.
 */
class FaqClickListener implements View.OnClickListener {
    /**
     * The answer whose button was tapped; handler is kept only to reach its activity.
     */
    final FaqData faqData;
    final FaqResponseHandler handler;

    FaqClickListener(FaqResponseHandler handler, FaqData faqData) {
        this.handler = handler;
        this.faqData = faqData;
    }

    @Override
    public void onClick(View v) {
        FaqData faqData = this.faqData;
        // Order matters: id 11 with the name "modify order" opens the edit flow, because the name
        // test comes first.
        int buttonId = faqData.btnId;

        if (buttonId == 1) {
            this.handler.activity.helper.openTrackOrder(this.handler.activity.orderItem, null);
        } else if (buttonId == 10 || buttonId == 4) {
            this.handler.activity.helper.openEditOrder(this.handler.activity.orderItem, false);
        } else if (buttonId == 5) {
            Intent intent = new Intent(this.handler.activity, CancelOrderActivity.class);
            intent.putExtra("orderItemBean", this.handler.activity.orderItem);
            this.handler.activity.startActivity(intent);
        } else if (buttonId == 6) {
            Intent intent = new Intent(this.handler.activity, ReturnDetailActivity.class);
            intent.putExtra("return_id", this.handler.activity.orderItem.returnId);
            // Reads the first product's image, so the order must have at least one product.
            intent.putExtra("imagePath", this.handler.activity.orderItem.products.get(0).imagePath);
            this.handler.activity.startActivity(intent);
        } else if (buttonId == 8) {
            this.handler.activity.helper.downloadInvoice(this.handler.activity, this.handler.activity.orderId);
        } else if (buttonId == 12) {
            OutOfStockSheet.newInstance(this.handler.activity.orderItem).show(this.handler.activity.getSupportFragmentManager(), OutOfStockSheet.TAG);
        } else if (buttonId == 9) {
            Intent intent = new Intent(this.handler.activity, ProfileDetailActivity.class);
            this.handler.activity.startActivity(intent);
        } else if (buttonId == 2) {
            // The event is posted before this screen finishes, so a listening screen can show the
            // CluesBucks page.
            EventBus.getInstance().post("open_cb_screen", null);
            this.handler.activity.finish();
        } else if (faqData.btnName.equalsIgnoreCase("modify order")) {
            this.handler.activity.helper.openEditOrder(this.handler.activity.orderItem, false);
        } else if (this.faqData.btnId == 11 && AppUtils2.isNotEmpty(this.faqData.btnAction)) {
            AppUtils2.openInChrome(this.faqData.btnAction, this.handler.activity);
        } else {
            // The fallback passes the order and its flags under the keys OrderDetailsActivity is
            // started with.
            Intent intent = new Intent(this.handler.activity, OrderDetailsActivity.class);
            intent.putExtra("orderData", this.handler.activity.orderItem);
            intent.putExtra("orderId", this.handler.activity.orderItem.orderId);
            intent.putExtra("order_qr_flag", this.handler.activity.orderItem.isPromoted);
            intent.putExtra("to_show_edd_pdd", this.handler.activity.orderItem.isRefundable);
            this.handler.activity.startActivity(intent);
        }
    }
}
