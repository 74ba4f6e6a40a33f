/*
 * Rebuilds the floating view through AnimationState, but only while the accessibility service
 * reports running and still holds a small floating view.
 */
package app.listeners

import app.notch.AnimationState
import com.zentenix.notchscreenview.activity.TextSettingsActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService

class FloatingViewRestartJob(
    private val activity: TextSettingsActivity
) {
    suspend fun run() {
        if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingSmallView != null) {
            try {
                // Uses the application context, and swallows any exception so run never fails.
                AnimationState.refreshFloatingView(activity.applicationContext)
            } catch (e: Exception) {
                // Ignore
            }
        }
    }
}
