/*
 * The brand page payload; follow 0 renders as unfollowed, and later pages append to postData.
 */
package com.veldania.community.brand.models

import com.veldania.community.post.models.Post

data class BrandResponse(
    var brandDetail: BrandDetail,
    var postCount: String,
    var followCount: String,
    var follow: Int,
    var postData: MutableList<Post>
)
