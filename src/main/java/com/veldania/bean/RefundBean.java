/*
 * Bundles one order's refund context into a Parcelable: ids, user, payment mode, date, a status
 * map, a reasons map, and lists of actions, products and bank names. Unlike the positional beans,
 * writeToParcel puts every field into a Bundle under a string key and writes that Bundle as one
 * value. The constructor reads the Bundle back and looks up each value by the same key. Field
 * order therefore does not matter, but each key string must match exactly between the two methods.
 */
package com.veldania.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import com.veldania.bean.myaccount.BankNamesBean;

public class RefundBean implements Parcelable {
    /**
     * None of these strings has a default, so a bean from the no-arg constructor returns null from
     * every getter.
     */
    String orderId, userId, paymentId, userName, date, paymentMode;
    HashMap<String, ArrayList<RefundReasonsBean>> reasonsMap;
    HashMap<String, String> statusBucketMap;
    ArrayList<RefundActionBean> actions;
    ArrayList<RefundProductBean> products;
    ArrayList<BankNamesBean> bankList;
    public static final Creator<RefundBean> CREATOR = new RefundBeanCreator();

    protected RefundBean(Parcel in) {
        // Passing this class's loader lets the Bundle resolve the nested Parcelable types in the
        // lists when it unpacks them.
        Bundle bundle = in.readBundle(RefundBean.class.getClassLoader());
        // A key missing from the Bundle yields null, so a misspelled key leaves the field null
        // instead of failing.
        setOrderId(bundle.getString("OrderId"));
        setPaymentId(bundle.getString("payment_id"));
        setUserId(bundle.getString("user_id"));
        setUserName(bundle.getString("user_name"));
        setPaymentMode(bundle.getString("payment_mode"));
        setDate(bundle.getString("date"));
        // The cast is unchecked, so the value is whatever object writeToParcel stored under this
        // key.
        setStatusBucketMap((HashMap<String, String>) bundle.getSerializable("StatusBucketMap"));
        bankList = bundle.getParcelableArrayList("BankList");
        // Products travel under the key "names", which writeToParcel also uses, and the two must
        // stay in step.
        products = bundle.getParcelableArrayList("names");
        actions = bundle.getParcelableArrayList("Actions");
        setReasonsMap((HashMap<String, ArrayList<RefundReasonsBean>>) bundle.getSerializable("ReasonsMap"));
    }

    public RefundBean() {

    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setBankList(ArrayList<BankNamesBean> bankList) {
        this.bankList = bankList;
    }

    public void setReasonsMap(HashMap<String, ArrayList<RefundReasonsBean>> reasonsMap) {
        this.reasonsMap = reasonsMap;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setProducts(ArrayList<RefundProductBean> products) {
        this.products = products;
    }

    public void setStatusBucketMap(HashMap<String, String> statusBucketMap) {
        this.statusBucketMap = statusBucketMap;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setActions(ArrayList<RefundActionBean> actions) {
        this.actions = actions;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public ArrayList<BankNamesBean> getBankList() {
        return bankList;
    }

    public ArrayList<RefundProductBean> getProducts() {
        return products;
    }

    public ArrayList<RefundActionBean> getActions() {
        return actions;
    }

    public HashMap<String, ArrayList<RefundReasonsBean>> getReasonsMap() {
        return reasonsMap;
    }

    public HashMap<String, String> getStatusBucketMap() {
        return statusBucketMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The keys mix styles, such as "OrderId", "payment_id" and "BankList". The constructor
        // repeats each one exactly, so renaming a key means editing both places.
        Bundle bundle = new Bundle();
        bundle.putString("OrderId", getOrderId());
        bundle.putString("payment_id", getPaymentId());
        bundle.putString("user_id", getUserId());
        bundle.putString("user_name", getUserName());
        bundle.putString("payment_mode", getPaymentMode());
        bundle.putString("date", getDate());

        bundle.putParcelableArrayList("BankList", getBankList());
        bundle.putParcelableArrayList("names", getProducts());
        bundle.putParcelableArrayList("Actions", getActions());
        // Both maps go in as Serializable values, so their contents are serialized rather than
        // parceled.
        bundle.putSerializable("StatusBucketMap", getStatusBucketMap());
        bundle.putSerializable("ReasonsMap", getReasonsMap());
        parcel.writeBundle(bundle);
    }
}
