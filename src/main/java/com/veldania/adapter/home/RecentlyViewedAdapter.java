/*
 * Shows up to ten recently viewed products as cards with a name, prices, a discount label and, for
 * layout type 14, extra badges. It reports each click to analytics and then routes to the product.
 * The constructor copies the products into the adapter's own list and fixes the card width.
 * setSalesBoosterData supplies per-product extra discounts, which binds read through
 * findExtraDiscount. Each bind builds a click listener through createClickListener, which forwards
 * to trackClick with its arguments reordered. The activity must be a HomeActivity, because image
 * loading casts it.
 */
package com.veldania.adapter.home;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.home.SaleBoosterData;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.bean.plp.ProductBean;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.DeepLinkHandler;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.ui.DeepLinkRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentlyViewedAdapter extends RecyclerView.Adapter<RecentlyViewedAdapter.RecentlyViewedViewHolder> {

    private final String sourceName;
    private int layoutType;
    private List<ProductBean> products = new ArrayList<>();
    private Activity activity;
    private int imageWidth;
    private int sectionId;
    private String sectionName;
    private String sectionTitle;
    /**
     * Null until setSalesBoosterData is called; while it is null, findExtraDiscount returns null
     * for every product.
     */
    private SalesBoosterBean salesBoosterData;

    public RecentlyViewedAdapter(Activity activity, int layoutType, int sectionId, String heroBanner, String sectionName, String sourceName, ArrayList<ProductBean> list) {
        this.activity = activity;
        this.layoutType = layoutType;
        this.sectionId = sectionId;
        sectionTitle = heroBanner;
        this.sectionName = sectionName;
        this.sourceName = sourceName;
        imageWidth = AppUtils.getBlockWidth(activity, 2.5f);
        // addAll copies the element references into this adapter's own list, so later additions or
        // removals on the caller's list don't change what is shown. The list stays empty when
        // AppUtils2.isNotEmpty rejects the argument.
        products.clear();
        if (AppUtils2.isNotEmpty(list)) {
            products.addAll(list);
        }
    }

    /**
     * For example, sectionTitle "Recent", productId "42" and position 2 give "Title : Recent Item
     * Id : 42 Product Position : 3". String concatenation writes a null field as "null".
     */
    private String buildProductLabel(String productId, int position, String sectionTitle) {
        String itemText;
        try {
            itemText = "Title : " + sectionTitle + " Item Id : " + productId + " Product Position : " + (position + 1);
        } catch (Exception e) {
            LogUtils.logException(e);
            itemText = null;
        }
        return itemText;
    }

    /**
     * Returns discountByMerchant from the first visitor entry whose productId equals serverId,
     * ignoring case, and skips null entries. It returns null when no data is set, serverId is null
     * or nothing matches.
     */
    private String findExtraDiscount(String serverId) {
        if (salesBoosterData != null) {
            List<SaleBoosterData> visitorData = salesBoosterData.visitor;
            if (visitorData != null) {
                for (SaleBoosterData item : visitorData) {
                    if (item != null && serverId != null && serverId.equalsIgnoreCase(item.productId)) {
                        return item.discountByMerchant;
                    }
                }
            }
        }
        return null;
    }

    private void trackClick(String url, int id, int item1, int item2, String heroBanner, String sectionName, int item3, String productId, String uuid, View view) {
        String deepLinkUrl;
        LogUtils.logDebugTag("object type ", url + "objectid " + id);

        try {
            // The event key depends on item1: 9 or less gives home.hero_banner, 10 to 17 gives
            // home.middle_section, and anything higher gives home.bottom_section. With the
            // listener from onBindViewHolder, item1 is sectionId, item2 is layoutType and item3 is
            // the adapter position. For example, item1 12 and item3 2 give home.middle_section and
            // "Home|<heroBanner>|<sectionName>3|<productId>|Position13".
            if (item1 <= 9) {
                deepLinkUrl = "home.hero_banner";
            } else if (item1 <= 17) {
                deepLinkUrl = "home.middle_section";
            } else {
                deepLinkUrl = "home.bottom_section";
            }
            Map<String, Object> map = new HashMap<>();
            // item2 18 adds the category-page attribution and item2 14 adds the recommendations
            // attribution; item2 holds a single value, so at most one of the two applies.
            if (item2 == 18)
                map.put("appAttribution", "CategoryPage|TM-Widget|BestSellers");
            // The same value is stored under the section key and under "appclick"; both show
            // one-based numbers by adding 1 to item3 and item1.
            map.put(deepLinkUrl, "Home|" + heroBanner + "|" + sectionName + (item3 + 1) + "|" + productId + "|Position" + (item1 + 1));
            map.put("appclick", "Home|" + heroBanner + "|" + sectionName + (item3 + 1) + "|" + productId + "|Position" + (item1 + 1));
            if (item2 == 14) {
                map.put("myapp.pfm", "HomeRecommendations");
                map.put("appAttribution", "Recommendations|Recently Viewed|" + sourceName + "|" + (item3 + 1));
            }
            LogUtils.logDebugTag(deepLinkUrl + "," + heroBanner + "|" + sectionName + item3 + "1|" + productId + "|Position" + item1 + "1", "tag ");
            AnalyticsTracker.trackAction(activity, deepLinkUrl, map);
            GoogleTracker.trackEvent("HomeScreen Featured Hot Deals Banner", "Click", id + " - " + productId, activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Types other than "A" and "Z", compared ignoring case, go to DeepLinkRouter.openByType,
        // and those two go through DeepLinkHandler with uuid. onBindViewHolder always passes "P",
        // so clicks from this adapter take the DeepLinkRouter branch. Tracking errors are caught
        // above, so this navigation still runs when tracking fails.
        if (!"A".equalsIgnoreCase(url) && !"Z".equalsIgnoreCase(url)) {
            DeepLinkRouter.openByType(url, activity, id, productId, uuid);
        } else {
            DeepLinkHandler deepLinkHandler = new DeepLinkHandler(activity);
            deepLinkHandler.handleDeepLink(uuid, AppUtils2.getCurrentFragment(activity), true, url, true, false);
        }
    }

    private View.OnClickListener createClickListener(String url, int id, String uuid, int item1, String heroBanner,
                                                     int item2, String productId, String sectionName,
                                                     int item3) {
        // Maps its arguments onto trackClick's parameter order: its item3 becomes trackClick's
        // item2, its item2 becomes item3, and sectionName and heroBanner swap places.
        return v -> trackClick(url, id, item1, item3, sectionName, heroBanner, item2, productId, uuid, v);
    }

    @Override
    public int getItemCount() {
        // Caps the cards at ten; with 14 products, positions 10 to 13 are never bound.
        return Math.min(products.size(), 10);
    }

    @Override
    public void onBindViewHolder(RecentlyViewedViewHolder holder, final int position) {
        try {
            holder.mainLayout.getLayoutParams().width = imageWidth;
            ProductBean item = products.get(position);
            if (item != null) {
                String title = item.productName;
                String url = item.imageUrl;
                String id = item.productId;
                if (AppUtils2.isNotEmpty(title)) {
                    holder.productName.setText(title);
                } else {
                    holder.productName.setText("");
                }
                // sellerDiscount and suretyBadge are looked up only for layout type 14, so for
                // other types they are null and these blocks are skipped.
                if (holder.sellerDiscount != null) {
                    String sellerDiscount = findExtraDiscount(id);
                    // Shown only for a positive discount: "50" becomes the rupee_symbol string
                    // followed by "50 extra discount". INVISIBLE keeps the view's space.
                    if (AppUtils2.isNotEmpty(sellerDiscount)
                            && NumberUtils.parseIntOrZero(sellerDiscount) > 0) {
                        holder.sellerDiscount.setVisibility(View.VISIBLE);
                        String discount = activity.getString(R.string.rupee_symbol)
                                .concat(sellerDiscount).concat(" extra discount");
                        holder.sellerDiscount.setText(discount);
                    } else {
                        holder.sellerDiscount.setVisibility(View.INVISIBLE);
                    }
                }
                if (holder.suretyBadge != null) {
                    int suretyBadge = item.productBadge;
                    // Badge values 1 to 4 show the badge; 0, negative values and values above 4
                    // hide it but keep its space.
                    if (suretyBadge > 0 && suretyBadge <= 4) {
                        holder.suretyBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.suretyBadge.setVisibility(View.INVISIBLE);
                    }
                }
                AppUtils2.setPriceTexts(activity,
                        NumberUtils.parseIntOrZero(item.price),
                        NumberUtils.parseIntOrZero(item.listPrice),
                        NumberUtils.parseIntOrZero(item.thirdPrice),
                        holder.firstPrice, null, holder.finalPrice);
                if (item.isSuperPriceFeature == 1) {
                    holder.superPrice.setText("\u20B9" + AppUtils2.formatThousands(item.superPrice));
                    holder.superPrice.setVisibility(View.VISIBLE);
                    holder.finalPrice.setTypeface(null, Typeface.NORMAL);
                    holder.finalPrice.setPaintFlags(holder.finalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.superPrice.setVisibility(View.GONE);
                    holder.finalPrice.setTypeface(null, Typeface.BOLD);
                }
                // Takes element 1 of the array returned by calculateDiscountWithOverride when the
                // feature is on, or by calculateDiscount when it is off, and truncates it to int.
                int discount1 = (int) ((item.isSuperPriceFeature == 1)
                        ? AppUtils2.calculateDiscountWithOverride(
                        NumberUtils.parseIntOrZero(item.price),
                        NumberUtils.parseIntOrZero(item.listPrice),
                        NumberUtils.parseIntOrZero(item.thirdPrice),
                        item.superPrice)[1]
                        : AppUtils2.calculateDiscount(
                        NumberUtils.parseIntOrZero(item.price),
                        NumberUtils.parseIntOrZero(item.listPrice),
                        NumberUtils.parseIntOrZero(item.thirdPrice))[1]);
                // Under the feature, a super price of 0 or less shows "100% off" whatever
                // discount1 is. Otherwise a positive discount1, such as 35, shows "35% off", and 0
                // or less hides the label.
                if (item.isSuperPriceFeature == 1 && item.superPrice <= 0) {
                    holder.discountLabel.setText("100% off");
                    holder.discountLabel.setVisibility(View.VISIBLE);
                } else if (discount1 > 0) {
                    holder.discountLabel.setText(discount1 + "% off");
                    holder.discountLabel.setVisibility(View.VISIBLE);
                } else {
                    holder.discountLabel.setVisibility(View.GONE);
                }

                try {
                    String productDescription = buildProductLabel(id, position, sectionTitle);
                    ((HomeActivity) activity).loadImageWithCallback(url, holder.image, productDescription, sourceName, sectionName, holder.defaultImage, null);
                    holder.mainLayout.setOnClickListener(createClickListener("P",
                            NumberUtils.parseIntOrZero(id), "", sectionId,
                            sectionTitle, position, title, sectionName, layoutType));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public RecentlyViewedAdapter.RecentlyViewedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_gallery_recently_viewed, parent, false);
        return new RecentlyViewedViewHolder(v);
    }

    /**
     * Changes the width divisor from 2.5 to 2.0. It does not notify the adapter, so only cards
     * bound after the call get the new width, which onBindViewHolder sets on every bind.
     */
    public void updateImageWidth() {
        imageWidth = AppUtils.getBlockWidth(activity, 2.0f);
    }

    void setSalesBoosterData(SalesBoosterBean salesBoosterData) {
        this.salesBoosterData = salesBoosterData;
    }

    /**
     * Returning the position gives each position its own view type, so RecyclerView reuses a
     * holder only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * A non-static inner class, because its constructor reads the adapter's layoutType to decide
     * which views to look up.
     */
    public class RecentlyViewedViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView defaultImage;
        private TextView productName, discountLabel, firstPrice, finalPrice, superPrice;
        private TextView sellerDiscount;
        private ImageView suretyBadge;
        private View mainLayout;

        RecentlyViewedViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            defaultImage = (ImageView) view.findViewById(R.id.image_default);
            finalPrice = (TextView) view.findViewById(R.id.tv_finalPrice);
            superPrice = (TextView) view.findViewById(R.id.tv_superPrice);
            mainLayout = view.findViewById(R.id.ll_main);
            // Layout type 14 also shows the surety badge and seller discount
            if (layoutType == 14) {
                suretyBadge = (ImageView) view.findViewById(R.id.iv_suretyBadge);
                sellerDiscount = (TextView) view.findViewById(R.id.tv_seller_discount);
                firstPrice = (TextView) view.findViewById(R.id.tv_firstPrice);
                productName = (TextView) view.findViewById(R.id.tv_productName);
                discountLabel = (TextView) view.findViewById(R.id.tv_discount);
            } else {
                firstPrice = (TextView) view.findViewById(R.id.tv_firstPrice);
                productName = (TextView) view.findViewById(R.id.tv_productName);
                discountLabel = (TextView) view.findViewById(R.id.tv_discount);
            }
        }
    }
}
