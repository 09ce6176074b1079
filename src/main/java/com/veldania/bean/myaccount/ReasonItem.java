/*
 * Holds one selectable reason with an id, its text and a title, and parcels it so it can pass
 * between Android components; toString returns the reason text.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

public class ReasonItem implements Parcelable{

	public String id;
	public String reason;

	public boolean isSelected;
	public String title;

	public ReasonItem() {
	}

	@Override
	public String toString() {
		return reason;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.reason);
		// isSelected sits between reason and title in the parcel, not in declaration order. The
		// constructor reads it at that same point, and any byte other than 0 reads back as true.
		dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
		dest.writeString(this.title);
	}

	protected ReasonItem(Parcel in) {
		this.id = in.readString();
		this.reason = in.readString();
		this.isSelected = in.readByte() != 0;
		this.title = in.readString();
	}

	public static final Parcelable.Creator<ReasonItem> CREATOR = new Parcelable.Creator<ReasonItem>() {
		@Override
		public ReasonItem createFromParcel(Parcel source) {
			return new ReasonItem(source);
		}

		@Override
		public ReasonItem[] newArray(int size) {
			return new ReasonItem[size];
		}
	};
}
