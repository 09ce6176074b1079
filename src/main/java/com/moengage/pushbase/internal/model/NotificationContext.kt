package com.moengage.pushbase.internal.model

import android.content.Intent
import androidx.core.app.m
import com.moengage.pushbase.model.NotificationPayload

/**
 * @Internal
 */
internal class NotificationContext(
    val payload: NotificationPayload,
    val notificationBuilder: m.e,
    private val clickIntent: Intent,
    val notificationId: Int
)
