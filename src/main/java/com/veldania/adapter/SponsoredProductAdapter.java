/*
 * Binds sponsored product cards in a RecyclerView; each card has a fixed width and shows a name,
 * an image, a price block and a sponsored label. The price display is chosen per product: when a
 * super price is present, the price values go to the super-price formatter, and otherwise the
 * plain discount formatter is used. Image loading depends on the hosting activity being a
 * HomeActivity, and so does the click that opens the product detail screen. With showInHouseAdzone
 * set, each such click is also reported as an Adzone tracking action. Each bind of a non-null
 * product ends by hiding the three position badges and showing the sponsored label.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.os.Bundle;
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
import com.veldania.bean.PDP.SponseredProductsBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.Utils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.WordUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class SponsoredProductAdapter extends RecyclerView.Adapter<SponsoredProductAdapter.PersonalizeProductVH> {
    private ArrayList<SponseredProductsBean> sponseredProductsBeanArrayList;
    private Activity mActivity;
    /**
     * Card width in pixels, computed once in the constructor by CommonUtils.getHomePageBlockWidth
     * with a factor of 2.2, and applied to every card.
     */
    private int screenWidth = 0;
    /**
     * When true, a click that opens a product also sends an Adzone tracking action.
     */
    private final boolean showInHouseAdzone;
    private boolean isHasPostionOne = false;
    private boolean isHasPostionTwo = false;

    public SponsoredProductAdapter(Activity mContext, ArrayList<SponseredProductsBean> sponseredProductsBeanArrayList, boolean showInHouseAdzone) {
        this.mActivity = mContext;
        this.sponseredProductsBeanArrayList = sponseredProductsBeanArrayList;
        screenWidth = CommonUtils.getHomePageBlockWidth(mContext, 2.2f);
        this.showInHouseAdzone = showInHouseAdzone;
        checkSurety();
    }

    private void checkSurety() {
    }

    @Override
    public PersonalizeProductVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_rv_feature_recommendation, parent, false);
        return new PersonalizeProductVH(rootView);
    }

    @Override
    public void onBindViewHolder(PersonalizeProductVH holder, int position) {
        final SponseredProductsBean productBean = sponseredProductsBeanArrayList.get(position);

        if (productBean != null) {
            // The width is written into the existing layout params, so every card gets the same
            // width.
            holder.rlMain.getLayoutParams().width = screenWidth;
            if (AppUtils2.isNotEmpty(productBean.productName)) {
                holder.tvProductName.setText(WordUtils.capitalize(productBean.productName));
            }
            // Each price value starts at 0 and is replaced only when the bean's field is present.
            // The super price and super percentage arrive through NumberUtils.parseIntOrZero.
            int price = 0;
            int salePrice = 0;
            int percentage = 0;
            int genral_Price_Value = 0;
            int general_Percentage_Value = 0;

            if (AppUtils2.isNotEmpty(productBean.price))
                price = productBean.price;

            if (AppUtils2.isNotEmpty(productBean.salePrice))
                salePrice = productBean.salePrice;

            if (AppUtils2.isNotEmpty(productBean.discountPerc))
                percentage = productBean.discountPerc;

            if (AppUtils2.isNotEmpty(productBean.superPrice))
                genral_Price_Value = NumberUtils.parseIntOrZero(productBean.superPrice);

            if (AppUtils2.isNotEmpty(productBean.superPercentage))
                general_Percentage_Value = NumberUtils.parseIntOrZero(productBean.superPercentage);

            // Any exception from the price formatters is logged, and the price views keep whatever
            // they showed before.
            try {
                final int finalGenral_Price_Value = genral_Price_Value;
                final int finalGeneral_Percentage_Value = general_Percentage_Value;
                // The branch tests the raw superPrice field, not the parsed value, so a present
                // superPrice takes the super-price path whatever number it parses to.
                if (AppUtils2.isNotEmpty(productBean.superPrice)) {
                    Utils.discountSettingForSuperPrice(price, salePrice, percentage, finalGenral_Price_Value, finalGeneral_Percentage_Value,
                            holder.tvFirstPrice, holder.tvFinalPrice, holder.tvSuperPrice, holder.tvdiscount);
                } else {
                    Utils.discountSetting(price, salePrice, percentage, holder.tvFirstPrice, holder.tvFinalPrice, holder.tvdiscount);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            // The cast means images load only in a HomeActivity; in any other activity the
            // ClassCastException is logged and the image views are left as they are.
            try {
                ((HomeActivity) mActivity).loadImageWithCallback(productBean.imageUrl, holder.imageView, "", "", "", holder.imageViewDefault, null);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // A new listener is set on every bind and captures this product, so a reused card
            // always opens the product it currently shows.
            holder.viewMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (productBean != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("product_name", productBean.productName);
                        bundle.putString("product_id", productBean.productId);
                        // Outside a HomeActivity the click does nothing.
                        if (mActivity instanceof HomeActivity) {
                            AppUtils2.openProductDetail(mActivity, productBean.productId, productBean.productName
                                    , productBean.targetUrl, "PDP");

                            if (showInHouseAdzone) {
                                try {
                                    Hashtable<String, String> context_data = new Hashtable<String, String>();
                                    // The attribution joins four parts with | characters: the
                                    // stored zone code (or 0000 when none is saved), the fixed
                                    // Adzone-PDP tag, the product id and the product name.
                                    context_data.put("appAttribution", PrefsHelper.getString(mActivity, Constants.currentZoneCode, "0000") + "|Adzone-PDP|" + productBean.productId + "|" + productBean.productName);
                                    OmnitureTrackingHelper.trackAction(mActivity, "Adzone", context_data, true);
                                } catch (Exception e) {
                                    // A tracking failure is only logged; the product detail screen
                                    // has already been opened by then.
                                    LogUtils.logException(e);
                                }
                            }
                        }
                    }
                }
            });
            try {
                // setIcons runs in its own try, so a failure there does not stop the sponsored
                // label from being shown at the next step.
                setIcons(holder, productBean);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // The sponsored label is made visible on every card bound with a non-null product.
            holder.adZone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives no cards.
        if (AppUtils2.isNotEmpty(sponseredProductsBeanArrayList)) {
            return sponseredProductsBeanArrayList.size();
        } else {
            return 0;
        }
    }

    /**
     * Holds the views of one card, looked up once when the holder is created.
     */
    class PersonalizeProductVH extends RecyclerView.ViewHolder {
        private RelativeLayout rlMain;
        private ImageView imageView;
        private ImageView imageViewDefault;
        private View viewMain;
        private LinearLayout llFeatureIcon;
        private RelativeLayout rlPrice;
        private TextView tvFirstPrice;
        private TextView tvFinalPrice;
        private TextView tvdiscount;
        private TextView tvSuperPrice;
        private TextView tvProductName;
        private ImageView imgPositionOne;
        private ImageView imgPositionTwo;
        private ImageView imgPositionThree;
        private TextView txtPositionTwo;
        private TextView txtPositionThree;
        private TextView adZone;

        public PersonalizeProductVH(View itemView) {
            super(itemView);

            rlMain = (RelativeLayout) itemView.findViewById(R.id.rl_main);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            imageViewDefault = (ImageView) itemView.findViewById(R.id.image_default);
            viewMain = itemView.findViewById(R.id.ll_main);

            llFeatureIcon = (LinearLayout) itemView.findViewById(R.id.rl_feature_icon);
            rlPrice = (RelativeLayout) itemView.findViewById(R.id.rl_price);

            tvFirstPrice = (TextView) itemView.findViewById(R.id.tv_firstPrice);
            tvFinalPrice = (TextView) itemView.findViewById(R.id.tv_finalPrice);
            tvdiscount = (TextView) itemView.findViewById(R.id.tv_discount);
            tvSuperPrice = (TextView) itemView.findViewById(R.id.tv_superPrice);
            tvProductName = (TextView) itemView.findViewById(R.id.tv_productName);

            imgPositionOne = (ImageView) itemView.findViewById(R.id.img_position_one);
            imgPositionTwo = (ImageView) itemView.findViewById(R.id.img_position_two);
            imgPositionThree = (ImageView) itemView.findViewById(R.id.img_position_three);
            txtPositionTwo = (TextView) itemView.findViewById(R.id.tv_position_two);
            txtPositionThree = (TextView) itemView.findViewById(R.id.tv_position_three);
            adZone = (TextView) itemView.findViewById(R.id.sponsored_txt);
        }
    }

    /**
     * When shown, the first badge uses the drawable whose name PLPUtils.getDrawableName gives for
     * the label, looked up in this app's drawable resources. It is hidden with INVISIBLE, so it
     * keeps its space in the layout.
     */
    private void setPositionOne(PersonalizeProductVH holder, boolean isShow, String label) {
        if (isShow) {
            holder.imgPositionOne.setVisibility(View.VISIBLE);
            holder.imgPositionOne.setImageResource(mActivity.getResources().getIdentifier(PLPUtils.getDrawableName(label), "drawable", mActivity.getPackageName()));
        } else {
            holder.imgPositionOne.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Works like setPositionOne but also sets a heading text from PLPUtils.getHeadingName. Both
     * the image and the text are hidden with INVISIBLE, so they keep their space.
     */
    private void setPositionTwo(PersonalizeProductVH holder, boolean isShow, String label) {
        if (isShow) {
            holder.imgPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setText(PLPUtils.getHeadingName(label));
            holder.imgPositionTwo.setImageResource(mActivity.getResources().getIdentifier(PLPUtils.getDrawableName(label), "drawable", mActivity.getPackageName()));
        } else {
            holder.imgPositionTwo.setVisibility(View.INVISIBLE);
            holder.txtPositionTwo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike the first two badges, the third hides with GONE, so when hidden it takes no space in
     * the layout.
     */
    private void setPositionThree(PersonalizeProductVH holder, boolean isShow, String label) {
        if (isShow) {
            holder.imgPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setText(PLPUtils.getHeadingName(label));
            holder.imgPositionThree.setImageResource(mActivity.getResources().getIdentifier(PLPUtils.getDrawableName(label), "drawable", mActivity.getPackageName()));
        } else {
            holder.imgPositionThree.setVisibility(View.GONE);
            holder.txtPositionThree.setVisibility(View.GONE);
        }
    }

    /**
     * Hides all three badges on every bind. The product is not read here, and since every call
     * hides its badge, the null labels are never looked up.
     */
    private void setIcons(PersonalizeProductVH holder, SponseredProductsBean productBean) {
        setPositionOne(holder, false, null);
        setPositionTwo(holder, false, null);
        setPositionThree(holder, false, null);
    }
}
