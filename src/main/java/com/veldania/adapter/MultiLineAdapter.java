/*
 * Binds a list of products to a ListView, with up to three banner ad rows at rows 10, 20 and 30
 * when Utils.isShowAd(from) allows them. Each product row shows the image, name, prices, discount,
 * rating, distance and wholesale details, plus wishlist and add-to-cart buttons. A click starts an
 * asynchronous request through CartUtils or a variant fetch, and the result comes back through the
 * GetCartListener and GetWishlistListener callbacks with a product index. Those callbacks update
 * per-product flags on the ProductBean and call notifyDataSetChanged, and getView redraws the
 * spinners from those flags. In wishlist mode, products added to the cart are collected and
 * removed from the list only once no other addition is pending.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.veldania.R;
import com.veldania.analytics.BlueshiftIntegration;
import com.veldania.analytics.ZettataTracker;
import com.veldania.bean.ProductBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.fragments.WishlistFragment;
import com.veldania.listener.AddToCartInterface;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.bean.cart.Wishlist;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ShowAddToCartPopUp;
import com.veldania.utils.Utils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.WordUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the row-to-product mapping in getCount and getView in step, and keeps in-flight state on
 * each ProductBean rather than on the recycled row views.
 */
public class MultiLineAdapter extends BaseAdapter implements GetCartListener, GetWishlistListener {

    public static final String TAG = MultiLineAdapter.class.getName();
    private Activity activity = null;
    /**
     * Stored by reference, so the removals made after wishlist cart additions change the caller's
     * list object itself.
     */
    private List<ProductBean> arrays = null;
    private LayoutInflater inflater = null;
    /**
     * Shared by every variant fetch: a later add-to-cart click replaces it, and
     * GetVariantsNetworkResponse dismisses whichever dialog this field holds when its request
     * ends.
     */
    private LoadingDialog progressDialog = null;
    private Fragment frag;

    /**
     * Scratch values overwritten on each bind in getView; they carry no meaning between rows.
     */
    private float ratings;
    /**
     * Product index, not row index, of the row whose overlay is shown. With -1, getView leaves
     * every overlay's visibility as it already is.
     */
    int index = -1;
    private int list_price;
    private int price;
    private int third_price;
    private ListView list;
    /**
     * Chooses the ad unit ids in the constructor, gates ad rows through Utils.isShowAd, and with
     * "search" hides the add-to-cart control.
     */
    private String from;
    public boolean isFromWishlist = false;
    private String pageTypeLocal = "";
    /**
     * Products whose cart addition succeeded in wishlist mode, held until
     * removeCartedWishlistItems finds no other addition pending.
     */
    private List<ProductBean> cartedFromWishlist = new ArrayList<ProductBean>();
    /**
     * Created lazily, one per ad slot, and kept for the adapter's lifetime, so scrolling back to a
     * slot reuses its loaded banner instead of requesting a new ad.
     */
    PublisherAdView mPublisherAdView1, mPublisherAdView2, mPublisherAdView3;

    /**
     * Picked once in the constructor from the value of from; setList does not change them.
     */
    private String adUnitId1 = "",
            adUnitId2 = "",
            adUnitId3 = "";

    final long OVERLAY_TIMEOUT = 3000L;
    /**
     * Shared Volley image loader from VolleySingleton, so row images use its cache across rows and
     * adapters.
     */
    private ImageLoader imageLoader;

    /**
     * The from value is compared without case: "offer" and "search" select their own ad unit ids,
     * and null or any other value selects the category ids.
     */
    public MultiLineAdapter(Activity activity, List<ProductBean> arrays, int[] image_id, Fragment frag, ListView list, String from, boolean isFromWishlist, String pageTypeLocal) {
        this.activity = activity;
        this.frag = frag;
        this.arrays = arrays;
        this.list = list;
        this.from = from;
        this.isFromWishlist = isFromWishlist;
        this.pageTypeLocal = pageTypeLocal;
        if (from != null && from.equalsIgnoreCase("offer")) {
            adUnitId1 = activity.getString(R.string.ad_key_app_offers_1pb_50);
            adUnitId2 = activity.getString(R.string.ad_key_app_offers_2pb_50);
            adUnitId3 = activity.getString(R.string.ad_key_app_offers_3pb_50);
        } else if (from != null && from.equalsIgnoreCase("search")) {
            adUnitId1 = activity.getString(R.string.ad_key_app_search_1pb_50);
            adUnitId2 = activity.getString(R.string.ad_key_app_search_2pb_50);
            adUnitId3 = activity.getString(R.string.ad_key_app_search_3pb_50);
        } else {
            adUnitId1 = activity.getString(R.string.ad_key_app_category_1pb_50);
            adUnitId2 = activity.getString(R.string.ad_key_app_category_2pb_50);
            adUnitId3 = activity.getString(R.string.ad_key_app_category_3pb_50);
        }

        // Obtained once here and used for every product row inflated in getView.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
    }

