/*
 * Represents one entry of a bucks activity log parsed from a JSON response, and carries it through
 * Parcels. parseList makes one bean per element of "user_log". It converts amount and balance from
 * strings, the timestamp with Long.parseLong and "expire_on" as a yyyy-MM-dd date. Each bean gets
 * its own list parsed from the shared "group_data" array. writeToParcel and the Parcel constructor
 * carry fourteen fields in the same order; groupDataList is not among them.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.NumberUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CluesBucksBean implements Parcelable {

    private String changeId;
    private String action;
    private String orderPaymentHistory;
    private String refChangeId;
    private String name;
    private String typeId;
    private boolean isPartial;
    private int balance;
    public String orderId;
    public String groupId;
    public long timestamp;
    public int amount;
    public String reasonDesc;
    public Date expireOn;
    /**
     * The field initializer runs in every constructor, so a bean rebuilt from a Parcel, which does
     * not carry this list, has an empty list.
     */
    public List<GroupData> groupDataList = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.changeId);
        dest.writeString(this.action);
        dest.writeString(this.typeId);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.amount);
        dest.writeString(this.reasonDesc);
        dest.writeInt(this.balance);
        // A null expiry is written as -1, and the Parcel constructor turns -1 back into null.
        dest.writeLong(this.expireOn != null ? this.expireOn.getTime() : -1);
        dest.writeString(this.orderPaymentHistory);
        dest.writeString(this.refChangeId);
        dest.writeString(this.name);
        // The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        dest.writeByte(this.isPartial ? (byte) 1 : (byte) 0);
        dest.writeString(this.orderId);
        dest.writeString(this.groupId);
    }

    /**
     * Private, so instances come only from parseList or CREATOR.
     */
    private CluesBucksBean() {
    }

    private CluesBucksBean(Parcel in) {
        this.changeId = in.readString();
        this.action = in.readString();
        this.typeId = in.readString();
        this.timestamp = in.readLong();
        this.amount = in.readInt();
        this.reasonDesc = in.readString();
        this.balance = in.readInt();
        long tmpExpireOn = in.readLong();
        this.expireOn = tmpExpireOn == -1 ? null : new Date(tmpExpireOn);
        this.orderPaymentHistory = in.readString();
        this.refChangeId = in.readString();
        this.name = in.readString();
        this.isPartial = in.readByte() != 0;
        this.orderId = in.readString();
        this.groupId = in.readString();
    }

    public static final Parcelable.Creator<CluesBucksBean> CREATOR = new Parcelable.Creator<CluesBucksBean>() {
        public CluesBucksBean createFromParcel(Parcel source) {
            return new CluesBucksBean(source);
        }

        public CluesBucksBean[] newArray(int size) {
            return new CluesBucksBean[size];
        }
    };

    /**
     * When getJsonArray gives null for "user_log", the loop is skipped and an empty list is
     * returned.
     */
    public static List<CluesBucksBean> parseList(JSONObject jsonObject) throws JSONException {
        JSONArray jUserLogArray = JsonUtils.getJsonArray("user_log", jsonObject);
        JSONArray jSearchProductArray = JsonUtils.getJsonArray("group_data", jsonObject);
        List<CluesBucksBean> cluesBucksBeanList = new ArrayList<>();
        if (jUserLogArray != null) {
            for (int i = 0; i < jUserLogArray.length(); i++) {
                CluesBucksBean cluesBucksBean = new CluesBucksBean();
                JSONObject jUserLog = JsonUtils.optJsonObjectAt(i, jUserLogArray);
                cluesBucksBean.action = JsonUtils.optString("action", jUserLog);
                cluesBucksBean.amount = NumberUtils.parseIntOrZero(JsonUtils.optString("amount", jUserLog));
                cluesBucksBean.balance = NumberUtils.parseIntOrZero(JsonUtils.optString("balance", jUserLog));
                cluesBucksBean.changeId = JsonUtils.optString("change_id", jUserLog);
                cluesBucksBean.typeId = JsonUtils.optString("type_id", jUserLog);
                cluesBucksBean.isPartial = JsonUtils.optYesNo("is_partial", jUserLog);
                cluesBucksBean.orderId = JsonUtils.optString("order_id", jUserLog);
                cluesBucksBean.groupId = JsonUtils.optString("gid", jUserLog);
                // A missing or non-numeric timestamp makes parseLong throw. The exception is
                // printed and timestamp keeps its default of 0.
                try {
                    cluesBucksBean.timestamp = Long.parseLong(JsonUtils.optString("timestamp", jUserLog));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cluesBucksBean.reasonDesc = JsonUtils.optString("reason_desc", jUserLog);
                // A fixed locale keeps date parsing the same on every device. An empty
                // "expire_on", or one that fails to parse, leaves expireOn null.
                DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
                try {
                    String expOnStr = JsonUtils.optString("expire_on", jUserLog);
                    if (AppUtils2.isNotEmpty(expOnStr)) {
                        Date expOn = targetFormat.parse(expOnStr);
                        cluesBucksBean.expireOn = expOn;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                cluesBucksBean.refChangeId = JsonUtils.optString("ref_change_id", jUserLog);
                cluesBucksBean.orderPaymentHistory = JsonUtils.optString("order_payment_history", jUserLog);
                cluesBucksBean.name = JsonUtils.optString("name", jUserLog);
                // Every entry parses the same group_data array again, so each bean holds a
                // separate list with identical contents.
                cluesBucksBean.groupDataList = GroupData.parseList(jSearchProductArray);
                cluesBucksBeanList.add(cluesBucksBean);
            }
        }
        return cluesBucksBeanList;
    }
}
