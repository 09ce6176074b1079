/*
 * Parcels four integer rating counts. writeToParcel and the Parcel constructor handle the counts
 * in one fixed order, so a default-constructed instance round-trips as four zeros.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailRating implements Parcelable {
    public int merchantTotalRating;
    public int positiveRating;
    public int negativeRating;
    public int neutralRating;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is total, positive, negative, neutral. The Parcel constructor depends on that
        // position, because ints carry no field names in the parcel.
        dest.writeInt(this.merchantTotalRating);
        dest.writeInt(this.positiveRating);
        dest.writeInt(this.negativeRating);
        dest.writeInt(this.neutralRating);
    }

    public DetailRating() {
    }

    /**
     * Reads the four counts back in write order. Int fields never come back null, only as whatever
     * number was written.
     */
    protected DetailRating(Parcel in) {
        this.merchantTotalRating = in.readInt();
        this.positiveRating = in.readInt();
        this.negativeRating = in.readInt();
        this.neutralRating = in.readInt();
    }

    public static final Parcelable.Creator<DetailRating> CREATOR = new Parcelable.Creator<DetailRating>() {
        @Override
        public DetailRating createFromParcel(Parcel source) {
            return new DetailRating(source);
        }

        @Override
        public DetailRating[] newArray(int size) {
            return new DetailRating[size];
        }
    };
}
