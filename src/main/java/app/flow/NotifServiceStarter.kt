package app.flow

import android.content.ComponentName
import android.service.notification.NotificationListenerService
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Gets the notification listener (FloatingNotifService) bound again for the island service. The
 * system binds a listener itself once notification access is given; a rebind is only asked for.
 */
object NotifServiceStarter {

    /**
     * Asks for a rebind with the service's stored context. False when there is no context or the
     * request is refused.
     */
    fun startNotifService(service: MyAccesibilityService.Companion): Boolean {
        val context = service.context ?: return false
        return try {
            NotificationListenerService.requestRebind(ComponentName(context, FloatingNotifService::class.java))
            true
        } catch (e: Exception) {
            false
        }
    }

    fun start(service: MyAccesibilityService.Companion): Boolean = startNotifService(service)

    /** True when the listener is connected; otherwise asks for a rebind and returns false. */
    fun ensureRunning(service: MyAccesibilityService.Companion): Boolean {
        if (FloatingNotifService.floatingNotifInstance != null) return true
        startNotifService(service)
        return false
    }
}
