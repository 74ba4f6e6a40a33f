package rules

import android.app.Notification
import android.service.notification.StatusBarNotification

/**
 * Skip rule: an ongoing notification with no text and no actions is a placeholder of a running
 * service; calls are never matched here.
 */
class NotificationContentMatcher(
    private val packageName: String?,
    private val sbn: StatusBarNotification?,
    private val actions: Array<Notification.Action>?,
    private val title: String?,
    private val text: String?
) : () -> Boolean {

    override fun invoke(): Boolean {
        val notification = sbn?.notification ?: return false
        return packageName != null && sbn.isOngoing && notification.category != Notification.CATEGORY_CALL &&
            actions.isNullOrEmpty() && text.isNullOrBlank()
    }
}
