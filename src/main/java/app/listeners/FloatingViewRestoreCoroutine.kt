/*
 * Refreshes the floating view through NotchController only when the accessibility service is
 * running and its small floating view exists; any exception is swallowed.
 */
package app.listeners

import app.notch.NotchController
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService

suspend fun restoreFloatingView(displayActivity: DisplayActivity) {
    if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingSmallView != null) {
    } else {
        return
    }
    try {
        val applicationContext = displayActivity.applicationContext
        NotchController.refreshFloatingView(applicationContext)
    } catch (e: Exception) {
    }
}
