/*
 * Groups a titled, subtitled list of StoryModel items and parcels the three values in order:
 * title, subtitle, then the list.
 */
package com.veldania.bean.story;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ParentStoryBean implements android.os.Parcelable {
    private String title;
    private String subtitle;
    /**
     * Starts as an empty list, so getStories returns a non-null list until setStories replaces it.
     */
    private ArrayList<StoryModel> stories = new ArrayList<>();

    public ParentStoryBean() {
    }

    public ArrayList<StoryModel> getStories() {
        return stories;
    }

    public String getTitle() {
        return title;
    }

    public void setStories(ArrayList<StoryModel> stories) {
        this.stories = stories;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        // writeList writes each element with Parcel's generic value writer, so every StoryModel
        // must be a type that writer accepts, such as a Parcelable.
        dest.writeList(this.stories);
    }

    protected ParentStoryBean(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        // A fresh list is created before readList fills it. Passing StoryModel's class loader lets
        // the parceled elements of that class be resolved.
        this.stories = new ArrayList<>();
        in.readList(this.stories, StoryModel.class.getClassLoader());

    }

    public static final Creator<ParentStoryBean> CREATOR = new Creator<ParentStoryBean>() {
        @Override
        public ParentStoryBean createFromParcel(Parcel source) {
            return new ParentStoryBean(source);
        }

        @Override
        public ParentStoryBean[] newArray(int size) {
            return new ParentStoryBean[size];
        }
    };
}
