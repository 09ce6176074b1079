package com.veldania.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Refund amounts and dates are kept as the strings received. Only cbToNeftAmount is
 * numeric. isRefundModeNotY is derived from refundMode, but it is parcelled as its own field, so the
 * two can disagree if one is changed without the other.
 */
public class RefundInfo implements Parcelable {

	/*public: global refund id*/
	public String refundId;

	/*public: pg value */
	public String pgwRefund;

	/*public:cb value */
	public String cbRefund;

	/*public:gc value*/
	public String gcRefund;

	/*public:grace cb value*/
	public String graceCb;

	/*public: other refund value*/
	public String otherRefund;

	/*public: sla hours */
	public String slaHours;

	/*public: total refund */
	public String totalRefund;

	/*public:refund initiated date */ 
	public String refundInitiatedDate;

	/* public:Payment mode for the order*/
	public String paymentMode;

	/*public:Payment id for the order*/
	public String paymentId;

	/*public:Total COD amount refunded in CB*/
	public String codRefundInCb;

	/*public:Flag for full refund in CB*/
	public String fullRefundInCb;

	/*public:Total amount refunded in CB through manual process*/
	public String manualRefund;

	/*Y: full refund using pgwRefundAmt and cbRefundAmt, N:partial refund using eoaRefundArr*/
	public String refundMode;

	/* public: status of refund like refunded, in process...*/
	public String refundStatus;

	/*public: formatted refund processing date */
	public String processingDate;

	/*public: expected refund date  */
	public String expectedDate;

	/*public: true when the refund mode is not Y (not a full refund)*/
	public boolean isRefundModeNotY;

	/* public: True if show expected date is needed*/
	public boolean isWithinSla;

	/*public: Status code of the refund */
	public String statusCode;

	/* public:UTR to be shown to the user for refunds via bank*/
	public String utrNumber;

	/*public: CB to NEFT conversion is eligible for refund or not for bank transfer*/
	public boolean cbToNeftEligible;

	/*public: Verified CB amount for CB to NEFT Eligibility Form	*/
	public int cbToNeftAmount;

	/*public: complete date of refund */
	public String completionDate;

	/*public: Whether User's bank info is present*/
	public boolean addBankToDetails;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order differs from declaration order. utrNumber, refundMode and completionDate follow
		// the dates, the flags are mixed with statusCode, and the int comes last. The Parcel
		// constructor reads in exactly this order, so a new field must go in at the same position
		// in both methods.
		dest.writeString(this.refundId);
		dest.writeString(this.pgwRefund);
		dest.writeString(this.cbRefund);
		dest.writeString(this.gcRefund);
		dest.writeString(this.graceCb);
		dest.writeString(this.otherRefund);
		dest.writeString(this.slaHours);
		dest.writeString(this.totalRefund);
		dest.writeString(this.refundInitiatedDate);
		dest.writeString(this.paymentMode);
		dest.writeString(this.paymentId);
		dest.writeString(this.codRefundInCb);
		dest.writeString(this.fullRefundInCb);
		dest.writeString(this.manualRefund);
		dest.writeString(this.refundStatus);
		dest.writeString(this.processingDate);
		dest.writeString(this.expectedDate);
		dest.writeString(this.utrNumber);
		dest.writeString(this.refundMode);
		dest.writeString(this.completionDate);
		// Each boolean takes one byte, 1 for true and 0 for false.
		dest.writeByte(this.isRefundModeNotY ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isWithinSla ? (byte) 1 : (byte) 0);
		dest.writeString(this.statusCode);
		dest.writeByte(this.cbToNeftEligible ? (byte) 1 : (byte) 0);
		dest.writeByte(this.addBankToDetails ? (byte) 1 : (byte) 0);
		// The eligibility amount is the last value in the parcel, so it must also be the last
		// value read.
		dest.writeInt(this.cbToNeftAmount);
	}

	public RefundInfo() {
	}

	/**
	 * This must mirror writeToParcel step for step. Any nonzero byte reads back as true.
	 */
	protected RefundInfo(Parcel in) {
		this.refundId = in.readString();
		this.pgwRefund = in.readString();
		this.cbRefund = in.readString();
		this.gcRefund = in.readString();
		this.graceCb = in.readString();
		this.otherRefund = in.readString();
		this.slaHours = in.readString();
		this.totalRefund = in.readString();
		this.refundInitiatedDate = in.readString();
		this.paymentMode = in.readString();
		this.paymentId = in.readString();
		this.codRefundInCb = in.readString();
		this.fullRefundInCb = in.readString();
		this.manualRefund = in.readString();
		this.refundStatus = in.readString();
		this.processingDate = in.readString();
		this.expectedDate = in.readString();
		this.utrNumber = in.readString();
		this.refundMode = in.readString();
		this.completionDate = in.readString();
		this.isRefundModeNotY = in.readByte() != 0;
		this.isWithinSla = in.readByte() != 0;
		this.statusCode = in.readString();
		this.cbToNeftEligible = in.readByte() != 0;
		this.addBankToDetails = in.readByte() != 0;
		this.cbToNeftAmount = in.readInt();
	}

	public static final Parcelable.Creator<RefundInfo> CREATOR = new Parcelable.Creator<RefundInfo>() {
		@Override
		public RefundInfo createFromParcel(Parcel source) {
			return new RefundInfo(source);
		}

		@Override
		public RefundInfo[] newArray(int size) {
			return new RefundInfo[size];
		}
	};
}
