/*
 * Holds one reward-points entry as nine strings and passes it between components as a Parcelable.
 * writeToParcel and the Parcel constructor use the same field order.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class Rewards implements Parcelable {
    /**
     * Values such as amount, coefficient and rawAmount stay as strings, so this class does no
     * number parsing or rounding.
     */
    public String rewardPointId, objectId, usergroupId, amount, amountType, objectType, pureAmount, coefficient, rawAmount;

    public Rewards() {
    }

    protected Rewards(Parcel in) {
        // The order must follow writeToParcel exactly. Every field is a string, so a swap would
        // not fail; it would quietly put values in the wrong fields.
        rewardPointId = in.readString();
        objectId = in.readString();
        usergroupId = in.readString();
        amount = in.readString();
        amountType = in.readString();
        objectType = in.readString();
        pureAmount = in.readString();
        coefficient = in.readString();
        rawAmount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rewardPointId);
        dest.writeString(objectId);
        dest.writeString(usergroupId);
        dest.writeString(amount);
        dest.writeString(amountType);
        dest.writeString(objectType);
        dest.writeString(pureAmount);
        dest.writeString(coefficient);
        dest.writeString(rawAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Rewards> CREATOR = new Creator<Rewards>() {
        @Override
        public Rewards createFromParcel(Parcel in) {
            return new Rewards(in);
        }

        @Override
        public Rewards[] newArray(int size) {
            return new Rewards[size];
        }
    };
}
