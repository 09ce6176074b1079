package com.veldania.fragments.pdp;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.home.HomeAdapter;
import com.veldania.adapter.pdp.ExtendedWarrantyAdapter;
import com.veldania.adapter.pdp.SiblingAdapter;
import com.veldania.adapter.PersonalizedComboAdapter;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.bean.pdp.ExtendedWarranty;
import com.veldania.bean.pdp.FriendsLikesInviteCartInfo;
import com.veldania.bean.pdp.MerchantInfoBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.pdp.ShippingChargeBean;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.dialog.LikerListDialogFragment;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.WishlistListener;
import com.veldania.network.RequestManager;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.utils.network.UrlOpener;
import com.veldania.utils.ui.ProductShareHelper;
import com.veldania.view.LoadingDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Product detail screen. It handles its own clicks, wishlist and cart callbacks, and combo
 * selection changes. Cart requests are tagged with PAGE_SOURCE and "Product View".
 */
public class ProductDetailFragment extends Fragment implements View.OnClickListener , WishlistListener,CartItemListener, PersonalizedComboAdapter.SelectionListener {

    /**
     * Passed as the page source on every cart call made from this screen.
     */
    public static String PAGE_SOURCE = "pdp";
    private ExtendedWarrantyAdapter shippingAdapter;
    private SiblingAdapter optionsAdapter;
    private TextView txtHeading;
    private RelativeLayout bannerLayout;
    private View productImagesView;
    private TextView txtWarranty;
    private TextView txtProductReview;
    private RelativeLayout buyButtonLayout;
    private View shippingFeeBlock;
    private TextView bestPriceView;
    private TextView txtProductQRReview;
    private Button pincodeButton;
    private View topBlockLayout;
    private TextView txtDealsRemaining;
    private TextView tvDelivery;
    private TextView tvPrice;
    private ImageView ivBanner;
    private TextView tvSellerRating;
    private Switch vipGoldSwitch;
    private TextView emiInfoView;
    private CheckBox selectionCheckBox;
    private TextView summaryView;
    private View originalPricesBlock;
    private TextView shippingChargesView;
    private LinearLayout badgeContainer;
    private View viewLine;
    private LinearLayout llRating;
    private ProgressBar loadingBar;
    private TextView friendThanksView;
    private TextView comboTitleText;
    private View addressSection;
    Activity activity;
    private ProductInfoBean productInfo;
    private TextView txtBuy;
    private String productId;
    private EditText contactEditText;
    private String productName;
    private boolean isBuyNow;
    private Button btnBuyNow;
    LoadingDialog loadingDialog;
    private CountdownTimer offerTimer;
    private ImageView ivOffer;
    private ProgressBar pageProgressBar;
    private LinearLayout llFooter;
    private CountdownTimer flashTimer;
    private FriendsLikesInviteCartInfo friendsLikesInfo;
    private RelativeLayout headerLayout;
    private LinearLayout badgesInfoBlock;
    private CountDownTimer countdownTimer;
    private List<PersonalizeProductBean> personalizedProducts;
    private View sellerSep;
    private TextView tvPhone;
    private TextView tvSubtitle;
    private RecyclerView dynamicContentRecycler;
    private TextView tvOfferText;
    private View priceSeparator;
    private View starOn;
    private TextView descriptionText;
    private TextView assuredView;
    private ImageView animatedIcon;
    private BottomSheetDialog dialog;
    private boolean fromBuyNow = false;
    private boolean isLowStock = false;
    private String couponCode ="";
    private boolean forceAddToCart =false;
    private int animationStep = 0;
    private int imageIndex = 0;
    private boolean hasCombo = false;
    private int badgeCount = 0;

