/*
 * Holds one uploaded image as an id and a URL, parcelled as two strings in that order. toString
 * yields the URL, so anything that displays or logs the object through toString shows the image
 * address.
 */
package com.veldania.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadedImages implements  Parcelable{

	public  String imageId;
	public  String imageUrl;
	
	@Override
	public String toString() {
		return imageUrl;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageId);
		dest.writeString(imageUrl);
	}
	public static final Parcelable.Creator<UploadedImages> CREATOR
            = new Parcelable.Creator<UploadedImages>() {
        public UploadedImages createFromParcel(Parcel in) {
            return new UploadedImages(in);
        }

        public UploadedImages[] newArray(int size) {
            return new UploadedImages[size];
        }
    };

	public UploadedImages(){

	}

	/**
	 * The read order must match writeToParcel: id first, then URL.
	 */
	private UploadedImages(Parcel in) {
		imageId = in.readString();
		imageUrl = in.readString();
	}
	
}
