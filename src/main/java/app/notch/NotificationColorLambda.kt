/*
 * Prepares and settles the pending animation in AnimationState, then applies it only when app-wise
 * auto color is on or when the notification's package has a custom color that Color.parseColor
 * accepts.
 */
package app.notch

import android.graphics.Color
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.service.MyAccesibilityService
import app.keywords.AppPrefs

class NotificationColorLambda(private val data: NotificationData?) {
    suspend fun run() {
        AnimationState.prepareAnimation()
        AnimationState.settleAnimation()
        if (AppPrefs.isAutoColorAppWise(MyAccesibilityService.context)) {
            AnimationState.applyPending()
            return
        }
        // Only a parsable per-app color triggers the update.
        val customColor = try {
            data?.pkgname?.let {
                AppPrefs.getCustomAppColor(MyAccesibilityService.context, it)?.let(Color::parseColor)
            }
        } catch (_: Exception) {
            null
        }

        if (customColor != null) {
            AnimationState.applyPending()
        }
    }
}
