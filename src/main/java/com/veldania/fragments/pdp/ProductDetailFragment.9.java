package com.veldania.fragments.pdp;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.veldania.R;
import com.veldania.adapter.PersonalizedComboAdapter;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.bean.pdp.AppliedCBbean;
import com.veldania.bean.pdp.FeatureRecommendationBean;
import com.veldania.bean.pdp.FilterArray;
import com.veldania.bean.pdp.FriendsLikesInviteCartInfo;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.eventbus.AppEventBus;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.WishlistListener;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.ProductTrackingEvents;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.NetworkRequests;
import com.veldania.utils.network.PersonalizeNetwork;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.utils.ui.CartHelper;
import com.veldania.utils.ui.ProductShareHelper;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Fragment displays all data of a particular product
 */

public class ProductDetailFragment extends Fragment implements View.OnClickListener, WishlistListener, CartItemListener, PersonalizedComboAdapter.SelectionListener {

    private View cartSection;
    private TextView itemAvailableText;
    private ImageView wishlistIcon;
    private String dateOfBirth;
    private ImageView greenTick3;
    private View emiSection;
    private AppliedCBbean appliedCashback;
    private TextView priceText;
    private RelativeLayout deliveryEstimateBlock;
    private View exclusiveBlock;
    private View deliverySection;
    private TextView discountText;
    private RelativeLayout deliveryInfoBlock;
    private View bottomBar;
    private TextView extraDiscountText;
    private RelativeLayout codBlock;
    private View bottomLine1;
    private TextView brandView;
    private TextView referNEarnCb;
    private View bottomLine2;
    private TextView quickViewView;
    private View bundleSection;
    private TextView cbPriceText;
    private LinearLayout deliveryCheckLayout;
    private View cashbackBlock;
    private TextView cbMinusText;
    private LinearLayout changePincodeBlock;
    private TextView appliedCbText;
    private TextView cbBucksText;
    private TextView sizeView;
    private TextView codText;
    private ImageView appliedCbImage;
    private TextView couponAmountText;
    private Switch vipGoldSwitch;
    private TextView deliveryDate;
    private CheckBox autoApplyCheckBox;
    private TextView cbLabelText;
    private View sellerBlock;
    private TextView deliveryView;
    private TextView cbPlusLabelText;
    private TextView pincode;
    private View cbArrowIcon;
    private TextView couponLabelText;
    private View bannerSection;
    private TextView finalDiscountedPrice;
    private LinearLayout featuredContainer;
    private TextView availabilityView;
    LinearLayout bottomLayout;
    private TextView pricingView;
    private View bannerDivider;
    private View bannerView2;
    private View couponSection;
    private View offerBlock;
    private LinearLayout friendsLikesLayout;
    private TextView hotText;
    private LinearLayout offersContainer;
    Activity activity;
    private TextView cashbackFlag;
    private TextView specText;
    private TextView detailsView;
    private ProductInfoBean productInfo;
    private TextView exchangeView;
    private TextView couponView;
    private String productId;
    private TextView rupeeView;
    private String productName;
    private boolean isLowStock;
    private Button btnBuyNow;
    private TextView emiAmountView;
    com.veldania.view.LoadingDialog loadingDialog;
    private PdpCountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private View checkDeliveryLayout;
    private TextView collapseButton;
    private View contentView;
    private FriendsLikesInviteCartInfo friendsLikesInfo;
    private ImageView inviteIcon;
    private RecyclerView comboRecyclerView;
    private List<PersonalizeProductBean> personalizedProducts;
    private View extraPanelView;
    private TextView emiInfoView;
    private View similarProductsAnchor;
    private View pincodeErrorView;
    private View pincodeNotServiceableView;
    private View enterPincodeSection;
    private boolean fromBuyNow = false;
    private boolean buyNowPending = false;
    private String couponCode = "";
    private int payableAmount = 0;
    private boolean autoApplyFlag = false;

