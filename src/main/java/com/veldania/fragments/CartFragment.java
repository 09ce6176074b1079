/*
 * Runs the cart screen and its one-step instant payment mode. It loads the user's last payment
 * choice and address, fetches a priced cart through CartUtils, shows it with CartAdapter, and lets
 * the user pick a payment mode from a bottom sheet before placing the order. For logged-in users
 * the chain is getUserSuccessfulPaymentMethod, then getAddressData, then doAfterGetAddress;
 * instant pay calls getPaymentData before the cart fetch. Cart replies return through the
 * GetCartListener callbacks. cartBean, paymentOption, address and paymentMethodBean are shared
 * mutable state that these callbacks, three local broadcast receivers and the web view's
 * JavaScript bridge all read and overwrite.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.moe.pushlibrary.MoEHelper;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.CheckoutActivity;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.PaymentModeActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.CartAdapter;
import com.veldania.adapter.CartRecommendationAdapter;
import com.veldania.adapter.HMoreProductListAdapter;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.CartProductVariantBean;
import com.veldania.bean.cart.Momoe;
import com.veldania.bean.cart.PaymentMethod;
import com.veldania.bean.cart.PaymentMethodBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.bean.cart.Promotion;
import com.veldania.bean.cart.UpiRequestBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.bean.cart.request.MomoeIframeRequest;
import com.veldania.bean.myaccount.Address;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.parser.PaymentMethodParser;
import com.veldania.utils.CartUtils;
import com.veldania.properties.AppConfig;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.UpiUtil;
import com.veldania.utils.network.UrlOpener;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.AppUtils;
import com.veldania.view.LoadingDialog;
import com.veldania.view.FlowLayout;
import com.veldania.view.MomoeWebview;
import com.veldania.properties.ServiceUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the cart and wishlist listener callbacks so CartUtils can hand fetched carts and
 * wishlists straight back to this fragment. When instant pay has to be abandoned, the code
 * replaces this instance with a fresh CartFragment rather than resetting its fields.
 */
public class CartFragment extends Fragment implements GetCartListener, GetWishlistListener {

    RelativeLayout rl_EmptyView;
    TextView tv_Remove;
    /**
     * Looked up only inside showOutOfStockDialog, so it stays null until a cart with a known
     * out-of-stock count has been shown; showEmptyView checks for null before touching it.
     */
    RelativeLayout rl_OutOfStockDialog;
    private RecyclerView rv_CartItemList;
    private RecyclerView rw_moreProductList;
    private RecyclerView rvCartRecommendation;
    private TextView tvCartRecommendationTitle;
    private ProgressBar progressBar;
    private HMoreProductListAdapter prMoreProductListAdapter;
    private CartAdapter mCartAdapter;
    private View dividerBottom;
    private TextView tv_PlaceOrder;
    private Toolbar mToolbar;

    private Context mContext;
    /**
     * The current cart. It is replaced wholesale by each cart reply, by activity results and by
     * update broadcasts. doAfterGetAddress and getPaymentData create an empty one when none exists
     * yet, and onGetCartResponse carries paymentOptionId over from the old cart into the new one.
     */
    private CartBean cartBean = null;
    private static final int REQUEST_CODE_LOGIN = 100;
    /**
     * Public so other screens can use it. A RESULT_OK for this request is expected to carry both
     * extra_address and extra_cart, because onActivityResult reads fields from both right away.
     */
    public static final int REQUEST_CODE_CHANGE_ADDRESS = 102;
    public static final int REQUEST_CODE_COUPON = 103;

    public static final String TAG = CartFragment.class.getName();
    /**
     * Set from quick_payment_enable in the last-payment response. It is cleared when no cart item
     * is serviceable or the address fails validation, and is passed to CartAdapter and
     * CheckoutActivity.
     */
    private boolean isQuickPay = false;
    /**
     * Read from the is_instant_payment argument. Turning it off mid-flow goes together with
     * swapping this fragment for a new plain CartFragment.
     */
    private boolean isInstantPay = false;
    /**
     * The option the screen currently treats as selected. Many branches change its fields in place
     * (type, option id, name, link state) or replace it with an entry from a list, so any other
     * holder of the same object sees those edits.
     */
    private PaymentOption paymentOption;
    /**
     * Parsed from default_info. Whenever the chosen type cannot be laid out or is no longer
     * allowed, paymentOption copies it and the payment section is rebuilt.
     */
    private PaymentOption defaultPaymentOption;
    /**
     * Parsed from payment_info, the user's last successful option. Wallet and net-banking branches
     * preselect it over the first list entry when its type matches.
     */
    private PaymentOption quickPayPaymentOption;
    private MomoeWebview wvMomoe;
    private TextView tvGenerateOtp, tvLastPaymentOption, tvBank, tvCodProcessingFee, tvRemoveDiscountTxt, tvRemoveExtraInfo, tvPrepaidOffer, tvCodFeeTitle;
    private ImageView ivBank, ivLastPaymentOption;
    private LinearLayout llBankOffersList, llSelectedPayment;
    private BottomSheetDialog bottomSheetDialog;
    private Spinner spBank;
    private PaymentMethodBean paymentMethodBean;
    private View llLastPayment, llNetBankingOrWallet, llCodBlock;
    /**
     * Set when payment data has arrived. The next cart reply clears it and calls showPaymentData,
     * so the sheet is built only once a cart exists.
     */
    private boolean isPaymentDataLoaded = false;
    /**
     * Reference ids from iframe replies: type 2 writes the CC field and any other type writes the
     * DC field. createOrder picks between them by the same rule.
     */
    private String momoeRefIdCC, momoeRefIdDC;
    private Address address;
    /**
     * Set by the page's createOrder callback and handed back to the web view in submitForm once an
     * order id exists.
     */
    private String formId;
    private View rlPlaceOrder;
    /**
     * Filled by submitForm and openTezSdk. onBackPress reports a failed payment only when this is
     * non-empty.
     */
    private String orderId;
    private String muid;
    /**
     * Holds a payment type id, not an option id: the type seen at the end of the previous
     * doAfterGetPaymentOption call. A value of 4 there makes the next call re-fetch the cart
     * without the COD option.
     */
    private String lastPaymentOptionId;
    private View ivLinkWallet;
    private View rlCodFee, nsvCartRecom, llSp, llCod;
    private FlowLayout flInvalidCoupons;
    /**
     * Kept by getUpiRequestData so that openTezSdk can reuse the same request once an order id is
     * known.
     */
    private UpiRequestBean upiRequestBean;
    /**
     * Blocking dialog shown while the cart is re-fetched after a switch into or out of COD; both
     * cart callbacks dismiss it.
     */
    private LoadingDialog progressPrepaidOffer;
    /**
     * Applied coupons that removeDiscount set aside because they are invalid with COD.
     * getMomoeIframe removes them again for option 61 and adds them back for other options.
     */
    private List<String> tempInvalidCouponList = new ArrayList<>();
    /**
     * Page name from the last update broadcast. trackCartFragmentState does nothing unless it
     * equals cart, ignoring case.
     */
    private String callerClassName = "cart";
    /**
     * Set when a reply has total 0, so the next non-zero instant-pay reply rebuilds the payment
     * section that was hidden.
     */
    boolean isCartTotalBecomeZero = false;
    /**
     * -1 means no balance is known; otherwise the last fetched wallet balance, used to work out
     * how much must be added before paying.
     */
    private int walletBal = -1;
    /**
     * True when the first cart request already went out with option 61; it keeps
     * doAfterGetPaymentOption from sending a second COD re-fetch.
     */
    private boolean defaultCodSelected = false;
    /**
     * Makes instant pay scroll to the payment section after the first cart reply only.
     */
    private boolean isFirstScroll = true;
    /**
     * Set once the user taps a mode in the sheet. After that, an invalid iframe opens
     * PaymentModeActivity instead of falling back to the plain cart.
     */
    private boolean isChangePaymentClick;
    /**
     * Limits the auto-apply of stored coupons to one attempt per fragment instance, even though
     * doAfterGetAddress runs many times.
     */
    boolean isAutoApplyAlreadyDone = false;
    /**
     * Filled by an asynchronous request. onGetCartResponse passes it to the adapter on every
     * reply, so a late arrival shows up on the next cart update.
     */
    private ProductInfoBean productInfoBean;

