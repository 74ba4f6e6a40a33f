/*
 * Performs the same lookup as ContextRefresh: the AppPrefs small-notification setting for the lock
 * screen, read with the service context.
 */
package app.notch

import app.keywords.AppPrefs
import com.zentenix.notchscreenview.service.MyAccesibilityService

class ContextReload() {
    suspend fun run(): Boolean {
        val isAllowSmallNotifInLock = AppPrefs.isAllowSmallNotifInLock(MyAccesibilityService.context)
        return isAllowSmallNotifInLock
    }
}
