/*
 * Sends queued analytics events to a CleverTap-style endpoint. configureRequest adds account and
 * passcode headers and nests the event JSON in the body. handleResponse passes the reply to the
 * shared manager. Any status other than B() or b() triggers flushAnalytics, which asks the manager
 * to persist events. Otherwise the body is decoded as ClevertapResponse.
 */
package com.payu.payuanalytics.analytics.model

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.util.InternalAPI
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal class ClevertapAnalytics(url: String, analyticsConfig: AnalyticsConfig) :
    BaseAnalytics(url, analyticsConfig) {
    init {
        tag = ClevertapAnalytics::class.simpleName!!
    }

    override fun flushAnalytics() {
        manager.onPersistRequested()
    }

    @OptIn(InternalAPI::class)
    override fun configureRequest(
        builder: HttpRequestBuilder,
        postData: String
    ): HttpRequestBuilder {
        builder.headers {
            // accountId and passcode must be set before a send, or the !! throws
            // NullPointerException.
            append("X-CleverTap-Account-Id", analyticsConfig.accountId!!)
            append("X-CleverTap-Passcode", analyticsConfig.passcode!!)
        }
        // The event data is embedded as parsed JSON under the "d" key
        val payload = HashMap<String, JsonElement>()
        // postData must be valid JSON text, or decoding throws before the body is set.
        payload["d"] = Json.decodeFromString<JsonElement>(postData)
        val body = JsonObject(payload).toString()

        builder.body = body
        builder.url(url)
        return builder
    }

    override suspend fun handleResponse(response: HttpResponse) {
        if (response.status != HttpStatusCode.B() &&
            response.status != HttpStatusCode.b()
        ) {
            flushAnalytics()
        } else {
            processResponse(response.bodyAsText())
        }
    }

    open fun processResponse(response: String) {
        val responseObj: ClevertapResponse = Json.decodeFromString(response)
        // A null status, or any value other than these two, persists events instead of reporting
        // success.
        if (responseObj.status != "success" && responseObj.status != "partial") {
            manager.onPersistRequested()
        } else {
            manager.onSendSuccess(response)
        }
    }
}
