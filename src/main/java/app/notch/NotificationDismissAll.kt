/*
 * Uses the floating notification service instance, when one exists, to cancel active notifications
 * by key. An exception on one entry is swallowed, so the remaining entries are still processed.
 * notificationClearCoroutine runs on the main thread afterwards, even when there is no service or
 * the whole loop failed.
 */
package app.notch

import android.app.Notification
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Cancels active notifications except foreground-service ones, then continues on the main thread.
 */
object NotificationDismissAll {
    suspend operator fun invoke() {
        val svc = try {
            com.zentenix.notchscreenview.service.FloatingNotifService.floatingNotifInstance
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (svc != null) {
            try {
                svc.activeNotifications?.forEach { sbn ->
                    try {
                        // The flag test is zero only when the foreground-service bit is clear.
                        if ((sbn.notification.flags and Notification.FLAG_FOREGROUND_SERVICE) == 0) {
                            sbn.key?.let { svc.cancelNotification(it) }
                        }
                    } catch (_: Exception) {}
                }
            } catch (_: Exception) {}
        }
        withContext(Dispatchers.Main) { notificationClearCoroutine() }
    }
}
