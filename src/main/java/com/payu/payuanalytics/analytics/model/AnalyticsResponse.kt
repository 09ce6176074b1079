/*
 * Decoded reply from form-posted analytics; only status 1 counts as success.
 */
package com.payu.payuanalytics.analytics.model

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsResponse(
    val status: Int? = null,
    private val msg: String? = null
)
