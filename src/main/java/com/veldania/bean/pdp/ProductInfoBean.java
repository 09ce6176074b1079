/*
 * Holds the product-detail response as public fields and carries a subset of them across Android
 * Parcels. writeToParcel writes the fields in a fixed sequence, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence, so the two methods form one wire
 * format that must always be changed together. Fields declared after legalNotice are never
 * written, so a copy rebuilt from a Parcel has them at null, zero or false. Booleans travel as
 * single bytes, and nested lists travel as typed lists rebuilt through each element type's
 * CREATOR.
 */
package com.veldania.bean.pdp;

import com.veldania.bean.VolleyResponse;
import com.veldania.bean.PDP.BulkDiscount;
import com.veldania.bean.PDP.ExtendedWarranty;
import com.veldania.bean.PDP.PossibleCombinations;
import com.veldania.bean.PDP.ProductCondition;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.PDP.PromotionBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.bean.plp.BadgesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are public and assigned directly, with no getters or checks, so any of them may be null
 * or zero unless an initializer below gives another default.
 */
public class ProductInfoBean extends VolleyResponse implements Parcelable {

    public String productId;
    public String productName;
    public String brand;
    /**
     * Written with writeStringArray and read with createStringArray, so a null array comes back as
     * null rather than as an empty array.
     */
    public String[] images;
    public int categoryId;
    public String category;
    public int rating;
    public int reviewsCount;
    public int mrp;
    /**
     * The default of 1 holds only for beans made with the no-argument constructor; the Parcel
     * constructor overwrites it with the written value, so a written 0 stays 0.
     */
    public int minOrderQty = 1;
    public int stock;
    public boolean isFeatured;
    public boolean isActive = false;
    public boolean isReturnable;
    public String description;
    public String[] tags;
    public String shareUrl;
    public int imageWidth;
    public int imageHeight;
    public String warranty;
    public String color;
    public boolean isInStock;
    public String size;
    public String material;
    /**
     * productOptions and relatedOptions share the ProductOptions element type but sit far apart in
     * the parcel: productOptions follows material, while relatedOptions follows couponCode.
     */
    public ArrayList<ProductOptions> productOptions;
    public ArrayList<ProductOptions> relatedOptions;
    /**
     * Declared as a List, but after unparcelling it is the ArrayList that createTypedArrayList
     * builds.
     */
    public List<Prices> priceList;
    public String returnPolicy;
    public String deliveryDate;
    public boolean isGiftable;
    /**
     * Like minOrderQty, this default of 1 is replaced by the written value whenever the bean comes
     * from a Parcel.
     */
    public int packSize = 1;
    public boolean isPointsEligible;
    /**
     * The only field parcelled with writeParcelable. That call records the class name ahead of the
     * contents, which is why the reader supplies PointsInfo's class loader; a null value
     * round-trips as null.
     */
    public PointsInfo pointsInfo;
    public boolean isExpressDelivery;
    public String seller;
    public String sellerId;
    public boolean isFreeShipping;
    public int minDeliveryDays;
    public int maxDeliveryDays;
    public String deliveryNote;
    public String offerText;
    public ArrayList<BulkDiscount> bulkDiscounts;
    public List<PromotionBean> promotions;
    /**
     * Declared here, but it occupies the ninth slot of the parcel, right after reviewsCount, so
     * its position must be looked up in the read and write methods rather than in this field list.
     */
    public String thumbnailUrl;
    public String subtitle;
    public String model;
    public String highlights;
    public int questionCount = 0;
    public String fabric;
    public boolean isNew;
    public boolean isBestseller;
    public boolean isSponsored;
    public boolean isTrending;
    public int viewCount;
    public ArrayList<BadgesInfo> badges;
    public int offerCount;
    public ArrayList<PossibleCombinations> combinations;
    public String variantKey;
    public ArrayList<ProductCondition> conditions;
    public ArrayList<ExtendedWarranty> extendedWarranties;
    public int cashbackPoints = 0;
    public String cashbackText;
    public boolean isCodAllowed;
    public int maxQuantity = 0;
    public String emiText;
    public boolean hasEmi;
    public String couponCode;
    public boolean isSubscribable;
    public String deliveryPromise;
    public String returnWindow;
    public String exchangeInfo;
    public String installationInfo;
    /**
     * Starts as an empty string rather than null for beans built with the no-argument constructor;
     * unparcelling replaces it with the written value, which can be null.
     */
    public String skuCode = "";
    public boolean isAssembled;
    public String brandLogo;
    public int ratingCount;
    public String ratingSummary;
    public boolean hasVideos;
    /**
     * unboxingVideos and demoVideos are both rebuilt through UnBoxingVideosBean.CREATOR, in that
     * order.
     */
    public ArrayList<UnBoxingVideosBean> unboxingVideos;
    public ArrayList<UnBoxingVideosBean> demoVideos;
    public int stockLevel;
    public int lowStockThreshold;
    public int warehouseId;
    public int minOrderQtyLimit;
    public String gstInfo;
    public String hsnCode;
    public boolean isTaxIncluded;
    public String manufacturer;
    public String countryOfOrigin;
    public String importer;
    public String packer;
    public String careInstructions;
    public String dimensions;
    public String weight;
    public String packagingInfo;
    public int displayOrder = 0;
    public boolean isCod = false;
    /**
     * Last field in the wire format; a newly parcelled field has to be appended after it in both
     * writeToParcel and the Parcel constructor, at matching positions.
     */
    public String legalNotice;
    /** hide_shipping: no shipping charge is quoted for this product (not parcelled). */
    public boolean hideShipping;
    /** Filled by PdpJsonParser under these names (not parcelled); read by the product trackers. */
    public String breadcrumb;
    /**
     * These category path fields, through lastCategorySeoName, are likewise left out of
     * writeToParcel, so they are null on a copy rebuilt from a Parcel.
     */
    public String productZone;
    public String metaCategory;
    public String websiteLink;
    public String firstCategoryId;
    public String firstCategorySeoName;
    public String secondCategoryId;
    public String secondCategorySeoName;
    public String lastCategoryId;
    public String lastCategorySeoName;
    /** More products_info values PdpJsonParser fills under their response names (not parcelled). */
    public String objectId, promotionId, shortDescription, productStatus, productStatusValue, productShippingEstimation;
    public String socialShareMsg, twitterHashTag, shippingDeltaType, retailPrice, canonicalSeoName, shareButtonUrl;
    public String returnableReplaceableText, returnableReplaceableMsg, tracking, declarationConditions;
    /**
     * These arrays, ints and booleans are also never written to the Parcel, so an unparcelled copy
     * reports null, 0 and false for them whatever the original held.
     */
    public String[] categoryIds;
    public int productBadge, totalRatings, totalReviews, trackingZoneShippingChargeChange, popularityScore;
    public int exclusiveInfo, superPercentage, cluesbucks, cluesbucksPlus;
    public boolean isReplaceable, isMfcProduct, isShippable, isWholesaleProduct, productOnBulkDiscount, showSizeChart;
    public boolean isDealTp, isC1xEnabled, pdpStyle, whatsappNotification;