    /**
     * Swaps the data and mode but does not call notifyDataSetChanged, so the caller must do that
     * for the list to redraw. Ad unit ids, created ad views and pageTypeLocal stay as they were.
     */
    public void setList(List<ProductBean> arrays, ListView list, String from, boolean isFromWishlist) {
        this.arrays = arrays;
        this.list = list;
        this.from = from;
        this.isFromWishlist = isFromWishlist;
    }

    /**
     * A null list gives zero rows, so getView is never called for it.
     */
    @Override
    public int getCount() {
        int count = 0;

        if (arrays == null)
            count = 0;
        else {
            // extra rows for the banner ads placed at rows 10, 20 and 30
            if (Utils.isShowAd(from)) {
                // A list of 15 products gives 16 rows, 25 gives 27 and 35 gives 38. A size of
                // exactly 10 adds no row, since no product follows the first ad row; from 20 and
                // from 29 products on, the second and third ad rows are counted. Any change here
                // must be matched by the row-to-product mapping in getView.
                count = (arrays.size() > 10) && (arrays.size() < 20) ? (arrays.size() + 1) :
                        (arrays.size() >= 20) && (arrays.size() < 29) ? (arrays.size() + 2) :
                                arrays.size() >= 29 ? (arrays.size() + 3) :
                                        arrays.size();
            } else {
                count = arrays.size();
            }
        }

        return count;
    }

    /**
     * Takes a product index, not a row index. getView converts the row first, and any other caller
     * must do the same when ad rows are present.
     */
    @Override
    public ProductBean getItem(int position) {
        return arrays.get(position);
    }

