package com.veldania.fragments.pdp;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.veldania.R;
import com.veldania.adapter.PersonalizedComboAdapter;
import com.veldania.adapter.RatingAndReviewAdapter;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.WishlistListener;
import com.veldania.utils.AppUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.RatingCircle;
import java.util.ArrayList;

/**
 * The product detail screen. It also serves as the click, wishlist, cart and combo selection
 * listener for its own views, so one instance receives all of these callbacks.
 */
public class ProductDetailFragment extends Fragment implements View.OnClickListener, WishlistListener, CartItemListener, PersonalizedComboAdapter.SelectionListener {
    private TextView discountView;
    private View cartSection;
    private TextView reviewCount;
    private TextView buyButton;
    private TextView codView;
    private TextView emiView;
    private View priceBlock;
    private ImageView codIcon;
    private TextView badgeTextView;
    private TextView firstPrice;
    private ImageView wishlistIcon;
    private TextView addToCartText;
    private TextView discountView2;
    private ImageView greenTick3;
    private TextView buyNowText;
    private View emiSection;
    private TextView priceText;
    private RelativeLayout deliveryEstimateBlock;
    private View exclusiveBlock;
    private View deliverySection;
    private TextView deliveryView;
    private RelativeLayout buyButtonLayout;
    private View shippingFeeBlock;
    private View bottomBar;
    private TextView availabilityView;
    private RelativeLayout codBlock;
    private TextView bestPriceView;
    private View bottomLine1;
    private TextView brandView;
    private EditText pincodeInput;
    private TextView referNEarnCb;
    private View bottomLine2;
    private TextView discountText;
    private Button pincodeButton;
    private View bundleSection;
    private TextView cbPriceText;
    private TextView modelView;
    private LinearLayout deliveryCheckLayout;
    private View cashbackBlock;
    private TextView cbMinusText;
    private TextView colorView;
    private LinearLayout changePincodeBlock;
    private TextView appliedCbText;
    private TextView cbBucksText;
    private TextView sizeView;
    private TextView codText;
    private ImageView appliedCbImage;
    private TextView couponAmountText;
    private Switch vipGoldSwitch;
    private TextView emiInfoView;
    private CheckBox autoApplyCheckBox;
    private TextView cbLabelText;
    private View sellerBlock;
    private TextView deliveryDate;
    private View cbInfoIcon;
    private TextView cbPlusLabelText;
    private LinearLayout badgeContainer;
    private TextView pincode;
    private View cbArrowIcon;
    private TextView couponLabelText;
    private View offerBlock;
    private RatingBar productRating;
    private View cluesBucksPlusAnchor;
    private TextView finalDiscountedPrice;
    private LinearLayout firstRowOffer;
    private TextView itemAvailableText;
    LinearLayout bottomLayout;
    private TextView pricingView;
    private ImageView moreArrow;
    private ProgressBar loadingBar;
    ImageView shareImageView;
    private View bannerSection;
    private TextView bestSellerText;
    View bannerView;
    private View couponSection;
    private TextView deliveryText;
    TextView conditionLabel;
    private View featuresView;
    private LinearLayout emiLayout;
    private View notifyLayout;
    private View bottomBarSection;
    private View featuresBlock;
    private LinearLayout friendsLikesLayout;
    private View loadingBlock;
    private RatingAndReviewAdapter offersAdapter;
    private TextView friendThanksView;
    private ImageView ivProductImage;
    private View bulkDiscountBlock;
    private View cbnxAdsLayout;
    private TextView comboTitleText;
    private TextView newPdpText;
    private TableLayout bulkDiscountTable;
    private RecyclerView cbnxAdsRecycler;
    private TextView fastDeliveryView;
    private TextView cashbackView;
    private ViewPager imagePager;
    private View emiSection2;
    private LinearLayout featuredContainer;
    private TextView bundleView;
    private TextView deliveryChargeView;
    private TextView outOfStockOverlay;
    private TextView bonusView;
    private View addressSection;
    private RatingBar ratingBar;
    private ImageView productNotFoundImage;
    private TextView featureTitle;
    /**
     * Used as the Context throughout view binding; it is package-visible, so other classes in the
     * package can set or read it.
     */
    Activity activity;
    private TextView dealText;
    private TextView quickViewView;
    private WebView descriptionWebView;
    private View dividerView;
    private TextView emiAmountView;
    private LinearLayout pagerIndicator;
    private WebView descriptionWebView2;
    private View addToCartView;
    private TextView exchangeView;
    private ImageView descriptionArrow;
    private TextView couponView;
    private TextView detailsView;
    private String productId;
    private RelativeLayout highlightBlock;
    private Button addButton;
    private TextView rupeeView;
    private String productName;
    private LinearLayout highlightLayout;
    private Button btnBuyNow;
    private TextView offerPriceText;
    private ProgressBar loadingBar2;
    private ImageView closeIcon;
    private TextView featureButton;
    private ImageView couponIconView;
    private ProgressBar progressBar;
    private View checkDeliveryLayout;
    private LinearLayout deliveryInfoContainer;
    private TextView collapseButton;
    private View contentView;
    private View exchangeSection;
    private LinearLayout likesLayout;
    private View closeView;
    private TextView moreSellers;
    private LinearLayout comboLayout;
    private FrameLayout expandableContainer;
    private RelativeLayout headerContainer;
    private View promoStripBlock;
    private LinearLayout badgesLayout;
    private ImageView inviteIcon;
    private View detailsView2;
    private View featureIconBlock;
    private RecyclerView rvPromoStrip;
    private LinearLayout badgesInfoBlock;
    private TextView collapseText;
    private View buttonLayout;
    private RatingCircle ratingCircle;
    private LinearLayout featuresContainer;
    private TextView circleRating;
    private RelativeLayout happyHourBlock;
    private TextView codLabel;
    private LinearLayout featureLayout;
    private TextView deliveryDateView;
    private RecyclerView dealsRecycler;
    private RatingBar productRatings;
    private View bannerView2;
    private TextView offersHeader;
    private View extraPanelView;
    private TextView reviewCountAlt;
    private TableLayout detailsTable;
    private RecyclerView dynamicContentRecycler;
    private LinearLayout deliveryContainer;
    NestedScrollView scrollView;
    private TextView ratingCountText;
    private TextView bottomPriceText;
    private View variantBlock;
    private TextView codText2;
    private View headerView;
    private View bottomDivider;
    private View fastDeliverySection;
    private View buyNowSection;
    private RecyclerView relatedRecycler;
    private TextView descriptionText;
    private TextView moreOffersText;
    private RecyclerView itemsRecycler;
    private ImageView ivWhatsapp;
    private View descSection;
    private View codDetailsSection;
    private RelativeLayout countdownContainer;
    private ImageView ivWarrantyIcon;
    private TextView pricePerUnitView;
    private View bannerDivider;
    private View dobSection;
    private TextView ratingCount;
    private View cashbackFlag;
    private TextView buyNowForButton;
    /**
     * This index decides whether the media button is visible when views are bound; it starts at 0.
     */
    private int imageIndex = 0;

