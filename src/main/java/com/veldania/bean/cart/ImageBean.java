/*
 * Parcelable pair of strings for one product image. The url is written before the alt text and
 * read back in that same order.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a cart or wishlist product: its URL and alt text.
 */
public class ImageBean implements Parcelable {
    public String url;
    public String alt;

    public ImageBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.alt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read url then alt, as written; reversing them would load the alt text as the image
     * address.
     */
    protected ImageBean(Parcel in) {
        this.url = in.readString();
        this.alt = in.readString();
    }

    /**
     * Android finds this field by name when unparcelling.
     */
    public static final Parcelable.Creator<ImageBean> CREATOR = new Parcelable.Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel source) {
            return new ImageBean(source);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
