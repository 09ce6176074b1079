/*
 * Shows category chips in a RecyclerView, each a TextView whose teal or outlined style mirrors the
 * bean's isSelected flag. Binding sets the label, the style and a click listener for each item. A
 * click flips isSelected on the bean itself, tells the fragment's CategoryListener and restyles
 * the tapped view in place, without a rebind. setItems swaps the list and redraws every row.
 */
package com.veldania.adapter.plp;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.CategoryModel;
import com.veldania.fragments.plp.ProductListFragment;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

	private List<CategoryModel> items;
	/**
	 * Screen density from the system resources, used to turn the chip padding from dp into pixels;
	 * it is read again in setItems.
	 */
	private float density;
	private ProductListFragment.CategoryListener listener;

	public CategoryAdapter(List<CategoryModel> items) {
		this.items = items;
		density = Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * Clicks do nothing until setListener has been called. A null item is passed to the listener
	 * as is, and the view's style is not changed.
	 */
	private View.OnClickListener createClickListener(final CategoryModel item) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (item == null) {
						listener.onSelect(item);
					} else {
						if (!item.isSelected) {
							item.isSelected = true;
							listener.onSelect(item);
							v.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
							((TextView) v).setTextColor(Color.parseColor("#ffffff"));
						} else {
							item.isSelected = false;
							listener.onSelect(item);
							v.setBackgroundResource(R.drawable.bg_rounded_border_outline);
							((TextView) v).setTextColor(Color.parseColor("#212121"));
						}
					}
				}
			}
		};
	}


	@Override
	public void onBindViewHolder(CategoryViewHolder holder, int position) {
		holder.name.setText(items.get(position).name);
		holder.name.setOnClickListener(createClickListener(items.get(position)));
		if (items.get(position).isSelected) {
			holder.name.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
			holder.name.setTextColor(Color.parseColor("#ffffff"));
		} else {
			holder.name.setBackgroundResource(R.drawable.bg_rounded_border_outline);
			holder.name.setTextColor(Color.parseColor("#212121"));
		}
		// Padding is set after the background because setting a background resource can replace
		// the view's padding. At density 2.0 this gives 28, 10, 32 and 10 px.
		holder.name.setPadding((int) (14 * density), (int) (5 * density), (int) (16 * density), (int) (5 * density));
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_brand, parent, false);
		return new CategoryViewHolder(view);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}

	public void setListener(ProductListFragment.CategoryListener listener) {
		this.listener = listener;
	}

	public void setItems(List<CategoryModel> items) {
		this.items = items;
		density = Resources.getSystem().getDisplayMetrics().density;
		notifyDataSetChanged();
	}

	public static class CategoryViewHolder extends RecyclerView.ViewHolder {
		TextView name;

		CategoryViewHolder(View v) {
			super(v);
			name = v.findViewById(R.id.tv_name);
		}
	}
}
