/*
 * Holds one home tag; only tagName is public, yet toString prints all four fields with snake_case
 * labels.
 */
package com.veldania.bean.home

data class HomeTagsBean(
    private val id: String,
    val tagName: String,
    private val priority: Int,
    private val showOnTop: String
) {
    override fun toString(): String {
        return "HomeTagsBean(id=$id, tag_name=$tagName, priority=$priority, show_on_top=$showOnTop)"
    }
}
