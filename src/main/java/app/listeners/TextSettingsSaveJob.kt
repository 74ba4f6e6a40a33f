/*
 * Replays the notch animation with the activity's application context, but only while the
 * accessibility service runs and its floating view exists. Any animation error is dropped.
 */
package app.listeners

import app.notch.AnimationState
import com.zentenix.notchscreenview.activity.TextSettingsActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService

class TextSettingsSaveJob(
    private val activity: TextSettingsActivity
) {
    suspend fun run() {
        val accService = MyAccesibilityService.isServiceRunning()
        val floatView = MyAccesibilityService.mFloatingSmallView
        if (accService && floatView != null) {
            try {
                AnimationState.runAnimation(activity.applicationContext)
            } catch (e: Exception) {
            }
        }
    }
}
