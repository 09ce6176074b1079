/*
 * Shows each ordered product with its image and, under each product option, a row of tappable
 * variant chips for choosing a new size or color. Every bind rebuilds the option rows from the
 * beans. On first display it marks the chip that matches the product's current variant, and it
 * requests a size chart when an option asks for one. The chart callback and chip taps change the
 * ProductOption and ProductVariant beans and rebind everything, so selection state lives in the
 * beans and not in the views. Picks are collected in each product's variantsById, which callers
 * read through getProducts. Image requests are kept in a view tag so that each bind cancels the
 * previous ones.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.SizeChartActivity;
import com.veldania.bean.order.OrderProductBean;
import com.veldania.bean.order.ProductOption;
import com.veldania.bean.myaccount.ProductVariant;
import com.veldania.bean.pdp.SizeChartBeanNew;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.network.VeldaniaApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpdateColorSizeAdapter extends RecyclerView.Adapter<UpdateColorSizeAdapter.UpdateColorSizeViewHolder> {

    private List<OrderProductBean> products;

    private Context context;

    /**
     * Second URL that loadImage may reload into the same ImageView after a load gives no bitmap or
     * fails.
     */
    private String fallbackImageUrl = "";

    public UpdateColorSizeAdapter(Context context, List<OrderProductBean> products) {
        this.products = products;

        this.context = context;
    }

    /**
     * Charts are kept only when the list is not empty and the first entry's unit is not "failure";
     * status is not read. A rejected result leaves sizeCharts null, so the next bind fetches
     * again, while a kept one shows the size chart label after the full rebind.
     */
    private void onSizeChartLoaded(ProductOption option, ArrayList<SizeChartBeanNew> sizeCharts, int status) {
        if(AppUtils2.isNotEmpty(sizeCharts) && !"failure".equalsIgnoreCase(sizeCharts.get(0).unit)) {
            option.sizeCharts = sizeCharts;
            notifyDataSetChanged();
        }
    }

    /**
     * The product id is added only when it is not empty; the option's charts always go into the
     * bundle, which is sent under "sizechart_info".
     */
    private void openSizeChart(int adapterPosition, ProductOption option, View view) {
        Intent intent = new Intent(context, SizeChartActivity.class);
        Bundle bundle = new Bundle();
        if (AppUtils2.isNotEmpty(products.get(adapterPosition).productId)) {
            bundle.putString("product_id", products.get(adapterPosition).productId);
        }
        bundle.putParcelableArrayList("sizechart_data", option.sizeCharts);
        intent.putExtra("sizechart_info", bundle);
        context.startActivity(intent);
    }

    /**
     * A tap on the chip that is already selected does nothing. Otherwise every chip of this option
     * is cleared first, so exactly one stays selected. variantsById is created on first use and
     * keyed by variant.optionId, so a later pick with the same key replaces the earlier one.
     */
    private void selectVariant(List variants, int variantPosition, int position, TextView optionValue, ProductVariant variant, View view) {
        if (! ((ProductVariant) variants.get(variantPosition)).isSelected) {
            if(products.get(position).variantsById == null) {
                products.get(position).variantsById = new HashMap<>();
            }

            for (int i = 0; i < variants.size(); i++) {
                ((ProductVariant) variants.get(i)).isSelected = false;
            }

            ((ProductVariant) variants.get(variantPosition)).isSelected = true;

            if(((ProductVariant) variants.get(variantPosition)).isSelected) {
                optionValue.setText(": "+variant.variantName);
                products.get(position).variantsById.put(variant.optionId, variant);
            } else {
                optionValue.setText("");
            }

            // A full rebind redraws chip backgrounds, since the cleared chips belong to views
            // other than the tapped one.
            notifyDataSetChanged();
        }
    }

    /**
     * A url without "http" anywhere in it gets the fixed CDN prefix; any other url is requested as
     * given.
     */
    private void loadImage(ImageView imageView, String url) {
        String urlN = url;
        if (!url.contains("http")) {
            urlN = "http://cdn1.store.example/" + url;
        }

        ImageLoader.ImageContainer container = RequestManager.getInstance(context).getImageLoader(context).get(urlN, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                // Volley's ImageLoader calls onResponse right away with a null bitmap when the
                // image is not cached, and again once it loads. Setting that null bitmap clears
                // the image a recycled view showed before.
                imageView.setImageBitmap(response.getBitmap());

                // Retry with the fallback image when nothing was loaded
                if (fallbackImageUrl != null && !fallbackImageUrl.equalsIgnoreCase(url) && response.getBitmap() == null) {
                    loadImage(imageView, fallbackImageUrl);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logException(error);
                if (fallbackImageUrl.contains("http:") && fallbackImageUrl.equalsIgnoreCase(url)) {
                    loadImage(imageView, fallbackImageUrl);
                }
            }
        });

        // The container is added to the list that cancelImageRequests stored under this tag, so
        // the next bind can cancel it; without that list the request is not tracked.
        Object requests = imageView.getTag(R.id.iv_product_image);
        if (requests instanceof List) {
            ((List<ImageLoader.ImageContainer>) requests).add(container);
        }
    }

    /**
     * Cancels the image requests started for this view by an earlier bind.
     */
    @SuppressWarnings("unchecked")
    private void cancelImageRequests(ImageView imageView) {
        Object requests = imageView.getTag(R.id.iv_product_image);
        if (requests instanceof List) {
            for (ImageLoader.ImageContainer container : (List<ImageLoader.ImageContainer>) requests) {
                container.cancelRequest();
            }
        }
        // A fresh list replaces the old one, so cancelled containers are not cancelled again and
        // loadImage has a list to record new requests in.
        imageView.setTag(R.id.iv_product_image, new ArrayList<ImageLoader.ImageContainer>());
    }


    @Override
    public int getItemCount() {
        return products.isEmpty() ? 0 : products.size();
    }

    public List<OrderProductBean> getProducts() {
        return products;
    }

    @Override
    public void onBindViewHolder(UpdateColorSizeViewHolder holder, int position) {

        holder.nameView.setText(products.get(position).productName);
        // Cancelling before the new load keeps a late response for the product this recycled view
        // showed before from overwriting the image.
        cancelImageRequests(holder.imageView);
        loadImage(holder.imageView, products.get(position).imagePath);

        // Option rows are rebuilt on every bind, which is why picks must be stored in the beans to
        // survive notifyDataSetChanged.
        holder.optionsLayout.removeAllViews();

        if(AppUtils2.isNotEmpty(products.get(position).options)) {

            holder.optionsLayout.setVisibility(View.VISIBLE);

            for (int i=0; i<products.get(position).options.size(); i++) {
                final ProductOption option = products.get(position).options.get(i);

                View productView = LayoutInflater.from(holder.optionsLayout.getContext()).inflate(R.layout.layout_color_size_item, holder.optionsLayout, false);

                TextView optionName = productView.findViewById(R.id.sizeOption);
                TextView optionValue = productView.findViewById(R.id.sizeValue);
                TextView sizeChartLabel = productView.findViewById(R.id.tv_size_chart);
                TextView optionVariantValue = productView.findViewById(R.id.tv_variant_value_two);

                LinearLayout ll_size = productView.findViewById(R.id.ll_size);

                // Fetches only for options that ask for a chart (showSizeChart == 1) and have none
                // yet; the result arrives through onSizeChartLoaded. A bind before that response
                // can start another fetch.
                if (option.showSizeChart == 1 && option.sizeCharts == null) {
                    VeldaniaApiClient.getInstance().fetchSizeChart(context, products.get(position).productId,
                            (sizeCharts, status) -> onSizeChartLoaded(option, sizeCharts, status));
                }

                if (option.sizeCharts != null) {
                    sizeChartLabel.setVisibility(View.VISIBLE);

                    sizeChartLabel.setOnClickListener(view -> openSizeChart(position, option, view));
                } else {
                    sizeChartLabel.setVisibility(View.GONE);
                }

                optionName.setText("Select " + option.optionName + " - ");

                // variantMap needs an entry for every option id, since variant.variantName is read
                // without a null check on the next line.
                ProductVariant variant = products.get(position).variantMap.get(option.optionId);

                optionValue.setText(variant.variantName);

                optionVariantValue.setText(variant.variantName);
                final List variants = option.variants;

                ll_size.removeAllViews();



                // One chip per variant, each inflated into ll_size with a right margin.
                for (int position1 = 0; position1 < variants.size(); position1++) {
                    View view = LayoutInflater.from(this.context).inflate(R.layout.item_sibling_data, ll_size, false);

                    try {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        // Adds a 5 dp right margin between chips. The cast needs an Activity
                        // context; on failure the error is printed and the chip keeps its default
                        // layout params.
                        int margins = AppUtils2.dpToPxTyped((Activity) context, 5.0F);

                        params.setMargins(0, 0, margins, 0);

                        view.setLayoutParams(params);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final ProductVariant productVariant = (ProductVariant) variants.get(position1);

                    TextView variantView = view.findViewById(R.id.tv_sibling_variant);
                    View colorView = view.findViewById(R.id.view_sibling_color);

                    View borderView = view.findViewById(R.id.ll_sibling_variant);

                    // The inner border view gets another right margin of 10 raw pixels, not dp.
                    if(borderView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams params =  (ViewGroup.MarginLayoutParams) borderView.getLayoutParams();

                        params.setMargins(0, 0, 10, 0);

                        borderView.setLayoutParams(params);
                    }

                    // option.isVisible works as a one-time flag: the first bind marks the chip
                    // whose name matches the current variant, ignoring case, and clears the flag.
                    // Later binds then keep whatever the user picked.
                    if (option.isVisible && variant.variantName.equalsIgnoreCase(productVariant.variantName)) {
                        option.isVisible = false;
                        ((ProductVariant) variants.get(position1)).isSelected = true;
                    }

                    // The background follows the bean's isSelected, so a tap shows up only after
                    // the rebind that selectVariant triggers.
                    if (((ProductVariant) variants.get(position1)).isSelected) {
                        borderView.setBackground(this.context.getResources().getDrawable(R.drawable.bg_variant_selected));
                    } else {
                        borderView.setBackground(this.context.getResources().getDrawable(R.drawable.bg_variant_normal));
                    }

                    colorView.setVisibility(View.GONE);

                    try {
                        String label = productVariant.variantName;

                        if (AppUtils2.isNotEmpty(label)) {
                            if (((ProductVariant) variants.get(position1)).isSelected) {

                                // The selected chip's label replaces the variantName that
                                // optionValue was given earlier.
                                optionValue.setText(label);

                                variantView.setText(Html.fromHtml("<font face='sans-serif-medium'>" + label + "</font>"));
                            } else {
                                variantView.setText(label);
                            }
                        } else {
                            variantView.setText("");
                        }
                    } catch (Exception e2) {
                        variantView.setText("");
                    }

                    ll_size.addView(view);

                    // The lambda needs an effectively final copy of the loop index. position is
                    // the bind-time adapter position that selectVariant uses to find the product.
                    final int finalPosition = position1;
                    variantView.setOnClickListener(v -> selectVariant(variants, finalPosition, position, optionValue, productVariant, v));

                }

                holder.optionsLayout.setVisibility(View.VISIBLE);

                holder.optionsLayout.addView(productView);
            }
        } else {
            // Products with no options show this toast on every bind and hide their option area.
            Toast.makeText(context, "No Variant available", Toast.LENGTH_SHORT).show();
            holder.optionsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public UpdateColorSizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the parent's, which loadImage, the Activity cast
        // for chip margins and the drawable lookups then use.
        context = parent.getContext();

        return new UpdateColorSizeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_update_color_size_layout, parent, false));
    }

    /**
     * Replaces the list and rebinds every row; getProducts returns this same list, so callers see
     * the picks recorded in variantsById.
     */
    public void setProducts(List<OrderProductBean> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    static class UpdateColorSizeViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView imageView;
        LinearLayout optionsLayout;

        UpdateColorSizeViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_product_name);
            imageView = view.findViewById(R.id.iv_product_image);
            optionsLayout = view.findViewById(R.id.ll_main);
        }
    }
}
