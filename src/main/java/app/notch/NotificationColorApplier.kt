package app.notch

import android.graphics.Color
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Prepares and settles the animation, then applies the pending one when app-wise
 * auto color is on or the notification's app has a valid custom color.
 */
suspend fun notificationColorApplier(notification: NotificationData?) {
    AnimationState.prepareAnimation()
    AnimationState.settleAnimation()
    // Prepare and settle always run. applyPending runs only for app-wise auto color or a custom
    // color that parses.
    if (AppPrefs.isAutoColorAppWise(MyAccesibilityService.context)) {
        AnimationState.applyPending()
    } else {
        // A color string parseColor rejects throws, and that counts as no custom color.
        val color = try {
            notification?.pkgname?.let { AppPrefs.getCustomAppColor(MyAccesibilityService.context, it) }?.let { Color.parseColor(it) }
        } catch (e: Exception) { null }
        if (color != null) {
            AnimationState.applyPending()
        }
    }
}
