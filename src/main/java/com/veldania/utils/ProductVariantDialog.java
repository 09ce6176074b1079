/*
 * Shows a popup for adding one product to the cart, with its image, name, prices and a row for
 * each option that has variants. showDialog builds the popup and calls setUpVariants, which adds
 * those rows and stores an empty value for each such option's id in selecetedVariant. Tapping a
 * row opens showVariantOption, and picking an entry there stores the chosen variant id in the same
 * map. The buy button reads the map in insertion order next to the rows in llVariants, then passes
 * a JSON object of option id to variant id to the AddToCartInterface callback.
 */
package com.veldania.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.StringListAdapter;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.pdp.ProductVariants;
import com.veldania.bean.pdp.Variant;
import com.veldania.bean.PLP.ProductBean;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.listener.AddToCartInterface;
import com.veldania.network.VolleySingleton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ProductVariantDialog {

    private final String TAG = ProductVariantDialog.class.getName();
    private Activity activity;
    private ImageLoader imageLoader; // Volley image loader
    private LinearLayout llVariants;
    private AddToCartInterface addToCartInterface;
    /**
     * Maps option id to chosen variant id, where an empty string means nothing is picked yet. Its
     * insertion order matches the order rows are added to llVariants, and the buy handler pairs
     * the nth entry with the nth row. Being a field, it keeps its entries across repeated
     * showDialog calls on one instance.
     */
    private LinkedHashMap<String, String> selecetedVariant = new LinkedHashMap<>();
    private ProductBean product;
    public ProductVariantDialog(Activity activity, ProductBean product, AddToCartInterface addToCartInterface) {
        this.activity = activity;
        this.addToCartInterface = addToCartInterface;
        this.product = product;
        //..Set Up The Image Loader For Volley
        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
    }

    /**
     * Methods Shows Custom Dialog For Product Variants
     *
     * @param productVariants
     */
    public void showDialog(final ProductVariants productVariants) {
        ImageView image;
        LinearLayout close;
        TextView header;
        TextView tv_list_price;
        TextView tv_price;
        TextView tv_third_price;

        TextView buy;
        TextView viewProduct;
        // The dialog is local to this call and captured by each click listener below, so each
        // listener dismisses its own popup. With no title and a transparent window background, the
        // custom_add_cart_popup layout draws the whole popup.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_add_cart_popup);
        close = (LinearLayout) dialog.findViewById(R.id.cross_popup);

        header = (TextView) dialog.findViewById(R.id.header_text);
        image = (ImageView) dialog.findViewById(R.id.product_image);
        llVariants = (LinearLayout) dialog.findViewById(R.id.option_list_layout);
        buy = (TextView) dialog.findViewById(R.id.add_to_cart);
        viewProduct = (TextView) dialog.findViewById(R.id.view_product);
        tv_list_price = (TextView) dialog.findViewById(R.id.tv_list_price);
        tv_price = (TextView) dialog.findViewById(R.id.tv_price);
        tv_third_price = (TextView) dialog.findViewById(R.id.tv_third_price);


        // Any failure while filling the image, name, prices or option rows is printed and skipped,
        // so the popup still opens with its click handlers attached.
        try {
            //..Loading Image First Time  From Network
            imageLoader.get(product.imageUrl,
                    ImageLoader.getImageListener(image, R.drawable.loading_icon,
                            R.drawable.loading_icon));

            //Setting up Header
            header.setText(product.productName);

            // Each price string is parsed only when it is non-null and non-empty. A missing value,
            // or one whose parse throws, leaves that price at 0 before all three go to
            // AppUtils2.setPriceTexts.
            int listPrice = 0;
            if (product.listPrice != null && !product.listPrice.equals("")) {
                try {
                    listPrice = NumberUtils.parseIntOrZero(product.listPrice);
                } catch (Exception e) {
                    listPrice = 0;
                    e.printStackTrace();
                }
            }

            int price = 0;
            if (product.price != null && !product.price.equals("")) {
                try {
                    price = NumberUtils.parseIntOrZero(product.price);
                } catch (Exception e) {
                    price = 0;
                    e.printStackTrace();
                }
            }

            int thirdPrice = 0;
            if (product.thirdPrice != null && !product.thirdPrice.equals("")) {
                try {
                    thirdPrice = NumberUtils.parseIntOrZero(product.thirdPrice);
                } catch (Exception e) {
                    thirdPrice = 0;
                    e.printStackTrace();
                }
            }

            AppUtils2.setPriceTexts(activity, listPrice, price, thirdPrice, tv_list_price, tv_price, tv_third_price);

            // Rows are added only when productVariants passes AppUtils2.isNotEmpty. On a fresh
            // instance with no rows, buy sends an empty JSON object.
            if (AppUtils2.isNotEmpty(productVariants))
                setUpVariants(productVariants);
        } catch (Exception e) {
            e.printStackTrace();
        }

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    JSONObject j = new JSONObject();
                    // Options are read at the same index as the map entry, so a missing choice can
                    // reopen that option's picker. When productVariants is null, that branch is
                    // skipped and a toast is shown instead.
                    ArrayList<ProductOptions> productOptionsList = productVariants != null ? productVariants.variants : null;

                    if (AppUtils2.isNotEmpty(selecetedVariant)) {
                        Set set = selecetedVariant.entrySet();
                        Iterator i = set.iterator();
                        int valueKeyHashmapCount = 0;
                        // Entry n is paired with row n of llVariants, and the row's child at index
                        // 1 is taken as the value TextView whose tag holds the option id. For
                        // example, with rows for c1 and s1 and only v9 picked, the map is {c1=v9,
                        // s1=""}. c1=v9 goes into j; s1 then reopens the s1 picker if option 1 in
                        // the list has id s1, or shows a toast if not.
                        while (i.hasNext())
                        {
                            try {
                                RelativeLayout relativeLayoutVariantOptionTextView = (RelativeLayout) llVariants.getChildAt(valueKeyHashmapCount);
                                TextView textviewForVariantValue = (TextView) relativeLayoutVariantOptionTextView.getChildAt(1);
                                Map.Entry me = (Map.Entry) i.next();
                                String key = (String) me.getKey();
                                String value = (String) me.getValue();
                                // An empty value means the option was never picked. The method
                                // returns before addProduct, so a partial selection never reaches
                                // the cart and the popup stays open.
                                if (value.equalsIgnoreCase("")) {
                                    if (AppUtils2.isNotEmpty(productOptionsList) &&
                                            AppUtils2.isNotEmpty(productOptionsList.get(valueKeyHashmapCount).optionId) &&
                                            productOptionsList.get(valueKeyHashmapCount).optionId.equalsIgnoreCase(textviewForVariantValue.getTag().toString())) {
                                        showVariantOption(productOptionsList.get(valueKeyHashmapCount).variants, textviewForVariantValue, productOptionsList.get(valueKeyHashmapCount).optionName, productOptionsList.get(valueKeyHashmapCount).optionId);
                                    } else {
                                        Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                                    }
                                    return;
                                }
                                j.put(key, value);
                                valueKeyHashmapCount++;

                            } catch (Exception e) {
                                // Any exception while pairing an entry with its row also stops the
                                // add, with the same toast.
                                Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                                return;
                            }

                        }
                    }
                    // Reached only when every entry has a value or the map is empty. The popup
                    // closes only if the callback returns without throwing.
                    addToCartInterface.addProduct(j);
                    dialog.dismiss();
                } catch (Exception e) {
                    LogUtils.logException(e);
                    LogUtils.logException("Exception in AddtoCart PDP");
                }
            }
        });
        viewProduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens product details by name and id. This requires the activity to be a
                // VeldaniaBaseActivity.
                ProductDetailFragment f = new ProductDetailFragment();
                Bundle b = new Bundle();
                b.putString("product_name", product.productName);
                b.putString("product_id", product.productId);
                f.setArguments(b);
                ((VeldaniaBaseActivity) activity).addFragment(f, "default");
                dialog.dismiss();
            }
        });

        // Shows The PopUp
        dialog.show();
    }

    /**
     * Opens a list dialog titled variantName that shows the variant names in variantList order.
     * Picking position p writes that variant's name into txtVariant and stores its variantId under
     * variantKey, replacing any earlier choice. Closing without a pick leaves the stored value
     * unchanged.
     */
    public void showVariantOption(final ArrayList<Variant> variantList,
                                  final TextView txtVariant, String variantName,
                                  final String variantKey) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.sort);
        ListView lv = (ListView) dialog.findViewById(R.id.lv);
        ArrayList<String> variantLV = new ArrayList<>();
        for (int i = 0; i < variantList.size(); i++) {
            variantLV.add(i, variantList.get(i).variantName);
        }
        StringListAdapter adapter = new StringListAdapter(activity, variantLV, 8);
        lv.setAdapter(adapter);
        lv.setCacheColorHint(0);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                txtVariant.setText(variantList.get(position).variantName);
                selecetedVariant.put(variantKey, variantList.get(position).variantId);
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

            }
        });
        dialog.setCancelable(true);
        dialog.setTitle(variantName);
        dialog.show();
    }

    /**
     * Builds one row per entry in productVariants.variants. A row is added only when its option's
     * variants list is non-null and non-empty. The map entry and click handler are set up only
     * when AppUtils2.isNotEmpty accepts that list.
     */
    private void setUpVariants(final ProductVariants productVariants) {
        final ArrayList<ProductOptions> productOptionsList = productVariants.variants;
        if (AppUtils2.isNotEmpty(productOptionsList))
            for (int i = 0, n = productOptionsList.size(); i < n; i++) {
                View view = activity.getLayoutInflater().inflate(R.layout.layout_product_variant_dialog, null);
                ProductOptions productOptions = productOptionsList.get(i);
                TextView variantName = (TextView) view.findViewById(R.id.tv_variant_name);
                // The label is hidden. The value TextView shows the option name until a variant is
                // picked, and its tag carries the option id used to match the row back to its
                // option.
                variantName.setVisibility(View.GONE);
                if (AppUtils2.isNotEmpty(productOptions.variants)) {
                    final TextView variantValue = (TextView) view.findViewById(R.id.tv_variant_value);
                    variantValue.setText(productOptions.optionName);
                    variantValue.setTag(productOptions.optionId);
                    // An empty value marks the option as not yet chosen, and buy refuses to add
                    // while any such value remains. If an optionId repeats, the map keeps one
                    // entry at its first position, but a second row is still added.
                    selecetedVariant.put(productOptions.optionId, "");
                    variantValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The option is found by tag, not by the loop index i. A picker opens
                            // for each option whose id matches, ignoring case.
                            for (int positionOfVariant = 0; positionOfVariant < productOptionsList.size(); positionOfVariant++) {
                                if (productOptionsList.get(positionOfVariant).optionId.equalsIgnoreCase(variantValue.getTag().toString())) {
                                    showVariantOption(productOptionsList.get(positionOfVariant).variants, variantValue, productOptionsList.get(positionOfVariant).optionName, productOptionsList.get(positionOfVariant).optionId);
                                }
                            }
                        }
                    });
                }
                if (productOptionsList.get(i).variants != null && productOptionsList.get(i).variants.size() > 0)
                    llVariants.addView(view);
            }
    }
}
