/*
 * Picks an avatar bitmap for WhatsApp and WhatsApp Business notifications on Android P and later.
 * Calls, CallStyle templates and group conversations use the notification's own large icon. Other
 * chats walk EXTRA_MESSAGES and take each message's sender icon, so the last message with a
 * loadable icon wins. Other packages, older releases, missing icons and any exception all give
 * null.
 */
package com.zentenix.notchscreenview.service

import android.app.Notification
import android.app.Person
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import app.call.notification.NotificationIconHelper.drawableToBitmap

suspend fun largeIconBitmapWhsap(
    pkgname: String,
    extras: Bundle?,
    template: String?,
    category: String?,
    sbnnotif: Notification,
    sbn: FloatingNotifService,
): Bitmap? {

    var largeIconBitmapWhsap: Bitmap? = null

    try {
        // EXTRA_IS_GROUP_CONVERSATION and android.app.Person both need API 28 (P).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            (pkgname == "com.whatsapp" || pkgname == "com.whatsapp.w4b")) {
            val isGroupConversation =
                extras?.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION, false) ?: false
            // The template is compared with the CallStyle class name, and the nullable equals
            // returns false for a null category.
            if (template == "android.app.Notification\$CallStyle" ||
                isGroupConversation ||
                category.equals("call", ignoreCase = true)
            ) {
                val icon = sbnnotif.getLargeIcon()
                val drawable = icon?.loadDrawable(sbn.context)

                largeIconBitmapWhsap = drawable?.let { drawableToBitmap(it) }

            } else {
                // One-to-one chat: use the sender's avatar, the last message's sender wins.
                val messages = extras?.getParcelableArray(Notification.EXTRA_MESSAGES)
                messages?.forEach { parcelable ->
                    if (parcelable is Bundle) {
                        // Messages with no sender_person or no sender icon are skipped, and an
                        // earlier bitmap is kept.
                        val sender = parcelable.getParcelable<Person>("sender_person")
                        sender?.icon?.let { icon ->
                            val drawable = icon.loadDrawable(sbn.context)
                            drawable?.let { drawableToBitmap(it) }?.let { bitmap ->
                                largeIconBitmapWhsap = bitmap

                            }
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
    }

    return largeIconBitmapWhsap
}
