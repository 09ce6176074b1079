/*
 * Shows personalized up-sell products as fixed-width cards in a RecyclerView, with prices, name,
 * image, badges, tracking and navigation on click. The constructor scans all badges once and sets
 * two row-wide flags, which decide for every card whether the badge slots are kept or collapsed.
 * Each bind parses the price fields, picks super-price or regular discount formatting, fills the
 * badge slots, then attaches a click handler. On click, the handler writes the clicked product
 * into the shared tracker bean and reports it, then navigates according to the host activity.
 */
package com.veldania.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.cart.PaymentResultActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.PersonalizeUpSellResBean;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.network.PersonalizeNetwork;
import com.veldania.utils.Utils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;

import java.util.List;

public class PersonalizeUpSellingAdapter extends RecyclerView.Adapter<PersonalizeUpSellingAdapter.PersonalizeProductVH> {

    /**
     * Host context, used for image loading, drawable lookups, tracking calls and choosing how a
     * click navigates.
     */
    private Context mContext;
    private PersonalizeUpSellResBean personalizeUpSellResBean;
    /**
     * Card width, computed once from the context and applied to every card's root layout on each
     * bind.
     */
    private int screenWidth;
    /**
     * Row-wide badge flags, computed only in the constructor, so later changes to the product list
     * do not update them.
     */
    private boolean isHasPostionOne;
    private boolean isHasPostionTwo;
    /**
     * One tracker instance shared by all cards; each click overwrites its clicked product id and
     * AB flag before it is reported.
     */
    private PersonalizeTrackerBean personalizeTrackerBean;

    public PersonalizeUpSellingAdapter(Context mContext,
                                       PersonalizeUpSellResBean personalizeUpSellResBean,
                                       PersonalizeTrackerBean personalizeTrackerBean) {
        this.mContext = mContext;
        this.personalizeUpSellResBean = personalizeUpSellResBean;
        this.personalizeTrackerBean = personalizeTrackerBean;
        screenWidth = CommonUtils.getHomePageBlockWidth(mContext, 2.2f);
        checkSurety();
    }

