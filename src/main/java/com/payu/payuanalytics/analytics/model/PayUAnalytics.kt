/*
 * Sends queued analytics events as a form post with command "EventAnalytics" and the event text as
 * "data". The reply goes to the shared manager. A status other than B() or b() asks the manager to
 * persist events; otherwise the body is decoded as AnalyticsResponse.
 */
package com.payu.payuanalytics.analytics.model

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.util.InternalAPI
import kotlinx.serialization.json.Json

internal class PayUAnalytics(url: String, analyticsConfig: AnalyticsConfig) :
    BaseAnalytics(url, analyticsConfig) {
    init {
        tag = PayUAnalytics::class.simpleName!!
    }

    override fun flushAnalytics() {
        manager.onPersistRequested()
    }

    @OptIn(InternalAPI::class)
    override fun configureRequest(
        builder: HttpRequestBuilder,
        postData: String
    ): HttpRequestBuilder {
        // FormDataContent URL-encodes these values, so raw JSON in postData needs no manual
        // escaping.
        val formData = Parameters.build {
            append("command", "EventAnalytics")
            append("data", postData)
        }
        builder.url(url)
        builder.body = FormDataContent(formData)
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
        val responseObj: AnalyticsResponse = Json.decodeFromString(response)
        // takeIf yields null unless status is exactly 1, so a missing status, 0 or 2 all persist.
        if (responseObj.status.takeIf { it == 1 } == null) {
            manager.onPersistRequested()
        } else {
            manager.onSendSuccess(response)
        }
    }
}
