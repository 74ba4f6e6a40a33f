/*
 * Returns the text strings of a removed notification, read by NotifHelper with the service's
 * application context.
 */
package com.zentenix.notchscreenview.service

import android.service.notification.StatusBarNotification

import app.notch.NotifHelper

internal fun FloatingNotifService.extractRemovedNotifTexts(
    sbn: StatusBarNotification
): List<String> = NotifHelper.extractNotificationTexts(sbn.notification, applicationContext)
