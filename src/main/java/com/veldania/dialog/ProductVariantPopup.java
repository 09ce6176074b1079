/*
 * Builds a plain Dialog for adding one product to the cart. It shows the image, name and prices,
 * plus one row for each product option that has variants. Tapping a row opens a second list dialog
 * where the user picks a variant. selectedOptions maps each option id to the chosen variant id (""
 * until one is picked) and is shared by row building, the picker and add to cart. Add to cart
 * turns the map into a JSON object for the callback, or reopens the picker for the first option
 * not yet chosen. View product opens the detail fragment instead.
 */
package com.veldania.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.StringListAdapter;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.pdp.ProductVariants;
import com.veldania.bean.pdp.Variant;
import com.veldania.bean.plp.ProductBean;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProductVariantPopup {

    /**
     * This is assigned only in showAddToCartPopup; addToCart reads its children by index, so they
     * must come from the same popup.
     */
    private LinearLayout optionsLayout;
    /**
     * Insertion order follows the option order in addOptionViews, and addToCart relies on that to
     * match entry i with row i. Nothing in this class removes entries.
     */
    private LinkedHashMap<String, String> selectedOptions = new LinkedHashMap();
    private Activity activity;
    private GenericItemListener<JSONObject> callback;
    private ProductBean product;

    public ProductVariantPopup(Activity activity, ProductBean product, GenericItemListener<JSONObject> callback) {
        this.activity = activity;
        this.callback = callback;
        this.product = product;
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Matches the tapped header's tag against each option id, ignoring case, and opens the picker
     * for each option that matches.
     */
    private void onOptionTagClicked(ArrayList<ProductOptions> options, TextView headerTxt, View v) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).optionId.equalsIgnoreCase(headerTxt.getTag().toString()))
                showVariantPicker(options.get(i).variants, headerTxt, options.get(i).optionName, options.get(i).optionId);
        }
    }

    /**
     * Walks selectedOptions in insertion order. The counter i advances only after an option is
     * stored, so when an unpicked option is found, i still points at its row and its place in the
     * option list.
     */
    private void addToCart(ProductVariants productVariants, Dialog dialog, View view) {

        int i = 0;
        try {
            JSONObject object = new JSONObject();
            ArrayList<ProductOptions> optionsArrayList = productVariants.variants;

            if (AppUtils2.isNotEmpty(selectedOptions)) {
                for (Map.Entry<String, String> entry : selectedOptions.entrySet()) {
                    try {
                        String optionId = entry.getKey();
                        String variantId = entry.getValue();
                        // The row's second child is the header TextView whose tag holds the option
                        // id, as set in addOptionViews.
                        TextView textView = (TextView) ((RelativeLayout) optionsLayout.getChildAt(i))
                                .getChildAt(1);

                        // An option without a selection opens its picker instead of adding to cart
                        if (variantId.equalsIgnoreCase("")) {
                            // The picker opens only if option i in the list has the same id as the
                            // row's tag; otherwise the user gets a toast instead.
                            if (AppUtils2.isNotEmpty(optionsArrayList) && AppUtils2.isNotEmpty(optionsArrayList.get(i)
                                    .optionId) && optionsArrayList.get(i).optionId.equalsIgnoreCase(textView
                                    .getTag().toString())) {
                                ArrayList<Variant> variants = optionsArrayList.get(i).variants;
                                showVariantPicker(variants, textView, optionsArrayList.get(i).optionName, optionsArrayList.get(i).optionId);
                            } else {
                                Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                            }
                            // Returning here skips the callback and keeps the dialog open, so the
                            // user can finish choosing.
                            return;
                        }
                        // For example, picks {size: 12, colour: 7} build the object
                        // {"size":"12","colour":"7"}.
                        object.put(optionId, variantId);

                        i++;
                    } catch (Exception e) {
                        Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
            // A product with no option rows leaves the map empty, so the callback gets an empty
            // JSON object with 0 as its second argument.
            callback.onResult(object, 0);
            dialog.dismiss();
        } catch (Exception e) {
            LogUtils.logException(e);
            LogUtils.logCrashlytics("Exception in AddtoCart PDP");
        }
    }

    private void viewProduct(Dialog dialog, View view) {
        // The cast below needs the activity to be a BaseActivity; any other activity throws a
        // ClassCastException.
        Fragment fragment = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("product_name", product.productName);
        bundle.putString("product_id", product.productId);
        fragment.setArguments(bundle);

        ((BaseActivity) activity).addFragmentUnique(fragment, "default");
        dialog.dismiss();
    }

    /**
     * The chosen variant's name replaces the option name in the row header, and its id overwrites
     * the "" placeholder, so picking again simply replaces the earlier choice.
     */
    private void onVariantSelected(TextView headerTxt, ArrayList<Variant> variants, String optionId, Dialog dialog, AdapterView<?> adapterView, View view,
                                   int position, long l) {
        headerTxt.setText(variants.get(position).variantName);
        selectedOptions.put(optionId, variants.get(position).variantId);

        if (dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * Inflates one row for each option, but adds it to optionsLayout only when that option has
     * variants. A row with no variants is built and then dropped.
     */
    private void addOptionViews(ProductVariants mVariants) {
        ArrayList<ProductOptions> options = mVariants.variants;

        if (AppUtils2.isNotEmpty(options)) {
            int size = options.size();

            for (int i = 0; i < size; i++) {
                LayoutInflater inflater = activity.getLayoutInflater();
                View optionsView = inflater.inflate(
                        R.layout.layout_product_variant_dialog, optionsLayout, false);
                ProductOptions variant = options.get(i);
                TextView textView = (TextView) optionsView.findViewById(R.id.tv_variant_name);
                // The name label stays hidden; the header shows the option name until a variant is
                // picked, then shows the variant name.
                textView.setVisibility(View.GONE);

                if (AppUtils2.isNotEmpty(variant.variants)) {
                    TextView optionValueHeader = (TextView) optionsView
                            .findViewById(R.id.tv_variant_value);
                    optionValueHeader.setText(variant.optionName);
                    optionValueHeader.setTag(variant.optionId);
                    // The empty string marks the option as not yet chosen; addToCart looks for
                    // exactly this value.
                    selectedOptions.put(variant.optionId, "");

                    optionValueHeader.setOnClickListener(v -> onOptionTagClicked(options, optionValueHeader, v));
                }

                if (options.get(i).variants.size() > 0) {
                    optionsLayout.addView(optionsView);
                }
            }
        }
    }

    /**
     * Returns without showing anything if the activity is no longer alive. The names are added in
     * the same order as variants, so the tapped position indexes straight back into variants.
     */
    private void showVariantPicker(ArrayList<Variant> variants, TextView headerTxt, String optionName, String optionId) {
        if (!AppUtils2.isContextAlive(activity))
            return;
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.sort);
        ListView listView = dialog.findViewById(R.id.lv);
        ArrayList<String> strVariants = new ArrayList<>();
        for (int j = 0; j < variants.size(); j++) {
            strVariants.add(j, variants.get(j).variantName);
        }
        listView.setAdapter(new StringListAdapter(activity, strVariants,
                8));
        listView.setCacheColorHint(0);

        listView.setOnItemClickListener((adapterView, view, position, l) -> onVariantSelected(headerTxt, variants, optionId, dialog, adapterView, view, position, l));

        // Cancelling the picker leaves the option's entry unchanged, so an option never chosen
        // stays "".
        dialog.setCancelable(true);
        dialog.setTitle(optionName);
        dialog.show();
    }

    /**
     * The public entry point: it builds and shows the popup for product. The rows and the add to
     * cart action both use mVariants.
     */
    public void showAddToCartPopup(ProductVariants mVariants) {

        if (!AppUtils2.isContextAlive(activity))
            return;
        final Dialog addToCartDialog = new Dialog(activity);
        addToCartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (addToCartDialog.getWindow() != null) {
            addToCartDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
        }

        addToCartDialog.setContentView(R.layout.custom_add_cart_popup);

        LinearLayout cross = (LinearLayout) addToCartDialog
                .findViewById(R.id.cross_popup);
        TextView headerName = (TextView) addToCartDialog
                .findViewById(R.id.header_text);
        ImageView imageUrl = (ImageView) addToCartDialog
                .findViewById(R.id.product_image);
        optionsLayout = (LinearLayout) addToCartDialog
                .findViewById(R.id.option_list_layout);

        TextView addToCart = (TextView) addToCartDialog
                .findViewById(R.id.add_to_cart);
        TextView viewProduct = (TextView) addToCartDialog
                .findViewById(R.id.view_product);

        TextView mListPrice = (TextView) addToCartDialog
                .findViewById(R.id.tv_list_price);
        TextView mRetailPrice = (TextView) addToCartDialog
                .findViewById(R.id.tv_price);
        TextView mSpecialPrice = (TextView) addToCartDialog
                .findViewById(R.id.tv_third_price);

        try {
            RequestManager.loadImageWithPlaceholder(activity, product.imageUrl, imageUrl, R.drawable.loading_icon, R.drawable.loading_icon);

            headerName.setText(product.productName);

            // A null or empty price string skips parsing and keeps 0, and so does an exception
            // while parsing; the other two prices are handled the same way.
            int listPrice = 0;
            if (product.listPrice != null && !product.listPrice.equals("")) {
                try {
                    listPrice = NumberUtils.parseIntOrZero(product.listPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int retailPrice = 0;
            if (product.price != null && !product.price.equals("")) {
                try {
                    retailPrice = NumberUtils.parseIntOrZero(product.price);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int specialPrice = 0;
            if (product.thirdPrice != null
                    && !product.thirdPrice.equals("")) {
                try {
                    specialPrice = NumberUtils.parseIntOrZero(product.thirdPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AppUtils2.setPriceTexts(activity, listPrice, retailPrice, specialPrice, mListPrice, mRetailPrice, mSpecialPrice);

            // Everything in this try block shares one catch, so an earlier failure skips the
            // option rows, yet the dialog is still wired and shown.
            if (AppUtils2.isNotEmpty(mVariants)) {
                addOptionViews(mVariants);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        cross.setOnClickListener(v -> dismissDialog(addToCartDialog, v));
        // mVariants is captured as it was passed in; if it is null, addToCart's own catch logs the
        // failure and the dialog stays open.
        addToCart.setOnClickListener(v -> addToCart(mVariants, addToCartDialog, v));
        viewProduct.setOnClickListener(v -> viewProduct(addToCartDialog, v));

        addToCartDialog.show();


    }
}
