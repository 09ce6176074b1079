/*
 * Sends one analytics payload as an HTTP POST. push logs the payload, builds a new Ktor client,
 * lets baseAnalytics fill in the request and then handle the response. The client is closed once
 * the request attempt ends, whether it succeeded or threw. Any throwable from logging, the request
 * or response handling makes push call baseAnalytics.flush() instead of propagating, so callers of
 * push never see an exception.
 */
package com.payu.payuanalytics.analytics.network

import com.payu.payuanalytics.analytics.model.BaseAnalytics
import io.ktor.client.HttpClient
import io.ktor.client.features.logging.DEFAULT
import io.ktor.client.features.logging.LogLevel
import io.ktor.client.features.logging.Logger
import io.ktor.client.features.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod

class UploadTask(
    val baseAnalytics: BaseAnalytics,
    val postData: String,
    private val enableLogging:Boolean
) {
    private val constChunkSize = 4000

    suspend fun push() {
        try {
            logChunked(postData)
            val client = HttpClient {
                install(Logging) {
                    logger = Logger.DEFAULT
                    level = LogLevel.ALL
                }
            }
            try {
                val requestBuilder = baseAnalytics.configureRequest(HttpRequestBuilder(), postData)

                // Set after configureRequest, so it replaces any method that call put on the
                // builder.
                requestBuilder.method = HttpMethod.Post
                val response: HttpResponse = client.request(requestBuilder)
                baseAnalytics.handleResponse(response)
            } finally {
                client.close()
            }
        } catch (e: Throwable) {
            baseAnalytics.flush()
        }
    }

    // Logs the message in pieces of at most constChunkSize characters
    fun logChunked(str: String) {
        if (enableLogging) {
            // Recurses on the remainder, for example a 9000-character payload is logged as pieces
            // of 4000, 4000 and 1000 characters, each with the same prefix.
            if (str.length > constChunkSize) {
                Logger.DEFAULT.log("KMM LOG FINAL" + str.substring(0, constChunkSize))
                logChunked(str.substring(constChunkSize))
            } else {
                Logger.DEFAULT.log("KMM LOG FINAL" + str)
            }
        }
    }


}
