/*
 * Shows a product's extended-warranty options as single-choice rows and keeps the chosen row in
 * selectedPosition, which starts at 0 and is -1 when nothing is chosen. Every change of selection
 * is pushed to the product detail fragment through updateBuyNowLabel. That happens first from the
 * constructor with 0, then from each row tap, after which the whole list is rebound so only the
 * chosen row shows as checked. Until setShowPlaceholder(false) is called the adapter reports a
 * single row, so only the first option is drawn.
 */
package com.veldania.adapter.pdp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.PDP.ExtendedWarranty;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

public class ExtendedWarrantyAdapter extends RecyclerView.Adapter<ExtendedWarrantyAdapter.ExtendedWarrantyViewHolder> {

    //#region private fields
    private ArrayList<ExtendedWarranty> warranties;
    private ProductDetailFragment selectionCallback;
    private Context context;
    /**
     * While true, getItemCount reports exactly one row whatever the size of the warranty list.
     */
    private boolean showPlaceholder = true;
    /**
     * Index into warranties of the chosen option; -1 means no warranty is chosen.
     */
    private int selectedPosition = 0;

    //#endregion

    //#region constructor
    public ExtendedWarrantyAdapter(Context context, ProductDetailFragment productDetailFragment, ProductInfoBean productInfoBean) {
        this.context = context;
        this.warranties = productInfoBean.extendedWarranties;
        this.selectionCallback = productDetailFragment;
        // Tells the fragment about the default selection so its buy button label matches the
        // pre-checked first row before any tap.
        selectionCallback.updateBuyNowLabel(0);
    }
    //#endregion

    private void openWarrantyInfo(final ExtendedWarranty warranty, View view) {
        // Requires the adapter to have been built with an Activity context; the cast throws
        // otherwise.
        Activity activity = (Activity) context;
        AppUtils2.openProductDetail(activity, warranty.pid, warranty.label, "", "product_detail");
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    //#region overriding recyclerview methods
    @Override
    public int getItemCount() {
        if (showPlaceholder)
            return 1;

        return warranties.size();
    }

    @Override
    public void onBindViewHolder(ExtendedWarrantyViewHolder holder, int position) {

        final ExtendedWarranty warranty = warranties.get(position);
        if (warranty != null) {
            if (AppUtils2.isNotEmpty(warranty.label))
                holder.labelText.setText(warranty.label);

            if (AppUtils2.isNotEmpty(warranty.price))
                holder.priceText.setText("\u20B9" + warranty.price);

            // The bean's checked flag is rewritten on every bind, so it always mirrors
            // selectedPosition rather than holding state of its own; recycled rows also get their
            // checkbox and background reset here.
            if (position == selectedPosition) {
                warranty.checked = true;
                holder.checkBox.setChecked(true);
                holder.container.setBackgroundColor(Color.parseColor("#f6fbff"));
            } else {
                warranty.checked = false;
                holder.checkBox.setChecked(false);
                holder.container.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            if (AppUtils2.isNotEmpty(warranty.imageUrl))
            {
                RequestManager.loadImageWithPlaceholder(context, warranty.imageUrl, holder.productImage, R.drawable.pdp_extendedwarranty, R.drawable.pdp_extendedwarranty);
            } else {
                holder.productImage.setImageResource(R.drawable.pdp_extendedwarranty);
            }
            // Tapping the chosen row clears the choice (selected 2, tap row 2 gives -1); tapping
            // another row moves it there (selected 2, tap row 0 gives 0). notifyDataSetChanged
            // rebinds every row so the previously chosen one is unchecked as well.
            holder.container.setOnClickListener(view -> {
                if (selectedPosition == position) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = position;
                }

                selectionCallback.updateBuyNowLabel(selectedPosition);
                notifyDataSetChanged();
            });
            holder.infoView.setOnClickListener(v -> openWarrantyInfo(warranty, v));
        }
    }

    @Override
    public ExtendedWarrantyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_rv_extended_warranty, parent, false);
        return new ExtendedWarrantyViewHolder(v);
    }
    //#endregion

    public void setShowPlaceholder(boolean showPlaceholder) {
        // Rebinding is needed because the row count switches between one and the full list size.
        this.showPlaceholder = showPlaceholder;
        notifyDataSetChanged();
    }

    static class ExtendedWarrantyViewHolder extends RecyclerView.ViewHolder {

        //UI elements
        private TextView labelText;
        private TextView priceText;
        private CheckBox checkBox;
        private LinearLayout container;
        private View infoView;
        private ImageView productImage;

        ExtendedWarrantyViewHolder(View itemView) {
            super(itemView);
            labelText = (TextView) itemView.findViewById(R.id.tv_warranty_label);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_extendedWarranty);
            container = (LinearLayout) itemView.findViewById(R.id.ll_extended_warranty);
            infoView = itemView.findViewById(R.id.info);
            productImage = itemView.findViewById(R.id.iv_product);
        }

    }

}
