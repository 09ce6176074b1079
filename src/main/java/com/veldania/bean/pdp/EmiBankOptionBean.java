/*
 * Parcelable EMI plan row of five strings, written and read in the order tenure,
 * installmentAmount, interestRate, totalAmount, optionId. No value is parsed or checked, so
 * amounts and rates stay in the form the parser stored.
 */
package com.veldania.bean.pdp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One EMI plan of an EMI option (a row of its table): filled by EmiParser, shown by EmiExpandableAdapter.
 */
public class EmiBankOptionBean implements Parcelable {
    /**
     * Every field is a string, including the numeric ones, so the adapter shows them as given and
     * any arithmetic needs the caller's own parsing.
     */
    public String tenure;
    public String installmentAmount;
    public String interestRate;
    public String totalAmount;
    public String optionId;

    public EmiBankOptionBean() {
    }

    /**
     * Private; CREATOR calls it. It must read the five strings in exactly the order writeToParcel
     * writes them, or a plan shows the rate in the amount column.
     */
    private EmiBankOptionBean(Parcel in) {
        this.tenure = in.readString();
        this.installmentAmount = in.readString();
        this.interestRate = in.readString();
        this.totalAmount = in.readString();
        this.optionId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tenure);
        dest.writeString(this.installmentAmount);
        dest.writeString(this.interestRate);
        dest.writeString(this.totalAmount);
        dest.writeString(this.optionId);
    }

    /**
     * Android finds this field by name when an EMI option list is unparcelled.
     */
    public static final Parcelable.Creator<EmiBankOptionBean> CREATOR = new Parcelable.Creator<EmiBankOptionBean>() {
        @Override
        public EmiBankOptionBean createFromParcel(Parcel source) {
            return new EmiBankOptionBean(source);
        }

        @Override
        public EmiBankOptionBean[] newArray(int size) {
            return new EmiBankOptionBean[size];
        }
    };
}
