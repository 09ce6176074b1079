/*
 * Pairs a return status bucket id with its label, as produced by ReturnFormBean's bucket parser,
 * and carries the pair through a Parcel.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

public class ReturnReasonMain implements Parcelable {
    public String reason, bucketId;

    /**
     * Returns the label alone, so anything that shows the object through toString displays the
     * reason text, or null if reason is unset.
     */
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
        dest.writeString(this.reason);
        dest.writeString(this.bucketId);
    }

    public ReturnReasonMain(){
        super();
    }

    /**
     * Reads reason and then bucketId, the order writeToParcel writes them.
     */
    protected ReturnReasonMain(Parcel in) {
        super();
        this.reason = in.readString();
        this.bucketId = in.readString();
    }

    public static final Parcelable.Creator<ReturnReasonMain> CREATOR = new Parcelable.Creator<ReturnReasonMain>() {
        @Override
        public ReturnReasonMain createFromParcel(Parcel in) {
            return new ReturnReasonMain(in);
        }

        @Override
        public ReturnReasonMain[] newArray(int size) {
            return new ReturnReasonMain[size];
        }
    };
}
