package com.veldania.adapter.pdp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the products picked for a combo, each with its image and one computed price. A plus sign
 * goes before every item except the first. Binding decides each product's price and writes it back
 * into the bean's finalPrice. getTotalPrice later reads that field for products without the super
 * price, so totals depend on rows having been bound. getComboCode turns the same list into a
 * pipe-separated code.
 */
public class ComboProductAdapter extends RecyclerView.Adapter<ComboProductAdapter.ComboViewHolder> {
    /**
     * Shared by reference with the caller. getProducts hands back this same list, including
     * finalPrice values written during binding.
     */
    private ArrayList<PersonalizeProductBean> products;
    private Context context;

    /**
     * Holds the image, the price label, which is stored in the field named productNameView, and
     * the plus sign.
     */
    static class ComboViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView productNameView, plusView;

        ComboViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.img_product_image);
            productNameView = (TextView) itemView.findViewById(R.id.tv_product_name);
            plusView = (TextView) itemView.findViewById(R.id.tv_plus);
        }
    }

    public ComboProductAdapter(Context context, ArrayList<PersonalizeProductBean> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public ComboViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_selected_combo, viewGroup, false);
        return new ComboViewHolder(v);
    }

    public void setProducts(ArrayList<PersonalizeProductBean> beans) {
        products = beans;
        notifyDataSetChanged();
    }

    public List<PersonalizeProductBean> getProducts() {
        return products;
    }

    /**
     * Adds superPrice parsed as an int for super-price products, and the finalPrice set during
     * binding for the others. Example: superPrice "499" with the flag 1, plus a product bound at
     * 300, gives 799. A product not yet bound adds whatever finalPrice already held.
     */
    public int getTotalPrice() {
        int totalPrice = 0;
        if (AppUtils2.isNotEmpty(products)) {
            for (int i = 0; i < products.size(); i++) {
                PersonalizeProductBean bean = products.get(i);
                if (bean.isSuperPriceEnabled == 1) {
                    totalPrice += NumberUtils.parseIntOrZero(bean.superPrice);
                } else {
                    totalPrice += bean.finalPrice;
                }
            }
        }
        return totalPrice;
    }

    /**
     * The first product adds only its id, and later products add id_position. Ids 10, 20 and 30
     * with positions 2 and 3 on the later two give "combo|10|20_2|30_3|". A null or empty list
     * gives "".
     */
    public String getComboCode() {
        StringBuilder builder = new StringBuilder();
        if (products != null && products.size() > 0) {

            builder.append("combo|");
            for (int i = 0; i < products.size(); i++) {
                PersonalizeProductBean bean = products.get(i);
                if (i == 0) {
                    builder.append(bean.productId);
                    builder.append("|");
                } else {
                    builder.append(bean.productId);
                    builder.append("_");
                    builder.append(bean.position);
                    builder.append("|");
                }
            }

        }
        return builder.toString();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(ComboViewHolder holder, int position) {
        PersonalizeProductBean bean = products.get(position);
        // Each of the four price strings counts as 0 when AppUtils2 reports it empty, and is
        // otherwise parsed through NumberUtils.parseIntOrZero.
        int veldania_discount = AppUtils2.isNotEmpty(bean.price) ? NumberUtils.parseIntOrZero(bean.price) : 0;
        int our_price = AppUtils2.isNotEmpty(bean.sellingPrice) ? NumberUtils.parseIntOrZero(bean.sellingPrice) : 0;
        int product_pirce = AppUtils2.isNotEmpty(bean.superPrice) ? NumberUtils.parseIntOrZero(bean.superPrice) : 0;
        int total_price = AppUtils2.isNotEmpty(bean.secondPrice) ? NumberUtils.parseIntOrZero(bean.secondPrice) : 0;
        // Candidates are price, sellingPrice and secondPrice, passed to AppUtils2.minPositive.
        // superPrice is not among them.
        int least = AppUtils2.minPositive(veldania_discount, our_price, total_price);
        // The super-price flag decides which figure is shown. It is the same choice that
        // getTotalPrice repeats.
        if (bean.isSuperPriceEnabled == 1) {
            holder.productNameView.setText("₹ " + product_pirce);
            // Writes the shown price back into the bean. This is the value getTotalPrice adds for
            // non-super items.
            bean.finalPrice = product_pirce;
        } else {
            bean.finalPrice = least;
            holder.productNameView.setText("₹ " + least);
        }
        RequestManager.loadImage(context, bean.imageUrl, holder.productImage);
        // Hiding the plus sign on the first item puts a plus only between adjacent products. The
        // else branch restores it on recycled rows.
        if (position == 0) {
            holder.plusView.setVisibility(View.GONE);
        } else {
            holder.plusView.setVisibility(View.VISIBLE);
        }
    }


}
