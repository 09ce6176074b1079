/*
 * Holds the community feed state for a screen: it fetches brand and post pages through the
 * repositories and applies like, bookmark and follow changes to the loaded posts. Each network
 * callback reaches a private handler that either replaces the stored value for a first page or
 * appends to the list already held. The handler then signals observers through pageStatus: 1 for a
 * new first brand page, -1 for an appended page, -2 for an empty later page, -4 for an empty first
 * post page, -3 when a video-type item changed, and otherwise the adapter position of the changed
 * item. The toggle methods read the user id from preferences and carry the position into the
 * handler, so that item is updated in place.
 */
package com.veldania.community.post.viewmodels

import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veldania.community.brand.models.AllBrands
import com.veldania.community.brand.repository.BrandRepository
import com.veldania.community.post.PostActions
import com.veldania.community.post.models.Community
import com.veldania.community.post.models.request.AllPostRequest
import com.veldania.community.post.models.request.FollowStatusRequest
import com.veldania.community.post.models.request.PostStatusRequest
import com.veldania.community.post.repository.CommunityPostRepository
import com.veldania.utils.AppUtils2
import com.veldania.utils.PrefsHelper

class PostViewModel(application: Application) : AndroidViewModel(application) {
    private val application: Application = application
    /**
     * Private backing for getBrands; later brand pages are appended into the list this value
     * already holds rather than replacing it.
     */
    private val brands = MutableLiveData<AllBrands>()
    private val loading = MutableLiveData<Boolean>()
    private val message = MutableLiveData<String?>()
    /**
     * The handlers mutate this feed's posts list by position, so a position passed in from the
     * adapter must index into this same list.
     */
    val posts: MutableLiveData<Community> = MutableLiveData()
    /**
     * Sent with postValue, so observers receive it on the main thread after the current callback
     * returns, and two quick posts may collapse into the last one.
     */
    val pageStatus: MutableLiveData<Int> = MutableLiveData()

    /**
     * Handles the response for all Brands
     *
     * @param result the Generic bean result [AllBrands]
     */
    private fun onBrandsLoaded(
        page: Int, result: AllBrands, flag: Int
    ) {
        // Any status other than 200 leaves both brands and pageStatus untouched.
        if (200 == result.status) {
            if (!result.brands.isNullOrEmpty()) {
                // Page 1 replaces the stored AllBrands; an empty result gives -2 even on page 1.
                if (page == 1) {
                    brands.value = result
                    pageStatus.postValue(1)
                } else {
                    // Appends into the held list without setting the value again, so brands
                    // observers are not called; the view learns of the new page only through
                    // pageStatus -1.
                    brands.value?.brands?.addAll(result.brands)
                    pageStatus.postValue(-1)
                }
            } else {
                pageStatus.postValue(-2)
            }
        }
    }

    private fun onPostsLoaded(
        postRequest: AllPostRequest,
        result: Community?,
        flag: Int
    ) {
        // A null result, or one with no posts, goes to the else branch.
        if(result!=null && result.posts.isNotEmpty()) {
            // pageNo must be non-null here or this throws; both 0 and 1 count as a first page and
            // replace the feed.
            if (postRequest.pageNo!! <= 1) {
                posts.value = result!!
                if (!postRequest.isSavedPost &&
                    !AppUtils2.isNotEmpty(postRequest.brandId) && !AppUtils2.isNotEmpty(postRequest.postId) &&
                    (postRequest.pageNo == null || postRequest.pageNo != 0) && !AppUtils2.isNotEmpty(postRequest.tagId)
                ) {
                    // For the plain feed (not saved posts, no brand, post or tag filter, page not
                    // 0), the first post is inserted again at index 0, so a result [A, B] becomes
                    // [A, A, B] and later positions shift by one.
                    posts.value?.posts?.add(0, posts.value?.posts!![0])
                }
                // The value was already set synchronously above, so observers get the same object
                // a second time when this post is delivered.
                posts.postValue(result)
            } else {
                // Later pages are appended to the held list; posts observers are not called, and
                // only pageStatus -1 is sent.
                posts.value?.posts?.addAll(result.posts)
                pageStatus.postValue(-1)
            }
        }
        else {
            // An empty first page (pageNo 1) gives -4, while a null or any other page number gives
            // -2; for example, an empty page 3 yields -2.
            if(postRequest.pageNo==null || postRequest.pageNo!=1) pageStatus.postValue(-2) else pageStatus.postValue(-4)
        }
    }

    /**
     * Fetches all brands
     */
    fun fetchBrands(page: Int) {
        // The callback is bound to this page number, so onBrandsLoaded knows whether to replace or
        // append.
        BrandRepository().loadAllBrands(
            application,
            page
        ) { result: AllBrands, flag: Int ->
            onBrandsLoaded(page, result, flag)
        }
    }

    /**
     * Fetch the latest posts and refresh the data for the brand/ tags
     *
     * @param allPostRequest the request for the posts
     */
     fun fetchPosts(allPostRequest:  AllPostRequest) {
       // The request object is captured and handed to onPostsLoaded, which reads its pageNo and
       // filters.
       CommunityPostRepository().fetchAllPosts(application,allPostRequest) { result: Community, flag: Int ->
            onPostsLoaded(allPostRequest, result, flag)
        }
    }


