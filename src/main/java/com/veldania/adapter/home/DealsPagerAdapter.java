package com.veldania.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.NullPagerAdapter;
import com.veldania.bean.home.DealsBean;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;

public class DealsPagerAdapter extends NullPagerAdapter{

	private Context context;
	private String trackingSource;
	private String trackingCategory;
	private ArrayList<DealsBean> items = new ArrayList<>();
	private int sectionType;
	private String sectionTitle;

	public DealsPagerAdapter(Context context, List<DealsBean> items, int sectionType, String sectionTitle, String trackingSource, String trackingCategory, int lastWidgetId, int lastPresentationId) {

		super(context);
		this.sectionType = sectionType;
		this.sectionTitle = sectionTitle;
		this.trackingSource = trackingSource;
		this.trackingCategory = trackingCategory;
		this.context = context;

		/*
		 * if there are 5 pages at the top then the top order will be like this 5,1,2,3,4,5,1 (i.e. dummy pages
		 * number of pages:  1, 2, 3, 4, 5) with last page first to show decoyed next 1 page as partial visibility
		 * similarly if there are 4 pages at the top then the top order will be like this 4,1,2,3,4,1 (i.e. dummy pages
		 * number of pages:  1, 2, 3, 4) with last page first to show decoyed next 1 page as partial visibility
		*/

		int j ;
		// Builds the source list plus two extra pages: the last item goes first and the first item
		// goes last. For source [A, B, C] this gives [C, A, B, C, A], five pages. The source list
		// must be non-empty, because get(size - 1) on an empty list throws.
		for (int i = 0; i < items.size()+2; i = j ) {
			j = i + 1;
			if (j == 1) {
				this.items.add(items.get(items.size() - 1));
			} else if (j == items.size() + 2) {
				this.items.add(items.get(0));
			} else {
				this.items.add(items.get(i - 1));
			}
		}
	}

	@Override
	public int getCount() {
			// This count includes the two extra wrap-around pages, so it is the source size + 2.
			return items.size();
	}

	@Override
	public boolean isViewFromObject(View container, Object item) {
		return container.equals(item);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery_view_pager,  container, false);

        ImageView bannerImage = (ImageView)convertView.findViewById(R.id.image);
		ImageView defaultBannerImage = (ImageView) convertView.findViewById(R.id.image_default);
		// The context must be a HomeActivity, or this cast throws ClassCastException. The click
		// listener and image loading both come from it.
		convertView.setOnClickListener(((HomeActivity)context).createObjectClickListener(items.get(position).getObjectType(),items.get(position).getObjectId(),items.get(position).getTrackingUrl(context),sectionType, sectionTitle, items.get(position).getDealId(), items.get(position).getTitle(), trackingCategory, trackingSource, items.get(position).getProductZone()));
		String productDescription = AppUtils2.buildProductDescription(String.valueOf(items.get(position).getObjectId()), position, items.get(position).getTitle(), String.valueOf(items.get(position).getGroupId()));
		((HomeActivity)context).loadImageWithCallback(items.get(position).getBannerUrl(), bannerImage, productDescription, trackingSource, trackingCategory, defaultBannerImage, null);

		// The inflated page is added to the container and also returned as its own key. That is
		// why isViewFromObject compares by equality and destroyItem casts the key back to a View.
		container.addView(convertView);
		return convertView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position,
							Object object) {
		container.removeView((View) object);
	}

}
