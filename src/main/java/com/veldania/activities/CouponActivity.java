/*
 * Lets the user type, pick or remove cart coupons, sends the chosen coupon codes to the cart
 * service and hands the resulting cart back to the calling screen. onCreate reads kept coupon
 * codes from preferences and the cart, address and bank offers from the intent. It then splits the
 * cart's promotions into a multi-select list shown by CouponAdapter and a single-select list drawn
 * as footer radio rows. Apply collects the typed, shown and checked codes into
 * cartBean.appliedCoupon.cart and calls applyPromotions, which replaces cartBean with the server
 * cart and rebuilds both lists. setResult clears the checked flags and finishes with the cart as
 * the "cart_bean" extra.
 */
package com.veldania.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.adapter.CouponAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.BankOffers;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.Promotion;
import com.veldania.bean.myaccount.Address;
import com.veldania.listener.GetCartListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class CouponActivity extends VeldaniaBaseActivity implements View.OnClickListener {

    /**
     * Combinable promotions; CouponAdapter holds this same list object, and the apply step reads
     * the checked flags from it.
     */
    private List<Promotion> listApplicableMultiPromotion = new ArrayList<>();
    /**
     * Promotions with singleApplied set, drawn as footer radio rows in the same order, so row j
     * stands for entry j.
     */
    private List<Promotion> listApplicableSinglePromotion = new ArrayList<>();
    /**
     * Filled once in onCreate from the "pre_applicable_coupons" preference and stays empty when
     * that preference is absent.
     */
    private List<String> preApplicableCoupons; // lower-cased coupon codes kept in the cart when applying

    /**
     * Cart being edited; it is replaced by the server response after each successful apply or
     * remove, and returned by setResult.
     */
    private CartBean cartBean;
    private CouponAdapter adapter;
    private ListView listView;
    private EditText etCoupon;
    private TextView tvError;
    private TextView tvCoupon;
    private View ivCross;
    private View llSingleCoupon;
    private View rlAppliedCoupon;
    private RadioGroup radioGroup;
    /**
     * used to check for whether any coupon code is applied wrong or not.
     */
    private boolean isCouponApplyError = false;
    /**
     * Must be present in the intent before any apply or remove, because applyPromotions reads its
     * id and zipcode directly.
     */
    private Address address;
    /**
     * Apply button; its alpha of 1 or 0.4 shows whether anything would be applied, but the click
     * is handled at either alpha.
     */
    public View tvApply;
    /**
     * Passed to the adapter, and switches the cart request from checkout step 1 to step 4.
     */
    private boolean isInstantPay;
    /**
     * Offers shown as footer rows; null or empty hides the offer section and both dividers.
     */
    private ArrayList<BankOffers> bankOffers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_coupon);
        CommonUtils.setElevationOnView(findViewById(R.id.toolbar), findViewById(R.id.view_layout_seperator),
                14.0F);
        // The stored value is read as a JSON array of strings, and each entry is lower-cased so
        // the apply step can match codes without regard to case.
        String jsonPreApplicableCoupons = PrefsHelper.getString(this, "pre_applicable_coupons", null);
        preApplicableCoupons = new ArrayList<>();
        if (jsonPreApplicableCoupons != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonPreApplicableCoupons);
                for (int i = 0; i < jsonArray.length(); i++) {
                    preApplicableCoupons.add(jsonArray.getString(i).toLowerCase());
                }
            } catch (Exception e) {
                // A malformed array keeps the entries parsed before the failure, and the screen
                // carries on.
                e.printStackTrace();
            }
        }
        cartBean = getIntent().getParcelableExtra("cart_bean");
        address = getIntent().getParcelableExtra("extra_address");
        isInstantPay = getIntent().getBooleanExtra("is_instant_payment", false);
        bankOffers = getIntent().getParcelableArrayListExtra("bank_offer");
        // Without a cart, both promotion lists stay empty, so the list and radio group show
        // nothing.
        if (cartBean != null) {
            buildPromoList(cartBean.marketPlacePromotion);
            buildPromoList(cartBean.categoryPromotion);
        }
        listView = (ListView) findViewById(R.id.listView);
        // Header and footer are added before setAdapter, as older ListView versions require, and
        // before setApplyButtonAlpha, which reads the etCoupon field that getListHeader assigns.
        listView.addHeaderView(getListHeader());
        listView.addFooterView(getListFooter());
        adapter = new CouponAdapter(this, listApplicableMultiPromotion, isInstantPay);
        listView.setAdapter(adapter);
        findViewById(R.id.iv_close).setOnClickListener(this);
        tvApply = findViewById(R.id.tv_apply);
        tvApply.setOnClickListener(this);
        // Sets the initial button state, which is full when a promotion arrived pre-applied
        // (isApplicable 2).
        setApplyButtonAlpha();
    }

    private View getListFooter() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.footer_coupon, listView, false);
        // createSingleCoupon does nothing until radioGroup is assigned here.
        radioGroup = view.findViewById(R.id.radio_group);
        llSingleCoupon = view.findViewById(R.id.ll_coupons_single);
        if (bankOffers != null && bankOffers.size() > 0) {
            LinearLayout llBankOffers = (LinearLayout) view.findViewById(R.id.ll_bank_offers);
            ImageLoader mImageLoader = VolleySingleton.getInstance(this).getImageLoader();
            for (int i = 0; i < bankOffers.size(); i++) {
                View rowView = inflater.inflate(R.layout.bank_offers_row, llBankOffers, false);
                ImageView imBankIcon = rowView.findViewById(R.id.im_bank_offer_icon);
                // Each bank icon loads asynchronously through Volley's ImageLoader, showing
                // loading_icon both while loading and on failure.
                mImageLoader.get(bankOffers.get(i).banOfferImage,
                        ImageLoader.getImageListener(imBankIcon, R.drawable.loading_icon,
                                R.drawable.loading_icon));
                TextView tvBankOfferText = rowView.findViewById(R.id.tv_bank_offer_text);
                // Offer text is trimmed and rendered as HTML.
                tvBankOfferText.setText(Html.fromHtml(bankOffers.get(i).bankOfferText.trim()));
                llBankOffers.addView(rowView);
            }
        } else {
            view.findViewById(R.id.ll_bank_offers_main).setVisibility(View.GONE);
            view.findViewById(R.id.divider_up).setVisibility(View.GONE);
            view.findViewById(R.id.divider_bottom).setVisibility(View.GONE);
        }
        // Builds the radio rows now that radioGroup exists; applyPromotions calls this again after
        // each cart refresh.
        createSingleCoupon();
        return view;
    }

    private void createSingleCoupon() {
        if (radioGroup != null) {
            // Old rows are cleared so a rebuild after a refresh does not duplicate them.
            radioGroup.removeAllViews();
            if (listApplicableSinglePromotion != null && listApplicableSinglePromotion.size() > 0) {
                for (int i = 0; i < listApplicableSinglePromotion.size(); i++) {
                    final View view = LayoutInflater.from(this).inflate(R.layout.item_coupon_single, radioGroup, false);
                    final RadioButton cbCoupon = (RadioButton) view.findViewById(R.id.cb_coupon);
                    TextView tvCouponCode = (TextView) view.findViewById(R.id.tv_coupon_code);
                    TextView tvYouSaveValue = (TextView) view.findViewById(R.id.tv_you_save_value);
                    TextView tvMessage = (TextView) view.findViewById(R.id.tv_msg);
                    final Promotion promotion = listApplicableSinglePromotion.get(i);
                    // buildPromoList never adds null entries, so each entry gets a row and row
                    // indices stay aligned with list indices, which the click handler below relies
                    // on.
                    if (promotion != null) {
                        tvCouponCode.setText(promotion.couponCode);
                        tvYouSaveValue.setText(getString(R.string.rupee_symbol) + promotion.promotionDiscount);
                        // "Rs" in the message is replaced by the rupee_symbol string before HTML
                        // rendering, so "Save Rs 100" shows that symbol followed by " 100".
                        tvMessage.setText(Html.fromHtml(promotion.message.replaceAll("Rs", getString(R.string.rupee_symbol))));
                        // Rows start checked when their promotion is pre-applied or was chosen
                        // before a rebuild.
                        if (promotion.isApplicable == 2 || promotion.checked) {
                            cbCoupon.setChecked(true);
                        }
                        radioGroup.addView(view);
                        // The whole row handles taps, not only the radio button.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unchecks every row and flag by hand, then checks the tapped one,
                                // giving one-of-many selection across custom row layouts; row
                                // index j is used as the list index.
                                int count = radioGroup.getChildCount();
                                for (int j = 0; j < count; j++) {
                                    View o = radioGroup.getChildAt(j);
                                    listApplicableSinglePromotion.get(j).checked = false;
                                    ((RadioButton) o.findViewById(R.id.cb_coupon)).setChecked(false);
                                }
                                promotion.checked = true;
                                cbCoupon.setChecked(true);
                                setApplyButtonAlpha();
                            }
                        });
                    }
                }
            } else {
                // With no single coupons, the whole single-coupon section is hidden.
                llSingleCoupon.setVisibility(View.GONE);
            }
        }
    }

    private View getListHeader() {
        View view = LayoutInflater.from(this).inflate(R.layout.header_coupon, listView, false);
        etCoupon = (EditText) view.findViewById(R.id.et_coupon);
        tvError = (TextView) view.findViewById(R.id.tv_error);
        tvCoupon = (TextView) view.findViewById(R.id.tv_coupon);
        ivCross = view.findViewById(R.id.iv_cross);
        rlAppliedCoupon = view.findViewById(R.id.rl_applied_coupon);
        // If the cart accepts another coupon, the input is shown; otherwise the input is hidden
        // and any applied code is shown in the applied box with its remove cross.
        if (CartUtils.isMoreCouponAllow(this, cartBean)) {
            etCoupon.setVisibility(View.VISIBLE);
        } else {
            etCoupon.setVisibility(View.GONE);
            String couponCode = CartUtils.getAppliedCouponCode(this, cartBean);
            if (AppUtils2.isNotEmpty(couponCode)) {
                rlAppliedCoupon.setVisibility(View.VISIBLE);
                tvCoupon.setText(couponCode);
            }
        }
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the shown code from the cart's coupon list and resends the cart.
                removePromotions(tvCoupon.getText().toString());
            }
        });
        etCoupon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that is not blank enables Apply at once and clears the last error; blank
                // text falls back to checking the promotion flags.
                if (s.toString().trim().length() > 0) {
                    tvError.setText("");//clear error message on text change
                    tvApply.setAlpha(1f);
                } else {
                    setApplyButtonAlpha();
                }
            }
        });
        return view;
    }

    /**
     * Sorts promotions into the single or multi list; isApplicable 0 is skipped, 2 is marked
     * checked, and other values keep their current checked flag. It only appends, so callers clear
     * the lists before a rebuild.
     */
    private void buildPromoList(List<Promotion> listPromotion) {
        if (listPromotion != null) {
            for (Promotion promotion : listPromotion) {
                if (promotion == null || promotion.isApplicable == 0)
                    continue;
                if (promotion.isApplicable == 2) {
                    promotion.checked = true;
                }
                if (promotion.singleApplied) {
                    listApplicableSinglePromotion.add(promotion);
                } else {
                    listApplicableMultiPromotion.add(promotion);
                }
            }
        }
    }

    /**
     * Apply looks enabled when the field has text or any promotion in either list is checked; for
     * example, an empty field with one checked radio row gives alpha 1, and nothing at all gives
     * 0.4.
     */
    public void setApplyButtonAlpha() {
        boolean isApplyButtonEnable = AppUtils2.isNotEmpty(etCoupon.getText().toString());
        if (listApplicableMultiPromotion != null) {
            for (Promotion promotion : listApplicableMultiPromotion) {
                if (promotion.checked) {
                    isApplyButtonEnable = true;
                }
            }
        }
        if (listApplicableSinglePromotion != null) {
            for (Promotion promotion : listApplicableSinglePromotion) {
                if (promotion.checked) {
                    isApplyButtonEnable = true;
                }
            }
        }
        if (isApplyButtonEnable) {
            tvApply.setAlpha(1);
        } else {
            tvApply.setAlpha(0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Close returns the current cart without sending anything.
                setResult();
                break;
            case R.id.tv_apply:
                if (cartBean == null)
                    return;
                // A typed code matching an already applied promotion is rejected and the field is
                // cleared; the error text is cleared after 3 seconds.
                if (isCouponAlreadyApplied()) {
                    etCoupon.setText("");
                    tvError.setText("This coupon already applied.");
                    disappearError(3);
                    isCouponApplyError = true;
                    return;
                } else if (isAnySingleCouponAlreadyApplied()) {
                    etCoupon.setText("");
                    tvError.setText("Only one single selection coupon allowed.");
                    disappearError(3);
                    isCouponApplyError = true;
                    return;
                } else {
                    isCouponApplyError = false;
                }
                // Drops each cart coupon whose lower-cased code is not in preApplicableCoupons;
                // cart ["SAVE10","FREESHIP"] with preference ["freeship"] leaves ["FREESHIP"]. The
                // codes chosen on screen are added back below.
                if (cartBean.appliedCoupon != null && cartBean.appliedCoupon.cart != null) {
                    List<String> tempList = new ArrayList<>();
                    for (String appliedCoupon : cartBean.appliedCoupon.cart) {
                        if (preApplicableCoupons.contains(appliedCoupon.toLowerCase())) {
                            tempList.add(appliedCoupon);
                        }
                    }
                    cartBean.appliedCoupon.cart.clear();
                    cartBean.appliedCoupon.cart.addAll(tempList);
                }
                boolean atLeastOneCheckedFound = false;
                // The emptiness test uses the raw text, while the added code is trimmed.
                if (AppUtils2.isNotEmpty(etCoupon.getText().toString())) {
                    atLeastOneCheckedFound = true;
                    addCoupon(etCoupon.getText().toString().trim());
                }
                // Re-adds the code shown in the applied box, so it survives the pruning above.
                if (AppUtils2.isNotEmpty(tvCoupon.getText().toString())) {
                    atLeastOneCheckedFound = true;
                    addCoupon(tvCoupon.getText().toString().trim());
                }
                // addCoupon also skips codes already in the list, so the contains check here only
                // avoids a redundant call.
                for (Promotion promotion : listApplicableMultiPromotion) {
                    if (promotion.checked) {
                        atLeastOneCheckedFound = true;
                        if (cartBean.appliedCoupon == null || cartBean.appliedCoupon.cart == null
                                || !cartBean.appliedCoupon.cart.contains(promotion.couponCode)) {//in list coupons
                            addCoupon(promotion.couponCode);
                        }
                    }
                }
                // The break stops after the first checked single coupon that had to be added, so
                // one click adds at most one new single coupon.
                for (Promotion promotion : listApplicableSinglePromotion) {
                    if (promotion.checked) {
                        atLeastOneCheckedFound = true;
                        if (cartBean.appliedCoupon == null || cartBean.appliedCoupon.cart == null
                                || !cartBean.appliedCoupon.cart.contains(promotion.couponCode)) {//in single coupons
                            addCoupon(promotion.couponCode);
                            break;
                        }
                    }
                }
                // If nothing was typed, shown or checked, no request is sent, although the pruning
                // above stays in cartBean.
                if (atLeastOneCheckedFound) {
                    AppUtils2.hideKeyboard(this);
                    applyPromotions(false);
                    trackPromoCouponApply();
                }
                break;
        }
    }

    /**
     * Matches the trimmed typed text against both promotion groups without regard to case; only
     * matches with isApplicable 2 count.
     */
    private boolean isCouponAlreadyApplied() {
        boolean couponCodeFound = false;
        String couponName = etCoupon.getText().toString().trim().toLowerCase();
        if (cartBean.marketPlacePromotion != null) {
            for (Promotion promotion : cartBean.marketPlacePromotion) {
                if (couponName.equalsIgnoreCase(promotion.couponCode) && promotion.isApplicable == 2) {
                    couponCodeFound = true;
                    break;
                }
            }
        }
        if (cartBean.categoryPromotion != null) {
            for (Promotion promotion : cartBean.categoryPromotion) {
                if (couponName.equalsIgnoreCase(promotion.couponCode) && promotion.isApplicable == 2) {
                    couponCodeFound = true;
                    break;
                }
            }
        }
        return couponCodeFound;
    }

    /**
     * Membership depends on Promotion's equals for an instance built from the lower-cased code.
     * After that, any applied or checked single promotion counts, not only the typed one: typing
     * one single code while another radio row is checked returns true.
     */
    private boolean isAnySingleCouponAlreadyApplied() {
        String couponName = etCoupon.getText().toString().trim().toLowerCase();
        boolean couponCodeFound = false;
        if (listApplicableSinglePromotion != null && listApplicableSinglePromotion.contains(new Promotion(couponName))) {
            for (Promotion promotion : listApplicableSinglePromotion) {
                if (promotion.isApplicable == 2 || promotion.checked) {
                    couponCodeFound = true;
                }
            }
        }
        return couponCodeFound;
    }

    /**
     * Removes by exact string and resends with isRemove true, so the success toast reads as a
     * removal; appliedCoupon and its cart list must already exist.
     */
    public void removePromotions(String couponCode) {
        cartBean.appliedCoupon.cart.remove(couponCode);
        applyPromotions(true);
    }

    /**
     * Creates the coupon holder and list on first use. The duplicate check is case-sensitive, so
     * "SAVE10" and "save10" are separate entries.
     */
    private void addCoupon(String couponCode) {
        if (cartBean.appliedCoupon == null) {
            cartBean.appliedCoupon = new AppliedCoupon();
        }
        if (cartBean.appliedCoupon.cart == null) {
            cartBean.appliedCoupon.cart = new ArrayList<>();
        }
        if (!cartBean.appliedCoupon.cart.contains(couponCode)) {
            cartBean.appliedCoupon.cart.add(couponCode);
        }
    }

    private void applyPromotions(final boolean isRemove) {
        cartBean.userProfileId = address.id;
        cartBean.pincode = address.zipcode;
        // The dialog is dismissed in both the response and error callbacks.
        final LoadingDialog progressDialog = LoadingDialog.show(this,
                "", "");
        // Step 4 for instant payment and 1 otherwise; it is sent as the last argument of getCart.
        int checkOutStep = 1;
        if (isInstantPay) {
            checkOutStep = 4;
        }
        CartUtils.getCart(this, ServiceUrls.cartUrl, cartBean, new GetCartListener() {
            @Override
            public void onGetCartResponse(CartBean cart, int one_cc_selected, boolean couldChangeAddress, boolean showPincodeInputBox) {
                LoadingDialog.dismiss(progressDialog);
                // A null cart only closes the dialog, and the screen keeps its current state.
                if(cart == null){
                    return;
                }
                // set user profile id and pincode on the new cart
                cartBean = cart;
                // Copied again so the next request from this screen carries the address fields.
                cartBean.userProfileId = address.id;
                cartBean.pincode = address.zipcode;
                // Both lists are cleared and rebuilt from the new cart, and the adapter is pointed
                // at the same multi list before redrawing.
                listApplicableMultiPromotion.clear();
                listApplicableSinglePromotion.clear();
                buildPromoList(cartBean.marketPlacePromotion);
                buildPromoList(cartBean.categoryPromotion);
                adapter.setList(listApplicableMultiPromotion);
                adapter.notifyDataSetChanged();
                createSingleCoupon();
                // Errors are joined with newlines, skipping any that already appear as a substring
                // of the joined text: ["Invalid code","Invalid code"] gives one line, and "code"
                // after "Invalid code" is dropped too.
                if (cart.messages != null && cart.messages.errors != null && cart.messages.errors.size() > 0) {
                    String errorString = "";
                    for (String e : cart.messages.errors) {
                        if (errorString.equals("")) {
                            errorString = e;
                        } else {
                            if (!errorString.contains(e)) {
                                errorString += "\n" + e;
                            }
                        }
                    }
                    etCoupon.setText("");
                    tvError.setText(errorString);
                    disappearError(3);
                    isCouponApplyError = true;
                } else {
                    isCouponApplyError = false;
                    // On success a typed code moves into the applied box and the input hides;
                    // setResult then finishes the activity, so only one success toast is shown per
                    // visit.
                    if (!etCoupon.getText().toString().equalsIgnoreCase("")) {
                        tvCoupon.setText(etCoupon.getText());
                        rlAppliedCoupon.setVisibility(View.VISIBLE);
                        etCoupon.setVisibility(View.GONE);
                    }
                    if (isRemove) {
                        Toast.makeText(CouponActivity.this, getString(R.string.coupon_removed_succ), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CouponActivity.this, getString(R.string.coupon_applied_succ), Toast.LENGTH_SHORT).show();
                    }
                    setResult();
                }
            }

            @Override
            public void onGetCartError(int error_code) {
                // On a failed request only the dialog is dismissed; cartBean keeps the codes added
                // locally for the next attempt.
                LoadingDialog.dismiss(progressDialog);
            }
        }, -1, checkOutStep);
    }

    /**
     * Each call starts a new Timer that clears the error on the UI thread after seconds * 1000 ms
     * (3 gives 3000 ms); an earlier timer can clear a newer message shown within its window.
     */
    private void disappearError(int seconds) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        tvError.setText("");
                    }
                });
            }
        }, seconds * 1000);
    }

    @Override
    public void onBackPressed() {
        // Back returns the cart the same way close does, so the caller receives RESULT_OK on every
        // exit path shown here.
        setResult();
    }

    /**
     * Clears the checked flags on the cart's own promotion lists so screen-only selections are not
     * returned; promotions built from this cartBean are the same objects as those in the screen
     * lists.
     */
    private void setResult() {
        if (cartBean != null) {
            if (cartBean.categoryPromotion != null) {
                for (Promotion promo : cartBean.categoryPromotion) {
                    promo.checked = false;
                }
            }
            if (cartBean.marketPlacePromotion != null) {
                for (Promotion promo : cartBean.marketPlacePromotion) {
                    promo.checked = false;
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("cart_bean", cartBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Apply coupon click event tracking
     */
    private void trackPromoCouponApply() {
        // Tracking runs right after the request is sent, before any response, and its exceptions
        // are caught and printed so they cannot interrupt the apply flow.
        try {
            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
            omnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
                    .setAppClick("CO3|Clicked|Applied Coupon")
                    .setLinkName("CO3 Apply Coupon")
                    .omniTrackAction(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
