/*
 * Parcelable holder for one tracked order. It carries delivery timing and status text, order and
 * tracking numbers, the tracking partner, amount, user, address, a shipped flag, three delivery
 * display strings and a list of line items. Amounts and dates are kept as strings exactly as
 * received. Only the scalar fields go through a parcel, so the item list stays with the original
 * object.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TrackingGetOrderBean  implements Parcelable{

    public String delivery_time;
    public String delivery_status;
    public String order_date;
    public String order_no;
    public String tracking_no;
    public String tracking_partner;
    public String total_amount;
    public String user_id;
    public String status;
    public String address;
    public boolean isShipped;
    public String  delivery_heading, delivery_subheading, delivery_class;

    /**
     * Starts as an empty list, so callers can add items without a null check. Field initializers
     * also run in the Parcel constructor, so a rebuilt copy gets a new empty list.
     */
    public List<TrackingGetOrderBeanItem> trackingGetOrderBeanItemList=new ArrayList<TrackingGetOrderBeanItem>();

    public List<TrackingGetOrderBeanItem> getTrackingGetOrderBeanItemList() {
        return trackingGetOrderBeanItemList;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through this
     * bean, and passing null replaces the empty default with null.
     */
    public void setTrackingGetOrderBeanItemList(List<TrackingGetOrderBeanItem> trackingGetOrderBeanItemList) {
        this.trackingGetOrderBeanItemList = trackingGetOrderBeanItemList;
    }

    public TrackingGetOrderBean() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.delivery_time);
        dest.writeString(this.delivery_status);
        dest.writeString(this.order_date);
        dest.writeString(this.order_no);
        dest.writeString(this.tracking_no);
        dest.writeString(this.tracking_partner);
        dest.writeString(this.total_amount);
        dest.writeString(this.user_id);
        dest.writeString(this.status);
        dest.writeString(this.address);
        // The flag is written as a byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isShipped ? (byte) 1 : (byte) 0);
        dest.writeString(this.delivery_heading);
        dest.writeString(this.delivery_subheading);
        dest.writeString(this.delivery_class);
    }

    /**
     * Reads the fields in writeToParcel's order; a mismatch would shift every later string into
     * the wrong field without any error.
     */
    protected TrackingGetOrderBean(Parcel in) {
        this.delivery_time = in.readString();
        this.delivery_status = in.readString();
        this.order_date = in.readString();
        this.order_no = in.readString();
        this.tracking_no = in.readString();
        this.tracking_partner = in.readString();
        this.total_amount = in.readString();
        this.user_id = in.readString();
        this.status = in.readString();
        this.address = in.readString();
        this.isShipped = in.readByte() != 0;
        this.delivery_heading = in.readString();
        this.delivery_subheading = in.readString();
        this.delivery_class = in.readString();
    }

    public static final Creator<TrackingGetOrderBean> CREATOR = new Creator<TrackingGetOrderBean>() {
        @Override
        public TrackingGetOrderBean createFromParcel(Parcel source) {
            return new TrackingGetOrderBean(source);
        }

        @Override
        public TrackingGetOrderBean[] newArray(int size) {
            return new TrackingGetOrderBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
