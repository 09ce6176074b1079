package com.veldania.fragments.pdp;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.veldania.adapter.RatingAndReviewAdapter;
import com.veldania.adapter.ProductImagePagerAdapter;
import com.veldania.adapter.pdp.ExtendedWarrantyAdapter;
import com.veldania.adapter.pdp.SiblingAdapter;
import com.veldania.adapter.pdp.ComboProductAdapter;
import com.veldania.adapter.PersonalizedComboAdapter;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.BeanConverter;
import com.veldania.bean.pdp.AppliedCBbean;
import com.veldania.bean.pdp.CodInfoBean;
import com.veldania.bean.pdp.DeliveryInfoBean;
import com.veldania.bean.pdp.EMIBean;
import com.veldania.bean.pdp.FriendsLikesInviteCartInfo;
import com.veldania.bean.pdp.MoreSellersInfoBean;
import com.veldania.bean.pdp.ProductFeaturesBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.pdp.PromotionBean;
import com.veldania.bean.pdp.ShippingChargeBean;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.dialog.BadgeDialogs;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.WishlistListener;
import com.veldania.tracking.ProductTrackingEvents;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.utils.LogUtils;
import com.veldania.view.RatingCircle;
import com.veldania.view.Ratingbar;
import com.veldania.view.LoadingDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is the product detail screen. It also acts as its own click, wishlist, cart and
 * combo-selection listener.
 */
