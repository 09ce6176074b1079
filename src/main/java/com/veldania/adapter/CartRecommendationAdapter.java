/*
 * Binds each WishlistBean to a card of fixed width that shows the image, name, prices and an
 * off-percent badge, and opens the product details screen when the info area is tapped. The
 * buy-now button fetches the product's variants through PLPNetworkUtils. When the first option
 * group has variants, a ProductVariantDialog collects a choice; otherwise the item goes straight
 * to CartUtils.addToCart with this adapter as the GetCartListener. The cart callbacks clear the
 * row's isAddingToCart flag, refresh the list, dismiss the shared loading dialog and, unless the
 * call came from the mini cart, pass the result on to the listener given at construction. setPrice
 * fills the listPrice, price and thirdPrice fields, which binding then reads for the discount, so
 * those fields only ever hold the values of the row bound last.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.pdp.ProductVariants;
import com.veldania.bean.PLP.ProductBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.listener.AddToCartInterface;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.AppConfig;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.ProductVariantDialog;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.WordUtils;
import com.veldania.view.LoadingDialog;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CartRecommendationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, GetCartListener {

    /**
     * Card width in pixels from CommonUtils.getHomePageBlockWidth with factor 2.2; it is computed
     * once in the constructor and applied to every bound card's parent layout.
     */
    private int screenWidth;

    private boolean hasPromotion = false;

    /**
     * Held by reference rather than copied: updateList appends to it, and the cart callbacks find
     * entries in it by position to clear their flag.
     */
    private ArrayList<WishlistBean> wishlist;
    private Activity activity;
    private ImageLoader imageLoader;
    /**
     * Receives the cart result after this adapter has done its own handling, always with position
     * -1 and both flags false.
     */
    private GetCartListener getWishlistListener;
    /**
     * Scratch values for the row being bound, written by setPrice and read straight after for the
     * discount badge; they are not per-row state.
     */
    private int listPrice;
    private int price;
    private int thirdPrice;
    /**
     * Shown just before addToCart and dismissed in onGetCartResponse or onGetCartError.
     */
    private LoadingDialog mProgress;

    /**
     * isPositionHeader compares against this, so only position 0 counts as the header position.
     */
    static final int HEADER = 0;

    /**
     * Takes the image loader from the Volley singleton, so all cards share one loader.
     */
    public CartRecommendationAdapter(Activity activity, ArrayList<WishlistBean> wishlist, GetCartListener getWishlistListener) {
        super();
        this.activity = activity;
        this.wishlist = wishlist;
        this.getWishlistListener = getWishlistListener;
        this.imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
        screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.2f);


    }

    /**
     * Returns the live backing list, so changes the caller makes to it show up in this adapter.
     */
    public ArrayList<WishlistBean> getList() {
        return wishlist;
    }

    /**
     * Appends the given items only when the list is non-empty and swaps in the new activity; no
     * notify call is made here, so bound rows change only on the next refresh.
     */
    public void updateList(Activity activity, ArrayList<WishlistBean> wishlist, boolean hasPromotion) {
        // Sticky flag: once true it stays true, even if a later call passes false.
        if(!this.hasPromotion)
        this.hasPromotion = hasPromotion;

        if (AppUtils2.isNotEmpty(wishlist))
            this.wishlist.addAll(wishlist);

        // Toasts, dialogs, openPDP and the cart calls all use this field, so they switch to the
        // new activity from here on.
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If inflation throws, the exception is logged and null is returned to the RecyclerView.
        try {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_recommendation, parent, false);

                ItemViewHolder itemViewHolder = new ItemViewHolder(v);
                return itemViewHolder;


        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // The width is set before the empty-bean check, so even a skipped row keeps the card
            // width.
            if (holder instanceof ItemViewHolder) {
                    ((ItemViewHolder) holder).parent.getLayoutParams().width = screenWidth;

                final WishlistBean wishlistBean = wishlist.get(position);

                        // Beans that AppUtils2.isNotEmpty rejects leave the holder showing
                        // whatever the recycled view last held.
                        if (!AppUtils2.isNotEmpty(wishlistBean))
                            return;


                        ItemViewHolder itemHolder = (ItemViewHolder) holder;
                        // Defaults to empty, so the image request still runs when the bean has no
                        // icon path.
                        String imageUrl = "";
                        try {
                            if (wishlistBean.imageBean != null && wishlistBean.imageBean.iconImagePath != null)
                                imageUrl = wishlistBean.imageBean.iconImagePath.trim();
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        // Clearing the drawable before the request stops a recycled card from
                        // showing the previous product's image while the new one loads.
                        itemHolder.imgProductImage.setImageDrawable(null);
                        itemHolder.imgProductImage.setTag(wishlistBean);
                        imageLoader.get(imageUrl, ImageLoader.getImageListener(itemHolder.imgProductImage,
                                R.drawable.loading_icon, R.drawable.loading_icon));
                        try {
                            // A null name throws here; the exception is logged and the recycled
                            // text stays.
                            itemHolder.tvProductName.setText(WordUtils.capitalize(wishlistBean.name.toLowerCase()));
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        itemHolder.llProductInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openPDP(wishlistBean);
                            }
                        });
                        // Must run before the discount line, because it fills the listPrice, price
                        // and thirdPrice fields that calculateDiscount reads.
                        setPrice(wishlistBean, holder);

                        // Index 1 of calculateDiscount's result is cast to int. A value above zero
                        // shows as, for example, "25% Off"; zero or less hides the badge.
                        int discountPercentage = (int) AppUtils2.calculateDiscount(listPrice, price, thirdPrice)[1];
                        if (discountPercentage > 0) {
                            itemHolder.tvOfferPercent.setText(discountPercentage +
                                    "% Off");
                            itemHolder.tvOfferPercent.setVisibility(

                                    View.VISIBLE);
                        } else
                            itemHolder.tvOfferPercent.setVisibility(View.GONE);

                        // The click handler reads the bean back from this tag rather than from the
                        // bound variable.
                        itemHolder.tvBuyNow.setTag(wishlistBean);

                        itemHolder.tvBuyNow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // With no network, the tap ends with a toast before any request is
                                // made.
                                if (!AppUtils2.isNetworkAvailable(activity)) {
                                    Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                final WishlistBean product = (WishlistBean) view.getTag();

                                if (AppUtils2.isNotEmpty(product)) {
                                    // Variants are fetched on each tap, and the response decides
                                    // whether to ask for options or add directly.
                                    PLPNetworkUtils.getInstance(activity).getProductVariant(activity, product.product_id, new VolleyListener() {
                                        @Override
                                        public void onResponse(VolleyResponse response) {

                                            ProductVariants mProductVariant = (ProductVariants) response;
                                            try {
                                                // Products with variants need an option picked before adding to cart
                                                if (AppUtils2.isNotEmpty(mProductVariant) &&
                                                        AppUtils2.isNotEmpty(mProductVariant.productOptionsList) && mProductVariant.productOptionsList.size() > 0 &&
                                                        AppUtils2.isNotEmpty(mProductVariant.productOptionsList.get(0)) &&
                                                        AppUtils2.isNotEmpty(mProductVariant.productOptionsList.get(0).variants)) {
                                                    // Built only to feed ProductVariantDialog: the id,
                                                    // name, the three prices and the icon path are
                                                    // copied from the wishlist entry.
                                                    ProductBean mPupularProduct = new ProductBean();
                                                    mPupularProduct.productId = product.product_id;
                                                    mPupularProduct.productName = product.name;
                                                    mPupularProduct.listPrice = product.list_price;
                                                    mPupularProduct.price = product.price;
                                                    mPupularProduct.thirdPrice = product.third_price;

                                                    try {
                                                        // A missing imageBean throws here; the error is
                                                        // printed and the dialog gets the product without an
                                                        // image.
                                                        mPupularProduct.imageUrl = product.imageBean.iconImagePath;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    mPupularProduct.productVariants = mProductVariant;

                                                    new ProductVariantDialog(activity, mPupularProduct,
                                                            new AddToCartInterface() {
                                                                @Override
                                                                public void addProduct(JSONObject selectedOptionsId) {
                                                                    // A selection that AppUtils2.isNotEmpty rejects adds
                                                                    // nothing and shows no progress.
                                                                    if (AppUtils2.isNotEmpty(selectedOptionsId)) {
                                                                        mProgress = LoadingDialog.show(activity, "", "");
                                                                        // position is the index captured when this card was
                                                                        // bound, and the cart callbacks use it to clear
                                                                        // isAddingToCart.
                                                                        addToCart(product, position, selectedOptionsId);
                                                                    }
                                                                }
                                                            }).showDialog(mPupularProduct.productVariants);
                                                } else {
                                                    // Products with no variant options are added
                                                    // directly, with null selected options.
                                                    mProgress = LoadingDialog.show(activity, "", "");
                                                    addToCart(product, position, null);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            // A failed variant request only shows a toast; nothing
                                            // is added and no progress dialog was opened.
                                            Toast.makeText(activity, R.string.error_server, Toast.LENGTH_LONG).show();

                                        }
                                    });

                                } else
                                    Toast.makeText(activity, "Product NULL", Toast.LENGTH_LONG).show();
                            }
                        });

                    }



        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * Adds one unit of the product. isAddingToCart is raised before the request and lowered by
     * onGetCartResponse or onGetCartError, which use the position passed along. The other
     * CartUtils arguments are fixed, among them a fixed source label and the grid view mode name.
     */
    private void addToCart(WishlistBean product, int position, JSONObject variantId) {

        CartProductBean cartProductBean = new CartProductBean();
        cartProductBean.product_id = product.product_id;
        cartProductBean.quantity = 1;
        cartProductBean.selectedOptionsId = variantId;

        product.isAddingToCart = true;
        CartUtils.addToCart(activity, this, cartProductBean, null, true, position, false, 0, "Product List - Cart Addition", AppConfig.ViewMode.GRID_VIEW.name());
    }

    private boolean isPositionHeader(int position) {
        return position == HEADER;
    }

    private boolean isPositionFooter(int position) {
        return false;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return wishlist != null ? wishlist.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever earlier items shift.
        return position;
    }

    @Override
    public void onClick(final View view) {
        // Acts only on the product image id; that view's tag holds the WishlistBean set during
        // binding.
        switch (view.getId()) {
            case R.id.img_product_image:
                openPDP((WishlistBean) view.getTag());
                break;


        }
    }


    /**
     * Each price field is reset to 0 before parsing, so a missing or blank value on this row never
     * keeps the previous row's number.
     */
    private void setPrice(final WishlistBean wishlistBean, RecyclerView.ViewHolder holder) {
        listPrice = 0;
        ItemViewHolder itemHolder = (ItemViewHolder)holder;
        if (wishlistBean != null && wishlistBean.list_price != null && !wishlistBean.list_price.equals(""))
            try {
                listPrice = NumberUtils.parseIntOrZero(wishlistBean.list_price);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        price = 0;
        if (wishlistBean != null && wishlistBean.price != null && !wishlistBean.price.equals(""))
            try {
                price = NumberUtils.parseIntOrZero(wishlistBean.price);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        thirdPrice = 0;
        if (wishlistBean != null && wishlistBean.third_price != null && !wishlistBean.third_price.equals(""))
            try {
                thirdPrice = NumberUtils.parseIntOrZero(wishlistBean.third_price);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        AppUtils2.setPriceTexts(activity, listPrice, price, thirdPrice, itemHolder.tvFirstPrice, itemHolder.tvSecondPrice, itemHolder.tvThirdPrice);
        // A hidden second price is switched to INVISIBLE so it still takes up its space and the
        // cards keep the same layout.
        if (itemHolder.tvSecondPrice.getVisibility() == View.GONE) {
            itemHolder.tvSecondPrice.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * With the flag set, the three promotion views start INVISIBLE and become visible only when
     * the bean has a wishlistProductPromotion. They are then filled with the funded amount after
     * the rupee symbol and the validTill text. Without the flag they are GONE and take no space.
     */
    private void setSellerDiscountUI(ItemViewHolder holder, WishlistBean wishlistBean, boolean hasSellerDiscount) {
        if(hasSellerDiscount) {
            holder.llExtraDiscount.setVisibility(View.INVISIBLE);
            holder.tvDiscountAmount.setVisibility(View.INVISIBLE);
            holder.tvTextExpire.setVisibility(View.INVISIBLE);
        if (AppUtils2.isNotEmpty(wishlistBean) && AppUtils2.isNotEmpty(wishlistBean.wishlistProductPromotion)) {
            holder.llExtraDiscount.setVisibility(View.VISIBLE);
            // Html.fromHtml renders the bold and orange font tags inside the TextView.
            holder.tvDiscountAmount.setText(Html.fromHtml("<b>Get <font color=\"#FB760B\">" + activity.getString(R.string.rupee_symbol) + wishlistBean.wishlistProductPromotion.totalPreDiscountFundedByMc + "</font> Extra Discount</b>"));
            holder.tvDiscountAmount.setVisibility(View.VISIBLE);
            holder.tvTextExpire.setText("(Expires on " + wishlistBean.wishlistProductPromotion.validTill + ")");
            holder.tvTextExpire.setVisibility(View.VISIBLE);
        }
    }else   {
            holder.llExtraDiscount.setVisibility(View.GONE);
            holder.tvDiscountAmount.setVisibility(View.GONE);
            holder.tvTextExpire.setVisibility(View.GONE);
        }

    }


    /**
     * Looks up each card view once by id; parent is the layout whose width onBindViewHolder sets.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        protected ImageView imgProductImage, imgAddToWishlist;
        protected LinearLayout llProductInfo;
        protected TextView tvProductName, tvFirstPrice, tvSecondPrice, tvThirdPrice, tvOfferPercent;
        protected ProgressBar pbAddToWishlist, pbAddtocart;
        protected RatingBar ratings;
        protected TextView tvBuyNow;
        protected View llExtraDiscount;
        protected TextView tvDiscountAmount;
        protected TextView tvTextExpire;
        protected View lineBottom;
        private RelativeLayout parent;

        public ItemViewHolder(View view) {

            super(view);
            imgProductImage = (ImageView) view.findViewById(R.id.img_product_image);
            tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
            tvFirstPrice = (TextView) view.findViewById(R.id.tv_first_price);
            tvSecondPrice = (TextView) view.findViewById(R.id.tv_second_price);
            tvThirdPrice = (TextView) view.findViewById(R.id.tv_third_price);
            tvOfferPercent = (TextView) view.findViewById(R.id.tv_offer_percent);
            imgAddToWishlist = (ImageView) view.findViewById(R.id.img_add_to_wishlist);
            pbAddToWishlist = (ProgressBar) view.findViewById(R.id.pb_add_to_wishlist);
            pbAddtocart = (ProgressBar) view.findViewById(R.id.pb_addtocart);
            llProductInfo = (LinearLayout) view.findViewById(R.id.ll_product_info);
            tvBuyNow = (TextView) view.findViewById(R.id.tv_buy_now);
            llExtraDiscount = (View) view.findViewById(R.id.ll_extra_discount);
            tvDiscountAmount = (TextView) view.findViewById(R.id.tv_discount_amount);
            tvTextExpire = (TextView) view.findViewById(R.id.tv_text_expire);
            lineBottom = (View) view.findViewById(R.id.line_bottom);
            parent = (RelativeLayout) view.findViewById(R.id.parent);
        }

    }

    /**
     * Holds a nested list laid out by a vertical LinearLayoutManager, with nested scrolling turned
     * off so it does not scroll separately from its outer list.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setNestedScrollingEnabled(false);


        }
    }

    /**
     * activity must be a VeldaniaBaseActivity, or the cast throws. Only the name and id are
     * passed to the details screen.
     */
    private void openPDP(WishlistBean product) {
        ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("product_name", product.name);
        bundle.putString("product_id", product.product_id);
        productDetailsFragment.setArguments(bundle);
        ((VeldaniaBaseActivity) activity).addFragment(productDetailsFragment, "default");
    }

    @Override
    public void onGetCartResponse(CartBean cartBean, int position, boolean isFailed, boolean isFromMiniCart) {
        try {
            wishlist.get(position).isAddingToCart = false;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Rebinds every card, not just the one at position, so the cleared flag is shown.
        notifyDataSetChanged();
        LoadingDialog.dismiss(mProgress);
        if (!isFromMiniCart)
            getWishlistListener.onGetCartResponse(cartBean, -1, false, false);
    }


    @Override
    public void onGetCartError(int position) {
        try {
            wishlist.get(position).isAddingToCart = false;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        notifyDataSetChanged();
        LoadingDialog.dismiss(mProgress);
    }
}
