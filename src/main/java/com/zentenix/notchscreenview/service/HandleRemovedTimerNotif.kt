/*
 * Checks whether a removed notification belonged to the timer, then resets the timer views on the
 * main thread, either zeroing the timer texts or leaving them.
 */
package com.zentenix.notchscreenview.service

import android.service.notification.StatusBarNotification

import app.notch.NotifHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FloatingNotifService.handleRemovedTimerNotif(
    sbn: StatusBarNotification, title: String, text: String
) {
    // Texts are read off the main thread, the views are reset on it
    val removedTexts = withContext(Dispatchers.IO) { extractRemovedNotifTexts(sbn) }
    // Compares the removed notification against the stored tiSBN, using its title, text and
    // extracted strings.
    val isTimer = NotifHelper.isTimerNotification(sbn, FloatingNotifService.tiSBN, title, text, removedTexts)
    if (isTimer)
        withContext(Dispatchers.Main) {resetTimerWithText()}
    else
        withContext(Dispatchers.Main){resetTimerWithoutText()}
}
