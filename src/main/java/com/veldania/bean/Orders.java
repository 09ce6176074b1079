/*
 * Holds one order's id, email, status, payment and edd strings together with its list of Products,
 * and can be passed through a Parcel. Fields are written in declaration order, with the product
 * list last, and that list is rebuilt through Products.CREATOR.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Orders implements Parcelable {

	public String order_id;
	public String email;
	public String order_status;
	public String order_status_code;
	public String payment_status;
	public String payment_url;
	public String edd;
	public List<Products> products;


	/**
	 * Stores the given list reference as it is, so later changes to the caller's list show up
	 * here.
	 */
	public Orders(String order_id, String email, String order_status, String order_status_code, String payment_status, String payment_url, String edd, List<Products> products) {
		this.order_id = order_id;
		this.email = email;
		this.order_status = order_status;
		this.order_status_code = order_status_code;
		this.payment_status = payment_status;
		this.payment_url = payment_url;
		this.edd = edd;
		this.products = products;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.order_id);
		parcel.writeString(this.email);
		parcel.writeString(this.order_status);
		parcel.writeString(this.order_status_code);
		parcel.writeString(this.payment_status);
		parcel.writeString(this.payment_url);
		parcel.writeString(this.edd);
		// writeTypedList writes a length and then each element's own writeToParcel output; a null
		// list is written as length -1 and comes back as null.
		parcel.writeTypedList(this.products);
	}

	/**
	 * Reads the strings in write order, then builds a new ArrayList of Products, so after a round
	 * trip the list is a separate copy.
	 */
	protected Orders(Parcel in) {
		this.order_id = in.readString();
		this.email = in.readString();
		this.order_status = in.readString();
		this.order_status_code = in.readString();
		this.payment_status = in.readString();
		this.payment_url = in.readString();
		this.edd = in.readString();
		this.products = in.createTypedArrayList(Products.CREATOR);
	}

	public static final Creator<Orders> CREATOR = new Creator<Orders>() {
		@Override
		public Orders createFromParcel(Parcel source) {
			return new Orders(source);
		}

		@Override
		public Orders[] newArray(int size) {
			return new Orders[size];
		}
	};
}
