/*
 * Holds one notification's details as an immutable value: every field is optional and defaults to
 * null or false, so callers can fill only what they have using named arguments. As a data class it
 * gets value equality, copy and toString over all fourteen constructor fields, but not over the
 * derived flag below.
 */
package com.zentenix.notchscreenview.Models

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.service.notification.StatusBarNotification

data class NotificationData(
    val statusBarNotification: StatusBarNotification? = null,
    val appName: String? = null,
    val title: String? = null,
    val text: String? = null,
    val icon: Drawable? = null,
    val coverMusicImg: Bitmap? = null,
    val bigPicture: Bitmap? = null,
    val largeIcon: Bitmap? = null,
    val time: Long? = null,
    val realWhenTime: Long? = null,
    val pkgname: String? = null,
    val isExpiryNotif: Boolean = false,
    val showOnlyPremiumButton: Boolean = false,
    val whenTime: String? = null
) {
    /** The same flag as showOnlyPremiumButton, under the name the press handlers read. */
    val isShowOnlyPremiumButton: Boolean
        get() = showOnlyPremiumButton
}
