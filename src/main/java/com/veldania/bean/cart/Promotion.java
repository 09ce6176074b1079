/*
 * Carries one cart promotion as public fields and moves it between Android components through
 * Parcel, with the Parcel constructor reading back exactly the sequence writeToParcel writes,
 * couponCode first and each boolean as one byte. Identity rests on couponCode alone, compared
 * without regard to case, so equals, hashCode and toString all work off that one string.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Promotion implements Parcelable {
    public String promotionId;
    public String name;
    public String message;
    /**
     * Starts as an empty string rather than null, so a Promotion built with the no-argument
     * constructor can still be compared, hashed and printed.
     */
    public String couponCode = "";
    public int isApplicable;
    public int promotionDiscount;
    public boolean sor;
    public boolean rowDisable;
    public boolean checked;
    public boolean singleApplied;
    public List<String> applicableProducts;

    public Promotion() {
    }

    protected Promotion(Parcel in) {
        couponCode = in.readString();
        promotionId = in.readString();
        name = in.readString();
        message = in.readString();
        isApplicable = in.readInt();
        promotionDiscount = in.readInt();
        sor = in.readByte() != 0;
        rowDisable = in.readByte() != 0;
        checked = in.readByte() != 0;
        singleApplied = in.readByte() != 0;
        applicableProducts = in.createStringArrayList();
    }

    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(couponCode);
        dest.writeString(promotionId);
        dest.writeString(name);
        dest.writeString(message);
        dest.writeInt(isApplicable);
        dest.writeInt(promotionDiscount);
        dest.writeByte((byte) (sor ? 1 : 0));
        dest.writeByte((byte) (rowDisable ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (singleApplied ? 1 : 0));
        // A null list is written with a negative length marker and createStringArrayList returns
        // null for it, so null survives the round trip.
        dest.writeStringList(applicableProducts);
    }

    public Promotion(String couponCode) {
        this.couponCode = couponCode;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof Promotion && ((Promotion) object).couponCode.equalsIgnoreCase(couponCode);
    }

    @Override
    public int hashCode() {
        // Folds case per character in the same way equalsIgnoreCase compares.
        int hash = 0;
        for (int i = 0; i < couponCode.length(); i++) {
            // For "Ab": 'A' folds to 'a' (97), giving hash = 97, then 31 * 97 + 'b' (98) = 3105;
            // "aB" gives the same 3105, matching equals.
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(couponCode.charAt(i)));
        }
        return hash;
    }

    @Override
    public String toString() {
        // Prints the code in lower case, so the shown text agrees with the case-blind equality.
        return couponCode.toLowerCase();
    }

}
