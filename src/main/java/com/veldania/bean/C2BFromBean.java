/*
 * Parcelable form item holding a label, option type, answer key, a selection flag, the selected
 * value and a nested list of QuestionForm entries. It can be passed between Android components
 * through a Parcel, using CREATOR.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class C2BFromBean implements Parcelable{
    public static final Creator<C2BFromBean> CREATOR = new Creator<C2BFromBean>() {
        @Override
        public C2BFromBean createFromParcel(Parcel in) {
            return new C2BFromBean(in);
        }

        @Override
        public C2BFromBean[] newArray(int size) {
            return new C2BFromBean[size];
        }
    };
    public String label;
    public String optionType;
    public String answerKey;
    public boolean isSelected;
    public String selectedValue;
    public List<QuestionForm> qusestionsList;

    public C2BFromBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any field added or reordered
     * must change both methods together.
     */
    protected C2BFromBean(Parcel in) {
        label = in.readString();
        optionType = in.readString();
        answerKey = in.readString();
        // The boolean travels as one byte; any nonzero byte reads back as true.
        isSelected = in.readByte() != 0;
        selectedValue = in.readString();
        // A new list is created first and then filled by readList, which uses QuestionForm's class
        // loader to rebuild each element.
        qusestionsList = new ArrayList<QuestionForm>();
        in.readList(qusestionsList, QuestionForm.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(optionType);
        dest.writeString(answerKey);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(selectedValue);
        dest.writeList(qusestionsList);
    }
}
