/*
 * Parcels a set of like counts, discount numbers, time strings, display flags and a
 * string-to-string message map. Scalars are written in a fixed order, then the map, then
 * showLikeButton. The Parcel constructor reads everything in that same order. The map is flattened
 * to its size followed by key/value pairs, so the reader knows how many pairs to take before
 * showLikeButton.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class FriendsLikesInviteCartInfo implements Parcelable {
    public int likesCount;
    public String ruleId;
    public String noOfLikesRequired;
    public int maxDiscountPrice;
    public int discountPerLike;
    public int finalDiscountPercent;
    public String couponExpiryTime;
    public String shareExpiryTime;
    public String inviteStartTime;
    public int displayFeature;
    /**
     * The field starts as an empty map, so writeToParcel can call size() on a fresh instance. If
     * the field is set to null, writeToParcel throws a NullPointerException at that call.
     */
    public Map<String, String> messageObject = new HashMap<>();
    public int showLikeButton;

    public FriendsLikesInviteCartInfo() {

    }

    protected FriendsLikesInviteCartInfo(Parcel in) {
        this.likesCount = in.readInt();
        this.ruleId = in.readString();
        this.noOfLikesRequired = in.readString();
        this.maxDiscountPrice = in.readInt();
        this.discountPerLike = in.readInt();
        this.finalDiscountPercent = in.readInt();
        this.couponExpiryTime = in.readString();
        this.shareExpiryTime = in.readString();
        this.inviteStartTime = in.readString();
        this.displayFeature = in.readInt();

        // The count comes first and tells the loop how many pairs to read. With 2 entries, the
        // reader takes the int 2, then key, value, key, value, and only after that showLikeButton.
        int mapSize = in.readInt();
        // This replaces the map created by the field initialiser. The count is only a capacity
        // hint for HashMap, so a count of 0 still yields a usable empty map.
        this.messageObject = new HashMap<>(mapSize);
        for (int i = 0; i < mapSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.messageObject.put(key, value);
        }
        this.showLikeButton = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.likesCount);
        dest.writeString(this.ruleId);
        dest.writeString(this.noOfLikesRequired);
        dest.writeInt(this.maxDiscountPrice);
        dest.writeInt(this.discountPerLike);
        dest.writeInt(this.finalDiscountPercent);
        dest.writeString(this.couponExpiryTime);
        dest.writeString(this.shareExpiryTime);
        dest.writeString(this.inviteStartTime);
        dest.writeInt(this.displayFeature);
        dest.writeInt(this.messageObject.size());
        // HashMap iteration order is not fixed, so the pair order in the parcel can vary. The
        // reader rebuilds a map, though, so it does not depend on that order.
        for (Map.Entry<String, String> entry : this.messageObject.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeInt(this.showLikeButton);
    }

    public static final Parcelable.Creator<FriendsLikesInviteCartInfo> CREATOR = new Parcelable.Creator<FriendsLikesInviteCartInfo>() {
        @Override
        public FriendsLikesInviteCartInfo createFromParcel(Parcel source) {
            return new FriendsLikesInviteCartInfo(source);
        }

        @Override
        public FriendsLikesInviteCartInfo[] newArray(int size) {
            return new FriendsLikesInviteCartInfo[size];
        }
    };
}
