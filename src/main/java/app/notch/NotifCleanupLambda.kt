/*
 * Suspendable wrapper returning clearNotifications' result for MyAccesibilityService.
 */
package app.notch

import app.util.clearNotifications
import com.zentenix.notchscreenview.service.MyAccesibilityService

class NotifCleanupLambda {
    suspend operator fun invoke(): Any? {
        return clearNotifications(MyAccesibilityService)
    }
}
