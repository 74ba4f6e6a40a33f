package app.navigation

import android.content.Context
import android.service.notification.StatusBarNotification
import app.notch.NotificationTextHelper
import kotlinx.coroutines.CoroutineScope

/**
 * Reads every text of a clock notification for the timer loops: kind 3 for the stopwatch, kind 4
 * for the island timer. Both read the same texts.
 */
class NotificationListLambda(
    private val notification: StatusBarNotification,
    private val context: Context?,
    private val kind: Int
) : suspend (CoroutineScope) -> List<String> {

    override suspend fun invoke(scope: CoroutineScope): List<String> =
        NotificationTextHelper.processNotification(notification.notification, context)
}
