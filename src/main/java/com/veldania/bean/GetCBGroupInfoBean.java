/*
 * Describes a group: id, count, a flag for showing the count, a name and two image strings.
 * parseList builds one bean per array element from "gid", "count", "show_count", "name", "image"
 * and "m_image". The constructors are private, so parseList and CREATOR are the only ways to
 * obtain an instance. All six fields go through the Parcel in declaration order.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCBGroupInfoBean implements Parcelable {

    public String groupId;
    public int count;
    public boolean showCount;
    public String name;
    private String image;
    private String mImage;

    /**
     * jsonArray must be non-null because length() is called on it directly. The output keeps the
     * input's order and size, and an empty array gives an empty list.
     */
    public static List<GetCBGroupInfoBean> parseList(JSONArray jsonArray) {
        List<GetCBGroupInfoBean> cbGroupInfoBeanList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            GetCBGroupInfoBean cbGroupInfoBean = new GetCBGroupInfoBean();
            JSONObject jsonObject = JsonUtils.optJsonObjectAt(i, jsonArray);
            cbGroupInfoBean.groupId = JsonUtils.optString("gid", jsonObject);
            cbGroupInfoBean.count = JsonUtils.optInt("count", jsonObject);
            cbGroupInfoBean.showCount = JsonUtils.optBoolean("show_count", jsonObject);
            cbGroupInfoBean.name = JsonUtils.optString("name", jsonObject);
            cbGroupInfoBean.image = JsonUtils.optString("image", jsonObject);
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
        dest.writeInt(this.count);
        // Written as 1 or 0; the Parcel constructor treats any non-zero byte as true.
        dest.writeByte(this.showCount ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.mImage);
    }

    private GetCBGroupInfoBean(Parcel in) {
        this.groupId = in.readString();
        this.count = in.readInt();
        this.showCount = in.readByte() != 0;
        this.name = in.readString();
        this.image = in.readString();
        this.mImage = in.readString();
    }

    public static final Creator<GetCBGroupInfoBean> CREATOR = new Creator<GetCBGroupInfoBean>() {
        @Override
        public GetCBGroupInfoBean createFromParcel(Parcel source) {
            return new GetCBGroupInfoBean(source);
        }

        @Override
        public GetCBGroupInfoBean[] newArray(int size) {
            return new GetCBGroupInfoBean[size];
        }
    };

    private GetCBGroupInfoBean() {
    }
}
