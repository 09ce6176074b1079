/*
 * Holds one per-user ranking entry (user id and name, two totals, position and badge) and builds
 * lists of such entries from a JSON array. getLeaderList reads each array element into a new
 * instance. writeToParcel and the Parcel constructor handle the same six string fields, so an
 * instance can be passed between Android components.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.VolleyResponse;
import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LBDataBean extends VolleyResponse implements Parcelable {

	public String userId;
	public String userName;
	public String totalAcceptor;
	public String totalCB;
	public String position;
	public String badge;

	/**
	 * Walks the array in index order. An element that getJSONObject cannot read as an object
	 * throws JSONException, which is logged and skipped, so the result can be shorter than the
	 * array. An empty array yields an empty list.
	 */
	public static List<LBDataBean> getLeaderList(JSONArray array) {
		List<LBDataBean> adapterlist = new ArrayList<LBDataBean>();
		JSONObject entry;
		for (int i = 0; i < array.length(); i++) {
			try {
				entry = array.getJSONObject(i);
				LBDataBean lBDataBean = new LBDataBean();
				lBDataBean.userId = JsonUtils.optString("user_id", entry);
				lBDataBean.userName = JsonUtils.optString("user_name", entry);
				lBDataBean.totalAcceptor = JsonUtils.optString(
						"total_acceptor", entry);
				lBDataBean.totalCB = JsonUtils.optString("total_cb", entry);
				lBDataBean.position = JsonUtils.optString("position", entry);
				// The badge comes from the capitalised key "Badge", unlike the snake_case keys
				// above.
				lBDataBean.badge = JsonUtils.optString("Badge", entry);
				adapterlist.add(lBDataBean);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return adapterlist;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(totalAcceptor);
		dest.writeString(totalCB);
		dest.writeString(position);
		dest.writeString(badge);

	}

	public static final Creator<LBDataBean> CREATOR = new Creator<LBDataBean>() {
		@Override
		public LBDataBean createFromParcel(Parcel in) {
			return new LBDataBean(in);
		}

		@Override
		public LBDataBean[] newArray(int size) {
			return new LBDataBean[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
	 * every later value.
	 */
	protected LBDataBean(Parcel in) {
		userId = in.readString();
		userName = in.readString();
		totalAcceptor = in.readString();
		totalCB = in.readString();
		position = in.readString();
		badge = in.readString();

	}

	public LBDataBean() {
	}

}
