/*
 * Pairs an availability flag with a list of WishlistBean items and carries both through a parcel.
 * The flag is written as one byte and the items through writeList, and the private constructor
 * reads them back in that order.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Wishlist implements Parcelable {
	public boolean available;
	public ArrayList<WishlistBean> items;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(this.available ? (byte) 1 : (byte) 0);
		dest.writeList(this.items);
	}

	public Wishlist() {
	}

	private Wishlist(Parcel in) {
		this.available = in.readByte() != 0;
		// The list is created before readList fills it, so items comes back as an empty list, not
		// null, when the list was null before writing.
		this.items = new ArrayList<WishlistBean>();
		in.readList(this.items, WishlistBean.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Wishlist> CREATOR = new Parcelable.Creator<Wishlist>() {
		@Override
		public Wishlist createFromParcel(Parcel source) {
			return new Wishlist(source);
		}

		@Override
		public Wishlist[] newArray(int size) {
			return new Wishlist[size];
		}
	};
}
