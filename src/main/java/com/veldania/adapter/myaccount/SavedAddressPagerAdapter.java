/*
 * Shows saved addresses as ViewPager pages, at most ten, in the item layout also used for bank
 * account pages. Each page is inflated in instantiateItem, added to the container and returned as
 * its own key, which isViewFromObject compares and destroyItem removes. A field is hidden when its
 * source value is empty rather than shown blank. No page state is saved or restored.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.veldania.R;
import com.veldania.bean.myaccount.Address;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.WordUtils;

import java.util.List;

public class SavedAddressPagerAdapter extends PagerAdapter {

	private Context context;
	private List<Address> addresses;

	public SavedAddressPagerAdapter(Context context, List<Address> addresses) {
		this.context = context;
		this.addresses = addresses;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		int count = addresses.size();
		// Pages are capped at ten: 14 addresses give 10 pages, showing only the first ten entries.
		return count > 10 ? 10 : count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_saved_address_adapter, container, false);

		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		RelativeLayout savedAddressItem= (RelativeLayout)view.findViewById(R.id.savedAddresItem);
		TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
		TextView tvAddressType = (TextView) view.findViewById(R.id.tv_address_type);
		TextView tvPhone = (TextView) view.findViewById(R.id.tv_phone);

		Address address = addresses.get(position);

		// The address block shows if either line has text, and the two lines are joined with a
		// line break.
		if (AppUtils2.isNotEmpty(address.address1) || AppUtils2.isNotEmpty(address.address2)) {
			savedAddressItem.setVisibility(View.VISIBLE);
			tvAddress.setText(address.address1+"\n"+address.address2);
		} else {
			savedAddressItem.setVisibility(View.GONE);
		}
		// Whether the name shows depends only on firstName; lastName is appended as it is.
		if (AppUtils2.isNotEmpty(address.firstName)) {
			tvName.setVisibility(View.VISIBLE);
			tvName.setText(address.firstName + " " + address.lastName);
		} else {
			tvName.setVisibility(View.GONE);
		}
		if (AppUtils2.isNotEmpty(address.addressType)) {
			tvAddressType.setVisibility(View.VISIBLE);
			// The address type is capitalized with WordUtils before display.
			tvAddressType.setText(WordUtils.capitalize(address.addressType));
		} else {
			tvAddressType.setVisibility(View.GONE);
		}
		if (AppUtils2.isNotEmpty(address.phone)) {
			tvPhone.setVisibility(View.VISIBLE);
			tvPhone.setText(address.phone);
		} else {
			tvPhone.setVisibility(View.GONE);
		}

		
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view.equals(obj);
	}

	@Override
	public void restoreState(Parcelable savedState, ClassLoader classLoader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
