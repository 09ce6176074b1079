package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.adobe.mobile.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.moe.pushlibrary.MoEHelper;
import com.veldania.R;
import com.veldania.adapter.CircularPagerAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.MoEngageTrack;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import org.json.JSONObject;

/**
 * Product detail screen. The image pager is circular: page 0 and the last page are padding pages,
 * and the real images sit on pages 1..n, so indicator dot i belongs to pager page i + 1.
 */
public class ProductDetailsFragment extends Fragment implements
        View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

    private Activity activity;

    private ViewPager viewPagerImageScroll;
    private RelativeLayout viewRlProductImageBlock;
    private LinearLayout llViewPagerIndicator;
    private CircularPagerAdapter pagerAdapter;
    private ImageView ivProductNotFound;
    private View rlUpgradeVipGold, llCluesBucks, viewLLButton, btnNotifyMe,
            viewLLInsideScrollView, viewRlFeatureIcon, viewLLChekDelivery,
            viewRlPriceBlock, viewRlOfferBlock, llVariantBlock;
    private TextView tvOfferViewMore, tvOutOfStock, tvOutOfStockTitle,
            tvOverlayOutOfStock, tvFirstPrice, tvOosNew, tvThirdPrice;

    // for showing product details
    private ProductInfoBean productInfoBean;

    private String productId;
    private String sourcePageName;
    /**
     * Set by setProductOutOfStock, using the rule availableQty < minQty.
     */
    private boolean isProductOutOfStock = false;

    /**
     * Pager page (not dot index) of the highlighted dot. It starts at 1 to match setCurrentItem(1)
     * in circularViewPagerData, so dot 0 starts selected.
     */
    private int lastSelectedPos = 1;

    // saving recently view item
    private String metaCat = "", leafCat = "";

    /**
     * Fields are reset first so that category values from a previously shown product cannot leak
     * into this record.
     */
    private void saveProductInfoInDb() {
        try {
            metaCat = "";
            leafCat = "";

            if (Utils.objectValidator(productInfoBean.metaCategory)) {
                metaCat = productInfoBean.metaCategory;
            }

            if (Utils.objectValidator(productInfoBean.leafCategoryId)) {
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
                    Utils.objectValidator(productInfoBean.productOptions) ? "1" : "0",
                    metaCat,
                    leafCat,
                    sourcePageName,
                    Utils.objectValidator(String.valueOf(productInfoBean.productBadge)) ?
                            String.valueOf(productInfoBean.productBadge) : "0",
                    productStatus);

            // for fetching the data...
            Logger.d("UpsellingFire", "calledfire");
            // Reload after the insert so that the cached recently-viewed list includes this
            // product.
            Constants.recentlly_viewed_Products = Constants.executionQuery.selectReport();

            Logger.d("Leaf:PID", leafCat + " : " + productId);

        } catch (Exception e) {
            Logger.log(e);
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

                    String txt = SharedPrefUtils.getString(activity, "currently_viewing_text", "");


                    if (Utils.objectValidator(productInfoBean.productId) &&
                            productInfoBean.availableQty >= productInfoBean.minQty &&
                            Utils.objectValidator(txt)) {

                        showCustomerAlsoViewing(productInfoBean.productId, txt);
                    }

                }
            }, 1500);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void circularViewPagerData() {


        // With no images or no product id, the image block is left untouched.
        if (Utils.objectValidator(productInfoBean.imageUrls) &&
                Utils.objectValidator(productInfoBean.productId)) {

            viewRlProductImageBlock.setVisibility(View.VISIBLE);

            pagerAdapter = new CircularPagerAdapter(activity, productInfoBean.imageUrls, productInfoBean.isWholesaleProduct, productInfoBean.productId, productInfoBean.exclusiveInfo);

            if (Utils.objectValidator(productInfoBean.thumbnail)) {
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
                    if (Utils.objectValidator(productInfoBean.imageUrls[i]) &&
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
            Logger.log(e);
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
            Logger.log(e);
        }
    }

    /**
     * A product that cannot be bought but is in stock is treated as discontinued, not as out of
     * stock.
     */
    private void outOfStockImageBlock() {

        if (!productInfoBean.enableBuyNow) {
            try {
                if (Utils.objectValidator(pagerAdapter) && Utils.objectValidator(pagerAdapter.getImg()))
                    setBlackAndWhite(pagerAdapter.getImg());
            } catch (Exception e) {
                Logger.log(e);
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
                            if (Utils.objectValidator(pagerAdapter) && Utils.objectValidator(pagerAdapter.getImg())) {
                                setBlackAndWhite(pagerAdapter.getImg());
                            }
                        }
                    }, 500);
                } catch (Exception e) {
                    Logger.log(e);
                }

                // The server text replaces the default out-of-stock labels only when it is
                // present.
                if (Utils.objectValidator(productInfoBean.oosText)) {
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
                    if (Utils.objectValidator(pagerAdapter) && Utils.objectValidator(pagerAdapter.getImg()))
                        setBlackAndWhite(pagerAdapter.getImg());
                }
            }, 500);
        } catch (Exception e) {
            Logger.log(e);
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

            Logger.log("Product details fragment onStart | Product: "
                    + productInfoBean.productName);

            Hashtable<String, Object> params = new Hashtable<String, Object>();

            // Each tracker block has its own catch, so one failure does not stop the later
            // trackers.
            try {
                params.put("prod.id", productInfoBean.productId);
                Logger.log("Product details | Product ID: "
                        + productInfoBean.productId);
                params.put("prod.breadcrumb", tempBreadCrumb);
            } catch (Exception e) {

            }

            try {

                String pincode = SharedPrefUtils.getString(activity,
                        Constants.pincodeForZone, "");

                String currentZoneCode = SharedPrefUtils.getString(activity,
                        Constants.currentZoneCode, "0000");

                // A saved pincode means the user set the location by hand. The default zone code
                // is "0000".
                if (pincode.length() > 0) {
                    params.put("Loc.Attr", currentZoneCode + "|Manual");
                } else {
                    params.put("Loc.Attr", currentZoneCode + "|Auto");
                }

            } catch (Exception e) {
                Logger.log(e);
            }

            try {

                if (productInfoBean != null
                        && productInfoBean.productZone != null) {
                    params.put("Loc.PrZone", productInfoBean.productZone);
                }

            } catch (Exception e) {
                Logger.log(e);
            }

            params.put("a.action", "product view");
            params.put("prod.viewed", 1);

            tempBreadCrumb = tempBreadCrumb.replace("/", ":");

            String[] breadCrumbs = tempBreadCrumb.split(":");

            breadCrumbs = Utils.parseBreadCrumbForTracking(breadCrumbs);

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
                Logger.log(e);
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
                Logger.log(e);
            }

            try {
                MoEngageTrack.trackProductWithEvent(activity, "Product Page opened", productInfoBean, null, breadCrumbs[0]);

                Utils.removeBaseUrl(productInfoBean.websiteLink);
                // Needs at least three breadcrumb levels. With fewer, sendMboxToAdobe's catch
                // drops the request.
                sendMboxToAdobe(breadCrumbs);

                MoEHelper moEHelper = MoEHelper.getInstance(activity);
                moEHelper.setUserAttribute("product_name", productInfoBean.productName);

                if (Utils.objectValidator(productInfoBean.imageUrls) && productInfoBean.imageUrls.length > 0) {
                    moEHelper.setUserAttribute("product_image", productInfoBean.imageUrls[0]);
                }

                moEHelper.setUserAttribute("leaf_cat", productInfoBean.leafCategoryId);

                if (Utils.objectValidator(breadCrumbs) && breadCrumbs.length > 1)
                    moEHelper.setUserAttribute("sub_cat", breadCrumbs[1]);

                moEHelper.setUserAttribute("product_id", productInfoBean.productId);

            } catch (Exception e) {
                Logger.log(e);
            }

        } catch (Exception e) {
            Logger.log(e);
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
            Logger.log(e);
        }
    }

    /**
     * Result is "segment_offer". With neither preference set, it is "_".
     */
    private String trackUserSegment() {
        try {
            String userSegment = SharedPrefUtils.getString(getContext(),
                    "user_segment", "");
            String userOffer = SharedPrefUtils.getString(getContext(),
                    "user_offer", "");

            return userSegment + "_" + userOffer;
        } catch (Exception e) {
            Logger.log(e);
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
            Logger.log(e);
        }
    }

    /**
     * Strips the rupee_symbol string and "MRP:" from the shown text. A view showing "MRP: " plus
     * the symbol and " 999" gives "999". A null view gives "".
     */
    private String getProductPrice(TextView textView) {
        String productPrice = "";
        if (Utils.objectValidator(textView)) {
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


}
