package com.moengage.inbox.core.model

import com.moengage.core.model.AccountMeta
import com.moengage.core.model.d

/**
 * Holds the inbox messages of an account.
 */
class InboxData(
    accountMeta: AccountMeta, val inboxMessages: List<InboxMessage>
) : d(accountMeta) {
  /**
   * Every message is printed in full, so the string grows with the inbox.
   */
  override fun toString(): String {
    return "InboxData(accountMeta=${a()}, inboxMessages=$inboxMessages)"
  }
}
