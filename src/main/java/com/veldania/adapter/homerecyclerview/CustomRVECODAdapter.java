/*
 * Shows orders as a strip of cards, each with its first product's name and image, the expected
 * shipping date and a fixed payment-mode line. Card widths come from a screen width computed once
 * in the constructor; when there is more than one order, the first card gets 10dp of left padding.
 * Tapping a card opens the order's payment_url through AppUtils2.openInChrome, or shows a toast
 * when the URL is blank. Image loading is delegated to the activity, which must be a HomeActivity
 * because it is cast during binding.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.Orders;
import com.veldania.bean.Products;
import com.veldania.utils.AppUtils2;

import java.util.List;

public class CustomRVECODAdapter extends RecyclerView.Adapter<CustomRVECODAdapter.CustomViewHolder> {
    private List<Orders> ordersList;
    private Activity activity;
    private int indexPosition = 0;
    private String title = null;
    private String categoryName = null;
    private int type;
    private String pageName;
    private int screenWidth;

    public CustomRVECODAdapter(Activity activity, List<Orders> ordersList, int type, int indexPosition, String title, String categoryName,String pageName) {
        this.activity = activity;
        this.ordersList = ordersList;
        this.type = type;
        this.indexPosition = indexPosition;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName=pageName;

        // A screen 1080 px wide gives 1080 / 1.1 = 981 px per card.
        this.screenWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels / 1.1);
    }

    @Override
    public CustomRVECODAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity).
                inflate(R.layout.item_gallery_ecod_strip, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        int paddingLeftRight0dp = AppUtils2.dpToPxTyped(activity, 0.0F);
        int paddingLeftRight10dp = AppUtils2.dpToPxTyped(activity, 10.0F);

        // With a single order, both the outer view and the card take the full computed width and
        // no padding is changed.
        if (ordersList.size() > 1) {
            int cardWidth;
            // The first card's 10dp left padding is subtracted from its width. At 30 px per 10dp,
            // the card becomes 981 - 30 = 951 px.
            if (position == 0) {
                customViewHolder.cardView.setPadding(paddingLeftRight10dp, paddingLeftRight0dp,
                        paddingLeftRight0dp, paddingLeftRight0dp);
                cardWidth = screenWidth - paddingLeftRight10dp;
            } else {
                // Later positions clear padding on viewMain and keep the card at the full computed
                // width.
                customViewHolder.viewMain.setPadding(paddingLeftRight0dp, paddingLeftRight0dp,
                        paddingLeftRight0dp, paddingLeftRight0dp);
                cardWidth = screenWidth;
            }

            // Layout params are mutated in place, so the new widths take effect on the next layout
            // pass.
            customViewHolder.viewMain.getLayoutParams().width = screenWidth;
            customViewHolder.cardView.getLayoutParams().width = cardWidth;
        } else {
            customViewHolder.viewMain.getLayoutParams().width = screenWidth;
            customViewHolder.cardView.getLayoutParams().width = screenWidth;
        }

        List<Products> productList = ordersList.get(position).products;
        // An order with no products has its text, image and click handler cleared, so nothing
        // from an earlier binding of this holder remains.
        if (productList != null && !productList.isEmpty()) {
            // Only the first product of the order is displayed.
            Products product = productList.get(0);
            // A null name skips setText, so the TextView keeps whatever it already held.
            if (product.product_name != null) {
                customViewHolder.tvProductName.setText(Html.fromHtml("</font></medium><font color=\"#343434\">"
                        + product.product_name + "</font>"));
            }

            // Null is passed as the impression-log parameter, so no product description is built
            // for these cards.
            if (product.product_image != null) {
                ((HomeActivity) activity).loadImageWithCallback(product.product_image, customViewHolder.imageView, null,
                        pageName,categoryName,customViewHolder.ivDefaultImage,customViewHolder.cardView);
            }

            // A missing or blank edd clears the shipping line.
            if (ordersList.get(position).edd != null && ordersList.get(position).edd.trim().length() > 0) {
                // The edd string is inserted unescaped into the HTML after a grey prefix.
                customViewHolder.tvShippingDetail.setText(Html.fromHtml("<small><font color=\"#8e8e8e\"" +
                        ">Shipping expected by </font></medium><font color=\"#343434\">"
                        + ordersList.get(position).edd + "</font>"));
            } else {
                customViewHolder.tvShippingDetail.setText("");
            }

            // getColor returns an ARGB int, which is written into the font tag as a decimal
            // number.
            customViewHolder.tvPaymentMode.setText(Html.fromHtml("</font></medium><font color="
                    + activity.getResources().getColor(R.color.ecod_payment_mode) + ">"
                    + activity.getString(R.string.pay_via_ecod) + "</font>"));

            // The listener captures the position at bind time and reads the order from ordersList
            // when tapped.
            customViewHolder.viewMain.setOnClickListener(onClick(position));
        } else {
            customViewHolder.tvProductName.setText("");
            customViewHolder.imageView.setImageDrawable(null);
            customViewHolder.tvShippingDetail.setText("");
            customViewHolder.viewMain.setOnClickListener(null);
        }
    }

    /**
     * Caches the card's views once per holder so binding does no lookups.
     */
    protected class CustomViewHolder extends RecyclerView.ViewHolder {

        protected ImageView ivDefaultImage;
        protected ImageView imageView;
        protected View viewMain;
        protected View viewImage;
        protected TextView tvProductName;
        protected TextView tvShippingDetail;
        protected TextView tvPaymentMode;
        protected CardView cardView;


        public CustomViewHolder(View view) {
            super(view);
            this.ivDefaultImage = (ImageView) view.findViewById(R.id.image_default);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.viewMain = view.findViewById(R.id.rl_main);
            viewImage = view.findViewById(R.id.rl_image);
            this.cardView = (CardView) view.findViewById(R.id.card_view);
            this.tvPaymentMode = (TextView) view.findViewById(R.id.tv_payment_mode);
            this.tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
            this.tvShippingDetail = (TextView) view.findViewById(R.id.tv_product_shipping_detail);
        }
    }


    /**
     * The parameter shadows the field of the same name and is the order's adapter position, not
     * the section index.
     */
    private View.OnClickListener onClick(final int indexPosition) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String paymentUrl = ordersList.get(indexPosition).payment_url;
                // A null or whitespace-only URL falls to the toast; otherwise the trimmed URL is
                // opened.
                String url = paymentUrl != null ? paymentUrl.trim() : null;
                if (url != null && url.length() > 0) {
                    AppUtils2.openInChrome(url, activity);
                } else {
                    Toast.makeText(activity, "eCOD is not applicable for this order.", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        // One card per order; there is no null check, unlike the category adapter.
        return ordersList.size();
    }
}
