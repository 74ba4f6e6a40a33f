/*
 * Hands a status-bar notification, with the application context, to CallNotificationMonitor's
 * messenger-notification processing and suspends until it returns.
 */
package com.zentenix.notchscreenview.service

import android.service.notification.StatusBarNotification
import app.call.notification.CallNotificationMonitor

internal suspend fun FloatingNotifService.handleRemovedCallNotification(sbn: StatusBarNotification) {
    CallNotificationMonitor.processMessengerNotification(applicationContext, sbn)
}