public class ProductDetailFragment extends Fragment implements
        View.OnClickListener,
        WishlistListener,
        CartItemListener,
        PersonalizedComboAdapter.SelectionListener {

    /**
     * The tag is static, so one value is shared by every instance.
     */
    public static String sourceTag = "pdp";
    private TextView titleText;
    private View headerView;
    private ExtendedWarrantyAdapter warrantyAdapter;
    private SiblingAdapter siblingAdapter;
    private TextView subtitleText;
    private TextView priceText;
    private TextView mrpText;
    private RelativeLayout insuranceContentLayout;
    private TextView discountText;
    private View ratingLayout;
    private ImageView codStatusImage;
    private TextView ratingText;
    private TextView reviewCountText;
    private ImageView deliveryStatusImage;
    private TextView sellerNameText;
    private String dateOfBirth;
    private TextView sellerRatingText;
    private ImageView sellerInfoImage;
    private TextView deliveryDateText;
    private View sellerLayout;
    private AppliedCBbean appliedCBbean;
    private TextView pincodeText;
    private RelativeLayout pincodeLayout;
    private View deliveryLayout;
    private View emiLayout;
    private TextView emiText;
    private RelativeLayout deliveryInfoLayout;
    private View cashbackLayout;
    private View couponLayout;
    private TextView emiDescText;
    private RelativeLayout codLayout;
    private TextView cashbackText;
    private View stockLayout;
    private TextView couponCodeText;
    private EditText pincodeEditText;
    private TextView couponTitleText;
    private View warrantyView;
    private TextView stockStatusText;
    private Button checkPincodeButton;
    private View returnPolicyLayout;
    private TextView quantityText;
    private TextView warrantyText;
    private LinearLayout ratingContainer;
    private View highlightsLayout;
    private TextView returnPolicyText;
    private TextView highlightsText;
    private LinearLayout sellerContainer;
    private TextView descriptionText;
    private TextView specificationText;
    private TextView brandText;
    private TextView codStatusText;
    private ImageView couponImage;
    private TextView categoryText;
    private Switch autoApplySwitch;
    private TextView offerTimerText;
    private CheckBox termsCheckBox;
    private TextView dealTimerText;
    private View descriptionLayout;
    private TextView soldByText;
    private View specificationLayout;
    private TextView cartCountText;
    private LinearLayout deliveryContainer;
    private TextView wishlistCountText;
    private View offersLayout;
    private TextView shareText;
    private View offersSeparator;
    private RatingBar productRatingBar;
    private View bestPriceLayout;
    private TextView bestPriceText;
    private LinearLayout promoContainer;
    private TextView bestPriceDescText;
    LinearLayout emiContainer;
    private TextView exchangeText;
    private ImageView moreArrow;
    private ProgressBar pincodeProgressBar;
    ImageView wishlistImage;
    private View exchangeLayout;
    private TextView moreOffersText;
    private BeanConverter offersBean;
    View insuranceView;
    private View personalizeLayout;
    private TextView insuranceText;
    TextView insuranceTitleText;
    private View comboLayout;
    private LinearLayout cashbackContainer;
    private EMIBean emiBean;
    private View bundleLayout;
    private View loanLayout;
    private View b2bLayout;
    private String selectedEmiPlan;
    private LinearLayout couponContainer;
    private View featuredLayout;
    private RatingAndReviewAdapter ratingAndReviewAdapter;
    private TextView insurancePriceText;
    private ImageView shareImage;
    private View valueServiceLayout;
    private View autoApplyLayout;
    private TextView personalizeTitleText;
    private TextView personalizePriceText;
    private TableLayout specificationTable;
    private RecyclerView similarProductsRecyclerView;
    private TextView comboTitleText;
    private TextView comboPriceText;
    private ViewPager imageViewPager;
    private View cbLayout;
    private LinearLayout highlightsContainer;
    private TextView bundleTitleText;
    private TextView bundleDescText;
    private TextView loanText;
    private TextView loanDescText;
    private View outOfStockLayout;
    private RatingBar sellerRatingBar;
    private ImageView cartImage;
    private TextView b2bTitleText;
    Activity activity;
    private TextView b2bDescText;
    private TextView featuredTitleText;
    private ProductImagePagerAdapter imagePagerAdapter;
    private WebView descriptionWebView;
    private View buyNowLayout;
    private TextView featuredDescText;
    private LinearLayout indicatorLayout;
    private WebView specificationWebView;
    private View addToCartLayout;
    private TextView featuredTncText;
    private ProductInfoBean productInfoBean;
    private ImageView bestPriceImage;
    private TextView valueServiceTitleText;
    private TextView valueServiceDescText;
    private String selectedProductId;
    private RelativeLayout sellerInfoLayout;
    private EditText mobileEditText;
    private Button addToCartButton;
    private TextView autoApplyTitleText;
    private String sourcePage;
    private LinearLayout specificationContainer;
    private boolean isDescriptionExpanded;
    private Button buyNowButton;
    private TextView autoApplySubtitleText;
    private ProgressBar loadingProgressBar;
    LoadingDialog loadingDialog;
    private CountdownTimer dealTimer;
    private ImageView exchangeImage;
    private TextView cbTitleText;
    private ImageView insuranceImage;
    private CountdownTimer offerTimer;
    private boolean isFirstLoad;
    private ProgressBar pageProgressBar;
    private View bigSaleLayout;
    private LinearLayout bestPriceContainer;
    private CountdownTimer happyHourTimer;
    private TextView cbSubtitleText;
    private View quickDeliveryLayout;
    private View deliveryByTimeLayout;
    private LinearLayout exchangeContainer;
    private FriendsLikesInviteCartInfo friendsLikesInviteCartInfo;
    private View changeStoreLayout;
    private TextView cbPriceText;
    private LinearLayout insuranceContainer;
    private FrameLayout videoContainer;
    private RelativeLayout bottomLayout;
    private View codInfoLayout;
    private LinearLayout personalizeContainer;
    private ImageView featuredImage;
    private View emiInfoLayout;
    private View serviceablePincodeLayout;
    private RecyclerView reviewsRecyclerView;
    private LinearLayout comboContainer;
    private CountDownTimer deliveryCountDownTimer;
    private TextView outOfStockText;
    private View maxQtyLayout;
    private RatingCircle ratingCircle;
    private ComboProductAdapter comboProductAdapter;
    private LinearLayout bundleContainer;
    private TextView outOfStockBannerText;
    private List<PersonalizeProductBean> personalizeProducts;
    private RelativeLayout headerLayout;
    private TextView buyNowPriceText;
    private LinearLayout loanContainer;
    private TextView addToCartPriceText;
    private TextView secondLineText;
    private RecyclerView recentlyViewedRecyclerView;
    private RatingBar reviewRatingBar;
    private View similarProductsLayout;
    private TextView offersHeader;
    private View recentlyViewedLayout;
    private TextView exclusiveText;
    private TableLayout rangeDiscountTable;
    private RecyclerView personalizeRecyclerView;
    private LinearLayout featuredContainer;
    NestedScrollView scrollView;
    private TextView bigSaleText;
    private TextView quickDeliveryText;
    private View questionsLayout;
    private TextView deliveryByTimeText;
    private View reviewsLayout;
    private View reviewsSeparator;
    private View sellersSeparator;
    private View deliverySeparator;
    private RecyclerView bundleRecyclerView;
    private TextView changeStoreText;
    private TextView codInfoText;
    private RecyclerView warrantyRecyclerView;
    private TextView emiInfoText;
    private ImageView videoIcon;
    private View emiSeparator;
    private View cashbackSeparator;
    private RelativeLayout warrantyLayout;
    private ImageView autoApplyImage;
    private ImageView selectedVideoIcon;
    private TextView serviceablePincodeText;
    private View couponSeparator;
    private View warrantySeparator;
    private TextView serviceablePincodeDescText;
    private View highlightsSeparator;
    private TextView maxQtyText;
    private BottomSheetDialog personalizeDialog;
    private Boolean collapseTvStatusFlag = Boolean.FALSE;
    private boolean isEcodEnabled = false;
    private int quantity = 1;
    private boolean isPincodeChecked = false;
    private boolean isInWishlist = false;
    private boolean isVideoIconHidden = false;
    private String referrer = "";
    private boolean isWarrantyAdded = false;
    private int currentSlide = 0;
    private int selectedIndex = 0;
    private int badgeCount = 0;
    private int evPrice = 0;
    private boolean isHyperLocalDelivery = false;
    private int pageCount = 1;
    private int currentImageIndex = 0;
    private boolean autoApplySelected = false;
    private int emiPrice = 0;
    private int cartServiceId = 1;
    private ProductFeaturesBean productFeaturesBean = null;

    public static void refreshRatings(ProductDetailFragment productDetailFragment,
                                      Ratingbar progress_bar5,
                                      Ratingbar progress_bar4,
                                      Ratingbar progress_bar3,
                                      Ratingbar progress_bar2,
                                      Ratingbar progress_bar1,
                                      HashMap ratingReviewMap,
                                      TextView ratingNumber5,
                                      Ratingbar highlight,
                                      int positiveReviewMax,
                                      TextView ratingNumber4,
                                      Ratingbar highlight4,
                                      TextView ratingNumber3,
                                      Ratingbar highlight3,
                                      TextView ratingNumber2,
                                      Ratingbar highlight2,
                                      TextView ratingNumber1,
                                      Ratingbar highlight1) {
        // This static bridge forwards every argument unchanged, in the same order, to the instance
        // method.
        productDetailFragment.animateRatingBars(progress_bar5,
                progress_bar4,
                progress_bar3,
                progress_bar2,
                progress_bar1,
                ratingReviewMap,
                ratingNumber5,
                highlight,
                positiveReviewMax,
                ratingNumber4,
                highlight4,
                ratingNumber3,
                highlight3,
                ratingNumber2,
                highlight2,
                ratingNumber1,
                highlight1);
    }

    private void updateStatus(String productName, boolean b, View cartLayout) {
        addToCart(productName, b);
    }

    private void showBadgesDialog(BadgesInfo result, View view) {
        new BadgeDialogs().showBadgeDialog(activity, result);
    }

    private void loadPersonalizedProducts() {
        // productInfoBean must be set before this call. The list and the status go straight to
        // onProductsLoaded.
        VeldaniaApiClient.getInstance().fetchPersonalizeProducts(getActivity(), productInfoBean.productId,
                (list, status) -> onProductsLoaded(list, status));
    }

    private void onCodInfoReceived(CodInfoBean codInfoBean, int status) {
        // Network callbacks can arrive after the fragment is detached, and isAdded() keeps them
        // from touching views then.
        if (isAdded()) {
            if (AppUtils2.isNotEmpty(codInfoBean)) {
                if (codInfoBean.isCodAvailable) {
                    codStatusImage.setImageResource(com.veldania.R.drawable.ic_green_tick);
                    // Only the wording depends on isEcodEnabled; the tick and the info icon are
                    // the same in both cases.
                    if (isEcodEnabled) {
                        codStatusText.setText("Prepaid and eCOD available");
                    } else {
                        codStatusText.setText("Prepaid and COD available");
                    }
                    codStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.veldania.R.drawable.ic_info_16dp, 0);
                } else {
                    showCodUnavailable();
                }
            }
            // The layout is shown whether or not the bean had data, so an empty response leaves
            // whatever COD icon and text were already set.
            codLayout.setVisibility(View.VISIBLE);
        }
    }

    // Switches the badge text between its two languages and highlights the active tab
    private void toggleBadgeLanguage(TextView secondLanguageTab, TextView firstLanguageTab, TextView badgeText,
                                     BadgesInfo info, View toggleView) {
        // The tag must hold an Integer. A value of 1 means the first language is showing, so the
        // tap switches to the second and stores 2. Any other value switches back to the first and
        // stores 1.
        if (((Integer) toggleView.getTag()).intValue() == 1) {
            toggleView.setTag(Integer.valueOf(2));
            secondLanguageTab.setBackground(getResources().getDrawable(com.veldania.R.drawable.bg_language));
            secondLanguageTab.setTextColor(getResources().getColor(com.veldania.R.color.white));
            firstLanguageTab.setTextColor(getResources().getColor(com.veldania.R.color.black_secondary));
            firstLanguageTab.setBackground(null);
            badgeText.setText(info.secondLanguageText);
        } else {
            toggleView.setTag(Integer.valueOf(1));
            firstLanguageTab.setBackground(getResources().getDrawable(com.veldania.R.drawable.bg_language));
            firstLanguageTab.setTextColor(getResources().getColor(com.veldania.R.color.white));
            secondLanguageTab.setTextColor(getResources().getColor(com.veldania.R.color.black_secondary));
            secondLanguageTab.setBackground(null);
            badgeText.setText(info.firstLanguageText);
        }
    }

    private void updateIndicators(int position) {
        try {
            if (isAdded() && productInfoBean.mediaUrls != null) {
                for (int i = 0; i < productInfoBean.mediaUrls.length; i++) {
                    // indicatorLayout can hold fewer children than there are media URLs, and
                    // missing children are skipped rather than causing a failure.
                    View childAt = indicatorLayout.getChildAt(i);
                    if (childAt != null) {
                        ImageView indicator = (ImageView) childAt.findViewById(com.veldania.R.id.view_pager_indicator_unselected);
                        // For the selected slot, a video shows the selected-video overlay unless
                        // the icons are hidden, and an image just gets the selected dot.
                        if (isSelectedPosition(i)) {
                            if (isVideoUrl(productInfoBean.mediaUrls[i])) {
                                if (!this.isVideoIconHidden) {
                                    selectedVideoIcon.setVisibility(View.VISIBLE);
                                    videoIcon.setVisibility(View.GONE);
                                }
                                indicator.setImageResource(com.veldania.R.drawable.ic_video_indicator_selected);
                            } else {
                                indicator.setImageResource(com.veldania.R.drawable.background_indicator);
                            }
                        } else if (isVideoUrl(productInfoBean.mediaUrls[i])) {
                            // For an unselected video the overlay swap is skipped when
                            // isPreviousPosition(i) is true or the icons are hidden. The indicator
                            // image is updated either way.
                            if (!isPreviousPosition(i) && !this.isVideoIconHidden) {
                                selectedVideoIcon.setVisibility(View.GONE);
                                videoIcon.setVisibility(View.VISIBLE);
                            }
                            indicator.setImageResource(com.veldania.R.drawable.ic_video_indicator);
                        } else {
                            indicator.setImageResource(com.veldania.R.drawable.background_indicator_unselected);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, which can leave the indicators only partly
            // updated.
            e.printStackTrace();
        }
    }

    private void onPincodeChecked(String pincode, String message, int status) {
        // Status 0 goes on to the delivery check and leaves the spinner running until
        // onDeliveryInfoReceived restores the button. Any other status restores the button at
        // once.
        if (status == 0) {
            checkDelivery(pincode);
        } else {
            pincodeProgressBar.setVisibility(View.GONE);
            checkPincodeButton.setVisibility(View.VISIBLE);
        }
    }

    private static void toggleDescriptionExpand(TextView view, ImageView icon, View descriptionLayout) {
        // A one-line limit marks the collapsed state, and 999 works as no limit. Any starting
        // limit other than one collapses the text.
        if (view.getMaxLines() == 1) {
            icon.setImageResource(com.veldania.R.drawable.ic_up_arrow);
            view.setMaxLines(999);
        } else {
            icon.setImageResource(com.veldania.R.drawable.ic_down_arrow);
            view.setMaxLines(1);
        }
    }

    private void addIndicators() {
        try {
            if (isAdded()) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                if (productInfoBean.mediaUrls != null) {
                    // One child is appended per media URL, in order, so child i matches
                    // mediaUrls[i]; updateIndicators relies on that pairing. Existing children are
                    // not removed here.
                    for (int i = 0; i < productInfoBean.mediaUrls.length; i++) {
                        // The view is inflated with attachToRoot false so it takes its layout
                        // params from indicatorLayout; it is added explicitly below.
                        View indicatorView = inflater.inflate(com.veldania.R.layout.selected_view_pager_indicator, indicatorLayout, false);
                        ImageView indicator = (ImageView) indicatorView.findViewById(com.veldania.R.id.view_pager_indicator_unselected);
                        if (isSelectedPosition(i)) {
                            if (isVideoUrl(productInfoBean.mediaUrls[i])) {
                                if (!this.isVideoIconHidden) {
                                    selectedVideoIcon.setVisibility(View.VISIBLE);
                                    videoIcon.setVisibility(View.GONE);
                                }
                                indicator.setImageResource(com.veldania.R.drawable.ic_video_indicator_selected);
                            } else {
                                indicator.setImageResource(com.veldania.R.drawable.background_indicator);
                            }
                        } else if (isVideoUrl(productInfoBean.mediaUrls[i])) {
                            if (!isPreviousPosition(i) && !this.isVideoIconHidden) {
                                selectedVideoIcon.setVisibility(View.GONE);
                                videoIcon.setVisibility(View.VISIBLE);
                            }
                            indicator.setImageResource(com.veldania.R.drawable.ic_video_indicator);
                        } else {
                            indicator.setImageResource(com.veldania.R.drawable.background_indicator_unselected);
                        }
                        indicatorLayout.addView(indicatorView);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void onShippingChargeReceived(ShippingChargeBean shippingChargeBean, int status) {
        // This is guarded like the other callbacks, since the response may land after detach.
        if (isAdded()) {
            showShippingCharge(shippingChargeBean);
        }
    }

    private void onWarrantyAddClicked(View view) {
        isWarrantyAdded = true;
        // A selected position of -1 means no warranty plan is chosen. The event is still tracked
        // and the cart call still made, with the flag left false.
        if (warrantyAdapter.getSelectedPosition() == -1) {
            isWarrantyAdded = false;
        }
        ProductTrackingEvents.trackWarrantyAdded(activity);
        addToCartWithAddOns(productInfoBean.productId);
    }

    private void initInsuranceViews(View view) {
        insuranceContentLayout = (RelativeLayout) view.findViewById(com.veldania.R.id.rl_insurance_content);
    }

    private void onDeliveryInfoReceived(String pincode, DeliveryInfoBean deliveryInfoBean, int status) {
        try {
            if (isAdded()) {
                // The spinner is hidden and the button restored before anything else, so the user
                // can retry even when the bean is empty or a later step throws.
                pincodeProgressBar.setVisibility(View.GONE);
                checkPincodeButton.setVisibility(View.VISIBLE);
                if (AppUtils2.isNotEmpty(deliveryInfoBean)) {
                    showDeliveryInfo(deliveryInfoBean, pincode);
                    int deliveryStatus = deliveryInfoBean.deliveryStatus;
                    // Only delivery statuses 3 and 4 trigger a shipping-charge request, for the
                    // same pincode and selected product.
                    if (deliveryStatus == 3 || deliveryStatus == 4) {
                        VeldaniaApiClient.getInstance().fetchShippingCharges(getActivity(), pincode, selectedProductId,
                                productInfoBean.shippingKey,
                                (shippingChargeBean, shippingStatus) -> onShippingChargeReceived(shippingChargeBean, shippingStatus));
                    }
                    updateDeliveryViews();
                }
                // COD availability is checked for every response that arrives while the fragment
                // is attached, even when the delivery bean is empty.
                checkCodAvailability(pincode);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void onWarrantyRemoveClicked(View view) {
        warrantyAdapter.setWarrantySelected(false);
        warrantyLayout.setVisibility(View.GONE);
    }

    private void setupInsuranceSheet(View view) {
        String selectedOption = "";
        // The date of birth is reset each time the sheet is set up, so an earlier entry does not
        // carry over.
        dateOfBirth = "";
        for (int i = 0; i < productInfoBean.productOptions.size(); i++) {
            if (productInfoBean.productOptions.get(i).selected) {
                for (int j = 0; j < productInfoBean.productOptions.get(i).variants.size(); j++) {
                    if (productInfoBean.productOptions.get(i).variants.get(j).selected) {
                        // The break leaves only the inner variant loop, so the outer loop keeps
                        // scanning. The last selected option that has a selected variant wins, and
                        // with none selectedOption stays empty. For example, value "Black" with
                        // option name "Colour" gives "Black Colour".
                        selectedOption = productInfoBean.productOptions.get(i).variants.get(j).value + " "
                                + productInfoBean.productOptions.get(i).name;
                        break;
                    }
                }
            }
        }
        ((WebView) view.findViewById(com.veldania.R.id.wv_insurance_conditions))
                .loadDataWithBaseURL(null, productInfoBean.insuranceConditions, "text/html; charset=utf-8", "UTF-8", null);
        ((TextView) view.findViewById(com.veldania.R.id.tv_insurance_name)).setText(productInfoBean.insuranceName);
        ((TextView) view.findViewById(com.veldania.R.id.tv_insurance_price_n_tenure))
                .setText("\u20b9" + selectedOption + " | " + productInfoBean.insuranceTenure);
        // The payable line and the proceed button use the same calculateAmount inputs, so the two
        // amounts always match.
        TextView payableAmountText = (TextView) view.findViewById(com.veldania.R.id.tv_insurance_payable_amount);
        payableAmountText.setText("Premium Payable: \u20b9" + AppUtils2.calculateAmount(productInfoBean.insurancePrice,
                productInfoBean.insuranceTax, productInfoBean.insuranceDiscount));
        ((TextView) view.findViewById(com.veldania.R.id.tv_insurance_tnc_text))
                .setText(Html.fromHtml("By proceeding, I agree to the <a href='" + productInfoBean.insuranceTncUrl + "'>Terms & Conditions</a>"));
        // Making the view clickable and giving it LinkMovementMethod lets the anchor built by
        // Html.fromHtml open when tapped.
        view.findViewById(com.veldania.R.id.tv_insurance_tnc_text).setClickable(true);
        ((TextView) view.findViewById(com.veldania.R.id.tv_insurance_tnc_text))
                .setMovementMethod(LinkMovementMethod.getInstance());
        TextView proceedToPayText = (TextView) view.findViewById(com.veldania.R.id.tv_proceed_to_pay);
        proceedToPayText.setText("Proceed to Pay \u20b9" + AppUtils2.calculateAmount(productInfoBean.insurancePrice,
                productInfoBean.insuranceTax, productInfoBean.insuranceDiscount));
        // The listeners capture the sheet view so their handlers can read its fields.
        view.findViewById(com.veldania.R.id.et_dob).setOnFocusChangeListener((dobView, hasFocus) -> onDobFocusChanged(dobView, hasFocus));
        view.findViewById(com.veldania.R.id.et_dob).setOnClickListener(clickedView -> onDobClicked(view, clickedView));
        view.findViewById(com.veldania.R.id.tv_proceed_to_pay).setOnClickListener(clickedView -> onProceedToPayClicked(view, clickedView));
    }

    private void onMoreSellersInfoReceived(MoreSellersInfoBean[] sellersInfoHolder, TextView sellersView, String[] pincodeHolder,
                                           MoreSellersInfoBean moreSellersInfoBean, int status) {
        if (isAdded()) {
            // The result is written into the caller's one-element array, which lets a lambda hand
            // a value back through an effectively final reference. pincodeHolder is read the same
            // way.
            sellersInfoHolder[0] = moreSellersInfoBean;
            showMoreSellersInfo(moreSellersInfoBean, sellersView, pincodeHolder[0]);
        }
    }

    private void onMoreOffersClicked(View view) {
        // The arrow's tag alone records the state, as a drawable id stored as a String, so it must
        // be set before the first tap. A tag equal to String.valueOf(ic_down_arrow) expands to all
        // offers and flips the tag to the up-arrow id. Any other value makes the tap do nothing.
        if (moreArrow.getTag().equals(String.valueOf(com.veldania.R.drawable.ic_down_arrow))) {
            moreArrow.setTag(String.valueOf(com.veldania.R.drawable.ic_up_arrow));
            moreOffersText.setText(getString(com.veldania.R.string.less));
            moreOffersText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.veldania.R.drawable.ic_up_arrow, 0);
            showOffers(2);
        } else if (moreArrow.getTag().equals(String.valueOf(com.veldania.R.drawable.ic_up_arrow))) {
            moreArrow.setTag(String.valueOf(com.veldania.R.drawable.ic_down_arrow));
            moreOffersText.setText(getString(com.veldania.R.string.more));
            moreOffersText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.veldania.R.drawable.ic_down_arrow, 0);
            showOffers(1);
        }
    }

    // mode 1 shows only the first offer collapsed, mode 2 shows all offers expanded
    private void showOffers(int mode) {
        // The container is cleared first so each toggle replaces the boxes instead of appending to
        // them. With no bean or no promotions the container stays empty and the header keeps its
        // previous text.
        promoContainer.removeAllViews();
        if (AppUtils2.isNotEmpty(productInfoBean) && AppUtils2.isNotEmpty(productInfoBean.promotions)) {
            offersHeader.setText(productInfoBean.promotions.size() + " Offers available for you");
            for (int i = 0; i < productInfoBean.promotions.size(); i++) {
                PromotionBean promotionBean = productInfoBean.promotions.get(i);
                RelativeLayout promoView = (RelativeLayout) activity.getLayoutInflater()
                        .inflate(com.veldania.R.layout.product_detail_promotion_box, promoContainer, false);
                TextView offerText = (TextView) promoView.findViewById(com.veldania.R.id.offer_text);
                TextView offerTc = (TextView) promoView.findViewById(com.veldania.R.id.offer_tc);
                TextView offerCondition = (TextView) promoView.findViewById(com.veldania.R.id.offer_condition);
                TextView offerCode = (TextView) promoView.findViewById(com.veldania.R.id.offer_code);
                TextView offerCopy = (TextView) promoView.findViewById(com.veldania.R.id.offer_copy);
                offerCondition.setText(promotionBean.condition);
                offerText.setText(promotionBean.offerText);
                if (AppUtils2.isNotEmpty(promotionBean.couponCode)) {
                    offerCode.setText(promotionBean.couponCode);
                    offerCopy.setText("Tap to copy");
                } else {
                    offerCode.setVisibility(View.GONE);
                    offerCopy.setVisibility(View.GONE);
                }
                offerCopy.setOnClickListener(clickedView -> onCopyOfferCodeClicked(promotionBean, clickedView));
                offerCode.setOnClickListener(clickedView -> onOfferCodeClicked(promotionBean, clickedView));
                if (AppUtils2.isNotEmpty(promotionBean.terms)) {
                    offerTc.setVisibility(View.VISIBLE);
                    offerTc.setOnClickListener(clickedView -> onOfferTermsClicked(promotionBean, clickedView));
                } else {
                    offerTc.setVisibility(View.GONE);
                }
                // In mode 1 the method returns right after adding the first offer, so only one box
                // is ever shown. That box is clipped to one line only when there are more offers
                // to reveal.
                if (mode == 1) {
                    if (productInfoBean.promotions.size() > 1) {
                        offerText.setMaxLines(1);
                    }
                    promoContainer.addView(promoView);
                    return;
                }
                // Mode 2 adds every offer at full height. Any mode other than 1 or 2 adds no
                // boxes, though the header count is still set.
                if (mode == 2) {
                    offerText.setMaxLines(999);
                    promoContainer.addView(promoView);
                }
            }
        }
    }

    private void onPersonalizeDoneClicked(View view) {
        // The warranty flag is cleared so the add-on cart call below is made with only the combo
        // selection flagged.
        isWarrantyAdded = false;
        // The selection is copied into a new ArrayList, so later changes to the list the adapter
        // returned do not alter personalizeProducts. The product beans themselves are shared.
        personalizeProducts = new ArrayList<>(comboProductAdapter.getSelectedProducts());
        addToCartWithAddOns(productInfoBean.productId);
        ProductTrackingEvents.trackComboSelection(activity, comboProductAdapter);
    }
}
