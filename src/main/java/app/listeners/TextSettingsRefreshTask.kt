package app.listeners

import com.zentenix.notchscreenview.activity.TextSettingsActivity

/**
 * Pushes changed text settings to the running notch: refreshes the floating view, then scrolls
 * the notification pager so it relays out with the new text sizes.
 */
class TextSettingsRefreshTask(private val activity: TextSettingsActivity) {
    suspend fun run() {
        FloatingViewRestartJob(activity).run()
        refreshNotifPager()
    }
}
