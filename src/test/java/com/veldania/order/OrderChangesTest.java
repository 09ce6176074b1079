/*
 * Exercises order changes reached from the order list: cancelling with a free-text reason,
 * changing the delivery address, editing a size from the edit screen or from the cancel flow, and
 * choosing where a cancelled order's refund goes. Each test opens the list through the base class
 * and clicks through the real screens. It builds every started activity with Robolectric, then
 * polls the local server through orderOnServer, statusOnServer or history until the change shows
 * there. The waits are needed because lists and dialogs fill asynchronously.
 */
package com.veldania.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.order.CancelOrderActivity;
import com.veldania.activities.order.EditOrderActivity;
import com.veldania.activities.order.OrderUpdatedActivity;
import com.veldania.activities.order.UpdateSizeColorActivity;
import com.veldania.dialog.CancelOrderBottomSheet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Changes Asha makes to her orders from the list: the address, a size, where a refund goes; and the rules they rest on. */
public class OrderChangesTest extends OrderTestBase {

    @Test
    public void theOtherReasonNeedsAText() {
        openOrders();
        row("160104").findViewById(R.id.tv_cancelOrder).performClick(); // not editable: no sheet first
        CancelOrderActivity cancel = next(CancelOrderActivity.class);
        RecyclerView reasons = cancel.findViewById(R.id.reasons_recyclerview);
        // laidOut forces a layout so that the third reason row gets a view holder; without it
        // findViewHolderForAdapterPosition stays null.
        waitFor(() -> reasons.getAdapter().getItemCount() == 5 && laidOut(reasons).findViewHolderForAdapterPosition(2) != null);
        reasons.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.radio_btn).performClick();
        // The free-text field appears only after the third reason has been chosen.
        waitFor(() -> cancel.findViewById(R.id.others_reason) != null);
        cancel.findViewById(R.id.submit_btn).performClick();
        // Submitting with the field empty only shows a toast, and the unchanged server status
        // below shows that nothing was sent.
        assertTrue(ShadowToast.showedToast("Enter reason"));
        assertEquals("F", statusOnServer("160104"));
    }

    @Test
    public void changingTheAddressInsteadUpdatesTheOrder() {
        openOrders();
        row("160102").findViewById(R.id.tv_cancelOrder).performClick(); // the sheet offers to change the address instead
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(CancelOrderBottomSheet.TAG) != null);
        home.getSupportFragmentManager().findFragmentByTag(CancelOrderBottomSheet.TAG).getView()
                .findViewById(R.id.change_address_or_phone_rl).performClick();
        // started skips any other intents the home screen fired and returns the address book one,
        // whose orderId extra ties the chosen address to this order.
        Intent book = started(home, AddressBookActivity.class);
        assertEquals("160102", book.getStringExtra("orderId"));

        // Robolectric only records started intents, so the intent is built into a real activity
        // here.
        AddressBookActivity addresses = Robolectric.buildActivity(AddressBookActivity.class, book).setup().get();
        // The address list is found by its type, and the wait lasts until it holds at least one
        // address.
        waitFor(() -> {
            AdapterView<?> list = find(addresses.getWindow().getDecorView(), AdapterView.class);
            return list != null && list.getCount() > 0;
        });
        AdapterView<?> list = find(addresses.getWindow().getDecorView(), AdapterView.class);
        // Selects the first saved address by passing a freshly built row view for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        addresses.findViewById(R.id.button_save).performClick();
        // The change is confirmed through the order's status history text rather than through its
        // order_info.
        waitFor(() -> history("160102").contains("Delivery address changed"));
    }

    /**
     * Reads the status-history endpoint for the fixed test user as a raw UTF-8 string; any network
     * or read error fails the test as an AssertionError.
     */
    static String history(String orderId) {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + server.port() + "/atom/order/orderstatus?user_id=9001&order_id=" + orderId).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void editingAnOrderedSizeEndsOnTheUpdatedScreen() {
        openOrders();
        row("160102").findViewById(R.id.tv_editOrder).performClick();
        EditOrderActivity edit = next(EditOrderActivity.class);
        // The product list can be used only once the loading bar is gone.
        waitFor(() -> edit.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        RecyclerView products = laidOut(edit.findViewById(R.id.rv_productList));
        ((android.view.ViewGroup) products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_variant)).getChildAt(0).performClick();
        // The size list is the first AdapterView found in the latest dialog.
        AdapterView<?> sizes = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class);
        sizes.performItemClick(null, 0, sizes.getItemIdAtPosition(0)); // "M"
        edit.findViewById(R.id.btn_update).performClick();
        // Only the start of the updated screen is checked; that screen is not built.
        started(edit, OrderUpdatedActivity.class);
        assertTrue(orderOnServer("160102").toString().contains("\"variant_name\":\"M\""));
    }

    @Test
    public void changingTheSizeOfAnOrderedShirt() {
        openOrders();
        row("160102").findViewById(R.id.tv_cancelOrder).performClick(); // cancelling, the shopper is offered the size change instead
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(CancelOrderBottomSheet.TAG) != null);
        home.getSupportFragmentManager().findFragmentByTag(CancelOrderBottomSheet.TAG).getView().findViewById(R.id.cancel_order_rl).performClick();
        CancelOrderActivity cancel = next(CancelOrderActivity.class);
        RecyclerView reasons = cancel.findViewById(R.id.reasons_recyclerview);
        // This waits only for the fifth row to be bound, not for an exact count of reasons.
        waitFor(() -> laidOut(reasons).findViewHolderForAdapterPosition(4) != null);
        reasons.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.radio_btn).performClick(); // "Want another size or colour"
        waitFor(() -> cancel.findViewById(R.id.update_btn) != null);
        cancel.findViewById(R.id.update_btn).performClick();
        UpdateSizeColorActivity update = next(cancel, UpdateSizeColorActivity.class);
        RecyclerView list = update.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0 && laidOut(list).findViewHolderForAdapterPosition(0) != null);
        java.util.ArrayList<View> chips = new java.util.ArrayList<>();
        // Size chips are found by their visible text, so the first view reading XL in the first
        // product row is the one clicked.
        list.findViewHolderForAdapterPosition(0).itemView.findViewsWithText(chips, "XL", View.FIND_VIEWS_WITH_TEXT);
        chips.get(0).performClick();
        update.findViewById(R.id.update_btn).performClick();
        // Polls until the server's order holds XL as its variant name.
        waitFor(() -> orderOnServer("160102").toString().contains("\"variant_name\":\"XL\""));
    }

    /** Whether the row's payments, which "see more details" fetches, have arrived. */
    boolean paymentsLoaded(String orderId) {
        // Looks in the adapter's model rather than in the views; payments count as loaded once the
        // matching bean's paymentInfos is no longer null, and the id match skips the cross-sell
        // entry.
        return ((com.veldania.adapter.myaccount.OrderListAdapter) list().getAdapter()).getOrders().stream()
                .anyMatch(o -> orderId.equals(o.orderId) && o.paymentInfos != null);
    }

    @Test
    public void theRefundOfACancelledCardOrderIsSentBackToTheCard() throws Exception {
        openOrders();
        row("160105").findViewById(R.id.tv_see_more_details).performClick();
        waitFor(() -> paymentsLoaded("160105"));
        // The refund label ends with the action it offers; for a card order that action is a
        // transfer back to the original source.
        assertTrue(text(row("160105"), R.id.tv_refund_amount).endsWith("Transfer CB to Original Source"));
        row("160105").findViewById(R.id.tv_refund_amount).performClick();
        // The first dialog asks for confirmation, and its OK sends the refund choice.
        dialogView(R.id.tv_info).findViewById(R.id.tv_ok).performClick();
        // The server keeps the chosen mode in the first message entry of new_refund_data; "source"
        // marks a return to the original payment.
        waitFor(() -> "source".equals(orderOnServer("160105").optJSONObject("new_refund_data").optJSONArray("message").optJSONObject(0).optString("refund_mode")));
        // A second dialog with the same ids then shows a thank-you text; dialogView picks the
        // latest one still showing, so the next OK closes that dialog.
        waitFor(() -> text(dialogView(R.id.tv_info), R.id.tv_info).equals("Thank you,CluesBucks will be refunded to the original payment source"));
        View done = dialogView(R.id.tv_info);
        done.findViewById(R.id.tv_ok).performClick();
        // The row is rebuilt after the refund, so the test waits for it to be listed again with
        // its new refund status.
        waitFor(() -> ids().contains("160105") && text(row("160105"), R.id.tv_refund_status).equals("Refund sent to the original source"));
    }

    @Test
    public void theAdvanceOfACancelledCodOrderIsSentToHerBank() {
        openOrders();
        row("160106").findViewById(R.id.tv_see_more_details).performClick();
        waitFor(() -> paymentsLoaded("160106"));
        // For a cash-on-delivery order the label offers a bank transfer instead, and clicking it
        // opens a separate refund screen.
        assertTrue(text(row("160106"), R.id.tv_refund_amount).endsWith("Transfer CB to Bank"));
        row("160106").findViewById(R.id.tv_refund_amount).performClick();
        com.veldania.activities.myaccount.CluesbucksRefundActivity refund = next(com.veldania.activities.myaccount.CluesbucksRefundActivity.class);
        assertEquals("Paid Partial Amount - \u20B9200", text(refund.getWindow().getDecorView(), R.id.total_amount_txt));
        waitFor(() -> refund.findViewById(R.id.tv_continue) != null);
        refund.findViewById(R.id.tv_continue).performClick(); // her saved account is preselected
        // The bank route is stored with the refund mode "neft".
        waitFor(() -> "neft".equals(orderOnServer("160106").optJSONObject("new_refund_data").optJSONArray("message").optJSONObject(0).optString("refund_mode")));
    }
}
