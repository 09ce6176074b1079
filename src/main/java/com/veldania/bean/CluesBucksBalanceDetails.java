/*
 * Holds a balance summary, with balance, pending, expired and redemption-limit amounts plus two
 * lists of CluesBucksBalanceInfo, and builds display text from it. getBalanceText and
 * getRedemptionText compute their strings once and keep them in private fields. Those cached
 * strings are written to and read from the Parcel along with the other fields, in one fixed order.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * CluesBucksBalanceDetails Bean Class
 */

public class CluesBucksBalanceDetails implements Parcelable {

    public int balance;
    public int pendingBalance;
    public int redemptionLimit;
    public int expiredBalance;

    public List<CluesBucksBalanceInfo> balanceInfos;
    public List<CluesBucksBalanceInfo> expiryInfos;
    public String footerText;
    public String infoText;

    /**
     * Null means not yet computed. Once set, both getters return the stored text unchanged, even
     * if the lists or the limit change later.
     */
    private String balanceText = null;
    private String redemptionText = null;

    /**
     * Takes the display text of the first entry in balanceInfos; the loop breaks on the second
     * entry because the text is already set. A null or empty list returns null, and the text is
     * computed again on the next call.
     */
    public String getBalanceText() {
        if (balanceText != null) {
            return balanceText;
        }

        if (balanceInfos != null) {
            for (CluesBucksBalanceInfo info : balanceInfos) {
                if (balanceText == null) {
                    balanceText = info.getDisplayText();
                } else {
                    break;
                }
            }
        }
        return balanceText;
    }

    /**
     * Summary of the first expiry entry, plus the redemption limit when positive. Limit 20 gives
     * "<summary><br>20% redemption limit applicable", or just "20% redemption limit applicable"
     * with no summary.
     */
    public String getRedemptionText() {
        // Because the cached value returns here, the limit suffix below is appended only on the
        // first computation.
        if (redemptionText != null) {
            return redemptionText;
        }

        if (expiryInfos != null) {
            for (CluesBucksBalanceInfo info : expiryInfos) {
                if (redemptionText == null) {
                    redemptionText = info.getSummary();
                } else {
                    break;
                }
            }
        }

        // A limit of 0 or less adds nothing; with no expiry entries as well, the result stays
        // null.
        if (redemptionLimit > 0) {
            if (AppUtils2.isNotEmpty(redemptionText)) {
                redemptionText += "<br>" + redemptionLimit + "% redemption limit applicable";
            } else {
                redemptionText = redemptionLimit + "% redemption limit applicable";
            }
        }
        return redemptionText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field, or values land in the
     * wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.balance);
        dest.writeInt(this.pendingBalance);
        dest.writeInt(this.redemptionLimit);
        dest.writeInt(this.expiredBalance);
        dest.writeList(this.balanceInfos);
        dest.writeList(this.expiryInfos);
        dest.writeString(this.balanceText);
        dest.writeString(this.redemptionText);
        dest.writeString(this.footerText);
        dest.writeString(this.infoText);
    }

    public CluesBucksBalanceDetails() {
    }

    private CluesBucksBalanceDetails(Parcel in) {
        this.balance = in.readInt();
        this.pendingBalance = in.readInt();
        this.redemptionLimit = in.readInt();
        this.expiredBalance = in.readInt();
        // Each list is created before readList fills it, so after unparceling both are non-null,
        // and empty when none were written.
        this.balanceInfos = new ArrayList<CluesBucksBalanceInfo>();
        in.readList(this.balanceInfos, CluesBucksBalanceInfo.class.getClassLoader());
        this.expiryInfos = new ArrayList<CluesBucksBalanceInfo>();
        in.readList(this.expiryInfos, CluesBucksBalanceInfo.class.getClassLoader());
        // The cached texts arrive with the other fields, so the receiving copy returns them
        // without recomputing.
        this.balanceText = in.readString();
        this.redemptionText = in.readString();
        this.footerText = in.readString();
        this.infoText = in.readString();
    }

    public static final Creator<CluesBucksBalanceDetails> CREATOR = new Creator<CluesBucksBalanceDetails>() {
        public CluesBucksBalanceDetails createFromParcel(Parcel source) {
            return new CluesBucksBalanceDetails(source);
        }

        public CluesBucksBalanceDetails[] newArray(int size) {
            return new CluesBucksBalanceDetails[size];
        }
    };
}
