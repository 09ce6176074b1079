/*
 * Wraps a list of GiftCert entries and an integer amount, filled from the JSON keys named by the
 * SerializedName annotations, and passes both through a parcel. A leading flag byte records
 * whether the list is null, so a null list comes back as null rather than as an empty list.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GiftCertificates implements Parcelable {
	@SerializedName("gift_certificates")
	public List<GiftCert> giftCertificates;

	@SerializedName("amount_used")
	public int amountUsed;

	public GiftCertificates() {
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Flag 0 marks a null list, and no list data follows it; flag 1 means writeList output
		// follows.
		if (giftCertificates == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(giftCertificates);
		}
		dest.writeInt(this.amountUsed);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public GiftCertificates(Parcel in) {
		if (in.readByte() == 0x01) {
			giftCertificates = new ArrayList<GiftCert>();
			// The class loader lets readList find each GiftCert's CREATOR and rebuild the entries.
			in.readList(giftCertificates, GiftCert.class.getClassLoader());
		} else {
			giftCertificates = null;
		}
		this.amountUsed = in.readInt();
	}

	public static final Parcelable.Creator<GiftCertificates> CREATOR = new Parcelable.Creator<GiftCertificates>() {
		@Override
		public GiftCertificates createFromParcel(Parcel source) {
			return new GiftCertificates(source);
		}

		@Override
		public GiftCertificates[] newArray(int size) {
			return new GiftCertificates[size];
		}
	};
}
