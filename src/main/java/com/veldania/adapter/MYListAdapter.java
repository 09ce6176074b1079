/*
 * Builds list rows for several screens from one adapter, choosing both the row layout and how it
 * is filled by the priority value fixed at construction. getCount takes its size from the first
 * non-null backing list, checked in a fixed order; getView inflates a layout by priority only when
 * no recycled row is given, caches its child views in a ViewHolder stored as the row's tag, and
 * then binds data for that priority. For priority 5 the binding reads each ProductBean together
 * with the shared temp_cart JSON, a preference flag and the static neighbourhood map in Constants
 * to show coupon state, prices, variants and serviceability. The adapter is also the click
 * listener for the neighbourhood label and answers a click with a dialog.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.FactoryCategoryBean;
import com.veldania.bean.ProductBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Constants;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * List adapter whose row layout and binding depend on the given priority.
 */
public class MYListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Labels used by priorities 1, 2, 3, 4, 6 and 7, read by position; set by the first
     * constructor and checked first in getCount, so when non-null its size is the row count.
     */
    private ArrayList<String> arrays = null;
    /**
     * Product rows for priority 5; getItem indexes straight into this list.
     */
    private ArrayList<ProductBean> product_arrays = null;
    /**
     * Quantity strings for priority 8, set by the second constructor; getCount falls back to this
     * list only when the other three lists are null.
     */
    private ArrayList<String> quentity = null;
    /**
     * Brand entries read by priority 9 for each row's image URL, name and description.
     */
    private ArrayList<FactoryCategoryBean> brand = null;
    /**
     * Image loader from the shared Volley singleton, used to fetch product and brand images into
     * the left image view.
     */
    ImageLoader imageLoader;

    /**
     * Hosting activity, which supplies resources, preferences, the layout inflater and the dialog
     * context.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Drawable ids parallel to arrays, read at the same position for priorities 1 and 6, so for
     * those it must be at least as long as arrays.
     */
    private int[] image_id = null;
    /**
     * Chooses the layout at inflation (4, 5, 7, 8, 9, otherwise the home row) and the binding
     * branch (1 to 9) in getView; it never changes after construction.
     */
    private int priority;
    /**
     * Cart JSON read during priority 5 coupon binding: a "coupons" object keyed by coupon code and
     * a "products" object keyed by cart id, each entry holding integer discount, base_price and
     * display_price.
     */
    private JSONObject temp_cart = null;

    /*
      * Constructor
      */
    public MYListAdapter(Activity activity, ArrayList<String> arrays, int[] image_id, int priority) {
        // Pairs the label list with its image ids; product_arrays, brand and quentity stay null,
        // so the count comes from arrays.
        super();
        this.activity = activity;
        this.arrays = arrays;
        this.image_id = image_id;
        this.priority = priority;
        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*
     * Constructor
     */
    public MYListAdapter(Activity activity, ArrayList<String> quentity, int priority) {
        // Used for the priority 8 quantity list; arrays stays null, so the count comes from
        // quentity unless product_arrays or brand has been set.
        super();
        this.activity = activity;
        this.quentity = quentity;
        this.priority = priority;
        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // The first non-null list in the order arrays, product_arrays, brand, quentity decides the
        // count, so whichever list the current priority binds from must be the one that wins here.
        if (arrays != null)
            return arrays.size();
        if (product_arrays != null)
            return product_arrays.size();
        if (brand != null)
            return brand.size();
        else
            return quentity.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public ProductBean getItem(int position) {
        // getView calls this only in the priority 5 branch; the other branches read their own
        // lists directly.
        return product_arrays.get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The holder either comes from a fresh inflation or from the recycled row's tag; reusing
        // the tag assumes every row in this adapter was inflated with the same priority layout.
        ViewHolder holder;

        View row = convertView;


        // Views are looked up only when a row is first inflated; later calls reuse the cached
        // references, which is why the binding below must reset every view it may have changed
        // before.
        if (convertView == null) {
            if (priority == 4) {
                row = inflater.inflate(R.layout.payment_option_list, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) row.findViewById(R.id.PaymentListItem);
                // The selected strip is applied only when the row created for position 4 is
                // inflated; a recycled row keeps whatever background its text view already had.
                if (position == 4) {
                    holder.text.setBackgroundResource(R.drawable.credit_card_strip_selected);
                }
                row.setTag(holder);
            } else if (priority == 5) {
                row = inflater.inflate(R.layout.products_purchased_list, parent, false);

                holder = new ViewHolder();
                holder.image_on_left = (ImageView) row.findViewById(R.id.item_image);
                holder.image_on_right = (ImageView) row.findViewById(R.id.CancelButton);
                holder.text = (TextView) row.findViewById(R.id.ProductName);
                holder.quantity = (TextView) row.findViewById(R.id.ProductQuantity);
                holder.cost = (TextView) row.findViewById(R.id.SumTotal);
                holder.DecreaseQuantity = (ImageView) row.findViewById(R.id.DecreaseQuantity);
                holder.InreaseQuantity = (ImageView) row.findViewById(R.id.InreaseQuantity);
                holder.coupon_code = (TextView) row.findViewById(R.id.coupon_code);
                holder.variants = (TextView) row.findViewById(R.id.variants);
                holder.cod = (TextView) row.findViewById(R.id.cod);
                holder.applyButton = (TextView) row.findViewById(R.id.applyButton);
                holder.SumTotal_lay = (RelativeLayout) row.findViewById(R.id.SumTotal_lay);
                holder.copyCouponCode = (TextView) row.findViewById(R.id.copy_coupon_code);
                holder.finalsubtotal = (TextView) row.findViewById(R.id.finalsubtotal);
                holder.couponTandC = (TextView) row.findViewById(R.id.coupon_tandc);
                holder.couponRemove = (TextView) row.findViewById(R.id.coupon_cod_remove);
                holder.couponTandCMSG = (TextView) row.findViewById(R.id.coupon_tandc_msg);
                holder.priceText = (TextView) row.findViewById(R.id.price);
                holder.warning = (TextView) row.findViewById(R.id.warning_text);
                holder.imgview_merchantNeighbourhoodProduct = (ImageView) row.findViewById(R.id.imgview_merchantNeighbourhoodProduct);
                holder.tv_merchantNeighbourhoodProduct = (TextView) row.findViewById(R.id.tv_merchantNeighbourhoodProduct);
                // On screens with density below 2, six price and coupon text views are shrunk to
                // 12sp; any failure is logged and the row is still tagged below.
                try {
                    DisplayMetrics localDisplayMetrics = activity.getResources().getDisplayMetrics();
                    if (localDisplayMetrics.density < 2) {
                        // This is the same view already held in holder.copyCouponCode.
                        TextView localCouponCode = (TextView) row.findViewById(R.id.copy_coupon_code);
                        localCouponCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        holder.applyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        holder.coupon_code.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        holder.cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        holder.finalsubtotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                    }
                } catch (
                        Exception e
                        )

                {
                    e.printStackTrace();
                }

                row.setTag(holder);
            } else if (priority == 7) {
                row = inflater.inflate(R.layout.row_list_on_sort, parent, false);

                holder = new ViewHolder();
                holder.image_on_left = (ImageView) row.findViewById(R.id.leftimage);
                holder.text = (TextView) row.findViewById(R.id.text);
                holder.image_on_right = (ImageView) row.findViewById(R.id.rightimage);
                row.setTag(holder);
            } else if (priority == 8) {
                // Priority 8 reuses the sort row layout of priority 7, but its binding only sets
                // the text.
                row = inflater.inflate(R.layout.row_list_on_sort, parent, false);

                holder = new ViewHolder();
                holder.image_on_left = (ImageView) row.findViewById(R.id.leftimage);
                holder.text = (TextView) row.findViewById(R.id.text);
                holder.image_on_right = (ImageView) row.findViewById(R.id.rightimage);
                row.setTag(holder);
            } else if (priority == 9) {
                row = inflater.inflate(R.layout.row_list_factory_brand, parent, false);
                holder = new ViewHolder();
                holder.image_on_left = (ImageView) row.findViewById(R.id.leftimage);
                holder.text = (TextView) row.findViewById(R.id.text);
                holder.image_on_right = (ImageView) row.findViewById(R.id.rightimage);
                holder.description = (TextView) row.findViewById(R.id.description);
                row.setTag(holder);
            } else {
                // Default layout for priorities 1, 2, 3 and 6 and for any other value.
                row = inflater.inflate(R.layout.row_list_on_home, parent, false);

                holder = new ViewHolder();
                holder.image_on_left = (ImageView) row.findViewById(R.id.leftimage);
                holder.text = (TextView) row.findViewById(R.id.text);
                holder.image_on_right = (ImageView) row.findViewById(R.id.rightimage);
                row.setTag(holder);
            }
        } else {
            holder = (ViewHolder) row.getTag();
        }


        // All binding runs inside one try, so an exception is logged and the partly bound row is
        // still returned.
        try {
            if (priority == 1) {
                // Priority 1 shows the image id and the label at the same index, with an arrow on
                // the right.
                holder.image_on_left.setImageResource(image_id[position]);
                holder.text.setText(arrays.get(position));
                holder.image_on_right.setImageResource(R.drawable.arrow);
            } else if (priority == 2) {
                holder.text.setText(arrays.get(position));
                // The left padding is 20dp converted to pixels; 05 is an octal literal equal to 5,
                // giving 5px above and below.
                holder.text.setPadding(AppUtils2.dpToPxTyped(activity, 20), 05, 0, 05);
                holder.image_on_right.setImageResource(R.drawable.ic_category_rightarrow_gray);
                holder.image_on_left.setVisibility(View.GONE);
            } else if (priority == 3) {
                // Priority 3 uses raw pixel padding and a fixed dark text colour.
                holder.text.setPadding(0, 10, 0, 10);
                holder.text.setTextColor(Color.parseColor("#1a1c1e"));
                holder.text.setText(arrays.get(position));
                holder.image_on_right.setImageResource(R.drawable.arrow);
                holder.image_on_right.setPadding(0, 0, 05, 0);
            } else if (priority == 4) {
                holder.text.setText(arrays.get(position));
            } else if (priority == 5) {

                // Every view that the non-serviceable branch further down may hide is made visible
                // again first, because a recycled row may still carry that hidden state.
                holder.warning.setVisibility(View.GONE);
                holder.applyButton.setVisibility(View.VISIBLE);
                holder.image_on_right.setVisibility(View.VISIBLE);
                holder.couponTandC.setVisibility(View.VISIBLE);
                holder.coupon_code.setVisibility(View.VISIBLE);
                holder.copyCouponCode.setVisibility(View.VISIBLE);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.cost.setVisibility(View.VISIBLE);
                holder.finalsubtotal.setVisibility(View.VISIBLE);
                row.setBackgroundColor(Color.TRANSPARENT);
                View QuntityPlusMinus = row.findViewById(R.id.QuntityPlusMinus);
                QuntityPlusMinus.setVisibility(View.VISIBLE);

                final ProductBean bean = getItem(position);
                // qty stays 0 if the amount cannot be parsed, and that 0 is what the quantity view
                // shows.
                int qty = 0;
                int mainPrice = 0, agentPrice = 0;
                try {
                    qty = NumberUtils.parseIntOrZero(bean.getAmount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    // A coupon counts as present only when the trimmed code is neither empty nor
                    // the literal text "null"; anything thrown here is caught by the handler at
                    // the end of this block.
                    if (!bean.getCoupon_code().trim().equalsIgnoreCase("") && !bean.getCoupon_code().trim().equalsIgnoreCase("null")) {

                        holder.coupon_code.setText(bean.getCoupon_code().trim());

                        holder.applyButton.setBackgroundResource(R.drawable.apply_coupon_border_box);

                        holder.SumTotal_lay.setVisibility(View.VISIBLE);
                        holder.applyButton.setVisibility(View.VISIBLE);
                        holder.copyCouponCode.setVisibility(View.VISIBLE);

                        String coupon_discount = "";
                        // Placeholder label, which the branches below replace depending on whether
                        // the cart lists this code as applied.
                        holder.copyCouponCode.setText(" COUPON ");
                        try {


                            // When the cart has no "coupons" key, none of the applied or
                            // not-applied styling below runs, and the views keep the values set
                            // just above.
                            if (temp_cart.has("coupons")) {
                                // The coupon is applied when its code is a key of the cart's
                                // coupons object; the cost is then struck through and the
                                // discounted subtotal is shown instead.
                                if (temp_cart.getJSONObject("coupons").has(bean.getCoupon_code().trim())) {
                                    holder.cost.setPaintFlags(holder.cost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    holder.cost.setTextColor(Color.parseColor("#000000"));
                                    // A per-unit discount is derived only when the cart entry has
                                    // a nonzero discount and base_price differs from
                                    // display_price.
                                    if (temp_cart.getJSONObject("products").getJSONObject(bean.getCart_id()).has("discount") && temp_cart.getJSONObject("products").getJSONObject(bean.getCart_id()).getInt("discount") != 0 &&
                                            temp_cart.getJSONObject("products").getJSONObject(bean.getCart_id()).getInt("base_price") != temp_cart.getJSONObject("products").getJSONObject(bean.getCart_id()).getInt("display_price")) {
                                        int pricebycoupon = (temp_cart.getJSONObject("products").getJSONObject(bean.getCart_id()).getInt("display_price"));
                                        // Per-unit discount is the bean price minus the cart's
                                        // display price; for example, price "500" and
                                        // display_price 450 give 50, stored as the string "50".
                                        agentPrice = NumberUtils.parseIntOrZero(bean.getPrice()) - (pricebycoupon);
                                        coupon_discount = agentPrice + "";

                                    } else {
                                        coupon_discount = "";
                                    }

                                    // set green strip effects
                                    holder.copyCouponCode.setText("✓ Applied");
                                    holder.copyCouponCode.setTextColor(activity.getResources().getColor(R.color.white));
                                    holder.copyCouponCode.setBackgroundColor(activity.getResources().getColor(R.color.GREEN));
                                    holder.couponRemove.setVisibility(View.VISIBLE);
                                    holder.applyButton.setVisibility(View.GONE);
                                    if (!coupon_discount.equalsIgnoreCase("")) {
                                        // Subtotal is price times amount minus discount times
                                        // amount; for example, price 500, amount 2 and discount 50
                                        // give 1000 - 100 = 900, shown as "Rs.900".
                                        mainPrice = (NumberUtils.parseIntOrZero(bean.getPrice()) * NumberUtils.parseIntOrZero(bean.getAmount()) - (NumberUtils.parseIntOrZero(coupon_discount) * NumberUtils.parseIntOrZero(bean.getAmount())));
                                        holder.finalsubtotal.setText("Rs." + mainPrice);
                                    } else {
                                        holder.finalsubtotal.setText("");

                                    }
                                } else {
                                    // The coupon is offered but not applied: the code is shown
                                    // with the apply button, and setPaintFlags(0) clears any
                                    // strike-through left by a recycled applied row.
                                    holder.coupon_code.setText(bean.getCoupon_code().trim());
                                    holder.copyCouponCode.setText("COUPON");
                                    holder.copyCouponCode.setTextColor(activity.getResources().getColor(R.color.GREEN));
                                    holder.copyCouponCode.setBackgroundResource(R.drawable.shape_green);
                                    holder.applyButton.setText(activity.getResources().getString(R.string.Apply_Coupon));
                                    holder.finalsubtotal.setText("");
                                    holder.cost.setPaintFlags(0);
                                    holder.cost.setTextColor(Color.parseColor("#B03E16"));
                                    holder.applyButton.setVisibility(View.VISIBLE);
                                    holder.couponRemove.setVisibility(View.GONE);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // No coupon: the coupon strip and subtotal are hidden and cleared, and the
                        // cost loses its strike-through and gets its normal colour back.
                        holder.coupon_code.setText("");
                        holder.applyButton.setBackgroundDrawable(null);
                        holder.SumTotal_lay.setVisibility(View.GONE);
                        holder.applyButton.setVisibility(View.GONE);
                        holder.copyCouponCode.setText("");
                        holder.copyCouponCode.setVisibility(View.GONE);
                        holder.couponRemove.setVisibility(View.GONE);
                        holder.finalsubtotal.setText("");
                        holder.cost.setPaintFlags(0);
                        holder.cost.setTextColor(Color.parseColor("#B03E16"));


                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }


                try {
                    // Only the exact value "N" shows the cash-on-delivery notice; a null value
                    // throws and is logged, leaving the view as it was.
                    if (bean.getIs_cod().equals("N")) {
                        holder.cod.setVisibility(View.VISIBLE);
                        holder.cod.setText("COD is not available on this item");
                    } else {
                        holder.cod.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Each option becomes "key  value," and the last comma is then cut off; for
                // example, Size=M and Colour=Red give "Size  M,Colour  Red", in the map's
                // iteration order.
                String str = "";
                Map<String, String> map = bean.getProduct_optionsName();
                Iterator iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    str = str + key + "  " + map.get(key) + ",";
                }

                if (!str.equalsIgnoreCase("")) {
                    holder.variants.setVisibility(View.VISIBLE);
                    holder.variants.setText(str.substring(0, str.lastIndexOf(",")));
                } else {
                    holder.variants.setVisibility(View.GONE);
                }

                // The listener is set on every bind; onClick tells this view apart by its id.
                holder.tv_merchantNeighbourhoodProduct.setOnClickListener(this);

                String productName = bean.getProduct();
                // When this flag is off, productName stays the bare product name.
                if (PrefsHelper.getBoolean(activity, "configShowMapNeighborhood", false)) {
                    // A value of "1" marks a neighbourhood marketplace product: its icon is shown
                    // and the distance is appended to the name.
                    if (bean.getValid_neighbourhood_marketplace() != null && bean.getValid_neighbourhood_marketplace().equals("1")) {
                        holder.imgview_merchantNeighbourhoodProduct.setVisibility(View.VISIBLE);
                        holder.imgview_merchantNeighbourhoodProduct.setImageResource(R.drawable.runnung_man_icn_orrange);
                        holder.tv_merchantNeighbourhoodProduct.setVisibility(View.GONE);

                        // distance rounded to two decimals
                        double productDistance = Math.round(bean.getNeighbourhood_distance() * 100.0) / 100.0;
                        // For example, a distance of 3.14159 becomes round(314.159) = 314, then
                        // 3.14, giving "Name(3.14 km)".
                        productName = bean.getProduct() + "(" + productDistance + " km)";
                    } else {
                        holder.imgview_merchantNeighbourhoodProduct.setVisibility(View.GONE);

                        // Otherwise the static map keyed by product id decides: true shows the
                        // text label and appends the distance, while a missing key, false or an
                        // empty map hides the label and keeps the bare name.
                        if (Constants.hashmap_neighbourhoodCartData != null && Constants.hashmap_neighbourhoodCartData.size() > 0) {

                            if (Constants.hashmap_neighbourhoodCartData.containsKey(bean.getProduct_id())) {

                                // Auto-unboxing of the stored Boolean; the containsKey check just
                                // before guards against a missing key.
                                boolean isNeighbourhoodProduct = Constants.hashmap_neighbourhoodCartData.get(bean.getProduct_id());

                                if (isNeighbourhoodProduct) {
                                    //show text
                                    holder.tv_merchantNeighbourhoodProduct.setVisibility(View.VISIBLE);

                                    double productDistance = Math.round(bean.getNeighbourhood_distance() * 100.0) / 100.0;
                                    productName = bean.getProduct() + "(" + productDistance + " km)";
                                } else {
                                    holder.tv_merchantNeighbourhoodProduct.setVisibility(View.GONE);
                                    productName = bean.getProduct();
                                }
                            } else {
                                holder.tv_merchantNeighbourhoodProduct.setVisibility(View.GONE);
                                productName = bean.getProduct();
                            }
                        } else {
                            holder.tv_merchantNeighbourhoodProduct.setVisibility(View.GONE);
                            productName = bean.getProduct();
                        }
                    }
                }

                // The name is set after the neighbourhood checks so that any distance suffix they
                // add is included.
                holder.text.setText(productName);

                holder.quantity.setText("" + qty);
                // Cost is the price parsed as a float times the integer amount; for example,
                // "249.5" and 2 pass "499.0" to formatPrice. A price that will not parse throws to
                // the outer handler and leaves the rest of the row unbound.
                holder.cost.setText("₹"
                        + AppUtils2.formatPrice(""
                        + ((Float.parseFloat(bean.getPrice())) * NumberUtils.parseIntOrZero(bean.getAmount()))));

                // With a single product the right-hand image (R.id.CancelButton) is hidden; it was
                // made visible again earlier in this bind.
                if (product_arrays.size() == 1) {
                    holder.image_on_right.setVisibility(View.GONE);
                }

                // The URL is trimmed before being handed to the loader; a null URL throws to the
                // outer handler.
                String image_url = bean.getImage_url().trim();
                String CouponON_COD = bean.getCoupon_on_cod();
                if (CouponON_COD.equalsIgnoreCase("Y"))//coupon available
                {

                }
                // The loading icon serves as both placeholder and error image while Volley fetches
                // the picture.
                imageLoader.get(image_url, ImageLoader.getImageListener(holder.image_on_left, R.drawable.loading_icon, R.drawable.loading_icon));

                String is_servicable = bean.getIs_servicable();
                // Only "0" marks the item as not serviceable: the row is greyed, its listeners are
                // cleared, the quantity, coupon and price controls are hidden, and a warning is
                // shown. Any other value keeps the normal layout.
                if (!is_servicable.equals("0")) {
                    holder.text.setPadding(0, 0, 0, 0);
                } else {
                    row.setBackgroundColor(activity.getResources().getColor(R.color.bg_light));
                    holder.DecreaseQuantity.setOnClickListener(null);
                    holder.InreaseQuantity.setOnClickListener(null);
                    holder.image_on_right.setOnClickListener(null);
                    holder.applyButton.setOnClickListener(null);
                    holder.couponTandC.setOnClickListener(null);
                    holder.applyButton.setVisibility(View.GONE);
                    holder.image_on_right.setVisibility(View.GONE);
                    holder.couponTandC.setVisibility(View.GONE);
                    holder.coupon_code.setVisibility(View.GONE);
                    holder.copyCouponCode.setVisibility(View.GONE);
                    View QuntityPlusMinus2 = row.findViewById(R.id.QuntityPlusMinus);
                    QuntityPlusMinus2.setVisibility(View.GONE);
                    holder.warning.setVisibility(View.VISIBLE);
                    holder.priceText.setVisibility(View.GONE);
                    holder.cost.setVisibility(View.GONE);
                    holder.finalsubtotal.setVisibility(View.GONE);
                    holder.text.setPadding(0, 5, 0, 0);
                    holder.warning.setText("This product is not serviceable at your pin-code, Not included in total.");
                }
                // The coupon terms message is hidden on every bind.
                holder.couponTandCMSG.setVisibility(View.GONE);

            } else if (priority == 6) {
                // Priority 6 is bound like priority 1 but with a 15dp left text padding.
                holder.image_on_left.setImageResource(image_id[position]);
                holder.text.setText(arrays.get(position));
                holder.text.setPadding(AppUtils2.dpToPxTyped(activity, 15), 0, 0, 0);
                holder.image_on_right.setImageResource(R.drawable.arrow);
            } else if (priority == 7) {
                String text = arrays.get(position);
                holder.text.setText(text);

                // The sort icon is chosen by a case-insensitive match on the label; "New Arrival"
                // and "What's New" share an icon, and any other label gets the default category
                // icon.
                if (text.equalsIgnoreCase("Price Low to High"))
                    holder.image_on_left.setBackgroundResource(R.drawable.icon_sort_plh);
                else if (text.equalsIgnoreCase("Price High to Low"))
                    holder.image_on_left.setBackgroundResource(R.drawable.icon_sort_phl);
                else if (text.equalsIgnoreCase("Popularity"))
                    holder.image_on_left.setBackgroundResource(R.drawable.icon_sort_popular);
                else if (text.equalsIgnoreCase("Discount"))
                    holder.image_on_left.setBackgroundResource(R.drawable.icon_sort_discount);
                else if (text.equalsIgnoreCase("New Arrival"))
                    holder.image_on_left.setBackgroundResource(R.drawable.icon_sort_newarrival);
                else if (text.equalsIgnoreCase("What's New"))
                    holder.image_on_left.setBackgroundResource(R.drawable.icon_sort_newarrival);
                else
                    holder.image_on_left.setBackgroundResource(R.drawable.cat_default_black);

            } else if (priority == 8) {
                // Concatenating with an empty string turns a null entry into the text "null"
                // instead of throwing.
                holder.text.setText("" + quentity.get(position));
            } else if (priority == 9) {
                // Only values starting with "http" are loaded; otherwise the image is made
                // INVISIBLE, so it keeps its space in the row instead of collapsing.
                if (brand.get(position).getImage().startsWith("http")) {
                    holder.image_on_left.setVisibility(View.VISIBLE);
                    imageLoader.get(brand.get(position).getImage(), ImageLoader.getImageListener(holder.image_on_left, R.drawable.loading_icon, R.drawable.loading_icon));
                } else
                    holder.image_on_left.setVisibility(View.INVISIBLE);
                holder.text.setText("" + brand.get(position).getName());
                // The description view is hidden when the text is empty.
                if (!brand.get(position).getDescription().equals("")) {
                    holder.description.setVisibility(View.VISIBLE);
                    holder.description.setText(brand.get(position).getDescription());
                } else
                    holder.description.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return row;
    }


    @Override
    public void onClick(View v) {
        // Only the neighbourhood label id is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.tv_merchantNeighbourhoodProduct:
                // The message wraps the promotion text stored in preferences, which falls back to
                // an empty string.
                String promotionText = "Since you have changed address " + PrefsHelper.getString(activity, "configNeighourhoodPromotionText", "") + " not applicable";

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                // The dialog is not cancelable, so only the OK button, which cancels it, closes
                // it.
                builder
                        .setMessage(promotionText)
                        .setCancelable(false)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

                break;
        }
    }

    /**
     * Cached in each row's tag; only the fields that belong to the layout inflated for the current
     * priority are filled, and the rest stay null.
     */
    private class ViewHolder {
        TextView text;
        ImageView image_on_left;
        ImageView image_on_right;
        TextView description;
        TextView quantity;
        TextView cost;
        ImageView DecreaseQuantity;
        ImageView InreaseQuantity;
        TextView copyCouponCode;
        TextView coupon_code;
        TextView variants;
        TextView cod;
        TextView priceText;
        TextView finalsubtotal;
        TextView applyButton;
        TextView couponTandC;
        TextView couponRemove;
        TextView couponTandCMSG;
        TextView warning;
        RelativeLayout SumTotal_lay;

        ImageView imgview_merchantNeighbourhoodProduct;
        TextView tv_merchantNeighbourhoodProduct;
    }
}
