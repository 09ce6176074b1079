/*
 * Holds reward points for a product: a nested Rewards object plus the points earned and the
 * current balance. It parcels the Rewards object first through writeParcelable and then the two
 * ints. The public Parcel constructor reads them back in that order.
 */
package com.veldania.bean.pdp;

import com.veldania.bean.PDP.Rewards;

import android.os.Parcel;
import android.os.Parcelable;

public class PointsInfo implements Parcelable {
    public Rewards rewards;
    public int pointsEarned;
    public int pointsBalance;

    public PointsInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.rewards, flags);
        dest.writeInt(this.pointsEarned);
        dest.writeInt(this.pointsBalance);
    }

    /**
     * Unlike the other beans' Parcel constructors, this one is public, so callers can build an
     * instance straight from a Parcel; the reads must still follow writeToParcel's order.
     */
    public PointsInfo(Parcel in) {
        // Rewards must be Parcelable, and a null rewards value round-trips as null.
        this.rewards = in.readParcelable(Rewards.class.getClassLoader());
        this.pointsEarned = in.readInt();
        this.pointsBalance = in.readInt();
    }

    public static final Parcelable.Creator<PointsInfo> CREATOR = new Parcelable.Creator<PointsInfo>() {
        @Override
        public PointsInfo createFromParcel(Parcel source) {
            return new PointsInfo(source);
        }

        @Override
        public PointsInfo[] newArray(int size) {
            return new PointsInfo[size];
        }
    };
}
