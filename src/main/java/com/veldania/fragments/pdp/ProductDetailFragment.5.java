package com.veldania.fragments.pdp;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.veldania.R;
import com.veldania.adapter.PersonalizedComboAdapter;
import com.veldania.adapter.ProductImagePagerAdapter;
import com.veldania.adapter.UnboxingMediaAdapter;
import com.veldania.adapter.UnboxingMediaAdapter2;
import com.veldania.adapter.pdp.SiblingAdapter;
import com.veldania.bean.BeanConverter;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.pdp.EMIBean;
import com.veldania.bean.pdp.ProductCondition;
import com.veldania.bean.pdp.ProductFeaturesBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.pdp.ProductOptions;
import com.veldania.dialog.OutOfStockDialog;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.WishlistListener;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.ErrorLogger;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.RatingCircleAnimation;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.utils.ui.UiHelper;
import com.veldania.view.LoadingDialog;
import com.veldania.view.RatingCircle;
import com.veldania.view.Ratingbar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most populate methods here read productInfo, offersBean and the view fields without null checks,
 * so those must be assigned before the methods run.
 */
public class ProductDetailFragment extends Fragment implements View.OnClickListener,
        WishlistListener, CartItemListener, PersonalizedComboAdapter.SelectionListener {

    private TextView discountView;
    private TextView reviewsCountText;
    private TextView badgeTextView;
    private ImageView codIcon;
    private TextView codLabel;
    private ImageView greenTick;
    private TextView priceText;
    private RelativeLayout deliveryEstimateBlock;
    private TextView offerCountText;
    private TextView colorView;
    private TextView codText;
    private View headerView;
    private RatingBar productRating;
    private LinearLayout featuresContainer;
    private BeanConverter offersBean;
    View couponSection;
    private View offerBlock;
    TextView savingsText;
    private View codSection;
    private EMIBean emiBean;
    private View notifyLayout;
    private View descSection;
    private LinearLayout directBuyLayout;
    private TableLayout bulkDiscountTable;
    private TextView cashbackView;
    private ViewPager imagePager;
    private View emiSection2;
    private TextView reviewCount;
    private RatingBar ratingBar;
    private TextView featureTitle;
    Activity activity;
    private ProductImagePagerAdapter galleryAdapterRef;
    private WebView descriptionWebView;
    private LinearLayout pagerIndicator;
    private ProductInfoBean productInfo;
    private String productId;
    private RelativeLayout highlightBlock;
    private EditText contactEditText;
    private String productName;
    LoadingDialog loadingDialog;
    private CountdownTimer saleTimer;
    private TextView featureButton;
    private CountdownTimer longTimer;
    private ProgressBar progressBar;
    private CountdownTimer flashTimer;
    private RelativeLayout headerContainer;
    private LinearLayout orderSection;
    private RatingCircle ratingCircle;
    private LinearLayout deliveryContainer;
    private TextView circleRating;
    private List<PersonalizeProductBean> personalizedProducts;
    private TextView codText2;
    private RecyclerView dealsRecycler;
    private RatingBar productRatings;
    private View conditionLabel;
    private TextView pricePerUnitView;
    private View bannerView2;
    private TextView reviewCountAlt;
    private TableLayout detailsTable;
    private LinearLayout extraPanelView;
    private TextView ratingsSummaryText;
    private TextView bottomPriceText;
    private View variantBlock;
    private TextView imageReviewsTitle;
    private View bottomCartSection;
    private View bottomDivider;
    private RecyclerView relatedRecycler;
    private View bottomBarSection;
    private View codDetailsSection;
    private RelativeLayout eligibleCodLayout;
    private TextView ratingCount;
    private View productInfoSection;
    private View stickyHeader;
    private TextView ratingCountText;
    /**
     * When true, both COD messages use the eCash wording.
     */
    private boolean dataLoaded = false;
    private boolean autoApplyFlag = false;
    private boolean buyNowEnabled = false;
    private String couponCode = "";
    private boolean isLowStock = false;

    private void populateConditionTable() {
        try {
            if (AppUtils2.isNotEmpty(productInfo.conditions)) {
                // The table is cleared first, so running this again does not duplicate rows.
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

                    // The highlight flag takes precedence over the first-row style. Every flagged
                    // row rewrites bottomPriceText, so with several flagged rows the last name
                    // shown wins.
                    if ("1".equalsIgnoreCase(mainLineItem.highlightFlag)) {
                        bottomPriceText.setText("Product Condition" + " : " + mainLineItem.name);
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
                    // If one row fails it is logged and left out, because addView comes last. The
                    // other rows still render.
                    try {
                        type1.setText(mainLineItem.name);
                        type2.setText(mainLineItem.value);
                        type3.setText(mainLineItem.detail);
                        // The fourth column and its divider line are always hidden in this table.
                        type4.setVisibility(View.GONE);
                        type4b.setVisibility(View.GONE);
                        detailsTable.addView(tr);
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
                // The label is shown once the list is non-empty, even if every row failed to add.
                conditionLabel.setVisibility(View.VISIBLE);
            } else {
                conditionLabel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    private void setupImagePager() {
        // Both tags and productName must be non-empty. Otherwise the header container's visibility
        // is left unchanged.
        if (AppUtils2.isNotEmpty(productInfo.tags) &&
                AppUtils2.isNotEmpty(productInfo.productName)) {
            headerContainer.setVisibility(View.VISIBLE);
            galleryAdapterRef = new ProductImagePagerAdapter(activity, productInfo.tags, productInfo.isGiftable, productInfo.productName, productInfo.offerCount);
            imagePager.setAdapter(galleryAdapterRef);
            // The adapter must be set before this call, because ViewPager ignores setCurrentItem
            // while it has no adapter or no pages. The pager starts on index 1, without a scroll
            // animation.
            imagePager.setCurrentItem(1, false);

            // With one image the indicator is INVISIBLE, so it keeps its space. The early return
            // also skips the page listener and startAutoSlide.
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
                    updateStockView();
                }

                @Override
                public void onPageSelected(int position) {
                    refreshPageIndicators(position);
                }
            });
            startAutoSlide();
        }
    }

    private void showEmi(EMIBean emiBean, int type) {
        // This does nothing once the fragment is detached, which avoids touching views and
        // resources it no longer holds.
        if (isAdded()) {
            // The field is replaced before any check, so an empty bean still overwrites the
            // previous one.
            this.emiBean = emiBean;
            if (AppUtils2.isNotEmpty(emiBean) && AppUtils2.isNotEmpty(this.emiBean.emiTitle)) {
                try {
                    colorView.setVisibility(View.VISIBLE);
                    DecimalFormat df = new DecimalFormat();
                    // One fraction digit at most: "1234.56" formats as "1,234.6" in an English
                    // locale, and "1500" formats as "1,500".
                    df.setMaximumFractionDigits(1);
                    colorView.setText("EMI Start at " + activity.getResources().getString(R.string.rupee_symbol) + df.format(Double.parseDouble(this.emiBean.emiTitle)));
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    colorView.setText("EMI Start at " + activity.getResources().getString(R.string.rupee_symbol) + AppUtils2.formatPrice(this.emiBean.emiTitle));
                }
            } else {
                colorView.setVisibility(View.GONE);
            }
        }
    }

    private void showSizeGuide(View view) {
        new OutOfStockDialog().showOutOfStockDialog(activity, notifyLayout);
    }

    private void setupRatings(View view) {
        // Ratings show only when the average is non-empty and its formatted text is not "0".
        if (AppUtils2.isNotEmpty(offersBean.averageRating) && !AppUtils2.formatDecimal(offersBean.averageRating).equalsIgnoreCase("0")) {
            ratingCount.setText(AppUtils2.formatDecimal(offersBean.averageRating));
            ratingCount.setVisibility(View.VISIBLE);
            reviewCount.setText(AppUtils2.formatDecimal(offersBean.averageRating));
            reviewCount.setVisibility(View.VISIBLE);
            try {
                // Both bars take their value from productInfo.thumbnailUrl. On an exception both
                // are reset to 0.
                productRating.setRating(NumberUtils.parseFloatOrZero(productInfo.thumbnailUrl));
                productRating.setVisibility(View.VISIBLE);
                ratingBar.setRating(NumberUtils.parseFloatOrZero(productInfo.thumbnailUrl));
                ratingBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                productRating.setRating(0);
                ratingBar.setRating(0);
                ErrorLogger.logException(e);
            }
        }
        String TAG1;
        boolean AddedTotal;
        // Builds the summary text: 120 ratings and 30 reviews gives "120 ratings | 30 reviews".
        // With no ratings but 30 reviews it gives " | 30 reviews". With neither, it stays empty.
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
                // discountView is shown only when both counts are positive. With zero reviews it
                // is not touched.
                discountView.setVisibility(View.VISIBLE);
            } else {
                discountView.setVisibility(View.GONE);
            }
            TAG1 = TAG1 + " | " + offersBean.totalReviews + " reviews";
        } else {
            reviewsCountText.setVisibility(View.GONE);
        }
        // cashbackView is only ever shown here, never hidden, so an earlier visible state stays
        // when the text is empty.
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
        // 72 × 5 = 360, so a 5.0 average gives 360 and 4.5 gives 324. The int cast truncates: 4.26
        // gives 306, not 306.72.
        totalRating = AppUtils2.isNotEmpty(offersBean) ? (int) (72 * offersBean.averageRating) : 0;

        RatingCircleAnimation animation = new RatingCircleAnimation(ratingCircle, totalRating);
        animation.setDuration(1500);
        ratingCircle.startAnimation(animation);

        if (AppUtils2.isNotEmpty(offersBean))
            circleRating.setText("" + AppUtils2.formatDecimal(offersBean.averageRating));

        HashMap<String, Integer> mapOfRating = offersBean.starCounts;
        int localTotalRating = UiHelper.getInstance().getMaxIntValue(offersBean.starCounts);

        // The star breakdown update is posted to a later UI-thread message rather than run inline.
        // It receives the starCounts map and the value getMaxIntValue returns for it.
        ratingbarFiveStar.post(new RatingBarUpdater(this, ratingbarFiveStar, ratingbarFourStar, ratingbarThreeStar, ratingbarTwoStar, ratingbarOneStar, mapOfRating, tv_onestarcount, ratingbarOneStaractual, localTotalRating, tv_twostarcount, ratingbarTwoStaractual, tv_threestarcount, ratingbarThreeStaractual, tv_fourstarcount, ratingbarFourStaractual, tv_fivestarcount, ratingbarFiveStaractual));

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
        // The listeners are attached even when the labels are hidden.
        codLabel.setOnClickListener(this::openCustomerVideos);
        badgeTextView.setOnClickListener(this::openCustomerImages);

        productRatings.setRating(offersBean.averageRating);
        ratingsSummaryText.setText(offersBean.totalRatings + " Ratings &");
        reviewCountAlt.setText(offersBean.totalReviews + " Reviews");

        // size() is called directly here and below, so unboxingVideos and demoVideos must be
        // non-null.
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
                    // The grid has two spans laid out horizontally. View type 2 takes both spans,
                    // and type 1 takes one.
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
        // The divider is hidden only when both lists are empty. Nothing here shows it again.
        if (productInfo.demoVideos.size() == 0 && productInfo.unboxingVideos.size() == 0) {
            bottomDivider.setVisibility(View.GONE);
        }
    }

    private void cancelCountdowns() {
        if (saleTimer != null) {
            // saleTimer and longTimer get onFinish before cancel, so their finish handling runs.
            // flashTimer is only cancelled. Each field is nulled so a second call does nothing.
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

    private boolean setupVariants(View view) {
        boolean isSB = false;
        // A null productInfo, null options or an empty list all hide the variant block and return
        // false.
        if (productInfo != null && productInfo.relatedOptions != null && productInfo.relatedOptions.size() > 0) {
            ArrayList<ProductOptions> list = productInfo.relatedOptions;

            for (ProductOptions pros : list) {
                // The check is case-insensitive. One option with optionType "f" or "g", or
                // altOptionType "g", is enough, and the loop stops at the first match.
                if ("f".equalsIgnoreCase(pros.optionType) || "g".equalsIgnoreCase(pros.optionType) || "g".equalsIgnoreCase(pros.altOptionType)) {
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

    private void showFeatureDescription(ProductFeaturesBean sectionsItem, int featureType) {
        // This is skipped when the fragment is not added. A null sectionsItem hides emiSection2.
        if (isAdded()) {
            if (sectionsItem != null) {
                try {
                    // skuCode "R" lets the WebView wrap its content. Any other value fixes its
                    // height at 120dp. A null skuCode throws, which is caught, and the layout
                    // params are left as they were.
                    if (productInfo.skuCode.equalsIgnoreCase("R")) {
                        descriptionWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    } else {
                        descriptionWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils2.dpToPxTyped(activity, 120)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppUtils2.isNotEmpty(sectionsItem)) {
                    // featureText takes precedence over the HTML in shareUrl. Only one of the
                    // title or the WebView is visible.
                    if (AppUtils2.isNotEmpty(sectionsItem.featureText)) {
                        featureTitle.setVisibility(View.VISIBLE);
                        descriptionWebView.setVisibility(View.GONE);
                        featureTitle.setText(sectionsItem.featureText);
                        emiSection2.setVisibility(View.VISIBLE);
                    } else if (AppUtils2.isNotEmpty(productInfo) && AppUtils2.isNotEmpty(productInfo.shareUrl)) {
                        featureTitle.setVisibility(View.GONE);
                        descriptionWebView.setVisibility(View.VISIBLE);
                        // The viewport meta stops zoom, and the img rule caps images at the view
                        // width. The base URL is null.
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
                // The button is wired whenever sectionsItem is non-null, whichever content branch
                // ran.
                featureButton.setOnClickListener(view -> onFeatureClick(sectionsItem, view));
            } else {
                emiSection2.setVisibility(View.GONE);
            }
        }
    }

    private void onRefreshClick(View view) {
        openC2BActivity();
    }

    private void loadRelatedProducts() {
        if (activity != null) {
            try {
                // The request is made only when both fabric and productId are non-empty.
                // Exceptions thrown while starting it are logged.
                if (AppUtils2.isNotEmpty(productInfo.fabric) && AppUtils2.isNotEmpty(productId)) {
                    VeldaniaApiClient.getInstance().fetchSponsoredProducts(activity, productInfo.hasEmi, activity, productInfo.fabric, productId, (list, index) -> {
                        loadSponsoredProducts(list, index);
                    });
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    private void showCodUnavailable() {
        codIcon.setImageResource(R.drawable.ic_red_cross);
        if (dataLoaded) {
            // Fragment.getString throws IllegalStateException when the fragment is not attached.
            // The available counterpart reads through activity instead.
            codText.setText(getString(R.string.ecash_on_delivery_not_available));
        } else
            codText.setText(getString(R.string.cash_on_delivery_not_available));
    }
}