    // Records whether any product has a badge in position one or in a later position.
    private void checkSurety() {
        // Null products and products without badges are skipped, so an empty or missing list
        // leaves both flags false.
        if (AppUtils2.isNotEmpty(personalizeUpSellResBean)) {
            List<PersonalizeProductBean> list = personalizeUpSellResBean.products;
            if (AppUtils2.isNotEmpty(list)) {
                for (PersonalizeProductBean bean : list) {
                    if (bean == null || bean.badgesInfo == null) {
                        continue;
                    }
                    for (BadgesInfo badgesInfo : bean.badgesInfo) {
                        // Position one is matched as the text "1", while any position that parses
                        // above 1 (for example "2", "3" or "4") sets the second flag.
                        if ("1".equalsIgnoreCase(badgesInfo.position)) {
                            isHasPostionOne = true;
                        }
                        if (NumberUtils.parseIntOrZero(badgesInfo.position) > 1) {
                            isHasPostionTwo = true;
                        }
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public PersonalizeProductVH onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
        // The root is not attached here because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_dynamic_products_category, parent, false);
        return new PersonalizeProductVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonalizeProductVH holder, int position) {
        // Only called for positions below getItemCount, so the product list is known to be
        // non-empty here; a null entry is skipped without binding.
        final PersonalizeProductBean personalizeProductBean = personalizeUpSellResBean.products.get(position);
        if (personalizeProductBean != null) {
            // Price fields that are blank keep 0 because their parse is skipped.
            int price = 0, sellingPrice = 0, secondPrice = 0, superPrice = 0, superPercentage = 0;
            // The width is set again on every bind because holders are reused across products.
            holder.rlMain.getLayoutParams().width = screenWidth;
            holder.tvCategoryMessage.setVisibility(View.GONE);

            if (AppUtils2.isNotEmpty(personalizeProductBean.price)) {
                price = NumberUtils.parseIntOrZero(personalizeProductBean.price);
            }
            if (AppUtils2.isNotEmpty(personalizeProductBean.sellingPrice)) {
                sellingPrice = NumberUtils.parseIntOrZero(personalizeProductBean.sellingPrice);
            }
            if (AppUtils2.isNotEmpty(personalizeProductBean.secondPrice)) {
                secondPrice = NumberUtils.parseIntOrZero(personalizeProductBean.secondPrice);
            }
            if (AppUtils2.isNotEmpty(personalizeProductBean.superPrice)) {
                superPrice = NumberUtils.parseIntOrZero(personalizeProductBean.superPrice);
            }
            if (AppUtils2.isNotEmpty(personalizeProductBean.superPercentage)) {
                superPercentage = NumberUtils.parseIntOrZero(personalizeProductBean.superPercentage);
            }
            // "view all" and "view more" entries get no price formatting, and only their discount
            // text is cleared.
            if (!"view all".equalsIgnoreCase(personalizeProductBean.productName)
                    && !"view more".equalsIgnoreCase(personalizeProductBean.productName)) {
                // Super-price formatting needs both the enabled flag equal to 1 and a non-blank
                // super price; for example superPrice "499" with isSuperPriceEnabled 0 still uses
                // the regular discount path.
                if (personalizeProductBean.isSuperPriceEnabled == 1 && AppUtils2.isNotEmpty(personalizeProductBean.superPrice)) {
                    Utils.discountSettingForSuperPrice(price, sellingPrice, secondPrice, superPrice, superPercentage, holder.tvFirstPrice, holder.tvFinalPrice, holder.tvSuperPrice, holder.tvDiscount);
                } else {
                    Utils.discountSetting(price, sellingPrice, secondPrice, holder.tvFirstPrice, holder.tvFinalPrice, holder.tvDiscount);
                }
            } else {
                holder.tvDiscount.setText("");
            }

            if (AppUtils2.isNotEmpty(personalizeProductBean.productName)) {
                holder.tvProductName.setText(personalizeProductBean.productName);
            }

            // Badges are set after the prices, so every card's badge slots are reset and refilled
            // on each bind.
            setIcons(holder, personalizeProductBean);
            // Only a HomeActivity host loads the product image here; other hosts skip image
            // loading.
            if (mContext instanceof HomeActivity) {
                ((HomeActivity) mContext).loadImageWithCallback(personalizeProductBean.fullImageUrl, holder.imageView, null, null, null, holder.ivDefaultImage, null);
            }

            holder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("product_name", personalizeProductBean.productName);
                    bundle.putString("product_id", personalizeProductBean.productId);

                    // Tracking runs only when the tracker bean has a block name and the clicked
                    // product has an id.
                    if (AppUtils2.isNotEmpty(personalizeTrackerBean) && AppUtils2.isNotEmpty(personalizeTrackerBean.blockName)) {
                        personalizeTrackerBean.clickedProductId = personalizeProductBean.productId;
                        personalizeTrackerBean.abFlag = personalizeProductBean.abFlag;

                        if (AppUtils2.isNotEmpty(personalizeTrackerBean.clickedProductId)) {
                            // getAdapterPosition is read at click time, so it reflects the card's
                            // current position in the adapter rather than the position it was
                            // bound at.
                            PersonalizeNetwork.getInstance().trackRecommendation(mContext, holder.getAdapterPosition(), personalizeTrackerBean);
                        }
                    }

                    // A HomeActivity host opens the detail fragment directly; a
                    // PaymentResultActivity host is finished and then sends a local "open_pdp"
                    // broadcast; any other host only gets the tracking call.
                    if (mContext instanceof HomeActivity) {
                        ProductDetailFragment productDetailsFragment = new ProductDetailFragment();
                        productDetailsFragment.setArguments(bundle);
                        ((VeldaniaBaseActivity) mContext).addFragment(productDetailsFragment, "product_detail");
                    } else if (mContext instanceof PaymentResultActivity) {
                        ((PaymentResultActivity) mContext).finish();

                        // The broadcast carries the same name and id bundle, plus a source page
                        // name added before the extras are copied into the intent.
                        Intent intent = new Intent("open_pdp");
                        bundle.putString("pdp_source_page_name", "ThankYou");
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the response or its product list is empty, so no bind is attempted.
        if (AppUtils2.isNotEmpty(personalizeUpSellResBean) && AppUtils2.isNotEmpty(personalizeUpSellResBean.products)) {
            return personalizeUpSellResBean.products.size();
        }
        return 0;
    }

    class PersonalizeProductVH extends RecyclerView.ViewHolder {
        private RelativeLayout rlMain;
        private LinearLayout llFeatureIcon;
        private TextView tvDiscount, tvCategoryMessage, tvFirstPrice, tvFinalPrice, tvSuperPrice, tvProductName;
        private ImageView imageView, ivDefaultImage, imgPositionOne, imgPositionTwo, imgPositionThree;
        private TextView txtPositionTwo, txtPositionThree;

        /**
         * View lookups happen once per inflated card and are reused each time the holder is
         * rebound.
         */
        PersonalizeProductVH(View view) {
            super(view);
            rlMain = view.findViewById(R.id.rl_main);
            imageView = view.findViewById(R.id.image);
            ivDefaultImage = view.findViewById(R.id.image_default);
            llFeatureIcon = view.findViewById(R.id.rl_feature_icon);
            tvDiscount = view.findViewById(R.id.tv_discount);
            tvCategoryMessage = view.findViewById(R.id.tv_categoryMessage);
            tvFirstPrice = view.findViewById(R.id.tv_firstPrice);
            tvFinalPrice = view.findViewById(R.id.tv_finalPrice);
            tvSuperPrice = view.findViewById(R.id.tv_superPrice);
            tvProductName = view.findViewById(R.id.tv_productName);
            imgPositionOne = itemView.findViewById(R.id.img_position_one);
            imgPositionTwo = itemView.findViewById(R.id.img_position_two);
            imgPositionThree = itemView.findViewById(R.id.img_position_three);
            txtPositionTwo = itemView.findViewById(R.id.tv_position_two);
            txtPositionThree = itemView.findViewById(R.id.tv_position_three);
        }
    }

    private void setIcons(PersonalizeProductVH personalizeProductVH, PersonalizeProductBean personalizeProductBean) {
        // Both slots are reset to INVISIBLE first, so a reused holder never keeps the previous
        // product's badges; INVISIBLE keeps their space, so cards in the row stay aligned.
        setPositionOne(personalizeProductVH, false, null);
        setPositionTwo(personalizeProductVH, false, null);

        if (AppUtils2.isNotEmpty(personalizeProductBean) && AppUtils2.isNotEmpty(personalizeProductBean.badgesInfo)) {
            // Badges are applied in list order, so a later badge overwrites an earlier one in the
            // same slot; with positions "1", "3", "2" the second slot ends up showing the "2"
            // badge.
            for (int index = 0; index < personalizeProductBean.badgesInfo.size(); index++) {
                BadgesInfo badgesInfo = personalizeProductBean.badgesInfo.get(index);
                if (NumberUtils.parseIntOrZero(badgesInfo.position) == 1) {
                    setPositionOne(personalizeProductVH, true, badgesInfo.imageIdentifier);
                } else {
                    // Positions 2 and 3 share the second slot, and other positions are ignored
                    // here even though they still set the row-wide flag.
                    if (NumberUtils.parseIntOrZero(badgesInfo.position) == 2 || NumberUtils.parseIntOrZero(badgesInfo.position) == 3) {
                        setPositionTwo(personalizeProductVH, true, badgesInfo.imageIdentifier);
                    }
                }
            }
        }
        // Row-wide hiding runs after the per-badge pass, so GONE overrides any slot just made
        // visible and collapses space that no card in the row needs.
        try {
            if (!isHasPostionOne) {
                personalizeProductVH.imgPositionOne.setVisibility(View.GONE);
            }
            if (!isHasPostionTwo) {
                personalizeProductVH.llFeatureIcon.setVisibility(View.GONE);
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    private void setPositionOne(PersonalizeProductVH personalizeProductVH, boolean isDataSet, String value) {
        if (isDataSet) {
            personalizeProductVH.imgPositionOne.setVisibility(View.VISIBLE);
            // The drawable is looked up by name in this app's package; the name comes from
            // PLPUtils for the badge's image identifier.
            personalizeProductVH.imgPositionOne.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(value), "drawable", mContext.getPackageName()));
        } else {
            personalizeProductVH.imgPositionOne.setVisibility(View.INVISIBLE);
        }
    }

    private void setPositionTwo(PersonalizeProductVH personalizeProductVH, boolean isDataSet, String value) {
        if (isDataSet) {
            personalizeProductVH.imgPositionTwo.setVisibility(View.VISIBLE);
            personalizeProductVH.txtPositionTwo.setVisibility(View.VISIBLE);
            personalizeProductVH.txtPositionTwo.setText(PLPUtils.getHeadingName(value));
            personalizeProductVH.imgPositionTwo.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(value), "drawable", mContext.getPackageName()));
        } else {
            personalizeProductVH.imgPositionTwo.setVisibility(View.INVISIBLE);
            personalizeProductVH.txtPositionTwo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Like setPositionTwo, but uses a third image and heading slot, and hides it with GONE, so its
     * space collapses when it is empty.
     */
    private void setPositionThree(PersonalizeProductVH personalizeProductVH, boolean isDataSet, String value) {
        if (isDataSet) {
            personalizeProductVH.imgPositionThree.setVisibility(View.VISIBLE);
            personalizeProductVH.txtPositionThree.setVisibility(View.VISIBLE);
            personalizeProductVH.txtPositionThree.setText(PLPUtils.getHeadingName(value));
            personalizeProductVH.imgPositionThree.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(value), "drawable", mContext.getPackageName()));
        } else {
            personalizeProductVH.imgPositionThree.setVisibility(View.GONE);
            personalizeProductVH.txtPositionThree.setVisibility(View.GONE);
        }
    }
}
