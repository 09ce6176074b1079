/*
 * Builds and sends the community network calls: post lists, brand lists, brand details, and
 * bookmark, like and follow updates. Each public method packs its arguments into a JSON body, or
 * for the brand list a page number appended to the URL. It then configures a fresh TokenRequester
 * with an HTTP method and body and calls fetch on a ServiceUrls endpoint. The nested listener
 * classes are what TokenRequester calls back with: parseResponse turns the raw string into a model
 * through BrandParser or PostParser, and onSuccess or onError hands the outcome to the caller's
 * GenericItemListener with a status code. No state is kept between calls, since every request gets
 * its own requester and listener.
 */
package com.veldania.community

import android.app.Application
import com.android.volley.Request
import com.android.volley.VolleyError
import com.veldania.community.brand.BrandParser
import com.veldania.community.brand.models.AllBrands
import com.veldania.community.brand.models.Brand
import com.veldania.community.brand.models.request.BrandDetailsRequest
import com.veldania.community.post.PostParser
import com.veldania.community.post.models.Community
import com.veldania.community.post.models.request.AllPostRequest
import com.veldania.community.post.models.request.FollowStatusRequest
import com.veldania.community.post.models.request.PostStatusRequest
import com.veldania.listener.GenericItemListener
import com.veldania.network.TokenRequester
import com.veldania.properties.ServiceUrls
import com.veldania.utils.AppUtils2
import org.json.JSONException
import org.json.JSONObject

class CommunityApi {

    /**
     * Sends one POST whose body and endpoint both depend on the request's flags. The result
     * arrives later through networkRequestListener, either as a parsed Community with status 0 or
     * as null with status 1.
     */
    fun fetchPostList(
        application: Application,
        allPostRequest: AllPostRequest,
        networkRequestListener: GenericItemListener<Community>
    ) {
        val stringListener = PostListListener(networkRequestListener)
        val jsonObject = JSONObject()
        jsonObject.put("user_id", allPostRequest.userId)
        // pageNo is forced non-null, so a null page throws NullPointerException before any request
        // is built, and a page of 0 or below sends no page key at all. Saved-post lists use the
        // key page_number and every other list uses page; for example, pageNo 3 with isSavedPost
        // gives a body with user_id and page_number 3.
        if (allPostRequest.pageNo!! > 0) {
            if (allPostRequest.isSavedPost) {
                jsonObject.put("page_number", allPostRequest.pageNo)
            } else {
                jsonObject.put("page", allPostRequest.pageNo)
            }
        }
        // Each optional filter goes into the body only when AppUtils2.isNotEmpty accepts it.
        if (AppUtils2.isNotEmpty(allPostRequest.brandId))
            jsonObject.put("brand_id", allPostRequest.brandId)
        if (AppUtils2.isNotEmpty(allPostRequest.tagId))
            jsonObject.put("tag_id", allPostRequest.tagId)

        if (AppUtils2.isNotEmpty(allPostRequest.postId))
            jsonObject.put("post_ids", allPostRequest.postId)

        val tokenRequester = TokenRequester(application, stringListener)
        tokenRequester.method = Request.Method.POST
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/json; charset=UTF-8"
        tokenRequester.customHeaders = headers
        tokenRequester.requestBody = jsonObject.toString()

        // The endpoint is picked by the first matching flag, in this order: most-liked, post id,
        // saved posts, tag. For example, a request with both postId and tagId set goes to
        // postDataUrl, yet its body still carries tag_id as well as post_ids.
        val url = if (allPostRequest.isMostLiked)
            ServiceUrls.mostLikedUrl
        else if (AppUtils2.isNotEmpty(allPostRequest.postId))
            ServiceUrls.postDataUrl
        else if (allPostRequest.isSavedPost)
            ServiceUrls.userBasedPostsUrl
        else if (AppUtils2.isNotEmpty(allPostRequest.tagId))
            ServiceUrls.hashtagUrl
        else
            ServiceUrls.allPostsUrl
        // Only this method calls setUseCache(false); every other call in the class leaves the
        // requester's default.
        tokenRequester.setUseCache(false)
        tokenRequester.fetch(url)
    }

