/*
 * Turns actions on an order into navigation from the wrapped activity. Most methods copy fields of
 * an OrderItemBean into Intent extras and start the target screen with no transition animation.
 * retryPayment first fetches the order's cart and opens payment only when that succeeds.
 * getOrderTaxInvoice asks the server for an invoice file URL behind a non-cancelable loading
 * dialog; a DownloadFile task then saves it under an invoice folder off the main thread and opens
 * it in a PDF viewer. openProductDetail works only inside HomeActivity, where it adds a fragment.
 */
package com.veldania.myaccount;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.veldania.activities.myaccount.CustomerSupportActivity;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.PaymentModeActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CartUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.FileDownloader;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActions {

    /**
     * Serves as both the Context for every Intent and the launcher, and is held for this object's
     * lifetime.
     */
    private Activity activity;

    public OrderActions(Activity activity ) {
        this.activity = activity;
    }

    /**
     * overridePendingTransition(0, 0) straight after startActivity suppresses the enter and exit
     * animations; the other openers repeat this pattern.
     */
    public void openTrackActivity(OrderItemBean orderItemBean) {
        Intent intent = new Intent(activity, TrackOrderActivity.class);
        intent.putExtra("orderData", orderItemBean);
        intent.putExtra("reasonList", orderItemBean);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Besides the whole bean, the id and the QR and EDD flags travel as separate extras.
     */
    public void openOrderDetail(OrderItemBean orderItemBean) {
        Intent intent = new Intent(activity, OrderDetailsActivity.class);
        intent.putExtra("orderData", orderItemBean);
        intent.putExtra("orderId", orderItemBean.orderId);
        intent.putExtra("order_qr_flag", orderItemBean.flagForQrCode);
        intent.putExtra("to_show_edd_pdd", orderItemBean.toShowEddPdd);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Rates the first product only, so productItems must be non-empty or get(0) throws. The result
     * returns to the activity's onActivityResult under request code 7281.
     */
    public void openRate(OrderItemBean orderItemBean) {
        // Opens the screen to rate the product
        Bundle bundle = new Bundle();
        bundle.putString("product_id", orderItemBean.productItems.get(0).productId);
        bundle.putString("order_id", orderItemBean.orderId);
        Intent intent = new Intent(activity, RateProductActivity.class);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, 7281);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Exactly one origin extra is set, from_order_list or from_order_details; the bean itself
     * rides inside the bundle as orderObj.
     */
    public void openSupport(OrderItemBean orderItemBean, boolean isPreviousOrder) {
        Bundle bundle = getSupportBundle(orderItemBean);
        bundle.putParcelable("orderObj",orderItemBean);
        Intent intent = new Intent(activity, CustomerSupportActivity.class);
        intent.putExtra("data", bundle);
        if(isPreviousOrder){
            intent.putExtra("from_order_list",true);
        }else {
            intent.putExtra("from_order_details",true);
        }

        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Mixes order-level fields (date, status, return id) with fields of the single product being
     * returned.
     */
    public void openReturnRequest(OrderItemBean orderItemBean, OrderProductBean product) {
        Intent intent = new Intent(activity, ReturnRequestActivity.class);
        intent.putExtra("order_id", orderItemBean.orderId);
        intent.putExtra("order_date", orderItemBean.placedDate);
        intent.putExtra("return_id", orderItemBean.returnId);
        intent.putExtra("productImage", product.productImage);
        intent.putExtra("order_status_name", orderItemBean.statusName);
        intent.putExtra("productId", product.productId);
        intent.putExtra("item_id", product.itemId);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Hands the order's eCodPaymentUrl to AppUtils2.openInChrome.
     */
    public void openPaymentUrl(OrderItemBean orderItemBean) {
        AppUtils2.openInChrome(orderItemBean.eCodPaymentUrl,activity);
    }

    /**
     * Builds the support extras from the first product and the order state. With an empty product
     * list, name, id and image become empty strings, while price and item_id are left out.
     */
    private Bundle getSupportBundle(OrderItemBean orderItemBean) {
        Bundle bundle = new Bundle();
        bundle.putString("order_number", orderItemBean.orderId);
        if(orderItemBean.productItems.size() > 0) {
            bundle.putString("order_name", orderItemBean.productItems.get(0).productName);
            bundle.putString("product_id", orderItemBean.productItems.get(0).productId);
            bundle.putString("imagePath", orderItemBean.productItems.get(0).productImage);
            bundle.putString("price", orderItemBean.productItems.get(0).price);
            bundle.putString("item_id", orderItemBean.productItems.get(0).itemId);
        } else {
            bundle.putString("order_name", "");
            bundle.putString("product_id", "");
            bundle.putString("imagePath", "");
        }
        bundle.putString("order_date", orderItemBean.placedDate);
        bundle.putString("order_status_code", orderItemBean.status);
        bundle.putString("order_status", orderItemBean.statusName);
        // is_cancellable is true only when isCancellationAllowed is 1. is_cancelDisabled is true
        // for any cancellationText other than empty, null included, because
        // "".equalsIgnoreCase(null) is false.
        bundle.putBoolean("is_cancellable", orderItemBean.isCancellationAllowed==1);
        bundle.putBoolean("is_cancelDisabled", !"".equalsIgnoreCase(orderItemBean.cancellationText));
        bundle.putBoolean("allow_return", orderItemBean.isReturnAllowed);
        bundle.putInt("index", 0);
        bundle.putBoolean("is_orderEditable", orderItemBean.isOrderEditable);
        bundle.putString("return_id", orderItemBean.returnId);
        return bundle;
    }

    /**
     * Asynchronous: the listener runs after CartUtils fetches the order. errorCode 0 opens the
     * payment screen with the returned cart; any other code shows a toast.
     */
    public void retryPayment(OrderItemBean orderItemBean){
        CartUtils cartUtils = new CartUtils();
        cartUtils.getOrderDetails(activity, orderItemBean.orderId, new NetworkRequestListener<CartBean>() {
            @Override
            public void onResponse(CartBean response, int errorCode) {
                if (errorCode == 0){
                    Intent intent = new Intent(activity, PaymentModeActivity.class);
                    intent.putExtra("extra_from_payment_result", true);
                    intent.putExtra("orderId", orderItemBean.orderId);
                    intent.putExtra("extra_cart",response);
                    activity.startActivity(intent);
                }else {
                    Toast.makeText(activity, "Error in retry payment. Please try again later.", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Does nothing outside HomeActivity, because the detail is added as a fragment through the
     * base activity. An order without products still opens it, just without product_id.
     */
    public void openProductDetail(OrderItemBean orderItemBean) {
        if (!(activity instanceof HomeActivity)) {
            return;
        }
        ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
        Bundle bundle = new Bundle();
        if(orderItemBean.productItems.size() > 0) {
            bundle.putString("product_id", orderItemBean.productItems.get(0).productId);
        }
        bundle.putString("pdp_source_page_name","MyOrders");
        productDetailsFragment.setArguments(bundle);
        ((VeldaniaBaseActivity) activity).addFragment(productDetailsFragment, ProductDetailsFragment.class.getName());
    }

    /**
     * Uses the same origin flags as openSupport; the product list travels as a parcelable
     * ArrayList.
     */
    public void openEditOrder(OrderItemBean orderItemBean, boolean isFromOrderList) {
        Intent intent = new Intent(activity, EditOrderActivity.class);
        intent.putExtra("order_id", orderItemBean.orderId);
        if(isFromOrderList){
            intent.putExtra("from_order_list",true);
        }else {
            intent.putExtra("from_order_details",true);
        }
        intent.putParcelableArrayListExtra("order_products", orderItemBean.productItems);
        activity.startActivity(intent);
    }

    /**
     * Opens bank details in refund mode; the overload below also passes the refund id.
     */
    public void openAddBankAccount() {
        Intent intent = new Intent(activity, BankingDetailsActivity.class);
        intent.putExtra("IS_FOR_REFUND", true);
        activity.startActivity(intent);
    }

    public void openAddBankAccount(String refundId) {
        Intent intent = new Intent(activity, BankingDetailsActivity.class);
        intent.putExtra("IS_FOR_REFUND", true);
        intent.putExtra("REFUND_ID",refundId);
        activity.startActivity(intent);
    }

    /**
     * Shows a non-cancelable loading dialog and dismisses it on both the response path and the
     * error path. For order 1001 the URL ends in &order_id=1001 and the saved file is 1001.pdf.
     */
    public void getOrderTaxInvoice(final Context context, final String orderId) {
        final LoadingDialog mProgress = new LoadingDialog(context);
        mProgress.show();
        mProgress.setCancelable(false);

        NetworkRequest<JSONObject> orderTaxInvoiceRequest = new NetworkRequest<>(context, new NetworkRequest.ResponseListener<JSONObject>() {

            @Override
            public JSONObject parseData(String data) throws JSONException {
                return new JSONObject(data);
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.logError(jsonObject.toString());
                // Success needs both the top-level status 200 and response.success; the file field
                // inside response is the download URL.
                int mStatusCode = JsonUtils.optInt("status", jsonObject);
                JSONObject responseObject = JsonUtils.getJsonObject("response", jsonObject);
                boolean success = JsonUtils.optBoolean("success", responseObject);
                String pdf = JsonUtils.optString("file", responseObject);

                if (mStatusCode == 200 && success) {
                    // The name must be orderId + .pdf, because onPostExecute rebuilds the path
                    // from orderId rather than from this argument.
                    new DownloadFile(context, orderId).execute(pdf, orderId + ".pdf");
                } else {
                    // On failure the message comes from the top level, not from response.
                    String errormsg = JsonUtils.optString("message", jsonObject);
                    Toast.makeText(context, errormsg, Toast.LENGTH_SHORT).show();
                }

                LoadingDialog.dismiss(mProgress);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(mProgress);
                // Checks the network at error time to tell a server error apart from no
                // connection.
                if (AppUtils2.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The base URL is joined with &, so it must already carry a query string.
        String url = ServiceUrls.orderTaxInvoiceUrl + "&order_id=" + orderId;
        orderTaxInvoiceRequest.execute(url);

    }

    /**
     * Background download: execute takes the file URL, then the file name. doInBackground writes
     * the file, and onPostExecute opens it on the main thread.
     */
    class DownloadFile extends AsyncTask<String, Void, Void> {

        private Context context;
        private String orderId;

        DownloadFile(Context context, String orderId) {
            this.context = context;
            this.orderId = orderId;
        }

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];

            File file;
            // From Android Q the file goes under invoice in the app's own external files dir;
            // earlier versions put it under invoice at the external storage root. mkdir creates
            // only that one level, and an IOException from createNewFile is only printed before
            // the download goes ahead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File appSpecificExternalDir = new File(context.getExternalFilesDir(null), "invoice");
                appSpecificExternalDir.mkdir();
                file = new File(appSpecificExternalDir, fileName);

                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                File folder1 = new File(extStorageDirectory, "invoice");
                folder1.mkdir();
                file = new File(folder1, fileName);

                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileDownloader.downloadFile(fileUrl, file);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            File pdfFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pdfFile = new File(context.getExternalFilesDir(null) + "/invoice/" + orderId + ".pdf");
            }  else {
                pdfFile = new File(Environment.getExternalStorageDirectory() + "/invoice/" + orderId + ".pdf");
            }

            Uri path = Uri.fromFile(pdfFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                path = FileProvider.getUriForFile(context, "com.veldania.fileprovider", pdfFile);
            }

            Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the viewer open the content URI, and NO_HISTORY keeps the viewer
            // out of the back stack once the user leaves it.
            pdfOpenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            pdfOpenIntent.putExtra("output", path);
            pdfOpenIntent.setDataAndType(path, "application/pdf");
            try {
                context.startActivity(pdfOpenIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
