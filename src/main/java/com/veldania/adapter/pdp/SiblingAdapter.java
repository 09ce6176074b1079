/*
 * Shows a product's option groups in a RecyclerView, one row per ProductOptions, and fills each
 * row with one inflated child view per Variant: a thumbnail with price, a colour swatch, or plain
 * text. Selection state lives on the Variant objects themselves. A click clears the flag on every
 * variant in that group, sets it on the clicked one, rebinds every row, and then either tells the
 * current ProductDetailFragment, opens a product page directly, or asks the server for the
 * matching sibling product and opens that. Size charts are fetched lazily for options with
 * showSizeChart of 1, stored on the option, and opened in SizeChartActivity.
 */
package com.veldania.adapter.pdp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.makeramen.roundedimageview.RoundedImageView;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.SizeChartActivity;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.pdp.SizeChartBeanNew;
import com.veldania.bean.pdp.Variant;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.network.RequestManager;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class SiblingAdapter extends RecyclerView.Adapter<SiblingAdapter.SiblingViewHolder> {
    /**
     * Held by reference, so the isSelected flags and sizeChartList values written by this adapter
     * change the caller's objects too.
     */
    private ArrayList<ProductOptions> productOptions;
    private Activity activity;
    /**
     * A viewMode of "R" (any case) keeps the group's value label blank instead of showing ": "
     * plus the selected variant name.
     */
    private String productId,viewMode;
    /**
     * Reassigned on every fetchProduct call, so the listener dismisses the dialog of the latest
     * request.
     */
    private LoadingDialog dialog;
    /**
     * Only affects rows other than the last, whose divider is always hidden.
     */
    private boolean dividersInvisible = false;
    /**
     * When true, clicks are passed to ProductDetailFragment.onVariantSelected instead of
     * navigating from here.
     */
    private boolean fragmentMode;


    public SiblingAdapter(Activity activity, ArrayList<ProductOptions> productOptions, String productId, String ViewMode) {
        this.productOptions = productOptions;
        this.activity = activity;
        this.productId = productId;
        this.viewMode = ViewMode;
    }

    /**
     * radioGroup is a plain LinearLayout that onBindViewHolder empties and refills with variant
     * views on every bind.
     */
    static class SiblingViewHolder extends RecyclerView.ViewHolder {
        LinearLayout radioGroup;
        TextView optionValue, optionName;
        View divider;
        LinearLayout parentLayout;
        View sizeChartView;


        SiblingViewHolder(View itemView) {
            super(itemView);
            optionName = itemView.findViewById(R.id.tv_varientOption);
            optionValue = itemView.findViewById(R.id.tv_varientValue);
            radioGroup = itemView.findViewById(R.id.radio_group);
            parentLayout = itemView.findViewById(R.id.ll_parent);
            divider = itemView.findViewById(R.id.divider);
            sizeChartView = itemView.findViewById(R.id.tv_size_chart);


        }
    }

    @Override
    public int getItemCount() {
        return productOptions.size();
    }

    @Override
    public void onBindViewHolder(SiblingViewHolder holder, int position) {
        final ProductOptions options = productOptions.get(position);
        if ("G".equalsIgnoreCase(options.optionTypeNew) || "G".equalsIgnoreCase(options.optionType)) {
            holder.optionName.setText(activity.getString(R.string.also_available));
        } else {
            holder.optionName.setText("Select " + options.optionName);
        }
        // Holders are recycled, so without clearing, the variant views from earlier binds would
        // pile up in the row.
        holder.radioGroup.removeAllViews();
        // The result is stored on the option, so later binds skip the request. Until a non-empty
        // chart without a "failure" unit arrives, each bind of this row asks again.
        if (options.showSizeChart == 1 && options.sizeChartList == null) {
            VeldaniaApiClient.getInstance().fetchSizeChart(activity, productId, (sizeChart, rowCount) ->
                    onSizeChartLoaded(options, sizeChart, rowCount));
        }
        // On the first bind the chart is usually still null, so the link stays hidden until
        // onSizeChartLoaded stores the list and rebinds.
        if (options.sizeChartList != null) {
            holder.sizeChartView.setVisibility(View.VISIBLE);
            holder.sizeChartView.setOnClickListener(view -> openSizeChart(options,view));
        } else holder.sizeChartView.setVisibility(View.GONE);

        final ArrayList<Variant> variant = options.variants;
        for (int i = 0; i < variant.size(); i++) {
            int finalI = i;
            View view = LayoutInflater.from(holder.radioGroup.getContext()).inflate(R.layout.item_sibling_data, holder.radioGroup, false);
            final Variant variantBean = variant.get(i);

            final View layout = view.findViewById(R.id.ll_sibling_variant);
            final TextView variantValue = view.findViewById(R.id.tv_sibling_variant);
            final TextView textName = view.findViewById(R.id.tv_sibling_variant_name);
            final ImageView imageView = view.findViewById(R.id.view_sibling_color);
            final RadioButton button = view.findViewById(R.id.rb_varient);
            final ImageView thumbNail = view.findViewById(R.id.view_sibling_thumnail);
            final LinearLayout thumbLayout = view.findViewById(R.id.ll_sibling_thumnail);
            final TextView priceText = view.findViewById(R.id.tv_view_sibling);

            // A selected variant gets the medium-weight label, a tick on the swatch and a dark
            // thumbnail border; otherwise these are reset, since views are rebuilt on each bind.
            if (variantBean.isSelected) {
                // A "radio" typeOption shows a checked RadioButton with no background; any other
                // value hides the button and uses the selected-state background drawable.
                if (AppUtils2.isNotEmpty(options.typeOption) && options.typeOption.equalsIgnoreCase("radio")) {
                    button.setVisibility(View.VISIBLE);
                    button.setChecked(true);
                    layout.setBackground(null);
                } else {
                    button.setVisibility(View.GONE);
                    layout.setBackground(activity.getResources().getDrawable(R.drawable.bg_variant_selected));
                }
                variantValue.setTextColor(activity.getResources().getColor(R.color.black_primary));
                variantValue.setText(Html.fromHtml("<font face='sans-serif-medium'>" + variantBean.variantName + "</font>"));
              // This label is overwritten for every selected variant, so the group shows the last
              // selected one; normally only one is selected.
              if (AppUtils2.isNotEmpty(viewMode) && viewMode.equalsIgnoreCase("R")) {
                  holder.optionValue.setText("");
              } else {
                  holder.optionValue.setText(": " + variantBean.variantName);
              }
                if ("G".equalsIgnoreCase(options.optionTypeNew) || "G".equalsIgnoreCase(options.optionType)) {
                    holder.optionValue.setText("");
                }
                // White and light colours get a black tick; others get a white tick. For example,
                // "#ffff00" has luminance (0.299·255 + 0.587·255)/255 ≈ 0.886, so isDarkColor
                // returns true and the tick is black.
                if ("#ffffff".equalsIgnoreCase(variantBean.hexColorCode) || isDarkColor(variantBean.hexColorCode)) {
                    imageView.setImageResource(R.drawable.ic_black_tick);
                } else {
                    imageView.setImageResource(R.drawable.ic_white_tick);
                }
                // The border and typeface are changed only for thumbnail variants, since only they
                // show the thumbnail and price views.
                if (AppUtils2.isNotEmpty(variantBean.siblingThumbnail)) {
                    ((RoundedImageView) thumbNail).setBorderColor(Color.parseColor("#000000"));
                    priceText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                }
            } else {
                variantValue.setTextColor(activity.getResources().getColor(R.color.black_primary));
                variantValue.setText(variantBean.variantName);
                // Resource 0 clears any tick left on the swatch.
                imageView.setImageResource(0);
                if (AppUtils2.isNotEmpty(options.typeOption) && options.typeOption.equalsIgnoreCase("radio")) {
                    button.setVisibility(View.VISIBLE);
                    button.setChecked(false);
                    layout.setBackground(null);
                } else {
                    button.setVisibility(View.GONE);
                    layout.setBackground(activity.getResources().getDrawable(R.drawable.bg_variant_normal));
                }
                if (AppUtils2.isNotEmpty(variantBean.siblingThumbnail)) {
                    ((RoundedImageView) thumbNail).setBorderColor(Color.parseColor("#e0e0e0"));
                    priceText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                }
            }
            boolean hexColor = options.showColorPallet == 1;
            // A thumbnail takes precedence over a colour swatch, and the swatch is used only when
            // showColorPallet is 1; otherwise the name shows as text.
            if (AppUtils2.isNotEmpty(variantBean.siblingThumbnail)) {
                thumbLayout.setVisibility(View.VISIBLE);
                textName.setText(variantBean.variantName);
                variantValue.setText("");
                imageView.setVisibility(View.GONE);
                variantValue.setVisibility(View.GONE);
                // An amount of exactly "0" dims the thumbnail to alpha 51 of 255 (20%) and greys
                // the price.
                if ("0".equalsIgnoreCase(variantBean.amount)) {
                    thumbNail.setImageAlpha(51);
                    priceText.setTextColor(Color.parseColor("#e0e0e0"));
                }
                RequestManager.loadImage(holder.radioGroup.getContext(), variantBean.siblingThumbnail, thumbNail);
                // Price text is the rupee symbol resource followed by superPrice as given.
                priceText.setText(activity.getResources().getString(R.string.rupee_symbol) + variantBean.superPrice);
            } else if (hexColor) {
                thumbLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                variantValue.setVisibility(View.GONE);
                // Only a non-blank code containing '#' is passed to Color.parseColor; anything
                // else shows the multicolour drawable.
                if (AppUtils2.isNotEmpty(variantBean.hexColorCode) && variantBean.hexColorCode.trim().length() > 0 && variantBean.hexColorCode.contains("#")) {
                    variantValue.setVisibility(View.GONE);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(Color.parseColor(variantBean.hexColorCode));
                    // White gets a 1dp light-grey outline, other light colours get a 1dp outline
                    // 20% darker than the fill, and the remaining colours get no outline.
                    if ("#ffffff".equalsIgnoreCase(variantBean.hexColorCode)) {
                        gd.setStroke(AppUtils2.dpToPxTyped(activity, 1.0f), Color.parseColor("#e0e0e0"));
                    } else if (isDarkColor(variantBean.hexColorCode)) {
                        gd.setStroke(AppUtils2.dpToPxTyped(activity, 1.0f), darkenColor(variantBean.hexColorCode));
                    }
                    // 4dp is converted to pixels, so the corner radius scales with screen density.
                    gd.setCornerRadius(AppUtils2.dpToPxTyped(activity, 4.0f));
                    imageView.setBackground(gd);
                } else {
                    imageView.setBackgroundResource(R.drawable.ic_multicolor);
                }
            } else {
                thumbLayout.setVisibility(View.GONE);
                variantValue.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            }
            holder.radioGroup.addView(view);

            // The row position and this variant's index are captured now; the click handler reads
            // the list at those indexes.
            view.setOnClickListener(v -> onVariantClicked(variant, finalI, holder, variantBean, options, position, v));
        }

        // Neither branch sets the divider to VISIBLE, so other rows keep their current divider
        // visibility when dividersInvisible is false.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else if (dividersInvisible) {
            holder.divider.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public SiblingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sibling, parent, false);
        return new SiblingViewHolder(v);
    }

    /**
     * Rows that are already bound are not refreshed here, so call this before binding or call
     * notifyDataSetChanged afterwards.
     */
    public void setDividersInvisible(boolean invisible) {
        dividersInvisible = invisible;
    }

    public void setFragmentMode(boolean b) {
        this.fragmentMode = b;
    }

    /**
     * An empty result, or one whose first entry has the unit "failure", is ignored and the link
     * stays hidden. Otherwise the list is stored on the option and every row is rebound.
     */
    private void onSizeChartLoaded(ProductOptions options, ArrayList<SizeChartBeanNew> sizeChart, int position) {
        if (AppUtils2.isNotEmpty(sizeChart) && !"failure".equalsIgnoreCase(sizeChart.get(0).unit)) {
            options.sizeChartList = sizeChart;
            notifyDataSetChanged();
        }
    }

    /**
     * SizeChartActivity receives a nested bundle under "sizechart_info"; "product_id" is set only
     * when productId is non-empty.
     */
    private void openSizeChart(ProductOptions options, View view) {
        Intent intent = new Intent(activity, SizeChartActivity.class);
        Bundle extras = new Bundle();
        if (AppUtils2.isNotEmpty(productId)) {
            extras.putString("product_id", productId);
        }
        extras.putParcelableArrayList("sizechart_data", options.sizeChartList);
        intent.putExtra("sizechart_info", extras);
        activity.startActivity(intent);
    }

    /**
     * Clicking a variant that is already selected does nothing, so there is no rebind and no
     * navigation.
     */
    private void onVariantClicked(ArrayList<Variant> variant, int finalI, SiblingViewHolder holder, Variant variantBean, ProductOptions options, int position, View layout) {
        if (!variant.get(finalI).isSelected) {
            // Clearing every flag first keeps exactly one variant selected in this group.
            for (int i = 0; i < variant.size(); i++) {
                variant.get(i).isSelected = false;
            }
            variant.get(finalI).isSelected = true;
            // The label is set at once, and the notifyDataSetChanged call below rebinds it again
            // from the flags.
            if (AppUtils2.isNotEmpty(viewMode) && viewMode.equalsIgnoreCase("R")) {
                holder.optionValue.setText("");
            } else {
                holder.optionValue.setText(": " + variantBean.variantName);
            }
            notifyDataSetChanged();
            // In fragment mode the host fragment handles the change. Otherwise a "G" group opens
            // the clicked variant's product directly, and any other group asks the server for the
            // sibling that matches all selections.
            if (fragmentMode) {
                // If the current fragment is not a ProductDetailFragment, the click only changes
                // the selection.
                Fragment pdpFragment = AppUtils2.getCurrentFragment(activity);
                if (pdpFragment instanceof ProductDetailFragment) {
                    ((ProductDetailFragment) pdpFragment).onVariantSelected(options.optionId, variant, finalI);
                }
            } else if ("g".equalsIgnoreCase(productOptions.get(position).optionType) || "g".equalsIgnoreCase(productOptions.get(position).optionTypeNew)) {
                // The variantId is used as the product id, and the page opens with an empty
                // product name.
                openProductDetail(variant.get(finalI).variantId, "");
            } else {
                fetchSiblings(productOptions, position);
            }
        }
    }

    // True when the perceived luminance of the colour is above one half.
    private boolean isDarkColor(String hexColor) {
        // A null code returns false. A code Color.parseColor rejects also returns false, after the
        // stack trace is printed.
        if (null != hexColor) {
            try {
                int color = Color.parseColor(hexColor);
                // Darkness is one minus the weighted luminance. "#000000" gives 1 (false),
                // "#ffffff" gives 0 (true), and "#808080" gives 1 − 128/255 ≈ 0.498 (true).
                double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
                if (darkness < 0.5) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Scales the HSV value by 0.8; for example, "#ffff00" (value 1.0) becomes value 0.8, which is
     * #cccc00. A code that cannot be parsed falls back to light grey.
     */
    private int darkenColor(String hexColor) {
        try {
            int color = Color.parseColor(hexColor);
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.8f;
            return Color.HSVToColor(hsv);
        } catch (Exception e) {
            e.printStackTrace();
            return Color.parseColor("#e0e0e0");
        }
    }

    private void fetchSiblings(ArrayList<ProductOptions> productOptions, int position) {
        try {
            // productId is appended straight after the base URL. With option 10 (variant 5
            // selected) and option 20 (variant 7 selected), clicking option 20 sends
            // selectedSfString=20:7|10:5|.
            String productUrl = ServiceUrls.siblingFeaturesUrl + productId + "&getSiblingProduct=1&selectedSfString="
                    + buildSelectionString(productOptions, position) + "&platform=A";
            fetchProduct(productUrl);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    // The clicked option's selection is placed in front of the others.
    private String buildSelectionString(ArrayList<ProductOptions> siblingOptions, int pos) {
        StringBuilder dynamicString = new StringBuilder();
        StringBuilder selectedFeatureDynamicString = new StringBuilder();

        for (int j = 0; j < siblingOptions.size(); j++) {
            ProductOptions productOptions = siblingOptions.get(j);
            if (j == pos) {
                // The option id is written even when no variant is selected, so such an option
                // adds just its id with no ':' or '|'.
                selectedFeatureDynamicString.append(productOptions.optionId);
            } else {
                dynamicString.append(productOptions.optionId);
            }
            ArrayList<Variant> variant = productOptions.variants;
            for (int k = 0; k < variant.size(); k++) {
                Variant aVarient = variant.get(k);
                if (aVarient.isSelected) {
                    if (j == pos) {
                        selectedFeatureDynamicString.append(":").append(aVarient.variantId).append("|");
                    } else {
                        dynamicString.append(":").append(aVarient.variantId).append("|");
                    }
                }
            }
        }
        // Moving the clicked option's text to index 0 puts the changed feature first in the query.
        dynamicString.insert(0, selectedFeatureDynamicString);

        return dynamicString.toString();
    }

    private void fetchProduct(String url) {
        // Shown before the request and dismissed in onSuccess or onError.
        dialog = LoadingDialog.show(activity, "", "");
        TokenRequester.Listener<String> listener = new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                // Dismissed before parsing, so the dialog closes even when the response cannot be
                // read.
                try {
                    LoadingDialog.dismiss(dialog);
                    JSONObject jsonObject = JsonUtils.parseJsonObject(response);
                    // The app navigates only for status "1" with message "Success". Any other
                    // status and message pair shows the message as a toast, and a response missing
                    // either key is ignored silently.
                    if (jsonObject != null && jsonObject.has("status") && jsonObject.has("message")) {
                        if (jsonObject.getString("status").equalsIgnoreCase("1") && jsonObject.getString("message").equalsIgnoreCase("Success")) {
                            JSONObject data = JsonUtils.getJsonObject("data", jsonObject);
                            // This local variable shadows the field, so the adapter's own
                            // productId stays the same.
                            String productId = JsonUtils.optString("product_id", data);
                            String seoName = JsonUtils.optString("seo_name", data);
                            openProductDetail(productId, seoName);
                        } else {
                            Toast.makeText(activity, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(dialog);
            }

            @Override
            public String parseResponse(String response) {
                return response;
            }
        };
        TokenRequester tokenRequester = new TokenRequester(activity, listener);
        // GET
        tokenRequester.setMethod(Request.Method.GET);
        tokenRequester.fetch(url);
    }

    private void openProductDetail(String productId, String productName) {
        Fragment fragment = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("product_id", productId);
        bundle.putString("product_name", productName);
        fragment.setArguments(bundle);
        // activity must be a BaseActivity; any other Activity throws ClassCastException here.
        BaseActivity baseActivity = (BaseActivity) activity;
        // popBackStackImmediately runs before addFragmentUnique, which adds the new page under the
        // tag "product_detail".
        baseActivity.popBackStackImmediately();
        ((BaseActivity) activity).addFragmentUnique(fragment, "product_detail");
    }
}