    /**
     * Returns lifecycle specific LiveData instance
     *
     * @return [LiveData] of [AllBrands]
     */
    fun getBrands(): MutableLiveData<AllBrands> {
        return brands
    }


    /**
     * Returns the message for any error occurred
     * @return [LiveData] of [String]
     */
    fun getMessage(): MutableLiveData<String?> {
        return message
    }

    /**
     * Returns the loading state
     *
     * @return [MutableLiveData] of [Boolean]
     */
    fun getLoading(): MutableLiveData<Boolean> {
        return loading
    }

    /**
     * Handles the response for follow state
     *
     * @param result the response status code
     */
    private fun onFollowUpdated(
        type: String,
        position: Int,
        followStatus: Int,
        typeId: String,
        result: String,
        flag: Int
    ) {
        // Only the string "200" counts as success; any other result changes nothing and sends no
        // broadcast.
        if ("200" == result) {
            // Type "1" sets follow on the post at position and type "2" sets it on the Community
            // itself; other types change no field but still signal and broadcast.
            if (type == "1") posts.value!!.posts[position].follow = followStatus
            else if (type == "2") posts.value!!.follow = followStatus

            // posts[position] is read for both types, so position must be valid even when type is
            // "2".
            if (posts.value!!.posts[position].displayTypeId!="1") {
                // Non-video items get their own position for a single-item redraw, while video
                // items ("1") get -3; the last broadcast argument is true only for non-video
                // items.
                pageStatus.postValue(position)

                PostActions.broadcastPostAction(application,"follow",followStatus,typeId,true)
            } else {
                pageStatus.postValue(-3)
                PostActions.broadcastPostAction(application,"follow",followStatus,typeId,false)
            }
        }
    }

    /**
     * Handles the response for like state
     *
     * @param result the response status code
     */
    private fun onLikeUpdated(
        position: Int,
        likeStatus: Int,
        postId: String,
        result: String,
        flag: Int
    ) {
        if ("200" == result) {
            // Stores the status that was sent in the request, because result carries only the
            // status code.
            posts.value!!.posts[position].likedBy = likeStatus
            if (posts.value!!.posts[position].displayTypeId!="1") {
                pageStatus.postValue(position)
                PostActions.broadcastPostAction(application,"like",likeStatus,postId,true)
            } else {
                pageStatus.postValue(-3)
                PostActions.broadcastPostAction(application,"like",likeStatus,postId,false)
            }
        }
    }

    /**
     * Handles the response for bookmark state
     *
     * @param result the response status code
     */
    private fun onBookmarkUpdated(
        position: Int,
        bookmarkStatus: Int,
        postId: String,
        result: String,
        flag: Int
    ) {
        if ("200" == result) {
            posts.value!!.posts[position].bookmarked = bookmarkStatus
            if (posts.value!!.posts[position].displayTypeId!="1") {
                pageStatus.postValue(position)
                PostActions.broadcastPostAction(application,"bookmark",bookmarkStatus,postId,true)
            } else {
                pageStatus.postValue(-3)
                PostActions.broadcastPostAction(application,"bookmark",bookmarkStatus,postId,false)
            }

            // Bookmark changes also send a local broadcast carrying action "bookmark" inside a
            // "data" bundle, which reaches receivers registered for update_bookmark_data.
            val intent = Intent("update_bookmark_data")
            val bundle=Bundle()
            bundle.putString("action","bookmark")
            intent.putExtra("data", bundle)
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
        }
    }

    /**
     * Updates the follow state for a brand or tag
     */
    fun toggleFollow(status: Int, typeId: String, type: String, position: Int) {
        // The id defaults to an empty string when nothing is stored, and the request is sent with
        // whatever is there.
        val uid = PrefsHelper.getString(application, "user_id", "")!!
        val followStatusRequest = FollowStatusRequest(status, typeId, type, uid)
        CommunityPostRepository().followPost(
            application,
            followStatusRequest
        ) { result: String, flag: Int ->
            onFollowUpdated(type, position, status, typeId, result, flag)
        }
    }
    /**
     * Updates the like state for a post
     */
    fun toggleLike(status: Int, postId: String, position: Int) {
        val uid = PrefsHelper.getString(application, "user_id", "")!!
        // Uses the same request type as bookmarks; only the repository method called differs.
        val likeStatusRequest = PostStatusRequest(status,postId,uid)
        CommunityPostRepository().likePost(
            application,
            likeStatusRequest
        ) { result: String, flag: Int ->
            onLikeUpdated(position, status, postId, result, flag)
        }
    }
    /**
     * Updates the bookmark state for a post
     */
    fun toggleBookmark(status: Int, postId: String, position: Int) {
        val uid = PrefsHelper.getString(application, "user_id", "")!!
        val likeStatusRequest = PostStatusRequest(status,postId,uid)
        CommunityPostRepository().bookmarkPost(
            application,
            likeStatusRequest
        ) { result: String, flag: Int ->
            onBookmarkUpdated(position, status, postId, result, flag)
        }
    }

}
