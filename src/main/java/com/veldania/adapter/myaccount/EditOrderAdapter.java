/*
 * Shows each product of an order being edited as a card with its name, quantity, image, a variant
 * summary and one tappable row per option. Tapping a row opens a bottom sheet listing that
 * option's variants. The pick is stored in the product's variantsById map and written onto the
 * row. The context is captured in onCreateViewHolder and then used by binding, image loading and
 * the dialog, so all three run only after a holder exists. The adapter keeps a reference to the
 * caller's list, so selections land in the same list that getProducts returns.
 */
package com.veldania.adapter.myaccount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cocosw.bottomsheet.BottomSheet;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.order.OrderProductBean;
import com.veldania.bean.myaccount.ProductVariant;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<OrderProductBean> products;
    private Context context;

    //constructor
    public EditOrderAdapter(List<OrderProductBean> products) {
        // The caller's list is kept as a reference, so selections written in onVariantSelected are
        // visible in that list and through getProducts.
        this.products = products;
    }

    private String statusNote = "";

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for onBindViewHolder, loadImage and the bottom sheet, which all run after a
        // holder has been created.
        context = parent.getContext();
        return new EditProductViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_order_product, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size would be type 0; every real product position returns
        // 1.
        return position == products.size() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        if (products.isEmpty()) return 0;
        return products.size();
    }

    public List<OrderProductBean> getProducts() {
        return products;
    }

    public void setProducts(List<OrderProductBean> products) {
        this.products = products;
        // Redraws every card so option rows and their click listeners are rebuilt for the new
        // list.
        notifyDataSetChanged();
    }

    @Override
    @SuppressLint("InflateParams")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        EditProductViewHolder product = (EditProductViewHolder) holder;

        product.nameView.setText(products.get(position).productName);
        product.quantityView.setText("Qty: " + products.get(position).amount);
        // Holders are recycled, so the option rows of a previous product are removed before this
        // product's rows are added.
        product.variantLayout.removeAllViews();
        if (AppUtils2.isNotEmpty(products.get(position).options)) {
            product.variantsCard.setVisibility(View.VISIBLE);
            product.variantLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < products.get(position).options.size(); i++) {
                // Each option row is inflated detached and appended to variantLayout below. Its
                // root is cast to RelativeLayout, which onVariantClick relies on.
                @SuppressLint("InflateParams") View view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_change_variant, null, false);
                TextView variantname = (TextView) view.findViewById(R.id.tv_variant_name);
                TextView tvChangetext = (TextView) view.findViewById(R.id.tv_change_text);
                // Any option whose name contains "size" in any case gets the fixed label Change
                // Size; e.g. "Shoe Size" shows Change Size, and "Color" shows Change Color.
                if (products.get(position).options.get(i).optionName.toLowerCase().contains("size")) {
                    tvChangetext.setText("Change Size");
                } else
                    tvChangetext.setText("Change " + products.get(position).options.get(i).optionName);
                try {
                    // The current choice is looked up in variantMap by option id. A missing entry
                    // makes the lookup throw, and the catch leaves the label blank.
                    String variant = products.get(position).variantMap.get(products.get(position).options.get(i).optionId).variantName;
                    if (AppUtils2.isNotEmpty(variant))
                        variantname.setText(variant);
                    else
                        variantname.setText("");
                } catch (Exception e) {
                    variantname.setText("");
                }
                // The listener captures the dialog title, this adapter position, the option id
                // used as the storage key and the option's variant list.
                view.setOnClickListener(createVariantClickListener("Change " + products.get(position).options.get(i).optionName, position, products.get(position).options.get(i).optionId, products.get(position).options.get(i).variants));

                product.variantLayout.addView(view);
            }
        } else {
            product.variantsCard.setVisibility(View.GONE);
        }
        loadImage(product.imageView, products.get(position).imagePath);
        StringBuilder variants = new StringBuilder();
        // Builds a summary such as "Size: M |  Color: Red" from variantMap, skipping entries whose
        // variantName is empty. The first kept entry starts the builder, and each later one is
        // appended after the separator.
        if (products.get(position).variantMap.size() > 0) {

            for (Map.Entry<String, ProductVariant> entry : products.get(position).variantMap
                    .entrySet()) {


                ProductVariant variant = entry.getValue();
                if (variants.length() > 0) {
                    if (AppUtils2.isNotEmpty(variant.variantName))
                        variants.append(" |  ").append(variant.optionName).append(": ").append(variant.variantName);
                } else {
                    if (AppUtils2.isNotEmpty(variant.variantName))
                        variants = new StringBuilder(variant.optionName + ": " + variant.variantName);

                }


            }
        }
        // If no variant had a name, the summary view is hidden.
        if (AppUtils2.isNotEmpty(variants.toString())) {
            product.variantsView.setText(variants.toString());
            product.variantsView.setVisibility(View.VISIBLE);
        } else
            product.variantsView.setVisibility(View.GONE);
    }


    /**
     * Holds the views of one product card; quantityView is bound to the layout's tv_selling_price
     * id.
     */
    private static class EditProductViewHolder extends RecyclerView.ViewHolder {

        //Order Product
        TextView nameView;
        ImageView imageView;
        TextView quantityView;
        TextView variantsView;
        LinearLayout variantLayout;
        CardView variantsCard;

        EditProductViewHolder(View pView) {
            super(pView);
            nameView = (TextView) pView.findViewById(R.id.tv_product_name);
            imageView = (ImageView) pView.findViewById(R.id.iv_product_image);
            quantityView = (TextView) pView.findViewById(R.id.tv_selling_price);
            variantsView = (TextView) pView.findViewById(R.id.tv_variants);
            variantLayout = (LinearLayout) pView.findViewById(R.id.ll_variant);
            variantsCard = (CardView) pView.findViewById(R.id.cv_variants);

        }
    }


    /**
     * Relative paths are prefixed with a fixed CDN base, and any URL containing "http" anywhere is
     * used as is. The listener sets whatever bitmap arrives, which may be null. It retries with
     * statusNote on a null bitmap when statusNote is non-empty and differs from imgUrl. It also
     * retries on error when statusNote contains "http:" and equals imgUrl.
     */
    private void loadImage(final ImageView imageView, final String imgUrl) {
        String imgUrl1;
        if (!imgUrl.contains("http"))
            imgUrl1 = "http://cdn1.images.example/" + imgUrl;
        else
            imgUrl1 = imgUrl;
        RequestManager.getInstance(context).getImageLoader(context).get(imgUrl1, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                imageView.setImageBitmap(container.getBitmap());
                if (AppUtils2.isNotEmpty(statusNote) && !statusNote.equalsIgnoreCase(imgUrl) && container.getBitmap() == null) {
                    loadImage(imageView, statusNote);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logException(error);
                if (statusNote.contains("http:") && statusNote.equalsIgnoreCase(imgUrl)) {
                    loadImage(imageView, statusNote);
                }
            }
        });
    }

    private View.OnClickListener createVariantClickListener(final String text,
                                                            final int position,
                                                            final String key,
                                                            final List<ProductVariant> variants) {
        return v -> onVariantClick(text, variants, key, position, v);
    }

    /**
     * The clicked view is the option row inflated in onBindViewHolder, so the cast holds; the row
     * is passed on so the chosen name can be written into it.
     */
    private void onVariantClick(String text
            , List variants, String key, int position, View v) {
        final RelativeLayout itemView = (RelativeLayout) v;
        showVariantDialog(itemView, text, variants, key, position);
    }

    private void showVariantDialog(final RelativeLayout itemView, String text
            , List<ProductVariant> variants, final String key, final int position) {
        // Sheet item ids are the list indices, so the which value handed to the listener indexes
        // straight back into variants.
        BottomSheet.Builder builder = new BottomSheet.Builder(context, R.style.BottomSheet_Dialog);
        builder.title(text);
        for (int i = 0; i < variants.size(); i++) {

            builder.sheet(i, variants.get(i).toString());
        }

        builder.listener((dialog, i) -> onVariantSelected(position, itemView, variants, key, dialog, i)).show();
    }

    /**
     * Creates variantsById on first use, then shows the chosen variant's toString on the tapped
     * row. The variant is stored under the option id, replacing any earlier pick for that option.
     * No notify call is made, so the card's other views keep their text until it is rebound.
     */
    private void onVariantSelected(int position, RelativeLayout itemView, List variants, String key, DialogInterface dialog, int which) {
        if (products.get(position).variantsById == null) {
            products.get(position).variantsById = new HashMap<>();
        }
        TextView tv = (TextView) itemView.findViewById(R.id.tv_variant_name);
        tv.setText(((ProductVariant) variants.get(which)).toString());
        products.get(position).variantsById.put(key, (ProductVariant) variants.get(which));

    }
}
