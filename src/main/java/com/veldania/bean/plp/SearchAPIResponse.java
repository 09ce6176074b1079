/*
 * Adds search-specific fields to the shared listing fields. After the base layout, only searchTerm
 * is carried through the parcel.
 */
package com.veldania.bean.plp;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchAPIResponse extends PLPApiBean {
    /**
     * This showSimilar hides the base field of the same name. Code holding a PLPApiBean reference
     * reads and writes the base field, not this one.
     */
    public boolean showSimilar = false;
    public boolean isCorrected;
    public String searchTerm;
    public String correctedQuery;
    public boolean isExact;
    public String originalQuery;
    public String suggestion;
    public String redirectUrl;
    public String source;
    public String searchId;
    public String searchCatId;
    public String searchVersion;
    public String leafInferId;
    public boolean hasShopByCat;
    public boolean searchInfer;
    // Read by the listing tracker; no response key fills them.
    public String latestSearchCount;
    public boolean hasFilterSort;
    public String resultSource;
    public String resultType;


    public SearchAPIResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * searchTerm is the only field written after the base prefix. Every other field here is null
     * or false after unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.searchTerm);
    }

    private SearchAPIResponse(Parcel in) {
        super(in);
        this.searchTerm = in.readString();
    }

    public static final Parcelable.Creator<SearchAPIResponse> CREATOR = new Parcelable.Creator<SearchAPIResponse>() {
        @Override
        public SearchAPIResponse createFromParcel(Parcel source) {
            return new SearchAPIResponse(source);
        }

        @Override
        public SearchAPIResponse[] newArray(int size) {
            return new SearchAPIResponse[size];
        }
    };
}
