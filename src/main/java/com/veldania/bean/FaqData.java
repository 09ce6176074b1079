/*
 * Holds one FAQ entry and flattens it into a Parcel. The entry has question text, an answer, a
 * button with id, name and action, and three nested issue levels. The public fields are written
 * and read in one shared nine-step order, and CREATOR lets the framework rebuild instances.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FaqData implements Parcelable {

    public String id;
    public String faq;
    public String answer;
    /**
     * btnId, issue, subIssue and subSubIssue default to 0 when never set, and that 0 is parcelled
     * like any other value.
     */
    public int btnId;
    public String btnName;
    public int issue;
    public int subIssue;
    public int subSubIssue;
    public String btnAction;


    public FaqData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.faq);
        dest.writeString(this.answer);
        dest.writeInt(this.btnId);
        dest.writeString(this.btnName);
        dest.writeInt(this.issue);
        dest.writeInt(this.subIssue);
        dest.writeInt(this.subSubIssue);
        dest.writeString(this.btnAction);
    }

    /**
     * Reads strings and ints in the same sequence writeToParcel writes them; inserting a field
     * means adding it at the same position in both.
     */
    protected FaqData(Parcel in) {
        this.id = in.readString();
        this.faq = in.readString();
        this.answer = in.readString();
        this.btnId = in.readInt();
        this.btnName = in.readString();
        this.issue = in.readInt();
        this.subIssue = in.readInt();
        this.subSubIssue = in.readInt();
        this.btnAction = in.readString();
    }

    public static final Parcelable.Creator<FaqData> CREATOR = new Parcelable.Creator<FaqData>() {
        @Override
        public FaqData createFromParcel(Parcel source) {
            return new FaqData(source);
        }

        @Override
        public FaqData[] newArray(int size) {
            return new FaqData[size];
        }
    };
}
