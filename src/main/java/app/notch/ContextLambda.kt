/*
 * Returns, from a coroutine scope, whatever NotchController.resolveContext gives for the
 * accessibility service's stored context.
 */
package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionName")
internal suspend fun CoroutineScope.contextLambda() = NotchController.resolveContext(MyAccesibilityService.context)
