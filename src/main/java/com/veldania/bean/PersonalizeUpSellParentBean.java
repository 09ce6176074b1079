/*
 * Wraps a list of PersonalizeUpSellResBean items on top of a VolleyResponse and parcels it as a
 * typed list. On the reading side the list is rebuilt with PersonalizeUpSellResBean.CREATOR. A
 * null items list comes back as null, and an empty one comes back as a new empty list.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PersonalizeUpSellParentBean extends VolleyResponse implements Parcelable {
    public List<PersonalizeUpSellResBean> items;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only items is written; nothing inherited from VolleyResponse goes into the Parcel.
        dest.writeTypedList(this.items);
    }

    public PersonalizeUpSellParentBean() {
    }

    private PersonalizeUpSellParentBean(Parcel in) {
        this.items = in.createTypedArrayList(PersonalizeUpSellResBean.CREATOR);
    }

    public static final Parcelable.Creator<PersonalizeUpSellParentBean> CREATOR = new Parcelable.Creator<PersonalizeUpSellParentBean>() {
        public PersonalizeUpSellParentBean createFromParcel(Parcel source) {
            return new PersonalizeUpSellParentBean(source);
        }

        public PersonalizeUpSellParentBean[] newArray(int size) {
            return new PersonalizeUpSellParentBean[size];
        }
    };
}
