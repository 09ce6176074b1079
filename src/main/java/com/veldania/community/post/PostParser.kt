/*
 * Turns community API JSON into Community and Post models. parseResponse finds the post array in
 * one of three response shapes and reads the counts that shape carries. It then hands each entry
 * to parsePost, which reads the flat fields and fills tags and sub-posts through the private
 * helpers.
 */
package com.veldania.community.post

import com.veldania.community.post.models.Community
import com.veldania.community.post.models.Post
import com.veldania.community.post.models.SubPost
import com.veldania.community.post.models.Tags
import com.veldania.utils.JsonUtils
import com.veldania.utils.NumberUtils
import org.json.JSONArray
import org.json.JSONObject

class PostParser {
    /**
     * Returns an empty list when JsonUtils yields no "subpost_data" array; otherwise each entry
     * becomes a SubPost in array order.
     */
    private fun parseSubPosts(obj: JSONObject): MutableList<SubPost> {
        val items: MutableList<SubPost> = ArrayList<SubPost>()
        val subPostArray = JsonUtils.getJsonArray("subpost_data", obj)
        if (subPostArray != null) {
            for (i in 0..<subPostArray.length()) {
                // getJSONObject throws JSONException for an entry that is not an object, and
                // nothing in this class catches it.
                val subPost = subPostArray.getJSONObject(i)
                val subPostTitle = JsonUtils.optString("subpost_title", subPost)
                val image = JsonUtils.optString("image", subPost)
                val imageLink = JsonUtils.optString("image_link", subPost)
                val pos = JsonUtils.optString("pos", subPost)
                val subPostCreatedAt = JsonUtils.optString("subpost_created_at", subPost)

                items.add(SubPost(subPostTitle, image, imageLink, pos, subPostCreatedAt))
            }
        }

        return items
    }

    /**
     * Follows the same pattern as parseSubPosts for the "tags" array; with no array, the list is
     * empty.
     */
    private fun parseTags(obj: JSONObject): MutableList<Tags> {
        val items: MutableList<Tags> = ArrayList<Tags>()
        val tagArray = JsonUtils.getJsonArray("tags", obj)
        if (tagArray != null) {
            for (i in 0..<tagArray.length()) {
                val tag = tagArray.getJSONObject(i)
                val tagId = JsonUtils.optString("tag_id", tag)
                val tagName = JsonUtils.optString("tag_name", tag)

                items.add(Tags(tagId, tagName))
            }
        }

        return items
    }

    fun parseResponse(response: String): Community {
        val obj: JSONObject = JsonUtils.parseJsonObject(response)
        val status: Int = JsonUtils.optInt("status", obj)
        val message: String = JsonUtils.optString("message", obj)
        var postArray: JSONArray? = null
        // Stays at Int.MAX_VALUE when the response carries no post count
        var postCount = Int.MAX_VALUE
        var followCount = 0
        try {
            // JSONObject.get throws when "response" is missing; the catch below then leaves
            // postArray null, and the result has no posts.
            if (obj.get("response") is JSONObject) {
                val response = JsonUtils.getJsonObject("response", obj)
                // An object without "post_details" carries "post", "post_count" and "follow"; one
                // with it carries "total_posts_count" and leaves followCount at 0.
                if (!response.has("post_details")) {
                    postArray = JsonUtils.getJsonArray("post", response)
                    postCount = JsonUtils.optInt("post_count", response)
                    followCount = JsonUtils.optInt("follow", response)
                } else {
                    postArray = JsonUtils.getJsonArray("post_details", response)
                    postCount = JsonUtils.optInt("total_posts_count", response)
                }
            } else {
                // A bare array under "response" carries no counts, so postCount keeps its default
                // and followCount stays 0.
                postArray = JsonUtils.getJsonArray("response", obj)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val list: MutableList<Post> = ArrayList<Post>()

        if (postArray != null) {
            for (i in 0..<postArray.length()) {
                val subPost = postArray.getJSONObject(i)
                val post: Post = parsePost(subPost)
                // Posts with no sub-posts are dropped, so the list can be shorter than the array;
                // postCount comes from the server and is not recounted.
                if (post.subPost.isNotEmpty()) list.add(post)
            }
        }

        return Community(message, status, followCount, postCount, list)
    }

    fun parsePost(jsonObject: JSONObject): Post {
        val isLiked = JsonUtils.optInt("liked_by", jsonObject)
        var likeCount = JsonUtils.optString("like_count", jsonObject)
        val count = NumberUtils.parseIntOrZero(likeCount)
        // For example, like_count "0" with liked_by 1 becomes "1", and with liked_by 0 it becomes
        // ""; a positive count such as "12" is kept as given.
        if (count <= 0) {
            likeCount = if (isLiked == 1) "1" else ""
        }
        val postId = JsonUtils.optString("id", jsonObject)
        var postTitle = JsonUtils.optString("post_title", jsonObject)
        var brandId = JsonUtils.optString("brand_id", jsonObject)
        var brandName = JsonUtils.optString("brand_name", jsonObject)
        var brandImage = JsonUtils.optString("brand_logo", jsonObject)
        var description = JsonUtils.optString("description", jsonObject)
        var typeOfPost = JsonUtils.optString("type_of_post", jsonObject)
        var contentType = JsonUtils.optString("content_type", jsonObject)
        // display_type_id and display_name are stored as productId and productName.
        var productId = JsonUtils.optString("display_type_id", jsonObject)
        var productName = JsonUtils.optString("display_name", jsonObject)
        var isShowBtn = JsonUtils.optString("is_show_btn", jsonObject)
        var showBtnUrl = JsonUtils.optString("show_button_url", jsonObject)
        var mainImage = JsonUtils.optString("main_image_url", jsonObject)
        var thumbnail = JsonUtils.optString("thumbnail_url", jsonObject)
        var shareUrl = JsonUtils.optString("post_url", jsonObject)
        var postCreatedBy = JsonUtils.optString("post_created_by", jsonObject)
        var postCreatedAt = JsonUtils.optString("created_at", jsonObject)
        var timeBefore = JsonUtils.optString("time_before", jsonObject)
        val tags = parseTags(jsonObject)

        val subPosts = parseSubPosts(jsonObject)

        val isBookmarked = JsonUtils.optInt("bookmarked", jsonObject)

        val followStatus = JsonUtils.optInt("follow", jsonObject)

        // The arguments are positional and must match Post's constructor order; most are Strings,
        // so a swap still compiles.
        return Post(
            postId,
            postTitle,
            brandId,
            brandName,
            brandImage,
            description,
            typeOfPost,
            contentType,
            productId,
            productName,
            isShowBtn,
            showBtnUrl,
            mainImage,
            thumbnail,
            shareUrl,
            postCreatedBy,
            postCreatedAt,
            likeCount,
            isLiked,
            timeBefore,
            tags,
            subPosts,
            isBookmarked,
            followStatus
        )
    }

    /**
     * Reads only the top-level "status" and returns it as a string, not an int.
     */
    fun parseStatus(response: String): String {
        val obj: JSONObject = JsonUtils.parseJsonObject(response)
        return JsonUtils.optString("status", obj)
    }
}
