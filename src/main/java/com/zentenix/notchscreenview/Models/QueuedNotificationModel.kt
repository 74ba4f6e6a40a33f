/*
 * Pairs a status bar notification with its nullable ranking map for later handling.
 */
package com.zentenix.notchscreenview.Models

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

data class QueuedNotificationModel(
    val sbn: StatusBarNotification,
    val ranking: NotificationListenerService.RankingMap?
)
