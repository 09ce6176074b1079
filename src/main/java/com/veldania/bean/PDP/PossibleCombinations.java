/*
 * Parcels three strings (a combination, an amount and a hash of the combination) so instances can
 * be passed between Android components. writeToParcel and the Parcel constructor use the same
 * fixed order.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class PossibleCombinations implements Parcelable {

    public String combination;
    public String amount;
    public String combinationhash;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is combination, amount, combinationhash. The Parcel constructor must read
        // in this same order, because strings are matched only by position.
        dest.writeString(this.combination);
        dest.writeString(this.amount);
        dest.writeString(this.combinationhash);
    }

    public PossibleCombinations() {
    }

    /**
     * Mirrors writeToParcel read for read. A null string written earlier comes back as null rather
     * than as an empty string.
     */
    protected PossibleCombinations(Parcel in) {
        this.combination = in.readString();
        this.amount = in.readString();
        this.combinationhash = in.readString();
    }

    public static final Parcelable.Creator<PossibleCombinations> CREATOR = new Parcelable.Creator<PossibleCombinations>() {
        @Override
        public PossibleCombinations createFromParcel(Parcel source) {
            return new PossibleCombinations(source);
        }

        @Override
        public PossibleCombinations[] newArray(int size) {
            return new PossibleCombinations[size];
        }
    };
}
