/*
 * Covers the order list and the screens its rows open, using the order test base's helpers and the
 * shared test server. It checks list order and search, the details screen's price, carrier,
 * payment and refund blocks, and the tracking screen and its checkpoint views. It also covers a
 * tracking link delivered as a new intent, the cancel, reorder and retry-payment buttons, and
 * invoice download, including a download whose network goes away. Static helpers build checkpoint
 * lists, record circle colours through a canvas subclass, and pick the ACTION_VIEW intent out of
 * the started activities.
 */
package com.veldania.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.veldania.R;
import com.veldania.activities.cart.PaymentModeActivity;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.activities.order.TrackOrderActivity;
import com.veldania.dialog.OutOfStockSheet;
import com.veldania.fragments.order.MyOrdersFragment;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.BazookaFirst;
import com.veldania.view.MyBazooka;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Asha's order list, reached from the account menu, and the screens its rows open, against the replacement server. */
public class OrderListTest extends OrderTestBase {

    @Test
    public void ordersListNewestFirstAndSearchFindsByProduct() {
        openOrders();
        // Ids run from 160106 down to 160100, so the newest order heads the list.
        assertEquals("[160106, 160105, 160104, 160103, 160102, 160101, 160100]", ids().toString());
        assertEquals("Delivered", text(row("160100"), R.id.tv_order_status));

        View search = tab(MyOrdersFragment.class).getView();
        ((EditText) search.findViewById(R.id.actv_search)).setText("nokta");
        search.findViewById(R.id.ibtn_search).performClick();
        waitFor(() -> ids().size() == 1);
        assertEquals("[160101]", ids().toString());
    }

