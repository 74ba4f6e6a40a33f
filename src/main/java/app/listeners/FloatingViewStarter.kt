/*
 * Refreshes the floating view through AnimationState with the application context. This happens
 * only when the accessibility service reports it is running and its small floating view exists.
 * Any exception from the refresh is swallowed.
 */
package app.listeners

import app.notch.AnimationState
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService

class FloatingViewStarter(
    private val activity: DisplayActivity
) {
    suspend fun start() {
        if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingSmallView != null) {
            try {
                AnimationState.refreshFloatingView(activity.applicationContext)
            } catch (th: Exception) {
            }
        }
    }
}
