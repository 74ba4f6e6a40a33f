/*
 * Reads the call-enabled flag from PreferenceStore using the service's context and returns it
 * unchanged.
 */
package com.zentenix.notchscreenview.service

import app.keywords.PreferenceStore

internal class NotificationPostedCallNotchEnabled(
    private val service: FloatingNotifService
) {

    suspend operator fun invoke() : Boolean {
        var notificationData = PreferenceStore.isCallEnabled(service.context);
        return notificationData
    }
}