    /**
     * Posts only user_id to topInfluencerUrl and parses the reply with the same brand-list parser
     * as fetchBrandList. Unlike the post-list and brand-detail calls, it sets no Content-Type
     * header.
     */
    fun fetchUserBrandList(
        application: Application,
        userId: String,
        networkRequestListener: GenericItemListener<AllBrands>
    ) {
        val brandListener = UserBrandListListener(networkRequestListener)
        val tokenRequester = TokenRequester(application, brandListener)
        tokenRequester.method = Request.Method.POST
        val jsonObject = JSONObject()
        jsonObject.put("user_id", userId)
        tokenRequester.requestBody = jsonObject.toString()
        tokenRequester.fetch(ServiceUrls.topInfluencerUrl)
    }

    /**
     * The page travels in the URL, not in a body: page 2 fetches brandListUrl followed directly by
     * "2", so brandListUrl must end where a number can be appended.
     */
    fun fetchBrandList(
        application: Application,
        page: Int,
        networkRequestListener: GenericItemListener<AllBrands>
    ) {
        val brandListener = BrandListListener(networkRequestListener)
        val tokenRequester = TokenRequester(application, brandListener)
        tokenRequester.method = Request.Method.GET
        tokenRequester.fetch(ServiceUrls.brandListUrl + page)
    }

    /**
     * Asks brandDetailsUrl for one brand with brand_post true and post_data false, plus the user
     * and page. The reply becomes a Brand through BrandParser.parseBrandDetailsResponse.
     */
    fun fetchBrandDetails(
        application: Application,
        brandDetailsRequest: BrandDetailsRequest,
        networkRequestListener: GenericItemListener<Brand?>
    ) {
        val brandListener = BrandDetailsListener(networkRequestListener)
        val tokenRequester = TokenRequester(application, brandListener)
        tokenRequester.method = Request.Method.POST
        val headers = HashMap<String, String>()
        val jsonObject = JSONObject()
        jsonObject.put("id", brandDetailsRequest.brandId)
        jsonObject.put("brand_post", true)
        jsonObject.put("post_data", false)
        jsonObject.put("user_id", brandDetailsRequest.userId)
        jsonObject.put("page", brandDetailsRequest.pageNo)
        headers["Content-Type"] = "application/json; charset=UTF-8"
        tokenRequester.customHeaders = headers
        tokenRequester.requestBody = jsonObject.toString()
        tokenRequester.fetch(ServiceUrls.brandDetailsUrl)
    }

    /**
     * Forwards the parsed AllBrands, which may be null, to the caller with status 0.
     */
    class BrandListListener(private val listener: GenericItemListener<AllBrands>) :
        TokenRequester.Listener<AllBrands> {
        override fun onSuccess(response: AllBrands?) {
            listener.onResult(response, 0)
        }

        /**
         * A JSONException from BrandParser is not caught here and propagates out of parseResponse.
         */
        @Throws(JSONException::class)
        override fun parseResponse(json: String): AllBrands? {
            val brandParser = BrandParser()
            return brandParser.parseBrandListResponse(json)
        }

        override fun onError(error: VolleyError) {
        }
    }

    /**
     * Parses and forwards exactly as BrandListListener does; this is the listener for
     * fetchUserBrandList.
     */
    class UserBrandListListener(private val listener: GenericItemListener<AllBrands>) :
        TokenRequester.Listener<AllBrands> {
        override fun onSuccess(response: AllBrands?) {
            listener.onResult(response, 0)
        }

        @Throws(JSONException::class)
        override fun parseResponse(json: String): AllBrands? {
            val brandParser = BrandParser()
            return brandParser.parseBrandListResponse(json)
        }

        override fun onError(error: VolleyError) {}
    }

    /**
     * Typed on Brand for TokenRequester but passes results to a GenericItemListener of Brand?,
     * which lets a failure be reported as null with status 1.
     */
    class BrandDetailsListener(private val listener: GenericItemListener<Brand?>) :
        TokenRequester.Listener<Brand> {
        override fun onSuccess(response: Brand?) {
            listener.onResult(response, 0)
        }

        @Throws(JSONException::class)
        override fun parseResponse(response: String): Brand? {
            val brandParser = BrandParser()
            return brandParser.parseBrandDetailsResponse(response)
        }

        override fun onError(error: VolleyError) {
            listener.onResult(null, 1)
        }
    }

