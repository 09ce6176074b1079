/*
 * Holds an EMI offer for a product: a title and a list of EmiOptionBean options, each of which
 * nests its own bank options. Parcelling recurses through writeTypedList and createTypedArrayList,
 * so the whole tree travels in one Parcel.
 */
package com.veldania.bean.pdp;

import com.veldania.bean.VolleyResponse;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * EMI details container.
 */

public class EMIBean extends VolleyResponse implements  Parcelable {
	public String emiTitle;
	public List<EmiOptionBean> emiOptions;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.emiTitle);
		dest.writeTypedList(this.emiOptions);
	}

	public EMIBean() {
	}

	private EMIBean(Parcel in) {
		this.emiTitle = in.readString();
		// Rebuilds each entry with EmiOptionBean.CREATOR; the result is always an ArrayList,
		// whatever List type was written. A list written as null reads back as null.
		this.emiOptions = in.createTypedArrayList(EmiOptionBean.CREATOR);
	}

	public static final Parcelable.Creator<EMIBean> CREATOR = new Parcelable.Creator<EMIBean>() {
		@Override
		public EMIBean createFromParcel(Parcel source) {
			return new EMIBean(source);
		}

		@Override
		public EMIBean[] newArray(int size) {
			return new EMIBean[size];
		}
	};
}
