package com.payu.payuanalytics.analytics.model

import com.payu.payuanalytics.analytics.utils.EncryptedPreferences
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.util.InternalAPI
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/**
 * Internal class responsible for managing device-level analytics functionality.
 *
 * This extends the base analytics class and customizes it for handling payment/device-specific analytics
 * such as suppressing duplicate transaction events and storing the last transaction ID.
 *
 * @property url URL endpoint for sending analytics data.
 * @property analyticsConfig Configuration object containing analytics settings.
 */
internal class PayUDeviceAnalytics(url: String, analyticsConfig: AnalyticsConfig) :
    BaseAnalytics(url, analyticsConfig) {

    init {
        // Set logging tag to the simple class name
        tag = PayUDeviceAnalytics::class.simpleName!!
    }

    /**
     * Storage key for tracking the last processed transaction ID.
     * Used to prevent duplicate event logging per transaction.
     */
    private val bufferKey = "analytics_buffer_key" + analyticsConfig.environment

    /**
     * Triggers persistence of buffered analytics events.
     */
    override fun flushAnalytics() {
        manager.onPersistRequested()
    }

    @OptIn(InternalAPI::class)
    override fun configureRequest(
        builder: HttpRequestBuilder,
        postData: String
    ): HttpRequestBuilder {
        // Creates form-url-encoded form data
        val formData = Parameters.build {
            append("command", "DeviceAnalytics")
            append("data", postData.toString())
        }
        val formContent = FormDataContent(formData)
        println(formContent.toString())
        // Redirects HTTP request to the specified endpoint.
        builder.url(url)
        builder.body = formContent
        return builder
    }

    override suspend fun handleResponse(response: HttpResponse) {
        // Other statuses persist the events without reading the body.
        if (response.status != HttpStatusCode.B() &&
            response.status != HttpStatusCode.b()
        ) {
            flushAnalytics()
        } else {
            processResponse(response.bodyAsText())
        }
    }

    /**
     * Extracts a specific field from a JSON string using kotlinx.serialization.
     */
    private fun extractJsonField(json: String, key: String): String {
        val jsonElement = Json.parseToJsonElement(json)
        // jsonObject throws if the payload is not a JSON object, and a parse failure propagates to
        // the caller.
        return if (jsonElement.jsonObject.containsKey(key)) {
            // toString keeps JSON quoting, so {"txnid":"abc"} yields "\"abc\"" with the quotes.
            // Both stored and compared values come from here, so they match.
            jsonElement.jsonObject.getValue(key).toString()
        } else {
            ""
        }
    }

    override fun trackEvent(eventData: String) {
        // isDuplicate returns true for a txnid that differs from the stored one, so this branch
        // handles new transactions.
        if (isDuplicate(eventData)) {
            // The txnid is stored before queuing, so a repeat with the same txnid is dropped even
            // if the send later fails.
            EncryptedPreferences(bufferKey).putString(
                "payu_merchant_txnid",
                extractJsonField(eventData, "txnid")
            )
            manager.addEvent(eventData)
        } else {
            println("Already logged.")
        }
    }

    /**
     * Processes the server response for the [PayUDeviceAnalytics] category.
     *
     * Passes the response to the manager on success; otherwise requests persistence of buffered events.
     *
     * @param response The response body from the analytics endpoint.
     */
    open fun processResponse(response: String) {
        val responseObj: AnalyticsResponse = Json.decodeFromString(response)
        // Only status 1 counts as success. A missing status or any other value persists the
        // events.
        if (responseObj.status.takeIf { it == 1 } == null) {
            manager.onPersistRequested()
        } else {
            manager.onSendSuccess(response)
        }
    }

    /**
     * Compares the transaction ID of an event with the last stored one.
     *
     * Only logs the event once per unique transaction.
     *
     * @param msg The raw JSON event payload.
     * @return `true` if this is the first occurrence of the transaction ID, `false` otherwise.
     */
    fun isDuplicate(msg: String): Boolean {
        val txnId = extractJsonField(msg, "txnid")
        println(txnId)
        // The storage key includes the environment, so each environment tracks its own last txnid.
        val lastStoredTxnId = EncryptedPreferences(bufferKey).getString("payu_merchant_txnid")
        // Only the last txnid is kept, so events with txnids A, B, A are all logged. Once an event
        // without txnid stores "", later ones without txnid are dropped.
        return lastStoredTxnId != txnId
    }
}
