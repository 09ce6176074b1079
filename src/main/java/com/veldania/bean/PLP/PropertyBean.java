/*
 * Holds the string fields of one property entry, inherited from VolleyResponse, and implements
 * Parcelable so an instance can pass between Android components. writeToParcel writes all eleven
 * strings, and the Parcel constructor, reached through CREATOR, reads them back in the same
 * sequence.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.VolleyResponse;

public class PropertyBean extends VolleyResponse implements Parcelable {
    public String status, code, message, name;
    public String objectId, type, url, filterString, dispatch, seoName;
    /**
     * Empty for beans built with the no-argument constructor, but an unparceled copy gets whatever
     * was written, which may be null.
     */
    public String bigSaleType = "";

    /**
     * Strings are read by position, so this order must match writeToParcel exactly; dispatch comes
     * before url here, unlike the declarations.
     */
    protected PropertyBean(Parcel in) {
        status = in.readString();
        code = in.readString();
        message = in.readString();
        name = in.readString();
        objectId = in.readString();
        type = in.readString();
        dispatch = in.readString();
        url = in.readString();
        filterString = in.readString();
        seoName = in.readString();
        bigSaleType = in.readString();
    }

    public PropertyBean() {
    }

    public static final Creator<PropertyBean> CREATOR = new Creator<PropertyBean>() {
        @Override
        public PropertyBean createFromParcel(Parcel in) {
            return new PropertyBean(in);
        }

        @Override
        public PropertyBean[] newArray(int size) {
            return new PropertyBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(status);
        parcel.writeString(code);
        parcel.writeString(message);
        parcel.writeString(name);
        parcel.writeString(objectId);
        parcel.writeString(type);
        parcel.writeString(dispatch);
        parcel.writeString(url);
        parcel.writeString(filterString);
        parcel.writeString(seoName);
        parcel.writeString(bigSaleType);
    }
}
