/*
 * Builds and caches analytics senders, one per environment and analytics type, each bound to the
 * factory's AnalyticsConfig and to an upload endpoint chosen by type and by config.enabled.
 */
package com.payu.payuanalytics.analytics.factory

import com.payu.payuanalytics.analytics.model.AnalyticsConfig
import com.payu.payuanalytics.analytics.model.AnalyticsType
import com.payu.payuanalytics.analytics.model.BaseAnalytics
import com.payu.payuanalytics.analytics.model.ClevertapAnalytics
import com.payu.payuanalytics.analytics.model.PayUAnalytics
import com.payu.payuanalytics.analytics.model.PayUDeviceAnalytics

/**
 * The context is stored but never read by this class; every sender it creates receives only the
 * config.
 */
class AnalyticsFactory(private var context: Any?) {
    private var config = AnalyticsConfig() // default config
    private val instances = HashMap<String, BaseAnalytics>()

    constructor(context: Any?, config: AnalyticsConfig) : this(context) {
        this.config = config
    }

    fun createAnalytics(type: AnalyticsType): BaseAnalytics? {
        // The cache key is the environment's string form followed by the enum constant name, so
        // the same type under two environments gets two separate entries.
        val instanceKey = "${config.environment}$type"
        if (instances[instanceKey] == null) {
            when (type) {
                AnalyticsType.CLEVERTAP -> {
                    // The sender is created only when both accountId and passcode are non-empty;
                    // otherwise nothing is cached and the method falls through to return null.
                    if (!config.accountId.isNullOrEmpty() && !config.passcode.isNullOrEmpty()) {
                        val instance = ClevertapAnalytics(
                            "https://in.api.clevertap.com/1/upload",
                            config
                        )
                        instances[instanceKey] = instance
                        return instance
                    }
                }
                AnalyticsType.PAYU_ANALYTICS -> {
                    // config.enabled picks between two MobileAnalytics endpoints on different
                    // hosts, and both branches pass the same config.
                    val instance = if (config.enabled) {
                        PayUAnalytics("https://info.payu.in/merchant/MobileAnalytics", config)
                    } else {
                        PayUAnalytics("https://mobiletest.payu.in/merchant/MobileAnalytics", config)
                    }
                    instances[instanceKey] = instance
                    return instance
                }
                AnalyticsType.PAYU_DEVICE_ANALYTICS -> {
                    val instance = if (config.enabled) {
                        PayUDeviceAnalytics("https://info.payu.in/merchant/MobileAnalytics", config)
                    } else {
                        PayUDeviceAnalytics("https://mobiletest.payu.in/merchant/MobileAnalytics", config)
                    }
                    instances[instanceKey] = instance
                    return instance
                }
            }
        }
        return null
    }
}
