/*
 * Asks AppPrefs whether small notifications may show on the lock screen, using the accessibility
 * service's current context.
 */
package app.notch

import app.keywords.AppPrefs
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope

class ContextStartLambda : suspend (CoroutineScope) -> Boolean? {
    override suspend operator fun invoke(scope: CoroutineScope): Boolean =
        AppPrefs.isAllowSmallNotifInLock(MyAccesibilityService.context)
}
