/*
 * Shows a product's image, name and price above a list of other sellers, and lets the user pick
 * one seller, check delivery for a pincode, and add that seller's product to the cart or buy it
 * now. onCreate reads the screen's arguments. setData fills the header and the adapter, and a row
 * click stores the chosen product id in selectedProductId, which both cart buttons require. The
 * pincode check saves and applies the pincode, then refetches the seller list and swaps it into
 * the adapter. Cart results arrive through the GetCartListener callbacks, which dismiss the
 * loading dialog and, for Buy Now, open the cart. The action bar is hidden shortly after resume
 * and shown again on pause.
 */
package com.veldania.fragments;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.MoreSellersAdapter;
import com.veldania.bean.pdp.MoreSellersInfoBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.listener.CustomItemClickListener;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.network.NetworkRequests;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MoreSellersFragment extends Fragment implements View.OnClickListener, GetCartListener {

    private String productImageUrl, prodMasterId, productName;
    private String[] productPrices;
    private MoreSellersInfoBean moreSellersInfoBean;
    private LoadingDialog mProgress;
    /**
     * Variant options from "variant_hashmap"; actionAddToCart copies each entry as one key/value
     * pair into the selected-options JSON.
     */
    private HashMap<String, String> selecetdVariant;
    /**
     * Product id of the chosen seller row. It is null until the first row click and empty after a
     * click on a row whose selectedSeller is -1. Add to Cart and Buy Now both refuse while it is
     * empty.
     */
    private String selectedProductId;
    /**
     * It is 0 when the "amount" argument is absent; actionAddToCart sends 1 in that case.
     */
    private int productQty;
    /**
     * Set by actionBuyNow and cleared by the next onGetCartResponse, which uses it to decide
     * whether to open the cart.
     */
    private boolean isBuyNow;

    private ImageLoader imageLoader;

    //Widgets
    private ImageView ivProductImage;
    private TextView tvProductName, tvPrice;
    private RecyclerView recyclerViewMoreSellers;
    private Button btnCheckDelivery, btnAddToCart, btnBuyNow;
    private EditText etCheckDelivery;
    private ProgressBar pbCheckDelivery;

    private MoreSellersAdapter moreSellersAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // When the arguments are empty, every field below keeps its default of null or 0.
        if (AppUtils2.isNotEmpty(bundle)) {
            productImageUrl = bundle.getString("product_image_url");
            prodMasterId = bundle.getString("prod_master_id");
            productName = bundle.getString("product_name");
            // setData reads indices 0 to 2 of this array, passing each through
            // NumberUtils.parseIntOrZero.
            productPrices = bundle.getStringArray("product_price");
            moreSellersInfoBean = bundle.getParcelable("more_sellers_bean");

            // Unchecked cast: a stored value that is not a HashMap throws ClassCastException here.
            selecetdVariant = (HashMap<String, String>) bundle.getSerializable("variant_hashmap");
            productQty = bundle.getInt("amount");
        }

        // Marks every seller as unselected so the list opens with no choice, in step with
        // selectedProductId, which is not set yet.
        if(moreSellersInfoBean!=null && moreSellersInfoBean.listSellerInfo!=null){
            for(MoreSellersInfoBean.Products seller: moreSellersInfoBean.listSellerInfo){
                seller.selectedSeller = -1;
            }
        }
        // The shared Volley image loader, used by setData for the header image.
        imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
        // The two menu callbacks below only call super.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.layout_more_sellers, container, false);
        // setViews must run first because setData writes into the widgets that setViews looks up.
        setViews(rootView);
        setData();
        return rootView;
    }

    private void setViews(View view) {
        ivProductImage = (ImageView) view.findViewById(R.id.iv_product_image);
        tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        recyclerViewMoreSellers = (RecyclerView) view.findViewById(R.id.recyclerview_more_sellers);
        btnCheckDelivery = (Button) view.findViewById(R.id.btn_check_delivery);
        etCheckDelivery = (EditText) view.findViewById(R.id.et_check_delivery);
        pbCheckDelivery = (ProgressBar) view.findViewById(R.id.pb_check_delivery);
        btnAddToCart = (Button) view.findViewById(R.id.btn_add_to_cart);
        btnBuyNow = (Button) view.findViewById(R.id.btn_buynow);

        // The close icon pops the back stack; any exception is printed instead of propagated.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setData() {
        if (AppUtils2.isNotEmpty(productImageUrl)) {
            // loading_icon is used both as the placeholder and as the error image.
            imageLoader.get(productImageUrl, ImageLoader.getImageListener(ivProductImage, R.drawable.loading_icon, R.drawable.loading_icon));
        }
        tvProductName.setText(productName);
        // The same TextView is passed for all three price targets, so every price text
        // setPriceTexts writes lands in tvPrice.
        AppUtils2.setPriceTexts(getActivity(), NumberUtils.parseIntOrZero(productPrices[0]), NumberUtils.parseIntOrZero(productPrices[1]), NumberUtils.parseIntOrZero(productPrices[2]), tvPrice, tvPrice, tvPrice);
        // Clears only the strike-through bit and keeps the other paint flags, so the price shows
        // unstruck.
        tvPrice.setPaintFlags(tvPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        moreSellersAdapter = new MoreSellersAdapter(getActivity(), moreSellersInfoBean.listSellerInfo);
        recyclerViewMoreSellers.setAdapter(moreSellersAdapter);
        recyclerViewMoreSellers.setLayoutManager(new LinearLayoutManager(getActivity()));
        moreSellersAdapter.setCustomOnClickListener(new CustomItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The item is read by position from moreSellersInfoBean.listSellerInfo, so that
                // list must be the one the adapter shows; checkDeliveryForPincode replaces both
                // together. A selectedSeller other than -1 marks the row as chosen.
                MoreSellersInfoBean.Products item = moreSellersInfoBean.listSellerInfo.get(position);
                if (item.selectedSeller != -1) {
                    selectedProductId = item.productId;
                }else {
                    selectedProductId = "";
                }
                // Redraws every row so the change of selection shows across the whole list.
                moreSellersAdapter.notifyDataSetChanged();
            }
        });

        // The pincode saved by the last successful check is pre-filled; the empty default leaves
        // the field blank and the button in its layout style.
        String stPincode = PrefsHelper.getString(getActivity(), Constants.pincodeForZone, "");
        if (AppUtils2.isNotEmpty(stPincode)) {
            etCheckDelivery.setText(stPincode);
            // Puts the cursor before the last character, e.g. at index 5 for a six-character
            // pincode.
            etCheckDelivery.setSelection(stPincode.length() - 1);
            btnCheckDelivery.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
        }
        btnCheckDelivery.setOnClickListener(this);
        btnAddToCart.setOnClickListener(this);
        btnBuyNow.setOnClickListener(this);

        // Touching the field turns the button teal; returning false lets the EditText still handle
        // the touch itself.
        etCheckDelivery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnCheckDelivery.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
                }
                return false;
            }
        });
    }

    /**
     * Checks the network, builds the selected-options JSON and a CartProductBean, shows the
     * loading dialog and calls CartUtils.addToCart with this fragment as the listener. The result
     * arrives in onGetCartResponse or onGetCartError.
     */
    private void actionAddToCart(String productId) {
        if (!AppUtils2.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            int intQuantity = productQty;

            JSONObject selectedOptionIdsJSON = new JSONObject();
            // A put that throws is logged and skipped, so the remaining entries are still added.
            if (AppUtils2.isNotEmpty(selecetdVariant)) {
                Set e = selecetdVariant.entrySet();
                Iterator i = e.iterator();
                while (i.hasNext()) {
                    Map.Entry m = (Map.Entry) i.next();
                    String key = (String) m.getKey();
                    String value = (String) m.getValue();
                    try {
                        selectedOptionIdsJSON.put(key, value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            //prepare add to cart data parcel
            CartProductBean product = new CartProductBean();
            product.product_id = productId;
            // A missing amount (0) becomes 1; an amount of 3 is sent as 3.
            product.quantity = (intQuantity == 0) ? 1 : intQuantity;
            product.selectedOptionsId = selectedOptionIdsJSON;
            // Kept in mProgress so that either cart callback can dismiss it.
            mProgress = LoadingDialog.show(getActivity(), "", "");
            CartUtils.addToCart(getActivity(), this, product, null, true, -1, false, 0, "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_to_cart) {
            if(AppUtils2.isNotEmpty(selectedProductId)){
                actionAddToCart(selectedProductId);
            }else{
                Toast.makeText(getActivity(), "Please select a seller first", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btn_buynow) {
            if(AppUtils2.isNotEmpty(selectedProductId)){
                actionBuyNow(selectedProductId);
            }else{
                Toast.makeText(getActivity(), "Please select a seller first", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btn_check_delivery) {
            try {
                String stPincode = etCheckDelivery.getText().toString().trim();
                // The pincode is trimmed, then checked for empty first and exact length second;
                // e.g. "12345" gets the six-digit message. Only its length is checked.
                if (stPincode.equals("")) {
                    Toast.makeText(getActivity(), "Please enter the pincode", Toast.LENGTH_SHORT).show();
                } else if (stPincode.length() != 6) {
                    Toast.makeText(getActivity(), getString(R.string.pin_code_must_be_6_digit), Toast.LENGTH_SHORT).show();
                } else {
                    if (getActivity() != null) {
                        // The saved value is what setData pre-fills the next time the screen
                        // opens.
                        SharedPreferences.Editor editor = PrefsHelper.getPrefs(getActivity()).edit();
                        editor.putString(Constants.pincodeForZone, stPincode);
                        editor.apply();
                    }

                    // The button stays hidden behind the progress bar until a response or an error
                    // arrives, or an exception is thrown in this block.
                    btnCheckDelivery.setVisibility(View.GONE);
                    pbCheckDelivery.setVisibility(View.VISIBLE);
                    // Nothing waits on applyPincode here; checkDeliveryForPincode's callbacks
                    // restore the spinner and button.
                    NetworkRequests.applyPincode(getActivity(), stPincode, false, null);
                    checkDeliveryForPincode(stPincode);
                }

            } catch (Exception e) {
                e.printStackTrace();
                btnCheckDelivery.setVisibility(View.VISIBLE);
                pbCheckDelivery.setVisibility(View.GONE);
            }
        }
    }

    private void checkDeliveryForPincode(String pincode){
        // A one-element array lets the anonymous listener assign the response to a local. Only
        // restores the Check button when prodMasterId is missing.
        final MoreSellersInfoBean[] moreSellersInfoBean = new MoreSellersInfoBean[1];
        if(AppUtils2.isNotEmpty(prodMasterId)){
            ProductDetailUtils.getInstance(getActivity()).getMoreSellersInfo(prodMasterId, pincode, new VolleyListener<MoreSellersInfoBean>() {
                @Override
                public void onResponse(MoreSellersInfoBean response) {
                    moreSellersInfoBean[0] = response;
                    // An empty response leaves the current list in place, but the button is still
                    // restored below.
                    if(AppUtils2.isNotEmpty(moreSellersInfoBean[0])){
                        // The returned list replaces the adapter's list and the list onItemClick reads.
                        MoreSellersFragment.this.moreSellersInfoBean = moreSellersInfoBean[0];
                        moreSellersAdapter.setList(moreSellersInfoBean[0].listSellerInfo);
                        moreSellersAdapter.notifyDataSetChanged();
                    }
                    pbCheckDelivery.setVisibility(View.GONE);
                    btnCheckDelivery.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(VolleyError error) {
                    // On error the seller list stays as it was.
                    pbCheckDelivery.setVisibility(View.GONE);
                    btnCheckDelivery.setVisibility(View.VISIBLE);
                }
            });
        } else {
            pbCheckDelivery.setVisibility(View.GONE);
            btnCheckDelivery.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the same add-to-cart request, then raises isBuyNow so that onGetCartResponse opens the
     * cart when the result arrives.
     */
    private void actionBuyNow(String productId) {
        actionAddToCart(productId);
        isBuyNow = true;
    }

    @Override
    public void onGetCartResponse(CartBean data, int responseType, boolean isSuccess, boolean isUpdating) {
        // Dismissed for every result, whether or not Buy Now is pending.
        LoadingDialog.dismiss(mProgress);
        if (isBuyNow) {
            // Cleared before any navigation happens, so a later plain Add to Cart does not open
            // the cart.
            isBuyNow = false;
            // The cart opens only when the response is not an update and the fragment is still
            // attached. The flag is cleared in both cases.
            if (!isUpdating && getActivity() != null) {
                CartFragment cartFragment = new CartFragment();
                // The action bar is shown again because this screen hides it. The activity must be
                // a VeldaniaBaseActivity for the cast below; the cart fragment is added under the
                // tag "cart".
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }
                ((VeldaniaBaseActivity) getActivity()).addFragment(cartFragment, "cart");
            }
        }
    }

    @Override
    public void onGetCartError(int responseType) {
        // An error only dismisses the loading dialog.
        LoadingDialog.dismiss(mProgress);
    }

    public void hideActionBar() {
        // Hides the action bar after 20 ms, using the same current-fragment check as onResume.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    // The check stops a delayed run from hiding the bar of another screen after
                    // the user has navigated away. A NullPointerException, such as one from a
                    // detached activity, is caught below.
                    if (AppUtils2.getCurrentFragment(getActivity()) instanceof MoreSellersFragment) {
                        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.hide();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 20);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The 150 ms delay runs after resume; the bar is hidden only if this fragment is still the
        // current one.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (AppUtils2.getCurrentFragment(getActivity()) instanceof MoreSellersFragment) {
                        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.hide();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 150);
    }

    @Override
    public void onPause() {
        super.onPause();
        //show action bar again when leaving this screen
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }
}
