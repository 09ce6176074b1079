/*
 * Collects bank offers, payment methods, a cashback amount, a message and keyed downtime messages,
 * and carries them through a parcel. Both lists travel as typed lists rebuilt by their CREATORs.
 * The map is flattened into a count followed by key and value pairs, which the private constructor
 * reads back in the same order.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentMethodBean implements Parcelable {
    public ArrayList<BankOffers> bankOffers;
    public List<PaymentMethod> paymentMethods;
    public float cashback;
    public String message;
    public Map<String, DowntimeMsg> downtimeMessages;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(bankOffers);
        dest.writeTypedList(paymentMethods);
        dest.writeFloat(cashback);
        dest.writeString(message);
        // The entry count comes first so the reader knows how many pairs to expect; a null map is
        // written as count 0.
        dest.writeInt(downtimeMessages == null ? 0 : downtimeMessages.size());
        if (downtimeMessages != null) {
            for (Map.Entry<String, DowntimeMsg> item : downtimeMessages.entrySet()) {
                dest.writeString(item.getKey());
                dest.writeParcelable(item.getValue(), flags);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PaymentMethodBean() {
    }

    /**
     * Read order mirrors writeToParcel: offers, methods, cashback, message, then the map.
     */
    private PaymentMethodBean(Parcel in) {
        this.bankOffers = in.createTypedArrayList(BankOffers.CREATOR);
        this.paymentMethods = in.createTypedArrayList(PaymentMethod.CREATOR);
        this.cashback = in.readFloat();
        this.message = in.readString();
        int downtimeCount = in.readInt();
        // A count of 0 cannot tell null from empty, so a map that was null before parceling comes
        // back empty. For a map with two entries, the count 2 is read, and then the loop reads two
        // key and value pairs.
        this.downtimeMessages = new HashMap<>(downtimeCount);
        for (int i = 0; i < downtimeCount; i++) {
            String key = in.readString();
            DowntimeMsg value = in.readParcelable(DowntimeMsg.class.getClassLoader());
            this.downtimeMessages.put(key, value);
        }
    }

    public static final Creator<PaymentMethodBean> CREATOR = new Creator<PaymentMethodBean>() {
        @Override
        public PaymentMethodBean createFromParcel(Parcel source) {
            return new PaymentMethodBean(source);
        }

        @Override
        public PaymentMethodBean[] newArray(int size) {
            return new PaymentMethodBean[size];
        }
    };
}
