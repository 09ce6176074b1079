/*
 * Shows the products of a PersonalizeParentBean as fixed-width cards with prices, a discount
 * percent, badges and a combo checkbox. The constructor checks across all products whether any has
 * a primary or a secondary badge, and each bind uses those flags to collapse badge slots that no
 * product uses. Ticking a checkbox flips the product's isChecked, adds it to or removes it from
 * selectedProducts, then passes that same list to the SelectionListener. Tapping a card records a
 * recommendation click when a tracker with a block name exists, then opens the product detail
 * page. In HomeActivity it opens as a fragment; in the other handled hosts the activity finishes
 * and broadcasts "open_pdp".
 */
package com.veldania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.network.PersonalizeNetwork;
import com.veldania.utils.ui.FilterUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class PersonalizedComboAdapter extends RecyclerView.Adapter<PersonalizedComboAdapter.ComboViewHolder>{
    private PersonalizeParentBean parentBean;
    private SelectionListener listener;
    private Context context;
    /**
     * Shared tracking object; openProductDetail overwrites its clicked product id and abFlag on
     * each card tap.
     */
    private PersonalizeTrackerBean tracker;
    /**
     * Card width from AppUtils.getBlockWidth with a factor of 2.5, computed once in the
     * constructor.
     */
    private int imageWidth;

    /**
     * Live selection passed to the listener by reference; setSelectedProducts can swap in a
     * caller's list, which later toggles then change.
     */
    private ArrayList<PersonalizeProductBean> selectedProducts = new ArrayList<>();
    /**
     * Set in the constructor if any product has a badge at position "1"; when false, every card
     * hides its first badge slot.
     */
    private boolean hasPrimaryBadge ;
    /**
     * Set if any product has a badge position above 1; when false, every card hides the feature
     * icon area.
     */
    private boolean hasSecondaryBadge;

    public interface SelectionListener {
        void onSelectionChanged(ArrayList<PersonalizeProductBean> selectedProducts);
    }

    /**
     * Looks up the card's views once per inflation so binds don't search the view tree again.
     */
    static class ComboViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout mainLayout;
        private ImageView productImage;

        private ImageView defaultImage;
        private LinearLayout featureIcons;
        private TextView offerPercent;
        private TextView categoryMessage;
        private TextView firstPriceText;
        private TextView superPriceText ;
        private TextView finalPriceText;
        private TextView productName;
        private ImageView badgeOne;
        private ImageView badgeTwo;
        private TextView badgeTwoText;
        private CheckBox comboCheckBox;

        ComboViewHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout)itemView.findViewById(R.id.rl_main);
            productImage = (ImageView) itemView.findViewById(R.id.image);

            superPriceText = itemView.findViewById(R.id.tv_superPrice);
            defaultImage = itemView.findViewById(R.id.image_default);
            featureIcons = itemView.findViewById(R.id.rl_feature_icon);
            categoryMessage = itemView.findViewById(R.id.tv_categoryMessage);
            firstPriceText = itemView.findViewById(R.id.tv_firstPrice);
            finalPriceText = itemView.findViewById(R.id.tv_finalPrice);
            productName = itemView.findViewById(R.id.tv_productName);
            offerPercent = itemView.findViewById(R.id.tv_offer_percent);
            badgeOne = itemView.findViewById(R.id.img_position_one);
            badgeTwo = itemView.findViewById(R.id.img_position_two);
            badgeTwoText = itemView.findViewById(R.id.tv_position_two);
            comboCheckBox = itemView.findViewById(R.id.cb_product_combo);
        }
    }

    /**
     * The width and both badge flags are fixed here, so later changes to the parent bean's
     * products don't update them.
     */
    public PersonalizedComboAdapter( Context context, PersonalizeParentBean parentBean, PersonalizeTrackerBean tracker){
        this.context = context;
        this.parentBean = parentBean;
        this.tracker = tracker;
        imageWidth = AppUtils.getBlockWidth(this.context, 2.5f);
        loadBadgeFlags();

    }

    /**
     * Positions are tested two ways: text equal to "1" for the primary flag and parsed value above
     * 1 for the secondary. For example, a product with positions "1" and "3" sets both flags.
     * Products whose badgesInfo is null are skipped.
     */
    private void loadBadgeFlags(){
        if(AppUtils2.isNotEmpty(this.parentBean)){
            List<PersonalizeProductBean> productBeans = this.parentBean.getProducts();
            if(AppUtils2.isNotEmpty(productBeans)){
                for(PersonalizeProductBean product : productBeans){
                    if(product.badgesInfo == null)
                        continue;
                    for(BadgesInfo badgeInfo : product.badgesInfo){
                        if("1".equalsIgnoreCase(badgeInfo.position))
                            hasPrimaryBadge = true;
                        if(NumberUtils.parseIntOrZero(badgeInfo.position)>1)
                            hasSecondaryBadge = true;
                    }
                }
            }
        }
    }

    /**
     * Clears the previous image first because holders are recycled; with a null URL the card keeps
     * an empty product image and whatever default image state it had.
     */
    private void loadImage(String imageUrl, ImageView productImage, ImageView defaultImage){

        if(productImage != null){
            productImage.setVisibility(View.VISIBLE);
            productImage.setImageDrawable(null);
        }
        if(imageUrl ==null)
                return;

        try{

            RequestManager.loadImageWithListener(context, imageUrl,   productImage, new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The default image is hidden only on a successful load; on failure it stays
                    // visible behind the empty product image.
                    defaultImage.setVisibility(View.GONE);
                    return false;
                }
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                    return false;
                }
            });

        }
        catch (Exception ignored) {
            LogUtils.logException(ignored);
        }
    }

    /**
     * Without a listener nothing changes, neither the item nor the list. Unchecking removes only
     * the first entry whose productId matches ignoring case; checking appends the item itself. The
     * checkbox is then set from isChecked, and the listener gets the same list object, not a copy.
     */
    private void toggleSelection(PersonalizeProductBean item, ComboViewHolder holder, View view){
        if (listener != null){
            if (item.isChecked){
                try {
                    item.isChecked = false;
                    if(selectedProducts.size()>0){
                        for (int i =0;i<selectedProducts.size(); i++){
                            if(item.productId.equalsIgnoreCase(selectedProducts.get(i).productId)){
                                selectedProducts.remove(i);
                                break;
                            }
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            else{
                item.isChecked = true;
                selectedProducts.add(item);
            }
            holder.comboCheckBox.setChecked(item.isChecked);
            listener.onSelectionChanged(selectedProducts);
        }
    }

    /**
     * Builds the detail arguments once; each branch below adds its own source page name before
     * handing them on.
     */
    private void openProductDetail(PersonalizeProductBean item, ComboViewHolder holder, View v){
        Bundle args = new Bundle();
        args.putString("product_name",item.productName);
        args.putString("product_id",item.productId );
        // Tracking runs only when a tracker with a block name exists and the product id is
        // non-empty; the position sent is the card's adapter position at tap time.
        if(AppUtils2.isNotEmpty(tracker) && AppUtils2.isNotEmpty(tracker.blockName)){
            tracker.clickedProductId = item.productId;
            tracker.abFlag = item.abFlag;
            if(AppUtils2.isNotEmpty(tracker.clickedProductId)){
                PersonalizeNetwork.getInstance().trackRecommendation(context, holder.getAdapterPosition(), tracker);
            }
        }

        // The branch depends on the host activity. HomeActivity opens the detail fragment in
        // place, three other hosts finish and broadcast "open_pdp" with the arguments, and any
        // other host gets nothing beyond tracking.
        if (context instanceof  HomeActivity){
            ProductDetailFragment pdp = new ProductDetailFragment();
            try {
                Fragment currentFragment = AppUtils2.getCurrentFragment((HomeActivity) context);
                // Marks the source as MyOrders when the orders tab fragment is current; a lookup
                // failure is printed and the page still opens without a source name.
                if(currentFragment instanceof OrdersTabsFragment){
                    args.putString("pdp_source_page_name","MyOrders");
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            pdp.setArguments(args);
            ((BaseActivity) context).addFragmentUnique(pdp, "product_detail");
        }else if (context instanceof PaymentResultActivity){
            ((PaymentResultActivity) context).finish();
            Intent intent = new Intent("open_pdp");
            args.putString("pdp_source_page_name", "ThankYou");
            intent.putExtras(args);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }else if (context instanceof OrderDetailsActivity){
            ((OrderDetailsActivity) context).finish();
            Intent intent = new Intent("open_pdp");
            args.putString("pdp_source_page_name", "OrderDetail");
            intent.putExtras(args);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        else if (context instanceof ReturnDetailActivity){
            ((ReturnDetailActivity) context).finish();
            Intent intent = new Intent("open_pdp");
            args.putString("pdp_source_page_name", "ReturnDetail");
            intent.putExtras(args);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Both slots are first reset to INVISIBLE so a recycled card shows no badge from its earlier
     * product. A badge at position 1 fills the icon slot, and one at 2 or 3 fills the text slot; a
     * later badge overwrites an earlier one in the same slot. The list-wide flags then turn unused
     * slots GONE, which, unlike INVISIBLE, frees their space.
     */
    private void bindBadges(ComboViewHolder holder , PersonalizeProductBean item) {

        bindBadgeIcon(holder, false, null);
        bindBadgeText(holder, false, null);

        if(AppUtils2.isNotEmpty(item) && AppUtils2.isNotEmpty(item.badgesInfo)) {
            for(int i = 0; i < item.badgesInfo.size(); i++) {
                BadgesInfo badgesInfo = item.badgesInfo.get(i);
                if(NumberUtils.parseIntOrZero(badgesInfo.position)==1) {
                    bindBadgeIcon(holder, true, badgesInfo.imageIdentifier);
                }
                else if(NumberUtils.parseIntOrZero(badgesInfo.position)==2 || NumberUtils.parseIntOrZero(badgesInfo.position)==3) {
                    bindBadgeText(holder, true, badgesInfo.imageIdentifier);
                }
            }
        }
        try {
            if(!hasPrimaryBadge)
                holder.badgeOne.setVisibility(View.GONE);
            if(!hasSecondaryBadge)
                holder.featureIcons.setVisibility(View.GONE);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Hiding uses INVISIBLE, which keeps the slot's layout space.
     */
    private void bindBadgeIcon(ComboViewHolder holder, boolean showBadge, String imageIdentifier){
        if(showBadge) {
            holder.badgeOne.setVisibility(View.VISIBLE);
            holder.badgeOne.setImageResource(FilterUrlBuilder.getBadgeResource(imageIdentifier));
        }
        else {
            holder.badgeOne.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets both the label text and the icon from the same identifier.
     */
    private void bindBadgeText(ComboViewHolder holder, boolean showBadge, String imageIdentifier){
        if(showBadge) {
            holder.badgeTwo.setVisibility(View.VISIBLE);
            holder.badgeTwoText.setVisibility(View.VISIBLE);
            holder.badgeTwoText.setText(FilterUrlBuilder.getBadgeLabel(imageIdentifier));
            holder.badgeTwo.setImageResource(FilterUrlBuilder.getBadgeResource(imageIdentifier));
        }
        else {
            holder.badgeTwo.setVisibility(View.INVISIBLE);
            holder.badgeTwoText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the list reference without copying, so the caller and this adapter share one list.
     */
    public void setSelectedProducts(ArrayList<PersonalizeProductBean> items){
        selectedProducts = items;
    }

    @Override
    public int getItemCount() {
        // Zero when the bean or its product list is empty, so binds never run against a missing
        // list.
        if(AppUtils2.isNotEmpty(this.parentBean) && AppUtils2.isNotEmpty(this.parentBean.getProducts()))
            return this.parentBean.getProducts().size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(ComboViewHolder holder, int position) {
        // The product itself may be null, in which case the holder keeps what it showed before.
        PersonalizeProductBean item = this.parentBean.getProducts().get(position);

        if(item!=null) {
            holder.mainLayout.getLayoutParams().width = imageWidth;
            holder.categoryMessage.setVisibility(View.GONE);
            // Each price field becomes 0 when empty, so a product with missing prices still binds.
            int actual = AppUtils2.isNotEmpty(item.price)?NumberUtils.parseIntOrZero(item.price):0;
            int strikeoff = (AppUtils2.isNotEmpty(item.sellingPrice)?NumberUtils.parseIntOrZero(item.sellingPrice):0);
            int discount = AppUtils2.isNotEmpty(item.secondPrice)?NumberUtils.parseIntOrZero(item.secondPrice):0;
            int superDiscount = AppUtils2.isNotEmpty(item.superPrice)? NumberUtils.parseIntOrZero(item.superPrice):0;
            int superDiscountOverride = AppUtils2.isNotEmpty(item.superPercentage)? NumberUtils.parseIntOrZero(item.superPercentage):0;

            // The shared helper fills firstPriceText and finalPriceText from these values; the
            // middle text view is passed as null.
            AppUtils2.setPriceTexts(context, actual, strikeoff, discount, holder.firstPriceText, null, holder.finalPriceText);

            // With super price on, the super price is shown in rupees and the final price is
            // struck through. The offer percent is superPercentage when it is nonzero, otherwise
            // index 1 of the helper's result cut to an int; for example, superPercentage "15"
            // shows "15% off" whatever the prices.
            if(item.isSuperPriceEnabled == 1){
                holder.superPriceText.setText(context.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(superDiscount));
                holder.superPriceText.setVisibility(View.VISIBLE);
                if(superDiscountOverride == 0)
                    holder.offerPercent.setText((int)AppUtils2.calculateDiscountWithOverride(actual, strikeoff, discount, superDiscount)[1] + "% off");
                else
                    holder.offerPercent.setText(superDiscountOverride + "% off");
                // OR adds the strike flag and keeps the other paint flags; the else branch clears
                // only that bit with AND NOT, so a recycled card loses the strike when reused for
                // a product without super price.
                holder.finalPriceText.setPaintFlags(holder.finalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.finalPriceText.setTypeface(null, Typeface.NORMAL);
            }else{
                holder.superPriceText.setVisibility(View.GONE);
                holder.offerPercent.setText((int)AppUtils2.calculateDiscount(actual, strikeoff, discount)[1]+"% off");
                holder.finalPriceText.setPaintFlags(holder.finalPriceText.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));

            }

            if(AppUtils2.isNotEmpty(item.productName))
                holder.productName.setText(item.productName);
            bindBadges(holder, item);
            String imageUrl = item.imageUrl;
            loadImage(imageUrl,holder.productImage , holder.defaultImage);

           // Restored on every bind because recycled checkboxes keep the state of their earlier
           // product.
           holder.comboCheckBox.setChecked(item.isChecked);
            // Listeners are set again on each bind and capture this item, so a tap acts on the
            // product now shown.
            holder.comboCheckBox.setOnClickListener((view) -> {
                toggleSelection(item, holder, view);
            });
            holder.mainLayout.setOnClickListener((view) -> {
                openProductDetail(item,holder,view);
            });
        }
    }

    @Override
    public ComboViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_combo_pdp,parent,false);
        return new ComboViewHolder(v);
    }

    /**
     * Takes a ProductDetailFragment as the SelectionListener, so that fragment implements the
     * interface.
     */
    public void setListener(ProductDetailFragment listener){
        try {
        this.listener = listener;
            LogUtils.logDebug("context==========" +this.listener);
        }catch (Exception ex){
            ex.printStackTrace();
        }


    }
}
