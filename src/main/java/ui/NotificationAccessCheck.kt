package ui

import com.zentenix.notchscreenview.activity.NotificationActivity
import utils.AppUtils

/**
 * Polls while the user is in the accessibility settings: once this app's service is enabled it re-
 * reads the access state and ends the poll, so the notification switch shows the grant; until then
 * it posts itself again on the screen's handler, and stops when the screen clears that handler or
 * finishes.
 */
class NotificationAccessCheck(private val activity: NotificationActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (activity.isFinishing) return
        if (AppUtils.isAccessibilityServiceEnabled(activity)) {
            activity.updateSwitchState()
            activity.hideHandler = null
        } else if (activity.hideHandler != null && activity.cachedTask === this) {
            activity.hideHandler?.postDelayed(this, activity.delayMillis)
        }
    }
}
