package ui

import com.zentenix.notchscreenview.activity.MusicActivity
import utils.AppUtils

/**
 * Polls while the user is in the accessibility settings: once this app's service is enabled it re-
 * reads the access state and ends the poll, so the music switch shows the grant; until then it
 * posts itself again on the screen's handler, and stops when the screen clears that handler or
 * finishes.
 */
class MusicAccessCheck(private val activity: MusicActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (activity.isFinishing) return
        if (AppUtils.isAccessibilityServiceEnabled(activity)) {
            activity.updateMusicSwitch()
            activity.delayHandler = null
        } else if (activity.delayHandler != null && activity.pendingAction === this) {
            activity.delayHandler?.postDelayed(this, activity.delayMillis)
        }
    }
}
