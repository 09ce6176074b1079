/*
 * Backs a product-list screen in a RecyclerView, turning a list-page API response into product
 * cards, with an optional search header, a mid-list filter row, a global-shopping carousel and a
 * footer. The constructor, updateData and appendData load the products list. Before display, the
 * constructor inserts placeholder ProductBean entries whose productId marks a special row.
 * getItemViewType reads those markers, plus header and footer positions, to choose the row type,
 * and onBindViewHolder fills product cards. Card clicks start wishlist, cart, variant and search
 * requests. The callback interfaces clear each product's in-progress flag and refresh the whole
 * list.
 */
package com.veldania.adapter.plp;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.ProductCarouselAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.ZettataTracker;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.ImageBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.bean.pdp.ProductVariants;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.bean.PLP.MidFilterBean;
import com.veldania.bean.plp.PLPApiBean;
import com.veldania.bean.plp.ProductBean;
import com.veldania.bean.plp.SearchAPIResponse;
import com.veldania.dialog.ProductVariantPopup;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.fragments.plp.NpfSearchFragment;
import com.veldania.fragments.plp.ProductListFragment;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.MidFilterViewModel;
import com.veldania.listener.WishlistListener;
import com.veldania.network.RequestManager;
import com.veldania.network.TokenRequester;
import com.veldania.parser.PersonalizeParser;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.network.PlpApiClient;
import com.veldania.utils.network.UrlOpener;
import com.veldania.utils.network.WishlistApi;
import com.veldania.utils.ui.FilterUrlBuilder;
import com.veldania.view.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter serves as the row source, the click listener for image and similar-product taps, and
 * the wishlist and cart callback target. Every callback finds its product by the index passed
 * through the request. When the response is a corrected or exact search, a header row sits at
 * adapter position 0, and every product index equals the adapter position minus one.
 */
