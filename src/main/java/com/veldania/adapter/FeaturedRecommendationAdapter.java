/*
 * Shows recommended products as fixed-width tiles, followed by a final "View More" tile. The
 * constructor appends an empty ProductBean to the caller's own list, so that list grows by one. It
 * also computes the tile width and scans all badges once to decide whether the badge slots take
 * layout space at all. onBindViewHolder treats the last position as the View More tile, and fills
 * name, prices, discount, image and badges for every other position. Each tile's click first sends
 * a Recommendations tracking action, then opens either seoPath or the product page.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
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
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.bean.PLP.ProductBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.DeepLinkHandler;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.ui.DeepLinkRouter;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.WordUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeaturedRecommendationAdapter extends RecyclerView.Adapter<FeaturedRecommendationAdapter.FeaturedProductVH> {

    private Context mContext;
    private List<ProductBean> productList;
    /**
     * True when any product has a badge whose position is the string "1". When it is false, slot
     * one is GONE on every tile; when it is true, tiles without that badge keep the slot
     * INVISIBLE, so all tiles line up.
     */
    private boolean isHasPostionOne = false;
    /**
     * True when any badge position parses above 1. It controls whether llFeatureIcon is hidden on
     * every tile or only made invisible.
     */
    private boolean isHasPostionTwo = false;
    /**
     * Width in pixels, computed once in the constructor and applied to every tile's rlMain on each
     * bind.
     */
    private int screenWidth;
    /**
     * Deep-link path opened by the View More tile.
     */
    private String seoPath;
    /**
     * Used only to build the tracking strings.
     */
    private int blockPosition;

    public FeaturedRecommendationAdapter(Context mContext,List<ProductBean> productList,int blockPosition,String seoPath){
        this.mContext=mContext;
        this.productList=productList;
        this.blockPosition=blockPosition;
        this.seoPath=seoPath;
        // trailing placeholder item used as the "View More" tile
        productList.add(new ProductBean());
        screenWidth = CommonUtils.getHomePageBlockWidth(mContext,2.2f);
        checkSurety();
    }

    /**
     * Position "1" is matched as a string, while "greater than 1" uses parseIntOrZero. A
     * non-numeric position parses to 0 and sets neither flag; a position of "2" sets only
     * isHasPostionTwo.
     */
    private void checkSurety(){
        if(AppUtils2.isNotEmpty(productList)){
            for(ProductBean productBean:productList){
                if(productBean.badgesInfo!=null){
                    for(BadgesInfo badgesInfo:productBean.badgesInfo){
                        if("1".equalsIgnoreCase(badgesInfo.position)){
                            isHasPostionOne =true;
                        }
                        if(NumberUtils.parseIntOrZero(badgesInfo.position)>1){
                            isHasPostionTwo =true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public FeaturedProductVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_rv_feature_recommendation, parent, false);
        return new FeaturedProductVH(itemView);
    }

    @Override
    public void onBindViewHolder(final FeaturedProductVH holder, final int position) {
        // The width is written into the existing LayoutParams, so every tile, including View More,
        // gets the same width.
        holder.rlMain.getLayoutParams().width = screenWidth;
        // Clears the recycled holder's old picture so a previous product's image doesn't show
        // while the new one loads.
        holder.imageView.setImageDrawable(null);
        // With 5 products the list holds 6 items, so position 5 (5+1 == 6) is the View More tile.
        if(position+1==productList.size()){
            holder.imageView.setImageResource(R.drawable.ic_view_more);
            holder.tvProductName.setText("View More");
            holder.tvProductName.setGravity(Gravity.CENTER);
            holder.rlPrice.setVisibility(View.INVISIBLE);
            // The View More tile hides its badge slots the same way product tiles do, GONE or
            // INVISIBLE, so its height matches theirs.
            try {
                if (!isHasPostionOne) {
                    holder.imgPositionOne.setVisibility(View.GONE);
                }else{
                    holder.imgPositionOne.setVisibility(View.INVISIBLE);
                }
                if(!isHasPostionTwo){
                    holder.llFeatureIcon.setVisibility(View.GONE);
                }else{
                    holder.llFeatureIcon.setVisibility(View.INVISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Cleared because a recycled holder may still show a product's discount.
            holder.tvDiscount.setText("");
        }else {
            // Restores the views that the View More branch hid or re-centred, since holders are
            // reused between both kinds of tile.
            holder.rlPrice.setVisibility(View.VISIBLE);
            holder.tvProductName.setGravity(Gravity.LEFT);
            holder.llFeatureIcon.setVisibility(View.VISIBLE);
            ProductBean productBean = productList.get(position);
            if (productBean != null) {
                if (AppUtils2.isNotEmpty(productBean.productName)) {
                    holder.tvProductName.setText(WordUtils.capitalize(productBean.productName));
                }

                // Missing or unparseable prices stay 0, and that 0 is what the price and discount
                // helpers receive.
                int listPrice = 0, price = 0, thirdPrice = 0, superPrice = 0, superPercentage = 0;

                if (AppUtils2.isNotEmpty(productBean.listPrice))
                    listPrice = NumberUtils.parseIntOrZero(productBean.listPrice);

                if (AppUtils2.isNotEmpty(productBean.price))
                    price = NumberUtils.parseIntOrZero(productBean.price);

                if (AppUtils2.isNotEmpty(productBean.thirdPrice))
                    thirdPrice = NumberUtils.parseIntOrZero(productBean.thirdPrice);

                if (AppUtils2.isNotEmpty(productBean.superPrice))
                    superPrice = productBean.superPrice;

                if (AppUtils2.isNotEmpty(productBean.superPercentage))
                    superPercentage = productBean.superPercentage;

                AppUtils2.setPriceTexts(mContext, listPrice, price, thirdPrice, holder.tvFirstPrice, null, holder.tvFinalPrice);
                // With the super-price feature on, the super price is shown and the final price is
                // struck through. The discount is superPercentage when it is non-zero; otherwise
                // it is the second value from calculateDiscountWithOverride, truncated to an int.
                // For example, a superPercentage of 15 gives "15% off".
                if (productBean.isSuperPriceFeature == 1) {
                    holder.tvSuperPrice.setText(mContext.getString(R.string.rupee_symbol)+superPrice);
                    holder.tvSuperPrice.setVisibility(View.VISIBLE);
                    if(superPercentage==0){
                        float[] discount = AppUtils2.calculateDiscountWithOverride(listPrice,price,thirdPrice,superPrice);
                        holder.tvDiscount.setText((int)discount[1] + "% off");
                    }else{
                        holder.tvDiscount.setText(superPercentage + "% off");
                    }
                    // The strike-through flag is OR-ed in here and masked out in the other branch,
                    // so a recycled holder never keeps the wrong style.
                    holder.tvFinalPrice.setPaintFlags(holder.tvFinalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.tvFinalPrice.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.tvSuperPrice.setVisibility(View.GONE);
                    // Element 1 of the result is the percentage shown; for example, 42.7 is shown
                    // as "42% off".
                    float[] discount = AppUtils2.calculateDiscount(listPrice,price,thirdPrice);
                    holder.tvDiscount.setText((int)discount[1] + "% off");
                    holder.tvFinalPrice.setPaintFlags(holder.tvFinalPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }

                ((HomeActivity)mContext).loadImageWithCallback(productBean.imageUrl200,holder.imageView,"","","",holder.imageViewDefault,null);

            }
            // Badge icons are reset and refilled on every bind of a product tile.
            setIcons(holder,productBean);
        }

        // Both tile kinds get a listener that captures the position at bind time.
        holder.viewMain.setOnClickListener(onclick(position));
    }

    /**
     * All three slots are reset first, with the surety badge in slot one when productBadge is
     * positive. Then badgesInfo overrides them: position 1 goes to slot one, and position 2 or 3
     * goes to slot two. A later badge for the same slot overwrites an earlier one. Slot three is
     * always hidden here, because it is only ever called with false. The global flags are applied
     * last, so they can still hide a slot that was just filled.
     */
    private void setIcons(FeaturedProductVH holder,ProductBean productBean){
        boolean isSurety = false;
        if(productBean.productBadge > 0) isSurety = true;
        setPositionOne(holder,isSurety,"plp_badge_surety");
        setPositionTwo(holder,false,null);
        setPositionThree(holder,false,null);
        if(AppUtils2.isNotEmpty(productBean.badgesInfo)) {
            for (int i = 0; i < productBean.badgesInfo.size(); i++) {
                BadgesInfo iBadge = productBean.badgesInfo.get(i);
                if(NumberUtils.parseIntOrZero(iBadge.position) == 1){
                    setPositionOne(holder,true,iBadge.imageIdentifier);
                }else if (NumberUtils.parseIntOrZero(iBadge.position) == 2 || (NumberUtils.parseIntOrZero(iBadge.position) == 3)){
                    setPositionTwo(holder,true,iBadge.imageIdentifier);
                }
            }
        }
        try {
            if (!isHasPostionOne) {
                holder.imgPositionOne.setVisibility(View.GONE);
            }
            if(!isHasPostionTwo){
                holder.llFeatureIcon.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resolves the drawable by name through getIdentifier; when the slot is unset it is INVISIBLE,
     * so it still takes space.
     */
    private void setPositionOne(FeaturedProductVH itemHolder,boolean isSet,String identifier) {
        if (isSet) {
            itemHolder.imgPositionOne.setVisibility(View.VISIBLE);
            itemHolder.imgPositionOne.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(identifier), "drawable", mContext.getPackageName()));
        } else {
            itemHolder.imgPositionOne.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Sets both the icon and its heading text from the same identifier; when unset, both are
     * INVISIBLE.
     */
    private void setPositionTwo(FeaturedProductVH itemHolder,boolean isSet,String identifier) {

        if (isSet) {
            itemHolder.imgPositionTwo.setVisibility(View.VISIBLE);
            itemHolder.txtPositionTwo.setVisibility(View.VISIBLE);
            itemHolder.txtPositionTwo.setText(PLPUtils.getHeadingName(identifier));

            itemHolder.imgPositionTwo.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(identifier), "drawable", mContext.getPackageName()));
        } else {
            itemHolder.imgPositionTwo.setVisibility(View.INVISIBLE);
            itemHolder.txtPositionTwo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike the other two slots, an unset slot three is GONE and takes no space.
     */
    private void setPositionThree(FeaturedProductVH itemHolder,boolean isSet,String identifier) {

        if (isSet) {
            itemHolder.imgPositionThree.setVisibility(View.VISIBLE);
            itemHolder.txtPositionThree.setVisibility(View.VISIBLE);
            itemHolder.txtPositionThree.setText(PLPUtils.getHeadingName(identifier));
            itemHolder.imgPositionThree.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(identifier), "drawable", mContext.getPackageName()));
        } else {
            itemHolder.imgPositionThree.setVisibility(View.GONE);
            itemHolder.txtPositionThree.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the View More placeholder.
        if(AppUtils2.isNotEmpty(productList)){
            return productList.size();
        }else {
            return 0;
        }
    }

    /**
     * Tracking runs before navigation. The tile opens seoPath through DeepLinkHandler, and
     * products open by productId parsed as an int. A productId that isn't numeric throws; it is
     * caught and logged, so nothing opens.
     */
    private View.OnClickListener onclick(final int position){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    trackOmniture(position);
                    if(position+1==productList.size()){
                        new DeepLinkHandler((Activity) mContext).handleDeepLink(seoPath, AppUtils2.getCurrentFragment((Activity)mContext), true, "A", false, false);
                    }else {
                        String finalId = productList.get(position).productId;
                        DeepLinkRouter.openByType("P", (Activity) mContext, Integer.parseInt(finalId), "", "");
                    }
                }catch (Exception e){
                    LogUtils.logException(e);
                }
            }
        };
    }

    /**
     * The View More tile's attribution ends in "View More". Product tiles end in their 1-based
     * position, so position 0 in block 3 gives "Recommendations|Feature_3Product|PDP|1", which is
     * also stored under myapp.reco. Errors are logged here, so a tracking failure never stops the
     * navigation that follows.
     */
    private void trackOmniture(int position){
        try {
            Map<String, Object> contextData = new HashMap<String, Object>();
            if(position+1==productList.size()){
                contextData.put("appAttribution", "Recommendations|Feature_" + blockPosition + "Product|PDP|View More");
            }else {
                contextData.put("appAttribution", "Recommendations|Feature_" + blockPosition + "Product|PDP|" + (position + 1));
                contextData.put("myapp.reco","Recommendations|Feature_" + blockPosition + "Product|PDP|" + (position + 1));
            }
            OmnitureTrackingHelper.trackAction(mContext,"Recommendations",contextData,true);
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    class FeaturedProductVH extends RecyclerView.ViewHolder{

        private RelativeLayout rlMain;
        private ImageView imageView;
        private ImageView imageViewDefault;
        private View viewMain;
        private LinearLayout llFeatureIcon;
        private RelativeLayout rlPrice;
        private TextView tvFirstPrice,tvFinalPrice,tvSuperPrice;
        private TextView tvProductName,tvDiscount;
        private ImageView imgPositionOne;
        private ImageView imgPositionTwo;
        private ImageView imgPositionThree;
        private TextView txtPositionTwo;
        private TextView txtPositionThree;

        FeaturedProductVH(View view) {
            super(view);
            rlMain = view.findViewById(R.id.rl_main);
            imageView = view.findViewById(R.id.image);
            imageViewDefault = view.findViewById(R.id.image_default);
            viewMain = view.findViewById(R.id.ll_main);
            llFeatureIcon = view.findViewById(R.id.rl_feature_icon);
            rlPrice = view.findViewById(R.id.rl_price);
            tvFirstPrice = view.findViewById(R.id.tv_firstPrice);
            tvFinalPrice = view.findViewById(R.id.tv_finalPrice);
            // itemView is the same view passed to super(view), so these lookups match the ones
            // done on view.
            tvSuperPrice = itemView.findViewById(R.id.tv_superPrice);
            tvProductName = view.findViewById(R.id.tv_productName);
            tvDiscount = view.findViewById(R.id.tv_discount);
            imgPositionOne = itemView.findViewById(R.id.img_position_one);
            imgPositionTwo = itemView.findViewById(R.id.img_position_two);
            imgPositionThree = itemView.findViewById(R.id.img_position_three);
            txtPositionTwo = itemView.findViewById(R.id.tv_position_two);
            txtPositionThree = itemView.findViewById(R.id.tv_position_three);
        }
    }
}
