/*
 * Stores a product record as mostly string-typed fields with non-null defaults and moves it
 * between Android components through a Parcel. Only a few getters and setters are shown; most of
 * the code is writeToParcel and the private Parcel constructor. These two must read and write the
 * same fields in the same order with matching types, because a Parcel carries no field names. The
 * two maps are sent as a count followed by key/value pairs.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Covers fields that have no accessor and are only ever carried through the Parcel.
 */
@SuppressWarnings("unused")
public class ProductBean implements Parcelable {

    // ------------------ Core ------------------
    private String id = "";
    private String name = "";
    /**
     * Written as size plus pairs. The reader rebuilds a HashMap, so the order the entries are
     * written in does not matter.
     */
    private Map<String, String> attributes = new HashMap<>();
    private Map<String, String> extraInfo = new HashMap<>();

    // ------------------ Basic Product Info ------------------
    private String title = "";
    /**
     * Prices, ratings and quantities are kept as strings; nothing here parses them.
     */
    private String price = "0.0";
    private String category = "";
    private String subCategory = "";
    private String vendor = "";
    private String color = "";
    private String size = "";
    private String material = "";
    private String weight = "";
    private String gender = "";
    private String ageGroup = "";
    private String occasion = "";
    private String stockStatus = "";
    private String deliveryTime = "";
    private String warranty = "";
    /**
     * ratingAverage and averageRating are separate fields; setAverageRating writes only
     * averageRating.
     */
    private String ratingAverage = "0.0";
    private String reviewCount = "";
    private String returnPolicy = "";
    private String shippingCharge = "";
    private String tax = "";
    private String discount = "";

    // ------------------ Pricing & Offers ------------------
    private String originalPrice = "0.0";
    private String finalPrice = "0.0";
    private String couponCode = "";
    private String offerText = "";
    private String offerType = "";

    // ------------------ Misc ------------------
    private String deliveryCharge = "";
    private String brand = "";
    private String averageRating = "0.0";
    private String quantity = "0";

    // ------------------ Additional fields ------------------
    private boolean inStock = false;
    private String productUrl = "";
    private String slug = "";
    private String variantId = "";
    /**
     * highlight, fulfilmentCode, countryOfOrigin and sku have no initializer, so they start as
     * null rather than "".
     */
    private String highlight;
    private String fulfilmentCode;
    private String countryOfOrigin;
    private String seller = "";
    private String sellerId = "";
    private String sellerRating = "";
    private String returnWindow = "";
    private String exchangeWindow = "";
    private String codAvailable = "";
    private String mrp = "";
    private String unitOfMeasure = "";
    /**
     * One of the few non-string fields; it is written with writeDouble and must be read with
     * readDouble.
     */
    private double weightKg = 0.0;
    private String barcode = "";
    private int stockCount = 0;
    private boolean isFeatured = false;
    private boolean isNew = false;
    private String createdAt = "";
    private String updatedAt = "";
    private String tags = "";
    private String keywords = "";
    private String minOrderQty = "0";
    private String maxOrderQty = "";
    private String hsnCode = "";
    private String gstRate = "";
    private String longDescription = "";
    private String thumbnailUrl = "";
    private String sku;

    /**
     * Leaves every field at its initializer, so most strings read "" rather than null.
     */
    public ProductBean() {}

