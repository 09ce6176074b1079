/*
 * Describes one product line in a cart: identity, quantities, prices, variants, images,
 * promotions, seller and delivery data, plus a free-form JSON extras object. An instance can be
 * built empty with default values, copied field by field from another instance, or rebuilt from a
 * Parcel through CREATOR. writeToParcel and the Parcel constructor share one fixed field sequence,
 * ending with extras as a JSON string. CartBean stores its product list as a typed list of this
 * class, so CartBean's reader relies on this CREATOR.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.PDP.CategoryInfo;
import com.veldania.bean.pdp.ProductInfoBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CartProductBean implements Parcelable {

    public String productId;
    public String sku;
    public String title;
    public String brand;
    /**
     * quantity 1 and selectedQty "1" are the defaults for a newly built line; both are overwritten
     * when reading from a Parcel or copying.
     */
    public int quantity = 1;
    public String selectedQty = "1";
    public String imageUrl;
    public int price;
    /**
     * variantId and bulkDiscount start null and are written even when null, since writeString and
     * writeParcelable both accept null.
     */
    public String variantId = null;
    public BulkDiscountBean bulkDiscount = null;
    public WholesaleBean wholesale;
    public int stock;
    public CartProductVariantBean variant;
    public ArrayList<CartProductVariantBean> variants;
    public int mrp;
    public int discountPercent;
    public List<Price> prices = new ArrayList<>();
    public int offerPrice;
    public int couponDiscount;
    public String color = "";
    public int maxOrder;
    public List<ImageBean> images = new ArrayList<>();
    public HashMap<String, Collection<String>> attributes = new HashMap<>();
    public boolean isGift = false;
    public Messages productMessages;
    public CartProductMessageBean productMessage;
    public String deliveryDate;
    public JSONObject extras;
    public boolean isCancelable = false;
    public boolean isReturnable = false;
    /**
     * sellerId starts at -1 with the no-arg constructor; copying and unparcelling replace it.
     */
    public int sellerId = -1;
    public Promotion promotion;
    public boolean isSelected = false;
    public int weight;
    public String shippingNote;
    public int warrantyMonths = 0;
    public String sellerName;
    public boolean isTaxable;
    public ProductInfoBean productInfo;
    public int sortOrder = 0;
    public int orderLimit;
    public CategoryInfo categoryInfo;
    public int deliveryTime;
    public String returnPolicy;
    public boolean isNew;
    public boolean isFeatured;
    public int discountAmount;
    public String badge;
    public int stockStatus;
    public String slug;
    public int viewCount;
    public int minQuantity;
    public int sellingPrice;
    public int variantCount;
    /**
     * updating and movedToWishlist are not parcelled, so a line rebuilt from a Parcel has both
     * false.
     */
    public boolean updating;
    public boolean movedToWishlist;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the same order the Parcel constructor reads them. extras goes last as a
     * string because JSONObject is not Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
        dest.writeString(this.sku);
        dest.writeString(this.title);
        dest.writeString(this.brand);
        dest.writeInt(this.quantity);
        dest.writeString(this.selectedQty);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.price);
        dest.writeString(this.variantId);
        // writeParcelable stores the class name first, so the reader can resolve it through
        // BulkDiscountBean's class loader.
        dest.writeParcelable(this.bulkDiscount, flags);
        dest.writeParcelable(this.wholesale, flags);
        dest.writeInt(this.stock);
        dest.writeParcelable(this.variant, flags);
        // The single selected variant goes through writeParcelable, while the variants list goes
        // through writeTypedList and is read back with the element CREATOR.
        dest.writeTypedList(this.variants);
        dest.writeInt(this.mrp);
        dest.writeInt(this.discountPercent);
        dest.writeTypedList(this.prices);
        dest.writeInt(this.offerPrice);
        dest.writeInt(this.couponDiscount);
        dest.writeString(this.color);
        dest.writeInt(this.maxOrder);
        dest.writeTypedList(this.images);
        // attributes travels by Java serialization, so the HashMap and its collections must be
        // Serializable or the write fails.
        dest.writeSerializable(this.attributes);
        dest.writeByte(this.isGift ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.productMessages, flags);
        dest.writeParcelable(this.productMessage, flags);
        dest.writeString(this.deliveryDate);
        dest.writeByte(this.isCancelable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isReturnable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sellerId);
        dest.writeParcelable(this.promotion, flags);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.weight);
        dest.writeString(this.shippingNote);
        dest.writeInt(this.warrantyMonths);
        dest.writeString(this.sellerName);
        dest.writeByte(this.isTaxable ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.productInfo, flags);
        dest.writeInt(this.sortOrder);
        dest.writeInt(this.orderLimit);
        dest.writeParcelable(this.categoryInfo, flags);
        dest.writeInt(this.deliveryTime);
        dest.writeString(this.returnPolicy);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFeatured ? (byte) 1 : (byte) 0);
        dest.writeInt(this.discountAmount);
        dest.writeString(this.badge);
        dest.writeInt(this.stockStatus);
        dest.writeString(this.slug);
        dest.writeInt(this.viewCount);
        dest.writeInt(this.minQuantity);
        dest.writeInt(this.sellingPrice);
        dest.writeInt(this.variantCount);
        // A null extras is written as an empty string, which the reader cannot parse and turns
        // into an empty JSONObject. Null extras therefore come back as {} after a round trip.
        dest.writeString(this.extras != null ? this.extras.toString() : "");
    }

    public CartProductBean() {
    }

    /**
     * Makes a shallow copy: scalars and strings are copied, but lists, the attributes map, extras
     * and every nested bean are shared with the source. Mutating one instance's prices or images
     * therefore changes the other's. updating and movedToWishlist are not copied and stay false.
     */
    public CartProductBean(CartProductBean item) {
        productId = item.productId;
        sku = item.sku;
        title = item.title;
        brand = item.brand;
        quantity = item.quantity;
        selectedQty = item.selectedQty;
        imageUrl = item.imageUrl;
        price = item.price;
        variantId = item.variantId;
        bulkDiscount = item.bulkDiscount;
        wholesale = item.wholesale;
        stock = item.stock;
        variant = item.variant;
        variants = item.variants;
        mrp = item.mrp;
        discountPercent = item.discountPercent;
        // prices and images take the source's list objects, replacing the fresh empty lists from
        // the field initialisers.
        prices = item.prices;
        offerPrice = item.offerPrice;
        couponDiscount = item.couponDiscount;
        color = item.color;
        maxOrder = item.maxOrder;
        images = item.images;
        attributes = item.attributes;
        isGift = item.isGift;
        productMessages = item.productMessages;
        productMessage = item.productMessage;
        deliveryDate = item.deliveryDate;
        extras = item.extras;
        isCancelable = item.isCancelable;
        isReturnable = item.isReturnable;
        sellerId = item.sellerId;
        promotion = item.promotion;
        isSelected = item.isSelected;
        weight = item.weight;
        shippingNote = item.shippingNote;
        warrantyMonths = item.warrantyMonths;
        sellerName = item.sellerName;
        isTaxable = item.isTaxable;
        productInfo = item.productInfo;
        sortOrder = item.sortOrder;
        orderLimit = item.orderLimit;
        categoryInfo = item.categoryInfo;
        deliveryTime = item.deliveryTime;
        returnPolicy = item.returnPolicy;
        isNew = item.isNew;
        isFeatured = item.isFeatured;
        discountAmount = item.discountAmount;
        badge = item.badge;
        stockStatus = item.stockStatus;
        slug = item.slug;
        viewCount = item.viewCount;
        minQuantity = item.minQuantity;
        sellingPrice = item.sellingPrice;
        variantCount = item.variantCount;
    }

    /**
     * Field initialisers run first, then every field is overwritten from the Parcel in
     * writeToParcel's order. Only fields that are not parcelled keep their initial values.
     */
    protected CartProductBean(Parcel in) {
        this.productId = in.readString();
        this.sku = in.readString();
        this.title = in.readString();
        this.brand = in.readString();
        this.quantity = in.readInt();
        this.selectedQty = in.readString();
        this.imageUrl = in.readString();
        this.price = in.readInt();
        this.variantId = in.readString();
        this.bulkDiscount = in.readParcelable(BulkDiscountBean.class.getClassLoader());
        this.wholesale = in.readParcelable(WholesaleBean.class.getClassLoader());
        this.stock = in.readInt();
        this.variant = in.readParcelable(CartProductVariantBean.class.getClassLoader());
        // Lists are rebuilt with the element CREATOR because writeTypedList stores no class names.
        this.variants = in.createTypedArrayList(CartProductVariantBean.CREATOR);
        this.mrp = in.readInt();
        this.discountPercent = in.readInt();
        this.prices = in.createTypedArrayList(Price.CREATOR);
        this.offerPrice = in.readInt();
        this.couponDiscount = in.readInt();
        this.color = in.readString();
        this.maxOrder = in.readInt();
        this.images = in.createTypedArrayList(ImageBean.CREATOR);
        // This is an unchecked cast of the serialized map; a stream holding any other type throws
        // ClassCastException here.
        this.attributes = (HashMap<String, Collection<String>>) in.readSerializable();
        this.isGift = in.readByte() != 0;
        this.productMessages = in.readParcelable(Messages.class.getClassLoader());
        this.productMessage = in.readParcelable(CartProductMessageBean.class.getClassLoader());
        this.deliveryDate = in.readString();
        this.isCancelable = in.readByte() != 0;
        this.isReturnable = in.readByte() != 0;
        this.sellerId = in.readInt();
        this.promotion = in.readParcelable(Promotion.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
        this.weight = in.readInt();
        this.shippingNote = in.readString();
        this.warrantyMonths = in.readInt();
        this.sellerName = in.readString();
        this.isTaxable = in.readByte() != 0;
        this.productInfo = in.readParcelable(ProductInfoBean.class.getClassLoader());
        this.sortOrder = in.readInt();
        this.orderLimit = in.readInt();
        this.categoryInfo = in.readParcelable(CategoryInfo.class.getClassLoader());
        this.deliveryTime = in.readInt();
        this.returnPolicy = in.readString();
        this.isNew = in.readByte() != 0;
        this.isFeatured = in.readByte() != 0;
        this.discountAmount = in.readInt();
        this.badge = in.readString();
        this.stockStatus = in.readInt();
        this.slug = in.readString();
        this.viewCount = in.readInt();
        this.minQuantity = in.readInt();
        this.sellingPrice = in.readInt();
        this.variantCount = in.readInt();

        // readString consumes the extras string whatever happens next. If parsing fails for any
        // reason, for example on the empty string written for null extras, extras becomes an empty
        // JSONObject and the exception does not propagate.
        try {
            this.extras = new JSONObject(in.readString());
        } catch (Exception e) {
            this.extras = new JSONObject();
        }
    }

    /**
     * CartBean passes this CREATOR to createTypedArrayList to rebuild its products list.
     */
    public static final Creator<CartProductBean> CREATOR = new Creator<CartProductBean>() {
        @Override
        public CartProductBean createFromParcel(Parcel source) {
            return new CartProductBean(source);
        }

        @Override
        public CartProductBean[] newArray(int size) {
            return new CartProductBean[size];
        }
    };
}
