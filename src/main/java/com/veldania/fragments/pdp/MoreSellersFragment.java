/*
 * Shows the other sellers of a product, lets the user check delivery for a pin code, and adds the
 * chosen seller's offer to the cart. Product data comes in through the fragment arguments in
 * onCreate; onCreateView then calls initViews to look up the widgets and bindViews to fill them,
 * attach the adapter and register listeners. Tapping the check button saves the pin code to
 * preferences and calls loadSellers, which replaces the adapter's list when the response has data.
 * The cart buttons call addToCart with the seller id set by selectSeller. The result arrives in
 * onCartUpdated or onCartError, and buyNowPending decides whether the cart opens.
 */
package com.veldania.fragments.pdp;

import android.content.SharedPreferences;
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

import com.veldania.R;
import com.veldania.adapter.MoreSellersAdapter;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.pdp.MoreSellersInfoBean;
import com.veldania.listener.CartItemListener;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.network.NetworkRequests;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.view.LoadingDialog;
import com.veldania.activities.BaseActivity;
import com.veldania.fragments.cart.CartFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MoreSellersFragment extends Fragment implements View.OnClickListener, CartItemListener {
    private String prodMasterId;
    private int amount;
    /**
     * Variant attributes, copied key by key into the cart item's extras JSON.
     */
    private HashMap<String, String> variantMap;
    private LoadingDialog progressDialog;
    private String[] productPrices;
    private String productName;
    private String productImageUrl;
    private ImageView productImage;
    private TextView productNameView;
    private TextView priceView;
    private RecyclerView moreSellersList;
    private Button checkDeliveryButton;
    private EditText pinCodeInput;
    private ProgressBar deliveryProgress;
    private MoreSellersInfoBean moreSellersBean;
    private Button addToCartButton;
    private Button buyNowButton;
    /**
     * Set by buyNow and cleared by the first onCartUpdated after it, so only one cart response
     * triggers navigation.
     */
    private boolean buyNowPending; // when Buy Now is tapped, navigate to cart after add success
    private MoreSellersAdapter moreSellersAdapter;
    /**
     * Store URL of the chosen seller, or empty when the tapped row has rank -1; both cart buttons
     * refuse to act while it is empty.
     */
    private String selectedSellerId;

    private void addToCart(String productId) {
        if (!AppUtils2.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // The quantity comes from the "amount" argument.
            int amount = this.amount;
            JSONObject extras = new JSONObject();
            if (AppUtils2.isNotEmpty(variantMap)) {
                for (Map.Entry<String, String> entry : variantMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Each put has its own try, so one entry that JSONObject rejects does not lose
                    // the entries after it.
                    try {
                        extras.put(key, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            CartProductBean cartProductBean = new CartProductBean();
            cartProductBean.productId = productId;
            // An amount of 0, which getInt returns when the argument is missing, becomes 1.
            cartProductBean.mrp = amount != 0 ? amount : 1;
            cartProductBean.extras = extras;
            // The dialog is kept in a field so that onCartUpdated or onCartError can dismiss it
            // once CartApi2 reports back to this listener.
            progressDialog = LoadingDialog.show(getActivity(), "", "");
            CartApi2.addToCart(getActivity(), this, cartProductBean, null, true, -1, false, 0, "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Buy Now: add selected seller to cart then navigate to cart. */
    private void buyNow(String productId) {
        addToCart(productId);
        buyNowPending = true;
    }

    /**
     * Only restores the Check button when prodMasterId is empty.
     */
    private void loadSellers(String pinCode) {
	// A one-element array, so the callback lambda can store the response in a final local.
	final MoreSellersInfoBean bean[] = new MoreSellersInfoBean[1];
	if(AppUtils2.isNotEmpty(prodMasterId)) {
		VeldaniaApiClient.getInstance().fetchMoreSellers(getActivity(), prodMasterId, pinCode, (data,code) -> {bean[0] = data;
			// Only non-empty data replaces the list. The progress bar is always swapped back to the
			// Check button.
			if (AppUtils2.isNotEmpty(data)) {
				moreSellersBean = bean[0];
				// The adapter gets the new sellers list, and moreSellersBean is replaced too,
				// because selectSeller looks up positions in moreSellersBean.sellers.
				moreSellersAdapter.setSellers(bean[0].sellers);
				moreSellersAdapter.notifyDataSetChanged();
			}
			deliveryProgress.setVisibility(View.GONE);
			checkDeliveryButton.setVisibility(View.VISIBLE);
		});
	} else {
		// With no product id no request is made, so the Check button that onClick hid is shown
		// again right away.
		deliveryProgress.setVisibility(View.GONE);
		checkDeliveryButton.setVisibility(View.VISIBLE);
	}
    }

    @Override
    public void onCartUpdated(CartBean cartBean, int requestCode, boolean shouldLoadCart, boolean updateCartCount) {
        LoadingDialog.dismiss(progressDialog);
        // A plain Add to Cart leaves buyNowPending false, so it only dismisses the dialog. Buy Now
        // opens the cart, but only when updateCartCount is false and the fragment is still
        // attached to an activity.
        if (buyNowPending) {
            buyNowPending = false;
            if (!updateCartCount && getActivity() != null) {
                CartFragment cartFragment = new CartFragment();
                // The action bar is shown again before the cart opens, because this fragment hides
                // it in onResume.
                ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.show();
                }
                ((BaseActivity) getActivity()).addFragmentUnique(cartFragment, "cart");
            }
        }
    }

    @Override
    public void onCartError(int requestCode) {
        LoadingDialog.dismiss(progressDialog);
    }

    /**
     * One handler for the three buttons, chosen by view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_add_to_cart) {
            if (AppUtils2.isNotEmpty(selectedSellerId)) {
                addToCart(selectedSellerId);
            } else {
                Toast.makeText(getActivity(), "Please select a seller first", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.btn_buy_now) {
            if (AppUtils2.isNotEmpty(selectedSellerId)) {
                buyNow(selectedSellerId);
            } else {
                Toast.makeText(getActivity(), "Please select a seller first", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.btn_check_delivery) {
            try {
                String pinCode = pinCodeInput.getText().toString().trim();
                // Trimmed input is checked in order: empty, then length. For example, "56001" has
                // 5 characters and is rejected, while "560001" passes.
                if (pinCode.equals("")) {
                    Toast.makeText(getActivity(), "Please enter the pincode", Toast.LENGTH_SHORT).show();
                } else if (pinCode.length() != 6) {
                    Toast.makeText(getActivity(), getString(R.string.pin_code_must_be_6_digit), Toast.LENGTH_SHORT).show();
                } else {
                    if (getActivity() != null) {
                        // The pin code is saved under "pinCodeForZone", which bindViews reads back
                        // to fill in the field next time.
                        SharedPreferences.Editor editor = PrefsHelper.getPrefs(getActivity()).edit();
                        editor.putString("pinCodeForZone", pinCode);
                        editor.apply();
                    }
                    // The button stays hidden until loadSellers gets a response or an
                    // exception restores it below.
                    checkDeliveryButton.setVisibility(View.GONE);
                    deliveryProgress.setVisibility(View.VISIBLE);
                    // Both the pin code request and the seller reload start together; only the
                    // seller reload restores the Check button.
                    NetworkRequests.applyPincode(getActivity(), pinCode, false, null);
                    loadSellers(pinCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception the button and the progress bar are swapped back, so the UI is
                // never left spinning.
                checkDeliveryButton.setVisibility(View.VISIBLE);
                deliveryProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (AppUtils2.isNotEmpty(arguments)) {
            productImageUrl = arguments.getString("product_image_url");
            prodMasterId = arguments.getString("prod_master_id");
            productName = arguments.getString("product_name");
            // Expected to hold at least three price strings, which bindViews parses as indexes 0,
            // 1 and 2.
            productPrices = arguments.getStringArray("product_price");
            moreSellersBean = arguments.getParcelable("more_sellers_bean");
            variantMap = (HashMap) arguments.getSerializable("variant_hashmap");
            amount = arguments.getInt("amount");
        }
	// Every seller starts at rank -1, so selectSeller treats a row as unselected until something
	// changes its rank.
	if(moreSellersBean!=null && moreSellersBean.sellers !=null) {
		for (MoreSellersInfoBean.SellerInfo sellerInfo : moreSellersBean.sellers) {
			sellerInfo.rank = -1;
		}
	}
        // The menu callbacks below only call super.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.layout_more_sellers, viewGroup, false);
        initViews(inflate);
        bindViews();
        return inflate;
    }

    private void initViews(View view) {
        productImage = (ImageView) view.findViewById(R.id.iv_product_image);
        productNameView = (TextView) view.findViewById(R.id.tv_product_name);
        priceView = (TextView) view.findViewById(R.id.tv_price);
        moreSellersList = (RecyclerView) view.findViewById(R.id.recyclerview_more_sellers);
        checkDeliveryButton = (Button) view.findViewById(R.id.btn_check_delivery);
        pinCodeInput = (EditText) view.findViewById(R.id.et_check_delivery);
        deliveryProgress = (ProgressBar) view.findViewById(R.id.pb_check_delivery);
        addToCartButton = (Button) view.findViewById(R.id.btn_add_to_cart);
        buyNowButton = (Button) view.findViewById(R.id.btn_buy_now);
        // The close icon calls popBackStack() on the activity's fragment manager only while attached. Any
        // exception is logged.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            try {
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void bindViews() {
        RequestManager.loadImageWithPlaceholder(getActivity(), productImageUrl, productImage, R.drawable.loading_icon, R.drawable.loading_icon);
        productNameView.setText(productName);
        // Each price string is parsed to an int, with non-numeric text giving 0, and all three
        // values are written into the same priceView.
        AppUtils2.setPriceTexts(getActivity(), NumberUtils.parseIntOrZero(productPrices[0]), NumberUtils.parseIntOrZero(productPrices[1]), NumberUtils.parseIntOrZero(productPrices[2]), priceView, priceView, priceView);
        // -17 is ~16, so this clears only bit 16, Paint.STRIKE_THRU_TEXT_FLAG, and the price is no
        // longer struck through.
        priceView.setPaintFlags(priceView.getPaintFlags() & -17);
        // The adapter starts with the bean from the arguments. loadSellers later swaps in newer
        // lists through setSellers.
        moreSellersAdapter = new MoreSellersAdapter(getActivity(), moreSellersBean.sellers);
        moreSellersList.setAdapter(moreSellersAdapter);
        moreSellersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        moreSellersAdapter.setListener(position -> selectSeller(position));
        String string = PrefsHelper.getString(getActivity(), "pinCodeForZone", "");
        // A saved pin code fills the field and gives the Check button the teal background, the
        // same one it gets when the field is touched.
        if (AppUtils2.isNotEmpty(string)) {
            pinCodeInput.setText(string);
            pinCodeInput.setSelection(string.length() - 1);
            checkDeliveryButton.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
        }
        checkDeliveryButton.setOnClickListener(this);
        addToCartButton.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);
        pinCodeInput.setOnTouchListener((view, motionEvent) -> onPincodeTouch(view, motionEvent));
    }

    private void selectSeller(int position) {
        MoreSellersInfoBean.SellerInfo seller = moreSellersBean.sellers.get(position);
        // The id is taken from store_url, and a rank of -1 clears the selection. Every row is
        // redrawn afterwards so the adapter can show the current choice.
        if (seller.rank != -1) {
            selectedSellerId = seller.store_url;
        } else {
            selectedSellerId = "";
        }
        moreSellersAdapter.notifyDataSetChanged();
    }

    private boolean onPincodeTouch(View view, MotionEvent motionEvent) {
        // Returning false in both branches lets the EditText
        // still take focus and place the cursor.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            checkDeliveryButton.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
            return false;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.show();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After 150 ms this calls hide() on the action bar, but only if this fragment is still the
        // container fragment at that time.
        new Handler().postDelayed(() -> hideActionBarOnResume(), 150);
    }

    /**
     * Same check as onResume, but with a 20 ms delay and public, so callers outside this class can
     * trigger the hide.
     */
    public void scheduleActionBarHide() {
        new Handler().postDelayed(() -> hideActionBarDelayed(), 20);
    }

    private void hideActionBarDelayed() {
        try {
            // The bar is hidden only if AppUtils2 still reports this fragment type as current when
            // the delayed task runs. Only a NullPointerException is caught; any other exception
            // propagates.
            if (AppUtils2.getCurrentFragment(getActivity()) instanceof MoreSellersFragment) {
                ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.hide();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void hideActionBarOnResume() {
        try {
            // Same steps as hideActionBarDelayed; only the delay that schedules it differs.
            if (AppUtils2.getCurrentFragment(getActivity()) instanceof MoreSellersFragment) {
                ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.hide();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
