/*
 * Holds a question and its answer as strings and carries them through a Parcel, written and read
 * in that order.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionForm implements Parcelable {

    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Leaves both strings null until the setters are called.
     */
    public QuestionForm() {
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeString(answer);
    }

    public static final Parcelable.Creator<QuestionForm> CREATOR = new Parcelable.Creator<QuestionForm>() {
        @Override
        public QuestionForm createFromParcel(Parcel in) {
            return new QuestionForm(in);
        }

        @Override
        public QuestionForm[] newArray(int size) {
            return new QuestionForm[size];
        }
    };

    /**
     * Package-private, not private, so classes in the bean package can call it as well as CREATOR.
     * It reads question then answer, matching writeToParcel.
     */
    QuestionForm(Parcel in) {
        question = in.readString();
        answer = in.readString();
    }

}
