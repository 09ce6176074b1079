/*
 * Holds one variant choice of a product option (ids, names and a selection flag) in public fields
 * and copies it between Android components through a Parcel, which CREATOR turns back into an
 * object. toString returns variantName alone, so anything that renders the object as text shows
 * that name.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductVariant implements Parcelable {

	public String variantId;
	public String optionId;
	public String optionName;
	public String variantName;
	public boolean isSelected;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return variantName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the same order the Parcel constructor reads them, so swapping any
		// two would mix up their values.
		dest.writeString(this.variantId);
		dest.writeString(this.optionId);
		dest.writeString(this.optionName);
		dest.writeString(this.variantName);
		dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
	}

	public ProductVariant() {
	}

	protected ProductVariant(Parcel in) {
		this.variantId = in.readString();
		this.optionId = in.readString();
		this.optionName = in.readString();
		this.variantName = in.readString();
		this.isSelected = in.readByte() != 0;
	}

	public static final Parcelable.Creator<ProductVariant> CREATOR = new Parcelable.Creator<ProductVariant>() {
		@Override
		public ProductVariant createFromParcel(Parcel source) {
			return new ProductVariant(source);
		}

		@Override
		public ProductVariant[] newArray(int size) {
			return new ProductVariant[size];
		}
	};
}
