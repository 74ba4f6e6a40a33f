/*
 * Pairs a notification text with an Int line count.
 */
package com.zentenix.notchscreenview.Models

data class PushNotificationData(
    val text: String,
    val lineCount: Int
)
