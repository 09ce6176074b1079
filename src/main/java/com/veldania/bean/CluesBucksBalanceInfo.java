/*
 * Holds one amount with its expiry date. It renders as a currency-prefixed formatted amount, then
 * "expiring on", then the date converted from yyyy-MM-dd to dd MMM. getDisplayText and getSummary
 * build that same string. Both fields are parcelled in the order amount, then expiryDate.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.AppUtils2;

/**
 * <p>
 * CluesBucksBalanceInfo Bean Class
 */

public class CluesBucksBalanceInfo implements Parcelable {

    public String amount;
    public String expiryDate;

    public String getDisplayText() {
        // expiryDate is expected in yyyy-MM-dd form, since that is the input pattern passed to
        // formatDate.
        return "\u20b9" + AppUtils2.formatPrice(amount) + " expiring on " + AppUtils2.formatDate(expiryDate, "yyyy-MM-dd", "dd MMM");
    }

    public String getSummary() {
        return "\u20b9" + AppUtils2.formatPrice(amount) + " expiring on " + AppUtils2.formatDate(expiryDate, "yyyy-MM-dd", "dd MMM");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.amount);
        dest.writeString(this.expiryDate);
    }

    public CluesBucksBalanceInfo() {
    }

    private CluesBucksBalanceInfo(Parcel in) {
        this.amount = in.readString();
        this.expiryDate = in.readString();
    }

    public static final Creator<CluesBucksBalanceInfo> CREATOR = new Creator<CluesBucksBalanceInfo>() {
        public CluesBucksBalanceInfo createFromParcel(Parcel source) {
            return new CluesBucksBalanceInfo(source);
        }

        public CluesBucksBalanceInfo[] newArray(int size) {
            return new CluesBucksBalanceInfo[size];
        }
    };
}
