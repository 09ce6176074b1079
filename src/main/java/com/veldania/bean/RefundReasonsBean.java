/*
 * Holds one refund reason as thirteen string fields and passes it between Android components as a
 * Parcelable written and read by position. The constructor and writeToParcel share one order,
 * beginning id, detail, action, level, status and ending code, note, hint. That order differs from
 * the declarations, so the method bodies, not the field list, fix the layout. No field has a
 * default, so a bean from the no-arg constructor returns null from every getter.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RefundReasonsBean implements Parcelable {
    /**
     * The declaration order here has no effect on parcelling, because the read and write methods
     * set their own sequence.
     */
    String reasonDetail, reasonAction, reasonStatus, reasonIcon, reasonType;
    String reasonLevel, reasonFlag, reasonTitle, reasonGroup, reasonCode, reasonNote, reasonHint;
    String reasonId;
    public static final Creator<RefundReasonsBean> CREATOR = new RefundReasonsBeanCreator();

    /**
     * Reads thirteen strings in the order writeToParcel writes them. Adding a field means
     * inserting one read here and one write there at the same position, or every later field gets
     * its neighbour's value.
     */
    protected RefundReasonsBean(Parcel in) {
        setReasonId(in.readString());
        setReasonDetail(in.readString());
        setReasonAction(in.readString());
        // Level is read fourth, right after action, even though it is declared on the second field
        // line.
        setReasonLevel(in.readString());
        setReasonStatus(in.readString());
        setReasonIcon(in.readString());
        setReasonType(in.readString());
        setReasonFlag(in.readString());
        setReasonTitle(in.readString());
        setReasonGroup(in.readString());
        setReasonCode(in.readString());
        setReasonNote(in.readString());
        setReasonHint(in.readString());
    }

    public RefundReasonsBean() {

    }

    public String getReasonDetail() {
        return reasonDetail;
    }

    public void setReasonDetail(String reasonDetail) {
        this.reasonDetail = reasonDetail;
    }

    public String getReasonLevel() {
        return reasonLevel;
    }

    public void setReasonLevel(String reasonLevel) {
        this.reasonLevel = reasonLevel;
    }

    public String getReasonFlag() {
        return reasonFlag;
    }

    public void setReasonFlag(String reasonFlag) {
        this.reasonFlag = reasonFlag;
    }

    public String getReasonAction() {
        return reasonAction;
    }

    public void setReasonAction(String reasonAction) {
        this.reasonAction = reasonAction;
    }

    public String getReasonHint() {
        return reasonHint;
    }

    public void setReasonHint(String reasonHint) {
        this.reasonHint = reasonHint;
    }

    public String getReasonGroup() {
        return reasonGroup;
    }

    public void setReasonGroup(String reasonGroup) {
        this.reasonGroup = reasonGroup;
    }

    public String getReasonId() {
        return reasonId;
    }

    public void setReasonId(String reasonId) {
        this.reasonId = reasonId;
    }

    public String getReasonIcon() {
        return reasonIcon;
    }

    public void setReasonIcon(String reasonIcon) {
        this.reasonIcon = reasonIcon;
    }

    public String getReasonStatus() {
        return reasonStatus;
    }

    public void setReasonStatus(String reasonStatus) {
        this.reasonStatus = reasonStatus;
    }

    public String getReasonNote() {
        return reasonNote;
    }

    public void setReasonNote(String reasonNote) {
        this.reasonNote = reasonNote;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getReasonType() {
        return reasonType;
    }

    public void setReasonType(String reasonType) {
        this.reasonType = reasonType;
    }

    public String getReasonTitle() {
        return reasonTitle;
    }

    public void setReasonTitle(String reasonTitle) {
        this.reasonTitle = reasonTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Must mirror the constructor's reads one for one; the blank lines only group the writes
        // and do not change the stream.
        parcel.writeString(getReasonId());
        parcel.writeString(getReasonDetail());
        parcel.writeString(getReasonAction());
        parcel.writeString(getReasonLevel());
        parcel.writeString(getReasonStatus());

        parcel.writeString(getReasonIcon());
        parcel.writeString(getReasonType());
        parcel.writeString(getReasonFlag());
        parcel.writeString(getReasonTitle());
        parcel.writeString(getReasonGroup());

        parcel.writeString(getReasonCode());
        parcel.writeString(getReasonNote());
        parcel.writeString(getReasonHint());
    }
}
