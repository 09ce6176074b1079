/*
 * Lets the user pick or type coupon codes for a cart, send them to the cart service, and return
 * the updated cart to the caller. The cart, address, payment flag and bank offers come from the
 * launching intent, and a stored JSON list of pre-applicable codes comes from preferences.
 * Promotions are split into a multi-select list shown through the adapter and a single-select
 * radio group in the list footer. Apply builds the cart's applied code list from the typed text
 * and checked promotions, then calls the service. Success replaces the cart and finishes with
 * RESULT_OK. Close and back return the current cart unchanged.
 */
package com.veldania.activities.cart;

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

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.cart.CouponAdapter;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.BankOffers;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.Promotion;
import com.veldania.bean.myaccount.Address;
import com.veldania.listener.CartItemListener;
import com.veldania.network.RequestManager;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.CartTracker;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.ui.CartHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class CouponActivity extends BaseActivity implements View.OnClickListener {

    private CouponAdapter couponAdapter;
    private CartBean cart;
    private List<Promotion> multiPromotions = new ArrayList<>();
    private List<Promotion> singleSelectionPromotions = new ArrayList<>();
    /**
     * Lower-cased codes read from the "pre_applicable_coupons" preference. Only these survive when
     * Apply rebuilds the applied code list.
     */
    private List<String> preApplicableCoupons;
    private EditText couponEditText;
    private TextView appliedCouponText;
    private boolean isInstantPayment;
    private View appliedCouponLayout;
    private TextView errorText;
    private View applyButton;
    private Address address;
    private ArrayList<BankOffers> bankOffers;
    private ListView listView;

    private RadioGroup couponRadioGroup;
    private View singleCouponLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_coupon);
        AppUtils.setElevationAndHideOther(findViewById(R.id.toolbar),findViewById(R.id.view_layout_separator),14f);

        // A malformed stored array is only printed. The list then stays empty or partly filled,
        // and Apply drops every code not in it.
        String preApplied = PrefsHelper.getString(this, "pre_applicable_coupons", null);
        preApplicableCoupons = new ArrayList<>();
        if (preApplied != null) {
            try {
                JSONArray array = new JSONArray(preApplied);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    preApplicableCoupons.add(array.getString(i).toLowerCase());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cart = getIntent().getParcelableExtra("cart_bean");
        address = getIntent().getParcelableExtra("extra_address");
        isInstantPayment = getIntent().getBooleanExtra("is_instant_payment", false);
        bankOffers = getIntent().getParcelableArrayListExtra("bank_offer");

        if (cart != null) {
            // Both lists feed the same two buckets, so a promotion from either list can appear as
            // a checkbox row or a radio row.
            collectPromotions(cart.promotions);
            collectPromotions(cart.appliedPromotions);
        }
        listView = findViewById(R.id.listView);

        // The header and footer are built before setAdapter because some platform versions reject
        // addHeaderView after an adapter is set. The footer also fills the radio group from the
        // promotions already collected above.
        listView.addHeaderView(createHeaderView());
        listView.addFooterView(createFooterView());

        couponAdapter = new CouponAdapter(this, multiPromotions, isInstantPayment);
        listView.setAdapter(couponAdapter);

        findViewById(R.id.iv_close).setOnClickListener(this);
        applyButton = findViewById(R.id.tv_apply);
        applyButton.setOnClickListener(this);
        // This must run after the header is built and applyButton is assigned, since it reads
        // couponEditText and sets the button's alpha.
        updateApplyButtonState();
    }

    /**
     * Creates the applied coupon holder and its code list on demand and skips exact duplicates, so
     * calling it twice with "SAVE10" leaves one entry. "save10" would still be added as a second
     * entry.
     */
    private void addAppliedCoupon(String code) {
        if (cart.appliedCoupon == null) {
            cart.appliedCoupon = new AppliedCoupon();
        }
        if (cart.appliedCoupon.codes == null) {
            cart.appliedCoupon.codes = new ArrayList<>();
        }
        if (!cart.appliedCoupon.codes.contains(code)) {
            cart.appliedCoupon.codes.add(code);
        }
    }


    /**
     * Needs a non-null address. Its addressId and pincode go into the cart's cartId and userId,
     * and are put again on the returned bean because that bean replaces the cart. Payment mode is
     * 4 for instant payment and 1 otherwise.
     */
    private void sendCouponRequest(final boolean removed) {
        cart.cartId = address.id;
        cart.userId = address.zipcode;
        final LoadingDialog loadingDialog = LoadingDialog.show(this, "", "");

        int paymentMode = 1;
        if (isInstantPayment) {
            paymentMode = 4;
        }
        // Errors only dismiss the dialog and leave the screen open, so the user can retry.
        CartApi2.fetchCartWithService(this, ServiceUrls.cartUrl, cart, new CartItemListener() {
            @Override
            public void onCartError(int count) {
                LoadingDialog.dismiss(loadingDialog);
            }

            @Override
            public void onCartUpdated(CartBean cartBean, int cartId, boolean dialog, boolean success) {
                LoadingDialog.dismiss(loadingDialog);
                if (cartBean != null) {
                    // The service bean replaces the local cart. Both buckets are cleared and
                    // rebuilt from it so the adapter and radio group show the new promotions, not
                    // the ones held before the call.
                    cart = cartBean;
                    cart.cartId = address.id;
                    cart.userId = address.zipcode;
                    multiPromotions.clear();
                    singleSelectionPromotions.clear();
                    collectPromotions(cart.promotions);
                    collectPromotions(cart.appliedPromotions);
                    couponAdapter.setPromotions(multiPromotions);
                    couponAdapter.notifyDataSetChanged();
                    renderSingleCoupons();

                    if (cartBean.messages != null) {
                        if (cartBean.messages.errors != null && cartBean.messages.errors.size() > 0) {
                            // Joins distinct errors with newlines. For ["A", "B", "A"] the text
                            // becomes "A\nB". An error already present as a substring of the
                            // joined text is also skipped.
                            StringBuilder builder = new StringBuilder();
                            for (String error : cartBean.messages.errors) {
                                if (builder.toString().equals("")) {
                                    builder = new StringBuilder(error);
                                } else {
                                    if (!builder.toString().contains(error)) {
                                        builder.append("\n");
                                        builder.append(error);
                                    }
                                }

                            }
                            couponEditText.setText("");
                            errorText.setText(builder.toString());
                            showErrorForSeconds(3);

                            // On a service error the screen stays open with the message, and the
                            // success toast and finish below are skipped.
                            return;
                        }
                    }
                    if (!couponEditText.getText().toString().equalsIgnoreCase("")) {
                        appliedCouponText.setText(couponEditText.getText());
                        appliedCouponLayout.setVisibility(View.VISIBLE);
                        couponEditText.setVisibility(View.GONE);
                    }

                    if (removed) {
                        Toast.makeText(CouponActivity.this, getString(R.string.coupon_removed_succ), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CouponActivity.this, getString(R.string.coupon_applied_succ), Toast.LENGTH_SHORT).show();
                    }
                    // Every successful response, whether adding or removing, closes the screen and
                    // hands the new cart back.
                    finishWithResult();
                }
            }

        }, -1, paymentMode);
    }

    /**
     * Promotions with isApplicable 0 are dropped. Those with value 2 are marked checked so they
     * start selected. singleApplied decides which bucket a promotion joins, and the buckets hold
     * the same objects as the cart's lists.
     */
    private void collectPromotions(List<Promotion> promotions) {
        if (promotions != null) {
            for (Promotion promotion : promotions) {
                if (promotion != null) {
                    if (promotion.isApplicable != 0) {
                        if (promotion.isApplicable == 2) {
                            promotion.checked = true;
                        }
                        if (promotion.singleApplied) {
                            singleSelectionPromotions.add(promotion);
                        } else {
                            multiPromotions.add(promotion);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the radio group from scratch, so calling it again after a cart update does not
     * duplicate rows. It does nothing until the footer has assigned couponRadioGroup.
     */
    private void renderSingleCoupons() {
        if (couponRadioGroup != null) {
            couponRadioGroup.removeAllViews();
            if (singleSelectionPromotions != null && singleSelectionPromotions.size() > 0) {
                for (int index = 0; index < singleSelectionPromotions.size(); index++) {
                    View row = LayoutInflater.from(this).inflate(R.layout.item_coupon_single, couponRadioGroup, false);
                    final RadioButton radioButton = (RadioButton) row.findViewById(R.id.cb_coupon);
                    TextView couponCode = (TextView) row.findViewById(R.id.tv_coupon_code);
                    TextView tvYouSave = (TextView) row.findViewById(R.id.tv_you_save_value);
                    TextView tvMsg = (TextView) row.findViewById(R.id.tv_msg);
                    final Promotion promotion = singleSelectionPromotions.get(index);

                    if (promotion != null) {
                        couponCode.setText(promotion.couponCode);
                        tvYouSave.setText(String.format(getString(R.string.rupee_with_text), "" + promotion.promotionDiscount));
                        // The message is rendered as HTML after every "Rs" is replaced by the
                        // rupee symbol string. A null message would throw here.
                        tvMsg.setText(Html.fromHtml(promotion.message.replaceAll("Rs", getString(R.string.rupee_symbol))));
                        if (promotion.isApplicable == 2 || promotion.checked) {
                            radioButton.setChecked(true);
                        }
                        couponRadioGroup.addView(row);

                        // Clicks are taken on the whole row, and onSingleCouponSelected keeps the
                        // radio state in step with the promotion's checked flag.
                        row.setOnClickListener(view -> {
                            onSingleCouponSelected(promotion, radioButton, view);
                        });
                    }
                }
            } else {
                // With no single-select promotions the whole section is hidden. It is not shown
                // again later if a cart update brings some.
                singleCouponLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Timer fires on a background thread, so the text is cleared through runOnUiThread. With 3
     * seconds the delay is 1000 * 3 = 3000 ms.
     */
    private void showErrorForSeconds(int seconds) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(this::clearError);
            }

            private void clearError() {
                errorText.setText("");
            }
        }, 1000 * seconds);
    }



    /**
     * Fills the bank offer rows when offers were passed. Otherwise it hides the offer block and
     * both dividers. It assigns the radio group fields before renderSingleCoupons, which depends
     * on them.
     */
    private View createFooterView() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_coupon,listView,false);

        couponRadioGroup = (RadioGroup) footerView.findViewById(R.id.radio_group);
        singleCouponLayout =footerView.findViewById(R.id.ll_coupons_single);

        if (bankOffers != null && bankOffers.size() > 0) {
            LinearLayout bankOffersLayout = (LinearLayout) footerView.findViewById(R.id.ll_bank_offers);
            for (int i = 0; i < bankOffers.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.bank_offers_row, bankOffersLayout, false);
                RequestManager.loadImageWithPlaceholder(this, bankOffers.get(i).iconUrl, ((ImageView) view.findViewById(R.id.im_bank_offer_icon)), R.drawable.loading_icon, R.drawable.loading_icon);
                TextView text = (TextView) view.findViewById(R.id.tv_bank_offer_text);
                text.setText(Html.fromHtml(bankOffers.get(i).offerText.trim()));
                bankOffersLayout.addView(view);
            }
        } else {
            footerView.findViewById(R.id.ll_bank_offers_main).setVisibility(View.GONE);
            footerView.findViewById(R.id.divider_up).setVisibility(View.GONE);
            footerView.findViewById(R.id.divider_bottom).setVisibility(View.GONE);
        }

        renderSingleCoupons();
        return footerView;
    }

    /**
     * Wires the typed-code field, the error line and the applied-coupon chip. When CartHelper says
     * no more coupons can be applied, the field is hidden and any unapplied code it finds is shown
     * in the chip instead.
     */
    private View createHeaderView(){
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_coupon,listView,false);
        couponEditText = (EditText) headerView.findViewById(R.id.et_coupon);
        errorText = (TextView) headerView.findViewById(R.id.tv_error);
        appliedCouponText = (TextView) headerView.findViewById(R.id.tv_coupon);
        View ivCross = headerView.findViewById(R.id.iv_cross);
        appliedCouponLayout =headerView.findViewById(R.id.rl_applied_coupon);

        ivCross.setOnClickListener(this::onRemoveCouponClicked);
        if (CartHelper.canApplyMoreCoupons(this, cart)) {
            couponEditText.setVisibility(View.VISIBLE);
        } else {
            couponEditText.setVisibility(View.GONE);
            String couponCode = CartHelper.findUnappliedCoupon(this, cart);
            if (AppUtils2.isNotEmpty(couponCode)) {
                appliedCouponLayout.setVisibility(View.VISIBLE);
                appliedCouponText.setText(couponCode);
            }
        }

        couponEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-blank text makes the button fully opaque at once. Clearing the field
                // falls back to the full check of checked promotions.
                if (editable.toString().trim().length() > 0) {
                    errorText.setText("");
                    applyButton.setAlpha(1.0f);
                } else {
                    updateApplyButtonState();
                }
            }
        });
        return headerView;
    }

    /**
     * contains relies on Promotion's equals with a lower-cased typed code. When it matches, the
     * method returns true if any single-select promotion is checked or has isApplicable 2, not
     * only the matching one.
     */
    private boolean isSingleSelectionApplied() {
        final String couponCode = couponEditText.getText().toString().trim().toLowerCase();
        if (singleSelectionPromotions != null) {
            Promotion singlePromotion = new Promotion(couponCode);
            boolean contains = singleSelectionPromotions.contains(singlePromotion);
            if (contains) {
                for (Promotion promotion : singleSelectionPromotions) {
                    if (promotion.isApplicable == 2 || promotion.checked) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches the trimmed typed code case-insensitively against both cart lists and counts only
     * promotions with isApplicable 2. An empty field never matches a non-empty code.
     */
    private boolean isCouponAlreadyApplied() {
        final String couponCode = couponEditText.getText().toString().trim().toLowerCase();
        if (cart.promotions != null) {
            for (Promotion promotion : cart.promotions) {
                if (couponCode.equalsIgnoreCase(promotion.couponCode) && promotion.isApplicable == 2) {
                    return true;
                }
            }
        }
        if (cart.appliedPromotions != null) {
            for (Promotion promotion : cart.appliedPromotions) {
                if (couponCode.equalsIgnoreCase(promotion.couponCode) && promotion.isApplicable == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears every radio row and its promotion, pairing row i with singleSelectionPromotions index
     * i, then checks only the chosen one, so at most one single-select promotion is checked.
     */
    private void onSingleCouponSelected(Promotion promotion, RadioButton radioButton, View item) {
        int childrenCount = couponRadioGroup.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View row = couponRadioGroup.getChildAt(i);
            Promotion singleCoupon = singleSelectionPromotions.get(i);
            singleCoupon.checked = false;
            RadioButton checkbox = (RadioButton) row.findViewById(R.id.cb_coupon);
            checkbox.setChecked(false);
        }

        promotion.checked = true;
        radioButton.setChecked(true);
        updateApplyButtonState();

    }

    /**
     * Removal takes the code shown in the chip, drops it from the cart's applied codes and sends
     * the request with removed set to true.
     */
    private void onRemoveCouponClicked(View v) {
        removeAppliedCoupon(appliedCouponText.getText().toString());
    }

    /**
     * Checked flags are reset on the cart's promotion objects before the cart is sent back, so the
     * caller gets no leftover selection state.
     */
    private void finishWithResult() {
        if (cart != null) {
            if (cart.appliedPromotions != null) {
                for (Promotion promotion : cart.appliedPromotions) {
                    promotion.checked = false;
                }
            }
            if (cart.promotions != null) {
                for (Promotion promotion : cart.promotions) {
                    promotion.checked = false;
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("cart_bean", cart);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Needs an existing applied coupon holder with a code list; the string removal matches
     * exactly, so case must agree.
     */
    public void removeAppliedCoupon(String couponCode) {
        cart.appliedCoupon.codes.remove(couponCode);
        sendCouponRequest(true);
    }

    /**
     * The button only changes alpha, 1 when something is entered or checked and 0.4 otherwise. Its
     * click listener stays active, and onClick then decides whether a request is sent.
     */
    public void updateApplyButtonState() {
        boolean enable = false;
        boolean isTextFieldFilled = AppUtils2.isNotEmpty(couponEditText.getText().toString());
        if (isTextFieldFilled) {
            enable = true;
        } else {
            if (multiPromotions != null) {
                for (Promotion promotion : multiPromotions) {
                    if (promotion.checked) {
                        enable = true;
                        break;
                    }
                }
            }
            if (singleSelectionPromotions != null) {
                for (Promotion promotion : singleSelectionPromotions) {
                    if (promotion.checked) {
                        enable = true;
                        break;
                    }
                }
            }
        }
        if (enable) {
            applyButton.setAlpha(1f);
        } else {
            applyButton.setAlpha(0.4f);
        }
    }

    /**
     * Back returns the current cart as a result, like the close icon, instead of cancelling.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finishWithResult();
                break;
            case R.id.tv_apply:
                // Before any request, two checks may stop Apply: a typed code that is already
                // applied, or a clash with a single-select coupon. Either one clears the field and
                // shows the error for three seconds.
                if (cart == null) {
                    return;
                }


                if (isCouponAlreadyApplied()) {
                    couponEditText.setText("");
                    errorText.setText(getString(R.string.this_coupon_already_applied));
                    showErrorForSeconds(3);
                    return;
                }

                if (isSingleSelectionApplied()) {
                    couponEditText.setText("");
                    errorText.setText(getString(R.string.only_one_single_selection_coupon_alllowed));
                    showErrorForSeconds(3);
                    return;
                }

                // Keeps only applied codes whose lower-cased form is in the pre-applicable list.
                // For codes ["WELCOME", "X1"] with only "welcome" stored, just "WELCOME" remains
                // before the new choices are added.
                if (cart.appliedCoupon != null && cart.appliedCoupon.codes != null) {
                    List<String> filterCoupons = new ArrayList<>();
                    for (String code : cart.appliedCoupon.codes) {
                        if (preApplicableCoupons.contains(code.toLowerCase())) {
                            filterCoupons.add(code);
                        }
                    }
                    cart.appliedCoupon.codes.clear();
                    cart.appliedCoupon.codes.addAll(filterCoupons);
                }
                boolean shouldApply = false;

                if (AppUtils2.isNotEmpty(couponEditText.getText().toString())) {
                    addAppliedCoupon(couponEditText.getText().toString().trim());
                    shouldApply = true;
                }
                // The chip's code is added again so a coupon that was already shown stays in the
                // request.
                if (AppUtils2.isNotEmpty(appliedCouponText.getText().toString())) {
                    addAppliedCoupon(appliedCouponText.getText().toString().trim());
                    shouldApply = true;
                }

                if (multiPromotions != null) {
                    for (Promotion promotion : multiPromotions) {
                        if (promotion.checked) {
                            if (cart.appliedCoupon == null || cart.appliedCoupon.codes == null || !cart.appliedCoupon.codes.contains(promotion.couponCode)) {
                                addAppliedCoupon(promotion.couponCode);
                            }
                            shouldApply = true;
                        }
                    }
                }

                // Only the first checked single-select promotion not already present is added, and
                // the loop then stops. A checked one already in the list still marks the request
                // as needed.
                if (singleSelectionPromotions != null && singleSelectionPromotions.size() >= 1) {
                    for (Promotion promotion : singleSelectionPromotions) {
                        if (promotion.checked) {
                            if (cart.appliedCoupon == null || cart.appliedCoupon.codes == null || !cart.appliedCoupon.codes.contains(promotion.couponCode)) {
                                addAppliedCoupon(promotion.couponCode);
                                shouldApply = true;
                                break;
                            } else {
                                shouldApply = true;
                            }
                        }
                    }
                }

                // A request is sent only if a typed code, the chip or a checked promotion supplied
                // something. Otherwise Apply does nothing visible.
                if (shouldApply) {
                    AppUtils2.hideKeyboard(this);
                    sendCouponRequest(false);
                    CartTracker.trackApplyCoupon(this);
                }
                break;
        }
    }
}
