/*
 * Parcelable wholesale terms that nest a list of PriceInfoBean tiers. The parcel holds the tier
 * list first, then the scalar fields in declaration order, and the constructor reads them back the
 * same way, using PriceInfoBean.CREATOR to rebuild each tier.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Wholesale terms of a cart product: price tiers, minimum quantity and quantity step.
 */
public class WholesaleBean implements Parcelable {
    public List<PriceInfoBean> priceTiers;
    public String productId;
    /**
     * An int here, while quantityStep and the flags stay strings; unset ints such as minQuantity
     * and priority read as 0.
     */
    public int minQuantity;
    public String quantityStep;
    public String isWholesale;
    public String wholesaleType;
    public int priority;

    public WholesaleBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList also handles a null list, which createTypedArrayList turns back into null
        // rather than an empty list.
        dest.writeTypedList(this.priceTiers);
        dest.writeString(this.productId);
        dest.writeInt(this.minQuantity);
        dest.writeString(this.quantityStep);
        dest.writeString(this.isWholesale);
        dest.writeString(this.wholesaleType);
        dest.writeInt(this.priority);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected WholesaleBean(Parcel in) {
        // Needs PriceInfoBean.CREATOR to rebuild the tiers, and this read must come first because
        // the list was written first.
        this.priceTiers = in.createTypedArrayList(PriceInfoBean.CREATOR);
        this.productId = in.readString();
        this.minQuantity = in.readInt();
        this.quantityStep = in.readString();
        this.isWholesale = in.readString();
        this.wholesaleType = in.readString();
        this.priority = in.readInt();
    }

    public static final Parcelable.Creator<WholesaleBean> CREATOR = new Parcelable.Creator<WholesaleBean>() {
        @Override
        public WholesaleBean createFromParcel(Parcel source) {
            return new WholesaleBean(source);
        }

        @Override
        public WholesaleBean[] newArray(int size) {
            return new WholesaleBean[size];
        }
    };
}
