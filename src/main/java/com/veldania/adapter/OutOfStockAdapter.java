/*
 * Lists the products of one order inside an out-of-stock bottom sheet and fetches live product
 * info to show each row's stock status. Binding resets the status to the layout's own text and
 * colours, tags it with the product id, and starts an asynchronous fetch. When the response
 * arrives, the row is updated only if its tag still matches that id, since the holder may have
 * been recycled. An in-stock product also changes the sheet's message, and empty product data
 * dismisses the sheet with a toast.
 */
package com.veldania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Objects;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.bean.order.OrderProductBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.dialog.OutOfStockSheet;
import com.veldania.network.RequestManager;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.network.VeldaniaApiClient;

public class OutOfStockAdapter extends RecyclerView.Adapter<OutOfStockAdapter.OutOfStockViewHolder> {

    private OrderItemBean orderItem;
    private Context context;
    private OutOfStockSheet dialog;
    /**
     * Holds the most recent response from any row. Each callback overwrites it before reading it.
     */
    private ProductInfoBean productInfo;

    public OutOfStockAdapter(Context context, OrderItemBean item, OutOfStockSheet bottomSheetDialog) {
        this.orderItem = item;
        this.context = context;
        this.dialog = bottomSheetDialog;
    }

    public static class OutOfStockViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView status;
        ImageView image;
        /**
         * Captured once from the freshly inflated layout, so binding can restore the starting
         * status look on reused holders.
         */
        CharSequence defaultStatusText;
        android.content.res.ColorStateList defaultStatusColors;

        OutOfStockViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.tv_product_name);
            status = view.findViewById(R.id.product_status);
            image = (ImageView) view.findViewById(R.id.iv_product_image);
            defaultStatusText = status.getText();
            defaultStatusColors = status.getTextColors();
        }
    }

    @Override
    public void onBindViewHolder(final OutOfStockViewHolder holder, int pos) {

        OrderProductBean product = orderItem.products.get(pos);

        holder.name.setText(product.productName);
        holder.status.setText(holder.defaultStatusText);
        holder.status.setTextColor(holder.defaultStatusColors);
        // isBoundTo compares against this tag, which ties a late response to the row that
        // requested it.
        holder.status.setTag(product.productId);
        // A request is issued on every bind, including rebinds of the same position.
        fetchProductInfo(product.productId,holder);
        loadImage(holder.image,product.imagePath);
    }


    private void loadImage(ImageView imageView, String productImgUrl) {
        // Clears the previous picture before loading, so a recycled view does not show the old
        // product.
        imageView.setImageDrawable(null);
        imageView.setTag(productImgUrl);
        RequestManager.loadImage(context,productImgUrl,imageView);
    }


    private void handleProductInfo(String productId, OutOfStockViewHolder holder, ProductInfoBean productInfoBean, int responseCode) {
        if (productInfoBean != null) {
            productInfo = productInfoBean;
            // A null productName is only logged. An mrp above 0 marks the row In stock, and an mrp
            // of 0 marks it out of stock. A negative mrp changes nothing. The sheet message is set
            // even if the row has since been rebound.
            if (AppUtils2.isNotEmpty(productInfo)) {
                try {
                    if (productInfo.productName == null) {
                        String requestUrl = ServiceUrls.productsInfoUrl+"&product_id="+productId;
                        LogUtils.sendErrorLog(dialog.getActivity(), "product_detail", "products_info",200,"Product No More Available",requestUrl,"","","INFO","Invalid product id",productId);
                    }
                    else{
                        if (productInfo.mrp > 0) {
                            if (isBoundTo(holder, productId)) {
                                holder.status.setText("In stock");
                                holder.status.setTextColor(Color.parseColor("#00b36b"));
                            }
                            dialog.setMessage("Buy it Again");
                        } else if (productInfo.mrp == 0 && isBoundTo(holder, productId)){
                            holder.status.setTextColor(Color.parseColor("#ff4e33"));
                            holder.status.setText("Currently out of stock");
                        }
                    }
                }catch (Exception e) {
                    LogUtils.logException(e);
                }

            } else {
                // Empty product data closes the whole sheet, logs the request URL and tells the
                // user to retry.
                dialog.dismiss();
                String requestUrl = ServiceUrls.productsInfoUrl+"&product_id="+productId;
                LogUtils.sendErrorLog(dialog.getActivity(), "product_detail", "products_info",200,"Product Not Found",requestUrl,"","","INFO","Product data not found",productId);
                Toast.makeText(dialog.getActivity(), "Product information not found, try again.", Toast.LENGTH_LONG).show();
            }

        }
    }

    private static boolean isBoundTo(OutOfStockViewHolder holder, String productId) {
        return Objects.equals(holder.status.getTag(), productId);
    }

    private void fetchProductInfo(String productId, OutOfStockViewHolder holder) {

        // When offline, a toast is shown and the row keeps its default status.
        if (!AppUtils2.isNetworkAvailable(dialog.getActivity())) {
            Toast.makeText(dialog.getActivity(), dialog.getActivity().getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        VeldaniaApiClient.getInstance().fetchFullProductInfo(dialog.getActivity(), productId, (ProductInfoBean product, int rCode) -> {
            handleProductInfo(productId,  holder, product, rCode);
        });

    }


    @Override
    public int getItemCount() {
        return orderItem.products.size();
    }

    @Override
    public OutOfStockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reorder_out_of_stock_layout,parent,false);
        return new OutOfStockViewHolder(v);
    }
}