    /**
     * Returns 0 for every row, so item ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Ad rows return one of the three lazily created PublisherAdViews. Every other row inflates or
     * recycles a product layout, maps the row to a product index, fills the views from that
     * ProductBean and wires the two buttons.
     */
    @Override
    public View getView(int rowPosition, View convertView, ViewGroup parent) {

        // Ad rows are taken only while ads are enabled for this from value, matching the extra
        // rows counted in getCount.
        if (rowPosition == 10 && Utils.isShowAd(from)) {
            // A recycled view that is already an ad view is returned as it is. A product row view
            // cannot be reused here, so the slot's own banner replaces it.
            if (convertView == null || !(convertView instanceof PublisherAdView)) {
                // The banner is built and its request sent only on the first bind of this slot.
                // Any exception during setup is printed rather than thrown.
                if (mPublisherAdView1 == null) {
                    try {
                        mPublisherAdView1 = new PublisherAdView(activity);
                        mPublisherAdView1.setAdSizes(AdSize.BANNER);
                        mPublisherAdView1.setAdUnitId(adUnitId1);
                        mPublisherAdView1.setBackgroundResource(R.drawable.ad_default_veldania_logo);
                        PublisherAdRequest.Builder publisherRequestBuilder = new PublisherAdRequest.Builder();
                        publisherRequestBuilder.addTestDevice("2BA3B2D8EC7D5237BCC75335B1A82E49");
                        mPublisherAdView1.loadAd(publisherRequestBuilder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                convertView = mPublisherAdView1;
            }
        } else if (rowPosition == 20 && Utils.isShowAd(from)) {
            if (convertView == null || !(convertView instanceof PublisherAdView)) {
                if (mPublisherAdView2 == null) {
                    try {
                        mPublisherAdView2 = new PublisherAdView(activity);
                        mPublisherAdView2.setAdSizes(AdSize.BANNER);
                        mPublisherAdView2.setAdUnitId(adUnitId2);
                        mPublisherAdView2.setBackgroundResource(R.drawable.ad_default_veldania_logo);
                        PublisherAdRequest.Builder publisherRequestBuilder = new PublisherAdRequest.Builder();
                        publisherRequestBuilder.addTestDevice("2BA3B2D8EC7D5237BCC75335B1A82E49");
                        mPublisherAdView2.loadAd(publisherRequestBuilder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                convertView = mPublisherAdView2;
            }
        } else if (rowPosition == 30 && Utils.isShowAd(from)) {
            if (convertView == null || !(convertView instanceof PublisherAdView)) {
                if (mPublisherAdView3 == null) {
                    try {
                        mPublisherAdView3 = new PublisherAdView(activity);
                        mPublisherAdView3.setAdSizes(AdSize.BANNER);
                        mPublisherAdView3.setAdUnitId(adUnitId3);
                        mPublisherAdView3.setBackgroundResource(R.drawable.ad_default_veldania_logo);
                        PublisherAdRequest.Builder publisherRequestBuilder = new PublisherAdRequest.Builder();
                        publisherRequestBuilder.addTestDevice("2BA3B2D8EC7D5237BCC75335B1A82E49");
                        mPublisherAdView3.loadAd(publisherRequestBuilder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                convertView = mPublisherAdView3;
            }
        } else {
            final ViewHolder holder;


            // Ad views carry no ViewHolder tag, so a recycled ad view is discarded and a fresh
            // product layout is inflated in its place.
            if ((convertView == null) || (convertView instanceof PublisherAdView)) {

                convertView = inflater.inflate(R.layout.row_for_product_list, null);
                holder = new ViewHolder();
                holder.rlAddToCart = convertView.findViewById(R.id.rl_add_cart_direct);
                holder.leftimage = (ImageView) convertView.findViewById(R.id.leftimage);
                holder.tvproduct_name = (TextView) convertView.findViewById(R.id.tvproduct_name);
                holder.tvList_price = (TextView) convertView.findViewById(R.id.tv_list_price);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tvThird_price = (TextView) convertView.findViewById(R.id.tv_third_price);
                holder.margin_off = (TextView) convertView.findViewById(R.id.margin_off);
                holder.ratings = (RatingBar) convertView.findViewById(R.id.ratings);
                holder.ratings.setFocusable(false);
                holder.nearByDistance = (TextView) convertView.findViewById(R.id.tv_nearby_distance);
                holder.currentLocationIcon = (ImageView) convertView.findViewById(R.id.current_location_icon);
                holder.list_over_lay = (RelativeLayout) convertView.findViewById(R.id.list_over_lay);
                holder.imgAddToCart = (ImageView) convertView.findViewById(R.id.add_cart_direct);
                holder.pbAddToCart = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                holder.tv_min_qty = (TextView) convertView.findViewById(R.id.tv_min_qty);
                holder.iv_wholesale_stamp = (ImageView) convertView.findViewById(R.id.iv_wholesale_stamp);
                holder.wishlist = (ImageView) convertView.findViewById(R.id.imageView_save);
                holder.imgAddToWishlist = (ImageView) convertView.findViewById(R.id.save_direct);
                holder.pbAddToWishlist = (ProgressBar) convertView.findViewById(R.id.pb_wishlist);
                holder.iv_similarProduct = (ImageView) convertView.findViewById(R.id.iv_similarProduct);

                // The holder saves the findViewById lookups on later recycles of this view.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // map the row to its product, skipping the ad rows above it
            int position = rowPosition;
            // With ads, row 15 maps to product 14, row 25 to product 23 and row 35 to product 32.
            // Rows 10, 20 and 30 never reach here, and rows below 10 keep their index.
            if (Utils.isShowAd(from)) {
                if ((rowPosition > 10) && (rowPosition < 20)) {
                    position = rowPosition - 1;
                } else if ((rowPosition > 20) && (rowPosition < 30)) {
                    position = rowPosition - 2;
                } else if (rowPosition > 30) {
                    position = rowPosition - 3;
                } else {
                    position = rowPosition;
                }
            }

            // From here on, position is the product index. The click listeners and callbacks pass
            // it back as the index into arrays.
            final ProductBean productBean = getItem(position);

            String urladdress = productBean.getImage_url().toString().trim();

            // Shows loading_icon while the image loads and again if the load fails. The listener
            // is bound to this holder's ImageView, so it follows the recycled view.
            imageLoader.get(urladdress, ImageLoader.getImageListener(holder.leftimage,
                    R.drawable.loading_icon,
                    R.drawable.loading_icon));

            // Each price falls back to 0 when its string is null or empty. Otherwise
            // parseIntOrZero parses it, and any exception is printed and leaves 0.
            list_price = 0;
            if (productBean != null && productBean.getList_price() != null && !productBean.getList_price().equals("")) {
                try {
                    list_price = NumberUtils.parseIntOrZero(productBean.getList_price());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            price = 0;
            if (productBean != null && productBean.getPrice() != null && !productBean.getPrice().equals("")) {
                try {
                    price = NumberUtils.parseIntOrZero(productBean.getPrice());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            third_price = 0;
            if (productBean != null && productBean.getThird_price() != null && !productBean.getThird_price().equals("")) {
                try {
                    third_price = NumberUtils.parseIntOrZero(productBean.getThird_price());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Lowercasing first makes WordUtils.capitalize produce title case, for example "RED
            // cotton SHIRT" becomes "Red Cotton Shirt".
            holder.tvproduct_name.setText(WordUtils.capitalize((productBean.getProduct().toLowerCase())));
            // Hidden here and shown again below only when the computed discount is positive.
            AppUtils2.setPriceTexts(activity, list_price, price, third_price, holder.tvList_price, holder.tvPrice, holder.tvThird_price);
            holder.margin_off.setVisibility(View.GONE);

            // A missing, empty or unparsable rating leaves 0, and a rating of 0 hides the
            // RatingBar.
            ratings = 0.0f;
            if (productBean != null) {
                try {
                    if (productBean.getAverage_rating() != null && !productBean.getAverage_rating().equals("")) {
                        ratings = NumberUtils.parseFloatOrZero(productBean.getAverage_rating());
                    }
                } catch (Exception e) {

                }
            }

            if (ratings == 0.0f) {
                holder.ratings.setVisibility(View.GONE);
                // The distance line appears only when the spatial-search preference is on,
                // Constants.textValue is set and the distance text is not "0". It reads as, for
                // example, "2.5 km".
                if (PrefsHelper.getBoolean(activity, "configSpatialSearchDistance", false)) {
                    if (Constants.textValue && !productBean.getDistance().toString().equalsIgnoreCase("0")) {
                        holder.currentLocationIcon.setVisibility(View.VISIBLE);
                        holder.nearByDistance.setText(productBean.getDistance().toString() + " km");
                    }
                }
            } else {
                holder.ratings.setVisibility(View.VISIBLE);
                holder.ratings.setRating(ratings);

                if (PrefsHelper.getBoolean(activity, "configSpatialSearchDistance", false)) {
                    if (Constants.textValue && !productBean.getDistance().toString().equalsIgnoreCase("0")) {
                        holder.currentLocationIcon.setVisibility(View.VISIBLE);
                        holder.nearByDistance.setText(productBean.getDistance().toString() + " km");
                    }
                }
            }

            // Element 1 of the array from calculateDiscount is truncated to an int, so a value of
            // 12.8 is shown as "12% Off".
            int discount = (int) AppUtils2.calculateDiscount(list_price, price, third_price)[1];
            if (discount > 0) {
                holder.margin_off.setText(discount + "% Off");
                holder.margin_off.setVisibility(View.VISIBLE);
            } else {
                holder.margin_off.setVisibility(View.GONE);
            }

            // The filled icon is shown only when product_in_wishlist is exactly 1.
            try {
                if (productBean.getProduct_in_wishlist() == 1) {
                    holder.imgAddToWishlist.setImageResource(R.drawable.ic_wishlist_selected);
                } else {
                    holder.imgAddToWishlist.setImageResource(R.drawable.listing_wishlist);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Final copies let the click listener reach this binding's holder and product index
            // after getView returns.
            final ViewHolder finalHolder1 = holder;
            final int finalPosition = position;
            holder.imgAddToWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // No request is made without a network connection; only a toast is shown.
                    if (!AppUtils2.isNetworkAvailable(activity)) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
                    } else {
                        List<WishlistBean> wishlistBeanList = new ArrayList<WishlistBean>();
                        WishlistBean wishlistBean = new WishlistBean();
                        // The product's variant is sent as the wishlist item id.
                        wishlistBean.product_id = productBean.getProduct_id();
                        wishlistBean.item_id = productBean.getVariant();
                        wishlistBeanList.add(wishlistBean);

                        // The icon toggles: a product already in the wishlist is removed,
                        // otherwise it is added. The reply arrives in onAddToWishlistResponse,
                        // onRemoveToWishlistResponse or onWishlistError with finalPosition.
                        if (productBean.getProduct_in_wishlist() == 1) {
                            CartUtils.removeToWishList(activity, wishlistBean, MultiLineAdapter.this, finalPosition);
                        } else {
                            CartUtils.addToWishList(activity, wishlistBeanList, MultiLineAdapter.this, finalPosition);
                        }
                        // The flag set here makes later binds of this product keep the spinner
                        // until a callback clears it.
                        finalHolder1.imgAddToWishlist.setVisibility(View.INVISIBLE);
                        finalHolder1.pbAddToWishlist.setVisibility(View.VISIBLE);
                        productBean.setAddingToWishlist(true);
                    }

                }
            });

            // The button's tag holds the product bound now, so a click on a recycled row reads the
            // product it currently shows.
            holder.imgAddToCart.setTag(productBean);
            // Search results hide the add-to-cart control. Every other from value shows it again
            // on a recycled row.
            if ((from != null) && (from.equalsIgnoreCase("search"))) {
                holder.rlAddToCart.setVisibility(View.INVISIBLE);
                holder.iv_similarProduct.setVisibility(View.INVISIBLE);
            } else {
                holder.rlAddToCart.setVisibility(View.VISIBLE);
            }

            final ViewHolder finalHolder = holder;
            holder.imgAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtils2.isNetworkAvailable(activity)) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
                    } else {
                        // The println calls print the product and variant to standard output.
                        ProductBean proBean = (ProductBean) v.getTag();
                        System.out.println(proBean.getProduct());
                        System.out.println(proBean.getVariant());
                        // A variant of "0" is added directly. Any other value first fetches the
                        // variant options so the user can pick them in a popup.
                        if (proBean.getVariant().equalsIgnoreCase("0")) {
                            // Track the cart addition for logged-in users
                            if (PrefsHelper.getBoolean(activity, "login_status_new", false)) {
                                BlueshiftIntegration.getInstance().cartAddition(activity, proBean.getProduct_id());
                            }
                            try {

                                if (PrefsHelper.getBoolean(activity, "login_status_new", false)) {
                                    ZettataTracker.getInstance(activity.getApplicationContext()).zettataPageViewTrackEvent("Add To Cart",
                                            "ProductList/");
                                    ZettataTracker.getInstance(activity.getApplicationContext()).zettataCartTrackEvent(proBean.getProduct_id(),
                                            "Add To Cart", "ProductList/");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The direct addition always sends quantity 1 and an empty options
                            // object.
                            CartProductBean cartProduct = new CartProductBean();
                            cartProduct.product_id = proBean.getProduct_id();
                            cartProduct.quantity = 1;
                            cartProduct.selectedOptionsId = new JSONObject();
                            finalHolder.imgAddToCart.setVisibility(View.INVISIBLE);
                            finalHolder.pbAddToCart.setVisibility(View.VISIBLE);
                            productBean.setAddingToCart(true);
                            // The reply comes back to onGetCartResponse or onGetCartError with
                            // finalPosition, which is the index into arrays.
                            CartUtils.addToCart(activity, MultiLineAdapter.this, cartProduct, null, true, finalPosition, isFromWishlist, 0, "Product List - Cart Addition", pageTypeLocal);
                        } else {
                            // The dialog stays up until GetVariantsNetworkResponse dismisses it in
                            // onResponse or onError.
                            progressDialog = LoadingDialog.show(activity, "", "");
                            NetworkRequest.ResponseListener<String> response = new MultiLineAdapter.GetVariantsNetworkResponse(productBean, activity, finalPosition, finalHolder, pageTypeLocal);
                            NetworkRequest request = new NetworkRequest<String>(activity, String.class, response);
                            request.setRequestMethod(com.android.volley.Request.Method.GET);
                            // The product id is appended to productVariantsUrl to form the GET
                            // request.
                            request.execute(ServiceUrls.productVariantsUrl + productBean.getProduct_id());
                        }
                    }
                }
            });

            // Any exception while sizing the overlay, such as from the casts, is printed and this
            // bind's visibility change is skipped.
            try {
                // The comparison uses the product index, so with ads the overlay row is found by
                // product, not by row.
                if (index != -1 && index != position) {
                    holder.list_over_lay.setVisibility(View.GONE);
                } else if (position == index) {
                    if (list.getChildCount() > 0) {

                        RelativeLayout firstRow = (RelativeLayout) list.getChildAt(0);
                        RelativeLayout overlay = holder.list_over_lay;
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) overlay.getLayoutParams();
                        int divider = firstRow.findViewById(R.id.divider).getHeight();

                        // The overlay height equals the first visible row's height minus its
                        // divider. A first row of 120 px with a 2 px divider gives 118 px.
                        layoutParams.height = firstRow.getHeight() - divider;

                        overlay.setLayoutParams(layoutParams);

                        overlay.invalidate();
                    }
                    holder.list_over_lay.setVisibility(View.VISIBLE);
                }
            } catch (Exception we) {
                we.printStackTrace();
            }

            /*Showing the MIN_QTY in relation to the product name and other details. */
            try {
                // A null wholesale flag leaves both wholesale views as they were. "true" or "1",
                // in any case, shows them.
                if (productBean != null && productBean.getIs_wholesale_product() != null) {
                    if (productBean.getIs_wholesale_product().equalsIgnoreCase("true") || productBean.getIs_wholesale_product().equalsIgnoreCase("1")) {
                        holder.tv_min_qty.setVisibility(View.VISIBLE);
                        holder.iv_wholesale_stamp.setVisibility(View.VISIBLE);
                        holder.tv_min_qty.setText(activity.getString(R.string.str_min_order_qty) + productBean.getMin_qty());
                    } else {
                        holder.tv_min_qty.setVisibility(View.GONE);
                        holder.iv_wholesale_stamp.setVisibility(View.GONE);
                    }
                }

                // A price range replaces the price text with "Rs." and the range, unless it is
                // empty or the literal text "null".
                if (productBean.getPrice_range() != null && productBean.getPrice_range().length() > 0 && !productBean.getPrice_range().equalsIgnoreCase("null"))
                    holder.tvPrice.setText("Rs." + productBean.getPrice_range());
            } catch (Exception wer) {
                wer.printStackTrace();
            }

            // Row views are recycled, so the spinner state is restored from the product's flag on
            // every bind, not kept in the view.
            try {
                if (productBean.isAddingToCart()) {
                    holder.imgAddToCart.setVisibility(View.INVISIBLE);
                    holder.pbAddToCart.setVisibility(View.VISIBLE);
                } else {
                    holder.imgAddToCart.setVisibility(View.VISIBLE);
                    holder.pbAddToCart.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ewe) {
                ewe.printStackTrace();
            }

            try {
                if (productBean.isAddingToWishlist()) {
                    holder.imgAddToWishlist.setVisibility(View.INVISIBLE);
                    holder.pbAddToWishlist.setVisibility(View.VISIBLE);
                } else {
                    holder.imgAddToWishlist.setVisibility(View.VISIBLE);
                    holder.pbAddToWishlist.setVisibility(View.GONE);
                }
            } catch (Exception ewe) {
                ewe.printStackTrace();
            }
        }

        return (convertView);
    }

    /**
     * The position is a product index from getView, not a row index.
     */
    @Override
    public void onGetCartResponse(CartBean cart, int position, boolean isFromWishlist, boolean isItemOutStock) {
        // With isFromWishlist the product at position is removed from the list once no other cart
        // addition is pending, so the positions of pending requests stay valid. Otherwise only its
        // spinner is cleared.
        try {
            // A wishlist product keeps its addingToCart flag set while it waits in
            // cartedFromWishlist. removeCartedWishlistItems relies on that list to tell it apart
            // from additions still in flight.
            if (isFromWishlist) {
                cartedFromWishlist.add(arrays.get(position));
                removeCartedWishlistItems();
            } else
                arrays.get(position).setAddingToCart(false);

            // Runs after the possible removal, so the empty view appears only once the last
            // pending item has left the list. A current fragment that is not a WishlistFragment
            // throws here, and the catch skips notifyDataSetChanged.
            if (arrays != null && isFromWishlist) {
                if (arrays.size() == 0) {
                    Fragment fragment = AppUtils2.getCurrentFragment(activity);
                    ((WishlistFragment) fragment).showEmptyView(true);
                } else {
                    Fragment fragment = AppUtils2.getCurrentFragment(activity);
                    ((WishlistFragment) fragment).showEmptyView(false);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the spinner, then retries the removal, because this failed request may have been the
     * last pending addition holding back the removal of items already added.
     */
    @Override
    public void onGetCartError(int position) {
        try {
            arrays.get(position).setAddingToCart(false);
            removeCartedWishlistItems();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Exits early while any product is still being added and has no result yet. For example, with
     * A and B pending, A's success is held until B ends; then both leave together.
     */
    private void removeCartedWishlistItems() {
        for (ProductBean bean : arrays) {
            if (bean.isAddingToCart() && !cartedFromWishlist.contains(bean))
                return;
        }
        // Matches products by ProductBean equality and then empties the holding list, so the next
        // round starts empty.
        arrays.removeAll(cartedFromWishlist);
        cartedFromWishlist.clear();
    }

    /**
     * Clears the product's spinner and redraws.
     */
    @Override
    public void onGetWishlistResponse(Wishlist wishlistBean, int position) {
        try {
            arrays.get(position).setAddingToWishlist(false);
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (wishlistBean.items.size() == 0) {
        } else {
        }

    }

    /**
     * Both outcomes clear the spinner. Success marks the product as in the wishlist, and failure
     * marks it as not in it.
     */
    @Override
    public void onAddToWishlistResponse(boolean success, int position) {
        try {
            if (success) {
                arrays.get(position).setProduct_in_wishlist(1);
                arrays.get(position).setAddingToWishlist(false);
                notifyDataSetChanged();
            } else {
                arrays.get(position).setProduct_in_wishlist(0);
                arrays.get(position).setAddingToWishlist(false);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success marks the product as out of the wishlist. Failure puts the mark back to 1, the state
     * it had before the click.
     */
    @Override
    public void onRemoveToWishlistResponse(boolean success, int position) {
        try {
            if (success) {
                arrays.get(position).setProduct_in_wishlist(0);
                arrays.get(position).setAddingToWishlist(false);
                notifyDataSetChanged();
            } else {
                arrays.get(position).setProduct_in_wishlist(1);
                arrays.get(position).setAddingToWishlist(false);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets product_in_wishlist to 0 whether the failed request was an add or a remove, and clears
     * the spinner.
     */
    @Override
    public void onWishlistError(int position) {
        try {
            arrays.get(position).setProduct_in_wishlist(0);
            arrays.get(position).setAddingToWishlist(false);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One per inflated product row, stored as the row view's tag and reused whenever that view is
     * recycled.
     */
    private class ViewHolder {
        ImageView leftimage, wishlist, imgAddToCart, imgShare, iv_similarProduct, iv_wholesale_stamp, imgAddToWishlist;
        RelativeLayout list_over_lay;
        TextView tvproduct_name, tvList_price, mrpcrosstext, tvPrice, tvThird_price, tv_min_qty, margin_off, nearByDistance;
        RatingBar ratings;

        View rlAddToCart;
        ProgressBar pbAddToCart, pbAddToWishlist;
        ImageView currentLocationIcon;
    }

    /**
     * Handles the variant fetch for one product. It keeps the product, its index into arrays and
     * the holder of the row that was clicked, so a later cart addition can show that row's
     * spinner.
     */
    private class GetVariantsNetworkResponse implements NetworkRequest.ResponseListener<String> {

        private ProductBean productBean;
        private Activity activity;
        private int position;
        private ViewHolder viewHolder;
        private String pageName;

        public GetVariantsNetworkResponse(ProductBean bean, final Activity activity, int position, ViewHolder holder, String pageName) {
            productBean = bean;
            this.activity = activity;
            this.position = position;
            this.viewHolder = holder;
            this.pageName = pageName;
        }

        @Override
        public String parseData(String result) {
            String message = "fail";
            if (result != null) {
                message = parseNetworkResponseData(result, productBean);
            }
            return message;
        }

        @Override
        public void onResponse(String result) {
            LoadingDialog.dismiss(progressDialog);
        }

        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(progressDialog);
            if (AppUtils2.isNetworkAvailable(activity)) {
                Toast.makeText(activity, activity.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, activity.getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Returns "success" only when the status is "success" and "response" is an array or an
         * object. Any JSON error, including a missing "response", is logged and gives "fail".
         */
        private String parseNetworkResponseData(String result, final ProductBean productBean) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = JsonUtils.optString("status", jsonObject);
                if (status != null && status.equalsIgnoreCase("success")) {
                    Object object = jsonObject.get("response");
                    if (object != null) {
                        // For the array form, each option's id and value are stored on the product
                        // and the matching variant name is looked up, but no popup is shown.
                        if (object instanceof JSONArray) {
                            JSONArray productOptionsJsonArray = (JSONArray) object;

                            for (int i = 0; i < productOptionsJsonArray.length(); i++) {

                                JSONObject tempJsonObject = productOptionsJsonArray.getJSONObject(i);
                                if (tempJsonObject != null) {
                                    if (tempJsonObject.has("option_id") && tempJsonObject.has("value")) {
                                        productBean.setProduct_options(tempJsonObject.getString("option_id"), tempJsonObject.getString("value"));
                                    }
                                }
                                // An element without a "variants" key makes get throw, and the
                                // outer catch turns the whole reply into "fail".
                                Object variantCheckObject = tempJsonObject.get("variants");
                                if (variantCheckObject instanceof JSONObject) {

                                    try {
                                        JSONObject variants = tempJsonObject.getJSONObject("variants");
                                        // The variant is keyed by the option's own value, so a
                                        // value of "5" reads variants["5"].variant_name.
                                        JSONObject variant = variants.getJSONObject(tempJsonObject.getString("value"));
                                        productBean.setProduct_options_Name(tempJsonObject.getString("option_name"), variant.getString("variant_name"));

                                    } catch (Exception e) {
                                        LogUtils.logException(e);
                                    }
                                }
                            }

                            return "success";
                        } else if (object instanceof JSONObject) {
                            final JSONObject product_options = (JSONObject) object;
                            Iterator<String> product_optionskeys = product_options.keys();


                            while (product_optionskeys.hasNext()) {
                                String product_optionskey = (String) product_optionskeys.next();
                                // getString returns a nested object as its JSON text, so the full
                                // option is stored under its key.
                                productBean.setProduct_options(product_optionskey, product_options.getString(product_optionskey));
                                Object temp_product_option = product_options.get(product_optionskey);
                                if (temp_product_option instanceof JSONObject) {
                                    JSONObject product_option = product_options.getJSONObject(product_optionskey);
                                    if (product_option.has("variants")) {
                                        Object variants_ckeck = product_option.get("variants");
                                        if (variants_ckeck instanceof JSONObject) {
                                            try {
                                                JSONObject variants = product_option.getJSONObject("variants");
                                                JSONObject variant = variants.getJSONObject(product_option.getString("value"));
                                                productBean.setProduct_options_Name(product_option.getString("option_name"), variant.getString("variant_name"));
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                }
                            }
                            // Posting to the UI thread means the popup and its later view changes
                            // run there, whichever thread parseData runs on.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ShowAddToCartPopUp(activity, productBean, frag, new AddToCartInterface() {

                                        @Override
                                        public void addProduct(JSONObject options) {
                                            CartProductBean cartProduct = new CartProductBean();
                                            cartProduct.product_id = productBean.getProduct_id();
                                            cartProduct.quantity = 1;
                                            cartProduct.selectedOptionsId = options;
                                            viewHolder.imgAddToCart.setVisibility(View.INVISIBLE);
                                            viewHolder.pbAddToCart.setVisibility(View.VISIBLE);
                                            productBean.setAddingToCart(true);
                                            CartUtils.addToCart(activity, MultiLineAdapter.this, cartProduct, null, true, position, isFromWishlist, 0,
                                                    "Product List - Cart Addition", pageName);
                                        }
                                    }).showPopUp(product_options);
                                }
                            });

                            return "success";
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            return "fail";
        }
    }
}
