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
import com.veldania.bean.PDP.EMIBean;
import com.veldania.bean.PDP.ExtendedWarranty;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;
import com.veldania.view.RatingCircle;
import java.util.ArrayList;
import java.util.List;

/*
 * Product details screen: shows the product's information and handles cart, wishlist,
 * menu and lifecycle callbacks.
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
     * leaving it.
     */
    private static int IMAGE_SCROLL_INDEX = 0;
    /**
     * Static as well, so the count is shared across instances.
     */
    private static int COUNTER_VERIFY_OTP_SCREEN;
    /**
     * Public, static and not final, so any code can change the page name for every instance.
     */
    public static String PAGE_NAME = "pdp";
    private Activity activity;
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
    private RelativeLayout rlDeliveryEstimate, rlShippingCharge;
    private TextView tvDeliveryEstimate, tvCod;
    private RatingBar rbProductRating;
    private boolean isPinCode = false, isPinCode2 = false;
    private View viewLLNormalPincodeBlock;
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
    private boolean isSponsordProductTracked = false;
    private RecyclerView rvCbnxAds;
    private boolean isProductNotFound = false;
    private AlertDialog exwardialog;
    private boolean isProductOutOfStock = false;
    private CustomProgressDialog mProgress;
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
    private RatingCircle ratingCircle;
    private TextView tvCircleRating, tvProductRatingCount, tvProductReviewCount;
    private View rlPdpNew, viewRlOfferBlock, ll1, ll2, ll3, ll4, viewLLLikedNow;
    private LinearLayout viewGetFriendLikesLayout;
    private View viewllCbnxAds, viewRlCustomerAlsoViewing, viewLLProductInfo,
            viewRlInviteNow, viewRlInviteFriends, viewLLPromoStripBlock, viewLLButton, viewLLInsideScrollView,
            viewRlExclusive, viewRlPopupSP, viewRlEasyReturnInfoPopUp, viewKeyFeatureTemp;
    private View viewRlPriceBlock, viewRlSellerInfoBlock, viewRlWriteAReview, viewRlReviewBlock, viewRlBulkDiscountBlock;
    private RelativeLayout viewRlProductImageBlock;
    private LinearLayout llVideoReview, llBadgesInfoBlock, llCheckDeliveryBox, viewRlReviewAndRating;
    private LinearLayout adViewLayout;
    private RelativeLayout rlCod, rlPoductDetail;
    private View videoReviewRivider, viewRlFeatureIcon;
    private FriendsLikesInviteCartInfo friendsLikesInviteCartInfo;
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
    private int lastSelectedPos = 1, finalDiscount = 0;
    private int animationIndex = 0;
    private boolean isBuyNowTimeExpire;
    private boolean wasNewPdp = false;

    boolean isComboAdded = false;
    private String vipClubToolTipMsg;

    @Override
    public void onGetCartResponse(final CartBean cartBean, int i, boolean isBuyBoxResponse, boolean isComboAdd) {

        // The progress dialog is dismissed even when the fragment is detached, so it never
        // outlives the request.
        CustomProgressDialog.dismiss(mProgress);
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
                    Logger.log(e);
                }
                // A combo add stays on this screen; only the main product's Buy Now moves on.
                if (!isComboAdd) {
                    CartFragment cartFragment = new CartFragment();
                    if (SharedPrefUtils.getBoolean(getActivity(), "login_status_new", false)) {
                        Bundle bundle = new Bundle();
                        // Instant payment is requested only when all of these hold: the
                        // one-step-checkout flag is on, the product is not wholesale, no combo
                        // items are held (null or empty list), no extended warranty was added, the
                        // selected quantity is below 2, and the VIP gold switch is off. Any one of
                        // them failing sends the cart screen the plain bundle.
                        if (SharedPrefUtils.getBoolean(getActivity(), "one_step_checkout", false) &&
                                (!productInfoBean.isWholesaleProduct) && (!Utils.objectValidator(comboTotalList) || comboTotalList.size() <= 0) && !isWarrentyAdd && productInfoBean.selectedQty < 2 && !switchVipGold.isChecked())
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
                    Logger.log(e);
                }
            }
        }
    }

    @Override
    public void onGetCartError(int i) {
        CustomProgressDialog.dismiss(mProgress);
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
        if (Utils.objectValidator(bundle)) {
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
            Logger.log(e);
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
            Logger.log(e);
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
}
