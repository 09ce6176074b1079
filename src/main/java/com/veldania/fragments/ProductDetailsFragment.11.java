package com.veldania.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.activities.VerifyOtpActivity;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.MerchantInfoBean;
import com.veldania.bean.PDP.MoreSellersInfoBean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.VolleyListener;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;
import com.veldania.view.CustomProgressDialog;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Product detail screen that handles its own clicks as well as the wishlist, cart and combo
 * checkbox callbacks.
 */
public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {
    private CustomProgressDialog mProgress;
    private Activity activity;
    private ProductInfoBean productInfoBean;
    private String productId, productName;
    private TextView tvMoreSellers;
    private static int COUNTER_VERIFY_OTP_SCREEN;

    private View viewLLNormalPincodeBlock, viewLLDefaultPincodeBlock, viewRlEasyReturnInfoPopUp,
            viewRlEasyReturnsInfoDefault, viewShippingFrieghtMessage, viewEcodTooltipMessage, viewRlSellerInfoBlock;

    private ImageView ivDeliveryTick, ivShippingTick, ivGreenTickEasyReturnInfoDefault, ivEasyReturnInfoDefault, ivEasyReturnInfoNormal;

    private TextView tvItemAvailableText, tvShippingCharges, tvDeliveryEstimate, tvEasyReturnsInfoDefault, tvEasyReturnsInfoNormal,
            tvCod;

    private RelativeLayout rlDeliveryEstimate;

    private boolean isPinCode = false, isPinCode2 = false;

    private boolean showNextVariant;

    private LinearLayout llCheckDeliveryBox;

    private boolean isInternationMerchant = false;

    private Switch switchVipGold;

    private boolean isWarrentyAdd;

    private List<PersonalizeProductBean> comboTotalList;

    /**
     * Shows the default pincode block, with COD, shipping, delivery estimate and return info taken
     * from productInfoBean.
     */
    private void loadDefaultPincodeBlock() {
        viewEcodTooltipMessage.setVisibility(View.GONE);
        viewShippingFrieghtMessage.setVisibility(View.GONE);

        // isPinCode records that the default block is showing. showReturnInfoPopUp uses it to
        // choose the anchor icon and the margin.
        isPinCode = true;

        viewLLNormalPincodeBlock.setVisibility(View.GONE);
        viewLLDefaultPincodeBlock.setVisibility(View.VISIBLE);
        rlDeliveryEstimate.setVisibility(View.VISIBLE);

        tvItemAvailableText.setText(activity.getResources().getString(R.string.item_availability_atpincode));
        tvItemAvailableText.setTextColor(activity.getResources().getColor(R.color.price_one));

        if (productInfoBean.isCod)
            codAvailable();
        else
            codNotAvailable();

        ivShippingTick.setImageResource(R.drawable.ic_green_tick);
        if (productInfoBean.freeShipping)
            tvShippingCharges.setText(activity.getResources().getString(R.string.shipping_charges) + " Free");
        else
            tvShippingCharges.setText(activity.getResources().getString(R.string.shipping_charges) + " " + activity.getResources().getString(R.string.rupee_symbol) + (productInfoBean.shippingFreight + productInfoBean.shippingDeltaAmount));

        ivDeliveryTick.setImageResource(R.drawable.ic_green_tick);
        // The built-in text is used when no default delivery date has been saved.
        String dateText = SharedPrefUtils.getString(getActivity(), "pdp_default_delivery_date", "Delivery in 2-5 Business days");
        tvDeliveryEstimate.setText("\u2022 " + dateText);

        tvCod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The COD tooltip toggles only while COD is available. Opening it first hides the
                // return popup and the freight message, so only one tooltip is visible at a time.
                if (!((tvCod.getText().equals(getString(R.string.ecash_on_delivery_not_available))) ||
                        (tvCod.getText().equals(getString(R.string.cash_on_delivery_not_available))))) {
                    viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);
                    viewShippingFrieghtMessage.setVisibility(View.GONE);
                    if (viewEcodTooltipMessage.getVisibility() == View.VISIBLE) {
                        viewEcodTooltipMessage.setVisibility(View.GONE);
                    } else {
                        viewEcodTooltipMessage.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        viewRlEasyReturnsInfoDefault.setVisibility(View.VISIBLE);
        if (!productInfoBean.isReturnable) {
            tvEasyReturnsInfoDefault.setText(activity.getResources().getString(R.string.no_returns2));
            ivEasyReturnInfoDefault.setVisibility(View.GONE);
            ivGreenTickEasyReturnInfoDefault.setImageResource(R.drawable.ic_red_cross);
        } else {
            tvEasyReturnsInfoDefault.setText(activity.getResources().getString(R.string.easy_returns2));
            ivEasyReturnInfoDefault.setVisibility(View.VISIBLE);
            ivGreenTickEasyReturnInfoDefault.setImageResource(R.drawable.ic_green_tick);
        }
        // This must come after the return texts and icons set above, because the international
        // version overrides them.
        if (isInternationMerchant) {
            makeInternationalReturnInfo();
        }

        // Hides any return popup left open, because it was positioned for the other block.
        if (viewRlEasyReturnInfoPopUp.getVisibility() == View.VISIBLE) {
            viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);
        }
    }

    private void makeInternationalReturnInfo() {
        // The merchant response can arrive after the view is destroyed, so a null view means there
        // is nothing left to update.
        if (getView() == null) {
            return;
        }

        ivEasyReturnInfoDefault.setVisibility(View.VISIBLE);
        ivEasyReturnInfoNormal.setVisibility(View.VISIBLE);

        tvEasyReturnsInfoNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReturnInfoPopUp();
            }
        });

        tvEasyReturnsInfoDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReturnInfoPopUp();
            }
        });

        ((TextView) viewRlEasyReturnInfoPopUp.findViewById(R.id.tv_easyReturnsInfo1)).setText("This is an international product\n\n" +
                "No cancellations are allowed after the product is dispatched from international location");
        ((TextView) viewRlEasyReturnInfoPopUp.findViewById(R.id.tv_easyReturnsInfo2)).setText("This item is Non-Returnable");
    }

    /**
     * Toggles the return-info popup and places it under the info icon of whichever block is
     * showing.
     */
    private void showReturnInfoPopUp() {
        try {
            // The popup opens only while the default info icon is visible.
            // makeInternationalReturnInfo makes that icon visible, and a non-returnable product
            // hides it in loadDefaultPincodeBlock.
            if (ivEasyReturnInfoDefault.getVisibility() != View.VISIBLE) {
                return;
            }

            viewEcodTooltipMessage.setVisibility(View.GONE);
            viewShippingFrieghtMessage.setVisibility(View.GONE);
            final float density = Resources.getSystem().getDisplayMetrics().density;

            final float tranX;

            // isPinCode picks which info icon anchors the popup, with a 10 dp offset for the
            // default block and 7 dp for the normal one.
            if (isPinCode) {
                tranX = ivEasyReturnInfoDefault.getLeft() + ivEasyReturnInfoDefault.getMeasuredWidth() + 2 + (10 * density);
            } else {
                tranX = ivEasyReturnInfoNormal.getLeft() + ivEasyReturnInfoNormal.getMeasuredWidth() + 2 + (7 * density);
            }

            if (viewRlEasyReturnInfoPopUp.getVisibility() == View.VISIBLE) {
                viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);
            } else {
                viewRlEasyReturnInfoPopUp.setVisibility(View.VISIBLE);
                viewRlEasyReturnInfoPopUp.setTranslationX(tranX - (viewRlEasyReturnInfoPopUp.getMeasuredWidth() / 2));
            }

            // When the check-delivery box is showing, the popup is pushed 15 dp further down.
            int pixel = 0;
            if (llCheckDeliveryBox.getVisibility() == View.VISIBLE) {
                pixel = (int) (15 * density);
            }
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewRlEasyReturnInfoPopUp.getLayoutParams();

            if (isPinCode2) {
                marginLayoutParams.setMargins(0, (int) (140 * density) + pixel, 0, 0);
            } else {
                marginLayoutParams.setMargins(0, (int) (135 * density) + pixel, 0, 0);
            }
            // This runs after the isPinCode2 choice and overwrites it, so on the normal block the
            // 160 dp top margin always wins. Example at density 2 with the delivery box visible:
            // 160 * 2 + 30 = 350 px.
            if (!isPinCode) {
                marginLayoutParams.setMargins(0, (int) (160 * density) + pixel, 0, 0);
            }

            // Re-center the popup once its width is known after layout
            viewRlEasyReturnInfoPopUp.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewRlEasyReturnInfoPopUp.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The popup's measured width is not reliable until the next layout pass, so
                    // this listener centres it again once layout is done. It removes itself first
                    // so that it runs once for each show. Worked example at density 2: icon left
                    // 100 and width 24 give tranX = 100 + 24 + 2 + 20 = 146, and a 200 px popup
                    // then gets translationX 46.
                    viewRlEasyReturnInfoPopUp.setTranslationX(tranX - (viewRlEasyReturnInfoPopUp.getMeasuredWidth() / 2));
                }
            });

        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Fetches merchant info for the product. Without a connection it only shows a toast.
     */
    private void getSellerData(final View view) {
        if (!Utils.checkInternetConnection(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }

        ProductDetailUtils.getInstance(activity).getMerchantInfo(productInfoBean.productId, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse volleyResponse) {
                MerchantInfoBean merchantInfoBean = (MerchantInfoBean) volleyResponse;
                loadSellerInfoBlock(merchantInfoBean,view);
                // The international flag is set only after the merchant response arrives. Later
                // calls to loadDefaultPincodeBlock pick it up, and this call rewrites the return
                // info on the current screen.
                if (Utils.objectValidator(merchantInfoBean) && merchantInfoBean.isInternationalMerchant) {
                    isInternationMerchant = true;
                    makeInternationalReturnInfo();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });


    }

    private void loadSellerInfoBlock(final MerchantInfoBean merchantInfoBean, View view) {
        if (Utils.objectValidator(view) && Utils.objectValidator(merchantInfoBean)) {
            try {
                viewRlSellerInfoBlock.setVisibility(View.VISIBLE);

                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_seller_trmblock);

                // The rating block is shown only when a rating exists, its rounded value is not
                // "0" and there is at least one positive rating.
                if (Utils.objectValidator(merchantInfoBean.merchantRating) && !Utils.getRating(Utils.parseFloat(merchantInfoBean.merchantRating)).equalsIgnoreCase("0") && merchantInfoBean.detailRating.positiveRating > 0) {
                    relativeLayout.setVisibility(View.VISIBLE);
                } else {
                    relativeLayout.setVisibility(View.GONE);
                }

                TextView tvPDPSellerName = (TextView) view.findViewById(R.id.tv_pdp_seller_name);
                TextView tvPDPSellerLocation = (TextView) view.findViewById(R.id.tv_pdp_seller_location);
                TextView tvPDPSellerStore = (TextView) view.findViewById(R.id.tv_pdp_seller_store);
                TextView tvPDPSellerDetail = (TextView) view.findViewById(R.id.tv_pdp_about_seller);

                // A TRM merchant always gets the rating block, whatever its rating.
                if (merchantInfoBean.vendorInfo != null && merchantInfoBean.vendorInfo.isTrmMerchant) {
                    relativeLayout.setVisibility(View.VISIBLE);
                }
                if (Utils.objectValidator(merchantInfoBean.vendorInfo) && Utils.objectValidator(merchantInfoBean.vendorInfo.companyName)) {
                    tvPDPSellerName.setText(merchantInfoBean.vendorInfo.companyName.trim());
                }

                String merchantAddress = getSellerAddress(merchantInfoBean);
                if (Utils.objectValidator(merchantAddress)) {
                    tvPDPSellerLocation.setText(merchantAddress);
                }

                // The more-sellers lookup starts only after merchant info has loaded.
                configureMoreSellerBlock(productInfoBean, tvMoreSellers);

                tvPDPSellerStore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String, Object> proVars = new Hashtable<>();
                        proVars.put("appClick", "Visit Seller Store");

                        OmnitureTrackingHelper.trackAction(activity, "Product detail share tapped", proVars, true);

                        String companyId = merchantInfoBean.vendorInfo.companyId;

                        Logger.d("DS", "NEW PLP code companyId=" + companyId);

                        String url = Constants.MERCHANT_STORE + companyId;

                        GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
                        getProductHelperBean.baseUrlType = "MERCHANT_STORE";
                        getProductHelperBean.baseUrl = url;
                        getProductHelperBean.isOpenNewPLP = true;
                        getProductHelperBean.extraVal = companyId + "";

                        PLPNetworkUtils.getInstance(activity).getProduct(activity, getProductHelperBean, null);
                    }
                });

                tvPDPSellerDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProductDetailUtils.getInstance(getActivity()).getMerchatDetail(getActivity(), merchantInfoBean);
                    }
                });

            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * Builds "City, State", or just the city, or just the state, from the trimmed values. It
     * returns an empty string when there is no state object or both values are blank.
     */
    private String getSellerAddress(final MerchantInfoBean merchantInfoBean) {
        String merchantAddress = "";
        if (Utils.objectValidator(merchantInfoBean.state)) {
            try {
                if (Utils.objectValidator(merchantInfoBean.state.merchantCity) && Utils.objectValidator(merchantInfoBean.state.merchantState) &&
                        Utils.objectValidator(merchantInfoBean.state.merchantCity.trim()) && Utils.objectValidator(merchantInfoBean.state.merchantState.trim())) {
                    merchantAddress = WordUtils.capitalize(merchantInfoBean.state.merchantCity.trim()) + ", " + WordUtils.capitalize(merchantInfoBean.state.merchantState.trim());
                } else if (Utils.objectValidator(merchantInfoBean.state.merchantCity) && Utils.objectValidator(merchantInfoBean.state.merchantCity.trim())) {
                    merchantAddress = WordUtils.capitalize(merchantInfoBean.state.merchantCity.trim());
                } else if (Utils.objectValidator(merchantInfoBean.state.merchantState) && Utils.objectValidator(merchantInfoBean.state.merchantState.trim())) {
                    merchantAddress = WordUtils.capitalize(merchantInfoBean.state.merchantState.trim());
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return merchantAddress;
    }

    private void configureMoreSellerBlock(final ProductInfoBean productInfoBean, final TextView llMoreSellers) {
        // Single-element arrays let the anonymous callback store and read values, because locals
        // captured by it must be effectively final.
        final MoreSellersInfoBean[] moreSellersInfoBean = new MoreSellersInfoBean[1];
        if (Utils.objectValidator(productInfoBean)) {
            String tempProdMasterId;
            // A non-master product uses its masterId, unless it is missing or "0", in which case
            // the more-sellers view is hidden. A master product uses this fragment's productId.
            if (!productInfoBean.isMaster) {
                if (Utils.objectValidator(productInfoBean.masterId) && !productInfoBean.masterId.equalsIgnoreCase("0")) {
                    tempProdMasterId = productInfoBean.masterId;
                } else {
                    tempProdMasterId = null;
                }
            } else {
                tempProdMasterId = productId;
            }

            if (Utils.objectValidator(tempProdMasterId)) {
                // An empty string is sent when no zone pincode has been saved.
                String pincode = SharedPrefUtils.getString(activity, Constants.pincodeForZone, "");
                final String[] finalProdMasterId = new String[]{tempProdMasterId};
                ProductDetailUtils.getInstance(activity).getMoreSellersInfo(tempProdMasterId, pincode, new VolleyListener() {
                    @Override
                    public void onResponse(VolleyResponse volleyResponse) {
                        moreSellersInfoBean[0] = (MoreSellersInfoBean) volleyResponse;
                        openMoreSellers(moreSellersInfoBean[0], llMoreSellers, finalProdMasterId[0]);
                    }

                    @Override
                    public void onError(VolleyError volleyError) {

                    }
                });
            } else {
                llMoreSellers.setVisibility(View.GONE);
            }
        }
    }

    private void openMoreSellers(final MoreSellersInfoBean moreSellersInfoBean, TextView llMoreSellers, final String prodMasterId) {
        if (Utils.objectValidator(moreSellersInfoBean)) {

            // totalSellers includes the current seller. For example, 3 gives "Available with 2
            // more sellers" and 2 gives "Available with 1 more seller".
            if (moreSellersInfoBean.totalSellers > 1) {
                llMoreSellers.setVisibility(View.VISIBLE);

                String moreSellerStr = "Available with ";
                moreSellerStr = moreSellerStr + (moreSellersInfoBean.totalSellers - 1) + " more ";
                moreSellerStr = moreSellerStr + ((moreSellersInfoBean.totalSellers - 1 > 1) ? "sellers" : "seller");
                llMoreSellers.setText(moreSellerStr);
            } else {
                llMoreSellers.setVisibility(View.GONE);
            }

            // The click listener is attached even when the view is hidden because there is only
            // one seller.
            if (Utils.objectValidator(moreSellersInfoBean)) {
                llMoreSellers.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MoreSellersFragment fragment = new MoreSellersFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("more_sellers_bean", moreSellersInfoBean);
                        bundle.putString("product_name", productInfoBean.productName);

                        if (Utils.objectValidator(productInfoBean.imageUrls) && Utils.objectValidator(productInfoBean.imageUrls[0])) {
                            bundle.putString("product_image_url", productInfoBean.imageUrls[0]);
                        }

                        bundle.putString("prod_master_id", prodMasterId);
                        bundle.putString("product_id", productId);
                        // Prices are passed as strings in the order list price, price, third
                        // price.
                        bundle.putStringArray("product_price", new String[]{productInfoBean.listPrice + "", productInfoBean.price + "", productInfoBean.thirdPrice + ""});
                        bundle.putInt("amount", productInfoBean.selectedQty);
                        fragment.setArguments(bundle);

                        ((VeldaniaBaseActivity) activity).addFragment(fragment, "product_more_sellers", true, 2);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1710) {

            // Nothing happens unless the result is OK and a product id is known. If both extras
            // are true, add to cart takes precedence over buy now.
            if (resultCode == Activity.RESULT_OK && Utils.objectValidator(data) && Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.productId)) {

                boolean isBuyNow = data.getBooleanExtra("buy_now", false);
                boolean isAddToCard = data.getBooleanExtra("add_to_cart", false);

                if (isAddToCard) {
                    actionAddToCart(productInfoBean.productId,true);
                    showNextVariant = true;
                } else if (isBuyNow) {
                    actionBuyNow(productInfoBean.productId);
                    showNextVariant = true;
                }
            }
        } else if (requestCode == 1810) {
            CartFragment fragment = new CartFragment();
            if (SharedPrefUtils.getBoolean(getActivity(),"login_status_new", false)) {
                Bundle b = new Bundle();

                // An instant payment flag is added only when the user is logged in, one-step
                // checkout is on, the product is not wholesale, there are no combo items, no
                // warranty was added, quantity is below 2 and the VIP Gold switch is off.
                if (SharedPrefUtils.getBoolean(getActivity(),"one_step_checkout", false) && !productInfoBean.isWholesaleProduct && (!Utils.objectValidator(comboTotalList) || comboTotalList.size() <= 0) && !isWarrentyAdd && productInfoBean.selectedQty < 2) {
                    if (!switchVipGold.isChecked()) {
                        b.putBoolean("is_instant_payment", true);
                    }
                }
                fragment.setArguments(b);
                // The combo list is cleared only on the logged-in path.
                comboTotalList = new ArrayList<>();
            }
            ((VeldaniaBaseActivity) getActivity()).addFragment(fragment, "cart");
        } else if (resultCode == Activity.RESULT_OK && requestCode == 108) {
            Intent intent = new Intent(activity, ReferNEarnFragment.class);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            mProgress = CustomProgressDialog.show(activity);
            showGetFriendsLikedBlock(2);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            mProgress = CustomProgressDialog.show(activity);
            getLikerList();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 112) {
            mProgress = CustomProgressDialog.show(activity);
            showGetFriendsLikedBlock(3);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 113) {
            // The counter is raised before the check so that the check stops the OTP flow.
            COUNTER_VERIFY_OTP_SCREEN++;
            checkForUserPhoneVerification();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 114) {
            mProgress = CustomProgressDialog.show(activity);
            showGetFriendsLikedBlock(1);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 117) {
            mProgress = CustomProgressDialog.show(activity);
            setInsuranceViewData(getView());
        }
    }

    private void checkForUserPhoneVerification() {
        // The counter is static, so every instance shares it and it outlives the fragment while
        // the process lives. A RESULT_OK from the OTP screen (113) raises it, so that call resets
        // it to 0 and returns without fetching likes or opening the OTP screen again.
        if(COUNTER_VERIFY_OTP_SCREEN >= 1){
            COUNTER_VERIFY_OTP_SCREEN = 0;
            return;
        }
        if (SharedPrefUtils.getBoolean(activity, "verify_phone_before_like",false )) {
            String phone_verify = SharedPrefUtils.getString(activity, "phone_verify", "");
            // Only the value "1" counts as verified, and a missing value reads as "", which is
            // unverified.
            if (phone_verify.equals("1")) {
                getUserLikedResponse();
            } else {
                Intent intent = new Intent(activity, VerifyOtpActivity.class);
                intent.putExtra("is_from_get_friends_verify_phone", true);
                intent.putExtra("verify_otp_type", 1);
                activity.startActivityForResult(intent, 113);
            }
        } else {
            getUserLikedResponse();
        }
    }

}
