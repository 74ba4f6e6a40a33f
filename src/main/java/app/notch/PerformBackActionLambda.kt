/*
 * Suspend action that waits 400 ms, asks the accessibility service, if one exists, to take a
 * screenshot, then waits 700 ms and turns screenshot mode off.
 */
package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class TakeScreenshotLambda : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(400L)
        // Any exception is ignored, so the mode reset below still runs.
        try {
            val tempAccessiblityService = MyAccesibilityService.instance
            if (tempAccessiblityService != null) {
                // 9 is AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT
                tempAccessiblityService.performGlobalAction(9)
            }
        } catch (e: Exception) {
        }
        delay(700L)
        NotchController.setScreenshotMode(false)
    }
}
