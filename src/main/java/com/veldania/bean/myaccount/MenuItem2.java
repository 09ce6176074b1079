/*
 * Turns a JSON array of menu objects into MenuItem2 entries, each with an optional one-level list
 * of children, and drops the referral entry when a stored cashback preference is not positive.
 * parseList is the only builder, and it uses the Context only for that preference lookup.
 */
package com.veldania.bean.myaccount;

import android.content.Context;

import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MenuItem2 {

	public String id;
	public String title;
	public String icon;
	/**
	 * Not set by parseList; it stays -1 until setSortOrder is called.
	 */
	public long sortOrder = -1;
	public boolean hasChildren = false;
	public boolean enabled = false;
	public boolean isChild = false;
	public List<MenuItem2> children = new ArrayList<MenuItem2>();

	public static List<MenuItem2> parseList(JSONArray jsonDataArray , Context context) throws JSONException {
		List<MenuItem2> menuList = new ArrayList<MenuItem2>();

		// Each object must have id, title and icon strings; a missing one throws JSONException out
		// of parseList, so the whole list is lost.
		for (int i = 0; i < jsonDataArray.length(); i++) {
			MenuItem2 item = new MenuItem2();
				item.id = jsonDataArray.getJSONObject(i).getString("id");
				item.title = jsonDataArray.getJSONObject(i).getString("title");
				item.icon = jsonDataArray.getJSONObject(i).getString("icon");
				item.isChild = false;
				// A failure while reading children is logged and keeps the children added so far.
				// Children of children are not read. hasChildren becomes true only once a child is
				// actually added.
				try{
					if(jsonDataArray.getJSONObject(i).has("children")) {
						for (int j = 0; j < jsonDataArray.getJSONObject(i).getJSONArray("children").length(); j++) {
							MenuItem2 child = new MenuItem2();
							child.id = jsonDataArray.getJSONObject(i).getJSONArray("children").getJSONObject(j).getString("id");
							child.title = jsonDataArray.getJSONObject(i).getJSONArray("children").getJSONObject(j).getString("title");
							child.icon = jsonDataArray.getJSONObject(i).getJSONArray("children").getJSONObject(j).getString("icon");
							item.setHasChildren(true);
							child.isChild = true;
							item.children.add(child);
						}
					}
				}catch (JSONException e){
					LogUtils.logException(e);
				}

				// The referral entry is only shown when the referral cashback value is positive
				if(item.id.equalsIgnoreCase("my_refer_n_earn") && PrefsHelper.getInt(context, "invite_referral_cb_new", 0 ) <= 0){
					continue;
				}
				menuList.add(item);
		}

		return menuList;
	}

	private void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public void setSortOrder(long sortOrder) {
		this.sortOrder = sortOrder;
	}
}