    // ------------------ Getters / Setters ------------------

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setAverageRating(String averageRating) {
        this.averageRating = averageRating;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Stores the value unchanged; null is kept and also survives a round trip through the Parcel.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFinalPrice(String finalPrice) {
        this.finalPrice = finalPrice;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    // ------------------ Parcelable Implementation ------------------

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below is the wire format. Any added field must go in the same place here
        // and in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(name);

        // The count is written first so the reader knows how many pairs follow. For example,
        // {color=red} writes 1, then "color", then "red".
        dest.writeInt(this.attributes.size());
        for (Map.Entry<String, String> entry : this.attributes.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }

        dest.writeInt(this.extraInfo.size());
        for (Map.Entry<String, String> entry : this.extraInfo.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }

        dest.writeString(title);
        dest.writeString(price);
        dest.writeString(category);
        dest.writeString(subCategory);
        dest.writeString(vendor);
        dest.writeString(color);
        dest.writeString(size);
        dest.writeString(material);
        dest.writeString(weight);
        dest.writeString(gender);
        dest.writeString(ageGroup);
        dest.writeString(occasion);
        dest.writeString(stockStatus);
        dest.writeString(deliveryTime);
        dest.writeString(warranty);
        dest.writeString(ratingAverage);
        dest.writeString(reviewCount);
        dest.writeString(returnPolicy);
        dest.writeString(shippingCharge);
        dest.writeString(tax);
        dest.writeString(discount);

        dest.writeString(originalPrice);
        dest.writeString(finalPrice);
        dest.writeString(couponCode);
        dest.writeString(offerText);
        dest.writeString(offerType);

        dest.writeString(deliveryCharge);
        dest.writeString(brand);
        dest.writeString(averageRating);
        dest.writeString(quantity);

        // Additional fields
        dest.writeByte(this.inStock ? (byte) 1 : (byte) 0);
        dest.writeString(this.productUrl);
        dest.writeString(this.slug);
        // highlight is written before variantId, although it is declared after it. The reader at
        // 665 to 666 follows this write order.
        dest.writeString(this.highlight);
        dest.writeString(this.variantId);
        dest.writeString(this.fulfilmentCode);
        dest.writeString(this.countryOfOrigin);
        dest.writeString(this.seller);
        dest.writeString(this.sellerId);
        dest.writeString(this.sellerRating);
        dest.writeString(this.returnWindow);
        dest.writeString(this.exchangeWindow);
        dest.writeString(this.codAvailable);
        dest.writeString(this.mrp);
        dest.writeString(this.unitOfMeasure);
        // A double takes a different number of bytes than a string, so a type mismatch on either
        // side shifts every later read.
        dest.writeDouble(this.weightKg);
        dest.writeString(this.barcode);
        dest.writeInt(this.stockCount);
        // Booleans are sent as one byte each, 1 or 0.
        dest.writeByte(this.isFeatured ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeString(this.tags);
        dest.writeString(this.keywords);
        dest.writeString(this.minOrderQty);
        dest.writeString(this.maxOrderQty);
        dest.writeString(this.hsnCode);
        dest.writeString(this.gstRate);
        // thumbnailUrl, sku and longDescription close the stream in an order that differs from
        // their declarations; the reader repeats it.
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.sku);
        dest.writeString(this.longDescription);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable mechanism looks up this static field by name to rebuild instances.
     */
    public static final Creator<ProductBean> CREATOR = new Creator<ProductBean>() {
        @Override
        public ProductBean createFromParcel(Parcel in) {
            return new ProductBean(in);
        }

        @Override
        public ProductBean[] newArray(int size) {
            return new ProductBean[size];
        }
    };

    /**
     * Private constructor for Parcelable
     */
    private ProductBean(Parcel in) {
        // Reads in exactly the write order used by writeToParcel.
        id = in.readString();
        name = in.readString();

        int attrSize = in.readInt();
        // Sized from the count read just before, so the loop reads exactly the pairs that were
        // written.
        this.attributes = new HashMap<>(attrSize);
        for (int i = 0; i < attrSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.attributes.put(key, value);
        }

        int extraSize = in.readInt();
        this.extraInfo = new HashMap<>(extraSize);
        for (int i = 0; i < extraSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.extraInfo.put(key, value);
        }

        title = in.readString();
        price = in.readString();
        category = in.readString();
        subCategory = in.readString();
        vendor = in.readString();
        color = in.readString();
        size = in.readString();
        material = in.readString();
        weight = in.readString();
        gender = in.readString();
        ageGroup = in.readString();
        occasion = in.readString();
        stockStatus = in.readString();
        deliveryTime = in.readString();
        warranty = in.readString();
        ratingAverage = in.readString();
        reviewCount = in.readString();
        returnPolicy = in.readString();
        shippingCharge = in.readString();
        tax = in.readString();
        discount = in.readString();

        originalPrice = in.readString();
        finalPrice = in.readString();
        couponCode = in.readString();
        offerText = in.readString();
        offerType = in.readString();

        deliveryCharge = in.readString();
        brand = in.readString();
        averageRating = in.readString();
        quantity = in.readString();

        // Read additional fields in the order they were written
        this.inStock = in.readByte() != 0;
        this.productUrl = in.readString();
        this.slug = in.readString();
        // Matches the write order, highlight before variantId, not the declaration order.
        this.highlight = in.readString();
        this.variantId = in.readString();
        this.fulfilmentCode = in.readString();
        this.countryOfOrigin = in.readString();
        this.seller = in.readString();
        this.sellerId = in.readString();
        this.sellerRating = in.readString();
        this.returnWindow = in.readString();
        this.exchangeWindow = in.readString();
        this.codAvailable = in.readString();
        this.mrp = in.readString();
        this.unitOfMeasure = in.readString();
        // Paired with the writeDouble for weightKg.
        this.weightKg = in.readDouble();
        this.barcode = in.readString();
        this.stockCount = in.readInt();
        this.isFeatured = in.readByte() != 0;
        this.isNew = in.readByte() != 0;
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.tags = in.readString();
        this.keywords = in.readString();
        this.minOrderQty = in.readString();
        this.maxOrderQty = in.readString();
        this.hsnCode = in.readString();
        this.gstRate = in.readString();
        this.thumbnailUrl = in.readString();
        this.sku = in.readString();
        // Last value read, matching the last value written.
        this.longDescription = in.readString();
    }
}
