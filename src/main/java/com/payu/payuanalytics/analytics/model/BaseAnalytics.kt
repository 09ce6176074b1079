package com.payu.payuanalytics.analytics.model

import com.payu.payuanalytics.analytics.listener.AnalyticsListener
import com.payu.payuanalytics.analytics.manager.AnalyticsDataManager
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Abstract base class for analytics implementations. Provides common event tracking functionalities.
 *
 * Subclasses should define specific analytics details such as endpoint and configuration.
 *
 * @property url Endpoint URL for sending analytics data.
 * @property analyticsConfig Configuration settings for the analytics provider.
 */
abstract class BaseAnalytics(
    val url: String,
    val analyticsConfig: AnalyticsConfig,
) : AnalyticsListener {
    /**
     * Logging tag for the current object or class.
     */
    var tag: String = BaseAnalytics::class.simpleName!!

    /**
     * Timeout duration in milliseconds.
     */
    val timeoutMillis = 5_000L

    /**
     * Manager that queues tracked events and handles send results.
     */
    val manager = AnalyticsDataManager(this)

    /**
     * Delegates to [AnalyticsDataManager.cancelTimer].
     */
    open fun flush() {
        // This only cancels the manager's timer. No request is sent from this method.
        manager.cancelTimer()
    }

    /**
     * Configures the request that sends [postData]; the base implementation returns [builder] unchanged.
     *
     * @param postData Serialized data in JSON format to send to the analytics endpoint.
     */
    open fun configureRequest(builder: HttpRequestBuilder, postData: String): HttpRequestBuilder {
        return builder
    }

    /**
     * Processes the server response for a successful or failed analytics call.
     *
     * @param response The HTTP response from the analytics endpoint.
     */
    abstract suspend fun handleResponse(response: HttpResponse)

    /**
     * Tracks an analytics event by adding it to the dataManager.
     *
     * @param eventData A String representing analytics Object to send.
     */
    open fun trackEvent(eventData: String) {
        manager.addEvent(eventData)
    }

    /**
     * Tracks an analytics event from a String Map and converts it to a JSON object.
     *
     * This function transforms a Map into a JSON object and then logs it as an event.
     *
     * @param json The Map object representing the analytics event data to send.
     */
    open fun trackEventMap(json: Map<String, Any?>) {
        // Every leaf value is sent as a string. For example, mapOf("a" to 1, "b" to null) becomes
        // {"a":"1","b":""}.
        manager.addEvent(toJsonObject(json).toString())
    }

    /**
     * Recursively converts a Map into a JSON object.
     *
     * Nested maps become JSON objects, null values become empty strings and
     * all other values are stored as their string form.
     *
     * @param map The Map to convert.
     * @return A JSON object representing the Map.
     */
    private fun toJsonObject(map: Map<String, Any?>): JsonObject = buildJsonObject {
        // Nested maps recurse, so a map inside a map stays a JSON object instead of becoming its
        // toString text.
        map.forEach { (key, value) ->
            if (value is Map<*, *>) {
                put(
                    key,
                    toJsonObject(value as Map<String, Any?>)
                )
            } else {
                // Numbers, booleans and lists are also stringified, so 1 becomes "1" and listOf(1,
                // 2) becomes "[1, 2]".
                put(key, value?.let { it.toString() } ?: "")
            }
        }
    }
}
