package app.call.notification

import android.content.Context
import android.service.notification.StatusBarNotification
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Runs one case of [HandleNotificationContinuation] for a call notification in a coroutine. The
 * launch sites pass the context and the notification in either order, so each is taken by type.
 */
class NotificationHandlerCoroutine(
    private val first: Any?,
    private val second: Any?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val caseIndex: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val context = first as? Context ?: second as? Context
        val notification = first as? StatusBarNotification ?: second as? StatusBarNotification
        HandleNotificationContinuation(caseIndex, context, notification).invoke()
    }
}
