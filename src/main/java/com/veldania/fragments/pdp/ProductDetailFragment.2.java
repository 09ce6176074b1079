package com.veldania.fragments.pdp;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.veldania.R;
import com.veldania.activities.CustomerImagesAndVideosAcivity;
import com.veldania.adapter.RatingAndReviewAdapter;
import com.veldania.adapter.PersonalizedComboAdapter;
import com.veldania.adapter.pdp.RecommendationAdapter;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.pdp.EMIBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.pdp.SponseredProductsBean;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.bean.plp.PLPApiBean;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.WishlistListener;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.network.PersonalizeNetwork;
import com.veldania.utils.network.UrlOpener;
import com.veldania.utils.RatingBarAnimation;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ui.ProductShareHelper;
import com.veldania.view.Ratingbar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProductDetailFragment extends Fragment implements View.OnClickListener, WishlistListener, CartItemListener, PersonalizedComboAdapter.SelectionListener {

    public static String source = "pdp";
    private TextView buyButton;
    private TextView titleText;
    private View priceBlock;
    private TextView firstPrice;
    private ImageView ivWarrantyIcon;
    private TextView discountView2;
    private TextView priceText;
    private TextView deliveryView;
    private View bottomLine1;
    private View bottomLine2;
    private TextView moreSellers;
    private TextView cbPriceText;
    private LinearLayout deliveryContainer;
    private LinearLayout featuresLayout;
    private View bannerSection;
    View bannerView;
    private View couponSection;
    private View featuresView;
    private EMIBean emiBean;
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
    Activity activity;
    private TextView quickViewView;
    private View headerContainer;
    private TextView emiAmountView;
    private TextView exchangeView;
    private ProductInfoBean productInfo;
    private TextView detailsView;
    private String productName;
    private RelativeLayout highlightBlock;
    private EditText contactEditText;
    private String productId;
    private LinearLayout highlightLayout;
    private Button btnBuyNow;
    com.veldania.view.LoadingDialog loadingDialog;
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
    private TextView offersHeader;
    private View headerView;
    private RecyclerView dealsRecycler;
    private TextView descriptionText;
    private ImageView leftArrow;
    private View dividerView;
    private ImageView rightArrow;
    private View codDetailsSection;
    private int pageCount = 1;
    private boolean buyNowEnabled = false;
    private boolean isLowStock = false;
    private String couponCode = "";
    private int imageIndex = 0;


    /**
     * Resets all five bars to their measured width, then animates each star bar from the count
     * stored under keys "1" to "5". Other keys are ignored. A bar that hasn't been laid out yet
     * has width 0.
     */
    private void animateRatingBars(Ratingbar ratingbar1, Ratingbar ratingbar2, Ratingbar ratingbar3, Ratingbar ratingbar4, Ratingbar ratingbar5, HashMap ratingsMap, TextView onestar, Ratingbar ratingbar1star, int TotalRatings,
                                   TextView twostar, Ratingbar ratingbar2star, TextView threestar, Ratingbar ratingbar3star, TextView fourstar, Ratingbar ratingbar4star, TextView fivestar, Ratingbar ratingbar5star) {
        try {
            // The first bar's width is used as the full width for all five bars.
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
                    // Every bar animates over 1500 ms.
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
                // Removing each entry as it is handled empties the caller's map, so a second call
                // with the same map animates nothing and leaves the count labels as they were.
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
            // The cast truncates, so 37.8 shows as "37% off". A zero or negative discount leaves
            // both labels as they were.
            int iii = (int) discountPrice[1];
            if (iii > 0) {
                deliveryView.setText(String.valueOf(iii).concat("% off"));
                detailsView.setText(String.valueOf(iii).concat("% off"));
            }
        }

        // Set before the branches, so it applies to "R" items as well.
        productInfo.minOrderQty = productInfo.packSize;
        // Items with sku code "R" skip every retail section below. skuCode must be non-null here.
        if (!productInfo.skuCode.equalsIgnoreCase("R")) {
            loadFriendsLikesInfo(1);
            showBulkDiscountTable();
            populateConditionTable();
            showBadges();
            loadOffers();

            // Flagged products get no cashback or promotion setup.
            if (!ProductShareHelper.getInstance().isFlaggedProduct(productInfo)) {
                loadCashbackAndListeners();
                setupPromotions();
            }

            if (AppUtils2.isNotEmpty(productInfo) && AppUtils2.isNotEmpty(productInfo.extendedWarranties)) {
                setupWarranty();
            }
            // checkPinCode and loadMerchantInfo both need a positive mrp. loadOtherSellers runs
            // regardless.
            if (productInfo.mrp > 0) {
                checkPinCode();
            }
            if (productInfo.mrp > 0) {
                loadMerchantInfo(contentView);
            }
            loadOtherSellers(contentView);
            if (AppUtils2.isNotEmpty(priceText.getText().toString().trim())) {
                String rupee = priceText.getText().toString().trim();
                // A lone symbol is not sent. "₹499" is passed on as "499", and a value without the
                // leading symbol is passed unchanged.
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

        // performClick runs toggleDescription once right away, so the first state comes from the
        // same code as a tap.
        highlightBlock.setOnClickListener(v -> toggleDescription((View) v));
        highlightBlock.performClick();
        // This must run before the isNew check below, because it sets isLowStock, which that
        // branch reads.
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
        // The free-replacement card is shown only when cashbackPoints is exactly 1 and there is
        // text. It is never hidden here, so an earlier visible state stays.
        if (productInfo.cashbackPoints == 1 && AppUtils2.isNotEmpty(productInfo.cashbackText)) {
            contentView.findViewById(R.id.cv_free_replacement).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.tv_free_replacement)).setText(Html.fromHtml(productInfo.cashbackText));
        }

        // This runs after the stock and new-product handling, so a flagged product always ends in
        // the discontinued state whatever was shown above.
        if (com.veldania.utils.ui.ProductShareHelper.getInstance().isFlaggedProduct(productInfo)) {
            showDiscontinued();
        }

        // A video product hides most sections behind the loading block. Tapping that block calls
        // resetVariantViews.
        if (productInfo.hasVideos) {
            if (productInfo.tags != null && productInfo.tags.length > 0) {
                com.veldania.network.RequestManager.loadImageWithPlaceholder(getActivity(), productInfo.tags[0], ivProductImage, R.drawable.loading_icon, R.drawable.loading_icon);
            }
            // The first tag, if there is one, has already been loaded into the product image
            // above.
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
        // With no bean or no products the section is hidden, not left showing stale items.
        if (AppUtils2.isNotEmpty(plpApiBean) && AppUtils2.isNotEmpty(plpApiBean.products) && plpApiBean.products.size() > 0) {
            contentView.setVisibility(View.VISIBLE);
            // The adapter is given source + 1, not source itself.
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
        // Here the "R" branch sets up the insurance layout and hides the buy-now, referral and
        // feature views. The other branch does the reverse and starts the product loaders.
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
                    // new Handler() binds to the calling thread's looper, so this must run on a
                    // thread that has one. The refresh runs 1000 ms later.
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
        // Computed after both branches, so it reflects whichever layout was just set up.
        insuranceSelected = isInsuranceAvailable(contentView);
        showProductOptions((RecyclerView) contentView.findViewById(R.id.rv_sbvariant1), productInfo.productOptions, false);

        // The quantity view is added if the product is giftable or points-eligible.
        if (productInfo.isGiftable || productInfo.isPointsEligible) {
            addQuantityView();
        }

        loadBestSellerProducts();
        setupImagePager();
        try {
            // The active icon is shown only when the product name is in AppState.recentSearches. A
            // failure here is logged and the icon is left as it was.
            if (AppUtils2.isNotEmpty(productInfo.productName) && com.veldania.properties.AppState.recentSearches.contains(productInfo.productName)) {
                closeIcon.setImageResource(R.drawable.ic_pdp_wishlist_active);
            } else {
                closeIcon.setImageResource(R.drawable.ic_pdp_wishlist);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // The scroll view is shown before bindProductDetails, which fills in and toggles the
        // sections inside it.
        nestedScrollView.setVisibility(View.VISIBLE);
        // This call comes last, after the pager and option views have been set up.
        bindProductDetails(contentView);
    }

    private void trackSponsoredImpressions(RecyclerView cbnxAdsRecycler, ArrayList list) {
        try {
            Rect scrollBounds = new Rect();
            nestedScrollView.getHitRect(scrollBounds);
            // fire the impression trackers once, when the list first becomes visible
            if (cbnxAdsRecycler.getLocalVisibleRect(scrollBounds)) {
                // buyNowEnabled acts as a one-shot latch here and is never reset in this class, so
                // impressions fire at most once per fragment instance. A tracker that throws is
                // logged and the rest still fire.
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
        // Low stock means mrp is below packSize. The content padding is cleared then, and
        // isLowStock drives the stock message in bindProductDetails.
        if (productInfo.mrp < productInfo.packSize) {
            isLowStock = true;
            contentView.setPadding(0, 0, 0, 0);
        } else {
            isLowStock = false;
        }
    }

    /**
     * Static entry point that forwards to toggleTabSelection on the given instance.
     */
    public static void forwardBadgeUpdate(ProductDetailFragment fragment, TextView titleText, TextView detailsView, TextView deliveryView, BadgesInfo category, View view) {
        fragment.toggleTabSelection(titleText, detailsView, deliveryView, category, view);
    }

    private void updateMainImage(String imageUrl, int position) {
        // Skipped once the fragment is detached. Otherwise the first tag is overwritten in place
        // and the pager rebuilt, so tags needs at least one entry.
        if (isAdded() && AppUtils2.isNotEmpty(imageUrl)) {
            productInfo.tags[0] = imageUrl;
            setupImagePager();
        }
    }

    private void loadSponsoredProducts(ArrayList<SponseredProductsBean> sponsoredList, int searchItemsIndex) {
        if (isAdded()) {
            // Ads are shown only for searchItemsIndex 0. Other indexes, or an empty list, leave
            // the ad layout untouched.
            if (AppUtils2.isNotEmpty(sponsoredList) && searchItemsIndex == 0) {
                showCbnxAds(sponsoredList, cbnxAdsRecycler, cbnxAdsLayout);
            }
        }
    }

    private void loadBestSellerProducts() {
        // Only for products that are not new and only while an activity is held. Both fabric and
        // productName must be present before a request is built.
        if (!productInfo.isNew && activity != null) {
            try {
                if (AppUtils2.isNotEmpty(productInfo.fabric) && AppUtils2.isNotEmpty(productInfo.productName)) {
                    // The range sent is half to double the shown price, e.g. 499 gives lp=249
                    // (integer division) and up=998. With no price text it falls back to lp=0 and
                    // up=1000000. Text that doesn't parse as an int throws, which the catch below
                    // logs, and then no request is made.
                    String endingPrice = priceText != null && priceText.getText().length() > 0 ? String.valueOf(Integer.parseInt(priceText.getText().toString().trim().replace("â‚¹", "")) * 2) : "1000000";
                    String beginningPrice = priceText != null && priceText.getText().length() > 0 ? String.valueOf(Integer.parseInt(priceText.getText().toString().trim().replace("â‚¹", "")) / 2) : "0";
                    // Strips the " Ratings" suffix, so "120 Ratings" is sent as ur=120, and an
                    // empty label is sent as 0.
                    String ratings = ratingCountText != null && ratingCountText.getText().length() > 0 ? ratingCountText.getText().toString().trim().replace(" Ratings", "") : "0";
                    String beginningURL = com.veldania.properties.ApiUrls.personalizationBoxUrl + "BEST_SELLER" + "&pid=" + productInfo.fabric + "&lp=" + beginningPrice + "&up=" + endingPrice + "&ur=" + ratings + "&cat_type=" + "1" + "&user_id=" + PrefsHelper.getString(getContext(), "user_id", "");
                    PersonalizeNetwork.getInstance().fetchPersonalizeProducts(activity, beginningURL, this::onPersonalizeSelected);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

}
