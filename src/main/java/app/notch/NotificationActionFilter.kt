/*
 * Acts as a predicate that decides whether a notification is an incoming call with recognizable
 * call controls. The notification must have category "call" or pass NotificationTextHelper's text
 * check. After that, the first action's title must match at least one KeywordMatcher call word,
 * and sender must pass isCallPackage. A null actions array always gives false.
 */
package app.notch

import android.app.Notification
import android.service.notification.StatusBarNotification
import app.keywords.KeywordMatcher

class NotificationActionFilter(
    val notification: StatusBarNotification?,
    val title: String?,
    val subtext: String?,
    val body: CharSequence?,
    val sender: String?,
    val tag: String?,
    val actions: Array<out Notification.Action>?,
) : () -> Boolean {
    override fun invoke(): Boolean {
        val sbn = notification
        val senderText = sender
        // The text check runs only when the category is not "call". String.valueOf turns null
        // fields into the text "null" before the check.
        if (sbn?.notification?.category != "call") {
            val isCall = NotificationTextHelper.isCallNotification(
                java.lang.String.valueOf(title),
                java.lang.String.valueOf(subtext),
                java.lang.String.valueOf(body),
                java.lang.String.valueOf(senderText),
                sbn?.notification?.category,
                tag,
            )
            if (!isCall) return false
        }
        val actionList = actions
        if (actionList != null) {
            // Only the first action is inspected; an empty array gives a null title.
            val noKnownAction = !KeywordMatcher.isRejectCall(actionList.getOrNull(0)?.title?.toString())
                    && !KeywordMatcher.isAnswerLabel(actionList.getOrNull(0)?.title?.toString())
                    && !KeywordMatcher.isAnswerText(actionList.getOrNull(0)?.title?.toString())
                    && !KeywordMatcher.isVideoWord(actionList.getOrNull(0)?.title?.toString())
                    && !KeywordMatcher.isDismissText(actionList.getOrNull(0)?.title?.toString())
                    && !KeywordMatcher.isHangUpText(actionList.getOrNull(0)?.title?.toString())
            // The result is true only when some keyword matched and the sender string is accepted
            // as a call package.
            return !noKnownAction && KeywordMatcher.isCallPackage(senderText)
        }
        return false
    }
}
