/*
 * Binds a list of ProductBean rows into grid cells, picking one of three cell layouts from the
 * priority value given at construction. Priority 2 is the full card: image, capitalised name,
 * prices, rating or distance, discount badge, wishlist and cart buttons. Its click handlers start
 * cart and wishlist requests through CartUtils, passing this adapter as the listener along with
 * the row position. Each product's in-flight flags drive the spinners on the next bind, and the
 * callback methods clear those flags and refresh the grid. Products whose variant is not "0" first
 * fetch their options, which GetVariantsNetworkResponse parses before a popup lets the user pick
 * options and add to cart.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.analytics.BlueshiftIntegration;
import com.veldania.analytics.ZettataTracker;
import com.veldania.bean.ProductBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.WishlistBean;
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
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.WordUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used for showing the product grid in whole app from the
 * priorities parameters it helps helps to show different overlay on the grid
 * item like in search there is no need of add to cart buttons
 * etc. This adapter also add and remove the products from wishlist.
 */
public class GridAdapter extends BaseAdapter implements
        GetCartListener, GetWishlistListener {

    /**
     * Host activity, used for inflating, preferences, toasts, image loading and every network call
     * started from a row.
     */
    Activity activity = null;
    /**
     * Backing list held by reference, so the removal in onGetCartResponse also changes the list
     * the caller passed in.
     */
    List<ProductBean> arrays = null;
    LayoutInflater inflater = null;
    /**
     * Must implement GridItemclick, because row taps cast it to that interface; it is also handed
     * to the option popup.
     */
    Fragment frag;
    /**
     * Chooses the layout in getView: 1, 2 or 3. With any other value, getView returns convertView
     * as it was passed in.
     */
    int priority;
    GridView grid;
    /**
     * Shared across getView calls in priority 2, so they are reset to 0 before each row is parsed.
     */
    int list_price = 0;
    int price = 0;
    int third_price = 0;
    /**
     * Row whose overlay is forced visible; -1 means no row is singled out and overlays keep their
     * current visibility.
     */
    int index = -1;
    final long OVERLAY_TIMEOUT = 3000;
    /**
     * Forwarded to CartUtils.addToCart; when it comes back true in onGetCartResponse, the row is
     * removed from the grid instead of being re-enabled.
     */
    public boolean isFromWishlist = false;
    private ImageLoader imageLoader;
    /**
     * When equal to "search" (ignoring case), the add-to-cart area is hidden in priority 2 and 3
     * rows.
     */
    private String from;
    /**
     * Parsed rating of the row being bound; the wholesale block near the end of getView reads it
     * again to decide whether the rating bar is shown.
     */
    private float ratings;
    /**
     * Kept in a field so GetVariantsNetworkResponse can dismiss the dialog on both success and
     * error.
     */
    private LoadingDialog progressDialog;
    /**
     * Page type passed through to CartUtils.addToCart for every cart addition started from this
     * grid.
     */
    private String pageTypeLocal = "";

    /**
     * The inflater comes from the activity's layout inflater service, and images load through the
     * shared Volley ImageLoader from VolleySingleton.
     */
    public GridAdapter(Activity activity, List<ProductBean> arrays,
                       int priority, Fragment frag, GridView grid, String from,
                       boolean isFromWishlist, String pType) {
        this.activity = activity;
        this.frag = frag;
        this.arrays = arrays;
        this.priority = priority;
        this.grid = grid;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isFromWishlist = isFromWishlist;
        this.from = from;
        this.pageTypeLocal = pType;
        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
    }

    /**
     * Cart callback for the position captured when the cart button was tapped. A wishlist-origin
     * flow drops the row; otherwise the row's spinner flag is cleared. A position that is no
     * longer in range throws, and the catch turns that into a printed stack trace.
     */
    @Override
    public void onGetCartResponse(CartBean cartBean, int position,
                                  boolean isFromWishlist, boolean isCartFlow) {
        try {
            if (isFromWishlist) {
                arrays.remove(position);
            } else {
                arrays.get(position).setAddingToCart(false);
            }
            // Triggers a rebind, so getView reads the cleared flag and swaps the spinner back for
            // the cart icon.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On failure only the in-flight flag is cleared, so the cart icon returns and the user can
     * retry.
     */
    @Override
    public void onGetCartError(int position) {
        try {
            arrays.get(position).setAddingToCart(false);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned wishlist is not read here; the callback only stops the wishlist spinner on the
     * given row.
     */
    @Override
    public void onGetWishlistResponse(Wishlist wishlistBeanList,
                                      int position) {
        try {
            arrays.get(position).setAddingToWishlist(false);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the outcome of an add. Success marks the product as wishlisted (1); failure marks it
     * as not wishlisted (0). The spinner stops in both cases.
     */
    @Override
    public void onAddToWishlistResponse(boolean isAdded, int position) {
        try {
            if (isAdded) {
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
     * Mirror of the add callback: a successful removal sets 0, and a failed one leaves the product
     * marked as wishlisted (1).
     */
    @Override
    public void onRemoveToWishlistResponse(boolean isRemoved, int position) {
        try {
            if (isRemoved) {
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
     * Any wishlist error marks the product as not wishlisted, whether the failed request was an
     * add or a remove.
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
     * This method returns the Count of the arraylist of products
     *
     * @return int Integer value of the total number of products
     */
    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of throwing.
        return arrays == null ? 0 : arrays.size();
    }

    @Override
    public ProductBean getItem(int position) {
        // No bounds check; an out-of-range position throws from List.get.
        return arrays.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    /**
     * Reuses convertView through the ViewHolder stored in its tag, then binds the row according to
     * priority. Every bind rewrites visibility explicitly, because a recycled view keeps whatever
     * state the previous product left on it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Priority 1 only inflates or reuses a cell holding an image and a name; this branch binds
        // no product data to them.
        if (priority == 1) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_view, null);
                holder = new ViewHolder();
                holder.product_image = (ImageView) convertView
                        .findViewById(R.id.product_image);
                holder.product_name = (TextView) convertView
                        .findViewById(R.id.product_name);
                // Storing the holder as the view's tag lets later calls skip the findViewById
                // lookups when the view is recycled.
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
        } else if (priority == 2) {
            if (convertView == null) {
                // Inflating against the parent without attaching lets the grid's layout params
                // apply; the grid itself attaches the returned view.
                convertView = inflater.inflate(R.layout.product_grid_item,
                        parent, false);
                holder = new ViewHolder();
                holder.rlAddToCart = (View) convertView
                        .findViewById(R.id.rl_add_cart_direct);
                holder.main_lay = (View) convertView
                        .findViewById(R.id.mainlayout);
                holder.product_image = (ImageView) convertView
                        .findViewById(R.id.leftimage);
                holder.product_name = (TextView) convertView
                        .findViewById(R.id.tvproduct_name);
                holder.tvList_price = (TextView) convertView
                        .findViewById(R.id.tv_list_price);
                holder.tvPrice = (TextView) convertView
                        .findViewById(R.id.tv_price);
                holder.tvThird_price = (TextView) convertView
                        .findViewById(R.id.tv_third_price);
                holder.margin_off = (TextView) convertView
                        .findViewById(R.id.margin_off);
                holder.ratings = (RatingBar) convertView
                        .findViewById(R.id.ratings);
                holder.nearByDistance = (TextView) convertView
                        .findViewById(R.id.tv_nearby_distance);
                holder.currentLocationIcon = (ImageView) convertView
                        .findViewById(R.id.current_location_icon);
                // Keeps the rating bar from taking focus, so touches on the cell still reach the
                // row's own click handling.
                holder.ratings.setFocusable(false);
                holder.over_lay = (LinearLayout) convertView
                        .findViewById(R.id.over_lay);
                holder.imgAddToWishlist = (ImageView) convertView
                        .findViewById(R.id.save_direct);
                holder.pbAddToWishlist = (ProgressBar) convertView
                        .findViewById(R.id.pb_wishlist);
                holder.imgAddToCart = (ImageView) convertView
                        .findViewById(R.id.add_cart_direct);
                holder.pbAddToCart = (ProgressBar) convertView
                        .findViewById(R.id.progress_bar);
                holder.tv_min_qty = (TextView) convertView
                        .findViewById(R.id.tv_min_qty);
                holder.iv_wholesale_stamp = (ImageView) convertView
                        .findViewById(R.id.iv_wholesale_stamp);
                // New cells start with the overlay visible; the index check further down may hide
                // it again.
                holder.over_lay.setVisibility(View.VISIBLE);
                holder.iv_similarProduct = (ImageView) convertView
                        .findViewById(R.id.iv_similarProduct);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // Search results hide the cart area and the similar-product icon; other sources show
            // the cart area again on reuse.
            if (from != null && from.equalsIgnoreCase("search")) {
                holder.rlAddToCart.setVisibility(View.GONE);
                holder.iv_similarProduct.setVisibility(View.GONE);
            } else {
                holder.rlAddToCart.setVisibility(View.VISIBLE);
            }

            ProductBean obj = getItem(position);
            String urladdress = null;

            // The same loading drawable serves as both placeholder and error image, so a failed
            // download keeps showing it.
            if (obj != null && obj.getImage_url() != null) {
                urladdress = obj.getImage_url().toString().trim();

                imageLoader.get(
                        urladdress,
                        ImageLoader.getImageListener(holder.product_image,
                                R.drawable.loading_icon,
                                R.drawable.loading_icon));
            }
            // prices are fields, so clear the previous item's values before parsing
            list_price = 0;
            price = 0;
            third_price = 0;
            // A null or empty price string keeps the value at 0, and a parse failure is printed
            // and also leaves 0.
            if (obj != null && obj.getList_price() != null
                    && !obj.getList_price().equals("")) {
                try {
                    list_price = NumberUtils.parseIntOrZero(obj.getList_price());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (obj != null && obj.getPrice() != null
                    && !obj.getPrice().equals("")) {
                try {
                    price = NumberUtils.parseIntOrZero(obj.getPrice());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (obj != null && obj.getThird_price() != null
                    && !obj.getThird_price().equals("")) {
                try {
                    third_price = NumberUtils.parseIntOrZero(obj.getThird_price());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Lowercases the name, then capitalises each word; for example "RED cotton SHIRT"
            // becomes "Red Cotton Shirt".
            holder.product_name.setText(WordUtils.capitalize(obj.getProduct().toLowerCase()));
            // Hands all three parsed prices to AppUtils2 together with the three price views,
            // which it fills in.
            AppUtils2.setPriceTexts(activity, list_price, price, third_price,
                    holder.tvList_price, holder.tvPrice,
                    holder.tvThird_price);
            // Reset per row for the same reason as the prices: the field would otherwise carry the
            // previous product's rating.
            ratings = 0;
            if (obj != null && obj.getAverage_rating() != null
                    && !obj.getAverage_rating().equals("")) {
                try {
                    ratings = NumberUtils.parseFloatOrZero(obj.getAverage_rating());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared first so a recycled cell never keeps the previous product's distance.
            holder.currentLocationIcon.setVisibility(View.GONE);
            holder.nearByDistance.setText("");
            // Both branches apply the same distance rule and differ only in the rating bar. The
            // distance shows when the configSpatialSearchDistance preference and
            // Constants.textValue are both true and the distance text is not "0"; for example
            // "2.5" is shown as "2.5 km".
            if (ratings == 0) {
                holder.ratings.setVisibility(View.GONE);
                if (PrefsHelper.getBoolean(activity,
                        "configSpatialSearchDistance", false) && Constants.textValue) {
                    if (!obj.getDistance().toString().equalsIgnoreCase("0")) {
                        holder.currentLocationIcon.setVisibility(View.VISIBLE);
                        holder.nearByDistance.setText(obj.getDistance()
                                .toString() + " km");
                    }
                }
            } else {
                holder.ratings.setVisibility(View.VISIBLE);
                holder.ratings.setRating(ratings);
                if (PrefsHelper.getBoolean(activity,
                        "configSpatialSearchDistance", false) && Constants.textValue) {
                    if (!obj.getDistance().toString().equalsIgnoreCase("0")) {
                        holder.currentLocationIcon.setVisibility(View.VISIBLE);
                        holder.nearByDistance.setText(obj.getDistance()
                                .toString() + " km");
                    }
                }
            }
            // Only the element at index 1 of the result is used. It is cast to int, which
            // truncates, so 12.7 shows as "12% Off"; 0 or less hides the badge.
            double tempMarginOff[] = AppUtils2.calculateDiscount(list_price, price,
                    third_price);
            int marginOff = (int) tempMarginOff[1];
            if (marginOff > 0) {
                holder.margin_off.setVisibility(View.VISIBLE);
                holder.margin_off.setText(marginOff + "% Off");
            } else {
                holder.margin_off.setVisibility(View.GONE);
            }

            // Row taps go to the fragment with the bound position; the cast happens at tap time,
            // so a fragment without GridItemclick fails only then.
            holder.main_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GridAdapter.GridItemclick obj = (GridAdapter.GridItemclick) frag;
                    obj.onItemClick(position);
                }
            });

            // A value of 1 means the product is already in the wishlist and shows the selected
            // heart; any other value shows the empty one.
            try {
                if (obj.getProduct_in_wishlist() == 1)
                    holder.imgAddToWishlist.setImageResource(R.drawable.ic_wishlist_selected);
                else
                    holder.imgAddToWishlist.setImageResource(R.drawable.ic_wishlist);
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.imgAddToWishlist.setTag(obj);

            // Effectively final copy, so the click listeners below can reach this row's views.
            final ViewHolder finalHolder = holder;
            holder.imgAddToWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a network connection, only a toast is shown and no request or
                    // spinner starts.
                    if (AppUtils2.isNetworkAvailable(activity)) {
                        // An add takes a list, here of one item, while a remove takes the single
                        // bean. Both carry the product id and its variant as item id.
                        List<WishlistBean> wishlistBeanList = new ArrayList<WishlistBean>();
                        WishlistBean wishlistBean = new WishlistBean();
                        wishlistBean.product_id = obj.getProduct_id();
                        wishlistBean.item_id = obj.getVariant();
                        wishlistBeanList.add(wishlistBean);

                        // Toggles on the current wishlist flag, so a tap on a wishlisted product
                        // removes it and any other state adds it.
                        if (obj.getProduct_in_wishlist() == 1) {
                            CartUtils.removeToWishList(activity, wishlistBean, GridAdapter.this, position);
                        } else {
                            CartUtils.addToWishList(activity, wishlistBeanList, GridAdapter.this, position);
                        }
                        // The spinner appears at once. Setting the flag on the product keeps the
                        // spinner through rebinds until a wishlist callback clears the flag.
                        finalHolder.imgAddToWishlist.setVisibility(View.INVISIBLE);
                        finalHolder.pbAddToWishlist.setVisibility(View.VISIBLE);
                        obj.setAddingToWishlist(true);
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.imgAddToCart.setTag(obj);
            holder.imgAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils2.isNetworkAvailable(activity)) {
                        // The product is read back from the view's tag, which this bind set to the
                        // same product as obj.
                        ProductBean prodBean = (ProductBean) v.getTag();
                        System.out.println(prodBean.getProduct());
                        System.out.println(prodBean.getVariant());

                        // A variant of "0" adds straight to the cart; any other value first
                        // fetches the product's variants so options can be chosen.
                        if (prodBean.getVariant().equals("0")) {
                            // Analytics calls are made only when the login_status_new preference
                            // is true.
                            if (PrefsHelper.getBoolean(activity, "login_status_new", false))
                                BlueshiftIntegration.getInstance().cartAddition(activity, prodBean.getProduct_id());
                            // Tracking is wrapped on its own, so a tracking failure is printed and
                            // the cart addition still goes ahead.
                            try {
                                if (PrefsHelper.getBoolean(activity, "login_status_new", false)) {
                                    ZettataTracker.getInstance(activity.getApplicationContext())
                                            .zettataPageViewTrackEvent("Add To Cart", "ProductList/");
                                    ZettataTracker.getInstance(activity.getApplicationContext())
                                            .zettataCartTrackEvent(prodBean.getProduct_id(), "Add To Cart", "ProductList/");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Direct additions always use quantity 1 and an empty options object.
                            CartProductBean cartProductBean = new CartProductBean();
                            cartProductBean.product_id = prodBean.getProduct_id();
                            cartProductBean.quantity = 1;
                            cartProductBean.selectedOptionsId = new JSONObject();

                            finalHolder.imgAddToCart.setVisibility(View.INVISIBLE);
                            finalHolder.pbAddToCart.setVisibility(View.VISIBLE);
                            obj.setAddingToCart(true);

                            // Result and error come back through onGetCartResponse and
                            // onGetCartError with this same position, which clears the spinner set
                            // just above.
                            CartUtils.addToCart(activity, GridAdapter.this, cartProductBean,
                                    null, true, position, isFromWishlist, 0, "Product List - Cart Addition", pageTypeLocal);
                        } else {
                            // The loading dialog stays up until GetVariantsNetworkResponse gets a
                            // response or an error.
                            progressDialog = LoadingDialog.show(activity, "", "");
                            NetworkRequest.ResponseListener<String> getVariantsNetworkResponse = new GetVariantsNetworkResponse(
                                    obj, activity, position, finalHolder, pageTypeLocal);
                            NetworkRequest<String> networkRequest = new NetworkRequest<String>(
                                    activity, String.class, getVariantsNetworkResponse);
                            networkRequest.setRequestMethod(Request.Method.GET);
                            // GET request to the variants endpoint with the product id appended to
                            // the base URL.
                            networkRequest.execute(ServiceUrls.productVariantsUrl
                                    + obj.getProduct_id());
                        }
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // When index is -1 nothing changes here. Otherwise only the row at index shows its
            // overlay and every other row hides it; animations are cleared first so a pending one
            // cannot override the visibility.
            try {
                if (index != -1 && index != position) {
                    holder.over_lay.setAnimation(null);
                    holder.over_lay.setVisibility(View.GONE);
                } else if (position == index) {
                    holder.over_lay.setAnimation(null);
                    holder.over_lay.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Wholesale products are flagged by "true" or "1" (ignoring case). They show the
                // minimum-quantity text and stamp and always hide the rating. A null flag throws,
                // and the catch then also skips the price-range line.
                if (obj.getIs_wholesale_product().equalsIgnoreCase("true") || obj.getIs_wholesale_product().equalsIgnoreCase("1")) {
                    holder.tv_min_qty.setVisibility(View.VISIBLE);
                    holder.tv_min_qty.setText(activity.getString(R.string.str_min_order_qty) + obj.getMin_qty());
                    holder.iv_wholesale_stamp.setVisibility(View.VISIBLE);
                    holder.ratings.setVisibility(View.GONE);
                } else {
                    holder.tv_min_qty.setVisibility(View.GONE);
                    holder.iv_wholesale_stamp.setVisibility(View.GONE);
                    // Shown again for non-wholesale rows, because a recycled cell may have had its
                    // rating hidden by a wholesale product.
                    if (ratings == 0) {
                        holder.ratings.setVisibility(View.GONE);
                    } else {
                        holder.ratings.setVisibility(View.VISIBLE);
                    }
                }
                // A price range replaces the list-price text with an "Rs." prefix; an empty value
                // or the literal text "null" counts as no range.
                if (obj.getPrice_range() != null && obj.getPrice_range().length() > 0 && !obj.getPrice_range().equalsIgnoreCase("null"))
                    holder.tvList_price.setText("Rs." + obj.getPrice_range());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Rebinding from the product's flag, not from the view, is what keeps the spinner
                // on the right product after cells are recycled.
                if (obj.isAddingToCart()) {
                    holder.imgAddToCart.setVisibility(View.INVISIBLE);
                    holder.pbAddToCart.setVisibility(View.VISIBLE);
                } else {
                    holder.imgAddToCart.setVisibility(View.VISIBLE);
                    holder.pbAddToCart.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.isAddingToWishlist()) {
                    holder.imgAddToWishlist.setVisibility(View.INVISIBLE);
                    holder.pbAddToWishlist.setVisibility(View.VISIBLE);
                } else {
                    holder.imgAddToWishlist.setVisibility(View.VISIBLE);
                    holder.pbAddToWishlist.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (priority == 3) {
            // Priority 3 is a lighter bind: no rating, distance, discount, overlay or click
            // handlers are set up here.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.product_grid_item,
                        null);
                holder = new ViewHolder();
                holder.rlAddToCart = (View) convertView
                        .findViewById(R.id.rl_add_cart_direct);
                holder.product_image = (ImageView) convertView
                        .findViewById(R.id.product_image);
                holder.product_name = (TextView) convertView
                        .findViewById(R.id.product_name);
                holder.tvList_price = (TextView) convertView
                        .findViewById(R.id.tv_list_price);
                holder.tvPrice = (TextView) convertView
                        .findViewById(R.id.tv_price);
                holder.tvThird_price = (TextView) convertView
                        .findViewById(R.id.tv_third_price);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // The whole bind sits in one try, so any failure leaves the cell partly filled instead
            // of crashing the grid.
            try {
                if (from != null && from.equalsIgnoreCase("search"))
                    holder.rlAddToCart.setVisibility(View.GONE);
                else
                    holder.rlAddToCart.setVisibility(View.VISIBLE);
                ProductBean obj = getItem(position);
                // These locals shadow the shared price fields, so priority 3 rows never touch the
                // fields used by priority 2.
                int list_price = 0;
                int price = 0;
                int third_price = 0;
                if (obj != null && obj.getList_price() != null
                        && !obj.getList_price().equals("")) {
                    try {
                        list_price = NumberUtils.parseIntOrZero(obj.getList_price());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (obj != null && obj.getPrice() != null
                        && !obj.getPrice().equals("")) {
                    try {
                        price = NumberUtils.parseIntOrZero(obj.getPrice());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (obj != null && obj.getThird_price() != null
                        && !obj.getThird_price().equals("")) {
                    try {
                        third_price = NumberUtils.parseIntOrZero(obj.getThird_price());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Unlike priority 2, the name is shown exactly as stored.
                holder.product_name.setText(obj.getProduct());
                AppUtils2.setPriceTexts(activity, list_price, price, third_price,
                        holder.tvList_price, holder.tvPrice,
                        holder.tvThird_price);

                // No null check on the image URL; a missing one throws into the enclosing catch,
                // which skips the rest of this bind.
                String urladdress = obj.getImage_url().toString().trim();
                imageLoader.get(
                        urladdress,
                        ImageLoader.getImageListener(holder.product_image,
                                R.drawable.loading_icon,
                                R.drawable.loading_icon));

                try {
                    if (obj.isAddingToCart()) {
                        holder.imgAddToCart.setVisibility(View.INVISIBLE);
                        holder.pbAddToCart.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgAddToCart.setVisibility(View.VISIBLE);
                        holder.pbAddToCart.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (obj.isAddingToWishlist()) {
                        holder.imgAddToWishlist.setVisibility(View.INVISIBLE);
                        holder.pbAddToWishlist.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgAddToWishlist.setVisibility(View.VISIBLE);
                        holder.pbAddToWishlist.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * One holder per inflated cell. Fields that a priority never looks up stay null for cells of
     * that priority.
     */
    private class ViewHolder {
        View main_lay;
        ImageView product_image;
        TextView product_name, tvPrice, tvList_price, tvThird_price,
                margin_off, nearByDistance;
        RatingBar ratings;
        LinearLayout over_lay;
        View rlAddToCart;
        ImageView imgAddToCart, imgAddToWishlist, currentLocationIcon,
                iv_wholesale_stamp, iv_similarProduct;
        TextView tv_min_qty;
        ProgressBar pbAddToCart, pbAddToWishlist;
    }

    /**
     * Handles the variant fetch for one tapped product. It keeps the product, position and holder
     * from the tap, so the option popup can start the cart addition on that same row.
     */
    private class GetVariantsNetworkResponse implements
            NetworkRequest.ResponseListener<String> {
        private ProductBean productBean;
        private Activity activity;
        private int position;
        private ViewHolder viewHolder;
        private String pageName;

        public GetVariantsNetworkResponse(ProductBean productBean,
                                          Activity activity, int position, ViewHolder viewHolder, String pType) {
            this.productBean = productBean;
            this.activity = activity;
            this.position = position;
            this.viewHolder = viewHolder;
            this.pageName = pType;
        }

        @Override
        public String parseData(String response) {
            // A null body counts as a failure; otherwise the parse result, "success" or "fail", is
            // returned.
            String parseStatus = "fail";
            if (response != null)
                parseStatus = parseNetworkResponseData(response, productBean);
            return parseStatus;
        }

        @Override
        public void onResponse(String result) {
            // Only dismisses the dialog, since the popup itself is launched while the body is
            // parsed.
            LoadingDialog.dismiss(progressDialog);
        }

        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(progressDialog);
            // When the network is still up, the failure is reported as a server error; otherwise a
            // no-connection message is shown.
            if (AppUtils2.isNetworkAvailable(activity))
                Toast.makeText(activity,
                        activity.getString(R.string.error_server),
                        Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(activity,
                        activity.getString(R.string.noInternetConn),
                        Toast.LENGTH_SHORT).show();
        }

        /**
         * The status must equal "success" (ignoring case). The "response" value may be an array of
         * option objects or an object keyed by option id. For example,
         * {"status":"success","response":{"12":{"option_name":"Size","value":"34","variants":{"34":{"variant_name":"M"}}}}}
         * stores option "12" with its value's text, then names "Size" as "M" and opens the popup.
         */
        private String parseNetworkResponseData(String response,
                                                ProductBean productBean) {
            try {
                JSONObject hotDealObject = new JSONObject(response);
                String status = JsonUtils.optString("status", hotDealObject);
                if (status != null && status.equalsIgnoreCase("success")) {
                    // JSONObject.get throws when the key is missing; the outer catch then logs it
                    // and the method returns "fail".
                    Object object = hotDealObject.get("response");
                    if (object != null) {
                        if (object instanceof JSONArray) {
                            JSONArray productOptionsJsonArray = (JSONArray) object;
                            for (int id = 0; id < productOptionsJsonArray.length(); id++) {
                                JSONObject tempJsonObject = productOptionsJsonArray
                                        .getJSONObject(id);
                                // Only elements that have both option_id and value are stored as
                                // product options.
                                if (tempJsonObject != null
                                        && tempJsonObject.has("option_id")
                                        && tempJsonObject.has("value")) {
                                    productBean.setProduct_options(
                                            tempJsonObject
                                                    .getString("option_id"),
                                            tempJsonObject.getString("value"));
                                }

                                // JSONObject.get throws for an element without a variants key, and
                                // that exception ends the loop through the outer catch with
                                // "fail".
                                Object variantCheckObject = tempJsonObject.get("variants");
                                if(variantCheckObject instanceof JSONObject){
                                    try {
                                        JSONObject variants = tempJsonObject
                                                .getJSONObject("variants");
                                        // The variant is looked up by this element's own value, so
                                        // a value of "34" reads variants["34"].variant_name.
                                        JSONObject variant = variants
                                                .getJSONObject(tempJsonObject
                                                        .getString("value"));
                                        productBean.setProduct_options_Name(
                                                tempJsonObject
                                                        .getString("option_name"),
                                                variant.getString("variant_name"));
                                    } catch (Exception e) {
                                        // A failed name lookup is logged, and the loop moves on to
                                        // the next element.
                                        LogUtils.logException(e);
                                    }
                                }
                            }
                            // The array form reports success after storing the options but opens
                            // no popup.
                            return "success";
                        } else if (object instanceof JSONObject) {
                            // Final so the runnable below can pass the same options object to the
                            // popup.
                            final JSONObject product_options = (JSONObject) object;
                            Iterator<?> product_optionskeys = product_options
                                    .keys();
                            while (product_optionskeys.hasNext()) {
                                String product_optionskey = (String) product_optionskeys
                                        .next();
                                // getString gives the text form of the value, which for a nested
                                // object is its JSON text.
                                productBean
                                        .setProduct_options(
                                                product_optionskey,
                                                product_options
                                                        .getString(product_optionskey));

                                Object temp_product_option =  product_options.get(product_optionskey);
                                // Names are resolved only when the option is itself an object
                                // whose variants entry is also an object; any failure in that
                                // lookup is silently skipped.
                                if(temp_product_option instanceof JSONObject) {
                                    JSONObject product_option = product_options
                                            .getJSONObject(product_optionskey);
                                    if(product_option.has("variants")) {
                                        Object variants_ckeck = product_option.get("variants");
                                        if(variants_ckeck instanceof JSONObject){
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

                            // Posted through runOnUiThread, so the popup runs on the UI thread
                            // whichever thread calls parseData.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ShowAddToCartPopUp(activity,productBean, frag,
                                            new AddToCartInterface() {

                                                @Override
                                                public void addProduct(JSONObject selectedOptionsId) {
                                                    CartProductBean cartProductBean = new CartProductBean();
                                                    cartProductBean.product_id = productBean.getProduct_id();
                                                    cartProductBean.quantity = 1;
                                                    cartProductBean.selectedOptionsId = selectedOptionsId;

                                                    viewHolder.imgAddToCart.setVisibility(View.INVISIBLE);
                                                    viewHolder.pbAddToCart.setVisibility(View.VISIBLE);
                                                    productBean.setAddingToCart(true);

                                                    CartUtils.addToCart(activity, GridAdapter.this, cartProductBean, null, true,
                                                            position, isFromWishlist, 0, "Product List - Cart Addition", pageName);

                                                }
                                            }).showPopUp(
                                            product_options);
                                }
                            });
                            // The object form reports success once the popup has been queued,
                            // before the user picks any options.
                            return "success";
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // Reached on a non-success status, a null response value, or any exception during
            // parsing.
            return "fail";
        }
    }

    /**
     * Contract for the fragment passed to the constructor; it receives the position of the tapped
     * priority 2 cell.
     */
    public interface GridItemclick {
        /**
         * This method perform the click operation on Grid item. this will be
         * call whenever a Item from Grid is being clicked
         *
         * @param pos Integer to identify the position of the selected grid item
         */
        void onItemClick(int pos);
    }
}
