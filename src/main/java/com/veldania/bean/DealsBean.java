/*
 * Holds one deal entry and moves it between Android components as a Parcel. The entry has ids, a
 * title, a banner and link, stock, time-window strings, a layout width and a position. The Parcel
 * constructor must read fields in the same order writeToParcel writes them, because Parcel reads
 * are positional. CREATOR wires that constructor into the framework. getLinkURL is the only method
 * with logic: for one particular title it appends a stored preference value to the link, and
 * otherwise it returns the link unchanged.
 */
package com.veldania.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

public class DealsBean implements Parcelable {

    /**
     * Defaults to 0 and is the one field left out of both writeToParcel and the Parcel
     * constructor, so a copy rebuilt from a Parcel always reads 0 here whatever the sender had
     * set.
     */
    private int isListExpandable = 0;
    private int id;
    private int group_id;
    private int object_id;
    private int width;
    private int position;

    private String title;
    private String banner_url;
    private String object_type;
    private String link_url;
    private String stock;
    /**
     * The from/to timestamps and display_timer are kept as raw Strings; nothing in this class
     * parses or compares them.
     */
    private String from_timestamp;
    private String to_timestamp;
    private String display_timer;
    private String seo_name;
    private String productZone;


    public DealsBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: int id, string title, int group_id, and so
     * on up to productZone. Swapping two reads of the same type silently moves values between
     * fields, and mismatching an int read with a string read shifts every later value.
     */
    protected DealsBean(Parcel in) {
        id = in.readInt();
        title = in.readString();
        group_id = in.readInt();
        banner_url = in.readString();
        object_type = in.readString();
        object_id = in.readInt();
        link_url = in.readString();
        from_timestamp = in.readString();
        to_timestamp = in.readString();
        display_timer = in.readString();
        stock = in.readString();
        width = in.readInt();
        seo_name = in.readString();
        position = in.readInt();
        productZone = in.readString();
    }

    public int isListExpandable() {
        return this.isListExpandable;
    }

    public void setListExpandable(int listExpandable) {
        this.isListExpandable = listExpandable;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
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

    public String getDisplay_timer() {
        return display_timer;
    }

    public void setDisplay_timer(String display_timer) {
        this.display_timer = display_timer;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getSeo_name() {
        return seo_name;
    }

    public void setSeo_name(String seo_name) {
        this.seo_name = seo_name;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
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

    public int getObject_id() {
        return object_id;
    }

    public void setObject_id(int object_id) {
        this.object_id = object_id;
    }

    /**
     * When the title equals the fixed title below, ignoring case, the stored preference is
     * appended as a vid parameter. For example, a link ending "?a=1" with a stored "42" becomes
     * "?a=1&vid=42". If nothing is stored, the default "" yields a trailing "&vid=". Any other
     * title returns link_url untouched.
     */
    public String getLinkURL(Context context) {
        // If title is null, equalsIgnoreCase throws; the catch logs it and control falls through
        // to return the plain link_url.
        try {
            if (title.equalsIgnoreCase("coverfox")) {
                String userId = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                return link_url + "&vid=" + userId;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return link_url;
    }

    public void setLinkURL(String link_url) {
        this.link_url = link_url;
    }

    public String getProductZone() {
        return productZone;
    }

    public void setProductZone(String productZone) {
        this.productZone = productZone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(group_id);
        dest.writeString(banner_url);
        dest.writeString(object_type);
        dest.writeInt(object_id);
        dest.writeString(link_url);
        dest.writeString(from_timestamp);
        dest.writeString(to_timestamp);
        dest.writeString(display_timer);
        dest.writeString(stock);
        dest.writeInt(width);
        dest.writeString(seo_name);
        dest.writeInt(position);
        dest.writeString(productZone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework looks up this static field by name to rebuild instances; newArray supplies
     * typed arrays for array reads.
     */
    public static final Creator<DealsBean> CREATOR = new Creator<DealsBean>() {
        @Override
        public DealsBean createFromParcel(Parcel in) {
            return new DealsBean(in);
        }

        @Override
        public DealsBean[] newArray(int size) {
            return new DealsBean[size];
        }
    };
}
