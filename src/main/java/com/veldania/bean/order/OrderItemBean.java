/*
 * Holds one order's status, delivery, refund and tracking data as public fields and passes it
 * between Android components through the Parcelable contract. writeToParcel streams each carried
 * field in a fixed order, the private Parcel constructor reads them back in that same order, and
 * CREATOR connects that constructor to the framework. The nested OrderProductBean and
 * OrderPaymentInfo lists and the Address are written through their own Parcelable code, so their
 * layouts become part of this stream. Other code sets the fields directly, and no method here
 * checks or links their values.
 */
package com.veldania.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.myaccount.Address;
import com.veldania.bean.myaccount.OrderPaymentInfo;

import java.util.ArrayList;

/**
 * A field is parceled only if it appears in both writeToParcel and the Parcel constructor at the
 * same position. itemIds, huldayMessage, isCancelRequested, sellerName, sellerEmail and sellerId
 * appear in neither, so after a round trip they hold null or false.
 */
public class OrderItemBean implements Parcelable {
    public boolean isCod;
    public String deliveryHeading;
    public String deliverySubHeading;
    public String deliveryClassColor;
    public String paidOrderId;
    public String parentOrderId;
    public boolean isClone;
    public String deliveryAddress;
    public String ecodLink;
    public String doi;
    public String ogi;
    public String doiText;
    public String orderDate;
    public String placedDate;
    public String statusName;
    public String statusDescription;
    public int statusBackgroundColor;
    public String subtotal;
    public String orderDeliveryDate;
    public boolean trackOrderFlag;
    public String expectedDeliveryDate;
    public String returnStatus;
    public String returnId;
    public long returnTimestamp;
    public String totalRefund;
    public String refundProcessedDate;
    public String cbToNeftEligibleAmount;
    public String refundId;
    public boolean refundOnTime;
    public int statusLabelColor;
    public int statusColor;
    public int productCount;
    public String orderStatus;
    /**
     * deliveryMode, notes, statusLabel and paymentMode start as empty strings on a new bean. A
     * parceled copy takes whatever was written, which is null if the source held null.
     */
    public String deliveryMode = "";
    public int rating;
    public int reviewCount;
    public String huldayMessage;
    public String orderId;
    public String paymentStatus;
    public String shipmentStatus;
    public long createdTime;
    public long updatedTime;
    public int quantity;
    /**
     * Starts as an empty list so callers can add items without a null check. The Parcel
     * constructor replaces it, and a list written as null comes back as null, not empty.
     */
    public ArrayList<OrderProductBean> products = new ArrayList<>();
    public String awbNumber;
    public String courierName;
    public String trackingUrl;
    public String trackingStatus;
    public String trackingLocation;
    public String trackingRemark;
    public String supportEmail;
    public String supportPhone;
    public String notes = "";
    public String deliveryNote;
    public String couponCode;
    public String giftMessage;
    public String[] itemIds;
    public boolean isCancellable;
    public boolean isPrepaid;
    public boolean hasReturns;
    public boolean isReturnable;
    public String invoiceUrl;
    public int returnedItems;
    public int returnCount;
    public int exchangeCount;
    public int cancelCount;
    public boolean isDelivered;
    public String statusLabel = "";
    public boolean isSelfShip;
    public boolean isRefundable;
    public boolean isExchangeable;
    public int totalItems;
    public String expectedDate;
    public int totalCount;
    public boolean isPromoted;
    public String cancelReason;
    public String returnReason;
    public String exchangeReason;
    public String shippingName;
    /**
     * Has no initial value, so it stays null until assigned. writeTypedList writes a null list as
     * a marker that createTypedArrayList reads back as null.
     */
    public ArrayList<OrderPaymentInfo> paymentInfos;
    public Address shippingAddress;
    public String shippingPhone;
    public String estimatedDate;
    public String sellerName;
    public String sellerEmail;
    public String sellerId;
    public boolean isGift;
    public boolean isInsured;
    public boolean isTrackable;
    public boolean isShipped;
    public boolean isCodOrder;
    public boolean isVisible;
    public String paymentMode = "";

    public boolean isCancelRequested;

    public String refundMode;
    public String refundStatus;
    public String refundAmount;
    public String refundReference;
    public boolean isDeliveryFailed;

    public String pickupDate;
    public String pickupSlot;
    public String pickupAddress;

