/*
 * Mutable holder that groups a call notification's caller details, its answer and decline
 * controls, and the source notification.
 */
package com.zentenix.notchscreenview.service.voIpUtils

import android.app.Notification
import android.app.PendingIntent
import android.service.notification.StatusBarNotification
import android.view.View

/**
 * Every property defaults to null, so an instance can start empty and be filled field by field;
 * profileImageView and appIcon are typed Any and must be cast before use.
 */
data class NotificationInfo(
    var answerView: View? = null, var declineView: View? = null,
    var name: String? = null, var number: String? = null,
    var callType: String? = null, var profileImageView: Any? = null,
    var appIcon: Any? = null, var answerIntent: PendingIntent? = null,
    var declineIntent: PendingIntent? = null,
    var contentIntent: PendingIntent? = null,
    var sbn: StatusBarNotification? = null,
    var answerAction: Notification.Action? = null,
    var declineAction: Notification.Action? = null,
    var callScreenView: View? = null
)
