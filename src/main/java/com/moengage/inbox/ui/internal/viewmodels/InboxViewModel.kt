/*
 * Loads inbox messages off the main thread and publishes them through LiveData. loadInboxMessages
 * queues work on a single-thread executor, so loads run one at a time in the order they were
 * submitted. Each finished load posts its InboxData, and the last value posted is what observers
 * end up holding. A blank filter loads every message, and any other value loads by tag.
 */
package com.moengage.inbox.ui.internal.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.moengage.core.internal.logger.Logger
import com.moengage.inbox.core.model.InboxData
import com.moengage.inbox.ui.internal.InboxUiRepository
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class InboxViewModel(private val repository: InboxUiRepository) : ViewModel() {

    private val TAG = "InboxUi_2.2.0_InboxViewModel"

    // Single background thread on which messages are loaded
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Written only through postValue from the executor thread, and exposed read-only by
     * getMessagesLiveData.
     */
    private val messagesLiveData: MutableLiveData<InboxData> = MutableLiveData<InboxData>()


    fun getMessagesLiveData(): LiveData<InboxData> {
        Logger.print { "$TAG getInboxMessagesLiveData() : Will fetch messages." }
        return messagesLiveData
    }

    /**
     * Only a failure to submit the task is caught here, not errors raised while the task runs.
     */
    fun loadInboxMessages(filter: String) {
        Logger.print { "$TAG loadInboxMessages() : " }

        try {
            // Submit the task to the executor
            executor.submit {
                loadMessages(filter)
            }
        } catch (e: Exception) {
            Logger.print(1, e) { "$TAG loadInboxMessages() : " }
        }
    }

    /**
     * Whitespace-only filters count as blank: " " loads all messages rather than messages tagged "
     * ".
     */
    private fun loadMessages(filter: String) {
        messagesLiveData.postValue(
            if (filter.isNotBlank()) {
                repository.getMessage(filter)
            } else {
                repository.getMessages()
            }
        )
    }
}
