/*
 * Drives the cancellation of an order through the list, the cancel sheet and the reasons screen,
 * choosing the lower-price reason. It then checks that the price dialog asks for its two fields in
 * order, and that only a complete submission reaches the server. Each step waits for the fragment
 * or list state the next step reads, because the screens fill from the local test server.
 */
package com.veldania.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.activities.order.CancelOrderActivity;
import com.veldania.dialog.CancelOrderBottomSheet;
import com.veldania.dialog.FoundLowerPriceDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Reporting a lower price seen elsewhere, as the reason for cancelling Asha's order 160102. */
public class LowerPriceReportTest extends OrderTestBase {

    @Test
    public void theLowerPriceAndItsSourceGoWithTheCancellation() {
        openOrders();
        row("160102").findViewById(R.id.tv_cancelOrder).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(CancelOrderBottomSheet.TAG) != null);
        home.getSupportFragmentManager().findFragmentByTag(CancelOrderBottomSheet.TAG).getView().findViewById(R.id.cancel_order_rl).performClick();
        CancelOrderActivity cancel = next(CancelOrderActivity.class);
        RecyclerView reasons = cancel.findViewById(R.id.reasons_recyclerview);
        // The reason at position 1 can only be clicked once all five reasons are bound and that
        // row has a view holder; before that the holder is null.
        waitFor(() -> reasons.getAdapter().getItemCount() == 5 && reasons.findViewHolderForAdapterPosition(1) != null);
        reasons.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.radio_btn).performClick(); // found a lower price
        waitFor(() -> cancel.getSupportFragmentManager().findFragmentByTag(FoundLowerPriceDialog.TAG) != null);
        DialogFragment sheet = (DialogFragment) cancel.getSupportFragmentManager().findFragmentByTag(FoundLowerPriceDialog.TAG);

        // An empty submit must toast about the price first, so the price check runs before the
        // source check.
        sheet.getView().findViewById(R.id.submit_and_cancel_btn).performClick();
        assertEquals("Please enter price", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.getView().findViewById(R.id.et_price)).setText("299");
        sheet.getView().findViewById(R.id.submit_and_cancel_btn).performClick();
        assertEquals("Please enter source/website name", ShadowToast.getTextOfLatestToast());
        // With only the price filled in, nothing is sent, and the order keeps its seeded status.
        assertEquals("O", statusOnServer("160102"));

        ((EditText) sheet.getView().findViewById(R.id.et_source)).setText("Corner Shop");
        sheet.getView().findViewById(R.id.submit_and_cancel_btn).performClick();
        // The status changes only after the server handles the cancellation, so the test polls
        // instead of asserting at once.
        waitFor(() -> "J".equals(statusOnServer("160102")));
        // The stored reason joins both fields as "Price: 299 | Source: Corner Shop", with a bar
        // between them.
        assertTrue(orderOnServer("160102").toString().contains("Price: 299 | Source: Corner Shop"));
    }
}
