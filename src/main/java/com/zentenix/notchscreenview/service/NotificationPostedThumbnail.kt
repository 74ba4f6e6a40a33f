/*
 * Gets a Bitmap for the posted notification's large image, trying sources in a fixed order until
 * one yields a value. It first copies the legacy large icon bitmap, then loads the large Icon as a
 * drawable. If neither exists, it reads EXTRA_LARGE_ICON as an Icon, then as a Bitmap, and finally
 * falls back to EXTRA_PICTURE. Any exception is swallowed, and the result stays whatever was
 * assigned before the failure, usually null.
 */
package com.zentenix.notchscreenview.service

import android.app.Notification
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Parcelable
import android.service.notification.StatusBarNotification
import app.call.notification.NotificationIconHelper.drawableToBitmap

internal class NotificationPostedThumbnail(
    private val service: FloatingNotifService,
    private val sbn: StatusBarNotification?,
) {

    suspend operator fun invoke() : Bitmap? {
        val context = service.applicationContext
        var extractedColor: Bitmap? = null

        try {

            // Step 1: Get Notification Info
            val notification = sbn?.notification
            val extras = notification?.extras
            val largeIcon = notification?.largeIcon

            if (largeIcon != null) {
                // Copying the bitmap keeps the result separate from the notification's own bitmap
                // object.
                extractedColor = Bitmap.createBitmap(largeIcon)
            } else {
                // The large icon may only be available as an Icon
                val icon = notification?.getLargeIcon()
                if (icon != null) {
                    val drawable = icon.loadDrawable(context)
                    extractedColor = if (drawable != null) {
                        drawableToBitmap(drawable)
                    } else {
                        null
                    }
                } else {
                    // Fallback: use extras
                    val extraIcon = extras?.getParcelable<Parcelable?>(Notification.EXTRA_LARGE_ICON) as? Icon
                    if (extraIcon != null) {
                        val drawable = extraIcon?.loadDrawable(context)
                        extractedColor = if (drawable != null) {
                            drawableToBitmap(drawable)
                        } else {
                            null
                        }
                    } else {
                        // Fallback: use extras
                        var extraIcon2 = extras?.getParcelable<Bitmap?>(Notification.EXTRA_LARGE_ICON)
                        if( extraIcon2 != null) {
                            extractedColor = extraIcon2
                        } else{
                            // This is the last source, so a notification with none of them returns
                            // null.
                            extractedColor = extras?.getParcelable<Bitmap?>(Notification.EXTRA_PICTURE)
                        }
                    }
                }
            }



        } catch (e: Exception) {
        }

        return extractedColor
    }
}
