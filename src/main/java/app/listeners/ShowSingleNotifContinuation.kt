package app.listeners

import com.zentenix.notchscreenview.activity.PermissionActivity

/**
 * Run by the notification-listener observer of the permission screen once access is granted:
 * stops observing and brings the permission screen back from the system settings.
 */
class ShowSingleNotifContinuation(private val activity: PermissionActivity, private val mode: Int) : Runnable {

    override fun run() {
        activity.unregisterSettingsObserver()
        if (!activity.isFinishing) bringToFront(activity)
    }
}
