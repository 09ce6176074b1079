/*
 * Shows one product's detail page. The fragment reads a product id from its arguments, requests
 * the full product record, and then starts many independent requests whose callbacks each fill one
 * block of the page. onViewCreated must run initViews before initFromArguments, because nearly
 * every later method reads view fields without null checks, including the alias fields assigned at
 * the end of initViews. productInfo is the shared state: its minOrderQty doubles as the chosen
 * quantity, and its tags array is the media list, rebuilt when review videos arrive. Callbacks
 * read and write productInfo in whatever order their responses come back. Cart actions funnel
 * through addToCart, and onCartUpdated answers them by opening the cart or relabelling the
 * buttons; the gallery and likes timers are stopped through cancelCountdown and cancelCountdowns.
 */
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
import com.android.volley.Request;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.veldania.adapter.RatingAndReviewAdapter;
import com.veldania.adapter.ProductImagePagerAdapter;
import com.veldania.adapter.pdp.ExtendedWarrantyAdapter;
import com.veldania.adapter.pdp.SiblingAdapter;
import com.veldania.adapter.pdp.ComboProductAdapter;
import com.veldania.adapter.PersonalizedComboAdapter;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.BeanConverter;
import com.veldania.bean.PDP.AppliedCBbean;
import com.veldania.bean.pdp.CodInfoBean;
import com.veldania.bean.pdp.DeliveryInfoBean;
import com.veldania.bean.pdp.EMIBean;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.pdp.MoreSellersInfoBean;
import com.veldania.bean.PDP.ProductFeaturesBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.PDP.PromotionBean;
import com.veldania.bean.PDP.ShippingChargeBean;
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
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.veldania.R;
import com.veldania.activities.CustomerImagesAndVideosAcivity;
import com.veldania.adapter.pdp.RecommendationAdapter;
import com.veldania.bean.pdp.SponseredProductsBean;
import com.veldania.bean.plp.PLPApiBean;
import com.veldania.utils.network.PersonalizeNetwork;
import com.veldania.utils.network.UrlOpener;
import com.veldania.utils.RatingBarAnimation;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ui.ProductShareHelper;
import java.util.Iterator;
import java.util.Map;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.veldania.HomeActivity;
import com.veldania.adapter.home.HomeAdapter;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.bean.PDP.ExtendedWarranty;
import com.veldania.bean.pdp.MerchantInfoBean;
import com.veldania.dialog.LikerListDialogFragment;
import com.veldania.network.RequestManager;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils;
import com.veldania.utils.network.CartApi2;
import org.json.JSONObject;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TableRow;
import com.veldania.activities.login.VerifyOtpActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.bean.home.SaleBoosterData;
import com.veldania.bean.PDP.BulkDiscount;
import com.veldania.bean.PDP.Promotions;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.network.NetworkRequests;
import android.graphics.Typeface;
import androidx.recyclerview.widget.GridLayoutManager;
import com.veldania.adapter.UnboxingMediaAdapter;
import com.veldania.adapter.UnboxingMediaAdapter2;
import com.veldania.bean.PDP.ProductCondition;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.dialog.OutOfStockDialog;
import com.veldania.utils.RatingCircleAnimation;
import java.text.DecimalFormat;
import android.animation.ValueAnimator;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.TooltipHelper;
import com.veldania.utils.network.PlpApiClient;
import com.veldania.utils.network.SalesBoosterNetwork;
import com.veldania.view.ItemSpacingDecoration;
import org.json.JSONArray;
import android.text.Editable;
import android.text.TextWatcher;
import androidx.core.content.ContextCompat;
import android.animation.AnimatorSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.home.DealsStripAdapter;
import com.veldania.adapter.pdp.SponsoredProductsAdapter;
import com.veldania.adapter.ProductCarouselAdapter;
import com.veldania.adapter.ProductCarouselAdapter2;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.PersonalizeUpSellResBean;
import com.veldania.bean.home.DealsBean;
import com.veldania.fragments.myaccount.ReferAndEarnFragment;
import java.util.Date;
import android.app.DatePickerDialog;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import com.veldania.bean.FeatureRecommendationBean;
import com.veldania.bean.FilterArray;
import com.veldania.eventbus.EventBus;
import com.veldania.utils.ui.CartHelper;
import java.util.Calendar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import com.veldania.utils.WordUtils;
import java.util.regex.Pattern;
import android.content.DialogInterface;
import android.text.TextUtils;
import com.veldania.activities.VideoViewActivity;
import com.veldania.activities.c2b.C2BActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.activities.pdp.ProductFeatureActivity;
import com.veldania.bean.pdp.Variant;
import com.veldania.dialog.OfferTermsDialog;
import com.veldania.network.TokenRequester;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import com.veldania.activities.pdp.EMIDetailActivity;
import com.veldania.activities.pdp.RatingAndReviewActivity;
import com.veldania.bean.cart.Wishlist;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.tracking.CartTracker;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * This is the product detail screen. It also acts as its own click, wishlist, cart and
 * combo-selection listener, and handles results from the login and likes screens.
 * It fills the price, quantity, pincode, offers, warranty and media sections from productInfo,
 * binds sales boosters, the combo block and seller links, and builds the recommendation,
 * sponsored, deals and friends-likes blocks. Whenever it opens the cart it decides between
 * instant payment and the normal checkout. Cart requests are tagged with PAGE_SOURCE and
 * "Product View".
 * Most populate methods here read productInfo, offersBean and the view fields without null checks,
 * so those must be assigned before the methods run.
 */
