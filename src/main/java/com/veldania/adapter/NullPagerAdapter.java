/*
 * Leaves page creation to subclasses: instantiateItem returns null, while destroyItem casts the
 * container to ViewPager and the page object to View and removes that view.
 */
package com.veldania.adapter;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Base {@link PagerAdapter} that creates no pages itself.
 */
public abstract class NullPagerAdapter extends PagerAdapter {

	private int pageIndex = 0;

	protected NullPagerAdapter(Context context) {

	}

	@Override
	public Object instantiateItem(View container, int position) {
		return null;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
