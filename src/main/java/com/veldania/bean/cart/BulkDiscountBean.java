/*
 * Holds bulk pricing for a product: a list of PriceInfoBean tiers, a description and a minimum
 * quantity, parcelled in that order and rebuilt through CREATOR.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BulkDiscountBean implements Parcelable {

    public List<PriceInfoBean> priceTiers;
    public String description;
    public int minQuantity;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(priceTiers);
        parcel.writeString(description);
        parcel.writeInt(minQuantity);
    }

    public static final Creator<BulkDiscountBean> CREATOR = new Creator<BulkDiscountBean>() {
        public BulkDiscountBean createFromParcel(Parcel in) {
            return new BulkDiscountBean(in);
        }

        public BulkDiscountBean[] newArray(int size) {
            return new BulkDiscountBean[size];
        }
    };

    public BulkDiscountBean() {
    }

    public BulkDiscountBean(Parcel in) {
        priceTiers = new ArrayList<>();
        // readList fills the list created just above and resolves element classes through
        // PriceInfoBean's class loader. The list must be read first because writeToParcel writes
        // it before the two scalars.
        in.readList(priceTiers, PriceInfoBean.class.getClassLoader());
        description = in.readString();
        minQuantity = in.readInt();
    }
}
