package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.android.volley.toolbox.ImageLoader;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.CircularPagerAdapter;
import com.veldania.adapter.ComboViewAdapter;
import com.veldania.adapter.ExtendedWarrantyAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.adapter.RatingAndReviewAdapter;
import com.veldania.adapter.VariantsAdapter;
import com.veldania.bean.PDP.AppliedCBbean;
import com.veldania.bean.pdp.EMIBean;
import com.veldania.bean.PDP.ExtendedWarranty;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.Utils;
import com.veldania.utils.network.UrlOpener;
import com.veldania.utils.network.NetworkRequests;
import com.veldania.utils.TooltipHelper;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.FileUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.parser.HomeParser;
import com.veldania.view.LoadingDialog;
import com.veldania.view.RatingCircle;
import java.util.ArrayList;
import java.util.List;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View.OnClickListener;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.veldania.utils.CommonUtils;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.HomeActivity;
import com.veldania.adapter.NewHomeAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.NewHomeBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.listener.GetFriendsLikesListner;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.properties.ServiceUrls;
import com.veldania.properties.AppConfig;
import com.veldania.utils.ProductDetailUtils;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import org.json.JSONArray;
import android.text.TextUtils;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.widget.CompoundButton;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.listener.AppliedCBInf;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import java.util.Hashtable;
import com.adobe.mobile.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.moe.pushlibrary.MoEHelper;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.MoEngageTrack;
import org.json.JSONObject;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import com.veldania.bean.PDP.PromotionBean;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.TableRow;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.veldania.bean.PDP.BulkDiscount;
import com.veldania.bean.PDP.ProductCondition;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.pdp.Variant;
import com.veldania.utils.JsonUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import org.json.JSONException;
import android.app.Dialog;
import android.graphics.Color;
import com.veldania.bean.PDP.Promotions;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.bean.home.PushBean;
import com.veldania.bean.home.SaleBoosterData;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.parser.SalesBoosterParser;
import com.veldania.utils.DeepLinkingHandler;
import com.veldania.utils.SalesBoosterUnits;
import com.veldania.activities.ProductFeatureActivity;
import com.veldania.bean.pdp.CodInfoBean;
import com.veldania.bean.pdp.DeliveryInfoBean;
import com.veldania.bean.PDP.ProductFeaturesBean;
import com.veldania.bean.PDP.ShippingChargeBean;
import com.veldania.eventbus.EventBus;
import android.content.res.Resources;
import android.view.ViewTreeObserver;
import com.veldania.activities.VerifyOtpActivity;
import com.veldania.bean.pdp.MerchantInfoBean;
import com.veldania.bean.pdp.MoreSellersInfoBean;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.WordUtils;
import android.graphics.Rect;
import com.veldania.adapter.SponsoredProductAdapter;
import com.veldania.adapter.UnBoxingVideosAdapter;
import com.veldania.bean.pdp.PDPFriendsLikerListBean;
import com.veldania.bean.PDP.SponseredProductsBean;
import com.veldania.listener.PDPGetLikDiscountListner;
import com.veldania.listener.PDPLikerListListner;
import com.veldania.utils.CircleAngleAnimation;
import com.veldania.utils.LinearAnimation;
import com.veldania.view.Ratingbar;
import java.text.DecimalFormat;
import java.util.Iterator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.veldania.adapter.FeaturedRecommendationAdapter;
import com.veldania.adapter.PersonalizeProductAdapter;
import com.veldania.adapter.homerecyclerview.CustomRVStripsAdapter;
import com.veldania.bean.DealsBean;
import com.veldania.bean.FeatureRecommendationBean;
import com.veldania.bean.FilterArray;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.listener.FeaturedRecommendationListner;
import com.veldania.listener.PersonalizeListener;
import com.veldania.utils.PersonalizeProductsUtils;
import android.content.SharedPreferences;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import androidx.core.content.FileProvider;
import com.veldania.activities.EMIDetailActivity;
import com.veldania.activities.RatingAndReviewActivity;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.listener.ZoneLisner;
import java.io.File;
import com.veldania.C2B.C2BActivity;
import com.veldania.activities.VideoViewActivity;
import com.veldania.adapter.PersonalizeUpSellingAdapter;
import com.veldania.bean.PersonalizeUpSellResBean;
import com.veldania.helpers.SimpleDividerItemDecoration;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.veldania.listener.PDPInviteNowListner;
import java.io.IOException;
import java.util.Calendar;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import com.veldania.bean.cart.Wishlist;
import java.util.concurrent.TimeUnit;

/*
 * Product details screen: shows the product's information (images, price, spec etc.) and handles
 * cart, wishlist, menu and lifecycle callbacks. It acts as the click handler for most controls
 * wired in setViews, and as the checkbox callback target of the personalised combo list
 * (PersonalizeComboAdapter).
 * It holds offers, extended warranty, quantity and CluesBucks tooltips, the friends-likes discount
 * block, the EMI line, the rating and review summary, customer videos and sponsored products. The
 * ad, the similar-products block, the featured recommendation tabs and the promo strip are each
 * loaded independently, each block filled by its own network callback.
 * The image pager is circular: page 0 and the last page are padding pages, and the real images
 * sit on pages 1..n, so indicator dot i belongs to pager page i + 1.
 */
