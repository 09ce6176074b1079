package com.veldania.fragments;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.AppliedCBbean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.listener.AppliedCBInf;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import com.veldania.utils.CartUtils;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Product detail screen; it also receives wishlist and cart callbacks and the combo checkbox
 * callbacks from PersonalizeComboAdapter.
 */
public class ProductDetailsFragment extends Fragment implements View.OnClickListener,
        GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

    /**
     * Page name passed with add-to-cart calls made from this screen.
     */
    public static String PAGE_NAME = "pdp";

    private String productId;
    private String productPrice;
    private ProductInfoBean productInfoBean;
    private TextView tvThirdPrice, tvApplicableCB, tvDiscountByCb, tvDiscountByCoupon, tvDiscountByCbPlusTitle, tvDiscountByCbTitle, tvDiscountByCbPlus, tvDiscountByCouponTitle;
    private TextView tvSuperPrice, tvThirdPriceNew, tvPercentNew, tvsuperPriceNew, tvVipGold;
    private CheckBox cbCheckBoxCluesBucks;
    private View llSuperPrice, llCluesBucks;
    private View rlUpgradeVipGold;
    private View ivCbInfo, rlBottomLine1, rlBottomLine2, rlUpperLine1, rlUpperLine2, ivCbArrow;
    private ImageView ivApplicableCB;
    private Switch switchVipGold;

    private AppliedCBbean cBbean;

    /**
     * Holds the final price after CluesBucks and coupon are taken off, not the discount amount.
     * With price 1000, totalApplicable 150 and coupon 100 it becomes 750.
     */
    private int finalDiscount;
    private Activity activity;
    private TextView tvDealPrice, tvOfferPercentage, tvFinalDiscountedPrice;
    private CustomProgressDialog mProgress;

    // Sets up the CluesBucks strip: price cut tracking, the applied CluesBucks, coupon and
    // super price displays, and the VIP Gold switch.
    private void setCluesBucksStrip() {
        // A "Price Cut" value of 0 is tracked on every load; 1 follows only when CluesBucks apply.
        Hashtable<String, Object> addData = new Hashtable<>();
        addData.put("myapp.PriceCut", "0");
        OmnitureTrackingHelper.trackAction(activity, "Price Cut", addData, true);

        // The strip is hidden only for a logged-out user on a product without super price;
        // otherwise CluesBucks are looked up.
        if (!SharedPrefUtils.getBoolean(activity, "login_status_new", false) && !productInfoBean.superPriceEnabled) {
            llCluesBucks.setVisibility(View.GONE);
        } else {
            String strPrice = getProductPrice(tvThirdPrice);

            // With no readable price no lookup is made and the strip keeps its current state.
            if (Utils.objectValidator(strPrice)) {
                // Kept final so the callback can use it when the price text can no longer be
                // parsed.
                final int nPrice = Utils.parseInt(strPrice);
                // With super price on, the amount sent for the CluesBucks lookup already has the
                // coupon taken off: a price of 1000 with a 100 coupon sends 900.
                int couponAmnt = Utils.parseInt(strPrice);
                if (productInfoBean.superPriceEnabled)
                    couponAmnt = couponAmnt - productInfoBean.applicableCouponAmount;
                ProductDetailUtils.getInstance(activity).getAppliedCB(productId, couponAmnt, new AppliedCBInf() {
                    @Override
                    public void getAppliedCBData(VolleyResponse bean) {
                        cBbean = (AppliedCBbean) bean;
                        String rs = getString(R.string.rupee_symbol);

                        // Three outcomes: CluesBucks apply, only a super-price coupon applies, or
                        // nothing applies and an earn message is shown.
                        if (cBbean.totalApplicable > 0) {

                            Hashtable<String, Object> addData = new Hashtable<>();
                            addData.put("myapp.PriceCut", "1");
                            OmnitureTrackingHelper.trackAction(activity, "Price Cut", addData, true);

                            // The price is read again when the response arrives; nPrice from
                            // request time is used only if that read fails.
                            String thirdPrice = getProductPrice(tvThirdPrice);
                            int sphPrice;
                            if (Utils.objectValidator(thirdPrice))
                                sphPrice = Integer.parseInt(thirdPrice) - cBbean.totalApplicable;
                            else
                                sphPrice = nPrice - cBbean.totalApplicable;

                            // sphPrice is the price less all applicable CluesBucks; the coupon is
                            // subtracted next, only for super price.
                            finalDiscount = sphPrice;

                            if (productInfoBean.superPriceEnabled) {
                                llSuperPrice.setVisibility(View.VISIBLE);
                                finalDiscount = finalDiscount - productInfoBean.applicableCouponAmount;
                                int nums = 0;

                                if (Utils.objectValidator(thirdPrice))
                                    tvDealPrice.setText(rs + thirdPrice);
                                else
                                    tvDealPrice.setText(rs + nPrice);


                                // nums counts how many of the CB, CB+ and coupon entries are
                                // shown; it decides the brackets and separators below.
                                if (cBbean.applicableCb > 0) {
                                    nums = 1;

                                    // Discount amounts read as one bracketed sum: the first shown
                                    // entry opens "( " and the last closes " )". With CB 50, CB+
                                    // 20 and coupon 30 they read "( ₹50", "₹20", "₹30 )"; with CB
                                    // 50 alone the CB entry shows "₹50" with no brackets.
                                    if (cBbean.applicableCbPlus == 0 && productInfoBean.applicableCouponAmount == 0)
                                        tvDiscountByCb.setText(rs + cBbean.applicableCb);
                                    else
                                        tvDiscountByCb.setText("( " + rs + cBbean.applicableCb);
                                    tvDiscountByCbTitle.setText(Html.fromHtml("Discount by<br><font color='#50C25F'>CB"));
                                } else {
                                    // Without CB, the first separator pair is hidden along with
                                    // the CB entry.
                                    rlUpperLine1.setVisibility(View.GONE);
                                    rlBottomLine1.setVisibility(View.GONE);
                                    tvDiscountByCb.setVisibility(View.GONE);
                                    tvDiscountByCbTitle.setVisibility(View.GONE);
                                }
                                if (cBbean.applicableCbPlus > 0) {
                                    // When CB is absent, CB+ opens the bracket if a coupon
                                    // follows, and stands alone if not.
                                    if (nums == 0 && productInfoBean.applicableCouponAmount != 0)
                                        tvDiscountByCbPlus.setText("( " + rs + cBbean.applicableCbPlus);
                                    else if (nums == 0 && productInfoBean.applicableCouponAmount == 0)
                                        tvDiscountByCbPlus.setText(rs + cBbean.applicableCbPlus);
                                    else if (nums == 1 && productInfoBean.applicableCouponAmount == 0)
                                        tvDiscountByCbPlus.setText(rs + cBbean.applicableCbPlus + " )");
                                    else tvDiscountByCbPlus.setText(rs + cBbean.applicableCbPlus);
                                    nums++;
                                    tvDiscountByCbPlusTitle.setText(Html.fromHtml("Discount by<br><font color='#50C25F'>CB+"));
                                } else {
                                    rlUpperLine2.setVisibility(View.GONE);
                                    rlBottomLine2.setVisibility(View.GONE);
                                    tvDiscountByCbPlus.setVisibility(View.GONE);
                                    tvDiscountByCbPlusTitle.setVisibility(View.GONE);
                                }

                                if (productInfoBean.applicableCouponAmount > 0) {
                                    // The coupon is always the last entry, so it closes the
                                    // bracket whenever an earlier entry is shown.
                                    if (nums == 0)
                                        tvDiscountByCoupon.setText(rs + productInfoBean.applicableCouponAmount);
                                    else
                                        tvDiscountByCoupon.setText(rs + productInfoBean.applicableCouponAmount + " )");
                                    nums++;

                                    tvDiscountByCouponTitle.setText(Html.fromHtml("Use Coupon<br><font color='#50C25F'>" + productInfoBean.applicableCoupon));
                                } else {
                                    tvDiscountByCoupon.setVisibility(View.GONE);
                                    tvDiscountByCouponTitle.setVisibility(View.GONE);
                                    // Without a coupon, the second separator pair is hidden even
                                    // if CB+ is shown.
                                    rlUpperLine2.setVisibility(View.GONE);
                                    rlBottomLine2.setVisibility(View.GONE);
                                }

                                // A single entry needs no separators, so both pairs are hidden.
                                if(nums == 1){
                                    rlUpperLine1.setVisibility(View.GONE);
                                    rlBottomLine1.setVisibility(View.GONE);
                                    rlUpperLine2.setVisibility(View.GONE);
                                    rlBottomLine2.setVisibility(View.GONE);
                                }
                                // With no entry shown the whole super price block is hidden and
                                // the struck price is left as is.
                                if (nums == 0)
                                    llSuperPrice.setVisibility(View.GONE);
                                else {
                                    if (tvThirdPrice.getText().toString().toLowerCase().startsWith("mrp")) {
                                        String tText = tvThirdPrice.getText().toString();

                                        tvThirdPrice.setText(tText, TextView.BufferType.SPANNABLE);
                                        tvThirdPriceNew.setText(tText, TextView.BufferType.SPANNABLE);

                                        Spannable spannable = (Spannable) tvThirdPrice.getText();
                                        // The span starts at index 4, so the first four
                                        // characters, the "MRP" label and the character after it,
                                        // stay unstruck and only the amount is crossed out.
                                        spannable.setSpan(
                                                new StrikethroughSpan(), 4,
                                                tText.length(),
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                        );

                                        Spannable spannablee = (Spannable) tvThirdPriceNew.getText();
                                        spannablee.setSpan(
                                                new StrikethroughSpan(), 4,
                                                tText.length(),
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                        );

                                        // The struck price is shown in normal weight; the "mrp"
                                        // case also switches it to the secondary colour.
                                        tvThirdPrice.setTypeface(null, Typeface.NORMAL);
                                        tvThirdPrice.setTextColor(getResources().getColor(R.color.black_secondary));
                                    } else {
                                        // Without the "mrp" label the whole price text is struck
                                        // through with the paint flag.
                                        tvThirdPrice.setPaintFlags(tvThirdPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                        tvThirdPriceNew.setPaintFlags(tvThirdPriceNew.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                        tvThirdPrice.setTypeface(null, Typeface.NORMAL);
                                    }
                                }
                                tvFinalDiscountedPrice.setText(rs + finalDiscount);
                                tvSuperPrice.setText(rs + finalDiscount);
                                tvSuperPrice.setVisibility(View.VISIBLE);
                                tvsuperPriceNew.setText(rs + finalDiscount);
                                tvsuperPriceNew.setVisibility(View.VISIBLE);
                                // The percentage is worked out before the clamp below, so
                                // superDiscount may get a negative final price; any result is then
                                // replaced by "100% off".
                                float[] disResult = Utils.superDiscount(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice, finalDiscount);
                                if (Utils.objectValidator(disResult) && disResult[1] > 0) {
                                    tvOfferPercentage.setText(((int) disResult[1]) + "% off");
                                    tvPercentNew.setText(((int) disResult[1]) + "% off");

                                }

                                // A discount larger than the price is shown as free, and
                                // finalDiscount is kept at zero from here on.
                                if (finalDiscount <= 0) {
                                    finalDiscount = 0;
                                    tvOfferPercentage.setText("100% off");
                                    tvPercentNew.setText("100% off");
                                }
                            } else {
                                // Without super price the CluesBucks strip is used instead; the
                                // default balance icon is replaced below for the VIP Gold and LC
                                // segments.
                                llCluesBucks.setVisibility(View.VISIBLE);
                                llSuperPrice.setVisibility(View.GONE);
                                ivApplicableCB.setImageResource(R.drawable.ic_cb_bal);


                                if (CartUtils.isVipGoldSegment(getActivity())) {
                                    llCluesBucks.setBackgroundResource(R.drawable.bg_upgrade_to_vip_gold);
                                    ivApplicableCB.setImageResource(R.drawable.vip_gold);
                                } else if (CartUtils.isLcSegment(getActivity())) {
                                    llCluesBucks.setBackgroundResource(R.drawable.bg_cb_bal);
                                    ivApplicableCB.setImageResource(R.drawable.vip_club);

                                    // The VIP Gold upgrade switch is offered only to the LC
                                    // segment, and only when the preference enables it.
                                    if (SharedPrefUtils.getBoolean(getActivity(), "vip_gold_enabled", false)) {
                                        rlUpgradeVipGold.setVisibility(View.VISIBLE);
                                        tvVipGold.setText(Html.fromHtml(cBbean.defaultMsgGold));
                                        switchVipGold.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                String gold_pid = SharedPrefUtils.getString(getActivity(), "vip_gold_pid", "");
                                                CartProductBean cpb = new CartProductBean();
                                                cpb.product_id = gold_pid;
                                                cpb.quantity = 1;

                                                CartBean cb = new CartBean();
                                                cb.cartProductList = new ArrayList<>();
                                                cb.cartProductList.add(cpb);
                                                // Checking adds one unit of the stored VIP Gold
                                                // product id to the cart and turns auto-apply on;
                                                // unchecking removes it but leaves auto_apply_cb
                                                // unchanged.
                                                if (switchVipGold.isChecked()) {
                                                    SharedPrefUtils.setBoolean(getActivity(), "auto_apply_cb", true);
                                                    SharedPrefUtils.setBoolean(getActivity(), "vip_gold_added_to_cart", true);
                                                    mProgress = CustomProgressDialog.show(activity, "", "");
                                                    CartUtils.addToCart(activity, new GetCartListener() {
                                                        @Override
                                                        public void onGetCartResponse(CartBean bean, int flag, boolean isSuccess, boolean notify) {
                                                            // The progress dialog is dismissed on both success
                                                            // and error so it cannot stay open.
                                                            CustomProgressDialog.dismiss(mProgress);
                                                            Toast.makeText(getActivity(), "VIP Gold Subscription Added To Cart", Toast.LENGTH_SHORT).show();
                                                        }

                                                        @Override
                                                        public void onGetCartError(int errorCode) {
                                                            CustomProgressDialog.dismiss(mProgress);
                                                        }
                                                    }, cpb, cb, false, -1, false, 0, ProductDetailsFragment.PAGE_NAME, "Product View");
                                                } else {
                                                    SharedPrefUtils.setBoolean(getActivity(), "vip_gold_added_to_cart", false);
                                                    CartUtils.removeFromCart(activity, cb.cartProductList, cb, false);
                                                }
                                            }
                                        });
                                    }
                                }

                                // The server message is shown for every segment, after the icon
                                // and background are chosen.
                                tvApplicableCB.setText(Html.fromHtml(cBbean.defaultMsg));
                            }

                        } else if (productInfoBean.superPriceEnabled && productInfoBean.applicableCouponAmount > 0) {

                            llSuperPrice.setVisibility(View.VISIBLE);

                            String thirdPrice = getProductPrice(tvThirdPrice);
                            int sphPrice;
                            if (Utils.objectValidator(thirdPrice))
                                sphPrice = Integer.parseInt(thirdPrice) - productInfoBean.applicableCouponAmount;
                            else
                                sphPrice = nPrice - productInfoBean.applicableCouponAmount;

                            finalDiscount = sphPrice;
                            if (Utils.objectValidator(thirdPrice))
                                tvDealPrice.setText(rs + thirdPrice);
                            else
                                tvDealPrice.setText(rs + nPrice);

                            tvFinalDiscountedPrice.setText(rs + finalDiscount);
                            tvSuperPrice.setText(rs + finalDiscount);
                            tvSuperPrice.setVisibility(View.VISIBLE);
                            tvsuperPriceNew.setText(rs + finalDiscount);
                            tvsuperPriceNew.setVisibility(View.VISIBLE);

                            float[] disResult = Utils.superDiscount(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice, finalDiscount);
                            if (Utils.objectValidator(disResult) && disResult[1] > 0) {
                                tvOfferPercentage.setText(((int) disResult[1]) + "% off");
                            }

                            if (finalDiscount <= 0) {
                                finalDiscount = 0;
                                tvOfferPercentage.setText("100% off");
                            }
                            tvDiscountByCouponTitle.setText(Html.fromHtml("Use Coupon<br><font color='#50C25F'>" + productInfoBean.applicableCoupon));

                            if (tvThirdPrice.getText().toString().toLowerCase().startsWith("mrp")) {
                                String tText = tvThirdPrice.getText().toString();

                                tvThirdPrice.setText(tText, TextView.BufferType.SPANNABLE);
                                tvThirdPriceNew.setText(tText, TextView.BufferType.SPANNABLE);

                                Spannable spannable = (Spannable) tvThirdPrice.getText();
                                spannable.setSpan(
                                        new StrikethroughSpan(), 4,
                                        tText.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                );
                                Spannable spannablee = (Spannable) tvThirdPriceNew.getText();
                                spannablee.setSpan(
                                        new StrikethroughSpan(), 4,
                                        tText.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                );
                            } else {
                                tvThirdPrice.setPaintFlags(tvThirdPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                tvThirdPriceNew.setPaintFlags(tvThirdPriceNew.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                            tvDiscountByCoupon.setText(rs + productInfoBean.applicableCouponAmount);

                            rlUpperLine2.setVisibility(View.GONE);
                            rlBottomLine2.setVisibility(View.GONE);
                            rlBottomLine1.setVisibility(View.GONE);
                            rlUpperLine1.setVisibility(View.GONE);
                            tvDiscountByCb.setVisibility(View.GONE);
                            tvDiscountByCbTitle.setVisibility(View.GONE);
                            tvDiscountByCbPlus.setVisibility(View.GONE);
                            tvDiscountByCbPlusTitle.setVisibility(View.GONE);
                        } else {
                            llCluesBucks.setVisibility(View.VISIBLE);
                            llCluesBucks.setBackgroundResource(R.drawable.bg_cb_bal);
                            // A zero percent or cap from the server falls back to 10% and ₹100.
                            int maxCap = cBbean.maxCap, percent = cBbean.percent;
                            if (percent == 0)
                                percent = 10;
                            if (maxCap == 0)
                                maxCap = 100;
                            String thirdPrice = getProductPrice(tvThirdPrice);
                            int pp;
                            if (Utils.objectValidator(thirdPrice))
                                pp = Integer.parseInt(thirdPrice);
                            else
                                pp = nPrice;

                            // Earnable CluesBucks are the percentage of the price, capped. With
                            // 10% and cap 100, price 800 gives 80 and price 2500 gives 100;
                            // integer division makes a price under 10 give 0, which hides the
                            // strip.
                            int clues = Math.min((pp * percent / 100), maxCap);
                            if (clues > 0) {
                                String earnText = "Earn CluesBucks to get <b><font color='#16a6b1'>" + getString(R.string.rupee_symbol) + clues + "</b> Discount</font>";
                                tvApplicableCB.setText(Html.fromHtml(earnText));

                                // The earn message has no checkbox; the arrow opens the
                                // refer-and-earn screen.
                                cbCheckBoxCluesBucks.setVisibility(View.GONE);
                                ivCbArrow.setVisibility(View.VISIBLE);
                                ivCbArrow.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        ((VeldaniaBaseActivity) getActivity()).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);
                                    }
                                });
                            }
                            else{
                                llCluesBucks.setVisibility(View.GONE);
                            }

                        }
                    }

                    @Override
                    public void onError() {
                        // A failed lookup hides the strip rather than showing stale amounts.
                        llCluesBucks.setVisibility(View.GONE);
                    }
                });
            }
        }

        // These listeners and the auto-apply restore run on every call, whatever the visibility
        // branch taken above.
        ivCbInfo.setOnClickListener(this);
        tvApplicableCB.setOnClickListener(this);

        // The saved auto-apply state is restored before the change listener is attached, so
        // restoring it neither writes the preference back nor sends a "Price Cut" tracking event.
        if (SharedPrefUtils.getBoolean(getActivity(), "auto_apply_cb", false)) {
            cbCheckBoxCluesBucks.setChecked(true);
        }

        cbCheckBoxCluesBucks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // auto_apply_cb is stored as true only when the box is checked and finalDiscount
                // is not negative; any other case stores false.
                if (b && finalDiscount >= 0) {
                    SharedPrefUtils.setBoolean(getActivity(), "auto_apply_cb", true);
                } else {
                    SharedPrefUtils.setBoolean(getActivity(), "auto_apply_cb", false);
                }
                Hashtable<String, Object> addData = new Hashtable<>();
                // Tracks 1 for checked and 2 for unchecked, beside the "0" and "1" sent when the
                // strip loads.
                addData.put("myapp.PriceCut", b ? 1 : 2);
                OmnitureTrackingHelper.trackAction(activity, "Price Cut", addData, true);
            }
        });

    }

}
