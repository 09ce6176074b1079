/*
 * Carries one checkout form between Android components as a Parcelable: two flags, contact and
 * shipping strings, a list of item strings, a payment mode and a coupon code. writeToParcel writes
 * each field in a fixed order, and the Parcel constructor reads them back in that same order, so
 * the two method bodies must change together. The setters and getters only store and return
 * references and do no checking or copying.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Only items has a default, so a bean built with the no-arg constructor returns null from every
 * string getter and false from both flags until they are set.
 */
public class CheckoutBean implements Parcelable {
    private boolean giftWrap;
    private boolean cashOnDelivery;
    private String lastName;
    private String shippingMethod;
    private String email;
    private String country;
    private String firstName;
    private String zipCode;
    private String note;
    private String phone;
    private String city;
    private String state;
    /**
     * The Parcel constructor passes this list to readStringList, which fills a list it is given.
     * Field initializers run before the constructor body, so the list is already non-null when
     * that read happens.
     */
    private ArrayList<String> items = new ArrayList<>();
    private String paymentMode;
    private String couponCode;
    /**
     * Android finds a Parcelable's factory through a public static field with exactly this name.
     */
    public static final Creator<CheckoutBean> CREATOR = new CheckoutBeanCreator();
    private String address;


    /**
     * Reads two bytes and then the strings by position, in the exact order writeToParcel writes
     * them; address comes second among the strings, right after lastName. A read out of order
     * gives each later field its neighbour's value.
     */
    protected CheckoutBean(Parcel in) {
        // A byte of 0 becomes false and any other byte becomes true, so the 1 that writeToParcel
        // writes for true reads back as true.
        setGiftWrap(in.readByte() != 0);
        setCashOnDelivery(in.readByte() != 0);
        setLastName(in.readString());
        setAddress(in.readString());
        setShippingMethod(in.readString());
        setEmail(in.readString());
        setCountry(in.readString());
        setFirstName(in.readString());
        setZipCode(in.readString());
        setNote(in.readString());
        setPhone(in.readString());
        setCity(in.readString());
        setState(in.readString());
        // Items sit between state and paymentMode in the stream, so moving this read shifts both
        // paymentMode and couponCode.
        in.readStringList(items);
        setPaymentMode(in.readString());
        setCouponCode(in.readString());

    }

    public CheckoutBean() {
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Stores the given list itself, and a null here replaces the initialized list.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void setCashOnDelivery(boolean cashOnDelivery) {
        this.cashOnDelivery = cashOnDelivery;
    }

    public boolean getGiftWrap() {
        return giftWrap;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public void setGiftWrap(boolean giftWrap) {
        this.giftWrap = giftWrap;
    }

    public String getEmail() {
        return email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNote() {
        return note;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getState() {
        return state;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAddress() {
        return address;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLastName() {
        return lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public boolean getCashOnDelivery() {
        return cashOnDelivery;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    /**
     * Returns the stored list itself, so callers that add or remove entries change this bean.
     */
    public ArrayList<String> getItems() {
        return items;
    }

    public String getPaymentMode() {
        return paymentMode;
    }
    public String getCouponCode() {
        return couponCode;
    }

    @Override
    public int describeContents() {
        // Zero tells the platform that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Packs the flag as 1 for true and 0 for false, the form the Parcel constructor reads
        // back; every field goes in the order that constructor reads it.
        parcel.writeByte((byte) (getGiftWrap() ? 1 : 0));
        parcel.writeByte((byte) (getCashOnDelivery() ? 1 : 0));
        parcel.writeString(getLastName());
        parcel.writeString(getAddress());
        parcel.writeString(getShippingMethod());
        parcel.writeString(getEmail());
        parcel.writeString(getCountry());
        parcel.writeString(getFirstName());
        parcel.writeString(getZipCode());
        parcel.writeString(getNote());
        parcel.writeString(getPhone());
        parcel.writeString(getCity());
        parcel.writeString(getState());
        // Written at the same position the constructor reads the list, after state and before
        // paymentMode.
        parcel.writeStringList(getItems());
        parcel.writeString(getPaymentMode());
        parcel.writeString(getCouponCode());

    }
}