    @Test
    public void orderDetailsShowPriceShipmentAndPayment() {
        openOrders();
        row("160101").findViewById(R.id.rl_item).performClick();
        OrderDetailsActivity details = next(OrderDetailsActivity.class);
        // The order value is filled from the server's answer, so non-empty text marks the details
        // as loaded.
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.tv_order_val).length() > 0);
        assertEquals("Swift Couriers", text(details.getWindow().getDecorView(), R.id.tv_carrierName));
        assertEquals("SW160101", text(details.getWindow().getDecorView(), R.id.tv_trackingNumber));
        // endsWith leaves anything before the amount unchecked.
        assertTrue(text(details.getWindow().getDecorView(), R.id.tv_order_val).endsWith("9,999"));
        assertEquals("Cash on delivery", text(details.getWindow().getDecorView(), R.id.tv_payment_method));

        openOrders(); // a cancelled card order lists its refund
        row("160105").findViewById(R.id.rl_item).performClick();
        OrderDetailsActivity cancelled = next(OrderDetailsActivity.class);
        // Waits until exactly one refund row has been added to the container.
        waitFor(() -> ((android.view.ViewGroup) cancelled.findViewById(R.id.ll_refundInfos)).getChildCount() == 1);
        View refund = ((android.view.ViewGroup) cancelled.findViewById(R.id.ll_refundInfos)).getChildAt(0);
        assertEquals("RF160105", text(refund, R.id.tv_refundId));
        // Commas are stripped first, so the amount matches with or without grouping.
        assertTrue(text(refund, R.id.tv_refundAmount).replace(",", "").contains("1299"));
    }

    @Test
    public void trackingAShippedOrderShowsTheCourierScans() {
        openOrders();
        row("160101").findViewById(R.id.tv_trackOrder).performClick();
        TrackOrderActivity track = next(TrackOrderActivity.class);
        // The tracking screen must show the row's date behind a fixed prefix.
        assertEquals("Order placed on " + text(row("160101"), R.id.tv_date), text(track.getWindow().getDecorView(), R.id.tv_date));
        waitFor(() -> text(track.getWindow().getDecorView(), R.id.tv_status).startsWith("Shipped"));
    }

    @Test
    public void theTrackerDrawsBeforeTheOrderStatusComesAndShowsCheckpointsSetLater() {
        openOrders();
        row("160101").findViewById(R.id.tv_trackOrder).performClick();
        // Builds the tracking activity by hand from the intent the row started, stopping after
        // create so the view can be checked before any status loads.
        org.robolectric.android.controller.ActivityController<TrackOrderActivity> screen =
                org.robolectric.Robolectric.buildActivity(TrackOrderActivity.class, started(home, TrackOrderActivity.class)).create();
        MyBazooka tracker = screen.get().findViewById(R.id.bazooka_1);
        assertEquals(0, circlesDrawn(tracker).size()); // the status is not in yet
        screen.start().resume().visible();
        waitFor(() -> text(screen.get().getWindow().getDecorView(), R.id.tv_status).startsWith("Shipped"));
        assertEquals(0, circlesDrawn(tracker).size()); // one estimated date, not four checkpoints

        // The selected count is set before the points; after idling, a non-zero size shows the
        // view laid itself out again once points came after its first layout.
        tracker.setSelectedCount(3); // four dates come after the screen is laid out
        tracker.setChecksPoints(checkPoints("Approved", "Processed", "Shipped", "Delivered"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(tracker.getHeight() > 0 && tracker.getWidth() > 0);

        // Four checkpoints at three circles each give 12; six grey shows that points past the
        // selected count are drawn differently from done ones.
        tracker.setSelectedCount(0); // a newer status replaces them: only the first is done
        tracker.setChecksPoints(checkPoints("Approved", "To process", "To Ship", "To Deliver"));
        java.util.List<Integer> circles = circlesDrawn(tracker);
        assertEquals(12, circles.size()); // three per checkpoint
        assertEquals(6, java.util.Collections.frequency(circles, android.graphics.Color.GRAY));
    }

    /**
     * One checkpoint per label, in the given order, each with the same detail text.
     */
    static java.util.List<MyBazooka.CheckPoint> checkPoints(String... labels) {
        java.util.List<MyBazooka.CheckPoint> points = new java.util.ArrayList<>();
        for (String label : labels) {
            MyBazooka.CheckPoint point = new MyBazooka.CheckPoint();
            point.label = label;
            point.detail = "12 Jan";
            points.add(point);
        }
        return points;
    }

    /** The colours of the circles the view draws. */
    static java.util.List<Integer> circlesDrawn(View view) {
        // Draws onto an 8 by 8 bitmap through a canvas whose drawCircle only records the paint
        // colour, so circles are counted rather than painted and the bitmap size does not matter;
        // zero-radius circles are left out.
        java.util.List<Integer> colours = new java.util.ArrayList<>();
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, android.graphics.Paint paint) {
                if (radius > 0) colours.add(paint.getColor());
            }
        });
        return colours;
    }

    @Test
    public void aTrackingLinkShowsTheOrderAndItsTimeline() {
        org.robolectric.android.controller.ActivityController<com.veldania.HomeActivity> app =
                org.robolectric.Robolectric.buildActivity(com.veldania.HomeActivity.class, new Intent()).setup();
        home = app.get();
        // A fresh home is set up first, then the link arrives through newIntent and postResume, as
        // for a link opened while the app runs.
        app.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.store.example/trackingOrder?order_id=160101&token=t1"))).postResume();
        // The second check makes sure the order data, not just the fragment, has arrived.
        waitFor(() -> com.veldania.utils.AppUtils2.getCurrentFragment(home) instanceof com.veldania.fragments.order.OrderTrackingFragment
                && text(com.veldania.utils.AppUtils2.getCurrentFragment(home).getView(), R.id.order_no_txt).equals("160101"));
        View page = com.veldania.utils.AppUtils2.getCurrentFragment(home).getView();
        assertEquals("SW160101", text(page, R.id.tracking_no_txt));
        page.findViewById(R.id.trackBazookaClick).performClick();
        // The sheet is found by its tag and counted as ready only once its checkpoint container
        // has children.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(com.veldania.fragments.order.TrackOrderSheet.CLASS_NAME) != null
                && ((android.view.ViewGroup) home.getSupportFragmentManager().findFragmentByTag(com.veldania.fragments.order.TrackOrderSheet.CLASS_NAME)
                        .getView().findViewById(R.id.ll_bazooka)).getChildCount() > 0);
        BazookaFirst tracker = home.getSupportFragmentManager().findFragmentByTag(com.veldania.fragments.order.TrackOrderSheet.CLASS_NAME).getView().findViewById(R.id.bazooka_1);
        // MyBazooka checkpoints serve as source data, copied into BazookaFirst's title and
        // subtitle fields.
        java.util.List<BazookaFirst.CheckPoint> points = new java.util.ArrayList<>();
        for (MyBazooka.CheckPoint p : checkPoints("Approved", "Processed", "Shipped", "Delivered")) {
            BazookaFirst.CheckPoint point = new BazookaFirst.CheckPoint();
            point.title = p.label;
            point.subtitle = p.detail;
            points.add(point);
        }
        tracker.setChecksPoints(points); // four dates after the sheet is laid out
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(tracker.getHeight() > 0 && tracker.getWidth() > 0);
    }

    @Test
    public void aShippedOrderExplainsWhyItCannotBeCancelled() {
        openOrders();
        row("160101").findViewById(R.id.tv_cancelOrder).performClick();
        // dialogView finds the dialog holding this view id; its text must say why a shipped order
        // cannot be cancelled.
        assertEquals("This order has been shipped and can no longer be cancelled", text(dialogView(R.id.tv_disableText), R.id.tv_disableText));
    }

    @Test
    public void reorderingAnOutOfStockPhoneSaysSo() {
        openOrders();
        row("160103").findViewById(R.id.tv_reOrder).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(OutOfStockSheet.TAG) != null);
        // For this out-of-stock order the reorder opens a sheet, and its buy-again button must
        // bring a toast mentioning out of stock.
        home.getSupportFragmentManager().findFragmentByTag(OutOfStockSheet.TAG).getView().findViewById(R.id.buy_it_again_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("out of stock"));
    }

    @Test
    public void retryingAFailedPaymentOpensThePaymentModes() {
        openOrders();
        // A failed payment's row relabels the reorder button, which must start the payment modes
        // screen with the order id as an extra.
        assertEquals("Retry Payment", text(row("160104"), R.id.tv_reOrder));
        row("160104").findViewById(R.id.tv_reOrder).performClick();
        Intent pay = started(home, PaymentModeActivity.class);
        assertEquals("160104", pay.getStringExtra("orderId"));
    }

    @Test
    public void downloadingTheInvoiceOpensItsPdf() throws Exception {
        OrderDetailsActivity details = invoicedOrder();
        details.findViewById(R.id.ll_download_invoice).performClick();
        // The view intent must carry the PDF type and a FileProvider URI whose path maps to the
        // file read below.
        Intent view = viewStarted(details);
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.veldania.fileprovider/invoices/160100.pdf", view.getData().toString()); // external-files-path invoice/
        // ISO-8859-1 maps each byte to one char, so every byte survives; the file must start with
        // the PDF header and name the order.
        String pdf = new String(java.nio.file.Files.readAllBytes(new java.io.File(details.getExternalFilesDir(null), "invoice/160100.pdf").toPath()),
                java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Order 160100"));
    }

    @Test
    public void anInvoiceWhoseDownloadFailsLeavesNoEmptyFile() throws Exception {
        OrderDetailsActivity details = invoicedOrder();
        java.util.concurrent.CountDownLatch answered = new java.util.concurrent.CountDownLatch(1);
        // Stops the server the moment the tax invoice request's network dispatch finishes; the
        // latch lets the test thread wait for that listener, which runs elsewhere.
        requestQueue(details).addRequestEventListener((request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && request.getUrl().contains("getOrderTaxInvoice")) {
                server.stop(); // the network goes once the invoice's address has come, before the file is fetched
                answered.countDown();
            }
        });
        try {
            details.findViewById(R.id.ll_download_invoice).performClick();
            // Fails after 15 seconds if that request never finished.
            assertTrue(answered.await(15, java.util.concurrent.TimeUnit.SECONDS));
            // Waits for a view intent as on the success path, then the file must not exist.
            viewStarted(details);
            assertFalse(new java.io.File(details.getExternalFilesDir(null), "invoice/160100.pdf").exists());
        } finally {
            // Restarts the server on the configured port even when an assertion fails, so later
            // tests still reach it.
            server = com.veldania.stubserver.ShopServer.start(Integer.getInteger("veldania.test.port"));
        }
    }

    @Test
    public void payingNowForAnUnshippedCodOrderOpensItsPaymentPage() {
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "ecod_enable_for_android", true); // the shop's config, read at the app's start
        openOrders();
        row("160102").findViewById(R.id.rl_item).performClick();
        OrderDetailsActivity details = next(OrderDetailsActivity.class);
        // Waits for the pay-now card to show before pressing pay.
        waitFor(() -> details.findViewById(R.id.cv_eCod).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.tv_payECod).performClick();
        // The payment page opens as a view intent on the test server's port with the order id in
        // the query.
        assertEquals("http://127.0.0.1:" + server.port() + "/ecodpay?order_id=160102", viewStarted(details).getDataString());
    }

    /** The ACTION_VIEW intent the screen started (its permission requests aside). */
    /** Opens order 160100 from the list and waits for its invoice download to show. */
    private OrderDetailsActivity invoicedOrder() {
        // Returns only once the invoice card is visible, so callers can click it at once.
        openOrders();
        row("160100").findViewById(R.id.rl_item).performClick();
        OrderDetailsActivity details = next(OrderDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.cv_download_invoice).getVisibility() == View.VISIBLE);
        return details;
    }

    /**
     * Peeks so a non-view intent can be taken off and dropped while a view one stays queued; each
     * pass drops at most one, and the final get returns the view intent.
     */
    static Intent viewStarted(android.app.Activity from) {
        waitFor(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            if (i != null && !Intent.ACTION_VIEW.equals(i.getAction())) shadowOf(from).getNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void theInvoiceIsRefusedBeforeTheOrderShips() {
        // Opened directly with an order id extra, not through the list; the invoice card stays
        // hidden for this unshipped order, yet a click on its inner row must still bring the
        // refusal toast.
        OrderDetailsActivity details = org.robolectric.Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("orderId", "160102")).setup().get();
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.tv_order_val).length() > 0);
        assertEquals(View.GONE, details.findViewById(R.id.cv_download_invoice).getVisibility());
        details.findViewById(R.id.ll_download_invoice).performClick();
        waitFor(() -> ShadowToast.showedToast("The invoice is available once the order ships"));
    }
}
