package com.veldania.community.post.repository

import android.app.Application
import com.veldania.community.CommunityApi
import com.veldania.community.post.models.Community
import com.veldania.community.post.models.request.AllPostRequest
import com.veldania.community.post.models.request.FollowStatusRequest
import com.veldania.community.post.models.request.PostStatusRequest
import com.veldania.listener.GenericItemListener

/**
 * Holds no state. Each call builds a fresh CommunityApi and passes the listener straight through,
 * so the result and flag reach the caller unchanged.
 */
class CommunityPostRepository {

    /**
     * Fetches the posts for the given request
     *
     * @param application      Application context
     * @param allPostRequest   Posts api body request
     * @param networkRequestListener listener for the network response
     */
    fun fetchAllPosts(
        application: Application,
        allPostRequest: AllPostRequest,
        networkRequestListener: GenericItemListener<Community>
    ) {
        CommunityApi().fetchPostList(
            application,
            allPostRequest,
            networkRequestListener
        )
    }

    /**
     * Like the post for the user
     *
     * @param application      Application context
     * @param likeStatusRequest Like api body request
     * @param networkRequestListener listener for the network response
     */
    fun likePost(
        application: Application,
        likeStatusRequest: PostStatusRequest,
        networkRequestListener: GenericItemListener<String>
    ) {
        // Like and bookmark share PostStatusRequest but go to different endpoints:
        // updateLikeStatus here, and updatePostStatus in bookmarkPost.
        CommunityApi().updateLikeStatus(application, likeStatusRequest, networkRequestListener)
    }
    /**
     * Bookmark the post for the user
     *
     * @param application      Application context
     * @param likeStatusRequest Bookmark api body request
     * @param networkRequestListener listener for the network response
     */
    fun bookmarkPost(
        application: Application,
        likeStatusRequest: PostStatusRequest,
        networkRequestListener: GenericItemListener<String>
    ) {
        CommunityApi().updatePostStatus(application, likeStatusRequest, networkRequestListener)
    }
    /**
     * Follow the brand/tag for the user
     *
     * @param application      Application context
     * @param followStatusRequest Follow api body request
     * @param networkRequestListener listener for the network response
     */
    fun followPost(application: Application, followStatusRequest: FollowStatusRequest, networkRequestListener: GenericItemListener<String>) {
        // Used for both brands and tags. Which one is updated is set by the type inside
        // followStatusRequest.
        CommunityApi().updateFollowStatus(application, followStatusRequest, networkRequestListener)
    }

}
