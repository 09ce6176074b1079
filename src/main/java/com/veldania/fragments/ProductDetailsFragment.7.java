package com.veldania.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.veldania.R;
import com.veldania.adapter.ExtendedWarrantyAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.AppliedCBbean;
import com.veldania.bean.PDP.ExtendedWarranty;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.PromotionBean;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Product detail screen: offers, extended warranty, quantity and CluesBucks tooltips. It also acts
 * as the combo checkbox, wishlist and cart callback target.
 */
public class ProductDetailsFragment extends Fragment implements View.OnClickListener, PersonalizeComboAdapter.OnCheckBoxClickLisners
        , GetWishlistListener
        , GetCartListener {
    private Activity activity;
    private ProductInfoBean productInfoBean;
    private String productId;
    private boolean isWarrentyAdd;
    private EditText qtyValue;
    private TextView tvOfferViewMore, tvCustomerAlsoViewing, tvBuyNow, tvThirdPrice, tvMinQuantity, tvNoOfWarranties, tvOffersHeader;
    private RelativeLayout viewRlProductImageBlock, rlSelectMoreExtendedWarranty;
    private ScrollView nestedScrollView;
    private ImageView ivOfferArrow;
    private Switch switchVipGold;
    private AppliedCBbean cBbean;
    private RecyclerView rvExtendedWarraty;
    private LinearLayout llFirstRowOffer, llQuantityBlock;
    private View viewRlOfferBlock, llExtendedWarranty, llVariantBlock, dividerQuantity, viewRlCustomerAlsoViewing, ivCbInfo, ivCbInfoGold;

    private ExtendedWarrantyAdapter extendedWarrantyAdapter;
    private List<ExtendedWarranty> extendedWarrantyList;

    public void updateVipGoldSwitch() {
        // The switch mirrors the stored preference. If the key was never written, it reads false.
        boolean isGoldEnable = SharedPrefUtils.getBoolean(getActivity(), "vip_gold_added_to_cart", false);
        switchVipGold.setChecked(isGoldEnable);
    }


    public void showToolTipForGold() {
        if (cBbean != null && (cBbean.applicableCbForGOld > 0 || cBbean.applicableCbPlusForGold > 0)) {
            String msg = "";
            if (cBbean.applicableCbForGOld > 0) {
                // Each part appears only when its own amount is above 0. When only CluesBucks+
                // applies, the message starts with the <br> separator.
                msg += "Applicable CluesBucks :" + " " + "<font color='#50C25F'>" + cBbean.applicableCbForGOld + "</font>" + " ( Available " + cBbean.cbBalance + ")";
            }
            if (cBbean.applicableCbPlusForGold > 0) {
                msg = msg + "<br>" + "Applicable CluesBucks+: <font color='#50C25F'>" + cBbean.applicableCbPlusForGold + "</font> ( Available " + cBbean.cbPlusBalance + ")";
            }
            com.veldania.utils.Utils.showToolTip(getActivity(), ivCbInfoGold, msg, null);
        }
    }

    public void showToolTip() {
        // The gate is totalApplicable, while each line checks its own field. With no applicable
        // amount, a fixed earn-more text is shown instead.
        if (cBbean != null && (cBbean.totalApplicable > 0)) {
            String msg = "";
            if (cBbean.applicableCb > 0) {
                msg += "Applicable CluesBucks :" + " " + "<font color='#50C25F'>" + cBbean.applicableCb + "</font>" + " ( Available " + cBbean.cbBalance + ")";
            }
            if (cBbean.applicableCbPlus > 0) {
                msg = msg + "<br>" + "Applicable CluesBucks+: <font color='#50C25F'>" + cBbean.applicableCbPlus + "</font> ( Available " + cBbean.cbPlusBalance + ")";
            }
            com.veldania.utils.Utils.showToolTip(getActivity(), ivCbInfo, msg, null);
        } else {
            com.veldania.utils.Utils.showToolTip(getActivity(), ivCbInfo, null, "Explore ways to earn <b>CluesBucks+</b> and get extra discount on every purchase.");
        }
    }

    private void showCustomerAlsoViewing(String productId, String singularString) {
        int popularity = 0;
        if (productInfoBean.popularityScore > 0) {
            popularity = productInfoBean.popularityScore;
        } else {
            // fall back to the sum of the product id's digits
            for (int i = 0; i < productId.length(); i++) {
                try {
                    char digit = productId.charAt(i);
                    int digitValue = Character.getNumericValue(digit);
                    popularity += digitValue;

                } catch (Exception e) {
                    com.veldania.utils.Logger.log(e);
                }
            }
        }
        if (popularity > 0) {
            tvCustomerAlsoViewing.setText(popularity + " " + singularString);
            viewRlCustomerAlsoViewing.setVisibility(View.VISIBLE);
            CommonUtils.slideAnimation(viewRlCustomerAlsoViewing, 1, 1500);
        }
    }

    private void scrollAllBlock() {
        if (viewRlProductImageBlock != null && nestedScrollView != null) {
            try {
                // to scroll up to other details
                new CountDownTimer(viewRlProductImageBlock.getBottom(), 20) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Logger.d("Test7654321", "Scrolll done");
                        nestedScrollView.scrollTo(nestedScrollView.getScrollX(), (int) (viewRlProductImageBlock.getBottom() - millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    private void setUpOfferBlock() {
        if (productInfoBean == null || productInfoBean.promotionList == null || productInfoBean.promotionList.isEmpty()) {
            viewRlOfferBlock.setVisibility(View.GONE);
            tvOfferViewMore.setVisibility(View.GONE);
        } else {
            viewRlOfferBlock.setVisibility(View.VISIBLE);
            if (productInfoBean.promotionList.size() > 1) {
                tvOfferViewMore.setVisibility(View.VISIBLE);
            } else {
                tvOfferViewMore.setVisibility(View.GONE);
                ivOfferArrow.setVisibility(View.GONE);
            }
            // The arrow's tag stores the current state as a drawable-id string. The More/Less
            // listener below reads it to decide which way to toggle, so it has to be set before
            // any click.
            ivOfferArrow.setTag(String.valueOf(R.drawable.ic_down_arrow));
            setOfferBlockData(1);
        }
        tvOfferViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ivOfferArrow.getTag().equals(String.valueOf(R.drawable.ic_down_arrow))) {
                    ivOfferArrow.setTag(String.valueOf(R.drawable.ic_up_arrow));
                    tvOfferViewMore.setText("Less");
                    tvOfferViewMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
                    setOfferBlockData(2);
                } else if (ivOfferArrow.getTag().equals(String.valueOf(R.drawable.ic_up_arrow))) {
                    ivOfferArrow.setTag(String.valueOf(R.drawable.ic_down_arrow));
                    tvOfferViewMore.setText("More");
                    tvOfferViewMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
                    setOfferBlockData(1);
                }
            }
        });
    }

    /**
     * type 1 shows the collapsed single offer and type 2 shows every offer. Any other value only
     * clears the container. Each call removes the previous rows first, so toggling does not stack
     * duplicates.
     */
    private void setOfferBlockData(int type) {
        llFirstRowOffer.removeAllViews();
        if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.promotionList)) {
            tvOffersHeader.setText(productInfoBean.promotionList.size() + " Offers available for you");
            for (int i = 0; i < productInfoBean.promotionList.size(); i++) {
                // Declared final so each row's click listeners copy its own coupon, not the last
                // one in the loop.
                final PromotionBean promotion = productInfoBean.promotionList.get(i);
                RelativeLayout offerView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.product_detail_promotion_box, null);
                TextView tvOfferText = (TextView) offerView.findViewById(R.id.offer_text);
                TextView tvOfferTc = (TextView) offerView.findViewById(R.id.offer_tc);
                TextView tvOfferCondition = (TextView) offerView.findViewById(R.id.offer_condition);
                TextView tvOfferCode = (TextView) offerView.findViewById(R.id.offer_code);
                TextView tvOfferCopy = (TextView) offerView.findViewById(R.id.offer_copy);
                tvOfferCondition.setText((promotion.offerCondition));
                tvOfferText.setText(promotion.shortDescription);
                if (Utils.objectValidator(promotion.couponCode)) {
                    tvOfferCode.setText(promotion.couponCode);
                    tvOfferCopy.setText("Tap to copy");
                } else {
                    tvOfferCode.setVisibility(View.GONE);
                    tvOfferCopy.setVisibility(View.GONE);
                }
                tvOfferCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        copyCouponCodeToClipboard(getActivity(), promotion.couponCode);
                        Map<String, Object> map = new HashMap<>();
                        map.put("ttcCouponCode", promotion.couponCode);
                        OmnitureTrackingHelper.trackAction(getActivity(), "tap-to-copy-pdp", map, true);
                    }
                });
                tvOfferCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        copyCouponCodeToClipboard(getActivity(), promotion.couponCode);
                        Map<String, Object> map = new HashMap<>();
                        map.put("ttcCouponCode", promotion.couponCode);
                        OmnitureTrackingHelper.trackAction(getActivity(), "tap-to-copy-pdp", map, true);
                    }
                });
                if (Utils.objectValidator(promotion.tcText)) {
                    tvOfferTc.setVisibility(View.VISIBLE);
                    tvOfferTc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.showTandCDialog(activity, promotion.tcText);
                        }
                    });
                } else {
                    tvOfferTc.setVisibility(View.GONE);
                }
                if (type == 1) {
                    if (productInfoBean.promotionList.size() > 1) {
                        tvOfferText.setMaxLines(1);
                    }

                    // collapsed mode shows only the first offer
                    llFirstRowOffer.addView(offerView);
                    return;
                } else if (type == 2) {
                    tvOfferText.setMaxLines(999);
                    llFirstRowOffer.addView(offerView);
                }
            }
        }
    }

    private void copyCouponCodeToClipboard(final Context context, String couponCode) {
        try {
            // API 11 added android.content.ClipboardManager with ClipData. Older releases only
            // have android.text.ClipboardManager.setText.
            if (Build.VERSION.SDK_INT < 11) {
                copytoClipboardHoneyLess(context, couponCode);
            } else {
                copytoClipboardHoney(context, couponCode);
            }
            // The toast is shown whenever the chosen helper returns. copytoClipboardHoney catches
            // its own exceptions, so a failed copy there still reaches this line.
            Toast.makeText(getActivity(), couponCode + " copied to clipboard", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void copytoClipboardHoney(final Context context, String couponCode) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("coupon code", couponCode);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void copytoClipboardHoneyLess(final Context context, String couponCode) {
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setText(couponCode);
    }

    private void setUpExtendedWarrantyBlock() {
        // The adapter is built only when there is at least one warranty and buy now is enabled.
        // Otherwise the block is hidden.
        if (Utils.objectValidator(productInfoBean.extendedWarrantyList) && productInfoBean.extendedWarrantyList.size() > 0 && productInfoBean.enableBuyNow) {
            extendedWarrantyAdapter = new ExtendedWarrantyAdapter(activity, this, productInfoBean);
            CommonUtils.setRecyclerViewLayoutManager(activity, rvExtendedWarraty, 2);
            rvExtendedWarraty.setAdapter(extendedWarrantyAdapter);
            llExtendedWarranty.setVisibility(View.VISIBLE);
        } else {
            llExtendedWarranty.setVisibility(View.GONE);
        }
        if (productInfoBean.extendedWarrantyList.size() <= 1) {
            rlSelectMoreExtendedWarranty.setVisibility(View.GONE);
        } else {
            rlSelectMoreExtendedWarranty.setVisibility(View.VISIBLE);
            // Counts the warranties other than the one shown. For example, 4 entries give "Select
            // from 3 other Warranty".
            tvNoOfWarranties.setText("Select from " + (productInfoBean.extendedWarrantyList.size() - 1) + " other Warranty");
        }
        tvBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isWarrentyAdd = true;
                // A selected position of -1 means no warranty was picked, so buy now proceeds
                // without one.
                if (extendedWarrantyAdapter.getSelectedPos() == -1) {
                    isWarrentyAdd = false;
                }
                Hashtable<String, Object> map = new Hashtable<>();
                map.put("buy_now_type", "Extended buy now");
                OmnitureTrackingHelper.trackAction(activity, "Extended buy now", map, true);
                actionBuyNow(productInfoBean.productId);
            }
        });
        rlSelectMoreExtendedWarranty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extendedWarrantyAdapter.setExpand(false);
                rlSelectMoreExtendedWarranty.setVisibility(View.GONE);
            }
        });
    }

    public void updateBuyNowPrice(int selectedPos) {
        // -1 or a position past the list falls back to the base price text exactly as displayed. A
        // valid position uses that warranty's finalPrice with a rupee sign.
        if (selectedPos == -1 || selectedPos >= productInfoBean.extendedWarrantyList.size()) {
            tvBuyNow.setText("BUY NOW for " + tvThirdPrice.getText());
        } else {
            tvBuyNow.setText("BUY NOW for ₹" + productInfoBean.extendedWarrantyList.get(selectedPos).finalPrice);
        }
    }

    private void handleQtyForBulkDiscount() {
        // Inflated without attaching so it can be inserted at index 0, above the other variant
        // rows.
        View qtyView = activity.getLayoutInflater().inflate(R.layout.layout_product_quantity, llQuantityBlock, false);
        tvMinQuantity = (TextView) qtyView.findViewById(R.id.tv_min_qty);
        tvMinQuantity.setText("Min. Qty: " + productInfoBean.minQty);
        tvMinQuantity.setVisibility(View.VISIBLE);
        qtyValue = (EditText) qtyView.findViewById(R.id.et_variant_value);
        qtyValue.setText(productInfoBean.selectedQty + "");
        qtyValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int keyCode, KeyEvent keyEvent) {
                // Only the Done action is consumed. Clearing focus here triggers the focus-loss
                // validation below.
                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    qtyValue.clearFocus();
                    com.veldania.utils.Utils.hideSoftKeyboard(activity);
                    return true;
                } else {
                    return false;
                }
            }
        });
        qtyValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                try {
                    if (!hasFocus) {
                        String quantity = ((EditText) view).getText().toString();
                        // Empty input, or input Utils.parseInt reads as 0, leaves selectedQty
                        // unchanged and just rewrites the field with it. Otherwise the value is
                        // raised to minQty, then, if it differs from the current selection, capped
                        // by stock or at 999. For example, with minQty 5 and availableQty 20,
                        // typing 3 gives 5 and typing 50 gives 20 with a toast.
                        if (Utils.objectValidator(quantity) && Utils.parseInt(quantity) != 0) {
                            int tempQuantity = Integer.valueOf(quantity);
                            if (tempQuantity < productInfoBean.minQty) {
                                tempQuantity = productInfoBean.minQty;
                            }
                            if (productInfoBean.selectedQty != tempQuantity) {
                                /**
                                 * Check available and max quantity here
                                 * */
                                if (tempQuantity > productInfoBean.availableQty) {
                                    tempQuantity = productInfoBean.availableQty;
                                    Toast.makeText(activity, "Only " + productInfoBean.availableQty + " quantity left in stock.", Toast.LENGTH_LONG).show();
                                } else if (tempQuantity >= 999) {
                                    ((EditText) view).setText("999");
                                    Toast.makeText(activity, "Maximum 999 quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                                    tempQuantity = 999;
                                } else if (tempQuantity < productInfoBean.minQty) {
                                    tempQuantity = productInfoBean.minQty;
                                }
                            }
                            ((EditText) view).setText("" + productInfoBean.selectedQty);
                            productInfoBean.selectedQty = tempQuantity;
                        }
                        ((EditText) view).setText("" + productInfoBean.selectedQty);
                    } else {
                        /**
                         * It has focus, so show the current quantity and put the cursor at its end
                         * */
                        ((EditText) view).setText("" + productInfoBean.selectedQty);
                        if (view.getId() == R.id.et_variant_value) {
                            if (com.veldania.utils.Utils.objectValidator(((EditText) view).getText().toString().trim())) {
                                ((EditText) view).setSelection(((EditText) view).getText().toString().trim().length());
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        });
        ImageView ivMinus = (ImageView) qtyView.findViewById(R.id.img_minus);
        ImageView ivPlus = (ImageView) qtyView.findViewById(R.id.img_plus);
        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productInfoBean != null) {
                    int quantity = productInfoBean.selectedQty;
                    // qtyStep has to parse as a non-zero integer, since it is used both to
                    // subtract and as the modulo divisor.
                    quantity = quantity - Integer.valueOf(productInfoBean.qtyStep);
                    // A step that lands off a multiple of qtyStep is discarded and the previous
                    // quantity kept. For example, with step 5, 10 becomes 5, but 12 becomes 7 and
                    // so reverts to 12. The minQty floor below still applies afterwards.
                    if (quantity % Integer.valueOf(productInfoBean.qtyStep) != 0) {
                        quantity = productInfoBean.selectedQty;
                    }
                    /**
                     * Check based on min quantity here
                     * */
                    if (quantity < productInfoBean.minQty) {
                        quantity = productInfoBean.minQty;
                    }
                    productInfoBean.selectedQty = quantity;
                    qtyValue.setText("" + quantity);
                }
            }
        });
        ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productInfoBean != null) {
                    int quantity = productInfoBean.selectedQty;
                    int availableQty = productInfoBean.availableQty;
                    quantity = quantity + Integer.valueOf(productInfoBean.qtyStep);
                    // Same multiple-of-step rule as the minus button. For example, with step 5, 15
                    // becomes 20, but 13 becomes 18 and so stays at 13.
                    if (quantity % Integer.valueOf(productInfoBean.qtyStep) != 0) {
                        quantity = productInfoBean.selectedQty;
                    }
                    /**
                     * Check available and max quantity here
                     * */
                    if (quantity > 999) {
                        quantity = 999;
                        productInfoBean.selectedQty = quantity;
                        Toast.makeText(activity, "Maximum 999 quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                    } else if (quantity > availableQty) {
                        quantity = availableQty;
                        productInfoBean.selectedQty = quantity;
                        Toast.makeText(activity, "Only " + productInfoBean.availableQty + " quantity left in stock.", Toast.LENGTH_LONG).show();
                    } else {
                        productInfoBean.selectedQty = quantity;
                        qtyValue.setText("" + productInfoBean.selectedQty);
                    }
                }
            }
        });
        llQuantityBlock.addView(qtyView, 0);
        dividerQuantity.setVisibility(View.VISIBLE);
        llVariantBlock.setVisibility(View.VISIBLE);
    }
}
