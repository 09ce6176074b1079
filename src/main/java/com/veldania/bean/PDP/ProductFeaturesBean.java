/*
 * Parcels three feature-related strings so they can be handed between Android components.
 * writeToParcel writes productFeatureStr, productKeyFeatureStr and productKeyFeatureTrackingData.
 * The Parcel constructor reads them in that order.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.VolleyResponse;

public class ProductFeaturesBean extends VolleyResponse implements Parcelable {

    public String productFeatureStr;
    public String productKeyFeatureStr;
    public String productKeyFeatureTrackingData;

    /**
     * Returning 0 tells the platform the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productFeatureStr);
        dest.writeString(this.productKeyFeatureStr);
        dest.writeString(this.productKeyFeatureTrackingData);
    }

    public ProductFeaturesBean() {
    }

    /**
     * The three reads must match the write order. Swapping two of them would not fail at runtime;
     * it would just exchange the strings between fields.
     */
    protected ProductFeaturesBean(Parcel in) {
        this.productFeatureStr = in.readString();
        this.productKeyFeatureStr = in.readString();
        this.productKeyFeatureTrackingData = in.readString();
    }

    public static final Parcelable.Creator<ProductFeaturesBean> CREATOR = new Parcelable.Creator<ProductFeaturesBean>() {
        @Override
        public ProductFeaturesBean createFromParcel(Parcel source) {
            return new ProductFeaturesBean(source);
        }

        @Override
        public ProductFeaturesBean[] newArray(int size) {
            return new ProductFeaturesBean[size];
        }
    };
}
