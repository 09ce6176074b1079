/*
 * Binds a cart's products to an ExpandableListView at checkout. Each product is one group row
 * (image, name, collapsed total, error text, and either one quantity stepper or one stepper per
 * variant) with exactly one child row holding the price breakdown, and both rows compute the same
 * total from the product's fields. Plus/minus taps and typed quantities are checked against stock
 * and the cart's itemCount cap, then the row shows a progress bar and a fresh CartProductBean goes
 * to CartApi2.addToCart with this adapter as listener. onCartUpdated and onCartError forward to
 * CheckoutActivity, and updateCart swaps in new cart data.
 */
package com.veldania.adapter.cart;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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

import com.veldania.R;
import com.veldania.activities.cart.CheckoutActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.CartProductVariantBean;
import com.veldania.bean.cart.ImageBean;
import com.veldania.bean.cart.PriceInfoBean;
import com.veldania.listener.CartItemListener;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.ui.CartHelper;
import com.veldania.view.CustomEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements CartItemListener so the adapter itself can be handed to CartApi2.addToCart for its
 * own quantity requests, while its onCartUpdated and onCartError forward to the hosting
 * CheckoutActivity.
 */
public class CartAdapter2 extends BaseExpandableListAdapter implements CartItemListener {

    private LayoutInflater mInflater;
    /**
     * Host activity: used for strings, toasts, variant-row inflation and image loading, and
     * checked with instanceof CheckoutActivity before cart callbacks are forwarded. updateCart
     * replaces it.
     */
    private Activity cartActivity;
    /**
     * Backing list for the groups, taken from cartBean.products; it stays null when the adapter is
     * built with a null cart, and getGroupCount then reports zero groups.
     */
    private List<CartProductBean> cartProducts;

    /**
     * Passed to every addToCart call and read for itemCount, the quantity cap used by the quantity
     * checks. Where it is null the cap checks are skipped, except in increaseCartQuantity, which
     * then does nothing.
     */
    private CartBean cartBean;
    /**
     * When true, quantity controls are hidden and the child's remove link is made invisible; when
     * false, both are shown.
     */
    private boolean isEnableEdit;

    public CartAdapter2(Activity context, CartBean cartBean, boolean isEnableEdit) {

        cartActivity = context;
        // Inflater for group and child rows; per-variant rows use the activity's own inflater
        // instead.
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cartBean = cartBean;
        this.isEnableEdit = isEnableEdit;
        // A null cart leaves cartProducts null, so the list renders empty until updateCart
        // supplies one.
        if (cartBean != null) {
            cartProducts = cartBean.products;
        }

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return cartProducts.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final CartProductBean product = cartProducts.get(groupPosition);
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_checkout_child, parent, false);
            holder = new ChildViewHolder();

            holder.tvDealPrice = (TextView) convertView.findViewById(R.id.tv_1);
            holder.tvDealPriceValue = (TextView) convertView.findViewById(R.id.tv_2);
            holder.tvExtraDiscount = (TextView) convertView.findViewById(R.id.tv_3);
            holder.tvExtraDiscountValue = (TextView) convertView.findViewById(R.id.tv_4);
            holder.tvShppingFee = (TextView) convertView.findViewById(R.id.tv_5);
            holder.tvShppingFeeValue = (TextView) convertView.findViewById(R.id.tv_6);
            holder.tvCouponValue = (TextView) convertView.findViewById(R.id.tv_8);
            holder.llWishlistDiscount = convertView.findViewById(R.id.ll_wishlist_discount);
            holder.tvWishlisDiscount = (TextView) convertView.findViewById(R.id.tv_wishlist_discount);
            holder.tvWishlisDiscountTitle = (TextView) convertView.findViewById(R.id.tv_wishlist_discount_title);
            holder.llCouponDiscount = convertView.findViewById(R.id.ll_coupon_discount);
            holder.tvCouponDiscount = (TextView) convertView.findViewById(R.id.tv_coupon_discount);
            holder.llExtraDiscount = convertView.findViewById(R.id.ll_4);
            holder.tvTotal = (TextView) convertView.findViewById(R.id.tv_total);
            holder.tvRemove = (TextView) convertView.findViewById(R.id.tv_remove);

            //Added for Bulk Discounts
            holder.tvBulkDiscountMessage = (TextView) convertView.findViewById(R.id.tv_bulk_discount_msg);

            holder.llLikeDiscount = (View) convertView.findViewById(R.id.ll_like);
            holder.tvLikeTitle = (TextView) convertView.findViewById(R.id.tv_like_title);

            holder.tvLikeDiscount = (TextView) convertView.findViewById(R.id.tv_like_discount);

