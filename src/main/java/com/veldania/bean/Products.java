/*
 * Parcelable pair of strings, so an order's products can travel in Intents or Bundles.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product of an Orders entry: its name and image.
 */
public class Products implements Parcelable {

	public String product_name;
	public String product_image;

	public Products() {
	}

	/**
	 * Reads the name and then the image, the order writeToParcel writes them. Swapping the reads
	 * would put the image into the name.
	 */
	protected Products(Parcel in) {
		this.product_name = in.readString();
		this.product_image = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.product_name);
		dest.writeString(this.product_image);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this field by its name when it rebuilds Products or arrays of them.
	 */
	public static final Creator<Products> CREATOR = new Creator<Products>() {
		@Override
		public Products createFromParcel(Parcel source) {
			return new Products(source);
		}

		@Override
		public Products[] newArray(int size) {
			return new Products[size];
		}
	};
}
