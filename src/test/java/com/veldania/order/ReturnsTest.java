/*
 * Robolectric tests walk the returns of delivered orders against a local test server: filing a
 * return from the orders list, confirming delivery of a shipped order first, a refused second
 * request, a return's detail page with comments, and the courier form of a self-shipped return.
 * phoneReturn makes sure the server holds one return for order 160103. It either finds that return
 * in returnsOnServer or posts it straight to /submitreturnfile, so the tests that need it share
 * that return. returnRow then finds the return in the Returns tab's list so a test can tap its
 * controls.
 */
package com.veldania.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.activities.myaccount.UploadCourierActivity;
import com.veldania.activities.order.ReturnDetailActivity;
import com.veldania.activities.order.ReturnRequestActivity;
import com.veldania.adapter.myaccount.ReturnsAdapter;
import com.veldania.fragments.order.ReturnOrdersFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Returns of Asha's delivered orders: the request form, the Returns tab, a return's page, the courier details. */
public class ReturnsTest extends OrderTestBase {

    /** A return of the delivered phone (order 160103) that Asha ships herself, filed once per server. */
    static String phoneReturn() throws Exception {
        // An existing return for order 160103 is reused, so later calls against the same server do
        // not file a second one; the refused-request test relies on the server rejecting a second
        // return for that item.
        for (int i = 0; i < returnsOnServer().length(); i++)
            if ("160103".equals(returnsOnServer().getJSONObject(i).getString("order_id"))) return returnsOnServer().getJSONObject(i).getString("return_id");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.port() + "/submitreturnfile").openConnection();
        c.setDoOutput(true);
        // The body marks one item, product 1003, as chosen with amount 1 and reason 3, shipped by
        // the customer and refunded in cb mode; the courier-details test needs this return to be
        // self-shipped.
        c.getOutputStream().write(("{\"order_id\":\"160103\",\"user_id\":\"9001\",\"action\":\"11\",\"shipping_mode\":\"cust_will_send_product\","
                + "\"refund_mode\":\"refund_in_cb\",\"returns\":{\"1\":{\"product_id\":\"1003\",\"chosen\":\"Y\",\"amount\":\"1\",\"reason\":\"3\"}}}").getBytes());
        // Reading the input stream sends the request; the new id is read from
        // response.return_info.return_id.
        return new JSONObject(new String(c.getInputStream().readAllBytes())).getJSONObject("response").getJSONObject("return_info").getString("return_id");
    }

    /** Opens the Returns tab and its row of the return. */
    View returnRow(String returnId) {
        // The tabs with id tl_orders are looked up in the current fragment of home once the orders
        // screen is open; tab index 1 is the Returns tab.
        openOrders();
        ((TabLayout) com.veldania.utils.AppUtils2.getCurrentFragment(home).getView().findViewById(R.id.tl_orders)).getTabAt(1).select();
        // The list comes from the server, so the wait covers three steps: the returns fragment is
        // attached, its view exists, and its adapter holds at least one return.
        waitFor(() -> tab(ReturnOrdersFragment.class) != null && tab(ReturnOrdersFragment.class).getView() != null
                && ((ReturnsAdapter) returnsList().getAdapter()).getReturns().size() > 0);
        // A RecyclerView binds no rows until it has been measured and laid out, so without this
        // step findViewHolderForAdapterPosition would return null.
        RecyclerView list = laidOut(returnsList());
        java.util.List<com.veldania.bean.order.ReturnItemBean> returns = ((ReturnsAdapter) list.getAdapter()).getReturns();
        // Adapter positions follow the order of getReturns, so the index of the matching returnId
        // is that row's position.
        for (int i = 0; i < returns.size(); i++) if (returnId.equals(returns.get(i).returnId)) return list.findViewHolderForAdapterPosition(i).itemView;
        // A return that is not listed fails the test instead of giving back null.
        throw new AssertionError("return " + returnId + " not listed");
    }

    /**
     * Usable only once the returns fragment has a view; the tab's list uses the id rv_my_orders.
     */
    RecyclerView returnsList() {
        return tab(ReturnOrdersFragment.class).getView().findViewById(R.id.rv_my_orders);
    }

    /**
     * A damaged item needs a picture: the first submit is stopped with a toast, and once a photo
     * is picked the return reaches the server.
     */
    @Test
    public void aDamagedShirtIsReturnedOnlyWithAPicture() {
        // Both image-read permissions are granted up front, so the picker is not held up by a
        // permission prompt on either API level.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        openOrders();
        row("160100").findViewById(R.id.tv_returnOrder).performClick();
        ReturnRequestActivity form = next(ReturnRequestActivity.class);
        Spinner reasons = form.findViewById(R.id.spinner_mainReasons);
        // The reasons spinner is filled asynchronously; a selection made before it has an adapter
        // would have nothing to select.
        waitFor(() -> reasons.getAdapter() != null);
        reasons.setSelection(1); // "Damaged or wrong product"
        Spinner sub = form.findViewById(R.id.spinner_secReasons);
        // The sub-reason list is refilled from the chosen main reason; a count of three shows that
        // the damaged-product list has arrived.
        waitFor(() -> sub.getAdapter().getCount() == 3);
        sub.setSelection(1); // "Product is damaged": pictures required
        // Idling the main looper delivers the spinners' queued selection callbacks before the next
        // steps depend on them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((RadioButton) form.findViewById(R.id.rb_parcel_intact)).setChecked(true);
        form.findViewById(R.id.btn_submitRequest).performClick();
        assertTrue(ShadowToast.showedToast("Please add some images"));

        form.findViewById(R.id.btn_uploadImage).performClick();
        pickPhoto(form);
        form.findViewById(R.id.btn_submitRequest).performClick();
        // Success is checked on the server, not in the UI: its returns must now include order
        // 160100.
        waitFor(() -> returnsOnServer().toString().contains("\"order_id\":\"160100\""));
    }

    /**
     * A shipped order needs its delivery confirmed in a dialog before home starts the return form.
     */
    @Test
    public void aShippedOrderIsReturnedOnceItsDeliveryIsConfirmed() {
        openOrders();
        row("160101").findViewById(R.id.tv_returnOrder).performClick();
        View dialog = dialogView(R.id.cb_confirmDelivery);
        // The dialog's date line is the row's date with the prefix "Order Placed on ".
        assertEquals("Order Placed on " + text(row("160101"), R.id.tv_date), text(dialog, R.id.tv_orderDate));
        dialog.findViewById(R.id.tv_continue).performClick();
        assertTrue(ShadowToast.showedToast("Please confirm the order delivery"));
        ((android.widget.CheckBox) dialog.findViewById(R.id.cb_confirmDelivery)).setChecked(true);
        dialog.findViewById(R.id.tv_continue).performClick();
        // Only after the box is ticked does home start the form, with the order id passed as the
        // order_id extra.
        assertEquals("160101", started(home, ReturnRequestActivity.class).getStringExtra("order_id"));
    }

    /** The server refuses the phone's second return: its message shows and the form can be sent again. */
    @Test
    public void aRefusedReturnRequestCanBeSentAgain() throws Exception {
        // The phone return is filed first, so the form's own request becomes the second one for
        // the same item.
        phoneReturn();
        // The first key of the order's items object on the server is used as the form's item_id
        // extra.
        String item = orderOnServer("160103").getJSONObject("items").keys().next();
        // The form is built directly with the extras that the orders list passes to it.
        ReturnRequestActivity form = org.robolectric.Robolectric.buildActivity(ReturnRequestActivity.class, new android.content.Intent()
                .putExtra("order_id", "160103").putExtra("productId", "1003").putExtra("item_id", item)).setup().get();
        Spinner reasons = form.findViewById(R.id.spinner_mainReasons);
        waitFor(() -> reasons.getAdapter() != null);
        reasons.setSelection(2); // "Size or fit"
        Spinner sub = form.findViewById(R.id.spinner_secReasons);
        // A count of two shows that the size-or-fit sub-reasons have loaded.
        waitFor(() -> sub.getAdapter().getCount() == 2);
        sub.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        form.findViewById(R.id.btn_submitRequest).performClick();
        waitFor(() -> ShadowToast.showedToast("A return is already open for this item"));
        // After the refusal the submit button is enabled again, so the same request can be sent
        // once more.
        assertTrue(form.findViewById(R.id.btn_submitRequest).isEnabled());
    }

    /**
     * The return's page shows the reason and the outcome asked for, rejects an empty comment, and
     * lists a posted comment.
     */
    @Test
    public void theReturnsTabOpensAReturnThatTakesComments() throws Exception {
        String id = phoneReturn();
        returnRow(id).findViewById(R.id.ll_item).performClick();
        ReturnDetailActivity detail = next(ReturnDetailActivity.class);
        // Waiting for a non-empty reason makes sure the return's data has loaded before the fields
        // are checked.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_reason).length() > 0);
        assertEquals("Size does not fit", text(detail.getWindow().getDecorView(), R.id.tv_reason));
        assertEquals("Refund", text(detail.getWindow().getDecorView(), R.id.tv_askedFor));
        assertEquals("", text(detail.getWindow().getDecorView(), R.id.tv_msg)); // not "Some thing went wrong."

        detail.findViewById(R.id.tv_addComment).performClick();
        assertTrue(ShadowToast.showedToast("Please add a comment"));
        ((EditText) detail.findViewById(R.id.et_comment)).setText("The box is packed");
        detail.findViewById(R.id.tv_addComment).performClick();
        // One child in ll_comments means the comment list was rebuilt and holds only the new
        // comment.
        waitFor(() -> ((android.view.ViewGroup) detail.findViewById(R.id.ll_comments)).getChildCount() == 1);
        assertTrue(ShadowToast.showedToast("Comment Added"));
    }

    /**
     * The courier form checks the carrier first and then the tracking number; with both set and a
     * file picked, the submit updates the return's status on the server and opens the return's
     * page.
     */
    @Test
    public void courierDetailsOfASelfShippedReturnAreSaved() throws Exception {
        String id = phoneReturn();
        returnRow(id).findViewById(R.id.tv_courier).performClick();
        UploadCourierActivity courier = next(UploadCourierActivity.class);
        Spinner carriers = courier.findViewById(R.id.select_carrier);
        // Three entries show that the carrier list has loaded; the form treats the default
        // position 0 as no carrier, as the next toast shows.
        waitFor(() -> carriers.getAdapter().getCount() == 3);
        courier.findViewById(R.id.tv_submit).performClick();
        assertTrue(ShadowToast.showedToast("Please select a carrier"));
        carriers.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        courier.findViewById(R.id.tv_submit).performClick();
        // A missing tracking number is shown as the TextInputLayout's error, not as a toast.
        assertEquals("Please enter your tracking number", String.valueOf(((TextInputLayout) courier.findViewById(R.id.til_trackingId)).getError()));

        ((EditText) courier.findViewById(R.id.et_trackingId)).setText("SC778899");
        courier.findViewById(R.id.tv_chooseFile).performClick();
        pickPhoto(courier);
        courier.findViewById(R.id.tv_submit).performClick();
        // This status text appears in the server's returns only after the courier details are
        // saved.
        waitFor(() -> returnsOnServer().toString().contains("Product dispatched by customer"));
        started(courier, ReturnDetailActivity.class);
    }
}
