/*
 * Binds a list of DynamicProductBean entries into fixed-width tiles inflated from
 * item_gallery_dynamic_products_category. The constructor fixes the tile width from the category
 * type and scans every product's badges once, which sets two list-wide flags. For each tile,
 * bindProduct picks one of three layouts from the product's image-url code and fills text, price
 * and discount views. It also loads the image and wires the click listener through HomeActivity.
 * Badges and the stock state are then applied for every branch, and the two flags collapse badge
 * areas when no product in the list uses them.
 */
package com.veldania.adapter.home;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.home.DynamicProductBean;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.ui.FilterUrlBuilder;

import java.util.List;

/**
 * The Activity passed in must be a HomeActivity, since every bind casts it to load images and
 * build click listeners.
 */
public class DynamicProductAdapter2 extends RecyclerView.Adapter<DynamicProductAdapter2.ProductViewHolder> {

    private Activity activity;
    private List<DynamicProductBean> products;
    /**
     * itemWidth is computed once in the constructor and applied to every tile's root layout;
     * categoryType selects the width and, for value 30, the category-style branch in bindProduct.
     */
    private int itemWidth, categoryType, sectionIndex;
    private String sectionName, pageName, sourceName;
    /**
     * Both flags are set by scanBadges from the list given to the constructor and are never
     * recomputed, so they describe that list for the adapter's whole lifetime.
     */
    private boolean hasTopBadge;
    private boolean hasBottomBadge;

    public DynamicProductAdapter2(Activity activity, List<DynamicProductBean> itemList, int categoryType,
                                  int sectionIndex, String sectionName, String pageName, String sourceName) {
        this.activity = activity;
        this.products = itemList;
        this.categoryType = categoryType;
        this.sectionIndex = sectionIndex;
        this.sectionName = sectionName;
        this.pageName = pageName;
        this.sourceName = sourceName;

        this.hasTopBadge = false;
        this.hasBottomBadge = false;

        // Type 102 passes 2.0 to getBlockWidth and every other type passes 2.5, so type 102 tiles
        // get a different width from the same helper.
        if (categoryType == 102) {
            itemWidth = AppUtils.getBlockWidth(activity, 2.0f);
        } else {
            itemWidth = AppUtils.getBlockWidth(activity, 2.5f);
        }

        // Must run after the flags are reset above, because scanBadges only ever sets them to
        // true.
        scanBadges(itemList);
    }

    // Remembers whether any product carries a badge at position 1 or beyond position 1
    private void scanBadges(List<DynamicProductBean> items) {
        for (DynamicProductBean product : items) {
            for (BadgesInfo badge : product.badges) {
                // The top check compares the text "1" ignoring case, while the bottom check parses
                // the position, so one badge sets at most one flag. A single badged product
                // anywhere in the list is enough to keep that badge area for all tiles.
                if ("1".equalsIgnoreCase(badge.position)) hasTopBadge = true;
                if (NumberUtils.parseIntOrZero(badge.position) > 1) hasBottomBadge = true;
            }
        }
    }

    /**
     * Caches the views of one tile, looked up once by id when the holder is created.
     */
    protected static class ProductViewHolder extends RecyclerView.ViewHolder {
        private ImageView productImage, defaultImage;
        private TextView categoryName, categoryMessage, firstPrice, finalPrice, productName;
        private View mainLayout;
        private RelativeLayout rootLayout, priceLayout;
        private TextView outOfStockText, discountText, badgeTwoText, badgeThreeText, superPrice;
        private LinearLayout featureIconLayout;
        private ImageView badgeOne, badgeTwo, badgeThree;

        ProductViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_main);
            outOfStockText = itemView.findViewById(R.id.tv_out_of_stock);
            productImage = itemView.findViewById(R.id.image);
            defaultImage = itemView.findViewById(R.id.image_default);
            mainLayout = itemView.findViewById(R.id.ll_main);
            featureIconLayout = itemView.findViewById(R.id.rl_feature_icon);
            priceLayout = itemView.findViewById(R.id.rl_price);
            categoryName = itemView.findViewById(R.id.tv_catName);
            categoryMessage = itemView.findViewById(R.id.tv_categoryMessage);
            firstPrice = itemView.findViewById(R.id.tv_firstPrice);
            finalPrice = itemView.findViewById(R.id.tv_finalPrice);
            productName = itemView.findViewById(R.id.tv_productName);
            badgeOne = itemView.findViewById(R.id.img_position_one);
            badgeTwo = itemView.findViewById(R.id.img_position_two);
            badgeThree = itemView.findViewById(R.id.img_position_three);
            badgeTwoText = itemView.findViewById(R.id.tv_position_two);
            badgeThreeText = itemView.findViewById(R.id.tv_position_three);
            superPrice = itemView.findViewById(R.id.tv_superPrice);
            discountText = itemView.findViewById(R.id.tv_discount);
        }
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        bindProduct(holder, position);
    }

    /**
     * Hides all three slots first so a recycled holder never keeps badges from the product it
     * showed before, then walks the badges in order. Position 1 fills the top slot, and positions
     * 2 and 3 share the side slot. When several badges target one slot the last in the list wins;
     * positions "2" then "3" leave the side slot showing the position-3 badge.
     */
    private void applyBadges(ProductViewHolder holder, DynamicProductBean product) {
        toggleTopBadge(holder, false, null);
        toggleSideBadge(holder, false, null);
        toggleBottomBadge(holder, false, null);

        if (AppUtils2.isNotEmpty(product) && AppUtils2.isNotEmpty(product.badges)) {
            for (int i = 0; i < product.badges.size(); i++) {
                BadgesInfo badge = product.badges.get(i);

                if (NumberUtils.parseIntOrZero(badge.position) == 1) {
                    toggleTopBadge(holder, true, badge.imageIdentifier);
                } else if (NumberUtils.parseIntOrZero(badge.position) == 2 ||
                        NumberUtils.parseIntOrZero(badge.position) == 3) {
                    toggleSideBadge(holder, true, badge.imageIdentifier);
                }
            }
        }
    }

    /**
     * Hides with INVISIBLE, which keeps the badge's space; bindProduct later switches it to GONE
     * when no product in the list has a top badge.
     */
    private void toggleTopBadge(ProductViewHolder holder, boolean isVisible, String badgeIdentifier) {
        if (isVisible) {
            holder.badgeOne.setVisibility(View.VISIBLE);
            holder.badgeOne.setImageResource(FilterUrlBuilder.getBadgeResource(badgeIdentifier));
        } else {
            holder.badgeOne.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike the other two slots, this one hides with GONE, so a hidden bottom badge takes no
     * space.
     */
    private void toggleBottomBadge(ProductViewHolder holder, boolean isVisible, String badgeIdentifier) {
        if (isVisible) {
            holder.badgeThree.setVisibility(View.VISIBLE);
            holder.badgeThreeText.setVisibility(View.VISIBLE);
            holder.badgeThreeText.setText(FilterUrlBuilder.getBadgeLabel(badgeIdentifier));
            holder.badgeThree.setImageResource(FilterUrlBuilder.getBadgeResource(badgeIdentifier));
        } else {
            holder.badgeThree.setVisibility(View.GONE);
            holder.badgeThreeText.setVisibility(View.GONE);
        }
    }

    /**
     * The label text and the image both come from the same identifier through FilterUrlBuilder; it
     * hides with INVISIBLE, so the slot keeps its space.
     */
    private void toggleSideBadge(ProductViewHolder holder, boolean isVisible, String badgeIdentifier) {
        if (isVisible) {
            holder.badgeTwo.setVisibility(View.VISIBLE);
            holder.badgeTwoText.setVisibility(View.VISIBLE);
            holder.badgeTwoText.setText(FilterUrlBuilder.getBadgeLabel(badgeIdentifier));
            holder.badgeTwo.setImageResource(FilterUrlBuilder.getBadgeResource(badgeIdentifier));
        } else {
            holder.badgeTwo.setVisibility(View.INVISIBLE);
            holder.badgeTwoText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills one tile in four stages: the width, one of three content branches, the badges, then
     * the stock state and the badge-area collapse. The branch is chosen from getImageUrl, which
     * must be non-null because equalsIgnoreCase is called on it.
     */
    private void bindProduct(ProductViewHolder holder, int position) {
        // The width is written into the existing layout params on every bind, so recycled holders
        // also get the adapter's width.
        holder.rootLayout.getLayoutParams().width = itemWidth;

        // Only category type 30 with code C, A or Z (any case) takes this branch. Code P takes the
        // price branch whatever the type, and everything else falls to the last branch, including
        // C, A or Z under other types.
        if (categoryType == 30 &&
                (products.get(position).getImageUrl().equalsIgnoreCase("C") ||
                        products.get(position).getImageUrl().equalsIgnoreCase("A") ||
                        products.get(position).getImageUrl().equalsIgnoreCase("Z"))) {

            Log.d("TAG", "type1: " + categoryType);
            if (AppUtils2.isNotEmpty(products.get(position).getBrand())) {
                holder.categoryName.setText(products.get(position).getBrand());
            } else if (AppUtils2.isNotEmpty(products.get(position).getDescription())) {
                holder.categoryName.setText(products.get(position).getDescription());
            }

            // A label of "0" hides the discount view, though its text is still set to "0% off";
            // any other label, such as "15", shows "15% off".
            if (AppUtils2.isNotEmpty(products.get(position).getLabel())) {
                if (products.get(position).getLabel().equals("0")) {
                    holder.discountText.setVisibility(View.GONE);
                } else {
                    holder.discountText.setVisibility(View.VISIBLE);
                }
                holder.discountText.setText(products.get(position).getLabel() + "% off");
            } else {
                holder.discountText.setVisibility(View.GONE);
            }

            holder.categoryName.setVisibility(View.VISIBLE);
            holder.productName.setVisibility(View.GONE);
            holder.priceLayout.setVisibility(View.GONE);

            if (AppUtils2.isNotEmpty(products.get(position).getShipping())) {
                holder.categoryMessage.setText(products.get(position).getShipping());
            }

            // The metadata, image load and click listener are built the same way in all three
            // branches, from the price, description, category, name, rating, brand and subtitle of
            // the product at this position.
            String metadata = AppUtils2.buildProductDescription(products.get(position).getPrice(), position,
                    products.get(position).getDescription(), products.get(position).getCategory());
            ((HomeActivity) activity).loadImageWithCallback(products.get(position).getName(), holder.productImage, metadata, sourceName, pageName,
                    holder.defaultImage, null);
            holder.mainLayout.setOnClickListener(((HomeActivity) activity).createObjectClickListener(products.get(position).getImageUrl(),
                    NumberUtils.parseIntOrZero(products.get(position).getPrice()),
                    products.get(position).getRating(), sectionIndex, sectionName, position, products.get(position).getBrand(), pageName, sourceName,
                    products.get(position).getSubtitle()));

        } else if (products.get(position).getImageUrl().equalsIgnoreCase("P")) {
            Log.d("TAG", "type2: " + categoryType);
            holder.productName.setText(products.get(position).getDescription());
            holder.categoryMessage.setVisibility(View.GONE);
            holder.categoryName.setVisibility(View.GONE);
            holder.productName.setVisibility(View.VISIBLE);

            // The four prices are parsed from the seller-name, thumbnail, return-policy and promo
            // fields; an empty field gives 0.
            int actualPrice = AppUtils2.isNotEmpty(products.get(position).getSellerName()) ?
                    NumberUtils.parseIntOrZero(products.get(position).getSellerName()) : 0;
            int currentPrice = AppUtils2.isNotEmpty(products.get(position).getThumbnail()) ?
                    NumberUtils.parseIntOrZero(products.get(position).getThumbnail()) : 0;
            int secondaryPrice = AppUtils2.isNotEmpty(products.get(position).getReturnPolicy()) ?
                    NumberUtils.parseIntOrZero(products.get(position).getReturnPolicy()) : 0;
            int superPrice = AppUtils2.isNotEmpty(products.get(position).getPromo()) ?
                    NumberUtils.parseIntOrZero(products.get(position).getPromo()) : 0;

            DynamicProductBean product = products.get(position);

            // The middle price view is passed as null, so only firstPrice and finalPrice receive
            // text here.
            AppUtils2.setPriceTexts(activity, actualPrice, currentPrice, secondaryPrice,
                    holder.firstPrice, null, holder.finalPrice);

            // Quantity 1 adds the super price, shown with the rupee sign and thousands formatting,
            // and strikes through finalPrice in normal weight. Any other quantity hides the super
            // price and makes finalPrice bold.
            if (product.quantity == 1) {
                holder.superPrice.setText("₹" + AppUtils2.formatThousands(superPrice));
                holder.superPrice.setVisibility(View.VISIBLE);
                holder.finalPrice.setTypeface(null, Typeface.NORMAL);
                holder.finalPrice.setPaintFlags(holder.finalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.superPrice.setVisibility(View.GONE);
                holder.finalPrice.setTypeface(null, Typeface.BOLD);
            }

            int finalDiscount;
            // Both helpers return an array whose element 1 is used as the discount percent,
            // truncated to int; the override variant also takes the super price into account.
            if (product.quantity == 1) {
                finalDiscount = (int) AppUtils2.calculateDiscountWithOverride(
                        actualPrice, currentPrice, secondaryPrice, superPrice)[1];
            } else {
                finalDiscount = (int) AppUtils2.calculateDiscount(actualPrice, currentPrice, secondaryPrice)[1];
            }

            // Quantity 1 with a super price of 0 or less always shows "100% off", ahead of the
            // computed discount; an empty promo field gives superPrice 0 and therefore "100% off".
            // Otherwise a discount of 0 or less hides the view.
            if (product.quantity == 1 && superPrice <= 0) {
                holder.discountText.setText("100% off");
                holder.discountText.setVisibility(View.VISIBLE);
            } else if (finalDiscount > 0) {
                holder.discountText.setText(finalDiscount + "% off");
                holder.discountText.setVisibility(View.VISIBLE);
            } else {
                holder.discountText.setVisibility(View.GONE);
            }

            String metadata = AppUtils2.buildProductDescription(products.get(position).getPrice(), position,
                    products.get(position).getDescription(), products.get(position).getCategory());
            ((HomeActivity) activity).loadImageWithCallback(products.get(position).getName(), holder.productImage, metadata, sourceName, pageName,
                    holder.defaultImage, null);
            holder.mainLayout.setOnClickListener(((HomeActivity) activity).createObjectClickListener(products.get(position).getImageUrl(),
                    NumberUtils.parseIntOrZero(products.get(position).getPrice()),
                    products.get(position).getRating(), sectionIndex, sectionName, position, products.get(position).getBrand(), pageName, sourceName,
                    products.get(position).getSubtitle()));

        } else {
            // Fallback branch: unlike the first branch, a label of "0" is shown as "0% off",
            // because only emptiness is tested.
            Log.d("TAG", "type3: " + categoryType);
            holder.categoryName.setVisibility(View.GONE);
            holder.productName.setVisibility(View.VISIBLE);
            holder.categoryMessage.setVisibility(View.GONE);

            if (AppUtils2.isNotEmpty(products.get(position).getBrand())) {
                holder.productName.setText(products.get(position).getBrand());
            } else if (AppUtils2.isNotEmpty(products.get(position).getDescription())) {
                holder.productName.setText(products.get(position).getDescription());
            }

            if (AppUtils2.isNotEmpty(products.get(position).getLabel())) {
                holder.discountText.setVisibility(View.VISIBLE);
                holder.discountText.setText(products.get(position).getLabel() + "% off");
            } else {
                holder.discountText.setVisibility(View.GONE);
            }

            String metadata = AppUtils2.buildProductDescription(products.get(position).getPrice(), position,
                    products.get(position).getDescription(), products.get(position).getCategory());
            ((HomeActivity) activity).loadImageWithCallback(products.get(position).getName(), holder.productImage, metadata, sourceName, pageName,
                    holder.defaultImage, null);
            holder.mainLayout.setOnClickListener(((HomeActivity) activity).createObjectClickListener(products.get(position).getImageUrl(),
                    NumberUtils.parseIntOrZero(products.get(position).getPrice()),
                    products.get(position).getRating(), sectionIndex, sectionName, position, products.get(position).getBrand(), pageName, sourceName,
                    products.get(position).getSubtitle()));
        }

        // Runs after every branch, so the badge slots are reset and refilled on each bind
        // whichever layout was chosen.
        applyBadges(holder, products.get(position));

        // Grey out products whose stock is zero
        if (AppUtils2.isNotEmpty(products.get(position).getStock()) &&
                NumberUtils.parseIntOrZero(products.get(position).getStock()) == 0) {
            holder.rootLayout.setBackgroundResource(R.color.gray);
            holder.rootLayout.setAlpha((float) 0.5);
            holder.outOfStockText.setVisibility(View.VISIBLE);
        } else {
            holder.rootLayout.setAlpha((float) 1.0);
            holder.rootLayout.setBackgroundResource(R.color.transparent);
            holder.outOfStockText.setVisibility(View.GONE);
        }

        // Runs after applyBadges so the list-wide flags override it. With no top badge in the
        // list, the slot collapses with GONE instead of staying INVISIBLE, and the feature icon
        // row is hidden when no badge sits above position 1. Because the flags never change, every
        // tile in the list gets the same result.
        try {
            if (!hasTopBadge) {
                holder.badgeOne.setVisibility(View.GONE);
            }
            if (!hasBottomBadge) {
                holder.featureIconLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The returned view type is discarded; every position uses the same layout.
        getItemViewType(viewType);
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_gallery_dynamic_products_category, parent, false);
        return new ProductViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, as size is called on it directly.
        return products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }
}
