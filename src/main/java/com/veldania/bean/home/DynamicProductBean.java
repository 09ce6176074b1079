/*
 * Holds one product's display values and carries them between Android components as a Parcelable.
 * Values come in through the public setters and are read back through getters, several of which
 * are private and serve only writeToParcel. writeToParcel writes productId as an int, then 28
 * strings, then quantity as an int. The private Parcel constructor reads the same thirty values in
 * the same order through the setters, building the copy that CREATOR returns.
 */
package com.veldania.bean.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.plp.BadgesInfo;

import java.util.ArrayList;

@SuppressWarnings({"JavaDoc", "unused"})
public class DynamicProductBean implements Parcelable
{
    // Stored as an int and parcelled with writeInt, unlike the string fields that follow it.
    private int productId;
    private String brand;
    private String category;
    private String name;
    private String imageUrl;
    private String price;
    private String mrp;
    private String discount;
    private String rating;
    private String reviewCount;
    private String shipping;
    private String stock;
    private String color;
    private String size;
    private String description;
    private String tag;
    private String thumbnail;
    private String sellerName;
    private String warranty;
    private String returnPolicy;
    private String vendorId;
    private String deliveryDate;
    private String badge;
    private String shareUrl;
    private String subtitle;
    private String offerText;
    private String label;
    private String promo;
    private String variant;
    // Public, so callers may read or change it directly as well as through setQuantity; it is
    // written to the parcel last, after the 28 strings.
    public int quantity;

    // This and the other private getters let writeToParcel read fields that have no public getter;
    // outside code can set these fields but cannot read them back.
    private String getSize()
    {
        return size;
    }

    private String getMrp()
    {
        return mrp;
    }

    private String getDiscount()
    {
        return discount;
    }

    private int getProductId()
    {
        return productId;
    }

    private int getQuantity()
    {
        return quantity;
    }

    private String getVendorId()
    {
        return vendorId;
    }

    private String getReviewCount()
    {
        return reviewCount;
    }

    private String getWarranty()
    {
        return warranty;
    }

    private String getTag()
    {
        return tag;
    }

    private String getDeliveryDate()
    {
        return deliveryDate;
    }

    private String getColor()
    {
        return color;
    }

    private String getVariant()
    {
        return variant;
    }

    private String getOfferText()
    {
        return offerText;
    }

    public String getBrand()
    {
        return brand;
    }

    public String getBadge()
    {
        return badge;
    }

