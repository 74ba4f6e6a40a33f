package app.listeners

import android.view.View
import com.zentenix.notchscreenview.activity.PermissionActivity

/**
 * Posted on the permission screen's scroll view after the contacts permission was granted: scrolls
 * down so the next permission rows come into view.
 */
class ShowSilentAlertContinuation(private val activity: PermissionActivity, private val mode: Int) : Runnable {

    override fun run() {
        try {
            activity.nestScrollView.fullScroll(View.FOCUS_DOWN)
        } catch (_: Exception) {
        }
    }
}