    /**
     * Android looks up this static field by name to rebuild instances. createFromParcel hands the
     * whole Parcel to the protected constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<ProductInfoBean> CREATOR = new Creator<ProductInfoBean>() {
        @Override
        public ProductInfoBean createFromParcel(Parcel in) {
            return new ProductInfoBean(in);
        }

        @Override
        public ProductInfoBean[] newArray(int size) {
            return new ProductInfoBean[size];
        }
    };

    /**
     * Leaves every field at its declared default, so minOrderQty and packSize are 1, skuCode is
     * empty and everything else is null, 0 or false.
     */
    public ProductInfoBean() {
    }

    /**
     * Reads strictly in the order writeToParcel wrote. A Parcel carries no field names, so a
     * single read out of place shifts every later value, for example reading an int where a string
     * was written.
     */
    protected ProductInfoBean(Parcel in) {
        productId = in.readString();
        productName = in.readString();
        brand = in.readString();
        images = in.createStringArray();
        categoryId = in.readInt();
        category = in.readString();
        rating = in.readInt();
        reviewsCount = in.readInt();
        thumbnailUrl = in.readString();
        mrp = in.readInt();
        minOrderQty = in.readInt();
        stock = in.readInt();
        // Each boolean is one byte: writeToParcel writes 1 for true and 0 for false, and here any
        // nonzero byte reads back as true.
        isFeatured = in.readByte() != 0;
        isActive = in.readByte() != 0;
        isReturnable = in.readByte() != 0;
        description = in.readString();
        tags = in.createStringArray();
        shareUrl = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        color = in.readString();
        isInStock = in.readByte() != 0;
        size = in.readString();
        material = in.readString();
        // createTypedArrayList returns null when a null list was written; otherwise it builds each
        // element through ProductOptions.CREATOR, which must match the type given to
        // writeTypedList.
        productOptions = in.createTypedArrayList(ProductOptions.CREATOR);
        warranty = in.readString();
        returnPolicy = in.readString();
        isGiftable = in.readByte() != 0;
        packSize = in.readInt();
        deliveryDate = in.readString();
        priceList = in.createTypedArrayList(Prices.CREATOR);
        isPointsEligible = in.readByte() != 0;

        pointsInfo = in.readParcelable(PointsInfo.class.getClassLoader());

        isExpressDelivery = in.readByte() != 0;
        seller = in.readString();
        sellerId = in.readString();
        isFreeShipping = in.readByte() != 0;
        minDeliveryDays = in.readInt();
        maxDeliveryDays = in.readInt();
        deliveryNote = in.readString();
        offerText = in.readString();
        bulkDiscounts = in.createTypedArrayList(BulkDiscount.CREATOR);
        promotions = in.createTypedArrayList(PromotionBean.CREATOR);
        subtitle = in.readString();
        model = in.readString();
        highlights = in.readString();
        questionCount = in.readInt();
        fabric = in.readString();
        isNew = in.readByte() != 0;
        isBestseller = in.readByte() != 0;
        isSponsored = in.readByte() != 0;
        isTrending = in.readByte() != 0;
        viewCount = in.readInt();
        badges = in.createTypedArrayList(BadgesInfo.CREATOR);
        offerCount = in.readInt();
        combinations = in.createTypedArrayList(PossibleCombinations.CREATOR);
        variantKey = in.readString();
        conditions = in.createTypedArrayList(ProductCondition.CREATOR);
        extendedWarranties = in.createTypedArrayList(ExtendedWarranty.CREATOR);
        cashbackPoints = in.readInt();
        cashbackText = in.readString();
        isCodAllowed = in.readByte() != 0;
        maxQuantity = in.readInt();
        emiText = in.readString();
        hasEmi = in.readByte() != 0;
        couponCode = in.readString();
        // Read near the end, after couponCode, to mirror where writeToParcel places
        // relatedOptions.
        relatedOptions = in.createTypedArrayList(ProductOptions.CREATOR);
        isSubscribable = in.readByte() != 0;
        deliveryPromise = in.readString();
        returnWindow = in.readString();
        exchangeInfo = in.readString();
        installationInfo = in.readString();
        skuCode = in.readString();
        isAssembled = in.readByte() != 0;
        brandLogo = in.readString();
        ratingCount = in.readInt();
        ratingSummary = in.readString();
        hasVideos = in.readByte() != 0;
        unboxingVideos = in.createTypedArrayList(UnBoxingVideosBean.CREATOR);
        demoVideos = in.createTypedArrayList(UnBoxingVideosBean.CREATOR);
        stockLevel = in.readInt();
        lowStockThreshold = in.readInt();
        warehouseId = in.readInt();
        minOrderQtyLimit = in.readInt();
        gstInfo = in.readString();
        hsnCode = in.readString();
        isTaxIncluded = in.readByte() != 0;
        manufacturer = in.readString();
        countryOfOrigin = in.readString();
        importer = in.readString();
        packer = in.readString();
        careInstructions = in.readString();
        dimensions = in.readString();
        weight = in.readString();
        packagingInfo = in.readString();
        displayOrder = in.readInt();
        isCod = in.readByte() != 0;
        legalNotice = in.readString();
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(brand);
        dest.writeStringArray(images);
        dest.writeInt(categoryId);
        dest.writeString(category);
        dest.writeInt(rating);
        dest.writeInt(reviewsCount);
        // Kept directly after reviewsCount, rather than in declaration order, because the
        // constructor reads it in that slot.
        dest.writeString(thumbnailUrl);
        dest.writeInt(mrp);
        dest.writeInt(minOrderQty);
        dest.writeInt(stock);
        dest.writeByte((byte) (isFeatured ? 1 : 0));
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeByte((byte) (isReturnable ? 1 : 0));
        dest.writeString(description);
        dest.writeStringArray(tags);
        dest.writeString(shareUrl);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeString(color);
        dest.writeByte((byte) (isInStock ? 1 : 0));
        dest.writeString(size);
        dest.writeString(material);
        // writeTypedList writes a count and then each element's own writeToParcel output, with no
        // class names, so the reader must name the same CREATOR; a null list is written as a count
        // of -1.
        dest.writeTypedList(productOptions);
        dest.writeString(warranty);
        dest.writeString(returnPolicy);
        dest.writeByte((byte) (isGiftable ? 1 : 0));
        dest.writeInt(packSize);
        dest.writeString(deliveryDate);
        dest.writeTypedList(priceList);
        dest.writeByte((byte) (isPointsEligible ? 1 : 0));
        // The flags are passed through so that PointsInfo's writeToParcel receives the same write
        // context as this bean.
        dest.writeParcelable(pointsInfo, flags);
        dest.writeByte((byte) (isExpressDelivery ? 1 : 0));
        dest.writeString(seller);
        dest.writeString(sellerId);
        dest.writeByte((byte) (isFreeShipping ? 1 : 0));
        dest.writeInt(minDeliveryDays);
        dest.writeInt(maxDeliveryDays);
        dest.writeString(deliveryNote);
        dest.writeString(offerText);
        dest.writeTypedList(bulkDiscounts);
        dest.writeTypedList(promotions);
        dest.writeString(subtitle);
        dest.writeString(model);
        dest.writeString(highlights);
        dest.writeInt(questionCount);
        dest.writeString(fabric);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeByte((byte) (isBestseller ? 1 : 0));
        dest.writeByte((byte) (isSponsored ? 1 : 0));
        dest.writeByte((byte) (isTrending ? 1 : 0));
        dest.writeInt(viewCount);
        dest.writeTypedList(badges);
        dest.writeInt(offerCount);
        dest.writeTypedList(combinations);
        dest.writeString(variantKey);
        dest.writeTypedList(conditions);
        dest.writeTypedList(extendedWarranties);
        dest.writeInt(cashbackPoints);
        dest.writeString(cashbackText);
        dest.writeByte((byte) (isCodAllowed ? 1 : 0));
        dest.writeInt(maxQuantity);
        dest.writeString(emiText);
        dest.writeByte((byte) (hasEmi ? 1 : 0));
        dest.writeString(couponCode);
        // Must stay between couponCode and isSubscribable to line up with the read of
        // relatedOptions.
        dest.writeTypedList(relatedOptions);
        dest.writeByte((byte) (isSubscribable ? 1 : 0));
        dest.writeString(deliveryPromise);
        dest.writeString(returnWindow);
        dest.writeString(exchangeInfo);
        dest.writeString(installationInfo);
        dest.writeString(skuCode);
        dest.writeByte((byte) (isAssembled ? 1 : 0));
        dest.writeString(brandLogo);
        dest.writeInt(ratingCount);
        dest.writeString(ratingSummary);
        dest.writeByte((byte) (hasVideos ? 1 : 0));
        dest.writeTypedList(unboxingVideos);
        dest.writeTypedList(demoVideos);
        dest.writeInt(stockLevel);
        dest.writeInt(lowStockThreshold);
        dest.writeInt(warehouseId);
        dest.writeInt(minOrderQtyLimit);
        dest.writeString(gstInfo);
        dest.writeString(hsnCode);
        dest.writeByte((byte) (isTaxIncluded ? 1 : 0));
        dest.writeString(manufacturer);
        dest.writeString(countryOfOrigin);
        dest.writeString(importer);
        dest.writeString(packer);
        dest.writeString(careInstructions);
        dest.writeString(dimensions);
        dest.writeString(weight);
        dest.writeString(packagingInfo);
        dest.writeInt(displayOrder);
        dest.writeByte((byte) (isCod ? 1 : 0));
        // Final write; it has to remain the counterpart of the constructor's last read.
        dest.writeString(legalNotice);
    }
}
