/*
 * Callback contract for reacting to call notifications from four messaging apps.
 */
package com.zentenix.notchscreenview.service.voIpUtils

import android.service.notification.StatusBarNotification

interface CallNotificationListener {
    /**
     * Each method has an empty default body, so implementers override only the apps they handle.
     */
    fun isWhatsAppCallNotification(sbn: StatusBarNotification?, isRemoved: Boolean) {}
    fun isZaloCallNotification(sbn: StatusBarNotification?, isRemoved: Boolean) {}
    /**
     * Unlike the others, this one takes a non-null notification.
     */
    fun isTelegramCallNotification(sbn: StatusBarNotification, isRemoved: Boolean) {}
    fun isMessengerCallNotification(sbn: StatusBarNotification?, isRemoved: Boolean) {}
}
