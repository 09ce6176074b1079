/*
 * Builds groups of stories from a response, but only when "message" equals "success" ignoring case
 * and "code" is 200; otherwise the list stays empty. Each ParentStoryBean is filled from one
 * "data" entry, and its StoryModel list from that entry's "child_banners". Groups without stories
 * are left out. One try block wraps all the work, so any exception stops parsing and returns the
 * groups added so far. Each story takes its thumbnail from its parent group, and two rules then
 * adjust its banner url and seoName.
 */
package com.veldania.parser;

import com.veldania.bean.story.ParentStoryBean;
import com.veldania.bean.story.StoryModel;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentStoryParser {

    public ArrayList<ParentStoryBean> parseStories(String response){
        ArrayList<ParentStoryBean> parentArrayList = new ArrayList<>();
        try{
            JSONObject jsonObject = new JSONObject(response);
            String mStrMessage = JsonUtils.optString("message",jsonObject);
            int mStrCode = JsonUtils.optInt("code", jsonObject);
            if ("success".equalsIgnoreCase(mStrMessage) && mStrCode == 200){
                JSONArray parentArray = JsonUtils.getJsonArray("data",jsonObject);
                if(null != parentArray){
                    for (int i = 0; i < parentArray.length(); i++) {
                        ParentStoryBean categoryData=new ParentStoryBean();

                        JSONObject object = JsonUtils.optJsonObjectAt(parentArray, i);

                        categoryData.setTitle(JsonUtils.optString("title", object));
                        // The subtitle holds the group's "stories_thumbnail" value, not a subtitle
                        // from the JSON.
                        categoryData.setSubtitle(JsonUtils.optString("stories_thumbnail", object));

                        ArrayList<StoryModel> storyList=new ArrayList<>();
                        JSONArray childArray = JsonUtils.getJsonArray("child_banners", object);
                        // When child_banners is missing or empty, setStories is never called, so
                        // the check below drops the group.
                        if(AppUtils2.isNotEmpty(childArray)){
                            for (int j = 0; j < childArray.length(); j++) {
                                StoryModel storyData=new StoryModel();
                                JSONObject childBanner = JsonUtils.optJsonObjectAt(j, childArray);
                                storyData.setBannerUrl(JsonUtils.optString("banner_url", childBanner));
                                storyData.setContentType(JsonUtils.optString("content_type", childBanner));
                                storyData.setTimestamp(JsonUtils.optString("timestamp",childBanner));
                                storyData.setBannerTitle(JsonUtils.optString("banner_title", childBanner));
                                // Read from the parent entry, not the banner, so every story in a
                                // group shares the group's thumbnail.
                                storyData.setStoriesThumbnail(JsonUtils.optString("stories_thumbnail", object));
                                storyData.setObjectType(JsonUtils.optString("object_type",childBanner));
                                storyData.setSeoName(JsonUtils.optString("seo_name",childBanner));
                                storyData.setExtraText(JsonUtils.optString("extra_text", childBanner));
                                // Runs before seoName can be replaced below, so it tests the
                                // banner's own seo_name: a value of "n" in any case clears the
                                // banner url.
                                if("n".equalsIgnoreCase(storyData.seoName)){
                                    storyData.setBannerUrl("");
                                }
                                // A banner with no title or a "video" content type gets link_url
                                // as its seoName, e.g. a video with seo_name "abc" and link_url
                                // "xyz" ends with seoName "xyz".
                                if(!AppUtils2.isNotEmpty(storyData.bannerTitle) || storyData.contentType.equalsIgnoreCase("video")){
                                    storyData.setSeoName(JsonUtils.optString("link_url", childBanner));
                                }
                                storyData.setObjectId(JsonUtils.optInt("object_id",childBanner));
                                storyList.add(storyData);
                            }
                            categoryData.setStories(storyList);
                        }
                        // Keeps only groups that ended up with a non-empty story list.
                        if(AppUtils2.isNotEmpty(categoryData) && AppUtils2.isNotEmpty(categoryData.getStories()))
                            parentArrayList.add(categoryData);
                    }
                }
            }


        }catch (Exception e){
            // Any failure ends the whole parse; groups already added are still returned.
            e.printStackTrace();
        }
        return parentArrayList;
    }
}
