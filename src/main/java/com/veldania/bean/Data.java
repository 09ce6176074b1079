/*
 * Parcelable bundle of a user id, a cluesbucks value kept as a string, and a list of Orders. It
 * can be passed between Android components through CREATOR.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Data implements Parcelable{
    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };
    public String user_id;
    public String cluesbucks;
    public List<Orders> orders;

    /**
     * Stores the list reference passed in, so later changes made through that reference show up in
     * this object.
     */
    public Data(String user_id, String cluesbucks, List<Orders> orders) {
        this.user_id = user_id;
        this.cluesbucks = cluesbucks;
        this.orders = orders;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(cluesbucks);
        dest.writeList(orders);
    }

    /**
     * Reads user_id, cluesbucks and orders in the order writeToParcel writes them. A new list is
     * filled using the Orders class loader to rebuild each element.
     */
    protected Data(Parcel in) {
        user_id = in.readString();
        cluesbucks = in.readString();
        orders = new ArrayList<Orders>();
        in.readList(orders,Orders.class.getClassLoader());
    }
}
