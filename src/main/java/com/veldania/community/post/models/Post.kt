/*
 * Describes one post with its brand, text, media links, tags and sub-posts.
 */
package com.veldania.community.post.models

/**
 * likeCount is a String while likedBy, bookmarked and follow are Int; these four and the subPost
 * list can be changed in place after loading.
 */
data class Post(
    val id: String,
    val postTitle: String,
    val brandId: String,
    val brandName: String,
    val brandLogo: String,
    val description: String,
    val typeOfPost: String,
    val contentType: String,
    val displayTypeId: String,
    val displayName: String,
    val isShowBtn: String,
    val showButtonUrl: String,
    val mainImageUrl: String,
    val thumbnailUrl: String,
    val postUrl: String,
    val postCreatedBy: String,
    val createdAt: String,
    var likeCount: String,
    var likedBy: Int,
    val timeBefore: String,
    val tags: List<Tags>,
    val subPost: MutableList<SubPost>,
    var bookmarked: Int,
    var follow: Int
)