public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, WishlistListener, CartItemListener {

    /**
     * Used twice: as the index where the "global" placeholder is inserted into products, and as
     * the view type returned for a "blank" placeholder. onCreateViewHolder has no branch for type
     * 8, so such rows get the empty holder.
     */
    private static final int GLOBAL_POS = 8;
    /**
     * Used twice: as the index of the "blank" placeholder, and as the view type for the footer
     * row, which inflates plp_footer.
     */
    private static final int BLANK_POS = 9;
    /**
     * View type returned for the "global" placeholder. It inflates the global-shopping carousel
     * row.
     */
    private static final int MID_FILTER_SPELL_CORRECT = 7;
    /**
     * Used twice: as the products index of the "midFilter" placeholder, and as the view type of
     * the mid-filter row. With a header, that row appears at adapter position 7.
     */
    private static final int MID_FILTER_POS = 6;
    /**
     * View type for an ordinary product card. getItemViewType returns it when nothing else
     * matches.
     */
    private static final int QUICK_VIEW = 5;
    private Activity activity;
    /**
     * Latest response passed in. Its runtime type decides whether a header row exists, and its
     * isPremium and isSearchable flags change image size and tracking.
     */
    private PLPApiBean response;
    private MidFilterViewModel midFilterListener;
    private AppConfig.ViewMode viewMode;
    /**
     * Shared with the caller, since getProducts returns this same list. It holds real products
     * together with the placeholders inserted by insertGlobalItems and insertMidFilter.
     */
    private ArrayList<ProductBean> products;
    private ArrayList<MidFilterBean> midFilters;
    private String baseApiName;
    /**
     * When true, getItemCount adds one trailing row, and isFooterPosition maps it to the footer
     * type.
     */
    private boolean showExtraItem = false;
    /**
     * Taken from the response. onViewAttachedToWindow compares it with sponsoredCount to stop
     * counting sponsored impressions.
     */
    private int totalCount = 0;
    private int selectedPosition;
    /**
     * Filled by the parseResponse of the global-shopping request and read by its onSuccess on the
     * same listener.
     */
    private List<PersonalizeProductBean> personalizedProducts;
    /**
     * Query sent to the global-shopping service. It is the search string, or else the last
     * category segment found by resolveCategory.
     */
    private String globalSearchQuery;
    private String searchString;
    /**
     * Once true, onViewAttachedToWindow stops counting and firing sponsored impressions until
     * updateData resets it.
     */
    private boolean sponsoredShown;
    private int sponsoredCount;

    /**
     * Nothing is copied if the response is empty, so products stays null and getItemCount returns
     * 0. The steps run in order. globalSearchQuery is resolved after activity is set, because
     * resolveCategory checks the activity. insertGlobalItems runs before insertMidFilter, so for
     * 20 products "global" lands at 8 and "blank" at 9, then "midFilter" at 6 pushes them to 9 and
     * 10, giving 23 entries.
     */
    public ProductListAdapter(PLPApiBean plpApiResponse, Activity activity1,
                              AppConfig.ViewMode viewMode, String search_string, String apiName) {
        if (AppUtils2.isNotEmpty(plpApiResponse)) {
            response = plpApiResponse;
            products = response.products;
            totalCount = plpApiResponse.totalCount;
            midFilters = response.midFilters;
        }
        activity = activity1;
        this.viewMode = viewMode;
        this.baseApiName = apiName;
        selectedPosition = 0;
        searchString = search_string;

        // A search string is used directly as the global-shopping query. Category listings fall
        // back to the last segment of the response query.
        if (AppUtils2.isNotEmpty(search_string)) {
            globalSearchQuery = search_string;
        } else {
            resolveCategory();
        }

        insertGlobalItems();
        insertMidFilter();
        // getItemId returns the position itself, so ids stay stable only while rows keep their
        // positions.
        setHasStableIds(true);
        sponsoredShown = false;
        sponsoredCount = 0;
    }

    /**
     * Replaces the product list and resets selection and sponsored counting. Unlike the
     * constructor, it inserts only the mid-filter placeholder, not the global or blank ones, and
     * it leaves the midFilters field from construction unchanged. It does not notify the
     * RecyclerView, so the caller must do that.
     */
    public void updateData(PLPApiBean plpApiResponse, Activity activity1,
                           AppConfig.ViewMode viewMode, String apiName) {
        if (AppUtils2.isNotEmpty(plpApiResponse)) {
            response = plpApiResponse;
            products = response.products;
            totalCount = plpApiResponse.totalCount;
        }
        activity = activity1;
        this.viewMode = viewMode;
        this.baseApiName = apiName;
        selectedPosition = 0;
        insertMidFilter();
        sponsoredShown = false;
        sponsoredCount = 0;
    }

    /**
     * Turns displayed price text into an int by dropping the rupee sign and commas and then
     * trimming. For example, "₹1,299 " becomes "1299" and then 1299. Text that cannot be parsed
     * yields 0 through parseIntOrZero, and any thrown exception also yields 0.
     */
    private int parsePrice(String price) {
        try {
            price = price.replace("₹", "");
            price = price.replaceAll(",", "");
            price = price.trim();

            return NumberUtils.parseIntOrZero(price);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public ArrayList<ProductBean> getProducts() {
        return products;
    }

    /**
     * Adds the next page's products to the end of the existing list without inserting
     * placeholders. The list must already exist from the constructor. It does not notify the
     * RecyclerView, so the caller must do that.
     */
    public void appendData(PLPApiBean plpApiResponse, Activity activity1,
                           AppConfig.ViewMode viewMode, String apiName) {
        if (AppUtils2.isNotEmpty(plpApiResponse)) {
            response = plpApiResponse;
            products.addAll(response.products);
        }
        activity = activity1;
        this.viewMode = viewMode;
        this.baseApiName = apiName;
    }

    /**
     * Sets globalSearchQuery only when no global search keyword is set, the activity is an
     * AppCompatActivity, and the query is neither "all categories" nor "online sale", compared
     * ignoring case. For a query "Electronics///Mobiles" the split gives two parts, and the last,
     * "Mobiles", is chosen. A query without "///" is used whole.
     */
    private void resolveCategory() {
        try {
            if (AppUtils2.isNotEmpty(response) && AppUtils2.isNotEmpty(response.query)) {
                String[] categories = response.query.split("///");

                if (AppConfig.SearchKeyword.equalsIgnoreCase("")) {
                    if (activity != null && activity instanceof AppCompatActivity) {
                        if (!response.query.equalsIgnoreCase("all categories") && !response.query.equalsIgnoreCase("online sale")) {
                            globalSearchQuery = categories[categories.length - 1];
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Opens a new list screen of products similar to the tapped one. The product id is appended to
     * the similar-search URL, and the list price goes in extraVal. The callback is null, so
     * PlpApiClient handles the result on its own.
     */
    private void fetchSimilarProducts(ProductBean item) {
        String url = ServiceUrls.similarSearchUrl + item.productId;
        GetProductHelperBean param = new GetProductHelperBean();
        param.baseUrlType = "similar_search";
        param.baseUrl = url;
        param.isOpenNewPLP = true;
        param.extraVal = item.listPrice;
        PlpApiClient.getInstance().loadProductList(activity, param, null);
    }

    /**
     * True only for a search response flagged isExact. Together with isSpellSearch it decides
     * whether a header row is shown and whether positions shift by one.
     */
    public boolean isAllCategoriesSearch() {
        return response instanceof SearchAPIResponse && ((SearchAPIResponse) response).isExact;
    }

    public void setViewMode(AppConfig.ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Required by WishlistListener, but this adapter takes no action when a wishlist loads.
     */
    @Override
    public void onWishlistLoaded(Wishlist wishlistApiResponse, int position) {
    }

    /**
     * Clears the in-progress flag set in toggleWishlist so that updateCartButton shows the heart
     * icon again. The rebind comes from notifyDataSetChanged. An index out of range is logged, and
     * the list refreshes anyway.
     */
    @Override
    public void onAddedToWishlist(boolean success, int position) {
        try {
            products.get(position).isAddingToWishlist = false;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the cart in-progress flag set by addToCartRequest after a failed add, then redraws
     * every row.
     */
    @Override
    public void onCartError(int position) {

        try {
            products.get(position).isAddingToCart = false;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        notifyDataSetChanged();
    }

    /**
     * Same recovery as onAddedToWishlist, but for a failed wishlist request.
     */
    @Override
    public void onWishlistError(int position) {

        try {
            products.get(position).isAddingToWishlist = false;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        notifyDataSetChanged();
    }

    public void setMidFilterListener(MidFilterViewModel midFilterListener) {
        this.midFilterListener = midFilterListener;
    }

    public void setShowExtraItem(boolean showExtraItem) {
        this.showExtraItem = showExtraItem;
    }

    /**
     * Removal ends like addition: the flag is cleared and all rows rebind.
     */
    @Override
    public void onRemovedFromWishlist(boolean success, int position) {

        try {
            products.get(position).isAddingToWishlist = false;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        notifyDataSetChanged();
    }

    /**
     * Called when an add-to-cart succeeds. It clears the flag and redraws. The returned cart bean
     * and the isAdded flags are not used here.
     */
    @Override
    public void onCartUpdated(CartBean bean, int position, boolean isAdded, boolean addToCartClick) {

        try {
            products.get(position).isAddingToCart = false;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        notifyDataSetChanged();

    }

    /**
     * The count is the products size, placeholders included, plus one if showExtraItem adds a
     * footer, plus one if a header is shown. For example, 23 entries with a footer and a
     * spell-corrected search gives 25. A null or empty list gives 0 and hides every extra row.
     */
    @Override
    public int getItemCount() {
        if (AppUtils2.isNotEmpty(products) && products.size() > 0) {
            int count = products.size();
            if (showExtraItem) {
                count++;
            }
            return isSpellSearch() || isAllCategoriesSearch() ? (count + 1) : count;
        } else {
            return 0;
        }
    }

    /**
     * Checks run in order: header at 0, then footer, then mid-filter, then the placeholder
     * productId of the product at the shifted index. With no header, position 6 is the mid filter,
     * and an entry whose id is "global" ignoring case returns 7, "blank" returns 8, and anything
     * else returns 5.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position) && isAllCategoriesSearch()) {
            return 0;
        } else if (isHeaderPosition(position) && isSpellSearch() && !isAllCategoriesSearch()) {
            return 0;
        } else if (AppUtils2.isNotEmpty(products)) {
            if (isFooterPosition(position)) {
                return 9;
            } else if (isMidFilterPosition(position)) {
                return 6;
            } else {
                // Drops the header row from the count so the adapter position indexes products.
                // For example, adapter position 3 with a header reads products index 2.
                int tempPos = (isSpellSearch() || isAllCategoriesSearch()) ? position - 1 : position;
                ProductBean productBean = products.get(tempPos);

                if ("global".equalsIgnoreCase(productBean.productId)) {
                    return 7;
                }
                if ("blank".equalsIgnoreCase(productBean.productId)) {
                    return 8;
                }
            }
        }
        return 5;
    }

    /**
     * Header and mid-filter rows are rebuilt on every bind. Product cards reset each optional view
     * both ways, because holders are recycled and would otherwise keep the previous product's
     * state. Footer, global and empty holders need no binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {

        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder);
        } else if (holder instanceof MidFilterViewHolder) {
            MidFilterViewHolder midFilterViewHolder = (MidFilterViewHolder) holder;
            if (AppUtils2.isNotEmpty(midFilters)) {
                try {
                    // A new controller is built on each bind. Errors while building the filter row
                    // are printed and leave the row as inflated.
                    new MidFilterController(activity, midFilterViewHolder,
                            midFilters).initialize(midFilterListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (holder instanceof ProductViewHolder) {
            // From here on, position is the products index, and pos stays the adapter position.
            // Wishlist and cart callbacks use position, and click tracking uses pos.
            int position = (isSpellSearch() || isAllCategoriesSearch()) ? pos - 1 : pos;

            ProductBean product = products.get(position);
            if (!AppUtils2.isNotEmpty(product)) {
                return;
            }

            final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            String image = "";

            try {
                // Premium responses prefer the 280 image URL. Other responses, and premium ones
                // without that URL, use the 320 URL. If neither is set, the image string stays
                // empty and loadImage does nothing.
                if (response.isPremium && AppUtils2.isNotEmpty(product.imageUrl280)) {
                    image = product.imageUrl280.trim();
                } else if (AppUtils2.isNotEmpty(product.imageUrl320)) {
                    image = product.imageUrl320.trim();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            loadImage(productViewHolder.productImage, image);

            try {
                // A quantity of exactly 0 shows the sold-out label and greys the offer text. Any
                // other value, including a negative one, is treated as in stock.
                if (product.availableProductQty == 0) {
                    productViewHolder.soldOutText.setVisibility(View.VISIBLE);
                    productViewHolder.offerPercent.setTextColor(Color.parseColor("#555555"));
                } else {
                    productViewHolder.soldOutText.setVisibility(View.GONE);
                    productViewHolder.offerPercent.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The bottom divider shows only on the last two entries of products.
            if (products != null && (position == products.size() -1 || position == products.size() - 2)) {
                productViewHolder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                productViewHolder.bottomLine.setVisibility(View.GONE);
            }

            try {
                if (product.productName != null) {
                    productViewHolder.productName.setText(product.productName.trim());
                } else {
                    productViewHolder.productName.setText("");
                }
            } catch (Exception e) {
                LogUtils.logException(e);
                productViewHolder.productName.setText("");
            }

            if (product.freeShipping) {
                productViewHolder.freeShippingText.setVisibility(View.VISIBLE);
            } else {
                productViewHolder.freeShippingText.setVisibility(View.GONE);
            }
            // The listener is rebuilt on each bind so it carries this product and adapter
            // position.
            productViewHolder.productInfo.setOnClickListener(productClickListener(product, pos));
            bindPrice(product, holder);

            // Both helpers return an array, and element 1 is taken as the discount percent and
            // cast to int. Super-price products also pass superPrice to the override variant.
            // Price strings that cannot be parsed count as 0.
            int discount_percent = (int) (product.isSuperPriceFeature == 1 ?
                    AppUtils2.calculateDiscountWithOverride(NumberUtils.parseIntOrZero(product.listPrice),
                            NumberUtils.parseIntOrZero(product.price), NumberUtils.parseIntOrZero(product.thirdPrice),
                            product.superPrice)[1] : AppUtils2.calculateDiscount(NumberUtils.parseIntOrZero(product.listPrice),
                            NumberUtils.parseIntOrZero(product.price), NumberUtils.parseIntOrZero(product.thirdPrice)
                    )[1]);

            // A super-price product with a super price of zero or below is always labelled "100%
            // off", whatever the computed discount.
            if (product.isSuperPriceFeature == 1 && product.superPrice <= 0) {
                productViewHolder.offerPercent.setText("100% off");
                productViewHolder.offerPercent.setVisibility(View.VISIBLE);
            } else if (discount_percent > 0) {
                productViewHolder.offerPercent.setText(discount_percent + "% off");
                productViewHolder.offerPercent.setVisibility(View.VISIBLE);
            } else {
                productViewHolder.offerPercent.setVisibility(View.GONE);
            }

            // A minimum order quantity replaces the rating. Otherwise the rating bar is set
            // INVISIBLE rather than GONE when there is no usable rating, so it keeps its space in
            // the card.
            if (product.minQty > 0){
                productViewHolder.ratingBar.setVisibility(View.GONE);
                productViewHolder.minQtyText.setText("Min Order Qty : " + product.minQty);
                productViewHolder.minQtyText.setVisibility(View.VISIBLE);
            } else {
                productViewHolder.minQtyText.setVisibility(View.GONE);

                if (AppUtils2.isNotEmpty(product.averageRating)) {
                    float rating = 0;
                    try {
                        rating = NumberUtils.parseFloatOrZero(product.averageRating);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    if (rating > 0) {
                        productViewHolder.ratingBar.setRating(rating);
                        productViewHolder.ratingBar.setVisibility(View.VISIBLE);
                    } else {
                        productViewHolder.ratingBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    productViewHolder.ratingBar.setVisibility(View.INVISIBLE);
                }
            }

            try {
                // The heart icon reflects the shared AppConfig.WishlistIds set, not a field of the
                // product, so it stays in step with wishlist changes made elsewhere.
                if (AppConfig.WishlistIds.contains(product.productId)) {
                    productViewHolder.wishlistIcon.setImageResource(R.drawable.ic_pdp_wishlist_active);
                } else {
                    productViewHolder.wishlistIcon.setImageResource(R.drawable.ic_pdp_wishlist);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (product.showExpressBadge == 1) {
                productViewHolder.expressLogo.setVisibility(View.VISIBLE);
            } else {
                productViewHolder.expressLogo.setVisibility(View.GONE);
            }

            // The product is stored as the view tag because toggleWishlist and onAddToCartClick
            // read the product from the clicked view.
            productViewHolder.wishlistIcon.setTag(product);
            productViewHolder.wishlistIcon.setOnClickListener(v -> toggleWishlist(position, productViewHolder, v));

            productViewHolder.addToCartLayout.setVisibility(View.GONE);

            bindBadges(productViewHolder, product);

            productViewHolder.addToCartIcon.setTag(product);
            // The products index is passed as the position, image position and cart position
            // alike, and the cart callbacks later use it to find the product.
            productViewHolder.addToCartIcon.setOnClickListener(v -> onAddToCartClick(position, position, productViewHolder, position, v));

            // Brings back the wishlist spinner for a product whose request is still running when
            // its row is rebound.
            updateCartButton(product, productViewHolder);
        }
    }

    private View.OnClickListener productClickListener(ProductBean product, int position) {
        return view -> {
            trackProductClick(product, position, view);
        };
    }

    /**
     * Sends an analytics event before opening the product. A search listing sends "search_string",
     * and a sponsored product in a non-search listing sends "Adzone". The attribution string has
     * the form zone|search|id|name|pN, where zone defaults to "0000" and N is the adapter position
     * plus one, so pos 0 gives "p1". Tracking errors are logged, and the product detail still
     * opens.
     */
    private void trackProductClick(ProductBean product, int position, View view) {
        try {
            if (AppUtils2.isNotEmpty(searchString)) {
                Hashtable<String, Object> params = new Hashtable<>();
                params.put("search_string", searchString);
                params.put("appAttribution", PrefsHelper.getString(activity, "currentZone", "0000") + "|search|" + product.productId + "|" + product.productName + "|p" + (position + 1));
                AnalyticsTracker.trackFirebaseEvent(activity, "search_string", params, true);
            } else if (product.isSponsered) {
                Hashtable<String, Object> params = new Hashtable<>();
                params.put("appAttribution", PrefsHelper.getString(activity, "currentZone", "0000") + "|Adzone|" + product.productId + "|" + product.productName + "|p" + (position + 1));
                AnalyticsTracker.trackFirebaseEvent(activity, "Adzone", params, true);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        openProductDetail(product);
    }

    /**
     * Only header rows reach here, and a header exists only when response is a SearchAPIResponse,
     * so the cast holds. The exact-search branch needs a suggestion. Otherwise the corrected-query
     * text is shown, which needs correctedQuery and originalQuery to be non-null.
     */
    private void bindHeader(HeaderViewHolder holder) {
        SearchAPIResponse tosearchAPIResponse = ((SearchAPIResponse) response);

        if (AppUtils2.isNotEmpty(tosearchAPIResponse.suggestion) && isAllCategoriesSearch()) {
            String string = "Showing relevant results. " +
                    "See in All Categories";
            SpannableString spannableString = new SpannableString(string);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    searchAgain(tosearchAPIResponse, false, true);
                }
            };
            // The span covers "See in All Categories". The prefix "Showing relevant results. " has
            // 26 characters, and the 21-character link ends at 26 + 21 = 47.
            spannableString.setSpan(clickableSpan, 26, 47, 0);

            // A ClickableSpan fires only when the TextView uses LinkMovementMethod. Without it the
            // link text would not respond to taps.
            holder.firstLine.setMovementMethod(LinkMovementMethod.getInstance());
            holder.firstLine.setText(spannableString);
            holder.secondLine.setVisibility(View.GONE);
        } else {
            // The response's categoryId is written into the text before the corrected query, which
            // starts at string0.length() and is set in bold.
            String string0 = "Showing " + response.categoryId + " result for ";
            SpannableString spannableString0 = new SpannableString(string0 + tosearchAPIResponse.correctedQuery);
            spannableString0.setSpan(new StyleSpan(Typeface.BOLD), string0.length(), string0.length() + tosearchAPIResponse.correctedQuery.length(), 0);
            holder.firstLine.setText(spannableString0);

            String string1 = "Search instead for " + tosearchAPIResponse.originalQuery;
            SpannableString spannableString1 = new SpannableString(string1);
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    searchAgain(tosearchAPIResponse, true, false);
                }
            };

            // The link starts at 19, the length of "Search instead for ", and covers exactly the
            // original query.
            spannableString1.setSpan(clickableSpan1, 19, 19 + tosearchAPIResponse.originalQuery.length(), 0);

            holder.secondLine.setMovementMethod(LinkMovementMethod.getInstance());
            holder.secondLine.setText(spannableString1);
            holder.secondLine.setVisibility(View.VISIBLE);
        }
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * The footer is the row after the last product. With 23 entries and no header, position 23 is
     * the footer. With a header, it is position 24.
     */
    private boolean isFooterPosition(int position) {
        boolean isFooter;

        if (isSpellSearch() || isAllCategoriesSearch()) {
            isFooter = position >= (products.size() + 1);
        } else {
            isFooter = position >= (products.size());
        }

        return isFooter;
    }

    /**
     * Matches only when the response has mid filters. The row sits at MID_FILTER_POS plus one when
     * a header is shown, which lines up with the "midFilter" placeholder inserted at index 6.
     */
    private boolean isMidFilterPosition(int position) {
        int offset = (isSpellSearch() || isAllCategoriesSearch()) ? 1 : 0;
        return AppUtils2.isNotEmpty(response.midFilters) && position == MID_FILTER_POS + offset;
    }

    /**
     * A non-search response never counts as spell corrected.
     */
    private boolean isSpellSearch() {
        if (response instanceof SearchAPIResponse) {
            return ((SearchAPIResponse) response).isCorrected;
        }
        return false;
    }

    /**
     * Used after fetching variants for a product that has none cached. A popup appears only when
     * the result has at least one variant group whose own variants list is set. Otherwise the
     * product goes straight into the cart with null extras. The popup's choice is routed to
     * onWishlistResult.
     */
    private void onVariantsLoaded(ProductBean product, int position, int imagePosition, ProductVariants result, int pos) {

        try {
            if (AppUtils2.isNotEmpty(result) && AppUtils2.isNotEmpty(result.variants) &&
                    result.variants.size() > 0 && AppUtils2.isNotEmpty(result.variants.get(0)) &&
                    AppUtils2.isNotEmpty(result.variants.get(0).variants)) {
                product.productVariants = result;
                ProductVariantPopup productVariantPopup = new ProductVariantPopup(activity, product,
                        (extras, updatePosition) -> {
                            onWishlistResult(product, position, extras, updatePosition);
                        });
                productVariantPopup.showAddToCartPopup(product.productVariants);
            } else {
                addToCartRequest(product, imagePosition, null);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Adds to the cart only when the popup returned non-empty extras. Empty or null extras add
     * nothing.
     */
    private void onWishlistResult(ProductBean product, int imagePosition,
                                  JSONObject extras, int updatePosition) {
        if (AppUtils2.isNotEmpty(extras)) {
            addToCartRequest(product, imagePosition, extras);
        }
    }

    /**
     * Used when variants were already cached. Unlike onWishlistResult, it adds whatever extras the
     * popup returns, without checking them.
     */
    private void onVariantSelected(ProductBean product, int imagePosition,
                                   JSONObject extras, int updatePosition) {
        addToCartRequest(product, imagePosition, extras);
    }

    /**
     * Requires a network connection and a product tag on the clicked view. Analytics runs only for
     * logged-in users. Variant products go through a popup, and the variants are fetched once and
     * then cached on the bean. Plain products show the progress spinner and are added at once with
     * empty extras.
     */
    private void onAddToCartClick(int position, int imagePosition, ProductViewHolder holder, int cartPosition, View v) {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        final ProductBean productBean = (ProductBean) v.getTag();
        if (AppUtils2.isNotEmpty(productBean)) {
            try {
                if (PrefsHelper.getBoolean(activity, "login_status_new", false)) {
                    ZettataTracker.getInstance().trackPageView(activity.getApplicationContext(), "Add To Cart", "ProductList/");
                    ZettataTracker.getInstance().trackCart(activity.getApplicationContext(), productBean.productId,
                            "Add To Cart", "ProductList/");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (productBean.hasVariant) {
                if (productBean.productVariants == null) {
                    PlpApiClient.getInstance().fetchProductVariants(activity, productBean.productId,
                            (variants, pos) -> onVariantsLoaded(productBean, position, imagePosition, variants, pos));
                } else {
                    try {
                        new ProductVariantPopup(activity, productBean,
                                (extras, updatePosition) -> onVariantSelected(productBean, imagePosition, extras, updatePosition))
                                .showAddToCartPopup(productBean.productVariants);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            } else {
                holder.addToCartIcon.setVisibility(View.INVISIBLE);
                holder.addToCartProgress.setVisibility(View.VISIBLE);
                addToCartRequest(productBean, cartPosition, new JSONObject());
            }
        } else {
            Toast.makeText(activity, "Product NULL", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs when the repeated search returns. A result with a positive numeric categoryId opens a
     * new product-list fragment with the response, spell flag and request parameters. Anything
     * else, including a null result, opens the no-product-found fragment. The loading dialog
     * opened in searchAgain is closed on both paths.
     */
    private void openSearchResult(SearchAPIResponse tosearchAPIResponse, boolean isSpellClick, GetProductHelperBean param, final LoadingDialog loadingDialog, PLPApiBean object, int i) {

        if (AppUtils2.isNotEmpty(object) && NumberUtils.parseIntOrZero(object.categoryId) > 0) {
            ProductListFragment fragment = new ProductListFragment();

            Bundle bundle = new Bundle();
            if (AppUtils2.isNotEmpty(tosearchAPIResponse)) {
                bundle.putString("search_string", tosearchAPIResponse.originalQuery);
            }
            bundle.putString("base_api_name", baseApiName);
            bundle.putParcelable("plp_api_response", object);
            bundle.putBoolean("is_spell_click", isSpellClick);
            try {
                if (AppUtils2.isNotEmpty(param)) {
                    bundle.putParcelable("plp_api_response_object", param);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fragment.setArguments(bundle);
            ((BaseActivity) activity).addFragmentUnique(fragment, "product_list");
        } else {
            Bundle bundle2 = new Bundle();

            if (AppUtils2.isNotEmpty(tosearchAPIResponse)) {
                bundle2.putString("search_string", tosearchAPIResponse.originalQuery);
            }

            NpfSearchFragment fragment2 = new NpfSearchFragment();
            if (AppUtils2.isNotEmpty(param)) {
                bundle2.putParcelable("plp_api_response_object", param);
            }
            fragment2.setArguments(bundle2);
            ((BaseActivity) activity).addFragmentUnique(fragment2, "no_product_found");
        }

        LoadingDialog.dismiss(loadingDialog);
    }

    /**
     * Builds one wishlist entry from the tagged product's id, image URL, name and price. It
     * removes the product if its id is already in AppConfig.WishlistIds and adds it otherwise. The
     * spinner and isAddingToWishlist flag set here are cleared by the wishlist callbacks.
     */
    private void toggleWishlist(final int pos, final ProductViewHolder holder, View v) {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_SHORT)
                    .show();
        } else {
            final ProductBean productBean = (ProductBean) v.getTag();

            WishlistBean wishlistBean = null;
            List<WishlistBean> items = new ArrayList<>();

            wishlistBean = new WishlistBean();
            wishlistBean.productId = productBean.productId;
            ImageBean imageBean = new ImageBean();
            imageBean.url = productBean.imageUrl;
            wishlistBean.image = imageBean;

            wishlistBean.productName = productBean.productName;
            wishlistBean.price = productBean.price;

            items.add(wishlistBean);

            if (AppConfig.WishlistIds.contains(productBean.productId)) {
                WishlistApi.removeFromWishlist(activity, wishlistBean, this, pos);
            } else {
                WishlistApi.addToWishlist(activity, items, ProductListAdapter.this, pos, "PLP");
            }

            holder.wishlistIcon.setVisibility(View.INVISIBLE);
            holder.wishlistProgress.setVisibility(View.VISIBLE);
            productBean.isAddingToWishlist = true;

        }
    }

    /**
     * Shows the spinner or the heart from the product's isAddingToWishlist flag. Despite its name,
     * it sets only the wishlist views.
     */
    private void updateCartButton(ProductBean product, ProductViewHolder holder) {
        try {
            if (product.isAddingToWishlist) {
                holder.wishlistIcon.setVisibility(View.INVISIBLE);
                holder.wishlistProgress.setVisibility(View.VISIBLE);
            } else {
                holder.wishlistIcon.setVisibility(View.VISIBLE);
                holder.wishlistProgress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Reads from the current response, not the midFilters field captured by the constructor.
     */
    public ArrayList<MidFilterBean> getMidFilters() {
        return response.midFilters;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is expected to carry its ProductBean as a tag. Other view ids are
        // ignored.
        if (v.getId() == R.id.img_product_image) {
            openProductDetail((ProductBean) v.getTag());
        } else if (v.getId() == R.id.img_similar_product) {
            fetchSimilarProducts((ProductBean) v.getTag());
        }
    }

    /**
     * Repeats the search with the original query. Inferred search adds searchinfer=1, and a spell
     * click adds spellcorrection=0. When both flags are true, the spell-click URL is assigned last
     * and wins. If encoding fails, url stays null but the request is still made. The loading
     * dialog stays open until openSearchResult closes it.
     */
    private void searchAgain(SearchAPIResponse tosearchAPIResponse, boolean isSpellClick, boolean isSearchInfered) {

        String url = null;

        try {
            if (isSearchInfered) {
                url = ServiceUrls.searchUrl + URLEncoder.encode(tosearchAPIResponse.originalQuery, "UTF-8") +
                        "&z=" + AppUtils2.getZettataValue(activity) + "&searchinfer=1";
            }

            if (isSpellClick) {
                url = ServiceUrls.searchUrl + URLEncoder.encode(tosearchAPIResponse.originalQuery, "UTF-8") +
                        "&z=" + AppUtils2.getZettataValue(activity) + "&spellcorrection=0";
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();

        final GetProductHelperBean param = new GetProductHelperBean();
        param.baseUrlType = "search";
        param.baseUrl = url;
        param.isOpenNewPLP = false;
        param.isSearchInfered = isSearchInfered;
        param.isSpellcorrection = isSpellClick;
        param.extraVal = tosearchAPIResponse.originalQuery;
        // The lambda captures the dialog and parameters so openSearchResult can close the dialog
        // and pass the parameters on to the next fragment.
        PlpApiClient.getInstance().loadProductList(activity, param,
                (object, i) -> openSearchResult(tosearchAPIResponse, isSpellClick, param, loadingDialog, object, i));
    }

    /**
     * Every view type getItemViewType can return maps here except 8, which, like any failure while
     * inflating, falls through to a bare empty holder. Product cards use the list or grid layout,
     * chosen by the view mode at creation time.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if (viewType == 0) {
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.plp_header, parent, false);
                return new HeaderViewHolder(headerView);
            }

            if (viewType == BLANK_POS) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plp_footer, parent, false);
                return new FooterViewHolder(view);
            }

            if (viewType == MID_FILTER_POS) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plp_mid_filter,
                        parent, false);
                return new MidFilterViewHolder(view);
            }

            if (viewType == QUICK_VIEW) {
                View view;
                if (viewMode == AppConfig.ViewMode.LIST_VIEW) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plp_item_list, parent, false);
                } else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plp_item_grid, parent, false);
                }
                return new ProductViewHolder(view);
            }

            if (viewType == MID_FILTER_SPELL_CORRECT) {
                View view = LayoutInflater.from(activity).inflate(R.layout.layout_plp_global_shopping,
                        parent, false);
                View parentCollection = view.findViewById(R.id.llGlobalShopping);
                RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
                Log.i("GLOBAL_SHOPPING_SEARCH", "viewType");
                AppUtils.setRecyclerLayoutManager(activity, recyclerView, RecyclerView.VERTICAL);
                // The inner collection starts hidden, and loadGlobalShopping shows it with the
                // recycler once products arrive. A request is issued for every holder of this type
                // that gets created.
                if (parentCollection != null) {
                    parentCollection.setVisibility(View.GONE);
                }

                loadGlobalShopping(parentCollection, recyclerView);
                Log.i("GLOBAL_SHOPPING_SEARCH", "set adapter");
                return new GlobalShoppingViewHolder(view);
            }
        } catch (Exception e) {
            LogUtils.logCrashlytics("ProductListAdapter onCreateViewHolder View Type = " + viewType);
            LogUtils.logException(e);
        }
        return new EmptyViewHolder(new View(activity));
    }

    /**
     * Counts sponsored impressions by checking whether the first badge slot shows the sponsored
     * drawable, comparing drawable constant states. Each attach adds one until the count equals
     * totalCount, which sets sponsoredShown and stops further tracking. For non-searchable
     * responses, it also opens the product's impression tracker URL, indexing products with the
     * holder's position.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        ProductViewHolder holderTemp = null;

        if (holder instanceof ProductViewHolder) {
            holderTemp = (ProductViewHolder) holder;
        }

        try {
            if (holderTemp != null && holderTemp.positionOneIcon.getDrawable().getConstantState() == (activity.getResources().getDrawable(R.drawable.plp_badge_sponsered).getConstantState())) {
                if (!sponsoredShown) {
                    LogUtils.logDebugTag("Test123456", "onViewAttachedToWindow plp_badge_sponsered");
                    sponsoredCount++;
                    if (totalCount == sponsoredCount) {
                        sponsoredShown = true;
                    }
                    try {
                        if (!response.isSearchable) {
                            UrlOpener.openUrl(products.get(holderTemp.getPosition()).impTracker, activity, true);
                        }
                        LogUtils.logDebugTag("Test123456", "position " + holderTemp.getPosition());
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the detail fragment with the product name and id. For non-searchable responses with a
     * target URL, that URL is also opened through UrlOpener, and any failure there is logged
     * without blocking navigation.
     */
    private void openProductDetail(ProductBean product) {
        Fragment fragment = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("product_name", product.productName);
        bundle.putString("product_id", product.productId);

        try {
            if (!response.isSearchable && AppUtils2.isNotEmpty(product.setTargetUrl)) {
                UrlOpener.openUrl(product.setTargetUrl, activity, true);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        fragment.setArguments(bundle);
        ((BaseActivity) activity).addFragmentUnique(fragment, "default");
    }

    /**
     * setPriceTexts fills the three price views first, because the super-price check reads the
     * third price back from its TextView. If the super price differs from the shown third price,
     * the special price is shown as, for example, ₹1,099 from 1099, and the third price is struck
     * through.
     */
    private void bindPrice(ProductBean product, RecyclerView.ViewHolder holder) {

        ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        int listPrice = NumberUtils.parseIntOrZero(product.listPrice);
        int price = NumberUtils.parseIntOrZero(product.price);
        int thirdPrice = NumberUtils.parseIntOrZero(product.thirdPrice);
        AppUtils2.setPriceTexts(activity, listPrice, price, thirdPrice,
                productViewHolder.firstPrice, productViewHolder.secondPrice, productViewHolder.thirdPrice);


        if (product.isSuperPriceFeature == 1 &&
                product.superPrice != parsePrice(productViewHolder.thirdPrice.getText().toString())) {
            productViewHolder.specialPriceText.setText("₹" + AppUtils2.formatThousands(product.superPrice));
            productViewHolder.specialPriceText.setVisibility(View.VISIBLE);
            productViewHolder.thirdPrice.setTypeface(null, Typeface.NORMAL);
            productViewHolder.thirdPrice.setPaintFlags(
                    productViewHolder.thirdPrice.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            productViewHolder.specialPriceText.setVisibility(View.GONE);
            productViewHolder.specialPriceText.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Marks the product as adding before the request so a rebind can reflect it. The onCartUpdated
     * or onCartError callback clears the flag using the same position.
     */
    private void addToCartRequest(ProductBean product, int position, JSONObject extras) {

        CartProductBean cartProductBean = new CartProductBean();
        cartProductBean.productId = product.productId;
        cartProductBean.mrp = 1;
        cartProductBean.extras = extras;
        product.isAddingToCart = true;

        CartApi2.addToCart(activity, this, cartProductBean, null, true, position,
                false, 0, "Product List - Cart Addition", viewMode.name());
    }

    /**
     * First sets every badge slot to its default: the sponsored text for sponsored products, the
     * surety icon when productBadge is above 0, and the others hidden. Then each badgesInfo entry
     * with position 1 to 4 overrides its slot. A later entry for the same slot wins, and positions
     * that cannot be parsed become 0 and are skipped.
     */
    private void bindBadges(ProductViewHolder holder, ProductBean product) {

        if (product.isSponsered) {
            bindSponsoredBadge(holder, true, "plp_badge_sponsered");
        } else {
            bindSponsoredBadge(holder, product.productBadge > 0, "plp_badge_surety");
        }

        bindBadgeTwo(holder, false, null);
        bindBadgeThree(holder, false, null);
        bindExpressLogo(holder, false, null);

        if (AppUtils2.isNotEmpty(product.badgesInfo)) {
            for (int i = 0; i < product.badgesInfo.size(); i++) {
                BadgesInfo badge = product.badgesInfo.get(i);
                if (NumberUtils.parseIntOrZero(badge.position) == 1) {
                    bindSponsoredBadge(holder, true, badge.imageIdentifier);
                } else if (NumberUtils.parseIntOrZero(badge.position) == 2) {
                    bindBadgeTwo(holder, true, badge.imageIdentifier);
                } else if (NumberUtils.parseIntOrZero(badge.position) == 3) {
                    bindBadgeThree(holder, true, badge.imageIdentifier);
                } else if (NumberUtils.parseIntOrZero(badge.position) == 4) {
                    bindExpressLogo(holder, true, badge.imageIdentifier);
                }
            }
        }
    }

    private void bindExpressLogo(ProductViewHolder holder, boolean isVisible, String badge) {
        if (isVisible) {
            holder.positionFourIcon.setVisibility(View.VISIBLE);
            holder.positionFourIcon.setImageResource(FilterUrlBuilder.getBadgeResource(badge));
        } else {
            holder.positionFourIcon.setVisibility(View.GONE);
        }
    }

    /**
     * An empty badge id or the sponsored id uses the text label and hides the icon. Any other id
     * shows the icon from FilterUrlBuilder and hides the text, so the two never show together.
     */
    private void bindSponsoredBadge(ProductViewHolder holder, boolean isVisible, String badge) {
        if (!AppUtils2.isNotEmpty(badge) || badge.equalsIgnoreCase("plp_badge_sponsered")) {
            if (isVisible) {
                holder.sponsoredText.setVisibility(View.VISIBLE);
            } else {
                holder.sponsoredText.setVisibility(View.GONE);
            }
            holder.positionOneIcon.setVisibility(View.GONE);
        } else {
            if (isVisible) {
                holder.positionOneIcon.setVisibility(View.VISIBLE);
                holder.positionOneIcon.setImageResource(FilterUrlBuilder.getBadgeResource(badge));
            } else {
                holder.positionOneIcon.setVisibility(View.GONE);
            }
            holder.sponsoredText.setVisibility(View.GONE);
        }
    }

    private void bindBadgeThree(ProductViewHolder holder, boolean isVisible, String badge) {
        if (isVisible) {
            holder.positionThreeIcon.setVisibility(View.VISIBLE);
            holder.positionThreeText.setVisibility(View.VISIBLE);
            holder.positionThreeText.setText(FilterUrlBuilder.getBadgeLabel(badge));
            holder.positionThreeIcon.setImageResource(FilterUrlBuilder.getBadgeResource(badge));
        } else {
            holder.positionThreeIcon.setVisibility(View.GONE);
            holder.positionThreeText.setVisibility(View.GONE);
        }
    }

    private void bindBadgeTwo(ProductViewHolder holder, boolean isVisible, String badge) {
        if (isVisible) {
            holder.positionTwoIcon.setVisibility(View.VISIBLE);
            holder.positionTwoText.setVisibility(View.VISIBLE);
            holder.positionTwoText.setText(FilterUrlBuilder.getBadgeLabel(badge));
            holder.positionTwoIcon.setImageResource(FilterUrlBuilder.getBadgeResource(badge));
        } else {
            holder.positionTwoIcon.setVisibility(View.GONE);
            holder.positionTwoText.setVisibility(View.GONE);
        }
    }

    /**
     * An empty URL returns before the placeholder is set. Otherwise the loading drawable shows
     * until RequestManager loads the image, and the view's tag records the requested URL.
     */
    private void loadImage(ImageView productImage, String urlImage) {
        if (!AppUtils2.isNotEmpty(urlImage)) return;

        productImage.setImageResource(R.drawable.loading_icon);
        productImage.setTag(urlImage);

        RequestManager.loadImage(activity, urlImage, productImage);
    }

    /**
     * Runs only for searches with at least 8 products. It puts a "global" marker at index 8, which
     * getItemViewType turns into the carousel row, and a "blank" marker right after it at index 9.
     */
    private void insertGlobalItems() {
        if (AppUtils2.isNotEmpty(searchString)) {
            if (products != null && products.size() >= 8) {
                ProductBean productBean = new ProductBean();
                productBean.productId = "global";
                products.add(GLOBAL_POS, productBean);

                ProductBean blankBean = new ProductBean();
                blankBean.productId = "blank";
                products.add(BLANK_POS, blankBean);
            }
        }
    }

    /**
     * Inserts only when index 6 is inside the list. With 6 or fewer products, there is no
     * mid-filter row, and isMidFilterPosition may still match position 6 if it is in range.
     */
    private void insertMidFilter() {
        if (response != null && products != null && AppUtils2.isNotEmpty(response.midFilters) && MID_FILTER_POS < products.size()) {
            ProductBean productBean = new ProductBean();
            productBean.productId = "midFilter";
            products.add(MID_FILTER_POS, productBean);
        }
    }

    /**
     * Requests the global-shopping products for globalSearchQuery. parseResponse parses the JSON
     * into personalizedProducts and returns null, so onSuccess reads the field instead of its
     * argument. The carousel shows only when that list is non-empty. Any exception, including a
     * null query during encoding, is printed and no request is made.
     */
    private void loadGlobalShopping(View parentCollection, RecyclerView view) {

        try {
            String urlGlobalShopping = ServiceUrls.qoProductWrapperUrl + URLEncoder.encode(globalSearchQuery, "UTF-8");

            TokenRequester requester = new TokenRequester<String>(activity, new
                    TokenRequester.Listener<String>() {
                        @Override
                        public void onSuccess(String object) {
                            if (parentCollection != null && personalizedProducts != null && personalizedProducts.size() > 0) {
                                parentCollection.setVisibility(View.VISIBLE);
                                view.setVisibility(View.VISIBLE);
                                PersonalizeParentBean bean = new PersonalizeParentBean();
                                bean.setTitle("");
                                bean.setProducts(personalizedProducts);
                                ProductCarouselAdapter adapter = new ProductCarouselAdapter(activity, bean, "global_shopping");
                                view.setAdapter(adapter);
                                // Redraws the whole outer list after the inner carousel adapter is
                                // set.
                                notifyDataSetChanged();
                            } else {
                                if (parentCollection != null) {
                                    parentCollection.setVisibility(View.GONE);
                                }
                                view.setVisibility(View.GONE);
                            }

                            Log.i("GLOBAL_SHOPPING_SEARCH", "onResponse");
                        }

                        @Override
                        public String parseResponse(String object1) throws JSONException {
                            JSONObject jsonObject = new JSONObject(object1);
                            PersonalizeParser parser = new PersonalizeParser();
                            List<PersonalizeProductBean> products = parser.parseItemListProducts(jsonObject);
                            personalizedProducts = products;
                            Log.i("GLOBAL_SHOPPING_SEARCH", "size: " + products.size());
                            return null;
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // Only the container is hidden here, and the inner recycler keeps its
                            // visibility.
                            parentCollection.setVisibility(View.GONE);
                            Log.i("GLOBAL_SHOPPING_SEARCH", "error");
                        }
                    }
            );
            requester.setMethod(Request.Method.GET);
            requester.fetch(urlGlobalShopping);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    /**
     * The item id is the position, which is what setHasStableIds relies on in this adapter.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView firstLine;
        TextView secondLine;

        HeaderViewHolder(View itemView) {
            super(itemView);
            firstLine = (TextView) itemView.findViewById(R.id.tv_first_line);
            secondLine = (TextView) itemView.findViewById(R.id.tv_second_line);
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View view) {
            super(view);
        }
    }

    private static class GlobalShoppingViewHolder extends RecyclerView.ViewHolder {
        GlobalShoppingViewHolder(View view) {
            super(view);
        }
    }

    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View view) {
            super(view);
        }
    }

    public static class MidFilterViewHolder extends RecyclerView.ViewHolder {
        RecyclerView midFilterList;
        TextView filterName;

        MidFilterViewHolder(View itemView) {
            super(itemView);
            midFilterList = (RecyclerView) itemView.findViewById(R.id.rv_midfilter);
            filterName = (TextView) itemView.findViewById(R.id.tvFilterName);
        }
    }

    /**
     * Not static, because updateImageSize reads the adapter's response and viewMode.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {

        ImageView productImage;
        TextView productName;
        TextView firstPrice;
        TextView secondPrice;
        TextView thirdPrice;
        TextView offerPercent;
        TextView soldOutText;
        RatingBar ratingBar;
        TextView minQtyText;
        ImageView wishlistIcon;
        ProgressBar wishlistProgress;
        ImageView addToCartIcon;
        ProgressBar addToCartProgress;
        LinearLayout productInfo;
        RelativeLayout addToCartLayout;
        ImageView positionOneIcon;
        ImageView positionTwoIcon;
        ImageView positionThreeIcon;
        ImageView positionFourIcon;
        TextView positionTwoText;
        TextView positionThreeText;
        View bottomLine;
        private TextView freeShippingText;
        TextView sponsoredText;
        private TextView specialPriceText;
        private ImageView expressLogo;

        ProductViewHolder(View view) {
            super(view);
            productImage = view.findViewById(R.id.img_product_image);
            // The listener runs on every layout pass of the image for as long as the view exists.
            productImage.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateImageSize());
            productName = view.findViewById(R.id.tv_product_name);
            firstPrice = view.findViewById(R.id.tv_first_price);
            secondPrice = view.findViewById(R.id.tv_second_price);
            thirdPrice = view.findViewById(R.id.tv_third_price);
            offerPercent = view.findViewById(R.id.tv_offer_percent);
            soldOutText = view.findViewById(R.id.tv_soldOut);
            ratingBar = view.findViewById(R.id.rating);
            minQtyText = view.findViewById(R.id.tv_min_qty);
            wishlistIcon = view.findViewById(R.id.img_add_to_wishlist);
            wishlistProgress = view.findViewById(R.id.pb_add_to_wishlist);
            addToCartIcon = view.findViewById(R.id.img_add_to_cart);
            addToCartProgress = view.findViewById(R.id.pb_addtocart);
            productInfo = view.findViewById(R.id.ll_product_info);
            addToCartLayout = view.findViewById(R.id.rl_add_to_cart);
            positionOneIcon = view.findViewById(R.id.img_position_one);
            positionTwoIcon = view.findViewById(R.id.img_position_two);
            positionThreeIcon = view.findViewById(R.id.img_position_three);
            positionFourIcon = view.findViewById(R.id.img_position_four);
            positionTwoText = view.findViewById(R.id.tv_position_two);
            positionThreeText = view.findViewById(R.id.tv_position_three);
            bottomLine = view.findViewById(R.id.line_bottom);
            freeShippingText = view.findViewById(R.id.tv_plp_free_shipping);
            sponsoredText = view.findViewById(R.id.sponsored_txt);
            specialPriceText = view.findViewById(R.id.tv_special_price);
            expressLogo = view.findViewById(R.id.iv_express_plp_logo);
        }

        private void updateImageSize() {
            // Each new layout params object asks for another layout pass, and this runs on every
            // pass, so the params are set only when the image's height is not the one wanted yet.
            ViewGroup.LayoutParams current = productImage.getLayoutParams();
            // Target height in pixels. Premium responses in grid mode get 240dp, and all others
            // get 120dp. At density 2.0 that is 480 or 240 pixels.
            int wanted = (int) ((response.isPremium && viewMode == AppConfig.ViewMode.GRID_VIEW ? 240 : 120) * Resources.getSystem().getDisplayMetrics().density);
            if (current instanceof RelativeLayout.LayoutParams && current.height == wanted) return;
            // Premium grid images span the full width at a fixed 240dp height. Every other case
            // uses a 120dp square, both centered in a RelativeLayout parent.
            if (response.isPremium && viewMode == AppConfig.ViewMode.GRID_VIEW) {
                int sizeInDp = 240;
                int widthInPixels = (int) (sizeInDp * Resources.getSystem().getDisplayMetrics().density);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, widthInPixels);
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                productImage.setLayoutParams(param);
            } else {
                int sizeInDp = 120;
                int heightInPixels = (int) (sizeInDp * Resources.getSystem().getDisplayMetrics().density);
                int widthInPixels = (int) (sizeInDp * Resources.getSystem().getDisplayMetrics().density);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(widthInPixels, heightInPixels);
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                productImage.setLayoutParams(param);
            }
        }
    }
}
