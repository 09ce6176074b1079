/*
 * Holds the shipping charge for a product and the user context it was computed for, built either
 * from a JSONObject or from a Parcel. The JSON constructor fills every field through JsonUtils
 * with a fallback value. writeToParcel and the Parcel constructor carry the four ints and ten
 * strings in one interleaved order.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.JsonUtils;

import org.json.JSONObject;

public class ShippingChargeBean implements Parcelable {

    /**
     * The amounts are whole ints. A bean from the empty constructor has 0 in each of these and
     * null in every string field.
     */
    public int perProductShippingAmount, totalShippingAmount, shippingDeltaAmount,
    perProductPrevShippingAmount;
    public String shippingDeltaType,changeInShipping, productId, qty, userPincode, userZone, userId, userEmailId, userSegment, shippingDiscountReason;

    public ShippingChargeBean() {
    }

    public ShippingChargeBean(JSONObject object) {
        // The keys mix snake_case and camelCase, for example total_shipping_amt but
        // perProductPrevShippingAmount, and each must match the response exactly. Each call passes
        // a fallback of 0 or an empty string.
        perProductShippingAmount = JsonUtils.optInt("per_product_shipping_amt", object, 0);
        totalShippingAmount = JsonUtils.optInt("total_shipping_amt", object, 0);
        shippingDeltaAmount = JsonUtils.optInt("shipping_delta_amount", object, 0);
        shippingDeltaType = JsonUtils.optString("shippingDeltaType", object, "");
        perProductPrevShippingAmount = JsonUtils.optInt("perProductPrevShippingAmount", object, 0);
        changeInShipping = JsonUtils.optString("changeInShipping", object, "");
        productId = JsonUtils.optString("productId", object, "");
        // qty is read with optString, not optInt, so it stays text in this class.
        qty = JsonUtils.optString("qty", object, "");
        userPincode = JsonUtils.optString("userPincode", object, "");
        userZone = JsonUtils.optString("userZone", object, "");
        userId = JsonUtils.optString("userId", object, "");
        userEmailId = JsonUtils.optString("userEmailId", object, "");
        userSegment = JsonUtils.optString("user_segment", object, "");
        shippingDiscountReason = JsonUtils.optString("shipping_discount_reason", object, "");
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order mixes types: shippingDeltaType, a string, sits between shippingDeltaAmount and
        // perProductPrevShippingAmount. The Parcel constructor must read it at that same place, or
        // every later field is misread.
        dest.writeInt(this.perProductShippingAmount);
        dest.writeInt(this.totalShippingAmount);
        dest.writeInt(this.shippingDeltaAmount);
        dest.writeString(this.shippingDeltaType);
        dest.writeInt(this.perProductPrevShippingAmount);
        dest.writeString(this.changeInShipping);
        dest.writeString(this.productId);
        dest.writeString(this.qty);
        dest.writeString(this.userPincode);
        dest.writeString(this.userZone);
        dest.writeString(this.userId);
        dest.writeString(this.userEmailId);
        dest.writeString(this.userSegment);
        dest.writeString(this.shippingDiscountReason);
    }

    protected ShippingChargeBean(Parcel in) {
        this.perProductShippingAmount = in.readInt();
        this.totalShippingAmount = in.readInt();
        this.shippingDeltaAmount = in.readInt();
        this.shippingDeltaType = in.readString();
        this.perProductPrevShippingAmount = in.readInt();
        this.changeInShipping = in.readString();
        this.productId = in.readString();
        this.qty = in.readString();
        this.userPincode = in.readString();
        this.userZone = in.readString();
        this.userId = in.readString();
        this.userEmailId = in.readString();
        this.userSegment = in.readString();
        this.shippingDiscountReason = in.readString();
    }

    public static final Creator<ShippingChargeBean> CREATOR = new Creator<ShippingChargeBean>() {
        @Override
        public ShippingChargeBean createFromParcel(Parcel source) {
            return new ShippingChargeBean(source);
        }

        @Override
        public ShippingChargeBean[] newArray(int size) {
            return new ShippingChargeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
