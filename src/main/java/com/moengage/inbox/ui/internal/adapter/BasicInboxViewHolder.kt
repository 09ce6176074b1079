/*
 * Shows one inbox message as a list row, looking up the title, message and date views once at
 * construction. Each bind fills them from the message and tints the row background by its clicked
 * state. A tap is forwarded to the adapter with the bound position and message, and the row turns
 * to the clicked colour straight away without waiting for a rebind.
 */
package com.moengage.inbox.ui.internal.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.moengage.core.internal.logger.Logger
import com.moengage.inbox.core.model.InboxMessage
import com.moengage.inbox.ui.R
import com.moengage.inbox.ui.adapter.InboxListAdapter
import com.moengage.inbox.ui.adapter.ViewHolder
import com.moengage.inbox.ui.internal.formatDate

internal class BasicInboxViewHolder(private val rootView: View) : ViewHolder(rootView) {

    private val logTag = "InboxUi_2.2.0_BasicViewHolder"

    private val messageView = rootView.findViewById<TextView>(R.id.moeMessage)
    private val dateView = rootView.findViewById<TextView>(R.id.moeDate)
    private val titleView = rootView.findViewById<TextView>(R.id.moeTitle)

    /**
     * Any exception while binding is logged and swallowed, so a faulty message leaves the row
     * partly filled instead of crashing the list.
     */
    fun bind(position: Int, message: InboxMessage, inboxListAdapter: InboxListAdapter) {
        try {
            Logger.print { "$logTag onBind() : " }

            rootView.setBackgroundColor(
                ContextCompat.getColor(
                    rootView.context,
                    if (message.isClicked) R.color.moe_inbox_item_clicked
                    else R.color.moe_inbox_item_unclicked
                )
            )

            titleView.text = message.textContent.title
            messageView.text = message.textContent.message
            dateView.text = formatDate(message.receivedTime)
            // The listener captures this bind's position and message, and each rebind sets a new
            // listener, so a recycled row reports the item it now shows.
            rootView.setOnClickListener {
                inboxListAdapter.onItemClicked(position, message)
                rootView.setBackgroundColor(
                    ContextCompat.getColor(
                        rootView.context,
                        R.color.moe_inbox_item_clicked
                    )
                )
            }
        } catch (e: Exception) {
            Logger.print(1, e) { "$logTag onBind() : " }
        }
    }

}