            holder.llSellerDiscount = convertView.findViewById(R.id.ll_seller_discount);
            holder.tvValidTill = (TextView) convertView.findViewById(R.id.tv_valid_till);
            holder.tvSellerDiscount = (TextView) convertView.findViewById(R.id.tv_seller_discount);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }


        // Hidden first so a recycled row does not keep another product's message if
        // bindBulkDiscount throws before it sets one.
        holder.tvBulkDiscountMessage.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps the link's space in the layout while editing is
        // enabled.
        if (isEnableEdit) {
            holder.tvRemove.setVisibility(View.INVISIBLE);
        } else {
            holder.tvRemove.setVisibility(View.VISIBLE);
        }

        // The amount is discountAmount, labelled with the product's badge; the line shows only for
        // a positive amount.
        if (product.discountAmount > 0) {
            holder.llLikeDiscount.setVisibility(View.VISIBLE);
            holder.tvLikeDiscount.setText("- " + cartActivity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(product.discountAmount));
            holder.tvLikeTitle.setText("" + product.badge);
        } else {
            holder.llLikeDiscount.setVisibility(View.GONE);
        }


        // stockStatus is shown here as a deduction labelled with slug, and it is subtracted from
        // the total below; zero or negative hides the line.
        if (product.stockStatus > 0) {
            holder.llWishlistDiscount.setVisibility(View.VISIBLE);
            holder.tvWishlisDiscount.setText("- " + cartActivity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(product.stockStatus));
            holder.tvWishlisDiscountTitle.setText(product.slug);
        } else {
            holder.llWishlistDiscount.setVisibility(View.GONE);
        }


        // Failures while binding the bulk-discount message are logged and swallowed so the rest of
        // the breakdown still binds.
        try {
            bindBulkDiscount(holder, product);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // warrantyMonths is the extra discount amount in this adapter: it appears here, in the
        // Extra Discount line below, and in the total. shippingNote, when present, supplies the
        // expiry text, otherwise that text is cleared.
        if (product.warrantyMonths > 0) {
            holder.llSellerDiscount.setVisibility(View.VISIBLE);
            holder.tvSellerDiscount.setText("Extra Discount " + cartActivity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(product.warrantyMonths));
            if (AppUtils2.isNotEmpty(product.shippingNote)) {
                holder.tvValidTill.setText("Expires on " + product.shippingNote);
            } else {
                holder.tvValidTill.setText("");
            }
        } else {
            holder.llSellerDiscount.setVisibility(View.GONE);
        }
        
        // The position tag lets removeItem find the product on tap; the listener is set again on
        // each bind because the view may now show another product.
        holder.tvRemove.setTag(groupPosition);
        holder.tvRemove.setOnClickListener(v -> removeItem(v));
        holder.tvDealPrice.setText("Deal Price");

        //Step 1
        int step1Value = product.couponDiscount;
        // discountPercent times mrp forms the deal price, where mrp is the line quantity
        // throughout this adapter (it fills the quantity box and drives the steppers). Example:
        // 500 x 2 = 1000.
        int step2Value = product.discountPercent * product.mrp;

        // Reduce deal price, only if product has coupon
        if (AppUtils2.isNotEmpty(product.color)) {
            // With a non-empty color the coupon is taken off the deal price itself, e.g. 1000 -
            // 100 = 900.
            step2Value = step2Value - step1Value;
        }

        //Add extra discount if any
        if (AppUtils2.isNotEmpty(product.color) && product.warrantyMonths > 0) {
            // The extra discount is added back here because the total always subtracts
            // warrantyMonths; e.g. 900 + 50 = 950, and the total later removes that 50 again.
            step2Value = step2Value + product.warrantyMonths;
        }

        //If there's a coupon, step1Value will be 0. Or else step1Value
        if (AppUtils2.isNotEmpty(product.color)) {
            // Once the coupon is folded into the deal price, `step1Value` is zeroed so the total
            // does not subtract it twice. This happens whenever `color` is non-empty, as in the
            // deal price check above.
            step1Value = 0;
        }
        //If there's a extra discount, subtract it from step1Value
        if (step1Value > 0 && product.warrantyMonths > 0) {
            // Without a color the coupon stays in step1Value, reduced by the extra discount so
            // that step1Value plus warrantyMonths equals couponDiscount: 100 - 50 = 50, and 50 +
            // 50 = 100 is deducted in all.
            step1Value = step1Value - product.warrantyMonths;
        }

        // Shows the adjusted step2Value, not the plain price times quantity.
        holder.tvDealPriceValue.setText(cartActivity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(step2Value));


        // The Extra Discount line pair is shown whenever warrantyMonths is non-zero, next to the
        // llSellerDiscount block set above.
        if (product.warrantyMonths == 0) {
            holder.tvExtraDiscount.setVisibility(View.GONE);
            holder.tvExtraDiscountValue.setVisibility(View.GONE);
        } else {
            holder.tvExtraDiscount.setText("Extra Discount");
            holder.tvExtraDiscount.setVisibility(View.VISIBLE);
            holder.tvExtraDiscountValue.setVisibility(View.VISIBLE);
            holder.tvExtraDiscountValue.setText("- " + cartActivity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(product.warrantyMonths));
        }

        // viewCount is the coupon-discount amount shown in llCouponDiscount and subtracted from
        // the total; zero or negative hides it.
        if (product.viewCount <= 0) {
            holder.llCouponDiscount.setVisibility(View.GONE);
        } else {
            holder.llCouponDiscount.setVisibility(View.VISIBLE);
            holder.tvCouponDiscount.setText("-" + cartActivity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(product.viewCount));
        }

        // Shipping is maxOrder per unit times mrp, e.g. 40 x 2 = 80. Zero shows Free, a quantity
        // of one shows just the fee, and otherwise the label spells out the unit fee and count,
        // e.g. 40 x 2 beside a value of 80.
        int shippingFee = product.maxOrder * product.mrp;
        if (shippingFee == 0) {
            holder.tvShppingFee.setText("Shipping Fee");
            holder.tvShppingFeeValue.setText("Free");
        } else if (product.mrp == 1) {
            holder.tvShppingFee.setText("Shipping Fee");
            holder.tvShppingFeeValue.setText(cartActivity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(shippingFee));
        } else {
            holder.tvShppingFee.setText("Shipping Fee: " + cartActivity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(product.maxOrder) + " x " + product.mrp);
            holder.tvShppingFeeValue.setText(cartActivity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(shippingFee));
        }

        // weight is shown as a deduction inside llExtraDiscount and subtracted from the total; its
        // row is hidden when weight is zero, though the text is still set.
        holder.tvCouponValue.setText("- " + cartActivity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(product.weight));

        if (product.weight == 0) {
            holder.llExtraDiscount.setVisibility(View.GONE);
        } else {
            holder.llExtraDiscount.setVisibility(View.VISIBLE);
        }


        // Mirrors the total in getGroupView; both formulas must change together or the collapsed
        // and expanded figures disagree. Example without color: 1000 + 80 - 50 - 0 - 0 - 50 - 0 =
        // 980; with a color the same inputs give 950 + 80 - 0 - 50 = 980.
        int total = step2Value + shippingFee - step1Value - product.weight
                - product.stockStatus
                - product.warrantyMonths
                - product.viewCount;
        holder.tvTotal.setText(cartActivity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(total));


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one breakdown child per product.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return cartProducts.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Null-safe so the list can be attached before any cart is loaded.
        return cartProducts == null ? 0 : cartProducts.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which shift when products are added or removed, hence hasStableIds
        // returns false.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onCartUpdated(CartBean cartBean, int progressIndex, boolean isShowProgress, boolean isEnableEdit) {
        if (cartActivity instanceof CheckoutActivity) {
            ((CheckoutActivity) cartActivity).onCartUpdated(cartBean, progressIndex, isShowProgress, false);
        }
    }

    @Override
    public void onCartError(int position) {
        if (cartActivity instanceof CheckoutActivity) {
            ((CheckoutActivity) cartActivity).onCartUpdated(null, position, false, false);
        }
    }

    @Override
    public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

        GroupViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_checkout_parent, parent, false);
            holder = new GroupViewHolder();

            holder.productImage = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.topDivider = (View) convertView.findViewById(R.id.divider);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.name = (TextView) convertView.findViewById(R.id.tv_product);
            holder.error = (TextView) convertView.findViewById(R.id.tv_error);
            holder.ivIndicator = convertView.findViewById(R.id.iv_indicator);
            holder.variantInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_variant_info);

            holder.parentQuantityLayout = (RelativeLayout) convertView.findViewById(R.id.rl_quantity);
            holder.parentEtQuantity = (EditText) convertView.findViewById(R.id.et_quantity);
            holder.parentTvPlus = (TextView) convertView.findViewById(R.id.tv_plus);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            holder.parentTvMinus = (TextView) convertView.findViewById(R.id.tv_minus);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        final GroupViewHolder viewHolder = holder;

        // The lambdas capture isExpanded as of this bind, so the toggle depends on the row being
        // bound again after each expand or collapse.
        holder.name.setOnClickListener(v -> toggleGroupFromHeader(isExpanded, parent, groupPosition, v));
        //to expand/contract the child list from product name
        holder.productImage.setOnClickListener(v -> toggleGroupFromImage(isExpanded, parent, groupPosition, v));
        //to expand/contract the child list from product image
        holder.ivIndicator.setOnClickListener(v -> toggleGroupFromIndicator(isExpanded, parent, groupPosition, v));

        final CartProductBean product = cartProducts.get(groupPosition);
        // A null entry gets only the toggle listeners; nothing else in the row is updated.
        if (product == null) {
            return convertView;
        }

        //if pincode is not serviceable set ivIndicator invisible


        if (product.sellerId == 0) {
            // sellerId 0 marks a product that cannot be served: the expand indicator is hidden and
            // the row view itself is made clickable. The error text set further down explains the
            // move to the wishlist.
            holder.ivIndicator.setVisibility(View.INVISIBLE);
            convertView.setClickable(true);

        } else {
            holder.ivIndicator.setVisibility(View.VISIBLE);
            convertView.setClickable(false);
        }

        //Step 1
        int step1Value = product.couponDiscount;
        // Same deal-price, coupon and extra-discount adjustments as getChildView; the worked
        // numbers there apply here too.
        int step2Value = product.discountPercent * product.mrp;

        // Reduce deal price, only if product has coupon
        if (AppUtils2.isNotEmpty(product.color)) {
            step2Value = step2Value - step1Value;
        }

        //Add extra discount if any
        if (AppUtils2.isNotEmpty(product.color) && product.warrantyMonths > 0) {
            step2Value = step2Value + product.warrantyMonths;
        }

        //If there's a coupon, step1Value will be 0. Or else step1Value
        if (AppUtils2.isNotEmpty(product.color)) {
            step1Value = 0;
        }
        //If there's a extra discount, subtract it from step1Value
        if (step1Value > 0 && product.warrantyMonths > 0) {
            step1Value = step1Value - product.warrantyMonths;
        }

        //Add shipping Fee
        int total = step2Value + product.maxOrder * product.mrp
                - step1Value
                //Subtract Weight
                - product.weight
                //Subtract Wishlist discount
                - product.stockStatus
                // Subtract Extra Discount
                - product.warrantyMonths
                //Subtract Coupon Discount
                - product.viewCount;


        // The total shows only while collapsed, because the expanded child row carries it with its
        // breakdown, and never for a product with sellerId 0.
        if (!isExpanded && product.sellerId != 0) {
            holder.price.setText(cartActivity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(total));
        }else{
            holder.price.setText("");
        }

        try{
            // Variant binding errors are logged so the divider, image, name and steppers below
            // still bind.
            bindVariants(holder, product, isExpanded);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first row has no divider above it.
        if (groupPosition == 0) {
            holder.topDivider.setVisibility(View.GONE);
        } else {
            holder.topDivider.setVisibility(View.VISIBLE);
        }


        try {
            // Only the first image is loaded, and only when the list has at least one.
            List<ImageBean> images = product.images;
            if (images != null && images.size() > 0)
                RequestManager.loadImage(cartActivity, product.images.get(0).url, holder.productImage);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //Error message
        if(product.sellerId != 0) {
            // productMessage.error is shown when present; otherwise the text is cleared and hidden
            // so a recycled row does not keep an old error.
            if (product.productMessage != null && product.productMessage.error != null) {
                holder.error.setText(product.productMessage.error);
                holder.error.setVisibility(View.VISIBLE);
            } else {
                holder.error.setText("");
                holder.error.setVisibility(View.GONE);
            }
            holder.name.setText(product.sku);
        } else {
            holder.name.setText(product.sku);
            holder.error.setVisibility(View.VISIBLE);
            holder.error.setText("This product will move to wishlist because the pincode is not serviceable.");
        }

        // Both steppers find their product through the position tag set just below, as does the
        // quantity box's focus listener.
        holder.parentTvPlus.setOnClickListener(v -> increaseCartQuantity(viewHolder, groupPosition, v));

        holder.parentTvMinus.setOnClickListener(v -> decreaseCartQuantity(viewHolder, groupPosition, v));
        holder.parentTvPlus.setTag(groupPosition);
        holder.parentTvMinus.setTag(groupPosition);

        // The quantity box shows mrp, the line's current quantity.
        holder.parentEtQuantity.setText("" + product.mrp);
        holder.parentEtQuantity.setTag(groupPosition);

        // A typed quantity takes effect when the box loses focus, not on each keystroke.
        holder.parentEtQuantity.setOnFocusChangeListener((v, hasFocus) -> onCartQuantityFocusLost(viewHolder, v, hasFocus));


        // Enabled again on each bind, clearing the disabled state a stepper request left on this
        // recycled view.
        holder.parentTvPlus.setEnabled(true);
        holder.parentTvMinus.setEnabled(true);
        //Quantity should not be decreased below the lower limit
        if (product.mrp <= product.quantity) {
            // The field quantity acts as the lower limit: at or below it (e.g. mrp 2, quantity 2)
            // minus is disabled and dimmed to 0.2 alpha.
            holder.parentTvMinus.setEnabled(false);
            holder.parentTvMinus.setAlpha(0.2f);
        } else {
            holder.parentTvMinus.setEnabled(true);
            holder.parentTvMinus.setAlpha(1f);
        }

        // Each bind shows the box and hides the spinner, ending the loading state set by the
        // steppers.
        holder.parentEtQuantity.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Caches the child row's views in the row's tag so rebinding skips findViewById; fields are
     * assigned only when the row is first inflated.
     */
    static class ChildViewHolder {
        // Views of the child item layout
        TextView tvDealPrice;
        TextView tvDealPriceValue;

        TextView tvExtraDiscount;
        TextView tvExtraDiscountValue;

        TextView tvCouponValue;
        TextView tvShppingFee;
        TextView tvShppingFeeValue;
        View llExtraDiscount;
        View llWishlistDiscount;
        View llCouponDiscount;
        TextView tvCouponDiscount;
        TextView tvWishlisDiscountTitle;
        TextView tvWishlisDiscount;

        TextView tvTotal;
        TextView tvRemove;

        // Bulk Discount
        TextView tvBulkDiscountMessage;

        View llLikeDiscount;
        TextView tvLikeTitle;
        TextView tvLikeDiscount;

        View llSellerDiscount;
        TextView tvValidTill;
        TextView tvSellerDiscount;

    }

    /**
     * Cached views of a group row; the stepper and focus handlers receive this holder to swap the
     * quantity box for the progress bar.
     */
    static class GroupViewHolder {
        // Views of the group item layout
        ImageView productImage;
        TextView price;
        TextView name;
        TextView error;
        View ivIndicator;
        View topDivider;

        LinearLayout variantInfoLayout;

        RelativeLayout parentQuantityLayout;
        EditText parentEtQuantity;
        TextView parentTvPlus, parentTvMinus;
        ProgressBar progressBar;
    }

    /**
     * Expands or collapses the group from a tap on the name; parent must be the ExpandableListView
     * given to getGroupView. The three toggle methods behave the same and differ only in which
     * view triggers them.
     */
    private static void toggleGroupFromHeader(boolean isExpanded, ViewGroup parent, int position, View view) {
        if (isExpanded) {
            ((ExpandableListView) parent).collapseGroup(position);
        } else {
            ((ExpandableListView) parent).expandGroup(position);
        }
    }

    /**
     * Same toggle, wired to the product image.
     */
    private static void toggleGroupFromImage(boolean isExpanded, ViewGroup parent, int position, View view) {
        if (isExpanded) {
            ((ExpandableListView) parent).collapseGroup(position);
        } else {
            ((ExpandableListView) parent).expandGroup(position);
        }
    }

    /**
     * Same toggle, wired to the expand indicator, which stays invisible for sellerId 0.
     */
    private static void toggleGroupFromIndicator(boolean isExpanded, ViewGroup parent, int position, View view) {
        if (isExpanded) {
            ((ExpandableListView) parent).collapseGroup(position);
        } else {
            ((ExpandableListView) parent).expandGroup(position);
        }
    }

    /**
     * Lowers a product's quantity by one selectedQty step. The result is used only if it is a
     * multiple of the step; otherwise the current quantity is sent unchanged.
     */
    private void decreaseCartQuantity(final CartAdapter2.GroupViewHolder holder, final int groupPosition, final View v) {
        if (cartProducts != null) {

            final CartProductBean bean = cartProducts.get((Integer) v.getTag());
            int defquantity = bean.mrp;
            int quantity = defquantity - NumberUtils.parseIntOrZero(bean.selectedQty);
            // Example: mrp 6 and selectedQty "3" give 3, a multiple, so 3 is used; mrp 5 gives 2,
            // not a multiple, so 5 stays; a zero or unparsable step also keeps mrp.
            quantity = NumberUtils.parseIntOrZero(bean.selectedQty) != 0 && quantity % NumberUtils.parseIntOrZero(bean.selectedQty) == 0 ? quantity : defquantity;

            // Reaching zero sends no request: the product is offered for removal through the
            // out-of-stock dialog, with a null cart and no confirmation flag.
            if (quantity == 0) {
                ArrayList<CartProductBean> outOfStockProductList = new ArrayList<>();
                outOfStockProductList.add(bean);
                CartHelper.getInstance().showOutOfStockDialog(cartActivity, null, outOfStockProductList, "", false);

            } else {
                // The box is hidden behind the progress bar and both steppers stay disabled until
                // the row is bound again, blocking repeated taps while the request runs.
                holder.parentEtQuantity.setText(Integer.toString(quantity));
                holder.parentEtQuantity.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.parentTvPlus.setEnabled(false);
                holder.parentTvMinus.setEnabled(false);

                // Only quantity, productId, imageUrl and extras go into the request bean; the
                // group position is passed alongside.
                CartProductBean product = new CartProductBean();
                product.mrp = quantity;
                product.productId = bean.productId;
                product.imageUrl = bean.imageUrl;
                product.extras = bean.extras;
                CartApi2.addToCart(cartActivity, this, product, cartBean, false, groupPosition, false, 1, "", "");

            }
        }
    }


    /**
     * On the keyboard's Done action, clearing focus fires the box's focus listener, which is what
     * submits the typed quantity, and the event is consumed; other actions return false for
     * default handling.
     */
    private boolean handleImeDone(final CustomEditText editText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            editText.clearFocus();
            AppUtils2.hideKeyboard(cartActivity);
            return true;
        }
        return false;
    }

    /**
     * Submits a typed quantity for one variant when its box loses focus. The variant comes from
     * the box's tag, with variantName parsed as its current quantity and code as the stock left.
     */
    private void onQuantityFocusLost(CartProductBean product, final CustomEditText etQuantity, final ProgressBar progressBar, final TextView tvMinus, final TextView tvPlus, View v, boolean hasFocus) {
        if (!hasFocus) {
            try {

                String enteredQuantity = ((EditText) v).getText().toString();
                CartProductVariantBean cartProductVariantBean = (CartProductVariantBean) v.getTag();

                // Empty, zero or unparsable input resets the box to the variant's current
                // quantity.
                if (AppUtils2.isNotEmpty(enteredQuantity) && NumberUtils.parseIntOrZero(enteredQuantity) != 0) {
                    int nEnteredQuantity = NumberUtils.parseIntOrZero(enteredQuantity);

                    // An unchanged quantity sends nothing.
                    if (NumberUtils.parseIntOrZero(cartProductVariantBean.variantName) != nEnteredQuantity) {

                        //Do nothing if the quantity is unchanged

                        //Now check in available quantity
                        if (nEnteredQuantity > NumberUtils.parseIntOrZero(cartProductVariantBean.code)) {
                            ((EditText) v).setText("" + cartProductVariantBean.variantName);
                            // Over stock, or over the cart's itemCount cap in the branch below,
                            // the box is reset and a toast explains; the stock check runs first.
                            Toast.makeText(cartActivity, "Only "+cartProductVariantBean.code+" quantity left in stock.", Toast.LENGTH_LONG).show();

                        } else if (cartBean != null && nEnteredQuantity > cartBean.itemCount) {
                            ((EditText) v).setText("" + cartProductVariantBean.variantName);
                            Toast.makeText(cartActivity, "Maximum "+cartBean.itemCount+" quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();

                        } else {
                            CartProductBean cartProduct = new CartProductBean();
                            // The quantity is rounded by AppUtils2.roundToMultiple to the
                            // selectedQty step, and the variant's colorName and
                            // details.jsonDetails identify the variant in the request.
                            cartProduct.mrp = AppUtils2.roundToMultiple(nEnteredQuantity, NumberUtils.parseIntOrZero(product.selectedQty));
                            cartProduct.productId = product.productId;
                            cartProduct.imageUrl = cartProductVariantBean.colorName;
                            cartProduct.extras = cartProductVariantBean.details.jsonDetails;
                            etQuantity.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            tvMinus.setEnabled(false);
                            tvPlus.setEnabled(false);
                            // While isSelected is set, bindVariants keeps this variant's progress
                            // bar showing on any rebind.
                            cartProductVariantBean.isSelected = true;
                            CartApi2.addToCart(cartActivity, this, cartProduct, cartBean, false, -1, false, 1, "", "");

                        }
                    }
                } else {
                    ((EditText) v).setText("" + cartProductVariantBean.variantName);
                }

            } catch (Exception e) {
                // Any failure here is logged rather than thrown out of the focus callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * Raises a product's quantity by one selectedQty step with the same multiple rule as
     * decreaseCartQuantity; the field price acts as the stock limit. Nothing happens when there is
     * no cart.
     */
    private void increaseCartQuantity(final CartAdapter2.GroupViewHolder holder, final int groupPosition, final View v) {
        if (cartProducts != null) {

            final CartProductBean bean = cartProducts.get((Integer) v.getTag());
            int cartdefquantity = bean.mrp;
            int actualquantity = bean.price;

            int quantity = cartdefquantity + NumberUtils.parseIntOrZero(bean.selectedQty);
            quantity = NumberUtils.parseIntOrZero(bean.selectedQty) != 0 && quantity % NumberUtils.parseIntOrZero(bean.selectedQty) == 0 ? quantity : cartdefquantity;

            if (cartBean != null) {
                // Over the cart cap or stock, bean.mrp is set to that limit locally and a toast
                // shown, without a request. Example: itemCount 10, mrp 9, step 3 gives 12, so mrp
                // becomes 10.
                if (quantity > cartBean.itemCount) {
                    bean.mrp = cartBean.itemCount;
                    Toast.makeText(cartActivity, "Maximum "+cartBean.itemCount+" quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                } else if (quantity > actualquantity) {
                    bean.mrp = actualquantity;
                    Toast.makeText(cartActivity, "Only "+bean.mrp+" quantity left in stock.", Toast.LENGTH_LONG).show();
                } else {
                    // Same loading state as decreaseCartQuantity: box hidden, spinner shown,
                    // steppers disabled.
                    holder.parentEtQuantity.setText("" + bean.mrp);
                    holder.parentEtQuantity.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.parentTvPlus.setEnabled(false);
                    holder.parentTvMinus.setEnabled(false);

                    CartProductBean product = new CartProductBean();
                    product.mrp = quantity;
                    product.productId = bean.productId;
                    product.imageUrl = bean.imageUrl;
                    product.extras = bean.extras;
                    CartApi2.addToCart(cartActivity, this, product, cartBean, false, groupPosition, false, 1, "", "");

                }
            }
        }
    }


    /**
     * Submits a typed quantity for a product without variants when the box loses focus; the
     * position comes from the box's tag.
     */
    private void onCartQuantityFocusLost(final CartAdapter2.GroupViewHolder holder, View v, boolean hasFocus) {
        if (!hasFocus) {
            try {

                String enteredQuantity = ((EditText) v).getText().toString();

                int groupPosition = (Integer) v.getTag();

                if (AppUtils2.isNotEmpty(enteredQuantity) && NumberUtils.parseIntOrZero(enteredQuantity) != 0) {
                    int nEnteredQuantity = NumberUtils.parseIntOrZero(enteredQuantity);

                    // Unchanged quantities send nothing; the stock check against price runs before
                    // the itemCount cap.
                    if (cartProducts.get(groupPosition).mrp != nEnteredQuantity) {

                        //Do nothing if the quantity is unchanged

                        //Now check in available quantity
                        if (nEnteredQuantity > cartProducts.get(groupPosition).price) {
                            ((EditText) v).setText("" + cartProducts.get(groupPosition).mrp);
                            Toast.makeText(cartActivity, "Only "+cartProducts.get(groupPosition).price+" quantity left in stock.", Toast.LENGTH_LONG).show();

                        } else if (cartBean != null && nEnteredQuantity > cartBean.itemCount) {
                            ((EditText) v).setText("" + cartProducts.get(groupPosition).mrp);
                            Toast.makeText(cartActivity, "Maximum "+cartBean.itemCount+" quantity can be added to cart.", Toast.LENGTH_LONG).show();

                        } else {
                            CartProductBean product = new CartProductBean();
                            // Integer.valueOf throws NumberFormatException for a null or
                            // non-numeric selectedQty; the catch below then logs it and no request
                            // is made.
                            product.mrp = AppUtils2.roundToMultiple(nEnteredQuantity, Integer.valueOf(cartProducts.get(groupPosition).selectedQty));
                            product.productId = cartProducts.get(groupPosition).productId;
                            product.imageUrl = cartProducts.get(groupPosition).imageUrl;
                            product.extras = cartProducts.get(groupPosition).extras;
                            holder.parentEtQuantity.setVisibility(View.INVISIBLE);
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.parentTvPlus.setEnabled(false);
                            holder.parentTvMinus.setEnabled(false);

                            CartApi2.addToCart(cartActivity, this, product, cartBean, false, groupPosition, false, 1, "", "");

                        }
                    }
                } else {
                    ((EditText) v).setText("" + cartProducts.get(groupPosition).mrp);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
    Remove whole product
     */
    private void removeItem(View v) {


        // The product is found through the position tag set in getChildView.
        CartProductBean vproduct = cartProducts.get((Integer) v.getTag());
        ArrayList<CartProductBean> outOfStockProductList = new ArrayList<CartProductBean>();

        // Returns without a dialog when the product fails AppUtils2.isNotEmpty.
        if (!AppUtils2.isNotEmpty(vproduct)) {
            return;
        }

        ArrayList<CartProductVariantBean> lists = vproduct.variants;
        // Without variants the dialog gets one copy of the product; otherwise one copy per
        // variant, each with the variant's colorName as imageUrl and its details' product id as
        // deliveryDate.
        if (!AppUtils2.isNotEmpty(lists) && !AppUtils2.isNotEmpty(vproduct.variant)) {
            CartProductBean selectedProduct = new CartProductBean(vproduct);
            selectedProduct.imageUrl = vproduct.imageUrl;

            outOfStockProductList.add(selectedProduct);
        } else {
            // With no list but a single variant the loop runs once; if that variant's details are
            // empty the copy is added without variant fields.
            int productItemsCount = AppUtils2.isNotEmpty(lists) ? lists.size() : 1;
            for (int vi = 0; vi < productItemsCount; vi++) {
                // Each copy is built in its own try so one bad variant does not drop the others.
                try {
                    CartProductBean selectedProduct = new CartProductBean(vproduct);

                    CartProductVariantBean variant = AppUtils2.isNotEmpty(lists) ? lists.get(vi) : AppUtils2.isNotEmpty(vproduct.variant.details) ? vproduct.variant : null;
                    if(variant != null) {
                        selectedProduct.imageUrl = variant.colorName;
                        try {
                            selectedProduct.deliveryDate = variant.details.getProductId();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    outOfStockProductList.add(selectedProduct);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Show dialog to update whole cart items
        CartHelper.getInstance().showOutOfStockDialog(cartActivity, cartBean, outOfStockProductList, "", false);

    }

    /**
     * Offers one variant for removal: the copy's imageUrl is the colorName that bindVariants
     * stored in the cross icon's tag. Confirmation is requested when mrp equals the quantity lower
     * limit, e.g. both 2.
     */
    private void onVariantRemove(CartProductBean vproduct, View v) {
        try {
            CartProductBean selectedProduct = new CartProductBean(vproduct);
            String variantCode = (String) v.getTag();
            ArrayList<CartProductBean> outOfStockProductList = new ArrayList<CartProductBean>();
            selectedProduct.imageUrl = variantCode;
            outOfStockProductList.add(selectedProduct);
            boolean shouldConfirm = false;
            if(vproduct.mrp == vproduct.quantity)
            {
                shouldConfirm = true;
            }

            CartHelper.getInstance().showOutOfStockDialog(cartActivity, null, outOfStockProductList, "", shouldConfirm);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises one variant's quantity by a selectedQty step, with the variant read from the tapped
     * view's tag. Example: variantName "4" and step "2" give 6, which is sent unless it exceeds
     * itemCount or the stock in code.
     */
    private void increaseVariantQuantity(CartProductBean product, final CustomEditText etQuantity, final ProgressBar progressBar, final TextView tvMinus, final TextView tvPlus, View v) {

        CartProductVariantBean cartProductVariantBean = (CartProductVariantBean) v.getTag();
        if(cartProductVariantBean != null) {
            int cartdefquantity = NumberUtils.parseIntOrZero(cartProductVariantBean.variantName);
            int actualquantity = NumberUtils.parseIntOrZero(cartProductVariantBean.code);


            int quantity = cartdefquantity + NumberUtils.parseIntOrZero(product.selectedQty);
            quantity = NumberUtils.parseIntOrZero(product.selectedQty) != 0 && quantity % NumberUtils.parseIntOrZero(product.selectedQty) == 0 ? quantity : cartdefquantity;

            // Over the cap, product.mrp is set to itemCount but no request is sent; over stock
            // only a toast is shown.
            if (cartBean != null && quantity > cartBean.itemCount) {
                product.mrp = cartBean.itemCount;
                Toast.makeText(cartActivity, "Maximum "+cartBean.itemCount+" quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
            } else if (quantity > actualquantity) {
                Toast.makeText(cartActivity, "Only "+actualquantity+" quantity left in stock.", Toast.LENGTH_LONG).show();
            } else {
                // The box is hidden behind the progress bar and isSelected marks the variant as
                // loading so a rebind keeps the spinner; position 0 is passed to addToCart.
                etQuantity.setText("" + product.mrp);
                etQuantity.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                tvMinus.setEnabled(false);
                tvPlus.setEnabled(false);
                CartProductBean products = new CartProductBean();
                products.mrp = quantity;
                products.productId = product.productId;
                products.imageUrl = cartProductVariantBean.colorName;
                cartProductVariantBean.isSelected = true;
                products.extras = cartProductVariantBean.details.jsonDetails;
                CartApi2.addToCart(cartActivity, this, products, cartBean, false, 0, false, 1, "", "");

            }
        }
    }

/**
 * Swaps in a new cart and host activity; a null cart keeps the previous product list. No change
 * notification is issued here, and the keyboard is hidden.
 */
public void updateCart(Activity cartActivity, CartBean cartBean) {
    this.cartBean = cartBean;
    this.cartActivity = cartActivity;
    if (cartBean != null) {
        this.cartProducts = cartBean.products;
    }
    AppUtils2.hideKeyboard(cartActivity);

}

    /**
     * Lowers one variant's quantity by a selectedQty step with the same multiple rule; e.g.
     * variantName "6" and step "2" give 4, while "5" gives 3, not a multiple, so 5 is sent. Cap
     * and stock checks match increaseVariantQuantity.
     */
    private void decreaseVariantQuantity(CartProductBean product, final CustomEditText etQuantity, final ProgressBar progressBar, final TextView tvMinus, final TextView tvPlus, View v) {
        CartProductVariantBean cartProductVariantBean = (CartProductVariantBean) v.getTag();
        if(cartProductVariantBean != null) {
            int cartdefquantity = (NumberUtils.parseIntOrZero(cartProductVariantBean.variantName));
            int actualquantity = NumberUtils.parseIntOrZero(cartProductVariantBean.code);

            int quantity = cartdefquantity - NumberUtils.parseIntOrZero(product.selectedQty);
            quantity = NumberUtils.parseIntOrZero(product.selectedQty) != 0 && quantity % NumberUtils.parseIntOrZero(product.selectedQty) == 0 ? quantity : cartdefquantity;

            if (cartBean != null && quantity > cartBean.itemCount) {
                product.mrp = cartBean.itemCount;
                Toast.makeText(cartActivity, "Maximum "+cartBean.itemCount+" quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
            } else if (quantity > actualquantity) {
                Toast.makeText(cartActivity, "Only "+actualquantity+" quantity left in stock.", Toast.LENGTH_LONG).show();
            } else {
                etQuantity.setText("" + product.mrp);
                etQuantity.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                tvMinus.setEnabled(false);
                tvPlus.setEnabled(false);
                CartProductBean products = new CartProductBean();
                products.mrp = quantity;
                products.productId = product.productId;
                products.imageUrl = cartProductVariantBean.colorName;
                cartProductVariantBean.isSelected = true;
                products.extras = cartProductVariantBean.details.jsonDetails;
                CartApi2.addToCart(cartActivity, this, products, cartBean, false, 0, false, 1, "", "");

            }
        }
    }

    /**
     * Static entry point called by the minus listeners built in bindVariants; delegates to the
     * given adapter.
     */
    public static void decreaseVariantQuantityFromFocus(CartAdapter2 cartAdapter, CartProductBean product, final CustomEditText etQuantity, final ProgressBar progressBar, final TextView tvMinus, final TextView tvPlus, View v) {
        cartAdapter.decreaseVariantQuantity(product, etQuantity, progressBar, tvMinus, tvPlus, v);
    }

    /**
     * Static entry point called by the plus listeners built in bindVariants; delegates to the
     * given adapter.
     */
    public static void increaseVariantQuantityFromFocus(CartAdapter2 cartAdapter, CartProductBean product, final CustomEditText etQuantity, final ProgressBar progressBar, final TextView tvMinus, final TextView tvPlus, View v) {
        cartAdapter.increaseVariantQuantity(product, etQuantity, progressBar, tvMinus, tvPlus, v);
    }

    /**
     * Finds the first tier, in list order, whose minQuantity exceeds the current quantity mrp and
     * whose price is lower than the previous tier's, and describes that saving. Returns null when
     * there is no bulk discount or no tier qualifies.
     */
    private String getBulkDiscountMessage(CartProductBean product) {
        if(product.bulkDiscount != null) {
            List<PriceInfoBean> priceTiers = product.bulkDiscount.priceTiers;

            for(int i = 0; i < priceTiers.size(); i++) {
                // Each tier is checked in its own try; a tier whose calculation throws is logged
                // and the next one is checked.
                try {
                    PriceInfoBean priceInfoBean = priceTiers.get(i);
                    int selectedQuantity = product.mrp;
                    int currentLimit = NumberUtils.parseIntOrZero(priceInfoBean.minQuantity);
                    if (selectedQuantity < currentLimit) {
                        PriceInfoBean previousPriceInfoBean = priceTiers.get(i-1);
                        int currentPrice = NumberUtils.parseIntOrZero(priceInfoBean.price);
                        int previousPrice = NumberUtils.parseIntOrZero(previousPriceInfoBean.price);
                        // Integer percent drop from the previous tier, truncated: 200 to 180 gives
                        // 10, and 200 to 185 gives 7.
                        int discountPercent = (100*(previousPrice - currentPrice))/previousPrice;
                        if(discountPercent > 0) {
                            return "If you buy " + priceInfoBean.minQuantity + " quantity you will get discount of " + discountPercent + "%";
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Only products with a variant list or a single variant get the bulk-discount message; others
     * keep it hidden.
     */
    private void bindBulkDiscount(ChildViewHolder holder, CartProductBean product) {

        // Should handle logic of display based upon whether its a variant product or not
        if (!AppUtils2.isNotEmpty(product.variants) && !AppUtils2.isNotEmpty(product.variant)) {
            holder.tvBulkDiscountMessage.setVisibility(View.GONE);

        } else {
            String bulkDiscountMessage = getBulkDiscountMessage(product);
            if (AppUtils2.isNotEmpty(bulkDiscountMessage)) {
                holder.tvBulkDiscountMessage.setVisibility(View.VISIBLE);
                holder.tvBulkDiscountMessage.setText(bulkDiscountMessage);
            } else {
                holder.tvBulkDiscountMessage.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Collapsed rows hide both control areas. Expanded rows show either the single quantity
     * stepper, for a product without variants and only when editing is not enabled, or a freshly
     * built list of per-variant rows.
     */
    private void bindVariants(GroupViewHolder holder, CartProductBean product, final boolean isExpanded) {
        if (!isExpanded) {
            holder.variantInfoLayout.setVisibility(View.GONE);
            holder.parentQuantityLayout.setVisibility(View.GONE);
        } else {
            ArrayList<CartProductVariantBean> lists = product.variants;
            if (!AppUtils2.isNotEmpty(lists) && !AppUtils2.isNotEmpty(product.variant)) {
                //Expanded but no variant in product list
                if (isEnableEdit) {
                    holder.parentQuantityLayout.setVisibility(View.GONE);
                } else {
                    holder.parentQuantityLayout.setVisibility(View.VISIBLE);
                }
                holder.variantInfoLayout.setVisibility(View.GONE);

            } else {
                holder.variantInfoLayout.setVisibility(View.VISIBLE);
                holder.parentQuantityLayout.setVisibility(View.GONE);
                // Cleared first because the recycled layout may still hold another product's
                // variant rows.
                holder.variantInfoLayout.removeAllViews();

                // A variant list wins; otherwise the single variant counts only if its details are
                // non-empty, giving zero rows when they are empty.
                int productItemsCount = AppUtils2.isNotEmpty(lists) ? lists.size() : (AppUtils2.isNotEmpty(product.variant.details) ? 1 : 0);
                for (int vi = 0; vi < productItemsCount; vi++) {
                    CartProductVariantBean variant = AppUtils2.isNotEmpty(lists) ? lists.get(vi) : (AppUtils2.isNotEmpty(product.variant.details) ? product.variant : null);
                    View view = cartActivity.getLayoutInflater().inflate(R.layout.bulk_variant_info, holder.variantInfoLayout, false);

                    // Without bulk-discount data the remove cross and its divider views are
                    // hidden.
                    if (!AppUtils2.isNotEmpty(product.bulkDiscount)) {
                        view.findViewById(R.id.img_cart_variant_cross).setVisibility(View.GONE);
                        view.findViewById(R.id.lower_view).setVisibility(View.GONE);
                        view.findViewById(R.id.upper_view).setVisibility(View.GONE);
                    }

                    final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
                    final CustomEditText etQuantity = (CustomEditText) view.findViewById(R.id.tv_quantity);
                    final TextView tvMinus = (TextView) view.findViewById(R.id.tv_minus);
                    final TextView tvPlus = (TextView) view.findViewById(R.id.tv_plus);
                    View llQuantity = view.findViewById(R.id.ll_quantity);
                    if (isEnableEdit) {
                        llQuantity.setVisibility(View.GONE);
                    } else {
                        llQuantity.setVisibility(View.VISIBLE);
                    }

                    etQuantity.setText(variant.variantName);
                    etQuantity.setTag(variant);
                    // Done on the keyboard clears focus, which fires the focus listener below to
                    // submit the quantity.
                    etQuantity.setOnEditorActionListener((v, actionId, event) -> handleImeDone(etQuantity, v, actionId, event));


                    etQuantity.setOnFocusChangeListener((v, hasFocus) -> onQuantityFocusLost(product, etQuantity, progressBar, tvMinus, tvPlus, v, hasFocus));


                    tvPlus.setTag(variant);
                    tvPlus.setOnClickListener(v -> increaseVariantQuantityFromFocus(this, product, etQuantity, progressBar, tvMinus, tvPlus, v));

                    tvMinus.setTag(variant);
                    tvMinus.setOnClickListener(v -> decreaseVariantQuantityFromFocus(this, product, etQuantity, progressBar, tvMinus, tvPlus, v));

                    ImageView imgRemove = (ImageView) view.findViewById(R.id.img_cart_variant_cross);
                    // The cross stores the variant's colorName, which onVariantRemove reads back
                    // to identify the variant.
                    imgRemove.setTag(variant.colorName);
                    imgRemove.setOnClickListener(v -> onVariantRemove(product, v));

                    // Each attribute becomes its own TextView with a bold key, added before the
                    // variant's controls row so the attributes appear above it.
                    for (Map.Entry<String, String> entry : variant.details.getAttributes().entrySet()) {

                        TextView tv = new TextView(cartActivity);
                        tv.setText(Html.fromHtml("<b>" + entry.getKey() + ":</b> "+ entry.getValue()));
                        holder.variantInfoLayout.addView(tv);
                    }

                    holder.variantInfoLayout.addView(view);
                    // A variant flagged isSelected by a pending request keeps its spinner and
                    // disabled steppers across rebinds.
                    if (variant.isSelected) {
                        etQuantity.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        tvPlus.setEnabled(false);
                        tvMinus.setEnabled(false);
                    } else {
                        etQuantity.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        tvPlus.setEnabled(true);
                        tvMinus.setEnabled(true);
                    }

                    int selectedQuantity = NumberUtils.parseIntOrZero(variant.variantName);


                    //Quantity should not be decreased below the lower limit
                    if (selectedQuantity <= product.quantity && product.mrp <= product.quantity) {
                        // Minus is disabled only when both the variant's quantity and the
                        // product's mrp are at or below the quantity lower limit; this overrides
                        // the enabled state set just above.
                        tvMinus.setEnabled(false);
                        tvMinus.setAlpha(0.2f);
                    } else {
                        tvMinus.setEnabled(true);
                        tvMinus.setAlpha(1f);
                    }

                }



            }
        }
    }

}
