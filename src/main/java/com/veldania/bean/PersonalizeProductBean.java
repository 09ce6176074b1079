/*
 * Holds one product's display data and can be passed through a Parcel: ids, names, price strings,
 * images, rating, badges, options, list position and a checked flag. The class extends
 * VolleyResponse. writeToParcel and the Parcel constructor share one order that does not follow
 * the field declarations, because the super-price fields come last.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.plp.BadgesInfo;

import java.util.ArrayList;

public class PersonalizeProductBean extends VolleyResponse implements Parcelable {


	public String productId;
	public String productName;
	public String price;
	public String sellingPrice;
	public String imageUrl;
	public String fullImageUrl;
	public String seoName;
	public String productRating;
	public String amount;
	public String productBadge;
	public int abFlag;
	public String secondPrice;
	public int finalPrice;
	public String superPrice;
	public String superPercentage;
	public int isSuperPriceEnabled;
	public int position;
	public boolean isChecked = false;
	public ArrayList<BadgesInfo> badgesInfo;
	public String productDiscount;
	public ArrayList<ProductOptions> productOptions;
	public String objectID;
	public String objectType;
	public String breadcrumbs;
	// written or read under these names by ProductShareHelper and ProductDetailFragment
	public String listPrice;
	public String thirdPrice;
	public int abVariant;
	public int specialFlag;
	public String specialValue;
	public String specialValueExtra;

	public PersonalizeProductBean() {
	}

	/**
	 * Writes only part of the fields. objectID, objectType, breadcrumbs, listPrice, thirdPrice,
	 * abVariant, specialFlag, specialValue and specialValueExtra are not parcelled, so after a
	 * round trip they are null or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeString(productName);
		dest.writeString(price);
		dest.writeString(sellingPrice);
		dest.writeString(imageUrl);
		dest.writeString(fullImageUrl);
		dest.writeString(seoName);
		dest.writeString(productRating);
		dest.writeString(amount);
		dest.writeString(productBadge);
		dest.writeInt(abFlag);
		dest.writeString(secondPrice);
		dest.writeInt(finalPrice);
		dest.writeInt(position);
		// Goes out as byte 1 or 0 and is read back as true for any non-zero byte.
		dest.writeByte(isChecked ? (byte) 1 : 0);
		// Each typed list is written as a length and then its elements; the reader rebuilds the
		// lists with BadgesInfo.CREATOR and ProductOptions.CREATOR, so both lists must keep their
		// positions around productDiscount.
		dest.writeTypedList(badgesInfo);
		dest.writeString(productDiscount);
		dest.writeTypedList(productOptions);
		// The super-price fields come after productOptions here, and the reader takes them in that
		// same final position.
		dest.writeString(superPrice);
		dest.writeString(superPercentage);
		dest.writeInt(isSuperPriceEnabled);
	}

	public static final Creator<PersonalizeProductBean> CREATOR = new Creator<PersonalizeProductBean>() {
		@Override
		public PersonalizeProductBean createFromParcel(Parcel source) {
			return new PersonalizeProductBean(source);
		}

		@Override
		public PersonalizeProductBean[] newArray(int size) {
			return new PersonalizeProductBean[size];
		}
	};

	/**
	 * Reads in the same order as writeToParcel and creates new ArrayLists for badgesInfo and
	 * productOptions.
	 */
	protected PersonalizeProductBean(Parcel in) {
		productId = in.readString();
		productName = in.readString();
		price = in.readString();
		sellingPrice = in.readString();
		imageUrl = in.readString();
		fullImageUrl = in.readString();
		seoName = in.readString();
		productRating = in.readString();
		amount = in.readString();
		productBadge = in.readString();
		abFlag = in.readInt();
		secondPrice = in.readString();
		finalPrice = in.readInt();
		position = in.readInt();
		isChecked = in.readByte() != 0;
		badgesInfo = in.createTypedArrayList(BadgesInfo.CREATOR);
		productDiscount = in.readString();
		productOptions = in.createTypedArrayList(ProductOptions.CREATOR);
		superPrice = in.readString();
		superPercentage = in.readString();
		isSuperPriceEnabled = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
