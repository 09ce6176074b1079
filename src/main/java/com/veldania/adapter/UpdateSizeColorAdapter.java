/*
 * Binds a list of ordered products to rows that each show the product's name and image, plus one
 * block per available option where the user picks a sibling variant such as another size.
 * Selections are kept on the beans themselves. Each chip's isSelected flag drives its look, and a
 * tap also stores the variant in the product's selectedVariants map under its optionId. After
 * that, notifyDataSetChanged rebinds every row from this state. Size charts are fetched lazily per
 * option, cached on the option and opened in SizeChartActivity, while product images load through
 * the shared Volley ImageLoader with imagePath as a fallback.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.SizeChartActivity;
import com.veldania.bean.PDP.SizeChartBean;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.bean.myaccount.ProductOption;
import com.veldania.bean.myaccount.ProductVariant;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.LogUtils;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpdateSizeColorAdapter extends RecyclerView.Adapter<UpdateSizeColorAdapter.VariantViewHolder> {

    /**
     * Rows in adapter order; the beans are read and written in place, so getProductBeanList hands
     * back the same objects carrying the user's selections.
     */
    private List<OrderProductBean> productBeanList = new ArrayList<>();

    /**
     * Fallback image that loadImage tries when a product's own image fails or yields no bitmap;
     * null turns the fallback off.
     */
    public String imagePath = "";

    /**
     * Replaced by the RecyclerView's context in onCreateViewHolder, then used for size chart
     * requests, chip inflation, drawables and starting SizeChartActivity.
     */
    private Context context;

    public UpdateSizeColorAdapter(Context context, List<OrderProductBean> list) {
        this.productBeanList = list;
        this.context = context;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Swaps in the given list reference and rebinds every row.
     */
    public void setProductBeanList(List<OrderProductBean> productBeanList) {
        this.productBeanList = productBeanList;
        notifyDataSetChanged();
    }

    public List<OrderProductBean> getProductBeanList() {
        return this.productBeanList;
    }

    @Override
    public VariantViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Chip layout later casts this context to Activity for the dp conversion, so the parent's
        // context is kept instead of the constructor's.
        this.context = viewGroup.getContext();
        return new VariantViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_update_color_size_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final VariantViewHolder variantViewHolder, final int rootLayoutCounter) {
        variantViewHolder.tvProductName.setText(productBeanList.get(rootLayoutCounter).productName);
        // The tag records which image this holder expects; loadImage drops responses once the
        // holder has been rebound with a different tag.
        variantViewHolder.ivProductImage.setTag(productBeanList.get(rootLayoutCounter).productImage);
        loadImage(variantViewHolder.ivProductImage, productBeanList.get(rootLayoutCounter).productImage);

        // Holders are recycled, so option blocks from an earlier bind are cleared before this
        // product's blocks are added.
        variantViewHolder.llMainLayout.removeAllViews();
        if (AppUtils2.isNotEmpty(productBeanList.get(rootLayoutCounter).availableProductOptions)) {
            variantViewHolder.llMainLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < productBeanList.get(rootLayoutCounter).availableProductOptions.size(); i++) {
                final ProductOption productOption = productBeanList.get(rootLayoutCounter).availableProductOptions.get(i);
                View view = LayoutInflater.from(variantViewHolder.llMainLayout.getContext()).inflate(R.layout.layout_color_size_item, variantViewHolder.llMainLayout, false);
                TextView sizeOption = (TextView) view.findViewById(R.id.sizeOption);
                final TextView sizeOptionValueOne = (TextView) view.findViewById(R.id.sizeValue);
                final TextView tv_sizeChart = (TextView) view.findViewById(R.id.tv_size_chart);
                TextView sizeOptionTwo = (TextView) view.findViewById(R.id.sizeOptionTwo);
                TextView sizeOptionValueTwo = (TextView) view.findViewById(R.id.tv_varientValue_two);
                LinearLayout ll_color = (LinearLayout) view.findViewById(R.id.ll_color);
                LinearLayout ll_size = (LinearLayout) view.findViewById(R.id.ll_size);

                //If Size Chart is available for current product then fetch it.
                if (productOption.showSizeChart == 1 && productOption.sizeChartBean == null) {
                    // The fetched chart is stored on the option and notifyDataSetChanged rebinds
                    // so the link appears; an empty or "failure" result leaves sizeChartBean null,
                    // so the next bind requests it again.
                    ProductDetailUtils.getInstance(context).getSizeChart(context, productBeanList.get(rootLayoutCounter).productId, new NetworkRequestListener<SizeChartBean>() {
                        @Override
                        public void onResponse(SizeChartBean data, int currentPageNo) {
                            if (AppUtils2.isNotEmpty(data) && !"failure".equalsIgnoreCase(data.result)) {
                                productOption.sizeChartBean = data;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }

                // The link passes the chart and, when present, the product id inside one
                // "sizechart_info" bundle.
                if (productOption.sizeChartBean != null) {
                    tv_sizeChart.setVisibility(View.VISIBLE);
                    tv_sizeChart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, SizeChartActivity.class);
                            Bundle extras = new Bundle();
                            if (AppUtils2.isNotEmpty(productBeanList.get(rootLayoutCounter).productId))
                                extras.putString("product_id", productBeanList.get(rootLayoutCounter).productId);
                            extras.putParcelable("sizechart_data", productOption.sizeChartBean);
                            intent.putExtra("sizechart_info", extras);
                            context.startActivity(intent);
                        }
                    });
                } else
                    tv_sizeChart.setVisibility(View.GONE);

                sizeOption.setText("Select " + productOption.name + " - ");

                // The options map, keyed by optionId, holds the variant that was ordered; its name
                // seeds both value labels and picks the initially selected chip, so the map needs
                // an entry for every available option.
                final ProductVariant variantBean = productBeanList.get(rootLayoutCounter).options.get(productOption.optionId);
                sizeOptionValueOne.setText(variantBean.variantName);
                sizeOptionValueTwo.setText(variantBean.variantName);
                final List<ProductVariant> siblingVariantList = productOption.productVariants;
                ll_size.removeAllViews();
                for (int variantListCounter = 0; variantListCounter < siblingVariantList.size(); variantListCounter++) {
                    // Inflated without a parent, so the chip gets explicit wrap-content params
                    // with a 5dp right margin; if the Activity cast or dp conversion throws, the
                    // chip keeps its default params.
                    final View siblingLayout = LayoutInflater.from(context).inflate(R.layout.item_sibling_data, null, false);
                    try {
                        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lpView.setMargins(0, 0, AppUtils2.dpToPx((Activity) context, 5f), 0);
                        siblingLayout.setLayoutParams(lpView);
                    } catch (Exception ce) {
                    }
                    final ProductVariant pv = siblingVariantList.get(variantListCounter);
                    final TextView sizeValue = (TextView) siblingLayout.findViewById(R.id.tv_sibling_variant);
                    final ImageView colorValue = (ImageView) siblingLayout.findViewById(R.id.view_sibling_color);
                    LinearLayout viewTab = (LinearLayout) siblingLayout.findViewById(R.id.ll_sibling_variant);

                    if (viewTab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewTab.getLayoutParams();
                        // The inner tab also gets a right margin of 10 raw pixels when its params
                        // support margins.
                        marginLayoutParams.setMargins(0, 0, 10, 0);
                        viewTab.setLayoutParams(marginLayoutParams);
                    }

                    // Only on the option's first bind, the chip whose name matches the ordered
                    // variant, ignoring case, is marked selected and isFirstTime is cleared, so
                    // later rebinds keep the user's choice. For example, ordered "M" among S, M, L
                    // selects M once; after a tap on L, rebinds leave L selected.
                    if (productOption.isFirstTime && variantBean.variantName.equalsIgnoreCase(pv.variantName)) {
                        productOption.isFirstTime = false;

                        siblingVariantList.get(variantListCounter).isSelected = true;
                    }
                    if (siblingVariantList.get(variantListCounter).isSelected) {
                        viewTab.setBackground(context.getResources().getDrawable(R.drawable.bg_variant_selected));
                    } else {
                        viewTab.setBackground(context.getResources().getDrawable(R.drawable.bg_variant_normal));
                    }

                    // The colour swatch stays hidden; every chip shows its variant name as text.
                    colorValue.setVisibility(View.GONE);
                    try {
                        String varientValue = pv.variantName;
                        // A selected chip also copies its name into the option's value label and
                        // renders it in a medium sans-serif face through an HTML font tag; a blank
                        // name, or any exception here, leaves the chip text empty.
                        if (AppUtils2.isNotEmpty(varientValue)) {
                            if (siblingVariantList.get(variantListCounter).isSelected) {
                                sizeOptionValueOne.setText(varientValue);
                                String htmlText = "<font face='sans-serif-medium'>" + varientValue + "</font>";
                                sizeValue.setText(Html.fromHtml(htmlText));
                            } else {
                                sizeValue.setText(varientValue);
                            }
                        } else {
                            sizeValue.setText("");
                        }

                    } catch (Exception e) {
                        sizeValue.setText("");
                    }

                    final int index = variantListCounter;
                    ll_size.addView(siblingLayout);
                    sizeValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the already selected chip does nothing. Otherwise all
                            // siblings are cleared before the tapped one is set, leaving exactly
                            // one chip selected for this option, and the choice is stored under
                            // pv.optionId in selectedVariants, created on first use.
                            if (!siblingVariantList.get(index).isSelected) {

                                if (productBeanList.get(rootLayoutCounter).selectedVariants == null) {
                                    productBeanList.get(rootLayoutCounter).selectedVariants = new HashMap<String, ProductVariant>();
                                }
                                for (int i = 0; i < siblingVariantList.size(); i++) {
                                    siblingVariantList.get(i).isSelected = false;
                                }
                                siblingVariantList.get(index).isSelected = true;
                                if (siblingVariantList.get(index).isSelected) {
                                    sizeOptionValueOne.setText(": " + pv.variantName);
                                    productBeanList.get(rootLayoutCounter).selectedVariants.put(pv.optionId, pv);
                                } else {
                                    sizeOptionValueOne.setText("");
                                }
                                // Rebinding every row redraws all chips from their flags.
                                notifyDataSetChanged();
                            }
                        }
                    });
                }

                variantViewHolder.llMainLayout.setVisibility(View.VISIBLE);
                variantViewHolder.llMainLayout.addView(view);
            }
        } else {
            // Products without available options show a short toast and hide the option area.
            Toast.makeText(context, "No Variant available", Toast.LENGTH_SHORT).show();
            variantViewHolder.llMainLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return productBeanList.isEmpty() ? 0 : productBeanList.size();
    }

    /**
     * Prefixes the fixed CDN base when imageName holds no "http", so imageName must not be null.
     * isFallback is true for the retry with imagePath, because the view's tag still holds the
     * product image name.
     */
    private void loadImage(final ImageView imageView, final String imageName) {
        String url = !imageName.contains("http") ? "http://cdn1.storefront.example/" + imageName : imageName;
        ImageLoader imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        final Object tag = imageView.getTag();
        final boolean isFallback = tag != null && !tag.equals(imageName);
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Responses are ignored once the view's tag is no longer the object captured at
                // request time, as after the holder is rebound to another product.
                if (imageView.getTag() != tag) {
                    return;
                }
                // A fallback result only fills a view that has no bitmap yet, so it never covers a
                // product image that already loaded.
                if (!isFallback || !(imageView.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) imageView.getDrawable()).getBitmap() == null) {
                    imageView.setImageBitmap(response.getBitmap());
                }

                // An empty response retries with imagePath; the chain ends there because the
                // retry's imageName then equals imagePath.
                if (imagePath != null && !imagePath.equalsIgnoreCase(imageName) && response.getBitmap() == null) {
                    loadImage(imageView, imagePath);
                }
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                LogUtils.logException(e);
                if (imageView.getTag() != tag) {
                    return;
                }

                // After an error, the fallback is tried only when imagePath contains "http:" and
                // differs from the image that failed.
                if (imagePath != null && imagePath.contains("http:") && !imagePath.equalsIgnoreCase(imageName)) {
                    loadImage(imageView, imagePath);
                }
            }
        });
    }

    /**
     * Builds a selection listener for one product row and option key. Position 0 removes the key
     * from selectedVariants, and any other position stores the variant at that index; for example,
     * position 2 stores the third variant. The map is created on first use.
     */
    private AdapterView.OnItemSelectedListener onVariantSelected(final int pos, final String key, final List<ProductVariant> productVariants) {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (productBeanList.get(pos).selectedVariants == null) {
                    productBeanList.get(pos).selectedVariants = new HashMap<String, ProductVariant>();
                }
                if (i == 0) {
                    productBeanList.get(pos).selectedVariants.remove(key);
                } else {
                    productBeanList.get(pos).selectedVariants.put(key, productVariants.get(i));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
    }

    /**
     * Holds the product name, the image and the container that receives one inflated block per
     * option.
     */
    class VariantViewHolder extends RecyclerView.ViewHolder {

        ImageView ivProductImage;
        TextView tvProductName;
        LinearLayout llMainLayout;

        VariantViewHolder(View view) {
            super(view);
            tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
            ivProductImage = (ImageView) view.findViewById(R.id.iv_product_image);
            llMainLayout = (LinearLayout) view.findViewById(R.id.ll_main);
        }

    }
}
