/*
 * Stores one contact row with a phone number, name, email, selection flag and sync marker, and
 * carries it through a Parcel in a fixed field order.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

public class UserContactBean implements Parcelable {

	public int rowId;
	public String phoneNo;
	public String name;
	public String emailId;
	public boolean isSelected;
	/**
	 * Starts as "0" for new beans; the parcel constructor overwrites it with whatever was written,
	 * including null.
	 */
	public String dataSync = "0";

	public UserContactBean() {
		super();
	}

	/**
	 * Reads in writeToParcel's order: rowId as an int, three strings, isSelected as one byte, then
	 * dataSync.
	 */
	protected UserContactBean(Parcel in) {
		this.rowId = in.readInt();
		this.phoneNo = in.readString();
		this.name = in.readString();
		this.emailId = in.readString();
		this.isSelected = in.readByte() != 0;
		this.dataSync = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.rowId);
		dest.writeString(this.phoneNo);
		dest.writeString(this.name);
		dest.writeString(this.emailId);
		dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
		dest.writeString(this.dataSync);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UserContactBean> CREATOR = new Parcelable.Creator<UserContactBean>() {
		@Override
		public UserContactBean createFromParcel(Parcel in) {
			return new UserContactBean(in);
		}

		@Override
		public UserContactBean[] newArray(int size) {
			return new UserContactBean[size];
		}
	};
}
