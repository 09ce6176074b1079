/*
 * Carries the filters for a post query; only pageNo and userId have no default and must be passed,
 * though either may be null.
 */
package com.veldania.community.post.models.request

/**
 * Every other field defaults to null or false when not given.
 */
data class AllPostRequest(val pageNo: Int?,
                          val brandId: String? = null,
                          val tagId: String? = null,
                          val userId : String?,
                          val isSavedPost: Boolean = false,
                          val postId: String? = null,
                          val isMostLiked: Boolean = false)
