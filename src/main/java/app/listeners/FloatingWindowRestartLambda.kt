/*
 * Refreshes the floating view only when the accessibility service is running and its small
 * floating view exists; any exception from the refresh is ignored.
 */
package app.listeners

import app.notch.AnimationState
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService

suspend fun FloatingWindowRestartLambda(activity: DisplayActivity) {
    if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingSmallView != null) {
        try {
            AnimationState.refreshFloatingView(
                activity.applicationContext
            )
        } catch (e: Exception) {
        }
    }
}
