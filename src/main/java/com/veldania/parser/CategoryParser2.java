/*
 * Turns a JSON category response into a tree of CategoryModel nodes by recursing into each entry's
 * "subcategory" array, with the level raised by one at each depth. parseCategories clears the
 * shared static matchedCategory, reads the top-level "response" array and starts the walk at level
 * 1. parseCategoryArray fills each node and stores in matchedCategory any node whose id equals the
 * given id, ignoring case; a later match overwrites an earlier one. parseCategories passes an
 * empty id, so only direct calls with a non-empty id record a match.
 */
package com.veldania.parser;

import com.veldania.bean.CategoryModel;
import com.veldania.bean.TreeNode;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryParser2 {


    /**
     * Static, so it is shared by all instances; parseCategoryArray never clears it, so a direct
     * call keeps any earlier match unless it finds a new one.
     */
    public static CategoryModel matchedCategory=null;
    public List<TreeNode> parseCategoryArray(JSONArray data, String clpCategoryId,int level){

        List<TreeNode> childCategories = new ArrayList<TreeNode>();
        if(data == null){
            return childCategories;
        }
        for (int i = 0; i < data.length(); i++) {
            try{
                JSONObject catObj = data.getJSONObject(i);
                CategoryModel category = new CategoryModel(level);
                // Entries with an empty category_id are skipped whole, including all their
                // subcategories.
                if(AppUtils2.isNotEmpty(JsonUtils.optString("category_id", catObj))){
                    category.catId = (JsonUtils.optString("category_id", catObj));
                    category.name = (JsonUtils.optString("category", catObj));
                    category.seoName = (JsonUtils.optString("seo_path", catObj));
                    category.parentId = (JsonUtils.optString("parent_id", catObj));

                    category.level = level;
                    LogUtils.logDebug("level============"+ level);

                    category.count = (JsonUtils.optInt("count", catObj));
                    // Children are parsed and checked before this node is checked, so with
                    // duplicate ids the parent overwrites a matching child; a level 1 entry's
                    // subcategories become level 2.
                    category.setChildren(parseCategoryArray(JsonUtils.getJsonArray("subcategory", catObj), clpCategoryId,level+1));
                    childCategories.add(category);
                    try{
                        if(AppUtils2.isNotEmpty(clpCategoryId) && clpCategoryId.equalsIgnoreCase(category.catId)){
                            LogUtils.logDebugTag("Test123456","In condition ");
                            matchedCategory=category;
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return childCategories;
    }


    public List<TreeNode> parseCategories(String response) {
        List<TreeNode> childCategories = new ArrayList<TreeNode>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            matchedCategory=null;
            JSONArray catArray = JsonUtils.getJsonArray("response", jsonObject);
            // The empty id means no node is recorded as matched during this parse.
            childCategories.addAll(parseCategoryArray(catArray,"",1));

        } catch (Exception e) {
            // Malformed JSON gives an empty list, never null.
            e.printStackTrace();
            return childCategories;
        }
        return childCategories;
    }

}
