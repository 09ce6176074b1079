/*
 * Holds a paged list of other sellers for a product: a total count, the page number and size, a
 * URL for the next page, and this page's seller entries. Only the four paging fields go into a
 * Parcel, written and read in the same order. A bean rebuilt from a Parcel therefore has a null
 * sellers list and must be refilled. SellerInfo is a plain holder with no Parcelable support.
 */
package com.veldania.bean.pdp;

import com.veldania.bean.VolleyResponse;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Bean class for "More Sellers" data.
 * Contains seller details and pagination information.
 */
public class MoreSellersInfoBean extends VolleyResponse implements Parcelable {
    public int totalCount;
    public int pageNumber;
    public int pageSize;
    /**
     * May be null; writeString and readString carry null through unchanged.
     */
    public String nextUrl;
    public List<SellerInfo> sellers;


    @Override
    public int describeContents() {
        return 0;
    }

    // The seller list is not written to the parcel.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalCount);
        dest.writeInt(this.pageNumber);
        dest.writeInt(this.pageSize);
        dest.writeString(this.nextUrl);
    }

    public MoreSellersInfoBean() {
    }

    private MoreSellersInfoBean(Parcel in) {
        this.totalCount = in.readInt();
        this.pageNumber = in.readInt();
        this.pageSize = in.readInt();
        this.nextUrl = in.readString();
    }

    public static final Parcelable.Creator<MoreSellersInfoBean> CREATOR = new Parcelable.Creator<MoreSellersInfoBean>() {
        @Override
        public MoreSellersInfoBean createFromParcel(Parcel source) {
            return new MoreSellersInfoBean(source);
        }

        @Override
        public MoreSellersInfoBean[] newArray(int size) {
            return new MoreSellersInfoBean[size];
        }
    };

    /**
     * Seller information for "More Sellers" section.
     */
    public static class SellerInfo {
        public int sellerId;
        /**
         * Starts at -1 rather than the 0 that the other int fields default to, so an unassigned
         * rank is distinct from any rank of zero or more.
         */
        public int rank = -1;
        public String tagline;
        public int price;
        public int discount;
        public String imageUrl;
        public String deliveryTime;
        public String warranty;
        public String offerText;
        public int rating;
        public int reviewCount;
        public int positiveFeedback;
        public String store_url;
        public boolean isPrime;
        public boolean isAssured;
        public String sellerName;
        public String sellerLogo;
        public float sellerScore;
        public int stock;
        public String badge;
        public int orderCount;
        public String label;
        public boolean isSelected;
        public int position;
        /**
         * Also starts at -1, so an unset index differs from index 0, the first position.
         */
        public int selectedIndex = -1;
        public String averageRating;
        public int totalReviews;

    }
}
