package app.notch

import app.flow.NotifServiceStarter
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Passes the MyAccesibilityService companion, not a running service instance.
 */
object Holder {
    /**
     * Starts the notification service through the accessibility service companion.
     */
    suspend fun companionLookupCoroutine() = NotifServiceStarter.startNotifService(MyAccesibilityService)
}
