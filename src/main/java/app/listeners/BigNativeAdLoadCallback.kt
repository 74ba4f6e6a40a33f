package app.listeners

import com.zentenix.notchscreenview.activity.CallActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Polls, while the user is in the accessibility settings opened from the call screen, until the
 * accessibility service runs; then brings the call screen back and frees the handler. Until then
 * it posts itself again after the screen's delay.
 */
class BigNativeAdLoadCallback(private val activity: CallActivity, private val mode: Int) : Runnable {

    override fun run() {
        if (activity.isFinishing) return
        if (MyAccesibilityService.mWindowManager != null) {
            activity.accessibilityHandler = null
            activity.xiaomiDelayedTask = null
            bringToFront(activity)
        } else {
            activity.accessibilityHandler?.postDelayed(this, activity.delayMillis)
        }
    }
}
