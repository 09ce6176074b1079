/*
 * Launches order-related screens from the activity passed to the constructor, packing fields of an
 * OrderItemBean into intent extras or bundles for each target screen. For invoices, a
 * token-authenticated request returns JSON holding a file URL. A background InvoiceDownloadTask
 * then writes that file as a PDF into an "invoice" folder and opens it in an external viewer.
 * Retrying a payment first fetches the order's cart and only opens the payment screen when that
 * fetch reports success. Every method except downloadInvoice starts activities through the stored
 * activity.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.cart.PaymentModeActivity;
import com.veldania.activities.myaccount.BankingDetailsActivity;
import com.veldania.activities.myaccount.CustomerSupportActivity;
import com.veldania.activities.myaccount.RateProductActivity;
import com.veldania.activities.order.EditOrderActivity;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.activities.order.ReturnRequestActivity;
import com.veldania.activities.order.TrackOrderActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.bean.order.OrderProductBean;
import com.veldania.bean.order.ReasonItem;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.TokenRequester;
import com.veldania.network.TokenRequester.Listener;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.network.CartApi2;
import com.veldania.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Centralizes all navigation / intent launching for order items.
 */
public class OrderNavigator {

    /**
     * The host screen for every intent, transition override and fragment transaction started by
     * the instance methods.
     */
    private Activity activity;

    public OrderNavigator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the shared argument bundle for customer support, reading most values from the first
     * product only. Several keys are filled from differently named bean fields; for example,
     * order_date comes from paymentStatus and order_status from courierName.
     */
    private Bundle buildOrderArgs(OrderItemBean orderItemBean) {
        Bundle orderData = new Bundle();
        orderData.putString("order_number", orderItemBean.orderId);
        // With no products, the name, id and image keys are set to empty strings, but price and
        // item_id are not written at all.
        if (orderItemBean.products.size() > 0) {
            orderData.putString("order_name", orderItemBean.products.get(0).productName);
            orderData.putString("product_id", orderItemBean.products.get(0).productId);
            orderData.putString("imagePath", orderItemBean.products.get(0).imagePath);
            orderData.putString("price", orderItemBean.products.get(0).displaySubtotal);
            orderData.putString("item_id", orderItemBean.products.get(0).itemId);
        } else {
            orderData.putString("order_name", "");
            orderData.putString("product_id", "");
            orderData.putString("imagePath", "");
        }
        orderData.putString("order_date", orderItemBean.paymentStatus);
        orderData.putString("order_status_code", orderItemBean.awbNumber);
        orderData.putString("order_status", orderItemBean.courierName);
        // True only when returnCount is exactly 1, so a count of 0 or 2 gives false.
        orderData.putBoolean("is_cancellable", orderItemBean.returnCount == 1);
        // True whenever statusLabel is not empty. A null label also gives true, because
        // equalsIgnoreCase(null) returns false.
        orderData.putBoolean("is_cancelDisabled", !"".equalsIgnoreCase(orderItemBean.statusLabel));
        orderData.putBoolean("allow_return", orderItemBean.isCancellable);
        orderData.putInt("index", 0);
        orderData.putBoolean("is_orderEditable", orderItemBean.isGift);
        orderData.putString("return_id", orderItemBean.notes);
        return orderData;
    }

    /**
     * Shows a non-cancelable loading dialog, requests the invoice link and, on success, hands the
     * download to InvoiceDownloadTask. Each branch of the response dismisses the dialog.
     */
    public void downloadInvoice(Context context, String ORDER_ID) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        loadingDialog.setCancelable(false);

        TokenRequester<JSONObject> tokenRequester = new TokenRequester<>(context, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.logError(jsonObject.toString());
                // status is read from the top-level object, while success and file come from the
                // nested response object.
                int status = JsonUtils.optInt("status", jsonObject);
                JSONObject response = JsonUtils.getJsonObject("response", jsonObject);
                boolean success = JsonUtils.optBoolean("success", response);
                String url = JsonUtils.optString("file", response);
                // Both conditions must hold. For example, status 200 with success false shows the
                // top-level message instead of downloading.
                if (status == 200 && success) {
                    // The order id serves as the task's file name, and ORDER_ID + ".pdf" as the
                    // name written in the background. Both resolve to invoice/<orderId>.pdf.
                    new InvoiceDownloadTask(context, ORDER_ID).execute(url, ORDER_ID + ".pdf");
                } else {
                    Toast.makeText(context, JsonUtils.optString("message", jsonObject), Toast.LENGTH_SHORT).show();
                }
                // Dismissed after the task is started, so the dialog does not stay open while the
                // file downloads.
                LoadingDialog.dismiss(loadingDialog);
            }

