/*
 * Binds sale-booster offers to list rows showing the product name, the extra discount, the
 * validity date, a buy-now price and a product image. Images come through the shared Volley
 * ImageLoader. Each image view is tagged with the url it should show, so that listenerFor drops
 * responses meant for a row that has since been recycled.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.home.SaleBoosterData;
import com.veldania.network.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class BellNotificationListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Replaced by the constructor argument, which may be null; getCount treats null as empty.
     */
    private List<SaleBoosterData> array = new ArrayList<>();

    private ImageLoader imageLoader;

    public BellNotificationListAdapter(Activity activity, List<SaleBoosterData> array) {
        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.array = array;
        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
    }

    @Override
    public int getCount() {
        return array == null
                ? 0
                : array.size();
    }

    @Override
    public SaleBoosterData getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bell_notification, parent, false);
            holder = new ViewHolder();
            holder.ivProduct = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.tvDiscountAmount = (TextView) convertView.findViewById(R.id.tv_discount_amount);
            holder.tvDiscountDate = (TextView) convertView.findViewById(R.id.tv_discount_date);
            holder.tvBuyNow = (TextView) convertView.findViewById(R.id.tv_buy_now);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final SaleBoosterData models = array.get(position);
        if (models != null) {
            holder.tvProductName.setText(models.name);

            // The rupee_symbol string is joined to the raw discount: discountByMerchant 50 gives
            // the symbol, then "50 extra discount".
            holder.tvDiscountAmount.setText(activity.getString(R.string.rupee_symbol) + models.discountByMerchant + " extra discount");
            holder.tvDiscountDate.setText("valid till " + models.validTill);

            // Setting the tag before the request starts lets the listener recognise stale
            // responses. With no image the tag is cleared, so any response still pending for this
            // view is ignored.
            if (models.image != null) {
                holder.ivProduct.setTag(models.image);
                imageLoader.get(models.image, listenerFor(holder.ivProduct, models.image));
            } else {
                holder.ivProduct.setTag(null);
                holder.ivProduct.setImageResource(R.drawable.loading_icon);
            }

            // String.concat throws on a null argument, so a missing
            // priceAfterSalesBoosterPromotion drops the price and leaves plain "Buy Now".
            try {
                holder.tvBuyNow.setText("Buy Now for ".concat(activity.getString(R.string.rupee_symbol).concat(models.priceAfterSalesBoosterPromotion)));
            } catch (Exception e) {
                holder.tvBuyNow.setText("Buy Now");
            }

        }

        return convertView;
    }

    /**
     * The listener applies a result only while the view's tag still equals url. Volley's
     * ImageLoader can first call onResponse with a null bitmap when the image is not cached, which
     * shows loading_icon until the real bitmap arrives. Errors also leave loading_icon.
     */
    private ImageLoader.ImageListener listenerFor(final ImageView view, final String url) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (!url.equals(view.getTag())) return;
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else {
                    view.setImageResource(R.drawable.loading_icon);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (url.equals(view.getTag())) {
                    view.setImageResource(R.drawable.loading_icon);
                }
            }
        };
    }

    private class ViewHolder {
        ImageView ivProduct;
        TextView tvProductName, tvDiscountAmount, tvDiscountDate, tvBuyNow;
    }
}
