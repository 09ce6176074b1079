/*
 * Describes one selectable payment option: ids, display text, gateway and bank codes, amount
 * limits, a sort order, and optional nested sub-options and named installments. The annotated
 * fields take their values from the snake_case JSON keys named on them. An option can be copied
 * field by field, shown by its display name, and carried through a parcel. The read order in the
 * private constructor must match writeToParcel exactly. Sub-options go through writeList, so each
 * nested PaymentOption is parceled by this same class, and the installments map is written as one
 * serialized object.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PaymentOption implements Parcelable {
    public String label;
    @SerializedName("payment_option_id")
    public String optionId;
    @SerializedName("payment_type_id")
    public String typeId;
    public String displayName;
    public String description;
    @SerializedName("payment_gateway_id")
    public String gatewayId;
    public String logo;
    @SerializedName("interest_rate")
    public String interestRate;
    public List<PaymentOption> subOptions;
    public LinkedHashMap<String, Installment> installments;
    @SerializedName("is_cod")
    public int isCod = -1;
    @SerializedName("convert_to_cod_cod_fee")
    public int convertToCodFee;
    public String bankCode;
    public String code;
    public int minAmount;
    public int maxAmount;
    public int sortOrder;
    public String status;

    public PaymentOption() {
    }

    /**
     * Copies only the label, display name, ids, code, gateway, bank code and amount limits.
     * Description, logo, interest rate, sub-options, installments, the COD fields, sort order and
     * status keep the values this object already had.
     */
    public void copyFrom(PaymentOption option) {
        this.label = option.label;
        this.displayName = option.displayName;
        this.optionId = option.optionId;
        this.typeId = option.typeId;
        this.code = option.code;
        this.gatewayId = option.gatewayId;
        this.bankCode = option.bankCode;
        this.minAmount = option.minAmount;
        this.maxAmount = option.maxAmount;
    }

    /**
     * The option's text form is its display name, which is null when displayName is unset.
     */
    @Override
    public String toString() {
        return displayName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.optionId);
        dest.writeString(this.typeId);
        dest.writeString(this.displayName);
        dest.writeString(this.description);
        dest.writeString(this.gatewayId);
        dest.writeString(this.logo);
        dest.writeString(this.interestRate);
        dest.writeList(this.subOptions);
        dest.writeSerializable(this.installments);
        dest.writeInt(this.isCod);
        dest.writeInt(this.convertToCodFee);
        dest.writeString(this.bankCode);
        dest.writeString(this.code);
        dest.writeInt(this.minAmount);
        dest.writeInt(this.maxAmount);
        dest.writeInt(this.sortOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds an option with only a display name; all other fields keep their defaults, with isCod
     * at -1.
     */
    public PaymentOption(String displayName) {
        this.displayName = displayName;
    }

    private PaymentOption(Parcel in) {
        this.label = in.readString();
        this.optionId = in.readString();
        this.typeId = in.readString();
        this.displayName = in.readString();
        this.description = in.readString();
        this.gatewayId = in.readString();
        this.logo = in.readString();
        this.interestRate = in.readString();
        // A fresh list is made before readList fills it, so subOptions is never null after
        // unparceling, even when it was null before writing.
        this.subOptions = new ArrayList<PaymentOption>();
        in.readList(this.subOptions, PaymentOption.class.getClassLoader());
        // The cast relies on the object read back being the LinkedHashMap that writeToParcel
        // serialized at this same position.
        this.installments = (LinkedHashMap<String, Installment>) in.readSerializable();
        this.isCod = in.readInt();
        this.convertToCodFee = in.readInt();
        this.bankCode = in.readString();
        this.code = in.readString();
        this.minAmount = in.readInt();
        this.maxAmount = in.readInt();
        this.sortOrder = in.readInt();
    }

    public static final Parcelable.Creator<PaymentOption> CREATOR = new Parcelable.Creator<PaymentOption>() {
        @Override
        public PaymentOption createFromParcel(Parcel source) {
            return new PaymentOption(source);
        }

        @Override
        public PaymentOption[] newArray(int size) {
            return new PaymentOption[size];
        }
    };
}
