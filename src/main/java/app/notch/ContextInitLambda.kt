/*
 * Passes the accessibility service's current context, possibly null, to
 * NotchController.prepareContext and returns the context that call produces.
 */
package app.notch

import android.content.Context
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope

class ContextInitLambda : suspend (CoroutineScope) -> Context? {
    override suspend operator fun invoke(scope: CoroutineScope): Context? =
        NotchController.prepareContext(MyAccesibilityService.context)
}
