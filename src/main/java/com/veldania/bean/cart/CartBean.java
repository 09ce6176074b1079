/*
 * Holds the full state of a shopping cart and moves it between Android components as a Parcel.
 * That state covers its products, coupons, promotions, messages, totals, cashback and payment
 * options. writeToParcel writes every field in a single fixed sequence, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in exactly that sequence. There are no
 * tags or lengths to realign on. Nested beans travel with writeParcelable or writeTypedList,
 * booleans as single bytes, and the attributes map through Java serialization. Any field added,
 * removed or reordered must therefore be changed at the same position in both methods.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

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
    /**
     * Must stay a HashMap because it is parcelled with writeSerializable and cast back to HashMap
     * on read.
     */
    public HashMap<String, Collection<String>> attributes;
    public int messageCount;
    public Messages messages;
    public int status;
    public int cbStatus;
    public String currency;
    public GiftCertificates giftCertificates;
    public PaymentConditionPriceChange priceChange;
    public int version;
    public String cartId;
    public String userId;
    /**
     * These zero initialisers, like those on pendingCount and wishlistCount, only apply to carts
     * made with the no-arg constructor; unparcelling overwrites them with the written values.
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
    public String cashbackMessage;
    public String cashbackTitle;
    public String happyHourStartTime;
    public String happyHourEndTime;
    public String happyHourCbValue;
    public String happyHourCbTypeName;
    public String happyHourShowTimer;
    public int maxPurchaseQty;
    public int cbUsed;
    public int cartRewardPoints;
    public int cbAwardedOnCod;
    public int appliedSegregationNonCbPlus;
    public int appliedSegregationCbPlus;
    public int totalAppliedCluesBucks;
    public int nonCbPlusTotal;
    public int totalCbPlus;
    public int appliedNonCbPlus;
    public int appliedCbPlus;
    public int redemptionPercent;
    public int redemptionMaxCap;
    public int codApplicableFee;
    public boolean hasOrderDiscount;
    public int totalShipping;
    public int withoutDiscountTotal;
    public int withoutPaymentConditionTotal;
    public int orderDiscount;
    public int totalLikeDiscount;
    public int shippingDiscount;
    public boolean partialCashback;
    public String pincode;
    public String paymentOptionId;
    public String userProfileId;
    public int giftCertificateAmount;
    public boolean hasVipGold;
    public int vipClubType;
    public int vipClubAmount;
    public String vipClubText;
    public String vipClubTitle;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field positionally, so a reader knows which value is which only by counting. For
     * example, if a writeInt were inserted between subtotal and discount with no matching readInt,
     * the constructor would store it in discount. The real discount would then land in shipping,
     * the real shipping in tax, and so on down the rest of the fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.couponCode);
        dest.writeInt(this.itemCount);
        // writeTypedList writes a count and then each product through its own writeToParcel,
        // without class names, so the reader must supply CartProductBean.CREATOR, as the
        // constructor does.
        dest.writeTypedList(this.products);
        // writeParcelable records the class name before the object, so the reader needs a class
        // loader that can resolve AppliedCoupon.
        dest.writeParcelable(this.appliedCoupon, flags);
        // Booleans are stored as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.isCouponValid ? (byte) 1 : (byte) 0);
        dest.writeInt(this.totalQuantity);
        dest.writeByte(this.isGiftWrap ? (byte) 1 : (byte) 0);
        dest.writeInt(this.subtotal);
        dest.writeInt(this.discount);
        dest.writeInt(this.shipping);
        dest.writeInt(this.tax);
        dest.writeInt(this.total);
        // The map goes through Java serialization, so the map and every collection inside it must
        // be Serializable or the write fails.
        dest.writeSerializable(this.attributes);
        dest.writeInt(this.messageCount);
        dest.writeParcelable(this.messages, flags);
        dest.writeInt(this.status);
        dest.writeInt(this.cbStatus);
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
        // Two lists of the same Promotion type are written back to back, and the reader tells them
        // apart only by position. Swapping these lines would swap promotions and appliedPromotions
        // after a round trip.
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
        dest.writeString(this.cashbackMessage);
        dest.writeString(this.cashbackTitle);
        dest.writeString(this.happyHourStartTime);
        dest.writeString(this.happyHourEndTime);
        dest.writeString(this.happyHourCbValue);
        dest.writeString(this.happyHourCbTypeName);
        dest.writeString(this.happyHourShowTimer);
        dest.writeInt(this.maxPurchaseQty);
        dest.writeInt(this.cbUsed);
        dest.writeInt(this.cartRewardPoints);
        dest.writeInt(this.cbAwardedOnCod);
        dest.writeInt(this.appliedSegregationNonCbPlus);
        dest.writeInt(this.appliedSegregationCbPlus);
        dest.writeInt(this.totalAppliedCluesBucks);
        dest.writeInt(this.nonCbPlusTotal);
        dest.writeInt(this.totalCbPlus);
        dest.writeInt(this.appliedNonCbPlus);
        dest.writeInt(this.appliedCbPlus);
        dest.writeInt(this.redemptionPercent);
        dest.writeInt(this.redemptionMaxCap);
        dest.writeInt(this.codApplicableFee);
        dest.writeByte(this.hasOrderDiscount ? (byte) 1 : (byte) 0);
        dest.writeInt(this.totalShipping);
        dest.writeInt(this.withoutDiscountTotal);
        dest.writeInt(this.withoutPaymentConditionTotal);
        dest.writeInt(this.orderDiscount);
        dest.writeInt(this.totalLikeDiscount);
        dest.writeInt(this.shippingDiscount);
        dest.writeByte(this.partialCashback ? (byte) 1 : (byte) 0);
        dest.writeString(this.pincode);
        dest.writeString(this.paymentOptionId);
        dest.writeString(this.userProfileId);
        dest.writeInt(this.giftCertificateAmount);
        dest.writeByte(this.hasVipGold ? (byte) 1 : (byte) 0);
        dest.writeInt(this.vipClubType);
        dest.writeInt(this.vipClubAmount);
        dest.writeString(this.vipClubText);
        // vipClubTitle is the last value written; a new field appended here must also be appended
        // at the end of the Parcel constructor.
        dest.writeString(this.vipClubTitle);
    }

    public CartBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with no version check. A Parcel
     * is therefore only readable when the write and read sequences match.
     */
    protected CartBean(Parcel in) {
        this.couponCode = in.readString();
        this.itemCount = in.readInt();
        // createTypedArrayList builds a new ArrayList using the element CREATOR, matching
        // writeTypedList above.
        this.products = in.createTypedArrayList(CartProductBean.CREATOR);
        // Each nested Parcelable is read with its own class's loader so the class name stored by
        // writeParcelable can be resolved.
        this.appliedCoupon = in.readParcelable(AppliedCoupon.class.getClassLoader());
        this.isCouponValid = in.readByte() != 0;
        this.totalQuantity = in.readInt();
        this.isGiftWrap = in.readByte() != 0;
        this.subtotal = in.readInt();
        this.discount = in.readInt();
        this.shipping = in.readInt();
        this.tax = in.readInt();
        this.total = in.readInt();
        // The cast is unchecked against the generic types; if the stream holds an object that is
        // not a HashMap, this line throws ClassCastException.
        this.attributes = (HashMap<String, Collection<String>>) in.readSerializable();
        this.messageCount = in.readInt();
        this.messages = in.readParcelable(Messages.class.getClassLoader());
        this.status = in.readInt();
        this.cbStatus = in.readInt();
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
        // The first Promotion list read is promotions and the second is appliedPromotions,
        // mirroring the write order.
        this.promotions = in.createTypedArrayList(Promotion.CREATOR);
        this.appliedPromotions = in.createTypedArrayList(Promotion.CREATOR);
        this.wishlistCount = in.readInt();
        // cartMessages needs CartMessage.CREATOR because writeTypedList stores only each element's
        // own fields, not its class.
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
        // createStringArrayList pairs with writeStringList above and yields a fresh ArrayList of
        // the written strings.
        this.paymentModes = in.createStringArrayList();
        this.label = in.readString();
        this.footer = in.readString();
        this.header = in.readString();
        this.note = in.readString();
        this.statusMessage = in.readString();
        this.actionUrl = in.readString();
        this.redirectUrl = in.readString();
        this.cashbackMessage = in.readString();
        this.cashbackTitle = in.readString();
        this.happyHourStartTime = in.readString();
        this.happyHourEndTime = in.readString();
        this.happyHourCbValue = in.readString();
        this.happyHourCbTypeName = in.readString();
        this.happyHourShowTimer = in.readString();
        this.maxPurchaseQty = in.readInt();
        this.cbUsed = in.readInt();
        this.cartRewardPoints = in.readInt();
        this.cbAwardedOnCod = in.readInt();
        this.appliedSegregationNonCbPlus = in.readInt();
        this.appliedSegregationCbPlus = in.readInt();
        this.totalAppliedCluesBucks = in.readInt();
        this.nonCbPlusTotal = in.readInt();
        this.totalCbPlus = in.readInt();
        this.appliedNonCbPlus = in.readInt();
        this.appliedCbPlus = in.readInt();
        this.redemptionPercent = in.readInt();
        this.redemptionMaxCap = in.readInt();
        this.codApplicableFee = in.readInt();
        this.hasOrderDiscount = in.readByte() != 0;
        this.totalShipping = in.readInt();
        this.withoutDiscountTotal = in.readInt();
        this.withoutPaymentConditionTotal = in.readInt();
        this.orderDiscount = in.readInt();
        this.totalLikeDiscount = in.readInt();
        this.shippingDiscount = in.readInt();
        this.partialCashback = in.readByte() != 0;
        this.pincode = in.readString();
        this.paymentOptionId = in.readString();
        this.userProfileId = in.readString();
        this.giftCertificateAmount = in.readInt();
        this.hasVipGold = in.readByte() != 0;
        this.vipClubType = in.readInt();
        this.vipClubAmount = in.readInt();
        this.vipClubText = in.readString();
        // Reading stops after vipClubTitle; any value written beyond this point would be left
        // unread in the Parcel.
        this.vipClubTitle = in.readString();
    }

    /**
     * Used by the framework to rebuild carts from a Parcel; newArray only allocates an array of
     * null slots.
     */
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
