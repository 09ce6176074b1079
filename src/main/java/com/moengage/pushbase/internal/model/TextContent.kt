package com.moengage.pushbase.internal.model

/**
 * @Internal
 */
internal data class TextContent(
    val title: CharSequence,
    val message: CharSequence,
    val summary: CharSequence
)