    /**
     * Applies the CB and coupon discounts to the shown price.
     */
    private void applyCbDiscount(int priceInt, AppliedCBbean cbBean, int merchantDiscount) {
        // getString needs an attached fragment, so nothing is touched once the fragment is
        // detached. The bean is stored before any branch so later handlers see the latest
        // cashback.
        if(!isAdded()) return;
        appliedCashback = cbBean;
        String rupee = getString(R.string.rupee_symbol);
        /*CB available - Applied Cashback*/
        if (appliedCashback.appliedAmount > 0) {
            ProductTrackingEvents.trackPriceCut(activity, 1);
            // When the shown price text has a value it takes precedence over priceInt, because it
            // may already reflect a sales-booster cut.
            String strPriceCutText = getPriceValue(priceText);
            int flag = 0;
            boolean setEmiVisibility = true;
            if (AppUtils2.isNotEmpty(strPriceCutText)) {
                payableAmount = Integer.parseInt(strPriceCutText) - appliedCashback.appliedAmount;
            } else {
                payableAmount = priceInt - appliedCashback.appliedAmount;
            }
            // Non-assembled products only get the cashback banner. The itemised CB, CB+ and coupon
            // breakdown below is built only for assembled products.
            if (!productInfo.isAssembled) {
                cashbackBlock.setVisibility(View.VISIBLE);
                emiSection.setVisibility(View.GONE);
                appliedCbImage.setImageResource(R.drawable.ic_cb_bal);
                // LCG styling is checked first, so a user matching both checks gets the VIP gold
                // look. The VIP gold switch is offered only to LC users, and only when the pref
                // enables it.
                if (CartHelper.isLcgUser(getActivity())) {
                    cashbackBlock.setBackgroundResource(R.drawable.bg_upgrade_to_vip_gold);
                    appliedCbImage.setImageResource(R.drawable.vip_gold);
                } else if (CartHelper.isLcUser(getActivity())) {
                    cashbackBlock.setBackgroundResource(R.drawable.bg_cb_bal);
                    appliedCbImage.setImageResource(R.drawable.vip_club);
                    if(PrefsHelper.getBoolean(getActivity(), "vip_gold_enabled", false)) {
                        sellerBlock.setVisibility(View.VISIBLE);
                        sizeView.setText(Html.fromHtml(appliedCashback.vipGoldMessage));
                        vipGoldSwitch.setOnClickListener(this::onVipGoldSwitchClick);
                    }
                }
                appliedCbText.setText(Html.fromHtml(appliedCashback.cbMessage));
            } else {
                emiSection.setVisibility(View.VISIBLE);
                // productInfo.ratingCount is subtracted here as the coupon amount on top of the
                // applied cashback. For example, 1000 - 150 - 50 leaves 800 payable.
                payableAmount = payableAmount - productInfo.ratingCount;
                if (AppUtils2.isNotEmpty(strPriceCutText)) {
                    cbPriceText.setText(rupee + AppUtils2.formatPrice(strPriceCutText));
                } else {
                    cbPriceText.setText(rupee + AppUtils2.formatThousands(priceInt));
                }
                // flag counts how many discount lines (CB, CB+, coupon) are shown so far. It
                // decides where "( " opens and " )" closes the group. With CB 50, CB+ 20 and no
                // coupon, the lines read "( ₹50" and "₹20 )".
                if (appliedCashback.cbAmount > 0) {
                    flag = 1;
                    if (appliedCashback.cbPlusAmount == 0 && productInfo.ratingCount == 0) {
                        cbMinusText.setText(rupee + AppUtils2.formatThousands(appliedCashback.cbAmount));
                    } else {
                        cbMinusText.setText("( " + rupee + AppUtils2.formatThousands(appliedCashback.cbAmount));
                    }
                    cbLabelText.setText(Html.fromHtml("Discount by<br><font color='#06856b'>CB"));
                } else {
                    deliverySection.setVisibility(View.GONE);
                    bottomLine1.setVisibility(View.GONE);
                    cbMinusText.setVisibility(View.GONE);
                    cbLabelText.setVisibility(View.GONE);
                }
                if (appliedCashback.cbPlusAmount > 0) {
                    // The bracket depends on the line's position. CB+ opens the group if CB is
                    // absent and a coupon follows. It closes the group if CB came before and no
                    // coupon follows. Otherwise it stands bare.
                    if (flag == 0 && productInfo.ratingCount != 0) {
                        cbBucksText.setText("( " + rupee + AppUtils2.formatThousands(appliedCashback.cbPlusAmount));
                    } else if (flag == 0 && productInfo.ratingCount == 0) {
                        cbBucksText.setText(rupee + AppUtils2.formatThousands(appliedCashback.cbPlusAmount));
                    } else if (flag == 1 && productInfo.ratingCount == 0) {
                        cbBucksText.setText(rupee + AppUtils2.formatThousands(appliedCashback.cbPlusAmount) + " )");
                    } else {
                        cbBucksText.setText(rupee + AppUtils2.formatThousands(appliedCashback.cbPlusAmount));
                    }
                    flag = flag + 1;
                    cbPlusLabelText.setText(Html.fromHtml("Discount by<br><font color='#06856b'>CB+"));
                } else {
                    bottomBar.setVisibility(View.GONE);
                    bottomLine2.setVisibility(View.GONE);
                    cbBucksText.setVisibility(View.GONE);
                    cbPlusLabelText.setVisibility(View.GONE);
                }
                if (productInfo.ratingCount > 0) {
                    // The coupon is always the last line, so it closes the bracket unless it is
                    // the only line.
                    if (flag == 0) {
                        couponAmountText.setText(rupee + AppUtils2.formatThousands(productInfo.ratingCount));
                    } else {
                        couponAmountText.setText(rupee + AppUtils2.formatThousands(productInfo.ratingCount) + " )");
                    }
                    flag++;
                    couponLabelText.setText(Html.fromHtml("Use Coupon<br><font color='#06856b'>" + productInfo.brandLogo));
                } else {
                    couponAmountText.setVisibility(View.GONE);
                    couponLabelText.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    bottomLine2.setVisibility(View.GONE);
                }
                // With a single discount line there is nothing to separate, so the divider rows
                // are hidden.
                if (flag == 1) {
                    deliverySection.setVisibility(View.GONE);
                    bottomLine1.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    bottomLine2.setVisibility(View.GONE);
                }
                // No discount lines at all means the breakdown section has nothing to show and is
                // hidden.
                if (flag == 0) {
                    setEmiVisibility = false;
                }
                if (!setEmiVisibility) {
                    emiSection.setVisibility(View.GONE);
                }
                // The final payable amount replaces the regular price display, which is hidden
                // below.
                collapseButton.setText(rupee + AppUtils2.formatThousands(payableAmount));
                finalDiscountedPrice.setText(rupee + AppUtils2.formatThousands(payableAmount));
                pricingView.setVisibility(View.GONE);
                rupeeView.setVisibility(View.GONE);
            }
        } else if (productInfo.isAssembled && productInfo.ratingCount > 0) {
            // Show applied coupon discount
            emiSection.setVisibility(View.VISIBLE);
            String strPriceCutText = getPriceValue(priceText);
            if (AppUtils2.isNotEmpty(strPriceCutText)) {
                payableAmount = Integer.parseInt(strPriceCutText) - productInfo.ratingCount;
            } else {
                payableAmount = priceInt - productInfo.ratingCount;
            }
            if (AppUtils2.isNotEmpty(strPriceCutText)) {
                cbPriceText.setText(rupee + AppUtils2.formatPrice(strPriceCutText));
            } else {
                cbPriceText.setText(rupee + AppUtils2.formatThousands(priceInt));
            }
            collapseButton.setText(rupee + AppUtils2.formatThousands(payableAmount));
            finalDiscountedPrice.setText(rupee + AppUtils2.formatThousands(payableAmount));
            pricingView.setVisibility(View.GONE);
            rupeeView.setVisibility(View.GONE);
            couponLabelText.setText(Html.fromHtml("Use Coupon<br><font color='#50C25F'>" + productInfo.brandLogo));
            // The check ignores case. The strike span starts at index 4, skipping the "mrp" prefix
            // and the character after it, so only the amount is struck. The same text and span go
            // to cashbackFlag.
            if (priceText.getText().toString().toLowerCase().startsWith(("mrp").toLowerCase())) {
                String strMrpText = priceText.getText().toString();
                priceText.setText(strMrpText, TextView.BufferType.SPANNABLE);
                cashbackFlag.setText(strMrpText, TextView.BufferType.SPANNABLE);
                Spannable spannableText = (Spannable) priceText.getText();
                spannableText.setSpan(new StrikethroughSpan(), 4, strMrpText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Spannable spannableText1 = (Spannable) cashbackFlag.getText();
                spannableText1.setSpan(new StrikethroughSpan(), 4, strMrpText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            couponAmountText.setText(rupee + AppUtils2.formatThousands(productInfo.ratingCount));
            bottomBar.setVisibility(View.GONE);
            bottomLine2.setVisibility(View.GONE);
            bottomLine1.setVisibility(View.GONE);
            deliverySection.setVisibility(View.GONE);
            cbMinusText.setVisibility(View.GONE);
            cbLabelText.setVisibility(View.GONE);
            cbBucksText.setVisibility(View.GONE);
            cbPlusLabelText.setVisibility(View.GONE);
        } else {
            // Prompt to earn CluesBucks, capped by percent and maximum amount
            cashbackBlock.setVisibility(View.VISIBLE);
            cashbackBlock.setBackgroundResource(R.drawable.bg_cb_bal);
            int percent = appliedCashback.earnPercent;
            int maxCap = appliedCashback.maxEarnAmount;
            // Zero from the server falls back to 10% capped at ₹100. Integer division truncates: a
            // price of 1500 gives 150, capped to 100; a price of 999 gives 99.
            if (percent == 0) percent = 10;
            if (maxCap == 0) maxCap = 100;
            String strPriceCutText = getPriceValue(priceText);
            int discount;
            if (AppUtils2.isNotEmpty(strPriceCutText)) {
                discount = (Integer.parseInt(strPriceCutText) * percent) / 100;
            } else {
                discount = (priceInt * percent) / 100;
            }
            discount = Math.min(discount, maxCap);
            // A zero discount, for example on a price under 10 at 10%, hides the whole block
            // rather than promising ₹0.
            if (discount > 0) {
                String html = "Earn CluesBucks to get " + "<b><font color='#16a6b1'>" + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(discount) + "</b> Discount" + "</font>";
                appliedCbText.setText(Html.fromHtml(html));
                autoApplyCheckBox.setVisibility(View.GONE);
                cbArrowIcon.setVisibility(View.VISIBLE);
                cbArrowIcon.setOnClickListener(this::onEarnCbClick);
            } else {
                cashbackBlock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows PDP pincode / zone delivery info for the selected pincode.
     */
    private void showPincodeDelivery() {
        pincodeNotServiceableView.setVisibility(View.GONE);
        pincodeErrorView.setVisibility(View.GONE);
        enterPincodeSection.setVisibility(View.GONE);

        cartSection.setVisibility(View.VISIBLE);
        deliveryEstimateBlock.setVisibility(View.VISIBLE);
        availabilityView.setText(activity.getResources().getString(R.string.item_availability_atpincode));
        availabilityView.setTextColor(activity.getResources().getColor(R.color.price_one));
        // isFeatured, as it stands, decides whether COD is shown as available.
        if (productInfo.isFeatured) {
            showCodAvailable();
        } else {
            showCodUnavailable();
        }
        wishlistIcon.setImageResource(R.drawable.ic_green_tick);
        if (productInfo.isFreeShipping) {
            deliveryDate.setText(activity.getResources().getString(R.string.shipping_charges_1) + " " + "Free");
        } else {
            // The shown shipping charge is productInfo.stock + productInfo.maxDeliveryDays, with
            // the rupee symbol in front.
            int value = productInfo.stock + productInfo.maxDeliveryDays;
            deliveryDate.setText(activity.getResources().getString(R.string.shipping_charges_1) + " " + activity.getResources().getString(R.string.rupee_symbol) + value);
        }
        greenTick3.setImageResource(R.drawable.ic_green_tick);
        // The delivery estimate is a fixed pref-driven text, not a per-pincode value. The literal
        // is used when the pref is unset.
        String deliveryText = PrefsHelper.getString(getActivity(), "pdp_default_delivery_date", "Delivery in 2-5 Business days");
        deliveryView.setText("\u2022 " + deliveryText);
        codText.setOnClickListener(this::toggleCodDetails);
        // A Buy Now tap that waited on pincode confirmation resumes here, once delivery details
        // are shown.
        if (fromBuyNow) {
            setupBuyButton();
        }
    }

    private void loadFriendsLikesInfo(int quantity) {
        // The friends-likes and invite row is fetched only when maxQuantity is exactly 1. Any
        // other value hides it without a request.
        if (productInfo.maxQuantity == 1) {
            VeldaniaApiClient.getInstance().fetchFriendsLikesInviteCart(activity, productInfo.productName, (info, status) -> onFriendsLikesLoaded(quantity, info, status));
        } else {
            friendsLikesLayout.setVisibility(View.GONE);
            inviteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Animation over buy on whatsapp button
     *
     * @param mView whatsapp box view group
     * @param i     tooltip id
     */

    private void animateTooltip(final View mView, final int i) {
        final View waTooltipView;
        switch (i) {
            case 1:
                waTooltipView = mView.findViewById(R.id.ll_buy_on_whatsapp);
                break;
            case 2:
                waTooltipView = mView.findViewById(R.id.rl_wa_tooltip);
                break;
            default:
                waTooltipView = null;
        }
        // Ids other than 1 and 2 do nothing.
        if (waTooltipView == null) return;
        // Slides the tooltip up from five times its own height below into place. Fill-after keeps
        // it at the end position once the 700 ms run stops.
        Animation waAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +5.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        waAnimation.setDuration(700);
        waAnimation.setFillAfter(true);
        waAnimation.setFillEnabled(true);
        waTooltipView.setVisibility(View.VISIBLE);
        waTooltipView.startAnimation(waAnimation);
        waAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                waTooltipView.clearAnimation();
                // While the stored tooltip count is below 3, tooltip 1 chains into tooltip 2
                // before the WhatsApp buy setup. From 3 on, each animation goes straight to the
                // setup.
                boolean state = PrefsHelper.getInt(activity, "tooltip_count", 0) < 3;
                if (state) {
                    if (i == 1) animateTooltip(mView, 2);
                    else setupWhatsappBuy(mView);
                } else {
                    setupWhatsappBuy(mView);
                }
            }
        });
    }

    /**
     * Sale Booster Price List
     */

    private void showSalesBooster(SalesBoosterBean salesBoosterBean, boolean isShare) {
        // The bell update and cashback loading at the end run even when the fragment is detached
        // or no visitor offer exists.
        if (isAdded() && AppUtils2.isNotEmpty(salesBoosterBean)) {
            if (salesBoosterBean.visitor != null && salesBoosterBean.visitor.size() > 0) {
                try {
                    // Unparseable price texts count as 0 here, so an empty price gives a negative
                    // final price that is clamped below.
                    int currentPrice = NumberUtils.parseIntOrZero(getPriceValue(priceText));
                    int salePrice = NumberUtils.parseIntOrZero(salesBoosterBean.visitor.get(0).discountByMerchant);
                    int finalPrice = currentPrice - salePrice;
                    float[] discount = AppUtils2.calculateDiscount(productInfo.categoryId, productInfo.rating, finalPrice);
                    if (AppUtils2.isNotEmpty(discount)) {
                        float discountPercent = discount[1];
                        // The percent text is only overwritten when positive. Otherwise the
                        // previous discount text stays.
                        if (discountPercent > 0) {
                            discountText.setText((int) discountPercent + "% off");
                        }
                    }
                    // The clamp runs after the percent calculation, so a price at or below the
                    // extra discount always shows "100% off" and ₹0.
                    if (finalPrice <= 0) {
                        finalPrice = 0;
                        discountText.setText("100" + "% off");
                    }
                    exclusiveBlock.setVisibility(View.VISIBLE);
                    extraDiscountText.setText(getString(R.string.rupee_symbol) + AppUtils2.formatPrice(salesBoosterBean.visitor.get(0).discountByMerchant) + " " + "extra discount");
                    brandView.setText("valid till " + salesBoosterBean.visitor.get(0).validTill);
                    priceText.setText(getString(R.string.rupee_symbol) + AppUtils2.formatThousands(finalPrice));
                    try {
                        if (friendsLikesInfo != null) {
                            updateBuyNowPrice(String.valueOf(friendsLikesInfo.price * friendsLikesInfo.quantity));
                            showInviteText(friendsLikesInfo);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                ProductTrackingEvents.trackProductShare(activity, isShare);
            }
        }
        AppEventBus.getInstance().post("bell_update", "");
        loadCashbackAndListeners();
    }

    private void onAutoApplyCbChanged(CompoundButton compoundButton, boolean applyCb) {
        // The pref is stored true only when the box is checked and the payable amount is not
        // negative. Tracking sends 1 for checked and 2 for unchecked.
        if (applyCb && payableAmount >= 0) {
            PrefsHelper.putBoolean(getActivity(), "auto_apply_cb", true);
        } else {
            PrefsHelper.putBoolean(getActivity(), "auto_apply_cb", false);
        }
        ProductTrackingEvents.trackPriceCut(activity, applyCb ? 1 : 2);
    }

    /**
     * Fetches the EMI payment options of the product
     */
    private void fetchZoneDelivery(String pinCode) {
        // Without a network connection a toast is shown and no request is made.
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        VeldaniaApiClient.getInstance().fetchEmiOptions(activity, productId, pinCode, this::showEmi);
    }

    /**
     * Fetch personalization values if any from server
     */

    private void fetchPersonalizeParent() {
        PersonalizeNetwork.getInstance().requestPersonalize(activity, productId, "PDP", this::onPersonalizeLoaded);
    }

    /**
     * Adds a recommendation section for each filter of the first feature recommendation
     */
    private void addFeatureRecommendations(List object, int page) {
        // Only the first recommendation bean is used. Each of its filters adds one section, with
        // the filter index passed as its position.
        if (!isAdded() || !AppUtils2.isNotEmpty(object)) return;
        if (!AppUtils2.isNotEmpty(((FeatureRecommendationBean) object.get(0)).getFilterArray()))
            return;

        List<FilterArray> list = ((FeatureRecommendationBean) object.get(0)).getFilterArray();
        for (int i = 0; i < list.size(); i++) {
            String title = ((FilterArray) ((FeatureRecommendationBean) object.get(0)).getFilterArray().get(i)).getTitle();
            String parameter = ((FilterArray) ((FeatureRecommendationBean) object.get(0)).getFilterArray().get(i)).getParameter();
            String categoryIds = ((FeatureRecommendationBean) object.get(0)).getCategoryIds();
            String url = ((FeatureRecommendationBean) object.get(0)).getUrl() + "?" + parameter;
            String userId = PrefsHelper.getString(getContext(), "user_id", "");
            // Two URLs per filter: the category URL with the filter parameter for loading, and the
            // bean's own URL for the section. user_id is appended only when a user id is stored.
            String newUrl = ServiceUrls.categoryUrl + categoryIds + "&" + parameter;
            if (AppUtils2.isNotEmpty(userId)) {
                newUrl = newUrl + "&user_id=" + userId;
            }
            showFeaturedRecommendation(activity, newUrl, title, i, url);
        }
    }

    /**
     * Fetches the product features
     */
    private void fetchProductFeatures() {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        VeldaniaApiClient.getInstance().getProductFeatures(activity, productInfo.productName, this::showFeatureDescription);
    }

    /**
     * Loads similar products when the share helper accepts the current coupon code
     */
    private void maybeShowTooltip() {
        ProductShareHelper productShareHelper = ProductShareHelper.getInstance();
        if (productShareHelper.isCategoryInStrip(activity, couponCode)) {
            loadSimilarProducts();
        }
    }
    /**
     * Recommended Product list
     */
    private void fetchRecommendedProducts() {
        Map<String, String> queryMap = AppUtils2.getAbResultMap(getActivity());
        NetworkRequests.loadHomeItems(getActivity(), "D", null, productInfo.productName, queryMap, false, this::setupRecommendations);
    }

    private void onDobSet(View mView, DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        String dob = "";
        // DatePicker months are 0-based, so one is added before formatting.
        monthOfYear = monthOfYear + 1;
        // Day and month are zero-padded. Day 5 of month index 0 gives "05" and "01".
        String day = "" + (dayOfMonth < 10 ? "0" +
                dayOfMonth : dayOfMonth);
        String month = "" + (monthOfYear < 10 ? "0" +
                monthOfYear : monthOfYear);
        // The stored value is year-month-day, while the field shows day/month/year.
        dateOfBirth = year + "-" + month + "-" + day;
        dob = day + "/" + month + "/" + year;
        EditText dobEt = mView.findViewById(R.id.et_dob);
        dobEt.setText(dob);

    }

    private void checkPinCode() {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        checkDeliveryLayout.setVisibility(View.VISIBLE);
        // A saved pincode triggers the variant and COD lookups at once. The COD and delivery-info
        // blocks stay hidden until those results arrive. Without a saved pincode, the entry prompt
        // is shown instead.
        String zipCode = PrefsHelper.getString(activity, "pinCodeForZone", "");
        if (AppUtils2.isNotEmpty(zipCode)) {
            cartSection.setVisibility(View.VISIBLE);
            enterPincodeSection.setVisibility(View.GONE);
            changePincodeBlock.setVisibility(View.VISIBLE);
            deliveryCheckLayout.setVisibility(View.GONE);
            pincode.setText(zipCode);
            codBlock.setVisibility(View.GONE);
            deliveryInfoBlock.setVisibility(View.GONE);
            fetchVariantDetails(zipCode);
            loadCodInfo(zipCode);
        } else {
            cartSection.setVisibility(View.GONE);
            enterPincodeSection.setVisibility(View.VISIBLE);
            deliveryCheckLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showReferralInfo() {
        if (PrefsHelper.getBoolean(activity, "is_referral_enable", false)) {
            bundleSection.setVisibility(View.VISIBLE);
            // An unset referral amount pref shows as ₹0.
            String referralTextNew = "Earn upto " + activity.getResources().getString(R.string.rupee_symbol) + PrefsHelper.getInt(activity, "invite_referral_cb_new", 0) + " " + AppUtils.getReferralCbText(activity);
            referNEarnCb.setText(referralTextNew);
        } else {
            bundleSection.setVisibility(View.GONE);
        }
    }

    private int badgeIconForType(String subSection) {
        if ("I_MOB".equalsIgnoreCase(subSection)) {
            return R.drawable.ic_pdp_imported;
        } else if ("RFB".equalsIgnoreCase(subSection)) {
            return R.drawable.ic_pdp_refurbished;
        }
        // Every subsection other than I_MOB, including null, gets the refurbished icon.
        return R.drawable.ic_pdp_refurbished;
    }

    private void showDobPicker(final View mView, boolean isOpen) {
        // Does nothing when isOpen is false.
        if (isOpen) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (datePicker, year1, monthOfYear, dayOfMonth1) -> onDobSet(mView, datePicker, year1, monthOfYear, dayOfMonth1), year, month, dayOfMonth);
            // The picker opens on today's date and cannot go past now, so a future birth date
            // cannot be chosen.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        }
    }

}
