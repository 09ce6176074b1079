/*
 * Represents one entry of a user's return list, parsed from a JSON array and passed between
 * components as a Parcelable. parseData builds one bean per array element, reads the required
 * fields strictly, derives a display date from a timestamp in seconds and joins product options
 * into one line of text. The parcel constructor reads the fields back in the same order
 * writeToParcel writes them.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnItemBean implements Parcelable{
    public String orderId, returnId, placedDate, status, productId, itemId, productName, productImage, amount, action, statusText, variantTxt;
    public long timestamp;
    /**
     * parseData never sets expanded or action, so they stay false and null unless assigned by the
     * caller; they only travel through the parcel.
     */
    public boolean isReturnCancellable = false, isUploadCourier = false, expanded;

    public ReturnItemBean(){
        super();
    }

    /**
     * Field order mirrors writeToParcel, including timestamp as a long between placedDate and
     * status, and each boolean takes one byte.
     */
    protected ReturnItemBean(Parcel in) {
        super();
        this.orderId = in.readString();
        this.returnId = in.readString();
        this.placedDate = in.readString();
        this.timestamp = in.readLong();
        this.status = in.readString();
        this.productId = in.readString();
        this.itemId = in.readString();
        this.productName = in.readString();
        this.productImage = in.readString();
        this.amount = in.readString();
        this.action = in.readString();
        this.statusText = in.readString();
        this.isReturnCancellable = in.readByte() != 0;
        this.isUploadCourier = in.readByte() != 0;
        this.variantTxt = in.readString();
        this.expanded = in.readByte() != 0;
    }

    /**
     * Required keys use getString and getJSONObject, so a missing key in any element throws
     * JSONException and no list is returned. A non-numeric "timestamp" throws
     * NumberFormatException instead. The product image is the first entry of "image_path", so an
     * empty array also throws.
     */
    public static List<ReturnItemBean> parseData(JSONArray orderArray)throws JSONException{
        List<ReturnItemBean> returnList = new ArrayList<>();
        for(int i=0;i<orderArray.length();i++){
            ReturnItemBean returnItem = new ReturnItemBean();
            returnItem.orderId = orderArray.getJSONObject(i).getString("order_id");
            returnItem.productId = orderArray.getJSONObject(i).getString("product_id");
            returnItem.returnId = orderArray.getJSONObject(i).getString("return_id");
            returnItem.amount = orderArray.getJSONObject(i).getString("amount");
            returnItem.itemId = orderArray.getJSONObject(i).getString("item_id");
            returnItem.productName = orderArray.getJSONObject(i).getString("product");
            returnItem.productImage = orderArray.getJSONObject(i).getJSONObject("product_image").getJSONArray("image_path").getString(0);
            returnItem.timestamp = Long.parseLong(orderArray.getJSONObject(i).getString("timestamp"));
            returnItem.status = orderArray.getJSONObject(i).getString("status");
            returnItem.statusText = orderArray.getJSONObject(i).getString("status_text");
            DateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            // timestamp holds seconds, so it is multiplied by 1000 for Date's milliseconds; "1000"
            // becomes 1,000,000 ms. The pattern gives a two-digit day, a short English month and a
            // four-digit year, in the device's default time zone.
            returnItem.placedDate = formatter.format(new Date(returnItem.timestamp * 1000L));
            // Only "Y", in either case, turns a flag on; any other value, including "", leaves it
            // false.
            returnItem.isReturnCancellable = "Y".equalsIgnoreCase(orderArray.getJSONObject(i).getString("cancel_return_link"));
            returnItem.isUploadCourier = "Y".equalsIgnoreCase(orderArray.getJSONObject(i).getString("upload_track_link"));
            // Option parsing is wrapped so that a bad "product_options" entry is logged and the
            // item is still added with whatever text was built so far.
            try{
                JSONArray variantsArray = JsonUtils.getJsonArray("product_options",orderArray.getJSONObject(i));
                if(variantsArray != null){
                    for(int j=0;j<variantsArray.length();j++){
                        JSONObject variantJson = JsonUtils.optJsonObjectAt(variantsArray,j);
                        if(variantJson != null){
                            // Entries are joined as "option: variant" with " | " between them, so
                            // options Color/Red and Size/M give "Color: Red | Size: M". With no
                            // options, variantTxt stays null.
                            if(AppUtils2.isNotEmpty(returnItem.variantTxt))
                                returnItem.variantTxt = returnItem.variantTxt + " | " + JsonUtils.optString("option_name", variantJson) + ": " + JsonUtils.optString("variant_name", variantJson);
                            else
                                returnItem.variantTxt = JsonUtils.optString("option_name", variantJson) + ": " + JsonUtils.optString("variant_name", variantJson);
                        }
                    }
                }
            }catch (Exception e){
                LogUtils.logException(e);
            }
            returnList.add(returnItem);
        }
        return returnList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the parcel constructor's reads.
        dest.writeString(this.orderId);
        dest.writeString(this.returnId);
        dest.writeString(this.placedDate);
        dest.writeLong(this.timestamp);
        dest.writeString(this.status);
        dest.writeString(this.productId);
        dest.writeString(this.itemId);
        dest.writeString(this.productName);
        dest.writeString(this.productImage);
        dest.writeString(this.amount);
        dest.writeString(this.action);
        dest.writeString(this.statusText);
        dest.writeByte(this.isReturnCancellable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUploadCourier ? (byte) 1: (byte) 0);
        dest.writeString(this.variantTxt);
        dest.writeByte(this.expanded ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReturnItemBean> CREATOR = new Parcelable.Creator<ReturnItemBean>() {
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
