/*
 * Holds one return reason or action, filled field by field by ReturnFormBean's reason parser, and
 * moves it through a Parcel. Every value, including yes/no settings such as pictureRequired, is
 * kept as a raw string.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

public class ReturnReasonBean implements Parcelable{
    /**
     * Because every field is a String, the parcel format is fifteen strings in a fixed order, and
     * the write and read lists below must match.
     */
    public String propertyId, position, status, type, updateTotalAndInventory, pictureRequired,
            approvalRequired, scApprovalRequired, merchantApprovalRequired, customerMessage,
            imageCapturingRules, property, description, bucketId, showParcelReceivedCondition;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the parcel constructor exactly, since values are read back by
        // position.
        dest.writeString(this.propertyId);
        dest.writeString(this.position);
        dest.writeString(this.status);
        dest.writeString(this.type);
        dest.writeString(this.updateTotalAndInventory);
        dest.writeString(this.pictureRequired);
        dest.writeString(this.approvalRequired);
        dest.writeString(this.scApprovalRequired);
        dest.writeString(this.merchantApprovalRequired);
        dest.writeString(this.customerMessage);
        dest.writeString(this.imageCapturingRules);
        dest.writeString(this.property);
        dest.writeString(this.description);
        dest.writeString(this.bucketId);
        dest.writeString(this.showParcelReceivedCondition);
    }

    public ReturnReasonBean(){
        super();
    }

    /**
     * Reads the fifteen strings in writeToParcel's order; a string written as null comes back as
     * null.
     */
    protected ReturnReasonBean(Parcel in) {
        super();
        this.propertyId = in.readString();
        this.position = in.readString();
        this.status = in.readString();
        this.type = in.readString();
        this.updateTotalAndInventory = in.readString();
        this.pictureRequired = in.readString();
        this.approvalRequired = in.readString();
        this.scApprovalRequired = in.readString();
        this.merchantApprovalRequired = in.readString();
        this.customerMessage = in.readString();
        this.imageCapturingRules = in.readString();
        this.property = in.readString();
        this.description = in.readString();
        this.bucketId = in.readString();
        this.showParcelReceivedCondition = in.readString();
    }

    /**
     * ReturnFormBean passes this CREATOR to createTypedArrayList to rebuild its reason and action
     * lists.
     */
    public static final Parcelable.Creator<ReturnReasonBean> CREATOR = new Parcelable.Creator<ReturnReasonBean>() {
        @Override
        public ReturnReasonBean createFromParcel(Parcel in) {
            return new ReturnReasonBean(in);
        }

        @Override
        public ReturnReasonBean[] newArray(int size) {
            return new ReturnReasonBean[size];
        }
    };
}
