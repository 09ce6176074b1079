/*
 * Small helpers for the order screens: a height animation that reveals a row, a camera lookup, a
 * filter over order products, and launchers that pack an OrderItemBean and related data into
 * intents or fragment arguments for refund, cancellation, payment and QR screens. The launchers do
 * nothing for a null activity and share nothing with each other; the only state is the lazily
 * created single instance. getPaymentType and openRefund both branch on couponCode being "6", with
 * different tests on paymentInfos.
 */
package com.veldania.utils.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.veldania.activities.BaseActivity;
import com.veldania.activities.cart.PaymentModeActivity;
import com.veldania.activities.myaccount.CluesbucksRefundActivity;
import com.veldania.activities.order.CancelOrderActivity;
import com.veldania.activities.qrcode.QRCodeHelperActivity;
import com.veldania.activities.qrcode.QRCodeScanActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.bean.order.OrderProductBean;
import com.veldania.bean.order.ReasonItem;
import com.veldania.dialog.CancelOrderBottomSheet;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;

/*
 * Stateless UI helpers for the order screens.
 */
public class OrderUiHelper {

    private static OrderUiHelper instance;

    private OrderUiHelper() {
    }

    public static OrderUiHelper getInstance() {
        if (instance == null) {
            instance = new OrderUiHelper();
        }
        return instance;
    }

