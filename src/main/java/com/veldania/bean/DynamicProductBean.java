/*
 * Carries one product tile's data and passes it between components as a Parcel. That data covers
 * ids, banner and link, stock, variant and display name, several price strings, percentage,
 * time-window strings, a zone and badges. The Parcel constructor restores values through the
 * setters, and writeToParcel writes them through the getters. Both use one fixed order: an int
 * followed by 28 strings. CREATOR plugs the constructor into the framework, and getCREATOR exposes
 * that same instance. The badge list has a getter and setter but is not part of the parcel.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.plp.BadgesInfo;

import java.util.ArrayList;

public class DynamicProductBean implements Parcelable {

    private String title;
    /**
     * Unlike DealsBean, group id, object id, width and position are Strings here, as are every
     * price and percentage field, so any numeric use needs parsing by the caller and the parcel
     * carries them with writeString.
     */
    private String group_id;
    private String banner_url;
    private String object_type;
    private String object_id;
    private String width;
    private String display_timer;
    private String link_url;
    private String position;
    private String extra_text;
    private String stock;
    private String stock_status;
    private String variant;
    private String display_name;
    private String product_type;
    /**
     * The four price strings are stored independently; nothing in this class compares them or
     * derives one from another.
     */
    private String product_price;
    private String product_list_price;
    private String product_retail_price;
    private String product_third_price;
    private String percentage;
    private String seo_name;
    /**
     * to_timestamp is declared, read and written before from_timestamp; keep that order in both
     * parcel methods when editing.
     */
    private String to_timestamp;
    private String from_timestamp;
    /**
     * id is the only int field and goes first in the parcel, so readInt must remain the first
     * read.
     */
    private int id;
    private String productZone;
    private String suretyBadge;
    /**
     * product_discount, superPrice, superPercentage and badgesInfo are public, so callers can
     * change them without the setters; the parcel methods still pick up those values because the
     * getters read the same fields.
     */
    public String product_discount;

    public String superPrice;
    public String superPercentage;

    /**
     * Neither written by writeToParcel nor read back, so a copy restored from a Parcel has
     * badgesInfo null regardless of what the sender held.
     */
    public ArrayList<BadgesInfo> badgesInfo;

    public ArrayList<BadgesInfo> getBadgesInfo() {
        return badgesInfo;
    }

    public void setBadgesInfo(ArrayList<BadgesInfo> badgesInfo) {
        this.badgesInfo = badgesInfo;
    }

    public String getProduct_discount() {
        return product_discount;
    }

    public void setProduct_discount(String product_discount) {
        this.product_discount = product_discount;
    }

    /**
     * Returns the same static CREATOR instance, offering the Parcelable factory through a getter.
     */
    public static Creator<DynamicProductBean> getCREATOR() {
        return CREATOR;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getSuperPrice() {
        return superPrice;
    }

    public void setSuperPrice(String superPrice) {
        this.superPrice = superPrice;
    }

    public String getSuperPercentage() {
        return superPercentage;
    }

    public void setSuperPercentage(String superPercentage) {
        this.superPercentage = superPercentage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getDisplay_timer() {
        return display_timer;
    }

    public void setDisplay_timer(String display_timer) {
        this.display_timer = display_timer;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getExtra_text() {
        return extra_text;
    }

    public void setExtra_text(String extra_text) {
        this.extra_text = extra_text;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getStock_status() {
        return stock_status;
    }

    public void setStock_status(String stock_status) {
        this.stock_status = stock_status;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getProduct_list_price() {
        return product_list_price;
    }

    public void setProduct_list_price(String product_list_price) {
        this.product_list_price = product_list_price;
    }

    public String getProduct_retail_price() {
        return product_retail_price;
    }

    public void setProduct_retail_price(String product_retail_price) {
        this.product_retail_price = product_retail_price;
    }

    public String getProduct_third_price() {
        return product_third_price;
    }

    public void setProduct_third_price(String product_third_price) {
        this.product_third_price = product_third_price;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getSeo_name() {
        return seo_name;
    }

    public void setSeo_name(String seo_name) {
        this.seo_name = seo_name;
    }

    public String getFrom_timestamp() {
        return from_timestamp;
    }

    public void setFrom_timestamp(String from_timestamp) {
        this.from_timestamp = from_timestamp;
    }

    public String getTo_timestamp() {
        return to_timestamp;
    }

    public void setTo_timestamp(String to_timestamp) {
        this.to_timestamp = to_timestamp;
    }

    public String getProductZone() {
        return productZone;
    }

    public void setProductZone(String productZone) {
        this.productZone = productZone;
    }

    public String getSuretyBadge() {
        return suretyBadge;
    }

    public void setSuretyBadge(String suretyBadge) {
        this.suretyBadge = suretyBadge;
    }

    public DynamicProductBean() {
    }

    /**
     * Reads an int and then 28 strings, handing each to its setter. The order must match
     * writeToParcel exactly because a Parcel carries no field names. One misplaced read shifts
     * every later string into the wrong field.
     */
    protected DynamicProductBean(Parcel in) {
        // Restoring through setters means a subclass that overrides one of them also changes what
        // an unparcelled object ends up holding.
        this.setId(in.readInt());
        this.setTitle(in.readString());
        this.setGroup_id(in.readString());
        this.setBanner_url(in.readString());
        this.setObject_type(in.readString());
        this.setObject_id(in.readString());
        this.setWidth(in.readString());
        this.setDisplay_timer(in.readString());
        this.setLink_url(in.readString());
        this.setPosition(in.readString());
        this.setExtra_text(in.readString());
        this.setStock(in.readString());
        this.setStock_status(in.readString());
        this.setVariant(in.readString());
        this.setDisplay_name(in.readString());
        this.setProduct_type(in.readString());
        this.setProduct_price(in.readString());
        this.setProduct_list_price(in.readString());
        this.setProduct_retail_price(in.readString());
        this.setProduct_third_price(in.readString());
        this.setPercentage(in.readString());
        this.setSeo_name(in.readString());
        this.setTo_timestamp(in.readString());
        this.setFrom_timestamp(in.readString());
        this.setProductZone(in.readString());
        this.setSuretyBadge(in.readString());
        this.setProduct_discount(in.readString());
        this.setSuperPrice(in.readString());
        this.setSuperPercentage(in.readString());
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getId());
        dest.writeString(this.getTitle());
        dest.writeString(this.getGroup_id());
        dest.writeString(this.getBanner_url());
        dest.writeString(this.getObject_type());
        dest.writeString(this.getObject_id());
        dest.writeString(this.getWidth());
        dest.writeString(this.getDisplay_timer());
        dest.writeString(this.getLink_url());
        dest.writeString(this.getPosition());
        dest.writeString(this.getExtra_text());
        dest.writeString(this.getStock());
        dest.writeString(this.getStock_status());
        dest.writeString(this.getVariant());
        dest.writeString(this.getDisplay_name());
        dest.writeString(this.getProduct_type());
        dest.writeString(this.getProduct_price());
        dest.writeString(this.getProduct_list_price());
        dest.writeString(this.getProduct_retail_price());
        dest.writeString(this.getProduct_third_price());
        dest.writeString(this.getPercentage());
        dest.writeString(this.getSeo_name());
        dest.writeString(this.getTo_timestamp());
        dest.writeString(this.getFrom_timestamp());
        dest.writeString(this.getProductZone());
        dest.writeString(this.getSuretyBadge());
        // The last three writes are the public fields product_discount, superPrice and
        // superPercentage, matching the constructor's final three reads.
        dest.writeString(this.getProduct_discount());
        dest.writeString(this.getSuperPrice());
        dest.writeString(this.getSuperPercentage());
    }

    /**
     * The framework finds this field by name when unmarshalling; newArray supplies typed arrays
     * for list and array reads.
     */
    public static final Parcelable.Creator<DynamicProductBean> CREATOR = new Parcelable.Creator<DynamicProductBean>() {
        @Override
        public DynamicProductBean createFromParcel(Parcel in) {
            return new DynamicProductBean(in);
        }

        @Override
        public DynamicProductBean[] newArray(int size) {
            return new DynamicProductBean[size];
        }
    };
}
