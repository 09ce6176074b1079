/*
 * Holds a page response on top of the shared listing fields and parcels it for passing between
 * Android components. The fields cover paging cursors, page and social preview text, hero banners
 * and other page metadata. writeToParcel writes the base fields through super, then a fixed
 * sequence of this class's fields. The private Parcel constructor replays that sequence after
 * super(in). Only part of the declared fields take part in this round trip.
 */
package com.veldania.bean.plp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GetPageResponse extends PLPApiBean {
    public String brandName;
    public String colorTheme;
    public String pageTitle;
    public String pageType;
    public boolean isLastPage;
    public String nextCursor;
    public String prevCursor;
    public String layoutId;
    public boolean isCached;
    private String slug;
    private String sessionToken;
    public String breadcrumb;
    public String heading;
    public String subheading;
    public String description;
    public String keywords;
    public String canonicalLink;
    public String ogImage;

    public String ogTitle;
    public String ogDescription;
    public String ogUrl;
    public String thumbnail;
    public ArrayList<BannersBean> heroBanners;
    public String footerNote;
    /**
     * The parcel methods neither write nor read any field from pageCatId down to campaignUrl. An
     * instance rebuilt through CREATOR holds null or false there, whatever the sender held.
     */
    public String pageCatId;
    public boolean isDeliveryNeigh;
    public String dealsIcon;
    public String parentCategoriesStr;
    public String pageId;
    public String pageStatus;
    public String parentId;
    public String page;
    public String mobileDesc;
    public String metaKeywords;
    public String metaDescription;
    public String catInfo;
    public String dealType;
    public boolean isDeal;
    public String campaignUrl;

    public GetPageResponse() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order starts at pageTitle and places brandName, colorTheme and sessionToken
        // near the end, not in declaration order. The reads in the Parcel constructor follow this
        // exact order; one mismatch would shift every later value into the wrong field.
        super.writeToParcel(dest, flags);
        dest.writeString(pageTitle);
        dest.writeString(pageType);
        dest.writeByte(this.isLastPage ? (byte) 1 : (byte) 0);
        dest.writeString(nextCursor);
        dest.writeString(prevCursor);
        dest.writeString(layoutId);
        dest.writeByte(this.isCached ? (byte) 1 : (byte) 0);
        // The private slug and sessionToken are included, so they survive the round trip.
        dest.writeString(slug);
        dest.writeString(breadcrumb);
        dest.writeString(heading);
        dest.writeString(subheading);
        dest.writeString(description);
        dest.writeString(keywords);
        dest.writeString(canonicalLink);
        dest.writeString(ogImage);
        dest.writeString(ogTitle);
        dest.writeString(ogDescription);
        dest.writeString(ogUrl);
        dest.writeString(thumbnail);
        dest.writeString(brandName);
        dest.writeString(colorTheme);
        dest.writeString(sessionToken);
        dest.writeTypedList(heroBanners);
        dest.writeString(footerNote);
    }

    /**
     * super(in) must run first, because the base fields occupy the start of the parcel. This body
     * then reads from pageTitle onward.
     */
    private GetPageResponse(Parcel in) {
        super(in);
        pageTitle = in.readString();
        pageType = in.readString();
        this.isLastPage = in.readByte() != 0;
        nextCursor = in.readString();
        prevCursor = in.readString();
        layoutId = in.readString();
        this.isCached = in.readByte() != 0;
        slug = in.readString();
        breadcrumb = in.readString();
        heading = in.readString();
        subheading = in.readString();
        description = in.readString();
        keywords = in.readString();
        canonicalLink = in.readString();
        ogImage = in.readString();
        ogTitle = in.readString();
        ogDescription = in.readString();
        ogUrl = in.readString();
        thumbnail = in.readString();
        brandName = in.readString();
        colorTheme = in.readString();
        sessionToken = in.readString();
        heroBanners = in.createTypedArrayList(BannersBean.CREATOR);
        footerNote = in.readString();
    }

    public static final Parcelable.Creator<GetPageResponse> CREATOR = new Parcelable.Creator<GetPageResponse>() {
        @Override
        public GetPageResponse createFromParcel(Parcel source) {
            return new GetPageResponse(source);
        }

        @Override
        public GetPageResponse[] newArray(int size) {
            return new GetPageResponse[size];
        }
    };
}