    /**
     * Binds every view in the inflated product page layout and wires its click handlers, so it
     * must run once per inflated view before any of these fields is read. It uses the activity
     * field as the Context for the review adapter, the layout managers and the pincode button
     * colours, so that field has to be set before this runs. Calling it a second time on the same
     * view would add a second copy of the likes layout.
     */
    private void initViews(View view) {

        TextView tvDefaultDelivery = view.findViewById(R.id.tv_default_delivery);
        // The stored text is used when present; otherwise the built-in default is used.
        String defaultDeliveryText = PrefsHelper.getString(
                getActivity(),
                "pdp_default_delivery_date",
                "Delivery in 2-5 Business days"
        );
        // With nothing stored, this shows "• Delivery in 2-5 Business days".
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
        // This shows the button only when imageIndex is 1. At first bind imageIndex is still 0, so
        // the button starts hidden.
        if (imageIndex == 1) {
            ivWhatsapp.setVisibility(View.VISIBLE);
        } else {
            ivWhatsapp.setVisibility(View.GONE);
        }
        collapseButton = view.findViewById(R.id.collapse_button);
        detailsView2 = view.findViewById(R.id.view);
        ivWhatsapp.setOnClickListener(v -> scrollToNextMedia(v));
        expandableContainer = view.findViewById(R.id.frame_layout);
        loadingBar2 = view.findViewById(R.id.pb_pdp);

        notifyLayout = view.findViewById(R.id.notfiy_layout);
        // This view always starts hidden, whatever the product's stock state, and only code
        // outside this method can show it.
        notifyLayout.setVisibility(View.GONE);
        scrollView = view.findViewById(R.id.nestedscrollview);
        contentView = view.findViewById(R.id.ll_insideScrollView);
        closeView = view.findViewById(R.id.rl_customerAlsoViewing);
        View ivClose = view.findViewById(R.id.iv_close);
        // Every view registered with this goes to the fragment's own onClick, which has to tell
        // them apart by view id.
        ivClose.setOnClickListener(this);
        imagePager = view.findViewById(R.id.viewpager_productimage);
        productNotFoundImage = view.findViewById(R.id.iv_productnotfound);

        outOfStockOverlay = view.findViewById(R.id.overlay_out_of_stock);
        featureIconBlock = view.findViewById(R.id.rl_feature_icon);
        closeIcon = view.findViewById(R.id.img_wishlist);
        closeIcon.setOnClickListener(this);
        progressBar = view.findViewById(R.id.pb_wishlist);
        // Only the click is needed for this view, so it is not kept in a field.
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
        // This is the same view that is bound as cluesBucksPlusAnchor further down. Both calls
        // register this fragment, so the later call leaves the click behaviour unchanged.
        view.findViewById(R.id.iv_pdp_vip_gold_info).setOnClickListener(this);
        vipGoldSwitch = view.findViewById(R.id.switch_vip_gold);
       // The switch state is restored from preferences and defaults to unchecked. This method
       // attaches no change listener to the switch, so restoring the state triggers nothing
       // registered here.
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
        // This is kept as a local because it is only needed to attach the click at the refresh
        // handler below.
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
        // This is kept as a local; afterwards the list is reached only through offersAdapter.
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
        // The same button is stored above as addToCartText; here it is only given its click
        // listener.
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

        // The layout manager is set before the adapter is attached.
        AppUtils.setRecyclerLayoutManager(activity, recyclerView, 2);
        // The adapter starts with an empty list, so the review list shows nothing until items are
        // supplied later.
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
        // The notify confirm button is routed to showSizeGuide, which receives the clicked view.
        okButton.setOnClickListener(view1 -> showSizeGuide(view1));
        View noThanks = view.findViewById(R.id.cancel);
        // The root view is passed along with the clicked view so the handler can reach views
        // outside the button.
        noThanks.setOnClickListener(view1 -> hideNotifyLayout(view, view1));
        happyHourBlock = view.findViewById(R.id.rl_happy_hour);
        // Enables the pincode check button only while a pincode is typed
        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s; both hold the same text here. Because of trim(),
                // input made only of spaces counts as empty and keeps the button disabled. This
                // only runs on a text change, so until the first edit the button looks the way the
                // layout defines it.
                if (pincodeInput.getText().toString().trim().length() > 0) {
                    pincodeButton.setEnabled(true);
                    pincodeButton.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
                    pincodeButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    pincodeButton.setAlpha(1f);
                } else {
                    pincodeButton.setEnabled(false);
                    pincodeButton.setBackgroundResource(R.drawable.bg_btn_teal_border);
                    pincodeButton.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
                    // 0.34 alpha together with the border background marks the disabled state; the
                    // enabled branch restores alpha to 1 so the two branches always undo each
                    // other.
                    pincodeButton.setAlpha(0.34f);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // Clicks on the resale layout go to onRefreshClick.
        exchangeSection1.setOnClickListener(view1 -> onRefreshClick(view1));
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
        // This registers the same listener as the earlier call on this view id.
        cluesBucksPlusAnchor.setOnClickListener(this);
        // The inflater is taken from the pager indicator's context. It can be null, and that case
        // is checked before use.
        LayoutInflater inflater = (LayoutInflater) pagerIndicator.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The likes block is shown at the top once a liker id is stored
        if (PrefsHelper.getString(activity, "liker_user_id", "").isEmpty()) {
            // An empty default means no liker id is stored, so the lower container is used.
            friendsLikesLayout = view.findViewById(R.id.view_get_friends_likes_layout);
        } else {
            friendsLikesLayout = view.findViewById(R.id.view_get_friends_likes_layout_top);
        }
        if (inflater != null) {
            // The layout is inflated with the container as parent so it gets that container's
            // layout params. attachToRoot is false, so it is attached exactly once, by the
            // explicit addView call. If the inflater is null, the container stays empty.
            friendsLikesLayout.addView(inflater.inflate(R.layout.layout_get_friend_likes, friendsLikesLayout, false));
        }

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
        // A default LinearLayoutManager lays items out as a vertical list.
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
        // The string resource holds HTML markup, which is rendered here instead of being shown as
        // raw tags.
        collapseText.setText(Html.fromHtml(getString(R.string.earn_cluesbucks_plus)));
        View priceCard = view.findViewById(R.id.rl_super);
        // The info text handler also gets the root view, so it can reach other parts of the page.
        collapseText.setOnClickListener(view1 -> showSuperPriceInfo(view, view1));
        // Tapping the price card toggles its detail rows.
        priceCard.setOnClickListener(view1 -> toggleDetails(view1));

        bannerSection = view.findViewById(R.id.ll_one);
        couponSection = view.findViewById(R.id.ll_two);
        featuresView = view.findViewById(R.id.ll_three);
        bottomBarSection = view.findViewById(R.id.ll_four);

        //New Layout
        loadingBlock = view.findViewById(R.id.rl_pdp_new);
        // These are a second set of product header views, for the newer layout. They are bound
        // alongside the older set, so both sets must exist in the layout.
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

    }

}
