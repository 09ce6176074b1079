package com.moengage.pushbase.internal.model

/**
 * @Internal
 */
internal class DisplayFlags(
    val enabled: Boolean = false,
    val dismissible: Boolean = false
)
