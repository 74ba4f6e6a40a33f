/*
 * Reports whether AppPrefs allows small lock-screen notifications, read through the accessibility
 * service's context.
 */
package app.notch

import app.keywords.AppPrefs
import com.zentenix.notchscreenview.service.MyAccesibilityService

internal object ContextCheck {
    suspend fun run(): Boolean {
        return AppPrefs.isAllowSmallNotifInLock(MyAccesibilityService.context)
    }
}