    /**
     * Reads only the instant-pay flag from the arguments; all network work starts in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isInstantPay = bundle.getBoolean("is_instant_payment");
        }
    }

    /**
     * Binds views, wires the payment and place-order clicks, starts the load chain that depends on
     * login state, and registers three local receivers that onDestroy unregisters.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        llLastPayment = view.findViewById(R.id.ll_last_payment);
        llNetBankingOrWallet = view.findViewById(R.id.ll_net_banking_or_wallet);
        llSp = view.findViewById(R.id.ll_sp);
        nsvCartRecom = view.findViewById(R.id.nsv_cart_recom);
        tvLastPaymentOption = (TextView) view.findViewById(R.id.tv_last_payment_option);
        ivLastPaymentOption = (ImageView) view.findViewById(R.id.iv_last_payment_option);
        llSelectedPayment = (LinearLayout) view.findViewById(R.id.ll_selected_payment);
        ivLinkWallet = view.findViewById(R.id.iv_wallet_link);
        ivBank = (ImageView) view.findViewById(R.id.iv_bank);
        tvBank = (TextView) view.findViewById(R.id.tv_bank);
        tvPrepaidOffer = (TextView) view.findViewById(R.id.tv_prepaid_offer);

        spBank = (Spinner) view.findViewById(R.id.sp_bank);
        wvMomoe = (MomoeWebview) view.findViewById(R.id.wv_momoe);
        rlCodFee = view.findViewById(R.id.rl_cod_fee);
        TextView tvCodTip = (TextView) view.findViewById(R.id.tv_cod_tip);
        // Optional HTML tip from prefs. When the key is missing or empty the tip view keeps its
        // layout visibility.
        String codFeeText = PrefsHelper.getString(getActivity(), "cod_fee_text", null);
        if (AppUtils2.isNotEmpty(codFeeText)) {
            tvCodTip.setText(Html.fromHtml(codFeeText));
            tvCodTip.setVisibility(View.VISIBLE);
        }
        llCodBlock = view.findViewById(R.id.ll_cod_block);
        tvCodProcessingFee = (TextView) view.findViewById(R.id.tv_cod_processing_fee);
        tvCodFeeTitle = (TextView) view.findViewById(R.id.tv_cod_processing_fee_title);
        // The title is HTML so the note renders in italics. setCodData replaces it with the
        // cod_fee string when the fee is 0.
        tvCodFeeTitle.setText(Html.fromHtml("COD Shipping Fee (<i>included in the Grand Total</i>)"));
        tvRemoveExtraInfo = (TextView) view.findViewById(R.id.tv_remove_more_info);
        tvRemoveDiscountTxt = (TextView) view.findViewById(R.id.tv_remove_discount_msg);
        tvGenerateOtp = (TextView) view.findViewById(R.id.tv_generate_otp);
        flInvalidCoupons = (FlowLayout) view.findViewById(R.id.fl_cod);
        llCod = view.findViewById(R.id.ll_cod);
        rvCartRecommendation = view.findViewById(R.id.rv_cart_recommendation);
        tvCartRecommendationTitle = view.findViewById(R.id.tv_cart_recommendation_title);
        rv_CartItemList = (RecyclerView) view.findViewById(R.id.rv_cart_list);
        LinearLayoutManager cartLayoutManager = new LinearLayoutManager(mContext);
        cartLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_CartItemList.setLayoutManager(cartLayoutManager);
        rv_CartItemList.setVerticalScrollBarEnabled(false);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_cart);
        tv_PlaceOrder = (TextView) view.findViewById(R.id.tv_place_order);
        dividerBottom = view.findViewById(R.id.divider_bottom);
        rlPlaceOrder = view.findViewById(R.id.rl_place_order);
        // The place-order button starts disabled and dimmed; a cart reply or a confirmed payment
        // selection enables it.
        tv_PlaceOrder.setEnabled(false);
        tv_PlaceOrder.setAlpha(0.4f);

        // bottomSheetDialog exists only after showPaymentData has built it, so the click does
        // nothing before that. Rows are tinted for the current type before the sheet opens.
        view.findViewById(R.id.tv_change_payment_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    ivLinkWallet.setVisibility(View.GONE);
                    setPaymentSelection();
                    bottomSheetDialog.show();
                }
            }
        });

        // Tapping the selected-payment card confirms the choice: the button is enabled, a cleared
        // option id is recovered, and wallet labels are refreshed.
        llSelectedPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSelectedPayment.setBackgroundResource(R.drawable.bg_btn_orange_border);
                tv_PlaceOrder.setAlpha(1.0f);
                tv_PlaceOrder.setEnabled(true);
                // The wallet and net-banking branches clear paymentOption.paymentOptionId but keep
                // the preselected id in tvBank's tag, so this restores it along with the displayed
                // name.
                if (!AppUtils2.isNotEmpty(paymentOption.paymentOptionId)) {
                    if (tvBank.getTag() != null) {
                        paymentOption.paymentOptionId = tvBank.getTag().toString();
                        paymentOption.name = tvBank.getText().toString();
                    }
                }
                // A visible link icon means the wallet is not linked yet. The dialog replies with
                // the balance string, which also updates the cached option in paymentMethodBean
                // through setLinkData.
                if (ivLinkWallet.getVisibility() == View.VISIBLE) {
                    new CartUtils().linkWalletDialog(getActivity(), false, address.phone, paymentOption, cartBean.total, new NetworkRequestListener<String>() {
                        @Override
                        public void onResponse(String response, int statusCode) {
                            if (AppUtils2.isNotEmpty(response)) {
                                tvBank.setText(Html.fromHtml(paymentOption.name + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + response));
                                ivLinkWallet.setVisibility(View.GONE);
                                paymentOption.isLinked = 1;
                                int bal = NumberUtils.parseIntOrZero(response);
                                setLinkData(paymentOption.paymentOptionId, 1, bal);
                                walletBal = bal;
                                // Example: total 500 and balance 320 gives "Add ₹180 and Place
                                // Order"; a balance of 600 gives "Pay ₹500".
                                if (bal < cartBean.total) {
                                    tv_PlaceOrder.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - bal) + " and Place Order");
                                } else {
                                    tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol)+ cartBean.total);
                                }
                                mCartAdapter.setWalletBalance(bal);
                            }
                        }
                    });
                } else if ("304".equalsIgnoreCase(paymentOption.paymentOptionId)) {
                    if (walletBal < cartBean.total && AppUtils2.isNotEmpty(paymentOption.paymentOptionId)) {
                        tv_PlaceOrder.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - walletBal) + " and Place Order");
                    } else {
                        tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol)+ cartBean.total);
                    }
                }
            }
        });
        // Four outcomes: instant pay places the order here; the continue-shopping label pops all
        // fragments; a cart with nothing out of stock goes to checkout or login; a cart with
        // out-of-stock items opens the move-to-wishlist dialog.
        tv_PlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInstantPay) {
                    placeOrder();
                } else if (tv_PlaceOrder.getText().toString().equalsIgnoreCase(getString(R.string.continue_shopping))) {
                    ((HomeActivity) getActivity()).popAllFragment();
                } else if (cartBean != null && cartBean.outOfStockCount == 0) {

                    // Logged-in users go to CheckoutActivity with the cart and address; the
                    // selected option is attached only in quick pay mode.
                    if (PrefsHelper.getBoolean(getActivity(), "login_status_new", false)) {
                        Intent cartIntent = new Intent(getActivity(), CheckoutActivity.class);
                        cartIntent.putExtra("quick_pay", isQuickPay);
                        if (isQuickPay) {
                            cartIntent.putExtra("extra_payment_option", paymentOption);
                        }
                        cartIntent.putExtra("cart_bean", cartBean);
                        cartIntent.putExtra("extra_address", address);
                        startActivity(cartIntent);
                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                    } else {
                        // Guests log in first. A RESULT_OK for REQUEST_CODE_LOGIN then opens
                        // checkout from onActivityResult.
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        loginIntent.putExtra("extra_is_from_cart", true);
                        loginIntent.putExtra("extra_cart", cartBean);
                        startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
                    }
                } else if (cartBean != null && cartBean.outOfStockCount > 0) {
                    doAfterRemoveClickOOS();
                }
            }
        });
        rl_EmptyView = (RelativeLayout) view.findViewById(R.id.rl_emptyview);

        // Logged-in path: request the VIP gold product info alongside the last successful payment
        // method. That request's reply creates the adapter and continues to the address. Guests
        // get the adapter at once and go straight to the cart fetch with no address.
        if (PrefsHelper.getBoolean(getActivity(), "login_status_new", false)) {
            String vipGoldPid = PrefsHelper.getString(getActivity(), "vip_gold_pid", null);
            if (AppUtils2.isNotEmpty(vipGoldPid)) {
                ProductDetailUtils.getProductInfoForVipGold(getActivity(), vipGoldPid, new NetworkRequestListener<ProductInfoBean>() {
                    @Override
                    public void onResponse(ProductInfoBean response, int statusCode) {
                        productInfoBean = response;
                    }
                });
            }
            getUserSuccessfulPaymentMethod();
        } else {
            // The adapter has to exist before any cart reply, because onGetCartResponse calls
            // mCartAdapter directly.
            mCartAdapter = new CartAdapter(this, getActivity(), isQuickPay, isInstantPay);
            rv_CartItemList.setAdapter(mCartAdapter);
            doAfterGetAddress();
        }

        // Carts pushed from other components arrive as a cart_bean extra and go through
        // onGetCartResponse like a network reply.
        IntentFilter filter = new IntentFilter("action_update_cart_product");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onUpdateCart, filter);

        IntentFilter filterLinkWallet = new IntentFilter("link_wallet");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onWalletLink, filterLinkWallet);

        IntentFilter filterOnBack = new IntentFilter("track_state_on_back");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onBackFromCheckout, filterOnBack);
        return view;
    }

    /**
     * Fetches the user's address, using the last selected profile id when one is stored, and
     * validates it. A valid address continues to payment data in instant pay or to the cart fetch
     * otherwise; an invalid one drops out of quick and instant pay.
     */
    private void getAddressData() {
        NetworkRequest.ResponseListener addressListener = new NetworkRequest.ResponseListener<Address>() {
            @Override
            public Address parseData(String response) {
                // A null body or a parse failure returns null, which validateAddress rejects, so
                // the invalid-address path runs.
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        Address address = new Gson().fromJson(object.getJSONObject("response").toString(), Address.class);
                        return address;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public void onResponse(Address response) {
                // The fragment may be detached by the time the reply arrives; without an activity
                // nothing is updated.
                VeldaniaBaseActivity activity = (VeldaniaBaseActivity) getActivity();
                if (activity == null) {
                    return;
                }
                address = response;
                if (validateAddress(address)) {
                    if (isInstantPay) {
                        getPaymentData();
                    } else {
                        doAfterGetAddress();
                    }
                } else {
                    // When instant pay was on, this fragment is swapped for a plain CartFragment.
                    // The brace block after that runs in either case: it turns off quick pay in
                    // the adapter and fetches the cart.
                    try {
                        if (isInstantPay == true) {
                            isInstantPay = false;
                            activity.popFragment();
                            activity.addFragment(new CartFragment(), "cart");
                        }
                        {
                            isQuickPay = false;
                            mCartAdapter.setQuickPay(isQuickPay);
                            mCartAdapter.setInstantPay(isInstantPay);
                            doAfterGetAddress();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }

            // A network error is handled exactly like an empty address.
            @Override
            public void onError(VolleyError error) {
                onResponse(null);
            }
        };
        String userId = PrefsHelper.getString(getActivity(), "user_id", "");
        // The optional profile_id picks the address the user chose last, instead of whatever the
        // server returns by default.
        String url = ServiceUrls.userUrl + "&user_id=" + userId + "&platform=A";
        String addId = PrefsHelper.getString(getActivity(), "last_selected_profile_id", null);
        if (AppUtils2.isNotEmpty(addId)) {
            url = url + "&profile_id=" + addId;
        }
        NetworkRequest<String> request = new NetworkRequest<String>(getActivity(), String.class, addressListener);
        request.setRequestMethod(Request.Method.GET);
        request.setSecureRequest(true);
        request.execute(url);
    }

    /**
     * Prepares cartBean for a cart request (address ids, applied-coupon list, stored coupons and
     * cluesBucks) and calls CartUtils.getCart; the reply comes back through the cart listener. It
     * runs again whenever the cart must be re-priced, for example after switching into or out of
     * COD.
     */
    private void doAfterGetAddress() {
        try {
            if (cartBean == null) {
                cartBean = new CartBean();
            }
            if (address != null) {
                cartBean.userProfileId = address.id;
                cartBean.pincode = address.zipcode;
                PrefsHelper.putString(getActivity(), "last_order_phone_number", address.phone);
            }
            if (cartBean.appliedCoupon == null) {
                cartBean.appliedCoupon = new AppliedCoupon();
                if (cartBean.appliedCoupon.cart == null) {
                    cartBean.appliedCoupon.cart = new ArrayList<>();
                }
            }
            // Coupons stored as a JSON array string under pre_applicable_coupons are added once,
            // and only when no coupon is applied. Example: a stored ["A","B"] with an empty list
            // gives [A, B]; later calls skip this because the flag is already set.
            if (cartBean.appliedCoupon.cart.size() == 0 && !isAutoApplyAlreadyDone) {
                isAutoApplyAlreadyDone = true;
                String preApplicableCoupons = PrefsHelper.getString(getActivity(), "pre_applicable_coupons", null);
                List<String> list = new ArrayList<>();
                if (preApplicableCoupons != null) {
                    JSONArray array = new JSONArray(preApplicableCoupons);
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getString(i));
                    }
                }
                for (String nm : list) {
                    cartBean.appliedCoupon.cart.add(nm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Instant pay passes an extra 4, the same cart_service_id value that getPaymentData and
        // the iframe request send, and may preselect COD.
        if (isInstantPay) {
            // address.cluesBucks is applied only when cbUsed is still 0 and CartUtils reports
            // auto-apply on; the value is used only when it parses to a positive number.
            if (cartBean != null && cartBean.cbUsed == 0 && CartUtils.isCbAutoApply(getActivity())) {
                try {
                    if (NumberUtils.parseIntOrZero(address.cluesBucks) > 0)
                        cartBean.cbUsed = NumberUtils.parseIntOrZero(address.cluesBucks);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A last-used type 4 is requested with option 61, so the first priced cart already
            // carries the COD terms. defaultCodSelected then stops doAfterGetPaymentOption from
            // requesting it a second time.
            if (paymentOption != null && "4".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                cartBean.paymentOptionId = "61";
                cartBean.isCODAvailable = true;
                defaultCodSelected = true;
            }
            CartUtils.getCart(getActivity(), ServiceUrls.cartUrl, cartBean, this, -1, 4);
        } else {
            // Only logged-in users get the cluesBucks auto-apply; for guests address is still null
            // at this point.
            if (PrefsHelper.getBoolean(getActivity(), "login_status_new", false) && (cartBean != null && (cartBean.cbUsed == 0 && CartUtils.isCbAutoApply(getActivity()))))
                try {
                    if (NumberUtils.parseIntOrZero(address.cluesBucks) > 0)
                        cartBean.cbUsed = NumberUtils.parseIntOrZero(address.cluesBucks);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            CartUtils.getCart(getActivity(), ServiceUrls.cartUrl, cartBean, this, -1);
        }
    }


    /**
     * Requires id, phone, zipcode, address1, state and city to be present, then checks characters.
     * The first name must be letters and spaces only; address1, an optional address2, and city may
     * use letters, digits, space and , . : / # -. Example: first name "A1" fails, address1 "12/B,
     * Main Rd." passes.
     */
    private boolean validateAddress(Address address) {
        if (AppUtils2.isNotEmpty(address) && AppUtils2.isNotEmpty(address.id) && AppUtils2.isNotEmpty(address.phone)
                && AppUtils2.isNotEmpty(address.zipcode) && AppUtils2.isNotEmpty(address.address1)
                && AppUtils2.isNotEmpty(address.state) && AppUtils2.isNotEmpty(address.city)) {
            boolean isValid = true;
            if (address.firstName == null || !Pattern.matches("[a-zA-Z ]+", address.firstName)) {
                isValid = false;
            } else if (!Pattern.matches("[a-zA-Z0-9, .:/#-]+", address.address1)) {
                isValid = false;
            } else if (AppUtils2.isNotEmpty(address.address2) && !Pattern.matches("[a-zA-Z0-9, .:/#-]+", address.address2)) {
                isValid = false;
            } else if (!Pattern.matches("[a-zA-Z0-9, .:/#-]+", address.city)) {
                isValid = false;
            }
            return isValid;
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logException("Cart Fragment Destory");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onUpdateCart);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onWalletLink);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onBackFromCheckout);
    }

    /**
     * Takes a cart pushed by another component, keeps earlier promotion messages where needed, and
     * treats it like a network reply. The page_name extra decides whether the follow-up tracking
     * runs.
     */
    private BroadcastReceiver onUpdateCart = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CartBean cartBean = intent.getParcelableExtra("cart_bean");
            int position = intent.getIntExtra("cart_product_position", -1);
            callerClassName = intent.getStringExtra("page_name");
            // Promotion messages are carried over only in plain cart mode, not in quick or instant
            // pay.
            if (!isQuickPay && !isInstantPay) {
                resetPromotionText(cartBean);
            }
            onGetCartResponse(cartBean, position, false, false);
        }
    };
    /**
     * The bal extra defaults to -1. Any value of 0 or more marks the current option linked and
     * becomes walletBal for the top-up labels.
     */
    private BroadcastReceiver onWalletLink = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                walletBal = intent.getIntExtra("bal", -1);
                if (walletBal > -1)
                    paymentOption.isLinked = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Sends the cart page tracking again when the user comes back from checkout, but only once a
     * cart exists.
     */
    private BroadcastReceiver onBackFromCheckout = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (cartBean != null)
                trackCartFragmentState(callerClassName);
        }
    };

    /**
     * True when the cart lists any marketplace or category promotion, applicable or not. Example:
     * 2 marketplace and 0 category promotions give true.
     */
    private boolean isOfferGreaterThanZero() {
        int offerCount = 0;
        if (cartBean != null) {
            if (cartBean.marketPlacePromotion != null) {
                offerCount = offerCount + cartBean.marketPlacePromotion.size();
            }
            if (cartBean.categoryPromotion != null) {
                offerCount = offerCount + cartBean.categoryPromotion.size();
            }
        }
        return offerCount > 0 ? true : false;
    }

    /**
     * Counts promotions with a non-zero isApplicable across both lists; one is enough to return
     * true.
     */
    private boolean isOfferApplicable() {
        int offerCount = 0;
        if (cartBean != null) {
            if (cartBean.marketPlacePromotion != null) {
                for (Promotion promotion : cartBean.marketPlacePromotion) {
                    if (promotion.isApplicable != 0) {
                        offerCount++;
                    }
                }
            }
            if (cartBean.categoryPromotion != null) {
                for (Promotion promotion : cartBean.categoryPromotion) {
                    if (promotion.isApplicable != 0) {
                        offerCount++;
                    }
                }
            }
        }
        return offerCount > 0 ? true : false;
    }

    /**
     * For each promotion in the new cart whose isApplicable is 2, copies the message from the same
     * index in the current cart. Matching is by position only, and the new lists must be at least
     * as long as the old ones; an index error is logged and ends the copying.
     */
    private void resetPromotionText(CartBean beanCart) {
        try {
            if (beanCart != null && beanCart.cartProductList != null && cartBean != null && cartBean.cartProductList != null) {
                if (cartBean.marketPlacePromotion != null && beanCart.marketPlacePromotion != null) {
                    for (int i = 0; i < cartBean.marketPlacePromotion.size(); i++) {
                        if (beanCart.marketPlacePromotion.get(i).isApplicable == 2) {
                            beanCart.marketPlacePromotion.get(i).message = cartBean.marketPlacePromotion.get(i).message;
                        }
                    }
                }

                if (cartBean.categoryPromotion != null && beanCart.categoryPromotion != null) {
                    for (int i = 0; i < cartBean.categoryPromotion.size(); i++) {
                        if (beanCart.categoryPromotion.get(i).isApplicable == 2) {
                            beanCart.categoryPromotion.get(i).message = cartBean.categoryPromotion.get(i).message;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Returns true as soon as any cart product's product_id is in the given list. A null cart or
     * list ends in the catch and gives false.
     */
    private boolean isProductAvailableForPromo(CartBean beanCart, List<String> productId) {
        try {
            for (int i = 0; i < beanCart.cartProductList.size(); i++) {
                if (productId.contains((beanCart.cartProductList.get(i).product_id)))
                    return true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * Shows the inline out-of-stock banner with a count title and wires Remove to the
     * move-to-wishlist flow; hides it when the count is 0. Returns early without a view because
     * every lookup goes through getView().
     */
    public void showOutOfStockDialog(CartBean cartBean) {
        if (getView() == null) {
            return;
        }
        int noOfOutOfStockProduct = cartBean.outOfStockCount;
        if (noOfOutOfStockProduct > 0) {
            rl_OutOfStockDialog = (RelativeLayout) getView().findViewById(R.id.rl_outofstock_dialog);
            rl_OutOfStockDialog.setVisibility(View.VISIBLE);

            TextView tvOOStitle = (TextView) getView().findViewById(R.id.tv_title);
            // Example: a count of 1 gives "1 Item is out of stock"; 3 gives "3 Items are out of
            // stock".
            if (noOfOutOfStockProduct == 1) {
                tvOOStitle.setText(noOfOutOfStockProduct + " Item is out of stock");
            } else {
                tvOOStitle.setText(noOfOutOfStockProduct + " Items are out of stock");
            }

            tv_Remove = (TextView) getView().findViewById(R.id.tv_remove);
            tv_Remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doAfterRemoveClickOOS();
                }
            });
        } else {
            rl_OutOfStockDialog = (RelativeLayout) getView().findViewById(R.id.rl_outofstock_dialog);
            rl_OutOfStockDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Expands every out-of-stock product into entries for the move-to-wishlist dialog, each a copy
     * carrying its own item_id, and shows MoveToWishlistDialog with that list.
     */
    private void doAfterRemoveClickOOS() {
        ArrayList<CartProductBean> outOfStockProductList = new ArrayList<CartProductBean>();
        for (CartProductBean product : cartBean.cartProductList) {
            if (product != null && product.isOutOfStock) {
                ArrayList<CartProductVariantBean> variantProducts = product.cartProductVariantList;
                // A product with a variant list yields one copy per variant, and one with only a
                // single variant bean yields one copy. Example: 3 variants add 3 entries. Products
                // with neither are copied once with their own item_id.
                if (AppUtils2.isNotEmpty(variantProducts) || (AppUtils2.isNotEmpty(product.cartProductVariantBean))) {
                    int len = 1;
                    if (AppUtils2.isNotEmpty(variantProducts)) {
                        len = variantProducts.size();
                    }
                    for (int i = 0; i < len; i++) {
                        try {
                            CartProductBean productBean = new CartProductBean(product);
                            CartProductVariantBean productVariantBean = null;
                            if (AppUtils2.isNotEmpty(variantProducts)) {
                                productVariantBean = variantProducts.get(i);
                            } else {
                                if (AppUtils2.isNotEmpty(product.cartProductVariantBean.variantDetails)) {
                                    productVariantBean = product.cartProductVariantBean;
                                }
                            }
                            productBean.item_id = productVariantBean.itemId;
                            try {
                                productBean.selectedOptions = productVariantBean.variantDetails.getSelectedOptions();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            outOfStockProductList.add(productBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    CartProductBean cartProductBean = new CartProductBean(product);
                    cartProductBean.item_id = product.item_id;
                    outOfStockProductList.add(cartProductBean);
                }
            }
        }
        FragmentManager fm = getFragmentManager();
        Bundle bundle = new Bundle();
        // The whole cart goes along to the dialog only in quick pay mode.
        if (isQuickPay) {
            bundle.putParcelable("extra_cart", cartBean);
        }
        bundle.putParcelableArrayList("outofstock_items", outOfStockProductList);
        bundle.putString("title", "Out Of Stock");
        MoveToWishlistDialog dialogFragment = new MoveToWishlistDialog();
        dialogFragment.setArguments(bundle);
        dialogFragment.show(fm, "Remove");
    }

    /**
     * Switches to the empty state: hides the banner, list and recommendations and relabels the
     * button as continue shopping, which the click handler turns into popAllFragment. It also
     * requests the wishlist, whose reply fills the horizontal strip in onGetWishlistResponse.
     */
    public void showEmptyView() {
        try {
            if (getActivity() == null) {
                return;
            }
            if (getActivity() instanceof AppCompatActivity) {
                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart Empty");
            }
            if (rl_OutOfStockDialog != null) {
                if (rl_OutOfStockDialog.getVisibility() == View.VISIBLE) {
                    rl_OutOfStockDialog.setVisibility(View.GONE);
                }
            }
            nsvCartRecom.setVisibility(View.GONE);
            rl_EmptyView.setVisibility(View.VISIBLE);
            rv_CartItemList.setVisibility(View.GONE);
            tv_PlaceOrder.setText(getString(R.string.continue_shopping));
            rw_moreProductList = (RecyclerView) getView().findViewById(R.id.rw_more_product_list);

            LinearLayoutManager emptyCartLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            rw_moreProductList.setLayoutManager(emptyCartLayoutManager);

            // Starts with a null list; onGetWishlistResponse fills it.
            prMoreProductListAdapter = new HMoreProductListAdapter(null, getActivity());
            rw_moreProductList.setAdapter(prMoreProductListAdapter);
            CartUtils.getWishlist(getActivity(), this, -1, 0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when no product has a non-zero isServiceable. A null or empty list also gives true, so
     * an empty cart counts as not serviceable.
     */
    private boolean isAllProductNotServiceable(List<CartProductBean> cartProductList) {
        if (cartProductList != null) {
            for (CartProductBean product : cartProductList) {
                if (product.isServiceable != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Handles every cart reply and pushed update. It stores the cart while keeping the chosen
     * option id, sets the button text for each mode, drops out of quick and instant pay when
     * nothing is serviceable, updates count, title, recommendations and list, then tracks the page
     * and decides on the prepaid hint. A position of -2 also reloads the iframe for types 2, 3 and
     * 18.
     */
    @Override
    public void onGetCartResponse(CartBean cart, int position, boolean removeWishlist, boolean showDialog) {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            LoadingDialog.dismiss(progressPrepaidOffer);
            if (cart != null && cart.cartProductList != null) {
                // Sorts products by promotion coupon code, Z before A ignoring case; products
                // without a code compare as equal.
                Collections.sort(cart.cartProductList, new SortCartBean());
                mCartAdapter.setVipGoldInfo(productInfoBean);
                // The new cart's paymentOptionId is overwritten with the one from the previous
                // cart, so a locally made choice survives the reply; the address ids are reapplied
                // in the same way.
                String paymentOptionId = null;
                if (cartBean != null) {
                    paymentOptionId = cartBean.paymentOptionId;
                }
                cartBean = cart;
                if(address != null){
                    cartBean.userProfileId=address.id;
                    cartBean.pincode = address.zipcode;
                }
                cartBean.paymentOptionId = paymentOptionId;
                // Payment data that came in earlier is shown now that a cart exists; the flag is
                // cleared first so this happens once.
                if (isPaymentDataLoaded) {
                    isPaymentDataLoaded = false;
                    showPaymentData();
                }
            }
            tv_PlaceOrder.setEnabled(true);
            tv_PlaceOrder.setAlpha(1.0f);
            if (cart != null) {
                // A zero total needs no payment method, so the wallet balance and the last-payment
                // block are hidden. The flag makes the next non-zero instant-pay reply rebuild
                // that section.
                if (cart.total == 0) {
                    mCartAdapter.setWalletBalance(-1);
                    isCartTotalBecomeZero = true;
                    llLastPayment.setVisibility(View.GONE);
                    tv_PlaceOrder.setText(getString(R.string.place_order));
                } else if (isInstantPay) {
                    llLastPayment.setVisibility(View.VISIBLE);
                    if (paymentOption != null) {
                        if ("4".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                            tv_PlaceOrder.setText(getString(R.string.place_order));
                        } else if ("27".equalsIgnoreCase(paymentOption.paymentTypeId) && paymentOption.isLinked == 0) {

                            tv_PlaceOrder.setText("Link your Wallet and Pay");
                        } else {
                            tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cart.total);
                        }
                    }
                    if (isCartTotalBecomeZero) {
                        isCartTotalBecomeZero = false;
                        doAfterGetPaymentOption();
                    }
                }
                // A position of -2 with a card or UPI type reloads the iframe so it matches the
                // new total.
                if (position == -2 && paymentOption != null && ("2".equalsIgnoreCase(paymentOption.paymentTypeId) || "3".equalsIgnoreCase(paymentOption.paymentTypeId) || "18".equalsIgnoreCase(paymentOption.paymentTypeId))) {
                    doAfterGetPaymentOption();
                }

                // If no item can be delivered, quick pay is dropped and instant pay is replaced by
                // a fresh plain CartFragment.
                if (isAllProductNotServiceable(cart.cartProductList)) {
                    isQuickPay = false;
                    if (isInstantPay) {
                        isInstantPay = false;
                        VeldaniaBaseActivity activity = (VeldaniaBaseActivity) getActivity();
                        ((VeldaniaBaseActivity) getActivity()).popFragment();
                        activity.addFragment(new CartFragment(), "cart");
                    }
                    mCartAdapter.setQuickPay(isQuickPay);
                    mCartAdapter.setInstantPay(isInstantPay);
                }
                if (cart.cartProductList != null) {
                    int count = cart.cartProductList.size();
                    // The item count goes into AppConfig.cartCount before HomeActivity is asked to
                    // update its count.
                    AppConfig.cartCount = count;
                    // If an applied coupon rules out COD while instant pay still has option 61,
                    // the default option is restored and the payment section rebuilt.
                    if (!isShowCod()) {
                        if (isInstantPay && (paymentOption != null && "61".equalsIgnoreCase(paymentOption.paymentOptionId))) {
                            paymentOption.copy(defaultPaymentOption);
                            doAfterGetPaymentOption();
                        }
                    }
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).updateCount();
                    }
                    // The activity may be gone by now; everything below needs it for prefs and
                    // views.
                    if (getActivity() == null) {
                        return;
                    }
                    boolean isLogin = PrefsHelper.getBoolean(getActivity(), "login_status_new", false);
                    // Recommendations are fetched only for a logged-in plain cart with items,
                    // sending every product id as a JSON array; an empty reply hides the strip.
                    if (count > 0 && !isInstantPay && !isQuickPay && isLogin) {
                        try {
                            JSONArray proIds = new JSONArray();
                            for (CartProductBean productBean : cart.cartProductList) {
                                proIds.put(productBean.product_id);
                            }
                            new CartUtils().getCartRecommendedData(getActivity(), proIds, new NetworkRequestListener<List<WishlistBean>>() {
                                @Override
                                public void onResponse(List<WishlistBean> response, int statusCode) {
                                    if (AppUtils2.isNotEmpty(response)) {
                                        CartRecommendationAdapter cartRecommendationAdapter = new CartRecommendationAdapter(getActivity(), (ArrayList<WishlistBean>) response, CartFragment.this);
                                        LinearLayoutManager llm = new LinearLayoutManager(getActivity(),
                                                LinearLayoutManager.HORIZONTAL, false);
                                        rvCartRecommendation.setLayoutManager(llm);
                                        rvCartRecommendation.setAdapter(cartRecommendationAdapter);
                                        rvCartRecommendation.setVisibility(View.VISIBLE);
                                        tvCartRecommendationTitle.setVisibility(View.VISIBLE);
                                    } else {
                                        rvCartRecommendation.setVisibility(View.GONE);
                                        tvCartRecommendationTitle.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        tvCartRecommendationTitle.setVisibility(View.GONE);
                        rvCartRecommendation.setVisibility(View.GONE);
                    }
                    // Example titles: 0 items gives "Cart Empty" plus the empty state, 3 items
                    // gives "Cart : 3 Items", and instant pay shows "Instant Payment" for any
                    // non-zero count.
                    if (count == 0) {
                        showEmptyView();
                        if (getActivity() instanceof AppCompatActivity) {
                            AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart Empty");
                        }
                    } else if (count == 1) {
                        if (getActivity() instanceof AppCompatActivity) {
                            if (!isInstantPay) {
                                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart : 1 Item");
                            } else {
                                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Instant Payment");
                            }
                        }
                        rl_EmptyView.setVisibility(View.GONE);
                        rv_CartItemList.setVisibility(View.VISIBLE);
                        nsvCartRecom.setVisibility(View.VISIBLE);
                    } else {
                        if (getActivity() instanceof AppCompatActivity) {
                            if (!isInstantPay) {
                                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart : " + count + " Items");
                            } else {
                                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Instant Payment");
                            }
                        }
                        rl_EmptyView.setVisibility(View.GONE);
                        rv_CartItemList.setVisibility(View.VISIBLE);
                        nsvCartRecom.setVisibility(View.VISIBLE);
                    }
                    // Both branches rebind the whole cart; the position value makes no difference
                    // here.
                    if (position != -1) {
                        mCartAdapter.setCart(cartBean, address);
                        mCartAdapter.notifyDataSetChanged();
                    } else {
                        mCartAdapter.setCart(cartBean, address);
                        mCartAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (position != -1) {
                        mCartAdapter.notifyDataSetChanged();
                    }
                    showEmptyView();
                }
                // Runs for any non-null cart, so the banner also hides again once the out-of-stock
                // count drops to 0.
                showOutOfStockDialog(cart);
            } else {
                // A null cart shows the empty state and hides recommendations; both position
                // branches refresh the whole list.
                if (position != -1) {
                    mCartAdapter.notifyDataSetChanged();
                } else {
                    mCartAdapter.notifyDataSetChanged();
                }
                rvCartRecommendation.setVisibility(View.GONE);
                tvCartRecommendationTitle.setVisibility(View.GONE);
                showEmptyView();
            }
            // Instant pay scrolls to the payment section once, two seconds after the first reply.
            if (isInstantPay && isFirstScroll) {
                scrollToBottom();
                isFirstScroll = false;
            }
            // Tracking runs after every reply; trackCartFragmentState ignores it unless
            // callerClassName is cart.
            trackCartFragmentState(callerClassName);
            LogUtils.logException("onGetCartResponse position " + position + " isFromWishlist " + removeWishlist + " isItemOutStock " + showDialog);
            dividerBottom.setVisibility(View.VISIBLE);
            tv_PlaceOrder.setVisibility(View.VISIBLE);
            // The prepaid hint needs both prefs messages. It hides when a coupon is applied or
            // there are no promotions, and shows only for a non-COD option with an applicable
            // promotion. With promotions present and a null option or COD selected, no branch
            // matches and the hint keeps its previous visibility.
            String checkForAvailOfferMsg = PrefsHelper.getString(getActivity(), "check_for_avail_offer_msg", null);
            String changeModeToPrepaidMsg = PrefsHelper.getString(getActivity(), "change_mode_to_prepaid_msg", null);
            AppliedCoupon appliedCoupon = cartBean.appliedCoupon;
            if (AppUtils2.isNotEmpty(checkForAvailOfferMsg) && AppUtils2.isNotEmpty(changeModeToPrepaidMsg)) {
                if (appliedCoupon != null && appliedCoupon.cart != null && appliedCoupon.cart.size() > 0) {
                    tvPrepaidOffer.setVisibility(View.GONE);
                } else if (isOfferGreaterThanZero() == false) {
                    tvPrepaidOffer.setVisibility(View.GONE);
                } else if (paymentOption != null && !"4".equalsIgnoreCase(paymentOption.paymentTypeId) && !isOfferApplicable()) {
                    tvPrepaidOffer.setVisibility(View.GONE);
                } else if (paymentOption != null && !"4".equalsIgnoreCase(paymentOption.paymentTypeId) && isOfferApplicable()) {
                    tvPrepaidOffer.setVisibility(View.VISIBLE);
                }
            } else {
                tvPrepaidOffer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the button and progress state after a failed cart call and refreshes the single row
     * at position, or the whole list when position is -1.
     */
    @Override
    public void onGetCartError(int position) {
        try {
            tv_PlaceOrder.setEnabled(true);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            LoadingDialog.dismiss(progressPrepaidOffer);
            if (position != -1) {
                mCartAdapter.notifyItemChanged(position);
            } else {
                mCartAdapter.notifyDataSetChanged();
            }
            LogUtils.logException("onGetCartError position = " + position);
            dividerBottom.setVisibility(View.VISIBLE);
            tv_PlaceOrder.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetWishlistResponse(Wishlist wishlist, int position) {
        try {
            if (wishlist != null && AppUtils2.isNotEmpty(wishlist.wishlistList)) {
                if (wishlist.wishlistList.size() == 0) {
                    ((RelativeLayout) getView().findViewById(R.id.rl_wishlist_block)).setVisibility(View.GONE);
                } else {
                    TextView tvShowAll = (TextView) getView().findViewById(R.id.tv_show_all);
                    TextView tvWishList = (TextView) getView().findViewById(R.id.title);
                    tvShowAll.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                ((HomeActivity) getActivity()).popCurrentFragment();
                                Intent intent = new Intent("show_wishlist");
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            }
                        }
                    });
                    tvShowAll.setVisibility(View.VISIBLE);
                    tvWishList.setVisibility(View.VISIBLE);
                    prMoreProductListAdapter.setList(wishlist.wishlistList);
                    prMoreProductListAdapter.notifyDataSetChanged();
                }
            } else {
                ((RelativeLayout) getView().findViewById(R.id.rl_wishlist_block)).setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        LogUtils.logException("onGetWishlistResponse Position " + position);
    }

    /**
     * Hides the progress bar and, when a view still exists, the wishlist block. Each step has its
     * own catch, so a failure in one does not skip the other.
     */
    @Override
    public void onWishlistError(int position) {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (getView() != null) {
                ((RelativeLayout) getView().findViewById(R.id.rl_wishlist_block)).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.logException("onWishlistError Position " + position);
    }

    /**
     * Required by GetWishlistListener; add and remove results need no change on this screen.
     */
    @Override
    public void onAddToWishlistResponse(boolean isError, int position) {


    }

    @Override
    public void onRemoveToWishlistResponse(boolean isError, int position) {

    }

    /**
     * Acts only on RESULT_OK. Login opens checkout; an address change swaps in the returned
     * address and cart; a coupon change re-prices through onGetCartResponse; request code 107
     * forwards the returned extras as the payment response. The super call runs for every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CODE_LOGIN) {
                startActivity(new Intent(getActivity(), CheckoutActivity.class));
            } else if (requestCode == REQUEST_CODE_CHANGE_ADDRESS) {
                // cluesBucks comes from the old address and is copied onto the returned one, which
                // is taken from the result as is.
                String bucks = null;
                if (address != null) {
                    bucks = address.cluesBucks;
                }
                address = data.getParcelableExtra("extra_address");
                PrefsHelper.putString(getActivity(), "last_order_phone_number", address.phone);
                address.cluesBucks = bucks;
                cartBean = data.getParcelableExtra("extra_cart");
                cartBean.userProfileId = address.id;
                cartBean.pincode = address.zipcode;
                mCartAdapter.setCart(cartBean, address);
                mCartAdapter.notifyDataSetChanged();
                if (isInstantPay) {
                    // The sheet rows are rebuilt so the COD row reflects the new cart.
                    if (paymentMethodBean != null && paymentMethodBean.bankOffersList != null && paymentMethodBean.bankOffersList.size() > 0) {
                        setPaymentOption(paymentMethodBean.paymentMethodList);
                    }
                    // If COD is no longer allowed and option 61 is selected, the default option is
                    // restored and the section rebuilt.
                    if (cartBean.isCODAvailable == false || (paymentOption != null && !isShowCod())) {
                        if ("61".equalsIgnoreCase(paymentOption.paymentOptionId)) {
                            paymentOption.copy(defaultPaymentOption);
                            doAfterGetPaymentOption();
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_COUPON) {
                // The coupon screen returns a full cart. It goes through the normal reply path
                // with position -1; then the sheet rows and, for card or UPI types in instant pay,
                // the iframe are rebuilt to match the new total.
                cartBean = data.getParcelableExtra("cart_bean");
                onGetCartResponse(cartBean, -1, false, false);

                if (paymentMethodBean != null && paymentMethodBean.bankOffersList != null && paymentMethodBean.bankOffersList.size() > 0) {
                    setPaymentOption(paymentMethodBean.paymentMethodList);
                }
                if (isInstantPay && ("2".equalsIgnoreCase(paymentOption.paymentTypeId) || "3".equalsIgnoreCase(paymentOption.paymentTypeId) || "18".equalsIgnoreCase(paymentOption.paymentTypeId))) {
                    doAfterGetPaymentOption();
                }
            } else if (requestCode == 107) {
                // Every non-null extra becomes a string entry and the map is sent with option 187.
                // With no extras the payment is reported failed and this fragment is popped.
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    HashMap<String, String> myMap = new HashMap<>();
                    for (String key : extras.keySet()) {
                        if (extras.get(key) != null)
                            myMap.put(key, extras.get(key).toString());
                    }
                    new CartUtils().sendUpiResponse(getActivity(), myMap, orderId, null, paymentOption.name, cartBean, paymentOption.paymentMethodName, "187", false);
                } else {
                    new CartUtils().openPaymentResult(getActivity(), orderId, null, "failed", paymentOption.name, cartBean, paymentOption.paymentMethodName, paymentOption.paymentOptionId, false);
                    ((VeldaniaBaseActivity) getActivity()).popFragment();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends cart analytics only when pageName is cart: the tracking helper's page event with
     * promotion info, page name by mode and products; an AppsFlyerTracker event with one map per
     * product; a URL carrying comma-joined ids, prices and quantities; the product list to
     * MoEHelper; and a begin-checkout Firebase event with the summed amounts.
     */
    public void trackCartFragmentState(String pageName) {
        OmnitureTrackingHelper.OmnituereDataBuilder omnitureBuilder;
        String userId;
        try {
            // A null pageName throws into the outer catch, which logs and returns, so nothing is
            // tracked.
            if (!pageName.equalsIgnoreCase("cart")) {
                return;
            }
            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
            omnitureBuilder = omnitureTrackingHelper.new OmnituereDataBuilder();
            try {
                int markttotal = 0;
                int cattotal = 0;
                if (isOfferGreaterThanZero()) {
                    if (cartBean != null) {
                        if (cartBean.marketPlacePromotion != null)
                            markttotal = cartBean.marketPlacePromotion.size();
                        if (cartBean.categoryPromotion != null)
                            cattotal = cartBean.categoryPromotion.size();

                    }
                    // Example: 2 marketplace and 1 category promotions give
                    // "CartPromotion:true|3".
                    omnitureBuilder.setPromotionInfo("CartPromotion:true|" + (markttotal + cattotal));
                } else {
                    omnitureBuilder.setPromotionInfo("CartPromotion:false");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // userId here is the stored email, later sent as the page event's email id.
            userId = PrefsHelper.getString(getContext(), "email", "");
        } catch (Exception e) {
            LogUtils.logException(e);
            return;
        }

        // sellerDiscount gathers company|product|amount entries, each ending in a comma, only for
        // products whose seller discount is positive.
        String sellerDiscount = "";
        int subtotal = 0;
        try {
            if (AppUtils2.isNotEmpty(cartBean) && AppUtils2.isNotEmpty(cartBean.cartProductList) && cartBean.cartProductList.size() > 0) {
                int int_numberOfResults = cartBean.cartProductList.size();
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_currency", "INR");
                Map[] productData = new Map[int_numberOfResults];
                String sponsorProids = "", sponsorPrice = "", sponsorproQty = "";
                for (int x = 0; x < int_numberOfResults; x++) {
                    Map<String, Object> prodData = new HashMap<String, Object>();
                    prodData.put("af_content_id", cartBean.cartProductList.get(x).product_id);
                    prodData.put("af_price", cartBean.cartProductList.get(x).amount);
                    prodData.put("af_quantity", cartBean.cartProductList.get(x).quantity);
                    productData[x] = prodData;
                    // subtotal adds each product's amount; for example 300 and 200 give 500, which
                    // logEventToFirebase reports.
                    subtotal = subtotal + cartBean.cartProductList.get(x).amount;
                    sponsorProids += "" + cartBean.cartProductList.get(x).product_id + ",";
                    sponsorPrice += "" + cartBean.cartProductList.get(x).sellingPrice + ",";
                    sponsorproQty += "" + cartBean.cartProductList.get(x).quantity + ",";
                    if (cartBean.cartProductList.get(x).sellerDiscountAmount > 0)
                        sellerDiscount += "" + cartBean.cartProductList.get(x).company_id + "|" + cartBean.cartProductList.get(x).product_id + "|" + cartBean.cartProductList.get(x).sellerDiscountAmount + ",";
                }
                eventValue.put("product", productData);
                AppsFlyerTracker.trackEvent(mContext, "Cart Screen", eventValue);
                try {
                    // substring cuts the trailing comma from each joined list; for example
                    // "11,22," becomes "11,22". A failure here is caught on its own so the page
                    // event still goes out.
                    String sponsorUrl = "https://px.c1exchange.com/pubpixel/84269?al=scl&ch=A&pid=" + sponsorProids.substring(0, sponsorProids.length() - 1) + "&cost=" + sponsorPrice.substring(0, sponsorPrice.length() - 1) + "&qty=" + sponsorproQty.substring(0, sponsorproQty.length() - 1);
                    UrlOpener.openUrl(sponsorUrl, getActivity(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            // The page name depends on the mode: instant pay, quick pay, then plain cart. Instant
            // pay also gets its own page type.
            if (isInstantPay) {
                omnitureBuilder.setPageName("Home:Checkout:Cart One Step");
            } else if (isQuickPay) {
                omnitureBuilder.setPageName("Home:Checkout:Cart Content New");
            } else {
                omnitureBuilder.setPageName("Home:Checkout:Cart Content");
            }
            omnitureBuilder.metaLevProp("Checkout")
                    .subLevpPop("Checkout:Cart Content")
                    .leafLevpPop("Checkout:Cart Content")
                    .setPageType(isInstantPay ? "Checkout:Payment:oneStep" : "Checkout:Cart Page")
                    .setEvents("scView")
                    .seEmailId(userId)
                    .setProductsString(cartBean != null && cartBean.cartProductList != null ? cartBean.cartProductList : new ArrayList<CartProductBean>())
                    .setSellerDiscount(sellerDiscount)
                    .omniTrackState(getActivity());
            trackProductsInCart(cartBean, getContext());
            logEventToFirebase(subtotal);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Logs BEGIN_CHECKOUT with currency INR and the given subtotal as both value and price, each
     * as a string.
     */
    private void logEventToFirebase(int i) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle params1 = new Bundle();

            params1.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
            params1.putString(FirebaseAnalytics.Param.VALUE, "" + i);
            params1.putString("price", "" + i);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params1);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Uses the same title rules as onGetCartResponse. Without a cart list it shows plain "Cart",
     * or "Instant Payment" in that mode.
     */
    public void setCartTitle() {
        if (isInstantPay == false && cartBean != null && cartBean.cartProductList != null) {
            int count = cartBean.cartProductList.size();
            if (count == 0) {
                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart Empty");
            } else if (count == 1) {
                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart : 1 Item");
            } else {
                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart : " + count + " Items");
            }
        } else {
            if (isInstantPay) {
                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Instant Payment");
            } else {
                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart");
            }

        }
    }

    /**
     * Builds a JSON array with amount, id, name, an empty seoName and selling price for each
     * product, and stores it as the itemsInCart user attribute. Nothing is sent when the cart or
     * its product list is null.
     */
    public static void trackProductsInCart(CartBean cartBean, Context context) {
        try {
            JSONArray prod = new JSONArray();
            if (cartBean != null) {
                if (cartBean.cartProductList != null) {
                    for (int i = 0; i < cartBean.cartProductList.size(); i++) {
                        CartProductBean productBean = cartBean.cartProductList.get(i);
                        JSONObject products = new JSONObject();
                        products.put("amount", productBean.amount);
                        products.put("productId", productBean.product_id);
                        products.put("product", productBean.name);
                        products.put("seoName", "");
                        products.put("price", productBean.sellingPrice);
                        prod.put(products);
                    }
                    MoEHelper.getInstance(context).setUserAttribute("itemsInCart", prod.toString());
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Posts a request for the user's last successful and default payment options. parseData sets
     * isQuickPay, defaultPaymentOption and quickPayPaymentOption as side effects and returns the
     * option to preselect. onResponse then creates the adapter and continues with getAddressData;
     * an error takes the same path with a null option.
     */
    private void getUserSuccessfulPaymentMethod() {
        NetworkRequest.ResponseListener productListener = new NetworkRequest.ResponseListener<PaymentOption>() {
            @Override
            public PaymentOption parseData(String response) {
                if (response != null) {
                    try {
                        JSONObject in = new JSONObject(response);
                        JSONObject res = JsonUtils.getJsonObject("response", in);
                        // Set inside parseData, so the adapter built in onResponse already gets
                        // the right quick-pay mode.
                        isQuickPay = JsonUtils.optInt("quick_payment_enable", res) == 1;
                        // One-step data is considered only when this fragment was opened in
                        // instant pay mode.
                        boolean isOneStepEnabled = isInstantPay && JsonUtils.optInt("one_step_checkout_enable", res) == 1;
                        JSONObject object = JsonUtils.getJsonObject("payment_info", res);
                        String paymentTypeId = JsonUtils.optString("payment_type_id", object);
                        JSONObject defaultObject = JsonUtils.getJsonObject("default_info", res);
                        defaultPaymentOption = new PaymentMethodParser().parsePaymentOption(defaultObject);
                        quickPayPaymentOption = new PaymentMethodParser().parsePaymentOption(object);
                        // the last used option is taken unless it is Google Pay
                        if ((isOneStepEnabled || object != null) && object != null && !"19".equalsIgnoreCase(paymentTypeId)) {
                            defaultObject = object;
                        }
                        PaymentOption defaultOption = new PaymentMethodParser().parsePaymentOption(defaultObject);
                        return defaultOption;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            public void onResponse(PaymentOption response) {
                paymentOption = response;
                // The adapter is created only here, once isQuickPay is known, and the address
                // request follows.
                mCartAdapter = new CartAdapter(CartFragment.this, getActivity(), isQuickPay, isInstantPay);
                rv_CartItemList.setAdapter(mCartAdapter);
                getAddressData();
            }

            @Override
            public void onError(VolleyError error) {
                onResponse(null);
            }
        };
        String userId = PrefsHelper.getString(getActivity(), "user_id", "");
        String url = ServiceUrls.userSuccessPaymentInfoUrl;
        JSONObject object = new JSONObject();
        try {
            object.put("platform", "A");
            object.put("environment", 0);
            object.put("user_id", userId);
            // info_type asks for the extended one-step data in instant pay and the extended
            // quick-payment data otherwise.
            if (isInstantPay) {
                object.put("info_type", "one_step_checkout_extended");
            } else {

                object.put("info_type", "quick_payment_extended");
            }
            object.put("momoe_enable", 1);
            object.put("cod_applicable", 1);
            object.put("debug", 2);
            // This request sends the same two platform SDK names every time, while getPaymentData
            // adds a third when a certain package is installed.
            JSONArray array = new JSONArray();
            array.put("MOBIKWIKSEAMLESS");
            array.put("PAYTMSEAMLESS");
            object.put("enabled_platform_based_sdk", array);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        NetworkRequest<String> request = new NetworkRequest<String>(getActivity(), String.class, productListener);
        request.setRequestMethod(Request.Method.POST);
        request.setSecureRequest(true);
        request.setBody(object.toString());
        request.execute(url);
    }

    /**
     * Returns new PaymentOption objects, filled by copy(), for every option whose id differs from
     * selectedId, ignoring case; a null selectedId copies them all. Example: ids A, B, C with B
     * selected gives copies of A and C.
     */
    private List<PaymentOption> getOtherList(String selectedId, List<PaymentOption> otherList) {
        List<PaymentOption> startList = new ArrayList<>();
        int len = otherList.size();
        for (int i = 0; i < len; i++) {
            if (selectedId == null || !selectedId.equalsIgnoreCase(otherList.get(i).paymentOptionId)) {
                PaymentOption temp = new PaymentOption();
                temp.copy(otherList.get(i));
                startList.add(temp);
            }
        }
        return startList;
    }

    /**
     * Lays out the payment section for paymentOption.paymentTypeId. Wallets (5) and net banking
     * (1) show a preselected entry plus a spinner; COD (4) shows fee and coupon state; cards (2,
     * 3) and UPI (18) load the iframe; types 23, 19 and 27 pin fixed option ids; other types copy
     * defaultPaymentOption and run again. It then picks the hint text and may re-fetch the cart
     * when entering or leaving COD. paymentMethodBean must already be loaded.
     */
    private void doAfterGetPaymentOption() {
        try {
            final ImageLoader imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
            if ("5".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                llNetBankingOrWallet.setVisibility(View.VISIBLE);
                wvMomoe.setVisibility(View.GONE);
                llCodBlock.setVisibility(View.GONE);
                llSp.setVisibility(View.VISIBLE);
                tvLastPaymentOption.setText("Wallets");
                if (cartBean.total > 0 && ivLinkWallet.getVisibility() == View.VISIBLE) {
                    tv_PlaceOrder.setText("Link your Wallet and Pay");
                } else if (cartBean.total > 0) {
                    tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cartBean.total);
                }
                ivLastPaymentOption.setImageResource(R.drawable.ic_checkout_wallet);
                // The wallet options come from paymentMethodBean, and the first entry is the
                // default preselection, so the list must not be empty.
                final List<PaymentOption> list = getSelectedPaymentOption("5");
                String optionId = list.get(0).paymentOptionId;
                // The last successful wallet wins over the first list entry when its type is also
                // 5.
                if (quickPayPaymentOption != null && "5".equalsIgnoreCase(quickPayPaymentOption.paymentTypeId)) {
                    optionId = quickPayPaymentOption.paymentOptionId;
                    tvBank.setText(quickPayPaymentOption.name);
                    tvBank.setTag(quickPayPaymentOption.paymentOptionId);
                    imageLoader.get(quickPayPaymentOption.imageUrl, ImageLoader.getImageListener(ivBank, R.drawable.default_image, R.drawable.default_image));
                    mCartAdapter.setWalletBalance(-1);
                    // A seamless, linked wallet fetches its balance to label any shortfall; an
                    // empty reply marks it unlinked and shows the link icon. A seamless but
                    // unlinked wallet asks the user to link first.
                    if (quickPayPaymentOption.isSeamless == 1 && quickPayPaymentOption.isLinked == 1) {
                        ivLinkWallet.setVisibility(View.GONE);
                        CartUtils.fetchWalletBalance(getActivity(), false, quickPayPaymentOption.paymentOptionId, 0, new NetworkRequestListener<String>() {
                            @Override
                            public void onResponse(String response, int statusCode) {
                                if (AppUtils2.isNotEmpty(response)) {
                                    tvBank.setText(Html.fromHtml(quickPayPaymentOption.name + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + response));
                                    int bal = NumberUtils.parseIntOrZero(response);
                                    walletBal = bal;
                                    if (bal < cartBean.total && AppUtils2.isNotEmpty(paymentOption.paymentOptionId)) {
                                        tv_PlaceOrder.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - bal) + " and Place Order");
                                    } else {
                                        tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol)+ cartBean.total);
                                    }
                                    mCartAdapter.setWalletBalance(bal);
                                } else {
                                    ivLinkWallet.setVisibility(View.VISIBLE);
                                    paymentOption.isLinked = 0;
                                }
                            }
                        });
                    } else if (quickPayPaymentOption.isSeamless == 1) {
                        ivLinkWallet.setVisibility(View.VISIBLE);
                        tv_PlaceOrder.setText("Link your Wallet and Pay");
                    }
                } else {
                    tvBank.setText(list.get(0).name);
                    tvBank.setTag(list.get(0).paymentOptionId);

                    mCartAdapter.setWalletBalance(-1);
                    if (list.get(0).isSeamless == 1 && list.get(0).isLinked == 1) {
                        ivLinkWallet.setVisibility(View.GONE);
                        CartUtils.fetchWalletBalance(getActivity(), false, list.get(0).paymentOptionId, 0, new NetworkRequestListener<String>() {
                            @Override
                            public void onResponse(String response, int statusCode) {
                                if (AppUtils2.isNotEmpty(response)) {
                                    tvBank.setText(Html.fromHtml(list.get(0).name + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + response));
                                    int bal = NumberUtils.parseIntOrZero(response);
                                    walletBal = bal;
                                    if (bal < cartBean.total && AppUtils2.isNotEmpty(paymentOption.paymentOptionId)) {
                                        tv_PlaceOrder.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - bal) + " and Place Order");
                                    } else {
                                        tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol)+ cartBean.total);
                                    }
                                    mCartAdapter.setWalletBalance(bal);
                                } else {
                                    ivLinkWallet.setVisibility(View.VISIBLE);
                                    paymentOption.isLinked = 0;
                                }
                            }
                        });
                    } else if (list.get(0).isSeamless == 1) {
                        ivLinkWallet.setVisibility(View.VISIBLE);
                        tv_PlaceOrder.setText("Link your Wallet and Pay");
                    }

                    imageLoader.get(list.get(0).imageUrl, ImageLoader.getImageListener(ivBank, R.drawable.default_image, R.drawable.default_image));
                }

                // The spinner holds a prompt at index 0 followed by the other options. Index 0 is
                // ignored by the handler, so the setSelection(0) after each rebuild does not
                // repeat the work.
                final List<PaymentOption> list2 = getOtherList(optionId, list);
                list2.add(0, new PaymentOption(getString(R.string.select_wallets)));
                ArrayAdapter<PaymentOption> dataAdapter = new ArrayAdapter<PaymentOption>(getActivity(), R.layout.spinner_item_small, list2);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spBank.setAdapter(dataAdapter);

                spBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position != 0) {
                            tv_PlaceOrder.setAlpha(1.0f);
                            tv_PlaceOrder.setEnabled(true);
                            ivLinkWallet.setVisibility(View.GONE);
                            mCartAdapter.setWalletBalance(-1);
                            final PaymentOption selectedOption = list2.get(position);
                            paymentOption = selectedOption;
                            cartBean.paymentOptionId = paymentOption.paymentOptionId;
                            tvBank.setText(selectedOption.name);
                            tvBank.setTag(selectedOption.paymentOptionId);
                            imageLoader.get(selectedOption.imageUrl, ImageLoader.getImageListener(ivBank, R.drawable.default_image, R.drawable.default_image));
                            list2.clear();
                            List<PaymentOption> paymentOptionList = getOtherList(selectedOption.paymentOptionId, list);
                            list2.addAll(paymentOptionList);
                            list2.add(0, new PaymentOption(getString(R.string.select_wallets)));
                            ArrayAdapter<PaymentOption> dataAdapter = new ArrayAdapter<PaymentOption>(getActivity(), R.layout.spinner_item_small, list2);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spBank.setAdapter(dataAdapter);
                            spBank.setSelection(0);
                            if (selectedOption.isSeamless == 1 && selectedOption.isLinked == 1) {
                                ivLinkWallet.setVisibility(View.GONE);
                                CartUtils.fetchWalletBalance(getActivity(), false, selectedOption.paymentOptionId, 0, new NetworkRequestListener<String>() {
                                    @Override
                                    public void onResponse(String response, int statusCode) {
                                        if (AppUtils2.isNotEmpty(response)) {
                                            tvBank.setText(Html.fromHtml(selectedOption.name + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + response));
                                            int bal = NumberUtils.parseIntOrZero(response);
                                            if (bal < cartBean.total && AppUtils2.isNotEmpty(selectedOption.paymentOptionId)) {
                                                tv_PlaceOrder.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - bal) + " and Place Order");
                                            } else {
                                                tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol)+ cartBean.total);
                                            }
                                            mCartAdapter.setWalletBalance(bal);
                                        } else {
                                            ivLinkWallet.setVisibility(View.VISIBLE);
                                            selectedOption.isLinked = 0;
                                        }
                                    }
                                });

                            } else if (selectedOption.isSeamless == 1) {
                                ivLinkWallet.setVisibility((View.VISIBLE));
                                tv_PlaceOrder.setText("Link your Wallet and Pay");
                            } else {
                                tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol)+ cartBean.total);
                            }

                            llSelectedPayment.setBackgroundResource(R.drawable.bg_btn_orange_border);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // For a non-zero total the user must confirm by tapping the card, which restores
                // the id from tvBank's tag, or pick from the spinner. Clearing the id makes
                // placeOrder ask for a selection until then.
                if (cartBean.total != 0) {
                    tv_PlaceOrder.setAlpha(0.4f);
                    tv_PlaceOrder.setEnabled(false);
                }
                if (paymentOption != null) {
                    cartBean.paymentOptionId = null;
                    paymentOption.paymentOptionId = null;
                }
            } else if (cartBean.isCODAvailable && isShowCod() && "4".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                llNetBankingOrWallet.setVisibility(View.GONE);
                llSp.setVisibility(View.GONE);
                wvMomoe.setVisibility(View.GONE);
                llCodBlock.setVisibility(View.VISIBLE);
                tv_PlaceOrder.setText(getString(R.string.place_order));
                tvLastPaymentOption.setText("Cash On Delivery");
                ivLastPaymentOption.setImageResource(R.drawable.ic_checkout_cashondelivery);
                // The first type 4 option becomes paymentOption with type and id forced to 4 and
                // 61, and setCodData shows the fee and any coupon conflict.
                paymentOption = getSelectedPaymentOption("4").get(0);
                paymentOption.paymentTypeId = "4";
                paymentOption.paymentOptionId = "61";
                cartBean.paymentOptionId = paymentOption.paymentOptionId;
                tv_PlaceOrder.setAlpha(1.0f);
                tv_PlaceOrder.setEnabled(true);
                setCodData();
            } else if ("1".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                llNetBankingOrWallet.setVisibility(View.VISIBLE);
                wvMomoe.setVisibility(View.GONE);
                llCodBlock.setVisibility(View.GONE);
                llSp.setVisibility(View.VISIBLE);
                if (cartBean.total > 0) {
                    tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cartBean.total);
                }
                tvLastPaymentOption.setText("Net Banking");
                ivLastPaymentOption.setImageResource(R.drawable.ic_checkout_netbanking);
                final List<PaymentOption> list = getSelectedPaymentOption("1");
                String optionId = list.get(0).paymentOptionId;
                // The last successful bank is preselected when its type is also 1; otherwise the
                // first bank in the list is. The id is cleared below just as in the wallet branch.
                if (quickPayPaymentOption != null && "1".equalsIgnoreCase(quickPayPaymentOption.paymentTypeId)) {
                    optionId = quickPayPaymentOption.paymentOptionId;
                    tvBank.setText(quickPayPaymentOption.name);
                    tvBank.setTag(quickPayPaymentOption.paymentOptionId);
                    imageLoader.get(quickPayPaymentOption.imageUrl, ImageLoader.getImageListener(ivBank, R.drawable.default_image, R.drawable.default_image));
                } else {
                    tvBank.setText(list.get(0).name);
                    tvBank.setTag(list.get(0).paymentOptionId);
                    imageLoader.get(list.get(0).imageUrl, ImageLoader.getImageListener(ivBank, R.drawable.default_image, R.drawable.default_image));
                }

                final List<PaymentOption> list2 = getOtherList(optionId, list);
                list2.add(0, new PaymentOption("Select Other Bank"));
                ArrayAdapter<PaymentOption> dataAdapter = new ArrayAdapter<PaymentOption>(getActivity(), R.layout.spinner_item_small, list2);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spBank.setAdapter(dataAdapter);

                if (cartBean.total != 0) {
                    tv_PlaceOrder.setAlpha(0.4f);
                    tv_PlaceOrder.setEnabled(false);
                }
                if (paymentOption != null) {
                    cartBean.paymentOptionId = null;
                    paymentOption.paymentOptionId = null;
                }
                spBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position != 0) {
                            tv_PlaceOrder.setAlpha(1.0f);
                            tv_PlaceOrder.setEnabled(true);
                            PaymentOption selectedOption = list2.get(position);
                            paymentOption = selectedOption;
                            cartBean.paymentOptionId = paymentOption.paymentOptionId;
                            tvBank.setText(selectedOption.name);
                            tvBank.setTag(selectedOption.paymentOptionId);
                            imageLoader.get(selectedOption.imageUrl, ImageLoader.getImageListener(ivBank, R.drawable.default_image, R.drawable.default_image));
                            list2.clear();
                            list2.addAll(getOtherList(selectedOption.paymentOptionId, list));
                            list2.add(0, new PaymentOption("Select Other Bank"));
                            ArrayAdapter<PaymentOption> dataAdapter = new ArrayAdapter<PaymentOption>(getActivity(), R.layout.spinner_item_small, list2);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spBank.setAdapter(dataAdapter);
                            spBank.setSelection(0);
                            llSelectedPayment.setBackgroundResource(R.drawable.bg_btn_orange_border);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else if ("2".equalsIgnoreCase(paymentOption.paymentTypeId) || "3".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                if (cartBean.total > 0) {
                    tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cartBean.total);
                }
                llSp.setVisibility(View.GONE);
                llNetBankingOrWallet.setVisibility(View.GONE);
                llCodBlock.setVisibility(View.GONE);
                wvMomoe.setVisibility(View.VISIBLE);
                tvLastPaymentOption.setText("Credit/Debit Card");
                ivLastPaymentOption.setImageResource(R.drawable.ic_checkout_paymentviatez);
                getMomoeIframe(paymentOption.paymentTypeId, wvMomoe, "162");
                tv_PlaceOrder.setAlpha(1.0f);
                tv_PlaceOrder.setEnabled(true);
            } else if ("18".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                if (cartBean.total > 0) {
                    tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol) + cartBean.total);
                }
                llSp.setVisibility(View.GONE);
                llNetBankingOrWallet.setVisibility(View.GONE);
                wvMomoe.setVisibility(View.VISIBLE);
                llCodBlock.setVisibility(View.GONE);
                tvLastPaymentOption.setText("UPI");
                paymentOption = getSelectedPaymentOption("18").get(0);
                paymentOption.paymentTypeId = "18";
                paymentOption.paymentOptionId = "183";
                cartBean.paymentOptionId = paymentOption.paymentOptionId;
                ivLastPaymentOption.setImageResource(R.drawable.ic_checkout_upi);
                getMomoeIframe(paymentOption.paymentTypeId, wvMomoe, "183");
                tv_PlaceOrder.setAlpha(1.0f);
                tv_PlaceOrder.setEnabled(true);
            } else if ("23".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                llNetBankingOrWallet.setVisibility(View.GONE);
                llSp.setVisibility(View.GONE);
                wvMomoe.setVisibility(View.GONE);
                llCodBlock.setVisibility(View.GONE);
                llSp.setVisibility(View.GONE);
                tv_PlaceOrder.setText(getString(R.string.place_order));
                tvLastPaymentOption.setText("Paytm");
                ivLastPaymentOption.setImageResource(R.drawable.ic_checkout_wallet);
                paymentOption = getSelectedPaymentOption("23").get(0);
                paymentOption.paymentTypeId = "23";
                paymentOption.paymentOptionId = "307";
                cartBean.paymentOptionId = paymentOption.paymentOptionId;
                tv_PlaceOrder.setAlpha(1.0f);
                tv_PlaceOrder.setEnabled(true);
            } else if ("19".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                llNetBankingOrWallet.setVisibility(View.GONE);
                llSp.setVisibility(View.GONE);
                wvMomoe.setVisibility(View.GONE);
                llCodBlock.setVisibility(View.GONE);
                tv_PlaceOrder.setText(getString(R.string.place_order));
                tvLastPaymentOption.setText("Google Pay");
                ivLastPaymentOption.setImageResource(R.drawable.ic_tez);
                paymentOption = getSelectedPaymentOption("19").get(0);
                paymentOption.paymentTypeId = "19";
                paymentOption.paymentOptionId = "187";
                cartBean.paymentOptionId = paymentOption.paymentOptionId;
                tv_PlaceOrder.setAlpha(1.0f);
                tv_PlaceOrder.setEnabled(true);
            } else if ("27".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                llNetBankingOrWallet.setVisibility(View.VISIBLE);
                wvMomoe.setVisibility(View.GONE);
                llCodBlock.setVisibility(View.GONE);
                llSp.setVisibility(View.GONE);
                tv_PlaceOrder.setText(getString(R.string.place_order));
                tvLastPaymentOption.setText("Paytm Wallet");
                llSelectedPayment.setBackgroundResource(R.drawable.bg_btn_orange_border);
                ivLastPaymentOption.setImageResource(R.drawable.ic_checkout_wallet);
                final List<PaymentOption> list = getSelectedPaymentOption("27");
                // getSelectedPaymentOption returns null when the type is absent, and then the
                // default option is used instead.
                if (list != null) {
                    paymentOption = list.get(0);
                    paymentOption.paymentTypeId = "27";
                    paymentOption.paymentOptionId = "316";
                    paymentOption.name = "Paytm";
                    cartBean.paymentOptionId = paymentOption.paymentOptionId;
                    tv_PlaceOrder.setAlpha(1.0f);
                    tv_PlaceOrder.setEnabled(true);
                    tvBank.setText("");
                    imageLoader.get(list.get(0).imageUrl, ImageLoader.getImageListener(ivBank, R.drawable.default_image, R.drawable.default_image));

                    if (list.get(0).isSeamless == 1 && list.get(0).isLinked == 1 && cartBean.total > 0) {
                        ivLinkWallet.setVisibility(View.GONE);
                        CartUtils.fetchWalletBalance(getActivity(), false, list.get(0).paymentOptionId, cartBean.total, new NetworkRequestListener<String>() {
                            @Override
                            public void onResponse(String response, int statusCode) {
                                if (AppUtils2.isNotEmpty(response)) {
                                    tvBank.setText(Html.fromHtml("<font color='#50C25F'>Linked"));
                                    int bal = NumberUtils.parseIntOrZero(response);
                                    walletBal = bal;
                                    if (bal < cartBean.total && AppUtils2.isNotEmpty(paymentOption.paymentOptionId)) {
                                        tv_PlaceOrder.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - bal) + " and Place Order");
                                    } else {
                                        tv_PlaceOrder.setText("Pay " + getString(R.string.rupee_symbol)+ cartBean.total);
                                    }
                                    mCartAdapter.setWalletBalance(-1);
                                } else {
                                    ivLinkWallet.setVisibility(View.VISIBLE);
                                    paymentOption.isLinked = 0;
                                }
                            }
                        });
                    } else {
                        ivLinkWallet.setVisibility(View.VISIBLE);
                        tv_PlaceOrder.setText("Link your Wallet and Pay");
                    }
                } else {
                    paymentOption.copy(defaultPaymentOption);
                    doAfterGetPaymentOption();
                }
            } else {
                // Unknown or disallowed types fall back to defaultPaymentOption. A dropped type 4
                // sets lastPaymentOptionId so the code below re-fetches the cart without COD.
                if ("4".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                    lastPaymentOptionId = "4";
                }
                paymentOption.copy(defaultPaymentOption);
                doAfterGetPaymentOption();
            }
            // With COD active, change_mode_to_prepaid_msg is shown; otherwise
            // check_for_avail_offer_msg is. Whether the hint is visible is decided in
            // onGetCartResponse.
            String checkForAvailOfferMsg = PrefsHelper.getString(getActivity(), "check_for_avail_offer_msg", null);
            String changeModeToPrepaid = PrefsHelper.getString(getActivity(), "change_mode_to_prepaid_msg", null);
            if (AppUtils2.isNotEmpty(changeModeToPrepaid) && cartBean.isCODAvailable && isShowCod() && "4".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                tvPrepaidOffer.setText(Html.fromHtml(changeModeToPrepaid));
            } else if (AppUtils2.isNotEmpty(checkForAvailOfferMsg)) {
                tvPrepaidOffer.setText(Html.fromHtml(checkForAvailOfferMsg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the previous call ended on type 4, or the fallback above set it, the cart is
        // re-fetched with no option id. Otherwise, unless COD was preselected at load, landing on
        // type 4 re-fetches with option 61. Both re-fetches show a blocking dialog that the cart
        // callbacks dismiss.
        if (lastPaymentOptionId != null && lastPaymentOptionId.equals("4")) {
            cartBean.paymentOptionId = null;
            defaultCodSelected = false;
            progressPrepaidOffer = LoadingDialog.show(getActivity(), "", "");
            doAfterGetAddress();
        } else if (!defaultCodSelected) {
            if (paymentOption != null && paymentOption.paymentTypeId != null) {
                if (paymentOption.paymentTypeId.equals("4")) {
                    cartBean.paymentOptionId = "61";
                    progressPrepaidOffer = LoadingDialog.show(getActivity(), "", "");
                    doAfterGetAddress();
                }
            }
        }
        // Recorded as the previous type for the next call.
        lastPaymentOptionId = paymentOption.paymentTypeId;
    }

    /**
     * Returns the option list of the first method whose type id matches, ignoring case, or null
     * when none does.
     */
    private List<PaymentOption> getSelectedPaymentOption(String paymentTypeId) {
        List<PaymentMethod> paymentMethodlist = paymentMethodBean.paymentMethodList;
        for (PaymentMethod paymentMethod : paymentMethodlist) {
            if (paymentTypeId.equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
                return paymentMethod.paymentOptionList;
            }
        }
        return null;
    }

    /**
     * Requests an iframe URL for the given option, stores its refId, and loads a small HTML page
     * that embeds the iframe with the one-step script, so the page can call back through the app
     * interface. A loading dialog covers the request.
     */
    private void getMomoeIframe(final String selectedPaymentTypeId, final MomoeWebview webView, final String paymentOptionId) {
        final LoadingDialog progressDialog = LoadingDialog.show(getActivity(), "", "");
        setupMomoeWebView(webView);
        NetworkRequestListener<Momoe> listener = new NetworkRequestListener<Momoe>() {
            @Override
            public void onResponse(Momoe response, int statusCode) {
                LoadingDialog.dismiss(progressDialog);
                // Only statusCode 0 counts as success; anything else just dismisses the dialog and
                // leaves the web view unchanged.
                if (statusCode == 0) {
                    if ("2".equalsIgnoreCase(selectedPaymentTypeId)) {
                        momoeRefIdCC = response.refId;
                    } else {
                        momoeRefIdDC = response.refId;
                    }
                    webView.setVisibility(View.VISIBLE);
                    // The iframe is full width; only type 18 gets a fixed height of 80.
                    String data = "<html>" +
                            "<head><script>" + MomoeWebview.getOneStepJs() + "</script></head>" +
                            "<body><div> " +
                            "<iframe scrolling=\"no\" style=\"display: block; overflow: hidden; \"" +
                            "id=\"momoe-iframe\" " +
                            "src=\"" + response.url + "\" width=\"100%\"" +
                            (!"18".equalsIgnoreCase(selectedPaymentTypeId) ? "" : " height=\"80\"") +
                            " frameBorder=\"0\"\"></iframe" +
                            "> </div></body></html>";
                    LogUtils.logDebug("html: " + data);
                    webView.loadDataWithBaseURL(null, data, "text/html", null, null);
                }
            }
        };
        // The request is flagged as quick pay, one-step, saved-card and not a retry, for cart
        // service 4, with the current orderId and muid.
        MomoeIframeRequest request = new MomoeIframeRequest();
        request.orderId = orderId;
        request.paymentOptionId = paymentOptionId;
        request.muid = muid;
        request.payAgain = 0;
        request.savedCard = 1;
        request.quickPay = 1;
        request.cartServiceId = 4;
        request.oneStepCheckout = 1;
        // Coupons that removeDiscount set aside are removed again for option 61 and added back for
        // any other option before the request.
        if (AppUtils2.isNotEmpty(tempInvalidCouponList) && cartBean != null) {
            if (cartBean.appliedCoupon == null) {
                cartBean.appliedCoupon = new AppliedCoupon();
            }
            if (cartBean.appliedCoupon.cart == null) {
                cartBean.appliedCoupon.cart = new ArrayList<>();
            }
            if ("61".equals(paymentOption.paymentOptionId)) {
                cartBean.appliedCoupon.cart.removeAll(tempInvalidCouponList);
            } else {
                cartBean.appliedCoupon.cart.addAll(tempInvalidCouponList);
            }
        }
        new CartUtils().getMomoeIframe(getActivity(), cartBean, request, listener);
    }

    /**
     * Uses hardware layers from API 19 and software layers below, registers JavaScriptInterface as
     * app, and routes navigation through the client below.
     */
    private void setupMomoeWebView(MomoeWebview webView) {
        wvMomoe = webView;
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.addJavascriptInterface(new JavaScriptInterface(), "app");
        webView.setWebViewClient(new WebViewClient() {
            boolean isErrorOccured = false;

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                LogUtils.logDebugTag("Payment", "Url: " + url);
                if (url != null) {
                    try {

                        // CartUtils decides success and failure from the URL; both report the
                        // result with the first cart product's id and finish the cart screen, and
                        // any other URL loads in place.
                        if (CartUtils.isPaymentSuccess(url)) {
                            new CartUtils().openPaymentResult(getActivity(), orderId, cartBean.cartProductList.get(0).product_id, "success", paymentOption.name, cartBean, paymentOption.paymentMethodName, paymentOption.paymentOptionId, muid, false);
                            new CartUtils().finishCartScreen(getActivity());
                        } else if (CartUtils.isPaymentFail(url)) {
                            new CartUtils().openPaymentResult(getActivity(), orderId, cartBean.cartProductList.get(0).product_id, "failed", paymentOption.name, cartBean, paymentOption.paymentMethodName, paymentOption.paymentOptionId, muid, false);
                            new CartUtils().finishCartScreen(getActivity());
                        } else {
                            v.loadUrl(url);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                // Returning true keeps every navigation inside this handler, including those
                // loaded by hand above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any finished page shows the web view and hides the screen's progress bar.
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isErrorOccured = true;
                LogUtils.logDebug("description: " + description + " errorCode: " + errorCode + " errorCode: " + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * Methods the iframe page calls through the app object. WebView runs them off the UI thread,
     * and only hideIframe switches to it before touching views.
     */
    public class JavaScriptInterface {

        /**
         * The page reports the option id chosen inside the iframe, and it is written to both
         * paymentOption and the cart.
         */
        @JavascriptInterface
        public void paymentOptionId(String msg) {
            paymentOption.paymentOptionId = msg;
            cartBean.paymentOptionId = paymentOption.paymentOptionId;
        }

        /**
         * Stores the form id for submitForm and creates the order with the matching refId: the CC
         * id for type 2, the DC id otherwise.
         */
        @JavascriptInterface
        public void createOrder(String msg) {
            LogUtils.logDebug("createOrder: " + msg);
            formId = msg;
            String refId = "2".equalsIgnoreCase(paymentOption.paymentTypeId) ? momoeRefIdCC : momoeRefIdDC;
            new CartUtils().placeMomoeOrder(getActivity(), "", paymentOption.paymentOptionId, cartBean.cartProductList.get(0).product_id, cartBean.userProfileId, cartBean.pincode, paymentOption.name, cartBean, paymentOption.paymentMethodName, address.phone, refId, null, 4);
        }

        /**
         * On an invalid iframe, a user who already picked a mode goes to PaymentModeActivity with
         * the cart; otherwise the flow leaves instant pay for a new plain cart fragment. Either
         * way the default option is restored and the section rebuilt.
         */
        @JavascriptInterface
        public void hideIframe(final String msg) {
            LogUtils.logDebug("hideIframe: " + msg);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the MOMOE_IFRAME_INVALID message triggers this; other messages are
                        // just logged.
                        if (msg != null && msg.equalsIgnoreCase("MOMOE_IFRAME_INVALID")) {

                            if (isChangePaymentClick) {
                                Intent intent = new Intent(getActivity(), PaymentModeActivity.class);
                                intent.putExtra("is_cod", cartBean.isCODAvailable);
                                intent.putExtra("extra_payment_option", paymentOption);
                                intent.putExtra("is_instant_payment", true);
                                if (address != null) {
                                    intent.putExtra("extra_phone", address.phone);
                                    PrefsHelper.putString(getActivity(), "last_order_phone_number", address.phone);
                                }
                                intent.putExtra("extra_cart", cartBean);
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

                            } else {
                                isInstantPay = false;
                                VeldaniaBaseActivity activity = (VeldaniaBaseActivity) getActivity();
                                activity.popCurrentFragment();
                                activity.addFragment(new CartFragment(), "cart");
                                mCartAdapter.setQuickPay(isQuickPay);
                                mCartAdapter.setInstantPay(isInstantPay);
                            }


                            paymentOption.copy(defaultPaymentOption);
                            doAfterGetPaymentOption();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Called once an order id exists: submits the stored iframe form, rearranges the web view, and
     * hides the list and button behind the progress bar while payment runs.
     */
    public void submitForm(String orderId, String msg) {
        this.orderId = orderId;
        wvMomoe.submitForm(formId);
        if (wvMomoe != null) {
            wvMomoe.reArangeMomoeWebview(getActivity());
        }
        dividerBottom.setVisibility(View.INVISIBLE);
        wvMomoe.setVisibility(View.INVISIBLE);
        rv_CartItemList.setVisibility(View.INVISIBLE);
        rlPlaceOrder.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Posts for the one-step payment methods of this profile and pincode. On success it starts the
     * cart fetch and stores the methods; the cart reply then builds the sheet through
     * showPaymentData.
     */
    private void getPaymentData() {
        NetworkRequest.ResponseListener productListener = new NetworkRequest.ResponseListener<PaymentMethodBean>() {
            @Override
            public PaymentMethodBean parseData(String response) {
                try {
                    JSONObject in = new JSONObject(response);
                    JSONObject res = in.getJSONObject("response");
                    PaymentMethodBean paymentMethodBean = new PaymentMethodParser().getPaymentData(res);
                    return paymentMethodBean;
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(PaymentMethodBean response) {
                try {
                    // The flag is set before the cart request starts, so the cart reply that
                    // follows shows the payment sheet.
                    isPaymentDataLoaded = true;
                    doAfterGetAddress();
                    paymentMethodBean = response;
                    mCartAdapter.setBankOffers(response.bankOffersList);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A failure only hides the progress bar and shows a toast; no cart is fetched on
                // this path.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_LONG).show();
            }
        };
        String url = ServiceUrls.paymentDataUrl;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", PrefsHelper.getString(getActivity(), "user_id", ""));
            object.put("cart_service_id", 4);
            object.put("platform", "A");
            object.put("one_step_checkout", 1);
            // One extra SDK name is sent when that package is installed on the device; the other
            // two are sent either way.
            if (AppUtils2.isPackageInstalled(getActivity(), "com.google.android.apps.nbu.paisa.user")) {
                JSONArray array = new JSONArray();
                array.put("TEZ");
                array.put("MOBIKWIKSEAMLESS");
                array.put("PAYTMSEAMLESS");
                object.put("enabled_platform_based_sdk", array);
            } else {
                JSONArray array = new JSONArray();
                array.put("MOBIKWIKSEAMLESS");
                array.put("PAYTMSEAMLESS");
                object.put("enabled_platform_based_sdk", array);
            }
            if (cartBean == null) {
                cartBean = new CartBean();
            }
            if (address != null) {
                cartBean.userProfileId = address.id;
                cartBean.pincode = address.zipcode;
            }
            object.put("profileId", cartBean.userProfileId);
            object.put("pincode", cartBean.pincode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkRequest<String> request = new NetworkRequest<String>(getActivity(), String.class, productListener);
        request.setSecureRequest(true);
        request.setRequestMethod(Request.Method.POST);
        request.setBody(object.toString());
        // profileId travels in both the body and the query string.
        if (cartBean != null) {
            url = url + "&profileId=" + cartBean.userProfileId;
        }
        request.execute(url);
    }

    /**
     * Builds the bottom sheet of payment modes when the fragment is attached and bank offers
     * exist, with rows from setPaymentOption. Back and the cross dismiss it, and swiping it hidden
     * collapses and dismisses it; for option 316 each of these shows the link icon again. In
     * instant pay the current option is then laid out.
     */
    private void showPaymentData() {
        try {
            if (isAdded() == false) {
                return;
            }
            // Without bank offers no sheet is built, so the change-payment click stays inert.
            if (paymentMethodBean == null || paymentMethodBean.bankOffersList == null || paymentMethodBean.bankOffersList.size() == 0
                    || getActivity() == null) {
                return;
            }

            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_bank_offer, null);

            llBankOffersList = (LinearLayout) view.findViewById(R.id.ll_bank_offers_list);
            TextView tvPlaceOrder = (TextView) view.findViewById(R.id.tv_title);
            tvPlaceOrder.setText("Select Payment Mode");
            setPaymentOption(paymentMethodBean.paymentMethodList);

            bottomSheetDialog = new BottomSheetDialog(getActivity());
            // The key listener consumes every key and dismisses on back, so the sheet closes only
            // through its own handlers or an outside touch.
            bottomSheetDialog.setCancelable(false);
            bottomSheetDialog.setCanceledOnTouchOutside(true);
            bottomSheetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    return true;
                }
            });
            bottomSheetDialog.setContentView(view);
            view.findViewById(R.id.iv_cross).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    if ("316".equalsIgnoreCase(paymentOption.paymentOptionId)) {
                        ivLinkWallet.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The content view's parent is the sheet container, available only after
            // setContentView.
            final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        bottomSheetDialog.dismiss();
                        if ("316".equalsIgnoreCase(paymentOption.paymentOptionId)) {
                            ivLinkWallet.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }
            });
            if (paymentOption != null) {
                if (isInstantPay) {
                    doAfterGetPaymentOption();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * For a positive total it dispatches by type: cards validate the iframe, UPI submits its form,
     * type 19 fetches a UPI request, option 316 links the wallet or places the order, and the rest
     * need an option id and perhaps a wallet link. Any other total places the order with option 0
     * when the cart is deliverable and an address exists.
     */
    private void placeOrder() {
        if (cartBean != null && cartBean.total > 0) {
            if ("2".equalsIgnoreCase(paymentOption.paymentTypeId) || "3".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                // Card validation runs only in instant pay; otherwise the click does nothing for
                // cards.
                if (isInstantPay) {
                    wvMomoe.loadUrl(MomoeWebview.getValidateJs());
                }
            } else if ("18".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                wvMomoe.loadUrl(MomoeWebview.submitUpiFormOneStep());
            } else if ("19".equalsIgnoreCase(paymentOption.paymentTypeId)) {
                getUpiRequestData();
            } else if ("316".equalsIgnoreCase(paymentOption.paymentOptionId)) {
                final PaymentOption item = paymentOption;
                if (item.isSeamless == 1 && item.isLinked == 0) {
                    new CartUtils().linkWalletDialog(getActivity(), false, address.phone, item, cartBean.total, new NetworkRequestListener<String>() {
                        @Override
                        public void onResponse(String response, int statusCode) {
                            if (AppUtils2.isNotEmpty(response)) {
                                // The dialog replies place when the order should go ahead, which
                                // calls placeOrder again; any other reply is the new balance.
                                if (response.equalsIgnoreCase("place")) {
                                    placeOrder();
                                } else {
                                    item.balance = NumberUtils.parseIntOrZero(response);
                                    item.isLinked = 1;
                                    if (item.balance < cartBean.total) {
                                        tv_PlaceOrder.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - item.balance) + " and Place Order");
                                    } else {
                                        tv_PlaceOrder.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + cartBean.total));
                                    }
                                    tvBank.setText(Html.fromHtml("<font color='#50C25F'>Linked"));
                                    ivLinkWallet.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                } else {
                    new CartUtils().placeOrder(getActivity(), null, paymentOption.paymentOptionId, cartBean.cartProductList.get(0).product_id, cartBean.userProfileId, cartBean.pincode, paymentOption.name, cartBean, paymentOption.paymentMethodName, address.phone, 4);
                }
            } else {
                // Wallet and bank choices clear the id until they are confirmed, so an empty id
                // means nothing has been selected yet.
                if (!AppUtils2.isNotEmpty(paymentOption.paymentOptionId)) {
                    Toast.makeText(getActivity(), getString(R.string.plz_select_payment_mode), Toast.LENGTH_SHORT).show();
                } else {
                    if (ivLinkWallet.getVisibility() == View.VISIBLE) {
                        new CartUtils().linkWalletDialog(getActivity(), false, address.phone, paymentOption, cartBean.total, new NetworkRequestListener<String>() {
                            @Override
                            public void onResponse(String response, int statusCode) {
                                if (AppUtils2.isNotEmpty(response)) {
                                    if (response.equalsIgnoreCase("place")) {
                                        placeOrder();
                                    } else {
                                        tvBank.setText(Html.fromHtml(paymentOption.name + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + response));
                                        ivLinkWallet.setVisibility(View.GONE);
                                        paymentOption.isLinked = 1;
                                        int bal = NumberUtils.parseIntOrZero(response);
                                        setLinkData(paymentOption.paymentOptionId, 1, bal);
                                        if (bal < cartBean.total) {
                                            tv_PlaceOrder.setText("Add " + getString(R.string.rupee_symbol) + (cartBean.total - bal) + " and Place Order");
                                        } else {
                                            tv_PlaceOrder.setText("Place Order");
                                        }
                                        mCartAdapter.setWalletBalance(bal);
                                    }
                                }
                            }
                        });
                    } else {
                        new CartUtils().placeOrder(getActivity(), null, paymentOption.paymentOptionId, cartBean.cartProductList.get(0).product_id, cartBean.userProfileId, cartBean.pincode, paymentOption.name, cartBean, paymentOption.paymentMethodName, address.phone, 4);
                    }
                }
            }
        } else {
            if (cartBean != null && cartBean.cartProductList != null && cartBean.cartProductList.get(0) != null) {
                if (AppUtils.isDeliverable(cartBean) && address != null) {
                    new CartUtils().placeOrder(getActivity(), null, "0", cartBean.cartProductList.get(0).product_id, cartBean.userProfileId, cartBean.pincode, "", cartBean, "", address.phone, 4);
                } else {
                    Toast.makeText(getActivity(), "Error in placing order.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Rebuilds one row per shown method, tagged with its type id. A tap sets type and method name
     * on paymentOption, fixes name and id for type 27, lays out the section and closes the sheet.
     * COD rows appear only when allowed, types 2 and 3 share one row, and unknown types get none.
     */
    private void setPaymentOption(List<PaymentMethod> paymentMethodList) {
        try {
            if (paymentMethodList == null || paymentMethodList.size() == 0) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            llBankOffersList.removeAllViews();
            boolean isLaunchedCc = false;
            for (final PaymentMethod paymentMethod : paymentMethodList) {
                View rowView = inflater.inflate(R.layout.bank_offers_row, llBankOffersList, false);
                rowView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);

                TextView bankOfferText = (TextView) rowView.findViewById(R.id.tv_bank_offer_text);
                ImageView offerIcon = (ImageView) rowView.findViewById(R.id.im_bank_offer_icon);
                rowView.setTag(paymentMethod.paymentMethodTypeId);
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isChangePaymentClick = true;
                        mCartAdapter.setWalletBalance(-1);
                        llSelectedPayment.setBackgroundResource(R.drawable.bg_btn_grey_border);
                        paymentOption.paymentMethodName = paymentMethod.paymentMethodName;
                        // The type comes from the row tag, so the shared card row uses the type of
                        // whichever card method was listed first.
                        paymentOption.paymentTypeId = (String) v.getTag();
                        if (paymentOption.paymentTypeId.equals("27")) {
                            paymentOption.name = "Paytm";
                            paymentOption.paymentOptionId = "316";
                        }
                        doAfterGetPaymentOption();
                        bottomSheetDialog.dismiss();
                    }
                });
                if ("5".equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
                    bankOfferText.setText("Wallets");
                    offerIcon.setImageResource(R.drawable.ic_checkout_wallet);
                    llBankOffersList.addView(rowView);
                } else if (isShowCod() && cartBean.isCODAvailable && "4".equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
                    bankOfferText.setText("Cash On Delivery");
                    offerIcon.setImageResource(R.drawable.ic_checkout_cashondelivery);
                    llBankOffersList.addView(rowView);
                } else if ("23".equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
                    bankOfferText.setText("Paytm");
                    offerIcon.setImageResource(R.drawable.ic_checkout_wallet);
                    llBankOffersList.addView(rowView);
                } else if ("27".equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
                    bankOfferText.setText("Paytm Wallet");
                    offerIcon.setImageResource(R.drawable.ic_checkout_wallet);
                    llBankOffersList.addView(rowView);
                } else if ("1".equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
                    bankOfferText.setText("Net Banking");
                    offerIcon.setImageResource(R.drawable.ic_checkout_netbanking);
                    llBankOffersList.addView(rowView);
                } else if ("2".equalsIgnoreCase(paymentMethod.paymentMethodTypeId) || "3".equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
                    // credit and debit cards share a single row
                    if (!isLaunchedCc) {
                        bankOfferText.setText("Credit/Debit Card");
                        offerIcon.setImageResource(R.drawable.ic_checkout_paymentviatez);
                        llBankOffersList.addView(rowView);
                        isLaunchedCc = true;
                    }
                } else if ("18".equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
                    bankOfferText.setText("UPI");
                    offerIcon.setImageResource(R.drawable.ic_checkout_upi);
                    llBankOffersList.addView(rowView);
                } else if ("19".equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
                    bankOfferText.setText("Google Pay");
                    offerIcon.setImageResource(R.drawable.ic_tez);
                    llBankOffersList.addView(rowView);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Updates link state and balance on the matching option inside the first wallet (type 5)
     * method, then stops. Other methods are never searched, and no match leaves everything
     * unchanged.
     */
    private void setLinkData(String paymentOptionId, int isLinked, int balance) {
        if (paymentMethodBean == null || paymentMethodBean.paymentMethodList == null) {
            return;
        }
        for (PaymentMethod paymentMethod : paymentMethodBean.paymentMethodList) {
            if ("5".equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
                for (PaymentOption paymentOption : paymentMethod.paymentOptionList) {
                    if (paymentOptionId.equalsIgnoreCase(paymentOption.paymentOptionId)) {
                        paymentOption.isLinked = isLinked;
                        paymentOption.balance = balance;
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Fetches a UPI request for the current option, keeps it for openTezSdk, and places the order
     * with option 187 and the request's refId.
     */
    private void getUpiRequestData() {
        final LoadingDialog progressDialog = LoadingDialog.show(getActivity(), "", "");
        NetworkRequestListener<UpiRequestBean> listener = new NetworkRequestListener<UpiRequestBean>() {
            @Override
            public void onResponse(UpiRequestBean response, int statusCode) {
                upiRequestBean = response;
                LoadingDialog.dismiss(progressDialog);
                new CartUtils().placeMomoeOrder(getActivity(), "", "187", cartBean.cartProductList.get(0).product_id, cartBean.userProfileId, cartBean.pincode, "", cartBean, "", address.phone, upiRequestBean.refId, null, 4);
            }
        };
        new CartUtils().getUpiRequestData(getActivity(), cartBean, paymentOption.paymentOptionId, orderId, null, paymentOption.name, paymentOption.paymentMethodName, null, listener, false, false, 4);
    }

    /**
     * Receives the created order id and hands it, with the stored UPI request, to UpiUtil.
     */
    public void openTezSdk(String orderId) {
        this.orderId = orderId;
        new UpiUtil().openTezSdk(getActivity(), upiRequestBean, orderId, null, paymentOption.name, cartBean, paymentOption.paymentMethodName, paymentOption.paymentOptionId, false);
    }

    /**
     * Tints every sheet icon gray except the row matching the current type; card rows match either
     * 2 or 3. Example: with type 3 selected, the card row tagged 2 stays uncolored.
     */
    private void setPaymentSelection() {
        for (int i = 0; i < llBankOffersList.getChildCount(); i++) {
            View rowView = llBankOffersList.getChildAt(i);
            ImageView offerIcon = (ImageView) rowView.findViewById(R.id.im_bank_offer_icon);
            String tag = (String) rowView.getTag();
            if (tag != null && paymentOption != null && (tag.equalsIgnoreCase(paymentOption.paymentTypeId) || (tag.equalsIgnoreCase("2") && "3".equalsIgnoreCase(paymentOption.paymentTypeId)) || (tag.equalsIgnoreCase("3") && "2".equalsIgnoreCase(paymentOption.paymentTypeId)))) {
                LogUtils.logDebug("Selected PaymentTypeId: " + tag);
                offerIcon.clearColorFilter();
            } else {
                offerIcon.setColorFilter(offerIcon.getContext().getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }


    /**
     * Takes applied coupons that are invalid for COD out of the cart into tempInvalidCouponList,
     * empties the invalid list and refreshes the COD block. Example: applied [X, Y] with invalid
     * [Y] leaves applied [X] and temp [Y].
     */
    private void removeDiscount() {
        if (isInvalidCoupon()) {
            for (String coupon : cartBean.paymentConditionPriceChange.invalidCodCoupons) {
                if (cartBean.appliedCoupon != null && cartBean.appliedCoupon.cart != null) {
                    tempInvalidCouponList.clear();
                    for (String appliedCoupon : cartBean.appliedCoupon.cart) {
                        if (appliedCoupon.equalsIgnoreCase(coupon)) {
                            tempInvalidCouponList.add(coupon);
                        }
                    }
                    cartBean.appliedCoupon.cart.removeAll(tempInvalidCouponList);
                }

            }
        }
        cartBean.paymentConditionPriceChange.invalidCodCoupons.clear();
        setCodData();
    }

    /**
     * Shows the COD fee for option 61, switching to the zero-fee title when the fee is 0. Outside
     * instant pay it also shows the invalid-coupon warning, disables the button, and offers a
     * remove-discount action that re-enables it.
     */
    private void setCodData() {
        if (cartBean != null && paymentOption != null && "61".equalsIgnoreCase(paymentOption.paymentOptionId)) {
            tvCodProcessingFee.setText(getString(R.string.rupee_symbol) + cartBean.codApplicableFee);
            if (cartBean.codApplicableFee == 0) {
                tvCodFeeTitle.setText(getString(R.string.cod_fee));
            }
            rlCodFee.setVisibility(View.VISIBLE);
        } else {
            rlCodFee.setVisibility(View.GONE);
        }
        flInvalidCoupons.removeAllViews();
        // The warning needs at least one COD-invalid coupon and is not shown in instant pay.
        if (isInvalidCoupon() && !isInstantPay) {
            tv_PlaceOrder.setAlpha(0.4f);
            tv_PlaceOrder.setEnabled(false);
            flInvalidCoupons.setVisibility(View.VISIBLE);
            llCod.setVisibility(View.VISIBLE);
            tvRemoveDiscountTxt.setText(String.format(getString(R.string.msg_cod_invalid_coupon), getString(R.string.rupee_symbol) + cartBean.total));
            tvRemoveExtraInfo.setText("Discount not applicable on Coupon: ");
            getInvalidCoupons();
            tvRemoveExtraInfo.setVisibility(View.VISIBLE);
            tvRemoveDiscountTxt.setVisibility(View.VISIBLE);
            tvGenerateOtp.setText(getString(R.string.remove_discount));
            tvGenerateOtp.setVisibility(View.VISIBLE);
            tvGenerateOtp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_PlaceOrder.setAlpha(1.0f);
                    tv_PlaceOrder.setEnabled(true);
                    removeDiscount();
                }
            });
            if (cartBean.appliedCoupon == null) {
                cartBean.appliedCoupon = new AppliedCoupon();
            }
            if (cartBean.appliedCoupon.cart == null) {
                cartBean.appliedCoupon.cart = new ArrayList<>();
            }
            cartBean.appliedCoupon.cart.addAll(cartBean.paymentConditionPriceChange.invalidCodCoupons);
        } else {
            llCod.setVisibility(View.GONE);
            tvRemoveDiscountTxt.setVisibility(View.GONE);
            tvRemoveExtraInfo.setVisibility(View.GONE);
            tvGenerateOtp.setVisibility(View.GONE);
            flInvalidCoupons.setVisibility(View.GONE);
        }
    }

    /**
     * True when the cart reports at least one coupon invalid for COD.
     */
    private boolean isInvalidCoupon() {
        return cartBean != null && (cartBean.paymentConditionPriceChange != null
                && cartBean.paymentConditionPriceChange.invalidCodCoupons != null
                && cartBean.paymentConditionPriceChange.invalidCodCoupons.size() > 0);
    }

    /**
     * False only when an applied coupon also appears among the COD-invalid coupons, compared
     * ignoring case; with no coupons or no invalid list COD stays allowed. Example: applied [SAVE]
     * with invalid [save] gives false.
     */
    private boolean isShowCod() {
        if (cartBean != null && (cartBean.appliedCoupon != null
                && cartBean.appliedCoupon.cart != null && cartBean.appliedCoupon.cart.size() > 0)) {
            if ((cartBean.paymentConditionPriceChange != null
                    && cartBean.paymentConditionPriceChange.invalidCodCoupons != null && cartBean.paymentConditionPriceChange.invalidCodCoupons.size() > 0)) {
                for (String coupon : cartBean.paymentConditionPriceChange.invalidCodCoupons) {
                    for (String appliedCoupon : cartBean.appliedCoupon.cart) {
                        if (coupon != null && coupon.equalsIgnoreCase(appliedCoupon)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds one chip per invalid coupon to the flow layout with its remove control hidden;
     * setCodData clears the layout before calling this.
     */
    private void getInvalidCoupons() {
        try {
            for (String coupon : cartBean.paymentConditionPriceChange.invalidCodCoupons) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_coupon, null);
                TextView tvcoupon = (TextView) view.findViewById(R.id.tv_coupon);
                TextView tvRemove = (TextView) view.findViewById(R.id.tv_remove);
                tvRemove.setVisibility(View.GONE);
                tvcoupon.setText(coupon);
                flInvalidCoupons.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once an order exists, a back press reports failure if the web view says the payment failed;
     * otherwise it does nothing.
     */
    public void onBackPress() {
        if (AppUtils2.isNotEmpty(orderId)) {
            if (wvMomoe != null && wvMomoe.isPaymentFail()) {
                new CartUtils().openPaymentResult(getActivity(), orderId, cartBean.cartProductList.get(0).product_id, "failed", paymentOption.name, cartBean, paymentOption.paymentMethodName, paymentOption.paymentOptionId, false);
            }
        }
    }

    /**
     * Makes the view visible and slides it up from its own height over 500 ms, keeping the end
     * position.
     */
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Orders products by promotion coupon code, Z before A ignoring case; a missing promotion or
     * code makes the pair compare equal.
     */
    class SortCartBean implements Comparator<CartProductBean> {
        public int compare(CartProductBean a, CartProductBean b) {

            try {
                return b.promotion.couponCode.compareToIgnoreCase(a.promotion.couponCode);
            } catch (Exception e) {

            }
            return 0;
        }
    }


    /**
     * Waits 2 seconds, then posts a smooth scroll to the bottom of the cart scroll view so the
     * payment section comes into view.
     */
    private void scrollToBottom() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Runnable rr = new Runnable() {
                        @Override
                        public void run() {
                            ((NestedScrollView) nsvCartRecom).setSmoothScrollingEnabled(true);
                            ((NestedScrollView) nsvCartRecom).fullScroll(View.FOCUS_DOWN);

                        }
                    };
                    nsvCartRecom.post(rr);
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
