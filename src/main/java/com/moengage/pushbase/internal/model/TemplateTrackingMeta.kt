/*
 * Holds a template name with card and widget ids, and renders all three as readable text.
 */
package com.moengage.pushbase.internal.model

/**
 * @internal
 */
internal class TemplateTrackingMeta(
    val templateName: String,
    val cardId: Int,
    val widgetId: Int
) {
    /**
     * Single quotes around the template name keep empty or space-padded names visible in the
     * output.
     */
    override fun toString(): String {
        return "TemplateTrackingMeta(templateName='$templateName', cardId=$cardId, widgetId=$widgetId)"
    }
}
