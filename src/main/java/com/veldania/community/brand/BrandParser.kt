/*
 * Turns the JSON strings from the brand endpoints into AllBrands and Brand models. Both public
 * methods read status and message from the top-level object and then walk its response field.
 * Brand details descend into brand_detail and post_data, handing each post to PostParser, while
 * brand lists accept either a bare array or an object holding brand_count and data. In both paths
 * each single brand is built by parseBrand.
 */
package com.veldania.community.brand

import com.veldania.community.brand.models.AllBrands
import com.veldania.community.brand.models.Brand
import com.veldania.community.brand.models.BrandDetail
import com.veldania.community.brand.models.BrandResponse
import com.veldania.community.post.PostParser
import com.veldania.community.post.models.Post
import com.veldania.utils.JsonUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BrandParser {

    /**
     * Returns a non-null Brand unless parsing throws, even when the response field is absent;
     * parseBrandDetails then receives whatever JsonUtils.getJsonObject gives for it.
     */
    @Throws(JSONException::class)
    fun parseBrandDetailsResponse(response: String): Brand? {
        val responseObject = JsonUtils.parseJsonObject(response)
        val status = JsonUtils.optInt("status", responseObject)
        val message = JsonUtils.optString("message", responseObject)
        val jsonObject = JsonUtils.getJsonObject("response", responseObject)
        val brandResponse = parseBrandDetails(jsonObject)
        return Brand(message, status, brandResponse)
    }

    /**
     * The post and follow counts stay strings as sent, while follow is read as an int. Posts keep
     * their array order, and a missing post_data array yields an empty list rather than null.
     */
    @Throws(JSONException::class)
    private fun parseBrandDetails(jsonObject: JSONObject?): BrandResponse {
        val postCount = JsonUtils.optString("post_count", jsonObject)
        val followCount = JsonUtils.optString("follow_count", jsonObject)
        val follow = JsonUtils.optInt("follow", jsonObject)
        val responseObject = JsonUtils.getJsonObject("brand_detail", jsonObject)
        val postJsonArray = JsonUtils.getJsonArray("post_data", jsonObject)
        val brandDetail = parseBrand(responseObject)
        val list = ArrayList<Post>()
        if (postJsonArray != null) {
            for (i in 0 until postJsonArray.length()) {
                // getJSONObject throws JSONException when an element is not an object, which
                // aborts the whole parse.
                val postJson = postJsonArray.getJSONObject(i)
                val brandPost = parsePost(postJson)
                list.add(brandPost)
            }
        }
        return BrandResponse(brandDetail, postCount, followCount, follow, list)
    }

    /**
     * Creates a fresh PostParser for each post, so brand posts come out as the same Post model
     * that PostParser builds.
     */
    @Throws(JSONException::class)
    private fun parsePost(jsonObject: JSONObject): Post {
        val postParser: PostParser = PostParser()
        return postParser.parsePost(jsonObject)
    }

    /**
     * count stays 0 unless response is an object. For example, a response holding a bare array of
     * two brands gives count 0 with two brands, while an object with brand_count 40 and a data
     * array gives count 40.
     */
    @Throws(JSONException::class)
    fun parseBrandListResponse(response: String): AllBrands? {
        val responseObject = JsonUtils.parseJsonObject(response)
        val status = JsonUtils.optInt("status", responseObject)
        val message = JsonUtils.optString("message", responseObject)
        var array: JSONArray? = null
        var count = 0
        // A null responseObject skips both branches and yields an empty list. A non-null object
        // without a response key makes JSONObject.get throw JSONException.
        if (responseObject != null) {
            // "response" is either a plain array of brands or an object holding the count and the data
            if (responseObject.get("response") is JSONArray) {
                array = JsonUtils.getJsonArray("response", responseObject)
            } else {
                val brandListObject =
                    JsonUtils.getJsonObject("response", responseObject)
                count = JsonUtils.optInt("brand_count", brandListObject)
                array = JsonUtils.getJsonArray("data", brandListObject)
            }
        }
        val brands = ArrayList<BrandDetail>()
        if (array != null) {
            for (i in 0 until array.length()) {
                brands.add(parseBrand(array.getJSONObject(i)))
            }
        }

        return AllBrands(message, status, count, brands)
    }

    /**
     * Accepts null because parseBrandDetails passes brand_detail straight through, in which case
     * each field comes from how JsonUtils treats a null object.
     */
    private fun parseBrand(responseObject: JSONObject?): BrandDetail {
        val id = JsonUtils.optString("id", responseObject)
        val backgroundImage = JsonUtils.optString("background_image", responseObject)
        val logo = JsonUtils.optString("logo", responseObject)
        val name = JsonUtils.optString("name", responseObject)
        val description = JsonUtils.optString("description", responseObject)
        val follow = JsonUtils.optInt("follow", responseObject)
        return BrandDetail(id, backgroundImage, logo, name, description, follow)
    }
}
