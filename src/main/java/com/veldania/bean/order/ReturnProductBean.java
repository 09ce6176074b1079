/*
 * Carries the details of a product return (status, reason, type, pickup date, refund mode and
 * account, courier, tracking number, images and a comment) and lets Android pass it between
 * components as a Parcel. writeToParcel writes all ten fields in a fixed order. The private Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so both sides must
 * change together. The private getters and setters serve only that round trip; other code uses the
 * public fields or the public setters.
 */
package com.veldania.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ReturnProductBean implements Parcelable{

	public String returnStatus;
	public String returnReasonName;
	public String returnType;
	private String pickupDate;
	public String refundMode;
	/**
	 * Written to the Parcel as one Serializable object rather than entry by entry; a null map is
	 * written as null and reads back as null.
	 */
	public HashMap<String, String> images;
	private String refundAccount;
	private String courierName;
	private String trackingNumber;
	public String comment;


	
	private String getPickupDate() {
		return pickupDate;
	}
	private String getCourierName() {
		return courierName;
	}
	private String getRefundAccount() {
		return refundAccount;
	}
	
	private String getTrackingNumber() {
		return trackingNumber;
	}
	private String getReturnStatus() {
		return returnStatus;
	}
	private HashMap<String, String> getImages() {
		return images;
	}
	private String getReturnReasonName() {
		return returnReasonName;
	}
	private String getRefundMode() {
		return refundMode;
	}
	private String getReturnType() {
		return returnType;
	}

	private void setPickupDate(String pickupDate) {
		this.pickupDate = pickupDate;
	}
	private void setCourierName(String courierName) {
		this.courierName = courierName;
	}
	private void setRefundAccount(String refundAccount) {
		this.refundAccount = refundAccount;
	}
	/**
	 * Returning 0 declares that the Parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public void setTrackingNumber(String trackingNumber) {
		this.trackingNumber = trackingNumber;
	}

	public void setReturnStatus(String returnStatus) {
		this.returnStatus = returnStatus;
	}

	public void setImages(HashMap<String, String> uploadedImages) {
		this.images = uploadedImages;
	}

	public void setReturnReasonName(String returnReasonName) {
		this.returnReasonName = returnReasonName;
	}

	public void setRefundMode(String refundMode) {
		this.refundMode = refundMode;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}



	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format: a field added, removed or moved here must be mirrored in
		// the Parcel constructor, or every later read picks up the wrong value.
		dest.writeString(getReturnStatus());
		dest.writeString(getReturnReasonName());
		dest.writeString(getReturnType());
		dest.writeString(getPickupDate());
		dest.writeString(getRefundMode());
		dest.writeSerializable(getImages());
		dest.writeString(getRefundAccount());
		dest.writeString(getCourierName());
		dest.writeString(getTrackingNumber());
		dest.writeString(comment);
	}

	public static final Parcelable.Creator<ReturnProductBean> CREATOR
            = new Parcelable.Creator<ReturnProductBean>() {
        public ReturnProductBean createFromParcel(Parcel in) {
            return new ReturnProductBean(in);
        }

        public ReturnProductBean[] newArray(int size) {
            return new ReturnProductBean[size];
        }
    };

	/**
	 * Leaves every field null until the public fields or setters fill them.
	 */
	public ReturnProductBean(){

	}
	/**
	 * The unchecked cast is needed because readSerializable returns a plain Serializable; it holds
	 * because writeToParcel stores the HashMap<String, String> from getImages.
	 */
	@SuppressWarnings("unchecked")
	private ReturnProductBean(Parcel in) {
		this.setReturnStatus(in.readString());
		this.setReturnReasonName(in.readString());
		this.setReturnType(in.readString());
		this.setPickupDate(in.readString());
		this.setRefundMode(in.readString());
		this.setImages((HashMap<String, String>) in.readSerializable());
		this.setRefundAccount(in.readString());
		this.setCourierName(in.readString());
		this.setTrackingNumber(in.readString());
		// comment has no setter, so it is assigned directly; it is read last, just as it was
		// written last.
		this.comment = in.readString();
	}
	
	}
