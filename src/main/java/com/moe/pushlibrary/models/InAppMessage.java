/*
 * Holds one in-app message and carries it across Parcel boundaries. writeToParcel writes the
 * fields in a fixed order. readFromParcel, which the Parcel constructor and CREATOR use, reads
 * them back in that same order. The JSON payload travels as text and is parsed again on read. dump
 * and isNudge only read the fields.
 */
package com.moe.pushlibrary.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.moe.pushlibrary.a_2;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppMessage implements Parcelable {

	public static final int TYPE_SMART = 1;
	public static final int TYPE_STATIC = 0;
	public static final int TYPE_ADVANCED = 2;
	public static final int TYPE_SELF_HANDLED = 3;
	
	public  String cid;
	public	JSONObject payload;
	public	Bitmap image;
	public	long _id;
	public	long ttl;
	public	int max_times;
	public	int delay_in_secs;
	public	int shown_count;
	public	boolean isClicked;
	public	long gtime;
	public	int type;
	public	boolean isSmart;
	public String content;

	public InAppMessage(){

	}

	public InAppMessage(Parcel parcel){
		readFromParcel(parcel);
	}

	public String dump(){
		StringBuilder dump = new StringBuilder();
		dump.append(" _id: ");
		dump.append(this._id);
		dump.append(" , cid: ");
		dump.append(this.cid);
		dump.append(" , payload: ");
		if (payload != null) {
			dump.append(this.payload.toString());
		} else {
			dump.append("null");
		}
		dump.append(" , max_times: ");
		dump.append(this.max_times);
		dump.append(" , delay_in_secs: ");
		dump.append(this.delay_in_secs);
		dump.append(" , show_count: ");
		dump.append(this.shown_count);
		dump.append(" , gtime: ");
		dump.append(this.gtime);
		dump.append(" , isClicked: ");
		dump.append(this.isClicked);
		if(content !=null) {
			dump.append(" , content: ");
			dump.append(this.content);
		}
		dump.append(" , type: ");
		dump.append(type);
		return dump.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeString(cid);
		// A null payload is written as "" so that readFromParcel's isEmpty check leaves payload
		// null rather than trying to parse it.
		if (payload != null)
			dest.writeString(payload.toString());
		else
			dest.writeString("");
		dest.writeLong(ttl);
		dest.writeInt(isClicked ? 1 : 0);
		dest.writeInt(max_times);
		dest.writeInt(delay_in_secs);
		dest.writeInt(shown_count);
		dest.writeLong(gtime);
		dest.writeInt(isSmart ? 1: 0);
		// The bitmap is flattened with flags 0 and read back with Bitmap's class loader.
		dest.writeParcelable(image, 0);
		dest.writeInt(type);
		dest.writeString(content);
	}

	/**
	 * The read order must match writeToParcel field for field; moving one read shifts every later
	 * value into the wrong field.
	 */
	public void readFromParcel(Parcel in) {
		_id = in.readLong();
		cid = in.readString();
		String payload = in.readString();
		if (!TextUtils.isEmpty(payload))
			try {
				this.payload = new JSONObject(payload);
			} catch (JSONException e) {
				// Bad JSON is logged and skipped, so payload keeps its prior value (null on a
				// fresh object) and the remaining fields are still read.
				Log.e("Event","readFromParcel",e);
			}
		ttl = in.readLong();
		isClicked = in.readInt() != 0;
		max_times = in.readInt();
		delay_in_secs = in.readInt();
		shown_count = in.readInt();
		gtime = in.readLong();
		// isSmart tests ==1 while isClicked tests !=0; both are written as 0 or 1, so each gives
		// the same result for data written here.
		isSmart =  in.readInt() == 1;
		image = in.readParcelable(Bitmap.class.getClassLoader());
		type  = in.readInt();
		content = in.readString();
	}

	public static final Parcelable.Creator<InAppMessage> CREATOR = new Parcelable.Creator<InAppMessage>() {
		public InAppMessage createFromParcel(Parcel in) {
			return new InAppMessage(in);
		}

		public InAppMessage[] newArray(int size) {
			return new InAppMessage[size];
		}
	};

	public boolean isNudge() {
		boolean isNudge = false;
		if (payload!=null){
			try {
				// getString throws when "template_name" is absent, which is caught and leaves the
				// result false.
				isNudge = payload.getString("template_name").equals("message_and_close_button_embedded");
			} catch (JSONException e) {
				Log.e(a_2.a,"InAppMessage: isANudgeInAppMessage",e);
			}
		}
		return isNudge;
	}
}
