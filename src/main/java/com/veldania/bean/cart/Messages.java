/*
 * Groups messages into three string lists, errors, warnings and notices, and copies them through a
 * parcel in that fixed order.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Messages implements Parcelable {
	public Messages() {
	}

	public List<String> errors;
	public List<String> warnings;
	public List<String> notices;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeStringList writes a length of -1 for a null list, so a null list is written without
		// failing.
		dest.writeStringList(this.errors);
		dest.writeStringList(this.warnings);
		dest.writeStringList(this.notices);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * createStringArrayList returns null when the stored length is -1, so null lists come back as
	 * null and empty lists come back empty.
	 */
	public Messages(Parcel in) {
		this.errors = in.createStringArrayList();
		this.warnings = in.createStringArrayList();
		this.notices = in.createStringArrayList();
	}

	public static final Parcelable.Creator<Messages> CREATOR = new Creator<Messages>() {
		@Override
		public Messages[] newArray(int size) {
			return new Messages[size];
		}

		@Override
		public Messages createFromParcel(Parcel source) {
			return new Messages(source);
		}
	};
}
