/*
 * Converts rows of the MESSAGES table into InboxMessage objects. It reads fixed column positions
 * plus a JSON payload from column 2. cursorToMessages walks from the cursor's current row to the
 * end and calls cursorToMessage for each row. That method builds the text, the redirect action and
 * optional image content from payload keys. A row whose payload is malformed or lacks a required
 * key is skipped, and the rest of the list is still returned.
 */
package com.moengage.inbox.core.internal.repository.local

import android.database.Cursor
import com.moengage.core.internal.logger.h
import com.moengage.core.internal.utils.e
import com.moengage.core.internal.utils.m
import com.moengage.inbox.core.model.InboxMessage
import com.moengage.inbox.core.model.MediaContent
import com.moengage.inbox.core.model.TextContent
import com.moengage.inbox.core.model.actions.Action
import com.moengage.inbox.core.model.actions.RedirectAction
import com.moengage.inbox.core.model.enums.ActionCategory
import com.moengage.inbox.core.model.enums.MediaType
import com.moengage.inbox.core.model.enums.RedirectType
import java.util.Date
import org.json.JSONObject

/**
 * An auxiliarily class to provide multiple purpose functions to help processing & handling
 * inbox messages.
 */
internal class MessageMapper {

  private val tag = "InboxCore_2.2.0_MarshallingHelper"

  private fun parseActions(payload: JSONObject): List<Action> {
    // The notification type is checked first, so a web notification counts as a deep link even
    // when gcm_webUrl is present. Otherwise a present gcm_webUrl means a rich landing page, and an
    // absent one means a screen name. A missing gcm_notificationType throws, and the message is
    // dropped.
    val redirectType: RedirectType =
      if ("gcm_webNotification" == payload.getString("gcm_notificationType"))
        RedirectType.DEEP_LINK
      else if (payload.has("gcm_webUrl"))
        RedirectType.RICH_LANDING
      else RedirectType.SCREEN_NAME

    val url = when (redirectType) {
      RedirectType.RICH_LANDING -> payload.getString("gcm_webUrl")
      RedirectType.DEEP_LINK -> {
        // For deep links, moe_webUrl is preferred over gcm_webUrl when both are present.
        if (payload.has("moe_webUrl"))
          payload.getString("moe_webUrl")
        else payload.getString("gcm_webUrl")
      }
      RedirectType.SCREEN_NAME -> payload.getString("gcm_activityName")
    }

    return listOf(RedirectAction(ActionCategory.NAVIGATION, redirectType, url, m.n(payload)))
  }

  private fun cursorToMessage(cursor: Cursor): InboxMessage? {
    try {
      val payload = JSONObject(cursor.getString(2))

      var campaignId: String? = cursor.getString(6)
      // A null or blank campaign column falls back to gcm_campaign_id from the payload.
      campaignId = if (campaignId.isNullOrBlank()) payload.getString("gcm_campaign_id") else campaignId

      return InboxMessage(
        id = cursor.getLong(0),
        campaignId = campaignId,
        textContent = TextContent(payload.getString("gcm_title"), payload.getString("gcm_alert"), payload.optString("gcm_subtext", "")),
        action = parseActions(payload),
        isClicked = cursor.getInt(3) == 1,
        tag = cursor.getString(5),
        receivedTime = e.b(Date(cursor.getLong(1))),
        expiry = e.b(Date(cursor.getLong(4))),
        mediaContent = parseMediaContent(payload),
        payload = payload
      )
    } catch (e: Exception) {
      h.e.a(1, e) {
        "$tag cursorToMessage() : "
      }
    }
    return null
  }

  private fun parseMediaContent(payload: JSONObject): MediaContent? {
    return if(payload.has("gcm_image_url"))
      MediaContent(MediaType.IMAGE, payload.getString("gcm_image_url"))
    else null
  }

  fun cursorToMessages(cursor: Cursor): List<InboxMessage> {
    val messageList = mutableListOf<InboxMessage>()
    // The do-while reads the current row before moving on. The caller must therefore have placed
    // the cursor on the first row already, as the repository does with moveToFirst.
    do {
      val message = cursorToMessage(cursor)

      if (message != null)
        messageList += message
    } while (cursor.moveToNext())
    return messageList
  }
}
