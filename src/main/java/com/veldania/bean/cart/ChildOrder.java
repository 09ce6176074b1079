/*
 * Holds one sub-order and moves it through Android Parcels. It carries the amount, weight and
 * order id, product and serial lists, line items, remarks, a delivery address, the payment mode
 * and shipment status fields. writeToParcel writes fifteen values in a fixed order, and the
 * private Parcel constructor, used by CREATOR, reads them back in the same order. Line items and
 * remarks are nested Serializable classes carried inside generic lists.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.myaccount.Address;

import java.io.Serializable;
import java.util.ArrayList;

public class ChildOrder implements Parcelable{

    public float amount;

    public float weight;

    public String orderId;

    public int quantity;
    public ArrayList<String> productIds = new ArrayList<>();
    public ArrayList<String> serials = new ArrayList<>();

    public ArrayList<OrderItem> items = new ArrayList<>();
    public ArrayList<OrderRemark> remarks = new ArrayList<>();

    public Address address;
    public String paymentMode;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(amount);
        parcel.writeFloat(weight);
        parcel.writeString(orderId);
        parcel.writeInt(quantity);
        parcel.writeStringList(productIds);
        parcel.writeStringList(serials);
        // writeList stores each OrderItem through Java serialization because the class is
        // Serializable rather than Parcelable; readList rebuilds them with OrderItem's class
        // loader.
        parcel.writeList(items);
        parcel.writeParcelable(address,flags);
        parcel.writeString(paymentMode);
        // The status fields are declared at the end of the class but written here, between
        // paymentMode and remarks. The reader follows this write order, not the declaration order.
        parcel.writeString(status);
        parcel.writeString(date);
        parcel.writeString(invoiceNo);
        parcel.writeString(courier);
        parcel.writeString(trackingId);
        parcel.writeList(remarks);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<ChildOrder> CREATOR = new Creator<ChildOrder>() {
        public ChildOrder createFromParcel(Parcel in) {
            return new ChildOrder(in);
        }

        public ChildOrder[] newArray(int size) {
            return new ChildOrder[size];
        }
    };

    public ChildOrder() {
    }

    private ChildOrder(Parcel in) {
        amount = in.readFloat();
        weight = in.readFloat();
        orderId = in.readString();
        quantity = in.readInt();
        productIds = in.createStringArrayList();
        serials = in.createStringArrayList();
        items = new ArrayList<>();
        in.readList(items,OrderItem.class.getClassLoader());
        address = in.readParcelable(Address.class.getClassLoader());
        paymentMode = in.readString();
        status = in.readString();
        date = in.readString();
        invoiceNo = in.readString();
        courier = in.readString();
        trackingId = in.readString();
        // remarks is replaced with a new list before readList fills it, so the list from the field
        // initialiser is not reused.
        remarks = new ArrayList<>();
        in.readList(remarks,OrderRemark.class.getClassLoader());
    }


    public static class OrderItem implements Serializable{
        public String name;
        public String value;
        public String comment = "";
    }

    public static class OrderRemark implements Serializable {
        public String title;
        public String text;
        public String hint = "";
    }


    public String status;
    public String date;
    public String invoiceNo;
    public String courier;
    public String trackingId;
}
