/*
 * Lists alternative sellers for a product, with one radio button per row, and tracks a single
 * selection. Selecting a row clears the previous seller's rank, stores the new position in
 * selectedPosition and in that seller's rank, then reports the position through the IntListener.
 * Binding reads rank to check or uncheck each radio button. The rank values in the seller list are
 * therefore the selection state that survives rebinding. Shipping text is built by
 * setShippingText.
 */
package com.veldania.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.pdp.MoreSellersInfoBean;
import com.veldania.listener.IntListener;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class MoreSellersAdapter extends RecyclerView.Adapter<MoreSellersAdapter.SellerViewHolder> {

    private Context context;
    private ArrayList<MoreSellersInfoBean.SellerInfo> sellers;
    /**
     * Starts at -1 before any selection and is kept in step with the selected seller's rank.
     */
    private int selectedPosition = -1;
    private IntListener listener;

    public MoreSellersAdapter(Context context, List<MoreSellersInfoBean.SellerInfo> sellerInfos) {
        // The list is cast to ArrayList, so callers must pass an ArrayList or construction throws
        // a ClassCastException.
        this.sellers   = (ArrayList<MoreSellersInfoBean.SellerInfo>) sellerInfos;
        this.context   = context;
    }

    /**
     * Adds the seller's sellerId and discount fields. The result is shown as the shipping charge
     * for sellers that are not prime. Any exception yields 0.
     */
    private int getTotalPrice(MoreSellersInfoBean.SellerInfo sellerInfo) {
        try{
            return sellerInfo.sellerId + sellerInfo.discount;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  0;
    }

    public static class SellerViewHolder extends RecyclerView.ViewHolder {
        TextView sellerName;
        TextView sellerLocation;
        TextView sellerRating;
        TextView totalReviews;
        TextView price;
        RadioButton selectButton;
        TextView codAvailability;
        TextView shippingCost;
        TextView deliveryDate;
        RatingBar ratingBar;
        TextView trmLabel;

        SellerViewHolder(View convertView) {
            super(convertView);

            sellerName = (TextView) convertView.findViewById(R.id.tv_pdp_seller_name);
            sellerLocation = (TextView) convertView.findViewById(R.id.tv_pdp_seller_location);
            sellerRating = (TextView) convertView.findViewById(R.id.tv_seller_avg_rating);
            totalReviews = (TextView) convertView.findViewById(R.id.tv_seller_totalreviews);
            price = (TextView) convertView.findViewById(R.id.tv_price);
            selectButton = (RadioButton) convertView.findViewById(R.id.rb_select_seller);
            codAvailability = (TextView) convertView.findViewById(R.id.tv_cod_availability);
            shippingCost = (TextView) convertView.findViewById(R.id.tv_shipping_cost);
            deliveryDate = (TextView) convertView.findViewById(R.id.tv_delivery_date);
            ratingBar = (RatingBar)convertView.findViewById(R.id.rb_seller_ratingstar);
            trmLabel = convertView.findViewById(R.id.tv_trm);
        }
    }

    // A seller's selectedIndex is -1 while unselected, otherwise its own position
    private void onSellerSelected(int position, View v) {
        // The bounds check covers a stale index left over after setSellers installs a shorter
        // list.
        if(selectedPosition >= 0 && selectedPosition < sellers.size())
            sellers.get(selectedPosition).rank=-1;

        selectedPosition = position;
        // No notify call is made here, so other rows' radio buttons change only when those rows
        // are rebound.
        sellers.get(position).rank=position;

        if(listener !=null)
            listener.onItemSelected(position);
    }

    /**
     * Captures the bound position. The listener is replaced on each bind, so a recycled button
     * reports its current row.
     */
    private View.OnClickListener createClickListener(final int position) {
        return view -> {
            onSellerSelected(position, view);
        };
    }


    /**
     * The exact string " Free", with its leading space, selects the free-shipping text. Any other
     * cost is appended after a rupee symbol in the given colour. For example, cost "40" shows the
     * shipping label, a space, the rupee symbol, then 40 in that colour.
     */
    private void setShippingText(TextView tv, String cost, String color) {
        String text = context.getString(R.string.shipping_charge_dot);
        tv.setText(text);
        if (!(cost.equalsIgnoreCase(" Free"))) {
            tv.append(" "+context.getString(R.string.rupee_symbol));
            tv.append(Html.fromHtml("<font color='"+ color +"'>"+cost+"</font>"));
        }else{
            tv.setText(Html.fromHtml("\u2022 <font color='"+ color +"'>"+" Free Shipping"+"</font>"));
        }
    }

    @Override
    public void onBindViewHolder(final SellerViewHolder holder,
            final int position) {

        MoreSellersInfoBean.SellerInfo seller = sellers.get(position);
        // trim requires sellerName to be non-null.
        holder.sellerName.setText(seller.sellerName.trim());

        // Visibility and text are reset first because rows are recycled. Label and badge are
        // joined with ", " when both exist, and the view is hidden when neither does.
        holder.sellerLocation.setVisibility(View.VISIBLE);
        holder.sellerLocation.setText("");

        if(AppUtils2.isNotEmpty(seller.label)) {
            holder.sellerLocation.setText(seller.label);
        }
        if(AppUtils2.isNotEmpty(seller.badge)) {
            if(AppUtils2.isNotEmpty(seller.label))
                holder.sellerLocation.append(", " + seller.badge);
            else
                holder.sellerLocation.append(seller.badge);
        }
        if(!AppUtils2.isNotEmpty(seller.label) && !AppUtils2.isNotEmpty(seller.badge))
            holder.sellerLocation.setVisibility(View.GONE);

        // An empty sellerLogo shows "0" here. When sellerScore is positive the text is set again
        // below; otherwise the view is hidden.
        if(!AppUtils2.isNotEmpty(seller.sellerLogo))
            holder.sellerRating.setText("0");
        else
            holder.sellerRating.setText(seller.sellerLogo);

        // "Reviews" text is shown only for a positive orderCount, for example "12 Reviews".
        if(seller.orderCount > 0) {
            holder.totalReviews.setText(seller.orderCount + " Reviews");
            holder.totalReviews.setVisibility(View.VISIBLE);
        }else{
            holder.totalReviews.setVisibility(View.GONE);
        }
        // The price text is built from the seller's rating field, after a space and the rupee
        // symbol.
        holder.price.setText(" "+context.getResources().getString(R.string.rupee_symbol)+seller.rating);

        if(seller.sellerScore > 0){
            holder.ratingBar.setRating(seller.sellerScore);
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.sellerRating.setText(seller.sellerLogo);
            holder.sellerRating.setVisibility(View.VISIBLE);
        }else{
            holder.ratingBar.setVisibility(View.GONE);
            holder.sellerRating.setVisibility(View.GONE);
        }

        holder.selectButton.setOnClickListener(createClickListener(position));
        // Any rank other than -1 marks the selected seller.
        if(seller.rank !=-1)
            holder.selectButton.setChecked(true);
        else
            holder.selectButton.setChecked(false);
        if(seller.isAssured){
            holder.codAvailability.setText(context.getString(R.string.CashonDelivery));
        }
        else{
            holder.codAvailability.setText(context.getString(R.string.CashonDeliveryNot));
        }
        // Prime sellers show free shipping. All others show the value from getTotalPrice in the
        // same grey.
        if(seller.isPrime) {
            setShippingText(holder.shippingCost, " Free", "#777777");
        }
        else {
            setShippingText(holder.shippingCost, String.valueOf(getTotalPrice(seller)), "#777777");
        }

        // The delivery text does not vary by seller: every row uses the stored preference or the
        // default string.
        String deliveryDateString = PrefsHelper.getString(context, "pdp_default_delivery_date", "Delivery in 2-5 Business days");
        holder.deliveryDate.setText("\u2022 "+deliveryDateString);

        // isSelected alone decides whether trmLabel is shown.
        if(seller.isSelected){
            holder.trmLabel.setVisibility(View.VISIBLE);
        }
        else{
            holder.trmLabel.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return sellers.size();
    }

    @Override
    public SellerViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_more_sellers_child, parent, false);
        return new SellerViewHolder(v);
    }

    public void setListener(IntListener listener) {
        this.listener = listener;

    }

    public void setSellers(List<MoreSellersInfoBean.SellerInfo> sellerInfos) {
        // The same ArrayList cast applies. No notify call is made, so the caller must refresh the
        // list.
        this.sellers = (ArrayList<MoreSellersInfoBean.SellerInfo>) sellerInfos;
    }
}
