package app.notch

import app.flow.ServiceHelper

/**
 * Delegates to ServiceHelper.startNotifService, passing MyAccesibilityService.
 */
object NotificationCleanupTask {
    suspend operator fun invoke() =
        ServiceHelper.startNotifService(com.zentenix.notchscreenview.service.MyAccesibilityService)
}
