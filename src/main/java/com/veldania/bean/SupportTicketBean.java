/*
 * Carries one support ticket as eight string fields and parcels them by position. The constructor
 * and writeToParcel share one order, starting with createdAt and ending with message, that differs
 * from the declarations.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SupportTicketBean implements Parcelable {
    /**
     * Every field starts as an empty string, so a bean made with the no-arg constructor returns ""
     * rather than null from each getter. The Parcel constructor then overwrites all eight with
     * whatever readString returns.
     */
    String subject = "", message = "", category = "", priority = "", status = "", createdAt = "", ticketId = "", customerEmail = "";
    public static final Creator<SupportTicketBean> CREATOR = new SupportTicketBeanCreator();

    /**
     * Reads eight strings in writeToParcel's order. Because all are strings, a misplaced read
     * raises no error and just moves values, for example subject and customerEmail trading
     * contents.
     */
    protected SupportTicketBean(Parcel in) {
        setCreatedAt(in.readString());
        setPriority(in.readString());
        setStatus(in.readString());
        setCategory(in.readString());
        setTicketId(in.readString());
        setSubject(in.readString());
        setCustomerEmail(in.readString());
        setMessage(in.readString());
    }

    public SupportTicketBean() {

    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Must match the constructor's read order exactly; the blank line only splits the writes
        // into two groups and adds nothing to the stream.
        parcel.writeString(getCreatedAt());
        parcel.writeString(getPriority());
        parcel.writeString(getStatus());
        parcel.writeString(getCategory());
        parcel.writeString(getTicketId());

        parcel.writeString(getSubject());
        parcel.writeString(getCustomerEmail());
        parcel.writeString(getMessage());
    }
}
