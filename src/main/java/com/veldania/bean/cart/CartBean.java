package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Whole-cart snapshot passed between components as a Parcelable; all state lives in public fields.
 */
public class CartBean implements Parcelable {

    public String couponCode;
    public int itemCount;
    public List<CartProductBean> products;
    public AppliedCoupon appliedCoupon;
    public boolean isCouponValid;
    public int totalQuantity;
    public boolean isGiftWrap;
    public int subtotal;
    public int discount;
    public int shipping;
    public int tax;
    public int total;
    public HashMap<String, Collection<String>> attributes;
    public int messageCount;
    public Messages messages;
    public int status;
    public String currency;
    public GiftCertificates giftCertificates;
    public PaymentConditionPriceChange priceChange;
    public int version;
    public String cartId;
    public String userId;
    /**
     * These defaults apply only to the no-arg constructor; unparcelling overwrites them with the
     * written values.
     */
    public int errorCount = 0;
    public int warningCount = 0;
    public int infoCount = 0;
    public int savings;
    public int pendingCount = 0;

    public List<Promotion> promotions;

    public List<Promotion> appliedPromotions;

    public int wishlistCount = 0;


    public List<CartMessage> cartMessages;

    public int minQuantity;
    public int maxQuantity;
    public int stockCount;
    public int reserveCount;
    public int lineCount;
    public int priority;
    public int rank;
    public int position;
    public boolean isCodEnabled;
    public int codFee;
    public int deliveryDays;
    public boolean isPrepaid;
    public List<String> paymentModes;
    public String label;
    public String footer;
    public String header;
    public String note;
    public String statusMessage;
    public String actionUrl;


    public String redirectUrl;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel has no field names, so writeToParcel and the Parcel constructor must list every field
     * in the same order with the same types. A field added in one place but not at the same
     * position in the other shifts every later read onto the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.couponCode);
        dest.writeInt(this.itemCount);
        dest.writeTypedList(this.products);
        // Nested beans are written with their class name, so a null reference comes back null;
        // flags are passed through unchanged.
        dest.writeParcelable(this.appliedCoupon, flags);
        // Booleans go out as one byte, 1 or 0, and the reader treats any non-zero value as true.
        dest.writeByte(this.isCouponValid ? (byte) 1 : (byte) 0);
        dest.writeInt(this.totalQuantity);
        dest.writeByte(this.isGiftWrap ? (byte) 1 : (byte) 0);
        dest.writeInt(this.subtotal);
        dest.writeInt(this.discount);
        dest.writeInt(this.shipping);
        dest.writeInt(this.tax);
        dest.writeInt(this.total);
        // Java serialization: every Collection stored as a map value must itself be Serializable,
        // or this write throws.
        dest.writeSerializable(this.attributes);
        dest.writeInt(this.messageCount);
        dest.writeParcelable(this.messages, flags);
        dest.writeInt(this.status);
        dest.writeString(this.currency);
        dest.writeParcelable(this.giftCertificates, flags);
        dest.writeParcelable(this.priceChange, flags);
        dest.writeInt(this.version);
        dest.writeString(this.cartId);
        dest.writeString(this.userId);
        dest.writeInt(this.errorCount);
        dest.writeInt(this.warningCount);
        dest.writeInt(this.infoCount);
        dest.writeInt(this.savings);
        dest.writeInt(this.pendingCount);
        dest.writeTypedList(this.promotions);
        dest.writeTypedList(this.appliedPromotions);
        dest.writeInt(this.wishlistCount);
        dest.writeTypedList(this.cartMessages);
        dest.writeInt(this.minQuantity);
        dest.writeInt(this.maxQuantity);
        dest.writeInt(this.stockCount);
        dest.writeInt(this.reserveCount);
        dest.writeInt(this.lineCount);
        dest.writeInt(this.priority);
        dest.writeInt(this.rank);
        dest.writeInt(this.position);
        dest.writeByte(this.isCodEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.codFee);
        dest.writeInt(this.deliveryDays);
        dest.writeByte(this.isPrepaid ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.paymentModes);
        dest.writeString(this.label);
        dest.writeString(this.footer);
        dest.writeString(this.header);
        dest.writeString(this.note);
        dest.writeString(this.statusMessage);
        dest.writeString(this.actionUrl);
        dest.writeString(this.redirectUrl);
    }

    public CartBean() {
    }

    protected CartBean(Parcel in) {
        this.couponCode = in.readString();
        this.itemCount = in.readInt();
        // A null list written by writeTypedList comes back null here, not empty.
        this.products = in.createTypedArrayList(CartProductBean.CREATOR);
        this.appliedCoupon = in.readParcelable(AppliedCoupon.class.getClassLoader());
        this.isCouponValid = in.readByte() != 0;
        this.totalQuantity = in.readInt();
        this.isGiftWrap = in.readByte() != 0;
        this.subtotal = in.readInt();
        this.discount = in.readInt();
        this.shipping = in.readInt();
        this.tax = in.readInt();
        this.total = in.readInt();
        // Unchecked cast; the element types inside the deserialized map are not verified.
        this.attributes = (HashMap<String, Collection<String>>) in.readSerializable();
        this.messageCount = in.readInt();
        this.messages = in.readParcelable(Messages.class.getClassLoader());
        this.status = in.readInt();
        this.currency = in.readString();
        this.giftCertificates = in.readParcelable(GiftCertificates.class.getClassLoader());
        this.priceChange = in.readParcelable(PaymentConditionPriceChange.class.getClassLoader());
        this.version = in.readInt();
        this.cartId = in.readString();
        this.userId = in.readString();
        this.errorCount = in.readInt();
        this.warningCount = in.readInt();
        this.infoCount = in.readInt();
        this.savings = in.readInt();
        this.pendingCount = in.readInt();
        this.promotions = in.createTypedArrayList(Promotion.CREATOR);
        this.appliedPromotions = in.createTypedArrayList(Promotion.CREATOR);
        this.wishlistCount = in.readInt();
        this.cartMessages = in.createTypedArrayList(CartMessage.CREATOR);
        this.minQuantity = in.readInt();
        this.maxQuantity = in.readInt();
        this.stockCount = in.readInt();
        this.reserveCount = in.readInt();
        this.lineCount = in.readInt();
        this.priority = in.readInt();
        this.rank = in.readInt();
        this.position = in.readInt();
        this.isCodEnabled = in.readByte() != 0;
        this.codFee = in.readInt();
        this.deliveryDays = in.readInt();
        this.isPrepaid = in.readByte() != 0;
        this.paymentModes = in.createStringArrayList();
        this.label = in.readString();
        this.footer = in.readString();
        this.header = in.readString();
        this.note = in.readString();
        this.statusMessage = in.readString();
        this.actionUrl = in.readString();
        this.redirectUrl = in.readString();
    }

    public static final Creator<CartBean> CREATOR = new Creator<CartBean>() {
        @Override
        public CartBean createFromParcel(Parcel source) {
            return new CartBean(source);
        }

        @Override
        public CartBean[] newArray(int size) {
            return new CartBean[size];
        }
    };
}
