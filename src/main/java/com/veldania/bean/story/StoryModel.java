/*
 * Holds one story under two sets of names: the feed fields and the player fields (type, mediaUrl,
 * videoUrl, ctaText, thumbnailUrl, userName, time). Each feed setter writes its value into both,
 * so a pair stays equal only while values go through the setters rather than the public fields.
 * Only the feed fields are parcelled, and the Parcel constructor replays them through the same
 * setters, so the player fields come back without being written. objectType and objectId have no
 * player twin.
 */
package com.veldania.bean.story;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One story of a ParentStoryBean (a child_banners entry). ParentStoryParser fills it under the feed's
 * names; StoryPlayerActivity reads the player's names, which the setters fill alongside:
 * content_type is the type, banner_url the media, banner_title the call-to-action text, the
 * group's stories_thumbnail the thumbnail, extra_text the user name, timestamp the time, and the
 * seo name (link_url for videos) the video url.
 */
public class StoryModel implements Parcelable {
    public String bannerUrl;
    public String contentType;
    public String bannerTitle;
    public String seoName;
    public String timestamp;
    public String storiesThumbnail;
    public String objectType;
    public String extraText;
    public int objectId;

    /**
     * Player-side copies. Assigning one directly leaves its feed field unchanged, and that change
     * is lost after parcelling, because only feed fields are written.
     */
    public String type;
    public String mediaUrl;
    public String videoUrl;
    public String ctaText;
    public String thumbnailUrl;
    public String userName;
    public String time;

    public StoryModel() {
    }

    /**
     * For example, setBannerUrl("a.jpg") leaves both bannerUrl and mediaUrl as "a.jpg".
     */
    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
        this.mediaUrl = bannerUrl;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
        this.type = contentType;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        this.time = timestamp;
    }

    public void setBannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
        this.ctaText = bannerTitle;
    }

    public void setStoriesThumbnail(String storiesThumbnail) {
        this.storiesThumbnail = storiesThumbnail;
        this.thumbnailUrl = storiesThumbnail;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setSeoName(String seoName) {
        this.seoName = seoName;
        this.videoUrl = seoName;
    }

    public String getSeoName() {
        return seoName;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
        this.userName = extraText;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getObjectId() {
        return objectId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eight strings, then objectId as an int; the constructor below reads them in this same
        // order. The player fields are left out because the setters rebuild them.
        dest.writeString(bannerUrl);
        dest.writeString(contentType);
        dest.writeString(bannerTitle);
        dest.writeString(seoName);
        dest.writeString(timestamp);
        dest.writeString(storiesThumbnail);
        dest.writeString(objectType);
        dest.writeString(extraText);
        dest.writeInt(objectId);
    }

    protected StoryModel(Parcel in) {
        // Going through the setters instead of plain assignment refills each player twin: reading
        // bannerUrl "x" also sets mediaUrl to "x".
        setBannerUrl(in.readString());
        setContentType(in.readString());
        setBannerTitle(in.readString());
        setSeoName(in.readString());
        setTimestamp(in.readString());
        setStoriesThumbnail(in.readString());
        setObjectType(in.readString());
        setExtraText(in.readString());
        setObjectId(in.readInt());
    }

    public static final Creator<StoryModel> CREATOR = new Creator<StoryModel>() {
        @Override
        public StoryModel createFromParcel(Parcel source) {
            return new StoryModel(source);
        }

        @Override
        public StoryModel[] newArray(int size) {
            return new StoryModel[size];
        }
    };
}
