/*
 * Carries the detail of one return as a Parcelable: order and return ids, dates, statuses, reason,
 * refund, courier, three string lists and a list of products. writeToParcel places each field in a
 * Bundle under a string key and writes the Bundle whole. The constructor reads the Bundle back and
 * fetches each field by the same key. Because lookup is by key, the two methods may put and get in
 * different orders, but every key must match character for character.
 */
package com.veldania.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ReturnDetailBean implements Parcelable {
    /**
     * No field has a default, so a bean from the no-arg constructor returns null from every
     * getter, including the three lists and products.
     */
    String orderId, userId, returnId, orderDate, returnDate, action;
    String orderStatus, returnStatus, reason, returnShipped, refund, courier;
    /**
     * Each list is stored as given, and its getter returns that same list, so changes a caller
     * makes to it show up in this bean.
     */
    ArrayList<String> dates, comments, images;
    ArrayList<RefundProductBean> products;
    public static final Creator<ReturnDetailBean> CREATOR = new ReturnDetailBeanCreator();

    protected ReturnDetailBean(Parcel in) {
        // Passing this class's loader lets the Bundle rebuild the RefundProductBean entries stored
        // under "names".
        Bundle bundle = in.readBundle(ReturnDetailBean.class.getClassLoader());
        // A key that is not found returns null, so a key typed differently here than in
        // writeToParcel leaves its field null with no error.
        setOrderId(bundle.getString("OrderId"));
        setAction(bundle.getString("action"));
        setComments(bundle.getStringArrayList("comments"));
        setImages(bundle.getStringArrayList("images"));
        setDates(bundle.getStringArrayList("dates"));
        // The key is "orderdate" without an underscore, while "return_date" has one; writeToParcel
        // uses the same two forms.
        setOrderDate(bundle.getString("orderdate"));
        setReason(bundle.getString("reason"));
        setRefund(bundle.getString("refund"));
        setReturnDate(bundle.getString("return_date"));
        setReturnId(bundle.getString("return_id"));
        setReturnShipped(bundle.getString("return_shipped"));
        setOrderStatus(bundle.getString("order_status"));
        setReturnStatus(bundle.getString("return_status"));
        setUserId(bundle.getString("user_id"));
        setCourier(bundle.getString("courier"));
        // Products are stored under "names", the same key RefundBean uses for its product list.
        products = bundle.getParcelableArrayList("names");
    }

    public ReturnDetailBean() {

    }

    public ArrayList<String> getDates() {
        return dates;
    }

    public void setCourier(String courier) {
        this.courier = courier;
    }

    public void setDates(ArrayList<String> dates) {
        this.dates = dates;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public void setRefund(String refund) {
        this.refund = refund;
    }

    public ArrayList<String> getComments() {
        return comments;
    }

    public void setComments(ArrayList<String> comments) {
        this.comments = comments;
    }

    public void setReturnShipped(String returnShipped) {
        this.returnShipped = returnShipped;
    }

    public String getCourier() {
        return courier;
    }

    public void setProducts(ArrayList<RefundProductBean> products) {
        this.products = products;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRefund() {
        return refund;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getReturnShipped() {
        return returnShipped;
    }

    public void setReturnStatus(String returnStatus) {
        this.returnStatus = returnStatus;
    }

    public String getReason() {
        return reason;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public String getReturnStatus() {
        return returnStatus;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getAction() {
        return action;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getReturnId() {
        return returnId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getUserId() {
        return userId;
    }

    public ArrayList<RefundProductBean> getProducts() {
        return products;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The puts do not need to follow the constructor's order; only the keys must agree.
        Bundle bundle = new Bundle();
        bundle.putString("OrderId", getOrderId());
        bundle.putString("action", getAction());
        bundle.putStringArrayList("comments", getComments());
        bundle.putStringArrayList("images", getImages());
        bundle.putStringArrayList("dates", getDates());
        bundle.putString("orderdate", getOrderDate());
        bundle.putString("reason", getReason());
        bundle.putString("refund", getRefund());
        bundle.putString("return_date", getReturnDate());
        bundle.putString("return_id", getReturnId());
        bundle.putString("return_shipped", getReturnShipped());
        bundle.putString("order_status", getOrderStatus());
        bundle.putString("return_status", getReturnStatus());
        // Products go in as Parcelable entries under "names", matching the constructor's
        // getParcelableArrayList call.
        bundle.putParcelableArrayList("names", getProducts());
        bundle.putString("user_id", getUserId());
        bundle.putString("courier", getCourier());
        parcel.writeBundle(bundle);
    }
}
