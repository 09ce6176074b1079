/*
 * Builds InboxViewModel instances that all share the repository given to the factory. Any
 * requested class assignable from InboxViewModel gets a new InboxViewModel. Other classes, or a
 * failure while constructing it, fall through to the default create of ViewModelProvider.Factory.
 */
package com.moengage.inbox.ui.internal.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.moengage.core.internal.logger.Logger
import com.moengage.inbox.ui.internal.InboxUiRepository

internal class InboxViewModelFactory(private val repository: InboxUiRepository) : ViewModelProvider.Factory {

    private val TAG = "InboxUi_2.2.0_InboxViewModelFactory"

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            if (modelClass.isAssignableFrom(InboxViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return InboxViewModel(repository) as T
            }
        } catch (e: Exception) {
            Logger.print(1, e) { "$TAG create() : " }
        }
        return super.create(modelClass)
    }
}
