/*
 * Holds product detail values in plain fields with setters and getters; it is not Parcelable.
 * Shipping and seller are nested objects rather than strings: both extend BaseValue, which stores
 * a key and a value fixed at construction. ShippingInfo adds method, cost and eta, set once by its
 * constructor.
 */
package com.veldania.bean.home;

@SuppressWarnings({"unused","JavaDoc"})
public class ProductDetail
{
    private String title;
    // Kept as a String here, while DynamicProductBean stores productId as an int.
    private String productId;
    private String imageUrl;
    private String brand;
    private String vendorId;
    private String price;
    private String mrp;
    // A ShippingInfo object, so callers read its key, method and cost through that object rather
    // than from this class.
    private ShippingInfo shipping;
    private SellerInfo seller;
    private String discount;
    private String stock;
    private String link;
    private String rating;
    private String reviewCount;
    private String size;
    private String color;
    private String warranty;
    private String description;
    private String tag;
    private String returnPolicy;
    private String deliveryDate;
    private String badge;
    private String shareUrl;
    // Public field with no setter or getter, read and written directly by callers.
    public String subtitle;
    private String label;
    private String promo;
    private String variant;
    private String thumbnail;

    // Setters here store the given value as is, with no checks, so null or empty strings pass
    // through unchanged.
    public void setPromo(String promo)
    {
        this.promo = promo;
    }

    public void setBadge(String badge)
    {
        this.badge = badge;
    }

    public void setDeliveryDate(String deliveryDate)
    {
        this.deliveryDate = deliveryDate;
    }

    public void setMrp(String mrp)
    {
        this.mrp = mrp;
    }

    public void setDiscount(String discount)
    {
        this.discount = discount;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setBrand(String brand)
    {
        this.brand = brand;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    public void setRating(String rating)
    {
        this.rating = rating;
    }

    public void setWarranty(String warranty)
    {
        this.warranty = warranty;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setLink(String link)
    {
        this.link = link;
    }

    public void setShipping(ShippingInfo shipping)
    {
        this.shipping = shipping;
    }

    public void setReviewCount(String reviewCount)
    {
        this.reviewCount = reviewCount;
    }

    public void setStock(String stock)
    {
        this.stock = stock;
    }

    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public void setReturnPolicy(String returnPolicy)
    {
        this.returnPolicy = returnPolicy;
    }

    public void setVendorId(String vendorId)
    {
        this.vendorId = vendorId;
    }

    public void setSeller(SellerInfo seller)
    {
        this.seller = seller;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public void setShareUrl(String shareUrl)
    {
        this.shareUrl = shareUrl;
    }

    public void setVariant(String variant)
    {
        this.variant = variant;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public String getLabel()
    {
        return label;
    }

    public SellerInfo getSeller()
    {
        return seller;
    }

    public String getTitle()
    {
        return title;
    }

    public String getShareUrl()
    {
        return shareUrl;
    }

    public String getVariant()
    {
        return variant;
    }

    public String getPromo()
    {
        return promo;
    }

    public String getBadge()
    {
        return badge;
    }

    public String getDiscount()
    {
        return discount;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getColor()
    {
        return color;
    }

    public String getRating()
    {
        return rating;
    }

    public String getWarranty()
    {
        return warranty;
    }

    public String getLink()
    {
        return link;
    }

    public ShippingInfo getShipping()
    {
        return shipping;
    }

    public String getReviewCount()
    {
        return reviewCount;
    }

    // Adds no members to BaseValue; being its own type, it keeps seller and shipping values from
    // being swapped between the two fields.
    public static class SellerInfo extends BaseValue
    {
        public SellerInfo(String key, String value)
        {
            super(key, value);
        }
    }

    // Extends the key and value pair with shipping method, cost and eta; getters exist for method
    // and cost.
    public static class ShippingInfo extends BaseValue
    {
        String method;
        String cost;
        String eta;

        public ShippingInfo(String key, String value,
                            String method, String cost, String eta)
        {
            // super must run first, as Java requires, so key and value are stored before the three
            // extra fields are set.
            super(key, value);
            setMethod(method);
            setCost(cost);
            setEta(eta);
        }

        public String getMethod()
        {
            return method;
        }

        public String getCost()
        {
            return cost;
        }

        /**
         * Package-private, so code outside com.veldania.bean.home cannot change method, eta or
         * cost once the object is built.
         */
        void setMethod(String method)
        {
            this.method = method;
        }

        void setEta(String eta)
        {
            this.eta = eta;
        }

        void setCost(String cost)
        {
            this.cost = cost;
        }
    }

    // Package-private base for SellerInfo and ShippingInfo; outside the package the type cannot be
    // named, but getKey is public and can still be called on the public subclasses.
    static class BaseValue
    {
        private String key;
        private String value;

        /**
         * Package-private constructor, reachable only from the nested subclasses and this package;
         * both fields are set once here and no setter changes them afterwards.
         */
        BaseValue(String key, String value)
        {
            this.key = key;
            this.value = value;
        }

        public String getKey()
        {
            return key;
        }
    }
}