            @Override
            public JSONObject parseResponse(String response) throws JSONException {
                return new JSONObject(response);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(loadingDialog);
                // Picks the toast text by network state: a server error when connected, a
                // no-connection notice otherwise.
                if (AppUtils2.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The order id is appended to the invoice URL as an extra "&order_id=" parameter.
        tokenRequester.fetch(ServiceUrls.orderTaxInvoiceUrl + "&order_id=" + ORDER_ID);
    }

    /**
     * This method is used for open refund bank details
     */
    public void openRefundBankDetails() {
        Intent intent = new Intent(activity, BankingDetailsActivity.class);
        // The flag tells BankingDetailsActivity the screen is opened for a refund. The next method
        // adds REFUND_ID as well.
        intent.putExtra("IS_FOR_REFUND", true);
        activity.startActivity(intent);
    }

    /**
     * This method is used for open refund bank details with refund Id
     */
    public void openRefundBankDetailsWithId(String entityId) {
        Intent intent = new Intent(activity, BankingDetailsActivity.class);
        intent.putExtra("IS_FOR_REFUND", true);
        intent.putExtra("REFUND_ID", entityId);
        activity.startActivity(intent);
    }

    /**
     * This method is used for open order edit
     */
    public void openEditOrder(OrderItemBean orderItemBean, boolean fromOrderList) {
        Intent intent = new Intent(activity, EditOrderActivity.class);
        intent.putExtra("order_id", orderItemBean.orderId);
        // Only one of the two source flags is set, so the edit screen sees either from_order_list
        // or from_order_details as true.
        if (fromOrderList)
            intent.putExtra("from_order_list", true);
        else
            intent.putExtra("from_order_details", true);
        // Passes the whole product list as a parcelable ArrayList alongside the order id.
        intent.putParcelableArrayListExtra("order_products", orderItemBean.products);
        activity.startActivity(intent);
    }

    public void openOrderDetails(OrderItemBean orderItemBean) {
        Intent intent = new Intent(activity, OrderDetailsActivity.class);
        intent.putExtra("orderData", orderItemBean);
        intent.putExtra("orderId", orderItemBean.orderId);
        // The QR flag is taken from isPromoted and the EDD/PDD flag from isRefundable.
        intent.putExtra("order_qr_flag", orderItemBean.isPromoted);
        intent.putExtra("to_show_edd_pdd", orderItemBean.isRefundable);
        activity.startActivity(intent);
        // Passing 0 for both animations suppresses the transition. The same call follows the other
        // screen launches below.
        activity.overridePendingTransition(0, 0);
    }

    public void handleOrderAction(OrderItemBean orderItemBean) {
        // Hands the order's deliveryMode string and the activity to AppUtils2.openInChrome.
        AppUtils2.openInChrome(orderItemBean.deliveryMode, activity);
    }

    public void openProductDetailFragment(OrderItemBean orderItemBean) {
        // Does nothing unless hosted by HomeActivity, since the fragment is added through the
        // activity's fragment method.
        if (!(activity instanceof HomeActivity)) {
            return;
        }

        Fragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        // When there are no products, the fragment receives no product_id, only the source page
        // name.
        if (orderItemBean.products.size() > 0) {
            args.putString("product_id", orderItemBean.products.get(0).productId);
        }
        args.putString("pdp_source_page_name", "MyOrders");
        fragment.setArguments(args);
        ((BaseActivity) activity).addFragmentUnique(fragment, ProductDetailFragment.class.getName());
    }

    /**
     * This method is used for open rate product activity
     */
    public void openRateProduct(OrderItemBean orderItemBean) {
        Bundle orderData = new Bundle();
        // The order must contain at least one product, because the first one is read without a
        // size check.
        orderData.putString("product_id", orderItemBean.products.get(0).productId);
        orderData.putString("order_id", orderItemBean.orderId);

        Intent i = new Intent(activity, RateProductActivity.class);
        i.putExtra("data", orderData);
        // Request code 7281 identifies this launch when the result comes back to the activity's
        // onActivityResult.
        activity.startActivityForResult(i, 7281);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * This method is used for return request
     */
    public void openReturnRequest(OrderItemBean orderItemBean, OrderProductBean orderProductBean) {
        Intent intent = new Intent(activity, ReturnRequestActivity.class);
        intent.putExtra("order_id", orderItemBean.orderId);
        intent.putExtra("order_date", orderItemBean.paymentStatus);
        intent.putExtra("return_id", orderItemBean.notes);
        // Image, product id and item id come from the chosen product. The order-level fields come
        // from the order bean.
        intent.putExtra("productImage", orderProductBean.imagePath);
        intent.putExtra("order_status_name", orderItemBean.courierName);
        intent.putExtra("productId", orderProductBean.productId);
        intent.putExtra("item_id", orderProductBean.itemId);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * This method is used for open customer support activity
     */
    public void openCustomerSupport(OrderItemBean orderItemBean, boolean fromOrderList) {
        Bundle orderData = buildOrderArgs(orderItemBean);
        // The full order bean travels inside the same bundle under orderObj, next to the flattened
        // fields.
        orderData.putParcelable("orderObj", orderItemBean);

        Intent i = new Intent(activity, CustomerSupportActivity.class);
        i.putExtra("data", orderData);
        if (fromOrderList)
            i.putExtra("from_order_list", true);
        else
            i.putExtra("from_order_details", true);

        activity.startActivity(i);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * This method is used for open track order activity
     */
    public void openTrackOrder(OrderItemBean orderItemBean, ArrayList<ReasonItem> reasonList) {
        Intent intent = new Intent(activity, TrackOrderActivity.class);
        intent.putExtra("orderData", orderItemBean);
        // An ArrayList is passed through the Serializable overload of putExtra.
        intent.putExtra("reasonList", reasonList);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public void retryPayment(final OrderItemBean orderItem) {
        final CartApi2 api = new CartApi2();
        // The cart is fetched asynchronously, and the intent is built only inside the callback.
        api.fetchExtendedOrderCart(activity, orderItem.orderId, new GenericItemListener<CartBean>() {
            @Override
            public void onResult(CartBean cartBean, int status) {
                // A status of 0 is treated as success. Any other value shows a retry error toast
                // and opens nothing.
                if (status == 0) {
                    final Intent intent = new Intent(activity, PaymentModeActivity.class);
                    intent.putExtra("extra_from_payment_result", true);
                    intent.putExtra("orderId", orderItem.orderId);
                    intent.putExtra("extra_cart", cartBean);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "Error in retry payment. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Static nested task that downloads a PDF off the main thread in doInBackground, then opens it
     * on the main thread in onPostExecute. The fileName field holds the base name without ".pdf".
     */
    static class InvoiceDownloadTask extends AsyncTask<String, Void, Void> {

        private Context context;
        private String fileName;

        InvoiceDownloadTask(Context context, String fileName) {
            this.context = context;
            this.fileName = fileName;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Expects two arguments: index 0 is the source URL and index 1 is the full file name
            // including ".pdf".
            String fileUrl = strings[0];
            String fileName = strings[1];
            File pdfFile = null;
            // On Android 10 and later the file goes under the app-specific external files
            // directory. Older versions use the root of shared external storage.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                File rootDir = new File(context.getExternalFilesDir(null), "invoice");
                // mkdir returns false if the folder already exists, and that result is ignored, so
                // repeat downloads reuse the same folder.
                rootDir.mkdir();
                pdfFile = new File(rootDir, fileName);
                try {
                    // A failure here is only printed, and the download below still runs against
                    // the same File.
                    pdfFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                File filepath = Environment.getExternalStorageDirectory();

                // Create a new folder in external storage
                File rootDir = new File(filepath.toString(), "invoice");
                rootDir.mkdir();

                // Create the file for the invoice
                pdfFile = new File(rootDir, fileName);
                try {
                    pdfFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // Runs even if file creation failed, writing the downloaded bytes to pdfFile.
            FileDownloader.downloadFile(fileUrl, pdfFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // To open pdf
            File pdfFile = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // Rebuilds the path from fileName plus ".pdf". For order A12, the task writes and
                // then opens invoice/A12.pdf.
                pdfFile = new File(context.getExternalFilesDir(null) + "/invoice/" + fileName + ".pdf");
            } else {
                pdfFile = new File(Environment.getExternalStorageDirectory() + "/invoice/" + fileName + ".pdf");
            }
            Uri path = null;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                path = FileProvider.getUriForFile(context, "com.veldania.fileprovider", pdfFile);
            } else {
                //noinspection deprecation
                path = Uri.fromFile(pdfFile);

            }

            // Open the invoice in a PDF viewer
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            // Lets the receiving viewer read the content URI without holding storage permission.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Keeps the viewer out of the back stack once the user leaves it.
            pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            pdfIntent.putExtra("output", path);
            pdfIntent.setDataAndType(path, "application/pdf");
            try {
                // If no installed app handles application/pdf, a toast is shown instead of
                // crashing.
                context.startActivity(pdfIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
            }

        }

    }
}
