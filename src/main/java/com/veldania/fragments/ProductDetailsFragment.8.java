package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.veldania.R;
import com.veldania.adapter.ExtendedWarrantyAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.adapter.VariantsAdapter;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.BulkDiscount;
import com.veldania.bean.PDP.ExtendedWarranty;
import com.veldania.bean.PDP.ProductCondition;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.PDP.Variant;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener,
        GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

    private Activity activity;
    private TextView btnAddToCart, btnBuyNow;
    private List<ExtendedWarranty> extendedWarrantyList;
    private boolean isWarrentyAdd;
    private ExtendedWarrantyAdapter extendedWarrantyAdapter;
    private ProductInfoBean productInfoBean;
    private ImageLoader imageLoader;
    private boolean isBuyNow = false;
    private VariantsAdapter variantAdapter;
    private BottomSheetDialog bottomSheetDialog;
    private String selectedVariant = null;
    private TableLayout tlProductCondition, tlBulkDiscount;
    private TextView tvProductTitle;
    private View viewRlBulkDiscountBlock, viewProductCondition;

    private CustomProgressDialog mProgress;
    public static String PAGE_NAME = "pdp";
    private List<PersonalizeProductBean> comboTotalList;
    private String productId;
    private String productName;
    private Switch switchVipGold;

    /**
     * Builds the option sheet. It has one block per combo entry when combo items exist, or a
     * single block for this product otherwise. Each block has its own variant list.
     */
    private void buildOptionSheet(final String product_id, final boolean isOnlyAddToCart) {

        final View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_pdp_variants, null);
        LinearLayout ll_variant = sheetView.findViewById(R.id.ll_variant);
        if (Utils.objectValidator(comboTotalList) && comboTotalList.size() > 0) {

            View view;
            int count = 0;
            for (PersonalizeProductBean comboproductInfoBean : comboTotalList) {
                view = getLayoutInflater().inflate(R.layout.layout_pdp_variants, ll_variant, false);
                view.setVisibility(View.VISIBLE);
                ImageView iv_product_image = view.findViewById(R.id.iv_product_image);
                TextView tv_product_name = view.findViewById(R.id.tv_product_name);
                iv_product_image.setVisibility(View.VISIBLE);
                tv_product_name.setVisibility(View.VISIBLE);
                tv_product_name.setText(comboproductInfoBean.productName);
                if (Utils.objectValidator(comboproductInfoBean.fullImageUrl)) {
                    imageLoader.get(comboproductInfoBean.fullImageUrl, ImageLoader.getImageListener(iv_product_image, R.drawable.loading_icon, R.drawable.loading_icon));

                }
                RecyclerView rvsbVariant = (RecyclerView) view.findViewById(R.id.rv_sbvariant);
                setUpVariantView(rvsbVariant, comboproductInfoBean.productOptions, true);
                count++;
                // A divider is shown under every block except the last. For 3 combo entries, the
                // first two get one.
                if (count != comboTotalList.size()) {
                    view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                }
                ll_variant.addView(view);
            }
        } else {
            View view = getLayoutInflater().inflate(R.layout.layout_pdp_variants, ll_variant, false);
            view.setVisibility(View.VISIBLE);
            ImageView iv_product_image = view.findViewById(R.id.iv_product_image);
            TextView tv_product_name = view.findViewById(R.id.tv_product_name);
            iv_product_image.setVisibility(View.VISIBLE);
            tv_product_name.setVisibility(View.VISIBLE);
            tv_product_name.setText(productInfoBean.productName);

            if (productInfoBean.imageUrls != null && productInfoBean.imageUrls.length > 0) {
                String productImage = productInfoBean.imageUrls[0];
                if (Utils.objectValidator(productImage)) {
                    imageLoader.get(productImage, ImageLoader.getImageListener(iv_product_image, R.drawable.loading_icon, R.drawable.loading_icon));
                }
            }
            RecyclerView rvsbVariant = (RecyclerView) view.findViewById(R.id.rv_sbvariant);
            setUpVariantView(rvsbVariant, productInfoBean.productOptions, true);
            ll_variant.addView(view);

        }
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        // Back closes the sheet and clears the combo list. Returning true consumes every key while
        // the sheet is open, not just back.
        bottomSheetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if (comboTotalList != null) {
                        comboTotalList.clear();
                    }
                }
                return true;
            }
        });
        bottomSheetDialog.setContentView(sheetView);
        sheetView.findViewById(R.id.iv_cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                if (comboTotalList != null) {
                    comboTotalList.clear();
                }
            }
        });


        sheetView.findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionAddToCart(product_id, isOnlyAddToCart);
            }
        });


        // The parent exists only after setContentView, so this must stay after that call.
        View parentView = (View) sheetView.getParent();
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(parentView);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // A swipe down resets the sheet to collapsed and then dismisses it. Unlike back
                // and the cross, this path leaves comboTotalList as it is.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetDialog.dismiss();
                }

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

    }

    /**
     * Called after a variant is picked. It restores the default button labels, records the choice
     * and redraws the list.
     */
    public void doAfterSelectVariant(String variantName, ArrayList<Variant> variantList, int position) {
        btnAddToCart.setText(getString(R.string.add_to_cart));
        btnBuyNow.setText(getString(R.string.buy_now));
        selectedVariant = variantName;
        if (variantAdapter != null)
            variantAdapter.notifyDataSetChanged();

        // An image lookup runs only for variants that have a colour code. The variant id is passed
        // first and the variant name second.
        if (Utils.objectValidator(variantList.get(position).hexColorCode))
            getColorVariant(variantList.get(position).variantId, variantName);

    }

    private void actionBuyNow(String product_id) {
        int selQty = productInfoBean.selectedQty;
        isBuyNow = true;
        actionAddToCart(product_id, true);
    }

    /**
     * Builds an optionId to variantId map for the add-to-cart request. It takes the first selected
     * variant of each option. It returns the map only once every option in the list has a
     * selection. It returns null for a null or empty list, or if any option has no selection or no
     * variants. Example: 3 options with 2 selected gives null.
     */
    private JSONObject getVariantData(ArrayList<ProductOptions> optionList) {
        try {
            if (optionList != null && optionList.size() > 0) {
                JSONObject selectedOptionsId = new JSONObject();
                int selectedCount = 0;
                for (ProductOptions productOptions : optionList) {
                    if (productOptions.variants != null && productOptions.variants.size() > 0) {
                        for (Variant variant : productOptions.variants) {
                            if (variant.isSelected) {
                                selectedOptionsId.put(variant.optionId, variant.variantId);
                                ++selectedCount;
                                break;
                            }
                        }
                    }
                    // This check runs after each option. The map is returned as soon as the count
                    // reaches the list size, so it can only succeed on the last option.
                    if (optionList.size() == selectedCount) {
                        return selectedOptionsId;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Order matters: internet check, then the main product's options, then the progress dialog,
     * then combo options, warranty and the sheet. Every early return after the progress dialog is
     * shown must dismiss it first.
     */
    private void actionAddToCart(String product_id, boolean isOnlyAddToCart) {
        //Validation
        if (!Utils.checkInternetConnection(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            int selQty = productInfoBean.selectedQty;
            CartProductBean cartProductBean = new CartProductBean();
            cartProductBean.product_id = product_id;
            // A quantity of 0 is sent as 1, and this adjusted value is also used for combo and
            // warranty lines.
            if (selQty == 0) {
                selQty = 1;
            }
            cartProductBean.quantity = selQty;
            if (productInfoBean.productOptions != null && productInfoBean.productOptions.size() > 0) {
                JSONObject selectedOptionsId = getVariantData(productInfoBean.productOptions);
                // If options are incomplete, the sheet is shown to collect them. If the sheet is
                // already open, only a prompt is shown, so a second sheet is never stacked on it.
                if (!Utils.objectValidator(selectedOptionsId)) {
                    // Closes any progress dialog left from an earlier attempt before prompting.
                    CustomProgressDialog.dismiss(mProgress);
                    if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                        Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                    } else {
                        buildOptionSheet(product_id, isOnlyAddToCart);
                        bottomSheetDialog.show();
                    }
                    return;
                }
                cartProductBean.selectedOptionsId = selectedOptionsId;
            }


            mProgress = CustomProgressDialog.show(activity, "", "");

            CartBean cartBean = new CartBean();
            cartBean.cartProductList = new ArrayList<>();
            if (Utils.objectValidator(comboTotalList) && comboTotalList.size() > 0) {
                // Entry 0 is skipped, so only entries from index 1 on become extra cart lines.
                // Each extra line uses the main product's quantity: with 3 entries and selQty 2,
                // two lines of quantity 2 are added.
                for (int i = 1; i < comboTotalList.size(); i++) {
                    PersonalizeProductBean comboproductInfoBean = comboTotalList.get(i);
                    CartProductBean comboproductBean = new CartProductBean();
                    comboproductBean.product_id = comboproductInfoBean.productId;
                    comboproductBean.quantity = selQty;
                    if (comboproductInfoBean.productOptions != null && comboproductInfoBean.productOptions.size() > 0) {
                        JSONObject selectedOptionsId = getVariantData(comboproductInfoBean.productOptions);
                        // A combo item without a full option selection stops the whole add. The
                        // main product's sheet is rebuilt, and it lists every combo entry.
                        if (!Utils.objectValidator(selectedOptionsId)) {
                            CustomProgressDialog.dismiss(mProgress);
                            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                                Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                            } else {
                                buildOptionSheet(product_id, isOnlyAddToCart);
                                bottomSheetDialog.show();
                            }
                            return;
                        }
                        comboproductBean.selectedOptionsId = selectedOptionsId;
                    }
                    cartBean.cartProductList.add(comboproductBean);
                }
            }


            if (isWarrentyAdd) {
                extendedWarrantyList = productInfoBean.extendedWarrantyList;
                // The warranty row is taken from the adapter's selected position. It is added only
                // when that row is checked, and it is added with the same quantity.
                int pos = extendedWarrantyAdapter.getSelectedPos();
                ExtendedWarranty extendedWarranty = extendedWarrantyList.get(pos);
                if (extendedWarranty.checked) {
                    CartProductBean warrentyCartProductBean = new CartProductBean();
                    warrentyCartProductBean.product_id = extendedWarranty.pid;
                    warrentyCartProductBean.quantity = selQty;
                    cartBean.cartProductList.add(warrentyCartProductBean);
                }
                // The list is replaced with an empty one after use, so the next add reads the list
                // again from productInfoBean.
                extendedWarrantyList = new ArrayList<>();
            }

            // The sheet is closed only after every validation has passed. A failed validation
            // leaves it open for the user to finish.
            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                bottomSheetDialog.dismiss();
            }

            if (isOnlyAddToCart) {
                // The call with the extra final argument 4 is used only for buy-now on a
                // non-wholesale product with no combo items, the VIP Gold switch off and a
                // quantity of exactly 1. Every other case goes through the plain add-to-cart call.
                if (isBuyNow && !productInfoBean.isWholesaleProduct
                        && !(Utils.objectValidator(comboTotalList) && comboTotalList.size() > 0)
                        && !switchVipGold.isChecked()
                        && selQty == 1) {
                    CartUtils.addToCart(activity, this, cartProductBean, cartBean, false, -1, false, 0, PAGE_NAME, "Product View", 4);
                } else {
                    CartUtils.addToCart(activity, this, cartProductBean, cartBean, true, -1, false, 0, PAGE_NAME, "Product View");
                }
            } else {
                // When isOnlyAddToCart is false, nothing is added to the cart. The built lines
                // only feed the WhatsApp share request.
                sendItToWhatsAPP(cartProductBean, cartBean);
            }
        } catch (Exception e) {
            Logger.log("Exception in AddtoCart PDP");
            Logger.log(e);
        }
    }

    /**
     * Tracks the share and then asks the server for a token to put in the WhatsApp message.
     */
    private void sendItToWhatsAPP(CartProductBean cartProductBean, CartBean cartBean) {
        try {
            CustomProgressDialog.dismiss(mProgress);
            JSONObject optionJson = cartProductBean.selectedOptionsId;
            JSONObject optionJson_vid_as_key = new JSONObject();
            try {
                // Copies the option map into a new object. If the map is null or empty, names()
                // yields null, the copy is skipped, and an empty object is sent.
                for (int i = 0; i < optionJson.names().length(); i++) {
                    optionJson_vid_as_key.put(optionJson.names().getString(i), optionJson.get(optionJson.names().getString(i)));
                }
            }catch (Exception e) {
               e.printStackTrace();
            }
            try {
                Map<String, Object> param = new HashMap<>();
                param.put("buyviawhatsapp", 1);
                param.put("&&products", ";" + cartProductBean.product_id);

                OmnitureTrackingHelper.trackAction(activity, "Buy via Whatsapp", param);

                HashMap<String, Object> eventValue = new HashMap<String, Object>();

                eventValue.put("af_content_id", cartProductBean.product_id);
                eventValue.put("price", Utils.getFinalPrice(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice));
                eventValue.put("Qty", cartProductBean.quantity);
                eventValue.put("af_content_type", "Product");
                AppsFlyerTracker.trackEvent(getActivity(), "Product Added to Cart", eventValue);

            } catch (Exception e) {
                e.printStackTrace();
            }
            getEncryptedWhatsAppString(cartProductBean.product_id, optionJson_vid_as_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the product and its options and opens WhatsApp with the returned token. A null token,
     * or any request error, does nothing.
     */
    private void getEncryptedWhatsAppString(String product_id, JSONObject optionJsonId) {
        try {
            NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {
                @Override
                public String parseData(String result) throws JSONException {
                    String token = null;
                    if (Utils.objectValidator(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = JsonUtils.getInt("status", jsonObject);
                        // A token is read only for status 200. Any other status returns null,
                        // which onResponse ignores.
                        if (statusCode == 200) {
                            JSONObject response = JsonUtils.getJsonObject("response", jsonObject);
                            token = JsonUtils.getString("token", response);
                        }
                    }
                    return token;
                }

                @Override
                public void onResponse(String response) {
                    if (response == null)
                        return;

                    String encrypted = "";
                    try {
                        // If encoding fails, the message text is left empty.
                        encrypted = URLEncoder.encode(response, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.setData(Uri.parse("https://wa.me/910000000000?text=" + encrypted));
                    // The intent is checked for a handler before it is started, so a device
                    // without WhatsApp gets a toast instead of a crash.
                    if (mIntent.resolveActivity(activity.getPackageManager()) != null)
                        startActivity(mIntent);
                    else
                        Toast.makeText(activity, "WhatsApp not installed!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(VolleyError error) {

                }
            };

            NetworkRequest<String> request = new NetworkRequest<>(activity, String.class, responseListener);
            request.setRequestMethod(Request.Method.POST);
            Map<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json; charset=UTF-8");
            request.setHeader(header);

            String visitor_id = SharedPrefUtils.getString(getActivity(), "omniture_visiter_marketing_id", "");
            JSONObject jsonParams = new JSONObject();
            if (Utils.objectValidator(visitor_id))
                jsonParams.put("visitor_id", visitor_id);
            if (Utils.objectValidator(product_id))
                jsonParams.put("product_id", product_id);
            jsonParams.put("platform", "A");
            // product_options is omitted when the map is empty.
            if (!optionJsonId.toString().equalsIgnoreCase("{}"))
                jsonParams.put("product_options", optionJsonId);
            try {
                // A stored tracking code is sent with only one request and cleared right after.
                if (!SharedPrefUtils.getString(activity, "tracking_code", "").equalsIgnoreCase("")) {
                    jsonParams.put("tracking_code", SharedPrefUtils.getString(activity, "tracking_code", ""));
                    SharedPrefUtils.setString(activity, "tracking_code", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.setBody(jsonParams.toString());
            request.execute(Constants.ApiUrl.ENCRYPT_ORDER_PARAMS);

        } catch (Exception ex) {

        }
    }

    /**
     * Fetches the image for a chosen colour variant, then puts it in place of the first product
     * image.
     */
    private void getColorVariant(String varId, String optId) {
        NetworkRequest.ResponseListener<String> dataResponseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String result) throws JSONException {
                try {
                    int statusCode;
                    JSONObject jsonObject;
                    JSONObject data;
                    String img_url = null;
                    jsonObject = new JSONObject(result);
                    statusCode = JsonUtils.getInt("status", jsonObject);
                    // This API reports success as status 1.
                    if (statusCode == 1) {
                        data = JsonUtils.getJsonObject("data", jsonObject);
                        JSONArray jsonImages = JsonUtils.getJsonArray("images", data);
                        // Only the first image is used. The 640 size is preferred, with main_image
                        // as the fallback.
                        JSONObject jsonImage = JsonUtils.getJsonObject(0, jsonImages);
                        if (jsonImage != null && jsonImage.has("main_image_640"))
                            img_url = JsonUtils.getString("main_image_640", jsonImage);
                        else
                            img_url = JsonUtils.getString("main_image", jsonImage);
                    }
                    return img_url;
                } catch (Exception e) {
                    Logger.log(e);
                }
                return null;
            }

            @Override
            public void onResponse(String result) {
                if (Utils.objectValidator(result)) {
                    // The first image is replaced and the pager is rebuilt to show it.
                    productInfoBean.imageUrls[0] = result;
                    Log.d("circularViewPagerData", "2");

                    circularViewPagerData();
                }


            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        NetworkRequest<String> mJsonObjReq = new NetworkRequest<>(activity, String.class, dataResponseListener);
        mJsonObjReq.setRequestMethod(Request.Method.GET);

        String requestUrl = Constants.ApiUrl.COLOR_VARIANT + "&product_id=" + productId + "&option_id=" + optId + "&variant_id=" + varId;
        mJsonObjReq.execute(requestUrl);
    }

    /**
     * Rebuilds the bulk-discount table from scratch each call, with the header first and then one
     * row per tier. A row that fails to fill is left out. The block is hidden when there is no
     * list.
     */
    private void setUpBulkDiscountBlock() {
        if (Utils.objectValidator(productInfoBean.bulkDiscountList)) {
            tlBulkDiscount.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View header = inflater.inflate(R.layout.layout_bulkdiscount_table_header, null);
            tlBulkDiscount.addView(header);
            List<BulkDiscount> bulkDiscountList = productInfoBean.bulkDiscountList;
            for (int i = 0; i < bulkDiscountList.size(); i++) {

                BulkDiscount bulkDiscount = productInfoBean.bulkDiscountList.get(i);
                TableRow row = (TableRow) inflater.inflate(R.layout.layout_row_bulkdiscount_table, null);
                row.setBackgroundColor(activity.getResources().getColor(R.color.white));
                try {
                    TextView tv_qty_range = (TextView) row.findViewById(R.id.tv_qty_range);
                    TextView tv_price = (TextView) row.findViewById(R.id.tv_price);
                    TextView tv_shipping_charge = (TextView) row.findViewById(R.id.tv_shipping_charge);

                    tv_qty_range.setText(bulkDiscount.qtyRange);
                    tv_price.setText("₹ " + bulkDiscount.price);
                    tv_shipping_charge.setText(bulkDiscount.shippingCharge);
                    tlBulkDiscount.addView(row);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
            viewRlBulkDiscountBlock.setVisibility(View.VISIBLE);

        } else {
            viewRlBulkDiscountBlock.setVisibility(View.GONE);
        }
    }

    private void setUpProductConditionblock() {

        try {

            // Rebuilds the condition table and hides the block when there is no list.
            if (Utils.objectValidator(productInfoBean.productConditionsList)) {
                tlProductCondition.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                List<ProductCondition> productConditionList = productInfoBean.productConditionsList;
                for (int i = 0; i < productConditionList.size(); i++) {
                    ProductCondition productCondition = productConditionList.get(i);
                    TableRow row = (TableRow) inflater.inflate(R.layout.layout_row_product_condition_table, null);
                    TextView tv_type1 = (TextView) row.findViewById(R.id.tv_type1);
                    TextView tv_type2 = (TextView) row.findViewById(R.id.tv_type2);
                    TextView tv_type3 = (TextView) row.findViewById(R.id.tv_type3);
                    TextView tv_type4 = (TextView) row.findViewById(R.id.tv_type4);


                    // A highlighted row takes precedence over first-row styling. It also sets the
                    // title, so with several highlighted rows the last one's type1 is shown.
                    if ("1".equalsIgnoreCase(productCondition.highlight)) {

                        tvProductTitle.setText("Product Condition : " + productCondition.type1);
                        row.setBackground(activity.getResources().getDrawable(R.drawable.border_table_row_redbg));
                        tv_type1.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type2.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type3.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type4.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type1.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        tv_type2.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        tv_type3.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        tv_type4.setTextColor(activity.getResources().getColor(R.color.black_primary));
                    } else if (i == 0) {
                        row.setBackground(activity.getResources().getDrawable(R.drawable.border_table_row_teal));
                        tv_type1.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type2.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type3.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type4.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type1.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        tv_type2.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        tv_type3.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        tv_type4.setTextColor(activity.getResources().getColor(R.color.black_primary));
                    } else {
                        row.setBackground(activity.getResources().getDrawable(R.drawable.border_table_row_view));
                        tv_type1.setTextColor(activity.getResources().getColor(R.color.text_grey));
                        tv_type2.setTextColor(activity.getResources().getColor(R.color.text_grey));
                        tv_type3.setTextColor(activity.getResources().getColor(R.color.text_grey));
                        tv_type4.setTextColor(activity.getResources().getColor(R.color.text_grey));
                    }

                    try {
                        tv_type1.setText(productCondition.type1);
                        tv_type2.setText(productCondition.type2);
                        tv_type3.setText(productCondition.type3);
                        tv_type4.setText(productCondition.type4);
                        tlProductCondition.addView(row);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
                viewProductCondition.setVisibility(View.VISIBLE);


            } else {
                viewProductCondition.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Logger.log(e);
        }

    }

}
