/*
 * Sends a status value for one post on behalf of one user.
 */
package com.veldania.community.post.models.request

data class PostStatusRequest(val status: Int, val postId: String, val userId: String)
