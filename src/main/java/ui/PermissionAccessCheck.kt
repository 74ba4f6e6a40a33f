package ui

import com.zentenix.notchscreenview.activity.PermissionActivity
import utils.AppUtils

/**
 * Polls while the user is in the accessibility settings: once this app's service is enabled it re-
 * reads the access state and ends the poll, so the permission rows show the grant; until then it
 * posts itself again on the screen's handler, and stops when the screen clears that handler or
 * finishes.
 */
class PermissionAccessCheck(private val activity: PermissionActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (activity.isFinishing) return
        if (AppUtils.isAccessibilityServiceEnabled(activity)) {
            activity.refreshPermissionState()
            activity.delayHandler = null
        } else if (activity.delayHandler != null && activity.callbackTask === this) {
            activity.delayHandler?.postDelayed(this, activity.delayMillis)
        }
    }
}