    /**
     * Expands a collapsed view to 55dp with an animation.
     */
    public void expandView(final Activity activity, final View toExpandView) {
        toExpandView.measure(0, 0);
        // The target height is fixed at 55dp converted to pixels, not taken from the measurement
        // on the line above.
        final int targetHeight = AppUtils2.dpToPxTyped(activity, 55.0F);
        // Starts at 1 pixel and becomes visible before the animation, so the view grows from
        // almost nothing.
        toExpandView.getLayoutParams().height = 1;
        toExpandView.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height scales linearly with the interpolated time, and the last frame sets the
                // exact target so truncation cannot leave it short; at time 0.5 with a 165 px
                // target the height is 82 px.
                toExpandView.getLayoutParams().height = interpolatedTime == 1 ? targetHeight : (int) (targetHeight * interpolatedTime);
                toExpandView.requestLayout();
                // Caps the height and stops the animation if an interpolator pushes the time past
                // 1.
                if (toExpandView.getLayoutParams().height > targetHeight) {
                    toExpandView.getLayoutParams().height = targetHeight;
                    toExpandView.clearAnimation();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Dividing the pixel height by density gives back about 55, so the animation lasts about
        // 55 ms on any screen: 165 px at density 3 gives 55 ms.
        a.setDuration((int) (targetHeight
                / toExpandView.getContext().getResources().getDisplayMetrics().density));
        toExpandView.startAnimation(a);
    }

    /**
     * Returns the id of the first back-facing camera, or -1 if none is found.
     */
    public int findFrontCameraId() {
        // Stays -1 when no back-facing camera exists or the lookup throws; the loop stops at the
        // first match, so the lowest matching id is returned.
        int cameraId = -1;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraId;
    }

    /**
     * Returns the products that are returnable and not flagged as return eligible.
     */
    public List<OrderProductBean> filterEligibleProducts(List<OrderProductBean> listProducts) {
        // Always returns a new list, empty for null input, and leaves the input list unchanged.
        List<OrderProductBean> returnPrdtList = new ArrayList<>();
        if (listProducts != null) {
            for (OrderProductBean orderProductBean : listProducts) {
                if (orderProductBean.isReturnable && !orderProductBean.isReturnEligible) {
                    returnPrdtList.add(orderProductBean);
                }
            }
        }
        return returnPrdtList;
    }

    /**
     * Open refund screen with clues bucks data.
     */
    public void openRefund(Activity activity, OrderItemBean orderItemBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, CluesbucksRefundActivity.class);
            intent.putExtra("IS_FOR_REFUND", true);
            // The amount extras are filled from the bean's trackingRemark, trackingUrl and
            // invoiceUrl fields.
            intent.putExtra("REFUND_ID", orderItemBean.refundId);
            intent.putExtra("IS_FROM_ORDER_DETAIL", true);
            intent.putExtra("CB_TO_NEFT_AMOUNT", orderItemBean.trackingRemark);
            intent.putExtra("TOTAL_AMOUNT", orderItemBean.trackingUrl);
            intent.putExtra("FINAL_PAYMENT", orderItemBean.invoiceUrl);
            intent.putParcelableArrayListExtra("PAYMENT_INFO", orderItemBean.paymentInfos);
            // Expects a non-null couponCode. Code "6" with a non-empty paymentInfos list sets both
            // partial flags; every other case sets only CB_REFUND_PREPAID.
            if (orderItemBean.couponCode.equals("6") && AppUtils2.isNotEmpty(orderItemBean.paymentInfos)) {
                intent.putExtra("CB_REFUND_PREPAID_PARTIAL", true);
                intent.putExtra("CB_REFUND_PREPAID_AND_COD", true);
            } else {
                intent.putExtra("CB_REFUND_PREPAID", true);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Show cancel reason bottom sheet.
     */
    public void showCancelReasonDialog(Activity activity, OrderItemBean orderItemBean, ArrayList<ReasonItem> reasons) {
        if (activity != null) {
            CancelOrderBottomSheet cancelOrderBottomSheet = CancelOrderBottomSheet.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable("orderItemBean", orderItemBean);
            bundle.putParcelableArrayList("reasons_list", reasons);
            cancelOrderBottomSheet.setArguments(bundle);
            // The activity must be a BaseActivity, because the sheet is shown through its support
            // fragment manager under CancelOrderBottomSheet.TAG.
            cancelOrderBottomSheet.show(((BaseActivity) activity).getSupportFragmentManager(), CancelOrderBottomSheet.TAG);
        }
    }

    /**
     * Open cancel order screen.
     */
    public void openCancelOrder(Activity activity, OrderItemBean orderItemBean, ArrayList<ReasonItem> reasons) {
        if (activity != null) {
            Intent intentReason = new Intent(activity, CancelOrderActivity.class);
            intentReason.putExtra("orderItemBean", orderItemBean);
            // The ArrayList goes through the Serializable overload of putExtra here, while
            // showCancelReasonDialog passes the same list as a parcelable list in a Bundle.
            intentReason.putExtra("reasons_list", reasons);
            activity.startActivity(intentReason);
        }
    }

    /**
     * Open payment mode activity.
     */
    public void openPaymentMode(Activity activity, OrderItemBean orderItemBean, CartBean cartBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, PaymentModeActivity.class);
            intent.putExtra("extra_from_payment_result", true);
            intent.putExtra("orderId", orderItemBean.orderId);
            intent.putExtra("extra_cart", cartBean);
            activity.startActivity(intent);
        }
    }

    /**
     * Open QR helper activity.
     */
    public void openQrCodeHelper(Activity activity, OrderItemBean orderItemBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, QRCodeHelperActivity.class);
            intent.putExtra("ORDER_ITEM", orderItemBean);
            activity.startActivity(intent);
        }
    }

    /**
     * Open QR scanner activity.
     */
    public void openQrScanner(Activity activity, OrderItemBean orderItemBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, QRCodeScanActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            intent.putExtra("ORDER_ITEM", orderItemBean);
            // REORDER_TO_FRONT brings an existing scanner activity forward instead of stacking a
            // new one; the result comes back with request code 9002.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivityForResult(intent, 9002);
        }
    }

    /**
     * Get payment type string.
     */
    public String getPaymentType(OrderItemBean order) {
        // Expects a non-null couponCode. A non-null paymentInfos counts as Partial even when
        // empty, whereas openRefund needs a non-empty list for its partial flags.
        if (order.couponCode.equals("6") && order.paymentInfos != null)
            return "Partial";
        else if (order.couponCode.equals("6"))
            return "Cod";
        else
            return "Prepaid";
    }
}
