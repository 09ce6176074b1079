/*
 * Feeds a list view with sale-booster rows, one per SaleBoosterData, each showing a product name,
 * an extra discount, a validity date, an image and a buy-now price. getView reuses row views
 * through a ViewHolder kept in the view's tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.veldania.adapter.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.home.SaleBoosterData;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;

import java.util.List;

public class SaleBoosterAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private List<SaleBoosterData> boosters;
	private Activity activity;

	public SaleBoosterAdapter(Activity activity, List<SaleBoosterData> boosters) {
		this.inflater = activity.getLayoutInflater();
		this.activity = activity;
		this.boosters = boosters;
	}

	@Override
	public SaleBoosterData getItem(int i) {
		return boosters.get(i);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView index the list directly and expect
		// a valid position.
		return this.boosters == null ? 0 : this.boosters.size();
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;

		if (view == null) {

			view =  inflater.inflate(R.layout.item_bell_notification, viewGroup, false);

			holder = new ViewHolder();

			holder.productImage = (ImageView) view.findViewById(R.id.iv_product);
			holder.productName = (TextView) view.findViewById(R.id.tv_product_name);
			holder.discountAmount = (TextView) view.findViewById(R.id.tv_discount_amount);
			holder.discountDate = (TextView) view.findViewById(R.id.tv_discount_date);
			holder.buyNowButton = (TextView) view.findViewById(R.id.tv_buy_now);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		SaleBoosterData saleBoosterData = boosters.get(i);
		// A null entry skips all binding, so the row keeps whatever content the reused view last
		// showed.
		if(saleBoosterData != null){
			holder.productName.setText(saleBoosterData.name);
			holder.discountAmount.setText(activity.getString(R.string.rupee_symbol) + AppUtils2.formatPrice(saleBoosterData.discountByMerchant) + " extra discount");
			holder.discountDate.setText("valid till "  + saleBoosterData.validTill);
			if(saleBoosterData.image != null) {
				// Stores the URL as the image view's tag before requesting the load; a missing URL
				// shows the loading icon instead.
				holder.productImage.setTag(saleBoosterData.image);
				RequestManager.loadImageWithPlaceholder(activity, saleBoosterData.image, holder.productImage, R.drawable.loading_icon, R.drawable.loading_icon);
			} else {
				holder.productImage.setImageResource(R.drawable.loading_icon);
			}
			// If building the price text throws, the button falls back to the plain buy_now
			// string.
			try {
				holder.buyNowButton.setText("Buy Now for ".concat(activity.getString(R.string.rupee_symbol).concat(AppUtils2.formatPrice(saleBoosterData.priceAfterSalesBoosterPromotion))));
			} catch (Exception e) {
				holder.buyNowButton.setText(activity.getString(R.string.buy_now));
			}

		}

		return view;
	}

	private static class ViewHolder{
		ImageView productImage;
		TextView productName;
		TextView discountAmount;
		TextView discountDate;
		TextView buyNowButton;
	}
}
