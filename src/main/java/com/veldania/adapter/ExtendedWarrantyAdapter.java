/*
 * Shows a product's extended-warranty options as a single-choice list. The row at selectedPosition
 * is drawn checked with a tinted background, and every other row is drawn unchecked. The
 * constructor takes the list straight from the ProductInfoBean and reports the starting selection
 * to ProductDetailsFragment.updateBuyNowPrice. Each row tap changes selectedPosition, reports it
 * again and rebinds every row. Binding also writes each bound row's checked flag back into its
 * shared ExtendedWarranty object, so the bean's list follows the on-screen choice.
 */
package com.veldania.adapter;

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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.PDP.ExtendedWarranty;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

public class ExtendedWarrantyAdapter extends RecyclerView.Adapter<ExtendedWarrantyAdapter.ExtendedWarrantyViewHolder> {
    private Context mContext;
    private ArrayList<ExtendedWarranty> extendedWarrantyList;
    private ProductInfoBean productInfoBean;
    private ProductDetailsFragment fragment;
    /**
     * When true, getItemCount reports 1 and only the first option is shown; when false, every
     * entry in the list is shown.
     */
    private boolean expand = true;
    /**
     * Index of the chosen option, or -1 when none is chosen; it starts at 0, so the first option
     * is preselected.
     */
    private int selectedPosition = 0;
    private int counter = 0;

    public ExtendedWarrantyAdapter(Context context, ProductDetailsFragment fragment, ProductInfoBean productInfoBean) {
        this.mContext = context;
        this.extendedWarrantyList = productInfoBean.extendedWarrantyList;
        this.productInfoBean = productInfoBean;
        this.fragment = fragment;
        // Runs at construction so the fragment's buy-now price already reflects the preselected
        // option before any row is bound.
        fragment.updateBuyNowPrice(selectedPosition);

    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        // A full rebind is needed because the item count itself changes, for example from 1 to the
        // list size.
        notifyDataSetChanged();
    }

    @Override
    public ExtendedWarrantyAdapter.ExtendedWarrantyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_rv_extended_warranty, parent, false);
        return new ExtendedWarrantyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ExtendedWarrantyViewHolder extendedWarrantyViewHolder, final int position) {
        final ExtendedWarranty extendedWarranty = extendedWarrantyList.get(position);

        if (extendedWarranty != null) {

            // Label and price are set only when non-empty, so a recycled holder keeps the previous
            // row's text for an empty value.
            if (AppUtils2.isNotEmpty(extendedWarranty.label)) {
                extendedWarrantyViewHolder.tvWarrantyLabel.setText(extendedWarranty.label);
            }

            if (AppUtils2.isNotEmpty(extendedWarranty.price)) {
                extendedWarrantyViewHolder.tvPrice.setText("\u20B9" + extendedWarranty.price);
            }


            // Every bind recomputes the checkbox, the background and the model's checked flag from
            // selectedPosition alone.
            if (position == selectedPosition) {
                extendedWarranty.checked = true;

                extendedWarrantyViewHolder.cbWarranty.setChecked(true);

                extendedWarrantyViewHolder.llExtendedWarranty.setBackgroundColor(Color.parseColor("#f6fbff"));
            } else {
                extendedWarranty.checked = false;

                extendedWarrantyViewHolder.cbWarranty.setChecked(false);

                extendedWarrantyViewHolder.llExtendedWarranty.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // Loads the image through the shared Volley image loader; a failed load or a missing
            // URL falls back to the default warranty drawable.
            if (AppUtils2.isNotEmpty(extendedWarranty.imageUrl)) {
                VolleySingleton.getInstance(mContext).getImageLoader().get(extendedWarranty.imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        extendedWarrantyViewHolder.ivProduct.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        extendedWarrantyViewHolder.ivProduct.setImageResource(R.drawable.pdp_extendedwarranty);
                        LogUtils.logException(error);
                    }
                });
            } else {
                extendedWarrantyViewHolder.ivProduct.setImageResource(R.drawable.pdp_extendedwarranty);
            }

            extendedWarrantyViewHolder.llExtendedWarranty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tapping the selected row clears the selection
                    if (selectedPosition == position) {
                        // -1 matches no position, so after the rebind every row is unchecked and
                        // the fragment is told that nothing is chosen.
                        selectedPosition = -1;
                    } else {
                        selectedPosition = position;
                    }


                    fragment.updateBuyNowPrice(selectedPosition);
                    // Rebinds all rows so that the previously selected row is redrawn unchecked;
                    // rebinding only the tapped row would leave two rows checked.
                    notifyDataSetChanged();

                }
            });

            extendedWarrantyViewHolder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the adapter to have been built with an Activity context.
                    AppUtils2.openProductDetail((Activity) mContext, extendedWarranty.pid, extendedWarranty.seoName, "", "product_detail");
                }
            });




        }
    }

    @Override
    public int getItemCount() {
        // With expand at its default of true, a list of four options shows one row.
        if (expand) {
            return 1;
        } else
            return extendedWarrantyList.size();

    }

    class ExtendedWarrantyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvWarrantyLabel;
        private TextView tvPrice;
        private CheckBox cbWarranty;
        private LinearLayout llExtendedWarranty;
        private View info;
        private ImageView ivProduct;


        public ExtendedWarrantyViewHolder(View view) {
            super(view);
            tvWarrantyLabel = view.findViewById(R.id.tv_warranty_label);
            tvPrice = view.findViewById(R.id.tv_price);
            cbWarranty = view.findViewById(R.id.cb_extendedWarranty);
            llExtendedWarranty = view.findViewById(R.id.ll_extended_warranty);
            info = view.findViewById(R.id.info);
            ivProduct = view.findViewById(R.id.iv_product);

        }


    }

    /**
     * Returns -1 when the user has cleared the selection.
     */
    public  int getSelectedPos(){
        return selectedPosition;
    }

}
