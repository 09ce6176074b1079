/*
 * Carries one payment record of an order between Android components through a Parcel.
 * writeToParcel and the Parcel constructor handle the same nine fields in the same order, mixing
 * strings with two int amounts. Because the amounts are ints, they hold whole numbers only.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderPaymentInfo implements Parcelable {
	public String id;
	public int totalAmount;
	public String paymentType;
	public String paymentName;
	public int paymentAmount;
	public String paymentDate;
	public String imageUrl;
	public String cardNumber;
	public String udfPaymentType;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(totalAmount);
		dest.writeString(paymentType);
		dest.writeString(paymentName);
		dest.writeInt(paymentAmount);
		dest.writeString(paymentDate);
		dest.writeString(imageUrl);
		dest.writeString(cardNumber);
		dest.writeString(udfPaymentType);
	}

	/**
	 * Must mirror writeToParcel: string, int, string, string, int, then four strings. A new field
	 * has to be added at the same position in both methods, or every later read picks up the wrong
	 * value.
	 */
	protected OrderPaymentInfo(Parcel in) {
		id = in.readString();
		totalAmount = in.readInt();
		paymentType = in.readString();
		paymentName = in.readString();
		paymentAmount = in.readInt();
		paymentDate = in.readString();
		imageUrl = in.readString();
		cardNumber = in.readString();
		udfPaymentType = in.readString();
	}

	public static final Creator<OrderPaymentInfo> CREATOR = new Creator<OrderPaymentInfo>() {
		@Override
		public OrderPaymentInfo createFromParcel(Parcel in) {
			return new OrderPaymentInfo(in);
		}

		@Override
		public OrderPaymentInfo[] newArray(int size) {
			return new OrderPaymentInfo[size];
		}
	};

	public OrderPaymentInfo() {

	}

}
