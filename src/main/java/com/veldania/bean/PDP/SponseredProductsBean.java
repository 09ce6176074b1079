/*
 * Describes one sponsored product, with its name, links, image, prices, discount, campaign and
 * tracking data, and serialises all 16 fields to and from an Android Parcel. writeToParcel and the
 * Parcel constructor share one fixed order with productId first. A Parcel holds values without
 * names, so both methods must be edited together.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class SponseredProductsBean implements Parcelable {
    public String impTracker;
    public int discountPerc;
    public int campaignId;
    public int thirdPrice;
    public String productId;
    public String targetUrl;
    public String description;
    /**
     * extId is the one long field, so it takes eight bytes in the Parcel and must be read with
     * readLong, not readInt.
     */
    public long extId;
    public String imageUrl;
    public int price;
    public String productName;
    public String productUrl;
    /**
     * superPrice and superPercentage are kept as strings here, while ProductBean has int fields
     * with the same names.
     */
    public String superPrice;
    public int listPrice;
    public int salePrice;
    public String superPercentage;

    public static final Creator<SponseredProductsBean> CREATOR = new Creator<SponseredProductsBean>() {
        @Override
        public SponseredProductsBean createFromParcel(Parcel in) {
            return new SponseredProductsBean(in);
        }

        @Override
        public SponseredProductsBean[] newArray(int size) {
            return new SponseredProductsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(productUrl);
        dest.writeString(imageUrl);
        dest.writeString(description);
        dest.writeInt(price);
        dest.writeInt(discountPerc);
        dest.writeInt(salePrice);
        dest.writeString(targetUrl);
        dest.writeString(impTracker);
        dest.writeInt(campaignId);
        // writeLong keeps the full 64-bit value, so an extId above Integer.MAX_VALUE, such as
        // 3000000000, survives the round trip.
        dest.writeLong(extId);
        dest.writeInt(listPrice);
        dest.writeInt(thirdPrice);
        dest.writeString(superPrice);
        dest.writeString(superPercentage);
    }

    public SponseredProductsBean() {
    }

    protected SponseredProductsBean(Parcel in) {
        productId = in.readString();
        productName = in.readString();
        productUrl = in.readString();
        imageUrl = in.readString();
        description = in.readString();
        price = in.readInt();
        discountPerc = in.readInt();
        salePrice = in.readInt();
        targetUrl = in.readString();
        impTracker = in.readString();
        campaignId = in.readInt();
        extId = in.readLong();
        listPrice = in.readInt();
        thirdPrice = in.readInt();
        superPrice = in.readString();
        superPercentage = in.readString();
    }
}
