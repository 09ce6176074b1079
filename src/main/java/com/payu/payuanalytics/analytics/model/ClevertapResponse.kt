/*
 * Decoded CleverTap reply; a status of "success" or "partial" reports a send success.
 */
package com.payu.payuanalytics.analytics.model

import kotlinx.serialization.Serializable

@Serializable
data class ClevertapResponse(
    val status: String? = null,
    private val processed: Int? = null,
    private val unprocessed: kotlinx.serialization.json.b? = null
)
