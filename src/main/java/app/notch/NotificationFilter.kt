/*
 * Packs a yes/no notification test into a no-argument function, and the secondary constructor used
 * decides which test invoke runs. The StatusBarNotification form flags message-category
 * notifications from the two listed packages that carry no actions and no text. The string form
 * flags any case-insensitive mention of record in the text or extras string, or in the package
 * name when actions is null.
 */
package app.notch

import android.app.Notification
import android.service.notification.StatusBarNotification


class NotificationFilter private constructor(
    private val packageName: String?,
    private val actions: Array<Notification.Action>?,
    private val text: String?,
    private val extras: Any?,
    private val isStatusBarNotification: Boolean
) : () -> Any? {

    // StatusBarNotification path (isStatusBarNotification=true)
    constructor(
        packageName: String?,
        statusBarNotification: StatusBarNotification?,
        actions: Array<Notification.Action>?,
        text: String?
    ) : this(packageName, actions, text, statusBarNotification, true)

    // String-extras path (isStatusBarNotification=false)
    constructor(
        packageName: String?,
        actions: Array<Notification.Action>?,
        text: String?,
        extras: String?
    ) : this(packageName, actions, text, extras, false)

    /**
     * Always returns a Boolean despite the Any? type.
     */
    override fun invoke(): Any? = if (isStatusBarNotification) {
        val sbn = extras as StatusBarNotification?
        (packageName == "com.whatsapp" || packageName == "com.whatsapp.w4b") && sbn?.notification?.category == "msg" && (actions == null || actions.isEmpty()) && text == null
    } else {
        val str = extras as String?
        (packageName?.contains("record", ignoreCase = true) == true && actions == null) ||
        text?.contains("record", ignoreCase = true) == true ||
        str?.contains("record", ignoreCase = true) == true
    }
}
