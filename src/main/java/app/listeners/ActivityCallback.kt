package app.listeners

import com.zentenix.notchscreenview.activity.NotificationActivity

/**
 * Run by the notification screen's notification-listener observer once access is granted: brings
 * the notification screen back from the system settings.
 */
class ActivityCallback(private val activity: NotificationActivity, private val mode: Int) : Runnable {

    override fun run() {
        if (!activity.isFinishing) bringToFront(activity)
    }
}
