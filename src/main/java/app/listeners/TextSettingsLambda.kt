package app.listeners

import com.zentenix.notchscreenview.activity.TextSettingsActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService

fun TextSettingsLambda(activity: TextSettingsActivity) {
    // This uses the same guard as the floating window refresh: a running service and an existing
    // floating view.
    if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingSmallView != null) {
        try {
            // only the application context is read; no floating view update follows
            activity.applicationContext
        } catch (e: Exception) {
        }
    }
}
