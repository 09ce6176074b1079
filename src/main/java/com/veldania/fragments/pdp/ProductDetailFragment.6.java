package com.veldania.fragments.pdp;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.veldania.R;
import com.veldania.adapter.PersonalizedComboAdapter;
import com.veldania.adapter.RatingAndReviewAdapter;
import com.veldania.adapter.pdp.ComboProductAdapter;
import com.veldania.adapter.pdp.SiblingAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.BeanConverter;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.pdp.MerchantInfoBean;
import com.veldania.bean.pdp.MoreSellersInfoBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.pdp.ProductOptions;
import com.veldania.bean.pdp.PromotionBean;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.WishlistListener;
import com.veldania.network.RequestManager;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.TooltipHelper;
import com.veldania.utils.network.PersonalizeNetwork;
import com.veldania.utils.network.PlpApiClient;
import com.veldania.utils.network.SalesBoosterNetwork;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.utils.ui.ProductShareHelper;
import com.veldania.view.ItemSpacingDecoration;
import com.veldania.view.LoadingDialog;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;

// Product detail fragment: binding product details, offers, sales boosters, the combo block,
// featured recommendations and seller links.
// Members used here that are declared elsewhere in this class:
//   private void handleMoreSellers(MoreSellersInfoBean[] beans, TextView view, String[] sellerIds, MoreSellersInfoBean bean, int index)
//   private void refreshPersonalizedProducts(View view)
//   private void showRelatedBanner(View view, Activity activity, int count, String trackingLabel, RecyclerView view1, PLPApiBean bean, int index)
//   private void bindProductLayout(View view)
//   private void addToCart(String productId, boolean showToast)
//   private void displaySalesBoosterPrimary(SalesBoosterBean bean, int index)
//   private void loadSalesBooster(SalesBoosterBean bean, int index)
//   private void displaySalesBoosterTertiary(SalesBoosterBean bean, int index)
//   private void showSalesBooster(Promotions promotions, int index)
//   private void loadVideoMedia(String text, int index)
//   private void setupPromotions()
//   private void setupRatings(View view)
//   private void startIconAnimation(Context context, ImageView icon, int step)
//   private PersonalizeTrackerBean createTrackerBean(String productId, String type, String source)
//   public void trackProductView()
//   public class CountdownTimer extends CountDownTimer
public class ProductDetailFragment extends Fragment implements View.OnClickListener, WishlistListener, CartItemListener, PersonalizedComboAdapter.SelectionListener {
    private SiblingAdapter optionsAdapter;
    private TextView brandView;
    private ImageView wishlistIcon;
    private TextView priceText;
    private View deliverySection;
    private RelativeLayout headerContainer;
    private View addressSection;
    private View shareInfoSection;
    private TextView discountText;
    private TextView reviewCount;
    private View cashbackBlock;
    private TextView sizeView;
    private TextView colorView;
    private LinearLayout reviewLayout;
    private BeanConverter offersBean;
    private TextView rateProductTextView;
    private View bannerSeparator;
    private RatingAndReviewAdapter offersAdapter;
    private TextView fastDeliveryView;
    private ImageView scrollTooltip;
    private TextView cashbackView;
    private TextView couponView;
    private TextView storeView;
    private TextView expressInfoText;
    private LinearLayout featuredContainer;
    private View bottomLine;
    private TextView bottomPriceText;
    Activity activity;
    private WebView descriptionWebView;
    private ProductInfoBean productInfo;
    private TextView deliveryText;
    private String productId;
    private String baseProductId;
    private ProgressBar loadingBar2;
    LoadingDialog loadingDialog;
    private ProductDetailFragment.CountdownTimer badgeIconView2;
    private boolean insuranceSelected;
    private ProgressBar progressBar;
    private TextView collapseButton;
    private FrameLayout expandableContainer;
    private RelativeLayout buyButtonLayout;
    private LinearLayout badgesLayout;
    private View detailsView2;
    private LinearLayout extraInfoLayout;
    private CountDownTimer countdownTimer;
    private TextView collapseText;
    private ComboProductAdapter personalizeAdapter;
    private List<PersonalizeProductBean> personalizedProducts;
    private LinearLayout featureLayout;
    private TextView comboTotalPriceText;
    private View topView;
    private TextView variantError;
    private TextView textEligible;
    private View variantBlock;
    private View bottomDivider;
    private TextView moreOffersText;
    private View descSection;
    private ImageView animatedIcon;
    private View deliveryContainer;
    private boolean hasFlashDeal = false;
    private String couponCode = "";
    private int animationStep = 0;
    private boolean autoApplyFlag = false;
    private int quantity = 1;
    private boolean hasCombo = false;

