/*
 * Covers the parcel QR flow, the return form and the size-change screen, mostly by building
 * activities directly with the intent extras they read. The QR confirmation test instead goes
 * through the start-up screen and the order list. It fakes a back camera and a scan, then checks
 * the server status once the scan screen finishes.
 */
package com.veldania.order;

// Seeded orders of asha@example.com (stubs/server seed.json "orders"): 160100 delivered (T-shirt x2,
// returnable), 160101 shipped (phone, QR code "SW0101"), 160102 confirmed (T-shirt, size L).

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.activities.order.ReturnRequestActivity;
import com.veldania.activities.order.UpdateSizeColorActivity;
import com.veldania.activities.qrcode.QRCodeHelperActivity;
import com.veldania.activities.qrcode.QRCodeScanActivity;
import com.veldania.bean.order.OrderItemBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Orders of a logged-in user against the replacement server: the parcel QR code, return form, size change. */
public class OrdersTest extends OrderTestBase {

    /**
     * Grants the camera permission before building, since the scan screen is set up straight away.
     */
    private static QRCodeScanActivity scanner(String orderId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        OrderItemBean item = new OrderItemBean();
        item.orderId = orderId;
        // The screen reads an order bean that has only its id set.
        Intent intent = new Intent().putExtra("ORDER_ITEM", item).putExtra("AutoFocus", true);
        return Robolectric.buildActivity(QRCodeScanActivity.class, intent).setup().get();
    }

    @Test
    public void scanningTheParcelCodeFromTheOrderListConfirmsDelivery() {
        homeStartedBy(Robolectric.buildActivity(com.veldania.SplashActivity.class, new Intent()).setup().get()); // the start-up settings switch the QR scan on
        // Registers a back-facing camera so that the scanner has a camera to open.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openOrders();
        // On a shipped order, the return control starts the QR helper screen first.
        row("160101").findViewById(R.id.tv_returnOrder).performClick();
        QRCodeHelperActivity helper = next(QRCodeHelperActivity.class);
        helper.findViewById(R.id.tv_continue).performClick();
        QRCodeScanActivity scan = next(helper, QRCodeScanActivity.class);
        // Delivers the parcel code as a scan result; the screen finishes once it has handled that
        // result.
        BarcodeDetector.scan("SW0101");
        waitFor(scan::isFinishing);
        // The status is read only after the screen finishes, so the confirmation has already been
        // sent.
        assertEquals("H", statusOnServer("160101"));
    }

    @Test
    public void aTypedCodeOfTheWrongLengthIsRefused() {
        QRCodeScanActivity scan = scanner("160101");
        ((EditText) scan.findViewById(R.id.et_qrcode)).setText("SW01");
        scan.findViewById(R.id.tv_confirm_qrcode).performClick();
        // The error shows on the input layout rather than as a toast; String.valueOf turns a null
        // error into "null", so the assert still fails clearly.
        assertEquals("Enter valid QRCode.", String.valueOf(((TextInputLayout) scan.findViewById(R.id.til_et_qrcode)).getError()));
    }

    @Test
    public void theReturnFormOffersTheReasonGroups() {
        Intent intent = new Intent().putExtra("order_id", "160100").putExtra("item_id", "1").putExtra("productId", "2001");
        ReturnRequestActivity form = Robolectric.buildActivity(ReturnRequestActivity.class, intent).setup().get();
        Spinner reasons = form.findViewById(R.id.spinner_mainReasons);
        waitFor(() -> reasons.getAdapter() != null);
        assertEquals(3, reasons.getAdapter().getCount()); // the placeholder and the two groups
        assertEquals("Size or fit", reasons.getAdapter().getItem(2).toString());
        // The product name comes from the server's record for product 2001.
        assertEquals("Urbano Cotton Round Neck T-Shirt", ((TextView) form.findViewById(R.id.tv_productName)).getText().toString());
    }

    @Test
    public void updatingWithoutAChoiceAsksForOne() {
        UpdateSizeColorActivity update = Robolectric.buildActivity(UpdateSizeColorActivity.class,
                new Intent().putExtra("order_id", "160102")).setup().get();
        androidx.recyclerview.widget.RecyclerView list = update.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Submitting with no size or colour chosen must only prompt for a change.
        update.findViewById(R.id.update_btn).performClick();
        assertTrue(ShadowToast.showedToast("Please make some changes..!!"));
    }
}
