/*
 * Reads inbox rows from the MESSAGES table with MessageMapper. getMessages returns every row and
 * getMessagesByTag returns only rows whose msg_tag matches, both ordered by gtime descending. A
 * click is stored by setting msgclicked to 1 on the row whose _id equals the message id. On the
 * read side an exception and an empty result both return an empty list, so callers cannot tell
 * them apart. A failed update returns -1. Each cursor is closed in a finally block on every path.
 */
package com.moengage.inbox.core.internal.repository.local

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.model.database.b
import com.moengage.inbox.core.model.InboxMessage

/**
 * The default implementation of a local repository for interacting with SDK's local data source.
 */
internal class LocalRepositoryImpl(
  private val context: Context,
  private val dataAccessor: DataAccessor,
  private val sdkInstance: SdkInstance,
) : LocalRepository {

  private val tag = "InboxCore_2.2.0_LocalRepositoryImpl"

  /**
   * Used by both read methods. It expects the cursor to be positioned on its first row already.
   */
  private val marshaller = MessageMapper()

  override fun getMessages(): List<InboxMessage> {
    var cursor: Cursor? = null
    try {
      cursor = dataAccessor.a().e(
        "MESSAGES",
        b(AllColumns, null, null, null, "gtime DESC")
      )

      // moveToFirst returns false for an empty result. MessageMapper reads the current row before
      // it advances, so this call is also what places the cursor on the first row.
      if (cursor != null && cursor.moveToFirst()) {
        return marshaller.cursorToMessages(cursor)
      }
    } catch (e: Exception) {
      sdkInstance.d.c(1, e) {
        "$tag fetchAllMessages() : "
      }
    } finally {
      cursor?.close()
    }

    return emptyList()
  }

  override fun getMessagesByTag(msgTag: String): List<InboxMessage> {
    var cursor: Cursor? = null
    try {
      // The tag is passed as an argument to the ? placeholder instead of being joined into the
      // clause text.
      cursor = dataAccessor.a().e(
        "MESSAGES",
        b(
          AllColumns,
          WhereClause("msg_tag = ? ", arrayOf(msgTag)),
          null,
          null,
          "gtime DESC"
        )
      )

      if (cursor != null && cursor.moveToFirst()) {
        return marshaller.cursorToMessages(cursor)
      }
    } catch (e: Exception) {
      sdkInstance.d.c(
        1,
        e
      ) {
        "$tag fetchMessagesByTag() : "
      }
    } finally {
      cursor?.close()
    }

    return emptyList()
  }

  override fun markMessageClicked(message: InboxMessage): Int {
    return markMessageClickedById(message.id)
  }

  /**
   * Marks a given message as clicked in the local repository.
   *
   * @param messageId ID of the message that is to be marked clicked on local repository.
   * @return number of affected rows on success, -ve number on failure.
   */
  fun markMessageClickedById(messageId: Long): Int {
    // The try is used as an expression, so any exception becomes -1 instead of escaping. On
    // success the update count is passed through, for example 0 when no row has that _id.
    return try {
      val updateValue = ContentValues()

      updateValue.put("msgclicked", 1)

      val updateCount = dataAccessor.a().f(
        "MESSAGES", updateValue,
        WhereClause("_id = ? ", arrayOf(messageId.toString()))
      )
      return updateCount
    } catch (e: Exception) {
      sdkInstance.d.c(
        1,
        e
      ) {
        "$tag markMessageClickedById() : "
      }
      -1
    }
  }

}
