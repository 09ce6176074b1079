/*
 * Pairs a tag id with the tag name.
 */
package com.veldania.community.post.models

data class Tags(
    val tagId: String,
    val tagName: String
)