    /**
     * Builds the cart request for this product and any combo items, then either sends it or opens
     * the cart details screen. If a product has options but no variant is chosen yet, nothing is
     * added. The variant sheet is shown instead, or a toast if the sheet is already open.
     */
    private void addToCart(String productId, boolean buynNow){
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        try {

            // A minimum order quantity of 0 means no slab, so quantity falls back to 1. The same
            // quantity is used for the main product, each combo item and the warranty.
            int slabqty = productInfo.minOrderQty;

            CartProductBean productBean = new CartProductBean();
            productBean.productId = productId;
            productBean.quantity=(slabqty==0?1:slabqty);

            if(productInfo.productOptions!=null && productInfo.productOptions.size()>0) {
                JSONObject variantsJSON = ProductShareHelper.getInstance().buildVariantJson(productInfo.productOptions);
                if (AppUtils2.isNotEmpty(variantsJSON)) {
                    productBean.extras = variantsJSON;
                } else {
                    // Any loading dialog still showing is dismissed here, because this path
                    // returns before a new one is created.
                    LoadingDialog.dismiss(loadingDialog);
                    if (dialog != null && dialog.isShowing()) {
                        Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                    } else {
                        // showVariantsSheet assigns dialog, so dialog is non-null by the time
                        // show() runs.
                        showVariantsSheet(productId, buynNow);
                        dialog.show();
                    }
                    return;
                }
            }

            loadingDialog = LoadingDialog.show(activity, "", "");

            CartBean cartBean = new CartBean();
            cartBean.products = new ArrayList<>();
            if (AppUtils2.isNotEmpty(personalizedProducts) && personalizedProducts.size() > 0) {
                // Starts at 1, so entry 0 of personalizedProducts is never added to cartBean. The
                // main product travels separately in productBean.
                for (int i = 1; i < personalizedProducts.size(); i++) {
                    PersonalizeProductBean pp = personalizedProducts.get(i);
                    CartProductBean product = new CartProductBean();
                    product.productId = pp.productId;
                    product.quantity=(slabqty==0?1:slabqty);

                    if (pp.options != null && pp.options.size() > 0) {
                        JSONObject variantsJSON = ProductShareHelper.getInstance().buildVariantJson(pp.options);
                        if (AppUtils2.isNotEmpty(variantsJSON)) {
                            product.extras = variantsJSON;
                        } else {
                            LoadingDialog.dismiss(loadingDialog);
                            if (dialog != null && dialog.isShowing()) {
                                Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                            } else {
                                // An unselected option on any combo item aborts the whole add. The
                                // sheet reopens for the main productId, and no item is added.
                                showVariantsSheet(productId, buynNow);
                                dialog.show();
                            }
                            return;
                        }
                    }
                    cartBean.products.add(product);
                }
            }

            if (forceAddToCart) {
                // The warranty is taken from the adapter's selected position. It is added only
                // when enabled, as its own product line with the same quantity.
                ExtendedWarranty extendedWarranty = productInfo.extendedWarranties.get(shippingAdapter.getSelectedPosition());
                if (extendedWarranty.enabled) {
                    CartProductBean product = new CartProductBean();
                    product.productId = extendedWarranty.productId;
                    product.quantity=(slabqty==0?1:slabqty);
                    cartBean.products.add(product);
                }
            }

            // The variant sheet is closed only once every option check has passed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (buynNow) {
                // The direct flow is used only when every condition holds: this call came from
                // buyNow, the product is not giftable, there are no combo items, and the VIP Gold
                // switch is off. Otherwise the regular add-to-cart call is used.
                if (isBuyNow && !productInfo.isGiftable
                        && (!AppUtils2.isNotEmpty(personalizedProducts) || personalizedProducts.size() <= 0)
                        && !vipGoldSwitch.isChecked())
                {
                    CartApi2.addToCartFlow(activity, this, productBean, cartBean, false, -1, false, 0,PAGE_SOURCE, "Product View",4);
                } else {
                    CartApi2.addToCart(activity, this, productBean, cartBean, true, -1, false, 0,PAGE_SOURCE, "Product View");
                }
            }else {
                // No network call on this path, so the loading dialog shown above is dismissed
                // straight away.
                LoadingDialog.dismiss(loadingDialog);
                ProductShareHelper.getInstance().openCartProductDetails(activity, productBean, productInfo);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    private void setupRecommendations(List list, int status) {
        // The result can arrive after the fragment is detached, so the adapter is only set while
        // it is added.
        if (isAdded()) {
            HomeAdapter homeAdapter = new HomeAdapter(getActivity(), list, this, 0, false, "", false, 0, "PDP", false, null);
            dynamicContentRecycler.setAdapter(homeAdapter);
            dynamicContentRecycler.setItemAnimator(new DefaultItemAnimator());
        }

    }

    /**
     * The only sales booster display that passes true to showSalesBooster. The secondary, tertiary
     * and quaternary variants pass false.
     */
    private void displaySalesBoosterPrimary(SalesBoosterBean salesBoosterBean, int status) {
        showSalesBooster(salesBoosterBean, true);
    }
    private void showShippingCharges(ShippingChargeBean shippingChargeBean) {
        View view = getView();
        // Nothing is drawn if the fragment view is gone or no charge data came back.
        if (view == null || shippingChargeBean == null) return;

        // An amount of 0 is shown as free shipping. Any other amount is formatted with thousands
        // separators in bestPriceView but appended unformatted to emiInfoView.
        if (shippingChargeBean.amount == 0) {
            bestPriceView.setText(Html.fromHtml("<b><font color='#43ce97'> Free Shipping</font></b>"));
            emiInfoView.setText(getContext().getString(R.string.shipping_charges_1) + " Free");
        } else {
            bestPriceView.setText(Html.fromHtml(activity.getResources().getString(R.string.shipping_charges_1)
                    + " <b><font color='black'>" + activity.getResources().getString(R.string.rupee_symbol) + " " + AppUtils2.formatThousands(shippingChargeBean.amount) + "</font></b>"));
            emiInfoView.setText(activity.getResources().getString(R.string.shipping_fee) + " " + activity.getResources().getString(R.string.rupee_symbol));
            emiInfoView.append(shippingChargeBean.amount + "");
            emiInfoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_16dp, 0);
        }

        shippingFeeBlock.setVisibility(View.VISIBLE);
        emiInfoView.setOnClickListener(v -> {
            toggleOffers(v);
        });
        // The pincode button and buy buttons are shown only once shipping charges are known. The
        // loading bar is hidden at the same time.
        loadingBar.setVisibility(View.GONE);
        pincodeButton.setVisibility(View.VISIBLE);
        buyButtonLayout.setVisibility(View.VISIBLE);
    }
    private void buyNow(String productId) {
        // Must be set before addToCart, which reads it to choose the direct buy-now flow.
        isBuyNow = true;
        addToCart(productId, true);
    }

    private void showLikersDialog(ArrayList arrayList, int status) {
        LoadingDialog.dismiss(loadingDialog);

        // The likers dialog opens only for a non-empty list. The loading dialog is dismissed
        // either way.
        if (null != arrayList && !arrayList.isEmpty()) {
            Bundle args = new Bundle();
            args.putParcelableArrayList("list", arrayList);
            LikerListDialogFragment likerListDialogFragment = new LikerListDialogFragment();
            likerListDialogFragment.setArguments(args);
            likerListDialogFragment.show(getChildFragmentManager(), "add_liker_dialog_fragment");
        }
    }

    private void displaySalesBoosterSecondary(SalesBoosterBean salesBoosterBean, int status) {
        showSalesBooster(salesBoosterBean, false);
    }
    private void loadSimilarProducts() {
        VeldaniaApiClient.getInstance().fetchDeals(activity, (list, status) -> onPersonalizeLoaded(list, status));
    }

    private void setupWhatsappBuy(View rootView) {
        try {
            assuredView = rootView.findViewById(R.id.tv_buy_on_whatsapp);
            animatedIcon = rootView.findViewById(R.id.iv_buy_on_whatsapp);
            rootView.findViewById(R.id.ll_buy_on_whatsapp).setVisibility(View.VISIBLE);

            // The tooltip stays visible while the stored tooltip_count is 0, 1 or 2. From 3 onward
            // it is hidden.
            if (PrefsHelper.getInt(activity, "tooltip_count", 0) < 3) {
                rootView.findViewById(R.id.rl_wa_tooltip).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.rl_wa_tooltip).setVisibility(View.GONE);
            }

            rootView.findViewById(R.id.iv_wa_tooltip_cross).setOnClickListener(v -> hideWhatsAppTooltip(rootView, v));

            // The variant popup is shown 5 seconds after setup, on the thread that called this
            // method.
            new Handler().postDelayed(() -> showVariantPopup(rootView), 5000L);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void onMerchantInfoLoaded(View view, MerchantInfoBean merchantInfoBean, int status) {
        if (isAdded()) {
            bindSellerInfo(merchantInfoBean, view);

            // Only a premium merchant switches on fromBuyNow and redraws the buy button.
            if (AppUtils2.isNotEmpty(merchantInfoBean) && merchantInfoBean.isPremium) {
                fromBuyNow = true;
                setupBuyButton();
            }
        }
    }

    private void loadSalesBooster(SalesBoosterBean salesBooster, int status) {
        if (!isAdded()) {
            return;
        }

        // A successful status (0) with at least one visitor entry shows the booster directly. No
        // referrer check is needed in that case.
        if (status == 0 && salesBooster.visitor != null && salesBooster.visitor.size() > 0) {
            showSalesBooster(salesBooster, false);
            return;
        }

        if (!AppUtils2.isNotEmpty(AppConfig.pendingReferrer)) {
            return;
        }

        final String referrer = AppConfig.pendingReferrer;
        final boolean isCriteo = "Criteo".equalsIgnoreCase(referrer);
        final boolean isFacebook = "facebook".equalsIgnoreCase(referrer);
        final boolean isSms = "sms".equalsIgnoreCase(referrer);

        // Otherwise a booster is fetched only when the pending referrer matches one of these three
        // values, ignoring case. Any other referrer shows nothing.
        if (isCriteo || isFacebook || isSms) {
            VeldaniaApiClient.getInstance().fetchSalesBooster(getActivity(), productInfo.productName,
                    (result, requestId) -> displaySalesBoosterSecondary(result, requestId));
        }
    }

    /**
     * Adds one row per badge to badgeContainer. Each row sits in its own try block, so one failing
     * badge does not stop the rest.
     */
    private void showBadges() {
        if (AppUtils2.isNotEmpty(productInfo.badges)) {
            badgeContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < productInfo.badges.size(); i++) {
                try {
                    BadgesInfo badgesInfo = productInfo.badges.get(i);
                    LinearLayout singleLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.pdp_badgelayout, badgeContainer, false);
                    ImageView iv_badgeIcon = (ImageView) singleLayout.findViewById(R.id.iv_badgeIcon);
                    ImageView iv_badgeIconInfo = (ImageView) singleLayout.findViewById(R.id.iv_badgeIconInfo);
                    if (AppUtils2.isNotEmpty(badgesInfo)) {
                        int bid = ProductShareHelper.getInstance().getSuretyBadgeIcon(badgesInfo.imageIdentifier);
                        // With no known icon, or the "mind" identifier, the info icon is hidden.
                        // GONE is used when this is the only badge. INVISIBLE is used when there
                        // are several, so the icon's space is kept.
                        if (bid == 0 || "mind".equalsIgnoreCase(badgesInfo.imageIdentifier)) {
                            if(productInfo.badges.size() == 1){
                                iv_badgeIconInfo.setVisibility(View.GONE);
                            }else{
                                iv_badgeIconInfo.setVisibility(View.INVISIBLE);
                            }
                        }
                        iv_badgeIcon.setImageResource(bid);
                    }

                    LinearLayout badgeLayout = (LinearLayout) singleLayout.findViewById(R.id.ll_badge_layout);
                    // The info text is kept in the tag for the badge dialog.
                    iv_badgeIconInfo.setTag(ProductShareHelper.getInstance().getSuretyBadgeInfo(activity, badgesInfo.imageIdentifier, badgesInfo.engText));
                    if (!AppUtils2.isNotEmpty(badgesInfo.engText)) {
                        iv_badgeIconInfo.setVisibility(View.INVISIBLE);
                    }
                    // A click listener is attached only when the info icon is still visible after
                    // the checks above.
                    if (iv_badgeIconInfo.getVisibility() == View.VISIBLE) {
                        badgeLayout.setOnClickListener(v -> showBadgesDialog(badgesInfo, v));
                    }
                    badgeContainer.addView(singleLayout);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        } else {
            badgeContainer.setVisibility(View.GONE);
        }
    }
    /**
     * Builds the option-picker bottom sheet and stores it in dialog. The sheet has one row per
     * combo item, or a single row for this product.
     */
    private void showVariantsSheet(final String productId, boolean buyNow) {
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_pdp_variants, null);
        ViewGroup group = bottomSheetView.findViewById(R.id.ll_variant);

        if (AppUtils2.isNotEmpty(personalizedProducts) && personalizedProducts.size() > 0) {
            int index = 0;
            for (PersonalizeProductBean personalizedProductBean : personalizedProducts) {
                View v = getLayoutInflater().inflate(R.layout.layout_pdp_variants, group, false);
                v.setVisibility(View.VISIBLE);
                ImageView iv = v.findViewById(R.id.iv_product_image);
                TextView tvtitle = v.findViewById(R.id.tv_product_name);
                iv.setVisibility(View.VISIBLE);
                tvtitle.setVisibility(View.VISIBLE);
                tvtitle.setText(personalizedProductBean.title);
                RequestManager.loadImageWithPlaceholder(getActivity(),personalizedProductBean.imageUrl,iv, R.drawable.loading_icon, R.drawable.loading_icon);
                showProductOptions(v.findViewById(R.id.rv_sbvariant), personalizedProductBean.options, true);
                index++;
                // index is counted after the increment, so every row except the last gets a
                // divider. With 3 items, rows 1 and 2 get one.
                if (index != personalizedProducts.size())
                    v.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                group.addView(v);
            }
        } else {
            View v = getLayoutInflater().inflate(R.layout.layout_pdp_variants, group, false);
            v.setVisibility(View.VISIBLE);
            ImageView iv = v.findViewById(R.id.iv_product_image);
            TextView tvtitle = v.findViewById(R.id.tv_product_name);
            iv.setVisibility(View.VISIBLE);
            tvtitle.setVisibility(View.VISIBLE);
            tvtitle.setText(productInfo.category);
            String[] tags = productInfo.tags;
            if (tags != null && tags.length > 0) {
                // Without combo items, the first tag is used as the row image URL.
                String imgUrl = tags[0];
                if (AppUtils2.isNotEmpty(imgUrl)) {
                    RequestManager.loadImageWithPlaceholder(getActivity(),imgUrl,iv, R.drawable.loading_icon, R.drawable.loading_icon);
                }
            }
            showProductOptions(v.findViewById(R.id.rv_sbvariant), productInfo.productOptions, true);
            group.addView(v);
        }

        dialog = new BottomSheetDialog(activity);
        // Order matters. setCanceledOnTouchOutside(true) makes the dialog cancelable again, so
        // calling setCancelable(false) after it would block outside taps. Key presses go through
        // onDialogKey.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
        dialog.setContentView(bottomSheetView);
        bottomSheetView.findViewById(R.id.iv_cross).setOnClickListener(v -> dismissPersonalizeSheet(v));

        // Continue passes the productId and buy-now flag that this sheet was built with.
        bottomSheetView.findViewById(R.id.tv_continue).setOnClickListener(v -> {
            updateStatus(productId, buyNow, v);
        });

        // The sheet's parent exists only after setContentView, so the behavior must be looked up
        // after that call.
        final BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Swiping the sheet away closes the dialog instead of leaving it hidden
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    dialog.dismiss();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    private void onFriendLikeResult(Map resultMap, int requestId) {
        if (!isAdded())
            return;

        LoadingDialog.dismiss(loadingDialog);

        // A null or empty result leaves the screen unchanged.
        if (resultMap == null || resultMap.isEmpty())
            return;

        if (AppUtils2.isNotEmpty(resultMap.get("failed"))) {
            try {
                // The cast fails if "failed" is not text. The exception is logged and the method
                // continues.
                Toast.makeText(activity, (CharSequence) resultMap.get("failed"), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        // The switch to the address section and thank-you text happens whether or not a "failed"
        // message was shown.
        btnBuyNow.setVisibility(View.GONE);
        addressSection.setVisibility(View.VISIBLE);
        friendThanksView.setText("Thanks! Your Friend got " + activity.getResources().getString(R.string.rupee_symbol) + friendsLikesInfo.discountAmount + " Discount");
        comboTitleText.setText("You too can earn amazing like discount");

        AppUtils.clearLikerData(activity);

        flashTimer = new CountdownTimer(3, 7000L, 1000L);
        flashTimer.start();
    }

    private void displaySalesBoosterTertiary(SalesBoosterBean salesBoosterBean, int status) {
        showSalesBooster(salesBoosterBean, false);
    }
    private void showInternationalInfo() {
        // The block is shown only when the show_international_info preference is on. Only badges
        // with English text get a row.
        boolean showInternationalInfo = PrefsHelper.getBoolean(activity, "show_international_info", false);

        if (showInternationalInfo && AppUtils2.isNotEmpty(productInfo.badges)) {
            badgesInfoBlock.removeAllViews();
            boolean isShowBlock=false;
            for (int i = 0; i < productInfo.badges.size(); i++) {
                if (AppUtils2.isNotEmpty(productInfo.badges.get(i).engText)) {
                    isShowBlock=true;
                    try {
                        BadgesInfo badgesInfo = productInfo.badges.get(i);
                        View secondaryBlockLayout = activity.getLayoutInflater().inflate(R.layout.layout_badges_info_block, badgesInfoBlock, false);
                        View languageButton = secondaryBlockLayout.findViewById(R.id.iv_language);
                        TextView hindiLabelView = (TextView) secondaryBlockLayout.findViewById(R.id.tv_hindi);
                        TextView englishLabelView = (TextView) secondaryBlockLayout.findViewById(R.id.tv_eng);
                        View badgeBlockLayout = secondaryBlockLayout.findViewById(R.id.rl_badge_block);
                        ImageView badgeImageView = (ImageView) secondaryBlockLayout.findViewById(R.id.iv_badge_icon);
                        ImageView toggleArrowView = (ImageView) secondaryBlockLayout.findViewById(R.id.img_badge_arrow);
                        TextView badgeTextView = (TextView) secondaryBlockLayout.findViewById(R.id.tv_badge_text);

                        // Each language button starts with tag 1.
                        languageButton.setTag(1);

                        if (AppUtils2.isNotEmpty(badgesInfo)) {
                            int bid = badgeIconForType(badgesInfo.imageIdentifier);
                            badgeImageView.setImageResource(bid);
                        }

                        // The language toggle appears only when the badge also has Hindi text.
                        if (AppUtils2.isNotEmpty(productInfo.badges.get(i).hindiText)) {
                            languageButton.setVisibility(View.VISIBLE);
                        } else {
                            languageButton.setVisibility(View.GONE);
                        }

                        languageButton.setOnClickListener(new BadgeClickListener(this, hindiLabelView, englishLabelView, badgeTextView, badgesInfo));

                        badgeTextView.setText(productInfo.badges.get(i).engText);
                        // Shows one line until the block is tapped to expand it.
                        badgeTextView.setMaxLines(1);

                        badgeBlockLayout.setOnClickListener(v ->
                                toggleDescriptionExpand(badgeTextView, toggleArrowView, v)
                        );

                        badgesInfoBlock.addView(secondaryBlockLayout);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }

            // If no badge has English text, the block's visibility is left as it was.
            if (isShowBlock)
                badgesInfoBlock.setVisibility(View.VISIBLE);
        } else {
            badgesInfoBlock.setVisibility(View.GONE);
        }
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            // Clearing the field makes repeated calls a no-op.
            countdownTimer = null;
        }
    }
    private boolean handleDoneAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returns true only for the Done action, which consumes it. Other actions return false and
        // keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            contactEditText.clearFocus();
            AppUtils2.hideKeyboard(activity);
            return true;
        }
        return false;
    }

    private void displaySalesBoosterQuaternary(SalesBoosterBean salesBoosterBean, int status) {
        showSalesBooster(salesBoosterBean, false);
    }

    private void initFromArguments(View view) {
        try {
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).hideLocationDialog();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        Bundle args = getArguments();

        if (args != null) {
            productId = args.getString("product_id");
            try {
                if(productInfo!=null) {
                    // The target URL is opened only when product info is already loaded, the
                    // product has no EMI, and the URL is non-empty.
                    if (!productInfo.hasEmi && !"".equals(args.getString("product_target_url", ""))) {
                        UrlOpener.openUrl(args.getString("product_target_url", ""), activity, true);
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            productName = args.getString("product_name", "");

            descriptionText.setText(productName);
        }

        // The pincode delivery check runs only with a product id. Without one, the user gets a
        // toast and the fragment is popped.
        if (AppUtils2.isNotEmpty(productId)) {
            checkPincodeDelivery(view);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_product_found), Toast.LENGTH_SHORT).show();
            ((HomeActivity) activity).popLastFragment();
        }
    }

    private void loadCodInfo(String pincode) {
        // A null or empty pincode sends no request.
        if (!AppUtils2.isNotEmpty(pincode)) return;
        VeldaniaApiClient.getInstance().fetchCodInfo(
                activity,
                pincode,
                productId,
                (codInfoBean, code) -> showCodInfo(codInfoBean, code)
        );
    }
}
