/*
 * Opens the order list and taps cancel on order 160102, which opens a bottom sheet; its cancel
 * option leads to CancelOrderActivity. The test picks the first of five reasons, submits, and then
 * checks both the server status and the row's new label. home, openOrders, row, next, text and
 * statusOnServer come from OrderTestBase.
 */
package com.veldania.order;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.activities.order.CancelOrderActivity;
import com.veldania.dialog.CancelOrderBottomSheet;

import org.junit.Test;

/** Cancelling Asha's editable order 160102 through the sheet that first offers to change its address or phone instead. */
public class CancelOrderTest extends OrderTestBase {

    Fragment openSheet() {
        openOrders();
        row("160102").findViewById(R.id.tv_cancelOrder).performClick();
        // The sheet is added by tag after the click, so it is fetched by
        // CancelOrderBottomSheet.TAG only once waitFor has seen it.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(CancelOrderBottomSheet.TAG) != null);
        return home.getSupportFragmentManager().findFragmentByTag(CancelOrderBottomSheet.TAG);
    }

    @Test
    public void cancellingFromTheSheetCancelsTheOrderOnTheServer() {
        openSheet().getView().findViewById(R.id.cancel_order_rl).performClick();
        CancelOrderActivity cancel = next(CancelOrderActivity.class);
        RecyclerView reasons = cancel.findViewById(R.id.reasons_recyclerview);
        // The reasons load after the screen opens. The wait needs all five and a bound first row,
        // since findViewHolderForAdapterPosition gives null for rows not laid out.
        waitFor(() -> reasons.getAdapter().getItemCount() == 5 && reasons.findViewHolderForAdapterPosition(0) != null);
        reasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.radio_btn).performClick();
        cancel.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> "J".equals(statusOnServer("160102")));

        // The list is reopened so the row is bound again from fresh data.
        openOrders();
        assertEquals("Cancelled", text(row("160102"), R.id.tv_order_status));
    }

}
