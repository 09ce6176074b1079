/*
 * Holds the thirteen string values of one push message and passes them between Android components
 * as a Parcelable. Callers fill it through the public setters. writeToParcel and the private
 * Parcel constructor then copy all thirteen values out and back in a single fixed order, and
 * CREATOR is the entry point Android uses to rebuild the bean.
 */
package com.veldania.bean.home;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class PushBean implements Parcelable
{
    private String campaignId;
    private String title;
    private String imageUrl;
    private String message;
    private String deepLink;
    private String type;
    private String channel;
    private String sound;
    private String timestamp;
    private String priority;
    private String category;
    private String expiry;
    private String payload;

    /**
     * Private, so title can be set from outside but is read only inside this class, by
     * writeToParcel.
     */
    private String getTitle()
    {
        return title;
    }

    public String getCategory()
    {
        return category;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public String getCampaignId()
    {
        return campaignId;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getMessage()
    {
        return message;
    }

    public String getPriority()
    {
        return priority;
    }

    public String getDeepLink()
    {
        return deepLink;
    }

    public String getExpiry()
    {
        return expiry;
    }

    public String getChannel()
    {
        return channel;
    }

    public String getPayload()
    {
        return payload;
    }

    public String getSound()
    {
        return sound;
    }

    public String getType()
    {
        return type;
    }

    /**
     * Setters store the value as given, without checks; a null set here is parcelled and read back
     * as null.
     */
    public void setCategory(String category)
    {
        this.category = category;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setCampaignId(String campaignId)
    {
        this.campaignId = campaignId;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setPriority(String priority)
    {
        this.priority = priority;
    }

    public void setDeepLink(String deepLink)
    {
        this.deepLink = deepLink;
    }

    public void setExpiry(String expiry)
    {
        this.expiry = expiry;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public void setPayload(String payload)
    {
        this.payload = payload;
    }

    public void setSound(String sound)
    {
        this.sound = sound;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Returns 0: the bean holds no file descriptors, so no special contents are flagged.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR; createFromParcel delegates to
     * the private constructor, and newArray only allocates an array whose slots are null.
     */
    public static final Creator<PushBean> CREATOR = new Creator<PushBean>()
    {
        @Override
        public PushBean createFromParcel(Parcel inParcel)
        {
            return new PushBean(inParcel);
        }

        @Override
        public PushBean[] newArray(int size)
        {
            return new PushBean[size];
        }
    };

    /**
     * Thirteen strings in this fixed order, campaignId through payload. The constructor reads the
     * same thirteen in the same order. Any field added here must also be read at the matching
     * position there, or the fields that follow it come back misaligned.
     */
    @Override
    public void writeToParcel(Parcel outParcel, int flags)
    {
        // campaignId is written first, so it is the first value the constructor reads back.
        outParcel.writeString(getCampaignId());
        outParcel.writeString(getTitle());
        outParcel.writeString(getImageUrl());
        outParcel.writeString(getMessage());
        outParcel.writeString(getDeepLink());
        outParcel.writeString(getType());
        outParcel.writeString(getChannel());
        outParcel.writeString(getSound());
        outParcel.writeString(getTimestamp());
        outParcel.writeString(getPriority());
        outParcel.writeString(getCategory());
        outParcel.writeString(getExpiry());
        outParcel.writeString(getPayload());
    }

    /**
     * Public no-argument constructor for building a message with the setters; every field starts
     * null.
     */
    public PushBean()
    {
    }

    /**
     * Reached only through CREATOR; each readString takes the next value, so reordering these
     * lines swaps values between fields. For example, moving setType above setDeepLink would store
     * the deep link as the type.
     */
    private PushBean(Parcel inParcel)
    {
        setCampaignId(inParcel.readString());
        setTitle(inParcel.readString());
        setImageUrl(inParcel.readString());
        setMessage(inParcel.readString());
        setDeepLink(inParcel.readString());
        setType(inParcel.readString());
        setChannel(inParcel.readString());
        setSound(inParcel.readString());
        setTimestamp(inParcel.readString());
        setPriority(inParcel.readString());
        setCategory(inParcel.readString());
        setExpiry(inParcel.readString());
        setPayload(inParcel.readString());
    }
}