    /**
     * Returns before touching any field when the fragment is not attached. Otherwise it stores the
     * bean and binds the layout.
     */
    private void bindProductInfo(View containerView, ProductInfoBean productInfoBean, int mPosition) {

        if (!isAdded()) {
            return;
        }

        productInfo = productInfoBean;

        // autoApplyFlag always mirrors hasVideos of the latest product info.
        autoApplyFlag = productInfo.hasVideos;

        if(loadingBar2!=null && loadingBar2.isShown())
            loadingBar2.setVisibility(View.GONE);

        // When the product info is empty, an INFO error log and a toast are sent, and nothing is
        // bound.
        if (!AppUtils2.isNotEmpty(productInfo)) {
            // This URL is built only for the error log. No request is made with it.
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

            // A name is added only when it is non-empty and COD is allowed. Repeated binds of the
            // same product add it again.
            if(AppUtils2.isNotEmpty(productInfo.productName) && productInfo.isCodAllowed)
                AppConfig.neverSaveAccounts.add(productInfo.productName);

        }
    }

    private void showSuperPriceInfo(View containerView, View view) {
        TooltipHelper.showTooltip(getActivity(), containerView.findViewById(R.id.iv_super_price_info));
    }

    /**
     * Reads the "user_offer" preference as a JSON array of offer names and turns matching shipping
     * offers into promotions. Offers are mapped only for trending products.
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

                // Every offer gets a fresh bean with empty terms. Names that match no branch keep
                // those empty terms and are dropped below.
                for (int i = 0; i < offerArray.length(); i++) {

                    offerName = offerArray.getString(i);
                    PromotionBean productPromotionsBean = new PromotionBean();
                    productPromotionsBean.type = 0;
                    productPromotionsBean.terms = "";

                    if (productInfo.isTrending) {

                        if (offerName.equalsIgnoreCase("FREE_SHIPPING") ||
                                offerName.equalsIgnoreCase("25%_SHIPPING_OFF") ||
                                offerName.equalsIgnoreCase("50%_SHIPPING_OFF") || offerName.equalsIgnoreCase("75%_SHIPPING_OFF")) {

                            // Underscores become spaces, so "25%_SHIPPING_OFF" is titled "25%
                            // SHIPPING OFF".
                            productPromotionsBean.title = offerName.replaceAll("_", " ");
                            productPromotionsBean.terms= PrefsHelper.getString(activity,
                                    "offer_segment_tnc", "");

                        } else if (offerName.equalsIgnoreCase("FREE_SHIPPING_PREPAID")) {
                            productPromotionsBean.terms= PrefsHelper.getString(activity,
                                    "offer_segment_tnc", "");
                            productPromotionsBean.title = "Free Shipping on Prepaid Orders";
                        } else if (offerName.equalsIgnoreCase("25%_SHIPPING_OFF_PREPAID")) {
                            productPromotionsBean.terms= PrefsHelper.getString(activity,
                                    "offer_segment_tnc", "");
                            productPromotionsBean.title = "25% Free Shipping on Prepaid Orders";
                        } else if (offerName.equalsIgnoreCase("50%_SHIPPING_OFF_PREPAID")) {
                            productPromotionsBean.terms= PrefsHelper.getString(activity,
                                    "offer_segment_tnc", "");
                            productPromotionsBean.title = "50% Free Shipping on Prepaid Orders";
                        } else if (offerName.equalsIgnoreCase("75%_SHIPPING_OFF_PREPAID")) {
                            productPromotionsBean.terms= PrefsHelper.getString(activity,
                                    "offer_segment_tnc", "");
                            productPromotionsBean.title = "75% Free Shipping on Prepaid Orders";
                        }else if (offerName.contains("DM_OFFER")) {
                            hasDmOffer = true;
                        }
                    }

                    if (productInfo.promotions == null) {
                        productInfo.promotions = new ArrayList<>();
                    }

                    // Only promotions with non-empty terms are added. If "offer_segment_tnc" is
                    // unset, no offer is added.
                    if (!productPromotionsBean.terms.equalsIgnoreCase(""))
                    {
                        // Each offer is inserted at index 0, so offers end up in reverse order
                        // above existing promotions. For example, offers A then B give [B, A,
                        // ...existing]. setupPromotions re-runs after every insertion.
                        productInfo.promotions.add(0,productPromotionsBean);
                        setupPromotions();
                    }
                }
            }
        } catch (Exception e) {
            // A parse error stops the loop, but offers already inserted stay. The booster request
            // below is still made.
            e.printStackTrace();
        }

        // Exactly one request is made, chosen in this priority: DM offer, then sponsored product,
        // then a pending referrer of Criteo, facebook or sms, and otherwise plain promotions.
        if(hasDmOffer) {
            VeldaniaApiClient.getInstance().fetchSalesBooster(getActivity(), productInfo.productName, (salesBoosterResponseBean, position) -> displaySalesBoosterPrimary(salesBoosterResponseBean, position));}
        else if (productInfo.isSponsored) {
            SalesBoosterNetwork.getInstance().fetchSalesBooster(activity ,productInfo.productName, (salesBoosterResponseBean, position) -> loadSalesBooster(salesBoosterResponseBean, position));

        }
        else if ( AppUtils2.isNotEmpty(AppConfig.pendingReferrer) && ("Criteo".equalsIgnoreCase(AppConfig.pendingReferrer) || "facebook".equalsIgnoreCase(AppConfig.pendingReferrer) || "sms".equalsIgnoreCase(AppConfig.pendingReferrer))) {
            VeldaniaApiClient.getInstance().fetchSalesBooster(getActivity(), productInfo.productName, (salesBoosterResponseBean, position) -> displaySalesBoosterTertiary(salesBoosterResponseBean, position));

        }else {
            VeldaniaApiClient.getInstance().fetchPromotions(getActivity(), productInfo.productName, (promotions, position) -> showSalesBooster(promotions,position));}

    }

    /**
     * Does nothing when productInfo is empty, leaving sellerHeader as it was.
     */
    private void loadSellers(ProductInfoBean productInfo, TextView sellerHeader) {

        String boughtFrom = null;

        // One-element array handed to the callback together with the response.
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

                // The zone pincode defaults to "" when never saved and is sent as is.
                String pincodeForZone = PrefsHelper.getString(activity, "pinCodeForZone", "");

                final String[] newProductIds = {boughtFrom};

                VeldaniaApiClient.getInstance().fetchMoreSellers(activity, boughtFrom, pincodeForZone,
                        (moreSellersInfoBeanList, i) -> handleMoreSellers(moreSellerList, sellerHeader, newProductIds, moreSellersInfoBeanList, i));

            } else {

                // The header is hidden only when no lookup key was found.
                sellerHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns early when detached. Otherwise it stores the bean and shows the offers section only
     * when both the offers and productInfo are non-empty.
     */
    private void bindOffers(View containerView, BeanConverter beanConverter, int mPosition) {

            if (!isAdded()) {
                return;
            }


        offersBean = beanConverter;

            if (AppUtils2.isNotEmpty(offersBean)&&AppUtils2.isNotEmpty(productInfo)) {
                // display offers
                if(offersBean.cashbackCount >0 || offersBean.couponCount >0){

                    featureLayout.setVisibility(View.VISIBLE);
                    setupRatings(containerView);
                    bottomDivider.setVisibility(View.VISIBLE);
                    descSection.setVisibility(View.VISIBLE);
                }else{

                    descSection.setVisibility(View.GONE);
                    featureLayout.setVisibility(View.GONE);
                }

                if (AppUtils2.isNotEmpty(offersBean.items)) {


                    List<BeanConverter.OfferItem> offersList = new ArrayList<>();

                    // At most two offers are listed. With 5 items, items 0 and 1 are shown and
                    // "more offers" is visible. With exactly 2, it is hidden. "More offers" also
                    // stays hidden when the product name is empty.
                    if (offersBean.items.size() >= 2) {

                        // show only the first two offers
                        offersList.clear();
                        offersList.add(offersBean.items.get(0));
                        offersList.add(offersBean.items.get(1));

                        if (offersBean.items.size() != 2 && AppUtils2.isNotEmpty(productInfo.productName))
                            moreOffersText.setVisibility(View.VISIBLE);
                        else
                            moreOffersText.setVisibility(View.GONE);

                    } else {
                        // With fewer than two items, the adapter receives the bean's own list, not
                        // a copy.
                        offersList = offersBean.items;
                        moreOffersText.setVisibility(View.GONE);

                    }

                    offersAdapter.appendReviews(offersBean, offersList, false);
                    // Re-checks attachment before redrawing.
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
     * quantity is used here as the expand state: 0 means collapsed and 1 means expanded. It starts
     * at 1, so the first call collapses.
     */
    private void toggleDetails(final View containerView) {

        if (quantity == 0) {
            quantity = 1; 
            detailsView2.setVisibility(View.VISIBLE);

            ProductShareHelper.getInstance().expandView(expandableContainer);
            collapseText.setVisibility(View.VISIBLE);
            // The arrow points up while expanded and down while collapsed.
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

    private void showProductOptions(RecyclerView optionsList, ArrayList<ProductOptions> productOptions, boolean visibleDivider) {

        // A new adapter is built for every call with options.
        if (productOptions != null && productOptions.size() > 0) {
            SiblingAdapter adapter = new SiblingAdapter(activity, productOptions, productId,productInfo.skuCode);
            // The adapter is kept in optionsAdapter only when visibleDivider is false.
            if (visibleDivider == false)
                optionsAdapter = adapter;

            adapter.setFragmentMode(true);
            // visibleDivider is passed straight through as the dividers-invisible flag.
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
     * Every call with products inflates and appends another combo block to badgesLayout and sets
     * hasCombo.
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
                // Assembled products show stockLevel after the rupee symbol. Others copy
                // priceText, so the main price must already be bound.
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
                // If tags is null or empty, the exception is swallowed and the image loads from
                // "".
                try {
                    productImageUrl = productInfo.tags[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RequestManager.loadImage(activity, productImageUrl, productImageView);
                badgesLayout.addView(containerView);

                // The badges layout is only made visible for products without videos.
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
                // The combo list is the current product followed by the first combo product only.
                ArrayList<PersonalizeProductBean> productsList = ProductShareHelper.getInstance().toPersonalizeProducts(productInfo);
                PersonalizeProductBean product = (PersonalizeProductBean) comboData.getProducts().get(0);
                productsList.add(product);
                personalizeAdapter = new ComboProductAdapter(activity, productsList);
                comboRecyclerView.setAdapter(personalizeAdapter);
                // The same list object is given to both adapters as their selection.
                personalizedComboAdapter.setSelectedProducts(productsList);
                buyNowBtn.setOnClickListener(v -> refreshPersonalizedProducts(v));

            }
            // Runs after the block is built. comboTotalPriceText and personalizeAdapter come from
            // this or an earlier call. Any exception here is only logged.
            comboTotalPriceText.setText("Total Price \u20b9 " + personalizeAdapter.getTotalPrice());

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        }

    }

    private void openSellerStore(MerchantInfoBean merchantInfo, View containerView) {

        // The click is tracked before the store listing is requested.
        AnalyticsTracker.trackPageClick(activity, "Product detail share tapped", "Visit Seller Store", true);

        String sellerId = merchantInfo.vendorInfo.companyId;

        LogUtils.logDebugTag("DS", "NEW PLP code companyId=" + sellerId);
        // The company id is appended directly to the store URL and also passed as extraVal.
        String storeBaseUrl = ServiceUrls.merchantStoreUrl + sellerId;
        GetProductHelperBean productHelper = new GetProductHelperBean();
        productHelper.baseUrlType = "MERCHANT_STORE";
        productHelper.baseUrl = storeBaseUrl;
        productHelper.isOpenNewPLP = true;
        productHelper.extraVal = "" + sellerId;
        PlpApiClient.getInstance().loadProductList(activity, productHelper, null);
    }


    /**
     * analyzedHintView must be a TextView. The animator must yield Integer values, since the cast
     * from Object to int unboxes and fails for Float.
     */
    private void resetPriceAnimation(View analyzedHintView, ValueAnimator animator) {
        // Reset everything cleanly
        // Set text first, then reset width
        ((TextView) analyzedHintView).setText("");  // Clear bubble text
        // Text is cleared before the width is reset, then layout is requested so the new width
        // applies.
        analyzedHintView.getLayoutParams().width = (int) animator.getAnimatedValue();
        analyzedHintView.requestLayout();
        // reset cycle
        animationStep = 0;
        startIconAnimation(getActivity(), animatedIcon, 1);  // Restart icon animation after bubble closes
    }

    private void loadRecommendations() {
            VeldaniaApiClient.getInstance().fetchProductTextByPid(getActivity(), productId, (bean, position) -> loadVideoMedia(bean, position));
    }

    /**
     * Each call appends a new card and shows it before the data arrives. The response is rendered
     * into that same card. Errors are logged, and the card already added stays.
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



    private void dismissWhatsAppTooltip(View containerView, View view) {
        // count how often the tooltip was shown
        if (containerView.findViewById(R.id.rl_wa_tooltip).getVisibility() == View.VISIBLE) {
            PrefsHelper.putInt(activity, "tooltip_count", PrefsHelper.getInt(activity, "tooltip_count", 0) + 1);
        }
        // The item is added to cart whether or not the tooltip was visible, with the toast turned
        // off.
        addToCart(productId, false);

        }

}