    // Setters assign the value exactly as given, with no validation or trimming, so null is stored
    // as null and later parcelled as null.
    public void setName(String name)
    {
        this.name = name;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setDiscount(String discount)
    {
        this.discount = discount;
    }

    public void setShipping(String shipping)
    {
        this.shipping = shipping;
    }

    public void setShareUrl(String shareUrl)
    {
        this.shareUrl = shareUrl;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public void setProductId(int productId)
    {
        this.productId = productId;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public void setRating(String rating)
    {
        this.rating = rating;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setVendorId(String vendorId)
    {
        this.vendorId = vendorId;
    }

    public void setReviewCount(String reviewCount)
    {
        this.reviewCount = reviewCount;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setSellerName(String sellerName)
    {
        this.sellerName = sellerName;
    }

    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public void setWarranty(String warranty)
    {
        this.warranty = warranty;
    }

    public void setReturnPolicy(String returnPolicy)
    {
        this.returnPolicy = returnPolicy;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public void setDeliveryDate(String deliveryDate)
    {
        this.deliveryDate = deliveryDate;
    }

    public void setStock(String stock)
    {
        this.stock = stock;
    }

    public String getName()
    {
        return name;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public String getDescription()
    {
        return description;
    }

    public void setVariant(String variant)
    {
        this.variant = variant;
    }

    public void setPromo(String promo)
    {
        this.promo = promo;
    }

    public void setOfferText(String offerText)
    {
        this.offerText = offerText;
    }

    public void setBrand(String brand)
    {
        this.brand = brand;
    }

    public void setBadge(String badge)
    {
        this.badge = badge;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    public void setMrp(String mrp)
    {
        this.mrp = mrp;
    }

    public String getCategory()
    {
        return category;
    }

    public String getShipping()
    {
        return shipping;
    }

    public String getShareUrl()
    {
        return shareUrl;
    }

    public String getRating()
    {
        return rating;
    }

    public String getPrice()
    {
        return price;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public String getLabel()
    {
        return label;
    }

    public String getSellerName()
    {
        return sellerName;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public String getReturnPolicy()
    {
        return returnPolicy;
    }

    public String getStock()
    {
        return stock;
    }

    public String getPromo()
    {
        return promo;
    }

    // Has a setter and no getter here, and writeToParcel leaves it out, so a copy made from a
    // parcel always has it null.
    private String zone;

    public void setZone(String zone)
    {
        this.zone = zone;
    }

    // Public list filled and read directly by callers; like zone it is left out of the parcel, so
    // copies rebuilt from a parcel have it null.
    public ArrayList<BadgesInfo> badges;

    // Android looks up this public static field named CREATOR to rebuild beans from a Parcel;
    // createFromParcel hands the parcel to the private constructor and newArray only allocates a
    // null-filled array of the requested size.
    public static final Creator<DynamicProductBean> CREATOR = new Creator<DynamicProductBean>()
    {
        @Override
        public DynamicProductBean createFromParcel(Parcel inParcel)
        {
            return new DynamicProductBean(inParcel);
        }

        @Override
        public DynamicProductBean[] newArray(int size)
        {
            return new DynamicProductBean[size];
        }
    };

    // Returns 0 because the bean holds no file descriptors, so no special contents are reported.
    @Override
    public int describeContents()
    {
        return 0;
    }

    // The order of these writes is the wire format: the private constructor reads an int, 28
    // strings and an int in exactly this sequence, so adding, removing or moving a write here
    // without the same change there shifts every later value onto the wrong field. For example,
    // inserting a string before getBrand would make the constructor store that string as brand and
    // push the brand into category.
    @Override
    public void writeToParcel(Parcel outParcel, int flags)
    {
        outParcel.writeInt(getProductId());
        outParcel.writeString(getBrand());
        outParcel.writeString(getCategory());
        outParcel.writeString(getName());
        outParcel.writeString(getImageUrl());
        outParcel.writeString(getPrice());
        outParcel.writeString(getMrp());
        outParcel.writeString(getDiscount());
        outParcel.writeString(getRating());
        outParcel.writeString(getReviewCount());
        outParcel.writeString(getShipping());
        outParcel.writeString(getStock());
        outParcel.writeString(getColor());
        outParcel.writeString(getSize());
        outParcel.writeString(getDescription());
        outParcel.writeString(getTag());
        outParcel.writeString(getThumbnail());
        outParcel.writeString(getSellerName());
        outParcel.writeString(getWarranty());
        outParcel.writeString(getReturnPolicy());
        outParcel.writeString(getVendorId());
        outParcel.writeString(getDeliveryDate());
        outParcel.writeString(getBadge());
        outParcel.writeString(getShareUrl());
        outParcel.writeString(getSubtitle());
        outParcel.writeString(getOfferText());
        outParcel.writeString(getLabel());
        outParcel.writeString(getPromo());
        outParcel.writeString(getVariant());
        // quantity goes last as an int; the constructor's final readInt depends on it staying
        // after getVariant.
        outParcel.writeInt(getQuantity());
    }

    // Public no-argument constructor for building a bean field by field with the setters; until
    // set, the strings stay null and productId and quantity stay 0.
    public DynamicProductBean()
    {
    }

    // Used only through CREATOR; each read consumes the next value from the parcel, so these calls
    // must stay in the same order as the writes in writeToParcel.
    private DynamicProductBean(Parcel inParcel)
    {
        setProductId(inParcel.readInt());
        setBrand(inParcel.readString());
        setCategory(inParcel.readString());
        setName(inParcel.readString());
        setImageUrl(inParcel.readString());
        setPrice(inParcel.readString());
        setMrp(inParcel.readString());
        setDiscount(inParcel.readString());
        setRating(inParcel.readString());
        setReviewCount(inParcel.readString());
        setShipping(inParcel.readString());
        setStock(inParcel.readString());
        setColor(inParcel.readString());
        setSize(inParcel.readString());
        setDescription(inParcel.readString());
        setTag(inParcel.readString());
        setThumbnail(inParcel.readString());
        setSellerName(inParcel.readString());
        setWarranty(inParcel.readString());
        setReturnPolicy(inParcel.readString());
        setVendorId(inParcel.readString());
        setDeliveryDate(inParcel.readString());
        setBadge(inParcel.readString());
        setShareUrl(inParcel.readString());
        setSubtitle(inParcel.readString());
        setOfferText(inParcel.readString());
        setLabel(inParcel.readString());
        setPromo(inParcel.readString());
        setVariant(inParcel.readString());
        setQuantity(inParcel.readInt());
    }
}
