/*
 * Describes one item inside a post, with its own title, image, link and position.
 */
package com.veldania.community.post.models

data class SubPost(
    val subpostTitle: String,
    val image: String,
    val imageLink: String,
    val pos: String,
    val subpostCreatedAt: String
)
