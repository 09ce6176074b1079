/*
 * Lays out a horizontal strip of deal banners, one per list item. Each banner is sized from a
 * home-page block width and a height ratio chosen by the strip type. The constructor works out the
 * pixel paddings and the block width once. Binding then pads each item by its place in the list,
 * subtracts that padding to get the image width, and divides by the type's ratio for both heights.
 * Image loading, tracking text and click handling are handed to the host, so the activity passed
 * in must be a HomeActivity.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.DealsBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.AppUtils2;

import java.util.List;

public class CustomRVStripsAdapter extends RecyclerView.Adapter<CustomRVStripsAdapter.CustomViewHolder> {

	private Activity activity;
	private List<DealsBean> newDealsList;
	/**
	 * Pixel sizes from AppUtils2.dpToPxTyped, set once in the constructor; padding5DP is converted
	 * from 2 dp and padding10dp from 10 dp.
	 */
	private int type, screenWidth, padding1DP, padding5DP, padding10dp;
	private int indexPosition = 0;
	private String title = null, categoryName = null;
	private String pageName;

	public CustomRVStripsAdapter(Activity activity, List<DealsBean> newDealsList, int type, int indexPosition, String title, String categoryName, String pageName) {
		this.activity = activity;
		this.newDealsList = newDealsList;
		this.type = type;
		this.indexPosition = indexPosition;
		this.title = title;
		this.categoryName = categoryName;
		this.pageName = pageName;
		padding1DP = AppUtils2.dpToPxTyped(activity, 1);
		padding5DP = AppUtils2.dpToPxTyped(activity, 2);
		padding10dp = AppUtils2.dpToPxTyped(activity, 10);
		// With more than one item, a factor of 1.02 rather than 1 goes to getHomePageBlockWidth;
		// the result is every item's outer width.
		if (this.newDealsList.size() > 1) {
			screenWidth = CommonUtils.getHomePageBlockWidth(activity, 1.02f);
		} else {
			screenWidth = CommonUtils.getHomePageBlockWidth(activity, 1);
		}
	}

	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(activity).inflate(R.layout.item_gallery_strip_medium, parent, false);
		return new CustomViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(CustomViewHolder holder, int position) {
		// width: image block width after padding; height: strip height; blockHeight: image block height
		int width = 0, height = 0, blockHeight = 0;
		// Padding depends on position: the first item gets 10 dp on the left and the small gap on
		// the right, the last item 10 dp on the right only, middle items only the small right gap,
		// and a lone item 10 dp on each side. The image width is screenWidth minus that horizontal
		// padding; with screenWidth 1000, padding10dp 30 and padding5DP 6, the first item gets
		// 964.
		if (newDealsList.size() > 1) {
			if (position == 0) {
				holder.viewMain.setPadding(padding10dp, 0, padding5DP, 0);
				width = screenWidth - (padding10dp + padding5DP);
			} else if (position + 1 == newDealsList.size()) {
				holder.viewMain.setPadding(0, 0, padding10dp, 0);
				width = screenWidth - padding10dp;
			} else {
				holder.viewMain.setPadding(0, 0, padding5DP, 0);
				width = screenWidth - padding5DP;
			}
		} else {
			holder.viewMain.setPadding(padding10dp, 0, padding10dp, 0);
			width = screenWidth - (padding10dp * 2);
		}

		// The strip height divides the full screenWidth and the image block divides the padded
		// width by the same ratio, truncating both. For type 1001 with screenWidth 1000 and width
		// 964, height is 188 and blockHeight 181. Any type not listed uses 4.5.
		if (type == 1001) {
			height = (int) ((double) screenWidth / 5.31);
			blockHeight = (int) ((double) width / 5.31);
		} else if (type == 2) {
			height = (int) ((double) screenWidth / 4.52);
			blockHeight = (int) ((double) width / 4.52);
		} else if (type == 3) {
			height = (int) ((double) screenWidth / 3.01);
			blockHeight = (int) ((double) width / 3.01);
		} else if (type == 4) {
			height = (int) ((double) screenWidth / 2.26);
			blockHeight = (int) ((double) width / 2.26);
		} else if (type == 17) {
			height = (int) ((double) screenWidth / 1.8);
			blockHeight = (int) ((double) width / 1.8);
		} else if (type == 92) {
			height = (int) ((double) screenWidth / 8.0);
			blockHeight = (int) ((double) width / 8.0);
		} else {
			height = (int) ((double) screenWidth / 4.5);
			blockHeight = (int) ((double) width / 4.5);
		}

		// Sizes are written into the views' existing layout params, which exist because the row
		// was inflated against its parent.
		holder.viewMain.getLayoutParams().height = height;
		holder.viewMain.getLayoutParams().width = screenWidth;

		holder.viewRlImageBlock.getLayoutParams().height = blockHeight;
		holder.viewRlImageBlock.getLayoutParams().width = width;

		// Tracking text combines object id, position, title and group id, and goes to HomeActivity
		// with the page and category names and the default image view.
		String trackingData = AppUtils2.buildProductDescription(String.valueOf(newDealsList.get(position).getObject_id()), position, newDealsList.get(position).getTitle(), String.valueOf(newDealsList.get(position).getGroup_id()));
		((HomeActivity) activity).loadImageWithCallback(newDealsList.get(position).getBanner_url(), holder.imageView, trackingData, pageName, categoryName, holder.ivDefaultImage, null);

		// The listener gets both the strip's indexPosition and this item's position, plus the
		// strip title and the item title.
		holder.imageView.setOnClickListener(((HomeActivity) activity).createObjectClickListener(newDealsList.get(position).getObject_type(), newDealsList.get(position).getObject_id(), newDealsList.get(position).getLinkURL(activity), indexPosition, title, position, newDealsList.get(position).getTitle(), categoryName, pageName, newDealsList.get(position).getProductZone()));
	}

	@Override
	public int getItemCount() {
		return newDealsList.size();
	}

	protected class CustomViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageView, ivDefaultImage;
		private View viewRlImageBlock, viewMain;

		public CustomViewHolder(View itemView) {
			super(itemView);
			ivDefaultImage = (ImageView) itemView.findViewById(R.id.image_default);
			imageView = (ImageView) itemView.findViewById(R.id.image);
			viewMain = itemView.findViewById(R.id.rl_main);
			viewRlImageBlock = itemView.findViewById(R.id.rl_image_block);
		}
	}
}
