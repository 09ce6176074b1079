/*
 * Lists the items of an order in a RecyclerView; each row shows the product name, quantity,
 * optional size text and a product image fetched through the shared Volley ImageLoader.
 * onBindViewHolder fills in the text and hands the image to loadImage. loadImage ties each image
 * request to its ImageView through the view's tag, so a reused view drops its old request before
 * starting a new one.
 */
package com.veldania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.TrackingGetOrderBeanItem;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;

public class TrackingProductItemAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>{

    /**
     * The initial empty list is replaced in the constructor by the caller's list, which
     * getItemCount and onBindViewHolder read directly.
     */
    private List<TrackingGetOrderBeanItem> getOrderBeanList=new ArrayList<>();
    private Context context;
    private class TrackingItemViewHolder extends RecyclerView.ViewHolder{

        private TextView productNametxt,sizetxt,qtytxt;
        private ImageView imageView;
        private View line;
        TrackingItemViewHolder(View view){
            super(view);
            productNametxt = (TextView)view.findViewById(R.id.tv_product_name);
            sizetxt= (TextView)view.findViewById(R.id.size);
            line =view.findViewById(R.id.view);
            qtytxt= (TextView)view.findViewById(R.id.qty);
            imageView=(ImageView)view.findViewById(R.id.iv_product_image);
        }
    }

    public  TrackingProductItemAdapter(List<TrackingGetOrderBeanItem> orderBeanList,Context context){
        this.getOrderBeanList=orderBeanList;
        this.context=context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The constructor's context is overwritten with the parent's; loadImage uses this context
        // to reach the VolleySingleton.
        context = parent.getContext();
        return new TrackingItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_tracking_item_view,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TrackingItemViewHolder trackingHolder = (TrackingItemViewHolder ) holder;
        trackingHolder.productNametxt.setText(getOrderBeanList.get(position).product_name);
        trackingHolder.qtytxt.setText("Qty: "+getOrderBeanList.get(position).product_qty);
        // The size text and its divider line are shown only for non-empty options. The else branch
        // hides both and clears the text so a reused row does not keep an earlier item's size.
        if(AppUtils2.isNotEmpty(getOrderBeanList.get(position).product_options)) {
            trackingHolder.sizetxt.setText(getOrderBeanList.get(position).product_options);
            trackingHolder.sizetxt.setVisibility(View.VISIBLE);
            trackingHolder.line.setVisibility(View.VISIBLE);
        }else{
            trackingHolder.line.setVisibility(View.GONE);
            trackingHolder.sizetxt.setVisibility(View.GONE);
            trackingHolder.sizetxt.setText("");


        }
        loadImage(trackingHolder.imageView,getOrderBeanList.get(position).product_image);
    }

    /**
     * Requests product_image from the shared ImageLoader and sets each bitmap it delivers. Errors
     * are only logged, which leaves the view's current image in place.
     */
    private   void loadImage(final ImageView imageView, final String product_image) {


        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can call this at once with a null bitmap when the image is not yet
                // cached; that clears the old picture until a later call brings the real one.
                imageView.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logException(error);
            }
        };
        // A request still stored on the view from an earlier bind is cancelled first, so its late
        // response cannot overwrite this row's image.
        Object previous = imageView.getTag();
        if (previous instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) previous).cancelRequest();
        }
        // Storing the new container in the tag is what lets the next bind of this view find and
        // cancel it.
        imageView.setTag(VolleySingleton.getInstance(context).getImageLoader().get(product_image, listener));
    }

    @Override
    public int getItemCount() {
        return getOrderBeanList.size();
    }
}
