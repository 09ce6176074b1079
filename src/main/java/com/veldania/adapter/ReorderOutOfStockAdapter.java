/*
 * Shows each product of a past order as a row with name, image and a stock line, fetching product
 * info for each row as it binds. A positive mrp marks the row "In stock" and asks the owning
 * bottom sheet to show its buy-again button. An mrp of 0 marks the row out of stock, and a missing
 * product record dismisses the sheet. Rows are recycled, so the image and the stock text are
 * tagged with what they were bound for. Late responses only write to a view whose tag still
 * matches.
 */
package com.veldania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.fragments.ReorderOutofStockBottomSheetFragment;
import com.veldania.listener.VolleyListener;
import com.veldania.network.VolleySingleton;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.LogUtils;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.AppUtils2;

public class ReorderOutOfStockAdapter extends
    RecyclerView.Adapter<ReorderOutOfStockAdapter.CustomViewHolder> {

  private Context mContext;
  private OrderItemBean orderItemBean;
  private ReorderOutofStockBottomSheetFragment reorderOutofStockBottomSheetFragment;
  /**
   * Overwritten on each bind, so it holds only the row bound most recently.
   */
  OrderProductBean productBean;
  /**
   * Shared by every row's request and replaced by each response in turn.
   */
  private ProductInfoBean productInfoBean;

  /**Adapter to show the Unavailable productItems in oos bottomsheet*/
  public ReorderOutOfStockAdapter(Context context, OrderItemBean orderItemBean,
      ReorderOutofStockBottomSheetFragment reorderOutofStockBottomSheetFragment) {
    this.orderItemBean = orderItemBean;
    this.mContext = context;
    this.reorderOutofStockBottomSheetFragment = reorderOutofStockBottomSheetFragment;
  }

  @Override
  public ReorderOutOfStockAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.reorder_out_of_stock_layout, parent, false);
    return new CustomViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ReorderOutOfStockAdapter.CustomViewHolder holder, int position) {
    productBean = orderItemBean.productItems.get(position);
    holder.tvProductName.setText(productBean.productName);
    // Cleared first so a recycled row does not show the previous product's status while the
    // request runs. The tag lets the callback check that the row still shows this product.
    holder.tvStatus.setText("");
    holder.tvStatus.setTag(productBean.productId);
    // Sends a request on every bind, including rebinds caused by scrolling.
    loadProductInfo(productBean.productId,holder);
    loadImage(holder.imgProductImage, productBean.productImage);
  }

  @Override
  public int getItemCount() {
    return orderItemBean.productItems.size();
  }

  public class CustomViewHolder extends RecyclerView.ViewHolder {
    TextView tvProductName,tvStatus;
    ImageView imgProductImage;

    public CustomViewHolder(View itemView) {
      super(itemView);
      tvProductName = (TextView) itemView.findViewById(R.id.tv_product_name);
      tvStatus= (TextView)itemView.findViewById(R.id.product_status);
      imgProductImage = (ImageView) itemView.findViewById(R.id.iv_product_image);
    }
  }

  private void loadImage(final ImageView imageView, String imageUrl) {
    // Clearing the drawable and tagging the view with the URL stops a recycled row from keeping or
    // receiving another row's bitmap.
    imageView.setImageDrawable(null);
    imageView.setTag(imageUrl);
    VolleySingleton.getInstance(mContext).getImageLoader()
        .get(imageUrl, new ImageLoader.ImageListener() {
          @Override
          public void onResponse (ImageLoader.ImageContainer response, boolean isImmediate){
            // The loader may call back at once from cache and again later. The URL comparison
            // drops results meant for a row that was rebound to another image.
            if (((String) imageView.getTag()).equalsIgnoreCase(response.getRequestUrl())) {
              imageView.setImageBitmap(response.getBitmap());
            }
          }

          @Override
          public void onErrorResponse (VolleyError error){
            LogUtils.logException(error);
          }
        });
  }


  /**
   * Reports its results through the row and the owning sheet rather than returning a value.
   */
  private void loadProductInfo (final String productId, final CustomViewHolder holder){
    // When offline, a toast is shown and no request is made, so the status stays blank.
    if (!AppUtils2.isNetworkAvailable(reorderOutofStockBottomSheetFragment.getActivity())) {
      Toast.makeText(reorderOutofStockBottomSheetFragment.getActivity(),
          reorderOutofStockBottomSheetFragment.getActivity().getResources().getString(R.string.error_network_issue),
          Toast.LENGTH_LONG).show();
      return;
    }
    // Requests go through the ProductDetailUtils instance for the sheet's activity.
    ProductDetailUtils.getInstance(reorderOutofStockBottomSheetFragment.getActivity()).getProductInfo(productId,
        new VolleyListener() {
          @Override public void onResponse (VolleyResponse response){
            if (response != null) {
              // The response is stored in the shared field as a ProductInfoBean.
              productInfoBean = (ProductInfoBean) response;
              if (AppUtils2.isNotEmpty(productInfoBean)) {
                try {
                  // A record with no product id is only logged as unavailable, and the row keeps
                  // its blank status.
                  if (productInfoBean.productId == null) {
                    String url = ServiceUrls.productsInfoUrl + "&product_id=" + productId;
                    LogUtils.sendErrorLog(reorderOutofStockBottomSheetFragment.getActivity(), "product_detail", "products_info", 200, "Product No More Available", url, "",
                        "", "INFO", "Invalid product id", productId);
                  } else {
                    // Any positive quantity shows "In stock" and asks the sheet to show its
                    // buy-again button. Negative quantities change nothing. The row text is
                    // set only while the row still shows this product.
                    boolean isBound = TextUtils.equals(productId, (String) holder.tvStatus.getTag());
                    // showButton is called once per in-stock response, so several in-stock rows
                    // call it more than once.
                    if(productInfoBean.mrp > 0){
                      if (isBound) {
                        holder.tvStatus.setText("In stock");
                        holder.tvStatus.setTextColor(Color.parseColor("#00b36b"));
                      }
                      reorderOutofStockBottomSheetFragment.showButton("Buy it Again");
                    }else if (productInfoBean.mrp == 0 && isBound) {
                        holder.tvStatus.setTextColor(Color.parseColor("#ff4e33"));
                        holder.tvStatus.setText("Currently out of stock");
                    }

                  }

                } catch (Exception e) {
                  LogUtils.logException(e);
                }
              } else {
                // An empty record closes the whole sheet, not just this row, then logs the miss
                // and tells the user to retry.
                reorderOutofStockBottomSheetFragment.dismiss();
                String url = ServiceUrls.productsInfoUrl + "&product_id=" + productId;
                LogUtils.sendErrorLog(reorderOutofStockBottomSheetFragment.getActivity(), "product_detail", "products_info", 200, "Product Not Found", url, "",
                    "", "INFO", "Product data not found", productId);
                Toast.makeText(reorderOutofStockBottomSheetFragment.getActivity(),
                    "Product information not found, try again.", Toast.LENGTH_LONG).show();
              }
            }
          }

          @Override
          public void onError (VolleyError error){
            // Network or server errors only show a toast and log. The row's status stays blank.
            Toast.makeText(reorderOutofStockBottomSheetFragment.getActivity(),
                reorderOutofStockBottomSheetFragment.getActivity().getResources().getString(R.string.error_server),
                Toast.LENGTH_LONG).show();
            LogUtils.logException("Error in Loading Product Id" + productId);

          }
        });


  }
}
