/*
 * Holds one return reason as a display name and a code, parcelled in that order. toString returns
 * the name, so any adapter that renders items through toString shows the reason name while the
 * code stays attached to the object.
 */
package com.veldania.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

public class ReturnReasonMain implements  Parcelable{

	public  String reasonName;
	public  String reasonCode;

	
	@Override
	public String toString() {
		return reasonName;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(reasonName);
		dest.writeString(reasonCode);
	}
	public static final Parcelable.Creator<ReturnReasonMain> CREATOR
            = new Parcelable.Creator<ReturnReasonMain>() {
        public ReturnReasonMain createFromParcel(Parcel in) {
            return new ReturnReasonMain(in);
        }
        public ReturnReasonMain[] newArray(int size) {
            return new ReturnReasonMain[size];
        }
    };

	public ReturnReasonMain(){

	}

	/**
	 * Reads the name first and the code second, matching writeToParcel.
	 */
	private ReturnReasonMain(Parcel in) {
		reasonName = in.readString();
		reasonCode = in.readString();
	}
	
}
