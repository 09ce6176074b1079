/*
 * Holds the fields of a UPI payment request as public strings and carries them across Android
 * components through Parcel. Every field, the amount included, is a String, so values pass through
 * exactly as they were set, with no numeric parsing. The Parcel constructor reads the fields in
 * the same order that writeToParcel writes them, and CREATOR hands that constructor to the
 * framework.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class UpiRequestBean implements Parcelable{
    public String merchantId;
    public String merchantChannelId;
    public String merchantRequestId;
    public String merchantCustomerId;
    public String mcc;
    public String amount;
    public String currency;
    public String transactionDescription;
    public String orderId;
    public String udfParameters;
    public String isStrictPaymentFlow;
    public String showOtherPaymentOptions;
    public String otherPaymentOptionType;
    public String merchantChecksum;
    public String pa;
    public String pn;
    public String custId;
    public String am;
    public String cu;
    public String tn;
    public String mc;
    public String tr;
    public String supportedMethods;
    public String url;
    public String refId;

    /**
     * Leaves every field null; callers fill the public fields directly before the object is
     * parcelled.
     */
    public UpiRequestBean() {
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all twenty-five fields in declaration order; a field added, removed or moved here
        // must change at the same spot in the Parcel constructor, or every later read picks up the
        // wrong value.
        dest.writeString(merchantId);
        dest.writeString(merchantChannelId);
        dest.writeString(merchantRequestId);
        dest.writeString(merchantCustomerId);
        dest.writeString(mcc);
        dest.writeString(amount);
        dest.writeString(currency);
        dest.writeString(transactionDescription);
        dest.writeString(orderId);
        dest.writeString(udfParameters);
        dest.writeString(isStrictPaymentFlow);
        dest.writeString(showOtherPaymentOptions);
        dest.writeString(otherPaymentOptionType);
        dest.writeString(merchantChecksum);
        dest.writeString(pa);
        dest.writeString(pn);
        dest.writeString(custId);
        dest.writeString(am);
        dest.writeString(cu);
        dest.writeString(tn);
        dest.writeString(mc);
        dest.writeString(tr);
        dest.writeString(supportedMethods);
        dest.writeString(url);
        dest.writeString(refId);
    }

    protected UpiRequestBean(Parcel in) {
        // Each readString consumes the next string written by writeToParcel; fields that were null
        // are written as null and come back as null.
        merchantId = in.readString();
        merchantChannelId = in.readString();
        merchantRequestId = in.readString();
        merchantCustomerId = in.readString();
        mcc = in.readString();
        amount = in.readString();
        currency = in.readString();
        transactionDescription = in.readString();
        orderId = in.readString();
        udfParameters = in.readString();
        isStrictPaymentFlow = in.readString();
        showOtherPaymentOptions = in.readString();
        otherPaymentOptionType = in.readString();
        merchantChecksum = in.readString();
        pa = in.readString();
        pn = in.readString();
        custId = in.readString();
        am = in.readString();
        cu = in.readString();
        tn = in.readString();
        mc = in.readString();
        tr = in.readString();
        supportedMethods = in.readString();
        url = in.readString();
        refId = in.readString();
    }

    public static final Creator<UpiRequestBean> CREATOR = new Creator<UpiRequestBean>() {
        @Override
        public UpiRequestBean createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which must consume exactly what writeToParcel
            // produced.
            return new UpiRequestBean(in);
        }

        @Override
        public UpiRequestBean[] newArray(int size) {
            return new UpiRequestBean[size];
        }
    };
}
