/*
 * Builds the horizontal home-page strip of product and category cards from a list of
 * DynamicProductBean items, binding one card per list entry. The constructor fixes the card width
 * and scans every item's badges once, setting two list-wide flags. Each bind then chooses one of
 * three layouts from the adapter type and the item's object type. It fills the image, click
 * handler, badges and stock state, and finally uses the two flags to collapse badge areas that no
 * item in the list uses. HomeActivity supplies image loading and click handling, so the hosting
 * activity must be a HomeActivity.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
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
import com.veldania.bean.DynamicProductBean;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;

import java.util.List;

public class CustomRVDynamicProductsCategoryAdapter extends RecyclerView.Adapter<CustomRVDynamicProductsCategoryAdapter.CustomViewHolder> {
    /**
     * Object-type codes, compared case-insensitively against DynamicProductBean.getObject_type()
     * when choosing a card layout.
     */
    private static final String PRODUCT = "P";
    private static final String CATEGORY = "C";
    private static final String API_FILTER = "A";
    private static final String CAMP_MANAGER = "Z";
    /**
     * Must be non-null: the constructor iterates it and getItemCount reads its size. Items added
     * after construction are not rescanned for badges.
     */
    private List<DynamicProductBean> dynamicProductBeanList;
    private Activity activity;
    /**
     * Adapter type: 30 turns on the category layout for C, A and Z items, and 102 selects the
     * narrower width divisor; any other value uses the product and fallback layouts only.
     */
    private int type;
    /**
     * Passed unchanged, together with title, categoryName and pageName, to every click listener
     * this adapter builds.
     */
    private int indexPosition = 0;
    private String title = null, categoryName = null, pageName;
    /**
     * Pixel width applied to each card's rlMain on every bind; computed once in the constructor.
     */
    private int screenWidth;
    /**
     * List-wide flags set only by checkSurety, and only ever switched from false to true. The bind
     * step reads them after setIcons to collapse badge slots.
     */
    private boolean isHasPostionOne, isHasPostionTwo;

    public CustomRVDynamicProductsCategoryAdapter(Activity activity, List<DynamicProductBean> dynamicProductBeanList, int type,
                                                  int indexPosition, String title, String categoryName, String pageName) {
        this.activity = activity;
        this.dynamicProductBeanList = dynamicProductBeanList;
        this.type = type;
        this.indexPosition = indexPosition;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName = pageName;
        this.isHasPostionOne = Boolean.FALSE;
        this.isHasPostionTwo = Boolean.FALSE;
        // CommonUtils.getHomePageBlockWidth gets 2.0F when type is 102 and 2.2 for every other
        // type, so type 102 gets wider cards.
        if (type == 102) {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.0F);
        } else {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, (float) 2.2);
        }

        // Runs once, after the list is stored. It requires each bean's badgesInfo to be non-null,
        // because the loop reads it without a check.
        checkSurety(dynamicProductBeanList);
    }

    // Records whether any item carries a badge at position one or at a later position
    private void checkSurety(List<DynamicProductBean> dynamicProductBeanList) {
        for (DynamicProductBean bean : dynamicProductBeanList) {
            for (BadgesInfo badgesInfo : bean.badgesInfo){
                // Position one is matched by the exact string "1" (case is irrelevant for digits).
                // Later positions go through NumberUtils.parseIntOrZero, so "2" or "7" sets
                // isHasPostionTwo, while "1" or "0" never does.
                if ("1".equalsIgnoreCase(badgesInfo.position)){
                    this.isHasPostionOne = Boolean.TRUE;
                }
                if (NumberUtils.parseIntOrZero(badgesInfo.position) > 1 ){
                    this.isHasPostionTwo = Boolean.TRUE;
                }
            }
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns the position itself, so viewType becomes the position.
        // RecyclerView then reuses a holder only for the same position, because each position has
        // its own view type.
        viewType = getItemViewType(viewType);
        View holder = LayoutInflater.from(activity).inflate(R.layout.item_gallery_dynamic_products_category, parent, false);
        return new CustomViewHolder(holder, viewType);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        showDynamicProductAndCategory(holder, position);
    }

    @Override
    public int getItemCount() {
        // The count is taken from the live list, so items added later are bound but never scanned
        // for badges.
        return dynamicProductBeanList.size();
    }

    /**
     * Clears all three badge slots first, so a reused holder never keeps badges from an earlier
     * item. It then shows each badge by parsed position: 1 goes to slot one, and 2 or 3 both go to
     * slot two. With two badges for the same slot, the later one in the list wins. Slot three is
     * only ever hidden here.
     */
    private void setIcons(CustomViewHolder holder, DynamicProductBean dynamicProductBean) {
        setPositionOne(holder,false,null);
        setPositionTwo(holder,false,null);
        setPositionThree(holder,false,null);
        if (AppUtils2.isNotEmpty(dynamicProductBean) && AppUtils2.isNotEmpty(dynamicProductBean.badgesInfo)) {
            for (int i =0;i<dynamicProductBean.badgesInfo.size();i++){
                BadgesInfo badgesInfo = dynamicProductBean.badgesInfo.get(i);
                if (NumberUtils.parseIntOrZero(badgesInfo.position) == 1) {
                    setPositionOne(holder, true, badgesInfo.imageIdentifier);
                } else if (NumberUtils.parseIntOrZero(badgesInfo.position) == 2 || NumberUtils.parseIntOrZero(badgesInfo.position) == 3){
                    setPositionTwo(holder,true,badgesInfo.imageIdentifier);
                }
            }
        }
    }

    /**
     * The icon is resolved at runtime as a drawable resource whose name PLPUtils.getDrawableName
     * derives from imageIdentifier, looked up in the app's own package.
     */
    private void setPositionOne(CustomViewHolder holder, boolean isEnable,String iconName) {
        if(isEnable) {
            holder.imgPositionOne.setVisibility(View.VISIBLE);
            holder.imgPositionOne.setImageResource(activity.getResources().getIdentifier(PLPUtils.getDrawableName(iconName), "drawable", activity.getPackageName()));
        }else{
            // INVISIBLE keeps the slot's space, so cards line up. The bind step later switches it
            // to GONE only when no item in the whole list has a position-one badge.
            holder.imgPositionOne.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Slot two shows an icon plus a heading from PLPUtils.getHeadingName. Both views are toggled
     * together so the label never shows without its icon.
     */
    private void setPositionTwo(CustomViewHolder holder, boolean isEnable, String iconName){
        if(isEnable) {
            holder.imgPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setText(PLPUtils.getHeadingName(iconName));
            holder.imgPositionTwo.setImageResource(activity.getResources().getIdentifier(PLPUtils.getDrawableName(iconName), "drawable", activity.getPackageName()));
        }else{
            holder.imgPositionTwo.setVisibility(View.INVISIBLE);
            holder.txtPositionTwo.setVisibility(View.INVISIBLE);
        }
    }

    private void setPositionThree(CustomViewHolder holder, boolean isEnable, String iconName){
        if(isEnable) {
            holder.imgPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setText(PLPUtils.getHeadingName(iconName));
            holder.imgPositionThree.setImageResource(activity.getResources().getIdentifier(PLPUtils.getDrawableName(iconName), "drawable", activity.getPackageName()));
        }else{
            // Unlike slots one and two, slot three uses GONE and takes no space when hidden.
            holder.imgPositionThree.setVisibility(View.GONE);
            holder.txtPositionThree.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the views of item_gallery_dynamic_products_category once per holder, so binding does
     * no view lookups. rlMain carries the width and stock styling, and viewMain receives clicks.
     * imageView and ivDefaultImage are handed together to the image loader.
     */
    protected class CustomViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlMain;
        private ImageView imageView;
        private TextView tvOutOfStock;
        private TextView tvFirstPrice;
        private TextView tvFinalPrice;
        private TextView tvProductName;
        private TextView tvCatName;
        private RelativeLayout rlPrice;
        private TextView tvCategoryMessage;
        private ImageView ivDefaultImage;
        private TextView tvdiscount;
        private View viewMain;
        private LinearLayout llFeatureIcon;
        private ImageView imgPositionOne,imgPositionTwo,imgPositionThree;
        private TextView txtPositionTwo,txtPositionThree;
        private TextView tvSuperPrice;

        public CustomViewHolder(View itemView, int viewType) {
            super(itemView);
            rlMain = (RelativeLayout) itemView.findViewById(R.id.rl_main);
            tvOutOfStock = (TextView) itemView.findViewById(R.id.tv_out_of_stock);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            ivDefaultImage = (ImageView) itemView.findViewById(R.id.image_default);
            viewMain = (View) itemView.findViewById(R.id.ll_main);
            llFeatureIcon = (LinearLayout) itemView.findViewById(R.id.rl_feature_icon);
            rlPrice = (RelativeLayout) itemView.findViewById(R.id.rl_price);
            tvCatName = (TextView) itemView.findViewById(R.id.tv_catName);
            tvCategoryMessage = (TextView) itemView.findViewById(R.id.tv_categoryMessage);
            tvFirstPrice = (TextView) itemView.findViewById(R.id.tv_firstPrice);
            tvFinalPrice = (TextView) itemView.findViewById(R.id.tv_finalPrice);
            tvProductName = (TextView) itemView.findViewById(R.id.tv_productName);
            imgPositionOne = (ImageView)itemView.findViewById(R.id.img_position_one);
            imgPositionTwo = (ImageView)itemView.findViewById(R.id.img_position_two);
            imgPositionThree = (ImageView)itemView.findViewById(R.id.img_position_three);
            txtPositionTwo = (TextView)itemView.findViewById(R.id.tv_position_two);
            txtPositionThree = (TextView)itemView.findViewById(R.id.tv_position_three);
            tvSuperPrice = (TextView)itemView.findViewById(R.id.tv_superPrice);
            tvdiscount = (TextView) itemView.findViewById(R.id.tv_discount);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row a distinct view type.
        return position;
    }

    /**
     * Chooses one of three layouts. The category layout needs type 30 and an object type of C, A
     * or Z. The product layout applies to P items under any adapter type. Every other case,
     * including C items when type is not 30, falls to the third layout. getObject_type() must be
     * non-null, because equalsIgnoreCase is called on it.
     */
    private void showDynamicProductAndCategory(CustomViewHolder holder, int position) {
        // Sets the width on the existing LayoutParams object without calling setLayoutParams. This
        // runs before the view is laid out for this bind.
        holder.rlMain.getLayoutParams().width = screenWidth;
        if (type == 30 && (dynamicProductBeanList.get(position).getObject_type().equalsIgnoreCase(CATEGORY) ||
                dynamicProductBeanList.get(position).getObject_type().equalsIgnoreCase(API_FILTER) ||
                dynamicProductBeanList.get(position).getObject_type().equalsIgnoreCase(CAMP_MANAGER))) {
            Log.d("TAG", "type1: " + type);

            // The label prefers the title and falls back to the display name. If both are empty,
            // the label keeps the text it already had.
            if (AppUtils2.isNotEmpty(dynamicProductBeanList.get(position).getTitle())) {
                holder.tvCatName.setText(dynamicProductBeanList.get(position).getTitle());
            } else if (AppUtils2.isNotEmpty(dynamicProductBeanList.get(position).getDisplay_name())) {
                holder.tvCatName.setText(dynamicProductBeanList.get(position).getDisplay_name());
            }
            if (AppUtils2.isNotEmpty(dynamicProductBeanList.get(position).getProduct_discount())) {
                // Only the exact string "0" hides the discount. For example, "15" shows "15% off",
                // while "00" stays visible and shows "00% off". The text is set even when the view
                // is hidden.
                if (dynamicProductBeanList.get(position).getProduct_discount().equals("0")) {
                    holder.tvdiscount.setVisibility(View.GONE);
                } else {
                    holder.tvdiscount.setVisibility(View.VISIBLE);
                }
                holder.tvdiscount.setText(dynamicProductBeanList.get(position).getProduct_discount() + "% off");
            } else {
                holder.tvdiscount.setVisibility(View.GONE);
            }

            // Category cards show the category label and hide the product name and the whole price
            // block.
            holder.tvCatName.setVisibility(View.VISIBLE);
            holder.tvProductName.setVisibility(View.GONE);
            holder.rlPrice.setVisibility(View.GONE);

            // An empty extra text leaves the message view unchanged. Its visibility is not set in
            // this branch.
            if (AppUtils2.isNotEmpty(dynamicProductBeanList.get(position).getExtra_text())) {
                holder.tvCategoryMessage.setText(dynamicProductBeanList.get(position).getExtra_text());
            }

            // The same log data and click listener are built in all three branches. The object id
            // goes through Utils.parseInt before it reaches createObjectClickListener.
            String logData = AppUtils2.buildProductDescription(dynamicProductBeanList.get(position).getObject_id(), position,
                    dynamicProductBeanList.get(position).getDisplay_name(), dynamicProductBeanList.get(position).getGroup_id());

            ((HomeActivity) activity).loadImageWithCallback(dynamicProductBeanList.get(position).getBanner_url(), holder.imageView, logData, pageName,
                    categoryName, holder.ivDefaultImage, null);
            holder.viewMain.setOnClickListener(((HomeActivity) activity).createObjectClickListener(dynamicProductBeanList.get(position).getObject_type(),
                    NumberUtils.parseIntOrZero(dynamicProductBeanList.get(position).getObject_id()), dynamicProductBeanList.get(position).getLink_url(),
                    indexPosition, title, position, dynamicProductBeanList.get(position).getTitle(),
                    categoryName, pageName, dynamicProductBeanList.get(position).getProductZone()));

        } else if (dynamicProductBeanList.get(position).getObject_type().equalsIgnoreCase(PRODUCT)) {
            Log.d("TAG", "type2: " + type);
            holder.tvProductName.setText(dynamicProductBeanList.get(position).getDisplay_name());
            holder.tvCategoryMessage.setVisibility(View.GONE);
            holder.tvCatName.setVisibility(View.GONE);
            holder.tvProductName.setVisibility(View.VISIBLE);

            // Every price starts at 0 and is filled only from non-empty strings, so a missing
            // price reaches the Utils discount helpers as 0.
            int final_list_price = 0, final_our_price = 0, final_price_3 = 0, superPrice = 0, superPercentage = 0;
            if (AppUtils2.isNotEmpty(dynamicProductBeanList.get(position).getProduct_list_price())) {
                final_list_price = NumberUtils.parseIntOrZero(dynamicProductBeanList.get(position).getProduct_list_price());
            }
            if (AppUtils2.isNotEmpty(dynamicProductBeanList.get(position).getProduct_price())) {
                final_our_price = NumberUtils.parseIntOrZero(dynamicProductBeanList.get(position).getProduct_price());
            }
            if (AppUtils2.isNotEmpty(dynamicProductBeanList.get(position).getProduct_third_price())) {
                final_price_3 = NumberUtils.parseIntOrZero(dynamicProductBeanList.get(position).getProduct_third_price());
            }
            if (AppUtils2.isNotEmpty(dynamicProductBeanList.get(position).getSuperPrice())) {
                superPrice = NumberUtils.parseIntOrZero(dynamicProductBeanList.get(position).getSuperPrice());
            }
            if (AppUtils2.isNotEmpty(dynamicProductBeanList.get(position).getSuperPercentage())) {
                superPercentage = NumberUtils.parseIntOrZero(dynamicProductBeanList.get(position).getSuperPercentage());
            }
            // The super-price path is chosen by the string being non-empty, not by its parsed
            // value. For example, superPrice "0" still calls discountSettingForSuperPrice, with
            // superPrice 0.
            if (AppUtils2.isNotEmpty(dynamicProductBeanList.get(position).getSuperPrice())){

                Utils.discountSettingForSuperPrice(final_list_price, final_our_price, final_price_3, superPrice, superPercentage, holder.tvFirstPrice, holder.tvFinalPrice, holder.tvSuperPrice, holder.tvdiscount);
            }else {
                Utils.discountSetting(final_list_price, final_our_price, final_price_3, holder.tvFirstPrice, holder.tvFinalPrice, holder.tvdiscount);
            }
            // Description string handed to loadImageWithCallback along with pageName and
            // categoryName. It is built from the object id, the row position, the display name and
            // the group id.
            String logData = AppUtils2.buildProductDescription(dynamicProductBeanList.get(position).getObject_id(), position,
                    dynamicProductBeanList.get(position).getDisplay_name(), dynamicProductBeanList.get(position).getGroup_id());

            ((HomeActivity) activity).loadImageWithCallback(dynamicProductBeanList.get(position).getBanner_url(), holder.imageView, logData, pageName,
                    categoryName, holder.ivDefaultImage, null);
            holder.viewMain.setOnClickListener(((HomeActivity) activity).createObjectClickListener(dynamicProductBeanList.get(position).getObject_type(),
                    NumberUtils.parseIntOrZero(dynamicProductBeanList.get(position).getObject_id()), dynamicProductBeanList.get(position).getLink_url(),
                    indexPosition, title, position, dynamicProductBeanList.get(position).getTitle(),
                    categoryName, pageName, dynamicProductBeanList.get(position).getProductZone()));
        } else {
            Log.d("TAG", "type3: " + type);
            // The fallback layout shows the title (or the display name) in the product-name view.
            // Unlike the product branch, it does not touch the price views.
            holder.tvCatName.setVisibility(View.GONE);
            holder.tvProductName.setVisibility(View.VISIBLE);
            holder.tvCategoryMessage.setVisibility(View.GONE);

            if (AppUtils2.isNotEmpty(dynamicProductBeanList.get(position).getTitle())) {
                holder.tvProductName.setText(dynamicProductBeanList.get(position).getTitle());
            } else if (AppUtils2.isNotEmpty(dynamicProductBeanList.get(position).getDisplay_name())) {
                holder.tvProductName.setText(dynamicProductBeanList.get(position).getDisplay_name());
            }
            // Any non-empty discount is shown here, "0" included, which gives "0% off". The
            // category branch hides "0".
            if (AppUtils2.isNotEmpty(dynamicProductBeanList.get(position).getProduct_discount())) {
                holder.tvdiscount.setVisibility(View.VISIBLE);
                holder.tvdiscount.setText(dynamicProductBeanList.get(position).getProduct_discount() + "% off");
            } else {
                holder.tvdiscount.setVisibility(View.GONE);
            }

            String logData = AppUtils2.buildProductDescription(dynamicProductBeanList.get(position).getObject_id(), position,
                    dynamicProductBeanList.get(position).getDisplay_name(), dynamicProductBeanList.get(position).getGroup_id());

            ((HomeActivity) activity).loadImageWithCallback(dynamicProductBeanList.get(position).getBanner_url(), holder.imageView, logData, pageName,
                    categoryName, holder.ivDefaultImage, null);
            holder.viewMain.setOnClickListener(((HomeActivity) activity).createObjectClickListener(dynamicProductBeanList.get(position).getObject_type(),
                    NumberUtils.parseIntOrZero(dynamicProductBeanList.get(position).getObject_id()), dynamicProductBeanList.get(position).getLink_url(),
                    indexPosition, title, position, dynamicProductBeanList.get(position).getTitle(),
                    categoryName, pageName, dynamicProductBeanList.get(position).getProductZone()));
        }
        // Runs after every branch, so badges are refreshed for all three layouts.
        setIcons(holder, dynamicProductBeanList.get(position));
        // An empty stock string counts as in stock. Each outcome sets the alpha, background and
        // out-of-stock label, so a reused card never keeps the gray, half-transparent look from an
        // earlier item.
        if (AppUtils2.isNotEmpty(dynamicProductBeanList.get(position).getStock())) {
            // Only a stock that NumberUtils.parseIntOrZero turns into 0 greys out the card: alpha
            // 0.5, a gray background and the out-of-stock label.
            if (NumberUtils.parseIntOrZero(dynamicProductBeanList.get(position).getStock()) == 0) {
                holder.rlMain.setBackgroundResource(R.color.gray);
                holder.rlMain.setAlpha(0.5f);
                holder.tvOutOfStock.setVisibility(View.VISIBLE);
            } else {
                holder.rlMain.setAlpha(1f);
                holder.rlMain.setBackgroundResource(R.color.transparent);
                holder.tvOutOfStock.setVisibility(View.GONE);
            }
        } else {
            holder.rlMain.setAlpha(1f);
            holder.rlMain.setBackgroundResource(R.color.transparent);
            holder.tvOutOfStock.setVisibility(View.GONE);
        }
        try {
            // List-wide overrides applied after setIcons. If no item has a position-one badge,
            // slot one is GONE on every card instead of INVISIBLE. If no item has a position above
            // 1, the whole llFeatureIcon row is removed. Because the flags are fixed at
            // construction, every card gets the same result.
            if(!isHasPostionOne) {
                holder.imgPositionOne.setVisibility(View.GONE);
            }
            if(!isHasPostionTwo) {
                holder.llFeatureIcon.setVisibility(View.GONE);
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }
}
