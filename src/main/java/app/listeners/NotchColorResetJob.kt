/*
 * Refreshes the activity's colour adapter, if there is one, and replays the notch animation when
 * the accessibility service and its floating view are both present.
 */
package app.listeners

import app.notch.AnimationState
import com.zentenix.notchscreenview.activity.NotchByAppColorActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService

class NotchColorResetJob(
    private val activity: NotchByAppColorActivity
) {
    suspend fun run() {
        val adapter = activity.colorAdapter
        adapter?.refresh()
        try {
            val accService = MyAccesibilityService.isServiceRunning()
            val floatView = MyAccesibilityService.mFloatingSmallView
            // Errors from the service check or the animation are swallowed, but the adapter
            // refresh above has already happened.
            if (accService && floatView != null) {
                AnimationState.runAnimation()
            }
        } catch (e: Exception) {
        }
    }
}
