package rules

import android.app.Notification
import android.service.notification.StatusBarNotification

/** Skip rule: a group summary only repeats the notifications of its group. */
class GroupSummaryCheck(private val sbn: StatusBarNotification?) : () -> Boolean {
    override fun invoke(): Boolean =
        sbn?.notification?.let { it.flags and Notification.FLAG_GROUP_SUMMARY != 0 } == true
}
