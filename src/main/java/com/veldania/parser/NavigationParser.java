/*
 * Turns a JSON array of navigation menu groups into NavigationGroup objects, each carrying its own
 * list of NavigationChild entries. parseGroups walks the outer array and calls parseGroup for each
 * element. parseGroup copies string fields and hands the "children" array to parseChildren, which
 * calls parseChild for each element. The class holds no state, and failures are logged rather than
 * thrown.
 */
package com.veldania.parser;

import com.veldania.bean.home.NavigationChild;
import com.veldania.bean.home.NavigationGroup;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationParser {
    /**
     * Copies each value as read, with no defaults or conversion; note that the key
     * "menu_topMerchId" is mixed case and must match the JSON exactly.
     */
    private NavigationChild parseChild(JSONObject jData) {
        NavigationChild child = new NavigationChild();
        child.dynamicUrl = JsonUtils.optString("dynamic_url", jData);
        child.appUrlType = JsonUtils.optString("app_url_type", jData);
        child.categoryId = JsonUtils.optString("category_id", jData);
        child.menuGroupId = JsonUtils.optString("menu_group_id", jData);
        child.menuTopMerchId = JsonUtils.optString("menu_topMerchId", jData);
        child.position = JsonUtils.optString("position", jData);
        child.spritePosition = JsonUtils.optString("sprite_position", jData);
        child.styleProperty = JsonUtils.optString("style_property", jData);
        child.headingName = JsonUtils.optString("heading_name", jData);
        child.status = JsonUtils.optString("status", jData);
        child.headingUrl = JsonUtils.optString("heading_url", jData);
        return child;
    }

    private NavigationGroup parseGroup(JSONObject jData) {
        NavigationGroup group = new NavigationGroup();
        group.dynamicUrl = JsonUtils.optString("dynamic_url", jData);
        group.appUrlType = JsonUtils.optString("app_url_type", jData);
        group.categoryId = JsonUtils.optString("category_id", jData);
        group.menuGroupId = JsonUtils.optString("menu_group_id", jData);
        group.name = JsonUtils.optString("name", jData);
        group.position = JsonUtils.optString("position", jData);
        group.spritePosition = JsonUtils.optString("sprite_position", jData);
        group.styleProperty = JsonUtils.optString("style_property", jData);
        group.seoName = JsonUtils.optString("seo_name", jData);
        // A missing or empty "children" array leaves group.children null, not an empty list.
        JSONArray jChildren = JsonUtils.getJsonArray("children", jData);
        group.children = parseChildren(jChildren);
        group.iconUrl = JsonUtils.optString("icon_url", jData);
        return group;
    }

    /**
     * Returns null for a null or empty array. It also returns null when any element fails, for
     * example when getJSONObject throws on a non-object entry, so one bad child drops every child
     * of that group and callers must null-check.
     */
    private List<NavigationChild> parseChildren(JSONArray jsonArray) {
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                List<NavigationChild> children = new ArrayList<NavigationChild>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    NavigationChild child = parseChild(jsonArray.getJSONObject(i));
                    children.add(child);
                }
                return children;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * Never returns null. A null input throws inside the try and gives an empty list, and a
     * failure at element i keeps the groups parsed before it: five entries with a bad third yield
     * two groups.
     */
    public List<NavigationGroup> parseGroups(JSONArray jsonArray) {
        List<NavigationGroup> groups = new ArrayList<NavigationGroup>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                NavigationGroup group = parseGroup(jsonArray.getJSONObject(i));
                groups.add(group);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return groups;
    }
}
