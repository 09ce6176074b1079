/*
 * Turns a JSON array of return summaries into ReturnItemBean objects and carries each one between
 * Android components as a Parcelable. parseList reads the required fields strictly, formats the
 * timestamp (in seconds) into a display date and joins product options into one text.
 * writeToParcel and the private Parcel constructor must handle fields in the same order.
 */
package com.veldania.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnItemBean implements Parcelable {
    public String orderId;
    public String returnId;
    public String returnDate;
    /**
     * Seconds since the epoch as sent by the server; returnDate is derived from it.
     */
    public long timestamp;
    public String status;
    private String productId;
    private String itemId;
    public String productName;
    public String imagePath;
    public String amount;
    private String reservedText;
    public String statusText;
    public boolean cancelReturnLink;
    public boolean uploadTrackLink;
    /**
     * Options joined as "name: variant" with " | " between them; null when the item has no
     * options.
     */
    public String optionsText;
    /**
     * parseList leaves this false.
     */
    public boolean enabled;

    /**
     * A null array gives an empty list. Every field before product_options is read with throwing
     * getters, so one element that lacks any of them, or has a non-numeric timestamp, aborts the
     * whole call and no items are returned. imagePath is the first entry of
     * product_image.image_path.
     */
    public static List<ReturnItemBean> parseList(JSONArray returnList) throws JSONException {
        List<ReturnItemBean> items = new ArrayList<>();
        if (returnList != null) {
            for (int i = 0; i < returnList.length(); i++) {
                ReturnItemBean returnItemBean = new ReturnItemBean();
                returnItemBean.orderId = returnList.getJSONObject(i).getString("order_id");
                returnItemBean.productId = returnList.getJSONObject(i).getString("product_id");
                returnItemBean.returnId = returnList.getJSONObject(i).getString("return_id");
                returnItemBean.amount = returnList.getJSONObject(i).getString("amount");
                returnItemBean.itemId = returnList.getJSONObject(i).getString("item_id");
                returnItemBean.productName = returnList.getJSONObject(i).getString("product");
                returnItemBean.imagePath = returnList.getJSONObject(i).getJSONObject("product_image").getJSONArray("image_path").getString(0);
                returnItemBean.timestamp = Long.parseLong(returnList.getJSONObject(i).getString("timestamp"));
                returnItemBean.status = returnList.getJSONObject(i).getString("status");
                returnItemBean.statusText = returnList.getJSONObject(i).getString("status_text");
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
                // Seconds are scaled by 1000 to the milliseconds Date expects and formatted
                // without the time of day.
                returnItemBean.returnDate = sdf.format(new Date(returnItemBean.timestamp*1000));
                // Each link flag is true only for "Y" in any case.
                returnItemBean.cancelReturnLink = "Y".equalsIgnoreCase(returnList.getJSONObject(i).getString("cancel_return_link"));
                returnItemBean.uploadTrackLink = "Y".equalsIgnoreCase(returnList.getJSONObject(i).getString("upload_track_link"));

                // Option errors are caught here, so a malformed option list is logged and the item
                // is still added, possibly with partial optionsText.
                try {
                    JSONArray itemOptions = JsonUtils.getJsonArray("product_options", returnList.getJSONObject(i));
                    if (itemOptions != null) {
                        for (int o = 0; o < itemOptions.length(); o++) {
                            JSONObject optionObject = JsonUtils.optJsonObjectAt(itemOptions, o);
                            if (optionObject != null) {
                                // The first option starts the text and later ones are appended
                                // after " | ", so Color/Red then Size/M gives "Color: Red | Size:
                                // M".
                                if (AppUtils2.isNotEmpty(returnItemBean.optionsText)) {
                                    returnItemBean.optionsText += (" | " + (JsonUtils.optString("option_name", optionObject) + ": " + JsonUtils.optString("variant_name", optionObject)));
                                } else {
                                    returnItemBean.optionsText = (JsonUtils.optString("option_name", optionObject) + ": " + JsonUtils.optString("variant_name", optionObject));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                items.add(returnItemBean);
            }
        }
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(returnId);
        dest.writeString(returnDate);
        dest.writeLong(timestamp);
        dest.writeString(status);
        dest.writeString(productId);
        dest.writeString(itemId);
        dest.writeString(productName);
        dest.writeString(imagePath);
        dest.writeString(amount);
        dest.writeString(reservedText);
        dest.writeString(statusText);
        dest.writeByte((byte) (cancelReturnLink ? 1 : 0));
        dest.writeByte((byte) (uploadTrackLink ? 1 : 0));
        dest.writeString(optionsText);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public ReturnItemBean() {
        cancelReturnLink = false;
        uploadTrackLink = false;
    }

    /**
     * Reads in writeToParcel's order, with booleans as bytes where any non-zero value means true.
     */
    private ReturnItemBean(Parcel in) {
        cancelReturnLink = false;
        uploadTrackLink = false;
        orderId = in.readString();
        returnId = in.readString();
        returnDate = in.readString();
        timestamp = in.readLong();
        status = in.readString();
        productId = in.readString();
        itemId = in.readString();
        productName = in.readString();
        imagePath = in.readString();
        amount = in.readString();
        reservedText = in.readString();
        statusText = in.readString();
        cancelReturnLink = in.readByte() != 0;
        uploadTrackLink = in.readByte() != 0;
        optionsText = in.readString();
        enabled = in.readByte() !=0;
    }

    public static final Creator<ReturnItemBean> CREATOR = new Creator<ReturnItemBean>() {
        @Override
        public ReturnItemBean createFromParcel(Parcel in) {
            return new ReturnItemBean(in);
        }

        @Override
        public ReturnItemBean[] newArray(int size) {
            return new ReturnItemBean[size];
        }
    };
}
