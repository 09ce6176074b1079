/*
 * Wraps a list of ProductOptions variants and parcels it with the untyped list methods, which
 * record each element's type in the stream.
 */
package com.veldania.bean.pdp;

import com.veldania.bean.VolleyResponse;
import com.veldania.bean.PDP.ProductOptions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductVariants extends VolleyResponse implements Parcelable {

	public ArrayList<ProductOptions> variants;

	public static final Creator<ProductVariants> CREATOR = new Creator<ProductVariants>() {

		@Override
		public ProductVariants createFromParcel(Parcel source) {
			return new ProductVariants(source);
		}

		@Override
		public ProductVariants[] newArray(int size) {
			return new ProductVariants[size];
		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeList(variants);
	}

	public ProductVariants() {
	}

	private ProductVariants(Parcel in) {

		// Assigning a fresh ArrayList first means variants is never null after unparcelling, and
		// the class loader lets readList rebuild each recorded element.
		in.readList(variants = new ArrayList<ProductOptions>(),
				ProductOptions.class.getClassLoader());
	}
}
