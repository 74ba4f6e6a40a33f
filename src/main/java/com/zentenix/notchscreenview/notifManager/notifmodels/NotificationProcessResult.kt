/*
 * Bundles a notification key with skip-pop and adapter-change flags and a nullable first
 * notification; the active-check bypass defaults to off.
 */
package com.zentenix.notchscreenview.notifManager.notifmodels

import com.zentenix.notchscreenview.Models.NotificationData

data class NotificationProcessResult(
    val notificationKey: String,
    val shouldSkipPop: Boolean,
    val isAdapterChanges: Boolean,
    val firstNotif: NotificationData?,
    val bypassActiveCheck: Boolean = false
)
