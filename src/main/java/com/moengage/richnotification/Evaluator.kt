/*
 * Decides whether a push payload carries a rich template this module can render. It reads the
 * collapsed and expanded template types from the JSON string stored under "moeFeatures" and checks
 * them against the controller's supported-state sets. Each private reader parses the payload on
 * its own and returns null when the section is absent or parsing fails, so isTemplateSupported
 * treats a missing type and a malformed one the same way. hasMinimumText is a separate check on
 * the fallback text.
 */
package com.moengage.richnotification

import com.moengage.core.Logger
import com.moengage.core.MoEUtils
import com.moengage.pushbase.model.NotificationPayload
import com.moengage.richnotification.models.DefaultText

import org.json.JSONObject

/**
 * Responsible for filter operation on payload.
 */
class Evaluator {
    /**
     * Prefixed to every error logged by the two type readers.
     */
    private val tag = "RichPush_1.1.00_Evaluator"

    /**
     * Returns false when neither type is found; otherwise true if either type is in its supported
     * set. For example, an unsupported collapsed "x" with a supported expanded type reaches the
     * final OR and returns true.
     */
    fun isTemplateSupported(payload: NotificationPayload): Boolean {
        val collapsedType = getCollapsedType(payload)
        val expandedType = getExpandedType(payload)
        if (MoEUtils.isEmptyString(collapsedType) && MoEUtils.isEmptyString(expandedType)) {
            return false
        }
        if (MoEUtils.isEmptyString(expandedType) && RichNotificationController.SUPPORTED_COLLAPSED_STATES
                .contains(collapsedType)
        ) {
            return true
        }
        return if (MoEUtils.isEmptyString(collapsedType) && RichNotificationController.SUPPORTED_EXPANDED_STATES
                .contains(expandedType)
        ) {
            true
        } else RichNotificationController.SUPPORTED_COLLAPSED_STATES.contains(collapsedType) || RichNotificationController.SUPPORTED_EXPANDED_STATES.contains(
            expandedType
        )
    }

    private fun getCollapsedType(payload: NotificationPayload): String? {
        return try {
            // "moeFeatures" holds a JSON string rather than a nested object, so it is parsed a
            // second time.
            val moeFeature = payload.payload.getString("moeFeatures")
            val richPush = JSONObject(moeFeature)
                .getJSONObject("richPush")
            // A missing "collapsed" key returns null without logging, but a missing "richPush" or
            // "type" throws and is logged.
            if (richPush.has("collapsed")) richPush.getJSONObject("collapsed")
                .getString("type") else null
        } catch (e: Exception) {
            Logger.e("$tag getCollapsedType() : ", e)
            null
        }
    }

    private fun getExpandedType(payload: NotificationPayload): String? {
        return try {
            val moeFeature = payload.payload.getString("moeFeatures")
            val richPush = JSONObject(moeFeature)
                .getJSONObject("richPush")
            if (richPush.has("expanded")) richPush.getJSONObject("expanded")
                .getString("type") else null
        } catch (e: Exception) {
            Logger.e("$tag getExpandedType() : ", e)
            null
        }
    }

    /**
     * Both title and message must be non-empty; either one alone is not enough.
     */
    fun hasMinimumText(defaultText: DefaultText): Boolean {
        return !MoEUtils.isEmptyString(defaultText.title) && !MoEUtils.isEmptyString(defaultText.message)
    }
}
