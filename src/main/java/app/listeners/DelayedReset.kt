package app.listeners

import com.zentenix.notchscreenview.activity.NotificationActivity

/**
 * Ends the tap window of a notification style button (0 style 1, 1 style 2), so the next tap on
 * it is handled again.
 */
class DelayedReset(private val activity: NotificationActivity, private val mode: Int) : Runnable {

    override fun run() {
        if (mode == 0) {
            activity.isLoadingAd = false
        } else {
            activity.isAdLoaded = false
        }
    }
}
