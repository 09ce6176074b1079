/*
 * Builds the pages of a two-tab pager of search terms from the TrendingList given to setData, with
 * one page for each non-empty list: trends first, then popular. instantiateItem picks the list for
 * a page, and inflateView lays it out in code as two columns of numbered rows, filling the left
 * column first. Tapping a row opens a product search for that entry's link. It also reports the
 * tap to analytics with the section position and title passed to the constructor. Until setData
 * supplies a list, getCount reports no pages.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.home.TrendingData;
import com.veldania.bean.home.TrendingList;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.ui.DeepLinkRouter;

import java.util.List;

public class HomeTrendingViewPagerAdapter extends PagerAdapter {
	private String[] tabTitles = new String[]{"Hot Trends", "Popular Search"};
	private TrendingList trendingList;
	private Context context;
	/**
	 * Section position sent with every tap. instantiateItem's own position parameter hides this
	 * field inside that method, but the click listeners in inflateView read this field.
	 */
	private int position;
	private String sectionTitle;

	public HomeTrendingViewPagerAdapter(Context context, int position, String sectionTitle) {
		this.context = context;
		this.position = position;
		this.sectionTitle = sectionTitle;
	}

	public void setData(TrendingList trendingList) {
		this.trendingList = trendingList;
		// Without this call the pager keeps the old page count and pages.
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (trendingList != null) {
			// With trends present, page 0 is trends and page 1 is popular. With no trends,
			// getCount allows at most one page, and position 0 falls through to the popular list.
			if (position == 0 && trendingList.trends != null && trendingList.trends.size() > 0) {
				return inflateView(container, trendingList.trends);
			} else {
				return inflateView(container, trendingList.popular);
			}
		} else {
			// Reached only when no TrendingList is set, in which case getCount reports no pages.
			return new View(context);
		}
	}

	private View inflateView(ViewGroup container, final List<TrendingData> trendingData) {
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(lp);
		// Both columns share lpHalf with weight 1, so against a weight sum of 2 each column takes
		// half the row.
		ll.setWeightSum(2);
		LinearLayout llLeft = new LinearLayout(context);
		LinearLayout.LayoutParams lpHalf = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		llLeft.setOrientation(LinearLayout.VERTICAL);
		llLeft.setLayoutParams(lpHalf);

		LinearLayout llRight = new LinearLayout(context);
		llRight.setOrientation(LinearLayout.VERTICAL);
		llRight.setLayoutParams(lpHalf);

		int endPadding = (int) context.getResources().getDimension(R.dimen.padding_10);
		int startPadding = (int) context.getResources().getDimension(R.dimen.padding_6);

		// Left column takes the larger half when the item count is odd
		int count;
		// For example, 5 items give count 3: the left column shows items 1 to 3 and the right
		// column shows 4 and 5. An empty list gives 0, and both columns stay empty.
		if (trendingData.size() % 2 == 0) {
			count = trendingData.size() / 2;
		} else {
			count = (trendingData.size() / 2) + 1;
		}
		LinearLayout.LayoutParams lp2 =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// One shared params object gives every row the same fixed height, computed by
		// AppUtils2.dpToPxTyped from 36 with context cast to Activity.
		lp2.height = com.veldania.utils.AppUtils2.dpToPxTyped((Activity) context, 36);
		for (int i = 0; i < count; i++) {
			TextView textView = new TextView(context);
			textView.setLayoutParams(lp2);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			// The label shows i + 1, and analytics receives the same one-based number as the
			// tapped slot.
			final int finalI = i + 1;
			// A white "0" comes first, then the grey number, two spaces, and the term in dark
			// text.
			textView.setText(Html.fromHtml("<font color='#ffffff'>0</font>" + "<font color='#757575'>" + finalI + "</font>" + "&nbsp;&nbsp;" + "<font color='#212121'>" + trendingData.get(i).searchTxt));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textView.setPadding(endPadding, 0, endPadding, 0);
			llLeft.addView(textView);
			// The tag holds the zero-based index, which the click handler reads back to find the
			// entry in trendingData.
			textView.setTag(i);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The casts of context to Activity and HomeActivity, and any failure in
					// routing or tracking, land in the catch, which only prints the stack trace.
					try {
						int index = (int) v.getTag();
						DeepLinkRouter.getInstance().searchProducts((Activity) context, trendingData.get(index).searchLink, false, "-1", -1, false, "", "", true);
						// Track the clicked search term
						AnalyticsTracker.trackHotDealBanner((HomeActivity) context, -1, "", position, "", "Home", "", sectionTitle, finalI, trendingData.get(index).searchLink, "", "", "", false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// The right column continues from index count to the end of the list.
		for (int i = count; i < trendingData.size(); i++) {
			TextView textView = new TextView(context);
			textView.setLayoutParams(lp2);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			// The white leading "0" goes only before numbers 1 to 9; from the tenth item on, the
			// number is shown without it.
			if (i < 9) {
				textView.setText(Html.fromHtml("<font color='#ffffff'>0</font>" + "<font color='#757575'>" + (i + 1) + "</font>" + "&nbsp;&nbsp;" + "<font color='#212121'>" + trendingData.get(i).searchTxt));
			} else {
				textView.setText(Html.fromHtml("<font color='#757575'>" + (i + 1) + "</font>" + "&nbsp;&nbsp;" + "<font color='#212121'>" + trendingData.get(i).searchTxt));
			}
			textView.setPadding(endPadding, 0, endPadding, 0);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			llRight.addView(textView);
			textView.setTag(i);
			final int finalI1 = i + 1;
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int index = (int) v.getTag();
						DeepLinkRouter.getInstance().searchProducts((Activity) context, trendingData.get(index).searchLink, false, "-1", -1, false, "", "", true);
						// Track the clicked search term
						AnalyticsTracker.trackHotDealBanner((HomeActivity) context, -1, "", position, "", "Home", "", sectionTitle, finalI1, trendingData.get(index).searchLink, "", "", "", false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		ll.addView(llLeft);
		ll.addView(llRight);
		// The page adds itself to the container, as PagerAdapter expects of instantiateItem.
		container.addView(ll);
		return ll;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (trendingList != null) {
			if (trendingList.trends != null && trendingList.trends.size() > 0) {
				count++;
			}
			if (trendingList.popular != null && trendingList.popular.size() > 0) {
				count++;
			}
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the row layout itself as the page key, so an identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Undoes the addView done in inflateView.
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Only positions 0 and 1 exist in tabTitles. Without trends the only page is the popular one.
		boolean noTrends = trendingList == null || trendingList.trends == null || trendingList.trends.isEmpty();
		return tabTitles[noTrends ? 1 : position];
	}
}