public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener,
        GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {
    /**
     * Public so the host activity can match the login result started from the Buy Now path.
     */
    public static final int REQUEST_CODE_BUY_NOW = 1810;
    public static final String UPDATE_BELL_NOTI_PDP = "bell_update";
    private static final int PRODUCT_FEATURE_REQUESTCODE = 1710;
    private static final int IMAGE_SCROLL_INTERVAL_TIMER = 5000;
    /**
     * Static, so the image position is shared by every instance of this screen and survives
     * leaving it. One index is shared by every instance of this fragment; startCountDownTimer
     * resets it to 0 before each run.
     */
    private static int IMAGE_SCROLL_INDEX = 0;
    /**
     * Static as well, so the count is shared across instances.
     */
    private static int COUNTER_VERIFY_OTP_SCREEN;
    /**
     * Public, static and not final, so any code can change the page name for every instance.
     * Page name passed with add-to-cart calls made from this screen.
     */
    public static String PAGE_NAME = "pdp";
    private Activity activity;
    // for showing product details
    private ProductInfoBean productInfoBean;
    private String productId, productName, productPrice;
    private String sourcePageName;
    private ImageLoader imageLoader;
    private RatingBar productRating;
    private WebView wvKeyFeature;
    private RecyclerView rvPromoStrip;
    private ViewPager viewPagerImageScroll;
    private CircularPagerAdapter pagerAdapter;
    private LinearLayout llViewPagerIndicator;
    private RecyclerView rvExtendedWarraty;
    private ExtendedWarrantyAdapter extendedWarrantyAdapter;
    private View rlInviteFriend;
    private RatingAndReviewBean ratingAndReviewBean;
    private RatingAndReviewAdapter ratingAndReviewAdapter;
    private TextView tvPincode, tvShippingCharges, tvOutOfStock, tvOverlayOutOfStock, tvSelectVariantHeader;
    private ImageView ivProductNotFound;
    private ImageView ivWishlist;
    private CountDownTimer countDownTimer;
    private ScrollView nestedScrollView;
    private ProgressBar pbWishlist, pbPdp, pbCheckDelivery;
    private View viewRlEasyReturnsInfoDefault, viewRlEasyReturnsInfoNormal, viewShippingFrieghtMessage, viewRlShippingFee;
    private TextView tvEasyReturnsInfoDefault, tvEasyReturnsInfoNormal, tvItemAvailableText, tvShippingFee, tvFinalDiscountedPrice;
    private TextView tvOfferPercentage;
    private TextView tvDealPrice;
    private ImageView ivShippingTick, ivCodTick, ivDeliveryTick, ivEasyReturnInfoDefault, ivEasyReturnInfoNormal,
            ivGreenTickEasyReturnInfoDefault;
    /** shipping charge block **/
    private RelativeLayout rlDeliveryEstimate, rlShippingCharge;
    /** Cod block **/
    private TextView tvDeliveryEstimate, tvCod;
    private RatingBar rbProductRating;
    private boolean isPinCode = false, isPinCode2 = false;
    private View viewLLNormalPincodeBlock;
    /** delivery block **/
    private View viewLLChekDelivery, viewLLDefaultPincodeBlock;
    private LinearLayout llChangePincodeBlock;
    private TextView tvChangePincode;
    private EditText etCheckDelivery;
    private Button btnCheckDelivery;
    private View dividerQuantity;
    private TextView tvOfferViewMore;
    private View btnNotifyMe;
    private EditText qtyValue;
    private ImageView imgOfferIcon;
    private TextView textViewOfferRow1;
    private TextView tvOffersHeader;
    private TextView tvSecondPrice, tvRatingCounts, tvReviewCounts, tvReadAllReviews;
    private TextView tvFirstPrice, tvFirstPriceNew, tvThirdPriceNew, tvSuperPrice, tvOosNew, tvFeatureProductId, tvBuyNow;
    private ImageButton ibClose;
    private RelativeLayout rlSelectMoreExtendedWarranty;
    private CheckBox cbCheckBoxCluesBucks;
    private RecyclerView rcReviewsList;
    private List<RatingAndReviewBean.AllReviews> reviewList;
    private String dobToSend;
    private boolean isInternationMerchant = false;
    //We need to make sure that we track sponsored products only once.
    private boolean isSponsordProductTracked = false;
    //Sponsored Ads
    private RecyclerView rvCbnxAds;
    private boolean isProductNotFound = false;
    private AlertDialog exwardialog;
    /**
     * Set by setProductOutOfStock, using the rule availableQty < minQty.
     */
    private boolean isProductOutOfStock = false;
    private LoadingDialog mProgress;
    private RelativeLayout rlHappyHour, insuranceContentLayout;
    private TableLayout tlBulkDiscount, tlProductCondition;
    private View viewProductCondition;
    private TextView tvGetFriendsLikesTitle, tvSecondPriceNew,
            tvGetLikedCountTimerValue, tvPercentNew;
    private TextView tvThirdPrice, tvNoOfWarranties, tvDiscountByCouponTitle, tvDiscountByCbTitle, tvDiscountByCbPlusTitle;
    private TextView tvDiscountByCoupon, tvDiscountByCb, tvDiscountByCbPlus, tvMinQuantity, tvTotalPrice;
    private TextView tvMoreSellers, tvWriteAReview, tvLikedCountMessage, tvGetFriendsLikesTimerTitle,
            tvGetFriendsLikesMessage, tvGetFriendsLikesTimerMessage, tvReviewDivider;
    private BottomSheetDialog bottomSheetDialog;
    private TextView tvPdpNew, tvRatingCountNew, tvRatingNew;
    //Rating and Review
    private RatingCircle ratingCircle;
    private TextView tvCircleRating, tvProductRatingCount, tvProductReviewCount;
    private View rlPdpNew, viewRlOfferBlock, ll1, ll2, ll3, ll4, viewLLLikedNow;
    private LinearLayout viewGetFriendLikesLayout;
    private View viewllCbnxAds, viewRlCustomerAlsoViewing, viewLLProductInfo,
            viewRlInviteNow, viewRlInviteFriends, viewLLPromoStripBlock, viewLLButton, viewLLInsideScrollView,
            viewRlExclusive, viewRlPopupSP, viewRlEasyReturnInfoPopUp, viewKeyFeatureTemp;
    private View viewRlPriceBlock, viewRlSellerInfoBlock, viewRlWriteAReview, viewRlReviewBlock, viewRlBulkDiscountBlock;
    private RelativeLayout viewRlProductImageBlock;
    /** pin code block**/
    private LinearLayout llVideoReview, llBadgesInfoBlock, llCheckDeliveryBox, viewRlReviewAndRating;
    private LinearLayout adViewLayout;
    private RelativeLayout rlCod, rlPoductDetail;
    private View videoReviewRivider, viewRlFeatureIcon;
    private FriendsLikesInviteCartInfo friendsLikesInviteCartInfo;
    /** Key Feature **/
    private TextView tvTnCFirstRow, tvsuperPriceNew, tvKeyFeature, tvRating, tvVipGold,
            tvApplicableCB, tvApplicableCBGold, tvCbReferAndEarn, tvCustomerAlsoViewing;
    private TextView tvProductTitle, tvProductName, tvOutOfStockTitle;
    private View cvReferAndEarn, llVariantBlock;
    private boolean isBuyNow;
    private EMIBean emiBean;
    private TextView tvPDPEmiOption;
    private LinearLayout llFeatureRecommendation, ll_unBoxingVideos;
    private TextView unBoxingVideosHeader, tvKeyFeatureTitle, tvKeyFeatureViewMore;
    private View viewFirstRow, rlUpgradeVipGold, llExtendedWarranty;
    private RecyclerView unBoxingVideosThumbnail;
    private ImageView ivYoutube;
    private AppliedCBbean cBbean;
    private Switch switchVipGold;
    private View ivInfoVipGold;
    private ImageView ivExclusiveTag;
    private TextView tvExclusiveTag;
    private ImageView ivPdpNew;
    private RatingBar ratingBarNew;
    private List<ExtendedWarranty> extendedWarrantyList;
    private View llCluesBucks, llResaleview;
    private ImageView ivApplicableCB;
    private View rlBottomLine1, rlBottomLine2, rlUpperLine1, rlUpperLine2, ratingDivider, ivCbInfo;
    private ImageView ivOfferArrow;
    private View ivCbArrow, ivCbInfoGold, llSuperPrice;
    private ImageView ivLikeFloat;
    // saving recently view item
    private String metaCat = "", leafCat = "";
    private final String QUANTITY = "Quantity";
    private LinearLayout llBadge, llQuantityBlock, llFirstRowOffer, llComboBlock, llUpsellingBlock, llPersonalisedBlock,
            llRecommendationOOS, llResale;
    private String selectedVariant;
    private RecyclerView recyclerViewDynamicContent;
    private boolean isEcodEnable = false;
    private boolean mFlag = true;
    private List<PersonalizeProductBean> comboTotalList;
    private ComboViewAdapter comboViewAdapter;
    private boolean isWarrentyAdd = false;
    private boolean showNextVariant;
    private BottomSheet bottomVariantSheet;
    private VariantsAdapter variantAdapter;
    private boolean havingSiblingVariant;
    private View notfiy_linearlayout, viewEcodTooltipMessage;
    private CounterClass counterClassBuyerTimer, counterClassMakeUserInviter, counterClassInviterTimer;
    private TextView btnBuyNow, btnAddToCart;
    private Button btnLikeNow, btnInviteNow;
    private ImageView animateBuyOnWhatsappImage;
    private TextView animateBuyOnWhatsappView;
    /**
     * Pager page (not dot index) of the highlighted dot. It starts at 1 to match setCurrentItem(1)
     * in circularViewPagerData, so dot 0 starts selected.
     */
    private int lastSelectedPos = 1;
    /**
     * Holds the final price after CluesBucks and coupon are taken off, not the discount amount.
     * With price 1000, totalApplicable 150 and coupon 100 it becomes 750.
     */
    private int finalDiscount = 0;
    private int animationIndex = 0;
    private boolean isBuyNowTimeExpire;
    private boolean wasNewPdp = false;

    boolean isComboAdded = false;
    private String vipClubToolTipMsg;

    @Override
    public void onGetCartResponse(final CartBean cartBean, int i, boolean isBuyBoxResponse, boolean isComboAdd) {

        // The progress dialog is dismissed even when the fragment is detached, so it never
        // outlives the request.
        LoadingDialog.dismiss(mProgress);
        // A response may arrive after the fragment has left its activity; getString and
        // getActivity need it attached.
        if (isAdded()){
            // The flag is cleared before anything else, so one cart response uses up one Buy Now
            // tap and a later response is treated as a plain add to cart.
            if (isBuyNow) {
                isBuyNow = false;

                // Tracking sits in its own try so that a tracking failure cannot stop the move to
                // the cart or to login.
                try {
                    CartUtils.trackAddToCartAction(cartBean, getActivity(), "", "Product View", productInfoBean.productId, "Buy Now");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                // A combo add stays on this screen; only the main product's Buy Now moves on.
                if (!isComboAdd) {
                    CartFragment cartFragment = new CartFragment();
                    if (PrefsHelper.getBoolean(getActivity(), "login_status_new", false)) {
                        Bundle bundle = new Bundle();
                        // Instant payment is requested only when all of these hold: the
                        // one-step-checkout flag is on, the product is not wholesale, no combo
                        // items are held (null or empty list), no extended warranty was added, the
                        // selected quantity is below 2, and the VIP gold switch is off. Any one of
                        // them failing sends the cart screen the plain bundle.
                        if (PrefsHelper.getBoolean(getActivity(), "one_step_checkout", false) &&
                                (!productInfoBean.isWholesaleProduct) && (!AppUtils2.isNotEmpty(comboTotalList) || comboTotalList.size() <= 0) && !isWarrentyAdd && productInfoBean.selectedQty < 2 && !switchVipGold.isChecked())
                            bundle.putBoolean("is_instant_payment", true);
                        cartFragment.setArguments(bundle);
                        // The combo list is cleared only after the instant-payment check above,
                        // which needs its old contents; later checks start with an empty list.
                        comboTotalList = new ArrayList<>();
                        ((VeldaniaBaseActivity) activity).addFragment(cartFragment, "cart");
                    } else {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("extra_is_from_cart", true);
                        intent.putExtra("is_from_buy_now", true);
                        // Started through the host activity, so the result with this request code
                        // comes back to the activity's onActivityResult.
                        activity.startActivityForResult(intent, REQUEST_CODE_BUY_NOW);
                    }
                }
            } else {
                try {
                    // Button labels change only for the main product, not for combo items. They
                    // share the try with tracking, so a failure here also skips tracking.
                    if (!isComboAdd) {
                        btnAddToCart.setText(getString(R.string.shop_more));
                        btnBuyNow.setText(getString(R.string.go_to_cart));
                    }
                    CartUtils.trackAddToCartAction(cartBean, getActivity(), "", "Product View", productInfoBean.productId, "Add To Cart");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    @Override
    public void onGetCartError(int i) {
        LoadingDialog.dismiss(mProgress);
    }

    @Override
    public void onAddToWishlistResponse(boolean status, int i) {

        // On a failed add the icon returns to the inactive state, so it always matches the
        // server's last known state.
        if (status) {
            ivWishlist.setImageResource(R.drawable.ic_pdp_wishlist_active);
        } else {
            ivWishlist.setImageResource(R.drawable.ic_pdp_wishlist);
        }

        ivWishlist.setVisibility(View.VISIBLE);
        pbWishlist.setVisibility(View.GONE);
    }

    @Override
    public void onRemoveToWishlistResponse(boolean status, int i) {
        // The reverse of the add case: a failed removal leaves the item shown as wishlisted.
        if (status) {
            ivWishlist.setImageResource(R.drawable.ic_pdp_wishlist);
        } else {
            ivWishlist.setImageResource(R.drawable.ic_pdp_wishlist_active);
        }

        ivWishlist.setVisibility(View.VISIBLE);
        pbWishlist.setVisibility(View.GONE);
    }

    @Override
    public void onWishlistError(int i) {
        // An error keeps whatever icon was shown and only swaps the spinner back to the icon.
        ivWishlist.setVisibility(View.VISIBLE);
        pbWishlist.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The search bar, cart and bell notification items are not used on the PDP, so hide them
        menu.findItem(R.id.action_search_bar).setVisible(false);
        // The menu must contain all three items; findItem returns null for a missing one and
        // setVisible would then throw.
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_bell_notification).setVisible(false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; with no bundle the product id, name and source page stay null.
        Bundle bundle = getArguments();
        if (AppUtils2.isNotEmpty(bundle)) {
            productId = bundle.getString("product_id");
            productName = bundle.getString("product_name");
            sourcePageName = bundle.getString("pdp_source_page_name");
        }

        // Every new instance starts with ECOD turned off, whatever an earlier instance held.
        isEcodEnable = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // On an inflation failure this returns null, and the fragment then has no view;
            // onViewCreated is not called for a null view.
            return inflater.inflate(R.layout.fragment_pdp, container, false);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The activity field is set only for an Activity context; onViewCreated and the Buy
            // Now login path use it without a null check.
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();

        // setViews must run first, because it binds pbPdp and the other views used below.
        setViews(view);
        // The spinner is shown before setup, so it is visible while the first network call runs.
        pbPdp.setVisibility(View.VISIBLE);

        setUpBeforeNetworkCall(view);
    }

    private void setInsuranceView(View view) {
        insuranceContentLayout = view.findViewById(R.id.rl_insurance_content);
    }

    /**
     * Returns null until setInsuranceView has been called with a view holding the insurance
     * layout.
     */
    public View getInsuranceView() {
        return this.insuranceContentLayout;
    }



    /**
     * Set Views
     * @param view root view of the screen
     */

    private void setViews(View view) {

        // All lookups below resolve against the given root, so this must run after the screen's
        // layout is inflated. Several calls also use the `activity` field, which must be non-null
        // by then.
        String default_delivery_date = PrefsHelper.getString(getActivity(), "pdp_default_delivery_date", "Delivery in 2-5 Business days");
        TextView tvDeliveryDate = (TextView)view.findViewById(R.id.tv_default_delivery);
        // The Unicode bullet is prepended to the stored or fallback text, so the preference value
        // should not carry its own bullet.
        tvDeliveryDate.setText("\u2022 " + default_delivery_date);

        ll_unBoxingVideos = (LinearLayout) view.findViewById(R.id.ll_unboxing_videos);
        unBoxingVideosHeader = (TextView) view.findViewById(R.id.header_txtView);
        unBoxingVideosThumbnail = (RecyclerView) view.findViewById(R.id.rc_recycler_view);

        pbPdp = (ProgressBar) view.findViewById(R.id.pb_pdp);
        notfiy_linearlayout = view.findViewById(R.id.notfiy_layout);
        // The notify-me layout starts hidden. Only the cancel handler below touches its visibility
        // again in this method.
        notfiy_linearlayout.setVisibility(View.GONE);

        rlPoductDetail = (RelativeLayout) view.findViewById(R.id.rl_product_detail);
        nestedScrollView = (ScrollView) view.findViewById(R.id.nestedscrollview);
        viewLLInsideScrollView = view.findViewById(R.id.ll_insideScrollView);
        viewRlCustomerAlsoViewing = view.findViewById(R.id.rl_customerAlsoViewing);
        tvCustomerAlsoViewing = (TextView) view.findViewById(R.id.tv_customerAlsoViewing);
        ibClose = (ImageButton) view.findViewById(R.id.iv_close);
        ibClose.setOnClickListener(this);

        viewPagerImageScroll = (ViewPager) view.findViewById(R.id.viewpager_productimage);
        ivProductNotFound = (ImageView) view.findViewById(R.id.iv_productnotfound);
        tvOverlayOutOfStock = (TextView) view.findViewById(R.id.overlay_out_of_stock);
        viewLLButton = view.findViewById(R.id.ll_btn);
        viewRlProductImageBlock = (RelativeLayout) view.findViewById(R.id.rl_product_image_block);
        viewLLProductInfo = view.findViewById(R.id.ll_product_info);
        tvProductName = (TextView) view.findViewById(R.id.tv_product_name1);
        viewRlReviewBlock = view.findViewById(R.id.rl_review_block);
        // The review summary row, wishlist, similar and share icons all route to this fragment's
        // onClick. That handler tells them apart by view id.
        viewRlReviewBlock.setOnClickListener(this);
        viewRlFeatureIcon = view.findViewById(R.id.rl_feature_icon);
        llViewPagerIndicator = (LinearLayout) view.findViewById(R.id.ll_pager_indicator);
        ivWishlist = (ImageView) view.findViewById(R.id.img_wishlist);
        ivWishlist.setOnClickListener(this);
        pbWishlist = (ProgressBar) view.findViewById(R.id.pb_wishlist);
        view.findViewById(R.id.img_similar).setOnClickListener(this);
        view.findViewById(R.id.img_share).setOnClickListener(this);
        tvRating = (TextView) view.findViewById(R.id.tv_rating);
        productRating = (RatingBar) view.findViewById(R.id.product_rating);
        tvProductRatingCount = (TextView) view.findViewById(R.id.tv_rating_count);
        tvProductReviewCount = (TextView) view.findViewById(R.id.tv_review_count);
        tvRating = (TextView) view.findViewById(R.id.tv_rating);
        ratingDivider = view.findViewById(R.id.rating_divider);
        viewRlPriceBlock = view.findViewById(R.id.rl_price_block);
        tvFirstPrice = (TextView) view.findViewById(R.id.tv_first_price);
        tvSecondPrice = (TextView) view.findViewById(R.id.tv_second_price);
        tvThirdPrice = (TextView) view.findViewById(R.id.tv_third_price);
        tvOfferPercentage = (TextView) view.findViewById(R.id.tv_offer_percent);
        tvExclusiveTag = (TextView)view.findViewById(R.id.tv_exclusive_tag);
        tvOutOfStock = (TextView) view.findViewById(R.id.tv_out_of_stock);
        tvOutOfStockTitle = (TextView) view.findViewById(R.id.tv_out_of_stock_title);
        tvPDPEmiOption = (TextView) view.findViewById(R.id.tv_pdp_emi_options);
        rlUpgradeVipGold = view.findViewById(R.id.rl_upgrade_vip_gold);
        tvVipGold = (TextView) view.findViewById(R.id.tv_pdp_vip_gold);
        ivInfoVipGold = view.findViewById(R.id.iv_pdp_vip_gold_info);
        switchVipGold = (Switch) view.findViewById(R.id.switch_vip_gold);
        // setChecked runs before any change listener is attached in this method, so restoring the
        // saved state from preferences fires no callback here. The switch falls back to unchecked
        // when the key was never written.
        boolean isVipGoldAdded = PrefsHelper.getBoolean(getActivity(), "vip_gold_added_to_cart", false);
        switchVipGold.setChecked(isVipGoldAdded);
        tvPDPEmiOption.setOnClickListener(this);
        ivInfoVipGold.setOnClickListener(this);
        tvVipGold.setOnClickListener(this);
        llBadge = (LinearLayout) view.findViewById(R.id.ll_badge);
        ivOfferArrow = (ImageView) view.findViewById(R.id.img_offer_arrow);
        llFirstRowOffer = (LinearLayout) view.findViewById(R.id.ll_first_row_offer);
        tvOffersHeader = (TextView) view.findViewById(R.id.tv_offers_header);
        viewRlOfferBlock = view.findViewById(R.id.rl_offer_block);
        tvOfferViewMore = (TextView) view.findViewById(R.id.tv_more_offers);
        tvMinQuantity = (TextView) view.findViewById(R.id.tv_min_qty);
        llQuantityBlock = (LinearLayout) view.findViewById(R.id.ll_quantity_block);
        dividerQuantity = view.findViewById(R.id.divider_quantity);
        llResale = (LinearLayout) view.findViewById(R.id.ll_resale_layout);
        llResaleview = view.findViewById(R.id.ll_resale_view);
        viewRlBulkDiscountBlock = view.findViewById(R.id.rl_bulk_discount_block);
        viewKeyFeatureTemp = view.findViewById(R.id.rl_key_feature_temp);
        viewLLChekDelivery = view.findViewById(R.id.ll_check_delivery);
        viewProductCondition = view.findViewById(R.id.ll_product_conditions);
        tlProductCondition = (TableLayout) view.findViewById(R.id.tl_product_condition);

        tvProductTitle = (TextView) view.findViewById(R.id.tv_product_cond_title);
        tlBulkDiscount = (TableLayout) view.findViewById(R.id.tl_bulk_discount_table);
        tvKeyFeatureTitle = (TextView) view.findViewById(R.id.tv_key_feature_title);
        tvKeyFeature = (TextView) view.findViewById(R.id.tv_key_features);
        wvKeyFeature = (WebView) view.findViewById(R.id.webv_key_features);
        tvKeyFeatureViewMore = (TextView) view.findViewById(R.id.tv_key_feature_view_more);
        tvFeatureProductId = (TextView) view.findViewById(R.id.tv_feature_product_id);
        viewRlSellerInfoBlock = view.findViewById(R.id.ll_seller_information);
        viewRlEasyReturnInfoPopUp = view.findViewById(R.id.rl_popUp);
        tvMoreSellers = (TextView) view.findViewById(R.id.tv_moreSellers);
        viewLLPromoStripBlock = view.findViewById(R.id.ll_promo_strip_block);
        rvPromoStrip = (RecyclerView) view.findViewById(R.id.rv_promo_strip_block);
        viewRlReviewAndRating = (LinearLayout) view.findViewById(R.id.rl_review_and_rating);
        ratingCircle = (RatingCircle) view.findViewById(R.id.rc_outercircle);
        tvCircleRating = (TextView) view.findViewById(R.id.tv_circle_rating);
        rbProductRating = (RatingBar) view.findViewById(R.id.product_ratings);
        tvRatingCounts = (TextView) view.findViewById(R.id.tv_rating_counts);
        tvReviewCounts = (TextView) view.findViewById(R.id.tv_review_counts);
        viewRlWriteAReview = view.findViewById(R.id.rl_write_a_review);
        tvWriteAReview = (TextView) view.findViewById(R.id.tv_write_a_review);
        tvWriteAReview.setOnClickListener(this);
        rcReviewsList = (RecyclerView) view.findViewById(R.id.rc_reviews);
        tvReadAllReviews=(TextView)view.findViewById(R.id.tv_read_all_reviews);
        tvReadAllReviews.setOnClickListener(this);
        etCheckDelivery = (EditText) view.findViewById(R.id.et_check_delivery);
        btnCheckDelivery = (Button) view.findViewById(R.id.btn_check_delivery);
        btnCheckDelivery.setOnClickListener(this);
        llCheckDeliveryBox = (LinearLayout) view.findViewById(R.id.ll_delivery_check);
        llChangePincodeBlock = (LinearLayout) view.findViewById(R.id.ll_change_pincode_block);
        tvShippingCharges = (TextView) view.findViewById(R.id.tv_shipping_cost);
        tvPincode = (TextView) view.findViewById(R.id.tv_pincode);
        tvChangePincode = (TextView) view.findViewById(R.id.tv_change_pincode);
        tvChangePincode.setOnClickListener(this);
        tvItemAvailableText = (TextView) view.findViewById(R.id.tv_item_available_text);
        pbCheckDelivery = (ProgressBar) view.findViewById(R.id.pb_check_delivery);
        adViewLayout = (LinearLayout) view.findViewById(R.id.adViewLayout);
        viewllCbnxAds = view.findViewById(R.id.ll_cbnx_ads);
        rvCbnxAds= (RecyclerView) view.findViewById(R.id.rv_cbnx_ads);
        llFeatureRecommendation = (LinearLayout) view.findViewById(R.id.ll_feature_recommendation);


        btnAddToCart = (TextView) view.findViewById(R.id.btn_add_to_cart);
        btnBuyNow = (TextView) view.findViewById(R.id.btn_buynow);
        // Add-to-cart and buy-now clicks go to this fragment's onClick. The fields above hold the
        // same views for later text or state changes.
        view.findViewById(R.id.btn_add_to_cart).setOnClickListener(this);
        view.findViewById(R.id.btn_buynow).setOnClickListener(this);

        viewLLNormalPincodeBlock = view.findViewById(R.id.ll_normal_pincode_block);
        viewLLDefaultPincodeBlock = view.findViewById(R.id.ll_default_pincode_block);


        tvEasyReturnsInfoNormal = (TextView) view.findViewById(R.id.tv_easyReturnsInfoNormal);
        rlCod = (RelativeLayout) view.findViewById(R.id.rl_cod);
        tvCod = (TextView) view.findViewById(R.id.tv_cod_availability);
        viewEcodTooltipMessage = view.findViewById(R.id.view_ecod_tooltip);
        rlShippingCharge = (RelativeLayout)view.findViewById(R.id.rl_shipping_charge);
        viewShippingFrieghtMessage=view.findViewById(R.id.view_shippingFrieghtMessage);
        rlDeliveryEstimate = (RelativeLayout)view.findViewById(R.id.rl_delivery_estimate);
        tvDeliveryEstimate = (TextView) view.findViewById(R.id.tv_delivery_date);
        viewRlEasyReturnsInfoDefault = view.findViewById(R.id.rl_easy_returns_info_default);
        viewRlEasyReturnsInfoDefault.setOnClickListener(this);
        viewRlEasyReturnsInfoNormal = view.findViewById(R.id.rl_easy_returns_info_normal);
        viewRlEasyReturnsInfoNormal.setOnClickListener(this);
        ivCodTick = (ImageView) view.findViewById(R.id.iv_greentick1);
        ivShippingTick = (ImageView) view.findViewById(R.id.iv_greentick2);
        ivDeliveryTick = (ImageView) view.findViewById(R.id.iv_greentick3);
        ivGreenTickEasyReturnInfoDefault = (ImageView) view.findViewById(R.id.iv_greentick4);
        tvEasyReturnsInfoDefault = (TextView) view.findViewById(R.id.tv_easyReturnsInfoDefault);
        ivEasyReturnInfoDefault = (ImageView) view.findViewById(R.id.iv_infoEasyReturnsDefault);
        ivEasyReturnInfoNormal = (ImageView) view.findViewById(R.id.iv_infoEasyReturnsNormal);
        ivEasyReturnInfoNormal.setOnClickListener(this);
        ivEasyReturnInfoDefault.setOnClickListener(this);

        // The reviews adapter is created here with the current reviewList reference and attached
        // at once, so the list can show before any reviews arrive.
        CommonUtils.setRecyclerViewLayoutManager(activity, rcReviewsList, 2);
        ratingAndReviewAdapter = new RatingAndReviewAdapter(activity, reviewList, false);
        rcReviewsList.setAdapter(ratingAndReviewAdapter);

        llBadgesInfoBlock = (LinearLayout) view.findViewById(R.id.ll_badges_info_block);
        llRecommendationOOS = (LinearLayout) view.findViewById(R.id.ll_recommendation_oos);
        llUpsellingBlock = (LinearLayout) view.findViewById(R.id.ll_upselling_block);
        llPersonalisedBlock = (LinearLayout) view.findViewById(R.id.ll_personalised_block);
        llComboBlock = (LinearLayout) view.findViewById(R.id.ll_combo_block);
        tvSelectVariantHeader = (TextView) view.findViewById(R.id.tv_select_variant_header);
        rvExtendedWarraty = (RecyclerView)view.findViewById(R.id.rv_items);
        tvBuyNow = (TextView)view.findViewById(R.id.btn_buy_now_for);
        llExtendedWarranty = view.findViewById(R.id.ll_main_extended_warranty);
        rlSelectMoreExtendedWarranty = (RelativeLayout) view.findViewById(R.id.rl_select_more_extended_warranty);
        tvNoOfWarranties = (TextView) view.findViewById(R.id.tv_number_of_warranties);

        llVariantBlock = view.findViewById(R.id.ll_variant_block);
        btnNotifyMe = view.findViewById(R.id.btn_notify_me);

        view.findViewById(R.id.btn_notify_me1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click parameter `view` shadows the root view inside this listener. That does
                // not matter here, since showNotifyMeDialog takes no argument.
                showNotifyMeDialog();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // `view` here is the root passed to setViews, because the click parameter is named
                // clickedView. The lookup finds the same notify layout that was hidden at
                // start-up, so cancelling only hides it again.
                view.findViewById(R.id.notfiy_layout).setVisibility(View.GONE);
            }
        });


        rlHappyHour = (RelativeLayout) view.findViewById(R.id.rl_happy_hour);

        // The button's enabled state only changes here, on edits. Until the user types, it keeps
        // whatever the layout declares.
        etCheckDelivery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // This reads the field's current text instead of the charSequence argument. It
                // trims it, so input made only of spaces keeps the button disabled.
                if(etCheckDelivery.getText().toString().trim().length() > 0){
                    btnCheckDelivery.setEnabled(true);
                    btnCheckDelivery.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
                    // ContextCompat.getColor needs a non-null context, so the `activity` field
                    // must be set before the user types in this field.
                    btnCheckDelivery.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    btnCheckDelivery.setAlpha(1);

                }else{
                    btnCheckDelivery.setEnabled(false);
                    btnCheckDelivery.setBackgroundResource(R.drawable.bg_btn_teal_border);
                    btnCheckDelivery.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
                    // The dimmed style pairs with the disabled state. The enabled branch resets
                    // alpha to 1, so both branches must keep setting it.
                    btnCheckDelivery.setAlpha((float) 0.34);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        llResale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the resale row opens the resale flow directly instead of going through
                // the shared click handler.
                openResale();
            }
        });

        viewRlExclusive = view.findViewById(R.id.rl_exclusive);
        viewRlShippingFee = view.findViewById(R.id.rl_shipping_fee);
        tvShippingFee = (TextView) view.findViewById(R.id.tv_shipping_fee);

        cvReferAndEarn = view.findViewById(R.id.card_view_refer_n_earn);
        // The refer-and-earn card is clickable as a whole; its cashback text field is only used
        // for display.
        cvReferAndEarn.setOnClickListener(this);
        tvCbReferAndEarn =  view.findViewById(R.id.tv_refer_n_earn_cb);

        tvShippingFee = (TextView) view.findViewById(R.id.tv_shipping_fee);

        llCluesBucks=view.findViewById(R.id.ll_cluesbucks);
        tvApplicableCB = (TextView)view.findViewById(R.id.tv_appliedcb);
        ivApplicableCB = (ImageView)view.findViewById(R.id.iv_appliedcb);
        ivCbInfo = view.findViewById(R.id.iv_cb_info);
        tvApplicableCBGold = (TextView) view.findViewById(R.id.tv_pdp_vip_gold);
        ivCbInfoGold = view.findViewById(R.id.iv_pdp_vip_gold_info);
        ivCbArrow = view.findViewById(R.id.iv_cb_arrow);
        cbCheckBoxCluesBucks=(CheckBox)view.findViewById(R.id.cb_cluesbucks);
        llVideoReview=(LinearLayout)view.findViewById(R.id.ll_video_review);
        ivYoutube=(ImageView)view.findViewById(R.id.im_youtube);
        videoReviewRivider=view.findViewById(R.id.video_review_divider);

        // tvApplicableCBGold and ivCbInfoGold use the same ids as tvVipGold and ivInfoVipGold, so
        // they are the same two views. These calls set the same handler on them again, and
        // changing one field's view changes the other.
        tvApplicableCBGold.setOnClickListener(this);
        ivCbInfoGold.setOnClickListener(this);

        // The inflater is taken from the indicator's context. It is only used to inflate the
        // friend-likes block into whichever container is chosen below.
        LayoutInflater inflater1 = (LayoutInflater) llViewPagerIndicator.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A missing preference yields the empty default, which selects the lower container below.
        // Any stored non-empty id moves the block to the top container.
        String LikerId= PrefsHelper.getString(activity,"liker_user_id","");

        // The friend-likes block goes to the top container once a liker id is stored
        if(LikerId.isEmpty()){
            viewGetFriendLikesLayout = (LinearLayout) view.findViewById(R.id.view_get_friends_likes_layout);
        }else {
            viewGetFriendLikesLayout = (LinearLayout)view.findViewById(R.id.view_get_friends_likes_layout_top);
        }
        // Inflating with a null parent and attachToRoot false means the inflated root gets no
        // layout params from a parent. addView then gives it the default params of the chosen
        // LinearLayout. Only one copy is added per call, so calling setViews twice on the same
        // root would add the block twice.
        viewGetFriendLikesLayout.addView(inflater1.inflate(R.layout.layout_get_friend_likes, null, false));

        // These friend-likes views are looked up after the block is added, so they resolve through
        // the whole root, including the freshly attached layout.
        tvReviewDivider = (TextView) view.findViewById(R.id.tv_review_divider);
        tvGetFriendsLikesTitle = (TextView) view.findViewById(R.id.tv_get_likes_title);
        tvGetFriendsLikesMessage = (TextView) view.findViewById(R.id.tv_get_friends_likes_message);
        tvGetFriendsLikesTimerTitle = (TextView) view.findViewById(R.id.tv_timer_title);
        tvGetFriendsLikesTimerMessage = (TextView) view.findViewById(R.id.tv_timer_message);
        viewLLLikedNow = view.findViewById(R.id.ll_like_now);
        viewRlInviteFriends = view.findViewById(R.id.rl_invite_friend);
        tvLikedCountMessage = (TextView) view.findViewById(R.id.tv_liked_count_message);
        viewRlInviteNow = view.findViewById(R.id.rl_view_invite_now);
        tvGetLikedCountTimerValue = (TextView) view.findViewById(R.id.tv_timer_count_value);
        btnInviteNow = (Button) view.findViewById(R.id.btn_invite_now);
        btnLikeNow = (Button) view.findViewById(R.id.btn_like_now);
        view.findViewById(R.id.btn_show_offer).setOnClickListener(this);
        btnInviteNow.setOnClickListener(this);
        btnLikeNow.setOnClickListener(this);
        tvLikedCountMessage.setOnClickListener(this);

        ivLikeFloat = (ImageView) view.findViewById(R.id.iv_like_float);
        recyclerViewDynamicContent = (RecyclerView)view.findViewById(R.id.rc_dynamic_content);
        // A LinearLayoutManager built from a context alone lays items out vertically, top to
        // bottom.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerViewDynamicContent.setLayoutManager(layoutManager);


        //Super Price
        llSuperPrice = view.findViewById(R.id.ll_super_price);
        rlBottomLine1 = view.findViewById(R.id.rl_bottom_line1);
        rlBottomLine2  = view.findViewById(R.id.rl_bottom_line2);
        rlUpperLine1 = view.findViewById(R.id.rl_upper_line1);
        rlUpperLine2  = view.findViewById(R.id.rl_upper_line2);
        tvDiscountByCb = (TextView) view.findViewById(R.id.tv_discount_by_cb);
        tvDiscountByCbPlus = (TextView) view.findViewById(R.id.tv_discount_by_cb_plus);
        tvDealPrice = (TextView) view.findViewById(R.id.tv_deal_price);
        tvDiscountByCoupon = (TextView) view.findViewById(R.id.tv_discount_by_coupon);
        tvFinalDiscountedPrice = (TextView) view.findViewById(R.id.tv_final_discounted_price);
        tvSuperPrice = (TextView) view.findViewById(R.id.tv_super_price);

        tvDiscountByCbTitle = (TextView) view.findViewById(R.id.tv_discount_by_cb_title);
        tvDiscountByCbPlusTitle = (TextView) view.findViewById(R.id. tv_discount_by_cb_plus_title);
        tvDiscountByCouponTitle = (TextView)view.findViewById(R.id.tv_discount_by_coupon_title);

        view.findViewById(R.id.tv_super_price_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anchor is looked up on the root view captured from setViews, not on the
                // clicked view `v`, so the tooltip always points at the info icon even when the
                // text was tapped.
                TooltipHelper.showSuperPriceTooltip(getActivity(), view.findViewById(R.id.iv_super_price_info));
            }
        });


        // Four generic row containers used by the super price layout. They are only located here,
        // not shown or hidden.
        ll1    = view.findViewById(R.id.ll_one);
        ll2    = view.findViewById(R.id.ll_two);
        ll3    = view.findViewById(R.id.ll_three);
        ll4    = view.findViewById(R.id.ll_four);

        // Views of the alternate product header are kept apart from the standard header fields
        // above, so both headers can be filled independently.
        rlPdpNew        = view.findViewById(R.id.rl_pdp_new);
        ivPdpNew        = view.findViewById(R.id.iv_new_pdp);
        tvPdpNew        =  view.findViewById(R.id.tv_new_pdp);
        tvRatingCountNew = view.findViewById(R.id.tv_rating_count_new);
        tvRatingNew      = view.findViewById(R.id.tv_rating_new);
        ratingBarNew     = view.findViewById(R.id.product_rating_new);
        tvThirdPriceNew = view.findViewById(R.id.tv_third_price_new);
        tvSecondPriceNew = view.findViewById(R.id.tv_second_price_new);
        tvFirstPriceNew  = view.findViewById(R.id.tv_first_price_new);
        tvPercentNew     = view.findViewById(R.id.tv_percent_new);
        tvsuperPriceNew  = view.findViewById(R.id.tv_super_price_new);
        tvOosNew  =      view.findViewById(R.id.tv_oos_new);



    }

    /**
     * call to get dynamic content for the product page
     */
    private void getData() {
        String url = "";
        // The zone code defaults to "0000" and the city id to an empty value when they are not
        // saved in preferences.
        url = ServiceUrls.mobilePageUrl + "D&sc_z=" +
                PrefsHelper.getString(getActivity(), Constants.currentZoneCode, "0000") + "&product_id=" + productInfoBean.productId + "&sc_p="
                + PrefsHelper.getString(activity, Constants.currentCityId, "");

        NetworkRequest request = new NetworkRequest<String>(getActivity(), new NetworkRequest.ResponseListener<String>() {

            List<NewHomeBean> array;

            // parseData only fills the array field and returns null. onResponse then hands that
            // field to the adapter. If parsing throws, the adapter gets whatever the field held
            // before, which is null on the first call.
            @Override
            public String parseData(String response) {
                try {
                    array = Utils.doParseNewHomeBean(new JSONArray(response), AppUtils2.getAbResultMap(getActivity()));

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(final String response) {
                recyclerViewDynamicContent.setAdapter(new NewHomeAdapter(getActivity(), array, ProductDetailsFragment.this,
                        0, false, "", false, 0, "PDP", false, null));
                recyclerViewDynamicContent.setItemAnimator(new DefaultItemAnimator());
            }

            @Override
            public void onError(final VolleyError error) {
            }
        });

        request.setRequestMethod(Request.Method.GET);
        request.execute(url);
    }

    /**
     * reads the product arguments and starts loading the product info
     *
     * @param view
     */
    private void setUpBeforeNetworkCall(View view) {
        try {
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).closeDialog();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        Bundle bundle = getArguments();
        if (null != bundle) {
            productId = bundle.getString("product_id");

            try {
                // Sponsor tracking runs only when a bean is already held from an earlier load and
                // it is not an in-house adzone item.
                if (productInfoBean != null && !productInfoBean.showInHouseAdzone) {
                    String url = bundle.getString("product_target_url", "");
                    if (!"".equals(url)) {
                        UrlOpener.openUrl(url, activity, true);
                    }
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }


            productName = bundle.getString("product_name", "");
            tvProductName.setText(productName);
        }

        // Without a valid product_id argument, the fragment shows a toast and pops itself instead
        // of loading.
        if (AppUtils2.isNotEmpty(productId)) {
            loadProductInfo(view);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_product_found), Toast.LENGTH_SHORT)
                    .show();
            ((HomeActivity) activity).popFragment();
        }
    }

    /**
     * call to get details from API
     *
     * @param v
     */
    private void loadProductInfo(final View v) {
        // When offline, only a toast is shown. No request is queued for later.
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources()
                            .getString(R.string.error_network_issue),
                    Toast.LENGTH_LONG
            ).show();
        } else {
            ProductDetailUtils.getInstance(activity).getProductInfo(productId, new VolleyListener() {
                @Override
                public void onResponse(VolleyResponse response) {
                    // The response can arrive after the fragment is detached. The guard stops view
                    // and resource access in that state.
                    if (isAdded()) {
                        productInfoBean = (ProductInfoBean) response;
                        wasNewPdp = productInfoBean.isNewPdp;

                        // The spinner is hidden before the bean is validated, so it disappears in
                        // both the found and the not-found branches.
                        if (pbPdp != null && pbPdp.isShown()) {
                            pbPdp.setVisibility(View.GONE);
                        }

                        if (AppUtils2.isNotEmpty(productInfoBean)) {

                            try {
                                // A bean without a productId is logged as no longer available but
                                // is still rendered below.
                                if (productInfoBean.productId == null) {
                                    String apiPath = ServiceUrls.productsInfoUrl +
                                            "&product_id=" + productId;
                                    LogUtils.sendErrorLog(getActivity(), "product_detail",
                                            "products_info",
                                            200,
                                            "Product No More Available",
                                            apiPath,
                                            "",
                                            "",
                                            "INFO",
                                            "Invalid product id",
                                            productId
                                    );
                                }
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }


                            setProductInfoValues(v);
                            trackProductDetailFragmentState();
                            // Only MFC products with a valid id are added to the shared
                            // Constants.mfcProducts.
                            if (AppUtils2.isNotEmpty(productInfoBean.productId) && productInfoBean.isMFCProduct) {
                                Constants.mfcProducts.add(productInfoBean.productId);
                            }
                        } else {
                            String apiPath = ServiceUrls.productsInfoUrl
                                    + "&product_id=" + productId;
                            LogUtils.sendErrorLog(getActivity(), "product_detail", "products_info",
                                    200, "Product Not Found", apiPath, "",
                                    "", "INFO", "Product data not found",
                                    productId);
                            Toast toast = Toast.makeText(activity,
                                    "Product information not found, try again.",
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.error_server),
                            Toast.LENGTH_LONG);
                    toast.show();
                    LogUtils.logException("Error in Loading Product Id" + productId);
                }
            });

        }
    }

    /**
     * setting values from API call response
     *
     * @param view
     */
    private void setProductInfoValues(final View view) {
        //For Insurance PDP open insurance fields
        if (productInfoBean.pdpType.equalsIgnoreCase("R")) {
            setInsuranceView(view);
            view.findViewById(R.id.tv_proceed).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_buy_now_parent).setVisibility(View.GONE);
            view.findViewById(R.id.rl_insurance_price).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_insurance_price)).setText("Premium Payable: \u20b9" + AppUtils2.minPositive(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice));

            ((TextView) view.findViewById(R.id.tv_tenure)).setText(productInfoBean.relianceFormTextSmall);


            view.findViewById(R.id.tv_proceed).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    boolean isAllVarientSelected = false;

                    // Every option needs at least one selected variant. The first option without
                    // one is named in a toast and the click ends. With no options at all the flag
                    // stays false, so the generic message below is shown instead.
                    for (int i = 0; i < productInfoBean.productOptions.size(); i++) {
                        isAllVarientSelected = false;
                        for (int j = 0; j < productInfoBean.productOptions.get(i).variants.size(); j++) {
                            if (productInfoBean.productOptions.get(i).variants.get(j).isSelected) {
                                isAllVarientSelected = true;
                                break;
                            }
                        }
                        if (!isAllVarientSelected) {
                            Toast.makeText(activity, "Please select " + productInfoBean.productOptions.get(i).optionName, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    if (isAllVarientSelected) {
                        // The insurance form opens only when loginCheck passes for the
                        // "is_from_insurance" flow.
                        if (loginCheck("is_from_insurance")) {
                            view.findViewById(R.id.rl_insurance_content).setVisibility(View.VISIBLE);
                            setInsuranceViewData(view);

                            // This slides the insurance form up from one view height below its
                            // place into position over 100 ms.
                            TranslateAnimation animate = new TranslateAnimation(
                                    0,
                                    0,
                                    view.getHeight(),
                                    0);
                            animate.setDuration(100);
                            view.findViewById(R.id.rl_insurance_content).startAnimation(animate);

                        }
                    } else {
                        Toast.makeText(activity, "Please select all Variants", Toast.LENGTH_LONG).show();
                    }
                }
            });



            //Make feature related fields GONE
            view.findViewById(R.id.tv_key_feature_view_more).setVisibility(View.GONE);
            view.findViewById(R.id.tv_feature_product_id).setVisibility(View.GONE);
            viewRlFeatureIcon.setVisibility(View.GONE);
            tvKeyFeatureTitle.setVisibility(View.GONE);

            (view.findViewById(R.id.tv_insurance_tnc)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_insurance_tnc)).setText(Html.fromHtml("<a href='" + productInfoBean.relianceDeclarationConditions + "'>" + "Terms & Conditions" + "</a>"));
            view.findViewById(R.id.tv_insurance_tnc).setClickable(true);
            ((TextView) view.findViewById(R.id.tv_insurance_tnc)).setMovementMethod(LinkMovementMethod.getInstance());

            view.findViewById(R.id.card_view_refer_n_earn).setVisibility(View.GONE);

        } else {
            view.findViewById(R.id.tv_key_feature_view_more).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_feature_product_id).setVisibility(View.VISIBLE);
            view.findViewById(R.id.card_view_refer_n_earn).setVisibility(View.VISIBLE);
            tvKeyFeatureTitle.setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_insurance_price).setVisibility(View.GONE);
            view.findViewById(R.id.tv_insurance_tnc).setVisibility(View.GONE);
            if (AppUtils2.isNotEmpty(productInfoBean.productId)) {
                viewRlFeatureIcon.setVisibility(View.VISIBLE);
            } else {
                viewRlFeatureIcon.setVisibility(View.GONE);
            }
            //Feature recommendation
            setFeatureRecommendation();
            //Promo strip block
            showPromoStripBlock();
            //Upselling block
            showUpSellingBlock();
            //Personalised block
            showPersonalisedBlock();
            //Sponsored block
            setUpSponsoredBlock();
            //bage info block
            setUpBageInfoBlock();
            //Resale block
            showResaleBlock();

            setVideos();
            //Dynamic content
            getData();
            //Whatsapp Layout
            boolean isEnable = PrefsHelper.getBoolean(activity, "is_whatsapp_buy_enable", false);
            if (isEnable) {
                try {
                    // The no-argument Handler posts to the looper of the calling thread. The
                    // WhatsApp layout slides in one second after the product is rendered.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SlideToAbove(view, 1);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    }, 1000);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }

        //Sibling/Variants
        havingSiblingVariant = setUpSiblingView(view);
        RecyclerView rSbVariant1 = view.findViewById(R.id.rv_sbvariant1);
        setUpVariantView(rSbVariant1, productInfoBean.productOptions, false);



        //Bulk discount quantity
        if (
                productInfoBean.isWholesaleProduct || productInfoBean.isProductOnBulkDiscount
        ) {
            handleQtyForBulkDiscount();
        }

        setRecommendationProductOnOOS();
        Log.d("circularViewPagerData", "1");
        circularViewPagerData();
        // to update wishlist Icon
        try {
            // The wishlist icon is active only when this product id is in the shared
            // Constants.wishlistIdList.
            if (AppUtils2.isNotEmpty(productInfoBean.productId) && AppConfig.WishlistIds.contains(productInfoBean.productId)) {
                ivWishlist.setImageResource(R.drawable.ic_pdp_wishlist_active);
            } else {
                ivWishlist.setImageResource(R.drawable.ic_pdp_wishlist);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // The scroll view is made visible only after every block above has been populated.
        nestedScrollView.setVisibility(View.VISIBLE);
        setProductDetails(view);

    }

    private void showGetFriendsLikedBlock(int screenName) {
        // The friends-like block is fetched only when showInviteButton is 1. Otherwise the block
        // and the floating like icon are hidden.
        if (productInfoBean.showInviteButton == 1) {
            ProductDetailUtils.getInstance(activity).getInviteCartInfoData(activity, productInfoBean.productId, new GetFriendsLikesListner() {
                @Override
                public void response(FriendsLikesInviteCartInfo tvGetFriendsLikesInfoBeanList) {

                    // Both callbacks dismiss mProgress, so a dialog shown before the call never
                    // stays on screen.
                    LoadingDialog.dismiss(mProgress);
                    friendsLikesInviteCartInfo = tvGetFriendsLikesInfoBeanList;

                    showUserLayoutOfFriendsLike(tvGetFriendsLikesInfoBeanList, screenName);
                }

                @Override
                public void onGetError(VolleyError error) {
                    viewGetFriendLikesLayout.setVisibility(View.GONE);
                    ivLikeFloat.setVisibility(View.GONE);
                    LoadingDialog.dismiss(mProgress);
                }
            });
        } else {
            viewGetFriendLikesLayout.setVisibility(View.GONE);
            ivLikeFloat.setVisibility(View.GONE);
        }
    }

    private void showUserLayoutOfFriendsLike(FriendsLikesInviteCartInfo tvGetFriendsLikesInfoBean, int screenName) {

        // The dismiss comes before the null check, so the progress dialog also closes when there
        // is no data.
        LoadingDialog.dismiss(mProgress);
        if (tvGetFriendsLikesInfoBean == null) {
            return;
        }
        // Running timers are cleared before the block is rebuilt, so earlier countdowns do not
        // keep updating the views.
        clearAllTimers();
        if (AppUtils2.isNotEmpty(tvGetFriendsLikesInfoBean)) {
            if (tvGetFriendsLikesInfoBean.displayFeature == 1) {
                // The tracking label depends on whether a liker user id is saved: without one it
                // is INVITE NOW, with one it is LIKE NOW.
                if (PrefsHelper.getString(activity, "liker_user_id", "").isEmpty()) {
                    getLikeDiscountTracking("myapp.homenotification", "LDF|INVITE NOW");
                } else {
                    getLikeDiscountTracking("myapp.homenotification", "LDF|LIKE NOW");
                }
                if (AppUtils2.isNotEmpty(tvGetFriendsLikesInfoBean.messageObject) && !tvGetFriendsLikesInfoBean.messageObject.isEmpty()) {
                    if (tvGetFriendsLikesInfoBean.messageObject.containsKey("1") && AppUtils2.isNotEmpty(tvGetFriendsLikesInfoBean.messageObject.get("1"))) {
                        //Invite Friend to Get Discount
                        tvGetFriendsLikesTitle.setText(Html.fromHtml(tvGetFriendsLikesInfoBean.messageObject.get("1")));
                    }
                    //get 5% off when 5 of ur friend like this product
                    setDisplayMessageGetLike(tvGetFriendsLikesInfoBean);
                    if (tvGetFriendsLikesInfoBean.messageObject.containsKey("3") && AppUtils2.isNotEmpty(tvGetFriendsLikesInfoBean.messageObject.get("3"))) {
                        //liked count message
                        tvLikedCountMessage.setText(Html.fromHtml(tvGetFriendsLikesInfoBean.likesCount + " "
                                + tvGetFriendsLikesInfoBean.messageObject.get("3")));
                    }
                    if (tvGetFriendsLikesInfoBean.messageObject.containsKey("4") && AppUtils2.isNotEmpty(tvGetFriendsLikesInfoBean.messageObject.get("4"))) {
                        String nowData = tvGetFriendsLikesInfoBean.messageObject.get("4");
                        // The separator is passed through Pattern.quote because split takes a
                        // regex, and a bare "|" would split between every character. For example,
                        // "Hurry up|5:05" gives the title "Hurry up" and the timer "5:05". Three
                        // or more parts leave both views untouched.
                        String[] spiltArr = nowData.split(Pattern.quote("|"));

                        if (spiltArr.length == 1) {
                            tvGetFriendsLikesTimerTitle.setText(Html.fromHtml(spiltArr[0]));
                        } else if (spiltArr.length == 2) {
                            //Hurry up 5:05
                            tvGetFriendsLikesTimerTitle.setText(Html.fromHtml(spiltArr[0]));

                            tvGetLikedCountTimerValue.setText(Html.fromHtml((spiltArr[1])));
                        }
                    }
                }

                viewGetFriendLikesLayout.setVisibility(View.VISIBLE);

                //Only for Unlike
                if (PrefsHelper.getString(activity, "liker_user_id", "").isEmpty()) {
                    ivLikeFloat.setVisibility(View.VISIBLE);
                    ivLikeFloat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                Map<String, Object> contextData = new HashMap<>();
                                contextData.put("appattribution", "PDP|Click|LikeFloat");
                                OmnitureTrackingHelper.trackAction(activity, "pdp LikeFloat tapped", contextData);

                                // Tapping it scrolls so the friends-like block sits one block
                                // height below the top of the scroll view.
                                nestedScrollView.scrollTo(nestedScrollView.getScrollX(), viewGetFriendLikesLayout.getTop() - viewGetFriendLikesLayout.getHeight());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    ivLikeFloat.setVisibility(View.GONE);
                }


                if (AppUtils2.isNotEmpty(tvGetFriendsLikesInfoBean.noOfLikesRequired)) {
                    // The block hides only when the likes count strictly exceeds the required
                    // number. With 5 required, a count of 5 still shows it and a count of 6 hides
                    // it. A non-numeric value throws NumberFormatException out of this method.
                    if (Integer.parseInt(tvGetFriendsLikesInfoBean.noOfLikesRequired) < tvGetFriendsLikesInfoBean.likesCount) {
                        viewGetFriendLikesLayout.setVisibility(View.GONE);
                        ivLikeFloat.setVisibility(View.GONE);
                        return;
                    } else {
                        // This is the default layout: the invite button is shown and the like
                        // button is hidden. The branches below may replace it.
                        viewLLLikedNow.setVisibility(View.GONE);
                        viewRlInviteFriends.setVisibility(View.VISIBLE);
                        btnInviteNow.setVisibility(View.VISIBLE);
                        tvGetLikedCountTimerValue.setVisibility(View.GONE);
                        btnLikeNow.setVisibility(View.GONE);
                        //DISPLAY SHARE NOW OPTION
                        if (tvGetFriendsLikesInfoBean.showLikeButton == 1 ||
                                !PrefsHelper.getString(activity, "liker_user_id", "").isEmpty()) {
                            if (PrefsHelper.getString(activity, "liker_user_id", "")
                                    .equalsIgnoreCase(PrefsHelper.getString(activity, "user_id", ""))) {
                                showFriendsLikeInviterView(friendsLikesInviteCartInfo);
                            } else {
                                btnLikeNow.setVisibility(View.VISIBLE);
                                viewLLLikedNow.setVisibility(View.GONE);
                                viewRlInviteFriends.setVisibility(View.GONE);
                                btnInviteNow.setVisibility(View.GONE);
                                tvGetLikedCountTimerValue.setVisibility(View.GONE);
                            }
                        } else {
                            showFriendsLikeInviterView(friendsLikesInviteCartInfo);
                        }

                        // The share or verification step is skipped when the saved liker is the
                        // current user.
                        if (!PrefsHelper.getString(activity, "liker_user_id", "")
                                .equalsIgnoreCase(PrefsHelper.getString(activity, "user_id", ""))) {
                            //Invite friends share api call if share time not expired
                            if (screenName == 2) {

                                Date dateToShow = new Date();
                                long currentComparingDate = dateToShow.getTime();
                                // shareExpiryTime is read as epoch seconds and scaled to
                                // milliseconds before subtracting the current time. A past expiry
                                // gives a negative remainder and stops here. A missing expiry
                                // gives 0, so the share call still goes ahead. A non-numeric value
                                // throws NumberFormatException.
                                long limitShareTimeToDisplay = AppUtils2.isNotEmpty(tvGetFriendsLikesInfoBean.shareExpiryTime) ? Long.parseLong(tvGetFriendsLikesInfoBean.shareExpiryTime) * 1000 - currentComparingDate : 0;
                                if (limitShareTimeToDisplay < 0) {
                                    return;
                                }
                                // The progress dialog shown here is dismissed when the
                                // friends-like response arrives.
                                mProgress = LoadingDialog.show(activity);
                                getLikesInviteNowMessage();
                            } else if (screenName == 3) {
                                checkForUserPhoneVerification();
                            }
                        }
                    }
                }
            } else {
                viewGetFriendLikesLayout.setVisibility(View.GONE);
                ivLikeFloat.setVisibility(View.GONE);
            }
        } else {
            viewGetFriendLikesLayout.setVisibility(View.GONE);
            ivLikeFloat.setVisibility(View.GONE);
        }
    }

    private String setBuyNowButtonPrice(String price) {
        String productPrice = "";
        // When the fragment is detached, nothing is read or set and an empty string is returned.
        if (isAdded()) {
            productPrice = getProductPrice(tvThirdPrice);

            // A plain label is used only when both the timer message and the timer value are
            // hidden. Otherwise the price includes the like discount.
            if (tvGetFriendsLikesTimerMessage.getVisibility() != View.VISIBLE && tvGetLikedCountTimerValue.getVisibility() != View.VISIBLE) {
                btnBuyNow.setText("BUY NOw");
            } else {

                // If friendsLikesInviteCartInfo is still null, or parsing throws, the exception is
                // logged here. The button keeps its previous text, and the undiscounted price read
                // above is returned.
                try {
                    int priceInt = NumberUtils.parseIntOrZero(productPrice);
                    //Price will be decreased on Discount
                    if (AppUtils2.isNotEmpty(price)) {
                        int maxDiscountPrice = friendsLikesInviteCartInfo.maxDiscountPrice;
                        // The like discount is capped at maxDiscountPrice. With a price of 499, a
                        // discount of 60 and a cap of 50, the button shows 449. The result is
                        // clamped at 0, so a price of 30 with a discount of 50 shows 0.
                        int priceLikeDiscount = Math.min(NumberUtils.parseIntOrZero(price), maxDiscountPrice);
                        priceInt = priceInt - priceLikeDiscount;
                    }
                    priceInt = priceInt < 0 ? 0 : priceInt;
                    productPrice = String.valueOf(priceInt);
                    btnBuyNow.setText("BUY NOW FOR " + getString(R.string.rupee_symbol) + productPrice);
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }

            }
        }
        return productPrice;
    }


    /**
     * This switches the like block to the inviter state: invite visible, like button and buyer
     * timer hidden. It then hands the share timer result to showBuyNowTimer. A null info does
     * nothing.
     */
    private void showFriendsLikeInviterView(FriendsLikesInviteCartInfo friendsLikesInviteCartInfo) {
        if(friendsLikesInviteCartInfo == null){
            return;
        }
        long timer = 0;
        viewLLLikedNow.setVisibility(View.GONE);
        viewRlInviteFriends.setVisibility(View.VISIBLE);
        btnInviteNow.setVisibility(View.VISIBLE);
        tvGetLikedCountTimerValue.setVisibility(View.GONE);
        btnLikeNow.setVisibility(View.GONE);

        if(friendsLikesInviteCartInfo.likesCount> 0){
            tvLikedCountMessage.setText(String.valueOf(friendsLikesInviteCartInfo.likesCount).concat(" Friends Liked"));

        } else{
            // With no likes yet, this shows the per-like rate and the cap. For example, 10 and 100
            // give "1 Like = ₹10 (earn upto ₹100)".
            tvLikedCountMessage.setText("1 Like = ".concat(getString(R.string.rupee_symbol)).
                    concat(String.valueOf(friendsLikesInviteCartInfo.discountPerLike)).concat(" (earn upto ").
                    concat(getString(R.string.rupee_symbol)).concat(String.valueOf( friendsLikesInviteCartInfo.maxDiscountPrice)).concat(")"));
        }



        if(AppUtils2.isNotEmpty(friendsLikesInviteCartInfo.shareExpiryTime)){
            // noOfLikesRequired must parse as an int. This parse sits outside the try, so a
            // non-numeric value throws out of this method. The share countdown runs only while
            // likes are still short of the target.
            if(Integer.parseInt(friendsLikesInviteCartInfo.noOfLikesRequired) > friendsLikesInviteCartInfo.likesCount){
                try {
                    long now = new Date().getTime();
                    // shareExpiryTime is read as epoch seconds and turned into milliseconds left.
                    // For example, an expiry 120 seconds after now gives timer = 120000. A value
                    // that does not parse is logged, and timer stays 0.
                    timer = (  Long.parseLong( friendsLikesInviteCartInfo.shareExpiryTime) * 1000) - now;
                    if(timer > 0){
                        tvGetFriendsLikesTimerTitle.setVisibility(View.VISIBLE);
                        tvGetFriendsLikesTimerMessage.setVisibility(View.VISIBLE);

                        counterClassInviterTimer = new CounterClass(2, timer, 1000, tvGetFriendsLikesTimerMessage, tvGetFriendsLikesTimerTitle);
                        counterClassInviterTimer.start();
                    } else {
                        tvGetFriendsLikesTimerTitle.setVisibility(View.GONE);
                        tvGetFriendsLikesTimerMessage.setVisibility(View.GONE);
                        btnInviteNow.setVisibility(View.GONE);
                    }
                } catch (Exception e){
                    LogUtils.logException(e);
                }
            } else {
                tvGetFriendsLikesTimerTitle.setVisibility(View.GONE);
                tvGetFriendsLikesTimerMessage.setVisibility(View.GONE);
                btnInviteNow.setVisibility(View.GONE);
            }

        }

            // timer is 0 or negative when there is no share expiry, the target is met, the parse
            // failed or the window has closed. Only then does showBuyNowTimer consider the coupon
            // countdown.
            showBuyNowTimer(timer, friendsLikesInviteCartInfo);
    }


    /**
     * The coupon countdown starts only if the share timer is not running, a coupon expiry exists
     * and at least one like was earned. Zero likes hides the like block entirely.
     */
    private void showBuyNowTimer(long timer, FriendsLikesInviteCartInfo friendsLikesInviteCartInfo) {
        if(friendsLikesInviteCartInfo  == null){
            return;
        }
        if(AppUtils2.isNotEmpty(friendsLikesInviteCartInfo.couponExpiryTime)) {

            if(   timer  <= 0) {

                // This reads the field, not the parameter, so the two objects can differ here. The
                // same holds at the other this.friendsLikesInviteCartInfo uses below.
                if(  this.friendsLikesInviteCartInfo.likesCount > 0 ) {

                        try {
                            long now = new Date().getTime();
                            timer = (Long.parseLong(friendsLikesInviteCartInfo.couponExpiryTime) * 1000) - now;

                            if (timer > 0) {

                                counterClassBuyerTimer = new CounterClass(1, timer, 1000, tvGetLikedCountTimerValue);
                                counterClassBuyerTimer.start();
                                viewRlInviteNow.setVisibility(View.VISIBLE);
                                // The coupon countdown replaces the invite button.
                                if(btnInviteNow.getVisibility() == View.VISIBLE) {
                                    btnInviteNow.setVisibility(View.GONE);
                                }

                            } else {
                                viewRlInviteNow.setVisibility(View.GONE);
                                btnBuyNow.setText("Buy Now");
                            }
                        }  catch (Exception e){
                            LogUtils.logException(e);
                        }
                } else {

                    viewGetFriendLikesLayout.setVisibility(View.GONE);
                    ivLikeFloat.setVisibility(View.GONE);
                    btnBuyNow.setText("Buy Now");

                }
            }
        }
        // The like-discount price and message apply only when neither liker key is stored. If
        // either key is present, the button reads "Buy Now".
        String likerUserid = PrefsHelper.getString(activity, "liker_user_id", "");
        String likerPid = PrefsHelper.getString(activity, "liker_pid", "");
        if(likerPid.isEmpty() && likerUserid.isEmpty() ) {
            // Earned discount is likes times per-like discount. For example, 3 likes at 10 each
            // gives "30".
            setBuyNowButtonPrice(String.valueOf(friendsLikesInviteCartInfo.likesCount * friendsLikesInviteCartInfo.discountPerLike));
            setDisplayMessageGetLike(this.friendsLikesInviteCartInfo);
        }else {
            btnBuyNow.setText("Buy Now");
        }
    }

    private void setDisplayMessageGetLike(FriendsLikesInviteCartInfo friendsLikesInviteCartInfo) {
        if(friendsLikesInviteCartInfo == null){
            return;
        }
        long timer = 0;

        if(AppUtils2.isNotEmpty(this.friendsLikesInviteCartInfo.shareExpiryTime)){
            long now = new Date().getTime();
            timer = (  Long.parseLong( this.friendsLikesInviteCartInfo.shareExpiryTime) * 1000) - now;
        }

        if(AppUtils2.isNotEmpty(friendsLikesInviteCartInfo.messageObject)
                && friendsLikesInviteCartInfo.messageObject.containsKey("2")
                && AppUtils2.isNotEmpty(friendsLikesInviteCartInfo.messageObject.get("2"))){
            String message = friendsLikesInviteCartInfo.messageObject.get("2");
            // "|" is regex alternation, so it is quoted. Unquoted, split would cut between every
            // character.
            String[] messageArray = message.split(Pattern.quote("|"));
            if(AppUtils2.isNotEmpty(messageArray)){

                String msg = "";
                // "a|b" picks "a" while the share window is open and "b" after it ends. A message
                // with no "|" is used whole in both cases.
                if(timer  <= 0 ){
                    if(messageArray.length == 1){
                        msg = messageArray[0];
                    } else if(messageArray.length > 1){
                        msg = messageArray[1];
                    }
                } else{
                    msg = messageArray[0];
                }
                // The placeholder takes the string returned by setBuyNowButtonPrice for the same
                // likes times discount amount.
                if(msg.contains("{final_price}")){
                    msg = msg.replace("{final_price}", setBuyNowButtonPrice(String.valueOf(friendsLikesInviteCartInfo.likesCount * friendsLikesInviteCartInfo.discountPerLike)));
                }

                // The message text may contain HTML markup.
                tvGetFriendsLikesMessage.setText(Html.fromHtml(msg));
            }
        }


    }

    /**
     * This fills the product view from productInfoBean, which must be non-null with a non-null
     * pdpType. The later steps override visibility set by earlier ones, so order matters.
     */
    private void setProductDetails(View view){
        viewLLProductInfo.setVisibility(View.VISIBLE);
        tvFeatureProductId.setText("  Product id: " + productInfoBean.productId);
        tvProductName.setText(productInfoBean.productName);
        tvPdpNew.setText(productInfoBean.productName);
        tvProductName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the name toggles between two ellipsized lines and full text. 999999
                // lines means no practical limit.
                if (tvProductName.getEllipsize() == TextUtils.TruncateAt.END) {
                    tvProductName.setMaxLines(999999);
                    tvProductName.setEllipsize(null);
                } else {
                    tvProductName.setMaxLines(2);
                    tvProductName.setEllipsize(TextUtils.TruncateAt.END);

                }
            }
        });
        // The compact header and the regular price block show the same three prices.
        AppUtils2.updatePriceViews(activity, productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice, tvFirstPriceNew, tvSecondPriceNew, tvThirdPriceNew, true);
        AppUtils2.updatePriceViews(activity, productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice, tvFirstPrice, tvSecondPrice, tvThirdPrice, true);

        if(AppUtils2.isNotEmpty(productInfoBean.productId)){
            viewRlPriceBlock.setVisibility(View.VISIBLE);
        } else {
            viewRlPriceBlock.setVisibility(View.GONE);
        }

        float[] discountData = AppUtils2.calculateDiscount(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice);
        if (AppUtils2.isNotEmpty(discountData)) {
            // Index 1 is taken as the percentage, truncated toward zero, so 33.9 shows as 33. Zero
            // or less leaves the label text unchanged.
            int discountPercentage = (int) discountData[1];
            if (discountPercentage > 0) {
                tvOfferPercentage.setText(String.valueOf(discountPercentage).concat("% off"));
                tvPercentNew.setText(String.valueOf(discountPercentage).concat("% off"));
            }
        }

        // The selected quantity starts at the minimum order quantity.
        productInfoBean.selectedQty = productInfoBean.minQty;

        // pdpType "R" skips every block in this branch, including pin code, seller, rating, EMI
        // and refer-and-earn.
        if (!productInfoBean.pdpType.equalsIgnoreCase("R")) {
            showGetFriendsLikedBlock(1);

            setUpBulkDiscountBlock();
            setUpProductConditionblock();
            setUpBadges();
            setUpUserOfferData();

            if(!isCounterFeedProduct()) {
                setCluesBucksStrip();
                setUpOfferBlock();
            }
            if (AppUtils2.isNotEmpty(productInfoBean) && AppUtils2.isNotEmpty(productInfoBean.extendedWarrantyList)) {
                setUpExtendedWarrantyBlock();
            }

            if (productInfoBean.availableQty > 0) {
                loadPinCodeBlock();
            }

            if (productInfoBean.availableQty > 0) {
                getSellerData(view);
            }

            loadRatingAndReview(view);

            // The EMI amount comes from the displayed third price with one leading rupee character
            // removed. For example, "₹499" becomes "499". A single character is not used.
            if (AppUtils2.isNotEmpty(tvThirdPrice.getText().toString().trim())) {
                String price = tvThirdPrice.getText().toString().trim();
                if (price.length() > 1) {
                    price = price.startsWith(activity.getResources().getString(R.string.rupee_symbol)) ? price.substring(1) : price;
                    loadEmiInfoBlock(price);
                }
            }

            saveProductInfoInDb();
            showReferAndEarnBlock();
        }

        if (AppUtils2.isNotEmpty(productInfoBean) && AppUtils2.isNotEmpty(productInfoBean.productId)) {
            loadKeyFeatureData();
        }

        setProductOutOfStock();

        if (productInfoBean.enableBuyNow) {
            viewLLButton.setVisibility(View.VISIBLE);
        } else {
            viewLLButton.setVisibility(View.GONE);
            // An out-of-stock product flagged as discontinued is handled as not found.
            if (isProductOutOfStock && !productInfoBean.showDiscontinuedLabel) {
                handleOutOfStock();
            } else {
                isProductNotFound = true;
                handleProductNotFound();
            }
        }
        loadAd(view);
        if (!productInfoBean.isReturnable) {
            tvEasyReturnsInfoNormal.setText(activity.getString(R.string.no_returns));
            ivEasyReturnInfoNormal.setVisibility(View.VISIBLE);
        } else {
            tvEasyReturnsInfoNormal.setText(activity.getString(R.string.easy_returns));
            ivEasyReturnInfoNormal.setVisibility(View.VISIBLE);
        }

        tvEasyReturnsInfoNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReturnInfoPopUp();
            }
        });

        tvEasyReturnsInfoDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReturnInfoPopUp();
            }
        });

        if (productInfoBean.isReplacementPolicyProduct == 1 && AppUtils2.isNotEmpty(productInfoBean.replacementPolicyProductText)) {
            view.findViewById(R.id.cv_free_replacement).setVisibility(View.VISIBLE);
            TextView tvFreeReplacement = view.findViewById(R.id.tv_free_replacement);
            tvFreeReplacement.setText(Html.fromHtml(productInfoBean.replacementPolicyProductText));
        }
        // This runs after the Buy Now branch. These statuses end in not-found handling even when
        // Buy Now was enabled.
        if(isCounterFeedProduct()){
            isProductNotFound = true;
            handleProductNotFound();
        }

        // The compact header hides the four sections, the buttons and the combo block. Tapping it
        // clears isNewPdp and restores them. It reapplies the same Buy Now rules as above. The
        // combo block comes back only if a combo was added.
        if(productInfoBean.isNewPdp){
            if(productInfoBean.imageUrls != null && productInfoBean.imageUrls.length > 0) {
                imageLoader.get(productInfoBean.imageUrls[0],
                        ImageLoader.getImageListener(ivPdpNew, R.drawable.loading_icon
                                , R.drawable.loading_icon));
            }
            rlPdpNew.setVisibility(View.VISIBLE);
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);
            ll4.setVisibility(View.GONE);
            viewLLButton.setVisibility(View.GONE);
            llComboBlock.setVisibility(View.GONE);
            rlPdpNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    productInfoBean.isNewPdp = false;
                    ll1.setVisibility(View.VISIBLE);
                    ll2.setVisibility(View.VISIBLE);
                    ll3.setVisibility(View.VISIBLE);
                    ll4.setVisibility(View.VISIBLE);
                    rlPdpNew.setVisibility(View.GONE);
                    if (productInfoBean.enableBuyNow) {
                        viewLLButton.setVisibility(View.VISIBLE);
                    } else {
                        viewLLButton.setVisibility(View.GONE);
                        if (isProductOutOfStock && !productInfoBean.showDiscontinuedLabel) {
                            handleOutOfStock();
                        } else {
                            isProductNotFound = true;
                            handleProductNotFound();
                        }
                    }
                    if (isComboAdded) {
                        llComboBlock.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            rlPdpNew.setVisibility(View.GONE);
        }
    }

    private boolean isCounterFeedProduct(){
        // Status 1, 3 or x in any case counts. A null status returns false because the literal is
        // the receiver.
        if("1".equalsIgnoreCase(productInfoBean.status) || "3".equalsIgnoreCase(productInfoBean.status) || "x".equalsIgnoreCase(productInfoBean.status) ){
           return true;
        }
        return false;
    }

    private void showReferAndEarnBlock(){
        if(PrefsHelper.getBoolean(activity, "is_referral_enable", false)){
            cvReferAndEarn.setVisibility(View.VISIBLE);
            // The amount defaults to 0 when the preference is absent.
            String clueBucks = "Earn upto " + activity.getResources().getString(R.string.rupee_symbol)+
                    PrefsHelper.getInt(activity, "invite_referral_cb_new", 0) + " "+
                    CommonUtils.getReferralText(activity);
            tvCbReferAndEarn.setText(clueBucks);
        } else {
            cvReferAndEarn.setVisibility(View.GONE);
        }

    }

    // Sets up the CluesBucks strip: price cut tracking, the applied CluesBucks, coupon and
    // super price displays, and the VIP Gold switch.
    private void setCluesBucksStrip() {
        // A "Price Cut" value of 0 is tracked on every load; 1 follows only when CluesBucks apply.
        Hashtable<String, Object> addData = new Hashtable<>();
        addData.put("myapp.PriceCut", "0");
        OmnitureTrackingHelper.trackAction(activity, "Price Cut", addData, true);

        // The strip is hidden only for a logged-out user on a product without super price;
        // otherwise CluesBucks are looked up.
        if (!PrefsHelper.getBoolean(activity, "login_status_new", false) && !productInfoBean.superPriceEnabled) {
            llCluesBucks.setVisibility(View.GONE);
        } else {
            String strPrice = getProductPrice(tvThirdPrice);

            // With no readable price no lookup is made and the strip keeps its current state.
            if (AppUtils2.isNotEmpty(strPrice)) {
                // Kept final so the callback can use it when the price text can no longer be
                // parsed.
                final int nPrice = NumberUtils.parseIntOrZero(strPrice);
                // With super price on, the amount sent for the CluesBucks lookup already has the
                // coupon taken off: a price of 1000 with a 100 coupon sends 900.
                int couponAmnt = NumberUtils.parseIntOrZero(strPrice);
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
                            if (AppUtils2.isNotEmpty(thirdPrice))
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

                                if (AppUtils2.isNotEmpty(thirdPrice))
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
                                float[] disResult = AppUtils2.calculateDiscountWithOverride(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice, finalDiscount);
                                if (AppUtils2.isNotEmpty(disResult) && disResult[1] > 0) {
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
                                    if (PrefsHelper.getBoolean(getActivity(), "vip_gold_enabled", false)) {
                                        rlUpgradeVipGold.setVisibility(View.VISIBLE);
                                        tvVipGold.setText(Html.fromHtml(cBbean.defaultMsgGold));
                                        switchVipGold.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                String gold_pid = PrefsHelper.getString(getActivity(), "vip_gold_pid", "");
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
                                                    PrefsHelper.putBoolean(getActivity(), "auto_apply_cb", true);
                                                    PrefsHelper.putBoolean(getActivity(), "vip_gold_added_to_cart", true);
                                                    mProgress = LoadingDialog.show(activity, "", "");
                                                    CartUtils.addToCart(activity, new GetCartListener() {
                                                        @Override
                                                        public void onGetCartResponse(CartBean bean, int flag, boolean isSuccess, boolean notify) {
                                                            // The progress dialog is dismissed on both success
                                                            // and error so it cannot stay open.
                                                            LoadingDialog.dismiss(mProgress);
                                                            Toast.makeText(getActivity(), "VIP Gold Subscription Added To Cart", Toast.LENGTH_SHORT).show();
                                                        }

                                                        @Override
                                                        public void onGetCartError(int errorCode) {
                                                            LoadingDialog.dismiss(mProgress);
                                                        }
                                                    }, cpb, cb, false, -1, false, 0, ProductDetailsFragment.PAGE_NAME, "Product View");
                                                } else {
                                                    PrefsHelper.putBoolean(getActivity(), "vip_gold_added_to_cart", false);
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
                            if (AppUtils2.isNotEmpty(thirdPrice))
                                sphPrice = Integer.parseInt(thirdPrice) - productInfoBean.applicableCouponAmount;
                            else
                                sphPrice = nPrice - productInfoBean.applicableCouponAmount;

                            finalDiscount = sphPrice;
                            if (AppUtils2.isNotEmpty(thirdPrice))
                                tvDealPrice.setText(rs + thirdPrice);
                            else
                                tvDealPrice.setText(rs + nPrice);

                            tvFinalDiscountedPrice.setText(rs + finalDiscount);
                            tvSuperPrice.setText(rs + finalDiscount);
                            tvSuperPrice.setVisibility(View.VISIBLE);
                            tvsuperPriceNew.setText(rs + finalDiscount);
                            tvsuperPriceNew.setVisibility(View.VISIBLE);

                            float[] disResult = AppUtils2.calculateDiscountWithOverride(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice, finalDiscount);
                            if (AppUtils2.isNotEmpty(disResult) && disResult[1] > 0) {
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
                            if (AppUtils2.isNotEmpty(thirdPrice))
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
        if (PrefsHelper.getBoolean(getActivity(), "auto_apply_cb", false)) {
            cbCheckBoxCluesBucks.setChecked(true);
        }

        cbCheckBoxCluesBucks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // auto_apply_cb is stored as true only when the box is checked and finalDiscount
                // is not negative; any other case stores false.
                if (b && finalDiscount >= 0) {
                    PrefsHelper.putBoolean(getActivity(), "auto_apply_cb", true);
                } else {
                    PrefsHelper.putBoolean(getActivity(), "auto_apply_cb", false);
                }
                Hashtable<String, Object> addData = new Hashtable<>();
                // Tracks 1 for checked and 2 for unchecked, beside the "0" and "1" sent when the
                // strip loads.
                addData.put("myapp.PriceCut", b ? 1 : 2);
                OmnitureTrackingHelper.trackAction(activity, "Price Cut", addData, true);
            }
        });

    }

    /**
     * Fields are reset first so that category values from a previously shown product cannot leak
     * into this record.
     */
    private void saveProductInfoInDb() {
        try {
            metaCat = "";
            leafCat = "";

            if (AppUtils2.isNotEmpty(productInfoBean.metaCategory)) {
                metaCat = productInfoBean.metaCategory;
            }

            if (AppUtils2.isNotEmpty(productInfoBean.leafCategoryId)) {
                leafCat = productInfoBean.leafCategoryId;
            }

            // "0" marks the product out of stock, using the same availableQty < minQty rule as
            // setProductOutOfStock.
            String productStatus = "1";
            if (productInfoBean.availableQty < productInfoBean.minQty) {
                productStatus = "0";
            }
            // A null or empty imageUrls throws here. The catch then skips the insert and the
            // reload below.
            Constants.executionQuery.insertReport(productInfoBean.productName,
                    productInfoBean.productId,
                    productInfoBean.listPrice + "",
                    productInfoBean.price + "",
                    productInfoBean.thirdPrice + "",
                    productInfoBean.imageUrls[0],
                    productInfoBean.averageRating,
                    AppUtils2.isNotEmpty(productInfoBean.productOptions) ? "1" : "0",
                    metaCat,
                    leafCat,
                    sourcePageName,
                    AppUtils2.isNotEmpty(String.valueOf(productInfoBean.productBadge)) ?
                            String.valueOf(productInfoBean.productBadge) : "0",
                    productStatus);

            // for fetching the data...
            LogUtils.logDebugTag("UpsellingFire", "calledfire");
            // Reload after the insert so that the cached recently-viewed list includes this
            // product.
            AppConfig.products = Constants.executionQuery.selectReport();

            LogUtils.logDebugTag("Leaf:PID", leafCat + " : " + productId);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void setProductOutOfStock() {
        if (productInfoBean.availableQty < productInfoBean.minQty) {
            isProductOutOfStock = true;
            viewLLInsideScrollView.setPadding(0, 0, 0, 0);
        } else {
            isProductOutOfStock = false;
        }
    }

    private void setCustomerAlsoViewing() {
        try {
            // Handler() binds to the calling thread's Looper, so this must be called on the UI
            // thread. Stock and the preference text are checked when the task runs, not when it is
            // posted. An empty text shows nothing.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    String txt = PrefsHelper.getString(activity, "currently_viewing_text", "");


                    if (AppUtils2.isNotEmpty(productInfoBean.productId) &&
                            productInfoBean.availableQty >= productInfoBean.minQty &&
                            AppUtils2.isNotEmpty(txt)) {

                        showCustomerAlsoViewing(productInfoBean.productId, txt);
                    }

                }
            }, 1500);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void circularViewPagerData() {


        // With no images or no product id, the image block is left untouched.
        if (AppUtils2.isNotEmpty(productInfoBean.imageUrls) &&
                AppUtils2.isNotEmpty(productInfoBean.productId)) {

            viewRlProductImageBlock.setVisibility(View.VISIBLE);

            pagerAdapter = new CircularPagerAdapter(activity, productInfoBean.imageUrls, productInfoBean.isWholesaleProduct, productInfoBean.productId, productInfoBean.exclusiveInfo);

            if (AppUtils2.isNotEmpty(productInfoBean.thumbnail)) {
                pagerAdapter.setThumbnail(productInfoBean.thumbnail);
            }

            viewPagerImageScroll.setAdapter(pagerAdapter);
            // Page 1 is the first real image, because page 0 is padding.
            viewPagerImageScroll.setCurrentItem(1, false);

            // A single image gets no dots, no page listener and no timer.
            if (productInfoBean.imageUrls.length > 1) {
                llViewPagerIndicator.setVisibility(View.VISIBLE);
                setInitialImageIndicator();


                viewPagerImageScroll.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {

                        setImageIndicatorOnScroll(position);

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // This fires on every scroll frame, so the stock and discontinued views
                        // are re-applied many times during a swipe.
                        outOfStockImageBlock();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        setCircularImageViewOnScroll(state);
                    }
                });

                startCountDownTimer();
            } else {
                llViewPagerIndicator.setVisibility(View.GONE);
            }
        }

    }

    private void setInitialImageIndicator() {
        try {
            // Rebuild only when there are fewer dots than images, so repeated calls do not add
            // duplicate dots.
            if (llViewPagerIndicator.getChildCount() == 0 || llViewPagerIndicator.getChildCount() < productInfoBean.imageUrls.length) {


                llViewPagerIndicator.removeAllViews();
                final LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final int pos = viewPagerImageScroll.getCurrentItem();
                for (int i = 0; i < productInfoBean.imageUrls.length; i++) {

                    // URLs containing .mp4 or .3gp, or not starting with "http", get the video
                    // indicator instead of a dot.
                    if (AppUtils2.isNotEmpty(productInfoBean.imageUrls[i]) &&
                            (productInfoBean.imageUrls[i].contains(".mp4") || productInfoBean.imageUrls[i].contains(".3gp") || !productInfoBean.imageUrls[i].startsWith("http"))) {
                        llViewPagerIndicator.addView(inflater.inflate(R.layout.video_view_pager,
                                llViewPagerIndicator, false), i);
                    } else {
                        // Only non-video entries can be highlighted. On the first build pos is 1,
                        // so dot 0 is selected.
                        if (i == (pos - 1) % (productInfoBean.imageUrls.length))
                            llViewPagerIndicator.addView(inflater.inflate(
                                    R.layout.selected_view_pager_indicator,
                                    llViewPagerIndicator, false), i);
                        else
                            llViewPagerIndicator.addView(inflater.inflate(
                                    R.layout.unselected_view_pager_indicator,
                                    llViewPagerIndicator, false), i);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The parameter is a ViewPager scroll state, not a page position.
     */
    private void setCircularImageViewOnScroll(int position) {
        try {
            int current = viewPagerImageScroll.getCurrentItem();
            if (position == ViewPager.SCROLL_STATE_IDLE) {

                // jump from the padding pages at either end back to the real first/last image
                int itemsNum = viewPagerImageScroll.getAdapter().getCount();
                // The jumps are not animated, so the swap from a padding page to the matching real
                // page is not visible. Jumping only when idle avoids cutting off a swipe in
                // progress.
                if (current == itemsNum - 1) {
                    viewPagerImageScroll.setCurrentItem(1, false);
                } else if (current == 0) {
                    viewPagerImageScroll.setCurrentItem(itemsNum - 2, false);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * A product that cannot be bought but is in stock is treated as discontinued, not as out of
     * stock.
     */
    private void outOfStockImageBlock() {

        if (!productInfoBean.enableBuyNow) {
            try {
                if (AppUtils2.isNotEmpty(pagerAdapter) && AppUtils2.isNotEmpty(pagerAdapter.getImg()))
                    setBlackAndWhite(pagerAdapter.getImg());
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            if (isProductOutOfStock) {
                handleOutOfStock();
            } else {
                handleProductNotFound();
            }
            viewLLButton.setVisibility(View.GONE);
        } else {
            tvOutOfStock.setVisibility(View.GONE);
            tvOutOfStockTitle.setVisibility(View.GONE);
            tvOverlayOutOfStock.setVisibility(View.GONE);
            viewLLButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps layouts to move the highlight, because selected and unselected dots are separate
     * layouts. For n = 3, page 4 (the trailing padding) maps to (4 % 3) - 1 = 0, the first dot,
     * and page 0 maps to the last dot, index 2. This only runs when there is more than one image,
     * so the modulo never divides by one.
     */
    private void setImageIndicatorOnScroll(int position) {

        try {
            final LayoutInflater ii = (LayoutInflater) llViewPagerIndicator.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reset the previous dot first. Otherwise two dots would stay highlighted.
            llViewPagerIndicator.removeViewAt(lastSelectedPos - 1);
            llViewPagerIndicator.addView(ii.inflate(R.layout.unselected_view_pager_indicator,
                    llViewPagerIndicator, false), lastSelectedPos - 1);


            if (position == (productInfoBean.imageUrls.length + 1)) {
                llViewPagerIndicator.removeViewAt(position % (productInfoBean.imageUrls.length) - 1);
                llViewPagerIndicator.addView(ii.inflate(R.layout.selected_view_pager_indicator,
                        llViewPagerIndicator, false), position % (productInfoBean.imageUrls.length) - 1);

                lastSelectedPos = position % (productInfoBean.imageUrls.length);
            } else if (position == 0) {
                llViewPagerIndicator.removeViewAt(productInfoBean.imageUrls.length - 1);
                llViewPagerIndicator.addView(ii.inflate(R.layout.selected_view_pager_indicator,
                        llViewPagerIndicator, false), productInfoBean.imageUrls.length - 1);

                lastSelectedPos = productInfoBean.imageUrls.length - 1;
            } else {

                llViewPagerIndicator.removeViewAt(position - 1);
                llViewPagerIndicator.addView(ii.inflate(R.layout.selected_view_pager_indicator,
                        llViewPagerIndicator, false), position - 1);
                lastSelectedPos = position;

                llViewPagerIndicator.invalidate();
            }
        } catch (Exception e) {

        }
    }

    private void handleOutOfStock() {
        // getResources() below throws once the fragment is detached, so this whole method does
        // nothing when the fragment is not added.
        if (isAdded()) {
            if (isProductOutOfStock) {
                try {
                    // The grayscale is re-applied after 500 ms, and getImg() is read again at that
                    // time, not now.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (AppUtils2.isNotEmpty(pagerAdapter) && AppUtils2.isNotEmpty(pagerAdapter.getImg())) {
                                setBlackAndWhite(pagerAdapter.getImg());
                            }
                        }
                    }, 500);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                // The server text replaces the default out-of-stock labels only when it is
                // present.
                if (AppUtils2.isNotEmpty(productInfoBean.oosText)) {
                    tvOverlayOutOfStock.setText(productInfoBean.oosText);
                    tvOosNew.setText(productInfoBean.oosText);
                }


                tvOosNew.setVisibility(View.VISIBLE);
                tvOverlayOutOfStock.setVisibility(View.VISIBLE);
                tvOutOfStock.setVisibility(View.VISIBLE);
                tvOutOfStockTitle.setVisibility(View.VISIBLE);
                llVariantBlock.setVisibility(View.VISIBLE);
                btnNotifyMe.setVisibility(View.VISIBLE);
                ((View) tvOverlayOutOfStock.getParent())
                        .setBackgroundColor(getResources().getColor(R.color.white_trans));
            } else {
                btnNotifyMe.setVisibility(View.GONE);
                tvOutOfStock.setVisibility(View.GONE);
                tvOutOfStockTitle.setVisibility(View.GONE);
                tvOverlayOutOfStock.setVisibility(View.GONE);
                llVariantBlock.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Greys out the images after 500 ms, then hides the pager, dots, prices, offers and buttons.
     * Only the discontinued texts and the not-found image stay visible.
     */
    public void handleProductNotFound() {

        try {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (AppUtils2.isNotEmpty(pagerAdapter) && AppUtils2.isNotEmpty(pagerAdapter.getImg()))
                        setBlackAndWhite(pagerAdapter.getImg());
                }
            }, 500);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        tvOverlayOutOfStock.setText("Product Discontinued");
        tvOosNew.setText("Product Discontinued");

        tvOverlayOutOfStock.setVisibility(View.VISIBLE);

        viewLLInsideScrollView.setPadding(0, 0, 0, 0);
        viewRlProductImageBlock.requestLayout();
        tvOutOfStock.setText("Product Discontinued");
        tvOutOfStockTitle.setText("");
        ivProductNotFound.setVisibility(View.VISIBLE);
        viewRlFeatureIcon.setVisibility(View.GONE);
        llVariantBlock.setVisibility(View.GONE);

        viewLLChekDelivery.setVisibility(View.GONE);
        viewLLButton.setVisibility(View.GONE);
        viewRlPriceBlock.setVisibility(View.GONE);

        tvOutOfStock.setVisibility(View.VISIBLE);
        tvOutOfStockTitle.setVisibility(View.VISIBLE);

        viewPagerImageScroll.setVisibility(View.GONE);
        llViewPagerIndicator.setVisibility(View.GONE);

        rlUpgradeVipGold.setVisibility(View.GONE);
        llCluesBucks.setVisibility(View.GONE);
        viewRlOfferBlock.setVisibility(View.GONE);
        tvOfferViewMore.setVisibility(View.GONE);
    }

    public void trackProductDetailFragmentState() {

        try {

            // Returning here also skips logEventToFirebase.
            if (productInfoBean == null)
                return;

            String tempBreadCrumb = "";

            if (productInfoBean.breadCrumb != null) {
                // Example: "Home///Kitchen///Cookware" becomes "Home/Kitchen/Cookware", and at the
                // later step "Home:Kitchen:Cookware".
                tempBreadCrumb = productInfoBean.breadCrumb.replaceAll("///", "/");
                GoogleTracker.trackScreen(activity,
                        "ProductDetail/" + tempBreadCrumb);
            }

            LogUtils.logException("Product details fragment onStart | Product: "
                    + productInfoBean.productName);

            Hashtable<String, Object> params = new Hashtable<String, Object>();

            // Each tracker block has its own catch, so one failure does not stop the later
            // trackers.
            try {
                params.put("prod.id", productInfoBean.productId);
                LogUtils.logException("Product details | Product ID: "
                        + productInfoBean.productId);
                params.put("prod.breadcrumb", tempBreadCrumb);
            } catch (Exception e) {

            }

            try {

                String pincode = PrefsHelper.getString(activity,
                        Constants.pincodeForZone, "");

                String currentZoneCode = PrefsHelper.getString(activity,
                        Constants.currentZoneCode, "0000");

                // A saved pincode means the user set the location by hand. The default zone code
                // is "0000".
                if (pincode.length() > 0) {
                    params.put("Loc.Attr", currentZoneCode + "|Manual");
                } else {
                    params.put("Loc.Attr", currentZoneCode + "|Auto");
                }

            } catch (Exception e) {
                LogUtils.logException(e);
            }

            try {

                if (productInfoBean != null
                        && productInfoBean.productZone != null) {
                    params.put("Loc.PrZone", productInfoBean.productZone);
                }

            } catch (Exception e) {
                LogUtils.logException(e);
            }

            params.put("a.action", "product view");
            params.put("prod.viewed", 1);

            tempBreadCrumb = tempBreadCrumb.replace("/", ":");

            String[] breadCrumbs = tempBreadCrumb.split(":");

            breadCrumbs = AppUtils2.buildHierarchy(breadCrumbs);

            try {
                if (breadCrumbs.length > 0 && breadCrumbs[0] != null) {
                    params.put("cat.metaLevProp", breadCrumbs[0]);
                    params.put("cat.metaLevel", breadCrumbs[0]);

                    if (breadCrumbs.length > 1 && breadCrumbs[1] != null) {
                        params.put("cat.subLevProp", breadCrumbs[1]);
                        params.put("cat.subLevel", breadCrumbs[1]);

                        if (breadCrumbs.length > 2 && breadCrumbs[2] != null) {
                            params.put("cat.leafLevProp", breadCrumbs[2]);
                            params.put("cat.leafLevel", breadCrumbs[2]);

                            if (breadCrumbs.length > 3
                                    && breadCrumbs[3] != null) {
                                params.put("cat.lev4prop", breadCrumbs[3]);
                                params.put("cat.lev4level", breadCrumbs[3]);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            params.put("cat.pageType", "Product View");
            params.put("pageName.page", "Home:" + tempBreadCrumb + ":"
                    + productInfoBean.productName);
            if (productInfoBean.productName != null) {
                params.put("cat.productName", productInfoBean.productName);
            }

            // event44 is sent only for products that are out of stock.
            if (isProductOutOfStock) {
                params.put("&&events", "event44");
                params.put("myapp.p_info",
                        productInfoBean.productStatus + " - Out of stock");
            } else {
                params.put("myapp.p_info",
                        productInfoBean.productStatus + " - In stock");
            }

            // Example: id 123 and price 499 give ";123;1;499;;eVar36=Home", followed by the first
            // breadcrumb. Commas are removed and "&" becomes "and" so the breadcrumb cannot break
            // the delimited format.
            String products = ";" + productInfoBean.productId + ";" + 1 + ";"
                    + productInfoBean.price + ";;" + "eVar36="
                    + breadCrumbs[0].replaceAll("&", "and").replaceAll(",", "");

            params.put("&&products", products);
            params.put("myapp.user_segment", trackUserSegment());

            try {

                JSONObject obj = new JSONObject();
                obj.put("pageDetail", "product");
                obj.put("metaCat_id", productInfoBean.metaCategory);
                obj.put("leafCat_id", productInfoBean.leafCategoryId);
                params.put("productDetails", obj.toString());

            } catch (Exception e) {

            }

            OmnitureTrackingHelper.trackState(activity, "Home:" + tempBreadCrumb + ":" +
                    productInfoBean.productName, params, true);


            Map<String, Object> adwordsParam = new HashMap<>();
            adwordsParam.put("action_type", "product details page");
            adwordsParam.put("action_value", productInfoBean.productId);
            adwordsParam.put("price", productInfoBean.price);
            adwordsParam.put("desc", tempBreadCrumb);

            AdWordsRemarketingTracker.getAdWordsRemarketingTracker(activity).reportWithConversionId(adwordsParam);

            try {

                Map<String, Object> params1 = new HashMap<String, Object>();

                // Master products report their master id instead of their own id.
                if (productInfoBean.isMaster)
                    params1.put("af_content_id", productInfoBean.masterId);
                else
                    params1.put("af_content_id", productInfoBean.productId);

                params1.put("af_currency", "INR");
                params1.put("af_content_type", "product");
                params1.put("af_price", productInfoBean.price);
                AppsFlyerTracker.trackEvent(activity, "Product detail", params1);

            } catch (Exception e) {
                LogUtils.logException(e);
            }

            try {
                MoEngageTrack.trackProductWithEvent(activity, "Product Page opened", productInfoBean, null, breadCrumbs[0]);

                Utils.removeBaseUrl(productInfoBean.websiteLink);
                // Needs at least three breadcrumb levels. With fewer, sendMboxToAdobe's catch
                // drops the request.
                sendMboxToAdobe(breadCrumbs);

                MoEHelper moEHelper = MoEHelper.getInstance(activity);
                moEHelper.setUserAttribute("product_name", productInfoBean.productName);

                if (AppUtils2.isNotEmpty(productInfoBean.imageUrls) && productInfoBean.imageUrls.length > 0) {
                    moEHelper.setUserAttribute("product_image", productInfoBean.imageUrls[0]);
                }

                moEHelper.setUserAttribute("leaf_cat", productInfoBean.leafCategoryId);

                if (AppUtils2.isNotEmpty(breadCrumbs) && breadCrumbs.length > 1)
                    moEHelper.setUserAttribute("sub_cat", breadCrumbs[1]);

                moEHelper.setUserAttribute("product_id", productInfoBean.productId);

            } catch (Exception e) {
                LogUtils.logException(e);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        logEventToFirebase();

    }

    /**
     * Sends the standard VIEW_ITEM event, with the leaf category id as the item category.
     */
    private void logEventToFirebase() {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productInfoBean.productId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productInfoBean.productName);
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, productInfoBean.leafCategoryId);

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Result is "segment_offer". With neither preference set, it is "_".
     */
    private String trackUserSegment() {
        try {
            String userSegment = PrefsHelper.getString(getContext(),
                    "user_segment", "");
            String userOffer = PrefsHelper.getString(getContext(),
                    "user_offer", "");

            return userSegment + "_" + userOffer;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return "";
    }

    private void sendMboxToAdobe(String[] breadCrumb) {
        try {

            HashMap<String, Object> params1 = new HashMap<String, Object>();
            params1.put("entity.id", productInfoBean.productId);
            params1.put("entity.categoryId", productInfoBean.metaCategory);
            params1.put("entity.name", productInfoBean.productName);
            params1.put("entity.pageURL", productInfoBean.websiteLink);
            // Prices are read from the text shown on screen, so they follow whatever the price
            // views currently display.
            params1.put("entity.price", getProductPrice(tvThirdPrice));
            // Indexes 0 to 2 throw when the breadcrumb is shorter, and the whole request is then
            // skipped.
            params1.put("entity.metacat", breadCrumb[0]);
            params1.put("entity.subcat", breadCrumb[1]);
            params1.put("entity.leafcat", breadCrumb[2]);
            params1.put("entity.mrp", getProductPrice(tvFirstPrice));
            params1.put("entity.discount", "N/A");
            params1.put("entity.thumbURL", productInfoBean.imageUrls[0]);
            // Here out of stock means availableQty <= 0, not the minQty rule used elsewhere.
            params1.put("entity.OOS_Status",
                    productInfoBean.availableQty <= 0);
            params1.put("entity.platform", "A-APP");

            final String key = "app_pdp_mbox";
            Target.loadRequest(Target.createRequest(key, null, params1), null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Strips the rupee_symbol string and "MRP:" from the shown text. A view showing "MRP: " plus
     * the symbol and " 999" gives "999". A null view gives "".
     */
    private String getProductPrice(TextView textView) {
        String productPrice = "";
        if (AppUtils2.isNotEmpty(textView)) {
            productPrice = textView
                    .getText()
                    .toString()
                    .replace(
                            activity.getResources().getString(
                                    R.string.rupee_symbol), "")
                    .replace("MRP:", "").trim();
        }
        return productPrice;
    }

    public void updateVipGoldSwitch() {
        // The switch mirrors the stored preference. If the key was never written, it reads false.
        boolean isGoldEnable = PrefsHelper.getBoolean(getActivity(), "vip_gold_added_to_cart", false);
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
            com.veldania.utils.TooltipHelper.showVipClubTooltip(getActivity(), ivCbInfoGold, msg, null);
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
            com.veldania.utils.TooltipHelper.showVipClubTooltip(getActivity(), ivCbInfo, msg, null);
        } else {
            com.veldania.utils.TooltipHelper.showVipClubTooltip(getActivity(), ivCbInfo, null, "Explore ways to earn <b>CluesBucks+</b> and get extra discount on every purchase.");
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
                    com.veldania.utils.LogUtils.logException(e);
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
                        LogUtils.logDebugTag("Test7654321", "Scrolll done");
                        nestedScrollView.scrollTo(nestedScrollView.getScrollX(), (int) (viewRlProductImageBlock.getBottom() - millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            } catch (Exception e) {
                LogUtils.logException(e);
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
        if (AppUtils2.isNotEmpty(productInfoBean) && AppUtils2.isNotEmpty(productInfoBean.promotionList)) {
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
                if (AppUtils2.isNotEmpty(promotion.couponCode)) {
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
                if (AppUtils2.isNotEmpty(promotion.tcText)) {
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
        if (AppUtils2.isNotEmpty(productInfoBean.extendedWarrantyList) && productInfoBean.extendedWarrantyList.size() > 0 && productInfoBean.enableBuyNow) {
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
                    com.veldania.utils.AppUtils2.hideKeyboard(activity);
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
                        if (AppUtils2.isNotEmpty(quantity) && NumberUtils.parseIntOrZero(quantity) != 0) {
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
                            if (com.veldania.utils.AppUtils2.isNotEmpty(((EditText) view).getText().toString().trim())) {
                                ((EditText) view).setSelection(((EditText) view).getText().toString().trim().length());
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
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
                    // A qtyStep that is empty or not a number counts as 0: no step and no
                    // multiple check.
                    quantity = quantity - NumberUtils.parseIntOrZero(productInfoBean.qtyStep);
                    // A step that lands off a multiple of qtyStep is discarded and the previous
                    // quantity kept. For example, with step 5, 10 becomes 5, but 12 becomes 7 and
                    // so reverts to 12. The minQty floor below still applies afterwards.
                    if (NumberUtils.parseIntOrZero(productInfoBean.qtyStep) != 0 && quantity % NumberUtils.parseIntOrZero(productInfoBean.qtyStep) != 0) {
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
                    quantity = quantity + NumberUtils.parseIntOrZero(productInfoBean.qtyStep);
                    // Same multiple-of-step rule as the minus button. For example, with step 5, 15
                    // becomes 20, but 13 becomes 18 and so stays at 13.
                    if (NumberUtils.parseIntOrZero(productInfoBean.qtyStep) != 0 && quantity % NumberUtils.parseIntOrZero(productInfoBean.qtyStep) != 0) {
                        quantity = productInfoBean.selectedQty;
                    }
                    /**
                     * Check available and max quantity here
                     * */
                    if (quantity > 999) {
                        quantity = 999;
                        productInfoBean.selectedQty = quantity;
                        qtyValue.setText("" + quantity);
                        Toast.makeText(activity, "Maximum 999 quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                    } else if (quantity > availableQty) {
                        quantity = availableQty;
                        productInfoBean.selectedQty = quantity;
                        qtyValue.setText("" + quantity);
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

    /**
     * Builds the option sheet. It has one block per combo entry when combo items exist, or a
     * single block for this product otherwise. Each block has its own variant list.
     */
    private void buildOptionSheet(final String product_id, final boolean isOnlyAddToCart) {

        final View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_pdp_variants, null);
        LinearLayout ll_variant = sheetView.findViewById(R.id.ll_variant);
        if (AppUtils2.isNotEmpty(comboTotalList) && comboTotalList.size() > 0) {

            View view;
            int count = 0;
            for (PersonalizeProductBean comboproductInfoBean : comboTotalList) {
                view = getLayoutInflater().inflate(R.layout.layout_pdp_variants, ll_variant, false);
                view.setVisibility(View.VISIBLE);
                ImageView iv_product_image = view.findViewById(R.id.iv_product_image);
                TextView tv_product_name = view.findViewById(R.id.tv_product_name);
                iv_product_image.setVisibility(View.VISIBLE);
                tv_product_name.setVisibility(View.VISIBLE);
                tv_product_name.setText(comboproductInfoBean.productName);
                if (AppUtils2.isNotEmpty(comboproductInfoBean.fullImageUrl)) {
                    imageLoader.get(comboproductInfoBean.fullImageUrl, ImageLoader.getImageListener(iv_product_image, R.drawable.loading_icon, R.drawable.loading_icon));

                }
                RecyclerView rvsbVariant = (RecyclerView) view.findViewById(R.id.rv_sbvariant);
                setUpVariantView(rvsbVariant, comboproductInfoBean.productOptions, true);
                count++;
                // A divider is shown under every block except the last. For 3 combo entries, the
                // first two get one.
                if (count != comboTotalList.size()) {
                    view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                }
                ll_variant.addView(view);
            }
        } else {
            View view = getLayoutInflater().inflate(R.layout.layout_pdp_variants, ll_variant, false);
            view.setVisibility(View.VISIBLE);
            ImageView iv_product_image = view.findViewById(R.id.iv_product_image);
            TextView tv_product_name = view.findViewById(R.id.tv_product_name);
            iv_product_image.setVisibility(View.VISIBLE);
            tv_product_name.setVisibility(View.VISIBLE);
            tv_product_name.setText(productInfoBean.productName);

            if (productInfoBean.imageUrls != null && productInfoBean.imageUrls.length > 0) {
                String productImage = productInfoBean.imageUrls[0];
                if (AppUtils2.isNotEmpty(productImage)) {
                    imageLoader.get(productImage, ImageLoader.getImageListener(iv_product_image, R.drawable.loading_icon, R.drawable.loading_icon));
                }
            }
            RecyclerView rvsbVariant = (RecyclerView) view.findViewById(R.id.rv_sbvariant);
            setUpVariantView(rvsbVariant, productInfoBean.productOptions, true);
            ll_variant.addView(view);

        }
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        // Back closes the sheet and clears the combo list. Returning true consumes every key while
        // the sheet is open, not just back.
        bottomSheetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if (comboTotalList != null) {
                        comboTotalList.clear();
                    }
                }
                return true;
            }
        });
        bottomSheetDialog.setContentView(sheetView);
        sheetView.findViewById(R.id.iv_cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                if (comboTotalList != null) {
                    comboTotalList.clear();
                }
            }
        });


        sheetView.findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionAddToCart(product_id, isOnlyAddToCart);
            }
        });


        // The parent exists only after setContentView, so this must stay after that call.
        View parentView = (View) sheetView.getParent();
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(parentView);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // A swipe down resets the sheet to collapsed and then dismisses it. Unlike back
                // and the cross, this path leaves comboTotalList as it is.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetDialog.dismiss();
                }

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

    }

    /**
     * Called after a variant is picked. It restores the default button labels, records the choice
     * and redraws the list.
     */
    public void doAfterSelectVariant(String variantName, ArrayList<Variant> variantList, int position) {
        btnAddToCart.setText(getString(R.string.add_to_cart));
        btnBuyNow.setText(getString(R.string.buy_now));
        selectedVariant = variantName;
        if (variantAdapter != null)
            variantAdapter.notifyDataSetChanged();

        // An image lookup runs only for variants that have a colour code. The variant id is passed
        // first and the variant name second.
        if (AppUtils2.isNotEmpty(variantList.get(position).hexColorCode))
            getColorVariant(variantList.get(position).variantId, variantName);

    }

    private void actionBuyNow(String product_id) {
        int selQty = productInfoBean.selectedQty;
        isBuyNow = true;
        actionAddToCart(product_id, true);
    }

    /**
     * Builds an optionId to variantId map for the add-to-cart request. It takes the first selected
     * variant of each option. It returns the map only once every option in the list has a
     * selection. It returns null for a null or empty list, or if any option has no selection or no
     * variants. Example: 3 options with 2 selected gives null.
     */
    private JSONObject getVariantData(ArrayList<ProductOptions> optionList) {
        try {
            if (optionList != null && optionList.size() > 0) {
                JSONObject selectedOptionsId = new JSONObject();
                int selectedCount = 0;
                for (ProductOptions productOptions : optionList) {
                    if (productOptions.variants != null && productOptions.variants.size() > 0) {
                        for (Variant variant : productOptions.variants) {
                            if (variant.isSelected) {
                                selectedOptionsId.put(variant.optionId, variant.variantId);
                                ++selectedCount;
                                break;
                            }
                        }
                    }
                    // This check runs after each option. The map is returned as soon as the count
                    // reaches the list size, so it can only succeed on the last option.
                    if (optionList.size() == selectedCount) {
                        return selectedOptionsId;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Order matters: internet check, then the main product's options, then the progress dialog,
     * then combo options, warranty and the sheet. Every early return after the progress dialog is
     * shown must dismiss it first.
     */
    private void actionAddToCart(String product_id, boolean isOnlyAddToCart) {
        //Validation
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            int selQty = productInfoBean.selectedQty;
            CartProductBean cartProductBean = new CartProductBean();
            cartProductBean.product_id = product_id;
            // A quantity of 0 is sent as 1, and this adjusted value is also used for combo and
            // warranty lines.
            if (selQty == 0) {
                selQty = 1;
            }
            cartProductBean.quantity = selQty;
            if (productInfoBean.productOptions != null && productInfoBean.productOptions.size() > 0) {
                JSONObject selectedOptionsId = getVariantData(productInfoBean.productOptions);
                // If options are incomplete, the sheet is shown to collect them. If the sheet is
                // already open, only a prompt is shown, so a second sheet is never stacked on it.
                if (!AppUtils2.isNotEmpty(selectedOptionsId)) {
                    // Closes any progress dialog left from an earlier attempt before prompting.
                    LoadingDialog.dismiss(mProgress);
                    if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                        Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                    } else {
                        buildOptionSheet(product_id, isOnlyAddToCart);
                        bottomSheetDialog.show();
                    }
                    return;
                }
                cartProductBean.selectedOptionsId = selectedOptionsId;
            }


            mProgress = LoadingDialog.show(activity, "", "");

            CartBean cartBean = new CartBean();
            cartBean.cartProductList = new ArrayList<>();
            if (AppUtils2.isNotEmpty(comboTotalList) && comboTotalList.size() > 0) {
                // Entry 0 is skipped, so only entries from index 1 on become extra cart lines.
                // Each extra line uses the main product's quantity: with 3 entries and selQty 2,
                // two lines of quantity 2 are added.
                for (int i = 1; i < comboTotalList.size(); i++) {
                    PersonalizeProductBean comboproductInfoBean = comboTotalList.get(i);
                    CartProductBean comboproductBean = new CartProductBean();
                    comboproductBean.product_id = comboproductInfoBean.productId;
                    comboproductBean.quantity = selQty;
                    if (comboproductInfoBean.productOptions != null && comboproductInfoBean.productOptions.size() > 0) {
                        JSONObject selectedOptionsId = getVariantData(comboproductInfoBean.productOptions);
                        // A combo item without a full option selection stops the whole add. The
                        // main product's sheet is rebuilt, and it lists every combo entry.
                        if (!AppUtils2.isNotEmpty(selectedOptionsId)) {
                            LoadingDialog.dismiss(mProgress);
                            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                                Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
                            } else {
                                buildOptionSheet(product_id, isOnlyAddToCart);
                                bottomSheetDialog.show();
                            }
                            return;
                        }
                        comboproductBean.selectedOptionsId = selectedOptionsId;
                    }
                    cartBean.cartProductList.add(comboproductBean);
                }
            }


            if (isWarrentyAdd) {
                extendedWarrantyList = productInfoBean.extendedWarrantyList;
                // The warranty row is taken from the adapter's selected position. It is added only
                // when that row is checked, and it is added with the same quantity.
                int pos = extendedWarrantyAdapter.getSelectedPos();
                ExtendedWarranty extendedWarranty = extendedWarrantyList.get(pos);
                if (extendedWarranty.checked) {
                    CartProductBean warrentyCartProductBean = new CartProductBean();
                    warrentyCartProductBean.product_id = extendedWarranty.pid;
                    warrentyCartProductBean.quantity = selQty;
                    cartBean.cartProductList.add(warrentyCartProductBean);
                }
                // The list is replaced with an empty one after use, so the next add reads the list
                // again from productInfoBean.
                extendedWarrantyList = new ArrayList<>();
            }

            // The sheet is closed only after every validation has passed. A failed validation
            // leaves it open for the user to finish.
            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                bottomSheetDialog.dismiss();
            }

            if (isOnlyAddToCart) {
                // The call with the extra final argument 4 is used only for buy-now on a
                // non-wholesale product with no combo items, the VIP Gold switch off and a
                // quantity of exactly 1. Every other case goes through the plain add-to-cart call.
                if (isBuyNow && !productInfoBean.isWholesaleProduct
                        && !(AppUtils2.isNotEmpty(comboTotalList) && comboTotalList.size() > 0)
                        && !switchVipGold.isChecked()
                        && selQty == 1) {
                    CartUtils.addToCart(activity, this, cartProductBean, cartBean, false, -1, false, 0, PAGE_NAME, "Product View", 4);
                } else {
                    CartUtils.addToCart(activity, this, cartProductBean, cartBean, true, -1, false, 0, PAGE_NAME, "Product View");
                }
            } else {
                // When isOnlyAddToCart is false, nothing is added to the cart. The built lines
                // only feed the WhatsApp share request.
                sendItToWhatsAPP(cartProductBean, cartBean);
            }
        } catch (Exception e) {
            LogUtils.logException("Exception in AddtoCart PDP");
            LogUtils.logException(e);
        }
    }

    /**
     * Tracks the share and then asks the server for a token to put in the WhatsApp message.
     */
    private void sendItToWhatsAPP(CartProductBean cartProductBean, CartBean cartBean) {
        try {
            LoadingDialog.dismiss(mProgress);
            JSONObject optionJson = cartProductBean.selectedOptionsId;
            JSONObject optionJson_vid_as_key = new JSONObject();
            try {
                // Copies the option map into a new object. If the map is null or empty, names()
                // yields null, the copy is skipped, and an empty object is sent.
                for (int i = 0; i < optionJson.names().length(); i++) {
                    optionJson_vid_as_key.put(optionJson.names().getString(i), optionJson.get(optionJson.names().getString(i)));
                }
            }catch (Exception e) {
               e.printStackTrace();
            }
            try {
                Map<String, Object> param = new HashMap<>();
                param.put("buyviawhatsapp", 1);
                param.put("&&products", ";" + cartProductBean.product_id);

                OmnitureTrackingHelper.trackAction(activity, "Buy via Whatsapp", param);

                HashMap<String, Object> eventValue = new HashMap<String, Object>();

                eventValue.put("af_content_id", cartProductBean.product_id);
                eventValue.put("price", AppUtils2.minPositive(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice));
                eventValue.put("Qty", cartProductBean.quantity);
                eventValue.put("af_content_type", "Product");
                AppsFlyerTracker.trackEvent(getActivity(), "Product Added to Cart", eventValue);

            } catch (Exception e) {
                e.printStackTrace();
            }
            getEncryptedWhatsAppString(cartProductBean.product_id, optionJson_vid_as_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the product and its options and opens WhatsApp with the returned token. A null token,
     * or any request error, does nothing.
     */
    private void getEncryptedWhatsAppString(String product_id, JSONObject optionJsonId) {
        try {
            NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {
                @Override
                public String parseData(String result) throws JSONException {
                    String token = null;
                    if (AppUtils2.isNotEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = JsonUtils.optInt("status", jsonObject);
                        // A token is read only for status 200. Any other status returns null,
                        // which onResponse ignores.
                        if (statusCode == 200) {
                            JSONObject response = JsonUtils.getJsonObject("response", jsonObject);
                            token = JsonUtils.optString("token", response);
                        }
                    }
                    return token;
                }

                @Override
                public void onResponse(String response) {
                    if (response == null)
                        return;

                    String encrypted = "";
                    try {
                        // If encoding fails, the message text is left empty.
                        encrypted = URLEncoder.encode(response, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.setData(Uri.parse("https://wa.me/910000000000?text=" + encrypted));
                    // The intent is checked for a handler before it is started, so a device
                    // without WhatsApp gets a toast instead of a crash.
                    if (mIntent.resolveActivity(activity.getPackageManager()) != null)
                        startActivity(mIntent);
                    else
                        Toast.makeText(activity, "WhatsApp not installed!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(VolleyError error) {

                }
            };

            NetworkRequest<String> request = new NetworkRequest<>(activity, String.class, responseListener);
            request.setRequestMethod(Request.Method.POST);
            Map<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json; charset=UTF-8");
            request.setHeader(header);

            String visitor_id = PrefsHelper.getString(getActivity(), "omniture_visiter_marketing_id", "");
            JSONObject jsonParams = new JSONObject();
            if (AppUtils2.isNotEmpty(visitor_id))
                jsonParams.put("visitor_id", visitor_id);
            if (AppUtils2.isNotEmpty(product_id))
                jsonParams.put("product_id", product_id);
            jsonParams.put("platform", "A");
            // product_options is omitted when the map is empty.
            if (!optionJsonId.toString().equalsIgnoreCase("{}"))
                jsonParams.put("product_options", optionJsonId);
            try {
                // A stored tracking code is sent with only one request and cleared right after.
                if (!PrefsHelper.getString(activity, "tracking_code", "").equalsIgnoreCase("")) {
                    jsonParams.put("tracking_code", PrefsHelper.getString(activity, "tracking_code", ""));
                    PrefsHelper.putString(activity, "tracking_code", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.setBody(jsonParams.toString());
            request.execute(ServiceUrls.encryptOrderParamsUrl);

        } catch (Exception ex) {

        }
    }

    /**
     * Fetches the image for a chosen colour variant, then puts it in place of the first product
     * image.
     */
    private void getColorVariant(String varId, String optId) {
        NetworkRequest.ResponseListener<String> dataResponseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String result) throws JSONException {
                try {
                    int statusCode;
                    JSONObject jsonObject;
                    JSONObject data;
                    String img_url = null;
                    jsonObject = new JSONObject(result);
                    statusCode = JsonUtils.optInt("status", jsonObject);
                    // This API reports success as status 1.
                    if (statusCode == 1) {
                        data = JsonUtils.getJsonObject("data", jsonObject);
                        JSONArray jsonImages = JsonUtils.getJsonArray("images", data);
                        // Only the first image is used. The 640 size is preferred, with main_image
                        // as the fallback.
                        JSONObject jsonImage = JsonUtils.optJsonObjectAt(0, jsonImages);
                        if (jsonImage != null && jsonImage.has("main_image_640"))
                            img_url = JsonUtils.optString("main_image_640", jsonImage);
                        else
                            img_url = JsonUtils.optString("main_image", jsonImage);
                    }
                    return img_url;
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(String result) {
                if (AppUtils2.isNotEmpty(result)) {
                    // The first image is replaced and the pager is rebuilt to show it.
                    productInfoBean.imageUrls[0] = result;
                    Log.d("circularViewPagerData", "2");

                    circularViewPagerData();
                }


            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        NetworkRequest<String> mJsonObjReq = new NetworkRequest<>(activity, String.class, dataResponseListener);
        mJsonObjReq.setRequestMethod(Request.Method.GET);

        String requestUrl = ServiceUrls.colorVariantUrl + "&product_id=" + productId + "&option_id=" + optId + "&variant_id=" + varId;
        mJsonObjReq.execute(requestUrl);
    }

    /**
     * Rebuilds the bulk-discount table from scratch each call, with the header first and then one
     * row per tier. A row that fails to fill is left out. The block is hidden when there is no
     * list.
     */
    private void setUpBulkDiscountBlock() {
        if (AppUtils2.isNotEmpty(productInfoBean.bulkDiscountList)) {
            tlBulkDiscount.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View header = inflater.inflate(R.layout.layout_bulkdiscount_table_header, null);
            tlBulkDiscount.addView(header);
            List<BulkDiscount> bulkDiscountList = productInfoBean.bulkDiscountList;
            for (int i = 0; i < bulkDiscountList.size(); i++) {

                BulkDiscount bulkDiscount = productInfoBean.bulkDiscountList.get(i);
                TableRow row = (TableRow) inflater.inflate(R.layout.layout_row_bulkdiscount_table, null);
                row.setBackgroundColor(activity.getResources().getColor(R.color.white));
                try {
                    TextView tv_qty_range = (TextView) row.findViewById(R.id.tv_qty_range);
                    TextView tv_price = (TextView) row.findViewById(R.id.tv_price);
                    TextView tv_shipping_charge = (TextView) row.findViewById(R.id.tv_shipping_charge);

                    tv_qty_range.setText(bulkDiscount.qtyRange);
                    tv_price.setText("₹ " + bulkDiscount.price);
                    tv_shipping_charge.setText(bulkDiscount.shippingCharge);
                    tlBulkDiscount.addView(row);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
            viewRlBulkDiscountBlock.setVisibility(View.VISIBLE);

        } else {
            viewRlBulkDiscountBlock.setVisibility(View.GONE);
        }
    }

    private void setUpProductConditionblock() {

        try {

            // Rebuilds the condition table and hides the block when there is no list.
            if (AppUtils2.isNotEmpty(productInfoBean.productConditionsList)) {
                tlProductCondition.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                List<ProductCondition> productConditionList = productInfoBean.productConditionsList;
                for (int i = 0; i < productConditionList.size(); i++) {
                    ProductCondition productCondition = productConditionList.get(i);
                    TableRow row = (TableRow) inflater.inflate(R.layout.layout_row_product_condition_table, null);
                    TextView tv_type1 = (TextView) row.findViewById(R.id.tv_type1);
                    TextView tv_type2 = (TextView) row.findViewById(R.id.tv_type2);
                    TextView tv_type3 = (TextView) row.findViewById(R.id.tv_type3);
                    TextView tv_type4 = (TextView) row.findViewById(R.id.tv_type4);


                    // A highlighted row takes precedence over first-row styling. It also sets the
                    // title, so with several highlighted rows the last one's type1 is shown.
                    if ("1".equalsIgnoreCase(productCondition.highlight)) {

                        tvProductTitle.setText("Product Condition : " + productCondition.type1);
                        row.setBackground(activity.getResources().getDrawable(R.drawable.border_table_row_redbg));
                        tv_type1.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type2.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type3.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type4.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type1.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        tv_type2.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        tv_type3.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        tv_type4.setTextColor(activity.getResources().getColor(R.color.black_primary));
                    } else if (i == 0) {
                        row.setBackground(activity.getResources().getDrawable(R.drawable.border_table_row_teal));
                        tv_type1.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type2.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type3.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type4.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        tv_type1.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        tv_type2.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        tv_type3.setTextColor(activity.getResources().getColor(R.color.black_primary));
                        tv_type4.setTextColor(activity.getResources().getColor(R.color.black_primary));
                    } else {
                        row.setBackground(activity.getResources().getDrawable(R.drawable.border_table_row_view));
                        tv_type1.setTextColor(activity.getResources().getColor(R.color.text_grey));
                        tv_type2.setTextColor(activity.getResources().getColor(R.color.text_grey));
                        tv_type3.setTextColor(activity.getResources().getColor(R.color.text_grey));
                        tv_type4.setTextColor(activity.getResources().getColor(R.color.text_grey));
                    }

                    try {
                        tv_type1.setText(productCondition.type1);
                        tv_type2.setText(productCondition.type2);
                        tv_type3.setText(productCondition.type3);
                        tv_type4.setText(productCondition.type4);
                        tlProductCondition.addView(row);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                viewProductCondition.setVisibility(View.VISIBLE);


            } else {
                viewProductCondition.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Adds one row per badge to llBadge and hides the container when there are no badges. Each
     * badge is built inside its own try, so a failure skips that badge without stopping the rest.
     */
    private void setUpBadges() {
        if (AppUtils2.isNotEmpty(productInfoBean.badgesInfoList)) {
            llBadge.setVisibility(View.VISIBLE);

            for (int i = 0; i < productInfoBean.badgesInfoList.size(); i++) {
                try {
                    final BadgesInfo badgesInfo = productInfoBean.badgesInfoList.get(i);
                    LinearLayout badgeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.pdp_badgelayout, null);
                    ImageView ivBadgeIcon = (ImageView) badgeLayout.findViewById(R.id.iv_badgeIcon);
                    ImageView ivBadgeInfo = (ImageView) badgeLayout.findViewById(R.id.iv_badgeIconInfo);

                    if (AppUtils2.isNotEmpty(badgesInfo)) {
                        String name = getBadgeName(badgesInfo.imageIdentifier);

                        // No info icon for unknown badges or the "made in India" badge
                        if (!AppUtils2.isNotEmpty(name) || "mind".equalsIgnoreCase(badgesInfo.imageIdentifier)) {
                            // A lone badge drops its info icon with GONE. With several badges it
                            // uses INVISIBLE, which keeps the icon's space so the rows stay
                            // aligned.
                            if (productInfoBean.badgesInfoList.size() == 1)
                                ivBadgeInfo.setVisibility(View.GONE);
                            else
                                ivBadgeInfo.setVisibility(View.INVISIBLE);
                        }

                        ivBadgeIcon.setImageResource(activity.getResources().getIdentifier(name, "drawable", activity.getPackageName()));
                    }

                    LinearLayout badgeLayoutClick = (LinearLayout) badgeLayout.findViewById(R.id.ll_badge_layout);
                    ivBadgeInfo.setTag(getInfomation(badgesInfo.imageIdentifier, badgesInfo.text1));

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_surety_badge, null, false);
                    final TextView tvBadgeInfo = (TextView) view.findViewById(R.id.tv_badgeInfo);
                    final TextView tvBadgeType = (TextView) view.findViewById(R.id.tv_type);
                    final TextView tvTxtBadgeType = (TextView) view.findViewById(R.id.tv_txt_surety);
                    final TextView tvKnowMore = (TextView) view.findViewById(R.id.tv_knowMore);
                    final ImageView ivBadgeIcon1 = (ImageView) view.findViewById(R.id.iv_badgeIcon);
                    ImageView ivCloseDialog = (ImageView) view.findViewById(R.id.iv_closeDialog);
                    builder.setView(view);
                    // Each badge gets its own dialog, built up front. Its texts and icon are
                    // filled in only when the badge is clicked.
                    final Dialog dialog = builder.create();

                    // Only badges with a visible info icon become clickable. Unknown codes and
                    // "mind" never open the dialog, so getBadgeType below always gets a code it
                    // fills in.
                    if (ivBadgeInfo.getVisibility() == View.VISIBLE) {
                        badgeLayoutClick.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ivBadgeIcon1.setImageResource(activity.getResources().getIdentifier(getBadgeName(badgesInfo.imageIdentifier), "drawable", activity.getPackageName()));
                                tvBadgeType.setTextColor(Color.parseColor("#EDB431"));
                                // The result holds the label prefix, the label, and the know-more
                                // type ("1", "2" or "3") passed to knowMoreClickLis.
                                String[] typeText = getBadgeType(badgesInfo.imageIdentifier);

                                try {
                                    tvTxtBadgeType.setText(typeText[0]);
                                    tvBadgeType.setText(typeText[1]);
                                    tvBadgeInfo.setText(getInfomation(badgesInfo.imageIdentifier, badgesInfo.text1));
                                    tvKnowMore.setOnClickListener(knowMoreClickLis(typeText[2], dialog));
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }

                                dialog.show();
                            }
                        });
                    }

                    ivCloseDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    llBadge.addView(badgeLayout);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        } else {
            llBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the dialog's know-more action. "3" deep-links to the help page. "1" and "2" open a
     * WebViewFragment on the surety or renew page. Any other value opens the web view with no
     * object id set. The dialog is always dismissed first.
     */
    private View.OnClickListener knowMoreClickLis(final String urlType, final Dialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();

                    if (urlType.equalsIgnoreCase("3")) {
                        DeepLinkingHandler deepLinkingHandler = new DeepLinkingHandler(activity);
                        deepLinkingHandler.redirectToFragment("https://m.store.example/help.html", ProductDetailsFragment.this, true, "", true, false);
                    } else {
                        WebViewFragment webViewFragment = new WebViewFragment();
                        Bundle bundle = new Bundle();
                        PushBean pushBean = new PushBean();
                        pushBean.setObjectType("W");

                        if (urlType.equalsIgnoreCase("1"))
                            pushBean.setObjectId("http://cdn.store.example/images/banners/Work/scassured/mobile/surety-mobile_x1.html");
                        else if (urlType.equalsIgnoreCase("2"))
                            pushBean.setObjectId("http://cdn.store.example/images/banners/Work/renew/mobile/rnewMobile.html");

                        bundle.putParcelable("push_data", pushBean);
                        webViewFragment.setArguments(bundle);
                        ((HomeActivity) activity).addFragment(webViewFragment, "surety_badge");
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        };
    }

    /**
     * Maps a badge code, matched case-insensitively, to its info text. INTLS and MIND use the
     * server-supplied text1 instead of a string resource. Unknown codes give "". If getString
     * throws, the error is logged and "" is returned.
     */
    private String getInfomation(String name, String defaultText) {
        String inform = "";

        try {
            if ("S_BB".equalsIgnoreCase(name)) {
                inform = getString(R.string.badge_info_best);
            } else if ("S_GB".equalsIgnoreCase(name)) {
                inform = getString(R.string.badge_info_great);
            } else if ("S_VB".equalsIgnoreCase(name)) {
                inform = getString(R.string.badge_info_value);
            } else if ("S_BA".equalsIgnoreCase(name)) {
                inform = getString(R.string.badge_info_authorized);
            } else if ("S_RN".equalsIgnoreCase(name)) {
                inform = getString(R.string.surety_renew);
            } else if ("UBX_BC".equalsIgnoreCase(name)) {
                inform = getString(R.string.surety_unboxed_bc);
            } else if ("UBX_EC".equalsIgnoreCase(name)) {
                inform = getString(R.string.surety_unboxed_ec);
            } else if ("RFB".equalsIgnoreCase(name)) {
                inform = getString(R.string.surety_refurbished);
            } else if ("INTLS".equalsIgnoreCase(name)) {
                inform = defaultText;
            } else if ("MIND".equalsIgnoreCase(name)) {
                inform = defaultText;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return inform;
    }

    /**
     * Maps a badge code to a drawable resource name. An empty result marks the code as unknown,
     * which setUpBadges uses to hide the info icon.
     */
    private String getBadgeName(String name) {
        return ("S_BB".equalsIgnoreCase(name)) ? "surety_best_buy" :
                ("S_GB".equalsIgnoreCase(name)) ? "surety_great_buy" :
                        ("S_VB".equalsIgnoreCase(name)) ? "surety_value_buy" :
                                ("S_BA".equalsIgnoreCase(name)) ? "surety_brand_authorized" :
                                        ("S_RN".equalsIgnoreCase(name)) ? "surety_renew" :
                                                ("UBX_BC".equalsIgnoreCase(name)) ? "unbox_brand_certified" :
                                                        ("UBX_EC".equalsIgnoreCase(name)) ? "unbox_expert_certified" :
                                                                ("RFB".equalsIgnoreCase(name)) ? "refurbished" :
                                                                        ("INTLS".equalsIgnoreCase(name)) ? "intern_pdp" :
                                                                                ("MIND".equalsIgnoreCase(name)) ? "ic_made_in_india" :
                                                                                        "";
    }

    /**
     * Surety codes give type "1", Unboxed and Refurbished give "2", and INTLS gives "3". MIND and
     * unknown codes leave all three slots null.
     */
    private String[] getBadgeType(String name) {
        String[] type = new String[3];

        try {
            if ("S_BB".equalsIgnoreCase(name)) {
                type[0] = "Surety";
                type[1] = "Best Buy";
                type[2] = "1";
            } else if ("S_GB".equalsIgnoreCase(name)) {
                type[0] = "Surety";
                type[1] = "Great Buy";
                type[2] = "1";
            } else if ("S_VB".equalsIgnoreCase(name)) {
                type[0] = "Surety";
                type[1] = "Value Buy";
                type[2] = "1";
            } else if ("S_BA".equalsIgnoreCase(name)) {
                type[0] = "Surety";
                type[1] = "Brand Authorized";
                type[2] = "1";
            } else if ("S_RN".equalsIgnoreCase(name)) {
                type[0] = "Surety";
                type[1] = "Re-New";
                type[2] = "1";
            } else if ("UBX_BC".equalsIgnoreCase(name)) {
                type[0] = "Unboxed";
                type[1] = "Brand Certified";
                type[2] = "2";
            } else if ("UBX_EC".equalsIgnoreCase(name)) {
                type[0] = "Unboxed";
                type[1] = "Expert Certified";
                type[2] = "2";
            } else if ("RFB".equalsIgnoreCase(name)) {
                type[0] = "Refurbished";
                type[1] = "Expert Certified";
                type[2] = "2";
            } else if ("INTLS".equalsIgnoreCase(name)) {
                type[0] = "International Store";
                type[1] = "";
                type[2] = "3";
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return type;
    }

    /**
     * Reads the stored user offers, a JSON array of offer codes. For RB products, shipping offer
     * codes become promotion entries. It then starts exactly one offer request for this product.
     */
    private void setUpUserOfferData() {
        String userOffer = PrefsHelper.getString(getContext(), "user_offer", "");
        boolean dmoffer = false;

        try {
            // The stored default is "", which is not a valid JSON array. With no stored offers
            // this throws, the loop is skipped, and execution still falls through to the
            // offer-source selection below.
            JSONArray jsonArray = new JSONArray(userOffer);

            for (int i = 0; i < jsonArray.length(); i++) {
                String promotion = jsonArray.getString(i);
                PromotionBean promotionBean = new PromotionBean();
                promotionBean.promotionId = 0;
                promotionBean.tcText = "";

                if (productInfoBean.isRbProduct) {
                    if (promotion.equalsIgnoreCase("FREE_SHIPPING") || promotion.equalsIgnoreCase("25%_SHIPPING_OFF") || promotion.equalsIgnoreCase("50%_SHIPPING_OFF") || promotion.equalsIgnoreCase("75%_SHIPPING_OFF")) {
                        // Underscores become spaces, e.g. "25%_SHIPPING_OFF" shows as "25%
                        // SHIPPING OFF".
                        promotionBean.shortDescription = promotion.replaceAll("_", " ");
                        promotionBean.tcText = PrefsHelper.getString(activity, "offer_segment_tnc", "");
                    } else if (promotion.equalsIgnoreCase("FREE_SHIPPING_PREPAID")) {
                        promotionBean.shortDescription = "Free Shipping on Prepaid Orders";
                        promotionBean.tcText = PrefsHelper.getString(activity, "offer_segment_tnc", "");
                    } else if (promotion.equalsIgnoreCase("25%_SHIPPING_OFF_PREPAID")) {
                        promotionBean.shortDescription = "25% Free Shipping on Prepaid Orders";
                        promotionBean.tcText = PrefsHelper.getString(activity, "offer_segment_tnc", "");
                    } else if (promotion.equalsIgnoreCase("50%_SHIPPING_OFF_PREPAID")) {
                        promotionBean.shortDescription = "50% Free Shipping on Prepaid Orders";
                        promotionBean.tcText = PrefsHelper.getString(activity, "offer_segment_tnc", "");
                    } else if (promotion.equalsIgnoreCase("75%_SHIPPING_OFF_PREPAID")) {
                        promotionBean.shortDescription = "75% Free Shipping on Prepaid Orders";
                        promotionBean.tcText = PrefsHelper.getString(activity, "offer_segment_tnc", "");
                    } else if (promotion.contains("DM_OFFER"))
                        dmoffer = true;
                }

                if (productInfoBean.promotionList == null)
                    productInfoBean.promotionList = new ArrayList<>();

                // Only entries with non-empty terms text are added. If "offer_segment_tnc" is
                // empty, no user offer is shown even for a matching code. setUpOfferBlock runs
                // again for every added entry.
                if (!promotionBean.tcText.equalsIgnoreCase("")) {
                    // Each qualifying offer is inserted at index 0, so user offers go ahead of the
                    // product's own promotions. Among themselves they end up in reverse order: a
                    // stored array ["FREE_SHIPPING", "50%_SHIPPING_OFF"] lists 50% first.
                    productInfoBean.promotionList.add(0, promotionBean);
                    setUpOfferBlock();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exactly one offer source is used, in this priority: a DM offer (Criteo request flagged
        // dmoffer), then sales booster, then a Criteo request for the Criteo/facebook/sms UTM
        // sources, and otherwise the CB promotion request.
        if (dmoffer)
            setCriteoOffer(productInfoBean.productId, true);
        else if (productInfoBean.salesBooster) {
            SalesBoosterUnits.getInstance().getSaleBooster(activity, productInfoBean.productId, new NetworkRequestListener<SalesBoosterBean>() {
                @Override
                public void onResponse(SalesBoosterBean response, int code) {
                    // The sales booster result is used only when code is 0 and the visitor list is
                    // non-empty. Otherwise the Criteo request is tried, but only for the listed
                    // UTM sources.
                    if (code == 0 && response.visitor != null && response.visitor.size() > 0) {
                        doAfterGetSalesBoosterData(response, false);
                    } else {
                        if (AppUtils2.isNotEmpty(AppConfig.pendingReferrer)) {
                            if ("Criteo".equalsIgnoreCase(AppConfig.pendingReferrer) || "facebook".equalsIgnoreCase(AppConfig.pendingReferrer) || "sms".equalsIgnoreCase(AppConfig.pendingReferrer))
                                setCriteoOffer(productInfoBean.productId, false);
                        }
                    }
                }
            });
        } else if (AppUtils2.isNotEmpty(AppConfig.pendingReferrer) && ("Criteo".equalsIgnoreCase(AppConfig.pendingReferrer) || "facebook".equalsIgnoreCase(AppConfig.pendingReferrer) || "sms".equalsIgnoreCase(AppConfig.pendingReferrer))) {
            setCriteoOffer(productInfoBean.productId, false);
        } else
            getCbOffer(productInfoBean.productId);
    }

    /**
     * POSTs a JSON body to the Criteo offer endpoint. Visitor, session, product, source and
     * segment are included only when present. dmoffer is passed through unchanged to
     * doAfterGetSalesBoosterData.
     */
    private void setCriteoOffer(String productId, final boolean dmoffer) {
        try {
            JSONObject jsonObject = new JSONObject();
            String cbCustomerSegment = PrefsHelper.getString(getContext(), "user_segment", "");
            String visitorId = PrefsHelper.getString(getActivity(), "omniture_visiter_marketing_id", "");

            if (AppUtils2.isNotEmpty(visitorId))
                jsonObject.put("visitor_id", visitorId);

            String sessionId = AppUtils2.getSessionId(getActivity());

            if (AppUtils2.isNotEmpty(sessionId))
                jsonObject.put("session_id", sessionId);

            if (AppUtils2.isNotEmpty(productId))
                jsonObject.put("product_id", productId);

            jsonObject.put("platform", "A");
            // org.json removes the key when put is given null, so user_id is left out of the body
            // entirely when no user is stored, instead of being sent as null.
            jsonObject.put("user_id", PrefsHelper.getString(getActivity(), "user_id", null));
            jsonObject.put("return_response", 1);
            jsonObject.put("return_promotion", 1);

            if (AppUtils2.isNotEmpty(AppConfig.pendingReferrer))
                jsonObject.put("source_type", AppConfig.pendingReferrer);

            if (cbCustomerSegment != null && !"".equalsIgnoreCase(cbCustomerSegment))
                jsonObject.put("user_segment", cbCustomerSegment);

            NetworkRequest.ResponseListener<SalesBoosterBean> responseListener = new NetworkRequest.ResponseListener<SalesBoosterBean>() {
                @Override
                public SalesBoosterBean parseData(String response) {
                    return new SalesBoosterParser().parse(response);
                }

                @Override
                public void onResponse(SalesBoosterBean response) {
                    doAfterGetSalesBoosterData(response, dmoffer);
                }

                @Override
                public void onError(VolleyError error) {
                    // On failure this flag is cleared and no offer is shown.
                    PrefsHelper.putBoolean(getActivity(), "set_alram_for_profiling", false);
                }
            };

            // The raw response is requested as a String and turned into a SalesBoosterBean by
            // parseData above.
            NetworkRequest<SalesBoosterBean> networkRequest = new NetworkRequest<SalesBoosterBean>(getActivity(), String.class, responseListener);
            networkRequest.setRequestMethod(Request.Method.POST);
            Map<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json; charset=UTF-8");
            networkRequest.setHeader(header);
            networkRequest.setBody(jsonObject.toString());
            networkRequest.execute(ServiceUrls.tagPromotionUrl);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Requests CB, loyalty-lite, SB, like-discount and happy-hours promotions for a single
     * product.
     */
    private void getCbOffer(String productId) {
        try {
            JSONObject json = new JSONObject();
            String cbCustumerSegment = PrefsHelper.getString(getContext(), "user_segment", "");
            String visitorId = PrefsHelper.getString(getActivity(), "omniture_visiter_marketing_id", "");

            if (AppUtils2.isNotEmpty(visitorId))
                json.put("visitor_id", visitorId);

            // Unlike setCriteoOffer, product_id is sent here as a one-element array, e.g.
            // {"product_id":["123"],"platform":"A"}.
            if (AppUtils2.isNotEmpty(productId)) {
                JSONArray array = new JSONArray();
                array.put(productId);
                json.put("product_id", array);
            }

            json.put("platform", "A");
            json.put("user_id", PrefsHelper.getString(getActivity(), "user_id", null));

            if (cbCustumerSegment != null && !"".equalsIgnoreCase(cbCustumerSegment))
                json.put("user_segment", cbCustumerSegment);

            NetworkRequest.ResponseListener<Promotions> responseListener = new NetworkRequest.ResponseListener<Promotions>() {

                @Override
                public Promotions parseData(String response) {
                    Promotions promotions = new Promotions();

                    try {
                        // Only the first entry of response.products is read. Each promotion key is
                        // optional, so missing blocks leave their fields null. A parse error is
                        // logged and the partly filled Promotions is still returned.
                        JSONArray jsonArray = JsonUtils.getJsonArray("products", JsonUtils.getJsonObject("response", new JSONObject(response)));

                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject promotionsObject = JsonUtils.getJsonObject("promotions", JsonUtils.optJsonObjectAt(0, jsonArray));
                            JSONObject offer = JsonUtils.getJsonObject("CB_OFFER", promotionsObject);

                            if (offer != null)
                                promotions.cbOffer = parseSaleBoosterData(offer);

                            JSONObject offerlite = JsonUtils.getJsonObject("LOYALITY_LITE", promotionsObject);

                            if (offerlite != null)
                                promotions.cbLiteOffer = parseSaleBoosterData(offerlite);

                            JSONObject saleOffer = JsonUtils.getJsonObject("SB", promotionsObject);

                            if (saleOffer != null)
                                promotions.sbOffer = parseSaleBoosterData(saleOffer);

                            JSONObject getLikeGetDiscount = JsonUtils.getJsonObject("GET_LIKE_GET_DISCOUNT", promotionsObject);

                            if (getLikeGetDiscount != null)
                                promotions.getLikeDiscount = parseGetLikeData(getLikeGetDiscount);

                            // HAPPY_HOURS sits one level deeper, under the "IN" object inside
                            // promotions.
                            JSONObject happyHoursObject = JsonUtils.getJsonObject("HAPPY_HOURS", JsonUtils.getJsonObject("IN", promotionsObject));

                            if (happyHoursObject != null) {
                                promotions.startTime = JsonUtils.optString("start_time", happyHoursObject);
                                promotions.endTime = JsonUtils.optString("end_time", happyHoursObject);
                                promotions.cbTypeName = JsonUtils.optString("cb_type_name", happyHoursObject);
                                promotions.cbValue = JsonUtils.optString("cb_value", happyHoursObject);
                                promotions.showTimer = JsonUtils.optString("show_timer", happyHoursObject);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    return promotions;
                }

                private SaleBoosterData parseSaleBoosterData(JSONObject jsonObject) {
                    SaleBoosterData data = new SaleBoosterData();
                    data.productId = JsonUtils.optString("product_id", jsonObject);
                    data.validTill = JsonUtils.optString("valid_till", jsonObject);
                    data.discountByMerchant = JsonUtils.optString("discount", jsonObject);
                    // The COD discount is read as an int, and onResponse compares it against zero.
                    data.codDiscountValue = JsonUtils.optInt("cod_discount_value", jsonObject);
                    data.extraCBCashbackMessage = JsonUtils.optString("extraCBCashbackMessage", jsonObject);
                    return data;
                }

                private String parseGetLikeData(JSONObject jsonObject) {
                    String discount = JsonUtils.optString("discount", jsonObject);
                    return discount;
                }

                @Override
                public void onResponse(Promotions response) {
                    // The tooltip message is kept only when the CB offer carries a positive COD
                    // discount value.
                    if (AppUtils2.isNotEmpty(response.cbOffer) && response.cbOffer.codDiscountValue > 0) {
                        vipClubToolTipMsg = response.cbOffer.extraCBCashbackMessage;
                    }

                    // A single SB offer is wrapped in a one-item visitor list so it goes through
                    // the same handler as the sales booster response.
                    if (AppUtils2.isNotEmpty(response.sbOffer)) {
                        SalesBoosterBean bean = new SalesBoosterBean();
                        List<SaleBoosterData> saleBoosterDataList = new ArrayList<>();
                        saleBoosterDataList.add(response.sbOffer);
                        bean.visitor = saleBoosterDataList;
                        doAfterGetSalesBoosterData(bean, false);
                    } else {
                        if (AppUtils2.isNotEmpty(AppConfig.pendingReferrer)) {
                            if ("Criteo".equalsIgnoreCase(AppConfig.pendingReferrer) || "facebook".equalsIgnoreCase(AppConfig.pendingReferrer) || "sms".equalsIgnoreCase(AppConfig.pendingReferrer))
                                setCriteoOffer(productInfoBean.productId, false);
                        }
                    }

                    if (AppUtils2.isNotEmpty(response.getLikeDiscount)) {

                    }

                    // This runs on every response, including when no happy-hours block was present
                    // and all five values are null.
                    CommonUtils.doAfterHappyHoursData(activity, rlHappyHour, response.startTime, response.endTime, response.cbValue, response.cbTypeName, response.showTimer);
                }

                @Override
                public void onError(VolleyError error) {

                }
            };

            NetworkRequest<Promotions> networkRequest = new NetworkRequest<Promotions>(getActivity(), String.class, responseListener);
            networkRequest.setRequestMethod(Request.Method.POST);
            Map<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json; charset=UTF-8");
            networkRequest.setHeader(header);
            networkRequest.setBody(json.toString());
            networkRequest.execute(ServiceUrls.productPromotionsUrl);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }

	/**
	 * Runs only when the fragment is attached and the bean has at least one visitor entry. It then
	 * subtracts the first visitor's discountByMerchant from the shown price. For example, a shown
	 * price of 500 with a discount of 120 gives 380, displayed as rupee 380. The bell event and
	 * the ClueBucks strip fire on every call, even when this block is skipped.
	 */
	private void doAfterGetSalesBoosterData(SalesBoosterBean salesBoosterBean,boolean isDmMessage) {
		if(isAdded() && AppUtils2.isNotEmpty(salesBoosterBean) && salesBoosterBean.visitor != null && salesBoosterBean.visitor.size()> 0){
			try{
				int mprice = NumberUtils.parseIntOrZero(getProductPrice(tvThirdPrice));
				int exclusive = mprice - NumberUtils.parseIntOrZero(salesBoosterBean.visitor.get(0).discountByMerchant);
				float [] discountedFigure = AppUtils2.calculateDiscount(productInfoBean.listPrice, productInfoBean.price, exclusive);
				// The percentage is set only when the computed discount is positive. The check
				// below runs after it and can replace it.
				if(AppUtils2.isNotEmpty(discountedFigure) && discountedFigure[1] >0){
					tvOfferPercentage.setText(String.valueOf((int)discountedFigure[1]) + "% off");
				}
				// This comes after the percentage on purpose, so a zero or negative result shows
				// "100% off" instead. Clamping to 0 keeps the price from ever showing a negative
				// number.
				if(exclusive <= 0){
					tvOfferPercentage.setText("100% off");
					exclusive = 0;
				}
				viewRlExclusive.setVisibility(View.VISIBLE);
				tvExclusiveTag.setText(Html.fromHtml("<b><font color='black'>"+getString(R.string.rupee_symbol)+salesBoosterBean.visitor.get(0).discountByMerchant+" Extra Discount </font></b> applied for you"));
				tvThirdPrice.setText(getString(R.string.rupee_symbol)+ exclusive);
				// A failure in the like-based buy-now price is logged here, and the offer text set
				// above stays in place.
				try{
					if(friendsLikesInviteCartInfo != null){
						setBuyNowButtonPrice(String.valueOf(friendsLikesInviteCartInfo.likesCount * friendsLikesInviteCartInfo.discountPerLike));
						setDisplayMessageGetLike(friendsLikesInviteCartInfo);
					}
				}catch (Exception ex){
					LogUtils.logException(ex);
				}
			}catch (Exception ex){
				LogUtils.logException(ex);
			}
			// Tracking is sent whenever the visitor block ran, even if the price update above
			// threw.
			Map<String, Object> sprops = new Hashtable<>();
			if (!isDmMessage) {
				sprops.put("myapp.reco", "SBoffers");
			}else {
				sprops.put("myapp.reco", "DMoffers");
			}
			OmnitureTrackingHelper.trackAction(activity, "Product detail share tapped", sprops, true);
		}
		EventBus.getInstance().post("bell_update","");
		setCluesBucksStrip();
	}



	/**
	 * With no connection this shows a toast and returns, leaving the key feature views as they
	 * were. A request error hides the whole block.
	 */
	private void loadKeyFeatureData() {
		if (!AppUtils2.isNetworkAvailable(activity)) {
			Toast.makeText(activity,activity.getResources().getString(R.string.error_network_issue),Toast.LENGTH_LONG).show();
			return;
		}
		ProductDetailUtils.getInstance(activity).getProductFeature(productInfoBean.productId,
				new VolleyListener() {

					@Override
					public void onError(VolleyError volleyError) {
						viewKeyFeatureTemp.setVisibility(View.GONE);
					}

					@Override
					public void onResponse(VolleyResponse volleyResponse) {
						try {
							// pdpType "R" lets the web view wrap its content, and every other type
							// gets a fixed 120dp height. A failure here is only printed, so the
							// content still loads.
							if (productInfoBean.pdpType.equalsIgnoreCase("R")) {
								wvKeyFeature.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							} else {
								wvKeyFeature.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils2.dpToPx(activity, 120.0F)));
							}
						}catch (Exception e){e.printStackTrace();}
						final ProductFeaturesBean productFeatureBean = (ProductFeaturesBean) volleyResponse;
						// Plain-text key features are preferred. Otherwise the HTML full
						// description goes into the web view, and with neither the block is
						// hidden. When the response bean is missing and there is no description,
						// the block keeps its current visibility.
						if (AppUtils2.isNotEmpty(productFeatureBean)){
							if (AppUtils2.isNotEmpty(productFeatureBean.productKeyFeatureStr)) {
								tvKeyFeature.setVisibility(View.VISIBLE);
								wvKeyFeature.setVisibility(View.GONE);
								tvKeyFeature.setText(productFeatureBean.productKeyFeatureStr);
								viewKeyFeatureTemp.setVisibility(View.VISIBLE);
							} else {
								if (AppUtils2.isNotEmpty(productInfoBean) && AppUtils2.isNotEmpty(productInfoBean.fullDescription)) {
									tvKeyFeature.setVisibility(View.GONE);
									wvKeyFeature.setVisibility(View.VISIBLE);
									// The viewport meta tag and the img max-width rule keep the
									// description within the screen width.
									wvKeyFeature.loadDataWithBaseURL(null,"<head><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no'><style>img{ max-width: 100%;}</style></head>" +
											productInfoBean.fullDescription, "text/html; charset=utf-8", "UTF-8", null);
									viewKeyFeatureTemp.setVisibility(View.VISIBLE);
								} else {
									viewKeyFeatureTemp.setVisibility(View.GONE);
								}
							}
						}else{
							if (AppUtils2.isNotEmpty(productInfoBean) && AppUtils2.isNotEmpty(productInfoBean.fullDescription)) {
								tvKeyFeature.setVisibility(View.GONE);
								wvKeyFeature.setVisibility(View.VISIBLE);
								wvKeyFeature.loadDataWithBaseURL(null,"<head><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no'><style>img{ max-width: 100%;}</style></head>" +
										productInfoBean.fullDescription, "text/html; charset=utf-8", "UTF-8", null);
								viewKeyFeatureTemp.setVisibility(View.VISIBLE);
							}
						}
						// This listener is attached only after a response arrives. It may pass a
						// null bean, which startProductFeatureActivity tolerates.
						tvKeyFeatureViewMore.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								startProductFeatureActivity(productFeatureBean);
							}
						});

					}
				});
	}

	/**
	 * Packs the product details into a bundle under "product_features" and starts the activity
	 * with request code 1710. A null bean skips the feature text and the image URL. Any exception
	 * is logged, and then no activity starts.
	 */
	private void startProductFeatureActivity(ProductFeaturesBean productFeatureBean) {
		try{
			Intent intent = new Intent(activity,ProductFeatureActivity.class);
			Bundle dataBundle = new Bundle();
			if(productFeatureBean!=null){
				dataBundle.putString("product_keyfeature", productFeatureBean.productFeatureStr);
				if(AppUtils2.isNotEmpty(productInfoBean.imageUrls) && AppUtils2.isNotEmpty(productInfoBean.imageUrls[0]))
					dataBundle.putString("product_image_url", productInfoBean.imageUrls[0]);
			}
			dataBundle.putString("product_id", productId);
			dataBundle.putString("product_name", productName);
			dataBundle.putString("product_spec", productInfoBean.fullDescription);
			String productPrice = getProductPrice(tvThirdPrice);
			dataBundle.putString("product_price", productPrice);
			if (isProductOutOfStock){
				dataBundle.putBoolean("is_out_of_stock",true);
			}else{
				dataBundle.putBoolean("is_out_of_stock",false);
			}
			if (productInfoBean.enableBuyNow) {
				dataBundle.putBoolean("is_buy_now_enable",true);
			}else{
				dataBundle.putBoolean("is_buy_now_enable",false);
			}
			dataBundle.putString("legal_info",productInfoBean.legalInfoHtml);
			intent.putExtra("product_features", dataBundle);
			startActivityForResult(intent, 1710);
		}catch (Exception e){
			LogUtils.logException(e);
		}
	}

	/**
	 * A saved zone pincode triggers an automatic check. The COD and shipping rows are hidden until
	 * their responses show them again. Without a saved pincode, only the entry box is shown.
	 */
	private void loadPinCodeBlock() {
		if (!AppUtils2.isNetworkAvailable(activity)) {
			Toast.makeText(activity,activity.getResources().getString(R.string.error_network_issue),Toast.LENGTH_LONG).show();
			return;
		}
		viewLLChekDelivery.setVisibility(View.VISIBLE);
		String zonePincode = PrefsHelper.getString(activity, Constants.pincodeForZone, "");
		if (AppUtils2.isNotEmpty(zonePincode)) {
			viewLLDefaultPincodeBlock.setVisibility(View.VISIBLE);
			viewLLNormalPincodeBlock.setVisibility(View.GONE);
			llChangePincodeBlock.setVisibility(View.VISIBLE);
			llCheckDeliveryBox.setVisibility(View.GONE);
			tvPincode.setText(zonePincode);
			rlCod.setVisibility(View.GONE);
			rlShippingCharge.setVisibility(View.GONE);
			// checkDeliveryForPincode also calls checkCodstatus in its response, so a saved
			// pincode requests the COD status twice.
			checkDeliveryForPincode(zonePincode);
			checkCodstatus(zonePincode);
		} else {
			viewLLDefaultPincodeBlock.setVisibility(View.GONE);
			viewLLNormalPincodeBlock.setVisibility(View.VISIBLE);
			llCheckDeliveryBox.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Skipped entirely when hideShipping is set. The body holds a single product with qty 1, and
	 * user_segment is added only when it is non-empty.
	 */
	private void getShippingCharge(final String pincode) {
		if (productInfoBean.hideShipping){
			return;
		}
		String userId = PrefsHelper.getString(getContext(),
				"user_id", "");
		String currentZone = PrefsHelper.getString(getContext(),
				Constants.currentZoneCode, "");
		String userEmail = PrefsHelper.getString(getContext(),
				"email", "");
		String userSegment = PrefsHelper.getString(getContext(),
				"user_segment", "");

		JSONObject requestObdject = new JSONObject();
		JSONArray productArray = new JSONArray();
		JSONObject productJsonObject = new JSONObject();
		JsonUtils.putData("product_id", productId, productJsonObject);
		JsonUtils.putData("qty", "1", productJsonObject);
		JsonUtils.putData("user_pincode", pincode, productJsonObject);
		JsonUtils.putData("user_zone", currentZone, productJsonObject);
		JsonUtils.putData("user_id", userId, productJsonObject);
		JsonUtils.putData("user_email_id", userEmail, productJsonObject);
		if (userSegment!=null && !"".equalsIgnoreCase(userSegment)){
			JsonUtils.putData("user_segment", userSegment, productJsonObject);
		}
		productArray.put(productJsonObject);
		JsonUtils.putData("products",productArray,requestObdject);
		NetworkRequest<ShippingChargeBean> request = new NetworkRequest<>(getContext(), new NetworkRequest.ResponseListener<ShippingChargeBean>() {
			@Override
			public ShippingChargeBean parseData(String response) throws JSONException {
				JSONObject object = new JSONObject(response);
				// Only the first entry of products_shipping_info is used. A missing key or an
				// empty array throws inside parseData, and errors are only logged, so the shipping
				// row stays hidden.
				JSONArray shipping_info_array = object.getJSONObject("response").getJSONArray("products_shipping_info");
				return new ShippingChargeBean(shipping_info_array.getJSONObject(0));
			}

			@Override
			public void onResponse(ShippingChargeBean response) {
				setShippingCharges(response);
			}

			@Override
			public void onError(VolleyError volleyError) {
				LogUtils.logException(volleyError);
			}
		});
		request.setRequestMethod(Request.Method.POST);
		request.setBody(requestObdject.toString());
		request.execute(ServiceUrls.productsShippingInfoUrl);
	}

	private void checkDeliveryForPincode(final String pincode) {
		// An invalid pincode returns before the tracking call, so nothing is logged for it.
		if (!AppUtils2.isNotEmpty(pincode)) {
			return;
		}

		Map<String, Object> sprops = new Hashtable<>();
		sprops.put("myapp.homenotification", "Pincode Delivery Check");
		OmnitureTrackingHelper.trackAction(activity, "Product detail share tapped", sprops, true);
		ProductDetailUtils.getInstance(activity).getDeliveryInfo(pincode, productId, new VolleyListener() {
			@Override
			public void onError(VolleyError volleyError) {
				// Callbacks can arrive after the fragment is detached, and the views must not be
				// touched then.
				if (isAdded()){
					btnCheckDelivery.setVisibility(View.VISIBLE);
					pbCheckDelivery.setVisibility(View.GONE);
				}
			}

			@Override
			public void onResponse(VolleyResponse volleyResponse) {
				try {
					if (!isAdded()){
						return;
					}
					pbCheckDelivery.setVisibility(View.GONE);
					btnCheckDelivery.setVisibility(View.VISIBLE);
					final DeliveryInfoBean deliveryInfo = (DeliveryInfoBean) volleyResponse;
					if (AppUtils2.isNotEmpty(deliveryInfo)) {
						onPinCodeCheckResponse(deliveryInfo, pincode);
						// shipping charges only apply to deliverable pincodes (results 3 and 4)
						if (deliveryInfo.pinResultValue == 3 || deliveryInfo.pinResultValue == 4){
							getShippingCharge(pincode);
						}
						showResaleBlock();
					}
					// The COD check runs even when the delivery bean fails validation.
					checkCodstatus(pincode);
				}catch (Exception e){
					LogUtils.logException(e);
				}
			}
		});
	}

	private void checkCodstatus(final String pincode) {
		if (!AppUtils2.isNotEmpty(pincode)) {
			return;
		}
		// On error the COD row is shown with whatever text it already had.
		ProductDetailUtils.getInstance(activity).getCodStatus(activity, pincode, productId, new VolleyListener() {

			@Override
			public void onError(VolleyError volleyError) {
				rlCod.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResponse(VolleyResponse response) {
				if(!isAdded()){
					return;
				}
				final CodInfoBean codInfo = (CodInfoBean) response;
				if (AppUtils2.isNotEmpty(codInfo)) {
					if (codInfo.isCodAvailable) {
						ivCodTick.setImageResource(R.drawable.ic_green_tick);
						if(isEcodEnable) {
							tvCod.setText("Prepaid and eCOD available");
						}else{
							tvCod.setText("Prepaid and COD available");
						}
						tvCod.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
					} else {
						codNotAvailable();
					}
				}
				rlCod.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The text variant depends on isEcodEnable, and the red cross marks COD as unavailable.
	 */
	private void codNotAvailable() {
		ivCodTick.setImageResource(R.drawable.ic_red_cross);
		if(isEcodEnable)
			tvCod.setText(getString(R.string.ecash_on_delivery_not_available));
		else
			tvCod.setText(getString(R.string.cash_on_delivery_not_available));
	}

	private void codAvailable() {
		ivCodTick.setImageResource(R.drawable.ic_green_tick);
		if(isEcodEnable)
			tvCod.setText(activity.getResources().getString(R.string.ecash_on_delivery_available));
		else
			tvCod.setText(activity.getResources().getString(R.string.cash_on_delivery_available));
	}

	/**
	 * Returns when the view is already gone. A total of 0 shows free shipping with no info icon,
	 * and any other amount shows the rupee figure with the info icon.
	 */
	private void setShippingCharges(ShippingChargeBean shippingInfoObject) {
		if (getView() ==null){
			return;
		}
		if (shippingInfoObject.totalShippingAmount == 0) {
			tvShippingFee.setText(Html.fromHtml("<b>"+"<font color='#43ce97'>"+" Free Shipping"+"</font>"+"</b>"));
			tvShippingCharges.setText(getContext().getString(R.string.shipping_charges) +" Free");
		}else{
			tvShippingFee.setText(Html.fromHtml(activity.getResources().getString(R.string.shipping_charges)+" <b><font color='black'>"+ activity.getResources().getString(R.string.rupee_symbol)+" "+shippingInfoObject.totalShippingAmount+"</font></b>"));
			tvShippingCharges.setText(activity.getResources().getString(R.string.shipping_fee) +" "+activity.getResources().getString(R.string.rupee_symbol));
			tvShippingCharges.append(""+shippingInfoObject.totalShippingAmount);
			tvShippingCharges.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
		}
		viewRlShippingFee.setVisibility(View.VISIBLE);
		// Tapping toggles the freight message and hides the other two popups, so at most one of
		// the three is visible at a time.
		tvShippingCharges.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);
				viewEcodTooltipMessage.setVisibility(View.GONE);
				if(viewShippingFrieghtMessage.getVisibility() == View.VISIBLE) {
					viewShippingFrieghtMessage.setVisibility(View.GONE);
				}else{
					viewShippingFrieghtMessage.setVisibility(View.VISIBLE);
				}
			}
		});
		// Restores the check button in case this response arrives after the spinner was shown.
		pbCheckDelivery.setVisibility(View.GONE);
		btnCheckDelivery.setVisibility(View.VISIBLE);
		rlShippingCharge.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps pinResultValue as follows: 0 cannot ship, 1 needs no shipment, 2 is an invalid pincode,
	 * 3 is deliverable with COD, and 4 is deliverable without COD. Any other value only resets the
	 * default block and swaps the pincode boxes. isPinCode2 is true only for 3 and 4.
	 */
	private void onPinCodeCheckResponse(DeliveryInfoBean deliveryInfo,String pincode) {
		loadDefaultPincodeBlock();
		// The stored message falls back to the literal when the preference is unset.
		String defaultDeliveryMessage = PrefsHelper.getString(getActivity(),"pdp_default_delivery_date", "Delivery in 2-5 Business days");
		if (AppUtils2.isNotEmpty(deliveryInfo)) {
			if (deliveryInfo.pinResultValue == 0) {
				isPinCode2 = false;
				ivDeliveryTick.setImageResource(R.drawable.ic_red_cross);
				tvDeliveryEstimate.setText("Product can not be shipped to this Pincode.");
				tvItemAvailableText.setText(R.string.item_not_available_pincode);
				tvItemAvailableText.setTextColor(activity.getResources().getColor(R.color.color_delivery_notavailable));
			} else if (deliveryInfo.pinResultValue == 1) {
				isPinCode2 = false;
				ivDeliveryTick.setImageResource(R.drawable.ic_red_cross);
				tvDeliveryEstimate.setText("Shipment not required for this item");
			} else if (deliveryInfo.pinResultValue == 2) {
				isPinCode2 = false;
				// Result 2 reuses the COD row to report the invalid pincode and hides the delivery
				// estimate.
				tvCod.setText("Invalid Pincode");
				ivCodTick.setImageResource(R.drawable.ic_red_cross);
				rlDeliveryEstimate.setVisibility(View.GONE);
				tvItemAvailableText.setText(R.string.item_not_available_pincode);
				tvItemAvailableText.setTextColor(activity.getResources().getColor(R.color.color_delivery_notavailable));
			} else if (deliveryInfo.pinResultValue == 3) {
				isPinCode2 = true;
				String startDate = deliveryInfo.fDate;
				String endDate = deliveryInfo.sDate;
				if(AppUtils2.isNotEmpty(startDate) && AppUtils2.isNotEmpty(endDate) ){
					tvDeliveryEstimate.setText("Delivery between " + startDate + " " + "and " + endDate);
				}else{
					// Only result 3 prefixes the fallback message with a bullet. Result 4 uses the
					// plain message.
					tvDeliveryEstimate.setText("\u2022"+" "+defaultDeliveryMessage);
				}
				if(isEcodEnable) {
					tvCod.setText("Prepaid and eCOD available");
					tvCod.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
				} else {
					tvCod.setText("Prepaid and COD available");
				}
				ivDeliveryTick.setImageResource(R.drawable.ic_green_tick);
				ivCodTick.setImageResource(R.drawable.ic_green_tick);
			} else if (deliveryInfo.pinResultValue == 4) {
				isPinCode2 = true;
				String startDate = deliveryInfo.fDate;
				String endDate = deliveryInfo.sDate;
				if(AppUtils2.isNotEmpty(startDate) && AppUtils2.isNotEmpty(endDate) ){
					tvDeliveryEstimate.setText("Delivery between " + startDate + " " + "and " + endDate);
				}else{
					tvDeliveryEstimate.setText(defaultDeliveryMessage);
				}
				if(isEcodEnable) {
					tvCod.setText("eCOD not available");
				} else {
					tvCod.setText("COD not available");
				}
				try {
					// Clears the info icon that an earlier result 3 may have left on the COD text.
					tvCod.setCompoundDrawablesRelativeWithIntrinsicBounds( 0,  0, 0, 0);
				}catch (Exception e){
					LogUtils.logException(e);
				}
				ivDeliveryTick.setImageResource(R.drawable.ic_green_tick);
				ivCodTick.setImageResource(R.drawable.ic_red_cross);
			}
			// Any valid response switches to the change-pincode view.
			llChangePincodeBlock.setVisibility(View.VISIBLE);
			llCheckDeliveryBox.setVisibility(View.GONE);
		}
	}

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
        String dateText = PrefsHelper.getString(getActivity(), "pdp_default_delivery_date", "Delivery in 2-5 Business days");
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
            LogUtils.logException(e);
        }
    }

    /**
     * Fetches merchant info for the product. Without a connection it only shows a toast.
     */
    private void getSellerData(final View view) {
        if (!AppUtils2.isNetworkAvailable(activity)) {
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
                if (AppUtils2.isNotEmpty(merchantInfoBean) && merchantInfoBean.isInternationalMerchant) {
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
        if (AppUtils2.isNotEmpty(view) && AppUtils2.isNotEmpty(merchantInfoBean)) {
            try {
                viewRlSellerInfoBlock.setVisibility(View.VISIBLE);

                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_seller_trmblock);

                // The rating block is shown only when a rating exists, its rounded value is not
                // "0" and there is at least one positive rating.
                if (AppUtils2.isNotEmpty(merchantInfoBean.merchantRating) && !AppUtils2.formatDecimal(NumberUtils.parseFloatOrZero(merchantInfoBean.merchantRating)).equalsIgnoreCase("0") && merchantInfoBean.detailRating.positiveRating > 0) {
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
                if (AppUtils2.isNotEmpty(merchantInfoBean.vendorInfo) && AppUtils2.isNotEmpty(merchantInfoBean.vendorInfo.companyName)) {
                    tvPDPSellerName.setText(merchantInfoBean.vendorInfo.companyName.trim());
                }

                String merchantAddress = getSellerAddress(merchantInfoBean);
                if (AppUtils2.isNotEmpty(merchantAddress)) {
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

                        LogUtils.logDebugTag("DS", "NEW PLP code companyId=" + companyId);

                        String url = ServiceUrls.merchantStoreUrl + companyId;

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
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Builds "City, State", or just the city, or just the state, from the trimmed values. It
     * returns an empty string when there is no state object or both values are blank.
     */
    private String getSellerAddress(final MerchantInfoBean merchantInfoBean) {
        String merchantAddress = "";
        if (AppUtils2.isNotEmpty(merchantInfoBean.state)) {
            try {
                if (AppUtils2.isNotEmpty(merchantInfoBean.state.merchantCity) && AppUtils2.isNotEmpty(merchantInfoBean.state.merchantState) &&
                        AppUtils2.isNotEmpty(merchantInfoBean.state.merchantCity.trim()) && AppUtils2.isNotEmpty(merchantInfoBean.state.merchantState.trim())) {
                    merchantAddress = WordUtils.capitalize(merchantInfoBean.state.merchantCity.trim()) + ", " + WordUtils.capitalize(merchantInfoBean.state.merchantState.trim());
                } else if (AppUtils2.isNotEmpty(merchantInfoBean.state.merchantCity) && AppUtils2.isNotEmpty(merchantInfoBean.state.merchantCity.trim())) {
                    merchantAddress = WordUtils.capitalize(merchantInfoBean.state.merchantCity.trim());
                } else if (AppUtils2.isNotEmpty(merchantInfoBean.state.merchantState) && AppUtils2.isNotEmpty(merchantInfoBean.state.merchantState.trim())) {
                    merchantAddress = WordUtils.capitalize(merchantInfoBean.state.merchantState.trim());
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return merchantAddress;
    }

    private void configureMoreSellerBlock(final ProductInfoBean productInfoBean, final TextView llMoreSellers) {
        // Single-element arrays let the anonymous callback store and read values, because locals
        // captured by it must be effectively final.
        final MoreSellersInfoBean[] moreSellersInfoBean = new MoreSellersInfoBean[1];
        if (AppUtils2.isNotEmpty(productInfoBean)) {
            String tempProdMasterId;
            // A non-master product uses its masterId, unless it is missing or "0", in which case
            // the more-sellers view is hidden. A master product uses this fragment's productId.
            if (!productInfoBean.isMaster) {
                if (AppUtils2.isNotEmpty(productInfoBean.masterId) && !productInfoBean.masterId.equalsIgnoreCase("0")) {
                    tempProdMasterId = productInfoBean.masterId;
                } else {
                    tempProdMasterId = null;
                }
            } else {
                tempProdMasterId = productId;
            }

            if (AppUtils2.isNotEmpty(tempProdMasterId)) {
                // An empty string is sent when no zone pincode has been saved.
                String pincode = PrefsHelper.getString(activity, Constants.pincodeForZone, "");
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
        if (AppUtils2.isNotEmpty(moreSellersInfoBean)) {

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
            if (AppUtils2.isNotEmpty(moreSellersInfoBean)) {
                llMoreSellers.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MoreSellersFragment fragment = new MoreSellersFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("more_sellers_bean", moreSellersInfoBean);
                        bundle.putString("product_name", productInfoBean.productName);

                        if (AppUtils2.isNotEmpty(productInfoBean.imageUrls) && AppUtils2.isNotEmpty(productInfoBean.imageUrls[0])) {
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
            if (resultCode == Activity.RESULT_OK && AppUtils2.isNotEmpty(data) && AppUtils2.isNotEmpty(productInfoBean) && AppUtils2.isNotEmpty(productInfoBean.productId)) {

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
            if (PrefsHelper.getBoolean(getActivity(),"login_status_new", false)) {
                Bundle b = new Bundle();

                // An instant payment flag is added only when the user is logged in, one-step
                // checkout is on, the product is not wholesale, there are no combo items, no
                // warranty was added, quantity is below 2 and the VIP Gold switch is off.
                if (PrefsHelper.getBoolean(getActivity(),"one_step_checkout", false) && !productInfoBean.isWholesaleProduct && (!AppUtils2.isNotEmpty(comboTotalList) || comboTotalList.size() <= 0) && !isWarrentyAdd && productInfoBean.selectedQty < 2) {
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
            ((VeldaniaBaseActivity) getActivity()).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            mProgress = LoadingDialog.show(activity);
            showGetFriendsLikedBlock(2);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            mProgress = LoadingDialog.show(activity);
            getLikerList();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 112) {
            mProgress = LoadingDialog.show(activity);
            showGetFriendsLikedBlock(3);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 113) {
            // The counter is raised before the check so that the check stops the OTP flow.
            COUNTER_VERIFY_OTP_SCREEN++;
            checkForUserPhoneVerification();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 114) {
            mProgress = LoadingDialog.show(activity);
            showGetFriendsLikedBlock(1);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 117) {
            getView().findViewById(R.id.rl_insurance_content).setVisibility(View.VISIBLE);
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
        if (PrefsHelper.getBoolean(activity, "verify_phone_before_like",false )) {
            String phone_verify = PrefsHelper.getString(activity, "phone_verify", "");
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

    /**
     * Claims the like discount for the current user. On success, the like button is swapped for
     * the thank-you message and the stored liker details are reset.
     */
    private void getUserLikedResponse() {

        final String LoggedInUserID = PrefsHelper.getString(activity, "user_id", "");
        final String inviter_user_id = PrefsHelper.getString(activity, "liker_user_id", "");

        mProgress = LoadingDialog.show(activity);

        // When the inviter is the logged-in user, the request is skipped and block state 2 is
        // shown directly.
        if (LoggedInUserID.equalsIgnoreCase(inviter_user_id)) {
            showGetFriendsLikedBlock(2);
        } else {


            ProductDetailUtils.getInstance(activity).getlikeDiscount(new PDPGetLikDiscountListner() {
                @Override
                public void onResponse(Map<String, String> mapResponse) {

                    LoadingDialog.dismiss(mProgress);

                    // A null or empty response only closes the dialog and leaves the block
                    // unchanged.
                    if (mapResponse == null || mapResponse.isEmpty()) {

                        return;
                    }

                    if (AppUtils2.isNotEmpty(mapResponse.get("failed")))
                        try {
                            Toast.makeText(activity, mapResponse.get("failed"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }

                    btnLikeNow.setVisibility(View.GONE);
                    viewLLLikedNow.setVisibility(View.VISIBLE);
                    tvGetFriendsLikesTitle.setText("Thanks! Your Friend got " + activity.getResources().getString(R.string.rupee_symbol) + friendsLikesInviteCartInfo.discountPerLike + " Discount");
                    tvGetFriendsLikesMessage.setText("You too can earn amazing like discount");
                    CommonUtils.resetLikerDetails(activity);

                    counterClassMakeUserInviter = new CounterClass(3, 7000L, 1000L);
                    counterClassMakeUserInviter.start();

                }

                @Override
                public void onError(VolleyError error) {
                    LoadingDialog.dismiss(mProgress);
                }
            });
        }

    }


    /**
     * Loads the friends who liked this product and shows them in a bottom sheet.
     */
    private void getLikerList() {

        ProductDetailUtils.getInstance(activity).getFriendsLikerList(activity, productId, new PDPLikerListListner() {
            @Override
            public void response(ArrayList<PDPFriendsLikerListBean> pdpFriendsLikerListBeans) {
                LoadingDialog.dismiss(mProgress);
                // Nothing is shown when the list is null or empty.
                if (pdpFriendsLikerListBeans == null || pdpFriendsLikerListBeans.isEmpty()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list", pdpFriendsLikerListBeans);
                PDPGetLikesBottomSheetFragment pdpGetLikesBottomSheetFragment = new PDPGetLikesBottomSheetFragment();
                pdpGetLikesBottomSheetFragment.setArguments(bundle);

                // The child fragment manager ties the sheet to this fragment's lifecycle.
                pdpGetLikesBottomSheetFragment.show(getChildFragmentManager(), "add_liker_dialog_fragment");
            }

            @Override
            public void onGetError(VolleyError error) {
                LoadingDialog.dismiss(mProgress);
            }
        });


    }

    /**
     * Requests the EMI plans for this product at salePrice and shows the lowest starting amount.
     * Errors are ignored.
     */
    private void loadEmiInfoBlock(final String salePrice) {
        // When offline, a toast is shown and the EMI line keeps whatever visibility it had.
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }

        ProductDetailUtils.getInstance(activity).getEmiDetails(productId, salePrice, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {

                emiBean = (EMIBean) response;


                // A missing bean or minimum amount hides the EMI line.
                if (!AppUtils2.isNotEmpty(emiBean)
                        || !AppUtils2.isNotEmpty(emiBean.EMIMinAmout)) {
                    tvPDPEmiOption.setVisibility(View.GONE);
                    return;
                }

                try {
                    tvPDPEmiOption.setVisibility(View.VISIBLE);
                    // At most one decimal digit, with locale grouping. For example, "1234.56"
                    // shows as "1,234.6" in an English locale.
                    DecimalFormat format = new DecimalFormat();
                    format.setMaximumFractionDigits(1);
                    String productPrice = format.format(Double.parseDouble(emiBean.EMIMinAmout));
                    tvPDPEmiOption.setText("EMI Start at " + activity.getResources().getString(R.string.rupee_symbol) + productPrice);

                } catch (Exception e) {
                    LogUtils.logException(e);
                    tvPDPEmiOption.setText("EMI Start at " + activity.getResources().getString(R.string.rupee_symbol) + emiBean.EMIMinAmout);
                }

            }

            @Override
            public void onError(VolleyError error) {

            }
        });


    }

    /**
     * This fetches reviews and fills the rating summary, the per-star bars and at most two review
     * rows. Any error hides the section.
     */
    private void loadRatingAndReview(final View parentView) {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        ProductDetailUtils.getInstance(activity).getReviews(productInfoBean.productId, "0", 0, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {

                ratingAndReviewBean = (RatingAndReviewBean) response;
                if (AppUtils2.isNotEmpty(ratingAndReviewBean) && AppUtils2.isNotEmpty(productInfoBean)) {
                    // The whole block is hidden only when there are no reviews and no ratings.
                    if (ratingAndReviewBean.totalReviews <= 0 && ratingAndReviewBean.totalRatings <= 0) {
                        viewRlReviewBlock.setVisibility(View.GONE);
                        viewRlReviewAndRating.setVisibility(View.GONE);
                    } else {
                        viewRlReviewAndRating.setVisibility(View.VISIBLE);
                        setUpRatingAndReviewBlock(parentView);
                        viewRlWriteAReview.setVisibility(View.VISIBLE);
                        viewRlReviewBlock.setVisibility(View.VISIBLE);
                    }
                    //Reviews: show at most the first two
                    if (AppUtils2.isNotEmpty(ratingAndReviewBean.allReviews)) {
                        List ratingAndReviewArrayList = new ArrayList<>();
                        // With more than two reviews, only the first two are listed and "Read all"
                        // appears, provided there is a productId to open.
                        if (ratingAndReviewBean.allReviews.size() >= 2) {
                            ratingAndReviewArrayList.clear();
                            ratingAndReviewArrayList.add(ratingAndReviewBean.allReviews.get(0));
                            ratingAndReviewArrayList.add(ratingAndReviewBean.allReviews.get(1));
                            if (ratingAndReviewBean.allReviews.size() != 2) {
                                if (AppUtils2.isNotEmpty(productInfoBean.productId))
                                    tvReadAllReviews.setVisibility(View.VISIBLE);
                                else
                                    tvReadAllReviews.setVisibility(View.GONE);
                            } else {
                                tvReadAllReviews.setVisibility(View.GONE);
                            }
                        } else {
                            // With fewer than two reviews, the adapter is given the bean's own
                            // list rather than a copy.
                            ratingAndReviewArrayList = ratingAndReviewBean.allReviews;
                            tvReadAllReviews.setVisibility(View.GONE);
                        }

                        ratingAndReviewAdapter.setList(ratingAndReviewBean, ratingAndReviewArrayList, false);
                        // The adapter is only refreshed while the fragment is attached.
                        if (isAdded())
                            ratingAndReviewAdapter.notifyDataSetChanged();
                    } else {
                        tvReadAllReviews.setVisibility(View.GONE);
                    }
                } else
                    viewRlReviewAndRating.setVisibility(View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                viewRlReviewAndRating.setVisibility(View.GONE);
            }
        });

    }

    /**
     * This fills the rating texts, the circle, the per-star bars and the unboxing-videos strip
     * from ratingAndReviewBean. The caller only calls it when there is at least one rating or
     * review.
     */
    private void setUpRatingAndReviewBlock(View view) {

        StringBuilder ratingCountText = new StringBuilder();
        boolean hasRatingCount = false;


        if (AppUtils2.isNotEmpty(ratingAndReviewBean.averageRating)) {
            // A rating of "0" leaves the rating text and bars in their current state.
            if (!AppUtils2.formatDecimal(ratingAndReviewBean.averageRating).equalsIgnoreCase("0")) {
                tvRating.setText(AppUtils2.formatDecimal(ratingAndReviewBean.averageRating));
                tvRating.setVisibility(View.VISIBLE);
                tvRatingNew.setText(AppUtils2.formatDecimal(ratingAndReviewBean.averageRating));
                tvRatingNew.setVisibility(View.VISIBLE);
                try {
                    // The bars take their value from productInfoBean.averageRating, while the text
                    // above uses the review bean's averageRating.
                    productRating.setRating(NumberUtils.parseFloatOrZero(productInfoBean.averageRating));
                    productRating.setVisibility(View.VISIBLE);
                    ratingBarNew.setRating(NumberUtils.parseFloatOrZero(productInfoBean.averageRating));
                    ratingBarNew.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    productRating.setRating(0);
                    ratingBarNew.setRating(0);
                    LogUtils.logException(e);
                }

            }
        }

        if (ratingAndReviewBean.totalRatings > 0) {
            hasRatingCount = true;
            // For example, 12 ratings and 5 reviews produce "12 ratings | 5 reviews" in
            // tvRatingCountNew.
            tvProductRatingCount.setText(" ("+ratingAndReviewBean.totalRatings+")");
            tvProductRatingCount.setVisibility(View.VISIBLE);
            ratingCountText.append(ratingAndReviewBean.totalRatings+" ratings");
        } else {
            tvProductRatingCount.setVisibility(View.GONE);
        }
        if (ratingAndReviewBean.totalReviews > 0) {
            tvProductReviewCount.setText(ratingAndReviewBean.totalReviews + " Reviews");
            tvProductReviewCount.setVisibility(View.VISIBLE);
            // The divider separates the rating count from the review count, so it shows only when
            // both are present.
            if(hasRatingCount)
                ratingDivider.setVisibility(View.VISIBLE);
            else
                ratingDivider.setVisibility(View.GONE);

            ratingCountText.append(" | "+ratingAndReviewBean.totalReviews + " reviews");
        } else {
            tvProductReviewCount.setVisibility(View.GONE);
        }

        // With no ratings and no reviews the text is empty, and tvRatingCountNew keeps its
        // previous state.
        if (AppUtils2.isNotEmpty(ratingCountText.toString())) {
            tvRatingCountNew.setText(ratingCountText.toString());
            tvRatingCountNew.setVisibility(View.VISIBLE);
        }



        final Ratingbar rbFivestarDefault = (Ratingbar) view.findViewById(R.id.rb_fivestar_default);
        final Ratingbar rbFourstarDefault = (Ratingbar) view.findViewById(R.id.rb_fourstar_default);
        final Ratingbar rbThreestarDefault = (Ratingbar) view.findViewById(R.id.rb_threestar_default);
        final Ratingbar rbTwostarDefault = (Ratingbar) view.findViewById(R.id.rb_twostar_default);
        final Ratingbar rbOnestarDefault = (Ratingbar) view.findViewById(R.id.rb_onestar_default);
        final Ratingbar rbFivestar = (Ratingbar) view.findViewById(R.id.rb_fivestar);
        final Ratingbar rbFourstar = (Ratingbar) view.findViewById(R.id.rb_fourstar);
        final Ratingbar rbThreestar = (Ratingbar) view.findViewById(R.id.rb_threestar);
        final Ratingbar rbTwostar = (Ratingbar) view.findViewById(R.id.rb_twostar);
        final Ratingbar rbOnestar = (Ratingbar) view.findViewById(R.id.rb_onestar);
        final TextView tvFiveStarCount = (TextView) view.findViewById(R.id.tv_fivestarcount);
        final TextView tvFourStarCount = (TextView) view.findViewById(R.id.tv_fourstarcount);
        final TextView tvThreeStarCount = (TextView) view.findViewById(R.id.tv_threestarcount);
        final TextView tvTwoStarCount = (TextView) view.findViewById(R.id.tv_twostarcount);
        final TextView tvOneStarCount = (TextView) view.findViewById(R.id.tv_onestarcount);

        int sweepAnglePercentage = 0;
        if (AppUtils2.isNotEmpty(ratingAndReviewBean)) {
            // 72 is 360 / 5, so a 5.0 average sweeps the full circle. A 4.5 average gives 324
            // degrees, and the int cast drops any fraction.
            sweepAnglePercentage = (int) (ratingAndReviewBean.averageRating * 72);
        }
        // This uses the same 1500 ms as the per-star bars, so the circle and the bars finish
        // together.
        final CircleAngleAnimation animation = new CircleAngleAnimation(ratingCircle, sweepAnglePercentage);
        animation.setDuration(1500);
        ratingCircle.startAnimation(animation);

        if (AppUtils2.isNotEmpty(ratingAndReviewBean)) {
            tvCircleRating.setText("" + AppUtils2.formatDecimal(ratingAndReviewBean.averageRating));
        }

        final HashMap detailRating = ratingAndReviewBean.detailRating;
        // This must be computed from the map before the runnable runs, because the runnable
        // empties the map.
        final int maxRatingCount = returnMaxRatingCount(ratingAndReviewBean.detailRating);
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // The default bars are filled to the full width as background tracks. The
                    // coloured bars then animate over them in proportion to the largest count.
                    float mWidth = (float) rbFivestarDefault.getWidth();
                    rbFivestarDefault.setProgress(mWidth);
                    rbFivestarDefault.requestLayout();
                    rbFourstarDefault.setProgress(mWidth);
                    rbFourstarDefault.requestLayout();
                    rbThreestarDefault.setProgress(mWidth);
                    rbThreestarDefault.requestLayout();
                    rbTwostarDefault.setProgress(mWidth);
                    rbTwostarDefault.requestLayout();
                    rbOnestarDefault.setProgress(mWidth);
                    rbOnestarDefault.requestLayout();
                    Iterator iterator = detailRating.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();

                        // Keys are compared as strings "1" to "5". Any other key is skipped but
                        // still removed below.
                        if (entry.getKey().toString().equalsIgnoreCase((1 + ""))) {
                            tvOneStarCount.setText("" + entry.getValue());
                            LinearAnimation linearAnimation = new LinearAnimation(rbOnestar, returnBarProgress(maxRatingCount, entry.getValue(), mWidth));
                            linearAnimation.setDuration(1500);
                            rbOnestar.startAnimation(linearAnimation);
                        } else if (entry.getKey().toString().equalsIgnoreCase((2 + ""))) {
                            tvTwoStarCount.setText("" + entry.getValue());
                            LinearAnimation linearAnimation = new LinearAnimation(rbTwostar, returnBarProgress(maxRatingCount, entry.getValue(), mWidth));
                            linearAnimation.setDuration(1500);
                            rbTwostar.startAnimation(linearAnimation);
                        } else if (entry.getKey().toString().equalsIgnoreCase((3 + ""))) {
                            tvThreeStarCount.setText("" + entry.getValue());
                            LinearAnimation linearAnimation = new LinearAnimation(rbThreestar, returnBarProgress(maxRatingCount, entry.getValue(), mWidth));
                            linearAnimation.setDuration(1500);
                            rbThreestar.startAnimation(linearAnimation);
                        } else if (entry.getKey().toString().equalsIgnoreCase((4 + ""))) {
                            tvFourStarCount.setText("" + entry.getValue());
                            LinearAnimation linearAnimation = new LinearAnimation(rbFourstar, returnBarProgress(maxRatingCount, entry.getValue(), mWidth));
                            linearAnimation.setDuration(1500);
                            rbFourstar.startAnimation(linearAnimation);
                        } else if (entry.getKey().toString().equalsIgnoreCase((5 + ""))) {
                            tvFiveStarCount.setText("" + entry.getValue());
                            LinearAnimation linearAnimation = new LinearAnimation(rbFivestar, returnBarProgress(maxRatingCount, entry.getValue(), mWidth));
                            linearAnimation.setDuration(1500);
                            rbFivestar.startAnimation(linearAnimation);
                        }
                        // Each entry is removed once drawn, which empties the bean's own
                        // detailRating map. A second run over the same bean finds no entries, and
                        // the count labels and bars keep their earlier values. maxRatingCount is
                        // taken at 356, before this runnable is posted, so the removal does not
                        // affect it.
                        iterator.remove();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Posting queues the runnable until after the pending layout pass, so getWidth() returns
        // the measured bar width rather than 0.
        rbFivestarDefault.post(runnable);
        rbProductRating.setRating(ratingAndReviewBean.averageRating);
        tvRatingCounts.setText(ratingAndReviewBean.totalRatings + " Ratings");
        tvReviewCounts.setText(ratingAndReviewBean.totalReviews + " Reviews");


        if (productInfoBean.unBoxingVideosBeanArrayList.size() > 0) {
            ll_unBoxingVideos.setVisibility(View.VISIBLE);
            unBoxingVideosHeader.setText("Customer images and videos");

            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            UnBoxingVideosAdapter unBoxingVideosAdapter = new UnBoxingVideosAdapter(getActivity(), productInfoBean.unBoxingVideosBeanArrayList);
            unBoxingVideosThumbnail.setLayoutManager(layoutManager);
            unBoxingVideosThumbnail.setAdapter(unBoxingVideosAdapter);

        } else {
            ll_unBoxingVideos.setVisibility(View.GONE);
        }


    }

    private int returnBarProgress(final int maxRatingCount, final Object ratingCount, final float mWidth) {
        // This reduces to count / max * width. For example, a max of 200, a count of 50 and a
        // width of 400 give 25% and a progress of 100. When the max is 0, 0f / 0 is NaN and the
        // int cast yields 0, so the bar stays empty.
        float amountReduced = ((float) NumberUtils.parseFloatOrZero(ratingCount.toString()) / maxRatingCount) * 100;
        return (int) (amountReduced / 100 * mWidth);
    }


    /**
     * Returns the largest per-star count, or 0 for an empty map. It is the denominator for every
     * bar's length.
     */
    private int returnMaxRatingCount(HashMap<String, Integer> detailRating) {
        int max = 0;
        for (Map.Entry entry : detailRating.entrySet()) {
            if (max < NumberUtils.parseIntOrZero(entry.getValue().toString()))
                max = NumberUtils.parseIntOrZero(entry.getValue().toString());
        }
        return max;
    }

    /**
     * Requests sponsored products only when both the leaf category and productId are present.
     */
    private void setUpSponsoredBlock() {
        // Without an activity, neither the request nor the adapter can be built.
        if (activity == null) {
            return;
        }
        try {
            if (AppUtils2.isNotEmpty(productInfoBean.leafCategoryId) &&
                    AppUtils2.isNotEmpty(productId)
             ) {
                ProductDetailUtils.getInstance(activity).getSponsoredProductData(productInfoBean.showInHouseAdzone,
                        activity, productInfoBean.leafCategoryId, productId, new NetworkRequestListener<ArrayList<SponseredProductsBean>>() {
                    @Override
                    public void onResponse(ArrayList<SponseredProductsBean> sponseredProductsBeen, int errorCode) {
                        // A nonzero errorCode or an invalid list leaves the sponsored block in its
                        // current state.
                        if (!AppUtils2.isNotEmpty(sponseredProductsBeen) || errorCode != 0)
                            return;
                        displaySponsoredBlock(sponseredProductsBeen, rvCbnxAds, viewllCbnxAds);
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Binds the sponsored list and makes its container visible. Unless it is an in-house ad zone,
     * it also arranges one-time impression tracking.
     */
    private void displaySponsoredBlock(final ArrayList<SponseredProductsBean> sponseredProductsBeen, final RecyclerView rvSponsordProducts, View viewRlCbnxAds) {
        if (!AppUtils2.isNotEmpty(sponseredProductsBeen)) {
            return;
        }
        SponsoredProductAdapter mRecyclerviewSponsoredProductAdapter = new SponsoredProductAdapter(activity, sponseredProductsBeen, productInfoBean.showInHouseAdzone);


        CommonUtils.setRecyclerViewLayoutManager(activity, rvSponsordProducts, 1);
        rvSponsordProducts.setAdapter(mRecyclerviewSponsoredProductAdapter);

        viewRlCbnxAds.setVisibility(View.VISIBLE);

        // In-house ad zones are shown but get no impression tracking.
        if (productInfoBean.showInHouseAdzone) {
            return;
        }


        // Impressions are sent on the first scroll that brings the list into view, not when the
        // list is displayed.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                try {
                    Rect visibleRect = new Rect();
                    nestedScrollView.getHitRect(visibleRect);
                    // This is true as soon as any part of the sponsored list is within the visible
                    // area.
                    if (rvSponsordProducts.getLocalVisibleRect(visibleRect)) {
                        if (!isSponsordProductTracked) {
                            // The flag is set before the loop, so a tracker that throws is not
                            // retried on later scrolls. The listener is never removed and keeps
                            // firing, but this guard stops any repeat tracking.
                            isSponsordProductTracked = true;
                            for (int i = 0; i < sponseredProductsBeen.size(); i++) {
                                try {
                                    // Each impression is tracked in its own try block, so one
                                    // failing tracker does not stop the rest.
                                    UrlOpener.openUrl(sponseredProductsBeen.get(i).impTracker, activity, true);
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
        });
    }

    /**
     * The medium-rectangle logo background stays visible until an ad draws over it.
     */
    private void loadGoogleAd(final View view) {
        PublisherAdView adView = view.findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        adView.setBackgroundResource(R.drawable.ad_default_veldania_logo_medium_rectangle);

        // Loading and failing both restore normal descendant focus on the page root, so focus
        // behaves the same whatever the ad outcome.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ((ViewGroup) view.findViewById(R.id.rl_product_detail)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                ((ViewGroup) view.findViewById(R.id.rl_product_detail)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        });

        try {
            PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();
            // The product's website link is sent as the ad content URL when it is valid. Otherwise
            // the mobile site root is sent.
            if (productInfoBean != null && AppUtils2.isNotEmpty(productInfoBean.websiteLink)) {
                adRequest.setContentUrl(productInfoBean.websiteLink);
            } else {
                adRequest.setContentUrl("https://m.veldania.com");
            }
            adView.loadAd(adRequest.build());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The container is made visible before the ad request starts, so the placeholder shows while
     * loading.
     */
    private void loadAd(View view) {
        adViewLayout.setVisibility(View.VISIBLE);
        try {
            loadGoogleAd(view);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void setRecommendationProductOnOOS() {
        // This runs only when buy-now is disabled and the fragment still has an activity.
        if (productInfoBean.enableBuyNow || activity == null) return;
        try {
            if (AppUtils2.isNotEmpty(productInfoBean.leafCategoryId) && AppUtils2.isNotEmpty(productInfoBean.productId)) {
                // These defaults are sent when the price or rating text is empty: lower bound 0,
                // upper bound 1000000, ratings 0.
                String up = "1000000";
                String lp = "0";
                String ur = "0";
                // price range: half to double the displayed price
                if (tvThirdPrice != null && tvThirdPrice.getText().length() > 0) {
                    // Integer division rounds the lower bound down. For example, a price of 499
                    // gives lp 249 and up 998. Text that is not a plain integer after the symbol
                    // is stripped throws here, and the outer catch then skips the whole request.
                    lp = String.valueOf(Integer.parseInt(getProductPrice(tvThirdPrice).replace(",", "")) / 2);
                    up = String.valueOf(Integer.parseInt(getProductPrice(tvThirdPrice).replace(",", "")) * 2);
                }
                if (tvRatingCounts != null && tvRatingCounts.getText().length() > 0) {
                    // Only the " Ratings" suffix is removed, so the rest of the label is sent as
                    // the ur value.
                    ur = tvRatingCounts.getText().toString().trim().replace(" Ratings", "");
                }
                String url = ServiceUrls.personalizationBoxUrl + "BEST_SELLER&pid=" + productInfoBean.leafCategoryId + "&lp=" + lp + "&up=" + up + "&ur=" + ur + "&cat_type=1&" + "user_id=" + PrefsHelper.getString(getContext(), "user_id", "");
                PersonalizeProductsUtils.getInstance().personalizeRecommendationNetworkRequest(activity, url,
                        new PersonalizeListener<PersonalizeParentBean>() {
                            @Override
                            public void loadPersonalizeBlock(PersonalizeParentBean object) {
                                displayRecommendationBlock(object);
                            }
                        });
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void displayRecommendationBlock(PersonalizeParentBean personalizeParentBean) {
        // An invalid response leaves the views untouched. Each valid call appends another block,
        // so repeated calls stack up.
        if (!AppUtils2.isNotEmpty(personalizeParentBean) || !AppUtils2.isNotEmpty(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
            return;
        }
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, null);
        RecyclerView mRecyclerView = view.findViewById(R.id.recyclerview);
        TextView tvHeader = view.findViewById(R.id.tv_header);
        tvHeader.setText(activity.getResources().getString(R.string.similar_products));
        llRecommendationOOS.addView(view);
        llRecommendationOOS.setVisibility(View.VISIBLE);
        PersonalizeTrackerBean trackerBean = getTrakerBean(productInfoBean.productId, "BEST_SELLER", "PDP");
        PersonalizeProductAdapter blockAdapter = new PersonalizeProductAdapter(getActivity(), personalizeParentBean, trackerBean);
        CommonUtils.setRecyclerViewLayoutManager(activity, mRecyclerView, 1);
        mRecyclerView.setAdapter(blockAdapter);
    }


    private void setFeatureRecommendation() {
        if (productInfoBean.productId == null || activity == null) return;
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<List<FeatureRecommendationBean>>() {
            @Override
            public List<FeatureRecommendationBean> parseData(String s) throws JSONException {
                // This returns null only if the parser throws past its own catch.
                try {
                    List<FeatureRecommendationBean> beanList = parseFeatureRecommendationData(s);
                    return beanList;
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(List<FeatureRecommendationBean> featureRecommendationBeanList) {
                // Only the first bean is read, and the parser never produces more than one.
                if (AppUtils2.isNotEmpty(featureRecommendationBeanList) && AppUtils2.isNotEmpty(featureRecommendationBeanList.get(0).getFiltersJonArray())) {
                    List<FilterArray> filterList = featureRecommendationBeanList.get(0).getFiltersJonArray();
                    for (int i = 0; i < filterList.size(); i++) {
                        String title = featureRecommendationBeanList.get(0).getFiltersJonArray().get(i).getTitle();
                        String filterString = featureRecommendationBeanList.get(0).getFiltersJonArray().get(i).getFilterString();
                        String mainCategoryId = featureRecommendationBeanList.get(0).getMainCategoryId();
                        String mainCategorySeoPath = featureRecommendationBeanList.get(0).getMainCategorySeoPath();
                        // The arguments go in crossed over. The API URL built below fills the url
                        // parameter that drives the network request, and this SEO path fills
                        // categoryUrl, which only the adapter receives.
                        String url = mainCategorySeoPath + "?" + filterString;
                        String categoryUrl = ServiceUrls.categoryUrl + mainCategoryId + "&" + filterString + "&user_id=" + PrefsHelper.getString(getContext(), "user_id", "");
                        // The loop index is 0-based here. The block and its click handling shift
                        // it to 1-based.
                        displayFeaturedRecommendation(activity, categoryUrl, title, i, url);
                    }
                }
            }

            // A failed request leaves the container as it is, with no featured blocks added.
            @Override
            public void onError(VolleyError error) {
            }
        };
        String internalId = productInfoBean.productId;
        String url = ServiceUrls.featureRecommendationUrl + internalId + "&user_id=" + PrefsHelper.getString(getContext(), "user_id", "");
        NetworkRequest request = new NetworkRequest<>(activity, String.class, responseListener);
        request.setRequestMethod(Request.Method.GET);
        request.execute(url);

    }

    /**
     * This always returns a list, never null. The list is empty if the JSON is missing or fails to
     * parse, and otherwise holds exactly one bean. Filter entries keep their response order.
     */
    private List<FeatureRecommendationBean> parseFeatureRecommendationData(String result) {
        List<FeatureRecommendationBean> featureRecommendationBeanList = new ArrayList<>();
        try {
            JSONObject jsonObject = JsonUtils.parseJsonObject(result);
            if (jsonObject != null) {
                FeatureRecommendationBean bean = new FeatureRecommendationBean();
                List<FilterArray> filtersJonArray = new ArrayList<>();
                bean.status = JsonUtils.optString("status", jsonObject);
                bean.message = JsonUtils.optString("msg", jsonObject);
                bean.mainCategoryId = JsonUtils.optString("main_category_id", jsonObject);
                bean.mainCateoryName = JsonUtils.optString("main_cateory_name", jsonObject);
                bean.mainCategorySeoPath = JsonUtils.optString("main_category_seo_path", jsonObject);
                JSONArray filters = JsonUtils.getJsonArray("filters", jsonObject);
                if (filters != null && filters.length() > 0) {
                    for (int i = 0; i < filters.length(); i++) {
                        FilterArray filterArray = new FilterArray();
                        JSONObject json = JsonUtils.optJsonObjectAt(i, filters);
                        filterArray.title = JsonUtils.optString("title", json);
                        filterArray.filterParam = JsonUtils.optString("filter_param", json);
                        filterArray.filterValue = JsonUtils.optString("filter_value", json);
                        filterArray.sortBy = JsonUtils.optString("sort_by", json);
                        filterArray.sortOrder = JsonUtils.optString("sort_order", json);
                        filterArray.fsrc = JsonUtils.optString("fsrc", json);
                        filterArray.filterString = JsonUtils.optString("filter_string", json);
                        filtersJonArray.add(filterArray);
                    }
                }
                bean.filtersJonArray = filtersJonArray;
                featureRecommendationBeanList.add(bean);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return featureRecommendationBeanList;
    }

    /**
     * Adds one collapsible block per filter and starts its product request. The block is added
     * before the request starts, so child index i stays equal to filter index i even when
     * responses arrive out of order. onClick relies on that.
     */
    void displayFeaturedRecommendation(final Activity activity, String url, String title, int position, String categoryUrl) {
        try {
            View view = activity.getLayoutInflater().inflate(R.layout.layout_featured_recommendation, null);
            RecyclerView rvFeaturedRecommendation = view.findViewById(R.id.rv_featured_recommendation);
            RelativeLayout rlFeaturedRecommendation = view.findViewById(R.id.rl_featured_recommendation_block);
            LinearLayout llFeaturedRecommendation = view.findViewById(R.id.ll_featured_recommendation_block);
            TextView tvTitle = view.findViewById(R.id.tv_personalize_title);
            // Each block is shown expanded before its data arrives. It is hidden again below if
            // the response has no products.
            llFeatureRecommendation.addView(view);
            llFeatureRecommendation.setVisibility(View.VISIBLE);
            rlFeaturedRecommendation.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 0, 0, 0);
            llFeaturedRecommendation.setLayoutParams(llp);
            AppUtils2.dpToPxTyped(activity, 2.0F);
            rvFeaturedRecommendation.setVisibility(View.VISIBLE);
            rlFeaturedRecommendation.setBackgroundColor(ContextCompat.getColor(activity, R.color.teal_shade1));
            PersonalizeProductsUtils.getInstance().personalizeFeatureRecommendationNetworkRequest(activity, url, title, position,
                    new FeaturedRecommendationListner() {
                        @Override
                        public void loadPersonalizeBlock(Object object, String title, int position) {
                            PLPApiBean plpApiBean = (PLPApiBean) object;
                            // An empty or missing product list hides only this block, and the
                            // other tabs stay in place.
                            if (!AppUtils2.isNotEmpty(plpApiBean) || !AppUtils2.isNotEmpty(plpApiBean.productList) || !(plpApiBean.productList.size() > 0)) {
                                view.setVisibility(View.GONE);
                                return;
                            }
                            view.setVisibility(View.VISIBLE);
                            FeaturedRecommendationAdapter adapter = new FeaturedRecommendationAdapter(activity, plpApiBean.productList, position + 1, categoryUrl);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                            rvFeaturedRecommendation.setLayoutManager(layoutManager);
                            rvFeaturedRecommendation.setAdapter(adapter);
                        }
                    });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    View.OnClickListener onClick(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // This works like an accordion: tapping a tab toggles its own list and
                    // collapses every other one. A teal background marks an expanded block and
                    // white marks a collapsed one.
                    int n = llFeatureRecommendation.getChildCount();
                    for (int i = 0; i < n; i++) {
                        View v = llFeatureRecommendation.getChildAt(i);
                        RecyclerView rvFeaturedRecommendation = v.findViewById(R.id.rv_featured_recommendation);
                        RelativeLayout rlFeaturedRecommendation = v.findViewById(R.id.rl_featured_recommendation_block);

                        // Tab positions are 1-based because the adapter gets position + 1. For
                        // example, position 1 matches child 0, and tracking records it as
                        // "Feature_1Tab".
                        if (position == i + 1) {
                            if (rvFeaturedRecommendation.getVisibility() != View.VISIBLE) {
                                rvFeaturedRecommendation.setVisibility(View.VISIBLE);
                                rlFeaturedRecommendation.setBackgroundColor(ContextCompat.getColor(activity, R.color.teal_shade1));

                            } else {
                                rvFeaturedRecommendation.setVisibility(View.GONE);
                                rlFeaturedRecommendation.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                            }
                        } else {
                            rlFeaturedRecommendation.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                            rvFeaturedRecommendation.setVisibility(View.GONE);
                        }
                    }
                    try {
                        Map<String, String> data = new HashMap<>();
                        data.put("appAttribution", "Recommendations|Feature_" + position + "Tab|PDP");
                        OmnitureTrackingHelper.trackAction(getActivity(), "Recommendations", data);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sheet is dismissed on pause so it does not stay on screen after the fragment stops
        // being active.
        if (bottomVariantSheet != null) {
            bottomVariantSheet.dismiss();
        }
    }

    void setStripBlock() {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<List<DealsBean>>() {
            @Override
            public List<DealsBean> parseData(String json) {
                // Null or invalid JSON yields null, and onResponse then shows nothing.
                if (AppUtils2.isNotEmpty(json)) {
                    try {
                        return HomeParser.parseDeals(new JSONArray(json), false);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                return null;
            }

            @Override
            public void onResponse(List<DealsBean> list) {
                // The strip stays hidden unless at least one deal was parsed.
                if (AppUtils2.isNotEmpty(list) && !list.isEmpty()) {
                    displayNewPromo(list);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        // If no zone is stored, the zone code defaults to "0000". A missing city id or user id is
        // sent as an empty string.
        String url = ServiceUrls.newDealsUrl + "6841&zone=" + PrefsHelper.getString(getActivity(), Constants.currentZoneCode, "0000") + "&sc_p=" + PrefsHelper.getString(activity, Constants.currentCityId, "") + "&user_id=" + PrefsHelper.getString(getActivity(), "user_id", "");
        NetworkRequest request = new NetworkRequest<>(activity, String.class, responseListener);
        request.setRequestMethod(Request.Method.GET);
        request.execute(url);
    }

    void displayNewPromo(List<DealsBean> beans) {
        // Responses that arrive after the fragment has lost its activity are dropped.
        if (getActivity() == null)
            return;
        CustomRVStripsAdapter customRVStripsAdapter;

        viewLLPromoStripBlock.setVisibility(View.VISIBLE);
        customRVStripsAdapter = new CustomRVStripsAdapter(getActivity(), beans, 1001, 0, "", "", "");

        CommonUtils.setRecyclerViewLayoutManager(activity, rvPromoStrip, RecyclerView.VERTICAL);
        rvPromoStrip.setAdapter(customRVStripsAdapter);

        // The refresh runs only while the fragment is attached.
        if (isAdded())
            customRVStripsAdapter.notifyDataSetChanged();
    }

    /**
     * Wishlist, share and read-all-reviews first check connectivity and stop with a toast when
     * offline.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // Slides the customer-also-viewing block away.
                CommonUtils.slideAnimation(viewRlCustomerAlsoViewing, 2, 1500);
                break;
            case R.id.img_wishlist:
                if (!AppUtils2.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                    return;
                }
                // The icon is swapped for a spinner while the wishlist request is in flight.
                addWishList(true);
                ivWishlist.setVisibility(View.INVISIBLE);
                pbWishlist.setVisibility(View.VISIBLE);

                break;
            case R.id.img_similar:
                similarClick(view);
                break;
            case R.id.btn_buynow:
                // The button label doubles as state; once it reads go_to_cart, a tap opens the
                // cart instead of buying again.
                if (!btnBuyNow.getText().toString().equalsIgnoreCase(getString(R.string.go_to_cart))) {
                    isWarrentyAdd = false;
                    actionBuyNow(productInfoBean.productId);
                    showNextVariant = true;
                } else {
                    CartFragment cartFragment = new CartFragment();
                    ((VeldaniaBaseActivity) activity).addFragment(cartFragment, "cart");
                }
                break;
            case R.id.btn_add_to_cart:
                // Likewise, once the label reads shop_more, a tap opens the listing of the
                // product's leaf category instead of adding to cart.
                if (!btnAddToCart.getText().toString().equalsIgnoreCase(getString(R.string.shop_more))) {
                    isWarrentyAdd = false;
                    actionAddToCart(productInfoBean.productId, true);
                    showNextVariant = true;
                } else {
                    String categoryId = productInfoBean.leafCategoryId;
                    LogUtils.logDebugTag("DS", "NEW PLP code Cat_ID=" + categoryId);
                    String url = ServiceUrls.categoryUrl + categoryId;
                    GetProductHelperBean helperBean = new GetProductHelperBean();
                    helperBean.baseUrlType = "category";
                    helperBean.baseUrl = url;
                    helperBean.isOpenNewPLP = true;
                    helperBean.extraVal = categoryId + "";
                    PLPNetworkUtils.getInstance(getActivity()).getProduct(getActivity(), helperBean, null);
                }
                break;
            case R.id.img_share:
                if (!AppUtils2.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                    return;
                }
                shareProduct();
                shake(view);
                break;
            case R.id.btn_check_delivery:
                checkDeliveryClick();
                break;
            case R.id.btn_invite_now:
                boolean loginstatus = loginCheck("is_from_get_friends_like_invite");
                if (loginstatus) {
                    mProgress = LoadingDialog.show(activity);
                    getLikesInviteNowMessage();
                }
                // Tracking is sent whether or not the user is logged in.
                getLikeDiscountTracking("appattribution", "LDF|INVITE NOW");

                break;
            case R.id.btn_like_now:
                boolean loginstatusN = loginCheck("is_from_get_friends_like_now");
                if (loginstatusN) {
                    checkForUserPhoneVerification();
                }
                getLikeDiscountTracking("appattribution", "LDF|LIKE NOW");
                break;
            case R.id.tv_liked_count_message:
                boolean loginstatusD = loginCheck("is_from_get_friends_liker_list");
                if (loginstatusD) {
                    mProgress = LoadingDialog.show(activity);
                    getLikerList();
                }
                getLikeDiscountTracking("appattribution", "LDF|LIKER LIST");
                break;
            case R.id.btn_show_offer:
                // Sends the get-likes offer path to HomeActivity as intent data.
                Intent spread_discount_link = new Intent(activity, HomeActivity.class);
                spread_discount_link.setData(Uri.parse("get-likes-get-discount-1"));
                activity.startActivity(spread_discount_link);
                getLikeDiscountTracking("appattribution", "LDF|SHOW OFFER");
                break;
            case R.id.tv_read_all_reviews:
                if (!AppUtils2.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                    return;
                }
                Bundle productInfo = new Bundle();
                productInfo.putString("product_id", productInfoBean.productId);
                productInfo.putString("product_name", productInfoBean.productName);
                // Without an image the bundle simply lacks product_image_url and the reviews
                // screen still opens.
                try {
                    productInfo.putString("product_image_url", productInfoBean.imageUrls[0]);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                Intent ratingAndReviewIntent = new Intent(activity, RatingAndReviewActivity.class);
                ratingAndReviewIntent.putExtra("product_info", productInfo);
                startActivity(ratingAndReviewIntent);
                Map<String, Object> hashMap = new Hashtable<>();
                hashMap.put("appClick", "Read All Review");
                OmnitureTrackingHelper.trackAction(activity, "Product detail share tapped", hashMap);
                break;
            case R.id.rl_easy_returns_info_normal:
            case R.id.iv_infoEasyReturnsNormal:
                showReturnInfoPopUp();
                break;
            case R.id.rl_easy_returns_info_default:
            case R.id.iv_infoEasyReturnsDefault:
                showReturnInfoPopUp();
                break;
            case R.id.rl_review_block:
                // Target is the top of the review block plus one screen height.
                nestedScrollView.scrollTo(nestedScrollView.getScrollX(), viewRlReviewAndRating.getTop() + CommonUtils.getScreenHeightDimension(activity));
                break;
            case R.id.tv_change_pincode:
                viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);//To hide easy return info Pop up if open
                llChangePincodeBlock.setVisibility(View.GONE);
                llCheckDeliveryBox.setVisibility(View.VISIBLE);
                String pincode = PrefsHelper.getString(activity, Constants.pincodeForZone, "");
                etCheckDelivery.setText(pincode);
                etCheckDelivery.setSelection(pincode.length() - 1);
                if (AppUtils2.isNotEmpty(pincode))
                    btnCheckDelivery.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
                break;
            case R.id.tv_appliedcb:
            case R.id.iv_cb_info:
                showToolTip();
                break;
            case R.id.iv_pdp_vip_gold_info:
            case R.id.tv_pdp_vip_gold:
                showToolTipForGold();
                break;
            case R.id.tv_pdp_emi_options:
                Intent emiOpetionsIntent = new Intent(activity, EMIDetailActivity.class);
                Bundle emiOptionsBundle = new Bundle();
                emiOptionsBundle.putParcelable("emi_options", emiBean);
                emiOpetionsIntent.putExtra("emi_options_bundle", emiOptionsBundle);
                startActivity(emiOpetionsIntent);
                break;
            case R.id.card_view_refer_n_earn:
                ((VeldaniaBaseActivity) getActivity()).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);
                break;
            default:
        }
    }

    private void addWishList(boolean isAddToWishList) {
        List<WishlistBean> list = new ArrayList<>();
        WishlistBean bean = new WishlistBean();
        bean.product_id = productInfoBean.productId;
        list.add(bean);

        // Tapping the heart toggles it: a product already in Constants.wishlistIdList is removed,
        // otherwise it is added. With isAddToWishList false it always adds.
        if (AppConfig.WishlistIds.contains(productInfoBean.productId) && isAddToWishList) {
            CartUtils.removeToWishList(activity, bean, this, -1);
        } else {
            CartUtils.addToWishList(activity, list, this, -1, "PDP");
        }
    }

    /**
     * Returns false after sending the user to login; callers act only on true.
     */
    private boolean loginCheck(String caller) {
        boolean loginStatus = PrefsHelper.getBoolean(activity, "login_status_new", false);
        if (!loginStatus) {
            takeMeToLogin(caller);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Login is started from the host activity, so the result for request codes 110, 111, 112 and
     * 117 arrives in the activity's onActivityResult, not this fragment's. An unknown caller
     * starts nothing.
     */
    private void takeMeToLogin(String caller) {
        Intent getLikeIntent = new Intent(activity, LoginActivity.class);
        if (caller.equalsIgnoreCase("is_from_get_friends_liker_list")) {
            getLikeIntent.putExtra("is_from_get_friends_liker_list", true);
            activity.startActivityForResult(getLikeIntent, 111);
        } else if (caller.equalsIgnoreCase("is_from_get_friends_like_invite")) {
            getLikeIntent.putExtra("is_from_get_friends_like_invite", true);
            activity.startActivityForResult(getLikeIntent, 110);
        } else if (caller.equalsIgnoreCase("is_from_get_friends_like_now")) {
            getLikeIntent.putExtra("is_from_get_friends_like_now", true);
            activity.startActivityForResult(getLikeIntent, 112);
        } else if (caller.equalsIgnoreCase("is_from_insurance")) {
            getLikeIntent.putExtra("is_from_insurance", true);
            activity.startActivityForResult(getLikeIntent, 117);
        }
    }

    private void checkDeliveryClick() {
        try {
            viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);
            String pinCode = etCheckDelivery.getText().toString();
            pinCode = pinCode == null ? "" : pinCode.trim();
            if (pinCode.equals("")) {
                Toast.makeText(activity, "Please enter the pincode", Toast.LENGTH_SHORT).show();
            } else {
                // Only the trimmed length is checked here; a 6-character value goes to the zone
                // lookup as is.
                if (pinCode.length() != 6) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.pin_code_must_be_6_digit), Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences pref = PrefsHelper.getPrefs(activity);
                    SharedPreferences.Editor editor = pref.edit();
                    // Final copy so the anonymous listener can use it.
                    final String pincode = pinCode;
                    editor.putString(Constants.pincodeForZone, pinCode);
                    btnCheckDelivery.setVisibility(View.GONE);
                    pbCheckDelivery.setVisibility(View.VISIBLE);
                    NetworkRequests.applyPincode(activity, pincode, false, new ZoneLisner() {
                        @Override
                        public void onZoneReceived() {
                            checkDeliveryForPincode(pincode);
                        }

                        @Override
                        public void onZoneError() {
                            pbCheckDelivery.setVisibility(View.GONE);
                            btnCheckDelivery.setVisibility(View.VISIBLE);
                        }
                    });
                    // The pincode is saved before the zone lookup answers, so it stays stored even
                    // if onZoneError runs.
                    editor.apply();
                    tvPincode.setText(pinCode);
                    // COD and shipping rows are hidden while the new pincode is checked; nothing
                    // in this method shows them again.
                    rlCod.setVisibility(View.GONE);
                    rlShippingCharge.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            LogUtils.logException(e);
            btnCheckDelivery.setVisibility(View.VISIBLE);
            pbCheckDelivery.setVisibility(View.GONE);
        }

    }

    public void shake(View view) {
        Animation shake = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.shake);
        view.startAnimation(shake);
    }

    private void shareProduct() {
        final Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        String subject = null;
        try {
            subject = productInfoBean.socialShareMsg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Subject may be null when the product has no share message.
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        try {
            // The price comes from the displayed text of tvThirdPrice, so it matches what the user
            // sees.
            i.putExtra(android.content.Intent.EXTRA_TEXT, productInfoBean.productName + " For ₹" + getProductPrice(tvThirdPrice) + "\n" + productInfoBean.websiteLink);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            String imageUrl = "";
            try {
                imageUrl = productInfoBean.imageUrls[0];
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // Volley's ImageLoader calls onResponse inside get(), without a picture unless it is
            // cached, then again once it is downloaded. The chooser is started once the picture is
            // on the intent, or with text only if the image cannot be loaded.
            VolleySingleton.getInstance(activity).getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (isImmediate && response.getBitmap() == null)
                        return;
                    try {
                        // A fixed file name, so every share overwrites the same file in the
                        // external cache directory.
                        String productImgPath = "/product.jpg";
                        FileUtils.saveBitmap(response.getBitmap(), new File(activity.getExternalCacheDir() + productImgPath));
                        // The authority has to match the one declared for the FileProvider, or
                        // getUriForFile throws and the share goes out as text only.
                        Uri uri = FileProvider.getUriForFile(activity, "com.veldania.fileprovider", new File(activity.getExternalCacheDir() + productImgPath));
                        if (uri != null) {
                            i.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        i.setType("image/jpg");
                        // Without this grant the receiving app cannot open the content URI.
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String ratingStars = "";
                        try {
                            ratingStars = AppUtils2.buildStarRating(NumberUtils.parseFloatOrZero(productInfoBean.averageRating));
                            // Prepends the star string to the text already set above; if the
                            // rating can't be parsed, the text is put back unchanged.
                            ratingStars += i.getExtras().getString(android.content.Intent.EXTRA_TEXT);
                        } catch (Exception e) {
                            ratingStars = i.getExtras().getString(android.content.Intent.EXTRA_TEXT);
                        }
                        i.putExtra(android.content.Intent.EXTRA_TEXT, ratingStars);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    } finally {
                        if (isAdded())
                            startActivity(Intent.createChooser(i, "Share via"));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (isAdded())
                        startActivity(Intent.createChooser(i, "Share via"));
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
            startActivity(Intent.createChooser(i, "Share via"));
        }
    }


    /**
     * metaCat must appear as an entry in the comma-separated preference list, compared after
     * trimming. For example, a list "12, 34" with metaCat "34" shows the strip. An empty metaCat
     * or list shows nothing.
     */
    private void showPromoStripBlock() {
        if (AppUtils2.isNotEmpty(metaCat)) {
            String metaCatListPdp = PrefsHelper.getString(activity, "meta_cat_pdp_strip", "");
            if (AppUtils2.isNotEmpty(metaCatListPdp)) {
                String[] metacatArray = metaCatListPdp.split(",");
                boolean isStripMetaCat = false;
                for (int i = 0; i < metacatArray.length; i++) {
                    if (metacatArray[i].trim().equals(metaCat)) {
                        isStripMetaCat = true;
                        break;
                    }
                }
                if (isStripMetaCat)
                    setStripBlock();
            }
        }
    }

    /**
     * Runs only when the pers_enable_PDP_android flag is set, and asks for up-sells of this one
     * product.
     */
    private void showUpSellingBlock() {
        if (PrefsHelper.getBoolean(activity, "pers_enable_PDP_android", false)) {
            String[] productIdList = new String[1];
            productIdList[0] = productId;
            PersonalizeProductsUtils.getInstance().personalizeUpSellingRequest(activity, productIdList, new PersonalizeListener<PersonalizeUpSellParentBean>() {
                @Override
                public void loadPersonalizeBlock(PersonalizeUpSellParentBean personalizeParentBean) {
                    // The block is shown only when the response and its up-sell list are both
                    // present.
                    if (AppUtils2.isNotEmpty(personalizeParentBean) && AppUtils2.isNotEmpty(personalizeParentBean.upSellingResBeanList))
                        displayUpSellingBlock(personalizeParentBean);
                }
            });
        }
    }

    private void showPersonalisedBlock() {
        PersonalizeProductsUtils.getInstance().personalizeNetworkRequest(activity, productId, "PDP", new PersonalizeListener<PersonalizeParentBean>() {
            @Override
            public void loadPersonalizeBlock(PersonalizeParentBean personalizeParentBean) {
                // The is_combo_enable flag picks the combo layout over the plain recommendation
                // list.
                if (PrefsHelper.getBoolean(activity, "is_combo_enable", false))
                    displayComboPersonalizeBlock(personalizeParentBean);
                else displayPersonalisedBlock(personalizeParentBean);
                try {
                    Hashtable<String, Object> eventMap = new Hashtable<String, Object>();
                    // The A/B flag is read from the first product; an empty or missing list throws
                    // here and the tracking call is skipped.
                    eventMap.put("myapp.newserverAB", ((PersonalizeProductBean) personalizeParentBean.getPersonalizeProductBeanArrayList().get(0)).abFlag);
                    OmnitureTrackingHelper.trackAction(getContext(), "personalize_ab", eventMap, true);
                } catch (Exception e) {
                    LogUtils.logDebug(e.toString());
                }

            }
        });
    }

    /**
     * Shows nothing unless the response and its product list are both present.
     */
    private void displayPersonalisedBlock(PersonalizeParentBean personalizeParentBean) {
        if (AppUtils2.isNotEmpty(personalizeParentBean) && AppUtils2.isNotEmpty(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
            // Inflated without a parent and appended, so each call adds another block below the
            // ones already in llPersonalisedBlock.
            View cartListItemView = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, null);
            RecyclerView personalizedProductRecyclerView = (RecyclerView) cartListItemView.findViewById(R.id.recyclerview);
            TextView tvHeader = (TextView) cartListItemView.findViewById(R.id.tv_header);
            tvHeader.setText(personalizeParentBean.getBlockTitle());
            llPersonalisedBlock.addView(cartListItemView);
            llPersonalisedBlock.setVisibility(View.VISIBLE);

            PersonalizeTrackerBean personalizeTrackerBean = getTrakerBean(productId, "ALSO_BOUGHT", "PDP");
            PersonalizeProductAdapter adapter = new PersonalizeProductAdapter(getActivity(), personalizeParentBean, personalizeTrackerBean);
            CommonUtils.setRecyclerViewLayoutManager(activity, personalizedProductRecyclerView, 1);
            personalizedProductRecyclerView.setAdapter(adapter);
        }
    }
    private CountDownTimer autoAddTimer;


    private void displayComboPersonalizeBlock(final PersonalizeParentBean comboBean) {

        if (!AppUtils2.isNotEmpty(comboBean) || !AppUtils2.isNotEmpty(comboBean.getPersonalizeProductBeanArrayList())){

            return;
        }

        try {

            if (!AppUtils2.isNotEmpty(comboBean) || !AppUtils2.isNotEmpty(comboBean.getPersonalizeProductBeanArrayList())){

                return;
            }

            // This is set before inflation, so it stays true even if a later step throws and the
            // block is left partly built.
            isComboAdded= true;
            final LayoutInflater layoutInflater = activity.getLayoutInflater();
            final View mainComboLayout = layoutInflater.inflate(R.layout.layout_pdp_combo_block, null);
            final RecyclerView recyclerView = (RecyclerView) mainComboLayout.findViewById(R.id.recyclerview);
            final TextView tvHeading = (TextView) mainComboLayout.findViewById(R.id.tv_header);

            TextView tvOfferPrice =  (TextView) mainComboLayout.findViewById(R.id.tv_product_price);
            // This copies whatever tvThirdPrice shows now, so tvThirdPrice must already hold the
            // price when this runs.
            tvOfferPrice.setText(tvThirdPrice.getText());


            final TextView tvProductName = (TextView) mainComboLayout.findViewById(R.id.tv_product_name);
            // This field is repointed to the total inside the newly inflated block, and
            // onClick(checkedList) updates that view.
            tvTotalPrice = (TextView) mainComboLayout.findViewById(R.id.tv_totalprice);
            final LinearLayout btnCombo = (LinearLayout) mainComboLayout.findViewById(R.id.btn_combo);
            final ImageView imgProductImage = (ImageView) mainComboLayout.findViewById(R.id.img_product_image);

            tvHeading.setText(activity.getResources().getString(R.string.frequently_bought_together));
            tvProductName.setText(productInfoBean.productName);
            // This falls back to "" when imageUrls is null or empty.
            String url = "";
            try {
                url = productInfoBean.imageUrls[0];
            } catch (Exception e) {

            }
            final ImageLoader imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    imgProductImage.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.logException(error);
                }
            });

            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);

            llComboBlock.addView(mainComboLayout);
            // For the new PDP layout the block is added but left at its current visibility.
            if(!productInfoBean.isNewPdp) {
                llComboBlock.setVisibility(View.VISIBLE);
            }
            final PersonalizeTrackerBean personalizeTrackerBean = getTrakerBean(productId, "ALSO_BOUGHT", "PDP");
            final PersonalizeComboAdapter personalizeBaseAdapter = new PersonalizeComboAdapter(activity, comboBean, personalizeTrackerBean);

            CommonUtils.setRecyclerViewLayoutManager(activity, recyclerView, LinearLayoutManager.VERTICAL);
            personalizeBaseAdapter.registerLisner(this);
            recyclerView.addItemDecoration(new SimpleDividerItemDecoration(activity));
            recyclerView.setAdapter(personalizeBaseAdapter);

            RecyclerView recyclerViewCombo = (RecyclerView) mainComboLayout.findViewById(R.id.recycler_view_combo);
            CommonUtils.setRecyclerViewLayoutManager(activity, recyclerViewCombo, LinearLayoutManager.VERTICAL);


            // The list holds the main product at index 0 and the first combo product at index 1.
            // An empty combo list throws here after the block was already added, and the catch
            // below only logs it.
            ArrayList<PersonalizeProductBean> parentlist = getParentProduct();

            parentlist.add(comboBean.getPersonalizeProductBeanArrayList().get(0));
            comboViewAdapter = new ComboViewAdapter(activity, parentlist);
            recyclerViewCombo.setAdapter(comboViewAdapter);

            personalizeBaseAdapter.addParentProduct(parentlist);
         btnCombo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isWarrentyAdd = false;
                    // This takes a copy of the adapter's list at tap time, so later checkbox
                    // changes do not alter the list handed to buy-now.
                    comboTotalList = new ArrayList<>(comboViewAdapter.getComboList());
                    actionBuyNow(productInfoBean.productId);
                    Hashtable<String, Object> trackingData = new Hashtable<>();
                    trackingData.put("buy_now_type", comboViewAdapter.getTrackingString());
                    OmnitureTrackingHelper.trackAction(activity, "Combo Block", trackingData, true);


                }
            });

            tvTotalPrice.setText("Total Price \u20b9 " + comboViewAdapter.getTotalPrice());

        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }



    private void displayUpSellingBlock(final PersonalizeUpSellParentBean upSellingBean) {

        // get(0) runs before the try, so upSellingResBeanList must be non-null and non-empty when
        // this is called.
        if (!AppUtils2.isNotEmpty(upSellingBean.upSellingResBeanList.get(0)) || !AppUtils2.isNotEmpty(upSellingBean.upSellingResBeanList.get(0).personalizeProductBeanList))
            return;

        try {

            if (!AppUtils2.isNotEmpty(upSellingBean.upSellingResBeanList) || !AppUtils2.isNotEmpty(upSellingBean.upSellingResBeanList.get(0)))
                return;

            final LayoutInflater layoutInflater = activity.getLayoutInflater();
            final View mainUpSellLayout = layoutInflater.inflate(R.layout.layout_pdp_recommendation_oos, null);
            final RecyclerView recyclerView = (RecyclerView) mainUpSellLayout.findViewById(R.id.recyclerview);
            final TextView tvHeading = (TextView) mainUpSellLayout.findViewById(R.id.tv_header);
            tvHeading.setText(activity.getResources().getString(R.string.also_viewed_block_title));
            llUpsellingBlock.addView(mainUpSellLayout);
            llUpsellingBlock.setVisibility(View.VISIBLE);
            final PersonalizeTrackerBean personalizeTrackerBean = getTrakerBean(productId, "ALSO_VIEWED", "PDP");

            final PersonalizeUpSellResBean upSellingResBean = upSellingBean.upSellingResBeanList.get(0);
            final PersonalizeUpSellingAdapter personalizeUpSellingAdapter = new PersonalizeUpSellingAdapter(activity, upSellingResBean, personalizeTrackerBean);


            CommonUtils.setRecyclerViewLayoutManager(activity, recyclerView, LinearLayoutManager.VERTICAL);
            recyclerView.setAdapter(personalizeUpSellingAdapter);

            // A failure in the A/B tracking is logged only, and the block stays shown.
            try {
                Hashtable<String, Object> trackingData = new Hashtable<>();
                trackingData.put("myapp.newestserverAB", upSellingBean.upSellingResBeanList.get(0).personalizeProductBeanList.get(0).abFlag);
                OmnitureTrackingHelper.trackAction(getContext(), "personalize_ab", trackingData, true);
            } catch (Exception e) {
                LogUtils.logDebug(e.toString());
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }



    private PersonalizeTrackerBean getTrakerBean(final String blockProductId, final String blockName, final String pageName) {
        final PersonalizeTrackerBean personalizeTrackerBean = new PersonalizeTrackerBean();
        try {
            personalizeTrackerBean.blockProductId = blockProductId;
            personalizeTrackerBean.pageName = pageName;
            personalizeTrackerBean.blockName = blockName;

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return personalizeTrackerBean;
    }


    //region Badges Information

    private void setUpBageInfoBlock(){
        // The block stays off unless the stored flag is true. The flag defaults to false.
        final boolean isShowInternational = PrefsHelper.getBoolean(activity, "show_international_info", false);
        if (isShowInternational && AppUtils2.isNotEmpty(productInfoBean.badgesInfoList)){
            // Clearing first keeps repeated calls from stacking duplicate badges.
            llBadgesInfoBlock.removeAllViews();
            boolean isBadgeAdded = false;
            for (int i=0; i<productInfoBean.badgesInfoList.size(); i++){
                // Badges whose text1 fails the validator are skipped without any view.
                if (AppUtils2.isNotEmpty(productInfoBean.badgesInfoList.get(i).text1)){
                    isBadgeAdded = true;
                    try {
                        final BadgesInfo badgesInfo = productInfoBean.badgesInfoList.get(i);
                        final LayoutInflater layoutInflater = activity.getLayoutInflater();
                        final View badgeInfoView = layoutInflater.inflate(R.layout.layout_badges_info_block, null);
                        final View badgeBlock = badgeInfoView.findViewById(R.id.rl_badge_block);
                        final ImageView imgBadgeIcon = (ImageView) badgeInfoView.findViewById(R.id.iv_badge_icon);
                        final ImageView imgBadgeArrow = (ImageView) badgeInfoView.findViewById(R.id.img_badge_arrow);
                        final TextView tvBadgeText = (TextView) badgeInfoView.findViewById(R.id.tv_badge_text);
                        if (AppUtils2.isNotEmpty(badgesInfo)){
                            imgBadgeIcon.setImageResource(getImageResourceId(badgesInfo.imageIdentifier));
                        }
                        tvBadgeText.setText(productInfoBean.badgesInfoList.get(i).text1);
                        tvBadgeText.setMaxLines(1);
                        badgeBlock.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (tvBadgeText.getMaxLines() == 1){
                                    imgBadgeArrow.setImageResource(R.drawable.ic_up_arrow);
                                    // Toggling between 1 and 999 max lines acts as collapse and
                                    // expand. The arrow icon follows the state.
                                    tvBadgeText.setMaxLines(999);
                                }else {
                                    imgBadgeArrow.setImageResource(R.drawable.ic_down_arrow);
                                    tvBadgeText.setMaxLines(1);
                                }
                            }
                        });
                        llBadgesInfoBlock.addView(badgeInfoView);

                    }catch (Exception e){
                        LogUtils.logException(e);
                    }
                }
            }

            // If the flag is on but no badge qualified, visibility is left as it was rather than
            // set to GONE.
            if (isBadgeAdded){
                llBadgesInfoBlock.setVisibility(View.VISIBLE);
            }

        }else{
            llBadgesInfoBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Unknown or null identifiers fall back to the refurbished icon. Comparing from the literal
     * side keeps null input from throwing.
     */
    private int getImageResourceId(String identifier){
        int resId = R.drawable.ic_pdp_refurbished;
        if ("I_MOB".equalsIgnoreCase(identifier)){
            resId = R.drawable.ic_pdp_imported;
        }else if ("RFB".equalsIgnoreCase(identifier)){
            resId = R.drawable.ic_pdp_refurbished;
        }
        return resId;
    }
    //endregion


    private void showResaleBlock() {

        final String pincode  = PrefsHelper.getString(activity, Constants.pincodeForZone, "");
        // The resale status is requested only when a stored pincode passes the validator.
        if (AppUtils2.isNotEmpty(pincode))
            ProductDetailUtils.getInstance(activity).getResaleStatus(activity, productId, llResaleview);

    }


    /**
     * This returns a one-item list describing the current product. Note the mapping: sellingPrice
     * holds listPrice and secondPrice holds thirdPrice.
     */
    private ArrayList<PersonalizeProductBean> getParentProduct() {

        ArrayList<PersonalizeProductBean> parentList = new ArrayList<>();
        PersonalizeProductBean productBean = new PersonalizeProductBean();
        productBean.productId = productInfoBean.productId;
        productBean.productName = productInfoBean.productName;
        productBean.sellingPrice = String.valueOf(productInfoBean.listPrice);
        productBean.price = String.valueOf(productInfoBean.price);
        productBean.secondPrice = String.valueOf(productInfoBean.thirdPrice);
        productBean.finalPrice = AppUtils2.minPositive(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice);
        productBean.productOptions = productInfoBean.productOptions;
        // This stays "" when imageUrls is null or empty.
        String fullImage ="";
        try {
            fullImage = productInfoBean.imageUrls[0];
        }catch(Exception e){

        }
        productBean.fullImageUrl = String.valueOf( fullImage);
        parentList.add(productBean);
        return parentList;

    }

    /**
     * Each price must be a plain integer string. A value like "499.00" makes parseInt throw
     * NumberFormatException, which is not caught here. For example, "499" and "250" give "Total
     * Price 749".
     */
    private String getTotalPrice(){
        int total =0;

        // This returns "" until the combo block has created the adapter.
        if (comboViewAdapter == null)
            return "";
        List<PersonalizeProductBean> comboList = comboViewAdapter.getComboList();
        for (int i = 0; i< comboList.size(); i++){
          total+= Integer.parseInt(comboList.get(i).price);
        }
        return "Total Price " + total;
    }

    /**
     * This relies on comboViewAdapter and tvTotalPrice having been set by
     * displayComboPersonalizeBlock. Before that it throws NullPointerException.
     */
    @Override
    public void onClick(ArrayList<PersonalizeProductBean> checkedList) {
        comboViewAdapter.addCheckedProduct(checkedList);
        tvTotalPrice.setText("Total Price \u20b9 " + comboViewAdapter.getTotalPrice());
    }

    private void openResale(){
        Intent exchangeIntent = new Intent(activity, C2BActivity.class);
        startActivity(exchangeIntent);
    }

    private void showExtendedWarentyDialog() {

        final AlertDialog.Builder builder;
        // The Material alert theme exists only from Lollipop. Older devices fall back to the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }

        builder.setTitle("Extended Warranty")
                .setMessage("Do you want to add extended Warranty with this product.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        actionAddToCart(productId, true);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        autoAddtoCart(false);
                    }
                })
                .setCancelable(false);
        // exwardialog must be assigned before the timer starts so that onFinish can dismiss it.
        // The dialog is not cancelable, so only a button or the timer closes it.
        exwardialog =  builder.show();
        autoAddtoCart(true);

    }

    // Starts a three second countdown that adds the product to the cart, or cancels it
    private void autoAddtoCart(boolean status) {
        try {
            // 3000 ms total with a 1000 ms tick, so the toasts read roughly 2 then 1. The value is
            // integer division of the remaining ms, so 2999 shows as 2.
            CountDownTimer timer = new CountDownTimer(3000, 1000) {
                public void onTick(long millisUntilFinished) {
                    Toast.makeText(activity, "seconds remaining: " + millisUntilFinished / 1000, Toast.LENGTH_SHORT).show();
                }

                // The dialog may already be gone after a button press, hence the showing check.
                // The add always passes true.
                public void onFinish() {
                    Toast.makeText(activity, "3sec complete", Toast.LENGTH_SHORT).show();
                    if (exwardialog != null && exwardialog.isShowing())
                        exwardialog.dismiss();
                    actionAddToCart(productId, true);
                }
            };
            if (status) {
                autoAddTimer = timer;
                timer.start();
            } else if (autoAddTimer != null) {
                autoAddTimer.cancel();
            }
        } catch (Exception e) {
        }
    }

    private void setVideos(){
        ProductDetailUtils.getInstance(activity).getVideos(getActivity(), productId, new NetworkRequestListener<String>() {
            @Override
            public void onResponse(String jsonUrl, int statusCode) {
                try {
                    // An empty body or the literal "failure" hides the block before any parsing.
                    if (!AppUtils2.isNotEmpty(jsonUrl) || "failure".equalsIgnoreCase(jsonUrl)) {
                        llVideoReview.setVisibility(View.GONE);
                        return;
                    }
                    JSONObject videojson;
                    String url = "";
                    String type = "";
                    try {
                        videojson = new JSONObject(jsonUrl);
                        int status = JsonUtils.optInt("status", videojson);
                        String status_message = JsonUtils.optString("message", videojson);
                        // Both the status code and the message text must match exactly as written.
                        // Otherwise url and type stay empty, and the later steps end in the hide
                        // branch.
                        if(status ==0 && "sucess".equalsIgnoreCase(status_message)) {
                            JSONObject responseobject = JsonUtils.optJsonObjectAt(JsonUtils.getJsonArray("data", videojson), 0);
                            url = JsonUtils.optStringAt(0, JsonUtils.getJsonArray("url", responseobject));
                            type = JsonUtils.optString("type", responseobject);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    // A YouTube link is reduced to its id, because the same string is later passed
                    // as yt_code and put into the thumbnail path.
                    if(url.contains("youtube.com")){
                        String youtubeCode = CommonUtils.extractYTId(url);
                        url = youtubeCode;
                    }

                    // For type "G" the video url is inserted at index 1 and the images after the
                    // first shift up by one. For example, [a, b, c] becomes [a, url, b, c]. At
                    // least one image is required: an empty array throws here, and the outer catch
                    // hides the video review block.
                    if(AppUtils2.isNotEmpty(type) && type.equalsIgnoreCase("G")){
                        String[] productImages = productInfoBean.imageUrls;
                        productInfoBean.imageUrls = new String[productImages.length + 1];
                        productInfoBean.imageUrls[0] = productImages[0];
                        productInfoBean.imageUrls[1] =  url; // video goes right after the first image

                        for(int i=2;i<productInfoBean.imageUrls.length;i++){
                            productInfoBean.imageUrls[i]=productImages[i-1];
                        }
                        llViewPagerIndicator.removeAllViews();
                        Log.d("circularViewPagerData", "3");
                        circularViewPagerData();
                    }
                    // Every type other than "R", including "G", falls through to the else below
                    // and hides the video review block.
                    if(AppUtils2.isNotEmpty(type) && type.equalsIgnoreCase("R")){
                        final String ytCode = url;
                        // On these CDN hosts the thumbnail is the product's first image, loaded
                        // through the imageLoader field rather than a fresh one.
                        if(url.toLowerCase().contains("cdn.veldania.com") || url.toLowerCase().contains("cdn1.veldania.com")){
                            imageLoader.get(productInfoBean.imageUrls[0], ImageLoader.getImageListener(ivYoutube, R.drawable.loading_icon, R.drawable.loading_icon));
                            llVideoReview.setVisibility(View.VISIBLE);
                            videoReviewRivider.setVisibility(View.VISIBLE);
                            ivYoutube.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        Map<String, Object> clickMapVariables = new HashMap<>();
                                        clickMapVariables.put("appattribution", "PDP|Click|VideoReviewSection");
                                        OmnitureTrackingHelper.trackAction(activity, "pdp video tapped", clickMapVariables);
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    final Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                                    intent.putExtra("yt_code", ytCode);
                                    getActivity().startActivity(intent);
                                }
                            });
                        }else {
                            final ImageLoader imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
                            // Any other host is treated as a YouTube id and uses YouTube's public
                            // thumbnail path. The block becomes visible only once that image
                            // loads.
                            imageLoader.get("https://img.youtube.com/vi/" + ytCode + "/0.jpg", new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    ivYoutube.setImageBitmap(response.getBitmap());
                                    llVideoReview.setVisibility(View.VISIBLE);
                                    videoReviewRivider.setVisibility(View.VISIBLE);
                                    tvReviewDivider.setVisibility(View.VISIBLE);
                                    tvReviewDivider.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try{
                                                Map<String, Object> clickMapVariables = new HashMap<>();
                                                clickMapVariables.put("appattribution", "PDP|Click|VideoReview");
                                                OmnitureTrackingHelper.trackAction(activity, "pdp video tapped", clickMapVariables);
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            int lvreview = llVideoReview.getTop();
                                            // The scroll target is the block's top plus the value
                                            // from CommonUtils.getScreenHeightDimension. For
                                            // example, a top of 1200 and a value of 1920 scrolls
                                            // to y = 3120.
                                            nestedScrollView.scrollTo(nestedScrollView.getScrollX(), lvreview + CommonUtils.getScreenHeightDimension(activity));
                                        }
                                    });

                                    ivYoutube.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try{
                                                Map<String, Object> clickMapVariables = new HashMap<>();
                                                clickMapVariables.put("appattribution", "PDP|Click|VideoReviewSection");
                                                OmnitureTrackingHelper.trackAction(activity, "pdp video tapped", clickMapVariables);
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            final Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                                            intent.putExtra("yt_code", ytCode);
                                            getActivity().startActivity(intent);
                                        }
                                    });
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    LogUtils.logException(error);
                                }
                            });
                        }
                    }else{
                        llVideoReview.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    llVideoReview.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone, so the countdown timers must stop before they touch it again.
        clearAllTimers();
        CommonUtils.resetLikerDetails(activity);
    }

    private void clearAllTimers() {
        if (counterClassBuyerTimer != null) {
            // onFinish is called directly so the buyer timer's end handling runs on teardown as
            // well as cancelling it.
            counterClassBuyerTimer.onFinish();
            counterClassBuyerTimer.cancel();
            // Nulling each field makes a repeated call a no-op.
            counterClassBuyerTimer = null;
        }

        if (counterClassInviterTimer != null) {
            counterClassInviterTimer.onFinish();
            counterClassInviterTimer.cancel();
            counterClassInviterTimer = null;
        }

        // Unlike the two timers above, this one is only cancelled, so its onFinish does not run
        // here.
        if (counterClassMakeUserInviter != null) {
            counterClassMakeUserInviter.cancel();
            counterClassMakeUserInviter = null;
        }
    }

    /**
     * The key is used as both the action name and the single data key. Tracking errors are logged
     * and swallowed so they never break the page.
     */
    private void getLikeDiscountTracking(String key, String value) {
        try {
            Hashtable<String, Object> trackingData = new Hashtable<>();
            trackingData.put(key, value);
            OmnitureTrackingHelper.trackAction(activity, key, trackingData);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void startCountDownTimer() {

        IMAGE_SCROLL_INDEX = 0;
        //not displaying first and last image
        final int totalImagesCount = pagerAdapter.getCount() - 2;
        // Runs three full cycles at 5 s per image. Example: an adapter count of 6 gives 4 images,
        // so TIME_CNT = 4 × 5000 × 3 = 60000 ms.
        final long TIME_CNT = (long) totalImagesCount * 5000 * 3;

        // The extra 5000 ms adds one more tick. Ticks come every 5000 ms.
        countDownTimer = new CountDownTimer(TIME_CNT + 5000, 5000) {

            @Override
            public void onTick(long total) {

                IMAGE_SCROLL_INDEX++;

                // Wraps past the last real image back to 1, never to 0, so the padding page at 0
                // is never shown.
                if (IMAGE_SCROLL_INDEX > totalImagesCount) {
                    IMAGE_SCROLL_INDEX = 1;
                }

                if (viewPagerImageScroll != null)
                    viewPagerImageScroll.setCurrentItem(IMAGE_SCROLL_INDEX, false);

            }

            @Override
            public void onFinish() {
                // Once the run ends, the pager rests on the first real image.
                if (viewPagerImageScroll != null)
                    viewPagerImageScroll.setCurrentItem(1, false);
            }
        };

        countDownTimer.start();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops auto-scrolling while the fragment is not visible.
        cancelCountDownTimer();
    }

    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    // Shows the sibling variant list; returns whether any sibling option applies
    private boolean setUpSiblingView(View mainView) {

        boolean hasSiblingData = false;

        // The block is hidden when the sibling list is null or empty.
        if (productInfoBean != null && productInfoBean.siblingFeaturesList != null && productInfoBean.siblingFeaturesList.size() > 0) {

            RecyclerView rvSiblings = null;

            ArrayList<ProductOptions> optionList = productInfoBean.siblingFeaturesList;

            // One option of type "f" or "g" (or new type "g") is enough to show the list. The
            // adapter still receives every option, not only the matching ones.
            for (ProductOptions item : optionList) {

                if ("f".equalsIgnoreCase(item.optionType) ||
                        "g".equalsIgnoreCase(item.optionType) ||
                        "g".equalsIgnoreCase(item.optionTypeNew)) {
                    hasSiblingData = true;
                }
            }

            if (hasSiblingData) {
                rvSiblings = (RecyclerView) mainView.findViewById(R.id.rv_sbvariant);

                VariantsAdapter siblingVariantsAdapter = new VariantsAdapter(activity, optionList, productId, productInfoBean.pdpType);
                CommonUtils.setRecyclerViewLayoutManager(activity, rvSiblings, 2);
                rvSiblings.setAdapter(siblingVariantsAdapter);
                llVariantBlock.setVisibility(View.VISIBLE);

            } else {
                llVariantBlock.setVisibility(View.GONE);
            }
        } else {
            llVariantBlock.setVisibility(View.GONE);
        }

        return hasSiblingData;
    }

    private void setUpVariantView(RecyclerView recyclerView, ArrayList<ProductOptions> variantList, boolean isFromBottomSheet) {

        if (variantList != null && variantList.size() > 0) {

            VariantsAdapter variantAdapterTemp = new VariantsAdapter(activity, variantList, productId, productInfoBean.pdpType);
            // Only the on-page adapter is kept in the field; a bottom-sheet adapter lives only in
            // its RecyclerView.
            if (!isFromBottomSheet) {
                this.variantAdapter = variantAdapterTemp;
            }
            variantAdapterTemp.setNormalVariant(true);
            variantAdapterTemp.setFromBottomSheet(isFromBottomSheet);
            CommonUtils.setRecyclerViewLayoutManager(activity, recyclerView, 2);
            recyclerView.setAdapter(variantAdapterTemp);
            llVariantBlock.setVisibility(View.VISIBLE);

        } else

        if (!havingSiblingVariant)
            llVariantBlock.setVisibility(View.GONE);
    }

    private void showNotifyMeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_out_of_stock_dialog, null, false);
        final EditText tvEmailAddres = (EditText) dialogView.findViewById(R.id.email_address);
        final TextView cancelButton = (TextView) dialogView.findViewById(R.id.btn_cancel);
        final TextView submitButton = (TextView) dialogView.findViewById(R.id.btn_submit);
        ImageView closeButton = dialogView.findViewById(R.id.close_btn);
        builder.setView(dialogView);

        final Dialog dialog = builder.create();
        // Back press and outside touch cannot close it; only close, cancel or a valid submit does.
        dialog.setCancelable(false);

        dialog.show();

        closeButton.setOnClickListener(view1 -> {
            dialog.dismiss();
            // The keyboard is hidden 200 ms after dismissal, giving the dialog time to close
            // first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils2.hideKeyboard(getActivity());
                }
            }, 200);
        });
        cancelButton.setOnClickListener(view12 -> {
            dialog.dismiss();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils2.hideKeyboard(getActivity());
                }
            }, 200);
        });

        submitButton.setOnClickListener(view13 -> {

            try {

                // The empty check uses the raw text. Whitespace-only input passes it and is then
                // rejected by validateEmail on the trimmed text.
                if (tvEmailAddres.getText().toString().length() == 0) {
                    Toast.makeText(getContext(), "Enter email first", Toast.LENGTH_SHORT).show();
                } else if (!CommonUtils.isValidEmail(tvEmailAddres.getText().toString().trim())) {
                    tvEmailAddres.setError(getString(R.string.error_invalid_emailid_or_mobile));
                } else {
                    dialog.dismiss();
                    notfiy_linearlayout.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils2.hideKeyboard(getActivity());
                        }
                    }, 200);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        });

    }

    private void setInsuranceViewData(View insuranceView) {


        // Cleared on each setup, so a date picked for an earlier form is never sent.
        dobToSend = "";

        String tenure = "";


        // break only leaves the inner loop, so when several amount options have a selected
        // variant, the last one wins. tenure stays "" if none is selected.
        for (int i = 0; i < productInfoBean.productOptions.size(); i++) {
            if (productInfoBean.productOptions.get(i).isAmount) {
                for (int j = 0; j < productInfoBean.productOptions.get(i).variants.size(); j++) {
                    if (productInfoBean.productOptions.get(i).variants.get(j).isSelected) {
                        tenure = productInfoBean.productOptions.get(i).variants.get(j).variantName + " " + productInfoBean.productOptions.get(i).optionName;
                        break;
                    }
                }
            }
        }

        WebView wvConditions = insuranceView.findViewById(R.id.wv_insurance_conditions);
        wvConditions.loadDataWithBaseURL(null, productInfoBean.relianceDescription, "text/html; charset=utf-8", "UTF-8", null);
        ((TextView) insuranceView.findViewById(R.id.tv_insurance_name)).setText(productInfoBean.productName);
        ((TextView) insuranceView.findViewById(R.id.tv_insurance_price_n_tenure)).setText("\u20b9" + tenure + " | " + productInfoBean.relianceFormTextSmall);
        ((TextView) insuranceView.findViewById(R.id.tv_insurance_payable_amount)).setText("Premium Payable: \u20b9" + AppUtils2.minPositive(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice));
        ((TextView) insuranceView.findViewById(R.id.tv_insurance_tnc_text)).setText(Html.fromHtml("By proceeding, I agree to the <a href='" + productInfoBean.relianceTermsConditions + "'>Terms & Conditions</a>"));
        insuranceView.findViewById(R.id.tv_insurance_tnc_text).setClickable(true);
        ((TextView) insuranceView.findViewById(R.id.tv_insurance_tnc_text)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) insuranceView.findViewById(R.id.tv_proceed_to_pay)).setText("Proceed to Pay \u20b9" + AppUtils2.minPositive(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice));


        // Focus and click both open the picker. The first tap on the field gives it focus without
        // a click; later taps on the focused field only click.
        insuranceView.findViewById(R.id.et_dob).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {

                if (hasFocus) {

                    Calendar calendar = Calendar.getInstance();
                    int mYear = calendar.get(Calendar.YEAR);
                    int mMonth = calendar.get(Calendar.MONTH);
                    int mDay = calendar.get(Calendar.DAY_OF_MONTH);

                    final DatePickerDialog datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                            // DatePicker months are 0-based. Example: 5 March 1990 arrives as
                            // month 2 and gives dobToSend "1990-03-05" and the field text
                            // "05/03/1990".
                            month = month + 1;

                            String day_str = "";
                            String month_str = "";

                            if (day < 10)
                                day_str = "0" + day;
                            else
                                day_str = "" + day;

                            if (month < 10)
                                month_str = "0" + month;
                            else
                                month_str = "" + month;

                            dobToSend = year + "-" + month_str + "-" + day_str;

                            ((EditText) v.findViewById(R.id.et_dob)).setText(day_str + "/" + month_str + "/" + year);
                        }
                    }, mYear, mMonth, mDay);

                    // No date of birth later than today can be picked.
                    datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePicker.show();

                }
            }
        });

        insuranceView.findViewById(R.id.et_dob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar calendar = Calendar.getInstance();
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);

                final DatePickerDialog datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                        month += 1;

                        String day_str = "";
                        String month_str = "";

                        if (day < 10)
                            day_str = "0" + day;
                        else
                            day_str = "" + day;

                        if (month < 10)
                            month_str = "0" + month;
                        else
                            month_str = "" + month;

                        dobToSend = year + "-" + month_str + "-" + day_str;

                        ((EditText) insuranceView.findViewById(R.id.et_dob)).setText(day_str + "/" + month_str + "/" + year);

                    }
                }, mYear, mMonth, mDay);

                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePicker.show();
            }
        });

        insuranceView.findViewById(R.id.tv_proceed_to_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioGroup group = (RadioGroup) insuranceView.findViewById(R.id.rg_gender);

                // getCheckedRadioButtonId returns -1 when no gender is checked, and
                // findViewById(-1) then yields null, which the gender check below catches.
                int selectedId = group.getCheckedRadioButtonId();

                RadioButton radioGenderButton = (RadioButton) insuranceView.findViewById(selectedId);

                if (((EditText) insuranceView.findViewById(R.id.et_name)).getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(activity, "Please enter Name", Toast.LENGTH_LONG).show();
                } else if (((EditText) insuranceView.findViewById(R.id.et_contact)).getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(activity, "Please enter mobile number", Toast.LENGTH_LONG).show();
                } else if (((EditText) insuranceView.findViewById(R.id.et_contact)).getText().toString().trim().length() != 10) {
                    Toast.makeText(activity, "Please enter valid mobile number", Toast.LENGTH_LONG).show();
                } else if (((EditText) insuranceView.findViewById(R.id.et_dob)).getText().toString().trim().length() != 10) {
                    Toast.makeText(activity, "Please select Date of Birth", Toast.LENGTH_LONG).show();
                } else if (radioGenderButton == null) {
                    Toast.makeText(activity, "Please select gender", Toast.LENGTH_LONG).show();
                } else if (!((CheckBox) insuranceView.findViewById(R.id.cb_insurance)).isChecked()) {
                    Toast.makeText(activity, "Please select Terms & Conditions", Toast.LENGTH_LONG).show();

                    // Posted so the scroll runs after the toast and any pending layout, bringing
                    // the unchecked box into view.
                    insuranceView.findViewById(R.id.sv_insurance_content).post(new Runnable() {
                        @Override
                        public void run() {
                            ((ScrollView) insuranceView.findViewById(R.id.sv_insurance_content)).fullScroll(View.FOCUS_DOWN);
                        }
                    });

                } else {
                    submitInsuranceDetail(((EditText) insuranceView.findViewById(R.id.et_name)).getText().toString().trim(),
                            ((EditText) insuranceView.findViewById(R.id.et_contact)).getText().toString().trim(),
                            dobToSend,
                            ((RadioButton) radioGenderButton).getText().toString(),
                            insuranceView.findViewById(R.id.rl_insurance_content));
                }

            }
        });
    }

    private void submitInsuranceDetail(String name, String mobile, String dob, String gender, final View rlInurance) {
        mProgress = LoadingDialog.show(activity);
        String url = ServiceUrls.saveInsuranceDataUrl;


        NetworkRequest<String> networkRequestCategories = new NetworkRequest<String>(getActivity(), new NetworkRequest.ResponseListener<String>() {
            private List<NewHomeBean> array;

            @Override
            public String parseData(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only status "1" counts as success. Otherwise the server's "response" text is
                    // shown and null is returned.
                    if (JsonUtils.optString("status", jsonObject).equalsIgnoreCase("1")) {
                        return "success";
                    } else {
                        Toast.makeText(activity, JsonUtils.optString("response", jsonObject), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss(mProgress);
                if (response.equalsIgnoreCase("success")) {

                    // The form is hidden and checkout continues only after the server accepts the
                    // details.
                    rlInurance.setVisibility(View.GONE);
                    actionBuyNow(productId);
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(mProgress);
            }
        });

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_id", productId);
            // Falls back to an empty user id when none is stored.
            jsonObject.put("user_id", PrefsHelper.getString(activity, "user_id", ""));
            jsonObject.put("name", name);
            jsonObject.put("phone_number", mobile);
            // dob is "yyyy-MM-dd", built by the date picker; the on-screen field uses
            // "dd/MM/yyyy".
            jsonObject.put("dob", dob);
            // Sends only the first letter of the radio label, for example "Male" becomes "M".
            jsonObject.put("gender", gender.substring(0, 1));
            jsonObject.put("platform", "A");
        } catch (Exception e) {
            e.printStackTrace();
        }

        networkRequestCategories.setRequestMethod(Request.Method.POST);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        networkRequestCategories.setHeader(headers);
        networkRequestCategories.setBody(jsonObject.toString());
        networkRequestCategories.execute(url);
    }
    private void getLikesInviteNowMessage() {
        // The progress dialog is dismissed on both the success and the error path.
        ProductDetailUtils.getInstance(activity).getFriendsLikeInviteNowText(activity, productInfoBean.productId, new PDPInviteNowListner() {
            @Override
            public void response(String shareMessage) {
                LoadingDialog.dismiss(mProgress);
                if (AppUtils2.isNotEmpty(shareMessage)) {
                    try {

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        sendIntent.setType("text/plain");
                        // Restricting the intent to this package is why the fallback below reports
                        // WhatsApp as not installed.
                        sendIntent.setPackage("com.whatsapp");
                        final String imagesUrl = "https://images.store.example/images/ui/cashback/cashback.png";
                        // resolveActivity is null when no activity can take the intent; the
                        // image is asked for only when one can. When the image loads, the text
                        // share turns into an image share with a read grant on the FileProvider
                        // URI, and is started then (as text alone if the image fails).
                        if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
                            VolleySingleton.getInstance(activity).getImageLoader().get(imagesUrl, new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    if (isImmediate && response.getBitmap() == null)
                                        return;
                                    try {
                                        if (AppUtils2.isNotEmpty(response)) {
                                            FileUtils.saveBitmap(response.getBitmap(), new File(activity.getExternalCacheDir() + "/product_whatsapp.jpg"));
                                            Uri saveUri = FileProvider.getUriForFile(activity, "com.veldania.fileprovider", new File(activity.getExternalCacheDir() + "/product_whatsapp.jpg"));

                                            if (saveUri != null)
                                                sendIntent.putExtra(Intent.EXTRA_STREAM, saveUri);
                                            sendIntent.setType("image/jpg");
                                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        }
                                    } catch (IOException e) {

                                    } catch (Exception e) {
                                        LogUtils.logException(e);
                                    }
                                    // The activity's onActivityResult receives the result under request
                                    // code 114.
                                    if (isAdded())
                                        activity.startActivityForResult(sendIntent, 114);
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (isAdded())
                                        activity.startActivityForResult(sendIntent, 114);
                                }
                            });
                        } else {
                            Toast.makeText(activity, "Whatsapp not  installed!", Toast.LENGTH_SHORT).show();
                        }
                        addWishList(false);

                    } catch (Exception e) {
                        LogUtils.logException(e);
                        Toast.makeText(activity, "Whatsapp sharing failed!", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(activity, "Oop's something went wrong,try again!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetError(VolleyError message) {
                LoadingDialog.dismiss(mProgress);
                if (message != null)
                    LogUtils.logException(message.getMessage());
            }
        });

    }


    /**
     * Request codes passed to showGetFriendsLikedBlock.
     */
    private interface INVITE_NOW {
        int GET_FRIENDS_LIKE_INFO = 1;
        int GET_INVITE_TEXT_INFO = 2;
        int GET_FRIENDS_LIKE_NOW_INFO = 3;
    }

    /**
     * Selects what CounterClass shows on each tick and does on finish.
     */
    private interface TIMER_TYPE {
        int BUY_TIMER = 1;
        int LIKE_TIMER = 2;

        int MAKE_USER_INVITER = 3;

    }


    private void animateBuyOnWhatsapp(final View v) {
        try {
            animateBuyOnWhatsappView = v.findViewById(R.id.tv_buy_on_whatsapp);
            animateBuyOnWhatsappImage = v.findViewById(R.id.iv_buy_on_whatsapp);

            v.findViewById(R.id.ll_buy_on_whatsapp).setVisibility(View.VISIBLE);

            // The tooltip keeps showing until it has been counted three times. The count rises on
            // each cross tap and on each button tap made while the tooltip is visible.
            if (PrefsHelper.getInt(activity, "tooltip_count", 0) < 3) {
                v.findViewById(R.id.rl_wa_tooltip).setVisibility(View.VISIBLE);

            } else {
                v.findViewById(R.id.rl_wa_tooltip).setVisibility(View.GONE);
            }

            v.findViewById(R.id.iv_wa_tooltip_cross).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrefsHelper.putInt(activity, "tooltip_count", PrefsHelper.getInt(activity, "tooltip_count", 0) + 1);
                    v.findViewById(R.id.rl_wa_tooltip).setVisibility(View.GONE);
                }
            });

            // After 5 s the label collapses to zero width. Its width is read when the runnable
            // runs, so by then it reflects the laid-out size.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setWidthAnimation(animateBuyOnWhatsappView, animateBuyOnWhatsappView.getWidth(), 0, v);
                }
            }, 5000);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    private void setWidthAnimation(final View animatedView, final int start, final int end, final View v) {
        try {
            ValueAnimator animator = ValueAnimator.ofInt(start, end).setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ((TextView) animatedView).setText("");

                    // Each frame clears the label text and resets animationIndex to 0, so the icon
                    // cycle starts on type 1.
                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                    animatedView.getLayoutParams().width = value.intValue();
                    animatedView.requestLayout();
                    animationIndex = 0;
                    ImageViewAnimatedChange(getActivity(), animateBuyOnWhatsappImage, 1);
                }
            });

            // The button tap counts toward the tooltip limit only while the tooltip is visible.
            // That way a tap with it already hidden does not use up a showing.
            v.findViewById(R.id.ll_buy_on_whatsapp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (v.findViewById(R.id.rl_wa_tooltip).getVisibility() == View.VISIBLE) {
                        PrefsHelper.putInt(activity, "tooltip_count", PrefsHelper.getInt(activity, "tooltip_count", 0) + 1);
                    }
                    actionAddToCart(productId, false);
                }
            });
            AnimatorSet s = new AnimatorSet();
            s.play(animator);
            s.start();
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * type 1 puts up the cart icon and any other value the WhatsApp icon. After each change the
     * next pass is scheduled with the other type, so the two icons alternate every slide plus 2 s.
     */
    public void ImageViewAnimatedChange(Context c, final ImageView v, final int type) {
        try {
            final Animation anim_out = AnimationUtils.loadAnimation(c, R.anim.slide_out_right_slow);
            final Animation anim_in = AnimationUtils.loadAnimation(c, R.anim.slide_out_right_slow);
            anim_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // Swap the icon after a pause and keep alternating between cart and WhatsApp
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The drawable is cleared before the new icon is set.
                                v.setImageResource(0);
                                if (type == 1) {
                                    v.setImageResource(R.drawable.ic_shopping_cart_white);
                                } else {
                                    v.setImageResource(R.drawable.ic_logo_whatsapp);
                                }
                                // animationIndex records which icon comes next. It is even after a
                                // cart pass and odd after a WhatsApp pass.
                                if (animationIndex % 2 == 0) {
                                    ImageViewAnimatedChange(getActivity(), animateBuyOnWhatsappImage, 2);
                                    animationIndex = 1;

                                } else {
                                    ImageViewAnimatedChange(getActivity(), animateBuyOnWhatsappImage, 1);
                                    animationIndex = 0;

                                }
                            }
                        }, 2000);

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            v.startAnimation(anim_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type 1 slides the buy button, type 2 slides the tooltip, and any other value does nothing.
     */
    private void SlideToAbove(final View view, final int type) {
        View childView = null;
        if (type == 1) {
            childView = view.findViewById(R.id.ll_buy_on_whatsapp);
        } else if (type == 2) {
            childView = view.findViewById(R.id.rl_wa_tooltip);
        }

        if (childView == null)
            return;

        final View finalChildView = childView;
        Animation slide = null;
        // The view starts five times its own height below its place and rises to rest over 700 ms.
        // Fill-after holds the end position until clearAnimation.
        slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 5.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        slide.setDuration(700);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        childView.setVisibility(View.VISIBLE);

        childView.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finalChildView.clearAnimation();

                // The chain runs button, then tooltip while the tooltip limit is not reached, then
                // the label collapse. Once the limit is reached the tooltip slide is skipped.
                if (PrefsHelper.getInt(activity, "tooltip_count", 0) < 3) {
                    if (type == 1) {
                        SlideToAbove(view, 2);
                    } else {
                        animateBuyOnWhatsapp(view);
                    }
                } else {
                    animateBuyOnWhatsapp(view);
                }
            }
        });

    }


    /**
     * This returns true only when it actually switched to the new layout. When wasNewPdp is true,
     * rlPdpNew and the hidden blocks must already be set, or this throws.
     */
    public boolean switchFromOldToNew() {
        boolean isPDP = false;
        if (wasNewPdp && rlPdpNew.getVisibility() != View.VISIBLE) {
            isPDP = true;
            rlPdpNew.setVisibility(View.VISIBLE);

            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);
            ll4.setVisibility(View.GONE);

            viewLLButton.setVisibility(View.GONE);
            llComboBlock.setVisibility(View.GONE);
        }

        return isPDP;
    }

    private class CounterClass extends CountDownTimer {

        private int type;
        private String timerText = "";
        private TextView tvTimerMessage;
        private TextView tvTimerTitle;


        private SpannableStringBuilder ssBuilder;

        /**
         * This leaves both views and ssBuilder null. It only fits MAKE_USER_INVITER, whose onTick
         * does nothing.
         */
        CounterClass(int type, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.type = type;
        }

        /**
         * The view's current text is read here, before any tick overwrites it, and kept as the
         * prefix for BUY_TIMER. Creating a second timer on the same view after ticks have run
         * would capture the previous countdown as its prefix.
         */
        CounterClass(int type, long millisInFuture, long countDownInterval, TextView tvTimerMessage) {
            super(millisInFuture, countDownInterval);
            this.type = type;
            this.tvTimerMessage = tvTimerMessage;

            timerText = tvTimerMessage.getText().toString();

            try {
                if (tvTimerMessage.getVisibility() == View.GONE) {
                    tvTimerMessage.setVisibility(View.VISIBLE);
                }

                ssBuilder = new SpannableStringBuilder();

            } catch (Exception e) {
                LogUtils.logException(e);
            }

        }

        /**
         * timerText stays empty with this constructor. Only BUY_TIMER reads it, so the prefix is
         * empty if that type is built this way.
         */
        CounterClass(int type, long millisInFuture, long countDownInterval, TextView tvTimerMessage, TextView tvTimerTitle) {
            super(millisInFuture, countDownInterval);
            try {
                this.tvTimerMessage = tvTimerMessage;
                this.tvTimerTitle = tvTimerTitle;
                this.type = type;

                if (tvTimerMessage.getVisibility() == View.GONE) {
                    tvTimerMessage.setVisibility(View.VISIBLE);
                }

                if (tvTimerTitle.getVisibility() == View.GONE) {
                    tvTimerTitle.setVisibility(View.VISIBLE);
                }
                ssBuilder = new SpannableStringBuilder();
            } catch (Exception e) {
                LogUtils.logException(e);
            }

        }

        @Override
        public void onFinish() {

            // The timer type picks the finish action. The inviter timer fetches the friends-like
            // block behind a progress dialog. The buy timer just hides its message. The like timer
            // hides its views and then hands over to showBuyNowTimer.
            if (TIMER_TYPE.MAKE_USER_INVITER == type) {
                try {
                    CommonUtils.resetLikerDetails(activity);
                    mProgress = LoadingDialog.show(activity);
                    showGetFriendsLikedBlock(INVITE_NOW.GET_FRIENDS_LIKE_INFO);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else if (TIMER_TYPE.BUY_TIMER == type) {
                if (tvTimerMessage != null) {
                    try {

                        tvTimerMessage.setVisibility(View.GONE);


                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            } else {

                if (tvTimerMessage != null) {
                    try {
                        tvTimerMessage.setVisibility(View.GONE);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                if (tvTimerTitle != null) {
                    try {
                        tvTimerTitle.setVisibility(View.GONE);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                if (btnInviteNow != null) {
                    try {
                        btnInviteNow.setVisibility(View.GONE);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                showBuyNowTimer(0, friendsLikesInviteCartInfo);
            }


        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The inviter timer only waits for onFinish and shows nothing per tick.
            if (TIMER_TYPE.MAKE_USER_INVITER != type) {

                try {
                    // Hours wrap modulo 24, so a countdown of a day or more loses whole days:
                    // 90,061,000 ms (25 h 1 m 1 s) shows as 01:01:01.
                    String hms = String.format("%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24);
                    String min = String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60);
                    String sec = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                    if (TIMER_TYPE.BUY_TIMER == type) {
                        // The result reads as the captured prefix, a space, then HH:MM:SS. For
                        // example, "Ends in" with 3,725,000 ms left gives "Ends in 01:02:05". Only
                        // the prefix is white; the space and the time take the highlight colour.
                        String timerStr = timerText.concat(" ").concat(hms).concat(":").concat(min).concat(":").concat(sec);
                        ssBuilder.clear();
                        ssBuilder.append(timerStr);
                        ssBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, timerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#fad733")), timerText.length(), timerStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (TIMER_TYPE.LIKE_TIMER == type) {
                        // The like timer shows only the time, spaced as "HH : MM : SS", all in the
                        // highlight colour.
                        String timerStr = hms.concat(" : ").concat(min).concat(" : ").concat(sec);
                        ssBuilder.clear();
                        ssBuilder.append(timerStr);
                        ssBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#fad733")), 0, timerStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    tvTimerMessage.setText(ssBuilder);
                } catch (Exception e) {

                    // Any failure while formatting or setting text hides the timer views instead
                    // of leaving a stale or partial countdown on screen.
                    if (tvTimerMessage != null) {
                        tvTimerMessage.setVisibility(View.GONE);
                    }

                    if (tvTimerTitle != null) {
                        tvTimerTitle.setVisibility(View.GONE);
                    }

                    LogUtils.logException(e);
                }

            }
        }
    }


    @Override
    public void onGetWishlistResponse(Wishlist wishlist, int type) {
    }


    private void setSuperPriceBlock() {

    }


    private void similarClick(View view) {

    }

    private void refreshCluesBuckStripData() {

    }

    void setBlackAndWhite(ImageView imageV) {
    }
}
