package app.keywords

import android.content.ComponentName
import android.content.Context
import android.service.notification.NotificationListenerService
import com.zentenix.notchscreenview.service.FloatingNotifService

/**
 * Asks the system to bind the notification listener again when it is not running (some
 * vendors stop it). Failures are ignored.
 */
object ListenerServiceStarter {
    fun start(context: Context) {
        try {
            NotificationListenerService.requestRebind(ComponentName(context, FloatingNotifService::class.java))
        } catch (_: Exception) {
        }
    }
}
