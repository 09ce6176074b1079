/*
 * Binds deal banners two per row: row position p shows list items 2p and 2p+1 in its two cells.
 * The constructor picks the cell width from getHomePageBlockWidth, using 2 for type 20 and 2.5
 * otherwise. Binding sizes each filled cell at a fixed aspect ratio and asks the host HomeActivity
 * to load its image and build its click listener. It also shows or hides an out-of-stock overlay.
 * Cells with no item are hidden, which covers a list of odd length.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.DealsBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;

import java.util.List;

public class CustomRvTwoByTwoAdapter extends RecyclerView.Adapter<CustomRvTwoByTwoAdapter.CustomViewHolder> {

	private Activity activity;
	private List<DealsBean> newDealsList;
	private int type, screenWidth;
	private int indexPosition = 0;
	private String groupTitle = null, categoryName = null;
	private String pageName;

	public CustomRvTwoByTwoAdapter(Activity activity, List<DealsBean> newDealsList, int type, int indexPosition, String groupTitle, String categoryName, String pageName) {
		this.activity = activity;
		this.newDealsList = newDealsList;
		this.type = type;
		this.indexPosition = indexPosition;
		this.groupTitle = groupTitle;
		this.categoryName = categoryName;
		this.pageName = pageName;
		if(type == 20){
			screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2f);
		} else {
			screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.5f);
		}
	}

	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(activity).inflate(R.layout.item_gallery_store_circle_2by2, parent, false);
		return new CustomViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(CustomViewHolder holder, int position) {
		// Row 2 shows list indexes 4 and 5; the list index, not the row position, goes into the
		// tracking text and the click listener.
		if (type == 20) {
			int index1 = (position * 2);
			int index2 = index1 + 1;

			// The bounds checks leave a bean null past the end of the list; in a 5-item list the
			// last row has index2 of 5, so its second cell is hidden.
			DealsBean bean1 = index1 < newDealsList.size() ? newDealsList.get(index1) : null;
			DealsBean bean2 = index2 < newDealsList.size() ? newDealsList.get(index2) : null;

			if (bean1 != null) {
				holder.rlMain1.getLayoutParams().width = screenWidth;
				// Height is width divided by 0.81, so cells are taller than they are wide; a width
				// of 400 px gives a height of 493.
				holder.rlMain1.getLayoutParams().height = (int)((double)screenWidth / 0.81);

				String trackingData = AppUtils2.buildProductDescription(String.valueOf(bean1.getObject_id()), index1, bean1.getTitle(), String.valueOf(bean1.getGroup_id()));
				((HomeActivity) activity).loadImageWithCallback(bean1.getBanner_url(), holder.ivImage1, trackingData, pageName, categoryName, holder.ivDefaultImage1, null);

				holder.rlMain1.setOnClickListener(((HomeActivity) activity).createObjectClickListener(bean1.getObject_type(), bean1.getObject_id(), bean1.getLinkURL(activity), indexPosition, groupTitle, index1, bean1.getTitle(), categoryName, pageName, bean1.getProductZone()));
				// Visibility is set back to VISIBLE on each bind because a recycled row may have
				// had this cell hidden by an earlier bind.
				holder.rlMain1.setVisibility(View.VISIBLE);

				// The overlay shows only when AppUtils2.isNotEmpty accepts the stock string and
				// NumberUtils.parseIntOrZero returns 0. The else branch clears an overlay left on
				// a recycled row.
				if (AppUtils2.isNotEmpty(bean1.getStock()) && NumberUtils.parseIntOrZero(bean1.getStock()) == 0) {
					holder.flOuOfStock1.setVisibility(View.VISIBLE);
				} else {
					holder.flOuOfStock1.setVisibility(View.GONE);
				}

			} else {
				holder.rlMain1.setVisibility(View.GONE);
			}

			// The second cell follows the same steps with index2 and the views ending in 2.
			if (bean2 != null) {
				holder.rlMain2.getLayoutParams().width = screenWidth;
				holder.rlMain2.getLayoutParams().height = (int)((double)screenWidth / 0.81);

				String trackingData = AppUtils2.buildProductDescription(String.valueOf(bean2.getObject_id()), index2, bean2.getTitle(), String.valueOf(bean2.getGroup_id()));
				((HomeActivity) activity).loadImageWithCallback(bean2.getBanner_url(), holder.ivImage2, trackingData, pageName, categoryName, holder.ivDefaultImage2, null);

				holder.rlMain2.setOnClickListener(((HomeActivity) activity).createObjectClickListener(bean2.getObject_type(), bean2.getObject_id(), bean2.getLinkURL(activity), indexPosition, groupTitle, index2, bean2.getTitle(), categoryName, pageName, bean2.getProductZone()));
				holder.rlMain2.setVisibility(View.VISIBLE);

				if (AppUtils2.isNotEmpty(bean2.getStock()) && NumberUtils.parseIntOrZero(bean2.getStock()) == 0) {
					holder.flOuOfStock2.setVisibility(View.VISIBLE);
				} else {
					holder.flOuOfStock2.setVisibility(View.GONE);
				}

			} else {
				holder.rlMain2.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getItemCount() {
		// The row count rounds up: 5 items give 3 rows, 4 items give 2, and a null or empty list
		// gives 0.
		return newDealsList == null ? 0 : (newDealsList.size() + 1) / 2;
	}

	/**
	 * Views for both cells, looked up once per inflated row; those ending in 1 serve even list
	 * indexes and those ending in 2 serve odd ones.
	 */
	protected class CustomViewHolder extends RecyclerView.ViewHolder {
		private ImageView ivDefaultImage1, ivImage1, ivDefaultImage2, ivImage2;
		private View rlMain1, rlMain2;
		private FrameLayout flOuOfStock1, flOuOfStock2;

		public CustomViewHolder(View itemView) {
			super(itemView);
			ivImage1 = (ImageView) itemView.findViewById(R.id.image1);
			ivImage2 = (ImageView) itemView.findViewById(R.id.image2);
			ivDefaultImage1 = (ImageView) itemView.findViewById(R.id.image_default1);
			ivDefaultImage2 = (ImageView) itemView.findViewById(R.id.image_default2);
			flOuOfStock1 = (FrameLayout) itemView.findViewById(R.id.fl_outOfStock1);
			flOuOfStock2 = (FrameLayout) itemView.findViewById(R.id.fl_outOfStock2);
			rlMain1 = itemView.findViewById(R.id.rl_main1);
			rlMain2 = itemView.findViewById(R.id.rl_main2);
		}
	}
}
