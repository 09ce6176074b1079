package com.payu.payuanalytics.analytics.model

/**
 * Configuration class for analytics settings.
 *
 * Provides settings including account ID, passcode, and environment configuration for analytics tracking.
 */
class AnalyticsConfig() {
    var accountId: String? = null
    var passcode: String? = null
    /**
     * Only this class can reassign it, and nothing here does, so it stays true.
     */
    var enabled: Boolean = true
        private set
    private var debugMode: Boolean = true
    var environment: String = "DEFAULT"
}
