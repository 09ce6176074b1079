/*
 * Bundles the inputs for fetching a product list, such as the base URL and its type, page type,
 * filter string, search category and auto-suggest details, and passes part of them through an
 * Android Parcel. The reader and writer handle the same ten fields in the same order, starting
 * with baseUrlType. The other six fields are not written, so a copy rebuilt from a Parcel holds
 * their declared or default values, with isRecentSearch as false for example.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

public class GetProductHelperBean implements Parcelable {
    public String baseUrl;
    public String baseUrlType;
    public boolean isOpenNewPLP;
    public String extraVal;
    public String pageType;
    public String bigSaleType ="";
    public String searchABRequestType = "";
    /**
     * Starts at -1 instead of Java's default 0, and writeInt carries the value through a Parcel
     * unchanged.
     */
    public int autoSuggestPosition =-1;
    public String filterString ="";
    public String selectedSearchCat;
    public boolean isRecentSearch = false;
    public String autoSuggestInput="";
    public boolean isTrendingResult =false;
    public boolean isSpellcorrection;
    public boolean isFromHomeBlock = false;
    public boolean isSearchInfered = false;

    public static final Creator<GetProductHelperBean> CREATOR = new Creator<GetProductHelperBean>() {
        @Override
        public GetProductHelperBean createFromParcel(Parcel in) {
            return new GetProductHelperBean(in);
        }

        @Override
        public GetProductHelperBean[] newArray(int size) {
            return new GetProductHelperBean[size];
        }
    };

    public GetProductHelperBean() {
    }

    /**
     * The order here must match writeToParcel exactly, so baseUrlType is read before baseUrl even
     * though baseUrl is declared first.
     */
    protected GetProductHelperBean(Parcel in) {
        baseUrlType = in.readString();
        baseUrl = in.readString();
        isOpenNewPLP = in.readByte() != 0;
        extraVal = in.readString();
        autoSuggestPosition = in.readInt();
        filterString = in.readString();
        pageType = in.readString();
        selectedSearchCat = in.readString();
        autoSuggestInput = in.readString();
        isFromHomeBlock = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baseUrlType);
        dest.writeString(baseUrl);
        dest.writeByte((byte) (isOpenNewPLP ? 1 : 0));
        dest.writeString(extraVal);
        dest.writeInt(autoSuggestPosition);
        dest.writeString(filterString);
        dest.writeString(pageType);
        dest.writeString(selectedSearchCat);
        dest.writeString(autoSuggestInput);
        dest.writeByte((byte) (isFromHomeBlock ? 1 : 0));
    }
}
