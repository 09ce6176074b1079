package com.moengage.inbox.core.model

/**
 * This data class is use to hold inbox messages text content.
 */
data class TextContent(
    val title: String,
    val message: String,
    val summary: String
)