    /**
     * Only this constructor sets isVisible to true. A bean built from a Parcel takes isVisible
     * from the stream instead.
     */
    public OrderItemBean() {
        // default constructor
        isVisible = true;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel stores no field names,
     * so one read out of step, such as readInt where a string was written, shifts every later
     * field. Field initializers run before this body, so the empty strings and the empty list are
     * replaced by the values read.
     */
    private OrderItemBean(Parcel in) {
        orderId = in.readString();
        orderStatus = in.readString();
        paymentStatus = in.readString();
        shipmentStatus = in.readString();
        createdTime = in.readLong();
        updatedTime = in.readLong();
        quantity = in.readInt();
        awbNumber = in.readString();
        this.courierName = in.readString();
        // Rebuilds each element through OrderProductBean.CREATOR, so that class's own read and
        // write order must also match.
        products = in.createTypedArrayList(OrderProductBean.CREATOR);
        trackingUrl = in.readString();
        invoiceUrl = in.readString();
        notes = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        isCancellable = in.readByte() != 0;
        returnReason = in.readString();
        returnCount = in.readInt();
        statusLabel = in.readString();
        isRefundable = in.readByte() != 0;
        isExchangeable = in.readByte() != 0;
        cancelReason = in.readString();
        hasReturns = in.readByte() != 0;
        exchangeReason = in.readString();
        pickupDate = in.readString();
        pickupSlot = in.readString();
        pickupAddress = in.readString();
        refundMode = in.readString();
        refundStatus = in.readString();
        refundAmount = in.readString();
        refundReference = in.readString();
        totalCount = in.readInt();
        cancelCount = in.readInt();
        exchangeCount = in.readInt();
        isCodOrder = in.readByte() != 0;
         paymentMode = in.readString();
         deliveryMode = in.readString();
        isGift = in.readByte() != 0;
        isInsured = in.readByte() != 0;
        isTrackable = in.readByte() != 0;
        isShipped = in.readByte() != 0;
        isDelivered = in.readByte() != 0;
        isReturnable = in.readByte() != 0;
        isVisible = in.readByte() != 0;
        isPromoted = in.readByte() != 0;
        rating = in.readInt();
        reviewCount =in.readInt();
        deliveryNote = in.readString();
         estimatedDate = in.readString();
        expectedDate = in.readString();
        isPrepaid = in.readByte() != 0;
        paymentInfos=in.createTypedArrayList(OrderPaymentInfo.CREATOR);
        couponCode=in.readString();
        giftMessage=in.readString();
        shippingName=in.readString();
        shippingPhone=in.readString();
        totalItems=in.readInt();
        returnedItems=in.readInt();
        isSelfShip=in.readByte() != 0;
        isDeliveryFailed=in.readByte() != 0;
        // The Address class loader lets readParcelable resolve the concrete class named in the
        // stream. A null written by writeParcelable reads back as null.
        shippingAddress = in.readParcelable(Address.class.getClassLoader());
        trackingStatus=in.readString();
        trackingLocation=in.readString();
        trackingRemark=in.readString();
        supportEmail=in.readString();
        supportPhone=in.readString();
        deliveryHeading = in.readString();
        deliverySubHeading = in.readString();
        deliveryClassColor = in.readString();
        paidOrderId = in.readString();
        parentOrderId = in.readString();
        isClone = in.readByte() != 0;
        deliveryAddress = in.readString();
        ecodLink = in.readString();
        doi = in.readString();
        ogi = in.readString();
        doiText = in.readString();
        orderDate = in.readString();
        placedDate = in.readString();
        statusName = in.readString();
        statusDescription = in.readString();
        statusBackgroundColor = in.readInt();
        subtotal = in.readString();
        orderDeliveryDate = in.readString();
        trackOrderFlag = in.readByte() != 0;
        expectedDeliveryDate = in.readString();
        returnStatus = in.readString();
        returnId = in.readString();
        returnTimestamp = in.readLong();
        totalRefund = in.readString();
        refundProcessedDate = in.readString();
        cbToNeftEligibleAmount = in.readString();
        refundId = in.readString();
        refundOnTime = in.readByte() != 0;
        statusLabelColor = in.readInt();
        statusColor = in.readInt();
        productCount = in.readInt();
        // This is the last field in the stream. A new field must be read here and written at the
        // same position at the end of writeToParcel to keep both sides aligned.
        isCod = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors or other special objects are flagged in the written
        // contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format. It must mirror the Parcel constructor line for line,
        // including the type: createdTime goes out with writeLong and comes back with readLong.
        dest.writeString(orderId);
        dest.writeString(orderStatus);
        dest.writeString(paymentStatus);
        dest.writeString(shipmentStatus);
        dest.writeLong(createdTime);
        dest.writeLong(updatedTime);
        dest.writeInt(quantity);
        dest.writeString(awbNumber);
        dest.writeString(this.courierName);
        // Writes a count followed by each element's own writeToParcel output, or a null marker
        // when products is null.
        dest.writeTypedList(products);
        dest.writeString(trackingUrl);
        dest.writeString(invoiceUrl);
        dest.writeString(notes);
        dest.writeByte((byte) (isCancellable ? 1 : 0));
        dest.writeString(returnReason);
        dest.writeInt(returnCount);
        dest.writeString(statusLabel);
        dest.writeByte((byte) (isRefundable ? 1 : 0));
        dest.writeByte((byte) (isExchangeable ? 1 : 0));
        dest.writeString(cancelReason);
        dest.writeByte((byte) (hasReturns ? 1 : 0));
        dest.writeString(exchangeReason);
        dest.writeString(pickupDate);
        dest.writeString(pickupSlot);
        dest.writeString(pickupAddress);
        dest.writeString(refundMode);
        dest.writeString(refundStatus);
        dest.writeString(refundAmount);
        dest.writeString(refundReference);
        dest.writeInt(totalCount);
        dest.writeInt(cancelCount);
        dest.writeInt(exchangeCount);
        dest.writeByte((byte) (isCodOrder ? 1 : 0));
        dest.writeString(paymentMode);
        dest.writeString(deliveryMode);
        dest.writeByte((byte) (isGift ? 1 : 0));
        dest.writeByte((byte) (isInsured ? 1 : 0));
        dest.writeByte((byte) (isTrackable ? 1 : 0));
        dest.writeByte((byte) (isShipped ? 1 : 0));
        dest.writeByte((byte) (isDelivered ? 1 : 0));
        dest.writeByte((byte) (isReturnable ? 1 : 0));
        dest.writeByte((byte) (isVisible ? 1 : 0));
        dest.writeByte((byte) (isPromoted ? 1 : 0));
        dest.writeInt(rating);
        dest.writeInt(reviewCount);
        dest.writeString(deliveryNote);
        dest.writeString(estimatedDate);
        dest.writeString(expectedDate);
        dest.writeByte((byte) (isPrepaid ? 1 : 0));
        dest.writeTypedList(paymentInfos);
        dest.writeString(couponCode);
        dest.writeString(giftMessage);
        dest.writeString(shippingName);
        dest.writeString(shippingPhone);
        dest.writeInt(totalItems);
        dest.writeInt(returnedItems);
        dest.writeByte((byte) (isSelfShip ? 1 : 0));
        dest.writeByte((byte) (isDeliveryFailed ? 1 : 0));
        // Writes the Address class name ahead of its contents, which is why the reader needs a
        // class loader. flags are passed through unchanged.
        dest.writeParcelable(shippingAddress, flags);
        dest.writeString(trackingStatus);
        dest.writeString(trackingLocation);
        dest.writeString(trackingRemark);
        dest.writeString(supportEmail);
        dest.writeString(supportPhone);
        dest.writeString(deliveryHeading);
        dest.writeString(deliverySubHeading);
        dest.writeString(deliveryClassColor);
        dest.writeString(paidOrderId);
        dest.writeString(parentOrderId);
        dest.writeByte((byte) (isClone ? 1 : 0));
        dest.writeString(deliveryAddress);
        dest.writeString(ecodLink);
        dest.writeString(doi);
        dest.writeString(ogi);
        dest.writeString(doiText);
        dest.writeString(orderDate);
        dest.writeString(placedDate);
        dest.writeString(statusName);
        dest.writeString(statusDescription);
        dest.writeInt(statusBackgroundColor);
        dest.writeString(subtotal);
        dest.writeString(orderDeliveryDate);
        dest.writeByte((byte) (trackOrderFlag ? 1 : 0));
        dest.writeString(expectedDeliveryDate);
        dest.writeString(returnStatus);
        dest.writeString(returnId);
        // returnTimestamp is a long, so the constructor must read it with readLong or every
        // following string shifts.
        dest.writeLong(returnTimestamp);
        dest.writeString(totalRefund);
        dest.writeString(refundProcessedDate);
        dest.writeString(cbToNeftEligibleAmount);
        dest.writeString(refundId);
        dest.writeByte((byte) (refundOnTime ? 1 : 0));
        dest.writeInt(statusLabelColor);
        dest.writeInt(statusColor);
        dest.writeInt(productCount);
        dest.writeByte((byte) (isCod ? 1 : 0));
    }


    /**
     * Android finds this public static CREATOR field by name when unmarshalling, so it must keep
     * that name, stay public static final, and be typed to this class.
     */
    public static final Creator<OrderItemBean> CREATOR = new Creator<OrderItemBean>() {
        @Override
        public OrderItemBean createFromParcel(Parcel in) {
            // Delegates to the private constructor, the only path from a Parcel to a bean.
            return new OrderItemBean(in);
        }

        @Override
        public OrderItemBean[] newArray(int size) {
            // Returns an array of nulls of the requested size for the caller to fill.
            return new OrderItemBean[size];
        }
    };
}
