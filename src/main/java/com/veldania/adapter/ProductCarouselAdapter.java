/*
 * Binds personalized product cards from a PersonalizeParentBean: each card gets a fixed width,
 * price and discount texts, up to two badge slots, an image and a click handler. The constructors
 * scan every product's badges once to set two flags that bindBadges then uses to collapse unused
 * badge slots on all cards alike. A click first reports the product through the tracker, then
 * picks a route from the context's class: product detail fragment, category or search routing, a
 * client-token or browser flow for global shopping, or finishing the current activity and
 * broadcasting "open_pdp". The two constructors differ only in whether tracker or source is set.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.cart.PaymentResultActivity;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.activities.order.ReturnDetailActivity;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.fragments.order.OrdersTabsFragment;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.network.ClientTokenManager;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.PersonalizeNetwork;
import com.veldania.utils.ui.DeepLinkRouter;
import com.veldania.utils.ui.FilterUrlBuilder;

import java.util.List;

public class ProductCarouselAdapter extends RecyclerView.Adapter<ProductCarouselAdapter.ProductViewHolder> {

    /**
     * Set once by analyseBadgePosition from all products; bindBadges uses them to hide a badge
     * slot on every card when no product in the carousel uses it, so cards stay aligned with each
     * other.
     */
    private boolean hasOneBadge = false;
    private boolean hasMultiBadge = false;
    private PersonalizeParentBean parentBean;
    private Context context;
    /**
     * Card width computed once per adapter with AppUtils.getBlockWidth for a 2.5 factor and
     * applied to every bound card's main layout.
     */
    private int itemWidth;
    /**
     * Only set by the tracker constructor; onProductClick overwrites its clickedProductId and
     * abFlag on each click before sending it, so the same object carries the last click.
     */
    private PersonalizeTrackerBean tracker;
    /**
     * Only set by the source constructor; the value "global_shopping" (any case) sends
     * HomeActivity clicks to the client-token or browser path instead of product pages.
     */
    private String source;

    public ProductCarouselAdapter(Context context, PersonalizeParentBean parentBean, PersonalizeTrackerBean tracker) {
        this.context = context;
        this.parentBean = parentBean;
        this.tracker = tracker;

        itemWidth = AppUtils.getBlockWidth(context, 2.5f);

        // Must run after parentBean is assigned, since it reads the product list to set the badge
        // flags.
        analyseBadgePosition();
    }

    /**
     * Looks up every child view once per inflated card so that binding a recycled card only sets
     * values.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
        private View priceLayout;
        private RelativeLayout mainLayout;
        private ImageView image, imageDefault, badgeOneIcon, badgeTwoIcon;
        private TextView categoryMessage, firstPrice, finalPrice, superPrice, discount, productName, badgeTwoText;
        private LinearLayout featureIconLayout;


        ProductViewHolder(View view) {
            super(view);
            priceLayout = view.findViewById(R.id.rl_price);
            mainLayout = view.findViewById(R.id.rl_main);
            image = view.findViewById(R.id.image);
            imageDefault = view.findViewById(R.id.image_default);
            featureIconLayout = view.findViewById(R.id.rl_feature_icon);
            categoryMessage = view.findViewById(R.id.tv_categoryMessage);
            firstPrice = view.findViewById(R.id.tv_firstPrice);
            finalPrice = view.findViewById(R.id.tv_finalPrice);
            superPrice = view.findViewById(R.id.tv_superPrice);
            productName = view.findViewById(R.id.tv_productName);
            discount = view.findViewById(R.id.tv_discount);

            badgeOneIcon = view.findViewById(R.id.img_position_one);
            badgeTwoIcon = view.findViewById(R.id.img_position_two);
            badgeTwoText = view.findViewById(R.id.tv_position_two);
        }
    }

    /**
     * Scans each badge of each product: a position equal to "1" (ignoring case) sets hasOneBadge,
     * and any position that parses above 1, such as "2" or "3", sets hasMultiBadge. Flags only go
     * from false to true, so one product with such a badge keeps that slot for the whole carousel;
     * products changed after construction are not rescanned.
     */
    private void analyseBadgePosition() {
        if (AppUtils2.isNotEmpty(parentBean)) {
            List<PersonalizeProductBean> products = parentBean.getProducts();
            if (AppUtils2.isNotEmpty(products)) {
                for (PersonalizeProductBean item : products) {
                    if (item.badgesInfo != null) {
                        for (BadgesInfo badgesInfo : item.badgesInfo) {
                            if("1".equalsIgnoreCase(badgesInfo.position)) {
                                hasOneBadge = true;
                            }
                            if(NumberUtils.parseIntOrZero(badgesInfo.position) > 1) {
                                hasMultiBadge = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the target first so a recycled card does not show the previous product's picture
     * while the new one loads; with a null path the view stays empty and the default image is left
     * as it is.
     */
    private void loadImage(String imagePath, ImageView imageView, final ImageView defaultImage) {
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(null);
        }
        if (imagePath == null) {
            return;
        }

        try {
            RequestManager.loadImageWithListener(context, imagePath, imageView, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide go on with its normal failure handling, and the
                    // default image stays visible.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The default image is hidden only once a real image has loaded; returning
                    // false still lets Glide put the drawable on the target.
                    defaultImage.setVisibility(View.GONE);
                    return false;
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Records the click with the tracker when one with a block name is present, then navigates
     * according to the concrete type of the context. A context that is none of the four activity
     * types tested here gets only the tracking call.
     */
    private void onProductClick(final PersonalizeProductBean bean, ProductViewHolder view, View itemView) {
        Bundle bundle = new Bundle();
        bundle.putString("product_name",bean.productName);
        bundle.putString("product_id",bean.productId);
        // The tracker is updated in place with this product before being sent, together with the
        // card's adapter position.
        if (AppUtils2.isNotEmpty(tracker) && AppUtils2.isNotEmpty(tracker.blockName)) {
            tracker.clickedProductId = bean.productId;
            tracker.abFlag = bean.abFlag;
            if (AppUtils2.isNotEmpty(tracker.clickedProductId))
                PersonalizeNetwork.getInstance().trackRecommendation(context, view.getAdapterPosition(), tracker);
        }

        if (context instanceof HomeActivity) {

            // Global shopping: a logged-in user (login_status_new) gets a client token requested
            // with the saved user_id and the product's seoName; otherwise seoName is opened in the
            // browser directly.
            if (AppUtils2.isNotEmpty(source) && "global_shopping".equalsIgnoreCase(source)) {

                if (PrefsHelper.getBoolean(context, "login_status_new", false)) {
                    String uIDNew = PrefsHelper.getString(context, "user_id", "");
                    ClientTokenManager.getInstance().requestClientToken(uIDNew, context,bean.seoName);

                } else {
                    AppUtils2.openInChrome(bean.seoName,context);
                }
            } else if ("view all".equalsIgnoreCase(bean.productName) || "view more".equalsIgnoreCase(bean.productName) || "see more".equalsIgnoreCase(bean.productName)) {

                // Cards named "view all", "view more" or "see more" (any case) route by objectType
                // and the objectID parsed to an int, with the breadcrumbs, instead of opening a
                // product page.
                new DeepLinkRouter().routeCategoryOrSearch((Activity) context,bean.objectType, null, NumberUtils.parseIntOrZero(bean.objectID),false, bean.breadcrumbs, bean.breadcrumbs,null);

            } else {
                // Default product case: the detail fragment receives product_name and product_id,
                // plus a MyOrders source tag when the orders tabs fragment is current; errors from
                // that lookup are only printed so navigation still happens.
                Fragment fragment = new ProductDetailFragment();
                try {
                    if (AppUtils2.getCurrentFragment((HomeActivity) context) instanceof OrdersTabsFragment)
                        bundle.putString("pdp_source_page_name", "MyOrders");

                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                fragment.setArguments(bundle);

                ((BaseActivity) context).addFragmentUnique(fragment, "product_detail");
            }
        } else if (context instanceof PaymentResultActivity) {
            ((PaymentResultActivity) context).finish();
            // From the payment result screen the activity is finished first, and the request goes
            // out as a local "open_pdp" broadcast carrying the same bundle tagged ThankYou, for a
            // receiver registered for that action.
            Intent intent = new Intent("open_pdp");
            bundle.putString("pdp_source_page_name", "ThankYou");
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else if (context instanceof OrderDetailsActivity) {
            ((OrderDetailsActivity) context).finish();
            // Same broadcast path as the payment result case, tagged OrderDetail.
            Intent intent = new Intent("open_pdp");
            bundle.putString("pdp_source_page_name", "OrderDetail");
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else if (context instanceof ReturnDetailActivity) {
            ((ReturnDetailActivity) context).finish();
            // Same broadcast path again, tagged ReturnDetail.
            Intent intent = new Intent("open_pdp");
            bundle.putString("pdp_source_page_name", "ReturnDetail");
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Both slots are reset to INVISIBLE first because holders are recycled and a card without
     * badges would otherwise keep the last product's icons. Each badge then fills slot one for
     * position 1 or slot two for position 2 or 3; when several badges target the same slot, the
     * last one in the list wins.
     */
    private void bindBadges(ProductViewHolder defaultViewHolder, final PersonalizeProductBean personalizeProductBean) {
        bindBadgeOne(defaultViewHolder, false, null);
        bindBadgeTwo(defaultViewHolder, false, null);

        if (AppUtils2.isNotEmpty(personalizeProductBean) && AppUtils2.isNotEmpty(personalizeProductBean.badgesInfo)) {
            for (int i = 0; i < personalizeProductBean.badgesInfo.size(); i++) {
                BadgesInfo feature = personalizeProductBean.badgesInfo.get(i);
                if (NumberUtils.parseIntOrZero(feature.position) == 1) {
                    bindBadgeOne(defaultViewHolder, true, feature.imageIdentifier);
                } else if (NumberUtils.parseIntOrZero(feature.position) == 2 || NumberUtils.parseIntOrZero(feature.position) == 3) {
                    bindBadgeTwo(defaultViewHolder, true, feature.imageIdentifier);
                }
            }
        }
        // Carousel-wide pass after the per-card binding: GONE overrides the state set above, so
        // when no product has a position 1 badge the icon takes no space, and when none has a
        // position above 1 the whole feature icon layout is removed.
        try {
            if (!hasOneBadge)
                defaultViewHolder.badgeOneIcon.setVisibility(View.GONE);
            if (!hasMultiBadge)
                defaultViewHolder.featureIconLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * The position argument carries the badge's imageIdentifier, which FilterUrlBuilder turns into
     * a drawable resource. INVISIBLE rather than GONE keeps the slot's space so badges line up
     * across cards.
     */
    private void bindBadgeOne(ProductViewHolder defaultViewHolder, boolean show, String position) {
        if (show) {
            defaultViewHolder.badgeOneIcon.setVisibility(View.VISIBLE);
            defaultViewHolder.badgeOneIcon.setImageResource(FilterUrlBuilder.getBadgeResource(position));
        } else
            defaultViewHolder.badgeOneIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Slot two shows both an icon and a label, each derived from the imageIdentifier passed as
     * position; hiding sets both INVISIBLE.
     */
    private void bindBadgeTwo(ProductViewHolder defaultViewHolder, boolean show, String position) {
        if (show) {
            defaultViewHolder.badgeTwoIcon.setVisibility(View.VISIBLE);
            defaultViewHolder.badgeTwoText.setVisibility(View.VISIBLE);
            defaultViewHolder.badgeTwoText.setText(FilterUrlBuilder.getBadgeLabel(position));
            defaultViewHolder.badgeTwoIcon.setImageResource(FilterUrlBuilder.getBadgeResource(position));
        } else {
            defaultViewHolder.badgeTwoIcon.setVisibility(View.INVISIBLE);
            defaultViewHolder.badgeTwoText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Zero when there is no parent bean or no products, so onBindViewHolder is only called
        // once the product list exists.
        if (AppUtils2.isNotEmpty(parentBean) && AppUtils2.isNotEmpty(parentBean.getProducts()))
            return parentBean.getProducts().size();
        else return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {

        PersonalizeProductBean bean = parentBean.getProducts().get(position);

        if (bean != null) {

            //set width
            holder.mainLayout.getLayoutParams().width = itemWidth;

            holder.categoryMessage.setVisibility(View.GONE);

            // set price
            int p = 0;
            // Four prices are parsed from their strings, each staying 0 when empty: p from price,
            // mrp from sellingPrice, offerPrice from secondPrice and superAmt from superPrice. For
            // example a sellingPrice of "1999" gives mrp 1999.
            if (AppUtils2.isNotEmpty(bean.price))
                p = NumberUtils.parseIntOrZero(bean.price);

            int mrp = 0;
            if (AppUtils2.isNotEmpty(bean.sellingPrice))
                mrp = NumberUtils.parseIntOrZero(bean.sellingPrice);

            int offerPrice = 0;
            if (AppUtils2.isNotEmpty(bean.secondPrice))
                offerPrice = NumberUtils.parseIntOrZero(bean.secondPrice);

            int superAmt = 0;
            if (AppUtils2.isNotEmpty(bean.superPrice))
                superAmt = NumberUtils.parseIntOrZero(bean.superPrice);

            // Only these two names hide prices and clear the discount here; a "see more" card
            // still shows its price block.
            if ("view all".equalsIgnoreCase(bean.productName) || "view more".equalsIgnoreCase(bean.productName)) {
                holder.discount.setText("");
                holder.priceLayout.setVisibility(View.GONE);
            } else {

                holder.priceLayout.setVisibility(View.VISIBLE);

                // AppUtils2.setPriceTexts fills the first and final price views from p, mrp and
                // offerPrice; the middle view argument is passed as null.
                AppUtils2.setPriceTexts(context, p, mrp, offerPrice, holder.firstPrice, null, holder.finalPrice);

                // With super price enabled, the super amount is shown with a rupee sign and the
                // final price is struck through in normal weight; otherwise the super price is
                // hidden and the final price is bold.
                if (bean.isSuperPriceEnabled == 1) {
                    holder.superPrice.setText("\u20B9" + AppUtils2.formatThousands(superAmt));
                    holder.superPrice.setVisibility(View.VISIBLE);
                    holder.finalPrice.setTypeface(null, Typeface.NORMAL);
                    holder.finalPrice.setPaintFlags(holder.finalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                } else {
                    holder.superPrice.setVisibility(View.GONE);
                    holder.finalPrice.setTypeface(null, Typeface.BOLD);
                }

                // Element 1 of the returned array is taken as the percentage and truncated to int;
                // the super variant also takes superAmt into account.
                int discountPercent = (bean.isSuperPriceEnabled == 1) ? (int) AppUtils2.calculateDiscountWithOverride(p, mrp, offerPrice, superAmt)[1] : (int) AppUtils2.calculateDiscount(p, mrp, offerPrice)[1];

                // An enabled super price of 0 or less shows "100% off" whatever the computed
                // percent; for example an empty superPrice gives superAmt 0 and this label.
                // Otherwise only a positive percent is shown, such as "25% off", and zero or less
                // hides the label.
                if (bean.isSuperPriceEnabled == 1 && superAmt <= 0) {
                    holder.discount.setText(100 + "% off");
                    holder.discount.setVisibility(View.VISIBLE);
                } else if (discountPercent > 0) {
                    holder.discount.setText(discountPercent + "% off");
                    holder.discount.setVisibility(View.VISIBLE);
                } else {
                    holder.discount.setVisibility(View.GONE);
                }
            }


            //set product name
            if (AppUtils2.isNotEmpty(bean.productName))
                holder.productName.setText(bean.productName);

            // Link cards center their name and all others align it to the start; it is set on
            // every bind because holders are recycled.
            if ("view all".equalsIgnoreCase(bean.productName) || "view more".equalsIgnoreCase(bean.productName)) {
                holder.productName.setGravity(Gravity.CENTER_HORIZONTAL);
            } else
                holder.productName.setGravity(Gravity.START);


            bindBadges(holder, bean);

            //set image
            String imagePath = bean.imageUrl;
            loadImage(imagePath, holder.image, holder.imageDefault);

            // The listener is replaced on every bind so a recycled card opens the product it now
            // shows.
            holder.mainLayout.setOnClickListener(view -> onProductClick(bean, holder, view));
        }
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the RecyclerView adds the view itself
        // and the card gets layout params that onBindViewHolder can resize.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_dynamic_products_category, parent, false);
        return new ProductViewHolder(v);
    }

    /**
     * Constructor for cards with a source label and no tracker; it computes width and badge flags
     * the same way as the first one.
     */
    public ProductCarouselAdapter(Context context, PersonalizeParentBean parentBean, String source) {
        this.context = context;
        this.parentBean = parentBean;
        this.source = source;

        itemWidth = AppUtils.getBlockWidth(context, 2.5f);

        analyseBadgePosition();
    }
}