    /**
     * Sends status, post_id and user_id to bookmarkedUrl. The caller receives the status string
     * that PostParser.parseStatus extracts, not the raw body.
     */
    fun updatePostStatus(
        application: Application,
        postStatusRequest: PostStatusRequest,
        networkRequestListener: GenericItemListener<String>
    ) {
        val stringListener = createStringListener(networkRequestListener)
        val jsonObject = JSONObject()
        jsonObject.put("status", postStatusRequest.status)
        jsonObject.put("post_id", postStatusRequest.postId)
        jsonObject.put("user_id", postStatusRequest.userId)
        val tokenRequester = TokenRequester(application, stringListener)
        tokenRequester.method = Request.Method.POST
        tokenRequester.requestBody = jsonObject.toString()
        tokenRequester.fetch(ServiceUrls.bookmarkedUrl)
    }

    /**
     * Follow and unfollow share one call: is_follow carries the status, while type and type_id say
     * what is being followed. This is the only request in the class that sets isAppendToBody.
     */
    fun updateFollowStatus(
        application: Application,
        followStatusRequest: FollowStatusRequest,
        networkRequestListener: GenericItemListener<String>
    ) {
        val stringListener = createStringListener(networkRequestListener)
        val jsonObject = JSONObject()
        jsonObject.put("is_follow", followStatusRequest.status)
        jsonObject.put("type_id", followStatusRequest.typeId)
        jsonObject.put("user_id", followStatusRequest.userId)
        jsonObject.put("type", followStatusRequest.type)
        val tokenRequester = TokenRequester(application, stringListener)
        tokenRequester.method = Request.Method.POST
        tokenRequester.isAppendToBody = true
        tokenRequester.requestBody = jsonObject.toString()
        tokenRequester.fetch(ServiceUrls.saveUserFollowUrl)
    }

    /**
     * Same shape as updatePostStatus, but the status goes under like_status and the target is
     * updateLikeUrl; both methods take a PostStatusRequest.
     */
    fun updateLikeStatus(
        application: Application,
        postStatusRequest: PostStatusRequest,
        networkRequestListener: GenericItemListener<String>
    ) {
        val stringListener = createStringListener(networkRequestListener)
        val jsonObject = JSONObject()
        jsonObject.put("like_status", postStatusRequest.status)
        jsonObject.put("post_id", postStatusRequest.postId)
        jsonObject.put("user_id", postStatusRequest.userId)
        val tokenRequester = TokenRequester(application, stringListener)
        tokenRequester.method = Request.Method.POST
        tokenRequester.requestBody = jsonObject.toString()
        tokenRequester.fetch(ServiceUrls.updateLikeUrl)
    }

    /**
     * All three status updates obtain their listener here, so changing how their replies are
     * handled is a one-place edit.
     */
    private fun createStringListener(networkRequestListener: GenericItemListener<String>): TokenRequester.Listener<String> {
        return StringResponseListener(networkRequestListener)
    }

    // Reports the result with status 0 on success and null with status 1 on error
    class StringResponseListener(private val listener: GenericItemListener<String>) :
        TokenRequester.Listener<String> {
        override fun onSuccess(response: String?) {
            listener.onResult(response, 0)
        }

        /**
         * The value handed on to onSuccess is whatever PostParser.parseStatus returns for the
         * body.
         */
        override fun parseResponse(response: String): String? {
            val postParser = PostParser()
            return postParser.parseStatus(response)
        }

        override fun onError(error: VolleyError) {
            listener.onResult(null, 1)
        }
    }

    /**
     * fetchPostList uses this listener for every endpoint it may pick, so each of those endpoints
     * must return a body that PostParser.parseResponse can read.
     */
    class PostListListener(private val listener: GenericItemListener<Community>) :
        TokenRequester.Listener<Community> {
        override fun onSuccess(response: Community?) {
            listener.onResult(response, 0)
        }

        @Throws(JSONException::class)
        override fun parseResponse(response: String): Community? {
            val postParser = PostParser()
            return postParser.parseResponse(response)
        }

        override fun onError(error: VolleyError) {
            listener.onResult(null, 1)
        }
    }
}
