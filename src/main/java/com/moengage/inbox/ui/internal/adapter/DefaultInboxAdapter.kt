/*
 * Supplies the default inbox row by inflating one item layout and wrapping it in
 * BasicInboxViewHolder. Binding is handed to that holder, together with the list adapter that
 * receives click callbacks. Every message gets the same view type, so all rows use one kind of
 * holder.
 */
package com.moengage.inbox.ui.internal.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inbox.core.model.InboxMessage
import com.moengage.inbox.ui.R
import com.moengage.inbox.ui.adapter.InboxAdapter
import com.moengage.inbox.ui.adapter.InboxListAdapter
import com.moengage.inbox.ui.adapter.ViewHolder

internal class DefaultInboxAdapter(private val sdkInstance: SdkInstance) : InboxAdapter() {
    private val logTag = "InboxUi_2.2.0_DefaultInboxAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        sdkInstance.logger.print { "$logTag onCreateViewHolder() : " }

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.moe_inbox_item_view, parent, false)

        return BasicInboxViewHolder(view)
    }

    /**
     * A fixed type for every message keeps the cast in onBindViewHolder valid, because
     * onCreateViewHolder only ever builds BasicInboxViewHolder.
     */
    override fun getItemViewType(position: Int, message: InboxMessage): Int {
        return 1001
    }

    /**
     * Ids equal positions, so an item's id changes when messages are inserted or removed above it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        message: InboxMessage,
        inboxListAdapter: InboxListAdapter
    ) {
        sdkInstance.logger.print { "$logTag onBindViewHolder() : " }
        (holder as BasicInboxViewHolder).bind(position, message, inboxListAdapter)
    }

}
