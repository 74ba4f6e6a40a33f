package app.listeners

import app.notch.NotchController
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService

// Refreshes the floating view and applies the changes while the accessibility service is running.
class DisplayRefreshTask(private val activity: DisplayActivity) {
    suspend fun run() {
        if (!MyAccesibilityService.isServiceRunning() || MyAccesibilityService.mFloatingSmallView == null) return
        // A failed refresh returns early, so changes are applied only after a successful refresh;
        // errors while applying are ignored.
        try { NotchController.refreshFloatingView(activity.applicationContext) } catch (_: Exception) { return }
        try { NotchController.updateLayout() } catch (_: Exception) { }
    }
}
