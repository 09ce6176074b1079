/*
 * Holds one page of posts with status, message, total count and a changeable follow value.
 */
package com.veldania.community.post.models

data class Community(val message: String, val status: Int, var follow: Int, val total: Int, val posts: MutableList<Post>)
