/*
 * Shows the products chosen for a combo in a RecyclerView: one row per PersonalizeProductBean with
 * its computed price and image, and a plus sign before every row except the first. The list is
 * held by reference and replaced as a whole through addParentProduct or addCheckedProduct.
 * onBindViewHolder writes each bean's finalPrice and getTotalPrice later sums those values, so the
 * total reflects only prices that binding has computed. getTrackingString treats index 0 as the
 * leading product, and removeAt never empties the list.
 */
package com.veldania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ComboViewAdapter extends RecyclerView.Adapter<ComboViewAdapter.ComboViewVH> {
    ArrayList<PersonalizeProductBean> totalList;
    Context context;

    public ComboViewAdapter(Context context,ArrayList<PersonalizeProductBean> totalList){
        this.context=context;
        this.totalList=totalList;

    }

    public List<PersonalizeProductBean> getComboList(){
        return totalList;
    }

    public String getTrackingString(){

        // Returns null for a null or empty list. Example: product 11 first, then product 22 at
        // position 3, gives "combo|11|22_3|".
        String result = null ;

        if(totalList != null && totalList.size()>0){
            result = "combo|";

            for(int  i =0;i<totalList.size();i++){
                PersonalizeProductBean bean = totalList.get(i);

                if(i==0)
                    result = result + (bean.productId + "|");
                else
                    result = result + (bean.productId+"_"+bean.position + "|");
            }
        }
        return result;
    }

    /**
     * Both setters replace the list reference without copying it and rebind every row.
     */
    public void addParentProduct(ArrayList<PersonalizeProductBean> totalList){
        this.totalList=totalList;
        notifyDataSetChanged();

    }

    public void addCheckedProduct(ArrayList<PersonalizeProductBean> totalList){
        this.totalList=totalList;
        notifyDataSetChanged();

    }

    public int getTotalPrice(){

        int total = 0;

        if(AppUtils2.isNotEmpty(totalList)){

            for(int i=0;i<totalList.size();i++){
                PersonalizeProductBean productBean = totalList.get(i);
                // finalPrice is filled in by onBindViewHolder, so rows not yet bound add whatever
                // value their bean already held.
                total+= productBean.finalPrice ;
            }
        }
        return total;
    }

    @Override
    public ComboViewVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_combo, parent, false);
        return new ComboViewVH(v);
    }

    @Override
    public void onBindViewHolder(final ComboViewVH holder, int position) {
        final PersonalizeProductBean personalizeProductBean = totalList.get(position);
        int price = 0;
        int sale = 0;
        int second = 0;
        int finalPrice=0;
        // A missing or unparsable price becomes 0 before the three values are passed to
        // AppUtils2.minPositive.
        if(AppUtils2.isNotEmpty(personalizeProductBean.price))
            price = NumberUtils.parseIntOrZero(personalizeProductBean.price);

        if(AppUtils2.isNotEmpty(personalizeProductBean.sellingPrice))
            sale = NumberUtils.parseIntOrZero(personalizeProductBean.sellingPrice);

        if(AppUtils2.isNotEmpty(personalizeProductBean.secondPrice))
            second = NumberUtils.parseIntOrZero(personalizeProductBean.secondPrice);



        finalPrice = AppUtils2.minPositive(price,sale,second);
        holder.tvName.setText("\u20B9"+" "+finalPrice);
        // Stores the displayed price back on the bean so getTotalPrice can sum it.
        personalizeProductBean.finalPrice=finalPrice;
        // The bean tag lets the async image callback check, by identity, that this holder has not
        // since been rebound to another product.
        holder.ivProduct.setTag(personalizeProductBean);
        VolleySingleton.getInstance(context).getImageLoader().get(personalizeProductBean.fullImageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                if(holder.ivProduct.getTag() == personalizeProductBean)
                    holder.ivProduct.setImageBitmap(imageContainer.getBitmap());

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.logException(volleyError);
            }
        });

        // The plus sign separates items, so the first row has none.
        if(position == 0)
            holder.tvPlus.setVisibility(View.GONE);
        else
            holder.tvPlus.setVisibility(View.VISIBLE);
    }


    @Override
    public int getItemCount() {
        return totalList.size();
    }

    public void removeAt(int position) {

        try{
            // Keeps at least one item. An out-of-range position throws inside the try, and the
            // exception is ignored.
            if(AppUtils2.isNotEmpty(totalList)&&totalList.size()>1){
                totalList.remove(position);
                notifyItemRemoved(position);
                // Rebinds the rows from the removed position onward so their plus-sign visibility
                // updates, since whichever row ends up at 0 must hide it.
                notifyItemRangeChanged(position, totalList.size());
            }

        }catch (Exception e){

        }
    }

    class ComboViewVH extends RecyclerView.ViewHolder {
        TextView tvName,tvPlus;
        ImageView ivProduct;
        public ComboViewVH(View itemView) {
            super(itemView);
            ivProduct=(ImageView)itemView.findViewById(R.id.img_product_image);
            tvName=(TextView)itemView.findViewById(R.id.tv_product_name);
            tvPlus=(TextView)itemView.findViewById(R.id.tv_plus);

        }
    }
}
