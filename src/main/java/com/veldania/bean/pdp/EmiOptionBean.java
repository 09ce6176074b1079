/*
 * Holds one EMI tenure: its label, the amount as text, and the banks that offer it. Fields are
 * parcelled in the order label, amount, bank list. The list is written element by element through
 * writeTypedList, so EmiBankOptionBean must itself be Parcelable and expose a CREATOR.
 */
package com.veldania.bean.pdp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EmiOptionBean implements  Parcelable{
	public String tenureLabel;
    public String emiAmount;
	public ArrayList<EmiBankOptionBean> bankOptions;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.tenureLabel);
		dest.writeString(this.emiAmount);
		dest.writeTypedList(this.bankOptions);
	}

	public EmiOptionBean() {
	}

	private EmiOptionBean(Parcel in) {
		this.tenureLabel = in.readString();
		this.emiAmount = in.readString();
		// createTypedArrayList uses EmiBankOptionBean.CREATOR to rebuild each entry, and a null
		// list comes back as null.
		this.bankOptions = in.createTypedArrayList(EmiBankOptionBean.CREATOR);
	}

	public static final Parcelable.Creator<EmiOptionBean> CREATOR = new Parcelable.Creator<EmiOptionBean>() {
		@Override
		public EmiOptionBean createFromParcel(Parcel source) {
			return new EmiOptionBean(source);
		}

		@Override
		public EmiOptionBean[] newArray(int size) {
			return new EmiOptionBean[size];
		}
	};
}
