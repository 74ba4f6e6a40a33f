/*
 * Waits on NotchController only while the accessibility service runs with a small floating view;
 * exceptions from the wait are ignored.
 */
package app.listeners

import notch.NotchController
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService

suspend fun resetSmallView(activity: DisplayActivity) {
    if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingSmallView != null) {
        try {
            NotchController.waitForNotch(activity.applicationContext)
        } catch (e: Exception) {
        }
    }
}