public class ProductDetailFragment extends Fragment implements
        View.OnClickListener,
        WishlistListener,
        CartItemListener,
        PersonalizedComboAdapter.SelectionListener {

    /**
     * Page source passed to the cart request when the VIP gold item is switched on in
     * toggleVipGold; PAGE_SOURCE carries the same value for the normal cart requests.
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
    /**
     * Filled by onDobSet in yyyy-mm-dd form and cleared each time bindInsuranceView builds the
     * insurance form; the request itself sends the separate dob field.
     */
    private String dateOfBirth;
    private TextView sellerRatingText;
    private ImageView sellerInfoImage;
    private TextView deliveryDateText;
    private View sellerLayout;
    private AppliedCBbean appliedCBbean;
    private TextView pincodeText;
    private RelativeLayout pincodeLayout;
    private View deliveryLayout;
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
    /**
     * Ratings and reviews bean delivered to bindOffers; setupRatings reads its averages, totals
     * and per-star map, so bindOffers must assign it before setupRatings runs.
     */
    private BeanConverter offersBean;
    View insuranceView;
    private View personalizeLayout;
    private TextView insuranceText;
    TextView insuranceTitleText;
    private LinearLayout cashbackContainer;
    /**
     * Last EMI response kept by showEmi so the EMI options click can hand it to EMIDetailActivity;
     * it stays null until that response arrives.
     */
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
    /**
     * Chooses between the eCOD and COD wording in showCodInfo; nothing in this class changes it
     * from false.
     */
    private boolean isEcodEnabled = false;
    /**
     * toggleDetails uses this as an open/closed flag for the price breakdown card, not as an item
     * count: 0 means collapsed, and a tap from 0 expands and stores 1. Because it starts at 1, the
     * first tap collapses the card.
     */
    private int quantity = 1;
    private boolean isPincodeChecked = false;
    private boolean isInWishlist = false;
    private boolean isVideoIconHidden = false;
    private String referrer = "";
    private boolean isWarrantyAdded = false;
    private int currentSlide = 0;
    /**
     * When this is 1 or more, handleLikeClick resets it to 0 and returns without doing anything,
     * so one like request is skipped.
     */
    private int selectedIndex = 0;
    private int badgeCount = 0;
    private int evPrice = 0;
    private boolean isHyperLocalDelivery = false;
    private int pageCount = 1;
    private int currentImageIndex = 0;
    private boolean autoApplySelected = false;
    private int emiPrice = 0;
    /**
     * Sent to CartFragment as cart_service_id: the Buy Now button sets 4 before buying, and the Go
     * To Cart label path sets 1.
     */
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

    private void showCodInfo(CodInfoBean codInfoBean, int status) {
        if (isAdded()) {
            if (AppUtils2.isNotEmpty(codInfoBean)) {
                if (codInfoBean.codAvailable) {
                    codStatusImage.setImageResource(com.veldania.R.drawable.ic_green_tick);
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
            codLayout.setVisibility(View.VISIBLE);
        }
    }

    // Switches the badge text between its two languages and highlights the active tab
    private void toggleTabSelection(TextView secondLanguageTab, TextView firstLanguageTab, TextView badgeText,
                                     BadgesInfo info, View toggleView) {
        if (((Integer) toggleView.getTag()).intValue() == 1) {
            toggleView.setTag(Integer.valueOf(2));
            secondLanguageTab.setBackground(getResources().getDrawable(com.veldania.R.drawable.bg_language));
            secondLanguageTab.setTextColor(getResources().getColor(com.veldania.R.color.white));
            firstLanguageTab.setTextColor(getResources().getColor(com.veldania.R.color.black_secondary));
            firstLanguageTab.setBackground(null);
            badgeText.setText(info.hindiText);
        } else {
            toggleView.setTag(Integer.valueOf(1));
            firstLanguageTab.setBackground(getResources().getDrawable(com.veldania.R.drawable.bg_language));
            firstLanguageTab.setTextColor(getResources().getColor(com.veldania.R.color.white));
            secondLanguageTab.setTextColor(getResources().getColor(com.veldania.R.color.black_secondary));
            secondLanguageTab.setBackground(null);
            badgeText.setText(info.engText);
        }
    }

    private void refreshPageIndicators(int position) {
        try {
            if (isAdded() && productInfo.tags != null) {
                for (int i = 0; i < productInfo.tags.length; i++) {
                    View childAt = indicatorLayout.getChildAt(i);
                    if (childAt != null) {
                        ImageView indicator = (ImageView) childAt.findViewById(com.veldania.R.id.view_pager_indicator_unselected);
                        if (isSelectedPosition(i)) {
                            if (isVideoUrl(productInfo.tags[i])) {
                                if (!this.isVideoIconHidden) {
                                    selectedVideoIcon.setVisibility(View.VISIBLE);
                                    videoIcon.setVisibility(View.GONE);
                                }
                                indicator.setImageResource(com.veldania.R.drawable.ic_video_indicator_selected);
                            } else {
                                indicator.setImageResource(com.veldania.R.drawable.background_indicator);
                            }
                        } else if (isVideoUrl(productInfo.tags[i])) {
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
            e.printStackTrace();
        }
    }

    private void handleDeliveryResult(String pincode, String message, int status) {
        if (status == 0) {
            fetchVariantDetails(pincode);
        } else {
            pincodeProgressBar.setVisibility(View.GONE);
            checkPincodeButton.setVisibility(View.VISIBLE);
        }
    }

    private static void toggleDescriptionExpand(TextView view, ImageView icon, View descriptionLayout) {
        if (view.getMaxLines() == 1) {
            icon.setImageResource(com.veldania.R.drawable.ic_up_arrow);
            view.setMaxLines(999);
        } else {
            icon.setImageResource(com.veldania.R.drawable.ic_down_arrow);
            view.setMaxLines(1);
        }
    }

    private void createPageIndicators() {
        try {
            if (isAdded()) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                if (productInfo.tags != null) {
                    for (int i = 0; i < productInfo.tags.length; i++) {
                        View indicatorView = inflater.inflate(com.veldania.R.layout.selected_view_pager_indicator, indicatorLayout, false);
                        ImageView indicator = (ImageView) indicatorView.findViewById(com.veldania.R.id.view_pager_indicator_unselected);
                        if (isSelectedPosition(i)) {
                            if (isVideoUrl(productInfo.tags[i])) {
                                if (!this.isVideoIconHidden) {
                                    selectedVideoIcon.setVisibility(View.VISIBLE);
                                    videoIcon.setVisibility(View.GONE);
                                }
                                indicator.setImageResource(com.veldania.R.drawable.ic_video_indicator_selected);
                            } else {
                                indicator.setImageResource(com.veldania.R.drawable.background_indicator);
                            }
                        } else if (isVideoUrl(productInfo.tags[i])) {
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
        if (isAdded()) {
            showShippingCharge(shippingChargeBean);
        }
    }

    private void onCartClicked(View view) {
        forceAddToCart = true;
        if (warrantyAdapter.getSelectedPosition() == -1) {
            forceAddToCart = false;
        }
        ProductTrackingEvents.trackWarrantyAdded(activity);
        buyNow(productInfo.productId);
    }

    private void bindInsuranceContainer(View view) {
        insuranceContentLayout = (RelativeLayout) view.findViewById(com.veldania.R.id.rl_insurance_content);
    }

    private void handleDeliveryInfo(String pincode, DeliveryInfoBean deliveryInfoBean, int status) {
        try {
            if (isAdded()) {
                pincodeProgressBar.setVisibility(View.GONE);
                checkPincodeButton.setVisibility(View.VISIBLE);
                if (AppUtils2.isNotEmpty(deliveryInfoBean)) {
                    showDeliveryInfo(deliveryInfoBean, pincode);
                    int deliveryStatus = deliveryInfoBean.deliveryDays;
                    if (deliveryStatus == 3 || deliveryStatus == 4) {
                        VeldaniaApiClient.getInstance().getShippingCharge(getActivity(), pincode, productId,
                                productInfo.hideShipping,
                                (shippingChargeBean, shippingStatus) -> onShippingChargeReceived(shippingChargeBean, shippingStatus));
                    }
                    loadPinCodeZone();
                }
                loadCodInfo(pincode);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void onWarrantyRemoveClicked(View view) {
        warrantyAdapter.setShowPlaceholder(false);
        warrantyLayout.setVisibility(View.GONE);
    }

    private void bindInsuranceView(View view) {
        String selectedOption = "";
        dateOfBirth = "";
        for (int i = 0; i < productInfo.productOptions.size(); i++) {
            if (productInfo.productOptions.get(i).isAmount) {
                for (int j = 0; j < productInfo.productOptions.get(i).variants.size(); j++) {
                    if (productInfo.productOptions.get(i).variants.get(j).isSelected) {
                        selectedOption = productInfo.productOptions.get(i).variants.get(j).variantName + " "
                                + productInfo.productOptions.get(i).optionName;
                        break;
                    }
                }
            }
        }
        ((WebView) view.findViewById(com.veldania.R.id.wv_insurance_conditions))
                .loadDataWithBaseURL(null, productInfo.description, "text/html; charset=utf-8", "UTF-8", null);
        ((TextView) view.findViewById(com.veldania.R.id.tv_insurance_name)).setText(productInfo.category);
        ((TextView) view.findViewById(com.veldania.R.id.tv_insurance_price_n_tenure))
                .setText("\u20b9" + selectedOption + " | " + productInfo.installationInfo);
        // The payable line and the proceed button use the same minPositive inputs, so the two
        // amounts always match.
        TextView payableAmountText = (TextView) view.findViewById(com.veldania.R.id.tv_insurance_payable_amount);
        payableAmountText.setText("Premium Payable: \u20b9" + AppUtils2.minPositive(productInfo.categoryId, productInfo.rating, productInfo.reviewsCount));
        ((TextView) view.findViewById(com.veldania.R.id.tv_insurance_tnc_text))
                .setText(Html.fromHtml("By proceeding, I agree to the <a href='" + productInfo.deliveryPromise + "'>Terms & Conditions</a>"));
        view.findViewById(com.veldania.R.id.tv_insurance_tnc_text).setClickable(true);
        ((TextView) view.findViewById(com.veldania.R.id.tv_insurance_tnc_text))
                .setMovementMethod(LinkMovementMethod.getInstance());
        TextView proceedToPayText = (TextView) view.findViewById(com.veldania.R.id.tv_proceed_to_pay);
        proceedToPayText.setText("Proceed to Pay \u20b9" + AppUtils2.minPositive(productInfo.categoryId, productInfo.rating, productInfo.reviewsCount));
        view.findViewById(com.veldania.R.id.et_dob).setOnFocusChangeListener((dobView, hasFocus) -> onDobFocusChanged(dobView, hasFocus));
        view.findViewById(com.veldania.R.id.et_dob).setOnClickListener(clickedView -> onDobClicked(view, clickedView));
        view.findViewById(com.veldania.R.id.tv_proceed_to_pay).setOnClickListener(clickedView -> onProceedToPayClicked(view, clickedView));
    }

    private void handleMoreSellers(MoreSellersInfoBean[] sellersInfoHolder, TextView sellersView, String[] pincodeHolder,
                                           MoreSellersInfoBean moreSellersInfoBean, int status) {
        if (isAdded()) {
            sellersInfoHolder[0] = moreSellersInfoBean;
            showMoreSellersInfo(moreSellersInfoBean, sellersView, pincodeHolder[0]);
        }
    }

    private void toggleOffersExpand(View view) {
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
        promoContainer.removeAllViews();
        if (AppUtils2.isNotEmpty(productInfo) && AppUtils2.isNotEmpty(productInfo.promotions)) {
            offersHeader.setText(productInfo.promotions.size() + " Offers available for you");
            for (int i = 0; i < productInfo.promotions.size(); i++) {
                PromotionBean promotionBean = productInfo.promotions.get(i);
                RelativeLayout promoView = (RelativeLayout) activity.getLayoutInflater()
                        .inflate(com.veldania.R.layout.product_detail_promotion_box, promoContainer, false);
                TextView offerText = (TextView) promoView.findViewById(com.veldania.R.id.offer_text);
                TextView offerTc = (TextView) promoView.findViewById(com.veldania.R.id.offer_tc);
                TextView offerCondition = (TextView) promoView.findViewById(com.veldania.R.id.offer_condition);
                TextView offerCode = (TextView) promoView.findViewById(com.veldania.R.id.offer_code);
                TextView offerCopy = (TextView) promoView.findViewById(com.veldania.R.id.offer_copy);
                offerCondition.setText(promotionBean.offerCondition);
                offerText.setText(promotionBean.shortDescription);
                if (AppUtils2.isNotEmpty(promotionBean.couponCode)) {
                    offerCode.setText(promotionBean.couponCode);
                    offerCopy.setText("Tap to copy");
                } else {
                    offerCode.setVisibility(View.GONE);
                    offerCopy.setVisibility(View.GONE);
                }
                offerCopy.setOnClickListener(clickedView -> onCopyOfferCodeClicked(promotionBean, clickedView));
                offerCode.setOnClickListener(clickedView -> onCopyOfferCodeClicked(promotionBean, clickedView));
                if (AppUtils2.isNotEmpty(promotionBean.tcText)) {
                    offerTc.setVisibility(View.VISIBLE);
                    offerTc.setOnClickListener(clickedView -> onOfferTermsClicked(promotionBean, clickedView));
                } else {
                    offerTc.setVisibility(View.GONE);
                }
                if (mode == 1) {
                    if (productInfo.promotions.size() > 1) {
                        offerText.setMaxLines(1);
                    }
                    promoContainer.addView(promoView);
                    return;
                }
                if (mode == 2) {
                    offerText.setMaxLines(999);
                    promoContainer.addView(promoView);
                }
            }
        }
    }

    private void refreshPersonalizedProducts(View view) {
        forceAddToCart = false;
        // The selection is copied into a new ArrayList, so later changes to the list the adapter
        // returned do not alter personalizedProducts. The product beans themselves are shared.
        personalizedProducts = new ArrayList<>(comboProductAdapter.getProducts());
        buyNow(productInfo.productId);
        ProductTrackingEvents.trackComboSelection(activity, comboProductAdapter);
    }

    public static String source = "pdp";
    private TextView buyButton;
    private View priceBlock;
    private TextView firstPrice;
    private ImageView ivWarrantyIcon;
    private TextView discountView2;
    private TextView deliveryView;
    private View bottomLine1;
    private View bottomLine2;
    private TextView moreSellers;
    private LinearLayout featuresLayout;
    private View bannerSection;
    View bannerView;
    private View couponSection;
    private View featuresView;
    private View bottomBarSection;
    private View loadingBlock;
    private RatingAndReviewAdapter ratingAdapter;
    private TextView friendThanksView;
    private ImageView ivProductImage;
    private View cbnxAdsLayout;
    private TextView newPdpText;
    private TableLayout bulkDiscountTable;
    private RecyclerView cbnxAdsRecycler;
    private View checkDeliveryLayout;
    private TextView bonusView;
    private TextView quickViewView;
    private TextView emiAmountView;
    private TextView exchangeView;
    /**
     * The product record from fetchFullProductInfo, assigned in bindProductInfo and then mutated
     * in place. minOrderQty holds the chosen quantity, tags is rebuilt by loadVideoMedia and
     * updateMainImage, and promotions gains entries in loadOffers.
     */
    private ProductInfoBean productInfo;
    private TextView detailsView;
    private String productName;
    private RelativeLayout highlightBlock;
    private EditText contactEditText;
    private String productId;
    private LinearLayout highlightLayout;
    private Button btnBuyNow;
    private ImageView closeIcon;
    private boolean insuranceSelected;
    private ProgressBar progressBar;
    private View extraPanelView;
    private View contentView;
    private View emiSection;
    private TextView addressLabel;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private ImageView inviteIcon;
    private View featureIconBlock;
    private View buttonLayout;
    /**
     * Combo selection copied in refreshPersonalizedProducts. Entry 0 is the main product, so
     * addToCart sends entries from index 1 on. The back key and the close cross on the variant
     * sheet clear it, and opening the cart replaces it with an empty list.
     */
    private List<PersonalizeProductBean> personalizedProducts;
    private TextView deliveryDateView;
    private RecyclerView relatedRecycler;
    private View exchangeSection;
    private TextView bottomPriceText;
    private View bannerDivider;
    private LinearLayout featuresTable;
    NestedScrollView nestedScrollView;
    private TextView ratingCountText;
    private TextView codText;
    private RecyclerView dealsRecycler;
    private ImageView leftArrow;
    private View dividerView;
    private ImageView rightArrow;
    private View codDetailsSection;
    /**
     * Used by trackSponsoredImpressions as a once-only switch: after it is set, the impression
     * trackers are not opened again for this fragment instance.
     */
    private boolean buyNowEnabled = false;
    /**
     * Set by updateLowStockState when productInfo.mrp is below productInfo.packSize. isVideoUrl,
     * showStockState, openProductFeatures and the stock branches all read it.
     */
    private boolean isLowStock = false;
    /**
     * Receives productInfo.brand in fireUpsellingTracking; maybeShowTooltip passes it to
     * isCategoryInStrip.
     */
    private String couponCode = "";
    /**
     * 1 when the media tags hold a video, 0 when they are all images. Set while the pager is
     * rebuilt. This index decides whether the media button is visible when views are bound; it starts at 0.
     */
    private int imageIndex = 0;


    private void animateRatingBars(Ratingbar ratingbar1, Ratingbar ratingbar2, Ratingbar ratingbar3, Ratingbar ratingbar4, Ratingbar ratingbar5, HashMap ratingsMap, TextView onestar, Ratingbar ratingbar1star, int TotalRatings,
                                   TextView twostar, Ratingbar ratingbar2star, TextView threestar, Ratingbar ratingbar3star, TextView fourstar, Ratingbar ratingbar4star, TextView fivestar, Ratingbar ratingbar5star) {
        try {
            float barWidth = ratingbar1.getWidth();
            ratingbar1.setProgress(barWidth);
            ratingbar1.requestLayout();

            ratingbar2.setProgress(barWidth);
            ratingbar2.requestLayout();

            ratingbar3.setProgress(barWidth);
            ratingbar3.requestLayout();

            ratingbar4.setProgress(barWidth);
            ratingbar4.requestLayout();

            ratingbar5.setProgress(barWidth);
            ratingbar5.requestLayout();
            Iterator it = ratingsMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                if (pair.getKey().toString().equalsIgnoreCase("1")) {
                    onestar.setText(pair.getValue() + "");
                    RatingBarAnimation anim1 = new RatingBarAnimation(ratingbar1star, calcRatingFraction(TotalRatings, pair.getValue(), barWidth));
                    anim1.setDuration(1500);
                    ratingbar1star.startAnimation(anim1);
                } else if (pair.getKey().toString().equalsIgnoreCase("2")) {
                    twostar.setText(pair.getValue() + "");
                    RatingBarAnimation anim2 = new RatingBarAnimation(ratingbar2star, calcRatingFraction(TotalRatings, pair.getValue(), barWidth));
                    anim2.setDuration(1500);
                    ratingbar2star.startAnimation(anim2);
                } else if (pair.getKey().toString().equalsIgnoreCase("3")) {
                    threestar.setText(pair.getValue() + "");
                    RatingBarAnimation anim3 = new RatingBarAnimation(ratingbar3star, calcRatingFraction(TotalRatings, pair.getValue(), barWidth));
                    anim3.setDuration(1500);
                    ratingbar3star.startAnimation(anim3);
                } else if (pair.getKey().toString().equalsIgnoreCase("4")) {
                    fourstar.setText(pair.getValue() + "");
                    RatingBarAnimation anim4 = new RatingBarAnimation(ratingbar4star, calcRatingFraction(TotalRatings, pair.getValue(), barWidth));
                    anim4.setDuration(1500);
                    ratingbar4star.startAnimation(anim4);
                } else if (pair.getKey().toString().equalsIgnoreCase("5")) {
                    fivestar.setText(pair.getValue() + "");
                    RatingBarAnimation anim5 = new RatingBarAnimation(ratingbar5star, calcRatingFraction(TotalRatings, pair.getValue(), barWidth));
                    anim5.setDuration(1500);
                    ratingbar5star.startAnimation(anim5);
                }
                it.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindProductDetails(View contentView) {
        headerView.setVisibility(View.VISIBLE);
        String serialNumber = "  Product id: " + productInfo.productName;
        deliveryDateView.setText(serialNumber);

        descriptionText.setText(productInfo.category);
        newPdpText.setText(productInfo.category);

        descriptionText.setOnClickListener(v -> toggleTitleEllipsize(v));

        AppUtils2.updatePriceViews(activity, productInfo.categoryId, productInfo.rating, productInfo.reviewsCount, exchangeView, emiAmountView, quickViewView, true);
        AppUtils2.updatePriceViews(activity, productInfo.categoryId, productInfo.rating, productInfo.reviewsCount, firstPrice, discountView2, priceText, true);

        if (AppUtils2.isNotEmpty(productInfo.productName)) {
            priceBlock.setVisibility(View.VISIBLE);
        } else {
            priceBlock.setVisibility(View.GONE);
        }

        float[] discountPrice = AppUtils2.calculateDiscount(productInfo.categoryId, productInfo.rating, productInfo.reviewsCount);
        if (AppUtils2.isNotEmpty(discountPrice)) {
            int discountPercent = (int) discountPrice[1];
            if (discountPercent > 0) {
                deliveryView.setText(String.valueOf(discountPercent).concat("% off"));
                detailsView.setText(String.valueOf(discountPercent).concat("% off"));
            }
        }

        productInfo.minOrderQty = productInfo.packSize;
        if (!productInfo.skuCode.equalsIgnoreCase("R")) {
            loadFriendsLikesInfo(1);
            showBulkDiscountTable();
            populateConditionTable();
            showBadges();
            loadOffers();

            if (!ProductShareHelper.getInstance().isFlaggedProduct(productInfo)) {
                loadCashbackAndListeners();
                setupPromotions();
            }

            if (AppUtils2.isNotEmpty(productInfo) && AppUtils2.isNotEmpty(productInfo.extendedWarranties)) {
                setupWarranty();
            }
            if (productInfo.mrp > 0) {
                checkPinCode();
            }
            if (productInfo.mrp > 0) {
                loadMerchantInfo(contentView);
            }
            loadOtherSellers(contentView);
            if (AppUtils2.isNotEmpty(priceText.getText().toString().trim())) {
                String rupee = priceText.getText().toString().trim();
                if (rupee.length() > 1) {
                    fetchZoneDelivery(rupee.startsWith(this.activity.getResources().getString(R.string.rupee_symbol)) ? rupee.substring(1) : rupee);
                }
            }
            fireUpsellingTracking();
            showReferralInfo();

            if (productInfo.displayOrder == 1) {
                contentView.findViewById(R.id.rl_express_pdp).setVisibility(View.VISIBLE);
            } else {
                contentView.findViewById(R.id.rl_express_pdp).setVisibility(View.GONE);
            }

        }

        if (AppUtils2.isNotEmpty(productInfo) && AppUtils2.isNotEmpty(productInfo.productName)) {
            fetchProductFeatures();
        }

        if (AppUtils2.isNotEmpty(productInfo) && AppUtils2.isNotEmpty(productInfo.legalNotice)) {
            highlightLayout.setVisibility(View.VISIBLE);
        } else {
            highlightLayout.setVisibility(View.GONE);
        }

        highlightBlock.setOnClickListener(v -> toggleDescription(v));
        highlightBlock.performClick();
        updateLowStockState();

        if (productInfo.isNew) {
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            buttonLayout.setVisibility(View.GONE);
            if (isLowStock && !productInfo.isBestseller) {
                showStockState();
            } else {
                showDiscontinued();
            }
        }

        if (AppUtils2.isNotEmpty(productInfo.gstInfo)) {
            buyButton.setText(productInfo.gstInfo);
        }
        buyButton.setOnClickListener(v -> onRetryClicked(v));
        if (productInfo.cashbackPoints == 1 && AppUtils2.isNotEmpty(productInfo.cashbackText)) {
            contentView.findViewById(R.id.cv_free_replacement).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.tv_free_replacement)).setText(Html.fromHtml(productInfo.cashbackText));
        }

        if (com.veldania.utils.ui.ProductShareHelper.getInstance().isFlaggedProduct(productInfo)) {
            showDiscontinued();
        }

        if (productInfo.hasVideos) {
            if (productInfo.tags != null && productInfo.tags.length > 0) {
                com.veldania.network.RequestManager.loadImageWithPlaceholder(getActivity(), productInfo.tags[0], ivProductImage, R.drawable.loading_icon, R.drawable.loading_icon);
            }
            loadingBlock.setVisibility(View.VISIBLE);
            bannerSection.setVisibility(View.GONE);
            couponSection.setVisibility(View.GONE);
            featuresView.setVisibility(View.GONE);
            bottomBarSection.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);

            loadingBlock.setOnClickListener(v -> resetVariantViews(v));
        } else {
            loadingBlock.setVisibility(View.GONE);
        }
    }

    private void showRelatedBanner(View contentView, Activity activity, int source, String call, RecyclerView recyclerView, PLPApiBean plpApiBean, int searchItemsIndex) {
        if (AppUtils2.isNotEmpty(plpApiBean) && AppUtils2.isNotEmpty(plpApiBean.products) && plpApiBean.products.size() > 0) {
            contentView.setVisibility(View.VISIBLE);
            RecommendationAdapter adapter = new RecommendationAdapter(activity, plpApiBean.products, source + 1, call);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    private void openCustomerVideos(View contentView) {
        Intent intent = new Intent(getActivity(), CustomerImagesAndVideosAcivity.class);
        intent.putParcelableArrayListExtra("unbox_videos_&_images", productInfo.unboxingVideos);
        intent.putExtra("image", false);
        startActivity(intent);
    }

    private void bindProductLayout(View contentView) {
        if (!productInfo.skuCode.equalsIgnoreCase("R")) {
            contentView.findViewById(R.id.tv_key_feature_view_more).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.tv_feature_product_id).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.card_view_refer_n_earn).setVisibility(View.VISIBLE);
            bonusView.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.rl_insurance_price).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_insurance_tnc).setVisibility(View.GONE);
            if (AppUtils2.isNotEmpty(productInfo.productName)){
                featureIconBlock.setVisibility(View.VISIBLE);
            }else{
                featureIconBlock.setVisibility(View.GONE);
            }

            // flag whether any media entry is a video or not an http link
            for (int i = 0; i < productInfo.tags.length; i++) {
                if (AppUtils2.isNotEmpty(productInfo.tags[i]) && (productInfo.tags[i].contains(".mp4") || productInfo.tags[i].contains(".3gp") || !productInfo.tags[i].startsWith("http"))) {
                    imageIndex = 1;
                    break;
                } else {
                    imageIndex = 0;
                }
            }
            fetchProductDetails();
            maybeShowTooltip();
            loadPersonalizedProducts();
            fetchPersonalizeParent();
            loadRelatedProducts();
            showInternationalInfo();
            loadPinCodeZone();
            loadRecommendations();
            fetchRecommendedProducts();

            if (PrefsHelper.getBoolean(activity, "is_whatsapp_buy_enable", false)) {
                try {
                    new Handler().postDelayed(() -> onQuantityRefresh(contentView), 1000);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

        } else {
            bindInsuranceContainer(contentView);
            contentView.findViewById(R.id.tv_proceed).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.ll_buy_now_parent).setVisibility(View.GONE);
            contentView.findViewById(R.id.rl_insurance_price).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.tv_insurance_price)).setText("Premium Payable: ₹" + AppUtils2.minPositive(productInfo.categoryId, productInfo.rating, productInfo.reviewsCount));
            ((TextView) contentView.findViewById(R.id.tv_tenure)).setText(productInfo.installationInfo);

            contentView.findViewById(R.id.tv_proceed).setOnClickListener(v -> showInsuranceOptions(contentView, v));

            contentView.findViewById(R.id.tv_key_feature_view_more).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_feature_product_id).setVisibility(View.GONE);
            featureIconBlock.setVisibility(View.GONE);
            bonusView.setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_insurance_tnc).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.tv_insurance_tnc)).setText(Html.fromHtml("<a href='" + productInfo.deliveryPromise + "'>Terms & Conditions</a>"));
            contentView.findViewById(R.id.tv_insurance_tnc).setClickable(true);
            ((TextView) contentView.findViewById(R.id.tv_insurance_tnc)).setMovementMethod(LinkMovementMethod.getInstance());
            contentView.findViewById(R.id.card_view_refer_n_earn).setVisibility(View.GONE);

        }
        insuranceSelected = isInsuranceAvailable(contentView);
        showProductOptions((RecyclerView) contentView.findViewById(R.id.rv_sbvariant1), productInfo.productOptions, false);

        if (productInfo.isGiftable || productInfo.isPointsEligible) {
            addQuantityView();
        }

        loadBestSellerProducts();
        setupImagePager();
        try {
            if (AppUtils2.isNotEmpty(productInfo.productName) && AppConfig.WishlistIds.contains(productInfo.productName)) {
                closeIcon.setImageResource(R.drawable.ic_pdp_wishlist_active);
            } else {
                closeIcon.setImageResource(R.drawable.ic_pdp_wishlist);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        nestedScrollView.setVisibility(View.VISIBLE);
        bindProductDetails(contentView);
    }

    private void trackSponsoredImpressions(RecyclerView cbnxAdsRecycler, ArrayList list) {
        try {
            Rect scrollBounds = new Rect();
            nestedScrollView.getHitRect(scrollBounds);
            // fire the impression trackers once, when the list first becomes visible
            if (cbnxAdsRecycler.getLocalVisibleRect(scrollBounds)) {
                if (!buyNowEnabled) {
                    buyNowEnabled = true;
                    for (int i = 0; i < list.size(); i++) {
                        try {
                            UrlOpener.openUrl(((SponseredProductsBean) list.get(i)).impTracker, activity, true);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    private void openCustomerImages(View contentView) {
        Intent intent = new Intent(getActivity(), CustomerImagesAndVideosAcivity.class);
        intent.putParcelableArrayListExtra("unbox_videos_&_images", productInfo.demoVideos);
        intent.putExtra("image", true);
        startActivity(intent);
    }

    private void updateLowStockState() {
        if (productInfo.mrp < productInfo.packSize) {
            isLowStock = true;
            contentView.setPadding(0, 0, 0, 0);
        } else {
            isLowStock = false;
        }
    }

    public static void forwardBadgeUpdate(ProductDetailFragment fragment, TextView titleText, TextView detailsView, TextView deliveryView, BadgesInfo category, View view) {
        fragment.toggleTabSelection(titleText, detailsView, deliveryView, category, view);
    }

    private void updateMainImage(String imageUrl, int position) {
        if (isAdded() && AppUtils2.isNotEmpty(imageUrl)) {
            productInfo.tags[0] = imageUrl;
            pagerIndicator.removeAllViews();
            setupImagePager();
        }
    }

    private void loadSponsoredProducts(ArrayList<SponseredProductsBean> sponsoredList, int searchItemsIndex) {
        if (isAdded()) {
            if (AppUtils2.isNotEmpty(sponsoredList) && searchItemsIndex == 0) {
                showCbnxAds(sponsoredList, cbnxAdsRecycler, cbnxAdsLayout);
            }
        }
    }

    private void loadBestSellerProducts() {
        if (!productInfo.isNew && activity != null) {
            try {
                if (AppUtils2.isNotEmpty(productInfo.fabric) && AppUtils2.isNotEmpty(productInfo.productName)) {
                    String endingPrice = priceText != null && priceText.getText().length() > 0 ? String.valueOf(Integer.parseInt(getPriceValue(priceText)) * 2) : "1000000";
                    String beginningPrice = priceText != null && priceText.getText().length() > 0 ? String.valueOf(Integer.parseInt(getPriceValue(priceText)) / 2) : "0";
                    String ratings = ratingCountText != null && ratingCountText.getText().length() > 0 ? ratingCountText.getText().toString().trim().replace(" Ratings", "") : "0";
                    String beginningURL = ServiceUrls.personalizationBoxUrl + "BEST_SELLER" + "&pid=" + productInfo.fabric + "&lp=" + beginningPrice + "&up=" + endingPrice + "&ur=" + ratings + "&cat_type=" + "1" + "&user_id=" + PrefsHelper.getString(getContext(), "user_id", "");
                    PersonalizeNetwork.getInstance().fetchPersonalizeProducts(activity, beginningURL, this::onPersonalizeSelected);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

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
    private View addressSection;
    private TextView txtBuy;
    /**
     * Set only by buyNow and cleared by onCartUpdated; it makes addToCart consider the
     * instant-service request and makes onCartUpdated open the cart rather than relabel the
     * buttons.
     */
    private boolean isBuyNow;
    private ImageView ivOffer;
    private LinearLayout llFooter;
    private CountdownTimer flashTimer;
    private FriendsLikesInviteCartInfo friendsLikesInfo;
    private LinearLayout badgesInfoBlock;
    private CountDownTimer countdownTimer;
    private View sellerSep;
    private TextView tvPhone;
    private TextView tvSubtitle;
    private RecyclerView dynamicContentRecycler;
    private TextView tvOfferText;
    private View priceSeparator;
    private View starOn;
    private TextView assuredView;
    private ImageView animatedIcon;
    /**
     * Variant bottom sheet created by showVariantsSheet and also stored in personalizeSheet;
     * addToCart uses whether it is showing to choose between a toast and opening a new sheet.
     */
    private BottomSheetDialog dialog;
    /**
     * Set when the merchant response marks the seller premium, so that showPincodeDelivery rewires
     * the returns info text to the international tooltip after a later pincode check.
     */
    private boolean fromBuyNow = false;
    /**
     * When true, addToCart adds the selected extended warranty as an extra cart line. Only
     * onCartClicked sets it, and only when the warranty adapter has a selection.
     */
    private boolean forceAddToCart =false;
    /**
     * Parity counter for animateCartIcon: even starts the next round with icon set 2, odd with
     * icon set 1, so the two icons alternate.
     */
    private int animationStep = 0;
    /**
     * Set once showComboBlock adds the combo card, so resetVariantViews knows to reveal the combo
     * container when leaving the compact layout.
     */
    private boolean hasCombo = false;

    private void addToCart(String productId, boolean buynNow){
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        try {

            int slabqty = productInfo.minOrderQty;

            CartProductBean productBean = new CartProductBean();
            productBean.productId = productId;
            productBean.quantity=(slabqty==0?1:slabqty);

            if(productInfo.productOptions!=null && productInfo.productOptions.size()>0) {
                JSONObject variantsJSON = ProductShareHelper.getInstance().buildVariantJson(productInfo.productOptions);
                if (AppUtils2.isNotEmpty(variantsJSON)) {
                    productBean.extras = variantsJSON;
                } else {
                    LoadingDialog.dismiss(loadingDialog);
                    if (dialog != null && dialog.isShowing()) {
                        Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                    } else {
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
                for (int i = 1; i < personalizedProducts.size(); i++) {
                    PersonalizeProductBean pp = personalizedProducts.get(i);
                    CartProductBean product = new CartProductBean();
                    product.productId = pp.productId;
                    product.quantity=(slabqty==0?1:slabqty);

                    if (pp.productOptions != null && pp.productOptions.size() > 0) {
                        JSONObject variantsJSON = ProductShareHelper.getInstance().buildVariantJson(pp.productOptions);
                        if (AppUtils2.isNotEmpty(variantsJSON)) {
                            product.extras = variantsJSON;
                        } else {
                            LoadingDialog.dismiss(loadingDialog);
                            if (dialog != null && dialog.isShowing()) {
                                Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                            } else {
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
                ExtendedWarranty extendedWarranty = productInfo.extendedWarranties.get(shippingAdapter.getSelectedPosition());
                if (extendedWarranty.checked) {
                    CartProductBean product = new CartProductBean();
                    product.productId = extendedWarranty.pid;
                    product.quantity=(slabqty==0?1:slabqty);
                    cartBean.products.add(product);
                }
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (buynNow) {
                if (isBuyNow && !productInfo.isGiftable
                        && (!AppUtils2.isNotEmpty(personalizedProducts) || personalizedProducts.size() <= 0)
                        && !vipGoldSwitch.isChecked())
                {
                    CartApi2.addToCartWithService(activity, this, productBean, cartBean, false, -1, false, 0,PAGE_SOURCE, "Product View",4);
                } else {
                    CartApi2.addToCart(activity, this, productBean, cartBean, true, -1, false, 0,PAGE_SOURCE, "Product View");
                }
            }else {
                LoadingDialog.dismiss(loadingDialog);
                ProductShareHelper.getInstance().openCartProductDetails(activity, productBean, productInfo);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    private void setupRecommendations(List list, int status) {
        if (isAdded()) {
            HomeAdapter homeAdapter = new HomeAdapter(getActivity(), list, this, 0, false, "", false, 0, "PDP", false, null);
            dynamicContentRecycler.setAdapter(homeAdapter);
            dynamicContentRecycler.setItemAnimator(new DefaultItemAnimator());
        }

    }

    private void displaySalesBoosterPrimary(SalesBoosterBean salesBoosterBean, int status) {
        showSalesBooster(salesBoosterBean, true);
    }
    private void showShippingCharge(ShippingChargeBean shippingChargeBean) {
        View view = getView();
        if (view == null || shippingChargeBean == null) return;

        if (shippingChargeBean.totalShippingAmount == 0) {
            bestPriceView.setText(Html.fromHtml("<b><font color='#43ce97'> Free Shipping</font></b>"));
            emiInfoView.setText(getContext().getString(R.string.shipping_charges_1) + " Free");
        } else {
            bestPriceView.setText(Html.fromHtml(activity.getResources().getString(R.string.shipping_charges_1)
                    + " <b><font color='black'>" + activity.getResources().getString(R.string.rupee_symbol) + " " + AppUtils2.formatThousands(shippingChargeBean.totalShippingAmount) + "</font></b>"));
            emiInfoView.setText(activity.getResources().getString(R.string.shipping_fee) + " " + activity.getResources().getString(R.string.rupee_symbol));
            emiInfoView.append(shippingChargeBean.totalShippingAmount + "");
            emiInfoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_16dp, 0);
        }

        shippingFeeBlock.setVisibility(View.VISIBLE);
        emiInfoView.setOnClickListener(v -> {
            toggleOffers(v);
        });
        loadingBar.setVisibility(View.GONE);
        pincodeButton.setVisibility(View.VISIBLE);
        buyButtonLayout.setVisibility(View.VISIBLE);
    }
    private void buyNow(String productId) {
        isBuyNow = true;
        addToCart(productId, true);
    }

    private void showLikersDialog(ArrayList arrayList, int status) {
        LoadingDialog.dismiss(loadingDialog);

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

            if (PrefsHelper.getInt(activity, "tooltip_count", 0) < 3) {
                rootView.findViewById(R.id.rl_wa_tooltip).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.rl_wa_tooltip).setVisibility(View.GONE);
            }

            rootView.findViewById(R.id.iv_wa_tooltip_cross).setOnClickListener(v -> hideWhatsAppTooltip(rootView, v));

            new Handler().postDelayed(() -> showVariantPopup(rootView), 5000L);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void onMerchantInfoLoaded(View view, MerchantInfoBean merchantInfoBean, int status) {
        if (isAdded()) {
            bindSellerInfo(merchantInfoBean, view);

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

        if (isCriteo || isFacebook || isSms) {
            VeldaniaApiClient.getInstance().fetchSalesBooster(getActivity(), productInfo.productName,
                    (result, requestId) -> displaySalesBoosterSecondary(result, requestId));
        }
    }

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
                    iv_badgeIconInfo.setTag(ProductShareHelper.getInstance().getSuretyBadgeInfo(activity, badgesInfo.imageIdentifier, badgesInfo.engText));
                    if (!AppUtils2.isNotEmpty(badgesInfo.engText)) {
                        iv_badgeIconInfo.setVisibility(View.INVISIBLE);
                    }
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
                tvtitle.setText(personalizedProductBean.productName);
                RequestManager.loadImageWithPlaceholder(getActivity(),personalizedProductBean.imageUrl,iv, R.drawable.loading_icon, R.drawable.loading_icon);
                showProductOptions(v.findViewById(R.id.rv_sbvariant), personalizedProductBean.productOptions, true);
                index++;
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
                String imgUrl = tags[0];
                if (AppUtils2.isNotEmpty(imgUrl)) {
                    RequestManager.loadImageWithPlaceholder(getActivity(),imgUrl,iv, R.drawable.loading_icon, R.drawable.loading_icon);
                }
            }
            showProductOptions(v.findViewById(R.id.rv_sbvariant), productInfo.productOptions, true);
            group.addView(v);
        }

        dialog = new BottomSheetDialog(activity);
        personalizeSheet = dialog;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
        dialog.setContentView(bottomSheetView);
        bottomSheetView.findViewById(R.id.iv_cross).setOnClickListener(v -> dismissPersonalizeSheet(v));

        bottomSheetView.findViewById(R.id.tv_continue).setOnClickListener(v -> {
            updateStatus(productId, buyNow, v);
        });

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

        if (resultMap == null || resultMap.isEmpty())
            return;

        if (AppUtils2.isNotEmpty(resultMap.get("failed"))) {
            try {
                Toast.makeText(activity, (CharSequence) resultMap.get("failed"), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        btnBuyNow.setVisibility(View.GONE);
        addressSection.setVisibility(View.VISIBLE);
        friendThanksView.setText("Thanks! Your Friend got " + activity.getResources().getString(R.string.rupee_symbol) + friendsLikesInfo.discountPerLike + " Discount");
        comboTitleText.setText("You too can earn amazing like discount");

        AppUtils.clearLikerData(activity);

        flashTimer = new CountdownTimer(3, 7000L, 1000L);
        flashTimer.start();
    }

    private void displaySalesBoosterTertiary(SalesBoosterBean salesBoosterBean, int status) {
        showSalesBooster(salesBoosterBean, false);
    }
    private void showInternationalInfo() {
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

                        languageButton.setTag(1);

                        if (AppUtils2.isNotEmpty(badgesInfo)) {
                            int bid = badgeIconForType(badgesInfo.imageIdentifier);
                            badgeImageView.setImageResource(bid);
                        }

                        if (AppUtils2.isNotEmpty(productInfo.badges.get(i).hindiText)) {
                            languageButton.setVisibility(View.VISIBLE);
                        } else {
                            languageButton.setVisibility(View.GONE);
                        }

                        languageButton.setOnClickListener(new BadgeClickListener(this, hindiLabelView, englishLabelView, badgeTextView, badgesInfo));

                        badgeTextView.setText(productInfo.badges.get(i).engText);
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

            if (isShowBlock)
                badgesInfoBlock.setVisibility(View.VISIBLE);
        } else {
            badgesInfoBlock.setVisibility(View.GONE);
        }
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
    private boolean handleDoneAction(TextView textView, int actionId, KeyEvent keyEvent) {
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

        if (AppUtils2.isNotEmpty(productId)) {
            checkPincodeDelivery(view);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_product_found), Toast.LENGTH_SHORT).show();
            ((HomeActivity) activity).popLastFragment();
        }
    }

    private void loadCodInfo(String pincode) {
        if (!AppUtils2.isNotEmpty(pincode)) return;
        VeldaniaApiClient.getInstance().fetchCodInfo(
                activity,
                pincode,
                productId,
                (codInfoBean, code) -> showCodInfo(codInfoBean, code)
        );
    }
	ImageView shareImageView;

	LinearLayout bottomLayout;
	private RecyclerView itemsRecycler;

	private TextView brandView;
	private View dobSection;
	private RelativeLayout deliveryEstimateBlock;
	private RelativeLayout happyHourBlock;
	private TextView bestSellerText;
	private View offerBlock;

	private LinearLayout offersLayout;
	// COD BLOCK
	private RelativeLayout codBlock;
	private TextView listingPriceView;

	private TextView bulkDiscountText;

	private ImageView couponIconView;
	private ImageView offerIconView;
	private TextView couponView;
	private View bulkDiscountBlock;
	private TextView countdownTicker;
	private TextView buyNowForButton;
	private RelativeLayout countdownContainer;

	private TextView cluesBucksText;
	private View cbInfoIcon;
	private View termsAndConditionsLayout;

	private TextView pincode;
	private TextView warrantyTextView;

	private View buyButtonLayoutBottom;

	private EditText pincodeInput;

	private LinearLayout pagerIndicator;

	private View freeShippingTextArrow;

	private ViewPager imagePager;

	private View backButton;
	private View variantBlock;
	private LinearLayout deliveryInfoContainer;
	/**
	 * Price after CB, CB+ and coupon deductions, computed in applyCbDiscount; onAutoApplyCbChanged
	 * only stores the auto-apply preference as true while it is zero or more.
	 */
	private int payableAmount = 0;
	/**
	 * Copied from productInfo.hasVideos in bindProductInfo and reported by trackProductView.
	 */
	private boolean autoApplyFlag = false;

	private CountdownTimer badgeIconView;
	private ProductFeaturesBean featuresBean = null;
	private AppliedCBbean appliedCashback;

	/**
	 * Focus listener on the quantity field. On losing focus it parses the typed number, raises it
	 * to packSize, and caps it at the stock in productInfo.mrp, or at 999 when stock allows more.
	 * Example: packSize 2, stock 10 and typed 15 give 10 with the stock toast. Typed 1200 with
	 * stock 5000 gives 999. Typed 1 gives 2. Text that parses to 0 leaves minOrderQty unchanged
	 * and the field is reset to it.
	 */
	private void validateQuantity(View v, boolean hasFocus) {
		try {
			if (!hasFocus) {
				String quantityString = ((EditText) v).getText().toString();
				if(AppUtils2.isNotEmpty(quantityString) && NumberUtils.parseIntOrZero(quantityString) != 0) {
					int quantity = NumberUtils.parseIntOrZero(quantityString);
					quantity = (quantity < productInfo.packSize) ? productInfo.packSize : quantity;
					if (productInfo.minOrderQty != quantity) {
						if (quantity > productInfo.mrp) {
							quantity = productInfo.mrp;
							Toast.makeText(activity, "Only " + productInfo.mrp + " quantity left in stock.", Toast.LENGTH_LONG).show();
						} else if (quantity >= 999) {
							quantity = 999;
							((EditText) v).setText("" + 999);
							Toast.makeText(activity, "Maximum 999 quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
						} else if (quantity < productInfo.packSize) {
							quantity = productInfo.packSize;
						}
					}
					((EditText) v).setText("" + productInfo.minOrderQty);
					productInfo.minOrderQty = quantity;
				}
				((EditText) v).setText("" + productInfo.minOrderQty);
			}else{
				((EditText) v).setText("" + productInfo.minOrderQty);
				// On gaining focus the field is refilled with the stored quantity; for the
				// quantity EditText the cursor is then moved to the end so typing appends.
				if(v.getId() == R.id.et_variant_value){
					if(AppUtils2.isNotEmpty(((EditText) v).getText().toString().trim())) {
						((EditText) v).setSelection(((EditText) v).getText().toString().trim().length());
					}
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Callback of fetchPromotions. A booster offer inside the promotions is wrapped into a
	 * one-entry SalesBoosterBean so showSalesBooster can price it. With no such offer, one of
	 * three referrer names triggers a separate booster request. The happy-hour strip is updated in
	 * every case where promotions arrived.
	 */
	private void showPromotions(Promotions promotions, int quat) {
		if (isAdded()) {
			if (AppUtils2.isNotEmpty(promotions)) {
				if (AppUtils2.isNotEmpty(promotions.sbOffer)) {

					SalesBoosterBean salesBoosterBean = new SalesBoosterBean();
					List<SaleBoosterData> saleBoosterDataList = new ArrayList<>();
					saleBoosterDataList.add(promotions.sbOffer);
					salesBoosterBean.visitor = saleBoosterDataList;
					showSalesBooster(salesBoosterBean, false);
				} else if (AppUtils2.isNotEmpty(AppConfig.pendingReferrer) && ("Criteo".equalsIgnoreCase(AppConfig.pendingReferrer) || "facebook".equalsIgnoreCase(AppConfig.pendingReferrer)
				|| "sms".equalsIgnoreCase(AppConfig.pendingReferrer)) ) {
					VeldaniaApiClient.getInstance().fetchSalesBooster(activity, productInfo.productId, (result, quat1) -> displaySalesBoosterQuaternary(result, quat1));
				}

				AppUtils.showHappyHours(activity, happyHourBlock, promotions.startTime, promotions.endTime, promotions.cbValue, promotions.cbTypeName, promotions.showTimer);
			}
		}
	}

	/**
	 * Rebuilds the slab table from scratch: a header row, then one row per bulk discount with
	 * range, price and shipping text. A row whose binding throws is logged and left out, and the
	 * block is hidden when there are no slabs.
	 */
	private void showBulkDiscountTable() {
		if (AppUtils2.isNotEmpty(productInfo.bulkDiscounts)) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				bulkDiscountTable.removeAllViews();
				View tableRow = inflater.inflate(R.layout.layout_bulkdiscount_table_header, bulkDiscountTable, false);
				bulkDiscountTable.addView(tableRow);
				for (int i = 0; i < productInfo.bulkDiscounts.size(); i++) {
					BulkDiscount bulkDiscount = productInfo.bulkDiscounts.get(i);
					TableRow row = (TableRow) inflater.inflate(R.layout.layout_row_bulkdiscount_table, bulkDiscountTable, false);
					row.setBackgroundColor(activity.getResources().getColor(R.color.white));
					try {
						TextView tv = row.findViewById(R.id.tv_qty_range);
						tv.setText(bulkDiscount.qtyRange);
						tv = row.findViewById(R.id.tv_price);
						tv.setText("₹ " + bulkDiscount.price);
						tv = row.findViewById(R.id.tv_shipping_charge);
						tv.setText(bulkDiscount.shippingCharge);
						bulkDiscountTable.addView(row);
					} catch (Exception e) {
						LogUtils.logException(e);
					}
				}
			}
			bulkDiscountBlock.setVisibility(View.VISIBLE);
		} else {
			bulkDiscountBlock.setVisibility(View.GONE);
		}
	}


	/**
	 * Pincode check from the delivery input. Empty text and any length other than 6 stop with a
	 * toast, so "56001" is rejected. A valid pincode is saved as pinCodeForZone, the button is
	 * swapped for the progress bar, and the COD and delivery blocks are hidden until the responses
	 * refill them.
	 */
	private void checkPincode() {
		try {
			final String pinCode = pincodeInput.getText().toString().trim();
			if (pinCode.equals("")) {
				Toast.makeText(activity, "Please enter the pincode", Toast.LENGTH_SHORT).show();
			} else if (pinCode.length() != 6) {
				Toast.makeText(activity, activity.getResources().getString(R.string.pin_code_must_be_6_digit), Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences.Editor prefsEditor = PrefsHelper.getPrefs(activity).edit();
				prefsEditor.putString("pinCodeForZone", pinCode);
				pincodeButton.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				// handleDeliveryResult receives this result; status 0 continues to the delivery
				// lookup, and any other status brings the button back.
				NetworkRequests.applyPincode(activity, pinCode, false, (result, quat) -> handleDeliveryResult(pinCode, result, quat));
				prefsEditor.apply();
				pincode.setText(pinCode);
				codBlock.setVisibility(View.GONE);
				buyButtonLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// A failure anywhere above restores the button and hides the progress bar, so the user
			// can try again.
			LogUtils.logException(e);
			pincodeButton.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Minus button of the quantity stepper. The step is productInfo.deliveryDate parsed as an int.
	 * Example: quantity 6 and step 2 give 4. Quantity 7 and step 3 give 4, which is not a multiple
	 * of 3, so 7 is kept. A step of 0 changes nothing. The result is never below packSize.
	 */
	private void decrementQuantity(View v) {
		if (productInfo != null) {
			int quantity = productInfo.minOrderQty;
			quantity = quantity - NumberUtils.parseIntOrZero(productInfo.deliveryDate);
			quantity = (NumberUtils.parseIntOrZero(productInfo.deliveryDate) == 0 || quantity % NumberUtils.parseIntOrZero(productInfo.deliveryDate) == 0) ? quantity : productInfo.minOrderQty;
			quantity = (quantity < productInfo.packSize) ? productInfo.packSize : quantity;
			productInfo.minOrderQty = quantity;
			contactEditText.setText("" + quantity);
		}
	}


	private void onVideoTapped(String videoUrl, View view) {
		if (isAdded() && getActivity() != null) {
			AnalyticsTracker.trackHome(activity, "pdp video tapped", "PDP|Click|VideoReviewSection");
			openVideo(videoUrl);
		}
	}

	/**
	 * Fills the extended warranty list only for products with isNew set; the adapter is kept both
	 * as shippingAdapter, read by addToCart, and as warrantyAdapter, read by onCartClicked.
	 */
	private void setupWarranty() {
		if (AppUtils2.isNotEmpty(productInfo.extendedWarranties) && productInfo.extendedWarranties.size() > 0 && productInfo.isNew) {
			shippingAdapter = new ExtendedWarrantyAdapter(activity, this, productInfo);
			warrantyAdapter = shippingAdapter;
			AppUtils.setRecyclerLayoutManager(activity, itemsRecycler, 2);
			itemsRecycler.setAdapter(shippingAdapter);
			dobSection.setVisibility(View.VISIBLE);
		} else {
			dobSection.setVisibility(View.GONE);
		}
		// The count row lists the other choices. With three warranties it reads "Select from 2
		// other Warranty", and with one or none the row is hidden. extendedWarranties must be
		// non-null here; bindProductDetails only calls this method when the list is non-empty.
		if (productInfo.extendedWarranties.size() <= 1) {
			countdownContainer.setVisibility(View.GONE);
		} else {
			countdownContainer.setVisibility(View.VISIBLE);
			codView.setText("Select from " + (productInfo.extendedWarranties.size() - 1) + " other Warranty");
		}
		buyNowForButton.setOnClickListener(view -> onCartClicked(view));
		countdownContainer.setOnClickListener(view -> onWarrantyRemoveClicked(view));
	}

	/**
	 * The argument is the pincode. It is tracked, and then the delivery info for this product and
	 * pincode is requested; empty input does nothing.
	 */
	private void fetchVariantDetails(String variantKey) {
		if (!AppUtils2.isNotEmpty(variantKey))
			return;
		ProductTrackingEvents.trackPincodeCheck(activity);
		VeldaniaApiClient.getInstance().fetchDeliveryInfo(activity, variantKey, productId, (result, quat) -> handleDeliveryInfo(variantKey, result, quat));
	}

	/**
	 * Plus button of the quantity stepper, using the same step rule as decrementQuantity. The 999
	 * ceiling is checked before the stock in productInfo.mrp. Example: quantity 4, step 2 and
	 * stock 5 give 6, which is over stock, so 5 is stored with the stock toast.
	 */
	private void incrementQuantity(View v) {
		if (productInfo != null) {
			int quantity = productInfo.minOrderQty;
			final int stockLeft = productInfo.mrp;
			quantity = quantity + NumberUtils.parseIntOrZero(productInfo.deliveryDate);
			quantity = (NumberUtils.parseIntOrZero(productInfo.deliveryDate) == 0 || quantity % NumberUtils.parseIntOrZero(productInfo.deliveryDate) == 0) ? quantity : productInfo.minOrderQty;
			if (quantity > 999) {
				quantity = 999;
				productInfo.minOrderQty = quantity;
				contactEditText.setText("" + quantity);
				Toast.makeText(activity, "Maximum 999 quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
			} else if (quantity > stockLeft) {
				quantity = stockLeft;
				productInfo.minOrderQty = quantity;
				contactEditText.setText("" + quantity);
				Toast.makeText(activity, "Only " + productInfo.mrp + " quantity left in stock.", Toast.LENGTH_LONG).show();
			} else {
				productInfo.minOrderQty = quantity;
				contactEditText.setText("" + quantity);
			}
		}
	}

	/**
	 * Callback of getProductText with the raw response text. A successful response names a review
	 * video URL and a type. The type decides how the media list in productInfo.tags is extended:
	 * "G" inserts the URL into the gallery, and "R" fills the separate video review block.
	 */
	private void loadVideoMedia(String resultYoutubeID, int quat) {
		String youtubeID = "";
		String youtubeVideoType = "";
		if (isAdded()) {
			try {
				if (AppUtils2.isNotEmpty(resultYoutubeID) && !"failure".equalsIgnoreCase(resultYoutubeID)) {
					try {
						JSONObject response = new JSONObject(resultYoutubeID);
						// See if a error occurred
						if (JsonUtils.optInt("status", response) == 0 && "sucess".equalsIgnoreCase(JsonUtils.optString("message", response))) {
							JSONObject dataObject = JsonUtils.optJsonObjectAt(JsonUtils.getJsonArray("data", response), 0);
							youtubeID = JsonUtils.optStringAt(0, JsonUtils.getJsonArray("url", dataObject));
							youtubeVideoType = JsonUtils.optString("type", dataObject);
						}
					} catch (Exception e) {
						LogUtils.logException(e);
					}


					// youtubeID starts as "" and only becomes null when the lookup above returns
					// null for the url entry; a failed status or message check leaves it as "",
					// which skips this branch.
					if (youtubeID == null) {

						String[] thumbnailUrls = productInfo.tags;
						if (AppUtils2.isNotEmpty(productInfo.unboxingVideos)) {
							// Makes room for one unboxing video right after the first image.
							// Example: tags {a, b, c} with video v become {a, v, b, c}. If no
							// entry has showOnPdp "2" and content type video, the original array
							// is put back unchanged.
							productInfo.tags = new String[thumbnailUrls.length + 1];
							productInfo.tags[0] = thumbnailUrls[0];

							boolean isVideo = false;
							for (int i = productInfo.unboxingVideos.size() - 1; i >= 0; i--) {
								UnBoxingVideosBean videoItem = productInfo.unboxingVideos.get(i);
								if (videoItem.showOnPdp.equalsIgnoreCase("2") && videoItem.contentType.equalsIgnoreCase("video")) {
									isVideo = true;
									productInfo.tags[1] = videoItem.url;
									break;
								}
							}
							//Copy remaining images
							if (isVideo) {
								for (int i = 2; i < productInfo.tags.length; i++) {
									productInfo.tags[i] = thumbnailUrls[i - 1];
								}
							} else {
								productInfo.tags = thumbnailUrls;
							}


							// Have to add an image
							String[] copyFrom_ = productInfo.tags;            //Copy images till now


							String videoImage = null;
							int initialTagLength = 0;
							// Searches demoVideos from the end for an image marked showOnPdp "2"
							// and appends it after the current tags. Example: {a, v, b, c} with
							// image i becomes {a, v, b, c, i}. initialTagLength is the length
							// before growing, so it is also the index of the new slot.
							for (int i = productInfo.demoVideos.size() - 1; i >= 0; i--) {
								UnBoxingVideosBean videoImageItem = productInfo.demoVideos.get(i);
								initialTagLength = productInfo.tags.length;
								if (videoImageItem.showOnPdp.equalsIgnoreCase("2") && videoImageItem.contentType.equalsIgnoreCase("image")) {
									productInfo.tags = new String[initialTagLength + 1];
									videoImage = videoImageItem.url;
									break;
								}
							}
							if (AppUtils2.isNotEmpty(videoImage)) {
								for (int i = 0; i < initialTagLength; i++) {
									productInfo.tags[i] = copyFrom_[i];
								}
								productInfo.tags[initialTagLength] = videoImage;
							}
						}
						// The indicators are cleared before the pager is rebuilt, because
						// createPageIndicators only appends. imageIndex is recomputed for the new
						// list.
						pagerIndicator.removeAllViews();
						for (int i = 0; i < productInfo.tags.length; i++) {
							String name = productInfo.tags[i];
							if (AppUtils2.isNotEmpty(name) && (productInfo.tags[i].contains(".mp4") || productInfo.tags[i].contains(".3gp") || !productInfo.tags[i].startsWith("http"))) {
								// Detected a video or unboxing video
								imageIndex = 1;
								break;
							} else {
								imageIndex = 0;
							}
						}
						setupImagePager();
					}
					if (youtubeID != null && youtubeID.contains("youtube.com")) {
						youtubeID = AppUtils.extractYoutubeId(youtubeID);

					}

					// Type "G" puts the review video URL at index 1, and when unboxing videos
					// exist, the last marked video at index 2, shifting the remaining images back.
					// Example: {a, b, c} with URL Y and video v give {a, Y, v, b, c}. Without
					// unboxing videos the result is {a, Y, b, c}.
					if (AppUtils2.isNotEmpty(youtubeVideoType) && youtubeVideoType.equalsIgnoreCase("G")) {

						String[] thumbnailUrls = productInfo.tags;
						String[] copyFrom = new String[thumbnailUrls.length];
						if (AppUtils2.isNotEmpty(productInfo.unboxingVideos)) {
							productInfo.tags = new String[thumbnailUrls.length + 2];
							productInfo.tags[0] = thumbnailUrls[0];
							productInfo.tags[1] = youtubeID;

							for (int i = productInfo.unboxingVideos.size() - 1; i >= 0; i--) {
								UnBoxingVideosBean videoItem = productInfo.unboxingVideos.get(i);
								if (videoItem.showOnPdp.equalsIgnoreCase("2") && videoItem.contentType.equalsIgnoreCase("video")) {
									productInfo.tags[2] = videoItem.url;
									break;
								}
							}
							for (int i = 3; i < productInfo.tags.length; i++) {
								productInfo.tags[i] = thumbnailUrls[i - 2];
							}
						} else {
							productInfo.tags = new String[thumbnailUrls.length + 1];
							productInfo.tags[0] = thumbnailUrls[0];
							productInfo.tags[1] = youtubeID;

							for (int i = 2; i < productInfo.tags.length; i++) {
								productInfo.tags[i] = thumbnailUrls[i - 1];
							}
						}
						pagerIndicator.removeAllViews();
						for (int i = 0; i < productInfo.tags.length; i++) {
							String name = productInfo.tags[i];
							if (AppUtils2.isNotEmpty(name) && (productInfo.tags[i].contains(".mp4") || productInfo.tags[i].contains(".3gp") || !productInfo.tags[i].startsWith("http"))) {
								// Detected a video or unboxing video
								imageIndex = 1;
								break;
							} else {
								imageIndex = 0;
							}
						}
						setupImagePager();
					}

					// Type "R" shows the separate video review block. A URL on either of the two
					// CDN hosts checked here uses the first product image as its thumbnail and
					// opens the URL itself. Any other value is treated as a video id, and its
					// thumbnail is loaded from the img.youtube.com address built below.
					if (AppUtils2.isNotEmpty(youtubeVideoType) && youtubeVideoType.equalsIgnoreCase("R")) {
						//show the video
						if (youtubeID != null && (youtubeID.toLowerCase().contains("cdn.store.example") || youtubeID.toLowerCase().contains("cdn1.store.example"))) {
							RequestManager.loadImageWithPlaceholder(getActivity(), productInfo.tags[0], shareImageView, R.drawable.loading_icon, R.drawable.loading_icon);
							bottomLayout.setVisibility(View.VISIBLE);
							bannerView.setVisibility(View.VISIBLE);
							String finalYoutubeID = youtubeID;
							shareImageView.setOnClickListener(view -> onVideoTapped(finalYoutubeID, view));
						} else {
							RequestManager.loadImageWithListener(activity, "https://img.youtube.com/vi/" + youtubeID + "/0.jpg", shareImageView, new VideoReviewImageListener(this, youtubeID));
						}
					} else {
						bottomLayout.setVisibility(View.GONE);
					}
				} else {
					bottomLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				bottomLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the offers block collapsed. The arrow tag is reset to the down arrow, which is the
	 * state toggleOffersExpand expects first. The "more" toggle is only visible when there are at
	 * least two promotions.
	 */
	private void setupPromotions() {
		if (productInfo != null && productInfo.promotions != null && !productInfo.promotions.isEmpty()) {
			offerBlock.setVisibility(View.VISIBLE);
			if (productInfo.promotions.size() > 1) {
				bestSellerText.setVisibility(View.VISIBLE);
			} else {
				bestSellerText.setVisibility(View.GONE);
				moreArrow.setVisibility(View.GONE);
			}
			moreArrow.setTag(String.valueOf(R.drawable.ic_down_arrow));

			showOffers(1);
		} else {
			offerBlock.setVisibility(View.GONE);
			bestSellerText.setVisibility(View.GONE);
		}
		bestSellerText.setOnClickListener(view -> toggleOffersExpand(view));
	}

	/**
	 * Like flow entry point. When the phone_verify preference must be "1" first, an unverified
	 * user is sent to VerifyOtpActivity with request code 113, and onActivityResult calls this
	 * method again on success.
	 */
	private void handleLikeClick() {
		if (selectedIndex >= 1) {
			selectedIndex = 0;
			return;
		}
		if (PrefsHelper.getBoolean(activity, "verify_phone_before_like", false)) {
			if (PrefsHelper.getString(activity, "phone_verify", "").equals("1")) {
				loadLikerList();
			} else {
				Intent verifyInt = new Intent(activity, VerifyOtpActivity.class);
				verifyInt.putExtra("is_from_get_friends_verify_phone", true);
				verifyInt.putExtra("verify_otp_type", 1);

				activity.startActivityForResult(verifyInt, 113);
			}
		} else {
			loadLikerList();
		}

	}

	/**
	 * Tap on the COD text. When the text is neither unavailable message, it hides the freight
	 * message and flips the eCOD tooltip divider on each tap.
	 */
	private void toggleCodDetails(View v) {
		if (!codText.getText().equals(getString(R.string.ecash_on_delivery_not_available)) && !codText.getText().equals(getString(R.string.cash_on_delivery_not_available))) {
			codDetailsSection.setVisibility(View.GONE);
			if (bannerDivider.getVisibility() == View.VISIBLE) {
				bannerDivider.setVisibility(View.GONE);
			} else {
				bannerDivider.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Jumps the gallery to a video. Pager pages are one ahead of tags, so tag i is shown at item i
	 * + 1. Example: tags {img, img, vid} with pageCount 1 skip index 1, find the video at 2 and
	 * select item 3. The repeated search from 0 then selects item 3 again. Auto-slide is cancelled
	 * so it does not move the pager away.
	 */
	private void scrollToNextMedia(View view) {
		try {
			// Set as soon as any entry is skipped; the search is then repeated from the start
			boolean searchNextVideo = false;
			for (int i = pageCount; i < productInfo.tags.length; i++) {
				// Find next video
				if (AppUtils2.isNotEmpty(productInfo.tags[i]) && (isVideoUrl(productInfo.tags[i]) || !productInfo.tags[i].startsWith("http"))) {
					cancelCountdown();
					imagePager.setCurrentItem(i + 1, true);
					refreshPageIndicators(i + 1);
					break;
				}
				searchNextVideo = true;
			}
			if(searchNextVideo){
				for (int i = 0; i < productInfo.tags.length; i++) {
					// Find next video
					if (AppUtils2.isNotEmpty(productInfo.tags[i]) && (isVideoUrl(productInfo.tags[i]) || !productInfo.tags[i].startsWith("http"))) {
						cancelCountdown();
						imagePager.setCurrentItem(i + 1, true);
						refreshPageIndicators(i + 1);
						break;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    private TextView discountView;
    private TextView reviewsCountText;
    private TextView badgeTextView;
    private ImageView codIcon;
    private TextView codLabel;
    private ImageView greenTick;
    private TextView offerCountText;
    private TextView colorView;
    private RatingBar productRating;
    private LinearLayout featuresContainer;
    TextView savingsText;
    private View codSection;
    private View notifyLayout;
    private View descSection;
    private LinearLayout directBuyLayout;
    private TextView cashbackView;
    private View emiSection2;
    private TextView reviewCount;
    private RatingBar ratingBar;
    private TextView featureTitle;
    private ProductImagePagerAdapter galleryAdapterRef;
    private CountdownTimer saleTimer;
    private TextView featureButton;
    private CountdownTimer longTimer;
    private RelativeLayout headerContainer;
    private LinearLayout orderSection;
    private TextView circleRating;
    private TextView codText2;
    private RatingBar productRatings;
    private TextView pricePerUnitView;
    private View bannerView2;
    private TextView reviewCountAlt;
    private TableLayout detailsTable;
    private TextView ratingsSummaryText;
    private TextView imageReviewsTitle;
    private View bottomCartSection;
    private View bottomDivider;
    private RelativeLayout eligibleCodLayout;
    private TextView ratingCount;
    private View productInfoSection;
    private View stickyHeader;
    private boolean dataLoaded = false;

    /**
     * Rebuilds the condition table, one row per condition. A row with highlight "1" gets the red
     * background and also sets the heading text to "Product Condition : " plus its first column.
     * Otherwise the first row is teal and the rest grey. The fourth column and its line are always
     * hidden.
     */
    private void populateConditionTable() {
        try {
            if (AppUtils2.isNotEmpty(productInfo.conditions)) {
                detailsTable.removeAllViews();
                List<ProductCondition> mainOffersList = productInfo.conditions;
                for (int i = 0; i < mainOffersList.size(); i++) {
                    ProductCondition mainLineItem = mainOffersList.get(i);

                    TableRow tr = (TableRow) LayoutInflater.from(activity).inflate(R.layout.layout_row_product_condition_table, detailsTable, false);
                    final TextView type1;
                    final TextView type2;
                    final TextView type3;
                    final TextView type4;
                    final View type4b;

                    type1 = (TextView) tr.findViewById(R.id.tv_type1);
                    type2 = (TextView) tr.findViewById(R.id.tv_type2);
                    type3 = (TextView) tr.findViewById(R.id.tv_type3);
                    type4 = (TextView) tr.findViewById(R.id.tv_type4);
                    type4b = tr.findViewById(R.id.type4Line);

                    if ("1".equalsIgnoreCase(mainLineItem.highlight)) {
                        bottomPriceText.setText("Product Condition" + " : " + mainLineItem.type1);
                        tr.setBackground(activity.getResources().getDrawable(R.drawable.border_table_row_redbg));
                        type1.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        type2.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        type3.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        type4.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

                        type1.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        type2.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        type3.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        type4.setTextColor(activity.getResources().getColor(R.color.black_primary));
                    } else if (i == 0) {
                        tr.setBackground(activity.getResources().getDrawable(R.drawable.border_table_row_teal));
                        type1.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        type2.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        type3.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        type4.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

                        type1.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        type2.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        type3.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        type4.setTextColor(activity.getResources().getColor(R.color.black_primary));
                    } else {
                        tr.setBackground(activity.getResources().getDrawable(R.drawable.border_table_row_view));
                        type1.setTextColor(activity.getResources().getColor(R.color.text_grey));
                        type2.setTextColor(activity.getResources().getColor(R.color.text_grey));
                        type3.setTextColor(activity.getResources().getColor(R.color.text_grey));
                        type4.setTextColor(activity.getResources().getColor(R.color.text_grey));
                    }
                    try {
                        type1.setText(mainLineItem.type1);
                        type2.setText(mainLineItem.type2);
                        type3.setText(mainLineItem.type3);
                        type4.setVisibility(View.GONE);
                        type4b.setVisibility(View.GONE);
                        detailsTable.addView(tr);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                conditionLabel.setVisibility(View.VISIBLE);
            } else {
                conditionLabel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Builds the gallery only when both tags and productName are present. The adapter is given the
     * tags, and item 1 is selected, so the first real image shows. The wrap logic in
     * onPageScrolled2 treats page 0 and the last page as extra edge pages.
     */
    private void setupImagePager() {
        if (AppUtils2.isNotEmpty(productInfo.tags) &&
                AppUtils2.isNotEmpty(productInfo.productName)) {
            headerContainer.setVisibility(View.VISIBLE);
            galleryAdapterRef = new ProductImagePagerAdapter(activity, productInfo.tags, productInfo.isGiftable, productInfo.productName, productInfo.offerCount);
            // A rebuild drops the page listener of the last build.
            imagePager.clearOnPageChangeListeners();
            imagePager.setAdapter(galleryAdapterRef);
            imagePager.setCurrentItem(1, false);

            // With one image or none, the indicator row is hidden and no page listener or
            // auto-slide is started.
            if (productInfo.tags.length <= 1) {
                pagerIndicator.setVisibility(View.INVISIBLE);
                return;
            }
            pagerIndicator.setVisibility(View.VISIBLE);
            createPageIndicators();

            imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    onPageScrolled2(state);
                }

                @Override
                public void onPageScrolled(int position, float offset, int offsetPx) {
                    // Runs on every scroll callback while a page moves, so the stock and button
                    // state is reapplied many times during a single swipe.
                    updateStockView();
                }

                @Override
                public void onPageSelected(int position) {
                    refreshPageIndicators(position);
                }
            });
            // Each rebuild starts a new auto-slide timer and assigns it to countdownTimer.
            startAutoSlide();
        }
    }

    /**
     * Callback of fetchEmiOptions. The bean is saved even when empty, and the EMI line shows
     * emiTitle as a number with at most one decimal: "1249.567" becomes "1,249.6" under an English
     * locale. If emiTitle does not parse as a double, formatPrice formats the raw text instead.
     */
    private void showEmi(EMIBean emiBean, int type) {
        if (isAdded()) {
            this.emiBean = emiBean;
            if (AppUtils2.isNotEmpty(emiBean) && AppUtils2.isNotEmpty(this.emiBean.emiTitle)) {
                try {
                    colorView.setVisibility(View.VISIBLE);
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(1);
                    colorView.setText("EMI Start at " + activity.getResources().getString(R.string.rupee_symbol) + df.format(Double.parseDouble(this.emiBean.emiTitle)));
                } catch (Exception e) {
                    LogUtils.logException(e);
                    colorView.setText("EMI Start at " + activity.getResources().getString(R.string.rupee_symbol) + AppUtils2.formatPrice(this.emiBean.emiTitle));
                }
            } else {
                colorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tapping the notify-me button opens OutOfStockDialog for the notify layout.
     */
    private void showSizeGuide(View view) {
        new OutOfStockDialog().showOutOfStockDialog(activity, notifyLayout);
    }

    /**
     * Binds the ratings block from offersBean. The average shows only when it does not format to
     * "0", and the star bars read productInfo.thumbnailUrl parsed as a float. The summary line
     * joins totals: 12 ratings and 5 reviews give "12 ratings | 5 reviews". Only 5 reviews gives "
     * | 5 reviews".
     */
    private void setupRatings(View view) {
        if (AppUtils2.isNotEmpty(offersBean.averageRating) && !AppUtils2.formatDecimal(offersBean.averageRating).equalsIgnoreCase("0")) {
            ratingCount.setText(AppUtils2.formatDecimal(offersBean.averageRating));
            ratingCount.setVisibility(View.VISIBLE);
            reviewCount.setText(AppUtils2.formatDecimal(offersBean.averageRating));
            reviewCount.setVisibility(View.VISIBLE);
            try {
                productRating.setRating(NumberUtils.parseFloatOrZero(productInfo.thumbnailUrl));
                productRating.setVisibility(View.VISIBLE);
                ratingBar.setRating(NumberUtils.parseFloatOrZero(productInfo.thumbnailUrl));
                ratingBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                productRating.setRating(0);
                ratingBar.setRating(0);
                LogUtils.logException(e);
            }
        }
        String TAG1;
        boolean AddedTotal;
        if (offersBean.totalRatings > 0) {
            ratingCountText.setText(" (" + offersBean.totalRatings + ")");
            ratingCountText.setVisibility(View.VISIBLE);
            TAG1 = offersBean.totalRatings + " ratings";
            AddedTotal = true;
        } else {
            ratingCountText.setVisibility(View.GONE);
            TAG1 = "";
            AddedTotal = false;
        }

        if (offersBean.totalReviews > 0) {
            reviewsCountText.setText(offersBean.totalReviews + " Reviews");
            reviewsCountText.setVisibility(View.VISIBLE);
            if (AddedTotal) {
                discountView.setVisibility(View.VISIBLE);
            } else {
                discountView.setVisibility(View.GONE);
            }
            TAG1 = TAG1 + " | " + offersBean.totalReviews + " reviews";
        } else {
            reviewsCountText.setVisibility(View.GONE);
        }
        if (AppUtils2.isNotEmpty(TAG1)) {
            cashbackView.setText(TAG1);
            cashbackView.setVisibility(View.VISIBLE);
        }

        Ratingbar ratingbarFiveStar = (Ratingbar) view.findViewById(
                R.id.rb_fivestar_default);
        Ratingbar ratingbarFourStar = (Ratingbar) view.findViewById(
                R.id.rb_fourstar_default);
        Ratingbar ratingbarThreeStar = (Ratingbar) view.findViewById(
                R.id.rb_threestar_default);
        Ratingbar ratingbarTwoStar = (Ratingbar) view.findViewById(
                R.id.rb_twostar_default);
        Ratingbar ratingbarOneStar = (Ratingbar) view.findViewById(
                R.id.rb_onestar_default);

        Ratingbar ratingbarFiveStaractual = (Ratingbar) view.findViewById(R.id.rb_fivestar);
        Ratingbar ratingbarFourStaractual = (Ratingbar) view.findViewById(R.id.rb_fourstar);
        Ratingbar ratingbarThreeStaractual = (Ratingbar) view.findViewById(R.id.rb_threestar);
        Ratingbar ratingbarTwoStaractual = (Ratingbar) view.findViewById(R.id.rb_twostar);
        Ratingbar ratingbarOneStaractual = (Ratingbar) view.findViewById(R.id.rb_onestar);

        TextView tv_fivestarcount = (TextView) view.findViewById(R.id.tv_fivestarcount);
        TextView tv_fourstarcount = (TextView) view.findViewById(R.id.tv_fourstarcount);
        TextView tv_threestarcount = (TextView) view.findViewById(R.id.tv_threestarcount);
        TextView tv_twostarcount = (TextView) view.findViewById(R.id.tv_twostarcount);
        TextView tv_onestarcount = (TextView) view.findViewById(R.id.tv_onestarcount);

        /* circle bar view */
        int totalRating;
        // The circle animation target is 72 times the average rating: an average of 4.5 gives 324,
        // and a missing bean gives 0.
        totalRating = AppUtils2.isNotEmpty(offersBean) ? (int) (72 * offersBean.averageRating) : 0;

        RatingCircleAnimation animation = new RatingCircleAnimation(ratingCircle, totalRating);
        animation.setDuration(1500);
        ratingCircle.startAnimation(animation);

        if (AppUtils2.isNotEmpty(offersBean))
            circleRating.setText("" + AppUtils2.formatDecimal(offersBean.averageRating));

        HashMap<String, Integer> mapOfRating = offersBean.detailRating;
        int localTotalRating = ProductShareHelper.getInstance().getMaxIntValue(offersBean.detailRating);

        // The star breakdown update is posted to a later UI-thread message rather than run inline.
        // It receives the detailRating map and the value getMaxIntValue returns for it.
        ratingbarFiveStar.post(() -> animateRatingBars(ratingbarFiveStar, ratingbarFourStar, ratingbarThreeStar, ratingbarTwoStar, ratingbarOneStar, mapOfRating, tv_onestarcount, ratingbarOneStaractual, localTotalRating, tv_twostarcount, ratingbarTwoStaractual, tv_threestarcount, ratingbarThreeStaractual, tv_fourstarcount, ratingbarFourStaractual, tv_fivestarcount, ratingbarFiveStaractual));

        if (AppUtils2.isNotEmpty(productInfo.demoVideos)) {
            badgeTextView.setVisibility(View.VISIBLE);
            String text = "<font color=#000000>Images</font> <font color=#757575>(" + productInfo.demoVideos.size() + ")</font>";
            badgeTextView.setText(Html.fromHtml(text));
        } else {
            badgeTextView.setVisibility(View.GONE);
        }
        if (AppUtils2.isNotEmpty(productInfo.unboxingVideos)) {
            codLabel.setVisibility(View.VISIBLE);
            String text = "<font color=#000000>Videos</font> <font color=#757575>(" + productInfo.unboxingVideos.size() + ")</font>";
            codLabel.setText(Html.fromHtml(text));
        } else {
            codLabel.setVisibility(View.GONE);
        }
        codLabel.setOnClickListener(this::openCustomerVideos);
        badgeTextView.setOnClickListener(this::openCustomerImages);

        productRatings.setRating(offersBean.averageRating);
        ratingsSummaryText.setText(offersBean.totalRatings + " Ratings &");
        reviewCountAlt.setText(offersBean.totalReviews + " Reviews");

        // unboxingVideos and demoVideos must be non-null lists here, since their sizes are read
        // directly. Videos go to a horizontal list; images go to a two-row horizontal grid.
        if (productInfo.unboxingVideos.size() > 0) {
            deliveryContainer.setVisibility(View.VISIBLE);
            codText2.setText("Reviews with videos");
            LinearLayoutManager dealsLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            UnboxingMediaAdapter2 videos = new UnboxingMediaAdapter2(getActivity(), productInfo.unboxingVideos);
            dealsRecycler.setLayoutManager(dealsLayoutManager);
            dealsRecycler.setAdapter(videos);
        } else {
            deliveryContainer.setVisibility(View.GONE);
        }

        if (productInfo.demoVideos.size() > 0) {
            extraPanelView.setVisibility(View.VISIBLE);
            bannerView2.setVisibility(View.VISIBLE);
            imageReviewsTitle.setText("Reviews with images");
            GridLayoutManager relatedLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.HORIZONTAL, false);
            UnboxingMediaAdapter videos = new UnboxingMediaAdapter(getActivity(), productInfo.demoVideos);
            relatedLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // View type 1 takes one span and type 2 takes both spans of the two-span grid.
                    switch (videos.getItemViewType(position)) {
                        case 1:
                            return 1;
                        case 2:
                            return 2;
                        default:
                            return -1;
                    }
                }
            });
            relatedRecycler.setLayoutManager(relatedLayoutManager);
            relatedRecycler.setAdapter(videos);
        } else {
            extraPanelView.setVisibility(View.GONE);
            bannerView2.setVisibility(View.GONE);
        }
        if (productInfo.demoVideos.size() == 0 && productInfo.unboxingVideos.size() == 0) {
            bottomDivider.setVisibility(View.GONE);
        }
    }

    /**
     * saleTimer and longTimer get onFinish before cancel, so their end-of-timer changes (hiding
     * the timer views and the invite button, then updateLikesCountdown) still happen. flashTimer
     * is only cancelled, so its type 3 reload of the likes info does not fire.
     */
    private void cancelCountdowns() {
        if (saleTimer != null) {
            saleTimer.onFinish();
            saleTimer.cancel();
            saleTimer = null;
        }
        if (longTimer != null) {
            longTimer.onFinish();
            longTimer.cancel();
            longTimer = null;
        }
        if (flashTimer != null) {
            flashTimer.cancel();
            flashTimer = null;
        }
    }

    private void onFeatureClick(ProductFeaturesBean sectionsItem, View view) {
        openProductFeatures(sectionsItem);
    }

    private static void hideNotifyLayout(View view, View viewNoStock) {
        view.findViewById(R.id.notfiy_layout).setVisibility(View.GONE);
    }

    /**
     * Looks for a related option of type "f" or "g" (or optionTypeNew "g"). When one exists, it
     * fills rv_sbvariant with a SiblingAdapter and shows the variant block. The returned flag is
     * stored in insuranceSelected, which stops showProductOptions from hiding that block later.
     */
    private boolean isInsuranceAvailable(View view) {
        boolean isSB = false;
        if (productInfo != null && productInfo.relatedOptions != null && productInfo.relatedOptions.size() > 0) {
            ArrayList<ProductOptions> list = productInfo.relatedOptions;

            for (ProductOptions pros : list) {
                if ("f".equalsIgnoreCase(pros.optionType) || "g".equalsIgnoreCase(pros.optionType) || "g".equalsIgnoreCase(pros.optionTypeNew)) {
                    isSB = true;
                    break;
                }
            }

            if (isSB) {
                RecyclerView optionsList = (RecyclerView) view.findViewById(R.id.rv_sbvariant);
                SiblingAdapter siblingAdapter = new SiblingAdapter(activity, list, productId, productInfo.skuCode);
                AppUtils.setRecyclerLayoutManager(activity, optionsList, 2);
                optionsList.setAdapter(siblingAdapter);
                variantBlock.setVisibility(View.VISIBLE);
            } else {
                variantBlock.setVisibility(View.GONE);
            }
        } else {
            variantBlock.setVisibility(View.GONE);
        }
        return isSB;
    }

    private void showCodAvailable() {
        codIcon.setImageResource(R.drawable.ic_green_tick);
        // Distinguishes eCash on delivery from cash on delivery
        if (dataLoaded) {
            codText.setText(activity.getResources().getString(R.string.ecash_on_delivery_available));
        } else
            codText.setText(activity.getResources().getString(R.string.cash_on_delivery_available));
    }

    /**
     * Callback of fetchProductFeatures. The description web view height is 120dp, except for
     * skuCode "R", where it wraps its content. A key-feature string is shown as plain text;
     * otherwise productInfo.shareUrl is loaded as HTML, with a viewport header that keeps images
     * within the screen width.
     */
    private void showFeatureDescription(ProductFeaturesBean sectionsItem, int featureType) {
        if (isAdded()) {
            if (sectionsItem != null) {
                try {
                    if (productInfo.skuCode.equalsIgnoreCase("R")) {
                        descriptionWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    } else {
                        descriptionWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils2.dpToPxTyped(activity, 120)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppUtils2.isNotEmpty(sectionsItem)) {
                    if (AppUtils2.isNotEmpty(sectionsItem.productKeyFeatureStr)) {
                        featureTitle.setVisibility(View.VISIBLE);
                        descriptionWebView.setVisibility(View.GONE);
                        featureTitle.setText(sectionsItem.productKeyFeatureStr);
                        emiSection2.setVisibility(View.VISIBLE);
                    } else if (AppUtils2.isNotEmpty(productInfo) && AppUtils2.isNotEmpty(productInfo.shareUrl)) {
                        featureTitle.setVisibility(View.GONE);
                        descriptionWebView.setVisibility(View.VISIBLE);
                        descriptionWebView.loadDataWithBaseURL(null, "<head><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no'><style>img{ max-width: 100%;}</style></head>" + productInfo.shareUrl, "text/html; charset=utf-8", "UTF-8", null);
                        emiSection2.setVisibility(View.VISIBLE);
                    } else {
                        emiSection2.setVisibility(View.GONE);
                    }
                } else if (AppUtils2.isNotEmpty(productInfo) && AppUtils2.isNotEmpty(productInfo.shareUrl)) {
                    featureTitle.setVisibility(View.GONE);
                    descriptionWebView.setVisibility(View.VISIBLE);
                    descriptionWebView.loadDataWithBaseURL(null, "<head><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no'><style>img{ max-width: 100%;}</style></head>" + productInfo.shareUrl, "text/html; charset=utf-8", "UTF-8", null);
                    emiSection2.setVisibility(View.VISIBLE);
                }
                // The View More link opens ProductFeatureActivity with this bean, even when only
                // the HTML fallback was shown.
                featureButton.setOnClickListener(view -> onFeatureClick(sectionsItem, view));
            } else {
                emiSection2.setVisibility(View.GONE);
            }
        }
    }

    private void onRefreshClick(View view) {
        openC2BActivity();
    }

    /**
     * Requests sponsored products for productInfo.fabric and the product id; loadSponsoredProducts
     * only shows the list when the returned index is 0.
     */
    private void loadRelatedProducts() {
        if (activity != null) {
            try {
                if (AppUtils2.isNotEmpty(productInfo.fabric) && AppUtils2.isNotEmpty(productId)) {
                    VeldaniaApiClient.getInstance().getSponsoredProducts(activity, productInfo.hasEmi, activity, productInfo.fabric, productId, (list, index) -> {
                        loadSponsoredProducts(list, index);
                    });
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    private void showCodUnavailable() {
        codIcon.setImageResource(R.drawable.ic_red_cross);
        if (dataLoaded) {
            codText.setText(getString(R.string.ecash_on_delivery_not_available));
        } else
            codText.setText(getString(R.string.cash_on_delivery_not_available));
    }
    private ImageView wishlistIcon;
    private View deliverySection;
    private View shareInfoSection;
    private View cashbackBlock;
    private TextView sizeView;
    private LinearLayout reviewLayout;
    private TextView rateProductTextView;
    private View bannerSeparator;
    private RatingAndReviewAdapter offersAdapter;
    private TextView fastDeliveryView;
    private ImageView scrollTooltip;
    private TextView storeView;
    private TextView expressInfoText;
    private View bottomLine;
    private TextView deliveryText;
    private String baseProductId;
    private ProgressBar loadingBar2;
    private ProductDetailFragment.CountdownTimer badgeIconView2;
    private TextView collapseButton;
    private FrameLayout expandableContainer;
    private LinearLayout badgesLayout;
    private View detailsView2;
    private LinearLayout extraInfoLayout;
    private TextView collapseText;
    private ComboProductAdapter personalizeAdapter;
    private LinearLayout featureLayout;
    private TextView comboTotalPriceText;
    private View topView;
    private TextView variantError;
    private TextView textEligible;
    private boolean hasFlashDeal = false;

    /**
     * Callback of fetchFullProductInfo and the point where productInfo is assigned. An empty
     * record is logged with the request URL and ends with a toast; the loading spinner is still
     * hidden first. A record without productName is also logged, but the page is bound anyway.
     */
    private void bindProductInfo(View containerView, ProductInfoBean productInfoBean, int mPosition) {

        if (!isAdded()) {
            return;
        }

        productInfo = productInfoBean;

        autoApplyFlag = productInfo != null && productInfo.hasVideos;

        if(loadingBar2!=null && loadingBar2.isShown())
            loadingBar2.setVisibility(View.GONE);

        if (!AppUtils2.isNotEmpty(productInfo)) {
            String urlString = ServiceUrls.productsInfoUrl + "&product_id=" + productId;
            LogUtils.sendErrorLog(getActivity(), "product_detail", "products_info", 200, "Product Not Found", urlString, "", "", "INFO",
                    "Product data not found", productId);
               Toast.makeText(activity, "Product information not found, try again.", Toast.LENGTH_LONG).show();
               return;
        } else {        //if we have product info

            try {
                // check if product info doesn't have product
                if (productInfo.productName == null) {
                    // track this error
                    String urlString = ServiceUrls.productsInfoUrl + "&product_id=" + productId;
                    LogUtils.sendErrorLog(getActivity(), "product_detail", "products_info", 200, "Product No More Available", urlString, "", "", "INFO", "Invalid product id", productId);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

                bindProductLayout(containerView);

            // method to track products
            trackProductView();

            // Adds productName to AppConfig.neverSaveAccounts when the isCod flag is set.
            if(AppUtils2.isNotEmpty(productInfo.productName) && productInfo.isCod)
                AppConfig.neverSaveAccounts.add(productInfo.productName);

        }
    }

    private void showSuperPriceInfo(View containerView, View view) {
        TooltipHelper.showSuperPriceTooltip(getActivity(), containerView.findViewById(R.id.iv_super_price_info));
    }

    /**
     * Turns the saved user_offer JSON array into extra promotions for trending products. Example:
     * "25%_SHIPPING_OFF" becomes the text "25% SHIPPING OFF". Only offers that end up with
     * non-empty terms text are inserted at the front, so when the offer_segment_tnc preference is
     * empty nothing is added.
     */
    private void loadOffers() {
        String offerJson = PrefsHelper.getString(getContext(),
                "user_offer", "");

        boolean hasDmOffer = false;
        JSONArray offerArray = null;

        try {
            if (AppUtils2.isNotEmpty(offerJson)) {

                offerArray = new JSONArray(offerJson);
                String offerName;

                for (int i = 0; i < offerArray.length(); i++) {

                    offerName = offerArray.getString(i);
                    PromotionBean productPromotionsBean = new PromotionBean();
                    productPromotionsBean.promotionId = 0;
                    productPromotionsBean.tcText = "";

                    if (productInfo.isTrending) {

                        if (offerName.equalsIgnoreCase("FREE_SHIPPING") ||
                                offerName.equalsIgnoreCase("25%_SHIPPING_OFF") ||
                                offerName.equalsIgnoreCase("50%_SHIPPING_OFF") || offerName.equalsIgnoreCase("75%_SHIPPING_OFF")) {

                            productPromotionsBean.shortDescription = offerName.replaceAll("_", " ");
                            productPromotionsBean.tcText= PrefsHelper.getString(activity,
                                    "offer_segment_tnc", "");

                        } else if (offerName.equalsIgnoreCase("FREE_SHIPPING_PREPAID")) {
                            productPromotionsBean.tcText= PrefsHelper.getString(activity,
                                    "offer_segment_tnc", "");
                            productPromotionsBean.shortDescription = "Free Shipping on Prepaid Orders";
                        } else if (offerName.equalsIgnoreCase("25%_SHIPPING_OFF_PREPAID")) {
                            productPromotionsBean.tcText= PrefsHelper.getString(activity,
                                    "offer_segment_tnc", "");
                            productPromotionsBean.shortDescription = "25% Free Shipping on Prepaid Orders";
                        } else if (offerName.equalsIgnoreCase("50%_SHIPPING_OFF_PREPAID")) {
                            productPromotionsBean.tcText= PrefsHelper.getString(activity,
                                    "offer_segment_tnc", "");
                            productPromotionsBean.shortDescription = "50% Free Shipping on Prepaid Orders";
                        } else if (offerName.equalsIgnoreCase("75%_SHIPPING_OFF_PREPAID")) {
                            productPromotionsBean.tcText= PrefsHelper.getString(activity,
                                    "offer_segment_tnc", "");
                            productPromotionsBean.shortDescription = "75% Free Shipping on Prepaid Orders";
                        }else if (offerName.contains("DM_OFFER")) {
                            hasDmOffer = true;
                        }
                    }

                    if (productInfo.promotions == null) {
                        productInfo.promotions = new ArrayList<>();
                    }

                    if (!productPromotionsBean.tcText.equalsIgnoreCase(""))
                    {
                        productInfo.promotions.add(0,productPromotionsBean);
                        // setupPromotions reruns after each insertion, so the offer list is
                        // redrawn once per added offer.
                        setupPromotions();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only one booster source is used, checked in this order: a DM_OFFER name, then the
        // sponsored flag, then one of three referrer names, and otherwise the plain promotions
        // request. Only the DM path marks the booster result as a share for tracking.
        if(hasDmOffer) {
            VeldaniaApiClient.getInstance().fetchSalesBooster(getActivity(), productInfo.productName, (salesBoosterResponseBean, position) -> displaySalesBoosterPrimary(salesBoosterResponseBean, position));}
        else if (productInfo.isSponsored) {
            SalesBoosterNetwork.getInstance().fetchSalesBooster(activity ,productInfo.productName, (salesBoosterResponseBean, position) -> loadSalesBooster(salesBoosterResponseBean, position));

        }
        else if ( AppUtils2.isNotEmpty(AppConfig.pendingReferrer) && ("Criteo".equalsIgnoreCase(AppConfig.pendingReferrer) || "facebook".equalsIgnoreCase(AppConfig.pendingReferrer) || "sms".equalsIgnoreCase(AppConfig.pendingReferrer))) {
            VeldaniaApiClient.getInstance().fetchSalesBooster(getActivity(), productInfo.productName, (salesBoosterResponseBean, position) -> displaySalesBoosterTertiary(salesBoosterResponseBean, position));

        }else {
            VeldaniaApiClient.getInstance().fetchPromotions(getActivity(), productInfo.productName, (promotions, position) -> showPromotions(promotions,position));}

    }

    /**
     * Finds the other sellers of this product: express products look them up by product id, and
     * others by productInfo.seller unless it is "0". With neither, the "more sellers" text is
     * hidden. The one-element array lets the callback hand its result back to this scope.
     */
    private void loadSellers(ProductInfoBean productInfo, TextView sellerHeader) {

        String boughtFrom = null;

        final MoreSellersInfoBean []moreSellerList = new MoreSellersInfoBean[1];

        if (AppUtils2.isNotEmpty(productInfo)) {

            // express products look up sellers by product id, others by their seller
            if (!productInfo.isExpressDelivery) {

                if (AppUtils2.isNotEmpty(productInfo.seller) && !productInfo.seller.equalsIgnoreCase("0")) {
                    boughtFrom = productInfo.seller;

                }
            }else{

                boughtFrom = productId;
            }

            if (AppUtils2.isNotEmpty(boughtFrom)) {

                String pincodeForZone = PrefsHelper.getString(activity, "pinCodeForZone", "");

                final String[] newProductIds = {boughtFrom};

                VeldaniaApiClient.getInstance().fetchMoreSellers(activity, boughtFrom, pincodeForZone,
                        (moreSellersInfoBeanList, i) -> handleMoreSellers(moreSellerList, sellerHeader, newProductIds, moreSellersInfoBeanList, i));

            } else {

                sellerHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callback of fetchProductReviews, even though the fields are named for offers. The rating
     * block shows when there is any rating or review. At most the first two reviews are listed,
     * and "read all" appears only when there are more than two; five reviews show two with the
     * link.
     */
    private void bindOffers(View containerView, BeanConverter beanConverter, int mPosition) {

            if (!isAdded()) {
                return;
            }


        offersBean = beanConverter;

            if (AppUtils2.isNotEmpty(offersBean)&&AppUtils2.isNotEmpty(productInfo)) {
                // display offers
                if(offersBean.totalRatings >0 || offersBean.totalReviews >0){

                    featureLayout.setVisibility(View.VISIBLE);
                    setupRatings(containerView);
                    bottomDivider.setVisibility(View.VISIBLE);
                    descSection.setVisibility(View.VISIBLE);
                }else{

                    descSection.setVisibility(View.GONE);
                    featureLayout.setVisibility(View.GONE);
                }

                if (AppUtils2.isNotEmpty(offersBean.allReviews)) {


                    List<BeanConverter.OfferItem> offersList = new ArrayList<>();

                    if (offersBean.allReviews.size() >= 2) {

                        // show only the first two offers
                        offersList.clear();
                        offersList.add(offersBean.allReviews.get(0));
                        offersList.add(offersBean.allReviews.get(1));

                        if (offersBean.allReviews.size() != 2 && AppUtils2.isNotEmpty(productInfo.productName))
                            moreOffersText.setVisibility(View.VISIBLE);
                        else
                            moreOffersText.setVisibility(View.GONE);

                    } else {
                        offersList = offersBean.allReviews;
                        moreOffersText.setVisibility(View.GONE);

                    }

                    offersAdapter.appendReviews(offersBean, offersList, false);
                    if (isAdded())
                        offersAdapter.notifyDataSetChanged();


                } else {
                    moreOffersText.setVisibility(View.GONE);

                }
            } else{
                featureLayout.setVisibility(View.GONE);

            }

    }

    /**
     * Expands or collapses the price breakdown card, using the quantity field as the state flag.
     */
    private void toggleDetails(final View containerView) {

        if (quantity == 0) {
            quantity = 1; 
            detailsView2.setVisibility(View.VISIBLE);

            ProductShareHelper.getInstance().expandView(expandableContainer);
            collapseText.setVisibility(View.VISIBLE);
            collapseButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_up_arrow, 0);

        } else {
            quantity = 0;
            detailsView2.setVisibility(View.GONE);
            ProductShareHelper.getInstance().collapseView(expandableContainer);
            collapseText.setVisibility(View.GONE);
            collapseButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_down_arrow, 0);



        }
    }

    /**
     * The main options list is bound with visibleDivider false and kept in optionsAdapter, so
     * onVariantSelected can refresh it. Sheet rows pass true, which hides their dividers. With no
     * options, the variant block is hidden unless isInsuranceAvailable already showed it.
     */
    private void showProductOptions(RecyclerView optionsList, ArrayList<ProductOptions> productOptions, boolean visibleDivider) {

        if (productOptions != null && productOptions.size() > 0) {
            SiblingAdapter adapter = new SiblingAdapter(activity, productOptions, productId,productInfo.skuCode);
            if (visibleDivider == false)
                optionsAdapter = adapter;

            adapter.setFragmentMode(true);
            adapter.setDividersInvisible(visibleDivider);

        AppUtils.setRecyclerLayoutManager(activity, optionsList, 2);
        optionsList.setAdapter(adapter);
        variantBlock.setVisibility(View.VISIBLE);


        }
        else if (insuranceSelected == false)
        {
            variantBlock.setVisibility(View.GONE);
        }

    }


    /**
     * Builds the frequently-bought-together card. The price shown for the main product is
     * productInfo.stockLevel for assembled products, otherwise the current price text. The combo
     * list is the main product plus the first suggested product, which is why addToCart skips
     * index 0.
     */
    private void showComboBlock(PersonalizeParentBean comboData) {

        if (AppUtils2.isNotEmpty(comboData) && AppUtils2.isNotEmpty(comboData.getProducts())) {
        try {

            if (AppUtils2.isNotEmpty(comboData) && AppUtils2.isNotEmpty(comboData.getProducts())) {

                hasCombo = true;

                View containerView = activity.getLayoutInflater().inflate(R.layout.layout_pdp_combo_block, badgesLayout, false);
                RecyclerView productsRecycler = containerView.findViewById(R.id.recyclerview);
                TextView headerTv = containerView.findViewById(R.id.tv_header);
                TextView productPriceTv = containerView.findViewById(R.id.tv_product_price);
                if(productInfo.isAssembled){
                    productPriceTv.setText(getString(R.string.rupee_symbol)+ productInfo.stockLevel);
                }else{
                    productPriceTv.setText(priceText.getText());
                }


                TextView productTitleTv = containerView.findViewById(R.id.tv_product_name);
                comboTotalPriceText = containerView.findViewById(R.id.tv_totalprice);
                LinearLayout buyNowBtn = containerView.findViewById(R.id.btn_combo);
                ImageView productImageView = containerView.findViewById(R.id.img_product_image);
                headerTv.setText(activity.getResources().getString((R.string.frequently_bought_together)));
                productTitleTv.setText(productInfo.category);

                String productImageUrl = "";
                try {
                    productImageUrl = productInfo.tags[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RequestManager.loadImage(activity, productImageUrl, productImageView);
                badgesLayout.addView(containerView);

                // In the compact video layout (hasVideos) the container stays hidden until
                // resetVariantViews reveals it through hasCombo.
                if(!productInfo.hasVideos)
                    badgesLayout.setVisibility(View.VISIBLE);


                PersonalizeTrackerBean personalizeTrackerBean = createTrackerBean(productId,"ALSO_BOUGHT","PDP");


                PersonalizedComboAdapter personalizedComboAdapter = new PersonalizedComboAdapter(activity, comboData,personalizeTrackerBean);
                AppUtils.setRecyclerLayoutManager(activity, productsRecycler, 1);
                personalizedComboAdapter.setListener(this);
                productsRecycler.addItemDecoration(new ItemSpacingDecoration(activity));
                productsRecycler.setAdapter(personalizedComboAdapter);

                RecyclerView comboRecyclerView = containerView.findViewById(R.id.recycler_view_combo);
                AppUtils.setRecyclerLayoutManager(activity, comboRecyclerView, 1);
                ArrayList<PersonalizeProductBean> productsList = ProductShareHelper.getInstance().toPersonalizeProducts(productInfo);
                PersonalizeProductBean product = (PersonalizeProductBean) comboData.getProducts().get(0);
                productsList.add(product);
                personalizeAdapter = new ComboProductAdapter(activity, productsList);
                comboProductAdapter = personalizeAdapter;
                comboRecyclerView.setAdapter(personalizeAdapter);
                personalizedComboAdapter.setSelectedProducts(productsList);
                buyNowBtn.setOnClickListener(v -> refreshPersonalizedProducts(v));

            }
            // getTotalPrice of the combo adapter fills the total line; onSelectionChanged repeats
            // this after each selection change.
            comboTotalPriceText.setText("Total Price \u20b9 " + personalizeAdapter.getTotalPrice());

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        }

    }

    /**
     * Opens the seller's store as a product list: the store URL is the merchant store base
     * followed by the company id, which is also passed as extraVal.
     */
    private void openSellerStore(MerchantInfoBean merchantInfo, View containerView) {

        AnalyticsTracker.trackPageClick(activity, "Product detail share tapped", "Visit Seller Store", true);

        String sellerId = merchantInfo.vendorInfo.companyId;

        LogUtils.logDebugTag("DS", "NEW PLP code companyId=" + sellerId);
        String storeBaseUrl = ServiceUrls.merchantStoreUrl + sellerId;
        GetProductHelperBean productHelper = new GetProductHelperBean();
        productHelper.baseUrlType = "MERCHANT_STORE";
        productHelper.baseUrl = storeBaseUrl;
        productHelper.isOpenNewPLP = true;
        productHelper.extraVal = "" + sellerId;
        PlpApiClient.getInstance().loadProductList(activity, productHelper, null);
    }


    private void resetPriceAnimation(View analyzedHintView, ValueAnimator animator) {
        // Reset everything cleanly
        // Set text first, then reset width
        ((TextView) analyzedHintView).setText("");  // Clear bubble text
        analyzedHintView.getLayoutParams().width = (int) animator.getAnimatedValue();
        analyzedHintView.requestLayout();
        // reset cycle
        animationStep = 0;
        animateCartIcon(getActivity(), animatedIcon, 1);  // Restart icon animation after bubble closes
    }

    /**
     * Fetches the product text response that loadVideoMedia parses for review videos.
     */
    private void loadRecommendations() {
            VeldaniaApiClient.getInstance().getProductText(getActivity(), productId, (bean, position) -> loadVideoMedia(bean, position));
    }

    /**
     * Adds one featured recommendation card per filter, titled with the filter title. The card is
     * added to the container before its products arrive, and showRelatedBanner hides it again when
     * the list comes back empty.
     */
    private void showFeaturedRecommendation(Activity act, String pid, String productName, int position, String from) {
        try {

            View recommendationCard = act.getLayoutInflater().inflate(R.layout.layout_featured_recommendation, featuredContainer, false);
            RecyclerView rvFeaturedRecommendations = recommendationCard.findViewById(R.id.rv_featured_recommendation);
            RelativeLayout rlFeaturedRecommendationBlock = recommendationCard.findViewById(R.id.rl_featured_recommendation_block);
            LinearLayout llFeaturedRecommendationBlock = recommendationCard.findViewById(R.id.ll_featured_recommendation_block);
            TextView tvPersonalizeTitle = recommendationCard.findViewById(R.id.tv_personalize_title);

            featuredContainer.addView(recommendationCard);
            featuredContainer.setVisibility(View.VISIBLE);
            rlFeaturedRecommendationBlock.setVisibility(View.VISIBLE);

            tvPersonalizeTitle.setText(productName);
            rvFeaturedRecommendations.setVisibility(View.VISIBLE);
            PersonalizeNetwork.getInstance().fetchPlpProducts(act, pid, productName, position,
                    (personalizePLPBean, i) -> showRelatedBanner(recommendationCard, act, position, from, rvFeaturedRecommendations, personalizePLPBean, i));
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }



    private void openSellerProfile(MerchantInfoBean merchantInfo, View containerView) {

        VeldaniaApiClient.getInstance().showMerchantRatings(getActivity(), merchantInfo);
    }



    /**
     * Tapping the buy block counts a tooltip view when the tooltip is visible, then calls
     * addToCart with buy-now false. That path sends no cart request and opens the cart product
     * details screen.
     */
    private void dismissWhatsAppTooltip(View containerView, View view) {
        // count how often the tooltip was shown
        if (containerView.findViewById(R.id.rl_wa_tooltip).getVisibility() == View.VISIBLE) {
            PrefsHelper.putInt(activity, "tooltip_count", PrefsHelper.getInt(activity, "tooltip_count", 0) + 1);
        }
        addToCart(productId, false);

        }
    private View cartSection;
    private TextView codView;
    private TextView emiView;
    private TextView addToCartText;
    private ImageView greenTick3;
    private TextView buyNowText;
    private View exclusiveBlock;
    private View bottomBar;
    private TextView availabilityView;
    private TextView referNEarnCb;
    private View bundleSection;
    private TextView modelView;
    private LinearLayout deliveryCheckLayout;
    private TextView cbMinusText;
    private LinearLayout changePincodeBlock;
    private TextView appliedCbText;
    private TextView cbBucksText;
    private ImageView appliedCbImage;
    private TextView couponAmountText;
    private CheckBox autoApplyCheckBox;
    private TextView cbLabelText;
    private View sellerBlock;
    private TextView deliveryDate;
    private TextView cbPlusLabelText;
    private View cbArrowIcon;
    private TextView couponLabelText;
    private View cluesBucksPlusAnchor;
    private TextView finalDiscountedPrice;
    private LinearLayout firstRowOffer;
    private TextView itemAvailableText;
    private TextView pricingView;
    private LinearLayout emiLayout;
    private View featuresBlock;
    private LinearLayout friendsLikesLayout;
    private TextView bundleView;
    private TextView deliveryChargeView;
    private TextView outOfStockOverlay;
    private ImageView productNotFoundImage;
    private TextView dealText;
    private WebView descriptionWebView2;
    private View addToCartView;
    private ImageView descriptionArrow;
    private Button addButton;
    private TextView rupeeView;
    private TextView offerPriceText;
    private LinearLayout likesLayout;
    private View closeView;
    private LinearLayout comboLayout;
    private View promoStripBlock;
    private RecyclerView rvPromoStrip;
    private View fastDeliverySection;
    private View buyNowSection;
    private ImageView ivWhatsapp;

    /**
     * Looks up every view and wires the listeners. It must finish before any data callback runs,
     * since those methods use these fields without null checks.
     */
    private void initViews(View view) {

        // The default delivery line comes from the pdp_default_delivery_date preference, with a
        // built-in text when it is unset.
        TextView tvDefaultDelivery = view.findViewById(R.id.tv_default_delivery);
        String defaultDeliveryText = PrefsHelper.getString(
                getActivity(),
                "pdp_default_delivery_date",
                "Delivery in 2-5 Business days"
        );
        tvDefaultDelivery.setText("• " + defaultDeliveryText);

        featuresContainer = view.findViewById(R.id.ll_unboxing_videos);
        codLabel = view.findViewById(R.id.header_txtView);
        dealsRecycler = view.findViewById(R.id.rc_recycler_view);
        extraPanelView = view.findViewById(R.id.view);
        deliveryContainer = view.findViewById(R.id.ll_unboxing_images);
        codText2 = view.findViewById(R.id.tv_header);
        relatedRecycler = view.findViewById(R.id.rv_images);
        ivWhatsapp = view.findViewById(R.id.video_btn_unselected);
        ivWarrantyIcon = view.findViewById(R.id.video_btn_selected);
        // imageIndex is still 0 on the first view creation, because the product is loaded later,
        // so the video button starts hidden unless the view is rebuilt after a product with videos
        // was bound.
        if (imageIndex == 1) {
            ivWhatsapp.setVisibility(View.VISIBLE);
        } else {
            ivWhatsapp.setVisibility(View.GONE);
        }
        collapseButton = view.findViewById(R.id.collapse_button);
        // detailsView2 and extraPanelView both look up R.id.view, so they refer to the same view.
        detailsView2 = view.findViewById(R.id.view);
        ivWhatsapp.setOnClickListener(v -> scrollToNextMedia(v));
        expandableContainer = view.findViewById(R.id.frame_layout);
        loadingBar2 = view.findViewById(R.id.pb_pdp);

        notifyLayout = view.findViewById(R.id.notfiy_layout);
        notifyLayout.setVisibility(View.GONE);
        scrollView = view.findViewById(R.id.nestedscrollview);
        nestedScrollView = scrollView;
        contentView = view.findViewById(R.id.ll_insideScrollView);
        closeView = view.findViewById(R.id.rl_customerAlsoViewing);
        View ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        imagePager = view.findViewById(R.id.viewpager_productimage);
        productNotFoundImage = view.findViewById(R.id.iv_productnotfound);

        outOfStockOverlay = view.findViewById(R.id.overlay_out_of_stock);
        featureIconBlock = view.findViewById(R.id.rl_feature_icon);
        closeIcon = view.findViewById(R.id.img_wishlist);
        closeIcon.setOnClickListener(this);
        progressBar = view.findViewById(R.id.pb_wishlist);
        view.findViewById(R.id.img_similar).setOnClickListener(this);
        View ivShare = view.findViewById(R.id.img_share);
        ivShare.setOnClickListener(this);
         buttonLayout = view.findViewById(R.id.ll_btn);
        headerContainer = view.findViewById(R.id.rl_product_image_block);
        pagerIndicator = view.findViewById(R.id.ll_pager_indicator);;
        headerView = view.findViewById(R.id.ll_product_info);
        descriptionText = view.findViewById(R.id.tv_product_name1);
        descSection = view.findViewById(R.id.rl_review_block);
        descSection.setOnClickListener(this);
        pricePerUnitView = view.findViewById(R.id.tv_rating);
        productRating = view.findViewById(R.id.product_rating);
        ratingCount = view.findViewById(R.id.tv_rating_count);
        reviewCount = view.findViewById(R.id.tv_review_count);
        pricePerUnitView = view.findViewById(R.id.tv_rating);
        discountView = view.findViewById(R.id.rating_divider);
        priceBlock = view.findViewById(R.id.rl_price_block);
        firstPrice = view.findViewById(R.id.tv_first_price);
        discountView2 = view.findViewById(R.id.tv_second_price);
        priceText = view.findViewById(R.id.tv_third_price);
        deliveryView = view.findViewById(R.id.tv_offer_percent);
        availabilityView = view.findViewById(R.id.tv_exclusive_tag);
        brandView = view.findViewById(R.id.tv_text_expire);
        discountText = view.findViewById(R.id.tv_out_of_stock);
        modelView = view.findViewById(R.id.tv_out_of_stock_title);
        colorView = view.findViewById(R.id.tv_pdp_emi_options);
        sellerBlock = view.findViewById(R.id.rl_upgrade_vip_gold);
        sizeView = view.findViewById(R.id.tv_pdp_vip_gold);
        view.findViewById(R.id.iv_pdp_vip_gold_info).setOnClickListener(this);
        vipGoldSwitch = view.findViewById(R.id.switch_vip_gold);
       // The VIP gold switch starts from the vip_gold_added_to_cart preference that toggleVipGold
       // writes.
       boolean isVipGoldAddedToCart = PrefsHelper.getBoolean(getActivity(), "vip_gold_added_to_cart", false);
       vipGoldSwitch.setChecked(isVipGoldAddedToCart);
        sizeView.setOnClickListener(this);
        colorView.setOnClickListener(this);
       badgeContainer = view.findViewById(R.id.ll_badge);
        moreArrow = view.findViewById(R.id.img_offer_arrow);
       firstRowOffer = view.findViewById(R.id.ll_first_row_offer);
        // -----------------------------------------------------------------offer--------------------------------------------------------
        offersHeader = view.findViewById(R.id.tv_offers_header);
        offerBlock = view.findViewById(R.id.rl_offer_block);
        bestSellerText = view.findViewById(R.id.tv_more_offers);
        deliveryText = view.findViewById(R.id.tv_min_qty);
        emiLayout = view.findViewById(R.id.ll_quantity_block);
        featuresBlock= view.findViewById(R.id.divider_quantity);
        View exchangeSection1 = view.findViewById(R.id.ll_resale_layout);
        fastDeliverySection = view.findViewById(R.id.ll_resale_view);
        bulkDiscountBlock = view.findViewById(R.id.rl_bulk_discount_block);
        emiSection2 = view.findViewById(R.id.rl_key_feature_temp);
        checkDeliveryLayout = view.findViewById(R.id.ll_check_delivery);
        bannerView2 = view.findViewById(R.id.ll_product_conditions);
        detailsTable = view.findViewById(R.id.tl_product_condition);
        bottomPriceText = view.findViewById(R.id.tv_product_cond_title);
        bulkDiscountTable = view.findViewById(R.id.tl_bulk_discount_table);
        bonusView = view.findViewById(R.id.tv_key_feature_title);
        featureTitle = view.findViewById(R.id.tv_key_features);
        descriptionWebView = view.findViewById(R.id.web_view_key_features);
        descriptionWebView2 = view.findViewById(R.id.web_view_highlights);
        highlightBlock = view.findViewById(R.id.rl_product_highlight);
        highlightLayout = view.findViewById(R.id.ll_product_highlight);
        descriptionArrow = view.findViewById(R.id.iv_open_highlights);
        featureButton = view.findViewById(R.id.tv_key_feature_view_more);
        deliveryDateView = view.findViewById(R.id.tv_feature_product_id);
        exchangeSection = view.findViewById(R.id.ll_seller_information);
        moreSellers = view.findViewById(R.id.tv_moreSellers);
        promoStripBlock = view.findViewById(R.id.ll_promo_strip_block);
        rvPromoStrip = view.findViewById(R.id.rv_promo_strip_block);
        featureLayout = view.findViewById(R.id.rl_review_and_rating);
        ratingCircle = view.findViewById(R.id.rc_outercircle);
        circleRating = view.findViewById(R.id.tv_circle_rating);
        productRatings = view.findViewById(R.id.product_ratings);
        ratingCountText = view.findViewById(R.id.tv_rating_counts);
        reviewCountAlt = view.findViewById(R.id.tv_review_counts);
        bottomDivider = view.findViewById(R.id.divider_bottom);
        RecyclerView recyclerView = view.findViewById(R.id.rc_reviews);
        moreOffersText = view.findViewById(R.id.tv_read_all_reviews);
        moreOffersText.setOnClickListener(this);
        pincodeInput = view.findViewById(R.id.et_check_delivery);
        pincodeButton = view.findViewById(R.id.btn_check_delivery);
        pincodeButton.setOnClickListener(this);
        deliveryCheckLayout = view.findViewById(R.id.ll_delivery_check);
        changePincodeBlock = view.findViewById(R.id.ll_change_pincode_block);
        emiInfoView = view.findViewById(R.id.tv_shipping_cost);
        pincode = view.findViewById(R.id.tv_pincode);
        TextView change = view.findViewById(R.id.tv_change_pincode);
        change.setOnClickListener(this);
        itemAvailableText = view.findViewById(R.id.tv_item_available_text);
        loadingBar = view.findViewById(R.id.pb_check_delivery);
        cbnxAdsLayout = view.findViewById(R.id.ll_cbnx_ads);
        cbnxAdsRecycler = view.findViewById(R.id.rv_cbnx_ads);
        featuredContainer = view.findViewById(R.id.ll_feature_recommendation);
        addToCartText = view.findViewById(R.id.btn_add_to_cart);
        buyNowText = view.findViewById(R.id.btn_buy_now);
        view.findViewById(R.id.btn_add_to_cart).setOnClickListener(this);
        view.findViewById(R.id.btn_buy_now).setOnClickListener(this);
        cashbackFlag = view.findViewById(R.id.ll_normal_pincode_block);
        cartSection = view.findViewById(R.id.ll_default_pincode_block);
        codBlock = view.findViewById(R.id.rl_cod);
        codText = view.findViewById(R.id.tv_cod_availability);
        bannerDivider = view.findViewById(R.id.view_ecod_tooltip);

        buyButtonLayout = view.findViewById(R.id.rl_shipping_charge);
        codDetailsSection = view.findViewById(R.id.view_shippingFrieghtMessage);
        deliveryEstimateBlock = view.findViewById(R.id.rl_delivery_estimate);
        deliveryDate = view.findViewById(R.id.tv_delivery_date);
        View easyReturn = view.findViewById(R.id.rl_easy_returns_info_default);
        easyReturn.setOnClickListener(this);
        codIcon = view.findViewById(R.id.iv_greentick1);
        wishlistIcon = view.findViewById(R.id.iv_greentick2);
        greenTick3 = view.findViewById(R.id.iv_greentick3);
        buyButton = view.findViewById(R.id.tv_easyReturnsInfoDefault);
        couponIconView = view.findViewById(R.id.iv_infoEasyReturnsDefault);
        couponIconView.setOnClickListener(this);

        AppUtils.setRecyclerLayoutManager(activity, recyclerView, 2);
        // The reviews adapter starts empty; bindOffers appends the first reviews when they arrive.
        offersAdapter = new RatingAndReviewAdapter(activity, new ArrayList<>(), false);
        recyclerView.setAdapter(offersAdapter);

        badgesInfoBlock = view.findViewById(R.id.ll_badges_info_block);
        deliveryInfoContainer = view.findViewById(R.id.ll_recommendation_oos);
        likesLayout = view.findViewById(R.id.ll_upselling_block);
        comboLayout = view.findViewById(R.id.ll_personalised_block);
        badgesLayout = view.findViewById(R.id.ll_combo_block);
        itemsRecycler = view.findViewById(R.id.rv_items);
        buyNowForButton = view.findViewById(R.id.btn_buy_now_for);
        dobSection = view.findViewById(R.id.ll_main_extended_warranty);
        countdownContainer = view.findViewById(R.id.rl_select_more_extended_warranty);
        codView = view.findViewById(R.id.tv_number_of_warranties);
        variantBlock = view.findViewById(R.id.ll_variant_block);
        buyNowSection = view.findViewById(R.id.btn_notify_me);
        View okButton = view.findViewById(R.id.btn_notify_me1);
        okButton.setOnClickListener(v -> showSizeGuide(v));
        View noThanks = view.findViewById(R.id.cancel);
        noThanks.setOnClickListener(v -> hideNotifyLayout(view, v));
        happyHourBlock = view.findViewById(R.id.rl_happy_hour);
        // Enables the pincode check button only while a pincode is typed
        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (pincodeInput.getText().toString().trim().length() > 0) {
                    pincodeButton.setEnabled(true);
                    pincodeButton.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
                    pincodeButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    pincodeButton.setAlpha(1f);
                } else {
                    pincodeButton.setEnabled(false);
                    pincodeButton.setBackgroundResource(R.drawable.bg_btn_teal_border);
                    pincodeButton.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
                    pincodeButton.setAlpha(0.34f);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        exchangeSection1.setOnClickListener(v -> onRefreshClick(v));
        exclusiveBlock = view.findViewById(R.id.rl_exclusive);
        shippingFeeBlock = view.findViewById(R.id.rl_shipping_fee);
        bestPriceView = view.findViewById(R.id.tv_shipping_fee);
        bundleSection = view.findViewById(R.id.card_view_refer_n_earn);
        bundleSection.setOnClickListener(this);
        referNEarnCb = view.findViewById(R.id.tv_refer_n_earn_cb);
        bestPriceView = view.findViewById(R.id.tv_shipping_fee);
        cashbackBlock = view.findViewById(R.id.ll_cluesbucks);
        appliedCbText = view.findViewById(R.id.tv_appliedcb);
        appliedCbImage = view.findViewById(R.id.iv_appliedcb);
        cbInfoIcon = view.findViewById(R.id.iv_cb_info);
        cluesBucksPlusAnchor = view.findViewById(R.id.iv_pdp_vip_gold_info);
        cbArrowIcon = view.findViewById(R.id.iv_cb_arrow);
        autoApplyCheckBox = view.findViewById(R.id.cb_cluesbucks);
        bottomLayout = view.findViewById(R.id.ll_video_review);
        shareImageView = view.findViewById(R.id.im_youtube);
        bannerView = view.findViewById(R.id.video_review_divider);
        cluesBucksPlusAnchor.setOnClickListener(this);
        // The friends-likes content layout is inflated into whichever of the two containers is
        // chosen below.
        LayoutInflater inflater = (LayoutInflater) pagerIndicator.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The likes block is shown at the top once a liker id is stored
        if (PrefsHelper.getString(activity, "liker_user_id", "").isEmpty()) {
            friendsLikesLayout = view.findViewById(R.id.view_get_friends_likes_layout);
        } else {
            friendsLikesLayout = view.findViewById(R.id.view_get_friends_likes_layout_top);
        }
        if (inflater != null) {
            friendsLikesLayout.addView(inflater.inflate(R.layout.layout_get_friend_likes, friendsLikesLayout, false));
        }

        // populateConditionTable shows or hides this divider.
        conditionLabel=view.findViewById(R.id.tv_review_divider);

       //get friends likes
        friendThanksView = view.findViewById(R.id.tv_get_likes_title);
        comboTitleText = view.findViewById(R.id.tv_get_friends_likes_message);
        fastDeliveryView = view.findViewById(R.id.tv_timer_title);
        bundleView = view.findViewById(R.id.tv_timer_message);

        //like Now Layout
        addressSection = view.findViewById(R.id.ll_like_now);
        addToCartView = view.findViewById(R.id.rl_invite_friend);
        dealText = view.findViewById(R.id.tv_liked_count_message);
        dividerView = view.findViewById(R.id.rl_view_invite_now);
        couponView = view.findViewById(R.id.tv_timer_count_value);
        addButton = view.findViewById(R.id.btn_invite_now);
        View showOffer = view.findViewById(R.id.btn_show_offer);
        showOffer.setOnClickListener(this);
        btnBuyNow = view.findViewById(R.id.btn_like_now);
        addButton.setOnClickListener(this);
        btnBuyNow.setOnClickListener(this);
        dealText.setOnClickListener(this);
        inviteIcon = view.findViewById(R.id.iv_like_float);
        dynamicContentRecycler = view.findViewById(R.id.rc_dynamic_content);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        dynamicContentRecycler.setLayoutManager(linearLayoutManager);

        //Cluesbucks and Super Price Layout
        emiSection = view.findViewById(R.id.ll_super_price);
        bottomLine1 = view.findViewById(R.id.rl_bottom_line1);
        bottomLine2 = view.findViewById(R.id.rl_bottom_line2);
        deliverySection = view.findViewById(R.id.rl_upper_line1);
        bottomBar = view.findViewById(R.id.rl_upper_line2);
        cbMinusText = view.findViewById(R.id.tv_discount_by_cb);
        cbBucksText = view.findViewById(R.id.tv_discount_by_cb_plus);
        cbPriceText = view.findViewById(R.id.tv_deal_price);
        couponAmountText = view.findViewById(R.id.tv_discount_by_coupon);
        finalDiscountedPrice = view.findViewById(R.id.tv_final_discounted_price);
        pricingView = view.findViewById(R.id.tv_super_price);
        cbLabelText = view.findViewById(R.id.tv_discount_by_cb_title);
        cbPlusLabelText = view.findViewById(R.id.tv_discount_by_cb_plus_title);
        couponLabelText = view.findViewById(R.id.tv_discount_by_coupon_title);
        collapseText = view.findViewById(R.id.tv_super_price_info);
        collapseText.setText(Html.fromHtml(getString(R.string.earn_cluesbucks_plus)));
        View priceCard = view.findViewById(R.id.rl_super);
        collapseText.setOnClickListener(v -> showSuperPriceInfo(view, v));
        priceCard.setOnClickListener(v -> toggleDetails(v));

        bannerSection = view.findViewById(R.id.ll_one);
        couponSection = view.findViewById(R.id.ll_two);
        featuresView = view.findViewById(R.id.ll_three);
        bottomBarSection = view.findViewById(R.id.ll_four);

        //New Layout
        loadingBlock = view.findViewById(R.id.rl_pdp_new);
        ivProductImage = view.findViewById(R.id.iv_new_pdp);
        newPdpText = view.findViewById(R.id.tv_new_pdp);
        cashbackView = view.findViewById(R.id.tv_rating_count_new);
        deliveryChargeView = view.findViewById(R.id.tv_rating_new);
        ratingBar = view.findViewById(R.id.product_rating_new);
        quickViewView = view.findViewById(R.id.tv_third_price_new);
        emiAmountView = view.findViewById(R.id.tv_second_price_new);
        exchangeView = view.findViewById(R.id.tv_first_price_new);
        detailsView = view.findViewById(R.id.tv_percent_new);
        rupeeView = view.findViewById(R.id.tv_super_price_new);
        offerPriceText = view.findViewById(R.id.tv_oos_new);
        emiView = view.findViewById(R.id.unboxImagesTxt);
        badgeTextView = view.findViewById(R.id.unboxVideosTxt);
        // the merged pieces read these views under their own names
        promoContainer = firstRowOffer;
        codStatusImage = codIcon;
        codStatusText = codText;
        codLayout = codBlock;
        checkPincodeButton = pincodeButton;
        pincodeProgressBar = loadingBar;
        indicatorLayout = pagerIndicator;
        videoIcon = ivWhatsapp;
        selectedVideoIcon = ivWarrantyIcon;
        promoStripRecycler = rvPromoStrip;
        enterPincodeSection = cashbackFlag;
        deliveryInfoBlock = buyButtonLayout;
        pincodeNotServiceableView = bannerDivider;
        pincodeErrorView = codDetailsSection;
        reviewsCountText = reviewCount;
        ratingsSummaryText = ratingCountText;
        extraDiscountText = availabilityView;
        arrowIcon = fastDeliverySection;
        warrantyLayout = countdownContainer;
        contentLayout = badgesLayout;
        friendsLikesBlock = friendsLikesLayout;
        friendsLikesInvitedMsg = friendThanksView;
        offerAmount = dealText;
        inviteDeliveryMsg = fastDeliveryView;
        inviteCouponMsg = couponView;
        itemsAvailableBlock = addressSection;
        purchaseActionBlock = addToCartView;
        buyNowButton = addButton;
        imageReviewsTitle = emiView;

    }
    private TextView productNameView;
    private TextView quantityView;
    private TextView tvDuration;
    private TextView sellerTextView;
    private boolean buyNowPending;
    private boolean isMoreExpanded = false;
    private View detailView;
    private CountdownTimer shortTimer;
    private RecyclerView promoStripRecycler;

    /**
     * Shows the deals strip with the list from fetchDeals; it returns without doing anything when
     * the fragment has no activity.
     */
    private void populateDeals(List<DealsBean> deals) {
        if (getActivity() == null) {
            return;
        }

        promoStripBlock.setVisibility(View.VISIBLE);

        RecyclerView.Adapter adapter = new DealsStripAdapter(getActivity(), deals, 1001, 0, "", "", "");
        AppUtils.setRecyclerLayoutManager(activity, promoStripRecycler, 1);
        promoStripRecycler.setAdapter(adapter);
        if (isAdded()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set by setupBuyButton for premium merchants; the returns info tap then shows the
     * non-returnable international notice instead of the return policy.
     */
    private void dismissCountdown(View view) {
        TooltipHelper.showVipClubTooltip(getActivity(), couponIconView,
                "This item is Non-Returnable", "This is an international product<br><br>No cancellations are allowed after the product is dispatched from international location");
    }

    /**
     * Callback for the friends-likes campaign. The int passed to loadFriendsLikesInfo comes back
     * here as pid and goes on as the type, so 2 triggers a share and 3 a like in showFriendsLikes.
     * Any status other than 0 hides the block and the floating icon.
     */
    private void onFriendsLikesLoaded(int pid, FriendsLikesInviteCartInfo info, int configArrange) {
        LoadingDialog.dismiss(loadingDialog);
        if (configArrange == 0) {
            friendsLikesInfo = info;
            mFriendsLikesInfo = info;
            showFriendsLikes(info, pid);
        } else {
            friendsLikesLayout.setVisibility(View.GONE);
            inviteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Shrinks the buy label from its width to 0 over 300 ms, calling resetPriceAnimation on every
     * frame. It also wires the buy block's click.
     */
    private void animatePopup(View priceView, int amount, int percent, View whatApp) {
        try {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(amount, percent).setDuration(300);
            valueAnimator.addUpdateListener(animation -> {
                resetPriceAnimation(priceView, animation);
            });
            whatApp.findViewById(R.id.ll_buy_on_whatsapp).setOnClickListener(v -> {
                dismissWhatsAppTooltip(whatApp, v);
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(valueAnimator);
            animatorSet.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds an also-bought carousel with the response title to the personalised container; tracking
     * uses the product id with the ALSO_BOUGHT block name.
     */
    private void showAlsoBoughtBlock(PersonalizeParentBean productRec) {
        if (AppUtils2.isNotEmpty(productRec) && AppUtils2.isNotEmpty(productRec.getProducts())) {
            View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, comboLayout, false);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
            TextView titleView = view.findViewById(R.id.tv_header);
            titleView.setText(productRec.getTitle());
            comboLayout.addView(view);
            comboLayout.setVisibility(View.VISIBLE);

            PersonalizeTrackerBean tracker = createTrackerBean(productId, "ALSO_BOUGHT", "PDP");
            ProductCarouselAdapter adapter = new ProductCarouselAdapter(getActivity(), productRec, tracker);
            AppUtils.setRecyclerLayoutManager(activity, recyclerView, 1);
            recyclerView.setAdapter(adapter);
        }
    }

    private void onMoreSellerClicked(MoreSellersInfoBean data, String source, View view) {
        ProductShareHelper.getInstance().openMoreSellers(activity, productInfo, data, source);
    }

    /**
     * Callback of requestPersonalize. The is_combo_enable preference picks the combo card or the
     * plain also-bought carousel, and the A/B variant of the first product is reported.
     */
    private void showPersonalizeBlock(PersonalizeParentBean productRec, int personalizedCombo) {
        if (isAdded()) {
            if (PrefsHelper.getBoolean(activity, "is_combo_enable", false)) {
                showComboBlock(productRec);
            } else {
                showAlsoBoughtBlock(productRec);
            }
            ProductTrackingEvents.trackPersonalizeAb(activity, "myapp.newserverAB", productRec.getProducts().get(0).abVariant);
        }
    }

    private void afterShare(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.shake));
    }

    /**
     * Similar products go to the out-of-stock recommendation container; tracking uses productName
     * with the BEST_SELLER block name.
     */
    private void showSimilarProducts(PersonalizeParentBean productRec) {
        if (AppUtils2.isNotEmpty(productRec) && AppUtils2.isNotEmpty(productRec.getProducts())) {
            View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, deliveryInfoContainer, false);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
            TextView titleView = view.findViewById(R.id.tv_header);
            titleView.setText(activity.getResources().getString(R.string.similar_products));
            deliveryInfoContainer.addView(view);
            deliveryInfoContainer.setVisibility(View.VISIBLE);

            PersonalizeTrackerBean tracker = createTrackerBean(productInfo.productName, "BEST_SELLER", "PDP");
            ProductCarouselAdapter adapter = new ProductCarouselAdapter(getActivity(), productRec, tracker);
            AppUtils.setRecyclerLayoutManager(activity, recyclerView, 1);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * VIP gold switch. On, it stores auto_apply_cb and vip_gold_added_to_cart as true and adds the
     * product id from vip_gold_pid through VipGoldCartListener. Off, it only clears
     * vip_gold_added_to_cart and asks for cart totals with that one line. The switch state also
     * blocks instant payment in addToCart and onCartUpdated.
     */
    private void toggleVipGold(View view) {
        String pid = PrefsHelper.getString(getActivity(), "vip_gold_pid", "");
        CartProductBean product = new CartProductBean();
        product.productId = pid;
        product.mrp = 1;
        CartBean cart = new CartBean();
        cart.products = new ArrayList<>();
        cart.products.add(product);

        if (vipGoldSwitch.isChecked()) {
            PrefsHelper.putBoolean(getActivity(), "auto_apply_cb", true);
            PrefsHelper.putBoolean(getActivity(), "vip_gold_added_to_cart", true);
            loadingDialog = LoadingDialog.show(activity, "", "");
            CartApi2.addToCart(activity, new VipGoldCartListener(this), product, cart, false, -1, false, 0, sourceTag, "Product View");
        } else {
            PrefsHelper.putBoolean(getActivity(), "vip_gold_added_to_cart", false);
            CartApi2.fetchCartTotals(activity, cart.products, cart, false);
        }
    }

    private void showAlsoViewed(PersonalizeUpSellParentBean productRec, int configArrangement) {
        if (AppUtils2.isNotEmpty(productRec) && AppUtils2.isNotEmpty(productRec.items)) {
            showAlsoViewedBlock(productRec);
        }
    }

    /**
     * Runs when the share timer is over or absent (dif 0 or less) and a coupon expiry exists. With
     * likes, it starts a type 1 timer for the coupon time left. Expiry is in seconds: an expiry of
     * 1000 with now at 400,000 ms leaves 600,000 ms. Without likes the block is hidden.
     */
    private void updateLikesCountdown(long dif, FriendsLikesInviteCartInfo friends) {
        if (friends == null) {
            return;
        }

        if (AppUtils2.isNotEmpty(friends.couponExpiryTime) && dif <= 0) {
            if (friendsLikesInfo.likesCount > 0) {
                try {
                    Date date = new Date();
                    long timeStamp = date.getTime();
                    long inFiveMinutes = (Long.parseLong(friends.couponExpiryTime)) * 1000L;
                    long diff = inFiveMinutes - timeStamp;
                    if (diff > 0) {
                        shortTimer = new CountdownTimer(1, diff, 1000L, couponView);
                        shortTimer.start();
                        dividerView.setVisibility(View.VISIBLE);
                        if (addButton.getVisibility() == View.VISIBLE) {
                            addButton.setVisibility(View.GONE);
                        }
                    } else {
                        dividerView.setVisibility(View.GONE);
                        buyNowText.setText(getString(R.string.buy_now));
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

            } else {
                friendsLikesLayout.setVisibility(View.GONE);
                inviteIcon.setVisibility(View.GONE);
                buyNowText.setText(getString(R.string.buy_now));
            }
        }

        // invite pricing is shown only when no liker is stored
        String liker_user_id = PrefsHelper.getString(activity, "liker_user_id", "");
        String pid = PrefsHelper.getString(activity, "liker_pid", "");
        if ((!pid.isEmpty()) || (!liker_user_id.isEmpty())) {
            buyNowText.setText(getString(R.string.buy_now));
        } else {
            updateBuyNowPrice(String.valueOf(friends.likesCount * friends.discountPerLike));
            showInviteText(friendsLikesInfo);
        }
    }

    /**
     * Binds the sponsored list. When productInfo.hasEmi is false, a scroll listener is added that
     * checks on every scroll whether the list is on screen, so impressions are counted only once
     * it is seen.
     */
    private void showCbnxAds(ArrayList<SponseredProductsBean> sponProd, RecyclerView recyclerView, View productView) {
        if (AppUtils2.isNotEmpty(sponProd)) {
            SponsoredProductsAdapter adapter = new SponsoredProductsAdapter(activity, sponProd, productInfo.hasEmi);
            AppUtils.setRecyclerLayoutManager(activity, recyclerView, 1);
            recyclerView.setAdapter(adapter);

            productView.setVisibility(View.VISIBLE);
            if (!productInfo.hasEmi)
                (scrollView).getViewTreeObserver().addOnScrollChangedListener(() -> {
                    trackSponsoredImpressions(recyclerView, sponProd);
                });
        }
    }

    private void openReferAndEarn(View view) {

        if (isAdded() && getActivity() != null) {
            ((BaseActivity) getActivity()).addFragmentOptionalBackStack(new ReferAndEarnFragment(), "refer_n_earn", true);
        }

    }

    /**
     * Scrolls so the friends-likes block sits one block-height above its own top.
     */
    private void onInviteIconClick(View view) {
        try {
            AnalyticsTracker.trackHome(activity, "pdp LikeFloat tapped", "PDP|Click|LikeFloat");
            scrollView.scrollTo(scrollView.getScrollX(), friendsLikesLayout.getTop() - friendsLikesLayout.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inviter view of the likes block. With likes it reads "3 Friends Liked"; without likes it
     * reads "1 Like = ₹10 (earn upto ₹100)" for a 10 per like discount and a 100 maximum. A share
     * timer starts only while fewer likes than required have arrived and the share expiry, given
     * in seconds, is still ahead.
     */
    private void showFriendsLikesSummary(FriendsLikesInviteCartInfo friends) {
        if (friends == null) return;
        addressSection.setVisibility(View.GONE);
        addToCartView.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        couponView.setVisibility(View.GONE);
        btnBuyNow.setVisibility(View.GONE);
        long dif = 0;
        if (friends.likesCount > 0) {
            dealText.setText(String.valueOf(friends.likesCount).concat(" Friends Liked"));
        } else {
            dealText.setText("1 Like = ".concat(getString(R.string.rupee_symbol)).concat(String.valueOf(friends.discountPerLike)).concat(" (earn upto ").concat(getString(R.string.rupee_symbol)).concat(String.valueOf(friends.maxDiscountPrice)).concat(")"));
        }

        if (AppUtils2.isNotEmpty(friends.shareExpiryTime)) {
            long inSevenDays;
            if (Integer.parseInt(friends.noOfLikesRequired) > friends.likesCount) {
                try {
                    Date date = new Date();
                    long timeStamp = date.getTime();
                    inSevenDays = (Long.parseLong(friends.shareExpiryTime)) * 1000L;
                    dif = inSevenDays - timeStamp;
                    if (dif > 0) {
                        fastDeliveryView.setVisibility(View.VISIBLE);
                        bundleView.setVisibility(View.VISIBLE);
                        longTimer = new CountdownTimer(2, dif, 1000L, bundleView, fastDeliveryView);
                        longTimer.start();
                    } else {
                        fastDeliveryView.setVisibility(View.GONE);
                        bundleView.setVisibility(View.GONE);
                        addButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                fastDeliveryView.setVisibility(View.GONE);
                bundleView.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
            }
        }
        // dif stays 0 when no share timer started, which lets updateLikesCountdown go on to the
        // coupon timer.
        updateLikesCountdown(dif, friends);
    }

    /**
     * Slides the icon out. Two seconds after the slide ends, the icon is set to drawable set 1 or
     * 2 by resourceId, and the next round starts with the other set, so the swap repeats until the
     * view goes away.
     */
    private void animateCartIcon(final Context context, final ImageView iconView, int resourceId) {
        try {
            Animation animBlink = AnimationUtils.loadAnimation(context, R.anim.slide_out_right_slow);

            animBlink.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        Handler handler = new Handler();
                        // swap the icon, then animate again with the other one
                        handler.postDelayed(() -> {
                            iconView.setImageResource(0);
                            if (resourceId == 1) {
                                iconView.setImageResource(R.drawable.ic_shopping_cart_white);
                            } else {
                                iconView.setImageResource(R.drawable.ic_logo_whatsapp);
                            }

                            if (animationStep % 2 == 0) {
                                animateCartIcon(getActivity(), animatedIcon, 2);
                                animationStep = 1;
                            } else {
                                animateCartIcon(getActivity(), animatedIcon, 1);
                                animationStep = 0;
                            }
                        }, 2000);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            iconView.startAnimation(animBlink);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the also-viewed carousel from the first upsell item; the whole block is skipped when
     * that item has no products.
     */
    private void showAlsoViewedBlock(PersonalizeUpSellParentBean productRec) {
        if (AppUtils2.isNotEmpty(productRec.items.get(0)) && AppUtils2.isNotEmpty(productRec.items.get(0).products)) {
            try {
                if (AppUtils2.isNotEmpty(productRec.items) && AppUtils2.isNotEmpty(productRec.items.get(0))) {
                    View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, likesLayout, false);
                    RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
                    TextView titleView = view.findViewById(R.id.tv_header);
                    titleView.setText(activity.getResources().getString(R.string.also_viewed_block_title));
                    likesLayout.addView(view);
                    likesLayout.setVisibility(View.VISIBLE);

                    PersonalizeTrackerBean tracker = createTrackerBean(productId, "ALSO_VIEWED", "PDP");
                    PersonalizeUpSellResBean obj = productRec.items.get(0);
                    ProductCarouselAdapter2 adapter = new ProductCarouselAdapter2(activity, obj, tracker);
                    AppUtils.setRecyclerLayoutManager(activity, recyclerView, 1);
                    recyclerView.setAdapter(adapter);
                    ProductTrackingEvents.trackPersonalizeAb(activity, "myapp.newestserverAB", productRec.items.get(0).products.get(0).abVariant);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
    private RelativeLayout deliveryInfoBlock;
    private TextView extraDiscountText;
    private TextView hotText;
    private LinearLayout offersContainer;
    private TextView cashbackFlag;
    private TextView specText;
    private RecyclerView comboRecyclerView;
    private View similarProductsAnchor;
    private View pincodeErrorView;
    private View pincodeNotServiceableView;
    private View enterPincodeSection;

    /**
     * Applies the CB and coupon discounts to the shown price.
     */
    private void applyCbDiscount(int priceInt, AppliedCBbean cbBean, int merchantDiscount) {
        // Callback of fetchAppliedCashback. priceInt is the sale price read from the price text
        // when the request was made; the current price text is preferred when it still parses.
        if(!isAdded()) return;
        appliedCashback = cbBean;
        String rupee = getString(R.string.rupee_symbol);
        /*CB available - Applied Cashback*/
        if (appliedCashback.totalApplicable > 0) {
            ProductTrackingEvents.trackPriceCut(activity, 1);
            String strPriceCutText = getPriceValue(priceText);
            int flag = 0;
            boolean setEmiVisibility = true;
            if (AppUtils2.isNotEmpty(strPriceCutText)) {
                // Example: price 1000 and totalApplicable 80 give 920. For assembled products the
                // coupon in productInfo.ratingCount is subtracted further down, so a coupon of 20
                // leaves 900.
                payableAmount = Integer.parseInt(strPriceCutText) - appliedCashback.totalApplicable;
            } else {
                payableAmount = priceInt - appliedCashback.totalApplicable;
            }
            if (!productInfo.isAssembled) {
                cashbackBlock.setVisibility(View.VISIBLE);
                emiSection.setVisibility(View.GONE);
                appliedCbImage.setImageResource(R.drawable.ic_cb_bal);
                if (CartHelper.isLcgUser(getActivity())) {
                    cashbackBlock.setBackgroundResource(R.drawable.bg_upgrade_to_vip_gold);
                    appliedCbImage.setImageResource(R.drawable.vip_gold);
                } else if (CartHelper.isLcUser(getActivity())) {
                    cashbackBlock.setBackgroundResource(R.drawable.bg_cb_bal);
                    appliedCbImage.setImageResource(R.drawable.vip_club);
                    if(PrefsHelper.getBoolean(getActivity(), "vip_gold_enabled", false)) {
                        sellerBlock.setVisibility(View.VISIBLE);
                        sizeView.setText(Html.fromHtml(appliedCashback.defaultMsgGold));
                        vipGoldSwitch.setOnClickListener(this::toggleVipGold);
                    }
                }
                appliedCbText.setText(Html.fromHtml(appliedCashback.defaultMsg));
            } else {
                emiSection.setVisibility(View.VISIBLE);
                payableAmount = payableAmount - productInfo.ratingCount;
                if (AppUtils2.isNotEmpty(strPriceCutText)) {
                    cbPriceText.setText(rupee + AppUtils2.formatPrice(strPriceCutText));
                } else {
                    cbPriceText.setText(rupee + AppUtils2.formatThousands(priceInt));
                }
                // flag counts the discount lines shown, and parentheses wrap them as one group.
                // With CB 50, CB+ 30 and coupon 20 the lines read "( ₹50", "₹30" and "₹20 )", and
                // flag ends at 3.
                if (appliedCashback.applicableCb > 0) {
                    flag = 1;
                    if (appliedCashback.applicableCbPlus == 0 && productInfo.ratingCount == 0) {
                        cbMinusText.setText(rupee + AppUtils2.formatThousands(appliedCashback.applicableCb));
                    } else {
                        cbMinusText.setText("( " + rupee + AppUtils2.formatThousands(appliedCashback.applicableCb));
                    }
                    cbLabelText.setText(Html.fromHtml("Discount by<br><font color='#06856b'>CB"));
                } else {
                    deliverySection.setVisibility(View.GONE);
                    bottomLine1.setVisibility(View.GONE);
                    cbMinusText.setVisibility(View.GONE);
                    cbLabelText.setVisibility(View.GONE);
                }
                if (appliedCashback.applicableCbPlus > 0) {
                    if (flag == 0 && productInfo.ratingCount != 0) {
                        cbBucksText.setText("( " + rupee + AppUtils2.formatThousands(appliedCashback.applicableCbPlus));
                    } else if (flag == 0 && productInfo.ratingCount == 0) {
                        cbBucksText.setText(rupee + AppUtils2.formatThousands(appliedCashback.applicableCbPlus));
                    } else if (flag == 1 && productInfo.ratingCount == 0) {
                        cbBucksText.setText(rupee + AppUtils2.formatThousands(appliedCashback.applicableCbPlus) + " )");
                    } else {
                        cbBucksText.setText(rupee + AppUtils2.formatThousands(appliedCashback.applicableCbPlus));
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
                // A single discount line needs no separators, so both line pairs are hidden; with
                // no lines at all the whole section is hidden.
                if (flag == 1) {
                    deliverySection.setVisibility(View.GONE);
                    bottomLine1.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    bottomLine2.setVisibility(View.GONE);
                }
                if (flag == 0) {
                    setEmiVisibility = false;
                }
                if (!setEmiVisibility) {
                    emiSection.setVisibility(View.GONE);
                }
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
            // For a price text such as "MRP:1299", the strike starts at index 4, after the
            // four-character prefix, on both the price view and its copy.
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
            // Example: price 1500 with percent and maxCap both 0 uses the 10 and 100 defaults: 150
            // is capped to 100, and the prompt offers a 100 discount. A result of 0 hides the
            // block.
            int percent = appliedCashback.percent;
            int maxCap = appliedCashback.maxCap;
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
            if (discount > 0) {
                String html = "Earn CluesBucks to get " + "<b><font color='#16a6b1'>" + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(discount) + "</b> Discount" + "</font>";
                appliedCbText.setText(Html.fromHtml(html));
                autoApplyCheckBox.setVisibility(View.GONE);
                cbArrowIcon.setVisibility(View.VISIBLE);
                cbArrowIcon.setOnClickListener(this::openReferAndEarn);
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
        itemAvailableText.setText(activity.getResources().getString(R.string.item_availability_atpincode));
        itemAvailableText.setTextColor(activity.getResources().getColor(R.color.price_one));
        // productInfo.isFeatured decides whether COD reads as available or not.
        if (productInfo.isFeatured) {
            showCodAvailable();
        } else {
            showCodUnavailable();
        }
        wishlistIcon.setImageResource(R.drawable.ic_green_tick);
        if (productInfo.isFreeShipping) {
            deliveryDate.setText(activity.getResources().getString(R.string.shipping_charges_1) + " " + "Free");
        } else {
            // The fee shown is productInfo.stock plus productInfo.maxDeliveryDays, for example 40
            // and 9 give ₹49.
            int value = productInfo.stock + productInfo.maxDeliveryDays;
            deliveryDate.setText(activity.getResources().getString(R.string.shipping_charges_1) + " " + activity.getResources().getString(R.string.rupee_symbol) + value);
        }
        greenTick3.setImageResource(R.drawable.ic_green_tick);
        String deliveryText = PrefsHelper.getString(getActivity(), "pdp_default_delivery_date", "Delivery in 2-5 Business days");
        deliveryView.setText("\u2022 " + deliveryText);
        codText.setOnClickListener(this::toggleCodDetails);
        // A premium merchant found earlier switches the returns info tap to the international
        // notice once delivery is shown.
        if (fromBuyNow) {
            setupBuyButton();
        }
    }

    /**
     * The likes campaign is only fetched when productInfo.maxQuantity is 1; the int is only
     * carried through to onFriendsLikesLoaded.
     */
    private void loadFriendsLikesInfo(int quantity) {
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
        if (waTooltipView == null) return;
        // Slides the view up from five times its own height below into place over 700 ms and keeps
        // the end position.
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
                // The chain is: buy block first, then the tooltip while fewer than three tooltips
                // were counted, and finally setupWhatsappBuy. From three counts on, the tooltip
                // step is skipped.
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
        // Example: a price text of ₹1,999 and a merchant discount of "200" give 1799. That value
        // is shown as the new price and fed to calculateDiscount for the percentage. Any result of
        // 0 or less is shown as 0 with "100% off".
        if (isAdded() && AppUtils2.isNotEmpty(salesBoosterBean)) {
            if (salesBoosterBean.visitor != null && salesBoosterBean.visitor.size() > 0) {
                try {
                    int currentPrice = NumberUtils.parseIntOrZero(getPriceValue(priceText));
                    int salePrice = NumberUtils.parseIntOrZero(salesBoosterBean.visitor.get(0).discountByMerchant);
                    int finalPrice = currentPrice - salePrice;
                    float[] discount = AppUtils2.calculateDiscount(productInfo.categoryId, productInfo.rating, finalPrice);
                    if (AppUtils2.isNotEmpty(discount)) {
                        float discountPercent = discount[1];
                        if (discountPercent > 0) {
                            discountText.setText((int) discountPercent + "% off");
                        }
                    }
                    if (finalPrice <= 0) {
                        finalPrice = 0;
                        discountText.setText("100" + "% off");
                    }
                    exclusiveBlock.setVisibility(View.VISIBLE);
                    extraDiscountText.setText(getString(R.string.rupee_symbol) + AppUtils2.formatPrice(salesBoosterBean.visitor.get(0).discountByMerchant) + " " + "extra discount");
                    brandView.setText("valid till " + salesBoosterBean.visitor.get(0).validTill);
                    // The price text is overwritten here, so later readers through getPriceValue
                    // (cashback, buy-now label, share, features) use the booster price.
                    priceText.setText(getString(R.string.rupee_symbol) + AppUtils2.formatThousands(finalPrice));
                    try {
                        if (friendsLikesInfo != null) {
                            updateBuyNowPrice(String.valueOf(friendsLikesInfo.likesCount * friendsLikesInfo.discountPerLike));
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
        // These two steps run even when no booster was shown; the cashback request goes out after
        // the price change so it uses the new price.
        EventBus.getInstance().post("bell_update", "");
        loadCashbackAndListeners();
    }

    /**
     * The preference is stored as true only while the box is checked and payableAmount is not
     * negative.
     */
    private void onAutoApplyCbChanged(CompoundButton compoundButton, boolean applyCb) {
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
        PersonalizeNetwork.getInstance().requestPersonalize(activity, productId, "PDP", this::showPersonalizeBlock);
    }

    /**
     * Adds a recommendation section for each filter of the first feature recommendation
     */
    private void fetchProductDetails() {
        VeldaniaApiClient.getInstance().fetchFeatureRecommendations(activity, productId, this::addFeatureRecommendations);
    }

    /**
     * Only the first recommendation bean is used. For each of its filters the URL is categoryUrl,
     * the main category id, "&" and the filter string, plus user_id when known: category "12" with
     * filter "brand=x" gives categoryUrl + "12&brand=x".
     */
    private void addFeatureRecommendations(List object, int page) {
        if (!isAdded() || !AppUtils2.isNotEmpty(object)) return;
        if (!AppUtils2.isNotEmpty(((FeatureRecommendationBean) object.get(0)).getFiltersJonArray()))
            return;

        List<FilterArray> list = ((FeatureRecommendationBean) object.get(0)).getFiltersJonArray();
        for (int i = 0; i < list.size(); i++) {
            String title = ((FilterArray) ((FeatureRecommendationBean) object.get(0)).getFiltersJonArray().get(i)).getTitle();
            String parameter = ((FilterArray) ((FeatureRecommendationBean) object.get(0)).getFiltersJonArray().get(i)).getFilterString();
            String categoryIds = ((FeatureRecommendationBean) object.get(0)).getMainCategoryId();
            String url = ((FeatureRecommendationBean) object.get(0)).getMainCategorySeoPath() + "?" + parameter;
            String userId = PrefsHelper.getString(getContext(), "user_id", "");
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
        VeldaniaApiClient.getInstance().fetchProductFeatures(activity, productInfo.productName, this::showFeatureDescription);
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
        // Loads the home widget list for page type "D" and this productName with the A/B query
        // map; setupRecommendations binds it.
        NetworkRequests.loadHomeItems(getActivity(), "D", null, productInfo.productName, queryMap, false, this::setupRecommendations);
    }

    /**
     * The picker month is zero-based, so 1 is added. Day 5 and picker month 2 become "05" and
     * "03". Both dateOfBirth and dob get the yyyy-mm-dd form, and the field shows dd/mm/yyyy.
     */
    private void onDobSet(View mView, DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        String dob = "";
        monthOfYear = monthOfYear + 1;
        String day = "" + (dayOfMonth < 10 ? "0" +
                dayOfMonth : dayOfMonth);
        String month = "" + (monthOfYear < 10 ? "0" +
                monthOfYear : monthOfYear);
        dateOfBirth = year + "-" + month + "-" + day;
        this.dob = dateOfBirth;
        dob = day + "/" + month + "/" + year;
        EditText dobEt = mView.findViewById(R.id.et_dob);
        dobEt.setText(dob);

    }

    /**
     * Uses the saved pincode when one exists: the saved-pincode row is shown and delivery and COD
     * info are requested at once. Without one, the entry form is shown instead.
     */
    private void checkPinCode() {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        checkDeliveryLayout.setVisibility(View.VISIBLE);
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

    /**
     * The referral card text joins the invite_referral_cb_new amount and
     * AppUtils.getReferralCbText.
     */
    private void showReferralInfo() {
        if (PrefsHelper.getBoolean(activity, "is_referral_enable", false)) {
            bundleSection.setVisibility(View.VISIBLE);
            String referralTextNew = "Earn upto " + activity.getResources().getString(R.string.rupee_symbol) + PrefsHelper.getInt(activity, "invite_referral_cb_new", 0) + " " + AppUtils.getReferralCbText(activity);
            referNEarnCb.setText(referralTextNew);
        } else {
            bundleSection.setVisibility(View.GONE);
        }
    }

    /**
     * Any code other than I_MOB, including RFB and unknown ones, gets the refurbished icon.
     */
    private int badgeIconForType(String subSection) {
        if ("I_MOB".equalsIgnoreCase(subSection)) {
            return R.drawable.ic_pdp_imported;
        } else if ("RFB".equalsIgnoreCase(subSection)) {
            return R.drawable.ic_pdp_refurbished;
        }
        return R.drawable.ic_pdp_refurbished;
    }

    /**
     * Focus on the date field opens a picker capped at today; picking goes through onDobSet.
     */
    private void onDobFocusChanged(final View mView, boolean isOpen) {
        if (isOpen) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (datePicker, selectedYear, monthOfYear, selectedDay) -> onDobSet(mView, datePicker, selectedYear, monthOfYear, selectedDay), year, month, dayOfMonth);
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        }
    }
    private String dob;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView messageTextView;
    private TextView infoTextView;
    private LinearLayout containerLayout;
    ImageView iconImageView;
    TextView labelTextView;
    private LinearLayout friendsLikesBlock;
    private TextView friendsLikesInvitedMsg;
    private ImageView bannerImageView;
    private TextView headerTextView;
    private TextView inviteDeliveryMsg;
    private TextView detailTextView;
    private LinearLayout itemsLayout;
    private TextView footerTextView;
    private View itemsAvailableBlock;
    private TextView offerAmount;
    private View purchaseActionBlock;
    private TextView inviteCouponMsg;
    private EditText inputEditText;
    private String categoryId;
    private boolean detailsExpanded;
    private TextView statusTextView;
    private FriendsLikesInviteCartInfo mFriendsLikesInfo;
    private FrameLayout frameContainer;
    private RelativeLayout relativeContainer;
    private View overlayView;
    private CountDownTimer countDownTimer;
    private TextView noteTextView;
    private View sectionView;
    private TextView summaryTextView;
    private View arrowIcon;
    private View bottomView;
    private Boolean descriptionExpanded = Boolean.FALSE;
    private boolean isProcessing = false;
    private boolean isRefreshed = false;
    private boolean isShown = false;

    /**
     * Loads the highlights HTML from productInfo.legalNotice with a viewport header that keeps
     * images within the width, and marks the block expanded.
     */
    private void showDescription() {
        if (AppUtils2.isNotEmpty(productInfo) && AppUtils2.isNotEmpty(productInfo.legalNotice)) {
            descriptionWebView2.setVisibility(View.VISIBLE);
            descriptionArrow.setImageResource(R.drawable.svg_ic_up_teal);
            descriptionExpanded = true;
            descriptionWebView2.loadDataWithBaseURL(null, "<head><meta name='viewport' content='width=device-width, initial-scale=1.0, " +
                    "maximum-scale=1.0, user-scalable=no'><style>img{ max-width: 100%;}</style></head>"
                    + productInfo.legalNotice, "text/html; charset=utf-8", "UTF-8", null);
        } else {
            descriptionWebView2.setVisibility(View.GONE);
            descriptionExpanded = false;
            descriptionArrow.setImageResource(R.drawable.svg_ic_down_teal);
        }
    }

    private void loadPinCodeZone() {
        String lastPincode = PrefsHelper.getString(activity, "pinCodeForZone", "");
        if (AppUtils2.isNotEmpty(lastPincode)) {
            // The zone widget is only toggled once a pincode has been saved.
            VeldaniaApiClient.getInstance().toggleWidgetVisibility(activity, productId, arrowIcon);
        }
    }

    private void updateDateOfBirth(View rootView, DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        int actualMonth = selectedMonth + 1;
        String day = selectedDay < 10 ? "0" + selectedDay : "" + selectedDay;
        String month = actualMonth < 10 ? "0" + actualMonth : "" + actualMonth;

        // Create API format: YYYY-MM-DD
        dob = selectedYear + "-" + month + "-" + day;

        // Display format: DD/MM/YYYY for user
        EditText et_dob = rootView.findViewById(R.id.et_dob);
        et_dob.setText(day + "/" + month + "/" + selectedYear);
    }

    /**
     * Loads the product itself. When offline it only shows a toast, so the spinner shown by
     * onViewCreated stays up.
     */
    private void checkPincodeDelivery(View rootView) {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        VeldaniaApiClient.getInstance().fetchFullProductInfo(activity, productId, (response, type) -> bindProductInfo(rootView, response, type));
    }

    /**
     * Only responds while the info icon is visible. productInfo.hsnCode, when present, replaces
     * the built-in return policy text.
     */
    private void showReturnPolicy() {
        try {
            if (couponIconView.getVisibility() == View.VISIBLE) {
                String title = "";
                String message;

                if (AppUtils2.isNotEmpty(productInfo.hsnCode)) {
                    message = productInfo.hsnCode;
                } else {
                    message = "If applicable customer can place a return/replacement request within 10 Days of order delivery." +
                            "<br> In case of damaged/missing/wrong product or empty parcel, the return/replacement request should be placed within 2 days of delivery.";
                }

                TooltipHelper.showVipClubTooltip(getActivity(), couponIconView, title, message);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void loadFriendsLikesList() {
        VeldaniaApiClient.getInstance().fetchFriendsLikers(activity, productId,
                (friendsLikesModal, type) -> showLikersDialog(friendsLikesModal, type));
    }

    private void onDobClicked(View rootView, View view) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                (picker, selectedYear, selectedMonth, selectedDay) -> {
                    updateDateOfBirth(rootView, picker, selectedYear, selectedMonth, selectedDay);
                },
                year, month, day);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Requests the first page of reviews ("0", 0) for productName; bindOffers binds them.
     */
    private void loadOtherSellers(View bottomSheetView) {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        VeldaniaApiClient.getInstance().fetchProductReviews(activity, productInfo.productName,
                "0", 0, (reviewInfo, type) -> bindOffers(bottomSheetView, reviewInfo, type));
    }

    /**
     * With applicable CB, the tooltip lists the CB and CB+ amounts with their balances; otherwise
     * it shows the prompt to earn more.
     */
    private void showCluesBucksInfo() {
        if (appliedCashback != null && appliedCashback.totalApplicable > 0) {
            String tooltipMessage = "";

            if (appliedCashback.applicableCb > 0) {
                tooltipMessage += "Applicable CluesBucks : <font color='#50C25F'>" + appliedCashback.applicableCb + "</font> ( Available " + appliedCashback.cbBalance + ")";
            }

            if (appliedCashback.applicableCbPlus > 0) {
                tooltipMessage += "<br>Applicable CluesBucks+: <font color='#50C25F'>" + appliedCashback.applicableCbPlus + "</font> ( Available " + appliedCashback.cbPlusBalance + ")";
            }

            TooltipHelper.showVipClubTooltip(getActivity(), cbInfoIcon, tooltipMessage, null);
        } else {
            String cluesBucksPlusText = "Explore ways to earn <b>CluesBucks+</b> and get extra discount on every purchase.";
            TooltipHelper.showVipClubTooltip(getActivity(), cbInfoIcon, null, cluesBucksPlusText);
        }
    }

    /**
     * Turns a price label into digits. "MRP: ₹1,299" becomes "MRP: 1,299", then " 1,299", then
     * "1299". A decimal such as "1,299.50" keeps its point, which Integer.parseInt rejects.
     */
    private String getPriceValue(TextView view) {
        if (AppUtils2.isNotEmpty(view)) {
            String value = view.getText().toString()
                    .replace(activity.getResources().getString(R.string.rupee_symbol), "")
                    .replace("MRP:", "")
                    .replaceAll(",", "")
                    .trim();
            return value;
        }
        return "";
    }

    private static void scrollInsuranceToBottom(View insuranceView) {
        ScrollView scrollView = insuranceView.findViewById(R.id.sv_insurance_content);
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Callback of fetchMerchantInfo. The seller terms row shows when merchantPhone parses to a
     * non-zero number and the merchant has ratings, or when the vendor is a TRM merchant. The
     * other-sellers lookup starts from here.
     */
    private void bindSellerInfo(MerchantInfoBean response, View bottomSheetView) {
        if (AppUtils2.isNotEmpty(bottomSheetView) && AppUtils2.isNotEmpty(response)) {
            try {
                exchangeSection.setVisibility(View.VISIBLE);
                TextView tvName, tvLocation;
                RelativeLayout rl_seller_trmblock;
                tvName = bottomSheetView.findViewById(R.id.tv_pdp_seller_name);
                tvLocation = bottomSheetView.findViewById(R.id.tv_pdp_seller_location);
                rl_seller_trmblock = bottomSheetView.findViewById(R.id.rl_seller_trmblock);

                if (AppUtils2.isNotEmpty(response.merchantPhone) && !AppUtils2.formatDecimal(NumberUtils.parseFloatOrZero(response.merchantPhone)).equalsIgnoreCase("0") &&
                        response.ratingInfo.merchantTotalRating > 0) {
                    rl_seller_trmblock.setVisibility(View.VISIBLE);
                } else {
                    rl_seller_trmblock.setVisibility(View.GONE);
                }

                View tvViewStore = bottomSheetView.findViewById(R.id.tv_pdp_seller_store);
                View tvAbout = bottomSheetView.findViewById(R.id.tv_pdp_about_seller);

                if (response.vendorInfo != null && response.vendorInfo.isTrmMerchant) {
                    rl_seller_trmblock.setVisibility(View.VISIBLE);
                }

                if (AppUtils2.isNotEmpty(response.vendorInfo) && AppUtils2.isNotEmpty(response.vendorInfo.companyName)) {
                    tvName.setText(response.vendorInfo.companyName.trim());
                }

                String location = getSellerLocation(response);
                if (AppUtils2.isNotEmpty(location)) {
                    tvLocation.setText(location);
                }

                loadSellers(productInfo, moreSellers);

                tvViewStore.setOnClickListener(v -> {
                    openSellerStore(response, v);
                });

                tvAbout.setOnClickListener(v -> openSellerProfile(response, v));
                // For products with isCod set, the seller's company id is sent to callCompanyApi.
                if (productInfo.isCod) {
                    callCompanyApi(response.vendorInfo.companyId);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

    }

    private void showCluesBucksPlusInfo() {
        if (appliedCashback != null && (appliedCashback.applicableCbForGOld > 0 || appliedCashback.applicableCbPlusForGold > 0)) {
            String tooltipMessage = "";

            if (appliedCashback.applicableCbForGOld > 0) {
                tooltipMessage += "Applicable CluesBucks : <font color='#50C25F'>" + appliedCashback.applicableCbForGOld + "</font> ( Available " + appliedCashback.cbBalance + ")";
            }

            if (appliedCashback.applicableCbPlusForGold > 0) {
                tooltipMessage += "<br>Applicable CluesBucks+: <font color='#50C25F'>" + appliedCashback.applicableCbPlusForGold + "</font> ( Available " + appliedCashback.cbPlusBalance + ")";
            }

            TooltipHelper.showVipClubTooltip(getActivity(), cluesBucksPlusAnchor, tooltipMessage, null);
        }
    }

    /**
     * Location is "City, State" when both are present after trimming, otherwise whichever one is
     * present, and "" when the state info is empty.
     */
    private String getSellerLocation(MerchantInfoBean response) {
        String sellerLocation = "";
        if (AppUtils2.isNotEmpty(response.stateInfo)) {
            try {
                if (AppUtils2.isNotEmpty(response.stateInfo.merchantCity) && AppUtils2.isNotEmpty(response.stateInfo.merchantState)
                        && AppUtils2.isNotEmpty(response.stateInfo.merchantCity.trim()) && AppUtils2.isNotEmpty(response.stateInfo.merchantState.trim())) {
                    sellerLocation = WordUtils.capitalize(response.stateInfo.merchantCity.trim())
                            + ", " + WordUtils.capitalize(response.stateInfo.merchantState.trim());
                } else if (AppUtils2.isNotEmpty(response.stateInfo.merchantCity) && AppUtils2.isNotEmpty(response.stateInfo.merchantCity.trim())) {
                    sellerLocation = WordUtils.capitalize(response.stateInfo.merchantCity.trim());

                } else if (AppUtils2.isNotEmpty(response.stateInfo.merchantState) && AppUtils2.isNotEmpty(response.stateInfo.merchantState.trim())) {
                    sellerLocation = WordUtils.capitalize(response.stateInfo.merchantState.trim());
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return sellerLocation;
    }

    /**
     * Callback of submitBuyerDetails; on "success" the form is hidden and the product is bought at
     * once.
     */
    private void onInsuranceResult(View bottomSheetView, String status, int type) {
        if (isAdded()) {
            LoadingDialog.dismiss(loadingDialog);
            if ("success".equalsIgnoreCase(status)) {
                bottomSheetView.findViewById(R.id.rl_insurance_content).setVisibility(View.GONE);
                buyNow(productId);
            }
        }
    }

    /**
     * The argument is a key naming where login was asked, not a product id. openLogin maps each
     * key to a request code for onActivityResult. The caller stops whenever this returns false.
     */
    private boolean requireLogin(String productId) {
        boolean isLogged = PrefsHelper.getBoolean(activity, "login_status_new", false);
        if (!isLogged) {
            openLogin(productId);
            return false;
        }
        return true;
    }

    private void loadPersonalizedProducts() {
        if (PrefsHelper.getBoolean(activity, "pers_enable_PDP_android", false)) {
            String[] productIds = new String[]{productId};
            PersonalizeNetwork.getInstance().requestUpSelling(activity, productIds,
                    (response, type) -> showAlsoViewed(response, type));
        }
    }

    private void loadMerchantInfo(View rootView) {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        VeldaniaApiClient.getInstance().fetchMerchantInfo(activity, productInfo.productName,
                (response, type) -> onMerchantInfoLoaded(rootView, response, type));
    }

    /**
     * Checks the form in order: name, mobile present, mobile of 10 characters, date field of 10
     * characters (the dd/mm/yyyy text the picker writes), gender, and terms. The first failure
     * shows a toast and stops. An unchecked terms box also scrolls the form to the bottom. The
     * request sends the dob field.
     */
    private void onProceedToPayClicked(View rootView, View insuranceView) {
        RadioGroup genderGroup = rootView.findViewById(R.id.rg_gender);
        RadioButton selectedGender = rootView.findViewById(genderGroup.getCheckedRadioButtonId());
        EditText nameEdit = rootView.findViewById(R.id.et_name);
        EditText contactEdit = rootView.findViewById(R.id.et_contact);
        EditText dobEdit = rootView.findViewById(R.id.et_dob);

        if (nameEdit.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(activity, "Please enter Name", Toast.LENGTH_LONG).show();
            return;
        } else if (contactEdit.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(activity, "Please enter mobile number", Toast.LENGTH_LONG).show();
            return;
        } else if (contactEdit.getText().toString().trim().length() != 10) {
            Toast.makeText(activity, "Please enter valid mobile number", Toast.LENGTH_LONG).show();
            return;
        } else if (dobEdit.getText().toString().trim().length() != 10) {
            Toast.makeText(activity, "Please select Date of Birth", Toast.LENGTH_LONG).show();
            return;
        } else if (selectedGender == null) {
            Toast.makeText(activity, "Please select gender", Toast.LENGTH_LONG).show();
            return;
        } else if (!((CheckBox) rootView.findViewById(R.id.cb_insurance)).isChecked()) {
            Toast.makeText(activity, "Please select Terms & Conditions", Toast.LENGTH_LONG).show();
            rootView.findViewById(R.id.sv_insurance_content).post(() -> scrollInsuranceToBottom(rootView));
            return;
        }

        VeldaniaApiClient.getInstance().submitBuyerDetails(activity, productId,
                nameEdit.getText().toString().trim(),
                contactEdit.getText().toString().trim(),
                dob, selectedGender.getText().toString(), (status, code) -> onInsuranceResult(rootView, status, code));
    }

    private void setupBuyButton() {
        buyButton.setOnClickListener(v -> dismissCountdown(v));
    }

    /**
     * Sets up the likes campaign block. Message key "1" is the invited text, "3" follows the like
     * count, and "4" may hold two parts separated by "|". Example: "Share now|Get coupon" puts
     * "Share now" into the delivery message and "Get coupon" into the coupon message.
     */
    private void showFriendsLikes(FriendsLikesInviteCartInfo campaignInfo, int type) {
        LoadingDialog.dismiss(loadingDialog);
        if (campaignInfo == null) {
            return;
        }
        cancelCountdowns();

        if (AppUtils2.isNotEmpty(campaignInfo)) {
            if (campaignInfo.displayFeature == 1) {

                String likerUserId = PrefsHelper.getString(activity, "liker_user_id", "");
                String eventName = likerUserId.isEmpty() ? "INVITE NOW" : "LIKE NOW";
                ProductTrackingEvents.trackEvent(activity, "myapp.homenotification", "LDF|" + eventName);

                if (AppUtils2.isNotEmpty(campaignInfo.messageObject) && !campaignInfo.messageObject.isEmpty()) {
                    if (campaignInfo.messageObject.containsKey("1") && AppUtils2.isNotEmpty(campaignInfo.messageObject.get("1"))) {
                        friendsLikesInvitedMsg.setText(Html.fromHtml(campaignInfo.messageObject.get("1")));
                    }
                    showInviteText(campaignInfo);
                    if (campaignInfo.messageObject.containsKey("3") && AppUtils2.isNotEmpty(campaignInfo.messageObject.get("3"))) {
                        offerAmount.setText(Html.fromHtml(campaignInfo.likesCount + " " + campaignInfo.messageObject.get("3")));
                    }

                    if (campaignInfo.messageObject.containsKey("4") && AppUtils2.isNotEmpty(campaignInfo.messageObject.get("4"))) {
                        String deliveryMsg = campaignInfo.messageObject.get("4");
                        // Handle pipe-separated values
                        if (deliveryMsg.split(Pattern.quote("|")).length == 1) {
                            inviteDeliveryMsg.setText(Html.fromHtml(deliveryMsg.split(Pattern.quote("|"))[0]));
                        } else if (deliveryMsg.split(Pattern.quote("|")).length == 2) {
                            inviteDeliveryMsg.setText(Html.fromHtml(deliveryMsg.split(Pattern.quote("|"))[0]));
                            inviteCouponMsg.setText(Html.fromHtml(deliveryMsg.split(Pattern.quote("|"))[1]));
                        }
                    }
                }

                // Show friends likes invite block
                friendsLikesBlock.setVisibility(View.VISIBLE);

                // Show invite icon and set click listener
                likerUserId = PrefsHelper.getString(activity, "liker_user_id", "");
                if (likerUserId.isEmpty()) {
                    inviteIcon.setVisibility(View.VISIBLE);
                    inviteIcon.setOnClickListener(v -> onInviteIconClick(v));
                } else {
                    inviteIcon.setVisibility(View.GONE);
                }

                // Compare the total quantity with the required quantity
                if (AppUtils2.isNotEmpty(campaignInfo.noOfLikesRequired)) {
                    // The block stays while the required number is at least the current likes: 5
                    // required with 5 likes still shows it. More likes than required hide it.
                    int totalQty = Integer.parseInt(campaignInfo.noOfLikesRequired);
                    if (totalQty >= campaignInfo.likesCount) {
                        itemsAvailableBlock.setVisibility(View.GONE);
                        purchaseActionBlock.setVisibility(View.VISIBLE);
                        buyNowButton.setVisibility(View.VISIBLE);
                        inviteCouponMsg.setVisibility(View.GONE);
                        btnBuyNow.setVisibility(View.GONE);

                        // Inviters (no liker stored and no like button) and a user who liked their
                        // own product see the summary; any other stored liker gets the Like Now
                        // button.
                        if (campaignInfo.showLikeButton != 1 && likerUserId.isEmpty()) {
                            showFriendsLikesSummary(mFriendsLikesInfo);
                        } else if (likerUserId.equalsIgnoreCase(PrefsHelper.getString(activity, "user_id", ""))) {
                            showFriendsLikesSummary(mFriendsLikesInfo);
                        } else {
                            // Show Buy Now button for other users
                            btnBuyNow.setVisibility(View.VISIBLE);
                            itemsAvailableBlock.setVisibility(View.GONE);
                            purchaseActionBlock.setVisibility(View.GONE);
                            buyNowButton.setVisibility(View.GONE);
                            inviteCouponMsg.setVisibility(View.GONE);
                        }

                        if (!PrefsHelper.getString(activity, "liker_user_id", "").equalsIgnoreCase(PrefsHelper.getString(activity, "user_id", ""))) {
                            // Type 2 shares again while the share window, given in seconds, has
                            // not ended; type 3 runs the like flow.
                            if (type == 2) {
                                long now = new Date().getTime();
                                long endTime = AppUtils2.isNotEmpty(campaignInfo.shareExpiryTime) ? ((Long.parseLong(campaignInfo.shareExpiryTime)) * 1000) - now : 0;
                                if (endTime >= 0) {
                                    ProductShareHelper.getInstance().shareProductWithImage(activity, productInfo, this);
                                }
                            } else if (type == 3) {
                                handleLikeClick();
                            }
                        }
                    } else {
                        friendsLikesBlock.setVisibility(View.GONE);
                        inviteIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                friendsLikesBlock.setVisibility(View.GONE);
                inviteIcon.setVisibility(View.GONE);
            }
        } else {
            friendsLikesBlock.setVisibility(View.GONE);
            inviteIcon.setVisibility(View.GONE);
        }
    }
    private PersonalizeTrackerBean createTrackerBean(String pid, String algo, String fallback) {
        PersonalizeTrackerBean tracker = new PersonalizeTrackerBean();
        try {
            tracker.blockProductId = pid;
            tracker.pageName = fallback;
            tracker.blockName = algo;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return tracker;
    }

    private void onCopyOfferCodeClicked(PromotionBean promotion, View view) {
        ProductShareHelper.getInstance().copyWithToast(getActivity(), promotion.couponCode);
        ProductTrackingEvents.trackCouponCopy(activity, promotion.couponCode);
    }

    /**
     * Maps deliveryDays to a state. 0 cannot ship, 1 needs no shipment, 2 is an invalid pincode, 3
     * ships with COD and 4 ships without COD. Other values keep what showPincodeDelivery set.
     * Types 3 and 4 show the range "Delivery between" deliveryDate "and" deliveryCity when both
     * are present.
     */
    private void showDeliveryInfo(DeliveryInfoBean deliveryInfo, String pincode) {
        showPincodeDelivery();

        // Get default delivery date from prefs
        String defaultDeliveryDate = PrefsHelper.getString(getActivity(), "pdp_default_delivery_date", "Delivery in 2-5 Business days");

        if (AppUtils2.isNotEmpty(deliveryInfo)) {
            switch (deliveryInfo.deliveryDays) {
                case 0:
                    greenTick3.setImageResource(R.drawable.ic_red_cross);
                    deliveryDate.setText("Product can not be shipped to this Pincode.");
                    itemAvailableText.setText(R.string.item_not_available_pincode);
                    itemAvailableText.setTextColor(activity.getResources().getColor(R.color.color_delivery_not_available));
                    break;

                case 1:
                    greenTick3.setImageResource(R.drawable.ic_red_cross);
                    deliveryDate.setText("Shipment not required for this item");
                    break;

                case 2:
                    codText.setText("Invalid Pincode");
                    codIcon.setImageResource(R.drawable.ic_red_cross);
                    deliveryEstimateBlock.setVisibility(View.GONE);
                    itemAvailableText.setText(R.string.item_not_available_pincode);
                    itemAvailableText.setTextColor(activity.getResources().getColor(R.color.color_delivery_not_available));
                    break;

                case 3:
                    String deliveryDate1 = deliveryInfo.deliveryDate;
                    String deliveryDate2 = deliveryInfo.deliveryCity;

                    // Show delivery date range or default text
                    if (AppUtils2.isNotEmpty(deliveryDate1) && AppUtils2.isNotEmpty(deliveryDate2)) {
                        deliveryDate.setText("Delivery between " + deliveryDate1 + " and " + deliveryDate2);
                    } else {
                        deliveryDate.setText("\u2022 " + defaultDeliveryDate);
                    }

                    // Show COD/eCOD message based on dataLoaded
                    if (dataLoaded) {
                        codText.setText("Prepaid and eCOD available");
                        codText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_16dp, 0);
                    } else {
                        codText.setText("Prepaid and COD available");
                    }

                    greenTick3.setImageResource(R.drawable.ic_green_tick);
                    codIcon.setImageResource(R.drawable.ic_green_tick);
                    break;

                case 4:
                    String deliveryDate3 = deliveryInfo.deliveryDate;
                    String deliveryDate4 = deliveryInfo.deliveryCity;

                    // Show delivery date range or default text
                    if (AppUtils2.isNotEmpty(deliveryDate3) && AppUtils2.isNotEmpty(deliveryDate4)) {
                        deliveryDate.setText("Delivery between " + deliveryDate3 + " and " + deliveryDate4);
                    } else {
                        deliveryDate.setText(defaultDeliveryDate);
                    }

                    // Show "COD not available" or "eCOD not available" based on dataLoaded
                    if (dataLoaded) {
                        codText.setText("eCOD not available");
                    } else {
                        codText.setText("COD not available");
                    }

                    try {
                        codText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    greenTick3.setImageResource(R.drawable.ic_green_tick);
                    codIcon.setImageResource(R.drawable.ic_red_cross);
                    break;
            }

            changePincodeBlock.setVisibility(View.VISIBLE);
            deliveryCheckLayout.setVisibility(View.GONE);
        }
    }
	private ImageView shareButton;
	private LinearLayout qtyLayout;
	private LinearLayout parentCbLayout;
	private TextView savedLabel;
	private RecyclerView personalizedCombosRecycler;
	private View bottomMarginSpace;
	private TextView offerMessage;
	private View comboProductsLayout;
	private LinearLayout afterCbLayout;
	private ImageView whatsappButton;
	private ImageView insuranceIcon;
	private TextView warrantyTag;
	private BottomSheetDialog personalizeSheet;
	private boolean isPersonalizedSheetOpened = false;

	/**
	 * Advances the gallery one real page every 5 s. The adapter has two extra edge pages, so
	 * totalSlides is the real count, and the timer lasts three passes plus one interval: four
	 * images give 4 × 5000 × 3 + 5000 = 65,000 ms.
	 */
	private void startAutoSlide() {
		this.currentSlide = 0;

		final int totalSlides = galleryAdapterRef.getCount() - 2;
		final long INTERVAL = 5000;
		final long COUNT = totalSlides * INTERVAL * 3 + INTERVAL;

		countdownTimer = new CountDownTimer(COUNT, INTERVAL) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (countdownTimer == null) return;

				currentSlide++;
				// After the last real page the slide wraps to page 1, the first real image,
				// without smooth scrolling.
				if (currentSlide > totalSlides) currentSlide = 1; // loop again

				if (imagePager != null) {
					imagePager.setCurrentItem(currentSlide, false);
				}
			}

			@Override
			public void onFinish() {
				if (imagePager == null || countdownTimer == null) return;
				imagePager.setCurrentItem(1, false);
			}
		};

		countdownTimer.start();
	}

	/**
	 * A user who is their own liker reloads the campaign as type 2, which shares; anyone else
	 * sends the like, and the response goes to onFriendLikeResult.
	 */
	private void loadLikerList() {
		final String loggedInUserId = PrefsHelper.getString(activity, "user_id", "");
		final String likerUserId = PrefsHelper.getString(activity, "liker_user_id", "");
		loadingDialog = LoadingDialog.show(activity);
		if (loggedInUserId.equalsIgnoreCase(likerUserId)) {
			loadFriendsLikesInfo(2);
		} else {
			VeldaniaApiClient.getInstance().fetchLikerInfo(activity, (friendsLikesLikeBean, success) -> {
				onFriendLikeResult(friendsLikesLikeBean, success);
			});
		}
	}

	private void openPromotion(PromotionBean bean, View view) {
		UrlOpener.openUrl(bean.link, getActivity(), true);
		ProductTrackingEvents.trackPromotionClick(activity, bean.link);
	}

	/**
	 * totalCount includes the current seller: 3 gives "Available with 2 more sellers" and 2 gives
	 * "Available with 1 more seller"; 1 or less hides the text. The string passed through as error
	 * reaches openMoreSellers as its source.
	 */
	private void showMoreSellersInfo(MoreSellersInfoBean bean, TextView view, String error) {
		if (AppUtils2.isNotEmpty(bean)) {
			if (bean.totalCount > 1) {
				view.setVisibility(View.VISIBLE);
				String text = "Available with " + (bean.totalCount - 1);
				String itemText = bean.totalCount - 1 > 1 ? "sellers" : "seller";
				view.setText(text + " more " + itemText);
			} else {
				view.setVisibility(View.GONE);
			}
			if (AppUtils2.isNotEmpty(bean))
				view.setOnClickListener(v -> onMoreSellerClicked(bean, error, v));
		}
	}

	/**
	 * Opens the features screen with request code 1710; its result can ask onActivityResult to add
	 * to the cart or buy now. Stock and buy-now state go along so that screen can show matching
	 * buttons.
	 */
	private void openProductFeatures(ProductFeaturesBean bean) {
		try {
			Intent intent = new Intent(activity, ProductFeatureActivity.class);
			Bundle bundle = new Bundle();
			if (bean != null) {
				bundle.putString("product_keyfeature", bean.productFeatureStr);
				if (AppUtils2.isNotEmpty(productInfo.tags) && AppUtils2.isNotEmpty(productInfo.tags[0])) {
					bundle.putString("product_image_url", productInfo.tags[0]);
				}
			}
			bundle.putString("product_id", productId);
			bundle.putString("product_name", productName);
			bundle.putString("product_spec", productInfo.shareUrl);
			bundle.putString("product_price", getPriceValue(priceText));
			bundle.putString("product_highlights", productInfo.legalNotice);
			if (isLowStock)
				bundle.putBoolean("is_out_of_stock", true);
			else
				bundle.putBoolean("is_out_of_stock", false);
			if (productInfo.isNew)
				bundle.putBoolean("is_buy_now_enable", true);
			else
				bundle.putBoolean("is_buy_now_enable", false);
			bundle.putString("legal_info", productInfo.variantKey);
			intent.putExtra("product_features", bundle);
			startActivityForResult(intent, 1710);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Low stock shows the out-of-stock overlay with productInfo.ratingSummary when present, shows
	 * the notify-me button and stops the auto-slide. Otherwise those views are hidden. The variant
	 * block stays visible in both cases.
	 */
	private void showStockState() {
		try {
			if (isAdded()) {
				if (isLowStock) {
					if (AppUtils2.isNotEmpty(productInfo.ratingSummary)) {
						outOfStockOverlay.setText(productInfo.ratingSummary);
						offerPriceText.setText(productInfo.ratingSummary);
					}
					offerPriceText.setVisibility(View.VISIBLE);

					outOfStockOverlay.setVisibility(View.VISIBLE);
					discountText.setVisibility(View.VISIBLE);
					modelView.setVisibility(View.VISIBLE);
					variantBlock.setVisibility(View.VISIBLE);

					buyNowSection.setVisibility(View.VISIBLE);
					((View) outOfStockOverlay.getParent()).setBackgroundColor(getResources().getColor(R.color.white_trans));
					cancelCountdown();
				} else {
					buyNowSection.setVisibility(View.GONE);
					discountText.setVisibility(View.GONE);
					modelView.setVisibility(View.GONE);
					outOfStockOverlay.setVisibility(View.GONE);
					variantBlock.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onOfferTermsClicked(PromotionBean bean, View view) {
		OfferTermsDialog.showTermsDialog(activity, bean.tcText);
	}

	private void openC2BActivity() {
		Intent intent = new Intent(activity, C2BActivity.class);
		startActivity(intent);
	}

	/**
	 * Discontinued state: the overlay, the placeholder image and the discontinued text are shown,
	 * and the price, gallery, indicators, variants, delivery check, buttons, offers and cashback
	 * blocks are hidden.
	 */
	private void showDiscontinued() {
		outOfStockOverlay.setText(getString(R.string.product_discontinued));
		offerPriceText.setText(getString(R.string.product_discontinued));
		outOfStockOverlay.setVisibility(View.VISIBLE);
		contentView.setPadding(0, 0, 0, 0);
		headerContainer.requestLayout();
		discountText.setText(getString(R.string.product_discontinued));
		modelView.setText("");
		productNotFoundImage.setVisibility(View.VISIBLE);
		priceBlock.setVisibility(View.GONE);
		discountText.setVisibility(View.VISIBLE);
		modelView.setVisibility(View.VISIBLE);
		featureIconBlock.setVisibility(View.GONE);
		variantBlock.setVisibility(View.GONE);
		checkDeliveryLayout.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.GONE);
		imagePager.setVisibility(View.GONE);
		pagerIndicator.setVisibility(View.GONE);
		offerBlock.setVisibility(View.GONE);
		sellerBlock.setVisibility(View.GONE);
		cashbackBlock.setVisibility(View.GONE);
		bestSellerText.setVisibility(View.GONE);
	}

	/**
	 * Flips the product title between two lines with an ellipsis and unlimited lines.
	 */
	private void toggleTitleEllipsize(View view) {
		if (descriptionText.getEllipsize() == TextUtils.TruncateAt.END) {
			descriptionText.setMaxLines(999999);
			descriptionText.setEllipsize(null);
		} else {
			descriptionText.setMaxLines(2);
			descriptionText.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	final void openVideo(String videoCode) {
		Intent intent = new Intent(activity, VideoViewActivity.class);
		intent.putExtra("yt_code", videoCode);
		startActivity(intent);
	}

	/**
	 * Request codes: 111 for the liker list, 110 for invite, 112 for like now and 117 for
	 * insurance; an unknown key opens nothing.
	 */
	private void openLogin(String isFrom) {
		Intent intent = new Intent(activity, LoginActivity.class);
		if (isFrom.equalsIgnoreCase("is_from_get_friends_liker_list")) {
			intent.putExtra("is_from_get_friends_liker_list", true);
			activity.startActivityForResult(intent, 111);
		} else if (isFrom.equalsIgnoreCase("is_from_get_friends_like_invite")) {
			intent.putExtra("is_from_get_friends_like_invite", true);
			activity.startActivityForResult(intent, 110);
		} else if (isFrom.equalsIgnoreCase("is_from_get_friends_like_now")) {
			intent.putExtra("is_from_get_friends_like_now", true);
			activity.startActivityForResult(intent, 112);
		} else if (isFrom.equalsIgnoreCase("is_from_insurance")) {
			intent.putExtra("is_from_insurance", true);
			activity.startActivityForResult(intent, 117);
		}
	}

	/**
	 * Inserts the quantity stepper at the top of the quantity block, showing "Min. Qty: " and the
	 * pack size and starting from the current minOrderQty.
	 */
	private void addQuantityView() {
		View itemView = activity.getLayoutInflater().inflate(R.layout.layout_product_quantity, emiLayout, false);
		deliveryText = itemView.findViewById(R.id.tv_min_qty);
		deliveryText.setText("Min. Qty: " + productInfo.packSize);
		deliveryText.setVisibility(View.VISIBLE);
		contactEditText = itemView.findViewById(R.id.et_variant_value);
		contactEditText.setText("" + productInfo.minOrderQty);
		contactEditText.setOnEditorActionListener((v, actionId, event) -> handleDoneAction(v, actionId, event));
		contactEditText.setOnFocusChangeListener((v, hasFocus) -> validateQuantity(v, hasFocus));
		ImageView minusBtn = itemView.findViewById(R.id.img_minus);
		ImageView plusBtn = itemView.findViewById(R.id.img_plus);
		minusBtn.setOnClickListener(v -> decrementQuantity(v));
		plusBtn.setOnClickListener(v -> incrementQuantity(v));
		emiLayout.addView(itemView, 0);
		featuresBlock.setVisibility(View.VISIBLE);
		variantBlock.setVisibility(View.VISIBLE);
	}

	/**
	 * A tap expands the highlights only when there is text; otherwise the first tap does nothing
	 * and the arrow stays down.
	 */
	private void toggleDescription(View view) {
		if (!descriptionExpanded) {
			if (AppUtils2.isNotEmpty(productInfo) && AppUtils2.isNotEmpty(productInfo.legalNotice)) {
				showDescription();
			}
		} else {//description hide here
			descriptionWebView2.setVisibility(View.GONE);
			descriptionArrow.setImageResource(R.drawable.svg_ic_down_teal);
			descriptionExpanded = false;
		}
	}

	/**
	 * Reapplies the buttons and stock overlays from productInfo.isNew; it runs on every
	 * page-scroll callback.
	 */
	private void updateStockView() {
		if (!productInfo.isNew) {
			if (isLowStock) {
				showStockState();
			} else {
				showDiscontinued();
			}
			buttonLayout.setVisibility(View.GONE);
		} else {
			discountText.setVisibility(View.GONE);
			modelView.setVisibility(View.GONE);
			outOfStockOverlay.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPreviousPosition(int position) {
		// True when the entry before the given one is a video; entries 0 and 1 never count.
		return position > 1 && isVideoUrl(productInfo.tags[position - 1]);
	}

	private void onRetryClicked(View view) {
		showReturnPolicy();
	}

	/**
	 * Scales a bar width by count over total: 50 of 200 on a 400-pixel bar gives 100. A total of 0
	 * makes the float division infinite or NaN before the int cast.
	 */
	private int calcRatingFraction(int totalReviews, Object rating, float ratingWidth) {
		float percentage = (NumberUtils.parseFloatOrZero(rating.toString()) / totalReviews) * 100;
		percentage = percentage / 100;
		return (int) (percentage * ratingWidth);
	}

	private boolean isSelectedPosition(int position) {
		// Pager items are one ahead of tags and the extra edge pages wrap around: with 4 tags,
		// item 1 maps to index 0 and item 5 maps to (5 − 1) % 4 = 0 as well.
		return position == (imagePager.getCurrentItem() - 1) % productInfo.tags.length;
	}

	/**
	 * Leaves the compact video layout for the full page. hasVideos is cleared, the hidden sections
	 * return, and the same stock and button rules as bindProductDetails are applied.
	 */
	private void resetVariantViews(View visView) {
		productInfo.hasVideos = false;
		bannerSection.setVisibility(View.VISIBLE);
		couponSection.setVisibility(View.VISIBLE);
		featuresView.setVisibility(View.VISIBLE);
		bottomBarSection.setVisibility(View.VISIBLE);
		loadingBlock.setVisibility(View.GONE);

		if (productInfo.isNew) {
			buttonLayout.setVisibility(View.VISIBLE);
		} else {
			buttonLayout.setVisibility(View.GONE);
			if (isLowStock && !productInfo.isBestseller) {
				showStockState();
			} else {
				showDiscontinued();
			}
		}

		if (hasCombo) {
			badgesLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Saves the product to the local recently-viewed store, including the brand as couponCode and
	 * "1" or "0" stock from the same mrp and packSize test as updateLowStockState, then reloads
	 * the active product list.
	 */
	private void fireUpsellingTracking() {
		try {
			couponCode = "";
			if (AppUtils2.isNotEmpty(productInfo.brand)) {
				couponCode = productInfo.brand;
			}
			String cb = "";
			if (AppUtils2.isNotEmpty(productInfo.fabric))
				cb = productInfo.fabric;
			ProductInfoBean productInfoBean = productInfo;
			String isInStock = productInfoBean.mrp < productInfoBean.packSize ? "0" : "1";
			AppConfig.database.saveProduct(productInfo.category, productInfo.productName, "" + productInfo.categoryId, "" + productInfo.rating, "" + productInfo.reviewsCount, productInfo.tags[0],
					productInfo.thumbnailUrl, AppUtils2.isNotEmpty(productInfo.productOptions) ? "1" : "0", couponCode, cb, categoryId, AppUtils2.isNotEmpty(String.valueOf(productInfo.questionCount)) ? String.valueOf(productInfo.questionCount) : "0", isInStock);
			LogUtils.logDebugTag("UpsellingFire", "calledfire");
			AppConfig.products = AppConfig.database.getActiveProducts();
			LogUtils.logDebugTag("Leaf:PID", cb + " : " + productId);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * The test is case-insensitive. ".3gp" files and youtube.com links always count as video, but
	 * ".mp4" counts only while isLowStock is false.
	 */
	private boolean isVideoUrl(String tag) {
		return tag != null && ((!isLowStock && tag.toLowerCase().endsWith(".mp4")) ||
				tag.toLowerCase().endsWith(".3gp") || tag.toLowerCase().contains("youtube.com"));
	}

	/**
	 * Every product option needs a selected variant; the first option without one names itself in
	 * a toast. With no options at all the flag stays false and the all-variants toast is shown. A
	 * logged-out user goes to login with request 117, and onActivityResult opens the form
	 * afterwards.
	 */
	private void showInsuranceOptions(View view, View clicked) {
		boolean insuranceCheckFlag = false;
		for (int i = 0; i < productInfo.productOptions.size(); i++) {
			insuranceCheckFlag = false;
			for (int j = 0; j < productInfo.productOptions.get(i).variants.size(); j++) {
				if (productInfo.productOptions.get(i).variants.get(j).isSelected) {
					insuranceCheckFlag = true;
					break;
				}
			}
			if (!insuranceCheckFlag) {
				Toast.makeText(activity, "Please select " + productInfo.productOptions.get(i).optionName, Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (insuranceCheckFlag) {
			if (requireLogin("is_from_insurance")) {
				view.findViewById(R.id.rl_insurance_content).setVisibility(View.VISIBLE);
				bindInsuranceView(view);
				Animation animation = new TranslateAnimation(0, 0, view.getHeight(), 0);
				animation.setDuration(100);
				view.findViewById(R.id.rl_insurance_content).startAnimation(animation);
			}
		} else
			Toast.makeText(activity, "Please select all Variants", Toast.LENGTH_LONG).show();
	}

	/**
	 * Posts user_id, company_id and platform "A" as JSON to the merchant notification URL, without
	 * progress UI and without caching.
	 */
	private void callCompanyApi(String gts) {
		try {
			String uid = PrefsHelper.getString(activity, "user_id", "");
			JSONObject postObj = new JSONObject();
			postObj.put("user_id", uid);
			postObj.put("company_id", gts);
			postObj.put("platform", "A");
			TokenRequester mTokenAsynch = new TokenRequester<>(activity, null);
			mTokenAsynch.setShowProgress(false);
			mTokenAsynch.setMethod(Request.Method.POST);
			mTokenAsynch.setBody(postObj.toString());
			mTokenAsynch.setCacheEnabled(false);
			mTokenAsynch.execute(ServiceUrls.sendMerchantNotificationUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideWhatsAppTooltip(View view, View clicked) {
		PrefsHelper.putInt(activity, "tooltip_count", PrefsHelper.getInt(activity, "tooltip_count", 0) + 1);
		view.findViewById(R.id.rl_wa_tooltip).setVisibility(View.GONE);
	}

	/**
	 * Starts the buy-block animation chain after the delay set in bindProductLayout.
	 */
	private void onQuantityRefresh(View view) {
		try {
			animateTooltip(view, 1);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * While neither likes timer is visible, the label is the plain upper-case Buy Now and the
	 * returned value is the unchanged price. Otherwise the discount is capped by maxDiscountPrice
	 * and the price never goes below 0. Example: price 999 and 3 likes at 50 give 150, capped to
	 * 100, so the label reads "BUY NOW FOR ₹899".
	 */
	private String updateBuyNowPrice(String specialPrice) {
		if (isAdded()) {
			String rupeePrice = getPriceValue(priceText);
			if (!(bundleView.getVisibility() == View.VISIBLE || couponView.getVisibility() == View.VISIBLE)) {
				buyNowText.setText(getString(R.string.buy_now).toUpperCase());
			} else
				try {
					int specialPriceVal = NumberUtils.parseIntOrZero(rupeePrice);
					if (AppUtils2.isNotEmpty(specialPrice)) {
						specialPriceVal = specialPriceVal - Math.min(NumberUtils.parseIntOrZero(specialPrice), friendsLikesInfo.maxDiscountPrice);
					}
					rupeePrice = String.valueOf(specialPriceVal < 0 ? 0 : specialPriceVal);
					buyNowText.setText("BUY NOW FOR " + getString(R.string.rupee_symbol) + AppUtils2.formatPrice(rupeePrice));
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			return rupeePrice;
		}
		return "";
	}

	private void showVariantPopup(View view) {
		animatePopup(assuredView, assuredView.getWidth(), 0, view);
	}

	private void onPersonalizeSelected(PersonalizeParentBean parentBean, int childIndex) {
		showComboBlock(parentBean);
	}

	private void onPageScrolled2(int state) {
		try {
			int currentPosition = imagePager.getCurrentItem();
			// Example with 5 pages: settling on page 4 jumps to page 1, and settling on page 0
			// jumps to page 3, so swiping past either end continues smoothly.
			int lastPosition = imagePager.getAdapter().getCount() - 1;

			if (state == 0) // Only when dragging stops
			{
				if (currentPosition == lastPosition) {
					// Scrolled past last to first
					imagePager.setCurrentItem(1, false);
				} else if (currentPosition == 0) {
					// Scrolled back to before-first (virtual clone)
					imagePager.setCurrentItem(lastPosition - 1, false);
				}
			}

		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Back dismisses the sheet and drops the combo selection. The method returns true for every
	 * key, so the sheet consumes all key events.
	 */
	private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialogInterface.dismiss();
			if (personalizedProducts != null) {
				personalizedProducts.clear();
			}
		}
		return true;
	}

	/**
	 * Tapping the shipping fee hides the eCOD divider and shows or hides the freight message.
	 */
	private void toggleOffers(View view) {
		bannerDivider.setVisibility(View.GONE);
		if (codDetailsSection.getVisibility() == View.VISIBLE) {
			codDetailsSection.setVisibility(View.GONE);
		} else
			codDetailsSection.setVisibility(View.VISIBLE);
	}

	/**
	 * Logged-out users see no cashback block unless the product is assembled. Otherwise the sale
	 * price, minus the coupon for assembled products, is sent to fetchAppliedCashback: 1200 with a
	 * coupon of 100 sends 1100.
	 */
	private void loadCashbackAndListeners() {
		ProductTrackingEvents.trackCashbackView(activity, 0);

		if (!PrefsHelper.getBoolean(activity, "login_status_new", false)
				&& !productInfo.isAssembled) {
			cashbackBlock.setVisibility(View.GONE);
		} else {
			String salePrice = getPriceValue(priceText);
			if (AppUtils2.isNotEmpty(salePrice)) {
				int sp = NumberUtils.parseIntOrZero(salePrice);
				int pto = NumberUtils.parseIntOrZero(salePrice) - (productInfo.isAssembled ? productInfo.ratingCount : 0);
				VeldaniaApiClient.getInstance().fetchAppliedCashback(activity, productId, pto, (appliedCBbean, success) ->
						applyCbDiscount(sp, appliedCBbean, success));
			}
		}
		cbInfoIcon.setOnClickListener(this);
		appliedCbText.setOnClickListener(this);

		// The saved choice is restored before the change listener is attached, so restoring it
		// does not write the preference or send tracking.
		if (PrefsHelper.getBoolean(getActivity(), "auto_apply_cb", false)) {
			autoApplyCheckBox.setChecked(true);
		}
		autoApplyCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> onAutoApplyCbChanged(compoundButton, checked));
	}

	private void dismissPersonalizeSheet(View view) {
		personalizeSheet.dismiss();
		if (personalizedProducts != null) {
			personalizedProducts.clear();
		}
	}

	private void onPersonalizeLoaded(List personalizeProductBeans, int statusCode) {
		if (isAdded() && AppUtils2.isNotEmpty(personalizeProductBeans) && !personalizeProductBeans.isEmpty()) {
			populateDeals(personalizeProductBeans);
		}
	}

	/**
	 * A {final_price} placeholder in the deal label is replaced with the price from
	 * updateBuyNowPrice.
	 */
	private void showInviteText(FriendsLikesInviteCartInfo friendsLikesInviteCartInfo) {
		String text = ProductShareHelper.getInstance().getDealLabel(friendsLikesInviteCartInfo);
		if (text != null && !text.isEmpty()) {
			if (text.contains("{final_price}")) {
				String specialPrice = updateBuyNowPrice(String.valueOf(friendsLikesInviteCartInfo.likesCount * friendsLikesInviteCartInfo.discountPerLike));
				text = text.replace("{final_price}", specialPrice);
			}
			comboTitleText.setText(Html.fromHtml(text));
		}
	}

	@Override
	public void onCartError(int totalItems) {
		LoadingDialog.dismiss(loadingDialog);
	}

	@Override
	public void onWishlistError(int i) {
		closeIcon.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Called when a variant is picked. Button labels go back from Shop More and Go To Cart, and
	 * the main options list is refreshed. A variant with a colour code fetches its image, which
	 * replaces the first gallery image.
	 */
	public void onVariantSelected(String error, ArrayList<Variant> variants, int selectedVariant) {
		addToCartText.setText(getString(R.string.add_to_cart));
		buyNowText.setText(getString(R.string.buy_now));

		if (optionsAdapter != null)
			optionsAdapter.notifyDataSetChanged();

		if (AppUtils2.isNotEmpty(variants.get(selectedVariant).hexColorCode)) {
			VeldaniaApiClient.getInstance().fetchProductImage(getActivity(), variants.get(selectedVariant).variantId, error,
					productId, (result, mode) -> updateMainImage(result, mode));
		}
	}
	TextView conditionLabel;
	private String sourcePageName;
	private View mainContentView;
	private View bannerView1;
	private View fragmentView;
	private int likeDialogOpenCount = 0;
	private boolean canRestoreMainView = false;

	public View getBannerLayout() {
		return bannerLayout;
	}

	@Override
	public void onRemovedFromWishlist(boolean removed, int position) {
		if (removed) {
			closeIcon.setImageResource(R.drawable.ic_pdp_wishlist);
		} else {
			closeIcon.setImageResource(R.drawable.ic_pdp_wishlist_active);
		}
		closeIcon.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onWishlistLoaded(Wishlist wishlist, int position) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1710 comes back from the features screen; its extras decide whether to add to the cart
		// or buy now.
		if (requestCode == 1710) {
			if (resultCode == Activity.RESULT_OK
					&& AppUtils2.isNotEmpty(data) && AppUtils2.isNotEmpty(productInfo) &&
					AppUtils2.isNotEmpty(productInfo.productId)) {
				// login from cart
				boolean isFromBuyNow = data
						.getBooleanExtra("buy_now", false);
				boolean isFromAddToCart = data.getBooleanExtra("add_to_cart", false);
				if (isFromAddToCart) {
					addToCart(productInfo.productId, true);
				} else if (isFromBuyNow) {
					buyNow(productInfo.productId);
				}
			}
		} else if (requestCode == 1810) {
			Fragment cartFragment = new CartFragment();
			if (PrefsHelper.getBoolean(getActivity(), "login_status_new", false)) {
				Bundle args = new Bundle();
				boolean isOneStepCheckout = PrefsHelper.getBoolean(
						getActivity(), "one_step_checkout", false);

				if (isOneStepCheckout && !productInfo.isGiftable && (!AppUtils2.isNotEmpty(personalizedProducts) || personalizedProducts.size() <= 0)
						&& !forceAddToCart && productInfo.minOrderQty < 2
						&& !vipGoldSwitch.isChecked()) {
					// skip the payment step only for a one step checkout of a
					// single plain product
					args.putBoolean("is_instant_payment", true);
				}
				args.putInt("cart_service_id", cartServiceId);
				cartFragment.setArguments(args);
				personalizedProducts = new ArrayList<PersonalizeProductBean>();
			}
			((BaseActivity) getActivity()).addFragmentUnique(cartFragment, "cart");
		} else if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == 108)) {
			openReferAndEarn(getView());
			activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		} else if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == 110)) {
			this.loadingDialog = LoadingDialog.show(activity);
			loadFriendsLikesInfo(2);
		} else if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == 111)) {
			this.loadingDialog = LoadingDialog.show(activity);
			loadFriendsLikesList();
		} else if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == 112)) {
			this.loadingDialog = LoadingDialog.show(activity);
			loadFriendsLikesInfo(3);
		} else if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == 113)) {
			// Reopened the Like Now Dialog
			likeDialogOpenCount++;
			handleLikeClick();
		} else if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == 114)) {
			this.loadingDialog = LoadingDialog.show(activity);
			loadFriendsLikesInfo(1);
		} else if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == 117)) {
			// 117 follows a successful login from showInsuranceOptions and opens the insurance
			// form.
			getView().findViewById(R.id.rl_insurance_content).setVisibility(View.VISIBLE);
			bindInsuranceView(getView());
		}
	}

	/**
	 * The activity kept here backs most calls in this class, so the fragment must be attached
	 * before any of them run.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			if (context instanceof Activity) {
				activity = (Activity) context;
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_add_to_cart:
			String catId;
			// After a successful add the label reads Shop More, and this button then opens the
			// product list for the category id in productInfo.fabric.
			if (addToCartText.getText().toString().equalsIgnoreCase(getString(R.string.shop_more))) {
				catId = productInfo.fabric;
				LogUtils.logDebugTag("DS", "NEW PLP code Cat_ID=" + catId);
				String url = ServiceUrls.categoryUrl + catId;
				GetProductHelperBean mGetProductHelperBean = new GetProductHelperBean();
				mGetProductHelperBean.baseUrlType = "category";
				mGetProductHelperBean.baseUrl = url;
				mGetProductHelperBean.isOpenNewPLP = true;
				mGetProductHelperBean.extraVal = "" + catId;
				PlpApiClient.getInstance().loadProductList(getActivity()
						, mGetProductHelperBean, null);

				ProductTrackingEvents.trackShopMore(getActivity(), productInfo);
			} else {
				forceAddToCart = false;
				// The second argument true makes addToCart send a request. isBuyNow is not set on
				// this path, so onCartUpdated relabels the buttons.
				addToCart(productInfo.productId, true);
			}
			break;
		case R.id.btn_buy_now:
			if (!buyNowText.getText().toString().equalsIgnoreCase(getString(R.string.go_to_cart))) {
				forceAddToCart = false;
				// Buy Now uses cart service 4 and a plain Go To Cart press uses service 1;
				// onCartUpdated and onActivityResult pass this on to the cart.
				cartServiceId = 4;
				buyNow(productInfo.productId);
			} else {
				cartServiceId = 1;
				CartFragment cartFragment = new CartFragment();
				((BaseActivity) this.activity).addFragmentUnique(cartFragment, "cart");
			}
			break;

		case R.id.btn_check_delivery:
			checkPincode();
			break;

		case R.id.img_wishlist:
			//Add to wishlist
			if (!AppUtils2.isNetworkAvailable(activity)) {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.error_network_issue),
						Toast.LENGTH_LONG).show();
				return;
			}
			ProductShareHelper.getInstance().addProductToWishlist(activity, productInfo, this, true);
			// The icon is hidden and the progress shown until a wishlist callback restores it.
			closeIcon.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			break;

		case R.id.img_share:
			//share product on social media
			if (!AppUtils2.isNetworkAvailable(activity)) {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.error_network_issue),
						Toast.LENGTH_LONG).show();
				return;
			}

			ProductShareHelper.getInstance().shareProduct(activity, this, productInfo,
					getPriceValue(priceText));
			AnalyticsTracker.trackAppClick(activity, "share_track", "share_clicked");
			afterShare(view);
			break;

		case R.id.rl_review_block:
		case R.id.tv_read_all_reviews:
			if (!AppUtils2.isNetworkAvailable(activity)) {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.error_network_issue),
						Toast.LENGTH_LONG).show();
				return;
			}
			Bundle b = new Bundle();
			b.putString("product_id", productInfo.productId);
			b.putString("product_name", productInfo.productName);
			b.putParcelableArrayList("images", productInfo.demoVideos);
			b.putParcelableArrayList("videos", productInfo.unboxingVideos);
			try {
				b.putString("product_image_url", productInfo.tags[0]);
			} catch (Exception e) {
				LogUtils.logException(e);
			}

			Intent intent = new Intent(activity, RatingAndReviewActivity.class);
			intent.putExtra("product_info", b);
			startActivity(intent);
			AnalyticsTracker.trackAppClick(activity, "Product detail share tapped", "Read All Review");
			break;

		case R.id.btn_like_now:
			//like product panel opens here
			if (requireLogin("is_from_get_friends_like_now")) {
				handleLikeClick();
			}

			ProductTrackingEvents.trackEvent(activity, "appattribution", "LDF|LIKE NOW");
			break;
		case R.id.btn_invite_now:
			if (requireLogin("is_from_get_friends_like_invite")) {
				ProductShareHelper.getInstance().shareProductWithImage(activity, productInfo, this);
			}
			ProductTrackingEvents.trackEvent(activity, "appattribution", "LDF|INVITE NOW");
			break;

		case R.id.btn_show_offer:
			Intent i = new Intent(activity, HomeActivity.class);
			i.setData(Uri.parse("get-likes-get-discount-1"));
			activity.startActivity(i);
			ProductTrackingEvents.trackEvent(activity, "appattribution", "LDF|SHOW OFFER");
			break;

		case R.id.card_view_refer_n_earn:
			if (getActivity() != null) {
				((BaseActivity) getActivity()).addFragmentOptionalBackStack(
						new ReferAndEarnFragment(), "refer_n_earn", true);
			}
			break;

		case R.id.iv_close:
			//get friends likes panel close
			AppUtils.slideView(closeView, 2, 1500);
			break;

		case R.id.tv_liked_count_message:
			//likers list click
			if (requireLogin("is_from_get_friends_liker_list")) {
				loadingDialog = LoadingDialog.show(activity);
				loadFriendsLikesList();
			}

			ProductTrackingEvents.trackEvent(activity, "appattribution", "LDF|LIKER LIST");
			break;

		case R.id.tv_appliedcb:
		case R.id.iv_cb_info:
			// Opens bubble on cluesbucks
			showCluesBucksInfo();
			break;

		case R.id.iv_infoEasyReturnsDefault:
		case R.id.rl_easy_returns_info_default:
			showReturnPolicy();
			break;

		case R.id.tv_pdp_vip_gold:
		case R.id.iv_pdp_vip_gold_info:
			// Opens bubble on vip
			showCluesBucksPlusInfo();
			break;

		case R.id.tv_change_pincode:
			changePincodeBlock.setVisibility(View.GONE);
			deliveryCheckLayout.setVisibility(View.VISIBLE);

			// prefill the saved pincode so the user need not type it again
			String pincode = PrefsHelper.getString(activity, "pinCodeForZone", "");
			pincodeInput.setText(pincode);
			// The cursor goes before the last digit: "560001" puts it at 5, and an empty pincode
			// at 0.
			pincodeInput.setSelection(Math.max(pincode.length() - 1, 0));

			// With a saved pincode the button is restyled as active, since the text watcher does
			// not fire for this style change.
			if (AppUtils2.isNotEmpty(pincode)) {
				pincodeButton.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
			}
			break;

		case R.id.tv_pdp_emi_options:
			//EMI Options page is opened here
			Intent intentEmi = new Intent(activity, EMIDetailActivity.class);
			Bundle bundle = new Bundle();
			// emiBean is null here until the EMI response has arrived.
			bundle.putParcelable("emi_options", emiBean);
			intentEmi.putExtra("emi_options_bundle", bundle);
			startActivity(intentEmi);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle arguments) {
		super.onCreate(arguments);
		Bundle args = getArguments();
		if (AppUtils2.isNotEmpty(args)) {
			productId = args.getString("product_id");
			productName = args.getString("product_name");
			sourcePageName = args.getString("pdp_source_page_name");
		}
		// dataLoaded starts false for each new instance, which keeps the COD texts rather than the
		// eCOD ones.
		dataLoaded = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			return inflater.inflate(R.layout.fragment_pdp, container, false);
		} catch (Exception e) {
			LogUtils.logException(e);
			// Returning null means no view is created, so onViewCreated does not run for this
			// instance.
			return null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Timers are stopped before the views go away, and the stored liker data is cleared when
		// leaving the page.
		cancelCountdowns();
		AppUtils.clearLikerData(activity);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu must contain these three items, since findItem results are used without null
		// checks.
		menu.findItem(R.id.action_search_bar).setVisible(false);
		menu.findItem(R.id.action_cart).setVisible(false);
		menu.findItem(R.id.action_bell_notification).setVisible(false);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stops the gallery auto-slide whenever the page is no longer visible.
		cancelCountdown();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must come first, since initFromArguments starts the product load whose
		// callbacks use these views.
		initViews(view);
		loadingBar2.setVisibility(View.VISIBLE);
		initFromArguments(view);
	}

	@Override
	public void onSelectionChanged(ArrayList<PersonalizeProductBean> selectedProducts) {
		personalizeAdapter.setProducts(selectedProducts);
		comboTotalPriceText.setText("Total Price \u20b9 " + personalizeAdapter.getTotalPrice());
	}

	/**
	 * Shows the main content again and hides the other panels.
	 *
	 * @return true if the main content was restored
	 */
	public boolean restoreMainView() {
		// Acts only when canRestoreMainView is true and mainContentView is hidden; it returns true
		// when it made the content visible.
		boolean restored = false;
		if (canRestoreMainView && mainContentView.getVisibility() != View.VISIBLE) {
			mainContentView.setVisibility(View.VISIBLE);
			bannerSection.setVisibility(View.GONE);
			couponSection.setVisibility(View.GONE);
			loadingBlock.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			extraPanelView.setVisibility(View.GONE);
			badgesLayout.setVisibility(View.GONE);
			restored = true;
		}
		return restored;
	}

	public void trackProductView() {
		ProductTrackingEvents.trackProductView(activity, productInfo, autoApplyFlag,
				getPriceValue(priceText), getPriceValue(firstPrice));
	}

	@Override
	public void onAddedToWishlist(boolean added, int position) {
		if (added) {
			closeIcon.setImageResource(R.drawable.ic_pdp_wishlist_active);
		} else {
			closeIcon.setImageResource(R.drawable.ic_pdp_wishlist);
		}
		closeIcon.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	public void updateBuyNowLabel(int position) {
		// A valid warranty position shows that entry's price from productInfo.priceList; -1 or an
		// index past the list falls back to the current price text.
		if (position != -1 && position < productInfo.priceList.size()) {
			buyNowForButton.setText("BUY NOW for \u20b9" + productInfo.priceList.get(position).price);
		} else {
			buyNowForButton.setText("BUY NOW for " + priceText.getText());
		}
	}

	/**
	 * Back pressed on the page (HomeActivity): the gallery auto-slide stops before the page is popped.
	 */
	public void onBack() {
		cancelCountdown();
	}

	public void refreshVipGoldSwitch() {
		boolean vipGoldAdded = PrefsHelper.getBoolean(getActivity(), "vip_gold_added_to_cart", false);
		vipGoldSwitch.setChecked(vipGoldAdded);
	}

	@Override
	public void onCartUpdated(CartBean bean, int position, boolean updated, boolean silent) {
		LoadingDialog.dismiss(this.loadingDialog);
		if (isAdded()) {
			ProductTrackingEvents.trackAddToCart(bean, getActivity(), productInfo);
			if (isBuyNow) {
				isBuyNow = false;
				try {
					CartTracker.trackAddToCart(bean, getActivity(), "", "Product View", productInfo.productId, "Buy Now");
				} catch (Exception e) {
					LogUtils.logException(e);
				}
				if (!silent) {
					Fragment cartFragment = new CartFragment();
					if (PrefsHelper.getBoolean(getActivity(), "login_status_new", false)) {
						Bundle args = new Bundle();
						// Instant payment is requested only when one-step checkout is on and the
						// cart holds a single plain item. Giftable, combo, warranty, quantity of 2
						// or more, or VIP gold each turn it off.
						if (PrefsHelper.getBoolean(getActivity(), "one_step_checkout", false) && !productInfo.isGiftable
								&& (!AppUtils2.isNotEmpty(personalizedProducts) || personalizedProducts.size() <= 0)
								&& !forceAddToCart && productInfo.minOrderQty < 2 && !vipGoldSwitch.isChecked()) {
							args.putBoolean("is_instant_payment", true);
						}
						args.putInt("cart_service_id", cartServiceId);
						cartFragment.setArguments(args);
						personalizedProducts = new ArrayList<PersonalizeProductBean>();
						((BaseActivity) activity).addFragmentUnique(cartFragment, "cart");
					} else {
						// Logged-out buyers go to login with request 1810, and onActivityResult
						// then opens the cart.
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra("extra_is_from_cart", true);
						intent.putExtra("is_from_buy_now", true);
						activity.startActivityForResult(intent, 1810);
					}
				}
			} else {
				try {
					if (!silent) {
						addToCartText.setText(getString(R.string.shop_more));
						buyNowText.setText(getString(R.string.go_to_cart));
					}
					CartTracker.trackAddToCart(bean, getActivity(), "", "Product View", productInfo.productId, "Add To Cart");
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}
		}
	}

	/**
	 * Countdown for the product page. Type 1 shows the time after the label's
	 * own text, type 2 shows the time alone and hides both views and the add
	 * button when done, type 3 reloads the likes info when done.
	 */
	public class CountdownTimer extends CountDownTimer {

		/**
		 * The view whose text each tick replaces; it is shared by types 1 and 2.
		 */
		private TextView primaryView;
		private TextView secondaryView;
		private SpannableStringBuilder spannableText;
		/**
		 * Label text captured when the single-view constructor runs; type 1 prints the time after
		 * it.
		 */
		private String prefixText = "";
		private int timerType;

		/**
		 * Leaves the views and spannableText unset, which only suits type 3; types 1 and 2 need a
		 * constructor that takes views.
		 */
		public CountdownTimer(int type, long millis, long duration) {
			super(millis, duration);
			timerType = type;
		}

		public CountdownTimer(int type, long millis, long duration,
				TextView refView) {
			super(millis, duration);
			timerType = type;
			primaryView = refView;
			// The label's current text is taken before the timer starts, so it must already hold
			// the wanted prefix.
			prefixText = refView.getText().toString();
			try {
				if (refView.getVisibility() == View.GONE) {
					refView.setVisibility(View.VISIBLE);
				}

				spannableText = new SpannableStringBuilder();
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}

		public CountdownTimer(int type, long millis, long duration,
				TextView refView1, TextView refView2) {
			super(millis, duration);
			try {
				primaryView = refView1;
				secondaryView = refView2;
				timerType = type;
				if (refView1.getVisibility() == View.GONE) {
					refView1.setVisibility(View.VISIBLE);
				}

				if (refView2.getVisibility() == View.GONE) {
					refView2.setVisibility(View.VISIBLE);
				}
				spannableText = new SpannableStringBuilder();
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}

		@Override
		public void onFinish() {
			// Type 3 clears the liker data and reloads the campaign as type 1. Type 1 hides its
			// label. Type 2 hides both labels and the invite button, then reruns
			// updateLikesCountdown with 0, which may start the coupon timer.
			if (3 == timerType) {
				try {
					AppUtils.clearLikerData(activity);
					loadingDialog = LoadingDialog.show(activity);
					loadFriendsLikesInfo(1);
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			} else if (1 == timerType) {
				if (primaryView != null) {
					try {
						primaryView.setVisibility(View.GONE);
					} catch (Exception e) {
						LogUtils.logException(e);
					}
				}
			} else {
				if (primaryView != null) {
					try {
						primaryView.setVisibility(View.GONE);
					} catch (Exception e) {
						LogUtils.logException(e);
					}
				}
				if (secondaryView != null) {
					try {
						secondaryView.setVisibility(View.GONE);
					} catch (Exception e) {
						LogUtils.logException(e);
					}
				}
				if (addButton != null) {
					try {
						addButton.setVisibility(View.GONE);
					} catch (Exception e) {
						LogUtils.logException(e);
					}
				}
				updateLikesCountdown(0L, friendsLikesInfo);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (3 != timerType) {
				try {
					// Hours wrap at 24: 3,725,000 ms prints 01, 02 and 05 for hours, minutes and
					// seconds.
					String hms = String.format(Locale.ENGLISH, "%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24);
					String mns = String.format(Locale.ENGLISH, "%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60);
					String sec = String.format(Locale.ENGLISH, "%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
					if (1 == timerType) {
						// Type 1 writes the prefix in white followed by the time in yellow, as in
						// "Ends in 01:02:05" for a prefix "Ends in".
						String fullStr = prefixText.concat(" ").concat(hms).concat(":").concat(mns).concat(":").concat(sec);
						spannableText.clear();
						spannableText.append(fullStr);
						spannableText.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
								prefixText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						spannableText.setSpan(new ForegroundColorSpan(
										Color.parseColor("#fad733")),
								prefixText.length(), fullStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (2 == timerType) {
						// Type 2 writes the time alone with spaced separators, "01 : 02 : 05", all
						// in yellow.
						String fullStr = hms.concat(" : ").concat(mns).concat(" : ").concat(sec);
						spannableText.clear();
						spannableText.append(fullStr);
						spannableText.setSpan(new ForegroundColorSpan(
										Color.parseColor("#fad733")), 0,
								fullStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					primaryView.setText(spannableText);
				} catch (Exception e) {
					// Any failure while formatting hides both views.
					if (primaryView != null) {
						primaryView.setVisibility(View.GONE);
					}

					if (secondaryView != null) {
						secondaryView.setVisibility(View.GONE);
					}
					LogUtils.logException(e);
				}
			}
		}

	}
}
