/*
 * Returns whatever readServiceState yields for the accessibility service, as a suspend function
 * value.
 */
package app.notch

import app.flow.readServiceState
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope

class ServiceContextLambda : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return MyAccesibilityService.readServiceState()
    }
}
