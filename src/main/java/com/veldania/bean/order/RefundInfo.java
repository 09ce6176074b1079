package com.veldania.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One refund of an order or a return, as the order detail and return detail parsers fill it from
 * the refund JSON (amount parts, dates, mode and status).
 */
public class RefundInfo implements Parcelable {
    public String refundId;
    public String pgwRefund;
    public String cbRefund;
    public String gcRefund;
    public String graceCb;
    public String otherRefund;
    public String slaHours;
    public String totalRefund;
    public String refundInitiatedDate;
    public String paymentMode;
    public String paymentId;
    public String codRefundInCb;
    public String fullRefundInCb;
    public String manualRefund;
    public String refundMode;
    public String utrNumber;
    public String statusCode;
    public boolean cbToNeftEligible;
    public int cbToNeftAmount;
    public boolean isWithinSla;
    public String expectedDate;
    public String processingDate;
    public String refundProcessingDate;
    public String refundStatus;
    public String completionDate;
    public boolean isRefundModeNotY;

    public RefundInfo() {
    }

    private RefundInfo(Parcel in) {
        refundId = in.readString();
        pgwRefund = in.readString();
        cbRefund = in.readString();
        gcRefund = in.readString();
        graceCb = in.readString();
        otherRefund = in.readString();
        slaHours = in.readString();
        totalRefund = in.readString();
        refundInitiatedDate = in.readString();
        paymentMode = in.readString();
        paymentId = in.readString();
        codRefundInCb = in.readString();
        fullRefundInCb = in.readString();
        manualRefund = in.readString();
        refundMode = in.readString();
        utrNumber = in.readString();
        statusCode = in.readString();
        cbToNeftEligible = in.readByte() != 0;
        cbToNeftAmount = in.readInt();
        isWithinSla = in.readByte() != 0;
        expectedDate = in.readString();
        processingDate = in.readString();
        refundProcessingDate = in.readString();
        refundStatus = in.readString();
        completionDate = in.readString();
        isRefundModeNotY = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(refundId);
        dest.writeString(pgwRefund);
        dest.writeString(cbRefund);
        dest.writeString(gcRefund);
        dest.writeString(graceCb);
        dest.writeString(otherRefund);
        dest.writeString(slaHours);
        dest.writeString(totalRefund);
        dest.writeString(refundInitiatedDate);
        dest.writeString(paymentMode);
        dest.writeString(paymentId);
        dest.writeString(codRefundInCb);
        dest.writeString(fullRefundInCb);
        dest.writeString(manualRefund);
        dest.writeString(refundMode);
        dest.writeString(utrNumber);
        dest.writeString(statusCode);
        dest.writeByte((byte) (cbToNeftEligible ? 1 : 0));
        dest.writeInt(cbToNeftAmount);
        dest.writeByte((byte) (isWithinSla ? 1 : 0));
        dest.writeString(expectedDate);
        dest.writeString(processingDate);
        dest.writeString(refundProcessingDate);
        dest.writeString(refundStatus);
        dest.writeString(completionDate);
        dest.writeByte((byte) (isRefundModeNotY ? 1 : 0));
    }

    public static final Creator<RefundInfo> CREATOR = new Creator<RefundInfo>() {
        @Override
        public RefundInfo createFromParcel(Parcel in) {
            return new RefundInfo(in);
        }

        @Override
        public RefundInfo[] newArray(int size) {
            return new RefundInfo[size];
        }
    };
}
