/*
 * Fills a horizontal home-page strip with up to ten product cards. The cards come from a private
 * copy of AppConfig.products and show the name, prices, an optional extra-discount label and a
 * surety badge. The constructor and updateArray both refill the copy from AppConfig.products, so
 * changes to that shared list appear only after updateArray runs. setSaleBoosterBean supplies
 * per-product merchant discounts, which onBindViewHolder looks up through getSaleBoosterAvailable
 * on every bind. Each card's click listener comes from onClick: it sends Omniture and Google
 * Analytics events, then navigates through DeepLinkingHandler or DeepLinkRouter depending on the
 * object type.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.ProductBean;
import com.veldania.bean.home.SaleBoosterData;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.AppConfig;
import com.veldania.utils.DeepLinkingHandler;
import com.veldania.utils.LogUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.ui.DeepLinkRouter;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomRVRecommenedAdapter extends RecyclerView.Adapter<CustomRVRecommenedAdapter.CustomViewHolder> {

    /**
     * Appended before the 1-based strip position in the tracking labels, giving for example
     * "...|Position4".
     */
    private static final String TAG_POSITION = "|Position";
    private Activity activity = null;
    private SalesBoosterBean saleBoosterBean;
    /**
     * Widget type code. 14 selects the recently-viewed variant, which binds the badge and
     * seller-discount views and adds recommendation tracking; 18 adds a category-page attribution
     * on click.
     */
    private int type = 0;
    /**
     * Index of this strip among the home widgets. It is passed to onClick as position, where it
     * selects the tracking section.
     */
    private int indexPosition = 0;
    /**
     * Private copy of AppConfig.products. It is cleared before each refill so repeated refreshes
     * never duplicate items.
     */
    private List<ProductBean> array = new ArrayList<>();
    private int screenWidth;
    private String title = null;
    private String categoryName = null;
    private final String pageName;

    public CustomRVRecommenedAdapter(Activity activity, int type, int position, String title, String categoryName, String pageName) {
        this.activity = activity;
        this.type = type;
        this.indexPosition = position;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName = pageName;
        // Card width from CommonUtils.getHomePageBlockWidth with 2.2 as the count. It is computed
        // once here and applied to every card in onBindViewHolder.
        screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.2f);
        array.clear();
        if (AppUtils2.isNotEmpty(AppConfig.products)){
            array.addAll(AppConfig.products);
        }
    }

    /**
     * Re-reads AppConfig.products into the private list and redraws every row. The adapter does
     * not observe the shared list, so call this after it changes.
     */
    public void updateArray() {
        array.clear();
        if (AppUtils2.isNotEmpty(AppConfig.products)){
            array.addAll(AppConfig.products);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_recently_viewed, parent, false);
        return new CustomViewHolder(view);
    }

    /**
     * Stores the discount data without notifying the adapter. Labels change only when each row is
     * next bound, so setting this after the first layout needs a refresh such as updateArray.
     */
    public void setSaleBoosterBean(SalesBoosterBean saleBoosterBean) {
        this.saleBoosterBean = saleBoosterBean;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        try {
            // Applies the shared card width before any content, so every card has the same width
            // whatever the inflated layout says.
            holder.viewMain.getLayoutParams().width = screenWidth;

            ProductBean bean = array.get(position);
            if (bean != null) {

                String productName = bean.getProduct();
                String imageURL = bean.getImage_url();
                String productId = bean.getProduct_id();
                int finalPrice = NumberUtils.parseIntOrZero(bean.getPrice());
                int firstPrice = NumberUtils.parseIntOrZero(bean.getList_price());
                int secondPrice = NumberUtils.parseIntOrZero(bean.getThird_price());

                // A null or empty name clears the text, so a reused holder does not keep the
                // previous product's name.
                if (AppUtils2.isNotEmpty(productName)) {
                    holder.tvProductName.setText(productName);
                } else {
                    holder.tvProductName.setText("");
                }

                // This view is null unless type is 14, because CustomViewHolder looks it up only
                // for that type.
                if (holder.tvSellerDiscount != null) {
                    String discount = getSaleBoosterAvailable(productId);
                    // The label shows only when a discount exists and parses above 0; for example
                    // "50" gives "Extra Discount " + rupee symbol + "50". Otherwise INVISIBLE
                    // keeps the label's space, so card heights stay aligned.
                    if (AppUtils2.isNotEmpty(discount) && NumberUtils.parseIntOrZero(discount) > 0) {
                        holder.tvSellerDiscount.setVisibility(View.VISIBLE);
                        holder.tvSellerDiscount.setText("Extra Discount ".concat(activity.getString(R.string.rupee_symbol)).concat(discount));
                    } else {
                        holder.tvSellerDiscount.setVisibility(View.INVISIBLE);
                    }
                }

                if (holder.ivSuretyBadge != null) {
                    int suretyBadge = NumberUtils.parseIntOrZero(bean.getProductSuretyBadge());
                    // Only badge values 1 through 4 show the icon. 0, negatives and anything above
                    // 4 hide it while keeping its space.
                    if (suretyBadge > 0 && suretyBadge <= 4) {
                        holder.ivSuretyBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivSuretyBadge.setVisibility(View.INVISIBLE);
                    }
                }

                // Hands the list price, selling price and third price to Utils.discountSetting
                // along with the three price views.
                Utils.discountSetting(firstPrice, finalPrice, secondPrice, holder.tvFirstPrice, holder.tvFinalPrice, holder.tvdiscount);

                // A nested try, so a failed cast to HomeActivity or a failed image load is logged
                // and skips only the image and click setup. The text set above stays on the card.
                try {
                    String logData = getLoggerData(productId, position, title);
                    ((HomeActivity) activity).imageLoaderDisplayImage(imageURL, holder.imageView, logData, pageName, categoryName, holder.ivDefaultImage, null);
                    // Always passes "P" as the object type and an empty link, so a click goes to
                    // DeepLinkRouter.openByType with the parsed product id.
                    holder.viewMain.setOnClickListener(onClick("P", NumberUtils.parseIntOrZero(productId), "",indexPosition, title, position, productName, categoryName, type));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        // Caps the strip at 10 cards: 25 products show the first 10, and 4 products show all 4.
        if (array.size() < 10)
            return array.size();
        else
            return 10;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so RecyclerView reuses a holder only for the
        // same position.
        return position;
    }

    /**
     * Scans the visitor list in order and returns the first entry whose productId matches,
     * ignoring case. It returns null when no bean was set, productId is null or nothing matches.
     */
    private String getSaleBoosterAvailable(String productId) {

        if (saleBoosterBean != null && saleBoosterBean.visitor != null) {
            for (SaleBoosterData data : saleBoosterBean.visitor) {
                if (data != null && productId != null) {
                    if (productId.equalsIgnoreCase(data.productId)) {
                        return data.discountByMerchant;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Not static, so it can read the adapter's type while looking up views.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSellerDiscount;
        private ImageView ivSuretyBadge;
        private ImageView imageView;
        private ImageView ivDefaultImage;
        private View viewMain;
        private TextView tvdiscount;
        private TextView tvFirstPrice;
        private TextView tvFinalPrice;
        private TextView tvProductName;

        public CustomViewHolder(final View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
            ivDefaultImage = (ImageView)view.findViewById(R.id.image_default);
            tvFinalPrice = (TextView) view.findViewById(R.id.tv_finalPrice);
            viewMain = view.findViewById(R.id.ll_main);
            if (type == 14) {        //recently viewed layout
                // Only type 14 looks up the badge and seller-discount views. Other types leave
                // them null, and onBindViewHolder checks for that.
                ivSuretyBadge = (ImageView) view.findViewById(R.id.iv_suretyBadge);
                tvSellerDiscount = (TextView) view.findViewById(R.id.tv_seller_discount);
                tvFirstPrice = (TextView) view.findViewById(R.id.tv_firstPrice);
                tvProductName = (TextView) view.findViewById(R.id.tv_productName);
                tvdiscount = (TextView) view.findViewById(R.id.tv_discount);
            } else {
                tvFirstPrice = (TextView) view.findViewById(R.id.tv_firstPrice);
                tvProductName = (TextView) view.findViewById(R.id.tv_productName);
                tvdiscount = (TextView) view.findViewById(R.id.tv_discount);
            }

        }
    }

    /**
     * Builds a card's click listener that captures every argument. Here position is the strip
     * index and childindexPos is the card index within the strip.
     */
    View.OnClickListener onClick(final String objectType, final int objectId, final String linkUrl, final int position, final String title, final int childindexPos, final String childTitle, final String categoryName, final int type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.logDebugTag("object type ",objectType+"objectid "+objectId);
                try {
                    String Attribute = "";
                    // The strip index picks the tracking key: 0–9 hero banner, 10–17 middle
                    // section, above 17 bottom section. For example, strip 12 gives
                    // "home.middle_section".
                    if (position <= 9) {
                        Attribute = "home.hero_banner";
                    } else if (position <= 17) {
                        Attribute = "home.middle_section";
                    } else {
                        Attribute = "home.bottom_section";
                    }
                    Map<String, String> mContextData = new HashMap<String, String>();
                    if (type == 18) {
                        mContextData.put("appAttribution", "CategoryPage|TM-Widget|BestSellers");
                    }
                    // Example: category "Books", title "Recent", card index 0, product "Pen" and
                    // strip index 3 give "Home|Books|Recent1|Pen|Position4". The same label is
                    // stored under both the section key and "appclick".
                    mContextData.put(Attribute, "Home|" + categoryName + "|" + title + (childindexPos + 1) + "|" + childTitle + TAG_POSITION + (position + 1));
                    mContextData.put("appclick", "Home|" + categoryName + "|" + title + (childindexPos + 1) + "|" + childTitle + TAG_POSITION + (position + 1));
                    // Recently-viewed cards add a recommendation marker and an attribution that
                    // ends with pageName and the 1-based card index.
                    if (type == 14) {
                        mContextData.put("myapp.pfm", "HomeRecommendations");
                        mContextData.put("appAttribution", "Recommendations|Recently Viewed|"+pageName+"|"+(childindexPos+1));
                    }
                    LogUtils.logDebugTag(Attribute + "," + categoryName + "|" + title + childindexPos + "1|" + childTitle + TAG_POSITION + position + "1","tag ");
                    OmnitureTrackingHelper.trackAction(activity, Attribute,  mContextData);
                    // Google event labelled with the numeric object id and the product name.
                    GoogleTracker.trackEvents("HomeScreen Featured Hot Deals Banner", "Click", objectId + " - " + childTitle, activity);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                // Tracking failures are caught above, so navigation still runs. Types A and Z
                // resolve linkUrl through DeepLinkingHandler on the current fragment; any other
                // type uses DeepLinkRouter with the id and title.
                if("A".equalsIgnoreCase(objectType) || "Z".equalsIgnoreCase(objectType)) {
                    DeepLinkingHandler deepLinkingHandler = new DeepLinkingHandler(activity);
                    deepLinkingHandler.redirectToFragment(linkUrl,AppUtils2.getCurrentFragment(activity), true, objectType, true, false);
                } else {
                    DeepLinkRouter.openByType(objectType, activity, objectId, childTitle, linkUrl);
                }
            }
        };
    }

    /**
     * Builds the description passed to imageLoaderDisplayImage. For example, title "Recent", id
     * "77" and position 0 give " Title : Recent Item Id : 77 Product Position : 1".
     */
    private String getLoggerData(String productId, int position, String title) {
        String data = null;
        try {
            data = " Title : " + title + " Item Id : " + productId + " Product Position : " + (position + 1);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return data;
    }
}
