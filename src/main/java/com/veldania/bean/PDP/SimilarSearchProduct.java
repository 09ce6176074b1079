/*
 * Carries one product in a similar-products list and round-trips it through an Android Parcel.
 * writeToParcel and the Parcel constructor walk the same fixed sequence of all 22 fields, which
 * differs from the declaration order. The reader gets no field names, so any field added, removed
 * or moved in one method must change the same way in the other.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class SimilarSearchProduct implements Parcelable {
    public String imageUrl;
    public String categoryId;
    public boolean specialOfferBadge;
    public boolean variant;
    public double averageRating;
    public boolean wholesaleType;
    public String mobileBoostIndex;
    public String productName;
    public int thirdPrice;
    public boolean priceSeeInside;
    public int price;
    public boolean dealInsideBadge;
    public String seo_name;
    public boolean freebeeInside;
    public int minQty;
    public boolean isCod;
    public int retailPrice;
    public int productId;
    public String company;
    public int listPrice;
    public String score;
    public boolean isWholesaleProduct;


    /**
     * Parcel finds and calls this creator when the product is read back from a list, as
     * SimilarSearchBean does, and it simply delegates to the Parcel constructor.
     */
    public static final Creator<SimilarSearchProduct> CREATOR = new Creator<SimilarSearchProduct>() {
        @Override
        public SimilarSearchProduct createFromParcel(Parcel in) {
            return new SimilarSearchProduct(in);
        }

        @Override
        public SimilarSearchProduct[] newArray(int size) {
            return new SimilarSearchProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(productId);
        dest.writeInt(listPrice);
        dest.writeInt(thirdPrice);
        // Each flag is packed as one byte, with true as 1 and false as 0, and the reader treats
        // any non-zero byte as true.
        dest.writeByte(isCod ? (byte) 1 : 0);
        dest.writeByte(priceSeeInside ? (byte) 1 : 0);
        dest.writeByte(dealInsideBadge ? (byte) 1 : 0);
        dest.writeByte(specialOfferBadge ? (byte) 1 : 0);
        dest.writeByte(freebeeInside ? (byte) 1 : 0);
        dest.writeByte(isWholesaleProduct ? (byte) 1 : 0);
        dest.writeInt(minQty);
        // mobileBoostIndex and score are strings in this class, unlike the int mobileBoostIndex in
        // ProductBean, so they go through writeString and may be null.
        dest.writeString(mobileBoostIndex);
        dest.writeByte(wholesaleType ? (byte) 1 : 0);
        dest.writeString(productName);
        dest.writeString(company);
        dest.writeString(categoryId);
        dest.writeInt(price);
        dest.writeInt(retailPrice);
        dest.writeString(seo_name);
        dest.writeString(imageUrl);
        dest.writeString(score);
        // averageRating is the only double, and writeDouble and readDouble keep it exact, so 4.5
        // reads back as 4.5.
        dest.writeDouble(averageRating);
        dest.writeByte(variant ? (byte) 1 : 0);
    }

    public SimilarSearchProduct() {
    }

    protected SimilarSearchProduct(Parcel in) {
        productId = in.readInt();
        listPrice = in.readInt();
        thirdPrice = in.readInt();
        // The reads mirror the writes step for step, and reading a byte where an int was written
        // would shift every later field.
        isCod = in.readByte() != 0;
        priceSeeInside = in.readByte() != 0;
        dealInsideBadge = in.readByte() != 0;
        specialOfferBadge = in.readByte() != 0;
        freebeeInside = in.readByte() != 0;
        isWholesaleProduct = in.readByte() != 0;
        minQty = in.readInt();
        mobileBoostIndex = in.readString();
        wholesaleType = in.readByte() != 0;
        productName = in.readString();
        company = in.readString();
        categoryId = in.readString();
        price = in.readInt();
        retailPrice = in.readInt();
        seo_name = in.readString();
        imageUrl = in.readString();
        score = in.readString();
        averageRating = in.readDouble();
        variant = in.readByte() != 0;
    }
}
