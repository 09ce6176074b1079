/*
 * Binds the checkout cart to an ExpandableListView in which each cart product is one group with
 * exactly one child row. The group row shows the product image, name, status or error text and,
 * while collapsed, the line total. When expanded it also shows quantity controls: a single
 * quantity box for plain products, or one row per variant built by handleVariantInfo. The child
 * row shows the price breakdown, computed with the same arithmetic as the group total. Quantity
 * edits call CartUtils.addToCart with this adapter as the GetCartListener, and the result is
 * forwarded to a hosting CheckoutActivity. Removals go through CartUtils.showRemoveDialog. All of
 * these read the shared array, cartBean and isQuickPay fields.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.CheckoutActivity;
import com.veldania.bean.cart.BulkDiscountBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.CartProductMessageBean;
import com.veldania.bean.cart.CartProductVariantBean;
import com.veldania.bean.cart.PriceInfoBean;
import com.veldania.bean.myaccount.Address;
import com.veldania.listener.GetCartListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.WordUtils;
import com.veldania.view.CustomEditText;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckoutListAdapter extends BaseExpandableListAdapter implements GetCartListener {

    /**
     * Used to inflate rows, read strings and show toasts, and as the target that cart callbacks
     * are forwarded to; setArray can replace it.
     */
    private Activity context;
    /**
     * The array.
     */
    private List<CartProductBean> array;
    /**
     * Obtained once from the constructor's context; setArray swaps the context but keeps this
     * inflater.
     */
    private LayoutInflater inflater = null;
    /**
     * Volley image loader from the app-wide singleton, used only for the group thumbnail.
     */
    private ImageLoader imageLoader;
    private Address address;
    private boolean isGuestLogin;
    /**
     * Source of the product list and of maxPurchaseQty, and passed through to CartUtils; may be
     * null, in which case the group plus button does nothing and the max-quantity checks are
     * skipped.
     */
    private CartBean cartBean;
    private boolean isCbRemovedManually = false;
    /**
     * When true, the remove link is hidden and every quantity control is hidden, so the list only
     * displays the order.
     */
    private boolean isQuickPay;

    /**
     * Instantiates a new checkout list adapter.
     *
     * @param context the context
     */
    public CheckoutListAdapter(Activity context, CartBean cartBean, Address address, boolean isGuestLogin,boolean isQuickPay) {
        this.context = context;
        // The inflater is resolved here from the activity's system service and reused for every
        // row.
        this.inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.cartBean = cartBean;
        this.address=address;
        this.isGuestLogin=isGuestLogin;
        this.isQuickPay=isQuickPay;
        // With a null cart the list stays null, and getGroupCount then reports zero groups.
        if (cartBean != null) {
            array = cartBean.cartProductList;
        }

        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
    }

    public void setRemoveCbClick(boolean isCbRemovedManually) {
        this.isCbRemovedManually = isCbRemovedManually;
    }

    /**
     * Replaces the cart and context, but only replaces the list when the new cart is non-null, so
     * passing null keeps the previous rows. It does not notify observers, so the list shows the
     * new data only after notifyDataSetChanged is called.
     */
    public void setArray(Activity context, CartBean cartBean) {
        this.cartBean = cartBean;
        this.context = context;
        if (cartBean != null) {
            array = cartBean.cartProductList;
        }
        // Hides the soft keyboard, so a quantity box that was being edited stops showing the
        // keyboard once fresh cart data arrives.
        AppUtils2.hideKeyboard(context);
    }

       /*

        ============================ CHILD ==============================
         */
    // Do not inflate the layout again and again.. Use View Holder Pattern

    static class ChildViewHolder {
        /**
         * getChildView fills these as label/value pairs: tv1 and tv2 hold the deal price, tv3 and
         * tv4 the extra discount, tv5 and tv6 the shipping fee, and tv8 the shipping discount
         * shown inside ll4.
         */
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        TextView tv8;
        TextView tvTotal;
        TextView tvRemove;
        TextView tvBulkDiscountMsg;
        TextView tvLikeDiscount;
        TextView tvLikeTitle;
        TextView tvSellerDiscount;
        TextView tvSellerDiscountValidTill;
        TextView tvWishlistDiscount;
        TextView tvWishlistDiscountTitle;
        View ll4;
        View llLike;
        View llWishlistDiscount;
        View llCouponDiscount;
        TextView tvCouponDiscount;
        View llSellerDiscount;// ll sellerDiscount

    }


    /**
     * There is one child per group, so childPosition is ignored and the group's product is
     * returned.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return array.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions, which matches hasStableIds returning false.
        return childPosition;
    }

    /**
     * Builds the price breakdown for one product. It reuses a recycled row through its holder,
     * then sets the visibility of each optional discount line, wires the remove link and computes
     * the same grand total as getGroupView.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, final ViewGroup parent) {
        final CartProductBean cartProduct = array.get(groupPosition);
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout parameters from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.item_checkout_child, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.tv1 = (TextView)convertView.findViewById(R.id.tv_1);
            childViewHolder.tv2 =  (TextView)convertView.findViewById(R.id.tv_2);
            childViewHolder.tv3 = (TextView)convertView.findViewById(R.id.tv_3);
            childViewHolder.tv4 = (TextView)convertView.findViewById(R.id.tv_4);
            childViewHolder.tv5 = (TextView)convertView.findViewById(R.id.tv_5);
            childViewHolder.tv6 = (TextView)convertView.findViewById(R.id.tv_6);
            childViewHolder.tv8 = (TextView)convertView.findViewById(R.id.tv_8);
            childViewHolder.llWishlistDiscount = convertView.findViewById(R.id.ll_wishlist_discount);
            childViewHolder.tvWishlistDiscount = (TextView)convertView.findViewById(R.id.tv_wishlist_discount);
            childViewHolder.tvWishlistDiscountTitle = (TextView)convertView.findViewById(R.id.tv_wishlist_discount_title);
            childViewHolder.llCouponDiscount = convertView.findViewById(R.id.ll_coupon_discount);
            childViewHolder.tvCouponDiscount = (TextView)convertView.findViewById(R.id.tv_coupon_discount);
            childViewHolder.ll4 = convertView.findViewById(R.id.ll_4);
            childViewHolder.tvTotal = (TextView)convertView.findViewById(R.id.tv_total);
            childViewHolder.tvRemove = (TextView)convertView.findViewById(R.id.tv_remove);
            childViewHolder.tvBulkDiscountMsg = (TextView)convertView.findViewById(R.id.tv_bulk_discount_msg);
            childViewHolder.llLike = convertView.findViewById(R.id.ll_like);
            childViewHolder.tvLikeTitle = (TextView)convertView.findViewById(R.id.tv_like_title);
            childViewHolder.tvLikeDiscount = (TextView)convertView.findViewById(R.id.tv_like_discount);
            childViewHolder.llSellerDiscount = convertView.findViewById(R.id.ll_seller_discount);
            childViewHolder.tvSellerDiscountValidTill = (TextView) convertView.findViewById(R.id.tv_valid_till);
            childViewHolder.tvSellerDiscount = (TextView)convertView.findViewById(R.id.tv_seller_discount);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Reset before handleBulkInfo runs, because a recycled row may still show another
        // product's message, and an exception in handleBulkInfo must leave it hidden.
        childViewHolder.tvBulkDiscountMsg.setVisibility(View.GONE);
        //------------------------ MODIFY VIEW ELEMENT---------------------------
        if (isQuickPay) {
            childViewHolder.tvRemove.setVisibility(View.INVISIBLE);
        } else {
            childViewHolder.tvRemove.setVisibility(View.VISIBLE);
        }

        // Each optional discount block is shown only for a positive amount and explicitly hidden
        // otherwise, so recycled rows do not keep stale blocks.
        if (cartProduct.likeDiscountValue > 0) {
            childViewHolder.llLike.setVisibility(View.VISIBLE);
            childViewHolder.tvLikeDiscount.setText("- " + context.getString(R.string.rupee_symbol) + cartProduct.likeDiscountValue);
            childViewHolder.tvLikeTitle.setText("" + cartProduct.likeDiscountTitle);
        } else {
            childViewHolder.llLike.setVisibility(View.GONE);
        }
        // Wishlist discount
        if (cartProduct.wishlistDiscount > 0) {
            childViewHolder.llWishlistDiscount.setVisibility(View.VISIBLE);
            childViewHolder.tvWishlistDiscount.setText("- " + context.getString(R.string.rupee_symbol) + cartProduct.wishlistDiscount);
            childViewHolder.tvWishlistDiscountTitle.setText(cartProduct.wishlistDiscountTitle);
        } else {
            childViewHolder.llWishlistDiscount.setVisibility(View.GONE);
        }

        // Any exception while building the bulk message is ignored, so the message stays hidden as
        // set above.
        try {

            handleBulkInfo(childViewHolder, cartProduct);
        } catch (Exception e) {
        }

        if (cartProduct.sellerDiscountAmount > 0) {
            childViewHolder.llSellerDiscount.setVisibility(View.VISIBLE);
            childViewHolder.tvSellerDiscount.setText("Extra Discount " + context.getString(R.string.rupee_symbol) + cartProduct.sellerDiscountAmount);
            // When there is no expiry text, the field is cleared so a recycled row does not show
            // another product's date.
            if(AppUtils2.isNotEmpty(cartProduct.sellerDiscountValidTill)){
                childViewHolder.tvSellerDiscountValidTill.setText("Expires on " + cartProduct.sellerDiscountValidTill);
            }else{
                childViewHolder.tvSellerDiscountValidTill.setText("");
            }
        } else {
            childViewHolder.llSellerDiscount.setVisibility(View.GONE);
        }
        // The position travels on the view's tag, and the listener reads it back at click time, so
        // a recycled row acts on the product it currently shows.
        childViewHolder.tvRemove.setTag(groupPosition);
        childViewHolder.tvRemove.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the list of cart lines to offer for removal: one copy of the product per
                // variant, each carrying that variant's item id, or a single copy when the product
                // has no variants. For example, a product with three variants yields three copies
                // with three different item ids.
                int rpos = (int) v.getTag();
                CartProductBean cartProductBean = array.get(rpos);
                // This local list hides the adapter's field of the same name, so from here on
                // array means the removal list.
                ArrayList<CartProductBean> array = new ArrayList<>();
                // Returns without showing a dialog when the product is empty.
                if (!AppUtils2.isNotEmpty(cartProductBean)) {
                    return;
                }
                ArrayList<CartProductVariantBean> cartProductVariantBeanList = cartProductBean.cartProductVariantList;
                if (AppUtils2.isNotEmpty(cartProductVariantBeanList) || AppUtils2.isNotEmpty(cartProductBean.cartProductVariantBean)) {
                    // The size defaults to 1 for the case where only the single variant bean is
                    // present.
                    int vsize = 1;
                    if (AppUtils2.isNotEmpty(cartProductVariantBeanList)) {
                        vsize = cartProductVariantBeanList.size();
                    }

                    for (int j = 0; j < vsize; j++) {
                        try {
                            CartProductBean cbean = new CartProductBean(cartProductBean);
                            CartProductVariantBean vb = null;
                            if (AppUtils2.isNotEmpty(cartProductVariantBeanList)) {
                                vb = cartProductVariantBeanList.get(j);
                            } else if (AppUtils2.isNotEmpty(cartProductBean.cartProductVariantBean.variantDetails)) {
                                vb = cartProductBean.cartProductVariantBean;
                            }
                            cbean.item_id = vb.itemId;
                            try {
                                // If the selected options cannot be read, the copy keeps the
                                // options it inherited from the product.
                                cbean.selectedOptions = vb.variantDetails.getSelectedOptions();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            array.add(cbean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    CartProductBean bean = new CartProductBean(cartProductBean);
                    bean.item_id = cartProductBean.item_id;
                    array.add(bean);
                }

                // Hands the copies to the shared dialog together with the whole cart; the dialog
                // does the removal itself.
                CartUtils.showRemoveDialog(context, cartBean, array, "", false);

            }
        });

        // Deal price is selling price times quantity, then adjusted for the earlier price and
        // seller discount. For example, take price 500, quantity 2, earlier discount 100 and
        // seller discount 50. With a positive previousThirdPrice: 1000 − 100 + 50 = 950, the
        // earlier discount is zeroed, and the total deducts 50 to give 900. Without it: 1000
        // stays, the earlier discount becomes 100 − 50 = 50, and the total deducts 50 + 50 to give
        // 900.
        childViewHolder.tv1.setText("Deal Price");
        int prePriceTotal = cartProduct.productPrePriceTotalDiscount;
        int productPrice = cartProduct.sellingPrice * cartProduct.quantity;

        if (AppUtils2.isNotEmpty(cartProduct.previousThirdPrice)) {
            productPrice = productPrice - prePriceTotal;
        }

        if (AppUtils2.isNotEmpty(cartProduct.previousThirdPrice) && cartProduct.sellerDiscountAmount > 0) {
            productPrice = productPrice + cartProduct.sellerDiscountAmount;
        }
        // The earlier discount is zeroed only when previousThirdPrice parses to a positive number,
        // because in that case it was already taken out of productPrice above.
        if(NumberUtils.parseIntOrZero(cartProduct.previousThirdPrice) > 0){
            prePriceTotal = 0;
        }

        // The seller discount is taken out of the earlier discount so that the later subtraction
        // of sellerDiscountAmount does not deduct it twice.
        if (prePriceTotal > 0 && cartProduct.sellerDiscountAmount > 0) {
            prePriceTotal = prePriceTotal - cartProduct.sellerDiscountAmount;
        }

        childViewHolder.tv2.setText(context.getString(R.string.rupee_symbol) + productPrice);
        // The extra discount label and value appear only when the seller discount is nonzero.
        if (cartProduct.sellerDiscountAmount == 0) {
            childViewHolder.tv3.setVisibility(View.GONE);
            childViewHolder.tv4.setVisibility(View.GONE);
        } else {
            childViewHolder.tv3.setText("Extra Discount");
            childViewHolder.tv3.setVisibility(View.VISIBLE);
            childViewHolder.tv4.setVisibility(View.VISIBLE);
            childViewHolder.tv4.setText("- " + context.getString(R.string.rupee_symbol) + cartProduct.sellerDiscountAmount);
        }

        if(cartProduct.cartProductDiscount <= 0){
            childViewHolder.llCouponDiscount.setVisibility(View.GONE);
        }else{
            childViewHolder.llCouponDiscount.setVisibility(View.VISIBLE);
            childViewHolder.tvCouponDiscount.setText("-" + context.getString(R.string.rupee_symbol) + cartProduct.cartProductDiscount);
        }

        // Shipping is charged per unit. For example, 40 per unit with quantity 3 gives 120; the
        // label then reads "40 x 3" and the value 120, while a single unit shows only the amount.
        int shippingAmount = (cartProduct.shippingAmount) * cartProduct.quantity;
        if (shippingAmount == 0) {
            childViewHolder.tv5.setText("Shipping Fee");
            childViewHolder.tv6.setText("Free");
        } else {

            if(cartProduct.quantity == 1){
                childViewHolder.tv5.setText("Shipping Fee");
                childViewHolder.tv6.setText(context.getString(R.string.rupee_symbol) + shippingAmount);
            } else {
                childViewHolder.tv5.setText("Shipping Fee: " +  context.getString(R.string.rupee_symbol) + cartProduct.shippingAmount +" x "+cartProduct.quantity);
                childViewHolder.tv6.setText(context.getString(R.string.rupee_symbol) + shippingAmount);
            }
        }

        // The text is always set, but the row is hidden when the shipping discount is zero.
        childViewHolder.tv8.setText("- " + context.getString(R.string.rupee_symbol) + cartProduct.shippingDiscount);
        if (cartProduct.shippingDiscount == 0) {
            childViewHolder.ll4.setVisibility(View.GONE);
        } else {
            childViewHolder.ll4.setVisibility(View.VISIBLE);
        }
        // Grand total after every deduction; getGroupView repeats this formula for the collapsed
        // header, so both must change together.
        int grandTotal = productPrice + shippingAmount - prePriceTotal - cartProduct.shippingDiscount - cartProduct.wishlistDiscount - cartProduct.sellerDiscountAmount - cartProduct.cartProductDiscount;
        childViewHolder.tvTotal.setText(context.getString(R.string.rupee_symbol) + grandTotal);
        return convertView;
    }

    /**
     * Forwards addToCart results to the hosting CheckoutActivity, always passing false for
     * isByPincode; any other host drops the callback.
     */
    @Override
    public void onGetCartResponse(CartBean cartBean, int which, boolean isSuccess, boolean isByPincode) {
        if(context instanceof CheckoutActivity)
            ((CheckoutActivity)context).onGetCartResponse(cartBean, which, isSuccess, false);

    }

    @Override
    public void onGetCartError(int which) {
        if(context instanceof CheckoutActivity)
            ((CheckoutActivity)context).onGetCartResponse(null, which, false, false);

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every product has exactly one child, which holds its price breakdown.
        return 1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getGroup(int groupPosition) {

        // Returns the same product object as getChild.
        return array.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null list, as left by a constructor call without a cart, shows as an empty list.
        if (array == null) return 0;
        return array.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, so they shift when products are removed; hasStableIds reports
        // false accordingly.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    /**
     * Caches the views of item_checkout_parent so findViewById runs only when a group row is first
     * inflated.
     */
    static class ParentViewHolder {
        ImageView ivProduct;
        View indicator;
        TextView tvError;
        View divider;
        TextView tvPrice;
        TextView tvProduct;
        EditText etQuantity;
        TextView tvPlus;
        TextView tvMinus;
        ProgressBar pb;
        LinearLayout llVariantInfo;
        RelativeLayout rlQuantity;
        View llSellerDiscount;
        TextView tvSellerDiscount;
        TextView tvSellerDiscountValidTill;

    }
    /**
     * Gets the group view.
     *
     * @param groupPosition the group position
     * @param isExpanded    whether the group is expanded
     * @param convertView   the convert view
     * @param parent        the parent
     * @return the view
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

        // Binds one product header. It reuses the holder, wires expand and collapse on the image,
        // name and indicator, computes the collapsed total, builds the variant or quantity
        // controls, and attaches quantity listeners that call addToCart with this adapter as the
        // listener.
        final ParentViewHolder parentViewHolder;
        if (convertView == null) {

            // Inflated against the parent without attaching it, so the list itself adds the row
            // and the XML layout parameters are kept.
            convertView = inflater.inflate(R.layout.item_checkout_parent, parent, false);
            parentViewHolder = new ParentViewHolder();

            // standard widgets
            parentViewHolder.ivProduct = (ImageView)convertView.findViewById(R.id.iv_product);
            parentViewHolder.divider = convertView.findViewById(R.id.divider);
            parentViewHolder.tvPrice = (TextView)convertView.findViewById(R.id.tv_price);
            parentViewHolder.tvProduct = (TextView)convertView.findViewById(R.id.tv_product);
            parentViewHolder.tvError=(TextView)convertView.findViewById(R.id.tv_error);
            parentViewHolder.indicator=convertView.findViewById(R.id.iv_indicator);
            parentViewHolder.llVariantInfo = (LinearLayout) convertView.findViewById(R.id.ll_variant_info);
            parentViewHolder.llSellerDiscount = convertView.findViewById(R.id.ll_seller_discount);
            parentViewHolder.tvSellerDiscountValidTill = (TextView) convertView.findViewById(R.id.tv_valid_till);
            parentViewHolder.tvSellerDiscount = (TextView)convertView.findViewById(R.id.tv_seller_discount);
            parentViewHolder.rlQuantity = (RelativeLayout) convertView.findViewById(R.id.rl_quantity);
            parentViewHolder.etQuantity = (EditText) convertView.findViewById(R.id.et_quantity);
            parentViewHolder.tvPlus = (TextView) convertView.findViewById(R.id.tv_plus);
            parentViewHolder.pb = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            parentViewHolder.tvMinus = (TextView) convertView.findViewById(R.id.tv_minus);
            convertView.setTag(parentViewHolder);

        } else {
            parentViewHolder = (ParentViewHolder) convertView.getTag();
        }


        // The name, image and indicator listeners toggle the group using the isExpanded value
        // captured when the row was last bound.
        parentViewHolder.tvProduct.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isExpanded) {
                    ((ExpandableListView) parent).collapseGroup(groupPosition);
                } else {
                    ((ExpandableListView) parent).expandGroup(groupPosition);
                }
            }


        });
        parentViewHolder.ivProduct.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isExpanded) {
                    ((ExpandableListView) parent).collapseGroup(groupPosition);
                } else {
                    ((ExpandableListView) parent).expandGroup(groupPosition);
                }
            }


        });
        parentViewHolder.indicator.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isExpanded) {
                    ((ExpandableListView) parent).collapseGroup(groupPosition);
                } else {
                    ((ExpandableListView) parent).expandGroup(groupPosition);
                }
            }


        });

        final CartProductBean cartProduct = array.get(groupPosition);


        //------------------------ MODIFY VIEW ELEMENT---------------------------

        if (cartProduct != null) {

            // Unserviceable products hide the indicator and make the whole row clickable;
            // serviceable ones show the indicator and clear the row's clickable flag.
            if (cartProduct.isServiceable == 0) {
                parentViewHolder.indicator.setVisibility(View.INVISIBLE);
                // make this group clickable so that we can click it even if this appears to be disabled.
                convertView.setClickable(true);
            } else {
                parentViewHolder.indicator.setVisibility(View.VISIBLE);
                // make this group non clickable because it is disabled
                convertView.setClickable(false);
            }

            // Same arithmetic as getChildView; see the worked example there. The result is shown
            // only while collapsed.
            int prePriceTotal = cartProduct.productPrePriceTotalDiscount;
            int productPrice = cartProduct.sellingPrice * cartProduct.quantity;
            if (AppUtils2.isNotEmpty(cartProduct.previousThirdPrice)) {
                productPrice = productPrice - prePriceTotal;
            }

            if (AppUtils2.isNotEmpty(cartProduct.previousThirdPrice) && cartProduct.sellerDiscountAmount > 0) {
                productPrice = productPrice + cartProduct.sellerDiscountAmount;
            }
            if(NumberUtils.parseIntOrZero(cartProduct.previousThirdPrice) > 0){
                prePriceTotal = 0;
            }
            if (prePriceTotal > 0 && cartProduct.sellerDiscountAmount > 0) {
                prePriceTotal = prePriceTotal - cartProduct.sellerDiscountAmount;
            }
            int shippingAmount = (cartProduct.shippingAmount) * cartProduct.quantity;
            int grandTotal = (productPrice + shippingAmount) - (prePriceTotal + cartProduct.shippingDiscount + cartProduct.wishlistDiscount + cartProduct.sellerDiscountAmount + cartProduct.cartProductDiscount);
            // The total is shown only for a collapsed, serviceable product. Otherwise the price is
            // blanked and the error line is made visible, although the bulk-info check further
            // down sets that visibility again.
            if (!isExpanded && cartProduct.isServiceable != 0) {
                parentViewHolder.tvPrice.setText(context.getString(R.string.rupee_symbol) + grandTotal);
                parentViewHolder.tvError.setVisibility(View.GONE);
            } else {
                parentViewHolder.tvPrice.setText("");
                parentViewHolder.tvError.setVisibility(View.VISIBLE);
            }
            // Failures while building variant rows are logged and do not stop the rest of the
            // header from binding.
            try {
                handleVariantInfo(parentViewHolder, cartProduct, isExpanded);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The top row has no divider above it.
            if (groupPosition == 0) {

                parentViewHolder.divider.setVisibility(View.GONE);

            } else {
                parentViewHolder.divider.setVisibility(View.VISIBLE);
            }


            try {
                // Only the first icon image is loaded, with the loading drawable used both as
                // placeholder and on error.
                if (cartProduct.iconImageList != null && cartProduct.iconImageList.size() > 0) {
                    imageLoader.get(cartProduct.iconImageList.get(0).iconImagePath,
                            ImageLoader.getImageListener(parentViewHolder.ivProduct,
                                    R.drawable.loading_icon, R.drawable.loading_icon)
                    );

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Serviceable products show their server error text or nothing; unserviceable ones
            // show a fixed wishlist notice instead.
            if (cartProduct.isServiceable != 0) {
                if (cartProduct.cartProductMessageBean != null && cartProduct.cartProductMessageBean.getErrors() != null) {
                    parentViewHolder.tvError.setText(cartProduct.cartProductMessageBean.getErrors());
                } else {
                    parentViewHolder.tvError.setText("");
                }
                parentViewHolder.tvProduct.setText(WordUtils.capitalize(cartProduct.name.toLowerCase()));
            } else {
                parentViewHolder.tvProduct.setText(WordUtils.capitalize(cartProduct.name.toLowerCase()));
                parentViewHolder.tvError.setText("This product will move to wishlist because the pincode is not serviceable.");
            }

            // This runs last, so it decides the error line's final visibility: hidden whenever
            // bulk discount info exists, regardless of what was set above.
            if (AppUtils2.isNotEmpty(cartProduct.bulkdiscount_info)) {
                parentViewHolder.tvError.setVisibility(View.GONE);
            } else {
                parentViewHolder.tvError.setVisibility(View.VISIBLE);
            }


            // Adds one qty_step. The new value is used only if it is a multiple of the step; for
            // example, 4 with step 2 becomes 6, while 5 with step 2 stays 5. Values above
            // maxPurchaseQty or the stock amount are capped in the stored product with a toast and
            // no request. Otherwise the box is swapped for the spinner, both buttons are disabled,
            // and addToCart is sent.
            parentViewHolder.tvPlus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (array != null) {
                        // The position comes from the tag set on each bind, further down.
                        CartProductBean cartProd = array.get((int) v.getTag());
                        int quantity = cartProd.quantity;
                        int amount = cartProd.amount;
                        int newQty = quantity + (Integer.valueOf(cartProd.qty_step));
                        if(newQty % Integer.valueOf(cartProd.qty_step) == 0) {
                            quantity = newQty;
                        }
                        //show maximum quantity alert as per config value
                        if (cartBean != null) {
                            if (quantity > cartBean.maxPurchaseQty) {
                                quantity = cartBean.maxPurchaseQty;
                                cartProd.quantity = quantity;
                                Toast.makeText(context, "Maximum " + cartBean.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                            } else if (quantity > amount) {
                                quantity = amount;
                                cartProd.quantity = quantity;
                                Toast.makeText(context, "Only " + quantity + " quantity left in stock.", Toast.LENGTH_LONG).show();
                            } else {

                                // Shows the product's stored quantity, then hides the box behind
                                // the progress bar until the next bind restores it.
                                parentViewHolder.etQuantity.setText(cartProd.quantity + "");
                                parentViewHolder.etQuantity.setVisibility(View.INVISIBLE);
                                parentViewHolder.pb.setVisibility(View.VISIBLE);
                                parentViewHolder.tvPlus.setEnabled(false);
                                parentViewHolder.tvMinus.setEnabled(false);

                                // The request carries only the ids and the target quantity, not a
                                // copy of the whole product.
                                CartProductBean cartProductBean = new CartProductBean();
                                cartProductBean.quantity = quantity;
                                cartProductBean.product_id = cartProd.product_id;
                                cartProductBean.item_id = cartProd.item_id;
                                cartProductBean.selectedOptionsId = cartProd.selectedOptionsId;
                                CartUtils.addToCart(context, CheckoutListAdapter.this, cartProductBean, cartBean, false, groupPosition, false, 1, "", "");
                            }
                        }
                    }
                }
            });
            // Removes one qty_step with the same multiple check. Reaching zero opens the removal
            // dialog for this product instead of sending a quantity update.
            parentViewHolder.tvMinus.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (array != null) {
                        CartProductBean cartProd = array.get((int) v.getTag());
                        int quantity = cartProd.quantity;

                        int newQty = quantity - (Integer.valueOf(cartProd.qty_step));
                        if(newQty % Integer.valueOf(cartProd.qty_step) == 0) {
                            quantity = newQty;
                        }

                        if (quantity == 0) {
                            ArrayList<CartProductBean> array = new ArrayList<CartProductBean>();
                            array.add(cartProd);
                            // The dialog is given no cart here, unlike the remove link, which
                            // passes cartBean.
                            CartUtils.showRemoveDialog(context, null, array, "", false);
                        } else {
                            parentViewHolder.etQuantity.setText(Integer.toString(quantity));
                            parentViewHolder.etQuantity.setVisibility(View.INVISIBLE);
                            parentViewHolder.pb.setVisibility(View.VISIBLE);
                            parentViewHolder.tvPlus.setEnabled(false);
                            parentViewHolder.tvMinus.setEnabled(false);

                            CartProductBean cartProductBean = new CartProductBean();
                            cartProductBean.quantity = quantity;
                            cartProductBean.product_id = cartProd.product_id;
                            cartProductBean.item_id = cartProd.item_id;
                            cartProductBean.selectedOptionsId = cartProd.selectedOptionsId;

                            CartUtils.addToCart(context, CheckoutListAdapter.this, cartProductBean, cartBean, false, groupPosition, false, 1, "", "");
                        }
                    }
                }
            });
            // The tags are set after the listeners are attached, which is safe because the
            // listeners read them only at click time.
            parentViewHolder.tvPlus.setTag(groupPosition);
            parentViewHolder.tvMinus.setTag(groupPosition);
            //Set quantity
            parentViewHolder.etQuantity.setText(cartProduct.quantity + "");
            parentViewHolder.etQuantity.setTag(groupPosition);
            // When the box loses focus, the typed value is checked. Empty, zero or unparseable
            // input restores the stored quantity. A value above stock, then one above
            // maxPurchaseQty, restores it with a toast. Any other new value is rounded by
            // roundToMultiple to the product's step and sent to addToCart.
            parentViewHolder.etQuantity.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        try {

                            String qty = ((EditText) v).getText().toString();
                            int position = (int) v.getTag();

                            if (AppUtils2.isNotEmpty(qty) && NumberUtils.parseIntOrZero(qty) != 0) {
                                int quantity = NumberUtils.parseIntOrZero(qty);
                                if (array.get(position).quantity != quantity) {
                                    if (quantity > array.get(position).amount) {
                                        ((EditText) v).setText(array.get(position).quantity + "");
                                        Toast.makeText(context, "Only " + array.get(position).amount + " quantity left in stock.", Toast.LENGTH_LONG).show();

                                    } else if (cartBean != null && quantity > cartBean.maxPurchaseQty) {
                                        ((EditText) v).setText(array.get(position).quantity + "");
                                        Toast.makeText(context, "Maximum " + cartBean.maxPurchaseQty + " quantity can be added to cart.", Toast.LENGTH_LONG).show();
                                    } else {
                                        CartProductBean cartProductBean = new CartProductBean();
                                        cartProductBean.quantity = AppUtils2.roundToMultiple(quantity, Integer.valueOf(array.get(position).qty_step));
                                        cartProductBean.product_id = array.get(position).product_id;
                                        cartProductBean.item_id = array.get(position).item_id;
                                        cartProductBean.selectedOptionsId = array.get(position).selectedOptionsId;
                                        parentViewHolder.etQuantity.setVisibility(View.INVISIBLE);
                                        parentViewHolder.pb.setVisibility(View.VISIBLE);
                                        parentViewHolder.tvPlus.setEnabled(false);
                                        parentViewHolder.tvMinus.setEnabled(false);

                                        CartUtils.addToCart(context, CheckoutListAdapter.this, cartProductBean, cartBean, false, position, false, 1, "", "");
                                    }
                                }

                            } else {
                                ((EditText) v).setText(array.get(position).quantity + "");
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Both buttons are re-enabled on every bind, undoing the disabling done while a
            // request was running.
            parentViewHolder.tvPlus.setEnabled(true);
            parentViewHolder.tvMinus.setEnabled(true);

            // Minus is disabled and dimmed at or below min_qty; for example, with min_qty 1 and
            // quantity 1 it cannot drop below one.
            if (cartProduct.quantity <= cartProduct.min_qty) {
                parentViewHolder.tvMinus.setEnabled(false);
                parentViewHolder.tvMinus.setAlpha(0.2f);
            } else {
                parentViewHolder.tvMinus.setEnabled(true);
                parentViewHolder.tvMinus.setAlpha(1f);
            }

            // Every bind clears the spinner and shows the box again, so a pending request's
            // spinner disappears if the row is rebound.
            parentViewHolder.etQuantity.setVisibility(View.VISIBLE);
            parentViewHolder.pb.setVisibility(View.GONE);


        }
        return convertView;
    }

    /**
     * Collapsed rows hide both the variant area and the single quantity box. Expanded products
     * without variants show the single box, unless in quick pay mode. Expanded products with
     * variants hide the single box and rebuild the variant area: option labels followed by a
     * bulk_variant_info row for each variant, either from the variant list or from the single
     * variant bean that has details.
     */
    private void handleVariantInfo(ParentViewHolder parentViewHolder, final CartProductBean cartProduct, boolean isExpanded) {
        if (!isExpanded) {
            parentViewHolder.llVariantInfo.setVisibility(View.GONE);
            parentViewHolder.rlQuantity.setVisibility(View.GONE);
            return;
        }
        ArrayList<CartProductVariantBean> cartProductVariantBeanList = cartProduct.cartProductVariantList;
        if (!AppUtils2.isNotEmpty(cartProductVariantBeanList) && !AppUtils2.isNotEmpty(cartProduct.cartProductVariantBean)) {
            if(isQuickPay){
                parentViewHolder.rlQuantity.setVisibility(View.GONE);
            }else {
                parentViewHolder.rlQuantity.setVisibility(View.VISIBLE);
            }
            parentViewHolder.llVariantInfo.setVisibility(View.GONE);
            return;
        }
        parentViewHolder.llVariantInfo.setVisibility(View.VISIBLE);
        parentViewHolder.rlQuantity.setVisibility(View.GONE);
        // The holder is recycled, so old variant rows must be cleared before new ones are added.
        parentViewHolder.llVariantInfo.removeAllViews();
        // vsize stays 0 when only a variant bean without details exists, and no rows are built in
        // that case.
        int vsize = 0;
        if(AppUtils2.isNotEmpty(cartProductVariantBeanList)) {
            vsize = cartProductVariantBeanList.size();
        }else if(AppUtils2.isNotEmpty(cartProduct.cartProductVariantBean.variantDetails)){
            vsize = 1;
        }
        for (int j = 0; j < vsize; j++) {
            CartProductVariantBean cartProductVariantBean = null;

            if (AppUtils2.isNotEmpty(cartProductVariantBeanList)) {
                cartProductVariantBean = cartProductVariantBeanList.get(j);
            }else if(AppUtils2.isNotEmpty(cartProduct.cartProductVariantBean.variantDetails)){
                cartProductVariantBean = cartProduct.cartProductVariantBean;
            }
            View v = context.getLayoutInflater().inflate(R.layout.bulk_variant_info, null);
            // Without bulk discount info, the per-variant remove cross and its separators are
            // hidden.
            if (!AppUtils2.isNotEmpty(cartProduct.bulkdiscount_info)) {
                v.findViewById(R.id.img_cart_variant_cross).setVisibility(View.GONE);
                v.findViewById(R.id.lower_view).setVisibility(View.GONE);
                v.findViewById(R.id.upper_view).setVisibility(View.GONE);
            }
            final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            final CustomEditText cartItemQty = (CustomEditText) v.findViewById(R.id.tv_quantity);
            final TextView tvMinus = (TextView) v.findViewById(R.id.tv_minus);
            final TextView tvPlus = (TextView) v.findViewById(R.id.tv_plus);
            View qtyLayout = v.findViewById(R.id.ll_quantity);
            if(isQuickPay){
                qtyLayout.setVisibility(View.GONE);
            }else {
                qtyLayout.setVisibility(View.VISIBLE);
            }
            // Variant quantity and amount are kept as text and parsed wherever they are compared.
            cartItemQty.setText(cartProductVariantBean.quantity);
            // The variant itself rides on the tag, so the focus listener updates the variant shown
            // by this row.
            cartItemQty.setTag(cartProductVariantBean);
            // Pressing Done clears focus, which fires the focus listener below and submits the
            // typed value.
            cartItemQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        cartItemQty.clearFocus();
                        AppUtils2.hideKeyboard(context);
                        return true;
                    }
                    return false;
                }
            });
            // Follows the same rules as the single-product box, but checks the variant's stock.
            // Before calling addToCart it marks the variant as updating, so a rebind keeps the
            // spinner, and passes position -1.
            cartItemQty.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        try {
                            String qty = ((EditText) v).getText().toString();
                            CartProductVariantBean bean = (CartProductVariantBean) v.getTag();

                            if (AppUtils2.isNotEmpty(qty) && NumberUtils.parseIntOrZero(qty) != 0) {
                                // Only reached after parseIntOrZero returned nonzero, so this
                                // parse does not fail on the same text.
                                int quantity = Integer.valueOf(qty);
                                if (NumberUtils.parseIntOrZero(bean.quantity) != quantity) {
                                    if (quantity > NumberUtils.parseIntOrZero(bean.amount)) {

                                        ((EditText) v).setText(bean.quantity + "");
                                        Toast.makeText(context, "Only " + bean.amount + " quantity left in stock.", Toast.LENGTH_LONG).show();

                                    } else if (cartBean != null && quantity > cartBean.maxPurchaseQty) {
                                        ((EditText) v).setText(bean.quantity + "");

                                        Toast.makeText(context, "Maximum " + cartBean.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                                    } else {
                                        final CartProductBean cartProductBean = new CartProductBean();
                                        cartProductBean.quantity = AppUtils2.roundToMultiple(quantity, Integer.valueOf(cartProduct.qty_step));
                                        cartProductBean.product_id = cartProduct.product_id;
                                        cartProductBean.item_id = bean.itemId;
                                        cartProductBean.selectedOptionsId = bean.variantDetails.selectedOptionsIdJson;
                                        cartItemQty.setVisibility(View.INVISIBLE);
                                        progressBar.setVisibility(View.VISIBLE);
                                        tvMinus.setEnabled(false);
                                        tvPlus.setEnabled(false);
                                        // The isQtyUpdating flag is read at the end of this loop
                                        // when the row is rebuilt.
                                        bean.isQtyUpdating = true;
                                        CartUtils.addToCart(context, CheckoutListAdapter.this, cartProductBean, cartBean, false, -1, false, 1, "", "");
                                    }
                                }
                            } else {
                                ((EditText) v).setText(bean.quantity + "");
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            });
            tvPlus.setTag(cartProductVariantBean);
            // Steps a variant up by the product's qty_step and checks the result against the
            // cart-wide maximum and the variant's own stock. On a cap it writes the capped value
            // into the product's quantity, not the variant's, and shows a toast.
            tvPlus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CartProductVariantBean bean = (CartProductVariantBean) v.getTag();
                    if (bean != null && cartBean != null) {
                        int quantity = NumberUtils.parseIntOrZero(bean.quantity);
                        int amount = NumberUtils.parseIntOrZero(bean.amount);
                        int newQty = quantity + (Integer.valueOf(cartProduct.qty_step));
                        if(newQty % Integer.valueOf(cartProduct.qty_step) == 0) {
                            quantity = newQty;
                        }
                        //show maximum quantity alert as per config value
                        if (quantity > cartBean.maxPurchaseQty) {
                            quantity = cartBean.maxPurchaseQty;
                            cartProduct.quantity = quantity;
                            Toast.makeText(context, "Maximum " + cartBean.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                        } else if (quantity > amount) {
                            quantity = amount;
                            cartProduct.quantity = quantity;
                            Toast.makeText(context, "Only " + cartProduct.amount + " quantity left in stock.", Toast.LENGTH_LONG).show();
                        } else {

                            cartItemQty.setText(cartProduct.quantity + "");

                            cartItemQty.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            tvMinus.setEnabled(false);
                            tvPlus.setEnabled(false);

                            CartProductBean cartProductBean = new CartProductBean();
                            cartProductBean.quantity = quantity;
                            cartProductBean.product_id = cartProduct.product_id;
                            cartProductBean.item_id = bean.itemId;
                            bean.isQtyUpdating = true;
                            cartProductBean.selectedOptionsId = bean.variantDetails.selectedOptionsIdJson;
                            // Variant requests from the plus and minus buttons pass position 0.
                            CartUtils.addToCart(context, CheckoutListAdapter.this, cartProductBean, cartBean, false, 0, false, 1, "", "");
                        }
                    }
                }
            });
            tvMinus.setTag(cartProductVariantBean);
            // Mirrors the plus button with a subtraction. There is no removal branch, because
            // minus is disabled below, once both the variant and product quantities are at or
            // below min_qty.
            tvMinus.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    CartProductVariantBean bean = (CartProductVariantBean) v.getTag();

                    if (bean != null && cartBean != null) {
                        int quantity = NumberUtils.parseIntOrZero(bean.quantity);
                        int amount = NumberUtils.parseIntOrZero(bean.amount);
                        int newQty = quantity - (Integer.valueOf(cartProduct.qty_step));
                        if(newQty % Integer.valueOf(cartProduct.qty_step) == 0) {
                            quantity = newQty;
                        }
                        //show maximum quantity alert as per config value
                        if (quantity > cartBean.maxPurchaseQty) {
                            quantity = cartBean.maxPurchaseQty;
                            cartProduct.quantity = quantity;
                            Toast.makeText(context, "Maximum " + cartBean.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                        } else if (quantity > amount) {
                            quantity = amount;
                            cartProduct.quantity = quantity;
                            Toast.makeText(context, "Only " + cartProduct.amount + " quantity left in stock.", Toast.LENGTH_LONG).show();
                        } else {
                            cartItemQty.setText(cartProduct.quantity + "");
                            cartItemQty.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            tvMinus.setEnabled(false);
                            tvPlus.setEnabled(false);

                            CartProductBean cartProductBean = new CartProductBean();
                            cartProductBean.quantity = quantity;
                            cartProductBean.product_id = cartProduct.product_id;
                            cartProductBean.item_id = bean.itemId;
                            bean.isQtyUpdating = true;
                            cartProductBean.selectedOptionsId = bean.variantDetails.selectedOptionsIdJson;
                            CartUtils.addToCart(context, CheckoutListAdapter.this, cartProductBean, cartBean, false, 0, false, 1, "", "");
                        }
                    }


                }
            });

            // The cross carries the variant's item id, so the dialog removes just that variant
            // line from a copy of the product.
            ImageView ivCross = (ImageView) v.findViewById(R.id.img_cart_variant_cross);
            ivCross.setTag(cartProductVariantBean.itemId);
            ivCross.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        CartProductBean cloneBean = new CartProductBean(cartProduct);
                        String itemId = (String) v.getTag();
                        ArrayList<CartProductBean> array = new ArrayList<CartProductBean>();
                        cloneBean.item_id = itemId;
                        array.add(cloneBean);
                        // Tells the dialog whether the product is already at its minimum quantity.
                        boolean isMinQty = cartProduct.quantity == cartProduct.min_qty;
                        CartUtils.showRemoveDialog(context, null, array, "", isMinQty);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Writes one bold "key: value" line per selected option, in the map's iteration order,
            // above the variant's quantity row.
            for (Map.Entry entry : cartProductVariantBean.variantDetails.getSelected_options().entrySet()) {
                TextView tv = new TextView(context);
                tv.setText(Html.fromHtml("<b>" + entry.getKey() + ":</b> " + entry.getValue()));
                parentViewHolder.llVariantInfo.addView(tv);
            }
            parentViewHolder.llVariantInfo.addView(v);
            // Keeps the spinner shown for a variant whose update was started by one of the
            // listeners above.
            if (cartProductVariantBean.isQtyUpdating) {
                cartItemQty.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                tvPlus.setEnabled(false);
                tvMinus.setEnabled(false);
            } else {
                cartItemQty.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tvPlus.setEnabled(true);
                tvMinus.setEnabled(true);
            }
            // Minus is disabled only when both the variant and the whole product are at or below
            // min_qty.
            if (NumberUtils.parseIntOrZero(cartProductVariantBean.quantity) <= cartProduct.min_qty && cartProduct.quantity <= cartProduct.min_qty) {
                tvMinus.setEnabled(false);
                tvMinus.setAlpha(0.2f);
            } else {
                tvMinus.setEnabled(true);
                tvMinus.setAlpha(1f);
            }


        }
    }

    /**
     * Shows a bulk-discount hint only for products with variants; plain products always hide the
     * line.
     */
    private void handleBulkInfo(ChildViewHolder childViewHolder, final CartProductBean cartProduct) {
        if (!AppUtils2.isNotEmpty(cartProduct.cartProductVariantList) && !AppUtils2.isNotEmpty(cartProduct.cartProductVariantBean)) {

            childViewHolder.tvBulkDiscountMsg.setVisibility(View.GONE);
            return;
        } else {
            String msg = getBulkDiscountMsg(cartProduct);
            if (AppUtils2.isNotEmpty(msg)) {
                childViewHolder.tvBulkDiscountMsg.setVisibility(View.VISIBLE);
                childViewHolder.tvBulkDiscountMsg.setText(msg);
            } else {
                childViewHolder.tvBulkDiscountMsg.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Walks the price tiers and stops at the first one whose lowerLimit is above the current
     * quantity. It then computes that tier's percent drop from the previous tier's price and
     * returns a message only if the drop is positive; otherwise the loop goes on to later tiers.
     * Returns null when no tier qualifies.
     */
    private String getBulkDiscountMsg(CartProductBean cartProduct) {
        BulkDiscountBean bulkdiscount_info = cartProduct.bulkdiscount_info;
        if (bulkdiscount_info != null) {
            List<PriceInfoBean> price_info = bulkdiscount_info.price_info;
            // A null price list throws outside the per-tier try, and getChildView's catch then
            // swallows it.
            for (int i = 0; i < price_info.size(); i++) {
                try {
                    PriceInfoBean obj = price_info.get(i);
                    if (cartProduct.quantity < NumberUtils.parseIntOrZero(obj.lowerLimit)) {
                        // When the first tier is the match, there is no previous tier; the
                        // exception is caught below and the loop moves on.
                        PriceInfoBean prev = price_info.get(i - 1);
                        // Integer percentage, truncated. For example, tiers at price 100 and price
                        // 93 give (100 − 93) × 100 / 100 = 7. A previous price of 0 throws and is
                        // caught.
                        int disPerName = ((NumberUtils.parseIntOrZero(prev.price) - NumberUtils.parseIntOrZero(obj.price)) * 100) / NumberUtils.parseIntOrZero(prev.price);
                        if (disPerName > 0) {
                            return "If you buy " + obj.lowerLimit + " quantity you will get discount of " + disPerName + "%";
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
