/*
 * Shows a product's options, such as sizes or colours, as list rows, each row holding one inflated
 * view per variant drawn as a thumbnail, a colour swatch or text. Selection lives in each
 * Variant's isSelected flag inside the shared featureLists, so taps change the caller's data in
 * place and then rebind every row. After a tap, the adapter either hands the choice to the current
 * ProductDetailsFragment (normal variants), opens the variant as a product ("G" options), or asks
 * the server for the matching sibling product and replaces the product page with it. Size charts
 * are fetched lazily on first bind and cached on the option.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.android.volley.toolbox.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.activities.SizeChartActivity;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.pdp.SizeChartBean;
import com.veldania.bean.pdp.Variant;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for showing varieties of size and colors
 **/
public class VariantsAdapter extends RecyclerView.Adapter<VariantsAdapter.SiblingViewHolder> {

    /**
     * One row per entry; its variants' isSelected flags are written directly by the click
     * listeners below.
     */
    private ArrayList<ProductOptions> featureLists;
    private Activity context;
    private String productId;
    /**
     * Chooses the tap path: true defers to ProductDetailsFragment.doAfterSelectVariant, false
     * rebuilds the product page here.
     */
    private boolean isNormalVariant;
    /**
     * When true, rows other than the last get an INVISIBLE divider, which keeps its space but
     * draws nothing.
     */
    private boolean isFromBottomSheet = false;
    /**
     * Shown by getSiblingProduct and dismissed in both of its response callbacks.
     */
    private LoadingDialog mProgress;

    /**
     * A value of "R" blanks the selected-value label next to the option name.
     */
    private String pdpType = "";

    public VariantsAdapter(Activity activity, ArrayList<ProductOptions> featureLists, String productId, String pdpType) {
        this.featureLists = featureLists;
        this.context = activity;
        this.productId = productId;
        this.pdpType = pdpType;
    }

    public void setNormalVariant(boolean normalVariant) {
        isNormalVariant = normalVariant;
    }

    public void setFromBottomSheet(boolean fromBottomSheet) {
        isFromBottomSheet = fromBottomSheet;
    }

