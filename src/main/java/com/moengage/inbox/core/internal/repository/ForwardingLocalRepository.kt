package com.moengage.inbox.core.internal.repository

import com.moengage.inbox.core.internal.repository.local.LocalRepository
import com.moengage.inbox.core.model.InboxMessage

/**
 * Forwarding implementation of a local repository for interacting with SDK's local data source.
 */
class ForwardingLocalRepository(
  private val localRepository: LocalRepository,
) : LocalRepository {

  /**
   * Every call goes straight to the wrapped repository, so results and failures come back
   * unchanged.
   */
  override fun getMessages(): List<InboxMessage> = localRepository.getMessages()

  override fun getMessagesByTag(msgTag: String): List<InboxMessage> =
    localRepository.getMessagesByTag(msgTag)

  override fun markMessageClicked(message: InboxMessage): Int =
    localRepository.markMessageClicked(message)
}
