/*
 * Starts the notification service through NotifServiceStarter, passing the accessibility service
 * companion, and returns its result unchanged.
 */
package app.notch

import app.flow.NotifServiceStarter
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadNotchSuspend(): Any? {
  return NotifServiceStarter.start(MyAccesibilityService.Companion)
}
