/*
 * Carries one promotion, made of an int id and five text fields, as a Parcelable. CREATOR rebuilds
 * it through the protected Parcel constructor, which reads back exactly what writeToParcel wrote.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class PromotionBean implements Parcelable {

    /**
     * The no-argument constructor leaves this at 0 until a caller sets it.
     */
    public int promotionId;
    public String shortDescription, tcText, offerCondition, couponCode;
    public String link;


    /**
     * This method appears before the Parcel constructor but defines the layout: promotionId as an
     * int first, then five strings. The constructor must read them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.promotionId);
        dest.writeString(this.shortDescription);
        dest.writeString(this.tcText);
        dest.writeString(this.offerCondition);
        dest.writeString(this.couponCode);
        dest.writeString(this.link);
    }

    public PromotionBean() {
    }

    protected PromotionBean(Parcel in) {
        // The int is read before the strings to match the writer; reading a string first would
        // shift every later field.
        this.promotionId = in.readInt();
        this.shortDescription = in.readString();
        this.tcText = in.readString();
        this.offerCondition = in.readString();
        this.couponCode = in.readString();
        this.link = in.readString();
    }

    public static final Creator<PromotionBean> CREATOR = new Creator<PromotionBean>() {
        @Override
        public PromotionBean createFromParcel(Parcel source) {
            return new PromotionBean(source);
        }

        @Override
        public PromotionBean[] newArray(int size) {
            return new PromotionBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }
}
