package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PersonalizeUpSellResBean implements Parcelable {

    public List<PersonalizeProductBean> products;
    public int totalCount;
    public String message;
    public int position;
    public String id;

    public static final Creator<PersonalizeUpSellResBean> CREATOR = new Creator<PersonalizeUpSellResBean>() {
        @Override
        public PersonalizeUpSellResBean createFromParcel(Parcel in) {
            return new PersonalizeUpSellResBean(in);
        }

        @Override
        public PersonalizeUpSellResBean[] newArray(int size) {
            return new PersonalizeUpSellResBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes products, message, totalCount, position, then id, while the fields are declared in another order.
     * The Parcel constructor below must read in this exact write order, or each later value is
     * read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(products);
        dest.writeString(message);
        dest.writeInt(totalCount);
        dest.writeInt(position);
        dest.writeString(id);
    }

    public PersonalizeUpSellResBean(){}

    private PersonalizeUpSellResBean(Parcel in) {
        products = in.createTypedArrayList(PersonalizeProductBean.CREATOR);
        message = in.readString();
        totalCount = in.readInt();
        position = in.readInt();
        id = in.readString();
    }
}
