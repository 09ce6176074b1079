/*
 * Carries a reward title and subtitle through a Parcel, in that order.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WelcomeRewards implements Parcelable {

    public String title;
    public String subtitle;

    public WelcomeRewards(){}

    /**
     * Reads title then subtitle, matching writeToParcel; swapping either side swaps the two
     * values.
     */
    private WelcomeRewards(Parcel in){
        title = in.readString();
        subtitle = in.readString();
    }

    /**
     * Android's Parcelable mechanism looks up this static field by name to rebuild instances.
     */
    public static final Creator<WelcomeRewards> CREATOR
            = new Creator<WelcomeRewards>() {

        public WelcomeRewards createFromParcel(Parcel in) {
            return new WelcomeRewards(in);
        }

        public WelcomeRewards[] newArray(int size) {
            return new WelcomeRewards[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes title before subtitle; the Parcel constructor depends on this order.
        dest.writeString(title);
        dest.writeString(subtitle);
    }
}
