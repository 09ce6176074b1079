/*
 * Turns a JSON category hierarchy into a tree of CategoryModel nodes. parseCategoryTree parses the
 * response text, takes its "hcategory" array, clears the shared selectedCategory and stores the
 * caller's source on the instance. It then hands off to parseCategories, which recurses through
 * each entry's "subcategories". Entries without a cat_id are dropped, and each level is sorted by
 * descending count unless source is "search". Because parseCategories reads source during
 * recursion, parseCategoryTree must set it first.
 */
package com.veldania.parser;

import com.veldania.bean.CategoryModel;
import com.veldania.bean.TreeNode;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryParser {

    /**
     * Read by parseCategories to choose whether to sort; while it is null, every level is sorted.
     */
    private String source;
    /**
     * Static, so it is shared by all parser instances; it holds the last node, in parse order and
     * at any depth, whose catId matches the requested catId ignoring case.
     */
    public static CategoryModel selectedCategory;

    /**
     * Returns an empty list for a null array; an entry that throws is printed and skipped, and the
     * remaining entries are still parsed.
     */
    public List<TreeNode> parseCategories(JSONArray jsonArray, String catId) {
        List<TreeNode> categories = new ArrayList<TreeNode>();

        if(jsonArray == null){
            return categories;
        }
        for(int index = 0;index < jsonArray.length();index++){
            try{
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                int level = JsonUtils.optInt("level", jsonObject);
                CategoryModel category = new CategoryModel(level);

                if(AppUtils2.isNotEmpty(JsonUtils.optString("cat_id", jsonObject))) {
                    category.catId = JsonUtils.optString("cat_id", jsonObject);
                    category.name = JsonUtils.optString("name", jsonObject);
                    category.seoName = JsonUtils.optString("seo_name", jsonObject);
                    category.parentId = JsonUtils.optString("parent_id", jsonObject);
                    category.level = JsonUtils.optInt("level", jsonObject);
                    category.count = JsonUtils.optInt("count", jsonObject);

                    JSONArray subCatArray = JsonUtils.getJsonArray("subcategories", jsonObject);

                    // Recursion passes catId down so matches are found at every depth; a missing
                    // subcategories array reaches the null check and yields an empty child list.
                    category.setChildren(parseCategories(subCatArray,catId));
                    // Counts raw subcategory entries, including ones later skipped for lacking a
                    // cat_id; with two subcategories the children become [copy of parent, a, b],
                    // inserted after the children were sorted so it stays first.
                    if(subCatArray != null && subCatArray.length() > 1) {
                        CategoryModel categoryAll = new CategoryModel(category);
                        category.getChildren().add(0, categoryAll);
                    }

                    categories.add(category);
                    if(catId != null){
                        try {
                            if(catId.equalsIgnoreCase(category.catId)){
                                LogUtils.logDebugTag("Test123456","In condition ");
                                selectedCategory=category;
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // Case-insensitive, so "Search" also keeps response order.
        if(!("search".equalsIgnoreCase(source))){
            try{
                // Collections.sort is stable, so nodes with equal counts keep their response
                // order.
                Collections.sort(categories,(o1, o2) -> {
                    return compareByCount(o1, o2);
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return categories;
    }

    // Sorts categories by descending count
    private static int compareByCount(TreeNode o1, TreeNode o2){
        // Both casts assume CategoryModel nodes; any other TreeNode throws, which the caller
        // catches. Example: counts 3 and 7 return 1, so the node with 7 is ordered first.
        int count1 = ((CategoryModel)o1).count;
        int count2 = ((CategoryModel)o2).count;

        if(count1 < count2){
            return 1;
        }else if(count1 > count2){
            return -1;
        }else{
            return 0;
        }
    }
    /**
     * Any failure, such as text that is not JSON, returns an empty list; "" is passed as catId, so
     * only a node whose catId equals "" ignoring case could become selectedCategory.
     */
    public List<TreeNode> parseCategoryTree(String response, String source) {
           this.source = source;
        List<TreeNode> categories = new ArrayList<TreeNode>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = JsonUtils.getJsonArray("hcategory", jsonObject);
            // Cleared only after the response parsed, so a malformed response leaves the previous
            // selection in place.
            selectedCategory = null;
            categories = parseCategories(jsonArray,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  categories;

    }
}
