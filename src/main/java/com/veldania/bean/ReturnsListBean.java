/*
 * Holds one row of a returns list, such as return id, refund amount and tracking number, as seven
 * string fields and parcels them by position. The reader and writer share the order returnId,
 * refundAmount, returnDate, shipmentId, trackingNumber, returnReason, returnType, which differs
 * from the field declarations. The refund amount stays a string and is never parsed here.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReturnsListBean implements Parcelable {
    /**
     * The declaration order has no effect on the parcel layout. None of these fields has a
     * default, so each stays null until set.
     */
    String returnId, shipmentId, trackingNumber, returnReason, returnDate, refundAmount, returnType;
    /**
     * The platform looks up this public static field named CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Creator<ReturnsListBean> CREATOR = new ReturnsListBeanCreator();

    /**
     * Reads seven fields by position, starting with returnId and then refundAmount. This order must
     * stay identical to writeToParcel.
     */
    protected ReturnsListBean(Parcel in) {
        setReturnId(in.readString());
        setRefundAmount(in.readString());
        setReturnDate(in.readString());
        // shipmentId is the fourth value, after returnDate. Because every value is a string,
        // swapping this read with trackingNumber would raise no error and would only exchange
        // their contents.
        setShipmentId(in.readString());
        setTrackingNumber(in.readString());
        setReturnReason(in.readString());
        setReturnType(in.readString());
    }

    public ReturnsListBean() {

    }

    public String getReturnReason() {
        return returnReason;
    }

    public void setReturnReason(String returnReason) {
        this.returnReason = returnReason;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getReturnId() {
        return returnId;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same seven fields in the constructor's read order. Moving one write shifts every
     * later value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getReturnId());
        parcel.writeString(getRefundAmount());
        parcel.writeString(getReturnDate());
        parcel.writeString(getShipmentId());
        parcel.writeString(getTrackingNumber());
        parcel.writeString(getReturnReason());
        parcel.writeString(getReturnType());
    }
}
