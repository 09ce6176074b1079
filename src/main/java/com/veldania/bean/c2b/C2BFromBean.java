/*
 * Carries a contact form (order, subject, email, message, urgency flag and a list of QuestionForm
 * entries) across Android Parcels. writeToParcel emits the fields in one fixed sequence, and the
 * private Parcel constructor, reached through CREATOR, reads them back in that same sequence.
 */
package com.veldania.bean.c2b;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.QuestionForm;

import java.util.ArrayList;
import java.util.List;

public class C2BFromBean implements Parcelable{
    public String orderId;
    public String subject;
    public String email;
    public String message;
    public boolean isUrgent;

    public List<QuestionForm> questions;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(orderId);
        parcel.writeString(subject);
        // Message and the urgency byte are written before email, which differs from the field
        // declaration order; the Parcel constructor mirrors this sequence, so both must change
        // together.
        parcel.writeString(message);
        parcel.writeByte((byte) (isUrgent ? 1 : 0));
        parcel.writeString(email);
        parcel.writeList(questions);
    }

    public static final Creator<C2BFromBean> CREATOR = new Creator<C2BFromBean>() {
        public C2BFromBean createFromParcel(Parcel in) {
            return new C2BFromBean(in);
        }

        public C2BFromBean[] newArray(int size) {
            return new C2BFromBean[size];
        }
    };

    public C2BFromBean() {
    }

    private C2BFromBean(Parcel in) {
        orderId = in.readString();
        subject = in.readString();
        message = in.readString();
        isUrgent = in.readByte() != 0;
        email = in.readString();
        questions = new ArrayList<>();
        in.readList(questions, QuestionForm.class.getClassLoader());
    }
}
