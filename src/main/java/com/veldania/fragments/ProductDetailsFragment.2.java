package com.veldania.fragments;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.veldania.R;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.adapter.RatingAndReviewAdapter;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.RatingCircle;
import java.util.List;

/**
 * Product detail screen. It acts as the click handler for most controls wired in setViews. It is
 * also the callback target for wishlist and cart results and for checkbox taps in the personalised
 * combo list.
 */
public class ProductDetailsFragment extends Fragment implements OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

    private RelativeLayout rlPoductDetail;
    private ScrollView nestedScrollView;
    private LinearLayout llFirstRowOffer;

    private RelativeLayout rlCod;
    private ImageView ivProductNotFound, ivCodTick, ivShippingTick, ivDeliveryTick, ivEasyReturnInfoDefault, ivEasyReturnInfoNormal, ivGreenTickEasyReturnInfoDefault;
    private TextView tvEasyReturnsInfoDefault, tvEasyReturnsInfoNormal, tvCod, tvDeliveryEstimate;
    private TextView tvKeyFeatureTitle;
    private TextView tvKeyFeature;
    private TextView tvKeyFeatureViewMore;
    private TextView tvFeatureProductId;
    private View rlUpgradeVipGold;
    private View ivInfoVipGold;
    private Switch switchVipGold;

    private LinearLayout llViewPagerIndicator;
    private ImageView ivWishlist;

    private Button btnCheckDelivery;
    private Button btnInviteNow;
    private Button btnLikeNow;
    private ProgressBar pbWishlist;
    private ProgressBar pbCheckDelivery;

    private RatingBar productRating;
    private RatingBar ratingBarNew;
    private TextView tvBuyNow, tvCbReferAndEarn;
    private TextView tvChangePincode;
    private TextView tvGetFriendsLikesMessage, tvGetLikedCountTimerValue;
    private TextView tvGetFriendsLikesTimerMessage;
    private TextView tvLikedCountMessage, tvDiscountByCbTitle, tvDiscountByCbPlusTitle,tvDiscountByCouponTitle;
    private TextView tvGetFriendsLikesTitle, tvGetFriendsLikesTimerTitle;
    private TextView tvDiscountByCb, tvDiscountByCbPlus, tvDealPrice,
            tvDiscountByCoupon, tvFinalDiscountedPrice,tvFirstPriceNew;

    private TextView tvFirstPrice, tvCustomerAlsoViewing;
    private TextView tvMinQuantity,tvExclusiveTag;

    private ImageView ivOfferArrow, ivYoutube, ivLikeFloat,ivPdpNew;
    private ImageView ivApplicableCB;
    private TextView tvApplicableCB,tvApplicableCBGold;
    private View ivCbInfo,ivCbInfoGold, ivCbArrow;

    private View llVariantBlock;
    private LinearLayout llBadge,  llCheckDeliveryBox, llChangePincodeBlock;
    private RelativeLayout rlHappyHour;
    private View ll1,ll2,ll3,ll4;
    private View rlUpperLine1,rlUpperLine2;
    private View rlBottomLine1,rlBottomLine2;
    private View btnNotifyMe;
    private Activity activity;

    private RecyclerView rcReviewsList;
    private RatingAndReviewAdapter ratingAndReviewAdapter;
    private List<RatingAndReviewBean.AllReviews> reviewList;
    private View ratingDivider;
    private TextView btnAddToCart;
    private TextView btnBuyNow;
    private EditText etCheckDelivery;
    private View notfiy_linearlayout  ,llSuperPrice;

    private RecyclerView rvPromoStrip;

    private RatingCircle ratingCircle;
    private TextView tvCircleRating;

    private RatingBar rbProductRating;

    private RecyclerView rvExtendedWarraty;

    private ProgressBar pbPdp;

    private RelativeLayout rlSelectMoreExtendedWarranty;

    private TextView tvItemAvailableText;
    private ImageButton ibClose;

    private RecyclerView rvCbnxAds;

    private View llExtendedWarranty;

    private View cvReferAndEarn;

    private LinearLayout llUpsellingBlock, llPersonalisedBlock, llComboBlock, llQuantityBlock,llRecommendationOOS,llBadgesInfoBlock;
    private View dividerQuantity;
    private LinearLayout llResale;
    private View llResaleview;
    private View llCluesBucks;
    private CheckBox cbCheckBoxCluesBucks;

    private RelativeLayout rlShippingCharge;
    private RelativeLayout rlDeliveryEstimate;

    private LinearLayout ll_unBoxingVideos;

    private RecyclerView recyclerViewDynamicContent;

    private LinearLayout adViewLayout;

    private LinearLayout llFeatureRecommendation;
    private LinearLayout llVideoReview;
    private View rlPdpNew;
    private TableLayout tlProductCondition;
    private TableLayout tlBulkDiscount;



    /**
     * Set Views
     * @param view root view of the screen
     */

    private void setViews(View view) {

        // All lookups below resolve against the given root, so this must run after the screen's
        // layout is inflated. Several calls also use the `activity` field, which must be non-null
        // by then.
        String default_delivery_date = SharedPrefUtils.getString(getActivity(), "pdp_default_delivery_date", "Delivery in 2-5 Business days");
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
        boolean isVipGoldAdded = SharedPrefUtils.getBoolean(getActivity(), "vip_gold_added_to_cart", false);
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
        String LikerId= SharedPrefUtils.getString(activity,"liker_user_id","");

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
                Utils.showToolTipSuperPrice(getActivity(), view.findViewById(R.id.iv_super_price_info));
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


}
