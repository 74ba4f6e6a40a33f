/*
 * Refreshes the notch display only when the accessibility service reports running and its floating
 * small view exists. Any exception from the refresh is swallowed.
 */
package app.listeners

import app.notch.NotchController
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService

class ServiceStartCoroutine(private val context: DisplayActivity) {
    suspend fun run() {
        if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingSmallView != null) {
            try {
                NotchController.refreshDisplay(context.applicationContext)
            } catch (ex: Exception) { /* No-op */ }
        }

    }

}