    @Override
    public SiblingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sibling, parent, false);
        return new SiblingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SiblingViewHolder holder, final int position) {
        final ProductOptions productOptions = featureLists.get(position);
        // Both type fields are checked, so either one set to "G" gives the "Also Available"
        // heading.
        if ("G".equalsIgnoreCase(productOptions.optionTypeNew) || "G".equalsIgnoreCase(productOptions.optionType)) {
            holder.tvOptionName.setText("Also Available");
        } else {
            holder.tvOptionName.setText("Select " + productOptions.optionName);
        }
        // The holder may be recycled, so old variant views are cleared before this option's
        // variants are added; without this they would pile up on each rebind.
        holder.rgSibling.removeAllViews();
        // The chart is requested only once it is needed and not yet cached; a "failure" result
        // stores nothing, so the next bind asks again.
        if (productOptions.showSizeChart == 1 && productOptions.sizeChartBean == null) {
            ProductDetailUtils.getInstance(context).getSizeChart(context, productId, new NetworkRequestListener<SizeChartBean>() {
                @Override
                public void onResponse(SizeChartBean response, int id) {
                    if (AppUtils2.isNotEmpty(response)) {
                        if (!"failure".equalsIgnoreCase(response.result)) {
                            productOptions.sizeChartBean = response;
                            // Rebinding lets the check below find the cached bean and show the
                            // size-chart link.
                            VariantsAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
        if (productOptions.sizeChartBean != null) {
            holder.sizeChart.setVisibility(View.VISIBLE);
            holder.sizeChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sizeChartIntent = new Intent(context, SizeChartActivity.class);
                    Bundle sizeChartBundle = new Bundle();
                    // The product id is left out of the bundle when it is empty; the chart data
                    // always goes in.
                    if (AppUtils2.isNotEmpty(productId)) {
                        sizeChartBundle.putString("product_id", productId);
                    }
                    sizeChartBundle.putParcelable("sizechart_data", productOptions.sizeChartBean);
                    sizeChartIntent.putExtra("sizechart_info", sizeChartBundle);
                    context.startActivity(sizeChartIntent);
                }
            });
        } else {
            holder.sizeChart.setVisibility(View.GONE);
        }
        // Each variant gets its own freshly inflated view, so variants must be non-null; an empty
        // list leaves the row with only its heading.
        final ArrayList<Variant> siblingVariantList = productOptions.variants;
        for (int variantPosition = 0; variantPosition < siblingVariantList.size(); variantPosition++) {
            final View itemSiblingData = LayoutInflater.from(holder.rgSibling.getContext())
                    .inflate(R.layout.item_sibling_data, holder.rgSibling, false);
            final Variant variantBean = siblingVariantList.get(variantPosition);
            final View tvSiblingLayout = itemSiblingData.findViewById(R.id.ll_sibling_variant);
            TextView tvSibling = (TextView) itemSiblingData.findViewById(R.id.tv_sibling_variant);
            TextView tvSiblingThumbnail = (TextView) itemSiblingData.findViewById(R.id.tv_sibling_variant_name);
            ImageView viewSiblingColor = (ImageView) itemSiblingData.findViewById(R.id.view_sibling_color);
            final RadioButton rbSibling = (RadioButton) itemSiblingData.findViewById(R.id.rb_varient);
            ImageView viewSiblingThumbnail = (ImageView) itemSiblingData.findViewById(R.id.view_sibling_thumnail);
            LinearLayout llSiblingThumbnail = (LinearLayout) itemSiblingData.findViewById(R.id.ll_sibling_thumnail);

            // Radio-type options show a checked radio button and no background; other types use
            // the selected background drawable instead.
            if (variantBean.isSelected) {
                if (AppUtils2.isNotEmpty(productOptions.typeOption) && productOptions.typeOption.equalsIgnoreCase("radio")) {
                    rbSibling.setVisibility(View.VISIBLE);
                    rbSibling.setChecked(true);
                    tvSiblingLayout.setBackground(null);
                } else {
                    rbSibling.setVisibility(View.GONE);
                    tvSiblingLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_variant_selected));
                }
                tvSibling.setTextColor(context.getResources().getColor(R.color.black_primary));
                tvSibling.setText(Html.fromHtml("<font face='sans-serif-medium'>" + variantBean.variantName + "</font>"));
                // A pdpType of "R" blanks the label; "G" options blank it as well below,
                // overriding the ": name" text.
                if (AppUtils2.isNotEmpty(pdpType) && pdpType.equalsIgnoreCase("R")) {
                    holder.tvOptionValue.setText("");
                } else {
                    holder.tvOptionValue.setText(": " + variantBean.variantName);
                }
                if ("G".equalsIgnoreCase(productOptions.optionTypeNew) || "G".equalsIgnoreCase(productOptions.optionType)) {
                    holder.tvOptionValue.setText("");
                }
                // The tick colour contrasts with the swatch: black on white or light colours,
                // white on dark ones. Null or unparseable codes count as dark, because
                // isColorLight returns false for them.
                if ("#ffffff".equalsIgnoreCase(variantBean.hexColorCode) || isColorLight(variantBean.hexColorCode)) {
                    viewSiblingColor.setImageResource(R.drawable.ic_black_tick);
                } else {
                    viewSiblingColor.setImageResource(R.drawable.ic_white_tick);
                }

                // Selected thumbnails get a black border, unselected ones a light grey border.
                if (AppUtils2.isNotEmpty(variantBean.siblingThumbnail)) {
                    ((RoundedImageView) viewSiblingThumbnail).setBorderColor(Color.parseColor("#000000"));
                }
            } else {
                tvSibling.setTextColor(context.getResources().getColor(R.color.black_primary));
                tvSibling.setText(variantBean.variantName);
                // Unselected variants show no tick on their swatch.
                viewSiblingColor.setImageResource(0);
                if (AppUtils2.isNotEmpty(productOptions.typeOption) && productOptions.typeOption.equalsIgnoreCase("radio")) {
                    rbSibling.setVisibility(View.VISIBLE);
                    rbSibling.setChecked(false);
                    tvSiblingLayout.setBackground(null);
                } else {
                    rbSibling.setVisibility(View.GONE);
                    tvSiblingLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_variant_normal));
                }
                if (AppUtils2.isNotEmpty(variantBean.siblingThumbnail)) {
                    ((RoundedImageView) viewSiblingThumbnail).setBorderColor(Color.parseColor("#e0e0e0"));
                }
            }

            // Display mode, in priority order: a thumbnail if one is present, then a colour swatch
            // if the option enables the palette, otherwise plain text.
            boolean showColorPalette = productOptions.showColorPallet == 1;
            if (AppUtils2.isNotEmpty(variantBean.siblingThumbnail)) {
                llSiblingThumbnail.setVisibility(View.VISIBLE);
                tvSiblingThumbnail.setText(variantBean.variantName);
                tvSibling.setText("");
                viewSiblingColor.setVisibility(View.GONE);
                tvSibling.setVisibility(View.GONE);
                // The thumbnail carries the selection through its border, so the layout background
                // set above is dropped.
                tvSiblingLayout.setBackground(null);
                // An amount of "0" dims the thumbnail to alpha 51 of 255, roughly 20% opacity.
                if ("0".equalsIgnoreCase(variantBean.amount)) {
                    viewSiblingThumbnail.setImageAlpha(51);
                }
                ImageLoader mImageLoader = VolleySingleton.getInstance(holder.rgSibling.getContext()).getImageLoader();
                // Zero resource ids mean no placeholder and no error image while the Volley load
                // runs.
                mImageLoader.get(variantBean.siblingThumbnail, ImageLoader.getImageListener(viewSiblingThumbnail, 0, 0));
            } else if (showColorPalette) {
                llSiblingThumbnail.setVisibility(View.GONE);
                viewSiblingColor.setVisibility(View.VISIBLE);
                tvSibling.setVisibility(View.GONE);
                // Only a code containing "#" is parsed as a colour; anything else falls back to
                // the multicolour drawable.
                if (AppUtils2.isNotEmpty(variantBean.hexColorCode) && variantBean.hexColorCode.trim().length() > 0 && variantBean.hexColorCode.contains("#")) {
                    tvSibling.setVisibility(View.GONE);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(Color.parseColor(variantBean.hexColorCode)); // Changes this drawable to use a single color instead of a gradient
                    if ("#ffffff".equalsIgnoreCase(variantBean.hexColorCode)) {
                        // Pure white gets a 1dp grey outline, and other light colours get a 1dp
                        // outline in a darker shade of themselves, so the swatch edge stays
                        // visible.
                        gd.setStroke(AppUtils2.dpToPx(context, 1), Color.parseColor("#e0e0e0"));
                    } else if (isColorLight(variantBean.hexColorCode)) {
                        gd.setStroke(AppUtils2.dpToPx(context, 1), getDarkenColor(variantBean.hexColorCode));
                    }
                    gd.setCornerRadius(AppUtils2.dpToPx(context, 4));
                    viewSiblingColor.setBackground(gd);
                } else {
                    viewSiblingColor.setBackgroundResource(R.drawable.ic_multicolor);
                }
            } else {
                llSiblingThumbnail.setVisibility(View.GONE);
                tvSibling.setVisibility(View.VISIBLE);
                viewSiblingColor.setVisibility(View.GONE);
            }


            // Added only after it is fully configured. Its index in the row matches
            // variantPosition.
            holder.rgSibling.addView(itemSiblingData);
            // Copied into a final local so the click listener can refer to this variant's index.
            final int finalVariantPosition = variantPosition;
            itemSiblingData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    {
                        // Tapping a variant that is already selected does nothing.
                        if (!siblingVariantList.get(finalVariantPosition).isSelected) {
                            // Clearing every flag before setting one keeps at most one selected
                            // variant per option.
                            for (int i = 0; i < siblingVariantList.size(); i++) {
                                siblingVariantList.get(i).isSelected = false;
                            }
                            siblingVariantList.get(finalVariantPosition).isSelected = true;
                            if (AppUtils2.isNotEmpty(pdpType) && pdpType.equalsIgnoreCase("R")) {
                                holder.tvOptionValue.setText("");
                            } else {
                                holder.tvOptionValue.setText(": " + variantBean.variantName);
                            }
                            // Rebinds every row so backgrounds, ticks and borders match the new
                            // flags.
                            notifyDataSetChanged();
                            if (isNormalVariant) {
                                Fragment currentFrag = AppUtils2.getCurrentFragment(context);
                                if (currentFrag instanceof ProductDetailsFragment) {
                                    ((ProductDetailsFragment) currentFrag).doAfterSelectVariant(productOptions.optionId, siblingVariantList, finalVariantPosition);
                                }

                            } else {
                                // Uses the bind-time position. For "G" options the variant id is
                                // treated as a product id and opened directly, with no seo name.
                                if ("g".equalsIgnoreCase(featureLists.get(position).optionType) || "g".equalsIgnoreCase(featureLists.get(position).optionTypeNew)) {
                                    refreshPDP(siblingVariantList.get(finalVariantPosition).variantId, "");
                                } else {
                                    // Other options need a server lookup to find the product that
                                    // matches all current selections.
                                    onItemClick(holder, featureLists, position);
                                }
                            }
                        }
                    }
                }
            });
        }
        // The last row hides its divider. Other rows change the divider only in bottom-sheet mode
        // and otherwise leave its visibility as it is.
        if (position == featureLists.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            if (isFromBottomSheet) {
                holder.divider.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Any failure while building the URL or sending the request is logged and swallowed, so
     * nothing is fetched.
     */
    private void onItemClick(SiblingViewHolder holder, ArrayList<ProductOptions> featureLists, int position) {
        try {
            String selectedVariantIdString = getFinalUrl(featureLists, position);
            // The selection string is appended as built, with no URL encoding applied here.
            String url = ServiceUrls.siblingFeaturesUrl + this.productId + "&getSiblingProduct=1&selectedSfString=" + selectedVariantIdString + "&platform=A";
            getSiblingProduct(url);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Builds one segment per option: its optionId followed by ":variantId|" for each selected
     * variant, with the tapped option's segment moved to the front. For example, size 10 with 101
     * selected and colour 20 with 205 selected, tapped at position 1, gives "20:205|10:101|". An
     * option with nothing selected adds only its id.
     */
    private String getFinalUrl(ArrayList<ProductOptions> featureLists, int position) {
        StringBuffer formattedOthers = new StringBuffer();
        StringBuffer selectedOption = new StringBuffer();
        for (int j = 0; j < featureLists.size(); j++) {
            ProductOptions productOptions = featureLists.get(j);
            if (j == position) {
                selectedOption.append(productOptions.optionId);
            } else {
                formattedOthers.append(productOptions.optionId);
            }
            ArrayList<Variant> variants = productOptions.variants;
            for (int k = 0; k < variants.size(); k++) {
                Variant variantBean = variants.get(k);
                if (variantBean.isSelected) {
                    if (j == position) {
                        selectedOption.append(":" + variantBean.variantId + "|");
                    } else {
                        formattedOthers.append(":" + variantBean.variantId + "|");
                    }
                }
            }
        }
        formattedOthers.insert(0, selectedOption);
        return formattedOthers.toString();
    }

    private void getSiblingProduct(String url) {
        // The dialog is dismissed in both onResponse and onError, so it closes however the request
        // ends.
        mProgress = LoadingDialog.show(context, "", "");
        NetworkRequest.ResponseListener listener = new NetworkRequest.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    LoadingDialog.dismiss(mProgress);
                    JSONObject jsonObject = JsonUtils.parseJsonObject(response);
                    // A reply missing either key is ignored apart from closing the dialog. Status
                    // "1" with message "Success" opens the returned product; any other combination
                    // shows the message as a toast.
                    if (jsonObject.has("status") && jsonObject.has("message")) {
                        if (jsonObject.getString("status").equalsIgnoreCase("1") && jsonObject.getString("message").equalsIgnoreCase("Success")) {
                            JSONObject data_Bean = JsonUtils.getJsonObject("data", jsonObject);
                            String newProductId = JsonUtils.optString("product_id", data_Bean);
                            String seo_name = JsonUtils.optString("seo_name", data_Bean);
                            refreshPDP(newProductId, seo_name);
                        } else {
                            Toast.makeText(context, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(mProgress);
            }

            @Override
            public String parseData(String response) throws JSONException {
                // The raw body is passed through unchanged, and JSON parsing happens in
                // onResponse.
                return response;
            }
        };
        final NetworkRequest<String> request = new NetworkRequest<>(context, String.class, listener);
        request.setRequestMethod(Request.Method.GET);
        request.execute(url);
    }

    @Override
    public int getItemCount() {
        return featureLists.size();
    }

    /**
     * Pops the current fragment before adding the new one, so the product page is replaced rather
     * than stacked. The context must be a VeldaniaBaseActivity.
     */
    private void refreshPDP(String productId, String seoName) {
        // The seo name goes in under "product_name"; it is empty when the call comes from the "G"
        // path.
        ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("product_id", productId);
        bundle.putString("product_name", seoName);
        productDetailsFragment.setArguments(bundle);
        ((VeldaniaBaseActivity) context).popCurrentFragment();
        ((VeldaniaBaseActivity) context).addFragment(productDetailsFragment, "product_detail");
    }

    class SiblingViewHolder extends RecyclerView.ViewHolder {

        TextView tvOptionName, tvOptionValue;
        LinearLayout rgSibling, llparent;
        View divider;
        View sizeChart;

        public SiblingViewHolder(View itemView) {
            super(itemView);
            tvOptionName = (TextView) itemView.findViewById(R.id.tv_varientOption);
            tvOptionValue = (TextView) itemView.findViewById(R.id.tv_varientValue);
            rgSibling = (LinearLayout) itemView.findViewById(R.id.radio_group);
            llparent = (LinearLayout) itemView.findViewById(R.id.ll_parent);
            divider = (View) itemView.findViewById(R.id.divider);
            sizeChart = (View) itemView.findViewById(R.id.tv_size_chart);
        }
    }

    /**
     * Computes luminance as the weighted sum 0.299R + 0.587G + 0.114B over 255, and treats the
     * colour as light when luminance exceeds 0.5. For example, "#ffff00" gives 0.886, which is
     * light, while "#0000ff" gives 0.114, which is dark. A null or unparseable colour returns
     * false.
     */
    private boolean isColorLight(String color) {
        boolean isLight = false;
        try {
            if (color != null) {
                int intColor = Color.parseColor(color);
                double lumincance = (0.299 * Color.red(intColor) + 0.587 * Color.green(intColor)
                        + 0.114 * Color.blue(intColor)) / 255;
                double lightness = 1 - lumincance;
                if (lightness < 0.5) {
                    isLight = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLight;
    }

    /**
     * Scales the HSV value by 0.8 and keeps hue and saturation. For example, "#ffff00" becomes
     * about "#cccc00". If the code cannot be parsed, it returns light grey "#e0e0e0".
     */
    private int getDarkenColor(String color) {
        int darkenColor = (Color.parseColor("#e0e0e0"));
        try {
            int intColor = Color.parseColor(color);
            float hsv[] = new float[3];
            Color.colorToHSV(intColor, hsv);
            hsv[2] = hsv[2] * 0.8f; // value component
            darkenColor = Color.HSVToColor(hsv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return darkenColor;
    }
}
