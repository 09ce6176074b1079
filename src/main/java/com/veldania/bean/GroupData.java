/*
 * Keeps a group id and an image string for each element of a JSON array. parseList maps each
 * element to one instance by reading "gid" and "m_image". CluesBucksBean.parseList calls it once
 * per log entry, so every log bean gets its own copy of these objects. Both fields travel through
 * the Parcel in the order groupId, then mImage.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupData implements Parcelable {

    public String groupId;
    public String mImage;

    /**
     * jsonArray must be non-null since length() is called on it directly. An empty array gives an
     * empty list, and the order follows the array.
     */
    public static List<GroupData> parseList(JSONArray jsonArray) {
        List<GroupData> cbGroupInfoBeanList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            GroupData cbGroupInfoBean = new GroupData();
            JSONObject jsonObject = JsonUtils.optJsonObjectAt(i, jsonArray);
            cbGroupInfoBean.groupId = JsonUtils.optString("gid", jsonObject);
            cbGroupInfoBean.mImage = JsonUtils.optString("m_image", jsonObject);
            cbGroupInfoBeanList.add(cbGroupInfoBean);
        }
        return cbGroupInfoBeanList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.mImage);
    }

    private GroupData() {
    }

    private GroupData(Parcel in) {
        this.groupId = in.readString();
        this.mImage = in.readString();
    }

    public static final Creator<GroupData> CREATOR = new Creator<GroupData>() {
        @Override
        public GroupData createFromParcel(Parcel source) {
            return new GroupData(source);
        }

        @Override
        public GroupData[] newArray(int size) {
            return new GroupData[size];
        }
    };
}
