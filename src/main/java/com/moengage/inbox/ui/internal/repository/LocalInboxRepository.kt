/*
 * Reads inbox messages for one SDK instance through InboxHelper, either all of them or those
 * matching a tag. When the helper returns null, both methods return an InboxData holding the
 * instance's account meta and an empty list, so callers never receive null.
 */
package com.moengage.inbox.ui.internal.repository

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.getAccountMeta
import com.moengage.inbox.core.InboxHelper
import com.moengage.inbox.core.model.InboxData

internal class LocalInboxRepository(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : LocalRepository {

    private val logTag = "InboxUi_2.2.0_LocalRepositoryImpl"

    override fun getMessages(): InboxData {
        return InboxHelper.getInstance().fetchAllMessages(context, sdkInstance.instanceMeta.instanceId)
            ?: InboxData(getAccountMeta(sdkInstance), emptyList())
    }

    override fun getMessage(msgTag: String): InboxData {
        return InboxHelper.getInstance().fetchMessagesByTag(context, msgTag, sdkInstance.instanceMeta.instanceId)
            ?: InboxData(
                getAccountMeta(sdkInstance),
                emptyList()
            )
    }

}
