/*
 * Sends a follow status for an item named by typeId and type, for one user.
 */
package com.veldania.community.post.models.request

data class FollowStatusRequest(val status: Int, val typeId: String, val type: String, val userId: String)
