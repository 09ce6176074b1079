/*
 * Holds nine integer amounts, balances, a percent and a cap, along with four message strings, so
 * they can be passed between Android components as a Parcelable. writeToParcel writes the nine
 * ints and then the four strings. The Parcel constructor reads them back in exactly that order, so
 * the two lists must be edited together. The platform rebuilds instances through CREATOR.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.VolleyResponse;

public class AppliedCBbean extends VolleyResponse implements Parcelable {
    public int totalApplicable;
    public int applicableCbPlus;
    public int applicableCb;
    public int applicableCbPlusForGold;
    public int applicableCbForGOld;
    public int cbBalance;
    public int cbPlusBalance;
    public int percent;
    public int maxCap;
    public String defaultMsg;
    public String defaultMsgGold;
    public String segmentMsg;
    public String segmentMsgGold;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are written by position only, with no names or tags. Adding, dropping or
        // reordering a write without the matching read shifts every later field. For example, one
        // extra writeInt here would make defaultMsg be read from the bytes of that int.
        dest.writeInt(this.totalApplicable);
        dest.writeInt(this.applicableCbPlus);
        dest.writeInt(this.applicableCb);
        dest.writeInt(this.applicableCbPlusForGold);
        dest.writeInt(this.applicableCbForGOld);
        dest.writeInt(this.cbBalance);
        dest.writeInt(this.cbPlusBalance);
        dest.writeInt(this.percent);
        dest.writeInt(this.maxCap);
        dest.writeString(this.defaultMsg);
        dest.writeString(this.defaultMsgGold);
        dest.writeString(this.segmentMsg);
        dest.writeString(this.segmentMsgGold);
    }

    /**
     * A new instance has every int at 0 and every string at null until its public fields are
     * assigned.
     */
    public AppliedCBbean() {
    }

    protected AppliedCBbean(Parcel in) {
        this.totalApplicable = in.readInt();
        this.applicableCbPlus = in.readInt();
        this.applicableCb = in.readInt();
        this.applicableCbPlusForGold = in.readInt();
        this.applicableCbForGOld = in.readInt();
        this.cbBalance = in.readInt();
        this.cbPlusBalance = in.readInt();
        this.percent = in.readInt();
        this.maxCap = in.readInt();
        this.defaultMsg = in.readString();
        this.defaultMsgGold = in.readString();
        this.segmentMsg = in.readString();
        this.segmentMsgGold = in.readString();
    }

    /**
     * Android looks up this public static field when unparcelling. newArray returns an array of
     * the requested size with all slots null.
     */
    public static final Parcelable.Creator<AppliedCBbean> CREATOR = new Parcelable.Creator<AppliedCBbean>() {
        @Override
        public AppliedCBbean createFromParcel(Parcel source) {
            return new AppliedCBbean(source);
        }

        @Override
        public AppliedCBbean[] newArray(int size) {
            return new AppliedCBbean[size];
        }
    };
}
